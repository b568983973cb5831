/*
 * Animates short-lived labels that rise from a point and disappear: either text drawn in a font
 * chosen by type, or numbers drawn through NumberRenderer. The text constructors go through init,
 * which sets font, rise speed and lifetime. The numeric constructor staggers each label's drift
 * using the shared instanceCount, and it can set up a counting-up value for large amounts. Each
 * tick, update moves the label, advances the count, and slows or drops numeric labels, flagging
 * removal once age reaches lifetime; draw2 then renders the label according to its type.
 */
package game5;

/**
 * 浮动文本/伤害标签 - 显示飞起消失的文字
 */
public final class FloatingLabel extends Actor2 {

    private String text;
    private int type;
    private int frameCount;
    /**
     * Frames that a numeric label rises at full speed before update starts slowing it: 6 to 8 from
     * the drift pattern, or 8 for types 16 and 25.
     */
    private int moveSpeed;
    private boolean paused = false;
    private boolean special = false;
    /**
     * Counts numeric labels made since the last reset by cinitclone or clears; only the numeric
     * constructor increments it, and its value picks drift direction and moveSpeed.
     */
    private static int instanceCount;
    private int value;
    private int extraValue;
    private int hurtTimer;
    private int currentValue;
    /**
     * Ticks since a special label's count reached value; from 6 on, update makes the label drift
     * up at dy -1.
     */
    private int animTicks;
    private int growthRate;
    private Fonts font;

    static {
        Static.regClass(47);
        cinitclone();
    }

    public static void cinitclone() {
        instanceCount = 0;
    }
    
    public FloatingLabel(String text, int x, int y, int type) {
        init(text, x, y, type);
    }
    
    public FloatingLabel(String text, int x, int y, int type, TiledImage icon, int iconFrame) {
        if (icon != null) {
            this.icon = icon;
            this.iconFrame = iconFrame;
        }
        init(text, x, y, type);
    }

    public FloatingLabel(int value, int extraValue, int x, int y, int type) {
        instanceCount++;
        this.state = 1;
        this.paused = false;
        this.hurtTimer = 0;
        this.frameCount = 0;
        this.x = x;
        this.y = y;
        this.type = type;
        this.value = value;
        this.extraValue = extraValue;
        this.dy = -GameMath.randomInRange(7, 9);
        this.lifetime = GameMath.randomInRange(26, 30);
        // 按实例序号错开水平方向与减速延迟
        int pattern;
        // Example: the fourth label gives pattern 4, 4 % 3 is nonzero and 4 % 5 is even, so dx is
        // -3 and moveSpeed is 6 + 4/3 = 7; patterns 0, 3 and 6 leave dx untouched.
        if ((pattern = instanceCount % 9) % 3 != 0) {
            if (instanceCount % 5 % 2 == 1) {
                this.dx = 3;
            } else {
                this.dx = -3;
            }
        }
        this.moveSpeed = 6 + pattern / 3;
        if (this.type == 16 || this.type == 25) {
            this.currentValue = value;
            this.moveSpeed = 8;
            // Values of a million or more start counting at 500000 and rise by a tenth of the gap
            // per tick, capped at 300000; 2000000 gives steps of 150000, about ten ticks, and the
            // extra 20 ticks of lifetime leave time to show the final number.
            if (value >= 1000000) {
                this.special = true;
                this.currentValue = 500000;
                this.growthRate = (value - this.currentValue) / 10;
                if (this.growthRate > 300000) {
                    this.growthRate = 300000;
                }
                this.layer = 1;
                this.lifetime += 20;
            }
        }
    }

    private void init(String txt, int xpos, int ypos, int t) {
        this.state = 1;
        this.paused = false;
        this.hurtTimer = 0;
        this.text = txt;
        this.x = xpos;
        this.y = ypos;
        this.type = t;
        this.font = Fonts.defaultFont;
        
        // 根据类型设置字体和行为
        if (this.type < 0) {
            this.font = Assets.fontFor(-t);
        } else {
            // Types 1, 10 and 24 return early with their own motion; every other type falls
            // through to dy -2 and lifetime 20.
            switch (t) {
                case 1:
                    this.dy = -2;
                    this.lifetime = 16;
                    this.font = Fonts.smallFont;
                    return;
                case 5:
                    this.font = Fonts.boldFont;
                    break;
                case 8:
                    this.font = Assets.loadFont(t);
                    break;
                case 10:
                    this.dy = -1;
                    this.lifetime = GameMath.randomInRange(25, 35);
                    return;
                case 24:
                    this.dy = -2;
                    this.lifetime = 16;
                    this.font = Fonts.tinyFont;
                    return;
                default:
                    break;
            }
        }
        this.dy = -2;
        this.lifetime = 20;
    }

    public final void draw2(Painter g) {
        int xOff = 0;
        
        // 绘制图标（如果有）
        if (this.icon != null) {
            // The icon sits left of the text, at x minus half the text width measured in the
            // default font, and the text shifts right by half a frame so the two stay side by
            // side.
            xOff = this.icon.frameWidth / 2;
            int w = Fonts.defaultFont.measure(this.text) / 2;
            this.icon.drawFrame(this.iconFrame, this.x - w, this.y + 5, 0, 3, g);
        }
        
        // 根据类型绘制不同样式的文本
        switch (this.type) {
            case 1:
                // Types 1 and 24 draw the stroke font one pixel down and right, then break so the
                // label's own font is drawn on top at the true position.
                Fonts.strokeFont.drawText(g, this.text, this.x + xOff + 1, this.y + 1, 2);
                break;
            case 2:
                Assets.drawText(g, this.text, this.x + xOff, this.y, 2);
                return;
            case 3:
                Assets.drawText(g, this.text, this.x + xOff, this.y, 2, 1, 7);
                return;
            case 4:
                Assets.drawText(g, this.text, this.x + xOff, this.y, 2, 4, 7);
                return;
            case 5:
                Assets.drawText(g, this.text, this.x + xOff, this.y, 2, (byte)1);
                return;
            case 6:
                Fonts.largeFont.drawText(g, this.text, this.x + xOff, this.y, 2);
                return;
            case 7:
                Assets.drawText(g, this.text, this.x + xOff, this.y, 2, (byte)5);
                return;
            case 9:
                Assets.drawText(g, this.text, this.x + xOff, this.y, 2, (byte)6);
                return;
            case 10:
                Fonts.smallFont.drawText(g, this.text, this.x + xOff, this.y, 2);
                return;
            case 13:
            case 14:
            case 15:
            case 20:
                NumberRenderer.drawNumber(g, this.value, this.x + xOff, this.y, this.type);
                // A positive extraValue is drawn as a second number in style 19, 12 pixels right
                // of and below the main one.
                if (this.extraValue > 0) NumberRenderer.drawNumber(g, this.extraValue, this.x + xOff + 12, this.y + 12, 19);
                return;
            case 16:
                // Once a special count has reached value, it is drawn in style 23 instead of the
                // type's own style.
                if (this.special && this.currentValue == this.value) {
                    if (this.animTicks % 4 <= 3 || this.animTicks >= 8) {
                        NumberRenderer.drawNumber(g, this.currentValue, this.x + xOff, this.y, 23);
                    }
                } else {
                    NumberRenderer.drawNumber(g, this.currentValue, this.x + xOff, this.y, this.type);
                }
                if (this.extraValue > 0) NumberRenderer.drawNumber(g, this.extraValue, this.x + xOff + 12, this.y + 16, 19);
                return;
            case 17:
                NumberRenderer.drawSpecial(g, this.x + xOff, this.y, this.type);
                if (this.extraValue > 0) {
                    NumberRenderer.drawNumber(g, this.extraValue, this.x + xOff + 12, this.y + 14, 19);
                }
                return;
            case 21:
            case 22:
            case 25:
                NumberRenderer.drawNumber(g, this.value, this.x + xOff, this.y, this.type);
                return;
            case 24:
                Fonts.strokeFont.drawText(g, this.text, this.x + xOff + 1, this.y + 1, 2);
                break;
            default:
                break;
        }
        
        // 默认绘制
        this.font.drawText(g, this.text, this.x + xOff, this.y, 2);
    }

    public final void update() {
        this.age++;
        this.x += this.dx;
        this.y += this.dy;
        
        // Removal is only flagged; the rest of this tick still runs.
        if (this.age >= this.lifetime) {
            this.remove = true;
        }

        // 特殊类型处理（数值增长）
        if (this.special) {
            if (this.currentValue < this.value) {
                // Each step adds growthRate plus a random multiple of 100 so the digits jitter;
                // the clamp below stops overshoot, and after that animTicks starts counting.
                this.currentValue += this.growthRate + GameMath.randomBelow(10) * 100;
            } else {
                this.animTicks++;
            }
            if (this.currentValue > this.value) {
                this.currentValue = this.value;
            }
        }
        
        // 更新计时器
        if (this.hurtTimer > 0) {
            this.hurtTimer--;
        }
        
        // 更新帧计数
        this.frameCount++;
        
        // 根据类型应用不同的运动效果
        if (this.type == 14 || this.type == 13 || this.type == 15 || this.type == 20 || 
            this.type == 21 || this.type == 22 || this.type == 17 || this.type == 16 || this.type == 25) {
            
            // 某些类型在生命周期结束前会加速下落
            if (this.type != 16 && this.age > this.lifetime - 6) {
                this.dy = 3;
            } else if (this.frameCount >= this.moveSpeed && this.dy < 0) {
                // Deceleration is half the current speed but at least 2: dy -8 goes to -4, then
                // -2, then 0, where the label stops moving on both axes.
                int accel = GameMath.abs(this.dy) / 2;
                if (accel < 2) accel = 2;
                
                this.dy += accel;
                if (this.dy >= 0) {
                    this.dy = 0;
                    this.dx = 0;
                }
            }
        } else if (this.dy == 0 && this.hurtTimer == 0) {
            // Non-numeric labels that have stopped rising re-arm hurtTimer to 5 each time it runs
            // out.
            this.hurtTimer = 5;
        }
        
        // 数值动画结束后向上移动
        if (this.animTicks >= 6) {
            // Runs after the type-based motion, so it overrides any slowing or fall set above.
            this.dy = -1;
        }
    }

    /**
     * Same reset as cinitclone, so the next numeric label restarts the drift pattern from the
     * first.
     */
    public static void clears() {
        instanceCount = 0;
    }
}
