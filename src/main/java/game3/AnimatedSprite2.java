/*
 * Loads and plays a tile-placed animation whose frame data is fetched by id and shared through
 * FrameSet.cache. The constructor parses a ";"-separated record and calls loadFrames, which
 * returns the cached FrameSet or caches an empty placeholder and asks the server for the data.
 * parseFrames later puts the decoded set under the same key. advanceFrame steps through the frame
 * sequence and applies the play mode at its end, and while no image is present it reloads from the
 * cache every 51 calls. draw renders the current frame only while looping is true, so looping
 * doubles as the visibility flag.
 */
package game3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class AnimatedSprite2 extends MapObject
{
    private FrameSet frames;
    private int frameCounter;
    private boolean looping;
    private int playMode;
    private int loopCount;
    private long lastTickTime;
    private int startFrame;
    private int endFrame;
    private int retryCounter;

    static {
        Static.regClass(100);
        cinitclone();
    }

    public static void cinitclone() {
    }

    /**
     * Expects at least eight fields: object id, frame set id, tile column, tile row, pixel offset
     * x, pixel offset y, play mode and loop count. Tile coordinates become pixels by multiplying
     * by Config.tileSize, so column 3 with a tile size of 24 gives x = 72. A non-numeric field
     * throws NumberFormatException out of the constructor.
     */
    public AnimatedSprite2(final String data) {
        this.frameCounter = 0;
        this.looping = true;
        this.startFrame = -1;
        this.endFrame = -1;
        super.objectType = 1;
        final String[] parts;
        super.objectId = Short.parseShort((parts = Fonts.split(data, ";"))[0]);
        super.frameSetId = Short.parseShort(parts[1]);
        super.x = Integer.parseInt(parts[2]) * Config.tileSize;
        super.y = Integer.parseInt(parts[3]) * Config.tileSize;
        super.offsetX = Integer.parseInt(parts[4]);
        super.offsetY = Integer.parseInt(parts[5]);
        this.playMode = Integer.parseInt(parts[6]);
        this.loopCount = Integer.parseInt(parts[7]);
        super.width = 70;
        super.height = 70;
        super.sortY = super.y;
        this.frames = this.loadFrames(super.frameSetId);
        // Start of the timer that play mode 2 measures its pause against.
        this.lastTickTime = Game.currentTime;
    }

    public final void draw(final Graphics2 g) {
        // Nothing is drawn while the frame set is still a placeholder without an image, or while
        // looping is false.
        if (this.frames != null && this.frames.image != null && this.looping) {
            // super.frame indexes the sequence, and the sequence entry indexes frameList, so a
            // sequence can repeat or reorder frames.
            final short frameIndex = this.frames.sequence[super.frame];
            for (int length = this.frames.frameList[frameIndex].parts.length, i = 0; i < length; ++i) {
                final PaletteEntry paletteEntry;
                // Pieces are keyed by the decimal string of pieceId. A part whose piece is missing
                // is skipped, and the rest of the frame is still drawn.
                if ((paletteEntry = (PaletteEntry)this.frames.pieces.get(new StringBuffer().append(this.frames.frameList[frameIndex].parts[i].pieceId).toString())) != null) {
                    g.drawRegion(this.frames.image, paletteEntry.colorIndex, paletteEntry.alpha, paletteEntry.brightness, paletteEntry.contrast, 0, super.x + super.offsetX + this.frames.frameList[frameIndex].parts[i].offsetX, super.y + super.offsetY + this.frames.frameList[frameIndex].parts[i].offsetY, 0);
                }
            }
        }
    }

    public final void advanceFrame() {
        if (this.frames != null && this.frames.image != null) {
            // Below the last sequence entry the only work is to step forward one frame; the play
            // mode is applied only once the end is reached.
            if (super.frame < this.frames.sequence.length - 1) {
                ++super.frame;
                return;
            }
            switch (this.playMode) {
                // Hides the sprite at the end and counts each call spent there. With loopCount 3
                // the first two calls leave it hidden and the third restarts it at frame 0. A
                // loopCount of 0 or 1 restarts on the first call.
                case 0: {
                    ++this.frameCounter;
                    this.looping = false;
                    if (this.frameCounter >= this.loopCount) {
                        this.frameCounter = 0;
                        this.looping = true;
                        super.frame = 0;
                        return;
                    }
                    break;
                }
                // Loops without a pause.
                case 1: {
                    super.frame = 0;
                    return;
                }
                case 2: {
                    // hidden until loopCount seconds have passed
                    this.looping = false;
                    // Checks only on frames where Game.frameCount is a multiple of 5, and needs
                    // more than loopCount whole seconds since the last restart. With loopCount 2,
                    // 2999 ms gives 2 and waits, while 3000 ms gives 3 and restarts. The wait
                    // counts from the previous restart, not from the moment the sequence ended.
                    if (Game.frameCount % 5 == 0 && (Game.currentTime - this.lastTickTime) / 1000L > this.loopCount) {
                        this.lastTickTime = Game.currentTime;
                        super.frame = 0;
                        this.looping = true;
                        return;
                    }
                    break;
                }
                // Holds the last frame and does not change visibility.
                case 3: {
                    break;
                }
                case 4: {
                    // Restarts only on calls where MathUtil.randomBelow(loopCount) returns 0.
                    if (MathUtil.randomBelow(this.loopCount) == 0) {
                        super.frame = 0;
                        if (this.startFrame >= 0 && MathUtil.randomBelow(this.endFrame) == 0 && this.isActive()) {
                            break;
                        }
                        break;
                    }
                    break;
                }
            }
            return;
        }
        // Counts calls made while the frame set has no image, and after 51 of them fetches the set
        // again. This picks up a set stored by parseFrames after the placeholder was first
        // returned.
        ++this.retryCounter;
        if (this.retryCounter > 50) {
            this.retryCounter = 0;
            this.frames = this.loadFrames(super.frameSetId);
        }
    }

    /**
     * The cache key is the id as a decimal string, so a repeated id returns the same instance. A
     * request is sent only on the first miss, because the placeholder is then found on later
     * calls.
     */
    private FrameSet loadFrames(final short id) {
        FrameSet frameSet;
        if ((frameSet = (FrameSet)FrameSet.cache.get(new StringBuffer().append(id).toString())) == null) {
            // cache an empty placeholder and request the data from the server
            FrameSet set = new FrameSet();
            Network.getInstance().requestFrameSet(id);
            FrameSet.cache.put(String.valueOf(id), frameSet = set);
        }
        return frameSet;
    }

    /**
     * Layout: a short frame set id, a short header length, that many header bytes, then every
     * remaining byte as payload. Any exception while reading or building returns null and leaves
     * the cache unchanged. On success the new set replaces the cached placeholder for that id.
     */
    public static FrameSet parseFrames(final byte[] array, final boolean flag) {
        FrameSet result = null;
        try {
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(array));
            final short frameSetId = dataInputStream.readShort();
            final short headerLength;
            final byte[] header = new byte[headerLength = dataInputStream.readShort()];
            dataInputStream.read(header);
            final DataInputStream headerStream = new DataInputStream(new ByteArrayInputStream(header));
            final byte[] payload = new byte[dataInputStream.available()];
            dataInputStream.read(payload);
            FrameSet frameSet = new FrameSet(headerStream, payload);
            FrameSet.cache.put(String.valueOf(frameSetId), frameSet);
            result = frameSet;
        }
        catch (Exception ex) {}
        return result;
    }

    public static void clears() {
    }
}
