package game4;

import game4.com.silvershield.onepiece.GameMidlet;

public final class Group {


    public int mailId, readTime, senderId, level, status, sentTime, flags, slot;
    public boolean unread = false, selected = false;
    private int amount;
    private String text;
    public String
            name,
            message = "",
            note;
    public Actor actor;
    public short titleId, rankId, badgeId, typeId;
    public short iconId;
    public byte
            allyFlag = 0,
            type, // 0: whisper, 1: clan, 2: global chat, 3: trade, 4: partner request, 5: clan invitation, 6: clan log, 7: trade history
            colorCode, style, subType, selection = -1,
            category, state, mark;
    public SwayIndicator indicator;
    public InfoTextItem infoText;
    public int data = 0; // general purpose value



    public Group(final int id) {
        mailId = id;
        status = -1;
    }

    /**
     * Sets the name, type id, flag and icon of the message.
     */
    public final void setInfo(final String name, final short levelTitle, final byte clanId, final byte clanTitle) {
        this.name = name;
        this.typeId = levelTitle;
        this.allyFlag = clanId;
        this.iconId = clanTitle;
    }

    /**
     * Set conversation partner stats
     *
     * @param playerId the id of the sender
     * @param level    level of the sender
     * @param style    status value
     */
    public final void setStats(final int playerId, final int level, final int style) {
        this.senderId = playerId;
        this.level = level;
        this.status = style;
    }

    /**
     * Adds an incoming message of the specified type to the message list,
     * unless messages of that type are blocked in the options.
     *
     * @param id      id to use for a new message
     * @param type    type of the message
     * @param name    name of the sender of the message
     * @param message message text
     * @param amount  amount shown for trade messages
     * @param data    subtype for trade and trade history messages
     */
    public static void send(final int id, final byte type,
                            final String name, final String message, final int amount, final int data) {
        boolean spamBlocked;
        spamBlocked = false;
        if (type == 0) {
            // When the option for this type is set, only a system notice is shown and the message
            // is not stored.
            if (OptionsScreen.isAllowed(2, "")) {
                GameState.chatPanel.addLine(Strings.systemSender, "", name + Strings.blockedNotices[2] + GameState.timeText() + "\n", (byte) 1, false); // wisper
                spamBlocked = true;
            }
        } else if (type == 1) {
            if (OptionsScreen.isAllowed(3, "")) {
                GameState.chatPanel.addLine(Strings.systemSender, "", name + Strings.blockedNotices[3] + GameState.timeText() + "\n", (byte) 1, false); // clan
                spamBlocked = true;
            }
        } else if (type == 4) {
            if (OptionsScreen.isAllowed(4, "")) {
                GameState.chatPanel.addLine(Strings.systemSender, "", name + Strings.blockedNotices[4] + GameState.timeText() + "\n", (byte) 1, false); // partner
                spamBlocked = true;
            }
        } else if (type == 3) {
            if (OptionsScreen.isAllowed(5, "")) {
                GameState.chatPanel.addLine(Strings.systemSender, "", name + Strings.blockedNotices[5] + GameState.timeText() + "\n", (byte) 1, false); // trade
                spamBlocked = true;
            }
        }

        if (spamBlocked) return;

        Group msg = null;
        boolean conversationExists = false;
        // conversationExists is true only when no conversation with this name and type was found,
        // so only new entries are announced and added to eventList.
        if ((msg = Group.findByName(name, type)) == null) {
            msg = new Group(id);
            conversationExists = true;
        }

        msg.type = type;
        msg.name = name;
        msg.unread = true;
        msg.message = message;
        msg.amount = amount;

        if (msg.type == 0) // Wisper
        {
            msg.colorCode = 1; // color code
            if (conversationExists) ChatManager.announce(msg);


        } else if (msg.type == 1) // Clan Message
        {
            msg.colorCode = 2; // color code
            if (conversationExists) ChatManager.announce(msg);


        } else if (msg.type == 2) // Globalchat
        {
            msg.colorCode = 0;
            msg.unread = false;

            // Global chat counts as unread only when it comes from someone else and has text.
            if ((name.compareTo(Strings.ownName) != 0) && (message.length() > 0)) {
                if (conversationExists) ChatManager.announce(msg);
                msg.unread = true;
            }

        } else if (msg.type == 3) // Trade
        {
            msg.colorCode = 3; // color code
            msg.subType = (byte) data; // subType
            if (conversationExists) ChatManager.announce(msg);


        } else if (msg.type == 4) // Partner
        {
            msg.colorCode = 4;

            if (conversationExists) ChatManager.announce(msg);

        } else if (msg.type == 5) // Clan invitation
        {
            msg.colorCode = 2;
            // A clan invitation keeps the full text for its menu; the list entry shows the sender
            // cut to 15 characters and a fixed title.
            msg.text = name + message;
            msg.message = name;
            // Names longer than 16 characters are cut to 15; a name of exactly 16 is kept.
            if (msg.message.length() > 16) msg.message = msg.message.substring(0, 15);
            msg.name = Strings.clanInviteTitle;

            if (conversationExists) ChatManager.announce(msg);

        } else if (msg.type == 6) // Logs
        {
            msg.colorCode = 5;

            if (conversationExists) ChatManager.announce(msg);

        } else if (msg.type == 7) // Trade History
        {
            msg.colorCode = 6;
            msg.subType = (byte) data; // subType

            if (conversationExists) ChatManager.announce(msg);
        }

        if (conversationExists)
            AutoPlayer.eventList.add(msg);

        GameScreen.refresh();
    }

    /**
     * Find a message with the specified message id in the given list
     *
     * @param id       message id to be looking for
     * @param messages List of messages to be searched
     * @return Returns the message if the search was successful or null if it was not.
     */
    public static Group findById(final int id, final ObjectList messages) {
        Group m = null;
        // Linear search; the first entry with a matching mailId is returned.
        for (int i = 0; i < messages.size(); i++)
            if ((m = (Group) messages.get(i)).mailId == id)
                return m;

        return null;
    }

    public final void open() {
        if (unread) {
            // mark messages as read
            unread = false;
        }

        GameScreen.refresh();
        final ObjectList ops = new ObjectList();
        switch (type) {
            case 0: // whispers
                ops.add(GameState.menuActions.replyWhisper);
                ops.add(GameState.menuActions.close);
                GameState.showMenu(name + " " + Strings.whisperSuffix, ops, true);
                break;
            case 1: // clan msg
                ops.add(GameState.menuActions.replyClan);
                ops.add(GameState.menuActions.close);
                GameState.showMenu(name + Strings.clanMessageSuffix, ops, true);
                break;
            case 2: // global chat message
            {
                // A global message does nothing when the chat panel is already active.
                if (GameState.activePanel != GameState.chatPanel) {
                    if (!GameState.paused && name.compareTo(Strings.ownName) != 0) {
                        // offer a menu to whisper to the sender
                        ops.add(GameState.menuActions.whisper);
                        ops.add(GameState.menuActions.close);
                        GameState.showMenu(Strings.whisperPrefix + " " + name, ops, true);
                    } else {
                        // otherwise open the chat panel
                        GameState.chatPanel.addLine(name, "", "", (byte) 0, true);
                        GameState.chatPanel.setPrevious(GameState.activePanel);
                    }
                }
            }
            break;
            case 3: // trade
            {
                ops.add(TradePanel.acceptAction);
                ops.add(GameState.menuActions.reject);
                ops.add(GameState.menuActions.close);

                String text = null;

                // subType 1 picks the offer text and any other value the request text.
                if (subType == 1) {
                    text = GameMidlet.format(Strings.tradeOfferFormat, new String[]{name, amount + ""});
                } else {
                    text = GameMidlet.format(Strings.tradeRequestFormat, new String[]{name, amount + ""});
                }

                GameState.showMenu(text, ops, true);
            }
            break;
            case 4: // partner request
                ops.add(GameState.menuActions.acceptPartner);
                ops.add(GameState.menuActions.close);
                GameState.showMenu(name + " " + Strings.partnerRequestSuffix, ops, true);
                break;
            case 5: // invitation to join a clan
                ops.add(GameState.menuActions.joinClan);
                ops.add(GameState.menuActions.close);
                // Uses the text built in send() for the invitation.
                GameState.showMenu(text, ops, true);
                break;
            case 6: // clan log message
                ops.add(GameState.menuActions.viewLog);
                ops.add(GameState.menuActions.close);
                GameState.showMenu(name + Strings.clanLogSuffix, ops, true);
                break;
            case 7: // trade history inspect menu
                ops.add(GameState.menuActions.viewTrade);
                ops.add(GameState.menuActions.back);
                GameState.showMenu(name + Strings.tradeHistorySuffix, ops, true);
                break;
        }
    }

    public static Group findByName(final String name, final byte type) {
        Group msg = null;

        // Both name and type must match, so a sender can own one conversation per message type.
        for (int i = 0; i < AutoPlayer.eventList.size(); i++)
            if (((msg = (Group) AutoPlayer.eventList.get(i)).name.compareTo(name) == 0) && msg.type == type)
                return msg;
        return null;
    }

    public static String typeLabel(final byte type) {
        // Types 3 and above all share the other label.
        return type == 0 ? Strings.whisperLabel : type == 1 ? Strings.clanLabel : type == 2 ? Strings.globalLabel : Strings.otherLabel;
    }
}
