/*
 * Animated map sprite decoded from a semicolon-separated record, drawing from a FrameSet shared
 * through FrameSet.cache. On a cache miss loadFrames stores an empty placeholder and calls
 * Network.requestFrames; parseFrames later decodes the received bytes and replaces the entry under
 * the same id string. updateAnimation advances frameStep once per call and applies the loop mode
 * at the last step. While no image is present, it re-reads the cache after every 51 idle calls
 * instead.
 */
package game6;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class Animation extends GameObject {

    private FrameSet frames;
    private int loopCount = 0;
    private boolean playing = true;
    private int loopMode;
    private int loopLimit;
    private long lastLoopTime;
    private int triggerA = -1;
    private int triggerB = -1;
    private int idleTicks;

    static {
        Static.regClass(100);
        cinitclone();
    }

    public static void cinitclone() {}

    public Animation(String encoded) {
        type = 1;
        // Needs at least eight fields: image id, frame set id, two tile coordinates scaled to
        // pixels (a 3 gives baseX = 3 * Config.tileSize), two pixel offsets, loop mode and loop
        // limit; a short or non-numeric record throws.
        String[] fields = Fonts.split(encoded, ";");
        imageId = Short.parseShort(fields[0]);
        frameSetId = Short.parseShort(fields[1]);
        baseX = Integer.parseInt(fields[2]) * Config.tileSize;
        baseY = Integer.parseInt(fields[3]) * Config.tileSize;
        offsetX = Integer.parseInt(fields[4]);
        offsetY = Integer.parseInt(fields[5]);
        loopMode = Integer.parseInt(fields[6]);
        loopLimit = Integer.parseInt(fields[7]);
        hitWidth = 70;
        hitHeight = 70;
        anchorY = baseY;
        frames = loadFrames(frameSetId);
        lastLoopTime = Game.currentTime;
        playing = true;
    }

    public final void drawFrame(PaintContext g) {
        if (frames != null && frames.image != null) {
            if (!playing) return;

            short frameIdx = frames.order[frameStep];
            int subCount = frames.sequences[frameIdx].entries.length;

            for (int i = 0; i < subCount; i++) {
                ByteRecord frame;
                if ((frame = (ByteRecord) frames.entryMap.get((new StringBuffer()).append(frames.sequences[frameIdx].entries[i].imageKey).toString())) != null)
                    g.drawRegion(frames.image, frame.offsetX, frame.offsetY, frame.flags, frame.count, 0,
                            baseX +  offsetX + frames.sequences[frameIdx].entries[i].dx,
                            baseY + offsetY + frames.sequences[frameIdx].entries[i].dy, 0);
            }
        }
    }

    public final void updateAnimation() {
        if (frames != null && frames.image != null) {
            // At the last step frameStep is left unchanged, so the chosen mode runs again on every
            // later call until it resets the step.
            if (frameStep >= frames.order.length - 1) {
                switch (loopMode) {
                    case 0:
                        // Because the step stays at the end, loopCount counts paused calls: with
                        // loopLimit 3 the first two calls only pause and the third restarts from
                        // step 0.
                        loopCount++;
                        playing = false;

                        if (loopCount >= loopLimit) {
                            loopCount = 0;
                            playing = true;
                            frameStep = 0;
                            return;
                        }
                        return;

                    case 1:
                        frameStep = 0;
                        return;

                    case 2:
                        playing = false;

                        // Restart is checked only on ticks divisible by 5, and only once
                        // (currentTime - lastLoopTime) / 1000 exceeds loopLimit.
                        if (Game.tickCount % 5 == 0 && (Game.currentTime - lastLoopTime) / 1000L > loopLimit) {
                            lastLoopTime = Game.currentTime;
                            frameStep = 0;
                            playing = true;
                            return;
                        }
                        return;

                    case 3:
                        return;

                    case 4:
                        // Restarts when MathUtil.nextInt(loopLimit) returns 0; the trigger check
                        // runs only when triggerA is set, and its break ends the call just like
                        // the returns.
                        if (MathUtil.nextInt(loopLimit) == 0) {
                            frameStep = 0;

                            if (triggerA >= 0 && MathUtil.nextInt(triggerB) == 0 && checkTrigger())
                                break;
                        }
                        return;
                }
                return;
            }

            frameStep++;
            return;
        }

        // Reached only while frames or its image is missing; after 51 such calls the cache is read
        // again, which picks up a set stored by parseFrames.
        idleTicks++;

        if (idleTicks > 50) {
            idleTicks = 0;
            frames = loadFrames(frameSetId);
            return;
        }
    }

    private FrameSet loadFrames(short id) {
        FrameSet frameset;

        if ((frameset = (FrameSet) FrameSet.cache.get((new StringBuffer()).append(id).toString())) == null) {
            frameset = new FrameSet();
            Network.getInstance().requestFrames(id);
            FrameSet.cache.put((new StringBuffer(String.valueOf(id))).toString(), frameset);
        }
        return frameset;
    }

    public static FrameSet parseFrames(byte[] data, boolean asyncLoad) {
        FrameSet frameset = null;

        try {
            ByteArrayInputStream bais;
            // Payload layout: a short id, a short length N, N bytes of flags, then every remaining
            // byte as the body; an exception before the cache put makes the method return null.
            DataInputStream dis = new DataInputStream(bais = new ByteArrayInputStream(data));
            short id = dis.readShort();
            byte[] flagBytes = new byte[dis.readShort()];
            dis.read(flagBytes);
            DataInputStream flagsStream = new DataInputStream(new ByteArrayInputStream(flagBytes));
            byte[] body = new byte[dis.available()];
            dis.read(body);
            frameset = new FrameSet(flagsStream, body);
            FrameSet.cache.put((new StringBuffer(String.valueOf(id))).toString(), frameset);
        } catch (Exception exc) {}
        return frameset;
    }

    public static void clears() {}
}
