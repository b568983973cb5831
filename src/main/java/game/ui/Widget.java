/*
 * Shows a tabbed chat panel centered on screen. tabList holds one ChatEntry per conversation,
 * keyed by fullText, and the selected tab's messages are drawn in a vertically scrolled area below
 * a horizontally scrolled tab strip. Incoming lines pass through addMessage or addMessageLine,
 * which find or create the sender's tab; selectTab makes a tab active and rebuilds the message
 * scroll through layoutMessages. Key and touch handlers change the selection or scroll and go
 * through selectTab, while drawScreen paints the parent screen first and then the panel over it. A
 * tab may own a balloon that gets this screen's timer, touch and update calls and shortens the
 * message area by its barHeight.
 */
package game.ui;

public class Widget extends BaseScreen {
   public int panelX;
   public int panelY;
   public int panelW = 225;
   public int panelH = 194;
   public int padding = 5;
   public int contentX;
   public int contentY;
   public int contentW;
   public int contentH;
   /**
    * Sets the tab strip height and the inset of the content area from the panel's left and top
    * edges.
    */
   public int itemHeight;
   public int contentLines;
   /**
    * Unselected tabs are drawn at half this width; the selected one is drawn at full width.
    */
   public int tabWidth;
   public ObjectList tabList = new ObjectList("ChatTabScreen.vecTabChat");
   public ChatEntry activeTab;
   /**
    * May hold an out-of-range value after selectTab; activeTab keeps the last valid tab.
    */
   public int selectedIndex = 0;
   /**
    * scrollView scrolls messages vertically; tabScroll scrolls the tab strip horizontally.
    */
   private ScrollController scrollView;
   private ScrollController tabScroll;
   private Button mainButton;
   private Button privateButton;
   private Button systemButton;
   /**
    * Recomputed on every drawScreen from the message scroll position.
    */
   private int firstVisibleIndex;
   private int lastVisibleIndex;

   public Widget() {
      // The panel shrinks to fit the screen, keeping barHeight plus 10 pixels free vertically.
      if (this.panelW > Display.screenWidth) {
         this.panelW = Display.screenWidth;
      }
      if (this.panelH > Display.screenHeight - GameState.barHeight - 10) {
         this.panelH = Display.screenHeight - GameState.barHeight - 10;
      }
      this.panelX = Display.halfWidth - this.panelW / 2;
      if (GameState.compact) {
         this.panelY = Display.halfHeight - this.panelH / 2;
      } else {
         // Outside compact mode the panel is raised by half the bar height.
         this.panelY = Display.halfHeight - this.panelH / 2 - GameState.barHeight / 2;
      }
      this.itemHeight = 24;
      // With default sizes the content starts 29 pixels in from the panel's left and top; contentW
      // = 225 − 48 − 10 = 167 and contentH = 194 − 24 − 5 − 10 = 155.
      this.contentX = this.panelX + this.itemHeight + this.padding;
      this.contentY = this.panelY + this.itemHeight + this.padding;
      this.contentH = this.panelH - this.itemHeight - this.padding - (this.padding << 1);
      this.contentW = this.panelW - this.itemHeight - this.itemHeight - (this.padding << 1);
      // The two extra lines match the two-row lead drawScreen adds when choosing which lines to
      // draw.
      this.contentLines = this.contentH / GameState.rowSpacing + 2;
      this.scrollView = new ScrollController();
      this.tabScroll = new ScrollController();
      this.tabWidth = 60;
      // Button ids 0 to 3 are the cases onButton handles.
      this.mainButton = new Button(Strings.labelMain, 0, this);
      if (GameState.compact) {
         this.mainButton.setPlacement(this.panelX + this.panelW - this.itemHeight / 2, this.panelY + this.itemHeight / 10 + this.padding / 2 + (this.itemHeight / 5 << 1), Counters.emptyIcon, "");
      } else {
         this.mainButton = BasePacketHandler.asTab(this.mainButton, 1);
      }
      this.primaryButton = this.mainButton;
      this.selectedButton = this.primaryButton;
      this.privateButton = new Button(Strings.labelMain + " " + Strings.labelPrivate, 1, this);
      // the group button is created but not kept in a field
      new Button(Strings.labelMain + " " + Strings.labelGroup, 2, this);
      this.systemButton = new Button(Strings.labelSystem, 3, this);
   }

   public final void applyMode() {
      GameState.pendingScreen = 2;
   }

   public final void enterWithParent(BaseScreen parentScreen) {
      // Tabs of kinds other than 3 and 5 with more than 40 messages are cut to their newest 30 by
      // removing from the front, so 45 messages lose 15; trimming below the trigger keeps it from
      // running on every entry.
      for (int i = 0; i < this.tabList.size(); i++) {
         ChatEntry entry;
         if ((entry = (ChatEntry)this.tabList.get(i)).kind != 3 && entry.kind != 5 && entry.messages.size() > 40) {
            int excess = entry.messages.size() - 30;

            for (int j = 0; j < excess; j++) {
               entry.messages.removeAt(0);
            }
         }
      }

      // Reselecting before entering refreshes activeTab and the scroll range after trimming.
      this.selectTab(this.selectedIndex);
      super.enterWithParent(parentScreen);
   }

   public void onButton(int buttonId, int value) {
      switch (buttonId) {
         // Button 0 acts by firing the private button.
         case 0:
            this.privateButton.fire();
            break;
         case 1:
            if (super.parent != null) {
               // Button 1 leaves: the parent is re-entered with its own parent, or the screen
               // stack is popped when there is no parent.
               super.parent.enterWithParent(((BaseScreen)super.parent).parent);
            } else {
               GameState.screenStack.pop();
            }
            break;
         case 2:
            // Button 2 on tab 0 acts like button 0; on any other tab it closes the selected tab.
            if (this.selectedIndex == 0) {
               this.privateButton.fire();
               return;
            }

            if (this.selectedIndex >= 0 && this.selectedIndex < this.tabList.size()) {
               this.tabList.removeAt(this.selectedIndex);
            }

            // The index is passed to clampIndex with the new last index, and that tab is then
            // selected.
            this.selectedIndex = BasePacketHandler.clampIndex(this.selectedIndex, this.tabList.size() - 1, false);
            this.selectTab(this.selectedIndex);
            if (this.tabList.size() == 1 && !GameState.compact) {
               this.mainButton.label = Strings.labelMain;
            }
            break;
         case 3:
            // Button 3 acts only when the active tab has a balloon, adding a line under the
            // player's name.
            if (this.activeTab != null && this.activeTab.balloon != null) {
               this.activeTab.addSelfMessage(World.player.displayName);
            }
            break;
         default:
            break;
      }
   }

   public void drawScreen(ScreenCanvas g) {
      // The parent screen is painted first so the panel draws over it.
      if (super.parent != null) {
         super.parent.drawScreen(g);
      }

      GameState.drawHud(g);
      Counters.drawPanel(g, this.panelX, this.panelY, this.panelW, this.panelH);
      BasePacketHandler.drawFrame(g, this.contentX - this.padding, this.contentY - this.padding, this.contentW + (this.padding << 1), this.contentH + (this.padding << 1), (byte)0, 4);
      // Tab drawing is clipped to the strip and shifted by the tab scroll position.
      g.setClipRect(this.panelX + this.itemHeight / 2, this.panelY, this.panelW - this.itemHeight, this.itemHeight + (this.padding << 1));
      g.translate(-this.tabScroll.position, 0);
      int tabX = this.contentX;

      int i;
      ChatEntry entry;
      int frameStyle;
      // Tabs before the selection run left to right at half width, so with tabWidth 60 tab i sits
      // at contentX + 30·i.
      for (i = 0; i < this.selectedIndex && i < this.tabList.size(); i++) {
         entry = (ChatEntry)this.tabList.get(i);
         frameStyle = 2;
         // A flashing tab switches to style 1 for 4 of every 8 frames; adding pendingFlag shifts
         // each tab's phase.
         if (entry.flashing && (entry.pendingFlag + GameState.frameCounter) % 8 < 4) {
            frameStyle = 1;
         }

         BasePacketHandler.drawFrame(g, tabX, this.panelY + this.itemHeight / 10 + this.padding / 2, this.tabWidth / 2, this.itemHeight / 5 << 2, (byte)1, frameStyle);
         Fonts.chat.drawText(g, entry.shortText, tabX + 2, this.panelY + this.itemHeight / 10 + this.padding / 2 + 2, 0);
         tabX += this.tabWidth / 2;
      }

      // Tabs after the selection start half a tab further right because the selected tab is full
      // width: with tabWidth 60, tab i sits at contentX + 30 + 30·i.
      for (i = this.tabList.size() - 1; i > this.selectedIndex && i < this.tabList.size() && i >= 0; i--) {
         entry = (ChatEntry)this.tabList.get(i);
         frameStyle = 2;
         if (entry.flashing && (entry.pendingFlag + GameState.frameCounter) % 8 < 4) {
            frameStyle = 1;
         }

         BasePacketHandler.drawFrame(g, this.contentX + this.tabWidth / 2 + i * (this.tabWidth / 2), this.panelY + this.itemHeight / 10 + this.padding / 2, this.tabWidth / 2 + 1, this.itemHeight / 5 << 2, (byte)1, frameStyle);
         Fonts.chat.drawText(g, entry.shortText, this.contentX + this.tabWidth / 2 + i * (this.tabWidth / 2) + 4, this.panelY + this.itemHeight / 10 + this.padding / 2 + 2, 0);
      }

      if (this.activeTab != null) {
         BasePacketHandler.drawFrame(g, this.contentX + this.tabWidth / 2 * this.selectedIndex, this.panelY + this.itemHeight / 10 + this.padding / 2, this.tabWidth, this.itemHeight / 5 << 2, (byte)1, 4);
         int iconOffset = 0;
         // On tab 0, while isLocked is false, a cursor icon is drawn and the title moves 9 pixels
         // right to clear it.
         if (this.selectedIndex == 0 && !GameState.isLocked()) {
            iconOffset = 9;
            ChatBox.cursorSheet.draw(GameState.cursorMode == 0 ? GameState.cursorIcon : 3, this.contentX + this.tabWidth / 2 * this.selectedIndex + 9, this.panelY + this.itemHeight / 10 + this.padding / 2 + 2 + 5, 0, 3, g);
         }

         Fonts.title.drawText(g, this.activeTab.previewText, this.contentX + this.tabWidth / 2 * this.selectedIndex + this.tabWidth / 2 + iconOffset, this.panelY + this.itemHeight / 10 + this.padding / 2 + 2, 2);
         GameState.drawHud(g);
         if (this.activeTab.balloon != null) {
            this.activeTab.balloon.paint(g);
         }

         // The message clip is shortened by the balloon's bar when there is one; otherwise it
         // extends padding pixels lower.
         g.setClipRect(this.contentX - this.padding, this.contentY - this.padding, this.contentW + (this.padding << 1), this.contentH - (this.activeTab.balloon != null ? this.activeTab.balloon.barHeight : -this.padding) + 2);
         g.translate(0, -this.scrollView.position);
         this.firstVisibleIndex = this.scrollView.position / GameState.rowSpacing - 2;
         if (this.firstVisibleIndex < 0) {
            this.firstVisibleIndex = 0;
         }

         this.lastVisibleIndex = this.firstVisibleIndex + this.contentLines;

         for (int line = this.firstVisibleIndex; line <= this.lastVisibleIndex; line++) {
            if (line < this.activeTab.messages.size() && line >= 0) {
               ListEntry message = (ListEntry)this.activeTab.messages.get(line);
               BasePacketHandler.fontFor(message.style).drawText(g, message.text, this.contentX, this.contentY + line * GameState.rowSpacing, 0);
            }
         }
      }

      GameState.drawHud(g);
      super.drawScreen(g);
      // The scrollbar background is painted only when the messages overflow the area.
      if (this.activeTab != null && this.scrollView.maxOffset > 0) {
         this.activeTab.background.paint(g);
      }

   }

   public void onLoad() {
      if (super.parent != null) {
         super.parent.onLoad();
      }

      // Scroll momentum advances on each call, and the active tab's scrollbar background then gets
      // the new position and maximum.
      this.tabScroll.applyMomentum();
      this.scrollView.applyMomentum();
      if (this.activeTab != null) {
         this.activeTab.background.resize(this.scrollView.position, this.scrollView.maxOffset);
      }

      if (this.activeTab != null && this.activeTab.balloon != null) {
         this.activeTab.balloon.update();
      }

      super.onLoad();
   }

   public void handleKeys() {
      int previousIndex = this.selectedIndex;
      // One key per call: keys 4 and 6 move the selection within the tab list, keys 2 and 8 scroll
      // one row, clamped between 0 and maxOffset.
      if (GameState.keyDown[4]) {
         GameState.consumeKey(4);
         if (this.selectedIndex > 0) {
            this.selectedIndex--;
         }
      } else if (GameState.keyDown[6]) {
         GameState.consumeKey(6);
         if (this.selectedIndex < this.tabList.size() - 1) {
            this.selectedIndex++;
         }
      } else if (GameState.keyDown[2]) {
         GameState.consumeKey(2);
         this.scrollView.offset -= GameState.rowSpacing;
         if (this.scrollView.offset < 0) {
            this.scrollView.offset = 0;
         }
      } else if (GameState.keyDown[8]) {
         GameState.consumeKey(8);
         this.scrollView.offset += GameState.rowSpacing;
         if (this.scrollView.offset > this.scrollView.maxOffset) {
            this.scrollView.offset = this.scrollView.maxOffset;
         }
      }

      if (previousIndex != this.selectedIndex) {
         this.selectTab(this.selectedIndex);
         // Centers the selected tab in the strip: with index 3, tabWidth 60 and panelW 225 the
         // offset is contentX + 90 + 30 − 112.
         this.tabScroll.setOffset(this.contentX + this.selectedIndex * this.tabWidth / 2 + this.tabWidth / 2 - this.panelW / 2);
      }

      super.handleKeys();
      this.refreshLayout();
   }

   /**
    * Runs only the BaseScreen key handling, without this screen's tab and scroll keys or
    * refreshLayout.
    */
   public final void handleKeysBase() {
      super.handleKeys();
   }

   public void handleTouch() {
      this.tabScroll.updateDragX();
      this.scrollView.updateDragY();
      // With tabWidth 60, selected tab 1 and a tap 100 pixels into the strip, 100 / 30 = 3 becomes
      // tab 2; a tap on the right half of the selected tab gives its own index and is ignored.
      if (GameState.hitTest(this.panelX + this.itemHeight / 2, this.panelY, this.panelW - this.itemHeight, this.itemHeight + (this.padding << 1))) {
         int index;
         // tabs after the selected one are shifted by the wider selected tab
         if ((index = (this.tabScroll.position + GameState.touchX - this.contentX) / (this.tabWidth / 2)) > this.selectedIndex) {
            index--;
         }

         if (index >= 0 && index < this.tabList.size() && index != this.selectedIndex) {
            this.selectTab(index);
         }
      }

      if (this.activeTab != null && this.activeTab.balloon != null) {
         this.activeTab.balloon.handleTouch();
      }

      super.handleTouch();
   }

   public final void onTimer(int ticks) {
      if (this.activeTab != null && this.activeTab.balloon != null) {
         this.activeTab.balloon.onTimer(ticks);
      }

      super.onTimer(ticks);
   }

   public final void layoutMessages(int slot, byte alignMode) {
      // The area shrinks by the balloon's bar height so the last lines stay above it.
      int contentAreaHeight = this.contentH;
      if (this.activeTab.balloon != null) {
         contentAreaHeight -= this.activeTab.balloon.barHeight;
      }

      if (this.activeTab != null) {
         if (alignMode == 1) {
            int savedOffset = this.scrollView.offset;
            int anchor = 0;
            // alignMode 1 keeps the reader's place: at offset 0 or at the bottom the view jumps to
            // the new bottom; more than one content height above the bottom it keeps its offset;
            // within the last screen it moves down by slot rows.
            if (savedOffset != 0 && savedOffset != this.scrollView.maxOffset) {
               if (savedOffset < this.scrollView.maxOffset - this.contentH) {
                  anchor = 1;
               } else {
                  anchor = 2;
               }
            }

            if (this.scrollView == null) {
               this.scrollView = new ScrollController(this.contentX, this.contentY, this.contentW, contentAreaHeight, 0, 0, this.activeTab.messages.size() * GameState.rowSpacing - contentAreaHeight, true);
            } else {
               // Total message height minus the visible area, floored at 0: 20 messages at
               // rowSpacing 15 in a 140-pixel area give 160.
               this.scrollView.maxOffset = this.activeTab.messages.size() * GameState.rowSpacing - contentAreaHeight;
               if (this.scrollView.maxOffset < 0) {
                  this.scrollView.maxOffset = 0;
               }
            }

            if (anchor == 0) {
               this.scrollView.setOffset(this.scrollView.maxOffset);
            } else if (anchor == 1) {
               this.scrollView.setOffset(savedOffset);
               // position is set as well, so the drawn position equals the kept offset at once.
               this.scrollView.position = savedOffset;
            } else {
               this.scrollView.setOffset(savedOffset + slot * GameState.rowSpacing);
            }
         } else if (alignMode == 0) {
            // alignMode 0 rebuilds the controller with offset and position at the bottom, showing
            // the newest lines; other alignMode values change nothing.
            this.scrollView = new ScrollController(this.contentX, this.contentY, this.contentW, contentAreaHeight, 0, 0, this.activeTab.messages.size() * GameState.rowSpacing - contentAreaHeight, true);
            this.scrollView.setOffset(this.scrollView.maxOffset);
            this.scrollView.position = this.scrollView.maxOffset;
         }
      }

   }

   public final void addMessage(String sender, String prefix, String text, byte kind, boolean select) {
      // A sender blocked under list 2 is heard only when a tab for them already exists; otherwise
      // the line is dropped. Both paths pass kind 0 and no selection, whatever the arguments.
      if (BlockListMenu.isBlocked(2, sender)) {
         for (int i = 0; i < this.tabList.size(); i++) {
            ChatEntry entry;
            if ((entry = (ChatEntry)this.tabList.get(i)).fullText.compareTo(sender) == 0) {
               this.addMessageDefault(sender, prefix, text, (byte)0, false);
               return;
            }
         }
      } else {
         this.addMessageDefault(sender, prefix, text, (byte)0, false);
      }

   }

   public final void addMessageDefault(String sender, String prefix, String text, byte kind, boolean select) {
      this.addMessageLine(sender, prefix, text, kind, select, -1);
   }

   public final void addMessageLine(String sender, String prefix, String text, byte kind, boolean select, int tag) {
      // Null text does nothing; empty text skips the notification and the append but still selects
      // or creates the sender's tab.
      if (text != null) {
         if (text.length() > 0) {
            String[] lines;
            // The notification preview is the first line wrapped at slotWidth − 50, with "..."
            // when the text wraps further.
            String preview = (lines = Fonts.chat.wrap(text, Layout.slotWidth - 50))[0];
            if (lines.length > 1) {
               preview = preview + "...";
            }

            Actor.receiveMail(-1, (byte)2, sender, preview, 0, 0);
         }

         // Tabs match on exact fullText equality with the sender, so the first match takes the
         // line.
         for (int i = 0; i < this.tabList.size(); i++) {
            ChatEntry entry;
            if ((entry = (ChatEntry)this.tabList.get(i)).fullText.compareTo(sender) == 0) {
               if (select) {
                  this.selectedIndex = i;
               }

               if (text.length() > 0) {
                  entry.appendText(prefix + text, sender, tag);
               }

               return;
            }
         }

         ChatEntry newEntry = new ChatEntry(sender, kind);
         if (text.length() > 0) {
            newEntry.appendText(prefix + text, sender, tag);
         }

         this.tabList.add(newEntry);
         if (select) {
            this.selectedIndex = this.tabList.size() - 1;
         }

         if (!GameState.compact) {
            this.mainButton.label = Strings.labelMain;
         }

         int scrollMax;
         // The strip can scroll once its width, counting the selected tab twice, exceeds contentW:
         // 6 tabs at width 60 give 7 × 30 − 167 = 43 with the default panel.
         if ((scrollMax = (this.tabList.size() + 1) * this.tabWidth / 2 - this.contentW) > 0) {
            this.tabScroll.maxOffset = scrollMax;
         }
      }

   }

   public void selectTab(int index) {
      this.selectedIndex = index;
      // An out-of-range index is still stored but leaves activeTab unchanged.
      if (this.selectedIndex >= 0 && this.selectedIndex < this.tabList.size()) {
         this.activeTab = (ChatEntry)this.tabList.get(this.selectedIndex);
         Actor item;
         // The first mail item in the current menu with this tab's name and mailType 2 is marked
         // read.
         if (GameState.currentMenu != null && ((ScrollMenu2)GameState.currentMenu).items != null) {
            for (int i = 0; i < ((ScrollMenu2)GameState.currentMenu).items.size(); i++) {
               if ((item = (Actor)((ScrollMenu2)GameState.currentMenu).items.get(i)).name.compareTo(this.activeTab.fullText) == 0 && item.mailType == 2) {
                  item.unread = false;
                  break;
               }
            }
         }

         this.activeTab.flashing = false;
         // Messages are laid out again, scrolled to the bottom.
         this.layoutMessages(0, (byte)0);
         // With the panel open, a tab's balloon supplies the right panel outside compact mode and
         // takes focus through the system button; a tab without one clears both.
         if (GameState.isPanelOpen() && this.activeTab != null) {
            if (this.activeTab.balloon != null) {
               if (!GameState.compact) {
                  this.rightPanel = this.activeTab.balloon.panel;
               }

               this.activeTab.balloon.setActive(true);
               this.focusButton = this.systemButton;
            } else {
               this.rightPanel = null;
               this.focusButton = null;
            }
         }

         // Opening the tab named Strings.labelSelf empties Player.inputBuffer.
         if (this.activeTab.fullText.compareTo(Strings.labelSelf) == 0) {
            Player.inputBuffer = "";
         }

      }
   }

   public final void resetTabScroll() {
      // Uses the same maximum formula as addMessageLine, but without the check that it is
      // positive.
      this.tabScroll = new ScrollController(this.panelX, this.panelY, this.contentW, this.itemHeight + (this.padding << 1), 0, 0, (this.tabList.size() + 1) * this.tabWidth / 2 - this.contentW, true);
   }
}
