/*
 * Plays an animation from a shared FrameSet at a fixed spot on the tile map. The constructor
 * parses a semicolon-delimited record, update advances frameIndex one step per call and applies a
 * loop mode at the end of the sequence, and draw paints every part of the current frame. FrameSets
 * live in FrameSet.cache, keyed by the decimal sprite id. loadSprite caches an empty placeholder
 * and asks the Dispatcher for the data, parseSprite later stores the decoded set under the same
 * key, and update retries loadSprite while the held set has no image.
 */
package game10;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class AnimatedSprite extends GameObject {

   /**
    * Shared set for this id; while its image is null, draw paints nothing and update counts toward
    * a reload from the cache.
    */
   private FrameSet sprite;
   private int loopCounter;
   /**
    * When false, draw returns at once; modes 0 and 2 clear it to hide the sprite between plays.
    */
   private boolean looping;
   private int loopMode;
   private int loopLimit;
   /**
    * Millisecond time of the last restart in mode 2, compared against loopLimit in whole seconds.
    */
   private long lastLoopTime;
   /**
    * Set to -1 here and not changed in this class, so mode 4 only tries pickRandomImage if that
    * changes; endFrame is the range of that extra roll.
    */
   private int startFrame;
   private int endFrame;
   /**
    * Counts update calls made while no image is loaded; the reload happens on the 51st call.
    */
   private int reloadTimer;

   public AnimatedSprite(String data) {
      this.loopCounter = 0;
      this.looping = true;
      this.startFrame = -1;
      this.endFrame = -1;
      this.type = 1;
      // Fields in order: kind, id, tile column, tile row, draw offset x, draw offset y, loop mode,
      // loop limit; a missing or non-numeric field makes the parse calls throw.
      String[] fields = Fonts.split(data, ";");
      this.kind = Short.parseShort(fields[0]);
      this.id = Short.parseShort(fields[1]);
      // Tile coordinates become pixels, e.g. column 3 becomes 3 * Config.tileSize.
      this.x = Integer.parseInt(fields[2]) * Config.tileSize;
      this.y = Integer.parseInt(fields[3]) * Config.tileSize;
      this.drawOffsetX = Integer.parseInt(fields[4]);
      this.drawOffsetY = Integer.parseInt(fields[5]);
      this.loopMode = Integer.parseInt(fields[6]);
      this.loopLimit = Integer.parseInt(fields[7]);
      this.width = 70;
      this.height = 70;
      this.baseY = this.y;
      AnimatedSprite self = this;
      this.sprite = self.loadSprite(self.id);
      self.lastLoopTime = GameState2.currentTime;
      self.looping = true;
   }

   public final void draw(Painter painter) {
      if(this.sprite == null || this.sprite.image == null || !this.looping) {
         return;
      }
      short frame = this.sprite.sequence[this.frameIndex];
      int partCount = this.sprite.frames[frame].parts.length;

      for(int i = 0; i < partCount; ++i) {
         ByteTuple region;
         // Each part names an image region by key, and a part whose key is not in imageMap is
         // skipped rather than drawn.
         if((region = (ByteTuple)this.sprite.imageMap.get(new StringBuffer().append(this.sprite.frames[frame].parts[i].key).toString())) != null) {
            painter.drawRegion(this.sprite.image, region.first, region.second, region.third, region.fourth, 0, this.x + this.drawOffsetX + this.sprite.frames[frame].parts[i].offsetX, this.y + this.drawOffsetY + this.sprite.frames[frame].parts[i].offsetY, 0);
         }
      }

   }

   public final void update() {
      if(this.sprite != null && this.sprite.image != null) {
         // At the last sequence entry the loop mode decides what happens; before it the position
         // simply moves on by one.
         if(this.frameIndex >= this.sprite.sequence.length - 1) {
            switch(this.loopMode) {
            // Mode 0 stays hidden for loopLimit ticks, then restarts: with loopLimit 3 the counter
            // goes 1, 2, 3 and on the third tick playback resumes from entry 0.
            case 0:
               ++this.loopCounter;
               this.looping = false;
               if(this.loopCounter >= this.loopLimit) {
                  this.loopCounter = 0;
                  this.looping = true;
                  this.frameIndex = 0;
               }
               break;
            case 1:
               this.frameIndex = 0;
               break;
            case 2:
               this.looping = false;
               // Mode 2 checks only on every fifth global frame: with loopLimit 3 and 4500 ms
               // since the last restart, 4500 / 1000 = 4 > 3, so it restarts.
               if(GameState2.frameCounter % 5 == 0 && (GameState2.currentTime - this.lastLoopTime) / 1000L > this.loopLimit) {
                  this.lastLoopTime = GameState2.currentTime;
                  this.frameIndex = 0;
                  this.looping = true;
               }
               break;
            // Mode 3 holds the last frame.
            case 3:
               break;
            case 4:
               // Mode 4 restarts when nextRandom(loopLimit) returns 0; both the early return and
               // the break leave frameIndex at 0.
               if(GameMath.nextRandom(this.loopLimit) == 0) {
                  this.frameIndex = 0;
                  if(this.startFrame < 0 || GameMath.nextRandom(this.endFrame) != 0 || !this.pickRandomImage()) {
                     return;
                  }
               }
               break;
            default:
               break;
            }

         } else {
            ++this.frameIndex;
         }
      } else {
         ++this.reloadTimer;
         if(this.reloadTimer > 50) {
            this.reloadTimer = 0;
            this.sprite = this.loadSprite(this.id);
         }

      }
   }

   /**
    * Returns the cached set for this id, or on a miss caches a new empty FrameSet and sends one
    * Dispatcher request, so later calls find the placeholder instead of requesting again.
    */
   private FrameSet loadSprite(short spriteId) {
      FrameSet set;
      if((set = (FrameSet)FrameSet.cache.get(new StringBuffer().append(spriteId).toString())) == null) {
         short id2 = spriteId;
         FrameSet fresh = new FrameSet();
         Dispatcher.getInstance().requestSprite(id2);
         FrameSet.cache.put(new StringBuffer(String.valueOf(spriteId)).toString(), set = fresh);
      }

      return set;
   }

   /**
    * Reads a short sprite id, a short header length, that many header bytes, then takes every
    * remaining byte as the body; on any exception it returns null.
    */
   public static FrameSet parseSprite(byte[] data, boolean flag) {
      FrameSet set = null;

      try {
         ByteArrayInputStream input = new ByteArrayInputStream(data);
         DataInputStream in;
         short spriteId = (in = new DataInputStream(input)).readShort();
         byte[] header = new byte[in.readShort()];
         in.read(header);
         ByteArrayInputStream headerInput = new ByteArrayInputStream(header);
         DataInputStream headerStream = new DataInputStream(headerInput);
         byte[] body;
         in.read(body = new byte[in.available()]);
         set = new FrameSet(headerStream, body);
         // Replaces a placeholder under the same key; sprites holding the placeholder get the new
         // set on their next reload in update.
         FrameSet.cache.put(new StringBuffer(String.valueOf(spriteId)).toString(), set);
      } catch (Exception e) {
         ;
      }

      return set;
   }

   public static void reset() {
   }

   static {
      Static.regClass(100);
      initStatics();
   }

   public static void initStatics() {
   }
}
