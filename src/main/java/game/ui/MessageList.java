/*
 * Draws and scrolls a list of chat entries inside a clipped box with an optional balloon. tick
 * advances the scroll bar and balloon and decays timed entries every 500 frames. onResize moves
 * the highlighted row with keys 2 and 8 and scrolls to it, while onClick returns to the top.
 */
package game.ui;

public final class MessageList extends ChatEntry {
   private int firstRow;
   private int lastRow;

   public MessageList(String text, byte type) {
      super(text, (byte)5);
   }

   public final void onClick() {
      scrollBar.pos = 0;
      scrollBar.target = 0;
      lastIndex = 0;
      this.refreshTimers();
   }

   public final void render(ScreenCanvas canvas) {
      if (balloon != null) {
         balloon.paint(canvas);
      }

      canvas.setClipRect(x - shadowOffset, y - 2, this.width + (shadowOffset << 1), height - (balloon != null ? balloon.originY : -shadowOffset) + 2);
      canvas.translate(0, -scrollBar.pos);
      // Draws from 8 rows above the first visible row to firstIndex + 10 rows past that start;
      // with lineHeight 15 and pos 150 this covers rows 2 to 12 + firstIndex, and rows outside
      // messages are skipped.
      this.firstRow = scrollBar.pos / GameCanvas.lineHeight - 8;
      if (this.firstRow < 0) {
         this.firstRow = 0;
      }

      this.lastRow = this.firstRow + firstIndex + 10;

      for(int row = this.firstRow; row <= this.lastRow; ++row) {
         if (row < super.messages.size() && row >= 0) {
            ListEntry entry;
            // Entries with a count get a bubble count lines tall and an icon; otherwise an
            // expireTime of 0 or more shows iconKey at the right edge, else plain text.
            if ((entry = (ListEntry)super.messages.get(row)).count > 0) {
               this.drawBubble(canvas, entry.iconId, (byte)-1, 0, entry.count * GameCanvas.lineHeight - 3, y + row * GameCanvas.lineHeight, false);
               BasePacketHandler.drawRowIcon(canvas, entry.image, x + shadowOffset + 2, y + row * GameCanvas.lineHeight + 1, 0, entry.color, 7);
            } else if (entry.expireTime > -1L) {
               Fonts.iconFont.draw(canvas, entry.iconKey, x - shadowOffset + this.width, y + row * GameCanvas.lineHeight - 2, 1);
            } else {
               Fonts.textRenderer.draw(canvas, entry.image, x + shadowOffset + 2, y + row * GameCanvas.lineHeight, 0);
            }

            if (entry.suffix.length() > 0) {
               Fonts.titleFont.draw(canvas, entry.suffix, x + this.width - shadowOffset, y + row * GameCanvas.lineHeight + 1, 1);
            }
         }
      }

   }

   public final void tick() {
      scrollBar.update();
      if (balloon != null) {
         balloon.update();
      }

      // Fires whenever frameTick is a multiple of 500, tick 0 included.
      if (GameCanvas.frameTick % 500 == 0) {
         this.refreshTimers();
      }

   }

   private void refreshTimers() {
      for(int i = 0; i < super.messages.size(); ++i) {
         ListEntry entry;
         if ((entry = (ListEntry)super.messages.get(i)).expireTime > 0L) {
            entry.decay();
         }
      }

   }

   public final void reset() {
      scrollBar.reset();
      if (balloon != null) {
         balloon.reset();
      }

   }

   /**
    * Keys 2 and 8 move lastIndex within the message range; a move scrolls to lastIndex *
    * lineHeight, and when that passes the scroll maximum lastIndex becomes max / lineHeight + 1,
    * e.g. max 100 and lineHeight 15 give 7.
    */
   public final void onResize() {
      int previousIndex = lastIndex;
      if (GameCanvas.keysPressed[2]) {
         GameCanvas.consumeKey(2);
         if (lastIndex > 0) {
            --lastIndex;
         }
      } else if (GameCanvas.keysPressed[8]) {
         GameCanvas.consumeKey(8);
         if (lastIndex < super.messages.size() - 1) {
            ++lastIndex;
         }
      }

      if (previousIndex != lastIndex) {
         ChatEntry entry = this;
         int target;
         if ((target = lastIndex * GameCanvas.lineHeight) > this.scrollBar.max) {
            entry.lastIndex = entry.scrollBar.max / GameCanvas.lineHeight + 1;
         }

         entry.scrollBar.scrollTo(target);
      }

      super.onResize();
   }
}
