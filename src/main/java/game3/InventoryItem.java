/*
 * An Item subtype whose two constructors fill inherited fields; its methods supply the icon,
 * context menus and drawing. The shorter constructor also resolves a description from
 * Strings.subTypeDescriptions by subType. The longer one sets type 7, basePrice and sortKey 1 and
 * leaves description alone. Each menu builder returns a new ObjectList holding shared command
 * objects from GameState3, Account, ActionMenu or ActionMenu2.
 */
package game3;

public final class InventoryItem extends Item {

    public InventoryItem(
            byte subType, String name, byte objectId,
            byte plusLevel, int armorRate, short stat, byte itemType) {
        // Parameters land in differently named fields: subType to kind, objectId to subType,
        // plusLevel to itemId, armorRate to durability, stat to level, itemType to rank.
        this.kind = subType;
        this.name = name;
        this.subType = objectId;
        this.itemId = plusLevel;
        this.durability = armorRate;
        this.level = stat;
        this.rank = itemType;
        // Appends " +N" when the plusLevel field is positive; e.g. name Sword with plusLevel 3
        // gives "Sword +3".
        if (this.plusLevel > 0) {
            this.displayName = name + " +" + this.plusLevel;
        } else {
            this.displayName = name;
        }
        // A subType outside the description table falls back to the default description.
        if (this.subType < 0 || this.subType >= Strings.subTypeDescriptions.length) {
            this.description = Strings.defaultDescription;
        } else {
            this.description = Strings.subTypeDescriptions[this.subType];
        }
    }

    public InventoryItem(
            byte tag, byte subType, String name, byte objectId,
            byte plusLevel, short price, int armorRate, short itemLevel, byte itemType) {
        this.type = 7;
        this.kind = subType;
        this.name = name;
        this.subType = objectId;
        this.itemId = plusLevel;
        this.basePrice = price;
        this.durability = armorRate;
        this.level = itemLevel;
        this.rank = itemType;
        this.sortKey = 1;
        if (this.plusLevel > 0) {
            this.displayName = name + " +" + this.plusLevel;
        } else {
            this.displayName = name;
        }
    }

    public final IconRef getIcon() {
        // The icon is looked up by itemId in the shared ItemFactory icon set.
        return ItemFactory.createIcon(this.itemId, ItemFactory.iconSet, (short) 6500);
    }

    public final ObjectList buildMenu(byte mode) {
        ObjectList menuItems = new ObjectList();
        // Only modes 0, 1, 2 and 5 add commands; any other mode returns an empty list.
        if (mode == 0) {
            menuItems.add(GameState3.itemCommands.pickCommand);
        } else if (mode == 1) {
            menuItems.add(GameState3.itemCommands.dropCommand);
        } else if (mode == 2) {
            menuItems.add(GameState3.itemCommands.acceptCommand);
            menuItems.add(GameState3.itemCommands.declineCommand);
        } else if (mode == 5) {
            // Kinds 4 and 10 always get the special command. Other kinds are searched for linearly
            // in Item.specialKinds, and the loop ending early (type below length) means a match. A
            // null table adds nothing.
            if (this.kind == 4 || this.kind == 10) {
                menuItems.add(GameState3.extraCommands.specialCommand);
            } else if (Item.specialKinds != null) {
                int type;
                for (type = 0; type < Item.specialKinds.length; ++type) {
                    if (this.kind == Item.specialKinds[type]) {
                        break;
                    }
                }
                if (type != Item.specialKinds.length) {
                    menuItems.add(GameState3.extraCommands.specialCommand);
                }
            }
        }
        return menuItems;
    }

    public final ObjectList buildTradeMenu() {
        // Only equippable items (subType 2 or 4) or subTypes 3 and 7 are tradable; others return
        // null, while a tradable item with no current account gets an empty list.
        if (this.isEquippable() || this.subType == 3
                || this.subType == 7) {
            final ObjectList list = new ObjectList();
            if (Account.current != null) {
                list.add(Account.current.tradeCommand);
            }
            return list;
        }
        return null;
    }

    /**
     * The mode argument does not change the result.
     */
    public final ObjectList buildSellMenu(byte mode) {
        final ObjectList list = new ObjectList();
        list.add(ActionMenu.mainCommand);
        return list;
    }

    public final ObjectList buildBuyMenu() {
        final ObjectList list = new ObjectList();
        list.add(ActionMenu2.mainCommand);
        list.add(ActionMenu2.extraCommand);
        return list;
    }

    public final void draw(final Graphics2 g, final int x, final int y, final int size) {
        // The level is drawn over the base item drawing.
        super.draw(g, x, y, size);
        this.drawLevel(g, x, y, size);
    }

    public final boolean isEquippable() {
        return this.subType == 2 || this.subType == 4;
    }
}
