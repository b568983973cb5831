/*
 * Drives a ShopTab list whose behaviour depends on a numeric mode. It builds a shared set of
 * static buttons, and onCommand turns their command ids into confirm dialogs, quantity popups and
 * Messenger requests about the selected Item. refreshUnits and resetUnit rewrite item status
 * lines. For modes 103, 105, 112, 113 and 114 a static Actor copies the player's appearance and
 * wears the selected item; createItems updates it as the selection changes, paintOverlay draws it
 * and updateExtra animates it. refreshUnits ends by rebuilding the action list through
 * createItems.
 */
package unnamed;

public final class UnitActionMenu extends ShopTab
{
    /**
     * The button fields are static, so each new menu replaces the previous menu's buttons, and
     * clears sets them all to null.
     */
    public static Button infoButton;
    public static Button moveButton;
    public static Button attackButton;
    public static Button skillButton;
    public static Button closeButton;
    public static Button statusButton;
    public static Button equipButton;
    public static Button useButton;
    private static Button passiveButton;
    private static Button hintButton;
    /**
     * Preview actor shared by every instance; cinitclone creates it, clears drops it, and
     * updateUnitView and applyUnit change it.
     */
    private static Actor summonUnit;
    /**
     * Amounts offered in the quantity popup; each becomes a button with command 14 and the amount
     * as its argument.
     */
    private int[] quantities = { 1, 5, 20 };
    /**
     * Item id last put on the preview in mode 103; updateExtra checks it for 772 to cycle frames.
     */
    private short actionType = -1;
    /**
     * Counts those cycle steps; its value modulo 3 picks the id offset.
     */
    private short tickCounter = 0;

    static {
        Static.regClass(57);
        cinitclone();
    }

    public static void cinitclone() {
        UnitActionMenu.summonUnit = new Actor();
    }

    /**
     * columns is 1 except in mode 6, where it is 8. The preview is set to the player's look before
     * the buttons are built, and onEnter runs last.
     */
    public UnitActionMenu(final String s, final ObjectList list, final byte mode, final int n) {
        super(s, list, list.size(), n);
        super.mode = mode;
        super.columns = 1;
        if (mode == 6) {
            super.columns = 8;
        }
        if (super.mode == 103) {
            this.updateUnitView(-1, 0);
        }
        else if (super.mode == 112) {
            this.updateUnitView(-1, 0);
        }
        else if (super.mode == 105 || super.mode == 113 || super.mode == 114) {
            applyUnit(-1, null);
        }
        // Command ids match cases in onCommand: 11 and 12 send a mode, 13 drops (close and status
        // share it), 3 with arguments 0, 1 and 2 picks the confirm text, 4 opens the quantity
        // popup, 15 is passive, 16 opens the use menu and 10 lists item actions.
        UnitActionMenu.attackButton = new Button(Strings.attack, 11, this);
        UnitActionMenu.skillButton = new Button(Strings.skill, 12, this);
        UnitActionMenu.closeButton = new Button(Strings.close, 13, this);
        UnitActionMenu.statusButton = new Button(Strings.status, 13, this);
        UnitActionMenu.equipButton = new Button(Strings.action, 3, 1, this);
        UnitActionMenu.moveButton = new Button(Strings.confirm, 4, this);
        UnitActionMenu.infoButton = new Button(Strings.confirm, 3, 0, this);
        UnitActionMenu.useButton = new Button(Strings.action, 3, 2, this);
        UnitActionMenu.passiveButton = new Button(Strings.passive, 15, this);
        UnitActionMenu.hintButton = new Button(Strings.title, 16, this);
        super.actionButton = new Button(Strings.action, 10, this);
        // Modes 113 and 114 give the equip button argument 3, which asks a plain question without
        // cost text.
        if (super.mode == 113 || super.mode == 114) {
            UnitActionMenu.equipButton = new Button(Strings.action, 3, 3, this);
        }
        this.onEnter();
    }

    public final void onCommand(final int n, final int n2) {
        switch (n) {
            // Case 3 only opens a confirm; the request itself is sent by its command 5 button.
            // Modes 116 and 118 show only the displayName with an acknowledge button.
            case 3: {
                if (super.selected == null) {
                    return;
                }
                if (super.mode != 116 && super.mode != 118) {
                    // Argument 1 names a cost: extra with unitA, or flagF with unitB when extra is
                    // 0, or nothing when both are 0 or less. Example: extra 0 and flagF 50 give
                    // Strings.need, 50, Strings.unitB and a period.
                    if (n2 == 1) {
                        String stringBuffer = new StringBuffer().append(Strings.need).append(" ").append(((Item)super.selected).extra).append(" ").append(Strings.unitA).append(".").toString();
                        if (((Item)super.selected).extra == 0) {
                            stringBuffer = new StringBuffer().append(Strings.need).append(" ").append(super.selected.flagF).append(" ").append(Strings.unitB).append(".").toString();
                        }
                        if (((Item)super.selected).extra <= 0 && super.selected.flagF <= 0) {
                            stringBuffer = "";
                        }
                        UiManager.openConfirm(new StringBuffer().append(Strings.confirmPrefix).append(super.selected.name).append("?\n").append(stringBuffer).toString(), new Button(Strings.confirm, 5, 1, this), true);
                        return;
                    }
                    // Argument 2 adds the flagF cost only when flagF is not 0.
                    if (n2 == 2) {
                        if (super.selected.flagF == 0) {
                            UiManager.openConfirm(new StringBuffer().append(Strings.questionPrefix).append(super.selected.name).append(Strings.questionSuffix).toString(), new Button(Strings.action, 5, 1, this), true);
                            return;
                        }
                        UiManager.openConfirm(new StringBuffer().append(Strings.questionPrefix).append(super.selected.name).append(Strings.questionSuffix).append(" ").append(Strings.need).append(" ").append(super.selected.flagF).append(" ").append(Strings.unitB).append(".").toString(), new Button(Strings.action, 5, 1, this), true);
                        return;
                    }
                    else {
                        // Argument 3 asks only the question, with no cost.
                        if (n2 == 3) {
                            UiManager.openConfirm(new StringBuffer().append(Strings.questionPrefix).append(super.selected.name).append("?").toString(), new Button(Strings.action, 5, 1, this), true);
                            return;
                        }
                        // Any other argument, such as 0 from infoButton, confirms a single unit.
                        UiManager.openConfirm(new StringBuffer().append(Strings.confirmPrefix).append("1 ").append(super.selected.name).append("?").toString(), new Button(Strings.confirm, 5, 1, this), true);
                        return;
                    }
                }
                else {
                    UiManager.openConfirm(new StringBuffer().append(Strings.questionPrefix).append(super.selected.displayName).append(".").toString(), new Button(Strings.acknowledge, 5, 1, this), true);
                    return;
                }
            }
            // The popup header shows the price of one unit, from extra when it is above 0 and
            // otherwise from flagF; the three buttons send 1, 5 or 20 through command 14.
            case 4: {
                if (super.selected == null) {
                    return;
                }
                if (super.mode != 116 && super.mode != 118) {
                    final ObjectList list = new ObjectList();
                    String stringBuffer2;
                    if (((Item)super.selected).extra > 0) {
                        stringBuffer2 = new StringBuffer().append("(").append(((Item)super.selected).extra).append(" ").append(Strings.unitA).append(" / 1 ").append(Strings.perUnit).append(")").toString();
                    }
                    else {
                        stringBuffer2 = new StringBuffer().append("(").append(super.selected.flagF).append(" ").append(Strings.unitB).append(" / 1 ").append(Strings.perUnit).append(")").toString();
                    }
                    for (int i = 0; i < this.quantities.length; ++i) {
                        final Button obj = new Button(new StringBuffer().append("x").append(this.quantities[i]).toString(), 14, this.quantities[i], this);
                        // With showExtras each quantity button gets shrinkSteps 3.
                        if (UiManager.showExtras) {
                            obj.shrinkSteps = 3;
                        }
                        list.add(obj);
                    }
                    UiManager.openPopup(new StringBuffer().append(Strings.quantityTitle).append("\n").append(stringBuffer2).toString(), list, true, super.selected.name);
                    return;
                }
                UiManager.openConfirm(new StringBuffer().append(Strings.questionPrefix).append(super.selected.displayName).append(".").toString(), new Button(Strings.acknowledge, 5, 1, this), true);
                return;
            }
            // Command 5 requests an amount of 1.
            case 5: {
                if (super.selected == null) {
                    return;
                }
                Messenger.getInstance().sendAction(super.mode, super.selected.kind, (short)1, super.selected.category);
                UiManager.showNotice(Strings.done, true);
                return;
            }
            // The amount comes from the input dialog text: "7" sends 7, "-4" and unparseable text
            // send 1, and "0" is sent as 0. The cast to short wraps large values, so 70000 is sent
            // as 4464. The dialog closes before the request goes out.
            case 6: {
                if (super.selected == null) {
                    return;
                }
                int int1 = 0;
                try {
                    int1 = Integer.parseInt(InputDialog.textField.getText());
                    if (int1 < 0) {
                        int1 = 1;
                    }
                }
                catch (Exception ex) {
                    int1 = 1;
                }
                UiManager.closeDialog();
                UiManager.showMessage(Strings.done);
                Messenger.getInstance().sendAction(super.mode, super.selected.kind, (short)int1, super.selected.category);
                return;
            }
            // When createItems finds no item it returns null and nothing opens.
            case 10: {
                final ObjectList items;
                if ((items = this.createItems()) != null) {
                    UiManager.popupManager.open(items, 2, Strings.title);
                    return;
                }
                break;
            }
            // Commands 11 and 12 send mode bytes 1 and 0.
            case 11: {
                Messenger.getInstance().sendMode((byte)1);
                return;
            }
            case 12: {
                Messenger.getInstance().sendMode((byte)0);
                return;
            }
            case 13: {
                if (super.selected == null) {
                    return;
                }
                Messenger.getInstance().sendDrop(super.selected.kind, super.selected.category);
                UiManager.showMessage(Strings.done);
                return;
            }
            // Presses are ignored while cooldown is above 0; each send sets it to 5.
            case 14: {
                if (super.cooldown <= 0) {
                    Messenger.getInstance().sendAction(super.mode, super.selected.kind, (short)n2, super.selected.category);
                    super.cooldown = 5;
                    return;
                }
                return;
            }
            // Every branch sends type 7: ToolBar.state 18 uses the four-argument sendUse, 15 uses
            // sendUseOther, and any other state the three-argument sendUse.
            case 15: {
                if (ToolBar.state == 18) {
                    Messenger.getInstance().sendUse((byte)7, (short)0, (byte)0, (byte)0);
                    return;
                }
                if (ToolBar.state == 15) {
                    Messenger.getInstance().sendUseOther((byte)7, (short)0, (byte)0, (byte)0);
                    return;
                }
                Messenger.getInstance().sendUse((byte)7, (short)0, (byte)0);
                return;
            }
            // Each use-type button carries its type (9, 12, 10, 13) as the argument that command
            // 17 sends.
            case 16: {
                final ObjectList objectList = new ObjectList();
                objectList.add(new Button(Strings.useType9, 17, 9, this));
                objectList.add(new Button(Strings.useType12, 17, 12, this));
                objectList.add(new Button(Strings.useType10, 17, 10, this));
                objectList.add(new Button(Strings.useType13, 17, 13, this));
                UiManager.menuManager.open(objectList, 2, Strings.title);
                return;
            }
            case 17: {
                Messenger.getInstance().sendUse((byte)n2, (short)0, (byte)0);
                break;
            }
        }
    }

    /**
     * Looks up selectedKey in ShopTab.items; on a hit the item becomes super.selected, the preview
     * shows it, and its action list for this mode is returned. On a miss super.selected is left as
     * it was, the preview falls back to the player's item or equipment (103, 112) or full look
     * (105), and null is returned; modes 113 and 114 leave the preview unchanged.
     */
    public final ObjectList createItems() {
        ObjectList list = null;
        final Item selected;
        if ((selected = (Item)ShopTab.items.get(super.selectedKey)) != null) {
            super.selected = selected;
            list = super.selected.getList(super.mode);
            if (super.mode == 103) {
                this.updateUnitView(7, super.selected.index);
            }
            else if (super.mode == 112) {
                this.updateUnitView(6, super.selected.index);
            }
            else if (super.mode == 105 || super.mode == 113 || super.mode == 114) {
                applyUnit(7, super.selected.effectNames);
            }
        }
        else if (super.mode == 103) {
            this.updateUnitView(7, GameWorldScreen.playerData.currentItemId);
        }
        else if (super.mode == 112) {
            this.updateUnitView(6, ((Actor)GameWorldScreen.playerData).equippedId);
        }
        else if (super.mode == 105) {
            applyUnit(-1, null);
        }
        return list;
    }

    public final void drawItem(final ScreenGraphics g, final Item item, final int n, final int n2) {
        // Only in mode 101 does the row whose category and kind match lastItem get the selection
        // mark.
        if (ShopTab.lastItem != null && item.category == ShopTab.lastItem.category && item.kind == ShopTab.lastItem.kind && super.mode == 101) {
            g.drawImage(BaseHandler.selectionMark, n, n2, 40);
        }
    }

    public final void paintOverlay(final ScreenGraphics g, final int n, final int n2) {
        // Mode 102 draws each skill slot from the player's skillIds, except slot selected.valueV,
        // which shows the selected item's attackB instead; one more entry with id 0 and index 100
        // follows.
        if (super.mode == 102) {
            if (GameWorldScreen.playerData.skillIds != null) {
                for (int i = 0; i < GameWorldScreen.playerData.skillIds.length; ++i) {
                    if (super.selected != null && i == super.selected.valueV) {
                        DataRecord.drawEntry(g, super.selected.attackB, super.selected.valueV, n, n2, 0, 0);
                    }
                    else {
                        DataRecord.drawEntry(g, GameWorldScreen.playerData.skillIds[i], i, n, n2, 0, 0);
                    }
                }
                DataRecord.drawEntry(g, (short)0, 100, n, n2, 0, 0);
            }
        }
        else if (super.mode == 103 || super.mode == 105 || super.mode == 112 || super.mode == 113 || super.mode == 114) {
            // Preview modes draw the shared actor's shadow and sprite 4 pixels below the given
            // point.
            UnitActionMenu.summonUnit.drawShadow(g, n, n2 + 4);
            UnitActionMenu.summonUnit.drawSprite(g, n, n2 + 4, true);
        }
    }

    /**
     * Only the first item matching kind n and category b is reset: both costs go to 0, the log is
     * replaced by notInUse with slotT 1, and a non-empty description is added back.
     */
    public final void resetUnit(final short n, final byte b) {
        for (int i = 0; i < ShopTab.items.size(); ++i) {
            final Item item;
            if ((item = (Item)ShopTab.items.get(i)).category == b && item.kind == n) {
                item.extra = 0;
                item.flagF = 0;
                item.log.clear();
                item.insertLine(Strings.notInUse, (byte)1);
                item.isPlain = true;
                if (item.description != null && item.description.length() > 0) {
                    item.addLines(item.description);
                }
                item.slotT = 1;
                break;
            }
        }
    }

    /**
     * Only items whose extra and flagF are both 0 change: each gets usable with slotT 4 when it
     * matches the current choice, otherwise notInUse with slotT 1.
     */
    public final void refreshUnits() {
        if (super.mode == 103 || super.mode == 112) {
            // Modes 103 and 112 compare each item's index with the player's current item id or
            // equipped id.
            short n = GameWorldScreen.playerData.currentItemId;
            if (super.mode == 112) {
                n = ((Actor)GameWorldScreen.playerData).equippedId;
            }
            for (int i = 0; i < ShopTab.items.size(); ++i) {
                final Item item;
                if ((item = (Item)ShopTab.items.get(i)).extra == 0 && item.flagF == 0) {
                    item.log.clear();
                    if (item.index == n) {
                        item.insertLine(Strings.usable, (byte)4);
                        item.slotT = 4;
                    }
                    else {
                        item.insertLine(Strings.notInUse, (byte)1);
                        item.slotT = 1;
                    }
                }
            }
        }
        else if (super.mode == 102) {
            // Mode 102 pairs items with skill slots by valueV and marks one usable when its
            // attackB equals the player's id in that slot.
            for (int j = 0; j < ShopTab.items.size(); ++j) {
                final Item item2;
                if ((item2 = (Item)ShopTab.items.get(j)).extra == 0 && item2.flagF == 0) {
                    for (int k = 0; k < GameWorldScreen.playerData.skillIds.length; ++k) {
                        if (item2.valueV == k) {
                            item2.log.clear();
                            if (item2.attackB == GameWorldScreen.playerData.skillIds[k]) {
                                item2.slotT = 4;
                                item2.insertLine(Strings.usable, (byte)4);
                            }
                            else {
                                item2.slotT = 1;
                                item2.insertLine(Strings.notInUse, (byte)1);
                            }
                        }
                    }
                }
            }
        }
        else if (super.mode == 105 || super.mode == 113) {
            // Modes 105 and 113 compare kind with LocalPlayer.selectedItem and add descriptions
            // back; in mode 114 no status line changes here.
            for (int l = 0; l < ShopTab.items.size(); ++l) {
                final Item item3;
                if ((item3 = (Item)ShopTab.items.get(l)).extra == 0 && item3.flagF == 0) {
                    item3.log.clear();
                    if (item3.kind == LocalPlayer.selectedItem) {
                        item3.insertLine(Strings.usable, (byte)4);
                        item3.slotT = 4;
                        item3.isPlain = true;
                        // description is checked for null here, as in resetUnit.
                        if (item3.description != null && item3.description.length() > 0) {
                            item3.addLines(item3.description);
                        }
                    }
                    else {
                        item3.insertLine(Strings.notInUse, (byte)1);
                        item3.slotT = 1;
                        item3.isPlain = true;
                        if (item3.description != null && item3.description.length() > 0) {
                            item3.addLines(item3.description);
                        }
                    }
                }
            }
        }
        // After the statuses change, the action list is rebuilt for the current selection, which
        // also updates the preview.
        this.setItems(this.createItems());
    }

    /**
     * n picks the update: -1 copies the player's look when playerData exists and restarts the
     * animation; 7 puts item n2 on the preview, stores it in actionType and restarts; 6 changes
     * only the equipped id; other values do nothing.
     */
    private void updateUnitView(final int n, final int n2) {
        if (n == -1) {
            if (GameWorldScreen.playerData != null) {
                UnitActionMenu.summonUnit.setEquipped(((Actor)GameWorldScreen.playerData).equippedId);
                UnitActionMenu.summonUnit.setItemId(GameWorldScreen.playerData.currentItemId);
                UnitActionMenu.summonUnit.rank = GameWorldScreen.playerData.rank;
                ((Actor)UnitActionMenu.summonUnit).faction = ((Actor)GameWorldScreen.playerData).faction;
                UnitActionMenu.summonUnit.team = GameWorldScreen.playerData.team;
                ((Actor)UnitActionMenu.summonUnit).outfit = ((Actor)GameWorldScreen.playerData).outfit;
                UnitActionMenu.summonUnit.animFrame = 0;
                UnitActionMenu.summonUnit.animTick = 0;
                UnitActionMenu.summonUnit.refreshAppearance();
            }
        }
        else if (n == 7) {
            UnitActionMenu.summonUnit.setItemId((short)n2);
            this.actionType = (short)n2;
            UnitActionMenu.summonUnit.animFrame = 0;
            UnitActionMenu.summonUnit.animTick = 0;
        }
        else if (n == 6) {
            UnitActionMenu.summonUnit.setEquipped((short)n2);
        }
    }

    /**
     * Copies the player's look, including cameraOffsetY, when playerData exists; when n is not -1
     * it then applies names as the outfit, copies the player's outfit field back and refreshes the
     * appearance.
     */
    private static void applyUnit(final int n, final short[] names) {
        if (GameWorldScreen.playerData != null) {
            UnitActionMenu.summonUnit.setEquipped(((Actor)GameWorldScreen.playerData).equippedId);
            UnitActionMenu.summonUnit.setItemId(GameWorldScreen.playerData.currentItemId);
            UnitActionMenu.summonUnit.rank = GameWorldScreen.playerData.rank;
            ((Actor)UnitActionMenu.summonUnit).faction = ((Actor)GameWorldScreen.playerData).faction;
            UnitActionMenu.summonUnit.team = GameWorldScreen.playerData.team;
            UnitActionMenu.summonUnit.cameraOffsetY = GameWorldScreen.playerData.cameraOffsetY;
            UnitActionMenu.summonUnit.animFrame = 0;
            UnitActionMenu.summonUnit.animTick = 0;
            ((Actor)UnitActionMenu.summonUnit).outfit = ((Actor)GameWorldScreen.playerData).outfit;
            UnitActionMenu.summonUnit.refreshAppearance();
        }
        if (n != -1) {
            UnitActionMenu.summonUnit.applyOutfit(names);
            ((Actor)UnitActionMenu.summonUnit).outfit = ((Actor)GameWorldScreen.playerData).outfit;
            UnitActionMenu.summonUnit.refreshAppearance();
        }
    }

    /**
     * Extra selection button: passive in mode 6, hint in mode 111, none otherwise.
     */
    public final Button createSelection() {
        if (super.mode == 6) {
            return UnitActionMenu.passiveButton;
        }
        if (super.mode == 111) {
            return UnitActionMenu.hintButton;
        }
        return null;
    }

    public final void updateExtra() {
        if ((super.mode == 103 || super.mode == 105 || super.mode == 112 || super.mode == 113 || super.mode == 114) && UnitActionMenu.summonUnit != null) {
            // Every 100 frames blink flips: 1 becomes 0 and any other value becomes 1.
            if (UiManager.frameCount % 100 == 0) {
                if (UnitActionMenu.summonUnit.blink == 1) {
                    UnitActionMenu.summonUnit.blink = 0;
                }
                else {
                    UnitActionMenu.summonUnit.blink = 1;
                }
            }
            // In mode 103 with item 772 shown, every 60 frames the preview steps through 772, 773
            // and 774 and back, using tickCounter % 3.
            if (super.mode == 103 && this.actionType == 772 && UiManager.frameCount % 60 == 0) {
                UnitActionMenu.summonUnit.setItemId((short)(this.actionType + this.tickCounter % 3));
                UnitActionMenu.summonUnit.animFrame = 0;
                ++this.tickCounter;
            }
        }
    }
    
    /**
     * Drops the static buttons and the preview actor; updateExtra checks for the null actor, and
     * cinitclone creates a new one.
     */
    public static void clears() {
        UnitActionMenu.infoButton = null;
        UnitActionMenu.moveButton = null;
        UnitActionMenu.attackButton = null;
        UnitActionMenu.skillButton = null;
        UnitActionMenu.closeButton = null;
        UnitActionMenu.statusButton = null;
        UnitActionMenu.equipButton = null;
        UnitActionMenu.useButton = null;
        UnitActionMenu.passiveButton = null;
        UnitActionMenu.hintButton = null;
        UnitActionMenu.summonUnit = null;
    }

}
