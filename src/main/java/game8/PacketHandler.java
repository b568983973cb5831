package game8;

import game8.com.silvershield.onepiece.GameMidlet;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;

public final class PacketHandler extends Widget {

  static {
    Static.regClass(31);
    cinitclone();
  }

  public static byte mode;
  public static boolean awaitingReply;
  /** Input-list dialog opened by openMenu, shown again when the data load finishes on the dialog screen. */
  public static Dialog menuDialog;
  public static Button menuCloseButton;
  private static short lastId;
  private static short lastSlot;
  private static short itemId;
  public static int flags;
  private static byte[] buffer;
  public static short lastTargetId;
  public static Bitmap[] boards;
  private static short pageIndex;
  private static short pageCount;
  public static byte resultEnhance;
  public static int count;
  public static byte direction;
  public static String message;
  public static int reloadTimer;
  public static byte friendType;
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
    resultEnhance = 0;
    count = -1;
    direction = -1;
    message = "";
  }

  public static void readObjectList(Packet packet)
  {
    try
    {
      DataInputStream stream = packet.getInputStream();
      // ResourceLoader.save runs before the list is parsed, so it happens even if reading fails
      // partway.
      ResourceLoader.save(GameState.loginScreen.userInput.getText(), GameState.loginScreen.passInput.getText());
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
          unit.actorData = new ActorData();
          unit.actorData.ownerId = itemId;
          unit.actorData.clanId = 10;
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
            slots[j] = stream.readShort();

        }
        unit.setSlots(slots);
        unit.hasExtra = stream.readByte();
        if (unit.hasExtra != 0) {
          unit.extraValue = stream.readInt();
        }
        ActorList.list.add(unit);
      }
      // An empty list shows the session screen; any other count clears the ActorList instance.
      if (objectCount == 0) {
        CharacterCreateScreen.getInstance().open(GameState.loginScreen);
      } else {
        ActorList.instance().show();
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
      GameState.map.previousMap = GameState.map.mapId;

      short mapId = packet.getInputStream().readShort();
      // Each map is entered through the loading screen, which finishes once the map is set up.
      if (GameState.currentScreen != GameState.gameplay) {
        GameState.gameplay.enter();
      }

      // When a trigger matches, the packet is kept in pendingPacket with its map id in pendingId, and
      // readMapState is not called yet.
      if (matchesTransition(mapId)) {
        pendingId = mapId;
        pendingPacket = packet;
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
    if (Settings.actionTable != null) {
      for (int i = 0; i < Settings.actionTable.length; i++) {
        // Row layout as used here: [0] is the previous map, [1] the new map, [2] a value one above
        // the byte passed to setState, and [3] and [4] are passed as ints. Only the first matching
        // row fires.
        if ((Settings.actionTable[i][1] != mapId) || (Settings.actionTable[i][0] != GameState.map.previousMap)) continue;
        GameScreen2.game.setState((byte)(Settings.actionTable[i][2] - 1), Settings.actionTable[i][3], Settings.actionTable[i][4]);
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
      DataInputStream stream = packet.getInputStream();
      GameState.mapView.reset();
      GameScreen2.clearAllPlayers();
      DataMap mapData = new DataMap();
      GameState.map.mapId = mapId;
      Cursor.displayText = "";

      GameState.mapView.layer = stream.readByte();
      byte viewMode = stream.readByte();
      GameScreen2.game.target = null;
      GameScreen2.game.spawnX = stream.readShort();
      GameScreen2.game.spawnY = stream.readShort();
      GameScreen2.game.homeX = GameScreen2.game.spawnX;
      GameScreen2.game.homeY = GameScreen2.game.spawnY;
      GameScreen2.game.hp = stream.readInt();
      GameScreen2.game.mp = stream.readInt();
      GameScreen2.game.exp = stream.readInt();
      GameScreen2.game.gold = stream.readInt();

      byte hasScene = stream.readByte();

      // These branches act on the scene type of the map being left, so they must run before the
      // new type is read into Settings.sceneType on the next line.
      if (Settings.sceneType == 3) {
        GameScreen2.game.visible = false;
      }
      else if (Settings.sceneType == 4)
      {
        // leaving a type 4 map: read this character's saved settings back
        ResourceLoader.prepareForName(GameScreen2.game.name);
      }
      Settings.sceneType = stream.readByte();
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
        GameState.map.loadExtra(extra);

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
        GameState.mapView.overlay = data;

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
            if (!((GameState.map.mapId == 158) || (GameState.map.mapId == 160) || (GameState.map.mapId == 162) || (GameState.map.mapId == 164) || (GameState.map.mapId == 166)) || (point.y >= GameState.map.rows * Settings.tileSize - 115))
            {
              if ((GameState.map.mapId == 157) || (GameState.map.mapId == 159) || (GameState.map.mapId == 161) || (GameState.map.mapId == 163) || (GameState.map.mapId == 165) || ((((GameState.map.mapId >= 167) && (GameState.map.mapId <= 176)) || (GameState.map.mapId == 190)) && (point.y <= 72))) {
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
              if (point.x > GameState.map.columns * Settings.tileSize - 115)
              {
                point.side = 1;
                point.align = 1;
                point.left = point.x + 8;
                point.top = point.y - 18;
                point.dirX = 1;
                break placement;
              }
              if ((point.y > GameState.map.rows * Settings.tileSize - 115) || (GameState.map.mapId == 191))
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
      GameplayScreen.pendingType = stream.readByte();
      GameplayScreen.pendingValue = stream.readShort();
      mapData.kind = GameplayScreen.pendingType;
      mapData.flags = GameplayScreen.pendingValue;
      GameplayScreen.connected = true;
      // The view mode byte is always read, so the stream stays aligned, but it is only applied
      // when a scene was sent.
      if (hasScene == 1) {
        GameState.soundPlayer.play(viewMode);
      }
      byte bgEffectId = stream.readByte();
      byte bgEffectParam = stream.readByte();
      GameplayScreen.stage = stream.readByte();
      if ((bgEffectId >= 0) && (!GameState.lowGraphics)) {
        GameScreen2.overlayTween = new Tween(bgEffectId, bgEffectParam);
      }
      else {
        GameScreen2.overlayTween = null;
      }
      if (Settings.sceneType == 3)
      {
        Network.getInstance().sendMode((byte)0);
        Player.mode = Player.defaultMode;

        byte rowCount;
        // The row count is a signed byte, so a count from 0 to 127 gives that many rows of two
        // bytes each.
        Unit.waypoints = IntGridFactory.newIntGrid(rowCount = stream.readByte(), 2);
        for (int row = 0; row < rowCount; row++) {
          for (int x = 0; x < 2; x++) {
            Unit.waypoints[row][x] = stream.readByte();
          }
        }
        Player.lastMessage = stream.readUTF();
      }
      Cursor.displayText = stream.readUTF();
      mapData.label = Cursor.displayText;
      // The map data is stored under the decimal text of mapId, e.g. 42 becomes "42", and any
      // earlier entry for that map is replaced.
      DataMap.shared.put(new StringBuffer().append(mapId).toString(), mapData);
      if (Settings.sceneType == 4)
      {
        GameScreen2.game.mount = new Pet(GameScreen2.game.sprite, GameScreen2.game.spawnX, GameScreen2.game.spawnY, 0, (byte)GameScreen2.game.direction);
        GameScreen2.game.setMode(4, 3);
        GameScreen2.game.stage = 4;
        if (!GameState.lowGraphics) {
          GameScreen2.secondTween = new Tween((byte)4, (byte)0);
        }
      }
      else if ((!Settings.inScene) || (Settings.sceneType == 5) || (Settings.sceneType == 8))
      {
        return;

      }
      else {
        GameScreen2.game.mount = null;
        GameScreen2.game.setMode(7, 7);
        GameScreen2.secondTween = null;
      }
    } catch (Exception e) {
      // Any read error tears down the connection, because the stream position can no longer be
      // trusted for the fields after it.
      Network.getInstance().disconnect();

      e.printStackTrace();
    }
  }

  private static boolean isSpecialMap()
  {
    if ((GameState.map.mapId == 58) || (GameState.map.mapId == 59) || (GameState.map.mapId == 109) || (GameState.map.mapId == 119) || (GameState.map.mapId == 120) || (GameState.map.mapId == 121) || (GameState.map.mapId == 123)) {
      return true;
    }
    return false;
  }

  public static void initScrollLayers(boolean layer)
  {
    Pet.setMode((byte)0);
    GameState.mapView.overlay = null;
    GameScreen.currentScreen.scrollX = 0;
    GameScreen.currentScreen.scrollY = 0;
    // spawnX is a third of the canvas width, e.g. 80 for a width of 240.
    Pet.sceneX = (GameCanvas.canvasWidth / 3);
    if (layer)
    {
      Pet.isRight = true;
      Pet.sceneY = (GameCanvas.canvasHeight / 5 * 3);
      Pet.spacing = 8;
      GameScreen2.game.spawnX = 0;
      GameScreen2.game.spawnY = (Pet.sceneY + 20);
    }
    else
    {
      Pet.isRight = false;
      // h / 5 << 2 is four fifths of the height after integer division, e.g. 320 gives 256; the
      // other branch gives three fifths, 192.
      Pet.sceneY = (GameCanvas.canvasHeight / 5 << 2);
      Pet.spacing = 6;
      GameScreen2.game.spawnX = Pet.sceneX;
      GameScreen2.game.spawnY = Pet.sceneY;
    }
    GameScreen2.game.moveMode = 2;
    GameScreen2.game.direction = 2;
    GameScreen2.game.mount = new Pet(GameScreen2.game.sprite, GameScreen2.game.spawnX, GameScreen2.game.spawnY, 0, (byte)GameScreen2.game.direction);
    GameScreen2.game.mount.setAnimation(GameScreen2.game.frames, GameScreen2.game.spriteSet);
    Player.turnPending = false;
    Player.sequenceState = 0;
    GameScreen2.game.lastFacing = GameScreen2.game.facing = 2;
    Pet.scenePhase = 0;
    // The lower layer starts 40 pixels above spawnY, e.g. 216 when spawnY is 256.
    Pet.limitY = (Pet.sceneY - 40);

    Pet.layerA.clear();
    Pet.layerB.clear();
    Pet.layerC.clear();
    Pet.layerD.clear();
    Pet.layerE.clear();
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
      particle.seed = MathUtils.randomBelow(7);
      Pet.layerA.add(particle);
    }
    int i = 0; for (int columns = GameCanvas.canvasWidth / 24 + 2; i < columns; i++)
    {
      // The rows run far enough to fill from limitY to the bottom plus the column's slope, e.g.
      // height 320, limitY 216 and column 0 give (320 - 216 + 6) / 24 = 4, so rows 0 to 4.
      int row = 0; for (int lastRow = (GameCanvas.canvasHeight - Pet.limitY + i * 10 + 6) / 24; row <= lastRow; row++) {
        Particle particle = new Particle();
        particle.x = (i * 24);
        if (layer)
          particle.y = (i * 5 - 6 + row * 24);
        else {
          particle.y = (-i * 5 - 6 + row * 24);
        }
        particle.seed = MathUtils.randomBelow(7);
        // About one particle in ten is marked alternate.
        if (MathUtils.randomBelow(10) == 0) {
          particle.alternate = true;
        }
        Pet.layerB.add(particle);
      }
    }
  }

  public static void readParticles(Packet packet)
  {
    try
    {
      DataInputStream stream = packet.getInputStream();
      if (!GameplayScreen.connected) {
        return;
      }
      // Each record is 7 bytes: a type byte and three shorts. Records are still read once the list
      // has passed 50, so the loop can reach the end of the buffer.
      while (stream.available() > 0) {
        byte type = stream.readByte();
        short x = stream.readShort();
        short y = stream.readShort();
        short targetId = stream.readShort();
        // The size test runs before the add, so the list can reach 51 entries.
        if (GameScreen2.objMoves.size() <= 50)
        {
          GameScreen2.objMoves.add(new FloatingLabel2(type, x, y, targetId));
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
      DataInputStream stream = packet.getInputStream();

      short resourceId = stream.readShort();
      // Everything after the two-byte id is taken as the image, so this handler expects one
      // resource per packet.
      byte[] bytes = new byte[stream.available()];
      stream.read(bytes);
      if (Resources.isLoaded()) {
        DebugLog.log.add(new DebugLog(resourceId, bytes));
      }
      Bitmap image = Bitmap.fromBytes(bytes);
      short id = resourceId;
      Bitmap bitmap = image;
      // Thresholds are tested from highest to lowest, so each range runs up to the next threshold;
      // putting a lower test earlier would swallow the ranges above it.
      if (id >= 26000) {
        // This range shares the item cache with the 10000 range, so it is shifted past that
        // range's keys, e.g. id 26005 becomes key "10005", while 10000 to 19999 give keys 0 to
        // 9999.
        Resources.itemCache.put(new StringBuffer().append(id - 26000 + 10000).toString(), new IconRef(bitmap));
        return;
      }
      if (id >= 25000) {
        Resources.skillCache.put(new StringBuffer().append(id - 25000).toString(), new IconRef(bitmap));
        return;
      }
      if (id >= 24000) {
        Resources.buffCache.put(new StringBuffer().append(id - 24000).toString(), new IconRef(bitmap));
        return;
      }
      if (id >= 23000) {
        Resources.mobCache.put(new StringBuffer().append(id - 23000).toString(), new IconRef(bitmap));
        return;
      }
      if (id >= 22000) {
        Resources.npcCache.put(new StringBuffer().append(id - 22000).toString(), new IconRef(bitmap));
        return;
      }
      if (id >= 21000) {
        // Unlike the other ranges, this one keeps the full id as the key, e.g. 21003 stays
        // "21003", so it cannot clash with keys 0 to 999 from the 4000 range that use the same
        // cache.
        Resources.skinCache.put(new StringBuffer().append(id).toString(), new IconRef(bitmap));
        return;
      }
      if (id >= 20000) {
        Resources.petCache.put(new StringBuffer().append(id - 20000).toString(), new IconRef(bitmap));
        return;
      }
      if (id >= 10000) {
        Resources.itemCache.put(new StringBuffer().append(id - 10000).toString(), new IconRef(bitmap));
        return;
      }
      if (id >= 9000) {
        Resources.imageCache.put(new StringBuffer().append(id - 9000).toString(), new IconRef(bitmap));
        return;
      }
      if (id >= 8000) {
        Resources.effectCache.put(new StringBuffer().append(id - 8000).toString(), new IconRef(bitmap));
        return;
      }
      if (id >= 7000) {
        Resources.tileCache.put(new StringBuffer().append(id - 7000).toString(), new IconRef(bitmap));
        return;
      }
      if (id >= 6500) {
        Resources.uiCache.put(new StringBuffer().append(id - 6500).toString(), new IconRef(bitmap));
        return;
      }
      if (id >= 6000) {
        Resources.monsterCache.put(new StringBuffer().append(id - 6000).toString(), new IconRef(bitmap));
        return;
      }
      if (id >= 5000) {
        Resources.portraitCache.put(new StringBuffer().append(id - 5000).toString(), new IconRef(bitmap));
        return;
      }
      if (id >= 4500) {
        Resources.cursorCache.put(new StringBuffer().append(id - 4500).toString(), new IconRef(bitmap));
        return;
      }
      if (id >= 4000) {
        Resources.skinCache.put(new StringBuffer().append(id - 4000).toString(), new IconRef(bitmap));
        return;
      }
      if (id >= 3000) {
        Resources.faceCache.put(new StringBuffer().append(id - 3000).toString(), new IconRef(bitmap));
        return;
      }
      if (id >= 2000) {
        Resources.hairCache.put(new StringBuffer().append(id - 2000).toString(), new IconRef(bitmap));
        return;
      }
      if (id >= 1000) {
        Resources.bodyCache.put(new StringBuffer().append(id - 1000).toString(), new IconRef(bitmap));
        return;
      }
      // Ids below 1000, and negative ids from the signed short, land here under their own value.
      Resources.defaultCache.put(new StringBuffer().append(id).toString(), new IconRef(bitmap));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public short pendingId = 0;
  public Packet pendingPacket = null;
  private short[][] menuSlots = { { 33, 35, 37 }, { 15, 29, 122 }, { 44, 48, 50 }, { 51, 53, 55 }, 
    { 58, 66, 68 } };

  private short[][] menuSlotsAlt = { { 83, 84, 85 }, { 86, 87, 123 }, { 124, 125, 12 }, { 52, 63, 56 }, 
    { 126, 127, 69 } };

  private short[][] frameIds = { { 180, 181, 182 }, { 183, 184, 185 }, { 186, 187, 188 }, { 189, 190, 191 }, 
    { 192, 193, 194 } };

  private short[][] attackFrames = { { 212, 213, 214 }, { 215, 216, 217 }, { 218, 219, 220 }, { 221, 222, 223 }, 
    { 224, 225, 226 } };

  public final void onCommand(int action, int value)
  {
    switch (action)
    {
    case 0:
      Network.getInstance().sendSelect(lastSlot, (byte)value);
      GameState.closeMenu();
      break;
    case 1:
      if (value != 0) {
        Network.getInstance().sendCommand((byte)2, itemId, (byte)value);
      }
      GameState.closeMenu();
      break;
    case 4:
      Network.getInstance().sendTarget((byte)3, pageIndex, pageCount);
      GameState.closeMenu();
      break;
    case 3:
      // talkPage is advanced before the test, and the last talk page opens with no list. This
      // keeps the index below talkPages.length - 1 for the list branch.
      if (++Unit.talkPage >= Unit.talkPages.length - 1) {
        GameState.popupMenu.showList(null, Unit.talkPages[(Unit.talkPages.length - 1)], value, (byte)2, true, 2, false);
      } else {
        ObjectList list = new ObjectList();
        list.add(new Button(Strings.rootLabel, 3, value, this));
        GameState.popupMenu.showList(list, Unit.talkPages[Unit.talkPage], value, (byte)2, true, 2, false);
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
        GameScreen2.bossMode = !GameScreen2.bossMode;
        break;
      case 5:
        GameScreen2.godMode = !GameScreen2.godMode;
        break;
      case 6:
        GameScreen2.lockCamera = !GameScreen2.lockCamera;
        break;
      case 7:
        GameScreen2.skipIntro = !GameScreen2.skipIntro;
      }

      break;
    case 6: {
      byte slot = -1;
      // The slot is -1 unless the active slot is also the active target.
      if (GameState.activeSlot == GameState.activeTarget)
        slot = (byte)GameState.activeTarget.slotIndex;
      Network.getInstance().sendSkill((byte)1, slot, (short)value, (byte)0, (short)1);
      break;
    }
    case 7: {
      ObjectList list = new ObjectList();
      for (int i = 0; i < 5; i++)
        list.add(new Button(Strings.menuLabels[(i + 1)], 8, i, this));
      GameState.popupMenu.open(list, 2, "Ki\u1EC7t 20cm");
      break;
    }
    case 9: {
      ObjectList list = new ObjectList();
      for (int i = 0; i < 5; i++)
        list.add(new Button(Strings.menuLabels[(i + 1)], 10, i, this));
      GameState.popupMenu.open(list, 2, "Ki\u1EC7t 20cm");
      break;
    }
    case 19: {
      ObjectList list = new ObjectList();
      for (int i = 0; i < 5; i++)
        list.add(new Button(Strings.menuLabels[(i + 1)], 20, i, this));
      GameState.popupMenu.open(list, 2, "Ki\u1EC7t 20cm");
      break;
    }
    case 14: {
      ObjectList list = new ObjectList();
      for (int i = 0; i < 5; i++)
        list.add(new Button(Strings.menuLabels[(i + 1)], 16, i, this));
      GameState.popupMenu.open(list, 2, "Ki\u1EC7t 20cm");
      break;
    }
    case 15: {
      ObjectList list = new ObjectList();
      for (int i = 0; i < 5; i++)
        list.add(new Button(Strings.menuLabels[(i + 1)], 17, i, this));
      GameState.popupMenu.open(list, 2, "Ki\u1EC7t 20cm");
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
      Network.getInstance().sendCommandZero((byte)2, itemId, (byte)0, (byte)0);
      GameState.closeMenu();
      break;
    case 12:
      if (value != 0) {
        Network.getInstance().sendCommandEx((byte)2, itemId, (byte)value, (byte)0);
      }
      GameState.closeMenu();
      break;
    case 13:
      Network.getInstance().sendCommandEx((byte)2, itemId, (byte)0, (byte)0);
      GameState.closeMenu();
      break;
    case 11:
      Network.getInstance().sendSlot((byte)5, (short)value, (byte)0);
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
    case 21:
      CommandState.showSubMenu();
      break;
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

	public final void onMessage(Packet packet) {
		try {
			// Header order is fixed: type byte, then entity id; everything left in the packet is
			// the payload.
			byte messageType = packet.getInputStream().readByte();
			short entityId = packet.getInputStream().readShort();
			byte[] messageData = new byte[packet.getInputStream().available()];
			packet.getInputStream().read(messageData);
			if (Resources.isLoaded())
				DebugLog.sink.write(new DebugLog(entityId, messageData));
			// The loader is built for every message type, but only type 7 keeps it.
			Bitmap loader = Bitmap.fromBytes(messageData);
			// type 7 carries an image, cached under the entity id
			if (messageType == 7) {
				Resources.imageCache.put(String.valueOf(entityId), new IconRef(loader));
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Fields are read in exact wire order, so adding or moving a read shifts every field after it.
	 */
	public final void updateEntity(Packet packet) {
		try {
			short entityId = packet.getInputStream().readShort();
			byte monsterId = packet.getInputStream().readByte();
			Unit unit = Unit.findUnit(entityId, monsterId);
			if (unit != null) {
				byte unitState = packet.getInputStream().readByte();
				unit.facing = packet.getInputStream().readByte();
				unit.action = packet.getInputStream().readByte();
				byte monsterType = packet.getInputStream().readByte();
				unit.team = packet.getInputStream().readByte();
				unit.name = unit.playerName = packet.getInputStream().readUTF();
				// Category is taken from the third byte but assigned here, after the name and the
				// other fields are read.
				unit.category = unitState;
				unit.level = packet.getInputStream().readShort();
				unit.exp = packet.getInputStream().readInt();
				unit.hp = packet.getInputStream().readInt();
				unit.stat = packet.getInputStream().readShort();
				unit.mp = packet.getInputStream().readInt();
				unit.state = packet.getInputStream().readByte();
				// Category 1 sets frame 4 here; categories 2 and 3 set their own frame further
				// down.
				if (unit.category == 1) {
					unit.animFrame = 4;
				}
				// A unit arriving with zero or negative hp is marked dead and loses its target;
				// any positive hp resets stage to 0.
				if (unit.hp <= 0) {
					unit.setTarget((Unit) null);
					unit.dead = true;
				} else {
					unit.stage = 0;
				}
				if (unit.category == 2 || unit.category == 3) {
					// For categories 2 and 3 an appearance of 3 becomes -1 before setAppearance
					// below.
					if (monsterType == 3) {
						monsterType = -1;
					}
					unit.animFrame = 4;
					if (unit.category == 3) {
						unit.animFrame = 2;
					}
					// These four fields exist only in the category 2 and 3 layout; other
					// categories read subType and a skipped byte instead.
					unit.spawnX = packet.getInputStream().readShort();
					byte unitTypeIndex = packet.getInputStream().readByte();
					short textureId = packet.getInputStream().readShort();
					byte direction = packet.getInputStream().readByte();
					unit.setAnim(2, 2);
					// The direction byte from this block overrides the facing read at the start.
					unit.facing = direction;
					unit.extraId = textureId;
					unit.setDirection(unitTypeIndex);
					if (Settings.sceneType == 4) {
						unit.mount = new Pet(unit.id, unit.posX, unit.posY, 0, (byte) unit.heading);
						unit.animType = 4;
					}
				} else {
					if (Settings.sceneType == 4) {
						unit.mount = new Pet(unit.id, unit.posX, unit.posY, 0, (byte) unit.heading);
						unit.setAnim(4, 3);
						unit.animLength = 100;
						unit.animType = 4;
					} else {
						unit.mount = null;
						unit.setAnim(7, 7);
						unit.animLength = 26;
					}
					unit.subType = packet.getInputStream().readByte();
					// This byte is consumed only to keep the stream aligned; its value is dropped.
					packet.getInputStream().readByte();
					// The two label strings are present only when the second header byte is 2.
					if (monsterId == 2) {
						unit.label1 = packet.getInputStream().readUTF();
						unit.label2 = packet.getInputStream().readUTF();
					}
					// The trailing byte is optional; older or shorter packets leave extraByte
					// unchanged.
					if (packet.getInputStream().available() > 0) {
						unit.extraByte = packet.getInputStream().readByte();
					}
					if (Settings.sceneType == 3) {
						Network.getInstance().clearEntity(entityId);
						unit.refreshView();
					}
					// Seat numbers are recounted over the whole player list: team 1 and team 2
					// each count from 0 in list order, e.g. teams [1,2,1] get seats 0,0,1. Players
					// of other teams keep their seat.
					if (GameScreen2.screenState == 1) {
						int sentryCount = 0;
						int observerCount = 0;
						for (int i = 0; i < GameScreen2.players.size(); i++) {
							Unit other = (Unit) GameScreen2.players.get(i);
							if (other.team == 1) {
								other.seatIndex = (byte) sentryCount;
								sentryCount++;
							} else if (other.team == 2) {
								other.seatIndex = (byte) observerCount;
								observerCount++;
							}
						}
						if (GameScreen2.viewChanged && GameScreen2.hoverUnit == null) {
							GameScreen2.hoverUnit = unit;
						}
					}
				}
				unit.visible = true;
				unit.setAppearance(monsterType);
				unit.refreshLabel();
				short unitStatus = -1;
				// The three trailing shorts are optional. When the stream runs out, the read
				// throws, the exception is swallowed and -1 is passed on, so each setter always
				// runs.
				try {
					unitStatus = packet.getInputStream().readShort();
				} catch (Exception ignored) {
				}
				unit.setParam1(unitStatus);
				unitStatus = -1;
				try {
					unitStatus = packet.getInputStream().readShort();
				} catch (Exception ignored) {
				}
				unit.setParam2(unitStatus);
				unitStatus = -1;
				try {
					unitStatus = packet.getInputStream().readShort();
				} catch (Exception ignored) {
				}
				unit.setParam3(unitStatus);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Packets for the local player, unknown units and units already handled are ignored; each unit
	 * reacts at most once.
	 */
	public static void applyAction(Packet packet) {
		try {
			short entityId = packet.getInputStream().readShort();
			// A packet holding only the id carries no action and is dropped.
			if (packet.getInputStream().available() == 0) {
				return;
			}
			byte actionIndex = packet.getInputStream().readByte();
			if (entityId == GameScreen2.game.id) {
				return;
			}
			Unit unit = Unit.findUnit(entityId, (byte) 0);
			if (unit == null) {
				return;
			}
			if (unit.handled) {
				return;
			}
			unit.handled = true;
			// While fast-forwarding the actor is removed at once instead of animated.
			if (GameState.fastForward) {
				GameScreen2.markMoveDone(entityId, (byte) 0);
			} else {
				switch (actionIndex) {
				case 1: {
					unit.actionTimer = 8;
					if (GameScreen2.showHud) {
						GameScreen2.spawnEffect((short) 31, 0, unit.posX, unit.posY, (byte) unit.heading, null);
					}
					break;
				}
				case 2: {
					// Within 100 units of either map edge the unit heads for that edge, e.g. with
					// width 1000, x 950 targets 1000; elsewhere only an effect is shown.
					if (unit.posX < 100) {
						unit.actionTimer = 10;
						unit.targetX = 0;
					} else if (unit.posX > GameState.map.mapWidth - 100) {
						unit.actionTimer = 10;
						unit.targetX = GameState.map.mapWidth;
					} else {
						GameScreen2.spawnEffect((short) 80, 0, unit.posX, unit.posY - unit.height / 2,
								(byte) unit.heading, null);
					}
					break;
				}
				case 3: {
					if (unit.category == 2 || unit.category == 3) {
						unit.actionTimer = 80;
					} else {
						for (int i = 0; i < GameScreen2.boats.size(); i++) {
							Unit unitMob = (Pet) GameScreen2.boats.get(i);
							if (unitMob.id == unit.id) {
								// The first action table row whose column 0 equals the current map
								// id wins; the return skips the effect below.
								for (int i1 = 0; i1 < Settings.actionTable.length; i1++) {
									if (Settings.actionTable[i1][0] == GameState.map.mapId) {
										unit.actionTimer = 80;
										((PartyActor) unit).setState((byte) (Settings.actionTable[i1][2] - 1), unitMob.posX,
												Settings.actionTable[i1][4]);
										return;
									}
								}
								// A matching boat with no table row for this map falls through to
								// the effect.
								break;
							}
						}
						GameScreen2.spawnEffect((short) 80, 0, unit.posX, unit.posY - unit.height / 2, (byte) unit.heading,
								null);
					}
					break;
				}
				default:
					GameScreen2.spawnEffect((short) 80, 0, unit.posX, unit.posY - unit.height / 2, (byte) unit.heading,
							null);
					break;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void dispatch(Packet packet) {
		try {
			// One kind byte selects the payload; unknown kinds are ignored and any read failure
			// abandons the rest silently.
			byte messageKind = packet.getInputStream().readByte();
			switch (messageKind) {
			case 17: {
				long l = packet.getInputStream().readLong();
				// Offset between server and local time, e.g. server 5000 and base 3000 give 2000.
				GameState.timeOffset = l - GameState.localBase;
				break;
			}
			case 13: {
				// Length bytes are signed, so a table holds at most 127 entries; a negative length
				// throws and is swallowed.
				byte length = packet.getInputStream().readByte();
				Settings.actionTable = new int[length][];
				for (int i = 0; i < length; i++) {
					// Every action table row holds exactly six shorts.
					Settings.actionTable[i] = new int[6];
					for (int u = 0; u < Settings.actionTable[i].length; u++) {
						Settings.actionTable[i][u] = packet.getInputStream().readShort();
					}
				}
				break;
			}
			case 7: {
				try {
					// The blob cases consume the whole rest of the packet, parse it, and store the
					// raw bytes only if parsing did not throw, so the stored copy is one that
					// loaded.
					byte[] data = new byte[packet.getInputStream().available()];
					packet.getInputStream().read(data);
					ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
					DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
					Quest.readQuests(datainputstream, true);
					ResourceLoader.store(data, "dataNamePotionquest");
				} catch (Exception e) {
				}
				break;
			}
			case 9: {
				try {
					byte[] data = new byte[packet.getInputStream().available()];
					packet.getInputStream().read(data);
					ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
					DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
					Settings.loadItemMap(datainputstream, true);
					ResourceLoader.store(data, "dataItemMap");
				} catch (Exception e) {
				}
				break;
			}
			case 8: {
				InventoryTab.sellMultiplier = packet.getInputStream().readShort();
				InventoryTab.sellMaxPrice = packet.getInputStream().readShort();
				InventoryTab.sellUnitPrice = packet.getInputStream().readShort();
				break;
			}
			case 22: {
				byte flag = packet.getInputStream().readByte();
				if (flag == 1) {
					// Kind 22: 1 shows names, 0 hides the hud (and its effects), 2 sets debugMode.
					GameScreen2.showNames = true;
				} else if (flag == 0) {
					GameScreen2.showHud = false;
				} else if (flag == 2) {
					GameScreen2.debugMode = true;
				}
				break;
			}
			case 12: {
				try {
					byte[] data = new byte[packet.getInputStream().available()];
					packet.getInputStream().read(data);
					ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
					DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
					UpgradeDataLoader.load(datainputstream, true);
					ResourceLoader.store(data, "dataUpgradeSave");
				} catch (Exception e) {
				}
				break;
			}
			case 4: {
				byte length = packet.getInputStream().readByte();
				Settings.byteTable = new byte[length];
				for (int i = 0; i < length; i++) {
					Settings.byteTable[i] = packet.getInputStream().readByte();
				}
				break;
			}
			case 10: {
				byte length = packet.getInputStream().readByte();
				Settings.shortTable = new short[length];
				for (int i = 0; i < length; i++) {
					Settings.shortTable[i] = packet.getInputStream().readShort();
				}
				break;
			}
			case 18: {
				loadPotionData(packet, (byte) 8);
				break;
			}
			case 27: {
				byte flag = packet.getInputStream().readByte();
				if (flag == 1) {
					GameScreen2.eventFlag = true;
				} else {
					GameScreen2.eventFlag = false;
				}
				break;
			}
			case 30: {
				byte length = packet.getInputStream().readByte();
				Strings.lines = new String[length];
				for (int i = 0; i < length; i++) {
					Strings.lines[i] = packet.getInputStream().readUTF();
				}
				break;
			}
			case 26: {
				Network.textLoaded = true;
				byte length = packet.getInputStream().readByte();
				for (int i = 0; i < length; i++) {
					String line = packet.getInputStream().readUTF();
					// Strings are keyed by their position as text, "0", "1" and so on.
					MainItem.textCache.put(String.valueOf(i), line);
				}
				break;
			}
			case 6: {
				try {
					byte[] data = new byte[packet.getInputStream().available()];
					packet.getInputStream().read(data);
					ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
					DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
					Settings.loadNameMap(datainputstream, true);
					ResourceLoader.store(data, "dataNameMap");
				} catch (Exception e) {
				}
				break;
			}
			case 3: {
				loadItemList(packet);
				break;
			}
			case 11: {
				byte size = packet.getInputStream().readByte();
				for (int i = 0; i < size; i++) {
					// Java evaluates arguments left to right, so the constructor's parameter order
					// is the wire order.
					MainItem shopItem = new ShopItem(packet.getInputStream().readByte(),
							packet.getInputStream().readUTF(), packet.getInputStream().readByte(),
							packet.getInputStream().readByte(), packet.getInputStream().readInt(),
							packet.getInputStream().readShort(), packet.getInputStream().readByte());
					MainItem.infoCache.put(String.valueOf(shopItem.templateId), shopItem);
				}
				// Set only after every item is read; a failed read leaves it unchanged.
				Network.itemsLoaded = true;
				break;
			}
			case 28: {
				loadPotionDataFixed(packet, (byte) 4);
				break;
			}
			case 29: {
				loadPotionDataFixed(packet, (byte) 4);
				break;
			}
			case 5:
			case 23: {
				loadCharPart(packet);
				break;
			}
			case 2: {
				try {
					byte[] data = new byte[packet.getInputStream().available()];
					packet.getInputStream().read(data);
					ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
					DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
					MainItem.loadTemplates(datainputstream, true);
					ResourceLoader.store(data, "dataAttri");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case 25: {
				loadPotionData(packet, (byte) 4);
				break;
			}
			case 15: {
				try {
					byte[] data = new byte[packet.getInputStream().available()];
					packet.getInputStream().read(data);
					ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
					DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
					QuestData.load(datainputstream, true);
					ResourceLoader.store(data, "dataMon");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case 19: {
				byte length = packet.getInputStream().readByte();
				SkillTable.skillsA = new short[length];
				for (int i = 0; i < length; i++) {
					short index = packet.getInputStream().readShort();
					SkillTable.skillsA[i] = index;
				}
				length = packet.getInputStream().readByte();
				SkillTable.skillsB = new short[length];
				for (int u = 0; u < length; u++) {
					short index = packet.getInputStream().readShort();
					SkillTable.skillsB[u] = index;
				}
				break;
			}
			case 21: {
				byte flag = packet.getInputStream().readByte();
				if (flag == 0) {
					GameScreen2.scrollOffset = 0;
					Cursor.reset();
				} else {
					// Offset is 0 for value 0 and 12 for anything else; the cursor is reset and
					// refreshed either way.
					GameScreen2.scrollOffset = 12;
					Cursor.reset();
				}
				Cursor.refresh();
				break;
			}
			}
		} catch (Exception e) {
		}
	}

	private static void loadCharPart(Packet packet) {
		try {
			byte[] data = new byte[packet.getInputStream().available()];
			packet.getInputStream().read(data);
			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
			DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
			ResourceCache.loadVersionData(datainputstream, 1);
			ResourceLoader.store(data, "dataCharPart");
		} catch (Exception e) {
		}
	}

	/**
	 * Mode 4 stores under dataPotion and 8 under dataPotionClan; other modes are parsed but not
	 * stored.
	 */
	private static void loadPotionData(Packet packet, byte domainKind) {
		try {
			byte[] data = new byte[packet.getInputStream().available()];
			packet.getInputStream().read(data);
			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
			DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
			PotionTemplate.load(datainputstream, true, domainKind);
			if (domainKind == 4)
				ResourceLoader.store(data, "dataPotion");
			else if (domainKind == 8)
				ResourceLoader.store(data, "dataPotionClan");
		} catch (Exception e) {
		}
	}

	/**
	 * Always parses and stores as mode 4, whatever domainKind is.
	 */
	private static void loadPotionDataFixed(Packet packet, byte domainKind) {
		try {
			byte[] data = new byte[packet.getInputStream().available()];
			packet.getInputStream().read(data);
			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
			DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
			PotionTemplate.load(datainputstream, true, (byte) 4);
			ResourceLoader.store(data, "dataPotion");
		} catch (Exception e) {

		}
	}

	private void loadItemList(Packet p) {
		try {
			// Indices restart at 0 on each list and are given only to items that were read, before
			// sorting, so an index keeps arrival order.
			lastId = 0;
			Player.skillList.clear();
			byte itemCount = p.getInputStream().readByte();
			for (int m = 0; m < itemCount; m++) {
				MainItem equip = readUnit(p);
				if (equip != null) {
					equip.index = lastId;
					Player.skillList.add(equip);
					lastId++;
				}
			}
			Player.skillList = MainItem.sortItems(Player.skillList);
			if (SkillUpgradeScreen.instance != null) {
				SkillUpgradeScreen.instance.reset();
			}
			// A sync request follows every item list, whether or not items changed.
			Network.getInstance().requestSync((byte) 0, (byte) 0, null);
			Player.friendly = false;
			for (int m = 0; m < Player.skillList.size(); m++) {
				EquipItem eq = (EquipItem) Player.skillList.get(m);
				// A refresh is flagged by the first unequipped item (slot -1) whose type is
				// neither 3 nor 6, or by any unequipped item while availableCount is below
				// skipFlag.
				if (eq.quantity == -1 && (eq.type != 3 && eq.type != 6
						|| SkillMenu2.availableCount < Player.skipFlag)) {
					Player.friendly = true;
					break;
				}
			}
			Player.rebuildSlots();
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Returns null if the header fails to read; a failure later returns the item with the fields
	 * read so far.
	 */
	private static EquipItem readUnit(Packet p) {
		EquipItem equip = null;
		try {
			short flags = p.getInputStream().readShort();
			short slotId = p.getInputStream().readShort();
			short count = p.getInputStream().readShort();
			byte type = p.getInputStream().readByte();
			byte rarity = p.getInputStream().readByte();
			String name = p.getInputStream().readUTF();
			short spriteId = p.getInputStream().readShort();
			short value = p.getInputStream().readShort();
			equip = new EquipItem(flags, slotId, count, type, rarity, name, spriteId, value, (short) 0);
			// Ten stat values are read left to right in argument order.
			equip.setStats(p.getInputStream().readByte(), p.getInputStream().readShort(), p.getInputStream().readInt(),
					p.getInputStream().readShort(), p.getInputStream().readInt(), p.getInputStream().readByte(), p.getInputStream().readUTF(),
					p.getInputStream().readByte(), p.getInputStream().readShort(), p.getInputStream().readByte());
			equip.attributes.clear();
			byte attributeCount = p.getInputStream().readByte();
			for (int i = 0; i < attributeCount; i++) {
				equip.attributes.add(new ItemEffect(p.getInputStream().readByte(), p.getInputStream().readShort()));
			}
			equip.spare = p.getInputStream().readByte();
			if (equip.spare > 0) {
				// two values follow that are not used
				p.getInputStream().readShort();
				p.getInputStream().readShort();
			}
			equip.bonus = p.getInputStream().readByte();
			equip.bonusPercent = p.getInputStream().readByte();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return equip;
	}

	public static void spawnEntity(Packet packet) {
		try {
			if (!GameplayScreen.connected) {
				return;
			}
			short x = packet.getInputStream().readShort();
			short y = packet.getInputStream().readShort();
			// An existing unit with this id is marked removed before a new one is spawned for the
			// same id.
			Unit unit = Unit.findUnit(x, (byte) 1);
			if (unit != null) {
				unit.removed = true;
			}
			unit = Catalog.spawn(x, packet.getInputStream().readShort(), packet.getInputStream().readShort(), y);
			if (unit == null) {
				return;
			}
			unit.level = packet.getInputStream().readShort();
			unit.hp = packet.getInputStream().readInt();
			unit.exp = packet.getInputStream().readInt();
			short equipId = packet.getInputStream().readShort();
			unit.equip = new ItemStack((short) -1, equipId);
			unit.cooldown = packet.getInputStream().readShort();
			unit.variant = packet.getInputStream().readByte();
			unit.visible = true;
			if (packet.getInputStream().available() > 0) {
				unit.stat = packet.getInputStream().readByte();
				if (unit.stat > 0) {
					// The level suffix is added only for a positive value, e.g. 3 appends the
					// prefix and "3".
					unit.name = unit.name + Strings.levelPrefix + unit.stat;
					unit.refreshLabel();
				}
			}
			GameScreen2.addUnit(unit);
			if (unit.effectCount > 0)
				GameScreen2.spawnEffect((short) 32, 0, unit.posX, unit.posY, unit.id, unit.unitType,
						(byte) unit.sizeClass, null);
			// A visible unit spawned with no hp dies at once and expires immediately.
			if (unit.isVisible() && unit.hp <= 0) {
				unit.dead = true;
				unit.expireTime = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void queuePacket(Packet packet) {
		try {
			if (!GameplayScreen.connected) {
				return;
			}
			// While fast-forwarding, the queue is held near 21 entries by dropping the second
			// entry; the first is always kept.
			if (GameState.fastForward && GameScreen2.objFires.size() > 20) {
				GameScreen2.objFires.remove(1);
			}
			packet.flags = 1;
			GameScreen2.objFires.add(packet);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void removeEntity(Packet packet) {
		try {
			short x = packet.getInputStream().readShort();
			Monster2 unit = (Monster2) Unit.findUnit(x, (byte) 1);
			if ((unit) == null || unit.isDead()) {
				return;
			}
			// A stage 4 unit with negative cooldown is left as it is.
			if (unit.stage == 4) {
				if (unit.cooldown < 0) {
					return;
				}
				unit.wanderTo();
			}
			if (unit.activeAi != null) {
				unit.switchToPath();
			}
			unit.active = false;
			unit.pendingTarget = null;
			((Unit) unit).owner = null;
		} catch (Exception e) {
		}
	}

	public static void applyEntityStatus(Packet packet) {
		try {

			short hitterId = packet.getInputStream().readShort();
			byte hitterType = packet.getInputStream().readByte();
			short targetId = packet.getInputStream().readShort();
			byte targetType = packet.getInputStream().readByte();
			short hitValue = packet.getInputStream().readShort();
			Unit unit = Unit.findUnit(targetId, targetType);
			Unit lastHitter = Unit.findUnit(hitterId, hitterType);
			// The hit value is recorded on a live player-type hitter even when the target is
			// missing.
			if (hitterType == 0 && lastHitter != null && !lastHitter.isDead())
				lastHitter.lastHit = hitValue;
			if (unit == null || unit.isDead()) {
				return;
			}
			// Hp is zeroed only once; repeats for a unit already at zero do nothing.
			if (unit.hp <= 0) {
				return;
			}
			unit.hp = 0;
			unit.setTarget(lastHitter);
			if (unit != GameScreen2.game && (unit.unitType != 0 || MathUtils.randomBelow(3) != 0)
					|| unit.subType == 4) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setEntityTimes(Packet packet) {
		try {
			short entityId = packet.getInputStream().readShort();
			byte entityType = packet.getInputStream().readByte();
			Unit unit = Unit.findUnit(entityId, entityType);
			if (unit == null || unit.isDead()) {
				return;
			}
			// Both values are replaced together before the status is updated.
			unit.exp = packet.getInputStream().readInt();
			unit.maxExp = packet.getInputStream().readInt();
			unit.updateStatus();
		} catch (Exception e) {
		}
	}


    public static void handleXp(Packet packet) {
        try {
            short id = packet.getInputStream().readShort();
            Unit actor = Unit.findUnit(id, (byte) 0);
            // Unknown or dead units end the handling early and the rest of the packet is left
            // unread.
            if (actor == null || actor.isDead()) {
                return;
            }
            // Units of kind 100 store the short in extraValue2 and all other kinds store it in
            // level. The short is read either way, so the xp int that follows stays aligned.
            if (actor.kind == 100) {
                actor.extraValue2 = packet.getInputStream().readShort();
            } else {
                actor.level = packet.getInputStream().readShort();
            }
            int xp = packet.getInputStream().readInt();
            // In silent mode, floating text is still shown for the local player.
            if (!GameState.silent || actor == GameScreen2.game) {
                GameScreen2.addNumber(new StringBuffer(String.valueOf(xp)).append("xp").toString(),
                        actor.x, actor.y - actor.height, (byte) 1);
            }
            if (actor == GameScreen2.game && GameScreen2.skipIntro) {
                GameState.chatScreen.appendMessage(Strings.xpChannel, "+Xp: ",
                        new StringBuffer().append(xp).toString(), (byte) 1, false);
            }
        } catch (Exception e) {
            return;
        }
    }

    public static void handleSkillXp(Packet packet) {
        try {
            short id = packet.getInputStream().readShort();
            Unit actor = Unit.findUnit(id, (byte) 0);
            if (actor == null || actor.isDead()) {
                return;
            }
            int xp = packet.getInputStream().readInt();
            if (!GameState.silent || actor == GameScreen2.game) {
                GameScreen2.addNumber(new StringBuffer(String.valueOf(xp)).append("xp").toString(),
                        actor.x, actor.y - actor.height, (byte) 24);
            }
            if (actor == GameScreen2.game && GameScreen2.skipIntro) {
                GameState.chatScreen.appendMessage(Strings.xpChannel, "+XpSkill: ",
                        new StringBuffer().append(xp).toString(), (byte) 1, false);
            }
        } catch (Exception e) {
            return;
        }
    }

    public static void readStats(Packet packet) {
        try {
            Settings.primaryStat = packet.getInputStream().readInt();
            Settings.secondaryStat = packet.getInputStream().readInt();
        } catch (Exception e) {
            return;
        }
    }

    public final void loadCharacter(Packet packet) {
        try {
            // The first character packet creates the local player and clears leftover session
            // state. Later packets with ackInput already set skip this block and only refresh the
            // fields read below.
            if (GameScreen2.game == null) {
                GameScreen2.game = new Player();
                ResourceLoader.save(GameState.loginScreen.userInput.getText(), GameState.loginScreen.passInput.getText());
                GameScreen2.players.add(GameScreen2.game);
                GameState.chatScreen.tabs.clear();
                Player.party.clear();
                Player.allyIds = new short[0];
                // The in-game tab menu is built once the player exists.
                GameState.menuScreen = MenuScreen.create();
                GameState.menuScreen.selectedIndex = 0;
                GameState.menuScreen.reset();
                // The event list (requests, invites, notices) that command 23 opens.
                GameState.listDialog = new InventoryPanel2((byte) -3, Player.events);
                Cursor.pendingItems.clear();
                Cursor.history.clear();
                Cursor.heldObject = null;
                Cursor.dragSource = null;
                Cursor.dragTarget = null;
                Cursor.selection = null;
                Cache.instance = null;
                Settings.pendingActions.clear();
                Settings.activeTab = 0;
                Player.events.clear();
                Player.chest.clear();
                Player.inventory.clear();
                Player.clanInventory.clear();
                Player.cooldowns = null;
                Player.lastFlag = 0;
                Player.paused = false;
                Player.tickTimer = 0;
                ActionBar.primaryStatTimer.setSeconds(0);
                ActionBar.secondaryStatTimer.setSeconds(0);
                ActionBar.tertiaryStatTimer.setSeconds(0);
                ActionBar.clockTimer.setSeconds(0);
                Settings.sceneType = 0;
                GameScreen2.pendingMode = -1;
                GameScreen2.bubbles = null;
                GameState.chatScreen.appendMessage(Strings.welcomeSender, "", Strings.welcomeMessage, (byte) 1, false);
                GameState.chatScreen.selectTab(0);
                GameState.chatScreen.resetListScroll();
                GameScreen2.activeCount = 0;
                ItemInfoPanel.initialized = false;
                Player.autoTarget = true;
                Player.autoAttack = true;
                Player.defaultMode = 1;
                Player.mode = 0;
                Player.clanState = -1;
                for (int i = 0; i < Player.ratings.length; i++) {
                    Player.ratings[i] = null;
                }
                GameScreen2.game.lastTarget = null;
                GameState.activePopup = null;
                ToggleMenu.itemToggles = null;
                SkillUpgradeScreen.instance = null;
                Player.setAutoMode(false);
                // These requests go out only once, when the player is first created. Each send
                // uses group 0 with a different subcommand.
                Network.getInstance().send((byte) 0, (byte) 1, null);
                Network.getInstance().send((byte) 0, (byte) 8, null);
                Network.getInstance().send((byte) 0, (byte) 2, null);
                Network.getInstance().send((byte) 0, (byte) 3, null);
                Network.getInstance().send((byte) 0, (byte) 4, null);
                Network.getInstance().send((byte) 0, (byte) 5, null);
                Network.getInstance().send((byte) 0, (byte) 6, null);
                Network.getInstance().send((byte) 0, (byte) 7, null);
                if (Player.flag == 1) {
                    Cursor.showMessage(Strings.noticeText, Fonts.defaultFont);
                }
            }
            // Every field after this point is read on each load, and the order of the reads is the
            // packet layout, so the reads must not be reordered. The one-time reset above runs
            // only while ackInput is still null.
            GameScreen2.game.id = packet.getInputStream().readShort();
            GameScreen2.game.name = packet.getInputStream().readUTF();
            ResourceLoader.prepareForName(GameScreen2.game.name);
            GameScreen2.game.hp = packet.getInputStream().readInt();
            GameScreen2.game.maxHp = packet.getInputStream().readInt();
            GameScreen2.game.mp = packet.getInputStream().readInt();
            GameScreen2.game.maxMp = packet.getInputStream().readInt();
            GameScreen2.game.kindId = packet.getInputStream().readShort();
            GameScreen2.game.level = packet.getInputStream().readShort();
            GameScreen2.game.extraValue = packet.getInputStream().readShort();
            GameScreen2.game.extraValue2 = packet.getInputStream().readShort();
            GameScreen2.game.gold = packet.getInputStream().readInt();
            GameScreen2.game.bodyType = packet.getInputStream().readByte();
            GameScreen2.game.statsKnown = true;
            GameScreen2.game.exp = packet.getInputStream().readInt();
            Player.maxStep = packet.getInputStream().readShort();
            GameScreen2.game.classId = packet.getInputStream().readByte();
            // This byte is read and thrown away so that the fields after it stay aligned.
            packet.getInputStream().readByte();
            Player.skipFlag = packet.getInputStream().readByte();
            GameScreen2.game.paletteId = packet.getInputStream().readByte();
            Player.bonusSpeed = 0;
            readClassList(packet);
            Player.amountLimit = packet.getInputStream().readShort();
            // The hotkey count comes from a signed byte. A negative count makes the array
            // allocation throw, which ends up in the outer catch, and nothing after this point
            // gets loaded.
            Player.hotkeys = new byte[packet.getInputStream().readByte()];
            Player.slotFlags = new byte[Player.hotkeys.length];
            for (int i = 0; i < Player.hotkeys.length; i++) {
                Player.hotkeys[i] = packet.getInputStream().readByte();
            }
            for (int i = 0; i < Player.slotFlags.length; i++) {
                Player.slotFlags[i] = packet.getInputStream().readByte();
            }
            ((PartyActor) GameScreen2.game).allInfo.clear();
            int count = packet.getInputStream().readByte();
            for (int i = 0; i < count; i++) {
                ItemEffect itemEffect;
                itemEffect = new ItemEffect(packet.getInputStream().readByte(), packet.getInputStream().readInt());
                // Only types up to 4 and from 10 upward go into allInfo. Types 5 to 9 are still
                // used below for the level table and the speed bonus.
                if (itemEffect.type <= 4 || itemEffect.type >= 10) {
                    ((PartyActor) GameScreen2.game).allInfo.add(itemEffect);
                }
                // Row 0 of levelTable holds effect types and row 1 holds their values. If the same
                // type appears twice in the packet, the later one wins.
                for (int i2 = 0; i2 < Player.levelTable[0].length; i2++) {
                    if (itemEffect.type == Player.levelTable[0][i2]) {
                        Player.levelTable[1][i2] = itemEffect.value;
                    }
                }
                if (itemEffect.type == 25) {
                    Player.bonusSpeed = (short) itemEffect.value;
                }
            }
            Player.updateBonus();
            Player.labels[0] = MainItem.formatValue(Player.levelTable[1][0], (byte) 0);
            Player.labels[1] = MainItem.formatValue(Player.levelTable[1][1], (byte) 1);
            // The base value is raised by a per-mille factor. For example, a base of 200 and a
            // factor of 150 gives 200 + 200*150/1000 = 230. Integer division drops any fraction.
            Player.labels[2] = new StringBuffer().append(Player.levelTable[1][2] + Player.levelTable[1][2] * Player.levelTable[1][3] / 1000).toString();
            Player.labels[3] = MainItem.formatValue(Player.levelTable[1][4], (byte) 1);
            Player.labels[4] = MainItem.formatValue(Player.levelTable[1][5], (byte) 1);
            Player.labels[5] = MainItem.formatValue(Player.levelTable[1][6], (byte) 1);
            // The skill slots are optional at the end of the packet; missing ones become -1.
            short slot1 = -1;
            // Each read fails on its own, so a packet that ends early leaves that slot and every
            // later slot at -1. All three setters are still called.
            try {
                slot1 = packet.getInputStream().readShort();
            } catch (Exception e) {
            }
            GameScreen2.game.setFirstSkill(slot1);
            short slot2 = -1;
            try {
                slot2 = packet.getInputStream().readShort();
            } catch (Exception e) {
            }
            GameScreen2.game.setSecondSkill(slot2);
            short slot3 = -1;
            try {
                slot3 = packet.getInputStream().readShort();
            } catch (Exception e) {
            }
            GameScreen2.game.setThirdSkill(slot3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void readClassList(Packet packet) {
        try {
            // This method stops quietly on any read error, and in that case setClasses is not
            // called. The caller then goes on reading from wherever the stream stopped.
            Slot[] classTable = new Slot[packet.getInputStream().readByte()];
            for (int i = 0; i < classTable.length; i++) {
                String className = packet.getInputStream().readUTF();
                short maxLevel = packet.getInputStream().readShort();
                short classCooldown = packet.getInputStream().readShort();
                ItemEffect[] dependencies = new ItemEffect[packet.getInputStream().readByte()];
                for (int j = 0; j < dependencies.length; j++) {
                    dependencies[j] = new ItemEffect(packet.getInputStream().readByte(), packet.getInputStream().readInt());
                }
                // A class's index is its position in this packet. The cast to byte means positions
                // above 127 wrap to negative values.
                classTable[i] = new Slot((byte) i, maxLevel, classCooldown, className, dependencies);
            }
            SkillUpgradeScreen2.setUpgrades(classTable);
        } catch (Exception e) {
            return;
        }
    }

    public final void handleDialog2(Packet packet) {
        // Dialogs that arrive on the login screen are dropped and any open dialog state is
        // cleared. The packet body is not read at all.
        if (GameState.currentScreen == GameState.loginScreen) {
            GameState.currentDialog = null;
            GameState.dialogData = null;
            return;
        }
        try {
            // lastSlot is stored before any parsing, so it is updated even if the rest of the
            // dialog fails to parse.
            lastSlot = packet.getInputStream().readShort();
            byte dialogKind = packet.getInputStream().readByte();
            String body = packet.getInputStream().readUTF();
            String title = packet.getInputStream().readUTF();
            ObjectList options = new ObjectList();
            int optionCount = packet.getInputStream().readByte();
            for (int i = 0; i < optionCount; i++) {
                String optionText = packet.getInputStream().readUTF();
                byte optionCommand = packet.getInputStream().readByte();
                Button option = new Button(optionText, 0, optionCommand, this);
                // A negative icon index means the option has no picture.
                byte iconIndex = packet.getInputStream().readByte();
                if (iconIndex >= 0) {
                    option.setPicture(new MainItem((byte) 100, iconIndex, (short) 0));
                }
                options.add(option);
            }
            if (dialogKind == 0) {
                GameState.showMenu(title, options, true);
                return;
            }
            if (dialogKind == 1) {
                MenuWindow dialog = new MenuWindow();
                dialog.setup(title, body);
                GameState.showWindow(dialog);
                return;
            }
            if (dialogKind == 2) {
                GameState.showMenu(title, options, false);
                return;
            }
            // Only kind 3 reads an extra int after the options. Any other unknown kind reads the
            // whole packet and then shows nothing.
            if (dialogKind == 3) {
                GameState.openQuestion(title, false, packet.getInputStream().readInt(), options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleDrops(Packet packet) {
        try {
            ObjectList items = new ObjectList();
            int itemCount = packet.getInputStream().readByte();
            for (int index = 0; index < itemCount; index++) {
                short itemType = packet.getInputStream().readShort();
                byte itemCategory = packet.getInputStream().readByte();
                short itemFrame = packet.getInputStream().readShort();
                byte itemRow = packet.getInputStream().readByte();
                String itemName = packet.getInputStream().readUTF();
                MainItem item = new MainItem(itemCategory, itemType, itemFrame, itemName, (byte) 0);
                item.iconRow = itemRow;
                items.add(item);
            }
            short dropperId = packet.getInputStream().readShort();
            byte dropperType = packet.getInputStream().readByte();
            short playerId = packet.getInputStream().readShort();

            int dropX = 0;
            int dropY = 0;
            Unit dropper = Unit.findUnit(dropperId, dropperType);
            if (dropper != null) {
                dropX = dropper.x;
                dropY = dropper.y;
            } else {
                dropper = Unit.findUnit(playerId, (byte) 0);
                if (dropper != null) {
                    dropX = dropper.x;
                    dropY = dropper.y;
                }
            }
            // The point (0,0) stands for "no position found". A unit standing exactly at the
            // origin also gets its drop skipped.
            if (dropX == 0 && dropY == 0) {
                return;
            }

            // Three items or fewer are spawned at the drop point with no spread target.
            if (items.size() <= 3) {
                for (int index = 0; index < items.size(); index++) {
                    MainItem item = (MainItem) items.get(index);
                    FloatingLabel2 loot = new FloatingLabel2(item.templateId, item.category, item.baseName, dropX, dropY, item.itemId, item.iconRow);
                    GameScreen2.objMoves.add(loot);
                }
                return;
            }

            // Larger drops are spread over growing rings around the drop point.
            int orbitRadius = 40;
            int angleStep = 45;
            // A random start angle inside one step keeps each ring from always lining up the same
            // way.
            int currentAngle = MathUtils.randomBelow(angleStep);
            for (int index = 0; index < items.size(); index++) {
                // The rings hold 8, 12, 16 and then an open-ended number of items. For the first
                // three rings, step times count gives about a full turn: 45*8 = 360, 30*12 = 360,
                // 22*16 = 352. Every item from index 36 onward goes on the outermost ring at
                // 15-degree steps, so items past 24 on that ring overlap earlier ones.
                if (index == 8) {
                    orbitRadius = 60;
                    angleStep = 30;
                    currentAngle = MathUtils.randomBelow(angleStep);
                } else if (index == 20) {
                    orbitRadius = 80;
                    angleStep = 22;
                    currentAngle = MathUtils.randomBelow(angleStep);
                } else if (index == 36) {
                    orbitRadius = 100;
                    angleStep = 15;
                    currentAngle = MathUtils.randomBelow(angleStep);
                }
                // The cos and sin values are scaled by 1000. For example, 1000*40/1000 puts an
                // item 40 units out. Multiplying before dividing keeps the precision.
                int targetX = dropX + MathUtils.cos(MathUtils.normalizeAngle(currentAngle)) * orbitRadius / 1000;
                int targetY = dropY + MathUtils.sin(MathUtils.normalizeAngle(currentAngle)) * orbitRadius / 1000;
                MainItem item = (MainItem) items.get(index);
                GameScreen2.objMoves.add(new FloatingLabel2(item.templateId, item.category, item.baseName, dropX, dropY, item.itemId, item.iconRow, targetX, targetY));
                currentAngle += angleStep;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleAttack(Packet packet) {
        try {
            short attackerId = packet.getInputStream().readShort();
            byte attackerType = packet.getInputStream().readByte();
            short victimId = packet.getInputStream().readShort();
            // The cast throws ClassCastException for a unit that is not a FloatingLabel2. The
            // catch swallows it, so the packet is ignored.
            Unit attacker = (FloatingLabel2) Unit.findUnit(attackerId, attackerType);
            if (attacker == null || attacker.isDead()) {
                return;
            }
            Unit victim = Unit.findUnit(victimId, (byte) 0);
            if (victim == null || victim.isDead()) {
                // If the victim is gone, the attacker is marked for removal rather than left in
                // place.
                attacker.removed = true;
                return;
            }
            if (victim == GameScreen2.game) {
                if (GameScreen2.pendingMode == 9) {
                    TutorialBubble.handleConfirm(false);
                }
                TutorialBubble.removeByType(8);
            }
            if (!GameState.silent || victim == GameScreen2.game) {
                // Monster type 4 with damage kind 5 gets the styled accent text. Types 3 and 4
                // with another positive kind pass the negated kind as the text style.
                if (attacker.monsterType == 4 && attacker.damageKind == 5) {
                    GameScreen2.addNumber(attacker.name, victim.x, victim.y - victim.height / 2, (byte) 10, DEFAULT_STYLE, 0);
                } else if ((attacker.monsterType == 3 || attacker.monsterType == 4) && attacker.damageKind > 0) {
                    GameScreen2.addNumber(attacker.name, victim.x, victim.y - victim.height / 2, (byte) (-attacker.damageKind));
                } else {
                    GameScreen2.addNumber(attacker.name, victim.x, victim.y - victim.height / 2, (byte) 5);
                }
            }
            attacker.lastAttacker = victim;
            // Quest progress is counted only for hits on the local player by attacker type 5,
            // matched on the attacker's skillIndex.
            if (victim == GameScreen2.game && attackerType == 5) {
                short slotIndex = attacker.skillIndex;
                Quest matchedQuest = null;
                boolean priorityMatch = false;
                // The scan picks the first active quest whose target still needs progress. Later
                // quests with a higher type are skipped. A type-1 match stops the scan at once.
                for (int questIndex = 0; questIndex < Player.quests.size() && !priorityMatch; questIndex++) {
                    Quest quest = (Quest) Player.quests.get(questIndex);
                    // A status of 1 marks a quest as active. Once a quest has matched, any quest
                    // with a higher type can no longer replace it.
                    if (quest.status != 1 || (matchedQuest != null && matchedQuest.type < quest.type)) {
                        continue;
                    }
                    for (int targetIndex = 0; targetIndex < quest.typeQuest.size(); targetIndex++) {
                        QuestTarget target = (QuestTarget) quest.typeQuest.get(targetIndex);
                        if (target.sourceType != 2 || target.index != slotIndex || target.count >= target.maxCount) {
                            continue;
                        }
                        matchedQuest = quest;
                        if (quest.type == 1) {
                            priorityMatch = true;
                        }
                        break;
                    }
                }
                if (matchedQuest != null) {
                    // Only one target in the chosen quest is incremented, and target.count never
                    // goes past maxCount.
                    for (int targetIndex = 0; targetIndex < matchedQuest.typeQuest.size(); targetIndex++) {
                        QuestTarget target = (QuestTarget) matchedQuest.typeQuest.get(targetIndex);
                        if (target.sourceType == 2 && target.index == slotIndex && target.count < target.maxCount) {
                            target.count++;
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    public static void handlePickup(Packet packet) {
        try {
            // Pickup packets are handled only in mode 7. In any other mode the packet is left
            // unread.
            if (Settings.sceneType != 7) {
                return;
            }
            short attackerId = packet.getInputStream().readShort();
            byte attackerType = packet.getInputStream().readByte();
            byte effectId = packet.getInputStream().readByte();
            Unit attacker = (FloatingLabel2) Unit.findUnit(attackerId, attackerType);
            if (attacker == null || attacker.isDead()) {
                return;
            }
            Actor matchedEffect = null;
            for (int index = 0; index < GameScreen2.bigBossList.size(); index++) {
                Actor effect = (Actor) GameScreen2.bigBossList.get(index);
                // An effect id that is not in bigBossList marks the attacker for removal instead.
                if (effect.id == effectId) {
                    matchedEffect = effect;
                    break;
                }
            }
            if (matchedEffect != null) {
                attacker.buff = matchedEffect;
            } else {
                attacker.removed = true;
            }
        } catch (Exception e) {
            return;
        }
    }

    public static void handleDeath(Packet packet) {
        try {
            short deathId = packet.getInputStream().readShort();
            byte deathType = packet.getInputStream().readByte();
            Unit dying = Unit.findUnit(deathId, deathType);
            // The local player is never marked as dying by this packet.
            if (dying == GameScreen2.game) {
                return;
            } else if (dying != null && !dying.removed) {
                dying.removed = true;
                dying.deathType = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


	private void applyUpdate(Packet update, ObjectList bucket, byte domainId) {
		try {
			// The first byte picks the operation: 0 replaces the whole list, 1 adds or replaces
			// one entry, 2 removes one entry, 3 carries player stats and currencies, 6 sets a
			// limit.
			byte subFlag = update.getInputStream().readByte();
			byte domainKind = update.getInputStream().readByte();
			
			if (subFlag == 0) {
				// Runs before the entries are read, so the list is rebuilt only from the entries
				// that follow.
				MainItem.removeAllOfType(domainKind, bucket);
				
				byte count = update.getInputStream().readByte();
				// The entry layout depends on domainKind: 4 and 8 are read by readItem, 3 by
				// readItemData, 5 by readBuffData, 7 by readEquipItem; any other kind reads no
				// entries, so the remaining bytes stay unread.
				if (domainKind == 4 || domainKind == 8) {
					// count is a signed byte, so a value above 127 arrives negative and the loop
					// does not run.
					for (int i = 0; i < count; i++) {
						PotionTemplate slot = null;
						// A reader returns null when it threw, and that entry is skipped; the
						// stream may then be part-way through the entry, so later entries can
						// misread.
						if ((slot = readItem(update, false, domainKind)) != null) {
							bucket.add(slot);
						}
					}
				}
				else if(domainKind == 3) {
					for (int i = 0; i < count; i++) {
						ArmorItem slot = null;
						if ((slot = readItemData(update)) != null) {
							bucket.add(slot);
						}
					}
				} else if(domainKind == 5) {
					for (int i = 0; i < count; i++) {
						ShopEntry slot = null;
						if ((slot = readBuffData(update)) != null) {
							bucket.add(slot);
						}
					}
				} else if (domainKind == 7) {
					for (int i = 0; i < count; i++) {
						ShopItem slot = null;
						if ((slot = readEquipItem(update, false)) != null) {
							bucket.add(slot);
						}
					}
				}
			} else if (subFlag == 1) {
				if (domainKind == 4 || domainKind == 8) {
					PotionTemplate incoming = readItem(update, false, domainKind);
					if (incoming == null) return;
					
					// Matched by kind, so an incoming entry replaces the existing one in the same
					// position rather than adding a duplicate.
					MainItem existing = MainItem.findItem(domainKind, incoming.templateId, bucket);
					if (existing == null) {
						bucket.add(incoming);
					} else {
						int existingIndex = bucket.indexOf(existing);
						bucket.set(incoming, existingIndex);
					}
				} else if (domainKind == 3) {
					ArmorItem incoming = readItemData(update);
					if (incoming == null) return;
					
					MainItem existing = MainItem.findItem(domainKind, incoming.templateId, bucket);
					if (existing == null) {
						bucket.add(incoming);
					} else {
						int existingIndex = bucket.indexOf(existing);
						bucket.set(incoming, existingIndex);
					}
				} else if(domainKind == 5) {
					ShopEntry incoming = readBuffData(update);
					if (incoming == null) return;
					
					MainItem existing = MainItem.findItem(domainKind, incoming.templateId, bucket);
					if (existing == null) {
						bucket.add(incoming);
					} else {
						int existingIndex = bucket.indexOf(existing);
						bucket.set(incoming, existingIndex);
					}
				} else if (domainKind == 7) {
					ShopItem incoming = readEquipItem(update, false);
					if (incoming == null) return;
					
					MainItem existing = MainItem.findItem(domainKind, incoming.templateId, bucket);
					if (existing == null) {
						bucket.add(incoming);
					} else {
						int existingIndex = bucket.indexOf(existing);
						bucket.set(incoming, existingIndex);
					}
				}
				// Set on every single-entry change, even for an unhandled domainKind; the rebuild
				// itself waits until the world or shop screen is showing.
				ShopTab.needsRebuild = true;
			} else if (subFlag == 2) {
				short targetKind = update.getInputStream().readShort();
				MainItem node = null;
				if ((node = MainItem.findItem(domainKind, targetKind, bucket)) != null) {
					// Quantity is zeroed and the entry marked dirty before removal, so any other
					// holder of this object sees it as empty.
					node.quantity = 0;
					node.hidden = true;
					bucket.remove(node);
				}
				
				// Only removals from the player's kind-4 list clear skill slots that point at the
				// removed kind, so no slot keeps a removed item.
				if (domainId == 100 && domainKind == 4) {
					for (int i = 0; i < Player.skillSlots.length; i++) {
						for (int k = 0; k < Player.skillSlots[i].length; k++) {
							InventorySlot slot = Player.skillSlots[i][k];
							if (slot.item != null && slot.item.category == targetKind) {
								slot.item = null;
							}
						}
					}
				}
				
				if (GameState.currentScreen == GameState.mainScreen) GameState.mainScreen.refreshMenu();
			} else if(subFlag == 3) {
				long newGold = update.getInputStream().readLong();
				int newExp = update.getInputStream().readInt();
				
				if (domainId == 100) {
					boolean modeChanged = false;
					short newHp = update.getInputStream().readShort();
					
					// The packet values are only kept under these names; the comparisons below run
					// against the values still held on ackInput and Player, which are overwritten
					// only afterward.
					short oldHp = newHp;
					long oldGold = newGold;
					int oldExp = newExp;
					String effect = null;
					
					// The sign shows the direction of change: if the held gold is 500 and the
					// packet brings 300, the text is "-200".
					if (GameScreen2.game.gold != oldGold) {
						if (GameScreen2.game.gold > oldGold) {
							effect = "-" + (GameScreen2.game.gold - oldGold);
						} else {
							effect = "+" + (oldGold - GameScreen2.game.gold);
						}
						
						if (GameState.currentScreen == GameState.menuScreen || GameState.currentScreen == GameState.tabScreen) {
							TabScreen.addEffect(effect, ActionBar.anchorX - 20, ActionBar.anchorY + 10, (byte)10, DEFAULT_STYLE, 0);
						} else if (GameState.currentScreen == GameState.mainScreen) {
							GameScreen2.addNumber(effect, GameScreen2.game.posX, GameScreen2.game.posY  - GameScreen2.game.frameHeight, (byte)10, DEFAULT_STYLE, 0);
						}
					}

					if (GameScreen2.game.exp != oldExp) {
						if (GameScreen2.game.exp > oldExp) {
							effect = "-" + (GameScreen2.game.exp - oldExp);
						} else {
							effect = "+" + (oldExp - GameScreen2.game.exp);
						}
				
						if (GameState.currentScreen == GameState.menuScreen || GameState.currentScreen == GameState.tabScreen) {
							TabScreen.addEffect(effect, ActionBar.anchorX - 20, ActionBar.anchorY + 23, (byte)10, DEFAULT_STYLE, 1);
						} else if (GameState.currentScreen == GameState.mainScreen) {
							GameScreen2.addNumber(effect, GameScreen2.game.posX, GameScreen2.game.posY  - GameScreen2.game.frameHeight, (byte)10, DEFAULT_STYLE, 1);
							
							Cursor.shakeTimer = 40;
							Cursor.shakeIndex = 0;
						} else if (GameState.currentScreen == LuckyWheel.instance) {
							LuckyWheel.instance.showBubble(effect, ActionBar.anchorX - 10, ActionBar.anchorY + 36, (byte)10, DEFAULT_STYLE, 1);
						}
					}
					
					// Unlike gold and exp, only a drop in hp is shown, and only in battle.
					if (Player.primaryValue > oldHp && GameState.currentScreen == GameState.mainScreen) {
						GameScreen2.addNumber("-" + (Player.primaryValue - oldHp), GameScreen2.game.posX, GameScreen2.game.posY  - GameScreen2.game.frameHeight, (byte)10, DEFAULT_STYLE, 2);
							Cursor.shakeTimer = 40;
							Cursor.shakeIndex = 1;
					}
				
					// The new values are stored only after all the change texts are built from the
					// old ones.
					GameScreen2.game.gold = newGold;
					GameScreen2.game.exp = newExp;
					Player.primaryValue = newHp;
					Player.primaryMax = update.getInputStream().readShort();
					
					// Order matters: mode and its timer, then sub-mode and its timer, as the
					// fields come on the stream.
					byte newMode = update.getInputStream().readByte();
					if (newMode != Player.secondaryValue) {
						modeChanged = true;
					}
					Player.secondaryMax = update.getInputStream().readByte();
					Player.secondaryValue = newMode;
					
					byte newSubMode = update.getInputStream().readByte();
					if (newSubMode != Player.tertiaryValue) {
						modeChanged = true;
					}
					Player.tertiaryValue = newSubMode;
					Player.tertiaryMax = update.getInputStream().readByte();
					
					// A change in either mode or sub-mode starts the same shake as an hp loss.
					if (modeChanged) {
						Cursor.shakeTimer = 40;
						Cursor.shakeIndex = 1;
					}
				}
				
				// The three int values after the domainId 100 block are read for both domains, so
				// the chest also carries them.
				int newDiemNap = update.getInputStream().readInt();
				if (newDiemNap != GameScreen2.game.cash
						  && GameState.dialogScreen != null
						  && GameState.currentScreen == GameState.dialogScreen) {
					String dn = null;
					if (GameScreen2.game.cash > newDiemNap) {
						dn = "-" + (GameScreen2.game.cash - newDiemNap);
					} else {
						dn = "+" + (newDiemNap - GameScreen2.game.cash);
					}
					TabScreen.addEffect(dn, ActionBar.anchorX - 20, ActionBar.anchorY + 36, (byte)10, DEFAULT_STYLE, 7);
				}
				GameScreen2.game.cash = newDiemNap;

				int newPoint = update.getInputStream().readInt();
				if (newPoint != GameScreen2.game.points
						  && GameState.currentScreen == Party.instance) {
					String dn = null;
					if (GameScreen2.game.points > newPoint) {
						dn = "-" + (GameScreen2.game.points - newPoint);
					} else {
						dn = "+" + (newPoint - GameScreen2.game.points);
					}
					TabScreen.addEffect(dn, ActionBar.anchorX - 10, ActionBar.anchorY + 36, (byte)10, DEFAULT_STYLE, 8);
				}
				GameScreen2.game.points = newPoint;

				int newBonus = update.getInputStream().readInt();
				if (newBonus != GameScreen2.game.bonus
						  && GameState.currentScreen == Party.instance) {
					String dn = null;
					if (GameScreen2.game.bonus > newBonus) {
						dn = "-" + (GameScreen2.game.bonus - newBonus);
					} else {
						dn = "+" + (newBonus - GameScreen2.game.bonus);
					}
					
					// This builds a string and discards it.
					new StringBuffer("Add effect num diemNap ").append(dn).toString();
					TabScreen.addEffect(dn, ActionBar.anchorX - 20, ActionBar.anchorY + 36, (byte)10, DEFAULT_STYLE, 9);
				}
				GameScreen2.game.bonus = newBonus;
			} else if (subFlag == 6) {
				if (domainId == 100) {
					// The limit goes both to Player and to the bag tab's grid, which must stay in
					// step.
					Player.spawnLimit = update.getInputStream().readShort();
					GameState.sidePanel.layoutRow(Player.spawnLimit);
				} else if (domainId == 99) {
					Player.batchSize = update.getInputStream().readShort();
					if (GameState.currentScreen == GameState.tabScreen) {
						for (int i = 0; i < GameState.tabScreen.tabs.size(); i++) {
							ActionBar w = (ActionBar)GameState.tabScreen.tabs.get(i);
							// Only shop tabs of kind 7 show the batch size; each is cast to
							// ActionBar, so every tab must be one.
							if (w.kind == 7) {
								w.level = Player.batchSize;
							}
						}
					}
				}
			}
			
			TabScreen.reloadPending = true;
			// A pending wave is cleared once the inventory is back under the limit, for example 9
			// items against a limit of 10.
			if (domainId == 100 && Player.wavePending) {
				int size = Player.inventory.size(); 
				if (size < Player.spawnLimit) {
					Player.wavePending = false;
				}
			}
			
			// A rebuild requested while another screen is showing stays pending until a later
			// update arrives on the world or shop screen.
			if (ShopTab.needsRebuild) {
				if (GameState.currentScreen == GameState.menuScreen || GameState.currentScreen == GameState.tabScreen) {
					MainItem.sortItems(bucket);
					ShopTab.needsRebuild = false;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads one item of domainKind 4 or 8 (callers pass only these). Without its table row the
	 * item is a stub until the row arrives.
	 */
	private static PotionTemplate readItem(Packet update, boolean locked, byte domainKind) {
        PotionTemplate slot = null;
		  	try {
		  		// read raw item fields from the input stream
			      short itemId = update.getInputStream().readShort();
			      short qty = update.getInputStream().readShort();
			      
			      PotionTemplate proto = null;
			      // Kind 4 is looked up by id and kind 8 in a map keyed by the id as a decimal
			      // string.
			      if (domainKind == 4) proto = PotionTemplate.get(itemId);
			      if (domainKind == 8) proto = (PotionTemplate)MainItem.bonusCache.get("" + itemId);
			      
			      slot = null;
			      // fill in full item info if we have a template
			      if (proto != null && proto.loaded) {
			    	  slot = new PotionTemplate(domainKind, itemId, proto.itemId, proto.baseName, proto.typeCode);
			    	  slot.copyFrom(proto);
			      		slot.quantity = qty;
			      		slot.quiet = locked;
			      		if (domainKind == 8) slot.description = proto.description;
			      		// Items whose text has not arrived wait in PotionTemplate.pendingItems.
			      		if (!slot.applyText(proto)) {
			      			PotionTemplate.pendingItems.add(slot);
			      		}
			      		
			      // create a stub item with minimal info
			      } else {
			      	// With no row for it yet, the stub keeps only id, quantity and the locked
			      	// state until PotionTemplate.rebuildIndex fills it.
			      	slot = new PotionTemplate(domainKind, itemId, qty, locked);
			      	
			      	PotionTemplate.awaitingRow.add(slot);
			      }
			      
			      if(itemId == 232) Zone.flagged = true; // flag a special item
			      if(itemId == 441) Zone.flagged = true; // flag a special item
			      // Every item read is also placed in an inventory slot, so a full list read
			      // places each entry again.
			      InventorySlot.place(slot);
			     
	      		} catch(Exception e) {
	      			e.printStackTrace();
		      }
	  	
	  	return slot;
  	}

	private static MainItem readItemInfo(Packet update) {
        MainItem slot = null;
		  	try {
		      byte kind = update.getInputStream().readByte();
		      String itemName = update.getInputStream().readUTF();
		      byte typeCode = update.getInputStream().readByte();
		      short itemId = update.getInputStream().readShort();
		      short templateId = update.getInputStream().readShort();
		      
		      // The second short is the id, the first the icon (MainItem's name-and-rarity constructor).
		      slot = new MainItem(kind, templateId, itemId, itemName, typeCode);
		      
	      		} catch(Exception e) {
	      			e.printStackTrace();
		      }
	  	
	  	return slot;
  	}

	private static MapObject readNpcInfo(Packet update, byte domainId) {
		MapObject slot = null;
	  	try {
	  		// read npc profile fields
	      byte cc = update.getInputStream().readByte();
	      String tag = update.getInputStream().readUTF();
	      update.getInputStream().readByte();
	      short status = update.getInputStream().readShort();
	      update.getInputStream().readShort();
	      
	      // build the object
	      slot = new MapObject(cc, status, tag, domainId);
      		} catch(Exception e) {
      			e.printStackTrace();
	      }
	  	
	  	return slot;
	}

	private static SkillInfo readSkillInfo(Packet update) {
      SkillInfo skill = null;
  	try {
          byte damage = update.getInputStream().readByte();
          String pattern = update.getInputStream().readUTF();
          String command = update.getInputStream().readUTF();
          short range = update.getInputStream().readShort();
          // The count is a signed byte; a negative count makes the array size throw, so null is
          // returned.
          short spList[] = new short[update.getInputStream().readByte()];
          for(int i = 0; i < spList.length; i++) {
        	  spList[i] = update.getInputStream().readShort();
          }
          
          skill = new SkillInfo(damage, range, pattern, command, spList);
          skill.quiet = true;
          skill.setInfoText(skill.description);
      		} catch(Exception e) {
      			e.printStackTrace();
	      }
  	
  	return skill;
	}

	private static ShopItem readEquipItem(Packet update, boolean locked) {
        ShopItem slot = null;
		  	try {
		      byte code = update.getInputStream().readByte();
		      short qty = update.getInputStream().readShort();

		      // look up the template in the registry
		      ShopItem template = (ShopItem)MainItem.infoCache.get(code + "");
		      slot = new ShopItem((byte)7, code, template.baseName, template.shopCategory, (byte)template.itemId, qty, template.tag, template.durability, template.typeCode);
		      slot.quiet = locked;
		      
		      	slot.setInfoText(template.description);
		      	
	      		} catch(Exception e) {
	      			e.printStackTrace();
		      }
	  	
	  	return slot;
	}

	private static ArmorItem readItemData(Packet update) {
        ArmorItem slot = null;
		  	try {
		      	// read the item data fields
		      	short id = update.getInputStream().readShort();
		      	String nm = update.getInputStream().readUTF();
		      	byte cat = update.getInputStream().readByte();
		      	byte slotCount = update.getInputStream().readByte();
		      	short cost = update.getInputStream().readShort();

		      	short weight = update.getInputStream().readShort();
		      	byte rank = update.getInputStream().readByte();
		      	byte kind = update.getInputStream().readByte();
		      	byte iconEx = update.getInputStream().readByte();
		      	byte unique = update.getInputStream().readByte();
		      	byte rarity = update.getInputStream().readByte();
		      	int lock = update.getInputStream().readInt();
		      	short expires = update.getInputStream().readShort();
		      	byte buffType = update.getInputStream().readByte();
		      	byte buffOwner = update.getInputStream().readByte();
		      	
		      	// read the item's stat effects
		      	
		      	byte fixed = update.getInputStream().readByte(); // count of fixed effects
		      	ItemEffect fixedFx[] = new ItemEffect[fixed];
		      	for(int i = 0; i < fixedFx.length; i++) {
		      		byte fxKind = update.getInputStream().readByte(); // effect kind
		      		short fxValue = update.getInputStream().readShort(); // effect value
		      		fixedFx[i] = new ItemEffect(fxKind, fxValue);
		      		fixedFx[i].category = ItemLabel.KIND_WIDE;
		      	}
		      	
		      	byte total = update.getInputStream().readByte();
		      	// The combined array keeps the fixed effects first, then the rest at index fixed +
		      	// i.
		      	ItemEffect fx[] = new ItemEffect[fixed + total];
		      	
		      	for(int i = 0; i < fixed; i++) {
		      		fx[i] = new ItemEffect(fixedFx[i].kind, fixedFx[i].value, fixedFx[i].category);
		      	}
		      	
		      	for(int i = 0; i < total; i++) {
		      		byte effectKind = update.getInputStream().readByte();
		      		short effectValue = update.getInputStream().readShort();
		      		
		      		fx[i + fixed] = new ItemEffect(effectKind, effectValue);
		      		// effectKind is a signed byte used as an index, so it must lie within the table; a
		      		// negative effectKind throws and the whole item is lost. Effects whose table kind is
		      		// 0 get category 4.
		      		if (MainItem.templates[effectKind].defaultKind != 0) {
		      			fx[i + fixed].category = MainItem.templates[effectKind].defaultKind;
		      		} else {
		      			fx[i + fixed].category = 4;
		      		}
		      	}
		      	
		      	byte pc_bang = update.getInputStream().readByte();
		      	short mix[] = new short[update.getInputStream().readByte()];
		      	for(int i = 0; i < mix.length; i++) {
		      		mix[i] = update.getInputStream().readShort();
		      	}
		      	slot = new ArmorItem((byte)3, id, cost, nm, iconEx);
		      	slot.setStats(weight, cat, kind, lock, slotCount, rank, pc_bang, mix, expires, buffType, buffOwner);
		      	slot.templateId = id;
		      	slot.hasIcon = unique;
		      	// Unique items always get type code 1.
		      	if (slot.hasIcon == 1) slot.typeCode = 1;
		      	slot.rarity = rarity; 

		      	slot.showDetails(fx, fixed);
		      	
		      		} catch(Exception e) {
		      			e.printStackTrace();
			      }
	  	
	  	return slot;
}

	/**
	 * Exceptions are swallowed without a trace here, so a bad entry returns null silently.
	 */
	private static ShopEntry readBuffData(Packet update) {
        ShopEntry slot = null;
		  	try {
		      	short id = update.getInputStream().readShort();
		      	String buffName = update.getInputStream().readUTF();
		      	short qty = update.getInputStream().readShort();
		      	
		      	slot = new ShopEntry((byte)5, id, buffName);
		      	slot.quantity = qty;
		      	slot.setInfoText(Strings.TEXT_DEFAULT);
	      		} catch(Exception e) {
		      }
	  	
	  	return slot;
}

	public final void onPlayerUpdate(Packet update) {
		applyUpdate(update, Player.inventory, (byte)100);
	}
	
	public final void onNpcUpdate(Packet update) {
		applyUpdate(update, Player.chest, (byte)99);
	}
	
	public static void onRemoveItem(Packet update) {
try {
      short id = update.getInputStream().readShort();
      
      MainItem item = null;
      // The quantity is read only when the item is found, so for an unknown id the rest of the
      // packet stays unread.
      if ((item = MainItem.findItem((byte)4, id, Player.inventory)) != null) {
      short newQuantity = update.getInputStream().readShort();
      item.quantity = newQuantity;
      // The box's text, which holds the quantity, is built again from the potion's row (a stub
      // without one has no text yet).
      item.infoLines.clear();
      if (((PotionTemplate)item).loaded) ((PotionTemplate)item).applyText(PotionTemplate.get(id));
  	if (item.rank == 1 || item.rank == 2) {
  		Cursor.select(item);
  	}

  	// At zero or below, the item leaves the inventory and is cleared from the remembered
  	// auto-potions and skill slots, matching a subFlag 2 removal.
  	if (newQuantity <= 0) {
  		item.hidden = true;
  		GameScreen2.game.hpPotion = null;
  		GameScreen2.game.mpPotion = null;
  		Player.inventory.remove(item);
  		if (Player.wavePending) {
  			int size = Player.inventory.size(); // reset spawn pending once below the limit
  			if (size < Player.spawnLimit) {
  				Player.wavePending = false;
  			}
  		}
  		
  		for (int i = 0; i < Player.skillSlots.length; i++) {
  			for (int k = 0; k < Player.skillSlots[i].length; k++) {
  				InventorySlot slot = Player.skillSlots[i][k];
  				if (slot.item != null && slot.item.category == id) {
  					slot.item = null;
  				}
  			}
  		}
  	
  		if (GameState.currentScreen == GameState.mainScreen) GameState.mainScreen.refreshMenu();
  	}
  }
} catch(Exception e) {
}
	}
	
	public final void onMonsterStatus(Packet update) {
try {
    short id = update.getInputStream().readShort();
    byte type = update.getInputStream().readByte();
    
    Unit mob = Unit.findUnit(id, type);
    if(mob == null || mob.isDead()) return;
    
    mob.hp = update.getInputStream().readInt();
    
    int newValue = update.getInputStream().readInt();
    
    // show health change text
    int damage = update.getInputStream().readInt();
    // A positive value gets an explicit "+"; negatives already carry "-".
    if(damage != 0) {
    	String st = damage + "";
    	
if(damage > 0) st = "+" + damage;
    	
	    // Floating text is shown only for the unit held in ackInput, though its stats are updated
	    // for any unit.
	    if(mob == GameScreen2.game) GameScreen2.addNumber(st, 
	    		mob.posX - (12), 
	    		mob.posY - ((mob.frameHeight / 4) * 3) - rowIndex, (byte)3); // place the text three quarters up the sprite
    }
    
    mob.hitValue = newValue;
    
	// Units in state 4 react when the new value is positive.
	if(mob.state == 4 && mob.hitValue > 0) mob.onHit();
    
    // Party members track units of type 0 by id and receive the new value with the current and
    // maximum hp.
    if(type == 0) {
        for(int i = 0; i < Player.party.size(); i++) {
          Item2 slot = ((Item2)Player.party.get(i));
          if(slot.messageId == id && type == 0) slot.setPosition(newValue, mob.hp, mob.maxHp);
        }
      }
    
    // Units of type 1 send no mp block, so these reads must be skipped for them.
    if(type != 1) {
	      mob.mp = update.getInputStream().readInt();
	      int newMp = update.getInputStream().readInt();
	      
      	int mpDiff = update.getInputStream().readInt();
      	if(mpDiff != 0) {
      		String st = mpDiff + "";
      		
if(mpDiff > 0) st = "+" + mpDiff;
    
      		if(mob == GameScreen2.game) {
      			// show the mp change floating text
      			GameScreen2.addNumber(st, mob.posX + 12, mob.posY - ((mob.frameHeight / 4) * 3) - rowIndex, (byte)4);
      		}
      	}
      	mob.shield = newMp;
    }

    // The stagger cycles 0, 10, 20, 0, so up to three stacked labels do not overlap.
    rowIndex += 10;
    if(rowIndex > 20) rowIndex = 0;
      		} catch(Exception e) {
	      }
	}
	
	public static void onObjectState(Packet update) {
		try {
	    short id = update.getInputStream().readShort();
	    byte newMode = update.getInputStream().readByte();
	    byte newSubMode = update.getInputStream().readByte();
	    byte subTimer = update.getInputStream().readByte();

	    Unit npc = Unit.findUnit(id, (byte)0);
	    // Returns before the trailing fields are read, so those bytes stay unread for a missing or
	    // dead unit.
	    if(npc == null || npc.isDead()) return;
	    
	    byte oldMode = npc.mode;
	    npc.mode = newMode;
	    npc.subMode = newSubMode;
	    npc.subTimer = subTimer;
	    
	    if(npc == GameScreen2.game) {
	    	GameState.mainScreen.menuStore.label = Strings.TEXT_IDLE;
		    if(newMode == 0) GameState.mainScreen.menuStore.label = Strings.TEXT_ACTIVE;
	    	if(Settings.sceneType == 1) {
		    		Network.getInstance().sendMode(newMode, (byte)1);
	    	}
		   
		    // Mode 0 counts as the active state (PK on): leaving it shows PK off and entering it
		    // shows PK on.
		    if(oldMode == 0 && newMode != 0) {
		    	Cursor.showMessage(Strings.pkOff, Fonts.small);
		    } else if(newMode == 0) Cursor.showMessage(Strings.pkOn, Fonts.small);
	    }
	    // A short is read and dropped to reach the direction and stance fields.
	    update.getInputStream().readShort();
	    npc.direction = update.getInputStream().readByte();
	    npc.stance = update.getInputStream().readByte();
			} catch(Exception e) {
				e.printStackTrace();
	      }
	}

	public static void onEquipList(Packet update) {
try {
	      // The length is a signed byte, so a count above 127 throws and leaves pendingIds
	      // unchanged.
	      Player.pendingIds = new short[update.getInputStream().readByte()];
	      for(int i = 0; i < Player.pendingIds.length; i++) {
	    	  Player.pendingIds[i] = update.getInputStream().readShort();
	      }
      		} catch(Exception e) {
	      }
	}


    public final void applyPlayerAction(Packet packet)
    {
        try
        {
            // The header is always action, target id, unit kind and value, read before any
            // action-specific fields.
            byte action = packet.getInputStream().readByte();
            short targetId = packet.getInputStream().readShort();
            byte unitKind = packet.getInputStream().readByte();
            short value = packet.getInputStream().readShort();
            int flag = 0;
            int extra = 0;
            int third = 0;
            Unit unit;
            if((unit = Unit.findUnit(targetId, unitKind)) == null || unit.isHidden())
                if(action < 16 || action > 18)
                    return;
            // Each case reads only its own trailing fields. Leaving a read out or reordering one
            // misaligns every field after it. Unknown actions fall to default and read nothing
            // more.
            switch(action)
            {
                case 1:
                    if(unit == GameScreen2.game && (GameState.currentScreen == GameState.mainScreen || GameState.currentScreen == GameState.currentScreen))
                        GameState.mainScreen.enter();
                    unit.playAnimation((byte)3, (short) 165, (short) 0);
                    break;

                case 2:
                    // Grid coordinates are scaled by 24 and cut back to short. For example, 10
                    // becomes 240. Inputs above 1365 wrap: 1366 * 24 = 32784, which becomes
                    // -32752.
                    short posX = (short) (packet.getInputStream().readShort() * 24);
                    short posY = (short) (packet.getInputStream().readShort() * 24);
                    unit.posX = posX;
                    unit.posY = posY;
                    unit.playAnimation((byte)3, (short) 17, value);
                    break;

                case 12:
                    short arg = packet.getInputStream().readShort();
                    byte argType = packet.getInputStream().readByte();
                    // All three extra fields are read before the code is mapped, so the stream
                    // stays aligned whatever the code is.
                    short code = packet.getInputStream().readShort();
                    // map the effect code to its variant index
                    int offset = 0;
                    // Maps 180, 181, 182, 193, 233, 234 and 235 to variants 0 through 6. Any other
                    // code keeps variant 0.
                    if(code == 180)
                        offset = 0;
                    else if(code == 181)
                        offset = 1;
                    else if(code == 182)
                        offset = 2;
                    else if(code == 193)
                        offset = 3;
                    else if(code == 233)
                        offset = 4;
                    else if(code == 234)
                        offset = 5;
                    else if(code == 235)
                        offset = 6;
                    GameScreen2.spawnEffect((short)127, offset, unit.posX, unit.posY, arg, argType, (byte)0, unit);
                    break;
                    
                case 13:
                    short arg_ = packet.getInputStream().readShort();
                    byte argtype_ = packet.getInputStream().readByte();
                    code = packet.getInputStream().readShort();
                    // Same table as action 12, shifted by 10, so 180 becomes 10 and 235 becomes
                    // 16. Unknown codes keep 10.
                    offset = 10;
                    if (code == 180)
                        offset = 10;
                    else if (code == 181)
                        offset = 11;
                    else if (code == 182)
                        offset = 12;
                    else if (code == 193)
                        offset = 13;
                    else if (code == 233)
                        offset = 14;
                    else if (code == 234)
                        offset = 15;
                    else if (code == 235)
                        offset = 16;
                    GameScreen2.spawnEffect((short) 127, offset, unit.posX, unit.posY, arg_, argtype_, (byte) 0, unit);
                    break;

                case 0:
                    // The quest and label updates below run only when the acting unit is the one
                    // held in ackInput. The effect at the end runs for any unit.
                    if(unit == GameScreen2.game)
                    {
                        // Pending mode 13 takes precedence over the level 20 check (action 0 is the
                        // level-up). Only one state change happens.
                        if(GameScreen2.pendingMode == 13)
                            GameScreen2.addBubble(13, 0);
                        else if(GameScreen2.game.level == 20)
                            GameScreen2.addBubble(19, 0);
                        MainItem item;
                        // "p + 1 | 0" equals p + 1 for every value the loop reaches.
                        for(int p = 0; p < Player.inventory.size(); p = p + 1 | 0)
                            if((item = (MainItem)Player.inventory.get(p)).category == 3 && item.requiredLevel == GameScreen2.game.level)
                            {
                                for(int entry = 0; entry < item.infoLines.size(); entry = entry + 1 | 0)
                                {
                                    ItemLabel label;
                                    if((label = (ItemLabel)item.infoLines.get(entry)).priority == ItemLabel.KIND_LOW)
                                        label.kind = 4;
                                }

                            }
                    }
                    GameScreen2.spawnEffect((short)28, 0, unit.posX, unit.posY, unit.id, unit.unitType, (byte)unit.kindId, unit);
                    break;

                case 3:
                    if(unit != null)
                        GameScreen2.spawnEffect((short)46, 0, unit.posX, unit.posY, unit.id, unit.unitType, (byte)unit.kindId, unit);
                    break;
                    
                case 4:
                    arg = packet.getInputStream().readShort();
                    argType = packet.getInputStream().readByte();
                    GameScreen2.spawnEffect((short)96, 0, unit.posX, unit.posY, arg, argType, (byte)unit.kindId, unit, value);
                    break;
                    
                case 5:
                    arg = packet.getInputStream().readShort();
                    argType = packet.getInputStream().readByte();
                    GameScreen2.spawnEffect((short)97, 0, unit.posX, unit.posY, arg, argType, (byte)unit.kindId, unit, value);
                    break;
                    
                case 6:
                    Unit other;
                    // The short and the byte are read in left-to-right argument order, which
                    // matches the wire order. The second unit's effect is skipped when it is not
                    // found, but the acting unit is reset either way.
                    if((other = Unit.findUnit(packet.getInputStream().readShort(), packet.getInputStream().readByte())) != null)
                        GameScreen2.spawnEffect((short)101, 0, other.posX, other.posY, other.id, other.unitType, (byte)0, unit);
                    unit.resetState();
                    break;
                    
                case 7:
                    GameScreen2.spawnEffect((short)101, 0, unit.posX, unit.posY, unit.id, unit.unitType, (byte)0, unit);
                    break;
                    
                case 8:
                    GameScreen2.spawnEffect((short)104, packet.getInputStream().readByte(), unit.posX, unit.posY, unit.id, unit.unitType, (byte)0, unit);
                    break;
                    
                case 9:
                    GameScreen2.spawnEffect((short)105, packet.getInputStream().readByte(), unit.posX, unit.posY, unit.id, unit.unitType, (byte)0, unit);
                    break;
                    
                case 10:
                    GameScreen2.spawnEffect((short)106, 0, unit.posX, unit.posY, unit.id, unit.unitType, (byte)0, unit);
                    break;
                    
                case 11:
                    GameScreen2.spawnEffect((short)115, 0, unit.posX, unit.posY, 0, (byte)0, unit);
                    break;
                    
                case 14:
                    GameScreen2.spawnEffect((short)130, 0, unit.posX, unit.posY, targetId, unitKind, (byte)0, unit, value);
                    break;
                    
                case 15:
                    GameScreen2.spawnEffect((short)131, 0, unit.posX, unit.posY, targetId, unitKind, (byte)0, unit, value);
                    break;
                    
                case 16:
                    short refTargetId = packet.getInputStream().readShort();
                    // Actions 16 and 17 hit every type 0 player whose target is absent or
                    // differs from the id read. Action 18 below hits only the players targeting
                    // that id.
                    for(int j = 0; j < GameScreen2.players.size(); j = j + 1 | 0)
                        if((other = (Unit)GameScreen2.players.get(j)).unitType == 0 && (other.target == null || refTargetId != other.target.id))
                        {
                            other.applyEffect((short) 1, value);
                            GameScreen2.spawnEffect((short)149, 0, other.posX, other.posY, other.id, other.unitType, (byte)0, other, value);
                        }
                    break;
                    
                case 17:
                    refTargetId = packet.getInputStream().readShort();
                    for(int m = 0; m < GameScreen2.players.size(); m = m + 1 | 0)
                        if((other = (Unit)GameScreen2.players.get(m)).unitType == 0 && (other.target == null || other.target.id != refTargetId))
                        {
                            GameScreen2.spawnEffect((short)151, 0, other.posX, other.posY, other.id, other.unitType, (byte)0, other, value);
                            // Integer division, so a value of 95 gives 9, and anything under 10
                            // gives 0.
                            GameScreen2.spawnEffect((short)150, 0, other.posX, other.posY, other.id, other.unitType, (byte)0, other, value / 10);
                        }
                    break;
                    
                case 18:
                    refTargetId = packet.getInputStream().readShort();
                    for(int p2 = 0; p2 < GameScreen2.players.size(); p2 = p2 + 1 | 0)
                        if((other = (Unit)GameScreen2.players.get(p2)).unitType == 0 && other.target != null && other.target.id == refTargetId)
                        {
                            GameScreen2.spawnEffect((short)151, 1, other.posX, other.posY, other.id, other.unitType, (byte)0, other, value);
                            other.applyEffect((short)11, value);
                        }
                    break;
                    
                case 19:
                    // The effect is raised by half the unit's height. A height of 40 places it 20
                    // above posY.
                    GameScreen2.spawnEffect((short)80, 0, unit.posX, unit.posY - unit.height / 2, (byte)0, null);
                    GameScreen2.spawnEffect((short)152, 0, unit.posX, unit.posY, targetId, unitKind, (byte)0, unit, value / 10);
                    break;
                    
                case 20:
                    if(GameState.currentScreen == GameState.mainScreen || GameState.currentScreen == GameState.currentScreen)
                        GameState.mainScreen.enter();
                    GameScreen2.spawnEffect((short)153, 0, unit.posX, unit.posY, unit.id, unit.unitType, (byte)0, unit);
                    break;
                    
                case 21:
                    GameScreen2.spawnEffect((short)156, 0, unit.posX, unit.posY, unit.id, unit.unitType, (byte)0, unit, value);
                    break;
                    
                case 22:
                    GameScreen2.spawnEffect((short)159, 0, unit.posX, unit.posY, unit.id, unit.unitType, (byte) unit.kindId, unit);
                    break;
                    
                case 23:
                    if(GameState.currentScreen == GameState.mainScreen || GameState.currentScreen == GameState.currentScreen)
                        GameState.mainScreen.enter();
                    GameScreen2.spawnEffect((short)158, 0, unit.posX, unit.posY, unit.id, unit.unitType, (byte)0, unit);
                    break;
                    
                case 24:
                    GameScreen2.spawnEffect((short)162, 0, unit.posX, unit.posY - 2, unit.id, unit.unitType, (byte)0, unit);
                    break;

                default:
                    break;
            }
            return;
        }
        catch(Exception ex)
        {
            // Any exception is printed and swallowed, and the rest of the packet is dropped.
            Exception e = ex;
            ex.printStackTrace();
        } 
    }

    public static void loadMapEntities(Packet packet)
    {
        // The menu is reset before parsing, so it is cleared even if the packet turns out to be
        // malformed.
        GameScreen2.removeNpcs();
        try
        {
            // The count is a signed byte. Values above 127 read as negative, and the loop then
            // does not run.
            byte numMonsters = packet.getInputStream().readByte();
            // Makes sure the flush below happens at most once per packet, at the first monster of
            // type 98.
            int loaded = 0;
            for(int i = 0; i < numMonsters; i = i + 1 | 0) 
            {
                short class_ = packet.getInputStream().readShort();
                String name = packet.getInputStream().readUTF();
                String label = packet.getInputStream().readUTF();
                String tag = packet.getInputStream().readUTF();
                short posX = packet.getInputStream().readShort();
                short posY = packet.getInputStream().readShort();
                byte type = packet.getInputStream().readByte();
                byte facing = packet.getInputStream().readByte();
                byte level = packet.getInputStream().readByte();
                byte battleRank = packet.getInputStream().readByte();
                byte partsFlag = packet.getInputStream().readByte();
                Monster newMob;
                (newMob = new Monster(name, label, class_, posX, posY, level, battleRank, partsFlag)).type = type;
                newMob.tag = tag;
                newMob.facing = facing;
                // A nonzero partsFlag means the monster carries a position pair and a part list.
                // Zero means two pose bytes follow instead.
                if(partsFlag != 0) 
                {                
                    newMob.setX(packet.getInputStream().readShort());
                    newMob.setY(packet.getInputStream().readShort());
                    newMob.height = 52;
                    newMob.width = 26;
                    // Scene type 4 widens the monster's box from 26 to 100.
                    if(Settings.sceneType == 4)
                        newMob.width = 100;
                    // The length is a signed byte. A negative length throws, and the catch below
                    // ends parsing.
                    short[] parts = new short[packet.getInputStream().readByte()];
                    // Every slot is pre-filled with -1, so a part whose flag byte is not 1 stays
                    // -1 and no short is read for it.
                    for(int j = 0; j < parts.length; j = j + 1 | 0)
                        parts[j] = -1;
                    for(int j = 0; j < parts.length; j = j + 1 | 0)
                    {
                        byte hasPart;
                        if ((hasPart = packet.getInputStream().readByte()) == 1)
                            parts[j] = packet.getInputStream().readShort();
                    } 
                    newMob.setParts(parts); 
                } else
                    newMob.setPose(packet.getInputStream().readByte(), packet.getInputStream().readByte()); 
                    // These steps run for every monster, whichever branch was taken above.
                    newMob.visible = false;
                    newMob.interactive = true;
                    GameScreen2.addUnit(newMob);
                    newMob.refresh();
                    if(type == 98 && loaded == 0) 
                    { 
                        Network.getInstance().flush(); 
                        loaded = 1;
                    } 
            } 
        } 
        catch(Exception ex) 
        {
            Exception e = ex; 
            ex.printStackTrace();
        } 
    } 

    public final void handleItemBatch(Packet packet)
    {
        ShopTab menu = null;
        try {
            byte tabType = packet.getInputStream().readByte();
            String title = packet.getInputStream().readUTF();
            byte itemType = packet.getInputStream().readByte();
            // Each branch below must consume exactly count records of its own layout.
            short count = packet.getInputStream().readShort();
            ObjectList items;
            items = new ObjectList();
            if(itemType == 4 || itemType == 8)
            { 
                MainItem item;
                for(int j = 0; j < count; j++)
                    if((item = readItem(packet, true, itemType)) != null)
                    {

                        // A primary price takes precedence. The secondary price is shown only when
                        // tag is not positive.
                        if(item.tag > 0) 
                            item.insertLine(Strings.pricePrefix + " " + item.tag + " " + Strings.currencyPrimary, (byte) 5);
                        
                        else if(item.durability > 0) 
                            item.insertLine(Strings.pricePrefix + " " + item.durability + " " + Strings.currencySecondary, (byte) 5);

                        items.add(item);
                    }

            } 
            else if(itemType == 3)
                for(int j = 0; j < count; j++)
                {
                    ArmorItem item = readItemData(packet);
                    // Currency and price are read even when the item is null, so the next record
                    // starts at the right byte.
                    byte currencyType = packet.getInputStream().readByte();
                    int price = packet.getInputStream().readInt();
                    if(item != null)
                    {
                        item.tag = price;
                        // A currency type of 0 shows the primary currency. Any other value shows
                        // the secondary one.
                        item.insertLine(Strings.pricePrefix + " " + item.tag + " " + (currencyType == 0 ? Strings.currencyPrimary : Strings.currencySecondary), (byte)5);
                        items.add(item);
                    }
                }

            else if(itemType ==  7)
            {
                MainItem item;
                for(int j = 0; j < count; j++)
                    if((item = readEquipItem(packet, true)) != null)
                    {
                        if(item.tag > 0) 
                            item.insertLine(Strings.pricePrefix + " " + item.tag + " " + Strings.currencyPrimary, (byte)5);
                        else
                            item.insertLine(Strings.pricePrefix + " " + item.durability + " " + Strings.currencySecondary, (byte)5);
                        items.add(item);
                    }                
            } 
            else if(itemType == 102)
            {
                for(int j = 0; j < count; j++)
                {
                    MainItem item;
                    (item = readItemInfo(packet)).tag = packet.getInputStream().readInt();
                    item.durability = packet.getInputStream().readShort();
                    if(item != null)
                    {
                        if(item.tag > 0)
                            item.insertLine(Strings.pricePrefix + " " + item.tag + " " + Strings.currencyPrimary, (byte) 5);
                        else if(item.durability > 0)
                            item.insertLine(Strings.pricePrefix + " " + item.durability +  " " + Strings.currencySecondary, (byte) 5);
                        else
                        {
                            // mark the entry if it is the skill the player has in that slot
                            boolean used = false;
                            // An entry is marked in use only when its slot index and its skill id
                            // both match the player's skill array at that index.
                            if(GameScreen2.game.skills != null)
                                for(int k = 0; k < GameScreen2.game.skills.length; k++)
                                    if(k == item.typeCode && item.rank == GameScreen2.game.skills[k])
                                    {
                                        item.insertLine(Strings.inUseLabel, (byte)4);
                                        item.iconRow = 1;
                                        used = true;
                                    }

                            if(!used)
                            {
                                item.insertLine(Strings.availableLabel, (byte)1);
                                item.iconRow = 1;
                            } 
                        } 
                        items.add(item);
                    } 
                } 
                // The reload runs once, after all type 102 records have been read.
                Network.getInstance().reload();
            } 
            else if(itemType == 103 || itemType == 108)
            {
                for(int j = 0; j < count; j++)
                {
                    // Type 103 compares against the fallback icon, and type 108 against the unit's
                    // extraId. The item with the matching code is shown as in use.
                    int defaultCode = GameScreen2.game.fallbackIcon;
                    if(itemType == 108) {
                        defaultCode = GameScreen2.game.extraId;
                    }
                    MainItem item;
                    // Code 772 is flagged and renamed before its price fields are read.
                    if((item = readNpcInfo(packet, itemType)).itemId == 772)
                    {
                        item.quiet = true;
                        item.setInfoText(Strings.specialItemName);
                    } 
                    item.tag = packet.getInputStream().readInt(); 
                    item.durability = packet.getInputStream().readShort();
                    if(item != null)
                    {
                        if(item.tag > 0) item.insertLine(Strings.pricePrefix + " " + item.tag + " " + Strings.currencyPrimary, (byte)5);
                        else if(item.durability > 0) item.insertLine(Strings.pricePrefix + " " + item.durability + " " + Strings.currencySecondary, (byte)5);
                        else if(item.itemId == defaultCode) {
                            item.insertLine(Strings.inUseLabel, (byte)4);
                            item.iconRow = 4;                                   
                        }
                        else {
                            item.insertLine(Strings.availableLabel, (byte)1);
                            item.iconRow = 1;
                        }
                        items.add(item);
                    } 
                } 
            } 
            else if(itemType == 105)
            {
                for(int j = 0; j < count; j++)
                {
                    SkillInfo skillInfo;
                    (skillInfo = readSkillInfo(packet)).tag = packet.getInputStream().readInt();
                    skillInfo.durability = packet.getInputStream().readShort();
                    if(skillInfo != null)
                    {
                        if(skillInfo.tag > 0) 
                            skillInfo.insertLine(Strings.pricePrefix + " " + skillInfo.tag + " " + Strings.currencyPrimary, (byte) 5);
                        else if(skillInfo.durability > 0)
                            skillInfo.insertLine(new StringBuffer(String.valueOf(Strings.pricePrefix)).append(" ").append(skillInfo.durability).append(" ").append(Strings.currencySecondary).toString(), (byte) 5);
                        else if(skillInfo.tag == -2)
                            skillInfo.insertLine(Strings.pendingLabel, (byte)5);
                        else if(skillInfo.tag == -1)
                        {
                            skillInfo.insertLine(Strings.disabledLabel, (byte)6);
                            skillInfo.iconRow = 6;
                        }
                        else if(skillInfo.templateId == Player.currentQuest && tabType != 114)
                        {
                            skillInfo.insertLine(Strings.inUseLabel, (byte)4);
                            skillInfo.iconRow = 4;
                        }
                        else {
                            skillInfo.insertLine(Strings.availableLabel, (byte)1);
                            skillInfo.iconRow = 1;
                        } 
                        
                        items.add(skillInfo);
                    }
                }
            } 
            else if(itemType == 107)
            {
                for(int skillId = 0; skillId < count; skillId = skillId + 1 | 0)
                {
                    short id = packet.getInputStream().readShort();
                    short code = packet.getInputStream().readShort();
                    String name = packet.getInputStream().readUTF();
                    String desc = packet.getInputStream().readUTF();
                    short quality = packet.getInputStream().readShort();
                    PotionTemplate item;
                    item = new PotionTemplate(id, code, name, desc, quality);
                    // A freshly built entry shows a price only if its constructor sets tag or
                    // durability.
                    if(item.tag > 0)
                        item.insertLine(Strings.pricePrefix + " " + item.tag + " " + Strings.currencyPrimary, (byte)5);  
                    else if(item.durability > 0)
                        item.insertLine(Strings.pricePrefix + " " + item.durability + " " + Strings.currencySecondary, (byte)5);
                    items.add(item);
                }
                 
            } 
            else if(itemType == 11)
            {
                for(int skillId = 0; skillId < count; skillId++)
                {
                    MainItem item;
                    (item = new MainItem()).templateId = packet.getInputStream().readShort();
                    item.category = packet.getInputStream().readByte();
                    item.description = packet.getInputStream().readUTF();
                    item.itemId = packet.getInputStream().readShort();
                    String name = packet.getInputStream().readUTF();
                    item.quiet = true;
                    item.setInfoText(name);
                    items.add(item);
                }
            } 
            ObjectList tabs = null;
            // A new tab screen replaces the active one on every batch.
            GameState.tabScreen = new TabScreen(ActionBar.root, (byte) 0);
            tabs = new ObjectList();
            // Tab type 110 puts the clan inventory first. Other tab types put the side panel
            // first, except item type 107, which has no side panel.
            if(tabType == 110)
            {
                GameState.tabScreen.showHint = true;
                GameState.inventoryTab = new InventoryTab(Strings.inventoryTitle, Player.clanInventory, (byte) 4, ActionBar.root);
                GameState.inventoryTab.buildButtons();
                tabs.add(GameState.inventoryTab);
            } 
            else
            {
                if(itemType != 107) tabs.add(GameState.sidePanel);
                else {
                    GameState.tabScreen.showHint = true;
                }
            }
            // Tab type 99 builds a friend menu from the chest. Its buttons are stored in static
            // fields, so each batch overwrites the previous ones.
            if(tabType == 99)
            {
                GameState.sidePanel.setMode((byte)2);
                FriendMenu friends = new FriendMenu(title, Player.chest, ActionBar.root);
                
                new Button(Strings.optionsLabel, 2, friends);
                FriendMenu.cancelButton = new Button(Strings.cancelLabel, 4, friends);
                FriendMenu.addButton = new Button(Strings.takeOutLabel, 11, friends);
                FriendMenu.removeButton = new Button(Strings.takeOutGearLabel, 7, friends);
                FriendMenu.blockButton = new Button(Strings.more, 9, friends);
                (friends).mainButton = new Button(Strings.mainLabel, 10, friends);
                FriendMenu.inviteButton = new Button(Strings.takeOutPetsLabel, 13, friends);
                tabs.add(friends);
            } 
            else
            {
                GameState.sidePanel.setMode((byte)1);
                // menu is set only on this path, which is why the refresh for tab type 101 checks
                // it for null.
                menu = new ActionMenu(title, items, tabType, ActionBar.root);
                tabs.add(menu);
            } 
            GameState.tabScreen.setTabs(tabs);
            // Index 1 selects the tab after the first one. Item type 107 selects the first tab.
            if(itemType != 107) {
                GameState.tabScreen.selectedIndex = 1;
            } else {                
                GameState.tabScreen.selectedIndex = 0;
            } 
            // The screen is opened before its mode is set and its tab is selected.
            GameState.tabScreen.open(GameState.mainScreen);
            if(tabType == 99) {
                GameState.tabScreen.mode = 0;
            }
            else {
                GameState.tabScreen.mode = 1;
            }
            GameState.tabScreen.selectTab();
            if(tabType == 101) {
                if(menu != null) menu.activate();                
            } 
        } 
        catch(Exception ex) 
        {            
            Exception thisEx = ex; ex.printStackTrace();        
        }
    }


    public final void onInventoryUpdate(Packet packet) {
        try {
            byte menuMode = packet.getInputStream().readByte();
            short param1 = packet.getInputStream().readShort();
            byte count = packet.getInputStream().readByte();
            String title = packet.getInputStream().readUTF();
            byte entryCount = packet.getInputStream().readByte();
            ObjectList items = new ObjectList();
            for (int i = 0; i < entryCount; i++) {
                Button button = new Button(packet.getInputStream().readUTF(), null);
                if (menuMode == (byte)1) {
                    byte iconIndex = packet.getInputStream().readByte();
                    byte flag = packet.getInputStream().readByte();
                    // The second menuMode check always holds inside this branch; only iconIndex
                    // decides, and a negative index leaves the button without an icon.
                    if (menuMode == (byte)1 && iconIndex >= 0) {
                        button.setAnimationFrames(Widget.TYPE_ICON, 1, iconIndex, 0);
                    }
                    button.setStyle(Widget.styleOf(flag));
                } else if (menuMode == (byte)3) {
                    short pictureId = packet.getInputStream().readShort();
                    byte pictureType;
                    if ((pictureType = packet.getInputStream().readByte()) == (byte)7) {
                        // Templates are keyed by the decimal string of the id, so 12 is looked up
                        // as "12".
                        MainItem template = (ShopItem)MainItem.infoCache.get(pictureId + "");
                        if (template != null) {
                            button.setPicture(new MainItem(pictureType, template.itemId, (short)0));
                        }
                    } else if (pictureType == (byte)4) {
                        PotionTemplate item = PotionTemplate.get(pictureId);
                        if (item != null && item.sellable) {
                            button.setPicture(new MainItem(pictureType, item.itemId, (short)0));
                        }
                    }
                } else if (menuMode == (byte)4) {
                    short id = packet.getInputStream().readShort();
                    button.setPicture(new MainItem((byte)104, id, (short)0));
                } else if (menuMode == (byte)5) {
                    short pictureId = packet.getInputStream().readShort();
                    button.setPicture(new MainItem((byte)100, (short)i, pictureId, (short)0, (byte)0, (byte)0));
                } else if (menuMode == (byte)6) {
                    short pictureId = packet.getInputStream().readShort();
                    byte flag = packet.getInputStream().readByte();
                    button.setPicture(new MainItem((byte)100, (short)i, pictureId, (short)0, (byte)0, (byte)0));
                    button.setStyle(Widget.styleOf(flag));
                }
                items.add(button);
            }
            if (menuMode == (byte)2) {
                GameState.menuDialog.showList(items, "", param1, (byte)2, false, 0, true);
                GameState.menuDialog.slotCount = count;
            } else {
                int layout = 2;
                if (menuMode == (byte)1) {
                    layout = 4;
                }
                GameState.menuDialog.showMenu(items, layout, count, param1, title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onItemListUpdate(Packet packet) {
        try {
            ObjectList items = new ObjectList();
            byte op = packet.getInputStream().readByte();
            if (op == (byte)0) {
                byte len = packet.getInputStream().readByte();
                for (int j = 0; j < len; j++) {
                    items.add(PacketHandler.readTypeZeroItem(packet));
                }
                len = packet.getInputStream().readByte();
                for (int j = 0; j < len; j++) {
                    items.add(PacketHandler.readTypeOneItem(packet));
                }
                len = packet.getInputStream().readByte();
                for (int j = 0; j < len; j++) {
                    items.add(PacketHandler.readTypeTwoItem(packet));
                }
                Player.quests = items;
            } else if (op == (byte)1) {
                byte kind = packet.getInputStream().readByte();
                Quest quest = null;
                if (kind == (byte)0) {
                    // Type 2 quests are still added to the list below but never become the current
                    // quest.
                    if ((quest = PacketHandler.readTypeZeroItem(packet)).type != 2) {
                        Player.currentMap = quest;
                    }
                } else if (kind == (byte)1) {
                    quest = PacketHandler.readTypeOneItem(packet);
                    if (GameScreen2.pendingMode == 14) {
                        GameScreen2.addBubble(14, 1);
                    }
                } else if (kind == (byte)2) {
                    quest = PacketHandler.readTypeTwoItem(packet);
                    if (GameScreen2.pendingMode == 14) {
                        GameScreen2.addBubble(14, 1);
                    }
                }
                Quest old;
                // quest is dereferenced here before the null check below, so a null from the kind
                // reader, or an unknown kind, throws into the outer catch and skips the player and
                // flag updates that follow.
                if ((old = Quest.findByIndex(quest.sequence)) != null) {
                    Player.quests.remove(old);
                }
                if (quest != null) {
                    Player.quests.add(quest);
                }
            } else if (op == (byte)2) {
                short idx = packet.getInputStream().readShort();
                Quest quest = Quest.findByIndex(idx);
                if (quest != null) {
                    Player.quests.remove(quest);
                }
            } else if (op == (byte)5) {
                short idx = packet.getInputStream().readShort();
                Quest quest = Quest.findByIndex(idx);
                if (quest != null) {
                    GameState.clearMenus();
                    MenuWindow window;
                    (window = new MenuWindow()).showQuest(quest, true);
                    GameState.showWindow(window);
                }
            }
            // Runs after every op, including unknown ones, so any list update lets units in state
            // 2 apply pending work.
            for (int d = 0; d < GameScreen2.players.size(); d++) {
                Unit unit;
                if ((unit = (Unit)GameScreen2.players.get(d)).state == 2) {
                    unit.applyPending();
                }
            }
            // The flag is recomputed from scratch each time: true only while some quest has status
            // 0 or 2, and the early return stops at the first match.
            ItemListScreen.loaded = false;
            for (int i = 0; i < Player.quests.size(); i++) {
                Quest s;
                if ((s = (Quest)Player.quests.get(i)).status == 0 || s.status == 2) {
                    ItemListScreen.loaded = true;
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Status 2 entry; field order must match the server exactly, and a read failure returns a
     * partially filled quest rather than null.
     */
    private static Quest readTypeTwoItem(Packet packet) {
        Quest quest = null;
        try {
            quest = new Quest(packet.getInputStream().readShort());
            quest.status = 2;
            quest.type = packet.getInputStream().readByte();
            // The skipped byte keeps the stream aligned; all three quest readers discard one byte
            // at the same spot after type.
            packet.getInputStream().readByte();
            quest.title = packet.getInputStream().readUTF();
            quest.npcId = packet.getInputStream().readShort();
            quest.levelLimit = packet.getInputStream().readShort();
            quest.pageText = packet.getInputStream().readUTF();
            QuestTarget t = new QuestTarget(packet.getInputStream().readByte());
            quest.typeQuest.add(t);
            quest.summary = packet.getInputStream().readUTF();
            quest.note = packet.getInputStream().readUTF();
            quest.talkText = packet.getInputStream().readUTF();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return quest;
    }

    /**
     * Status 1 entry. Only target kinds 1 and 2 carry three extra shorts; any other kind must
     * carry none, or later reads shift.
     */
    private static Quest readTypeOneItem(Packet packet) {
        Quest quest = null;
        try {
            quest = new Quest(packet.getInputStream().readShort());
            quest.status = 1;
            quest.type = packet.getInputStream().readByte();
            packet.getInputStream().readByte();
            quest.title = packet.getInputStream().readUTF();
            quest.npcId = packet.getInputStream().readShort();
            quest.talkText = packet.getInputStream().readUTF();
            quest.summary = packet.getInputStream().readUTF();
            byte len = packet.getInputStream().readByte();
            for (int i = 0; i < len; i++) {
                byte targetKind = packet.getInputStream().readByte();
                QuestTarget t = new QuestTarget(targetKind);
                if (targetKind == 2 || targetKind == 1) {
                    t.setValues(packet.getInputStream().readShort(), packet.getInputStream().readShort(), packet.getInputStream().readShort());
                }
                quest.typeQuest.add(t);
            }
            quest.note = packet.getInputStream().readUTF();
            quest.maxTime = packet.getInputStream().readShort();
            return quest;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return quest;
    }

    /**
     * Status 0 entry. The byte read as count becomes the single target's kind; targetCount is a
     * separate short at the end.
     */
    private static Quest readTypeZeroItem(Packet packet) {
        Quest quest = null;
        try {
            quest = new Quest(packet.getInputStream().readShort());
            quest.status = 0;
            quest.type = packet.getInputStream().readByte();
            packet.getInputStream().readByte();
            quest.title = packet.getInputStream().readUTF();
            quest.npcId = packet.getInputStream().readShort();
            quest.pageText = packet.getInputStream().readUTF();
            byte count;
            count = packet.getInputStream().readByte();
            quest.summary = packet.getInputStream().readUTF();
            quest.typeQuest.add(new QuestTarget(count));
            quest.note = packet.getInputStream().readUTF();
            quest.targetCount = packet.getInputStream().readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return quest;
    }

    public static void onMonsterStatusFixed(Packet packet) {
        try {
            // Unit.find may return null, which throws and is silently swallowed, leaving the rest
            // of the packet unread.
            Unit npc = Unit.find((int)packet.getInputStream().readShort(), (byte)2);
            npc.modelId = packet.getInputStream().readShort();
            npc.tag = packet.getInputStream().readUTF();
            byte tx = packet.getInputStream().readByte();
            byte ty = packet.getInputStream().readByte();
            GameState.effectLayer.addEffect(npc.posX, npc.posY, tx, ty);
        } catch (Exception e) {
        }
    }

    public static void onFriendListUpdate(Packet packet) {
        try {
            byte modeCode;
            short memberId;
            Item2 friend;
            // The party size before the update; the screen refreshes only when the size changed,
            // so an in-place info change does not redraw it.
            int oldSize = Player.party.size();
            if ((modeCode = packet.getInputStream().readByte()) == (byte)5) {
                Player.party.clear();
                byte memberCount = packet.getInputStream().readByte();
                for (int index = 0; index < memberCount; index++) {
                    memberId = packet.getInputStream().readShort();
                    (friend = new Item2(memberId)).setDisplay(packet.getInputStream().readUTF(), packet.getInputStream().readShort(), packet.getInputStream().readByte(), packet.getInputStream().readByte());
                    Player.party.add(friend);
                }
                for (int index = 0; index < GameScreen2.players.size(); index++) {
                    Unit unit = (Unit)GameScreen2.players.get(index);
                    for (int j = 0; j < Player.party.size(); j++) {
                        Item2 partyMember;
                        // Positions are copied only from player units (type 0) whose id matches
                        // the party member id.
                        if ((partyMember = (Item2)Player.party.get(j)).messageId == unit.id && unit.unitType == 0) {
                            partyMember.setPosition(unit.hitValue, unit.hp, unit.maxHp);
                        }
                    }
                }
            } else if (modeCode == (byte)1) {
                memberId = packet.getInputStream().readShort();
                // Adds the member if unknown, otherwise updates it in place, so a repeated add
                // packet yields no duplicate.
                friend = Item2.findById(memberId, Player.party);
                if (friend == null) {
                    friend = new Item2(memberId);
                    Player.party.add(friend);
                }
                friend.setDisplay(packet.getInputStream().readUTF(), packet.getInputStream().readShort(), packet.getInputStream().readByte(), packet.getInputStream().readByte());
                for (int index = 0; index < GameScreen2.players.size(); index++) {
                    Unit unit = (Unit)GameScreen2.players.get(index);
                    if (memberId == unit.id && unit.unitType == 0) {
                        friend.setPosition(unit.hitValue, unit.hp, unit.maxHp);
                    }
                }
            } else if (modeCode == (byte)2) {
                memberId = packet.getInputStream().readShort();
                friend = Item2.findById(memberId, Player.party);
                if (friend != null) {
                    Player.party.remove(friend);
                }
            } else if (modeCode == (byte)3) {
                Player.party.clear();
            } else if (modeCode == (byte)0) {
                Item2.receiveMessage(packet.getInputStream().readShort(), (byte)1, packet.getInputStream().readUTF(), Strings.partyInviteText, 0, 0);
            } else if (modeCode == (byte)7) {
                Item2.receiveMessage(packet.getInputStream().readShort(), (byte)5, packet.getInputStream().readUTF(), Strings.joinRequestText, 0, 0);
            }
            // Invite ops 0 and 7 leave the party size unchanged and so always return here.
            if (Player.party.size() == oldSize || GameState.currentScreen != TradeScreen.getInstance()) {
                return;
            }
            TradeScreen.getInstance().refreshScroll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onSpeechBubble(Packet packet) {
        try {
            Unit player = Unit.find((int)packet.getInputStream().readShort(), packet.getInputStream().readByte());
            if (player == null) {
                return;
            }
            String text = GameMidlet.filterText(packet.getInputStream().readUTF());
            player.chatText = text;
            // The bubble text is stored for every found unit, but only units in state 0 also echo
            // into the local chat log.
            if (player.state != 0) {
                return;
            }
            GameState.chatScreen.appendMessage(Strings.channelLocal, "", player.name + ": " + text, (byte)1, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onChatMessage(Packet packet) {
        try {
            String channel = packet.getInputStream().readUTF();
            String msg = GameMidlet.filterText(packet.getInputStream().readUTF());
            // Blank messages after filtering are dropped; the null test covers a filter that
            // returns null.
            if (msg == null || msg.trim().length() == 0) {
                return;
            }
            if (channel.compareTo(Strings.channelLocal) == 0) {
                GameState.chatScreen.appendMessage(channel, Strings.localSenderLabel + ": ", msg, (byte)1, false);
            } else if (channel.compareTo(Strings.channelParty) == 0) {
                GameState.chatScreen.appendMessage(channel, "", msg, (byte)0, false);
            } else if (channel.compareTo(Strings.channelGuild) == 0) {
                GameState.chatScreen.appendMessage(channel, "", msg, (byte)1, false);
            } else if (channel.compareTo(Strings.channelAlliance) == 0) {
                GameState.chatScreen.appendMessage(channel, "", msg, (byte)1, false);
            } else if (channel.compareTo(Strings.channelWorld) == 0) {
                GameState.chatScreen.appendMessage(channel, "", msg, (byte)1, false);
            } else if (channel.compareTo(Strings.channelSystem) == 0) {
                GameState.chatScreen.appendMessage(channel, "", msg, (byte)0, false);
            } else if (channel.compareTo(Strings.channelAnnounce) == 0) {
                GameState.chatScreen.appendMessage(channel, "", msg, (byte)0, false);
            } else {
                // Any channel name not matched above is routed as its own channel, with the name
                // prefixed to the text.
                GameState.chatScreen.receiveMessage(channel, channel + ": ", msg, (byte)0, false);
            }
        } catch (Exception e) {
        }
    }

    public final void onCharacterAppearance(Packet packet) {
        try {
            short uid = packet.getInputStream().readShort();
            byte unitType = packet.getInputStream().readByte();
            Unit npc;
            if ((npc = Unit.find((int)uid, unitType)) == null) {
                return;
            }
            String name = npc.name;
            // Built and discarded; leftover of a debug log line.
            new StringBuffer("update charwearing name=").append(name).toString();
            npc.setBodyId(packet.getInputStream().readShort());
            npc.setHeadId(packet.getInputStream().readShort());
            byte size = packet.getInputStream().readByte();
            // Every slot starts at -1 and is overwritten by the id read for it, so the fill only
            // matters if the loop stops early.
            short[] ids = new short[size];
            for (int b = 0; b < ids.length; b++) {
                ids[b] = -1;
            }
            for (int b = 0; b < size; b++) {
                byte hasItem = packet.getInputStream().readByte();
                // The item body is present only when hasItem is 1; for units other than the local
                // player the id short is still read, so the packet must not include a body for
                // them.
                if (hasItem == (byte)1 && npc == GameScreen2.game) {
                    MainItem item = PacketHandler.readItemData(packet);
                    GameScreen2.game.equipment.put(b + "", item);
                    // Category 1 equipment sets the local player's moveType from its attribute.
                    if (item.category == 1) {
                        ((Unit)GameScreen2.game).moveType = item.enhance;
                    }
                }
                ids[b] = packet.getInputStream().readShort();
            }
            if (unitType == (byte)1) {
                npc.setNpcWearing(ids);
            } else {
                npc.setWearing(ids);
            }
            if (npc == GameScreen2.game) {
                if (GameState.currentScreen == GameState.menuScreen) {
                    for (int b = 0; b < GameState.menuScreen.tabs.size(); b++) {
                        ActionBar panel;
                        (panel = (ActionBar)GameState.menuScreen.tabs.get(b)).refresh();
                    }
                }
                TabScreen.reloadPending = true;
                SlotGroup.refreshSets(false);
            }
            // Trailing fields are optional; a missing one counts as -1.
            short effectId;
            // Each trailing field has its own try, so a packet that ends early still sets the
            // earlier ids and falls back to -1 only for what is absent.
            try {
                effectId = packet.getInputStream().readShort();
            } catch (Exception e) {
                effectId = -1;
            }
            npc.setEffectId(effectId);
            short auraId;
            try {
                auraId = packet.getInputStream().readShort();
            } catch (Exception ex) {
                auraId = -1;
            }
            npc.setAuraId(auraId);
            short badgeId;
            try {
                badgeId = packet.getInputStream().readShort();
            } catch (Exception ex) {
                badgeId = -1;
            }
            npc.setBadgeId(badgeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onRawData(Packet packet) {
        try {
            byte kind = packet.getInputStream().readByte();
            short payloadLen = packet.getInputStream().readShort();
            byte[] buffer = null;
            // A zero or negative length sends a null buffer to the sound player instead of an
            // empty array.
            if (payloadLen > 0) {
                buffer = new byte[payloadLen];
                for (int idx = 0; idx < buffer.length; idx++) {
                    buffer[idx] = packet.getInputStream().readByte();
                }
            }
            GameState.soundPlayer.play(kind, buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onMapObjectUpdate(Packet packet) {
        try {
            EquipItem item;
            byte code;
            if ((code = packet.getInputStream().readByte()) == (byte)0 || code == (byte)1) {
                // A failed read returns without touching inventory, for both show and add codes.
                if ((item = PacketHandler.readUnit(packet)) == null) {
                    return;
                }
                if (code == (byte)0) {
                    MenuWindow window;
                    (window = new MenuWindow()).showItem(item);
                    GameState.showWindow(window);
                } else if (code == (byte)1) {
                    MainItem heldItem;
                    // An item whose template is already held replaces into that spot and reuses
                    // its order value (bonus); otherwise it takes the next value of the shared lastId
                    // counter.
                    if ((heldItem = EquipItem.findById(item.templateId)) != null) {
                        item.bonus = heldItem.bonus;
                        Player.skillList.set(item, Player.skillList.indexOf(heldItem));
                    } else {
                        item.bonus = lastId;
                        lastId++;
                        Player.skillList.add(item);
                    }
                    // Sorting rebuilds the list, so indexes taken before this line no longer hold.
                    Player.skillList = MainItem.sortItems(Player.skillList);
                }
                if (code == (byte)1) {
                    if (item.type == 1) {
                        if (item.quantity == 1) {
                            boolean created = false;
                            // The bound uses row 0 while the slots come from the current group's
                            // row, so the rows are expected to be equal in length. Only the first
                            // empty slot is filled.
                            for (int b = 0; b < Player.skillSlots[0].length && !created; b++) {
                                InventorySlot skill;
                                if ((skill = Player.skillSlots[Player.group][b]).item == null) {
                                    ItemStack newSkill = new ItemStack(item.templateId, (short)(-1));
                                    newSkill.instanceId = item.bonus;
                                    newSkill.itemId = item.id;
                                    // This branch only runs for type 1, so altType is always
                                    // false here.
                                    newSkill.altType = item.type == 2;
                                    Player.setSlot(b, newSkill, null);
                                    created = true;
                                }
                            }
                        } else if (item.quantity > 1) {
                            IconRef ref = EquipItem.loadIcon(item.id);
                            SpriteSheet fx = null;
                            if (ref != null && ref.image != null) {
                                fx = new SpriteSheet(ref.image, Bitmap.widthOf(ref.image.image), Bitmap.heightOf(ref.image.image));
                            }
                            GameScreen2.addNumber(Strings.itemReceivedText, GameScreen2.game.posX, GameScreen2.game.posY - GameScreen2.game.offset, (byte)2, fx, 0);
                        }
                    }
                    Player.rebuildSlots();
                }
                // When the flag was set it is re-derived from the whole skill list; when clear,
                // only the new item can set it. Type 3 items count only while fewer than skipFlag
                // are available (SkillMenu2.availableCount).
                if (Player.friendly) {
                    Player.friendly = false;
                    for (int i = 0; i < Player.skillList.size(); i++) {
                        EquipItem eq;
                        if ((eq = (EquipItem)Player.skillList.get(i)).quantity == -1 && (eq.type != 3 || SkillMenu2.availableCount < Player.skipFlag)) {
                            Player.friendly = true;
                            break;
                        }
                    }
                } else if (item.quantity == -1) {
                    Player.friendly = true;
                }
            }
            // Code 2 reads its short only after the code checks, and only updates the price when
            // the item is found.
            if (code == (byte)2 && (item = EquipItem.findById(packet.getInputStream().readShort())) != null) {
                item.sellPrice = packet.getInputStream().readShort();
            }
            if (code == (byte)3) {
                short id = packet.getInputStream().readShort();
                item = EquipItem.findById(id);
                // Removal clears matching slots in every group before the item leaves the
                // skill list.
                for (int i1 = 0; i1 < Player.skillSlots.length; i1++) {
                    for (int b = 0; b < Player.skillSlots[i1].length; b++) {
                        InventorySlot skill;
                        if ((skill = Player.skillSlots[i1][b]).item != null && skill.item.templateId == id) {
                            skill.item = null;
                        }
                    }
                }
                Player.skillList.remove(item);
                Player.rebuildSlots();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onDialogUpdate(Packet packet) {
        try {
            byte op;
            if ((op = packet.getInputStream().readByte()) == (byte)0) {
                Item2.receiveMessage(packet.getInputStream().readShort(), (byte)0, packet.getInputStream().readUTF(), Strings.friendRequestText, 0, 0);
            } else if (op == (byte)1) {
                // Friend ids are read as int here, while invites use a short; only the first match
                // is removed.
                int target = packet.getInputStream().readInt();
                for (int idx = 0; idx < Player.friends.size(); idx++) {
                    Item2 entry;
                    if ((entry = (Item2)Player.friends.get(idx)).messageId == target) {
                        Player.friends.remove(entry);
                        return;
                    }
                }
            } else if (op == (byte)2) {
                ObjectList list = new ObjectList();
                byte friendCount = packet.getInputStream().readByte();
                for (int index = 0; index < friendCount; index++) {
                    Item2 friend;
                    if ((friend = PacketHandler.readUserEntry(packet)) != null) {
                        list.add(friend);
                    }
                }
                Player.friends = list;
                ItemInfoPanel.initialized = true;
                ((ListDialog)ItemInfoPanel.getInstance()).entries = Player.friends;
                ItemInfoPanel.getInstance().refreshScroll();
                // The suppress flag blocks a single automatic open and is then cleared.
                if (!FilterScreen.warned) {
                    ItemInfoPanel.getInstance().open(GameState.mainScreen);
                }
                FilterScreen.warned = false;
            } else if (op == (byte)3) {
                Item2 friend;
                if ((friend = PacketHandler.readUserEntry(packet)) != null) {
                    Player.friends.add(friend);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onBuddyUpdate(Packet packet) {
        try {
            byte listType = packet.getInputStream().readByte();
            String message = packet.getInputStream().readUTF();
            byte maxCount = packet.getInputStream().readByte();
            ObjectList entries = new ObjectList();
            byte len = packet.getInputStream().readByte();
            for (int idx = 0; idx < len; idx++) {
                Item2 entry;
                // Entry reader depends on list type; a null entry is skipped, so the list can be
                // shorter than len.
                if (ItemSlotScreen.isSkillType(listType)) {
                    entry = PacketHandler.readCompactTemplate(packet);
                } else if (listType == (byte)9) {
                    entry = PacketHandler.readItemTemplate(packet);
                } else {
                    entry = PacketHandler.readUserEntry(packet);
                }
                if (entry != null) {
                    entries.add(entry);
                }
            }
            if (listType == (byte)2) {
                SellDialog.instance = new SellDialog(listType, entries, message, maxCount);
                SellDialog.instance.open(GameState.mainScreen);
                // loading is cleared after show, so the list shows from the first frame.
                SellDialog.instance.loading = false;
            } else if (listType == (byte)9) {
                PageCarousel.instance = new PageCarousel(entries, (byte)0, (byte)0);
                PageCarousel.instance.open(GameState.mainScreen);
            } else {
                ItemSlotScreen.instance = new ItemSlotScreen(listType, entries, message, maxCount);
                ItemSlotScreen.instance.open(GameState.mainScreen);
                ItemSlotScreen.instance.loading = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a user entry; on a short packet it returns the partly filled entry, not null, so the
     * callers' null checks only catch a failed constructor read.
     */
    private static Item2 readUserEntry(Packet packet) {
        Item2 friend = null;
        try {
            friend = new Item2(packet.getInputStream().readInt());
            friend.playerName = packet.getInputStream().readUTF();
            // Marks the entry that carries the local player's name as self; a name equal to
            // another player's would be marked too.
            if (friend.playerName.compareTo(GameScreen2.game.name) == 0) {
                friend.self = true;
            }
            friend.level = packet.getInputStream().readShort();
            friend.bodyPart = packet.getInputStream().readShort();
            friend.headPart = packet.getInputStream().readShort();
            friend.hatPart = packet.getInputStream().readShort();
            friend.state = packet.getInputStream().readByte();
            friend.title = packet.getInputStream().readUTF();
            friend.itemId = packet.getInputStream().readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return friend;
    }


	private static Item2 readItemTemplate(Packet packet) {
		Item2 item = null;
		try {
			int key = packet.getInputStream().readInt();
			item = new Item2(key);
			item.playerName = packet.getInputStream().readUTF();
			// The template is marked as the local player's when its name matches that player's
			// name exactly.
			if (item.playerName.compareTo(GameScreen2.game.name) == 0) {
				item.self = true;
			}
			final short posX = packet.getInputStream().readShort();
			final short posY = packet.getInputStream().readShort();
			final short power = packet.getInputStream().readShort();
			final short agility = packet.getInputStream().readShort();
			final short intellect = packet.getInputStream().readShort();
			final short stamina = packet.getInputStream().readShort();
			item.target = new Unit();
			item.target.setPosX(posX);
			item.target.setPosY(posY);
			item.target.power = power;
			item.target.agility = agility;
			item.target.intellect = intellect;
			item.target.stamina = stamina;
			item.target.exp = packet.getInputStream().readInt();
			item.target.gold = packet.getInputStream().readInt();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		// If reading fails partway, the item comes back partly filled, or null if the key itself
		// could not be read.
		return item;
	}

	private static Item2 readCompactTemplate(Packet packet) {
		Item2 item = null;
		try {
			final short key = packet.getInputStream().readShort();
			item = new Item2(key);
			// Only the name goes through localization; the title is kept as received.
			item.playerName = GameMidlet.localize(packet.getInputStream().readUTF());
			item.title = packet.getInputStream().readUTF();
			item.level = packet.getInputStream().readShort();
			item.count = packet.getInputStream().readShort();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return item;
	}

	public static void handleServerInfo(final Packet packet) {
		try {
			final byte kind = packet.getInputStream().readByte();
			final String text = GameMidlet.localize(packet.getInputStream().readUTF());
			final byte fontId = packet.getInputStream().readByte();
			final ChatLine message = new ChatLine(text, kind);
			Fonts font = null;
			// Kinds other than 0 and 1 leave the font null.
			if (kind == 0) {
				font = Widget.fontFor(fontId);
			}
			if (kind == 1) {
				font = Widget.fontFor(fontId);
			}
			message.setFont(font);
			// The trailing server id is optional; if the packet ends here, the message is still
			// shown without it.
			try {
				message.senderId = packet.getInputStream().readShort();
			}
			catch (Exception ex) {}
			Cursor.showChat(message);
			new StringBuffer().append("vao day info server info=").append(text).toString();
		}
		catch (Exception ex2) {}
	}

	public static void handleDataReload(final Packet packet) {
		try {
			final short monVersion = packet.getInputStream().readShort();
			final short potionVersion = packet.getInputStream().readShort();
			
			// While a load is running, the two versions are still consumed so the reads below stay
			// aligned; only the pending flag is set and the monster and potion data are left
			// untouched.
			if (GameState.isLoading) {
				Cursor.redrawPending = true;
			}
			else {
				// For each table, a version that differs from the cached one asks the server for
				// fresh data; a match reloads the local file instead.
				if (monVersion != Network.ID_MON) {
					Network.getInstance().request((byte)15);
				}
				else {
					QuestData.load(ResourceLoader.open("dataMon"), false);
				}
				if (potionVersion != Network.ID_POTION) {
					Network.getInstance().request((byte)28);
				}
				else {
					PotionTemplate.load(ResourceLoader.open("dataPotion"), false, (byte)4);
				}
			}
			
			// The fields after this point are read and handled whether or not a load is running.
			final short attriVersion = packet.getInputStream().readShort();
			if (attriVersion != Network.ID_ATTRI) {
				Network.getInstance().request((byte)2);
			}
			else {
				MainItem.loadTemplates(ResourceLoader.open("dataAttri"), false);
			}

			// This short is read only to keep the stream position; its value is not used.
			packet.getInputStream().readShort();
			final short nameMapVersion = packet.getInputStream().readShort();
			if (nameMapVersion != Network.ID_NAME_MAP) {
				Network.getInstance().request((byte)6);
			}
			else {
				Settings.load(ResourceLoader.open("dataNameMap"), false);
			}
			
			final short questVersion = packet.getInputStream().readShort();
			if (questVersion != Network.ID_NAME_POTION_QUEST) {
				Network.getInstance().request((byte)7);
			}
			else {
				Quest.readQuests(ResourceLoader.open("dataNamePotionquest"), false);
			}
			
			// This short is skipped for the same reason, to reach the image version.
			packet.getInputStream().readShort();
			final short imageVersion = packet.getInputStream().readShort();
			if (imageVersion != Network.ID_IMAGE) {
				// A stored version of -1 means no images were cached, so there is nothing to
				// release before the new version is recorded.
				if (Network.ID_IMAGE != -1) {
					GameMidlet.release();
				}
				Network.ID_IMAGE = imageVersion;
				// The new image version is saved at once, so the next start compares against it.
				ResourceLoader.saveVersion(imageVersion, "VerdataImageSave");
			}
			
			final short upgradeVersion = packet.getInputStream().readShort();
			if (upgradeVersion != Network.ID_UPGRADE) {
				Network.getInstance().request((byte)12);
			}
			else {
				UpgradeDataLoader.load(ResourceLoader.open("dataUpgradeSave"), false);
			}
			
			final short clanPotionVersion = packet.getInputStream().readShort();
			if (clanPotionVersion != Network.ID_POTION_CLAN) {
				Network.getInstance().request((byte)29);
			}
			else {
				PotionTemplate.load(ResourceLoader.open("dataPotionClan"), false, (byte)8);
			}
			
			// This runs only after every version field has been read, so the screens re-enter with
			// all tables either loaded or requested.
			Effects.awaitingReply = true;
			GameState.resetState();
			if (GameState.currentScreen == GameState.loginScreen) {
				GameState.loginScreen.login(false, (byte) GameState.loginType, GameState.loginScreen.loginUser, GameState.loginScreen.loginPass);
			}
			else if (GameState.currentScreen == GameState.dialogScreen && menuDialog != null) {
				GameState.showWindow(menuDialog);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void handleShopList(Packet packet) {
		try {
			final byte type = packet.getInputStream().readByte();
			short target = -1;
			
			// Only type 21 carries a target id in the stream; for every other type it stays -1.
			if (type == 21) {
				target = packet.getInputStream().readShort();
			}
			// While autoPlay is set, the target is forced back to -1 even though it was read.
			if (GameScreen2.autoPlay) {
				target = -1;
			}
			final String title = packet.getInputStream().readUTF();
			final String subtitle = packet.getInputStream().readUTF();

			// The count is a signed byte, so at most 127 entries are built.
			final byte itemCount = packet.getInputStream().readByte();
			final FloatingLabel2[] items = new FloatingLabel2[itemCount];
			
			for (int i = 0; i < itemCount ; i ++) {
				byte category = packet.getInputStream().readByte();
				final String name = packet.getInputStream().readUTF();
				final short cost = packet.getInputStream().readShort();
				
				final int flags = packet.getInputStream().readInt();
				final byte nameColor = packet.getInputStream().readByte();			
				items[i] = new FloatingLabel2((short)i, category, name, 0, 0, cost, nameColor);
				items[i].layer = flags;
			}
			
			// Open shop UI
			final MenuState menuState = new MenuState();
			// Types 23 and 24 attach the list to a new label at the local player's position rather
			// than opening a menu; the built menu state goes unused for them.
			if (type == 23) {
				final FloatingLabel2 npcLabel = new FloatingLabel2((short)-1, (byte)4, Strings.shopTitle,
						GameScreen2.game.posX, GameScreen2.game.posY, (short)325, (byte)4);
				npcLabel.shopItems = items;
				GameScreen2.addUnit(npcLabel);
			}
			else if (type == 24) {
				final FloatingLabel2 npcLabel = new FloatingLabel2((short)-1, (byte)4, Strings.shopTitle,
						GameScreen2.game.posX, GameScreen2.game.posY, (short)326, (byte)4);
				npcLabel.shopItems = items;
				GameScreen2.addUnit(npcLabel);
			}
			else if (type == 22) {
				menuState.open(type, title, subtitle, items, target, GameScreen2.game);
				GameState.menuState = menuState;
			}
			else {
				menuState.open(type, title, subtitle, items, target);
				GameState.showWindow(menuState);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void handleSystemNotice(final Packet packet) {
		try {
			final byte result = packet.getInputStream().readByte();
			if (result == 0) {
				final short senderId = packet.getInputStream().readShort();
				final String text = packet.getInputStream().readUTF();
				final short iconId = packet.getInputStream().readShort();
				byte type = 0;
				// The type byte is optional and defaults to 0 when the packet ends after the icon
				// id.
				if (packet.getInputStream().available() > 0) {
					type = packet.getInputStream().readByte();
				}
				Item2.receiveMessage(senderId, (byte)3, text, Strings.noticeTitle, iconId, type);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void handleSkillCast(final Packet packet) {
		try {
			final byte cat = packet.getInputStream().readByte();
			final short effectId = packet.getInputStream().readShort();
			final short actorId = packet.getInputStream().readShort();
			final byte actorCat = packet.getInputStream().readByte();
			final short ownerId = packet.getInputStream().readShort();
			final short effectValue = packet.getInputStream().readShort();

			final int amount = packet.getInputStream().readInt();
			final byte targetCat = packet.getInputStream().readByte();
			final byte targetCount = packet.getInputStream().readByte();
			Unit actor;
			// The actor effect applies only for category 1, and never to the local player.
			if (cat == 1) {
				actor = Unit.find(actorId, actorCat);
				
				if (actor != null && actor != GameScreen2.game) {
					actor.playAnimation((byte)1, effectValue, (short)0);
				}
			}
			
			final DropItem drop = new DropItem(effectId);
			drop.setCount(amount);
			drop.owner = ownerId;
			
			final ObjectList list = new ObjectList();
			
			for (int i = 0; i < targetCount; ++i) {
				final short targetId = packet.getInputStream().readShort();
				final Unit target = Unit.find(targetId, targetCat);
				if (target != null) {
					list.add(target);
					
					// An option block follows a target id only when that target is the local
					// player; its layout is a count byte, then a byte and a short per option.
					if (target == GameScreen2.game) {
						final byte optionCount = packet.getInputStream().readByte();
						for (int k = 0; k < optionCount; ++k) {
							final ItemEffect option = new ItemEffect(packet.getInputStream().readByte(), 
									packet.getInputStream().readShort());
							drop.options.add(option);
						}
					}
					
					// Type 2057 also sends an effect carrying the drop value before the pickup.
					if (drop.typeId == 2057) {
						target.sendEffect((short)3, drop.value);
					}
					target.receiveItem(drop);
				}
			}
			
			final byte mode = packet.getInputStream().readByte();
			// Position and delay follow only in mode 3; only then is the drop marked ready and
			// each hit unit refreshes its slots.
			if (mode == 3) {
				final short posX = packet.getInputStream().readShort();
				final short posY = packet.getInputStream().readShort();
				final short delay = packet.getInputStream().readShort();
				drop.ready = true;
				drop.posX = posX;
				drop.posY = posY;
				drop.delay = delay;
				for (int i = 0; i < list.size(); ++i) {
					((Unit)list.get(i)).updateSlots();
				}
			}
		}
		catch (Exception ex2) {
			ex2.printStackTrace();
		}
	}

	public static void handleResetState(final Packet packet) {
		try {
			// The chat is cleared and players removed before the new map index and player state
			// are read, so nothing from the old map remains.
			GameplayScreen.stage = 0;
			GameState.mapView.clear();
			
			GameState.scrollState.scrollPos = GameState.scrollState.defaultPos;
			GameScreen2.clearAllPlayers();
			GameState.mapView.mapIndex = packet.getInputStream().readByte();
			final byte viewMode = packet.getInputStream().readByte();
			GameScreen2.game.target = null;
			GameScreen2.game.posX = packet.getInputStream().readShort();
			GameScreen2.game.posY = packet.getInputStream().readShort();
			GameScreen2.game.maxHp = packet.getInputStream().readInt();
			GameScreen2.game.hp = packet.getInputStream().readInt();
			GameScreen2.game.maxMp = packet.getInputStream().readInt();
			GameScreen2.game.mp = packet.getInputStream().readInt();
			GameplayScreen.pendingType = packet.getInputStream().readByte();
			GameplayScreen.pendingValue = packet.getInputStream().readShort();
			GameplayScreen.retryEnabled = true;
			// The view mode is applied last, after position and stats are set.
			GameState.soundPlayer.play(viewMode);
		}
		catch (Exception ex) {}
	}

	public static void handleEquipSlots(final Packet packet) {
		try {
			final short unitId = packet.getInputStream().readShort();
			final byte size = packet.getInputStream().readByte();
			// Units are looked up in category 0 here.
			final Unit unit = Unit.find(unitId, (byte)0);
			unit.skillIds = new short[size];
			for (int i = 0; i < size; ++i) {
				unit.skillIds[i] = packet.getInputStream().readShort();
			}
		}
		catch (Exception ex) {}
	}

	public static void handleByteBlob(final Packet packet) {
		try {
			// The length is a signed byte; a value above 127 reads as negative, array creation
			// throws, and the packet is dropped without notice.
			final byte size = packet.getInputStream().readByte();
			final byte[] data = new byte[size];
			for (int i = 0; i < size; ++i) {
				data[i] = packet.getInputStream().readByte();
			}
			final ByteBlob blob = new ByteBlob();
			blob.load(data, (byte)0);
			GameState.showWindow(blob);
		}
		catch (Exception ex) {}
	}

	public static void handleLoginResult(final Packet packet) {
		try {
			final byte result = packet.getInputStream().readByte();
			if (result == 0) {
				final String message = packet.getInputStream().readUTF();
				GameState.loginScreen.mode = 0;
				GameState.loginScreen.updateSelectedButton();
				GameState.showMessage(message);
			}
		}
		catch (Exception ex) {}
	}

	public static void handleUpdateStates(final Packet packet) {
		try {
			final short targetId = packet.getInputStream().readShort();
			for (int i = 0; i < ActorList.list.size(); ++i) {
				final Unit unit = (Unit)ActorList.list.get(i);
				// The status bytes are read inside the loop for each unit whose id matches; a
				// status of 0 clears the end time.
				if (unit.id == targetId) {
					unit.statusType = packet.getInputStream().readByte();
					if (unit.statusType != 0) {
						unit.statusEnd = packet.getInputStream().readInt();
					}
					else {
						unit.statusEnd = 0L;
					}
				}
			}
		}
		catch (Exception ex) {}
	}

	public static void handleRemoveTarget(final Packet packet) {
		try {
			final short targetId = packet.getInputStream().readShort();
			final Unit unit = Unit.find(targetId, (byte)1);
			boolean invis = false;
		
			if (unit != null) {
				// The target is cleared only when it lies horizontally outside the visible area;
				// units on screen are left as they are.
				if (unit.posX < GameScreen.currentScreen.viewX 
						|| unit.posX > GameScreen.currentScreen.viewX + GameCanvas.canvasWidth) {
					invis = true;
				}
				if (invis) {
					unit.hp = 0;
					unit.setTarget((Unit) null);
				}
			}
		}
		catch (Exception e) {
			return;
		}
	}

	public static void handleQuestProgress(final Packet packet) {
		try {
			final short targetId = packet.getInputStream().readShort();
			final byte targetKind = packet.getInputStream().readByte();
			final short progress = packet.getInputStream().readShort();
			final short required = packet.getInputStream().readShort();
			Fonts font = Fonts.NORMAL;
			// The alert font is used once the progress reaches or passes the required count.
			if (progress >= required) {
				font = Fonts.ALERT;
			}
			if (targetKind == 1) {
				final MonsterTemplate entry = Catalog.lookup(targetId);
				final String text = new StringBuffer().append(Strings.killLabel).append(" ").append(entry.name).append(": ").append(progress).append("/").append(required).toString();
				Cursor.showMessage(text, font);
			}
			else if (targetKind == 5) {
				// Ids past the end of the key table are ignored.
				if (targetId >= QuestTarget.lookupKeys.length) {
					return;
				}
				final String text = new StringBuffer().append(Strings.collectLabel).append(" ").append(QuestTarget.lookupKeys[targetId]).append(": ").append(progress).append("/").append(required).toString();
				Cursor.showMessage(text, font);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void handleHitEffect(final Packet packet) {
		try {
			final short unitId = packet.getInputStream().readShort();
			final byte unitType = packet.getInputStream().readByte();
			final short x = packet.getInputStream().readShort();
			final short y = packet.getInputStream().readShort();
			
			final Unit unit = Unit.find(unitId, unitType);
			if (unit != null) {
				// No effect is spawned on a unit that is already dead.
				if (unit.isDead()) {
					return;
				}
				else {
					GameScreen2.spawnEffect((short)56, 0, x, y, unitId, unitType,
							(byte)unit.facing, unit);
				}
			}
		}
		catch (Exception ex) {}
	}

	public static void handleSkillEffect(final Packet packet) {
		try {
			final short actorId = packet.getInputStream().readShort();
			final byte kind = packet.getInputStream().readByte();
			new StringBuffer().append("SkillSpec cat = ").append(kind).toString();
			
			final ObjectList targetList = new ObjectList();
			final ObjectList path = new ObjectList();
			
			final Unit actor = Unit.find(actorId, kind);
			// An unknown or dead actor stops the read here; the rest of the packet is not
			// consumed.
			if (actor == null || actor.isDead()) {
				return;
			}
			
			final short skillId = packet.getInputStream().readShort();
			final SkillData skillData = new SkillData(actor.id, kind);
			short skillValue = packet.getInputStream().readShort();
			byte skillMode = packet.getInputStream().readByte();

			switch (skillId) {
				case 10014:
					GameScreen2.spawnEffect((short)69, 0, 0, 0, actorId, kind, (byte)actor.facing, actor);
					break;
				
				case 10016: {
					// Skill 10016 skips two shorts, then spawns one effect per path tile.
					packet.getInputStream().readShort();
					packet.getInputStream().readShort();
					final byte pathCount = packet.getInputStream().readByte();
					
					for (int k = 0; k < pathCount; ++k) {
						final Bullet tile = new Bullet(packet.getInputStream().readShort(), 
								packet.getInputStream().readShort());
						GameScreen2.spawnEffect((short)70, 0, tile.x, tile.y, actorId, kind, (byte)actor.facing, actor);
					}
					break;
				}
					
				default: {
					// Any mode other than 0 or 2 is treated as 0.
					if (skillMode != 0 && skillMode != 2) {
						skillMode = 0;
					}
					
					final ItemStack skill = new ItemStack((short)-1, skillId);
					// The first value sets up the skill; the next short read replaces it before
					// setValues.
					skill.init((byte)2, (short)0, skillValue);
					skillValue = packet.getInputStream().readShort();
					short effectCode = packet.getInputStream().readShort();
					final byte pathCount = packet.getInputStream().readByte();
					
					for (int k2 = 0; k2 < pathCount; ++k2) {
						path.add(new Bullet(packet.getInputStream().readShort(), 
								packet.getInputStream().readShort()));
					}
					skill.setValues(skillValue, effectCode, path, skillMode);
					targetList.add(skillData);
					actor.sendMessage(skill, targetList);
					break;
				}
			}
		}
		catch (Exception ex3) {}
	}

	public static void handleHpUpdate(final Packet packet) {
		try {
			final short actorId = packet.getInputStream().readShort();
			final byte actorType = packet.getInputStream().readByte();
			final int curHp = packet.getInputStream().readInt();
			final int maxHp = packet.getInputStream().readInt();
			final short effectId = packet.getInputStream().readShort();
			final short effectTileX = packet.getInputStream().readShort();
			
			final Unit unit = Unit.find(actorId, actorType);
			if (unit != null) {
				if (unit.isDead()) {
					return;
				}
				else {
					unit.maxHp = maxHp;
					new StringBuffer().append("add hp eff name=").append(unit.name).append(" maxhp=").append(unit.maxHp).toString();
					// The text shows the change in hp, for example 100 to 130 gives "+30" and 130
					// to 100 gives "-30"; nothing is shown when the value is unchanged.
					String str = new StringBuffer().append(curHp - unit.hp).toString();
					if (curHp > unit.hp) {
						str = new StringBuffer().append("+").append(curHp - unit.hp).toString();
					}
					if (curHp - unit.hp != 0) {
						// The offset is the height divided by 4 and then times 3, in integer
						// steps: a height of 40 puts the text 30 above the unit.
						GameScreen2.addNumber(str, unit.posX, unit.posY - unit.height / 4 * 3, (byte)3);
					}
					unit.hp = curHp;
					if (effectId != -1) {
						unit.setEffect(effectId, effectTileX);
					}
					// After its own hp changes, the local player reports its position.
					if (unit == GameScreen2.game) {
						Network.getInstance().sendPosition((short)unit.posX, (short)unit.posY);
					}
					new StringBuffer().append("nhan update HP=").append(curHp).append("  ").append(maxHp).append(" ideff = ").append(effectId).toString();
				}
			}
		}
		catch (Exception ex) {}
	}

	public static void handleMailData(final Packet packet) {
		try {
			++ChatManager2.count;
			final String text = packet.getInputStream().readUTF();
			// Everything left in the packet after the text is taken as raw bytes.
			final byte[] bytes = new byte[packet.getInputStream().available()];
			packet.getInputStream().read(bytes);
			DebugLog.logger.add(new DebugLog(text, bytes));
		}
		catch (Exception ex) {}
	}

	public static void handleSuccessMessage(final Packet packet) {
		try {
			String text = packet.getInputStream().readUTF();
			
			for (int i = 0; i < Strings.messageKeys.length ; ++i) {
				// The keys table holds pairs, key then replacement, so a match at i takes the
				// entry at i + 1.
				if (text.compareTo(Strings.messageKeys[i]) == 0) {
					text = Strings.messageKeys[i+1];
					break;
				}
			}
			ChatManager2.addMessage(new StringBuffer().append(Strings.noticePrefix).append(text).toString());
			final short i = packet.getInputStream().readShort();
			ChatManager2.setFocus(0, i);
		}
		catch (Exception ex) {}
	}

	public static void connectAndSync() {
		try {
			ChatManager2.addMessage(Strings.connectingText);
			ChatManager2.mode = 3;
			// The timer starts at the current number of logged packets.
			ChatManager2.timer = DebugLog.logger.size();
			GameState.soundPlayer.refresh();
		}
		catch (Exception ex) {}
	}

	public static void handleTargetList(final Packet packet) {
		try {
			final byte size = packet.getInputStream().readByte();
			// An empty or negative count hides the list and resets the selection without reading
			// more.
			if (size <= 0) {
				Cursor.listVisible = false;
				Player.lastId = -1;
				Cursor.selectedIndex = -1;
				return;
			}
			Cursor.listVisible = true;
			Player.lastId = -1;
			Player.cooldowns = new short[size];
			for (int i = 0; i < size; ++i) {
				Player.cooldowns[i] = packet.getInputStream().readShort();
			}
			Cursor.delay = 30;
			Cursor.selectedIndex = -1;
		}
		catch (Exception ex) {}
	}
	
	public final void readCharacter(final Packet packet) {
		try {
			final Unit unit = new Unit();
			unit.name = packet.getInputStream().readUTF();
			unit.maxHp = packet.getInputStream().readInt();
			unit.maxMp = packet.getInputStream().readInt();
			unit.curHp = packet.getInputStream().readInt();
			unit.curMp = packet.getInputStream().readInt();
			unit.jobId = packet.getInputStream().readShort();
			unit.chancePercent = packet.getInputStream().readShort();
			unit.setPosX(packet.getInputStream().readShort());
			unit.setPosY(packet.getInputStream().readShort());
			final short clanId = packet.getInputStream().readShort();
			// Clan rank and name are present only when the clan id is 0 or more.
			if (clanId >= 0) {
				unit.actorData = new ActorData();
				unit.actorData.emblemId = clanId;
				unit.actorData.rank = packet.getInputStream().readShort();
				final String clanName = GameMidlet.localize(packet.getInputStream().readUTF());
				unit.actorData.name = clanName;
			}
			final byte size = packet.getInputStream().readByte();
			new StringBuffer().append("size ").append(size).toString();
			final short[] mWear = new short[size];
			// Slots start at -1, which marks an empty slot; only worn slots get an item and id.
			for (int i = 0; i < mWear.length; ++i) {
				mWear[i] = -1;
			}
			for (int i = 0; i < size; ++i) {
				final byte isWear = packet.getInputStream().readByte();
				if (isWear == 1) {
					final ArmorItem item = readItemData(packet);
					// Equipment is keyed by the slot index written as a string.
					unit.equipment.put(new StringBuffer().append(i).toString(), item);
					mWear[i] = packet.getInputStream().readShort();
				}
				new StringBuffer().append("isWear ").append(isWear).append(" mWear ").append(i).append(" = ").append(mWear[i]).toString();
			}

			unit.setEquipIds(mWear);
			final byte weaponFlag = packet.getInputStream().readByte();
			// The weapon short is always read but applied only when the flag is 0.
			final short weapon = packet.getInputStream().readShort();
			if (weaponFlag == 0) {
				unit.extraId = weapon;
			}
			unit.setBonus = packet.getInputStream().readByte();
			new StringBuffer().append("fullset = ").append(unit.setBonus).toString();
			GameState.showWindow(new ItemSlotPanel(unit));
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void handleMapData(final Packet packet) {
		try {
			// The whole remainder of the packet is passed to the animation parser.
			final byte[] data = new byte[packet.getInputStream().available()];
			packet.getInputStream().read(data);
			SpriteAnimator.parseAnimation(data, true);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void handleSetMaxHp(final Packet packet) {
		try {
			GameScreen2.game.gold = packet.getInputStream().readInt();
		}
		catch (Exception ex) {}
	}


	public static void handleGameState(Packet msg)
	{
		// While a reload is pending or the game is busy, every state packet is dropped unread, so
		// nothing in it is applied later either.
		if (GameState.busy || GameplayScreen.reloading)
		{
			return;
		}
		try
		{
			// Both bytes are read before any check, so each packet always takes two bytes off the
			// stream.
			byte kind = msg.getInputStream().readByte();
			byte id = msg.getInputStream().readByte();
			// A negative kind only clears the background effect, and the screen is left as it is.
			if (kind < 0)
			{
				GameScreen2.overlayTween = null;
				return;
			}
			// The effect is replaced for every kind that is not negative, including kinds with no
			// branch below.
			GameScreen2.overlayTween = new Tween(kind, id);
			if (kind == 9)
			{
				// Once reloading is set, the guard at the top makes this method ignore all later
				// state packets until reloading is cleared again.
				openMainMenu();
				GameplayScreen.reloading = true;
				return;
			}
			if (kind == 8)
			{
				if (GameState.currentScreen != null)
				{
					closeTarget();
				}
				return;
			}
			if (kind == 1)
			{
				if (GameState.currentScreen != null)
				{
					refreshIfIdle();
				}
				return;
			}
		} 
		catch (Exception e)
		{
		}
	}

	
	public final void handleItemUpdate(Packet msg)
	{
		try
		{
			byte action = msg.getInputStream().readByte();
			// Every action except 7 reuses the open table or lazily creates one, because actions 2
			// to 6 dereference SkillTable.instance.
			if (action != 7)
			{
				if (SkillTable.instance == null)
				{
					SkillTable.instance = new CraftPanel((byte) 5, -1);
				}
			}
			if (action == 0)
			{
				String message = msg.getInputStream().readUTF();
				GameState.showMessage(message);
			} 
			else if (action == 1)
			{
				String description = msg.getInputStream().readUTF();
				int insCost = msg.getInputStream().readInt();
				short insQuantity = msg.getInputStream().readShort();
				// The id is kept in the static field so the dialog buttons created here can refer
				// to it after this packet is gone.
				itemId = msg.getInputStream().readShort();
				ObjectList buttons = new ObjectList();
				// A price button is only offered when its amount is positive, and cancel is always
				// last, so the dialog has one to three buttons.
				if (insCost > 0)
				{
					Button b = new Button(new StringBuffer(String.valueOf(insCost)).toString(), 1, 1, this);
					b.setRegion(Widget.ANCHOR, 1, 0, 0);
					buttons.add(b);
				}
				if (insQuantity > 0)
				{
					Button b = new Button(new StringBuffer(String.valueOf(insQuantity)).toString(), 1, 2, this);
					b.setRegion(Widget.ANCHOR, 1, 1, 0);
					buttons.add(b);
				}
				buttons.add(new Button(Strings.cancel, 1, 0, this));
				GameState.showConfirm(description, buttons, false);
			} 
			else if (action == 2)
			{
				String message = msg.getInputStream().readUTF();
				SkillTable.instance.message = message;
				SkillTable.instance.state = 1;
			} 
			else if (action == 3)
			{
				String message = msg.getInputStream().readUTF();
				SkillTable.instance.message = message;
				SkillTable.instance.state = 2;
			} 
			else if (action == 4)
			{
				short id = msg.getInputStream().readShort();
				MainItem item = MainItem.findItem((byte) 3, id, Player.inventory);
				if (item != null)
				{
					// The slot holds a new one-unit item built from the inventory entry, so the
					// inventory count is not changed.
					SkillTable.slots[0] = new MainItem((byte) 3, item.templateId, item.itemId, (short) 1, item.iconRow, item.enhance);
					SkillTable.instance.reset();
				}
				SkillTable.instance.refresh();
			} 
			else if (action == 5)
			{
				byte slot = msg.getInputStream().readByte();
				short savedItemId = msg.getInputStream().readShort();
				if (slot == 0)
				{
					SkillTable.slots[1] = null;
					SkillTable.activeSlot = 1;
				} 
				else
				{
					MainItem item = MainItem.findItem((byte) 7, savedItemId, Player.inventory);
					if (item != null)
					{
						// activeSlot only changes for categories 4 and 2; any other category keeps
						// its previous value.
						if (item.category == 4)
						{
							SkillTable.activeSlot = 10;
						} 
						else if (item.category == 2)
						{
							SkillTable.activeSlot = 20;
						}
						SkillTable.slots[1] = new MainItem((byte) 7, item.templateId, item.itemId, (short) 1, item.iconRow, item.enhance);
					}
				}
				SkillTable.instance.refresh();
			} 
			else if (action == 6)
			{
				byte slot = msg.getInputStream().readByte();
				short itemId = msg.getInputStream().readShort();
				if (slot == 0)
				{
					SkillTable.slots[2] = null;
				} 
				else
				{
					MainItem item = MainItem.findItem((byte) 7, itemId, Player.inventory);
					if (item != null)
					{
						SkillTable.slots[2] = new MainItem((byte) 7, item.templateId, item.itemId, (short) 1, item.iconRow, item.enhance);
					}
				}
				SkillTable.instance.refresh();
			} 
			else if (action == 7)
			{
				(SkillTable.instance = new CraftPanel((byte) 5, -1)).open(GameState.mainScreen);
			}
			else if (action == 15)
			{
				if (RollDialog.instance == null)
				{
					RollDialog.instance = new RollDialog();
				}
				RollDialog.instance.open(GameState.mainScreen);
			}
			else if(action == 16 || action == 17)
			{
				String string = msg.getInputStream().readUTF();
				// RollDialog.instance is used as it is here, so action 15 has to have created it
				// before results 16 or 17 arrive.
				RollDialog.instance.start(action,string);
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	public final void handleItemUpgrade(Packet msg)
	{
		try
		{
			byte action = msg.getInputStream().readByte();
			// This is the same flow as handleItemUpdate but with table type 15, and its price
			// buttons use 12 instead of 1.
			if (action != 7)
			{
				if (SkillTable.instance == null)
				{
					SkillTable.instance = new CraftPanel((byte) 15, -1);
				}
			}
			if (action == 0)
			{
				String info = msg.getInputStream().readUTF();
				GameState.showMessage(info);
			} 
			else if (action == 1)
			{
				String info = msg.getInputStream().readUTF();
				int insCost = msg.getInputStream().readInt();
				short insQuantity = msg.getInputStream().readShort();
				itemId = msg.getInputStream().readShort();
				ObjectList buttons = new ObjectList();
				if (insCost > 0)
				{
					Button b = new Button(new StringBuffer(String.valueOf(insCost)).toString(), 12, 1, this);
					b.setRegion(Widget.ANCHOR, 1, 0, 0);
					buttons.add(b);
				}
				if (insQuantity > 0)
				{
					Button b = new Button(new StringBuffer(String.valueOf(insQuantity)).toString(), 12, 2, this);
					b.setRegion(Widget.ANCHOR, 1, 1, 0);
					buttons.add(b);
				}
				buttons.add(new Button(Strings.cancel, 1, 0, this));
				GameState.showConfirm(info, buttons, false);
			} 
			else if (action == 2)
			{
				String info = msg.getInputStream().readUTF();
				SkillTable.instance.message = info;
				SkillTable.instance.state = 1;
			} 
			else if (action == 3)
			{
				String info = msg.getInputStream().readUTF();
				SkillTable.instance.message = info;
				SkillTable.instance.state = 2;
			} 
			else if (action == 4)
			{
				short itemId = msg.getInputStream().readShort();
				MainItem item = MainItem.findItem((byte) 3, itemId, Player.inventory);
				if (item != null)
				{
					SkillTable.slots[0] = new MainItem((byte) 3, item.templateId, item.itemId, (short) 1, item.iconRow, item.enhance);
				}
				// These material ids and counts are read whether or not the main item was found,
				// so the stream stays aligned for the next packet.
				short firstId = msg.getInputStream().readShort();
				short firstCount = msg.getInputStream().readShort();
				ShopItem firstInfo = (ShopItem) MainItem.infoCache.get(new StringBuffer().append(firstId).toString());
				// The two materials always go into slots 4 and 5 with the counts sent by the
				// server, not with inventory counts.
				MainItem first = new MainItem((byte) 7, firstInfo.itemId, firstId);
				first.quantity = firstCount;
				SkillTable.slots[4] = first;
				short secondId = msg.getInputStream().readShort();
				short secondCount = msg.getInputStream().readShort();
				ShopItem secondInfo = (ShopItem) MainItem.infoCache.get(new StringBuffer().append(secondId).toString());
				MainItem second = new MainItem((byte) 7, secondInfo.itemId, secondId);
				second.quantity = secondCount;
				SkillTable.slots[5] = second;
			} 
			else if (action == 5)
			{
				byte slot = msg.getInputStream().readByte();
				short savedItemId = msg.getInputStream().readShort();
				if (slot == 0)
				{
					SkillTable.slots[1] = null;
					SkillTable.activeSlot = 1;
				} 
				else
				{
					MainItem item = MainItem.findItem((byte) 7, savedItemId, Player.inventory);
					if (item != null)
					{
						if (item.category == 4)
						{
							SkillTable.activeSlot = 10;
						} 
						else if (item.category == 2)
						{
							SkillTable.activeSlot = 20;
						}
						SkillTable.slots[1] = new MainItem((byte) 7, item.templateId, item.itemId, (short) 1, item.iconRow, item.enhance);
					}
				}
				SkillTable.instance.refresh();
			} 
			else if (action == 6)
			{
				byte slot = msg.getInputStream().readByte();
				short itemId = msg.getInputStream().readShort();
				// Unlike the other handler, action 6 here carries an extra count byte that becomes
				// the slot item's count.
				byte stackSize = msg.getInputStream().readByte();
				if (slot == 0)
				{
					SkillTable.slots[2] = null;
				} 
				else
				{
					MainItem item = MainItem.findItem((byte) 7, itemId, Player.inventory);
					if (item != null)
					{
						MainItem slotItem;
						(slotItem = new MainItem((byte) 7, item.templateId, item.itemId, (short) 1, item.iconRow, item.enhance)).quantity = stackSize;
						SkillTable.slots[2] = slotItem;
					}
				}
				SkillTable.instance.refresh();
			}
			else if (action == 14)
			{
				byte slot = msg.getInputStream().readByte();
				short itemId = msg.getInputStream().readShort();
				if (slot == 0)
				{
					SkillTable.slots[3] = null;
				} 
				else
				{
					MainItem item = MainItem.findItem((byte) 7, itemId, Player.inventory);
					if (item != null)
					{
						SkillTable.slots[3] = new MainItem((byte) 7, item.templateId, item.itemId, (short) 1, item.iconRow, item.enhance);
					}
				}
				SkillTable.instance.refresh();
			}
			else if (action == 7)
			{
				(SkillTable.instance = new CraftPanel((byte) 15, -1)).open(GameState.mainScreen);
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public final void handleUpgradeDialog(Packet packet) {
		try {
			byte action = packet.getInputStream().readByte();
			// The built string is discarded, so this line has no visible effect.
			new StringBuffer("nhan type upgrade dial =").append(action).toString();
			if (action != 7 && SkillTable.instance == null) {
				SkillTable.instance = new CraftPanel((byte) 18, -1);
			}
			if (action == 0) {
				String string = packet.getInputStream().readUTF();
				GameState.showMessage(string);
				return;
			}
			if (action == 7) {
				(SkillTable.instance = new CraftPanel((byte) 18, -1)).open(GameState.mainScreen);
				return;
			}
			if (action == 4) {
				MainItem mainItem;
				if ((mainItem = MainItem.findItem((byte) 3, packet.getInputStream().readShort(), Player.inventory)) != null) {
					SkillTable.slots[0] = new MainItem((byte) 3, mainItem.templateId, mainItem.itemId, (short) 1, mainItem.iconRow, mainItem.enhance);
				}
				byte materialCount = packet.getInputStream().readByte();
				// material slots are filled from the end of the slot array
				for (int n2 = 1; n2 <= materialCount; ++n2) {
					short materialId = packet.getInputStream().readShort();
					short materialQuantity = packet.getInputStream().readShort();
					ShopItem materialInfo = (ShopItem) MainItem.infoCache.get(new StringBuffer().append(materialId).toString());
					MainItem materialItem;
					(materialItem = new MainItem((byte) 7, materialInfo.itemId, materialId)).quantity = materialQuantity;
					SkillTable.slots[SkillTable.slots.length - n2] = materialItem;
				}
				final int int7 = packet.getInputStream().readInt();
				final int int8 = packet.getInputStream().readInt();
				final int int9 = packet.getInputStream().readInt();
				byte resultType;
				
				// The result type is stored on the instance and also passed to configure together
				// with the three ints read just above.
				SkillTable.instance.resultType = resultType = packet.getInputStream().readByte();
				// Insurance is reset to zero whenever the main item is set, and only action 6
				// gives it a value again.
				SkillTable.instance.insuranceValue = 0;
				SkillTable.configure(resultType,int7,int8,int9);
				SkillTable.instance.refresh();
				return;
			}
			if (action == 1) {
				String prompt = packet.getInputStream().readUTF();
				itemId = packet.getInputStream().readShort();
				ObjectList list = new ObjectList();
				list.add(new Button(Strings.upgrade, 18, 0, this));
				list.add(new Button(Strings.cancel, 1, 0, this));
				GameState.showConfirm(prompt, list, false);
				return;
			}
			if (action == 2) {
				String stateText = packet.getInputStream().readUTF();
				SkillTable.instance.message = stateText;
				SkillTable.instance.state = 1;
				return;
			}
			if (action == 3) {
				String stateText = packet.getInputStream().readUTF();
				SkillTable.instance.message = stateText;
				SkillTable.instance.state = 2;
				return;
			}
			if (action == 5) {
				byte slotState = packet.getInputStream().readByte();
				short slotItemId = packet.getInputStream().readShort();
				// This count byte has to be read before the slot branch so that the read order
				// matches the packet layout.
				byte stackSize = packet.getInputStream().readByte();
				if (slotState == 0) {
					SkillTable.slots[1] = null;
					SkillTable.activeSlot = 1;
				} else {
					MainItem found;
					if ((found = MainItem.findItem((byte) 7, slotItemId, Player.inventory)) != null) {
						MainItem slotItem;
						(slotItem = new MainItem((byte) 7, found.templateId, found.itemId, (short) 1, found.iconRow, found.enhance)).quantity = stackSize;
						SkillTable.slots[1] = slotItem;
					}
				}
				// The value is read only to use up its byte, so the stream stays aligned.
				final byte skipped = packet.getInputStream().readByte();
				SkillTable.instance.refresh();
				return;
			}
			if (action == 6) {
				byte slotState = packet.getInputStream().readByte();
				short slotItemId = packet.getInputStream().readShort();
				byte stackSize = packet.getInputStream().readByte();
				if (slotState == 0) {
					SkillTable.slots[2] = null;
				}
				else {
					MainItem found;
					if ((found = MainItem.findItem((byte) 7, slotItemId, Player.inventory)) != null) {
						MainItem slotItem;
						(slotItem = new MainItem((byte) 7, found.templateId, found.itemId, (short) 1, found.iconRow, found.enhance)).quantity = stackSize;
						SkillTable.slots[2] = slotItem;
					}
				}
				SkillTable.instance.insuranceValue = packet.getInputStream().readByte();
                SkillTable.instance.refresh();
				new StringBuffer(" valueBaoHiem = ").append(SkillTable.instance.insuranceValue).toString();
				return;
				}
			// Any action without a branch above is ignored after its first byte has been read.
			if (action != 14) {
				return;
			}
			byte slotState = packet.getInputStream().readByte();
			short slotItemId = packet.getInputStream().readShort();
			if (slotState == 0) {
				SkillTable.slots[3] = null;
				}
				else{
				MainItem found;
				if ((found = MainItem.findItem((byte) 7, slotItemId, Player.inventory)) != null) {
					SkillTable.slots[3] = new MainItem((byte) 7, found.templateId, found.itemId, (short) 1, found.iconRow, found.enhance);
				}
			}
			SkillTable.instance.refresh();
			return;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		
	}
	
	public final void handleTradeMessage(final Packet msg) {
		try {
			byte action = msg.getInputStream().readByte();
			if (action == 0) {
				try {
					byte subAction = msg.getInputStream().readByte();
					if (subAction != 3) {
						if (CraftPanel.instance == null) {
							CraftPanel.instance = new CraftPanel((byte) 0, -1);
						}
					}
					if (subAction == 0) {
						short slotItemId = msg.getInputStream().readShort();
						byte itemKind = msg.getInputStream().readByte();
						short amount = msg.getInputStream().readShort();
						MainItem mainItem;
						if ((mainItem = MainItem.findItem(itemKind, slotItemId, Player.inventory)) != null) {
							// Every item that is not of kind 3 is shown with quality 5, whatever
							// its real quality is.
							byte shownRow = mainItem.iconRow;
							if (itemKind != 3) {
								shownRow = 5;
							}
							SkillTable.slots[0] = new MainItem(itemKind, mainItem.templateId, mainItem.itemId, amount, shownRow, mainItem.enhance);
							// Choosing a new first slot clears the second, so an old pairing never
							// carries over.
							SkillTable.slots[1] = null;
							return;
						}
					}
					else if (subAction == 1) {
						String message;
						message = msg.getInputStream().readUTF();
						CraftPanel.instance.message = message;
						final short slotItemId = msg.getInputStream().readShort();
						final byte itemKind = msg.getInputStream().readByte();
						final short amount = msg.getInputStream().readShort();
						MainItem slotSource;
						if ((slotSource = MainItem.findItem(itemKind, slotItemId, Player.inventory)) != null) {
							byte shownRow = slotSource.iconRow;
							if (itemKind != 3) {
								shownRow = 5;
							}
							SkillTable.slots[1] = new MainItem(slotSource.category, slotSource.templateId, slotSource.itemId, amount, shownRow, slotSource.enhance);
							// The marked flag is set on the new copy only after it has been placed
							// into slots[1].
							SkillTable.slots[1].hidden = true;
							CraftPanel.instance.state = 1;
							return;
						}
					}
					else {
						if (subAction == 3) {
							(CraftPanel.instance = new CraftPanel((byte) 0, -1)).open(GameState.mainScreen);
							return;
						}
						if (subAction == 2) {
							GameState.showMessage(msg.getInputStream().readUTF());
							return;
						}
					}
				}
				catch (Exception ex) {}
			}
			else if (action == 1) {
				try {
					byte subAction = msg.getInputStream().readByte();
					if (subAction == 0) {
						String title = msg.getInputStream().readUTF();
						MainItem[] array;
						byte entryCount;
						
						array = new MainItem[entryCount = msg.getInputStream().readByte()];
						for (int i = 0; i < entryCount; ++i) {
							// Every entry starts as an empty item, so a missing template or a kind
							// other than 7 still leaves a non-null element.
							array[i] = new MainItem();
							final short entryId = msg.getInputStream().readShort();
							final byte entryKind = msg.getInputStream().readByte();
							final short entryAmount = msg.getInputStream().readShort();
							MainItem entryInfo = null;
							// Only kind 7 is looked up in the templates, so entries of any other
							// kind stay empty.
							if (entryKind == 7) {
								entryInfo = (ShopItem) MainItem.infoCache.get(new StringBuffer().append(entryId).toString());
							}
							if (entryInfo != null) {
								byte shownRow = entryInfo.iconRow;
								if (entryKind != 3) {
									shownRow = 5;
								}
								array[i] = new MainItem(entryKind, entryInfo.templateId, entryInfo.itemId, entryAmount, shownRow, entryInfo.enhance);
							}
						}
						if (ItemChoiceDialog.instance == null) {
							ItemChoiceDialog.instance = new ItemChoiceDialog();
						}
						ItemChoiceDialog.instance.open(title, array);
						ItemChoiceDialog.instance.open(GameState.mainScreen);
						return;
					}
					else if (subAction == 1) {
						GameState.clearScreens();
						boolean bonusable = false;
						// The text is read and thrown away only so the fields after it line up.
						msg.getInputStream().readUTF();
						short resultId = msg.getInputStream().readShort();
						byte resultKind;
						// The bonus flag is set only for kind 7 together with id 8.
						if ((resultKind = msg.getInputStream().readByte()) == 7 && resultId == 8) {
							bonusable = true;
						}
						short amount = msg.getInputStream().readShort();
						MainItem resultInfo = null;
						MainItem mainItem = null;
						if (resultKind == 7) {
							resultInfo = (ShopItem) MainItem.infoCache.get(new StringBuffer().append(resultId).toString());
						}
						if (resultInfo != null) {
							byte shownRow = resultInfo.iconRow;
							if (resultKind != 3) {
								shownRow = 5;
							}
							mainItem = new MainItem(resultKind, resultInfo.templateId, resultInfo.itemId, amount, shownRow, resultInfo.enhance);
						}
						if (ItemChoiceDialog.instance == null) {
							ItemChoiceDialog.instance = new ItemChoiceDialog();
						}
						// If no template was found, the panel is created but left unchanged.
						if (mainItem != null) {
							ItemChoiceDialog.instance.selectItem(mainItem, (byte) (bonusable ? 1 : 0));
							return;
						}
					}
					else if (subAction == 2) {
						GameState.showMessage(msg.getInputStream().readUTF());
						return;
					}
				}
				catch (Exception ex2) {
					ex2.printStackTrace();
				}
			}
		}
		catch (Exception e) {
		}
	}
	
	public final void handleRoomMessage(Packet msg)
	{
		try
		{
			byte kind = msg.getInputStream().readByte();
			byte from = msg.getInputStream().readByte();
			// Every kind except 0 reuses the open trade window or lazily creates one, while kind 0
			// below always starts a new one.
			if (kind != 0)
			{
				if (TradeWindow.instance == null)
				{
					TradeWindow.instance = new TradeWindow((byte) 6, 1);
				}
			}
			if (kind == 0)
			{
				String otherName = msg.getInputStream().readUTF();
				TradeWindow.instance = new TradeWindow((byte) 6, 1);
				TradeWindow.instance.otherSide.name = otherName;
				TradeWindow.instance.focusArea = 0;
				// The action menu is shown only when GameState.isReady() holds at the moment the
				// window opens.
				if (GameState.isReady())
				{
					((SkillTable) TradeWindow.instance).selectedIndex = 0;
				} 
				else
				{
					((SkillTable) TradeWindow.instance).selectedIndex = -1;
				}
				if (((SkillTable) TradeWindow.instance).selectedIndex >= 0)
				{
					TradeWindow.instance.setButtons(TradeWindow.instance.createActionMenu());
					TradeWindow.instance.drawSelection();
				}
				TradeWindow.instance.open(GameState.mainScreen);
			} 
			else if (kind == 1)
			{
				byte category = msg.getInputStream().readByte();
				if (category == 6)
				{
					int gold = msg.getInputStream().readInt();
					// Gold values from sides other than 0 or 1 are ignored.
					if (from == 0)
					{
						TradeWindow.instance.ownSide.gold = gold;
					} 
					else if (from == 1)
					{
						TradeWindow.instance.otherSide.gold = gold;
					}
				} 
				else
				{
					byte action = msg.getInputStream().readByte();
					MainItem item = null;
					if (action == 1)
					{
						if (category == 3)
						{
							item = readItemData(msg);
						}
						if (category == 7)
						{
							item = readEquipItem(msg, false);
						}
						if (category == 4)
						{
							item = readItem(msg, false, category);
						}
					} 
					else if (action == 0)
					{
						short id = msg.getInputStream().readShort();
						// A removal only needs the category and template id, so a placeholder item
						// is built to match against.
						item = new MainItem(category, id, (short) 0, (short) 1, (byte) 0, (byte) 0);
					}
					if (item != null)
					{
						TradeWindow trade = TradeWindow.instance;
						Unit side;
						// Any from value other than 0 is treated as the other side here, unlike
						// the gold and status branches.
						if (from == 0)
						{
							side = trade.ownSide;
						}
						else
						{
							side = trade.otherSide;
						}
						if (action == 0)
						{
							// drop every offered item matching the removed one
							for (int i = 0; i < side.items.size(); i++)
							{
								MainItem existing;
								if ((existing = (MainItem) side.items.get(i)).templateId == item.templateId && existing.category == item.category)
								{
									side.items.remove(existing);
									// Stepping the index back after a removal makes sure the next
									// element, which has just shifted into this index, is not
									// skipped. Every matching copy is removed.
									i--;
								}
							}
						}
						else if (action == 1)
						{
							side.items.add(item);
						}
						// Only changes to the player's own offer refresh the offer view.
						if (from == 0)
						{
							trade.refreshSides();
						}
					}
				}
			} 
			else if (kind == 3)
			{
				if (from == 0)
				{
					// Status 1 and 2 follow kinds 3 and 4, and each one switches this player's
					// buttons for the next step.
					TradeWindow.instance.ownSide.tradeState = 1;
					TradeWindow.instance.showMainButtons();
				} 
				else if (from == 1)
				{
					TradeWindow.instance.otherSide.tradeState = 1;
				}
			} 
			else if (kind == 4)
			{
				if (from == 0)
				{
					TradeWindow.instance.ownSide.tradeState = 2;
					TradeWindow.instance.showConfirmButtons();
				} 
				else if (from == 1)
				{
					TradeWindow.instance.otherSide.tradeState = 2;
				}
			} 
			else if (kind == 2)
			{
				String text = msg.getInputStream().readUTF();
				if (from == 0)
				{
					TradeWindow.instance.ownSide.pendingText = text;
				} 
				else if (from == 1)
				{
					TradeWindow.instance.otherSide.pendingText = text;
				}
			} 
			else if (kind == 5)
			{
				String reason = msg.getInputStream().readUTF();
				// The main screen is entered before the reason is shown, so the message appears
				// over it.
				GameState.mainScreen.enter();
				GameState.showMessage(reason);
			}
			else if(kind==6)
			{
				short senderId = msg.getInputStream().readShort();
				String senderName = msg.getInputStream().readUTF();
				Item2.receiveMessage(senderId, (byte)4, senderName, Strings.tradePrompt, 0, 0);
				
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Level 0 reads an extra item id after the text; levels 1 and 2 carry only the text. Unknown
	 * levels read the two fields and do nothing else.
	 */
	public static void handleStatusMessage(Packet packet) {
		try {
			byte level = packet.getInputStream().readByte();
			String text = packet.getInputStream().readUTF();
			if (level == 0) {
				GameState.showMessage(text);
				short itemId = packet.getInputStream().readShort();
				// The pending item is built with type 4 and -1 in the second field. It is
				// reselected later only when the message arrives during gameplay.
				ShopTab.pendingItem = new MainItem((byte) 4, (short) -1, itemId);
				if (GameState.currentScreen == GameState.menuScreen)
					ShopTab.reselectPending = true;
			} else if (level == 1) {
				// Leaves gameplay for the menu screen before the message is shown, so the message
				// appears over the menu.
				if (GameState.currentScreen == GameState.menuScreen)
					GameState.menuScreen.enter();
				GameState.showMessage(text);
			} else if (level == 2) {
				GameState.showMessage(text);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only a live unit of type 2 opens a dialog. If the id is unknown or the unit is dead, the
	 * body text is left unread.
	 */
	public final void handleDialogOpen(Packet packet) {
		try {
			short targetId = packet.getInputStream().readShort();
			Unit target = Unit.find(targetId, (byte) 2);
			if (target != null && !target.dead) {
				String body = packet.getInputStream().readUTF();
				// The body is split on backspace characters into pages, and the panel opens on
				// page 0.
				Unit.talkPages = Fonts.split(body, "\b");
				Unit.talkPage = 0;
				ObjectList btns = new ObjectList();
				btns.add(new Button(Strings.label, 3, targetId, this));
				GameState.menuDialog.showList(btns, Unit.talkPages[0], targetId, (byte) 2, true, 2, false);
			}
		} catch (Exception e) {
		}
	}

	public static void handleSceneEnter(Packet packet) {
		try {
			byte mapId = packet.getInputStream().readByte();
			// A map id of zero or less shows a popup 70 pixels above the local player's spawn
			// point and stops here. A positive id resets the local player and ghost state before
			// the welcome dialog opens.
			if (mapId <= 0) {
				Player.paused = false;
				GameScreen2.spawnEffect((short) 84, 0,
						GameScreen2.game.spawnX,
						GameScreen2.game.spawnY - 70,
						(byte) GameScreen2.game.homeX,
						GameScreen2.game);
				// "999" is sent on both paths, before the return.
				Resources.shop.remove("999");
				return;
			}
			Resources.shop.remove("999");

			GameScreen2.game.reset();
			Player.paused = true;
			Player.ghostInput.clear();

			ChatLine chat = new ChatLine(Strings.welcome, (byte) 0);
			Object tmpOpt = null;
			chat.setFont(Widget.fontFor((byte) 0));
			Cursor.showChat(chat);
			Resources.load((short) 999, Resources.shop, (short) 9000);
		} catch (Exception e) {
		}
	}

	public static void handleSpawnEntities(Packet packet) {
		try {
			byte hostile = packet.getInputStream().readByte();
			// hostile is used as the count of pets to read. Each pet is three shorts followed by
			// an optional route with its own length byte.
			for (int i = 0; i < hostile; i++) {
				Pet pet = new Pet(
						packet.getInputStream().readShort(),
						packet.getInputStream().readShort(),
						packet.getInputStream().readShort(),
						0, (byte) 2);
				// flags ends up holding the spawnY of the last pet read.
				flags = pet.spawnY;
				byte sz = packet.getInputStream().readByte();
				if (sz > 0) {
					short[] path = new short[sz];
					for (int j = 0; j < path.length; j++)
						path[j] = packet.getInputStream().readShort();
					pet.route = path;
				}
				GameScreen2.addObject(pet, false);
			}
			// Drops from the boats list any pet that has the same id as the local player's current
			// target, then stops at the first match.
			if (GameScreen2.game.target != null) {
				for (int i = 0; i < GameScreen2.boats.size(); i++) {
					Pet pet = (Pet) GameScreen2.boats.get(i);
					if (pet.id == GameScreen2.game.target.id) {
						GameScreen2.removeObject(pet);
						break;
					}
				}
			}
			MathUtils.formatMinutes(Settings.options[3]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void refreshIfIdle() {
		try {
			// Asks for an update only when the player state is 0 and no action is pending.
			if (Player.eventState > 0 || GameScreen2.game.pendingAction != null)
				return;
			Network.getInstance().requestUpdate();
		} catch (Exception e) {
		}
	}

	public static void readPayloadBytes(Packet packet) {
		try {
			// Takes every byte still in the stream as the payload, so this must be the last read
			// from the packet.
			buffer = new byte[packet.getInputStream().available()];
			packet.getInputStream().read(buffer);
		} catch (Exception e) {
		}
	}

	public static void saveLoginCredentials(Packet packet) {
		try {
			String savedLogin = packet.getInputStream().readUTF();

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeUTF(savedLogin);
			// Record layout: the UTF login followed by one byte for the login type.
			dos.writeByte((byte) GameState.loginType);
			MathUtils.saveBytes("MAIN_frist_login", bos.toByteArray());
			dos.close();

			// Storing the first-login record removes the saved user and password records and
			// clears the login fields. showLoginMessage does the reverse.
			GameMidlet.deleteRecord("MAIN_user_pass");
			GameState.loginScreen.passInput.setText("");
			GameState.loginScreen.userInput.setText("");
			GameMidlet.deleteRecord("MAIN_user_last");
			ResourceLoader.savedUserName = "";
		} catch (Exception e) {
		}
	}

	public static void handleOptionList(Packet packet) {
		try {
			short title = packet.getInputStream().readShort();
			String body = packet.getInputStream().readUTF();
			byte count = packet.getInputStream().readByte();
			// The options array has exactly count entries, and each one is read as UTF in order.
			String[] options = new String[count];
			for (int i = 0; i < options.length; i++)
				options[i] = packet.getInputStream().readUTF();
			GameState.optionResult = GameState.openOptions(options, body, title);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showLoginMessage(Packet packet) {
		try {
			String login = packet.getInputStream().readUTF();
			String pass = packet.getInputStream().readUTF();
			// The credentials are saved and the first-login record is deleted before the login and
			// password are shown to the user.
			ResourceLoader.save(login, pass);
			// the fields hold the account too, as entering the world saves them again
			GameState.loginScreen.userInput.setText(login);
			GameState.loginScreen.passInput.setText(pass);
			GameMidlet.deleteRecord("MAIN_frist_login");
			GameState.showMessage(Strings.loginTitle + "\n" + Strings.userLabel + ": " + login + "\n" + Strings.passLabel
					+ ": " + pass);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void dispatchEvent(Packet packet) {
		try {
			short eventId = packet.getInputStream().readShort();
			byte eventState = packet.getInputStream().readByte();
			if (GameState.currentScreen == GameState.menuScreen) {
				for (int i = 0; i < GameState.menuScreen.tabs.size(); i++) {
					// Every widget on the gameplay screen is cast to ActionBar, so any other
					// widget type ends the loop in the catch.
					ActionBar bar = (ActionBar) GameState.menuScreen.tabs.get(i);
					bar.setState(eventId, eventState);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void handleResourceUpdate(Packet packet) {
		try {
			byte resType = packet.getInputStream().readByte();
			int value = packet.getInputStream().readInt();
			// Types 0 to 3 set the four countdowns the equipment tab shows. Any other type is read
			// and ignored.
			if (resType == 0)
				ActionBar.primaryStatTimer.setSeconds(value);
			if (resType == 1)
				ActionBar.secondaryStatTimer.setSeconds(value);
			if (resType == 2)
				ActionBar.tertiaryStatTimer.setSeconds(value);
			if (resType == 3)
				ActionBar.clockTimer.setSeconds(value);
		} catch (Exception e) {
		}
	}

	public static void handleEntityUpdate(Packet packet) {
		try {
			short entityId = packet.getInputStream().readShort();
			byte entityType = packet.getInputStream().readByte();
			// The path is read only when the unit exists, so an unknown unit leaves the rest of
			// the packet unread.
			Unit unit = Unit.find(entityId, entityType);
			if (unit != null) {
				byte sz = packet.getInputStream().readByte();
				short[] path = new short[sz];
				for (int i = 0; i < path.length; i++)
					path[i] = packet.getInputStream().readShort();
				unit.path = path;
				// The new path is passed on only when the unit's target has the unit's own id.
				if (unit.target != null) {
					if (unit.target.id == unit.id)
						unit.target.follow(path, unit.pathTries);
				}
				if (GameState.currentScreen == GameState.menuScreen) {
					for (int i = 0; i < GameState.menuScreen.tabs.size(); i++) {
						ActionBar bar = (ActionBar) GameState.menuScreen.tabs.get(i);
						bar.refresh();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public static void closeTarget() {
		// A negative target id means there is no target, so nothing is sent, but the dialog is
		// still hidden.
		if (ActorList.selectedIndex >= 0)
			Network.getInstance().send((byte) 3);
		MenuWindow.showing = false;
	}

	public static void handleGroupState(Packet packet) {
		try {
			byte state = packet.getInputStream().readByte();
			// The dialog is created lazily so every state below can write to it.
			if (BattleWaitDialog.instance == null)
				BattleWaitDialog.instance = new BattleWaitDialog();
			if (state == 3) {
				String name = packet.getInputStream().readUTF();
				byte decoy = packet.getInputStream().readByte();
				PlayerShip ps = new PlayerShip((short) 0, (byte) 0, name, 0, 0);
				ps.unitType = decoy;
				BattleWaitDialog.instance.opponent = ps;
				BattleWaitDialog dialog = BattleWaitDialog.instance;
				// Each opponent type from 1 to 5 gets a fixed layout, icon and frame. Any other
				// type keeps the ship's defaults.
				switch (dialog.opponent.unitType) {
					case 1:
						dialog.opponent.layout = 0;
						dialog.opponent.iconA = 1;
						dialog.opponent.iconB = -1;
						dialog.opponent.posX = 3;
						dialog.opponent.posY = 4;
						dialog.opponent.frame = -1;
						break;
					case 2:
						dialog.opponent.layout = 0;
						dialog.opponent.iconA = 24;
						dialog.opponent.iconB = -1;
						dialog.opponent.posX = 26;
						dialog.opponent.posY = 27;
						dialog.opponent.frame = 5;
						break;
					case 3:
						dialog.opponent.layout = 0;
						dialog.opponent.iconA = 28;
						dialog.opponent.iconB = -1;
						dialog.opponent.posX = 30;
						dialog.opponent.posY = 31;
						dialog.opponent.frame = 180;
						break;
					case 4:
						dialog.opponent.layout = 0;
						dialog.opponent.iconA = 32;
						dialog.opponent.iconB = -1;
						dialog.opponent.posX = 34;
						dialog.opponent.posY = 35;
						dialog.opponent.frame = 6;
						break;
					case 5:
						dialog.opponent.layout = 0;
						dialog.opponent.iconA = 36;
						dialog.opponent.iconB = -1;
						dialog.opponent.posX = 38;
						dialog.opponent.posY = 39;
						dialog.opponent.frame = 7;
						break;
					default:
						break;
				}
			} else if (state == 4) {
				byte team = packet.getInputStream().readByte();
				// Team 0 marks the left side ready; any other value marks the right side.
				if (team == 0)
					BattleWaitDialog.instance.leftReady = true;
				else
					BattleWaitDialog.instance.rightReady = true;
			} else if (state == 6) {
				String msg = packet.getInputStream().readUTF();
				BattleWaitDialog.instance.setMessage(msg);
			} else if (state == 0) {
				BattleWaitDialog.instance.maxTime = packet.getInputStream().readShort();
			}
			// The state is applied after its fields are read, including for states that carry no
			// extra data.
			BattleWaitDialog.instance.setState(state);
		} catch (Exception e) {
		}
	}

	public static void handleOpenDialogName(Packet packet) {
		try {
			short targetId = packet.getInputStream().readShort();
			Unit unit = Unit.find(targetId, (byte) 2);
			if (unit != null) {
				unit.displayName = packet.getInputStream().readUTF();
			}
		} catch (Exception e) {
		}
	}

	public static void handleOpenDialog(Packet packet) {
		try {
			String body = packet.getInputStream().readUTF();
			MenuWindow.show(new Mob(body, 0, 0, 7));
		} catch (Exception e) {
		}
	}

	public static void refreshItemList(Packet packet) {
		try {
			// The bonus is reset first so that it stays 0 unless a slot of type 25 is present. If
			// several slots have type 25, the last one wins.
			Player.bonusStat = (short) 0;
			((PartyActor) GameScreen2.game).allInfo.clear();
			byte sz = packet.getInputStream().readByte();
			for (int i = 0; i < sz; i++) {
				// Each slot is read as a type byte followed by an amount short.
				ItemEffect slot = new ItemEffect(
						packet.getInputStream().readByte(),
						packet.getInputStream().readShort());
				((PartyActor) GameScreen2.game).allInfo.add(slot);
				if (slot.type == 25)
					Player.bonusStat = (short) slot.amount;
			}
			Player.updateBonus();
		} catch (Exception e) {
		}
	}

	public static void updateStatsBase(Packet packet) {
		try {
			// Fields are read in order: tick, then stats[0], then stats[1].
			GameScreen2.game.tick = packet.getInputStream().readInt();
			((Unit) GameScreen2.game).stats[0] = packet.getInputStream().readInt();
			((Unit) GameScreen2.game).stats[1] = packet.getInputStream().readInt();
		} catch (Exception e) {
		}
	}

	public static void handleQuestUpdate(Packet packet) {
		try {
			byte subType = packet.getInputStream().readByte();

			// subType 不为 0 时 instance 可能为 null
			if (subType != 0 && CraftPanel.instance == null) {
				return;
			}

			// Only subType 0 creates the panel; every later subType changes the instance made here
			// and relies on it still being set.
			if (subType == 0) {
				byte questState = packet.getInputStream().readByte();
				CraftPanel.instance = new CraftPanel(questState, -1);
				CraftPanel.instance.open(GameState.mainScreen);
			} else if (subType == 1) {
				int zoneBase = 0;
				short itemId = packet.getInputStream().readShort();
				byte itemType = packet.getInputStream().readByte();
				// Categories 1, 10 and 11 put a non-type-3 item in slot 1 instead of slot 0. For
				// example, category 10 with itemType 2 writes SkillTable.slots[1].
				if ((CraftPanel.instance.mode == 1 || CraftPanel.instance.mode == 10 || CraftPanel.instance.mode == 11)
						&& itemType != 3)
					zoneBase = 1;
				// The stack count is read before the inventory lookup so the stream stays aligned
				// even when no matching item is found.
				short stack = packet.getInputStream().readShort();
				MainItem src = MainItem.findItem(itemType, itemId, Player.inventory);
				if (src != null) {
					byte qualIcon = src.iconRow;
					// Only type 3 items keep their own quality icon; every other type is shown
					// with icon 5.
					if (itemType != 3)
						qualIcon = (byte) 5;
					MainItem display = new MainItem(itemType, src.templateId, src.itemId, stack, qualIcon, src.enhance);
					display.locked = src.locked;
					SkillTable.slots[zoneBase] = display;
				}
				CraftPanel.instance.updateBonusState();
			} else if (subType == 2) {
				short refId = packet.getInputStream().readShort();
				byte refType = packet.getInputStream().readByte();
				for (int i = 0; i < SkillTable.slots.length; i++) {
					if (SkillTable.slots[i] != null && SkillTable.slots[i].templateId == refId
							&& SkillTable.slots[i].category == refType)
						SkillTable.slots[i] = null;
				}
			} else if (subType == 3) {
				String msg = packet.getInputStream().readUTF();
				GameState.showMessage(msg);
			} else if (subType == 4) {
				String body = packet.getInputStream().readUTF();
				CraftPanel.instance.refresh();
				CraftPanel.instance.message = body;
				CraftPanel.instance.state = 1;
			} else if (subType == 5) {
				String txt = packet.getInputStream().readUTF();
				CraftPanel.instance.refresh();
				// This short is read and discarded so the fields after it are read at the right
				// offsets.
				packet.getInputStream().readShort();
				int zone = 0;
				short itemIdExt = packet.getInputStream().readShort();
				short stack = packet.getInputStream().readShort();
				byte itemTypeExt = packet.getInputStream().readByte();
				MainItem srcExt = MainItem.findItem(itemTypeExt, itemIdExt, Player.inventory);
				// A zero or negative stack leaves slot 1 as it was, but the text and step below
				// are still applied.
				if (srcExt != null && stack > 0) {
					MainItem displayExt = new MainItem(itemTypeExt, srcExt.templateId, srcExt.itemId,
							stack, srcExt.iconRow, srcExt.enhance);
					displayExt.hidden = true;
					SkillTable.slots[1] = displayExt;
				}
				CraftPanel.instance.message = txt;
				CraftPanel.instance.state = 1;
			} else if (subType == 6) {
				String txt = packet.getInputStream().readUTF();
				CraftPanel.instance.refresh();
				CraftPanel.instance.message = txt;
				CraftPanel.instance.state = 1;
			} else if (subType == 7) {
				String txt = packet.getInputStream().readUTF();
				CraftPanel.instance.refresh();
				CraftPanel.instance.message = txt;
				CraftPanel.instance.state = 1;
			} else if (subType == 20 || subType == 21 || subType == 22 || subType == 23) {
				String txt = packet.getInputStream().readUTF();
				CraftPanel.instance.refresh();
				CraftPanel.instance.message = txt;
				// Subtypes 21 and 23 move the panel to step 3, while 20 and 22 stay at step 1.
				if (subType != 20 && subType != 22)
					CraftPanel.instance.state = 3;
				else
					CraftPanel.instance.state = 1;
			} else if (subType == 25) {
				String txt = packet.getInputStream().readUTF();
				CraftPanel.instance.refresh();
				CraftPanel.instance.message = txt;
				CraftPanel.instance.state = 1;
			} else if (subType == 28 || subType == 29) {
				int zone = 0;
				// Subtype 28 fills slot 0 and subtype 29 fills slot 1.
				if (subType == 29)
					zone = 1;
				short itemId = packet.getInputStream().readShort();
				byte itemType = packet.getInputStream().readByte();
				short stack = packet.getInputStream().readShort();
				// The success byte is applied even when the item is not in the inventory and no
				// slot is filled.
				byte success = packet.getInputStream().readByte();
				MainItem src = MainItem.findItem(itemType, itemId, Player.inventory);
				if (src != null) {
					byte qualIcon = src.iconRow;
					if (itemType != 3)
						qualIcon = (byte) 5;
					MainItem display = new MainItem(itemType, src.templateId, src.itemId,
							stack, qualIcon, src.enhance);
					SkillTable.slots[zone] = display;
				}
				CraftPanel.instance.successRate = success;
			} else if (subType == 25) {
				String txt = packet.getInputStream().readUTF();
				CraftPanel.instance.refresh();
				CraftPanel.instance.message = txt;
				CraftPanel.instance.state = 1;
			} else if (subType == 27 || subType == 30) {
				String txt = packet.getInputStream().readUTF();
				CraftPanel.instance.refresh();
				CraftPanel.instance.message = txt;
				if (subType == 30)
					CraftPanel.instance.state = 3;
				else
					CraftPanel.instance.state = 1;
			} else if (subType == 31) {
				String txt = packet.getInputStream().readUTF();
				CraftPanel.instance.targetItemId = packet.getInputStream().readShort();
				CraftPanel.instance.refresh();
				CraftPanel.instance.message = txt;
				CraftPanel.instance.state = 1;
			} else if (subType == 32) {
				String txt = packet.getInputStream().readUTF();
				CraftPanel.instance.refresh();
				CraftPanel.instance.message = txt;
				CraftPanel.instance.state = 3;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void handleMessageBox(Packet packet) {
		try {
			String body = packet.getInputStream().readUTF();
			short refId = packet.getInputStream().readShort();
			GameState.showMessage(body, true, refId, null);
		} catch (Exception e) {
		}
	}

	public static void setMapOffset(Packet packet) {
		try {
			Settings.offsetX = packet.getInputStream().readByte();
			Settings.offsetY = packet.getInputStream().readByte();
		} catch (Exception e) {
		}
	}

	public static void handleExpUpdate(Packet packet) {
		try {
			byte mode = packet.getInputStream().readByte();
			// Only mode 1 carries an experience update; other modes are ignored.
			if (mode != 1)
				return;

			short entityId = packet.getInputStream().readShort();
			byte entityType = packet.getInputStream().readByte();
			int exp = packet.getInputStream().readInt();

			Unit unit = Unit.find(entityId, entityType);
			if (unit == null)
				return;
			
			// The first experience update for the local player moves the player state from 0 to 1.
			if (unit == GameScreen2.game && Player.eventState == 0) {
				Player.eventState = 1;
			}
			unit.experience = exp;
			unit.lastUpdate = GameState.tick;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void handleBuddyList(Packet packet) {
		try {
			byte mode = packet.getInputStream().readByte();
			// lastTargetId is read for every mode, before any branch runs.
			PacketHandler.lastTargetId = packet.getInputStream().readShort();
			if (mode == 0) {
				DungeonList.isEventActive = false;
				DungeonList.dungeons.clear();
				String title = packet.getInputStream().readUTF();
				byte sz = packet.getInputStream().readByte();
				for (int i = 0; i < sz; i++) {
					short playerId = packet.getInputStream().readShort();
					Item2 friend = new Item2(playerId);
					friend.setDisplay(packet.getInputStream().readUTF(),
							packet.getInputStream().readShort(), (byte) 0, (byte) 0);
					// The first entry is marked with state 1. If it is the local player, hasSelf
					// is set.
					if (i == 0) {
						friend.state = 1;
						if (friend.messageId == GameScreen2.game.id)
							DungeonList.isEventActive = true;
					}
					DungeonList.dungeons.add(friend);
				}

				// The dialog is rebuilt from the refreshed friends list on every mode 0 packet.
				DungeonList.instance = new DungeonList((byte) 0xfc, DungeonList.dungeons, title);
				DungeonList.instance.open(GameState.mainScreen);
			} else if (mode == 1) {
				short playerId = packet.getInputStream().readShort();
				if (DungeonList.dungeons != null)
					for (int i = 0; i < DungeonList.dungeons.size(); i++) {
						Item2 friend = (Item2) DungeonList.dungeons.get(i);
						if (friend.messageId == playerId) {
							// Mode 1 marks the matching friend with state 1 and mode 3 with state
							// 2. An unknown id changes nothing.
							friend.state = 1;
							break;
						}
					}
			} else if (mode == 2) {
				String msg = packet.getInputStream().readUTF();
				DungeonList.dungeons.clear();
				if (GameState.currentScreen != GameState.menuScreen)
					GameState.menuScreen.enter();
				GameState.showMessage(msg);
			} else if (mode == 3) {
				short playerId = packet.getInputStream().readShort();
				if (DungeonList.dungeons != null)
					for (int i = 0; i < DungeonList.dungeons.size(); i++) {
						Item2 friend = (Item2) DungeonList.dungeons.get(i);
						if (friend.messageId == playerId) {
							friend.state = 2;
							break;
						}
					}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads an int length and then that many bytes. A length below zero or above the remaining
	 * bytes throws before the buffer is allocated, which ends the whole handleDataLoad call in its
	 * catch.
	 */
	private static byte[] readBlock(Packet packet) throws IOException {
		int len = packet.getInputStream().readInt();
		if (len < 0 || len > packet.getInputStream().available())
			throw new IOException("invalid block length: " + len);
		byte[] b = new byte[len];
		packet.getInputStream().read(b);
		return b;
	}

	public static void handleDataLoad(Packet packet) {
		try {
			byte mode = packet.getInputStream().readByte();
			// Modes 0 and 3 read the same payload: a count, then count length-prefixed images,
			// then an int total. Mode 3 also sets the local player's moveType to 1.
			if (mode == 0) {
				byte count = packet.getInputStream().readByte();

				// The board screen is reset before the images are decoded, so a failed decode
				// leaves the screen reset and the boards array only partly filled.
				BoardScreen.reset((byte) 0);
				boards = new Bitmap[count];
				for (int i = 0; i < count; i++) {
					byte[] b = readBlock(packet);
					boards[i] = Bitmap.fromBytes(b);
				}

				// The total is read only after every image block, so the blocks must be consumed
				// in order to reach it.
				BoardScreen.total = packet.getInputStream().readInt();
				BoardScreen.tickAtLoad = GameState.tick;
				Player.lastItemId = -1;
				BoardScreen.index = 0;
			} else if (mode == 1) {
				boards = null;
				Cursor.showMessage(Strings.loadingText, Fonts.defaultFont);
				Player.lastItemId = -1;
				BoardScreen.reset((byte) 1);
			} else if (mode == 2) {
				boards = null;
				Cursor.showMessage(Strings.loadFailed, Fonts.defaultFont);
				Player.lastItemId = -1;
				BoardScreen.reset((byte) 2);
			} else if (mode == 3) {
				byte count = packet.getInputStream().readByte();

				BoardScreen.reset((byte) 0);
				GameScreen2.game.moveType = 1;
				boards = new Bitmap[count];
				for (int i = 0; i < count; i++) {
					byte[] b = readBlock(packet);
					boards[i] = Bitmap.fromBytes(b);
				}

				BoardScreen.total = packet.getInputStream().readInt();
				BoardScreen.tickAtLoad = GameState.tick;
				Player.lastItemId = -1;
				BoardScreen.index = 0;
			} else if (mode == 5) {
				boards = null;
				Cursor.showMessage(Strings.mapLoading, Fonts.defaultFont);
				Player.lastItemId = -1;
				// Only scene types 8 and 12 are reset here; for any other scene this mode just
				// shows the loading text.
				if (Settings.sceneType == 8)
					EventScene.reset((byte) 3);
				else if (Settings.sceneType == 12)
					Tutorial.reset((byte) 3);
			} else if (mode == 4) {
				boards = null;
				Cursor.showMessage(Strings.mapFailed, Fonts.defaultFont);
				Player.lastItemId = -1;
				EventScene.reset((byte) 2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


    public static void applyStatusUpdate(Packet packet) {
        short pointerId;
        try {
            byte subType;
            // Sub-types 0 and 2 share one layout (short ident, UTF text), and the sub-type byte
            // itself is kept as the pointer state.
            if ((subType = packet.getInputStream().readByte()) == 0 || subType == 2) {
                short idx = packet.getInputStream().readShort();
                String txt = packet.getInputStream().readUTF();
                Cursor.pointer.setIdent(idx);
                Cursor.pointer.text = txt;
                Cursor.pointer.state = subType;
                return;
            }
            if (subType == 1) {
                Cursor.cursorX = packet.getInputStream().readInt();
                Cursor.cursorY = packet.getInputStream().readInt();
                return;
            }
            if (subType == 3) {
                short idx = packet.getInputStream().readShort();
                String txt = packet.getInputStream().readUTF();
                Cursor.pointerAlt.setIdent(idx);
                Cursor.pointerAlt.text = txt;
                Cursor.pointerAlt.state = subType;
                return;
            }
            if (subType == 4) {
                Cursor.pointer.state = subType;
                pointerId = packet.getInputStream().readShort();
                byte kind = packet.getInputStream().readByte();
                byte sub = packet.getInputStream().readByte();
                Cursor.pointer.setIdent(pointerId);
                Cursor.pointer.kind = kind;
                Cursor.pointer.sub = sub;
                return;
            }
            // Only sub-type 5 remains past this point. Any other unknown value is ignored.
            if (subType != 5) return;
            // Narrow canvases (under 300 wide) never enter battle mode and get state 4 instead.
            // The same fields are still read below, so the payload is consumed identically either
            // way.
            if (GameCanvas.canvasWidth >= 300) {
                GameScreen2.inBattle = true;
                Cursor.pointer.state = subType;
            } else Cursor.pointer.state = 4;

            short ident = packet.getInputStream().readShort();
            byte kind = packet.getInputStream().readByte();
            byte sub = packet.getInputStream().readByte();
            Cursor.pointer.setIdent(ident);
            Cursor.pointer.kind = kind;
            Cursor.pointer.sub = sub;
            // Sub-type 5 carries one byte more than sub-type 4: the cursor mode read last.
            Cursor.cursorMode = packet.getInputStream().readByte();
            return;
        } catch (Exception cx) {
            cx.printStackTrace();
            return;
        }
    }

    public static void applyServerState(Packet packet) {
        try {
            Player.currentQuest = packet.getInputStream().readShort();
            Player.bonusSpeed = packet.getInputStream().readShort();
            // The bonus is recomputed after the first two shorts are stored but before
            // levelBonusPct is read. It therefore sees the old levelBonusPct.
            Player.updateBonus();
            Player.levelBonusPct = packet.getInputStream().readShort();
        } catch (Exception e) {
        }
    }

    public final void handleDataUpdate(Packet packet) {
        try {
            byte subType;
            // Sub-type 0 either creates actor data or updates it in place. Java evaluates the
            // constructor arguments left to right, so the short is read before the UTF string.
            if ((subType = packet.getInputStream().readByte()) == 0) {
                if (GameScreen2.game.actorData == null) {
                    GameScreen2.game.actorData = new ActorData(packet.getInputStream().readShort(), packet.getInputStream().readUTF());
                    return;
                }
                GameScreen2.game.actorData.rank = packet.getInputStream().readShort();
                GameScreen2.game.actorData.name = packet.getInputStream().readUTF();
                return;
            }
            if (subType == 1) {
                if (GameScreen2.game.actorData == null) {
                    // Sub-types 1 to 4 need existing actor data. Without it, a type-9 request is
                    // sent and this packet is dropped unread.
                    Network.getInstance().send((byte) 9, "", 0, (byte) 0);
                    return;
                }
                String abilName = packet.getInputStream().readUTF();
                byte apLevel = packet.getInputStream().readByte();
                Item2 member;
                if ((member = ItemPanel.findByName(abilName)) != null) {
                    member.rankLevel = apLevel;
                    // The player's own entry also updates Player.maxClass.
                    if (member.playerName.compareTo(GameScreen2.game.name) == 0) {
                        Player.maxClass = apLevel;
                    }
                }
                return;
            }
            if (subType == 2) {
                if (GameScreen2.game.actorData == null) {
                    Network.getInstance().send((byte) 9, "", 0, (byte) 0);
                    return;
                }
                ActorData data = GameScreen2.game.actorData;
                short level = packet.getInputStream().readShort();
                String leaderName = packet.getInputStream().readUTF();
                short memberCount = packet.getInputStream().readShort();
                int funds = packet.getInputStream().readInt();
                int experience = packet.getInputStream().readInt();
                byte status = packet.getInputStream().readByte();
                byte subStatus = packet.getInputStream().readByte();
                int score = packet.getInputStream().readInt();
                String notice = packet.getInputStream().readUTF();
                data.level = level;
                data.leaderName = leaderName;
                data.memberCount = memberCount;
                data.gold = funds;
                data.experience = experience;
                data.status = status;
                data.emblem = subStatus;
                data.reputation = score;
                data.notice = GameMidlet.formatText(notice);
                // The panel is opened only on the first data update (target 0), after which target
                // becomes 1. Target -1, set when the actor data is removed, does not reopen it.
                if (Player.clanState == 0) {
                    if (GameState.itemPanel == null) {
                        GameState.itemPanel = new ItemPanel(GameScreen2.game.actorData);
                    }
                    GameState.itemPanel.open(GameState.mainScreen);
                    Player.clanState = 1;
                }
                // These two fields follow the notice on the wire and are read after the panel may
                // already be showing.
                GameScreen2.game.actorData.openFlag = packet.getInputStream().readByte();
                GameScreen2.game.actorData.losses = packet.getInputStream().readInt();
                return;
            }
            if (subType == 3) {
                if (GameScreen2.game.actorData == null) {
                    Network.getInstance().send((byte) 9, "", 0, (byte) 0);
                    return;
                }
                // The count is a signed byte, so a value above 127 arrives negative and the loop
                // adds nothing.
                byte itemCount = packet.getInputStream().readByte();
                for (int i = 0; i < itemCount; i++) {
                    readItemEntry(packet);
                }
                // Resets the background timer to 10 after a member batch.
                Background.timer = 10;
                return;
            }
            if (subType == 4) {
                if (GameScreen2.game.actorData == null) {
                    Network.getInstance().send((byte) 9, "", 0, (byte) 0);
                    return;
                }
                short warCount = packet.getInputStream().readShort();
                short capacity = packet.getInputStream().readShort();
                short[] stats = new short[5];
                for (int i = 0; i < stats.length; i++) {
                    stats[i] = packet.getInputStream().readShort();
                }
                GameScreen2.game.actorData.capacity = capacity;
                GameScreen2.game.actorData.warCount = warCount;
                GameScreen2.game.actorData.skillLevels = stats;
                return;
            }
            if (subType == 5) {
                Unit u;
                // An unknown unit id leaves the remaining fields unread. That is harmless because
                // the branch returns.
                if ((u = Unit.findById(packet.getInputStream().readShort(), (byte) 0)) != null) {
                    short rank = packet.getInputStream().readShort();
                    short level = packet.getInputStream().readShort();
                    byte clanId = packet.getInputStream().readByte();
                    if (u.actorData == null) {
                        u.actorData = new ActorData(rank, level, clanId);
                    } else {
                        u.actorData.rank = rank;
                        u.actorData.level = level;
                        u.actorData.clanId = clanId;
                    }
                    if (u == GameScreen2.game) {
                        Player.maxClass = clanId;
                    }
                    // The flags byte follows the clan id and is read only for units that were found.
                    byte flags = packet.getInputStream().readByte();
                    u.actorData.flags = flags;
                }
                if (u != null && u.attachedView != null) {
                    u.attachedView.refresh();
                }
                return;
            }
            if (subType == 8) {
                if (GameScreen2.game.actorData == null || GameState.itemPanel == null) {
                    return;
                }
                handleChat(packet, 0);
                GameState.itemPanel.markUnread(GameState.itemPanel.list);
                return;
            }
            if (subType == 7) {
                int ms = packet.getInputStream().readInt();
                String mt = packet.getInputStream().readUTF();
                Item2.receiveMessage(ms, (byte) 6, mt, Strings.joinPrompt, 0, 0);
                return;
            }
            if (subType == 9) {
                if (GameScreen2.game.actorData == null || GameState.itemPanel == null) {
                    return;
                }
                GameScreen2.game.actorData.chatMembers.clear();
                short cnt = packet.getInputStream().readShort();
                for (int i = 0; i < cnt; i++) {
                    handleChat(packet, 0);
                }
                return;
            }
            if (subType == 11) {
                if (GameScreen2.game.actorData == null || GameState.itemPanel == null) {
                    return;
                }
                short senderId = packet.getInputStream().readShort();
                ChatBubble bubble = GameState.itemPanel.list;
                boolean removed = false;
                // Removes the first contiguous run of lines with this group id. Once a removal has
                // happened, the first non-matching line ends the scan. The i-- re-checks the index
                // that the removal shifted into.
                for (int i = 0; i < bubble.vecDetail.size(); i++) {
                    ChatLine line;
                    if ((line = (ChatLine) bubble.vecDetail.get(i)).channel == senderId) {
                        bubble.vecDetail.remove(i);
                        i--;
                        removed = true;
                    } else if (removed) break;
                }
                int h = bubble.height;
                if (bubble.inputBox != null) h -= bubble.inputBox.height;
                // Overflow is content height minus the visible height. For example, 20 lines at a
                // line height of 12 in a 200-high view with a 40-high header gives 240 - 160 = 80.
                bubble.totalHeight = bubble.vecDetail.size() * GameState.lineHeight - h;
                // The scroll range only grows or changes when content actually overflows. A
                // non-positive overflow leaves the old range in place.
                if (bubble.totalHeight > 0 && bubble.totalHeight != bubble.scrollBar.maxOffset) {
                    bubble.scrollBar.maxOffset = bubble.totalHeight;
                }
                return;
            }
            if (subType == 10) {
                Unit u;
                short goneId;
                if ((u = Unit.findById(goneId = packet.getInputStream().readShort(), (byte) 0)) != null) {
                    if (u.actorData != null) {
                        u.actorData = null;
                    }
                }
                // A null unit never matches here while the local player exists. The panel is torn
                // down only if it is the current screen.
                if (u == GameScreen2.game) {
                    if (GameState.currentScreen == GameState.itemPanel) {
                        GameState.mainScreen.enter();
                        GameState.itemPanel = null;
                        Player.clanState = -1;
                    }
                }
                return;
            }
            if (subType == 12) {
                if (GameScreen2.game.actorData == null || GameState.itemPanel == null) {
                    return;
                }
                byte apAction;
                if ((apAction = packet.getInputStream().readByte()) == 0) {
                    readItemEntry(packet);
                } else {
                    if (apAction == 1) {
                        String removeName = packet.getInputStream().readUTF();
                        ItemPanel.removeByName(removeName);
                    }
                }
                GameState.itemPanel.markUnread(GameState.itemPanel.background);
                return;
            }
            if (subType == 13) {
                int curMp = packet.getInputStream().readInt();
                ActionBar.countLabel.setSeconds(curMp);
                int maxMp = packet.getInputStream().readInt();
                Item2 active;
                if ((active = ItemPanel.findById(GameScreen2.game.id)) != null) {
                    active.points = maxMp;
                }
                return;
            }
            if (subType == 14) {
                if (GameScreen2.game.actorData == null || GameState.itemPanel == null) {
                    return;
                }
                String ti = packet.getInputStream().readUTF();
                GameScreen2.game.actorData.notice = ti;
                GameState.itemPanel.itemView.setDescription(ti, GameState.itemPanel.itemView.width - 6);
                GameState.itemPanel.markUnread(GameState.itemPanel.itemView);
                return;
            }
            if (subType == 15) {
                // Exactly five shorts are always read to keep the stream aligned. Stores beyond
                // index 4 keep their old item ids.
                short[] slotIds = new short[5];
                for (int i = 0; i < 5; i++) {
                    slotIds[i] = packet.getInputStream().readShort();
                }
                for (int i = 0; i < Player.stores.length; i++) {
                    Slot c = Player.stores[i];
                    if (i < slotIds.length) c.offsetY = slotIds[i];
                }
                return;
            }
            if (subType == 16) {
                if (GameScreen2.game.actorData == null) return;
                GameScreen2.game.actorData.status = packet.getInputStream().readByte();
                GameScreen2.game.actorData.gold = packet.getInputStream().readInt();
                return;
            }
            if (subType == 17) {
                if (GameScreen2.game.actorData == null) return;
                GameScreen2.game.actorData.points = packet.getInputStream().readInt();
                GameScreen2.game.actorData.kills = packet.getInputStream().readInt();
                return;
            }
            if (subType == 19) {
                applyUpdate(packet, Player.clanInventory, (byte) 110);
                return;
            }
            if (subType == 20) {
                if (GameScreen2.game.actorData == null || GameState.itemPanel == null) {
                    return;
                }
                ((ChatBubble) GameState.itemPanel.footer).vecDetail.clear();
                // This payload has no count: chat entries are read until the stream is exhausted.
                while (packet.getInputStream().available() > 0) {
                    handleChat(packet, 1);
                }
                GameState.itemPanel.markUnread(GameState.itemPanel.footer);
                return;
            }
            // Only sub-type 21 remains. Other values, including 6 and 18, are ignored.
            if (subType != 21) return;
            String dialogMsg = packet.getInputStream().readUTF();
            if (GameState.currentScreen == GameState.messageScreen) {
                GameState.mainScreen.enter();
            }
            GameState.showMessage(dialogMsg);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Reads one member entry: short id, UTF name, then level, rank, points, donation, honor,
     * attack, defense, health and status. An existing member with the same name is updated in
     * place.
     */
    private static void readItemEntry(Packet packet) {
        try {
            short itemId = packet.getInputStream().readShort();
            String itemName = packet.getInputStream().readUTF();
            Item2 member = ItemPanel.findByName(itemName);
            boolean isNew = false;
            if (member == null) {
                member = new Item2(itemId);
                isNew = true;
            }
            short level = packet.getInputStream().readShort();
            byte rankLevel = packet.getInputStream().readByte();
            short points = packet.getInputStream().readShort();
            short donation = packet.getInputStream().readShort();
            short honor = packet.getInputStream().readShort();
            member.playerName = itemName;
            member.level = level;
            member.rankLevel = rankLevel;
            member.points = points;
            member.donation = donation;
            member.honor = honor;
            short attack = packet.getInputStream().readShort();
            short defense = packet.getInputStream().readShort();
            short health = packet.getInputStream().readShort();
            member.attack = attack;
            member.defense = defense;
            member.health = health;
            member.status = packet.getInputStream().readByte();
            // A new member is added only after every field has been read, so a truncated entry
            // never enters the list. A truncated update to an existing member can still leave some
            // fields changed.
            if (isNew) {
                GameScreen2.game.actorData.members.add(member);
            }
            // The local player's own entry also updates Player.maxClass.
            if (itemName.compareTo(GameScreen2.game.name) == 0) {
                Player.maxClass = member.rankLevel;
            }
            if (GameState.itemPanel == null) return;
            GameState.itemPanel.background.refresh();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode 0 appends to the chat log. Mode 1 appends wrapped text to the footer bubble. Both modes
     * read the same fields, so the stream stays aligned whichever is used.
     */
    private static void handleChat(Packet packet, int mode) {
        try {
            byte fromId = packet.getInputStream().readByte();
            short chatNum = packet.getInputStream().readShort();
            short senderId = packet.getInputStream().readShort();
            String senderName = packet.getInputStream().readUTF();
            String chatText = packet.getInputStream().readUTF();
            // Server time is shifted by the local offset before it is stored.
            long timestamp = packet.getInputStream().readLong() - GameState.timeOffset;
            if (mode == 0) {
                ChatLog log = GameState.itemPanel.list;
                Item2 member;
                // The rank label is empty when the sender is not in the member list.
                String apName = ((member = ItemPanel.findByName(senderName)) != null) ? Item2.typeName(member.rankLevel) : "";
                // A sender code of -1 means a member message; it is styled 1 when it comes from
                // the local player and 0 otherwise. Unknown codes are read but not shown.
                if (fromId == -1) {
                    if (senderId == GameScreen2.game.id) {
                        log.addMessage(chatNum, chatText, senderName, apName, (byte) 1, (byte) -1, senderId, timestamp);
                        return;
                    }
                    log.addMessage(chatNum, chatText, senderName, apName, (byte) 0, (byte) -1, senderId, timestamp);
                } else if (fromId == 1) {
                    log.addMessage(chatNum, chatText, senderName, "", (byte) 3, (byte) 1, senderId, timestamp);
                } else if (fromId == -2) {
                    log.addMessage(chatNum, chatText, senderName, "", (byte) 2, (byte) -1, senderId, timestamp);
                } else if (fromId == -3) {
                    log.addMessage(chatNum, chatText, Strings.systemSender, senderName, (byte) 3, (byte) -1, senderId, timestamp);
                } else {
                    if (fromId == -4) {
                        log.addMessage(chatNum, chatText, senderName, apName, (byte) 5, (byte) -1, senderId, timestamp);
                    }
                }
                return;
            }
            if (mode == 1) {
                ChatBubble bubble = GameState.itemPanel.footer;
                ItemPanel.findByName(senderName);
                // An empty text adds nothing, not even a separator.
                if (chatText.length() > 0) {
                    String fullText = new StringBuffer().append(senderName).append("\n").append(chatText).toString();
                    String[] lines = Fonts.small.wrap(fullText, GameState.chatScreen.width - 12);
                    ChatLine[] wl;
                    if ((wl = ChatBubble.createLines(lines, (byte) 0)) != null) {
                        for (int i = 0; i < wl.length; i++) {
                            if (i == 0) {
                                // The first line records the total line count including the
                                // separator appended below. Three wrapped lines give 4.
                                wl[0].lineCount = (byte) (wl.length + 1);
                                wl[0].style = 9;
                            }
                            bubble.vecDetail.add(wl[i]);
                        }
                        ChatLine sep;
                        (sep = new ChatLine("", (byte) 0)).time = timestamp;
                        sep.finish();
                        bubble.vecDetail.add(sep);
                    }
                    bubble.updateHeight();
                    if (bubble.totalHeight > 0) {
                        bubble.layout(lines.length, (byte) 1);
                    }
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void handleDialog(Packet packet) {
        try {
            byte dialogType;
            // Every non-zero type makes sure a panel instance exists. Type 0 always replaces it
            // with a fresh one.
            if ((dialogType = packet.getInputStream().readByte()) != 0 && CraftPanel.instance == null) {
                CraftPanel.instance = new CraftPanel((byte) 7, -1);
            }
            if (dialogType == 0) {
                (CraftPanel.instance = new CraftPanel((byte) 7, -1)).open(GameState.mainScreen);
                return;
            }
            if (dialogType == 1) {
                byte itemSlot = packet.getInputStream().readByte();
                short mainFlag = packet.getInputStream().readShort();
                MainItem m;
                // An item not found in the inventory leaves both the saved slot ids and the table
                // untouched.
                if ((m = MainItem.findItem((byte) 3, mainFlag, Player.inventory)) == null) return;
                if (itemSlot == 0) pageIndex = mainFlag;
                else if (itemSlot == 1) pageCount = mainFlag;
                // The slot gets a copy with quantity 1 rather than the inventory object itself.
                MainItem m2 = new MainItem((byte) 3, m.templateId, m.itemId, (short) 1, m.iconRow, m.enhance);
                // The slot byte is used directly as the table index.
                SkillTable.slots[itemSlot] = m2;
                return;
            }
            if (dialogType == 3) {
                String itemDesc = packet.getInputStream().readUTF();
                CraftPanel.instance.message = itemDesc;
                resultEnhance = packet.getInputStream().readByte();
                CraftPanel.instance.state = 1;
                return;
            }
            // Type 2 asks the player to confirm the price. The price button uses id 4 and cancel
            // uses id 1.
            if (dialogType != 2) return;
            CraftPanel.instance.price = packet.getInputStream().readShort();
            ObjectList buttons = new ObjectList();
            Button priceButton;
            (priceButton = new Button(new StringBuffer().append(CraftPanel.instance.price).toString(), 4, this)).setAnimationFrames(Widget.DEFAULT_STYLE, 1, 1, 0);
            buttons.add(priceButton);
            buttons.add(new Button(Strings.cancelText, 1, 0, this));
            GameState.showConfirm(new StringBuffer().append(Strings.confirmPrefix).append(CraftPanel.instance.price).append(" ").append(Strings.confirmSuffix).append("?").toString(), buttons, false);
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static void handleEffectUpdate(Packet packet) {
        try {
            byte effectAction;
            if ((effectAction = packet.getInputStream().readByte()) == 0) {
                byte kind = packet.getInputStream().readByte();
                int eX = packet.getInputStream().readInt();
                int eY = packet.getInputStream().readInt();
                Actor effect;
                (effect = new Actor(kind)).startX = eX;
                effect.startY = eY;
                GameScreen2.effects.add(effect);
                return;
            }
            if (effectAction == 1) {
                byte kind = packet.getInputStream().readByte();
                int eX = packet.getInputStream().readInt();
                int eY = packet.getInputStream().readInt();
                for (int i = 0; i < GameScreen2.effects.size(); i++) {
                    Actor effect;
                    // Only the first effect of a matching kind is changed. Later ones with the
                    // same kind are left alone.
                    if ((effect = (Actor) GameScreen2.effects.get(i)).kind == kind) {
                        effect.targetX = eX;
                        effect.targetY = eY;
                        return;
                    }
                }
                return;
            }
            if (effectAction == 2) {
                byte kind = packet.getInputStream().readByte();
                int dir = packet.getInputStream().readInt();
                for (int i = 0; i < GameScreen2.effects.size(); i++) {
                    Actor effect;
                    if ((effect = (Actor) GameScreen2.effects.get(i)).kind == kind) {
                        // State 1 starts the effect moving in the given direction. State 3, in the
                        // next branch, is set on the first matching effect only.
                        effect.setState((byte) 1);
                        effect.direction = dir;
                        return;
                    }
                }
                return;
            }
            if (effectAction == 3) {
                byte kind = packet.getInputStream().readByte();
                for (int i = 0; i < GameScreen2.effects.size(); i++) {
                    Actor effect;
                    if ((effect = (Actor) GameScreen2.effects.get(i)).kind == kind) {
                        effect.setState((byte) 3);
                        return;
                    }
                }
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static void handleSpawn(Packet packet) {
        byte op;
        try {
            if ((op = packet.getInputStream().readByte()) == 0) {
                short label = packet.getInputStream().readShort();
                short eid = packet.getInputStream().readShort();
                short sprite = packet.getInputStream().readShort();
                byte dir = packet.getInputStream().readByte();
                Unit u;
                // An unknown id spawns a new sprite. A known unit just has its sprite, label and
                // direction replaced.
                if ((u = Unit.findByIdAlt(eid)) == null) {
                    AnimatedSprite s;
                    GameScreen2.addUnit(s = new AnimatedSprite(label, eid, sprite, dir));
                    return;
                }
                u.applySprite(label, sprite, dir);
                return;
            }
            if (op != 1) return;
            // The first short is not used but must be consumed to reach the unit id.
            packet.getInputStream().readShort();
            short unitId = packet.getInputStream().readShort();
            Unit unit;
            if ((unit = Unit.findByIdAlt(unitId)) == null) return;
            // The unit is only marked here and is removed elsewhere.
            unit.pendingRemoval = true;
            return;
        } catch (Exception ix) {
            return;
        }
    }

    public static void handleTextList(Packet packet) {
        try {
            short subtype = packet.getInputStream().readShort();
            String title = packet.getInputStream().readUTF();
            // The count is a signed byte. A negative count throws, and the list is then left as it
            // was.
            String[] items = new String[packet.getInputStream().readByte()];
            for (int i = 0; i < items.length; i++) {
                items[i] = packet.getInputStream().readUTF();
            }
            GameState.textList = GameState.createTextList(items, title, subtype);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public static void openMenu(Packet packet) {
        try {
            byte handshakeFlags = packet.getInputStream().readByte();
            menuCloseButton = new Button(Strings.closeText, 3, GameState.menuListener);
            menuDialog = new Dialog();
            menuDialog.openList(Strings.menuFields, Strings.menuTitle, (short) 0, menuCloseButton, Strings.menuHint);
            if (handshakeFlags == 1) menuDialog.updateItems(Strings.menuFieldValues);
            GameState.showWindow(menuDialog);
            return;
        } catch (Exception e) {
            return;
        }
    }

    public final void handleSequence(Packet packet) {
        try {
            // The mode is reset and the previous map saved before the id is checked, so
            // both paths start from the same state.
            mode = 0;
            GameState.map.previousMap = GameState.map.mapId;
            short id;
            // Transition ids are deferred: the packet is kept unread past the id and the handler
            // waits for a reply. Other ids are applied at once.
            if (matchesTransition(id = packet.getInputStream().readShort())) {
                pendingId = id;
                pendingPacket = packet;
                awaitingReply = true;
                return;
            }
            applyScreen(packet, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


	public final void applyScreen ( final Packet packet, final short mapId ) {
		try {
			GameState.mapView.reset ();
			GameScreen2.clearAllPlayers ();

			// The map table is keyed by the decimal text of the id, so map 157 is looked up as
			// "157". When the map is not cached, a request is sent and the rest of the packet is
			// left unread; the view and player list have already been cleared at that point.
			final DataMap mapData = (DataMap) DataMap.shared.get ( new StringBuffer ().append ( mapId ).toString () );
			if ( mapData == null ) {
				Network.getInstance ().requestMap ( mapId );
				return;
			}
			GameState.map.mapId = mapId;
			Cursor.displayText = "";

			// Every read below consumes the packet in a fixed order: min zoom, loading category,
			// x and y, hp, mp, exp and gold, data source byte, then the new map state.
			// Reordering any read shifts every later field.
			GameState.mapView.layer = packet.getInputStream ().readByte ();

			final byte loadingCategory = packet.getInputStream ().readByte ();

			( (Unit) GameScreen2.game ).target = null;

			GameScreen2.game.spawnX = packet.getInputStream ().readShort ();
			GameScreen2.game.spawnY = packet.getInputStream ().readShort ();
			GameScreen2.game.homeX = GameScreen2.game.spawnX;
			GameScreen2.game.homeY = GameScreen2.game.spawnY;
			GameScreen2.game.hp = packet.getInputStream ().readInt ();
			GameScreen2.game.mp = packet.getInputStream ().readInt ();
			GameScreen2.game.exp = packet.getInputStream ().readInt ();
			GameScreen2.game.gold = packet.getInputStream ().readInt ();
			final byte mapDataSrc = packet.getInputStream ().readByte ();
			// leave the state of the previous map
			if ( Settings.sceneType == 3 ) {
				GameScreen2.game.visible = false;
			} else if ( Settings.sceneType == 4 ) {
				ResourceLoader.prepareForName ( GameScreen2.game.name );
			}

			// From here on Settings.sceneType holds the type of the new map, and the later branches
			// on 3, 4, 5, 8 and 12 test that new value.
			Settings.sceneType = packet.getInputStream ().readByte ();

			if ( Settings.sceneType == 1 && PacketHandler.isSpecialMap () ) {
				GameScreen2.idleTimer = 60;
			}

			// Source 1 means the cached map data is applied locally. Source 0 marks the map as not
			// loaded and may start a scripted scene. Any other value does neither.
			if ( mapDataSrc == 1 ) {
				Settings.inScene = true;
				GameState.map.loadExtra ( mapData.extra );
				GameState.mapView.overlay = mapData.data;
				Settings.objects.clear ();
				// Maps 157, 159 and 161 start with an empty particle list, because the cached
				// points are skipped for them.
				if ( GameState.map.mapId != 157 && GameState.map.mapId != 159 && GameState.map.mapId != 161 ) {
					for ( int i = 0; i < mapData.pointMap.size (); i++ ) {
						final Particle particle = (Particle) mapData.pointMap.get ( i );
						Settings.objects.add ( particle );
					}
				}
			}
			if ( mapDataSrc == 0 ) {
				Settings.inScene = false;
				if ( Settings.sceneType == 5 ) {
					PacketHandler.initScrollLayers ( false );
				} else if ( Settings.sceneType == 8 ) {
					EventScene.stop ();
				} else if ( Settings.sceneType == 12 ) {
					Tutorial.stop ();
				}
			}

			GameplayScreen.pendingType = mapData.kind;
			GameplayScreen.pendingValue = mapData.flags;
			GameplayScreen.connected = true;

			if ( mapDataSrc == 1 ) {
				// The category byte was read earlier but is only applied for locally sourced maps.
				// It is still always consumed, so the stream stays aligned.
				GameState.mainScreen.setScreenState ( loadingCategory );
			}

			// These three bytes are read for every state, so the state 3 route data that follows
			// always starts at the same offset.
			final byte layerIdA = packet.getInputStream ().readByte ();
			final byte layerFlagsB = packet.getInputStream ().readByte ();

			GameplayScreen.stage = packet.getInputStream ().readByte ();

			// A negative layer id clears the background effect, and so does disabling effects.
			if ( layerIdA >= 0 && !GameState.lowGraphics ) {
				GameScreen2.overlayTween = new Tween ( layerIdA, layerFlagsB );
			} else {
				GameScreen2.overlayTween = null;
			}

			if ( Settings.sceneType == 3 ) {
				Network.getInstance ().sendMode ( (byte) 0 );

				Player.mode = Player.defaultMode;

				// The route length is a signed byte, so values above 127 arrive as negative. A
				// negative size makes the grid factory fail, and the exception is swallowed by the
				// outer catch.
				final int len = packet.getInputStream ().readByte ();
				Unit.waypoints = IntGridFactory.newIntGrid ( len, 2 );
				for ( int i = 0; i < len; i++ ) {
					for ( int j = 0; j < 2; j++ ) {
						Unit.waypoints[i][j] = packet.getInputStream ().readByte ();
					}
				}
				Player.lastMessage = packet.getInputStream ().readUTF ();
			}

			Cursor.displayText = mapData.label;
			// State 4 attaches a pet at the player's tile. Only loaded maps that are not state 5
			// drop the pet. Other states leave the previous pet and effect B unchanged.
			if ( Settings.sceneType == 4 ) {
				GameScreen2.game.mount = new Pet ( ( (Unit) GameScreen2.game ).spriteId, GameScreen2.game.spawnX, GameScreen2.game.spawnY, 0, (byte) GameScreen2.game.heading );
				GameScreen2.game.setAction ( 4, 3 );
				GameScreen2.game.moveMode = 4;
				if ( !GameState.lowGraphics ) {
					GameScreen2.secondTween = new Tween ( (byte) 4, (byte) 0 );
				}
			} else if ( Settings.inScene && Settings.sceneType != 5 ) {
				GameScreen2.game.mount = null;
				GameScreen2.game.setAction ( 7, 7 );
				GameScreen2.secondTween = null;
			}
		} catch ( final Exception e ) {
			e.printStackTrace ();
		}
	}

	public static void applyFlag ( final Packet packet ) {
		try {
			final byte flags = packet.getInputStream ().readByte ();
			Cursor.setFlags ( flags );
		} catch ( final Exception e ) {
		}
	}

	/**
	 * Action 0 reads a named item list and shows it, action 1 updates the state of one item of the current list.
	 */
	public static void updateItemList ( final Packet packet ) {
		try {
			final byte actionType = packet.getInputStream ().readByte ();

			if ( actionType == 0 ) {
				final String listName = packet.getInputStream ().readUTF ();

				final byte size = packet.getInputStream ().readByte ();
				final ObjectList tempItemList = new ObjectList ();
				// The size is a signed byte, so a negative size yields an empty list that is still
				// shown.
				for ( int i = 0; i < size; ++i ) {
					final ArchiveItem item = new ArchiveItem ( packet.getInputStream ().readUTF (), packet.getInputStream ().readUTF (),
							packet.getInputStream ().readInt (),
							packet.getInputStream ().readInt (),
							packet.getInputStream ().readShort (),
							packet.getInputStream ().readByte ()
					);
					tempItemList.add ( item );
				}
				GameState.showWindow ( GameState.createItemList ( listName, tempItemList ) );
			} else if ( actionType == 1 ) {
				final byte itemIndex = packet.getInputStream ().readByte ();

				// A quantity update for an index outside the current list, or when no list exists,
				// returns before reading the quantity byte.
				if ( DailyArchiveDialog.archive == null || itemIndex < 0 || itemIndex >= DailyArchiveDialog.archive.size () ) {
					return;
				}
				final ArchiveItem item = (ArchiveItem) DailyArchiveDialog.archive.get ( itemIndex );
				item.state = packet.getInputStream ().readByte ();
				// The open list's commands follow the row's new state: a claimed row offers no claim.
				if ( GameState.windowScreen instanceof DailyArchiveDialog && !GameState.touchMode ) {
					( (DailyArchiveDialog) GameState.windowScreen ).refreshSelection ();
				}
			}
		} catch ( final Exception e ) {
			e.printStackTrace ();
		}
	}

	public static void readShopEntries ( final Packet packet ) {
		try {
			final ObjectList entries = new ObjectList ();
			final byte size = packet.getInputStream ().readByte ();
			for ( int i = 0; i < size; i++ ) {
				final MenuData entry = new MenuData ();
				entry.selectedIndex = packet.getInputStream ().readByte ();
				// Types 0 and 2 carry two strings and type 1 carries four. Any other type carries
				// none, so only its flag byte is read.
				if ( entry.selectedIndex != 0 && entry.selectedIndex != 2 ) {
					if ( entry.selectedIndex == 1 ) {
						entry.items = new String[4];
						entry.items[0] = packet.getInputStream ().readUTF ();
						entry.items[1] = packet.getInputStream ().readUTF ();
						entry.items[2] = packet.getInputStream ().readUTF ();
						entry.items[3] = packet.getInputStream ().readUTF ();
					}
				} else {
					entry.items = new String[2];
					entry.items[0] = packet.getInputStream ().readUTF ();
					entry.items[1] = packet.getInputStream ().readUTF ();
				}
				entry.anchor = packet.getInputStream ().readByte ();
				entries.add ( entry );
			}
			GameState.showWindow ( GameState.createEntryPanel ( entries ) );
		} catch ( final Exception e ) {
		}
	}

	public static void storeTable ( final Packet packet ) {
		try {
			final short shopIndex = packet.getInputStream ().readShort ();
			final byte size = packet.getInputStream ().readByte ();
			// The slot array length comes from the size byte. Each slot is a short id followed by
			// two bytes, 4 bytes per slot.
			final ItemSlots tempItemTable = new ItemSlots ( size );
			for ( int i = 0; i < tempItemTable.slots.length; i++ ) {

				tempItemTable.slots[i] = new TableSlot ();
				tempItemTable.slots[i].itemId = packet.getInputStream ().readShort ();
				tempItemTable.slots[i].amount = packet.getInputStream ().readByte ();
				tempItemTable.slots[i].flag = packet.getInputStream ().readByte ();
			}
			// A table stored under the same shop index replaces the earlier one.
			ResourceCache.entries.put ( new StringBuffer ().append ( shopIndex ).toString (), tempItemTable );
		} catch ( final Exception ex ) {
			ex.printStackTrace ();
		}
	}

	public static void applyUnitState ( final Packet packet ) {
		try {

			// The id is read as a signed short, so ids above 32767 arrive as negative.
			final int unitId = packet.getInputStream ().readShort ();
			final Unit unit = Unit.find ( unitId, (byte) 0 );
			if ( unit == null ) {
				return;
			}

			unit.action = 0;
			unit.stateValue = packet.getInputStream ().readInt ();

			final byte state = packet.getInputStream ().readByte ();

			// Action is reset to 0 before the state is read. States above 10 leave it at 0. States
			// 0 and 4 to 10 set it to 4, and the other values also fall through to 4.
			if ( state == 1 ) {
				unit.action = 6;
				return;
			} else if ( state == 2 || state == 3 ) {
				unit.action = 1;
				return;
			} else if ( state > 10 ) {
				return;
			} else {
				unit.action = 4;
				return;
			}
		} catch ( final Exception e ) {
		}
	}

	public static void applyMapUpdate ( final Packet packet ) {
		try {
			final byte mapFlag = packet.getInputStream ().readByte ();
			final String mapName = packet.getInputStream ().readUTF ();

			if ( mapFlag == 0 ) {

				final ObjectList itemList = new ObjectList ();
				itemList.add ( InventoryTab.bulkSellButton );
				itemList.add ( InventoryTab.bulkSellExtraButton );
				GameState.showMenu ( mapName, itemList, true );
			} else if ( mapFlag == 1 ) {
				final ObjectList itemList = new ObjectList ();
				final byte size = packet.getInputStream ().readByte ();
				for ( int i = 0; i < size; i++ ) {
					final byte itemType = packet.getInputStream ().readByte ();
					final String label = packet.getInputStream ().readUTF ();
					final short ItemId = packet.getInputStream ().readShort ();

					final MainItem item = new MainItem ( itemType, (short) i, ItemId, (short) 0, (byte) 0, (byte) 0 );
					item.label = label;
					itemList.add ( item );
				}
				final MenuWindow tab = new MenuWindow ();
				tab.setup ( mapName, itemList, null, true );
				GameState.showWindow ( tab );
			} else if ( mapFlag == 2 ) {
				if ( GameState.currentScreen != GameState.mainScreen ) {
					GameState.mainScreen.enter ();
				}
				GameState.showMessage ( mapName );
			}
		} catch ( final Exception e ) {
			e.printStackTrace ();
		}
	}

	public static void setUnitFacing ( final Packet packet ) {
		try {
			final short unitId = packet.getInputStream ().readShort ();
			final Unit unit = Unit.find ( unitId, (byte) 2 );
			// The facing byte is read even when the unit is missing, which keeps the read order
			// fixed. This packet carries nothing after it.
			final byte facing = packet.getInputStream ().readByte ();
			if ( unit == null ) {
				return;
			} else {

				unit.facing = facing;
				unit.applyFacing ();
			}
		} catch ( final Exception e ) {
		}
	}

	public static void setUnitLevel ( final Packet packet ) {
		try {
			final int id = packet.getInputStream ().readShort ();
			final byte unitType = packet.getInputStream ().readByte ();
			final Unit unit = Unit.find ( id, unitType );
			// The value is read before the null check. The unit's level time is stamped with the
			// current frame so the change can be timed from it.
			final short expValue = packet.getInputStream ().readShort ();
			if ( unit == null ) {
				return;
			} else {
				unit.level = expValue;
				unit.levelTime = GameState.tick;
			}
		} catch ( final Exception e ) {
		}
	}

	public static void setUnitValue ( final Packet packet ) {
		try {
			final int id = packet.getInputStream ().readShort ();
			final byte unitType = packet.getInputStream ().readByte ();
			final Unit unit = Unit.find ( id, unitType );
			if ( unit == null ) {
				return;
			} else {
				// When the unit is missing, the remaining bytes are left unread. Field 0 is
				// applied only to the player's own unit, while field 6 applies to any unit.
				final byte whatNum = packet.getInputStream ().readByte ();
				final short dataValue = packet.getInputStream ().readShort ();
				if ( unit.unitId == GameScreen2.game.unitId ) {
					if ( whatNum == 0 ) {
						unit.mainValue = dataValue;
					}
				}
				if ( whatNum == 6 ) {
					unit.applyValue ( dataValue );
				}
			}
		} catch ( final Exception e ) {
		}
	}

	public final void handleBattleCommand ( final Packet packet ) {
		try {
			final byte action = packet.getInputStream ().readByte ();
			// ----------------------------------------------------------------
			if ( action == 2 ) {
				// This centers a menu of ActionBar.barWidth plus 130 pixels on the canvas, clamped at
				// 0. For example, with center 120 and width 200, the start is 120 - 165, which is
				// -45 and clamps to 0.
				int mainMenuX =

				GameCanvas.centerX - ( ActionBar.barWidth + 130 ) / 2;

				if ( mainMenuX < 0 ) {
					mainMenuX = 0;
				}
				GameState.tabScreen = new TabScreen ( mainMenuX, (byte) 0 );
				final ObjectList tabs = new ObjectList ();
				tabs.add ( new InventoryPanel ( Strings.tabAttributes, null, GameState.tabScreen, (byte) 0 ) );
				// The tab list is handed over before it is filled, so the screen must hold this
				// same list object for the later additions to appear.
				GameState.tabScreen.setTabs ( tabs );
				tabs.add ( new InventoryPanel ( Strings.tabEquipment, null, GameState.tabScreen, (byte) 1 ) );
				tabs.add ( new InventoryPanel ( Strings.tabSkills, null, GameState.tabScreen, (byte) 2 ) );

				tabs.add ( new InventoryPanel ( Strings.tabInlay, null, GameState.tabScreen, (byte) 5 ) );
				tabs.add ( new InventoryPanel ( Strings.tabMagic, null, GameState.tabScreen, (byte) 6 ) );

				tabs.add ( new InventoryPanel ( Strings.tabTasks, null, GameState.tabScreen, (byte) 3 ) );
				// The bag tab is added last, so its position follows the six panels above it.
				GameState.inventoryTab = new InventoryTab ( Strings.tabBag, Player.inventory, (byte) 5, mainMenuX );
				GameState.inventoryTab.buildButtons ();
				tabs.add ( GameState.inventoryTab );
				GameState.tabScreen.selectedIndex = 0;
				GameState.tabScreen.open ( GameState.mainScreen );
				GameState.tabScreen.selectTab ();
			} else if ( action == 3 ) {
				// List updates arriving before the tab screen exists are dropped without reading
				// their items.
				if ( GameState.tabScreen == null ) {
					return;
				}

				final byte menuType = packet.getInputStream ().readByte ();
				final short count = packet.getInputStream ().readShort ();
				final ObjectList tempItemList = new ObjectList ();
				for ( int i = 0; i < count; i++ ) {
					// Each entry is the item data followed by a price int, an expiry int and a
					// bound byte, in that order.
					final ArmorItem item = PacketHandler.readItemData ( packet );
					item.listPrice = packet.getInputStream ().readInt ();
					item.setShade ( packet.getInputStream ().readInt () );
					item.listState = packet.getInputStream ().readByte ();
					tempItemList.add ( item );
				}
				GameState.tabScreen.setTabType ( menuType, tempItemList );
			} else if ( action == 8 ) {
				// the received attribute count only sizes an all-zero map
				final byte[] tempAttributes = new byte[packet.getInputStream ().readByte ()];
				for ( int i = 0; i < tempAttributes.length; i++ ) {
					tempAttributes[i] = 0;
				}

				final ByteBlob tempAtkMap = new ByteBlob ();
				tempAtkMap.load ( tempAttributes, (byte) 1 );

				GameState.showWindow ( tempAtkMap );

			}
			// ----------------------------------------------------------------
			else if ( action == 9 ) {
				if ( GameState.tabScreen == null ) {
					return;
				}

				final byte menuType = packet.getInputStream (  ).readByte (  );
				final short cnt = packet.getInputStream (  ).readShort (  );
				final ObjectList tempItemList = new ObjectList (  );
				for ( int j = 0; j < cnt; j++ ) {
					final byte personalType = packet.getInputStream (  ).readByte (  );
					MainItem item = null;
					// Type 3 entries use the full item reader, and every other type uses readItem.
					// readItem returns null for types other than 4 and 7; such an entry's price,
					// expiry and bound are read past and the entry is left out of the list.
					if ( personalType == 3 ) {

						item = PacketHandler.readItemData ( packet );
					} else {
						item = PacketHandler.readItem ( packet, personalType );
					}
					if ( item == null ) {
						packet.getInputStream (  ).readInt (  );
						packet.getInputStream (  ).readInt (  );
						packet.getInputStream (  ).readByte (  );
						continue;
					}

					item.listPrice = packet.getInputStream (  ).readInt (  );
					item.setShade ( packet.getInputStream (  ).readInt (  ) );
					item.listState = packet.getInputStream (  ).readByte (  );
					tempItemList.add ( item );
				}
				GameState.tabScreen.setTabType ( menuType, tempItemList );

			}
			// ---------------------------------------------------------------

		} catch ( final Exception e ) {
			e.printStackTrace ();
		}
	}

	/**
	 * This consumes three shorts for every type, but only types 4 and 7 build an item. Any other
	 * type, or a lookup failure, returns null.
	 */
	private static MainItem readItem ( final Packet packet, final byte packType ) {
		try {
			final short dbIndex = packet.getInputStream ().readShort ();
			final short itemId = packet.getInputStream ().readShort ();
			final short quality = packet.getInputStream ().readShort ();
			MainItem item = null;
			if ( packType == 4 ) {
				final PotionTemplate itemTemp = PotionTemplate.get ( itemId );
				item = new MainItem ( packType, itemTemp.itemId, itemId );
				item.extra = dbIndex;
				item.quantity = quality;
				item.baseName = itemTemp.baseName;
				item.label = itemTemp.baseName;
				item.potionType = itemTemp.potionType;
				item.value = itemTemp.value;

				if ( itemTemp.textId >= 0 ) {
					// When the text has not arrived yet, the item is queued in the pending
					// list until it does.
					if ( !item.loadInfo ( itemTemp.textId ) ) {
						PotionTemplate.pendingItems.add ( item );
					}
				} else {
					item.setInfoText ( itemTemp.description );
				}
			} else if ( packType == 7 ) {
				// Shop items are keyed by the decimal text of the item id.
				final MainItem itemTemp = (ShopItem) MainItem.infoCache.get ( new StringBuffer ().append ( itemId ).toString () );
				item = new MainItem ( packType, itemTemp.itemId, itemId );
				item.extra = dbIndex;
				item.quantity = quality;
				item.baseName = itemTemp.baseName;
				item.label = itemTemp.baseName;

				item.setInfoText ( itemTemp.description );
			}
			return item;
		} catch ( final Exception e ) {
			return null;
		}
	}

	public final void handleScriptCommand ( final Packet packet ) {
		try {
			final byte action = packet.getInputStream ().readByte ();
			// -----------------------------------------------------------------------------------
			if ( action == 20 ) {
				try {
					final String skillName = packet.getInputStream ().readUTF ();
					final byte nArticle = packet.getInputStream ().readByte ();
					// the last slot holds the result item
					final MainItem[] article = new MainItem[nArticle + 1];
					{
						for ( int i = 0; i < nArticle; i++ ) {
							final short diskId = packet.getInputStream ().readShort ();
							final short serial = packet.getInputStream ().readShort ();
							final byte packType = packet.getInputStream ().readByte ();
							final short groupType = packet.getInputStream ().readShort ();
							final MainItem item = new MainItem ( packType, groupType, diskId );
							item.maxQuantity = serial;
							article[i] = item;
							// take the quality from the owned item
							final MainItem pi = MainItem.findItem ( packType, diskId, Player.inventory );
							// An item not found in the inventory keeps the default quality.
							if ( pi != null ) {
								item.iconRow = pi.iconRow;
							}
						}
					}
					final int skillRequirement = packet.getInputStream ().readInt ();
					final short skillRequireLevel = packet.getInputStream ().readShort ();
					final int skillRequireCost = packet.getInputStream ().readInt ();
					final short resultDiskId = packet.getInputStream ().readShort ();
					final short resultQuality = packet.getInputStream ().readShort ();
					final byte resultType = packet.getInputStream ().readByte ();
					final short resultGroup = packet.getInputStream ().readShort ();
					final byte sucRate = packet.getInputStream ().readByte ();
					final MainItem sItem = new MainItem ( resultType, resultGroup, resultDiskId );
					sItem.quantity = resultQuality;
					// An article count of n gives n+1 slots: slots 0 to n-1 hold the inputs and
					// slot n holds the result.
					article[article.length - 1] = sItem;
					SkillTable.instance = new SkillTable ( (byte) 20, nArticle );
					SkillTable.setRequirements ( sucRate, skillRequirement, skillRequireLevel, skillRequireCost );
					SkillTable.instance.setArticles ( article );
					SkillTable.instance.title = skillName;
					SkillTable.instance.open ( GameState.mainScreen );
					return;
				} catch ( final Exception e ) {
					e.printStackTrace ();
				}
			} else if ( action == 21 ) {
				// Any value other than 1 counts as failure, which is state 2 here but state 3 on
				// the craft and upgrade panels.
				final byte isSucc = packet.getInputStream ().readByte ();
				final String desc = packet.getInputStream ().readUTF ();
				SkillTable.instance.resultText = desc;
				if ( isSucc == 1 ) {
					SkillTable.instance.resultState = 1;
					return;
				} else {
					SkillTable.instance.resultState = 2;
					return;
				}
			} else if ( action == 13 ) {
				CraftPanel.instance = new CraftPanel ( (byte) 8, -1 );
				CraftPanel.instance.open ( GameState.mainScreen );
			} else if ( action == 14 ) {
				final byte articleIndex = packet.getInputStream ().readByte ();
				final short diskId = packet.getInputStream ().readShort ();
				final byte packType = packet.getInputStream ().readByte ();
				final short groupType = packet.getInputStream ().readShort ();
				final MainItem srcItem = MainItem.findItem ( packType, diskId, Player.inventory );
				if ( srcItem != null ) {
					byte quality = srcItem.iconRow;
					// Only type 3 keeps the owned item's tier, and every other type is shown at
					// quality 5.
					if ( packType != 3 ) {
						quality = 5;
					}
					final MainItem newItem = new MainItem ( packType, srcItem.templateId, srcItem.itemId, groupType, quality, srcItem.enhance );
					// The article index from the packet must be within the materials array, or the
					// write throws into the outer catch.
					SkillTable.slots[articleIndex] = newItem;
				}
			} else if ( action == 15 ) {
				for ( int i = 0; i < SkillTable.slots.length; i++ ) {
					SkillTable.slots[i] = null;
				}
			} else if ( action == 16 ) {
				final String message = packet.getInputStream ().readUTF ();
				GameState.showMessage ( message );
			} else if ( action == 17 ) {
				final byte isSucc = packet.getInputStream ().readByte ();
				final String desc = packet.getInputStream ().readUTF ();
				CraftPanel.instance.message = desc;
				if ( isSucc == 1 ) {
					CraftPanel.instance.state = 1;
					return;
				} else {
					CraftPanel.instance.state = 3;
					return;
				}
			} else if ( action == 19 ) {
				final byte successRate = packet.getInputStream ().readByte ();
				CraftPanel.instance.successRate = successRate;
			} else if ( action == 8 ) {
				SkillUpgradeScreen.instance = new SkillUpgradeScreen ();
				SkillUpgradeScreen.instance.resetRows ();
				SkillUpgradeScreen.instance.open ( GameState.mainScreen );
			} else if ( action == 9 ) {
				final byte articleIndex = packet.getInputStream ().readByte ();
				final short diskId = packet.getInputStream ().readShort ();
				final byte packType = packet.getInputStream ().readByte ();
				final short groupType = packet.getInputStream ().readShort ();
				MainItem srcItem;
				// Type 0x68 is looked up in the equipment table rather than the inventory, and is
				// always shown at quality 0.
				if ( packType == 0x68 ) {
					srcItem = EquipItem.findById ( diskId );
					final MainItem newItem = new MainItem ( packType, srcItem.templateId, srcItem.itemId, groupType, (byte) 0, srcItem.enhance );
					SkillTable.slots[articleIndex] = newItem;
				} else {
					srcItem = MainItem.findItem ( packType, diskId, Player.inventory );
					if ( srcItem != null ) {
						byte quality = srcItem.iconRow;
						if ( packType != 3 ) {
							quality = 5;
						}
						final MainItem newItem = new MainItem ( packType, srcItem.templateId, srcItem.itemId, groupType, quality, srcItem.enhance );
						SkillTable.slots[articleIndex] = newItem;
					}
				}
			} else if ( action == 10 ) {
				for ( int i = 0; i < SkillTable.slots.length; i++ ) {
					SkillTable.slots[i] = null;
				}
			} else if ( action == 11 ) {
				final String message = packet.getInputStream ().readUTF ();

				GameState.showMessage ( message );
			} else if ( action == 12 ) {
				final byte isSucc = packet.getInputStream ().readByte ();
				final String desc = packet.getInputStream ().readUTF ();
				SkillUpgradeScreen.instance.resultText = desc;
				if ( isSucc == 1 ) {
					SkillUpgradeScreen.instance.resultState = 1;
					return;
				} else {
					SkillUpgradeScreen.instance.resultState = 3;
					return;
				}
			}
		} catch ( final Exception e ) {
			e.printStackTrace ();
		}
	}

	public static void handleMessageCommand ( final Packet packet ) {
		try {
			final byte action = packet.getInputStream ().readByte ();
			// This builds a string and discards it, so it has no effect.
			new StringBuffer ( " cmdEvent action = " ).append ( action ).toString ();

			// -----------------------------------------------------------------------------------
			if ( action == 2 ) {
				if ( GameState.voicePanel == null ) {
					GameState.voicePanel = new VoiceData ();
					GameState.voicePanel.reset ();
				}
				final byte[] indexs = new byte[packet.getInputStream ().readByte ()];
				for ( int i = 0; i < indexs.length; i++ ) {
					indexs[i] = packet.getInputStream ().readByte ();
				}
				GameState.voicePanel.setIndexes ( indexs );

			} else if ( action == 3 ) {
				// Unlike action 2, this resets the panel even when it already exists.
				if ( GameState.voicePanel == null ) {
					GameState.voicePanel = new VoiceData ();
				}
				GameState.voicePanel.reset ();
				GameState.showWindow ( GameState.voicePanel );

			} else if ( action == 1 ) {
				GameState.closeDialog ();
			}

		} catch ( final Exception e ) {
		}
	}

	public static void handleTileCommand ( final Packet packet ) {
		try {
			// The dimension byte precedes the action for every action, and it is only used when
			// the grid is first created.
			final byte dim = packet.getInputStream ().readByte ();
			final byte action = packet.getInputStream ().readByte ();
			// -----------------------------------------------------------------------------------

			if ( action == 2 ) { // Update tile
				if ( GameState.gridPanel == null ) {
					GameState.gridPanel = new GridData ( dim );
					GameState.gridPanel.setAreas ( (short[][]) null );
				}
				final short[] x = new short[packet.getInputStream ().readByte ()];
				final byte[] y = new byte[x.length];
				for ( int i = 0; i < x.length; i++ ) {
					x[i] = packet.getInputStream ().readShort ();
					y[i] = packet.getInputStream ().readByte ();
				}
				GameState.gridPanel.updateTiles ( x, y );

			} else if ( action == 3 ) { // Load tile
				if ( GameState.gridPanel == null ) {
					GameState.gridPanel = new GridData ( dim );
				}
				final short[][] areas = new short[packet.getInputStream ().readShort ()][];
				for ( int i = 0; i < areas.length; i++ ) {
					final short[] data = new short[packet.getInputStream ().readShort ()];
					areas[i] = data;
					for ( int j = 0; j < data.length; j++ ) {
						data[j] = packet.getInputStream ().readShort ();
					}
				}
				GameState.gridPanel.setAreas ( areas );
				GameState.showWindow ( GameState.gridPanel );

			} else if ( action == 1 ) {
				GameState.closeDialog ();
			}

		} catch ( final Exception e ) {
		}
	}

	/**
	 * Reads the rest of the packet as one data block whose kind is given by the first byte.
	 */
	public static void applyDataBlock ( final Packet packet ) {
		try {
			final byte blockType = packet.getInputStream ().readByte ();
			// available() sizes the copy as the bytes left after the type byte. The block is then
			// parsed from its own stream, so a short parse cannot misalign the packet.
			final byte[] data = new byte[packet.getInputStream ().available ()];
			packet.getInputStream ().read ( data );
			final ByteArrayInputStream stream = new ByteArrayInputStream ( data );
			final DataInputStream dis = new DataInputStream ( stream );
			if ( blockType == 4 ) {
				PotionTemplate.load ( dis, false, (byte) 4 );
				PotionTemplate.rebuildIndex ();
				return;
			}
			if ( blockType == 1 ) {
				QuestData.read ( dis );
				return;
			}
			if ( blockType == 98 ) {
				Settings.read ( dis );
				// Each map block sets the count to 30 and decrements the remaining-blocks counter.
				count = 30;
				Settings.remaining--;
				return;
			}
			if ( blockType == 97 ) {
				Animator.loadSequences ( dis );
				return;
			}
			// Type 96 is the last known kind, and any unknown type is ignored.
			if ( blockType != 96 ) {
				return;
			}
			final byte typeId = dis.readByte ();
			final String typeName = dis.readUTF ();
			// Type names are keyed by the decimal text of the id and replace any earlier name.
			// Armor names are refreshed so they pick up the change.
			MainItem.textCache.put ( new StringBuffer ().append ( typeId ).toString (), typeName );
			ArmorItem.removeNamedItems ();
		} catch ( final Exception e ) {
		}
	}


    /**
     * Stores the server name and then asks Network to refresh, so the refresh sees the new name.
     */
    public static void handleServerName(Packet src) {
        try {
            GameState.serverName = src.getInputStream().readUTF();
            Network.getInstance().refresh();
        } catch (Exception e1) {
        }
    }

    /**
     * Reads a mode byte and an offset first; the offset is stored for every mode. Mode 0 replaces
     * the whole list, mode 1 patches one entry's value, mode 2 only lays out and opens the list
     * screen.
     */
    public static void handleInventoryUpdate(Packet src) {
        try {
            byte mode = src.getInputStream().readByte();
            short offset = src.getInputStream().readShort();
            Player.offset = offset;
            if (mode == 0) {
                // The old list is cleared before the new one is built, so if reading fails partway
                // the player is left with an empty list, not the old one.
                Player.maxLevelAttributes.clear();
                ObjectList items = new ObjectList();
                byte num = src.getInputStream().readByte();
                // The count is a signed byte, so a count above 127 arrives negative and the loop
                // reads no entries.
                for (int i = 0; i < num; i++) {
                    short id = src.getInputStream().readShort();
                    String name = src.getInputStream().readUTF();
                    short type = src.getInputStream().readShort();
                    short value = src.getInputStream().readShort();
                    items.add(new Bounds(id, name, type, value));
                }
                Player.maxLevelAttributes = items;
            } else if (mode == 1) {
                short id = src.getInputStream().readShort();
                // The new value is read only when an entry with a matching id is found. If none
                // matches, the short stays unread, which is harmless only because nothing is read
                // after it.
                if (Player.maxLevelAttributes != null) {
                    for (int i = 0; i < Player.maxLevelAttributes.size(); i++) {
                        Bounds item = (Bounds) Player.maxLevelAttributes.get(i);
                        if (item.width == id) {
                            item.left = src.getInputStream().readShort();
                        }
                    }
                }
            } else if (mode == 2) {
                ListScreen.getInstance().layoutList();
                ListScreen.getInstance().open(GameState.currentScreen);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Status 4 carries an int for the player's status points and returns before the cache is
     * touched. Every other status goes to the shared Cache, which is created on first use.
     */
    public static void handleStatusUpdate2(Packet src) {
        try {
            byte status = src.getInputStream().readByte();
            if (status == 4) {
                Player.maxStep = src.getInputStream().readInt();
                return;
            }
            if (Cache.instance == null) {
                Cache.instance = new Cache();
            }
            // Status 5 is followed by an int count; any other status has no payload and is stored
            // as is.
            if (status == 5) {
                int num = src.getInputStream().readInt();
                Cache.instance.setCount(num);
            } else {
                Cache.instance.setStatus(status);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opcode 0 fills a rating slot from eight fields, opcode 1 empties one. The index is a raw
     * byte from the packet, so an index outside the array throws and is only printed.
     */
    public static void handleSkillSlot(Packet src) {
        try {
            byte opcode = src.getInputStream().readByte();
            if (opcode == 0) {
                byte index = src.getInputStream().readByte();
                short itemId = src.getInputStream().readShort();
                short count = src.getInputStream().readShort();
                byte flag = src.getInputStream().readByte();
                String name = src.getInputStream().readUTF();
                short type = src.getInputStream().readShort();
                short value = src.getInputStream().readShort();
                short challenges = src.getInputStream().readShort();
                // The constructor takes value before type, the reverse of the order they are read.
                Player.ratings[index] = new ArmorItem(flag, itemId, count, name, value, type, challenges);
            }
            if (opcode == 1) {
                byte index = src.getInputStream().readByte();
                Player.ratings[index] = null;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public static void openMainMenu() {
        GameState.chatScreen.selectTab(1);
        GameState.chatScreen.open(GameState.mainScreen);
    }

    /**
     * Opcodes are tested with separate ifs, not else-if, but since each reads only its own fields
     * exactly one branch runs per packet.
     */
    public static void handleMapUpdate(Packet src) {
        try {
            byte opcode = src.getInputStream().readByte();
            if (opcode == 0) {
                byte count = src.getInputStream().readByte();
                for (int i = 0; i < count; i++) {
                    // Extra entries beyond the array length are skipped but their bytes are still
                    // not read; that only stays aligned because nothing follows them.
                    if (i < Cursor.slotValues.length) {
                        Cursor.slotValues[i][1] = (short) src.getInputStream().readByte();
                    }
                }
            }
            if (opcode == 1) {
                byte size = src.getInputStream().readByte();
                for (int i = 0; i < size; i++) {
                    short id = src.getInputStream().readShort();
                    byte entryFlag = src.getInputStream().readByte();
                    Unit entry = Unit.find(id, (byte) 1);
                    if (entry != null) {
                        entry.status = entryFlag;
                    }
                }
            }
            if (opcode == 2) {
                byte tag = src.getInputStream().readByte();
                byte style = src.getInputStream().readByte();
                String text = src.getInputStream().readUTF();
                // Another player's quick chat (GameScreen2 case 50): the tag byte indexes the
                // phrase table with no bounds check, so an out-of-range tag throws and the message
                // is dropped. New messages go in at index 0, newest first.
                Cursor.chatLog.insertAt(new ChatLine(text + ": " + Strings.quickChats[tag], style), 0);
            }
            if (opcode == 3) {
                Cursor.firstStat = src.getInputStream().readShort();
                Cursor.secondStat = src.getInputStream().readShort();
                Cursor.thirdStat = src.getInputStream().readShort();
                Cursor.fourthStat = src.getInputStream().readShort();
            }
            if (opcode == 4) {
                Cursor.stateFlag = src.getInputStream().readByte();
            }
        } catch (Exception e1) {
        }
    }

    /**
     * Packets are ignored entirely while not connected. During battle the queue is trimmed once it
     * passes 20 entries so it cannot grow without limit while fights run.
     */
    public static void forwardToChat(Packet packet) {
        try {
            if (!GameplayScreen.connected) {
                return;
            }
            if (GameState.battleActive && GameScreen2.objFires.size() > 20) {
                GameScreen2.objFires.removeAt(1);
            }
            GameScreen2.objFires.add(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void enterWaitingState() {
        Player.eventState = 6;
    }

    /**
     * The text index is range-checked before the lookup, so a bad index is ignored instead of
     * throwing. Only actors of kind 0 also post a notice to the main menu.
     */
    public static void handleCharacterTitle(Packet src) {
        try {
            short id = src.getInputStream().readShort();
            byte kind = src.getInputStream().readByte();
            byte textIndex = src.getInputStream().readByte();
            Unit entry = Unit.find(id, kind);
            if (entry != null && textIndex >= 0 && textIndex < Strings.titles.length) {
                String decodedText = GameMidlet.decodeText(Strings.titles[textIndex]);
                entry.chatText = decodedText;
                if (entry.kind == 0) {
                    GameState.chatScreen.appendMessage(Strings.noticeTitle, "", entry.name + ": " + decodedText, (byte) 1, false);
                }
            }
        } catch (Exception ex) {
        }
    }

    public static void handleRemoteNotice(Packet src) {
        try {
            short id = src.getInputStream().readShort();
            String text = src.getInputStream().readUTF();
            // The id is turned into a string key with id + "", so notices are keyed by the decimal
            // text, for example 42 becomes "42".
            ItemRegistry.stringCache.put(id + "", text);
            PotionTemplate.updateNotice(id, text);
        } catch (Exception e) {
        }
    }

    /**
     * If the actor is unknown the handler returns before reading the three effect fields; this is
     * fine only because nothing follows them.
     */
    public static void handleStatBonus(Packet src) {
        try {
            short actorId = src.getInputStream().readShort();
            Unit owner = Unit.find(actorId, (byte) 0);
            if (owner == null) {
                return;
            }
            owner.effectType = src.getInputStream().readByte();
            owner.effectValue = src.getInputStream().readShort();
            owner.effectTime = src.getInputStream().readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Instance method because it uses rowIndex to stagger floating numbers. The len byte picks
     * the layout: 1 means HP only, shown as a damage figure; anything else adds an MP block and
     * shows both as text.
     */
    public final void handleHpChange(Packet src) {
        try {
            int hpDelta;
            int mpDelta;
            short actorId = src.getInputStream().readShort();
            byte actorType = src.getInputStream().readByte();
            Unit owner = Unit.find(actorId, actorType);
            // For an unknown or removed actor the handler returns early and leaves the rest of the
            // packet unread; a dead one is revived below.
            if (owner == null || owner.isRemoved()) {
                return;
            }
            byte len = src.getInputStream().readByte();

            owner.hp = src.getInputStream().readInt();
            hpDelta = src.getInputStream().readInt();
            int hpDamage = src.getInputStream().readInt();
            if (hpDamage != 0) {
                // Positive changes get an explicit plus sign, for example 15 shows as "+15" and
                // -15 shows as "-15".
                String damText = hpDamage + "";
                if (hpDamage > 0) {
                    damText = "+" + hpDamage;
                }
                owner.damage = hpDelta;
                if (len == 1) {
                    GameScreen2.addNumber(hpDamage, 0, owner.x, owner.y - owner.height, (byte) 20);
                } else {
                    // The text sits three quarters of the way up the actor, for example height 40
                    // gives y - 30, then is lifted by the current stagger.
                    GameScreen2.addNumber(damText, owner.x - 12, owner.y - (owner.height / 4 * 3) - this.rowIndex, (byte) 3);
                }
            }
            if (owner.state == 4 && owner.damage > 0) {
                owner.resetState();
            }
            for (int i = 0; i < Player.party.size(); ++i) {
                Item2 entry;
                // Party rows are matched only for actor type 0, and only the first matching row is
                // updated.
                if ((entry = (Item2) Player.party.get(i)).messageId != actorId || actorType != 0) {
                    continue;
                }
                entry.setPosition(hpDelta, owner.hp, owner.maxHp);
                break;
            }
            if (len != 1) {
                owner.mp = src.getInputStream().readInt();
                mpDelta = src.getInputStream().readInt();
                int mpDamage = src.getInputStream().readInt();
                if (mpDamage != 0) {
                    String mpText = mpDamage + "";
                    if (mpDamage > 0) {
                        mpText = "+" + mpDamage;
                    }
                    owner.mpDamage = mpDelta;
                    GameScreen2.addNumber(mpText, owner.x + 12, owner.y - (owner.height / 4 * 3) - this.rowIndex, (byte) 4);
                }
            }
            // Staggers consecutive floating texts vertically
            this.rowIndex += 10;
            // The stagger cycles 0, 10, 20 and back to 0, so at most three stacked texts are
            // spread before they overlap again.
            if (this.rowIndex > 20) {
                this.rowIndex = 0;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The layout is opcode, user id, then a first actor block and a second actor block, each with
     * id, kind, category and an int amount. The first block's actor is what the code calls the
     * user.
     */
    public static void handleCombatAction(Packet packet) {
        try {
            byte opcode = packet.getInputStream().readByte();
            short userId = packet.getInputStream().readShort();
            short targetId = packet.getInputStream().readShort();
            byte targetKind = packet.getInputStream().readByte();
            byte targetCategory = packet.getInputStream().readByte();
            int hpDelta = packet.getInputStream().readInt();
            Unit user = Unit.find(targetId, targetKind);
            // Opcode 11 skips the start effect, but case 11 below still shows its damage.
            if (user != null && opcode != 11) {
                GameScreen2.spawnEffect((short) 143, opcode, user.x, user.y - 50, (byte) 0, user);
                if (user == GameScreen2.game) {
                    Effect effect = new Effect((short) (opcode + 400), opcode, 1500);
                    Cursor.addIcon(effect);
                    // The buff duration is the user id times 1000, for example 3 gives 3000.
                    Player.setBuff(effect.itemId,userId * 1000, true, (byte) 0);
                }
            }
            // The second block overwrites the first block's variables. Both blocks must always be
            // read to keep the stream aligned.
            targetId = packet.getInputStream().readShort();
            targetKind = packet.getInputStream().readByte();
            targetCategory = packet.getInputStream().readByte();
            int amount = packet.getInputStream().readInt();
            Unit target = Unit.find(targetId, targetKind);

            DelayedAction action;
            switch (opcode) {
                case 0:
                    if (user != null) {
                        action = new DelayedAction(user, (short) 0xb, (short) hpDelta);
                        user.effects.add(action);
                    }
                    break;
                case 1:
                    if (user != null) {
                        GameScreen2.addNumber(hpDelta, 0, user.x, user.y - user.height, (byte) 21);
                    }
                    break;
                case 5:
                    if (user != null) {
                        action = new DelayedAction(user, (short) 0xc, (short) hpDelta);
                        user.effects.add(action);
                    }
                    break;
                case 6:
                    if (user != null) {
                        GameScreen2.addNumber(hpDelta, 0, user.x, user.y - user.height, (byte) 21);
                    }
                    break;
                case 2:
                case 10:
                    if (target != null) {
                        target.applyEffect(targetCategory, (short) amount);
                    }
                    break;
                case 3:
                    if (target != null) {
                        GameScreen2.addNumber(-amount, 0, target.x, target.y - target.height, (byte) 22);
                    }
                    break;
                case 4:
                    if (target != null) {
                        GameScreen2.addNumber(-amount, 0, target.x, target.y - target.height, (byte) 21);
                    }
                    break;
                case 11:
                    if (user != null) {
                        GameScreen2.addNumber(hpDelta, 0, user.x, user.y - user.height, (byte) 21);
                    }
                    break;
                case 8:
                case 9:
                    // Opcodes 8 and 9 matter only for the local player; they end the cooldown
                    // of every type-1 counter.
                    if (user == null || user != GameScreen2.game) {
                        break;
                    }
                    Enumeration keys = Player.stats.keys();
                    while (keys.hasMoreElements()) {
                        String key = (String) keys.nextElement();
                        CounterEntry counter = (CounterEntry) Player.stats.get(key);
                        if (counter.type != 1) {
                            continue;
                        }
                        counter.remaining = 0;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The array is created with 20 slots on first use. It scans in order: the first empty slot
     * gets a new effect, but a slot with the same type found earlier only has its count updated.
     */
    public static void handleSpawnMonster(Packet src) {
        try {
            if (Cursor.effects == null) {
                Cursor.effects = new Effect[20];
            }
            byte type = src.getInputStream().readByte();
            byte counter = src.getInputStream().readByte();
            for (int i = 0; i < Cursor.effects.length; ++i) {
                if (Cursor.effects[i] == null) {
                    Cursor.effects[i] = new Effect((short) (type + 400), type, 1500);
                    Cursor.effects[i].quantity = counter;
                    MainItem entry = Cursor.effects[i];
                    if (entry.templateId == 9 || entry.templateId == 10) {
                        entry.iconRow = 1;
                    } else {
                        entry.iconRow = 6;
                    }
                    break;
                }
                // Slots are filled from the front, so an empty slot ends the scan. A type not
                // among the filled slots is always added there rather than searched for further
                // on. When all 20 slots hold other types, nothing happens.
                if (Cursor.effects[i].templateId != type) {
                    continue;
                }
                Cursor.effects[i].quantity = counter;
                break;
            }
        } catch (Exception e) {
        }
    }

    public static void handleVersionInfo(Packet src) {
        try {
            direction = src.getInputStream().readByte();
            message = src.getInputStream().readUTF();
        } catch (Exception e) {
        }
    }

    /**
     * The StringBuffer lines build strings that are thrown away and have no effect. Modes 1 to 3
     * use the existing CraftPanel, so they throw, and are only printed, if mode 0 has not created
     * it first.
     */
    public static void handleShopData(Packet src) {
        try {
            byte mode = src.getInputStream().readByte();
            new StringBuffer("Hanh_Trinh>>>>>>>>>>> action=").append(mode).toString();
            if (mode == 0) {
                short id = src.getInputStream().readShort();
                String title = src.getInputStream().readUTF();
                byte amount = src.getInputStream().readByte();
                new StringBuffer("minimap=").append(id).append(" size=").append(amount).append(" ten map=").append(title).toString();
                ObjectList objs = new ObjectList();
                for (byte i = 0; i < amount; i++) {
                    String name = src.getInputStream().readUTF();
                    byte type = src.getInputStream().readByte();
                    short itemId = src.getInputStream().readShort();
                    // This effect byte is read only to keep the stream aligned; its value is not
                    // used. Mode 1 entries do not carry this byte.
                    byte eff = src.getInputStream().readByte();
                    short iconId = src.getInputStream().readShort();
                    MainItem ent = new MainItem(type, itemId, iconId, "", (byte) 0);
                    ent.label = name;
                    ent.description = src.getInputStream().readUTF();
                    ent.setInfoText(ent.description);
                    objs.add(ent);
                    new StringBuffer("item ").append(itemId).append(" icon ").append(iconId).append(" info ").append(ent.description).toString();
                }
                CraftPanel.instance = new CraftPanel((byte) 21, -1);
                CraftPanel.instance.listItems = objs;
                CraftPanel.instance.refresh();
                CraftPanel.instance.targetItemId = id;
                CraftPanel.instance.statusText = title;
                CraftPanel.instance.open(GameState.currentScreen);
            } else if (mode == 1) {
                byte amount = src.getInputStream().readByte();
                new StringBuffer("size=").append(amount).toString();
                ObjectList objs = new ObjectList();
                for (byte i = 0; i < amount; i++) {
                    String name = src.getInputStream().readUTF();
                    byte type = src.getInputStream().readByte();
                    short itemId = src.getInputStream().readShort();
                    short iconId = src.getInputStream().readShort();
                    MainItem ent = new MainItem(type, itemId, iconId, "", (byte) 0);
                    ent.label = name;
                    ent.description = src.getInputStream().readUTF();
                    ent.setInfoText(ent.description);
                    objs.add(ent);
                }
                CraftPanel.instance.menuItems = objs;
                // An empty result list clears the selected slot; otherwise the first result
                // becomes the selection.
                if (amount == 0) {
                    SkillTable.slots[0] = null;
                } else {
                    SkillTable.slots[0] = (MainItem) objs.get(0);
                }
                CraftPanel.instance.refreshButtonLabels();
            } else if (mode == 2) {
                short id = src.getInputStream().readShort();
                new StringBuffer("xoa da id = ").append(id).toString();
                CraftPanel.instance.removeItemById(id);
            } else if (mode == 3) {
                String name = src.getInputStream().readUTF();
                byte type = src.getInputStream().readByte();
                short itemId = src.getInputStream().readShort();
                byte eff = src.getInputStream().readByte();
                short iconId = src.getInputStream().readShort();
                MainItem ent = new MainItem(type, itemId, iconId, "", (byte) 0);
                ent.label = name;
                ent.description = src.getInputStream().readUTF();
                ent.setInfoText(ent.description);
                CraftPanel.instance.listItems.add(ent);
                new StringBuffer("item ").append(itemId).append(" icon ").append(iconId).append(" info ").append(ent.description).toString();
                SkillTable.slots[0] = null;
                CraftPanel.instance.refreshButtonLabels();
            } else if (mode == 4) {
                MinimapData.instance = new MinimapData();
                MinimapData.instance.title = src.getInputStream().readUTF();
                byte amount = src.getInputStream().readByte();
                new StringBuffer("size=").append(amount).toString();
                // Arrays are sized from a signed byte count; a negative count throws here, before
                // the panel opens.
                MinimapData.instance.names = new String[amount];
                MinimapData.instance.values = new short[amount];
                for (byte i = 0; i < amount; i++) {
                    MinimapData.instance.names[i] = src.getInputStream().readUTF();
                    MinimapData.instance.values[i] = src.getInputStream().readShort();
                }
                MinimapData.instance.open(GameState.currentScreen);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Op 0 creates and opens the zone screen and resets the shared item list. Ops 1 to 3 assume op
     * 0 has already run.
     */
    public static void handleSkillTree(Packet src) {
        try {
            byte op = src.getInputStream().readByte();
            if (op == 0) {
                Zone.instance = new RewardGrid();
                Zone.instance.open(GameState.currentScreen);
                Zone.instance.pending = null;
                Network.getInstance().selectTab((byte) 3);
                Zone.zoneItems = new ObjectList();
            } else if (op == 1 || op == 2) {
                byte amount = src.getInputStream().readByte();
                Zone.instance.gridMode = 0;
                // A count of exactly 9 switches to the other grid layout.
                if (amount == 9) {
                    Zone.instance.gridMode = 1;
                }
                Zone.instance.page = 1;
                Zone.instance.scroll = 0;
                FloatingLabel2[] col = new FloatingLabel2[amount];
                // Entries are filled from the last index down, so the first record sent ends up at
                // the end of the array.
                for (int i = col.length - 1; i >= 0; --i) {
                    byte count = src.getInputStream().readByte();
                    String info = src.getInputStream().readUTF();
                    short timeValue = src.getInputStream().readShort();
                    int value = src.getInputStream().readInt();
                    byte state = src.getInputStream().readByte();
                    col[i] = new FloatingLabel2((short) i, count, info, 0, 0, timeValue, state);
                    col[i].value = value;
                }
                Zone.instance.setEntries(col);
            } else if (op == 3) {
                Zone.zoneItems.clear();
                byte count = src.getInputStream().readByte();
                for (short i = 0; i < count; ++i) {
                    byte kind = src.getInputStream().readByte();
                    short id = src.getInputStream().readShort();
                    MainItem ent = new MainItem(kind, id, i);
                    Zone.zoneItems.add(ent);
                }
                Zone.instance.refreshList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode 0 also replaces the shared item list that Zone uses, so the two screens cannot both
     * hold their own lists at once.
     */
    public static void handleTaskList(Packet src) {
        try {
            byte mode = src.getInputStream().readByte();
            if (mode == 0) {
                LuckyWheel.instance = new LuckyWheel();
                LuckyWheel.instance.message = src.getInputStream().readUTF();
                LuckyWheel.instance.open(GameState.mainScreen);
                LuckyWheel.instance.pending = null;
                Network.getInstance().selectPage((byte) 1);
                Zone.zoneItems = new ObjectList();
            } else if (mode == 1) {
                Zone.zoneItems.clear();
                byte amount = src.getInputStream().readByte();
                byte[] picks = new byte[amount];
                for (short i = 0; i < amount; ++i) {
                    byte slot = src.getInputStream().readByte();
                    byte grade = src.getInputStream().readByte();
                    short accessoryId = src.getInputStream().readShort();
                    int price = src.getInputStream().readInt();
                    Zone.zoneItems.add(new MainItem(grade, accessoryId, slot, price));
                    // Each entry's picked flag comes after its price, in the same order the items
                    // were added.
                    picks[i] = src.getInputStream().readByte();
                }
                LuckyWheel.instance.setPickedFlags(picks);
                LuckyWheel.instance.refreshList();
            } else if (mode == 2) {
                byte slot = src.getInputStream().readByte();
                LuckyWheel.instance.selectSlot(slot);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void handleFriendList(Packet src) {
        try {
            ObjectList left = new ObjectList();
            byte mode = src.getInputStream().readByte();
            if (mode == 0) {
                byte count = src.getInputStream().readByte();
                for (int i = 0; i < count; i++) {
                    short id = src.getInputStream().readShort();
                    String name = src.getInputStream().readUTF();
                    // Names of 15 characters or more are cut to 12 plus "...", so they show at
                    // most 15 characters.
                    if (name.length() >= 15) {
                        name = name.substring(0, 12) + "...";
                    }
                    short total = src.getInputStream().readShort();
                    short active = src.getInputStream().readShort();
                    Button entry = new Button(name + " " + Strings.unitLabel + " " + active, 11, id, this);
                    entry.setIconId(total);
                    left.add(entry);
                }
                GameState.popupMenu.open(left, 2, Strings.bagTitle);
            } else if (mode == 4) {
                String desc = src.getInputStream().readUTF();
                GameState.showMessage(desc);
            } else if (mode == 5) {
                short id = src.getInputStream().readShort();
                String name = src.getInputStream().readUTF();
                if (name.length() >= 15) {
                    name = name.substring(0, 12) + "...";
                }
                short level = src.getInputStream().readShort();
                byte onlineFlag = src.getInputStream().readByte();
                Item2.receiveMessage(id, (byte) 7, name + " " + Strings.unitLabel + " "
                        + level, Strings.bagHint, 5, onlineFlag);
            } else if (mode == 6) {
                byte count = src.getInputStream().readByte();
                for (int i = 0; i < count; i++) {
                    short id = src.getInputStream().readShort();
                    String name = src.getInputStream().readUTF();
                    short level = src.getInputStream().readShort();
                    Item2 entry = new Item2(id);
                    entry.playerName = name;
                    entry.title = Strings.unitLabel + level;
                    entry.level = i;
                    left.add(entry);
                }
                ItemSlotScreen.instance = new ItemSlotScreen((byte) 15, left, Strings.dialogTitle, (byte) 0);
                ItemSlotScreen.instance.open(GameState.currentScreen);
                // loading is cleared after open, so the list shows from the first frame.
                ItemSlotScreen.instance.loading = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


	public static void handleShopList2(Packet packet) {
		try {
			ItemGridDialog gridDialog = new ItemGridDialog();
			String shopTitle = packet.getInputStream().readUTF();
			String okLabel = packet.getInputStream().readUTF();
			short itemCount = packet.getInputStream().readByte();
			// The item count is a signed byte, so counts above 127 come back negative and the
			// allocation throws. The dialog is then never shown.
			FloatingLabel2[] items = new FloatingLabel2[itemCount];
			for(int i = 0; i < itemCount; ++i) {
				byte kind = packet.getInputStream().readByte();
				String text = packet.getInputStream().readUTF();
				short itemId = packet.getInputStream().readShort();
				byte color = packet.getInputStream().readByte();
				items[i] = new FloatingLabel2((short)i, kind, text, 0, 0, itemId, color);
				items[i].layer = packet.getInputStream().readShort();
				items[i].pageIndex = packet.getInputStream().readByte();
			}
			gridDialog.init((byte)0, shopTitle, items, (byte)0, okLabel, null);
			GameState.showWindow(gridDialog);
		} catch(Exception localException) {
			localException.printStackTrace();
		}
	}

	public static void handleQuestShopList(Packet packet) {
		try {
			ItemGridDialog gridDialog = new ItemGridDialog();
			String shopTitle = packet.getInputStream().readUTF();
			String okLabel = packet.getInputStream().readUTF();
			short itemCount = packet.getInputStream().readByte();
			FloatingLabel2[] items = new FloatingLabel2[itemCount];
			for(int i = 0; i < itemCount; ++i) {
				byte kind = packet.getInputStream().readByte();
				String text = packet.getInputStream().readUTF();
				short itemId = packet.getInputStream().readShort();
				byte color = packet.getInputStream().readByte();
				items[i] = new FloatingLabel2((short)i, kind, text, 0, 0, itemId, color);
				items[i].layer = packet.getInputStream().readShort();
				items[i].pageIndex = packet.getInputStream().readByte();
			}
			// Quest shops append the reward's short and byte after the item list. The reward Item
			// takes the shop title as its name.
			short rewardTemplateId = packet.getInputStream().readShort();
			byte rewardCategory = packet.getInputStream().readByte();
			MainItem rewardItem = new MainItem(rewardCategory, (short)-1, rewardTemplateId);
			rewardItem.baseName = shopTitle;
			gridDialog.init((byte)1, shopTitle, items, (byte)0, okLabel, rewardItem);
			GameState.showWindow(gridDialog);
		} catch(Exception localException) {
			localException.printStackTrace();
		}
	}

	public static void quitGame() {
		GameMidlet.quit();
	}

	public static void handleFriendList2(Packet packet) {
		try {
			ObjectList friends = new ObjectList();
			short friendCount = packet.getInputStream().readByte();
			for(int i = 0; i < friendCount; ++i) {
				ActorData entry = new ActorData();
				entry.name = packet.getInputStream().readUTF();
				entry.level = packet.getInputStream().readShort();
				entry.points = packet.getInputStream().readInt();
				friends.add(entry);
			}
			// The new list is fully read before the old one is cleared and replaced, so a
			// truncated packet leaves the existing friend list untouched.
			Cursor.friendList.clear();
			Cursor.friendList = friends;
		} catch(Exception localException) {
		}
	}

	public static void handlePlayerInfo(Packet packet) {
		try {
			GameScreen2.actorData = new ActorData();
			GameScreen2.actorData.emblemId = packet.getInputStream().readShort();
			GameScreen2.actorData.ownerId = packet.getInputStream().readShort();
			GameScreen2.actorData.name = packet.getInputStream().readUTF();
			GameScreen2.actorData.motto = packet.getInputStream().readUTF();
			GameScreen2.actorData.level = packet.getInputStream().readShort();
			GameScreen2.actorData.memberCount = packet.getInputStream().readByte();
			GameScreen2.actorData.fame = packet.getInputStream().readByte();
			GameScreen2.actorData.wins = packet.getInputStream().readInt();
		} catch(Exception localException) {
		}
	}

	public static void handleObjectState(Packet packet) {
		try {
			// The id short comes before the type byte. A missing or removed unit leaves its three
			// state bytes unread, which is harmless because nothing else is read from this packet.
			Unit target = Unit.find(packet.getInputStream().readShort(), packet.getInputStream().readByte());
			if((target == null) || (target.isRemoved())) {
				return;
			}
			target.state = packet.getInputStream().readByte();
			target.subState = packet.getInputStream().readByte();
			target.actionState = packet.getInputStream().readByte();
		} catch(Exception localException) {
		}
	}

	public static void handleObjectUpdates(Packet packet) {
		try {
			byte entryCount = packet.getInputStream().readByte();
			for (int i = 0; i < entryCount; ++i) {
				Unit target = Unit.find(packet.getInputStream().readShort(), (byte)0);
				short s2 = packet.getInputStream().readShort();
				byte b3 = packet.getInputStream().readByte();
				short s4 = packet.getInputStream().readShort();
				// All fields of an entry are read even when the unit is unknown, so the stream
				// stays aligned for the entries that follow.
				if (target != null) {
					target.applyUpdate(s2, b3, s4);
				}
			}
		} catch (Exception localException) {
			 localException.printStackTrace();
		}
	}

	public static void skipString(Packet packet) {
		try {
			packet.getInputStream().readUTF();
		} catch(Exception localException) {
		}
	}

		public static void skipByte(Packet packet) {
			try {
				packet.getInputStream().readByte();
			} catch(Exception localException) {
			}
		}

		public static void handleSceneObjects(Packet packet) {
			try {
				byte subCode = packet.getInputStream().readByte();
				
				if(subCode == 0) {
					byte count = packet.getInputStream().readByte();
					ObjectList objects = new ObjectList();
					// A byte loop index is enough because count is itself a signed byte; a count
					// above 127 reads as negative and yields an empty party list.
					for (byte i = 0; i < count; ++i) {
						Item2 skillData = null;
						byte id = packet.getInputStream().readByte();
						skillData = new Item2(id);
						int fontSize = packet.getInputStream().readInt();
						int lineSpacing = packet.getInputStream().readInt();
						int padding = packet.getInputStream().readInt();
						byte level = packet.getInputStream().readByte();
						String description = packet.getInputStream().readUTF();
						short spriteId = packet.getInputStream().readShort();
						short frameId = packet.getInputStream().readShort();
						byte attribute = packet.getInputStream().readByte();
						byte flags = packet.getInputStream().readByte();
						skillData.portrait = new TooltipPanel(description, level, spriteId, frameId, attribute);
						skillData.portrait.fontSize = fontSize;
						skillData.portrait.lineSpacing = lineSpacing;
						skillData.portrait.padding = padding;
						skillData.flags = flags;
						objects.add(skillData);
					}
					Party.instance = new Party(objects);
					Party.instance.open(GameState.currentScreen);
				} else if(subCode == 1) {
					byte objectId = packet.getInputStream().readByte();
					short x = packet.getInputStream().readShort();
					int y = packet.getInputStream().readInt();
					int z = packet.getInputStream().readInt();
					// Assumes an earlier sub-code 0 packet created Party.instance. Otherwise this
					// throws and is only logged. Note that x is read as a short although y and z
					// are ints.
					Party.instance.update(objectId, x, y, z);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		public static void handleBattleInfo(Packet packet) {
			try {
				byte subCode = packet.getInputStream().readByte();
				
				if(subCode == 0) {
					int skillId = packet.getInputStream().readInt();
					byte count = packet.getInputStream().readByte();
					ObjectList objects = new ObjectList();
					for(byte i = 0; i < count; ++i) {
						Item2 battleData = null;
						byte id = packet.getInputStream().readByte();
						battleData = new Item2(id);
						int value = packet.getInputStream().readInt();
						byte damage = packet.getInputStream().readByte();
						short length = packet.getInputStream().readShort();
						battleData.screen = new Skill(value, damage, length);
						ObjectList subObjects = new ObjectList();
						// Each entry carries its own count of sub-entries, and that count is also
						// passed to the Skill constructor as its length.
						for(short j = 0; j < length; ++j) {
							String description = packet.getInputStream().readUTF();
							byte attribute = packet.getInputStream().readByte();
							short spriteId = packet.getInputStream().readShort();
							short frameId = packet.getInputStream().readShort();
							byte pandingX = packet.getInputStream().readByte();
							subObjects.add(new TooltipPanel(description, attribute, spriteId, frameId, pandingX));
						}
						battleData.screen.items = subObjects;
						objects.add(battleData);
					}
					ScreenManager.instance = new ScreenManager(objects, skillId);
					ScreenManager.instance.open(GameState.currentScreen);
				} else if(subCode == 2) {
					byte result = packet.getInputStream().readByte();
					// Depends on a prior sub-code 0 packet having created ScreenManager.instance.
					// Sub-code 1 and any others are ignored after the first byte.
					ScreenManager.instance.setItemMode(result);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Action 0 builds an inventory list, 3 a skill list with remark, status and rank, and 1, 4
		 * and 5 a single detail view. Any other id returns after reading only the id byte.
		 */
		public final void handleActionResult(Packet packet) {
			try {
				byte actionId = packet.getInputStream().readByte();
				ObjectList objects = new ObjectList();
				switch (actionId) {
				  default:
					return;
				  case 0:
					short itemCount = packet.getInputStream().readShort();
					for (int i = 0; i < itemCount; i++) {
					  Item2 item = null;
					  // readEntry swallows its own read errors and may return null, yet the slot
					  // is written before the null check, so a failed entry throws here and the
					  // outer catch discards the rest of the list.
					  item = readEntry(packet);
					  item.status = packet.getInputStream().readByte();
					  if (item != null) {
						objects.add(item);
					  }
					}
					InventoryScreen.instance = new InventoryScreen(actionId, objects);
					InventoryScreen.instance.open(GameState.currentScreen);
					InventoryScreen.instance.loading = false;
					break;
				  case 3:
					short skillCount = packet.getInputStream().readShort();
					for (int i = 0; i < skillCount; i++) {
					  Item2 skill = null;
					  // As with the inventory case, a null entry fails on the remark write before
					  // the null check, which then never sees null.
					  skill = readEntry(packet);
					  skill.remark = packet.getInputStream().readUTF();
					  skill.status = packet.getInputStream().readByte();
					  skill.rank = packet.getInputStream().readByte();
					  if (skill != null) {
						objects.add(skill);
					  }
					}
					InventoryScreen.instance = new InventoryScreen(actionId, objects);
					InventoryScreen.instance.open(GameState.currentScreen);
					InventoryScreen.instance.loading = false;
					break;
				  case 1:
				  case 4:
				  case 5:
					try {
					  short entryId = packet.getInputStream().readShort();
					  Item2 entry = new Item2(entryId);
					  entry.target = new Unit();
					  entry.target.name = packet.getInputStream().readUTF();
					  entry.target.experience = packet.getInputStream().readInt();
					  entry.target.level = packet.getInputStream().readShort();
					  short headId = packet.getInputStream().readShort();
					  short bodyId = packet.getInputStream().readShort();
					  // The count is read as a signed byte, so a value above 127 comes back
					  // negative and makes the array allocation throw.
					  int spriteCount = packet.getInputStream().readByte();
					  short[] sprites = new short[spriteCount];
					  for (byte n=0;n<spriteCount;n++)
					    sprites[n] =  packet.getInputStream().readShort();
					  // Only indices 0, 1, 3 and 5 of the read array are used, so a count below 6
					  // throws and the outer catch drops the whole packet; any values past index 5
					  // are read only to keep the stream aligned.
					  short weaponId = sprites[1];
					  short armorId = sprites[3];
					  short accessoryId = sprites[5];
					  short extraSpriteId = sprites[0];
					  if (entry.target == null)
					entry.target = new Unit();
					  entry.target.setHeadSprite(headId);
					  entry.target.setBodySprite(bodyId);
					  entry.target.weaponSprite = weaponId;
					  entry.target.armorSprite = armorId;
					  entry.target.accessorySprite = accessoryId;
					  entry.target.extraSprite = extraSpriteId;
					  // Types 4 and 5 carry extra fields
					  if (((actionId == 4) || (actionId == 5))) entry.status = packet.getInputStream().readByte();
					  if ((actionId == 5)) entry.rank = packet.getInputStream().readByte();
					  TradePanel.instance = new TradePanel(actionId, entry);
					  TradePanel.instance.open(GameState.currentScreen);
					} catch (Exception e)
					{
					  e.printStackTrace();
					}
					break;
				}
			  } catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Reads id, owner name, experience, unit name, level and three sprite shorts, in that
		 * order. On a read failure it prints the trace and returns whatever was built so far, or
		 * null if the id itself failed.
		 */
		private static Item2 readEntry(Packet packet) {
			Item2 entry = null;
			try {
			  short id = packet.getInputStream().readShort();
			  entry = new Item2(id);
			  entry.playerName = packet.getInputStream().readUTF();
			  // Entries owned by the local player are flagged
			  if (entry.playerName.compareTo(GameScreen2.game.name) == 0) entry.self = true;
			  if (entry.target == null) entry.target = new Unit();
			  entry.target.experience = packet.getInputStream().readInt();
			  entry.target.name = packet.getInputStream().readUTF();
			  entry.target.level = packet.getInputStream().readShort();
			  short headId = packet.getInputStream().readShort();
			  short bodyId = packet.getInputStream().readShort();
			  short weaponId = packet.getInputStream().readShort();
			  if (entry.target == null) entry.target = new Unit();
			  entry.target.headSprite = headId;
			  entry.target.bodySprite = bodyId;
			  entry.target.weaponSprite = weaponId;
			} catch (Exception e) {
			  e.printStackTrace();
			}
			return entry;
		}

		public static void handleStatusUpdate(Packet packet) {
			try {
			  byte type = packet.getInputStream().readByte();
			  short count;
			  switch (type) {
			  case 0:
				// A count of zero or below leaves the previous availableIds in place instead of
				// clearing it, unlike cases 1 and 2, which always replace their arrays.
				if ((count = packet.getInputStream().readShort()) > 0) {
				  Unit.availableIds = new short[count];
				  for (int i = 0; i < count; i++)
					Unit.availableIds[i] = packet.getInputStream().readShort(); }
					break;
			  case 1:
				// A negative count here throws on allocation, and the remaining arrays of this
				// packet keep their old contents.
				MainItem.levelTable = new short[count = packet.getInputStream().readShort()];
				for (int i = 0; i < count; i++)
				  MainItem.levelTable[i] = packet.getInputStream().readShort();
				MainItem.bonusTable = new short[count = packet.getInputStream().readShort()];
				for (int i = 0; i < count; i++)
				  MainItem.bonusTable[i] = packet.getInputStream().readShort();
				break;
			  case 2:
				Unit.headIds = new short[count = packet.getInputStream().readShort()];
				for (int i = 0; i < count; i++)
				  Unit.headIds[i] = packet.getInputStream().readShort();
				Unit.bodyIds = new short[count = packet.getInputStream().readShort()];
				for (int i = 0; i < count; i++)
				  Unit.bodyIds[i] = packet.getInputStream().readShort();
				Unit.weaponIds = new short[count = packet.getInputStream().readShort()];
				for (int i = 0; i < count; i++)
				  Unit.weaponIds[i] = packet.getInputStream().readShort();
				break;
			  case 3:
				// As in case 0, a non-positive count keeps the previous extraIds.
				if ((count = packet.getInputStream().readShort()) > 0) {
				  Unit.extraIds = new short[count];
				  for (int i = 0; i < count; i++)
					Unit.extraIds[i] = packet.getInputStream().readShort(); }
					break;
			  }
			} catch (Exception e) {
			}
		  }

		  public static void handleAreaInfo(Packet packet) {
			try {
			  byte type = packet.getInputStream().readByte();
			  switch (type) {
			  case 0:
				GameState.mainScreen.fadeFullMap = false;
				GameState.mainScreen.fadeX = packet.getInputStream().readShort();
				GameState.mainScreen.fadeY = packet.getInputStream().readShort();
				GameState.mainScreen.fadeWidth = packet.getInputStream().readShort();
				GameState.mainScreen.fadeHeight = packet.getInputStream().readShort();
				GameState.mainScreen.fadeColor = packet.getInputStream().readInt();
				// A zero-sized area is marked as empty
				if (GameState.mainScreen.fadeWidth == 0 && GameState.mainScreen.fadeHeight == 0)
				  GameState.mainScreen.fadeFullMap = true;
				break;
			  default:
				break;
			  }
			} catch (Exception e) {
			}
		  }

		  public static void handleDataUpdate2(Packet packet) {
			try {
			  byte actionId = packet.getInputStream().readByte();
			  byte[] data;
			  switch (actionId) {
			  default:
				break;
			  case 0:
				// Everything left in the stream after the action byte is taken as the effect data,
				// so nothing may be sent after it in this packet.
				data = new byte[packet.getInputStream().available()];
				packet.getInputStream().read(data);
				EffectPlayer.loadFromBytes(data);
				break;
			  case 2:
				short unitId = packet.getInputStream().readShort();
				short effectId = packet.getInputStream().readShort();
				Unit obj;
				if ((obj = GameScreen2.findUnitById(unitId)) != null) obj.applyEffect(effectId);
				break;
			  case 1:
				short id = packet.getInputStream().readShort();
				short x = packet.getInputStream().readShort();
				int totalHp = packet.getInputStream().readInt();
				byte hp = packet.getInputStream().readByte();
				byte mp = packet.getInputStream().readByte();
				// obj is declared under case 2 but assigned again here before use, so case 1 does
				// not depend on case 2 having run.
				if ((obj = GameScreen2.findUnitById(id)) != null)
				  obj.applyStatus(x, totalHp, hp, mp);
				break;
			  }
			} catch (Exception e) {
			}
		  }

	/**
	 * Resets every static field of this handler to its default, so state from a previous session
	 * does not carry over.
	 */
	public static void clears () {
		mode = 0;
		awaitingReply = false;
		lastId = 0;
		lastSlot = 0;
		itemId = 0;
		flags = 0;
		buffer = null;
		lastTargetId = 0;
		boards = null;
		pageIndex = 0;
		pageCount = 0;
		resultEnhance = 0;
		count = 0;
		direction = 0;
		message = null;
	}
}
