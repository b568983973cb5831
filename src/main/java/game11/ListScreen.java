/*
 * Singleton screen listing Player.maxLevelAttributes as labelled bars beneath a header that shows
 * the world score, the Player.reserved count and a toggle sprite, painted over its parent screen.
 * layoutList must run before paint, update or input, because it creates scrollArea and shrinks
 * height to fit the rows. Choosing a row with key 5, or tapping one while Player.reserved is above
 * zero, sends a select request carrying that row's attribute index. The OK button enters
 * GameState.pendingScreen, and clears drops the singleton.
 */
package game11;

public final class ListScreen extends BaseScreen2 {

    /**
     * The panel starts 10 px smaller than the screen in each direction; the constructor then caps
     * it at 180 by 240.
     */
    private int width = GameCanvas.screenWidth - 10;
    private int height = GameCanvas.screenHeight - 10;
    private int left;
    private int top;
    private int rowHeight;
    private int selectedIndex;
    /**
     * Built lazily by getInstance and discarded by clears, so the next call builds a fresh screen
     * with a fresh layout.
     */
    private static ListScreen instance;
    private DragScroller scrollArea;
    private Button closeButton;

    static
    {
        Static.regClass(20);
        cinitclone();
    }

    public static ListScreen getInstance()
    {
        if(instance == null)
            instance = new ListScreen();
        return instance;
    }

    /**
     * Centres the panel and uses 24 px rows in touch mode or 20 px otherwise; only touch mode
     * moves the OK button near the panel's top-right corner.
     */
    public ListScreen()
    {
        if(width > 180)
            width = 180;
        if(height > 240)
            height = 240;
        left = GameCanvas.halfWidth - width / 2;
        top = GameCanvas.halfHeight - height / 2;
        rowHeight = 24;
        if(!GameState.isTouchMode)
            rowHeight = 20;
        closeButton = new Button(Strings.okLabel, 0, this);
        if(GameState.isTouchMode)
            closeButton.setLayout((left - 14) + width, top + 14, Anchor.insideCorner, "");
        defaultButton = closeButton;
        focusButton = closeButton;
    }

    /**
     * Only id 0, the OK button, does anything; it enters the pending screen.
     */
    public void onButton(int var1, int var2)
    {
        switch(var1)
        {
        case 0:
            GameState.pendingScreen.enter();
            break;
        }
    }

    public void layoutList()
    {
        // Height fits the rows plus two header rows and a quarter row, e.g. 5 rows of 20 px give
        // 7*20+5 = 145.
        if(height > (Player.maxLevelAttributes.size() + 2) * rowHeight + rowHeight / 4)
            height = (Player.maxLevelAttributes.size() + 2) * rowHeight + rowHeight / 4;
        // The list area starts two title heights below top; the last numeric argument is the list
        // height minus that visible height, e.g. 5*20-(145-30) = -15 when everything fits, which
        // is why later code checks maxOffset before scrolling.
        scrollArea = new DragScroller(left, top + (GameState.titleHeight << 1), width, height - (GameState.titleHeight << 1), rowHeight, Player.maxLevelAttributes.size(), (Player.maxLevelAttributes.size() * rowHeight - (height - (GameState.titleHeight << 1))) + 0, true);
    }

    public void paint(Painter g)
    {
        if(parent != null)
            parent.paint(g);
        GameState.drawHud(g);
        BaseHandler.drawFrame(g, left, top, width, height);
        int var2 = top + rowHeight;
        int var3 = 25;
        // With no list, the empty text replaces the arrows and toggle, and var3 stays 25 so the
        // two numbers below still have positions.
        if(!GameState.listEmpty)
        {
            var3 = BaseHandler.toggleSheet.width / 2;
            BaseHandler.arrowButtons.draw(0, (left + width / 2 - var3) - 12, var2, 0, 3, g);
            BaseHandler.arrowButtons.draw(1, left + width / 2 + var3 + 12, var2, 0, 3, g);
            BaseHandler.toggleSheet.draw(GameState.toggleState != 0 ? 1 : 0, left + width / 2, var2, 0, 3, g);
        } else
        {
            Fonts.textRenderer.drawText(g, Strings.emptyText, left + width / 2, var2, 2);
        }
        // The score sits above the left arrow and the reserved count above the right arrow, both 5
        // px above the header row.
        Fonts.labelFont.drawText(g, (new StringBuffer(String.valueOf(GameScreen.world.score))).toString(), (left + width / 2 - var3 - 12) + 1, var2 - 5, 2);
        Fonts.numberFont.drawText(g, (new StringBuffer(String.valueOf(Player.reserved))).toString(), left + width / 2 + var3 + 12 + 1, var2 - 5, 2);
        var2 += rowHeight + rowHeight / 4;
        if(Player.maxLevelAttributes != null)
        {
            g.setClipRect(left, var2 - rowHeight / 4, width, height - (GameState.titleHeight << 1) - rowHeight / 4);
            if(scrollArea.maxOffset != 0)
                g.translate(0, -scrollArea.offset);
            int var4 = 0;
            int var5 = 0;
            // Only rows near the visible window are drawn
            int var6 = scrollArea.offset / rowHeight - 2;
            if(var6 < 0)
                var6 = 0;
            int var7;
            if((var7 = (height / rowHeight + 1) + var6) >= Player.maxLevelAttributes.size())
                var7 = Player.maxLevelAttributes.size();
            // Skipping down to the first drawn row keeps each row at the y it would have in the
            // full list.
            var2 += var6 * rowHeight;
            for(int var8 = var6; var8 < var7; var8++)
            {
                Dimensions var9 = (Dimensions)Player.maxLevelAttributes.get(var8);
                Fonts.textRenderer.drawText(g, (new StringBuffer(String.valueOf(GameItem.typeTable[var9.index].cells))).append(": ").toString(), left + 80, var2 - 4, 1);
                boolean var10 = false;
                // The bar gets its pressed look only for the selected row while the pointer is
                // down.
                if(var8 == selectedIndex && GameState.isPointerDown())
                    var10 = true;
                Images.drawBar(g, left + 80, var2 - 4, width - 90, var9.width, var9.height, var10);
                var2 += rowHeight;
            }

        }
        GameState.drawHud(g);
        if(!GameState.listEmpty && BaseHandler.icons != null)
            g.drawImage(BaseHandler.icons[8], left + width - 36, top + height - 36, 0);
        if(GameState.isTouchMode)
            closeButton.render(g, closeButton.posX, closeButton.posY);
        else
            drawOverlay(g);
    }

    public void update()
    {
        if(scrollArea.maxOffset > 0)
            scrollArea.animate();
        // The parent keeps updating underneath this screen.
        if(parent != null)
            parent.update();
    }

    public void processInput()
    {
        boolean var1 = false;
        if(GameState.isKeyDown(1))
        {
            selectedIndex--;
            GameState.consumeKey(1);
            var1 = true;
        } else
        if(GameState.isKeyDown(3))
        {
            selectedIndex++;
            GameState.consumeKey(3);
            var1 = true;
        } else
        if(GameState.keys[5])
        {
            GameState.clearKey(5);
            selectItem(selectedIndex);
        }
        if(var1)
        {
            // Clamps the index, then centres it in the scroll area, e.g. index 6, rowHeight 20,
            // area height 100 gives 120-50 = 70.
            selectedIndex = BaseHandler.clampIndex(selectedIndex, Player.maxLevelAttributes.size() - 1, false);
            if(scrollArea.maxOffset > 0)
                scrollArea.setPosition(selectedIndex * rowHeight - scrollArea.height / 2);
        }
        super.processInput();
    }

    public void handleTouch()
    {
        if(scrollArea.maxOffset > 0)
            scrollArea.updateY();
        super.handleTouch();
        if(GameState.pointerPressed)
        {
            // First row edge, one and a half rows below top, e.g. top+30 for 20 px rows; the row
            // index is the pointer's distance below that edge, shifted by the scroll offset,
            // divided by rowHeight.
            int var1 = top + (rowHeight << 1) - rowHeight / 2;
            if(GameState.isPointerIn(left, top, width, height))
            {
                int var2;
                if(GameState.pointerY - (var1 - scrollArea.offset) >= 0 && (var2 = (GameState.pointerY - (var1 - scrollArea.offset)) / rowHeight) >= 0 && var2 < Player.maxLevelAttributes.size())
                {
                    selectedIndex = var2;
                    // A tap only selects while Player.reserved is positive, whereas key 5 sends
                    // regardless.
                    if(Player.reserved > 0)
                        selectItem(selectedIndex);
                }
                // Any press inside the panel is consumed even when it hits no row.
                GameState.pointerPressed = false;
            }
        }
    }

    /**
     * Out-of-range indexes are ignored; otherwise this sends mode 0 with the attribute's index
     * narrowed to a short.
     */
    private static void selectItem(int var0)
    {
        if(var0 < 0 || var0 >= Player.maxLevelAttributes.size())
            return;
        Dimensions var1 = (Dimensions)Player.maxLevelAttributes.get(var0);
        NetSender.getInstance().sendSelect((byte)0, (short)var1.index);
    }

    public static void cinitclone()
    {
    }

    public static void clears()
    {
        instance = null;
    }
}
