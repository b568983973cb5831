/*
 * Plain holder of five byte settings; note that the constructor takes hue first, before colour
 * index, alpha, brightness and contrast.
 */
package game3;

public final class PaletteEntry {

    public byte colorIndex;
    public byte alpha;
    public byte brightness;
    public byte contrast;
    public byte hue;

    public PaletteEntry(final byte hue, final byte colorIndex, final byte alpha, final byte brightness, final byte contrast) {
        this.hue = hue;
        this.colorIndex = colorIndex;
        this.alpha = alpha;
        this.brightness = brightness;
        this.contrast = contrast;
    }
}
