package game5;

import game5.com.silvershield.onepiece.GameMidlet;

public final class Item2
{
    public short iconId;
    public byte kind;
    private String fullText;
    public String note;
    public String source;
    public short cost;
    public short quality;
    private int amount;
    public Actor holder;
    public short levelReq;
    public int retries;
    public int slot;
    public byte flags;
    public byte tier;
    public byte priority;
    public int points;
    public int timeLeft;
    public int rank;
    public int entryId;
    public IconTextListItem iconImage;
    public ScrollingSpriteRow targetList;
    public boolean unread;
    public boolean pinned;
    public int gridX;
    public int gridY;
    public byte sortOrder;
    public short subtype;
    public String playerName;
    public byte category;
    public byte state;
    public int count;
    public byte extra;
    public byte selection;
    
    public Item2(final int entryId) {
        this.note = "";
        this.category = 0;
        this.unread = false;
        this.pinned = false;
        this.retries = 0;
        this.entryId = entryId;
        this.slot = -1;
        this.selection = -1;
    }
    
    public final void setInfo(final String playerName, final short iconId, final byte category, final byte b) {
        this.playerName = playerName;
        this.iconId = iconId;
        this.category = category;
        this.subtype = b;
    }
    
    public final void setPosition(final int gridX, final int gridY, final int slot) {
        this.gridX = gridX;
        this.gridY = gridY;
        this.slot = slot;
    }
    
    public static void sendSocialNotice(final int n, final byte b, final String s, final String note, final int amount, final int n2) {
        // kinds the player has blocked are answered automatically and not listed
        boolean b2;
        if (b == 0) {
            if (ChatFilter.isBlocked(2, "")) {
                Game.chatScreen.addMessage(Strings.systemSender, "", new StringBuffer(String.valueOf(s)).append(Strings.autoDeclineTexts[2]).append(Game.currentTime()).append("\n").toString(), (byte)1, false);
                b2 = true;
            }
            else {
                b2 = false;
            }
        }
        else if (b == 1) {
            if (ChatFilter.isBlocked(3, "")) {
                Game.chatScreen.addMessage(Strings.systemSender, "", new StringBuffer(String.valueOf(s)).append(Strings.autoDeclineTexts[3]).append(Game.currentTime()).append("\n").toString(), (byte)1, false);
                b2 = true;
            }
            else {
                b2 = false;
            }
        }
        else if (b == 4) {
            if (ChatFilter.isBlocked(4, "")) {
                Game.chatScreen.addMessage(Strings.systemSender, "", new StringBuffer(String.valueOf(s)).append(Strings.autoDeclineTexts[4]).append(Game.currentTime()).append("\n").toString(), (byte)1, false);
                b2 = true;
            }
            else {
                b2 = false;
            }
        }
        else if (b == 3 && ChatFilter.isBlocked(5, "")) {
            Game.chatScreen.addMessage(Strings.systemSender, "", new StringBuffer(String.valueOf(s)).append(Strings.autoDeclineTexts[5]).append(Game.currentTime()).append("\n").toString(), (byte)1, false);
            b2 = true;
        }
        else {
            b2 = false;
        }
        if (b2) {
            return;
        }
        // Entries are unique per name and kind; a repeat notice updates the existing entry in
        // place and is never added to the lists twice.
        Item2 item2 = findByNameAndKind(s, b);
        boolean b3 = false;
        if (item2 == null) {
            item2 = new Item2(n);
            b3 = true;
        }
        item2.kind = b;
        item2.playerName = s;
        item2.unread = true;
        item2.note = note;
        item2.amount = amount;
        if (item2.kind == 0) {
            item2.state = 1;
            if (b3) {
                ClientState.addNotice(item2);
            }
        }
        else if (item2.kind == 1) {
            item2.state = 2;
            if (b3) {
                ClientState.addNotice(item2);
            }
        }
        else if (item2.kind == 2) {
            // Kind 2 is marked unread and listed only when it has a non-empty note from a sender
            // other than the system name. Otherwise it is still added to eventList, but read.
            item2.state = 0;
            item2.unread = false;
            if (s.compareTo(Strings.systemName) != 0 && note.length() > 0) {
                if (b3) {
                    ClientState.addNotice(item2);
                }
                item2.unread = true;
            }
        }
        else if (item2.kind == 3) {
            item2.state = 3;
            // n2 is stored only for kinds 3 and 7; for kind 3, a value of 1 picks the alternate
            // transfer wording in activate.
            item2.extra = (byte)n2;
            if (b3) {
                ClientState.addNotice(item2);
            }
        }
        else if (item2.kind == 4) {
            item2.state = 4;
            if (b3) {
                ClientState.addNotice(item2);
            }
        }
        else if (item2.kind == 5) {
            item2.state = 2;
            // Kind 5 keeps the sender plus note as the prompt text. The visible note becomes the
            // sender, cut to 15 characters when longer than 16, and the title is replaced.
            item2.fullText = new StringBuffer(String.valueOf(s)).append(note).toString();
            item2.note = s;
            if (item2.note.length() > 16) {
                item2.note = item2.note.substring(0, 15);
            }
            item2.playerName = Strings.noticeTitle;
            if (b3) {
                ClientState.addNotice(item2);
            }
        }
        else if (item2.kind == 6) {
            item2.state = 5;
            if (b3) {
                ClientState.addNotice(item2);
            }
        }
        else if (item2.kind == 7) {
            item2.state = 6;
            item2.extra = (byte)n2;
            if (b3) {
                ClientState.addNotice(item2);
            }
        }
        // A new entry goes into eventList even when its kind does not match any branch above, in
        // which case state stays 0.
        if (b3) {
            Player.eventList.add(item2);
        }
        GameScreen.resetEffects();
    }
    
    /**
     * Linear search; it returns the first match by entryId, or null.
     */
    public static Item2 findById(final int n, final ObjectList list) {
        for (int i = 0; i < list.size(); ++i) {
            final Item2 item2;
            if ((item2 = (Item2)list.get(i)).entryId == n) {
                return item2;
            }
        }
        return null;
    }
    
    public final void activate() {
        if (this.unread) {
            this.unread = false;
        }
        GameScreen.resetEffects();
        final ObjectList list = new ObjectList();
        switch (this.kind) {
            case 0: {
                list.add(Game.commands.acceptRequest);
                list.add(Game.commands.close);
                Game.showPrompt(new StringBuffer(String.valueOf(this.playerName)).append(" ").append(Strings.requestText).toString(), list, true);
                break;
            }
            case 1: {
                list.add(Game.commands.acceptInvite);
                list.add(Game.commands.close);
                Game.showPrompt(new StringBuffer(String.valueOf(this.playerName)).append(Strings.inviteText).toString(), list, true);
                break;
            }
            case 2: {
                // While the chat screen is open, activating a message entry does nothing beyond
                // clearing unread.
                if (Game.currentScreen != Game.chatScreen) {
                    // Without direct chat, a non-system sender gets a confirmation prompt.
                    // Otherwise the conversation opens at once and returns to the current screen.
                    if (!Game.directChat && this.playerName.compareTo(Strings.systemName) != 0) {
                        list.add(Game.commands.openChat);
                        list.add(Game.commands.close);
                        Game.showPrompt(new StringBuffer(String.valueOf(Strings.chatPrompt)).append(" ").append(this.playerName).toString(), list, true);
                        break;
                    }
                    Game.chatScreen.addMessage(this.playerName, "", "", (byte)0, true);
                    Game.chatScreen.setReturnScreen(Game.currentScreen);
                    break;
                }
                else {
                    break;
                }
            }
            case 3: {
                list.add(EntityListScreen.deleteButton2);
                list.add(Game.commands.acceptTransfer);
                list.add(Game.commands.close);
                String s = null;
                if (this.extra == 1) {
                    s = GameMidlet.format(Strings.altTransferFormat, new String[] { this.playerName, new StringBuffer().append(this.amount).toString() });
                }
                else {
                    s = GameMidlet.format(Strings.transferFormat, new String[] { this.playerName, new StringBuffer().append(this.amount).toString() });
                }
                Game.showPrompt(s, list, true);
                break;
            }
            case 4: {
                list.add(Game.commands.acceptApproval);
                list.add(Game.commands.close);
                Game.showPrompt(new StringBuffer(String.valueOf(this.playerName)).append(" ").append(Strings.approvalText).toString(), list, true);
                break;
            }
            case 5: {
                list.add(Game.commands.viewNotice);
                list.add(Game.commands.close);
                Game.showPrompt(this.fullText, list, true);
                break;
            }
            case 6: {
                list.add(Game.commands.acceptAgreement);
                list.add(Game.commands.close);
                Game.showPrompt(new StringBuffer(String.valueOf(this.playerName)).append(Strings.agreementText).toString(), list, true);
                break;
            }
            case 7: {
                list.add(Game.commands.answerYes);
                list.add(Game.commands.answerNo);
                Game.showPrompt(new StringBuffer(String.valueOf(this.playerName)).append(Strings.questionText).toString(), list, true);
                break;
            }
        }
    }
    
    /**
     * Exact, case-sensitive name match combined with kind; null if nothing matches.
     */
    public static Item2 findByNameAndKind(final String s, final byte b) {
        for (int i = 0; i < Player.eventList.size(); ++i) {
            final Item2 item2;
            if ((item2 = (Item2)Player.eventList.get(i)).playerName.compareTo(s) == 0 && item2.kind == b) {
                return item2;
            }
        }
        return null;
    }
    
    /**
     * Kinds other than 0, 1 and 2 all share one generic name.
     */
    public static String kindName(final byte b) {
        if (b == 0) {
            return Strings.requestKindName;
        }
        if (b == 1) {
            return Strings.inviteKindName;
        }
        if (b == 2) {
            return Strings.messageKindName;
        }
        return Strings.otherKindName;
    }
}
