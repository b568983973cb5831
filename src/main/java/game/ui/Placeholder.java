/*
 * Empty class whose constructors take arguments but keep no state.
 */
package game.ui;

public final class Placeholder {
    public Placeholder() {}

    public Placeholder(int first, int second) {}
}
