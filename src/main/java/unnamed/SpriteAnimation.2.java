/*
 * Plays a sprite-sheet animation placed on the tile grid and configured from a semicolon-separated
 * string. Frame data is shared through FrameSet.cache, keyed by the sheet id as a string.
 * loadFrames fills a missing entry with an empty placeholder and asks Messenger for the data, and
 * parse later replaces that entry once the bytes arrive. Until the cached set has an image, update
 * keeps retrying the lookup; after that, update advances frameIndex and applies playMode at the
 * last frame, and paint draws the current frame's regions while active.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class SpriteAnimation extends WidgetGroup {

    private FrameSet frames;

    /**
     * Counts updates spent at the end of the sequence in play mode 0.
     */
    private int repeats = 0;

    private boolean active = true;

    private int playMode;

    private int loopLimit;

    /**
     * Holds the Game.time of the last restart in play mode 2.
     */
    private long lastTime;

    private int triggerFrom = -1;

    private int triggerTo = -1;

    /**
     * Counts updates spent waiting for frames; every 51st one rereads the cache.
     */
    private int retryTicks;

    static {
        Static.regClass(100);
        cinitclone();
    }

    public static void cinitclone() {

    }

    public SpriteAnimation(final String data) {

        super();

        this.kind = 1;

        // Expects eight fields in this order: sprite id, sheet id, tile column, tile row, pixel
        // offsets x and y, play mode and loop limit. Fewer fields throw
        // ArrayIndexOutOfBoundsException and non-numeric fields throw NumberFormatException. Tile
        // coordinates become pixels, so a column of 3 gives posX = 3 * Config.tileSize.
        final String[] parts = Fonts.split(data, ";");

        int index = 0;

        this.spriteId = Short.parseShort(parts[index++]);

        this.sheetId = Short.parseShort(parts[index++]);

        this.posX = Integer.parseInt(parts[index++]) * Config.tileSize;

        this.posY = Integer.parseInt(parts[index++]) * Config.tileSize;

        this.offsetX = Integer.parseInt(parts[index++]);

        this.offsetY = Integer.parseInt(parts[index++]);

        this.playMode = Integer.parseInt(parts[index++]);

        this.loopLimit = Integer.parseInt(parts[index++]);

        this.width = 70;

        this.height = 70;

        this.baseY = this.posY;

        this.frames = this.loadFrames(this.sheetId);

        this.lastTime = Game.time;

        this.active = true;

    }

    @Override
    public final void paint(final ScreenGraphics graphics) {

        if (this.frames != null && this.frames.image != null && this.active) {

            // order maps the frame index to a sequence. Each entry of that sequence names a region
            // by key and adds its own offset to the sprite's position, and keys missing from
            // regions are skipped.
            final short sequence = this.frames.order[this.frameIndex];

            final int count = this.frames.sequences[sequence].entries.length;

            ByteFields region = null;

            for (int i = 0; i < count; i++) {

                region = (ByteFields) this.frames.regions.get(this.frames.sequences[sequence].entries[i].key + "");

                if (region != null) {

                    graphics.drawRegion(this.frames.image, region.srcX, region.srcY, region.width, region.height, 0, this.posX + this.offsetX + this.frames.sequences[sequence].entries[i].offsetX, this.posY + this.offsetY + this.frames.sequences[sequence].entries[i].offsetY, 0);

                }

            }

        }

    }

    @Override
    public final void update() {

        if (this.frames != null && this.frames.image != null) {

            // On the last index of order, the play mode decides what happens instead of advancing
            // the frame.
            if (this.frameIndex >= this.frames.order.length - 1) {

                switch (this.playMode) {
                case 0:
                    // The sprite stays hidden while repeats climbs. With loopLimit 3, the first
                    // two end updates hide it and the third restarts at frame 0; a limit of 1 or
                    // less restarts at once.
                    this.repeats++;

                    this.active = false;

                    if (this.repeats >= this.loopLimit) {
                        this.repeats = 0;

                        this.active = true;

                        this.frameIndex = 0;
                    }

                    return;

                case 1:
                    this.frameIndex = 0;

                    return;

                case 2:
                    this.active = false;

                    // A restart happens only on every fifth tick, and only once the whole seconds
                    // since lastTime exceed loopLimit. With loopLimit 2 that needs a gap of at
                    // least 3000 in Game.time.
                    if (Game.tick % 5 == 0 && (Game.time - this.lastTime) / 1000L > this.loopLimit) {

                        this.lastTime = Game.time;

                        this.frameIndex = 0;

                        this.active = true;

                    }

                    return;

                case 3:
                    // Holds the last frame indefinitely.
                    return;

                case 4:
                    // Restarts only on updates where randomBelow(loopLimit) yields 0; the nested
                    // trigger check runs only when triggerFrom is non-negative.
                    if (MathUtil.randomBelow(this.loopLimit) == 0) {
                        this.frameIndex = 0;

                        if (this.triggerFrom >= 0 && MathUtil.randomBelow(this.triggerTo) == 0) {

                            if (this.checkTrigger()) {

                                return;

                            }

                        }

                    }

                    return;

                }

                return;

            } else {

                this.frameIndex++;

                return;

            }

        } else {

            this.retryTicks++;

            if (this.retryTicks > 50) {

                this.retryTicks = 0;

                this.frames = this.loadFrames(this.sheetId);

            }

            return;

        }

    }

    private FrameSet loadFrames(final short id) {

        FrameSet frameSet;

        // A miss caches an empty FrameSet before returning it. Later calls then return that same
        // placeholder without a second request, until parse overwrites the entry.
        if ((frameSet = (FrameSet) FrameSet.cache.get(id + "")) == null) {

            frameSet = new FrameSet();

            Messenger.getInstance().requestFrames(id);

            FrameSet.cache.put(id + "", frameSet);

        }

        return frameSet;

    }

    // layout: id, header length, header bytes, then the remaining bytes
    public static FrameSet parse(final byte[] data, final boolean flag) {

        FrameSet result = null;

        try {

            final ByteArrayInputStream input = new ByteArrayInputStream(data);

            final DataInputStream stream = new DataInputStream(input);

            final short id = stream.readShort();

            // The header length is a signed short read just before the header bytes.
            final byte[] header = new byte[stream.readShort()];

            stream.read(header);

            final ByteArrayInputStream headerInput = new ByteArrayInputStream(header);

            final DataInputStream headerStream = new DataInputStream(headerInput);

            // Everything after the header is handed to the FrameSet unparsed.
            byte[] rest = new byte[stream.available()];

            stream.read(rest);

            result = new FrameSet(headerStream, rest);

            // Replaces any placeholder left by loadFrames, so the next retry in update picks up
            // the real frames.
            FrameSet.cache.put(id + "", result);

        } catch (final Exception e) {

        }

        // Any read or construction failure is swallowed, returns null and leaves the cache
        // untouched.
        return result;

    }

    public static void clears() {
    }

}
