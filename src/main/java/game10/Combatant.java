/*
 * Keeps incoming events as entries whose kind is category 0 to 7, and turns them into stored
 * entries and on-screen prompts. send first checks ChatFilter for some categories. It then merges
 * the event into an entry with the same name and category or creates one, sets state and unread,
 * and adds new entries to ChatPanel2 and Player.eventList. open later clears unread and shows a
 * message whose commands depend on the category. findByName does the lookup that send uses for
 * merging.
 */
package game10;

import game10.com.silvershield.onepiece.GameMidlet;

public final class Combatant {
   public short iconId;
   public short level;
   public String name;
   public String message = "";
   /**
    * Full text shown for category 5, built in send from name and message.
    */
   private String rawText;
   public int id;
   public int count;
   public int posX;
   public int posY;
   public int slot;
   /**
    * Number filled into the category 3 offer text.
    */
   private int amount;
   public int timestamp;
   public int extra;
   public int listIndex;
   public byte group = 0;
   public byte status = -1;
   public byte category;
   public byte state;
   public byte kind;
   public byte subKind;
   public short minRank;
   public short maxRank;
   public short stock;
   public boolean unread = false;
   public boolean selected = false;
   public int flagCount = 0;
   public SkillBlock sender;
   public String title;
   public byte priority;
   public byte tier;
   public byte flag;
   public Entry avatar;
   public Actor2 owner;

   public Combatant(int id) {
      this.id = id;
      // slot stays -1 until setPosition assigns one.
      this.slot = -1;
   }

   public final void setHeader(String name, short iconId, byte group, byte level) {
      this.name = name;
      this.iconId = iconId;
      this.group = group;
      this.level = level;
   }

   public final void setPosition(int posX, int posY, int slot) {
      this.posX = posX;
      this.posY = posY;
      this.slot = slot;
   }

   public static void send(int id, byte category, String name, String message, int amount, int subKind) {
      String senderName = name;
      byte type = category;
      boolean blocked = false;
      // Categories 0, 1, 4 and 3 check ChatFilter ids 2, 3, 4 and 5. A blocked event only posts a
      // chat notice made of the name, the matching blockNotices entry and a time stamp, and is
      // never stored.
      if (category == 0) {
         if (ChatFilter.isBlocked(2, "")) {
            MainCanvas.chatScreen.addMessage(Strings.noticeSender, "", (new StringBuffer(String.valueOf(senderName))).append(Strings.blockNotices[2]).append(MainCanvas.timeStamp()).append("\n").toString(), (byte)1, false);
            blocked = true;
         }
      } else if (type == 1) {
         if (ChatFilter.isBlocked(3, "")) {
            MainCanvas.chatScreen.addMessage(Strings.noticeSender, "", (new StringBuffer(String.valueOf(senderName))).append(Strings.blockNotices[3]).append(MainCanvas.timeStamp()).append("\n").toString(), (byte)1, false);
            blocked = true;
         }
      } else if (type == 4) {
         if (ChatFilter.isBlocked(4, "")) {
            MainCanvas.chatScreen.addMessage(Strings.noticeSender, "", (new StringBuffer(String.valueOf(senderName))).append(Strings.blockNotices[4]).append(MainCanvas.timeStamp()).append("\n").toString(), (byte)1, false);
            blocked = true;
         }
      } else if (type == 3 && ChatFilter.isBlocked(5, "")) {
         MainCanvas.chatScreen.addMessage(Strings.noticeSender, "", (new StringBuffer(String.valueOf(senderName))).append(Strings.blockNotices[5]).append(MainCanvas.timeStamp()).append("\n").toString(), (byte)1, false);
         blocked = true;
      }

      if (!blocked) {
         boolean isNew = false;
         Combatant entry;
         // An entry with the same name and category is reused and keeps its first id, so a repeat
         // updates it instead of adding another.
         if ((entry = findByName(name, category)) == null) {
            isNew = true;
            entry = new Combatant(id);
         }

         entry.category = category;
         entry.name = name;
         entry.unread = true;
         entry.message = message;
         entry.amount = amount;
         // state follows category: 0 gives 1, 1 gives 2, 2 gives 0, 3 gives 3, 4 gives 4, 5 gives
         // 2, 6 gives 5 and 7 gives 6. A category outside 0 to 7 leaves state unset and never
         // reaches ChatPanel2.
         if (entry.category == 0) {
            entry.state = 1;
            if (isNew) {
               ChatPanel2.addEntry(entry);
            }
         } else if (entry.category == 1) {
            entry.state = 2;
            if (isNew) {
               ChatPanel2.addEntry(entry);
            }
         } else if (entry.category == 2) {
            entry.state = 0;
            entry.unread = false;
            // Chat from the system sender or with empty text stays read and, if new, isn't added
            // to ChatPanel2, though it still joins Player.eventList.
            if (name.compareTo(Strings.systemSenderName) != 0 && message.length() > 0) {
               if (isNew) {
                  ChatPanel2.addEntry(entry);
               }

               entry.unread = true;
            }
         } else if (entry.category == 3) {
            entry.state = 3;
            entry.subKind = (byte)subKind;
            if (isNew) {
               ChatPanel2.addEntry(entry);
            }
         } else if (entry.category == 4) {
            entry.state = 4;
            if (isNew) {
               ChatPanel2.addEntry(entry);
            }
         } else if (entry.category == 5) {
            entry.state = 2;
            // The name becomes a short preview: a 20-character name is cut to its first 15, while
            // one of 16 or fewer is kept whole. The stored name becomes noticeTitle, so findByName
            // with the original name won't match this entry later.
            entry.rawText = (new StringBuffer(String.valueOf(name))).append(message).toString();
            entry.message = name;
            if (entry.message.length() > 16) {
               entry.message = entry.message.substring(0, 15);
            }

            entry.name = Strings.noticeTitle;
            if (isNew) {
               ChatPanel2.addEntry(entry);
            }
         } else if (entry.category == 6) {
            entry.state = 5;
            if (isNew) {
               ChatPanel2.addEntry(entry);
            }
         } else if (entry.category == 7) {
            entry.state = 6;
            entry.subKind = (byte)subKind;
            if (isNew) {
               ChatPanel2.addEntry(entry);
            }
         }

         // Every new entry joins Player.eventList, whatever its category, and the ready count is
         // recomputed after each stored event.
         if (isNew) {
            Player.eventList.add(entry);
         }

         GameScreen.countReadyPlayers();
      }

   }

   public static Combatant findById(int id, ObjectList list) {
      // Every element of list must be a Combatant; the first with a matching id is returned, else
      // null.
      for(int index = 0; index < list.size(); ++index) {
         Combatant entry;
         if ((entry = (Combatant)list.get(index)).id == id) {
            return entry;
         }
      }

      return null;
   }

   public final void open() {
      if (this.unread) {
         this.unread = false;
      }

      GameScreen.countReadyPlayers();
      ObjectList commands = new ObjectList();
      String text;
      switch(this.category) {
      case 0:
         commands.add(MainCanvas.commands.requestAcceptCmd);
         commands.add(MainCanvas.commands.closeCmd);
         MainCanvas.showMessage((new StringBuffer(String.valueOf(this.name))).append(" ").append(Strings.requestSuffix).toString(), commands, true);
         break;
      case 1:
         commands.add(MainCanvas.commands.inviteAcceptCmd);
         commands.add(MainCanvas.commands.closeCmd);
         MainCanvas.showMessage((new StringBuffer(String.valueOf(this.name))).append(Strings.inviteSuffix).toString(), commands, true);
         break;
      case 2:
         // With the chat screen already showing, nothing is shown. The system sender or
         // skipChatPrompt opens chat at once and returns; any other sender gets a prompt first.
         if (MainCanvas.currentScreen != MainCanvas.chatScreen) {
            if (MainCanvas.skipChatPrompt || this.name.compareTo(Strings.systemSenderName) == 0) {
               MainCanvas.chatScreen.addMessage(this.name, "", "", (byte)0, true);
               MainCanvas.chatScreen.open(MainCanvas.currentScreen);
               return;
            }

            commands.add(MainCanvas.commands.chatOpenCmd);
            commands.add(MainCanvas.commands.closeCmd);
            MainCanvas.showMessage((new StringBuffer(String.valueOf(Strings.chatRequestPrefix))).append(" ").append(this.name).toString(), commands, true);
            break;
         }
         break;
      case 3:
         commands.add(ItemPanel.linkButton);
         commands.add(MainCanvas.commands.offerDeclineCmd);
         commands.add(MainCanvas.commands.closeCmd);
         text = null;
         // Both formats receive the name and the amount; subKind 1 picks the special format.
         if (this.subKind == 1) {
            text = GameMidlet.format(Strings.specialOfferFormat, new String[]{this.name, (new StringBuffer()).append(this.amount).toString()});
         } else {
            text = GameMidlet.format(Strings.offerFormat, new String[]{this.name, (new StringBuffer()).append(this.amount).toString()});
         }

         MainCanvas.showMessage(text, commands, true);
         break;
      case 4:
         commands.add(MainCanvas.commands.joinAcceptCmd);
         commands.add(MainCanvas.commands.closeCmd);
         MainCanvas.showMessage((new StringBuffer(String.valueOf(this.name))).append(" ").append(Strings.joinSuffix).toString(), commands, true);
         break;
      case 5:
         commands.add(MainCanvas.commands.noticeOkCmd);
         commands.add(MainCanvas.commands.closeCmd);
         // Shows the full rawText rather than the trimmed message.
         MainCanvas.showMessage(this.rawText, commands, true);
         break;
      case 6:
         commands.add(MainCanvas.commands.teamAcceptCmd);
         commands.add(MainCanvas.commands.closeCmd);
         MainCanvas.showMessage((new StringBuffer(String.valueOf(this.name))).append(Strings.teamSuffix).toString(), commands, true);
         break;
      case 7:
         // Category 7 offers only confirm and decline, with no close command.
         commands.add(MainCanvas.commands.confirmCmd);
         commands.add(MainCanvas.commands.declineCmd);
         MainCanvas.showMessage((new StringBuffer(String.valueOf(this.name))).append(Strings.confirmSuffix).toString(), commands, true);
      }

   }

   public static Combatant findByName(String name, byte category) {
      for(int index = 0; index < Player.eventList.size(); ++index) {
         Combatant entry;
         // compareTo needs a non-null stored name on every entry in Player.eventList, and a null
         // name argument throws once the list has entries.
         if ((entry = (Combatant)Player.eventList.get(index)).name.compareTo(name) == 0 && entry.category == category) {
            return entry;
         }
      }

      return null;
   }

   public static String typeLabel(byte category) {
      if (category == 0) {
         return Strings.requestTypeLabel;
      } else if (category == 1) {
         return Strings.inviteTypeLabel;
      } else {
         // Any category other than 0, 1 or 2 gets the same other label.
         return category == 2 ? Strings.messageTypeLabel : Strings.otherTypeLabel;
      }
   }
}
