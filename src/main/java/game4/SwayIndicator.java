/*
 * Draws a row of InfoTextItem slots and, when the items are wider than the travel width, makes the
 * row sway back and forth. checkScroll, run by the constructor, decides whether swaying is needed
 * and sets its range. tick advances the offset on each call. draw either shifts all items by that
 * offset or shows the first three slots without moving them.
 */
package game4;

public final class SwayIndicator {

   public int slotCount;
   public byte level;
   public short itemCount;
   public ObjectList slots = new ObjectList();
   private int offset;
   public boolean bouncing = false;
   private boolean reverse = false;
   private int tick;
   private int speed = 1;
   private int range = 0;
   private int slotSize = 29;
   private int travel = 93;
   private int pause = 20;
   private boolean paused = false;
   private int pauseUntil;


   public SwayIndicator(int slotCount, byte level, short itemCount) {
      super();
      this.slotCount = slotCount;
      this.level = level;
      this.itemCount = itemCount;
      this.checkScroll();
   }

   public final void draw(ScreenGraphics g, int x, int y) {
      InfoTextItem item;
      // When swaying, every item is drawn, each slotSize + 3 pixels apart and centred in its slot.
      // Otherwise at most three fixed slots are drawn, and empty ones are skipped.
      if(this.bouncing && this.itemCount > 3) {
         for(int index = 0; index < this.itemCount; ++index) {
            item = (InfoTextItem)this.slots.get(index);
            item.draw(g, x - this.offset + (this.slotSize + 3) * index + this.slotSize / 2, y + this.slotSize / 2, this.slotSize);
         }
      } else {
         for(int index = 0; index < 3; ++index) {
            if((item = (InfoTextItem)this.slots.get(index)) != null) {
               item.draw(g, x + (this.slotSize + 3) * index + this.slotSize / 2, y + this.slotSize / 2, this.slotSize);
            }
         }
      }

   }

   public final void tick() {
      if(this.bouncing) {
         ++this.tick;
         if(this.paused) {
            if(this.tick <= this.pauseUntil) {
               return;
            }

            this.paused = false;
         }

         if(this.tick > 10) {
            if(!this.reverse) {
               this.offset += this.speed;
            } else {
               this.offset -= this.speed;
            }
         }

         // An edge is only detected one step past it; for example, the offset reaches 33 with
         // range 32. The direction then flips and movement waits pause (20) ticks.
         if(this.offset > this.range || this.offset < 0) {
            this.reverse = !this.reverse;
            this.paused = true;
            this.pauseUntil = this.tick + this.pause;
            return;
         }
      } else {
         this.offset = 0;
         this.tick = 0;
         this.paused = false;
      }

   }

   private void checkScroll() {
      // For example, four items give 32 * 4 - 3 = 125 pixels, which is over the 93-pixel travel,
      // so the range is 32 and swaying starts.
      int totalWidth = (this.slotSize + 3) * this.itemCount - 3;
      this.offset = 0;
      this.tick = 0;
      this.reverse = false;
      if(totalWidth > this.travel) {
         this.range = totalWidth - this.travel;
         this.bouncing = true;
      } else {
         this.bouncing = false;
      }
   }
}
