/*
 * Drives a shop-style list panel whose behaviour is chosen by a numeric state code. It builds the
 * command buttons and turns button commands into confirmation prompts, quantity pickers, and
 * network purchase, item-action and panel requests. It also keeps a shared preview figure in step
 * with the selected entry. Commands arrive through onCommand by id and parameter. loadItems
 * resolves the selected entry from CardDialog, builds its buttons and updates the preview, while
 * refreshStates re-marks entries as in use or not before calling loadItems again. The preview
 * figure and every button field are static, so all instances share them and each constructor
 * rebuilds them.
 */
package game3;

public final class ActionMenu extends ShopPanel {
   /**
    * Quantities offered by the quantity picker in command 4; each becomes a button carrying
    * command 14 with that quantity as its parameter.
    */
   private int[] levels;
   /**
    * Look id last applied by applyState mode 7, or -1 before any; updateExtra compares it with 772
    * to start the look cycle.
    */
   private short selectedCode;
   /**
    * Counts look-cycle steps; updateExtra takes it modulo 3 to choose the variant.
    */
   private short frameCounter;
   /**
    * The button fields are static and reassigned by every constructor, so they belong to the most
    * recently built menu; clears sets them all to null.
    */
   public static ButtonWidget cancelButton;
   public static ButtonWidget attackButton;
   public static ButtonWidget useButton;
   public static ButtonWidget giveButton;
   public static ButtonWidget equipButton;
   public static ButtonWidget discardButton;
   public static ButtonWidget moveButton;
   public static ButtonWidget waitButton;
   private static ButtonWidget confirmButton;
   private static ButtonWidget infoButton;
   /**
    * Shared preview figure drawn by drawOverlay for the preview state codes; cinitclone creates
    * it, and applyState and applyAll set it from the hero.
    */
   private static Actor2 stateView;

   /**
    * Sizes the grid and resets the preview to the hero's current appearance for the preview
    * states. It then creates the buttons with their command ids, and updateSelection runs last.
    */
   public ActionMenu(String title, ObjectList items, byte stateCode, int unusedParam) {
      super(title, items, items.size(), unusedParam);
      this.levels = new int[]{1, 5, 20};
      this.selectedCode = -1;
      this.frameCounter = 0;
      super.stateCode = stateCode;
      this.columns = 1;
      // State 6 lays entries out in eight columns; all other states use a single column.
      if(stateCode == 6) {
         this.columns = 8;
      }

      // States 103 and 112 start with a plain copy of the hero; 105, 113 and 114 also copy the
      // hero's extra parts through applyAll.
      if(super.stateCode == 103) {
         this.applyState(-1, 0);
      } else if(super.stateCode == 112) {
         this.applyState(-1, 0);
      } else if(super.stateCode == 105 || super.stateCode == 113 || super.stateCode == 114) {
         applyAll(-1, (short[])null);
      }

      // Command ids tie these buttons to onCommand cases: 11 and 12 switch list mode, 13 sends an
      // item action, 3 opens a confirmation whose wording depends on the parameter, 4 opens the
      // quantity picker, 15 and 16 open a panel or the category menu, and 10 reloads the selected
      // entry.
      useButton = new ButtonWidget(Strings.onLabel, 11, this);
      giveButton = new ButtonWidget(Strings.offLabel, 12, this);
      equipButton = new ButtonWidget(Strings.equipLabel, 13, this);
      discardButton = new ButtonWidget(Strings.discardLabel, 13, this);
      moveButton = new ButtonWidget(Strings.selectLabel, 3, 1, this);
      attackButton = new ButtonWidget(Strings.buyLabel, 4, this);
      // Parameter 0 matches none of the special cases in command 3, so this button produces the
      // plain single-unit buy prompt.
      cancelButton = new ButtonWidget(Strings.buyLabel, 3, 0, this);
      waitButton = new ButtonWidget(Strings.selectLabel, 3, 2, this);
      confirmButton = new ButtonWidget(Strings.openLabel, 15, this);
      infoButton = new ButtonWidget(Strings.optionsLabel, 16, this);
      this.selectedCard = new ButtonWidget(Strings.selectLabel, 10, this);
      if(this.stateCode == 113 || this.stateCode == 114) {
         // For 113 and 114 the select button uses parameter 3, giving the action prompt that ends
         // in a question mark and shows no price.
         moveButton = new ButtonWidget(Strings.selectLabel, 3, 3, this);
      }

      this.updateSelection();
   }

   /**
    * Commands 3 and 4 only prepare dialogs whose buttons call back with command 5 or 14. Those
    * two, together with 6, are the cases that send a purchase request.
    */
   public final void onCommand(int id, int param) {
      switch(id) {
      case 3:
         String prompt;
         if(this.selectedItem == null) {
            return;
         }

         // States 116 and 118 never show a price; they show the entry's requirement text instead,
         // with an acknowledge button.
         if(this.stateCode != 116 && this.stateCode != 118) {
            String costText;
            if(param == 1) {
               // Price text prefers durability in the primary currency: durability 30 gives a
               // price of 30 in primary currency, while durability 0 with count 5 switches to 5 in
               // secondary currency. Both at zero leave no price line.
               costText = new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ").append(((Item)this.selectedItem).durability).append(" ").append(Strings.primaryCurrency).append(".").toString();
               if(((Item)this.selectedItem).durability == 0) {
                  costText = new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ").append(this.selectedItem.count).append(" ").append(Strings.secondaryCurrency).append(".").toString();
               }

               if(((Item)this.selectedItem).durability <= 0 && this.selectedItem.count <= 0) {
                  costText = "";
               }

               Game.showConfirm(new StringBuffer(String.valueOf(Strings.buyPrompt)).append(this.selectedItem.displayName).append("?\n").append(costText).toString(), new ButtonWidget(Strings.buyLabel, 5, 1, this), true);
               return;
            }

            // Parameter 2 adds a secondary-currency price only when count is nonzero.
            if(param == 2) {
               if(this.selectedItem.count == 0) {
                  Game.showConfirm(new StringBuffer(String.valueOf(Strings.actionPrompt)).append(this.selectedItem.displayName).append(Strings.actionSuffix).toString(), new ButtonWidget(Strings.selectLabel, 5, 1, this), true);
                  return;
               }

               Game.showConfirm(new StringBuffer(String.valueOf(Strings.actionPrompt)).append(this.selectedItem.displayName).append(Strings.actionSuffix).append(" ").append(Strings.priceLabel).append(" ").append(this.selectedItem.count).append(" ").append(Strings.secondaryCurrency).append(".").toString(), new ButtonWidget(Strings.selectLabel, 5, 1, this), true);
               return;
            }

            // Any parameter other than 1, 2 or 3, such as 0, falls through to a buy prompt for a
            // quantity of one.
            if(param != 3) {
               String quantityText = "1 ";
               prompt = new StringBuffer(String.valueOf(Strings.buyPrompt)).append(quantityText).append(this.selectedItem.displayName).append("?").toString();
               Game.showConfirm(prompt, new ButtonWidget(Strings.buyLabel, 5, 1, this), true);
               return;
            }

            Game.showConfirm(new StringBuffer(String.valueOf(Strings.actionPrompt)).append(this.selectedItem.displayName).append("?").toString(), new ButtonWidget(Strings.selectLabel, 5, 1, this), true);
            return;
         }

         Game.showConfirm(new StringBuffer(String.valueOf(Strings.actionPrompt)).append(this.selectedItem.requirementText).append(".").toString(), new ButtonWidget(Strings.acknowledgeLabel, 5, 1, this), true);
         return;
      case 4:
         if(this.selectedItem == null) {
            return;
         }

         if(this.stateCode != 116 && this.stateCode != 118) {
            ObjectList btns = new ObjectList();
            String costText;
            // Unit cost uses durability when it is positive, otherwise count in the secondary
            // currency; durability 0 with count 8 shows 8 secondary per unit.
            if(((Item)this.selectedItem).durability > 0) {
               costText = new StringBuffer("(").append(((Item)this.selectedItem).durability).append(" ").append(Strings.primaryCurrency).append(" / 1 ").append(Strings.unitLabel).append(")").toString();
            } else {
               costText = new StringBuffer("(").append(this.selectedItem.count).append(" ").append(Strings.secondaryCurrency).append(" / 1 ").append(Strings.unitLabel).append(")").toString();
            }

            // With levels {1, 5, 20} this yields the buttons x1, x5 and x20.
            for(int i = 0; i < this.levels.length; ++i) {
               ButtonWidget b = new ButtonWidget(new StringBuffer("x").append(this.levels[i]).toString(), 14, this.levels[i], this);
               if(Game.touchMode) {
                  b.layout = 3;
               }

               btns.add(b);
            }

            costText = new StringBuffer(String.valueOf(Strings.quantityPrompt)).append("\n").append(costText).toString();
            Game.showChoice(costText, btns, true, this.selectedItem.displayName);
            return;
         }

         Game.showConfirm(new StringBuffer(String.valueOf(Strings.actionPrompt)).append(this.selectedItem.requirementText).append(".").toString(), new ButtonWidget(Strings.acknowledgeLabel, 5, 1, this), true);
         return;
      case 5:
         if(this.selectedItem == null) {
            return;
         }

         // Confirmation path: always requests a quantity of one and shows a waiting notice.
         Network.getInstance().sendPurchase(this.stateCode, this.selectedItem.uid, (short)1, this.selectedItem.tier);
         Game.showNotice(Strings.waitMessage, true);
         return;
      case 6:
         if(this.selectedItem == null) {
            return;
         }

         // Reads the typed quantity: a negative number or text that fails to parse becomes 1,
         // while 0 is sent as typed, so -3 gives 1 and abc gives 1. The cast to short wraps values
         // above 32767.
         int quantity = 0;

         try {
            quantity = Integer.parseInt(game.textField.getText());
            if(quantity < 0) {
               quantity = 1;
            }
         } catch (Exception e) {
            quantity = 1;
         }

         // The input dialog is closed before the waiting message replaces it and the request is
         // sent.
         Game.closeDialog();
         Game.showMessage(Strings.waitMessage);
         Network.getInstance().sendPurchase(this.stateCode, this.selectedItem.uid, (short)quantity, this.selectedItem.tier);
         return;
      case 10:
         ObjectList items;
         // Opens the item menu only when loadItems found the keyed entry; otherwise loadItems
         // returns null and nothing opens.
         if((items = this.loadItems()) != null) {
            Game.itemMenu.open(items, 2, Strings.optionsLabel);
         }
         break;
      case 11:
         Network.getInstance().sendListMode((byte)1);
         break;
      case 12:
         Network.getInstance().sendListMode((byte)0);
         break;
      case 13:
         if(this.selectedItem == null) {
            return;
         }

         Network.getInstance().sendItemAction(this.selectedItem.uid, this.selectedItem.tier);
         Game.showMessage(Strings.waitMessage);
         break;
      case 14:
         // Throttles repeated quantity buttons: a request goes out only while cooldown is zero or
         // below, and cooldown is then set to 5.
         if(this.cooldown <= 0) {
            Network.getInstance().sendPurchase(this.stateCode, this.selectedItem.uid, (short)param, this.selectedItem.tier);
            this.cooldown = 5;
         }
         break;
      case 15:
         // Panel 7 is opened through a different request depending on Account.serverType: one for
         // 18, another for 15, and the plain three-argument request otherwise.
         if(Account.serverType == 18) {
            Network.getInstance().openPanelExtended((byte)7, (short)0, (byte)0, (byte)0);
         } else if(Account.serverType == 15) {
            Network.getInstance().openPanelAlternate((byte)7, (short)0, (byte)0, (byte)0);
         } else {
            Network.getInstance().openPanel((byte)7, (short)0, (byte)0);
         }
         break;
      case 16:
         ActionMenu self = this;
         // Each category button carries command 17 with a panel id (9, 12, 10, 13), which case 17
         // passes straight to openPanel.
         ObjectList sortBtns = new ObjectList();
         sortBtns.add(new ButtonWidget(Strings.firstCategoryLabel, 17, 9, self));
         sortBtns.add(new ButtonWidget(Strings.secondCategoryLabel, 17, 12, self));
         sortBtns.add(new ButtonWidget(Strings.thirdCategoryLabel, 17, 10, self));
         sortBtns.add(new ButtonWidget(Strings.fourthCategoryLabel, 17, 13, self));
         Game.sortMenu.open(sortBtns, 2, Strings.optionsLabel);
         break;
      case 17:
         Network.getInstance().openPanel((byte)param, (short)0, (byte)0);
         break;
      default:
      }

   }

   /**
    * Looks up the entry for itemKey, makes it the selected item, builds its buttons for the
    * current state and previews it: a look for 103, an outfit for 112, and part ids for 105, 113
    * and 114. With no match, the preview falls back to the hero's current look or outfit, or a
    * full hero copy for 105, and null is returned.
    */
   public final ObjectList loadItems() {
      ObjectList items = null;
      Item item;
      if((item = (Item)CardDialog.find(super.itemKey)) != null) {
         super.selectedItem = item;
         items = super.selectedItem.buildButtons(this.stateCode);
         if(super.stateCode == 103) {
            this.applyState(7, super.selectedItem.itemId);
         } else if(super.stateCode == 112) {
            this.applyState(6, super.selectedItem.itemId);
         } else if(super.stateCode == 105 || super.stateCode == 113 || super.stateCode == 114) {
            applyAll(7, super.selectedItem.partIds);
         }
      } else if(super.stateCode == 103) {
         this.applyState(7, GameWorldScreen.hero.lookId);
      } else if(super.stateCode == 112) {
         this.applyState(6, ((Actor2)GameWorldScreen.hero).outfitId);
      } else if(super.stateCode == 105) {
         applyAll(-1, (short[])null);
      }

      return items;
   }

   public final void drawItemOverlay(Graphics g, Item item, int cx, int cy) {
      // Only state 101 highlights, and only the entry matching targetItem by both tier and uid; a
      // null targetItem draws nothing.
      if(super.targetItem == null || item.tier != super.targetItem.tier || item.uid != super.targetItem.uid || super.stateCode != 101) {
         return;
      }

      g.drawImage(Widget.highlightImage, cx, cy, 40);
   }

   /**
    * State 102 paints the hero's equipment slot by slot, drawing the selected entry's part in
    * place of the slot it fits, and draws nothing when the hero has no equipment array. The
    * preview states draw the shared figure and its shadow 4 pixels below the given centre.
    */
   public final void drawOverlay(Graphics g, int cx, int cy) {
      int i;
      if(super.stateCode == 102) {
         if(GameWorldScreen.hero.equipment != null) {
            for(i = 0; i < GameWorldScreen.hero.equipment.length; ++i) {
               if(super.selectedItem != null && i == super.selectedItem.slot) {
                  PartRenderer.drawPart(g, super.selectedItem.partCode, super.selectedItem.slot, cx, cy, 0, 0);
               } else {
                  PartRenderer.drawPart(g, GameWorldScreen.hero.equipment[i], i, cx, cy, 0, 0);
               }
            }

            // Part 0 with slot 100 is painted after every equipment slot, so it lands on top of
            // them.
            PartRenderer.drawPart(g, (short)0, 100, cx, cy, 0, 0);
            return;
         }
      } else if(super.stateCode == 103 || super.stateCode == 105 || super.stateCode == 112 || super.stateCode == 113 || super.stateCode == 114) {
         stateView.drawShadow(g, cx, cy + 4);
         stateView.drawAt(g, cx, cy + 4, true);
         return;
      }

   }

   /**
    * Marks the first entry matching both tier and uid as not in use. Its durability and count are
    * zeroed, its entries become the single not-in-use line, it is hidden, its description is added
    * back, and its state flag becomes 1. Later duplicates are left unchanged.
    */
   public final void resetUnit(short itemId, byte tier) {
      for(int i = 0; i < CardDialog.size(); ++i) {
         Item unit;
         if((unit = (Item)CardDialog.get(i)).tier == tier && unit.uid == itemId) {
            unit.durability = 0;
            unit.count = 0;
            unit.entries.clear();
            unit.insertEntry(Strings.notInUseText, (byte)1);
            unit.isHidden = true;
            if(unit.description != null && unit.description.length() > 0) {
               unit.addText(unit.description);
            }

            unit.stateFlag = 1;
            break;
         }
      }

   }

   /**
    * Re-marks entries whose durability and count are both zero as in use (flag 4) or not (flag 1).
    * The comparison is against equipment slots for 102, Player.activeItemId for 105 and 113, and
    * the hero's look or outfit for 103 and 112. Other states only reload. It ends by rebuilding
    * the buttons and preview through loadItems.
    */
   public final void refreshStates() {
      int j;
      if(super.stateCode != 103 && super.stateCode != 112) {
         if(super.stateCode == 102) {
            for(int i = 0; i < CardDialog.size(); ++i) {
               Item unit;
               if(((Item)(unit = (Item)CardDialog.get(i))).durability == 0 && unit.count == 0) {
                  for(j = 0; j < GameWorldScreen.hero.equipment.length; ++j) {
                     if(unit.slot == j) {
                        unit.entries.clear();
                        // An entry is in use when its part code is what the hero wears in its own
                        // slot; an entry for slot 2 is compared with equipment[2].
                        if(unit.partCode == GameWorldScreen.hero.equipment[j]) {
                           unit.stateFlag = 4;
                           unit.insertEntry(Strings.inUseText, (byte)4);
                        } else {
                           unit.stateFlag = 1;
                           unit.insertEntry(Strings.notInUseText, (byte)1);
                        }
                     }
                  }
               }
            }
         } else if(super.stateCode == 105 || super.stateCode == 113) {
            for(j = 0; j < CardDialog.size(); ++j) {
               Item item = (Item)CardDialog.get(j);
               if(item.durability == 0 && item.count == 0) {
                  item.entries.clear();
                  if(item.uid == Player.activeItemId) {
                     item.insertEntry(Strings.inUseText, (byte)4);
                     item.stateFlag = 4;
                     item.isHidden = true;
                     if(item.description != null && item.description.length() > 0) {
                        item.addText(item.description);
                     }
                  } else {
                     item.insertEntry(Strings.notInUseText, (byte)1);
                     item.stateFlag = 1;
                     item.isHidden = true;
                     if(item.description != null && item.description.length() > 0) {
                        item.addText(item.description);
                     }
                  }
               }
            }
         }
      } else {
         // State 103 compares against the hero's look and 112 against the outfit.
         short state = GameWorldScreen.hero.lookId;
         if(super.stateCode == 112) {
            state = ((Actor2)GameWorldScreen.hero).outfitId;
         }

         for(int i = 0; i < CardDialog.size(); ++i) {
            Item item;
            if((item = (Item)CardDialog.get(i)).durability == 0 && item.count == 0) {
               item.entries.clear();
               if(item.itemId == state) {
                  item.insertEntry(Strings.inUseText, (byte)4);
                  item.stateFlag = 4;
               } else {
                  item.insertEntry(Strings.notInUseText, (byte)1);
                  item.stateFlag = 1;
               }
            }
         }
      }

      this.setItems(this.loadItems());
   }

   /**
    * State 6 gets the button with command 15 and state 111 the one with command 16; other states
    * have no detail button.
    */
   public final ButtonWidget createDetailCard() {
      if(super.stateCode == 6) {
         return confirmButton;
      } else {
         return super.stateCode == 111?infoButton:null;
      }
   }

   /**
    * Runs once per frame for the preview states and needs a non-null stateView, so after clears it
    * does nothing.
    */
   public final void updateExtra() {
      if((super.stateCode == 103 || super.stateCode == 105 || super.stateCode == 112 || super.stateCode == 113 || super.stateCode == 114) && stateView != null) {
         // flip the preview every 100 frames
         if(Game.frameCount % 100 == 0) {
            if(stateView.facing == 1) {
               stateView.facing = 0;
            } else {
               stateView.facing = 1;
            }
         }

         // look 772 cycles through three variants
         if(super.stateCode == 103 && this.selectedCode == 772) {
            if(Game.frameCount % 60 == 0) {
               // frameCounter modulo 3 steps the look through 772, 773 and 774, one step every 60
               // frames, restarting the animation frame each time.
               stateView.setLook((short)(this.selectedCode + this.frameCounter % 3));
               stateView.frame = 0;
               ++this.frameCounter;
            }

            return;
         }
      }

   }

   /**
    * Drops every static reference; cinitclone recreates the preview figure.
    */
   public static void clears() {
      cancelButton = null;
      attackButton = null;
      useButton = null;
      giveButton = null;
      equipButton = null;
      discardButton = null;
      moveButton = null;
      waitButton = null;
      confirmButton = null;
      infoButton = null;
      stateView = null;
   }

   /**
    * Mode -1 copies the hero's outfit, look, body, face, palette and style onto the preview and
    * rebuilds its parts; it does nothing without a hero. Mode 7 sets a look and records it in
    * selectedCode, and mode 6 sets only the outfit. Any other mode has no effect. The second
    * parameter holds a look or outfit id.
    */
   private void applyState(int mode, int stateCode) {
      if(mode == -1) {
         if(GameWorldScreen.hero != null) {
            stateView.setOutfit(((Actor2)GameWorldScreen.hero).outfitId);
            stateView.setLook(GameWorldScreen.hero.lookId);
            stateView.bodyType = GameWorldScreen.hero.bodyType;
            ((Actor2)stateView).faceType = ((Actor2)GameWorldScreen.hero).faceType;
            stateView.paletteId = GameWorldScreen.hero.paletteId;
            ((Actor2)stateView).styleId = ((Actor2)GameWorldScreen.hero).styleId;
            stateView.frame = 0;
            stateView.frameTick = 0;
            stateView.rebuildParts();
            return;
         }
      } else {
         if(mode == 7) {
            stateView.setLook((short)stateCode);
            this.selectedCode = (short)stateCode;
            stateView.frame = 0;
            stateView.frameTick = 0;
            return;
         }

         if(mode == 6) {
            stateView.setOutfit((short)stateCode);
            return;
         }
      }

   }

   /**
    * Resets the preview to the hero, extra parts included, when a hero exists. For any mode other
    * than -1 it then applies the given part ids on top and rebuilds. With mode -1 the array is not
    * read, so null is accepted.
    */
   private static void applyAll(int mode, short[] partIds) {
      if(GameWorldScreen.hero != null) {
         stateView.setOutfit(((Actor2)GameWorldScreen.hero).outfitId);
         stateView.setLook(GameWorldScreen.hero.lookId);
         stateView.bodyType = GameWorldScreen.hero.bodyType;
         ((Actor2)stateView).faceType = ((Actor2)GameWorldScreen.hero).faceType;
         stateView.paletteId = GameWorldScreen.hero.paletteId;
         stateView.extraParts = GameWorldScreen.hero.extraParts;
         stateView.frame = 0;
         stateView.frameTick = 0;
         ((Actor2)stateView).styleId = ((Actor2)GameWorldScreen.hero).styleId;
         stateView.rebuildParts();
      }

      if(mode != -1) {
         stateView.setParts(partIds);
         ((Actor2)stateView).styleId = ((Actor2)GameWorldScreen.hero).styleId;
         stateView.rebuildParts();
      }
   }

   static {
      Static.regClass(57);
      cinitclone();
   }

   /**
    * Creates the shared preview figure; the static initializer runs it, and it can be run again
    * after clears.
    */
   public static void cinitclone() {
      stateView = new Actor2();
   }
}
