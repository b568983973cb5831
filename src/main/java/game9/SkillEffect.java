/*
 * Plays a frame animation for an effect id, whose layout bytes and image sit in a shared cache
 * keyed by the id as a string. On first use the constructor's load call creates an empty cache
 * entry and requests the data from the network. When the reply arrives, parseCacheEntry fills that
 * entry, and a later ensureLoaded call parses it. advanceFrame steps through the frame sequence by
 * the mode the constructor chose, and the draw methods paint the current frame's primary or
 * secondary cells, either at a given point or at the stored offset.
 */
package game9;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class SkillEffect {
    /**
     * Shared by every effect; keys are effectId as a decimal string, and each access stamps the
     * entry's lastUsed in seconds.
     */
    public static KeyedStore cache;
    public boolean finished;
    public short effectId;
    public byte priority;
    private boolean loaded;
    private ObjectList frameGroups;
    private TableLoader[] parts;
    private byte[] sequence;
    /**
     * Index into frameGroups of the frame to draw; -1 in looping mode hides the effect between
     * loops.
     */
    private byte frame;
    private byte sequenceIndex;
    /**
     * 1 plays once, 2 runs until endTime, and 3 loops; only the constructors assign it.
     */
    private byte mode;
    private byte[][] partData;
    private byte[] partOffsets;
    private int offsetX;
    private int offsetY;
    /**
     * Smallest absolute cell y over all frames. drawAt and drawSecondAt lift the effect by 8 when
     * this is 50 or more and kind is 62.
     */
    private int heightLimit;
    private long endTime;
    /**
     * Minimum seconds between restarts in looping mode; 0 or less restarts immediately.
     */
    private byte loopSeconds;
    private long lastLoopTime;

    // duration -1 loops, 0 plays once, otherwise lasts the given milliseconds
    public SkillEffect(short effectId, int duration) {
        this.frameGroups = new ObjectList();
        this.partData = new byte[4][];
        this.partOffsets = new byte[4];
        this.effectId = 0;
        this.mode = 0;
        this.heightLimit = 0;
        this.effectId = effectId;
        if (duration == -1) {
            this.mode = 3;
        } else if (duration == 0) {
            this.mode = 1;
        } else {
            this.mode = 2;
            // endTime is absolute wall-clock milliseconds; a duration of 1500 ends 1.5 seconds
            // after construction.
            this.endTime = System.currentTimeMillis() + (long) duration;
        }

        this.load();
    }

    /**
     * Same duration rules as above, plus a priority and the pause used between loops in mode 3.
     */
    public SkillEffect(short effectId, int duration, byte priority, byte loopSeconds) {
        this.frameGroups = new ObjectList();
        this.partData = new byte[4][];
        this.partOffsets = new byte[4];
        this.effectId = 0;
        this.mode = 0;
        this.heightLimit = 0;
        this.effectId = effectId;
        this.priority = priority;
        this.loopSeconds = loopSeconds;
        if (duration == -1) {
            this.mode = 3;
        } else if (duration == 0) {
            this.mode = 1;
        } else {
            this.mode = 2;
            this.endTime = System.currentTimeMillis() + (long) duration;
        }

        this.load();
    }

    /**
     * Plays once and is placed by the given offsets when drawn with draw or drawSecond.
     */
    public SkillEffect(short effectId, int offsetX, int offsetY) {
        this.frameGroups = new ObjectList();
        this.partData = new byte[4][];
        this.partOffsets = new byte[4];
        this.effectId = 0;
        this.mode = 0;
        this.heightLimit = 0;
        this.effectId = effectId;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.mode = 1;
        this.load();
    }

    /**
     * Reads the layout: a part count with five unsigned bytes per part, then a group count with
     * each group's cells sorted by layer, then the frame sequence, three byte arrays and three
     * offsets. Read errors are caught and ignored, so whatever was parsed before the failure is
     * kept.
     */
    private void parseData(byte[] data) {
        if (data == null) {
            return;
        }
        DataInputStream input = null;
        try {
            // Clearing first means a second parse replaces the frames instead of adding to them.
            this.frameGroups.clear();
            this.parts = null;
            input = new DataInputStream(new ByteArrayInputStream(data));
            byte partCount = input.readByte();
            this.parts = new TableLoader[partCount];

            for (int partIndex = 0; partIndex < partCount; ++partIndex) {
                this.parts[partIndex] = new TableLoader(input.readUnsignedByte(), input.readUnsignedByte(), input.readUnsignedByte(), input.readUnsignedByte(), input.readUnsignedByte());
            }

            // minY stays 10000 when there are no cells at all.
            int minY = 10000;
            short groupCount = input.readShort();

            for (int groupIndex = 0; groupIndex < groupCount; ++groupIndex) {
                byte cellCount = input.readByte();
                ObjectList primary = new ObjectList();
                ObjectList secondary = new ObjectList();

                for (int cellIndex = 0; cellIndex < cellCount; ++cellIndex) {
                    // Each cell reads two shorts and a byte for FrameCell, then flip and layer
                    // bytes; layer 0 goes to the primary list and any other value to the secondary
                    // list.
                    FrameCell cell = new FrameCell(input.readShort(), input.readShort(), input.readByte());
                    cell.flip = input.readByte();
                    cell.layer = input.readByte();
                    if (cell.layer == 0) {
                        primary.add(cell);
                    } else {
                        secondary.add(cell);
                    }

                    if (MathUtil.abs(cell.y) < minY) {
                        minY = MathUtil.abs(cell.y);
                    }
                }

                this.frameGroups.add(new FrameLayers(primary, secondary));
            }

            this.heightLimit = minY;
            // The sequence length is an unsigned byte, at most 255, and each entry is read as a
            // short and narrowed to a byte.
            short sequenceLength = (short) input.readUnsignedByte();
            this.sequence = new byte[sequenceLength];

            for (int index = 0; index < sequenceLength; ++index) {
                this.sequence[index] = (byte) input.readShort();
            }

            // One byte is skipped before the three length-prefixed arrays, which fill slots 0, 1
            // and 3.
            input.readByte();
            int count = input.readByte();
            this.partData[0] = new byte[count];

            for (int index = 0; index < count; ++index) {
                this.partData[0][index] = input.readByte();
            }

            count = input.readByte();
            this.partData[1] = new byte[count];

            for (int index = 0; index < count; ++index) {
                this.partData[1][index] = input.readByte();
            }

            count = input.readByte();
            this.partData[3] = new byte[count];

            for (int index = 0; index < count; ++index) {
                this.partData[3][index] = input.readByte();
            }

            // loaded is set before the offsets are read, so a stream that ends here still counts
            // as loaded.
            this.loaded = true;

            try {
                this.partOffsets[0] = (byte) (this.partData[0].length - 7);
                this.partOffsets[1] = (byte) (this.partData[1].length - 7);
                this.partOffsets[2] = (byte) (this.partData[3].length - 7);
                this.partOffsets[3] = (byte) (this.partData[3].length - 7);
            } catch (Exception ignored) {
            }

            // Values read from the stream replace the offsets just derived, and slot 3 copies slot
            // 2.
            this.partOffsets[0] = input.readByte();
            this.partOffsets[1] = input.readByte();
            this.partOffsets[2] = input.readByte();
            this.partOffsets[3] = this.partOffsets[2];
        } catch (Exception ignored) {
        } finally {
            try {
                input.close();
            } catch (Exception ignored) {
            }

        }

    }

    /**
     * On a cache miss, an empty entry is registered before the request so later calls wait for it
     * instead of requesting again. Once data has arrived, the entry is stamped and parsed.
     */
    private void load() {
        CacheEntry entry = (CacheEntry) cache.get("" + this.effectId);
        if (entry == null) {
            entry = new CacheEntry();
            cache.put("" + this.effectId, entry);
            Network.instance().request((byte) 0, this.effectId);
        }

        if (entry != null && entry.data != null) {
            entry.lastUsed = GameState.timeMs / 1000L;
            this.parseData(entry.data);
            this.loaded = true;
        }

    }

    /**
     * Returns false on any call that has to try loading, even if that attempt succeeds, so drawing
     * and advancing begin on the following call.
     */
    private boolean ensureLoaded() {
        if (this.loaded) {
            return true;
        } else {
            this.load();
            return false;
        }
    }

    /**
     * Draws the current frame's primary cells relative to (x, y). A part's frameId and offsetX
     * give the source origin and its offsetY and flags give width and height, all clipped to the
     * image. For example, a 100-wide image with source x 90 and width 20 draws width 10. A cell
     * flip of 1 becomes transform 2.
     */
    public final void drawAt(Painter painter, int x, int y, int kind) {
        if (!this.ensureLoaded()) {
            return;
        }

        if (this.mode == 3 && this.frame == -1) {
            return;
        }

        if (this.frame < this.frameGroups.size()) {
            FrameLayers layers = (FrameLayers) this.frameGroups.get(this.frame);

            try {
                ObjectList cells = layers.primaryFrames;

                for (int cellIndex = 0; cellIndex < cells.size(); ++cellIndex) {
                    FrameCell cell = (FrameCell) cells.get(cellIndex);
                    TableLoader part = this.parts[cell.partIndex];
                    ResourceLoader image;
                    if ((image = this.getPalette()) != null && image.handle != null) {
                        short cellX = cell.x;
                        int width = part.offsetY;
                        int height = part.flags;
                        short sourceX = part.frameId;
                        short sourceY = part.offsetX;
                        // A source origin beyond the image edge falls back to 0 before the size is
                        // clipped.
                        if (sourceX > ResourceLoader.widthOf(image.handle)) {
                            sourceX = 0;
                        }

                        if (sourceY > ResourceLoader.heightOf(image.handle)) {
                            sourceY = 0;
                        }

                        if (sourceX + width > ResourceLoader.widthOf(image.handle)) {
                            width = ResourceLoader.widthOf(image.handle) - sourceX;
                        }

                        if (sourceY + height > ResourceLoader.heightOf(image.handle)) {
                            height = ResourceLoader.heightOf(image.handle) - sourceY;
                        }

                        int lift = 0;
                        // For kind 62, a tall effect (heightLimit 50 or more) is drawn 8 pixels
                        // higher.
                        if (kind == 62 && this.heightLimit >= 50) {
                            lift = -8;
                        }

                        painter.drawRegion(image, sourceX, sourceY, width, height, cell.flip == 1 ? 2 : 0, x + cellX, y + cell.y + lift, 0);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                String message = " loi tai e  " + this.effectId;
            }
        }
    }

    /**
     * Same as drawAt, but positioned by the stored offsets and never lifted.
     */
    public final void draw(Painter painter) {
        if (!this.ensureLoaded()) {
            return;
        }

        if (this.mode == 3 && this.frame == -1) {
            return;
        }

        if (this.frame < this.frameGroups.size()) {
            FrameLayers layers = (FrameLayers) this.frameGroups.get(this.frame);

            try {
                ObjectList cells = layers.primaryFrames;

                for (int cellIndex = 0; cellIndex < cells.size(); ++cellIndex) {
                    FrameCell cell = (FrameCell) cells.get(cellIndex);
                    TableLoader part = this.parts[cell.partIndex];
                    ResourceLoader image;
                    if ((image = this.getPalette()) != null && image.handle != null) {
                        short cellX = cell.x;
                        int width = part.offsetY;
                        int height = part.flags;
                        short sourceX = part.frameId;
                        short sourceY = part.offsetX;
                        if (sourceX > ResourceLoader.widthOf(image.handle)) {
                            sourceX = 0;
                        }

                        if (sourceY > ResourceLoader.heightOf(image.handle)) {
                            sourceY = 0;
                        }

                        if (sourceX + width > ResourceLoader.widthOf(image.handle)) {
                            width = ResourceLoader.widthOf(image.handle) - sourceX;
                        }

                        if (sourceY + height > ResourceLoader.heightOf(image.handle)) {
                            height = ResourceLoader.heightOf(image.handle) - sourceY;
                        }

                        painter.drawRegion(image, sourceX, sourceY, width, height, cell.flip == 1 ? 2 : 0, this.offsetX + cellX, this.offsetY + cell.y, 0);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                String message = " loi tai e  " + this.effectId;
            }
        }
    }

    /**
     * Secondary-layer counterpart of drawAt, with the same clipping and lift; exceptions are
     * caught and ignored without printing.
     */
    public final void drawSecondAt(Painter painter, int x, int y, int kind) {
        if (!this.ensureLoaded()) {
            return;
        }

        if (this.mode == 3 && this.frame == -1) {
            return;
        }

        if (this.frame < this.frameGroups.size()) {
            FrameLayers layers = (FrameLayers) this.frameGroups.get(this.frame);

            try {
                ObjectList cells = layers.secondaryFrames;

                for (int cellIndex = 0; cellIndex < cells.size(); ++cellIndex) {
                    FrameCell cell = (FrameCell) cells.get(cellIndex);
                    TableLoader part = this.parts[cell.partIndex];
                    ResourceLoader image;
                    if ((image = this.getPalette()) != null && image.handle != null) {
                        short cellX = cell.x;
                        int width = part.offsetY;
                        int height = part.flags;
                        short sourceX = part.frameId;
                        short sourceY = part.offsetX;
                        if (sourceX > ResourceLoader.widthOf(image.handle)) {
                            sourceX = 0;
                        }

                        if (sourceY > ResourceLoader.heightOf(image.handle)) {
                            sourceY = 0;
                        }

                        if (sourceX + width > ResourceLoader.widthOf(image.handle)) {
                            width = ResourceLoader.widthOf(image.handle) - sourceX;
                        }

                        if (sourceY + height > ResourceLoader.heightOf(image.handle)) {
                            height = ResourceLoader.heightOf(image.handle) - sourceY;
                        }

                        int lift = 0;
                        if (kind == 62 && this.heightLimit >= 50) {
                            lift = -8;
                        }

                        painter.drawRegion(image, sourceX, sourceY, width, height, cell.flip == 1 ? 2 : 0, x + cellX, y + cell.y + lift, 0);
                    }
                }

            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Secondary-layer counterpart of draw, positioned by the stored offsets.
     */
    public final void drawSecond(Painter painter) {
        if (!this.ensureLoaded()) {
            return;
        }

        if (this.mode == 3 && this.frame == -1) {
            return;
        }

        if (this.frame < this.frameGroups.size()) {
            FrameLayers layers = (FrameLayers) this.frameGroups.get(this.frame);

            try {
                ObjectList cells = layers.secondaryFrames;

                for (int cellIndex = 0; cellIndex < cells.size(); ++cellIndex) {
                    FrameCell cell = (FrameCell) cells.get(cellIndex);
                    TableLoader part = this.parts[cell.partIndex];
                    ResourceLoader image;
                    if ((image = this.getPalette()) != null && image.handle != null) {
                        short cellX = cell.x;
                        int width = part.offsetY;
                        int height = part.flags;
                        short sourceX = part.frameId;
                        short sourceY = part.offsetX;
                        if (sourceX > ResourceLoader.widthOf(image.handle)) {
                            sourceX = 0;
                        }

                        if (sourceY > ResourceLoader.heightOf(image.handle)) {
                            sourceY = 0;
                        }

                        if (sourceX + width > ResourceLoader.widthOf(image.handle)) {
                            width = ResourceLoader.widthOf(image.handle) - sourceX;
                        }

                        if (sourceY + height > ResourceLoader.heightOf(image.handle)) {
                            height = ResourceLoader.heightOf(image.handle) - sourceY;
                        }

                        painter.drawRegion(image, sourceX, sourceY, width, height, cell.flip == 1 ? 2 : 0, this.offsetX + cellX, this.offsetY + cell.y, 0);
                    }
                }

            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns the image from this effect's cache entry and stamps the entry's use time.
     */
    private ResourceLoader getPalette() {
        CacheEntry entry = (CacheEntry) cache.get("" + this.effectId);
        entry.lastUsed = GameState.timeMs / 1000L;
        return entry.image;
    }

    /**
     * Decodes a network reply: a short id, a short data length, that many data bytes, then every
     * remaining byte as the image. Only an entry already registered by load gets filled. Once
     * decoding succeeds, the raw reply is saved under DataSkillEff plus the id. Returns null when
     * no entry matched or decoding failed.
     */
    public static CacheEntry parseCacheEntry(byte[] raw) {
        CacheEntry entry = null;

        try {
            ByteArrayInputStream bytes = new ByteArrayInputStream(raw);
            DataInputStream input;
            short id = (input = new DataInputStream(bytes)).readShort();
            short dataLength = input.readShort();
            byte[] data = new byte[dataLength];
            input.read(data);
            byte[] imageBytes = new byte[input.available()];
            input.read(imageBytes);
            if ((entry = (CacheEntry) cache.get("" + id)) != null) {
                entry.data = data;
                entry.image = ResourceLoader.fromBytes(imageBytes);
                entry.lastUsed = GameState.timeMs / 1000L;
            }

            try {
                MathUtil.saveData("DataSkillEff" + id, raw);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ignored) {
        }

        return entry;
    }

    /**
     * Moves to the next sequence entry. Modes 0 and 1 finish and wrap once the index passes the
     * sequence length. Mode 2 wraps freely and finishes once endTime has passed. Mode 3 never
     * finishes: it wraps at once, or with loopSeconds set waits until that many seconds have
     * passed since the last restart, showing frame -1 meanwhile.
     */
    public final void advanceFrame() {
        if (!this.ensureLoaded()) {
            return;
        }

        if (this.frameGroups.size() <= 0) {
            return;
        }

        try {
            switch (this.mode) {
                case 0:
                    ++this.sequenceIndex;
                    if (this.sequenceIndex > this.sequence.length) {
                        this.finished = true;
                        this.sequenceIndex = 0;
                    }

                    this.frame = this.sequence[this.sequenceIndex];
                    break;
                case 1:
                    ++this.sequenceIndex;
                    if (this.sequenceIndex > this.sequence.length) {
                        this.sequenceIndex = 0;
                        this.finished = true;
                    }

                    this.frame = this.sequence[this.sequenceIndex];
                    break;
                case 2:
                    ++this.sequenceIndex;
                    if (this.sequenceIndex > this.sequence.length) {
                        this.sequenceIndex = 0;
                    }

                    if (this.endTime - System.currentTimeMillis() < 0L) {
                        this.finished = true;
                    }

                    this.frame = this.sequence[this.sequenceIndex];
                    break;
                case 3:
                    ++this.sequenceIndex;
                    if (this.sequenceIndex > this.sequence.length) {
                        if (this.loopSeconds > 0) {
                            // lastLoopTime starts at 0, so the first wrap restarts at once and
                            // later wraps wait loopSeconds.
                            if (System.currentTimeMillis() - this.lastLoopTime > (long) (this.loopSeconds * 1000)) {
                                this.lastLoopTime = System.currentTimeMillis();
                                this.sequenceIndex = 0;
                            }
                        } else {
                            this.sequenceIndex = 0;
                        }
                    }

                    if (this.sequenceIndex < this.sequence.length) {
                        this.frame = this.sequence[this.sequenceIndex];
                    } else {
                        this.frame = -1;
                    }
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Drops the shared cache; cinitclone creates a new one.
     */
    public static void clears() {
        cache = null;
    }

    static {
        Static.regClass(91);
        cinitclone();
    }

    /**
     * Gives every effect a fresh, empty shared cache.
     */
    public static void cinitclone() {
        cache = new KeyedStore();
        new KeyedStore();
    }
}
