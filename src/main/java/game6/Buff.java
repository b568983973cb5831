/*
 * Tracks incoming requests from other players as entries that share one class with positioned,
 * icon-bearing objects. sendRequest is the entry point. It first drops any request type that the
 * filter blocks, posting a chat notice instead. It then reuses the entry in Player.eventList with
 * the same name and type, or creates one. It sets a per-type state, registers new entries with
 * ClientState and appends them to the list. activate is called later on a chosen entry: it clears
 * the pending flag and opens a menu whose icons and title depend on requestType.
 */
package game6;

import f.com.silvershield.onepiece.GameMidlet;

public final class Buff {
   public byte sourceKind = 0;
   public byte targetKind = -1;
   public String label;
   public String name;
   public String extra = "";
   private String displayText;
   public int uniqueId;
   public int posX;
   public int posY;
   public int layer;
   private int amount;
   public int stacks;
   public int maxStacks;
   public short iconId;
   public int power;
   public short flags;
   public int duration;
   public byte phase;
   public byte rank;
   public short reqLevel;
   public short reqPower;
   public short reqCount;
   public byte requestType;
   public byte slot;
   public boolean pending = false;
   public boolean stale = false;
   public int timer = 0;
   public byte state;
   public byte hidden;
   public Actor owner;
   public byte tier;
   public IconTextRow rowView;
   public BouncingIconBar iconBar;

   /**
    * New instances start with layer -1 until setCoords assigns one.
    */
   public Buff(int uniqueId) {
      this.uniqueId = uniqueId;
      this.layer = -1;
   }

   public final void setIdentity(String name, short iconId, byte sourceKind, byte flags) {
      this.name = name;
      this.iconId = iconId;
      this.sourceKind = sourceKind;
      this.flags = flags;
   }

   public final void setCoords(int x, int y, int layer) {
      this.posX = x;
      this.posY = y;
      this.layer = layer;
   }

   /**
    * Types 0, 1, 4 and 3 are checked against filter indices 2, 3, 4 and 5. When
    * SpamFilterMenu.isAllowed returns true for that index, the request is dropped after the
    * notice. Types 2, 5, 6 and 7 are never filtered here.
    */
   public static void sendRequest(int id, byte type, String name, String extra, int amount, int rank) {
      // requests blocked by the filter only produce a chat notice
      boolean blocked = false;
      if(type == 0) {
         if(SpamFilterMenu.isAllowed(2, "")) {
            Game.chatPanel.postMessage(Strings.noticeSender, "", (new StringBuffer(String.valueOf(name))).append(Strings.blockedNotices[2]).append(Game.timestamp()).append("\n").toString(), (byte)1, false);
            blocked = true;
         }
      } else if(type == 1) {
         if(SpamFilterMenu.isAllowed(3, "")) {
            Game.chatPanel.postMessage(Strings.noticeSender, "", (new StringBuffer(String.valueOf(name))).append(Strings.blockedNotices[3]).append(Game.timestamp()).append("\n").toString(), (byte)1, false);
            blocked = true;
         }
      } else if(type == 4) {
         if(SpamFilterMenu.isAllowed(4, "")) {
            Game.chatPanel.postMessage(Strings.noticeSender, "", (new StringBuffer(String.valueOf(name))).append(Strings.blockedNotices[4]).append(Game.timestamp()).append("\n").toString(), (byte)1, false);
            blocked = true;
         }
      } else if(type == 3 && SpamFilterMenu.isAllowed(5, "")) {
         Game.chatPanel.postMessage(Strings.noticeSender, "", (new StringBuffer(String.valueOf(name))).append(Strings.blockedNotices[5]).append(Game.timestamp()).append("\n").toString(), (byte)1, false);
         blocked = true;
      }

      if(blocked) {
         return;
      }

      Buff buff;
      boolean created = false;
      // Looking up by name and type first means a repeated request from the same sender updates
      // the existing entry in place. It is not appended a second time.
      if((buff = findByName(name, type)) == null) {
         buff = new Buff(id);
         created = true;
      }

      buff.requestType = type;
      buff.name = name;
      buff.pending = true;
      buff.extra = extra;
      buff.amount = amount;
      if(buff.requestType == 0) {
         buff.state = 1;
         if(created) {
            // Only newly created entries are registered, so an updated entry is not registered
            // twice.
            ClientState.register(buff);
         }
      } else if(buff.requestType == 1) {
         buff.state = 2;
         if(created) {
            ClientState.register(buff);
         }
      } else if(buff.requestType == 2) {
         // A type 2 entry stays not pending and unregistered unless the sender is not
         // Strings.reservedName and extra is non-empty. Either way, a new entry is still appended
         // to eventList below.
         buff.state = 0;
         buff.pending = false;
         if(name.compareTo(Strings.reservedName) != 0 && extra.length() > 0) {
            if(created) {
               ClientState.register(buff);
            }

            buff.pending = true;
         }
      } else if(buff.requestType == 3) {
         buff.state = 3;
         buff.rank = (byte)rank;
         if(created) {
            ClientState.register(buff);
         }
      } else if(buff.requestType == 4) {
         buff.state = 4;
         if(created) {
            ClientState.register(buff);
         }
      } else if(buff.requestType == 5) {
         buff.state = 2;
         // The full menu title is kept in displayText before name and extra are overwritten,
         // because activate shows displayText for type 5.
         buff.displayText = (new StringBuffer(String.valueOf(name))).append(extra).toString();
         buff.extra = name;
         // Names longer than 16 characters are cut to their first 15. For example, a 20-character
         // name keeps 15 characters, while one of exactly 16 is kept whole.
         if(buff.extra.length() > 16) {
            buff.extra = buff.extra.substring(0, 15);
         }

         buff.name = Strings.mailTitle;
         if(created) {
            ClientState.register(buff);
         }
      } else if(buff.requestType == 6) {
         buff.state = 5;
         if(created) {
            ClientState.register(buff);
         }
      } else if(buff.requestType == 7) {
         buff.state = 6;
         buff.rank = (byte)rank;
         if(created) {
            ClientState.register(buff);
         }
      }

      if(created) {
         Player.eventList.add(buff);
      }

      // Called after every accepted request, new or updated, so the ready count reflects the
      // changed pending flags.
      GameScreen.countReadyPlayers();
   }

   /**
    * Linear scan returning the first entry with a matching uniqueId, or null. Every element of the
    * list must be a Buff, or the cast fails.
    */
   public static Buff findById(int id, ObjectList list) {
      for(int index = 0; index < list.size(); ++index) {
         Buff buff;
         if((buff = (Buff)list.get(index)).uniqueId == id) {
            return buff;
         }
      }

      return null;
   }

   public final void activate() {
      if(this.pending) {
         this.pending = false;
      }

      // Recounted after pending is cleared, so the opened entry no longer counts as pending.
      GameScreen.countReadyPlayers();
      ObjectList options = new ObjectList();
      switch(this.requestType) {
         case 0:
            options.add(Game.icons.iconPrimary);
            options.add(Game.icons.iconBack);
            Game.openMenu((new StringBuffer(String.valueOf(this.name))).append(" ").append(Strings.primaryRequestText).toString(), options, true);
            return;
         case 1:
            options.add(Game.icons.iconPrivate);
            options.add(Game.icons.iconBack);
            Game.openMenu((new StringBuffer(String.valueOf(this.name))).append(Strings.privateRequestText).toString(), options, true);
            return;
         case 2:
            // When the chat panel is already the active screen, the switch breaks and no menu
            // opens.
            if(Game.activeScreen != Game.chatPanel) {
               // If the game is busy or the sender is Strings.reservedName, no battle menu is
               // offered. Instead, a chat message is posted under the sender's name and the chat
               // panel is shown on top of the current screen.
               if(!Game.busy && this.name.compareTo(Strings.reservedName) != 0) {
                  options.add(Game.icons.iconBattle);
                  options.add(Game.icons.iconBack);
                  Game.openMenu((new StringBuffer(String.valueOf(Strings.battleRequestText))).append(" ").append(this.name).toString(), options, true);
                  return;
               }

               Game.chatPanel.postMessage(this.name, "", "", (byte)0, true);
               Game.chatPanel.showScreen(Game.activeScreen);
               return;
            }
            break;
         case 3:
            options.add(InventoryScreen.iconInvite);
            options.add(Game.icons.iconTrade);
            options.add(Game.icons.iconBack);
            Object placeholder = null;
            String title;
            // Rank 1 selects the trade wording and any other rank the invite wording. Both formats
            // receive the sender name and amount as the two arguments.
            if(this.rank == 1) {
               title = GameMidlet.format(Strings.tradeRequestFormat, new String[]{this.name, (new StringBuffer()).append(this.amount).toString()});
            } else {
               title = GameMidlet.format(Strings.inviteRequestFormat, new String[]{this.name, (new StringBuffer()).append(this.amount).toString()});
            }

            Game.openMenu(title, options, true);
            return;
         case 4:
            options.add(Game.icons.iconClan);
            options.add(Game.icons.iconBack);
            Game.openMenu((new StringBuffer(String.valueOf(this.name))).append(" ").append(Strings.clanRequestText).toString(), options, true);
            return;
         case 5:
            options.add(Game.icons.iconMail);
            options.add(Game.icons.iconBack);
            Game.openMenu(this.displayText, options, true);
            return;
         case 6:
            options.add(Game.icons.iconFriend);
            options.add(Game.icons.iconBack);
            Game.openMenu((new StringBuffer(String.valueOf(this.name))).append(Strings.friendRequestText).toString(), options, true);
            return;
         case 7:
            options.add(Game.icons.iconWhisper);
            options.add(Game.icons.iconClose);
            Game.openMenu((new StringBuffer(String.valueOf(this.name))).append(Strings.whisperRequestText).toString(), options, true);
            return;
         default:
      }
   }

   /**
    * Matches name and requestType together, so the same sender can hold one entry per type.
    * Returns the first match, or null.
    */
   public static Buff findByName(String name, byte type) {
      for(int index = 0; index < Player.eventList.size(); ++index) {
         Buff buff;
         if((buff = (Buff)Player.eventList.get(index)).name.compareTo(name) == 0 && buff.requestType == type) {
            return buff;
         }
      }

      return null;
   }

   /**
    * Types 0 to 2 each have their own label. Every other value, including negatives, falls back to
    * Strings.defaultTypeLabel.
    */
   public static String typeLabel(byte type) {
      if(type == 0) {
         return Strings.firstTypeLabel;
      } else if(type == 1) {
         return Strings.secondTypeLabel;
      } else if(type == 2) {
         return Strings.thirdTypeLabel;
      } else {
         return Strings.defaultTypeLabel;
      }
   }
}
