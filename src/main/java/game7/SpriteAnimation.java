/*
 * Plays a placed animation built from a semicolon-separated string, drawing frames from a FrameSet
 * keyed by groupId in FrameSet.cache. A missing set is requested over the network and an empty
 * placeholder is cached, fromBytes later stores the decoded set under the same key, and update
 * retries the lookup until the image is present. playMode decides what happens at the last frame.
 */
package game7;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class SpriteAnimation
    extends Renderable
{
    private FrameSet sprite;
    private int loopCount = 0;
    private boolean playing = true;
    private int playMode;
    private int loopLimit;
    private long lastTime;
    private int triggerKey = -1;
    private int triggerValue = -1;
    private int retryCounter;
    
    public SpriteAnimation(String data)
    {
        layer = 1;
        String[] parts = Fonts.split(data, ";");
        // Fields in order: sprite id, group id, tile column and row (scaled by Config.tileSize, so
        // column 3 with tile size 16 gives 48), x and y offsets, play mode and loop limit.
        spriteId = Short.parseShort(parts[0]);
        groupId = Short.parseShort(parts[1]);
        posX = Integer.parseInt(parts[2]) * Config.tileSize;
        posY = Integer.parseInt(parts[3]) * Config.tileSize;
        originX = Integer.parseInt(parts[4]);
        originY = Integer.parseInt(parts[5]);
        playMode = Integer.parseInt(parts[6]);
        loopLimit = Integer.parseInt(parts[7]);
        width = 70;
        height = 70;
        baseY = posY;
        sprite = loadSprite(groupId);
        lastTime = GameState.time;
        playing = true;
    }

    public final void draw(Painter gfx)
    {
        if (sprite == null || sprite.image == null || !playing)
            return;
        
        // The current frame picks a sequence, and each of its entries is drawn from its image
        // region at the animation position plus the entry offset; entries whose key has no region
        // are skipped.
        short seqIndex = sprite.frameSeq[frame];
        int count = sprite.sequences[seqIndex].entries.length;
        
        for (int i = 0; i < count; i++)
        {
            ByteRect rect;
            if ((rect = (ByteRect)sprite.images.get(String.valueOf(sprite.sequences[seqIndex].entries[i].imageKey))) != null)
                gfx.drawRegion(sprite.image, rect.minX, rect.maxX, rect.minY, rect.maxY, 0,
                               posX + originX + sprite.sequences[seqIndex].entries[i].dx,
                               posY + originY + sprite.sequences[seqIndex].entries[i].dy, 0);
        }
    }

    public final void update()
    {
        if (sprite == null || sprite.image == null)
        {
            ++retryCounter;
            
            // Every 51st call without an image looks the set up again, picking up what fromBytes
            // has since cached.
            if (retryCounter > 50)
            {
                retryCounter = 0;
                sprite = loadSprite(groupId);
            }
        }
        else if (frame >= sprite.frameSeq.length - 1)
        {
            switch (playMode)
            {
                case 0:
                    // Mode 0 stays hidden on the last frame while counting calls: with loopLimit 3
                    // the first two calls draw nothing and the third restarts at frame 0; it then
                    // falls through to the break of case 3.
                    ++loopCount;
                    playing = false;
                    
                    if (loopCount >= loopLimit)
                    {
                        loopCount = 0;
                        playing = true;
                        frame = 0;
                    }
                    
                case 3:
                    break;
                    
                case 1:
                    // Mode 1 loops at once; mode 3 holds the last frame.
                    frame = 0;
                    break;
                    
                case 2:
                    playing = false;
                    
                    // Mode 2 checks every fifth game frame and restarts once more than loopLimit
                    // whole seconds of GameState.time (divided by 1000) have passed since the last
                    // start.
                    if (GameState.frame % 5 == 0)
                    {
                        if ((GameState.time - lastTime) / 1000L > loopLimit)
                        {
                            lastTime = GameState.time;
                            frame = 0;
                            playing = true;
                        }
                    }
                    break;
                    
                case 4:
                    // Mode 4 restarts with a 1-in-loopLimit chance on each call at the last frame.
                    if (MathUtil.nextIntBelow(loopLimit) == 0)
                    {
                        frame = 0;
                        
                        if (triggerKey >= 0 && MathUtil.nextIntBelow(triggerValue) == 0 && canTrigger())
                            break;
                    }
                    break;
                    
            }
        }
        else
        {
            ++frame;
        }
    }

    private FrameSet loadSprite(short id)
    {
        FrameSet anim;
        
        // On a miss an empty FrameSet is cached right after the request, so each id is requested
        // only once.
        if ((anim = (FrameSet)FrameSet.cache.get(String.valueOf(id))) == null)
        {
            FrameSet anim2 = new FrameSet();
            Net.getInstance().request(id);
            anim = anim2;
            FrameSet.cache.put(String.valueOf(id), anim);
        }
        
        return anim;
    }

    public static FrameSet fromBytes(byte[] data, boolean flag)
    {
        FrameSet anim = null;
        
        try
        {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream headers = new DataInputStream(bais);
            // Layout: a short cache index, a short header length, that many header bytes, then the
            // remaining bytes as frame data.
            short index = headers.readShort();
            byte[] header = new byte[headers.readShort()];
            headers.read(header);
            ByteArrayInputStream bais2 = new ByteArrayInputStream(header);
            DataInputStream headers2 = new DataInputStream(bais2);
            byte[] nibData = new byte[headers.available()];
            headers.read(nibData);
            anim = new FrameSet(headers2, nibData);
            FrameSet.cache.put(String.valueOf(index), anim);
        }
        catch (Exception ex)
        {
            
        }
        
        return anim;
    }

    public static void clears()
    {
        
    }
    
    static
    {
        Static.regClass(100);
        cinitclone();
    }

    public static void cinitclone()
    {
        
    }
}
