/*
 * Animates an item actor on the map that the player can pick up. The first constructor clamps the
 * start 48 px inside the map and tosses the item upward with gravity (kind 0); the second aims it
 * in a straight line at a point (kind 1). update moves it for steps frames. Once it has landed, a
 * set targetActor or targetSlot triggers a fly-to path, marked by returning, which removes the
 * actor after totalFrames moves; a 60-second lifetime removes it in any case. destroy either shows
 * a refusal dialog when an owner is set or sends a pickup request and sets pickupPending.
 */
package game5;

public final class Projectile
extends Actor {
    /**
     * Makes loadImage run only once for each actor.
     */
    private boolean iconLoaded;
    private long launchTime;
    private int lifetime;
    public static ImageData defaultImage;
    /**
     * Moves made on the fly-to path; once it reaches totalFrames the actor is removed.
     */
    private int frameCount;
    /**
     * Frames left in the initial flight; 0 or less means the item has landed.
     */
    private int steps;
    private int totalFrames;
    /**
     * Updates since a pickup request; at 41, pickupPending is cleared.
     */
    private int pulseTimer;
    /**
     * 0 applies gravity in update, 1 flies straight.
     */
    private byte kind;
    public byte slot;
    public int level;
    /**
     * Set only when the image is a vertical strip of frames.
     */
    private TiledImage image;
    private boolean returning;
    /**
     * Set for fly-to-slot paths, so draw adds the dialog offset to x.
     */
    private boolean homing;

    static {
        Static.regClass(0);
        Projectile.initStatics();
    }

    public Projectile(short itemId, byte type, String name, int sx, int sy, short icon, byte slot) {
        this.iconLoaded = false;
        this.homing = false;
        this.image = null;
        this.id = itemId;
        this.type = type;
        this.name = name;
        // Keeps the start 48 px inside each map edge, so an x of 10 becomes 48.
        if (sx < 48) {
            sx = 48;
        }
        if (sx > Game.currentMap.width - 48) {
            sx = Game.currentMap.width - 48;
        }
        if (sy < 48) {
            sy = 48;
        }
        if (sy > Game.currentMap.height - 48) {
            sy = Game.currentMap.height - 48;
        }
        this.x = sx;
        this.y = sy;
        this.iconId = icon;
        this.color = slot;
        this.imageHeight = -1;
        this.imageWidth = -1;
        // Random sideways speed and an upward speed of 3..10; update adds 2 each step, so -8 over
        // 6 steps moves -8, -6, -4, -2, 0, 2 and ends 18 px higher.
        this.velocityX = GameMath.randomSignedInRange(1, 5);
        this.velocityY = -GameMath.randomInRange(3, 10);
        this.steps = GameMath.randomInRange(5, 12);
        this.speed = 16;
        this.bobStep = 4;
        this.shadowOffset = 0;
        // For type 4 with icon 10 or 286, the shadow is lowered by 20 px and draw skips the name.
        if (this.type == 4 && (icon == 10 || icon == 286)) {
            this.shadowOffset = 20;
        }
        this.launchTime = Game.currentTime;
        // In seconds, compared in update against (currentTime - launchTime) / 1000.
        this.lifetime = 60;
        this.pickupPending = false;
        this.kind = 0;
    }

    public Projectile(short itemId, byte type, String name, int sx, int sy, short icon, byte slot, int vx, int vy) {
        this.iconLoaded = false;
        this.homing = false;
        this.image = null;
        this.id = itemId;
        this.type = type;
        this.name = name;
        if (sx < 48) {
            sx = 48;
        }
        if (sx > Game.currentMap.width - 48) {
            sx = Game.currentMap.width - 48;
        }
        if (sy < 48) {
            sy = 48;
        }
        if (sy > Game.currentMap.height - 48) {
            sy = Game.currentMap.height - 48;
        }
        this.x = sx;
        this.y = sy;
        this.iconId = icon;
        this.color = slot;
        this.imageHeight = -1;
        this.imageWidth = -1;
        this.speed = 8;
        this.launchTime = Game.currentTime;
        this.lifetime = 60;
        this.pickupPending = false;
        this.kind = 1;
        // fly in a straight line towards (vx, vy)
        int dx = vx - sx;
        int dy = vy - sy;
        if (dy == 0) {
            dy = 1;
        }
        if (dx == 0) {
            dx = 1;
        }
        this.steps = Actor.distance(dx, dy) / this.speed;
        if (this.steps == 0) {
            this.steps = 1;
        }
        int distX = dx / this.steps;
        int distY = dy / this.steps;
        if (GameMath.abs(distX) > GameMath.abs(dx)) {
            distX = dx;
        }
        if (GameMath.abs(distY) > GameMath.abs(dy)) {
            distY = dy;
        }
        this.velocityX = distX;
        this.velocityY = distY;
    }

    @Override
    public final void draw(Painter g) {
        // On a fly-to-slot path the position is in screen terms, so the dialog offset is added
        // back.
        if (this.homing) {
            this.drawAt(g, this.x + NavigableScreen.cachedDialog.offsetX, this.y);
        } else {
            int drawY = this.y;
            ImageData img = this.resolveImage();
            if (!this.iconLoaded) {
                this.loadImage(img);
            }
            if (img != null && img.image != null) {
                if (this.imageWidth < 0) {
                    this.imageWidth = Image.getWidth(img.image.handle);
                }
                if (this.imageHeight < 0) {
                    this.imageHeight = Image.getHeight(img.image.handle);
                }
                // The shadow is drawn only after the item has landed.
                if (this.steps <= 0) {
                    g.drawImage(Assets.shadowImage, this.x, drawY + -(this.bobOffset / 10) - 4 + this.shadowOffset, 33);
                }
                if (this.image != null) {
                    // The animation frame advances every 3 game frames and wraps at the strip's
                    // frame count.
                    int temp = Game.frameCounter / 3 % this.image.frameCount;
                    if (temp > this.image.frameCount - 1) {
                        temp = 0;
                    }
                    this.image.drawFrame(temp, this.x, this.y, 0, 3, g);
                } else {
                    // bobOffset is kept in tenths of a pixel; once it reaches ±10, the drawn
                    // region's height changes by that many whole pixels.
                    if (this.bobOffset / 10 != 0) {
                        g.drawRegion(img.image, 0, 0, this.imageWidth, this.imageHeight + this.bobOffset / 10, 0, this.x, drawY, 33);
                    } else {
                        g.drawImage(img.image, this.x, drawY, 33);
                    }
                }
            }
            // In name display mode 1 the name is shown (coloured for type 3); otherwise only an
            // active countdown is drawn.
            if (DisplaySettings.nameDisplayMode == 1) {
                if (!(this.type == 4 && (this.iconId == 10 || this.iconId == 286))) {
                    byte nameColor = 0;
                    if (this.type == 3) {
                        nameColor = this.color;
                    }
                    this.drawInfo(g, nameColor, 0);
                }
            } else if (this.countdown > 0) {
                Assets.drawOutlinedText(g, new StringBuffer().append("( ").append(this.countdown).append(" )").toString(), this.x, this.y - this.nameOffset - this.imageHeight - 18, 2, 6, 7);
            }
        }
    }

    public final void drawAt(Painter g, int x, int y) {
        ImageData img = this.resolveImage();
        if (img != null && img.image != null) {
            if (!this.iconLoaded) {
                this.loadImage(img);
            }
            if (this.image != null) {
                int temp = Game.frameCounter / 3 % this.image.frameCount;
                if (temp > this.image.frameCount - 1) {
                    temp = 0;
                }
                this.image.drawFrame(temp, x, y, 0, 3, g);
            } else {
                if (this.imageHeight == 0) {
                    this.imageHeight = Image.getHeight(img.image.handle);
                }
                g.drawImage(img.image, x, y, 3);
            }
        }
    }

    // Images at least twice as tall as wide are treated as vertical strips of square frames.
    private void loadImage(ImageData img) {
        // A null image leaves iconLoaded false, so loading is tried again on the next draw.
        if (img != null && img.image != null) {
            int sW = Image.getWidth(img.image.handle);
            int sH = Image.getHeight(img.image.handle);
            if (sH / 2 >= sW) {
                this.image = new TiledImage(img.image, sW, sW);
            }
            this.iconLoaded = true;
            // imageHeight is the width, the size of one frame, when the image is a strip, else the
            // full height.
            this.imageHeight = this.image != null ? sW : sH;
        }
    }

    /**
     * Does nothing while GameScreen.isBlocked(0); the name sits 18 px above the image and the
     * countdown 28 px above it.
     */
    public final void drawInfo(Painter g, byte nameColor, int bStyle) {
        if (GameScreen.isBlocked((byte)0)) {
            return;
        }
        if (bStyle == 0) {
            Assets.fontForColor(this.color).drawString(g, this.name, this.x, this.y - this.nameOffset - this.imageHeight - 18, 2);
        }
        if (this.countdown > 0) {
            Assets.drawOutlinedText(g, new StringBuffer().append("( ").append(this.countdown).append(" )").toString(), this.x, this.y - this.nameOffset - this.imageHeight - 28, 2, 6, 7);
        }
    }

    /**
     * Maps the item type to its icon cache and base number; a negative icon or any other type
     * returns null, and nothing is drawn.
     */
    private ImageData resolveImage() {
        if (this.iconId < 0) {
            return null;
        }
        if (this.type == 99) {
            return defaultImage;
        }
        if (this.type == 3) {
            return ImageLoader.getIcon(this.iconId, ImageLoader.iconCache3000, (short)3000);
        }
        if (this.type == 4) {
            return ImageLoader.getIcon(this.iconId, ImageLoader.iconCache2000, (short)2000);
        }
        if (this.type == 5) {
            return ImageLoader.getIcon(this.iconId, ImageLoader.iconCache6000, (short)6000);
        }
        if (this.type == 7) {
            return ImageLoader.getIcon(this.iconId, ImageLoader.iconCache6500, (short)6500);
        }
        if (this.type == 109) {
            return ImageLoader.getIcon(this.iconId, ImageLoader.iconCache23000, (short)23000);
        }
        if (this.type == 105) {
            return ImageLoader.getIcon(this.iconId, ImageLoader.iconCache20000, (short)20000);
        }
        return null;
    }

    @Override
    public final void drawName(Painter g, int x, int y) {
        Assets.drawColorText(g, this.name, x + 48, y, 1, this.color);
    }

    @Override
    public final void update() {
        if (this.removed) {
            return;
        }
        // Initial flight: kind 0 gains 2 px of downward speed each step.
        if (this.steps > 0) {
            this.x += this.velocityX;
            this.y += this.velocityY;
            if (this.kind == 0) {
                this.velocityY += 2;
            }
            --this.steps;
        }
        // Runs on each update after landing while lastSelect is 8.
        if (this.steps == 0 && GameScreen.lastSelect == 8) {
            TutorialStep.resumeFromMenu(false);
        }
        // Fly-to path: after totalFrames moves the actor is removed.
        if (this.returning) {
            ++this.frameCount;
            this.x += this.velocityX;
            this.y += this.velocityY;
            if (this.frameCount >= this.totalFrames) {
                this.removed = true;
            }
        } else if (this.steps <= 0) {
            if (this.steps == 0) {
                this.speed = 8;
            }
            // Aims at the target's vertical middle; because returning is then set, the path is
            // worked out once and does not follow later movement.
            if (this.targetActor != null) {
                this.targetX = this.targetActor.x;
                this.targetY = this.targetActor.y - this.targetActor.imageHeight / 2;
                int discanceX = this.targetX - this.x;
                int discanceY = this.targetY - this.y;
                if (discanceY == 0) {
                    discanceY = 1;
                }
                if (discanceX == 0) {
                    discanceX = 1;
                }
                int m_ddistance = Actor.distance(discanceX, discanceY);
                int stepCount = m_ddistance / this.speed;
                if (stepCount == 0) {
                    stepCount = 1;
                }
                int distX = discanceX / stepCount;
                int distY = discanceY / stepCount;
                if (GameMath.abs(distX) > GameMath.abs(discanceX)) {
                    distX = discanceX;
                }
                if (GameMath.abs(distY) > GameMath.abs(discanceY)) {
                    distY = discanceY;
                }
                this.velocityX = distX;
                this.velocityY = distY;
                this.frameCount = 0;
                this.totalFrames = stepCount + 1;
                this.steps = 0;
                this.returning = true;
            }
            // Aims at a fixed screen point 60 px from the top, left or right of centre by side,
            // converting x to screen terms first; if both targets are set, this path replaces the
            // actor path above.
            if (this.targetSlot != null) {
                if (this.targetSlot.side == 0) {
                    this.targetX = GameCanvas.halfWidth - 40;
                } else {
                    this.targetX = GameCanvas.halfWidth + 100;
                }
                this.targetY = 60;
                this.x -= NavigableScreen.cachedDialog.offsetX;
                int discanceX = this.targetX - this.x;
                int discanceY = this.targetY - this.y;
                if (discanceY == 0) {
                    discanceY = 1;
                }
                if (discanceX == 0) {
                    discanceX = 1;
                }
                int m_ddistance = Actor.distance(discanceX, discanceY);
                int stepCount = m_ddistance / this.speed;
                if (stepCount == 0) {
                    stepCount = 1;
                }
                int distX = discanceX / stepCount;
                int distY = discanceY / stepCount;
                if (GameMath.abs(distX) > GameMath.abs(discanceX)) {
                    distX = discanceX;
                }
                if (GameMath.abs(distY) > GameMath.abs(discanceY)) {
                    distY = discanceY;
                }
                this.velocityX = distX;
                this.velocityY = distY;
                this.frameCount = 0;
                this.totalFrames = stepCount + 1;
                this.steps = 0;
                this.returning = true;
                this.homing = true;
            }
        }
        if (this.pickupPending) {
            ++this.pulseTimer;
            if (this.pulseTimer > 40) {
                this.pickupPending = false;
                this.pulseTimer = 0;
            }
        }
        // Lifetime applies in every state, so an item still in flight is removed after 60 seconds.
        if ((Game.currentTime - this.launchTime) / 1000L >= this.lifetime) {
            this.removed = true;
        }
        // Wobble runs only in scene type 4.
        if (MapState.sceneType == 4) {
            this.wobble();
        }
        // Adding 1000 instead of resetting to currentTime keeps the countdown on a steady
        // once-per-second pace.
        if (this.countdown > 0 && Game.currentTime - this.countdownTime > 1000L) {
            --this.countdown;
            this.countdownTime += 1000L;
        }
    }

    /**
     * With a 1-in-40 chance each call, the bob direction is picked at random; the bounds then
     * bounce bobOffset between about -54 and 4, in steps of 4.
     */
    public final void wobble() {
        if (GameMath.randomBelow(40) == 0) {
            if (GameMath.randomBelow(2) == 0) {
                this.bobStep = 4;
            } else {
                this.bobStep = -4;
            }
        }
        if (this.bobOffset > 0 && this.bobStep > 0) {
            this.bobStep = -4;
        } else if (this.bobOffset < -50 && this.bobStep < 0) {
            this.bobStep = 4;
        }
        this.bobOffset += this.bobStep;
    }

    public final void onHit() {
        this.destroy(2);
    }

    public final void destroy(int id) {
        if (!this.removed) {
            // With an owner set, a refusal dialog is shown and the item is removed locally without
            // a network request.
            if (this.owner != null) {
                MenuState inv = new MenuState();
                inv.setup((byte)1, this.name, Strings.pickupDeniedText, this.owner, (short)-1);
                Game.showDialog(inv);
                this.removed = true;
            } else {
                Network.getInstance().requestPickup(this.id, this.type);
                this.pickupPending = true;
            }
        }
    }

    public static void initStatics() {
    }

    public static void clearStatics() {
        Projectile.defaultImage = null;
    }
}
