/*
 * Keeps message entries that are either echoed once into the chat window, or kept in Player.event
 * and shown on the Hud, and turns a chosen entry into an options prompt. deliverMessage is the
 * entry point: for types 0, 1, 3 and 4 it first tries the chat route. Otherwise it reuses the
 * entry with the same sender and type, found through findByNameAndType, or creates one, then sets
 * the per-type display fields. activate later reads those fields (amount, variant, displayText) to
 * build its prompt, so an entry must be delivered before it is activated. Listing a message and
 * activating one both call GameScreen.countReadyPlayers after changing unread.
 */
package game9;

import game9.com.silvershield.onepiece.GameMidlet;

public final class Item3
{
   public short sortKey;
   public int messageId;
   public byte messageType;
   /**
    * Starts empty; for type 5 it ends up holding the shortened sender name instead of the message
    * text.
    */
   public String text = "";
   public String sender;
   /**
    * Only set for type 5 entries, as sender followed by text; activate shows it as the type 5
    * prompt, so it stays null on entries that never took that branch.
    */
   private String displayText;
   /**
    * Set by every listed delivery except an empty type 2 message, and cleared by activate.
    */
   public boolean unread = false;
   public short flag;
   public short rank;
   public int maximum;
   public int current;
   public int xp;
   public byte category = 0;
   public boolean selected = false;
   public MessageLabel messageBox;
   /**
    * Copied in deliverMessage and shown only in the type 3 prompt, next to the sender.
    */
   private int amount;
   public byte priority;
   public int groupIndex;
   public Stats targetPanel;
   /**
    * Derived from messageType in deliverMessage: type 0 gives 1, type 1 and type 5 give 2, type 2
    * gives 0, type 3 gives 3, type 4 gives 4, type 6 gives 5 and type 7 gives 6; other types leave
    * it unchanged.
    */
   public byte displayState;
   public byte variant;
   public byte sortOrder;
   public byte channel;
   public int bonus;
   public int loadCount = 0;
   public Actor owner;
   public byte subtype;
   public int value;
   public int extraData;
   public String label;
   public byte selectionState = -1;
   public short extraShort;
   public short startX;

   public Item3(int id)
   {
      // extraData starts at -1 and keeps that value until setProgress runs; the other fields keep
      // their defaults until deliverMessage or setData fill them.
      this.messageId = id;
      this.extraData = -1;
   }

   public final void setData(String sender, short rank, byte category, byte flag)
   {
      this.sender = sender;
      this.rank = rank;
      this.category = category;
      this.flag = flag;
   }

   public final void setProgress(int current, int max, int extraData)
   {
      this.current = current;
      this.maximum = max;
      this.extraData = extraData;
   }

   /**
    * Routes one incoming message either into the chat window or into the listed entries, creating
    * an entry only when no entry with the same sender and type exists yet.
    */
   public static void deliverMessage(int messageId, byte messageType, String sender, String text, int amount, int variant)
   {
      String senderName = sender;
      byte type = messageType;
      // Some message types are only reported in the chat window instead of being listed
      boolean reportedInChat = false;
      // Types 0, 1, 4 and 3 each check their own permission index (2, 3, 4 and 5). When allowed,
      // they write one chat line made of the sender, the suffix with that same index and the
      // current time. For example, a type 4 message checks permission 4 and appends
      // messageSuffixes[4].
      if (messageType == 0)
      {
         if (Permissions.isAllowed(2, ""))
         {
            GameState.chatWindow.openChat(Texts.messageTitle, "", new StringBuffer(String.valueOf(senderName)).append(Texts.messageSuffixes[2]).append(GameState.currentTimeText()).append("\n").toString(), (byte) 1, false);
            reportedInChat = true;
         }
      }
      else if (type == 1)
      {
         if (Permissions.isAllowed(3, ""))
         {
            GameState.chatWindow.openChat(Texts.messageTitle, "", new StringBuffer(String.valueOf(senderName)).append(Texts.messageSuffixes[3]).append(GameState.currentTimeText()).append("\n").toString(), (byte) 1, false);
            reportedInChat = true;
         }
      }
      else if (type == 4)
      {
         if (Permissions.isAllowed(4, ""))
         {
            GameState.chatWindow.openChat(Texts.messageTitle, "", new StringBuffer(String.valueOf(senderName)).append(Texts.messageSuffixes[4]).append(GameState.currentTimeText()).append("\n").toString(), (byte) 1, false);
            reportedInChat = true;
         }
      }
      else if (type == 3)
      {
         if (Permissions.isAllowed(5, ""))
         {
            GameState.chatWindow.openChat(Texts.messageTitle, "", new StringBuffer(String.valueOf(senderName)).append(Texts.messageSuffixes[5]).append(GameState.currentTimeText()).append("\n").toString(), (byte) 1, false);
            reportedInChat = true;
         }
      }

      // Chat-reported messages stop here, so they neither enter Player.event nor trigger
      // countReadyPlayers.
      if (reportedInChat)
      {
         return;
      }

      // A repeat from the same sender with the same type updates the existing entry in place and
      // keeps its first messageId. Only a new entry is added to the Hud and, at the end, to
      // Player.event, so repeats never create duplicates.
      boolean created = false;
      Item3 message;
      if ((message = findByNameAndType(sender, messageType)) == null)
      {
         created = true;
         message = new Item3(messageId);
      }

      message.messageType = messageType;
      message.sender = sender;
      message.unread = true;
      message.text = text;
      message.amount = amount;
      if (message.messageType == 0)
      {
         message.displayState = (byte) 1;
         if (created)
         {
            Hud.add(message);
         }
      }
      else if (message.messageType == 1)
      {
         message.displayState = (byte) 2;
         if (created)
         {
            Hud.add(message);
         }
      }
      else if (message.messageType == 2)
      {
         // Type 2 starts read. It is shown and marked unread only when the sender is not
         // Texts.emptyName and the text is non-empty; a new empty one still reaches Player.event
         // below, without a Hud entry.
         message.displayState = 0;
         message.unread = false;
         if (sender.compareTo(Texts.emptyName) != 0 && text.length() > 0)
         {
            if (created)
            {
               Hud.add(message);
            }

            message.unread = true;
         }
      }
      else if (message.messageType == 3)
      {
         message.displayState = 3;
         // variant is stored only for types 3 and 7; activate uses it for type 3 to choose between
         // the gained and lost wording.
         message.variant = (byte) variant;
         if (created)
         {
            Hud.add(message);
         }
      }
      else if (message.messageType == 4)
      {
         message.displayState = 4;
         if (created)
         {
            Hud.add(message);
         }
      }
      else if (message.messageType == 5)
      {
         message.displayState = 2;
         // displayText keeps the full sender plus text for the prompt, while text becomes the
         // sender name. A 20-character name is cut to its first 15 characters, while a
         // 16-character name is kept whole. sender is then replaced by Texts.defaultName, so later
         // type 5 lookups match on that name rather than the original sender.
         message.displayText = new StringBuffer(String.valueOf(sender)).append(text).toString();
         message.text = sender;
         if (message.text.length() > 16)
         {
            message.text = message.text.substring(0, 15);
         }

         message.sender = Texts.defaultName;
         if (created)
         {
            Hud.add(message);
         }
      }
      else if (message.messageType == 6)
      {
         message.displayState = 5;
         if (created)
         {
            Hud.add(message);
         }
      }
      else if (message.messageType == 7)
      {
         message.displayState = 6;
         message.variant = (byte) variant;
         if (created)
         {
            Hud.add(message);
         }
      }

      // Types outside 0 to 7 get no displayState and no Hud entry, but a new one still reaches
      // Player.event.
      if (created)
      {
         Player.event.add(message);
      }

      GameScreen.countReadyPlayers();
   }

   /**
    * Linear scan returning the first entry with the given id, or null; every element of the list
    * must be an Item3, or the cast fails.
    */
   public static Item3 findById(int id, ObjectList list)
   {
      for (int i = 0; i < list.size(); ++i)
      {
         Item3 message;
         if ((message = (Item3) list.get(i)).messageId == id)
         {
            return message;
         }
      }

      return null;
   }

   /**
    * Marks the entry read and refreshes through countReadyPlayers, then shows an options prompt
    * whose buttons and text depend on messageType. An unknown type shows nothing but is still
    * marked read.
    */
   public final void activate()
   {
      if (this.unread)
      {
         this.unread = false;
      }

      GameScreen.countReadyPlayers();
      ObjectList options = new ObjectList();
      switch (this.messageType)
      {
         case 0:
            options.add(GameState.partyPanel.removeButton);
            options.add(GameState.partyPanel.infoButton);
            GameState.showOptions(new StringBuffer(String.valueOf(this.sender)).append(" ").append(Texts.joinedSuffix).toString(), options, true);
            break;
         case 1:
            options.add(GameState.partyPanel.sellButton);
            options.add(GameState.partyPanel.infoButton);
            GameState.showOptions(new StringBuffer(String.valueOf(this.sender)).append(Texts.leftSuffix).toString(), options, true);
            break;
         case 2:
            // Does nothing while the chat window is already the current screen. When the game is
            // locked or the sender is Texts.emptyName, it opens a chat with the sender instead of
            // a prompt, and remembers the current screen to return to.
            if (GameState.currentScreen != GameState.chatWindow)
            {
               if (!GameState.locked && this.sender.compareTo(Texts.emptyName) != 0)
               {
                  options.add(GameState.partyPanel.backButton);
                  options.add(GameState.partyPanel.infoButton);
                  GameState.showOptions(new StringBuffer(String.valueOf(Texts.prefixText)).append(" ").append(this.sender).toString(), options, true);
               }
               else
               {
                  GameState.chatWindow.openChat(this.sender, "", "", (byte) 0, true);
                  GameState.chatWindow.setReturnScreen(GameState.currentScreen);
               }
            }
            break;
         case 3:
            options.add(PartyPanel.healButton);
            options.add(GameState.partyPanel.rankButton);
            options.add(GameState.partyPanel.infoButton);
            String messageText;
            // variant 1 picks the gained wording and any other value picks the lost wording; both
            // get the sender and the amount, for example "3", as their two arguments.
            if (this.variant == 1)
            {
               messageText = GameMidlet.format(Texts.itemGainedFormat, new String[] {this.sender, new StringBuffer().append(this.amount).toString()});
            }
            else
            {
               messageText = GameMidlet.format(Texts.itemLostFormat, new String[] {this.sender, new StringBuffer().append(this.amount).toString()});
            }

            GameState.showOptions(messageText, options, true);
            break;
         case 4:
            options.add(GameState.partyPanel.renameButton);
            options.add(GameState.partyPanel.infoButton);
            GameState.showOptions(new StringBuffer(String.valueOf(this.sender)).append(" ").append(Texts.suffixText).toString(), options, true);
            break;
         case 5:
            options.add(GameState.partyPanel.deleteButton3);
            options.add(GameState.partyPanel.infoButton);
            // Relies on displayText from a type 5 delivery.
            GameState.showOptions(this.displayText, options, true);
            break;
         case 6:
            options.add(GameState.partyPanel.useButton);
            options.add(GameState.partyPanel.infoButton);
            GameState.showOptions(new StringBuffer(String.valueOf(this.sender)).append(Texts.removedSuffix).toString(), options, true);
            break;
         case 7:
            // Type 7 offers two item buttons and, unlike the other types, no info button.
            options.add(GameState.partyPanel.itemButtonA);
            options.add(GameState.partyPanel.itemButtonB);
            GameState.showOptions(new StringBuffer(String.valueOf(this.sender)).append(Texts.unlockedSuffix).toString(), options, true);
      }
   }

   /**
    * Returns the first entry in Player.event whose stored sender equals name exactly and whose
    * type matches, or null. Every entry there needs a non-null sender, since compareTo is called
    * on it.
    */
   public static Item3 findByNameAndType(String name, byte type)
   {
      for (int i = 0; i < Player.event.size(); ++i)
      {
         Item3 message;
         if ((message = (Item3) Player.event.get(i)).sender.compareTo(name) == 0 && message.messageType == type)
         {
            return message;
         }
      }

      return null;
   }

   /**
    * Types 0, 1 and 2 have their own labels; every other value, negative ones included, falls back
    * to typeLabelD.
    */
   public static String typeLabel(byte type)
   {
      return type == 0 ? Texts.typeLabelA : (type == 1 ? Texts.typeLabelB : (type == 2 ? Texts.typeLabelC : Texts.typeLabelD));
   }
}
