/*
 * Shows chat conversations as a centered panel with a strip of tabs above a scrolling message
 * list, with one ChatBubble per tab held in tabs. Incoming text reaches receiveMessage or
 * addMessage and is routed to appendMessage. appendMessage matches a tab by its text, creates one
 * if none matches, and posts a one-line notice. selectTab is the only place that sets selectedTab
 * from selectedIndex, so code that changes only selectedIndex takes effect on the next selectTab
 * call. The screen draws, ticks and handles input on top of its parent screen, which it draws and
 * ticks first.
 */
package game7;

public class ChatTabScreen extends GameScreen {
   public int panelX;
   public int panelY;
   /**
    * Preferred panel size; the constructor shrinks it to fit the screen width and the height left
    * above the command bar, less 10 pixels.
    */
   public int panelWidth = 225;
   public int panelHeight = 194;
   public int padding = 5;
   public int listX;
   public int listY;
   public int listWidth;
   public int listHeight;
   /**
    * Height of the tab strip; it is also the side margin of the list, so the list sits one
    * tabHeight in from the panel's left and right edges.
    */
   public int tabHeight;
   /**
    * Rows tried per frame: the list height in lines plus two, so partly visible rows at both edges
    * are covered.
    */
   public int visibleRows;
   /**
    * Width of the selected tab; every other tab is half this wide, and that half is the unit used
    * to place tabs and to map a click to an index.
    */
   public int tabSlotWidth;
   public ObjectList tabs;
   public ChatBubble selectedTab;
   /**
    * Index into tabs; index 0 is special, because removing it closes the screen instead and its
    * selected label gets a status icon.
    */
   public int selectedIndex;
   private ScrollController messageScroll;
   private ScrollController tabScroll;
   private MenuButton chatButton;
   private MenuButton closeButton;
   private MenuButton optionsButton;
   /**
    * Range of message rows tried in the last draw, recomputed from the scroll offset on each
    * frame.
    */
   private int firstRow;
   private int lastRow;

   public ChatTabScreen() {
      this.tabs = new ObjectList("ChatTabScreen.vecTabChat");
      this.selectedIndex = 0;
      if(this.panelWidth > GameCanvas.screenWidth) {
         this.panelWidth = GameCanvas.screenWidth;
      }

      if(this.panelHeight > GameCanvas.screenHeight - GameState.commandBarHeight - 10) {
         this.panelHeight = GameCanvas.screenHeight - GameState.commandBarHeight - 10;
      }

      this.panelX = GameCanvas.halfWidth - this.panelWidth / 2;
      if(GameState.isTouch) {
         this.panelY = GameCanvas.halfHeight - this.panelHeight / 2;
      } else {
         // Without touch the panel is lifted by half the command bar height, so it stays centered
         // in the area above the bar.
         this.panelY = GameCanvas.halfHeight - this.panelHeight / 2 - GameState.commandBarHeight / 2;
      }

      this.tabHeight = 24;
      // With the defaults (225 by 194, tabHeight 24, padding 5) the list is 225 - 48 - 10 = 167
      // wide and 194 - 24 - 5 - 10 = 155 high.
      this.listX = this.panelX + this.tabHeight + this.padding;
      this.listY = this.panelY + this.tabHeight + this.padding;
      this.listHeight = this.panelHeight - this.tabHeight - this.padding - (this.padding << 1);
      this.listWidth = this.panelWidth - (this.tabHeight << 1) - (this.padding << 1);
      this.visibleRows = this.listHeight / GameState.lineHeight + 2;
      this.messageScroll = new ScrollController();
      this.tabScroll = new ScrollController();
      this.tabSlotWidth = 60;
      this.chatButton = new MenuButton(Strings.chatTitle, 0, this);
      if(GameState.isTouch) {
         // On touch the chat button becomes a corner icon at the right end of the tab strip;
         // otherwise it is turned into soft key 1.
         this.chatButton.place(this.panelX + this.panelWidth - this.tabHeight / 2, this.panelY + this.tabHeight / 10 + this.padding / 2 + (this.tabHeight / 5 << 1), BaseScreen.cornerIcon, "");
      } else {
         this.chatButton = Draw.toSoftKey(this.chatButton, 1);
      }

      // The chat button is the left soft key and takes focus first; its id 0 only forwards to the
      // close button in handleButton.
      leftButton = this.chatButton;
      focusButton = leftButton;
      // Button ids map to the cases of handleButton: 1 closes, 2 removes the selected tab, 3 sends
      // the typed text.
      this.closeButton = new MenuButton(Strings.chatTitle + " " + Strings.closeWord, 1, this);
      new MenuButton(Strings.chatTitle + " " + Strings.removeWord, 2, this);
      this.optionsButton = new MenuButton(Strings.sendWord, 3, this);
   }

   public final void updateState() {
      GameState.inputMode = 2;
   }

   public final void enter(GameScreen prev) {
      // Trim long histories down to their last 30 messages
      for(int i = 0; i < this.tabs.size(); ++i) {
         ChatBubble t;
         if((t = (ChatBubble)this.tabs.get(i)).kind != 3 && t.kind != 5 && t.messages.size() > 40) {
            int excess = t.messages.size() - 30;

            for(int j = 0; j < excess; ++j) {
               t.messages.removeAt(0);
            }
         }
      }

      // Reselect before entering so that selectedTab, the scroll and the soft keys match
      // selectedIndex, which appendMessage may have changed without calling selectTab.
      this.selectTab(this.selectedIndex);
      super.enter(prev);
   }

   public void handleButton(int id, int cmd) {
      switch (id) {
         case 0:
            this.closeButton.fire();
            return;
         case 1:
            // Closing re-enters the parent with the parent's own parent, so the parent keeps its
            // back link; with no parent the main screen is shown.
            if(super.parent != null) {
               super.parent.enter(((GameScreen)super.parent).parent);
            } else {
               GameState.mainScreen.show();
            }

            return;
         case 2:
            // The first tab cannot be removed; the remove command closes the whole screen in that
            // case.
            if(this.selectedIndex == 0) {
               this.closeButton.fire();
            } else {
               if(this.selectedIndex >= 0 && this.selectedIndex < this.tabs.size()) {
                  this.tabs.removeAt(this.selectedIndex);
               }

               // The index is clamped against the new last index before reselecting, since
               // removing the final tab would leave it one past the end.
               this.selectedIndex = Draw.clampIndex(this.selectedIndex, this.tabs.size() - 1, false);
               this.selectTab(this.selectedIndex);
               if(this.tabs.size() == 1 && !GameState.isTouch) {
                  this.chatButton.text = Strings.chatTitle;
               }
            }
            break;
         case 3:
            // Sending needs a tab with an input field; the session's display name is passed as the
            // sender.
            if(this.selectedTab != null && this.selectedTab.nameTag != null) {
               this.selectedTab.sendMessage(GameScreen2.session.displayName);
            }
      }

   }

   public void drawScreen(Painter g) {
      // The parent is painted first so the chat panel appears as an overlay on top of it.
      if(super.parent != null) {
         super.parent.drawScreen(g);
      }

      GameState.resetGraphics(g);
      BaseScreen.drawPanel(g, this.panelX, this.panelY, this.panelWidth, this.panelHeight);
      Draw.drawFrame(g, this.listX - this.padding, this.listY - this.padding, this.listWidth + (this.padding << 1), this.listHeight + (this.padding << 1), (byte)0, 4);
      // Clip to the tab strip and shift it left by the tab scroll offset, so tabs beyond the panel
      // width can slide into view.
      g.setClip(this.panelX + this.tabHeight / 2, this.panelY, this.panelWidth - this.tabHeight, this.tabHeight + (this.padding << 1));
      g.translate(-this.tabScroll.offset, 0);
      int x = this.listX;

      int frameIndex;
      int frameColor;

      int i;
      ChatBubble t;
      // Tabs left of the selection are laid out left to right, each half a slot wide.
      for(i = 0; i < this.selectedIndex && i < this.tabs.size(); ++i) {
         t = (ChatBubble)this.tabs.get(i);
         frameColor = 2;
         // Unread tabs blink: color 1 shows for 4 of every 8 frames, and animIndex shifts the
         // phase for each tab.
         if(t.hasUnread && (t.animIndex + GameState.frameCount) % 8 < 4) {
            frameColor = 1;
         }

         Draw.drawFrame(g, x, this.panelY + this.tabHeight / 10 + this.padding / 2, this.tabSlotWidth / 2, this.tabHeight / 5 << 2, (byte)1, frameColor);
         Fonts.small.drawString(g, t.shortText, x + 2, this.panelY + this.tabHeight / 10 + this.padding / 2 + 2, 0);
         x += this.tabSlotWidth / 2;
      }

      // Tabs right of the selection are placed one extra half slot further to leave room for the
      // full-width selected tab. They are drawn from the last one backwards, each one pixel wider
      // than its half slot.
      for(i = this.tabs.size() - 1; i > this.selectedIndex && i < this.tabs.size() && i >= 0; --i) {
         t = (ChatBubble)this.tabs.get(i);
         frameColor = 2;
         if(t.hasUnread && (t.animIndex + GameState.frameCount) % 8 < 4) {
            frameColor = 1;
         }

         Draw.drawFrame(g, this.listX + this.tabSlotWidth / 2 + i * (this.tabSlotWidth / 2), this.panelY + this.tabHeight / 10 + this.padding / 2, this.tabSlotWidth / 2 + 1, this.tabHeight / 5 << 2, (byte)1, frameColor);
         Fonts.small.drawString(g, t.shortText, this.listX + this.tabSlotWidth / 2 + i * (this.tabSlotWidth / 2) + 4, this.panelY + this.tabHeight / 10 + this.padding / 2 + 2, 0);
      }

      int labelOffset;
      if(this.selectedTab != null) {
         Draw.drawFrame(g, this.listX + this.tabSlotWidth / 2 * this.selectedIndex, this.panelY + this.tabHeight / 10 + this.padding / 2, this.tabSlotWidth, this.tabHeight / 5 << 2, (byte)1, 4);
         labelOffset = 0;
         // On the first tab, unless the icon is hidden, a status icon sits before the label and
         // pushes it 9 pixels right; the icon frame follows iconFrame only when iconMode is 0.
         if(this.selectedIndex == 0 && !GameState.hideTabIcon()) {
            labelOffset = 9;
            frameIndex = GameState.iconMode == 0?GameState.iconFrame:3;
            Images.statusIcons.drawFrame(frameIndex, this.listX + this.tabSlotWidth / 2 * this.selectedIndex + 9, this.panelY + this.tabHeight / 10 + this.padding / 2 + 2 + 5, 0, 3, g);
         }

         Fonts.bold.drawString(g, this.selectedTab.abbrevText, this.listX + this.tabSlotWidth / 2 * this.selectedIndex + this.tabSlotWidth / 2 + labelOffset, this.panelY + this.tabHeight / 10 + this.padding / 2 + 2, 2);
         GameState.resetGraphics(g);
         if(this.selectedTab.nameTag != null) {
            this.selectedTab.nameTag.paint(g);
         }

         // The message clip is shortened by the input field's height when the tab has one, and
         // lengthened by padding when it does not.
         g.setClip(this.listX - this.padding, this.listY - this.padding, this.listWidth + (this.padding << 1), this.listHeight - (this.selectedTab.nameTag != null?this.selectedTab.nameTag.height:-this.padding) + 2);
         g.translate(0, -this.messageScroll.offset);
         // Only rows near the viewport are tried. With a scroll offset of 100 and a line height of
         // 12, firstRow is 100 / 12 - 2 = 6, so rows 6 to 6 + visibleRows are tried, and any row
         // past the message count is skipped.
         this.firstRow = this.messageScroll.offset / GameState.lineHeight - 2;
         if(this.firstRow < 0) {
            this.firstRow = 0;
         }

         this.lastRow = this.firstRow + this.visibleRows;

         for(int row = this.firstRow; row <= this.lastRow; ++row) {
            if(row < this.selectedTab.messages.size() && row >= 0) {
               MessageRow line = (MessageRow)this.selectedTab.messages.get(row);
               // Rows go at their absolute list position; the translate above supplies the
               // scrolling.
               Draw.fontFor(line.color).drawString(g, line.text, this.listX, this.listY + row * GameState.lineHeight, 0);
            }
         }
      }

      GameState.resetGraphics(g);
      super.drawScreen(g);
      // The scroll bar is painted only when the messages overflow the list.
      if(this.selectedTab != null && this.messageScroll.maxOffset > 0) {
         this.selectedTab.background.paint(g);
      }

   }

   public void onTick() {
      // The parent keeps ticking underneath the overlay.
      if(super.parent != null) {
         super.parent.onTick();
      }

      this.tabScroll.applyMomentum();
      this.messageScroll.applyMomentum();
      if(this.selectedTab != null) {
         // The scroll bar range is synced after momentum has moved the message scroll.
         this.selectedTab.background.setRange(this.messageScroll.offset, this.messageScroll.maxOffset);
      }

      // selectedTab may still be null here when no tab has been selected before ticks run.
      if(this.selectedTab != null && this.selectedTab.nameTag != null) {
         this.selectedTab.nameTag.update();
      }

      super.onTick();
   }

   public void handleInput() {
      int prevSelectedIndex = this.selectedIndex;
      // Only one key is handled per call. Keys 4 and 6 step the tab within bounds, and keys 2 and
      // 8 move the target scroll by one line, clamped to 0 and maxOffset.
      if(GameState.keyPressed[4]) {
         GameState.clearKey(4);
         if(this.selectedIndex > 0) {
            --this.selectedIndex;
         }
      } else if(GameState.keyPressed[6]) {
         GameState.clearKey(6);
         if(this.selectedIndex < this.tabs.size() - 1) {
            ++this.selectedIndex;
         }
      } else if(GameState.keyPressed[2]) {
         GameState.clearKey(2);
         this.messageScroll.targetOffset -= GameState.lineHeight;
         if(this.messageScroll.targetOffset < 0) {
            this.messageScroll.targetOffset = 0;
         }
      } else if(GameState.keyPressed[8]) {
         GameState.clearKey(8);
         this.messageScroll.targetOffset += GameState.lineHeight;
         if(this.messageScroll.targetOffset > this.messageScroll.maxOffset) {
            this.messageScroll.targetOffset = this.messageScroll.maxOffset;
         }
      }

      if(prevSelectedIndex != this.selectedIndex) {
         this.selectTab(this.selectedIndex);
         // Center the new selection in the strip: for index 3 with slot 60, the tab's middle is
         // listX + 90 + 30, and half the panel width is subtracted from it.
         this.tabScroll.setOffset(this.listX + this.selectedIndex * this.tabSlotWidth / 2 + this.tabSlotWidth / 2 - this.panelWidth / 2);
      }

      super.handleInput();
      handleCommandKeys();
   }

   /**
    * Runs only the base input handling and skips this screen's key bindings.
    */
   public final void refreshBase() {
      super.handleInput();
   }

   public void onClick() {
      this.tabScroll.updateHorizontal();
      this.messageScroll.updateVertical();
      if(GameState.isPointerIn(this.panelX + this.tabHeight / 2, this.panelY, this.panelWidth - this.tabHeight, this.tabHeight + (this.padding << 1))) {
         // Converts the pointer's strip position to half-slot units; positions past the selection
         // are one unit further on, because the selected tab is two units wide. With listX 40, no
         // scroll and selectedIndex 1, a tap at x 130 gives (130 - 40) / 30 = 3, reduced to tab 2,
         // which is drawn from listX + 90.
         int clickedTab = (this.tabScroll.offset + GameState.pointerX - this.listX) / (this.tabSlotWidth / 2);
         if(clickedTab > this.selectedIndex) {
            --clickedTab;
         }

         if(clickedTab >= 0 && clickedTab < this.tabs.size() && clickedTab != this.selectedIndex) {
            this.selectTab(clickedTab);
         }
      }

      // Needs selectedTab to be set already; each click is passed on to the input field through
      // onIdle.
      if(this.selectedTab.nameTag != null) {
         this.selectedTab.nameTag.onIdle();
      }

      super.onClick();
   }

   public final void onKey(int key) {
      // Keys go to the tab's input field first, then to the base screen.
      if(this.selectedTab.nameTag != null) {
         this.selectedTab.nameTag.keyPressed(key);
      }

      super.onKey(key);
   }

   public final void updateScroll(int scrollDirection, byte scrollMode) {
      // Messages scroll within the list height less the input field's height.
      int availableHeight = this.listHeight;
      if(this.selectedTab.nameTag != null) {
         availableHeight -= this.selectedTab.nameTag.height;
      }

      if(this.selectedTab != null) {
         // Mode 1 keeps the reading position when content changes. At the top or bottom it jumps
         // to the new bottom. More than a list height above the old bottom it stays put. Otherwise
         // it moves by scrollDirection lines.
         if(scrollMode == 1) {
            int offset = this.messageScroll.targetOffset;
            int updateMode = 0;
            if(offset == 0 || offset == this.messageScroll.maxOffset) {
               updateMode = 0;
            } else if(offset < this.messageScroll.maxOffset - this.listHeight) {
               updateMode = 1;
            } else {
               updateMode = 2;
            }

            if(this.messageScroll == null) {
               this.messageScroll = new ScrollController(this.listX,this.listY,this.listWidth,availableHeight,
                       0, 0,
                       this.selectedTab.messages.size() * GameState.lineHeight - availableHeight, true);
            } else {
               // maxOffset is the content height beyond the visible area, floored at 0: 20 lines
               // of 12 in 155 pixels give 240 - 155 = 85.
               this.messageScroll.maxOffset = this.selectedTab.messages.size() * GameState.lineHeight - availableHeight;
               if(this.messageScroll.maxOffset < 0) {
                  this.messageScroll.maxOffset = 0;
               }
            }

            if(updateMode == 0)  {
               this.messageScroll.setOffset( this.messageScroll.maxOffset);
            } else if (updateMode == 1){
               this.messageScroll.setOffset( offset);
               this.messageScroll.offset = offset;
            } else {
               this.messageScroll.setOffset( offset + scrollDirection * GameState.lineHeight);
            }
         } else if(scrollMode == 0) {
            this.messageScroll = new ScrollController(this.listX, this.listY, this.listWidth, availableHeight,
                    0, 0, this.selectedTab.messages.size() * GameState.lineHeight - availableHeight, true);
            this.messageScroll.setOffset(this.messageScroll.maxOffset);
            this.messageScroll.offset = this.messageScroll.maxOffset;
         }

      }
   }

   public final void receiveMessage(String tabName, String from, String message, byte type, boolean replace) {
      // When isUnlocked(2, tabName) is false, the message is always added, creating a tab if
      // needed. Otherwise it is added only if a tab named tabName already exists, and dropped if
      // not.
      if(!SpamFilterPanel.isUnlocked(2, tabName)) {
         this.addMessage(tabName, from, message, (byte)0, false);
      } else {
         for(int i = 0; i < this.tabs.size(); ++i) {
            ChatBubble t;
            if((t = (ChatBubble)this.tabs.get(i)).text.compareTo(tabName) == 0) {
               this.addMessage(tabName, from, message, (byte)0, false);
               return;
            }
         }

      }
   }

   public final void addMessage(String lbl, String msg, String labelId, byte contextLabelId, boolean clearOutput) {
      // Arguments pass through by position, not by name. msg becomes appendMessage's contextLabel,
      // labelId its msg, contextLabelId its notice and clearOutput its select flag; the last
      // argument is -1.
      this.appendMessage(lbl, msg, labelId, contextLabelId, clearOutput, -1);
   }

   public final void appendMessage(String lbl, String contextLabel, String msg, byte notice, boolean labelId, int contextLabelId) {
      // A null message adds nothing and creates no tab; an empty one still finds or creates the
      // tab, but adds no text and posts no notice.
      if(msg == null) {
         return;
      }

      int i;
      if(msg.length() > 0) {
         String[] lines;
         // The notice carries only the first wrapped line, with "..." appended when the text wraps
         // onto more lines.
         lines = Fonts.small.splitLines(msg, Size.textWidth - 50);
         String preview = lines[0];
         if(lines.length > 1) {
            preview = preview + "...";
         }

         Friend.addNotice(-1, (byte)2, lbl, preview, 0, 0);
      }

      // Tabs are matched by exact text. Selecting here only sets selectedIndex; selectedTab
      // follows on the next selectTab, such as the one in enter.
      for(i = 0; i < this.tabs.size(); ++i) {
         ChatBubble t;
         if((t = (ChatBubble)this.tabs.get(i)).text.compareTo(lbl) == 0) {
            if(labelId) {
               this.selectedIndex = i;
            }

            if(msg.length() > 0) {
               t.showText(contextLabel + msg, lbl, contextLabelId);
            }

            return;
         }
      }

       // notice is handed to the new ChatBubble and is unused for a tab that already exists.
       ChatBubble tab = new ChatBubble(lbl,notice);
      if(msg.length() > 0) {
         tab.showText(contextLabel + msg, lbl, contextLabelId);
      }

      this.tabs.add(tab);
      if(labelId) {
         this.selectedIndex = this.tabs.size() - 1;
      }

      if(!GameState.isTouch) {
         this.chatButton.text = Strings.chatTitle;
      }

      // Widen the strip's scroll range when all tabs plus one extra half slot exceed the list
      // width: 6 tabs at slot 60 and width 167 give 7 * 30 - 167 = 43. The range is only ever
      // raised here.
      i = (this.tabs.size() + 1) * this.tabSlotWidth / 2 - this.listWidth;
      if(i > 0) {
         this.tabScroll.maxOffset = i;
      }

   }

   public void selectTab(int tabIndex) {
      this.selectedIndex = tabIndex;
      // An out-of-range index is still stored, but selectedTab is left unchanged.
      if(this.selectedIndex >= 0 && this.selectedIndex < this.tabs.size()) {
         this.selectedTab = (ChatBubble)this.tabs.get(this.selectedIndex);
         // Clears isNew on the first entry in the open list dialog whose name matches this tab and
         // whose noticeType is 2, the type appendMessage posts.
         if(GameState.activeDialog != null && ((ListDialog)GameState.activeDialog).items != null) {
            for(int i = 0; i < ((ListDialog)GameState.activeDialog).items.size(); ++i) {
               Friend f;
               if((f = (Friend)((ListDialog)GameState.activeDialog).items.get(i)).name.compareTo(this.selectedTab.text) == 0 && f.noticeType == 2) {
                  f.isNew = false;
                  break;
               }
            }
         }

         this.selectedTab.hasUnread = false;
         // Rebuild the message scroll for this tab, starting at its newest line.
         this.updateScroll(0, (byte)0);
         // Bind the soft keys to the tab's input field, if it has one
         if(GameState.usesCommandBar() && this.selectedTab != null) {
            if(this.selectedTab.nameTag != null) {
               if(!GameState.isTouch) {
                  this.centerButton = this.selectedTab.nameTag.command;
               }

               this.selectedTab.nameTag.setFocused(true);
               this.rightButton = this.optionsButton;
            } else {
               this.centerButton = null;
               this.rightButton = null;
            }
         }

         // Opening the tab whose text equals noticeTab empties Hero.chatLog.
         if(this.selectedTab.text.compareTo(Strings.noticeTab) == 0) {
            Hero.chatLog = "";
         }

      }
   }

   public final void resetTabScroll() {
      // Uses the same range formula as appendMessage but builds a new scroller, so the range can
      // also shrink after tabs are removed.
      this.tabScroll = new ScrollController(this.panelX, this.panelY, this.listWidth, this.tabHeight + (this.padding << 1),
              0, 0, (this.tabs.size() + 1) * this.tabSlotWidth / 2 - this.listWidth, true);
   }
}
