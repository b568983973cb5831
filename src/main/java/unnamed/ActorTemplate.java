/*
 * Holds one entry of the local player's event list, which send() finds again by sender name and
 * message type. send() drops blocked types by posting a refusal line to the chat screen. Otherwise
 * it reuses the entry that findByName returns or creates one, fills it in according to its type,
 * and raises a notification only for a new entry. open() later clears the unread flag and shows a
 * command menu or starts a chat. Both methods call GameWorldScreen.countReadyPlayers().
 */
package unnamed;

import com.silvershield.onepiece.GameMidlet;

public final class ActorTemplate {
        public String senderName;
        public byte category;
        public short width;
        public short height;
        public short depth;
        public byte channel;
        public int startTick;
        public int duration;
        public int bonus;
        public int lineCount;
        public byte tier;
        public short iconIndex;
        public short colorIndex;
        public int rank;
        public byte status;
        public byte state;
        public byte messageType;
        /**
         * Display text for the entry. For type 5 it holds a shortened sender instead of the
         * message body, and the body moves to fullText.
         */
        public String message;
        /**
         * Number put into the type 3 offer text that open() formats.
         */
        private int extraValue;
        public int id;
        public int endTick;
        /**
         * Set only for type 5, as the sender followed by the message. It is the menu text when a
         * type 5 entry is opened.
         */
        private String fullText;
        public ScrollingReel menuScreen;
        public ItemLabel chatPanel;
        public boolean unread;
        public boolean selected;
        public byte subType;
        public int counter;
        /**
         * Set by send() from messageType as 0→1, 1→2, 2→0, 3→3, 4→4, 5→2, 6→5 and 7→6, so types 1
         * and 5 share code 2.
         */
        public byte statusCode;
        public Actor portrait;
        public String title;
        public int repeatCount;
        public byte priority;

        /**
         * Starts with an empty message and with state and duration at -1, neither unread nor
         * selected. The id is stored as given, with no uniqueness check.
         */
        public ActorTemplate(int id) {
            super();
            message = "";
            category = ((byte) 0);
            state = ((byte) -1);
            unread = false;
            selected = false;
            counter = 0;
            this.id = id;
            duration = -1;
        }

        public final void setSender(String name, short icon, byte kind, byte color) {
            senderName = name;
            iconIndex = icon;
            category = kind;
            colorIndex = color;
        }

        public final void setTiming(int start, int end, int length) {
            startTick = start;
            endTick = end;
            duration = length;
        }

        /**
         * Types 0, 1, 4 and 3 are checked with Permissions.isBlocked using indices 2, 3, 4 and 5.
         * When blocked, a line made of the sender, the matching autoRefuseTexts entry and
         * Game.timeText() is posted to the chat screen, and nothing else changes.
         */
        public static void send(int id, byte type, String sender, String message, int extra, int subType) {
            boolean handled = false;
            // blocked message types are only reported in the chat log
            if (type == 0) {
                if (Permissions.isBlocked(2, "")) {
                    Game.chatScreen.addMessage(Strings.noticeSender, "", new StringBuffer(String.valueOf(sender)).append(Strings.autoRefuseTexts[2]).append(Game.timeText()).append("\n").toString(), (byte) 1, false);
                    handled = true;
                }
            }
            else if (type == 1) {
                if (Permissions.isBlocked(3, "")) {
                    Game.chatScreen.addMessage(Strings.noticeSender, "", new StringBuffer(String.valueOf(sender)).append(Strings.autoRefuseTexts[3]).append(Game.timeText()).append("\n").toString(), (byte) 1, false);
                    handled = true;
                }
            }
            else if (type == 4) {
                if (Permissions.isBlocked(4, "")) {
                    Game.chatScreen.addMessage(Strings.noticeSender, "", new StringBuffer(String.valueOf(sender)).append(Strings.autoRefuseTexts[4]).append(Game.timeText()).append("\n").toString(), (byte) 1, false);
                    handled = true;
                }
            }
            else if (type == 3) {
                if (Permissions.isBlocked(5, "")) {
                    Game.chatScreen.addMessage(Strings.noticeSender, "", new StringBuffer(String.valueOf(sender)).append(Strings.autoRefuseTexts[5]).append(Game.timeText()).append("\n").toString(), (byte) 1, false);
                    handled = true;
                }
            }

            if (handled) {
                return;
            }

            // A reused entry keeps its old id and is overwritten in place, so the caller's id is
            // used only when a new entry is created.
            ActorTemplate template = findByName(sender, type);
            boolean isNew = template == null;
            if (isNew) {
                template = new ActorTemplate(id);
            }

            // Every accepted event marks the entry unread and replaces its message and extra
            // value. The type branches below may undo or replace these values.
            template.messageType = type;
            template.senderName = sender;
            template.unread = true;
            template.message = message;
            template.extraValue = extra;
            // Notifications are added only for newly created entries, so a repeated event from the
            // same sender and type updates the entry without a second notification.
            if (template.messageType == 0) {
                template.statusCode = 1;
                if (isNew) {
                    Cursor.addNotification(template);
                }
            }
            else if (template.messageType == 1) {
                template.statusCode = 2;
                if (isNew) {
                    Cursor.addNotification(template);
                }
            }
            else if (template.messageType == 2) {
                template.statusCode = 0;
                template.unread = false;
                if (sender.compareTo(Strings.systemName) != 0) {
                    if (message.length() > 0) {
                        if (isNew) {
                            Cursor.addNotification(template);
                        }

                        template.unread = true;
                    }
                }
            }
            else if (template.messageType == 3) {
                template.statusCode = 3;
                template.subType = ((byte) subType);
                if (isNew) {
                    Cursor.addNotification(template);
                }
            }
            else if (template.messageType == 4) {
                template.statusCode = 4;
                if (isNew) {
                    Cursor.addNotification(template);
                }
            }
            else if (template.messageType == 5) {
                template.statusCode = 2;
                template.fullText = new StringBuffer(String.valueOf(sender)).append(message).toString();
                template.message = sender;
                if (template.message.length() > 16) {
                    template.message = template.message.substring(0, 15);
                }

                template.senderName = Strings.announcementTitle;
                if (isNew) {
                    Cursor.addNotification(template);
                }
            }
            else if (template.messageType == 6) {
                template.statusCode = 5;
                if (isNew) {
                    Cursor.addNotification(template);
                }
            }
            else if (template.messageType == 7) {
                template.statusCode = 6;
                template.subType = ((byte) subType);
                if (isNew) {
                    Cursor.addNotification(template);
                }
            }

            // Reused entries are already in the list, since findByName searched it, so only new
            // ones are appended.
            if (isNew) {
                LocalPlayer.eventList.add(template);
            }

            GameWorldScreen.countReadyPlayers();
        }

        /**
         * Linear search for the first entry with this id, returning null when none matches. Every
         * element is cast to ActorTemplate, so the list must hold only these.
         */
        public static ActorTemplate findById(int id, ObjectList list) {
            for (int index = 0; index < list.size(); index++) {
                ActorTemplate template = (ActorTemplate) list.get(index);
                if (template.id == id) {
                    return template;
                }
            }

            return null;
        }

        /**
         * Clears unread, recounts, then picks menu commands by messageType. Types with no case
         * show nothing. The menu texts are built from senderName, fullText or a formatted offer
         * line.
         */
        public final void open() {
            if (unread) {
                unread = false;
            }

            GameWorldScreen.countReadyPlayers();
            ObjectList commands = new ObjectList();
            String text = null;
            switch (messageType) {
                case 0:
                    commands.add(Game.commands.acceptInvite);
                    commands.add(Game.commands.refuse);
                    Game.showMenu(new StringBuffer(String.valueOf(senderName)).append(" ").append(Strings.inviteText).toString(), commands, true);
                    return;
                case 1:
                    commands.add(Game.commands.acceptRequest);
                    commands.add(Game.commands.refuse);
                    Game.showMenu(new StringBuffer(String.valueOf(senderName)).append(Strings.requestText).toString(), commands, true);
                    return;
                case 2:
                    // Outside the chat screen, a prompt menu appears when direct chat is off and
                    // the sender is not the system name. Otherwise the chat screen opens at once
                    // on this sender with an empty line. On the chat screen itself nothing
                    // happens.
                    if (Game.currentScreen != Game.chatScreen) {
                        if (!Game.directChat) {
                            if (senderName.compareTo(Strings.systemName) != 0) {
                                commands.add(Game.commands.openChat);
                                commands.add(Game.commands.refuse);
                                Game.showMenu(new StringBuffer(String.valueOf(Strings.chatPrompt)).append(" ").append(senderName).toString(), commands, true);
                                return;
                            }
                        }

                        Game.chatScreen.addMessage(senderName, "", "", (byte) 0, true);
                        Game.chatScreen.setPreviousScreen(Game.currentScreen);
                        return;
                    }

                    break;
                case 3:
                    commands.add(InventoryScreen.useButton);
                    commands.add(Game.commands.acceptOffer);
                    commands.add(Game.commands.refuse);
                    // subType is set by send() for type 3, and a value of 1 selects the alternate
                    // format. Both formats receive the sender and extraValue as their two
                    // arguments.
                    if (subType == 1) {
                        text = GameMidlet.format(Strings.offerFormatSpecial, new String[]{senderName, new StringBuffer().append(extraValue).toString()});
                    }
                    else {
                        text = GameMidlet.format(Strings.offerFormat, new String[]{senderName, new StringBuffer().append(extraValue).toString()});
                    }

                    Game.showMenu(text, commands, true);
                    return;
                case 4:
                    commands.add(Game.commands.acceptJoin);
                    commands.add(Game.commands.refuse);
                    Game.showMenu(new StringBuffer(String.valueOf(senderName)).append(" ").append(Strings.joinText).toString(), commands, true);
                    return;
                case 5:
                    commands.add(Game.commands.viewMessage);
                    commands.add(Game.commands.refuse);
                    Game.showMenu(fullText, commands, true);
                    return;
                case 6:
                    commands.add(Game.commands.acceptChallenge);
                    commands.add(Game.commands.refuse);
                    Game.showMenu(new StringBuffer(String.valueOf(senderName)).append(Strings.challengeText).toString(), commands, true);
                    return;
                case 7:
                    commands.add(Game.commands.confirm);
                    commands.add(Game.commands.close);
                    Game.showMenu(new StringBuffer(String.valueOf(senderName)).append(Strings.noticeText).toString(), commands, true);
                    break;
                default:
                    break;
            }
        }

        /**
         * Returns the first list entry whose senderName and messageType both match exactly by
         * compareTo, or null. A null name throws as soon as the list holds an entry.
         */
        public static ActorTemplate findByName(String name, byte type) {
            for (int index = 0; index < LocalPlayer.eventList.size(); index++) {
                ActorTemplate template = (ActorTemplate) LocalPlayer.eventList.get(index);
                if (template.senderName.compareTo(name) == 0 && template.messageType == type) {
                    return template;
                }
            }

            return null;
        }

        /**
         * Types 0, 1 and 2 get their own labels, and every other type, including 3 to 7, shares
         * one label.
         */
        public static String getTypeName(byte type) {
            if (type == 0) {
                return Strings.typeNameInvite;
            }

            if (type == 1) {
                return Strings.typeNameRequest;
            }

            if (type == 2) {
                return Strings.typeNameChat;
            }

            return Strings.typeNameOther;
        }

}
