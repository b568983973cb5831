/*
 * A chat tab widget that keeps wrapped message lines in detailVector and scrolls them inside
 * GameState.basePanel's list area. appendLines and addPlayerMessage wrap text to the panel's
 * content width and turn each line into a ListEntry through createLines, with a style from
 * chooseStyle. They then call updateScrollRange and, when this tab is on screen, ask the panel to
 * scroll. layoutScroll builds or resizes the ScrollDragger from the same line count, and
 * drawBubble paints a framed, colour-coded box with an optional tail. The constructor reads
 * basePanel geometry, so the panel must exist before any entry is created.
 */
package game4;

public class ChatEntry
   extends Widget {
   public int shadowWidth = 5;
   public int left;
   public int top;
   public int width;
   public int boxHeight;
   public int markIndex;
   public int firstLineIndex;
   public int lastLineIndex;
   public ScrollDragger scrollBar;
   public ObjectList detailVector = new ObjectList("ChatDetail.vecDetail");
   public String text;
   public String shortText;
   public String displayText;
   /**
    * Stays -1 until a message arrives on a tab that is not being viewed; appendLines then sets it
    * from MathUtil.randomRange(1, 11).
    */
   public byte flashFrame = -1;
   public boolean unread = false;
   public Settings popup;
   public byte type = 0;
   /**
    * Pixels by which the lines overflow the visible list height; updateScrollRange clamps it so it
    * is not below 0.
    */
   public int scrollRange = 0;
   /**
    * Counts chooseStyle calls on special channels, so that successive messages alternate between
    * two styles.
    */
   private int parity = 0;
   /**
    * 1 when the constructor argument matched nameA, nameB or nameC, otherwise 0.
    */
   private byte isSpecial = 0;
   public Bar drawer = new Bar();

   public ChatEntry(String text, byte type) {
      this.text = text;
      this.type = type;
      this.shortText = text;

      // shortText keeps at most the first five characters, so "Harbour" gives "Harbo".
      if (text.length() >= 5) {
         this.shortText = text.substring(0, 5);
      }

      this.displayText = text;

      // Text of 10 or more characters shows its first nine plus "...", so "Adventurers" becomes
      // "Adventure...".
      if (text.length() >= 10) {
         this.displayText = (new StringBuffer(String.valueOf(text.substring(0, 9)))).append("...").toString();
      }

      // Only type 0 gets an input popup, placed at the bottom of the list area and lifted by half
      // the padding. Type 2 instead replaces text with the system label.
      if (this.type == 0) {
         this.popup = new Settings(GameState.basePanel.contentX, ((BasePanel)GameState.basePanel).contentY + GameState.basePanel.listHeight - Settings.defaultHeight() - ((BasePanel)GameState.basePanel).padding / 2, GameState.basePanel.contentWidth);
      }
      else if (this.type == 2) {
         this.text = Strings.sysLabel;
      }

      // The check uses the constructor argument, so a type 2 entry whose text was replaced still
      // matches on its original name.
      if (text.compareTo(Strings.nameA) == 0 || text.compareTo(Strings.nameB) == 0 || text.compareTo(Strings.nameC) == 0) {
         this.isSpecial = 1;
      }
      else {
         this.isSpecial = 0;
      }

      // The drawer sits right of the content column, two paddings past its right edge, and is as
      // tall as the list.
      this.drawer.init(GameState.basePanel.contentX + GameState.basePanel.contentWidth + (((BasePanel)GameState.basePanel).padding << 1), ((BasePanel)GameState.basePanel).contentY, GameState.basePanel.listHeight, -7967666);
   }

   public final void appendLines(String text, String name, int force) {
      if (text.length() > 0) {
         byte style = 0;
         String[] lines = Fonts.wrapper.wrap(text, GameState.basePanel.contentWidth);

         // A force of 0 or more picks the style directly. A negative force lets chooseStyle decide
         // from the sender name, which also advances the alternation on special channels.
         if (force >= 0) {
            style = (byte)force;
         }
         else {
            style = this.chooseStyle(name);
         }

         ListEntry[] entries = createLines(lines, style);

         if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
               this.detailVector.add(entries[i]);
            }
         }

         this.updateScrollRange();

         // Scrolls only when the lines overflow and this tab is the one shown. The scroll moves by
         // the number of new wrapped lines.
         if (this.scrollRange > 0 && GameState.currentScreen == GameState.basePanel && GameState.basePanel.selectedTab != null && GameState.basePanel.selectedTab == this) {
            GameState.basePanel.updateScroll(lines.length, (byte)1);
         }

         // Evaluated as (no tab selected or this tab selected) and base panel showing, or the
         // nameB channel. In those cases nothing is marked; otherwise the tab is flagged unread
         // and starts flashing.
         if ((GameState.basePanel.selectedTab == null || GameState.basePanel.selectedTab == this) && GameState.currentScreen == GameState.basePanel || this.text.compareTo(Strings.nameB) == 0) {
            return;
         }

         this.unread = true;
         this.flashFrame = (byte)MathUtil.randomRange(1, 11);
      }
   }

   /**
    * The message comes from the popup, not from the argument; text is only handed to chooseStyle
    * as the sender name. Without a popup, nothing is added or sent.
    */
   public final void addPlayerMessage(String text) {
      String cleaned = "";

      if (this.popup != null) {
         cleaned = this.popup.getText();
      }

      if (cleaned.length() > 0) {
         // The local copy is prefixed with the player's name, while the server gets only the typed
         // text, with this entry's text as the channel.
         String[] wrapped = Fonts.wrapper.wrap((new StringBuffer(String.valueOf(GameScreen.mainPlayer.playerName))).append(": ").append(cleaned).toString(), GameState.basePanel.contentWidth);
         ListEntry[] messages = createLines(wrapped, chooseStyle(text));

         if (messages != null) {
            for (int i = 0; i < messages.length; i++) {
               this.detailVector.add(messages[i]);
            }
         }

         this.updateScrollRange();

         if (GameState.currentScreen == GameState.basePanel && GameState.basePanel.selectedTab != null && GameState.basePanel.selectedTab == this) {
            GameState.basePanel.updateScroll(wrapped.length, (byte)1);
         }

         Network.instance().sendChat(this.text, cleaned);
      }

      // The popup is cleared even when it held nothing.
      if (this.popup != null) {
         this.popup.setText("");
      }
   }

   /**
    * Worked example: 12 lines at lineHeight 15 in a list 150 high, with a type 0 popup of height
    * 20. That gives 180 - (150 - 22) = 52 pixels of overflow.
    */
   public final void updateScrollRange() {
      this.scrollRange = this.detailVector.size() * GameState.lineHeight - (GameState.basePanel.listHeight - (this.type == 0 ? Settings.defaultHeight() + 2 : 0));

      if (this.scrollRange < 0) {
         this.scrollRange = 0;
      }
   }

   /**
    * Returns null for a null or empty array, and callers check for that before adding. Otherwise
    * it builds one ListEntry per line, all with the same style.
    */
   public static ListEntry[] createLines(String[] content, byte style) {
      if (content != null && content.length != 0) {
         ListEntry[] entries = new ListEntry[content.length];

         for (int i = 0; i < content.length; i++) {
            entries[i] = new ListEntry(content[i], style);
         }

         return entries;
      }
      else {
         return null;
      }
   }

   /**
    * Outside special channels, lines from the main player get style 5; other senders get 1 in mode
    * 1 and 0 in any other mode.
    */
   private byte chooseStyle(String name) {
      byte style = 0;

      if (this.isSpecial == 1) {
         // special channels alternate between two styles line by line
         if (this.parity % 2 == 0) {
            style = 0;
         }
         else {
            style = (byte)(GameState.mode == 1 ? 1 : 5);
         }

         // chooseStyle runs once per message, so all wrapped lines of one message share a style
         // and the next message gets the other one.
         this.parity++;
      }
      else if (name.compareTo(GameScreen.mainPlayer.playerName) == 0) {
         style = 5;
      }
      else if (GameState.mode == 1) {
         style = 1;
      }

      return style;
   }

   public void drawItem(ScreenGraphics g) {
      super.drawItem(g);
   }

   public void updateState() {
   }

   public void reset() {
   }

   public void onShow() {
      super.onShow();
   }

   /**
    * sizeMode 1 keeps the reader's place while lines are added, and sizeMode 0 rebuilds the
    * scroller at the bottom; other values do nothing. The visible height excludes the popup's
    * height.
    */
   public final void layoutScroll(int extraHeight, byte sizeMode) {
      int height = this.boxHeight;

      if (this.popup != null) {
         height -= this.popup.height;
      }

      if (sizeMode == 1) {
         // With no scroller yet, the offset counts as 0, so the new scroller follows the bottom.
         int oldOffset = this.scrollBar == null ? 0 : this.scrollBar.targetOffset;
         byte shoutText = 0;

         // shoutText stays 0 (follow the bottom) when the offset is 0 or already at the maximum.
         // Otherwise it is 1 (hold position) when the view is more than one box height above the
         // bottom, and 2 (shift down) when it is nearer.
         if (oldOffset != 0 && oldOffset != this.scrollBar.maxOffset) {
            // For example, with maxOffset 300 and boxHeight 100, an offset of 150 gives 1 and an
            // offset of 250 gives 2.
            shoutText = oldOffset < this.scrollBar.maxOffset - this.boxHeight ? (byte)1 : (byte)2;
         }

         if (this.scrollBar == null) {
            this.scrollBar = new ScrollDragger(this.left, this.top, this.width, height, 0, 0, this.detailVector.size() * GameState.lineHeight - height, true);
         }
         else {
            this.scrollBar.maxOffset = this.detailVector.size() * GameState.lineHeight - height;

            // A negative maximum, meaning all lines fit, is clamped to 0.
            if (this.scrollBar.maxOffset < 0) {
               this.scrollBar.maxOffset = 0;
            }
         }

         if (shoutText == 0) {
            this.scrollBar.setTargetOffset(this.scrollBar.maxOffset);
         }
         else if (shoutText == 1) {
            this.scrollBar.setTargetOffset(oldOffset);
            // Offset is set as well as the target, so the view sits at oldOffset straight away.
            this.scrollBar.offset = oldOffset;
         }
         else {
            // For example, 3 new lines at lineHeight 15 move the target 45 pixels further down.
            this.scrollBar.setTargetOffset(oldOffset + extraHeight * GameState.lineHeight);
         }
      }
      else if (sizeMode == 0) {
         this.scrollBar = new ScrollDragger(this.left, this.top, this.width, height, 0, 0, this.detailVector.size() * GameState.lineHeight - height, true);
         this.scrollBar.setTargetOffset(this.scrollBar.maxOffset);
         this.scrollBar.offset = this.scrollBar.maxOffset;
         // After a rebuild the last visible line is the newest one.
         this.lastLineIndex = this.detailVector.size() - 1;
      }
   }

   public final void sendPendingText() {
      // Only type 3 entries with non-empty popup text send. They go through sendText rather than
      // sendChat, and the popup is cleared afterwards.
      if (this.popup != null && this.popup.getText().length() > 0 && this.type == 3) {
         Network.instance().sendText((byte)0, this.popup.getText(), 0, (byte)0);

         this.popup.setText("");
      }
   }

   public void onClose() {
   }

   public final void drawBubble(ScreenGraphics g, byte color, byte shargs, int verticalInset, int needBits, int y, boolean y2) {
      // When blinking is disabled, y2 is ignored, so the frame never switches to colour 10.
      if (!GameState.isBlinkEnabled()) {
         y2 = false;
      }

      // A colour outside 0..9 is drawn as 4. The colour picks the fill, the frame colour and the
      // corner frames at indexes color*4 to color*4+3.
      if (color < 0 || color > 9) {
         color = 4;
      }

      int bg;

      switch (color) {
         case 0:
            bg = -10250290;
            break;

         case 3:
            bg = -1930179;
            break;

         case 1:
            bg = -8147265;
            break;

         case 5:
            bg = -8009115;
            break;

         case 2:
            bg = -1942704;
            break;

         case 4:
            bg = -4683678;
            break;

         case 6:
            bg = -336031;
            break;

         case 9:
            bg = -986896;
            break;

         case 7:
            bg = -2764079;
            break;

         case 8:
            bg = -3704225;
            break;

         default:
            bg = -4683678;
      }

      g.setColor(bg);

      // The box is width + 4 minus verticalInset on each side, starting at left - 2 + inset. For
      // example, width 100 with inset 3 gives a box 98 wide at left+1.
      int bx = this.left - 2 + verticalInset;
      int cy = y - 1;
      int v5 = this.width + 4 - (verticalInset << 1);
      int boxheight = needBits;

      g.fillRect(bx, cy, v5, boxheight);

      // With y2 on, the frame uses colour 10 for 6 of every 12 blink ticks.
      if (y2 && GameState.blinkTick % 12 < 6) {
         color = 10;
      }

      int fg;

      switch (color) {
         case 0:
            fg = -14131303;
            break;

         case 3:
            fg = -6203113;
            break;

         case 1:
            fg = -12750201;
            break;

         case 5:
            fg = -10970049;
            break;

         case 2:
            fg = -6345178;
            break;

         case 4:
            fg = -7708871;
            break;

         case 6:
            fg = -2183124;
            break;

         case 9:
            fg = -5131855;
            break;

         case 7:
            fg = -8027262;
            break;

         case 8:
            fg = -6598604;
            break;

         case 10:
            fg = -16777216;
            break;

         default:
            fg = -7708871;
      }

      g.setColor(fg);
      // Corners are drawn top-left, top-right, bottom-left, bottom-right. The right ones are
      // pulled in by shadowWidth, and the bottom ones sit 4 pixels above the box's lower edge.
      Widget.frames.draw(color << 2, bx, cy, 0, 0, g);
      Widget.frames.draw((color << 2) + 1, bx - this.shadowWidth + v5 + 1, cy, 0, 0, g);
      Widget.frames.draw((color << 2) + 2, bx, cy + boxheight - 4, 0, 0, g);
      Widget.frames.draw((color << 2) + 3, bx - this.shadowWidth + v5 + 1, cy + boxheight - 4, 0, 0, g);
      g.fillRect(bx, y + 3, 1, boxheight - 8);
      g.fillRect(bx - 1 + v5, y + 3, 1, boxheight - 8);
      g.fillRect(bx + 4, y - 1, v5 - 8, 1);
      g.fillRect(bx + 4, y + boxheight - 2, v5 - 8, 1);

      // shargs 1 draws the 7x7 tail at y 7 of tailImage outside the left edge. shargs 2 draws the
      // one at y 0 past the right edge, both 12 pixels below the box top.
      if (shargs == 1) {
         g.drawRegion(Widget.tailImage, 0, 7, 7, 7, 0, bx - 6, cy + 12, 0);
      }
      else if (shargs == 2) {
         g.drawRegion(Widget.tailImage, 0, 0, 7, 7, 0, bx + v5 - 1, cy + 12, 0);
      }
   }
}
