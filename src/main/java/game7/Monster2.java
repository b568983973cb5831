/*
 * Short-lived floating label actor that shows either text in a chosen font or numbers and icons
 * through NumberRenderer, picked by its kind code. The text constructors go through init, which
 * sets font, upward speed and lifetime. The numeric constructor bumps the shared instanceCount and
 * uses it to vary sideways drift and when the rise slows. Each update moves by dx/dy and marks the
 * actor dead once age reaches lifeTicks; for numeric kinds it also eases the rise to a stop, and
 * draw renders by the same kind codes.
 */
package game7;

public final class Monster2 extends Actor2 {

    private String text;
    private int kind;
    private Fonts font;
    private boolean visible = false;
    /**
     * Counts down by one per update; for text kinds it is rearmed to 5 once vertical motion is
     * zero.
     */
    private int cooldown;
    private int maxValue;
    private boolean boss = false;
    /**
     * Number shown by kind 16; equals maxValue unless the boss count-up is running.
     */
    private int currentValue;
    private int badgeValue;
    /**
     * Only grows for boss spawns, by one per tick spent at maxValue; at 6 or more it forces a slow
     * upward drift.
     */
    private int overflowTicks;
    /**
     * Base amount added per tick during the boss count-up, capped at 300000.
     */
    private int regenStep;
    private int attackDelay; // ticks before the rise starts to slow down

    /**
     * Ticks since spawn, compared against attackDelay to start easing the rise.
     */
    private int idleTicks;
    private static int instanceCount; // counts number of numeric spawns

    static {
        Static.regClass(47);
        cinitclone();
    }

    public Monster2(String text, int x, int y, int kind) {
        init(text, x, y, kind);
    }

    /**
     * A null sprite leaves sprite and tileIndex untouched.
     */
    public Monster2(String text, int x, int y, int kind, TileSheet sprite, int tileIndex) {
        if (sprite != null) {
            this.sprite = sprite;
            this.tileIndex = tileIndex;
        }
        init(text, x, y, kind);
    }

    public Monster2(int maxValue, int badgeValue, int x, int y, int kind) {
		super();
		int kindCopy = kind;
		int yCopy = y;
		int xCopy = x;
		int badgeCopy = badgeValue;
		int maxCopy = maxValue;
        instanceCount++;
        moveType = 1;
        visible = false;
        cooldown = 0;
        idleTicks = 0;
        this.x = xCopy;
        this.y = yCopy;
        this.kind = kindCopy;
        this.maxValue = maxCopy;
        this.badgeValue = badgeCopy;
        // always start rising upward
        this.dy = -MathUtil.randomIntInRange(7, 9);
        this.lifeTicks = MathUtil.randomIntInRange(26, 30);
        int i;
        // i is instanceCount mod 9, and spawns whose i is divisible by 3 rise straight up. E.g.
        // instanceCount 7 gives i = 7, which drifts; 7 % 5 = 2 is even, so dx = -3, and
        // attackDelay = 6 + 7 / 3 = 8.
        if ((i = instanceCount % 9) % 3 != 0) {
            // two of every three spawns also drift sideways
            if (instanceCount % 5 % 2 == 1) {
                this.dx = 3;
            } else {
                this.dx = -3;
            }
        }
        this.attackDelay = 6 + i / 3;
        // kinds 16 and 25 count up towards large values
        if (this.kind == 16 || this.kind == 25) {
            this.currentValue = maxValue;
            this.attackDelay = 8;
            // Values of a million or more start from 500000 and climb. E.g. maxValue 2000000 gives
            // regenStep 150000, while 5000000 would give 450000 and is capped at 300000.
            if (maxValue >= 1000000) {
                boss = true;
                this.currentValue = 500000;
                this.regenStep = (maxValue - this.currentValue) / 10;
                if (this.regenStep > 300000) {
                    this.regenStep = 300000;
                }
                this.drawMode = 1;
                // Boss spawns live 20 ticks longer than other numeric spawns.
                this.lifeTicks += 20;
            }
        }
    }

    private void init(String text, int x, int y, int kind) {
        this.moveType = 1;
        this.visible = false;
        this.cooldown = 0;
        this.text = text;
        this.x = x;
        this.y = y;
        this.kind = kind;
        this.font = Fonts.plain;
        if (this.kind < 0) {
            // Negative kind: the font is chosen by its absolute value
            this.font = Draw.pickFont(-kind);
        } else {
            // Kinds 1, 10 and 24 return with their own speed and lifetime; every other kind,
            // negative ones included, ends below with dy -2 and 20 ticks of life.
            switch (kind) {
            case 1:
                this.dy = -2;
                this.lifeTicks = 16;
                this.font = Fonts.bold;
                return;
            case 5:
                this.font = Fonts.accent;
                break;
            case 8:
                this.font = Draw.fontForKind(kind);
                break;
            case 10: // Slow drift
                this.dy = -1;
                this.lifeTicks = MathUtil.randomIntInRange(25, 35);
                return;
            case 24:
                this.dy = -2;
                this.lifeTicks = 16;
                this.font = Fonts.bright;
                return;
            default:
                break;
            }
        }
        this.dy = -2;
        this.lifeTicks = 20;
    }

    @Override
    public final void draw(Painter c) {
        // With a sprite, the tile is drawn left of x by half the plain-font text width, and the
        // text is shifted right by half a cell width.
        int offset = 0;
        if (this.sprite != null) {
            offset = this.sprite.cellWidth / 2;
            int half = Fonts.plain.textWidth(text) / 2;
            this.sprite.drawTile(this.tileIndex, this.x - half, y + 5, 0, 3, c);
        }
        // Kinds 1 and 24 break out after an offset copy so the font text lands on top; the default
        // case draws only with the font chosen in init.
        switch (kind) {
        case 1: // drawn one pixel lower right, then the regular text on top
            Fonts.TextRenderer.draw(c, text, this.x + offset + 1, y + 1, 2);
            break;
        case 2:
            Draw.drawText(c, text, this.x + offset, y, 2);
            return;
        case 3:
            Draw.drawStyledText(c, text, this.x + offset, y, 2, 1, 7);
            return;
        case 4:
            Draw.drawStyledText(c, text, this.x + offset, y, 2, 4, 7);
            return;
        case 5:
            Draw.drawColoredText(c, text, this.x + offset, y, 2, (byte) 1);
            return;
        case 6:
            Fonts.highlight.draw(c, text, this.x + offset, y, 2);
            return;
        case 7:
            Draw.drawColoredText(c, text, this.x + offset, y, 2, (byte) 5);
            return;
        case 9:
            Draw.drawColoredText(c, text, this.x + offset, y, 2, (byte) 6);
            return;
        case 10:
            Fonts.bold.draw(c, text, this.x + offset, y, 2);
            return;
        case 13:
        case 14:
        case 15:
        case 20:
            // These kinds show maxValue, not currentValue.
            NumberRenderer.drawNumber(c, maxValue, this.x + offset, y, kind);
            if (badgeValue > 0) {
                // badge drawn at the lower right with style 19
                NumberRenderer.drawNumber(c, badgeValue, this.x + offset + 12, y + 12, 19);
                return;
            }
            return;
        case 16:
            // A boss that has reached maxValue is drawn with style 23 instead of its kind style.
            if (boss && currentValue == maxValue) {
                if ((overflowTicks % 4 <= 3) || (overflowTicks >= 8)) {
                    NumberRenderer.drawNumber(c, currentValue, this.x + offset, y, 23);
                }
            } else {
                NumberRenderer.drawNumber(c, currentValue, this.x + offset, y, kind);
            }
            if (badgeValue > 0) {
                NumberRenderer.drawNumber(c, badgeValue, this.x + offset + 12, y + 16, 19);
                return;
            }
            return;
        case 17:
            NumberRenderer.drawIcon(c, this.x + offset, y, kind);
            if (badgeValue > 0) {
                NumberRenderer.drawNumber(c, badgeValue, this.x + offset + 12, y + 14, 19);
                return;
            }
            return;
        case 21:
        case 22:
        case 25:
            NumberRenderer.drawNumber(c, maxValue, this.x + offset, y, kind);
            return;
        case 24:
            Fonts.TextRenderer.draw(c, text, this.x + offset + 1, y + 1, 2);
            break;
        default:
            break;
        }
        this.font.draw(c, text, this.x + offset, y, 2);
    }

    @Override
    public final void update() {
        // Position moves before the death check, so the final tick still moves the label.
        this.age++;
        this.x += dx;
        this.y += dy;
        if (this.age >= this.lifeTicks) {
            this.dead = true;
        }
        if (this.boss) {
            // With regenStep 150000, each tick adds 150000 plus nextIntBelow(10) * 100; if that
            // extra stays under 1000, nine ticks add at most 1358100, so 2000000 is reached on the
            // tenth tick and the clamp below trims the overshoot.
            if (this.currentValue < this.maxValue) {
                this.currentValue += (regenStep + (MathUtil.nextIntBelow(10) * 100));
            } else {
                // count ticks spent at the full value
                this.overflowTicks++;
            }
            if (this.currentValue > this.maxValue) {
                this.currentValue = this.maxValue;
            }
        }
        if (cooldown > 0) {
            cooldown--;
        }
        idleTicks++;

        // Numeric kinds other than 16 sink at dy 3 in their last six ticks. Otherwise, once
        // idleTicks reaches attackDelay, dy climbs toward 0 by half its size with a minimum step
        // of 2; e.g. dy -8 goes to -4, then -2, then 0, and at 0 the sideways drift stops too.
        if (kind == 14 || kind == 13 || kind == 15 || kind == 20 || kind == 21 || kind == 22 || kind == 17 || kind == 16 || kind == 25) {
            if (kind != 16 && age > (lifeTicks - 6)) {
                this.dy = 3;
            } else {
                if (idleTicks >= attackDelay && dy < 0) {
                    int step;
                    if ((step = MathUtil.abs(dy) / 2) < 2) {
                        step = 2;
                    }
                    this.dy += step;
                    if (this.dy >= 0) {
                        this.dy = 0;
                        this.dx = 0;
                    }
                }
            }
        } else {
            // Only text kinds reach this branch; it arms a 5-tick cooldown once vertical motion is
            // zero.
            if (dy == 0 && cooldown == 0) {
                cooldown = 5;
            }
        }

        // Runs last so it overrides the easing above: a boss held at full value for six ticks
        // keeps rising by 1 per tick.
        if (overflowTicks >= 6) {
            this.dy = -1;
        }
    }

    /**
     * Resets the spawn counter so the drift and delay pattern of numeric spawns starts over.
     */
    public static void clears() {
        instanceCount = 0;
    }

    /**
     * Also run from the static initializer, so the counter starts at 0.
     */
    public static void cinitclone() {
        instanceCount = 0;
    }
}
