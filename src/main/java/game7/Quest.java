/*
 * Holds one quest's state and drives its NPC dialogue. The script is split on '>' into lines, and
 * each line is shown in the chat box with a button whose action comes back into onAction. Action 0
 * moves one line forward until the last line offers action 2 (accept path) or action 4 (state 2).
 * Each of these closes the dialog, sends the quest id to the server and shows a wait box.
 * refreshDialog restarts the dialogue or sets an actor's chat text, findById searches the shared
 * Hero.questList, and readNames fills the shared Option names table from a stream.
 */
package game7;

import game7.com.silvershield.onepiece.GameMidlet;

import java.io.DataInputStream;

public final class Quest extends Draw {

    public byte type;
    public byte state;
    public int mapId;
    /**
     * Starts at -32000, so refreshDialog's nextMapId branch matches only an id equal to this
     * field.
     */
    public int nextMapId = -32000;
    public short id; // quest id
    public short sortOrder;
    public short levelRequired;
    public String name;
    public String script;
    public String description;
    /**
     * Script lines cached by showNextLine and rebuilt whenever lineIndex is 0.
     */
    private String[] lines;
    public String subtitle;
    public String note = "";
    public ObjectList typeQuestList = new ObjectList("MainQuest.vecTypeQuest");
    /**
     * Index of the next line showNextLine will display; setting it to 0 restarts the dialogue.
     */
    private int lineIndex = 0;

    public Quest(short id) {
        this.id = id;
    }

    /**
     * Linear search that returns the first quest with this id, or null when none matches.
     */
    public static Quest findById(short id) {
        Quest quest;
        for (int i = 0; i < Hero.questList.size(); i++) {
            if ((quest = (Quest) Hero.questList.get(i)).id == id) {
                return quest;
            }
        }
        return null;
    }

    public final String getTypeName() {
        // Types 0, 2 and 3 have their own labels; every other type, including 1, gets the side
        // label.
        if (this.type == 0) {
            return Strings.mainQuestLabel;
        } else if (this.type == 2) {
            return Strings.repeatQuestLabel;
        } else if (this.type == 3) {
            return Strings.specialQuestLabel;
        } else {
            return Strings.sideQuestLabel;
        }
    }

    public final void onAction(int action, int param) {
        switch (action) {
            case 0: // next line of the dialog
                // While the active panel still has an unfinished pending item, the action is
                // ignored. The cast requires the active panel to be a ListPanel.
                if (((ListPanel) GameState.activePanel).pending != null && !((ListPanel) GameState.activePanel).pending.isDone()) {
                    return;
                }
                showNextLine();
                break;

            case 1:
                if (((ListPanel) GameState.activePanel).pending != null && !((ListPanel) GameState.activePanel).pending.isDone()) {
                    return;
                }
                Actor actor;
                // Clears both the target of the kind-2 actor found for mapId and the session's
                // target before the command fires.
                if ((actor = Actor.find(this.mapId, (byte) 2)) != null) {
                    actor.target = null;
                }
                GameScreen2.session.target = null;
                // Only states 0 and 2 build a command, labelled accept or complete; both use
                // action 3 with this quest as handler.
                MenuButton command = null;
                if(state == 0) {
                    command = new MenuButton(Strings.acceptLabel, 3, this);
                }
                else if (state == 2){
                    command = new MenuButton(Strings.completeLabel, 3, this);
                }
                final MenuButton cmd = command;
                // Keys and the pointer flag are cleared and the panel is marked not open before
                // the command fires.
                GameState.clearKeys();
                GameState.pointerPressed = false;
                GameState.activePanel.open = false;
                cmd.fire();
                break;

            case 2:

                // An unaccepted main quest (state 0, type 0) while the session level is below
                // levelRequired only closes the dialog, matching the level-warning lines
                // showNextLine showed. Otherwise action 1 is sent for this quest id.
                if (this.state == 0
                    && GameScreen2.session.level < this.levelRequired && this.type == 0) {
                    GameState.activePanel.close();
                    GameState.closeDialog();
                } else {
                    GameState.activePanel.close();
                    Net.getInstance().sendQuestAction((byte) 1, this.id);
                    GameState.closeDialog();
                    // show wait box
                    GameState.showWaitBox(Strings.waitingText, true);
                }
                break;

            // Restarts the dialog from the first line, split again.
            case 3: // show dialog
                GameState.closeDialog();
                GameState.activePanel.close();
                this.lineIndex = 0;
                showNextLine();
                break;

            case 4:
                GameState.activePanel.close();
                // Sends action 4 and records mapId, narrowed to short, in Hero.questNpcId.
                Net.getInstance().sendQuestAction((byte) 4, this.id);
                GameState.closeDialog();
                // show wait box
                GameState.showWaitBox(Strings.waitingText, true);
                Hero.questNpcId = (short) this.mapId;
                break;
        }
    }

    /**
     * Resetting lineIndex makes the next showNextLine split the lines again. For this quest's own
     * mapId, states 0 and 2 restart the dialogue and state 1 only sets the NPC's chat text to the
     * description. For another id, only state 2 with a matching nextMapId sets that actor's text.
     */
    public final void refreshDialog(short mapId) {
        this.lineIndex = 0;
        Actor actor;
        if (this.mapId == mapId) {
            if (this.state == 2) {
                onAction(0, 0);
            } else if (this.state == 0) {
                onAction(0, 0);
            } else if (this.state == 1) {
                if ((actor = Actor.find(this.mapId, (byte) 2)) != null) {
                    actor.chatText = this.description;
                }
            }
        } else if (this.state == 2 && this.nextMapId == mapId) {
            if ((actor = Actor.find(this.nextMapId, (byte) 2)) != null) {
                actor.chatText = this.description;
            }
        }
    }

    private void showNextLine() {
        // The later lookups of the same actor rely on this check having found it.
        if (Actor.find(this.mapId, (byte) 2) == null) {
            return;
        }
        // The split is redone whenever a dialogue starts at line 0 and cached for the rest of it,
        // so the level text goes once the player levels up.
        if (this.lines == null || this.lineIndex == 0) {
            // Same level condition as in onAction case 2: with level 4 and levelRequired 6, the
            // text is the level message followed by "6.".
            if (state == 0 && GameScreen2.session.level < levelRequired && type == 0) {
                this.lines = Fonts.split(Strings.levelRequiredText + this.levelRequired + ".", ">");
            } else {
                this.lines = Fonts.split(this.script, ">");
            }
        }

        if (this.lines == null) {
            return;
        }

        // a line starting with "0" is spoken by the player, otherwise by the quest npc
        if (this.lines[this.lineIndex].trim().startsWith("0")) {
            Actor.find(this.mapId, (byte) 2).target = null;
            ObjectList vecCommand2 = new ObjectList();
            vecCommand2.add(createNextCommand());
            // Both branches drop the line's first character before showing it. Here the speaker is
            // the session actor with kind 0.
            GameState.chatBox.show(vecCommand2, GameMidlet.substring(lines[this.lineIndex], 1, lines[this.lineIndex].length()), ((Actor) GameScreen2.session).actorId, (byte) 0, true, 0);
        } else {
            GameScreen2.session.target = null;
            ObjectList vecCommand2 = new ObjectList();
            vecCommand2.add(createNextCommand());
            // Here the speaker is the quest's kind-2 actor at mapId.
            GameState.chatBox.show(vecCommand2, GameMidlet.substring(lines[this.lineIndex], 1, lines[this.lineIndex].length()), this.mapId, (byte) 2, true, 0);
        }

        // Advanced only after display, so createNextCommand saw the index of the line being shown.
        this.lineIndex++;
    }

    private MenuButton createNextCommand() {
        MenuButton cmd;
        if (lineIndex < this.lines.length - 1) {
            cmd = new MenuButton(Strings.nextLabel + " >>", 0, this);
        } else {
            if (state == 2) {
                cmd = new MenuButton(Strings.nextLabel + " >>", 4, this);
            } else {
                cmd = new MenuButton(Strings.nextLabel + " >>", 2, this);
            }
        }
        return cmd;
    }

    public final MenuButton getCloseCommand() {
        // Both paths return Lobby.backCommand.
        if (this.state == 0) {
            return Lobby.backCommand;
        }

        return Lobby.backCommand;
    }

    public static void readNames(DataInputStream is, boolean flag) {
        // A null stream asks the server for data set 7 instead of reading.
        if (is == null) {
            Net.getInstance().requestData((byte) 7);
            return;
        }
        try {
            // Reads a short count followed by that many UTF strings, replacing the whole
            // Option.names table. When flag is set, a trailing short becomes Net.nameDataVersion
            // and is saved.
            int count = is.readShort();
            Option.names = new String[count];
            for (int i = 0; i < count; ++i) {
                Option.names[i] = is.readUTF();
            }
            if (flag) Messages.saveVersion(Net.nameDataVersion = is.readShort(), "VerdataNamePotionquest");
            is.close();
        }
        catch (Exception ex) {
        }
    }
}
