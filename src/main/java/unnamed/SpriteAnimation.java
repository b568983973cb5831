/*
 * Plays an effect animation whose frame data and image are cached per numeric id in a table shared
 * by all instances. The first use of an id inserts an empty entry and asks the network for it;
 * parseData later fills that entry, and each draw or advance call retries loadCache until frame
 * data exists. loadFrames decodes sprite rectangles, frames of positioned parts and a frame
 * sequence. advance steps through that sequence according to playMode and raises finished. The
 * four draw methods blit the current frame's main or secondary parts from the cached image, at
 * either passed or stored coordinates.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class SpriteAnimation {

    
    /**
     * Index into frameSets of the frame to draw; in playMode 3 a value of -1 marks the pause
     * between loops, during which every draw is skipped.
     */
    private byte frameIndex;
    /**
     * Position within frameSequence, moved once per advance call.
     */
    private byte sequencePos;
    private ObjectList frameSets = new ObjectList();   
    /**
     * Source rectangles in the cached image, indexed by FramePart.spriteIndex.
     */
    private SpriteTable[] sprites;
    
    /**
     * Slots 0, 1 and 3 are filled by loadFrames from three length-prefixed blocks; loadFrames does
     * not fill slot 2.
     */
    private byte[][] frameBuffers = new byte[4][];   
    private byte[] frameSequence;
    
    /**
     * Four offsets read from the data, where slot 3 repeats slot 2 and the block lengths minus 7
     * serve as a fallback.
     */
    private byte[] frameOffsets = new byte[4];          
    /**
     * Pause in seconds between loops in playMode 3; zero or less restarts immediately.
     */
    private byte loopSeconds;
    private boolean loaded;
    public short cacheId = 0;
    
    /**
     * Keyed by the decimal string of cacheId; each SkillData holds rawData, the decoded image and
     * lastUsed in seconds.
     */
    public static HashTable cache;
    
    /**
     * 1 cycles, 2 cycles until endTime, and 3 loops with an optional pause; every constructor here
     * sets it.
     */
    private byte playMode = 0;
    /**
     * Screen position used by draw and drawSecondary; only the three-argument constructor sets it,
     * so it is otherwise 0.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Smallest absolute y of any part across all frames; 50 or more triggers the 8 px lift in the
     * actionType 62 draws.
     */
    private int minOrigin = 0;   
    public byte mirror;        
    public boolean finished;
    /**
     * Starts at 0, so the first end of sequence in playMode 3 always restarts at once.
     */
    private long loopStartTime;
    /**
     * Only meaningful in playMode 2, where advance compares it with the current time.
     */
    private long endTime;

    static {
        Static.regClass(91);
        cinitclone();
    }

    public static void cinitclone() {
        cache = new HashTable();
        new HashTable();
    }
   
    /**
     * Example: duration 1500 sets endTime 1.5 s ahead; advance keeps cycling frames and sets
     * finished after that point.
     */
    public SpriteAnimation(short cacheKey, int duration) {
        cacheId = cacheKey;
        
        if (duration == -1) 
            // -1: Chế độ lặp vô hạn
            playMode = 3; 
        else if (duration == 0) 
            // 0: Chế độ chuyển đổi liên tục
            playMode = 1; 
        else {
            //x!= 0 và x != -1 : Chế độ tồn tại trong x ms
            playMode = 2; 
            endTime = System.currentTimeMillis() + duration;
        }
        loadCache();
    }
    
    
    /**
     * Follows the same duration rules, and also stores flipMode in mirror and loopCount as the
     * pause in seconds between loops.
     */
    public SpriteAnimation(short cacheKey, int duration, byte flipMode, byte loopCount) {
        cacheId = cacheKey;
        
        mirror = flipMode;
        loopSeconds = loopCount;
        
        if (duration == -1)     
            // -1: Chế độ lặp vô hạn
            playMode = 3; 
        else if (duration == 0) 
            // 0: Chế độ chuyển đổi liên tục
            playMode = 1; 
        else {                    //x != 0 : Chế độ tồn tại trong x ms
            playMode = 2;
            endTime = System.currentTimeMillis() + duration;
        }
        loadCache();
    }

    
    /**
     * Always cycles and is drawn at a fixed offset by draw and drawSecondary.
     */
    public SpriteAnimation(short cacheKey, int offsetXVal, int offsetYVal) {
        cacheId = cacheKey;
        offsetX = offsetXVal;
        offsetY = offsetYVal;
        playMode = 1; // set mac dinh la lap lai
        loadCache();
    }

    
    /**
     * Reads in order: a sprite count with five unsigned bytes per sprite; a short set count, where
     * each set has a part count and each part has two shorts, a byte, a flip byte and a group
     * byte; an unsigned-byte sequence count with one short per entry kept as a byte; one ignored
     * byte; three length-prefixed byte blocks; three offset bytes. Group 0 parts go to the main
     * list and all other groups to the secondary list.
     */
    private void loadFrames(byte[] rawData) {
        if (rawData == null)   
            return;
        DataInputStream dis = null;
        try {
            // Clearing first makes a reload replace the earlier frames rather than append to them.
            frameSets.clear();
            sprites = null;
            dis = new DataInputStream(new ByteArrayInputStream(rawData));
            byte spriteCount = dis.readByte();
            sprites = new SpriteTable[spriteCount];
            for (int si = 0; si < spriteCount; si++) {                
                sprites[si] = new SpriteTable(dis.readUnsignedByte(), 
                        dis.readUnsignedByte(), dis.readUnsignedByte(), 
                        dis.readUnsignedByte(), dis.readUnsignedByte());
            }

            int setCount = dis.readShort();
            int minOrg = 10000;
            for (int i = 0; i < setCount; i++) {
                // Phần số ảnh
                byte partCount = dis.readByte();
                ObjectList frames = new ObjectList();
                ObjectList alt = new ObjectList();              
                for (int p = 0; p < partCount; p++) {                          
                    FramePart fp = new FramePart(dis.readShort(), 
                            dis.readShort(), dis.readByte());
                    fp.flip = dis.readByte();
                    fp.group = dis.readByte();
                    if (fp.group == 0) {
                        frames.add(fp);
                    } else {
                        alt.add(fp);
                    }
                    
                    if (MathUtil.abs(fp.y) < minOrg)
                        minOrg = MathUtil.abs(fp.y);
                }
                frameSets.add(new FrameSet(frames, alt));
            }
            // minOrg starts at 10000, so data with no parts leaves minOrigin at 10000.
            minOrigin = minOrg;                
            short sequenceCount = (short) dis.readUnsignedByte();
            frameSequence = new byte[sequenceCount];
            for (int i = 0; i < sequenceCount; i++) { 
               
                frameSequence[i] = (byte) dis.readShort();
            }
           
            // One byte sits between the sequence and the blocks and is skipped.
            dis.readByte();    
            
            // đọc frame lặp
            byte bufferLength = dis.readByte();
            frameBuffers[0] = new byte[bufferLength];
            for (int i = 0; i < bufferLength; i++)
                frameBuffers[0][i] = dis.readByte();
            // đọc frame noi
            bufferLength = dis.readByte();
            frameBuffers[1] = new byte[bufferLength];
            for (int i = 0; i < bufferLength; i++)
                frameBuffers[1][i] = dis.readByte();
            // đọc frame chạy
            bufferLength = dis.readByte();
            frameBuffers[3] = new byte[bufferLength];
            for (int i = 0; i < bufferLength; i++)
                frameBuffers[3][i] = dis.readByte(); 
            // loaded is set once the three blocks are read, even if the offset bytes below fail.
            loaded = true;
            // These fallback offsets are the block length minus 7, and block 3 feeds both slots 2
            // and 3. They survive only if reading the three offset bytes fails. Example: a 10-byte
            // block gives 3.
            try {
                frameOffsets[0] = (byte) (frameBuffers[0].length - 7);
                frameOffsets[1] = (byte) (frameBuffers[1].length - 7);
                frameOffsets[2] = (byte) (frameBuffers[3].length - 7);
                frameOffsets[3] = (byte) (frameBuffers[3].length - 7);
            } catch (Exception e) {
            }
            // offset
            frameOffsets[0] = dis.readByte();
            frameOffsets[1] = dis.readByte();
            frameOffsets[2] = dis.readByte();
            // When the reads succeed, slot 3 always equals slot 2.
            frameOffsets[3] = frameOffsets[2];        
        } catch (Exception e) {        
        } finally {
            // Any read error stops decoding silently, and whatever was parsed before it stays.
            try {
                dis.close();
            } catch (Exception e) {
            }
        }

    }
  
    /**
     * The empty entry is inserted before the request goes out, so each id is requested once. Later
     * calls find the placeholder and wait until parseData fills rawData.
     */
    private void loadCache() {
        SkillData data = (SkillData)cache.get(new StringBuffer().append(cacheId).toString());
        // Kiểm tra dữ liệu hiệu ứng trong cache
        if (data == null) {   
            data = new SkillData();
            cache.put(new StringBuffer().append(cacheId).toString(), data);
            Network.instance().requestCache((byte) 0, cacheId);
        }
        
        if ( (data != null) && (data.rawData != null) ) {            
            // lastUsed is stamped in seconds of Game.clock both on load and on every image fetch.
            data.lastUsed = Game.clock / 1000;
            loadFrames(data.rawData);
            loaded = true;
        }
        
    }
    
    /**
     * Returns false on the call that performs the load, so even a successful load skips drawing or
     * advancing for that call.
     */
    private boolean ensureLoaded() {
        if (loaded) 
            return true;
         loadCache();
        return false;
    }
    
    /**
     * Draws the main parts of the current frame relative to baseX and baseY. Every part copies its
     * sprite rectangle out of the single cached image, using transform 2 when its flip is 1.
     */
    public final void drawAt(ScreenGraphics g, int baseX, int baseY, int actionType) {
        if (!ensureLoaded())   
            return;
        if ((playMode == 3) && (frameIndex == -1))
            return;
        if (frameIndex < frameSets.size()) { 
           
            FrameSet parts = (FrameSet) frameSets.get(frameIndex);
            try {
                ObjectList frames = parts.frames;
                for (int i = 0; i < frames.size(); i++) {
                    FramePart part = (FramePart) frames.get(i);
                    SpriteTable k = sprites[part.spriteIndex];
                   
                    GameImage ti = getRenderData();
                    if ((ti != null) && (ti.image != null)) {
                        int thualeft = 0;
                        short x = part.x;
                        int left = k.left;
                        int top = k.top;
                        short fr = k.width;
                        short fr2 = k.height;
                       
                        // Clamps the rectangle to the image. A width or height larger than the
                        // image becomes 0, and a rectangle that overruns the right or bottom edge
                        // is shifted back. Example: an image 100 wide with left 90 and width 20
                        // gives left 80.
                        if (fr > GameImage.imageWidth(ti.image))
                            fr = 0;
                        if (fr2 > GameImage.imageHeight(ti.image))
                            fr2 = 0;
                        if ((fr + left) > GameImage.imageWidth(ti.image))
                            left = GameImage.imageWidth(ti.image) - fr;
                        if ((fr2 + top) > GameImage.imageHeight(ti.image))
                            top = GameImage.imageHeight(ti.image) - fr2;
                       
                        int y = part.y;
                        // For actionType 62, when every part of every frame sits 50 px or more
                        // from y 0, the frame is drawn 8 px higher.
                        if ((actionType == 62) && (minOrigin >= 50))    thualeft = -8;
                        g.drawRegion(ti, fr, fr2, left, top, (part.flip == 1) ? 2 : 0, baseX + x, baseY + y + thualeft, 0);
                    }
                }
              
            } catch (Exception e) {
                // The error is printed and the rest of the frame is skipped.
                e.printStackTrace();
                new StringBuffer(" loi tai e  ").append(cacheId).toString();
            }
        }
    }
    
    
    /**
     * Works like drawAt but uses the stored offsetX and offsetY, with no actionType adjustment.
     */
    public final void draw(ScreenGraphics g) {
        if (!ensureLoaded())   
            return;
        if ((playMode == 3) && (frameIndex == -1)) {
            return;
        }
        
        if (frameIndex < frameSets.size()) {            
            FrameSet parts = (FrameSet) frameSets.get(frameIndex);
            
            try {
                ObjectList frames = parts.frames;
                for (int i = 0; i < frames.size(); i++) {
                    FramePart part = (FramePart) frames.get(i);
                    SpriteTable k = sprites[part.spriteIndex];
                   
                    GameImage ti = getRenderData();
                    if ((ti != null) && (ti.image != null)) {                            
                        short x = part.x;
                        int left = k.left;
                        int top = k.top;
                        short fr = k.width;
                        short fr2 = k.height;                            
                        if (fr > GameImage.imageWidth(ti.image)) 
                            fr = 0;
                        if (fr2 > GameImage.imageHeight(ti.image)) 
                            fr2 = 0;
                        if ((fr + left) > GameImage.imageWidth(ti.image))
                            left = GameImage.imageWidth(ti.image) - fr;
                        if ((fr2 + top) > GameImage.imageHeight(ti.image))
                            top = GameImage.imageHeight(ti.image) - fr2;
                       
                        int y = part.y;
                        g.drawRegion(ti, fr, fr2, left, top, (part.flip == 1) ? 2 : 0, offsetX + x, offsetY + y, 0);
                    }
                }
                
            } catch (Exception e) {
                e.printStackTrace();
                new StringBuffer(" loi tai e  ").append(cacheId).toString();
            }
        }            
    }
    
    
    /**
     * Works like drawAt for the secondary (non-zero group) parts, but errors are swallowed without
     * output.
     */
    public final void drawSecondaryAt(ScreenGraphics g, int baseX, int baseY, int actionType) {
        if (!ensureLoaded())
            return;        
        if ((playMode == 3) && (frameIndex == -1))
            return;
        if (frameIndex < frameSets.size()) {
            FrameSet parts = (FrameSet) frameSets.get(frameIndex);
            try {
                ObjectList frames = parts.altFrames;
                for (int i = 0; i < frames.size(); i++) {
                    FramePart part = (FramePart) frames.get(i);
                    SpriteTable k = sprites[part.spriteIndex];
                   
                    GameImage ti = getRenderData();
                    if ((ti != null) && (ti.image != null)) {
                        int thualeft = 0;
                        short x = part.x;
                        int left = k.left;
                        int top = k.top;
                        short fr = k.width;
                        short fr2 = k.height;
                       
                        if (fr > GameImage.imageWidth(ti.image))
                            fr = 0;
                        if (fr2 > GameImage.imageHeight(ti.image))
                            fr2 = 0;
                        if ((fr + left) > GameImage.imageWidth(ti.image))
                            left = GameImage.imageWidth(ti.image) - fr;
                        if ((fr2 + top) > GameImage.imageHeight(ti.image))
                            top = GameImage.imageHeight(ti.image) - fr2;
                       
                        int y = part.y;
                        if ((actionType == 62) && (minOrigin >= 50))    thualeft = -8;
                        g.drawRegion(ti, fr, fr2, left, top, (part.flip == 1) ? 2 : 0, baseX + x, baseY + y + thualeft, 0);
                    }
                }
              
            } catch (Exception e) {
            }
        }
    }
    
    // ham ve hinh tren cung
    public final void drawSecondary(ScreenGraphics g) {
        // Draws the secondary parts at offsetX and offsetY, as the counterpart of draw; errors are
        // swallowed.
        if (!ensureLoaded())
            return;
        if ((playMode == 3) && (frameIndex == -1))
            return;
        if (frameIndex < frameSets.size()) {
           
            FrameSet parts = (FrameSet) frameSets.get(frameIndex);
            try {
                ObjectList frames = parts.altFrames;
                for (int i = 0; i < frames.size(); i++) {
                    FramePart part = (FramePart) frames.get(i);
                    SpriteTable k = sprites[part.spriteIndex];
                   
                    GameImage ti = getRenderData();
                    if ((ti != null) && (ti.image != null)) {
                        short x = part.x;
                        int left = k.left;
                        int top = k.top;
                        short fr = k.width;
                        short fr2 = k.height;
                        if (fr > GameImage.imageWidth(ti.image))
                            fr = 0;
                        if (fr2 > GameImage.imageHeight(ti.image))
                            fr2 = 0;
                        if ((fr + left) > GameImage.imageWidth(ti.image))
                            left = GameImage.imageWidth(ti.image) - fr;
                        if ((fr2 + top) > GameImage.imageHeight(ti.image))
                            top = GameImage.imageHeight(ti.image) - fr2;
                       
                        int y = part.y;
                        g.drawRegion(ti, fr, fr2, left, top, (part.flip == 1) ? 2 : 0, offsetX + x, offsetY + y, 0);
                       
                    }
                }
              
            } catch (Exception e) {
            }
        }
    }
    
    //bo nho dem cho hieu ung
    private GameImage getRenderData() {
        // The entry exists because loadCache inserted it before loaded could become true, and each
        // fetch refreshes lastUsed.
        GameImage ti = null;
        SkillData data = (SkillData)cache.get(new StringBuffer().append(cacheId).toString());
        data.lastUsed = Game.clock / 1000;
        ti = data.image;
        return ti;
    }
  
    /**
     * The payload is a short id, a short length, that many bytes of frame data, and then the rest
     * as image bytes. Only an entry already placed by loadCache is filled, so an unrequested id
     * yields null. The whole payload is still saved under DataSkillEff plus the id, and a read
     * error before the lookup returns null.
     */
    public static SkillData parseData(byte[] data) {
        SkillData ta = null;
        short cacheId = 0;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            cacheId = dis.readShort();
            int length0 = dis.readShort();
            byte[] temp = new byte[length0];
            dis.read(temp);
            int length1 = dis.available();
            byte[] image = new byte[length1];
            dis.read(image);
            ta = (SkillData) cache.get(new StringBuffer().append(cacheId).toString());
            if (ta != null) {      
                ta.rawData = temp;            
                ta.image = GameImage.fromBytes(image);
                ta.lastUsed = Game.clock / 1000;
            }
            try {
                MathUtil.saveData( new StringBuffer().append("DataSkillEff").append(cacheId).toString(), data);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
        }
        return ta;
    }

   
    /**
     * Moves one step per call; frameIndex takes the sequence entry at the new position, and a
     * position past the end goes back to 0 except while playMode 3 is pausing.
     */
    public final void advance() {
        if (!ensureLoaded())   
            return;
        if (frameSets.size() <= 0)
            return;
        try {
            switch (playMode) {
                case 0:
                    sequencePos++;
                    // Modes 0 and 1 behave alike: going back to the start sets finished, and
                    // nothing here clears it.
                    if (sequencePos > frameSequence.length) {
                        finished = true;
                        sequencePos = 0;
                    }
                    frameIndex = (byte) frameSequence[sequencePos];
                    break;            
                case 1:
                    sequencePos++;
                    if (sequencePos > frameSequence.length) {
                        sequencePos = 0;
                        finished = true;
                    }
                    frameIndex = (byte) frameSequence[sequencePos];
                    break;                
                // x > 0 : Chế độ tồn tại trong x ms
                case 2:
                    // Mode 2 keeps cycling, and finished turns true once endTime has passed,
                    // whatever the position.
                    sequencePos++;
                    if (sequencePos > frameSequence.length)
                        sequencePos = 0;
                    long timeRemaining = endTime - System.currentTimeMillis();
                    if (timeRemaining < 0)           
                        finished = true;                        
                    frameIndex = (byte) frameSequence[sequencePos];
                    break;            
                // -1: Chế độ lặp vô hạn
                case 3:            
                    sequencePos++;
                    if (sequencePos > frameSequence.length) {
                        // Mode 3 with loopSeconds above 0 holds past the end, with frameIndex -1
                        // hiding the effect, until more than loopSeconds*1000 ms have passed since
                        // the last restart. Example: with loopSeconds 2 and a restart at t=5000
                        // ms, the effect stays hidden after the sequence ends until t passes 7000.
                        if (loopSeconds > 0) {                 
                            if ((System.currentTimeMillis() - loopStartTime) > (loopSeconds * 1000)) {
                                loopStartTime = System.currentTimeMillis();
                                sequencePos = 0;
                            }                       
                        } else {                    
                            sequencePos = 0;
                        }
                    }
                    if (sequencePos < frameSequence.length) { 
                        frameIndex = (byte) frameSequence[sequencePos];
                    } else  { 
                        // hieu ung dung
                        frameIndex = -1;
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Drops the shared cache for every instance; cinitclone creates a fresh one.
     */
    public static void clears() { 
    	cache = null; 
    }

}
