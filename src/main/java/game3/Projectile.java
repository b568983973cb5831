/*
 * Represents an object placed in the world at a position kept 48 pixels inside the bounds of
 * bz.a_8, then moved in two phases. The first constructor throws it with random velocities and
 * gravity. The second aims it in a straight line at a point. update() runs the launch steps first.
 * Once they are used up, it starts one straight flight toward m_3 or toward a fixed point near the
 * top of the screen set by a_3. It ends after totSteps moves or after lc seconds. render() chooses
 * an image by category through pickImage, and loadIcon decides once whether that image is an
 * animation strip. dieWithEffect either hands the object to a MenuState or reports it through
 * Network.
 */
package game3;

/**
 * Object shown in the world. It is either thrown up with gravity or aimed at a point,
 * can then fly to a target once it has landed, and expires after a fixed lifetime.
 */
public final class Projectile extends bY {
    /** Timestamp of creation, used to compute lifetime. */
    private long act;
    /** Lifetime in seconds before auto-death. */
    private int lc;
    /** Counts movement steps made while flying to the target. */
    private int frm_cnt;
    /** Remaining steps of the initial launch movement. */
    private int stepsRemain;
    /** Number of steps of the flight to the target. */
    private int totSteps;
    /** Ticks since am_4 was set; am_4 is cleared after 40 ticks. */
    private int flashCtr;
    /** Launch kind: 0 = thrown up with gravity, 1 = aimed at a point. */
    private byte kind;
    public byte tier;
    public int power;
    /** True while flying to the target. */
    private boolean moving;
    /** Animated sprite strip (null if using a static frame). */
    private bQ anim;
    /** Static image frame used for category 99. */
    public static Frame specialImage;
    /** True once the image size has been checked for an animation strip. */
    private boolean anim_loaded;
    /** True while flying to the a_3 target; drawn shifted by cR.a.g. */
    private boolean returning;

    /**
     * Called from the static initializer; it has no body.
     */
    public static void cinitclone() {}

    /**
     * Sets up kind 0: aU_2 comes from cn.b(1, 5) and aV is the negation of cn.c(3, 10), so the
     * object starts moving upward. update then adds 2 to aV on each launch step, which bends the
     * path into an arc.
     */
    public Projectile(short objectId, byte category, String name, int x, int y, short imageId, byte colorIndex) {
        this.returning = false;
        this.anim = null;
        this.anim_loaded = false;
        this.O = objectId;
        this.al = category;
        this.dd = name;
        // Clamps the position to a 48-pixel margin inside bz.a_8's m_3 by N area; for example x =
        // 10 becomes 48, and x = m_3 becomes m_3 - 48.
        if (x < 48) {
            x = 48;
        }

        if (x > bz.a_8.m_3 - 48) {
            x = bz.a_8.m_3 - 48;
        }

        if (y < 48) {
            y = 48;
        }

        if (y > bz.a_8.N - 48) {
            y = bz.a_8.N - 48;
        }

        this.aM_2 = x;
        this.aN = y;
        this.P_4 = imageId;
        this.an_3 = colorIndex;
        // -1 marks the image size as not yet measured; render and loadIcon fill these fields in
        // from the image on the first draw.
        this.aX = -1;
        this.aW = -1;
        this.aU_2 = cn.b(1, 5);
        this.aV = -cn.c(3, 10);
        this.stepsRemain = cn.c(5, 12);
        // aY_2 is the speed used to divide a distance into steps; update lowers it to 8 once the
        // launch is over.
        this.aY_2 = 16;
        this.aT = 4;
        this.bA = 0;
        // For these two category-4 images, the marker under the object is drawn 20 pixels lower,
        // and render also skips the name label.
        if (this.al == 4 && (imageId == 10 || imageId == 286)) {
            this.bA = 20;
        }

        // bz.q is treated as milliseconds; update ends the object once (bz.q - act) / 1000 reaches
        // 60.
        this.act = bz.q;
        this.lc = 60;
        this.am_4 = false;
        this.kind = 0;
    }

    /**
     * Sets up kind 1 with no gravity: the whole vector to the target is split into steps of about
     * aY_2 = 8.
     */
    public Projectile(short objectId, byte category, String name, int x, int y, short imageId, byte colorIndex, int targetX, int targetY) {
        this.returning = false;
        this.anim = null;
        this.anim_loaded = false;
        this.O = objectId;
        this.al = category;
        this.dd = name;
        if (x < 48) {
            x = 48;
        }

        if (x > bz.a_8.m_3 - 48) {
            x = bz.a_8.m_3 - 48;
        }

        if (y < 48) {
            y = 48;
        }

        if (y > bz.a_8.N - 48) {
            y = bz.a_8.N - 48;
        }

        this.aM_2 = x;
        this.aN = y;
        this.P_4 = imageId;
        this.an_3 = colorIndex;
        this.aX = -1;
        this.aW = -1;
        this.aY_2 = 8;
        this.act = bz.q;
        this.lc = 60;
        this.am_4 = false;
        this.kind = 1;
        int dy = targetY - y;
        int dx = targetX - x;
        // A zero component is replaced by 1, so neither axis passed to bY.c is ever zero.
        if (dy == 0) {
            dy = 1;
        }

        if (dx == 0) {
            dx = 1;
        }

        int steps;
        // A quotient of 0 becomes 1, so the divisions below never divide by zero. Example: if bY.c
        // gives 100 for dx = 60 and dy = 80, then steps = 12, stepX = 5 and stepY = 6.
        if ((steps = bY.c(dx, dy) / this.aY_2) == 0) {
            steps = 1;
        }

        int stepX = dx / steps;
        int stepY = dy / steps;
        // Caps a per-step value at the full delta whenever cn.e of the step exceeds cn.e of the
        // delta.
        if (cn.e(stepX) > cn.e(dx)) {
            stepX = dx;
        }

        if (cn.e(stepY) > cn.e(dy)) {
            stepY = dy;
        }

        // The launch covers steps × step, and integer division drops the remainder; in the example
        // above that is 12 × 6 = 72 of 80 on the y axis.
        this.stepsRemain = steps;
        this.aU_2 = stepX;
        this.aV = stepY;
    }

    /**
     * In returning mode it draws through renderAt, shifted by cR.a.g. Otherwise it draws a marker
     * once the launch has ended, then one of three forms: the animation frame, a clipped region,
     * or the whole image. After that it draws either the label or the bw count.
     */
    public final void render(bC graphics) {
        if (this.returning) {
            this.renderAt(graphics, cR.a.g + this.aM_2, this.aN);
        } else {
            Frame image;
            if ((image = this.pickImage()) != null) {
                if (!this.anim_loaded) {
                    this.loadIcon(image);
                }

                if (image.a != null) {
                    if (this.aW < 0) {
                        this.aW = bE.a(image.a.a);
                    }

                    if (this.aX < 0) {
                        this.aX = bE.b(image.a.a);
                    }

                    int y = this.aN;
                    // The marker bk.z_2 appears only after the launch steps run out. It is raised
                    // by aS_2 / 10 and lowered by bA.
                    if (this.stepsRemain <= 0) {
                        graphics.a(bk.z_2, this.aM_2, y - this.aS_2 / 10 - 4 + this.bA, 33);
                    }

                    int frame;
                    if (this.anim != null) {
                        // Advances one frame for every 3 ticks of bz.E; an index above h - 1 falls
                        // back to frame 0.
                        frame = bz.E / 3 % this.anim.h;
                        this.anim.a(frame > this.anim.h - 1 ? 0 : frame, this.aM_2, this.aN, 0, 3, graphics);
                    } else if (this.aS_2 / 10 != 0) {
                        frame = this.aX;
                        graphics.a(image.a, 0, 0, this.aW, frame + this.aS_2 / 10, 0, this.aM_2, y, 33);
                    } else {
                        graphics.a(image.a, this.aM_2, y, 33);
                    }
                }
            }

            // Label mode: the name is shown for every object except the two category-4 images.
            // Otherwise only the bw count is shown, 18 pixels above the image height.
            if (cO.r == 1) {
                if (!(this.al == 4 && (this.P_4 == 10 || this.P_4 == 286))) {
                    byte labelColor = 0;
                    if (this.al == 3) {
                        labelColor = this.an_3;
                    }

                    this.renderLabel(graphics, labelColor, 0);
                }
            } else if (this.bw > 0) {
                bk.a(graphics, "( " + this.bw + " )", this.aM_2, this.aN - this.aP - this.aX - 18, 2, 6, 7);
            }
        }

    }

    /**
     * Draws only the image, with no marker and no label, at the given point. render calls it with
     * the cR.a.g offset while the object is returning.
     */
    public final void renderAt(bC graphics, int x, int y) {
        Frame image;
        if ((image = this.pickImage()) != null && image.a != null) {
            if (!this.anim_loaded) {
                this.loadIcon(image);
            }

            if (this.anim != null) {
                int frame = bz.E / 3 % this.anim.h;
                this.anim.a(frame > this.anim.h - 1 ? 0 : frame, x, y, 0, 3, graphics);
            } else {
                if (this.aX == 0) {
                    this.aX = bE.b(image.a.a);
                }

                graphics.a(image.a, x, y, 3);
            }
        }

    }

    /**
     * Runs once, guarded by anim_loaded. A 20×80 image gives 80 / 2 = 40 ≥ 20, so it becomes a
     * strip of 20×20 frames and aX = 20. A 20×30 image stays static with aX = 30.
     */
    private void loadIcon(Frame image) {
        if (image != null && image.a != null) {
            int width = bE.a(image.a.a);
            int height = bE.b(image.a.a);
            // an image at least twice as tall as wide is a strip of square frames
            if (height / 2 >= width) {
                this.anim = new bQ(image.a, width, width);
            }

            this.anim_loaded = true;
            this.aX = this.anim != null ? width : height;
        }
    }

    /**
     * Does nothing while ct.c((byte) 0) is true. The name uses an_3's style, and the bw count sits
     * 10 pixels above the name.
     */
    public final void renderLabel(bC graphics, byte colorIndex, int mode) {
        if (!ct.c((byte) 0)) {
            if (mode == 0) {
                bk.a(this.an_3).a(graphics, this.dd, this.aM_2, this.aN - this.aP - this.aX - 18, 2);
            }

            if (this.bw > 0) {
                bk.a(graphics, "( " + this.bw + " )", this.aM_2, this.aN - this.aP - this.aX - 28, 2, 6, 7);
            }

        }
    }

    /**
     * A negative image id returns null. Each listed category selects its own an table and short
     * value, and any other category returns null, so nothing is drawn.
     */
    private Frame pickImage() {
        if (this.P_4 < 0) {
            return null;
        } else if (this.al == 99) {
            return specialImage;
        } else if (this.al == 3) {
            return an.a(this.P_4, an.e, (short) 3000);
        } else if (this.al == 4) {
            return an.a(this.P_4, an.f, (short) 2000);
        } else if (this.al == 5) {
            return an.a(this.P_4, an.j, (short) 6000);
        } else if (this.al == 7) {
            return an.a(this.P_4, an.k, (short) 6500);
        } else if (this.al == 109) {
            return an.a(this.P_4, an.a, (short) 23000);
        } else {
            return this.al == 105 ? an.a(this.P_4, an.q, (short) 20000) : null;
        }
    }

    public final void renderName(bC graphics, int x, int y) {
        bk.a(graphics, this.dd, x + 48, y, 1, this.an_3);
    }

    /**
     * Does nothing once ai_3 marks the object as dead.
     */
    public final void update() {
        if (!this.ai_3) {
            // A launch step. For kind 0, aV grows by 2 each step: -8, -6, -4 and so on, so the
            // object rises and then falls.
            if (this.stepsRemain > 0) {
                this.aM_2 += this.aU_2;
                this.aN += this.aV;
                if (this.kind == 0) {
                    this.aV += 2;
                }

                --this.stepsRemain;
            }

            // This check is repeated on every tick while stepsRemain is 0 and ct.az is 8.
            if (this.stepsRemain == 0 && ct.az == 8) {
                cH.a(false);
            }

            int dx;
            int dy;
            // A flight step. The object dies on move totSteps, which is one more than the computed
            // step count.
            if (this.moving) {
                ++this.frm_cnt;
                this.aM_2 += this.aU_2;
                this.aN += this.aV;
                if (this.frm_cnt >= this.totSteps) {
                    this.ai_3 = true;
                }
            } else if (this.stepsRemain <= 0) {
                if (this.stepsRemain == 0) {
                    this.aY_2 = 8;
                }

                // Homes on m_3's x position and half its height above its aN. This is computed
                // only once, because moving sends later ticks into the branch above.
                if (this.m_3 != null) {
                    this.be = this.m_3.aM_2;
                    this.bf = this.m_3.aN - this.m_3.aX / 2;
                    dx = this.be - this.aM_2;
                    if ((dy = this.bf - this.aN) == 0) {
                        dy = 1;
                    }

                    if (dx == 0) {
                        dx = 1;
                    }

                    int steps;
                    if ((steps = bY.c(dx, dy) / this.aY_2) == 0) {
                        steps = 1;
                    }

                    this.aU_2 = dx / steps;
                    this.aV = dy / steps;
                    if (cn.e(this.aU_2) > cn.e(dx)) {
                        this.aU_2 = dx;
                    }

                    if (cn.e(this.aV) > cn.e(dy)) {
                        this.aV = dy;
                    }

                    this.frm_cnt = 0;
                    this.totSteps = steps + 1;
                    this.stepsRemain = 0;
                    this.moving = true;
                }

                // Heads for y = 60 at bp.h - 40 or bp.h + 100, depending on a_3.g. aM_2 first has
                // cR.a.g subtracted; while returning, render adds cR.a.g back.
                if (this.a_3 != null) {
                    if (this.a_3.g == 0) {
                        this.be = bp.h - 40;
                    } else {
                        this.be = bp.h + 100;
                    }

                    this.bf = 60;
                    this.aM_2 -= cR.a.g;
                    dx = this.be - this.aM_2;
                    if ((dy = this.bf - this.aN) == 0) {
                        dy = 1;
                    }

                    if (dx == 0) {
                        dx = 1;
                    }

                    int steps;
                    if ((steps = bY.c(dx, dy) / this.aY_2) == 0) {
                        steps = 1;
                    }

                    this.aU_2 = dx / steps;
                    this.aV = dy / steps;
                    if (cn.e(this.aU_2) > cn.e(dx)) {
                        this.aU_2 = dx;
                    }

                    if (cn.e(this.aV) > cn.e(dy)) {
                        this.aV = dy;
                    }

                    this.frm_cnt = 0;
                    this.totSteps = steps + 1;
                    this.stepsRemain = 0;
                    this.moving = true;
                    this.returning = true;
                }
            }

            // am_4 is set by dieWithEffect when the object is reported to Network; it is cleared
            // on the 41st tick after that.
            if (this.am_4) {
                ++this.flashCtr;
                if (this.flashCtr > 40) {
                    this.am_4 = false;
                    this.flashCtr = 0;
                }
            }

            // Example: with act = 1000 and bz.q = 61000, (60000 / 1000) = 60 ≥ 60, so the object
            // dies.
            if ((bz.q - this.act) / 1000L >= this.lc) {
                this.ai_3 = true;
            }

            if (F.u == 4) {
                this.wobble();
            }

            // w_4 moves forward by exactly 1000 rather than jumping to now, so missed seconds are
            // counted down one per tick.
            if (this.bw > 0 && bz.q - this.w_4 > 1000L) {
                --this.bw;
                this.w_4 += 1000L;
            }

        }
    }

    /**
     * When cn.f(40) returns 0, a new direction is drawn at random. The bounds then reverse aT,
     * keeping aS_2 swinging between about -52 and 4.
     */
    public final void wobble() {
        if (cn.f(40) == 0) {
            if (cn.f(2) == 0) {
                this.aT = 4;
            } else {
                this.aT = -4;
            }
        }

        if (this.aS_2 > 0 && this.aT > 0) {
            this.aT = -4;
        } else if (this.aS_2 < -50 && this.aT < 0) {
            this.aT = 4;
        }

        this.aS_2 += this.aT;
    }

    public final void kill() {
        this.dieWithEffect(2);
    }

    /**
     * Does nothing if the object is already dead. If c is set, it posts a MenuState built from the
     * name, aZ.bj and c, then marks the object dead. Otherwise it only reports O and al to Network
     * and starts the am_4 flag.
     */
    public final void dieWithEffect(int effect) {
        if (!this.ai_3) {
            if (super.c != null) {
                bY base = this;
                MenuState state;
                (state = new MenuState()).a((byte) 1, base.dd, aZ.bj, base.c, (short) -1);
                bz.a(state);
                base.ai_3 = true;
            } else {
                Network.a().b(this.O, this.al);
                this.am_4 = true;
            }

        }
    }

    static {
        // Registers the class under 0, then runs cinitclone.
        Static.regClass(0);
        cinitclone();
    }

    /**
     * After this call, category-99 objects draw nothing until specialImage is assigned again.
     */
    public static void clears() {
        specialImage = null;
    }
}
