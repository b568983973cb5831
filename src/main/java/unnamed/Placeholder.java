/*
 * Holds no state; both constructors accept arguments and discard them.
 */
package unnamed;

public final class Placeholder {
    
    public Placeholder() {
        
    }
    
    public Placeholder(final int first, final int second) {
        
    }
}
