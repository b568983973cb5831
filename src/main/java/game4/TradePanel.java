/*
 * A list dialog of Group rows whose buttons send network commands for the selected row and then
 * usually drop that row from the list. Each button carries a command id from 15 to 25, and
 * onPointer dispatches on that id; command 2 goes back to the parent screen. Selection comes from
 * selectedIndex into rows, and most commands act on the selected field set from it. A narrow
 * layout moves the focus button to a secondary slot and draws a row arrow, while a wide layout
 * lists both buttons. Static slot sizes and images are shared by all panels and reset by clears.
 */
package game4;

public final class TradePanel extends ListDialog {

    static {
        Static.regClass(112);
        cinitclone();
    }

    public static void cinitclone() {
        // Slot size used by drawItemSlot; clears sets it to 0, so slots draw with no size until
        // this runs again.
        slotWidth = 120;
        slotHeight = 40;
    }

    public TradePanel(byte b, ObjectList items) {
        super((byte)-3, items, Strings.titleText, 180, 180);

        // Example: itemHeight 60 and margin 5 give 45; a wide layout with a button height of 20
        // reduces that to 25.
        this.columnGap = this.itemHeight - GameState.margin - 10;
        if (!GameState.narrowLayout) {
            this.columnGap -= Button.defaultHeight;
        }

        this.layoutScroll();
        this.firstButton2 = new Button(Strings.labelSelect, 15, this);
        this.itemButton = new Button(Strings.labelCancel, 16, this);
        this.sellButton = new Button(Strings.labelAction, 17, this);
        this.menuButton = new Button(Strings.labelMenu, 18, this);
        // selectedItem is static, so each new panel replaces the button held by any earlier one.
        selectedItem = new Button(Strings.labelAction, 19, this);
        this.useButton = new Button(Strings.labelAction, 20, this);
        this.dropButton = new Button(Strings.labelAction, 21, this);
        this.infoButton = new Button(Strings.labelInfo, 22, this);
        this.renameButton = new Button(Strings.labelSelect, 23, this);
        this.moveButton = new Button(Strings.labelAction, 24, this);
        // The up and down buttons share command 25; the extra argument becomes pointerId, 0 for up
        // and 1 for down.
        this.upButton = new Button(Strings.labelAction, 25, 0, this);
        this.downButton = new Button(Strings.labelMove, 25, 1, this);

        // Rebuilds the button list from scratch. The narrow layout keeps focusButton out of the
        // list and puts it in the secondary focus slot instead.
        this.items.clear();
        if (!GameState.narrowLayout) {
            this.items.add(this.firstButton2);
        }

        if (GameState.narrowLayout) {
            this.secondaryFocus = this.focusButton;
        } else {
            this.items.add(this.focusButton);
        }

        this.lastFocus = this.focusButton;
        this.defaultButton = this.firstButton2;
        this.focusIndex = 0;
        this.doubleClick = true;
        this.layoutItems(0, this.items);
    }

    public final void layoutButtons() {
        if (!GameState.narrowLayout) {
            this.focusIndex = 0;
        }

        this.layoutItems(0, this.items);
    }

    // Command ids match the ones given to the buttons in the constructor.
    public final void onPointer(int pointer, int pointerId) {
        switch (pointer) {
            case 2:
                // Recounts the selection before leaving, then returns to the stored parent if
                // there is one, or else uses the navigator.
                GameScreen.countSelected();
                if (this.parent != null) {
                    this.parent.openFrom(((NavigableScreen)this.parent).parent);
                    return;
                }
                GameState.navigator.back();
                return;
            case 15:
                // An out-of-range index keeps the row that was selected before, so activate may
                // act on it.
                if (this.selectedIndex >= 0 && this.selectedIndex < this.rows.size()) {
                    this.selected = (Group)this.rows.get(this.selectedIndex);
                }

                if (this.selected != null) {
                    this.selected.activate();
                }

                return;
            case 16:
                if (this.selected != null) {
                    // Commands 16, 17, 19, 20 and 21 share one pattern: send an opcode with the
                    // row id, remove the row locally, then refresh the scroll and the UI. A null
                    // selection does nothing.
                    Network.getInstance().send((byte)3, this.selected.id);
                    this.rows.remove(this.selected);
                    this.refreshScroll();
                    GameState.refreshUi();
                }

                return;
            case 17:
                if (this.selected != null) {
                    Network.getInstance().sendShort((byte)4, (short)this.selected.id);
                    this.rows.remove(this.selected);
                    this.refreshScroll();
                    GameState.refreshUi();
                }

                return;
            case 18:
                onItemClick(this.selected);
                GameState.refreshUi();
                return;
            case 19:
                if (this.selected != null) {
                    Network.getInstance().send((byte)1, (short)this.selected.id, this.selected.amount);
                    this.rows.remove(this.selected);
                    this.refreshScroll();
                    GameState.refreshUi();
                }

                return;
            case 20:
                if (this.selected != null) {
                    Network.getInstance().send((byte)6, (short)this.selected.id, (byte)0, 1, "");
                    this.rows.remove(this.selected);
                    this.refreshScroll();
                    GameState.refreshUi();
                }

                return;
            case 21:
                if (this.selected != null) {
                    Network.getInstance().sendShort((byte)6, (short)this.selected.id);
                    this.rows.remove(this.selected);
                    this.refreshScroll();
                    GameState.refreshUi();
                }

                return;
            // Commands 22, 24 and 25 break instead of returning, so super.onPointer also handles
            // them.
            case 22:
                if (this.selected != null) {
                    GameScreen.sendCommand(this.selected.name);
                    UnitDialog.selected = this.selected;
                }
                break;
            case 23:
                // The guard keeps the chat screen from being reopened with itself as parent.
                if (this.selected != null && GameState.currentScreen != GameState.chatScreen) {
                    GameState.chatScreen.addMessage(this.selected.name, "", "", (byte)0, true);
                    GameState.chatScreen.openFrom(GameState.currentScreen);
                }

                return;
            case 24:
                if (this.selected != null) {
                    Network.getInstance().send((byte)12, "", (short)this.selected.id, (byte)0);
                }
                break;
            case 25:
                if (this.selected != null) {
                    // Example: the down button (pointerId 1) sends opcode 2 and the up button
                    // sends 1. The row stays in the list.
                    Network.getInstance().sendShort((byte)(pointerId == 0 ? 1 : 2), (short)this.selected.id, this.selected.amount);
                    GameState.refreshUi();
                }
                break;
            default:
                break;
        }

        super.onPointer(pointer, pointerId);
    }

    /**
     * Activates the first button, which carries the select command 15.
     */
    public final void onChoose() {
        this.firstButton2.click();
    }

    public final void onConfirm() {
        if (this.rows.size() != 0) {
            if (this.selectedIndex >= 0 && this.selectedIndex < this.rows.size()) {
                this.selected = (Group)this.rows.get(this.selectedIndex);
                // The popup is not offered for the main player's own row. The first row gets only
                // the select button, and later rows also get the menu button.
                if (this.selected != null && this.selected.id != GameScreen.mainPlayer.id) {
                    ObjectList items;
                    (items = new ObjectList()).add(this.firstButton2);
                    if (this.selectedIndex != 0) {
                        items.add(this.menuButton);
                    }

                    GameState.popupMenu.show(items, 2, this.selected.name);
                }
            }
        }
    }

    /**
     * x is the centre of the slot. Example: slotWidth 120 and x 100 give a left edge of 40, the
     * icon at 55, the name at 70 and the subtitle at 75. The subtitle y uses integer division, so
     * a lineHeight of 13 gives 6 * 3 = 18.
     */
    public static void drawItemSlot(ScreenGraphics g, int x, int y, Group item) {
        if (item != null) {
            int width = x - slotWidth / 2;
            Widget.drawPanel(g, width, y, slotWidth, slotHeight, (byte)1, 2);
            itemIcons.draw(item.icon, width + 15, y + slotHeight / 2, 0, 3, g);
            Fonts.textRenderer.draw(g, item.name, width + 30, y + GameState.lineHeight / 2, 0);
            Fonts.smallFont.draw(g, item.subtitle, width + 35, y + GameState.lineHeight / 2 * 3, 0);
        }
    }

    public final void drawItem(ScreenGraphics g, Group item, int x, int y, int index, int width) {
        if (item != null) {
            String name = item.name;
            Fonts.textRenderer.draw(g, name, x + 25, y, 0);
            Fonts.smallFont.draw(g, item.subtitle, x + 30, y + GameState.lineHeight, 0);
            // The icon is centred vertically on half of extraGap. The mark badge sits 8 pixels
            // right of the icon and 8 pixels above it.
            itemIcons.draw(item.icon, x + 10, y + this.extraGap / 2, 0, 3, g);
            if (item.marked) {
                g.drawImage(highlightImage, x + 10 + 8, y + this.extraGap / 2 - 8, 3);
            }

            // Every row but the last gets a separator at y + extraGap - 4. A wide 2-pixel bar and
            // a narrower 4-pixel bar overlap there, so the ends look rounded.
            if (index < this.rows.size() - 1) {
                int rowWidth = width;
                int rowY = y - 6;
                int left = x;
                ScreenGraphics graphics = g;
                ItemLayout layout = this;
                graphics.setColor(Widget.borderColors[4]);
                graphics.fillRect(left + 4, rowY + 3 + layout.extraGap - 1, rowWidth - 8, 2);
                graphics.fillRect(left + 4 + 1, rowY + 3 + layout.extraGap - 2, rowWidth - 8 - 2, 4);
            }

            if (index != 0 && GameState.narrowLayout) {
                g.drawImage(Widget.arrowIcon, x + width, y + this.extraGap / 2, 3);
            }
        }
    }

    public final void onItemClick(Group item) {
        if (item != null) {
            if (item.marked) {
                item.marked = false;
            }

            // A row of group type 2 also closes the first chat tab with exactly the same name. The
            // chat's selected index is then wrapped against the new last tab.
            if (item.groupType == 2) {
                ChatScreen chat = GameState.chatScreen;
                String name = item.name;

                for (int index = 0; index < chat.tabs.size(); index++) {
                    ChatEntry entry;
                    if ((entry = (ChatEntry)chat.tabs.get(index)).text.compareTo(name) == 0) {
                        chat.tabs.remove(index);
                        break;
                    }
                }

                chat.selectedIndex = Widget.wrapIndex(chat.selectedIndex, chat.tabs.size() - 1, false);
            }

            this.rows.remove(item);
            this.refreshScroll();
            if (GameState.isTradeMode()) {
                // The selection is re-wrapped after removal only in trade mode; otherwise
                // selectedIndex may point one row past the end.
                this.selectedIndex = Widget.wrapIndex(this.selectedIndex, this.rows.size() - 1, false);
            }

            GameScreen.countSelected();
        }
    }

    /**
     * Releases the shared statics, including the slot sizes.
     */
    public static void clears() {
        selectedItem = null;
        itemIcons = null;
        highlightImage = null;
        slotWidth = 0;
        slotHeight = 0;
    }

    private Button firstButton2;
    public Button itemButton;
    public Button sellButton;
    public Button menuButton;
    public static Button selectedItem;
    public Button useButton;
    public Button dropButton;
    public Button infoButton;
    public Button renameButton;
    public Button moveButton;
    public Button upButton;
    public Button downButton;
    public static TileStrip itemIcons;
    public static ImageLoader highlightImage;

    public static int slotWidth;
    public static int slotHeight;
}
