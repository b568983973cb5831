/*
 * Holds an id byte and four bytes r, g, b and a. The constructor takes the id first, then r, g, b
 * and a.
 */
package unnamed;

public final class ByteFields
{
    public byte r;
    public byte g;
    public byte b;
    public byte a;
    public byte id;
    
    public ByteFields(final byte id, final byte r, final byte g, final byte b, final byte a) {
        this.id = id;
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }
}
