/*
 * Drives a two-party trade screen on top of ToolBar. layout computes the geometry: an inventory
 * panel on the left and, to its right, name and status lines plus eight slots, four per side. Key
 * and mouse handlers move focus between the inventory (focusArea 0) and the slots (focusArea 1).
 * They then run selectSlot, buildActions and setWidgets to rebuild the visible buttons.
 * handleAction turns button ids into Messenger messages and dialogs. The paint methods draw both
 * offers from the shared myOffer and theirOffer actors, whose items and tradeState decide the
 * slots, frames and buttons shown.
 */
package unnamed;

public final class TradeWindow extends ToolBar {

   public Actor myOffer;
   public Actor theirOffer;
   private int[][] slotPositions;
   private Button cancelButton;
   private Button tradeButton;
   private Button modifyButton;
   private Button chatButton;
   private Button removeButton;
   private Button closeButton;
   private Dialog dialog;
   private int gridX;
   private int gridY;
   public static TradeWindow instance;

   public TradeWindow(byte mode, int option) {
      // The constructor's arguments are not used; the screen is always built with 6 and 1.
      super((byte)6, 1);
   }

   public final void layout(byte mode, int option) {
      // Caps slotSize so eight slots fit in the width less 30: screenWidth 190 leaves 160, so 8 ×
      // slotSize may not exceed it and slotSize becomes 20.
      if(super.slotSize << 3 > screenWidth - 30) {
         super.slotSize = (screenWidth - 30) / 8;
      }

      // Rounds the panel width down to whole slots, e.g. 130 with slotSize 20 becomes 120.
      panelWidth -= panelWidth % super.slotSize;
      // Centres the grid in the space right of the panel, then shifts it left by two slot pitches
      // (slotSize + 2) so the four-slot rows straddle that centre.
      this.gridX = originX + panelWidth + (screenWidth - panelWidth) / 2 - (super.slotSize + 2 << 1) + 5;
      this.gridY = panelY;
      // Rows 0 and 1 hold the local name and status line, and rows 2 and 3 the other party's,
      // placed above and below the two slot rows.
      this.slotPositions = PairGrid.newPairArray(4, 2);
      this.slotPositions[0][0] = this.gridX;
      this.slotPositions[0][1] = this.gridY;
      this.slotPositions[1][0] = this.gridX;
      this.slotPositions[1][1] = this.gridY + 18 + super.slotSize + 1;
      this.slotPositions[2][0] = this.gridX;
      this.slotPositions[2][1] = this.gridY + 18 + super.slotSize + 13;
      this.slotPositions[3][0] = this.gridX;
      this.slotPositions[3][1] = this.gridY + 18 + super.slotSize + 15 + super.slotSize + 18;
      itemSlots = PairGrid.newPairArray(8, 2);

      for(int slot = 0; slot < itemSlots.length; ++slot) {
         // Slot % 4 gives the column and slot / 4 the row. Rows are 30 + slotSize apart, so with
         // slotSize 20 slot 5 lands at gridX + 22, gridY + 65.
         itemSlots[slot][0] = this.gridX + slot % 4 * (super.slotSize + 2);
         itemSlots[slot][1] = this.gridY + 15 + slot / 4 * (30 + super.slotSize);
      }

      columns = panelWidth / super.slotSize;

      // Ceiling division of partyLimit cells into rows: partyLimit 20 over 6 columns gives 4 rows,
      // so the scroll range is 80 minus panelHeight.
      int scrollRange = ((LocalPlayer.partyLimit - 1) / columns + 1) * super.slotSize - panelHeight;
      scroller = new Scroller(panelX, panelY, panelWidth, panelHeight, 0, 0, scrollRange, true);
      this.myOffer = new Actor();
      this.myOffer.name = GameWorldScreen.playerData.name;
      // Names over 12 characters are cut to their first 8 plus an ellipsis.
      if(this.myOffer.name.length() > 12) {
         this.myOffer.name = new StringBuffer(String.valueOf(GameWorldScreen.playerData.name.substring(0, 8))).append("...").toString();
      }

      this.theirOffer = new Actor();
      this.dialog = new Dialog();
      // Each button's number is the action id that handleAction receives.
      addButton = new Button(Strings.labelAdd, 0, this);
      this.tradeButton = new Button(Strings.labelTrade, 1, this);
      this.cancelButton = new Button(Strings.labelCancel, 2, this);
      this.modifyButton = new Button(Strings.labelModify, 4, this);
      this.removeButton = new Button(Strings.labelRemove, 5, this);
      this.chatButton = new Button(Strings.labelChat, 6, this);
      this.closeButton = new Button(Strings.labelClose, 8, this);
      backButton = new Button(Strings.labelBack, -1, this);
      // Only the touch layout places buttons on screen; key layouts reach them through the target
      // fields set below.
      if(Game.touchLayout) {
         backButton.setBoundsAndText(originX + screenWidth - 15, originY - 15 + 10 + 8, BaseScreen.closeIcon, "");
         this.tradeButton.setBoundsAndText(originX + panelWidth + (screenWidth - panelWidth) / 2 - 4 + Button.defaultWidth / 2 + 7, originY + super.height - Button.defaultHeight / 2 - 5, (GameImage)null, this.tradeButton.label);
         this.cancelButton.setBoundsAndText(originX + panelWidth + (screenWidth - panelWidth) / 2 - Button.defaultWidth / 2 + 4 + 7, originY + super.height - Button.defaultHeight / 2 - 5, (GameImage)null, this.cancelButton.label);
         widgets.add(this.tradeButton);
         widgets.add(this.cancelButton);
         this.removeButton.setBoundsAndText(originX + panelWidth + (screenWidth - panelWidth) / 2 + Button.defaultWidth / 2 - 4, originY + super.height - Button.defaultHeight / 2 - 5, (GameImage)null, this.removeButton.label);
         this.modifyButton.setBoundsAndText(originX + panelWidth + (screenWidth - panelWidth) / 2 - Button.defaultWidth / 2 + 4 + 5, originY + super.height - Button.defaultHeight / 2 - 5, (GameImage)null, this.modifyButton.label);
         int nameWidth = Fonts.nameFont.measure(this.myOffer.name);
         this.chatButton.setItemAt(this.gridX + nameWidth + 13, this.gridY + 4, Cursor.icons[1], "", 2);
         widgets.add(this.chatButton);
         this.resetButtonState();
      }

      slotItems = new Item[itemSlots.length];
      titleLabel = Strings.labelModify;
      if(!Game.touchLayout) {
         primaryTarget = backButton;
         activeButton = addButton;
      }

      focusTarget = addButton;
      escapeTarget = this.closeButton;
      defaultTarget = backButton;
   }

   private void resetButtonState() {
      // Gives every current widget a shrinkSteps of 1; the rebuild methods call this after
      // changing the widget list.
      for(int i = 0; i < widgets.size(); ++i) {
         Button button;
         (button = (Button)widgets.get(i)).shrinkSteps = 1;
      }

   }

   public final void handleAction(int action, int option) {
      Button confirm;
      switch(action) {
      // Back sends the same code-5 message as the Remove action, as well as leaving the screen.
      case -1:
         if(previousScreen != null) {
            previousScreen.enterFrom(((ModeScreen)previousScreen).previousScreen);
         } else {
            Game.screenManager.release();
         }

         Messenger.getInstance().send((byte)5, (short)0, (byte)0, 1, "");
         return;
      case 0:
         if(selectedItem != null) {
            // An item not yet offered and not of category 3 opens an amount dialog whose confirm
            // button carries option 1. Category-3 items and items already offered are sent at once
            // with amount 1.
            if(selectedItem.category != 3 && !this.containsItem(selectedItem)) {
               confirm = new Button(Strings.confirmLabel, 3, 1, this);
               this.dialog.show(Strings.tradeConfirmTitle, confirm, true, Strings.confirmCaption);
               Game.activeDialog = this.dialog;
               return;
            }

            Messenger.getInstance().send((byte)1, selectedItem.kind, selectedItem.category, 1, "");
            return;
         }
         break;
      case 1:
         Messenger.getInstance().send((byte)3, (short)0, (byte)0, 1, "");
         return;
      case 2:
         // The confirm button carries option 0, which action 3 turns into a category-6 message.
         confirm = new Button(Strings.confirmLabel, 3, 0, this);
         this.dialog.show(Strings.cancelTitle, confirm, true, Strings.labelCancel);
         Game.activeDialog = this.dialog;
         return;
      case 3:
         int amount = 0;

         try {
            // An unparsable entry leaves amount at 0, and a negative one is forced to 0.
            if((amount = Integer.parseInt(this.dialog.input.getText())) < 0) {
               amount = 0;
            }
         } catch (Exception e) {
            ;
         }

         if(option == 0) {
            Messenger.getInstance().send((byte)1, (short)0, (byte)6, amount, "");
         } else if(option == 1) {
            Messenger.getInstance().send((byte)1, selectedItem.kind, selectedItem.category, amount, "");
         }

         Game.closeDialog();
         // A fresh Dialog replaces the used one, so the next prompt does not reuse its input.
         this.dialog = new Dialog();
         return;
      case 4:
         Messenger.getInstance().send((byte)4, (short)0, (byte)0, 1, "");
         return;
      case 5:
         Messenger.getInstance().send((byte)5, (short)0, (byte)0, 1, "");
         if(previousScreen != null) {
            previousScreen.enterFrom(((ModeScreen)previousScreen).previousScreen);
         } else {
            Game.screenManager.release();
         }

         return;
      case 6:
         confirm = new Button(Strings.chatOkLabel, 7, this);
         this.dialog.show(Strings.chatTitle, confirm, false, Strings.labelChat);
         Game.activeDialog = this.dialog;
         return;
      case 7:
         String message;
         if((message = this.dialog.input.getText()) != null && message.length() > 0) {
            Messenger.getInstance().send((byte)2, (short)0, (byte)0, 1, message);
            // Stored as pending so the next refreshOffers shows it in a bubble.
            this.myOffer.pendingBubble = message;
         }

         Game.closeDialog();
         this.dialog = new Dialog();
         return;
      case 8:
         TradeWindow window = this;
         ObjectList actions = new ObjectList();
         // Restores the chat label that refreshOffers blanks while the panel is closed.
         window.chatButton.label = Strings.labelChat;
         actions.add(window.chatButton);
         // The choices follow the local tradeState: 0 offers cancel and trade, 1 offers modify and
         // remove, and 2 offers remove only.
         if(window.myOffer.tradeState == 0) {
            actions.add(window.cancelButton);
            actions.add(window.tradeButton);
         } else if(window.myOffer.tradeState == 1) {
            actions.add(window.modifyButton);
            actions.add(window.removeButton);
         } else if(window.myOffer.tradeState == 2) {
            actions.add(window.removeButton);
         }

         Game.chatPanel.showPanel(actions, 2, Strings.offerTitle);
         break;
      default:
      }
   }

   public final void paintOffers(ScreenGraphics g) {
      Fonts.nameFont.draw(g, this.myOffer.name, this.slotPositions[0][0], this.slotPositions[0][1], 0);
      iconRenderer.drawIcon(0, this.slotPositions[1][0] + iconRenderer.iconWidth / 2, this.slotPositions[1][1] + 5, 0, 3, g);
      Fonts.labelFont.draw(g, BaseHandler.statusText(this.myOffer.iconId), this.slotPositions[1][0] + iconRenderer.iconWidth + 1, this.slotPositions[1][1], 0);
      Fonts.nameFont.draw(g, this.theirOffer.name, this.slotPositions[2][0], this.slotPositions[2][1], 0);
      iconRenderer.drawIcon(0, this.slotPositions[3][0] + iconRenderer.iconWidth / 2, this.slotPositions[3][1] + 5, 0, 3, g);
      Fonts.labelFont.draw(g, BaseHandler.statusText(this.theirOffer.iconId), this.slotPositions[3][0] + iconRenderer.iconWidth + 1, this.slotPositions[3][1], 0);
      // Any tradeState above 0 frames the local row. Its width is four slot pitches plus 4, and
      // state 2 adds a second frame one pixel further out.
      if(this.myOffer.tradeState > 0) {
         g.setColor(-65536);
         g.drawRect(this.gridX - 2, this.gridY - 2 + 15, (super.slotSize + 2 << 2) + 4, super.slotSize + 4);
      }

      if(this.myOffer.tradeState == 2) {
         g.setColor(-16776961);
         g.drawRect(this.gridX - 3, this.gridY - 3 + 15, (super.slotSize + 2 << 2) + 6, super.slotSize + 6);
      }

      if(this.theirOffer.tradeState > 0) {
         g.setColor(-65536);
         // 45 + slotSize equals 15 + (30 + slotSize), the top of the second slot row in layout.
         g.drawRect(this.gridX - 2, this.gridY - 2 + 45 + super.slotSize, (super.slotSize + 2 << 2) + 4, super.slotSize + 4);
      }

      if(this.theirOffer.tradeState == 2) {
         g.setColor(-16776961);
         g.drawRect(this.gridX - 3, this.gridY - 3 + 45 + super.slotSize, (super.slotSize + 2 << 2) + 6, super.slotSize + 6);
      }

   }

   public final void paintSlots(ScreenGraphics g) {
      int i;
      for(i = 0; i < itemSlots.length; ++i) {
         BaseHandler.drawSlotBox(g, itemSlots[i][0], itemSlots[i][1], super.slotSize, super.slotSize, (byte)1, 3);
      }

      for(i = 0; i < this.myOffer.items.size(); ++i) {
         Item item;
         // Category-3 items get a slot background under the item image.
         if((item = (Item)this.myOffer.items.get(i)).category == 3) {
            item.drawSlot(g, itemSlots[i][0] + super.slotSize / 2, itemSlots[i][1] + super.slotSize / 2, super.slotSize);
         }

         item.draw(g, itemSlots[i][0] + super.slotSize / 2, itemSlots[i][1] + super.slotSize / 2, super.slotSize);
      }

      // the other side's items occupy the second row of slots
      for(i = 0; i < this.theirOffer.items.size(); ++i) {
         Item item;
         if((item = (Item)this.theirOffer.items.get(i)).category == 3) {
            item.drawSlot(g, itemSlots[i + 4][0] + super.slotSize / 2, itemSlots[i + 4][1] + super.slotSize / 2, super.slotSize);
         }

         item.draw(g, itemSlots[i + 4][0] + super.slotSize / 2, itemSlots[i + 4][1] + super.slotSize / 2, super.slotSize);
      }

      if(focusArea == 1) {
         for(i = 0; i < itemSlots.length; ++i) {
            if(super.selectedIndex == i) {
               g.setColor(-1);
               g.drawRect(itemSlots[i][0] + 1, itemSlots[i][1] + 1, super.slotSize - 2, super.slotSize - 2);
               // The inner second outline is dropped in compact view.
               if(!Game.compactView) {
                  g.drawRect(itemSlots[i][0] + 2, itemSlots[i][1] + 2, super.slotSize - 4, super.slotSize - 4);
               }
            }
         }

      }
   }

   public final void paintBubbles(ScreenGraphics g) {
      if(this.myOffer.bubble != null) {
         this.myOffer.bubble.paintBox(g);
      }

      if(this.theirOffer.bubble != null) {
         this.theirOffer.bubble.paintBox(g);
      }

   }

   public final void paintTradeMark(ScreenGraphics g, int x, int y, Item item) {
      // The mark appears only for items matching an entry in the local offer.
      if(this.containsItem(item)) {
         if(tradeIcon == null) {
            tradeIcon = GameImage.load("/interface/icontrade2.png");
            return;
         }

         g.drawImage(tradeIcon, x, y, 36);
      }
   }

   public final void refreshOffers() {
      super.refreshOffers();
      this.showBubble(this.myOffer);
      this.showBubble(this.theirOffer);
      // On touch, the chat label is shown only while the chat panel is open.
      if(Game.touchLayout && !Game.chatPanel.open && this.chatButton.label.length() > 0) {
         this.chatButton.label = "";
      }

   }

   public final void handleKeys() {
      boolean moved = false;
      if(focusArea == 0) {
         // Input 0 moves left, 2 right, 1 up and 3 down.
         if(Game.isPressed(0)) {
            // This can go below zero; selectSlot clamps it against the inventory afterwards.
            super.selectedIndex--;
            Game.consume(0);
            moved = true;
         } else if(Game.isPressed(2)) {
            // Moving right from the last column or the last item jumps to the first trade slot.
            // With 6 columns, index 5 or 11 goes there.
            if(super.selectedIndex % columns == columns - 1 || super.selectedIndex >= LocalPlayer.inventory.size() - 1) {
               focusArea = 1;
               super.selectedIndex = 0;
            } else {
               ++super.selectedIndex;
            }

            Game.consume(2);
            moved = true;
         } else if(Game.isPressed(1)) {
            if(super.selectedIndex >= columns) {
               super.selectedIndex -= columns;
            }

            Game.consume(1);
            moved = true;
         } else if(Game.isPressed(3)) {
            if(super.selectedIndex < LocalPlayer.inventory.size() - columns) {
               super.selectedIndex += columns;
            }

            Game.consume(3);
            moved = true;
         }
      } else if(focusArea == 1) {
         if(Game.isPressed(0)) {
            // Moving left from the first column of either slot row returns focus to the start of
            // the inventory.
            if(super.selectedIndex % 4 == 0) {
               focusArea = 0;
               super.selectedIndex = 0;
            } else {
               --super.selectedIndex;
            }

            Game.consume(0);
            moved = true;
         } else if(Game.isPressed(2)) {
            // Right stops at column 3, and moved stays false so no rebuild runs.
            if(super.selectedIndex % 4 < 3) {
               ++super.selectedIndex;
               moved = true;
            }

            Game.consume(2);
         } else if(Game.isPressed(1)) {
            // Up and down in the slot grid only switch between the two rows of four.
            if(super.selectedIndex >= 4) {
               super.selectedIndex -= 4;
            }

            Game.consume(1);
            moved = true;
         } else if(Game.isPressed(3)) {
            if(super.selectedIndex < 4) {
               super.selectedIndex += 4;
            }

            Game.consume(3);
            moved = true;
         }
      }

      if(moved) {
         this.selectSlot();
      }

      super.handleKeys();
      layoutWidgets();
   }

   public final void handleMouse() {
      // A pointer over the panel changes only the focus area; the inventory index is kept.
      if(Game.isPointerIn(panelX, panelY, panelWidth, panelHeight)) {
         focusArea = 0;
      } else {
         for(int i = 0; i < itemSlots.length; ++i) {
            if(Game.isPointerIn(itemSlots[i][0], itemSlots[i][1], super.slotSize, super.slotSize)) {
               focusArea = 1;
               super.selectedIndex = i;
               this.selectSlot();
               break;
            }
         }
      }

      super.handleMouse();
   }

   public final void selectSlot() {
      this.dirty = false;
      if(focusArea == 0) {
         // Keeps the index within the last inventory index before it is used to fetch an item.
         super.selectedIndex = BaseHandler.clampIndex(super.selectedIndex, LocalPlayer.inventory.size() - 1, false);
         if(!Game.touchLayout) {
            // Scrolls so the selected row's lower edge sits about half the screen height down:
            // index 13, 6 columns, slotSize 20 and height 100 give 3 × 20 - 50 = 10.
            scroller.setOffset((super.selectedIndex / columns + 1) * super.slotSize - super.height / 2);
         }
      }

      if(super.selectedIndex >= 0) {
         this.setWidgets(this.buildActions());
      }

   }

   /**
    * In the inventory it keeps the last non-null item as the selection and returns the inventory
    * item actions. In the slot grid it returns null and picks the item under the cursor. Indexes 0
    * to 3 read the local offer and 4 to 7 the other party's; an empty slot leaves no selection.
    */
   public final ObjectList buildActions() {
      Object actions = null;
      if(focusArea == 0) {
         Item item;
         if((item = (Item)LocalPlayer.inventory.get(super.selectedIndex)) != null) {
            selectedItem = item;
         }

         if(selectedItem != null) {
            super.addButton.label = Strings.labelAdd;
            // The add button switches to the remove-offer label when the item is already in the
            // local offer.
            if(this.containsItem(selectedItem)) {
               super.addButton.label = Strings.labelRemoveOffer;
            }

            actions = Item.getInventoryItems();
         }
      } else if(focusArea == 1) {
         selectedItem = null;
         Item item;
         if(super.selectedIndex < 4) {
            if(super.selectedIndex < this.myOffer.items.size() && (item = (Item)this.myOffer.items.get(super.selectedIndex)) != null) {
               selectedItem = item;
            }
         } else if(super.selectedIndex < 8 && super.selectedIndex - 4 < this.theirOffer.items.size() && (item = (Item)this.theirOffer.items.get(super.selectedIndex - 4)) != null) {
            selectedItem = item;
         }
      }

      return (ObjectList)actions;
   }

   public final void setWidgets(ObjectList actions) {
      activeButton = null;
      alternateButton = null;
      widgets.clear();
      if(actions != null) {
         if(Game.touchLayout) {
            // On touch, the action list itself becomes the widget list, and its first two buttons
            // get roles 1 and 2.
            widgets = actions;

            for(int i = 0; i < widgets.size(); ++i) {
               Button button = (Button)widgets.get(i);
               if(i == 0) {
                  button = BaseHandler.applyRole(button, 1);
               }

               if(i == 1) {
                  BaseHandler.applyRole(button, 2);
               }
            }
         } else {
            for(int i = 0; i < actions.size(); ++i) {
               Button button = (Button)actions.get(i);
               if(i == 0) {
                  alternateButton = button;
               }

               if(i == 1) {
                  activeButton = button;
               }
            }
         }
      }

      // Touch layouts always end with back and chat, plus the buttons for the current tradeState,
      // as in action 8.
      if(Game.touchLayout) {
         widgets.add(backButton);
         widgets.add(this.chatButton);
         if(this.myOffer.tradeState == 0) {
            widgets.add(this.tradeButton);
            widgets.add(this.cancelButton);
         } else if(this.myOffer.tradeState == 1) {
            widgets.add(this.modifyButton);
            widgets.add(this.removeButton);
         } else if(this.myOffer.tradeState == 2) {
            widgets.add(this.removeButton);
         }
      } else {
         primaryTarget = backButton;
         activeButton = this.closeButton;
      }

      this.resetButtonState();
   }

   public final boolean allowClose(short id, byte kind) {
      // Always refuses the close request, whatever the id and kind.
      return false;
   }

   public final void onOpen() {
      this.dirty = false;
      // Builds the first button set for the current focus and index.
      this.selectSlot();
   }

   public final void onClose() {}

   /**
    * Matches by kind and category, not by object identity, so an equal item from another list also
    * counts as offered.
    */
   private boolean containsItem(Item item) {
      for(int i = 0; i < this.myOffer.items.size(); ++i) {
         Item offered;
         if((offered = (Item)this.myOffer.items.get(i)).kind == item.kind && offered.category == item.category) {
            return true;
         }
      }

      return false;
   }

   public final void showTradeButtons() {
      for(int i = 0; i < widgets.size(); ++i) {
         Button button;
         if((button = (Button)widgets.get(i)) != backButton) {
            widgets.remove(button);
            // Steps back after each removal so the element that shifted into this index is not
            // skipped; only backButton survives.
            --i;
         }
      }

      widgets.add(this.modifyButton);
      widgets.add(this.removeButton);
      if(Game.touchLayout) {
         widgets.add(this.chatButton);
      }

      this.resetButtonState();
   }

   public final void showCancelOnly() {
      for(int i = 0; i < widgets.size(); ++i) {
         Button button;
         if((button = (Button)widgets.get(i)) != backButton) {
            widgets.remove(button);
            --i;
         }
      }

      // Re-centres the lone remove button in the space right of the panel.
      this.removeButton.setBoundsAndText(originX + panelWidth + (screenWidth - panelWidth) / 2, originY + super.height - Button.defaultHeight / 2 - 5, (GameImage)null, this.removeButton.label);
      widgets.add(this.removeButton);
      if(Game.touchLayout) {
         widgets.add(this.chatButton);
      }

      this.resetButtonState();
   }

   private void showBubble(Actor actor) {
      if(actor.pendingBubble != null) {
         String pending = actor.pendingBubble;
         Actor target = actor;
         String text = pending;
         TradeWindow window = this;
         // A bubble is created on first use and reused afterwards.
         if(target.bubble == null) {
            target.bubble = new MessageBubble();
         }

         target.bubble.setText(text, true);
         // The bubble sits 5 pixels above the owner's name line: row 0 for the local side and row
         // 2 for the other party.
         if(target == window.myOffer) {
            target.bubble.setPosition(window.gridX + target.bubble.boxWidth / 2, window.slotPositions[0][1] - 5);
         } else {
            target.bubble.setPosition(window.gridX + target.bubble.boxWidth / 2, window.slotPositions[2][1] - 5);
         }

         // Cleared so each message is shown once.
         actor.pendingBubble = null;
      }

      // Expired bubbles are dropped, so paintBubbles stops drawing them.
      if(actor.bubble != null && actor.bubble.isExpired()) {
         actor.bubble = null;
      }

   }

   public final void paintSelection() {
      if(focusArea == 0) {
         // The y position follows the row's lower edge in the scrolled panel, using the same row
         // math as selectSlot.
         this.highlightItem(selectedItem, panelX, panelY + (super.selectedIndex / columns + 1) * super.slotSize - scroller.position + 4);
      } else if(focusArea == 1 && selectedItem != null) {
         // Uses the same row math as layout's itemSlots: 15 plus the row times 30 + slotSize.
         this.highlightItem(selectedItem, panelX + panelWidth - selectedItem.lineWidth, panelY + 15 + super.selectedIndex / 4 * (30 + super.slotSize) + 4);
      }

   }

   public final void paintItem(ScreenGraphics g, Item item, int x, int y) {
      // The slot sprite is drawn only for items with a non-zero kindJ.
      if(item.kindJ != 0) {
         g.drawRegion(BaseHandler.slotSprite, 0, 0, super.slotSize, super.slotSize, 0, x, y, 3);
      }

   }

   public static void initClass() {
   }

   public static void clearInstance() {
      // Drops the static reference held in instance.
      instance = null;
   }

   static {
      // Registers the class under 80 when it loads, then runs initClass.
      Static.regClass(80);
      initClass();
   }
}
