/*
 * Builds and runs one step of a guided tutorial. The constructor uses the step type and variant to
 * choose a text, an anchor point, an alignment code and an optional sliding hand pointer, and most
 * steps also record themselves in GameState.tutorialStep and save it. tick runs once per frame: it
 * animates the text and the hand, and when no dialog or popup is open it reads the confirm key and
 * touch release. advance then either holds the bubble while its text is still typing or asks
 * GameState.showTutorial for the next type and variant and marks this bubble finished. Types 0 and
 * 18 open dialogs whose buttons call back into onSelect, and the static onScreenAction turns the
 * saved step into the next bubble.
 */
package game6;

public final class TutorialBubble extends BaseScreen
{
  /**
   * Anchor point in screen pixels; the text box is placed around it according to align, and many
   * steps also start the hand pointer from it.
   */
  private int originX;
  private int originY;
  /**
   * Wrap width given to font.wrap and also the box width; it starts at 100 and is raised to 140 by
   * the menu steps.
   */
  private int maxWidth;
  /**
   * Number of wrapped lines times Ui.lineHeight; it stays 0 when the step has no text, so the
   * alignment offsets that subtract it do nothing.
   */
  private int textHeight;
  /**
   * type selects the tutorial step, and variant selects the sub-step inside types that run through
   * several screens.
   */
  private int type;
  private int variant;
  /**
   * Top-left corner of the text box, worked out once at the end of the constructor from the
   * anchor, maxWidth, textHeight and align.
   */
  private int drawX;
  private int drawY;
  /**
   * Placement code: 0 puts the box below and right of the anchor, 1 below and left, 33 centred
   * above, 3 centred on it, -1 above and left, 2 above and right. Any other value leaves drawX and
   * drawY at 0.
   */
  private int align;
  /**
   * Text shown in the bubble; it stays null for types 0, 17 and 18 and for variants with no case,
   * and then no text is typed.
   */
  private String textKey;
  /**
   * render draws a box only while this is non-null.
   */
  private String lines[];
  public boolean visible;
  /**
   * Once set, advance returns at once; types 0, 17 and 18 set it in the constructor because they
   * show no bubble of their own.
   */
  public boolean finished;
  /**
   * Set only by type 8, and only when a player actor in a matching state was found.
   */
  public boolean highlighted;
  private ActionButton action;
  private Fonts font;
  /**
   * Motion state for the hand image: current position, per-tick step, start values and a frame;
   * null means no hand is drawn.
   */
  private Bullet pointer;
  private TextRenderer textRenderer;
  
  /**
   * Every case chooses text and position only; wrapping, box placement and the start of typing
   * happen once after the switch, so a case only has to set textKey, originX, originY, align and
   * maxWidth.
   */
  public TutorialBubble(final int type, final int variant) {
    this.textRenderer = new TextRenderer();
    this.type = type;
    this.variant = variant;
    this.visible = true;
    this.maxWidth = 100;
    this.font = Fonts.regular;
    switch (this.type) {
      case 0: {
        // Action id 2 sends the OK press to onSelect, which closes the dialog and stores step 18.
        this.action = new ActionButton(Texts.okLabel, 2, this);
        Ui.showDialog(Texts.tutorialTexts[0], this.action, false);
        this.finished = true;
        break;
      }
      case 18: {
        final ObjectList buttons = new ObjectList();
        // Action id 1 carries value 1 for yes and 0 for no; onSelect either starts the tutorial or
        // turns it off.
        buttons.add(new ActionButton(Texts.yesLabel, 1, 1, this));
        buttons.add(new ActionButton(Texts.noLabel, 1, 0, this));
        Ui.showDialog(Texts.tutorialTexts[1], buttons, false);
        this.finished = true;
        break;
      }
      case 1: {
        this.textKey = Texts.tutorialTexts[2];
        this.originX = 100;
        this.originY = 5;
        this.align = 0;
        this.startPointer(this.originX, this.originY + 20, 0);
        // Saving the step straight away lets a restarted game resume at this bubble.
        GameState.tutorialStep = this.type;
        Storage.save();
        break;
      }
      case 2: {
        // A variant other than 0 or 1 leaves textKey null here.
        if (this.variant == 0) {
          this.textKey = Texts.tutorialTexts[3];
        }
        else if (this.variant == 1) {
          if (Ui.touchMode) {
            this.textKey = Texts.tutorialTexts[5];
          }
          else {
            this.textKey = Texts.tutorialTexts[4];
          }
        }
        // Wrapped early because textHeight is needed to place the pointer below the text; the same
        // wrap runs again after the switch with the same inputs.
        this.lines = this.font.wrap(this.textKey, this.maxWidth);
        this.textHeight = this.lines.length * Ui.lineHeight;
        // In touch mode with any layout but 1 the box hangs to the left of icon 1 and the hand
        // points down from below the text; otherwise the box is centred above icon 2.
        if (Ui.touchMode && Hud.layout != 1) {
          this.originX = Hud.iconPositions[1][0];
          this.originY = Hud.iconPositions[1][1] - 30;
          this.align = 1;
          this.startPointer(this.originX, this.originY + this.textHeight, 5);
        }
        else {
          this.originX = Hud.iconPositions[2][0];
          this.originY = Hud.iconPositions[2][1] - 30;
          this.align = 33;
          this.startPointer(this.originX, this.originY, 5);
        }
        GameState.tutorialStep = this.type;
        Storage.save();
        break;
      }
      case 3: {
        if (Ui.touchMode) {
          if (Hud.layout == 1) {
            this.textKey = Texts.tutorialTexts[8];
            this.originX = Screen.centerX;
            this.originY = Screen.height - (Ui.barHeight << 1);
            this.align = 33;
          }
          else {
            this.textKey = Texts.tutorialTexts[7];
            this.originX = Hud.anchorX + 15;
            this.originY = Hud.anchorY - 45;
            this.align = 0;
            // Wrapped early again so the hand can start just under the last text line.
            this.lines = this.font.wrap(this.textKey, this.maxWidth);
            this.textHeight = this.lines.length * Ui.lineHeight;
            this.startPointer(this.originX, this.originY + this.textHeight, 3);
          }
        }
        else {
          this.textKey = Texts.tutorialTexts[6];
          this.originX = Screen.centerX;
          this.originY = Screen.height - (Ui.barHeight << 1);
          this.align = 33;
        }
        GameState.tutorialStep = this.type;
        Storage.save();
        break;
      }
      case 4: {
        if (Ui.touchMode) {
          if (Hud.layout == 1) {
            this.textKey = Texts.tutorialTexts[8];
            this.originX = Screen.centerX;
            this.originY = Screen.height - (Ui.barHeight << 1);
            this.align = 33;
          }
          else {
            this.textKey = Texts.tutorialTexts[10];
            this.originX = Hud.buttonPositions[3][0] - 15;
            this.originY = Hud.buttonPositions[3][1];
            this.align = 1;
            this.startPointer(this.originX, this.originY + 20, 1);
          }
        }
        else {
          this.textKey = Texts.tutorialTexts[9];
          this.originX = Screen.centerX;
          this.originY = Screen.height - (Ui.barHeight << 1);
          this.align = 33;
        }
        GameState.tutorialStep = this.type;
        Storage.save();
        break;
      }
      case 5: {
        if (Ui.touchMode) {
          this.textKey = Texts.tutorialTexts[18];
          this.originX = Hud.buttonPositions[2][0] - 15;
          this.originY = Hud.buttonPositions[2][1] + 20;
          this.align = -1;
          this.startPointer(this.originX, this.originY - 5, 1);
        }
        else {
          this.textKey = Texts.tutorialTexts[17];
          this.originX = Screen.centerX;
          this.originY = Screen.height - (Ui.barHeight << 1);
          this.align = 33;
        }
        GameState.tutorialStep = this.type;
        Storage.save();
        break;
      }
      case 6: {
        if (Ui.touchMode) {
          this.textKey = Texts.tutorialTexts[13];
          this.originX = Hud.buttonPositions[1][0] + 35;
          this.originY = Hud.buttonPositions[1][1];
          this.align = 0;
          this.startPointer(this.originX, this.originY + 15, 0);
        }
        else {
          this.textKey = Texts.tutorialTexts[12];
          this.originX = Screen.centerX;
          this.originY = Screen.height - (Ui.barHeight << 1);
          this.align = 33;
        }
        GameState.tutorialStep = this.type;
        Storage.save();
        break;
      }
      case 7: {
        if (Ui.touchMode) {
          this.textKey = Texts.tutorialTexts[15];
          this.originX = Hud.menuButtonX + 35;
          this.originY = Hud.menuButtonY;
          this.align = 0;
          this.startPointer(this.originX, this.originY + 15, 0);
        }
        else {
          this.textKey = Texts.tutorialTexts[14];
          this.originX = Hud.menuButtonX + 35;
          this.originY = Hud.menuButtonY;
          this.align = 0;
          this.startPointer(this.originX, this.originY + 15, 0);
        }
        GameState.tutorialStep = this.type;
        Storage.save();
        break;
      }
      // Uses the first player actor whose state is 3, 4 or 7. If none matches, origin stays at (0,
      // 0) with align 0, so the box is drawn at the top-left corner and no hand appears.
      case 8: {
        if (Ui.touchMode) {
          this.textKey = Texts.tutorialTexts[20];
        }
        else {
          this.textKey = Texts.tutorialTexts[19];
        }
        for (int i = 0; i < GameState.playersList.size(); ++i) {
          final Actor actor;
          if ((actor = (Actor)GameState.playersList.get(i)).state == 3 || actor.state == 4 || actor.state == 7) {
            this.originX = actor.screenX;
            this.originY = actor.screenY - 40;
            this.align = 33;
            this.startPointer(this.originX, this.originY, 3);
            this.highlighted = true;
            break;
          }
        }
        // Stores 9, not 8, so the next onScreenAction shows type 9.
        GameState.tutorialStep = 9;
        Storage.save();
        break;
      }
      case 9: {
        if (Ui.touchMode) {
          this.textKey = Texts.tutorialTexts[22];
          this.originX = 100;
          this.originY = 5;
          this.align = 0;
          this.startPointer(this.originX, this.originY + 20, 0);
        }
        else {
          this.textKey = Texts.tutorialTexts[21];
          this.originX = 20;
          this.originY = Screen.height - 30;
          this.align = 2;
          this.startPointer(this.originX, this.originY, 3);
        }
        GameState.tutorialStep = 10;
        Storage.save();
        break;
      }
      case 10: {
        this.originX = Screen.centerX;
        this.originY = Screen.height - (Ui.barHeight << 1);
        this.align = 33;
        if (this.variant == 0) {
          // Menu steps point at the left-hand menu rows: the y is top + 36 plus rowHeight times
          // the row, using row 0 here, 1 for type 11, 2 for type 12, 3 for type 15, 4 for type 14
          // and 5 for type 16.
          this.maxWidth = 140;
          this.textKey = Texts.tutorialTexts[23];
          GameState.tutorialStep = 10;
          Storage.save();
          this.startPointer(MenuPanel.left + 22 + 20, MenuPanel.top + 36, 0);
          break;
        }
        if (this.variant == 1) {
          this.textKey = Texts.tutorialTexts[24];
          // Left edge of the centred item grid plus 10. The hand goes to the first inventory item
          // of kind 4: with 4 columns, cellSize 30 and index 5 it lands at column 1, row 1, so x =
          // gridLeft + 30 + 15 + 14 and y = gridTop + 30 + 15. With no such item no hand is made.
          final int gridLeft = MenuPanel.left + MenuPanel.width / 2 - MenuPanel.cellSize * ShopGridPanel.columns / 2 + 10;
          final int gridTop = MenuPanel.top + 32;
          for (int index = 0; index < Player.inventory.size(); ++index) {
            final Item item;
            if ((item = (Item)Player.inventory.get(index)).kind == 4) {
              this.startPointer(gridLeft + index % ShopGridPanel.columns * MenuPanel.cellSize + MenuPanel.cellSize / 2 + 14, gridTop + index / ShopGridPanel.columns * MenuPanel.cellSize + MenuPanel.cellSize / 2, 10);
              break;
            }
          }
          break;
        }
        break;
      }
      case 11: {
        this.originX = Screen.centerX;
        this.originY = Screen.height - (Ui.barHeight << 1);
        this.align = 33;
        this.maxWidth = 140;
        if (this.variant == 0) {
          // The tab is switched only when the main menu is the current screen; otherwise only the
          // text and pointer are set.
          if (Ui.currentScreen == Ui.mainMenu) {
            Ui.mainMenu.selectedTab = 1;
            Ui.mainMenu.refresh();
            Ui.mainMenu.tabs.rebuild();
          }
          this.textKey = Texts.tutorialTexts[25];
          this.startPointer(MenuPanel.left + 22 + 20, MenuPanel.top + 36 + MenuPanel.rowHeight, 0);
          break;
        }
        if (this.variant == 1) {
          this.textKey = Texts.tutorialTexts[26];
          this.startPointer(ItemScreen.buttonPositions[1][0] + 20 + 12, ItemScreen.buttonPositions[1][1] + 12, 10);
          break;
        }
        if (this.variant == 2) {
          this.textKey = Texts.tutorialTexts[27];
          break;
        }
        break;
      }
      case 12: {
        this.originX = Screen.centerX;
        this.originY = Screen.height - (Ui.barHeight << 1);
        this.align = 33;
        if (this.variant == 0) {
          this.maxWidth = 140;
          this.textKey = Texts.tutorialTexts[36];
          this.startPointer(MenuPanel.left + 22 + 20, MenuPanel.top + 36 + (MenuPanel.rowHeight << 1), 0);
          if (Ui.currentScreen == Ui.mainMenu) {
            Ui.mainMenu.selectedTab = 2;
            Ui.mainMenu.refresh();
            Ui.mainMenu.tabs.rebuild();
            break;
          }
          break;
        }
        else if (this.variant == 1) {
          this.maxWidth = 140;
          this.textKey = Texts.tutorialTexts[37];
          // Points a quarter of the way across the panel's inner area. With width 200: 100 - 65 +
          // 10 + 178 / 4 = 45 + 44 = 89 pixels from the left edge. Variant 2 uses three quarters,
          // and because the division comes first that is 44 * 3 = 132, giving 177.
          this.startPointer(MenuPanel.left + MenuPanel.width / 2 - (MenuPanel.width - 70) / 2 + 10 + (MenuPanel.width - 22) / 4, MenuPanel.top + 20, 0);
          break;
        }
        else if (this.variant == 2) {
          this.maxWidth = 140;
          this.textKey = Texts.tutorialTexts[38];
          this.startPointer(MenuPanel.left + MenuPanel.width / 2 - (MenuPanel.width - 70) / 2 + 10 + (MenuPanel.width - 22) / 4 * 3, MenuPanel.top + 20, 0);
          if (Ui.currentScreen == Ui.mainMenu) {
            // Moves the menu tabs one step forward, but only while the main menu is showing.
            Ui.mainMenu.tabs.next();
            break;
          }
          break;
        }
        else {
          if (this.variant == 3) {
            this.maxWidth = 140;
            this.textKey = Texts.tutorialTexts[39];
            break;
          }
          break;
        }
      }
      case 13: {
        this.originX = Screen.centerX;
        this.originY = Screen.height - (Ui.barHeight << 1);
        this.align = 33;
        this.maxWidth = 140;
        this.textKey = Texts.tutorialTexts[32];
        break;
      }
      case 14: {
        this.originX = Screen.centerX;
        this.originY = Screen.height - (Ui.barHeight << 1);
        this.align = 33;
        if (this.variant == 0) {
          this.maxWidth = 140;
          this.textKey = Texts.tutorialTexts[28];
          // Only variant 0 stores step 14; later variants are reached through onScreenAction and
          // advance.
          GameState.tutorialStep = 14;
          Storage.save();
          break;
        }
        if (this.variant == 1) {
          this.textKey = Texts.tutorialTexts[29];
          this.originX = 100;
          this.originY = 5;
          this.align = 0;
          this.startPointer(this.originX, this.originY + 20, 0);
          break;
        }
        if (this.variant == 2) {
          this.textKey = Texts.tutorialTexts[30];
          this.startPointer(MenuPanel.left + 22 + 20, MenuPanel.top + 36 + (MenuPanel.rowHeight << 2), 0);
          break;
        }
        if (this.variant == 3) {
          this.textKey = Texts.tutorialTexts[31];
          break;
        }
        break;
      }
      case 15: {
        this.originX = Screen.centerX;
        this.originY = Screen.height - (Ui.barHeight << 1);
        this.align = 33;
        if (this.variant == 0) {
          this.maxWidth = 140;
          this.textKey = Texts.tutorialTexts[33];
          this.startPointer(MenuPanel.left + 22 + 20, MenuPanel.top + 36 + MenuPanel.rowHeight * 3, 0);
          if (Ui.currentScreen == Ui.mainMenu) {
            Ui.mainMenu.selectedTab = 3;
            Ui.mainMenu.refresh();
            Ui.mainMenu.tabs.rebuild();
            break;
          }
          break;
        }
        else if (this.variant == 1) {
          this.maxWidth = 140;
          this.textKey = Texts.tutorialTexts[34];
          this.startPointer(MenuPanel.left + MenuPanel.width / 2 - (MenuPanel.width - 70) / 2 + 10 + 40 + 20, MenuPanel.top + 32 + 24, 0);
          break;
        }
        else {
          break;
        }
      }
      case 16: {
        this.originX = Screen.centerX;
        this.originY = Screen.height - (Ui.barHeight << 1);
        this.align = 33;
        // Step 17 is saved before the variant is checked, so it is stored even when the bubble
        // finishes at once.
        GameState.tutorialStep = 17;
        Storage.save();
        if (this.variant == 0) {
          // Variant 0 shows only with keys and variant 1 only in touch mode; in the other mode
          // each is marked finished without text.
          if (!Ui.touchMode) {
            this.maxWidth = 140;
            this.textKey = Texts.tutorialTexts[40];
            this.startPointer(MenuPanel.left + 22 + 20, MenuPanel.top + 36 + MenuPanel.rowHeight * 5, 0);
            if (Ui.currentScreen == Ui.mainMenu) {
              Ui.mainMenu.selectedTab = 5;
              Ui.mainMenu.refresh();
              Ui.mainMenu.tabs.rebuild();
              break;
            }
            break;
          }
          else {
            this.finished = true;
            break;
          }
        }
        else {
          if (this.variant == 1) {
            if (Ui.touchMode) {
              this.maxWidth = 140;
              this.textKey = Texts.tutorialTexts[41];
              this.align = 0;
              this.originX = Hud.buttonPositions[4][0] + 35;
              this.originY = Hud.buttonPositions[4][1] + 35;
              this.startPointer(this.originX, this.originY, 0);
              break;
            }
            this.finished = true;
            break;
          }
          break;
        }
      }
      case 17: {
        // Finished at once with no text or pointer.
        this.finished = true;
        break;
      }
      case 19: {
        this.maxWidth = 140;
        this.originX = Screen.centerX;
        this.originY = Screen.height - (Ui.barHeight << 1);
        this.align = 33;
        this.textKey = Texts.tutorialTexts[42];
        break;
      }
      case 20: {
        this.maxWidth = 140;
        this.originX = Screen.centerX;
        this.originY = Screen.height - (Ui.barHeight << 1);
        this.align = 33;
        this.textKey = Texts.tutorialTexts[43];
        break;
      }
      case 21: {
        this.maxWidth = 140;
        this.originX = Screen.centerX;
        this.originY = Screen.height - (Ui.barHeight << 1);
        this.align = 33;
        this.textKey = Texts.tutorialTexts[44];
        break;
      }
    }
    // Wraps the text for every step that chose one; the result decides the box height used below.
    if (this.textKey != null) {
      this.lines = this.font.wrap(this.textKey, this.maxWidth);
      this.textHeight = this.lines.length * Ui.lineHeight;
    }
    // Place the text box relative to the anchor point according to the alignment code.
    if (this.align == 0) {
      this.drawX = this.originX;
      this.drawY = this.originY;
    }
    else if (this.align == 1) {
      this.drawX = this.originX - this.maxWidth;
      this.drawY = this.originY;
    }
    else if (this.align == 33) {
      this.drawX = this.originX - this.maxWidth / 2;
      this.drawY = this.originY - this.textHeight;
    }
    else if (this.align == 3) {
      this.drawX = this.originX - this.maxWidth / 2;
      this.drawY = this.originY - this.textHeight / 2;
    }
    else if (this.align == -1) {
      this.drawX = this.originX - this.maxWidth;
      this.drawY = this.originY - this.textHeight;
    }
    else if (this.align == 2) {
      this.drawX = this.originX;
      this.drawY = this.originY - this.textHeight;
    }
    if (this.textKey != null) {
      // The text starts 3 pixels inside the box on both axes; render widens the box by 3 to match
      // that inset.
      this.textRenderer.start(this.textKey, 0, this.drawX + 3, this.drawY + 3, this.maxWidth, this.font);
    }
    Ui.repaint();
  }
  
  /**
   * Handles dialog buttons: id 0 opens the yes/no question, id 1 is its answer and id 2 is the OK
   * of type 0. The base class is always called afterwards.
   */
  @Override
  public final void onSelect(final int actionId, final int value) {
    switch (actionId) {
      case 0: {
        final ObjectList buttons = new ObjectList();
        buttons.add(new ActionButton(Texts.yesLabel, 1, 1, this));
        buttons.add(new ActionButton(Texts.noLabel, 1, 0, this));
        Ui.showDialog(Texts.tutorialTexts[1], buttons, false);
        break;
      }
      case 1: {
        Ui.closeDialog();
        if (value == 1) {
          // Yes stores step 2 and shows type 1 at once; no stores -1, which makes onScreenAction
          // ignore all later calls.
          GameState.tutorialStep = 2;
          GameState.showTutorial(1, 0);
        }
        else {
          GameState.tutorialStep = -1;
        }
        Storage.save();
        break;
      }
      case 2: {
        Ui.closeDialog();
        // Step 18 is saved before the network refresh, so the yes/no question is the step that
        // comes back.
        GameState.tutorialStep = 18;
        Storage.save();
        Network.instance().refresh();
        break;
      }
    }
    super.onSelect(actionId, value);
  }
  
  @Override
  public final void render(final PaintContext g) {
    if (this.lines != null) {
      // The box is 3 pixels wider than the wrap width to make room for the text inset.
      BaseScreen.drawBox(g, this.drawX, this.drawY, this.maxWidth + 3, this.textHeight, (byte)1, 4);
      if (this.textRenderer != null) {
        this.textRenderer.draw(g, 0);
      }
    }
    if (this.pointer != null) {
      // The hand image is loaded lazily and shared through BaseScreen; the frame that loads it
      // returns without drawing the hand, so it appears from the next frame on.
      if (BaseScreen.handImage == null) {
        BaseScreen.handImage = Resources2.loadImage("/interface/hand.png");
        return;
      }
      // A 14 by 16 region of the hand image is drawn at the pointer position, with the frame
      // chosen in startPointer passed along to set how it is drawn for each direction.
      g.drawRegion(BaseScreen.handImage, 0, 0, 14, 16, this.pointer.frame, this.pointer.x, this.pointer.y, 3);
    }
  }
  
  public final void tick() {
    // Input is read only when no dialog, popup or busy canvas is in front, so presses meant for
    // those never advance the bubble. The key and touch checks may both fire in one tick.
    if (Ui.dialog == null && Ui.popup == null && !Ui.canvas.busy) {
      this.advanceIfReady();
      this.checkAdvance();
    }
    if (this.textRenderer != null) {
      this.textRenderer.update();
    }
    // The pointer slides for a few frames with slowing speed, then jumps back to its start.
    if (this.pointer != null) {
      // With a start step of -5 the hand moves -5, -4, -3, -2, -1 over ticks 1 to 5, 15 pixels in
      // all. It then rests until tick 15, when it returns to its start values and the loop
      // repeats.
      ++this.pointer.ticks;
      if (this.pointer.ticks < 10) {
        this.pointer.x += this.pointer.dx;
        this.pointer.y += this.pointer.dy;
        if (this.pointer.dx > 0) {
          --this.pointer.dx;
        }
        if (this.pointer.dx < 0) {
          ++this.pointer.dx;
        }
        if (this.pointer.dy > 0) {
          --this.pointer.dy;
        }
        if (this.pointer.dy < 0) {
          ++this.pointer.dy;
        }
      }
      else if (this.pointer.ticks == 15) {
        this.pointer.x = this.pointer.startX;
        this.pointer.y = this.pointer.startY;
        this.pointer.dx = this.pointer.startDx;
        this.pointer.dy = this.pointer.startDy;
        this.pointer.ticks = 0;
      }
    }
  }
  
  /**
   * Confirm key path; types 0, 8, 17 and 18 are left out and never advance on a key press.
   */
  public final void advanceIfReady() {
    switch (this.type) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 19:
      case 20:
      case 21: {
        if (Ui.confirmPressed()) {
          this.advance();
        }
        break;
      }
    }
  }
  
  /**
   * Touch path with the same list of types as advanceIfReady.
   */
  public final void checkAdvance() {
    switch (this.type) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 19:
      case 20:
      case 21: {
        if (Ui.touchReleased) {
          this.advance();
          break;
        }
        break;
      }
    }
  }
  
  private void advance() {
    // A bubble that is already finished does not advance again in the same tick.
    if (this.finished) {
      return;
    }
    // While the text is still typing, a press only repaints and the bubble stays open.
    if (this.textRenderer != null && !this.textRenderer.isComplete()) {
      Ui.repaint();
      return;
    }
    switch (this.type) {
      // Key-press chain: type 1 shows 3, type 3 shows 2/0, 2/0 shows 2/1, and 2/1 just finishes.
      // Type 4 continues through 5 and 6 to 7.
      case 1: {
        GameState.showTutorial(3, 0);
        break;
      }
      case 2: {
        if (this.variant == 0) {
          GameState.showTutorial(2, 1);
          break;
        }
        if (this.variant == 1) {
          break;
        }
        return;
      }
      case 3: {
        GameState.showTutorial(2, 0);
        break;
      }
      case 4: {
        GameState.showTutorial(5, 0);
        break;
      }
      case 5: {
        GameState.showTutorial(6, 0);
        break;
      }
      case 6: {
        GameState.showTutorial(7, 0);
        Ui.notifications.show(Texts.tutorialTitle, "", Texts.tutorialMessage, (byte)0, false);
        break;
      }
      case 7: {
        // Type 7 marks itself finished and stores step 8, so the next screen action shows type 8.
        this.finished = true;
        GameState.tutorialStep = 8;
        Storage.save();
        return;
      }
      case 9: {
        this.finished = true;
        return;
      }
      case 10: {
        if (this.variant == 0) {
          GameState.showTutorial(10, 1);
          break;
        }
        if (this.variant == 1) {
          GameState.showTutorial(11, 0);
          break;
        }
        // A variant with no case returns without setting finished, so the bubble stays open.
        return;
      }
      case 11: {
        if (this.variant == 0) {
          GameState.showTutorial(11, 1);
          break;
        }
        if (this.variant == 1) {
          GameState.showTutorial(11, 2);
          break;
        }
        if (this.variant == 2) {
          GameState.tutorialStep = 14;
          Storage.save();
          break;
        }
        return;
      }
      case 12: {
        if (this.variant == 0) {
          GameState.showTutorial(12, 1);
          break;
        }
        if (this.variant == 1) {
          GameState.showTutorial(12, 2);
          break;
        }
        if (this.variant == 2) {
          GameState.showTutorial(12, 3);
          break;
        }
        if (this.variant == 3) {
          GameState.tutorialStep = 16;
          Storage.save();
          break;
        }
        return;
      }
      case 13: {
        if (this.variant == 0) {
          GameState.tutorialStep = 15;
          Storage.save();
          break;
        }
        return;
      }
      case 14: {
        // Variants 0 and 1 only finish; the next bubble comes from onScreenAction once step 14 is
        // saved and a quest exists.
        if (this.variant != 0 && this.variant != 1) {
          if (this.variant == 2) {
            GameState.showTutorial(14, 3);
            break;
          }
          if (this.variant == 3) {
            GameState.tutorialStep = 13;
            Storage.save();
            break;
          }
          return;
        }
        break;
      }
      case 15: {
        if (this.variant == 0) {
          GameState.showTutorial(15, 1);
          break;
        }
        if (this.variant == 1) {
          // Type 15 variant 1 goes on to the first variant of type 12.
          GameState.showTutorial(12, 0);
          break;
        }
        return;
      }
      case 16: {
        if (this.variant == 0 || this.variant == 1) {
          break;
        }
        return;
      }
      // Types without a case, such as 8, return here and are never finished by this method.
      default: {
        return;
      }
      case 19:
      case 20:
      case 21: {
        break;
      }
    }
    // Reached only by the cases that break out of the switch.
    this.finished = true;
  }
  
  /**
   * Direction 0 slides the hand left, 1 right, 2 up, and 3 and 5 down with different frames.
   * Direction 10 slides left by a shorter 3, 2, 1 run of 6 pixels. Any other value leaves both
   * steps at 0, so the hand stays still.
   */
  private void startPointer(final int x, final int y, final int direction) {
    this.pointer = new Bullet(x, y);
    // Start position and steps are kept so tick can restart the slide loop.
    this.pointer.startX = this.pointer.x;
    this.pointer.startY = this.pointer.y;
    if (direction == 0) {
      this.pointer.dx = -5;
      this.pointer.dy = 0;
    }
    else if (direction == 1) {
      this.pointer.dx = 5;
      this.pointer.dy = 0;
      this.pointer.frame = 2;
    }
    else if (direction == 2) {
      this.pointer.dx = 0;
      this.pointer.dy = -5;
      this.pointer.frame = 5;
    }
    else if (direction == 3 || direction == 5) {
      this.pointer.dx = 0;
      this.pointer.dy = 5;
      if (direction == 3) {
        this.pointer.frame = 6;
      }
      else {
        this.pointer.frame = 7;
      }
    }
    else if (direction == 10) {
      this.pointer.dx = -3;
      this.pointer.dy = 0;
    }
    this.pointer.startDx = this.pointer.dx;
    this.pointer.startDy = this.pointer.dy;
  }
  
  /**
   * Removes every queued bubble of the given type, and does nothing when the queue is null.
   */
  public static void removeByType(final int type) {
    if (GameState.hitQueue == null) {
      return;
    }
    for (int i = 0; i < GameState.hitQueue.size(); ++i) {
      final TutorialBubble bubble;
      if ((bubble = (TutorialBubble)GameState.hitQueue.get(i)).type == type) {
        GameState.hitQueue.remove(bubble);
        // Removal shifts later entries down one place, so the same index is checked again to avoid
        // skipping one.
        --i;
      }
    }
  }
  
  /**
   * Chooses the next bubble from the saved step when a screen action happens; confirmed gates the
   * steps that must wait for a confirming action. A negative step means the tutorial was turned
   * off.
   */
  public static void onScreenAction(final boolean confirmed) {
    if (GameState.tutorialStep < 0) {
      return;
    }
    switch (GameState.tutorialStep) {
      case 2: {
        // Step 2 shows type 4 and removes any queued type 2 bubble.
        GameState.showTutorial(4, 0);
        removeByType(2);
        break;
      }
      case 8: {
        GameState.showTutorial(8, 0);
        break;
      }
      case 9: {
        GameState.showTutorial(9, 0);
        break;
      }
      case 10: {
        if (confirmed) {
          GameState.showTutorial(10, 0);
          break;
        }
        break;
      }
      case 14: {
        // Needs at least one quest. If the main menu is current it also switches to tab 4 before
        // the bubble that points at row 4.
        if (confirmed && Player.questList.size() > 0) {
          GameState.showTutorial(14, 2);
          if (Ui.currentScreen == Ui.mainMenu) {
            Ui.mainMenu.selectedTab = 4;
            Ui.mainMenu.refresh();
            Ui.mainMenu.tabs.rebuild();
          }
        }
        break;
      }
      case 15: {
        if (confirmed) {
          GameState.showTutorial(15, 0);
          break;
        }
        break;
      }
      case 16: {
        // Only the key version of type 16 is shown here; the touch version starts at variant 1.
        if (confirmed && !Ui.touchMode) {
          GameState.showTutorial(16, 0);
          break;
        }
        break;
      }
      default: {
        // Any other step shows the bubble whose type equals the step, at variant 0; for example
        // step 18 reopens the yes/no dialog and step 17 gives a bubble that is finished at once.
        GameState.showTutorial(GameState.tutorialStep, 0);
        break;
      }
    }
  }
}
