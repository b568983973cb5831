/*
 * Plays one skill effect animation, whose layout and texture come from a static cache keyed by the
 * decimal skill id. Each constructor picks a playback mode and calls loadEffect. On a cache miss,
 * loadEffect stores an empty entry and asks the network for the data; loadFromBytes later fills
 * that entry, and the next loadEffect parses it into segments, frames and a frame sequence.
 * Callers step the animation with advanceFrame and draw the current frame's front or back parts
 * with the four draw methods. Every draw and advance call returns early until ensureLoaded sees
 * parsed data.
 */
package game8;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class EffectPlayer
{

    /**
     * One FrameSet per frame, in data order; the sequence entries are indices into this list.
     */
    private ObjectList frames;
    /**
     * Source rectangles in the effect texture, indexed by each FramePart's segment field.
     */
    private SpriteData segments[];
    /**
     * Four byte blocks; parseData fills slots 0, 1 and 3, and slot 2 keeps its null.
     */
    private byte dataBlocks[][];
    /**
     * Frame indices in playback order; advanceFrame walks through it with sequencePos.
     */
    private byte sequence[];
    /**
     * Index of the frame to draw; in mode 3 the value -1 hides the effect between loops.
     */
    private byte frameIndex;
    private byte sequencePos;
    /**
     * Four bytes read at the end of the data; the fourth always copies the third.
     */
    private byte bounds[];
    /**
     * Pause in seconds between repeats in mode 3; zero or less restarts at once.
     */
    private byte loopSeconds;
    private boolean loaded;
    public short skillId;
    /**
     * Shared by all players: the key is "" + skillId and the value a CacheEntry holding rawData,
     * texture and lastAccess.
     */
    public static HashTable cache;
    /**
     * In modes 0 and 1 the sequence wraps and raises cycleDone at its end, mode 2 runs until
     * deadline, and mode 3 loops.
     */
    private byte mode;
    /**
     * Draw position used by drawAll and drawAltAll; only the fixed-position constructor sets it.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Smallest absolute part y across all frames; when it is 50 or more, drawAt and drawAltAt lift
     * pet type 62 by 8 pixels.
     */
    private int threshold;
    public byte flags;
    /**
     * Raised when a mode 0 or 1 sequence wraps or a mode 2 deadline passes; nothing in this class
     * clears it.
     */
    public boolean cycleDone;
    /**
     * Absolute time in milliseconds after which mode 2 raises cycleDone.
     */
    private long deadline;
    /**
     * Time of the last mode 3 restart after a pause; it starts at 0, so the first wrap restarts
     * without waiting.
     */
    private long lastTick;

    /**
     * Creates a player with no loop pause; offsetX and offsetY stay 0, so it is normally drawn
     * through drawAt and drawAltAt at a caller-given base.
     */
    public EffectPlayer(short id, int duration)
    {
        frames = new ObjectList();
        dataBlocks = new byte[4][];
        bounds = new byte[4];
        skillId = 0;
        mode = 0;
        threshold = 0;
        skillId = id;
        // The duration picks the mode: -1 loops (mode 3), 0 plays once (mode 1), anything else plays
        // until now + duration milliseconds (mode 2).
        if(duration == -1)
        {
            mode = 3;
        } else
        if(duration == 0)
        {
            mode = 1;
        } else
        {
            mode = 2;
            // Example: duration 1500 at time T gives deadline T + 1500, and the first advanceFrame
            // after that raises cycleDone.
            deadline = System.currentTimeMillis() + duration;
        }
        loadEffect();
    }

    /**
     * Applies the same duration rule as the two-argument form, and also stores the flags and the
     * mode 3 loop pause in seconds.
     */
    public EffectPlayer(short id, int duration, byte effectFlags, byte loopDelay)
    {
        frames = new ObjectList();
        dataBlocks = new byte[4][];
        bounds = new byte[4];
        skillId = 0;
        mode = 0;
        threshold = 0;
        skillId = id;
        flags = effectFlags;
        loopSeconds = loopDelay;
        if(duration == -1)
        {
            mode = 3;
        } else
        if(duration == 0)
        {
            mode = 1;
        } else
        {
            mode = 2;
            deadline = System.currentTimeMillis() + duration;
        }
        loadEffect();
    }

    /**
     * Fixed-position form: always plays once and draws at (x, y) through drawAll or drawAltAll.
     */
    public EffectPlayer(short id, int x, int y)
    {
        frames = new ObjectList();
        dataBlocks = new byte[4][];
        bounds = new byte[4];
        skillId = 0;
        mode = 0;
        threshold = 0;
        skillId = id;
        offsetX = x;
        offsetY = y;
        mode = 1;
        loadEffect();
    }

    /**
     * Reads the effect layout in one pass, in exactly the byte order below. On a read error it
     * returns, keeping the fields filled so far, and the stream is closed in finally either way. A
     * null array changes nothing.
     */
    private void parseData(byte data[])
    {
        if(data == null)
          return;
        DataInputStream input = null;
        try
        {
            // Clears earlier frames so that parsing again does not append to them.
            frames.clear();
            segments = null;
            input = new DataInputStream(new ByteArrayInputStream(data));
            int segmentCount;
            // The segment count is a signed byte, followed by five unsigned bytes per segment,
            // which go to SpriteData.
            segments = new SpriteData[segmentCount = input.readByte()];
            for(int i = 0; i < segmentCount; i++)
                segments[i] = new SpriteData(input.readUnsignedByte(), input.readUnsignedByte(), input.readUnsignedByte(), input.readUnsignedByte(), input.readUnsignedByte());

            int minY = 10000;
            // The frame count is a signed short. Each frame holds a byte count of parts, and each
            // part is two shorts and a byte for FramePart, then a flip byte and a layer byte.
            int frameCount = input.readShort();
            for(int j = 0; j < frameCount; j++)
            {
                int partCount = input.readByte();
                ObjectList frontParts = new ObjectList();
                ObjectList backParts = new ObjectList();
                for(int k = 0; k < partCount; k++)
                {
                    FramePart chunk;
                    (chunk = new FramePart(input.readShort(), input.readShort(), input.readByte())).flip = input.readByte();
                    chunk.layer = input.readByte();
                    // Layer 0 goes to the front list (firstSet) and any other value to the back
                    // list (secondSet).
                    if(chunk.layer == 0)
                        frontParts.add(chunk);
                    else
                        backParts.add(chunk);
                    // Tracks the smallest absolute y; with no parts at all, threshold becomes
                    // 10000.
                    if(MathUtils.abs(chunk.y) < minY)
                        minY = MathUtils.abs(chunk.y);
                }

                frames.add(new FrameSet(frontParts, backParts));
            }

            threshold = minY;
            int sequenceLength;
            // The length is an unsigned byte, 0 to 255; each entry is stored as a short and cast
            // to byte, keeping only its low 8 bits.
            sequence = new byte[sequenceLength = (short)input.readUnsignedByte()];
            for(int i = 0; i < sequenceLength; i++)
                sequence[i] = (byte)input.readShort();

            // One byte between the sequence and the blocks is read and dropped.
            input.readByte();
            int count0;
            dataBlocks[0] = new byte[count0 = input.readByte()];
            for(int i = 0; i < count0; i++)
                dataBlocks[0][i] = input.readByte();

            int count1;
            dataBlocks[1] = new byte[count1 = input.readByte()];
            for(int i = 0; i < count1; i++)
                dataBlocks[1][i] = input.readByte();

            int count3;
            dataBlocks[3] = new byte[count3 = input.readByte()];
            for(int i = 0; i < count3; i++)
                dataBlocks[3][i] = input.readByte();

            loaded = true;
            try
            {
                // Sets provisional bounds from the block lengths minus 7, so a 10-byte block gives
                // 3; they remain only where the trailing bytes below cannot be read.
                bounds[0] = (byte)(dataBlocks[0].length - 7);
                bounds[1] = (byte)(dataBlocks[1].length - 7);
                bounds[2] = (byte)(dataBlocks[3].length - 7);
                bounds[3] = (byte)(dataBlocks[3].length - 7);
            }
            catch(Exception ignored) { }
            bounds[0] = input.readByte();
            bounds[1] = input.readByte();
            bounds[2] = input.readByte();
            // The fourth bound mirrors the third rather than being read.
            bounds[3] = bounds[2];
        }
        catch(Exception e) { return; }
        finally
        {
            try
            {
                if(input != null)
                {
                    input.close();
                    input = null;
                }
            }
            catch(Exception ignored) { }
        }
    }

    /**
     * On a cache miss an empty CacheEntry is stored before the request goes out, so later calls
     * find the entry and do not request again; frames are parsed once rawData has arrived through
     * loadFromBytes.
     */
    private void loadEffect()
    {
        CacheEntry entry = (CacheEntry)cache.get("" + skillId);
        if(entry == null)
        {
            entry = new CacheEntry();
            cache.put("" + skillId, entry);
            Network.getInstance().requestSkillEffect((byte)0, skillId);
        }
        if(entry != null && entry.rawData != null)
        {
            // lastAccess is kept in seconds: currentTime divided by 1000.
            entry.lastAccess = GameState.currentTime / 1000L;
            parseData(entry.rawData);
            // loaded is set even when parseData stopped early, so ensureLoaded stops calling
            // loadEffect.
            loaded = true;
        }
    }

    /**
     * Returns false on the call that first finds data, so the caller skips that one frame even
     * when loading has just succeeded.
     */
    private boolean ensureLoaded()
    {
        if(loaded)
          return true;
        loadEffect();
        return false;
    }

    /**
     * Draws the current frame's front parts at baseX and baseY plus each part's offset. Source
     * rectangles are trimmed to the texture: with a 100-pixel-wide image, srcX 90 with width 20
     * draws 10 columns, and srcX 120 is reset to 0. A flip of 1 passes transform 2 to drawRegion.
     * Any exception is printed, and the remaining parts of the frame are not drawn.
     */
    public final void drawAt(GfxContext g, int baseX, int baseY, int petType)
    {
        if(!ensureLoaded())
          return;
        // In mode 3, frameIndex -1 marks the pause between loops, so nothing is drawn.
        if(mode == 3 && frameIndex == -1)
        return;
        // Keeps frames.get from running when frameIndex points beyond the parsed frames.
        if(frameIndex >= frames.size())
          return;
        FrameSet frame = (FrameSet)frames.get(frameIndex);
        try
        {
            ObjectList parts;
            for(int i = 0; i < (parts = frame.firstSet).size(); i++)
            {
                FramePart part;
                SpriteData segmentData = segments[(part = (FramePart)parts.get(i)).segment];
                Bitmap texture;
                // The texture is fetched for each part; a missing texture skips that part but the
                // loop goes on.
                if((texture = currentTexture()) == null || texture.image == null)
                  continue;
                short x = part.x;
                int w = segmentData.sourceWidth;
                int h = segmentData.sourceHeight;
                short srcX = segmentData.sourceX;
                short srcY = segmentData.sourceY;
                if(srcX > Bitmap.widthOf(texture.image))
                    srcX = 0;
                if(srcY > Bitmap.heightOf(texture.image))
                    srcY = 0;
                if(srcX + w > Bitmap.widthOf(texture.image))
                    w = Bitmap.widthOf(texture.image) - srcX;
                if(srcY + h > Bitmap.heightOf(texture.image))
                    h = Bitmap.heightOf(texture.image) - srcY;
                int yAdj = petType == 62 && threshold >= 50 ? -8 : 0;
                g.drawRegion(texture, srcX, srcY, w, h, part.flip == 1 ? 2 : 0, baseX + x, baseY + part.y + yAdj, 0);
            }

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            String s = " loi tai e  " + skillId;
        }
    }

    /**
     * Draws the front parts just as drawAt does, but places them at the stored offsetX and offsetY
     * with no pet adjustment.
     */
    public final void drawAll(GfxContext g)
    {
        if(!ensureLoaded())
          return;
        if(mode == 3 && frameIndex == -1)
          return;
        if(frameIndex >= frames.size())
          return;
        FrameSet frame = (FrameSet)frames.get(frameIndex);
        try
        {
            ObjectList parts;
            for(int i = 0; i < (parts = frame.firstSet).size(); i++)
            {
                FramePart part;
                SpriteData segmentData = segments[(part = (FramePart)parts.get(i)).segment];
                Bitmap texture;
                if((texture = currentTexture()) == null || texture.image == null)
                  continue;
                short x = part.x;
                int w = segmentData.sourceWidth;
                int h = segmentData.sourceHeight;
                short srcX = segmentData.sourceX;
                short srcY = segmentData.sourceY;
                if(srcX > Bitmap.widthOf(texture.image))
                    srcX = 0;
                if(srcY > Bitmap.heightOf(texture.image))
                    srcY = 0;
                if(srcX + w > Bitmap.widthOf(texture.image))
                    w = Bitmap.widthOf(texture.image) - srcX;
                if(srcY + h > Bitmap.heightOf(texture.image))
                    h = Bitmap.heightOf(texture.image) - srcY;
                g.drawRegion(texture, srcX, srcY, w, h, part.flip == 1 ? 2 : 0, offsetX + x, offsetY + part.y, 0);
            }

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            String s = " loi tai e  " + skillId;
        }
    }

    /**
     * Back-part counterpart of drawAt: it draws secondSet with the same trimming and pet 62 lift,
     * and an error ends the frame silently.
     */
    public final void drawAltAt(GfxContext g, int baseX, int baseY, int petType)
    {
        if(!ensureLoaded())
          return;
        if(mode == 3 && frameIndex == -1)
          return;
        if(frameIndex >= frames.size())
          return;
        FrameSet frame = (FrameSet)frames.get(frameIndex);
        try
        {
            ObjectList parts;
            for(int i = 0; i < (parts = frame.secondSet).size(); i++)
            {
                FramePart part;
                SpriteData segmentData = segments[(part = (FramePart)parts.get(i)).segment];
                Bitmap texture;
                if((texture = currentTexture()) == null || texture.image == null)
                  continue;
                short x = part.x;
                int w = segmentData.sourceWidth;
                int h = segmentData.sourceHeight;
                short srcX = segmentData.sourceX;
                short srcY = segmentData.sourceY;
                if(srcX > Bitmap.widthOf(texture.image))
                    srcX = 0;
                if(srcY > Bitmap.heightOf(texture.image))
                    srcY = 0;
                if(srcX + w > Bitmap.widthOf(texture.image))
                    w = Bitmap.widthOf(texture.image) - srcX;
                if(srcY + h > Bitmap.heightOf(texture.image))
                    h = Bitmap.heightOf(texture.image) - srcY;
                int yAdj = petType == 62 && threshold >= 50 ? -8 : 0;
                g.drawRegion(texture, srcX, srcY, w, h, part.flip == 1 ? 2 : 0, baseX + x, baseY + part.y + yAdj, 0);
            }

        }
        catch(Exception ignored) { }
    }

    /**
     * Back-part counterpart of drawAll, placed at offsetX and offsetY; an error ends the frame
     * silently.
     */
    public final void drawAltAll(GfxContext g)
    {
        if(!ensureLoaded())
          return;
        if(mode == 3 && frameIndex == -1)
          return;
        if(frameIndex >= frames.size())
          return;
        FrameSet frame = (FrameSet)frames.get(frameIndex);
        try
        {
            ObjectList parts;
            for(int i = 0; i < (parts = frame.secondSet).size(); i++)
            {
                FramePart part;
                SpriteData segmentData = segments[(part = (FramePart)parts.get(i)).segment];
                Bitmap texture;
                if((texture = currentTexture()) == null || texture.image == null)
                  continue;
                short x = part.x;
                int w = segmentData.sourceWidth;
                int h = segmentData.sourceHeight;
                short srcX = segmentData.sourceX;
                short srcY = segmentData.sourceY;
                if(srcX > Bitmap.widthOf(texture.image))
                    srcX = 0;
                if(srcY > Bitmap.heightOf(texture.image))
                    srcY = 0;
                if(srcX + w > Bitmap.widthOf(texture.image))
                    w = Bitmap.widthOf(texture.image) - srcX;
                if(srcY + h > Bitmap.heightOf(texture.image))
                    h = Bitmap.heightOf(texture.image) - srcY;
                g.drawRegion(texture, srcX, srcY, w, h, part.flip == 1 ? 2 : 0, offsetX + x, offsetY + part.y, 0);
            }

        }
        catch(Exception ignored) { }
    }

    /**
     * Reads the texture from the cache entry on every call and refreshes its lastAccess in
     * seconds. If the entry is absent, the dereference throws, and each draw method catches that.
     */
    private Bitmap currentTexture()
    {
        Bitmap texture = null;
        CacheEntry entry;
        (entry = (CacheEntry)cache.get("" + skillId)).lastAccess = GameState.currentTime / 1000L;
        return entry.texture;
    }

    /**
     * Fills the cache entry from a received block: a short skill id, a short length, that many
     * layout bytes, then the remaining bytes as the image for Bitmap.fromBytes. Only an entry
     * already in the cache, such as the one loadEffect stores before requesting, is updated;
     * otherwise null is returned. The whole block also goes to MathUtils.saveBytes under
     * "DataSkillEff" plus the id, whether or not an entry matched. A read error returns whatever
     * entry was found so far.
     */
    public static CacheEntry loadFromBytes(byte data[])
    {
        CacheEntry entry = null;
        try
        {
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
            short id = input.readShort();
            byte rawData[] = new byte[input.readShort()];
            input.read(rawData);
            byte imageData[] = new byte[input.available()];
            input.read(imageData);
            if((entry = (CacheEntry)cache.get("" + id)) != null)
            {
                entry.rawData = rawData;
                entry.texture = Bitmap.fromBytes(imageData);
                entry.lastAccess = GameState.currentTime / 1000L;
            }
            try
            {
                MathUtils.saveBytes("DataSkillEff" + id, data);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        catch(Exception ignored) { }
        return entry;
    }

    /**
     * Moves to the next sequence entry according to the mode and sets frameIndex from it. It does
     * nothing until loaded or when there are no frames, and it swallows any exception.
     */
    public final void advanceFrame()
    {
        if(!ensureLoaded())
          return;
        if(frames.size() <= 0)
          return;
        try
        {
            switch(mode)
            {
                // Modes 0 and 1 behave the same way: once past the end they wrap to the first
                // entry and raise cycleDone.
                case 0: // '\0'
                    sequencePos++;
                    if(sequencePos > sequence.length)
                    {
                        cycleDone = true;
                        sequencePos = 0;
                    }
                    frameIndex = sequence[sequencePos];
                    break;

                case 1: // '\001'
                    sequencePos++;
                    if(sequencePos > sequence.length)
                    {
                        sequencePos = 0;
                        cycleDone = true;
                    }
                    frameIndex = sequence[sequencePos];
                    break;

                case 2: // '\002'
                    sequencePos++;
                    if(sequencePos > sequence.length)
                      sequencePos = 0;
                    // The deadline is checked on every step, so cycleDone rises on the first step
                    // after the deadline, wherever the sequence stands.
                    if(deadline - System.currentTimeMillis() < 0L)
                      cycleDone = true;
                    frameIndex = sequence[sequencePos];
                    break;

                case 3: // '\003'
                    sequencePos++;
                    if(sequencePos > sequence.length)
                    {
                        // With a pause set, sequencePos keeps climbing past the end and frameIndex
                        // stays -1 until loopSeconds * 1000 ms have passed since lastTick. For
                        // example, loopSeconds 2 hides the effect for about 2 seconds before it
                        // restarts.
                        if(loopSeconds > 0)
                        {
                            if(System.currentTimeMillis() - lastTick > loopSeconds * 1000)
                            {
                                lastTick = System.currentTimeMillis();
                                sequencePos = 0;
                            }
                        } else
                        {
                            sequencePos = 0;
                        }
                    }
                    // Any position at or past the end gives -1, which the draw methods treat as
                    // hidden.
                    if(sequencePos < sequence.length)
                      frameIndex = sequence[sequencePos];
                    else
                      frameIndex = -1;
                    break;
            }
        }
        catch(Exception ignored) { }
    }

    /**
     * Drops the shared cache; cinitclone must run again before any player is built or drawn,
     * because loadEffect and currentTexture dereference the cache.
     */
    public static void clears()
    {
        cache = null;
    }

    public static void cinitclone()
    {
        // Creates an empty shared cache, so every stored entry is lost.
        cache = new HashTable();
        new HashTable();
    }

    static
    {
        // When the class loads, it registers with Static and creates the cache, before any
        // constructor can call loadEffect.
        Static.regClass(91);
        cinitclone();
    }
}
