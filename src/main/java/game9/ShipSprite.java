/*
 * Draws and updates another player's ship on the map. The constructor fixes the spawn point, and
 * setMode picks the animation table for the current action. updateState drives movement, queued
 * paths and blocking checks each tick, and snaps the ship back to spawn when nothing blocks it.
 * render and renderShadow share one decision tree, differing in the calls they make for the active
 * state, and both tint the name label for party members and listed ids. Input goes to onAction,
 * onBack and onKeyPressed, which either open this ship's menus or pass control to the hero.
 */
package game9;

public final class ShipSprite extends PlayerCharacter {

	public ShipSprite(short shipId, byte type, String name, int posX, int posY) {
		new ObjectList("Other_Player.vecEffShip");

		frameHeight = 52;

		// Platform 4 uses a 4x3 collision box and 100 px frames, other platforms 7x7 and 26 px.
		if (Constants.platform == 4) {
			setCollisionSize(4, 3);
			frameWidth = 100;
		} else {
			setCollisionSize(7, 7);
			frameWidth = 26;
		}

		this.type = type;
		this.name = name;
		this.id = shipId;
	
		this.posX = posX;
		this.posY = posY;
		// The safe point and spawn point both start at the creation position; updateState later
		// snaps back to spawn.
		safeX = posX;
		safeY = posY;
		spawnX = posX;
		spawnY = posY;
		stillTicks = 0;

		// A random starting frame keeps ships created together from animating in step.
		frameIndex = MathUtil.randomBelow(frameSeq.length);	
		animRow = 0;
		renderMode = 5;

		initState();
	}

	/**
	 * rowCount is the number of animation rows stacked in the sprite sheet; drawBody divides the
	 * sheet height by it. For example, a 260 px tall sheet in mode 0 gives 260/5 = 52 px frames.
	 */
	public final void setMode(byte mode) {
		frameWidth = 0; // force frame size recalculation in drawBody
		this.mode = mode;
		switch (mode) {
		case 0:
			rowCount = 5;
			animFrames = AnimationTable.standFrames;
			break;
		case 1:
			rowCount = 7;
			animFrames = AnimationTable.moveFrames;
			break;
		case 2:
			rowCount = 8;
			animFrames = AnimationTable.attackFrames;
			break;
		case 4:
			rowCount = 7;
			animFrames = AnimationTable.hurtFrames;
			break;
		case 19:
			rowCount = 2;
			animFrames = AnimationTable.skillFrames;
			overlayIndex = 0;
			break;
		case 13:
			rowCount = 9;
			animFrames = CreatureSprite.frameTable;
			break;
		default:
			rowCount = 5;
			animFrames = AnimationTable.defaultFrames;
			break;
		}
	}

	public final void render(Painter g) {
		if (!visible)
			return;
		// A local copy, so the label highlight never changes the stored renderMode. A match in
		// allowedIds is checked after the party check and so wins over it.
		byte renderMode = this.renderMode;

		if (Player.party.size() > 0) {
			for (int i = 0; i < Player.party.size(); ++i) {
				PartyMember vo = (PartyMember) Player.party.get(i);
				if (vo.name.compareTo(name) == 0) {
					renderMode = 4;
					break;
				}
			}
		}
		if (Player.allowedIds.length > 0) {
			for (int i = 0; i < Player.allowedIds.length; ++i) {
				if (id == Player.allowedIds[i]) {
					renderMode = 6;
				}
			}
		}
		// Row 4 is the dying state. An active ship draws either its shadow and icon, or an
		// effect-sheet bubble whose width bobs with bobPhase/10.
		if (isActive()) {
			if (animRow == 4) {
				if (!showIcon) {
					g.drawImage(Actor.shadowImage, barX + 1, barY, 3);
					drawIconAt(g, barX, barY - barOffset);			
				} else {
					if (Constants.platform != 4) {
						drawBadge(g, posX);
					}
					g.drawRegion(BaseHandler.effectSheet.image, 0,
							(frameIndex / 5 % BaseHandler.effectSheet.rows)
									* BaseHandler.effectSheet.frameWidth,
							BaseHandler.effectSheet.frameHeight,
							BaseHandler.effectSheet.frameWidth - 2 + bobPhase
									/ 10, 0, posX - 4, posY - bubbleOffset,
							36);
				}
			} else {
				drawPlayer(g, 0);
			}
		} else {
			if (mode == 19) {
				if (animRow == 4) {
					if (overlayIndex >= 0) {
						drawOverlay(g, posX, 0, overlayIndex);
					}
					ImageRef item = IconLoader.getIcon(iconId,
							IconLoader.packB, (short) 1000);
					if (item != null && item.image != null) {
						g.drawRegion(item.image, 0, (animFrames[animRow])[frameIndex]
								* frameHeight, frameWidth, frameHeight,
								(altFlip == 2) ? 2 : 0,
								posX, posY - bubbleOffset, 33);
					}
				}
				// Mode 19 resets the bubble offset every frame, whether or not the overlay was
				// drawn.
				bubbleOffset = 0;
			}
			if (animRow != 4) {
				drawBody(g);
			}
		}
		drawLabel(g, renderMode, 0);
	}

	/**
	 * Follows render case for case, except that the active non-dying path calls drawPlayerShadow
	 * and the shadow-only branch skips the icon.
	 */
	public final void renderShadow(Painter g) {
		if (!visible)
			return;
		byte renderMode = this.renderMode;

		if (Player.party.size() > 0) {
			for (int i = 0; i < Player.party.size(); ++i) {
				PartyMember vo = (PartyMember) Player.party.get(i);
				if (vo.name.compareTo(name) == 0) {
					renderMode = 4;
					break;
				}
			}
		}
		if (Player.allowedIds.length > 0) {
			for (int i = 0; i < Player.allowedIds.length; ++i) {
				if (id == Player.allowedIds[i]) {
					renderMode = 6;
				}
			}
		}
		if (isActive()) {
			if (animRow == 4) {
				if (!showIcon) {
					g.drawImage(Actor.shadowImage, barX + 1, barY, 3);
				} else {
					if (Constants.platform != 4) {
						drawBadge(g, posX);
					}
					g.drawRegion(BaseHandler.effectSheet.image, 0,
							(frameIndex / 5 % BaseHandler.effectSheet.rows)
									* BaseHandler.effectSheet.frameWidth,
							BaseHandler.effectSheet.frameHeight,
							BaseHandler.effectSheet.frameWidth - 2 + bobPhase
									/ 10, 0, posX - 4, posY - bubbleOffset,
							36);
				}
			} else {
				drawPlayerShadow(g, 0);
			}
		} else {
			if (mode == 19) {
				if (animRow == 4) {
					if (overlayIndex >= 0) {
						drawOverlay(g, posX, 0, overlayIndex);
					}
					ImageRef item = IconLoader.getIcon(iconId,
							IconLoader.packB, (short) 1000);
					if (item != null && item.image != null) {
						g.drawRegion(item.image, 0, (animFrames[animRow])[frameIndex]
								* frameHeight, frameWidth, frameHeight,
								(altFlip == 2) ? 2 : 0,
								posX, posY - bubbleOffset, 33);
					}
				}
				bubbleOffset = 0;
			}
			if (animRow != 4) {
				drawBody(g);
			}
		}
		drawLabel(g, renderMode, 0);
	}

	public final void renderMarker(Painter g) {	
		g.drawImage(Actor.shadowImage, posX, posY, 3);			
		g.drawImage(BaseHandler.markerImage, posX, posY, 33);
		
	}

	private void drawBody(Painter g) {
		if (animFrames == null) {
			return;
		}
		ImageRef item = IconLoader.getIcon(iconId, IconLoader.packB, (short) 1000);
		int row = animRow;
				
		// When a partner exists, on platform 4 or during a pending move, the moving row 1 is drawn
		// with the standing row 0.
		if (((Constants.platform == 4) || pendingMove != 0) && partner != null) {
			if (animRow == 1) {
				row = 0;
			}
		}
		// Out-of-range rows and frames fall back to 0, since a mode switch can leave indices
		// larger than the new table.
		if (row > animFrames.length - 1) {
			row = 0;
		}
		if (frameIndex > animFrames[row].length - 1) {
			frameIndex = 0;
		}
		if (iconId != 999) {
			g.drawImage(BaseHandler.nameBadge, posX, posY - 3, 3);
		}

		if (item != null && item.image != null) {
			if (frameWidth <= 0 || frameHeight <= 0) {
				frameHeight = ResourceLoader.heightOf(item.image.data) / rowCount;
				frameWidth = ResourceLoader.widthOf(item.image.data);
			}
			int ottsethgieh = posY - bubbleOffset;
			// A partner with this ship's id draws itself in place of this ship's frame.
			if (((Constants.platform == 4) || pendingMove != 0) && partner != null && partner.id == id) {
				partner.drawBody(g);
				partner.drawShadow(g);
				partner.drawMarker(g);
				partner.drawName(g);
				return;
			}
			g.drawRegion(item.image, 0, (animFrames[row])[frameIndex]
					* frameHeight, frameWidth, frameHeight, flipFlag,
					posX, ottsethgieh, 33);
		}
	}

	/**
	 * Row 4 only runs the dying update, when active, before the base update.
	 */
	public final void updateState() {
		if (animRow == 4) {
			if (isActive()) {
				updateDying();
			}	
		} else {			
			if (pendingMove != 0) {
				updateScene();
				if (animRow != 5) {
					updateCooldown();
				}
			}
			checkTimeout();
			if (Constants.platform == 3) {
				wander();
			}
			
			// A hidden ship asks the server for its info at most once per 10 s, checking only
			// every 20th frame.
			if (!visible && GameState.frameCount % 20 == 0) {
		        long gap = (GameState.nowMillis - lastPingTime) / 1000L;
		        if (gap > 10L) {
		            lastPingTime = GameState.nowMillis;
		            Network.getInstance().requestInfo(id);
		        }
			}
			
			if (isActive()) {
				updateDying();
			} else {
				setHidden(false);
				updateMoving();
				if (animRow != 2) {
					updateIdle();
				}
			}

			// Paths run one at a time: the next queued step starts only when no chase is current.
			if (currentChase == null && pendingPaths.size() > 0) {
				currentChase = (PathStep) pendingPaths.get(0);
				beginPath();
				clearPathState();
				pendingPaths.remove(0);
			}

			if (currentChase != null) {

				if (currentChase.finished) {
					currentChase = null;
				} else if (MathUtil.abs(posX - safeX) < arriveDistance
						&& MathUtil.abs(posY - safeY) < arriveDistance) {
					onArrival();
					currentChase.prepareMove();
				}
			}

			// If the ship overlaps something solid, or its safe or spawn area is blocked, and it
			// is not moving or attacking, it picks a new target and faces the map cell at its
			// offset position.
			if (Actor.overlapsSolid(this)
					|| Actor.isBlocked(
							safeX, safeY, frameWidth, frameHeight)
					|| Actor.isBlocked(
							spawnX, spawnY, frameWidth, frameHeight)) {
				if (pendingMove == 0 && animRow != 2) {
					updateTarget();
					setDirection(GameState.map.indexAt(posX + offsetX, posY
							+ offsetY));
				}

			} else {
				// nothing blocks: snap back to the spawn point and skip the base update
				safeX = spawnX;
				safeY = spawnY;
				posX = safeX;
				posY = safeY;
				offsetX = 0;
				offsetY = 0;
				if (animRow != 4) {
					animRow = 0;
				}
				return;
			}
		}
		super.updateState();
	}
	
	/**
	 * Type 2 ships have their own action. Others choose by actionState, and values other than 0 to
	 * 2 do nothing.
	 */
	public final void onAction() {
		if (type == 2) {
			activateTypeTwo();
		} else {
			if (actionState == 0) {
				openMainMenu();
			} else if (actionState == 1) {
				showDialog(Strings.confirmText, true);
			} else if (actionState == 2) {
				showDialog(Strings.cancelText, true);
			}
		}
		
	}
	
	/**
	 * The busy flag is cleared either way; the hero's action is cancelled only if the hero can see
	 * this ship.
	 */
	public final void onBack() {
		CharacterSprite hero = GameScreen.hero;
		if (hero.isVisible(this)) {
			GameState.busy = false;
			hero.cancelAction();
		} else {		
			GameState.busy = false;
		}
	}
	
	/**
	 * Keys go to the hero while the hero can see this ship and the map is idle. Otherwise key 2
	 * acts on this ship.
	 */
	public final void onKeyPressed(int keyCode) {
		CharacterSprite hero = GameScreen.hero;		
		if (hero.isVisible(this) && !GameState.map.isBusy()) {	
			hero.handleKey(keyCode);
		} else if (keyCode == 2) {			
			onAction();
		}
	}	

}
