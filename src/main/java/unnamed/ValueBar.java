/*
 * Holds a value capped at its maximum, plus display text picked by kind. Kind 1 takes the label of
 * the Catalog entry at index, and kind 2 takes that entry of the shared static names table, which
 * Quest.readNameTable replaces. Other kinds keep their text, and refresh re-reads only the kind 1
 * label.
 */
package unnamed;

public final class ValueBar {
    
    public short index;
    public short maxValue;
    public short value;
    public byte kind;
    public String text = "";
    
    static {
        Static.regClass(33);
        cinitclone();
    }
    
    
    public static void cinitclone() {
        names = new String[]{"aa", "bb", "cc", "dd", "ee", "ff", "gg", "hh", "jj"};
    }
    
    
    public ValueBar(final byte kind) {
        this.kind = kind;
    }//end of constructor
    
    
    public final void set(final short index, final short maxValue, final short value) {
        
        this.index = index;
        this.maxValue = maxValue;
        this.value = value;
        
        // Only the upper bound is enforced: set(i, 50, 70) stores 50, while negative values are
        // kept.
        if (this.value > this.maxValue) {
            this.value = this.maxValue;
        }
        
        if (kind == 1) {
            
            text = Catalog.find(index).label;
            
        } else if (kind == 2) {
        
            text = ValueBar.names[index];
            
        }//end of if
        
    }//end of method
    
    
    public final void refresh() {
        
        if (kind == 1) {
            text = Catalog.find(index).label;
        }
    }//end of method
    
    
    public static String[] names;
    
    
    public static void clears() {
        ValueBar.names = null;
    }//end of method
    
    
}//end of class
