/*
 * Represents another player's ship on the map. The constructor sets its size, position and
 * starting frame, and setMode picks an animation table whose frame sizes sizeFrames measures
 * lazily from the sheet. paint, paintSimple and paintFar draw the ship at three levels of detail.
 * update runs each tick: it moves the ship toward its target, pings for it while it is hidden and
 * runs queued MonsterAi entries one at a time. onAction, onBack and onKey route input either to
 * the game's targeting or to a select or dialog step chosen by dialogState.
 */
package game8;

/**
 * Ship of another player shown on the map.
 */
public final class PlayerShip extends PartyActor {
	
	public PlayerShip(short shipId, byte side, String name, int posX, int posY) {
		new ObjectList("Other_Player.vecEffShip");
		frameW = 52;
		// Scene type 4 uses a 4 by 3 size and 100-pixel frames; other scenes use 7 by 7 and 26.
		if (Settings.sceneType == 4) {
			setSize(4, 3);
			frameH = 100;
		} else {
			setSize(7, 7);
			frameH = 26;
		}
		team = side;
		playerName = name;
		// The id is written to both id and playerId. Spawn, home and target all start at the given
		// point, so the ship begins at rest.
		id = playerId = shipId;
		this.posX = spawnX = posX;
		this.posY = spawnY = posY;
		homeX = posX;
		homeY = posY;
		targetX = posX;
		targetY = posY;
		sentTick = 0;
		// Starting frame is random below frameCycle.length.
		frameIndex = MathUtils.randomBelow(frameCycle.length);
		animRow = 0;
		defaultState = 5;
		resetState();
	}

	/**
	 * Switch animation mode; sets the frame count and the animation table.
	 */
	public final void setMode(byte animMode) {
		// Zeroing frameH makes the next sizeFrames call measure the sheet for the new divisor. For
		// a 350-pixel-wide sheet in mode 1, frameW becomes 350 / 7 = 50.
		frameH = 0;
		mode = animMode;
		switch (animMode) {
		case 0:
			frameDivisor = 5;
			animTable = AnimationTable.fiveFrames;
			break;
		case 1:
			frameDivisor = 7;
			animTable = AnimationTable.sevenFrames;
			break;
		case 2:
			frameDivisor = 8;
			animTable = AnimationTable.eightFrames;
			break;
		case 4:
			frameDivisor = 7;
			animTable = AnimationTable.sevenFramesAlt;
			break;
		case 13:
			frameDivisor = 9;
			animTable = AnimationTable.nineFrames;
			break;
		case 19:
			frameDivisor = 2;
			animTable = AnimationTable.twoFrames;
			// Mode 19 also restarts its effect at index 0.
			effectIndex = 0;
			break;
		// Any mode not listed, 3 included, falls back to five frames.
		default:
			frameDivisor = 5;
			animTable = AnimationTable.fallback;
			break;
		}
	}

	/**
	 * Draw ship body, shadow and name label.
	 */
	public final void paint(GfxContext g) {
		if (!visible)
			return;

		byte labelColor = defaultState;
		int i;
		// A friend matched by name gives colour 4. The ally loop runs after it with no break, so
		// an ally id overrides that with 6.
		if (Player.friends.size() > 0) {
			for (i = 0; i < Player.friends.size(); i++) {
				if (((Item2) Player.friends.get(i)).playerName.compareTo(playerName) == 0) {
					labelColor = 4;
					break;
				}
			}
		}
		if (Player.allyIds.length > 0) {
			for (i = 0; i < Player.allyIds.length; i++) {
				if (playerId == Player.allyIds[i]) {
					labelColor = 6;
				}
			}
		}
		// In combat on row 4, the body is replaced by its shadow and outline. With showBubble set,
		// a marker and a bar sprite are drawn instead; the bar frame changes every five frameIndex
		// steps and its height grows by animTick / 10.
		if (isInCombat()) {
			if (animRow == 4) {
				if (!showBubble) {
					g.drawImage(Unit.shadowImage, shadowX + 1, shadowY, 3);
					drawShadow(g, shadowX, shadowY - shadowOffset);
				} else {
					if (Settings.sceneType != 4)
						drawMarkerAt(g, spawnX);
					g.drawRegion(Widget.barSprite.image, 0, frameIndex / 5 % Widget.barSprite.frameCount
							* Widget.barSprite.cellHeight, Widget.barSprite.cellWidth, Widget.barSprite.cellHeight - 2
							+ (animTick / 10), 0, spawnX - 4, spawnY - labelOffset, 36);
				}
			} else {
				drawBody(g, 0);
			}
		} else {
			// Mode 19 on row 4 draws its effect and the raw sheet directly; labelOffset is zeroed
			// on every mode-19 pass, whatever the row.
			if (mode == 19) {
				if (animRow == 4) {
					if (effectIndex >= 0) {
						drawEffect(g, spawnX, 0, effectIndex);
					}
					IconRef icon;
					if ((icon = Resources.load(spriteId, Resources.unitPack, (short) 1000)) != null) {
						if (icon.image != null) {
							// drawShip, which sizes the frames after setMode, is skipped on row 4.
							sizeFrames(icon);
							g.drawRegion(icon.image, 0, animTable[animRow][frameIndex] * frameW, frameH, frameW,
									flashing == 2 ? 2 : 0, spawnX, spawnY - labelOffset, 33);
						}
					}
				}
				labelOffset = 0;
			}
			if (animRow != 4) {
				drawShip(g);
			}
		}
		drawName(g, labelColor, 0);
	}

	/**
	 * The plain paint (others option off); like paint but without the shadow outline.
	 */
	public final void paintSimple(GfxContext g) {
		if (!visible)
			return;
		// Label colour follows the same rule as in paint: friend gives 4, ally gives 6 and wins.
		byte labelColor = defaultState;
		int i;
		if (Player.friends.size() > 0) {
			for (i = 0; i < Player.friends.size(); i++) {
				if (((Item2) Player.friends.get(i)).playerName.compareTo(playerName) == 0) {
					labelColor = 4;
					break;
				}
			}
		}
		if (Player.allyIds.length > 0) {
			for (i = 0; i < Player.allyIds.length; i++) {
				if (playerId == Player.allyIds[i]) {
					labelColor = 6;
				}
			}
		}
		// Same branches as paint, except the shadow has no outline and the body uses
		// drawOverlayBody.
		if (isInCombat()) {
			if (animRow == 4) {
				if (!showBubble) {
					g.drawImage(Unit.shadowImage, shadowX + 1, shadowY, 3);
				} else {
					if (Settings.sceneType != 4)
						drawMarkerAt(g, spawnX);
					g.drawRegion(Widget.barSprite.image, 0, frameIndex / 5 % Widget.barSprite.frameCount
							* Widget.barSprite.cellHeight, Widget.barSprite.cellWidth, Widget.barSprite.cellHeight - 2
							+ (animTick / 10), 0, spawnX - 4, spawnY - labelOffset, 36);
				}
			} else {
				drawOverlayBody(g, 0);
			}
		} else {
			if (mode == 19) {
				if (animRow == 4) {
					if (effectIndex >= 0) {
						drawEffect(g, spawnX, 0, effectIndex);
					}
					IconRef icon;
					if ((icon = Resources.load(spriteId, Resources.unitPack, (short) 1000)) != null) {
						if (icon.image != null) {
							// drawShip, which sizes the frames after setMode, is skipped on row 4.
							sizeFrames(icon);
							g.drawRegion(icon.image, 0, animTable[animRow][frameIndex] * frameW, frameH, frameW,
									flashing == 2 ? 2 : 0, spawnX, spawnY - labelOffset, 33);
						}
					}
				}
				// Cleared each pass, as in paint.
				labelOffset = 0;
			}
			if (animRow != 4) {
				drawShip(g);
			}
		}
		drawName(g, labelColor, 0);
	}

	/** Far away in low detail: shadow and marker only. */
	public final void paintFar(GfxContext g) {
		// Shadow first, then the marker over it, both at the spawn point.
		g.drawImage(Unit.shadowImage, spawnX, spawnY - 0, 3);
		g.drawImage(Widget.shadowSprite, spawnX, spawnY - 0, 33);
	}

	private void sizeFrames(IconRef sheet) {
		// Measures only while a dimension is zero or below, so the constructor's sizes hold until
		// setMode clears frameH.
		if ((frameH <= 0) || (frameW <= 0)) {
			frameW = Bitmap.widthOf(sheet.image.image) / frameDivisor;
			frameH = Bitmap.heightOf(sheet.image.image);
		}
	}

	private void drawShip(GfxContext g) {
		if (animTable == null)
			return;
		IconRef shipSheet = Resources.load(spriteId, Resources.unitPack, (short) 1000);
		int i = animRow;
		// With a mount, in scene 4 or while shots are active, row 1 is drawn with row 0's frames.
		if (((Settings.sceneType == 4) || (shotCount != 0)) && (mount != null) && (animRow == 1))
			i = 0;
		// An out-of-range row or frame falls back to 0.
		if (i > animTable.length - 1) {
			i = 0;
		}
		if (frameIndex > animTable[i].length - 1) {
			frameIndex = 0;
		}

		// Sprite id 999 draws without the name sprite beneath.
		if (spriteId != 999)
			g.drawImage(Widget.nameSprite, spawnX, spawnY - 3, 3);

		if (shipSheet != null && shipSheet.image != null) {
			sizeFrames(shipSheet);
			int drawY = spawnY - labelOffset;

			// When this ship is the mounted unit, that unit draws itself instead
			if (((Settings.sceneType == 4) || (shotCount != 0))
					&& (mount != null)) {
				// A mount with another player's id leaves this sheet drawn as usual. When the
				// mount carries this ship's own id, the mount's four draw calls replace the sheet.
				if (mount.playerId != playerId) {
					g.drawRegion(shipSheet.image, 0, animTable[i][frameIndex] * frameW, frameH, frameW, shadowMode,
							spawnX, drawY, 33);
				} else {
					mount.drawName(g);
					mount.drawLabel(g);
					mount.drawHud(g);
					mount.drawFigure(g);
				}
			} else {
				g.drawRegion(shipSheet.image, 0, animTable[i][frameIndex] * frameW, frameH, frameW, shadowMode, spawnX,
						drawY, 33);
			}
		}
	}

	public final void update() {
		// On row 4 only combat is updated, followed by super.update.
		if (animRow == 4) {
			if (isInCombat()) {
				super.updateCombat();
			}
		} else {
			if (shotCount != 0) {
				super.updateEffects();
				if (animRow != 5)
					super.tickTimer();
			}
			super.checkTimeout();

			if (Settings.sceneType == 3)
				super.updateFollow();

			// A hidden ship is pinged at most on every 20th tick, and only after more than 10
			// whole seconds: the integer division needs a gap of at least 11000 ms.
			if (!visible) {
				if ((GameState.tick % 20) == 0) {
					if ((GameState.currentTime - lastPingTime) / 1000L > 10L) {
						lastPingTime = GameState.currentTime;
						Network.getInstance().sendPing(playerId);
					}
				}
			}

			if (isInCombat()) {
				super.updateCombat();
			} else {
				setFollowing(false);
				super.updateMovement(false);
				if (animRow != 2)
					super.updateRoute();
			}

			// Queued AIs run one at a time; the head is taken only when none is active, after the
			// path and queue are cleared.
			if ((activeAi == null) && (aiQueue.size() > 0)) {
				activeAi = (MonsterAi) aiQueue.get(0);
				super.resetPath();
				super.clearQueue();
				aiQueue.remove(0);
			}

			if (activeAi != null) {
				if (activeAi.finished) {
					activeAi = null;
				} else {
					// Within arriveRange of home on both axes, the ship counts as arrived and the
					// AI starts chasing.
					if ((MathUtils.abs(spawnX - homeX) < arriveRange)
							&& (MathUtils.abs(spawnY - homeY) < arriveRange)) {
						super.reachTarget();
						activeAi.chase();
					}
				}
			}
			// While the ship, its home or its target is blocked, it steps around the obstacle,
			// except during shots or on row 2. Otherwise it snaps to the target, clears the path
			// and returns without calling super.update.
			if (Unit.isBlocked(this)
					|| Unit.overlaps(homeX, homeY, frameH, frameW)
					|| Unit.overlaps(targetX, targetY, frameH, frameW)) {
				if (shotCount == 0) {
					if (animRow != 2) {
						super.chooseNextStep();
						super.moveToward(GameState.map.findStep(spawnX + pathDx, spawnY + pathDy));
					}
				}
			} else {
				homeX = targetX;
				homeY = targetY;
				x = posX = spawnX = homeX;
				y = posY = spawnY = homeY;
				pathDx = 0;
				pathDy = 0;
				if (animRow != 4)
					animRow = 0;
				return;
			}
		}

		super.update();
	}

	public final void onAction() {
		// Team 2 goes to handleTeam; dialogState values other than 0, 1 and 2 do nothing.
		if (team == 2) {
			handleTeam();
		} else {
			if (dialogState == 0) {
				select();
				return;
			}
			if (dialogState == 1) {
				showDialog(Strings.confirmText, true);
				return;
			}
			if (dialogState == 2) {
				showDialog(Strings.cancelText, true);
				return;
			}
		}
	}

	public final void onBack() {
		// actionPending is cleared either way; dismiss runs only when this ship is the game's
		// target.
		if (GameScreen2.game.isTarget(this)) {
			GameState.actionPending = false;
			GameScreen2.game.dismiss();
		} else {
			GameState.actionPending = false;
		}
	}

	public final void onKey(int k) {
		// Keys go to the game only while this ship is targeted and the map is not busy; otherwise
		// key 2 acts as onAction.
		if (GameScreen2.game.isTarget(this) && !GameState.map.isBusy()) {
			GameScreen2.game.handleKey((byte) k);
		} else if (k == 2) {
			onAction();
		}
	}

}
