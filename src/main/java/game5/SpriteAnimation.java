/*
 * Plays a frame-set animation placed from a semicolon-separated config: id, variant, tile x and y,
 * pixel offsets, loop mode and loop limit. The frame set comes from FrameSet.cache by variant. On
 * a miss an empty FrameSet is cached and the data is requested over the network, and
 * decodeFrameSet later stores the decoded set under the id read from the payload. update moves
 * frameIndex to the last entry of frameOrder, applies the loop mode, and rereads the cache every
 * 51 updates while the image is missing.
 */
package game5;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class SpriteAnimation extends GameObject {

    private int loopCount  = 0;
    private boolean playing = true;
    private int loopMode;
    private int loopLimit;
    private long lastTime;
    private int conditionId = -1;
    private int conditionArg = -1;
    private int retryTicks;
    private FrameSet frameSet;

    public SpriteAnimation(String config) {

        super();
        this.kind = 1;

        String[] parts = Fonts.split(config, ";");
        short    id = Short.parseShort(parts[0]);
        this.spriteId = id;
        this.variant = Short.parseShort(parts[1]);

        int x = Integer.parseInt(parts[2]);
        // Tile coordinates become pixels, and homeY keeps the starting y.
        this.posX    = x * Config.tileSize;

        int y = Integer.parseInt(parts[3]);
        this.posY    = y * Config.tileSize;

        this.offsetX = Integer.parseInt(parts[4]);
        this.offsetY = Integer.parseInt(parts[5]);
        this.loopMode = Integer.parseInt(parts[6]);
        this.loopLimit = Integer.parseInt(parts[7]);
        this.width = 70;
        this.height = 70;
        this.homeY = this.posY;

        this.frameSet = this.loadFrameSet(this.variant);
        this.lastTime = GameState3.now;
        this.playing = true;
    }

    public final void draw(Painter painter) {

        // Nothing is drawn while not playing, so the pauses in loop modes 0 and 2 hide the
        // animation.
        if (this.frameSet == null || this.frameSet.image == null || !this.playing)
            return;

        short seqIndex = this.frameSet.frameOrder[this.frameIndex];
        int frameCount = this.frameSet.sequences[seqIndex].frames.length;

        for (int i = 0; i < frameCount; i++) {

            // Entries are looked up by the frame key as a string, and missing keys are skipped.
            FrameEntry entry = (FrameEntry) this.frameSet.entries
                    .get(this.frameSet.sequences[seqIndex].frames[i].key + "");

            if (entry == null) continue;

            painter.drawRegion(this.frameSet.image,
                entry.frameX, entry.frameY, entry.frameW, entry.frameH, 0,
                this.posX + this.offsetX + this.frameSet.sequences[seqIndex].frames[i].offsetX,
                this.posY + this.offsetY + this.frameSet.sequences[seqIndex].frames[i].offsetY,
                0);
        }
    }

    public final void update() {

        if (this.frameSet != null && this.frameSet.image != null) {

            int count = this.frameSet.frameOrder.length;

            if (this.frameIndex >= count - 1) {

                switch (this.loopMode) {

                // Mode 0 counts each update spent on the last frame and restarts at loopLimit. For
                // example, limit 3 restarts on the third such update, and nothing is drawn after
                // the first two.
                case 0:
                    this.loopCount++;
                    this.playing = false;
                    if (this.loopCount >= this.loopLimit) {
                        this.loopCount = 0;
                        this.playing = true;
                        this.frameIndex = 0;
                    }
                    break;

                // Mode 1 restarts at once; mode 3 holds the last frame.
                case 1:
                    this.frameIndex = 0;
                    break;

                case 2:
                    this.playing = false;
                    // Mode 2 checks on every fifth tick and restarts only when the whole seconds
                    // since lastTime exceed loopLimit; limit 2 needs at least 3000 ms.
                    if (GameState3.tick % 5 == 0
                            && (GameState3.now - this.lastTime) / 1000L > this.loopLimit) {

                        this.lastTime = GameState3.now;
                        this.frameIndex = 0;
                        this.playing = true;
                    }
                    break;

                case 3:
                    break;

                case 4:
                    // Mode 4 restarts on a 1 in loopLimit chance per update.
                    if (MathUtil.randomBelow(this.loopLimit) == 0) {
                        this.frameIndex = 0;
                        if (this.conditionId < 0
                                || MathUtil.randomBelow(this.conditionArg) != 0
                                || !this.checkCondition())
                            break;
                    } else break;
                    break;

                default:
                    break;
                }

            } else {
                this.frameIndex++;
            }

        } else {

            this.retryTicks++;
            if (this.retryTicks > 50) {
                this.retryTicks = 0;
                // The placeholder stays cached, so this picks up whatever decodeFrameSet has
                // stored under the same key without sending a second request.
                this.frameSet = this.loadFrameSet(this.variant);
            }
        }
    }

    private FrameSet loadFrameSet(short id) {

        FrameSet fs;

        // Caching the empty FrameSet first means each id is requested only once.
        if ((fs = (FrameSet) FrameSet.cache.get(id + "")) == null) {
            fs = new FrameSet();
            Network.getInstance().requestFrameSet(id);
            FrameSet.cache.put(id + "", fs);
        }

        return fs;
    }

    public static FrameSet decodeFrameSet(byte[] data, boolean copy) {

        FrameSet   fs = null;

        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream      in = new DataInputStream(bais);
            // Payload layout: an id, a length, that many bytes read as the FrameSet stream, and
            // the remaining bytes passed alongside as a separate array.
            short                id = in.readShort();
            short                len = in.readShort();
            byte[]               buf = new byte[len];

            in.read(buf);

            ByteArrayInputStream bais2 = new ByteArrayInputStream(buf);
            DataInputStream      in2 = new DataInputStream(bais2);
            byte[]               rem = new byte[in.available()];

            in.read(rem);
            fs = new FrameSet(in2, rem);
            // This replaces the placeholder under the same string key. Any exception leaves fs
            // null and the cache as it was.
            FrameSet.cache.put(id + "", fs);

        } catch (Exception e) {}

        return fs;
    }

    public static void clears() {
    }

    static {
        Static.regClass(100);
        cinitclone();
    }

    public static void cinitclone() {
    }
}
