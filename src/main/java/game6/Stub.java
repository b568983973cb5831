/*
 * Holds no state; both constructors ignore their arguments.
 */
package game6;

public final class Stub {

    public Stub() {}

    public Stub(int MODE, int W) {}

}
