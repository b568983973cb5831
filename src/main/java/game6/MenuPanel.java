/*
 * Shows a modal panel with four tab views stacked on one content rectangle, a row of tab headers
 * and a close button, all bound to one PlayerData. The constructor fits the panel to the screen,
 * splits the tab strip into four equal columns and gives each child its slice of the host data.
 * Key input and taps on the tab strip change selectedIndex, and selectItem makes that child the
 * activeChild that paint, update and handleInput work on. Static helpers look up or remove Buff
 * entries among the party members by id or by name.
 */
package game6;

public final class MenuPanel extends BasePanel
{
    /**
     * One static close button shared by every instance; resetButtons puts it back into the button
     * list.
     */
    private static ActionButton selectedButton;
    private PlayerData host;
    public MessageList itemList;
    public MapView mapView;
    public Grid playerView;
    public Footer infoView;
    /**
     * Set whenever setActiveItem runs and cleared only by cinitclone and clears.
     */
    public static boolean changed;
    /**
     * Rebuilt by resetButtons, so it holds exactly the close button.
     */
    private ObjectList buttons;

    static
    {
        Static.regClass(75);

        cinitclone();
    }

    public static void cinitclone()
    {
        changed = false;
    }

    /**
     * Sizes start at 240x220 and shrink to fit the screen, keeping 10 px clear above the bottom
     * bar; the panel is centred, and in non-compact mode it moves half a bar height up.
     */
    public MenuPanel(PlayerData data)
    {
        super();
        this.buttons = new ObjectList();
        this.host = data;
        this.panelWidth = 240;
        this.panelHeight = 220;
        this.selectedIndex = 0;

        if (this.panelWidth > GameCanvas.screenWidth)
        {
            this.panelWidth = GameCanvas.screenWidth;
        }

        if (this.panelHeight > GameCanvas.screenHeight - Game.bottomBarHeight - 10)
        {
            this.panelHeight = GameCanvas.screenHeight - Game.bottomBarHeight - 10;
        }

        this.panelX = GameCanvas.halfWidth - this.panelWidth / 2;

        if (Game.compact)
        {
            this.panelY = GameCanvas.halfHeight - this.panelHeight / 2;
        }
        else
        {
            this.panelY = GameCanvas.halfHeight - this.panelHeight / 2 - Game.bottomBarHeight / 2;
        }

        this.padding = 24;
        this.contentX = this.panelX + this.padding + this.margin;
        this.contentY = this.panelY + this.padding + this.margin;
        // The width is rounded down to four whole columns: with a margin of 2, 240 - 48 - 4 = 188,
        // the column is (188 + 4) / 4 = 48 and the width stays 192 - 4 = 188.
        this.contentHeight = this.panelHeight - this.padding - this.margin - (this.margin << 1);
        this.contentWidth = this.panelWidth - (this.padding << 1) - (this.margin << 1);
        this.columnWidth = (this.contentWidth + (this.margin << 1)) / 4;
        this.contentWidth = (this.columnWidth << 2) - (this.margin << 1);
        // Two rows more than fit, presumably so partly visible rows still get laid out.
        this.rowCount = this.contentHeight / Game.rowHeight + 2;
        (this.itemList = new MessageList(Strings.tabMain, (byte)3)).setBounds(this.contentX, this.contentY, this.contentWidth, this.contentHeight, this.margin, this.rowCount);
        this.children.add(this.itemList);
        (this.mapView = new MapView(Strings.headerText, (byte)4)).setBounds(this.contentX, this.contentY, this.contentWidth, this.contentHeight, this.margin, this.rowCount);
        this.children.add(this.mapView);
        (this.playerView = new Grid(Strings.title, (byte)5, GameScreen.game.party)).setBounds(this.contentX, this.contentY, this.contentWidth, this.contentHeight, this.margin, this.rowCount);
        this.children.add(this.playerView);
        (this.infoView = new Footer(Strings.title, (byte)5)).setBounds(this.contentX, this.contentY, this.contentWidth, this.contentHeight, this.margin, this.rowCount);
        this.children.add(this.infoView);

        this.children.size();
        this.children.size();
        this.selectedIndex = 0;
        selectedButton = new ActionButton(Strings.closeLabel, 5, this);

        // In compact mode the button sits at the panel's top-right corner; otherwise the wrapped
        // button also becomes firstButton.
        if (Game.compact)
        {
            selectedButton.place(this.panelX + this.panelWidth - 13, this.panelY + 13, PanelSkin.colorIndex, "");
        }
        else
        {
            selectedButton = BaseScreen.wrapButton(selectedButton, 2);
            this.firstButton = selectedButton;
        }

        resetButtons(null, (byte)-1);
        // The children share the host's lists rather than holding their own.
        this.mapView.items = this.host.members;
        this.playerView.data = this.host;
        this.itemList.items = this.host.stats;
        this.infoView.items = this.host.inventory;
        this.currentButton = selectedButton;
    }

    /**
     * Only category 5 has an action: it refreshes the status bar.
     */
    public final void handleCommand(int categoryType, int fieldId)
    {
        switch (categoryType)
        {
            case 5:
                Game.statusBar.refresh();

                break;
        }
    }

    /**
     * Paints the parent screen first so the panel covers it, then the frame, the tab strip, the
     * active child and, when not locked, the buttons.
     */
    public final void paint(PaintContext g)
    {
        if (this.parentScreen != null)
        {
            this.parentScreen.draw(g);
        }

        Game.drawOverlay(g);
        PanelSkin.drawPanel(g, this.panelX, this.panelY, this.panelWidth, this.panelHeight);
        BaseScreen.drawFrame(g, this.contentX - this.margin, this.contentY - this.margin, this.contentWidth + (this.margin << 1) - 1, this.contentHeight + (this.margin << 1), (byte)0, 4);
        // The clip is narrowed to the tab strip, which is padding plus two margins tall, so the
        // tab graphics cannot spill into the content.
        g.setClip(this.panelX + this.padding / 2, this.panelY, this.panelWidth - this.padding, this.padding + (this.margin << 1));

        for (int first = 0; first < this.children.size(); first++)
        {

            ChatMessage bubble = (ChatMessage)this.children.get(first);
            int selected = 0;

            if (first == this.selectedIndex)
            {
                selected = 1;
            }

            // Each tab gets the arrow piece on its left and a mirrored copy (transform 2) at its
            // right edge; the selected tab uses the lower 19 px row.
            g.drawRegion(BaseScreen.arrowImage, 0, selected * 19, 25, 19, 0, this.contentX - this.margin + first * this.columnWidth, this.panelY + this.padding - 18, 0);
            g.drawRegion(BaseScreen.arrowImage, 0, selected * 19, 25, 19, 2, this.contentX - this.margin + first * this.columnWidth + this.columnWidth - 25, this.panelY + this.padding - 18, 0);
            // Icons come in pairs per tab, with the selected variant at the odd index.
            BaseScreen.iconSet.draw((first << 1) + selected, this.contentX - this.margin + first * this.columnWidth + this.columnWidth / 2, this.panelY + this.padding / 2 + 3, 0, 3, g);

            // A dirty child gets a marker on its tab; setActiveItem sets that flag.
            if (bubble.dirty)
            {
                g.drawImage(InventoryScreen.frameImage, this.contentX - this.margin + first * this.columnWidth + 5, this.panelY + 7, 0);
            }
        }

        Game.drawOverlay(g);
        if (this.activeChild != null)
        {
            Game.drawOverlay(g);
            this.activeChild.paint(g);
        }

        if (!Game.isLocked())
        {
            for (int j = 0; j < this.buttons.size(); j++)
            {
                ActionButton e;
                (e = (ActionButton)this.buttons.get(j)).render(g, e.posX, e.posY);
            }
        }
    }

    /**
     * Ticks the active child and clears its dirty flag, so the tab marker lasts only until the
     * child's next update.
     */
    public final void update()
    {
        if (this.parentScreen != null)
        {
            this.parentScreen.onShow();
        }

        if (this.activeChild != null)
        {
            this.activeChild.update();

            if (this.activeChild.dirty)
            {
                this.activeChild.dirty = false;
            }
        }

        PanelSkin.renderer.tick();
    }

    /**
     * Key slots 4 and 6 step the tab left and right and stop at the ends; selectItem runs only
     * when the index really changed.
     */
    public final void handleInput()
    {
        int i = this.selectedIndex;

        if (Game.keys[4])
        {
            Game.consumeKey(4);

            if (this.selectedIndex > 0)
            {
                this.selectedIndex--;
            }
        }
        else if (Game.keys[6])
        {
            Game.consumeKey(6);

            if (this.selectedIndex < this.children.size() - 1)
            {
                this.selectedIndex++;
            }
        }

        if (i != this.selectedIndex)
        {
            selectItem(this.selectedIndex);
        }

        if (this.activeChild != null)
        {
            this.activeChild.refresh();
        }

        layoutChildren();
        rebuildLayout();
    }

    /**
     * Lets each button poll its input, then turns a tap inside the tab strip into a column: a tap
     * 100 px from the strip's left edge with 48 px columns selects tab 2.
     */
    public final void processTouch()
    {
        int n;

        if (this.buttons != null)
        {
            for (int i = 0; i < this.buttons.size(); i++)
            {
                ActionButton e;

                (e = (ActionButton)this.buttons.get(i)).updateInput();
            }
        }

        if (this.activeChild != null)
        {
            this.activeChild.onHide();
        }

        if (Game.pointerPressed && Game.isPointerIn(this.contentX - this.margin, this.panelY + this.padding - 24, this.contentWidth + (this.margin << 1), 28))
        {
            if ((n = (Game.pointerX - (this.contentX - this.margin)) / this.columnWidth) >= 0 && n <= this.children.size())
            {
                this.selectedIndex = n;
                selectItem(this.selectedIndex);
            }

            // Consumes the press so the content does not handle it as well.
            Game.pointerPressed = false;
        }
    }

    /**
     * Stores the index first, makes the child active, resets the buttons and tells the child it
     * was touched.
     */
    public final void selectItem(int n)
    {
        this.selectedIndex = n;

        if (this.selectedIndex < 0 || this.selectedIndex > this.children.size())
        {
            return;
        }

        this.activeChild = (ChatMessage)this.children.get(this.selectedIndex);

        resetButtons(null, (byte)-1);
        this.activeChild.onTouch();
    }

    private void resetButtons(ActionButton focusButton, byte focusIndex)
    {
        this.buttons.clear();
        this.buttons.add(selectedButton);
    }

    /**
     * Returns the first member whose buffId matches; members with id -1 are skipped, so asking for
     * -1 returns null.
     */
    public static Buff findBuffById(short id)
    {
        if (GameScreen.game.party == null)
        {
            return null;
        }

        for (int i = 0; i < GameScreen.game.party.members.size(); i++)
        {
            Buff buff;

            if ((buff = (Buff)GameScreen.game.party.members.get(i)).buffId != -1 && buff.buffId == id)
            {
                return buff;
            }
        }

        return null;
    }

    /**
     * Exact string match on the first hit; a null buffName throws from compareTo.
     */
    public static Buff findBuffByName(String buffName)
    {
        if (GameScreen.game.party == null)
        {
            return null;
        }

        for (int i = 0; i < GameScreen.game.party.members.size(); i++)
        {
            Buff buff;

            if (buffName.compareTo((buff = (Buff)GameScreen.game.party.members.get(i)).name) == 0)
            {
                return buff;
            }
        }

        return null;
    }

    /**
     * Removes only the first member with that name; the break stops the loop before the removal
     * can shift the indices.
     */
    public static void removeBuffByName(String buffName)
    {
        if (GameScreen.game.party == null)
        {
            return;
        }

        for (int i = 0; i < GameScreen.game.party.members.size(); i++)
        {
            Buff buff;

            if ((buff = (Buff)GameScreen.game.party.members.get(i)).name.compareTo(buffName) == 0)
            {
                GameScreen.game.party.members.remove(i);

                break;
            }
        }
    }

    /**
     * Marks the given item dirty only when a different child is active, which puts the tab marker
     * on it.
     */
    public final void setActiveItem(ChatMessage item)
    {
        if (this.activeChild != null && this.activeChild != item)
        {
            item.dirty = true;
        }

        changed = true;
    }

    public static void clears()
    {
        selectedButton = null;
        changed = false;
    }
}
