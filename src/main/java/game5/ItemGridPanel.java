/*
 * Shows a dialog with a grid of entries, four per column row, each cell with an icon, a count and
 * a name, plus confirm and close buttons. init works out the size and position from the entry
 * count and adds a drag scroller once there are at least 12 entries. In the default mode,
 * confirming sends a grid choice to the network. In select mode the player first picks a cell by
 * key or touch; confirming then asks for approval and sends an upgrade of the target item with the
 * chosen index. tick updates the scroller, keys and touch each frame.
 */
package game5;

import game5.com.silvershield.onepiece.GameMidlet;

public final class ItemGridPanel extends MessageBox
{
    private Projectile[] items;
    private int padding = 22;
    private Item target;

    /**
     * Mode codes compared with the dialog's mode; clears sets both to 0 until cinitclone sets them
     * back to 0 and 1.
     */
    private static byte modeDefault = 0;
    private static byte modeSelect = 1;

    public final void init (byte mode, String title, Projectile[] entries, byte kind, String confirmLabel, Item targetItem)
    {
        this.mode = mode;
        items = entries;
        this.title = title;
        this.target = targetItem;

        this.itemSize = 46;
        this.padding = 22;

        // Width starts at 212, is cut to the screen width, and is then replaced by a narrow width
        // for fewer than four entries: 3 entries give 3 × 46 + 28 = 166.
        width = 212;
        if (width > GameCanvas.screenWidth)
            width = GameCanvas.screenWidth;

        if (entries.length < 4) {
            width = entries.length * itemSize + 28;
        }

        // One row per four entries plus one extra row of room, capped at 200: 9 entries give (2 +
        // 2) × 46 + 5 = 189.
        height = ((entries.length - 1) / 4 + 2) * itemSize + 5;
        if (height > 200)
            height = 200;

        innerWidth = width;

        originX = GameCanvas.halfWidth - width / 2;
        originY = GameCanvas.halfHeight - height / 2 - 5;

        if (entries.length / 4 >= 3) {

            // Scroll area once the grid has three or more full rows
            int scrollH = height - padding - padding / 2 - 10;
            // The scroll range is the grid's full height minus the visible area. With 16 entries
            // the height is capped to 200, the view is 157, and the range is 4 × 46 − 152 = 32.
            scroller = new DragScroller(originX, padding + 10, width, scrollH, 0, 0, ((entries.length - 1) / 4 + 1) * itemSize - (scrollH - 5), false);
        }

        MenuItem confirmButton = new MenuItem(confirmLabel, 14, 0, this);
        widgets.add(confirmButton);

        button = new MenuItem(Strings.closeLabel, 10, this);

        // In select mode the close button sends command -1 instead of 10.
        if (mode == modeSelect) {
            button = new MenuItem(Strings.closeLabel, -1, this);
        }

        widgets.add(button);

        // With a keypad the two buttons become the soft keys and the close button gets soft-key
        // styling.
        if (Game.hasKeypad()) {
            leftButton = confirmButton;
            rightButton = button;

            button = Assets.styleButton(button, 2);
        }

        if (Game.touchMode) {
            button.attachIcon(originX + width - 20, originY + 19, Align.closeIcon, "");
        }

        Assets.styleButton(confirmButton, 0);

        panelWidth = width;
        selected = -1;
    }


    public final void handleCommand(int command, int param) {
        switch (command) {
            case 14:
                // In the default mode the confirm button's parameter, 0, is sent as the grid
                // choice.
                if (mode == 0) {
                    Network.getInstance().sendGridChoice((byte) param);
                } else if (mode == modeSelect) {
                    // A selection outside the entry range, including the initial -1, only shows a
                    // message.
                    if (selected < 0 || selected > items.length - 1) {
                        Game.showMessage(Strings.noSelectionText);
                        return;
                    }

                    // The approval text is filled with the selected entry's name and then the
                    // target item's name; its OK button sends command 16.
                    String[] names = {items[selected].name, target.baseName};

                    ObjectList buttons = new ObjectList();
                    MenuItem okButton = new MenuItem(Strings.okLabel, 16, this);
                    buttons.add(okButton);

                    Game.showDialog(GameMidlet.format(Strings.applyFormat, names), buttons, true);
                }
                return;

            case 16:
                if (target != null) {
                    // The upgrade sends the selected cell index, cast to byte, along with the
                    // target's id and category.
                    Network.getInstance().sendUpgrade(target.itemId, target.category, (byte) selected);
                }
                Game.closeDialog();
                return;

            default:
                super.handleCommand(command, param);
                break;
        }
    }

    public final void drawContents(Painter c) {
        drawBackground(c, GameCanvas.halfWidth - panelWidth / 2, originY, panelWidth, height, 0);

        Game.resetClip(c);

        int ypos = originY + padding + 10;

        c.setColor(-805042);
        c.fillRoundRect(originX + 20, originY + 12, width - 40, 16, 4, 4);

        Assets.drawLabel(c, title, originX + width / 2, originY + 15, 2, 6, 5);

        // Background panel for list
        Assets.drawPanel(c, originX + 10, ypos, width - 20, height - padding - padding / 2 - 10, (byte) 0, 4);

        // Clip region for list
        c.setClip(GameCanvas.halfWidth - panelWidth / 2, ypos + 2, panelWidth, height - padding - padding / 2 - 14);

        // Apply scroll offset
        int scrollOffset = 0;
        if (scroller != null) {
            scrollOffset = -scroller.offset;
            c.translate(0, scrollOffset);
        }

        // Only rows inside the scrolled view are drawn
        for (int i = 0; i < items.length; ++i) {
            if (scroller != null) {
                // Culls whole rows. Rows above offset / 46 are skipped, and rows from (offset +
                // 23) / 46 + 4 on are skipped too; an offset of 100 draws rows 2 to 5.
                if (i / 4 < (scroller.offset / itemSize) || i / 4 >= (scroller.offset + itemSize / 2) / itemSize + 4) {
                    continue;
                }
            }

            // Cells are laid out four across, 46 pixels apart; i % 4 picks the column and i / 4
            // the row.
            int xPos = originX + 14 + itemSize / 2 + i % 4 * itemSize + 2;
            int yPos = ypos + itemSize / 2 + i / 4 * itemSize + 5;

            Projectile item = items[i];

            int boxType = 1;
            int color = -8628420;
            // The highlighted box is used for entries whose slot is 1, and for the selected cell
            // in select mode.
            if (item.slot == 1 || mode == modeSelect && selected == i) {
                boxType = 2;
                color = -14689466;
            }

            Assets.drawSlot(c, xPos - itemSize / 2, yPos - itemSize / 2, itemSize - 4, itemSize - 4, boxType);

            if (item.iconId >= 0) {
                item.draw(c, xPos + 3, yPos - 8);

                // An entry with slot 2 shows a fixed icon frame where other entries show their
                // count.
                if (item.slot == 2) {
                    iconSprite.drawFrame(4, xPos - 9, yPos - 8, 0, 3, c);
                } else {
                    // Item count
                    Fonts.numberFont.drawString(c, new StringBuffer(String.valueOf(item.count)).toString(), xPos - 13, yPos - 12, 2);
                }

                c.setColor(color);
                c.fillRoundRect(xPos - itemSize / 2 + 2, yPos + itemSize / 2 - 15, itemSize - 8, 10, 4, 4);

                Fonts.labelFont.drawString(c, item.name, xPos - 2, yPos + itemSize / 2 - 16, 2);
            }
        }

        Game.resetClip(c);

        for (int i = 0; i < widgets.size(); ++i) {
            MenuItem widget;
            (widget = (MenuItem) widgets.get(i)).draw(c, widget.posX, widget.posY);
        }

    }

    public final void tick() {
        // The scroller is updated before the closing check, so it still moves during the close.
        if (scroller != null)
            scroller.update();

        if (closing) {
            finishClose();
            return;
        }

        updateState();

        if (Game.hasKeypad())
            handleNavigation();

        handleTouch();
    }

    public final void handleNavigation() {
        if (scroller != null) {
            if (Game.isKeyPressed(1)) {
                Game.releaseKey(1);
                scroller.scrollTo(scroller.targetPos - Game.scrollStep);
            } else if (Game.isKeyPressed(3)) {
                Game.releaseKey(3);
                scroller.scrollTo(scroller.targetPos + Game.scrollStep);
            }
        }

        if (mode == modeSelect) {
            if (Game.isKeyPressed(0)) {
                Game.releaseKey(0);
                // Key 0 moves the selection back and key 2 moves it forward, staying inside the
                // entry range; key 0 with nothing selected selects the first cell.
                if (selected > 0) {
                    --selected;
                }
                if (selected == -1) {
                    selected = 0;
                }
            } else if (Game.isKeyPressed(2)) {
                Game.releaseKey(2);
                if (selected < items.length - 1) {
                    ++selected;
                }
            }
        }

        handleSoftKeys();
    }

    public final void handleTouch() {
        if (scroller != null)
            scroller.handleDrag();

        // Hit boxes use the same top and scroll offset as drawContents, so a touch lands on the
        // cell drawn under it.
        int y = originY + padding + 10;
        if (scroller != null)
            y -= scroller.offset;

        if (mode == modeSelect) {
            for (int i = 0; i < items.length; ++i) {
                // Hit boxes apply the scroll offset, like the drawn cells.
                if (Game.isPointerIn(originX + 14 + i % 4 * itemSize + 2, y + i / 4 * itemSize + 5, itemSize, itemSize))
                    selected = i;
            }
        }

        // Runs after the cell checks so that the buttons handled by the base class still get the
        // touch.
        super.handleTouch();
    }

    public static void clears() {
        modeDefault = modeSelect = 0;
    }

    static {
        Static.regClass(55);
        cinitclone();
    }

    public static void cinitclone() {
        modeDefault = 0;
        modeSelect = 1;
    }
}
