/*
 * Runs a slide-in column menu of icon buttons, kept as one lazily created instance. initialize
 * rebuilds the buttons from the itemTypes table, sizes a DragScroller to the list and shows the
 * window. Each button carries its type as its id and this menu as its owner, and onCommand maps
 * those ids to main-screen menu actions. update slides the panel in while it handles keys and
 * pointer. Picking an entry activates its button and hides the panel at once; an outside tap or
 * the header command sets slidingOut, so the panel slides away and update closes the dialog once
 * it is hidden.
 */
package game8;

public final class ScrollMenu extends ListState
{
   private static ScrollMenu instance;
   public static SpriteSheet[] images;
   public static Bitmap lineTexture;
   public static Bitmap lineEdgeTexture;
   private DragScroller scroller;
   private boolean slidingOut = false;
   /**
    * Pixels per tick for sliding: opening from -40 takes 4 ticks to reach 0, and closing from 0
    * hides the panel after 7 ticks, once the offset passes -60.
    */
   private int scrollSpeed = 10;
   /**
    * Horizontal offset of the whole column; negative while sliding in or out, 0 when fully open.
    */
   private int scrollOffset;
   /**
    * Rows of {command id, images index}. Rows 8 and 9 swap the two values, and the first row is
    * {0, 0}.
    */
   private static int[][] itemTypes;
   /**
    * Pairs of colors picked by the slide state: 0 and 1 when open, 2 and 3 while sliding.
    */
   private int[] colors = new int[] { -7387904, -1, -1, -5360 };

   static
   {
      Static.regClass(30);
      cinitclone();
   }

   public static void cinitclone()
   {
      itemTypes = new int[][] { new int[2], { 12, 12 }, { 7, 7 }, { 2, 2 }, { 13, 13 }, { 3, 3 }, { 5, 5 }, { 6, 6 }, { 9, 8 }, { 11, 11 }, { 8, 9 }, { 10, 10 } };
   }

   /**
    * initialize shows getInstance(), so it should be called on this shared instance.
    */
   public static ScrollMenu getInstance()
   {
      return instance == null ? (instance = new ScrollMenu()) : instance;
   }

   public final void initialize()
   {
      this.clearEntries();
      this.slidingOut = false;
      this.headerButton = new Button("", -1, this);
      if (GameState.isKeyMode())
         this.selectedIndex = 0;
      else
         this.selectedIndex = -1;

      super.items = new ObjectList();

      int i;
      Button button;
      // Types 6 and 10 are listed only when their condition holds (a party or a clan);
      // every other type listed is always shown.
      for (i = 0; i < itemTypes.length; ++i)
         if (itemTypes[i][0] <= 5 || itemTypes[i][0] == 6 && Player.party.size() > 0 || itemTypes[i][0] == 7 || itemTypes[i][0] == 8 || itemTypes[i][0] == 9 || itemTypes[i][0] == 12 || itemTypes[i][0] == 11 || itemTypes[i][0] == 10 && GameScreen2.game.actorData != null || itemTypes[i][0] == 13)
         {
            int type = itemTypes[i][0];
            // Type 7 takes the titles label except in scene type 10. An id outside menuItemNames
            // falls back to the default name.
            button = new Button(type == 7 && Settings.sceneType != 10 ? Strings.titlesLabel : type >= 0 && type < Strings.menuItemNames.length ? Strings.menuItemNames[type] : Strings.defaultItemName, itemTypes[i][0], this);
            button.setAnimation(images[itemTypes[i][1]]);
            super.items.add(button);
         }

      super.tileSize = 60;
      this.scrollOffset = -40;
      super.itemHeight = 50;
      this.originX = 0;
      if (GameState.leftBarShown)
         this.originX = 30;

      this.originY = 0;
      // The maximum scroll is the list height less the screen: 12 items on a 320-pixel canvas give
      // 600 - 320 = 280.
      this.scroller = new DragScroller(this.originX, this.originY, super.itemHeight, GameCanvas.canvasHeight, 0, 0, super.items.size() * super.itemHeight - GameCanvas.canvasHeight, true);
      this.refreshLayout();
      this.visible = true;
      GameState.showWindow(getInstance());
      this.defaultButton = this.headerButton;
   }

   public final void onCommand(int eventId, int param)
   {
      ObjectList entries;
      switch (eventId)
      {
      case -1:
         // The header button closes the menu with the slide-out animation.
         this.slidingOut = true;
         break;
      case 0:
         (entries = new ObjectList()).add(GameState.mainScreen.menuSettings);
         entries.add(GameState.mainScreen.menuSound);
         GameState.popupMenu.show(entries, 2, Strings.settingsTitle);
         break;
      case 1:
         GameState.mainScreen.menuSound.activate();
         break;
      // Cases 2-9 take the main-menu buttons in GameScreen2.buildMainMenu order; case 3 inlines its "more" popup.
      case 2:
         GameState.mainScreen.menuHide.activate();
         break;
      case 3:
         (entries = new ObjectList()).add(GameState.mainScreen.menuExit);
         entries.add(GameState.mainScreen.menuStore);
         GameState.popupMenu.show(entries, 2, Strings.more);
         break;
      case 4:
         GameState.mainScreen.menuStore.activate();
         break;
      case 5:
         GameState.mainScreen.menuCancel.activate();
         break;
      case 6:
         // Listed only with a party (initialize): the party list.
         GameState.mainScreen.menuTitle.activate();
         break;
      case 7:
         GameState.mainScreen.menuQuest.activate();
         break;
      case 8:
         GameState.mainScreen.menuTrade.activate();
         break;
      case 9:
         GameState.mainScreen.menuEmote2.activate();
         break;
      case 10:
         GameState.mainScreen.menuBattle.activate();
         break;
      case 11:
         GameState.mainScreen.menuGroup.activate();
         break;
      case 12:
         GameState.mainScreen.menuMail.activate();
         break;
      case 13:
         GameState.mainScreen.menuEffectSetting.activate();
      }

   }

   public final void paint(GfxContext gfx)
   {
      GameState.drawBackground(gfx);
      // Everything is drawn relative to x, so scrollOffset slides the background, edge handle and
      // buttons together.
      int x = this.originX + this.scrollOffset;

      int i;
      // canvasHeight / tileSize + 1 tiles cover a partial last tile, for example 6 tiles of 60 for
      // a 320-pixel canvas.
      for (i = 0; i <= GameCanvas.canvasHeight / this.tileSize; ++i)
         gfx.drawImage(lineTexture, x, i * this.tileSize, 0);

      if (GameState.leftBarShown)
         for (i = 0; i <= GameCanvas.canvasHeight / this.tileSize; ++i)
            gfx.drawImage(lineTexture, x - 60, i * this.tileSize, 0);

      int state = 0;
      if (this.scrollOffset != 0)
         state = 1;

      // The 13x24 handle is centred on the column's right edge, and its frame row follows the
      // slide state; the two 1-pixel lines around it stop at the handle.
      gfx.drawRegion(lineEdgeTexture, 0, state * 24, 13, 24, 0, x + this.tileSize, GameCanvas.canvasHeight / 2 - 12, 0);
      gfx.setColor(this.colors[state << 1]);
      gfx.fillRect(x + this.tileSize + 1, 0, 1, GameCanvas.canvasHeight / 2 - 12);
      gfx.fillRect(x + this.tileSize + 1, GameCanvas.canvasHeight / 2 + 12, 1, GameCanvas.canvasHeight / 2 - 12);
      gfx.setColor(this.colors[(state << 1) + 1]);
      gfx.fillRect(x + this.tileSize, 0, 1, GameCanvas.canvasHeight / 2 - 11);
      gfx.fillRect(x + this.tileSize, GameCanvas.canvasHeight / 2 + 11, 1, GameCanvas.canvasHeight / 2 - 11);
      // Shifts the rows up by the drag scroll; the texture and handle above were drawn before this
      // and do not scroll.
      gfx.translate(0, -this.scroller.scrollOffset);

      for (int index = 0; index < this.items.size(); ++index)
      {
         Button button = (Button)this.items.get(index);
         byte highlighted = 0;
         if (this.selectedIndex == index)
            highlighted = 1;

         // Each row is 50 pixels tall, with its icon 5 pixels above the centre and its label 7
         // pixels below.
         button.drawSprite(gfx, x + this.tileSize / 2, this.originY + this.itemHeight / 2 + index * this.itemHeight - 5, highlighted);
         Fonts.smallFont.drawString(gfx, button.label, x + this.tileSize / 2, this.originY + this.itemHeight / 2 + 7 + index * this.itemHeight, Fonts.CENTER);
      }

   }

   public final void update()
   {
      if (!this.slidingOut)
      {
         // While not closing, the panel slides in; once slidingOut is set it slides out and is
         // hidden once fully past -tileSize.
         if (this.scrollOffset < 0)
            this.scrollOffset += this.scrollSpeed;

         this.scroller.step();
         this.handleKeys();
         this.handlePointer();
      }
      else
      {
         this.scrollOffset -= this.scrollSpeed;
         if (this.scrollOffset < -this.tileSize)
            this.visible = false;
      }

      // A hidden menu leaves the window layer.
      if (!this.visible && GameState.windowScreen == this)
         GameState.closeDialog();
   }

   public final void handlePointer()
   {
      int index;
      // A tap (on release) picks, so the release does not fall on the popup or window the entry opens.
      if (GameState.pendingClick)
         if (!GameState.isPointerIn(this.originX, this.originY, this.itemHeight, GameCanvas.canvasHeight))
         {
            this.slidingOut = true;
         }
         else
         {
            // Adds the scroll to the tap's y: with scroll 100 and pointerY 130, row 230 / 50 = 4
            // is picked.
            index = (this.scroller.scrollOffset + GameState.pointerY) / this.itemHeight;
            if (index >= 0 && index < this.items.size())
            {
               Button button = (Button)this.items.get(index);
               button.activate();
               this.visible = false;
            }
         }

      this.scroller.trackPointerY();
      super.handlePointer();
   }

   public final void handleKeys()
   {
      int previous = this.selectedIndex;
      // Keys 0 or 1 move up and keys 2 or 3 move down. Each is cleared so a held key moves only
      // once.
      if (!GameState.isKeyPressed(0) && !GameState.isKeyPressed(1))
      {
         if (GameState.isKeyPressed(2) || GameState.isKeyPressed(3))
         {
            ++this.selectedIndex;
            GameState.clearKey(2);
            GameState.clearKey(3);
         }
      }
      else
      {
         --this.selectedIndex;
         GameState.clearKey(0);
         GameState.clearKey(1);
      }

      this.selectedIndex = Widget.clamp(this.selectedIndex, this.items.size() - 1, false);
      if (GameState.keys[5])
      {
         GameState.clearKey(5);
         if (this.selectedIndex < this.items.size() && this.selectedIndex >= 0)
         {
            Button button = (Button)this.items.get(this.selectedIndex);
            button.activate();
            this.visible = false;
         }
      }

      if (previous != this.selectedIndex && GameState.isKeyMode())
         this.scroller.setTarget((this.selectedIndex + 1) * this.itemHeight - GameCanvas.canvasHeight / 2);

      this.updateLayout();
      super.handleKeys();
   }

   public static void clears()
   {
      instance = null;
      images = null;
      lineTexture = null;
      lineEdgeTexture = null;
      itemTypes = null;
   }
}
