/*
 * Holds a revision, an expiry time starting at -1, and a slot array whose length follows the type
 * code: 0 gives 5, 1 gives 20, 2 gives 15, 3 gives 24, 4 and 5 give 2. Any other code leaves slots
 * null.
 */
package game8;

public final class ItemSlots {
  public int revision;
  
  public long expireTime=-1;
  public TableSlot[] slots;

  public ItemSlots() {

  }

  public ItemSlots(int type) {
    if(type == 0){
      slots =  new TableSlot[5];
    }
    if(type == 2){
      slots =  new TableSlot[15];
    }
    if(type == 1){
      slots =  new TableSlot[20];
    }
    if(type == 4){
      slots =  new TableSlot[2];
    }
    if(type == 5){
      slots =  new TableSlot[2];
    }
    if(type == 3){
      slots =  new TableSlot[24];
    }
  }
}
