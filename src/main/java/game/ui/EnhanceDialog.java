/*
 * A centred modal dialog that shows the item stored under key "7" and plays a timed enhancement
 * animation run by a small phase machine. In phase 0 the dialog is idle: a 21-tick idle cycle
 * loops, and the buttons are drawn and take input. Pressing start sends a request and enters phase
 * 2. Phase 2 keeps the idle look without buttons and falls back to phase 0 after 80 ticks, unless
 * start() with type 16 or 17 first switches to phase 1. Phase 1 plays a reveal whose length is the
 * frameRows table. updateFrame advances and wraps frame once per tick, before drawDialog uses it
 * as a table index.
 */
package game.ui;

public final class EnhanceDialog
  extends Effect
{
  /**
   * Static slot that clears() sets to null; nothing in this class assigns it.
   */
  public static EnhanceDialog instance;
  /**
   * Text passed to start(); it is shown through GameState.showMessage only when a phase-1
   * animation finishes.
   */
  private String message = "";
  /**
   * Item stored under key "7" in the game state's items, kept only when its plusDisplayMode is 1;
   * while it is null, the plus-level and description lines are not drawn.
   */
  private GameItem target;
  private Button button;
  /**
   * Tick counter that indexes frameOffsets in phases 0 and 2 and frameRows in phase 1; updateFrame
   * wraps it at the length of the table in use.
   */
  private int frame;
  /**
   * Vertical shift of the animation centre below the panel middle: 10 in touch mode, 22 otherwise.
   */
  private int offsetY = 0;
  /**
   * Idle cycle of sprite rows for enhanceFrames[6]: 7 ticks each of rows 0, 1 and 2, 21 entries in
   * all; row r is the 48x50 region at y = 50 * r.
   */
  private int[] frameOffsets = {
    0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2 };
  /**
   * Row sequence for the 178-tick phase-1 animation; its length also decides when effects spawn
   * and when the animation ends.
   */
  private int[] frameRows = {
    0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2,
    0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2,
    0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2,
    1, 1, 1, 1, 1, 2, 2, 2, 2, 0, 0, 0, 0,
    1, 1, 1, 2, 2, 2, 0, 0,
    1, 1, 2, 2, 0,
    1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0,
    1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0,
    1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0,
    0, 0, 0, 0, 0, 0,
    1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2 };
  /**
   * 0 is idle with buttons, 1 is the animation running, 2 is waiting after the start request.
   */
  private int phase;
  /**
   * Current side lengths in pixels of the pieces revealed during phase 1; each is recomputed from
   * frame every tick, and a value of 0 or less means the piece is not drawn.
   */
  private int topSlide;
  private int rightSlide;
  private int bottomSlide;
  private int leftSlide;
  private int centerSize;
  private int innerA;
  private int innerB;
  private int cornerTL;
  private int cornerBL;
  private int cornerBR;
  private int cornerTR;

  static { Static.regClass(59); cinitclone();}
  
  /**
   * Sizes the panel to 150 by 190 plus the button bar and centres it 5 pixels above screen centre;
   * without touch mode the panel is 30 pixels shorter and the animation 12 pixels lower. The back
   * button carries action 0 and the start button action 1, matching onButtonClick.
   */
  public EnhanceDialog()
  {
    this.phase = 0;
    this.frame = 0;
    this.topSlide = (this.rightSlide = this.bottomSlide = this.leftSlide = this.centerSize = this.innerA = this.innerB = this.cornerTL = this.cornerBL = this.cornerBR = this.cornerTR = 0);
    
    this.width = 150;
    this.height = (190 + GameState.buttonBarHeight);
    this.x = (GameView.halfWidth - this.width / 2);
    this.y = (GameView.halfHeight - this.height / 2 - 5);
    this.offsetY = 10;

    if (!GameState.touchMode) {
      this.height -= 30;
      this.offsetY += 12;
    }
    this.children = new ObjectList();
    this.okButton = new Button(Strings.backLabel, 0, this);
    this.button = new Button(
      Strings.startLabel, 1, this);
    this.children.addElement(this.okButton);
    this.children.addElement(this.button);
    
    // Touch mode places the close button at the top right and the action button centred just above
    // the button bar; otherwise both buttons are wrapped as soft keys 2 and 0.
    if (GameState.touchMode)
    {
      this.okButton.setPlacement(
        this.x + this.width / 2 + 60, this.y + 20, 
        Counters.closeIcon, "");
      this.button.setPlacement(
        this.x + this.width / 2, 
        this.y + this.height - GameState.buttonBarHeight + 5, 
        Counters.actionIcon, "");
      
      this.defaultButton = this.okButton;
      this.actionButton = this.button;
    }
    else
    {
      this.okButton = BasePacketHandler.asSoftKey(this.okButton, 2);
      this.button = BasePacketHandler.asSoftKey(
        this.button, 0);
      
      this.firstButton = this.okButton;
      this.secondButton = this.button;
    }
    GameItem gi2;
    if (
      ((gi2 = (GameItem)((Enemy)GameScreen.gameState).items
      .get("7")) != null) && (gi2.plusDisplayMode == 1)) {
      this.target = gi2;
    }
  }
  
  
  /**
   * Action 0 leaves the dialog: with a parent, it switches the parent to the parent's own parent,
   * otherwise it pops the screen stack. Action 1 sends request 15 and enters phase 2. Any other
   * action is ignored.
   */
  public final void onButtonClick(int action, int extra)
  {
    switch (action)
    {
    case 0: 
      if (this.parent != null)
      {
        this.parent.switchTo(((SubScreen) this.parent).parent);
      }
      else
      {
        GameState.screenStack.pop();
      }
      break;
    case 1: 
      Network2.getInstance().sendRequest((byte)15, (short)-1, (byte)0);
      // Phase 2 hides the buttons and blocks input until start() begins the animation or
      // updateFrame returns to phase 0 after 80 ticks; holdTicks is zeroed so that wait counts
      // from this press.
      this.phase = 2;
      this.holdTicks = 0;
      break;
    default: 
      return;
    }
  }
  
  /**
   * Draws back to front: the parent screen, an overlay, the chat box, the panel, the item info,
   * the header and background images, the animation for the current phase, enhanceFrames[5] on
   * top, a second overlay, live effects, and in phase 0 the buttons.
   */
  public final void drawDialog(ScreenCanvas g)
  {
    if (this.parent != null) {
      this.parent.drawDialog(g);
    }
    GameState.drawOverlay(g);
    
    ChatBox.draw(g, GameView.halfWidth - 160, 3 + GameScreen.headerHeight);
    
    this.drawPanel(g, GameView.halfWidth - width / 2, 
      this.y, this.width, this.height, BasePacketHandler.panelFrame);
    
    ScreenCanvas dialogCanvas = g;
    EnhanceDialog self = this;
    if (self.target != null)
    {
      
      Fonts.normal.drawString(
        dialogCanvas, Strings.plusLevelLabel + ": +" + 
        self.target.plusLevel, self.x + 10, self.y + 
        33, 0);
      Fonts.normal.drawString(
        dialogCanvas, Strings.descLabel + 
        self.target.descId, self.x + 10, self.y + 
        33 + GameState.lineHeight, 0);
    }
    // The frames are loaded lazily on the first draw, before any index into the array.
    if (BasePacketHandler.enhanceFrames == null) {
      BasePacketHandler.loadEnhanceFrames();
    }
    g.drawImage(BasePacketHandler.enhanceFrames[7], 
      this.x + this.width / 2, this.y + 20, 3);
    g.drawImage(BasePacketHandler.enhanceFrames[0], 
      this.x + this.width / 2, this.y + this.height / 2 + this.offsetY, 
      3);
    if ((this.phase == 0) || 
      (this.phase == 2))
    {
      // Example: frame 9 gives frameOffsets[9] = 1, so the region from y 50 to 100 is drawn
      // centred.
      int i = this.frameOffsets[this.frame];
      g.drawImageRegion(
        BasePacketHandler.enhanceFrames[6], 0, 50 * i, 48, 
        50, 0, this.x + this.width / 2, 
        this.y + this.height / 2 + this.offsetY, 3);
    }
    else if (this.phase == 1)
    {
      // every third tick near the end of the animation the frame parts are hidden to make them flash
      if ((this.frame < 115) || 
        (GameState.tick % 3 != 0))
      {
        // The four pieces of the 110-pixel image enhanceFrames[1] are squares of side topSlide,
        // rightSlide, bottomSlide and leftSlide. Each is cropped from one quadrant and grows out
        // of a different corner of it, so the ring fills clockwise: top-left, top-right,
        // bottom-right, bottom-left.
        if (this.topSlide > 0)
        {
          g.drawImageRegion(
            BasePacketHandler.enhanceFrames[1], 0, 55 - this.topSlide, 
            this.topSlide, this.topSlide, 0, this.x + this.width / 2 - 
            55, this.y + this.height / 2 + 
            this.offsetY - this.topSlide, 
            0);
        }
        if (this.rightSlide > 0)
        {
          g.drawImageRegion(
            BasePacketHandler.enhanceFrames[1], 55, 0, 
            this.rightSlide, this.rightSlide, 0, this.x + this.width / 2, 
            this.y + this.height / 2 + 
            this.offsetY - 
            55, 0);
        }
        if (this.bottomSlide > 0)
        {
          g.drawImageRegion(
            BasePacketHandler.enhanceFrames[1], 110 - 
            this.bottomSlide, 55, this.bottomSlide, 
            this.bottomSlide, 0, this.x + 
            this.width / 2 + 55 - 
            this.bottomSlide, this.y + 
            this.height / 2 + this.offsetY, 0);
        }
        if (this.leftSlide > 0)
        {
          g.drawImageRegion(
            BasePacketHandler.enhanceFrames[1], 
            55 - this.leftSlide, 110 - 
            this.leftSlide, this.leftSlide, 
            this.leftSlide, 0, this.x + 
            this.width / 2 - this.leftSlide, 
            this.y + this.height / 2 + 
            this.offsetY + 55 - 
            this.leftSlide, 0);
        }
        // The 90-pixel-wide centre image is revealed from the top down, centerSize rows at a time.
        if (this.centerSize > 0)
        {
          g.drawImageRegion(
            BasePacketHandler.enhanceFrames[2], 0, 0, 90, 
            this.centerSize, 0, this.x + this.width / 2 - 45, 
            this.y + this.height / 2 + 
            this.offsetY - 45, 0);
        }
        // innerA reveals enhanceFrames[3] as a square growing from its top-left corner, up to 63
        // pixels.
        if (this.innerA > 0)
        {
          g.drawImageRegion(
            BasePacketHandler.enhanceFrames[3], 0, 0, 
            this.innerA, this.innerA, 0, this.x + 
            this.width / 2 - 32, this.y + this.height / 
            2 + this.offsetY - 32, 0);
        }
        // innerB draws 2-pixel strips down the right edge and along the bottom edge of the
        // 64-pixel box, covering the edge that innerA's 63-pixel cap leaves out.
        if (this.innerB > 0)
        {
          g.drawImageRegion(
            BasePacketHandler.enhanceFrames[3], 62, 0, 2, 
            this.innerB, 0, this.x + this.width / 2 + 32 - 
            2, this.y + 
            this.height / 2 + 
            this.offsetY - 32, 0);
          
          g.drawImageRegion(
            BasePacketHandler.enhanceFrames[3], 0, 62, this.innerB, 
            2, 0, this.x + this.width / 2 - 32, this.y + 
            this.height / 2 + 
            this.offsetY + 32 - 
            2, 0);
        }
        // The corner pieces come from the 64-pixel image enhanceFrames[4]; each is a quadrant of
        // up to 32 pixels that grows as a square from a different corner.
        if (this.cornerTL > 0)
        {
          g.drawImageRegion(
            BasePacketHandler.enhanceFrames[4], 32 - 
            this.cornerTL, 0, this.cornerTL, 
            this.cornerTL, 0, this.x + this.width / 2 - 
            this.cornerTL, this.y + this.height / 2 + 
            this.offsetY - 32, 0);
        }
        if (this.cornerBL > 0)
        {
          g.drawImageRegion(
            BasePacketHandler.enhanceFrames[4], 0, 32, this.cornerBL, 
            this.cornerBL, 0, this.x + this.width / 2 - 32, this.y + 
            this.height / 2 + this.offsetY, 0);
        }
        if (this.cornerBR > 0)
        {
          g.drawImageRegion(
            BasePacketHandler.enhanceFrames[4], 32, 64 - 
            this.cornerBR, this.cornerBR, 
            this.cornerBR, 0, this.x + this.width / 2, 
            this.y + this.height / 2 + this.offsetY + 32 - 
            this.cornerBR, 0);
        }
        if (this.cornerTR > 0)
        {
          g.drawImageRegion(
            BasePacketHandler.enhanceFrames[4], 64 - 
            this.cornerTR, 32 - this.cornerTR, 
            this.cornerTR, this.cornerTR, 0, this.x + 
            this.width / 2 + 32 - 
            this.cornerTR, this.y + this.height / 2 + 
            this.offsetY - this.cornerTR, 0);
        }
      }
      // The row sprite is drawn on every phase-1 tick, including the flashing ticks that skip the
      // pieces.
      int i = this.frameRows[this.frame];
      g.drawImageRegion(
        BasePacketHandler.enhanceFrames[6], 0, 50 * i, 48, 
        50, 0, this.x + this.width / 2, this.y + this.height / 2 + 
        this.offsetY, 3);
    }
    g.drawImage(BasePacketHandler.enhanceFrames[5], 
      this.x + this.width / 2, 
      this.y + this.height / 2 + this.offsetY, 3);
    
    GameState.drawOverlay(g);
    // Effects whose spriteId is -1 stay in the list but are not drawn; the shadow is drawn before
    // the sprite.
    for (int j = 0; j < this.effects.size(); j++)
    {
      Actor2 ea;
      if ((ea = 
        (Actor2)this.effects.elementAt(j)).spriteId != -1)
      {
        ea.drawShadow(g);
        ea.draw(g, 0, 0);
      }
    }
    // Buttons are hidden in phases 1 and 2, in step with updateButtons and updateIdle, which also
    // act only in phase 0.
    if ((this.phase == 0) && 
      (this.children != null)) {
      for (int i = 0; i < this.children.size(); i++)
      {
        Button btn;
        (btn = (Button)this.children.elementAt(i))
          .drawAt(g, btn.posX, btn.posY);
      }
    }
  }
  


  /**
   * Advances the parent, then the effects, then the phase timers and frame. In phase 1, each piece
   * size grows by 5 pixels per tick from its own start frame up to its image size; for example,
   * rightSlide is negative until frame 11 and reaches 55 at frame 22.
   */
  public final void updateFrame()
  {
    if (this.parent != null) {
      this.parent.updateFrame();
    }
    for (int i = 0; i < this.effects.size(); i++)
    {
      Actor2 ea;
      (ea = (Actor2)this.effects.elementAt(i)).update();
      if (ea.finished) {
        // i is decremented after the removal so the element that shifts into slot i is not
        // skipped.
        this.effects.removeElement(ea);i--;
      }
    }
    if (this.phase == 2)
    {
      this.holdTicks += 1;
      // After 80 ticks without start() switching to phase 1, the dialog returns to idle.
      if (this.holdTicks >= 80) {
        this.phase = 0;
      }
    }
    // frame is advanced and wrapped here, before drawDialog uses it as an index.
    this.frame += 1;
    if ((this.phase == 0) || 
      (this.phase == 2))
    {
      if (this.frame >= this.frameOffsets.length) {
        this.frame = 0;
      }
    }
    else if (this.phase == 1)
    {
      this.topSlide = (this.frame * 5);
      if (this.topSlide > 55) {
        this.topSlide = 55;
      }
      this.rightSlide = ((this.frame - 11) * 5);
      if (this.rightSlide > 55) {
        this.rightSlide = 55;
      }
      this.bottomSlide = ((this.frame - 22) * 5);
      if (this.bottomSlide > 55) {
        this.bottomSlide = 55;
      }
      this.leftSlide = ((this.frame - 33) * 5);
      if (this.leftSlide > 55) {
        this.leftSlide = 55;
      }
      this.centerSize = ((this.frame - 44) * 5);
      if (this.centerSize > 90) {
        this.centerSize = 90;
      }
      this.innerA = ((this.frame - 59) * 5);
      if (this.innerA > 63) {
        this.innerA = 63;
      }
      this.innerB = ((this.frame - 72) * 5);
      if (this.innerB > 64) {
        this.innerB = 64;
      }
      // Example: cornerTL first shows at frame 86 with 5 pixels and is capped at 32 from frame 92.
      this.cornerTL = ((this.frame - 85) * 5);
      if (this.cornerTL > 32) {
        this.cornerTL = 32;
      }
      this.cornerBL = ((this.frame - 91) * 5);
      if (this.cornerBL > 32) {
        this.cornerBL = 32;
      }
      this.cornerBR = ((this.frame - 97) * 5);
      if (this.cornerBR > 32) {
        this.cornerBR = 32;
      }
      this.cornerTR = ((this.frame - 103) * 5);
      if (this.cornerTR > 32) {
        this.cornerTR = 32;
      }
      // At frame 178, frame and phase return to 0 before the next draw, so frameRows is never read
      // past its end. The item is then looked up again and the stored message is shown.
      if (this.frame >= this.frameRows.length)
      {
        this.frame = (this.topSlide = this.rightSlide = this.centerSize = this.phase = 0);
        GameItem gi2;
        if (
          ((gi2 = (GameItem)((Enemy)GameScreen.gameState).items
          .get("7")) != null) && (gi2.plusDisplayMode == 1)) {
          this.target = gi2;
        }
        GameState.showMessage(this.message);
      }
      // With 178 entries this spawns effect 10 at frames 130, 135 and so on up to 155, 5 pixels
      // below the panel middle and without offsetY.
      if ((this.frame >= this.frameRows.length - 50) && 
        (this.frame <= this.frameRows.length - 20) && (this.frame % 5 == 0)) {
        spawnEffect((short)10, 0, this.x + this.width / 2, this.y + this.height / 2 + 5, this.x + this.width / 2, this.y + this.height / 2 + 5);
      }
      // At frame 158, 20 ticks before the end, the final effects are chosen by the dialogType
      // saved in start(). Effect 79's variant is 0 for type 16 and 1 for type 17, or 2 and 3 when
      // GameState.effectStyle is 1.
      if (this.frame == this.frameRows.length - 20) {
        if (dialogType == 16)
        {
          int a3 = 0;
          if (GameState.effectStyle == 1) {
            a3 = 2;
          }
          spawnEffect((short)79, a3, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY);
          spawnEffect((short)76, 0, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY);
          spawnEffect((short)53, 0, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY);
        }
        else if (dialogType == 17)
        {
          int a3 = 1;
          if (GameState.effectStyle == 1) {
            a3 = 3;
          }
          spawnEffect((short)79, a3, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY);
          
          spawnEffect((short)77, 0, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY);
        }
      }
    }
  } 
  
  /**
   * Buttons poll input only in phase 0.
   */
  public final void updateButtons()
  {
    if ((this.phase == 0) && 
      (this.children != null)) {
      for (int i = 0; i < this.children.size(); i++)
      {
        Button b;
        (b = (Button)this.children.elementAt(i))
          .updateInput();
      }
    }
  }
  
  /**
   * Base input handling runs only while idle.
   */
  public final void updateIdle()
  {
    if (this.phase == 0) {
      super.handleInput();
    }
  }
  
  /**
   * Types 16 and 17 restart the animation at frame 0 in phase 1 and store the type for the final
   * effects. Any other type leaves the phase unchanged and only stores the message, which is shown
   * after a later phase-1 run ends. The start button's hover and state are cleared in every case.
   */
  public final void start(byte a3, String msg)
  {
    if ((a3 == 16) || (a3 == 17))
    {
      this.frame = 0;this.topSlide = (this.rightSlide = this.centerSize = this.phase = 0);
      this.phase = 1;
      this.dialogType = a3;
    }
    this.message = msg;
    if (this.button != null)
    {
      this.button.hovered = false;this.button.state = 0;
    }
  }

    public static void cinitclone()
    {
    }

    public static void clears()
    {
        instance = null;
    }

}
