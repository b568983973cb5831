/*
 * An item actor that appears on screen and moves in one of two ways: the first constructor gives a
 * gravity arc (mode 0), the second a straight flight toward a point (mode 1). Once those initial
 * steps run out, tick aims it once at a target actor or a side slot and flies it there at constant
 * speed. tick also runs the flash timer, the 60-second lifetime, the wobble and a once-per-second
 * count-down. paint and drawAt draw the icon that lookupImage picks by type and item type,
 * switching to a TileSheet animation when the image is a tall strip. collect either opens a pickup
 * dialog and ends the item, or sends its id and type over the network and starts the flash.
 */
package game7;

public final class FloatingItem
extends Actor {
    /**
     * Set from GameState3.time at construction; tick divides the elapsed time by 1000 and ends the
     * item once that reaches lifeSeconds.
     */
    private long spawnTime;
    private int lifeSeconds;
    /**
     * bounces counts steps of the homing flight, and the item ends when it reaches stepLimit;
     * stepCount counts the remaining initial flight steps, and reaching 0 is what lets homing
     * begin.
     */
    private int bounces;
    private int stepCount;
    private int stepLimit;
    private int flashTicks;
    /**
     * 0 means dy grows by 2 each initial step, so the item rises and falls; 1 means a straight
     * line toward the point given to the second constructor.
     */
    private byte mode;
    public byte kind;
    public int slot;
    /**
     * moving is true during the homing flight; followingTarget is set once the item heads to a
     * side slot, after which x is in screen coordinates and paint goes through drawAt.
     */
    private boolean moving;
    private boolean followingTarget = false;
    public static ItemData sharedIcon;
    /**
     * loadImage sets animation only for tall strips; imageLoaded makes that measurement happen
     * once per item.
     */
    private TileSheet animation = null;
    private boolean imageLoaded = false;

    public FloatingItem(short itemId, byte type, String label, int x, int y, short itemType, byte color) {
        this.itemId = itemId;
        this.type = type;
        this.label = label;
        // Keeps the spawn point at least 48 px inside every screen edge, e.g. x = 10 becomes 48
        // and, on a 320-wide screen, x = 300 becomes 272.
        if (x < 48) {
            x = 48;
        }
        if (x > GameState3.screen.width - 48) {
            x = GameState3.screen.width - 48;
        }
        if (y < 48) {
            y = 48;
        }
        if (y > GameState3.screen.height - 48) {
            y = GameState3.screen.height - 48;
        }
        this.x = x;
        this.y = y;
        this.itemType = itemType;
        this.color = color;
        // -1 marks the icon size as not yet measured; paint fills each value from ImageLoader on
        // its first draw.
        iconH = -1;
        iconW = -1;
        // A sideways drift plus a negative (upward) dy; since tick adds 2 to dy per step in mode
        // 0, the item climbs, peaks and falls over stepCount steps.
        dx = MathUtil.randomBetween(1, 5);
        dy = -MathUtil.random(3, 10);
        stepCount = MathUtil.random(5, 12);
        divisor = 16;
        wobbleSpeed = 4;
        offsetY = 0;
        // These type-4 item types get their shadow drawn 20 px lower, and paint skips their label.
        if (type == 4 && (itemType == 10 || itemType == 286)) {
            offsetY = 20;
        }
        spawnTime = GameState3.time;
        lifeSeconds = 60;
        flashing = false;
        mode = 0;
    }

    public FloatingItem(short itemId, byte type, String label, int x, int y, short itemType, byte color, int targetX, int targetY) {
        this.itemId = itemId;
        this.type = type;
        this.label = label;
        if (x < 48) {
            x = 48;
        }
        if (x > GameState3.screen.width - 48) {
            x = GameState3.screen.width - 48;
        }
        if (y < 48) {
            y = 48;
        }
        if (y > GameState3.screen.height - 48) {
            y = GameState3.screen.height - 48;
        }
        this.x = x;
        this.y = y;
        this.itemType = itemType;
        this.color = color;
        iconH = -1;
        iconW = -1;
        divisor = 8;
        spawnTime = GameState3.time;
        lifeSeconds = 60;
        flashing = false;
        mode = 1;
        // A zero delta is replaced by 1 before the distance is taken. Worked case: if
        // Actor.distance gives 100, steps = 100 / 8 = 12 and stepX = 100 / 12 = 8, so the flight
        // covers 96 px and integer division drops the rest.
        int ddy = targetY - y;
        int ddx = targetX - x;
        if (ddy == 0) {
            ddy = 1;
        }
        if (ddx == 0) {
            ddx = 1;
        }
        int dist = Actor.distance(ddx, ddy);
        int steps = dist / divisor;
        // Guards the divisions below when the distance is shorter than divisor.
        if (steps == 0) {
            steps = 1;
        }
        int stepX = ddx / steps;
        int stepY = ddy / steps;
        if (MathUtil.abs(stepX) > MathUtil.abs(ddx)) {
            stepX = ddx;
        }
        if (MathUtil.abs(stepY) > MathUtil.abs(ddy)) {
            stepY = ddy;
        }
        this.stepCount = steps;
        dx = stepX;
        dy = stepY;
    }

    @Override
    public final void paint(Painter c) {
        // After a side-slot flight begins, tick has already taken scrollX off x, so it is added
        // back here and the simpler drawAt path is used.
        if (followingTarget) {
            this.drawAt(c, Viewport.main.scrollX + x, y);
            return;
        }
        ItemData icon = this.lookupImage();
        if (!imageLoaded) {
            this.loadImage(icon);
        }
        if (icon != null && icon.icon != null) {
            if (iconW < 0) {
                iconW = ImageLoader.width(icon.icon.id);
            }
            if (iconH < 0) {
                iconH = ImageLoader.height(icon.icon.id);
            }
            int drawY = y;
            // The shadow only appears once the initial flight is over, and its y shifts with the
            // current wobble.
            if (stepCount <= 0) {
                c.drawImage(Draw.shadow, x, drawY - wobble / 10 - 4 + offsetY, 33);
            }
            if (animation != null) {
                // Advances one frame every 3 ticks and wraps over the strip's frame count.
                int frame = GameState3.ticks / 3 % animation.count;
                animation.drawTile(frame > animation.count - 1 ? 0 : frame, x, y, 0, 3, c);
            } else if (wobble / 10 != 0) {
                c.drawRegion(icon.icon, 0, 0, iconW, iconH + wobble / 10, 0, x, drawY, 33);
            } else {
                c.drawImage(icon.icon, x, drawY, 33);
            }
        }
        // Label mode 1 shows the name (in the item's own colour only for type 3) plus any count;
        // any other mode shows just the count, drawn 10 px lower than drawInfo places it.
        if (Options.labelMode == 1) {
            if (type == 4 && (itemType == 10 || itemType == 286)) {
                return;
            }
            byte labelColor = 0;
            if (type == 3) {
                labelColor = color;
            }
            this.drawInfo(c, labelColor, 0);
        } else if (count > 0) {
            String countText = new StringBuffer("( ").append(count).append(" )").toString();
            Draw.drawText(c, countText, x, y - labelY - iconH - 18, 2, 6, 7);
        }
    }

    public final void drawAt(Painter c, int drawX, int drawY) {
        ItemData icon = null;
        icon = this.lookupImage();
        if (icon == null || icon.icon == null) {
            return;
        }
        if (!imageLoaded) {
            this.loadImage(icon);
        }
        if (animation != null) {
            int frame = GameState3.ticks / 3 % animation.count;
            animation.drawTile(frame > animation.count - 1 ? 0 : frame, drawX, drawY, 0, 3, c);
            return;
        }
        if (iconH == 0) {
            iconH = ImageLoader.height(icon.icon.id);
        }
        c.drawImage(icon.icon, drawX, drawY, 3);
    }

    private void loadImage(ItemData data) {
        if (data == null || data.icon == null) {
            return;
        }
        int width = ImageLoader.width(data.icon.id);
        int height = ImageLoader.height(data.icon.id);
        // a strip at least twice as tall as wide holds square animation frames
        if (height / 2 >= width) {
            animation = new TileSheet(data.icon, width, width);
        }
        imageLoaded = true;
        // For an animation, a frame is width × width, so the frame height is used as the icon
        // height.
        iconH = animation != null ? width : height;
    }

    public final void drawInfo(Painter c, byte labelColor, int zoom) {
        // Nothing is drawn, name or count, while GameScreen2 reports layer 0 hidden.
        if (GameScreen2.isHidden((byte)0)) {
            return;
        }
        if (zoom == 0) {
            Draw.get(color).drawText(c, label, x, y - labelY - iconH - 18, 2);
        }
        if (count > 0) {
            String countText = new StringBuffer("( ").append(count).append(" )").toString();
            Draw.drawText(c, countText, x, y - labelY - iconH - 28, 2, 6, 7);
        }
    }

    private ItemData lookupImage() {
        // A negative item type means no icon. Type 99 shares one static icon, and each other
        // listed type reads its own ItemFactory table. Any other type gets null, and paint then
        // draws only text.
        if (itemType < 0) {
            return null;
        }
        if (type == 99) {
            return sharedIcon;
        }
        if (type == 3) {
            return ItemFactory.lookup(itemType, ItemFactory.type3Images, (short)3000);
        }
        if (type == 4) {
            return ItemFactory.lookup(itemType, ItemFactory.type4Images, (short)2000);
        }
        if (type == 5) {
            return ItemFactory.lookup(itemType, ItemFactory.type5Images, (short)6000);
        }
        if (type == 7) {
            return ItemFactory.lookup(itemType, ItemFactory.type7Images, (short)6500);
        }
        if (type == 109) {
            return ItemFactory.lookup(itemType, ItemFactory.type109Images, (short)23000);
        }
        if (type == 105) {
            return ItemFactory.lookup(itemType, ItemFactory.type105Images, (short)20000);
        }
        return null;
    }

    public final void drawLabel(Painter c, int drawX, int drawY) {
        Draw.drawText(c, label, drawX + 48, drawY, 1, color);
    }

    @Override
    public final void tick() {
        if (dead) {
            return;
        }
        // Initial flight: one step of movement per tick, with gravity added only in mode 0.
        if (stepCount > 0) {
            x += dx;
            y += dy;
            if (mode == 0) {
                dy += 2;
            }
            --stepCount;
        }
        // stepCount stays 0 after the flight and during homing, so while GameScreen2.state is 8
        // this hides the action bar on every such tick.
        if (stepCount == 0 && GameScreen2.state == 8) {
            ActionBar.setVisible(false);
        }
        // Homing moves at a fixed velocity and ends the item after stepLimit = steps + 1 ticks,
        // one more than the computed step count.
        if (moving) {
            ++bounces;
            x += dx;
            y += dy;
            if (bounces >= stepLimit) {
                dead = true;
            }
        } else if (stepCount <= 0) {
            // During homing each step is about divisor pixels long, because steps = distance /
            // divisor.
            if (stepCount == 0) {
                divisor = 8;
            }
            // Aims once at the middle of the target's icon (y minus half its height); the velocity
            // is not re-aimed on later ticks.
            if (target != null) {
                targetX = target.x;
                targetY = target.y - target.iconH / 2;
                int ddx = targetX - x;
                int ddy = targetY - y;
                if (ddy == 0) {
                    ddy = 1;
                }
                if (ddx == 0) {
                    ddx = 1;
                }
                int dist = Actor.distance(ddx, ddy);
                int steps = dist / divisor;
                if (steps == 0) {
                    steps = 1;
                }
                dx = ddx / steps;
                dy = ddy / steps;
                if (MathUtil.abs(dx) > MathUtil.abs(ddx)) {
                    dx = ddx;
                }
                if (MathUtil.abs(dy) > MathUtil.abs(ddy)) {
                    dy = ddy;
                }
                bounces = 0;
                stepLimit = steps + 1;
                stepCount = 0;
                moving = true;
            }
            // Runs after the target branch, so when both are set this direction wins. Slot 0 flies
            // to halfWidth - 40 and any other slot to halfWidth + 100, both at y = 60.
            if (sideTarget != null) {
                targetX = sideTarget.slot == 0 ? ScreenInfo.halfWidth - 40 : ScreenInfo.halfWidth + 100;
                targetY = 60;
                x -= Viewport.main.scrollX;
                int ddx = targetX - x;
                int ddy = targetY - y;
                if (ddy == 0) {
                    ddy = 1;
                }
                if (ddx == 0) {
                    ddx = 1;
                }
                int dist = Actor.distance(ddx, ddy);
                int steps = dist / divisor;
                if (steps == 0) {
                    steps = 1;
                }
                dx = ddx / steps;
                dy = ddy / steps;
                if (MathUtil.abs(dx) > MathUtil.abs(ddx)) {
                    dx = ddx;
                }
                if (MathUtil.abs(dy) > MathUtil.abs(ddy)) {
                    dy = ddy;
                }
                bounces = 0;
                stepLimit = steps + 1;
                stepCount = 0;
                moving = true;
                followingTarget = true;
            }
        }
        // Set by collect; the flash lasts 40 ticks.
        if (flashing) {
            ++flashTicks;
            if (flashTicks > 40) {
                flashing = false;
                flashTicks = 0;
            }
        }
        if ((GameState3.time - spawnTime) / 1000L >= (long)lifeSeconds) {
            dead = true;
        }
        if (Scene.mode == 4) {
            this.updateWobble();
        }
        // countTime moves forward by exactly 1000 rather than to the current time, so a count that
        // has fallen behind drops by one on each following tick until it catches up.
        if (count > 0 && GameState3.time - countTime > 1000L) {
            --count;
            countTime += 1000L;
        }
    }

    /**
     * On average once every 40 calls the direction is re-rolled. The bounds then reverse it above
     * 0 or below -50, so wobble swings in steps of 4 between about -54 and 4.
     */
    public final void updateWobble() {
        if (MathUtil.nextIntBelow(40) == 0) {
            if (MathUtil.nextIntBelow(2) == 0) {
                wobbleSpeed = 4;
            } else {
                wobbleSpeed = -4;
            }
        }
        if (wobble > 0 && wobbleSpeed > 0) {
            wobbleSpeed = -4;
        } else if (wobble < -50 && wobbleSpeed < 0) {
            wobbleSpeed = 4;
        }
        wobble += wobbleSpeed;
    }

    @Override
    public final void interact() {
        this.collect(2);
    }

    public final void collect(int distance) {
        if (dead) {
            return;
        }
        // Items that carry a dialog show it in a pickup menu and end at once, without any network
        // message.
        if (dialog != null) {
            Actor floatingItem = this;
            Menu dialog = new Menu();
            dialog.open((byte)1, label, Strings.pickupTitle, floatingItem.dialog, (short)-1);
            GameState3.open(dialog);
            dead = true;
            return;
        }
        // Otherwise the pickup is reported by id and type, and the item stays alive and flashing.
        Network.get().send(itemId, type);
        flashing = true;
    }

    public static void cinitclone() {
    }

    /**
     * Drops the shared type-99 icon.
     */
    public static void clears() {
        sharedIcon = null;
    }

    static {
        Static.regClass(0);
        FloatingItem.cinitclone();
    }
}
