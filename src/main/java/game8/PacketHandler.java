package game8;

import java.io.DataInputStream;
import java.io.EOFException;

public final class PacketHandler extends Widget {

  static {
    Static.regClass(31);
    cinitclone();
  }

  public static byte mode;
  public static boolean awaitingReply;
  private static short lastId;
  private static short lastSlot;
  private static short itemId;
  public static int flags;
  private static byte[] buffer;
  public static short lastTargetId;
  public static Bitmap[] boards;
  private static short pageIndex;
  private static short pageCount;
  public static byte flagA;
  public static int count;
  public static byte direction;
  public static String message;
  private int rowIndex = 0;

  public static void cinitclone()
  {
    // Ids, slots and counts are reset to -1 here to mean nothing is selected yet; 0 is kept for
    // flags and modes.
    mode = 0;
    awaitingReply = false;
    lastId = 0;
    lastSlot = -1;
    itemId = 0;
    flags = 0;
    lastTargetId = -1;
    pageIndex = -1;
    pageCount = -1;
    flagA = 0;
    count = -1;
    direction = -1;
    message = "";
  }

  public static void readObjectList(Packet packet)
  {
    try
    {
      DataInputStream stream = packet.inStream();
      // ResourceLoader.save runs before the list is parsed, so it happens even if reading fails
      // partway.
      ResourceLoader.save(GameState.session.outStream.toBytes(), GameState.session.key.toBytes());
      ActorList.list.clear();
      // objectCount is a signed byte, so a negative count reads no units but still takes the
      // non-zero branch below.
      byte objectCount = stream.readByte();
      for (int i = 0; i < objectCount; i++)
      {
        short actorId = stream.readShort();
        String name = stream.readUTF();

        Unit unit = new PlayerShip(actorId, (byte)0, name, 0, 0);
        unit.level = stream.readByte();
        unit.maxHp = stream.readShort();

        short x = stream.readShort();
        short y = stream.readShort();

        unit.setX(x);
        unit.setY(y);

        short itemId = stream.readShort();
        if (itemId >= 0) {
          unit.owner = new ActorData();
          unit.owner.itemId = itemId;
          unit.owner.ttl = 10;
        }
        int slotCount = stream.readByte();
        short[] slots = new short[slotCount];
        // Every slot starts at -1, so a slot whose presence flag is not 1 stays -1.
        for (int j = 0; j < slots.length; j++)
          slots[j] = -1;
        for (int j = 0; j < slotCount; j++)
        {
          int isPresent = stream.readByte();

          if (isPresent == 1)
            slots[j] = (short)stream.readShort();

        }
        unit.setSlots(slots);
        unit.hasExtra = (byte)stream.readByte();
        if (unit.hasExtra != 0) {
          unit.extraValue = stream.readInt();
        }
        ActorList.list.add(unit);
      }
      // An empty list shows the session screen; any other count clears the ActorList instance.
      if (objectCount == 0) {
        ScreenManager.instance().show(GameState.session);
      } else {
        ActorList.instance().clear();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void readPlayerData(Packet packet)
  {
    try
    {
      mode = 0;
      // previousMap has to be recorded before the new id is read, because matchesTransition
      // compares trigger rows against it.
      GameState.player.previousMap = GameState.player.mapId;

      short mapId = packet.inStream().readShort();

      // When a trigger matches, the packet is kept in connection with its map id in pendingId, and
      // readMapState is not called yet.
      if (matchesTransition(mapId)) {
        pendingId = mapId;
        connection = packet;
        awaitingReply = false;
        return;
      }
      readMapState(packet, mapId);

    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private static boolean matchesTransition(int mapId)
  {
    if (Settings.triggers != null) {
      for (int i = 0; i < Settings.triggers.length; i++) {
        // Row layout as used here: [0] is the previous map, [1] the new map, [2] a value one above
        // the byte passed to enterMap, and [3] and [4] are passed as ints. Only the first matching
        // row fires.
        if ((Settings.triggers[i][1] != mapId) || (Settings.triggers[i][0] != GameState.player.previousMap)) continue;
        GameScreen2.ackInput.enterMap((byte)(Settings.triggers[i][2] - 1), (int)Settings.triggers[i][3], (int)Settings.triggers[i][4]);
        return true;
      }
      return false;
    }
    return false;
  }

  public final void readMapState(Packet packet, short mapId)
  {
    try
    {
      DataInputStream stream = packet.inStream();
      GameState.screenState.reset();
      GameScreen2.clearAllPlayers();
      DataMap mapData = new DataMap();
      GameState.player.mapId = mapId;
      Cursor.displayText = "";

      GameState.screenState.difficulty = stream.readByte();
      byte viewMode = stream.readByte();
      ((Unit)GameScreen2.ackInput).target = null;
      GameScreen2.ackInput.spawnX = stream.readShort();
      GameScreen2.ackInput.spawnY = stream.readShort();
      GameScreen2.ackInput.homeX = GameScreen2.ackInput.spawnX;
      GameScreen2.ackInput.homeY = GameScreen2.ackInput.spawnY;
      GameScreen2.ackInput.hp = stream.readInt();
      GameScreen2.ackInput.mp = stream.readInt();
      GameScreen2.ackInput.exp = stream.readInt();
      GameScreen2.ackInput.gold = stream.readInt();

      byte hasScene = stream.readByte();

      // These branches act on the scene type of the map being left, so they must run before the
      // new type is read into Settings.sceneType on the next line.
      if (Settings.sceneType == 3) {
        GameScreen2.ackInput.visible = false;
      }
      else if (Settings.sceneType == 4)
      {
        ResourceLoader.reset(ResourceLoader.cache);
      }
      Settings.sceneType = (byte)stream.readByte();
      if ((Settings.sceneType == 1) && (isSpecialMap())) {
        GameScreen2.idleTimer = 60;
      }
      if (hasScene == 1)
      {
        Settings.inScene = true;

        int extraLength = stream.readInt();
        byte[] extra = null;
        if (extraLength > 0)
        {
          // The declared length is checked against the bytes still buffered before allocating, so
          // a bad length fails as EOFException instead of allocating a large array; the catch
          // below then disconnects.
          if (extraLength > stream.available()) {
            throw new EOFException();
          }
          extra = new byte[extraLength];
          stream.read(extra);
        }
        mapData.setExtra(extra);
        GameState.player.loadExtra(extra);

        int dataLength = stream.readInt();
        byte[] data = null;
        if (dataLength > 0)
        {
          if (dataLength > stream.available()) {
            throw new EOFException();
          }
          data = new byte[dataLength];
          stream.read(data);
        }
        mapData.setData(data);
        GameState.screenState.extraData = data;

        Settings.objects.clear();
        byte pointCount = stream.readByte();
        mapData.pointMap.clear();
        for (int i = 0; i < pointCount; i++)
        {
          Particle point = new Particle();
          point.text = stream.readUTF();
          point.x = stream.readShort();
          point.y = stream.readShort();
          mapData.pointMap.add(point);
          // Place the label beside the map edge the point is nearest to
          placement: {
            if (!((GameState.player.mapId == 158) || (GameState.player.mapId == 160) || (GameState.player.mapId == 162) || (GameState.player.mapId == 164) || (GameState.player.mapId == 166)) || (point.y >= GameState.player.mapHeight * Settings.tileScale - 115))
            {
              if ((GameState.player.mapId == 157) || (GameState.player.mapId == 159) || (GameState.player.mapId == 161) || (GameState.player.mapId == 163) || (GameState.player.mapId == 165) || ((((GameState.player.mapId >= 167) && (GameState.player.mapId <= 176)) || (GameState.player.mapId == 190)) && (point.y <= 72))) {
                // On these maps, continue skips Settings.objects for this point, but the point has
                // already been added to mapData.pointMap.
                continue;
              }
              if (point.x < 115)
              {
                point.side = 0;
                point.left = point.x - 8;
                point.top = point.y - 18;
                point.align = 0;
                point.dirX = -1;
                break placement;
              }
              if (point.x > GameState.player.mapWidth * Settings.tileScale - 115)
              {
                point.side = 1;
                point.align = 1;
                point.left = point.x + 8;
                point.top = point.y - 18;
                point.dirX = 1;
                break placement;
              }
              if ((point.y > GameState.player.mapHeight * Settings.tileScale - 115) || (GameState.player.mapId == 191))
              {
                point.side = 3;
                point.align = 2;
                point.left = point.x;
                point.top = (point.y - 20);
                point.dirY = 1;
                break placement;
              }
            }
            // Default placement: the point itself moves up 10 pixels, and top is computed from the
            // moved y, so top ends up equal to the y that was read.
            point.y -= 10;
            point.side = 2;
            point.align = 2;
            point.left = point.x;
            point.top = (point.y + 10);
            point.dirY = -1;
          }
          Settings.objects.add(point);
        }
      }
      // When hasScene is neither 0 nor 1, neither block runs and Settings.inScene keeps its old
      // value.
      if (hasScene == 0)
      {
        Settings.inScene = false;
        if (Settings.sceneType == 5)
        {
          initScrollLayers(false);
        }
        else if (Settings.sceneType == 8) {
          EventScene.init();
        }
        else if (Settings.sceneType == 12) {
          Tutorial.init();
        }
      }
      GameplayScreen.kind = (byte)stream.readByte();
      GameplayScreen.pendingValue = (short)stream.readShort();
      mapData.kind = GameplayScreen.kind;
      mapData.flags = GameplayScreen.pendingValue;
      GameplayScreen.connected = true;
      // The view mode byte is always read, so the stream stays aligned, but it is only applied
      // when a scene was sent.
      if (hasScene == 1) {
        GameState.viewState.setMode((byte)viewMode);
      }
      byte bgEffectId = stream.readByte();
      byte bgEffectParam = stream.readByte();
      GameplayScreen.stage = (byte)stream.readByte();
      if ((bgEffectId >= 0) && (!GameState.isBusy)) {
        GameScreen2.bgEffectA = new Tween(bgEffectId, bgEffectParam);
      }
      else {
        GameScreen2.bgEffectA = null;
      }
      if (Settings.sceneType == 3)
      {
        Network.instance().sendMode((byte)0);
        Player.activeMode = Player.pendingMode;

        byte rowCount;
        // The row count is a signed byte, so a count from 0 to 127 gives that many rows of two
        // bytes each.
        Unit.tiles = IntGridFactory.newIntGrid(rowCount = stream.readByte(), 2);
        for (int row = 0; row < rowCount; row++) {
          for (int x = 0; x < 2; x++) {
            Unit.tiles[row][x] = stream.readByte();
          }
        }
        Player.infoText = stream.readUTF();
      }
      Cursor.displayText = stream.readUTF();
      mapData.label = Cursor.displayText;
      // The map data is stored under the decimal text of mapId, e.g. 42 becomes "42", and any
      // earlier entry for that map is replaced.
      DataMap.shared.put(new StringBuffer().append(mapId).toString(), mapData);
      if (Settings.sceneType == 4)
      {
        GameScreen2.ackInput.pet = new Pet(((Unit)GameScreen2.ackInput).sprite, GameScreen2.ackInput.spawnX, GameScreen2.ackInput.spawnY, 0, (byte)GameScreen2.ackInput.direction);
        GameScreen2.ackInput.setMode(4, 3);
        GameScreen2.ackInput.stateId = 4;
        if (!GameState.isBusy) {
          GameScreen2.bgEffectB = new Tween((byte)4, (byte)0);
        }
      }
      else if ((!Settings.inScene) || (Settings.sceneType == 5) || (Settings.sceneType == 8))
      {
        return;

      }
      else {
        GameScreen2.ackInput.pet = null;
        GameScreen2.ackInput.setMode(7, 7);
        GameScreen2.bgEffectB = null;
      }
    } catch (Exception e) {
      // Any read error tears down the connection, because the stream position can no longer be
      // trusted for the fields after it.
      Network.instance().disconnect();

      e.printStackTrace();
    }
  }

  private static boolean isSpecialMap()
  {
    if ((GameState.player.mapId == 58) || (GameState.player.mapId == 59) || (GameState.player.mapId == 109) || (GameState.player.mapId == 119) || (GameState.player.mapId == 120) || (GameState.player.mapId == 121) || (GameState.player.mapId == 123)) {
      return true;
    }
    return false;
  }

  public static void initScrollLayers(boolean layer)
  {
    ScrollScene.setMode((byte)0);
    GameState.screenState.extraData = null;
    GameScreen.currentScreen.scrollX = 0;
    GameScreen.currentScreen.scrollY = 0;
    // spawnX is a third of the canvas width, e.g. 80 for a width of 240.
    ScrollScene.spawnX = (GameCanvas.canvasWidth / 3);
    if (layer)
    {
      ScrollScene.isRight = true;
      ScrollScene.spawnY = (GameCanvas.canvasHeight / 5 * 3);
      ScrollScene.spacing = 8;
      GameScreen2.ackInput.spawnX = 0;
      GameScreen2.ackInput.spawnY = (ScrollScene.spawnY + 20);
    }
    else
    {
      ScrollScene.isRight = false;
      // h / 5 << 2 is four fifths of the height after integer division, e.g. 320 gives 256; the
      // other branch gives three fifths, 192.
      ScrollScene.spawnY = (GameCanvas.canvasHeight / 5 << 2);
      ScrollScene.spacing = 6;
      GameScreen2.ackInput.spawnX = ScrollScene.spawnX;
      GameScreen2.ackInput.spawnY = ScrollScene.spawnY;
    }
    GameScreen2.ackInput.nextDirection = 2;
    GameScreen2.ackInput.direction = 2;
    GameScreen2.ackInput.pet = new Pet(((Unit)GameScreen2.ackInput).sprite, GameScreen2.ackInput.spawnX, GameScreen2.ackInput.spawnY, 0, (byte)GameScreen2.ackInput.direction);
    GameScreen2.ackInput.pet.setAnimation(GameScreen2.ackInput.frames, ((Unit)GameScreen2.ackInput).spriteSet);
    Player.turnPending = false;
    Player.sequenceState = 0;
    GameScreen2.ackInput.lastFacing = GameScreen2.ackInput.facing = 2;
    ScrollScene.phase = 0;
    // The lower layer starts 40 pixels above spawnY, e.g. 216 when spawnY is 256.
    ScrollScene.limitY = (ScrollScene.spawnY - 40);

    ScrollScene.layerA.clear();
    ScrollScene.layerB.clear();
    ScrollScene.layerC.clear();
    ScrollScene.layerD.clear();
    ScrollScene.layerE.clear();
    // There is one particle per 24 pixel column plus four extra to cover scrolling, e.g. a width
    // of 240 gives 14.
    int total = GameCanvas.canvasWidth / 24 + 4;
    for (int i = 0; i < total; i++) {
      Particle particle = new Particle();
      particle.x = (i * 24);
      // The layer flag decides whether the columns slope down or up, 5 pixels per column.
      if (layer)
        particle.y = (i * 5);
      else {
        particle.y = -(i * 5);
      }
      particle.seed = RandomUtil.nextInt(7);
      ScrollScene.layerA.add(particle);
    }
    int i = 0; for (int columns = GameCanvas.canvasWidth / 24 + 2; i < columns; i++)
    {
      // The rows run far enough to fill from limitY to the bottom plus the column's slope, e.g.
      // height 320, limitY 216 and column 0 give (320 - 216 + 6) / 24 = 4, so rows 0 to 4.
      int row = 0; for (int lastRow = (GameCanvas.canvasHeight - ScrollScene.limitY + i * 10 + 6) / 24; row <= lastRow; row++) {
        Particle particle = new Particle();
        particle.x = (i * 24);
        if (layer)
          particle.y = (i * 5 - 6 + row * 24);
        else {
          particle.y = (-i * 5 - 6 + row * 24);
        }
        particle.seed = RandomUtil.nextInt(7);
        // About one particle in ten is marked alternate.
        if (RandomUtil.nextInt(10) == 0) {
          particle.alternate = true;
        }
        ScrollScene.layerB.add(particle);
      }
    }
  }

  public static void readParticles(Packet packet)
  {
    try
    {
      DataInputStream stream = packet.inStream();
      if (!GameplayScreen.connected) {
        return;
      }
      // Each record is 7 bytes: a type byte and three shorts. Records are still read once the list
      // has passed 50, so the loop can reach the end of the buffer.
      while (stream.available() > 0) {
        byte type = stream.readByte();
        short x = (short)stream.readShort();
        short y = (short)stream.readShort();
        short targetId = (short)stream.readShort();
        // The size test runs before the add, so the list can reach 51 entries.
        if (GameScreen2.objMoves.size() <= 50)
        {
          Projectile projectile = new Projectile(type, x, y, targetId);
          GameScreen2.objMoves.add(projectile);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // The id range picks the cache; the offset from the range start is the key
  public final void dispatchResource(Packet packet)
  {
    try
    {
      DataInputStream stream = packet.inStream();

      short resourceId = (short)stream.readShort();
      // Everything after the two-byte id is taken as the image, so this handler expects one
      // resource per packet.
      byte[] bytes = new byte[stream.available()];
      stream.read(bytes);
      if (Resources.isLoaded()) {
        DebugLog.log.add(new DataPacket(resourceId, bytes));
      }
      Bitmap image = Bitmap.fromBytes(bytes);
      short id = (short)resourceId;
      Bitmap bitmap = image;
      // Thresholds are tested from highest to lowest, so each range runs up to the next threshold;
      // putting a lower test earlier would swallow the ranges above it.
      if (id >= 26000) {
        // This range shares the item cache with the 10000 range, so it is shifted past that
        // range's keys, e.g. id 26005 becomes key "10005", while 10000 to 19999 give keys 0 to
        // 9999.
        Resources.itemCache.put(new StringBuffer().append(id - 26000 + 10000).toString(), new ChatMessageHandler(bitmap));
        return;
      }
      if (id >= 25000) {
        Resources.skillCache.put(new StringBuffer().append(id - 25000).toString(), new ChatMessageHandler(bitmap));
        return;
      }
      if (id >= 24000) {
        Resources.buffCache.put(new StringBuffer().append(id - 24000).toString(), new ChatMessageHandler(bitmap));
        return;
      }
      if (id >= 23000) {
        Resources.mobCache.put(new StringBuffer().append(id - 23000).toString(), new ChatMessageHandler(bitmap));
        return;
      }
      if (id >= 22000) {
        Resources.npcCache.put(new StringBuffer().append(id - 22000).toString(), new ChatMessageHandler(bitmap));
        return;
      }
      if (id >= 21000) {
        // Unlike the other ranges, this one keeps the full id as the key, e.g. 21003 stays
        // "21003", so it cannot clash with keys 0 to 999 from the 4000 range that use the same
        // cache.
        Resources.skinCache.put(new StringBuffer().append(id).toString(), new ChatMessageHandler(bitmap));
        return;
      }
      if (id >= 20000) {
        Resources.petCache.put(new StringBuffer().append(id - 20000).toString(), new ChatMessageHandler(bitmap));
        return;
      }
      if (id >= 10000) {
        Resources.itemCache.put(new StringBuffer().append(id - 10000).toString(), new ChatMessageHandler(bitmap));
        return;
      }
      if (id >= 9000) {
        Resources.imageCache.put(new StringBuffer().append(id - 9000).toString(), new ChatMessageHandler(bitmap));
        return;
      }
      if (id >= 8000) {
        Resources.effectCache.put(new StringBuffer().append(id - 8000).toString(), new ChatMessageHandler(bitmap));
        return;
      }
      if (id >= 7000) {
        Resources.tileCache.put(new StringBuffer().append(id - 7000).toString(), new ChatMessageHandler(bitmap));
        return;
      }
      if (id >= 6500) {
        Resources.uiCache.put(new StringBuffer().append(id - 6500).toString(), new ChatMessageHandler(bitmap));
        return;
      }
      if (id >= 6000) {
        Resources.monsterCache.put(new StringBuffer().append(id - 6000).toString(), new ChatMessageHandler(bitmap));
        return;
      }
      if (id >= 5000) {
        Resources.portraitCache.put(new StringBuffer().append(id - 5000).toString(), new ChatMessageHandler(bitmap));
        return;
      }
      if (id >= 4500) {
        Resources.cursorCache.put(new StringBuffer().append(id - 4500).toString(), new ChatMessageHandler(bitmap));
        return;
      }
      if (id >= 4000) {
        Resources.skinCache.put(new StringBuffer().append(id - 4000).toString(), new ChatMessageHandler(bitmap));
        return;
      }
      if (id >= 3000) {
        Resources.faceCache.put(new StringBuffer().append(id - 3000).toString(), new ChatMessageHandler(bitmap));
        return;
      }
      if (id >= 2000) {
        Resources.hairCache.put(new StringBuffer().append(id - 2000).toString(), new ChatMessageHandler(bitmap));
        return;
      }
      if (id >= 1000) {
        Resources.bodyCache.put(new StringBuffer().append(id - 1000).toString(), new ChatMessageHandler(bitmap));
        return;
      }
      // Ids below 1000, and negative ids from the signed short, land here under their own value.
      Resources.defaultCache.put(new StringBuffer().append(id).toString(), new ChatMessageHandler(bitmap));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public short pendingId = 0;
  public Packet connection = null;
  private short[][] menuSlots = { { 33, 35, 37 }, { 15, 29, 122 }, { 44, 48, 50 }, { 51, 53, 55 }, 
    { 58, 66, 68 } };

  private short[][] menuSlotsAlt = { { 83, 84, 85 }, { 86, 87, 123 }, { 124, 125, 12 }, { 52, 63, 56 }, 
    { 126, 127, 69 } };

  private short[][] frameIds = { { 180, 181, 182 }, { 183, 184, 185 }, { 186, 187, 188 }, { 189, 190, 191 }, 
    { 192, 193, 194 } };

  private short[][] attackFrames = { { 212, 213, 214 }, { 215, 216, 217 }, { 218, 219, 220 }, { 221, 222, 223 }, 
    { 224, 225, 226 } };

  public final void onMenuAction(int action, int value)
  {
    switch (action)
    {
    case 0:
      Network.instance().sendSelect(lastSlot, (byte)value);
      GameState.closeMenu();
      break;
    case 1:
      if (value != 0) {
        Network.instance().sendCommand((byte)2, itemId, (byte)value);
      }
      GameState.closeMenu();
      break;
    case 4:
      Network.instance().sendTarget((byte)3, pageIndex, pageCount);
      GameState.closeMenu();
      break;
    case 3:
      // menuIndex is advanced before the test, and the last menu item opens with no list. This
      // keeps the index below menuItems.length - 1 for the list branch.
      if (++Unit.menuIndex >= Unit.menuItems.length - 1) {
        GameState.dialog.open(null, Unit.menuItems[(Unit.menuItems.length - 1)], value, (byte)2, true, 2, false);
      } else {
        ObjectList list = new ObjectList();
        list.add(new Button(Strings.rootLabel, 3, value, this));
        GameState.dialog.open(list, Unit.menuItems[Unit.menuIndex], value, (byte)2, true, 2, false);
      }

      break;
    case 5:
      switch (value)
      {
      case 0:
        GameScreen2.allowTouch = !GameScreen2.allowTouch;
        break;
      case 1:
        GameScreen2.allowSkill = !GameScreen2.allowSkill;
        break;
      case 2:
        GameScreen2.allowAction = !GameScreen2.allowAction;
        break;
      case 3:
        GameScreen2.noInteract = !GameScreen2.noInteract;
        break;
      case 4:
        GameScreen2.allowMove = !GameScreen2.allowMove;
        break;
      case 5:
        GameScreen2.allowChat = !GameScreen2.allowChat;
        break;
      case 6:
        GameScreen2.allowItem = !GameScreen2.allowItem;
        break;
      case 7:
        GameScreen2.allowGuild = !GameScreen2.allowGuild;
      }

      break;
    case 6: {
      byte slot = -1;
      // The slot is -1 unless the active slot is also the active target.
      if (GameState.activeSlot == GameState.activeTarget)
        slot = (byte)GameState.activeTarget.slotIndex;
      Network.instance().sendSkill((byte)1, slot, (short)value, (byte)0, (short)1);
      break;
    }
    case 7: {
      ObjectList list = new ObjectList();
      for (int i = 0; i < 5; i++)
        list.add(new Button(Strings.menuLabels[(i + 1)], 8, i, this));
      GameState.dialog.open(list, 2, "Ki\u1EC7t 20cm");
      break;
    }
    case 9: {
      ObjectList list = new ObjectList();
      for (int i = 0; i < 5; i++)
        list.add(new Button(Strings.menuLabels[(i + 1)], 10, i, this));
      GameState.dialog.open(list, 2, "Ki\u1EC7t 20cm");
      break;
    }
    case 19: {
      ObjectList list = new ObjectList();
      for (int i = 0; i < 5; i++)
        list.add(new Button(Strings.menuLabels[(i + 1)], 20, i, this));
      GameState.dialog.open(list, 2, "Ki\u1EC7t 20cm");
      break;
    }
    case 14: {
      ObjectList list = new ObjectList();
      for (int i = 0; i < 5; i++)
        list.add(new Button(Strings.menuLabels[(i + 1)], 16, i, this));
      GameState.dialog.open(list, 2, "Ki\u1EC7t 20cm");
      break;
    }
    case 15: {
      ObjectList list = new ObjectList();
      for (int i = 0; i < 5; i++)
        list.add(new Button(Strings.menuLabels[(i + 1)], 17, i, this));
      GameState.dialog.open(list, 2, "Ki\u1EC7t 20cm");
      break;
    }
    case 8: {
      int row = value;
      // Only the first three skill slots are changed, to match the three columns of each table;
      // value selects the row and has to be 0 to 4.
      for (int slot = 0; slot < Player.skillList.size(); slot++) {
        EquipItem item = (EquipItem)Player.skillList.get(slot);
        item.graphicId = frameIds[row][slot];
        if (slot == 2)
          break;
      }
      return;
    }
    case 10: {
      int row = value;
      for (int slot = 0; slot < Player.skillList.size(); slot++) {
        EquipItem item = (EquipItem)Player.skillList.get(slot);
        item.graphicId = attackFrames[row][slot];
        if (slot == 2)
          break;
      }
      return;
    }
    case 16: {
      int row = value;
      for (int slot = 0; slot < Player.skillList.size(); slot++) {
        EquipItem item = (EquipItem)Player.skillList.get(slot);
        item.graphicId = menuSlots[row][slot];
        if (slot == 2)
          break;
      }
      return;
    }
    case 17: {
      int row = value;
      for (int slot = 0; slot < Player.skillList.size(); slot++) {
        EquipItem item = (EquipItem)Player.skillList.get(slot);
        item.graphicId = menuSlotsAlt[row][slot];
        if (slot == 2)
          break;
      }
      break;
    }
    case 18:
      Network.instance().sendCommandZero((byte)2, itemId, (byte)0, (byte)0);
      GameState.closeMenu();
      break;
    case 12:
      if (value != 0) {
        Network.instance().sendCommandEx((byte)2, itemId, (byte)value, (byte)0);
      }
      GameState.closeMenu();
      break;
    case 13:
      Network.instance().sendCommandEx((byte)2, itemId, (byte)0, (byte)0);
      GameState.closeMenu();
      break;
    case 11:
      Network.instance().sendSlot((byte)5, (short)value, (byte)0);
      break;
    case 20: {
      int row = value;
      for (int slot = 0; slot < Player.skillList.size(); slot++) {
        EquipItem item = (EquipItem)Player.skillList.get(slot);
        item.graphicId = CommandState.itemIds[row][slot];
        if (slot == 2)
          break;
      }
      return;
    }
    // Case 21 has no break, so after the submenu it also applies preset A.
    case 21:
      CommandState.showSubMenu();
    case 22:
      CommandState.applyPresetA();
      break;
    case 23:
      CommandState.applyPresetB();
      break;
    case 24:
      CommandState.applyPresetC();
    }
  }
}
