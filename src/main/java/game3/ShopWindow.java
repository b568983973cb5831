/*
 * A scrollable dialog listing one row per Inventory entry, each row holding its own button whose
 * label and action code follow the entry owner's state. The constructor lays out the header and
 * list area and builds those buttons into itemList in Inventory order, so row index, itemList
 * index and Inventory index line up as built. handleInput moves the row buttons with the scroll
 * offset and turns taps into row selection. onAction handles action codes 7, 8 and 9, and paint
 * draws the frame, the visible rows, the separator and the dialog buttons.
 */
package game3;

public final class ShopWindow extends ListDialog
{
    /**
     * Amount drawn after the unit label in the header by paintFrame; the constructor argument
     * overwrites the zero default.
     */
    private int value;
    private ObjectList itemList;
    /**
     * Holds the width of the first row button built, not an id; it is only set while still 0.
     * paintItem uses it in touch mode to leave room for the button.
     */
    private int firstItemId;
    private Backdrop separator;
    /**
     * Width reserved for drawing an entry's owner; paintItem centres this slot in the row.
     */
    private int slotWidth;
    public static ShopWindow instance;
    
    public ShopWindow(final ObjectList items, final int value) {
        super((byte)0, items, Strings.shopTitle, 200, 180);
        this.value = 0;
        this.itemList = new ObjectList();
        this.firstItemId = 0;
        this.separator = new Backdrop();
        this.slotWidth = 93;
        this.value = value;
        if (!Game.touchMode) {
            // Without touch the dialog is at most 160 px wide and is re-centred horizontally on
            // the screen.
            if (super.itemWidth > 160) {
                super.itemWidth = 160;
            }
            this.posX = Screen.centerX - super.itemWidth / 2;
        }
        super.headerHeight = 55;
        super.rowHeight = 53;
        // List area below the 55 px header, less 10 px at the bottom; e.g. an itemHeight of 180
        // gives 180-55-10 = 115, room for two full 53 px rows.
        super.viewHeight = super.itemHeight - super.headerHeight - 10;
        super.buttons.clear();
        if (!Game.touchMode) {
            super.buttons.add(super.leftButton);
        }
        if (Game.touchMode) {
            // In touch mode the right button sits near the top-right corner and stays out of
            // buttons, so paint draws it separately.
            super.rightButton.setup(this.posX + 20 + super.itemWidth - 36, this.posY + 16 + 8, BasePanel.height, "");
        }
        else {
            super.buttons.add(super.rightButton);
        }
        super.useButton.action = 7;
        super.useButton.type = -1;
        // Row i's button sits at posY+55+53*i+28; for i = 2 that is posY+189. Owner state 0 gives
        // action 7, state 1 gives a disabled action 8, and any other state gives a highlighted
        // action 9.
        for (int i = 0; i < Inventory.size(); ++i) {
            final Item3 item5 = (Item3) Inventory.get(i);
            ButtonWidget f;
            if (item5.owner.state == 0) {
                f = new ButtonWidget(Strings.useLabel, 7, i, this);
            }
            else if (item5.owner.state == 1) {
                f = new ButtonWidget(Strings.busyLabel, 8, i, this);
                f.disable();
            }
            else {
                f = new ButtonWidget(Strings.doneLabel, 9, i, this);
                f.highlight();
            }
            f.setup(this.posX + 150, this.posY + super.headerHeight + super.rowHeight * i + 28, Widget.buttonFont, f.text);
            this.itemList.add(f);
            if (this.firstItemId == 0) {
                this.firstItemId = f.width;
            }
        }
        this.applyButtons(super.buttons);
        // The separator runs down the right edge of the list; paint only draws it when there is
        // something to scroll.
        this.separator.layout(this.posX + super.itemWidth - 20 + ListDialog.padding, this.posY + super.headerHeight - 1, super.viewHeight - ListDialog.padding, -7967666);
    }
    
    @Override
    public final void markItemReady(final byte b) {
        final ButtonWidget f = (ButtonWidget) this.itemList.get(b);
        f.text = Strings.doneLabel;
        f.action = 9;
        f.highlight();
    }
    
    @Override
    public final void onAction(final int n, final int i) {
        switch (n) {
            case 7: {
                if (i != -1) {
                    super.selectedIndex = i;
                }
                final Item3 item3 = (Item3) Inventory.get(super.selectedIndex);
                (UnitListScreen.instance = new UnitListScreen(super.kind, item3)).open(Game.mode);
                break;
            }
            case 8: {
                super.selectedIndex = i;
                final Item3 item4 = (Item3) Inventory.get(super.selectedIndex);
                Network.getInstance().sendItemAction((byte)1, (byte)item4.serverId);
                break;
            }
            case 9: {
                super.selectedIndex = i;
                final Item3 item5 = (Item3) Inventory.get(super.selectedIndex);
                Network.getInstance().sendItemAction((byte)1, (byte)item5.serverId);
                break;
            }
        }
        super.onAction(n, i);
    }
    
    @Override
    public final void openSelected() {
        // With an empty inventory there is nothing to select, so no commands change.
        if (Inventory.size() == 0) {
            return;
        }
        super.selectedItem = (Item3) Inventory.get(super.selectedIndex);
        if (super.selectedItem != null) {
            final ObjectList list = new ObjectList();
            list.add(super.useButton);
            Game.commandBar.setCommands(list, 2, Strings.selectTitle);
        }
    }
    
    /**
     * Without touch, offers the selected row's own button as the only command; with touch or an
     * empty inventory the command bar gets an empty list under the menu title.
     */
    public final void refreshCommands() {
        final ObjectList list = new ObjectList();
        final String h = Strings.menuTitle;
        if (Inventory.size() > 0) {
            super.selectedItem = (Item3) Inventory.get(super.selectedIndex);
            if (super.selectedItem != null && !Game.touchMode) {
                list.add((ButtonWidget) this.itemList.get(super.selectedIndex));
            }
        }
        Game.commandBar.setCommands(list, 2, h);
    }
    
    @Override
    public final void paint(final Graphics2 c) {
        if (super.caption != null) {
            super.caption.paint(c);
        }
        // In this state only the caption is drawn.
        if (Game.state == Game.skipDrawState) {
            return;
        }
        Game.resetClip(c);
        this.paintFrame(c);
        super.rightButton.paintAt(c, super.rightButton.x, super.rightButton.y);
        final int n = this.posX + 20;
        int n2 = this.posY + super.headerHeight;
        this.clipToList(c);
        if (!super.loading) {
            if (super.selectedIndex >= 0) {
                this.paintSelection(c, n, n2 - 1, super.itemWidth - 40);
            }
            for (int i = 0; i < Inventory.size(); ++i) {
                // A row is drawn when its scrolled top lies within one row height of the visible
                // band. E.g. with scroll position 100, the row at offset 0 has its bottom at -47
                // and is skipped.
                if (n2 - super.scroller.position + super.rowHeight >= super.headerHeight + super.posY && n2 - super.scroller.position - super.rowHeight <= super.headerHeight + super.viewHeight + super.posY) {
                    this.paintItem(c, (Item3) Inventory.get(i), n, n2, i, super.itemWidth - 40);
                }
                n2 += super.rowHeight;
            }
        }
        else {
            // The spinner advances one frame every 6 game frames and wraps at frameCount.
            Fonts.loadingAnim.drawFrame(Game.frameCounter / 6 % Fonts.loadingAnim.frameCount, this.posX + super.itemWidth / 2, n2 + super.rowHeight, 0, 3, c);
        }
        Game.resetClip(c);
        if (super.scroller.maxOffset > 0) {
            this.separator.paint(c);
        }
        if (super.buttons != null) {
            for (int j = 0; j < super.buttons.size(); ++j) {
                final ButtonWidget widget = (ButtonWidget) super.buttons.get(j);
                widget.paintAt(c, widget.x, widget.y);
            }
        }
        if (super.cancelButton != null) {
            super.cancelButton.paintAt(c, super.cancelButton.x, super.cancelButton.y);
        }
    }
    
    /**
     * n and n2 are the cell's top-left, n3 its row index and n4 its width. The cell is 48 px tall,
     * with an 11 px title strip showing the owner's formatted category as an amount.
     */
    public final void paintItem(final Graphics2 c, final Item3 item3, final int n, final int n2, final int n3, final int n4) {
        if (item3 == null) {
            return;
        }
        c.setColor(-2573687);
        c.fillRect(n, n2, n4, 48);
        c.setColor(-5271191);
        c.fillRect(n + 2, n2 + 2, n4 - 4, 11);
        Widget.drawLabel(c, String.valueOf(Strings.amountPrefix) + " " + Images.formatNumber(item3.owner.category) + " " + Strings.amountUnit, n + n4 / 2, n2 + 2, 2, (byte)5);
        if (Game.touchMode) {
            final ButtonWidget buttonWidget = (ButtonWidget)this.itemList.get(n3);
            buttonWidget.paint(c);
        }
        int n5;
        if (Game.touchMode) {
            // In touch mode the button width and a 5 px gap come out of the free space. E.g. with
            // n4 = 120 and a 40 px button: (120-93-40-5)/2 = -9, which is clamped to 0, while
            // without touch the offset is (120-93)/2 = 13.
            n5 = (n4 - this.slotWidth - this.firstItemId - 5) / 2;
        }
        else {
            n5 = (n4 - this.slotWidth) / 2;
        }
        if (n5 < 0) {
            n5 = 0;
        }
        // The owner is drawn as selected and clipped to its cell only when it is the selected row
        // and its 29 px body, starting 16 px down, lies wholly inside the view. Otherwise its
        // selected flag is cleared.
        if (super.selectedIndex == n3 && n2 - super.scroller.position + 16 > super.posY + super.headerHeight && n2 - super.scroller.position + 16 + 29 < super.posY + super.headerHeight + super.viewHeight - ListDialog.padding) {
            // restrict drawing to the item's cell, then restore the list clip
            c.setClip(n + n5, n2, this.slotWidth + 1, super.rowHeight);
            item3.owner.selected = true;
            item3.owner.paint(c, n + n5, n2 + 2 + 14);
            // Restores the list clip so later rows are not confined to this cell.
            clipToList(c);
        }
        else {
            item3.owner.selected = false;
            item3.owner.paint(c, n + n5, n2 + 2 + 14);
        }
    }
    
    public final void paintSelection(final Graphics2 c, final int n, final int n2, final int n3) {
        c.setColor(-4840926);
        // Starts one pixel left of and above the cell, since the caller passes n2 - 1; the height
        // of 49 covers the 48 px cell.
        c.drawRect(n - 1, n2 + super.selectedIndex * super.rowHeight, n3 + 1, 49);
    }
    
    @Override
    public final void paintFrame(final Graphics2 c) {
        this.drawPanel(c, this.posX, this.posY, super.itemWidth, super.itemHeight, 0);
        c.setColor(-805042);
        c.fillRoundRect(this.posX + 20, this.posY + 16, super.itemWidth - 40, 16, 4, 4);
        Widget.drawText(c, super.heading, this.posX + super.itemWidth / 2, this.posY + 18, 2, 6, 5);
        // The unit label is drawn just left of centre and the value from just right of it.
        Widget.drawText(c, String.valueOf(Strings.amountUnit) + " :", this.posX + super.itemWidth / 2 - 2, this.posY + 37, 1, 1, 7);
        BaseFont.TextRenderer.drawString(c, Images.formatNumber(this.value), this.posX + super.itemWidth / 2 + 2, this.posY + 38, 0);
    }
    
    @Override
    public final void tick() {
        super.tick();
        for (int i = 0; i < Inventory.size(); ++i) {
            final Item3 item3 = (Item3) Inventory.get(i);
            // Owners are updated every tick, including rows scrolled out of view.
            item3.owner.update();
        }
        // Keeps the separator in step with the scroll position and range.
        this.separator.update(super.scroller.position, super.scroller.maxOffset);
    }
    
    @Override
    public final void handleInput() {
        super.scroller.update();
        if (Game.touchMode) {
            // Three bottom soft-key zones, each 2*softKeyWidth wide and reaching 5 px above the
            // key height: left, right and centre. An already active button is updated instead of
            // being pressed again.
            if (super.firstButton != null) {
                if (super.firstButton.isActive()) {
                    super.firstButton.update();
                }
                else if (Game.isTouchInRect(0, Screen.height - Game.softKeyHeight - 5, Game.softKeyWidth << 1, Game.softKeyHeight + 10)) {
                    super.firstButton.press();
                }
            }
            if (super.cancelButton != null) {
                if (super.cancelButton.isActive()) {
                    super.cancelButton.update();
                }
                else if (Game.isTouchInRect(Screen.width - (Game.softKeyWidth << 1), Screen.height - Game.softKeyHeight - 5, Game.softKeyWidth << 1, Game.softKeyHeight + 10)) {
                    super.cancelButton.press();
                }
            }
            if (super.topButton != null) {
                if (super.topButton.isActive()) {
                    super.topButton.update();
                }
                else if (Game.isTouchInRect(Screen.centerX - Game.softKeyWidth, Screen.height - Game.softKeyHeight - 5, Game.softKeyWidth << 1, Game.softKeyHeight + 10)) {
                    super.topButton.press();
                }
            }
        }
        if (super.buttons != null) {
            for (int i = 0; i < super.buttons.size(); ++i) {
                final ButtonWidget widget = (ButtonWidget) super.buttons.get(i);
                widget.update();
            }
        }
        for (int j = 0; j < this.itemList.size(); ++j) {
            // Same placement as in the constructor, shifted up by the scroll position so the
            // buttons move with their rows.
            final int n = super.posY + super.headerHeight + super.rowHeight * j + 28 - super.scroller.position;
            final ButtonWidget useAction = (ButtonWidget) this.itemList.get(j);
            useAction.moveTo(this.posX + 150, n);
        }
        if (Game.tapped && Inventory.size() > 0 && Game.isPointerInRect(this.posX, super.posY + super.headerHeight, super.itemWidth, super.viewHeight)) {
            Game.tapped = false;
            // Converts the tap into a row. E.g. a tap 40 px below the list top with position 60
            // gives (40+60)/53 = 1. The first tap on a row selects it, and a second tap on the
            // same row opens it.
            final int n2 = (Game.pointerY - (super.posY + super.headerHeight) + super.scroller.position) / super.rowHeight;
            if (n2 >= 0 && n2 < Inventory.size()) {
                if (super.selectedIndex != n2) {
                    super.selectedIndex = n2;
                }
                else {
                    this.openSelected();
                }
            }
        }
    }
    
    @Override
    public final void createScroller() {
        // Scroll range is the total row height beyond the view plus 2; with 3 rows and viewHeight
        // 115 that is 159-115+2 = 46.
        final int n = Inventory.size() * super.rowHeight - super.viewHeight + 2;
        super.scroller = new DragScroller(this.posX + 20, this.posY + Game.softKeyHeight, super.itemWidth - 40, super.viewHeight, 0, 0, n, true);
        // Scrolls so the selected row's bottom edge sits mid-view.
        super.scroller.scrollTo((super.selectedIndex + 1) * super.rowHeight - super.viewHeight / 2);
    }
    
    public static void cinitclone() {
    }
    
    /**
     * Drops the static reference to the open dialog.
     */
    public static void clears() {
        instance = null;
    }
    
    static {
        // Registers the class under id 60 when it is loaded.
        Static.regClass(60);
        cinitclone();
    }
}
