/*
 * Short-lived on-screen text or number message that moves by its velocity each tick and expires
 * once its age reaches its lifetime. Text messages go through init, which picks the font, rise
 * speed and lifetime from kind. Numeric messages use the int constructor, which sets a random
 * upward speed and spreads sideways drift using a static counter shared by all instances;
 * cinitclone and clears reset that counter. update moves the message, slows rising numeric kinds
 * and runs the count-up for large values, while draw picks a renderer by kind.
 */
package game10;

public final class Message extends Actor3 {


    private int subValue;
    private int timer;
    private int displayValue;
    private int frames;
    private Fonts font;
    private String text;
    private int interval;
    private int step;
    private boolean hidden = false;
    private int kind;
    private int value;

    private int cooldown;
    private boolean animated = false;

    /**
     * Counts messages built by the numeric constructor only; its remainders choose each one's
     * drift direction and slow-down interval.
     */
    private static int  instanceCount;

    static {
        Static.regClass(47);
        cinitclone();
    }

    public static void cinitclone() {
        instanceCount = 0;
    }

    public Message(String text, int x, int y, int kind) {

         init(text, x, y, kind);
    }

    /**
     * A null sheet leaves the inherited sprite and frame as they were.
     */
    public Message(String text, int x, int y, int kind, SpriteSheet spriteSheet, int frame) {

        if (spriteSheet != null) {
            sprite = spriteSheet;
            this.frame = frame;
        }

         init(text, x, y, kind);
    }

    public Message(int value, int subValue, int x, int y, int kind) {
        Message self = this;


        instanceCount++;
        self.layer = 1;
        self.hidden = false;
        self.cooldown = 0;
        self.timer = 0;

        self.x = x;
        self.y = y;
        self.kind = kind;

        self.value = value;
        self.subValue = subValue;


        // Negative speed that update later shrinks toward zero once timer reaches interval.
        self.vy = -GameMath.nextRandomInRange(7, 9);

        self.lifetime = GameMath.nextRandomInRange(26, 30);
        int phase;
        // phase is the counter mod 9. Count 1 gives vx 3, count 2 gives vx -3 (2 % 5 % 2 is 0),
        // and count 3 gives no drift; interval becomes 6, 7 or 8 for phase 0–2, 3–5 and 6–8.
        if (( phase = (instanceCount % 9)) % 3 != 0) {
            if (instanceCount % 5 % 2 == 1) {
                self.vx = 3;
            } else {
                self.vx = -3;
            }

        }
        self.interval = 6 + (phase) / 3;
        if (self.kind == 16 || self.kind == 25) {

            

                self.displayValue = value;

            self.interval = 8;

            // large values count up towards the final number
            if (value >= 1000000) {
                self.animated = true;
                self.displayValue = 500000;
                // For value 3000000 the step is 250000; for value 5500000 it is 500000, capped to
                // 300000. The extra 20 ticks of lifetime leave time to count up.
                self.step = (value - self.displayValue) / 10;
                if (self.step > 300000) {
                    self.step = 300000;
                }


                self.pulse = 1;
                self.lifetime += 20;
            }
        }


    }

    /**
     * Negative kinds take their font from Assets.b(-kind). Kinds 1, 10 and 24 return with their
     * own speed and lifetime, and every other kind gets speed -2 and lifetime 20.
     */
    private void init(String text, int x, int y, int kind) {

        this.layer = 1;
        this.hidden = false;
        this.cooldown = 0;

        this.text = text;
        this.x = x;
        this.y = y;
        this.kind = kind;
        this.font = Fonts.b;
        if (this.kind < 0) {
            this.font = Assets.b(-this.kind);
        } else {
            switch (this.kind) {
            case 1:


                this.vy = -2;
                this.lifetime = 16;
                this.font = Fonts.a;
                return;

            case 5:

                this.font = Fonts.k_3;
                break;

            case 8:

                this.font = Assets.a(this.kind);
                break;

            case 10:

                this.vy = -1;
                this.lifetime = GameMath.nextRandomInRange(25, 35);
                return;

            case 24:
                this.vy = -2;
                this.lifetime = 16;
                this.font = Fonts.f;
                return;
            }

            this.vy = -2;
            this.lifetime = 20;
            return;
        }


        this.vy = -2;
        this.lifetime = 20;
        return;
    }

    @Override
    public final void draw(Painter g) {

        // offset shifts the text right by half a frame, and the icon is drawn left of x by half
        // the text width measured in Fonts.b.
        int offset = 0;

        if (sprite != null) {
            offset = sprite.frameWidth / 2;


            int w2 = Fonts.b.a(text) / 2;


            sprite.drawFrame(frame, x - w2, y + 5, 0, 3, g);

        }

        // Kinds 1 and 24 break instead of returning, so their text is drawn one pixel down and
        // right here and then again with the message font below.
        switch (kind) {
            case 1:
                Fonts.TextRenderer.a(g, text, x + offset + 1, y + 1, 2);
                break;


            case 2:
                Assets.a(g, text, x + offset, y, 2);
                return;


            case 3:
                Assets.a(g, text, x + offset, y, 2, 1, 7);
                return;
            case 4:
                Assets.a(g, text, x + offset, y, 2, 4, 7);
                return;
            case 5:
                Assets.a(g, text, x + offset, y, 2, (byte) 1);
                return;
            case 6:
                Fonts.SpriteRenderer.a(g, text, x + offset, y, 2);
                return;
            case 7:
                Assets.a(g, text, x + offset, y, 2, (byte) 5);
                return;
            case 9:
                Assets.a(g, text, x + offset, y, 2, (byte) 6);
                return;
            case 10:
                Fonts.a.a(g, text, x + offset, y, 2);
                return;
            case 24:
                Fonts.TextRenderer.a(g, text, x + offset + 1, y + 1, 2);
                break;
            case 13:
            case 14:
            case 15:
            case 20:
                NumberPainter.drawNumber(g, value, x + offset, y, kind);

                // The second number is drawn below and to the right in style 19, only when
                // subValue is positive.
                if (subValue > 0) {
                    NumberPainter.drawNumber(g, subValue, x + offset + 12, y + 12, 19);
                }
                return;
            case 16:
                // After an animated count-up has reached value, style 23 is used instead of the
                // kind's own style.
                if (animated && displayValue == value) {
                    if (frames % 4 <= 3 || frames >= 8) {
                        NumberPainter.drawNumber(g, displayValue, x + offset, y, 23);
                    }
                } else {
                    NumberPainter.drawNumber(g, displayValue, x + offset, y, kind);
                }

                if (subValue > 0) {
                    NumberPainter.drawNumber(g, subValue, x + offset + 12, y + 16, 19);
                }
                return;

            case 17:
                NumberPainter.drawIcon(g, x + offset, y, kind);

                if (subValue > 0) {
                    NumberPainter.drawNumber(g, subValue, x + offset + 12, y + 14, 19);
                }
                return;

            case 21:
            case 22:
            case 25:
                NumberPainter.drawNumber(g, value, x + offset, y, kind);
                return;
        }

        // Default for kinds not handled above, including negative kinds and kind 8.
        font.a(g, text, x + offset, y, 2);

    }

    @Override
    public final void update() {

        this.age++;

        this.x += this.vx;
        this.y += this.vy;


        if (this.age >= this.lifetime) {
            this.expired = true;
        }

         if (animated) {
            if (displayValue < value) {
                // Each tick adds step plus random jitter in hundreds; the clamp below stops it at
                // value. frames only advance after the count is done.
                displayValue += step + GameMath.nextRandom(10) * 100;
            } else {
                frames++;
            }

            if (displayValue > value) {
                displayValue = value;
            }
        }

        if (cooldown > 0) {
            cooldown--;
        }

        timer++;


        // For numeric kinds except 16, the last six ticks set vy to 3. timer is never reset, so
        // once it reaches interval, each tick cuts vy by half its size (at least 2). For example,
        // -9 becomes -5, then -3, then -1, then 1, which is clamped to 0 with vx.
        if (kind == 14 || kind == 13 || kind == 15 || kind == 20 || kind == 21 || kind == 22 || kind == 17 || kind == 16 || kind == 25) {
            if (kind != 16 && age > lifetime - 6) {
                vy = 3;
            } else if (timer >= interval) {
                if (vy < 0) {
                    int dy = Math.abs(vy) / 2;

                    if (dy < 2) {
                        dy = 2;
                    }

                    vy += dy;

                    if (vy >= 0) {
                        vy = 0;
                        vx = 0;
                    }
                }
            }
        } else if (this.vy == 0 && this.cooldown == 0) {
            // For text kinds, cooldown restarts at 5 whenever the message has stopped and the
            // previous cooldown has run out.
            this.cooldown = 5;
        }

        // This runs last, so six frames after a count-up ends, vy -1 overrides the slow-down
        // above.
        if (frames >= 6) {
            vy = -1;
        }

    }


    /**
     * Resets the shared counter, as cinitclone does.
     */
    public static void clears() {
        Message.instanceCount = 0;

    }
}
