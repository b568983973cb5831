/*
 * Shows a list of ActorTemplate rows in one of several modes chosen by kind. Most kinds page
 * through grades by sending the Messenger a request for grade plus or minus one. Kind 15 instead
 * lets the player reassign each row's rank, then sorts the rows and sends them back. Button
 * presses arrive in handleAction as action indexes 12 to 17; index 15 opens a side menu whose
 * buttons carry index 16 with the target rank as childIndex. drawItem paints every row, and all
 * animated icons share the lastTick and frameIndex counters, so they advance together.
 */
package unnamed;

public final class GradeSelectScreen extends ListDialog {

    static {
        Static.regClass(51);
        cinitclone();
    }

    private Button btnUp;
    private Button btnDown;
    private Button btnOk;
    private byte grade;
    private Button btnInfo;
    private Button btnEquip;

    public static GradeSelectScreen instance;
    /**
     * Tick at which frameIndex last advanced; it is shared by every row drawn, not kept per item.
     */
    private int lastTick = 0;
    private int frameIndex = 0;

    /**
     * Action indexes given to the buttons here (12 up, 13 down, 14 ok, 15 order, 17 save) are the
     * cases handled in handleAction.
     */
    public GradeSelectScreen(final byte kind, final ObjectList listItem, final String title, final byte grade) {
        super(kind, listItem, title, 200, 180);
        this.grade = grade;
        this.btnUp = new Button(Strings.gradeUp, 12, this);
        this.btnDown = new Button(Strings.gradeDown, 13, this);
        this.btnOk = new Button(Strings.ok, 14, this);
        this.btnInfo = new Button(Strings.changeOrder, 15, this);
        this.btnEquip = new Button(Strings.save, 17, this);
        if (Game.isTouch) {
            // On touch screens the exit button sits near the top-right corner of the row area and
            // also serves as the right soft key.
            this.exitButton.setTouchArea(this.originX + 20 + this.rowWidth - 34, this.originY - 10, BaseScreen.closeIcon, "");
            this.rightKey = this.exitButton;
        }
        // Non-rank kinds only lay out the standard button row and stop; the code below rebuilds
        // the buttons for rank editing.
        if (kind != 15) {
            this.arrangeButtons(Game.barHeight + 12, this.buttonList);
            return;
        }
        // In rank mode, the order and save buttons are replaced with the results of
        // BaseHandler.convertIndexType before they become soft keys, so the keys and the list
        // refer to the converted objects.
        this.btnInfo = BaseHandler.convertIndexType(this.btnInfo, 0);
        this.btnEquip = BaseHandler.convertIndexType(this.btnEquip, 1);
        this.centerKey = this.btnInfo;
        this.leftKey = this.btnEquip;
        this.buttonList.removeAllElements();
        this.buttonList.addElement(this.exitButton);
        // The order button is listed only without touch, where there is no tap on a row to open
        // the order menu.
        if (!Game.isTouch) {
            this.buttonList.addElement(this.btnInfo);
        }
        this.buttonList.addElement(this.btnEquip);
    }

    public final void handleAction(final int index, final int childIndex) {
        switch (index) {
            case 12: {
                // Only asks for the neighbouring grade; the grade field itself is not changed
                // here.
                Messenger.getInstance().send((byte) 3, this.kind, (byte) (this.grade + 1));
                return;
            }
            case 13: {
                Messenger.getInstance().send((byte) 3, this.kind, (byte) (this.grade - 1));
                return;
            }
            case 14: {
                // Cases 12 to 14 return early, so super.handleAction runs only for the remaining
                // indexes.
                Game.gameScreen.actionButton.press();
                this.closeRequested = true;
                return;
            }
            case 15: {
                this.showOrderMenu();
                break;
            }
            case 16: {
                if (this.selected == null) break;
                // swap ranks: whoever held the chosen rank takes the selected entry's old one
                final int oldRank = this.selected.rank;
                // Example: the selected entry has rank 2 and the chosen rank is 0. The entry
                // holding rank 0 gets 2, then the selected one gets 0. If the chosen rank equals
                // the old one, every assignment leaves the ranks unchanged.
                for (int i = 0; i < this.entries.size(); ++i) {
                    final ActorTemplate member;
                    if ((member = (ActorTemplate) this.entries.elementAt(i)).rank == childIndex) {
                        member.rank = oldRank;
                    }
                }
                this.selected.rank = childIndex;
                break;
            }
            case 17: {
                // Rows are sorted before sending, so the receiver gets them in their new order.
                // The exit press then closes the dialog.
                MathUtil.sortItems(this.entries);
                Messenger.getInstance().send((byte) 6, this.entries);
                this.exitButton.press();
                break;
            }
            default:
                break;
        }
        super.handleAction(index, childIndex);
    }

    /**
     * Builds one button per entry, labelled orderPrefix plus 1..n. Each button carries action 16
     * and the zero-based rank i, which case 16 receives as childIndex.
     */
    private void showOrderMenu() {
        if (this.selected == null) return;
        final ObjectList list = new ObjectList();
        for (int i = 0, c = this.entries.size(); i < c; ++i) {
            final Button button = new Button(new StringBuffer(String.valueOf(Strings.orderPrefix)).append(i + 1).toString(), 16, i, this);
            list.addElement(button);
        }
        Game.sideMenu.show(list, 2, Strings.changeOrder);
    }

    public final void onItemSelected() {
        // The selection is taken from selectedIndex each time. In rank mode a row tap goes
        // straight to the order menu.
        if (this.entries.size() == 0) return;
        this.selected = (ActorTemplate) this.entries.elementAt(this.selectedIndex);
        if (this.kind == 15) {
            this.showOrderMenu();
            return;
        }
        // No popup is offered for the row whose playerId is the local player's own charId.
        if (this.selected == null || this.selected.playerId == ((Actor) GameWorldScreen.player).charId) return;
        final ObjectList list = new ObjectList();
        if (this.selected.type == 1) {
            list.addElement(this.viewButton);
        }

        if (this.kind == 2) {
            list.addElement(this.detailButton);
        }

        // The popup appears only when at least one option applies: view for type-1 rows and detail
        // for kind 2.
        if (list.size() > 0) {
            Game.popupMenu.show(list, 2, this.selected.name);
        }
    }

    /**
     * The menu title starts as the generic menu text and becomes the selected row's name only when
     * a view option is added, which happens only without touch.
     */
    public final void showMenu() {
        final ObjectList list = new ObjectList();
        String s = Strings.menu;
        if (this.entries.size() > 0) {
            this.selected = (ActorTemplate) this.entries.elementAt(this.selectedIndex);
            if (this.selected != null && !Game.isTouch) {
                list.addElement(this.viewButton);
                s = this.selected.name;
            }
        }
        // Kinds 4, 6, 7, 11, 12, 13, 14, 16 and 17 get the grade up and down buttons. Kind 2 gets
        // ok and detail, and kind 15 gets the order button. Unlike onItemSelected, the popup is
        // shown even if the list is empty.
        if (this.kind != 7 && this.kind != 6 && this.kind != 4 
                && this.kind != 11 && this.kind != 12 && this.kind != 13 
                && this.kind != 14 && this.kind != 17 && this.kind != 16) {
            if (this.kind == 2) {
                list.addElement(this.btnOk);
                if (!Game.isTouch) {
                    list.addElement(this.detailButton);
                }
            } else if (this.kind == 15) {
                list.addElement(this.btnInfo);
            }
        } else {
            list.addElement(this.btnUp);
            list.addElement(this.btnDown);
        }
        Game.popupMenu.show(list, 2, s);
    }

    public final void drawItem(final ScreenGraphics g, final ActorTemplate boxGear, int x, final int y, final int itemwidth, final int cWidth) {
        if (boxGear == null) return;
        // Two-tone boxes: darker outer boxes (28x29 for the rank cell and rowWidth-92 wide for the
        // body) with lighter boxes inset by one pixel.
        g.setColor(-4942486);
        g.fillRect(x, y - 1, 0x1C, 0x1D);
        g.fillRect(x + 0x20, y - 1, this.rowWidth - 32 - 60, 0x1D);
        g.setColor(-7373732);
        g.fillRect(x + 1, y, 0x1A, 0x1B);
        g.fillRect(x + 0x20 + 1, y, this.rowWidth - 34 - 60, 0x1B);
        if (this.kind == 15) {
            Fonts.normal.drawString(g, String.valueOf(boxGear.rank + 1), x + 14, y + 8, 2);
        } else if (boxGear.rank < 10) {
            if (BaseHandler.topIcons == null) {
                BaseHandler.topIcons = new ImageStrip(GameImage.load("/interface/icontop.png"), 24, 24);
            } else if (boxGear.rank < 3) {
                BaseHandler.topIcons.drawFrame(boxGear.rank, x + 14, y + 14, 0, 3, g);
            } else {
                BaseHandler.topIcons.drawFrame(3, x + 14, y + 14, 0, 3, g);
            }
        } else {
            Fonts.normal.drawString(g, String.valueOf(boxGear.rank + 1), x + 14, y + 8, 2);
        }
        // Moves x past the 32-pixel rank column, so later offsets are relative to the row body.
        x += 0x20;
        if (isIconKind(this.kind)) {
            ImageRef icon = null;
            if ((icon = ItemRegistry.getImage(boxGear.iconId)) != null && icon.image != null) {
                // A frameCount of -1 triggers load() before the frame count is used.
                if (icon.frameCount == -1) {
                    icon.load();
                }
                if (icon.frameCount <= 1) {
                    g.drawImage(icon.image, x + 0xA, y + 8, 3);
                } else {
                    // Frames advance after more than 3 ticks, but the last frame is held for more
                    // than 15. With 4 frames, frames 0 to 2 each show at least 4 ticks and frame 3
                    // at least 16. abs keeps the test working if Game.tick jumps backwards.
                    int temp = 3;
                    if (frameIndex >= icon.frameCount - 1) {
                        temp = 15;
                    }
                    if (MathUtil.abs(Game.tick - lastTick) > temp) {
                        frameIndex++;
                        if (frameIndex >= icon.frameCount) frameIndex = 0;
                        lastTick = Game.tick;
                    }
                    // Frames are stacked vertically in the image, frameSize pixels square, so
                    // frame n starts at y = n * frameSize.
                    g.drawRegion(icon.image, 0, (frameIndex % icon.frameCount) * icon.frameSize, icon.frameSize, icon.frameSize, 0, x + 10, y + 8, 3);
                }
            }
            Fonts.bold.drawString(g, boxGear.name, x + 20, y + 2, 0);
            Fonts.small.drawString(g, boxGear.info, x + 2, y + 1 + Game.lineHeight, 0);
            return;
        }
        if (this.kind == 15) {
            final String t = boxGear.name;
            if (boxGear.highlighted) {
                BaseHandler.drawGlowText(g, t, x + 31 + 20, y, 2, 0, 7);
            } else {
                Fonts.bold.drawString(g, t, x + 30 + 20, y, 2);
            }
            Fonts.small.drawString(g, boxGear.info, x + 25 + 25, y + Game.lineHeight, 2);
            return;
        }
        final String t = boxGear.name;
        BaseHandler.typeIcons.drawFrame(boxGear.type, x + 25, y + 5, 0, 3, g);
        if (boxGear.highlighted) {
            BaseHandler.drawGlowText(g, t, x + 31, y, 0, 0, 7);
        } else {
            Fonts.bold.drawString(g, t, x + 30, y, 0);
        }
        Fonts.small.drawString(g, boxGear.info, x + 25, y + Game.lineHeight, 0);
        Actor.drawLook(g, boxGear.lookHead, boxGear.lookBody, boxGear.lookLegs, x + 10, y + this.itemHeight / 2 + 32, 0);
    }

    public final void drawHeader(final ScreenGraphics g) {
        // The box starts 20 pixels above originY to make room for the title above the rows.
        BaseHandler.drawBox(g, this.originX, this.originY - 20, this.rowWidth, this.rowHeight + 20, 1);
        Fonts.large.drawString(g, this.title, this.originX + this.rowWidth / 2, this.originY + Game.barHeight / 2 + 3, 2);
        if (this.kind != 15) {
            // Grades are stored zero-based and shown one-based; rank mode shows no grade line.
            Fonts.bold.drawString(g, new StringBuffer(String.valueOf(Strings.gradePrefix)).append(this.grade + 1).toString(), this.originX + this.rowWidth / 2, this.originY + this.rowHeight - Game.barHeight / 2 - 20, 2);
        }
    }

    public final void drawSelection(final ScreenGraphics g, final int x, final int y, final int h4) {
        g.setColor(-4840926);
        // The two highlight rectangles line up with the rank cell and body boxes that drawItem
        // paints for the row at selectedIndex.
        g.fillRect(x, y + this.selectedIndex * this.itemHeight, 29, 30);
        g.fillRect(x + 31, y + this.selectedIndex * this.itemHeight, this.rowWidth - 32 - 60 + 1, 30);
    }

    public static boolean isIconKind(final byte kind) {
        // True for kinds 6, 11, 12, 13 and 14, which drawItem renders with item icons and text
        // instead of type icons and actor looks.
        if (kind == 6 || kind == 11 || kind == 12 || kind == 14 || kind == 13) return true;
        return false;
    }

    public static void cinitclone() {
    }

    public static void clears() {
        GradeSelectScreen.instance = null;
    }

}
