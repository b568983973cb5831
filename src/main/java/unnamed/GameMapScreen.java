/*
 * Handles entry into a game map. enter resets shared world, cursor, HUD and sound state and drops
 * several cached singleton screens. onEnter counts its calls and does nothing until loaded and
 * active are both set and either DebugLog holds at most 20 entries or 15 seconds have passed since
 * enter; it then waits out a further delay of calls before doing setup. Setup prunes removed
 * players, restores savedData, stops the local player, applies mode- and map-specific rules,
 * rebuilds the HUD, places the spawn, flushes and syncs the network and may show a tutorial hint.
 * draw paints a black loading screen with a title and an icon or spinner.
 */
package unnamed;

public final class GameMapScreen extends ModeScreen
{
  /**
   * Must be true, together with active, before onEnter does any setup; enter clears it.
   */
  public static boolean loaded = false;

  public static boolean active = false;

  /**
   * True while onEnter counts its delay calls. enter sets it, and it is cleared after more than
   * ten delay calls.
   */
  private static boolean introPhase = true;

  public static boolean ready = false;

  /**
   * Saved map state passed to Game.mapData.loadSaved during setup when it is not null.
   */
  public byte[] savedData;

  public static byte saveSlot = (byte) 0;

  /**
   * Selects the walk-in behaviour in onEnter: 2 may move the player to a map edge, and 1 plays an
   * effect at the player.
   */
  public static byte mode = (byte) 0;

  public static short saveIndex = (short) 0;

  /**
   * Game.frameTime recorded at enter; onEnter divides the elapsed difference by 1000 for its
   * 15-second fallback.
   */
  private long lastTickTime;

  private int tickCount = 0;

  private int introCounter = 0;

  public static byte selectedIndex = (byte) -1;

  /**
   * Incremented on each enter; as a byte it wraps from 127 to -128.
   */
  private static byte frameCounter = (byte) 0;

  public byte savedTab = (byte) -1;

  static
  {
    Static.regClass(8);
    cinitclone();
  }

  public static void cinitclone()
  {
    loaded = false;
    active = false;
    introPhase = true;
    ready = false;
    mode = (byte) 0;
    selectedIndex = (byte) -1;
    frameCounter = (byte) 0;
  }

  public final void setMode()
  {
    Game.screenMode = 2;
  }

  public final void enter()
  {
    frameCounter = (byte)(frameCounter + 1);
    loaded = false;
    Game.mapUi.hudVisible = false;
    introPhase = true;
    GameWorldScreen.autoAim = true;
    GameWorldScreen.showGrid = false;
    GameWorldScreen.blockInput = false;
    // Stage assets are cleared in two steps: step 1 runs before the base enter and step 2 after
    // the per-map resets.
    GameWorldScreen.clearStageAssets(1);
    super.enter();
    if (Game.paused)
      BaseHandler.pausedView = null;
    // Starts the clock for onEnter's 15-second fallback.
    this.lastTickTime = Game.frameTime;
    if (Cursor.dragging)
      Cursor.dragging = false;
    Game.soundPlayer.stop();
    GameWorldScreen.effects.clear();
    GameWorldScreen.numbers.clear();
    GameWorldScreen.movingObjects.clear();
    GameWorldScreen.spectating = false;
    GameWorldScreen.spectateTarget = null;
    Cursor.pointerMenu.clear();
    this.tickCount = 0;
    this.introCounter = 0;
    Game.hudPanel = null;
    GameWorldScreen.statusIcon = null;
    GameWorldScreen.bigBossList.clear();
    // Special maps drop the current focus target, the marker and both pages.
    if (Game.mapData.isSpecialMap() == true)
    {
      Cursor.focusTarget = null;
      TargetMarker.current = null;
      BaseHandler.firstPage = null;
      BaseHandler.secondPage = null;
    }
    // Maps 988 to 995 use cursor kind 1, and maps 997, 999, 1000 and 1001 use kind 0. Any other
    // map keeps the current kind.
    if ((Game.mapData.mapId >= 988) && (Game.mapData.mapId <= 995))
      Cursor.cursorKind = 1;
    else if ((Game.mapData.mapId == 999) || (Game.mapData.mapId == 997) || (Game.mapData.mapId == 1000) || (Game.mapData.mapId == 1001))
      Cursor.cursorKind = 0;
    GameWorldScreen.clearStageAssets(2);
    // Drops the cached screens. For CharCreateScreen this means getInstance builds a new screen
    // the next time it is called.
    ScreenManager.instance = null;
    CharCreateScreen.instance = null;
    ShopScreen.instance = null;
    GradeSelectScreen.instance = null;
    BattleQueueDialog.instance = null;
    Session.instance = null;
    ItemActionPanel.instance = null;
    TradeWindow.instance = null;
    CraftPanel.instance = null;
    EventScene.active = false;
    ready = false;
  }

  public final void onEnter()
  {
    try
    {
      // The HUD panel is set and refreshed on every call, even while setup is still waiting.
      Hud.setPanel(Hud.mainPanel);
      Hud.refresh();
      this.tickCount += 1;
      // Finish entering once the log queue is short or 15 seconds have passed
      if ((loaded) && (active) && ((DebugLog.log.size() <= 20) || ((Game.frameTime - this.lastTickTime) / 1000L > 15L)))
      {
        GameWorldScreen.clearStageAssets(3);
        // Let a few frames pass before setting up the map
        if (introPhase)
        {
          // The delay ends on the call where the counter passes 10. That call and the ten before
          // it all return early, so the delay spans 11 calls.
          this.introCounter += 1;
          if (this.introCounter > 10)
          {
            introPhase = false;
            this.introCounter = 0;
          }
          return;
        }
        // The index steps back after each removal so that the element shifted into slot i is still
        // checked.
        for (int i = 0; i < GameWorldScreen.players.size(); i++)
        {
          Actor player;
          if ((player = (Actor)GameWorldScreen.players.get(i)) == null)
          {
            GameWorldScreen.players.remove(player);
            i--;
          }
          else if (player.disposed)
          {
            GameWorldScreen.players.remove(player);
            i--;
          }
        }
        // Saved state is restored before the player's movement is reset.
        if (this.savedData != null)
          Game.mapData.loadSaved(this.savedData);
        ((Actor)GameWorldScreen.playerData).route = null;
        GameWorldScreen.playerData.pendingTarget = null;
        GameWorldScreen.playerData.lastPath = null;
        GameWorldScreen.playerData.pathIndex = 0;
        GameWorldScreen.playerData.stopMoving();
        GameWorldScreen.playerData.idleTime = 0;
        GameWorldScreen.playerData.targetX = GameWorldScreen.playerData.x;
        GameWorldScreen.playerData.targetY = GameWorldScreen.playerData.y;
        GameWorldScreen.clearStageAssets(4);
        Actor owner;
        // With returnHome set, the actor found by the player's ownerId is sent to the player's
        // position.
        if ((GameWorldScreen.playerData.returnHome) && ((owner = Actor.findById(((Actor)GameWorldScreen.playerData).ownerId)) != null))
          owner.moveTo(GameWorldScreen.playerData.x, GameWorldScreen.playerData.y);
        Cursor.selX = -1;
        Cursor.selY = -1;
        Cursor.dragFrom.dx = 0;
        Cursor.dragFrom.dy = 0;
        Cursor.dragFrom.state = 0;
        Cursor.dragTo.dx = 0;
        LocalPlayer.setBusy(false);
        // Mode 3 picks a random spawn point, keeps its index in LocalPlayer.lastRandomIndex, and
        // builds a route between it and the player's tile with a limit of 200.
        if (Config.mode == 3)
        {
          LocalPlayer.lastRandomIndex = MathUtil.randomBelow(Actor.spawnPoints.length);
          ((Actor)GameWorldScreen.playerData).route = Game.mapData.findRoute(Actor.spawnPoints[LocalPlayer.lastRandomIndex][0], Actor.spawnPoints[LocalPlayer.lastRandomIndex][1], GameWorldScreen.playerData.x / Config.tileSize, GameWorldScreen.playerData.y / Config.tileSize, 200, GameWorldScreen.playerData);
        }
        if (Config.mode == 4)
        {
          // Mode 4 looks for the first skill whose kind3 is 4.
          Skill found = null;
          for (int k = 0; k < LocalPlayer.skillList.size(); k++)
          {
            Skill skill;
            if ((skill = (Skill)LocalPlayer.skillList.get(k)).kind3 == 4)
            {
              found = skill;
              break;
            }
          }
          if (found != null)
          {
            UnitInfo unitInfo;
            (unitInfo = new UnitInfo(found.itemType, found.iconId)).spawnX = found.spawnX;
            unitInfo.spawnY = found.spawnY;
            unitInfo.enabled = false;
            TileSlot slot;
            // In each bar, the first slot visited that holds a unit of kindId 0 gets the new unit,
            // and every later such slot is emptied.
            for (int j = 0; j < LocalPlayer.skillBars.length; j++)
            {
              boolean first = true;
              for (int m = 0; m < LocalPlayer.skillBars[j].length; m++)
              {
                // Visit column 2 first and column 0 in its place
                int n = m;
                // For a bar of four columns the visit order is 2, 1, 0, 3.
                if (m == 0)
                  n = 2;
                else if (n == 2)
                  n = 0;
                if (((slot = LocalPlayer.skillBars[j][n]).unit != null) && (slot.unit.kindId == 0))
                  if (first)
                  {
                    first = false;
                    LocalPlayer.skillBars[j][n].assign(unitInfo, unitInfo.spawnY);
                  }
                  else
                  {
                    LocalPlayer.skillBars[j][n].unit = null;
                  }
              }
            }
          }
          else
          {
            // Without such a skill, every occupied slot in every bar is emptied.
            for (int k = 0; k < LocalPlayer.skillBars.length; k++)
              for (int j = 0; j < LocalPlayer.skillBars[k].length; j++)
              {
                TileSlot slot;
                if ((slot = LocalPlayer.skillBars[k][j]).unit != null)
                  LocalPlayer.skillBars[k][j].unit = null;
              }
          }
        }
        else if ((GameWorldScreen.playMode == 0) && (Config.walkIn) && (Game.mapData.mapId != 157) && (Game.mapData.mapId != 159) && (Game.mapData.mapId != 161))
          if (mode == 2)
          {
            // Walk-in applies only in play mode 0, with Config.walkIn on, outside maps 157, 159
            // and 161. Mode 2 acts only when the player is within 100 pixels of the left or right
            // edge.
            if ((GameWorldScreen.playerData.x < 100) || (GameWorldScreen.playerData.x > Game.mapData.mapWidth - 100))
            {
              // k is x snapped down to a multiple of 24 (50 gives 48). It serves as the route
              // start and as the fallback position.
              int k = GameWorldScreen.playerData.x / 24 * 24;
              if (GameWorldScreen.playerData.x < 100)
                GameWorldScreen.playerData.x = 0;
              else
                GameWorldScreen.playerData.x = (Game.mapData.mapWidth - Config.tileSize);
              GameWorldScreen.playerData.targetX = GameWorldScreen.playerData.x;
              GameWorldScreen.playerData.targetY = GameWorldScreen.playerData.y;
              ((Actor)GameWorldScreen.playerData).route = Game.mapData.findRoute(k / Config.tileSize, GameWorldScreen.playerData.y / Config.tileSize, GameWorldScreen.playerData.x / Config.tileSize, GameWorldScreen.playerData.y / Config.tileSize, 20, GameWorldScreen.playerData);
              GameWorldScreen.playerData.animState = 1;
              LocalPlayer.stuck = false;
              // If there is no route, or it is longer than 20 steps, the player is put back at k.
              if ((((Actor)GameWorldScreen.playerData).route == null) || (((Actor)GameWorldScreen.playerData).route.length > 20))
              {
                GameWorldScreen.playerData.x = k;
                LocalPlayer.stuck = true;
              }
            }
          }
          else if (mode == 1)
            GameWorldScreen.addShortEffect((short)32, 0, GameWorldScreen.playerData.x, GameWorldScreen.playerData.y, ((Actor)GameWorldScreen.playerData).ownerId, ((Actor)GameWorldScreen.playerData).level, (byte)GameWorldScreen.playerData.faceDir, GameWorldScreen.playerData);
        LocalPlayer.stuck = false;
        // The HUD panel is recreated if enter cleared it, then given the saved slot and index.
        if (Game.hudPanel == null)
          Game.hudPanel = new Menus();
        Game.hudPanel.setSlot(saveSlot, saveIndex);
        if ((GameWorldScreen.lowerLayer != null) && (GameWorldScreen.lowerLayer.kind == 1) && (Game.hudPanel != null))
          Game.hudPanel.showDefault();
        // Modes 8 and 12 start an event scene or a tutorial at step 0, and both drop the pet.
        if (Config.mode == 8)
        {
          EventScene.start((byte)0);
          EventScene.reset();
          LocalPlayer.pet = null;
        }
        if (Config.mode == 12)
        {
          Tutorial.start((byte)0);
          LocalPlayer.pet = null;
        }
        Config.savedTab = this.savedTab;
        Game.mapStateTimer.reset();
        Cursor.frameSkip = 0;
        // Sets the HUD top at three quarters of the screen height, dividing first: a height of 320
        // gives 80*3 = 240.
        Game.hudY = (GameCanvas.screenHeight / 4 * 3);
        // The title box width is the map name width plus 20, raised to at least 100: a 60-pixel
        // name gives 80, which becomes 100.
        if ((Cursor.hudBottom = Fonts.titleFont.stringWidth(Config.mapName(Game.mapData.mapId)) + 20) < 100)
          Cursor.hudBottom = 100;
        int i;
        // The first mapSpawns row matching both the map id and the variant supplies columns 2 to 4
        // to placeAt; later matches are ignored.
        if ((Config.mapSpawns != null) && (GameWorldScreen.playMode == 0))
          for (i = 0; i < Config.mapSpawns.length; i++)
            if ((Config.mapSpawns[i][0] == Game.mapData.mapId) && (Config.mapSpawns[i][1] == Game.mapData.mapVariant))
            {
              GameWorldScreen.playerData.placeAt((byte)Config.mapSpawns[i][2], (int)Config.mapSpawns[i][3], (int)Config.mapSpawns[i][4]);
              break;
            }
        Network.getInstance().flush();
        // If the command queue is null it is created here, and when lastLevel is at least 0 at
        // that point the action bar is hidden.
        if (GameWorldScreen.commandQueue == null)
        {
          GameWorldScreen.commandQueue = new ObjectList();
          if (GameWorldScreen.lastLevel >= 0)
            ActionBar.setVisible(false);
        }
        if ((Game.mapData.mapId == 1) && (GameWorldScreen.lastLevel == 14))
          GameWorldScreen.queueCommand(14, 0);
        // Wraps the map name at width 70 for the title lines.
        Config.mapTitleLines = Fonts.smallFont.wrapText(Config.mapName(Game.mapData.mapId), 70);
        Network.getInstance().sync();
        if (Game.mapData.mapId == 130)
        {
          GameWorldScreen.playerData.faceState = 0;
          GameWorldScreen.playerData.faceDir = 0;
        }
        else if (Game.mapData.mapId == 129)
        {
          GameWorldScreen.playerData.faceState = 2;
          GameWorldScreen.playerData.faceDir = 2;
        }
        if (LocalPlayer.gameState == 3)
          LocalPlayer.gameState = 0;
        if (Game.mapData.isSpecialMap())
        {
          LocalPlayer.targetX = 0;
          LocalPlayer.targetY = 0;
        }
        // Hints advance one step at a time. Each map matches only when lastState is at most the
        // previous step, and then moves it to the next step. Example: on map 17 with lastState 1
        // and hp 25, lastState becomes 2, hints[1] is shown and the byte 2 is sent.
        if ((GameWorldScreen.playerData.hp < 50) && (GameWorldScreen.lastState < Strings.tutorialHints.length))
        {
          boolean showHint = false;
          if ((Game.mapData.mapId == 9) && (GameWorldScreen.playerData.hp < 20) && (GameWorldScreen.lastState <= 0))
          {
            showHint = true;
            GameWorldScreen.lastState = 1;
          }
          else if ((Game.mapData.mapId == 17) && (GameWorldScreen.lastState <= 1) && (GameWorldScreen.playerData.hp < 30))
          {
            showHint = true;
            GameWorldScreen.lastState = 2;
          }
          else if ((Game.mapData.mapId == 25) && (GameWorldScreen.lastState <= 2) && (GameWorldScreen.playerData.hp < 40))
          {
            showHint = true;
            GameWorldScreen.lastState = 3;
          }
          else if ((Game.mapData.mapId == 33) && (GameWorldScreen.lastState <= 3))
          {
            showHint = true;
            GameWorldScreen.lastState = 4;
          }
          else if ((Game.mapData.mapId == 41) && (GameWorldScreen.lastState <= 4))
          {
            showHint = true;
            GameWorldScreen.lastState = 5;
          }
          else if ((Game.mapData.mapId == 49) && (GameWorldScreen.lastState <= 5))
          {
            showHint = true;
            GameWorldScreen.lastState = 6;
          }
          // Checked again because the new step may have reached the array's length.
          if ((showHint) && (GameWorldScreen.lastState < Strings.tutorialHints.length))
          {
            Game.showMessage(Strings.tutorialHints[(GameWorldScreen.lastState - 1)]);
            Network.getInstance().sendCommand((byte)1, (byte)8, new byte[] { (byte)GameWorldScreen.lastState });
          }
        }
      }
    }
    catch (Exception e)
    {
      // An exception stops the rest of this call's work and is only printed.
      e.printStackTrace();
    }
  }

  public static void clears()
  {
    // Unlike cinitclone, this leaves introPhase false and selectedIndex 0, and it also zeroes
    // saveSlot and saveIndex.
    loaded = false;
    active = false;
    introPhase = false;
    ready = false;
    saveSlot = (byte) 0;
    mode = (byte) 0;
    saveIndex = (short) 0;
    selectedIndex = (byte) 0;
    frameCounter = (byte) 0;
  }

  public final void draw(ScreenGraphics g)
  {
    try
    {
      Game.drawBackground(g);
      g.setColor(0);
      // Fills the whole screen black over the drawn background.
      g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      // When not paused, it draws the title and the loading icon at frame Hud.loadingFrame, 30
      // pixels in from the bottom-right corner. When paused, the spinner frame cycles with
      // frameTick and sits flush in that corner.
      if (!Game.paused)
        Hud.drawTitle(g, GameCanvas.halfWidth);
      if (!Game.paused)
      {
        BaseHandler.loadingIcon.drawFrame(Hud.loadingFrame, GameCanvas.screenWidth - 30, GameCanvas.screenHeight - 30, 0, 3, g);
        return;
      }
      Footer.spinner.drawFrame(Game.frameTick % Footer.spinner.frameCount, GameCanvas.screenWidth - Footer.spinner.frameWidth, GameCanvas.screenHeight - Footer.spinner.frameHeight, 0, 3, g);
      return;
    }
    catch (Exception e)
    {
      // Drawing errors are printed, and the frame is left as far as it was drawn.
      e.printStackTrace();
    }
  }
}
