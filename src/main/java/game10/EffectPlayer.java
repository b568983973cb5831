/*
 * Plays a cached visual effect made of frames, identified by effectId. A constructor picks the
 * playback mode and calls loadFromCache. On the first load of an effect id, loadFromCache
 * registers a shared CacheEntry for that id and asks Dispatcher for the bytes. parseEntry later
 * fills that entry, and the next ensureLoaded call parses its data into sprite rectangles, frame
 * groups and a frame sequence. advanceFrame steps through the sequence according to the mode and
 * sets finished. The four draw methods paint the current frame group's layer-0 or other-layer
 * entries from the shared image. All players of the same effect id share one cache entry and one
 * image.
 */
package game10;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class EffectPlayer {
    /**
     * Index into frames of the group being drawn. Loop mode sets it to -1 while waiting for
     * loopDelay, so the draw methods paint nothing.
     */
    private byte frameIndex; // frame hiện tại
    /**
     * Position in frameSequence; advanceFrame increments it and maps it to frameIndex.
     */
    private byte sequenceIndex; // index frame hiện đang vẽ
    /**
     * One FrameGroup per parsed frame, indexed by the values in frameSequence.
     */
    private ObjectList frames = new ObjectList();
    /**
     * Source rectangles, each read as five unsigned bytes. FrameEntry.spriteIndex selects one, and
     * its startX, startY, endX and endY give the region copied from the image.
     */
    private StatTable[] spriteData; // info frame
    /**
     * Length-prefixed byte blocks from the effect data. parseData fills slots 0, 1 and 3; slot 2
     * stays null.
     */
    private byte[][] frameBuffers = new byte[4][];
    private byte[] frameSequence; 

    private byte[] frameOffsets = new byte[4];
    /**
     * Seconds to wait before a looping effect restarts; 0 restarts at once.
     */
    private byte loopDelay; // delay loop
    /**
     * Set once effect data is parsed. Until then every draw and advanceFrame call retries the load
     * instead of running.
     */
    private boolean loaded; // load xong chưa?
    /**
     * Cache key, used as a decimal string, and the id sent to Dispatcher when the data is missing.
     */
    public short effectId = 0;
    /**
     * Shared by all instances. clears sets it to null, so cinitclone must run again before any
     * instance is constructed.
     */
    public static Cache cache;
    /**
     * 1 plays the sequence once, 2 repeats it until expireTime, 3 loops with loopDelay;
     * advanceFrame switches on this value.
     */
    private byte mode = 0;
    /**
     * Fixed screen position used by draw and drawSecondary; only the third constructor sets it.
     */
    private int offsetX;
    private int offsetY;
    public byte flags;
    /**
     * Smallest absolute y offset over all frame entries. At 50 or more, the two methods that take
     * a position lift the effect 8 pixels when pos is 62.
     */
    private int level = 0;
    /**
     * Set by advanceFrame when a play-once sequence wraps or a timed effect expires. It is never
     * cleared in this class, so callers read it to drop the player.
     */
    public boolean finished; // đã vẽ xong chưa
    /**
     * Time of the last loop restart in mode 3. It starts at 0, so the first restart happens
     * immediately.
     */
    private long cycleStart; // looptime
    /**
     * Absolute deadline for mode 2: the current time plus the requested milliseconds.
     */
    private long expireTime; // time hết hạn

    static {
        Static.regClass(91);
        cinitclone();
    }

    /**
     * Creates an empty shared cache; this is also how the cache is restored after clears.
     */
    public static void cinitclone() {
        cache = new Cache();
    }

    /**
     * @param mode -1: loop, 0: chạy 1 lần, khác: chạy theo thời gian (ms)
     */
    public EffectPlayer(short skillId, int mode) {
        // -1 selects looping, 0 a single pass, and any other value a run of that many
        // milliseconds; for example 3000 sets expireTime to now + 3000.
        if (mode == -1) {
            this.mode = 3;// loop
        } else if (mode == 0) {
            this.mode = 1;// 1 lan
        } else {
            this.mode = 2;// tgian
            expireTime = System.currentTimeMillis() + mode;
        }
        effectId = skillId;
        // Loading starts at once. If the data is not cached yet, drawing waits for later
        // ensureLoaded calls.
        loadFromCache();
    }

    /**
     * Uses the same mode mapping as the first constructor, and also stores flags and the delay
     * between loops.
     */
    public EffectPlayer(short iconId, int ms, byte flags, byte loopDelay) {
        mode = 0;
        effectId = iconId;
        this.flags = flags;
        this.loopDelay = loopDelay;
        if (ms == -1) {
            mode = 3; // loop
        } else if (ms == 0) {
            mode = 1; // 1 lan
        } else {
            mode = 2; // time
            expireTime = System.currentTimeMillis() + ms;
        }
        loadFromCache();
    }

    /**
     * dùng cho chạy theo pos người
     */
    public EffectPlayer(short skillId, int x, int y) {
        // The offsets become the fixed screen position used by draw and drawSecondary.
        effectId = skillId;
        offsetX = x;
        offsetY = y;

        mode = 1; // play 1 lan
        loadFromCache();
    }

    /**
     * Decodes the effect bytes in this order: the sprite rectangle count and records, the frame
     * group count and entries, the frame sequence, one ignored byte, three length-prefixed blocks,
     * then three offset bytes. Any read failure is swallowed, leaving whatever was decoded so far.
     */
    private void parseData(byte[] sdata) {
        if (sdata == null) {
            return;
        }
        int i;
        int j;
        int k;
        int lenEffData;
        int j4;
        int lenSequence;
        DataInputStream dis = null;
        try {
            // Clearing first makes a repeated parse replace the earlier frames instead of
            // appending to them.
            frames.clear();
            spriteData = null;
            dis = new DataInputStream(new ByteArrayInputStream(sdata));
            lenEffData = dis.readByte();
            spriteData = new StatTable[lenEffData];
            for (i = 0; i < lenEffData; i++) {
                // Each rectangle is five unsigned bytes, so every value lies between 0 and 255.
                spriteData[i] = new StatTable(dis.readUnsignedByte(), dis.readUnsignedByte(), dis.readUnsignedByte(), dis.readUnsignedByte(), dis
                        .readUnsignedByte());
            }
            // i starts as a sentinel and ends as the smallest absolute y of all entries. With no
            // entries, level stays 10000.
            i = 10000;
            j4 = dis.readShort();
            for (j = 0; j < j4; j++) {
                // Signed byte count; a negative value makes the inner loop run zero times.
                int len = dis.readByte();

                ObjectList frontFrames = new ObjectList();
                ObjectList backFrames = new ObjectList();
                for (k = 0; k < len; k++) {
                    // Each entry is two shorts and a byte passed to the constructor, followed by
                    // the flip and layer bytes.
                    FrameEntry fi = new FrameEntry(dis.readShort(), dis.readShort(), dis.readByte());
                    fi.flip = dis.readByte();
                    fi.layer = dis.readByte();

                    // Layer 0 entries go to attackFrames, which drawFrame and draw paint. All
                    // other layers go to hitFrames, which the two secondary methods paint.
                    if (fi.layer == 0) {
                        frontFrames.add(fi);
                    } else {
                        backFrames.add(fi);
                    }
                    // Example: entries with y values -60, 52 and -70 leave i at 52.
                    if (GameMath.abs(fi.y) < i) {
                        i = GameMath.abs(fi.y);
                    }
                }

                frames.add(new FrameGroup(frontFrames, backFrames));
            }
            level = i;
            // Sequence entries are stored as shorts but truncated to byte; they index frames.
            lenSequence = dis.readUnsignedByte();
            frameSequence = new byte[lenSequence];
            for (k = 0; k < lenSequence; k++) {
                frameSequence[k] = (byte)dis.readShort();
            }

            // byte bỏ qua
            dis.readByte();

            // Three length-prefixed blocks follow; the third one goes into slot 3, not slot 2.
            int h = dis.readByte();
            frameBuffers[0] = new byte[h];
            for (i = 0; i < h; i++) {
                frameBuffers[0][i] = dis.readByte();
            }

            int g = dis.readByte();
            frameBuffers[1] = new byte[g];
            for (j = 0; j < g; j++) {
                frameBuffers[1][j] = dis.readByte();
            }

            g = dis.readByte();
            frameBuffers[3] = new byte[g];
            for (j = 0; j < g; j++) {
                frameBuffers[3][j] = dis.readByte();
            }

            // loaded is set before the offset bytes are read, so data cut short after the blocks
            // still counts as loaded.
            loaded = true;

            try {
                frameOffsets[0] = (byte)(frameBuffers[0].length - 7);
                frameOffsets[1] = (byte)(frameBuffers[1].length - 7);
                frameOffsets[2] = (byte)(frameBuffers[3].length - 7);
                frameOffsets[3] = (byte)(frameBuffers[3].length - 7);
            } catch (Exception e) {
            }

            // The stream's three offset bytes become the final values; slot 3 repeats slot 2.
            frameOffsets[0] = dis.readByte();
            frameOffsets[1] = dis.readByte();
            frameOffsets[2] = dis.readByte();
            frameOffsets[3] = frameOffsets[2];

        } catch (Exception e) {
        } finally {
            // If an exception is thrown before dis is assigned, close is called on null; that
            // exception is caught here.
            try {
                dis.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The first call for an effect id stores an empty placeholder and requests the bytes.
     * parseEntry fills that placeholder when they arrive, and a later call parses them. While the
     * placeholder stays in the cache, the request is not sent again.
     */
    private void loadFromCache() {
        CacheEntry ce = (CacheEntry)cache.get(effectId + ""); // skill nnay load lan dau
        if (ce == null) { // load lan dau
            ce = new CacheEntry();
            cache.put(effectId + "", ce);
            Dispatcher.getInstance().requestData((byte)0, effectId);
        }
        // ce cannot be null at this point; the data check waits until parseEntry has filled the
        // entry.
        if ((ce != null) && (ce.data != null)) {
            ce.lastUsed = GameState2.timestamp / 1000;
            parseData(ce.data);
            loaded = true;
        }
    }

    /**
     * Returns true only if the data was loaded before this call. A load that succeeds during this
     * call still returns false, so the caller skips this one draw or step.
     */
    private boolean ensureLoaded() {
        if (loaded) {
            return true;
        }
        loadFromCache();
        return false;
    }

    /**
     * @param pos pos == 62 và level >= 50 thì vẽ cao lên 8px
     */
    public final void drawFrame(Painter g, int x, int y, int pos) {
        // Paints the layer-0 entries of the current frame group at x, y plus each entry's own
        // offset.
        if (!ensureLoaded()) {
            return;
        }
        // A looping effect between cycles has frameIndex -1 and draws nothing.
        if ((mode == 3) && (frameIndex == -1)) {
            return;
        }
        // Skips drawing when a sequence value points past the parsed groups.
        if (frameIndex >= frames.size()) {
            return;
        }
        FrameGroup ft = (FrameGroup)frames.get(frameIndex);
        try {
            ObjectList frameList = ft.attackFrames;
            Image img;
            short x1;
            int w;
            int h;
            short x2;
            short y2;
            FrameEntry fi;
            StatTable s;
            for (int i = 0; i < frameList.size(); i++) {
                fi = (FrameEntry)frameList.get(i);
                s = spriteData[fi.spriteIndex];
                // Every entry uses the same effect image; only the rectangle taken from spriteData
                // differs.
                img = currentImage();
                if ((img == null) || (img.data == null)) {
                    continue;
                }
                x1 = fi.x;
                w = s.endX;

                h = s.endY;
                x2 = s.startX;
                y2 = s.startY;
                // Clamps the source region to the image. A start beyond an edge falls back to 0,
                // and an oversized region is cut to fit. Example: image width 100, startX 90 and
                // endX 20 give w = 10.
                if (x2 > Image.width(img.data)) {
                    x2 = 0;
                }
                if (y2 > Image.height(img.data)) {
                    y2 = 0;
                }
                if ((x2 + w) > Image.width(img.data)) {
                    w = Image.width(img.data) - x2;
                }
                if ((y2 + h) > Image.height(img.data)) {
                    h = Image.height(img.data) - y2;
                }
                int lift = 0;
                // Example: entries whose smallest absolute y is 55 give level 55, so at pos 62
                // every entry is drawn 8 pixels higher.
                if (pos == 62 && level >= 50) {
                    lift = -8;
                }

                // A flip value of 1 selects transform 2; any other value selects 0.
                g.drawRegion(img, x2, y2, w, h, fi.flip == 1 ? 2 : 0, (x + x1), (y + fi.y + lift), 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Works like drawFrame, but draws at the fixed offsetX, offsetY and applies no lift.
     */
    public final void draw(Painter g) {
        if (!ensureLoaded()) {
            return;
        }
        if ((mode == 3) && (frameIndex == -1)) {
            return;
        }
        if (frameIndex >= frames.size()) {
            return;
        }
        FrameGroup ft = (FrameGroup)frames.get(frameIndex);
        try {
            ObjectList frameList = ft.attackFrames;
            Image img;
            short x1;
            int w;
            int h;
            short x2;
            short y2;
            FrameEntry fi;
            StatTable s;
            for (int i = 0; i < frameList.size(); i++) {
                fi = (FrameEntry)frameList.get(i);
                s = spriteData[fi.spriteIndex];
                img = currentImage();
                if ((img == null) || (img.data == null)) {
                    continue;
                }
                x1 = fi.x;
                w = s.endX;

                h = s.endY;
                x2 = s.startX;
                y2 = s.startY;
                if (x2 > Image.width(img.data)) {
                    x2 = 0;
                }
                if (y2 > Image.height(img.data)) {
                    y2 = 0;
                }
                if ((x2 + w) > Image.width(img.data)) {
                    w = Image.width(img.data) - x2;
                }
                if ((y2 + h) > Image.height(img.data)) {
                    h = Image.height(img.data) - y2;
                }

                g.drawRegion(img, x2, y2, w, h, fi.flip == 1 ? 2 : 0, (offsetX + x1), (offsetY + fi.y), 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Works like drawFrame, including the lift, but paints hitFrames, the entries with a nonzero
     * layer. Exceptions here are swallowed without printing.
     */
    public final void drawSecondaryAt(Painter g, int x, int y, int pos) {
        if (!ensureLoaded()) {
            return;
        }
        if ((mode == 3) && (frameIndex == -1)) {
            return;
        }
        if (frameIndex >= frames.size()) {
            return;
        }
        FrameGroup ft = (FrameGroup)frames.get(frameIndex);
        try {
            ObjectList frameList = ft.hitFrames;
            Image img;
            short x1;
            int w;
            int h;
            short x2;
            short y2;
            FrameEntry fi;
            StatTable s;

            for (int i = 0; i < frameList.size(); i++) {
                fi = (FrameEntry)frameList.get(i);
                s = spriteData[fi.spriteIndex];
                img = currentImage();
                if ((img == null) || (img.data == null)) {
                    continue;
                }
                x1 = fi.x;
                w = s.endX;

                h = s.endY;
                x2 = s.startX;
                y2 = s.startY;
                if (x2 > Image.width(img.data)) {
                    x2 = 0;
                }
                if (y2 > Image.height(img.data)) {
                    y2 = 0;
                }
                if ((x2 + w) > Image.width(img.data)) {
                    w = Image.width(img.data) - x2;
                }
                if ((y2 + h) > Image.height(img.data)) {
                    h = Image.height(img.data) - y2;
                }
                int lift = 0;
                if (pos == 62 && level >= 50) {
                    lift = -8;
                }
                g.drawRegion(img, x2, y2, w, h, fi.flip == 1 ? 2 : 0, (x + x1), (y + fi.y + lift), 0);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Works like draw, painting hitFrames at offsetX, offsetY with no lift.
     */
    public final void drawSecondary(Painter g) {
        if (!ensureLoaded()) {
            return;
        }
        if ((mode == 3) && (frameIndex == -1)) {
            return;
        }
        if (frameIndex >= frames.size()) {
            return;
        }
        FrameGroup ft = (FrameGroup)frames.get(frameIndex);
        try {
            ObjectList frameList = ft.hitFrames;
            Image img;
            short x1;
            int w;
            int h;
            short x2;
            short y2;
            FrameEntry fi;
            StatTable s;

            for (int i = 0; i < frameList.size(); i++) {
                fi = (FrameEntry)frameList.get(i);
                s = spriteData[fi.spriteIndex];
                img = currentImage();
                if ((img == null) || (img.data == null)) {
                    continue;
                }
                x1 = fi.x;
                w = s.endX;

                h = s.endY;
                x2 = s.startX;
                y2 = s.startY;
                if (x2 > Image.width(img.data)) {
                    x2 = 0;
                }
                if (y2 > Image.height(img.data)) {
                    y2 = 0;
                }
                if ((x2 + w) > Image.width(img.data)) {
                    w = Image.width(img.data) - x2;
                }
                if ((y2 + h) > Image.height(img.data)) {
                    h = Image.height(img.data) - y2;
                }
                g.drawRegion(img, x2, y2, w, h, fi.flip == 1 ? 2 : 0, (offsetX + x1), (offsetY + fi.y), 0);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Looks up this effect's shared cache entry, refreshes its lastUsed and returns its image. A
     * null cache or a missing entry throws, and the draw methods catch that exception.
     */
    private Image currentImage() {
        ((CacheEntry)cache.get(effectId + "")).lastUsed = GameState2.timestamp / 1000;
        return ((CacheEntry)cache.get(effectId + "")).image;
    }

    /**
     * Decodes a received effect file: a short id, a short data length, that many data bytes, then
     * the rest as image bytes. It fills only an entry that loadFromCache has already registered;
     * otherwise it returns null. Once decoding succeeds, it saves the whole file under
     * DataSkillEff plus the id, whether or not an entry was found.
     */
    public static CacheEntry parseEntry(byte[] iconFile) {
        DataInputStream dis;
        CacheEntry ce = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(iconFile);
            dis = new DataInputStream(bis);
            short iconId = dis.readShort();
            int len = dis.readShort();
            byte[] data = new byte[len];
            dis.read(data);
            // On a byte-array stream, available() is the number of bytes left, so the image takes
            // everything after the data.
            byte[] imgData = new byte[dis.available()];
            dis.read(imgData);
            ce = (CacheEntry)cache.get(iconId + "");
            if (ce != null) {
                ce.data = data;
                ce.image = Image.fromBytes(imgData);
                ce.lastUsed = GameState2.timestamp / 1000;
            }
            try {

                GameMath.saveData("DataSkillEff" + iconId, iconFile);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
        }
        return ce;
    }

    /**
     * Moves to the next sequence entry according to mode. Nothing happens until the data is loaded
     * and frames exist. Exceptions are swallowed and leave frameIndex unchanged.
     */
    public final void advanceFrame() {
        if (!ensureLoaded()) {
            return;
        }
        int fs = frames.size();
        if (fs <= 0) {
            return;
        }
        try {
            switch (mode) {
            case 0: // La dk khong dung den
                this.sequenceIndex++;
                if (sequenceIndex > frameSequence.length) {
                    finished = true;
                    sequenceIndex = 0;
                }
                this.frameIndex = frameSequence[sequenceIndex];
                break;
            case 1: // Play 1 lan
                // Passing the end restarts the index at 0 and sets finished, but playback does not
                // stop.
                sequenceIndex++;
                if (sequenceIndex > frameSequence.length) {
                    sequenceIndex = 0;
                    finished = true;
                }
                this.frameIndex = frameSequence[sequenceIndex];
                break;
            case 2: // Play lap lai
                sequenceIndex++;
                if (sequenceIndex > frameSequence.length) {
                    sequenceIndex = 0;
                }
                // Keeps repeating the sequence and sets finished once the current time passes
                // expireTime.
                if ((expireTime - System.currentTimeMillis()) < 0) {
                    finished = true;
                }
                this.frameIndex = frameSequence[sequenceIndex];
                break;
            case 3: // Play va LOOP
                sequenceIndex++;
                if (sequenceIndex > frameSequence.length) {
                    // Example: with loopDelay 2, the loop restarts only after more than 2000 ms
                    // since cycleStart. Until then sequenceIndex stays past the end and frameIndex
                    // is -1.
                    if (loopDelay > 0) { // co thoi gian lap lai
                        if ((System.currentTimeMillis() - cycleStart) > (loopDelay * 1000)) {
                            cycleStart = System.currentTimeMillis();
                            sequenceIndex = 0;
                        }
                    } else {
                        sequenceIndex = 0;
                    }
                }
                if (sequenceIndex < frameSequence.length) {
                    this.frameIndex = frameSequence[sequenceIndex];
                } else { // the end
                    frameIndex = -1;
                }
                break;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Drops the shared cache; cinitclone must run before any instance loads again.
     */
    public static void clears() {
        cache = null;
    }

};
