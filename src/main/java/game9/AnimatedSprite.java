/*
 * Places a map animation described by a semicolon-separated record and plays it. The constructor
 * gets its frames from AnimationData.cache through loadAnimation. On a miss, loadAnimation stores
 * an empty placeholder and asks Network for the data. parseAnimation later decodes the reply bytes
 * and replaces the cache entry under the same id. update advances one frame per call and, at the
 * last frame, applies one of five loop modes. draw renders the current frame's parts only when the
 * image is present and the sprite is active.
 */
package game9;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class AnimatedSprite extends MapObject {
    private AnimationData animation;
    private int loopCounter;
    private boolean active = true;
    private int loopMode;
    private int loopLimit;
    private long lastTime;
    private int triggerId;
    private int triggerArg;
    private int idleCounter;

    static {
        Static.regClass(100);
        cinitclone();
    }

    public static void cinitclone() {
    }

    public AnimatedSprite(String data) {
        this.loopCounter = 0;
        this.triggerId = -1;
        this.triggerArg = -1;
        this.objectType = 1;
        // Fields in order are object id, animation id, tile column and row, pixel offsets, loop
        // mode and loop limit. The column and row are scaled to pixels by tileSize, so
        // "7;12;3;4;0;-8;1;0" with a tileSize of 24 gives x 72 and y 96.
        String[] parts = Fonts.split(data, ";");
        this.objectId = Short.parseShort(parts[0]);
        this.animationId = Short.parseShort(parts[1]);
        this.x = Integer.parseInt(parts[2]) * Constants.tileSize;
        this.y = Integer.parseInt(parts[3]) * Constants.tileSize;
        this.offsetX = Integer.parseInt(parts[4]);
        this.offsetY = Integer.parseInt(parts[5]);
        this.loopMode = Integer.parseInt(parts[6]);
        this.loopLimit = Integer.parseInt(parts[7]);
        this.width = 70;
        this.height = 70;
        this.depth = this.y;
        this.animation = this.loadAnimation(this.animationId);
        // lastTime starts the clock that loop mode 2 compares against.
        this.lastTime = GameState.currentTime;
        this.active = true;
    }

    public final void draw(Painter g) {
        if(this.animation == null || this.animation.image == null || !this.active) {
            return;
        }

        // sequence maps the playback position to a frame index. Each frame is a list of parts
        // placed relative to the sprite's position plus offsetX and offsetY.
        short frameIndex = this.animation.sequence[this.frame];
        int partCount = this.animation.frames[frameIndex].parts.length;

        for(int i = 0; i < partCount; ++i) {
            TileInfo tile;
            // A part whose tileId has no entry in tiles is skipped rather than drawn.
            if((tile = (TileInfo)this.animation.tiles.get(this.animation.frames[frameIndex].parts[i].tileId + "")) != null) {
                g.drawRegion(this.animation.image, tile.srcX, tile.srcY, tile.width, tile.height, 0, this.x + this.offsetX + this.animation.frames[frameIndex].parts[i].offsetX, this.y + this.offsetY + this.animation.frames[frameIndex].parts[i].offsetY, 0);
            }
        }

    }

    public final void update() {
        if(this.animation == null || this.animation.image == null) {
            // retry loading while the animation data has not arrived yet
            if(++this.idleCounter > 50) {
                // A reload is tried on every 51st call. Until the cache entry for the id is
                // replaced with decoded data, each retry gets the same empty placeholder back.
                this.idleCounter = 0;
                this.animation = this.loadAnimation(this.animationId);
            }

        } else if(this.frame >= this.animation.sequence.length - 1) {
            // This runs once the last sequence entry has been reached. frame stays there while the
            // mode decides whether to hide, hold or restart.
            switch(this.loopMode) {
                case 0:
                    // Mode 0 hides the sprite for loopLimit calls and then restarts it. With
                    // loopLimit 3 the counter goes 1, 2, 3, and on the third call frame resets to
                    // 0 and the sprite reappears.
                    this.loopCounter++;
                    this.active = false;
                    if(this.loopCounter >= this.loopLimit) {
                        this.loopCounter = 0;
                        this.active = true;
                        this.frame = 0;
                        return;
                    }

                    return;
                case 1:
                    this.frame = 0;
                    return;
                case 2:
                    this.active = false;
                    // Mode 2 stays hidden until more than loopLimit whole seconds have passed
                    // since the last restart, checked only on every fifth game frame. Because of
                    // the integer division, a limit of 2 needs at least 3000 ms.
                    if(GameState.frameCount % 5 == 0 && (GameState.currentTime - this.lastTime) / 1000L > (long)this.loopLimit) {
                        this.lastTime = GameState.currentTime;
                        this.frame = 0;
                        this.active = true;
                    }

                    return;
                case 3:
                    // Mode 3 keeps the last frame visible and never restarts.
                    return;
                case 4:
                    // Mode 4 restarts when randomBelow(loopLimit) returns 0. It then calls
                    // fireTrigger only if triggerId is non-negative and randomBelow(triggerArg)
                    // also returns 0. Every outcome ends the update, since the fall-through into
                    // default does nothing.
                    if(MathUtil.randomBelow(this.loopLimit) == 0) {
                        this.frame = 0;
                        if(this.triggerId < 0 || MathUtil.randomBelow(this.triggerArg) != 0 || !this.fireTrigger()) {
                            return;
                        }
                    }

                default:
            }
        } else {
            // Frames advance one per update call, not by elapsed time.
            ++this.frame;
        }
    }

    private AnimationData loadAnimation(short id) {
        AnimationData data;
        // On a miss, a fresh empty AnimationData is cached before any reply arrives, so later
        // lookups for the same id reuse it instead of sending another request.
        if((data = (AnimationData)AnimationData.cache.get(id + "")) == null) {
            short requestId = id;
            data = new AnimationData();
            Network.getInstance().requestAnimation(requestId);
            AnimationData.cache.put(id + "", data);
        }

        return data;
    }

    public static AnimationData parseAnimation(byte[] bytes, boolean flag) {
        Object result = null;

        try{
            ByteArrayInputStream input = new ByteArrayInputStream(bytes);
            DataInputStream in = new DataInputStream(input);
            // The layout is a short id, a short header length, that many header bytes, then all
            // remaining bytes as the body passed to AnimationData with the header stream.
            short id = in.readShort();
            byte[] buffer = new byte[in.readShort()];
            in.read(buffer);
            ByteArrayInputStream headerInput = new ByteArrayInputStream(buffer);
            DataInputStream headerIn = new DataInputStream(headerInput);
            buffer = new byte[in.available()];
            in.read(buffer);
            result = new AnimationData(headerIn, buffer);
            // This replaces any placeholder under the same id. An exception anywhere leaves result
            // null, so the caller gets null and the cache keeps its old entry.
            AnimationData.cache.put(id + "", result);
        }catch(Exception e){
        }
   
        return (AnimationData)result;
    }

    public static void clears() {
    }
}
