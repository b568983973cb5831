/*
 * Actor for a dropped item that flies, lands and is later collected. The first constructor (kind
 * 0) tosses it on a random arc with gravity; the second (kind 1) sends it on a straight line to a
 * given point. update runs the initial flight, then, if a target actor or a HUD slot
 * (secondTarget) has been set, steers it there in a fixed number of steps and removes it on
 * arrival; a 60-second lifetime removes it in any case. render loads the image lazily, treating
 * tall images as animation strips, and switches to renderAt once the item is flying in screen
 * coordinates. finish either shows a pickup message or asks the network layer for a pickup and
 * starts blinking.
 */
package unnamed;

public final class Projectile extends Actor
{
    /**
     * Game.currentTime at construction; update removes the item once lifetime seconds have passed
     * since then.
     */
    private long startTime;
    private int lifetime;
    /**
     * Steps taken so far toward the target; the item is removed when this reaches totalSteps.
     */
    private int stepCount;
    /**
     * Steps left in the initial flight; drawing the shadow and starting the homing flight both
     * wait for this to reach 0 or below.
     */
    private int flightSteps;
    private int totalSteps;
    /**
     * Counts updates while blinking and ends the blink after 41 of them.
     */
    private int blinkTimer;
    /**
     * 0 for the gravity arc from the first constructor, 1 for the straight flight from the second.
     */
    private byte kind;
    public byte mode;
    public int flashTimer;
    /**
     * True during the homing flight that update sets up once the initial flight is over.
     */
    private boolean moving;
    /**
     * Set when the item flies to the HUD slot; from then on x is in screen coordinates and render
     * goes through renderAt.
     */
    private boolean scrolling = false;
    public static ImageRef sharedImage;
    private ImageStrip animation = null;
    /**
     * Set only once an image has actually been read, so loadImage is retried on each render until
     * the image is available.
     */
    private boolean imageLoaded = false;
    
    static {
        Static.regClass(0);
        cinitclone();
    }
    
    public Projectile(final short id, final byte actorKind, final String name, int x, int y, final short itemId, final byte colorSet) {
        this.id = id;
        this.actorKind = actorKind;
        this.name = name;
        // The start point is kept at least 48 pixels inside the map: x = 10 becomes 48, and on a
        // 1000-pixel-wide map x = 990 becomes 952.
        if (x < 48) {
            x = 48;
        }
        if (x > Game.map.width - 48) {
            x = Game.map.width - 48;
        }
        if (y < 48) {
            y = 48;
        }
        if (y > Game.map.height - 48) {
            y = Game.map.height - 48;
        }
        this.x = x;
        this.y = y;
        this.itemId = itemId;
        this.colorSet = colorSet;
        // -1 marks the size as unknown; render reads it from the image the first time it is drawn.
        this.imageHeight = -1;
        this.imageWidth = -1;
        this.velX = MathUtil.randomSignedRange(1, 5);
        // velY is negated so the toss starts against the +2 per step that update adds for kind 0,
        // producing an arc.
        this.velY = -MathUtil.randomRange(3, 10);
        this.flightSteps = MathUtil.randomRange(5, 12);
        // Speed 16 is only kept until the initial flight ends, when update drops it to 8 for the
        // homing flight.
        this.speed = 16;
        this.swayStep = 4;
        this.yOffset = 0;
        // Actor kind 4 items 10 and 286 get their shadow drawn 20 pixels lower, and render skips
        // their name label.
        if (this.actorKind == 4 && (itemId == 10 || itemId == 286)) {
            this.yOffset = 20;
        }
        this.startTime = Game.currentTime;
        this.lifetime = 60;
        this.blinking = false;
        this.kind = 0;
    }
    
    public Projectile(final short id, final byte actorKind, final String name, int x, int y, final short itemId, final byte colorSet, final int destX, final int destY) {
        this.id = id;
        this.actorKind = actorKind;
        this.name = name;
        if (x < 48) {
            x = 48;
        }
        if (x > Game.map.width - 48) {
            x = Game.map.width - 48;
        }
        if (y < 48) {
            y = 48;
        }
        if (y > Game.map.height - 48) {
            y = Game.map.height - 48;
        }
        this.x = x;
        this.y = y;
        this.itemId = itemId;
        this.colorSet = colorSet;
        this.imageHeight = -1;
        this.imageWidth = -1;
        this.speed = 8;
        this.startTime = Game.currentTime;
        this.lifetime = 60;
        this.blinking = false;
        this.kind = 1;
        // straight flight toward the destination
        int dy = destY - y;
        int dx = destX - x;
        // Zero offsets are bumped to 1 so the step count and per-step velocity always have a
        // nonzero distance to work with.
        if (dy == 0) {
            dy = 1;
        }
        if (dx == 0) {
            dx = 1;
        }
        int steps;
        // The number of steps is the distance divided by speed, with a minimum of 1 to avoid
        // dividing by zero: for a distance of 100, steps is 100 / 8 = 12, and dx = 80, dy = 60
        // give steps of 6 and 5.
        if ((steps = Actor.distance(dx, dy) / this.speed) == 0) {
            steps = 1;
        }
        int stepX = dx / steps;
        int stepY = dy / steps;
        if (MathUtil.abs(stepX) > MathUtil.abs(dx)) {
            stepX = dx;
        }
        if (MathUtil.abs(stepY) > MathUtil.abs(dy)) {
            stepY = dy;
        }
        // Integer division drops the remainder, so in the example above 12 steps of 6 cover 72 of
        // the 80 pixels.
        this.flightSteps = steps;
        this.velX = stepX;
        this.velY = stepY;
    }
    
    public final void render(final ScreenGraphics c) {
        if (this.scrolling) {
            // The camera offset is added back because x was made screen-relative when the HUD
            // flight began.
            this.renderAt(c, Camera.current.offsetX + this.x, this.y);
            return;
        }
        final ImageRef ref = this.getImage();
        if (!this.imageLoaded) {
            this.loadImage(ref);
        }
        if (ref != null && ref.image != null) {
            // The size is measured only once; the -1 set by the constructors marks it as still
            // unknown.
            if (this.imageWidth < 0) {
                this.imageWidth = GameImage.widthOf(ref.image.nativeImage);
            }
            if (this.imageHeight < 0) {
                this.imageHeight = GameImage.heightOf(ref.image.nativeImage);
            }
            final int baseY = this.y;
            // The shadow appears only after landing; it moves with sway and is shifted down by
            // yOffset.
            if (this.flightSteps <= 0) {
                c.drawImage(BaseHandler.shadowImage, this.x, baseY - this.sway / 10 - 4 + this.yOffset, 33);
            }
            if (this.animation != null) {
                // The animation advances one frame every three game frames and wraps with the
                // modulo; the extra check falls back to frame 0.
                final int frame = Game.frameCount / 3 % this.animation.frameCount;
                this.animation.drawFrame(frame > this.animation.frameCount - 1 ? 0 : frame, this.x, this.y, 0, 3, c);
            }
            else if (this.sway / 10 != 0) {
                c.drawRegion(ref.image, 0, 0, this.imageWidth, this.imageHeight + this.sway / 10, 0, this.x, baseY, 33);
            }
            else {
                c.drawImage(ref.image, this.x, baseY, 33);
            }
        }
        // With Cursor.mode 1, every item except kind 4 items 10 and 286 shows its name, coloured
        // by colorSet only for actor kind 3; otherwise only the bonus counter is drawn.
        if (Cursor.mode == 1) {
            if (!(this.actorKind == 4 && (this.itemId == 10 || this.itemId == 286))) {
                byte color = 0;
                if (this.actorKind == 3) {
                    color = this.colorSet;
                }
                this.renderLabel(c, color, 0);
                return;
            }
        }
        else if (this.bonus > 0) {
            // The counter is drawn 18 pixels above the image top, the height renderLabel uses for
            // the name.
            BaseHandler.drawOutlinedText(c, new StringBuffer("( ").append(this.bonus).append(" )").toString(), this.x, this.y - this.labelOffset - this.imageHeight - 18, 2, 6, 7);
        }
    }
    
    public final void renderAt(final ScreenGraphics c, final int drawX, final int drawY) {
        final ImageRef ref;
        if ((ref = this.getImage()) != null && ref.image != null) {
            if (!this.imageLoaded) {
                this.loadImage(ref);
            }
            if (this.animation != null) {
                final int frame = Game.frameCount / 3 % this.animation.frameCount;
                this.animation.drawFrame(frame > this.animation.frameCount - 1 ? 0 : frame, drawX, drawY, 0, 3, c);
                return;
            }
            // Unlike render, this fills in the height only when it is 0, not when it is still -1.
            if (this.imageHeight == 0) {
                this.imageHeight = GameImage.heightOf(ref.image.nativeImage);
            }
            c.drawImage(ref.image, drawX, drawY, 3);
        }
    }
    
    // images at least twice as tall as wide are square animation strips
    private void loadImage(final ImageRef ref) {
        if (ref != null && ref.image != null) {
            final int width = GameImage.widthOf(ref.image.nativeImage);
            final int height = GameImage.heightOf(ref.image.nativeImage);
            if (height / 2 >= width) {
                this.animation = new ImageStrip(ref.image, width, width);
            }
            this.imageLoaded = true;
            // For a strip the frames are square, so the frame height is the width: a 20x60 image
            // gives 20x20 frames and imageHeight 20.
            this.imageHeight = this.animation != null ? width : height;
        }
    }
    
    @Override
    public final void renderLabel(final ScreenGraphics c, final byte color, final int variant) {
        if (GameWorldScreen.labelsHidden((byte)0)) {
            return;
        }
        if (variant == 0) {
            // Only variant 0 draws the name, 18 pixels above the image top.
            BaseHandler.fontForColor(this.colorSet).drawString(c, this.name, this.x, this.y - this.labelOffset - this.imageHeight - 18, 2);
        }
        if (this.bonus > 0) {
            // The bonus counter sits 10 pixels above the name so the two do not overlap.
            BaseHandler.drawOutlinedText(c, new StringBuffer("( ").append(this.bonus).append(" )").toString(), this.x, this.y - this.labelOffset - this.imageHeight - 28, 2, 6, 7);
        }
    }
    
    private ImageRef getImage() {
        // A negative itemId means there is nothing to draw, and so does any actorKind not listed
        // below.
        if (this.itemId < 0) {
            return null;
        }
        if (this.actorKind == 99) {
            // Kind 99 uses one static image shared by all such items instead of a per-item cache
            // lookup.
            return Projectile.sharedImage;
        }
        if (this.actorKind == 3) {
            // Each remaining kind reads from its own ImageCache group, passing a separate fixed
            // short value with each lookup.
            return ImageCache.get(this.itemId, ImageCache.group3Images, (short)3000);
        }
        if (this.actorKind == 4) {
            return ImageCache.get(this.itemId, ImageCache.group4Images, (short)2000);
        }
        if (this.actorKind == 5) {
            return ImageCache.get(this.itemId, ImageCache.group5Images, (short)6000);
        }
        if (this.actorKind == 7) {
            return ImageCache.get(this.itemId, ImageCache.group7Images, (short)6500);
        }
        if (this.actorKind == 109) {
            return ImageCache.get(this.itemId, ImageCache.group109Images, (short)23000);
        }
        if (this.actorKind == 105) {
            return ImageCache.get(this.itemId, ImageCache.group105Images, (short)20000);
        }
        return null;
    }
    
    public final void renderName(final ScreenGraphics c, final int drawX, final int drawY) {
        BaseHandler.drawColoredText(c, this.name, drawX + 48, drawY, 1, this.colorSet);
    }
    
    public final void update() {
        if (this.removed) {
            return;
        }
        // Initial flight: kind 0 adds 2 to velY each step, so a start velY of -6 moves -6, -4, -2,
        // 0, 2 and forms an arc.
        if (this.flightSteps > 0) {
            this.x += this.velX;
            this.y += this.velY;
            if (this.kind == 0) {
                this.velY += 2;
            }
            --this.flightSteps;
        }
        // This runs on every update while flightSteps stays at 0, as long as the world screen is
        // in state 8.
        if (this.flightSteps == 0 && GameWorldScreen.state == 8) {
            ActionBar.refresh(false);
        }
        if (this.moving) {
            // Homing flight: a fixed velocity for totalSteps steps, after which the item is
            // removed.
            ++this.stepCount;
            this.x += this.velX;
            this.y += this.velY;
            if (this.stepCount >= this.totalSteps) {
                this.removed = true;
            }
        }
        else if (this.flightSteps <= 0) {
            if (this.flightSteps == 0) {
                this.speed = 8;
            }
            if (this.target != null) {
                // fly toward the target actor
                this.targetX = this.target.x;
                // The aim point is half the target's image height above its y.
                this.targetY = this.target.y - this.target.imageHeight / 2;
                int dx = this.targetX - this.x;
                int dy;
                if ((dy = this.targetY - this.y) == 0) {
                    dy = 1;
                }
                if (dx == 0) {
                    dx = 1;
                }
                int steps;
                if ((steps = Actor.distance(dx, dy) / this.speed) == 0) {
                    steps = 1;
                }
                this.velX = dx / steps;
                this.velY = dy / steps;
                if (MathUtil.abs(this.velX) > MathUtil.abs(dx)) {
                    this.velX = dx;
                }
                if (MathUtil.abs(this.velY) > MathUtil.abs(dy)) {
                    this.velY = dy;
                }
                this.stepCount = 0;
                // One step is added on top of the computed count before removal, to cover the last
                // step.
                this.totalSteps = steps + 1;
                this.flightSteps = 0;
                this.moving = true;
            }
            if (this.secondTarget != null) {
                // fly toward the HUD slot, in screen coordinates
                if (this.secondTarget.side == 0) {
                    // The HUD slot is 40 pixels left of centre for side 0 and 100 pixels right of
                    // centre otherwise, always 60 pixels from the top.
                    this.targetX = GameCanvas.halfWidth - 40;
                }
                else {
                    this.targetX = GameCanvas.halfWidth + 100;
                }
                this.targetY = 60;
                // Only x is made screen-relative; y is kept as it is and aims at the fixed 60.
                this.x -= Camera.current.offsetX;
                int dx = this.targetX - this.x;
                int dy;
                if ((dy = this.targetY - this.y) == 0) {
                    dy = 1;
                }
                if (dx == 0) {
                    dx = 1;
                }
                int steps;
                if ((steps = Actor.distance(dx, dy) / this.speed) == 0) {
                    steps = 1;
                }
                this.velX = dx / steps;
                this.velY = dy / steps;
                if (MathUtil.abs(this.velX) > MathUtil.abs(dx)) {
                    this.velX = dx;
                }
                if (MathUtil.abs(this.velY) > MathUtil.abs(dy)) {
                    this.velY = dy;
                }
                this.stepCount = 0;
                this.totalSteps = steps + 1;
                this.flightSteps = 0;
                this.moving = true;
                // From here render draws through renderAt with the camera offset added back.
                this.scrolling = true;
            }
        }
        if (this.blinking) {
            ++this.blinkTimer;
            if (this.blinkTimer > 40) {
                this.blinking = false;
                this.blinkTimer = 0;
            }
        }
        // The lifetime is in seconds and removes the item even if it was never picked up.
        if ((Game.currentTime - this.startTime) / 1000L >= this.lifetime) {
            this.removed = true;
        }
        if (Config.effectLevel == 4) {
            // The swaying shadow and crop in render only change at effect level 4.
            this.updateSway();
        }
        if (this.bonus > 0 && Game.currentTime - this.bonusTime > 1000L) {
            --this.bonus;
            // bonusTime moves forward by exactly 1000 rather than to the current time, so a late
            // update still counts down once per elapsed second.
            this.bonusTime += 1000L;
        }
    }
    
    public final void updateSway() {
        // On one update in 40 on average the direction is randomly reset to up or down.
        if (MathUtil.random(40) == 0) {
            if (MathUtil.random(2) == 0) {
                this.swayStep = 4;
            }
            else {
                this.swayStep = -4;
            }
        }
        // Sway is pushed back toward the range from about -50 to 0 whenever it leaves it.
        if (this.sway > 0 && this.swayStep > 0) {
            this.swayStep = -4;
        }
        else if (this.sway < -50 && this.swayStep < 0) {
            this.swayStep = 4;
        }
        this.sway += this.swayStep;
    }
    
    public final void onHit() {
        // A hit finishes the item with reason 2.
        this.finish(2);
    }
    
    public final void finish(final int reason) {
        if (!this.removed) {
            // With a source set, the item shows a pickup message and is removed at once.
            if (super.source != null) {
                final MenuState message = new MenuState();
                message.init((byte)1, this.name, Strings.pickupText, this.source, (short)(-1));
                Game.showMessage(message);
                this.removed = true;
                return;
            }
            // Otherwise a pickup is requested over the network and the item only blinks; here it
            // is not marked removed.
            Network.getInstance().requestPickup(this.id, this.actorKind);
            this.blinking = true;
        }
    }
    
    public static void cinitclone() {
    }
    
    public static void clears() {
        Projectile.sharedImage = null;
    }
}
