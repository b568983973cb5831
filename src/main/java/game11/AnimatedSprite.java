/*
 * Plays a sprite animation placed on the tile grid, with frame data held in the shared FrameSet
 * cache under the id's text. The constructor reads a semicolon-separated spec. loadFrames then
 * either returns the cached set or caches an empty placeholder and requests the sprite from
 * Network, and parse stores decoded sets under the same key. update advances frameIndex and
 * applies the play mode at the end of the sequence. draw paints the current frame only while
 * looping is true, and without frame data update retries loadFrames every 51 calls.
 */
package game11;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class AnimatedSprite extends BaseSprite {
   private FrameSet sprite;
   private int frameCounter = 0;
   private boolean looping = true;
   private int playMode;
   private int loopCount;
   private long lastTime;
   private int triggerIndex = -1;
   private int triggerParam = -1;
   private int idleTicks;

   /**
    * Reads a short id and a short length, then that many header bytes, and takes all remaining
    * bytes as the body. Any exception returns null and caches nothing. On success the set replaces
    * any placeholder under the same key, so id 42 is stored as "42".
    */
   public static FrameSet parse(byte[] bytes, boolean flag) {
      FrameSet frameSet = null;

      try {
         ByteArrayInputStream input = new ByteArrayInputStream(bytes);
         DataInputStream data;
         short id = (data = new DataInputStream(input)).readShort();
         byte[] buffer = new byte[data.readShort()];
         data.read(buffer);
         ByteArrayInputStream headerInput = new ByteArrayInputStream(buffer);
         DataInputStream header = new DataInputStream(headerInput);
         buffer = new byte[data.available()];
         data.read(buffer);
         frameSet = new FrameSet(header, buffer);
         FrameSet.cache.put((new StringBuffer(String.valueOf(id))).toString(), frameSet);
      } catch (Exception e) {
      }

      return frameSet;
   }

   /**
    * Spec fields in order are slot, layer, tile x, tile y, x and y draw offsets, playMode and
    * loopCount. Tile coordinates are multiplied by tileSize, so tile 3 with tileSize 24 gives 72.
    * A missing or non-numeric field throws.
    */
   public AnimatedSprite(String spec) {
      this.type = 1;
      String[] fields = FontSet.split(spec, ";");
      this.slot = Short.parseShort(fields[0]);
      this.layer = Short.parseShort(fields[1]);
      this.x = Integer.parseInt(fields[2]) * Format.tileSize;
      this.y = Integer.parseInt(fields[3]) * Format.tileSize;
      this.drawOffsetX = Integer.parseInt(fields[4]);
      this.drawOffsetY = Integer.parseInt(fields[5]);
      this.playMode = Integer.parseInt(fields[6]);
      this.loopCount = Integer.parseInt(fields[7]);
      this.boundW = 70;
      this.boundH = 70;
      this.baseY = this.y;
      this.sprite = this.loadFrames(this.layer);
      this.lastTime = GameState.now;
      this.looping = true;
   }

   public final void draw(Painter painter) {
      if(this.sprite != null && this.sprite.data != null && this.looping) {
         // frameIndex selects a sequence entry that names a frame. Each part of the frame is drawn
         // from the region found under its key, and parts without a region are skipped.
         short frame = this.sprite.frameIndex[this.frameIndex];
         int count = this.sprite.frames[frame].parts.length;

         for(int i = 0; i < count; ++i) {
            Insets region;
            if((region = (Insets)this.sprite.regions.get((new StringBuffer()).append(this.sprite.frames[frame].parts[i].key).toString())) != null) {
               painter.drawRegion(this.sprite.data, region.left, region.top, region.right, region.bottom, 0, this.x + this.drawOffsetX + this.sprite.frames[frame].parts[i].dx, this.y + this.drawOffsetY + this.sprite.frames[frame].parts[i].dy, 0);
            }
         }

      }
   }

   public final void update() {
      if(this.sprite != null && this.sprite.data != null) {
         // At the last sequence entry the play mode decides what happens; before that, frameIndex
         // simply advances.
         if(this.frameIndex >= this.sprite.frameIndex.length - 1) {
            switch(this.playMode) {
            // Mode 0 hides the sprite and counts calls; with loopCount 3, the third call restarts
            // at frame 0 and shows it again.
            case 0:
               ++this.frameCounter;
               this.looping = false;
               if(this.frameCounter < this.loopCount) {
                  return;
               }

               this.frameCounter = 0;
               this.looping = true;
               this.frameIndex = 0;
               return;
            case 1:
               this.frameIndex = 0;
               return;
            // Mode 2 hides the sprite until the GameState.now difference divided by 1000 exceeds
            // loopCount. It checks only on frames divisible by 5, so loopCount 2 needs a
            // difference of at least 3000.
            case 2:
               this.looping = false;
               if(GameState.frameCount % 5 != 0 || (GameState.now - this.lastTime) / 1000L <= (long)this.loopCount) {
                  return;
               }

               this.lastTime = GameState.now;
               this.frameIndex = 0;
               this.looping = true;
               return;
            // Mode 3, and any unknown mode, stays on the last frame.
            case 3:
            default:
               return;
            // Mode 4 restarts with a one-in-loopCount chance. checkTrigger is consulted only when
            // triggerIndex is non-negative and a one-in-triggerParam roll hits.
            case 4:
               if(MathUtil.randomBelow(this.loopCount) != 0) {
                  return;
               }

               this.frameIndex = 0;
               if(this.triggerIndex < 0 || MathUtil.randomBelow(this.triggerParam) != 0 || !this.checkTrigger()) {
                  return;
               }
               break;
            }

            return;
         }

         ++this.frameIndex;
      } else {
         ++this.idleTicks;
         if(this.idleTicks <= 50) {
            return;
         }

         this.idleTicks = 0;
         this.sprite = this.loadFrames(this.layer);
      }

   }

   /**
    * On a cache miss the empty placeholder is cached before the request, so later calls reuse it
    * instead of requesting again.
    */
   private FrameSet loadFrames(short id) {
      FrameSet frameSet;
      if((frameSet = (FrameSet)FrameSet.cache.get((new StringBuffer()).append(id).toString())) == null) {
         short requestId = id;
         frameSet = new FrameSet();
         Network.getInstance().requestSprite(requestId);
         FrameSet.cache.put((new StringBuffer(String.valueOf(id))).toString(), frameSet);
      }

      return frameSet;
   }

   public static void clears() {
   }

   public static void cinitclone() {
   }

   static {
      Static.regClass(100);
      cinitclone();
   }
}
