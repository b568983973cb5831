/*
 * Mutable holder for a skill id and level, a three-part position that setPosition writes in one
 * call, and three int arrays that start empty rather than null.
 */
package game.ui;

public final class ItemSlotData
{
    public short skillId;
    public byte skillLevel;
    
    public int posX, posY, posZ;
    public int[] cooldowns = new int[0];
    public int[] costTable = new int[0];
    public int[] gainTable = new int[0];

    public ItemSlotData(short skillId, byte skillLevel)
    {
        this.skillId = skillId;
        this.skillLevel = skillLevel;
    }

    public final void setPosition(int posX, int posY, int posZ)
    {
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
    }
}
