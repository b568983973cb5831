/*
 * Decodes server messages from a Packet's input stream and writes the values into shared static
 * game state. That state covers guild and alliance data, hero stats, guild members and chat lists,
 * item-action prompts, status effects, spawned units, server lists and dialogs. Most handlers read
 * a leading mode or action byte and then fields in a fixed order, so each read sequence must match
 * the sender's layout; one wrong read shifts every later field. The guild handler shares
 * readUnitInfo and handleMessage for member records and chat messages. Each handler catches its
 * own exceptions, so a malformed packet ends only that handler.
 */
package game7;

import game7.com.silvershield.onepiece.GameMidlet;

public final class PacketHandler extends Widget {
  /**
   * Packet held back by handlePacket when tryWarp returns true; its stream is already positioned
   * past the warp id.
   */
  public Packet       packet  = null;
  /**
   * Warp id read by handlePacket, stored together with the held packet.
   */
  public short        mode    = 0;
  public static byte  phase;
  /**
   * Set to true with packet and mode in handlePacket; nothing in this class clears it.
   */
  public static boolean hasPending;
  private static short codeA;
  private static short pendingId;
  public static int   count;
  private static byte[] buffer;
  public static short flags;
  /**
   * Item index placed in trade slot 0 by handleTradeRequest mode 1.
   */
  private static short itemId;
  /**
   * Item index placed in trade slot 1 by handleTradeRequest mode 1.
   */
  private static short portalId;
  /**
   * Byte read after the panel text in handleTradeRequest mode 3.
   */
  public static byte  difficulty;
  public static int   countdown;

  /**
   * Mode byte picks the layout: 0 and 2 write guildData id and name, 1 reads two counts, 3 writes
   * allianceData, and 4 and 5 write id, level and status. Any other mode reads nothing further.
   */
  public static void handleStatusUpdate(Packet input) {
    try {
      byte mode;
      // Modes 0 and 2 share one layout, and the mode itself is kept in guildData.type so later
      // code can tell them apart.
      if ((mode = input.getInput().readByte()) == 0 || mode == 2) {
        short id;
        String name;
        id = input.getInput().readShort();
        name = input.getInput().readUTF();
        Images.guildData.setId(id);
        Images.guildData.name = name;
        Images.guildData.type = mode;
      } else if (mode == 1) {
        Images.guildCount = input.getInput().readInt();
        Images.allianceCount = input.getInput().readInt();
      } else if (mode == 3) {
        short id;
        String name;
        id = input.getInput().readShort();
        name = input.getInput().readUTF();
        Images.allianceData.setId(id);
        Images.allianceData.name = name;
        Images.allianceData.type = mode;
      } else if (mode == 4) {
        // Type is set before the reads, so a failed read still leaves guildData.type at 4.
        Images.guildData.type = mode;
        short id;
        byte level;
        byte status;
        id = input.getInput().readShort();
        level = input.getInput().readByte();
        status = input.getInput().readByte();
        Images.guildData.setId(id);
        Images.guildData.level = level;
        Images.guildData.status = status;
      } else if (mode == 5) {
        // below the size threshold mode 5 is handled as mode 4
        if (DisplayConfig.screenWidth >= 300) {
          // extendedLayout is only ever set to true here, never back to false.
          GameScreen2.extendedLayout = true;
          Images.guildData.type = mode;
        } else {
          Images.guildData.type = 4;
        }
        short id;
        byte level;
        byte status;
        id = input.getInput().readShort();
        level = input.getInput().readByte();
        status = input.getInput().readByte();
        Images.guildData.setId(id);
        Images.guildData.level = level;
        Images.guildData.status = status;
        // Mode 5 always reads this extra byte, whatever the screen width, so the wire layout does
        // not depend on the width branch.
        Images.extraByte = input.getInput().readByte();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Exceptions are swallowed silently here, so a short packet leaves the fields read so far in
   * place.
   */
  public static void handlePlayerStats(Packet input) {
    try {
      Hero.targetId  = input.getInput().readShort();
      Hero.bonusStat = input.getInput().readShort();
      // Runs after targetId and bonusStat are set but before expPenalty is read, so it sees the
      // new bonus and the old penalty.
      Hero.updateStatBonus();
      Hero.expPenalty = input.getInput().readShort();
    } catch (Exception e) {
    }
  }

  /**
   * Action byte selects the guild sub-message. Actions 1 to 4 need the session to already hold a
   * guild, while actions 16 and 17 return quietly without one.
   */
  public final void handleGuildUpdate(Packet input) {
    try {
      byte action;
      if ((action = input.getInput().readByte()) == 0) {
        if (GameScreen2.session.guild == null) {
          // Arguments are evaluated left to right, so the short is read before the UTF string,
          // matching the else branch.
          GameScreen2.session.guild = new Renderer(input.getInput().readShort(),
              input.getInput().readUTF());
        } else {
          GameScreen2.session.guild.guildId = input.getInput().readShort();
          GameScreen2.session.guild.guildName = input.getInput().readUTF();
        }
      } else if (action == 1) {
        if (GameScreen2.session.guild == null) {
          // Without a local guild the rest of the payload is left unread and a request with code 9
          // is sent instead.
          Network.getInstance().send((byte) 9, "", 0, (byte) 0);
          return;
        }
        String name = input.getInput().readUTF();
        byte rank   = input.getInput().readByte();
        Friend member;
        if ((member = MenuPanel.findItemByName(name)) != null) {
          member.rank = rank;
          // When the updated member is the player, the player's own rank is mirrored into
          // Hero.maxLevel.
          if (member.name.compareTo(GameScreen2.session.playerName) == 0) {
            Hero.maxLevel = rank;
          }
        }
      } else if (action == 2) {
        if (GameScreen2.session.guild == null) {
          Network.getInstance().send((byte) 9, "", 0, (byte) 0);
          return;
        }
        Renderer guildInfo;
        guildInfo       = GameScreen2.session.guild;
        short id        = input.getInput().readShort();
        String name     = input.getInput().readUTF();
        short exp       = input.getInput().readShort();
        int power1      = input.getInput().readInt();
        int power2      = input.getInput().readInt();
        byte status     = input.getInput().readByte();
        byte level      = input.getInput().readByte();
        int goldCost    = input.getInput().readInt();
        String newsText = input.getInput().readUTF();
        guildInfo.emblem = id;
        guildInfo.title = name;
        guildInfo.experience = exp;
        guildInfo.funds = power1;
        guildInfo.fundsLimit = power2;
        guildInfo.status = status;
        guildInfo.level = level;
        guildInfo.cost = goldCost;
        guildInfo.notice = GameMidlet.formatText(newsText);
        // the first full guild info opens the guild panel
        if (Hero.lastState == 0) {
          if (GameState3.menuPanel == null) {
            GameState3.menuPanel = new MenuPanel(GameScreen2.session.guild);
          }
          GameState3.menuPanel.showPage(GameState3.nextScreen);
          Hero.lastState = 1;
        }
        // These two fields come last in the payload, so they are read after the panel logic and
        // are stored whether or not the panel opened.
        GameScreen2.session.guild.policy = input.getInput().readByte();
        GameScreen2.session.guild.rankPoints = input.getInput().readInt();
      } else if (action == 3) {
        if (GameScreen2.session.guild == null) {
          Network.getInstance().send((byte) 9, "", 0, (byte) 0);
          return;
        }
        // Count is a signed byte; a value above 127 reads as negative and the loop reads no
        // records.
        byte count = input.getInput().readByte();
        for (int idx = 0; idx < count; idx++) {
          readUnitInfo(input);
        }
        // Refreshes the member view for ten ticks after a batch of member records.
        Frame.refreshTicks = 10;
      } else if (action == 4) {
        if (GameScreen2.session.guild == null) {
          Network.getInstance().send((byte) 9, "", 0, (byte) 0);
          return;
        }
        short level = input.getInput().readShort();
        short bonus = input.getInput().readShort();
        // Exactly five bonus shorts follow level and bonus; the array replaces the guild's
        // previous one.
        short[] skillBonuses = new short[5];
        for (int i = 0; i < skillBonuses.length; i++) {
          skillBonuses[i] = input.getInput().readShort();
        }
        GameScreen2.session.guild.techPoints = bonus;
        GameScreen2.session.guild.techLevel = level;
        Renderer guildInfo2 = GameScreen2.session.guild;
        guildInfo2.skillBonuses = skillBonuses;
      } else if (action == 5) {
        short actorId;
        Actor actor;
        // If no actor has this id, none of the remaining fields are read.
        if ((actor = Actor.findActor(actorId = input.getInput().readShort(), (byte)0)) != null) {
          short guildId = input.getInput().readShort();
          short exp = input.getInput().readShort();
          byte rank = input.getInput().readByte();
          if (actor.guild == null) {
            actor.guild = new Renderer(guildId, exp, rank);
          } else {
            actor.guild.guildId = guildId;
            actor.guild.emblem = exp;
            actor.guild.rank = rank;
          }
          // Only the player's own actor drives Hero.maxLevel.
          if (actor == GameScreen2.session) {
            Hero.maxLevel = rank;
          }
          byte status;
          status = input.getInput().readByte();
          actor.guild.memberStatus = status;
        }
        if (actor.menu != null) {
          actor.menu.refresh();
        }
      } else if (action == 8) {
        if (GameScreen2.session.guild != null && GameState3.menuPanel != null) {
          // A single message is appended, and the chat page is shown even if it was on another
          // page.
          handleMessage(input, 0);
          GameState3.menuPanel.showPage(GameState3.menuPanel.chatList);
        }
      } else if (action == 7) {
        Friend.showNotice(input.getInput().readInt(), (byte) 6, input.getInput().readUTF(),
            Strings.noticeTitle, 0, 0);
      } else if (action == 9) {
        if (GameScreen2.session.guild != null && GameState3.menuPanel != null) {
          // Clears the guild's stored message list, then reads count2 messages one after another
          // from the same stream.
          GameScreen2.session.guild.messages.clear();
          short count2 = input.getInput().readShort();
          for (int idx = 0; idx < count2; idx++) {
            handleMessage(input, 0);
          }
        }
      } else if (action == 11) {
        if (GameScreen2.session.guild != null && GameState3.menuPanel != null) {
          short id2;
          ChatBubble list;
          int totalHeight = 0;
          boolean found = false;
          int j;
          MessageRow row;
          id2 = input.getInput().readShort();
          list = GameState3.menuPanel.chatList;
          // the rows of one message are adjacent; stop after the last one
          for (j = 0; j < list.rows.size(); j++) {
            row = (MessageRow) list.rows.get(j);
            // Removing at j and stepping j back keeps the index on the element that moved into
            // slot j.
            if (row.messageId == id2) {
              list.rows.remove(j);
              j--;
              found = true;
            } else if (found) {
              break;
            }
          }
          totalHeight = list.viewHeight;
          if (list.header != null) {
            totalHeight -= list.header.extent;
          }
          // Scroll range is rows times row height minus the visible height. For example, 10 rows
          // of height 12 with viewHeight 100 and header extent 20 gives 120 - 80 = 40. The scroll
          // bar extent is changed only when the range is positive.
          list.scrollMax = list.rows.size() * GameState3.rowHeight - totalHeight;
          if (list.scrollMax > 0) {
            if (list.scrollMax != list.scrollBar.extent) {
              list.scrollBar.extent = list.scrollMax;
            }
          }
        }
      } else if (action == 10) {
        short actorId2;
        Actor actor;
        if ((actor = Actor.findActor(actorId2 = input.getInput().readShort(), (byte)0)) != null) {
          // Action 10 drops an actor's guild; if it is the player and the guild panel is on
          // screen, the panel is closed and discarded.
          if (actor.guild != null) actor.guild = null;
        }
        if (actor == GameScreen2.session) {
          if (GameState3.activeScreen == GameState3.menuPanel) {
            GameState3.nextScreen.close();
            GameState3.menuPanel = null;
            // -1 is neither the 0 nor the 1 that action 2 tests for, so a later action 2 does not
            // reopen the panel.
            Hero.lastState = -1;
          }
        }
      } else if (action == 12) {
        if (GameScreen2.session.guild != null && GameState3.menuPanel != null) {
          byte inner;
          // Inner byte 0 adds or updates one member record and 1 removes a member by name; the
          // member page is shown afterwards in both cases.
          if ((inner = input.getInput().readByte()) == 0) {
            readUnitInfo(input);
          } else if (inner == 1) {
            String removedName;
            MenuPanel.removeItemByName(removedName = input.getInput().readUTF());
          }
          GameState3.menuPanel.showPage(GameState3.menuPanel.background);
        }
      } else if (action == 13) {
        int id3;
        id3 = input.getInput().readInt();
        // The timer is set from the first int; the second int becomes the player's own
        // contribution, found by actor id.
        Panel4.timer.setTime(id3);
        int count3;
        Friend item;
        count3 = input.getInput().readInt();
        if ((item = MenuPanel.findMemberById(
            ((Actor) GameScreen2.session).actorId)) != null) {
          item.contribution = count3;
        }
      } else if (action == 14) {
        if (GameScreen2.session.guild != null && GameState3.menuPanel != null) {
          String text  = input.getInput().readUTF();
          GameScreen2.session.guild.notice = text;
          // The notice is wrapped 6 pixels narrower than the page.
          GameState3.menuPanel.nextScreen.setText(text, GameState3.menuPanel.nextScreen.width - 6);
          GameState3.menuPanel.showPage(GameState3.menuPanel.nextScreen);
        }
      } else if (action == 15) {
        short[] skillIds = new short[5];
        // Five slot ids are always read. Hero slots past the fifth keep their ids, and if there
        // are fewer than five slots the extra ids are dropped.
        for (int i = 0; i < 5; i++) {
          skillIds[i] = input.getInput().readShort();
        }
        for (int i = 0; i < Hero.skillSlots.length; i++) {
          SkillInfo sk;
          sk = Hero.skillSlots[i];
          if (i < skillIds.length) {
            sk.slotId = skillIds[i];
          }
        }
      } else if (action == 16) {
        if (GameScreen2.session.guild == null) {
          return;
        }
        GameScreen2.session.guild.fundsLevel = input.getInput().readByte();
        GameScreen2.session.guild.funds = input.getInput().readInt();
      } else if (action == 17) {
        if (GameScreen2.session.guild == null) {
          return;
        }
        GameScreen2.session.guild.activity = input.getInput().readInt();
        GameScreen2.session.guild.activityLimit = input.getInput().readInt();
      } else if (action == 19) {
        // Delegates to handleOptionList with the hero's action list and code 110.
        handleOptionList(input, Hero.actionList, (byte) 110);
      } else if (action == 20) {
        if (GameScreen2.session.guild != null && GameState3.menuPanel != null) {
          ((ChatBubble) GameState3.menuPanel.footer).rows.clear();
          // Messages are read until the stream is empty, so this action has no count field and
          // must be the last data in the packet.
          while (input.getInput().available() > 0) {
            handleMessage(input, 1);
          }
          GameState3.menuPanel.showPage(GameState3.menuPanel.footer);
        }
      } else if (action == 21) {
        String sceneName;
        sceneName = input.getInput().readUTF();
        // An open lobby scene is closed before the scene change.
        if (GameState3.activeScreen == GameState3.lobbyScene) {
          GameState3.nextScreen.close();
        }
        GameState3.changeScene(sceneName);
      }
    } catch (Exception e2) {
      e2.printStackTrace();
    }
  }

  /**
   * Reads one member record and merges it into the guild member list. The lookup is by name, so
   * the id is used only when a new Friend is created. Callers must ensure the session has a guild.
   */
  private static void readUnitInfo(Packet input) {
    try {
      Friend unit;
      short   id      = input.getInput().readShort();
      String  name    = input.getInput().readUTF();
      unit = MenuPanel.findItemByName(name);
      boolean isNew   = false;
      if (unit == null) {
        unit = new Friend(id);
        isNew = true;
      }
      unit.name = name;
      unit.level = input.getInput().readShort();
      unit.rank = input.getInput().readByte();
      unit.contribution = input.getInput().readShort();
      unit.jobId        = input.getInput().readShort();
      unit.titleId      = input.getInput().readShort();
      unit.headId       = input.getInput().readShort();
      unit.bodyId       = input.getInput().readShort();
      unit.weaponId     = input.getInput().readShort();
      unit.onlineState = input.getInput().readByte();
      // Only members not found by name are appended, so a repeated record updates the existing
      // entry instead of duplicating it.
      if (isNew)
        GameScreen2.session.guild.members.add(unit);
      if (name.compareTo(GameScreen2.session.playerName) == 0)
        Hero.maxLevel = unit.rank;
      // Member data is still stored when no guild panel exists; only the redraw is skipped.
      if (GameState3.menuPanel == null) return;
      GameState3.menuPanel.background.refresh();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads a fixed header (chat type, id, sender id, sender name, text, time). Type 0 appends it to
   * the guild chat list and type 1 lays it out as a bubble in the footer. Both paths need
   * GameState3.menuPanel to be set.
   */
  private static void handleMessage(Packet input, int type) {
    try {
      byte chatType;
      short textId;
      short senderId;
      String senderName;
      String messageText;
      chatType   = input.getInput().readByte();
      textId     = input.getInput().readShort();
      senderId   = input.getInput().readShort();
      senderName = input.getInput().readUTF();
      messageText = input.getInput().readUTF();
      // Server time is stored relative to GameState3.serverTime.
      long timestamp = input.getInput().readLong() - GameState3.serverTime;
      if (type == 0) {
        MessageList list;
        list = GameState3.menuPanel.chatList;
        long time = timestamp;
        byte mode = chatType;
        String text = messageText;
        String name = senderName;
        short sender = senderId;
        short msgId = textId;
        String memberRole = "";
        Friend member;
        // A role label is shown only when the sender is a known guild member.
        if ((member = MenuPanel.findItemByName(name)) != null) {
          memberRole = Friend.rankName(member.rank);
        }
        // Chat types map to row styles: -1 is 1 for the player's own messages and 0 for others, 1
        // is style 3 with an extra flag, -2 is style 2, -3 is a system message with the name shown
        // as the role, and -4 is style 5. Any other type is read and discarded.
        if (mode == -1) {
          if (sender == ((Actor) GameScreen2.session).actorId) {
            list.addMessage(msgId, text, name, memberRole, (byte) 1, (byte) -1, sender, time);
          } else {
            list.addMessage(msgId, text, name, memberRole, (byte) 0, (byte) -1, sender, time);
          }
        } else if (mode == 1) {
          list.addMessage(msgId, text, name, "", (byte) 3, (byte) 1, sender, time);
        } else if (mode == -2) {
          list.addMessage(msgId, text, name, "", (byte) 2, (byte) -1, sender, time);
        } else if (mode == -3) {
          list.addMessage(msgId, text, Strings.systemSender, name, (byte) 3, (byte) -1, sender, time);
        } else if (mode == -4) {
          list.addMessage(msgId, text, name, memberRole, (byte) 5, (byte) -1, sender, time);
        }
      } else if (type == 1) {
        ChatBubble bubble;
        bubble = GameState3.menuPanel.footer;
        long time = timestamp;
        String text = messageText;
        String name = senderName;
        ChatBubble chat;
        long t = time;
        chat = bubble;
        MenuPanel.findItemByName(name);
        // An empty message text adds no rows.
        if (text.length() > 0) {
            // The sender name goes on its own first line above the text.
            text = new StringBuffer(String.valueOf(name))
            .append("\n").append(text).toString();
          String[] lines;
          // Wraps to the screen width minus 12 pixels.
          lines = Fonts.normal.wrap(text, GameState3.screenInfo.width - 12);
          MessageRow[] pieces;
          if ((pieces = ChatBubble.buildPieces(lines, (byte)0)) != null) {
            for (int i = 0; i < pieces.length; i++) {
              if (i == 0) {
                // The first piece records the total row count including the time spacer added
                // below, so 3 pieces give a lineCount of 4.
                pieces[0].lineCount = (byte) (pieces.length + 1);
                pieces[0].style = 9;
              }
              chat.rows.add(pieces[i]);
            }
            // an empty row carries the message time
            MessageRow spacer;
            (spacer = new MessageRow("", (byte)0)).time = t;
            spacer.prepare();
            chat.rows.add(spacer);
          }
          chat.updateHeight();
          // The bubble is laid out with the wrapped line count only when its content overflows.
          if (chat.scrollMax > 0)
            chat.layoutBubble(lines.length, (byte)1);
        }
      }
    } catch (Exception e2) {
      e2.printStackTrace();
    }
  }

  /**
   * Mode 0 opens a fresh item-action panel, 1 puts an inventory item into a trade slot, 3 sets the
   * panel text and a difficulty byte, and 2 shows a confirmation prompt. Exceptions are swallowed
   * silently.
   */
  public final void handleTradeRequest(Packet input) {
    try {
      byte mode;
      // Every non-zero mode makes sure the panel exists before its fields are written; mode 0
      // replaces it in every case.
      if ((mode = input.getInput().readByte()) != 0) {
        if (ItemActionPanel.instance == null) {
          ItemActionPanel.instance = new ItemActionPanel((byte) 7, -1);
        }
      }
      if (mode == 0) {
        (ItemActionPanel.instance = new ItemActionPanel((byte) 7, -1)).show(GameState3.nextScreen);
      } else if (mode == 1) {
        byte slot;
        short itemIndex;
        slot = input.getInput().readByte();
        itemIndex = input.getInput().readShort();
        Item item;
        // The item is looked up as kind 3 in the hero's inventory; if it is not found, the slot is
        // left unchanged.
        if ((item = Item.findByKindAndId((byte) 3, itemIndex, Hero.inventoryList)) != null) {
          if (slot == 0) {
            itemId = itemIndex;
          } else if (slot == 1) {
            portalId = itemIndex;
          }
          // The slot gets a new item with count 1 built from the found item's ids, grade and bind
          // state.
          Session.slots[slot] = new Item((byte) 3, item.kindId, item.templateId,
              (short) 1, item.grade, item.bindState);
        }
      } else if (mode == 3) {
        String message;
        message = input.getInput().readUTF();
        ItemActionPanel.instance.text = message;
        difficulty = input.getInput().readByte();
        ItemActionPanel.instance.state = 1;
      } else if (mode == 2) {
        // The prompt text is the prefix, the counter, a space, the suffix and "?", so a counter of
        // 5 gives prefix5, a space, the suffix and a question mark. The count button shows the
        // same number.
        ItemActionPanel.instance.counter = input.getInput().readShort();
        ObjectList buttons;
        buttons = new ObjectList();
        MenuButton countBtn;
        (countBtn = new MenuButton(new StringBuffer(
            String.valueOf(ItemActionPanel.instance.counter)).toString(),
            4, this)).setClickArea(Widget.actionIcon, 1, 1, 0);
        buttons.add(countBtn);
        buttons.add(new MenuButton(Strings.cancelText, 1, 0, this));
        GameState3.showPrompt(new StringBuffer(String.valueOf(Strings.promptPrefix))
            .append(ItemActionPanel.instance.counter).append(" ").append(Strings.promptSuffix)
            .append("?").toString(), buttons, false);
      }
    } catch (Exception ex) {
    }
  }

  /**
   * Mode 0 appends a new effect, 1 updates value and remaining time, 2 switches to state 1 with a
   * count, and 3 switches to state 3. Modes 1 to 3 change only the first effect whose kind matches
   * and do nothing when none matches.
   */
  public static void handleBuffUpdate(Packet input) {
    try {
      byte mode;
      if ((mode = input.getInput().readByte()) == 0) {
        byte effectType   = input.getInput().readByte();
        int value         = input.getInput().readInt();
        int duration      = input.getInput().readInt();
        StatusEffect effect;
        (effect = new StatusEffect(effectType)).value = value;
        effect.duration      = duration;
        GameScreen2.bigBossList.add(effect);
      } else if (mode == 1) {
        byte effectType = input.getInput().readByte();
        int value       = input.getInput().readInt();
        int duration    = input.getInput().readInt();
        for (int i = 0; i < GameScreen2.bigBossList.size(); i++) {
          StatusEffect bb;
          bb = (StatusEffect) GameScreen2.bigBossList.get(i);
          if (bb.kind == effectType) {
            bb.currentValue = value;
            bb.remaining    = duration;
            break;
          }
        }
      } else if (mode == 2) {
        byte effectType = input.getInput().readByte();
        int count       = input.getInput().readInt();
        for (int i = 0; i < GameScreen2.bigBossList.size(); i++) {
          StatusEffect bb;
          bb = (StatusEffect) GameScreen2.bigBossList.get(i);
          if (bb.kind == effectType) {
            bb.setMode((byte)1);
            bb.count = count;
            break;
          }
        }
      } else if (mode == 3) {
        byte effectType = input.getInput().readByte();
        for (int i = 0; i < GameScreen2.bigBossList.size(); i++) {
          StatusEffect bb;
          bb = (StatusEffect) GameScreen2.bigBossList.get(i);
          if (bb.kind == effectType) {
            bb.setMode((byte)3);
            break;
          }
        }
      }
    } catch (Exception ex) {
    }
  }

  /**
   * Mode 0 spawns a new unit or re-applies position and state to an existing actor; the field
   * order on the wire is x, id, y, state. Mode 1 skips one short and hides the actor.
   */
  public static void handleEntityUpdate(Packet input) {
    try {
      byte mode;
      if ((mode = input.getInput().readByte()) == 0) {
        short x     = input.getInput().readShort();
        short actorId = input.getInput().readShort();
        short y     = input.getInput().readShort();
        byte state  = input.getInput().readByte();
        Actor actor;
        if ((actor = Actor.findById(actorId)) == null) {
          GameScreen2.addObject(new UnitSpawn(x, actorId, y, state));
        } else {
          actor.applySpawn(x, y, state);
        }
      } else if (mode == 1) {
        input.getInput().readShort();
        short id;
        Actor actor;
        if ((actor = Actor.findById(id = input.getInput().readShort())) == null)
          return;
        actor.hidden = true;
      }
    } catch (Exception e) {
    }
  }

  public static void handleServerList(Packet input) {
    try {
      short id    = input.getInput().readShort();
      String name = input.getInput().readUTF();
      // The server count is a signed byte; a negative value throws when the array is created, and
      // the exception is caught below.
      String[] servers = new String[input.getInput().readByte()];
      for (int i = 0; i < servers.length; i++) {
        servers[i] = input.getInput().readUTF();
      }
      GameState3.serverList = GameState3
          .createDialog(servers, name, id);
    } catch (Exception e2) {
      e2.printStackTrace();
    }
  }

  public static void handleDialogOpen(Packet input) {
    try {
      // Value 1 adds an extra line to the dialog.
      byte modeEnabled = input.getInput().readByte();
      DialogHost.cancelButton = new MenuButton(
          Strings.closeText, 3, GameState3.dialogOwner);
      DialogHost.dialog = new Dialog();
      DialogHost.dialog.setup(Strings.dialogTitle,
          Strings.dialogMessage, (short) 0, DialogHost.cancelButton, Strings.dialogHint);
      if (modeEnabled == 1) {
        DialogHost.dialog.addLine(Strings.dialogExtra);
      }
      GameState3.showDialog(DialogHost.dialog);
    } catch (Exception e) {
    }
  }

  /**
   * Every packet first resets phase and the pending scene's offset, then reads a warp id. The
   * packet is either held for later or passed on at once to onSceneUpdate with that id.
   */
  public final void handlePacket(Packet input) {
    try {
      this.phase = 0;
      GameState3.pendingScene.offset = GameState3.pendingScene.defaultOffset;
      short warpId;
      // the packet is kept and handled later when tryWarp accepts its id
      if (tryWarp(warpId = input.getInput().readShort())) {
        // The held packet's stream has already moved past the id, so whoever handles it later gets
        // the id from mode.
        this.mode      = warpId;
        this.packet   = input;
        this.hasPending = true;
        return;
      }
      onSceneUpdate(input, warpId);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
