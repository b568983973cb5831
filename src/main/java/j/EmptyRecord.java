/*
 * Holds no state; both constructors ignore their arguments.
 */
package j;

public final class EmptyRecord {
    public EmptyRecord() {
    }

    public EmptyRecord(int id, int ver) {
    }
}
