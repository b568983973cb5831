/*
 * Holds one entry shared by several lists: messages from other players, plus friend, ranking,
 * clan-member and scene-object rows, each using its own subset of the public fields.
 * receiveMessage turns an incoming message into an entry in Player.events, reusing the entry with
 * the same sender and type that findByNameAndType returns. openMessage later turns that entry into
 * a menu whose buttons depend on msgType. findById looks up any ObjectList by messageId. Both
 * receiveMessage and openMessage refresh GameScreen2's active count after touching the unread
 * flag.
 */
package game8;

import game8.com.silvershield.onepiece.GameMidlet;

public final class Item2
{
    public byte sizeBand;
    public short duration;
    public TooltipPanel portrait;
    public byte priority;
    public short itemId;
    public byte state;
    public String playerName;
    public byte msgType;
    public byte variant;
    public int slotIndex;
    public int counter = 0;
    public boolean unread = false;
    public byte kind = 0;
    public short iconIndex;
    public byte category = -1;
    public int quantity;
    public String message = "";
    private String fullMessage;
    private String senderName;
    private int amount;
    public int level;
    public boolean selected = false;
    public int count;
    public int messageId;
    public byte subKind;
    public short order;
    public byte flag;
    public int posX;
    public int posY;
    public Skill screen;
    public Unit target;
    public int score;
    public short sortKey;
    public String extraText;
    // friend/ranking entries (PacketHandler.readUserEntry): own-name mark, detail line, look parts
    public boolean self;
    public String title;
    public short bodyPart;
    public short headPart;
    public short hatPart;
    // clan members (PacketHandler member update; rankLevel also from the rank packet, points from at 13)
    public byte rankLevel;
    public int points;
    public short donation;
    public short honor;
    public short attack;
    public short defense;
    public short health;
    // member online state; entry lists: kind 0 status icon, kind 3 line (remark) and marker (rank == 1)
    public byte status;
    public String remark;
    public byte rank;
    // kind 0 detail line of InventoryScreen; no reader of the packets fills it
    public int primaryDetail;
    // scene-object entries (PacketHandler.handleSceneObjects)
    public byte flags;
    
    public Item2(int id)
    {
      this.messageId = id;
      // A slotIndex of -1 marks an entry that has no slot until setPosition assigns one.
      this.slotIndex = -1;
    }
    
    public final void setDisplay(String name, short itemId, byte kind, byte iconIndex)
    {
      this.playerName = name;
      this.itemId = itemId;
      this.kind = kind;
      // The byte icon index is widened into the short field.
      this.iconIndex = iconIndex;
    }
    
    public final void setPosition(int x, int y, int slot)
    {
      this.posX = x;
      this.posY = y;
      this.slotIndex = slot;
    }
    
    /**
     * Types 0, 1, 4 and 3 are checked against filter ids 2, 3, 4 and 5. The same id picks the
     * auto-reject notice posted to the chat screen. Types 2, 5, 6 and 7 are never filtered here.
     */
    public static void receiveMessage(int messageId, byte msgType, String playerName, String message, int amount, int status)
    {
      boolean handled = false;
      
      if (msgType == 0) {
        if (FilterScreen.isBlocked(2, ""))
        {
          GameState.chatScreen.appendMessage(Strings.systemSender, "", new StringBuffer().append(playerName).append(Strings.autoRejectNotices[2]).append(GameState.timeText()).append("\n").toString(), (byte)1, false);
          
          handled = true;
        }
        
      }
      else if (msgType == 1) {
        if (FilterScreen.isBlocked(3, ""))
        {
          GameState.chatScreen.appendMessage(Strings.systemSender, "", new StringBuffer().append(playerName).append(Strings.autoRejectNotices[3]).append(GameState.timeText()).append("\n").toString(), (byte)1, false);
          
          handled = true;
        }
        
      }
      else if (msgType == 4) {
        if (FilterScreen.isBlocked(4, ""))
        {
          GameState.chatScreen.appendMessage(Strings.systemSender, "", new StringBuffer().append(playerName).append(Strings.autoRejectNotices[4]).append(GameState.timeText()).append("\n").toString(), (byte)1, false);
          
          handled = true;
        }
      }
      else if ((msgType == 3) && 
        (FilterScreen.isBlocked(5, ""))) {
        GameState.chatScreen.appendMessage(Strings.systemSender, "", new StringBuffer().append(playerName).append(Strings.autoRejectNotices[5]).append(GameState.timeText()).append("\n").toString(), (byte)1, false);
        
        handled = true;
      }
      

      // A rejected message only leaves the notice and is not stored as an entry.
      if (handled) {
        return;
      }
      // Reusing the existing entry makes a repeat from the same sender and type overwrite the old
      // text and amount instead of adding a second entry. The messageId stays the one the entry
      // was first created with.
      Item2 item = findByNameAndType(playerName, msgType);
      boolean isNew = false;
      if (item == null) {
        isNew = true;
        item = new Item2(messageId);
      }
      
      item.msgType = msgType;
      item.playerName = playerName;
      item.senderName = playerName;
      item.unread = true;
      item.message = message;
      item.amount = amount;
      // msgType maps to state as 0→1, 1→2, 2→0, 3→3, 4→4, 5→2, 6→5 and 7→6. Any other type keeps
      // its previous state, and a new entry of such a type gets no notice.
      if (item.msgType == 0) {
        item.state = 1;
        if (isNew) {
          Cursor.showNotice(item);
        }
      } else if (item.msgType == 1) {
        item.state = 2;
        if (isNew) {
          Cursor.showNotice(item);
        }
      } else if (item.msgType == 2) {
        item.state = 0;
        item.unread = false;
        // A chat entry counts as unread, and shows a notice, only when it comes from someone other
        // than the special sender and carries a non-empty text.
        if ((playerName.compareTo(Strings.specialSender) != 0) && (message.length() > 0)) {
          if (isNew) {
            Cursor.showNotice(item);
          }
          item.unread = true;
        }
      } else if (item.msgType == 3) {
        item.state = 3;
        // The status byte is stored as variant, which openMessage uses to pick between the two
        // offer prompts.
        item.variant = ((byte)status);
        if (isNew) {
          Cursor.showNotice(item);
        }
      } else if (item.msgType == 4) {
        item.state = 4;
        if (isNew) {
          Cursor.showNotice(item);
        }
      } else if (item.msgType == 5) {
        item.state = 2;
        // The full text is kept for openMessage's menu, while message becomes a short label. A
        // 20-character name is cut to its first 15 characters, but a name of exactly 16 characters
        // stays whole.
        item.fullMessage = new StringBuffer().append(playerName).append(message).toString();
        
        item.message = playerName;
        if (item.message.length() > 16) {
          item.message = item.message.substring(0, 15);
        }
        // playerName becomes the notice label, which is why lookups match on senderName instead.
        item.playerName = Strings.noticeSender;
        if (isNew) {
          Cursor.showNotice(item);
        }
      } else if (item.msgType == 6) {
        item.state = 5;
        if (isNew) {
          Cursor.showNotice(item);
        }
      } else if (item.msgType == 7) {
        item.state = 6;
        item.variant = ((byte)status);
        if (isNew) {
          Cursor.showNotice(item);
        }
      }
      // Only new entries are appended, since a reused one was found in Player.events already.
      if (isNew) {
        Player.events.add(item);
      }
      GameScreen2.updateActiveCount();
    }
    
    /**
     * Only types 0, 1 and 2 have their own names. Every other type shares the fallback name.
     */
    public static String typeName(byte type) {
      if (type == 0)
        return Strings.requestTypeName;
      if (type == 1)
        return Strings.inviteTypeName;
      if (type == 2) {
        return Strings.chatTypeName;
      }
      return Strings.otherTypeName;
    }
    
    /**
     * Linear scan that returns the first entry whose messageId matches, or null. Every element is
     * cast to Item2, so the list must hold only Item2 objects.
     */
    public static Item2 findById(int id, ObjectList list) {
      for (int i = 0; i < list.size(); i++) {
        Item2 item = (Item2)list.get(i);
        if (item.messageId == id)
          return item;
      }
      return null;
    }
    
    /**
     * Clears the unread mark before refreshing the count, so the opened entry stops being counted.
     * Each type then gets its own button set; types outside 0–7 show nothing.
     */
    public final void openMessage() {
      if (this.unread) {
        this.unread = false;
      }
      GameScreen2.updateActiveCount();
      ObjectList options = new ObjectList();
      String title;
      switch (this.msgType) {
      case 0: 
        options.add(GameState.messageButtons.acceptRequest);
        options.add(GameState.messageButtons.cancel);
        GameState.showMenu(new StringBuffer().append(this.playerName).append(" ").append(Strings.requestPrompt).toString(), options, true);
        break;
      case 1: 
        options.add(GameState.messageButtons.acceptInvite);
        options.add(GameState.messageButtons.cancel);
        GameState.showMenu(new StringBuffer().append(this.playerName).append(Strings.invitePrompt).toString(), options, true);
        break;
      case 3: 
        options.add(InventoryPanel2.sellButton);
        options.add(GameState.messageButtons.acceptOffer);
        options.add(GameState.messageButtons.cancel);
        title = null;
        // A variant of 1, set from the status given to receiveMessage, selects the alternate
        // wording. The amount is rendered as a decimal string for the second placeholder.
        if (this.variant == 1) {
          title = GameMidlet.format(Strings.altOfferPrompt, new String[] { this.playerName, new StringBuffer().append(this.amount).toString() });
        }
        else {
          title = GameMidlet.format(Strings.offerPrompt, new String[] { this.playerName, new StringBuffer().append(this.amount).toString() });
        }
        
        GameState.showMenu(title, options, true);
        break;
      case 5: 
        options.add(GameState.messageButtons.openNotice);
        options.add(GameState.messageButtons.cancel);
        // Type 5 shows the sender-plus-text string built in receiveMessage rather than the
        // shortened message.
        GameState.showMenu(this.fullMessage, options, true);
        break;
      case 4: 
        options.add(GameState.messageButtons.acceptTrade);
        options.add(GameState.messageButtons.cancel);
        GameState.showMenu(new StringBuffer().append(this.playerName).append(" ").append(Strings.tradePrompt).toString(), options, true);
        break;
      case 6: 
        options.add(GameState.messageButtons.acceptJoin);
        options.add(GameState.messageButtons.cancel);
        GameState.showMenu(new StringBuffer().append(this.playerName).append(Strings.joinPrompt).toString(), options, true);
        break;
      case 7: 
        // Type 7 offers confirm and decline instead of accept and cancel.
        options.add(GameState.messageButtons.confirm);
        options.add(GameState.messageButtons.decline);
        GameState.showMenu(new StringBuffer().append(this.playerName).append(Strings.confirmPrompt).toString(), options, true);
        

        break;
      
      case 2: 
        // Nothing opens while the chat screen is already showing. The entry is only marked read.
        if (GameState.currentScreen != GameState.chatScreen) {
          // When prompts are skipped, or the sender is the special sender, an empty entry for that
          // sender is appended and the chat screen opens straight away, remembering the current
          // screen.
          if ((GameState.skipChatPrompt) || (this.playerName.compareTo(Strings.specialSender) == 0))
          {
            GameState.chatScreen.appendMessage(this.playerName, "", "", (byte)0, true);
            GameState.chatScreen.open(GameState.currentScreen);
          }
          else {
            options.add(GameState.messageButtons.acceptChat);
            options.add(GameState.messageButtons.cancel);
            GameState.showMenu(new StringBuffer().append(Strings.chatPrompt).append(" ").append(this.playerName).toString(), options, true);
          }
        }
        break;
      }
    }
    

    /**
     * Returns the first event matching both sender name and type, or null. The sender is matched,
     * not playerName, which type 5 replaces with the notice label. Name matching is exact and
     * case-sensitive.
     */
    public static Item2 findByNameAndType(String wantedPlayerName, byte wantedMsgType)
    {
      for (int i = 0; i < Player.events.size(); i++) {
        Item2 item = (Item2)Player.events.get(i);
        if ((item.senderName.compareTo(wantedPlayerName) == 0) && (item.msgType == wantedMsgType)) {
          return item;
        }
      }
      return null;
    }
}
