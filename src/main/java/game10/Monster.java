/*
 * Holds a map creature's sprite settings and draws it each frame: a bottom-centred frame from a
 * vertical strip or the actor's body drawing, then extras chosen by kind (a shadow for 1 and 98,
 * an animated item of the GUI target for 98, a text line for 99), an effect icon placed from
 * typeTable, and the nameplate. setSpriteType and then resolveTypeIndex, once effectStage is set,
 * must run before effect icons are drawn, because render indexes typeTable with typeIndex. update
 * drives status ticks and the bobbing that render reads through bobOffset. interact, reached
 * directly or through handleAction(2) and checkTimeout, picks by kind between sending the action
 * code, opening a screen and the default action.
 */
package game10;

// A creature placed on the tile map. It is drawn from a vertical sprite strip
// (or through the actor's own body drawing), bobs up and down, and can carry a
// floating effect icon and an overhead nameplate.
public final class Monster extends Actor2 {

    /**
     * 0 by default; 1, 2, 98 and 99 select different drawing and interaction paths in this class.
     */
    public byte kind = 0;
    /**
     * 1 draws through the actor's body and sprite, 0 through the sprite strip; other values draw
     * neither.
     */
    private byte renderMode;
    /**
     * Random start phase that offsets this monster's frame and jiggle cycles.
     */
    private byte animPhase;
    /**
     * Ticks per animation frame: 7, or 12 once setSpriteType picks type 66.
     */
    private int frameCounter = 7;
    /**
     * Top row of the icon crop in drawIcon.
     */
    private int hitOffset = 0;
    /**
     * Horizontal shift of the icon crop in drawIcon.
     */
    private int barOffset = 0;
    /**
     * Row of typeTable used for the effect icon; set by resolveTypeIndex and 0 until then.
     */
    private int typeIndex;

    // One row per sprite type: type id, effect x offset, effect y offset,
    // effect row and how strongly the effect follows the bobbing.
    private static int[][] typeTable;
    /**
     * Tick and frame of the overhead item animation drawn for kind 98.
     */
    private int lastTick = 0;
    private int frameIndex = 0;

    static {
        Static.regClass(74);
        cinitclone();
    }

    public static void cinitclone() {
        typeTable = new int[][] { new int[] { 1, 8, -19, 0, 1 }, new int[] { 2, 2, -24, 1, 1 },
                new int[] { 3, 8, -21, 1, 1 }, new int[] { 36, 10, -22, 3, 1 }, new int[] { 35, -10, -23, 4, 1 },
                new int[] { 34, 5, -20, 0, 1 }, new int[] { 33, -1, -22, 1, 1 }, new int[] { 32, -7, -25, 1, 1 },
                new int[] { 29, 6, -19, 3, 1 }, new int[] { 28, 8, -24, 4, 1 }, new int[] { 27, -8, -17, 2, 0 },

                new int[] { 22, 4, -25, 0, 1 }, new int[] { 21, 10, -20, 1, 1 }, new int[] { 20, 8, -22, 1, 1 },
                new int[] { 19, -8, -12, 2, 0 }, new int[] { 18, 8, -20, 0, 1 }, new int[] { 17, 0, -10, 2, 0 },
                new int[] { 16, 8, -24, 3, 1 }, new int[] { 15, -8, -17, 2, 0 }, new int[] { 14, 10, -21, 4, 1 },
                new int[] { 13, -12, -17, 2, 0 }, new int[] { 12, 10, -25, 1, 1 }, new int[] { 11, -2, -23, 1, 1 },
                new int[] { 10, -8, -17, 2, 0 }, new int[] { 9, -2, -19, 1, 1 },

                new int[] { 37, 7, -27, 3, 1 }, new int[] { 38, 4, -25, 4, 1 }, new int[] { 39, 6, -27, 1, 1 },

                new int[] { 60, 16, -10, 2, 0 }, new int[] { 59, 6, -22, 0, 1 }, new int[] { 58, 6, -22, 3, 1 } };
    }

    public Monster(final String name, final String label, final short actionCode, final short posX, final short posY,
            final byte tileFlag, final byte tileLayer, final byte renderMode) {
        this.name = name;
        this.label = label;
        this.actionCode = actionCode;
        this.posX = posX;
        this.posY = posY;
        // Monsters start at full health (100 of 100), stationary, and occupy their tile in the map
        // as soon as they are built.
        this.type = 2;
        this.renderMode = renderMode;
        this.maxHealth = 100;
        this.health = 100;
        this.speed = 0;
        this.stance = 0;
        GameState2.tileMap.occupy(posX, posY, tileFlag, tileLayer);
        this.animPhase = (byte) GameMath.nextRandom(7);
        // bodyIndex 5 is the label style render passes to drawNameplate.
        this.bodyIndex = 5;
        this.bobSpeed = 4;
        this.initSprite();
    }

    // Selects the sprite strip and applies the per-type icon offsets and animation speed.
    public void setSpriteType(final byte typeId, final byte frameCount) {
        this.typeId = typeId;
        this.frameCount = frameCount;
        // Only frameCounter is reset; the offsets below keep values from any earlier call for
        // types not listed.
        this.frameCounter = 7;
        if (this.typeId == 36) {
            this.hitOffset = 12;
            return;
        }
        if (this.typeId == 18) {
            this.hitOffset = 18;
            return;
        }
        if (this.typeId == 30) {
            this.barOffset = -8;
            this.hitOffset = 3;
            return;
        }
        if (this.typeId == 31) {
            this.barOffset = -10;
            this.hitOffset = 13;
            return;
        }
        if (this.typeId == 66) {
            this.yOffset = 3;
            this.frameCounter = 12;
            return;
        }
        if (this.typeId == 68) {
            this.hitOffset = 6;
        }
    }

    // Draws shadow, body, the optional overhead item or text, the effect icon
    // and finally the nameplate.
    public void render(final Painter g) {
        // bobOffset is in tenths of a pixel, so /10 turns the wobble range -54..4 into -5..0 px.
        if (this.kind == 1 || this.kind == 98) {
            g.drawImage(Actor2.shadowImage, this.posX + 1, this.posY - 3 - this.bobOffset / 10 + this.yOffset, 3);
        }
        if (this.renderMode == 1) {
            this.drawBody(g, 0);
        } else if (this.renderMode == 0) {
            final LoadResult imgCtrl = Display.loadSprite(this.typeId, Display.imageCache, (short) 5000);
            if (imgCtrl.image != null) {
                // imageWidth 0 means the frame size is not measured yet; it is measured once, the
                // first time the strip is loaded.
                if (this.imageWidth == 0) {
                    this.frameHeight = Image.heightOf(imgCtrl.image.raw) / this.frameCount;
                    this.imageWidth = Image.widthOf(imgCtrl.image.raw);
                }
                // Frame = (animPhase + tick/frameCounter) % frameCount; e.g. phase 3, tick 70,
                // counter 7 and 4 frames give (3+10)%4 = 1, the second row. Adding bobOffset/10
                // changes the drawn height by up to 5 px, and anchor 33 (BOTTOM|HCENTER) pins the
                // bottom edge to posX, posY.
                g.drawRegion(imgCtrl.image, 0,
                        (this.animPhase + GameState2.tick / this.frameCounter) % this.frameCount * this.frameHeight,
                        this.imageWidth, this.frameHeight + this.bobOffset / 10, 0, this.posX, this.posY, 33);
            }
            if (this.kind == 99) {
                int yOffset = 0;
                // The text rises 3 px more when wobble is active (difficulty 4).
                if (Config.difficulty == 4) {
                    yOffset = 3;
                }
                TextRenderer.labelFont.draw(g, new StringBuffer().append(Config.lookup(Config.lang)).toString(), this.posX,
                        this.posY - 22 - this.bobOffset / 10 - yOffset, 2);
            } else if (this.kind == 98 && GameScreen.guiSettings != null) {
                final PotionData itemData = PotionData.findByTarget(GameScreen.guiSettings.targetId);
                if (itemData != null && itemData.image != null) {
                    int n27 = 0;
                    // The item jiggles 2 px left on every other animation step.
                    if ((this.animPhase + GameState2.tick / this.frameCounter) % 2 == 1) {
                        n27 = -2;
                    }
                    // frameCount -1 marks item data that has not been loaded yet.
                    if (itemData.frameCount == -1) {
                        itemData.load();
                    }
                    if (itemData.frameCount <= 1) {
                        g.drawImage(itemData.image, this.posX + n27 + 2, this.posY - 52, 3);
                    } else {
                        int n28;
                        // Stepping is compared against the item's own frame count.
                        // The last frame is held for over 15 ticks and the others for over 3, so
                        // the loop pauses at its end.
                        if (this.frameIndex >= itemData.frameCount - 1) {
                            n28 = 15;
                        } else {
                            n28 = 3;
                        }
                        // abs keeps the stepping going even if tick has moved backwards since
                        // lastTick.
                        if (GameMath.abs(GameState2.tick - this.lastTick) > n28) {
                            this.frameIndex++;
                            if (this.frameIndex >= itemData.frameCount) {
                                this.frameIndex = 0;
                            }
                            this.lastTick = GameState2.tick;
                        }
                        // Animated items are square frames of frameWidth stacked vertically.
                        g.drawRegion(itemData.image, 0, this.frameIndex * itemData.frameWidth, itemData.frameWidth,
                                itemData.frameWidth, 0, this.posX + n27 + 2, this.posY - 52, 3);
                    }
                }
            }
            // Each typeTable effect row owns three cells: stage 1 shows the first, stage 2
            // alternates the second and third every 4 ticks. The icon bobs by column 4 (0 or 1 px)
            // every 7 ticks.
            if (this.effectStage > 0) {
                if (this.effectStage == 1) {
                    Assets.effects.drawCell(
                            0 + Monster.typeTable[this.typeIndex][3] * 3, this.posX + Monster.typeTable[this.typeIndex][1],
                            this.posY + Monster.typeTable[this.typeIndex][2] - 3
                                    + (this.animPhase + GameState2.tick / 7) % 2 * Monster.typeTable[this.typeIndex][4],
                            0, 24, g);
                }
                if (this.effectStage == 2) {
                    Assets.effects.drawCell(
                            1 + GameState2.tick / 4 % 2 + Monster.typeTable[this.typeIndex][3] * 3,
                            this.posX + Monster.typeTable[this.typeIndex][1],
                            this.posY + Monster.typeTable[this.typeIndex][2] - 3
                                    + (this.animPhase + GameState2.tick / 7) % 2 * Monster.typeTable[this.typeIndex][4],
                            0, 24, g);
                }
            }
        }
        // Kinds 98 and 99 never get a nameplate; drawNameplate checks this as well.
        if (this.kind != 99 && this.kind != 98) {
            this.drawNameplate(g, this.bodyIndex, 0);
        }
    }

    // Draws the name label with its stretched background bar above the monster.
    public void drawNameplate(final Painter g, final byte labelStyle, final int n2) {
        // No nameplate while input is blocked, or for the focused player unless n2 is non-zero.
        if (GameScreen.isInputBlocked((byte) 0)) {
            return;
        }
        if (GameScreen.focusPlayer != null && GameScreen.focusPlayer == this && n2 == 0) {
            return;
        }
        if (this.kind == 99 || this.kind == 98) {
            return;
        }
        int n3 = 0;
        // Stance 4 moves the plate 5 px lower.
        if (this.stance == 4) {
            n3 = 5;
        }
        // n4 is the label's y above head and frame; the bar is drawn 6 px below it.
        final int n4 = this.posY - this.headHeight - this.frameHeight - 18 + n3;
        // Bars wider than 51 px use 4 px end caps (source x 0 and 47) and 40 px middle pieces from
        // source x 4, the last being the remainder; e.g. barWidth 100 leaves 92 px inside, pieces
        // 40, 40 and 12 centred 24, 64 and 90 px from the left edge. Otherwise one fixed 51 px bar
        // is drawn.
        if (this.barWidth > 51) {
            g.drawRegion(Assets.barImage, 0, 2, 4, 13, 0, this.posX - this.barWidth / 2 + 2, n4 + 6, 3);
            g.drawRegion(Assets.barImage, 47, 2, 4, 13, 0, this.posX + this.barWidth / 2 - 2, n4 + 6, 3);
            final int n5 = (this.barWidth - 8) / 40;
            for (int i = 0; i <= (this.barWidth - 8) / 40; ++i) {
                if (i == n5) {
                    g.drawRegion(Assets.barImage, 4, 2, (this.barWidth - 8) % 40, 13, 0, this.posX - this.barWidth / 2
                            + 4 + 20 + i * 40 - 20 + (this.barWidth - 8) % 40 / 2, n4 + 6, 3);
                } else {
                    g.drawRegion(Assets.barImage, 4, 2, 40, 13, 0, this.posX - this.barWidth / 2 + 4 + 20 + i * 40,
                            n4 + 6, 3);
                }
            }
        } else {
            g.drawRegion(Assets.barImage, 0, 2, 51, 13, 0, this.posX, n4 + 6, 3);
        }
        // With a buff, marker and effect sit side by side at posX-10 and posX+10; without a marker
        // the effect goes back to posX.
        int n6 = this.posX;
        if (this.buffTimer > 0) {
            n6 -= 10;
        }
        if (this.barValue > -1) {
            this.drawMarker(g, n6);
            n6 += 20;
        } else {
            n6 = this.posX;
        }
        // The effect blinks, shown for 12 of every 14 ticks.
        if (this.buffTimer > 0 && GameState2.tick % 14 < 12) {
            this.drawEffect(g, n6);
        }
        if (labelStyle == 1) {
            Assets.drawLabel(g, this.name, this.posX, n4, 2, labelStyle, 7);
        } else {
            Assets.drawLabel(g, this.name, this.posX, n4, 2, labelStyle);
        }
        this.drawStatus(g);
    }

    // Draws a small (at most 18x18) cut-out of the monster's sprite as an icon.
    public void drawIcon(final Painter g, final int x, final int y, final int anchor) {
        // Only kind 1 has an icon; renderMode 1 draws the stored sprite 38 px lower instead of
        // cropping.
        if (this.kind != 1) {
            return;
        }
        if (this.renderMode == 1) {
            Actor2.drawImageAt(g, this.sprite, this.spriteX, this.spriteY, x, y + 38, anchor);
            return;
        }
        final LoadResult imgCtrl = Display.loadSprite(this.typeId, Display.imageCache, (short) 5000);
        if (imgCtrl.image != null) {
            if (this.imageWidth == 0) {
                this.frameHeight = Image.heightOf(imgCtrl.image.raw) / this.frameCount;
                this.imageWidth = Image.widthOf(imgCtrl.image.raw);
            }
            // The crop is 18x18, or the frame size where smaller, centred horizontally, shifted by
            // barOffset and starting hitOffset px down; e.g. width 30 gives source x
            // 15-9+barOffset = 6+barOffset.
            int min = 18;
            int min2 = 18;
            if (18 > this.frameHeight) {
                min = this.frameHeight;
            }
            if (18 > this.imageWidth) {
                min2 = this.imageWidth;
            }
            g.drawRegion(imgCtrl.image, this.imageWidth / 2 - min2 / 2 + this.barOffset, this.hitOffset, min2, min, 0, x,
                    y, 3);
        }
    }

    // Advances the vertical bobbing, occasionally flipping its direction at random.
    public void wobble() {
        // Actors with action code -119 never bob.
        if (this.actionCode != -119) {
            // About once in 40 calls the direction is picked at random.
            if (GameMath.nextRandom(40) == 0) {
                if (GameMath.nextRandom(2) == 0) {
                    this.bobSpeed = 4;
                } else {
                    this.bobSpeed = -4;
                }
            }
            // The bounds are checked after the random pick: rising above 0 turns down, falling
            // below -50 turns up, so from 0 the offset stays within -54..4.
            if (this.bobOffset > 0 && this.bobSpeed > 0) {
                this.bobSpeed = -4;
            } else if (this.bobOffset < -50 && this.bobSpeed < 0) {
                this.bobSpeed = 4;
            }
            this.bobOffset += this.bobSpeed;
        }
    }

    public void update() {
        this.tickStatus();
        this.applyStatus(this.statusInfo);
        // Bobbing only runs when difficulty is 4.
        if (Config.difficulty == 4) {
            this.wobble();
        }
        // For a focused kind-99 monster the dispatcher is polled every 100 ticks.
        if (GameScreen.focusPlayer != null && GameScreen.focusPlayer == this && this.kind == 99
                && GameState2.tick % 100 == 0) {
            Dispatcher.getInstance().poll();
        }
    }

    // Kind 98 either sends the action (when the target belongs to the current clan)
    // or opens a screen for the target; kinds 1 and 2 use the default action.
    public void interact() {
        // Kind 98 without guiSettings does nothing. When the current clan's emblemId equals the
        // settings id, the action code is sent; otherwise a MenuScreen3 for those settings is
        // pushed.
        if (this.kind == 98) {
            if (GameScreen.guiSettings != null) {
                if (GameScreen.world.currentClan != null
                        && GameScreen.world.currentClan.emblemId == GameScreen.guiSettings.id) {
                    Dispatcher.getInstance().sendAction(this.actionCode);
                    return;
                }
                final MenuScreen3 tradePopup;
                (tradePopup = new MenuScreen3()).setTarget(GameScreen.guiSettings);
                GameState2.pushScreen(tradePopup);
                return;
            }
        } else {
            // Kinds 1 and 2 use the default action; every other kind sends actionCode.
            if (this.kind == 2 || this.kind == 1) {
                this.defaultAction();
                return;
            }
            Dispatcher.getInstance().sendAction(this.actionCode);
        }
    }

    public MenuButton getTextStyle() {
        // Returns the shared spare menu, not one per monster.
        return GameScreen.spareMenu;
    }

    public void checkTimeout() {
        // Fires the interaction once the image load queue holds at most one entry, then clears the
        // timeout flag.
        if (Images.loadQueue.count() <= 1) {
            this.handleAction(2);
            Images.timeoutFlag = 0;
        }
    }

    public void handleAction(final int n) {
        // Only action 2 triggers interact.
        if (n == 2) {
            this.interact();
        }
    }

    public int getKind() {
        return this.kind;
    }

    public void resolveTypeIndex() {
        // Only effect stages 1 and 2 need a row; the first row with a matching type id wins, and
        // no match leaves typeIndex as it was.
        if (this.effectStage == 1 || this.effectStage == 2) {
            for (int i = 0; i < Monster.typeTable.length; i++) {
                if (this.typeId == Monster.typeTable[i][0]) {
                    this.typeIndex = i;
                    return;
                }
            }
        }
    }

    public static void clears() {
        // cinitclone must run again before any effect icon is drawn or resolveTypeIndex runs,
        // since both read the table.
        Monster.typeTable = null;
    }

}
