/*
 * Plays a skill effect animation whose frame data and image come from a static cache shared by all
 * instances and keyed by the decimal string of dataId. Construction looks the id up; on a miss it
 * stores an empty CacheEntry and asks Network for the data. decodeEntry later fills that entry
 * with the raw frame bytes and a decoded image. Until the entry has data, ensureLoaded retries
 * loading, and advance and the draw methods do nothing. advance steps through the sequence
 * according to playMode, and the four draw methods paint the current frame's entries, either at a
 * given position or at the origin stored by the three-argument constructor.
 */
package game3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * skill effect images
 *
 */
public final class EffectAnimation
{

    /**
     * Source rectangles parsed by loadData, one per five-byte record; each FrameEntry picks one
     * through spriteIndex when drawn.
     */
    private FrameTable[] frameRects;	
    /**
     * loadData fills slots 0, 1 and 3 from length-prefixed byte runs; slot 2 is not assigned
     * there.
     */
    private byte[][] layers = new byte[4][];				
    /**
     * Play order, as indices into frames; advance copies one entry into currentFrameIndex per
     * call.
     */
    private byte[] sequence;				
    private byte[] offsets = new byte[4];					
    /**
     * Used only in playMode 3: the number of seconds to hold past the end of the sequence before
     * restarting, so 2 gives a pause of about 2000 ms.
     */
    private byte speed;
    /**
     * Becomes true once cached frame data has been parsed; every draw and advance call waits for
     * it.
     */
    private boolean loaded;						
    /**
     * Serves both as the cache key (as a decimal string) and as the id sent in the data request.
     */
    public short dataId = 0;					
    /**
     * Holds CacheEntry objects keyed by the decimal string of the effect id; decodeEntry fills
     * them once the data arrives.
     */
    public static ResourceCache2 cache;			
    /**
     * Each constructor sets this from its mode argument: 1 plays once, 2 loops until endTime, and
     * 3 loops indefinitely with the optional speed pause.
     */
    private byte playMode = 0;
    /**
     * Fixed position used by drawLayersAt and drawFrameAt; only the three-argument constructor
     * sets it.
     */
    private int originX;
    private int originY;
    public byte variant;
    /**
     * Smallest absolute posY over every entry of every frame, or 10000 when there are none; the
     * draw methods that take y_ test it.
     */
    private int minY = 0;						
    /**
     * Set once a play-once run passes the end of the sequence or a timed run passes endTime;
     * advance never clears it.
     */
    public boolean finished;					
    /**
     * The value -1 marks a hidden frame in playMode 3.
     */
    private byte currentFrameIndex;				
    private byte sequenceIndex;					
    private ObjectList frames = new ObjectList();			
    /**
     * Time of the last restart in playMode 3; because it starts at 0, the first restart after the
     * sequence ends happens at once.
     */
    private long lastTick ;				
    /**
     * Absolute deadline in milliseconds for playMode 2.
     */
    private long endTime;				

    static
    {
        // Registers the class and creates the shared cache when the class is first loaded.
        Static.regClass(91);
        cinitclone();
    }

    public static void cinitclone()
    {
        cache = new ResourceCache2();
        new ResourceCache2();
    }

    /**
     * Returns true only when the data was already loaded. Otherwise it retries loading and still
     * returns false, so the caller skips this call and newly loaded data is first used on the next
     * one.
     */
    private boolean ensureLoaded()
    {
        if (loaded)
        {
            return true;
        }
        loadFromCache();
        return false;
    }

    public EffectAnimation(short effectId, int mode)
    {
        dataId = effectId;
        // The mode maps to playMode: -1 loops indefinitely, 0 plays once, and any other value is a
        // duration, so 1500 makes a playMode 2 run that ends 1.5 seconds from now.
        if (mode == -1)
        {
            playMode = 3;
        }
        else if (mode == 0)
        {
            playMode = 1;
        }
        else
        {
            playMode = 2;
            endTime = System.currentTimeMillis() + mode;
        }
        // Starts loading at once; if the data is not cached yet, this sends the request.
        loadFromCache();
    }


    /**
     * Uses the same mode mapping as the first constructor, and also stores the variant and the
     * restart pause for playMode 3.
     */
    public EffectAnimation(short effectId, int mode, byte variant, byte speed)
    {
        dataId = effectId;
        this.variant = variant;
        this.speed = speed;
        if (mode == -1)
        {
            playMode = 3;
        }
        else if (mode == 0)
        {
            playMode = 1;
        }
        else
        {
            playMode = 2;
            endTime = System.currentTimeMillis() + mode;
        }
        loadFromCache();
    }


    /**
     * Anchors the effect at a fixed point used by drawLayersAt and drawFrameAt, and always plays
     * once.
     */
    public EffectAnimation(short effectId, int x, int y)
    {
        dataId = effectId;
        originX = x;
        originY = y;
        playMode = 1;
        loadFromCache();
    }

    /**
     * Moves sequenceIndex one step and sets currentFrameIndex from it; callers control timing by
     * how often they call this.
     */
    public final void advance()
    {
        if (!ensureLoaded())
        {
            return;
        }
        if (frames.size() <= 0)
        {
            return;
        }
        // Any exception inside the switch is swallowed, leaving currentFrameIndex as it was for
        // this call.
        try
        {
            switch (playMode)
            {
                // Modes 0 and 1 behave alike: running past the end rewinds to the start and sets
                // finished.
                case 0:
                    sequenceIndex++;
                    if (sequenceIndex > sequence.length)
                    {
                        finished = true;
                        sequenceIndex = 0;
                    }
                    currentFrameIndex = sequence[sequenceIndex];
                    break;
                case 1:
                    sequenceIndex++;
                    if (sequenceIndex > sequence.length)
                    {
                        sequenceIndex = 0;
                        finished = true;
                    }
                    currentFrameIndex = sequence[sequenceIndex];
                    break;
                // Loops the sequence and reports finished only once the deadline has passed,
                // however many loops that takes.
                case 2:
                    sequenceIndex++;
                    if (sequenceIndex > sequence.length)
                    {
                        sequenceIndex = 0;
                    }
                    if (endTime - System.currentTimeMillis() < 0L)
                    {
                        finished = true;
                    }
                    currentFrameIndex = sequence[sequenceIndex];
                    break;
                // Past the end, a speed of 0 rewinds at once. With a speed of 2 the index stays
                // past the end until 2000 ms have passed since lastTick, and meanwhile
                // currentFrameIndex is -1, so nothing is drawn.
                case 3:
                    sequenceIndex++;
                    if (sequenceIndex > sequence.length)
                    {
                        if (speed > 0)
                        {
                            if (System.currentTimeMillis() - lastTick > speed * 1000)
                            {
                                lastTick = System.currentTimeMillis();
                                sequenceIndex = 0;
                            }
                        }
                        else
                        {
                            sequenceIndex = 0;
                        }
                    }
                    if (sequenceIndex < sequence.length)
                    {
                        currentFrameIndex = sequence[sequenceIndex];
                    }
                    else
                    {
                        currentFrameIndex = -1;
                    }
                    break;
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Draws the current frame's hitBoxes entries (those read with kind 0) relative to x and y, cut
     * from the cached image.
     */
    public final void drawLayers(Graphics2 g, int x, int y, int y_)
    {
        if (!ensureLoaded())
        {
            return;
        }
        // A hidden frame in playMode 3 draws nothing.
        if (playMode == 3 && currentFrameIndex == -1)
        {
            return;
        }
        if (currentFrameIndex < frames.size())
        {
            AnimationFrame frame = (AnimationFrame) frames.get(currentFrameIndex);
            try
            {
                ObjectList list = frame.hitBoxes;
                for (int i = 0; i < list.size(); i++)
                {
                    FrameEntry e = (FrameEntry) list.get(i);
                    FrameTable d = frameRects[e.spriteIndex];
                    // The image is fetched for each entry; when the data has loaded but the image
                    // has not decoded yet, every entry is skipped.
                    ImageLoader enh = this.currentPalette();
                    if (enh == null || enh.image == null)
                    {
                        continue;
                    }
                    int xpos = e.posX;
                    int width = d.frameWidth;
                    int height = d.frameHeight;
                    int row = d.sourceX;
                    int col = d.sourceY;

                    // A source origin beyond the image edge falls back to 0, and the size is
                    // trimmed to end at the edge: with an image 100 wide, a sourceX of 80 and a
                    // frameWidth of 40 give a cut 20 pixels wide.
                    if (row > ImageLoader.width(enh.image))
                    {
                        row = 0;
                    }
                    if (col > ImageLoader.height(enh.image))
                    {
                        col = 0;
                    }
                    if (row + width > ImageLoader.width(enh.image))
                    {
                        width = ImageLoader.width(enh.image) - row;
                    }
                    if (col + height > ImageLoader.height(enh.image))
                    {
                        height = ImageLoader.height(enh.image) - col;
                    }
                    int ys = 0;
                    // When y_ is 62 and every entry sits at least 50 pixels from the anchor
                    // vertically, the frame is raised by 8 pixels.
                    if (y_ == 62 && minY >= 50)
                    {
                        ys = -8;
                    }
                    // A flip value of 1 maps to transform 2, and any other value maps to 0.
                    g.drawImage(enh, row, col, width, height, e.flip == 1 ? 2 : 0, x + xpos, y + e.posY + (ys), 0);
                }
            }
            catch (Exception e)
            {
                // A failure prints a stack trace and abandons the rest of this frame.
                e.printStackTrace();
                new StringBuffer(" loi tai e  ").append(this.dataId).toString();
            }
        }
    }

    /**
     * Draws the same way as drawLayers, but anchored at originX/originY and without the 8-pixel
     * shift.
     */
    public final void drawLayersAt(Graphics2 g)
    {
        if (!ensureLoaded())
        {
            return;
        }
        if (playMode == 3 && currentFrameIndex == -1)
        {
            return;
        }
        if (currentFrameIndex < frames.size())
        {
            AnimationFrame frame = (AnimationFrame) frames.get(currentFrameIndex);
            try
            {
                ObjectList list = frame.hitBoxes;
                for (int i = 0; i < list.size(); i++)
                {
                    FrameEntry e = (FrameEntry) list.get(i);
                    FrameTable d = frameRects[e.spriteIndex];
                    ImageLoader enh = this.currentPalette();
                    if (enh == null || enh.image == null)
                    {
                        continue;
                    }
                    int xpos = e.posX;
                    int width = d.frameWidth;
                    int height = d.frameHeight;
                    int row = d.sourceX;
                    int col = d.sourceY;
                    if (row > ImageLoader.width(enh.image))
                    {
                        row = 0;
                    }
                    if (col > ImageLoader.height(enh.image))
                    {
                        col = 0;
                    }
                    if (row + width > ImageLoader.width(enh.image))
                    {
                        width = ImageLoader.width(enh.image) - row;
                    }
                    if (col + height > ImageLoader.height(enh.image))
                    {
                        height = ImageLoader.height(enh.image) - col;
                    }
                    g.drawImage(enh, row, col, width, height, e.flip == 1 ? 2 : 0, originX + xpos, originY + e.posY, 0);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                new StringBuffer(" loi tai e  ").append(this.dataId).toString();
            }
        }
    }

    /**
     * Works like drawLayers but draws hurtBoxes, the entries read with a non-zero kind; errors are
     * dropped silently.
     */
    public final void drawFrame(Graphics2 g, int x, int y, int y_)
    {
        if (!ensureLoaded())
        {
            return;
        }
        if (playMode == 3 && currentFrameIndex == -1)
        {
            return;
        }
        if (currentFrameIndex < frames.size())
        {
            AnimationFrame frame = (AnimationFrame) frames.get(currentFrameIndex);
            try
            {
                ObjectList list = frame.hurtBoxes;
                for (int i = 0; i < list.size(); i++)
                {
                    FrameEntry e = (FrameEntry) list.get(i);
                    FrameTable d = frameRects[e.spriteIndex];
                    ImageLoader enh = this.currentPalette();
                    if (enh == null || enh.image == null)
                    {
                        continue;
                    }
                    int xpos = e.posX;
                    int width = d.frameWidth;
                    int height = d.frameHeight;
                    int row = d.sourceX;
                    int col = d.sourceY;
                    if (row > ImageLoader.width(enh.image))
                    {
                        row = 0;
                    }
                    if (col > ImageLoader.height(enh.image))
                    {
                        col = 0;
                    }
                    if (row + width > ImageLoader.width(enh.image))
                    {
                        width = ImageLoader.width(enh.image) - row;
                    }
                    if (col + height > ImageLoader.height(enh.image))
                    {
                        height = ImageLoader.height(enh.image) - col;
                    }
                    int ys = 0;
                    if (y_ == 62 && minY >= 50)
                    {
                        ys = -8;
                    }
                    g.drawImage(enh, row, col, width, height, e.flip == 1 ? 2 : 0, x + xpos, y + e.posY + (ys), 0);
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * The hurtBoxes counterpart of drawLayersAt, anchored at the stored origin.
     */
    public final void drawFrameAt(Graphics2 g)
    {
        if (!ensureLoaded())
        {
            return;
        }
        if (this.playMode == 3 && currentFrameIndex == -1)
        {
            return;
        }
        if (currentFrameIndex < frames.size())
        {
            AnimationFrame frame = (AnimationFrame) frames.get(currentFrameIndex);
            try
            {
                ObjectList list = frame.hurtBoxes;
                for (int i = 0; i < list.size(); i++)
                {
                    FrameEntry e = (FrameEntry) list.get(i);
                    FrameTable d = this.frameRects[e.spriteIndex];
                    ImageLoader enh = this.currentPalette();
                    if (enh == null || enh.image == null)
                    {
                        continue;
                    }
                    int xpos = e.posX;
                    int width = d.frameWidth;
                    int height = d.frameHeight;
                    int row = d.sourceX;
                    int col = d.sourceY;
                    if (row > ImageLoader.width(enh.image))
                    {
                        row = 0;
                    }
                    if (col > ImageLoader.height(enh.image))
                    {
                        col = 0;
                    }
                    if (row + width > ImageLoader.width(enh.image))
                    {
                        width = ImageLoader.width(enh.image) - row;
                    }
                    if (col + height > ImageLoader.height(enh.image))
                    {
                        height = ImageLoader.height(enh.image) - col;
                    }
                    g.drawImage(enh, row, col, width, height, e.flip == 1 ? 2 : 0, this.originX + xpos, this.originY + e.posY, 0);
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Looks up the shared entry. On a miss it stores an empty entry first, so later calls do not
     * send a second request.
     */
    private void loadFromCache()
    {
        CacheEntry entry = (CacheEntry) cache.get("" + this.dataId);
        if (entry == null)
        {
            entry = new CacheEntry();
            cache.put("" + this.dataId, entry);
            Network.getInstance().requestData((byte) 0, this.dataId);
        }
        // Once decodeEntry has stored data, the timestamp is refreshed and the frames are parsed.
        if (entry != null && entry.data != null)
        {
            entry.timestamp = Game.timeMillis / 1000L;
            loadData(entry.data);
            loaded = true;
        }
    }

    /**
     * Parses the frame data block. It reads a signed byte count of rectangles with five unsigned
     * bytes each. Then comes a short frame count; each frame has a signed byte entry count, and
     * each entry has two shorts, a byte, a flip byte and a kind byte. Next are an unsigned byte
     * sequence length with one short per step, one skipped byte, and three byte runs each prefixed
     * by a signed byte length. It ends with three offset bytes.
     */
    private void loadData(byte[] data)
    {
        DataInputStream stream = null;
        if (data == null)
        {
            return;
        }
        try
        {
            ByteArrayInputStream asi = new ByteArrayInputStream(data);
            stream = new DataInputStream(asi);
            // Clears earlier frames, so reloading the same instance does not append duplicates.
            this.frames.clear();
            frameRects = null;
            int count = (int) stream.readByte();
            frameRects = new FrameTable[count];
            for (int i = 0; i < count; i++)
            {
                frameRects[i] = new FrameTable(stream.readUnsignedByte(), stream.readUnsignedByte(), stream.readUnsignedByte(), stream.readUnsignedByte(), stream.readUnsignedByte());
            }
            int num1 = 10000;
            int framecount = stream.readShort();
            for (int j = 0; j < framecount; j++)
            {
                int hitBoxCount = (int) stream.readByte();
                ObjectList hitboxes = new ObjectList();
                ObjectList hurtboxes = new ObjectList();
                for (int k = 0; k < hitBoxCount; k++)
                {
                    FrameEntry e = new FrameEntry(stream.readShort(), stream.readShort(), stream.readByte());
                    e.flip = stream.readByte();
                    e.kind = stream.readByte();
                    // Kind 0 goes to hitBoxes, and any other kind goes to hurtBoxes.
                    if (e.kind == 0)
                    {
                        hitboxes.add(e);
                    }
                    else
                    {
                        hurtboxes.add(e);
                    }
                    // For example, entries with posY values of -60 and 55 leave num1 at 55.
                    if (MathUtil.abs(e.posY) < num1)
                    {
                        num1 = MathUtil.abs(e.posY);
                    }

                }
                this.frames.add(new AnimationFrame(hitboxes, hurtboxes));
            }
            minY = num1;

            int index;
            short seqCount = (short) stream.readUnsignedByte();
            sequence = new byte[seqCount];
            for (index = 0; index < seqCount; index++)
            {
                // Each step is read as a short and keeps only its low byte.
                sequence[index] = (byte) ((short) stream.readShort());
            }
            stream.readByte();
            int sequenceInt3 = stream.readByte();
            layers[0] = new byte[sequenceInt3];
            for (index = 0; index < sequenceInt3; index++)
            {
                layers[0][index] = stream.readByte();
            }
            int sequenceByte4 = stream.readByte();
            layers[1] = new byte[sequenceByte4];
            for (index = 0; index < sequenceByte4; index++)
            {
                layers[1][index] = stream.readByte();
            }
            int sequenceNch = stream.readByte();
            layers[3] = new byte[sequenceNch];
            for (index = 0; index < sequenceNch; index++)
            {
                layers[3][index] = stream.readByte();
            }
            loaded = true;
            try
            {
                // Fallback offsets equal each layer length minus 7; they remain only if the stream
                // ends before the trailing offset bytes.
                offsets[0] = (byte) (layers[0].length - 7);
                offsets[1] = (byte) (layers[1].length - 7);
                offsets[2] = (byte) (layers[3].length - 7);
                offsets[3] = (byte) (layers[3].length - 7);
            }
            catch (Exception exception)
            {
            }
            // Normally the trailing bytes replace the fallback values, with slot 3 copying slot 2.
            offsets[0] = stream.readByte();
            offsets[1] = stream.readByte();
            offsets[2] = stream.readByte();
            offsets[3] = offsets[2];
        }
        catch (Exception e)
        {
            // On a read error the stream is closed, and any frames parsed before the error stay in
            // place.
            try
            {
                stream.close();
            }
            catch (Exception ex)
            {
            }
        }
        finally
        {
            try
            {
                stream.close();
            }
            catch (Exception d)
            {

            }
        }

    }

    /**
     * Records the current second on the shared entry on every fetch and returns its decoded image,
     * which may still be null.
     */
    private ImageLoader currentPalette()
    {
        ImageLoader image = null;
        CacheEntry entry = (CacheEntry) cache.get("" + this.dataId);
        entry.timestamp = Game.timeMillis / 1000L;
        image = entry.palette;
        return image;
    }

    /**
     * Handles an incoming data packet made of a short effect id, a short length n, n bytes of
     * frame data, and the remaining bytes as an image decoded by ImageLoader.decode.
     */
    public static CacheEntry decodeEntry(byte[] data)
    {
        CacheEntry entry = null;
        try
        {
            ByteArrayInputStream asi = new ByteArrayInputStream(data);
            DataInputStream stream = new DataInputStream(asi);
            short id = stream.readShort();
            int byte2 = stream.readShort();
            byte[] data2 = new byte[byte2];
            stream.read(data2);
            byte[] data3 = new byte[stream.available()];
            stream.read(data3);
            // Only an entry already placed by loadFromCache is filled; for an unknown id this
            // returns null, though the packet is still saved.
            entry = (CacheEntry) cache.get("" + id);
            if (entry != null)
            {
                entry.data = data2;
                entry.palette = ImageLoader.decode(data3);
                entry.timestamp = Game.timeMillis / 1000L;
            }
            try
            {
                // Stores the whole packet under a name built from the id.
                MathUtil.saveBytes("DataSkillEff" + id, data);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
        }
        return entry;
    }

    /**
     * Drops the shared cache; cinitclone must run before another effect loads, because loading
     * reads the cache directly.
     */
    public static void clears()
    {
        cache = null;
    }

}
