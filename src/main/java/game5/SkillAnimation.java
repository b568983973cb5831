/*
 * Plays a skill effect built from parts cut out of one shared image. Animation bytes and the image
 * come from a static cache keyed by skill id: the constructor's loadFromCache() requests a missing
 * id over Network, parseSkillData() later fills the entry, and draw calls retry the load until
 * data is present. advanceFrame() steps through sequence and sets paletteKey to the group to show;
 * the draw methods draw that group's layer-0 parts (draw, drawAt) or its other parts (drawAlt,
 * drawAltAt), at offsetX/offsetY or at caller coordinates. playMode, picked from the constructor's
 * duration, decides how the sequence ends or loops.
 */
package game5;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class SkillAnimation {
    /**
     * Group index drawn next; draw calls skip values outside groups, and playMode 3 sets -1 while
     * waiting to restart.
     */
    private byte paletteKey;
    private byte sequenceIndex;
    private ObjectList groups = new ObjectList();
    private FrameRect[] frames;
    /**
     * Four slots of extra frame bytes; loadData() fills slots 0, 1 and 3.
     */
    private byte[][] frameData;
    private byte[] sequence;
    /**
     * Four values read after frameData; slot 3 mirrors slot 2.
     */
    private byte[] frameRanges;
    /**
     * Seconds a finished playMode 3 loop waits before restarting; 0 restarts at once.
     */
    private byte loopDelay;
    private boolean loaded;
    public short skillId;
    /**
     * Shared by all instances, keyed by the skill id as a decimal string; each entry carries
     * animation bytes in data and the image in link.
     */
    public static Cache cache;
    /**
     * 1 plays the sequence and flags finished, 2 loops until endTime has passed, 3 loops with
     * optional loopDelay.
     */
    private byte playMode;
    private int offsetX;
    private int offsetY;
    public byte variant;
    /**
     * Smallest absolute y offset over all parts, found by loadData(); drawAt and drawAltAt use it
     * for effect 62.
     */
    private int bonusLevel;
    public boolean finished;
    private long lastLoopTime;
    /**
     * Wall-clock end of a playMode 2 animation in milliseconds.
     */
    private long endTime;

    static {
        Static.regClass(91);
        cinitclone();
    }

    public static void cinitclone() {
        cache = new Cache();
        new Cache();
    }

    /**
     * duration -1 loops forever (mode 3), 0 plays once (mode 1), and any other value is
     * milliseconds from now, e.g. 1500 sets endTime 1.5 s ahead (mode 2).
     */
    public SkillAnimation(short skillId, int duration) {
        new ObjectList();
        frameData = new byte[4][];
        frameRanges = new byte[4];
        this.skillId = 0;
        playMode = 0;
        bonusLevel = 0;
        this.skillId = skillId;
        if (duration == -1) {
            playMode = 3;
        } else if (duration == 0) {
            playMode = 1;
        } else {
            playMode = 2;
            endTime = (System.currentTimeMillis() + duration);
        }
        loadFromCache();
    }

    /**
     * Like the two-argument form, plus the variant and the loop pause used in mode 3.
     */
    public SkillAnimation(short skillId, int duration, byte variant, byte loopDelay) {
        new ObjectList();
        frameData = new byte[4][];
        frameRanges = new byte[4];
        this.skillId = 0;
        playMode = 0;
        bonusLevel = 0;
        this.skillId = skillId;
        this.variant = variant;
        this.loopDelay = loopDelay;
        if (duration == -1) {
            playMode = 3;
        } else if (duration == 0) {
            playMode = 1;
        } else {
            playMode = 2;
            endTime = (System.currentTimeMillis() + duration);
        }
        loadFromCache();
    }

    /**
     * Plays once at a fixed position that draw() and drawAlt() add to each part.
     */
    public SkillAnimation(short skillId, int x, int y) {
        new ObjectList();
        frameData = new byte[4][];
        frameRanges = new byte[4];
        this.skillId = 0;
        playMode = 0;
        bonusLevel = 0;
        this.skillId = skillId;
        offsetX = x;
        offsetY = y;
        playMode = 1;
        loadFromCache();
    }

    /**
     * Decodes one animation block: a signed byte frame count with five unsigned bytes per frame
     * rectangle, a short group count, then per group a byte part count and per part two shorts and
     * three bytes; then an unsigned byte count of shorts for sequence, one skipped byte, three
     * byte-length-prefixed arrays for frameData slots 0, 1 and 3, and three range bytes.
     */
    private void loadData(byte[] bytes) {
        if (bytes == null) {
            return;
        }
        DataInputStream input = null;
        try {
            //Read data
            groups.clear();
            frames = null;
            input = new DataInputStream(new ByteArrayInputStream(bytes));
            int numFrame = input.readByte();
            frames = new FrameRect[numFrame];
            for (int i = 0; i < numFrame; i++) {
                frames[i] = new FrameRect(input.readUnsignedByte(),
                        input.readUnsignedByte(), input.readUnsignedByte(),
                        input.readUnsignedByte(), input.readUnsignedByte());
            }
            // Start of the minimum search; stays 10000 when no parts are read.
            int nParts = 10000;
            short numGroup = input.readShort();
            int i;
            for (i = 0; i < numGroup; i++) {
                byte numPart = input.readByte();
                ObjectList al = new ObjectList();
                ObjectList al1 = new ObjectList();
                for (int j = 0; j < numPart; j++) {
                    FramePart n = new FramePart(input.readShort(), input.readShort(),
                            input.readByte());
                    n.flip = input.readByte();
                    n.layer = input.readByte();
                    // Layer 0 goes to drawParts, used by draw() and drawAt(); any other layer goes
                    // to overlayParts, used by drawAlt() and drawAltAt().
                    if (n.layer == 0) {
                        al.add(n);
                    } else {
                        al1.add(n);
                    }
                    if (GameMath.abs(n.y) < nParts) {
                        nParts = GameMath.abs(n.y);
                    }
                }
                FrameGroup g = new FrameGroup(al, al1);
                groups.add(g);
            }
            bonusLevel = nParts;
            //Get index
            short numIndex = (short) input.readUnsignedByte();
            sequence = new byte[numIndex];
            for (i = 0; i < numIndex; i++) {
                // Each short is narrowed to a byte, so group indexes keep their value only up to
                // 127.
                sequence[i] = (byte) input.readShort();
            }

            // Skip one unused byte
            input.readByte();

            // frameData slot 2 is left unfilled; only slots 0, 1 and 3 are read.
            byte length0 = input.readByte();
            frameData[0] = new byte[length0];
            for (int j = 0; j < length0; j++) {
                frameData[0][j] = input.readByte();
            }

            byte length1 = input.readByte();
            frameData[1] = new byte[length1];
            for (int j = 0; j < length1; j++) {
                frameData[1][j] = input.readByte();
            }

            byte length3 = input.readByte();
            frameData[3] = new byte[length3];
            for (int j = 0; j < length3; j++) {
                frameData[3][j] = input.readByte();
            }
            loaded = true;
           // Defaults from the frame data, overwritten by the stored values below
           try{
              frameRanges[0] = (byte) (frameData[0].length - 7);
              frameRanges[1] = (byte) (frameData[1].length - 7);
              frameRanges[2] = (byte) (frameData[3].length - 7);
              frameRanges[3] = (byte) (frameData[3].length - 7);
           }catch(Exception e){

           }

            frameRanges[0] = input.readByte();
            frameRanges[1] = input.readByte();
            frameRanges[2] = input.readByte();
            frameRanges[3] = frameRanges[2];

        } catch (Exception e) {
        } finally {
            try {
                input.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The first lookup for an id stores an empty entry and asks Network for the data once; later
     * calls find that entry and wait until parseSkillData() sets its data. loaded becomes true
     * once data exists, even if loadData() stopped on an error.
     */
    private void loadFromCache() {
        var entry = (CacheEntry) cache.get(skillId + "");
        if (entry == null) {
            entry = new CacheEntry();
            cache.put(skillId + "", entry);
            Network.getInstance().requestSkillEffect((byte) 0, skillId);
        }
        if (entry != null && entry.data != null) {
            entry.lastUsedTime = GameState3.currentTime / 1000L;
            loadData(entry.data);
            loaded = true;
        }
    }

    /**
     * Returns false on the call that performs the load, so an animation whose data just arrived is
     * first drawn or advanced on the next call.
     */
    private boolean ensureReady() {
        if (loaded) {
            return true;
        }
        loadFromCache();
        return false;
    }

    /**
     * Draws the current group's layer-0 parts at x, y plus each part's offset.
     */
    public final void drawAt(Painter g, int x, int y, int effectId) {
        if (!ensureReady()) {
            return;
        }

        //Determine animation state
        if (playMode == 3 && paletteKey == -1) {
            return;
        }
        // paletteKey is 0 until advanceFrame() runs, so group 0 shows first.
        if (this.paletteKey >= 0 && this.paletteKey < this.groups.size()) {
            var drawGroup = (FrameGroup) this.groups.get(this.paletteKey);
            try {
                //Draw background objects
                ObjectList bp = drawGroup.drawParts;
                for (int i = 0; i < bp.size(); i++) {
                    FramePart iconPart = (FramePart) bp.get(i);
                    FrameRect rect = this.frames[iconPart.frameIndex];
                    //Draw image
                    Image iconImage2;
                    // Every part is cut from the same cached image; nothing is drawn while the
                    // entry has no image yet.
                    if ((iconImage2 = currentImage()) != null) {
                        if (iconImage2.image == null) {
                            continue;
                        }
                        //Check image rendering bounds
                        short partX = iconPart.x;
                        int width = rect.width;
                        int height = rect.height;
                        short srcX = rect.srcX;
                        short srcY = rect.srcY;
                        // Clamp the source rectangle to the image: srcX 120 with width 40 on a
                        // 140-wide image draws 20 columns; srcX past the edge restarts at 0.
                        if (srcX > Image.widthOf(iconImage2.image)) {
                            srcX = 0;
                        }
                        if (srcY > Image.heightOf(iconImage2.image)) {
                            srcY = 0;
                        }
                        if (srcX + width > Image.widthOf(iconImage2.image)) {
                            width = Image.widthOf(iconImage2.image) - srcX;
                        }
                        if (srcY + height > Image.heightOf(iconImage2.image)) {
                            height = Image.heightOf(iconImage2.image) - srcY;
                        }
                        int shiftY = 0;
                        // Effect 62 lifts parts by 8 pixels when bonusLevel is at least 50; parts
                        // at y -60 and 55 give bonusLevel 55, so the shift applies.
                        if (effectId == 62) {
                            if (bonusLevel >= 50) {
                                shiftY = -8;
                            }
                        }
                        // flip 1 maps to transform 2; other values pass 0.
                        g.drawRegion(iconImage2, srcX, srcY, width, height, iconPart.flip == 1 ? 2
                                : 0, x + partX, y + iconPart.y + shiftY, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                new StringBuffer(" loi tai e  ").append(skillId).toString();
            }
        }
    }

    /**
     * Same as drawAt() at offsetX, offsetY, without the effect 62 shift.
     */
    public final void draw(Painter g) {
        if (!ensureReady()) {
            return;
        }
        if (this.playMode == 3 && this.paletteKey == -1) {
            return;
        }
        if (this.paletteKey >= 0 && this.paletteKey < this.groups.size()) {
            var drawGroup = (FrameGroup) this.groups.get(this.paletteKey);
            try {
                //Draw background objects
                ObjectList drawPartsList = drawGroup.drawParts;
                for (int i = 0; i < drawPartsList.size(); i++) {
                    FramePart iconPart = (FramePart) drawPartsList.get(i);
                    FrameRect rect = this.frames[iconPart.frameIndex];
                    //Draw image
                    Image iconImage2;
                    if ((iconImage2 = currentImage()) != null) {
                        if (iconImage2.image == null) {
                            continue;
                        }
                        //Check image rendering bounds
                        short partX = iconPart.x;
                        int width = rect.width;
                        int height = rect.height;
                        short srcX = rect.srcX;
                        short srcY = rect.srcY;
                        if (srcX > Image.widthOf(iconImage2.image)) {
                            srcX = 0;
                        }
                        if (srcY > Image.heightOf(iconImage2.image)) {
                            srcY = 0;
                        }
                        if (srcX + width > Image.widthOf(iconImage2.image)) {
                            width = Image.widthOf(iconImage2.image) - srcX;
                        }
                        if (srcY + height > Image.heightOf(iconImage2.image)) {
                            height = Image.heightOf(iconImage2.image) - srcY;
                        }
                        g.drawRegion(iconImage2, srcX, srcY, width, height, iconPart.flip == 1 ? 2
                                : 0, this.offsetX + partX, this.offsetY + iconPart.y, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                new StringBuffer(" loi tai e  ").append(this.skillId).toString();
            }
        }
    }

    /**
     * Draws the overlay parts of the current group at x, y; errors are ignored without printing.
     */
    public final void drawAltAt(Painter g, int x, int y, int effectId) {
        if (!ensureReady()) {
            return;
        }
        if (this.playMode == 3 && this.paletteKey == -1) {
            return;
        }
        if (this.paletteKey >= 0 && this.paletteKey < this.groups.size()) {
            var drawGroup = (FrameGroup) this.groups.get(this.paletteKey);
            try {
                //Draw foreground objects
                ObjectList afgps = drawGroup.overlayParts;
                for (int i = 0; i < afgps.size(); i++) {
                    FramePart iconPart = (FramePart) afgps.get(i);
                    FrameRect rect = this.frames[iconPart.frameIndex];
                    //Draw image
                    Image iconImage2;
                    if ((iconImage2 = currentImage()) != null) {
                        if (iconImage2.image == null) {
                            continue;
                        }
                        //Check image rendering bounds
                        short partX = iconPart.x;
                        int width = rect.width;
                        int height = rect.height;
                        short srcX = rect.srcX;
                        short srcY = rect.srcY;
                        if (srcX > Image.widthOf(iconImage2.image)) {
                            srcX = 0;
                        }
                        if (srcY > Image.heightOf(iconImage2.image)) {
                            srcY = 0;
                        }
                        if (srcX + width > Image.widthOf(iconImage2.image)) {
                            width = Image.widthOf(iconImage2.image) - srcX;
                        }
                        if (srcY + height > Image.heightOf(iconImage2.image)) {
                            height = Image.heightOf(iconImage2.image) - srcY;
                        }
                        int shiftY = 0;
                        if (effectId == 62) {
                            if (bonusLevel >= 50) {
                                shiftY = -8;
                            }
                        }
                        g.drawRegion(iconImage2, srcX, srcY, width, height, iconPart.flip == 1 ? 2
                                : 0, x + partX, y + iconPart.y + shiftY, 0);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Overlay counterpart of draw(), at offsetX, offsetY.
     */
    public final void drawAlt(Painter g) {
        if (!ensureReady()) {
            return;
        }
        if (this.playMode == 3 && this.paletteKey == -1) {
            return;
        }
        if (this.paletteKey >= 0 && this.paletteKey < this.groups.size()) {
            var drawGroup = (FrameGroup) this.groups.get(this.paletteKey);
            try {
                //Draw foreground objects
                ObjectList afgps = drawGroup.overlayParts;
                for (int i = 0; i < afgps.size(); i++) {
                    FramePart iconPart = (FramePart) afgps.get(i);
                    FrameRect rect = this.frames[iconPart.frameIndex];
                    //Draw image
                    Image iconImage2;
                    if ((iconImage2 = currentImage()) != null) {
                        if (iconImage2.image == null) {
                            continue;
                        }
                        //Check image rendering bounds
                        short partX = iconPart.x;
                        int width = rect.width;
                        int height = rect.height;
                        short srcX = rect.srcX;
                        short srcY = rect.srcY;
                        if (srcX > Image.widthOf(iconImage2.image)) {
                            srcX = 0;
                        }
                        if (srcY > Image.heightOf(iconImage2.image)) {
                            srcY = 0;
                        }
                        if (srcX + width > Image.widthOf(iconImage2.image)) {
                            width = Image.widthOf(iconImage2.image) - srcX;
                        }
                        if (srcY + height > Image.heightOf(iconImage2.image)) {
                            height = Image.heightOf(iconImage2.image) - srcY;
                        }
                        g.drawRegion(iconImage2, srcX, srcY, width, height, iconPart.flip == 1 ? 2
                                : 0, this.offsetX + partX, this.offsetY + iconPart.y, 0);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the cached image and refreshes the entry's lastUsedTime; the entry exists because
     * the constructor's loadFromCache() created it, and link stays null until parseSkillData()
     * fills it.
     */
    private Image currentImage() {
        var entry = (CacheEntry) cache.get(skillId + "");
        entry.lastUsedTime = GameState3.currentTime / 1000L;
        Image img = null;
        img = entry.link;
        return img;
    }

    /**
     * Unpacks a network payload: a short id, a short length and that many animation bytes, then
     * the image from all remaining bytes. Only an entry already in cache for that id is updated;
     * the whole payload is then saved under DataSkillEff plus the id whether or not an entry
     * existed. Returns the entry, or null when none existed or reading failed.
     */
    public static CacheEntry parseSkillData(byte[] eBytes) {
        CacheEntry entry = null;
        try {
            var stream = new ByteArrayInputStream(eBytes);
            var input = new DataInputStream(stream);
            int id = input.readShort(); // Read id
            // Read animation data
            int len = input.readShort();
            var imgArr = new byte[len];
            input.read(imgArr);

            // The remaining bytes hold the image
            byte[] data = new byte[input.available()];
            input.read(data);

            // Check if an entry with the given id already exists in the cache
            final String itemIdString = String.valueOf(id);
            entry = (CacheEntry) cache.get(itemIdString);
            if (entry != null) {
                entry.data = imgArr;
                entry.link = Image.createImage(data);
                entry.lastUsedTime = GameState3.currentTime / 1000L;
            }

            // Save cache data 
            try {
                final String record = "DataSkillEff";
                int i = id;
                var saveData = new StringBuffer(String.valueOf(record)).append(i).toString();
                GameMath.saveData(saveData, eBytes);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        } catch (Exception e) { }
        return entry;
    }

    /**
     * Advances one step in sequence and sets paletteKey. Modes 0 and 1 set finished when the index
     * runs past sequence.length and restart at 0; mode 2 restarts the same way and sets finished
     * once endTime has passed; mode 3 restarts, after loopDelay seconds when set. Errors are
     * swallowed.
     */
    public final void advanceFrame() {
        if (!ensureReady()) {
            return;
        }
        if (this.groups.size() <= 0) {
            return;
        }
        
        try {
            switch (this.playMode) {
                case 0:
                    this.sequenceIndex += 1;
                    if (this.sequenceIndex > this.sequence.length) {
                        this.finished = true;
                        this.sequenceIndex = 0;
                    }
                    this.paletteKey = this.sequence[this.sequenceIndex];
                    break;
                case 1:
                    this.sequenceIndex += 1;
                    if (this.sequenceIndex > this.sequence.length) {
                        this.sequenceIndex = 0;
                        this.finished = true;
                    }
                    this.paletteKey = this.sequence[this.sequenceIndex];
                    break;
                case 2:
                    this.sequenceIndex += 1;
                    if (this.sequenceIndex > this.sequence.length) {
                        this.sequenceIndex = 0;
                    }
                    // Mode 2 keeps looping after the time is up; finished only reports it.
                    if (this.endTime - System.currentTimeMillis() < 0L) {
                        this.finished = true;
                    }
                    this.paletteKey = this.sequence[this.sequenceIndex];
                    break;
                case 3:
                    this.sequenceIndex += 1;
                    if (this.sequenceIndex > this.sequence.length) {
                        if (this.loopDelay > 0) {
                            // loopDelay 2 waits until more than 2000 ms passed since lastLoopTime;
                            // lastLoopTime starts at 0, so the first restart is immediate.
                            if (System.currentTimeMillis() - this.lastLoopTime > this.loopDelay * 1000) {
                                this.lastLoopTime = System.currentTimeMillis();
                                this.sequenceIndex = 0;
                            }
                        } else {
                            this.sequenceIndex = 0;
                        }
                    }
                    // Past the end of sequence paletteKey is -1, which the draw methods treat as
                    // nothing to draw in mode 3.
                    if (this.sequenceIndex < this.sequence.length) {
                        this.paletteKey = this.sequence[this.sequenceIndex];
                    } else {
                        this.paletteKey = -1;
                    }
                    break;
            }
        } catch (Exception e) { }
    }

    /**
     * Drops the shared cache reference; cinitclone() creates a new one.
     */
    public static void clears() {
        cache = null; 
    }
}
