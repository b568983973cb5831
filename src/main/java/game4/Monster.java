/*
 * Draws a map actor either through `renderBody` or as an animated sprite strip taken from
 * `ImageCache`, with overlays chosen by `state`. The overlays are a shadow, a text label for state
 * 99, an animated bubble for the current target's icon in state 98, and an effect marker placed
 * from the `statTable` row matching `spriteId`. The constructor reserves map cells and picks a
 * random animation phase, so actors started on the same tick do not animate in step.
 * `setAnimation` fixes per-sprite crop offsets and speed. `findTableIndex` must run after
 * `spriteId` and `effectKind` are set for the marker to use the right row. `tick` updates stats
 * and state, and `onActivate` chooses between a network request, a dialog and a confirmation
 * depending on `state`.
 */
package game4;

final public class Monster extends Actor
{
    private byte renderMode;
    /**
     * Added to the frame counter so actors do not share one frame sequence.
     */
    private byte randomPhase;
    private int animSpeed;
    private int yOffset;
    private int xOffset;
    private int tableIndex;
    public byte state;
    // rows: sprite id, marker x offset, marker y offset, marker style, bob factor
    private static int[][] statTable;
    private int lastTick;
    private int frameIndex;

    public Monster(final String name, final String title, final short id, final short x, final short y, final byte cellW, final byte cellH, final byte mode) {
        this.animSpeed = 7;
        this.yOffset = 0;
        this.xOffset = 0;
        this.state = 0;
        this.lastTick = 0;
        this.frameIndex = 0;
        this.name = name;
        this.title = title;
        this.id = id;
        this.x = x;
        this.y = y;
        this.kind = 2;
        this.renderMode = mode;
        this.hp = 100;
        this.maxHp = 100;
        this.velocityX = 0;
        this.effectType = 0;
        // Claims the cellW by cellH map cells at (x, y) for this actor.
        GameState.map.reserve(x, y, cellW, cellH);
        this.randomPhase = (byte)MathUtil.nextInt(7);
        this.labelLayer = 5;
        this.wobbleStep = 4;
        this.initStats();
    }

    public final void setAnimation(final byte animCode, final byte frames) {
        this.spriteId = animCode;
        this.frameCount = frames;
        // The speed resets to 7 on each call, and only sprite 66 slows to 12 ticks per frame. The
        // x and y offsets shift the crop that `renderIcon` takes.
        this.animSpeed = 7;
        if (this.spriteId == 36) {
            this.yOffset = 12;
        }
        else if (this.spriteId == 18) {
            this.yOffset = 18;
        }
        else if (this.spriteId == 30) {
            this.xOffset = -8;
            this.yOffset = 3;
        }
        else if (this.spriteId == 31) {
            this.xOffset = -10;
            this.yOffset = 13;
        }
        else if (this.spriteId == 66) {
            this.labelY = 3;
            this.animSpeed = 12;
        }
        else if (this.spriteId == 68) {
            this.yOffset = 6;
        }
    }

    public final void render(final ScreenGraphics g) {
        // States 1 and 98 get a shadow. It rises with the wobble (a tenth of `wobbleOffset`) and
        // is shifted by `labelY`.
        if (this.state == 1 || this.state == 98) {
            g.drawImage(Actor.shadow, this.x + 1, this.y - 3 - this.wobbleOffset / 10 + this.labelY, 3);
        }
        if (this.renderMode == 1) {
            this.renderBody(g, 0);
        }
        else if (this.renderMode == 0) {
            AnimFrames frames;
            if ((frames = ImageCache.lookup(this.spriteId, ImageCache.defaultBank, (short)5000)).image != null) {
                // The frame size is measured once, the first time the image is available: the
                // strip width divided by `frameCount`, and the image height.
                if (this.spriteH == 0) {
                    this.spriteW = ImageLoader.widthOf(frames.image.image) / this.frameCount;
                    this.spriteH = ImageLoader.heightOf(frames.image.image);
                }
                // The frame number is (randomPhase + tick / animSpeed) % frameCount. For example,
                // with a phase of 3, tick 70, speed 7 and 4 frames, (3 + 10) % 4 = 1. Anchor 33
                // (HCENTER | BOTTOM) stands the sprite on (x, y).
                g.drawRegion(frames.image, 0, (this.randomPhase + GameState.tick / this.animSpeed) % this.frameCount * this.spriteW, this.spriteH, this.spriteW + this.wobbleOffset / 10, 0, this.x, this.y, 33);
            }
            if (this.state == 99) {
                int n = 0;
                // In mode 4 the state-99 label sits 3 px higher.
                if (Config.mode == 4) {
                    n = 3;
                }
                Fonts.renderer.draw(g, new StringBuffer().append(Config.label(Config.labelKeys)).toString(), this.x, this.y - 22 - this.wobbleOffset / 10 - n, 2);
            }
            else {
                AnimFrames bubble;
                if (this.state == 98 && GameScreen.target != null && (bubble = Item3.lookupBubble(GameScreen.target.iconId)) != null && bubble.image != null) {
                    int n2 = 0;
                    // The bubble bobs 2 px left on every odd animation step.
                    if ((this.randomPhase + GameState.tick / this.animSpeed) % 2 == 1) {
                        n2 = -2;
                    }
                    // A `frameCount` of -1 means the bubble strip has not been measured yet.
                    if (bubble.frameCount == -1) {
                        bubble.measureFrames();
                    }
                    if (bubble.frameCount <= 1) {
                        g.drawImage(bubble.image, this.x + n2 + 2, this.y - 52, 3);
                    }
                    else {
                        int n3;
                        // Each bubble frame is held for more than 3 ticks, and the last frame for
                        // more than 15 before it wraps to 0. With 4 frames, frames 0 to 2 show
                        // about 4 ticks each and frame 3 about 16. `abs` lets the timing recover
                        // if the tick counter goes backwards.
                        if (this.frameIndex >= bubble.frameCount - 1) {
                            n3 = 15;
                        }
                        else {
                            n3 = 3;
                        }
                        if (MathUtil.abs(GameState.tick - this.lastTick) > n3) {
                            ++this.frameIndex;
                            if (this.frameIndex >= bubble.frameCount) {
                                this.frameIndex = 0;
                            }
                            this.lastTick = GameState.tick;
                        }
                        g.drawRegion(bubble.image, 0, this.frameIndex * bubble.frameSize, bubble.frameSize, bubble.frameSize, 0, this.x + n2 + 2, this.y - 52, 3);
                    }
                }
            }
            if (this.effectKind > 0) {
                if (this.effectKind == 1) {
                    // The marker sprite is style * 3, or style * 3 + 1 or + 2 alternating every 4
                    // ticks for kind 2. For example, the row {27, -8, -17, 2, 0} gives sprite 6,
                    // or 7 and 8, with no bob because the factor is 0. Rows with factor 1 move 1
                    // px down on alternate 7-tick steps.
                    Widget.sprites.drawSprite(0 + Monster.statTable[this.tableIndex][3] * 3, this.x + Monster.statTable[this.tableIndex][1], this.y + Monster.statTable[this.tableIndex][2] - 3 + (this.randomPhase + GameState.tick / 7) % 2 * Monster.statTable[this.tableIndex][4], 0, 24, g);
                }
                if (this.effectKind == 2) {
                    Widget.sprites.drawSprite(1 + GameState.tick / 4 % 2 + Monster.statTable[this.tableIndex][3] * 3, this.x + Monster.statTable[this.tableIndex][1], this.y + Monster.statTable[this.tableIndex][2] - 3 + (this.randomPhase + GameState.tick / 7) % 2 * Monster.statTable[this.tableIndex][4], 0, 24, g);
                }
            }
        }
        // States 98 and 99 draw no name label.
        if (this.state == 99 || this.state == 98) {
            return;
        }
        this.renderLabel(g, this.labelLayer, 0);
    }

    public final void renderLabel(final ScreenGraphics g, final byte b, final int n) {
        // The normal pass (n == 0) skips the focused actor. States 98 and 99 are always skipped.
        if (GameScreen.isBlocked((byte)0)) {
            return;
        }
        if (GameScreen.focusedPlayer != null && GameScreen.focusedPlayer == this && n == 0) {
            return;
        }
        if (this.state == 99 || this.state == 98) {
            return;
        }
        // The label sits above the sprite by `nameOffset`, `spriteW` and 18 px, and 5 px lower for
        // effectType 4.
        final int n2 = this.y - this.nameOffset - this.spriteW - 18;
        int n3 = 0;
        if (this.effectType == 4) {
            n3 = 5;
        }
        final int n4 = n2 + n3;
        // Bars wider than 51 px are built from two 4-px caps and 40-px middle tiles, the last tile
        // cut to the remainder. For example, with a width of 100, (100 - 8) / 40 = 2 and the
        // remainder is 12, so tiles 0 and 1 are full and tile 2 is 12 px wide.
        if (this.barWidth > 51) {
            g.drawRegion(Widget.bar, 0, 2, 4, 13, 0, this.x - this.barWidth / 2 + 2, n4 + 6, 3);
            g.drawRegion(Widget.bar, 47, 2, 4, 13, 0, this.x + this.barWidth / 2 - 2, n4 + 6, 3);
            final int n5 = (this.barWidth - 8) / 40;
            for (int i = 0; i <= (this.barWidth - 8) / 40; ++i) {
                if (i == n5) {
                    g.drawRegion(Widget.bar, 4, 2, (this.barWidth - 8) % 40, 13, 0, this.x - this.barWidth / 2 + 4 + 20 + i * 40 - 20 + (this.barWidth - 8) % 40 / 2, n4 + 6, 3);
                }
                else {
                    g.drawRegion(Widget.bar, 4, 2, 40, 13, 0, this.x - this.barWidth / 2 + 4 + 20 + i * 40, n4 + 6, 3);
                }
            }
        }
        else {
            g.drawRegion(Widget.bar, 0, 2, 51, 13, 0, this.x, n4 + 6, 3);
        }
        int x = this.x;
        // During a hit flash the row starts 10 px left. An icon takes 20 px and pushes x right;
        // without an icon, x returns to the actor's centre.
        if (this.hitFlash > 0) {
            x -= 10;
        }
        if (this.iconIndex > -1) {
            this.renderIcon(g, x);
            x += 20;
        }
        else {
            x = this.x;
        }
        // The name blinks during a hit flash: it is drawn for 12 of every 14 ticks.
        if (this.hitFlash > 0 && GameState.tick % 14 < 12) {
            this.renderName(g, x);
        }
        if (n == 1) {
            Widget.drawLabel(g, this.name, this.x, n4, 2, b, 7);
        }
        else {
            Widget.drawLabel(g, this.name, this.x, n4, 2, b);
        }
        this.drawMarker(g);
    }

    public final void renderIcon(final ScreenGraphics g, final int n, final int n2, final int n3) {
        // Only state 1 has an icon. Render mode 1 draws the base image 38 px lower instead of
        // cropping the sprite.
        if (this.state != 1) {
            return;
        }
        if (this.renderMode == 1) {
            Actor.drawBase(g, this.baseImage, this.baseOffsetX, this.baseOffsetY, n, n2 + 38, n3);
            return;
        }
        AnimFrames frames;
        if ((frames = ImageCache.lookup(this.spriteId, ImageCache.defaultBank, (short)5000)).image != null) {
            if (this.spriteH == 0) {
                this.spriteW = ImageLoader.widthOf(frames.image.image) / this.frameCount;
                this.spriteH = ImageLoader.heightOf(frames.image.image);
            }
            // The crop is at most 18 px per side, limited by the measured sprite size and shifted
            // by the offsets from `setAnimation`.
            int n4 = 18;
            int n5 = 18;
            if (n5 > this.spriteW) {
                n4 = this.spriteW;
            }
            if (n5 > this.spriteH) {
                n5 = this.spriteH;
            }
            g.drawRegion(frames.image, this.spriteH / 2 - n5 / 2 + this.xOffset, this.yOffset, n5, n4, 0, n, n2, 3);
        }
    }

    public final void updateMovement() {
        // Actor id -119 never wobbles.
        if (this.id == -119) {
            return;
        }
        // Occasionally picks a random direction. The checks below then turn it back so the offset
        // bounces between about -50 and 0 in steps of 4.
        if (MathUtil.nextInt(40) == 0) {
            if (MathUtil.nextInt(2) == 0) {
                this.wobbleStep = 4;
            }
            else {
                this.wobbleStep = -4;
            }
        }
        if (this.wobbleOffset > 0 && this.wobbleStep > 0) {
            this.wobbleStep = -4;
        }
        else if (this.wobbleOffset < -50 && this.wobbleStep < 0) {
            this.wobbleStep = 4;
        }
        this.wobbleOffset += this.wobbleStep;
    }

    public final void tick() {
        this.updateStats();
        this.updateState(this.pendingState);
        if (Config.mode == 4) {
            this.updateMovement();
        }
        if (GameScreen.focusedPlayer != null && GameScreen.focusedPlayer == this) {
            // The focused actor in state 99 flushes the network every 100 ticks.
            if (this.state == 99 && GameState.tick % 100 == 0) {
                Network.get().flush();
            }
        }
    }

    public final void onActivate() {
        // In state 98, a target in the player's own group is acted on directly; any other target
        // opens a dialog. With no target nothing happens.
        if (this.state == 98) {
            if (GameScreen.target != null) {
                if (GameScreen.mainPlayer.party != null && GameScreen.mainPlayer.party.groupId == GameScreen.target.groupId) {
                    Network.get().requestAction(this.id);
                    return;
                }
                final Dialog2 dialog2;
                (dialog2 = new Dialog2()).open(GameScreen.target);
                GameState.showDialog(dialog2);
            }
            return;
        }
        if (this.state == 2 || this.state == 1) {
            this.confirmAction();
            return;
        }
        Network.get().requestAction(this.id);
    }

    public final Button getCursor() {
        return GameScreen.cursorButton;
    }

    public final void onIdle() {
        // Activates only when at most one chat message is queued, and clears the pending flag
        // afterwards.
        if (ChatManager.messages.size() <= 1) {
            this.onEvent(2);
            ChatManager.pendingFlag = 0;
        }
    }

    public final void onEvent(final int n) {
        if (n == 2) {
            this.onActivate();
        }
    }

    public final int getState() {
        return this.state;
    }

    public final void findTableIndex() {
        // Only kinds 1 and 2 draw a marker. The first row whose sprite id matches wins, and with
        // no match `tableIndex` keeps its old value, 0 for a new actor.
        if (this.effectKind != 1 && this.effectKind != 2) {
            return;
        }
        for (int i = 0; i < Monster.statTable.length; ++i) {
            if (this.spriteId == Monster.statTable[i][0]) {
                this.tableIndex = i;
                break;
            }
        }
    }

    public static void cinitclone() {
        // Rows are not sorted by sprite id, so lookup is a linear scan.
        Monster.statTable = new int[][] { { 1, 8, -19, 0, 1 }, { 2, 2, -24, 1, 1 }, { 3, 8, -21, 1, 1 }, { 36, 10, -22, 3, 1 }, { 35, -10, -23, 4, 1 }, { 34, 5, -20, 0, 1 }, { 33, -1, -22, 1, 1 }, { 32, -7, -25, 1, 1 }, { 29, 6, -19, 3, 1 }, { 28, 8, -24, 4, 1 }, { 27, -8, -17, 2, 0 }, { 22, 4, -25, 0, 1 }, { 21, 10, -20, 1, 1 }, { 20, 8, -22, 1, 1 }, { 19, -8, -12, 2, 0 }, { 18, 8, -20, 0, 1 }, { 17, 0, -10, 2, 0 }, { 16, 8, -24, 3, 1 }, { 15, -8, -17, 2, 0 }, { 14, 10, -21, 4, 1 }, { 13, -12, -17, 2, 0 }, { 12, 10, -25, 1, 1 }, { 11, -2, -23, 1, 1 }, { 10, -8, -17, 2, 0 }, { 9, -2, -19, 1, 1 }, { 37, 7, -27, 3, 1 }, { 38, 4, -25, 4, 1 }, { 39, 6, -27, 1, 1 }, { 60, 16, -10, 2, 0 }, { 59, 6, -22, 0, 1 }, { 58, 6, -22, 3, 1 } };
    }

    public static void clears() {
        Monster.statTable = null;
    }

    static {
        // Registers the class under id 74 and builds `statTable`, which `render` needs for any
        // actor with an effect marker.
        Static.regClass(74);
        cinitclone();
    }
}
