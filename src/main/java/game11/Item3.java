/*
 * Holds one entry of Player.eventList, keyed by a name and a requestType byte, and the menu
 * actions offered for it. submitRequest either shows a message box line for some request types or
 * creates or updates the entry matching name and type, sets its status and unread flag, and
 * registers new entries with Colors and Player.eventList. openEntry later clears unread and opens
 * a menu whose items depend on requestType. findById and findByName look entries up; most other
 * fields are plain data set through setInfo, setPosition or directly.
 */
package game11;

import k.com.silvershield.onepiece.GameMidlet;

public final class Item3
{
    public int id;
    public short sheet;
    public short portraitId;
    public String name;
    public int value;
    public int cellX;
    public int cellY;
    public int cellId;
    public byte category;
    public byte tier;
    public byte requestType;
    public byte status;
    public boolean unread;
    public short listIndex;
    public boolean active;
    private String pendingText;
    private int reward;
    public int power;
    public short slot;
    public Enemy attachment;
    public String title;
    public int timer;
    public byte mode;
    public byte subState;
    public byte slotIndex;
    public BounceStrip owner;
    public LabelWidget avatar;
    public String message;
    public short goldCost;
    public byte subType;
    public byte priority;
    public int bonus;
    public int stock;
    
    public Item3(final int id) {
        // A new entry starts read and inactive, with no cell (cellId -1) and tier -1.
        this.message = "";
        this.category = 0;
        this.tier = -1;
        this.unread = false;
        this.active = false;
        this.timer = 0;
        this.id = id;
        this.cellId = -1;
    }
    
    public final void setInfo(final String name, final short portraitId, final byte category, final byte slot) {
        this.name = name;
        this.portraitId = portraitId;
        this.category = category;
        this.slot = slot;
    }
    
    public final void setPosition(final int cellX, final int cellY, final int cellId) {
        this.cellX = cellX;
        this.cellY = cellY;
        this.cellId = cellId;
    }
    
    /**
     * kind is stored only for types 3 and 7, as subType; reward is shown by openEntry for type 3.
     */
    public static void submitRequest(final int id, final byte type, final String name, final String message, final int reward, final int kind) {
        final String sender = name;
        boolean handled = false;
        // Types 0, 1, 4 and 3 check OptionsMenu.isAllowed with ids 2, 3, 4 and 5; when it returns
        // true the request only adds a message box line of sender, messagePrefixes at that id,
        // timestamp and newline, and nothing is recorded.
        if (type == 0) {
            if (OptionsMenu.isAllowed(2, "")) {
                handled = true;
                GameState.messageBox.showMessage(Strings.dialogTitle, "", new StringBuffer(String.valueOf(sender)).append(Strings.messagePrefixes[2]).append(GameState.timestamp()).append("\n").toString(), (byte)1, false);
            }
        }
        else if (type == 1) {
            if (OptionsMenu.isAllowed(3, "")) {
                handled = true;
                GameState.messageBox.showMessage(Strings.dialogTitle, "", new StringBuffer(String.valueOf(sender)).append(Strings.messagePrefixes[3]).append(GameState.timestamp()).append("\n").toString(), (byte)1, false);
            }
        }
        else if (type == 4) {
            if (OptionsMenu.isAllowed(4, "")) {
                handled = true;
                GameState.messageBox.showMessage(Strings.dialogTitle, "", new StringBuffer(String.valueOf(sender)).append(Strings.messagePrefixes[4]).append(GameState.timestamp()).append("\n").toString(), (byte)1, false);
            }
        }
        else if (type == 3 && OptionsMenu.isAllowed(5, "")) {
            handled = true;
            GameState.messageBox.showMessage(Strings.dialogTitle, "", new StringBuffer(String.valueOf(sender)).append(Strings.messagePrefixes[5]).append(GameState.timestamp()).append("\n").toString(), (byte)1, false);
        }
        if (handled) {
            return;
        }
        Item3 item3;
        boolean created;
        // An entry with the same name and type is reused and overwritten, keeping its first id and
        // not added again; otherwise a new one is registered below.
        if ((item3 = findByName(name, type)) == null) {
            item3 = new Item3(id);
            created = true;
        }
        else {
            created = false;
        }
        item3.requestType = type;
        item3.name = name;
        item3.unread = true;
        item3.message = message;
        item3.reward = reward;
        // Status per type: 0 gives 1, 1 gives 2, 2 gives 0, 3 gives 3, 4 gives 4, 5 gives 2, 6
        // gives 5, 7 gives 6; a type outside 0 to 7 sets no status and never reaches
        // Colors.addEntry.
        if (item3.requestType == 0) {
            item3.status = 1;
            if (created) {
                Colors.addEntry(item3);
            }
        }
        else if (item3.requestType == 1) {
            item3.status = 2;
            if (created) {
                Colors.addEntry(item3);
            }
        }
        else if (item3.requestType == 2) {
            item3.status = 0;
            item3.unread = false;
            // Type 2 stays read and skips Colors.addEntry unless its name differs from
            // Strings.noName and the message is not empty, but a new entry still joins
            // Player.eventList below.
            if (name.compareTo(Strings.noName) != 0 && message.length() > 0) {
                if (created) {
                    Colors.addEntry(item3);
                }
                item3.unread = true;
            }
        }
        else if (item3.requestType == 3) {
            item3.status = 3;
            item3.subType = (byte)kind;
            if (created) {
                Colors.addEntry(item3);
            }
        }
        else if (item3.requestType == 4) {
            item3.status = 4;
            if (created) {
                Colors.addEntry(item3);
            }
        }
        else if (item3.requestType == 5) {
            item3.status = 2;
            // Type 5 keeps name plus message as the menu title, stores the name as message, cut to
            // 15 characters when longer than 16 (a 20-character name becomes 15), and replaces
            // name with Strings.unknownName.
            item3.pendingText = new StringBuffer(String.valueOf(name)).append(message).toString();
            item3.message = name;
            if (item3.message.length() > 16) {
                item3.message = item3.message.substring(0, 15);
            }
            item3.name = Strings.unknownName;
            if (created) {
                Colors.addEntry(item3);
            }
        }
        else if (item3.requestType == 6) {
            item3.status = 5;
            if (created) {
                Colors.addEntry(item3);
            }
        }
        else if (item3.requestType == 7) {
            item3.status = 6;
            item3.subType = (byte)kind;
            if (created) {
                Colors.addEntry(item3);
            }
        }
        // Only newly created entries are appended; reused ones are already in the list.
        if (created) {
            Player.eventList.add(item3);
        }
        // Runs for every recorded request, new or reused.
        GameScreen.countReadyPlayers();
    }
    
    public static Item3 findById(final int id, final ObjectList list) {
        // Linear scan returning the first match or null; every element of list is cast to Item3.
        for (int i = 0; i < list.size(); ++i) {
            final Item3 item3;
            if ((item3 = (Item3)list.get(i)).id == id) {
                return item3;
            }
        }
        return null;
    }
    
    public final void openEntry() {
        if (this.unread) {
            this.unread = false;
        }
        GameScreen.countReadyPlayers();
        // A fresh list per call holds the menu items for this type.
        final ObjectList list = new ObjectList();
        switch (this.requestType) {
            case 0: {
                list.add(GameState.menuItems.inviteItem);
                list.add(GameState.menuItems.cancelItem);
                GameState.showMenu(new StringBuffer(String.valueOf(this.name)).append(" ").append(Strings.inviteSuffix).toString(), list, true);
                return;
            }
            case 1: {
                list.add(GameState.menuItems.acceptItem);
                list.add(GameState.menuItems.cancelItem);
                GameState.showMenu(new StringBuffer(String.valueOf(this.name)).append(Strings.declineSuffix).toString(), list, true);
                return;
            }
            case 2: {
                // Type 2 shows nothing while the message box is already the current screen; when
                // offline or for Strings.noName it opens the box titled with the name and
                // returning to the current screen, otherwise a menu.
                if (GameState.currentScreen != GameState.messageBox) {
                    if (GameState.offline || this.name.compareTo(Strings.noName) == 0) {
                        GameState.messageBox.showMessage(this.name, "", "", (byte)0, true);
                        GameState.messageBox.setScreen(GameState.currentScreen);
                    }
                    else {
                        list.add(GameState.menuItems.kickItem);
                        list.add(GameState.menuItems.cancelItem);
                        GameState.showMenu(new StringBuffer(String.valueOf(Strings.requestPrefix)).append(" ").append(this.name).toString(), list, true);
                    }
                    return;
                }
                break;
            }
            case 3: {
                list.add(ItemListPanel2.confirmItem);
                list.add(GameState.menuItems.joinItem);
                list.add(GameState.menuItems.cancelItem);
                // subType 1 selects purchaseFormat over requestFormat; both get the name and the
                // reward as text.
                GameState.showMenu((this.subType == 1) ? GameMidlet.format(Strings.purchaseFormat, new String[] { this.name, new StringBuffer().append(this.reward).toString() }) : GameMidlet.format(Strings.requestFormat, new String[] { this.name, new StringBuffer().append(this.reward).toString() }), list, true);
                return;
            }
            case 4: {
                list.add(GameState.menuItems.ignoreItem);
                list.add(GameState.menuItems.cancelItem);
                GameState.showMenu(new StringBuffer(String.valueOf(this.name)).append(" ").append(Strings.tradeSuffix).toString(), list, true);
                return;
            }
            case 5: {
                list.add(GameState.menuItems.whisperItem);
                list.add(GameState.menuItems.cancelItem);
                // Type 5 uses the name-plus-message text kept by submitRequest as the title.
                GameState.showMenu(this.pendingText, list, true);
                return;
            }
            case 6: {
                list.add(GameState.menuItems.tradeItem);
                list.add(GameState.menuItems.cancelItem);
                GameState.showMenu(new StringBuffer(String.valueOf(this.name)).append(Strings.blockSuffix).toString(), list, true);
                return;
            }
            case 7: {
                // Type 7 is the only menu without the cancel item.
                list.add(GameState.menuItems.blockItem);
                list.add(GameState.menuItems.reportItem);
                GameState.showMenu(new StringBuffer(String.valueOf(this.name)).append(Strings.reportSuffix).toString(), list, true);
                break;
            }
            default: {
                break;
            }
        }
    }
    
    public static Item3 findByName(final String s, final byte requestType) {
        // Matches both the stored name and requestType, returning the first entry found or null.
        for (int i = 0; i < Player.eventList.size(); ++i) {
            final Item3 item3;
            if ((item3 = (Item3)Player.eventList.get(i)).name.compareTo(s) == 0 && item3.requestType == requestType) {
                return item3;
            }
        }
        return null;
    }
    
    /**
     * 0, 1 and 2 have their own labels; any other byte, negative ones included, gets typeLabel3.
     */
    public static String typeName(final byte b) {
        if (b == 0) {
            return Strings.typeLabel0;
        }
        if (b == 1) {
            return Strings.typeLabel1;
        }
        if (b == 2) {
            return Strings.typeLabel2;
        }
        return Strings.typeLabel3;
    }
}
