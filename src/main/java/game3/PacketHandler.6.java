/*
 * Decodes server messages from a PacketBuffer's input stream and applies them to the client's
 * shared static state: the hero, the actor lists, the HUD, chat, menus and screens. Each handler
 * reads fields in the exact order and width the server writes them, so changing one read shifts
 * every later field in that message. Most handlers catch and drop exceptions, so a short or bad
 * packet keeps whatever was assigned before the failure. handleDataVersions compares table
 * versions with those stored in Network, loads saved copies or asks for fresh ones, and then
 * resumes the login or lobby flow.
 */
package game3;

import game3.com.silvershield.onepiece.GameMidlet;
import java.io.DataInputStream;

/**
 * Only readPlayerItem needs an instance; every other handler is static and works only on the
 * packet it is given.
 */
public final class PacketHandler extends Widget
{
  public PacketBuffer connection = null;

  private static short lastRequestId;
  private static short lastResponseId;

  /**
   * Reads an int id, a UTF name, six shorts, then exp and gold ints. The six shorts go, in read
   * order, to setX, setY, attack, defense, str and vit. If a read fails, the partly filled Friend
   * is returned, or null if the id itself could not be read.
   */
  private static Friend readCharacterInfo(PacketBuffer packet)
  {
    Friend character = null;
    try
    {
      int userId = packet.getInput().readInt();
      (character = new Friend(userId)).name = packet.getInput().readUTF();
      // compareTo returns 0 only for identical strings, so the isSelf match is case-sensitive.
      if (character.name.compareTo(GameWorldScreen.hero.name) == 0) {
        character.isSelf = true;
      }
      short stamina = packet.getInput().readShort();
      short health = packet.getInput().readShort();
      short attack = packet.getInput().readShort();
      short defense = packet.getInput().readShort();
      short speed = packet.getInput().readShort();
      short intellect = packet.getInput().readShort();

      character.actor = new Actor2();
      character.actor.setX((short)stamina);
      character.actor.setY((short)health);
      character.actor.attack = (short)attack;
      character.actor.defense = (short)defense;
      ((Actor2)character.actor).str = ((short)speed);
      character.actor.vit = ((short)intellect);
      character.actor.exp = packet.getInput().readInt();
      character.actor.gold = packet.getInput().readInt();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return character;
  }

  /**
   * The id here is a short, not an int as in readCharacterInfo. The name is passed through
   * normalizeText but the guild is not. A failed read returns the partial Friend, or null.
   */
  private static Friend readCharacterBrief(PacketBuffer packet) {
    Friend character = null;
    try {
      short userId = packet.getInput().readShort();
      character = new Friend(userId);
      character.name = GameMidlet.normalizeText(packet.getInput().readUTF());
      character.guild = packet.getInput().readUTF();
      character.level = packet.getInput().readShort();
      character.job = packet.getInput().readShort();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return character;
  }

  /**
   * Type 0 uses the regular font and type 1 the bold font for fontId; any other type leaves the
   * font null.
   */
  public static void handleServerInfo(PacketBuffer packet)
  {
    try
    {
      byte type = packet.getInput().readByte();
      String messageText = GameMidlet.normalizeText(packet.getInput().readUTF());
      byte fontId = packet.getInput().readByte();
      ChatMessage message = new ChatMessage(messageText, type);
      Font font = null;
      if (type == 0)
        font = Widget.getFont(fontId);
      if (type == 1)
        font = Widget.getBoldFont(fontId);
      message.setFont(font);
      // the sequence number is optional
      try {
        // readShort throws at the end of the stream, and catching it here keeps the outer catch
        // from dropping a message that has no trailing number.
        message.sequence = packet.getInput().readShort();
      } catch (Exception e2) {
      }
      // The message is queued only after its font and optional sequence have been set.
      Art.addMessage(message);

      (
        new StringBuffer("vao day info server info=")
        .append(messageText)).toString();
    } catch (Exception ignored) {
    }
  }

  /**
   * Versions are read in this order: monster, potion, item attribute, one skipped short, name map,
   * name/potion/quest, one skipped short, image, upgrade and potion clan. For each table a
   * mismatch sends that table's own request code, and a match loads the saved resource.
   */
  public static void handleDataVersions(PacketBuffer packet) {
    try {
      short monsterData = packet.getInput().readShort();
      short potionData = packet.getInput().readShort();

      // each table is loaded from local storage when its saved version matches, otherwise it is requested again
      if (!Game.loading) {
        DataInputStream jis;
        // For example, if the server sends 5 and Network.monsterDataId is 4, request 15 is sent
        // and dataMon is not read.
        if (monsterData != Network.monsterDataId) {
          Network.getSender().request((byte)15);
        } else {
          jis = Game2.openResource("dataMon");
          Monster.load(jis, false);
        }
        if (potionData != Network.potionDataId) {
          Network.getSender().request((byte)28);
        } else {
          jis = Game2.openResource("dataPotion");
          Items.load(jis, false, (byte)4);
        }
      } else {
        // While loading, the monster and potion versions are read to keep the stream aligned but
        // are never compared.
        PlayScreen.started = true;
      }

      DataInputStream is;
      short itemData;
      if ((itemData = packet.getInput().readShort()) != Network.attriDataId) {
        Network.getSender().request((byte)2);
      } else {
        is = Game2.openResource("dataAttri");
        Item.load(is, false);
      }

      // This short is read and discarded so that the name map version lands on the next read.
      packet.getInput().readShort();

      short nameMapData = packet.getInput().readShort();
      if (nameMapData != Network.nameMapDataId) {
        Network.getSender().request((byte)6);
      } else {
        is = Game2.openResource("dataNameMap");
        Config.load(is, false);
      }
      short namePotionData = packet.getInput().readShort();
      if (namePotionData != Network.namePotionQuestId) {
        Network.getSender().request((byte)7);
      } else {
        is = Game2.openResource("dataNamePotionquest");
        Quest.load(is, false);
      }

      // This short is discarded as well, keeping the image version aligned.
      packet.getInput().readShort();
      short imageData = packet.getInput().readShort();
      if (imageData != Network.imageVersion) {
        // -1 means no image version is known yet, so there is nothing to reset. For example, a
        // stored -1 and a received 3 skip the reset, store 3 and save it.
        if (Network.imageVersion != -1) {
          GameMidlet.resetImageData();
        }

        Network.imageVersion = imageData;
        Game2.saveVersionImage(imageData, "VerdataImageSave");
      }

      short upgradeData = packet.getInput().readShort();
      if (upgradeData != Network.upgradeDataId) {
        Network.getSender().request((byte)12);
      } else {
        is = Game2.openResource("dataUpgradeSave");
        UpgradeDataLoader.load(is, false);
      }

      short potionClanData = packet.getInput().readShort();
      if (potionClanData != Network.potionClanDataId) {
        Network.getSender().request((byte)29);
      } else {
        is = Game2.openResource("dataPotionClan");
        Items.load(is, false, (byte)8);
      }
      // This runs after every table has been either loaded or requested.
      LoadState.needsRedraw = true;

      Game.reset();
      // On the login screen, login is sent again with the current user and password field text. On
      // the lobby screen, the dialog host is activated instead.
      if (Game.currentScreen == Game.loginScreen)
        Game.loginScreen.login(false, (byte)0, Game.loginScreen.userField.getText(), Game.loginScreen.passField.getText());
      else if (Game.currentScreen == Game.lobbyScreen)
      {
        DialogHost.setActive(true);
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Type 21 adds an NPC id before the title. Each entry then holds a type byte, a UTF name, a
   * short id, an int value and a category byte.
   */
  public static void handleNpcMenu(PacketBuffer packet) {
    try {
      byte menuType = packet.getInput().readByte();
      short npcId = -1;
      if (menuType == 21) {
        npcId = packet.getInput().readShort();
      }
      if (GameWorldScreen.lockedChannel) {
        // The id has already been read, so clearing it afterwards keeps the stream aligned while
        // dropping the NPC link.
        npcId = -1;
      }
      String title = packet.getInput().readUTF();
      String description = packet.getInput().readUTF();
      // A negative count throws when the array is created; the catch prints it and no menu is
      // shown.
      byte itemCount = packet.getInput().readByte();

      Projectile[] items = new Projectile[itemCount];
      for (int i = 0; i < itemCount; i++) {
        byte itemType = packet.getInput().readByte();
        String itemName = packet.getInput().readUTF();
        short itemId = packet.getInput().readShort();
        int itemValue = packet.getInput().readInt();
        byte itemCategory = packet.getInput().readByte();
        // Each entry's id is its position in the list and its position is 0,0; the int value goes
        // into power.
        items[i] = new Projectile((short)i, itemType, itemName, 0, 0, itemId, itemCategory);
        items[i].power = itemValue;
      }

      MenuState menu = new MenuState();
      // Types 23 and 24 do not open a menu. They place a projectile at the hero's position,
      // carrying the entries as choices, with codes 325 and 326 respectively. Type 22 stores the
      // menu, bound to the hero, in Game.npcMenu without switching screens. Every other type makes
      // it the current screen.
      if (menuType == 23) {
        Projectile pack = new Projectile((short)-1, (byte)4, Strings.bossTitle, GameWorldScreen.hero.posX, GameWorldScreen.hero.posY, (short)325, (byte)4);

        ((Actor2)pack).choices = items;
        GameWorldScreen.addProjectile(pack);
      }
      else if (menuType == 24) {
        Projectile pack = new Projectile((short)-1, (byte)4, Strings.bossTitle, GameWorldScreen.hero.posX, GameWorldScreen.hero.posY, (short)326, (byte)4);

        ((Actor2)pack).choices = items;
        GameWorldScreen.addProjectile(pack);
      } else if (menuType == 22) {
        menu.configure(menuType, title, description, items, npcId, GameWorldScreen.hero);
        Game.npcMenu = menu;
      } else {
        menu.configure(menuType, title, description, items, npcId);
        Game.setScreen(menu);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void handleNotice(PacketBuffer packet) {
    try {
      // Only type 0 is decoded; other types return before reading their body.
      byte type = packet.getInput().readByte();
      if (type != 0) {
        return;
      }
      short userId = packet.getInput().readShort();
      String message = packet.getInput().readUTF();
      short pageId = packet.getInput().readShort();
      byte channel = 0;
      // The channel byte is optional. When nothing is left in the stream it stays 0.
      if (packet.getInput().available() > 0) {
        channel = packet.getInput().readByte();
      }
      Friend.show(userId, (byte)3, message, Strings.notice, pageId, channel);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Reads a fixed header, then one id per target, then an end type. scope 1 makes the actor given
   * by effectId and effectType play action 1, unless that actor is the hero.
   */
  public static void handleSkillResult(PacketBuffer packet) {
    try {
      byte scope = packet.getInput().readByte();
      short ownerId = packet.getInput().readShort();
      short effectId = packet.getInput().readShort();
      byte effectType = packet.getInput().readByte();

      short hitX = packet.getInput().readShort();
      short hitY = packet.getInput().readShort();

      int killExp = packet.getInput().readInt();

      byte dropFlag = packet.getInput().readByte();

      byte targetCount = packet.getInput().readByte();

      if (scope == 1) {
        Actor2 cha = Actor2.findActor(effectId, effectType);
        if ((cha != null) && (cha != GameWorldScreen.hero)) {
          cha.playAction((byte)1, hitY, (short)0);
        }

      }

      Actor ef = new Actor(ownerId);
      ef.init(killExp);
      // ownerId is overwritten with hitX after init, replacing what the constructor set.
      ef.ownerId = hitX;

      ObjectList targets = new ObjectList();

      for (int i = 0; i < targetCount; i++) {
        short targetId = packet.getInput().readShort();

        // Target lookups use dropFlag as the actor kind. A target that is not found consumes only
        // its id.
        Actor2 target = Actor2.findActor(targetId, dropFlag);
        if (target == null) {
          continue;
        }
        targets.add(target);
        // Only the hero's entry carries a stat block: a count byte, then that many byte/short
        // pairs, all added to ef.items.
        if (target == GameWorldScreen.hero) {
          byte statCount = packet.getInput().readByte();
          for (int k = 0; k < statCount; k++) {
            ItemSlot2 it = new ItemSlot2(packet.getInput().readByte(), packet.getInput().readShort());
            ef.items.add(it);
          }
        }

        // When ef.kind is 2057, effect 3 with ef.amount is applied before the action.
        if (ef.kind == 2057) {
          target.applyEffect((short)3, ef.amount);
        }
        target.applyAction(ef);
      }

      byte endType = packet.getInput().readByte();

      // Only end type 3 carries the three end shorts, and only then is ef marked finished and each
      // collected target refreshed.
      if (endType == 3) {
        short endX = packet.getInput().readShort();
        short endY = packet.getInput().readShort();
        short endValue = packet.getInput().readShort();

        ef.finished = true;

        ef.endX = endX;
        ef.endY = endY;
        ef.endValue = endValue;
        for (int i = 0; i < targets.size(); i++) {
          Actor2 ch = (Actor2)targets.get(i);
          ch.refresh();
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public static void handleRestoreState(PacketBuffer packet) {
    try
    {
      // World state is cleared before any bytes are read, so a read failure leaves an empty map
      // without a transition.
      PlayScreen.mode = 0;
      Game.mapView.clear();
      Game.pending.current = Game.pending.initial;

      GameWorldScreen.resetPlayers();

      Game.mapView.mapIndex = packet.getInput().readByte();
      byte kind = packet.getInput().readByte();

      ((Actor2)GameWorldScreen.hero).target = null;
      GameWorldScreen.hero.posX = packet.getInput().readShort();
      GameWorldScreen.hero.posY = packet.getInput().readShort();

      // The wire order is maxHp, hp, mp, maxMp, which differs from the pairing of the fields.
      GameWorldScreen.hero.maxHp = packet.getInput().readInt();
      GameWorldScreen.hero.hp = packet.getInput().readInt();
      GameWorldScreen.hero.mp = packet.getInput().readInt();
      GameWorldScreen.hero.maxMp = packet.getInput().readInt();
      PlayScreen.mapId = packet.getInput().readByte();
      PlayScreen.stage = packet.getInput().readShort();

      PlayScreen.paused = true;

      // The transition runs with the kind byte read near the start, after the pause flag is set.
      Game.transitionScreen.start(kind);
    } catch (Exception ex) {
    }
  }

  public static void handleItemSlots(PacketBuffer packet) {
    try {
      short userId = packet.getInput().readShort();
      byte slotCount = packet.getInput().readByte();
      // The lookup uses kind 0. If no actor is found, the assignment throws and the exception is
      // dropped without reading the slots.
      Actor2 user = Actor2.findActor(userId, (byte)0);
      // The old slot array is replaced, not merged, and its size comes from the count byte.
      user.slots = new short[slotCount];
      for (int i = 0; i < slotCount; i++) {
        short tempSlot = packet.getInput().readShort();
        user.slots[i] = tempSlot;
      }
    } catch (Exception ex) {
    }
  }

  public static void handleRawData2(PacketBuffer packet) {
    try {
      // The length is a signed byte, so a negative value throws at array creation and nothing is
      // shown.
      byte dataSize = packet.getInput().readByte();
      byte[] data = new byte[dataSize];
      for (int i = 0; i < dataSize; i++) {
        data[i] = packet.getInput().readByte();
      }
      ByteBlob dataUid = new ByteBlob();
      dataUid.load(data, (byte)0);
      Game.setScreen(dataUid);
    } catch (Exception ex) {
    }
  }

  public static void handleSystemMessage(PacketBuffer packet) {
    try {
      // Only type 0 is handled. For it, the saved login data is cleared and the form reset before
      // the text is shown.
      byte messageType = packet.getInput().readByte();
      if (messageType != 0) {
        return;
      }
      String messageText = packet.getInput().readUTF();

      Game.loginScreen.savedData = 0;

      Game.loginScreen.resetForm();

      Game.showText(messageText);
    } catch (Exception ex) {
    }
  }

  public static void handleItemUpdate(PacketBuffer packet) {
    try {
      short userId = packet.getInput().readShort();

      // Every actor with a matching id reads its own state byte and, when that byte is nonzero, an
      // int value.
      for (int i = 0; i < ActorList.actors.size(); i++) {
        Actor2 player = (Actor2)ActorList.actors.get(i);
        if (player.id != userId) {
          continue;
        }
        player.itemState = packet.getInput().readByte();
        if (player.itemState != 0)
          player.itemValue = packet.getInput().readInt();
        else {
          // A zero state carries no value bytes, so the value is set to 0 locally.
          player.itemValue = 0L;
        }

      }

    }
    catch (Exception ex)
    {
    }
  }

  public static void handleUnitDeath(PacketBuffer packet) {
    try {
      short responseId = packet.getInput().readShort();
      // For example, with the camera at x 100 and a viewport 240 wide, an actor at 50 or 400 gets
      // hp 0 and loses its target, while one at 200 is left alone.
      Actor2 player = Actor2.findActor(responseId, (byte)1);
      // only actors outside the visible area are cleared
      if ((player != null) && (
        (player.posX < Camera.current.x) || (player.posX > Camera.current.x + Viewport.width))) {
        player.hp = 0;

        player.setTarget((Actor2)null);
      }
    }
    catch (Exception ex)
    {
    }
  }

  public static void handleStatusMessage(PacketBuffer packet) {
    try {
      short statusId = packet.getInput().readShort();
      byte recordType = packet.getInput().readByte();
      short currentValue = packet.getInput().readShort();
      short maxValue = packet.getInput().readShort();
      // The highlight font marks a finished count: 3/3 or 4/3 is highlighted and 2/3 is normal.
      Font font = Font.NORMAL;
      if (currentValue >= maxValue) {
        font = Font.HIGHLIGHT;
      }

      // Type 1 names the catalog entry found by statusId. Type 5 uses statusId as an index into
      // ItemAttribute.names. Other types show nothing.
      if (recordType == 1) {
        Monster monster = Catalog.findEntry(statusId);
        Art.addText(new StringBuffer(String.valueOf(Strings.levelLabel)).append(" ").append(monster.label).append(": ").append(currentValue).append("/").append(maxValue).toString(), font);
      }
      else if (recordType == 5) {
        // An index past the end of the names table returns without adding text.
        if (statusId >= ItemAttribute.names.length) {
          return;
        }
        Art.addText(new StringBuffer(String.valueOf(Strings.expLabel)).append(" ").append(ItemAttribute.names[statusId]).append(": ").append(currentValue).append("/").append(maxValue).toString(), font);
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public static void handleUnitEffect(PacketBuffer packet) {
    try {
      short targetId = packet.getInput().readShort();
      byte targetKind = packet.getInput().readByte();
      short xPos = packet.getInput().readShort();
      short yPos = packet.getInput().readShort();

      Actor2 target = Actor2.findActor(targetId, targetKind);
      // No effect is added when the actor is missing or isDisplayable returns true.
      if ((target == null) || (target.isDisplayable())) {
        return;
      }
      // Effect 56 is placed at the sent coordinates and uses the target's facing.
      GameWorldScreen.addEffect((short)56, 0, xPos, yPos, targetId, targetKind, (byte)target.facing, target);
    }
    catch (Exception ex)
    {
    }
  }

  public static void handleSkillUse(PacketBuffer packet) {
    try {
      short actorId = packet.getInput().readShort();
      byte skillCategory = packet.getInput().readByte();

      new StringBuffer("SkillSpec cat = ")
        .append(skillCategory).toString();

      ObjectList ckxList = new ObjectList();

      Actor2 actor = Actor2.findActor(actorId, skillCategory);
      // Returning here before the skill id is read is fine, since the stream is not read again for
      // this message.
      if ((actor == null) || (actor.isDisplayable())) {
        return;
      }

      short skillId = packet.getInput().readShort();

      AnimState state = new AnimState(actor.id, actor.category);

      short levelVal = packet.getInput().readShort();

      byte direction = packet.getInput().readByte();
      Packet packObj;
      short goalPctX;
      switch (skillId)
      {
      // 10014 adds effect 69 at the actor with no coordinates. 10016 skips two shorts and adds
      // effect 70 at each hit point read.
      case 10014:
        GameWorldScreen.addEffect((short)69, 0, 0, 0, actorId, skillCategory, (byte)actor.facing, actor);

        break;
      case 10016:
        packet.getInput().readShort();
        packet.getInput().readShort();
        byte hits = packet.getInput().readByte();
        for (int i = 0; i < hits; i++) {
          Bullet b = new Bullet(packet.getInput().readShort(), packet.getInput().readShort());

          GameWorldScreen.addEffect((short)70, 0, b.targetX, b.targetY, actorId, skillCategory, (byte)actor.facing, actor);
        }
        break;
      default:
        // Any direction other than 0 or 2 becomes 0; for example, 1 becomes 0 and 2 stays 2.
        if ((direction != 0) && (direction != 2)) {
          direction = 0;
        }

        (packObj = new Packet((short)-1, skillId)).setHeader((byte)2, (short)0, levelVal);

        short damage = packet.getInput().readShort();
        goalPctX = packet.getInput().readShort();
        byte size2 = packet.getInput().readByte();
        for (int i = 0; i < size2; i++) {
          Bullet b = new Bullet(packet.getInput().readShort(), packet.getInput().readShort());

          ckxList.add(b);
        }

        // The points read above become the packet's list, and the actor performs it with one
        // AnimState built from its own id and category.
        packObj.setData(damage, goalPctX, ckxList, direction);
        ObjectList stateList = new ObjectList();
        stateList.add(state);
        actor.performSkill(packObj, stateList);
      }

    }
    catch (Exception ex)
    {
    }
  }

  public static void handleHpUpdate(PacketBuffer packet) {
    try {
      // All six fields are read before the lookup, so the stream is fully read even when the actor
      // is missing.
      short actorId = packet.getInput().readShort();
      byte actorKind = packet.getInput().readByte();
      int newCurrentHp = packet.getInput().readInt();
      int newMaxHp = packet.getInput().readInt();
      short idEff = packet.getInput().readShort();
      short idEf2 = packet.getInput().readShort();

      Actor2 actor = Actor2.findActor(actorId, actorKind);
      if ((actor == null) || (actor.isDisplayable())) {
        return;
      }

      actor.maxHp = newMaxHp;
      new StringBuffer("add hp eff name=")
        .append(actor.name).append(" maxhp=").append(actor.maxHp)
        .toString();

      // The change is shown as floating text. For example, hp 80 becoming 100 shows "+20", 100
      // becoming 70 shows "-30", and no change shows nothing.
      String tmp = (new StringBuffer()).append(newCurrentHp - actor.hp).toString();
      if (newCurrentHp > actor.hp) {
        tmp = (new StringBuffer("+")).append(newCurrentHp - actor.hp).toString();
      }
      if (newCurrentHp - actor.hp != 0) {
        // The text sits 3/4 of the actor's height above posY, using integer division: height 10
        // gives 10/4*3 = 6.
        GameWorldScreen.addText(tmp, actor.posX, actor.posY - actor.height / 4 * 3, (byte)3);
      }

      actor.hp = newCurrentHp;
      // An effect id of -1 means no effect is applied.
      if (idEff != -1) {
        actor.applyEffect(idEff, idEf2);
      }
      // For the hero, the current position is sent back after each HP update.
      if (actor == GameWorldScreen.hero) {
        Network.getSender().sendPosition((short)actor.posX, (short)actor.posY);
      }

      new StringBuffer("nhan update HP=")
        .append(newCurrentHp).append("  ").append(newMaxHp).append(" ideff = ")
        .append(idEff).toString();
    }
    catch (Exception ex)
    {
    }
  }

  public static void handleFileChunk(PacketBuffer packet) {
    try {
      // The chunk counter is increased before reading, so it also counts chunks whose reads fail.
      ChatManager2.count += 1;
      String filename = packet.getInput().readUTF();

      // Everything after the filename is the chunk's data, sized by what the stream still has
      // available.
      byte[] data = new byte[packet.getInput().available()];

      packet.getInput().read(data);

      DebugLog.log.add(new DataPacket(filename, data));
    }
    catch (Exception ex)
    {
    }
  }

  public static void handleTextTransfer(PacketBuffer packet) {
    try {
      String mes = packet.getInput().readUTF();
      // keys and their replacement texts alternate in the table
      for (int i = 0; i < Strings.sayKeys.length; i++)
        if (mes.compareTo(Strings.sayKeys[i]) == 0) {
          // For example, a message equal to sayKeys[2] is replaced by sayKeys[3].
          mes = Strings.sayKeys[(i + 1)];
          break;
        }
      ChatManager2.add((new StringBuffer(String.valueOf(Strings.chatPrefix))).append(mes).toString());
      // The short after the text selects the chat entry, with 0 as the first argument.
      ChatManager2.selectEntry(0, packet.getInput().readShort());
    } catch (Exception ex) {
    }
  }

  /**
   * Reads no packet. Adds an empty chat line, sets state 3, copies the log size into total, then
   * shows the chat screen.
   */
  public static void handleReconnect() {
    try {
      ChatManager2.add(Strings.chatEmpty);
      ChatManager2.state = 3;
      ChatManager2.total = DebugLog.log.size();
      Game.chatScreen.show();
    }
    catch (Exception ex)
    {
    }
  }

  public static void handleSkillList(PacketBuffer packet) {
    try {
      byte skillCount = packet.getInput().readByte();
      // an empty list hides the skill bar
      if (skillCount <= 0) {
        Art.skillListVisible = false;

        Hud.selectedIndex = -1;
        Art.selectedIndex = -1;
        return;
      }
      Art.skillListVisible = true;
      Hud.selectedIndex = -1;
      // Skill ids replace the previous array, sized by the count byte.
      Hud.skillIds = new short[skillCount];
      for (int i = 0; i < skillCount; i++) {
        Hud.skillIds[i] = packet.getInput().readShort();
      }

      // Each new list shows for 30 and starts with no entry selected.
      Art.displayTime = 30;
      Art.selectedIndex = -1;
    } catch (Exception e) {
    }
  }

  /**
   * Builds a display actor from a name, four ints (maxHp, mp, hp, maxMp), level, job and x/y
   * shorts. Clan data follows only when clanId is zero or more.
   */
  public final void readPlayerItem(PacketBuffer packet)
  {
    try
    {
      Actor2 item = new Actor2();
      item.name = packet.getInput().readUTF();

      item.maxHp = packet.getInput().readInt();
      item.mp = packet.getInput().readInt();
      item.hp = packet.getInput().readInt();
      item.maxMp = packet.getInput().readInt();

      item.level = packet.getInput().readShort();
      item.job = packet.getInput().readShort();

      item.setX((short)packet.getInput().readShort());
      item.setY((short)packet.getInput().readShort());

      short clanId = packet.getInput().readShort();

      if (clanId >= 0) {
        item.clan = new Perms();
        item.clan.clanId = clanId;
        item.clan.clanRole = packet.getInput().readShort();

        item.clan.clanName = GameMidlet.normalizeText(packet.getInput().readUTF());
      }

      byte mWear = packet.getInput().readByte();
      (new StringBuffer("size ").append(mWear)).toString();

      // Every slot starts at -1 and keeps it unless its flag byte is 1.
      short[] wear = new short[mWear];
      for (int i = 0; i < wear.length; i++) {
        wear[i] = -1;
      }
      for (int i = 0; i < mWear; i++) {
        byte check = packet.getInput().readByte();
        if (check == 1) {
          ItemSlot it = readItemDef(packet);
          // Equipment is keyed by the slot index as a decimal string; slot 2 gets the key "2".
          item.equipment.put((new StringBuffer()).append(i).toString(), it);
          wear[i] = packet.getInput().readShort();
        }
        (new StringBuffer("isWear ").append(check)).append(" mWear ").append(i).append(" = ").append(wear[i])
          .toString();
      }

      item.setWear(wear);

      byte isSubHand = packet.getInput().readByte();

      // The main hand value is always read to keep alignment, but is only stored when isSubHand is
      // 0.
      short maxMainHand = packet.getInput().readShort();

      if (isSubHand == 0) {
        item.mainHand = maxMainHand;
      }
      item.fullSet = packet.getInput().readByte();

      (new StringBuffer("fullset = ").append(item.fullSet)).toString();

      // The built actor is shown by making an ActorBinder around it the current screen.
      ActorBinder dataUid = new ActorBinder(item);
      Game.setScreen(dataUid);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public static void handleCompressedData(PacketBuffer packet) {
    try {
      // The whole remaining stream is passed as one frame buffer to parseFrames, with true as its
      // flag.
      byte[] data = new byte[packet.getInput().available()];
      packet.getInput().read(data);
      AnimatedSprite2.parseFrames(data, true);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public static void handleCounterUpdate(PacketBuffer packet) {
    try {
      // The hero's counter is replaced, not added to, by the int that is received.
      GameWorldScreen.hero.counter = packet.getInput().readInt();
    } catch (Exception ex) {
    }
  }
}
