/*
 * Shows a loading screen while the player enters a map. open clears the world lists, targets,
 * caches and the shared instances of several screens and panels. draw shows only a black fill with
 * a banner or a loading animation. update does nothing until both public flags mapReady and
 * dataReady are true and either the debug log is short or 15 seconds have passed; it then waits
 * out a few more frames. After that it loads mapData, resets the hero, applies map-type rules,
 * sets up the background, tells the network the map was entered and is ready, and shows level
 * hints.
 */
package game3;

public final class PlayScreen extends BaseScreen
{
  /**
   * Both must be true before update applies the map; they are public and this class only resets
   * them.
   */
  public static boolean mapReady;
  
  public static boolean dataReady;
  
  /**
   * Set true by open and cleared once enough frames have passed, holding back the first pass that
   * applies the map.
   */
  private static boolean waiting;
  
  public static boolean pending;
  
  /**
   * Time of the last open, used for the 15-second gate in update.
   */
  private long openTime;
  
  /**
   * When non-null, it is passed to the map's load in update.
   */
  public byte[] mapData;
  
  public static byte backgroundId;
  
  /**
   * Chooses the auto-walk case in update: 2 walks in from a map edge and 1 sends an action at the
   * hero's position.
   */
  public static byte entryMode;
  
  public static short backgroundParam;
  
  private int frameCount = 0;
  
  private int waitFrames = 0;
  
  public static byte lastIndex;
  
  private static byte openCount;
  
  /**
   * Copied to Config.spawnFlag when the map is applied.
   */
  public byte spawnFlag = -1;
  
  static
  {
    Static.regClass(8);
    cinitclone();
  }
  
  public static void cinitclone()
  {
    // Unlike clears, this sets waiting to true and lastIndex to -1.
    mapReady = false;
    dataReady = false;
    waiting = true;
    pending = false;
    entryMode = 0;
    lastIndex = -1;
    openCount = 0;
  }
  
  public final void open()
  {
    // Counts each opening.
    openCount += 1;
    mapReady = false;
    GameState3.overlay.visible = false;
    
    waiting = true;
    
    GameWorldScreen.hudVisible = true;
    GameWorldScreen.menuOpen = false;
    GameWorldScreen.mapOpen = false;
    
    // cleanupLevel(1) runs before the base open and cleanupLevel(2) after the world state below is
    // reset.
    GameWorldScreen.cleanupLevel(1);
    
    super.open();
    
    if (GameState3.online) {
      Widget.loginBackground = null;
    }
    this.openTime = GameState3.currentTime;
    if (Images.flashing) {
      Images.flashing = false;
    }
    GameState3.inputQueue.clear();
    GameWorldScreen.monsterList.removeAllElements();
    GameWorldScreen.npcList.removeAllElements();
    GameWorldScreen.dropList.removeAllElements();
    GameWorldScreen.pathActive = false;
    GameWorldScreen.target = null;
    Images.cache.removeAllElements();
    this.frameCount = 0;
    this.waitFrames = 0;
    // Set to null so update builds a new Background for this map.
    GameState3.background = null;
    GameWorldScreen.focus = null;
    GameWorldScreen.effectList.removeAllElements();
    // Town maps drop the minimap, pet icon and area images.
    if (GameState3.map.isTown()) {
      Images.minimap = null;
      Pet.icon = null;
      Widget.areaImage = null;
      Widget.areaIcon = null;
    }
    // Ids 988 to 995 set sceneType 1 and the four listed ids set 0; any other map keeps the
    // previous sceneType.
    if ((GameState3.map.id >= 988) && (GameState3.map.id <= 995)) {
      Images.sceneType = 1;
    } else if ((GameState3.map.id == 999) || (GameState3.map.id == 997) || (GameState3.map.id == 1000) || (GameState3.map.id == 1001))
    {
      Images.sceneType = 0;
    }
    GameWorldScreen.cleanupLevel(2);
    
    // Dropping these shared instances makes their next use build new ones.
    ScreenManager.instance = null;
    CharCreateScreen.instance = null;
    ChatScreen.instance = null;
    ItemGridPanel.current = null;
    MessageDialog.instance = null;
    AppState.instance = null;
    
    CraftPanel.instance = null;
    TradeWindow.instance = null;
    ShopPanel.instance = null;
    EventScene.running = false;
    pending = false;
  }
  
  public final void applyMode()
  {
    GameState3.screenMode = 2;
  }
  
  public final void draw(Graphics2 g)
  {
    // Failures while drawing are printed and swallowed so the frame does not throw.
    try
    {
      GameState3.resetGraphics(g);
      g.setColor(0);
      g.fillRect(0, 0, GameView.viewWidth, GameView.viewHeight);
      // Offline shows the login banner and the blinking icon; online shows the loading animation
      // at the bottom-right, cycling frames by tick.
      if (!GameState3.online) {
        LoginScreen.drawBanner(g, GameView.halfWidth);
      }
      if (!GameState3.online) {
        Widget.loadingIcon
          .drawFrame(LoginScreen.blinkFrame, GameView.viewWidth - 30, GameView.viewHeight - 30, 0, 3, g);
      } else {
        Screen.loadingAnim
          .drawFrame(GameState3.tick % Screen.loadingAnim.frameCount, GameView.viewWidth - Screen.loadingAnim.frameWidth, GameView.viewHeight - Screen.loadingAnim.frameHeight, 0, 3, g);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  public final void update()
  {
    try
    {
      LoginScreen.approachBannerY(LoginScreen.defaultBannerY);
      LoginScreen.updateBlink();
      // Counts every call, including those made while still waiting for data.
      this.frameCount += 1;
      if ((!mapReady) || (!dataReady)) {
        return;
      }
      // Proceeds when the debug log has at most 20 entries or more than 15 whole seconds have
      // passed. Because of integer division, 15999 ms gives 15 and still waits, while 16000 ms
      // gives 16 and passes.
      if ((DebugLog.entries.size() <= 20) || ((GameState3.currentTime - this.openTime) / 1000L > 15L))
      {
        GameWorldScreen.cleanupLevel(3);
        
        // let a few frames pass before the loaded map is applied
        if (waiting)
        {
          this.waitFrames += 1;
          if (this.waitFrames > 10)
          {
            waiting = false;
            this.waitFrames = 0;
          }
          return;
        }
        for (int k = 0; k < GameWorldScreen.players.size(); k++)
        {
          Actor2 player;
          if (((player = (Actor2)GameWorldScreen.players.elementAt(k)) == null) || 
            (player.removed))
          {
            GameWorldScreen.players.removeElement(player);
            // Steps back so the element that moved into this slot is not skipped.
            k--;
          }
        }
        if (this.mapData != null) {
          GameState3.map.load(this.mapData);
        }
        
        ((Actor2)GameWorldScreen.hero).path = null;
        GameWorldScreen.hero.attackTarget = null;
        GameWorldScreen.hero.skillTarget = null;
        GameWorldScreen.hero.actionState = 0;
        GameWorldScreen.hero.stopMoving();
        GameWorldScreen.hero.animFrame = 0;
        // The destination is set to the current position so no movement from before the load
        // carries over.
        GameWorldScreen.hero.destX = GameWorldScreen.hero.x;
        GameWorldScreen.hero.destY = GameWorldScreen.hero.y;
        
        GameWorldScreen.cleanupLevel(4);
        
        if (GameWorldScreen.hero.hasPet)
        {
          // Uses the hero's id to find the pet and moves it to the hero's position.
          Actor2 pet = Actor2.findById(((Actor2)GameWorldScreen.hero).id);
          if (pet != null) {
            pet.moveTo(GameWorldScreen.hero.x, GameWorldScreen.hero.y);
          }
        }
        Images.cursorX = -1;
        Images.cursorY = -1;
        Images.menuScroll.offset = 0;
        Images.menuScroll.maxScroll = 0;
        Images.menuScroll.position = 0;
        Images.listScroll.offset = 0;
        Player.setBusy(false);
        
        if (Config.mapType == 3)
        {
          // Picks a random spawn point and finds a path from it to the hero's tile, with 200 as
          // the limit argument.
          Player.spawnIndex = MathUtil.randomBelow(Actor2.spawnPoints.length);
          ((Actor2)GameWorldScreen.hero).path = GameState3.map.findPath(
            Actor2.spawnPoints[Player.spawnIndex][0], 
            Actor2.spawnPoints[Player.spawnIndex][1], 
            GameWorldScreen.hero.x / Config.tileSize, 
            GameWorldScreen.hero.y / Config.tileSize, 200, GameWorldScreen.hero);
        }
        if (Config.mapType == 4)
        {
          int i = 0;
          Item2 item = null;
          // Finds the first item with type2 4.
          while (i < Player.items.size())
          {
            if (((Item2)Player.items.elementAt((i = i) + 1 - 1)).type2 == 4)
            {
              item = (Item2)Player.items.elementAt(i);
              break;
            }
            i++;
          }
          if (item != null)
          {
            Packet packet;
            (packet = new Packet(item.templateId, item.quantity)).options = item.options;
            packet.slot = item.slot;
            packet.locked = false;
            
            int m = 0;
            for (i = 0; i < Player.slots.length; i++)
            {
              // In each row, the first slot holding a kind-0 item gets the packet and later kind-0
              // slots in that row are emptied.
              int first = 1;
              for (int i1 = 0; i1 < Player.slots[i].length; i1++)
              {
                // columns 0 and 2 are visited in swapped order
                int j = i1;
                // For a row of three the order is 2, 1, 0; columns from 3 on keep their order.
                j = i1 == 0 ? 2 : i1 == 2 ? 0 : i1;
                
                TileSlot slot;
                if (((slot = Player.slots[i][j]).item != null) && 
                  (slot.item.kind == 0))
                {
                  if (first != 0)
                  {
                    Player.slots[i][j].setItem(packet, packet.slot);
                    first = 0;
                  }
                  else
                  {
                    Player.slots[i][j].item = null;
                  }
                }
              }
            }
          }
          else
          {
            // With no such item, every slot is emptied.
            for (i = 0; i < Player.slots.length; i++) {
              for (int i2 = 0; i2 < Player.slots[i].length; i2++)
              {
                TileSlot slot;
                if ((slot = Player.slots[i][i2]).item != null) {
                  Player.slots[i][i2].item = null;
                }
              }
            }
          }
        }
        else if ((GameWorldScreen.battleMode == 0) && (Config.autoWalk) && 
          ((GameState3.map.id != 157) && (GameState3.map.id != 159) && (GameState3.map.id != 161)))
        {
          if (entryMode == 2)
          {
            if ((GameWorldScreen.hero.x < 100) || 
              (GameWorldScreen.hero.x > GameState3.map.width - 100))
            {
              // Snaps down to a multiple of 24; for example, x 75 gives 72.
              int startX = GameWorldScreen.hero.x / 24 * 24;
              if (GameWorldScreen.hero.x < 100) {
                GameWorldScreen.hero.x = 0;
              } else {
                // The hero is moved to the near edge: 0, or map width minus one tile.
                GameWorldScreen.hero.x = 
                  (GameState3.map.width - Config.tileSize);
              }
              GameWorldScreen.hero.destX = GameWorldScreen.hero.x;
              GameWorldScreen.hero.destY = GameWorldScreen.hero.y;
              ((Actor2)GameWorldScreen.hero).path = GameState3.map.findPath(
                startX / Config.tileSize, 
                GameWorldScreen.hero.y / Config.tileSize, 
                GameWorldScreen.hero.x / Config.tileSize, 
                GameWorldScreen.hero.y / Config.tileSize, 20, GameWorldScreen.hero);
              
              GameWorldScreen.hero.moveState = 1;
              Player.blocked = false;
              // If there is no path or it is longer than 20 steps, the hero returns to startX and
              // is flagged blocked.
              if ((((Actor2)GameWorldScreen.hero).path == null) || 
                (((Actor2)GameWorldScreen.hero).path.length > 20))
              {
                GameWorldScreen.hero.x = startX;
                Player.blocked = true;
              }
            }
          }
          else if (entryMode == 1)
          {
            // Reports the hero's position, id, status and last direction with action code 32.
            GameWorldScreen.sendAction(
              (short)32, 
              0, 
              GameWorldScreen.hero.x, 
              GameWorldScreen.hero.y, ((Actor2)GameWorldScreen.hero).id, 
              ((Actor2)GameWorldScreen.hero).status, 
              (byte)GameWorldScreen.hero.lastDirection, GameWorldScreen.hero);
          }
        }
        // This runs for every map type, so a blocked flag set above lasts only until here.
        Player.blocked = false;
        if (GameState3.background == null) {
          GameState3.background = new Background();
        }
        // Configured from the static backgroundId and backgroundParam.
        GameState3.background.setup(backgroundId, backgroundParam);
        if ((GameWorldScreen.event != null) && (GameWorldScreen.event.type == 1) && 
          (GameState3.background != null)) {
          GameState3.background.applyEvent();
        }
        if (Config.mapType == 8)
        {
          EventScene.setState((byte)0);
          EventScene.init();
          Player.eventData = null;
        }
        if (Config.mapType == 12)
        {
          Tutorial.setState((byte)0);
          Player.eventData = null;
        }
        Config.spawnFlag = this.spawnFlag;
        GameState3.effects.reset();
        Images.messageTimer = 0;
        GameState3.messageY = (GameView.viewHeight / 4 * 3);
        // Title width is the map name's width plus 20, at least 100; for example, a name 60 wide
        // gives 80, raised to 100.
        if ((Images.titleWidth = Fonts.titleFont.stringWidth(Config.mapName(GameState3.map.id)) + 20) < 100) {
          Images.titleWidth = 100;
        }
        if ((Config.entryPoints != null) && (GameWorldScreen.battleMode == 0)) {
          // Only outside battle: the first row matching the map id and zone places the hero using
          // columns 2 to 4.
          for (int i = 0; i < Config.entryPoints.length; i++) {
            if ((Config.entryPoints[i][0] == GameState3.map.id) && 
              (Config.entryPoints[i][1] == GameState3.map.zone))
            {
              GameWorldScreen.hero.placeAt((byte)Config.entryPoints[i][2], (int)Config.entryPoints[i][3], 
                (int)Config.entryPoints[i][4]);
              break;
            }
          }
        }
        // The enter-map request is sent before the task list is set up and the ready message.
        Network.getInstance().sendEnterMap();
        // The task list is created only once; its first creation may confirm the tutorial bubble.
        if (GameWorldScreen.taskList == null)
        {
          GameWorldScreen.taskList = new ObjectList();
          if (GameWorldScreen.tutorialStep >= 0) {
            TutorialBubble.onConfirm(false);
          }
        }
        if ((GameState3.map.id == 1) && (GameWorldScreen.tutorialStep == 14)) {
          GameWorldScreen.setTutorialStep(14, 0);
        }
        Config.titleLines = Fonts.smallFont.wrap(Config.mapName(GameState3.map.id), 70);
        Network.getInstance().sendReady();
        if (GameState3.map.id == 130)
        {
          GameWorldScreen.hero.direction = 0;
          GameWorldScreen.hero.lastDirection = 0;
        }
        else if (GameState3.map.id == 129)
        {
          GameWorldScreen.hero.direction = 2;
          GameWorldScreen.hero.lastDirection = 2;
        }
        if (Player.mountState == 3) {
          Player.mountState = 0;
        }
        if (GameState3.map.isTown()) {
          Player.comboCount = (Player.comboTimer = 0);
        }
        // Each listed map advances hintStage by one step only from the stage before it. For
        // example, on map 17 at level 25 with hintStage 1, the stage becomes 2, levelHints[1] is
        // shown and 2 is sent.
        if ((GameWorldScreen.hero.level < 50) && (GameWorldScreen.hintStage < Strings.levelHints.length))
        {
          byte b1 = 0;
          if ((GameState3.map.id == 9) && (GameWorldScreen.hero.level < 20) && (GameWorldScreen.hintStage <= 0))
          {
            b1 = 1;
            GameWorldScreen.hintStage = 1;
          }
          else if ((GameState3.map.id == 17) && (GameWorldScreen.hintStage <= 1) && (GameWorldScreen.hero.level < 30))
          {
            b1 = 1;
            GameWorldScreen.hintStage = 2;
          }
          else if ((GameState3.map.id == 25) && (GameWorldScreen.hintStage <= 2) && (GameWorldScreen.hero.level < 40))
          {
            b1 = 1;
            GameWorldScreen.hintStage = 3;
          }
          else if ((GameState3.map.id == 33) && (GameWorldScreen.hintStage <= 3))
          {
            b1 = 1;
            GameWorldScreen.hintStage = 4;
          }
          else if ((GameState3.map.id == 41) && (GameWorldScreen.hintStage <= 4))
          {
            b1 = 1;
            GameWorldScreen.hintStage = 5;
          }
          else if ((GameState3.map.id == 49) && (GameWorldScreen.hintStage <= 5))
          {
            b1 = 1;
            GameWorldScreen.hintStage = 6;
          }
          // Checked again because the new stage may have reached the number of hints.
          if ((b1 != 0) && (GameWorldScreen.hintStage < Strings.levelHints.length))
          {
            GameState3.showMessage(Strings.levelHints[(GameWorldScreen.hintStage - 1)]);
            Network.getInstance().send((byte)1, (byte)8, new byte[] { (byte)GameWorldScreen.hintStage });
          }
        }
      }
    }
    catch (Exception ex)
    {
      // Any failure in the load steps is printed and swallowed, so update keeps being called.
      ex.printStackTrace();
    }
  }
  
  public static void clears()
  {
    // Unlike cinitclone, this leaves waiting false and lastIndex 0, and it also zeroes the
    // background settings.
    mapReady = false;
    dataReady = false;
    waiting = false;
    pending = false;
    backgroundId = 0;
    entryMode = 0;
    backgroundParam = 0;
    lastIndex = 0;
    openCount = 0;
  }
}
