/*
 * A scrollable list screen of Item2 entries with a bottom button bar and a context menu, which are
 * the only two places its action buttons surface. Each MenuItem carries an action code from 15 to
 * 25, and onAction dispatches on that code. Most actions send a network message for the selected
 * entry, remove it from the list, then call updateSelection and refreshUi. selected and
 * selectedIndex are inherited state: some cases refresh selected from selectedIndex first, others
 * use whatever selected already holds. Static drawing resources are used by both row renderers;
 * clears wipes them and cinitclone restores the slot size.
 */
package game5;

public final class EntityListScreen extends ScrollMenu2
{
    private MenuItem primaryButton;
    public MenuItem tradeButton;
    public MenuItem dropButton;
    public MenuItem infoButton;
    public MenuItem storeButton;
    public MenuItem discardButton;
    public MenuItem inspectButton;
    public MenuItem examineButton;
    public MenuItem sendButton;
    public MenuItem upgradeButton;
    public MenuItem upgradeAltButton;
    public static MenuItem deleteButton2;
    public static TiledImage portraitRenderer;
    public static Image markerImage;
    /**
     * Slot box size used by drawSlot; cinitclone sets 120 by 40 at class load and clears resets
     * both to 0.
     */
    public static int slotWidth;
    public static int slotHeight;

    public static void cinitclone()
    {
        EntityListScreen.slotWidth = 120;
        EntityListScreen.slotHeight = 40;
    }

    public EntityListScreen(final byte b, final ObjectList list) {
        super((byte)(-3), list, Strings.entityListTitle, 180, 180);
        // Leaves room for the screen margin plus 10 px; outside compact layout, one more button
        // height is taken for the button bar.
        this.contentHeight = super.cellHeight - Game.screenMargin - 10;
        if (!Game.compactLayout) {
            this.contentHeight -= MenuItem.defaultHeight;
        }
        this.layout();
        this.primaryButton = new MenuItem(Strings.selectLabel, 15, this);
        this.tradeButton = new MenuItem(Strings.confirmLabel, 16, this);
        this.dropButton = new MenuItem(Strings.actionLabel, 17, this);
        this.infoButton = new MenuItem(Strings.infoLabel, 18, this);
        EntityListScreen.deleteButton2 = new MenuItem(Strings.actionLabel, 19, this);
        this.storeButton = new MenuItem(Strings.actionLabel, 20, this);
        this.discardButton = new MenuItem(Strings.actionLabel, 21, this);
        this.inspectButton = new MenuItem(Strings.inspectLabel, 22, this);
        this.examineButton = new MenuItem(Strings.selectLabel, 23, this);
        this.sendButton = new MenuItem(Strings.actionLabel, 24, this);
        this.upgradeButton = new MenuItem(Strings.actionLabel, 25, (byte)0, this);
        this.upgradeAltButton = new MenuItem(Strings.alternateLabel, 25, (byte)1, this);
        // Only primaryButton and closeButton ever join the bar; the other action buttons reach the
        // user through the context menu built in onCancel.
        super.buttons.clear();
        if (!Game.compactLayout) {
            super.buttons.add(this.primaryButton);
        }
        // In compact layout the bar stays empty and closeButton becomes the default button
        // instead.
        if (Game.compactLayout) {
            this.defaultButton = this.closeButton;
        }
        else {
            super.buttons.add(this.closeButton);
        }
        this.cancelButton = this.closeButton;
        this.initialButton = this.primaryButton;
        this.focusIndex = 0;
        this.multiSelect = true;
        this.layoutRow(0, super.buttons);
    }
    
    @Override
    public final void onLayout() {
        if (!Game.compactLayout) {
            this.focusIndex = 0;
        }
        this.layoutRow(0, super.buttons);
    }
    
    @Override
    public final void onAction(final int n, final int eventCode) {
        switch (n) {
            // Back navigation: the previous screen is reopened with its own previous screen as the
            // back link, so the chain is kept; with no previous screen the main menu is entered.
            case 2: {
                GameScreen.resetEffects();
                if (this.previousScreen != null) {
                    this.previousScreen.openFrom(this.previousScreen.previousScreen);
                    return;
                }
                Game.mainMenu.enter();
                return;
            }
            case 15: {
                // selected is refreshed only for an in-range index; otherwise the earlier
                // selection, possibly null, is used.
                if (super.selectedIndex >= 0 && super.selectedIndex < super.entries.size()) {
                    super.selected = (Item2)super.entries.get(super.selectedIndex);
                }
                if (super.selected != null) {
                    super.selected.select();
                }
                return;
            }
            case 16: {
                // Codes 16, 17, 19, 20 and 21 share one pattern: send a message with the item id,
                // remove the entry, fix the selection, redraw. They return early, so
                // super.onAction is skipped.
                if (super.selected != null) {
                    Network.getInstance().send((byte)3, super.selected.itemId);
                    super.entries.remove(super.selected);
                    this.updateSelection();
                    Game.refreshUi();
                }
                return;
            }
            case 17: {
                if (super.selected != null) {
                    Network.getInstance().sendRemove((byte)4, (short)super.selected.itemId);
                    super.entries.remove(super.selected);
                    this.updateSelection();
                    Game.refreshUi();
                }
                return;
            }
            case 18: {
                // No null check here; onItemPicked ignores a null item itself.
                this.onItemPicked(super.selected);
                Game.refreshUi();
                return;
            }
            case 19: {
                if (super.selected != null) {
                    Network.getInstance().send((byte)1, (short)super.selected.itemId, super.selected.quantity);
                    super.entries.remove(super.selected);
                    this.updateSelection();
                    Game.refreshUi();
                }
                return;
            }
            case 20: {
                if (super.selected != null) {
                    Network.getInstance().send((byte)6, (short)super.selected.itemId, (byte)0, 1, "");
                    super.entries.remove(super.selected);
                    this.updateSelection();
                    Game.refreshUi();
                }
                return;
            }
            case 21: {
                if (super.selected != null) {
                    Network.getInstance().sendRemove((byte)6, (short)super.selected.itemId);
                    super.entries.remove(super.selected);
                    this.updateSelection();
                    Game.refreshUi();
                }
                return;
            }
            case 22: {
                // Codes 22, 24 and 25 break rather than return, so super.onAction also runs for
                // them, as it does for any unlisted code.
                if (super.selected != null) {
                    GameScreen.sendCommand(super.selected.name);
                    UpgradePanel.pendingItem = super.selected;
                    break;
                }
                break;
            }
            case 23: {
                // Skipped when the inventory panel is already showing; otherwise the panel opens
                // with this screen as its back link.
                if (super.selected != null && Game.currentScreen != Game.inventoryPanel) {
                    Game.inventoryPanel.addText(super.selected.name, "", "", (byte)0, true);
                    Game.inventoryPanel.openFrom(Game.currentScreen);
                }
                return;
            }
            case 24: {
                if (super.selected != null) {
                    Network.getInstance().send((byte)12, "", (short)super.selected.itemId, (byte)0);
                    break;
                }
                break;
            }
            case 25: {
                // upgradeButton and upgradeAltButton both use code 25 and were built with the
                // bytes 0 and 1. Here eventCode 0 selects message type 1 and any other value
                // selects type 2. The entry stays in the list.
                if (super.selected != null) {
                    Network.getInstance().sendRemove((byte)((eventCode == 0) ? 1 : 2), (short)super.selected.itemId, super.selected.quantity);
                    Game.refreshUi();
                    break;
                }
                break;
            }
        }
        super.onAction(n, eventCode);
    }
    
    @Override
    public final void onChoose() {
        this.primaryButton.activate();
    }
    
    @Override
    public final void onCancel() {
        // Despite the name, this opens a context menu for the highlighted row. An empty list does
        // nothing.
        if (super.entries.size() == 0) {
            return;
        }
        if (super.selectedIndex >= 0 && super.selectedIndex < super.entries.size()) {
            super.selected = (Item2)super.entries.get(super.selectedIndex);
            // No menu is shown for an entry whose itemId equals the player's ownerId.
            if (super.selected != null && super.selected.itemId != ((Player)GameScreen.game).ownerId) {
                final ObjectList menu;
                (menu = new ObjectList()).add(this.primaryButton);
                // The first row gets only primaryButton; the other rows also get infoButton.
                if (super.selectedIndex != 0) {
                    menu.add(this.infoButton);
                }
                Game.contextMenu.open(menu, 2, super.selected.name);
            }
        }
    }
    
    public static void drawSlot(final Painter c, final int n, final int n2, final Item2 item2) {
        if (item2 == null) {
            return;
        }
        // Centres the box on x = n. With slotWidth 120 and n = 200, the left edge is 140; the
        // portrait sits 15 px in and the name 30 px in.
        final int n3 = n - EntityListScreen.slotWidth / 2;
        Assets.drawBox(c, n3, n2, EntityListScreen.slotWidth, EntityListScreen.slotHeight, (byte)1, 2);
        EntityListScreen.portraitRenderer.drawFrame(item2.frameIndex, n3 + 15, n2 + EntityListScreen.slotHeight / 2, 0, 3, c);
        Fonts.TextRenderer.drawText(c, item2.name, n3 + 30, n2 + Game.lineHeight / 2, 0);
        // Integer halving comes first: with lineHeight 13 the subtitle baseline is 6 * 3 = 18 px
        // below the top.
        Fonts.subFont.drawText(c, item2.subtitle, n3 + 35, n2 + Game.lineHeight / 2 * 3, 0);
    }
    
    @Override
    public final void renderItem(final Painter painter, final Item2 item2, final int n, final int n2, final int n3, final int n4) {
        if (item2 == null) {
            return;
        }
        final String name = item2.name;
        Fonts.TextRenderer.drawText(painter, name, n + 25, n2, 0);
        Fonts.subFont.drawText(painter, item2.subtitle, n + 30, n2 + Game.lineHeight, 0);
        // The portrait is centred vertically in the row, and the marker overlaps it 8 px to the
        // right and 8 px above its centre.
        EntityListScreen.portraitRenderer.drawFrame(item2.frameIndex, n + 10, n2 + super.spacing / 2, 0, 3, painter);
        if (item2.equipped) {
            painter.drawImage(EntityListScreen.markerImage, n + 10 + 8, n2 + super.spacing / 2 - 8, 3);
        }
        if (n3 < super.entries.size() - 1) {
            // separator line below every row except the last
            final int separatorY = n2 - 6;
            painter.setColor(Assets.colors[4]);
            // Two stacked rectangles give a 2 px line with rounded-looking ends. With spacing 40,
            // the full-width bar is at n2 + 36 and the 4 px bar, 1 px shorter at each end, starts
            // at n2 + 35.
            painter.fillRect(n + 4, separatorY + 3 + super.spacing - 1, n4 - 8, 2);
            painter.fillRect(n + 4 + 1, separatorY + 3 + super.spacing - 2, n4 - 8 - 2, 4);
        }
        // In compact layout an arrow at the right edge marks every row except the first.
        if (n3 != 0 && Game.compactLayout) {
            painter.drawImage(Assets.arrowIcon, n + n4, n2 + super.spacing / 2, 3);
        }
    }
    
    public final void onItemPicked(final Item2 item2) {
        if (item2 != null) {
            if (item2.equipped) {
                item2.equipped = false;
            }
            // Kind 2 entries also have a matching inventory line: the first whose fullText equals
            // the name exactly is removed. Then the inventory scroll is clamped against its new
            // last index.
            if (item2.kind == 2) {
                final Inventory inventory = Game.inventoryPanel;
                final String name = item2.name;
                for (int i = 0; i < inventory.entries.size(); ++i) {
                    if (((ChatBubble)inventory.entries.get(i)).fullText.compareTo(name) == 0) {
                        inventory.entries.remove(i);
                        break;
                    }
                }
                inventory.scroll = Assets.clamp(inventory.scroll, inventory.entries.size() - 1, false);
            }
            super.entries.remove(item2);
            this.updateSelection();
            // While the game is busy, selectedIndex is also bounded by the shrunken list's last
            // index.
            if (Game.isBusy()) {
                super.selectedIndex = Assets.clamp(super.selectedIndex, super.entries.size() - 1, false);
            }
            GameScreen.resetEffects();
        }
    }
    
    public static void clears() {
        EntityListScreen.deleteButton2 = null;
        EntityListScreen.portraitRenderer = null;
        EntityListScreen.markerImage = null;
        EntityListScreen.slotWidth = 0;
        EntityListScreen.slotHeight = 0;
    }
    
    static {
        // Registers the class, then applies the default slot size before any instance is built.
        Static.regClass(112);
        cinitclone();
    }
}
