/*
 * Shows a list of shop items and turns menu commands into confirmation dialogs, quantity pickers
 * and item requests sent through Net. Picking an entry runs createItems, which finds the item by
 * the panel title, builds its options for the current mode and previews it on the static
 * statusView actor that drawHeader paints and onUpdate animates. refresh rebuilds the state line
 * of each unpriced item against the session's worn body, head, slots or target, then reloads the
 * options. The buttons and statusView are static and shared by all instances; clears nulls them,
 * and cinitclone must run again before a preview mode builds a menu.
 */
package game7;

public final class ActionMenu extends ShopPanel {

    /**
     * Static, so each new ActionMenu overwrites these shared references and clears() nulls them.
     */
    public static MenuButton buyButton;
    public static MenuButton sellButton;
    public static MenuButton useButton;
    public static MenuButton attackButton;
    public static MenuButton dropButton;
    public static MenuButton equipButton;
    public static MenuButton talkButton;
    public static MenuButton inspectButton;
    private static MenuButton tradeButton;
    private static MenuButton questButton;
    /**
     * The one preview actor shared by every instance. It is created by cinitclone from the static
     * initializer; loadActor, applyItems, drawHeader and onUpdate all dereference it.
     */
    private static Actor statusView;

    /**
     * The quantities offered by command 4: each one becomes an "x1", "x5" or "x20" button with
     * command 14, and the amount is its option.
     */
    private int[] amounts = new int[] { 1, 5, 20 };
    /**
     * The body id last set by loadActor part 7, and -1 until then. onUpdate animates only while it
     * equals 772.
     */
    private short actionState = -1;
    /**
     * Advanced every 60 frames by onUpdate. Modulo 3, it steps the body through 772, 773 and 774.
     */
    private short tickCounter = 0;

    /**
     * items.size() is passed as the third super argument. Mode 6 uses an 8-column grid and every
     * other mode uses 1. Preview modes start from the session's own look: 103 and 112 through
     * loadActor(-1), and 105, 113 and 114 through applyItems(-1) with no equipment applied.
     */
    public ActionMenu(String title, ObjectList items, byte mode, int param) {
        super(title, items, items.size(), param);
        this.mode = mode;
        this.columns = 1;
        if (mode == 6) {
            this.columns = 8;
        }
        if (this.mode == 103) {
            loadActor(-1, 0);
        } else if (this.mode == 112) {
            loadActor(-1, 0);
        } else if (this.mode == 105 || this.mode == 113 || this.mode == 114) {
            applyItems(-1, null);
        }
        // The buttons are rebuilt on every construction, so they always point at the newest menu.
        // Commands 11 to 16 here match the cases in onCommand.
        useButton = new MenuButton(Strings.labelEnable, 11, this);
        attackButton = new MenuButton(Strings.labelDisable, 12, this);
        dropButton = new MenuButton(Strings.labelAction, 13, this);
        equipButton = new MenuButton(Strings.labelAction2, 13, this);
        talkButton = new MenuButton(Strings.labelDefault, 3, 1, this);
        sellButton = new MenuButton(Strings.labelConfirm, 4, this);
        buyButton = new MenuButton(Strings.labelConfirm, 3, 0, this);
        inspectButton = new MenuButton(Strings.labelDefault, 3, 2, this);
        tradeButton = new MenuButton(Strings.labelPrimary, 15, this);
        questButton = new MenuButton(Strings.labelTitle, 16, this);
        this.widget = new MenuButton(Strings.labelDefault, 10, this);
        if (this.mode == 113 || this.mode == 114) {
            // In modes 113 and 114 talkButton carries option 3, which sends command 3 into its
            // plain "?" prompt branch.
            talkButton = new MenuButton(Strings.labelDefault, 3, 3, this);
        }
        // refreshList runs last, after the mode, columns, preview and buttons are all set.
        refreshList();
    }

    /**
     * Dispatches on the command code. selectedOption chooses the prompt in case 3, holds the
     * amount in case 14 and the target in case 17. Cases 3, 4, 5, 6 and 13 do nothing while no
     * item is selected.
     */
    public final void onCommand(int btn, int selectedOption) {
        switch (btn) {
            case 3:
                if (this.selectedItem == null)
                    return;
                // Modes 116 and 118 skip any price and only show a notice naming displayName, with
                // a command 5 button.
                if (this.mode == 116 || this.mode == 118) {
                    String title = Strings.warningPrefix + this.selectedItem.displayName + ".";
                    GameState.showDialog(title, new MenuButton(Strings.labelFree, 5, 1, this), true);
                    return;
                }
                // The price is in gold when gold is non-zero, and in points when gold is 0. If
                // gold and points are both 0 or less, no price line is shown. For example, gold 0
                // and points 30 gives the points text with 30.
                if (selectedOption == 1) {
                    String priceText = "";
                    priceText = Strings.labelPriceName + " " + ((Item) this.selectedItem).gold + " " + Strings.unitLabelA + ".";
                    if (((Item) this.selectedItem).gold == 0) {
                        priceText = Strings.labelPriceName + " " + this.selectedItem.points + " " + Strings.unitLabelB + ".";
                    }
                    if (((Item) this.selectedItem).gold <= 0 && this.selectedItem.points <= 0) {
                        priceText = "";
                    }
                    String title = Strings.questionPrefix + this.selectedItem.baseName + "?\n" + priceText;
                    GameState.showDialog(title, new MenuButton(Strings.labelConfirm, 5, 1, this), true);
                    return;
                }
                // With zero points the price is left out. Otherwise the warning gains a points
                // price line.
                if (selectedOption == 2) {
                    if (this.selectedItem.points == 0) {
                        String title = Strings.warningPrefix + this.selectedItem.baseName + Strings.warningSuffix;
                        GameState.showDialog(title, new MenuButton(Strings.labelDefault, 5, 1, this), true);
                        return;
                    }
                    String title = Strings.warningPrefix + this.selectedItem.baseName + Strings.warningSuffix + " " + Strings.labelPriceName + " "
                            + this.selectedItem.points + " " + Strings.unitLabelB + ".";
                    GameState.showDialog(title, new MenuButton(Strings.labelDefault, 5, 1, this), true);
                    return;
                }
                if (selectedOption == 3) {
                    String title = Strings.warningPrefix + this.selectedItem.baseName + "?";
                    GameState.showDialog(title, new MenuButton(Strings.labelDefault, 5, 1, this), true);
                    return;
                }
                // Any other option, including the 0 carried by buyButton, asks about a single
                // unit.
                String title = Strings.questionPrefix + "1 " + this.selectedItem.baseName + "?";
                GameState.showDialog(title, new MenuButton(Strings.labelConfirm, 5, 1, this), true);
                return;
            case 4:
                if (this.selectedItem == null)
                    return;
                if (this.mode == 116 || this.mode == 118) {
                    String notice = Strings.warningPrefix + this.selectedItem.displayName + ".";
                    GameState.showDialog(notice, new MenuButton(Strings.labelFree, 5, 1, this), true);
                    return;
                }
                ObjectList cmdButtons = new ObjectList();
                String priceText = "";
                // The unit price uses gold when it is positive, otherwise points. For example,
                // gold 12 gives "(12 <unitLabelA> / 1 <suffixPer>)".
                if (((Item) this.selectedItem).gold > 0) {
                    priceText = "(" + ((Item) this.selectedItem).gold + " " + Strings.unitLabelA + " / 1 " + Strings.suffixPer + ")";
                } else {
                    priceText = "(" + this.selectedItem.points + " " + Strings.unitLabelB + " / 1 " + Strings.suffixPer + ")";
                }
                for (int i = 0; i < this.amounts.length; i++) {
                    MenuButton amountButton = new MenuButton("x" + this.amounts[i], 14, this.amounts[i], this);
                    if (GameState.touchEnabled) {
                        // On touch input each amount button gets shrinkSteps 3.
                        amountButton.shrinkSteps = 3;
                    }
                    cmdButtons.add(amountButton);
                }
                String title2 = null;
                title2 = Strings.quantityTitle + "\n" + priceText;
                GameState.showDialog(title2, cmdButtons, true, this.selectedItem.baseName);
                return;
            case 5:
                if (this.selectedItem == null)
                    return;
                // A confirmed command 5 always requests a quantity of exactly 1.
                Net.instance().sendItemOp(this.mode, this.selectedItem.typeId, (short) 1, this.selectedItem.kind);
                GameState.showStatus(Strings.doneMessage, true);
                return;
            case 6:
                if (this.selectedItem == null)
                    return;
                // quantity is never read. The count comes from the text box.
                int quantity = 0;
                int count = 1;
                try {
                    // Text that is not a number, or a negative value, falls back to 1, while 0
                    // passes through. The short cast keeps only the low 16 bits, so "40000" is
                    // sent as -25536.
                    count = Integer.parseInt(InputForm.textBox.getText());
                    if (count < 0) {
                        count = 1;
                    }
                } catch (Exception e) {
                    count = 1;
                }
                GameState.closeDialog();
                GameState.showMessage(Strings.doneMessage);
                Net.instance().sendItemOp(this.mode, this.selectedItem.typeId, (short) count, this.selectedItem.kind);
                return;
            case 10:
                // createItems returns null when the title matches no item, and then no side menu
                // opens.
                ObjectList options = createItems();
                if (options != null) {
                    GameState.sideMenu.openMenu(options, 2, Strings.labelTitle);
                }
                return;
            case 11:
                Net.instance().sendToggle((byte) 1);
                return;
            case 12:
                Net.instance().sendToggle((byte) 0);
                return;
            case 13:
                if (this.selectedItem == null) {
                    return;
                }
                Net.instance().sendItemCancel(this.selectedItem.typeId, this.selectedItem.kind);
                GameState.showMessage(Strings.doneMessage);
                return;
            case 14:
                // A send sets cooldown to 5, and any press while cooldown is above zero sends
                // nothing.
                if (this.cooldown <= 0) {
                    Net.instance().sendItemOp(this.mode, this.selectedItem.typeId, (short) selectedOption, this.selectedItem.kind);
                    this.cooldown = 5;
                }
                return;
            case 15:
                // ActionPanel.panelState picks the request: 18 sends the ranked-mode form, 15 the
                // ranked form, and any other value a plain target action, all with code 7.
                if (ActionPanel.panelState == 18)
                    Net.instance().sendRankedMode((byte) 7, (short) 0, (byte) 0, (byte) 0);
                else if (ActionPanel.panelState == 15)
                    Net.instance().sendRanked((byte) 7, (short) 0, (byte) 0, (byte) 0);
                else
                    Net.instance().sendTargetAction((byte) 7, (short) 0, (byte) 0);
                return;
            case 16:
                // Builds four entries with command 17, whose options 9, 12, 10 and 13 become the
                // target-action code in case 17.
                ObjectList questOptions = new ObjectList();
                questOptions.add(new MenuButton(Strings.menuLabelA, 17, 9, this));
                questOptions.add(new MenuButton(Strings.menuLabelB, 17, 12, this));
                questOptions.add(new MenuButton(Strings.menuLabelC, 17, 10, this));
                questOptions.add(new MenuButton(Strings.menuLabelD, 17, 13, this));
                GameState.contextMenu.openMenu(questOptions, 2, Strings.labelTitle);
                return;
            case 17:
                Net.instance().sendTargetAction((byte) selectedOption, (short) 0, (byte) 0);
                return;
            default:
                return;
        }
    }

    /**
     * Looks up the item whose key matches the panel title, makes it the selection, builds its
     * options for the mode and previews it: part 7 for a body in 103, part 6 for a head in 112,
     * and its defaultValue equipment in 105, 113 and 114. With no match it puts back the session's
     * body or head (or its whole look in 105), keeps the old selection and returns null. The local
     * variable shadows the selectedItem field.
     */
    public final ObjectList createItems() {
        Item selectedItem = null;
        ObjectList menuItems = null;
        if ((selectedItem = (Item) shopItems.find(this.title)) != null) {
            this.selectedItem = selectedItem;
            menuItems = this.selectedItem.buildOptions(this.mode);
            if (this.mode == 103) {
                loadActor(7, this.selectedItem.iconId);
            } else if (this.mode == 112) {
                loadActor(6, this.selectedItem.iconId);
            } else if (this.mode == 105 || this.mode == 113 || this.mode == 114) {
                applyItems(7, this.selectedItem.defaultValue);
            }
        } else {
            if (this.mode == 103) {
                loadActor(7, GameScreen2.session.bodyId);
            } else if (this.mode == 112) {
                loadActor(6, ((Actor) GameScreen2.session).headId);
            } else if (this.mode == 105) {
                applyItems(-1, null);
            }
        }
        return menuItems;
    }

    public final void drawItemOverlay(Painter g, Item item, int px, int py) {
        // Only in mode 101 is the cursor image drawn over the entry whose kind and typeId both
        // match targetItem.
        if (targetItem != null && item.kind == targetItem.kind && item.typeId == targetItem.typeId && this.mode == 101) {
            g.drawImage(Draw.cursorImage, px, py, 40);
        }
    }

    public final void drawHeader(Painter g, int originX, int originY) {
        if (this.mode == 102) {
            // Each worn slot is drawn from the session. At the selected item's index its ownerId
            // is drawn instead, so the choice is previewed in place. A final call draws slot 100
            // with id 0.
            short[] worn = GameScreen2.session.slotItems;
            if (worn != null) {
                for (int i = 0; i < worn.length; i++) {
                    if (this.selectedItem != null && i == this.selectedItem.index) {
                        DataRecord.drawSlot(g, this.selectedItem.ownerId, this.selectedItem.index, originX, originY, 0, 0);
                    } else {
                        DataRecord.drawSlot(g, worn[i], i, originX, originY, 0, 0);
                    }
                }
                DataRecord.drawSlot(g, (short) 0, 100, originX, originY, 0, 0);
            }
        } else if (this.mode == 103 || this.mode == 105 || this.mode == 112 || this.mode == 113 || this.mode == 114) {
            // The other preview modes draw the statusView body and head 4 pixels below the origin.
            statusView.drawBody(g, originX, 4 + originY);
            statusView.drawHead(g, originX, 4 + originY, true);
        }
    }

    /**
     * Resets the first item whose kind and typeId match: no price, effects replaced by the idle
     * line, slot 1, and its description added back. It stops at the first match and changes
     * nothing when none matches.
     */
    public final void resetItem(short typeId, byte kind) {
        for (int i = 0; i < this.shopItems.size(); i++) {
            Item item = (Item) this.shopItems.get(i);
            if (item.kind != kind || item.typeId != typeId) {
                continue;
            }
            item.gold = 0;
            item.points = 0;
            item.effects.clear();
            item.insertLine(Strings.stateLabelIdle, (byte) 1);
            item.dirty = true;
            if (item.description != null && item.description.length() > 0) {
                item.addDescription(item.description);
            }
            item.slot = 1;
            break;
        }
    }

    public final void refresh() {
        int i;
        Item item;
        // Only items with gold 0 and points 0 get a new state line, so priced entries keep theirs.
        // The busy line and slot 4 go to the item worn in the relevant place, and the idle line
        // and slot 1 go to all others.
        if (this.mode == 103 || this.mode == 112) {
            short equipped = GameScreen2.session.bodyId;
            if (this.mode == 112) {
                // Mode 112 compares against the head id and mode 103 against the body id.
                equipped = ((Actor) GameScreen2.session).headId;
            }
            for (i = 0; i < this.shopItems.size(); i++) {
                item = (Item) this.shopItems.get(i);
                if (item.gold != 0 || item.points != 0) {
                    continue;
                }
                item.effects.clear();
                if (item.iconId == equipped) {
                    item.insertLine(Strings.stateLabelBusy, (byte) 4);
                    item.slot = 4;
                } else {
                    item.insertLine(Strings.stateLabelIdle, (byte) 1);
                    item.slot = 1;
                }
            }
        } else if (this.mode == 102) {
            for (i = 0; i < this.shopItems.size(); i++) {
                item = (Item) this.shopItems.get(i);
                if (item.gold != 0 || item.points != 0) {
                    continue;
                }
                int j = 0;
                // The inner loop acts only where j equals item.index. An item whose index is
                // outside slotItems keeps its old effects.
                while (j < GameScreen2.session.slotItems.length) {
                    if (item.index == j) {
                        item.effects.clear();
                        if (item.ownerId == GameScreen2.session.slotItems[j]) {
                            item.slot = 4;
                            item.insertLine(Strings.stateLabelBusy, (byte) 4);
                        } else {
                            item.slot = 1;
                            item.insertLine(Strings.stateLabelIdle, (byte) 1);
                        }
                    }
                    ++j;
                }
            }
        } else if (this.mode == 105 || this.mode == 113) {
            // Mode 114 has no branch here. For 105 and 113 the match is typeId against
            // Hero.targetId, and matching items are also marked dirty and get their description
            // back.
            for (i = 0; i < this.shopItems.size(); i++) {
                item = (Item) this.shopItems.get(i);
                if (item.gold != 0 || item.points != 0) {
                    continue;
                }
                item.effects.clear();
                if (item.typeId == Hero.targetId) {
                    item.insertLine(Strings.stateLabelBusy, (byte) 4);
                    item.slot = 4;
                    item.dirty = true;
                    if (item.description != null && item.description.length() > 0) {
                        item.addDescription(item.description);
                    }
                    continue;
                }
                item.insertLine(Strings.stateLabelIdle, (byte) 1);
                item.slot = 1;
                item.dirty = true;
                if (item.description == null || item.description.length() <= 0) {
                    continue;
                }
                item.addDescription(item.description);
            }
        }
        // The options are rebuilt after the state lines, so the open menu shows the new ones.
        // setItems receives null when the title matches nothing.
        ObjectList options = createItems();
        setItems(options);
    }

    public final void onUpdate() {
        if ((this.mode == 103 || this.mode == 105 || this.mode == 112 || this.mode == 113 || this.mode == 114) && statusView != null) {
            // blink flips every 100 frames.
            if (GameState.frameCount % 100 == 0) {
                if (statusView.blink == 1) {
                    statusView.blink = 0;
                } else {
                    statusView.blink = 1;
                }
            }
            // Mode 103 with body 772 loops through three bodies, one step per 60 frames.
            // tickCounter 0, 1, 2, 3 gives 772, 773, 774, 772, and each step restarts the frame
            // index.
            if (this.mode == 103 && this.actionState == 772 && GameState.frameCount % 60 == 0) {
                statusView.setBody((short) (772 + this.tickCounter % 3));
                statusView.frameIndex = 0;
                ++this.tickCounter;
            }
        }
    }

    /**
     * part -1 copies the session's head, body, facing, skin, mount and palette, resets the
     * animation and rebuilds; it does nothing when there is no session. Part 7 sets only the body
     * and records it in actionState, and part 6 sets only the head. Neither calls rebuild.
     */
    private void loadActor(int part, int itemId) {
        if (part == -1) {
            if (GameScreen2.session != null) {
                statusView.setHead(((Actor) GameScreen2.session).headId);
                statusView.setBody(GameScreen2.session.bodyId);
                statusView.facing = GameScreen2.session.facing;
                statusView.skin = ((Actor) GameScreen2.session).skin;
                statusView.mount = GameScreen2.session.mount;
                statusView.frameIndex = 0;
                statusView.frameTick = 0;
                statusView.palette = ((Actor) GameScreen2.session).palette;
                statusView.rebuild();
            }
            return;
        }
        if (part == 7) {
            statusView.setBody((short) itemId);
            this.actionState = (short) itemId;
            statusView.frameIndex = 0;
            statusView.frameTick = 0;
        } else if (part == 6) {
            statusView.setHead((short) itemId);
        }
    }

    /**
     * The session look, including offsetY, is always copied first when a session exists. Any part
     * other than -1 then lays the equipment over it and rebuilds again; that path reads the
     * session palette with no null check, so it needs a session.
     */
    private static void applyItems(int part, short[] equipment) {
        if (GameScreen2.session != null) {
            statusView.setHead(((Actor) GameScreen2.session).headId);
            statusView.setBody(GameScreen2.session.bodyId);
            statusView.facing = GameScreen2.session.facing;
            statusView.skin = ((Actor) GameScreen2.session).skin;
            statusView.mount = GameScreen2.session.mount;
            statusView.offsetY = GameScreen2.session.offsetY;
            statusView.frameIndex = 0;
            statusView.frameTick = 0;
            statusView.palette = ((Actor) GameScreen2.session).palette;
            statusView.rebuild();
        }
        if (part != -1) {
            statusView.setItems(equipment);
            statusView.palette = ((Actor) GameScreen2.session).palette;
            statusView.rebuild();
        }
    }

    /**
     * Mode 6 gets tradeButton, mode 111 gets questButton, and every other mode gets no overlay.
     */
    public final MenuButton createOverlay() {
        if (this.mode == 6) {
            return tradeButton;
        }
        if (this.mode == 111) {
            return questButton;
        }
        return null;
    }

    /**
     * After this, statusView is null until cinitclone runs again. The constructor and preview
     * methods dereference it in modes 103, 105, 112, 113 and 114.
     */
    public static void clears() {
        buyButton = null;
        sellButton = null;
        useButton = null;
        attackButton = null;
        dropButton = null;
        equipButton = null;
        talkButton = null;
        inspectButton = null;
        tradeButton = null;
        questButton = null;
        statusView = null;
    }

    static {
        // Registers class id 57 and then creates the preview actor.
        Static.regClass(57);
        cinitclone();
    }
    public static void cinitclone() {
        statusView = new Actor();
    }
}
