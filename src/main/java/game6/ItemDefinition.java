/*
 * Models an item with timed durability and enhancement data. The constructors and setDetails fill
 * its fields, describeItems turns them into wrapped tooltip lines, and drawTimedItem draws the
 * icon with a remaining-time or expired label. The shared timedItems list holds items still
 * waiting for cached info, and updateHeight drops each one once that info is available. The
 * remaining methods return fixed or context-dependent action lists for menus.
 */
package game6;

public final class ItemDefinition extends Item {
   public static ObjectList timedItems;
   private SlotEntry[] entries = null;
   static {
      Static.regClass(44);
      initStatics();
   }

   public static void initStatics() {
      timedItems = new ObjectList("Item.vecItemKichAnCheckInfo");
   }

   public ItemDefinition(byte type, short id, short templateId, String name, byte quantity) {
      // Always builds type 3 items with sortOrder 3.
      super((byte)3, id, templateId, name, quantity);
      this.sortOrder = 3;
   }

   public ItemDefinition(byte type, short id, short templateId, String name, short durability, short agility, short rarity) {
      super(type, id, templateId, name, (byte)0);
      this.durability = durability;
      // A positive durability is multiplied by 60 and pushed into stats through setDurability, so
      // 5 becomes 300; zero or negative values stay as given.
      if (durability > 0) {
         this.setDurability(durability * 60);
      }

      this.agility = agility;
      this.rarity = rarity;
   }

   public final void setDetails(short grade, byte reqLevel, byte iconRow, int durability, byte refId, byte enhanceLevel, byte bound, short[] gemIds, short strength, byte locked, byte flag) {
      this.grade = grade;
      this.reqLevel = reqLevel;
      this.iconRow = iconRow;
      this.durability = durability;
      this.refId = refId;
      this.enhanceLevel = enhanceLevel;
      // An enhancement above zero adds a suffix, so base name Sword at level 7 shows as Sword +7.
      if (this.enhanceLevel > 0) {
         this.displayName = (new StringBuffer(String.valueOf(this.baseName))).append(" +").append(this.enhanceLevel).toString();
      } else {
         this.displayName = this.baseName;
      }

      this.bound = bound;
      this.gemIds = gemIds;
      this.strength = strength;
      this.locked = locked;
      this.flag = flag;
      // For icon 242 with icon row 0, the row is taken from the tens of the enhancement level
      // (level 23 gives row 2), and displayMode 1 later hides the level line and set block in
      // describeItems.
      if (this.iconIndex == 242 && iconRow == 0) {
         this.iconRow = (byte)(this.enhanceLevel / 10);
         this.displayMode = 1;
      }

   }

   public final void describeItems(SlotEntry[] slotEntries, int visibleCount) {
      ItemListWindow.reset();
      // A negative flag skips the cached info; otherwise the info is wrapped to maxWidth and each
      // line is added in style 2.
      if (this.flag >= 0) {
         String info = getCachedInfo(this);
         String[] lines = Fonts.textFont.wrap(info, this.maxWidth);

         for(int i = 0; i < lines.length; ++i) {
            this.addLine(lines[i], (byte)2);
         }
      }

      this.addLine(Strings.statsLabel, (byte)5, SkillLabel.KIND_MID);
      if (this.refId != 10 && this.displayMode != 1) {
         // The level line uses style 4 once the player's level reaches the item grade, and style 3
         // otherwise.
         byte levelStyle = this.grade <= GameScreen.gameData.level ? (byte)4 : (byte)3;
         this.addLine((new StringBuffer(String.valueOf(Strings.levelLabel))).append(": ").append(this.grade).toString(), levelStyle, SkillLabel.KIND_LOW);
      }

      this.addLine((new StringBuffer(String.valueOf(Strings.enhanceLabel))).append(this.strength).toString(), (byte)0);
      if (this.rank == 2) {
         this.addLine(Strings.bindLabel, (byte)3);
      }

      // Levels 11 to 15 add one bonus line per level above 10, with styles from 101 capped at 105;
      // level 13 gives three lines styled 101, 102 and 103, and level 15 also adds statTexts[5]
      // after the fifth line.
      if (this.enhanceLevel >= 11 && this.enhanceLevel <= 15 && this.displayMode != 1) {
         this.addLine(Strings.setLabel, (byte)5, SkillLabel.KIND_MID);
         byte style = 0;
         this.addLine((new StringBuffer(String.valueOf(Strings.setCountLabel))).append(this.enhanceLevel).toString(), (byte)7, (byte)(90 + this.enhanceLevel));

         for(int i = 0; i < this.enhanceLevel - 10; ++i) {
            style = (byte)(i + 101);
            if (style > 105) {
               style = 105;
            }

            this.addLine(Strings.statTexts[i], (byte)7, style);
            if (i == 4) {
               this.addLine(Strings.statTexts[i + 1], (byte)7, style);
            }
         }
      }

      this.addLine(Strings.socketsLabel, (byte)5, SkillLabel.KIND_HIGH);

      for(int i = 0; i < slotEntries.length; ++i) {
         this.addTemplateLine(slotEntries[i].templateId, slotEntries[i].amount, slotEntries[i].color);
         // Every entry is listed; the more label goes right after entry number visibleCount, and
         // only when entries remain beyond it.
         if (i == visibleCount - 1 && visibleCount < slotEntries.length) {
            this.addLine(Strings.moreLabel, (byte)5, SkillLabel.KIND_MID);
         }
      }

      this.entries = null;
   }

   public final ObjectList getSubItems(byte mode) {
      ObjectList list = new ObjectList();
      // Modes 0, 1, 2 and 5 each map to a fixed set of actions; any other mode gives an empty
      // list.
      if (mode == 0) {
         list.add(Game.actionIds.useAction);
         list.add(Game.actionIds.dropAction);
      } else if (mode == 1) {
         list.add(Game.actionIds.equipAction);
         list.add(Game.actionIds.unequipAction);
      } else if (mode == 2) {
         list.add(Game.actionIds.infoAction);
      } else if (mode == 5) {
         list.add(Game.optionSet.sellOption);
      }

      return list;
   }

   public final ObjectList getDefaultList(byte mode) {
      ObjectList list = new ObjectList();
      list.add(ActionMenu.buyButton);
      return list;
   }

   public final ObjectList getAttached() {
      ObjectList list = new ObjectList();
      list.add(PlayerMenu.detailButton2);
      list.add(PlayerMenu.backButton);
      return list;
   }

   public final ObjectList getRequirements() {
      ObjectList list = new ObjectList();
      if (Inventory.selected != null) {
         list.add(Inventory.selected.subItems);
      }

      return list;
   }

   public final ObjectList getDrops() {
      ObjectList list = new ObjectList();
      if (ItemActionPanel.instance != null) {
         list.add(ItemActionPanel.instance.subItems);
      }

      return list;
   }

   public final Frame getInfo() {
      Object empty = null;
      Frame frame = Resources.loadFrame(this.iconIndex, Resources.iconFrames, (short)3000);
      return frame;
   }

   public final void drawItem(PaintContext ctx, int x, int y, int height) {
      super.drawItem(ctx, x, y, height);
   }

   public final void setDurability(int durability) {
      // Keeps the field and the stats display value in step.
      this.durability = durability;
      this.stats.setValue(durability);
   }

   public static void updateHeight() {
      // An item leaves the list once its cached info is non-empty; the index steps back because
      // removal shifts the later items down.
      for(int i = 0; i < timedItems.size(); ++i) {
         ItemDefinition item = (ItemDefinition)timedItems.get(i);
         String info;
         if ((info = getCachedInfo(item)).length() > 0) {
            timedItems.remove(item);
            --i;
         }
      }

   }

   public final void drawTimedItem(PaintContext ctx, int x, int y, int height) {
      Object empty = null;
      ItemDefinition self = this;
      Frame cached = null;
      Frame frame;
      // With no loaded frame or image, the icon falls back to an animated sprite whose frame
      // follows the game tick.
      if ((frame = Resources.loadFrame(self.iconIndex, Resources.itemFrames, (short)23000)) != null && (frame = frame).image != null) {
         ctx.drawImage(frame.image, x, y, 3);
      } else {
         BaseScreen.iconSheet.drawSprite(Game.tick % BaseScreen.iconSheet.frameCount, x, y, 0, 3, ctx);
      }

      if (!Game.hideUi) {
         ctx.drawImage(BaseScreen.slotFrames[3], x, y - height / 2, 3);
      }

      if (this.durability > 0) {
         if (!Game.hideUi) {
            // The 11-pixel square frame is chosen from the tick, moving to the next of 4 frames
            // every 12 ticks.
            ctx.drawRegion(BaseScreen.slotFrames[2], 0, (Game.tick / 12 % 4) * 11, 11, 11, 0, x - 22, y - height / 2, 3);
         }

         this.stats.draw(ctx, Fonts.smallFont, x - 6, y - height / 2 - 5, 0);
      } else if (this.durability == 0) {
         Fonts.bold.draw(ctx, Strings.expiredLabel, x, y - height / 2 - 5, 2);
      } else {
         // A negative durability shows agility as hours with leftover minutes: 135 becomes 2h15',
         // and 120 becomes 2h.
         String text = (new StringBuffer(String.valueOf(this.agility / 60))).append("h").toString();
         if (this.agility % 60 != 0) {
            text = (new StringBuffer(String.valueOf(text))).append(this.agility % 60).append("'").toString();
         }

         Fonts.normal.draw(ctx, text, x, y - height / 2 - 5, 2);
      }

   }

   public static void clearStatics() {
      timedItems = null;
   }
}
