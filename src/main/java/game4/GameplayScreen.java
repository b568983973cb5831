/*
 * A loading screen shown while the player enters a map. enter resets world state, clears per-map
 * collections and drops several cached screen singletons. paint draws a black screen with a
 * background and a spinning loading icon. onCancel runs each tick and does nothing further until
 * the static running and ready flags are both set. It then waits for the packet backlog to shrink
 * or a timeout, counts warm-up ticks, and then finishes setup: it removes dead players, resets the
 * main player, prepares skill slots or edge movement by mode, opens the overlay, applies spawn
 * data, tells the server the map is entered and loaded, and shows level hints.
 */
package game4;

public final class GameplayScreen extends NavigableScreen {
   public static boolean running;
   public static boolean ready;
   private static boolean warmingUp;
   public static boolean busy;
   /**
    * Set on enter and used by onCancel to measure the 15-second backlog timeout.
    */
   private long startTime;
   /**
    * When set, these bytes are loaded into the current map during the final setup.
    */
   public byte[] savedData;
   public static byte loadMode;
   public static byte lobbyMode;
   public static short loadFlags;
   private int tickCount = 0;
   private int waitTicks = 0;
   public static byte lastMode;
   private static byte resetCount;
   /**
    * Copied into Config.lastTown during final setup.
    */
   public byte lastScreen = -1;

   static {
      Static.regClass(8);
      cinitclone();
   }

   public static void cinitclone() {
      running = false;
      ready = false;
      warmingUp = true;
      busy = false;
      lobbyMode = 0;
      lastMode = -1;
      resetCount = 0;
   }

   public final void enter() {
      // Counts how many times a map load has begun.
      ++resetCount;
      running = false;
      GameState3.hud.visible = false;
      // Warm-up is re-armed on every entry, so the tick delay in onCancel applies to each load.
      warmingUp = true;
      World.autoCamera = true;
      World.paused = false;
      World.menuOpen = false;
      // The load step is advanced to 1 at the start of entry and to 2 once the world is cleared;
      // onCancel continues with 3 and 4.
      World.setLoadStep(1);
      super.enter();
      if (GameState3.inMenu) {
         Widget.activePopup = null;
      }

      this.startTime = GameState3.now;
      if (Images.refreshPending) {
         Images.refreshPending = false;
      }

      GameState3.sound.stopAll();
      World.effects.clear();
      World.nums.clear();
      World.objMoves.clear();
      World.tutorialMode = false;
      World.pvpTarget = null;
      Images.animations.clear();
      this.tickCount = 0;
      this.waitTicks = 0;
      GameState3.overlay = null;
      World.selectedObject = null;
      World.dropItems.clear();
      // Instance maps drop the cached background, pet and map images so they are rebuilt for the
      // new map.
      if (GameState3.currentMap.isInstance()) {
         Images.background = null;
         Pet.current = null;
         Widget.mapImage = null;
         Widget.miniMap = null;
      }

      // Maps 988 to 995 set night mode 1 and the four listed ids set 0; any other map keeps the
      // previous value.
      if (GameState3.currentMap.lastId >= 988 && GameState3.currentMap.lastId <= 995) {
         Images.nightMode = 1;
      } else if (GameState3.currentMap.lastId == 999 || GameState3.currentMap.lastId == 997 || GameState3.currentMap.lastId == 1000 || GameState3.currentMap.lastId == 1001) {
         Images.nightMode = 0;
      }

      World.setLoadStep(2);
      // Nulling these singletons makes each screen build itself fresh the next time it is asked
      // for.
      MenuPanel.instance = null;
      CharCreateScreen.instance = null;
      ChatManager.instance = null;
      SlotUpgradeScreen.instance = null;
      TradeDialogInstance.instance = null;
      DialogScreen.instance = null;
      BuyPanel.instance = null;
      TradeScreen.instance = null;
      TradeManager.instance = null;
      RouteMenu.active = false;
      busy = false;
   }

   public final void setBusy() {
      GameState3.screenMode = 2;
   }

   public final void paint(ScreenGraphics g) {
      try {
         GameState3.paint(g);
         g.setColor(0);
         // The full-screen black fill covers whatever GameState3.paint drew before it.
         g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
         if (!GameState3.inMenu) {
            LoginScreen.drawBackground(g, GameCanvas.centerX);
         }

         if (!GameState3.inMenu) {
            Widget.loadingIcon.drawFrame(LoginScreen.cursorState, GameCanvas.width - 30, GameCanvas.height - 30, 0, 3, g);
         } else {
            // In menus the animation frame cycles through frame % frameCount, and the frame is
            // placed so its bottom-right corner meets the screen corner.
            Dialog2.loadingAnim.drawFrame(GameState3.frame % Dialog2.loadingAnim.frameCount, GameCanvas.width - Dialog2.loadingAnim.frameWidth, GameCanvas.height - Dialog2.loadingAnim.frameHeight, 0, 3, g);
         }
      } catch (Exception ex) {
         // Errors are printed and swallowed so a failed frame does not stop later frames.
         ex.printStackTrace();
      }

   }

   public final void onCancel() {
      try {
         LoginScreen.approachListY(LoginScreen.defaultListY);
         LoginScreen.updateBlink();
         ++this.tickCount;
         if (running && ready) {
            // wait until the packet queue drains or 15 seconds have passed
            if (Monitor.pendingPackets.size() > 20 && (GameState3.now - this.startTime) / 1000L <= 15L) {
               return;
            }

            World.setLoadStep(3);
            // Each passing tick returns early: waitTicks reaches 11 on the eleventh tick and
            // clears warmingUp, so setup first runs on the twelfth tick.
            if (warmingUp) {
               ++this.waitTicks;
               if (this.waitTicks > 10) {
                  warmingUp = false;
                  this.waitTicks = 0;
               }

               return;
            }

            Actor player;
            for(int index = 0; index < World.players.size(); ++index) {
               if ((player = (Actor)World.players.get(index)) == null || player.removed) {
                  World.players.remove(player);
                  // Stepping the index back makes the loop check the entry that moved into the
                  // removed slot.
                  --index;
               }
            }

            if (this.savedData != null) {
               GameState3.currentMap.load(this.savedData);
            }

            ((Actor)World.mainPlayer).target = null;
            World.mainPlayer.moveTarget = null;
            World.mainPlayer.bottomTarget = null;
            World.mainPlayer.actionState = 0;
            World.mainPlayer.stopMoving();
            World.mainPlayer.animFrame = 0;
            // Setting the destination to the current position keeps the player from walking on
            // toward an old target after the load.
            World.mainPlayer.destX = World.mainPlayer.x;
            World.mainPlayer.destY = World.mainPlayer.y;
            World.setLoadStep(4);
            Actor follower;
            if (World.mainPlayer.hasFollower && (follower = Actor.findNearest(((Actor)World.mainPlayer).followerId)) != null) {
               follower.setPosition(World.mainPlayer.x, World.mainPlayer.y);
            }

            Images.selectedX = -1;
            Images.selectedY = -1;
            Images.panel.position = 0;
            Images.panel.velocity = 0;
            Images.panel.step = 0;
            Images.subPanel.position = 0;
            AutoPlayer.setEnabled(false);
            if (Config.mode == 3) {
               // Mode 3 picks a random spawn point and builds a path between it and the player's
               // current tile, with 200 as the limit argument.
               AutoPlayer.partyIndex = MathUtil.nextInt(Actor.spawnPoints.length);
               ((Actor)World.mainPlayer).target = GameState3.currentMap.findPath(Actor.spawnPoints[AutoPlayer.partyIndex][0], Actor.spawnPoints[AutoPlayer.partyIndex][1], World.mainPlayer.x / Config.tileSize, World.mainPlayer.y / Config.tileSize, 200, World.mainPlayer);
            }

            if (Config.mode == 4) {
               Item2 slotItem = null;

               // Only the first skill-list entry with slotType 4 is used; its id, quantity, level
               // and durability are copied into a new item.
               for(int index = 0; index < AutoPlayer.skillList.size(); ++index) {
                  Item2 candidate;
                  if ((candidate = (Item2)AutoPlayer.skillList.get(index)).slotType == 4) {
                     slotItem = candidate;
                     break;
                  }
               }

               if (slotItem != null) {
                  ItemInstance item;
                  (item = new ItemInstance(slotItem.itemId, slotItem.quantity)).level = slotItem.level;
                  item.durability = slotItem.durability;
                  item.locked = false;
                  int placed = 0;

                  // In each row, the first category-0 slot visited receives the item and later
                  // category-0 slots are cleared. For a four-column row the visit order is 2, 1,
                  // 0, 3.
                  for(int row = 0; row < AutoPlayer.skillSlots.length; ++row) {
                     boolean first = true;

                     for(int column = 0; column < AutoPlayer.skillSlots[row].length; ++column) {
                        // columns 0 and 2 are visited in swapped order
                        int slot = column == 0 ? 2 : (column == 2 ? 0 : column);
                        MapCell cell;
                        if ((cell = AutoPlayer.skillSlots[row][slot]).skill != null && cell.skill.category == 0) {
                           if (first) {
                              AutoPlayer.skillSlots[row][slot].assign(item, item.durability);
                              first = false;
                           } else {
                              AutoPlayer.skillSlots[row][slot].skill = null;
                           }
                        }
                     }
                  }
               } else {
                  // Without such an entry, every slot with a skill is cleared.
                  for(int row = 0; row < AutoPlayer.skillSlots.length; ++row) {
                     for(int column = 0; column < AutoPlayer.skillSlots[row].length; ++column) {
                        MapCell cell;
                        if ((cell = AutoPlayer.skillSlots[row][column]).skill != null) {
                           AutoPlayer.skillSlots[row][column].skill = null;
                        }
                     }
                  }
               }
            } else if (World.gameMode == 0 && Config.autoMove && (GameState3.currentMap.lastId != 157 && GameState3.currentMap.lastId != 159 && GameState3.currentMap.lastId != 161)) {
               if (lobbyMode == 2) {
                  // Within 100 pixels of either map edge, the player jumps to the edge, and a path
                  // is built from the original 24-pixel-aligned x: for example, x = 70 gives
                  // snappedX 48 and the player moves to x = 0.
                  if (World.mainPlayer.x < 100 || World.mainPlayer.x > GameState3.currentMap.width - 100) {
                     int snappedX = World.mainPlayer.x / 24 * 24;
                     if (World.mainPlayer.x < 100) {
                        World.mainPlayer.x = 0;
                     } else {
                        World.mainPlayer.x = GameState3.currentMap.width - Config.tileSize;
                     }

                     World.mainPlayer.destX = World.mainPlayer.x;
                     World.mainPlayer.destY = World.mainPlayer.y;
                     ((Actor)World.mainPlayer).target = GameState3.currentMap.findPath(snappedX / Config.tileSize, World.mainPlayer.y / Config.tileSize, World.mainPlayer.x / Config.tileSize, World.mainPlayer.y / Config.tileSize, 20, World.mainPlayer);
                     World.mainPlayer.pathStep = 1;
                     AutoPlayer.pathBlocked = false;
                     // If no path exists or it is longer than 20 steps, the player is put back at
                     // the aligned x.
                     if (((Actor)World.mainPlayer).target == null || ((Actor)World.mainPlayer).target.length > 20) {
                        World.mainPlayer.x = snappedX;
                        AutoPlayer.pathBlocked = true;
                     }
                  }
               } else if (lobbyMode == 1) {
                  int effectX = World.mainPlayer.x;
                  int effectY = World.mainPlayer.y;
                  int followerId = ((Actor)World.mainPlayer).followerId;
                  int direction = ((Actor)World.mainPlayer).direction;
                  // Lobby mode 1 plays effect 32 at the player's position, passing along the
                  // follower id and both directions.
                  World.addEffect((short)32, 0, effectX, effectY, followerId, direction, (byte)World.mainPlayer.faceDirection, World.mainPlayer);
               }
            }

            AutoPlayer.pathBlocked = false;
            // The overlay is created only if missing, then opened with the static loadMode and
            // loadFlags for this load.
            if (GameState3.overlay == null) {
               GameState3.overlay = new Menus();
            }

            GameState3.overlay.open(loadMode, loadFlags);
            if (World.shakeLayer != null && World.shakeLayer.mode == 1 && GameState3.overlay != null) {
               GameState3.overlay.refresh();
            }

            if (Config.mode == 8) {
               RouteMenu.select((byte)0);
               RouteMenu.reset();
               AutoPlayer.pet = null;
            }

            if (Config.mode == 12) {
               ShopMenu.select((byte)0);
               AutoPlayer.pet = null;
            }

            Config.lastTown = this.lastScreen;
            GameState3.resources.clear();
            Images.hintTimer = 0;
            GameState3.hintY = GameCanvas.height / 4 * 3;
            // The map-name box is the title width plus 20, with a minimum of 100: a 60-pixel name
            // gives 80, raised to 100.
            Images.mapNameWidth = Fonts.titleFont.stringWidth(Config.mapName(GameState3.currentMap.lastId)) + 20;
            if (Images.mapNameWidth < 100) {
               Images.mapNameWidth = 100;
            }

            if (Config.spawnTable != null && World.gameMode == 0) {
               // Each spawn-table row is matched on map id (column 0) and zone (column 1); the
               // first match supplies the three spawn values.
               for(int index = 0; index < Config.spawnTable.length; ++index) {
                  if (Config.spawnTable[index][0] == GameState3.currentMap.lastId && Config.spawnTable[index][1] == GameState3.currentMap.zone) {
                     World.mainPlayer.setSpawn((byte)Config.spawnTable[index][2], (int)Config.spawnTable[index][3], (int)Config.spawnTable[index][4]);
                     break;
                  }
               }
            }

            Network.instance().sendEnterMap();
            // The object list is created on the first map entry only, and the guide panel is shown
            // then if a guide step is active.
            if (World.objectList == null) {
               World.objectList = new ObjectList();
               if (World.guideStep >= 0) {
                  GuidePanel.show(false);
               }
            }

            if (GameState3.currentMap.lastId == 1 && World.guideStep == 14) {
               World.completeGuide(14, 0);
            }

            Config.nameWidth = Fonts.smallFont.fitText(Config.mapName(GameState3.currentMap.lastId), 70);
            Network.instance().sendMapLoaded();
            if (GameState3.currentMap.lastId == 130) {
               World.mainPlayer.moveDirection = 0;
               World.mainPlayer.faceDirection = 0;
            } else if (GameState3.currentMap.lastId == 129) {
               World.mainPlayer.moveDirection = 2;
               World.mainPlayer.faceDirection = 2;
            }

            if (AutoPlayer.phase == 3) {
               AutoPlayer.phase = 0;
            }

            if (GameState3.currentMap.isInstance()) {
               AutoPlayer.targetX2 = 0;
               AutoPlayer.targetY2 = 0;
            }

            // Each hint map advances hintLevel only if the previous hints have been reached and,
            // for the early maps, the player is below a level cap. For example, on map 17 with
            // hintLevel 1 at level 25, hintLevel becomes 2, levelHints[1] is shown, and the new
            // level is sent as a one-byte payload.
            if (World.mainPlayer.level < 50 && World.hintLevel < Strings.levelHints.length) {
               boolean showHint = false;
               if (GameState3.currentMap.lastId == 9 && World.mainPlayer.level < 20 && World.hintLevel <= 0) {
                  showHint = true;
                  World.hintLevel = 1;
               } else if (GameState3.currentMap.lastId == 17 && World.hintLevel <= 1 && World.mainPlayer.level < 30) {
                  showHint = true;
                  World.hintLevel = 2;
               } else if (GameState3.currentMap.lastId == 25 && World.hintLevel <= 2 && World.mainPlayer.level < 40) {
                  showHint = true;
                  World.hintLevel = 3;
               } else if (GameState3.currentMap.lastId == 33 && World.hintLevel <= 3) {
                  showHint = true;
                  World.hintLevel = 4;
               } else if (GameState3.currentMap.lastId == 41 && World.hintLevel <= 4) {
                  showHint = true;
                  World.hintLevel = 5;
               } else if (GameState3.currentMap.lastId == 49 && World.hintLevel <= 5) {
                  showHint = true;
                  World.hintLevel = 6;
               }

               if (showHint && World.hintLevel < Strings.levelHints.length) {
                  String hint = Strings.levelHints[World.hintLevel - 1];
                  GameState3.notify(hint);
                  Network.instance().send((byte)1, (byte)8, new byte[]{(byte)World.hintLevel});
               }
            }
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Unlike cinitclone, this leaves warmingUp false and lastMode 0; enter sets warmingUp true
    * again before the next load.
    */
   public static void clears() {
      running = false;
      ready = false;
      warmingUp = false;
      busy = false;
      loadMode = 0;
      lobbyMode = 0;
      loadFlags = 0;
      lastMode = 0;
      resetCount = 0;
   }
}
