/*
 * Draws and drives one non-player map creature built on Actor: an animated vertical sprite strip,
 * an optional shadow, an item bubble or text line over its head, effect overlay sprites and a name
 * label with a bar. The static effectOffsets table is built in cinitclone and emptied by clears.
 * findLayoutIndex picks a row from it by spriteId, and draw reads that row whenever effect is 1 or
 * 2. The state values 1, 2, 98 and 99 choose both the drawing path and what interact does. update
 * runs stats, then movement, then sway, in that order.
 */
package game6;

public final class Creature extends Actor
{
    /**
     * 1 draws the corpse in draw and a shadow in drawAt, 0 draws the animated sprite, and any
     * other value leaves only the label in draw.
     */
    private byte mode;
    /**
     * Added to Game.time / frameDivisor wherever a frame or bob phase is picked, so creatures made
     * at different moments do not animate in lockstep.
     */
    private byte phaseOffset;
    /**
     * Game ticks per animation frame: setType resets it to 7 and sets 12 only for sprite 66.
     */
    private int frameDivisor = 7;
    /**
     * Source y of the crop that drawAt cuts from the sprite sheet, set per sprite id in setType.
     */
    private int spriteOffset = 0;
    /**
     * Horizontal shift of the drawAt crop away from the sheet's centre.
     */
    private int offsetX = 0;
    /**
     * Row of effectOffsets used by the effect overlay; it stays 0 until findLayoutIndex finds a
     * match.
     */
    private int layoutIndex;
    /**
     * 1 and 98 get a shadow, 98 shows the hovered item bubble, 99 shows a text line, and both 98
     * and 99 suppress the name label.
     */
    public byte state = 0;
    // per sprite: sprite id, x offset, y offset, effect row, bob amplitude
    private static int[][] effectOffsets;
    /**
     * Tick of the last bubble frame change; together with frameIndex it times the animation of the
     * hovered item in draw.
     */
    private int lastFrameTick = 0;
    private int frameIndex = 0;

    /**
     * Registers class id 74 and fills the table before any instance can read it.
     */
    static
    {
        Static.regClass(74);

        cinitclone();
    }

    /**
     * Builds 31 rows; indices that are never assigned stay 0, so rows such as layout0 use effect
     * row 0 and rows such as layout10 have no bob.
     */
    public static void cinitclone()
    {
            int[] layout0 = new int[5];
            layout0[0] = 1;
            layout0[1] = 8;
            layout0[2] = -19;
            layout0[4] = 1;
            int[] layout1 = new int[5];
            layout1[0] = 2;
            layout1[1] = 2;
            layout1[2] = -24;
            layout1[3] = 1;
            layout1[4] = 1;
            int[] layout2 = new int[5];
            layout2[0] = 3;
            layout2[1] = 8;
            layout2[2] = -21;
            layout2[3] = 1;
            layout2[4] = 1;
            int[] layout3 = new int[5];
            layout3[0] = 36;
            layout3[1] = 10;
            layout3[2] = -22;
            layout3[3] = 3;
            layout3[4] = 1;
            int[] layout4 = new int[5];
            layout4[0] = 35;
            layout4[1] = -10;
            layout4[2] = -23;
            layout4[3] = 4;
            layout4[4] = 1;
            int[] layout5 = new int[5];
            layout5[0] = 34;
            layout5[1] = 5;
            layout5[2] = -20;
            layout5[4] = 1;
            int[] layout6 = new int[5];
            layout6[0] = 33;
            layout6[1] = -1;
            layout6[2] = -22;
            layout6[3] = 1;
            layout6[4] = 1;
            int[] layout7 = new int[5];
            layout7[0] = 32;
            layout7[1] = -7;
            layout7[2] = -25;
            layout7[3] = 1;
            layout7[4] = 1;
            int[] layout8 = new int[5];
            layout8[0] = 29;
            layout8[1] = 6;
            layout8[2] = -19;
            layout8[3] = 3;
            layout8[4] = 1;
            int[] layout9 = new int[5];
            layout9[0] = 28;
            layout9[1] = 8;
            layout9[2] = -24;
            layout9[3] = 4;
            layout9[4] = 1;
            int[] layout10 = new int[5];
            layout10[0] = 27;
            layout10[1] = -8;
            layout10[2] = -17;
            layout10[3] = 2;
            int[] layout11 = new int[5];
            layout11[0] = 22;
            layout11[1] = 4;
            layout11[2] = -25;
            layout11[4] = 1;
            int[] layout12 = new int[5];
            layout12[0] = 21;
            layout12[1] = 10;
            layout12[2] = -20;
            layout12[3] = 1;
            layout12[4] = 1;
            int[] layout13 = new int[5];
            layout13[0] = 20;
            layout13[1] = 8;
            layout13[2] = -22;
            layout13[3] = 1;
            layout13[4] = 1;
            int[] layout14 = new int[5];
            layout14[0] = 19;
            layout14[1] = -8;
            layout14[2] = -12;
            layout14[3] = 2;
            int[] layout15 = new int[5];
            layout15[0] = 18;
            layout15[1] = 8;
            layout15[2] = -20;
            layout15[4] = 1;
            int[] layout16 = new int[5];
            layout16[0] = 17;
            layout16[2] = -10;
            layout16[3] = 2;
            int[] layout17 = new int[5];
            layout17[0] = 16;
            layout17[1] = 8;
            layout17[2] = -24;
            layout17[3] = 3;
            layout17[4] = 1;
            int[] layout18 = new int[5];
            layout18[0] = 15;
            layout18[1] = -8;
            layout18[2] = -17;
            layout18[3] = 2;
            int[] layout19 = new int[5];
            layout19[0] = 14;
            layout19[1] = 10;
            layout19[2] = -21;
            layout19[3] = 4;
            layout19[4] = 1;
            int[] layout20 = new int[5];
            layout20[0] = 13;
            layout20[1] = -12;
            layout20[2] = -17;
            layout20[3] = 2;
            int[] layout21 = new int[5];
            layout21[0] = 12;
            layout21[1] = 10;
            layout21[2] = -25;
            layout21[3] = 1;
            layout21[4] = 1;
            int[] layout22 = new int[5];
            layout22[0] = 11;
            layout22[1] = -2;
            layout22[2] = -23;
            layout22[3] = 1;
            layout22[4] = 1;
            int[] layout23 = new int[5];
            layout23[0] = 10;
            layout23[1] = -8;
            layout23[2] = -17;
            layout23[3] = 2;
            int[] layout24 = new int[5];
            layout24[0] = 9;
            layout24[1] = -2;
            layout24[2] = -19;
            layout24[3] = 1;
            layout24[4] = 1;
            int[] layout25 = new int[5];
            layout25[0] = 37;
            layout25[1] = 7;
            layout25[2] = -27;
            layout25[3] = 3;
            layout25[4] = 1;
            int[] layout26 = new int[5];
            layout26[0] = 38;
            layout26[1] = 4;
            layout26[2] = -25;
            layout26[3] = 4;
            layout26[4] = 1;
            int[] layout27 = new int[5];
            layout27[0] = 39;
            layout27[1] = 6;
            layout27[2] = -27;
            layout27[3] = 1;
            layout27[4] = 1;
            int[] layout28 = new int[5];
            layout28[0] = 60;
            layout28[1] = 16;
            layout28[2] = -10;
            layout28[3] = 2;
            int[] layout29 = new int[5];
            layout29[0] = 59;
            layout29[1] = 6;
            layout29[2] = -22;
            layout29[4] = 1;
            int[] layout30 = new int[5];
            layout30[0] = 58;
            layout30[1] = 6;
            layout30[2] = -22;
            layout30[3] = 3;
            layout30[4] = 1;

            // Position in this array is the layoutIndex; the sprite ids are not sorted, so
            // findLayoutIndex must scan it.
            effectOffsets = new int[][] {layout0, layout1, layout2, layout3, layout4, layout5, layout6, layout7, layout8, layout9, layout10, layout11, layout12, layout13, layout14, layout15, layout16, layout17, layout18, layout19, layout20, layout21, layout22, layout23, layout24, layout25, layout26, layout27, layout28, layout29, layout30};
    }

    /**
     * Claims the creature's footprint in Game.tiles before anything else runs and starts it at 100
     * of 100 health with no mana.
     */
    public Creature(String creatureName, String image, short typeId, short creatureX, short creatureY, byte creatureWidth, byte creatureHeight, byte creatureMode)
    {
        this.name = creatureName;
        this.imageName = image;
        this.id = typeId;
        this.posX = creatureX;
        this.posY = creatureY;
        this.type = 2;
        this.mode = creatureMode;
        this.maxHealth = 100;
        this.health = 100;
        this.mana = 0;
        this.status = 0;
        Game.tiles.markOccupied(creatureX, creatureY, creatureWidth, creatureHeight);
        // The value drawn here seeds every phase computation in draw.
        this.phaseOffset = (byte)MathUtil.nextInt(7);
        this.labelStyle = 5;
        this.swayStep = 4;
        this.initState();
    }

    /**
     * Sets the sprite strip and applies the fixed adjustments for certain sprite ids; ids with no
     * branch keep whatever spriteOffset and offsetX they already hold.
     */
    public final void setType(byte spriteId, byte spriteFrames)
    {
        this.spriteId = spriteId;
        this.frameCount = spriteFrames;
        this.frameDivisor = 7;

        if (this.spriteId == 36)
        {
            this.spriteOffset = 12;
        }
        else if (this.spriteId == 18)
        {
            this.spriteOffset = 18;
        }
        else if (this.spriteId == 30)
        {
            this.offsetX = -8;
            this.spriteOffset = 3;
        }
        else if (this.spriteId == 31)
        {
            this.offsetX = -10;
            this.spriteOffset = 13;
        }
        else if (this.spriteId == 66)
        {
            this.heightOffset = 3;
            this.frameDivisor = 12;
        }
        else if (this.spriteId == 68)
        {
            this.spriteOffset = 6;
        }
    }

    /**
     * Draws the shadow first, then the body by mode, then the overhead extras for state 99 or 98,
     * then the effect overlay, and finally the label.
     */
    public final void draw(PaintContext paintContext)
    {
        int j = 0;
        Frame w;

        if ((this.state == 1) || (this.state == 98))
        {
            // The shadow rises with the creature: swayOffset / 10 is taken off its y, so a sway of
            // -40 moves it 4 px down.
            paintContext.drawImage(Actor.shadowImage, this.posX + 1, this.posY - 3 - this.swayOffset / 10 + this.heightOffset, 3);
        }

        if (this.mode == 1)
        {
            drawCorpse(paintContext, 0);
        }
        else if (this.mode == 0)
        {

            {
                w = Resources.loadFrame(this.spriteId, Resources.spriteSet, (short)5000);

                if (w.image != null)
                {

                    {
                        // imageWidth 0 means the strip has not been measured yet; the frame height
                        // is the sheet height split evenly, so a 96 px sheet with 4 frames gives
                        // 24.
                        if (this.imageWidth == 0)
                        {
                            this.frameHeight = Resources2.heightOf(w.image.platformImage) / this.frameCount;
                            this.imageWidth = Resources2.widthOf(w.image.platformImage);
                        }

                        // Source y is ((phaseOffset + time / frameDivisor) % frameCount) *
                        // frameHeight; with phase 3, time 70, divisor 7 and 4 frames this is (3 +
                        // 10) % 4 = 1, so y = 24. The drawn height grows or shrinks by swayOffset
                        // / 10.
                        paintContext.drawRegion(w.image, 0, (this.phaseOffset + Game.time / this.frameDivisor) % this.frameCount * this.frameHeight, this.imageWidth, this.frameHeight + this.swayOffset / 10, 0, this.posX, this.posY, 33);
                    }
                }

                if (this.state == 99)
                {
                    j = 0;

                    // In game mode 4 the text sits 3 px higher.
                    if (Config.gameMode == 4)
                    {
                        j = 3;
                    }

                    Fonts.textRenderer.draw(paintContext, new StringBuffer().append(Config.text(Config.nameKey)).toString(), this.posX, this.posY - 22 - this.swayOffset / 10 - j, 2);
                }
                else if ((this.state == 98) && (GameScreen.hovered != null))
                {

                    {
                        Frame n;
                        if ((n = SpawnedItem.find(GameScreen.hovered.spawnId)) != null && n.image != null)
                        {

                            int offset = 0;
                            // On odd phase steps the bubble shifts 2 px left, which gives a small
                            // jiggle.
                            if ((this.phaseOffset + Game.time / this.frameDivisor) % 2 == 1)
                            {
                                offset = -2;
                            }

                            // Ticks to wait before the next bubble frame: 3 normally, 15 on the
                            // last frame so it lingers.
                            int size = 3;

                            // A frameCount of -1 makes ensureLoaded run before the count is read.
                            if (n.frameCount == -1)
                            {
                                n.ensureLoaded();
                            }

                            if (n.frameCount <= 1)
                            {
                                paintContext.drawImage(n.image, this.posX + offset + 2, this.posY - 52, 3);
                            }
                            else
                            {
                                // Wraps the index when the hovered item has fewer frames than the
                                // previous one.
                                if (this.frameIndex >= n.frameCount)
                                {
                                    this.frameIndex = 0;
                                }

                                if (this.frameIndex >= n.frameCount - 1)
                                {
                                    size = 15;
                                }

                                // Frames advance only after more than size ticks have passed since
                                // lastFrameTick; the abs keeps the test working if Game.time ends
                                // up behind lastFrameTick.
                                if (MathUtil.abs(Game.time - this.lastFrameTick) > size)
                                {
                                    this.frameIndex++;

                                    if (this.frameIndex >= n.frameCount)
                                    {
                                        this.frameIndex = 0;
                                    }

                                    this.lastFrameTick = Game.time;
                                }

                                // Bubble frames are square, frameSize on each side, and stacked
                                // down the sheet.
                                paintContext.drawRegion(n.image, 0, this.frameIndex * n.frameSize, n.frameSize, n.frameSize, 0, this.posX + offset + 2, this.posY - 52, 3);
                            }
                        }
                    }
                }

                if (this.effect > 0)
                {
                    PaintContext cw = paintContext;
                    Creature _twin = this;

                    if (_twin.effect == 1)
                    {
                        // Effect 1 draws a still sprite at index row * 3 of the effect set, offset
                        // by columns 1 and 2 and lifted 3 px, with a bob of column 4 on odd
                        // phases.
                        BaseScreen.effects.drawSprite(0 + (effectOffsets[_twin.layoutIndex][3]) * 3, _twin.posX + (effectOffsets[_twin.layoutIndex][1]), _twin.posY + (effectOffsets[_twin.layoutIndex][2]) - 3 + (_twin.phaseOffset + Game.time / 7) % 2 * (effectOffsets[_twin.layoutIndex][4]), 0, 24, cw);
                    }

                    if (_twin.effect == 2)
                    {
                        // Effect 2 flips between sprite row * 3 + 1 and row * 3 + 2 every 4 ticks;
                        // for row 3 at time 8 this gives 1 + 0 + 9 = 10.
                        BaseScreen.effects.drawSprite(1 + Game.time / 4 % 2 + (effectOffsets[_twin.layoutIndex][3]) * 3, _twin.posX + (effectOffsets[_twin.layoutIndex][1]), _twin.posY + (effectOffsets[_twin.layoutIndex][2]) - 3 + (_twin.phaseOffset + Game.time / 7) % 2 * (effectOffsets[_twin.layoutIndex][4]), 0, 24, cw);
                    }
                }
            }
        }

        // drawLabel also returns early for these states, so this check only spares the call.
        if ((this.state != 99) && (this.state != 98))
        {
            drawLabel(paintContext, this.labelStyle, 0);
        }
    }

    /**
     * Draws the bar, icons, aura, name tag and extras above the sprite; it does nothing while the
     * menu is locked, for states 98 or 99, or for the local player unless customNameY is non-zero.
     */
    public final void drawLabel(PaintContext paintContext, byte labelType, int customNameY)
    {
        if (GameScreen.isMenuLocked((byte)0))
        {
            return;
        }
        else if ((GameScreen.localPlayer != null) && (GameScreen.localPlayer == this) && (customNameY == 0))
        {
            return;
        }
        else if ((this.state == 99) || (this.state == 98))
        {
            return;
        }
        else
        {

            int j = 0;

            if (this.status == 4)
            {
                j = 5;
            }

            // The top of the label sits above the sprite by nameGap plus one frame plus 18; status
            // 4 drops it 5 px.
            int i = this.posY - this.nameGap - this.frameHeight - 18 + j;

            // Wide bars are built from a 4 px left cap at atlas x 0, a right cap at x 47 and 40 px
            // middle tiles; with barWidth 100, (100 - 8) / 40 = 2, so tiles 0 and 1 are full and
            // tile 2 is 12 px wide.
            if (this.barWidth > 51)
            {

                paintContext.drawRegion(BaseScreen.buttonAtlas, 0, 2, 4, 13, 0, this.posX - this.barWidth / 2 + 2, i + 6, 3);
                paintContext.drawRegion(BaseScreen.buttonAtlas, 47, 2, 4, 13, 0, this.posX + this.barWidth / 2 - 2, i + 6, 3);

                int k = (this.barWidth - 8) / 40;

                for (int l = 0; l <= (this.barWidth - 8) / 40; l++)
                {
                    if (l == k)
                    {
                        paintContext.drawRegion(BaseScreen.buttonAtlas, 4, 2, (this.barWidth - 8) % 40, 13, 0, this.posX - this.barWidth / 2 + 4 + 20 + l * 40 - 20 + (this.barWidth - 8) % 40 / 2, i + 6, 3);
                    }
                    else
                    {
                        paintContext.drawRegion(BaseScreen.buttonAtlas, 4, 2, 40, 13, 0, this.posX - this.barWidth / 2 + 4 + 20 + l * 40, i + 6, 3);
                    }
                }
            }
            else
            {
                // Narrow bars always use the fixed 51 px piece, centred through anchor 3 (HCENTER
                // | VCENTER).
                paintContext.drawRegion(BaseScreen.buttonAtlas, 0, 2, 51, 13, 0, this.posX, i + 6, 3);
            }

            int iconOffset = this.posX;

            // While shakeTicks is positive the icons move 10 px left, and the aura, drawn 20 px
            // right of the icons, blinks: it shows on 12 of every 14 ticks.
            if (this.shakeTicks > 0)
            {
                iconOffset -= 10;
            }

            if (this.iconIndex > -1)
            {
                drawIcons(paintContext, iconOffset);
                iconOffset += 20;
            }
            else
            {
                iconOffset = this.posX;
            }

            if ((this.shakeTicks > 0) && (Game.time % 14 < 12))
            {
                drawAura(paintContext, iconOffset);
            }

            if (customNameY == 1)
            {
                BaseScreen.drawNameTag(paintContext, this.name, this.posX, i, 2, labelType, 7);
            }
            else
            {
                BaseScreen.drawNameTag(paintContext, this.name, this.posX, i, 2, labelType);
            }

            drawExtras(paintContext);
        }
    }

    /**
     * Draws an at most 18x18 crop of the creature centred on nameX, nameY, and only for state 1;
     * corpses draw a shadow 38 px lower instead.
     */
    public final void drawAt(PaintContext paintContext, int nameX, int nameY, int drawCorpseShadow)
    {
        if (this.state != 1)
        {
            return;
        }
        else
        {
            if (this.mode == 1)
            {
                Actor.drawShadow(paintContext, this.shadowSprite, this.shadowSrcX, this.shadowSrcY, nameX, nameY + 38, drawCorpseShadow);
            }
            else
            {

                Frame w = null;

                if ((w = Resources.loadFrame(this.spriteId, Resources.spriteSet, (short)5000)).image != null)
                {
                    if (this.imageWidth == 0)
                    {
                        this.frameHeight = Resources2.heightOf(w.image.platformImage) / this.frameCount;
                        this.imageWidth = Resources2.widthOf(w.image.platformImage);
                    }

                    int frameWidth = 18;
                    int frameHeight = 18;

                    // The crop shrinks to the frame size when the sprite is smaller than 18 px.
                    if (18 > this.frameHeight)
                    {
                        frameHeight = this.frameHeight;
                    }

                    if (18 > this.imageWidth)
                    {
                        frameWidth = this.imageWidth;
                    }

                    paintContext.drawRegion(w.image, this.imageWidth / 2 - frameWidth / 2 + this.offsetX, this.spriteOffset, frameWidth, frameHeight, 0, nameX, nameY, 3);
                }
            }
        }
    }

    /**
     * Moves swayOffset in steps of 4 between roughly -50 and 0; each tick has a 1 in
     * MathUtil.nextInt(40) chance of picking a new direction at random.
     */
    public final void updateAnimation()
    {
        if (this.id == -119)
        {
            return;
        }

        if ((MathUtil.nextInt(40)) == 0)
        {
            if (MathUtil.nextInt(2) == 0)
            {
                this.swayStep = 4;
            }
            else
            {
                this.swayStep = -4;
            }
        }

        // The bounds win over the random pick: at swayOffset 2 with a step of +4 the step flips to
        // -4, so the offset becomes -2.
        if ((this.swayOffset > 0) && (this.swayStep > 0))
        {
            this.swayStep = -4;
        }
        else if ((this.swayOffset < -50) && (this.swayStep < 0))
        {
            this.swayStep = 4;
        }

        this.swayOffset += this.swayStep;
    }

    /**
     * Sway only runs in game mode 4; the local player in state 99 sends a keep-alive every 100
     * ticks.
     */
    public final void update()
    {
        updateStats();
        resolveMovement(this.collider);

        if (Config.gameMode == 4)
        {
            updateAnimation();
        }

        if ((GameScreen.localPlayer != null) && (GameScreen.localPlayer == this))
        {
            Creature k = this;
            if ((k.state == 99) && (Game.time % 100 == 0))
            {
                Network.getInstance().sendKeepAlive();
            }
        }
    }

    /**
     * State 98 with a hovered item sends an interaction when the item's owner is the party owner
     * and otherwise opens a BaseScreen3 on that item; with no hover it does nothing. States 1 and
     * 2 start a local interaction, and every other state sends one.
     */
    public final void interact()
    {
        if (this.state == 98)
        {
            BaseScreen3 c;

            if ((GameScreen.hovered != null))
            {
                if ((GameScreen.game.party != null) && (GameScreen.game.party.ownerId == GameScreen.hovered.ownerId))
                {
                    Network.getInstance().sendInteract(this.id);

                    return;
                }

                (c = new BaseScreen3()).setTarget(GameScreen.hovered);
                Game.pushScreen(c);
            }
        }
        else if ((this.state == 2) || (this.state == 1))
        {
            startInteraction();
        }
        else
        {
            Network.getInstance().sendInteract(this.id);
        }
    }

    public final ActionButton getPanel()
    {
        return GameScreen.menuSelected;
    }

    /**
     * Acts only when at most one timer is pending, then triggers the same path as event 2 and
     * resets the timeout counter.
     */
    public final void onTimeout()
    {
        if (ClientState.timers.size() > 1)
        {
            return;
        }

        handleEvent(2);

        ClientState.timeoutTicks = 0;
    }

    public final void handleEvent(int input)
    {
        if (input == 2)
        {
            interact();
        }
    }

    public final int getState()
    {
        return this.state;
    }

    /**
     * Takes the first row whose sprite id matches; with no match, or with an effect other than 1
     * or 2, layoutIndex keeps its old value, so spriteId and effect must be set before this call.
     */
    public final void findLayoutIndex()
    {
        if ((this.effect == 1) || (this.effect == 2))
        {
            for (int idx = 0; idx < effectOffsets.length; idx++)
            {
                if (this.spriteId == effectOffsets[idx][0])
                {
                    this.layoutIndex = idx;
                    break;
                }
            }
        }
    }

    /**
     * After this call cinitclone must run again before any creature with an effect is drawn.
     */
    public static void clears()
    {
        effectOffsets = null;
    }
}
