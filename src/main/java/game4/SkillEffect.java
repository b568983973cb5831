/*
 * Plays an animated skill effect built from frames of sprite-sheet parts. A constructor picks the
 * playback mode from liveTime and calls loadCheck. That method reads the skill's SkillData from
 * the shared cache, or caches an empty entry and requests the data with Network.send. parseCache
 * later fills that entry with effect data and a decoded image. loadData turns the data into source
 * rectangles, per-frame part lists and a playback order. advanceFrame picks curFrame each tick,
 * and the four draw methods paint that frame's layer-0 or other-layer parts, at a given point or
 * at the stored offset.
 */
package game4;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class SkillEffect {

    // Index of the frame being drawn; -1 when nothing is drawn
    private byte curFrame;

    /**
     * Position in frameData. advanceFrame increments it before reading, so the first call shows
     * frameData[1].
     */
    private byte frameIdx;
    /**
     * One SkillFrameSet per frame, indexed by curFrame.
     */
    private ObjectList frames = new ObjectList();
    /**
     * Source rectangles in the effect image, indexed by each FramePart's partIndex.
     */
    private FrameTable[]  parts;
    private byte[][] partData = new byte[4][];
    /**
     * Playback order: entry n is the frame index shown at step n.
     */
    private byte[] frameData;
    private byte[] partOffsets = new byte[4];
    /**
     * Seconds between loop restarts in mode 3; 0 restarts at once.
     */
    private byte loopTime;
    /**
     * Set once effect data is parsed; until then check() keeps retrying loadCheck.
     */
    private boolean isLoadedImage;
    public short skillId = 0;
    /**
     * Shared by all effects and keyed by the skill id as a decimal string; an entry with null data
     * means its request is still outstanding.
     */
    public static   ObjectCache cache;

    /**
     * 1 plays once, 2 loops until timeToLive, and 3 loops with an optional pause; every
     * constructor sets one of these.
     */
    private  byte playingMode = 0;
    /**
     * Screen position used by draw and drawAlt.
     */
    private  int offsetX;
    private  int offsetY;
    public  byte flag = 0;

    /**
     * Smallest absolute part y offset across all frames, set by loadData.
     */
    private  int bufflevel = 0;
    /**
     * Raised when a play-once effect finishes or a timed one expires; advanceFrame never clears
     * it.
     */
    public boolean isEndDraw;
    private long lastTimeRun;
    /**
     * Absolute deadline in ms for mode 2.
     */
    private long timeToLive;

    static {
        Static.regClass(91);
        cinitclone();
    }

    public static void cinitclone() {
        cache = new ObjectCache();
        new ObjectCache();
    }
    public SkillEffect(short skillId, int liveTime) {
        new ObjectList();
        this.skillId = skillId;

        // For example, liveTime 3000 gives mode 2 with timeToLive 3 s from now.
        if (liveTime == -1) {
            playingMode = 3;
        } else if (liveTime == 0) {
            playingMode = 1;
        } else {
            playingMode = 2;
            timeToLive = System.currentTimeMillis() + liveTime;
        }

        loadCheck();
    }

    public SkillEffect(short skillId, int liveTime, byte flag, byte loopTime) {
        new ObjectList();
        this.skillId = skillId;
        this.flag = flag;
        this.loopTime = loopTime;

        if (liveTime == -1) {
            this.playingMode = 3;
        } else if (liveTime == 0) {
            this.playingMode = 1;
        } else {
            this.playingMode = 2;
            timeToLive = System.currentTimeMillis() + liveTime;
        }

        loadCheck();
    }

    /**
     * Plays once at a fixed screen point, for draw and drawAlt.
     */
    public SkillEffect(short skillId, int x, int y) {
        new ObjectList();
        this.skillId = skillId;
        offsetX = x;
        offsetY = y;
        this.playingMode = 1;
        loadCheck();
    }

    private void loadData(byte[] data) {
        if (data == null) return;
        DataInputStream is = null;
        // Any read error ends parsing silently, leaving the fields as filled so far.
        try {
            ObjectList templates = null;
            frames.clear();
            parts = null;
            is = new DataInputStream(new ByteArrayInputStream(data));
            // Stream starts with a part count, followed by five unsigned bytes per part for its
            // FrameTable.
            byte nb = is.readByte();
            parts = new FrameTable[nb];

            int j;
            for (j = 0; j < nb; j++) {
                parts[j] = new FrameTable(is.readUnsignedByte(),
                        is.readUnsignedByte(), is.readUnsignedByte(),
                        is.readUnsignedByte(), is.readUnsignedByte());
            }

            // Frame count as a short. Each frame is a byte part count followed by parts of two
            // shorts and three bytes, the last two being flipped and layer.
            j = is.readShort();
            // Starts at 10000 so the first part sets it; an effect with no parts keeps 10000 and
            // so always gets the level-62 lift.
            int lev = 10000;

            int p;
            for (p = 0; p < j; p++) {
                nb = is.readByte();
                templates = new ObjectList();
                ObjectList templates2 = new ObjectList();
                for (int k = 0; k < nb; k++) {
                    FramePart rb = new FramePart(is.readShort(), is.readShort(), is.readByte());
                    rb.flipped = is.readByte();
                    rb.layer = is.readByte();
                    // Layer 0 parts go to firstFrames for draw and drawAtPos; any other layer goes
                    // to secondFrames for the Alt methods.
                    if (rb.layer == 0) {
                        templates.add(rb);
                    } else {
                        templates2.add(rb);
                    }
                    if (MathUtil.abs(rb.y) < lev) {
                        lev = MathUtil.abs(rb.y);
                    }
                }
                frames.add(new SkillFrameSet(templates, templates2));
            }

            bufflevel = lev;
            // Playback length is an unsigned byte (0 to 255); each entry is read as a short but
            // keeps only its low byte.
            p = is.readUnsignedByte();
            frameData = new byte[p];

            int i;
            for (i = 0; i < p; i++) {
                frameData[i] = (byte) is.readShort();
            }

            // skipped byte
            is.readByte();

            // Three length-prefixed byte runs fill partData slots 0, 1 and 3; slot 2 stays null.
            nb = is.readByte();
            partData[0] = new byte[nb];
            for (i = 0; i < nb; i++) {
                partData[0][i] = is.readByte();
            }

            nb = is.readByte();
            partData[1] = new byte[nb];
            for (i = 0; i < nb; i++) {
                partData[1][i] = is.readByte();
            }

            nb = is.readByte();
            partData[3] = new byte[nb];
            for (i = 0; i < nb; i++) {
                partData[3][i] = is.readByte();
            }

            isLoadedImage = true;
            try {
                partOffsets[0] = (byte) (partData[0].length - 7);
                partOffsets[1] = (byte) (partData[1].length - 7);
                partOffsets[2] = (byte) (partData[3].length - 7);
                partOffsets[3] = (byte) (partData[3].length - 7);
            } catch (Exception localException) {
            }

            // These three bytes replace the length-derived values above, and slot 3 copies slot 2.
            partOffsets[0] = is.readByte();
            partOffsets[1] = is.readByte();
            partOffsets[2] = is.readByte();
            partOffsets[3] = partOffsets[2];

        } catch (Exception e) {
        } finally {
            try {
                is.close();
            } catch (Exception localException2) {
            }
        }
    }

    /**
     * The first request stores an empty SkillData before sending, so later calls find the entry
     * and send nothing while waiting.
     */
    private void loadCheck() {
        SkillData sks = (SkillData) cache.get(new StringBuffer().append(skillId).toString());
        if (sks == null) {
            sks = new SkillData();
            cache.put(new StringBuffer().append(skillId).toString(), sks);
            Network.getInstance().send((byte) 0, skillId);
        }
        if ((sks != null) && (sks.data != null)) {
            // lastUsed is stamped in seconds of GameState.currentTime on each load and draw.
            sks.lastUsed = (GameState.currentTime / 1000L);
            loadData(sks.data);
            isLoadedImage = true;
        }
    }

    /**
     * Returns false on the call that performs the load even when it succeeds, so drawing and
     * advancing start on the next call.
     */
    private boolean check() {
        if (isLoadedImage) return true;
        loadCheck();
        return false;
    }

    public final void drawAtPos(ScreenGraphics g, int x, int y, int level) {
        if (!check()) return;
        // Mode 3 sets curFrame to -1 while paused between loops, which hides the effect.
        if ((playingMode == 3) && (curFrame == -1)) return;
        if (curFrame < 0 || curFrame >= frames.size()) return;

        SkillFrameSet df = (SkillFrameSet) frames.get(curFrame);

        try {
            for (int i = 0; i < df.firstFrames.size(); i++) {
                FramePart rb = (FramePart) df.firstFrames.get(i);
                FrameTable ntb = parts[rb.partIndex];

                ImageLoader tb;
                // The image is looked up again for each part, and parts are skipped until the
                // image has arrived.
                if ((tb = (ImageLoader) getData()) != null && tb.image != null) {
                    int dx = rb.x;
                    int width = ntb.width;
                    int height = ntb.height;
                    short xxx = ntb.x;
                    short yyy = ntb.y;
                    // Here and in the other draw methods, the source rectangle is clamped to the
                    // image: an origin past the edge falls back to 0, and the size is trimmed to
                    // end at the edge. For example, a 100 px wide image with x 90 and width 20
                    // draws 10 px.
                    if (xxx > ImageLoader.getWidth(tb.image)) {
                        xxx = 0;
                    }
                    if (yyy > ImageLoader.getHeight(tb.image)) {
                        yyy = 0;
                    }
                    if (xxx + width > ImageLoader.getWidth(tb.image)) {
                        width = ImageLoader.getWidth(tb.image) - xxx;
                    }
                    if (yyy + height > ImageLoader.getHeight(tb.image)) {
                        height = ImageLoader.getHeight(tb.image) - yyy;
                    }
                    // At level 62, lift effects whose parts all lie at least 50 px off the origin
                    int hLimit = 0;
                    if ((level == 62) && (bufflevel >= 50)) {
                        hLimit = -8;
                    }
                    // flipped 1 selects transform 2, and any other value selects 0; the part's x
                    // and y offsets place it relative to the given point.
                    g.drawRegion(tb, xxx, yyy, width, height, rb.flipped == 1 ? 2 : 0, x + dx, y + rb.y + hLimit, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new StringBuffer(" loi tai e  ").append(skillId).toString();
        }
    }

    // Draw at (offsetX, offsetY)
    public final void draw(ScreenGraphics g) {
        if (!check()) return;
        if ((playingMode == 3) && (curFrame == -1)) return;
        if (curFrame < 0 || curFrame >= frames.size()) return;

        SkillFrameSet df = (SkillFrameSet) frames.get(curFrame);
        try {
            for (int i = 0; i < df.firstFrames.size(); i++) {
                FramePart rb = (FramePart) df.firstFrames.get(i);
                FrameTable ntb = parts[rb.partIndex];

                ImageLoader tb;
                if ((tb = (ImageLoader) getData()) != null && tb.image != null) {
                    int dx = rb.x;
                    int width = ntb.width;
                    int height = ntb.height;
                    short xxx = ntb.x;
                    short yyy = ntb.y;
                    if (xxx > ImageLoader.getWidth(tb.image)) {
                        xxx = 0;
                    }
                    if (yyy > ImageLoader.getHeight(tb.image)) {
                        yyy = 0;
                    }
                    if (xxx + width > ImageLoader.getWidth(tb.image)) {
                        width = ImageLoader.getWidth(tb.image) - xxx;
                    }
                    if (yyy + height > ImageLoader.getHeight(tb.image)) {
                        height = ImageLoader.getHeight(tb.image) - yyy;
                    }
                    g.drawRegion(tb, xxx, yyy, width, height, rb.flipped == 1 ? 2 : 0, offsetX + dx, offsetY + rb.y, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new StringBuffer(" loi tai e  ").append(skillId).toString();
        }
    }

    /**
     * Same as drawAtPos but for secondFrames, and errors are dropped without printing.
     */
    public final void drawAtPosAlt(ScreenGraphics g, int x, int y, int level) {
        if (!check()) return;
        if ((playingMode == 3) && (curFrame == -1)) return;
        if (curFrame < 0 || curFrame >= frames.size()) return;

        SkillFrameSet df = (SkillFrameSet) frames.get(curFrame);
        try {
            for (int i = 0; i < df.secondFrames.size(); i++) {
                FramePart rb = (FramePart) df.secondFrames.get(i);
                FrameTable ntb = parts[rb.partIndex];

                ImageLoader tb;
                if ((tb = (ImageLoader) getData()) != null && tb.image != null) {
                    int dx = rb.x;
                    int width = ntb.width;
                    int height = ntb.height;
                    short xxx = ntb.x;
                    short yyy = ntb.y;
                    if (xxx > ImageLoader.getWidth(tb.image)) {
                        xxx = 0;
                    }
                    if (yyy > ImageLoader.getHeight(tb.image)) {
                        yyy = 0;
                    }
                    if (xxx + width > ImageLoader.getWidth(tb.image)) {
                        width = ImageLoader.getWidth(tb.image) - xxx;
                    }
                    if (yyy + height > ImageLoader.getHeight(tb.image)) {
                        height = ImageLoader.getHeight(tb.image) - yyy;
                    }
                    int hLimit = 0;
                    if ((level == 62) && (bufflevel >= 50)) {
                        hLimit = -8;
                    }
                    g.drawRegion(tb, xxx, yyy, width, height, rb.flipped == 1 ? 2 : 0, x + dx, y + rb.y + hLimit, 0);
                }
            }
        } catch (Exception localException) {
        }
    }

    /**
     * Same as draw but for secondFrames, at the stored offset.
     */
    public final void drawAlt(ScreenGraphics g) {
        if (!check()) return;
        if ((playingMode == 3) && (curFrame == -1)) return;
        if (curFrame < 0 || curFrame >= frames.size()) return;

        SkillFrameSet df = (SkillFrameSet) frames.get(curFrame);
        try {
            for (int i = 0; i < df.secondFrames.size(); i++) {
                FramePart rb = (FramePart) df.secondFrames.get(i);
                FrameTable ntb = parts[rb.partIndex];

                ImageLoader tb;
                if ((tb = (ImageLoader) getData()) != null && tb.image != null) {
                    int dx = rb.x;
                    int width = ntb.width;
                    int height = ntb.height;
                    short xxx = ntb.x;
                    short yyy = ntb.y;
                    if (xxx > ImageLoader.getWidth(tb.image)) {
                        xxx = 0;
                    }
                    if (yyy > ImageLoader.getHeight(tb.image)) {
                        yyy = 0;
                    }
                    if (xxx + width > ImageLoader.getWidth(tb.image)) {
                        width = ImageLoader.getWidth(tb.image) - xxx;
                    }
                    if (yyy + height > ImageLoader.getHeight(tb.image)) {
                        height = ImageLoader.getHeight(tb.image) - yyy;
                    }
                    g.drawRegion(tb, xxx, yyy, width, height, rb.flipped == 1 ? 2 : 0, offsetX + dx, offsetY + rb.y, 0);
                }
            }
        } catch (Exception localException1) {
        }
    }

    /**
     * Fetches the effect's image from the shared cache and refreshes lastUsed; the draw methods
     * call it inside try blocks, so a missing entry ends that draw.
     */
    private  ImageLoader getData() {
        ImageLoader img = null;
        SkillData sks = (SkillData) cache.get(new StringBuffer().append(skillId).toString());
        sks.lastUsed = (GameState.currentTime / 1000L);
        return img = sks.image;
    }

    /**
     * Reads a server payload: short skill id, short data length, that many effect-data bytes, then
     * image bytes to the end. Only an entry already cached, meaning one that was requested, gets
     * filled. The raw payload is saved as DataSkillEff plus the id either way. Returns null when
     * no entry exists or the header cannot be read.
     */
    public static SkillData parseCache(byte[] data) {
        SkillData skillData = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);
            short ID = dis.readShort();
            byte[] data2 = new byte[dis.readShort()];
            dis.read(data2);
            byte[] imgData = new byte[dis.available()];
            dis.read(imgData);
            skillData = (SkillData) cache.get(new StringBuffer().append(ID).toString());
            if (skillData != null) {
                skillData.data = data2;
                skillData.image = ImageLoader.decode(imgData);
                skillData.lastUsed = (GameState.currentTime / 1000L);
            }
            try {
                MathUtil.saveData("DataSkillEff" + ID, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }
        return skillData;
    }

    public final void advanceFrame() {
        if (!check()) return;
        if (frames.size() <= 0) return;

        try {
            switch (playingMode) {

                // MODE 0: plays the frames once, then flags the end.
                case 0:
                    frameIdx++;
                    if (frameIdx > frameData.length) {
                        isEndDraw = true;
                        frameIdx = 0;
                    }
                    curFrame     = frameData[frameIdx];
                    break;

                // MODE 1: plays the frames once, then flags the end.
                case 1:
                    frameIdx++;
                    if (frameIdx > frameData.length) {
                        frameIdx  = 0;
                        isEndDraw = true;
                    }
                    curFrame = frameData[frameIdx];
                    break;

                // MODE 2: loops until the expiration time, then flags the end.
                case 2:
                    frameIdx++;
                    if (frameIdx > frameData.length) {
                        frameIdx = 0;
                    }
                    // Expiry only raises isEndDraw, and frames keep cycling afterwards.
                    if (timeToLive - System.currentTimeMillis() < 0L) {
                        isEndDraw = true;
                    }
                    curFrame = frameData[frameIdx];
                    break;

                // MODE 3: loops non-stop, with an optional pause of loopTime seconds between loops.
                case 3:
                    frameIdx++;
                    if (frameIdx > frameData.length) {
                        // lastTimeRun starts at 0, so the first wrap restarts at once. Later
                        // restarts wait until loopTime seconds have passed since the previous
                        // restart, play time included; for example, loopTime 3 restarts no sooner
                        // than 3000 ms after the last one. Meanwhile frameIdx keeps rising and
                        // curFrame stays -1.
                        if (loopTime > 0) {
                            if ((System.currentTimeMillis() - lastTimeRun) > (loopTime * 1000)) {
                                lastTimeRun = System.currentTimeMillis();
                                frameIdx = 0;
                            }
                        } else {
                            frameIdx = 0;
                        }
                    }
                    if (frameIdx < frameData.length) {
                        curFrame = frameData[frameIdx];
                    } else {
                        curFrame = -1;
                    }
                    break;
            }
        } catch (Exception localException) {
        }
    }

    /**
     * Drops the shared cache; cinitclone creates a new one.
     */
    public static void clears() {
        cache=null;
    }
}
