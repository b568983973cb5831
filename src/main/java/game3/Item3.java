/*
 * Holds one notification entry whose type, from 0 to 7, picks its state, its popup text and the
 * commands it offers. send either logs the event as a chat notice when the filter for its type is
 * enabled, or creates or updates an entry in Player.eventList keyed by name and type, registering
 * new entries with Art. activate clears the unread mark and opens the popup for the type.
 * findByName and findById look up entries by linear scan.
 */
package game3;

import b.com.silvershield.onepiece.GameMidlet;

public final class Item3 {
    public String name;
    public byte marker;
    public short value;
    public short iconId;
    public byte group;
    public byte type;
    public byte state;
    public byte sourceType;
    public byte priority;
    public int serverId;
    public int totalScore;
    public String text;
    public String footer;
    public byte subtype;
    public MultiLineLabel detail;
    public byte tier;
    public int timer;
    public Actor2 sprite;
    public boolean unread;
    public boolean selected;
    public SlideBounce owner;
    public short gridX;
    public short gridY;
    public short size;
    public int stamp;
    public int level;
    public int recordCount;
    public int bonus;

    /**
     * Amount shown in a type 3 popup.
     */
    private int amount;
    /**
     * Full popup text for type 5: the sender name followed by the text.
     */
    private String pendingText;
    public byte mode;
    public int score;
    public int maxScore;

    /**
     * New entries start read and unselected, with empty text, subtype -1 and totalScore -1 until
     * setStats fills it.
     */
    public Item3(int serverId) {
        this.text = "";
        this.group = (byte) 0;
        this.subtype = (byte) -1;
        this.unread = false;
        this.selected = false;
        this.timer = 0;
        this.serverId = serverId;
        this.totalScore = -1;
    }

    /**
     * value arrives as a byte and is widened to short.
     */
    public final void setInfo(String name, short iconId, byte groupId, byte value) {
        this.name = name;
        this.iconId = iconId;
        this.group = groupId;
        this.value = (short) value;
    }

    public final void setStats(int score, int maxScore, int totalScore) {
        this.score = score;
        this.maxScore = maxScore;
        this.totalScore = totalScore;
    }

    /**
     * Records an incoming event. Types 0, 1, 4 and 3 map to filter screens 2, 3, 4 and 5. When
     * FilterOptionsMenu reports that screen as enabled, a notice line made of the name, the
     * filtered-notice text and the time goes to the player screen instead, and no entry is made.
     */
    public static void send(int serverId, byte type, String name, String text, int amount, int priority) {
        boolean keyboardOpen = false;
        int screenId;
        String typeName;
        if (type == 0) {
            screenId = 2;
            typeName = Strings.noticeSenderName;
            if (FilterOptionsMenu.isEnabled(screenId, "")) {
                keyboardOpen = true;
                Game.playerScreen.addMessage(typeName, "", new StringBuffer(String.valueOf(name)).append(Strings.filteredNotices[screenId]).append(Game.timeText()).append("\n").toString(), (byte) 1, false);
            }
        } else if (type == 1) {
            screenId = 3;
            typeName = Strings.noticeSenderName;
            if (FilterOptionsMenu.isEnabled(screenId, "")) {
                keyboardOpen = true;
                Game.playerScreen.addMessage(typeName, "", new StringBuffer(String.valueOf(name)).append(Strings.filteredNotices[screenId]).append(Game.timeText()).append("\n").toString(), (byte) 1, false);
            }
        } else if (type == 4) {
            screenId = 4;
            typeName = Strings.noticeSenderName;
            if (FilterOptionsMenu.isEnabled(screenId, "")) {
                keyboardOpen = true;
                Game.playerScreen.addMessage(typeName, "", new StringBuffer(String.valueOf(name)).append(Strings.filteredNotices[screenId]).append(Game.timeText()).append("\n").toString(), (byte) 1, false);
            }
        } else if (type == 3) {
            screenId = 5;
            typeName = Strings.noticeSenderName;
            if (FilterOptionsMenu.isEnabled(screenId, "")) {
                keyboardOpen = true;
                Game.playerScreen.addMessage(typeName, "", new StringBuffer(String.valueOf(name)).append(Strings.filteredNotices[screenId]).append(Game.timeText()).append("\n").toString(), (byte) 1, false);
            }
        }
        // keyboardOpen is true only when the notice was logged, in which case the event is not
        // queued.
        if (keyboardOpen) {
            return;
        }
        boolean isNew = false;
        // An existing entry with the same name and type is reused, so repeated events update one
        // entry; a reused entry keeps its first serverId.
        Item3 item = findByName(name, type);
        if (item == null) {
            isNew = true;
            item = new Item3(serverId);
        }
        item.type = type;
        item.name = name;
        item.unread = true;
        item.text = text;
        item.amount = amount;
        // Each type sets a fixed state: 0 gives 1, 1 gives 2, 2 gives 0, 3 gives 3, 4 gives 4, 5
        // gives 2, 6 gives 5 and 7 gives 6. Only newly created entries are registered. Any other
        // type keeps state 0 and is not registered, but is still added to the list.
        if (item.type == 0) {
            item.state = (byte) 1;
            if (isNew) {
                Art.registerEvent(item);
            }
        } else if (item.type == 1) {
            item.state = (byte) 2;
            if (isNew) {
                Art.registerEvent(item);
            }
        } else if (item.type == 2) {
            // A chat message is registered and marked unread only when its sender is not the
            // reserved name and its text is non-empty; otherwise it stays read.
            item.state = (byte) 0;
            item.unread = false;
            if (name.compareTo(Strings.reservedSenderName) != 0) {
                if (text.length() > 0) {
                    if (isNew) {
                        Art.registerEvent(item);
                    }
                    item.unread = true;
                }
            }
        } else if (item.type == 3) {
            item.state = (byte) 3;
            item.priority = (byte) priority;
            if (isNew) {
                Art.registerEvent(item);
            }
        } else if (item.type == 4) {
            item.state = (byte) 4;
            if (isNew) {
                Art.registerEvent(item);
            }
        } else if (item.type == 5) {
            item.state = (byte) 2;
            // Mail keeps the name plus text for the popup, shows the sender as text, and replaces
            // name with the mail title. Names longer than 16 characters are cut to 15, so a
            // 17-character name shows its first 15 and a 16-character name stays whole.
            item.pendingText = new StringBuffer(String.valueOf(name)).append(text).toString();
            item.text = name;
            if (item.text.length() > 16) {
                item.text = item.text.substring(0, 15);
            }
            item.name = Strings.mailTitle;
            if (isNew) {
                Art.registerEvent(item);
            }
        } else if (item.type == 6) {
            item.state = (byte) 5;
            if (isNew) {
                Art.registerEvent(item);
            }
        } else if (item.type == 7) {
            item.state = (byte) 6;
            item.priority = (byte) priority;
            if (isNew) {
                Art.registerEvent(item);
            }
        }
        // Only new entries are appended, but active counts are refreshed for new and updated
        // entries alike.
        if (isNew) {
            Player.eventList.add(item);
        }
        GameWorldScreen.countActive();
    }

    /**
     * Returns the first entry in the list with this serverId, or null; every element must be an
     * Item3.
     */
    public static Item3 findById(int id, ObjectList list) {
        for (int i = 0; i < list.size(); i++) {
            Item3 item = (Item3) list.get(i);
            if (item.serverId == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Marks the entry read, refreshes the active counts, and opens a popup whose commands depend
     * on the type; unknown types show nothing.
     */
    public final void activate() {
        if (this.unread) {
            this.unread = false;
        }
        GameWorldScreen.countActive();
        ObjectList items = new ObjectList();
        switch (this.type) {
            case 0:
                items.add(Game.commands.acceptRequestCommand);
                items.add(Game.commands.closeCommand);
                Game.showPopup(new StringBuffer(String.valueOf(this.name)).append(" ").append(Strings.requestSuffix).toString(), items, true);
                return;
            case 1:
                items.add(Game.commands.acceptInviteCommand);
                items.add(Game.commands.closeCommand);
                Game.showPopup(new StringBuffer(String.valueOf(this.name)).append(Strings.inviteSuffix).toString(), items, true);
                return;
            case 2:
                // A chat message does nothing while the player screen is current. Outside chat
                // mode, for any sender other than the reserved name, a reply popup is shown;
                // otherwise the conversation is opened and the player screen is shown directly.
                if (Game.currentScreen != Game.playerScreen) {
                	PlayerScreen screen = Game.playerScreen;
                    String playerName = this.name;
                    if (!Game.chatMode && playerName.compareTo(Strings.reservedSenderName) != 0) {
                        items.add(Game.commands.replyCommand);
                        items.add(Game.commands.closeCommand);
                        Game.showPopup(new StringBuffer(String.valueOf(Strings.chatPrompt)).append(" ").append(playerName).toString(), items, true);
                        return;
                    }
                    screen.addMessage(playerName, "", "", (byte) 0, true);
                    Game.playerScreen.show(Game.currentScreen);
                    return;
                }
                return;
            case 3:
                items.add(InventoryPanel.useButton);
                items.add(Game.commands.acceptOfferCommand);
                items.add(Game.commands.closeCommand);
                Object buttonString = null;
                // Priority 1 picks the single-offer format; both formats receive the name and the
                // amount as their two arguments.
                if (this.priority == (byte) 1) {
                    buttonString = GameMidlet.formatText(Strings.singleOfferFormat, new String[]{this.name, new StringBuffer().append(this.amount).toString()});
                } else {
                    buttonString = GameMidlet.formatText(Strings.offerFormat, new String[]{this.name, new StringBuffer().append(this.amount).toString()});
                }
                Game.showPopup((String) buttonString, items, true);
                return;
            case 4:
                items.add(Game.commands.acceptJoinCommand);
                items.add(Game.commands.closeCommand);
                Game.showPopup(new StringBuffer(String.valueOf(this.name)).append(" ").append(Strings.joinSuffix).toString(), items, true);
                return;
            case 5:
                items.add(Game.commands.readMailCommand);
                items.add(Game.commands.closeCommand);
                // Shows the sender plus text built in send.
                Game.showPopup(this.pendingText, items, true);
                return;
            case 6:
                items.add(Game.commands.acceptChallengeCommand);
                items.add(Game.commands.closeCommand);
                Game.showPopup(new StringBuffer(String.valueOf(this.name)).append(Strings.challengeSuffix).toString(), items, true);
                return;
            case 7:
                items.add(Game.commands.confirmCommand);
                items.add(Game.commands.declineCommand);
                Game.showPopup(new StringBuffer(String.valueOf(this.name)).append(Strings.confirmSuffix).toString(), items, true);
                return;
            default:
                return;
        }
    }

    /**
     * Returns the first entry in Player.eventList with exactly this name and type, or null. Type 5
     * entries hold the mail title as their name.
     */
    public static Item3 findByName(String name, byte type) {
        for (int i = 0; i < Player.eventList.size(); i++) {
            Item3 event = (Item3) Player.eventList.get(i);
            if (event.name.compareTo(name) == 0 && event.type == type) {
                return event;
            }
        }
        return null;
    }

    /**
     * Types 0, 1 and 2 each have their own label; every other type shares the other label.
     */
    public static String typeLabel(byte type) {
        if (type == (byte) 0) {
            return Strings.requestTypeLabel;
        }
        if (type == (byte) 1) {
            return Strings.inviteTypeLabel;
        }
        if (type == (byte) 2) {
            return Strings.messageTypeLabel;
        }
        return Strings.otherTypeLabel;
    }
}
