/*
 * Plays a cached sprite animation identified by a numeric id, using data requested from the
 * network. Each constructor sets a play mode (once, timed or looping) and calls loadData. loadData
 * finds or creates the shared cache entry for the id and asks the server for the bytes when the
 * entry is new. Once parseCacheEntry has stored those bytes, loadData parses them into cells,
 * frames and a frame order. advanceFrame walks frameOrder to pick currentFrame, and the draw
 * methods paint that frame's entries from the cached image: drawAt and draw use the layer-0 list,
 * and the two flipped variants use the other list. Every public instance method first goes through
 * ensureLoaded, so nothing draws or advances until parsing has run.
 */
package game6;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class EffectPlayer {
    /**
     * One FrameLayers per frame, in file order; currentFrame indexes this list.
     */
    private ObjectList frames = new ObjectList();
    /**
     * Index into frames, set from frameOrder by advanceFrame; in loop mode it is -1 while the
     * sequence is paused between runs.
     */
    private byte currentFrame;
    /**
     * Position in frameOrder; advanceFrame increments it before reading, so the first advance
     * shows frameOrder[1].
     */
    private byte frameStep;
    /**
     * Filled by parseData; each FrameEntry's cell byte indexes this array, and draws read srcX,
     * srcY, width and height from the chosen element.
     */
    private DataTable[] cells;
    /**
     * Sequence of frame indexes played by advanceFrame; each was stored as a short and truncated
     * to a byte.
     */
    private byte[] frameOrder;
    /**
     * parseData fills slots 0, 1 and 3 from three length-prefixed blocks; slot 2 is not filled by
     * parseData.
     */
    private byte[][] dataBlocks = new byte[4][];
    private boolean loaded;
    public short id;
    /**
     * 1 plays once, 2 plays until endTime, 3 loops; every constructor sets it.
     */
    private byte mode= 0;
    public byte flags;
    /**
     * Seconds to wait before restarting a loop; 0 or less restarts at once.
     */
    private byte loopDelay;
    /**
     * Smallest absolute y offset among all frame entries; drawAt and drawFlippedAt compare it with
     * 50.
     */
    private int version = 0;
    /**
     * Time of the last loop restart, used only when loopDelay is positive.
     */
    private long lastTick;
    /**
     * Draw origin for draw and drawFlipped, set only by the three-argument constructor and zero
     * otherwise.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Set by advanceFrame when a once-mode sequence passes its end or a timed effect passes
     * endTime; nothing here clears it.
     */
    public boolean finished;
    /**
     * Absolute deadline in milliseconds for timed mode.
     */
    private long endTime;
    /**
     * parseData first sets these from block lengths minus 7, then overwrites the first three from
     * trailing bytes and copies the third into the fourth.
     */
    private byte dims[] = new byte[4];
    /**
     * Shared by all players and keyed by the id as a decimal string; it holds CacheEntry objects
     * with the data bytes, the image handle and the last-use time in seconds.
     */
    public static Codec cache;

    /**
     * A time of -1 loops, 0 plays once, and a positive time plays for that many milliseconds, e.g.
     * 3000 sets endTime three seconds ahead; any other negative value also counts as timed and is
     * already past its deadline.
     */
    public EffectPlayer(short id,int time) {
        this.id= id;
        if(time == -1){
            mode=3;//loop
        }else if(time==0){
            mode=1;//once
        }else{
            mode=2;//timed
            endTime = System.currentTimeMillis()+time;
        }
        loadData();
    }

    /**
     * Same mode rules as the two-argument constructor, plus flags and the loop pause in seconds
     * that advanceFrame uses in loop mode.
     */
    public EffectPlayer(short id, int time, byte i, byte delay) {
        this.id= id;
        flags = i;
        loopDelay = delay;
        if(time == -1){
            mode=3;//loop
        }else if(time== 0){
            mode = 1;//once
        }else{
            mode=2;//timed
            endTime = System.currentTimeMillis()+time;
        }
        loadData();
    }

    /**
     * Plays once at a fixed origin that draw and drawFlipped use.
     */
    public EffectPlayer(short id, int mx, int my) {
        this.id = id;
        offsetX = mx;
        offsetY = my;
        mode = 1;
        loadData();
    }

   /**
    * Reads the binary layout in this order: a cell count with five unsigned bytes per cell; a
    * frame count as a short, then per frame an entry count, and per entry two shorts and a byte
    * for FrameEntry plus flip and layer bytes; the frame-order list; one skipped byte; three
    * length-prefixed blocks; and three size bytes. Null data does nothing. Any exception, such as
    * running out of bytes, silently abandons the rest and keeps whatever was already filled in.
    */
   private void parseData(byte[] data) {
       if (data != null) {
           DataInputStream dis = null;
           try {
               // Clears earlier results so that a reparse does not append frames to the old list.
               frames.clear();
               cells = null;
               dis = new DataInputStream(new ByteArrayInputStream(data));
               // readByte is signed, so a count of 128 or more comes back negative; array creation
               // then throws and the catch ends the parse.
               int cellsCout = dis.readByte();
               cells = new DataTable[cellsCout];
               for (int i = 0; i < cellsCout; i++) {
                   cells[i] = new DataTable(dis.readUnsignedByte(), dis.readUnsignedByte(),
                                dis.readUnsignedByte(), dis.readUnsignedByte(), dis.readUnsignedByte());
               }
               // smallest |y| over all frame entries
               int vay_i = 10000;
               {
                   int framesCount = dis.readShort();
                   int fcount = 0;
                   while (fcount < framesCount) {
                       int co_i = dis.readByte();
                       ObjectList trasOb = new ObjectList();
                       ObjectList plusOb = new ObjectList();
                       int c_i = 0;
                       while (c_i < co_i) {
                           FrameEntry ce = new FrameEntry(dis.readShort(), dis.readShort(), dis.readByte());
                           ce.flip = dis.readByte();
                           ce.layer = dis.readByte();
                           // Layer 0 entries go to the back list that drawAt and draw paint; any
                           // other layer value goes to the front list that the flipped methods
                           // paint.
                           if (ce.layer == 0) {
                               trasOb.add(ce);
                           } else {
                               plusOb.add(ce);
                           }
                           if (MathUtil.abs(ce.y) < vay_i) {
                               vay_i = MathUtil.abs(ce.y);
                           }
                           c_i++;
                       }
                       frames.add(new FrameLayers(trasOb, plusOb));
                       fcount++;
                   }
               }
               // Example: entries with y of -60, 55 and 70 give version 55, which turns on the -8
               // shift in drawAt and drawFlippedAt for special 62.
               version = vay_i;
               {
                   // The count is unsigned, but each entry is read as a short and cast to byte, so
                   // values outside -128..127 wrap.
                   int delayCount = dis.readUnsignedByte();
                   short dlc = (short) delayCount;
                   frameOrder = new byte[dlc];
                   int iTemp = 0;
                   while (iTemp < dlc) {
                       frameOrder[iTemp] = (byte) dis.readShort();
                       iTemp++;
                   }
               }
               // One byte with no use here is skipped so that the block lengths that follow line
               // up.
               dis.readByte();
               {
                   int data0Len = dis.readByte();
                   dataBlocks[0] = new byte[data0Len];
                   int iTemp = 0;
                   while (iTemp < data0Len) {
                       dataBlocks[0][iTemp] = dis.readByte();
                       iTemp++;
                   }
               }
               {
                   int data1Len = dis.readByte();
                   dataBlocks[1] = new byte[data1Len];
                   int iTemp = 0;
                   while (iTemp < data1Len) {
                       dataBlocks[1][iTemp] = dis.readByte();
                       iTemp++;
                   }
               }
               {
                   int data3Len = dis.readByte();
                   dataBlocks[3] = new byte[data3Len];
                   int iTemp = 0;
                   while (iTemp < data3Len) {
                       dataBlocks[3][iTemp] = dis.readByte();
                       iTemp++;
                   }
               }
               // Loaded is set before the trailing size bytes are read, so running out of data
               // there still keeps the frames parsed so far.
               loaded = true;
               // Block lengths minus 7 act as fallback sizes; dims[2] and dims[3] both come from
               // block 3.
               try {
                   dims[0] = (byte) (dataBlocks[0].length - 7);
                   dims[1] = (byte) (dataBlocks[1].length - 7);
                   dims[2] = (byte) (dataBlocks[3].length - 7);
                   dims[3] = (byte) (dataBlocks[3].length - 7);
               } catch (Exception exx) {
               }
               // When these bytes are present they replace the fallbacks, and the fourth size
               // repeats the third.
               dims[0] = (byte) dis.readByte();
               dims[1] = (byte) dis.readByte();
               dims[2] = (byte) dis.readByte();
               dims[3] = dims[2];
           } catch (Exception ex) {
           } finally {
               try {
                   dis.close();
               } catch (Exception ex) {
               }
           }
       }
   }

    /**
     * The first call for an id puts an empty CacheEntry in the cache and requests the data with
     * type 0; parseCacheEntry fills that same entry later, because it only updates entries that
     * already exist. A later call finds the data, refreshes the entry's timestamp and parses it.
     */
    private void loadData() {
        CacheEntry store= (CacheEntry) cache.get(new StringBuffer().append(id).toString());
        if(store== null){
            store = new CacheEntry();
            cache.put(new StringBuffer().append(id).toString(), store);
            
            Network.getInstance().requestData((byte) 0, id);
        }
       
        // Parsing waits until a reply has filled data; until then loaded stays false and later
        // calls retry.
        if(store != null && store.data != null){
            store.timestamp = Game.timeMillis/1000L;
            
            parseData(store.data);
            loaded = true;
        }
    }

    /**
     * Returns false on any call that finds the player unloaded, even when that call's loadData
     * succeeds, so callers skip one tick after loading.
     */
    private boolean ensureLoaded() {
        if (!loaded) {
            loadData();

            return false;
        }
        return true;
    }

    /**
     * Draws every back-layer entry of the current frame at x plus the entry's x and y plus the
     * entry's y, cropping each cell's source rectangle to the cached image. For special 62 with
     * version 50 or more, the whole frame moves up 8 pixels. An exception is printed and ends
     * drawing of the frame.
     */
    public final void drawAt(PaintContext g, int x, int y, int special) {
        if (!ensureLoaded()) return;
        // In loop mode currentFrame is -1 during the pause between runs, so nothing is drawn.
        if(mode == 3 && currentFrame == -1) return;

        if (currentFrame < frames.size()) {
            FrameLayers ft = (FrameLayers) frames.get(currentFrame);
            Resources2 img;
            try {
                for (int toa_i = 0; toa_i < ft.backLayer.size(); toa_i++) {
                    FrameEntry ce = (FrameEntry) ft.backLayer.get(toa_i);
                    DataTable tile = cells[ce.cell];
                    // The image is looked up again for every entry, and entries are skipped while
                    // the cache entry has no image.
                    if ((img = currentImage()) != null && img.image != null) {
                        short ae = ce.x;
                        int de = tile.width;
                        int dh = tile.height;
                        short sx = tile.srcX;
                        short sy = tile.srcY;
                        // A source origin beyond the image edge is reset to 0, then width and
                        // height are cut to what fits; e.g. an image 100 wide with srcX 90 and
                        // width 20 draws only 10 columns.
                        if (sx > Resources2.getWidth(img.image)) {
                            sx = 0;
                        }
                        if (sy > Resources2.getHeight(img.image)) {
                            sy = 0;
                        }
                        if (sx + de > Resources2.getWidth(img.image)) {
                            de = Resources2.getWidth(img.image) - sx;
                        }
                        if (sy + dh > Resources2.getHeight(img.image)) {
                            dh = Resources2.getHeight(img.image) - sy;
                        }
                        int ofs = 0;
                        if (special == 62 && version >= 50) {
                            ofs = -8;
                        }
                        // Transform 2 is passed for entries whose flip byte is 1, and 0 otherwise.
                        g.drawRegion(img, sx, sy, de, dh, ((ce.flip == 1) ? 0x02 : 0), (x + ae), (y + ce.y + ofs), 0);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                new StringBuffer(" loi tai e  ").append(id).toString();
            }
        }
    }

    /**
     * Works like drawAt without the special shift, placing entries relative to offsetX and
     * offsetY.
     */
    public final void draw(PaintContext g) {
        if (!ensureLoaded()) return;
        if(mode == 3 && currentFrame == -1) return;

        if (currentFrame < frames.size()) {
            FrameLayers ft = (FrameLayers) frames.get(currentFrame);
            Resources2 img;
            try {
                for (int i = 0; i < ft.backLayer.size(); i++) {
                    FrameEntry ce = (FrameEntry) ft.backLayer.get(i);
                    DataTable tile = cells[ce.cell];
                    if ((img = currentImage()) != null && img.image != null) {
                        short ae = ce.x;
                        int de = tile.width;
                        int dh = tile.height;
                        short sx = tile.srcX;
                        short sy = tile.srcY;
                        if (sx > Resources2.getWidth(img.image)) {
                            sx = 0;
                        }
                        if (sy > Resources2.getHeight(img.image)) {
                            sy = 0;
                        }
                        if (sx + de > Resources2.getWidth(img.image)) {
                            de = Resources2.getWidth(img.image) - sx;
                        }
                        if (sy + dh > Resources2.getHeight(img.image)) {
                            dh = Resources2.getHeight(img.image) - sy;
                        }
                        g.drawRegion(img, sx, sy, de, dh, ((ce.flip == 1) ? 0x02 : 0), (offsetX + ae), (offsetY + ce.y), 0);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                new StringBuffer(" loi tai e  ").append(id).toString();
            }
        }
    }

    /**
     * Same placement and shift rules as drawAt, but draws the front-layer entries (layer byte not
     * 0) and swallows exceptions without printing them.
     */
    public final void drawFlippedAt(PaintContext g, int x, int y, int special) {
        if (!ensureLoaded()) return;
        if (mode == 3 && currentFrame== -1) return;
        
        if (currentFrame < frames.size()) {
            FrameLayers ft = (FrameLayers) frames.get(currentFrame);
            Resources2 img;
            try {
                for (int toa_i = 0; toa_i < ft.frontLayer.size(); toa_i++) {
                    FrameEntry ce = (FrameEntry) ft.frontLayer.get(toa_i);
                    DataTable tile = cells[ce.cell];
                    if ((img = currentImage()) != null && img.image != null) {
                        short ae = ce.x;
                        int de = tile.width;
                        int dh = tile.height;
                        short sx = tile.srcX;
                        short sy = tile.srcY;
                        if (sx > Resources2.getWidth(img.image)) {
                            sx = 0;
                        }
                        if (sy > Resources2.getHeight(img.image)) {
                            sy = 0;
                        }
                        if (sx + de > Resources2.getWidth(img.image)) {
                            de = Resources2.getWidth(img.image) - sx;
                        }
                        if (sy + dh > Resources2.getHeight(img.image)) {
                            dh = Resources2.getHeight(img.image) - sy;
                        }
                        int ofs = 0;
                        if (special == 62 && version >= 50) {
                            ofs = -8;
                        }
                        g.drawRegion(img, sx, sy, de, dh, ((ce.flip == 1) ? 0x02 : 0), (x + ae), (y + ce.y + ofs), 0);
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Front-layer counterpart of draw: it places entries by offsetX and offsetY and swallows
     * exceptions silently.
     */
    public final void drawFlipped(PaintContext g) {
        if (!ensureLoaded()) return;
        if (mode == 3 && currentFrame == -1) return;

        if (currentFrame < frames.size()) {
            FrameLayers ft = (FrameLayers) frames.get(currentFrame);
            Resources2 img;
            try {
                for (int i = 0; i < ft.frontLayer.size(); i++) {
                    FrameEntry ce = (FrameEntry) ft.frontLayer.get(i);
                    DataTable tile = cells[ce.cell];

                    if ((img = currentImage()) != null && img.image != null) {
                        short ae = ce.x;
                        int de = tile.width;
                        int dh = tile.height;
                        short sx = tile.srcX;
                        short sy = tile.srcY;
                        if (sx > Resources2.getWidth(img.image)) {
                            sx = 0;
                        }
                        if (sy > Resources2.getHeight(img.image)) {
                            sy = 0;
                        }
                        if (sx + de > Resources2.getWidth(img.image)) {
                            de = Resources2.getWidth(img.image) - sx;
                        }
                        if (sy + dh > Resources2.getHeight(img.image)) {
                            dh = Resources2.getHeight(img.image) - sy;
                        }
                        g.drawRegion(img, sx, sy, de, dh, ((ce.flip == 1) ? 0x02 : 0), (offsetX+ae), (offsetY+ce.y), 0);
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Refreshes the cache entry's last-use time in seconds and returns its image handle, which
     * stays null until parseCacheEntry stores one; a missing entry throws a NullPointerException
     * that the draw methods catch.
     */
    private Resources2 currentImage() {
        CacheEntry get = (CacheEntry) cache.get(new StringBuffer().append(id).toString());
        get.timestamp = Game.timeMillis / 1000L;
        return get.handle;
    }

    /**
     * Decodes a reply: the id as a short, a short length and that many data bytes, then all
     * remaining bytes as image data. It fills only a cache entry that loadData already created for
     * the id, and returns null otherwise or on failure. The whole reply is also saved under a name
     * made from a fixed prefix and the id, whether or not such an entry exists.
     */
    public static CacheEntry parseCacheEntry(byte[] data) {
        CacheEntry entry = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            short sid = dis.readShort();
            // A negative length makes array creation throw, and the outer catch returns null.
            short dataLen = dis.readShort();
            byte[] by = new byte[dataLen];
            dis.read(by);
            byte[] hndl = new byte[dis.available()];
            dis.read(hndl);
            entry = (CacheEntry) cache.get(new StringBuffer().append(sid).toString());
            if(entry!=null){
                entry.data = by;
                entry.handle = Resources2.createImage(hndl);
                entry.timestamp = Game.timeMillis / 1000L;
            }

            try {
                MathUtil.saveData(new StringBuffer("DataSkillEff").append(sid).toString(), data);
            } catch (Exception xe) {
                xe.printStackTrace();
            }

        } catch (Exception e) {
        }
        return entry;
    }

    /**
     * Moves frameStep forward one place and sets currentFrame from frameOrder according to mode.
     * Any exception is swallowed, leaving currentFrame as it was.
     */
    public final void advanceFrame() {
        if(!ensureLoaded()) return;
        // With no frames parsed there is nothing to step through.
        if(frames.size() <= 0) return;
        try{
            switch (mode){
                case 0:
                    frameStep++;
                    if (frameStep > frameOrder.length) {
                        finished = true;
                        frameStep = 0;
                    }
                    currentFrame = frameOrder[frameStep];
                    break;
                // Once mode sets finished when the step passes the end and then restarts at 0, so
                // the frames keep cycling after finished is set.
                case 1:
                    frameStep++;
                    if (frameStep > frameOrder.length) {
                        frameStep=0;
                        finished = true;
                    }
                    currentFrame = frameOrder[frameStep];
                    break;
                // Timed mode cycles the same way without flagging the wrap, and sets finished only
                // once endTime has passed.
                case 2: // timed
                     frameStep++;
                    if (frameStep > frameOrder.length) {
                        frameStep = 0;
                        
                    }
                    if(endTime - System.currentTimeMillis() < 0){
                        finished = true;
                    }
                    currentFrame = frameOrder[frameStep];
                    break;
                // After the last entry, currentFrame becomes -1 and the frame is hidden. Past the
                // end, a positive loopDelay restarts only when loopDelay seconds have passed since
                // lastTick; e.g. with four entries, step 4 hides the frame and steps from 5 on
                // check the clock.
                case 3: // loop
                    frameStep++;
                    if (frameStep > frameOrder.length) {
                        if(loopDelay>0){
                            if (System.currentTimeMillis()-lastTick > loopDelay*1000) {
                                lastTick = System.currentTimeMillis();
                                frameStep = 0;
                            }
                        }else{
                            frameStep = 0;
                        }
                    }
                    if(frameStep < frameOrder.length){
                        currentFrame = frameOrder[frameStep];
                    }else{
                        currentFrame = -1;
                    }
                    
                    break;
            }
        }catch(Exception ex){
            
        }
    }

    static {
        // Registers the class as number 91 and creates the cache. After clears(), cinitclone()
        // must run again before any player is built, because loadData reads cache.
        Static.regClass(91);
        cinitclone();

    }

    public static void clears() {
        cache = null;
    }

    public static void cinitclone() {
        cache = new Codec();
        new Codec();
    }
}
