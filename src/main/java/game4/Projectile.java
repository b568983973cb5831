/*
 * Models an actor that first launches from its spawn point, either on a gravity arc or in straight
 * steps toward a given point. It then flies in straight steps to a target actor or to a fixed
 * screen point for home. update runs the launch countdown, then sets up and advances the straight
 * flight, which ends by marking the actor dead. It also expires the actor after lifetime seconds
 * and decays the stack count. render draws a frame-strip animation or a single image cropped by
 * the wobble, plus a name or stack label. die either posts a RoomInfo notice for owned projectiles
 * or reports id and type through Network.
 */
package game4;

public final class Projectile extends Actor {
    /**
     * GameState.q at creation, compared in milliseconds divided by 1000 against lifetime in
     * seconds.
     */
    private long startTime;
    private int lifetime;
    /**
     * Frames flown so far in the straight flight. The actor dies once this reaches steps.
     */
    private int elapsed;
    /**
     * Frames left in the launch phase. Once it reaches 0 it stays there, and the flight is set up.
     */
    private int delay;
    private int steps;
    /**
     * Frames since hitFlash was set. It resets after 40.
     */
    private int flashTime;
    /**
     * 0 adds gravity to dy during launch, 1 moves in constant steps.
     */
    private byte mode;
    public byte kind;
    public int value;
    private boolean flying;
    /**
     * Set once the flight heads to home, after x was turned into screen space. render then adds
     * the camera offset back.
     */
    private boolean trailing = false;
    public static AnimFrames defaultImage;
    private TileStrip animation = null;
    /**
     * Lets loadImage succeed once. It stays false while no image is found, so loading is retried
     * each draw.
     */
    private boolean imageLoaded = false;

    static {
        Static.regClass(0);
        cinitclone();
    }

    public Projectile(short id, byte type, String name, int x, int y, short itemId, byte colorIndex) {
        this.id = id;
        this.type = type;
        this.name = name;
        // Keeps the spawn 48 pixels inside the map size a_8.m_3 by a_8.N. For example, x 10
        // becomes 48.
        if (x < 48) {
            x = 48;
        }
        if (x > GameState.a_8.m_3 - 48) {
            x = GameState.a_8.m_3 - 48;
        }
        if (y < 48) {
            y = 48;
        }
        if (y > GameState.a_8.N - 48) {
            y = GameState.a_8.N - 48;
        }
        this.x = x;
        this.y = y;
        this.itemId = itemId;
        this.colorIndex = colorIndex;
        this.imageHeight = -1;
        this.imageWidth = -1;
        // Random sideways drift and upward launch. Gravity adds 2 per frame, so a dy of -10
        // reaches 0 after five frames.
        this.dx = MathUtil.b(1, 5);
        this.dy = -MathUtil.c(3, 10);
        this.delay = MathUtil.c(5, 12);
        this.speedDiv = 16;
        this.wobble = 4;
        this.labelOffset = 0;
        // Type 4 items 10 and 286 sit 20 pixels lower and get no name label in render.
        if (this.type == 4 && (itemId == 10 || itemId == 286)) {
            this.labelOffset = 20;
        }
        this.startTime = GameState.q;
        this.lifetime = 60;
        this.hitFlash = false;
        this.mode = 0;
    }

    public Projectile(short id, byte type, String name, int x, int y, short itemId, byte colorIndex, int targetX, int targetY) {
        this.id = id;
        this.type = type;
        this.name = name;
        if (x < 48) {
            x = 48;
        }
        if (x > GameState.a_8.m_3 - 48) {
            x = GameState.a_8.m_3 - 48;
        }
        if (y < 48) {
            y = 48;
        }
        if (y > GameState.a_8.N - 48) {
            y = GameState.a_8.N - 48;
        }
        this.x = x;
        this.y = y;
        this.itemId = itemId;
        this.colorIndex = colorIndex;
        this.imageHeight = -1;
        this.imageWidth = -1;
        this.speedDiv = 8;
        this.startTime = GameState.q;
        this.lifetime = 60;
        this.hitFlash = false;
        this.mode = 1;
        Object o = null;
        // per-step movement toward the target point
        int dxTotal = targetY - y;
        // dyTotal holds the horizontal distance and dxTotal, set just above, the vertical one.
        // stepX comes from dyTotal and stepY from dxTotal.
        int dyTotal = targetX - x;
		Projectile a1 = this;
        // Zero distances become 1, so Actor.c never gets two zeros and each axis keeps a
        // direction.
        if (dxTotal == 0) {
            dxTotal = 1;
        }
        if (dyTotal == 0) {
            dyTotal = 1;
        }
        int unused1 = 0;
        int unused2 = 0;
        int stepCount;
        // The step count is Actor.c's value divided by speedDiv 8, at least 1. If Actor.c gives
        // 80, that is ten steps of one tenth of each distance.
        if ((stepCount = Actor.c(dyTotal, dxTotal) / a1.speedDiv) == 0) {
            stepCount = 1;
        }
        int stepX = dyTotal / stepCount;
        int stepY = dxTotal / stepCount;
        if (MathUtil.e(stepX) > MathUtil.e(dyTotal)) {
            stepX = dyTotal;
        }
        if (MathUtil.e(stepY) > MathUtil.e(dxTotal)) {
            stepY = dxTotal;
        }
        // The launch lasts stepCount frames. Integer steps can fall short: 85 over 10 steps moves
        // 8 each, 80 in all.
        a1.delay = stepCount;
        a1.dx = stepX;
        a1.dy = stepY;
    }

    @Override
	public final void render(ScreenGraphics g) {
        if (this.trailing) {
            // x is in screen space here, so the camera offset is added back before drawing.
            this.renderAt(g, Camera.a.g + this.x, this.y);
            return;
        }
        Object o = null;
        AnimFrames frames = this.findImage();
        if (!this.imageLoaded) {
            this.loadImage(frames);
        }
        if (frames != null && frames.a != null) {
            // -1 marks the size as not yet measured. It is cached on the first draw.
            if (this.imageWidth < 0) {
                this.imageWidth = ImageLoader.a(frames.a.a);
            }
            if (this.imageHeight < 0) {
                this.imageHeight = ImageLoader.b(frames.a.a);
            }
            int y = this.y;
            if (this.delay <= 0) {
                // Once the launch is over, Widget.z_2 is drawn at the image, raised by
                // wobbleOffset/10.
                g.a(Widget.z_2, this.x, y - this.wobbleOffset / 10 - 4 + this.labelOffset, 33);
            }
            if (this.animation != null) {
                // The frame advances every 3 ticks of GameState.E and wraps by the strip's frame
                // count h. For example, E 20 with 4 frames gives 6 % 4 = 2.
                int frame = GameState.E / 3 % this.animation.h;
                this.animation.a(frame > this.animation.h - 1 ? 0 : frame, this.x, this.y, 0, 3, g);
            } else if (this.wobbleOffset / 10 != 0) {
                // A negative wobble shortens the drawn height. wobbleOffset -30 removes 3 pixel
                // rows.
                g.a(frames.a, 0, 0, this.imageWidth, this.imageHeight + this.wobbleOffset / 10, 0, this.x, y, 33);
            } else {
                g.a(frames.a, this.x, y, 33);
            }
        }
        if (Images.r == 1) {
			Actor self = this;
            // With Images.r 1 the name is drawn except for type 4 items 10 and 286. colorIndex is
            // passed only for type 3. Otherwise only a stack count is shown.
            if ((this.type == 4 && (self.itemId == 10 || self.itemId == 286) ? 1 : 0) == 0) {
                byte b1 = 0;
                if (this.type == 3) {
                    b1 = this.colorIndex;
                }
                this.renderLabel(g, b1, 0);
                return;
            }
        } else if (this.stack > 0) {
            // The stack count floats 18 pixels above the image top.
            Widget.a(g, new StringBuffer("( ").append(this.stack).append(" )").toString(), this.x, this.y - this.elevation - this.imageHeight - 18, 2, 6, 7);
        }
    }

    public final void renderAt(ScreenGraphics g, int px, int py) {
        Object o = null;
        AnimFrames frames;
        // Draws at the given point with anchor 3 rather than render's 33, and without wobble or
        // labels.
        if ((frames = this.findImage()) != null && frames.a != null) {
            if (!this.imageLoaded) {
                this.loadImage(frames);
            }
            if (this.animation != null) {
                int frame = GameState.E / 3 % this.animation.h;
                this.animation.a(frame > this.animation.h - 1 ? 0 : frame, px, py, 0, 3, g);
                return;
            }
            if (this.imageHeight == 0) {
                this.imageHeight = ImageLoader.b(frames.a.a);
            }
            g.a(frames.a, px, py, 3);
        }
    }

    // images at least twice as tall as wide are treated as vertical frame strips
    private void loadImage(AnimFrames frames) {
        if (frames != null && frames.a != null) {
            int w = ImageLoader.a(frames.a.a);
            int h;
            // For example, a 16x48 image gives 48/2 = 24 >= 16, so it becomes a strip of 16x16
            // frames, and imageHeight becomes 16.
            if ((h = ImageLoader.b(frames.a.a)) / 2 >= w) {
                this.animation = new TileStrip(frames.a, w, w);
            }
            this.imageLoaded = true;
            this.imageHeight = this.animation != null ? w : h;
        }
    }

    @Override
	public final void renderLabel(ScreenGraphics g, byte b1, int py) {
        // Nothing is labelled while GameScreen.c((byte) 0) holds.
        if (GameScreen.c((byte) 0)) {
            return;
        }
        // The name is drawn only when py is 0. The stack count then goes 28 pixels up so it clears
        // the name.
        if (py == 0) {
            Widget.a(this.colorIndex).a(g, this.name, this.x, this.y - this.elevation - this.imageHeight - 18, 2);
        }
        if (this.stack > 0) {
			Widget.a(g, new StringBuffer("( ").append(this.stack).append(" )").toString(), this.x, this.y - this.elevation - this.imageHeight - 28, 2, 6, 7);
        }
    }

    private AnimFrames findImage() {
        // The type selects the ItemFactory table and number passed with itemId. Negative ids and
        // other types give null, and render then draws no image.
        if (this.itemId < 0) {
            return null;
        }
        if (this.type == 99) {
            return defaultImage;
        }
        if (this.type == 3) {
            return ItemFactory.a(this.itemId, ItemFactory.e, (short) 3000);
        }
        if (this.type == 4) {
            return ItemFactory.a(this.itemId, ItemFactory.f, (short) 2000);
        }
        if (this.type == 5) {
            return ItemFactory.a(this.itemId, ItemFactory.j, (short) 6000);
        }
        if (this.type == 7) {
            return ItemFactory.a(this.itemId, ItemFactory.k, (short) 6500);
        }
        if (this.type == 109) {
            return ItemFactory.a(this.itemId, ItemFactory.a, (short) 23000);
        }
        if (this.type == 105) {
            return ItemFactory.a(this.itemId, ItemFactory.q, (short) 20000);
        }
        return null;
    }

    @Override
	public final void renderName(ScreenGraphics g, int px, int py) {
        Widget.a(g, this.name, px + 48, py, 1, this.colorIndex);
    }

    @Override
	public final void update() {
        if (this.dead) {
            return;
        }
        // Launch phase: each frame moves by dx and dy, and in mode 0 gravity adds 2 to dy.
        if (this.delay > 0) {
            this.x += this.dx;
            this.y += this.dy;
            if (this.mode == 0) {
                this.dy += 2;
            }
            this.delay--;
        }
        // delay stays 0 after the launch, so this call repeats every frame while GameScreen.az is
        // 8.
        if (this.delay == 0 && GameScreen.az == 8) {
            ActionBar.a(false);
        }
        if (this.flying) {
            this.elapsed++;
            this.x += this.dx;
            this.y += this.dy;
            if (this.elapsed >= this.steps) {
                this.dead = true;
            }
        } else if (this.delay <= 0) {
            if (this.delay == 0) {
                // The flight always uses speedDiv 8, even after a mode 0 arc set 16.
                this.speedDiv = 8;
            }
            if (this.target != null) {
                Projectile a1 = this;
                a1.targetX = a1.target.x;
                // Aims at the target's centre, half its image height above its y. For example, if
                // Actor.c gives 50, n is 6 and the flight lasts 7 steps. The extra step covers
                // division loss.
                a1.targetY = a1.target.y - a1.target.imageHeight / 2;
                int dxv = a1.targetX - a1.x;
                int dyv;
                if ((dyv = a1.targetY - a1.y) == 0) {
                    dyv = 1;
                }
                if (dxv == 0) {
                    dxv = 1;
                }
                int n;
                if ((n = Actor.c(dxv, dyv) / a1.speedDiv) == 0) {
                    n = 1;
                }
                a1.dx = dxv / n;
                a1.dy = dyv / n;
                if (MathUtil.e(a1.dx) > MathUtil.e(dxv)) {
                    a1.dx = dxv;
                }
                if (MathUtil.e(a1.dy) > MathUtil.e(dyv)) {
                    a1.dy = dyv;
                }
                a1.elapsed = 0;
                a1.steps = n + 1;
                a1.delay = 0;
                a1.flying = true;
            }
            // Runs after the target block, so when both are set home's aim overwrites it.
            if (this.home != null) {
                Projectile a1 = this;
                if (a1.home.mode == 0) {
                    // The screen point is 40 pixels left of centre for a mode 0 home, 100 right of
                    // centre otherwise, and 60 down.
                    a1.targetX = GameCanvas.h - 40;
                } else {
                    a1.targetX = GameCanvas.h + 100;
                }
                a1.targetY = 60;
                a1.x -= Camera.a.g;
                int dxv = a1.targetX - a1.x;
                int dyv;
                if ((dyv = a1.targetY - a1.y) == 0) {
                    dyv = 1;
                }
                if (dxv == 0) {
                    dxv = 1;
                }
                int n;
                if ((n = Actor.c(dxv, dyv) / a1.speedDiv) == 0) {
                    n = 1;
                }
                a1.dx = dxv / n;
                a1.dy = dyv / n;
                if (MathUtil.e(a1.dx) > MathUtil.e(dxv)) {
                    a1.dx = dxv;
                }
                if (MathUtil.e(a1.dy) > MathUtil.e(dyv)) {
                    a1.dy = dyv;
                }
                a1.elapsed = 0;
                a1.steps = n + 1;
                a1.delay = 0;
                a1.flying = true;
                a1.trailing = true;
            }
        }
        if (this.hitFlash) {
            this.flashTime++;
            if (this.flashTime > 40) {
                this.hitFlash = false;
                this.flashTime = 0;
            }
        }
        // For example, 61000 ms after startTime gives 61 >= 60 and the actor dies.
        if ((GameState.q - this.startTime) / 1000L >= this.lifetime) {
            this.dead = true;
        }
        if (ScreenState.u == 4) {
            this.updateSpeed();
        }
        // lastDecay moves by exactly 1000, so after a stall the missed seconds are removed one per
        // frame.
        if (this.stack > 0 && GameState.q - this.lastDecay > 1000L) {
            this.stack--;
            this.lastDecay += 1000L;
        }
    }

    public final void updateSpeed() {
        // Each frame has a 1 in 40 chance of picking a new wobble direction. The bounds below keep
        // the offset bouncing between 0 and -50. Starting from 0 in steps of 4, it stays within
        // -52 to 4.
        if (MathUtil.f(40) == 0) {
            if (MathUtil.f(2) == 0) {
                this.wobble = 4;
            } else {
                this.wobble = -4;
            }
        }
        if (this.wobbleOffset > 0 && this.wobble > 0) {
            this.wobble = -4;
        } else if (this.wobbleOffset < -50 && this.wobble < 0) {
            this.wobble = 4;
        }
        this.wobbleOffset += this.wobble;
    }

    @Override
	public final void onHit() {
        this.die(2);
    }

    @Override
	public final void die(int code) {
        if (!this.dead) {
            // Owned projectiles post a RoomInfo notice with Strings.bj and die locally. Others
            // report id and type through Network and only set hitFlash.
            if (this.owner != null) {
				Actor y = this;
                RoomInfo cj1;
                (cj1 = new RoomInfo()).a((byte) 1, y.name, Strings.bj, y.owner, (short) -1);
                GameState.a(cj1);
                y.dead = true;
            } else {
                Network.a().b(this.id, this.type);
                this.hitFlash = true;
            }
        }
    }

    public static void cinitclone() {
    }

    public static void clears() {
        defaultImage = null;
    }
}
