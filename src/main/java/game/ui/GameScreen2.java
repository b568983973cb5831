/*
 * Drives the loading screen shown while a map is entered. activate resets world, chat and panel
 * state, nulls several panel singletons and records the start time. drawScreen paints a black
 * screen with a logo or a cycling cursor. On each call onLoad waits until ready and inGame are
 * both set and the network queue has drained to 20 or more than 15 whole seconds have passed. It
 * then lets the intro run for eleven qualifying calls and afterwards rebuilds the player's
 * position, slot grid, menus, HUD and tutorial state for the new map.
 */
package game.ui;

public final class GameScreen2 extends BaseScreen {
   public static boolean ready;
   public static boolean inGame;
   private static boolean introPending;
   public static boolean busy;
   /**
    * Clock value taken in activate; onLoad measures its timeout from it.
    */
   private long lastTime;
   /**
    * When not null, handed to GameCanvas.map.restore during setup.
    */
   public byte[] pendingData = null;

   public GameScreen2() {
   }

   /**
    * Startup values: unlike clears, this sets introPending true and lastStage -1 and leaves
    * dataKind and dataCount untouched.
    */
   public static void initStatics() {
      ready = false;
      inGame = false;
      introPending = true;
      busy = false;
      mode = 0;
      lastStage = -1;
      enterCount = 0;
   }

   private int frameCount = 0;
   private int introTicks = 0;
   public static byte dataKind = 0;
   public static byte mode = 0;
   public static short dataCount = 0;
   public static byte lastStage = -1;
   /**
    * Counts activate calls; initStatics and clears reset it to 0.
    */
   private static byte enterCount = 0;
   /**
    * Copied into Collision.savedSelection during setup.
    */
   public byte lastSelection = -1;

   static {
      Static.regClass(8);
      initStatics();
   }

   public final void activate() {
      // Clearing ready and re-arming introPending makes onLoad wait again for the new map before
      // setup runs.
      ++enterCount;
      ready = false;
      GameCanvas.sessionState.resetPending = false;
      introPending = true;
      GameWorld.isLoading = true;
      GameWorld.isPaused = false;
      GameWorld.isBattle = false;
      GameWorld.worldEvent(1);
      super.activate();
      if (GameCanvas.isDemo) {
         BasePacketHandler.cachedSprite = null;
      }

      final long now = GameCanvas.clock;
      this.lastTime = now;
      if (ChatBox.pendingReload) {
         ChatBox.pendingReload = false;
      }

      // Caches, effects, floating numbers, pending moves and chat are emptied, and menus is nulled
      // so that onLoad builds a fresh Menus.
      GameCanvas.mapCache.reset();
      GameWorld.effects.clear();
      GameWorld.numbers.clear();
      GameWorld.objMoves.clear();
      GameWorld.worldPaused = false;
      GameWorld.spectatedPlayer = null;
      ChatBox.chatCache.clear();
      this.frameCount = 0;
      this.introTicks = 0;
      GameCanvas.menus = null;
      GameWorld.cameraTarget = null;
      GameWorld.bigBossList.clear();
      // On safe maps the cached sprites and bar images are dropped.
      if (GameCanvas.map.isSafeMap()) {
         ChatBox.fallbackSprite = null;
         ResourceLoader.cachedImage = null;
         BasePacketHandler.cachedBarLeft = null;
         BasePacketHandler.cachedBarRight = null;
      }

      // Maps 988 to 995 select theme 1 and maps 997, 999, 1000 and 1001 theme 0; any other map
      // keeps the previous theme.
      if (GameCanvas.map.mapId >= 988 && GameCanvas.map.mapId <= 995) {
         ChatBox.mapTheme = 1;
      } else if (GameCanvas.map.mapId == 999 || GameCanvas.map.mapId == 997 || GameCanvas.map.mapId == 1000 || GameCanvas.map.mapId == 1001) {
         ChatBox.mapTheme = 0;
      }

      GameWorld.worldEvent(2);
      // With these nulled, CharCreateScreen.getInstance, for one, builds a new screen after the
      // map change.
      ChatPanel.instance = null;
      CharCreateScreen.instance = null;
      ItemMenu.instance = null;
      SkillSlotPanel.instance = null;
      ActionMenu.instance = null;
      Effect.instance = null;
      AlchemyPanel.instance = null;
      TradeWindow.instance = null;
      UpgradeSession.instance = null;
      SoundPlayer.enabled = false;
      busy = false;
   }

   /**
    * Zeroes every static here, including dataKind and dataCount, which onLoad passes to
    * menus.open.
    */
   public static void clears() {
      ready = false;
      inGame = false;
      introPending = false;
      busy = false;
      dataKind = 0;
      mode = 0;
      dataCount = 0;
      lastStage = 0;
      enterCount = 0;
   }

   public final void applyMode() {
      GameCanvas.nextState = 2;
   }

   public final void drawScreen(ScreenCanvas canvas) {
      try {
         GameCanvas.render(canvas);
         // The whole screen is filled black before the logo and the corner cursor are drawn.
         canvas.setColor(0);
         canvas.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
         if (!GameCanvas.isDemo) {
            LoginScreen.paintLogo(canvas, GameView.halfWidth);
         }

         if (!GameCanvas.isDemo) {
            BasePacketHandler.cursorWidget.draw(LoginScreen.flickerState, GameView.screenWidth - 30, GameView.screenHeight - 30, 0, 3, canvas);
         } else {
            // In demo mode the sheet frame cycles with frameTick, e.g. frame 5 at tick 21 on an
            // 8-frame sheet, placed one frame size in from the bottom-right corner.
            Alerts.cursorSheet.draw(GameCanvas.frameTick % Alerts.cursorSheet.frames, GameView.screenWidth - Alerts.cursorSheet.frameWidth, GameView.screenHeight - Alerts.cursorSheet.frameHeight, 0, 3, canvas);
         }
      } catch (Exception e) {
         // Drawing errors are printed and swallowed so the exception does not leave drawScreen.
         e.printStackTrace();
      }

   }

   public final void onLoad() {
      try {
         LoginScreen.moveCursorTo(LoginScreen.cursorTargetX);
         LoginScreen.updateFlicker();
         ++this.frameCount;
         // Both flags must be set; setup then proceeds once at most 20 messages are queued or the
         // whole seconds since activate exceed 15, so 15999 ms gives 15 and still waits while
         // 16000 ms gives 16.
         if (ready && inGame && (Network.queue.size() <= 20 || (GameCanvas.clock - this.lastTime) / 1000L > 15L)) {
            GameWorld.worldEvent(3);
            // Intro phase: each qualifying call bumps introTicks and returns, and the 11th also
            // clears introPending, so setup first runs on the 12th.
            if (introPending) {
               ++this.introTicks;
               if (this.introTicks > 10) {
                  introPending = false;
                  this.introTicks = 0;
               }
               return;
            }

            int i;
            Enemy character;
            for (i = 0; i < GameWorld.players.size(); ++i) {
               // Null or removed players are pruned; decrementing i re-checks the slot that the
               // next element moves into.
               if ((character = (Enemy)GameWorld.players.get(i)) == null || character.removed) {
                  GameWorld.players.remove(character);
                  --i;
               }
            }

            if (this.pendingData != null) {
               GameCanvas.map.restore(this.pendingData);
            }

            ((Enemy)GameWorld.gameState).path = null;
            // Together with the path cleared just above, this drops targets and motion and records
            // the current spot as the last position, so no movement carries over from the previous
            // map.
            GameWorld.gameState.attackTarget = null;
            GameWorld.gameState.lockedTarget = null;
            GameWorld.gameState.spawnFlag = 0;
            GameWorld.gameState.resetMotion();
            GameWorld.gameState.motionStep = 0;
            GameWorld.gameState.lastX = GameWorld.gameState.posX;
            GameWorld.gameState.lastY = GameWorld.gameState.posY;
            GameWorld.worldEvent(4);
            // If a character with the player's id exists, it is moved to the player's current
            // position.
            if (GameWorld.gameState.hasTarget && (character = Enemy.findById(((Enemy)GameWorld.gameState).id)) != null) {
               character.moveTo(GameWorld.gameState.posX, GameWorld.gameState.posY);
            }

            ChatBox.cursorRow = -1;
            ChatBox.cursorCol = -1;
            ChatBox.scrollBar.offset = 0;
            ChatBox.scrollBar.target = 0;
            ChatBox.scrollBar.speed = 0;
            ChatBox.panel.offset = 0;
            Player.setState(false);
            // Stage 3 picks a random spawn point and computes a path from it to the player's tile.
            if (Collision.stage == 3) {
               Player.randomSpawn = MathUtil.randomBelow(Enemy.spawnPoints.length);
               ((Enemy)GameWorld.gameState).path = GameCanvas.map.findPath(Enemy.spawnPoints[Player.randomSpawn][0], Enemy.spawnPoints[Player.randomSpawn][1], GameWorld.gameState.posX / Collision.tileSize, GameWorld.gameState.posY / Collision.tileSize, 200, GameWorld.gameState);
            }

            int startX;
            // Stage 4 copies the first skill of kind 4, with its count and slot, into an Effect2
            // and places it in the slot grid; with no such skill every grid item is cleared.
            if (Collision.stage == 4) {
               EquipItem found = null;

               for (int j = 0; j < Player.skillList.size(); ++j) {
                  EquipItem candidate;
                  if ((candidate = (EquipItem)Player.skillList.get(j)).kind == 4) {
                     found = candidate;
                     break;
                  }
               }

               if (found != null) {
                  Effect2 effect;
                  (effect = new Effect2(found.itemId, found.price2)).count = found.count;
                  effect.slot = found.slot;
                  effect.locked = false;

                  // in each row the first kind-0 slot takes the item and the other kind-0 slots are emptied
                  for (int row = 0; row < Player.slotGrid.length; ++row) {
                     boolean first = true;

                     for (int col = 0; col < Player.slotGrid[row].length; ++col) {
                        // columns 0 and 2 are visited in swapped order
                        int index = col;
                        // For a row of four the visiting order is 2, 1, 0, 3.
                        if (col == 0) {
                           index = 2;
                        } else if (index == 2) {
                           index = 0;
                        }

                        TileSlot tile;
                        if ((tile = Player.slotGrid[row][index]).item != null && tile.item.kind == 0) {
                           if (first) {
                              Player.slotGrid[row][index].setItem(effect, effect.slot);
                              first = false;
                           } else {
                              Player.slotGrid[row][index].item = null;
                           }
                        }
                     }
                  }
               } else {
                  for (int row = 0; row < Player.slotGrid.length; ++row) {
                     for (int col = 0; col < Player.slotGrid[row].length; ++col) {
                        TileSlot tile;
                        if ((tile = Player.slotGrid[row][col]).item != null) {
                           Player.slotGrid[row][col].item = null;
                        }
                     }
                  }
               }
            } else if (GameWorld.gameMode == 0 && Collision.canAct && (GameCanvas.map.mapId != 157 && GameCanvas.map.mapId != 159 && GameCanvas.map.mapId != 161)) {
               // Runs only in game mode 0 with Collision.canAct set and outside maps 157, 159 and
               // 161; mode 2 handles arrivals near an edge and mode 1 spawns effect 32 at the
               // player.
               if (mode == 2) {
                  // Arriving within 100 px of either edge snaps the player onto that edge and
                  // paths there from posX rounded down to a multiple of 24, e.g. posX 70 gives
                  // startX 48; no path, or one longer than 20, puts the player back at startX.
                  if (GameWorld.gameState.posX < 100 || GameWorld.gameState.posX > GameCanvas.map.mapWidth - 100) {
                     startX = GameWorld.gameState.posX / 24 * 24;
                     if (GameWorld.gameState.posX < 100) {
                        GameWorld.gameState.posX = 0;
                     } else {
                        GameWorld.gameState.posX = GameCanvas.map.mapWidth - Collision.tileSize;
                     }

                     GameWorld.gameState.lastX = GameWorld.gameState.posX;
                     GameWorld.gameState.lastY = GameWorld.gameState.posY;
                     ((Enemy)GameWorld.gameState).path = GameCanvas.map.findPath(startX / Collision.tileSize, GameWorld.gameState.posY / Collision.tileSize, GameWorld.gameState.posX / Collision.tileSize, GameWorld.gameState.posY / Collision.tileSize, 20, GameWorld.gameState);
                     GameWorld.gameState.moveSteps = 1;
                     Player.blocked = false;
                     if (((Enemy)GameWorld.gameState).path == null || ((Enemy)GameWorld.gameState).path.length > 20) {
                        GameWorld.gameState.posX = startX;
                        Player.blocked = true;
                     }
                  }
               } else if (mode == 1) {
                  GameWorld.spawnEffect((short)32, 0, GameWorld.gameState.posX, GameWorld.gameState.posY, ((Enemy)GameWorld.gameState).id, ((Enemy)GameWorld.gameState).team, (byte)GameWorld.gameState.direction, GameWorld.gameState);
               }
            }

            Player.blocked = false;
            // activate nulls menus, so a new Menus is normally built here and opened with dataKind
            // and dataCount.
            if (GameCanvas.menus == null) {
               GameCanvas.menus = new Menus();
            }

            GameCanvas.menus.open(dataKind, dataCount);
            if (GameWorld.activeDialog != null && GameWorld.activeDialog.state == 1 && GameCanvas.menus != null) {
               GameCanvas.menus.refresh();
            }

            // Stages 8 and 12 play sound or music 0 and drop any pending player effect.
            if (Collision.stage == 8) {
               SoundPlayer.play((byte)0);
               SoundPlayer.stop();
               Player.pendingEffect = null;
            }

            if (Collision.stage == 12) {
               MusicPlayer.play((byte)0);
               Player.pendingEffect = null;
            }

            Collision.savedSelection = this.lastSelection;
            GameCanvas.cache.flush();
            ChatBox.frameOffset = 0;
            GameCanvas.panelY = GameView.screenHeight / 4 * 3;
            // HUD width is the map name's width plus 20, at least 100; a 64 px name gives 84,
            // which is raised to 100.
            if ((ChatBox.hudWidth = Fonts.mainFont.measure(Collision.mapName(GameCanvas.map.mapId)) + 20) < 100) {
               ChatBox.hudWidth = 100;
            }

            // Only the first rule matching both map id and variant applies, and its columns 2 to 4
            // go to spawnAt.
            if (Collision.spawnRules != null && GameWorld.gameMode == 0) {
               for (i = 0; i < Collision.spawnRules.length; ++i) {
                  if (Collision.spawnRules[i][0] == GameCanvas.map.mapId && Collision.spawnRules[i][1] == GameCanvas.map.mapVariant) {
                     GameWorld.gameState.spawnAt((byte)Collision.spawnRules[i][2], (int)Collision.spawnRules[i][3], (int)Collision.spawnRules[i][4]);
                     break;
                  }
               }
            }

            Network2.getInstance().flush();
            // The effect list is created once; on that creation the tutorial step is hidden when
            // menuId is 0 or more.
            if (GameWorld.effectList == null) {
               GameWorld.effectList = new ObjectList();
               if (GameWorld.menuId >= 0) {
                  TutorialStep.setVisible(false);
               }
            }

            if (GameCanvas.map.mapId == 1 && GameWorld.menuId == 14) {
               GameWorld.setMenuId(14, 0);
            }

            final String mapNameText = Collision.mapName(GameCanvas.map.mapId);
            Collision.mapTitle = Fonts.titleFont.wrap(mapNameText, 70);
            Network2.getInstance().sync();
            if (GameCanvas.map.mapId == 130) {
               GameWorld.gameState.stance = 0;
               GameWorld.gameState.direction = 0;
            } else if (GameCanvas.map.mapId == 129) {
               GameWorld.gameState.stance = 2;
               GameWorld.gameState.direction = 2;
            }

            if (Player.hideState == 3) {
               Player.hideState = 0;
            }

            if (GameCanvas.map.isSafeMap()) {
               Player.pvpKills = 0;
               Player.autoTimer = 0;
            }

            // Tips advance one step per threshold map (9, 17, 25, 33, 41, 49), each only when the
            // stored step is below the new one and, for the first three, under level 20, 30 or 40.
            // A player at step 2 and level 35 entering map 25 moves to step 3, sees tips[2] and
            // sends 3; no tip is shown if the new step reaches tips.length.
            if (GameWorld.gameState.level < 50 && GameWorld.tutorialStep < Strings.tips.length) {
               int unlocked = 0;
               if (GameCanvas.map.mapId == 9 && GameWorld.gameState.level < 20 && GameWorld.tutorialStep <= 0) {
                  unlocked = 1;
                  GameWorld.tutorialStep = 1;
               } else if (GameCanvas.map.mapId == 17 && GameWorld.tutorialStep <= 1 && GameWorld.gameState.level < 30) {
                  unlocked = 1;
                  GameWorld.tutorialStep = 2;
               } else if (GameCanvas.map.mapId == 25 && GameWorld.tutorialStep <= 2 && GameWorld.gameState.level < 40) {
                  unlocked = 1;
                  GameWorld.tutorialStep = 3;
               } else if (GameCanvas.map.mapId == 33 && GameWorld.tutorialStep <= 3) {
                  unlocked = 1;
                  GameWorld.tutorialStep = 4;
               } else if (GameCanvas.map.mapId == 41 && GameWorld.tutorialStep <= 4) {
                  unlocked = 1;
                  GameWorld.tutorialStep = 5;
               } else if (GameCanvas.map.mapId == 49 && GameWorld.tutorialStep <= 5) {
                  unlocked = 1;
                  GameWorld.tutorialStep = 6;
               }

               if (unlocked != 0 && GameWorld.tutorialStep < Strings.tips.length) {
                  GameCanvas.showMessage(Strings.tips[GameWorld.tutorialStep - 1]);
                  Network2.getInstance().send((byte)1, (byte)8, new byte[]{(byte)GameWorld.tutorialStep});
               }
            }
         }
      } catch (Exception e) {
         // The exception is printed and the rest of that call's setup is skipped; a later call
         // re-checks the flags and may run it again.
         e.printStackTrace();
      }
   }
}
