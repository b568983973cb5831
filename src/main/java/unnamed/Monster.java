/*
 * A map actor of type 2 that reserves its area on the game map when built, then animates a
 * vertical sprite strip chosen by typeId and advanced by the global tick. setState records the
 * strip's frame count and per-sprite crop offsets, and findTableIndex picks the monsterTable row
 * that positions the summon marker. draw branches on mode (dead body or live sprite) and on kind:
 * title text for 99, a group icon for 98 and a name bar for the rest. tick runs physics and
 * optional bobbing, and interact dispatches on kind to a server action, a group screen or the
 * default handler.
 */
package unnamed;

// 怪物类，负责移动和渲染
public final class Monster extends Actor {

	/**
	 * 1 draws a dead body and 0 the live sprite; any other value leaves only the name bar.
	 */
	private byte mode; // 怪物模式
	/**
	 * Added to the tick-based frame counter so that monsters sharing a sprite do not animate in
	 * step.
	 */
	private byte phase; // 动画相位
	private int frameTicks; // 每帧动画持续的游戏刻数，数值越大动画越慢
	private int stateTimer; // 绘制图标时源图的纵向偏移
	private int offsetX; // 绘制图标时源图的横向偏移
	private int pathIndex; // 在怪物数据表中的行索引
	public byte kind; // 怪物种类
	/**
	 * Each row holds typeId, marker x offset, marker y offset, sprite group (times 3 gives the
	 * first digitFont sprite) and bob amplitude.
	 */
	private static int[][] monsterTable; // 怪物数据表
	private int lastFrame; // 上次切换帧时的游戏刻
	/**
	 * Current frame of a multi-frame group icon.
	 */
	private int cycleIndex; // 当前帧索引

	public Monster(String name, String description, short code, short x, short y, byte width, byte height, byte mode) {
		this.frameTicks = 7;
		this.stateTimer = 0;
		this.offsetX = 0;
		this.kind = 0;
		this.lastFrame = 0;
		this.cycleIndex = 0;
		this.name = name;
		this.description = description;
		this.code = code;
		this.x = x;
		this.y = y;
		this.type = 2;
		this.mode = mode;
		this.hp = 100;
		this.maxHp = 100;
		this.flags = 0;
		this.stance = 0;
		// 将怪物放置在地图上
		Game.map.place(x, y, width, height);
		// 随机化动画相位
		this.phase = (byte) MathUtil.randomBelow(7); // 动画相位
		// Passed to drawInfo as the text style of the name bar.
		this.drawLayer = 5;
		this.wanderStep = 4;  // 随机徘徊步长

		this.initState();
	}

	/**
	 * 设置怪物动画状态
	 */
	public final void setState(byte typeId, byte animState) {
		this.typeId = typeId; // typeId是当前怪物图片编号
		this.animState = animState; // animState是动画周期帧数
		// frameTicks returns to the default 7 on every call, so only typeId 66 ends up slower, at
		// 12 ticks per frame; the other listed ids set crop offsets that drawIcon uses.
		this.frameTicks = 7;
		if (this.typeId == 36) {
			stateTimer = 12;
		} else if (this.typeId == 18) {
			stateTimer = 18;
		} else if (this.typeId == 30) {
			offsetX = -8;
			stateTimer = 3;
		} else if (this.typeId == 31) {
			this.offsetX = -10;
			this.stateTimer = 13;
		} else if (this.typeId == 66) {
			// Moves the marker drawn above kinds 1 and 98 down by 3 pixels.
			markerOffset = 3;
			frameTicks = 12; // （默认是7）
		} else if (this.typeId == 68) {
			stateTimer = 6;
		}
	}

	public final void draw(ScreenGraphics graphics) {
		if (this.kind == 1 || this.kind == 98) {
			// Anchor 3 centres the marker on the point, and it rises with the bob offset.
			graphics.drawImage(Actor.markerImage, this.x + 1, this.y - 3 - this.wanderOffset / 10 + this.markerOffset, 3);
		}

		if (this.mode == 1) {
			this.drawDeadBody(graphics, 0);
		} else if (this.mode == 0) {
			ImageRef ref;
			// frameHeight and imageWidth are computed once, on the first draw with a loaded image,
			// by dividing the strip height by animState.
			if ((ref = ItemRegistry.lookup(this.typeId, ItemRegistry.table, (short) 5000)).image != null) {
				if (this.imageWidth == 0) {
					this.frameHeight = GameImage.height(ref.image.image) / this.animState;
					this.imageWidth = GameImage.width(ref.image.image);
				}

				// The frame is (phase + tick / frameTicks) % animState: with phase 3, tick 70,
				// frameTicks 7 and animState 4 it is 13 % 4 = 1, so srcY is one frameHeight. The
				// drawn height changes by wanderOffset / 10, which trims up to 5 pixels while
				// wanderOffset stays between -54 and 4, and anchor 33 keeps the bottom fixed.
				graphics.drawRegion(ref.image, 0, this.frameHeight * ((this.phase + Game.tick / this.frameTicks) % this.animState), this.imageWidth, this.frameHeight + this.wanderOffset / 10, 0, this.x, this.y, 33);
			}

			if (this.kind == 99) {
				int lift = 0;
				// Settings mode 4 lifts the title 3 more pixels.
				if (Settings.mode == 4) {
					lift = 3;
				}

				Fonts.textRenderer.drawText(graphics, new StringBuffer().append(Settings.getText(Settings.title)).toString(), this.x, this.y - 22 - this.wanderOffset / 10 - lift, 2);
			} else {
				ImageRef icon;
				// The group icon appears only for kind 98 while a group is being viewed and its
				// icon is cached; an icon whose count is -1 is loaded on first use.
				if (this.kind == 98 && GameWorldScreen.viewedGroup != null && (icon = IconCache.get(GameWorldScreen.viewedGroup.iconName)) != null && icon.image != null) {
					byte jitter = 0;
					// On odd animation frames the icon shifts 2 pixels left.
					if ((this.phase + Game.tick / this.frameTicks) % 2 == 1) {
						jitter = -2;
					}

					if (icon.count == -1) {
						icon.load();
					}

					if (icon.count <= 1) {
						graphics.drawImage(icon.image, this.x + jitter + 2, this.y - 52, 3);
					} else {
						int delay;
						// The frame limit here comes from icon, so the cycle length follows the
						// icon strip's count.
						if (this.cycleIndex >= icon.count - 1) {
							// The last frame holds for more than 15 ticks and every other frame
							// for more than 3; abs also lets the check fire when lastFrame is
							// ahead of tick.
							delay = 15;
						} else {
							delay = 3;
						}

						if (MathUtil.abs(Game.tick - this.lastFrame) > delay) {
							++this.cycleIndex;
							if (this.cycleIndex >= icon.count) {
								this.cycleIndex = 0;
							}

							this.lastFrame = Game.tick;
						}

						graphics.drawRegion(icon.image, 0, icon.frameSize * this.cycleIndex, icon.frameSize, icon.frameSize, 0, this.x + jitter + 2, this.y - 52, 3);
					}
				}
			}

			// State 1 draws sprite group*3 and state 2 alternates group*3+1 and +2 every 4 ticks,
			// both at the row's offsets and bobbing by its amplitude every 7 ticks. For typeId 36,
			// row {36, 10, -22, 3, 1}, state 1 draws sprite 9 at x+10 and y-25 or y-24.
			if (this.summonState > 0) {
				if (this.summonState == 1) {
					BaseHandler.digitFont.drawSprite(0 + monsterTable[this.pathIndex][3] * 3, this.x + monsterTable[this.pathIndex][1], this.y + monsterTable[this.pathIndex][2] - 3 + (this.phase + Game.tick / 7) % 2 * monsterTable[this.pathIndex][4], 0, 24, graphics);
				}

				if (this.summonState == 2) {
					BaseHandler.digitFont.drawSprite(1 + Game.tick / 4 % 2 + monsterTable[this.pathIndex][3] * 3, this.x + monsterTable[this.pathIndex][1], this.y + monsterTable[this.pathIndex][2] - 3 + (this.phase + Game.tick / 7) % 2 * monsterTable[this.pathIndex][4], 0, 24, graphics);
				}
			}
		}

	// Kinds 98 and 99 have no name bar.
	if (this.kind != 99 && this.kind != 98) {
		this.drawInfo(graphics, this.drawLayer, 0);
	}

}

public final void drawInfo(ScreenGraphics graphics, byte style, int variant) {
	// Nothing is drawn while the world screen is busy, nor for the current target unless a
	// non-zero variant is asked for.
	if (GameWorldScreen.isBusy((byte) 0)) {
		return;
	}

	if (GameWorldScreen.target == null || GameWorldScreen.target != this || variant != 0) {
		if (this.kind != 99 && this.kind != 98) {
			// The bar sits 18 pixels plus labelOffset above the top of the sprite frame; stance 4
			// lowers it by 5.
			int labelY = this.y - this.labelOffset - this.frameHeight - 18;
			int extra = 0;
			if (this.stance == 4) {
				extra = 5;
			}

			labelY += extra;
			// Bars wider than 51 are built from 4-pixel end caps and a middle tiled in 40-pixel
			// pieces, the last piece holding the remainder: barWidth 100 gives (100 - 8) / 40 = 2
			// full pieces plus one of 92 % 40 = 12 pixels. Narrower bars use the fixed 51-pixel
			// image.
			if (this.barWidth > 51) {
				graphics.drawRegion(BaseHandler.barImage, 0, 2, 4, 13, 0, this.x - this.barWidth / 2 + 2, labelY + 6, 3);
				graphics.drawRegion(BaseHandler.barImage, 47, 2, 4, 13, 0, this.x + this.barWidth / 2 - 2, labelY + 6, 3);
				int lastSegment = (this.barWidth - 8) / 40;

				for (int segment = 0; segment <= (this.barWidth - 8) / 40; ++segment) {
					if (segment == lastSegment) {
						graphics.drawRegion(BaseHandler.barImage, 4, 2, (this.barWidth - 8) % 40, 13, 0, this.x - this.barWidth / 2 + 4 + 20 + segment * 40 - 20 + (this.barWidth - 8) % 40 / 2, labelY + 6, 3);
					} else {
						graphics.drawRegion(BaseHandler.barImage, 4, 2, 40, 13, 0, this.x - this.barWidth / 2 + 4 + 20 + segment * 40, labelY + 6, 3);
					}
				}
			} else {
				graphics.drawRegion(BaseHandler.barImage, 0, 2, 51, 13, 0, this.x, labelY + 6, 3);
			}

			// When a count is shown the icons start 10 pixels left, the status icon taking the
			// first 20 pixels; without a status icon the count is drawn at x.
			int iconX = this.x;
			if (this.statusCount > 0) {
				iconX -= 10;
			}

			if (this.statusIndex > -1) {
				this.drawStatusIcon(graphics, iconX);
				iconX += 20;
			} else {
				iconX = this.x;
			}

			if (this.statusCount > 0) {
				// The count blinks, drawn for 12 of every 14 ticks.
				if (Game.tick % 14 < 12) {
					this.drawStatusCount(graphics, iconX);
				}
			}

			if (variant == 1) {
				BaseHandler.drawText(graphics, this.name, this.x, labelY, 2, style, 7);
			} else {
				BaseHandler.drawText(graphics, this.name, this.x, labelY, 2, style);
			}

			this.drawName(graphics);
		}
	}
}

public final void drawIcon(ScreenGraphics graphics, int drawX, int drawY, int anchor) {
	// Only kind 1 has an icon, and a dead one (mode 1) uses the composite body sprite.
	if (this.kind == 1) {
		if (this.mode == 1) {
			Actor.drawSprite(graphics, headPart, bodyPart, legPart, drawX, drawY + 38, anchor);
			return;
		}

		ImageRef ref;
		if ((ref = ItemRegistry.lookup(this.typeId, ItemRegistry.table, (short) 5000)).image != null) {
			if (this.imageWidth == 0) {
				this.frameHeight = GameImage.height(ref.image.image) / this.animState;
				this.imageWidth = GameImage.width(ref.image.image);
			}

			// Crops at most 18x18 from the strip, centred horizontally and shifted by offsetX,
			// starting at row stateTimer; both values come from setState.
			int iconHeight = 18;
			int iconWidth = 18;
			iconHeight = 18 > this.frameHeight ? this.frameHeight : 18;
			iconWidth = 18 > this.imageWidth ? this.imageWidth : 18;
			graphics.drawRegion(ref.image, this.imageWidth / 2 - iconWidth / 2 + this.offsetX, this.stateTimer, iconWidth, iconHeight, 0, drawX, drawY, 3);
		}
	}

}

public final void updateWander() {
	// Code -119 never bobs.
	if (this.code == -119) {
		return;
	}

	// When randomBelow(40) returns 0 a random direction is picked, but the bounds check below
	// still wins, keeping wanderOffset between -54 and 4 once inside: at -50 a downward step
	// reaches -54, which then reverses.
	if (MathUtil.randomBelow(40) == 0) {
		if (MathUtil.randomBelow(2) == 0) {
			this.wanderStep = 4;
		} else {
			this.wanderStep = -4;
		}
	}

	if (this.wanderOffset > 0 && this.wanderStep > 0) {
		this.wanderStep = -4;
	} else if (this.wanderOffset < -50 && this.wanderStep < 0) {
		this.wanderStep = 4;
	}

	this.wanderOffset += this.wanderStep;
}

public final void tick() {
	this.updatePhysics();
	this.moveBox(this.hitBox);
	// Bobbing runs only in settings mode 4.
	if (Settings.mode == 4) {
		this.updateWander();
	}

	// While a kind 99 monster is the target, a refresh is requested every 100 ticks.
	if (GameWorldScreen.target != null && GameWorldScreen.target == this && this.kind == 99 && Game.tick % 100 == 0) {
		Messenger.getInstance().refresh();
	}

}

public final void interact() {
	// Kind 98 sends the action only when the viewed group is the local player's own party and
	// otherwise opens a GroupInfoScreen for it; with no viewed group nothing happens.
	if (this.kind == 98) {
		if (GameWorldScreen.viewedGroup != null) {
			if (GameWorldScreen.localPlayer.party != null && GameWorldScreen.localPlayer.party.id == GameWorldScreen.viewedGroup.id) {
				Messenger.getInstance().sendAction(this.code);
				return;
			}

			GroupInfoScreen screen;
			(screen = new GroupInfoScreen()).setGroup(GameWorldScreen.viewedGroup);
			Game.showScreen(screen);
		}
	} else if (this.kind == 2 || this.kind == 1) {
		this.defaultInteract();
	} else {
		// Any other kind sends its code to the server.
		Messenger.getInstance().sendAction(this.code);
	}
}

public final Button getZone() {
	return GameWorldScreen.menuCurrent;
}

public final void onIdle() {
	// Acts only when the cursor queue holds at most one entry, then resets the click state.
	if (Cursor.queue.size() <= 1) {
		this.onAction(2);
		Cursor.clickState = 0;
	}
}

public final void onAction(int action) {
	switch (action) {
		case 2 -> this.interact();
	}

}

public final int getKind() {
	return this.kind;
}

public final void findTableIndex() {
	// Runs only for summonState 1 or 2; it stores the first row whose first column equals typeId
	// and leaves pathIndex unchanged when none matches.
	if (this.summonState == 1 || this.summonState == 2) {
		for (int row = 0; row < monsterTable.length; ++row) {
			if (typeId == monsterTable[row][0]) {
				pathIndex = row;
				return;
			}
		}
	}

}

public static void clears() {
	// cinitclone rebuilds the table, as the static block does when the class loads.
	monsterTable = null;
}

public static void cinitclone() {
	monsterTable = new int[][]{{1, 8, -19, 0, 1}, {2, 2, -24, 1, 1}, {3, 8, -21, 1, 1}, {36, 10, -22, 3, 1}, {35, -10, -23, 4, 1}, {34, 5, -20, 0, 1}, {33, -1, -22, 1, 1}, {32, -7, -25, 1, 1}, {29, 6, -19, 3, 1}, {28, 8, -24, 4, 1}, {27, -8, -17, 2, 0}, {22, 4, -25, 0, 1}, {21, 10, -20, 1, 1}, {20, 8, -22, 1, 1}, {19, -8, -12, 2, 0}, {18, 8, -20, 0, 1}, {17, 0, -10, 2, 0}, {16, 8, -24, 3, 1}, {15, -8, -17, 2, 0}, {14, 10, -21, 4, 1}, {13, -12, -17, 2, 0}, {12, 10, -25, 1, 1}, {11, -2, -23, 1, 1}, {10, -8, -17, 2, 0}, {9, -2, -19, 1, 1}, {37, 7, -27, 3, 1}, {38, 4, -25, 4, 1}, {39, 6, -27, 1, 1}, {60, 16, -10, 2, 0}, {59, 6, -22, 0, 1}, {58, 6, -22, 3, 1}};
}

	static {
		Static.regClass(74);
		cinitclone();
	}
}
