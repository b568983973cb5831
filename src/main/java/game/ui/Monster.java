/*
 * Handles a creature placed on the map: it occupies map cells, animates from a vertical sprite
 * sheet, and draws a name plate, a health-style bar and status icons. render chooses what to draw
 * from kind and state: kind 1 draws through the Enemy base class, kind 0 draws frames chosen from
 * the tile table. State 99 shows a formatted value above the creature, and state 98 shows the
 * target's item icon. Overlay icons use the row that findTableIndex picks from the static table,
 * so it must run before render uses typeIndex. tick and updateBob move the bob offset, which lifts
 * the shadow and text and trims the sprite; interact sends, attacks or opens an alert depending on
 * state.
 */
package game.ui;

public final class Monster extends Enemy {
    /**
     * 1 draws through the base class's body and shadow helpers; 0 draws from the tile table.
     */
    private byte kind;
    /**
     * Random value 0 to 6 added to the frame counter, so creatures of the same type do not animate
     * in step.
     */
    private byte seed;
    /**
     * Ticks per animation frame; setAnimation resets it to 7 before applying per-type values.
     */
    private int frameRate = 7;
    /**
     * Used by renderIcon as the source y of the icon crop.
     */
    private int attackFrame = 0;
    private int offsetY = 0;
    /**
     * Row of the static table for this type; stays 0 if findTableIndex finds no row.
     */
    private int typeIndex;
    /**
     * 1 and 2 allow attacks; 98 shows the target's item icon; 99 shows a value instead of the name
     * plate.
     */
    public byte state = 0;
    private static int[][] table;
    /**
     * Tick at which the item icon last advanced a frame.
     */
    private int lastTick = 0;
    private int frameIndex = 0;

    // Per entry: type id, icon x offset, icon y offset, icon row, bob factor.
    public static void initStatics() {
        table = new int[][] { { 1, 8, -19, 0, 1 }, { 2, 2, -24, 1, 1 }, { 3, 8, -21, 1, 1 },
                { 36, 10, -22, 3, 1 }, { 35, -10, -23, 4, 1 }, { 34, 5, -20, 0, 1 },
                { 33, -1, -22, 1, 1 }, { 32, -7, -25, 1, 1 }, { 29, 6, -19, 3, 1 },
                { 28, 8, -24, 4, 1 }, { 27, -8, -17, 2, 0 }, { 22, 4, -25, 0, 1 },
                { 21, 10, -20, 1, 1 }, { 20, 8, -22, 1, 1 }, { 19, -8, -12, 2, 0 },
                { 18, 8, -20, 0, 1 }, { 17, 0, -10, 2, 0 }, { 16, 8, -24, 3, 1 },
                { 15, -8, -17, 2, 0 }, { 14, 10, -21, 4, 1 }, { 13, -12, -17, 2, 0 },
                { 12, 10, -25, 1, 1 }, { 11, -2, -23, 1, 1 }, { 10, -8, -17, 2, 0 },
                { 9, -2, -19, 1, 1 }, { 37, 7, -27, 3, 1 }, { 38, 4, -25, 4, 1 },
                { 39, 6, -27, 1, 1 }, { 60, 16, -10, 2, 0 }, { 59, 6, -22, 0, 1 },
                { 58, 6, -22, 3, 1 } };
    }

    /**
     * Health starts at 100 of 100, and the creature is always on team 2.
     */
    public Monster(String name, String title, short id, short x, short y, byte size, byte type, byte kind) {
        this.name = name;
        this.title = title;
        this.id = id;
        this.x = x;
        this.y = y;
        this.team = 2;
        this.kind = kind;
        this.maxHealth = this.health = 100;
        this.stun = this.status = 0;
        // Marks its footprint on the map.
        GameState.map.occupy(x, y, size, type);
        this.seed = (byte) MathUtil.randomBelow(7);
        this.layer = 5;
        this.bobStep = 4;
        initStats();
    }

    public final void setAnimation(byte typeId, byte anim) {
        this.typeId = typeId;
        this.anim = anim;
        // Reset first so that only type 66 gets the slower 12-tick rate.
        this.frameRate = 7;
        if (this.typeId == 36) {
            this.attackFrame = 12;
        } else if (this.typeId == 18) {
            this.attackFrame = 18;
        } else if (this.typeId == 30) {
            this.offsetY = -8;
            this.attackFrame = 3;
        } else if (this.typeId == 31) {
            this.offsetY = -10;
            this.attackFrame = 13;
        } else if (this.typeId == 66) {
            this.shadowOffset = 3;
            this.frameRate = 12;
        } else if (this.typeId == 68) {
            this.attackFrame = 6;
        }
    }

    /**
     * Draws shadow, body, then state-specific extras, then the name plate unless the state is 98
     * or 99.
     */
    public final void render(ScreenCanvas g) {
        if (this.state == 1 || this.state == 98) {
            g.drawImage(Enemy.shadowImage, this.x + 1, this.y - 3 - this.bobOffset / 10 + this.shadowOffset, 3);
        }

        if (this.kind == 1) {
            super.drawBody(g, 0);
        } else if (this.kind == 0) {
            // Looks the sprite up by type id, passing 5000 as the last argument.
            ImageHolder img = TileTable.find(this.typeId, TileTable.table, (short) 5000);
            if (img.bitmap != null) {
                // imageHeight 0 means not measured yet. Once set, frameHeight is the sheet height
                // divided by the frame count, and imageHeight holds the sheet width.
                if (this.imageHeight == 0) {
                    this.frameHeight = Bitmap.height(img.bitmap.raw) / this.anim;
                    this.imageHeight = Bitmap.width(img.bitmap.raw);
                }

                // Example: seed 3, tick 70 and frameRate 7 give 3 + 10 = 13, which with 4 frames
                // is frame 1.
                int frame = (this.seed + GameState.tick / this.frameRate) % this.anim;
                // Anchor 33 is bottom-centre in MIDP. A negative bob offset shortens the region by
                // up to 5 rows, because updateBob keeps the offset between about -54 and 4.
                g.drawImageRegion(img.bitmap, 0, frame * this.frameHeight,
                        this.imageHeight, this.frameHeight + this.bobOffset / 10, 0, this.x,
                        this.y, 33);
            }

            if (this.state == 99) {
                int monsterOffset = 0;
                // In display mode 4 the value is drawn 3 px higher.
                if (Config.displayMode == 4) {
                    monsterOffset = 3;
                }
                Fonts.textRenderer.drawText(g,
                        new StringBuffer().append(Config.formatValue(Config.displayValue)).toString(), this.x,
                        this.y - 22 - this.bobOffset / 10 - monsterOffset, 2);
            } else {
                ImageHolder item;
                // The item icon is drawn only when there is a target and its slot maps to a loaded
                // image.
                if (this.state == 98 && GameScreen.target != null
                        && (item = ItemData.forSlot(GameScreen.target.slot)) != null && item.bitmap != null) {
                    int offset = 0;
                    // On odd animation steps the icon shifts 2 px left, giving a small shake.
                    if ((this.seed + GameState.tick / this.frameRate) % 2 == 1) {
                        offset = -2;
                    }

                    // A frame count of -1 means the item image is not loaded yet.
                    if (item.frames == -1) {
                        item.load();
                    }

                    if (item.frames <= 1) {
                        g.drawImage(item.bitmap, this.x + offset + 2, this.y - 52, 3);
                    } else {
                        int delay;
                        // The last frame is held for more than 15 ticks; the other frames change
                        // after more than 3.
                        if (this.frameIndex >= item.frames - 1) {
                            delay = 0xf;
                        } else {
                            delay = 0x3;
                        }

                        // abs keeps the check working if tick goes back below lastTick.
                        if (MathUtil.abs(GameState.tick - this.lastTick) > delay) {
                            ++this.frameIndex;
                            if (this.frameIndex >= item.frames) {
                                this.frameIndex = 0;
                            }
                            this.lastTick = GameState.tick;
                        }

                        // Item frames are square, frameWidth on each side, and stacked vertically.
                        g.drawImageRegion(item.bitmap, 0, this.frameIndex * item.frameWidth,
                                item.frameWidth, item.frameWidth, 0, this.x + offset + 2, this.y - 52, 3);
                    }
                }
            }

            if (this.overlay > 0) {
                if (this.overlay == 1) {
                    // Overlay 1 uses the first icon of the type's icon row (row·3). It bobs by 0
                    // or 1 px according to the table's bob factor.
                    BasePacketHandler.statusIcons.drawIcon(0 + table[this.typeIndex][3] * 3,
                            this.x + table[this.typeIndex][1],
                            this.y + table[this.typeIndex][2] - 3
                                    + (this.seed + GameState.tick / 7) % 2 * table[this.typeIndex][4],
                            0, 24, g);
                }

                if (this.overlay == 2) {
                    // Overlay 2 switches between the row's second and third icons every 4 ticks.
                    BasePacketHandler.statusIcons.drawIcon(1 + GameState.tick / 4 % 2 + table[this.typeIndex][3] * 3,
                            this.x + table[this.typeIndex][1],
                            this.y + table[this.typeIndex][2] - 3
                                    + (this.seed + GameState.tick / 7) % 2 * table[this.typeIndex][4],
                            0, 24, g);
                }
            }
        }

        if (this.state != 99 && this.state != 98) {
            this.renderInfo(g, this.layer, 0);
        }
    }

    /**
     * Draws the bar and the name plate. Nothing is drawn when the menu is blocked, for states 98
     * and 99, or, in mode 0, when this creature is the focus player.
     */
    public final void renderInfo(ScreenCanvas g, byte ctx, int mode) {
        if (GameScreen.isMenuBlocked((byte) 0))
            ;
        else {
            if (GameScreen.focusPlayer != null && GameScreen.focusPlayer == this && mode == 0)
                return;

            if (this.state == 99 || this.state == 98) {
                return;
            }
            int row = 0;
            // Status 4 moves the whole plate 5 px down.
            if (this.status == 4) {
                row = 5;
            }

            int top = this.y - this.labelGap - this.frameHeight - 18 + row;
            int barY;
            // Bars wider than 51 px are built from two 4 px caps and 40 px middle pieces. Example:
            // width 100 leaves 92 px, giving two full pieces and a last piece of 92 % 40 = 12 px.
            if (this.barWidth > 51) {
                g.drawImageRegion(BasePacketHandler.bar, 0, 2, 4, 13, 0, this.x - this.barWidth / 2 + 2, top + 6,
                        3);
                g.drawImageRegion(BasePacketHandler.bar, 47, 2, 4, 13, 0, this.x + this.barWidth / 2 - 2, top + 6,
                        3);
                barY = (this.barWidth - 8) / 40;

                for (int rx = 0; rx <= (this.barWidth - 8) / 40; ++rx) {
                    if (rx == barY) {
                        g.drawImageRegion(BasePacketHandler.bar, 4, 2, (this.barWidth - 8) % 40, 13, 0,
                                this.x - this.barWidth / 2 + 4 + 20 + rx * 40 - 20
                                        + (this.barWidth - 8) % 40 / 2,
                                top + 6, 3);
                    } else {
                        g.drawImageRegion(BasePacketHandler.bar, 4, 2, 40, 13, 0,
                                this.x - this.barWidth / 2 + 4 + 20 + rx * 40, top + 6, 3);
                    }
                }
            } else {
                // Narrow bars use the full 51 px source image.
                g.drawImageRegion(BasePacketHandler.bar, 0, 2, 51, 13, 0, this.x, top + 6, 3);
            }

            // barY is reused as a horizontal cursor for the aura and shield icons. It starts 10 px
            // left when a shield must also fit.
            barY = this.x;
            if (this.shield > 0) {
                barY = this.x - 10;
            }

            // When there is an aura, the shield goes 20 px to its right; otherwise it returns to
            // the centre.
            if (this.rank > -1) {
                this.drawAura(g, barY);
                barY += 20;
            } else {
                barY = this.x;
            }

            // The shield blinks: it is shown 12 ticks out of every 14.
            if (this.shield > 0 && GameState.tick % 14 < 12) {
                this.drawShield(g, barY);
            }

            if (mode == 1) {
                BasePacketHandler.drawLabel(g, this.name, this.x, top, 2, ctx, 7);
            } else {
                BasePacketHandler.drawLabel(g, this.name, this.x, top, 2, ctx);
            }

            this.drawStatus(g);
        }
    }

    /**
     * Draws a small icon only in state 1. Kind 1 uses the base-class shadow helper; otherwise a
     * crop of at most 18×18 from the sheet.
     */
    public final void renderIcon(ScreenCanvas g, int dx, int dy, int cx) {
        if (this.state != 1) {
            return;
        }
        if (this.kind == 1) {
            Enemy.drawShadow(g, this.sprite, this.spriteWidth, this.spriteHeight, dx, dy + 38,
                    cx);
        } else {
            ImageHolder img = TileTable.find(this.typeId, TileTable.table, (short) 5000);
            if (img.bitmap != null) {
                if (this.imageHeight == 0) {
                    this.frameHeight = Bitmap.height(img.bitmap.raw) / this.anim;
                    this.imageHeight = Bitmap.width(img.bitmap.raw);
                }

                // The crop width is capped by the sheet width, held in imageHeight, and its height
                // by frameHeight. The local names are swapped relative to what they limit.
                int frameWidth = 18;
                int frameHeight = 18;
                if (18 > this.frameHeight) {
                    frameWidth = this.frameHeight;
                }

                if (18 > this.imageHeight) {
                    frameHeight = this.imageHeight;
                }

                // The crop is centred horizontally on the sheet and moved by offsetY. Its top row
                // is attackFrame as set by setAnimation.
                g.drawImageRegion(img.bitmap, this.imageHeight / 2 - frameHeight / 2 + this.offsetY,
                        this.attackFrame, frameHeight, frameWidth, 0, dx, dy, 3);
            }
        }
    }

    /**
     * Each call has a 1 in 40 chance to pick a new direction. The offset turns back when it goes
     * above 0 or below -50, and steps by 4 each time.
     */
    public final void updateBob() {
        // The creature with id -119 never bobs.
        if (this.id == -119) {
            return;
        }
        if (MathUtil.randomBelow(40) == 0) {
            if (MathUtil.randomBelow(2) == 0) {
                this.bobStep = 4;
            } else {
                this.bobStep = -4;
            }
        }

        if (this.bobOffset > 0 && this.bobStep > 0) {
            this.bobStep = -4;
        } else if (this.bobOffset < -50 && this.bobStep < 0) {
            this.bobStep = 4;
        }

        this.bobOffset += this.bobStep;
    }

    public final void tick() {
        super.advance();
        super.applyEffect(super.effect);
        // Bobbing runs only in display mode 4.
        if (Config.displayMode == 4) {
            this.updateBob();
        }

        // When the focus player is in state 99, the network queue is flushed every 100 ticks.
        if (GameScreen.focusPlayer != null && GameScreen.focusPlayer == this && this.state == 99
                && GameState.tick % 100 == 0) {
            Network2.instance().flush();
        }
    }

    /**
     * In state 98, a target owned by the current player is sent an interact; any other target
     * opens an alert. States 1 and 2 attack, and other states send an interact.
     */
    public final void interact() {
        if (this.state == 98) {
            if (GameScreen.target != null) {
                if (GameScreen.game.currentPlayer != null
                        && GameScreen.game.currentPlayer.key == GameScreen.target.key) {
                    Network2.instance().sendInteract(this.id);
                    return;
                }

                Alerts alert = new Alerts();
                alert.show(GameScreen.target);
                GameState.push(alert);
                return;
            }
        } else {
            if (this.state == 2 || this.state == 1) {
                super.attack();
                return;
            }

            Network2.instance().sendInteract(this.id);
        }
    }

    public final Button getMenu() {
        return GameScreen.menu;
    }

    /**
     * The interact action fires only when the chat holds at most one message, and the pending
     * count is then reset.
     */
    public final void onIdle() {
        if (ChatBox.messages.size() <= 1) {
            this.onAction(2);
            ChatBox.pending = 0;
        }
    }

    public final void onAction(int id) {
        if (id == 2) {
            this.interact();
        }
    }

    public final int getState() {
        return this.state;
    }

    /**
     * Only creatures with overlay 1 or 2 need a row; the first row whose type id matches is used.
     */
    public final void findTableIndex() {
        if (this.overlay == 1 || this.overlay == 2) {
            for (int i = 0; i < table.length; ++i) {
                if (this.typeId == table[i][0]) {
                    this.typeIndex = i;
                    return;
                }
            }
        }

    }

    public static void clearStatics() {
        table = null;
    }

    static {
        // The class is registered with id 74 before the table is built.
        Static.regClass(74);
        initStatics();
    }
}
