/*
 * Holds one incoming notification (request, invite, message, offer, notice, challenge and others)
 * and the static logic that files server mails into Hero.eventList. receiveMail checks
 * SpamFilterPanel for some types and, when one filters the mail, only posts a system chat line.
 * Otherwise it reuses a matching entry or makes a new one and sets its state from the type. Only
 * new entries notify Cursor and join the list. openMail clears isNew and shows a command menu that
 * fits the type. Both receiveMail and openMail end by recounting via
 * GameScreen2.countReadyPlayers.
 */
package game7;

import game7.com.silvershield.onepiece.GameMidlet;

public final class Mail
{
    public Actor owner;
    public int mailId;
    public int amount;
    public int bonusAmount;
    /**
     * Set by receiveMail from type: 0→1, 1→2, 2→0, 3→3, 4→4, 5→2, 6→5, 7→6.
     */
    public byte state;
    public byte type;
    public String name;
    public String message;
    public boolean isNew;
    public int param2;
    public int slot;
    public byte level;
    /**
     * Number shown in the offer text built by openMail for type 3.
     */
    private int param;
    public int waitTicks;
    public short iconIndex;
    public String title;
    /**
     * Full notice text (sender followed by text), set only for type 5 and shown as the openMail
     * menu title.
     */
    private String displayText;
    /**
     * Key that findNotice matches on; set only for type 5 because those entries get a fixed
     * display name.
     */
    private String senderName;
    public int progress;
    public int maxProgress;
    public int duration;
    public IconTextRow attachment;
    public byte category;
    public short rank;
    public byte priority;
    public byte subType;
    public byte tier;
    public byte rewardType;
    public boolean pinned;
    public CarouselView targetScreen;
    public byte status;
    public short iconWidth;
    public short spriteFrame;
    public short maxCount;

    /**
     * Starts with an empty message, category 0 and the -1 defaults for status and duration; the
     * type is set later by receiveMail.
     */
    public Mail(int id)
    {
        message = "";
        category = 0;
        status = -1;
        isNew = false;
        pinned = false;
        waitTicks = 0;
        mailId = id;
        duration = -1;
    }

    public final void setInfo(String newName, short icon, byte newCategory, byte newRank)
    {
        name = newName;
        iconIndex = icon;
        category = newCategory;
        // The byte rank widens into the short field.
        rank = newRank;
    }

    public final void setProgress(int current, int max, int time)
    {
        progress = current;
        maxProgress = max;
        duration = time;
    }

    /**
     * Filter slots are checked per type: 0 uses slot 2, 1 uses 3, 4 uses 4 and 3 uses 5; other
     * types are never filtered here. A filtered mail becomes a chat line of sender, notice text
     * and time and is not stored.
     */
    public static void receiveMail(int id, byte mailType, String sender, String text, int value, int mailLevel)
    {
        boolean blocked = false;
        if(mailType == 0)
        {
            if(SpamFilterPanel.isUnlocked(2, ""))
            {
                GameState.chatScreen.addMessage(Strings.systemSender, "", (new StringBuffer()).append(sender).append(Strings.filteredNotices[2]).append(GameState.getTimeText()).append("\n").toString(), (byte)1, false);
                blocked = true;
            }
        } else
        if(mailType == 1)
        {
            if(SpamFilterPanel.isUnlocked(3, ""))
            {
                GameState.chatScreen.addMessage(Strings.systemSender, "", (new StringBuffer()).append(sender).append(Strings.filteredNotices[3]).append(GameState.getTimeText()).append("\n").toString(), (byte)1, false);
                blocked = true;
            }
        } else
        if(mailType == 4)
        {
            if(SpamFilterPanel.isUnlocked(4, ""))
            {
                GameState.chatScreen.addMessage(Strings.systemSender, "", (new StringBuffer()).append(sender).append(Strings.filteredNotices[4]).append(GameState.getTimeText()).append("\n").toString(), (byte)1, false);
                blocked = true;
            }
        } else
        if(mailType == 3 && SpamFilterPanel.isUnlocked(5, ""))
        {
            GameState.chatScreen.addMessage(Strings.systemSender, "", (new StringBuffer()).append(sender).append(Strings.filteredNotices[5]).append(GameState.getTimeText()).append("\n").toString(), (byte)1, false);
            blocked = true;
        }
        if(blocked)
            return;
        // An existing entry is updated in place, keeping its original mailId, so repeats from the
        // same sender never add a second entry.
        Mail mail = mailType == 5 ? findNotice(sender) : findByName(sender, mailType);
        boolean created;
        if(mail == null)
        {
            mail = new Mail(id);
            created = true;
        } else
        {
            created = false;
        }
        mail.type = mailType;
        mail.name = sender;
        mail.isNew = true;
        mail.message = text;
        mail.param = value;
        if(mail.type == 0)
        {
            mail.state = 1;
            if(created)
                Cursor.addNotification(mail);
        } else
        if(mail.type == 1)
        {
            mail.state = 2;
            if(created)
                Cursor.addNotification(mail);
        } else
        if(mail.type == 2)
        {
            mail.state = 0;
            mail.isNew = false;
            // A chat message from the system name, or one with empty text, stays not new and
            // raises no notification.
            if(sender.compareTo(Strings.systemName) != 0 && text.length() > 0)
            {
                if(created)
                    Cursor.addNotification(mail);
                mail.isNew = true;
            }
        } else
        if(mail.type == 3)
        {
            mail.state = 3;
            mail.level = (byte)mailLevel;
            if(created)
                Cursor.addNotification(mail);
        } else
        if(mail.type == 4)
        {
            mail.state = 4;
            if(created)
                Cursor.addNotification(mail);
        } else
        if(mail.type == 5)
        {
            mail.state = 2;
            mail.displayText = (new StringBuffer()).append(sender).append(text).toString();
            mail.senderName = sender;
            mail.message = sender;
            // Texts of 16 characters or fewer are kept; longer ones are cut to 15, so a
            // 20-character sender becomes its first 15 characters.
            if(mail.message.length() > 16)
                mail.message = mail.message.substring(0, 15);
            // Because name becomes the fixed notice title, findByName cannot find these by sender,
            // which is why type 5 uses findNotice.
            mail.name = Strings.noticeTitle;
            if(created)
                Cursor.addNotification(mail);
        } else
        if(mail.type == 6)
        {
            mail.state = 5;
            if(created)
                Cursor.addNotification(mail);
        } else
        if(mail.type == 7)
        {
            mail.state = 6;
            mail.level = (byte)mailLevel;
            if(created)
                Cursor.addNotification(mail);
        }
        if(created)
            Hero.eventList.add(mail);
        GameScreen2.countReadyPlayers();
    }

    /**
     * Linear scan that returns the first entry with the id, or null; every element of the list
     * must be a Mail.
     */
    public static Mail findById(int id, ObjectList list)
    {
        for(int j = 0; j < list.size(); j++)
        {
            Mail mail = (Mail)list.get(j);
            if(mail.mailId == id)
                return mail;
        }

        return null;
    }

    /**
     * Reading clears isNew before the recount, so the opened mail no longer counts as new.
     */
    public final void openMail()
    {
        if(isNew)
            isNew = false;
        GameScreen2.countReadyPlayers();
        ObjectList commands = new ObjectList();
        switch(type)
        {
        case 0: // '\0'
            commands.add(GameState.commands.acceptRequest);
            commands.add(GameState.commands.cancel);
            GameState.showMenu((new StringBuffer()).append(name).append(" ").append(Strings.friendRequestText).toString(), commands, true);
            break;

        case 1: // '\001'
            commands.add(GameState.commands.acceptInvite);
            commands.add(GameState.commands.cancel);
            GameState.showMenu((new StringBuffer()).append(name).append(Strings.inviteText).toString(), commands, true);
            break;

        case 2: // '\002'
            // Does nothing while the chat screen is shown. In direct chat mode, or for the system
            // sender, it opens chat at once instead of a reply menu.
            if(GameState.currentScreen != GameState.chatScreen)
            {
                if(!GameState.directChat && name.compareTo(Strings.systemName) != 0)
                {
                    commands.add(GameState.commands.reply);
                    commands.add(GameState.commands.cancel);
                    GameState.showMenu((new StringBuffer()).append(Strings.messageFromText).append(" ").append(name).toString(), commands, true);
                } else
                {
                    GameState.chatScreen.addMessage(name, "", "", (byte)0, true);
                    GameState.chatScreen.openFrom(GameState.currentScreen);
                }
            }
            break;

        case 3: // '\003'
        	String s;
            commands.add(ItemPanel.acceptOffer);
            commands.add(GameState.commands.declineOffer);
            commands.add(GameState.commands.cancel);
            // Level 1 selects the special offer text; param is inserted as a decimal string after
            // the name.
            if(level == 1)
                s = GameMidlet.formatString(Strings.specialOfferText, new String[] {
                    name, (new StringBuffer()).append(param).toString()
                });
            else
                s = GameMidlet.formatString(Strings.offerText, new String[] {
                    name, (new StringBuffer()).append(param).toString()
                });
            GameState.showMenu(s, commands, true);
            break;

        case 4: // '\004'
            commands.add(GameState.commands.joinGroup);
            commands.add(GameState.commands.cancel);
            GameState.showMenu((new StringBuffer()).append(name).append(" ").append(Strings.groupInviteText).toString(), commands, true);
            break;

        case 5: // '\005'
            commands.add(GameState.commands.viewMessage);
            commands.add(GameState.commands.cancel);
            GameState.showMenu(displayText, commands, true);
            break;

        case 6: // '\006'
            commands.add(GameState.commands.acceptChallenge);
            commands.add(GameState.commands.cancel);
            GameState.showMenu((new StringBuffer()).append(name).append(Strings.challengeText).toString(), commands, true);
            break;

        case 7: // '\007'
            commands.add(GameState.commands.confirm);
            commands.add(GameState.commands.dismiss);
            GameState.showMenu((new StringBuffer()).append(name).append(Strings.requestText).toString(), commands, true);
            break;
        }
    }

    private static Mail findNotice(String sender)
    {
        for(int i = 0; i < Hero.eventList.size(); i++)
        {
            Mail mail = (Mail)Hero.eventList.get(i);
            if(mail.type == 5 && sender.equals(mail.senderName))
                return mail;
        }

        return null;
    }

    /**
     * Matches exact name and type, so the same sender may hold one entry per type.
     */
    public static Mail findByName(String sender, byte mailType)
    {
        for(int i = 0; i < Hero.eventList.size(); i++)
        {
            Mail mail = (Mail)Hero.eventList.get(i);
            if(mail.name.compareTo(sender) == 0 && mail.type == mailType)
                return mail;
        }

        return null;
    }

    /**
     * Only types 0, 1 and 2 have their own label; every other type maps to the same fallback.
     */
    public static String typeName(byte mailType)
    {
        if(mailType == 0)
            return Strings.typeNameRequest;
        if(mailType == 1)
            return Strings.typeNameInvite;
        if(mailType == 2)
            return Strings.typeNameMessage;
        else
            return Strings.typeNameOther;
    }
}
