/*
 * Runs a prize wheel screen. The constructor lays out a centred panel and its buttons, render
 * draws the screen beneath, the panel and the wheel, and tick drives a staged spin animation.
 * select picks the winning slot and starts stage 1. tick then moves through stages 2 to 5 (hub
 * animation, fast spin, slow spin, reveal) and returns to stage 0 after marking the slot opened.
 * setOpened must be called before a spin, because moveCursor and renderWheel read the opened
 * array, where 1 marks a slot already won.
 */
package game5;

public final class LuckyWheel extends BagWindow
  {
    /**
     * Handles button actions: id -1 leaves the screen, and id 1 sends val to the server and
     * prepares the next spin.
     */
    public void onAction(int id, int val)
      {
        switch (id)
          {
            case -1:
              // Reopens the previous screen, handing it that screen's own previous screen; when
              // there is none, the global screen stack steps back instead.
              if (((NavigableScreen) this).previousScreen != null)
                ((NavigableScreen) this).previousScreen.openFrom(((NavigableScreen) ((NavigableScreen) this).previousScreen).previousScreen);
              else
                Game.screens.back();
              return;
          case 1:
              // Each press reverses the spin direction, so successive spins alternate. resultMode
              // decides where the stage-1 effect starts: 4 uses selectButton's position, and any
              // other value uses buyButton's.
              Network.get().setMode((byte) val);
              clockwise = !clockwise;
              if (val == 4)
                resultMode = 4;
              else
                resultMode = 3;
              return;
          }
      }
    /**
     * Places items on two rings around the wheel centre; sin and cos results are multiplied by the
     * radius and divided by 1000.
     */
    public void layoutItems()
      {
        Item cur;
        for (int i = 0; i < items.size(); i++)
          {
            cur = (Item) items.get(i);
            // The first 16 items sit on the outer ring of radius 66 at integer-divided steps of
            // 360/16: item 1 gets angle 22, item 2 gets 45, item 4 gets 90.
            if (i < 16)
              {
                cur.posX = wheelX + (GameMath.sin(GameMath.normalizeAngle(i * 360 / 16)) * 66) / 1000;
                cur.posY = wheelY + (GameMath.cos(GameMath.normalizeAngle(i * 360 / 16)) * 66) / 1000;
              }
            else
              {
                // Items from index 16 onward use radius 32, a 30 degree offset and steps of 360/6,
                // with x shifted one pixel right.
                cur.posX = wheelX + 1 + (GameMath.sin(GameMath.normalizeAngle(30 + (i * 360 / 6))) * 32) / 1000;
                cur.posY = wheelY + (GameMath.cos(GameMath.normalizeAngle(30 + (i * 360 / 6))) * 32) / 1000;
              }
          }
      }
    /**
     * Loads images lazily; each group loads only while its guarding field is null, so repeated
     * calls do no work.
     */
    public void loadImages()
      {
        if (wheelImages == null)
          {
            wheelImages = new Image[6];
            
            for (int i = 0; i < wheelImages.length; ++i)
              wheelImages[i] = Image.load("/interface/lucky" + i + ".png");
          }
        // senImage guards all three tiled images, so they are loaded together.
        if (senImage == null)
          {
            senImage = new TiledImage(Image.load("/interface/oc_sen.png"), 28, 27);
            lucky6Image = new TiledImage(Image.load("/interface/lucky6.png"), 40, 42);
            lucky7Image = new TiledImage(Image.load("/interface/lucky7.png"), 40, 42);
          }
      }
    /**
     * Sizes and centres the panel, places the wheel and the label column, then builds the buttons.
     * loadImages runs before the buttons are set up because setup takes senImage and lucky6Image.
     */
    public LuckyWheel()
      {
        panelWidth = 280;
        panelHeight = 230;
        // Panel height is clamped to the screen, so every vertical position below shrinks with it.
        if (panelHeight > GameCanvas.screenHeight)
          panelHeight = GameCanvas.screenHeight;
        panelX = GameCanvas.halfWidth - panelWidth / 2;
        panelY = GameCanvas.halfHeight - panelHeight / 2;
        wheelX = panelX + 110;
        wheelY = panelY + panelHeight / 2 + 6;
        // Vertical spacing of the label column: at the full height of 230, gap is (230-25)/5+5 =
        // 46, so labelY is panelY+68, selectButton sits at labelY+76 and buyButton at labelY+117.
        gap = (panelHeight - 25) / 5 + 5;
        labelX = panelX + panelWidth - 50;
        labelY = panelY + 22 + gap;
        loadImages();
        backButton = new MenuItem(Strings.backLabel, -1, this);
        selectButton = new MenuItem("", 1, 4, this);
        buyButton = new MenuItem("", 1, 3, this);
        selectButton.setup(labelX, labelY + gap + 30, senImage, "");
        buyButton.setup(labelX, labelY + (gap << 1) + 25, lucky6Image, "");
        buttons = new ObjectList();
        buttons.add(selectButton);
        buttons.add(buyButton);
        buttons.add(backButton);
        // In the compact layout the back button is a close icon near the panel's top right, kept
        // at least 9 pixels from the screen's right edge. Otherwise it is attached through Assets
        // and takes focus, and buyButton is highlighted.
        if (Game.compact)
          {
            int limit = panelX + panelWidth - 13;
            if (limit > GameCanvas.screenWidth - 9)
              limit = GameCanvas.screenWidth - 9;
            backButton.setup(limit, panelY + 13, Align.closeIcon, "");
          }
        else
          {
            Assets.attach(backButton, 2);
            focusButton = backButton;
            focusIndex = 1;
            buyButton.highlighted = true;
          }
        // init runs after the buttons exist; with clockwise false the cursor first steps backwards
        // through items.
        init();
        messageBox = null;
        clockwise = false;
      }
    /**
     * Draws back to front: previous screen, background, panel (skipped while paused), message
     * above the panel, wheel, buttons, the Align element at the top right, then effects layer 0.
     */
    public void render(Painter g)
      {
        if (((NavigableScreen) this).previousScreen != null)
          ((NavigableScreen) this).previousScreen.draw(g);
        Game.drawBackground(g);
        if (Game.paused == false)
          Assets.drawPanel(g, panelX, panelY, panelWidth, panelHeight, 0);
        Fonts.textRenderer.drawString(g, message, GameCanvas.halfWidth, panelY - 20, 2);
        renderWheel(g);
        MenuItem cur;
        for (int i = 0; i < buttons.size(); i++)
          {
            cur = (MenuItem) buttons.get(i);
            cur.draw(g, cur.x, cur.y);
          }
        Align.draw(g, GameCanvas.screenWidth - 78, 4 + GameScreen.cursorOffset, false);
        drawEffects(g, 0);
      }
    public void renderWheel(Painter g)
      {
        // Without wheel images it only loads them and skips drawing for this frame.
        if (wheelImages == null)
          {
            loadImages();
            return;
          }
        IconRef ref;
        // prizeIcon and selectIcon are static and loaded on first draw; a null result from
        // ItemFactory is retried on later frames.
        if (prizeIcon == null)
          {
            ref = ItemFactory.load((short) 800, ItemFactory.uiType, (short) 23000);
            if (ref != null)
          prizeIcon = ref.image;
          }
        if (prizeIcon != null)
          g.drawImage(prizeIcon, labelX, labelY, 3);
        Assets.drawLabel(g, new StringBuffer().append(getRewardValue()).toString(), labelX + 1, labelY + 13, 2, 5);
        // During stages 3 and 4 the centre shows three items 14 pixels apart: cursor-1 below,
        // cursor, and cursor+1 above, wrapping around the list. With 20 items and cursor 0, i = -1
        // gives index -1, which wraps to 19.
        if (stage == 3 || stage == 4)
          {
            if (items != null)
              {
                int listSize = 0;
                for (int i = -1; i < 2; ++i)
                  {
                    listSize = cursor + i;
                    final int c1 = items.size();
                    if (listSize < 0)
                      listSize = c1 + listSize;
                    else if (listSize >= c1)
                      listSize -= c1;
                    Item item = (Item) items.get(listSize);
                    item.drawItem(g, wheelX, wheelY - (i * 14), 24, 0, (byte) 0);
                  }
              }
          }
        int xx = 0;
        int yy = 0;
        // In stage 5 the wheel column and window row follow the reveal frame; otherwise column 0
        // and row 0 are drawn.
        if (stage == 5)
          {
            xx = wheelColumns[frame];
            yy = slotRows[frame];
          }
        // One 95 by 190 column is drawn twice, once from wheelX-94 and once with transform 2 from
        // wheelX, forming both halves of the wheel.
        g.drawRegion(wheelImages[0], xx * 95, 0, 95, 190, 0, wheelX - 94, wheelY - 94, 0);
        g.drawRegion(wheelImages[0], xx * 95, 0, 95, 190, 2, wheelX, wheelY - 94, 0);
        
        g.drawRegion(wheelImages[1], 0, yy * 99, 99, 99, 0, wheelX, wheelY, 3);
        // Hub picture per stage: stages 0 and 1 use the second row of wheelImages[4]. Stage 2
        // plays the wheelImages[2] animation up to stageTick 23 and then stacks both rows. Later
        // stages use the first row.
        if (stage == 1 || stage == 0)
          g.drawRegion(wheelImages[4], 0, 33, 33, 33, 0, wheelX, wheelY, 3);
        else if (stage == 2)
          {
            int posy = wheelY;
            
            if (stageTick <= 23)
              g.drawRegion(wheelImages[2], 0, spriteRows[frame] * 33, 33, 33, 0, wheelX, posy, 3);
            else
              {
                g.drawRegion(wheelImages[4], 0, 33, 33, 33, 0, wheelX, wheelY + 1, 3);
                g.drawRegion(wheelImages[4], 0, 0, 33, 33, 0, wheelX, wheelY, 3);
              }
          }
        else
          g.drawRegion(wheelImages[4], 0, 0, 33, 33, 0, wheelX, wheelY, 3);
        Item cur;
        // Outside stage 5 each slot is drawn at its layout position. Odd outer slots also get a
        // peg, and the cursor slot gets selectIcon beneath its item.
        if (stage != 5)
          {
            for (int i = 0; i < items.size(); ++i)
              {
                cur = (Item) items.get(i);
                if (i < 16 && i % 2 != 0)
                  Assets.pegImage.paint(0, cur.posX, cur.posY, 0, 3, g);
                if (i == cursor)
                  {
                    if (selectIcon == null)
                      {
                        ref = ItemFactory.load((short) 801, ItemFactory.uiType, (short) 23000);
                        if (ref != null)
                      selectIcon = ref.image;
                      }
                    if (selectIcon != null)
                      g.drawRegion(selectIcon, 0, 0, 27, 27, 0, cur.posX, cur.posY, 3);
                  }
                // Opened slots show wheelImages[3] in place of their item.
                if (opened != null && opened[i] == 1)
                  g.drawRegion(wheelImages[3], 0, 0, 33, 33, 0, cur.posX, cur.posY, 3);
                else
                  cur.drawItem(g, cur.posX, cur.posY, 24, 0, (byte) 0);
              }
          }
        // tick enters stage 5 only when cursor equals selected, so the item drawn at the centre is
        // the prize; selectIcon blinks on even frames.
        if (stage == 5)
          {
            g.drawRegion(wheelImages[2], 0, spriteRows[frame] * 33, 33, 33, 0, wheelX, wheelY, 3);
            if (frame % 2 == 0)
              {
                if (selectIcon == null)
                  {
                    ref = ItemFactory.load((short) 801, ItemFactory.uiType, (short) 23000);
                    if (ref != null)
                      selectIcon = ref.image;
                  }
                if (selectIcon != null)
                  g.drawImage(selectIcon, wheelX, wheelY, 3);
              }
            cur = (Item) items.get(cursor);
            cur.drawItem(g, wheelX, wheelY, 24, 0, (byte) 0);
          }
      }
    /**
     * Advances the spin state machine by one tick; stage 0 is idle and changes only through
     * select.
     */
    public void tick()
      {
        ++stageTick;
        if (stage == 1)
          {
            // select has already decremented unopenedCount, so a count below 1 means the chosen
            // slot was the last one. The hub animation and fast spin are skipped, and stage 4
            // starts at tick 20, where the stop check applies at once.
            if (unopenedCount < 1)
              {
                stage = 4;
                stageTick = 20;
                return;
              }
            // Stage 1 starts at tick 0 from select; the effect is launched at tick 5, and stage 2
            // begins at tick 33.
            if (stageTick == 5)
              {
                if (resultMode == 4)
                  effects.add(GameScreen.createUnitD((short) 78, 1, selectButton.x, selectButton.y, wheelX - 5, wheelY - 5));
                else
                  effects.add(GameScreen.createUnitD((short) 78, 2, buyButton.x, buyButton.y, wheelX - 5, wheelY - 5));
              }
            if (stageTick == 33)
              {
                stage = 2;
                // Negative stageTick values act as delays: stage 2 waits 10 ticks before frame
                // advances.
                stageTick = -10;
                frame = 0;
                effects.add(GameScreen.createUnitD((short) 53, 0, wheelX, wheelY, wheelX, wheelY));
              }
            if (stageTick >= 100)
              {
                stage = 2;
                stageTick = -10;
                frame = 0;
                effects.add(GameScreen.createUnitD((short) 53, 0, wheelX, wheelY, wheelX, wheelY));
              }
          }
        else if (stage == 2)
          {
            if (stageTick >= 0)
              ++frame;
            // frame stops at the last spriteRows entry. At tick 30 stage 3 begins with a 5-tick
            // delay, so stage 2 lasts 40 ticks.
            if (frame >= spriteRows.length)
              frame = spriteRows.length - 1;
            if (stageTick >= 30)
              {
                stage = 3;
                stageTick = -5;
                frame = 0;
              }
          }
        else if (stage == 3)
          {
            if (stageTick >= 0)
              {
                // The cursor speeds up: every 6 ticks before tick 12 (ticks 0 and 6), every 4
                // before 20 (12 and 16), then every 3 (21, 24 and so on) until stage 4 starts at
                // tick 100.
                int moveAt = 0;
                if (stageTick < 12)
                  {
                    moveAt = 6;
                    if (stageTick % moveAt == 0)
                      moveCursor();
                  }
                else if (stageTick < 20)
                  {
                    moveAt = 4;
                    if (stageTick % moveAt == 0)
                      moveCursor();
                  }
                else
                  {
                    moveAt = 3;
                    if (stageTick % moveAt == 0)
                      moveCursor();
                  }
              }
            if (stageTick >= 100)
              {
                stage = 4;
                stageTick = 0;
              }
          }
        else if (stage == 4)
          {
            if (stageTick >= 0)
              {
                // The slow spin steps every 4 ticks before tick 10 and every 6 ticks after.
                int moveAt = 0;
                if (stageTick < 10)
                  {
                    moveAt = 4;
                    if (stageTick % moveAt == 0)
                      moveCursor();
                  }
                else
                  {
                    moveAt = 6;
                    if (stageTick % moveAt == 0)
                      moveCursor();
                  }
              }
            // From tick 16 the check runs every tick, so the spin ends the first time the cursor
            // rests on selected.
            if (stageTick > 15)
              {
                if (cursor == selected)
                  {
                    Item cur = (Item) items.get(selected);
                    effects.add(GameScreen.createUnitD((short) 53, 0, cur.posX, cur.posY, cur.posX, cur.posY));
                    stage = 5;
                    effects.add(GameScreen.createUnitD((short) 78, 1, cur.posX, cur.posY, wheelX, wheelY));
                    stageTick = 0;
                  }
              }
            if (frame % 15 == 0) {}
          }
        else if (stage == 5)
          {
            // The reveal frame advances every 4 ticks and is clamped to the last wheelColumns
            // entry.
            if (stageTick >= 0)
              {
                if (stageTick % 4 == 0)
                  ++frame;
              }
            if (frame >= wheelColumns.length)
              frame = wheelColumns.length - 1;
            if (stageTick == 24)
              effects.add(GameScreen.createUnitD((short) 53, 0, wheelX, wheelY, wheelX, wheelY));
            Item cur;
            IconRef ref;
            // At tick 34 the prize appears as a popup with its icon and count. Tiles are loaded
            // first while tileSize is still -1, because the TiledImage is built from it.
            if (stageTick == 34)
              {
                cur = (Item) items.get(selected);
                ref = cur.getImage();
                if (ref != null && ref.image != null)
                  {
        if (ref.tileSize == -1)
          ref.load();
                    
                    addPopup((new StringBuffer(" x ")).append(Images.formatCount(cur.count)).toString(), wheelX, wheelY, (byte) 3, new TiledImage(ref.image, ref.tileSize), 0);
                  }
              }
            // At tick 70 the wheel returns to idle, the won slot is marked opened, and the cursor
            // moves off it. moveCursor is only called while an unopened slot remains, because its
            // loop needs one to stop.
            if (stageTick == 70)
              {
                stage = 0;
                stageTick = 0;
                if (selected >= 0 && selected < opened.length)
                  opened[selected] = 1;
                if (unopenedCount > 0)
                  moveCursor();
              }
          }
        // Keeps cursor inside the list after every tick, whichever stage ran.
        if (items != null)
          {
            if (cursor >= items.size())
              cursor = 0;
            if (cursor < 0)
              cursor = items.size() - 1;
          }
      }
    /**
     * Keeps the given array and adds the number of 0 entries to unopenedCount; for example,
     * {0,1,0} adds 2.
     */
    public void setOpened(byte[] opened)
      {
        this.opened = opened;
        for (int i = 0; i < this.opened.length; ++i)
          {
            if (this.opened[i] == 0)
              ++unopenedCount;
          }
      }
    /**
     * Starts a spin that will stop on index. Repeating the index already selected does nothing, so
     * unopenedCount is not decremented twice.
     */
    public void select(byte index)
      {
        if (selected == index)
          return;
        selected = index;
        --unopenedCount;
        stage = 1;
        stageTick = 0;
      }
    /**
     * Adds a floating text effect at the slot reported by indexOfFreeUnit, appending it when that
     * index equals the list size.
     */
    public void addPopup(String text, int x, int y, byte style, TiledImage icon, int flag)
      {
        FloatingEffect popup = new FloatingEffect(text, x, y, style, icon, flag);
        int index = GameScreen.indexOfFreeUnit(effects);
        if (index == effects.size())
          effects.add(popup);
        else
          effects.insert(popup, index);
      }
    /**
     * Steps the cursor one slot in the current direction, wrapping at both ends, and repeats while
     * that slot is opened. opened must cover every items index and hold at least one 0.
     */
    private void moveCursor()
      {
        do
          {
            cursor += clockwise ? 1 : -1;
            if (cursor >= items.size())
              cursor = 0;
            if (cursor < 0)
              cursor = items.size() - 1;
          }
        while (opened[cursor] == 1);
      }
    /**
     * Returns the quality of the first inventory item with category 4 and id 441, or 0 when none
     * was found. The found item is cached until BagWindow.rewardDirty is set; while no match
     * exists, the inventory is scanned on every call.
     */
    public int getRewardValue()
      {
        if (rewardItem == null || rewardDirty == true)
          {
            Item cur;
            for (int i = 0; i < Player.inventory.size(); i++)
              {
                cur = (Item) Player.inventory.get(i);
        if (cur.category == 4 && cur.itemId == 441)
          {
            rewardItem = cur;
            BagWindow.rewardDirty = false;
            break;
          }
              }
          }
        if (rewardItem != null)
      return rewardItem.quality;
        return 0;
      }
    /**
     * -1 means no slot is selected yet; stage 4 stops on this index.
     */
    private byte selected = -1;
    /**
     * true makes the cursor step forward through items, false backward.
     */
    private boolean clockwise = false;
    private MenuItem selectButton;
    /**
     * Static, so shared by every instance and reset by clears.
     */
    private static Image selectIcon;
    private static Image prizeIcon;
    /**
     * One entry per slot; 1 marks an opened slot.
     */
    private byte[] opened;
    public String message = "";
    /**
     * Counts slots not yet opened; select decrements it.
     */
    private int unopenedCount = 0;
    private Item rewardItem;
    public static LuckyWheel instance;

    
    public static void cinitclone()
      {}
    /**
     * Drops the shared instance and the cached icons, so they are reloaded on next use.
     */
    public static void clears()
      {
        instance = null;
        selectIcon = null;
        prizeIcon = null;
      }
    /**
     * Registers the class under 105 when it loads.
     */
    static
      {
        Static.regClass(105);
        cinitclone();
      }
  }
