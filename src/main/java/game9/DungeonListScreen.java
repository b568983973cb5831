/*
 * Shows the dungeon list as a list screen whose inherited buttons are replaced by an enter button
 * and a leave button, and draws each row as a card with an optional state badge, a name and a rank
 * line. Button ids 0 and 1 come back through onCommand, which sends dungeon requests 1 and 2 to
 * the network; leaving also reopens the dungeon menu. The static list and tutorial flag are set on
 * class load, reset by initStatics and nulled by clearStatics.
 */
package game9;

/**
 * List of dungeons.
 */
public final class DungeonListScreen extends ListScreen {
    
    /** "Enter" button. */
    private Widget enterButton = new Widget(Strings.enterLabel, 0, this);
    
    /** "Leave" button. */
    private Widget leaveButton = new Widget(Strings.leaveLabel, 1, this);

    public static ObjectList dungeons;

    public static boolean tutorialDone;
    
    public static DungeonListScreen instance;

	static {
		Static.regClass(45);
		dungeons = new ObjectList("ListDungeon.vecDungeon");
		tutorialDone = false;
	}
    
	public static void initStatics() {
		dungeons = new ObjectList("ListDungeon.vecDungeon");
		tutorialDone = false;
	}
    
    /** Creates new DungeonListScreen */
    public DungeonListScreen(byte variant, ObjectList marker, String title) {
        super((byte)-4, marker, title, 180, 180);
        
        // Empties the inherited button list so the layout holds just these two.
        buttons.clear();

		// After the tutorial, the enter button shows the hint text instead of its label.
		if (tutorialDone) 
			enterButton.text = Strings.enterHint;
        
        super.headerText = null;
        buttons.add(enterButton);
        buttons.add(leaveButton);
        layoutSpaced(0, buttons);
    }
    
    public final void onCommand(int cmdId, int arg) {
        switch(cmdId) {
            case 0:
                Network.instance().sendDungeon((byte)1);              
                break;
                
            case 1:
                Network.instance().sendDungeon((byte)2);
                GameState.dungeonMenu.open();
                break;
                
            default:
                super.onCommand(cmdId, arg);
        }
    }
    
    /**
     * Draws one list row.
     */
    public final void drawItem(Painter g, Item3 entry, int x, int y, int card, int width) {
        String name = entry.sender;
        // A negative extraData means no suffix; a value of 3 gives "Name - 3".
        if (entry.extraData >= 0) {
            name = new StringBuffer().append(name).append(" - ").append(entry.extraData).toString();
        }
		g.drawImage(BaseHandler.cardImage, x+8, y+6, 3);
		// State 1 shows badge frame 2 and state 2 shows frame 1; any other state shows no badge.
		if (entry.selectionState == 1) BaseHandler.badgeIcons.draw(2, x+8, y+6, 0, 3, g);
		if (entry.selectionState == 2) BaseHandler.badgeIcons.draw(1, x+8, y+6, 0, 3, g);
        BaseHandler.drawText(g, name, x+20, y, 0, (byte)0, (byte)7);
        Fonts.bodyFont.drawText(g, TextFormat.formatRank(entry.rank), x+rowInset, y+17, 0);
    }
    
	public static void clearStatics() {
		dungeons = null;
		tutorialDone = false;
		instance = null;
	}
    
}
