/*
 * Monster is an enemy that places its glyph on the map when built, takes a per-type sprite layout
 * from setAction, and draws itself each frame through render(Painter). For kinds other than 98 and
 * 99, that render then calls render(g, layer, 0) for the health bar, icons and name tag. update
 * refreshes stats and, at difficulty 4, calls wander to bob the sprite. interact sends a tap to a
 * menu, a dialog or a network interact message depending on kind. spriteTable is static and shared
 * by every instance; findSpriteIndex picks the row that places attack effects.
 */
package game11;

public final class Monster extends Enemy
{
  public Monster(String string, String string2, short a_id, short a_x, short a_y, byte a_char, byte a_col, byte a_row)
  {
    // The constructor writes the glyph into GameState.mapData at the spawn cell before any
    // per-type setup. mode comes from a_row: 1 draws through drawSpecial and 0 draws from the icon
    // sheet.
    name = string;
    label = string2;
    id = a_id;
    posX = a_x;
    posY = a_y;
    group = 2;
    mode = a_row;
    maxHp = 100;
    hp = 100;
    xp = 0;
    status = 0;
    GameState.mapData.place(a_x, a_y, a_char, a_col);
    // phase is a random start offset added to the frame counter, so monsters created on the same
    // frame do not animate in lockstep.
    phase = (byte)MathUtil.randomBelow(7);
    layer = 5;
    bobStep = 4;
    initState();
  }
  
  /**
   * Stores the type and sheet column count and picks layout values per type. frameDivisor is reset
   * to 7 on every call, so a type-66 value of 12 does not carry over to the next type. Type 66
   * also sets pauseTicks to 3, which lowers the shadow in render by 3 pixels.
   */
  public final void setAction(byte action, byte spr)
  {
    monsterType = action;
    columns = spr;
    frameDivisor = 7;
    if (monsterType == 36)
    {
      poseRow = 12;
      return;
    }
    if (monsterType == 18)
    {
      poseRow = 18;
      return;
    }
    if (monsterType == 30)
    {
      labelOffset = -8;
      poseRow = 3;
      return;
    }
    if (monsterType == 31)
    {
      labelOffset = -10;
      poseRow = 13;
      return;
    }
    if (monsterType == 66)
    {
      pauseTicks = 3;
      frameDivisor = 12;
      return;
    }
    if (monsterType == 68)
    {
      poseRow = 6;
      return;
    }
  }
  
  public final void render(Painter g)
  {
    if ((kind == 1) || (kind == 98)) {
      // The shadow's y follows bobOffset / 10 and pauseTicks, so it moves with the bobbing sprite.
      g.drawImage(Enemy.shadowImage, posX + 1, posY - 3 - bobOffset / 10 + pauseTicks, 3);
    }
    if (mode == 1)
    {
      drawSpecial(g, 0);
    }
    else if (mode == 0)
    {
      IconImage icon;
      if ((icon = Flags.lookupIcon(monsterType, Flags.table, (short)5000)).loader != null)
      {
        // A frameHeight of 0 means the sheet has not been measured yet. Sizes are taken once, when
        // the image is first loaded; for example, a 96-pixel-wide sheet with 4 columns gives a
        // frameWidth of 24.
        if (frameHeight == 0)
        {
          frameWidth = ImageLoader.frameWidthOf(icon.loader.image) / columns;
          frameHeight = ImageLoader.frameHeightOf(icon.loader.image);
        }
        // Frames are stacked vertically at steps of frameWidth. For example, phase 3, frame 70,
        // divisor 7 and 4 columns give (3 + 10) % 4 = 1, so srcY = frameWidth. A negative
        // bobOffset shortens the region, and the bottom anchor (33) keeps it resting on posY.
        g.drawRegion(icon.loader, 0, (phase + GameState.frame / frameDivisor) % columns * frameWidth, frameHeight, frameWidth + bobOffset / 10, 0, posX, posY, 33);
      }
      if (kind == 99)
      {
        int loopY = 0;
        if (Format.difficulty == 4) {
          loopY = 3;
        }
        FontSet.TextRenderer.drawText(g, new StringBuffer().append(Format.format(Format.defaultLabel)).toString(), posX, posY - 22 - bobOffset / 10 - loopY, 2);
      }
      else
      {
        IconImage badge;
        if ((kind == 98) && (GameScreen.sessionState != null))
        {
          if ((badge = PotionTable.findById(GameScreen.sessionState.slotId)) != null) {
            if (badge.loader != null)
            {
              int loopY = 0;
              // On odd animation steps the badge shifts 2 pixels left, giving it a small bounce.
              if ((phase + GameState.frame / frameDivisor) % 2 == 1) {
                loopY = -2;
              }
              // A frameCount of -1 marks a badge that is not loaded yet, so it is loaded on its
              // first draw.
              if (badge.frameCount == -1) {
                badge.load();
              }
              if (badge.frameCount <= 1) {
                g.drawImage(badge.loader, posX + loopY + 2, posY - 52, 3);
              } else {
                // the last frame is held longer than the others
                if (frameIndex >= badge.frameCount - 1) {
                  // The last frame advances after more than 15 ticks and the others after more
                  // than 3. For a 3-frame badge, frames 0 and 1 show for about 4 ticks each and
                  // frame 2 for about 16, then it wraps to 0. abs also lets the frame counter move
                  // backwards.
                  if (MathUtil.abs(GameState.frame - lastFrameTick) > 15)
                  {
                    frameIndex++;
                    if (frameIndex >= badge.frameCount) {
                      frameIndex = 0;
                    }
                    lastFrameTick = GameState.frame;
                  }
                } else if (MathUtil.abs(GameState.frame - lastFrameTick) > 3)
                {
                  frameIndex++;
                  if (frameIndex >= badge.frameCount) {
                    frameIndex = 0;
                  }
                  lastFrameTick = GameState.frame;
                }
                g.drawRegion(badge.loader, 0, frameIndex * badge.frameSize, badge.frameSize, badge.frameSize, 0, posX + loopY + 2, posY - 52, 3);
              }
            }
          }
        }
      }
      // attackState 1 draws the still frame set*3. State 2 alternates between set*3+1 and set*3+2
      // every 4 ticks. The bob factor column moves the effect up and down by that many pixels on
      // alternate steps. spriteIndex comes from findSpriteIndex and otherwise stays 0.
      if (attackState > 0)
      {
        if (attackState == 1)
        {
          BaseHandler.effectSprites.drawFrame(0 + spriteTable[spriteIndex][3] * 3, posX + spriteTable[spriteIndex][1], posY + spriteTable[spriteIndex][2] - 3 + (phase + GameState.frame / 7) % 2 * spriteTable[spriteIndex][4], 0, 24, g);
        }
        if (attackState == 2) {
          BaseHandler.effectSprites.drawFrame(1 + GameState.frame / 4 % 2 + spriteTable[spriteIndex][3] * 3, posX + spriteTable[spriteIndex][1], posY + spriteTable[spriteIndex][2] - 3 + (phase + GameState.frame / 7) % 2 * spriteTable[spriteIndex][4], 0, 24, g);
        }
      }
    }
    if ((kind != 99) && (kind != 98)) {
      render(g, layer, 0);
    }
  }
  
  /**
   * Draws nothing when GameScreen.isDisabled(0) is true, for kinds 98 and 99, or in variant 0
   * while this monster is the current target. The bar sits above the sprite at posY - labelGap -
   * frameWidth - 18, or 5 pixels lower when status is 4.
   */
  public final void render(Painter g, byte tagLayer, int variant)
  {
    if (GameScreen.isDisabled((byte)0)) {
      return;
    }
    if ((GameScreen.target != null) && (GameScreen.target == this) && (variant == 0)) {
      return;
    }
    if ((kind == 99) || (kind == 98)) {
      return;
    }
    int loopX = 0;
    if (status == 4) {
      loopX = 5;
    }
    int loopY;
    loopY = posY - labelGap - frameWidth - 18 + loopX;
    // Wide bars are built from 4-pixel end caps and 40-pixel middle strips, with the last strip
    // taking the remainder. For example, barWidth 100 gives (100 - 8) / 40 = 2, so strips 0 and 1
    // are 40 wide and strip 2 is 92 % 40 = 12 wide. Narrower bars draw the whole 51-pixel image
    // centred.
    if (barWidth > 51)
    {
      g.drawRegion(BaseHandler.hpBarImage, 0, 2, 4, 13, 0, posX - barWidth / 2 + 2, loopY + 6, 3);
      g.drawRegion(BaseHandler.hpBarImage, 47, 2, 4, 13, 0, posX + barWidth / 2 - 2, loopY + 6, 3);
      int lastSegment = (barWidth - 8) / 40;
      for (int segment = 0; segment <= (barWidth - 8) / 40; segment++) {
        if (segment == lastSegment) {
          g.drawRegion(BaseHandler.hpBarImage, 4, 2, (barWidth - 8) % 40, 13, 0, posX - barWidth / 2 + 4 + 20 + segment * 40 - 20 + (barWidth - 8) % 40 / 2, loopY + 6, 3);
        } else {
          g.drawRegion(BaseHandler.hpBarImage, 4, 2, 40, 13, 0, posX - barWidth / 2 + 4 + 20 + segment * 40, loopY + 6, 3);
        }
      }
    }
    else
    {
      g.drawRegion(BaseHandler.hpBarImage, 0, 2, 51, 13, 0, posX, loopY + 6, 3);
    }
    int iconX = posX;
    // While hovering, the item icon moves 10 pixels left to make room for the count. The count
    // then sits 20 pixels right of the icon, or at posX when there is no icon.
    if (hoverTicks > 0) {
      iconX -= 10;
    }
    if (itemIndex > -1)
    {
      drawIcon(g, iconX);
      iconX += 20;
    }
    else
    {
      iconX = posX;
    }
    // The count blinks: it is hidden for 2 of every 14 frames.
    if ((hoverTicks > 0) && (GameState.frame % 14 < 12)) {
      drawCount(g, iconX);
    }
    if (variant == 1) {
      BaseHandler.drawNameTag(g, name, posX, loopY, 2, tagLayer, 7);
    } else {
      BaseHandler.drawNameTag(g, name, posX, loopY, 2, tagLayer);
    }
    drawBadge(g);
  }
  
  /**
   * Only kind 1 gets an icon. The crop limits clipHeight by frameWidth and clipWidth by
   * frameHeight, matching the stacked-frame layout that render uses. The crop is centred on
   * frameHeight / 2, shifted by labelOffset, and starts at row poseRow.
   */
  public final void renderIcon(Painter g, int x, int y, int anchor)
  {
    if (kind != 1) {
      return;
    }
    if (mode == 1)
    {
      Enemy.drawShadow(g, appearance, appearanceColors, appearancePose, x, y + 38, anchor);
      return;
    }
    IconImage icon;
    if ((icon = Flags.lookupIcon(monsterType, Flags.table, (short)5000)).loader != null)
    {
      if (frameHeight == 0)
      {
        frameWidth = ImageLoader.frameWidthOf(icon.loader.image) / columns;
        frameHeight = ImageLoader.frameHeightOf(icon.loader.image);
      }
      // crop the frame to at most 18x18
      int clipHeight = 18;
      int clipWidth = 18;
      if (18 > frameWidth) {
        clipHeight = frameWidth;
      }
      if (18 > frameHeight) {
        clipWidth = frameHeight;
      }
      g.drawRegion(icon.loader, frameHeight / 2 - clipWidth / 2 + labelOffset, poseRow, clipWidth, clipHeight, 0, x, y, 3);
    }
  }
  
  /**
   * A monster with id -119 never bobs. Otherwise each call has a 1-in-40 chance of picking a
   * random direction. The bounds then flip the step, so starting from 0 the offset moves in steps
   * of 4 and stays between -52 and 4.
   */
  public final void wander()
  {
    if (id == -119) {
      return;
    }
    if (MathUtil.randomBelow(40) == 0) {
      if (MathUtil.randomBelow(2) == 0) {
        bobStep = 4;
      } else {
        bobStep = -4;
      }
    }
    if ((bobOffset > 0) && (bobStep > 0)) {
      bobStep = -4;
    } else if ((bobOffset < -50) && (bobStep < 0)) {
      bobStep = 4;
    }
    bobOffset += bobStep;
  }
  
  /**
   * Only a kind-99 monster that is the current target flushes the network sender, and only once
   * every 100 frames.
   */
  public final void update()
  {
    refreshStats();
    applyTag(textTag);
    if (Format.difficulty == 4) {
      wander();
    }
    if ((GameScreen.target != null) && (GameScreen.target == this))
    {
      if (kind == 99) {
        if (GameState.frame % 100 == 0) {
          NetSender.get().flush();
        }
      }
    }
  }
  
  /**
   * For kind 98, the interact message is sent only when the local party id matches the session's
   * party id; otherwise a Dialog for the session opens. Nothing happens when sessionState is null.
   * Kinds 1 and 2 open the menu, and all other kinds send an interact message.
   */
  public final void interact()
  {
    if (kind == 98)
    {
      if (GameScreen.sessionState != null) {
        if ((GameScreen.world.party != null) && (GameScreen.world.party.partyId == GameScreen.sessionState.partyId)) {
          NetSender.get().sendInteract(id);
        } else {
          Dialog dialog = new Dialog();
          dialog.setSession(GameScreen.sessionState);
          GameState.openDialog(dialog);
        }
      }
    }
    else if ((kind == 2) || (kind == 1)) {
      openMenu();
    } else {
      NetSender.get().sendInteract(id);
    }
  }
  
  public final Button getPanel()
  {
    return GameScreen.menuCommand;
  }
  
  /**
   * The tap is fired only when Colors.pending holds at most one entry, and Colors.lastAction is
   * then reset to 0.
   */
  public final void onTick()
  {
    if (Colors.pending.size() <= 1) {
      onEvent(2);
      Colors.lastAction = 0;
    }
  }
  
  public final void onEvent(int eventId)
  {
    if (eventId == 2) {
      interact();
    }
  }
  
  public final int getKind()
  {
    return kind;
  }
  
  /**
   * Searches only while attacking and takes the first row whose type matches. With no match,
   * spriteIndex keeps its previous value.
   */
  public final void findSpriteIndex()
  {
    if ((attackState == 1) || (attackState == 2)) {
      for (int loopX = 0; loopX < spriteTable.length; loopX++) {
        if (monsterType == spriteTable[loopX][0])
        {
          spriteIndex = loopX;
          return;
        }
      }
    }
  }

  public static void cinitclone()
  {
    // rows: monster type, x offset, y offset, effect frame set, bob factor
    spriteTable = new int[][] {
      { 1 , 8 , -19 , 0 , 1 },
      { 2 , 2 , -24 , 1 , 1 },
      { 3 , 8 , -21 , 1 , 1 },
      { 36 , 10 , -22 , 3 , 1 },
      { 35 , -10 , -23 , 4 , 1 },
      { 34 , 5 , -20 , 0 , 1 },
      { 33 , -1 , -22 , 1 , 1 },
      { 32 , -7 , -25 , 1 , 1 },
      { 29 , 6 , -19 , 3 , 1 },
      { 28 , 8 , -24 , 4 , 1 },
      { 27 , -8 , -17 , 2 , 0 },
      { 22 , 4 , -25 , 0 , 1 },
      { 21 , 10 , -20 , 1 , 1 },
      { 20 , 8 , -22 , 1 , 1 },
      { 19 , -8 , -12 , 2 , 0 },
      { 18 , 8 , -20 , 0 , 1 },
      { 17 , 0 , -10 , 2 , 0 },
      { 16 , 8 , -24 , 3 , 1 },
      { 15 , -8 , -17 , 2 , 0 },
      { 14 , 10 , -21 , 4 , 1 },
      { 13 , -12 , -17 , 2 , 0 },
      { 12 , 10 , -25 , 1 , 1 },
      { 11 , -2 , -23 , 1 , 1 },
      { 10 , -8 , -17 , 2 , 0 },
      { 9 , -2 , -19 , 1 , 1 },
      { 37 , 7 , -27 , 3 , 1 },
      { 38 , 4 , -25 , 4 , 1 },
      { 39 , 6 , -27 , 1 , 1 },
      { 60 , 16 , -10 , 2 , 0 },
      { 59 , 6 , -22 , 0 , 1 },
      { 58 , 6 , -22 , 3 , 1 }
    };
  }
  
  /**
   * After this, cinitclone must run again before any attack effect is drawn, because render
   * indexes spriteTable.
   */
  public static void clears()
  {
    spriteTable = null;
  }
  
  static
  {
    Static.regClass(74);
    cinitclone();
  }
  
  private byte mode;
  private byte phase;
  /**
   * Game frames per animation step in render.
   */
  private int frameDivisor = 7;
  private int poseRow = 0;
  private int labelOffset = 0;
  private int spriteIndex;
  /**
   * Selects the drawing and interaction branch; kinds 1, 2, 98 and 99 have special handling.
   */
  public byte kind = 0;
  private static int[][] spriteTable;
  /**
   * Tick of the last badge frame change, used with frameIndex to time the badge animation.
   */
  private int lastFrameTick = 0;
  private int frameIndex = 0;
}
