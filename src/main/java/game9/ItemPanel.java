/*
 * Shows the party list, read from Player.party, as a single shared panel. Selecting an entry opens
 * an options menu through GameState.menuHost. The options offered depend on whether the entry is
 * the hero's own, the tier of the hero's own party entry, and GameState.locked. The widgets in
 * that menu return their command codes to onCommand, which sends network actions or opens further
 * screens. Every 100 frames onUpdate copies world positions from the on-screen players into the
 * matching party entries.
 */
package game9;

public final class ItemPanel extends ListScreen {
   private Widget tradeButton;
   private Widget useButton;
   private Widget sellButton;
   private Widget infoButton;
   private Widget equipButton;
   public static ItemPanel instance;

   /**
    * The panel is created once on first request; clears() drops it, so the next call builds a new
    * one.
    */
   public static ItemPanel getInstance() {
      if (instance == null) {
         return instance = new ItemPanel((byte)-1, Player.party);
      } else {
         return instance;
      }
   }

   private ItemPanel(byte kind, ObjectList list) {
      super((byte)-1, list, Strings.panelTitle, 180, 180);
      // The command codes 3, 7, 8, 9 and 10 given here are the cases handled in onCommand.
      this.tradeButton = new Widget(Strings.tradeLabel, 3, 0, this);
      this.useButton = new Widget(new StringBuffer(String.valueOf(Strings.useLabel)).append(" ").append(Strings.goldUnit).toString(), 7, 0, this);
      this.sellButton = new Widget(new StringBuffer(String.valueOf(Strings.sellLabel)).append(" ").append(Strings.goldUnit).toString(), 8, 0, this);
      this.infoButton = new Widget(new StringBuffer(String.valueOf(Strings.infoLabel)).append(" ").append(Strings.goldUnit).toString(), 9, 0, this);
      this.equipButton = new Widget(Strings.equipLabel, 10, 0, this);
      // The three soft buttons are remapped to the base screen's confirm, close and left widgets.
      this.primaryButton = this.confirmButton;
      this.secondaryButton = this.closeButton;
      this.tertiaryButton = this.leftButton;
   }

   public final void onShown() {
      if (GameState.isActive()) {
         this.selectedButton = 0;
      }

      // Opening the panel runs the base command 0, passing super.buttons as the argument.
      this.onCommand(0, super.buttons);
   }

   public final void onCommand(int command, int arg) {
      switch(command) {
         case 3:
            if (this.selectedItem != null) {
               // Action 2 carries the selected entry's id here, while command 7 sends the same
               // action with the hero's own id.
               Network.getInstance().sendAction((byte)2, (short)this.selectedItem.itemId);
            }
            break;
         case 7:
            Network.getInstance().sendAction((byte)2, ((Actor)GameScreen.hero).ownerId);
            break;
         case 8:
            Network.getInstance().sendAction((byte)3, ((Actor)GameScreen.hero).ownerId);
            break;
         case 9:
            // Shows a dialog titled with goldUnit, then pushes this same panel back on the screen
            // stack.
            GameState.screens.showDialog(Strings.goldUnit, "", "", (byte)0, true);
            GameState.screens.push(getInstance());
            break;
         case 10:
            ActionMenu2 menu;
            (menu = new ActionMenu2()).setSource(((PlayerCharacter)GameScreen.hero).partyInventoryInfo);
            GameState.openScreen(menu);
            break;
         default:
            super.onCommand(command, arg);
      }

   }

   /**
    * Nothing happens on an empty list or when the selected entry is the hero's own. Other entries
    * get the three base options, plus trade only when the hero's tier is 1; with no own entry
    * found, the tier stays 1.
    */
   public final void onSelect() {
      if (Item.count() != 0) {
         this.selectedItem = (Item3)Item.get(super.selectedRow);
         if (this.selectedItem != null && this.selectedItem.itemId != ((Actor)GameScreen.hero).ownerId) {
            ObjectList options = new ObjectList();
            byte tier = 1;

            Item3 own;
            if ((own = Item3.find(((Actor)GameScreen.hero).ownerId, Player.party)) != null) {
               tier = own.tier;
            }

            options.add(super.extraButton);
            options.add(super.deleteButton);
            options.add(super.rightButton);
            if (tier == 1) {
               options.add(this.tradeButton);
            }

            GameState.menuHost.show(options, 2, this.selectedItem.name);
         }
      }
   }

   /**
    * Unlike onSelect, this works for every entry, including the hero's own. Sell and trade need
    * tier 1, and while GameState.locked is set, trade and the three base options are left out.
    */
   public final void onBack() {
      if (Item.count() != 0) {
         this.selectedItem = (Item3)Item.get(super.selectedRow);
         if (this.selectedItem != null) {
            ObjectList options;
            (options = new ObjectList()).add(this.useButton);
            options.add(this.infoButton);
            options.add(this.equipButton);
            byte tier = 1;

            Item3 own;
            if ((own = Item3.find(((Actor)GameScreen.hero).ownerId, Player.party)) != null) {
               tier = own.tier;
            }

            if (tier == 1) {
               options.add(this.sellButton);
               if (!GameState.locked) {
                  options.add(this.tradeButton);
               }
            }

            if (!GameState.locked) {
               options.add(super.extraButton);
               options.add(super.deleteButton);
               options.add(super.rightButton);
            }

            GameState.menuHost.show(options, 2, this.selectedItem.name);
         }
      }
   }

   /**
    * The first line is the name, with " - count" added when count is at least 0 (a count of 3
    * shows as "name - 3"). Style 0 uses the plain text routine, and any other style uses the title
    * font. A second line at y + 19 shows the formatted value, unit and category name.
    */
   public final void drawItem(Painter painter, Item3 item, int x, int y, int style, int extra) {
      String label = item.name;
      if (item.count >= 0) {
         label = new StringBuffer(String.valueOf(label)).append(" - ").append(item.count).toString();
      }

      if (style == 0) {
         BaseHandler.drawText(painter, label, x, y, 0, (byte)0, (byte)7);
      } else {
         Fonts.title.drawText(painter, label, x, y, 0);
      }

      GameState2.drawIcon(painter, (byte)1, item.iconX, item.iconY, x, y + 12, 0, 6, 66, -1, false, 0, false, 0);
      Fonts.body.drawText(painter, new StringBuffer(String.valueOf(Constants.formatValue(item.value))).append(" ").append(Strings.unitLabel).append(" ").append(Constants.typeName((byte)item.category)).toString(), x + super.rowInset, y + 19, 0);
   }

   public final void onUpdate() {
      super.onUpdate();
      // every 100 frames, copy live player stats into the matching party entries
      if (GameState.frameCount % 100 == 0) {
         for(int playerIndex = 0; playerIndex < GameScreen.playerList.size(); ++playerIndex) {
            Actor player = (Actor)GameScreen.playerList.get(playerIndex);

            for(int memberIndex = 0; memberIndex < Player.party.size(); ++memberIndex) {
               Item3 member = (Item3)Player.party.get(memberIndex);
               // A party entry matches a player when its itemId equals the player's ownerId, and
               // it is only updated while that player's alive field is 0.
               if (member.itemId == player.ownerId && player.alive == 0) {
                  member.applyStats(player.worldX, player.worldY, player.worldZ);
               }
            }
         }
      }

   }

    static
    {
        Static.regClass(95);
        cinitclone();
    }

 public static void cinitclone(){}public static void clears()
 {
 instance=null;}
}
