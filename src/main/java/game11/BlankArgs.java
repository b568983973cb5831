/*
 * A final class with two constructors that ignore their arguments and keep no state.
 */
package game11;

public final class BlankArgs {
    public BlankArgs() {
    }

    public BlankArgs(int first, int second) {
    }
}
