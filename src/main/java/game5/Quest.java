/*
 * Holds one quest and runs the dialogue with its target NPC. onCommand handles the command ids of
 * the MenuItems built here. showNextLine cuts the script at ">" and shows one line per call in
 * Game.talkBox, with a button made by createNextButton. That button either asks for the next line
 * (0) or, on the last line, sends an accept (2) or return (4) request. lineIndex is the cursor
 * shared by these methods, and resetting it to 0 forces a fresh split. findQuest looks quests up
 * in Player.questList, and readNames loads QuestProgress.names.
 */
package game5;

import game5.com.silvershield.onepiece.GameMidlet;

import java.io.DataInputStream;

public final class Quest extends Assets {
    public String label;
    /**
     * Kind 0 is the only kind gated by requiredLevel, in onCommand case 2 and showNextLine;
     * getTypeName has names for kinds 0, 2 and 3 and a shared one for the rest.
     */
    public byte kind;
    public short questId;
    /**
     * State 0 gets the accept prompt and ends its dialogue with command 2; state 2 gets the return
     * prompt and command 4; updateHint shows the hint for state 1.
     */
    public byte state;
    public String hint;
    public String note;
    public int nextId;
    public int targetId;
    public ObjectList questTypes;
    public short requiredLevel;
    public String script;
    public String tag;
    public short order;
    private String[] lines;
    /**
     * Index of the next line to show: showNextLine advances it, while onCommand case 3 and
     * updateHint set it back to 0.
     */
    private int lineIndex;

    public Quest(short questId) {
        this.label = "";
        this.nextId = -32000;
        this.questTypes = new ObjectList("MainQuest.vecTypeQuest");
        this.lineIndex = 0;
        this.questId = questId;
    }

    /**
     * Linear search; returns the first quest in Player.questList with this id, or null.
     */
    public static Quest findQuest(short questId) {
        for (int i = 0; i < Player.questList.size(); i++) {
            Quest quest;
            if ((quest = (Quest) Player.questList.elementAt(i)).questId == questId) {
                return quest;
            }
        }
        return null;
    }

    public final String getTypeName() {
        if (this.kind == 0) {
            return Strings.kindZeroName;
        }
        if (this.kind == 2) {
            return Strings.kindTwoName;
        }
        if (this.kind == 3) {
            return Strings.kindThreeName;
        }
        return Strings.otherKindName;
    }

    public final void onCommand(int commandId, int targetId) {
        MenuItem dialog = null;
        switch (commandId) {
            case 1:
                // Commands 0 and 1 do nothing while the play screen's dialog is still running.
                if (((PlayScreen) Game.currentScreen).dialog != null && !((PlayScreen) Game.currentScreen).dialog.isDone()) {
                    break;
                }

                Actor actor;
                if ((actor = Actor.find(this.targetId, (byte) 2)) != null) {
                    actor.speech = null;
                }

                // The NPC's and the player's speech bubbles are cleared before the prompt opens.
                GameScreen.gameState.speech = null;
                if (this.state == 0) {
                    dialog = new MenuItem(Strings.acceptQuestText, 3, this);
                } else if (this.state == 2) {
                    dialog = new MenuItem(Strings.returnQuestText, 3, this);
                }

                final MenuItem menuItem;
                menuItem = dialog;
                Game.resetInput();
                Game.pointerPending = false;
                Game.currentScreen.menuVisible = false;
                menuItem.activate();
                break;
            case 0:
                if (((PlayScreen) Game.currentScreen).dialog != null && !((PlayScreen) Game.currentScreen).dialog.isDone()) {
                    break;
                }

                this.showNextLine();
                break;
            case 2:
                // An unaccepted kind 0 quest below requiredLevel (say level 8, required 10) only
                // closes; showNextLine already gave the level text, and no request goes out.
                if (this.state == 0 && GameScreen.gameState.level < this.requiredLevel && this.kind == 0) {
                    Game.currentScreen.closeDialog();
                    Game.closePopups();
                    break;
                }

                Game.currentScreen.closeDialog();
                Network.getInstance().sendQuestRequest((byte) 1, this.questId);
                Game.closePopups();
                Game.showMessage(Strings.requestSentText, true);
                break;
            case 3:
                Game.closePopups();
                Game.currentScreen.closeDialog();
                this.lineIndex = 0;
                this.showNextLine();
                break;
            case 4:
                Game.currentScreen.closeDialog();
                Network.getInstance().sendQuestRequest((byte) 4, this.questId);
                Game.closePopups();
                Game.showMessage(Strings.requestSentText, true);
                // The cast keeps only the low 16 bits of targetId.
                Player.lastQuestTarget = (short) this.targetId;
                break;
        }

    }

    /**
     * For the quest's own NPC, state 1 puts the hint on it, while state 0 or 2 starts the dialogue
     * at once. For another NPC, the hint goes to nextId's NPC only when state is 2 and nextId
     * matches.
     */
    public final void updateHint(short targetId) {
        this.lineIndex = 0;
        if (this.targetId != targetId) {
            Actor actor;
            if (this.state == 2 && this.nextId == targetId && (actor = Actor.find(this.nextId, (byte) 2)) != null) {
                actor.hintText = this.hint;
            }
        } else if (this.state != 2 && this.state != 0) {
            Actor actor;
            if (this.state == 1 && (actor = Actor.find(this.targetId, (byte) 2)) != null) {
                actor.hintText = this.hint;
            }
        } else {
            this.onCommand(0, 0);
        }

    }

    private void showNextLine() {
        if (Actor.find(this.targetId, (byte) 2) == null) {
            return;
        }

        // The script is split again whenever a dialogue starts at line 0 and cached for the rest
        // of it, so a later change to script or level is picked up by the next dialogue.
        if (this.lines == null || this.lineIndex == 0) {
            // The level text plus requiredLevel, for example "10.", replaces the whole script as a
            // single line.
            if (this.state == 0 && GameScreen.gameState.level < this.requiredLevel && this.kind == 0) {
                this.lines = Fonts.split(Strings.levelRequiredText + this.requiredLevel + ".", ">");
            } else {
                this.lines = Fonts.split(this.script, ">");
            }
        }

        if (this.lines == null) {
            return;
        }

        // A leading "0" marks a line spoken by the player instead of the quest NPC.
        if (this.lines[this.lineIndex].trim().startsWith("0")) {
            Actor.find(this.targetId, (byte) 2).speech = null;
            ObjectList buttons = new ObjectList();
            buttons.addElement(this.createNextButton());
            // The first character, the speaker marker, is dropped from the shown text; the player
            // speaks through its objectId with kind 0, the NPC below through targetId with kind 2.
            Game.talkBox.show(buttons, GameMidlet.substring(this.lines[this.lineIndex], 1, this.lines[this.lineIndex].length()), ((Actor) GameScreen.gameState).objectId, (byte) 0, true, 0);
        } else {
            GameScreen.gameState.speech = null;
            ObjectList buttons = new ObjectList();
            buttons.addElement(this.createNextButton());
            Game.talkBox.show(buttons, GameMidlet.substring(this.lines[this.lineIndex], 1, this.lines[this.lineIndex].length()), this.targetId, (byte) 2, true, 0);
        }

        // Incremented after the button is built, so createNextButton sees the index of the line
        // being shown.
        ++this.lineIndex;
    }

    private MenuItem createNextButton() {
        MenuItem button = null;
        if (this.lineIndex < this.lines.length - 1) {
            button = new MenuItem(Strings.nextText + " >>", 0, this);
        } else if (this.state == 2) {
            button = new MenuItem(Strings.nextText + " >>", 4, this);
        } else {
            button = new MenuItem(Strings.nextText + " >>", 2, this);
        }

        return button;
    }

    public final MenuItem getCommand() {
        return this.state == 0 ? Commands.questCommand : Commands.questCommand;
    }

    /**
     * Without a stream, resource 7 is requested from the network. Otherwise a short count is read,
     * then that many UTF strings, and the stream is closed.
     */
    public static void readNames(DataInputStream ds, boolean flag) {
        if (ds == null) {
            Network.getInstance().requestResource((byte) 7);
        } else {
            try {
                short count = ds.readShort();
                QuestProgress.names = new String[count];

                int i;
                for (i = 0; i < count; ++i) {
                    QuestProgress.names[i] = ds.readUTF();
                }

                if (flag) {
                    // A version short follows the names only when flag is set; it is stored under
                    // the given key.
                    Network.questNamesVersion = ds.readShort();
                    Refresher.storeVersion(Network.questNamesVersion, "VerdataNamePotionquest");
                }

                // A read failure is caught and dropped, leaving entries not yet read as null.
                ds.close();
            } catch (Exception e) {
            }
        }
    }
}
