/*
 * Models an item lying on the map or in flight, and drives its movement and drawing frame by
 * frame. One constructor throws it in a random upward arc (kind 0), which gravity in update bends
 * down; the other sends it in a straight line toward a point (kind 1). When its steps run out it
 * waits to be picked up, or, once target or fallbackTarget is set, flies toward that actor or a
 * fixed point on screen for a counted number of frames before it is removed. die asks the server
 * to pick the item up or shows a return popup. Icons load lazily from the table that loadImage2
 * picks by item type.
 */
package game.ui;

public final class Projectile extends Actor {
    /**
     * Creates a dropped item that is thrown in a random arc from the given point.
     */
    public Projectile(short id, byte type, String name, int x, int y, short itemId, byte color) {
        homing = false;
        image = null;
        imageLoaded = false;
        this.id = id;
        this.type = type;
        this.name = name;
        // Keeps the start point at least 48 pixels inside every map edge.
        if (x < 48)
            x = 48;
        if (x > GameState.map.width - 48)
            x = GameState.map.width - 48;
        if (y < 48)
            y = 48;
        if (y > GameState.map.height - 48)
            y = GameState.map.height - 48;
        this.x = x;
        this.y = y;
        this.itemId = itemId;
        this.color = color;
        iconHeight = -1;
        iconWidth = -1;
        // dy is always negative, so the throw starts upward, and update adds 2 to dy on each of
        // the 5..12 flight steps.
        dx = MathUtil.randomSigned(1, 5);
        dy = -MathUtil.randomRange(3, 10);
        steps = MathUtil.randomRange(5, 12);
        speed = 16;
        wobble = 4;
        yOffsetBonus = 0;
        // Only type 4 items 10 and 286 get the raised marker; drawLabel skips their name label for
        // the same pair.
        if (type == 4 && (itemId == 10 || itemId == 286))
            yOffsetBonus = 20;
        launchTime = GameState.now;
        // The lifetime is in seconds: update divides the elapsed milliseconds since launchTime by
        // 1000.
        lifetime = 60;
        flashing = false;
        kind = 0;
    }

    /**
     * Creates an item that flies in a straight line at 8 pixels per step toward (targetX,
     * targetY), with no gravity.
     */
    public Projectile(short id, byte type, String name, int x, int y, short itemId, byte color, int targetX, int targetY) {
        homing = false;
        image = null;
        imageLoaded = false;
        this.id = id;
        this.type = type;
        this.name = name;
        if (x < 48)
            x = 48;
        if (x > GameState.map.width - 48)
            x = GameState.map.width - 48;
        if (y < 48)
            y = 48;
        if (y > GameState.map.height - 48)
            y = GameState.map.height - 48;
        this.x = x;
        this.y = y;
        this.itemId = itemId;
        this.color = color;
        iconHeight = -1;
        iconWidth = -1;
        speed = 8;
        launchTime = GameState.now;
        lifetime = 60;
        flashing = false;
        kind = 1;
        int diffY = targetY - y;
        int diffX = targetX - x;
        // A zero difference becomes 1 so the item never lands exactly on its start axis.
        if (diffX == 0)
            diffX = 1;
        if (diffY == 0)
            diffY = 1;
        int dist;
        // The step count is distance divided by speed, at least 1. If Actor.distance gives 100 for
        // a difference of (80, 60), dist is 12 and each step moves (6, 5).
        if ((dist = Actor.distance(diffX, diffY) / speed) == 0)
            dist = 1;
        int stepX = diffX / dist;
        int stepY = diffY / dist;
        if (MathUtil.abs(stepX) > MathUtil.abs(diffX))
            stepX = diffX;
        if (MathUtil.abs(stepY) > MathUtil.abs(diffY))
            stepY = diffY;
        steps = dist;
        dx = stepX;
        dy = stepY;
    }

    public final void draw(Graphics2 g) {
        // Homing items hold a screen-relative x (update subtracts scrollX when homing starts), so
        // scrollX is added back here.
        if (homing) {
            drawAt(g, BaseScreen.sharedCache.scrollX + x, y);
            return;
        }
        ImageHolder holder = null;
        // Items with no icon table for their type, or a negative itemId, draw nothing at all, not
        // even a label.
        if ((holder = loadImage2()) == null) {
            return;
        }
        if (!imageLoaded)
            loadImage(holder);
        if (holder.bitmap != null) {
            // -1 means not measured yet; each size is read from the bitmap once.
            if (iconWidth < 0)
                iconWidth = Bitmap.width(holder.bitmap.handle);
            if (iconHeight < 0)
                iconHeight = Bitmap.height(holder.bitmap.handle);
            int yy = y;
            // The arrow marker shows only after the flight steps are used up, and it bobs with
            // wobbleOffset.
            if (steps <= 0) {
                g.drawImage(Widget.arrowImage, x, yy - wobbleOffset / 10 - 4 + yOffsetBonus, 33);
            }
            if (image != null) {
                // Animation advances one frame every 3 ticks; the check against frameCount - 1
                // guards the modulo result.
                int frame = GameState.frameTick / 3 % image.frameCount;
                image.drawFrame(frame > image.frameCount - 1 ? 0 : frame, x, y, 0, 3, g);
            } else {
                // A negative wobbleOffset crops the bottom of the icon: -30 draws it 3 pixels
                // shorter.
                if (wobbleOffset / 10 != 0)
                    g.drawRegion(holder.bitmap, 0, 0, iconWidth, iconHeight + wobbleOffset / 10, 0, x, yy, 33);
                else
                    g.drawImage(holder.bitmap, x, yy, 33);
            }
        }
        // In label mode 1 the name label is drawn; otherwise only the pickup countdown, once count
        // is above zero.
        if (Images.labelMode == 1) {
            if (type != 4 || itemId != 10 && itemId != 286) {
                byte barIndex = 0;
                // Type 3 items pass their own color byte as the bar index.
                if (type == 3)
                    barIndex = color;
                drawLabel(g, barIndex, 0);
            }
        } else if (count > 0)
            Widget.drawOutlinedText(
                    g,
                    new StringBuffer()
                            .append("( ")
                            .append(count)
                            .append(" )").toString(),
                    x,
                    y
                            - labelOffset
                            - iconHeight - 18, 2, 6, 7);
    }

    /**
     * Draws just the icon, animated or still, centred at the given point, without a marker, wobble
     * or label.
     */
    public final void drawAt(Graphics2 g, int x, int y) {
        ImageHolder holder = null;
        if ((holder = loadImage2()) != null && holder.bitmap != null) {
            if (!imageLoaded)
                loadImage(holder);
            if (image != null) {
                int frame = GameState.frameTick / 3 % image.frameCount;
                image.drawFrame(frame > image.frameCount - 1 ? 0 : frame, x, y, 0, 3, g);
            } else {
                if (iconHeight == 0)
                    iconHeight = Bitmap.height(holder.bitmap.handle);
                g.drawImage(holder.bitmap, x, y, 3);
            }
        }
    }

    // a bitmap at least twice as tall as wide is a strip of square animation frames
    private void loadImage(ImageHolder holder) {
        if (holder != null)
            if (holder.bitmap != null) {
                int w = Bitmap.width(holder.bitmap.handle);
                int h;
                // A 32x96 bitmap gives 48 >= 32, so it becomes 32x32 frames and iconHeight 32; a
                // 32x48 bitmap gives 24 < 32 and stays a still image with iconHeight 48.
                if ((h = Bitmap.height(holder.bitmap.handle)) / 2 >= w)
                    image = new Sprite(holder.bitmap, w, w);
                // The flag is set only once a bitmap exists, so a missing bitmap is tried again on
                // later frames.
                imageLoaded = true;
                // iconHeight is the frame width for a strip, otherwise the bitmap height.
                iconHeight = image != null ? w : h;
            }
    }

    /**
     * The name and count sit above the icon at 18 and 28 pixels plus labelOffset, stacked over
     * iconHeight.
     */
    public final void drawLabel(Graphics2 g, byte color, int barLevel) {
        if (World.isLabelHidden((byte) 0))
            return;
        if (barLevel == 0)
            Widget.fontFor(this.color).drawString(g, name, x, y
                    - labelOffset
                    - iconHeight - 18, 2);
        if (count > 0)
            Widget.drawOutlinedText(g, new StringBuffer().append("( ").append(count).append(" )").toString(), x, y
                    - labelOffset
                    - iconHeight - 28, 2, 6, 7);
    }

    /**
     * Maps the item type to its icon table; the short passed with each table differs by type, and
     * unknown types yield null.
     */
    private ImageHolder loadImage2() {
        if (itemId < 0)
            return null;
        if (type == 99)
            return defaultImage;
        if (type == 3)
            return ItemFactory.get(itemId, ItemFactory.itemIcons, (short) 3000);
        if (type == 4)
            return ItemFactory.get(itemId, ItemFactory.coinIcons, (short) 2000);
        if (type == 5)
            return ItemFactory.get(itemId, ItemFactory.materialIcons, (short) 6000);
        if (type == 7)
            return ItemFactory.get(itemId, ItemFactory.petIcons, (short) 6500);
        if (type == 109)
            return ItemFactory.get(itemId, ItemFactory.mountIcons, (short) 23000);
        if (type == 105)
            return ItemFactory.get(itemId, ItemFactory.costumeIcons, (short) 20000);
        else
            return null;
    }

    public final void drawName(Graphics2 graphics, int x, int y) {
        Widget.drawText(graphics, name, x + 48, y, 1, color);
    }

    /**
     * Order per frame: flight step, landing, homing or return, flash timer, lifetime, wobble,
     * countdown. A removed item does nothing.
     */
    public final void update() {
        if (removed)
            return;
        if (steps > 0) {
            x += dx;
            y += dy;
            // dropped items fall in an arc
            if (kind == 0)
                dy += 2;
            steps--;
        }
        // In world mode 8 the action bar is disabled on every update while steps stays at 0.
        if (steps == 0 && World.mode == 8)
            ActionBar.setEnabled(false);
        // During a return the velocity is fixed, and the item is removed after totalFrames frames,
        // which is dist + 1.
        if (returning) {
            frameCount++;
            x += dx;
            y += dy;
            if (frameCount >= totalFrames)
                removed = true;
        } else if (steps <= 0) {
            // Speed is reset only at exactly 0, so a later retarget uses 8 pixels per frame.
            if (steps == 0)
                speed = 8;
            if (target != null) {
                targetX = target.x;
                // The aim point is the target's vertical middle: its y minus half its icon height.
                targetY = target.y - target.iconHeight / 2;
                int dx = targetX - x;
                int dy = targetY - y;
                if (dy == 0)
                    dy = 1;
                if (dx == 0)
                    dx = 1;
                int dist;
                if ((dist = Actor.distance(dx, dy) / speed) == 0)
                    dist = 1;
                this.dx = dx / dist;
                this.dy = dy / dist;
                if (MathUtil.abs(this.dx) > MathUtil.abs(dx))
                    this.dx = dx;
                if (MathUtil.abs(this.dy) > MathUtil.abs(dy))
                    this.dy = dy;
                frameCount = 0;
                totalFrames = dist + 1;
                steps = 0;
                returning = true;
            }
            // This runs after the target branch, so when both are set the fallback point overrides
            // the target's course.
            if (fallbackTarget != null) {
                if (fallbackTarget.xOffset == 0)
                    targetX = GameView.centerX - 40;
                else
                    targetX = GameView.centerX + 100;
                targetY = 60;
                // The fallback point is in screen coordinates, so x is converted before the
                // direction is computed, and homing makes draw add scrollX back.
                x -= BaseScreen.sharedCache.scrollX;
                int dx = targetX - x;
                int dy = targetY - y;
                if (dy == 0)
                    dy = 1;
                if (dx == 0)
                    dx = 1;
                int dist;
                if ((dist = Actor.distance(dx, dy) / speed) == 0)
                    dist = 1;
                this.dx = dx / dist;
                this.dy = dy / dist;
                if (MathUtil.abs(this.dx) > MathUtil.abs(dx))
                    this.dx = dx;
                if (MathUtil.abs(this.dy) > MathUtil.abs(dy))
                    this.dy = dy;
                frameCount = 0;
                totalFrames = dist + 1;
                steps = 0;
                returning = true;
                homing = true;
            }
        }
        // The flash runs for 41 updates after die requests a pickup.
        if (flashing) {
            flashTimer++;
            if (flashTimer > 40) {
                flashing = false;
                flashTimer = 0;
            }
        }
        // Removal by age happens even mid-flight or mid-return.
        if ((GameState.now - launchTime) / 1000L >= (long) lifetime)
            removed = true;
        if (Animation.style == 4)
            wobble();
        if (count > 0 && GameState.now - lastCountTime > 1000L) {
            count--;
            // Advancing lastCountTime by exactly 1000 lets the countdown catch up one second per
            // update after a stall.
            lastCountTime += 1000L;
        }
    }

    public final void onHit() {
        die(2);
    }

    /**
     * Moves wobbleOffset 4 per frame between about 0 and -50. From 0 going up it reaches 4, flips,
     * falls to -52, then flips back. A 1-in-40 random pick may change direction early.
     */
    public final void wobble() {
        if (MathUtil.random(40) == 0)
            if (MathUtil.random(2) == 0)
                wobble = 4;
            else
                wobble = -4;
        if (wobbleOffset > 0 && wobble > 0)
            wobble = -4;
        else if (wobbleOffset < -50 && wobble < 0)
            wobble = 4;
        wobbleOffset += wobble;
    }

    /**
     * Does nothing once removed. With a source it shows a return popup and removes the item at
     * once; without one it only sends a pickup request and flashes, so removal is left to other
     * code or the lifetime.
     */
    public final void die(int i) {
        if (!removed)
            if (source != null) {
                DialogPopup popup;
                (popup = new DialogPopup()).setup((byte) 1, name, Strings.returnNotice, source, (short) -1);
                GameState.showPopup(popup);
                removed = true;
            } else {
                Network.get().pickUp(id, type);
                flashing = true;
            }
    }

    public static void cinitclone() {
    }

    public static void clears() {
        defaultImage = null;
    }

    static {
        // Registers the class under id 0; the class has no static state to set up.
        Static.regClass(0);
        cinitclone();
    }

    private long launchTime;
    private int lifetime;
    private int frameCount;
    private int steps;
    private int totalFrames;
    private int flashTimer;
    private byte kind;
    public byte slot;
    public int level;
    private boolean returning;
    public static ImageHolder defaultImage;
    private boolean homing;
    private Sprite image;
    private boolean imageLoaded;
}
