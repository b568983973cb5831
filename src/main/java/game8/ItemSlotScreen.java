/*
 * Shows a list dialog of Item2 rows whose layout depends on kind. Kind 15 is a slot-ordering list
 * with equip and close buttons, skill kinds show animated item icons, and other kinds show a
 * status icon and unit parts. Selecting or cancelling on a row opens a popup of Buttons whose
 * commands come back through handleAction. That method sends tier changes or the sorted slot order
 * to the server, or swaps slots locally, before passing the command on to ListDialog. drawEntry
 * and drawRowHighlight draw matching two-cell boxes, and one set of icon animation state is shared
 * by every row of a screen.
 */
package game8;

public final class ItemSlotScreen extends ListDialog {
    private Button nextButton;
    private Button prevButton;
    private Button optionButton;
    private Button slotButton;
    private Button saveButton;

    /**
     * Current tier, counted from 0; drawHeader shows it plus one, and the tier buttons request one
     * above or one below it.
     */
    private byte tier;
    public static ItemSlotScreen instance;
    /**
     * Tick of the last animation frame change and the frame now shown; there is one pair per
     * screen, so every animated row advances together.
     */
    private int lastFrameTime = 0;
    private int frameIndex = 0;

    static {
        Static.regClass(51);
        cinitclone();
    }

    public ItemSlotScreen(byte kind, ObjectList items, String title, byte tier) {
        super(kind, items, title, 200, 180);
        this.tier = tier;
        this.nextButton = new Button(Strings.tierUpLabel, 12, this);
        this.prevButton = new Button(Strings.tierDownLabel, 13, this);
        this.optionButton = new Button(Strings.optionLabel, 14, this);
        this.slotButton = new Button(Strings.equipLabel, 15, this);
        this.saveButton = new Button(Strings.closeLabel, 17, this);
        // In touch mode the cancel button becomes an icon at the panel's top right corner and
        // starts as the hovered button.
        if (GameState.touchMode) {
            super.cancelButton.setPlacement(super.originX + 20 + super.width - 34, super.originY - 10, ActionBar.buttonSprite, "");
            super.hoverButton = super.cancelButton;
        }

        // Kind 15 replaces the inherited item list with cancel, equip and close; equip is left out
        // in touch mode, where onSelect already opens the slot menu, and the early return skips
        // the row layout below.
        if (kind == 15) {
            this.slotButton = Widget.placeButton(this.slotButton, 0);
            this.saveButton = Widget.placeButton(this.saveButton, 1);
            super.secondaryButton = this.slotButton;
            super.primaryButton = this.saveButton;
            super.items.clear();
            super.items.add(super.cancelButton);
            if (!GameState.touchMode) {
                super.items.add(this.slotButton);
            }
            super.items.add(this.saveButton);
            return;
        }

        layoutItemsOffset(GameState.lineHeight + 12, super.items);
    }

    /**
     * Commands 12, 13 and 14 return before the ListDialog handler runs; every other command, known
     * or not, also reaches super.handleAction.
     */
    public final void handleAction(int command, int arg) {

        switch (command) {
            case 12:
                // Only a request is sent; the local tier field is not changed here.
                Network.getInstance().sendSkillAction((byte)3, super.kind, (byte)(this.tier + 1));
                return;
            case 13:
                Network.getInstance().sendSkillAction((byte)3, super.kind, (byte)(this.tier - 1));
                return;
            case 14:
                GameState.mainScreen.menuSound.activate();
                super.loading = true;
                return;
            case 17:
                // Entries are sorted before sending, so the server receives them in
                // MathUtils.sortItems order, and the dialog then closes through its cancel button.
                MathUtils.sortItems(super.entries);
                Network.getInstance().sendInventory((byte)6, super.entries);
                super.cancelButton.activate();
                break;
            case 15:
                this.rebuildSlotList();
                break;
            case 16:
                // Command 16 comes from the slot menu built in rebuildSlotList, with arg the
                // chosen 0-based slot. Any entry already on that slot takes the selected entry's
                // old slot, so slots are swapped rather than duplicated: with the selected entry
                // on slot 2 and arg 0, the entry on 0 moves to 2 and the selected one to 0.
                if (super.selectedEntry != null) {
                    int oldSlot = super.selectedEntry.level;

                    for(int index = 0; index < super.entries.size(); ++index) {
                        Item2 entry = (Item2)super.entries.get(index);
                        if (entry.level == arg) {
                            entry.level = oldSlot;
                        }
                    }

                    super.selectedEntry.level = arg;
                }
                break;
            default:
                break;
        }

        super.handleAction(command, arg);
    }

    /**
     * Builds one button per entry, labelled from 1 but carrying the 0-based index as arg for
     * command 16; does nothing when no entry is selected.
     */
    private void rebuildSlotList() {
        if (super.selectedEntry == null) {
            return;
        } else {
            ObjectList options = new ObjectList();
            int count = super.entries.size();

            for(int index = 0; index < count; ++index) {
                options.add(new Button(Strings.slotPrefix + (index + 1), 16, index, this));
            }

            GameState.popupMenu.show(options, 2, Strings.equipLabel);
        }
    }

    public final void onSelect() {
        // An empty list returns first, so get is never called on it; otherwise the row at
        // selectedIndex becomes the selection.
        if (super.entries.size() == 0) {
            return;
        }
        super.selectedEntry = (Item2)super.entries.get(super.selectedIndex);
        if (super.kind == 15) {
            this.rebuildSlotList();
        } else {
            // Rows whose messageId equals the current game's id get no popup. Other rows get up
            // when their state is 1 and help for kind 2, and the popup appears only if at least
            // one option was added.
            if (super.selectedEntry != null && super.selectedEntry.messageId != GameScreen2.game.id) {
                ObjectList options = new ObjectList();
                if (super.selectedEntry.state == 1) {
                    options.add(upButton);
                }

                if (super.kind == 2) {
                    options.add(this.helpButton);
                }

                if (options.size() > 0) {
                    GameState.popupMenu.show(options, 2, super.selectedEntry.playerName);
                }
            }
        }
    }

    public final void onCancel() {
        // Builds the soft-key menu: the up button, with the row's name as title, only for a
        // selected row in key mode, then options by kind. The popup is shown even when no option
        // was added.
        ObjectList options = new ObjectList();
        String title = Strings.emptyLabel;
        if (super.entries.size() > 0) {
            super.selectedEntry = (Item2)super.entries.get(super.selectedIndex);
            if (super.selectedEntry != null && !GameState.touchMode) {
                options.add(upButton);
                title = super.selectedEntry.playerName;
            }
        }

        // Kinds 4, 6, 7, 11 to 14, 16 and 17 get the tier buttons, which covers every kind
        // isSkillType accepts.
        if (super.kind != 7 && super.kind != 6 && super.kind != 4 && super.kind != 11 && super.kind != 12 && super.kind != 13 && super.kind != 14 && super.kind != 17 && super.kind != 16) {
            if (super.kind == 2) {
                options.add(this.optionButton);
                if (!GameState.touchMode) {
                    options.add(this.helpButton);
                }
            } else if (super.kind == 15) {
                options.add(this.slotButton);
            }
        } else {
            options.add(this.nextButton);
            options.add(this.prevButton);
        }

        GameState.popupMenu.show(options, 2, title);
    }

    /**
     * Draws two outlined boxes, a 28-pixel left cell and a body 92 pixels narrower than the
     * dialog, then the cell marker, icon and texts; after the boxes, x is reused to hold the row's
     * top.
     */
    public final void drawEntry(GfxContext g, Item2 entry, int x, int y, int selected, int flags) {
        if (entry == null) return;

        int leftOffset = x;
        g.setColor(-4942486);
        g.fillRect(leftOffset, y - 1, 28, 29);

        x += 32;
        g.fillRect(x, y - 1, super.width - 32 - 60, 29);

        g.setColor(-7373732);
        g.fillRect(leftOffset + 1, y, 26, 27);
        g.fillRect(x + 1, y, super.width - 34 - 60, 27);

        x = y;

        // Left cell content: kind 15 shows the 1-based slot, levels 0 to 2 use their own icontop
        // frame, 3 to 9 share frame 3, and 10 or more show the number, so level 5 draws frame 3
        // and level 12 draws 13.
        if (super.kind == 15) {
            Fonts.small.drawString(g, (new StringBuffer()).append(entry.level + 1).toString(), leftOffset + 14, x + 8, 2);
        } else if (entry.level < 10) {
            // The sheet is loaded on first use, and that call draws no icon, so the icon appears
            // from the next paint.
            if (Widget.iconTop == null) {
                Widget.iconTop = new SpriteSheet(Bitmap.load("/interface/icontop.png"), 24, 24);
            } else if (entry.level < 3) {
                Widget.iconTop.drawFrame(entry.level, leftOffset + 14, x + 14, 0, 3, g);
            } else {
                Widget.iconTop.drawFrame(3, leftOffset + 14, x + 14, 0, 3, g);
            }
        } else {
            Fonts.small.drawString(g, (new StringBuffer()).append(entry.level + 1).toString(), leftOffset + 14, x + 8, 2);
        }

        leftOffset += 32;
        if (isSkillType(super.kind)) {
            IconRef icon = ItemRegistry.find(entry.itemId);
            if (icon != null && icon.image != null) {
                // A frameCount of -1 marks frames not yet counted, and computeFrames fills it in
                // once.
                if (icon.frameCount == -1) {
                    icon.computeFrames();
                }

                int delay;
                if (icon.frameCount <= 1) {
                    g.drawImage(icon.image, leftOffset + 10, y + 8, 3);
                } else {
                    // the last frame is held longer before the animation restarts
                    if (this.frameIndex >= icon.frameCount - 1) {
                        delay = 15;
                    } else {
                        delay = 3;
                    }

                    // A frame advances only after more than delay ticks have passed, so 3 ticks
                    // per frame normally and 15 on the last one; abs keeps the check working if
                    // tick falls below lastFrameTime.
                    if (MathUtils.abs(GameState.tick - this.lastFrameTime) > delay) {
                        ++this.frameIndex;
                        if (this.frameIndex >= icon.frameCount) {
                            this.frameIndex = 0;
                        }

                        this.lastFrameTime = GameState.tick;
                    }

                    // Frames are stacked vertically as squares; the modulo keeps the shared
                    // frameIndex inside a shorter strip, so index 4 with 3 frames draws frame 1.
                    g.drawRegion(icon.image, 0, (this.frameIndex % icon.frameCount) * icon.frameSize, icon.frameSize, icon.frameSize, 0, leftOffset + 10, y + 8, 3);
                }
            }

            Fonts.textRenderer.drawString(g, entry.playerName, leftOffset + 20, y + 2, 0);
            Fonts.numeric.drawString(g, entry.title, leftOffset + 2, y + 1 + GameState.rowOffset, 0);
        } else {
            String name;
            // Kind 15 centers the name and title 20 pixels further right and draws no unit; a self
            // entry gets a scrolling name.
            if (super.kind == 15) {
                name = entry.playerName;
                if (entry.self) {
                    Widget.drawScrolling(g, name, leftOffset + 31 + 20, y, 2, 0, 7);
                } else {
                    Fonts.textRenderer.drawString(g, name, leftOffset + 30 + 20, y, 2);
                }

                Fonts.numeric.drawString(g, entry.title, leftOffset + 25 + 25, y + GameState.rowOffset, 2);
            } else {
                // Other kinds show a state icon and, below the text, the unit built from body,
                // head and hat parts.
                name = entry.playerName;
                Widget.iconSprite.drawFrame(entry.state, leftOffset + 25, y + 5, 0, 3, g);
                if (entry.self) {
                    Widget.drawScrolling(g, name, leftOffset + 31, y, 0, 0, 7);
                } else {
                    Fonts.textRenderer.drawString(g, name, leftOffset + 30, y, 0);
                }

                Fonts.numeric.drawString(g, entry.title, leftOffset + 25, y + GameState.rowOffset, 0);
                Unit.drawParts(g, entry.bodyPart, entry.headPart, entry.hatPart, leftOffset + 10, y + super.spacing / 2 + 32, 0);
            }
        }

    }

    public final void drawHeader(GfxContext g) {
        // The panel starts 20 pixels above originY so the title fits over the list; the tier line
        // is shown counted from 1, except for kind 15.
        Widget.drawPanel(g, super.originX, super.originY - 20, super.width, super.height + 20, 1);
        Fonts.heading.drawString(g, super.titleText, super.originX + super.width / 2, super.originY + GameState.lineHeight / 2 + 3, 2);
        if (super.kind != 15) {
            Fonts.textRenderer.drawString(g, (new StringBuffer()).append(Strings.tierPrefix).append(this.tier + 1).toString(), super.originX + super.width / 2, super.originY + super.height - GameState.lineHeight / 2 - 20, 2);
        }

    }

    /**
     * Fills the selected row's two cells, each one pixel wider than drawEntry's boxes, at the
     * row's y from selectedIndex times spacing.
     */
    public final void drawRowHighlight(GfxContext g, int x, int baseY, int selected) {
        g.setColor(-4840926);
        g.fillRect(x, baseY + super.selectedIndex * super.spacing, 29, 30);
        g.fillRect(x + 31, baseY + super.selectedIndex * super.spacing, super.width - 32 - 60 + 1, 30);
    }

    /**
     * Kinds 6, 11, 12, 13 and 14 draw animated item icons and use the skill layout in drawEntry.
     */
    public static boolean isSkillType(byte kind) {
        if (kind == 6 || kind == 11 || kind == 12 || kind == 14 || kind == 13) {
            return true;
        }
        return false;
    }

    public static void cinitclone() {}

    /**
     * Drops the static instance reference.
     */
    public static void clears() {
        instance = null;
    }
}
