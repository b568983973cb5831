/*
 * Represents a map actor that is drawn in one of two ways: through the shared actor sprite path,
 * or as an animated strip from the item image cache with extra overlays chosen by kind. The
 * constructor places the actor on the world map and seeds a random animation phase. setState picks
 * the image and the per-image crop values that renderIcon reuses. Each tick moves the actor and,
 * on one platform, runs the vertical bob that render folds into drawn heights and offsets.
 * Interaction routes by kind to a menu, an options screen or a leave request, and effect overlays
 * need findSpriteIndex to have matched a row of the static table first.
 */
package game7;

//class
final public class Enemy extends Actor {

    //field
    private byte drawMode;
    /**
     * Game ticks per animation frame in render; setState resets it to 7 and raises it to 12 for
     * one image, which slows that strip down.
     */
    private int frameDelay = 7;
    /**
     * Source y of the crop taken by renderIcon; only some setState images assign it, so any other
     * image keeps the earlier value.
     */
    private int stateTimer = 0;
    /**
     * Horizontal shift added to the centred crop in renderIcon.
     */
    private int offsetX = 0;
    /**
     * Row of spriteTable used for effect overlays, chosen by findSpriteIndex; it stays 0, or keeps
     * its last value, when no row matches.
     */
    private int spriteIndex;
    /**
     * Selects behaviour: 1 and 98 get a shadow, 98 and 99 skip the name label, 99 shows the tip
     * text and polls the network, and onInteract branches on 98, 1 and 2.
     */
    public byte kind = 0;
    /**
     * Per-instance phase added to the tick before a frame is picked, so actors created together
     * need not animate in step.
     */
    private byte animOffset;

    /**
     * Rows of item id, x offset, y offset, effect frame group and bob step, read by render when an
     * effect overlay is on.
     */
    private static int[][] spriteTable;
    /**
     * Frame state for the kind 98 overhead item animation: the tick at which the frame last
     * advanced, used with frameIndex below.
     */
    private int lastTick = 0;
    private int frameIndex = 0;

    static {
        Static.regClass(74);
        cinitclone();
    }

    //method
    public static void cinitclone() {
        // Runs from the static initializer, so the table exists as soon as the class is loaded.
        spriteTable = new int[][]{
                //item,dx,dy,frame,step
                {1, 8, -19, 0, 1},
                {2, 2, -24, 1, 1},
                {3, 8, -21, 1, 1},
                {36, 10, -22, 3, 1},
                {35, -10, -23, 4, 1},
                {34, 5, -20, 0, 1},
                {33, -1, -22, 1, 1},
                {32, -7, -25, 1, 1},
                {29, 6, -19, 3, 1},
                {28, 8, -24, 4, 1},
                {27, -8, -17, 2, 0},
                {22, 4, -25, 0, 1},
                {21, 10, -20, 1, 1},
                {20, 8, -22, 1, 1},
                {19, -8, -12, 2, 0},
                {18, 8, -20, 0, 1},
                {17, 0, -10, 2, 0},
                {16, 8, -24, 3, 1},
                {15, -8, -17, 2, 0},
                {14, 10, -21, 4, 1},
                {13, -12, -17, 2, 0},
                {12, 10, -25, 1, 1},
                {11, -2, -23, 1, 1},
                {10, -8, -17, 2, 0},
                {9, -2, -19, 1, 1},
                {37, 7, -27, 3, 1},
                {38, 4, -25, 4, 1},
                {39, 6, -27, 1, 1},
                {60, 16, -10, 2, 0},
                {59, 6, -22, 0, 1},
                {58, 6, -22, 3, 1}
        };
    }

    //constructor
    public Enemy(String charName, String message, short role, short startX, short startY, byte tileX/*tile*/, byte tileY/*tile*/, byte mode) {
        // These fields belong to Actor; type 2 and full health of 100 are the same for every
        // enemy.
        this.name = charName;
        this.description = message;
        this.id = role;
        this.posX = startX;
        this.posY = startY;
        type = 2;
        drawMode = mode;
        maxHp = 100;
        hp = 100;
        score = 0;
        style = 0;

        // The tile coordinates are handed to the world map at the start position and are not
        // stored on the enemy.
        GameState.worldMap.setTile(startX, startY, tileX, tileY);
        //random animation phase
        animOffset = (byte) (MathUtil.nextIntBelow(7));
        layer = 5;
        moveSpeed = 4;
        initStats();
    }

    //method
    public void setState(byte itemId, byte frameCount) {
        // Only items 36, 18, 30, 31, 66 and 68 set extra values; frameDelay always returns to 7,
        // while stateTimer, offsetX and drawYOffset keep whatever an earlier call left.
        this.itemId = itemId;
        this.frameCount = frameCount;
        frameDelay = 7;
        if (this.itemId == 36) {
            stateTimer = 12;
        } else if (this.itemId == 18) {
            stateTimer = 18;
        } else if (this.itemId == 30) {
            this.offsetX = -8;
            stateTimer = 3;
        } else if (this.itemId == 31) {
            this.offsetX = -10;
            stateTimer = 13;
        } else if (this.itemId == 66) {
            // In render this moves the shadow down 3 pixels; frameDelay 12 advances this strip
            // every 12 ticks instead of 7.
            drawYOffset = 3;
            frameDelay = 12;
        } else if (this.itemId == 68) {
            stateTimer = 6;
        }
    }

    //method
    public void render(Painter g) {
        // The shadow follows the bob: wobble 0 puts it at posY - 3, wobble -50 at posY + 2, plus
        // drawYOffset.
        if (kind == 1 || kind == 98) {
            g.drawImage(Actor.shadowImage, posX + 1, posY - 3 - wobble / 10 + drawYOffset, 3);
        }

        // drawMode 1 uses the actor sprite path, drawMode 0 draws the item strip and the kind
        // overlays, and any other value draws only the label below.
        if (drawMode == 1) {
            drawSprite(g, 0);
        } else if (drawMode == 0) {
            ItemData info;
            if ((info = ImageCache.getIcon(itemId, ImageCache.itemTable, (short) 5000)).image != null) {
                // imageWidth 0 marks the sizes as not yet measured; the first successful draw
                // derives them, splitting the image height evenly among frameCount stacked frames.
                if (imageWidth == 0) {
                    int imageTotalH = ImageLoader.getHeight(info.image.image);
                    frameHeight = imageTotalH / frameCount;
                    imageWidth = ImageLoader.getWidth(info.image.image);
                }
                // Frame example: animOffset 3, tick 70, frameDelay 7 and frameCount 4 give (3 +
                // 10) % 4 = 1, so the strip is read from y = frameHeight; the drawn height changes
                // by wobble / 10, for example -5 at wobble -50.
                g.drawRegion(info.image, 0,
                        ((animOffset + GameState.tick / frameDelay) % frameCount) * frameHeight,
                        imageWidth, frameHeight + wobble / 10, 0,
                        posX, posY, 33);
            }

            if (kind == 99) {
                int yoff = 0;
                // On platform 4 the tip text sits 3 pixels higher.
                if (Config.platform == 4) {
                    yoff = 3;
                }
                Fonts.TextRenderer.drawText(g, "" + Config.getString(Config.tipKey), posX,
                        posY - 22 - wobble / 10 - yoff,
                        2);
            } else if (kind == 98) {
                ItemData item;
                // The overhead item is looked up from the renderer's target id and drawn 52 pixels
                // above the actor.
                if (GameScreen2.renderer != null
                        && (item = Item3.findItem(GameScreen2.renderer.targetId)) != null
                        && item.image != null) {
                    int dx = 0;
                    // On odd frame phases the item shifts 2 pixels left, a sway timed like the
                    // body animation.
                    if (((animOffset + GameState.tick / frameDelay) % 2) == 1) {
                        dx = -2;
                    }
                    // A frameCount of -1 triggers item.load before the count is tested below.
                    if (item.frameCount == -1) {
                        item.load();
                    }
                    // An item with one frame or fewer is drawn whole; otherwise its frames are
                    // squares frameWidth on a side, stacked down the image.
                    if (item.frameCount <= 1) {
                        g.drawImage(item.image, posX + dx + 2, posY - 52, 3);
                    } else {
                        //animating, the last frame is held longer
                        int interval;
                        // The wrap test uses item.frameCount, matching the frames cut from
                        // item.image.
                        if (frameIndex >= item.frameCount) {
                            frameIndex = 0;
                        }
                        // Example with 4 frames: frames 0 to 2 advance once more than 3 ticks have
                        // passed, while frame 3 waits more than 15 before wrapping to 0.
                        if (frameIndex >= item.frameCount - 1) {
                            interval = 15;
                        } else {
                            interval = 3;
                        }
                        // Because of abs, the step also fires when the tick counter has moved back
                        // more than the interval below lastTick.
                        if (MathUtil.abs(GameState.tick - lastTick) > interval) {
                            frameIndex++;
                            if (frameIndex >= item.frameCount) {
                                frameIndex = 0;
                            }
                            lastTick = GameState.tick;
                        }
                        g.drawRegion(item.image, 0, frameIndex * item.frameWidth,
                                item.frameWidth, item.frameWidth, 0,
                                posX + dx + 2, posY - 52, 3);
                    }
                }
            }

            // The overlay reads the row found by findSpriteIndex; effectType 1 draws one still
            // frame of the group, and type 2 alternates between two frames every 4 ticks.
            if (effectType > 0) {
                if (effectType == 1) {
                    // Example row {36, 10, -22, 3, 1}: frame 9 at posX + 10 and posY - 25,
                    // dropping to posY - 24 on odd bob phases; rows with step 0 never bob.
                    Draw.effects.drawFrame(0 + 3 * spriteTable[spriteIndex][3],
                            posX + spriteTable[spriteIndex][1],
                            posY + spriteTable[spriteIndex][2] - 3 +
                                    spriteTable[spriteIndex][4] * ((animOffset + GameState.tick / 7) % 2),
                            0, 24, g);
                }
                if (effectType == 2) {
                    // The frame is 1 + 3 * group plus 0 or 1, so each group of three holds the
                    // still frame first and the two alternating frames after it.
                    Draw.effects.drawFrame(1 + 3 * spriteTable[spriteIndex][3] +
                                    (GameState.tick / 4) % 2,
                            posX + spriteTable[spriteIndex][1],
                            posY + spriteTable[spriteIndex][2] - 3 +
                                    spriteTable[spriteIndex][4] * ((animOffset + GameState.tick / 7) % 2),
                            0, 24, g);
                }
            }
        }

        // The label call passes layer as its alignment argument.
        if (kind != 99 && kind != 98) {
            //show label
            renderLabel(g, layer, 0);
        }
    }

    //method
    public void renderLabel(Painter g, byte align, int mode) {
        // Nothing is drawn while input is blocked, and the current target's label is hidden unless
        // mode is 1.
        if (GameScreen2.isInputBlocked((byte) 0)) {
            return;
        }
        if (GameScreen2.targetPlayer != null
                && GameScreen2.targetPlayer == this) {
            if (mode == 0) {
                return;
            }
        }
        if (kind == 99 || kind == 98) {
            return;
        }

        int indent = 0;
        // Style 4 moves the whole label 5 pixels down.
        if (style == 4) {
            indent = 5;
        }

        // The label baseline sits 18 pixels above the top of the body frame, raised further by
        // labelYOffset.
        int effectiveBaseY = posY - labelYOffset
                - frameHeight - 18 + indent;
        // Bars wider than the 51 pixel art are built from 4 pixel caps and 40 pixel middle slices,
        // each centred on its x because anchor 3 is HCENTER | VCENTER.
        if (barWidth > 51) {
            //header
            g.drawRegion(Draw.hpBar, 0, 2, 4, 13, 0,
                    posX - barWidth / 2 + 2, effectiveBaseY + 6, 3);
            //tail
            g.drawRegion(Draw.hpBar, 47, 2, 4, 13, 0,
                    posX + barWidth / 2 - 2, effectiveBaseY + 6, 3);
            //middle part
            int count = (barWidth - 8) / 40;
            // Example barWidth 100: (100 - 8) / 40 = 2, so slices 0 and 1 are 40 wide and centred
            // at posX - 26 and posX + 14; slice 2 is 12 wide, centred at posX + 40, and ends at
            // posX + 46, where the right cap starts.
            for (int i = 0; i <= (barWidth - 8) / 40; i++) {
                if (i == count) {
                    g.drawRegion(Draw.hpBar, 4, 2, (barWidth - 8) % 40, 13, 0,
                            posX - barWidth / 2 + 4 + 20 + i * 40
                                    - 20 + (barWidth - 8) % 40 / 2, effectiveBaseY + 6, 3);
                } else {
                    g.drawRegion(Draw.hpBar, 4, 2, 40, 13, 0,
                            posX - barWidth / 2 + 4 + 20 + i * 40, effectiveBaseY + 6, 3);
                }
            }
        } else {
            // Narrow bars draw the full 51 pixel art whatever barWidth is.
            g.drawRegion(Draw.hpBar, 0, 2, 51, 13, 0,
                    posX, effectiveBaseY + 6, 3);
        }

        int startX = posX;
        // A hurt actor starts the icon row 10 pixels left, but without a status icon the row falls
        // back to posX.
        if (hurtTimer > 0) {
            startX -= 10;
        }
        if (statusIcon > -1) {
            drawStatusIcon(g, startX);
            startX += 20;
        } else {
            startX = posX;
        }
        //hurt effect
        if (hurtTimer > 0) {
            // The hurt effect blinks, showing for 12 of every 14 ticks.
            if ((GameState.tick % 14) < 12) {
                drawHurtEffect(g, startX);
            }
        }

        // Mode 1 passes an extra 7 to drawLabel.
        if (mode == 1) {
            Draw.drawLabel(g, name, posX, effectiveBaseY, 2, align, 7);
        } else {
            Draw.drawLabel(g, name, posX, effectiveBaseY, 2, align);
        }

        drawBadge(g);
    }

    //method
    public void renderIcon(Painter g, int centerX, int followStartY, int mode) {
        // Only kind 1 has an icon.
        if (kind != 1) {
            return;
        }
        if (drawMode == 1) {
            Actor.drawFrame(g, iconSheet, iconWidth, iconHeight, centerX, followStartY + 38, mode);
        } else {
            ItemData info;
            if ((info = ImageCache.getIcon(itemId, ImageCache.itemTable, (short) 5000)).image != null) {
                if (imageWidth == 0) {
                    int imageTotalH = ImageLoader.getHeight(info.image.image);
                    frameHeight = imageTotalH / frameCount;
                    imageWidth = ImageLoader.getWidth(info.image.image);
                }
                //clip the icon to at most 18x18
                int w = 18;
                int h = 18;
                // The crop is at most 18 by 18 but no larger than one frame; here w limits the
                // height and h limits the width.
                if (w > frameHeight) {
                    w = frameHeight;
                }
                if (h > imageWidth) {
                    h = imageWidth;
                }
                // Source x centres the crop: imageWidth 30 and h 18 give 6 before offsetX is
                // added; source y is stateTimer from setState.
                g.drawRegion(info.image, imageWidth / 2 - h / 2 + offsetX, stateTimer, h, w, 0,
                        centerX, followStartY, 3);
            }
        }
    }

    //method
    public void updateWander() {
        // Id -119 never bobs.
        if (id == -119) {
            return;
        }

        // About once in 40 calls the direction is picked again at random as 4 or -4.
        if (MathUtil.nextIntBelow(40) == 0) {
            int rd = MathUtil.nextIntBelow(2);
            if (rd == 0) {
                moveSpeed = 4;
            } else {
                moveSpeed = -4;
            }
        }

        //keep the bobbing within 0..-50
        if (wobble > 0 && moveSpeed > 0) {
            // Moving past 0 turns the bob down and sinking below -50 turns it up, so with steps of
            // 4 wobble stays between -54 and 4 once inside that band.
            moveSpeed = -4;
        } else if (wobble < -50 && moveSpeed < 0) {
            moveSpeed = 4;
        }

        wobble += moveSpeed;
    }

    //method
    public void tick() {
        // Movement runs every tick; the bob runs only on platform 4.
        updateMotion();
        applyMotion(moveTarget);
        if (Config.platform == 4) {
            updateWander();
        }

        if (GameScreen2.targetPlayer != null
                && GameScreen2.targetPlayer == this) {
            if (kind == 99) {
                // While this kind 99 actor is the current target, a network tick request is sent
                // once every 100 game ticks.
                if ((GameState.tick % 100) == 0) {
                    Net.instance().requestTick();
                }
            }
        }
    }

    //method
    public void onInteract() {
        if (kind == 98) {
            if (GameScreen2.renderer != null) {
                // For kind 98, when the room's owner id equals the renderer's owner id a leave
                // request with this id is sent; otherwise an options screen aimed at the renderer
                // opens.
                if (GameScreen2.session.roomData != null
                        && GameScreen2.session.roomData.ownerId == GameScreen2.renderer.ownerId) {
                    Net.instance().sendLeave(this.id);
                } else {
                    Options menu = new Options();
                    menu.setTarget(GameScreen2.renderer);
                    GameState.showScreen(menu);
                }
            }
            return;
        } else if (kind == 2 || kind == 1) {
            openMenu();
        } else {
            // Kinds other than 98, 1 and 2 send the leave request directly.
            Net.instance().sendLeave(this.id);
        }
    }

    //method
    public MenuButton getIcon() {
        return GameScreen2.attackItem;
    }

    //method
    public void checkTimeout() {
        // Acts only when the cursor has at most one entry; it then behaves like key 2 and moves
        // the cursor selection back to entry 0.
        if ((Cursor.entries.size() > 1)) {
            return;
        }
        onEvent(2);
        Cursor.selectedIndex = 0;
    }

    //method
    public void onEvent(int keyCode) {
        // Only key code 2 has an effect, and it runs the same action as onInteract.
        if (keyCode == 2) {
            onInteract();
            return;
        }
    }

    //method
    public int getKind() {
        return kind;
    }

    //method
    public void findSpriteIndex() {
        // Only effect types 1 and 2 use the table; the first row whose item id equals itemId is
        // taken.
        if (effectType != 1 && effectType != 2) {
            return;
        }
        for (int i = 0; i < spriteTable.length; i++) {
            if (itemId == spriteTable[i][0]) {
                spriteIndex = i;
                break;
            }
        }
    }

    public static void clears() {
        // Until cinitclone runs again, findSpriteIndex and effect overlays in render have no table
        // to read.
        spriteTable = null;
    }
}
