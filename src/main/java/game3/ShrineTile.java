/*
 * An Item that stores the given id as its kind, the image index as itemId and the title as both of
 * its names. Type 103 draws with frame 5 and other types draw with frame 0. Its action list holds
 * only the equip button when durability and charges are both 0, and only the move button
 * otherwise.
 */
package game3;

public final class ShrineTile 
extends Item
{

   private byte animFrame = 0;
   public ShrineTile(short id, short imageIndex, String title, byte type)
   {
      super();
      this.kind = id;
      this.itemId = imageIndex;
     this.type = type;
     this.name=title;
     this.displayName = title;
      if (type == 103)
      {
         this.animFrame = 5;
      }
      else
      {
         this.animFrame = 0;
      }
   }

      
   /**
    * Draws with the animFrame field set in the constructor, not the argument. An itemId of -1 is
    * drawn as image 0.
    */
   public final void drawSprite(Graphics2 g, int x, int y, int animFrame)
   {

      this.drawId = this.itemId;
      if (itemId == -1) drawId = 0;

      Actor2.drawSprite(g, this.drawId, this.animFrame, x, y, 2);
   }
   public final ObjectList createArgs(byte yes)
   {
      ObjectList args = new ObjectList();
      if (this.durability == 0 && this.charges == 0) 
      {
         args.add(ActionMenu.equipButton);
         
      }
      else
      {
         args.add(ActionMenu.moveButton);
         
      }
      return args;
   }
}
