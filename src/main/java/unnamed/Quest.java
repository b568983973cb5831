package unnamed;

import com.silvershield.onepiece.GameMidlet;

import java.io.DataInputStream;

/**
 * Quest state for one quest: its text, state and kind, and the actors it points at. It also acts
 * as the handler for its own dialog buttons.
 */
public final class Quest extends BaseHandler {

    
    public String title;
    public String text;
    public byte kind;
    public byte state;
    public short level;
    public short requiredLevel;
    public String description;
    public short id;
    public int targetId;
    /**
     * Starts at -32000, so it only matches an actor id after something assigns it.
     */
    public int fallbackId = -32000; // target ids
    /**
     * Filled by showNextPage from text split on '>' whenever paging starts at page 0; it stays set
     * for the rest of that dialogue.
     */
    private String[] pages; // used for caching split text
    private int pageIndex = 0; // current page index
    
    public String subtitle ;
    public String label = "" ;
    public ObjectList typeQuests = new ObjectList("MainQuest.vecTypeQuest");
    
    
    public Quest(short id) {
        this.id = id;
    }
    
    
    
   /**
    * Linear scan of LocalPlayer.questList; returns the first quest with this id, or null when none
    * matches.
    */
   public static Quest findById(short id) {
        
        for (int i = 0; i < LocalPlayer.questList.size(); i++) {
            Quest quest;
            if ((quest = (Quest) LocalPlayer.questList.get(i)).id == id) {
                return quest;
            }
        }
        return null;
    }
    
    
    /**
     * Returns the label for the quest kind
     *
     * @return kind label
     */
    public final String getTypeName() {
        if (kind == 0) {
            return Strings.typeNone;
        } else if (kind == 2) {
            return Strings.typeSide;
        } else if (kind == 3) {
            return Strings.typeSpecial;
        }
        return Strings.typeDefault;
    }

    /**
     * Handles an action associated with the quest
     *
     * @param action action id
     * @param param action argument
     */
    public final void handleAction(int action, int param) {
        ListState questScreen;

        switch (action) {
            // Ignored while the active screen still has an unfinished pending task, so a page
            // cannot be skipped mid-animation.
            case 0: // show next page
                if ((questScreen = (ListState) GameState3.activeScreen).pending == null
                        || questScreen.pending.isDone()) {
                    this.showNextPage();
                }
                break;

            case 1: // close the dialog and show the choice button
                if ((questScreen = (ListState) GameState3.activeScreen).pending == null
                        || questScreen.pending.isDone()) {

                    Actor localQuestHandler = Actor.find(targetId, (byte) 2);
                    if (localQuestHandler != null) {
                        localQuestHandler.target = null;
                    }

                    Button choiceButton;
                    Player.playerData.target = null;

                    switch (state) {
                        case 0:
                            // Both choice buttons use action 3, which shows the quest text again
                            // from the first page.
                            choiceButton = new Button(Strings.acceptLabel, 3, this); //3 = restart the pages
                            break;

                        case 1:
                        // For state 1 and any other state, choiceButton stays null, so the
                        // activate() call below throws.
                        default:
                            choiceButton = null;
                            break;

                        case 2:
                            choiceButton = new Button(Strings.declineLabel, 3, this);
                            break;

                    }

                    GameState3.closeMenus();
                    GameState3.menuOpen = false;
                    GameState3.activeScreen.busy = false;
                    choiceButton.activate();
                }
                break;
            case 2: // accept
                // A kind 0 quest in state 0 is not sent while the player is under requiredLevel.
                // The dialog just closes.
                if (state == 0 && Player.playerData.playerLevel < this.requiredLevel && kind == 0) {
                    GameState3.activeScreen.refresh();
                    GameState3.clearDialogs();
                    return;
                } else {
                    GameState3.activeScreen.refresh();
                    Network.instance().sendAction((byte) 1, this.id);
                    GameState3.clearDialogs();
                    GameState3.showMessage(Strings.statusMessage, true);
                }
                break;
            case 3: // re-init
                GameState3.clearDialogs();
                GameState3.activeScreen.refresh();
                this.pageIndex = 0;
                this.showNextPage();
                break;

            case 4:
                GameState3.activeScreen.refresh();
                Network.instance().sendAction((byte) 4, this.id);
                GameState3.clearDialogs();
                GameState3.showMessage(Strings.statusMessage, true);
                // Narrowed to short, so a targetId beyond the short range wraps.
                LocalPlayer.reserveAmount = (short) targetId;
                break;

        }
    }

    /**
     * Called when the quest is selected at an actor
     *
     * @param targetId actor id
     */
    public final void onSelect(short targetId) {
        Actor questHandler;
        
        this.pageIndex = 0;
        // States 0 and 2 show the paged dialog. State 1 only sets the actor's dialog text to the
        // description.
        if (this.targetId == targetId) { //if the target are the same
            if (state == 2 || state == 0) {
                this.handleAction(0, 0); //show next page
                return;
            }

            if (state == 1 && (questHandler = Actor.find(this.targetId, (byte) 2)) != null) {
                questHandler.dialogText = this.description; //show quest desc for the selected npc
                return;
            }

        } else if (state == 2 && this.fallbackId == targetId && (questHandler = //if fallback target is the same
                Actor.find(this.fallbackId, (byte) 2)) != null) { //..and can find the fallback target
            questHandler.dialogText = this.description; //show desc for the fallback npc
        }

    }

    /**
     * Shows the current text page in a popup and moves to the next page
     */
    private void showNextPage() {
        if (Actor.find(this.targetId, (byte) 2) == null) { //if cannot find an actor associated with the target
            return;
        }

        if (this.pages == null || this.pageIndex == 0) { // if no pages yet or paging starts again
            // Level-gated quests show a required-level message instead of the text. Pages are
            // split again at page 0, so that message goes once the player has the level.
            if (this.state == 0 && Player.playerData.playerLevel < this.requiredLevel && this.kind == 0) { // if state is 0, player level insufficient and kind is 0
                this.pages = Fonts.split(Strings.questPrefix + this.requiredLevel + ".", ">"); // print need level
            } else {
                this.pages = Fonts.split(this.text, ">"); // print text
            }
        }

        if (this.pages == null) { // no text
            return;
        }

        // Pages whose first char is '0' are anchored on the player (kind 0). Others are anchored
        // on the target actor (kind 2). Either way, the first char is dropped as a marker.
        if (this.pages[this.pageIndex].trim().startsWith("0")) { // if current page starts with 0 
            Actor.find(this.targetId, (byte) 2).target = null; // deselect the target actor
            ObjectList questButtons = new ObjectList();
            questButtons.add(this.createNextCommand());
            GameState3.popups.show(questButtons, GameMidlet.substring(this.pages[this.pageIndex], 1, this.pages[this.pageIndex].length()), ((Actor) Player.playerData).mapX, (byte) 0, true, 0);
        } else { // other pages
            Player.playerData.target = null;
            ObjectList nextButtons = new ObjectList();
            nextButtons.add(this.createNextCommand());
            GameState3.popups.show(nextButtons, GameMidlet.substring(this.pages[this.pageIndex], 1, this.pages[this.pageIndex].length()), this.targetId, (byte) 2, true, 0);
        }

        ++this.pageIndex;
    }
    
    /**
     * Returns an appropriate action button to apply for the current page
     *
     * @return next button
     */
    private Button createNextCommand() {
        
        Button nextCommand;
        
        if (this.pageIndex < this.pages.length - 1) { // 1. show next page button if there are pages left

            nextCommand = new Button((String.valueOf(Strings.nextLabel)) + " >>", 0, this);

        } else if (this.state == 2) { // 2. action 4 on the last page when state is 2

            nextCommand = new Button((String.valueOf(Strings.nextLabel)) + " >>", 4, this);

        } else { // 3. accept action on the last page otherwise

            nextCommand = new Button((String.valueOf(Strings.nextLabel)) + " >>", 2, this);
        }

        return nextCommand;
        
    }

    /**
     * Return a default command for the quest
     *
     * @return Default button
     */
    public final Button getDefaultCommand() {
        
        if (this.state == 0) {
            return Lobby.defaultCommand;
        }
        
        return Lobby.defaultCommand;
        
    }

    /**
     * Reads a list of quest names
     *
     * @param data source stream
     * @param isDefault whether to also read and store the version number
     */
    public static void readNameTable(DataInputStream data, boolean isDefault) {
        
        if (data == null) {
            Network.instance().sendError((byte) 7);
            return;
        }
        
        try {
            
            short numberOfNames = data.readShort();
            // A negative count makes this throw, and the catch hides it.
            ValueBar.names = new String[numberOfNames];
            for (short i = 0; i < numberOfNames; ++i) {
                ValueBar.names[i] = data.readUTF(); //read every quest title
            }
            
            if (isDefault) {
                Network.port = data.readShort();
                ResourceLoader.load(Network.port, "VerdataNamePotionquest"); //cached name table
            }
            
            data.close();
            return;
            
        } catch (Exception exc) {
            
        }
        
    }
     
    
}//end for class
