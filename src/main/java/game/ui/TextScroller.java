/*
 * Per-frame marquee state. setText measures the string and decides whether it overflows.
 * tickScroll, called once per frame, moves scrollOffset, which a drawer subtracts from the text's
 * x. For example, text 150 pixels wide in a 101-pixel area gets limit 69. With step 2 the text
 * starts moving on tick 11 and reaches 70 on tick 45, where it turns.
 */
package game.ui;

/**
 * 文字滚动工具类
 * 
 * 当文字超出可见区域宽度时，先停留片刻，再以恒定速度来回滚动展示。
 * 文字未超宽时，滚动位置始终为 0。
 */
public final class TextScroller
{
    /** 滚动上限 */
    public int scrollLimit = 0;
    /** 可见区域宽度（像素） */
    public int visibleWidth;
    /** 滚动速度（像素/帧） */
    public int scrollStep = 2;
    /** 当前滚动位置 */
    public int scrollOffset;
    /** 帧计数 */
    public int pauseTimer;
    /** 文字是否超出可见区域需要滚动 */
    public boolean overflowing = false;
    /** 是否正在反向滚动 */
    private boolean reversing = false;

    /**
     * 构造函数
     *
     * @param visibleWidth 可见区域宽度（像素）
     */
    public TextScroller(int visibleWidth)
    {
        this.visibleWidth = visibleWidth;
    }

    /**
     * 设置待滚动的文字，并重置滚动状态。
     *
     * @param text 要滚动显示的文字
     * @param font 渲染字体，用于度量文字宽度
     */
    public final void setText(String text, Fonts font)
    {
        int textWidth = font.stringWidth(text);
        scrollOffset = 0;
        pauseTimer = 0;
        reversing = false;

        if (textWidth > visibleWidth)
        {
            // The extra 20 pixels let the end of the text scroll fully into view before it turns.
            scrollLimit = (textWidth - visibleWidth) + 20;
            overflowing = true;
        } else
        {
            overflowing = false;
        }
    }

    /**
     * 每帧调用，推进滚动动画。
     * 如果文字未超出可见宽度，则重置滚动状态。
     */
    public final void tickScroll()
    {
        if (!overflowing)
        {
            scrollOffset = 0;
            pauseTimer = 0;
            return;
        }
        
        pauseTimer++;
        if (pauseTimer > 10)
        {
            if (!reversing)
                scrollOffset += scrollStep;
            else
                scrollOffset -= scrollStep;
        }
        
        // The turn happens one step past either end, so the offset overshoots slightly. After the
        // first 10 ticks there is no further pause.
        if (scrollOffset > scrollLimit || scrollOffset < -10)
        {
            reversing = !reversing;
            return;
        }
    }
}
