/*
 * Builds a GameItem whose icon is drawn through Enemy.drawIcon and whose menu holds one command.
 */
package game.ui;

public final class NpcSpawn extends GameItem
{
    private byte stance;
    
    public NpcSpawn(final short itemId, final short subId, final String displayName, final byte itemType) {
        this.stance = 0;
        this.itemId = itemId;
        this.subId = subId;
        this.itemType = itemType;
        this.name = displayName;
        this.displayName = displayName;
        // itemType 103 draws in stance 5; every other type draws in stance 0.
        if (itemType == 103) {
            this.stance = 5;
        }
        else {
            this.stance = 0;
        }
    }
    
    public final void drawItem(final ScreenCanvas graphics, final int upgradeCount, final int y, final int height) {
        // subId is stored in upgradeCount as the icon value, with -1 replaced by 0.
        this.upgradeCount = this.subId;
        if (this.subId == -1) {
            this.upgradeCount = 0;
        }
        Enemy.drawIcon(graphics, this.upgradeCount, this.stance, upgradeCount, y, 2);
    }
    
    public final ObjectList createEmptyList(final byte b) {
        final ObjectList list = new ObjectList();
        // The drop command is offered only when both price and maxLevel are 0; otherwise the
        // command is open.
        if (this.price == 0 && this.maxLevel == 0) {
            list.add(ActionMenu2.dropCommand);
        }
        else {
            list.add(ActionMenu2.openCommand);
        }
        return list;
    }
}
