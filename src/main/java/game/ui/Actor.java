/*
 * Stores one message entry (sender, text, reward, type, read state) and turns incoming messages
 * into such entries. receiveMail first checks the block list for the message type. If nothing is
 * blocked, it reuses the entry in Player.events with the same name and type, or creates a new one.
 * It then sets per-type display fields, registers new entries with ChatBox and Player.events, and
 * refreshes the selected-count display. activate later marks an entry read and opens a dialog
 * whose buttons and text depend on mailType.
 */
package game.ui;

import game.ui.com.silvershield.onepiece.GameMidlet;

public final class Actor {
   public String name;
   public String message = "";
   public IconTextEntry avatar;
   public Enemy attachment;
   public String subtitle;
   /**
    * Shown only by activate for type 3, formatted as the second argument of the shared or private
    * format string.
    */
   private int reward;
   public short portraitId;
   public short portraitFrame;
   public short portraitSet;
   public short iconId;
   public byte category = 0;
   public short quality;
   public byte color;
   public int count;
   public int level;
   public int rank;
   public int slotIndex;
   public int maxQuantity;
   public int quantity;
   public byte tier;
   public byte rarity;
   public byte priority;
   public byte extra;
   public byte status = -1;
   public int mailId;
   public byte mailType;
   public Quest folder;
   public byte flag;
   /**
    * Set only for type 5, as sender name plus text, and shown whole by activate case 5.
    */
   private String fullText;
   public boolean unread = false;
   public boolean starred = false;
   public byte displayState;
   public int lifetime = 0;
   public int weight;

   /**
    * slotIndex starts at -1 and changes only when setQuantity supplies a real slot.
    */
   public Actor(int mailId) {
      this.mailId = mailId;
      this.slotIndex = -1;
   }

   public final void setHeader(String name, short iconId, byte category, byte quality) {
      this.name = name;
      this.iconId = iconId;
      this.category = category;
      this.quality = quality;
   }

   public final void setQuantity(int quantity, int maxQuantity, int slotIndex) {
      this.quantity = quantity;
      this.maxQuantity = maxQuantity;
      this.slotIndex = slotIndex;
   }

   /**
    * Types 0, 1, 4 and 3 are checked against block categories 2, 3, 4 and 5. For example, a
    * blocked type-1 message shows name + blockedMessages[3] + player name and is never stored.
    * Other types skip the block check.
    */
   public static void receiveMail(int id, byte mailtype, String name, String text, int reward, int extra) {
      boolean blocked = false;
      if (mailtype == 0) {
         if (BlockListMenu.isBlocked(2, "")) {
            GameState.mailScreen.show(Strings.mailTitle, "", (new StringBuffer(String.valueOf(name))).append(Strings.blockedMessages[2]).append(GameState.getPlayerName()).append("\n").toString(), (byte)1, false);
            blocked = true;
         }
      } else if (mailtype == 1) {
         if (BlockListMenu.isBlocked(3, "")) {
            GameState.mailScreen.show(Strings.mailTitle, "", (new StringBuffer(String.valueOf(name))).append(Strings.blockedMessages[3]).append(GameState.getPlayerName()).append("\n").toString(), (byte)1, false);
            blocked = true;
         }
      } else if (mailtype == 4) {
         if (BlockListMenu.isBlocked(4, "")) {
            GameState.mailScreen.show(Strings.mailTitle, "", (new StringBuffer(String.valueOf(name))).append(Strings.blockedMessages[4]).append(GameState.getPlayerName()).append("\n").toString(), (byte)1, false);
            blocked = true;
         }
      } else if (mailtype == 3 && BlockListMenu.isBlocked(5, "")) {
         GameState.mailScreen.show(Strings.mailTitle, "", (new StringBuffer(String.valueOf(name))).append(Strings.blockedMessages[5]).append(GameState.getPlayerName()).append("\n").toString(), (byte)1, false);
         blocked = true;
      }

      boolean isFirstMail = false;
      // A blocked message returns here, so it neither creates nor updates an entry and the
      // selected count is not refreshed.
      if (blocked) {
         return;
      }
      Actor mailData;
      // Entries are keyed by sender name and type, so a repeat message overwrites the existing
      // entry's text and reward. The id argument is used only when a new entry is created; a
      // reused entry keeps its old mailId.
      if ((mailData = findByNameAndType(name, mailtype)) == null) {
         isFirstMail = true;
         mailData = new Actor(id);
      }

      mailData.mailType = mailtype;
      mailData.name = name;
      mailData.unread = true;
      mailData.message = text;
      mailData.reward = reward;
      // displayState is mapped per type: 0→1, 1→2, 2→0, 3→3, 4→4, 5→2, 6→5, 7→6. Types outside 0–7
      // leave it untouched, which is 0 for a new entry.
      if (mailData.mailType == 0) {
         mailData.displayState = 1;
         if (isFirstMail) {
            ChatBox.add(mailData);
         }
      } else if (mailData.mailType == 1) {
         mailData.displayState = 2;
         if (isFirstMail) {
            ChatBox.add(mailData);
         }
      } else if (mailData.mailType == 2) {
         mailData.displayState = 0;
         mailData.unread = false;
         // A type-2 entry stays read and is kept out of ChatBox when it comes from systemSender or
         // has empty text. It is still added to Player.events below if it is new.
         if (name.compareTo(Strings.systemSender) != 0 && text.length() > 0) {
            if (isFirstMail) {
               ChatBox.add(mailData);
            }

            mailData.unread = true;
         }
      } else if (mailData.mailType == 3) {
         mailData.displayState = 3;
         mailData.extra = (byte)extra;
         if (isFirstMail) {
            ChatBox.add(mailData);
         }
      } else if (mailData.mailType == 4) {
         mailData.displayState = 4;
         if (isFirstMail) {
            ChatBox.add(mailData);
         }
      } else if (mailData.mailType == 5) {
         mailData.displayState = 2;
         mailData.fullText = (new StringBuffer(String.valueOf(name))).append(text).toString();
         mailData.message = name;
         // The preview keeps at most 15 characters: a 20-character name becomes its first 15,
         // while a 16-character name is kept whole because only lengths above 16 are cut.
         if (mailData.message.length() > 16) {
            mailData.message = mailData.message.substring(0, 15);
         }

         // The sender name is replaced after fullText and message have captured the original name.
         mailData.name = Strings.forwardSender;
         if (isFirstMail) {
            ChatBox.add(mailData);
         }
      } else if (mailData.mailType == 6) {
         mailData.displayState = 5;
         if (isFirstMail) {
            ChatBox.add(mailData);
         }
      } else if (mailData.mailType == 7) {
         mailData.displayState = 6;
         mailData.extra = (byte)extra;
         if (isFirstMail) {
            ChatBox.add(mailData);
         }
      }

      // New entries join Player.events here, which is the list findByNameAndType searches on the
      // next message.
      if (isFirstMail) {
         Player.events.add(mailData);
      }

      GameScreen.updateSelectedCount();
   }

   /**
    * Linear scan that returns the first element whose mailId equals id, or null. Every element of
    * the list must be an Actor, or the cast fails.
    */
   public static Actor findById(int id, ObjectList list) {
      for (int index = 0; index < list.size(); ++index) {
         Actor item;
         if ((item = (Actor)list.get(index)).mailId == id) {
            return item;
         }
      }

      return null;
   }

   /**
    * Clears the unread flag before refreshing the count, so the count no longer includes this
    * entry. Each case then pairs its own action button with a dismiss or delete button.
    */
   public final void activate() {
      if (this.unread) {
         this.unread = false;
      }

      GameScreen.updateSelectedCount();
      ObjectList buttons = new ObjectList();
      switch(this.mailType) {
      case 0:
         buttons.add(GameState.dialogButtons.yesButton);
         buttons.add(GameState.dialogButtons.dismissButton);
         GameState.showMessage((new StringBuffer(String.valueOf(this.name))).append(" ").append(Strings.sentNote).toString(), buttons, true);
         break;
      case 1:
         buttons.add(GameState.dialogButtons.replyButton);
         buttons.add(GameState.dialogButtons.dismissButton);
         GameState.showMessage((new StringBuffer(String.valueOf(this.name))).append(Strings.receivedNote).toString(), buttons, true);
         break;
      case 2:
         // Type 2 does nothing while the mail screen is already current. Otherwise it prompts only
         // when the game is not busy and the sender is not systemSender; in every other case it
         // opens the mail screen and records the current screen so it can return there.
         if (GameState.currentScreen != GameState.mailScreen) {
            if (!GameState.isBusy && this.name.compareTo(Strings.systemSender) != 0) {
               buttons.add(GameState.dialogButtons.noButton);
               buttons.add(GameState.dialogButtons.dismissButton);
               GameState.showMessage((new StringBuffer(String.valueOf(Strings.sentPrefix))).append(" ").append(this.name).toString(), buttons, true);
            } else {
               GameState.mailScreen.show(this.name, "", "", (byte)0, true);
               GameState.mailScreen.setPrevious(GameState.currentScreen);
            }
         }
         break;
      case 3:
         buttons.add(ItemPanel.replyIcon);
         buttons.add(GameState.dialogButtons.inspectButton);
         buttons.add(GameState.dialogButtons.dismissButton);
         String text = null;
         // extra was stored from receiveMail's last argument. A value of 1 selects the shared
         // wording; any other value selects the private one. Both format strings get the name and
         // the reward as text.
         if (this.extra == 1) {
            text = GameMidlet.format(Strings.sharedFormat, new String[]{this.name, (new StringBuffer()).append(this.reward).toString()});
         } else {
            text = GameMidlet.format(Strings.privateFormat, new String[]{this.name, (new StringBuffer()).append(this.reward).toString()});
         }

         GameState.showMessage(text, buttons, true);
         break;
      case 4:
         buttons.add(GameState.dialogButtons.detailButton);
         buttons.add(GameState.dialogButtons.dismissButton);
         GameState.showMessage((new StringBuffer(String.valueOf(this.name))).append(" ").append(Strings.expiredNote).toString(), buttons, true);
         break;
      case 5:
         buttons.add(GameState.dialogButtons.claimButton);
         buttons.add(GameState.dialogButtons.dismissButton);
         GameState.showMessage(this.fullText, buttons, true);
         break;
      case 6:
         buttons.add(GameState.dialogButtons.acceptButton);
         buttons.add(GameState.dialogButtons.dismissButton);
         GameState.showMessage((new StringBuffer(String.valueOf(this.name))).append(Strings.cancelNote).toString(), buttons, true);
         break;
      case 7:
         buttons.add(GameState.dialogButtons.deleteButton);
         buttons.add(GameState.dialogButtons.confirmDeleteButton);
         GameState.showMessage((new StringBuffer(String.valueOf(this.name))).append(Strings.deleteNote).toString(), buttons, true);
      default:
         break;
      }

   }

   /**
    * Returns the first entry in Player.events whose name matches exactly and whose mailType equals
    * type, or null. Each stored entry needs a non-null name, or compareTo throws.
    */
   public static Actor findByNameAndType(String name, byte type) {
      for (int index = 0; index < Player.events.size(); ++index) {
         Actor item;
         if ((item = (Actor)Player.events.get(index)).name.compareTo(name) == 0 && item.mailType == type) {
            return item;
         }
      }

      return null;
   }

   /**
    * 0, 1 and 2 map to the all, mail and gift labels; every other value, including negatives, maps
    * to typeOther.
    */
   public static String typeLabel(byte type) {
      if (type == 0) {
         return Strings.typeAll;
      } else if (type == 1) {
         return Strings.typeMail;
      } else {
         return type == 2 ? Strings.typeGift : Strings.typeOther;
      }
   }
}
