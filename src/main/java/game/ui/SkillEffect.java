/*
 * Plays a frame-based sprite effect identified by effectId, whose frame bytes and sprite sheet are
 * kept in a static cache shared by all instances and keyed by the id's decimal string. On first
 * use, loadEffect puts an empty SkillData there and asks Network2 for the data. parseEffectData
 * later fills that entry from a received packet, and a later ensureLoaded call parses the frames.
 * advance steps through the frame sequence according to the mode chosen at construction. The four
 * draw methods blit the current frame's first or second record list from the cached image.
 */
package game.ui;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class SkillEffect {
    /**
     * Frame drawn now. In mode 3, -1 means nothing is drawn while waiting between loops.
     */
    private byte frameIndex;
    private byte sequenceIndex;
    private ObjectList frames = new ObjectList();
    private SpriteTable[] spriteParts;
    /**
     * parseFrames fills only slots 0, 1 and 3.
     */
    private byte[][] dataBlocks = new byte[4][];
    private byte[] sequence;
    private byte[] partOffsets = new byte[4];
    /**
     * Seconds to wait between loops in mode 3; 0 or less restarts at once.
     */
    private byte loopDelay;
    private boolean loaded;
    public short effectId;
    /**
     * Maps an effect id string to its SkillData. An entry with null frameData means the data was
     * requested but has not yet arrived.
     */
    public static HashTable cache;
    /**
     * Playback mode: 0 and 1 play one pass, 2 plays until endTime, 3 loops.
     */
    private byte mode;
    private int offsetX;
    private int offsetY;
    public byte layer;
    /**
     * Smallest absolute record y across all frames, or 10000 when there are no records. With id
     * 62, values of 50 or more lift drawing by 8.
     */
    private int minOffsetY;
    public boolean finished;
    /**
     * Time of the last mode-3 loop restart. It starts at 0, so the first wait ends immediately.
     */
    private long modeStartTime;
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
     * A duration of -1 loops (mode 3), 0 plays once (mode 1), and a positive value plays for that
     * many milliseconds (mode 2); for example, 1500 sets endTime 1.5 s ahead. Loading starts at
     * once.
     */
    public SkillEffect(short effectId, int duration) {
        new ObjectList();
        minOffsetY = 0;
        this.effectId = 0;
        mode = 0;
        this.effectId = effectId;
        if (duration == -1) {
            mode = 3;
        } else if (duration == 0) {
            mode = 1;
        } else {
            mode = 2;
            endTime = System.currentTimeMillis() + duration;
        }
        loadEffect();
    }

    /**
     * Same duration rules as the two-argument constructor, and it also stores the draw layer and
     * the loop delay.
     */
    public SkillEffect(short effectId, int duration, byte layer, byte loopDelay) {
        new ObjectList();
        this.effectId = 0;
        mode = 0;
        minOffsetY = 0;
        this.effectId = effectId;
        this.layer = layer;
        this.loopDelay = loopDelay;
        if (duration == -1) {
            mode = 3;
        } else if (duration == 0) {
            mode = 1;
        } else {
            mode = 2;
            endTime = System.currentTimeMillis() + duration;
        }
        loadEffect();
    }

    /**
     * Always plays once, and stores the offsets that drawAtPosition and drawExtraAtPosition use.
     */
    public SkillEffect(short effectId, int offsetX, int offsetY) {
        new ObjectList();
        this.effectId = 0;
        mode = 0;
        minOffsetY = 0;
        this.effectId = effectId;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        mode = 1;
        loadEffect();
    }

    // Reads sprite parts, frames, the frame sequence and the part offset blocks.
    private void parseFrames(byte[] data) {
        if (data == null) {
            return;
        }
        DataInputStream s = null;
        try {
            frames.clear();
            spriteParts = null;
            s = new DataInputStream(new ByteArrayInputStream(data));
            // Each part is built from five unsigned bytes. Each frame has a byte record count;
            // each record has two shorts and a byte for FrameRecord, then flip and layer bytes.
            // Layer 0 goes to the pair's first list.
            int p = s.readByte();
            spriteParts = new SpriteTable[p];
            for (int i = 0; i < p; i++) {
                spriteParts[i] = new SpriteTable(s.readUnsignedByte(), s.readUnsignedByte(), s.readUnsignedByte(), s.readUnsignedByte(), s.readUnsignedByte());
            }
            int minY = 10000;
            int frameCount = s.readShort();
            for (int q = 0; q < frameCount; q++) {
                byte recordCount = s.readByte();
                ObjectList layer0 = new ObjectList();
                ObjectList layer1 = new ObjectList();
                for (int j = 0; j < recordCount; j++) {
                    FrameRecord f = new FrameRecord(s.readShort(), s.readShort(), s.readByte());
                    f.flip = s.readByte();
                    f.layer = s.readByte();
                    if (f.layer == 0) {
                        layer0.add(f);
                    } else {
                        layer1.add(f);
                    }
                    if (MathUtil.abs(f.y) < minY) {
                        minY = MathUtil.abs(f.y);
                    }
                }
                frames.add(new FramePair(layer0, layer1));
            }
            minOffsetY = minY;
            // The length is an unsigned byte; each entry is read as a short and narrowed to a
            // byte.
            short r = (short) s.readUnsignedByte();
            sequence = new byte[r];
            for (int k = 0; k < r; k++) {
                sequence[k] = (byte) s.readShort();
            }
            // One byte is skipped, then three byte-length-prefixed blocks fill slots 0, 1 and 3.
            s.readByte();
            byte size = s.readByte();
            dataBlocks[0] = new byte[size];
            for (int r2 = 0; r2 < size; r2++) {
                dataBlocks[0][r2] = s.readByte();
            }
            size = s.readByte();
            dataBlocks[1] = new byte[size];
            for (int r22 = 0; r22 < size; r22++) {
                dataBlocks[1][r22] = s.readByte();
            }
            size = s.readByte();
            dataBlocks[3] = new byte[size];
            for (int r23 = 0; r23 < size; r23++) {
                dataBlocks[3][r23] = s.readByte();
            }
            loaded = true;
            try {
                partOffsets[0] = (byte) (dataBlocks[0].length - 7);
                partOffsets[1] = (byte) (dataBlocks[1].length - 7);
                partOffsets[2] = (byte) (dataBlocks[3].length - 7);
                partOffsets[3] = (byte) (dataBlocks[3].length - 7);
            } catch (Exception e) {
            }
            // The offsets derived above are replaced by three stream bytes; part 3 copies part 2.
            partOffsets[0] = s.readByte();
            partOffsets[1] = s.readByte();
            partOffsets[2] = s.readByte();
            partOffsets[3] = partOffsets[2];
            try {
                s.close();
            } catch (Exception e2) {
            }
        } catch (Exception e3) {
            try {
                s.close();
            } catch (Exception e4) {
            }
        } catch (Throwable th) {
            try {
                s.close();
            } catch (Exception e5) {
            }
            throw th;
        }
    }

    /**
     * The first lookup for an id creates the cache entry and sends one request; later calls find
     * the entry and do not request again. Once frameData is present, it stamps lastUsed in seconds
     * and parses.
     */
    private void loadEffect() {
        SkillData v = (SkillData) cache.get(new StringBuffer(String.valueOf(effectId)).toString());
        if (v == null) {
            v = new SkillData();
            cache.put(new StringBuffer(String.valueOf(effectId)).toString(), v);
            Network2.getInstance().requestEffectData((byte) 0, effectId);
        }
        if (v != null && v.frameData != null) {
            v.lastUsed = GameState.currentTime / 1000;
            parseFrames(v.frameData);
            loaded = true;
        }
    }

    /**
     * Returns false even on the call that completes loading, so a newly loaded effect only draws
     * and advances from the next call on.
     */
    private boolean ensureLoaded() {
        if (loaded) {
            return true;
        }
        loadEffect();
        return false;
    }

    /**
     * Draws the current frame's first record list at the given offsets. Each part's source
     * rectangle is clipped to the sheet: an origin past the edge resets to 0, and the width or
     * height shrinks to fit. For example, x 90 and width 20 on a 100-wide sheet draw 10 wide. Flip
     * 1 maps to transform 2.
     */
    public final void drawAt(ScreenCanvas g, int offsetX, int offsetY, int id) {
        if (!ensureLoaded()) {
            return;
        }
        if (mode == 3 && frameIndex == -1) {
            return;
        }
        if (frameIndex < frames.size()) {
            FramePair p = (FramePair) frames.get(frameIndex);
            try {
                ObjectList objectList = p.first;
                for (int i = 0; i < objectList.size(); i++) {
                    FrameRecord s = (FrameRecord) objectList.get(i);
                    SpriteTable f = spriteParts[s.partIndex];
                    Bitmap imgEff = getImage();
                    if (imgEff != null && imgEff.image != null) {
                        int s2 = s.x;
                        int w = f.width;
                        int h = f.height;
                        int xImg = f.x;
                        int yImg = f.y;
                        if (xImg > Bitmap.getWidth(imgEff.image)) {
                            xImg = 0;
                        }
                        if (yImg > Bitmap.getHeight(imgEff.image)) {
                            yImg = 0;
                        }
                        if (xImg + w > Bitmap.getWidth(imgEff.image)) {
                            w = Bitmap.getWidth(imgEff.image) - xImg;
                        }
                        if (yImg + h > Bitmap.getHeight(imgEff.image)) {
                            h = Bitmap.getHeight(imgEff.image) - yImg;
                        }
                        int adjustedOffsetY = 0;
                        if (id == 62 && minOffsetY >= 50) {
                            adjustedOffsetY = -8;
                        }
                        g.drawImageRegion(imgEff, xImg, yImg, w, h, s.flip == 1 ? 2 : 0, s2 + offsetX, s.y + offsetY + adjustedOffsetY, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                new StringBuffer(" loi tai e  ").append(this.effectId).toString();
            }
        }
    }

    /**
     * Same as drawAt, but uses the offsets stored by the three-argument constructor and applies no
     * id adjustment.
     */
    public final void drawAtPosition(ScreenCanvas g) {
        if (!ensureLoaded()) {
            return;
        }
        if (mode == 3 && frameIndex == -1) {
            return;
        }
        if (frameIndex < frames.size()) {
            FramePair p = (FramePair) frames.get(frameIndex);
            try {
                ObjectList objectList = p.first;
                for (int i = 0; i < objectList.size(); i++) {
                    FrameRecord s = (FrameRecord) objectList.get(i);
                    SpriteTable f = spriteParts[s.partIndex];
                    Bitmap b = getImage();
                    if (b != null && b.image != null) {
                        int s2 = s.x;
                        int w = f.width;
                        int h = f.height;
                        int xImg = f.x;
                        int yImg = f.y;
                        if (xImg > Bitmap.getWidth(b.image)) {
                            xImg = 0;
                        }
                        if (yImg > Bitmap.getHeight(b.image)) {
                            yImg = 0;
                        }
                        if (xImg + w > Bitmap.getWidth(b.image)) {
                            w = Bitmap.getWidth(b.image) - xImg;
                        }
                        if (yImg + h > Bitmap.getHeight(b.image)) {
                            h = Bitmap.getHeight(b.image) - yImg;
                        }
                        g.drawImageRegion(b, xImg, yImg, w, h, s.flip == 1 ? 2 : 0, offsetX + s2, offsetY + s.y, 0);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                new StringBuffer(" loi tai e  ").append(this.effectId).toString();
            }
        }
    }

    /**
     * Same as drawAt for the second record list (non-zero layers); errors are swallowed without a
     * trace.
     */
    public final void drawExtraAt(ScreenCanvas g, int offsetX, int offsetY, int id) {
        if (!ensureLoaded()) {
            return;
        }
        if (mode == 3 && frameIndex == -1) {
            return;
        }
        if (frameIndex < frames.size()) {
            FramePair p = (FramePair) frames.get(frameIndex);
            try {
                ObjectList objectList = p.second;
                for (int i = 0; i < objectList.size(); i++) {
                    FrameRecord s = (FrameRecord) objectList.get(i);
                    SpriteTable f = spriteParts[s.partIndex];
                    Bitmap b = getImage();
                    if (b != null && b.image != null) {
                        int s2 = s.x;
                        int w = f.width;
                        int h = f.height;
                        int xImg = f.x;
                        int yImg = f.y;
                        if (xImg > Bitmap.getWidth(b.image)) {
                            xImg = 0;
                        }
                        if (yImg > Bitmap.getHeight(b.image)) {
                            yImg = 0;
                        }
                        if (xImg + w > Bitmap.getWidth(b.image)) {
                            w = Bitmap.getWidth(b.image) - xImg;
                        }
                        if (yImg + h > Bitmap.getHeight(b.image)) {
                            h = Bitmap.getHeight(b.image) - yImg;
                        }
                        int adjustedOffsetY = 0;
                        if (id == 62 && minOffsetY >= 50) {
                            adjustedOffsetY = -8;
                        }
                        g.drawImageRegion(b, xImg, yImg, w, h, s.flip == 1 ? 2 : 0, s2 + offsetX, s.y + offsetY + adjustedOffsetY, 0);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Second-list counterpart of drawAtPosition, using the stored offsets.
     */
    public final void drawExtraAtPosition(ScreenCanvas g) {
        if (!ensureLoaded()) {
            return;
        }
        if (mode == 3 && frameIndex == -1) {
            return;
        }
        if (frameIndex < frames.size()) {
            FramePair p = (FramePair) frames.get(frameIndex);
            try {
                ObjectList objectList = p.second;
                for (int i = 0; i < objectList.size(); i++) {
                    FrameRecord s = (FrameRecord) objectList.get(i);
                    SpriteTable f = spriteParts[s.partIndex];
                    Bitmap b = getImage();
                    if (b != null && b.image != null) {
                        int s2 = s.x;
                        int w = f.width;
                        int h = f.height;
                        int xImg = f.x;
                        int yImg = f.y;
                        if (xImg > Bitmap.getWidth(b.image)) {
                            xImg = 0;
                        }
                        if (yImg > Bitmap.getHeight(b.image)) {
                            yImg = 0;
                        }
                        if (xImg + w > Bitmap.getWidth(b.image)) {
                            w = Bitmap.getWidth(b.image) - xImg;
                        }
                        if (yImg + h > Bitmap.getHeight(b.image)) {
                            h = Bitmap.getHeight(b.image) - yImg;
                        }
                        g.drawImageRegion(b, xImg, yImg, w, h, s.flip == 1 ? 2 : 0, offsetX + s2, offsetY + s.y, 0);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the cache entry that loadEffect created, and refreshes its lastUsed in seconds.
     */
    private Bitmap getImage() {
        SkillData v = (SkillData) cache.get(new StringBuffer(String.valueOf(effectId)).toString());
        v.lastUsed = GameState.currentTime / 1000;
        return v.image;
    }

    /**
     * Packet layout: a short id, a short length and that many frame bytes, with the rest as image
     * bytes. Only an entry already in the cache is filled, so ids never requested return null. The
     * raw packet is still passed to MathUtil.saveData under "DataSkillEff" plus the id, for
     * example "DataSkillEff12". Any read error returns whatever entry was found, or null.
     */
    public static SkillData parseEffectData(byte[] arrFrameData) {
        SkillData v = null;
        try {
            ByteArrayInputStream intsdrame = new ByteArrayInputStream(arrFrameData);
            DataInputStream ds = new DataInputStream(intsdrame);
            short id = ds.readShort();
            byte[] arrData = new byte[ds.readShort()];
            ds.read(arrData);
            byte[] arrPart = new byte[ds.available()];
            ds.read(arrPart);
            v = (SkillData) cache.get(new StringBuffer(String.valueOf(id)).toString());
            if (v != null) {
                v.frameData = arrData;
                v.image = Bitmap.fromBytes(arrPart);
                v.lastUsed = GameState.currentTime / 1000;
            }
            try {
                MathUtil.saveData(new StringBuffer("DataSkillEff").append(id).toString(), arrFrameData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e4) {
        }
        return v;
    }

    public final void advance() {
        if (!ensureLoaded()) {
            return;
        }
        if (frames.size() <= 0) {
            return;
        }
        try {
            switch (mode) {
                case 0:
                    // Modes 0 and 1 wrap to 0 and set finished after running past the end.
                    sequenceIndex = (byte) (sequenceIndex + 1);
                    if (sequenceIndex > sequence.length) {
                        finished = true;
                        sequenceIndex = 0;
                    }
                    frameIndex = sequence[sequenceIndex];
                    return;
                case 1:
                    sequenceIndex = (byte) (sequenceIndex + 1);
                    if (sequenceIndex > sequence.length) {
                        sequenceIndex = 0;
                        finished = true;
                    }
                    frameIndex = sequence[sequenceIndex];
                    return;
                // Mode 2 keeps looping and sets finished once endTime has passed.
                case 2:
                    sequenceIndex = (byte) (sequenceIndex + 1);
                    if (sequenceIndex > sequence.length) {
                        sequenceIndex = 0;
                    }
                    if (endTime - System.currentTimeMillis() < 0) {
                        finished = true;
                    }
                    frameIndex = sequence[sequenceIndex];
                    return;
                // Past the end, mode 3 restarts only after loopDelay seconds since modeStartTime.
                // Until then frameIndex is -1, so the draw methods skip.
                case 3:
                    sequenceIndex = (byte) (sequenceIndex + 1);
                    if (sequenceIndex > sequence.length) {
                        if (loopDelay > 0) {
                            if (System.currentTimeMillis() - modeStartTime > loopDelay * 1000) {
                                modeStartTime = System.currentTimeMillis();
                                sequenceIndex = 0;
                            }
                        } else {
                            sequenceIndex = 0;
                        }
                    }
                    if (sequenceIndex < sequence.length) {
                        frameIndex = sequence[sequenceIndex];
                        return;
                    } else {
                        frameIndex = -1;
                        return;
                    }
                default:
                    return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Drops the shared cache; cinitclone builds a new one.
     */
    public static void clears() {
        cache = null;
    }
}
