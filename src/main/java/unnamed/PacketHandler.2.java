/*
 * Decodes server packets for the game client. Each handler reads fields from the PacketBuffer's
 * input stream in a fixed order and writes them into shared static state such as actors found
 * through Actor.find, GameWorldScreen, Config, Item caches and LocalPlayer. handleDataType
 * dispatches on a leading sub-type byte. Its blob sub-types pass the remaining bytes to a loader
 * and then to ResourceLoader.store under a fixed name, sometimes through the private helpers for
 * character parts, potions and the skill list. Every handler catches its own exceptions, so a
 * short or malformed packet stops the handler partway and leaves earlier writes in place.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class PacketHandler extends BaseHandler
{
  private short[][] frameIds = {
    {180, 181, 182},
    {183, 184, 185},
    {186, 187, 188},
    {189, 190, 191},
    {192, 193, 194}
  };
    
  public PacketBuffer connection = null;
    
  public static byte mode2;
    
  /**
   * Running index given to each skill read by loadUnitList; reset to 0 at the start of every list,
   * so indexes restart with each packet.
   */
  private static short nextIndex;
    
  public static GameImage[] menuItems;
    
  public static int cooldown;
    
  public static byte flags;
    
  /** Handle blob response: decode image and, for type 7, store it in ImageCache under imgId. */
  public final void handleBlob(PacketBuffer conn)
  {
    try {
      byte cmd = (byte)conn.input().readByte();
      short imgId = conn.input().readShort();
      // The image payload is whatever input().available() reports after the command byte and the
      // id, so the id must come before the image bytes.
      byte[] data = new byte[conn.input().available()];
      conn.input().read(data);

      // Logs the id and raw bytes before decoding, so a payload that fails in GameImage.decode is
      // still recorded.
      if (ImageCache.isEnabled())
      {
        DebugLog.log.add(new DataPacket(imgId, data));
      }
      // Decoding happens for every command byte, but the result is kept only for command 7; other
      // commands decode and discard it.
      GameImage gi = GameImage.decode(data);

      switch (cmd)
      {
        case 7:
          // The cache key is the decimal text of the id, for example imgId 42 gives the key "42".
          ImageCache.images.put(imgId + "", new ImageRef(gi));
          break;
      }
    } catch (Exception ex) { ex.printStackTrace(); }
  }
    
  /**
   * Refreshes an existing actor from a long record whose layout depends on the actor's role, the
   * room type and the flag byte, then reads up to three optional trailing stats.
   */
  public final void handleObjectUpdate2(PacketBuffer cb)
  {
    try {
      short unitId = cb.input().readShort();
      byte unitFlags = (byte)cb.input().readByte();
            
      Actor unit = Actor.find((int) unitId, unitFlags);
      // Returns before reading anything else, so the rest of the packet for an unknown actor is
      // left unread.
      if (unit == null)
        return;
            
      // Role is read here but assigned only after the following fields, because the stream order
      // puts it before facing.
      byte unitRole = (byte)cb.input().readByte();
            
      unit.facing = (byte)cb.input().readByte();
      unit.mode = (byte)cb.input().readByte();
      byte unitMode2 = cb.input().readByte();
      unit.kind = (byte)cb.input().readByte();
      unit.label = cb.input().readUTF();
      unit.role = unitRole;
      unit.level = cb.input().readShort();
      unit.exp = cb.input().readInt();
      unit.hp = cb.input().readInt();
      unit.stack = cb.input().readShort();
      unit.maxHp = cb.input().readInt();
      unit.status = (byte)cb.input().readByte();
            
      // Roles 1 and 2 end with animFrame 4 and role 3 with 2, since the branch below overrides the
      // value for roles 2 and 3.
      if (unit.role == 1)
        unit.animFrame = 4;
            
      // A non-positive hp marks the actor dead with attack(null); a living actor gets waitTicks
      // reset to 0.
      if (unit.hp <= 0)
      {
        unit.attack((Actor) null);
        unit.dead = true;
      } else {
        unit.waitTicks = 0;
      }
            
      if ((unit.role == 2) || (unit.role == 3))
      {
        // A mode byte of 3 becomes -1 for these roles before it reaches setMode further down.
        if (unitMode2 == 3)
          unitMode2 = -1;
        unit.animFrame = 4;
        if (unit.role == 3)
          unit.animFrame = 2;
        unit.partner = cb.input().readShort();
        byte dir = (byte)cb.input().readByte();
        short linkRef = cb.input().readShort();
        byte anim = (byte)cb.input().readByte();
                
        unit.setPose(2, 2);
        // The anim byte replaces the facing value read at the start of the record.
        unit.facing = anim;
        unit.linkId = linkRef;
        unit.setDirection(dir);
                
        // In room type 4 the actor gets an Inventory built from its current id, position and
        // direction.
        if (Config.roomType == 4) {
          unit.inventory = new Inventory(unit.id, unit.posX, unit.posY, 0, (byte)unit.dir);
          unit.actionIndex = 4;
        }
            
      } else {
        if (Config.roomType == 4) {
          unit.inventory = new Inventory(unit.id, unit.posX, unit.posY, 0, (byte)unit.dir);
          unit.setPose(4, 3);
          unit.speed = 100;
          unit.actionIndex = 4;
        }
        else {
          // Outside room type 4, any inventory is dropped and pose and speed take the standard
          // values.
          unit.inventory = null;
          unit.setPose(7, 7);
          unit.speed = 26;
        }
                
        unit.variant = (byte)cb.input().readByte();
        // One byte is read and ignored so the following fields stay aligned.
        cb.input().readByte();
                
        // Only flag value 2 carries the two extra text fields.
        if (unitFlags == 2) {
          unit.titleText = cb.input().readUTF();
          unit.subText = cb.input().readUTF();
        }
                
        // extraFlag is optional: it is read only when bytes remain, otherwise the old value stays.
        if (cb.input().available() > 0)
        {
          unit.extraFlag = cb.input().readByte();
        }
                
        if (Config.roomType == 3) {
          // In room type 3 the messenger drops its entry for this id before the actor refreshes.
          Messenger.get().removeEntity(unitId);
          unit.refresh();
        }
                
        if (GameWorldScreen.playMode == 1) {
          byte allyCount = 0;
          byte enemyCount = 0;
          // Renumbers slotIndex separately for kind 1 and kind 2; for kinds [1, 2, 1, 3] the slots
          // become 0, 0, 1 and the kind 3 entry is left alone.
          for (int i = 0; i < GameWorldScreen.players.size(); i++)
          {
            Actor pk = (Actor)GameWorldScreen.players.get(i);
            if (pk.kind == 1) {
              pk.slotIndex = allyCount;
              allyCount = (byte)(allyCount + 1);
            }
            else if (pk.kind == 2) {
              pk.slotIndex = enemyCount;
              enemyCount = (byte)(enemyCount + 1);
            }
          }
          // Sets pendingTarget only when a target is wanted and none is pending yet.
          if ((GameWorldScreen.hasTarget) && (GameWorldScreen.pendingTarget == null)) {
            GameWorldScreen.pendingTarget = unit;
          }
        }
      }
            
      // setMode runs after the branches so it gets the possibly remapped mode value.
      unit.spawned = true;
      unit.setMode(unitMode2);
      unit.refreshLabel();
            
      // Each of the three trailing shorts is optional; a failed read gives -1. Stat A takes the
      // first one read, then B, then C.
      short subSlot3;
      try
      {
        subSlot3 = cb.input().readShort();
      } catch (Exception e) {
        subSlot3 = -1;
      }
      unit.setStatA(subSlot3);
            
      short subSlot2;
      try
      {
        subSlot2 = cb.input().readShort();
      } catch (Exception e) {
        subSlot2 = -1;
      }
      unit.setStatB(subSlot2);
            
      short subSlot1;
      try
      {
        subSlot1 = cb.input().readShort();
      } catch (Exception e) {
        subSlot1 = -1;
      }
      unit.setStatC(subSlot1);
    } catch (Exception ex) { ex.printStackTrace(); }
  }
    
  /** Handle mob action/effect: tracks activations and constructs blast effects. */
  public static void handleMobAction(PacketBuffer cb)
  {
    try
    {
      short mobRef = cb.input().readShort();
      // A packet with only the id is accepted and ignored.
      if (cb.input().available() == 0)
        return;
      byte actionId = cb.input().readByte();
            
      // Actions for the local player's own id are skipped.
      if (mobRef == ((Actor) GameWorldScreen.playerData).id)
        return;
            
      Actor unit = Actor.find((int) mobRef, (byte)0);
      if ((unit == null) || (unit.handled))
        return;
            
      // Marked handled before dispatch, so a later action packet for the same actor returns at the
      // check above.
      unit.handled = true;
            
      // Offline, the event is only deactivated and no action or effect runs.
      if (Game.offline) {
        GameWorldScreen.deactivateEvent(mobRef, (byte)0);
        return;
      }
            
      switch (actionId)
      {
      case 1:
        unit.actionId = 8;
        if (GameWorldScreen.autoAim)
        {
          // Effect 31 appears at the actor's feet only while autoAim is on.
          GameWorldScreen.createBlastEffect((short)31, 0, unit.posX, unit.posY, (byte)unit.dir, null);
        }
        break;
      case 3:
        if ((unit.role == 2) || (unit.role == 3))
        {
          unit.actionId = 80;
        }
        else
        {
          // Searches boats for the entry with this actor's id, then spawnTable for the first row
          // whose column 0 equals the current floor.
          for (int i1 = 0; i1 < GameWorldScreen.boats.size(); i1++)
          {
            Actor element = (Inventory)GameWorldScreen.boats.get(i1);
            if (element.id != unit.id)
              continue;
            for (int i2 = 0; i2 < Config.spawnTable.length; i2++)
            {
              if (Config.spawnTable[i2][0] != Game.state.floor)
                continue;
              unit.actionId = 80;
              // Uses the row filled by data sub-type 13: column 2 minus one, the boat's x position
              // and column 4; returning here skips the blast effect.
              unit.setActionTarget((byte)(Config.spawnTable[i2][2] - 1), element.posX, Config.spawnTable[i2][4]);
              return;
            }
            // A matching boat with no row for this floor ends the search and falls through to the
            // blast effect.
            break;
          }
          // The effect is raised by half the actor's height so it centres on the body.
          GameWorldScreen.createBlastEffect((short)80, 0, unit.posX, unit.posY - unit.height / 2, (byte)unit.dir, null);
        }
        break;
      case 2:
        // Within 100 of either edge the actor walks off that side. With width 800: x 50 targets 0,
        // x 750 targets 800, x 400 or exactly 100 gets the blast effect.
        if (unit.posX < 100)
        {
          unit.actionId = 10;
          unit.moveTarget = 0;
        }
        else if (unit.posX > Game.state.width - 100)
        {
          unit.actionId = 10;
          unit.moveTarget = Game.state.width;
        }
        else {
          GameWorldScreen.createBlastEffect((short)80, 0, unit.posX, unit.posY - unit.height / 2, (byte)unit.dir, null);
        }
        break;

      default:
        GameWorldScreen.createBlastEffect((short)80, 0, unit.posX, unit.posY - unit.height / 2, (byte)unit.dir, null);
      }
    } catch (Exception ex) { ex.printStackTrace(); }
  }
    
  /** Handle data type packet: routes sub-type to appropriate resource loader. */
  public final void handleDataType(PacketBuffer cb)
  {
    try
    {
      // Sub-types not listed do nothing, and any exception is swallowed by the empty catch at the
      // end.
      switch (cb.input().readByte())
      {
      case 17:
        long serverTime = cb.input().readLong();
        // The offset is server time minus the local start, for example 5000 minus 3000 gives 2000.
        Game.timeOffset = (serverTime - Game.localStart);
        break;
      case 30:
        byte stringCount = (byte)cb.input().readByte();

        // Counts are signed bytes, so a list holds at most 127 entries; a negative count throws
        // and ends the packet silently.
        Strings.texts = new String[stringCount];
        for (int i = 0; i < stringCount; i++)
        {
          Strings.texts[i] = cb.input().readUTF();
        }
        break;
      case 21:
        byte hudFlag = (byte)cb.input().readByte();
                
        // Flag 0 gives a HUD offset of 0 and any other value 12; the cursor is refreshed and
        // updated either way.
        if (hudFlag == 0) {
          GameWorldScreen.hudOffsetY = 0;
          Cursor.refresh();
        } else {
          GameWorldScreen.hudOffsetY = 12;
          Cursor.refresh();
        }
        Cursor.update();
        break;
      case 9:
        try
        {
          // Blob sub-types take the rest of the packet as one array and parse it from a separate
          // stream.
          byte[] itemBlob = new byte[cb.input().available()];
          cb.input().read(itemBlob);

          ByteArrayInputStream bais = new ByteArrayInputStream(itemBlob);
          DataInputStream reader = new DataInputStream(bais);
                    
          Config.loadItems(reader, true);
                    
          // The raw bytes are stored only after the loader parses them without throwing.
          ResourceLoader.store(itemBlob, "dataItemMap");
        }
        catch (Exception ex) {
          break;
        }
        break;
                
      case 19:
        byte xLen = (byte)cb.input().readByte();

        Session.xList = new short[xLen];
        for (int i = 0; i < xLen; i++)
        {
          Session.xList[i] = cb.input().readShort();
        }
        byte yLen = (byte)cb.input().readByte();

        Session.yList = new short[yLen];
        for (int i = 0; i < yLen; i++)
        {
          Session.yList[i] = cb.input().readShort();
        }
        break;
      case 12:
        try
        {
          byte[] data = new byte[cb.input().available()];
          cb.input().read(data);

          ByteArrayInputStream bais = new ByteArrayInputStream(data);
          DataInputStream reader = new DataInputStream(bais);
                    
          UpgradeDataLoader.load(reader, true);
          ResourceLoader.store(data, "dataUpgradeSave");
        }
        catch (Exception ex) {
          break;
        }
        break;
      case 5:
        loadCharPart(cb);
        break;
      case 22:
        // Mode 1 sets showGrid, mode 0 turns autoAim off, mode 2 sets blockInput; other values
        // change nothing.
        byte mode = (byte)cb.input().readByte();
        if (mode == 1) {
          GameWorldScreen.showGrid = true;
          return;
        }
        if (mode == 0) {
          GameWorldScreen.autoAim = false;
          return;
        }
        if (mode != 2)
          break;
        GameWorldScreen.blockInput = true;
        break;
      case 11:
        byte itemCount = (byte)cb.input().readByte();
        for (int i = 0; i < itemCount; i++)
        {
          // Java evaluates arguments left to right, so the stream order must match the
          // constructor's parameter order.
          Item item = new ConsumableItem((byte)cb.input().readByte(), (String)cb.input().readUTF(), (byte)cb.input().readByte(), (byte)cb.input().readByte(), (int)cb.input().readInt(), (short)cb.input().readShort(), (byte)cb.input().readByte());

          // Items are keyed by the decimal text of their kind.
          Item.cacheU.put(item.kind + "", item);
        }
        Messenger.hasNames = true;
        break;
      case 26:
        // dataReady is set before the texts are read, so it stays true even if reading fails
        // partway.
        Messenger.dataReady = true;
        byte textCount = (byte)cb.input().readByte();

        for (int i = 0; i < textCount; i++)
        {
          String text = (String)cb.input().readUTF();
                    
          // Texts are keyed by position: "0", "1" and so on.
          Item.textCache.put(i + "", text);
        }
        break;
      case 27:
        byte pauseFlag = (byte)cb.input().readByte();

        // Only the value 1 pauses; any other value resumes.
        if (pauseFlag == 1)
          GameWorldScreen.paused = true;
        else {
          GameWorldScreen.paused = false;
        }
        break;
      case 8:
        InventoryTab.unitPrice = (short)cb.input().readShort();
        InventoryTab.maxPrice = (short)cb.input().readShort();
        InventoryTab.priceStep = (short)cb.input().readShort();
        break;
      case 4:
        byte blobLen = (byte)cb.input().readByte();
        Config.blob = new byte[blobLen];
        for (int i = 0; i < blobLen; i++)
        {
          Config.blob[i] = (byte)cb.input().readByte();

        }
        break;
      case 15:
        try
        {
          byte[] data = new byte[cb.input().available()];
          cb.input().read(data);

          ByteArrayInputStream bais = new ByteArrayInputStream(data);
          DataInputStream reader = new DataInputStream(bais);
                    
          ChatLog.load(reader, true);
          ResourceLoader.store(data, "dataMon");
        }
        catch (Exception ex) {
          // Unlike most blob sub-types, failures here and in sub-type 2 are printed before the
          // switch ends.
          ex.printStackTrace();
        }
        break;
                
      case 23:
        loadCharPart(cb);
        break; 
      case 10:
        byte kindLen = (byte)cb.input().readByte();
        Config.itemIds = new short[kindLen];
        for (int i = 0; i < kindLen; i++)
        {
          Config.itemIds[i] = (short)cb.input().readShort();

        }
        break;
      case 7:
        try
        {
          byte[] data = new byte[cb.input().available()];
          cb.input().read(data);

          ByteArrayInputStream bais = new ByteArrayInputStream(data);
          DataInputStream reader = new DataInputStream(bais);
                    
          Quest.load(reader, true);
                    
          ResourceLoader.store(data, "dataNamePotionquest");
        }
        catch (Exception ex) {
          break;
        }
        break;
      case 6:
        try
        {
          byte[] data = new byte[cb.input().available()];
          cb.input().read(data);

          ByteArrayInputStream bais = new ByteArrayInputStream(data);
          DataInputStream reader = new DataInputStream(bais);
                    
          Config.loadNames(reader, true);
                    
          ResourceLoader.store(data, "dataNameMap");
        }
        catch (Exception ex) {
          break;
        }
        break;
      case 2:
        try
        {
          byte[] data = new byte[cb.input().available()];
          cb.input().read(data);

          ByteArrayInputStream bais = new ByteArrayInputStream(data);
          DataInputStream reader = new DataInputStream(bais);
                    
          Item.load(reader, true);
                    
          ResourceLoader.store(data, "dataAttri");
        }
        catch (Exception ex) {
          ex.printStackTrace();
          break;
        }
        break;
                
      case 29:
        // Sub-types 28 and 29 both end as potion data loaded with mode 4.
        loadPotionData(cb, (byte)4);
        break;
      case 28:
        loadPotionData(cb, (byte)4);
        break;
      case 3:
        loadUnitList(cb);
        break;
      case 18:
        // Sub-type 18 goes to the registry with mode 8 and sub-type 25 with mode 4.
        loadPotion(cb, (byte)8);
        break;
      case 25:
        loadPotion(cb, (byte)4);
                
        break;
      case 13:
        byte spawnCount = (byte)cb.input().readByte();
        // Each row holds six shorts; handleMobAction reads columns 0, 2 and 4.
        Config.spawnTable = new short[spawnCount][];
        for (int i = 0; i < spawnCount; i++)
        {
          Config.spawnTable[i] = new short[6];
          for (int i1 = 0; i1 < Config.spawnTable[i].length; i1++)
          {
            Config.spawnTable[i][i1] = cb.input().readShort();
          }
        }
      }
    } catch (Exception e) {
    }
  }
    
  /** Load character part data from packet into CacheLoader. */
  private static void loadCharPart(PacketBuffer cb) {
    try {
      byte[] data = new byte[cb.input().available()];
      cb.input().read(data);
      ByteArrayInputStream bais = new ByteArrayInputStream(data);
      DataInputStream reader = new DataInputStream(bais);

      // The stored copy is written only after loadVersionData returns without throwing.
      CacheLoader.loadVersionData(reader, 1);

      ResourceLoader.store(data, "dataCharPart");
    } catch (Exception localException) {
    }
  }
    
  /** Load potion data into ItemRegistry. mode 4=potion, 8=clan potion. */
  private static void loadPotion(PacketBuffer cb, byte mode) {
    try {
      byte[] data = new byte[cb.input().available()];
      cb.input().read(data);
      ByteArrayInputStream bais = new ByteArrayInputStream(data);
      DataInputStream reader = new DataInputStream(bais);
      ItemRegistry.load(reader, true, mode);

      // Modes other than 4 and 8 load into the registry but are not stored.
      if (mode == 4)
      {
        ResourceLoader.store(data, "dataPotion");
      }
      if (mode == 8)
      {
        ResourceLoader.store(data, "dataPotionClan");
      }
    } catch (Exception localException) {
    }
  }
    
  /** Load potion data (always as mode 4) and store it as potion data. */
  private static void loadPotionData(PacketBuffer cb, byte mode) {
    try {
      byte[] data = new byte[cb.input().available()];
      cb.input().read(data);
      ByteArrayInputStream bais = new ByteArrayInputStream(data);
      DataInputStream reader = new DataInputStream(bais);
      // The mode argument is not used; loading always uses mode 4 and storing always uses
      // "dataPotion".
      ItemRegistry.load(reader, true, (byte)4);

      ResourceLoader.store(data, "dataPotion");
    } catch (Exception localException) {
    }
  }
    
  /** Load unit/skill list from server packet. */
  private void loadUnitList(PacketBuffer cb) {
    try
    {
      // The list is cleared before reading, so a failed packet leaves only the skills read so far.
      nextIndex = 0;
      LocalPlayer.skillList.clear();
      byte count = cb.input().readByte();
            
      for (int i = 0; i < count; i++)
      {
        Item unit = readUnit(cb);
        // A null skill does not use up an index, so indexes stay contiguous; with three records
        // and the second null, the others get 0 and 1.
        if (unit == null) {
          continue;
        }
        // Index is set before sorting, so it keeps the order of arrival after the list is
        // reordered.
        unit.index = nextIndex;
        LocalPlayer.skillList.add(unit);
        nextIndex = (short)(nextIndex + 1);
      }
            
      LocalPlayer.skillList = Item.sortItems(LocalPlayer.skillList);
            
      // Sent once the new list is in place.
      Messenger.get().sendCommand((byte)0, (byte)0, null);
            
      LocalPlayer.cheatEnabled = false;
      // cheatEnabled turns true at the first skill with groupId -1, unless its kind1 is 3 or 6 and
      // availableCount has reached rankLevel.
      for (int i = 0; i < LocalPlayer.skillList.size(); i++)
      {
        Skill u = (Skill)LocalPlayer.skillList.get(i);
        if ((u.groupId != -1) || (((u.kind1 == 3) || (u.kind1 == 6)) && (SkillMenu.availableCount >= LocalPlayer.rankLevel))) {
          continue;
        }
        LocalPlayer.cheatEnabled = true;
        break;
      }
            
      // Quick slots are rebuilt last so they see the sorted list and the final flag.
      LocalPlayer.rebuildQuickSlots();
    } catch (Exception ex) { ex.printStackTrace(); }
  }
    
  /** Read a single Skill from the stream. */
  private static Skill readUnit(PacketBuffer cb)
  {
    Skill u = null;
    try
    {
      // Constructor arguments are read left to right in the stream's field order; the last one is
      // fixed at 0.
      u = new Skill(cb.input().readShort(), cb.input().readShort(), cb.input().readShort(), cb.input().readByte(), cb.input().readByte(), cb.input().readUTF(), cb.input().readShort(), cb.input().readShort(), (short)0);
            
      // The byte read here becomes the first argument of setValues, ahead of the nine fields read
      // inline.
      byte values = cb.input().readByte();

      u.setValues(values, cb.input().readShort(), cb.input().readInt(), cb.input().readShort(), cb.input().readInt(), cb.input().readByte(), cb.input().readUTF(), cb.input().readByte(), cb.input().readShort(), cb.input().readByte());
            
      u.vecAtt.clear();
      // Attribute pairs are a byte followed by a short; the list is cleared first so only this
      // packet's pairs remain.
      byte attCount = cb.input().readByte();
            
      for (int i = 0; i < attCount; i++)
      {
        ItemSlot2 attr = new ItemSlot2(cb.input().readByte(), cb.input().readShort());
                
        u.vecAtt.add(attr);
      }
      u.flag = cb.input().readByte();
      // A positive flag carries two more shorts, which are read and ignored to keep alignment.
      if (u.flag > 0) {
        cb.input().readShort();
        cb.input().readShort();
      }
      u.attrB = cb.input().readByte();
      u.rarity = cb.input().readByte();
    } catch (Exception ex) { ex.printStackTrace();
    }
    // Returns null only if construction failed; a later failure returns a partly filled skill.
    return u;
  }
    
  /** Handle monster spawn/respawn: updates or creates Monster. */
  public static void handleSpawn(PacketBuffer conn)
  {
    try
    {
      // Spawn packets are ignored until GameFlags.loaded is set.
      if (!GameFlags.loaded)
        return;
      short monsterId = conn.input().readShort();
      short factionId = conn.input().readShort();
            
      Actor existing = Actor.find((int) monsterId, (byte)1);
      if (existing != null)
      {
        // An existing actor with this id is marked handled before its replacement is created.
        existing.handled = true;
      }
      // The two shorts read inline sit between the faction id and the level in the stream.
      Actor monster = Monster3.create(monsterId, conn.input().readShort(), conn.input().readShort(), factionId);
            
      if (monster == null)
        return;
      monster.level = conn.input().readShort();
      monster.hp = conn.input().readInt();
      monster.exp = conn.input().readInt();
      short metaId = conn.input().readShort();
      monster.info = new UnitInfo((short)-1, metaId);

      monster.spawnTimer = conn.input().readShort();
      monster.tier = (byte)conn.input().readByte();
      monster.spawned = true;
      // The stack byte is optional and only read when bytes remain.
      if (conn.input().available() > 0) {
        monster.stack = (byte)conn.input().readByte();
        if (monster.stack > 0) {
          // A positive stack appends the bonus label and the count to the name, for example stack
          // 3 adds Strings.bonusLabel and "3".
          monster.label = (monster.label + Strings.bonusLabel + monster.stack);

          monster.refreshLabel();
        }
      }
      GameWorldScreen.addPlayer(monster);
            
      // Effect 32 is tied to the monster's id and counter when it has pending effects.
      if (monster.pendingEffects > 0) {
        GameWorldScreen.createLinkedEffect((short)32, 0, monster.posX, monster.posY, monster.id, monster.counter, (byte)monster.orient, null);
      }
            
      // An active monster spawned with no hp is marked dead at once with lastSeen cleared.
      if ((monster.isActive()) && (monster.hp <= 0)) {
        monster.dead = true;
        monster.lastSeen = 0L;
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
    
  /** Enqueue a message for processing: queues incoming data for handling. */
  public static void enqueueMessage(PacketBuffer conn)
  {
    try
    {
      if (!GameFlags.loaded)
        return;
      // Offline, once the queue holds more than 20 entries the entry at index 1 is removed before
      // adding, so index 0 is kept and this path never takes the queue past 21.
      if ((Game.offline) && (GameWorldScreen.fireObjects.size() > 20))
        GameWorldScreen.fireObjects.removeAt(1);
      // The buffer itself is flagged and queued, so the queue holds this object.
      conn.flags = 1;
      GameWorldScreen.fireObjects.add(conn);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
    
  /** Handle monster removal: despawn, drop loot, clean up. */
  public static void handleRemove(PacketBuffer conn)
  {
    try
    {
      short monsterId = conn.input().readShort();
      // If the actor found is not a Monster3, the cast throws and the empty catch ends the call.
      Monster3 monster = (Monster3)Actor.find((int) monsterId, (byte)1);
      if ((monster == null) || (monster.isDead()))
        return;
      // With waitTicks 4, a negative spawnTimer leaves the monster as it is; otherwise it drops
      // loot before being hidden.
      if (monster.waitTicks == 4) {
        if (monster.spawnTimer < 0) {
          return;
        }
        monster.dropLoot();
      }
      if (monster.shape != null) {
        monster.clearShape();
      }
      // Hides the monster and drops its sprite and linked target, but does not remove it from any
      // list.
      monster.visible = false;

      monster.sprite = null;

      ((Actor) monster).linkedTarget = null;
    }
    catch (Exception localException1)
    {

    }
  }


    
  /** Handle a unit's death: zeroes its hp and hands it the attacker. */
  public static void handleMoveUpdate(PacketBuffer conn)
  {
    try
    {
      short objectId = conn.input().readShort();
      byte flags = (byte)conn.input().readByte();
      short attackerId = conn.input().readShort();
      byte attackerFlags = (byte)conn.input().readByte();
      short deathAction = conn.input().readShort();
            
      // The second id and flag pair names the actor whose hp is zeroed, and the first pair names
      // the actor passed to attack.
      Actor target = Actor.find((int) attackerId, attackerFlags);
      Actor attacker = Actor.find((int) objectId, flags);
            
      // Only a living first actor with flag 0 records the action value as its view target.
      if ((flags == 0) && (attacker != null) && (!attacker.isDead()))
      {
        attacker.viewTarget = deathAction;
      }
            
      if ((target == null) || (target.isDead()))
        return;
      // Returns when hp is already 0 or less, so repeated packets for the same death do not call
      // attack again.
      if (target.hp <= 0)
        return;
            
      target.hp = 0;
      target.attack(attacker);
            
      if (((target != GameWorldScreen.playerData) && ((target.counter != 0) || (MathUtil.randomBelow(3) != 0))) || (target.variant == 4))
      {
        return;
      }
    } catch (Exception ex) { ex.printStackTrace(); }
  }
    
  /** Handle a stat update for a unit, then let it drop its loot. */
  public static void handleStatUpdate3(PacketBuffer conn)
  {
    try
    {
      short unitId = conn.input().readShort();
      byte unitFlags = (byte)conn.input().readByte();
            
      // Unknown or dead actors return before the two int fields are read.
      Actor mob = Actor.find((int) unitId, unitFlags);
            
      if ((mob == null) || (mob.isDead()))
        return;
            
      mob.exp = conn.input().readInt();
      mob.endTime = conn.input().readInt();
            
      // Loot is dropped after exp and endTime are updated, so dropLoot sees the new values.
      mob.dropLoot();
    }
    catch (Exception ex)
    {
    }
  }
}
