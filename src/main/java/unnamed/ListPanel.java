/*
 * Shows a scrollable column of Button rows, with separators between them and a highlight on the
 * selected row, backed by a ListState that holds the items, selection and scroll offset. The
 * constructor sizes the list to the screen and fills it from the given buttons, reset refills it
 * from Game.buttonSource, and hide and close reach the list before the base screen.
 */
package unnamed;

public final class ListPanel extends BaseScreen {

    private ListState listView = new ListState();

    /**
     * Rows are 32 pixels tall on touch screens and Game.lineHeight otherwise; touch screens start
     * with no selection (-1), key input with the first row.
     */
    public ListPanel(String title, ObjectList buttons) {
        this.title = title;
        this.itemHeight = Game.lineHeight;
       

        if (Game.touchScreen) {
            itemHeight = 32;
        }

        listView.x = left;
        listView.width = this.width;
        listView.height = this.height - this.barHeight * 3;
        listView.itemHeight = itemHeight;
        listView.y = top;
        listView.baseY = listView.y;
        listView.setItems(buttons);
        if (Game.touchScreen) {
            listView.selectedIndex = -1;
        } else {
            listView.selectedIndex = 0;
        }

        screenType = 6;
    }

    /** Reset this screen. */
    public void reset() {
        if (Game.touchScreen) {
            listView.selectedIndex = -1;
        } else {
            listView.selectedIndex = 0;
        }
        listView.scrollTarget = 0;
        listView.scrollOffset = 0;
        listView.setItems(Game.buttonSource.getButtons());

    }

    /**
     * Draw this screen.
     *
     * @param g the <code>ScreenGraphics</code> to use
     */
    public void draw(ScreenGraphics g) {
        Game.drawBackground(g);
        g.setClip(left - 1, top + 1, this.width + 2, height - 1 - barHeight - 1);
        // Drawing is shifted up by the scroll offset, so rows are placed at list coordinates while
        // the clip keeps them inside the list area.
        g.translate(0, -listView.scrollOffset);

        // Separator lines between the rows
        for (int i = 0; i < listView.items.size() - 1; i++) {
        
        g.setColor(Widget.palette[4]);
        g.fillRect(listView.x + 8, listView.y + 3 + listView.itemHeight + i * listView.itemHeight - 1, listView.width - 16, 2);
        g.fillRect(listView.x + 8 + 1, listView.y + 3 + listView.itemHeight + i * listView.itemHeight - 2, listView.width - 16 - 2, 4);
        }
        
        
        // Only rows near the view are drawn, from one row above the first visible row to two past
        // the visible count. With itemHeight 32, scrollOffset 100 and visibleRows 5 that is rows 2
        // to 8; with only 7 items the range is pulled back to rows 0 to 6.
        int l1 = listView.scrollOffset / listView.itemHeight - 1 ;
        if (l1 < 0) {
            l1 = 0;
        }

        int k2 = l1 + listView.visibleRows + 2;
        if (k2 > listView.items.size()) {
            k2 = listView.items.size();
            l1 = (k2 - listView.visibleRows - 2);
            if (l1 < 0) {
                l1 = 0;
            }
        }

        // The highlight needs mode 1 active and a selection; on touch screens it also waits for a
        // touch.
        if (ModeScreen.isModeActive((byte) 1) && (listView.selectedIndex > -1)) {
            if( !Game.touchScreen  || listView.touchCount >0){
                drawSelection(g, listView.x + 10, listView.y + 7 + listView.selectedIndex * listView.itemHeight, listView.width - 20, listView.itemHeight - 8);
            }
        }
        for (int i = l1; i < k2; i++) {
            Button but = (Button) listView.items.elementAt(i);

            but.drawWithIcon(g, listView.x + (listView.width / 2),  listView.y + 4 + listView.itemHeight / 4 + i * listView.itemHeight, 2, false);
        }

        super.draw(g);

    }

    /**
     * Called when the screen gets hidden.
     */
    public void onHide() {
        listView.hide();
        super.onHide();
    }

    public void onClose() {
        // A held key 0 or 2 resets the mode to 0, and both keys are cleared before the list
        // closes.
        if (Game.isKeyDown(0) || Game.isKeyDown(2)) {
            ModeScreen.setCurrentMode((byte) 0);
            Game.clearKey( 0);
            Game.clearKey( 2);
        }
        listView.close();
        super.onClose();
    }

    public void onTick() {
        super.onTick();
    }
}
