package game5;

public final class MenuEntryScreen extends ListPanel {
   public static MenuEntryScreen current;
   private DragScroller listScroller;
   private Item2 group;
   private MenuItem header;
   private ObjectList rows = new ObjectList();
   private int selectedRow;
   private int scrollOffset = 0;
   private int listHeight;
   private int rowPadding;
   private BubbleRenderer scrollBar = new BubbleRenderer();
   static {
      Static.regClass(90);
      cinitclone();
   }
   public MenuEntryScreen(byte screenId, Item2 group) {
      super(screenId);

      this.group = group;

      if (((ListPanel) ItemListWindow.instance).cellWidth > 180) {
         this.cellWidth = (((ListPanel) ItemListWindow.instance).cellWidth - 20);
      } else {
         this.cellWidth = ((ListPanel) ItemListWindow.instance).cellWidth;
      }

      this.cellHeight = ((ListPanel) ItemListWindow.instance).cellHeight;

      this.originX = (GameCanvas.halfWidth - this.cellWidth / 2);
      this.originY = (GameCanvas.halfHeight - this.cellHeight / 2);

      this.selectedRow = 0;
      this.scrollOffset = 0;
      this.spacing = 29;
      this.rowPadding = 5;

      this.listHeight = (this.cellHeight - 80 - MenuItem.defaultHeight);
      this.header = new MenuItem(Strings.headerText, -1, this);

      this.rows.clear();
      this.rows.add(this.header);
      this.layoutRow(0, this.rows);
      int scrollRange = group.targetList.count * this.spacing - this.listHeight + (this.rowPadding << 1);
      this.listScroller = new DragScroller(this.originX + 10, this.originY + 68, this.cellWidth - 20 - this.rowPadding, this.listHeight, 0, 0, scrollRange, true);
      this.scrollBar.setBounds(this.originX + this.cellWidth - 10, this.originY + 69, this.listHeight, -7967666);

      for (int i = 0; i < group.targetList.entries.size(); i++) {
         IconTextListItem item = (IconTextListItem)group.targetList.entries.get(i);
         item.textLines = Fonts.wrapper.wrap(new StringBuffer(String.valueOf(item.quality)).append(" ").append(item.baseName).toString(), this.cellWidth - 70);
      }
   }
   public final void onAction(int buttonId, int param) {
      switch (buttonId) {
         case -1: {
            ItemListWindow.instance.show(Game.okAction);
            return;
         }
         case 0: {
            Network.getInstance().sendAction((byte)1, (byte)(this.group.entryId));
            return;
         }
         default: {
            return;
         }
      }
   }
   public final void draw(Painter context) {
      if (super.background != null) {
         super.background.draw(context);
      }

      Painter g = context;
      Game.resetPainter(g);
      int startX = this.originX + 10;
      int startY = this.originY + 38;
      Painter painter = context;
      context = painter;
      this.drawPanel(painter, this.originX, this.originY, this.cellWidth, this.cellHeight, 0);
      g.setColor(-805042);
      g.fillRoundedRect(this.originX + 10, this.originY + 16, this.cellWidth - 20, 16, 4, 4);
      Assets.drawText(g, Strings.id, this.originX + this.cellWidth / 2, this.originY + 18, 2, 6, 5);
      Fonts.body.draw(g, new StringBuffer(String.valueOf(Strings.countLabel)).append(" ").append(ClientState.formatNumber(this.group.targetList.totalCount)).append(" ").append(Strings.unitLabel).toString(), startX, startY, 0);
      Fonts.body.draw(g, Strings.footerHint, startX, startY + 14, 0);
      Assets.drawPanel(g, startX, startY + 30, this.cellWidth - 20 - this.rowPadding, this.listHeight, (byte)0, 4);

      Painter g1 = context;
      painter = context;
      Game.resetPainter(g1);
      g1.setClip(this.originX + 10, this.originY + 68, this.cellWidth - 20 - this.rowPadding, this.listHeight);
      g1.translate(0, -this.listScroller.position);
      this.drawRows(context, this.originX + 10, this.originY + 73);
      Game.resetPainter(context);
      Game.resetPainter(context);

      if (this.listScroller.maxOffset > 0) {
         this.scrollBar.paint(context);
      }

      if (this.rows != null) {
         for (int i = 0; i < this.rows.size(); i++) {
            MenuItem Item = (MenuItem)this.rows.get(i);
            Item.render(context, Item.posX, Item.posY);
         }
      }
   }
   private void drawRows(Painter context, int screenX, int screenY) {
      int drawY = screenY;
      if (this.group == null) {
         return;
      }
      for (int i = 0; i < this.group.targetList.count; i++) {
         IconTextListItem entry = (IconTextListItem)this.group.targetList.entries.get(i);
         entry.drawTextLines(context, screenX + this.rowPadding, drawY);
         drawY += this.spacing;
      }
   }
   public final void onUpdate() {
      if (super.background != null) {
         super.background.update();
      }
      super.onUpdate();

      this.listScroller.step();
      this.scrollBar.setScroll(this.listScroller.position, this.listScroller.maxOffset);
   }
   public final void handleInput() {
      int totalRows;
      if (this.rows != null) {
         totalRows = this.rows.size();
         if (Game.isActive() && totalRows > 0) {
            int oldSelected = this.selectedRow;

            if (Game.isPressed(0)) {
               this.selectedRow--;
               Game.consume(0);
            } else if (Game.isPressed(2)) {
               this.selectedRow++;
               Game.consume(2);
            }

            this.selectedRow = Assets.clamp(this.selectedRow, totalRows - 1, false);

            if ((oldSelected != this.selectedRow) && Game.isActive()) {
               for (int i = 0; i < totalRows; i++) {
                  MenuItem Item = (MenuItem)this.rows.get(i);

                  if (i == this.selectedRow) {
                     Item.hovered = true;
                  } else {
                     Item.hovered = false;
                  }
               }
            }
         }
      }

      boolean scrolled = false;

      if (Game.isPressed(1)) {
         this.scrollOffset--;
         Game.consume(1);
         scrolled = true;
      } else if (Game.isPressed(3)) {
         this.scrollOffset++;
         Game.consume(3);
         scrolled = true;
      }

      if (scrolled) {
         this.scrollOffset = Assets.clamp(this.scrollOffset, this.group.targetList.count - 1, false);
         this.listScroller.setOffset((this.scrollOffset + 1) * this.spacing - this.listHeight / 2);
      }

      if (Game.pressed[5]) {
         Game.release(5);

         if ((this.rows != null) && (this.selectedRow < this.rows.size())) {
            ((MenuItem)this.rows.get(this.selectedRow)).activate();
         }

      }
      this.refreshLayout();
   }
   public final void onDeactivate() {
      super.onDeactivate();
      this.listScroller.updateScrollY();
      if (this.rows != null) {
         for (int i = 0; i < this.rows.size(); i++) {
            MenuItem Item = (MenuItem)this.rows.get(i);
            Item.update();
         }
      }
   }
   public static void cinitclone() {
   }
   public static void clears() {
      current = null;
   }
}
