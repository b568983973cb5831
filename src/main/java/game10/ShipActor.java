/*
 * Drives a remote ship actor: it chooses its animation table, draws its body, shadow or overlay on
 * a layer that depends on the player list and ghost ids, and steps its movement and queued tasks
 * each tick. setState resets frameWidth so drawBody recomputes the frame size from the sprite
 * sheet. When a linked actor with the same id is active, drawing is handed to that actor. update
 * requests a sync while the actor isn't ready, runs one queued MonsterAi task at a time, and snaps
 * to the target when the spot is free.
 */
package game10;

public final class ShipActor extends Monster2 {
    public ShipActor(short id, byte type, String playerName, int posX, int posY) {
      
		new ObjectList("Other_Player.vecEffShip");

		this.frameHeight = 52;
		
		// In Config.mode 4 the ship uses a 4x3 size and a 100-pixel frame width; otherwise it uses
		// 7x7 and 26.
		if (Config.mode == 4) {
			this.setSize(4, 3);
			this.frameWidth = 100;
		} else {
			this.setSize(7, 7);
			this.frameWidth = 26;
		}
        this.type = type;
        this.playerName = playerName;
        this.playerId = id;
        this.posX = posX;
        this.posY = posY;
        this.homeX = posX;
        this.homeY = posY;
        this.targetX = posX;
        this.targetY = posY;
        this.stepCount = 0;
        // A random start frame keeps ships from animating in step.
        this.frameIndex = GameMath.nextRandom(randomFrames.length);
        this.animRow = 0;
        this.layer = 5;
		this.initState();
    }

	public final void setState(byte state)
	{
		// Zeroing frameWidth makes drawBody rederive the frame size from the new sprite's height
		// divided by rowCount.
		this.frameWidth = 0;
		this.state = state;
		switch (state) {
			// Any state not listed uses the default table with 5 rows.
			default:
				this.rowCount = 5;
				this.frameTable = AnimationTable.defaultAnim;
				break;
			case 0:
				this.rowCount = 5;
				this.frameTable = AnimationTable.standing;
				break;
			case 1:
				this.rowCount = 7;
				this.frameTable = AnimationTable.walking;
				break;
			case 2:
				this.rowCount = 8;
				this.frameTable = AnimationTable.attacking;
				break;
			case 4:
				this.rowCount = 7;
				this.frameTable = AnimationTable.casting;
				break;
			case 13:
				this.rowCount = 9;
				this.frameTable = MonsterSprite.frameDelays;
				break;	
			case 19: //sitting
				this.rowCount = 2;
				this.frameTable = AnimationTable.sitting;
				this.phase=0;
				break;
		}
	}
	
	public final void draw(Painter painter)
	{
		if (!this.ready) {
			return;
		}
		
		// The layer starts at this.layer and becomes 4 if a listed player has this name. It
		// becomes 6 if the id is among the ghost ids; that check runs second, so it wins.
		byte one = this.layer;
		
		if (Player.playerList.size() > 0) {
			Combatant combatant;
			for (int index = 0; index < Player.playerList.size(); index++) {
				if (!((combatant = (Combatant) Player.playerList.get(index)).name.compareTo(this.playerName) == 0)) {
					continue;
				}
				
				one = 4;
				break;
			}
		}
		
		if (Player.ghostIds.length > 0) {
			for (int index = 0; index < Player.ghostIds.length; index++) {
				if (this.playerId == Player.ghostIds[ index ]) {
					one = 6;
				}
			}
		}
		
		if (this.isActive()) {
			if (this.animRow == 4) {
				if (!this.hasTarget) {
					painter.drawImage(Actor2.shadow, this.iconX + 1, this.iconY, 3);
					this.drawLabel(painter, this.iconX, this.iconY - this.iconOffset);
				} else {
					Image image;
					if (Config.mode != 4) {
						this.drawNameTag(painter, this.posX);
					}
					
					image = Assets.ringSheet.image;
					int srcX = 0;
					// The ring frame is (frameIndex / 5) % frameCount, and its height grows by one
					// pixel for every 10 animTicks. For example, frameIndex 12 with frameCount 2
					// gives frame 0.
					int tick = this.frameIndex / 5;
					int frameCount = Assets.ringSheet.frameCount;
					int frame = tick % frameCount;
					int rowHeight = Assets.ringSheet.frameHeight;
					int srcY = frame * rowHeight;
					int srcW = Assets.ringSheet.frameWidth;
					int baseHeight = Assets.ringSheet.frameHeight;
					int grow = this.animTick / 10;
					int srcH = baseHeight - 2 + grow;
					int transform = 0;
					int drawX = this.posX - 4;
					int drawY = this.posY - this.labelOffset;
					int anchor = 36;
					
					painter.drawRegion(image, srcX, srcY, srcW, srcH, transform, drawX, drawY, anchor);
				}
			} else {
				this.drawShadow(painter, 0);
			}
		} else {
			LoadResult result;
			
			if (this.state == 19) {
				if (this.animRow == 4) {
					if (this.phase >= 0) {
						this.drawFlag(painter, this.posX, 0, this.phase);
					}
				
					if ((result = Display.lookup(this.spriteKey, Display.style, (short)1000)) !=
							null && result.image != null) {
						Image sprite = result.image;
						int srcX = 0;
						int column = this.frameTable[ this.animRow ][ this.frameIndex ];
						int cellHeight = this.frameHeight;
						int cellWidth = this.frameWidth;
						int flip = this.mirror == 2 ? 2 : 0;
						int drawX = this.posX;
						int drawY = this.posY - this.labelOffset;
						int anchor = 33;
						
						// A zero frame size, as left by setState, is rebuilt from the sprite:
						// image height divided by rowCount, and full image width.
						if (cellWidth <= 0 || cellHeight <= 0) {
							this.frameHeight = Image.getHeight(sprite.image) / this.rowCount;
							this.frameWidth = Image.getWidth(sprite.image);
							cellHeight = this.frameHeight;
							cellWidth = this.frameWidth;
						}
						painter.drawRegion(sprite, srcX, column * cellHeight, cellWidth, this.frameHeight, flip, drawX, drawY, anchor);
					}
				}
				// labelOffset is reset after each sitting draw.
				this.labelOffset = 0;
			}
			
			if (this.animRow != 4) {
				this.drawBody(painter);
			}
		}
		
		this.drawAt(painter, one, 0);
    }
	
	/**
	 * Mirrors draw, but uses drawEffect in place of drawShadow and draws no label without a
	 * target. Its sitting branch doesn't rebuild a zero frame size.
	 */
	public final void drawOverlay(Painter painter)
	{
		if (!this.ready) {
			return;
		}
		
		byte one = this.layer;
		
		if (Player.playerList.size() > 0) {
			Combatant combatant;
			for (int index = 0; index < Player.playerList.size(); index++) {
				if (!((combatant = (Combatant) Player.playerList.get(index)).name.compareTo(this.playerName) == 0)) {
					continue;
				}
				
				one = 4;
				break;
			}
		}
		
		if (Player.ghostIds.length > 0) {
			for (int index = 0; index < Player.ghostIds.length; index++) {
				if (this.playerId == Player.ghostIds[ index ]) {
					one = 6;
				}
			}
		}
		
		if (this.isActive()) {
			if (this.animRow == 4) {
				if (!this.hasTarget) {
					painter.drawImage(Actor2.shadow, this.iconX + 1, this.iconY, 3);
				} else {
					Image image;
					if (Config.mode != 4) {
						this.drawNameTag(painter, this.posX);
					}
					
					image = Assets.ringSheet.image;
					int srcX = 0;
					int tick = this.frameIndex / 5;
					int frameCount = Assets.ringSheet.frameCount;
					int frame = tick % frameCount;
					int rowHeight = Assets.ringSheet.frameHeight;
					int srcY = frame * rowHeight;
					int srcW = Assets.ringSheet.frameWidth;
					int baseHeight = Assets.ringSheet.frameHeight;
					int grow = this.animTick / 10;
					int srcH = baseHeight - 2 + grow;
					int transform = 0;
					int drawX = this.posX - 4;
					int drawY = this.posY - this.labelOffset;
					int anchor = 36;
					
					painter.drawRegion(image, srcX, srcY, srcW, srcH, transform, drawX, drawY, anchor);
				}
			} else {
				this.drawEffect(painter, 0);
			}
		} else {
			LoadResult result;
			
			if (this.state == 19) {
				if (this.animRow == 4) {
					if (this.phase >= 0) {
						this.drawFlag(painter, this.posX, 0, this.phase);
					}
				
					if ((result = Display.lookup(this.spriteKey, Display.style, (short)1000)) !=
							null && result.image != null) {
						Image sprite = result.image;
						int srcX = 0;
						int column = this.frameTable[ this.animRow ][ this.frameIndex ];
						int cellHeight = this.frameHeight;
						int cellWidth = this.frameWidth;
						int flip = this.mirror == 2 ? 2 : 0;
						int drawX = this.posX;
						int drawY = this.posY - this.labelOffset;
						int anchor = 33;
						
						painter.drawRegion(sprite, srcX, column * cellHeight, cellWidth, this.frameHeight, flip, drawX, drawY, anchor);
					}
				}
				this.labelOffset = 0;
			}
			
			if (this.animRow != 4) {
				this.drawBody(painter);
			}
		}
		
		this.drawAt(painter, one, 0);
    }
	
	public final void drawBadge(Painter painter)
	{
		painter.drawImage(Actor2.shadow, this.posX, this.posY, 3);
		painter.drawImage(Assets.labelImage, this.posX, this.posY, 33);
	}

	private void drawBody(Painter painter)
	{
		if (this.frameTable == null) {
			return;
		}
		
		Image image;
		int one = this.animRow;
		LoadResult result = Display.lookup(this.spriteKey, Display.style, (short)1000);
		
		// Row 1 falls back to row 0 when a linked actor exists and either mode 4 is on or the
		// override timer runs. The row and frame are then clamped into the table.
		if ((Config.mode == 4 || this.overrideTimer != 0) && this.linkedActor != null && this.animRow == 1) {
			one = 0;
		}
		
		if (one > this.frameTable.length - 1) {
			one = 0;
		}
		
		if (this.frameIndex > this.frameTable[ one ].length - 1) {
			this.frameIndex = 0;
		}
		
		Painter target = painter;
		Actor2 self = this;
			
		// A sprite key of 999 suppresses the name tag image.
		if (self.spriteKey != 999){
			target.drawImage(Assets.nameTag, self.posX, self.posY - 3, 3);
		}
			
		if (result != null && result.image != null) {
			if (this.frameWidth <= 0 || this.frameHeight <= 0) {
				// For example, a 364-pixel-high sheet with rowCount 7 gives 52-pixel frames.
				this.frameHeight = Image.getHeight(result.image.image) / this.rowCount;
				this.frameWidth = Image.getWidth(result.image.image);
			}
			
			int top = this.posY - this.labelOffset;
			
			// a linked actor with the same id is drawn in place of this sprite
			if ((Config.mode == 4 || this.overrideTimer != 0) && this.linkedActor != null && ((Actor2)this.linkedActor).playerId == this.playerId) {
					this.linkedActor.drawBody(painter);
						this.linkedActor.drawOverlay(painter);
						this.linkedActor.drawBadge(painter);
						this.linkedActor.drawTop(painter);
						return;
			}
			image = result.image;
			int srcX = 0;
			int column = this.frameTable[ one ][ this.frameIndex ];
			int cellHeight = this.frameHeight;
			int cellWidth = this.frameWidth;
			int transform = this.tint;
			int drawX = this.posX;
			int drawY = top;
			int anchor = 33;
			
			// Frames are stacked vertically: the table value times the frame height selects the
			// source y. tint is passed as the transform.
			painter.drawRegion(image, srcX, column * cellHeight, cellWidth, this.frameHeight, transform, drawX, drawY, anchor);
		}
    }

	public final void update()
	{
		// Row 4 only runs the active update before the base update.
		if (this.animRow == 4) {
			if (this.isActive()) {
				this.updateActive();
			}
		} else {
			if (this.overrideTimer != 0) {
                this.updateEffect();
                if (this.animRow != 5) {
                    this.updateAnim();
                }
            }
			
			this.updateTimers();
			
			if (Config.mode == 3) {
				this.refreshSkin();
			}
			
			Actor2 self = this;
			
			if (!self.ready && GameState2.tickCount % 20 == 0) {
				// While not ready, the server is asked to sync at most once every 10 seconds,
				// checked every 20 ticks. For example, 12000 ms since the last request gives 12 >
				// 10, so a request is sent.
				if ((GameState2.now - self.lastSyncTime) / 1000L > 10L) {
					self.lastSyncTime = GameState2.now;
					Dispatcher.getInstance().sendSync(self.playerId);
				}
			}
			
			if (this.isActive()) {
				this.updateActive();
			} else {
				this.setActive(false);
				this.updateIdle();
				if (this.animRow != 2) {
					this.updateRoute();
				}
			}
			
			// Only one task runs at a time: the head of the queue is started and removed when no
			// task is current.
			if (this.currentTask == null && this.taskQueue.size() > 0) {
				this.currentTask = (MonsterAi) this.taskQueue.get(0);
				this.resetPath();
				this.startTask();
				this.taskQueue.remove(0);
			}
			
			if (this.currentTask != null) {
				if (this.currentTask.done) {
					this.currentTask = null;
				} else if (GameMath.abs(this.posX - this.homeX) < this.arriveRadius && GameMath.abs(this.posY - this.homeY) < this.arriveRadius) {
					this.attackTarget();
					this.currentTask.prepareMove();
				}
			}
			
			// When the actor, its home and its target are all free, it snaps to the target and
			// clears the path offsets. The return here skips super.update for that tick.
			if (!Actor2.isOccupied(this) && !Actor2.overlaps(this.homeX, this.homeY, this.frameWidth, this.frameHeight) && !Actor2.overlaps(this.targetX, this.targetY, this.frameWidth, this.frameHeight)) {
				this.homeX = this.targetX;
				this.homeY = this.targetY;
				this.posX = this.homeX;
				this.posY = this.homeY;
				this.pathOffsetX = 0;
				this.pathOffsetY = 0;
				if (this.animRow != 4) {
					this.animRow = 0;
				}
				return;
			} else if (this.overrideTimer == 0 && this.animRow != 2) {
				// Otherwise, unless an override or row 2 is active, movement stops and the facing
				// comes from the tile map at the offset position.
				this.stopMoving();
				this.setDirection(GameState2.tileMap.getDirection(this.posX + this.pathOffsetX, this.posY + this.pathOffsetY));
			}
		}
		
		super.update();
    }

	public final void onAction()
	{
		// Type 2 opens talk. Otherwise actionState picks between the shop and two messages; any
		// other value does nothing.
		if (this.type == 2) {
			this.openTalk();
		} else if (this.actionState == 0) {
			this.openShop();
		} else if (this.actionState == 1) {
			this.showMessage(Strings.actionState1Text, true);
		} else if (this.actionState == 2) {
			this.showMessage(Strings.actionState2Text, true);
		}
    }

	public final void onBack()
	{
		// busy is cleared either way; the world action is stopped only when this actor is in the
		// world.
		if (GameScreen.world.contains(this)) {
			GameState2.busy = false;
			GameScreen.world.stopAction();
		} else {
			GameState2.busy = false;
		}
    }

	public final void onKey(int i)
	{
		// Keys go to the world action while this actor is in the world and the tile map isn't
		// clear. Otherwise only key 2 acts, by calling onAction.
		if (GameScreen.world.contains(this) && !GameState2.tileMap.isClear()) {
			GameScreen.world.performAction(i);
		} else if (i == 2) {
			this.onAction();
		}
    }
}
