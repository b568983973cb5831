/*
 * A display label that shows either fixed text or an item effect name followed by a formatted
 * value, depending on whether index is negative. Five static kind codes are set by cinitclone when
 * the class loads, and clears zeroes them.
 */
package unnamed;

public final class Label {
    
    public String text;
    
    public byte type;
    
    public byte layer = -1;
    
    public int index;  // vi tri cua vat pham hoac hang thuc hien
    
    public int param;  // gia tri
    
    public static byte kindA;
    
    public static byte kindB;
    
    public static byte kindC;
    
    public static byte kindD;
    
    public static byte kindE;
    
    static {
        Static.regClass(92);
        cinitclone();
    }

    public static void cinitclone() {
        kindA = (byte)(0 - 100);
        kindB = (byte)(0 - 99);
        kindC = (byte)(0 - 98);
        kindD = (byte) 100;
        kindE = (byte) 101;
    }
    
    //--------------------------------------------------------------------------  
    
    public Label(int index, int param, byte type, byte layer) {
        this.text = "";
        this.index = index;
        this.param = param;
        this.type = type;
        this.layer = layer;
    }
    
   
    /**
     * The index argument is ignored and -1 is stored, so getDisplayName always returns param2 as
     * the text.
     */
    public Label(int index, int param, String param2, byte type, byte layer) {
        this.text = param2;
        this.index = -1;
        this.param = param;
        this.type = type;
        this.layer = layer;
    }
    
    /**
     * Example: index 3 gives the effectNames of Item.entries[3], a space, and then param formatted
     * with that entry's formatType.
     */
    public final String getDisplayName() {
        if (index < 0)
            return text;
        String str = "";   
        str = new StringBuffer().append(str).append(Item.entries[index].effectNames).append(" ").toString();
        str = new StringBuffer().append(str).append(Item.formatValue(param, Item.entries[index].formatType)).toString();
        return str;
    }
    
        
   /**
    * All five kind codes become 0 until cinitclone runs again.
    */
   public static void clears() {
        kindA = 0;   
        
        kindB = 0;    
        
        kindC = 0;  
        
        kindD = 0;
             
        kindE = 0;
    }

}
