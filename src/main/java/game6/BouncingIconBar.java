/*
 * Lays out a row of square icon slots and, when the slots are wider than the visible area, slides
 * them back and forth under it. The constructor measures the total width once and decides whether
 * scrolling is needed. update() is called each tick to move the shared offset, reverse at either
 * end and hold still for a pause. paint() then draws the icons shifted by that offset.
 */
package game6;

public final class BouncingIconBar {
	   public int slotWidth;
	   public byte slotKind;
	   public short slotCount;
	   public ObjectList items;
	   private int offset;
	   public boolean scrolling;
	   private boolean reversed;
	   private int tick;
	   private int speed;
	   private int range;
	   private int slotSize;
	   private int threshold;
	   private int pauseTicks;
	   private boolean pausing;
	   private int pauseUntil;

	   public BouncingIconBar(int width, byte kind, short count) {
	      this.items = new ObjectList();
	      this.scrolling = false;
	      this.reversed = false;
	      this.speed = 1;
	      this.range = 0;
	      this.slotSize = 29;
	      this.threshold = 93;
	      this.pauseTicks = 20;
	      this.pausing = false;
	      this.slotWidth = width;
	      this.slotKind = kind;
	      this.slotCount = count;
	      BouncingIconBar bar;
	      // Each slot takes slotSize plus a 3-pixel gap, with no gap after the last one; for 4
	      // slots that is 32*4-3=125, which is over 93, so range becomes 32; 3 slots give exactly
	      // 93 and stay still.
	      int totalWidth = ((bar = this).slotSize + 3) * ((int)bar.slotCount) - 3;
	      bar.offset = 0;
	      bar.tick = 0;
	      bar.reversed = false;
	      if(totalWidth > bar.threshold) {
	         bar.range = totalWidth - bar.threshold;
	         bar.scrolling = true;
	      } else {
	         bar.scrolling = false;
	      }

	   }

	   public final void paint(GraphicsContext g, int x, int y) {
	      IconTextRow icon;
	      int slot;
	      // The scrolling layout is used only with more than three slots, and it draws every slot
	      // without a null check; otherwise only the first three slots are drawn and empty ones
	      // (get returns null past the end) are skipped.
	      if(this.scrolling && ((int)this.slotCount) > 3) {
	         slot = 0;

	         while(slot < ((int)this.slotCount)) {
	            (icon = (IconTextRow)this.items.get(slot)).drawItem(g, x - this.offset + (this.slotSize + 3) * slot + this.slotSize / 2, y + this.slotSize / 2, this.slotSize);
	            ++slot;
	         }

	      } else {
	         slot = 0;

	         while(slot < 3) {
	            if((icon = (IconTextRow)this.items.get(slot)) != null) {
	               icon.drawItem(g, x + (this.slotSize + 3) * slot + this.slotSize / 2, y + this.slotSize / 2, this.slotSize);
	            }
	            ++slot;
	         }
	      }
	   }

	   public final void update() {
	      if(this.scrolling) {
	         ++this.tick;
	         if(this.pausing) {
	            // While pausing, the tick keeps counting but the offset is frozen until the tick
	            // passes pauseUntil.
	            if(this.tick <= this.pauseUntil) {
	               return;
	            }

	            this.pausing = false;
	         }

	         // Since tick starts at 0, nothing moves during the first ten ticks.
	         if(this.tick > 10) {
	            if(!this.reversed) {
	               this.offset += this.speed;
	            } else {
	               this.offset -= this.speed;
	            }
	         }

	         // The offset may pass 0 or range by one step of speed; the direction flips, a pause
	         // of pauseTicks starts, and the next move brings it back inside.
	         if(this.offset > this.range || this.offset < 0) {
	            this.reversed = !this.reversed;
	            this.pausing = true;
	            this.pauseUntil = this.tick + this.pauseTicks;
	            return;
	         }
	      } else {
	         // Without scrolling, the state is kept at its start values so nothing shifts.
	         this.offset = 0;
	         this.tick = 0;
	         this.pausing = false;
	      }

	   }
}
