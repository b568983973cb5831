/*
 * Drives the loading step after a map change. open resets shared state in GameScreen2, GameState,
 * Cursor and Hero and discards cached screen singletons. drawScreen shows a loading icon or a menu
 * animation. Once enabled and mapReady are both set and warmup has passed, onTick prepares the
 * player session, skill bar, menus and map-specific settings. Most state is static, so the order
 * inside onTick matters: the session is reset before the menus are shown, and the network flush
 * and sync come before the final per-map adjustments.
 */
package game7;

public final class PlayScreen extends GameScreen {

	public static boolean enabled = false;
	public static boolean mapReady = false;
	/**
	 * Time of the last open. onTick uses it to let setup proceed after 15 seconds even when the
	 * debug buffer is large.
	 */
	private long lastTick;
	public byte[] savedState;
	public static byte slot = 0;
	public static byte mode = 0;
	public static short variant = 0;
	private int frames = 0;
	private int warmupFrames = 0;
	/**
	 * While set, onTick returns for eleven ready ticks. On the eleventh, warmupFrames passes 10
	 * and the flag is cleared, but that tick still returns.
	 */
	private static boolean warmup = true;
	public static boolean paused = false;
	public static byte phase = -1;
	public byte lastTab = -1;
	private static byte tickCount = 0;
	
	static {
		Static.regClass(8);
		cinitclone();
	}
	
	public static void cinitclone() {
		enabled = false;
		mapReady = false;
		warmup = true;
		paused = false;
		mode = 0;
		phase = -1;
		tickCount = 0;
	}

	/**
	 * Stage 1 is set before super.open. Stage 2 is set only after the lists, cursor state and
	 * screen singletons are cleared.
	 */
	public final void open() {
		tickCount++;
		enabled = false;
		GameState.view.dirty = false;
		warmup = true;
		GameScreen2.isLoaded = true;
		GameScreen2.waiting = false;
		GameScreen2.populated = false;
		GameScreen2.setStage(1);
		super.open();
		if (GameState.inMenu) {
			Draw.cachedMenu = null;
		}

		lastTick = GameState.nowMillis;
		if (Cursor.dragging) {
			Cursor.dragging = false;
		}
		GameState.cache.reset();
		
		GameScreen2.effects.clear();
		GameScreen2.numbers.clear();
		GameScreen2.movingObjects.clear();
		
		GameScreen2.autoFollow = false;
		GameScreen2.spectatedPlayer = null;
		Cursor.hoverList.clear();
		frames = 0;
		warmupFrames = 0;
		GameState.menus = null;
		GameScreen2.renderer = null;
		GameScreen2.bigBossList.clear();
		// Safe-zone maps also drop the cursor wall tile, the pet sprite and both cached Draw
		// tiles.
		if (GameState.map.isSafeZone()) {
			Cursor.wallTile = null;
			Pet.sprite = null;
			Draw.tileA = null;
			Draw.tileB = null;
		}
		// Maps 988 to 995 get cursorKind 1, and the four listed ids get 0. Any other map keeps the
		// previous kind.
		if (GameState.map.mapId >= 988 && GameState.map.mapId <= 995) {
			Cursor.cursorKind = 1;
		} else if (GameState.map.mapId == 999 || GameState.map.mapId == 997 || GameState.map.mapId == 1000 || GameState.map.mapId == 1001) {
			Cursor.cursorKind = 0;
		}
		GameScreen2.setStage(2);
		// Nulling these singletons makes each screen rebuild on next use, as
		// CreateCharScreen.getInstance does when instance is null.
		Shop.instance = null;
		CreateCharScreen.instance = null;
		TradeMenu.instance = null;
		EquipSlotScreen.instance = null;
		PopupDialog.instance = null;
		ActionPanel.instance = null;
		ItemActionPanel.instance = null;
		TradeScreen.instance = null;
		CraftPanel.instance = null;
		EventScene.finished = false;
		paused = false;
	}
	
	public final void updateState() {
		GameState.nextState = 2;
	}
	
	public final void drawScreen(Painter c) {
		try {
			GameState.drawBackground(c);
			c.setColor(0x000000);
			c.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight); //xóa sạch rồi vẽ
			// Outside a menu, only the sidebar and loading icon are drawn before returning. In a
			// menu, the options sheet animates in the bottom-right corner using frame modulo its
			// tile count. Exceptions are printed and swallowed.
			if (!GameState.inMenu) LoginScreen.drawSideBar(c, GameCanvas.halfWidth);
			if (!GameState.inMenu) {
				Draw.loadingIcon.drawTile(LoginScreen.iconFrame, GameCanvas.screenWidth - 30, GameCanvas.screenHeight - 30, 0, 3, c);
				return;
			}
			Options.sheet.drawTile(GameState.frame % Options.sheet.count, GameCanvas.screenWidth - Options.sheet.cellWidth,
					GameCanvas.screenHeight - Options.sheet.cellHeight, 0, 3, c);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void onTick() {
		try {
			LoginScreen.moveListY(LoginScreen.defaultListY);
			LoginScreen.updateAnim();
			frames++;
			if (enabled && mapReady) {
				// Setup waits while the debug buffer holds more than 20 entries, unless more than
				// 15 seconds have passed since open. The division yields whole seconds, so 15.9
				// seconds still counts as 15.
				if (DebugLog.buffer.size() <= 20 || (GameState.nowMillis - lastTick) / 1000 > 15) {
					GameScreen2.setStage(3);
					if (warmup) {
						warmupFrames++;
						if (warmupFrames > 10) {
							warmup = false;
							warmupFrames = 0;
						}
						return;
					}
					// A removal shifts later entries down, so i-- re-checks the same index.
					for (int i = 0; i < GameScreen2.players.size(); i++) {
						Actor n;
						if ((n = (Actor)GameScreen2.players.get(i)) == null || n.removed) {
							GameScreen2.players.remove(n);
							i--;
						}
					}
					// A saved map state is reloaded before the session is cleared. The session's
					// path, targets, animation and timer are then reset, and lastX/lastY are
					// pinned to the current position.
					if (savedState != null) {
						GameState.map.load(savedState);
					}
					((Actor) GameScreen2.session).path = null;
					GameScreen2.session.target = null;
					GameScreen2.session.dest = null;
					GameScreen2.session.anim = 0;
					GameScreen2.session.reset();
					GameScreen2.session.timer = 0;
					GameScreen2.session.lastX = GameScreen2.session.x;
					GameScreen2.session.lastY = GameScreen2.session.y;
					GameScreen2.setStage(4);
					Actor source;
					// A flying session moves its spawn source actor to its own position when
					// findActor finds that actor.
					if (GameScreen2.session.flying && (source = Actor.findActor(((Actor) GameScreen2.session).spawnId)) != null) {
						source.moveTo(GameScreen2.session.x, GameScreen2.session.y);
					}
					Cursor.hoverRow = -1; 
					Cursor.hoverCol = -1;
					Cursor.cameraPan.x = 0;
					Cursor.cameraPan.y = 0;  
					Cursor.cameraPan.z = 0;
					Cursor.cameraPanB.x = 0;

					Hero.setPhaseFlag(false);
					
					// Scene type 3 picks a random spawn point and sets the session path from it to
					// the session's tile.
					if (Config.sceneType == 3) {
						Hero.pickIndex = MathUtil.nextIntBelow(Actor.spawnPoints.length);
						((Actor) GameScreen2.session).path = GameState.map.findPath(Actor.spawnPoints[Hero.pickIndex][0],
								Actor.spawnPoints[Hero.pickIndex][1], GameScreen2.session.x / Config.tileSize,
								GameScreen2.session.y / Config.tileSize, 200, GameScreen2.session);
					} 
					if (Config.sceneType == 4) {
						// Scene type 4 looks for the first skill of type 4. If found, it goes into
						// the first occupied slot with flag 0 in each skill-bar row, and later
						// such slots in that row are emptied. A four-slot row is visited in the
						// order 2, 1, 0, 3. If no such skill exists, every slot is emptied.
						Item3 s = null;
						for (int k = 0; k < Hero.skillList.size(); k++) {
							s = (Item3) Hero.skillList.get(k);
							if (s.type == 4) { break; }
							s = null;
						}
						if (s != null) {
							ActorData c = new ActorData(s.itemId, s.iconId2);
							c.sprite = s.spriteId;
							c.slot = s.kind;
							c.visible = false;
							boolean flag = true;
							short slot = 0;
							TileSlot t;
							for(int i = 0; i < Hero.skillBar.length; i++) {
								flag = true;
								for(int j = 0; j < Hero.skillBar[i].length; j++) {
									slot = (short) j;
									if (j == 0) {
										slot = 2;
									} else if (slot == 2) {
										slot = 0;
									}
									if ((t = Hero.skillBar[i][slot]).item != null && t.item.flag == 0) {
										if (flag) {
											Hero.skillBar[i][slot].place(c, c.slot);
											flag = false;
										} else {
											Hero.skillBar[i][slot].item = null;
										}
									}
								}
							}
						} else {
							for(int i = 0; i < Hero.skillBar.length; i++) {
								for(int j = 0; j < Hero.skillBar[i].length; j++) {
									if (Hero.skillBar[i][j].item != null) {
										Hero.skillBar[i][j].item = null;
									}
								}
							}
						}
					} else if (GameScreen2.mode == 0 && Config.autoAttack && (GameState.map.mapId != 157 && GameState.map.mapId != 159 && GameState.map.mapId != 161)) {
						if (mode == 2) {
							// Within 100 pixels of either edge, mode 2 snaps x down to a multiple
							// of 24, puts the session on the edge and paths there from the snapped
							// tile. For example, x = 50 gives xx = 48 and x = 0. If there is no
							// path, or it is longer than 20 steps, x falls back to xx.
							if (GameScreen2.session.x < 100 || GameScreen2.session.x > GameState.map.width - 100) {
								int xx = GameScreen2.session.x / 24 * 24;
								if (GameScreen2.session.x < 100) {
									GameScreen2.session.x = 0;
								} else {
									GameScreen2.session.x = GameState.map.width - Config.tileSize;
								}	
								GameScreen2.session.lastX = GameScreen2.session.x;
								GameScreen2.session.lastY = GameScreen2.session.y;
								((Actor) GameScreen2.session).path = GameState.map.findPath(xx / Config.tileSize,
										GameScreen2.session.y / Config.tileSize,
										GameScreen2.session.x / Config.tileSize, GameScreen2.session.y / Config.tileSize,
										20, GameScreen2.session);  
								GameScreen2.session.pause = 1;
								
								Hero.initialized = false;
								if (((Actor) GameScreen2.session).path == null || ((Actor) GameScreen2.session).path.length > 20) {
									GameScreen2.session.x = xx;
									Hero.initialized = true;
								}
							}
						} else if (mode == 1){
							GameScreen2.spawnPortal((short)32, 0, GameScreen2.session.x, GameScreen2.session.y, 
									((Actor) GameScreen2.session).spawnId, ((Actor) GameScreen2.session).level, (byte)GameScreen2.session.stanceB, GameScreen2.session);
						}
					}
					Hero.initialized = false;
					
					// Menus is created on first need, then shows the static slot and variant.
					if (GameState.menus == null) {
						GameState.menus = new Menus();
					}
					GameState.menus.showMenu(slot, variant);
					
					if (GameScreen2.effectLayer1 != null && GameScreen2.effectLayer1.kind == 1) {
						if (GameState.menus != null) {
							GameState.menus.refresh();
						}
					}
					if (Config.sceneType == 8) {
						EventScene.start((byte)0);
						EventScene.stop();
						Hero.pet = null;
					}
					
					if (Config.sceneType == 12) {
						Tutorial.start((byte)0);
						Hero.pet = null;
					}
					Config.savedTab = lastTab;
					GameState.sound.reset();
					Cursor.scrollX = 0;
					// Three quarters down the screen, e.g. 320 / 4 * 3 = 240.
					GameState.footerY = GameCanvas.screenHeight / 4 * 3;
					// The panel is the map name's width plus 20, with a minimum of 100. A 60-pixel
					// name gives 100, and a 120-pixel name gives 140.
					Cursor.panelWidth = Fonts.regular.getWidth(Config.mapKey(GameState.map.mapId)) + 20;
					if (Cursor.panelWidth < 100) {
						Cursor.panelWidth = 100;
					}
					// Each spawnTable row is matched on map id and entry. The first match sets the
					// session stance from columns 2 to 4.
					if (Config.spawnTable != null && GameScreen2.mode == 0) {
						for (int i = 0; i < Config.spawnTable.length; i++) {
							if (Config.spawnTable[i][0] == GameState.map.mapId && Config.spawnTable[i][1] == GameState.map.entry) {
								GameScreen2.session.setStance((byte)Config.spawnTable[i][2], (int)Config.spawnTable[i][3], (int)Config.spawnTable[i][4]);
								break;
							}
						}
					}
					Net.getInstance().flush();
					
					// hints is created once. The tutorial action runs only at that moment, and
					// only when selectedIndex is non-negative.
					if (GameScreen2.hints == null) {
						GameScreen2.hints = new ObjectList();
						if (GameScreen2.selectedIndex >= 0) {
							TutorialHint.handleAction(false);
						}
					}
					if (GameState.map.mapId == 1 && GameScreen2.selectedIndex == 14) {
						GameScreen2.addHint(14, 0);
					}
					
					Config.mapTitle = Fonts.small.wrap(Config.mapKey(GameState.map.mapId), 70);
					
					Net.getInstance().sync();
					if (GameState.map.mapId == 130) {
						GameScreen2.session.stanceA = 0;
						GameScreen2.session.stanceB = 0;
					} else if (GameState.map.mapId == 129) {
						GameScreen2.session.stanceA = 2;
						GameScreen2.session.stanceB = 2;
					}
					
					if (Hero.phase == 3) {
						Hero.phase = 0;
					}
					if (GameState.map.isSafeZone()) {
						Hero.targetX = 0;
						Hero.targetY = 0;
					}
					// Each map branch requires pendingMenu to be at most the previous branch's
					// value, then sets its own, so messages go out in map order. On map 17 with
					// pendingMenu 1 and energy 25, pendingMenu becomes 2, levelTitles[1] is shown
					// and 2 is sent.
					if (GameScreen2.session.energy < 50 && GameScreen2.pendingMenu < Strings.levelTitles.length) {
						int lv = 0;
						if (GameState.map.mapId == 9 && GameScreen2.session.energy < 20 && GameScreen2.pendingMenu <= 0) {
							lv = 1;
							GameScreen2.pendingMenu = 1;
						} else if (GameState.map.mapId == 17 && GameScreen2.pendingMenu <= 1 && GameScreen2.session.energy < 30) {
							lv = 1;
							GameScreen2.pendingMenu = 2;
						} else if (GameState.map.mapId == 25 && GameScreen2.pendingMenu <= 2 && GameScreen2.session.energy < 40) {
							lv = 1;
							GameScreen2.pendingMenu = 3;
						} else if (GameState.map.mapId == 33 && GameScreen2.pendingMenu <= 3) {
							lv = 1;
							GameScreen2.pendingMenu = 4;
						} else if (GameState.map.mapId == 41 && GameScreen2.pendingMenu <= 4) {
							lv = 1;
							GameScreen2.pendingMenu = 5;
						}  else if (GameState.map.mapId == 49 && GameScreen2.pendingMenu <= 5) {
							lv = 1;
							GameScreen2.pendingMenu = 6;
						} 
						if (lv != 0 && GameScreen2.pendingMenu < Strings.levelTitles.length) {
							GameState.showMessage(Strings.levelTitles[GameScreen2.pendingMenu - 1]);
							Net.getInstance().sendPacket((byte) 1, (byte) 8, new byte[] { (byte) GameScreen2.pendingMenu });
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets every static field of the class to false or 0, including slot and variant.
	 */
	public static void clears() {
		enabled = false;
		mapReady = false;
		warmup = false;
		paused = false;
		slot = 0;
		mode = 0;
		variant = 0;
		phase = 0;
		tickCount = 0;
	}
	
}
