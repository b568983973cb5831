/*
 * Empty final class; both constructors ignore their arguments and store nothing.
 */
package game5;

public final class Placeholder {
    public Placeholder() {
    }

    public Placeholder(int skillId, int level) {
    }
}
