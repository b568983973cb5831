/*
 * Plain holder for a kind tag and four byte-sized edge values, kept exactly as given to the
 * constructor.
 */
package game11;

public final class Insets {

    public byte left;
    public byte top;
    public byte right;
    public byte bottom;
    public byte kind;

    public Insets(byte kind, byte left, byte top, byte right, byte bottom) {
        this.kind = kind;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
