/*
 * Holds one quest's data and plays its dialogue in the chat box, one line per Next press. The
 * script is split on ">" into lines whose first character marks the speaker. Each line's Next
 * command calls back onAction with action 0 while lines remain, then action 2 or 4, which send a
 * quest request to the server and show a waiting message. onSelect starts the dialogue or shows
 * the reward when an NPC is chosen, and loadFromStream fills the shared QuestRequirement.names
 * table.
 */
package j;

import j.com.silvershield.onepiece.GameMidlet;

import java.io.DataInputStream;

public final class Quest extends Widget {
    /**
     * Index of the next dialogue line; 0 makes advanceLine rebuild the lines.
     */
    public int lineIndex;
    public short questId;
    public byte status;
    public byte type;
    public int npcId;
    /**
     * Compared with the chosen NPC id in onSelect when status is 2.
     */
    public int minLevel = -32000;
    /**
     * Used as the player level needed before a main quest with status 0 can be sent.
     */
    public short maxSteps;
    public short maxRank;

    public String title;
    public String script;
    public String reward;
    public String description;
    public String tag = "";
    private String[] lines;

    public ObjList steps = new ObjList("MainQuest.vecTypeQuest");

    public Quest(short id) {
        this.lineIndex = 0;
        this.questId = id;
    }

    /**
     * Linear search of GameData.quests; returns the first quest with that id, or null.
     */
    public static Quest findById(short id) {
        for (int i = 0; i < GameData.quests.size(); i++) {
            Quest q = (Quest) GameData.quests.get(i);
            if (q.questId == id)
                return q;
        }

        return null;
    }

    /**
     * Types 0, 2 and 3 have their own labels; any other value, 1 included, gets the side-quest
     * label.
     */
    public final String typeLabel() {
        if (this.type == 0)
            return Text.questTypeMain;
        if (this.type == 2)
            return Text.questTypeDaily;
        if (this.type == 3)
            return Text.questTypeEvent;
        return Text.questTypeSide;
    }

    public final void onAction(int mode, int arg) {
        switch (mode) {
            // Action 0 shows the next line, ignored while a main-screen dialog is unfinished; the
            // cast needs the current screen to be a MainScreen.
            case 0:
                if (((MainScreen) GameCanvas.currentScreen).dialog != null &&
                        !((MainScreen) GameCanvas.currentScreen).dialog.isFinished())
                    return;
                advanceLine();
                return;

            // Action 1 clears both chat bubbles and replays the dialogue through an action 3
            // command labelled by status 0 or 2.
            case 1:
                if (((MainScreen) GameCanvas.currentScreen).dialog != null &&
                        !((MainScreen) GameCanvas.currentScreen).dialog.isFinished())
                    return;
                Actor npc = Actor.find(this.npcId, (byte) 2);
                if (npc != null)
                    npc.chatText = null;
                World.player.chatText = null;
                Quest self = this;

                Command backBtn = null;
                if (self.status == 0) {
                    backBtn = new Command(Text.textReplay, 3, self);
                } else if (self.status == 2) {
                    backBtn = new Command(Text.textReplayFinished, 3, self);
                }

                Command backButton = backBtn;
                GameCanvas.clearInput();
                GameCanvas.pointerPending = false;
                GameCanvas.currentScreen.menuVisible = false;
                backButton.perform();
                return;

            case 2:
                // When the level check fails, the dialogue just shown was the level message, so
                // nothing is sent.
                if (this.status == 0 &&
                        World.player.level < this.maxSteps &&
                        this.type == 0) {
                    GameCanvas.currentScreen.closeMenu();
                    GameCanvas.closeChat();
                    return;
                }
                GameCanvas.currentScreen.closeMenu();
                Network.getInstance().sendQuestRequest((byte) 1, this.questId);
                GameCanvas.closeChat();
                GameCanvas.showMessage(Text.textWaiting, true);
                return;

            // Action 3 restarts at the first line, which also rebuilds the lines.
            case 3:
                GameCanvas.closeChat();
                GameCanvas.currentScreen.closeMenu();
                this.lineIndex = 0;
                advanceLine();
                return;

            // Action 4, fired after the last line of a status 2 quest, sends request 4 and records
            // the quest NPC as the target.
            case 4:
                GameCanvas.currentScreen.closeMenu();
                Network.getInstance().sendQuestRequest((byte) 4, this.questId);
                GameCanvas.closeChat();
                GameCanvas.showMessage(Text.textWaiting, true);
                GameData.targetNpcId = (short) this.npcId;
                return;
        }

    }

    public final void onSelect(short id) {
        // Resets the dialogue, then reacts to NPC id: the quest NPC starts the dialogue for status
        // 0 or 2, or shows the reward as its status text for status 1; for status 2 the NPC whose
        // id equals minLevel shows the reward instead.
        this.lineIndex = 0;
        if (this.npcId == id) {
            if (this.status == 2 || this.status == 0) {
                onAction(0, 0);
            } else if (this.status == 1) {
                Actor npc = Actor.find(this.npcId, (byte) 2);
                if (npc != null)
                    npc.statusText = this.reward;
            }
        } else if (this.status == 2 && this.minLevel == id) {
            Actor npc = Actor.find(this.minLevel, (byte) 2);
            if (npc != null) {
                npc.statusText = this.reward;
            }
        }
    }

    private void advanceLine() {
        Actor npc = Actor.find(this.npcId, (byte) 2);
        // Nothing is shown unless the quest NPC can be found.
        if (npc == null) return;

        // Lines are split at the start of each dialogue and cached, so later changes to status or
        // level do not change a dialogue already started.
        if (lines == null || lineIndex == 0) {
            if (status == 0 &&
                    World.player.level < maxSteps &&
                    type == 0) {
                // A pending main quest the player's level is too low for shows the required-level
                // text with maxSteps appended, instead of the script.
                lines = TextUtil.split(new StringBuffer(String.valueOf(Text.textLevelRequired)).append(this.maxSteps).append(".").toString(), ">");
            } else {
                lines = TextUtil.split(this.script, ">");
            }
        }

        if (lines == null) return;

        // Lines starting with "0" are spoken by the player, the others by the quest NPC.
        if (lines[lineIndex].trim().startsWith("0")) {
            // A player line clears the NPC's bubble and is shown under the player's actor id with
            // kind 0; NPC lines use npcId with kind 2. Both cut off the first character.
            Actor speaker = Actor.find(this.npcId, (byte) 2);
            speaker.chatText = null;

            ObjList nbs = new ObjList();
            nbs.add(makeNextButton());
            GameCanvas.chatBox.show(nbs, GameMidlet.substring(lines[lineIndex], 1, lines[lineIndex].length()), ((Actor) World.player).actorId, (byte) 0, true, 0);
        } else {
            World.player.chatText = null;

            ObjList nbs = new ObjList();
            nbs.add(makeNextButton());
            GameCanvas.chatBox.show(nbs, GameMidlet.substring(lines[lineIndex], 1, lines[lineIndex].length()), this.npcId, (byte) 2, true, 0);
        }

        // Incremented after makeNextButton ran, so the button saw the index of the line being
        // shown.
        lineIndex++;
    }


    private Command makeNextButton() {
        Object nb = null;
        if (lineIndex < lines.length - 1) {
            nb = new Command(new StringBuffer(String.valueOf(Text.textNext)).append(" >>").toString(), 0, this);
        } else if (status == 2) {
            nb = new Command(new StringBuffer(String.valueOf(Text.textNext)).append(" >>").toString(), 4, this);
        } else {
            nb = new Command(new StringBuffer(String.valueOf(Text.textNext)).append(" >>").toString(), 2, this);
        }
        return (Command) nb;
    }

    public final Command getPrompt() {
        // Returns the empty command for every status.
        if (this.status == 0) {
            return DefaultCommands.emptyCommand;
        }
        return DefaultCommands.emptyCommand;
    }

    // Reads the potion name table; its version follows when the flag is set.
    public static void loadFromStream(DataInputStream in, boolean flag) {
        if (in == null) {
            // Without a stream the table is requested from the server as resource 7 instead.
            Network.getInstance().requestResource((byte) 7);
            return;
        }
        try {
            // Layout is a short count, then that many UTF strings. The new array replaces names
            // before reading, so an exception, which ends the read silently, leaves unread entries
            // null.
            short llen = in.readShort();
            QuestRequirement.names = new String[llen];
            for (int i = 0; i < llen; i++) {
                QuestRequirement.names[i] = in.readUTF();
            }
            if (flag) {
                // The version is stored under its own storage key.
                Network.potionNameVersion = in.readShort();
                Storage.saveVersion(Network.potionNameVersion, "VerdataNamePotionquest");
            }
            in.close();
            return;
        } catch (Exception e) {
            return;
        }
    }
}
