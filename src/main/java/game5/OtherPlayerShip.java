/*
 * Shows another player's ship on the map. setAction picks a frame table and a divisor for the
 * frame height, and drawSprite cuts frames out of the ship's item image. drawBase and drawOverlay
 * add shadows, effects and a name label styled by friendship. update runs queued MonsterAi moves,
 * asks the server for the player when the ship has been hidden a while, and snaps it home when no
 * position check passes. onKey, onPressed and onBack open the profile or trade menu or release the
 * target.
 */
package game5;

public final class OtherPlayerShip extends Monster3
  {
    /**
     * Clearing frameWidth makes drawSprite recompute both frame sizes on the next draw, with
     * imageScale as the number of frame rows; action 19 also restarts effectIndex at 0. For
     * example, a 260-pixel image with action 2 gives frames 260/8 = 32 pixels high.
     */
    public void setAction(byte action)
      {
        frameWidth = 0;
        this.action = action;
        switch (action)
          {
            default:
              imageScale = 5;
              frames = AnimationTable.defaultFrames;
              break;
            case 0:
              imageScale = 5;
              frames = AnimationTable.standFrames;
              break;
            case 2:
              imageScale = 8;
              frames = AnimationTable.runFrames;
              break;
            case 4:
              imageScale = 7;
              frames = AnimationTable.skillFrames;
              break;
            case 1:
              imageScale = 7;
              frames = AnimationTable.attackFrames;
              break;
            case 13:
              imageScale = 9;
              frames = UnitSpawn.walkFrames;
              break;
            case 19:
              imageScale = 2;
              frames = AnimationTable.itemFrames;
              effectIndex = 0;
              break;
          }
      }
    /**
     * Fixed frame sizes are set here, so drawSprite keeps them until setAction clears frameWidth.
     * The start position also becomes the spawn and home positions, and the animation starts at a
     * random index below frameSequence.length.
     */
    public OtherPlayerShip(short playerId, byte kind, String playerName, int posX, int posY)
      {
        new ObjectList("Other_Player.vecEffShip");
        frameHeight = 52;
        if (Config.clientVersion == 4)
          {
            setFrameSize(4, 3);
            frameWidth = 100;
          }
        else
          {
            setFrameSize(7, 7);
            frameWidth = 26;
          }
        this.kind = kind;
        this.playerName = playerName;
        this.playerId = playerId;
        this.posX = posX;
        this.posY = posY;
        spawnX = posX;
        spawnY = posY;
        homeX = posX;
        homeY = posY;
        idleTimer = 0;
        frameIndex = GameMath.randomBelow(frameSequence.length);
        animRow = 0;
        nameStyle = 5;
        initState();
      }
    /**
     * Draws the ship and its name label. Style 5 is the default, 4 marks a name in the friends
     * list, and 6 marks an id in friendIds; the id check runs second, so 6 wins when both match.
     */
    public void drawBase(Painter g)
      {
        if (visible == false)
          return;
        byte labelStyle = nameStyle;
        if (Player.friends.size() > 0)
          {
            Friend fr;
            for (int i = 0; i < Player.friends.size(); ++i)
              {
                fr = (Friend) Player.friends.get(i);
                if (fr.name.compareTo(playerName) == 0)
                  {
                    labelStyle = 4;
                    break;
                  }
              }
          }
        if (Player.friendIds.length > 0)
          {
            for (int i = 0; i < Player.friendIds.length; ++i)
              if (playerId == Player.friendIds[i])
                labelStyle = 6;
          }
        // While active with animRow 4, the ship draws the shadow pair. With hasShadow it instead
        // draws the player icons (except on client version 4) and an effect-sheet frame chosen by
        // frameIndex/5, whose height grows with animTick/10.
        if (isShipActive() == true)
          {
            if (animRow == 4)
              {
                if (hasShadow == false)
                  {
                    g.drawImage(shadow, shadowX + 1, shadowY, 3);
                    drawShadow(g, shadowX, shadowY - shadowOffset);
                  }
                else
                  {
                    if (Config.clientVersion != 4)
                      drawPlayerIcons(g, posX);
                    g.drawRegion(Assets.effectSheet.image, 0, frameIndex / 5 % Assets.effectSheet.frameCount * Assets.effectSheet.frameHeight, Assets.effectSheet.frameWidth, Assets.effectSheet.frameHeight - 2 + animTick / 10, 0, posX - 4, posY - ghostTimer, 36);
                  }
              }
            else
              drawSpriteAt(g, 0);
          }
        else
          {
            // For action 19 in animRow 4 the item frame is drawn directly, with transform 2 when
            // flashState is 2; ghostTimer is reset to 0 after every action-19 pass.
            if (action == 19)
              {
                if (animRow == 4)
                  {
                    if (effectIndex >= 0)
                      drawEffect(g, posX, 0, effectIndex);
                    IconRef ref;
                    ref = ItemFactory.load(itemId, ItemFactory.defaultType, (short) 1000);
                    if (ref != null && ref.image != null)
                     g.drawRegion(ref.image, 0, frames[animRow][frameIndex] * frameHeight, frameWidth, frameHeight, flashState == 2 ? 2 : 0, posX, posY - ghostTimer, 33);
                  }
                ghostTimer = 0;
              }

            if (animRow != 4)
              drawSprite(g);
          }
        drawLabel(g, labelStyle, 0);
      }
    /**
     * Uses the same label style and branches as drawBase, except that the no-shadow case draws
     * only the shadow image and the active case uses drawOverlayAt.
     */
    public void drawOverlay(Painter g)
      {
        if (visible == false)
          return;
        byte labelStyle = nameStyle;
        if (Player.friends.size() > 0)
          {
            Friend fr;
            for (int i = 0; i < Player.friends.size(); ++i)
              {
                fr = (Friend) Player.friends.get(i);
                if (fr.name.compareTo(playerName) == 0)
                  {
                    labelStyle = 4;
                    break;
                  }
              }
        }
        if (Player.friendIds.length > 0)
          {
            for (int i = 0; i < Player.friendIds.length; ++i)
              if (playerId == Player.friendIds[i])
                labelStyle = 6;
          }
        if (isShipActive() == true)
          {
            if (animRow == 4)
              {
                if (hasShadow == false)
                  g.drawImage(shadow, shadowX + 1, shadowY, 3);
                else
                  {
                    if (Config.clientVersion != 4)
                      drawPlayerIcons(g, posX);
                    g.drawRegion(Assets.effectSheet.image, 0, frameIndex / 5 % Assets.effectSheet.frameCount * Assets.effectSheet.frameHeight, Assets.effectSheet.frameWidth, Assets.effectSheet.frameHeight - 2 + animTick / 10, 0, posX - 4, posY - ghostTimer, 36);
                  }
              }
            else
              drawOverlayAt(g, 0);
          }
        else
          {
            if (action == 19)
              {
                if (animRow == 4)
                  {
                    if (effectIndex >= 0)
                      drawEffect(g, posX, 0, effectIndex);
                    IconRef ref;
                    ref = ItemFactory.load(itemId, ItemFactory.defaultType, (short) 1000);
                    if (ref != null && ref.image != null)
                      g.drawRegion(ref.image, 0, frames[animRow][frameIndex] * frameHeight, frameWidth, frameHeight, flashState == 2 ? 2 : 0, posX, posY - ghostTimer, 33);
                  }
                ghostTimer = 0;
              }
            if (animRow != 4)
              drawSprite(g);
          }
        drawLabel(g, labelStyle, 0);
      }
    /**
     * Draws the shadow centred on the position and the player mark at the same point with anchor
     * 33.
     */
    public void drawIcons(Painter g)
      {
        g.drawImage(Actor.shadow, posX, posY, 3);
        g.drawImage(Assets.playerMark, posX, posY, 33);
      }
    /**
     * Both branches unlock input; the target is cleared only when this ship is the current target.
     */
    public void onBack()
      {
        if (GameScreen.gameState.hasTarget(this) == true)
          {
            Game.inputLocked = false;
            GameScreen.gameState.clearTarget();
          }
        else
          Game.inputLocked = false;
      }
    /**
     * Keys go to the game state while this ship is targeted and the grid is not busy; otherwise
     * key 2 acts as a press.
     */
    public void onKey(int key)
      {
        if (GameScreen.gameState.hasTarget(this) == true && Game.grid.isBusy() == false)
          GameScreen.gameState.onKey(key);
        else if (key == 2)
          onPressed();
      }
    /**
     * kind 2 opens the profile. Other kinds act on state: 0 opens trade, 1 and 2 show notices, and
     * any other state does nothing.
     */
    public void onPressed()
      {
        if (kind == 2)
          openProfile();
        else if (state == 0)
          openTradeMenu();
        else if (state == 1)
          showMessage(Strings.stateOneNotice, true);
        else if (state == 2)
          showMessage(Strings.stateTwoNotice, true);
      }

    /**
     * Draws the current frame of the ship's item image, or hands drawing to the linked ship when
     * it belongs to the same player.
     */
    private void drawSprite(Painter g)
      {
        if (frames == null)
          return;
        IconRef ref = ItemFactory.load(itemId, ItemFactory.defaultType, (short) 1000);
        int row = animRow;
        // On client version 4 or with spawnFlag set, a present linked ship makes row 1 draw as row
        // 0.
        if (((Config.clientVersion == 4) || (spawnFlag != 0)) && linkedShip != null)
          {
            if (animRow == 1)
              row = 0;
          }
        
        // Out-of-range rows and frame indices fall back to 0, so a shorter table restarts the
        // animation.
        if (row > frames.length - 1)
          row = 0;
        if (frameIndex > frames[row].length - 1)
          frameIndex = 0;

        // Item id 999 is drawn without the ground shadow.
        if (itemId != 999)
          g.drawImage(Assets.shadowImage, posX, posY - 3, 3);
        if (ref != null && ref.image != null)
          {
            // Sizes come from the image only while unset: the full width, and the height divided
            // by imageScale.
            if (frameWidth <= 0 || frameHeight <= 0)
              {
                frameHeight = Image.height(ref.image.handle) / imageScale;
                frameWidth = Image.width(ref.image.handle);
              }
            // ghostTimer lifts the sprite. The source y is the frame number times frameHeight, so
            // frame 3 at height 52 starts at 156.
            final int adjtransY = posY - ghostTimer;
            // the linked ship draws itself in place of this sprite
            if (((Config.clientVersion == 4) || (spawnFlag != 0)) && linkedShip != null && ((Actor) linkedShip).playerId == playerId)
              {
                linkedShip.drawBody(g);
                linkedShip.drawMarks(g);
                linkedShip.drawName(g);
                linkedShip.drawHud(g);
              }
            else
              g.drawRegion(ref.image, 0, frames[row][frameIndex] * frameHeight, frameWidth, frameHeight, shadeColor, posX, adjtransY, 33);
          }
      }
    /**
     * Per-tick update. In animRow 4 only tickDead runs, and only while the ship is active;
     * super.update is still called.
     */
    public void update()
      {
        if (animRow == 4)
          {
            if (isShipActive() == true)
              tickDead();
          }
        else
          {
            if (spawnFlag != 0)
              {
                tickFlash();
                if (animRow != 5) tickAnim();
              }
            tickState();
            if (Config.clientVersion == 3)
              updateTrail();
            // Resyncs while hidden, on every 20th game tick once (Game.now - lastSync)/1000
            // exceeds 10. Integer division turns 10999 into 10, so at least 11000 must pass.
            if (visible == false && Game.tickCount % 20 == 0 && (Game.now - lastSync) / 1000L > 10L)
              {
                lastSync = Game.now;
                Network.get().requestPlayer(playerId);
              }
            // Inactive ships are marked undrawn and update their target, and they idle unless
            // animRow is 2; active ships run tickDead instead.
            if (isShipActive() == false)
              {
                setDrawn(false);
                tickTarget();
                if (animRow != 2) tickIdle();
              }
            else tickDead();
            // The head of moveQueue becomes moveTask and is started before it is removed, so only
            // one task runs at a time.
            if (moveTask == null && moveQueue.size() > 0)
              {
                moveTask = (MonsterAi) moveQueue.get(0);
                beginMove();
                queueMove();
                moveQueue.remove(0);
              }
            // A finished task is dropped, so the next queued one starts on the following tick.
            // Otherwise the task advances whenever the ship is within arriveDistance of spawnX and
            // spawnY on both axes.
            if (moveTask != null)
              {
                if (moveTask.done)
                  moveTask = null;
                else if (GameMath.abs(posX - spawnX) < arriveDistance && GameMath.abs(posY - spawnY) < arriveDistance)
                  {
                    arrive();
                    moveTask.advance();
                  }
              }
            // When any of these checks holds, the ship keeps its place; otherwise it resets below
            // and returns before super.update.
            if (Actor.isBlocked(this) || Actor.overlaps(spawnX, spawnY, frameWidth, frameHeight) || Actor.overlaps(homeX, homeY, frameWidth, frameHeight))
              {
              }
            else
              {
                // no valid position: snap back to the home position
                spawnX = homeX;
                spawnY = homeY;
                posX = spawnX;
                posY = spawnY;
                offsetX = 0;
                offsetY = 0;
                if (animRow != 4)
                  animRow = 0;
                return;
              }
            // Without spawnFlag and outside animRow 2, the target is reset to a free grid cell
            // near the position plus offset.
            if (spawnFlag == 0 && animRow != 2)
              {
                clearTarget();
                setTarget(Game.grid.findFree(posX + offsetX, posY + offsetY));
              }
          }
        super.update();
      }
  }
