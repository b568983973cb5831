/*
 * Shows chat conversations as a strip of tabs over a scrolling list of lines. Each ChatEntry in
 * tabs is one conversation keyed by its text, holding its lines in detailVector and an optional
 * popup for input. addOrAppendMessage routes incoming text to the tab with the same name or
 * creates one, and selectTab makes a tab current, clears its unread and flashing marks and resets
 * the message scroller to the bottom. paint draws unselected tabs at half width around the
 * full-width selected tab, then only the lines inside the scrolled window. tick and onPress change
 * the selection from keys or touches, and onCancel advances both scrollers and the selected tab's
 * popup.
 */
package game4;

public class ChatScreen extends NavigableScreen {
   public int tabWidth;
   private ScrollDragger tabScroll;
   public int panelX;
   public int panelY;
   /**
    * Default panel size; the constructor shrinks it to fit the screen.
    */
   public int panelWidth = 225;
   public int panelHeight = 194;
   private int messageScrollStart;
   private int messageScrollEnd;
   private Button actionButton;
   public int padding = 5;
   public int contentX;
   public int contentY;
   public int contentWidth;
   public int listHeight;
   /**
    * Conversation tabs in display order; index 0 is treated specially when closing and painting.
    */
   public ObjectList tabs = new ObjectList("ChatTabScreen.vecTabChat");
   public ChatEntry selectedTab;
   public int selectedIndex = 0;
   private ScrollDragger messageScroll;
   private Button optionsButton;
   private Button titleLabel;
   public int tabHeight;
   public int visibleRows;

   public ChatScreen() {
      // The height limit leaves room for the bottom bar plus 10 pixels.
      if (this.panelWidth > GameCanvas.scaledWidth) {
         this.panelWidth = GameCanvas.scaledWidth;
      }

      if (this.panelHeight > GameCanvas.scaledHeight - GameState.bottomBarHeight - 10) {
         this.panelHeight = GameCanvas.scaledHeight - GameState.bottomBarHeight - 10;
      }

      this.panelX = GameCanvas.halfWidth - this.panelWidth / 2;
      if (GameState.compact) {
         this.panelY = GameCanvas.halfHeight - this.panelHeight / 2;
      } else {
         this.panelY = GameCanvas.halfHeight - this.panelHeight / 2 - GameState.bottomBarHeight / 2;
      }

      // tabHeight doubles as the side margin, so content starts tabHeight plus padding in from the
      // panel's left edge.
      this.tabHeight = 24;
      this.contentX = this.panelX + this.tabHeight + this.padding;
      this.contentY = this.panelY + this.tabHeight + this.padding;
      // With the defaults, listHeight is 194 - 24 - 5 - 10 = 155 and contentWidth is 225 - 48 - 10
      // = 167.
      this.listHeight = this.panelHeight - this.tabHeight - this.padding - (this.padding << 1);
      this.contentWidth = this.panelWidth - (this.tabHeight << 1) - (this.padding << 1);
      // Two extra rows cover lines partly visible at the top and bottom of the window.
      this.visibleRows = this.listHeight / GameState.lineHeight + 2;
      this.messageScroll = new ScrollDragger();
      this.tabScroll = new ScrollDragger();
      this.tabWidth = 60;
      // Button ids 0 to 3 match the cases in handleAction.
      this.titleLabel = new Button(Strings.chatTitle, 0, this);
      if (GameState.compact) {
         this.titleLabel.place(
            this.panelX + this.panelWidth - this.tabHeight / 2,
            this.panelY + this.tabHeight / 10 + this.padding / 2 + (this.tabHeight / 5 << 1),
            ActorBase.icon,
            ""
         );
      } else {
         this.titleLabel = Widget.align(this.titleLabel, 1);
      }

      this.focusWidget = this.titleLabel;
      this.defaultWidget = this.focusWidget;
      this.actionButton = new Button(Strings.chatTitle + " " + Strings.exitLabel, 1, this);
      // The close-tab button (action 2) is built without keeping a reference; its constructor
      // still receives this screen.
      new Button(Strings.chatTitle + " " + Strings.closeTabLabel, 2, this);
      this.optionsButton = new Button(Strings.sendLabel, 3, this);
   }

   public final void setMode() {
      GameState.nextState = 2;
   }

   public final void openFrom(NavigableScreen previous) {
      for (int index = 0; index < this.tabs.size(); index++) {
         ChatEntry entry;
         // Only histories longer than 40 lines are trimmed, and tabs of type 3 or 5 are never
         // trimmed.
         if ((entry = (ChatEntry)this.tabs.get(index)).type != 3 && entry.type != 5 && entry.detailVector.size() > 40) {
            // Trimming keeps the newest 30 lines; for example 45 lines drop the first 15.
            int excess = entry.detailVector.size() - 30;

            // drop the oldest lines of long histories
            for (int removed = 0; removed < excess; removed++) {
               entry.detailVector.remove(0);
            }
         }
      }

      // The selection is refreshed before the base class opens the screen, so selectedTab and its
      // scroller are ready.
      this.selectTab(this.selectedIndex);
      super.openFrom(previous);
   }

   public void handleAction(int actionId, int param) {
      switch (actionId) {
         case 0:
            this.actionButton.click();
            return;
         case 1:
            // Returns to the parent screen, passing the parent's own parent as its previous
            // screen, or pops this screen when opened without a parent.
            if (this.parent != null) {
               this.parent.openFrom(this.parent.parent);
            } else {
               GameState.screenManager.pop();
            }
            break;
         case 2:
            // Closing the first tab acts like pressing the exit button instead of removing it.
            if (this.selectedIndex == 0) {
               this.actionButton.click();
            } else {
               if (this.selectedIndex >= 0 && this.selectedIndex < this.tabs.size()) {
                  this.tabs.remove(this.selectedIndex);
               }

               this.selectedIndex = Widget.clamp(this.selectedIndex, this.tabs.size() - 1, false);
               this.selectTab(this.selectedIndex);
               // With only one tab left, the full-size title is restored to the plain chat title.
               if (this.tabs.size() == 1 && !GameState.compact) {
                  this.titleLabel.label = Strings.chatTitle;
                  return;
               }
            }
            break;
         case 3:
            // Sending only works for a tab with a popup; the main player's name is passed to it.
            if (this.selectedTab != null && this.selectedTab.popup != null) {
               this.selectedTab.addPlayerMessage(GameScreen.mainPlayer.name);
               return;
            }
      }
   }

   public void paint(ScreenGraphics g) {
      // The parent is painted first so the chat panel overlays it.
      if (this.parent != null) {
         this.parent.paint(g);
      }

      GameState.drawOverlay(g);
      ActorBase.drawBox(g, this.panelX, this.panelY, this.panelWidth, this.panelHeight);
      Widget.drawPanel(
         g, this.contentX - this.padding, this.contentY - this.padding, this.contentWidth + (this.padding << 1), this.listHeight + (this.padding << 1), (byte)0, 4
      );
      // Tabs are clipped to the strip between the half-margins and shifted left by the tab
      // scroller's offset.
      g.setClipRect(
         this.panelX + this.tabHeight / 2, this.panelY, this.panelWidth - this.tabHeight, this.tabHeight + (this.padding << 1)
      );
      g.translate(-this.tabScroll.offset, 0);
      int tabX = this.contentX;

      int index;
      // Tabs before the selected one go left to right, each half a tab wide.
      for (index = 0; index < this.selectedIndex && index < this.tabs.size(); index++) {
         ChatEntry entry = (ChatEntry)this.tabs.get(index);
         int tabStyle = 2;
         // A flashing tab alternates styles every four frames of the combined counter.
         if (entry.flashing && (entry.flashFrame + GameState.frameCounter) % 8 < 4) {
            tabStyle = 1;
         }

         Widget.drawPanel(
            g,
            tabX,
            this.panelY + this.tabHeight / 10 + this.padding / 2,
            this.tabWidth / 2,
            this.tabHeight / 5 << 2,
            (byte)1,
            tabStyle
         );
         Fonts.regular
            .drawText(g, entry.shortText, tabX + 2, this.panelY + this.tabHeight / 10 + this.padding / 2 + 2, 0);
         tabX += this.tabWidth / 2;
      }

      // Tabs after the selected one are drawn from the last backward, shifted by an extra half
      // width because the selected tab is full width. With width 60 and selection 1, tab 3 starts
      // at contentX + 30 + 90.
      for (index = this.tabs.size() - 1; index > this.selectedIndex && index < this.tabs.size() && index >= 0; index--) {
         ChatEntry entry = (ChatEntry)this.tabs.get(index);
         int tabStyle = 2;
         if (entry.flashing && (entry.flashFrame + GameState.frameCounter) % 8 < 4) {
            tabStyle = 1;
         }

         Widget.drawPanel(
            g,
            this.contentX + this.tabWidth / 2 + index * (this.tabWidth / 2),
            this.panelY + this.tabHeight / 10 + this.padding / 2,
            this.tabWidth / 2 + 1,
            this.tabHeight / 5 << 2,
            (byte)1,
            tabStyle
         );
         Fonts.regular
            .drawText(
               g,
               entry.shortText,
               this.contentX + this.tabWidth / 2 + index * (this.tabWidth / 2) + 4,
               this.panelY + this.tabHeight / 10 + this.padding / 2 + 2,
               0
            );
      }

      if (this.selectedTab != null) {
         Widget.drawPanel(
            g,
            this.contentX + this.tabWidth / 2 * this.selectedIndex,
            this.panelY + this.tabHeight / 10 + this.padding / 2,
            this.tabWidth,
            this.tabHeight / 5 << 2,
            (byte)1,
            4
         );
         int iconOffset = 0;
         // Tab 0 gets an avatar icon when no menu is open, pushing its title 9 pixels right.
         if (this.selectedIndex == 0 && !GameState.isMenuOpen()) {
            iconOffset = 9;
            ChatManager.icons
               .drawIcon(
                  GameState.avatarMode == 0 ? GameState.avatarIcon : 3,
                  this.contentX + this.tabWidth / 2 * this.selectedIndex + 9,
                  this.panelY + this.tabHeight / 10 + this.padding / 2 + 2 + 5,
                  0,
                  3,
                  g
               );
         }

         Fonts.bold
            .drawText(
               g,
               this.selectedTab.displayText,
               this.contentX + this.tabWidth / 2 * this.selectedIndex + this.tabWidth / 2 + iconOffset,
               this.panelY + this.tabHeight / 10 + this.padding / 2 + 2,
               2
            );
         GameState.drawOverlay(g);
         if (this.selectedTab.popup != null) {
            this.selectedTab.popup.paint(g);
         }

         // The list clip loses the popup's height when one exists, otherwise it grows by one
         // padding.
         g.setClipRect(
            this.contentX - this.padding,
            this.contentY - this.padding,
            this.contentWidth + (this.padding << 1),
            this.listHeight - (this.selectedTab.popup != null ? this.selectedTab.popup.height : -this.padding) + 2
         );
         g.translate(0, -this.messageScroll.offset);
         // Drawing starts two rows above the first visible one, floored at 0; with lineHeight 15
         // and offset 100 it starts at row 4.
         this.messageScrollStart = this.messageScroll.offset / GameState.lineHeight - 2;
         if (this.messageScrollStart < 0) {
            this.messageScrollStart = 0;
         }

         this.messageScrollEnd = this.messageScrollStart + this.visibleRows;

         // only the rows inside the scrolled window are drawn
         for (int row = this.messageScrollStart; row <= this.messageScrollEnd; row++) {
            if (row < this.selectedTab.detailVector.size() && row >= 0) {
               ListEntry line;
               Widget.iconFor((line = (ListEntry)this.selectedTab.detailVector.get(row)).icon)
                  .draw(
                     g,
                     line.frame,
                     this.contentX,
                     this.contentY + row * GameState.lineHeight,
                     0
                  );
            }
         }
      }

      GameState.drawOverlay(g);
      super.paint(g);
      // The drawer is shown only when the list is taller than its window.
      if (this.selectedTab != null && this.messageScroll.maxOffset > 0) {
         this.selectedTab.drawer.draw(g);
      }
   }

   /**
    * Runs the per-frame animation of both scrollers and the selected tab's drawer and popup, after
    * letting the parent do the same.
    */
   public void onCancel() {
      if (this.parent != null) {
         this.parent.onCancel();
      }

      this.tabScroll.animateScroll();
      this.messageScroll.animateScroll();
      if (this.selectedTab != null) {
         this.selectedTab.drawer.update(this.messageScroll.offset, this.messageScroll.maxOffset);
      }

      if (this.selectedTab.popup != null) {
         this.selectedTab.popup.update();
      }

      super.onCancel();
   }

   public void tick() {
      int previousIndex = this.selectedIndex;
      // Key 4 selects the previous tab and key 6 the next, stopping at the ends; keys 2 and 8 move
      // the list target one line up or down, clamped to 0 and maxOffset.
      if (GameState.keyDown[4]) {
         GameState.consumeKey(4);
         if (this.selectedIndex > 0) {
            this.selectedIndex--;
         }
      } else if (GameState.keyDown[6]) {
         GameState.consumeKey(6);
         if (this.selectedIndex < this.tabs.size() - 1) {
            this.selectedIndex++;
         }
      } else if (GameState.keyDown[2]) {
         GameState.consumeKey(2);
         this.messageScroll.targetOffset = this.messageScroll.targetOffset - GameState.lineHeight;
         if (this.messageScroll.targetOffset < 0) {
            this.messageScroll.targetOffset = 0;
         }
      } else if (GameState.keyDown[8]) {
         GameState.consumeKey(8);
         this.messageScroll.targetOffset += GameState.lineHeight;
         if (this.messageScroll.targetOffset > this.messageScroll.maxOffset) {
            this.messageScroll.targetOffset = this.messageScroll.maxOffset;
         }
      }

      // On a change the strip scrolls to center the selected tab: contentX plus index times half a
      // width plus half a width, minus half the panel.
      if (previousIndex != this.selectedIndex) {
         this.selectTab(this.selectedIndex);
         this.tabScroll
            .setTargetOffset(
               this.contentX + this.selectedIndex * this.tabWidth / 2 + this.tabWidth / 2 - this.panelWidth / 2
            );
      }

      super.tick();
      this.refresh();
   }

   /**
    * Runs only the base tick, without key handling or refresh.
    */
   public final void tickBase() {
      super.tick();
   }

   public void onPress() {
      this.tabScroll.updateHorizontalDrag();
      this.messageScroll.updateVerticalDrag();
      if (GameState.hitTest(this.panelX + this.tabHeight / 2, this.panelY, this.panelWidth - this.tabHeight, this.tabHeight + (this.padding << 1))) {
         int touchedIndex;
         // tabs after the selected one are shifted by the wider selected tab
         if ((touchedIndex = (this.tabScroll.offset + GameState.touchPos - this.contentX) / (this.tabWidth / 2)) > this.selectedIndex) {
            touchedIndex--;
         }

         if (touchedIndex >= 0 && touchedIndex < this.tabs.size() && touchedIndex != this.selectedIndex) {
            this.selectTab(touchedIndex);
         }
      }

      if (this.selectedTab.popup != null) {
         this.selectedTab.popup.handleTouch();
      }

      super.onPress();
   }

   public final void onKey(int keyCode) {
      // The popup sees the key before the base screen does.
      if (this.selectedTab.popup != null) {
         this.selectedTab.popup.onKey(keyCode);
      }

      super.onKey(keyCode);
   }

   public final void updateScroll(int addedLines, byte mode) {
      int visibleHeight = this.listHeight;
      // The scrollable window shrinks by the popup's height when one is shown.
      if (this.selectedTab.popup != null) {
         visibleHeight -= this.selectedTab.popup.height;
      }

      if (this.selectedTab != null) {
         int position;
         if (mode == 1) {
            int target = this.messageScroll.targetOffset;
            // 0: pinned to an end, 1: scrolled up, 2: near the bottom
            if (target == 0 || target == this.messageScroll.maxOffset) {
               position = 0;
            } else if (target < this.messageScroll.maxOffset - this.listHeight) {
               position = 1;
            } else {
               position = 2;
            }

            if (this.messageScroll == null) {
               this.messageScroll = new ScrollDragger(
                  this.contentX,
                  this.contentY,
                  this.contentWidth,
                  visibleHeight,
                  0,
                  0,
                  this.selectedTab.detailVector.size() * GameState.lineHeight - visibleHeight,
                  true
               );
            } else {
               // maxOffset is the total line height minus the window, floored at 0 when the lines
               // fit.
               this.messageScroll.maxOffset = this.selectedTab.detailVector.size() * GameState.lineHeight - visibleHeight;
               if (this.messageScroll.maxOffset < 0) {
                  this.messageScroll.maxOffset = 0;
               }
            }

            // Pinned lists follow the new bottom, scrolled-up lists stay put without animating,
            // and near-bottom lists advance by the added lines.
            if (position == 0) {
               this.messageScroll.setTargetOffset(this.messageScroll.maxOffset);
            } else if (position == 1) {
               this.messageScroll.setTargetOffset(target);
               this.messageScroll.offset = target;
            } else {
               this.messageScroll
                  .setTargetOffset(target + addedLines * GameState.lineHeight);
            }
         } else if (mode == 0) {
            // Mode 0 rebuilds the scroller and jumps straight to the bottom by setting offset as
            // well as target.
            this.messageScroll = new ScrollDragger(
               this.contentX,
               this.contentY,
               this.contentWidth,
               visibleHeight,
               0,
               0,
               this.selectedTab.detailVector.size() * GameState.lineHeight - visibleHeight,
               true
            );
            this.messageScroll.setTargetOffset(this.messageScroll.maxOffset);
            this.messageScroll.offset = this.messageScroll.maxOffset;
         }
      }
   }

   public final void receiveMessage(String name, String prefix, String message, byte kind, boolean select) {
      // When option 2 holds for the sender, messages are added only to an already open tab with
      // that name; otherwise any sender opens a tab. Both paths pass kind 0 and no selection,
      // whatever the caller gave.
      if (OptionsScreen.isAllowed(2, name)) {
         for (int index = 0; index < this.tabs.size(); index++) {
            ChatEntry entry;
            if ((entry = (ChatEntry)this.tabs.get(index)).text.compareTo(name) == 0) {
               this.addMessage(name, prefix, message, (byte)0, false);
               break;
            }
         }
      } else {
         this.addMessage(name, prefix, message, (byte)0, false);
      }
   }

   public final void addMessage(String name, String prefix, String message, byte kind, boolean select) {
      // A line tag of -1 is passed on to the tab's appendLines.
      this.addOrAppendMessage(name, prefix, message, kind, select, -1);
   }

   public final void addOrAppendMessage(String name, String prefix, String message, byte kind, boolean select, int lineTag) {
      // A null message is ignored completely; an empty one can still create or select a tab
      // without adding a line.
      if (message != null) {
         if (message.length() > 0) {
            // The first wrapped line becomes a preview, with "..." appended when the message wraps
            // further.
            String[] lines = Fonts.regular.wrapText(message, TradePanel.slotWidth - 50);
            String preview = lines[0];
            if (lines.length > 1) {
               preview = preview + "...";
            }

            Group.push(-1, (byte)2, name, preview, 0, 0);
         }

         for (int index = 0; index < this.tabs.size(); index++) {
            ChatEntry entry;
            // Tabs are matched by exact name, so each name has at most one tab opened through this
            // method.
            if ((entry = (ChatEntry)this.tabs.get(index)).text.compareTo(name) == 0) {
               if (select) {
                  this.selectedIndex = index;
               }

               if (message.length() > 0) {
                  entry.appendLines(prefix + message, name, lineTag);
               }

               return;
            }
         }

         ChatEntry newEntry = new ChatEntry(name, kind);
         if (message.length() > 0) {
            newEntry.appendLines(prefix + message, name, lineTag);
         }

         this.tabs.add(newEntry);
         if (select) {
            this.selectedIndex = this.tabs.size() - 1;
         }

         if (!GameState.compact) {
            this.titleLabel.label = Strings.chatTitle;
         }

         int overflow;
         // The extra slot covers the selected tab's double width; with 6 tabs, width 60 and
         // contentWidth 167, overflow is 7 × 30 - 167 = 43.
         if ((overflow = (this.tabs.size() + 1) * this.tabWidth / 2 - this.contentWidth) > 0) {
            this.tabScroll.maxOffset = overflow;
         }
      }
   }

   public void selectTab(int index) {
      // The index is stored even when out of range; selectedTab then keeps its previous value.
      this.selectedIndex = index;
      if (this.selectedIndex >= 0 && this.selectedIndex < this.tabs.size()) {
         int row = 0;
         this.selectedTab = (ChatEntry)this.tabs.get(this.selectedIndex);
         // The first row with the tab's name and status 2 in the active list dialog loses its
         // unread mark.
         if (GameState.activeDialog != null && ((ListDialog)GameState.activeDialog).rows != null) {
            while (row < ((ListDialog)GameState.activeDialog).rows.size()) {
               Group group;
               if ((group = (Group)((ListDialog)GameState.activeDialog).rows.get(row)).name.compareTo(this.selectedTab.text) == 0
                  && group.status == 2) {
                  group.unread = false;
                  break;
               }

               row++;
            }
         }

         this.selectedTab.flashing = false;
         // Mode 0 rebuilds the message scroller for the new tab and shows its newest lines.
         this.updateScroll(0, (byte)0);
         // With soft keys, a tab with a popup gets the popup's key on the left (unless compact)
         // and the send button on the right; other tabs get none.
         if (GameState.hasSoftKeys() && this.selectedTab != null) {
            if (this.selectedTab.popup != null) {
               if (!GameState.compact) {
                  this.leftSoftKey = this.selectedTab.popup.softKey;
               }

               this.selectedTab.popup.setFocused(true);
               this.rightSoftKey = this.optionsButton;
            } else {
               this.leftSoftKey = null;
               this.rightSoftKey = null;
            }
         }

         // Opening the auto-play tab clears its pending log text.
         if (this.selectedTab.text.compareTo(Strings.autoPlayTabName) == 0) {
            AutoPlayer.logText = "";
         }
      }
   }

   public final void resetTabScroll() {
      // Rebuilt with the same overflow formula as addOrAppendMessage, so it matches the current
      // tab count.
      this.tabScroll = new ScrollDragger(
         this.panelX,
         this.panelY,
         this.contentWidth,
         this.tabHeight + (this.padding << 1),
         0,
         0,
         (this.tabs.size() + 1) * this.tabWidth / 2 - this.contentWidth,
         true
      );
   }
}
