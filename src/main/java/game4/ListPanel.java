/*
 * A scrolling list panel built on the chat-entry base with type 5. drawItem paints only a window
 * of lines around the scroll offset, choosing a labelled, timed or plain layout for each entry.
 * Timed entries are refreshed when the panel closes and every 500 frames. onShow moves the
 * selected line with the up and down keys and scrolls to it.
 */
package game4;

public final class ListPanel extends ChatEntry {
   private int firstVisible;
   private int lastVisible;

   public ListPanel(String title, byte type) {
      super(title, (byte)5);
   }

   public final void onClose() {
      this.scrollBar.offset = 0;
      this.scrollBar.targetOffset = 0;
      super.lastLineIndex = 0;
      this.refreshEntries();
   }

   public final void drawItem(ScreenGraphics g) {
      if (super.popup != null) {
         super.popup.drawItem(g);
      }

      // The clip is shortened by the popup's height when a popup is open, or extended by
      // shadowWidth when none is.
      g.setClip(super.left - shadowWidth, super.top - 2, super.width + (shadowWidth << 1), super.boxHeight - (super.popup != null ? super.popup.height : -shadowWidth) + 2);
      g.translate(0, -this.scrollBar.offset);
      this.firstVisible = this.scrollBar.offset / GameState3.lineHeight - 8;
      if (this.firstVisible < 0) {
         this.firstVisible = 0;
      }

      this.lastVisible = this.firstVisible + firstLine + 10;

      for(int line = this.firstVisible; line <= this.lastVisible; ++line) {
         // Indices beyond the entry count are skipped, so the window may reach past the end of the
         // list.
         if (line < super.detailVector.size() && line >= 0) {
            ListEntry entry;
            // Entries spanning lines get a label box sized to the span. Entries with a time get
            // only their time text, right-aligned. All others are drawn as plain text.
            if ((entry = (ListEntry)super.detailVector.get(line)).lineSpan > 0) {
               super.drawLabel(g, entry.label, (byte)-1, 0, entry.lineSpan * GameState3.lineHeight - 3, super.top + line * GameState3.lineHeight, false);
               Widget.drawText(g, entry.text, super.left + shadowWidth + 2, super.top + line * GameState3.lineHeight + 1, 0, entry.color, 7);
            } else if (entry.expireTime > -1L) {
               Fonts.timeFont.drawString(g, entry.timeText, super.left - shadowWidth + super.width, super.top + line * GameState3.lineHeight - 2, 1);
            } else {
               Fonts.normalFont.drawString(g, entry.text, super.left + shadowWidth + 2, super.top + line * GameState3.lineHeight, 0);
            }

            if (entry.suffix.length() > 0) {
               Fonts.smallFont.drawString(g, entry.suffix, super.left + super.width - shadowWidth, super.top + line * GameState3.lineHeight + 1, 1);
            }
         }
      }

   }

   public final void updateState() {
      this.scrollBar.update();
      if (super.popup != null) {
         super.popup.updateState();
      }

      // Timed entries are refreshed once every 500 frames, not on every update.
      if (GameState3.frame % 500 == 0) {
         this.refreshEntries();
      }

   }

   private void refreshEntries() {
      for(int index = 0; index < super.detailVector.size(); ++index) {
         ListEntry entry;
         // Only entries with a positive expireTime are refreshed.
         if ((entry = (ListEntry)super.detailVector.get(index)).expireTime > 0L) {
            entry.expire();
         }
      }

   }

   public final void reset() {
      this.scrollBar.handlePointer();
      if (super.popup != null) {
         super.popup.reset();
      }

   }

   public final void onShow() {
      int previousLine = super.lastLineIndex;
      if (GameState3.keys[2]) {
         GameState3.consume(2);
         if (super.lastLineIndex > 0) {
            --super.lastLineIndex;
         }
      } else if (GameState3.keys[8]) {
         GameState3.consume(8);
         // The selection stops at the first and last entries instead of wrapping.
         if (super.lastLineIndex < super.detailVector.size() - 1) {
            ++super.lastLineIndex;
         }
      }

      if (previousLine != super.lastLineIndex) {
         int scrollY;
         if ((scrollY = super.lastLineIndex * GameState3.lineHeight) > this.scrollBar.max) {
            super.lastLineIndex = this.scrollBar.max / GameState3.lineHeight + 1;
         }

         this.scrollBar.scrollTo(scrollY);
      }

      super.onShow();
   }
}
