/*
 * List dialog of groups whose style byte picks the menu, the row layout and the commands. Style 15
 * reorders rows: picking a row opens a popup of slot buttons, and choosing one swaps ranks through
 * action 16. In that style, confirm sorts the rows with sortByLevel and sends them. Styles 4, 6,
 * 7, 11 to 14, 16 and 17 offer level increment and decrement commands instead. drawItem animates
 * icons for the styles isUpgradable accepts, using one frame counter shared by every row.
 */
package game4;

public final class SlotUpgradeScreen extends ListDialog {
    private Button btnIncrement;
    private Button btnDecrement;
    private Button btnClose;
    private Button btnAction;
    private Button btnConfirm;
    /**
     * Zero-based: drawFrame shows level+1, and the two level commands send level plus or minus
     * one.
     */
    private byte level;
    public static SlotUpgradeScreen instance = null;
    /**
     * Shared by every row drawn in drawItem, so all animated rows step together.
     */
    private int lastTick = 0;
    private int cycleIndex = 0;

    static {
        Static.regClass(51);
        cinitclone();
    }

    public SlotUpgradeScreen(byte style, ObjectList items, String title, byte level) {
        // Action codes 12 to 15 and 17 pick the branches of onButton; code 16 comes from the slot
        // popup.
        super(style, items, title, 200, 180);
        this.level = level;
        this.btnIncrement = new Button(Strings.labelIncrement, 12, this);
        this.btnDecrement = new Button(Strings.labelDecrement, 13, this);
        this.btnClose = new Button(Strings.labelClose, 14, this);
        this.btnAction = new Button(Strings.labelAction, 15, this);
        this.btnConfirm = new Button(Strings.labelConfirm, 17, this);
        if (GameState.isTouch) {
            // On touch the focus button becomes a sprite button near the panel's top-right corner
            // and is made active.
            this.focusButton.place(this.originX + 20 + this.itemWidth - 34, this.originY - 10, ActorBase.buttonSprite, "");
            this.activeButton = this.focusButton;
        }

        // Style 15 replaces the item list with the dialog's own buttons and leaves the action
        // button out on touch; other styles lay the items out in rows of lineHeight+12.
        if (style == 15) {
            this.btnAction = Widget.wrapButton(this.btnAction, 0);
            this.btnConfirm = Widget.wrapButton(this.btnConfirm, 1);
            this.secondaryButton = this.btnAction;
            this.primaryButton = this.btnConfirm;
            this.items.clear();
            this.items.add(this.focusButton);
            if (!GameState.isTouch) {
                this.items.add(this.btnAction);
            }

            this.items.add(this.btnConfirm);
        } else {
            this.layoutItems(GameState.lineHeight + 12, this.items);
        }

    }

    public void onButton(int action, int value) {
        int previousRank;
        Group row;
        switch (action) {
            case 12:
                // Both level commands only send the request and return without calling
                // super.onButton; level itself is not changed here.
                Network.getInstance().sendSlotCommand((byte) 3, this.style, (byte) (this.level + 1));
                return;
            case 13:
                Network.getInstance().sendSlotCommand((byte) 3, this.style, (byte) (this.level - 1));
                return;
            case 14:
                GameState.activeScreen.inventoryPanel.refresh();
                this.showEmpty = true;
                return;
            case 15:
                this.rebuildTargetList();
                break;
            case 16:
                // swap the selected row's rank with the row currently holding the chosen rank
                if (this.selected != null) {
                    previousRank = this.selected.rank;

                    // Every row holding the chosen rank takes the old rank, then the selected row
                    // takes the chosen one. Selected rank 2 with value 0 turns the rank-0 row into
                    // rank 2 and the selected row into rank 0.
                    for (int index = 0; index < this.rows.size(); ++index) {
                        if ((row = (Group) this.rows.get(index)).rank == value) {
                            row.rank = previousRank;
                        }
                    }

                    this.selected.rank = value;
                }
                break;
            case 17:
                // Rows are sorted before the list command carries them, then the focus button is
                // clicked.
                MathUtil.sortByLevel(this.rows);
                Network.getInstance().sendListCommand((byte) 6, this.rows);
                this.focusButton.click();
        }

        // Only actions 15, 16, 17 and unmatched codes get here; 12 to 14 return earlier.
        super.onButton(action, value);
    }

    private void rebuildTargetList() {
        if (this.selected != null) {
            ObjectList choices = new ObjectList();
            int count = this.rows.size();

            for (int index = 0; index < count; ++index) {
                // Each popup button carries action 16 and the zero-based index as its value, which
                // onButton uses as the new rank; the labels count from 1.
                choices.add(new Button(Strings.labelSlot + (index + 1), 16, index, this));
            }

            GameState.popupManager.show(choices, 2, Strings.labelAction);
        }
    }

    public void onChoose() {
        // With no rows nothing happens, so selectedIndex is read only when rows exist.
        if (this.rows.size() != 0) {
            this.selected = (Group) this.rows.get(this.selectedIndex);
            if (this.style == 15) {
                this.rebuildTargetList();
            } else if (this.selected != null && this.selected.playerId != ((Actor) GameScreen.mainPlayer).playerId) {
                ObjectList options = new ObjectList();
                if (this.selected.type == 1) {
                    options.add(this.extraButton);
                }

                if (this.style == 2) {
                    options.add(this.closeButton);
                }

                if (options.size() > 0) {
                    GameState.menuHost.showMenu(options, 2, this.selected.name);
                }
            }

        }
    }

    public void onConfirm() {
        ObjectList options = new ObjectList();
        String header = Strings.labelEmpty;
        if (this.rows.size() > 0) {
            this.selected = (Group) this.rows.get(this.selectedIndex);
            if (this.selected != null && !GameState.isTouch) {
                options.add(this.extraButton);
                header = this.selected.name;
            }
        }

        // These nine styles get the increment and decrement buttons; of the rest, style 2 gets
        // close options and style 15 the action button. The header stays empty on touch or with no
        // rows.
        if (this.style != 7 && this.style != 6 && this.style != 4 && this.style != 11 && this.style != 12 && this.style != 13 && this.style != 14 && this.style != 17 && this.style != 16) {
            if (this.style == 2) {
                options.add(this.btnClose);
                if (!GameState.isTouch) {
                    options.add(this.closeButton);
                }
            } else if (this.style == 15) {
                options.add(this.btnAction);
            }
        } else {
            options.add(this.btnIncrement);
            options.add(this.btnDecrement);
        }

        GameState.menuHost.showMenu(options, 2, header);
    }

    public void drawItem(ScreenGraphics graphics, Group group, int x, int y, int cellWidth, int cellHeight) {
        if (group == null) {
            return;
        }
        graphics.setColor(-4942486);
        // Each row has two background boxes, a 28-wide rank cell and a name cell, each with a
        // darker fill inset by one pixel.
        graphics.fillRect(x, y - 1, 28, 29);
        graphics.fillRect(x + 32, y - 1, this.itemWidth - 32 - 60, 29);
        graphics.setColor(-7373732);
        graphics.fillRect(x + 1, y, 26, 27);
        graphics.fillRect(x + 32 + 1, y, this.itemWidth - 34 - 60, 27);
        int rank = group.rank;
        // Style 15 and ranks 10 and up print the rank counted from 1; ranks 0 to 2 get their own
        // icon and ranks 3 to 9 share icon 3.
        if (this.style == 15) {
            Fonts.numberFont.draw(graphics, String.valueOf(rank + 1), x + 14, y + 8, 2);
        } else if (rank < 10) {
            if (Widget.iconSheet == null) {
                // The icon sheet is loaded on first use and kept in Widget for later rows.
                Widget.iconSheet = new TileStrip(ImageLoader.load("/interface/icontop.png"), 24, 24);
            } else if (rank < 3) {
                Widget.iconSheet.draw(rank, x + 14, y + 14, 0, 3, graphics);
            } else {
                Widget.iconSheet.draw(3, x + 14, y + 14, 0, 3, graphics);
            }
        } else {
            Fonts.numberFont.draw(graphics, String.valueOf(rank + 1), x + 14, y + 8, 2);
        }

        // From here on, x is the start of the name cell.
        x += 32;
        AnimFrames frames;
        if (isUpgradable(this.style)) {
            if ((frames = AnimCache.findFrames(group.animId)) != null && frames.image != null) {
                if (frames.frameCount == -1) {
                    frames.load();
                }

                if (frames.frameCount <= 1) {
                    graphics.drawImage(frames.image, x + 10, y + 8, 3);
                } else {
                    // the last frame is held longer than the others
                    int frameDelay;
                    if (this.cycleIndex >= frames.frameCount - 1) {
                        frameDelay = 15;
                    } else {
                        frameDelay = 3;
                    }

                    // Steps when frameTick has moved further than the delay since the last step,
                    // in either direction: with frameTick 100 and lastTick 96, a delay of 3 steps
                    // and a delay of 15 waits.
                    if (MathUtil.abs(GameState.frameTick - this.lastTick) > frameDelay) {
                        ++this.cycleIndex;
                        if (this.cycleIndex >= frames.frameCount) {
                            this.cycleIndex = 0;
                        }

                        this.lastTick = GameState.frameTick;
                    }

                    // Frames are stacked vertically as squares of frameSize. The modulo covers a
                    // shared cycleIndex that a row with more frames has left higher.
                    graphics.drawRegion(frames.image, 0, (this.cycleIndex % frames.frameCount) * frames.frameSize, frames.frameSize, frames.frameSize, 0, x + 10, y + 8, 3);
                }
            }

            Fonts.textRenderer.draw(graphics, group.name, x + 20, y + 2, 0);
            Fonts.smallFont.draw(graphics, group.amount, x + 2, y + 1 + GameState.textOffset, 0);
        } else if (this.style == 15) {
            String name = group.name;
            if (group.highlighted) {
                Widget.drawStyledText(graphics, name, x + 31 + 20, y, 2, 0, 7);
            } else {
                Fonts.textRenderer.draw(graphics, name, x + 30 + 20, y, 2);
            }

            Fonts.smallFont.draw(graphics, group.amount, x + 25 + 25, y + GameState.textOffset, 2);
        } else {
            String name = group.name;
            // All remaining styles add a type icon and an HP bar drawn from currentHp and maxHp.
            Widget.typeIcons.draw(group.type, x + 25, y + 5, 0, 3, graphics);
            if (group.highlighted) {
                Widget.drawStyledText(graphics, name, x + 31, y, 0, 0, 7);
            } else {
                Fonts.textRenderer.draw(graphics, name, x + 30, y, 0);
            }

            Fonts.smallFont.draw(graphics, group.amount, x + 25, y + GameState.textOffset, 0);
            Actor.drawHpBar(graphics, group.currentHp, group.maxHp, group.barColor, x + 10, y + this.rowHeight / 2 + 32, 0);
        }
    }

    public void drawFrame(ScreenGraphics graphics) {
        // The panel starts 20 above originY to make room for the title.
        Widget.drawPanel(graphics, this.originX, this.originY - 20, this.itemWidth, this.itemHeight + 20, 1);
        Fonts.titleFont.draw(graphics, this.message, this.originX + this.itemWidth / 2, this.originY + GameState.lineHeight / 2 + 3, 2);
        if (this.style != 15) {
            Fonts.textRenderer.draw(graphics, Strings.labelLevel + (this.level + 1), this.originX + this.itemWidth / 2, this.originY + this.itemHeight - GameState.lineHeight / 2 - 20, 2);
        }

    }

    public void drawRow(ScreenGraphics graphics, int x, int y, int width) {
        graphics.setColor(-4840926);
        graphics.fillRect(x, y + this.selectedIndex * this.rowHeight, 29, 30);
        graphics.fillRect(x + 31, y + this.selectedIndex * this.rowHeight, this.itemWidth - 32 - 60 + 1, 30);
    }

    public static boolean isUpgradable(byte style) {
        // Only these five styles draw animated icons in drawItem.
        return style == 6 || style == 11 || style == 12 || style == 14 || style == 13;
    }

    public static void cinitclone() {
    }

    public static void clears() {
        instance = null;
    }
}
