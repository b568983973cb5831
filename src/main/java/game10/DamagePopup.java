/*
 * Controls a popup actor that shows an image looked up from its group and itemId, plus a label or
 * a stack count. The first constructor throws it upward under gravity for a random number of
 * steps. The second flies it in a straight line toward a given point. Once those steps run out,
 * tick steers it toward a target actor or, when an anchor is set, toward a fixed screen point;
 * from the anchor case on, render draws it relative to the overlay's offsetX. It is marked dead
 * when its homing flight ends or when lifetime has passed since startTime. die either opens a menu
 * for an owner or reports to the Dispatcher and starts a flash.
 */
package game10;

public final class DamagePopup extends Actor2 {
    /**
     * GameState2.time at construction; tick divides the elapsed difference by 1000 and compares it
     * with lifetime (60).
     */
    private long startTime;
    private int lifetime;
    private int elapsed;
    /**
     * Steps left in the initial flight; random in the first constructor and the computed step
     * count in the second. When it reaches zero, homing can start.
     */
    private int steps;
    private int totalSteps;
    private int pulseTimer;
    /**
     * 0 adds 2 to velY each initial step as gravity; 1, set by the targeted constructor, keeps a
     * straight line.
     */
    private byte mode;
    public byte kind;
    public int spawnDelay;
    /**
     * Set once homing velocities are computed; elapsed then counts up to totalSteps, and reaching
     * it kills the popup.
     */
    private boolean moving;
    /**
     * Set by the anchor path in tick, which moves posX into overlay-relative space; render then
     * adds offsetX back through renderAt.
     */
    private boolean trackingTarget = false;
    public static LoadResult defaultTemplate;
    /**
     * Built by loadIcon only when the image is at least twice as tall as wide; otherwise stays
     * null and the plain image is drawn.
     */
    private SpriteSheet icon = null;
    private boolean iconLoaded = false;


    public final void render(Painter painter) {
        if (this.trackingTarget) {
            this.renderAt(painter, MenuScreen2.overlay.offsetX + this.posX, this.posY);
        } else {
            Object ignored = null;
            LoadResult template;
            if ((template = this.getTemplate()) != null && template.image != null) {
                if (!this.iconLoaded) {
                    this.loadIcon(template);
                }

                if (this.iconWidth < 0) {
                    this.iconWidth = Image.widthOf(template.image.data);
                }

                if (this.iconHeight < 0) {
                    this.iconHeight = Image.heightOf(template.image.data);
                }

                int y = this.posY;
                // The coin is drawn only after the initial burst ends. wobbleOffset moves in steps
                // of 4 and turns back above 0 or below -50, so from a multiple of 4 in that band
                // it stays within -52 to 4, and /10 lifts the coin by up to 5 px.
                if (this.steps <= 0) {
                    painter.drawImage(Assets.goldIcon, posX,
                            y - (this.wobbleOffset / 10) - 4 + this.yOffset, 33);
                }

                if (this.icon != null) {
                    // Advances one sprite frame every 3 values of GameState2.frame, wrapping at
                    // frameCount.
                    int i1 = GameState2.frame / 3 % this.icon.frameCount;
                    this.icon.drawFrame(i1 > this.icon.frameCount - 1 ? 0 : i1, posX, y, 0, 3, painter);
                } else if (this.wobbleOffset / 10 != 0) {
                    painter.drawRegion(
                            template.image, 0, 0, this.iconWidth,
                            this.iconHeight + this.wobbleOffset / 10, 0, posX, y, 33
                    );
                } else {
                    painter.drawImage(template.image, posX, y, 33);
                }
            }

            // In mode 1 the label is shown, except for group 4 items 10 and 286, which also get
            // the 20 px yOffset; only group 3 passes its color as the byte argument.
            if (ChatPanel2.mode == 1) {
                if (!(this.group == 4 && (this.itemId == 10 || this.itemId == 286))) {
                    byte b1 = 0;

                    if (this.group == 3) {
                        b1 = this.color;
                    }

                    this.renderInfo(painter, b1, 0);
                }
            } else if (this.stackCount > 0) {
                // Outside mode 1 only the count is drawn, 18 px above the label and icon height.
                Assets.drawString(
                        painter,
                        new StringBuffer("( ").append(this.stackCount).append(" )").toString(),
                        posX, this.posY - this.labelHeight - this.iconHeight - 18, 2, 6, 7
                );
            }
        }
    }

    /**
     * Draws at caller-given coordinates with anchor 3, without the coin or the wobble trim; the
     * tracking branch of render uses this.
     */
    public final void renderAt(Painter painter, int x, int y) {
        Object ignored = null;
        LoadResult template;
        if ((template = this.getTemplate()) != null && template.image != null) {
            if (!this.iconLoaded) {
                this.loadIcon(template);
            }

            if (this.icon != null) {
                int i3 = GameState2.frame / 3 % this.icon.frameCount;
                this.icon.drawFrame(i3 > this.icon.frameCount - 1 ? 0 : i3, x, y, 0, 3, painter);
            } else {
                if (this.iconHeight == 0) {
                    this.iconHeight = Image.heightOf(template.image.data);
                }

                painter.drawImage(template.image, x, y, 3);
            }
        }

    }

    /**
     * Draws nothing while input is blocked. The label sits 18 px above the icon and the count 28
     * px above it, so the count clears the label.
     */
    public final void renderInfo(Painter painter, byte b, int i) {
        if (GameScreen.isInputBlocked((byte) 0)) {
            return;
        }

        if (i == 0) {
            Assets.colorFor(this.color).drawText(painter, this.label, posX, this.posY - this.labelHeight - this.iconHeight - 18, 2);
        }

        if (this.stackCount > 0) {
            Assets.drawString(
                    painter,
                    new StringBuffer("( ").append(this.stackCount).append(" )").toString(), posX,
                    this.posY - this.labelHeight - this.iconHeight - 28, 2, 6, 7
            );
        }

    }

    public final void renderName(Painter painter, int x, int y) {
        // Places the label 48 px right of the given x.
        Assets.drawString(painter, this.label, x + 48, y, 1, this.color);
    }

    /**
     * Runs once per game tick, in this order: initial flight, homing setup or homing motion, flash
     * timer, lifetime check, wobble, stack countdown.
     */
    public final void tick() {
        if (!this.dead) {
            if (this.steps > 0) {
                posX += this.velX;
                posY += this.velY;
                // For example, velY -8 with gravity reaches 0 after 4 steps, the top of the arc.
                if (this.mode == 0) {
                    velY += 2;
                }

                --this.steps;
            }

            // Fires on every tick where steps is 0 in scene state 8, including ticks after homing
            // has reset steps to 0.
            if (this.steps == 0 && GameScreen.sceneState == 8) {
                TutorialHint.handleConfirm(false);
            }

            if (this.moving) {
                ++this.elapsed;
                posX += this.velX;
                posY += this.velY;
                if (this.elapsed >= this.totalSteps) {
                    this.dead = true;
                }
            } else if (this.steps <= 0) {
                if (this.steps == 0) {
                    // Homing always runs at speed 8, even for popups built with speed 16.
                    this.speed = 8;
                }

                int dx;
                int dy;
                int dist;
                if (this.target != null) {
                    // Aims at the target's vertical centre, half its iconHeight above posY.
                    this.targetX = this.target.posX;
                    this.targetY = this.target.posY - this.target.iconHeight / 2;
                    // Zero deltas become 1, and dist is kept at least 1 so the divisions below
                    // cannot divide by zero.
                    if ((dy = this.targetY - posY) == 0) {
                        dy = 1;
                    }

                    if ((dx = this.targetX - posX) == 0) {
                        dx = 1;
                    }

                    if ((dist = distance(dx, dy) / this.speed) == 0) {
                        dist = 1;
                    }

                    // For example, if distance returns 100 at speed 8, dist is 12 and dx 80, dy 60
                    // give velocity (6, 5) for 13 steps.
                    this.velX = dx / dist;
                    this.velY = dy / dist;
                    if (GameMath.abs(this.velX) > GameMath.abs(dx)) {
                        this.velX = dx;
                    }

                    if (GameMath.abs(this.velY) > GameMath.abs(dy)) {
                        this.velY = dy;
                    }

                    this.elapsed = 0;
                    this.totalSteps = dist + 1;
                    this.steps = 0;
                    this.moving = true;
                }

                // When both target and anchor are set, this block runs second and its velocities
                // replace the target's.
                if (this.anchor != null) {
                    if (this.anchor.top == 0) {
                        this.targetX = GameCanvas.halfWidth - 40;
                    } else {
                        this.targetX = GameCanvas.halfWidth + 100;
                    }

                    this.targetY = 60;
                    // Converts to overlay-relative x; render adds offsetX back once trackingTarget
                    // is set.
                    posX -= MenuScreen2.overlay.offsetX;
                    if ((dy = this.targetY - posY) == 0) {
                        dy = 1;
                    }

                    if ((dx = this.targetX - posX) == 0) {
                        dx = 1;
                    }

                    if ((dist = distance(dx, dy) / this.speed) == 0) {
                        dist = 1;
                    }

                    this.velX = dx / dist;
                    this.velY = dy / dist;
                    if (GameMath.abs(this.velX) > GameMath.abs(dx)) {
                        this.velX = dx;
                    }

                    if (GameMath.abs(this.velY) > GameMath.abs(dy)) {
                        this.velY = dy;
                    }

                    this.elapsed = 0;
                    this.totalSteps = dist + 1;
                    this.steps = 0;
                    this.moving = true;
                    this.trackingTarget = true;
                }
            }

            // The flash that die starts lasts 41 ticks before pulseTimer resets.
            if (this.flashing) {
                ++this.pulseTimer;
                if (this.pulseTimer > 40) {
                    this.flashing = false;
                    this.pulseTimer = 0;
                }
            }

            if ((GameState2.time - startTime) / 1000L >= (long) this.lifetime) {
                this.dead = true;
            }

            if (Config.stage == 4) {
                this.updateSpeed();
            }

            // lastBadgeTick advances by exactly 1000 rather than jumping to now, so after a stall
            // the missed seconds are taken off one per tick.
            if (this.stackCount > 0 && GameState2.time - this.lastBadgeTick > 1000L) {
                --this.stackCount;
                this.lastBadgeTick += 1000L;
            }
        }

    }

    /**
     * Called each tick on stage 4. When nextRandom(40) returns 0, it picks a new direction at
     * random, then bounces between the 0 and -50 limits.
     */
    public final void updateSpeed() {
        if (GameMath.nextRandom(40) == 0) {
            if (GameMath.nextRandom(2) == 0) {
                this.wobbleStep = 4;
            } else {
                this.wobbleStep = -4;
            }
        }

        if (this.wobbleOffset > 0 && this.wobbleStep > 0) {
            this.wobbleStep = -4;
        } else if (this.wobbleOffset < -50 && this.wobbleStep < 0) {
            this.wobbleStep = 4;
        }

        this.wobbleOffset += this.wobbleStep;
    }

    public final void onHit() {
        this.die(2);
    }

    /**
     * With an owner, it shows a ShopMenu with the label and dieText and marks the popup dead.
     * Without one, it reports id and group and flashes, but the popup stays alive.
     */
    public final void die(int reason) {
        if (!this.dead) {
            if (this.owner != null) {
                Actor2 self = this;
                ShopMenu menu;
                (menu = new ShopMenu()).init(
                        (byte) 1, self.label, Strings.dieText,
                        self.owner, (short) -1
                );
                GameState2.show(menu);
                self.dead = true;
            } else {
                Dispatcher.getInstance().report(this.id, this.group);
                this.flashing = true;
            }

        }
    }

    /**
     * For example, a 20x60 image passes 30 >= 20 and becomes a sheet of 20x20 frames with
     * iconHeight 20. A 20x30 image fails, so iconHeight is 30. iconLoaded is set either way, so
     * the check is not repeated.
     */
    private void loadIcon(LoadResult template) {
        if (template != null && template.image != null) {
            int width = Image.widthOf(template.image.data);
            int height;
            if ((height = Image.heightOf(template.image.data)) / 2 >= width) {
                this.icon = new SpriteSheet(template.image, width, width);
            }

            this.iconLoaded = true;
            this.iconHeight = this.icon != null ? width : height;
        }
    }

    /**
     * Negative itemIds and unlisted groups give null, and render then draws no image. Group 99
     * shares defaultTemplate, and the other listed groups look up their own set with a fixed base
     * value.
     */
    private LoadResult getTemplate() {
        if (this.itemId < 0) {
            return null;
        } else if (this.group == 99) {
            return defaultTemplate;
        } else if (this.group == 3) {
            return Display.lookup(this.itemId, Display.swordSet, (short) 3000);
        } else if (this.group == 4) {
            return Display.lookup(this.itemId, Display.armorSet, (short) 2000);
        } else if (this.group == 5) {
            return Display.lookup(this.itemId, Display.bowSet, (short) 6000);
        } else if (this.group == 7) {
            return Display.lookup(this.itemId, Display.staffSet, (short) 6500);
        } else if (this.group == 109) {
            return Display.lookup(this.itemId, Display.miscSet, (short) 23000);
        } else {
            return this.group == 105 ? Display.lookup(this.itemId, Display.potionSet, (short) 20000) : null;
        }
    }

    /**
     * Clamps the spawn point to 48 px inside the arena; for example, x 490 in a 500-wide arena
     * becomes 452. It then starts an upward burst with random sideways speed and a random step
     * count.
     */
    public DamagePopup(short id, byte group, String label, int x, int y, short itemId, byte color) {
        this.id = id;
        this.group = group;
        this.label = label;
        if (x < 48) {
            x = 48;
        }

        if (x > GameState2.arena.width - 48) {
            x = GameState2.arena.width - 48;
        }

        if (y < 48) {
            y = 48;
        }

        if (y > GameState2.arena.height - 48) {
            y = GameState2.arena.height - 48;
        }

        this.posX = x;
        this.posY = y;
        this.itemId = itemId;
        this.color = color;
        // -1 tells render that width and height are still to be read from the image.
        this.iconHeight = -1;
        this.iconWidth = -1;
        this.velX = GameMath.nextSignedRandomInRange(1, 5);
        this.velY = -GameMath.nextRandomInRange(3, 10);
        this.steps = GameMath.nextRandomInRange(5, 12);
        this.speed = 16;
        this.wobbleStep = 4;
        this.yOffset = 0;
        if (group == 4 && (itemId == 10 || itemId == 286)) {
            this.yOffset = 20;
        }

        this.startTime = GameState2.time;
        this.lifetime = 60;
        this.flashing = false;
        this.mode = 0;
    }

    /**
     * Flies straight to (targetX, targetY) from the clamped start, at speed 8 with no gravity.
     * steps is the computed step count, so homing begins right after arrival.
     */
    public DamagePopup(short id, byte group, String label, int x, int y, short itemId, byte color, int targetX, int targetY) {
        this.id = id;
        this.group = group;
        this.label = label;
        if (x < 48) {
            x = 48;
        }

        if (x > GameState2.arena.width - 48) {
            x = GameState2.arena.width - 48;
        }

        if (y < 48) {
            y = 48;
        }

        if (y > GameState2.arena.height - 48) {
            y = GameState2.arena.height - 48;
        }

        this.posX = x;
        this.posY = y;
        this.itemId = itemId;
        this.color = color;
        this.iconHeight = -1;
        this.iconWidth = -1;
        this.speed = 8;
        this.startTime = GameState2.time;
        this.lifetime = 60;
        this.flashing = false;
        this.mode = 1;
        Object ignored = null;
        // Deltas are measured from the clamped x and y, not from the raw arguments.
        int dy = targetY - y;
        int dx;
        if ((dx = targetX - x) == 0) {
            dx = 1;
        }

        if (dy == 0) {
            dy = 1;
        }

        int dist = 0;
        int stepX = 0;
        int stepY = 0;
        if ((dist = distance(dx, dy) / this.speed) == 0) {
            dist = 1;
        }

        stepX = dx / dist;
        stepY = dy / dist;
        if (GameMath.abs(stepX) > GameMath.abs(dx)) {
            stepX = dx;
        }

        if (GameMath.abs(stepY) > GameMath.abs(dy)) {
            stepY = dy;
        }

        this.steps = dist;
        this.velX = stepX;
        this.velY = stepY;
    }


    public static void cinitclone() {
    }

    static {
        // Registers the class with Static under index 0 on load.
        Static.regClass(0);
        cinitclone();
    }

    /**
     * Drops the shared template so it can be reassigned.
     */
    public static void clears() {
        defaultTemplate = null;
    }
}
