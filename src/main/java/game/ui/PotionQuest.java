/*
 * Holds one quest and walks the player through its NPC dialogue one page at a time. showNextPage
 * splits text on '>' into pages, shows the current one through GameState.dialog and attaches a
 * button whose command comes back to handleCommand: 0 for the next page, and on the last page 4 to
 * finish or 2 to start, each sending an action for questId to the server. loadNames reads label
 * names from a server stream into LabelEntry.labelNames.
 */
package game.ui;

import c.com.silvershield.onepiece.GameMidlet;

import java.io.DataInputStream;

public final class PotionQuest extends BasePacketHandler {

    public byte type;
    public byte state;
    public int index;
    public int minLevel;
    public short questId;
    public short order;
    public short level;
    public String title;
    public String text;
    public String description;
    private String[] pages;
    public String hint;
    public String note;
    public ObjectList typeQuestList;
    private int pageIndex;

    public PotionQuest(short questId) {
        // minLevel starts at -32000, so the second branch of onSelected matches only that argument
        // until minLevel is reassigned.
        minLevel = -32000;
        note = "";
        typeQuestList = new ObjectList("MainQuest.vecTypeQuest");
        pageIndex = 0;
        this.questId = questId;
    }

    /**
     * Linear search of Player.quests; returns null when no quest has that id.
     */
    public static PotionQuest findById(short questId) {
        for (int i = 0; i < Player.quests.size(); i++) {
            PotionQuest quest = (PotionQuest) Player.quests.get(i);
            if (quest.questId == questId) {
                return quest;
            }
        }
        return null;
    }

    public final String getTypeName() {
        // Type 1 and any unlisted value read as unknown.
        if (type == 0) return Strings.typeNormal;
        if (type == 2) return Strings.typeSide;
        if (type == 3) return Strings.typeSpecial;
        return Strings.typeUnknown;
    }

    public final void handleCommand(int cmd, int sub) {
        switch (cmd) {
            case 0: // next page
                // Cases 0 and 1 do nothing while the menu screen's queue exists and is not ready.
                if (((MenuScreen) GameState.screen).queue != null && !((MenuScreen) GameState.screen).queue.isReady()) {
                    return;
                }
                showNextPage();
                break;

            case 1: // restart dialog
                if (((MenuScreen) GameState.screen).queue != null && !((MenuScreen) GameState.screen).queue.isReady()) {
                    return;
                }
                // Restart builds a command-3 button for state 0 or 2 and fires it after closing
                // menus, so case 3 replays the text from page one.
                Enemy npc;
                if ((npc = Enemy.find(index, (byte) 2)) != null) {
                    npc.target = null;
                }
                GameScreen.gameState.target = null;
                PotionQuest quest = this;
                Button btn = null;
                if (quest.state == 0) {
                    btn = new Button(Strings.startText, 3, quest);
                } else if (quest.state == 2) {
                    btn = new Button(Strings.finishText, 3, quest);
                }
                GameState.closeMenus();
                GameState.inputLock = false;
                GameState.screen.busy = false;
                btn.fire();
                break;

            case 2: // request quest start
                // A normal-type quest not yet started is refused below the required level: the
                // screen closes and no action is sent.
                if (state == 0 && GameScreen.gameState.playerLevel < level && type == 0) {
                    GameState.screen.close();
                    GameState.resetScreen();
                } else {
                    GameState.screen.close();
                    Network2.getInstance().sendAction((byte) 1, questId);
                    GameState.resetScreen();
                    GameState.showMessage(Strings.questStart, true);
                }
                break;

            case 3: // back to description
                GameState.resetScreen();
                GameState.screen.close();
                // Rewinds to the first page; pages is split again, so the current level decides
                // the text.
                pageIndex = 0;
                pages = null;
                showNextPage();
                return;

            case 4: // finish quest
                GameState.screen.close();
                Network2.getInstance().sendAction((byte) 4, questId);
                GameState.resetScreen();
                GameState.showMessage(Strings.questStart, true);
                // Finishing records this quest's NPC index in Player.pendingSlot.
                Player.pendingSlot = (short) index;
                break;
        }
    }

    /**
     * The argument is compared with the NPC index, not the quest type. For this NPC, states 0 and
     * 2 restart the dialogue and state 1 only copies description onto the NPC; for another NPC, a
     * state-2 quest whose minLevel equals the argument copies it there.
     */
    public final void onSelected(short type) {
        pageIndex = 0;
        pages = null;
        if (index == type) {
            if (state == 2 || state == 0) {
                handleCommand(0, 0);
            } else {
                if (state != 1 || Enemy.find(index, (byte) 2) == null) {
                    return;
                }
                Enemy.find(index, (byte) 2).description = description;
            }
        } else {
            if (state != 2 || minLevel != type) {
                return;
            }
            if (Enemy.find(minLevel, (byte) 2) == null) {
                return;
            }
            Enemy.find(minLevel, (byte) 2).description = description;
        }
    }
    private void showNextPage() {
        Enemy npc = Enemy.find(index, (byte) 2);
        if (npc == null) {
            return;
        }
        // Pages are built once per pass; under the level gate the only page is levelPrefix
        // followed by the level and a full stop.
        if (pages == null) {
            if (state == 0 && GameScreen.gameState.playerLevel < level && type == 0) {
                pages = Fonts.split((new StringBuffer(String.valueOf(Strings.levelPrefix))).append(level).append(".").toString(), ">");
            } else {
                pages = Fonts.split(text, ">");
            }
        }
        if (pages == null) {
            return;
        }
        // A page whose trimmed text starts with 0 is shown at the player's position, any other one
        // as spoken by the NPC; either way the first character of the untrimmed page is dropped.
        if (pages[pageIndex].trim().startsWith("0")) {
            Enemy.find(index, (byte) 2).target = null;
            ObjectList cmds = new ObjectList();
            cmds.add(createNextButton());
            GameState.dialog.show(cmds, GameMidlet.substring(pages[pageIndex], 1, pages[pageIndex].length()), ((Enemy) GameScreen.gameState).posX, (byte) 0, true, 0);
        } else {
            GameScreen.gameState.target = null;
            ObjectList cmds = new ObjectList();
            cmds.add(createNextButton());
            GameState.dialog.show(cmds, GameMidlet.substring(pages[pageIndex], 1, pages[pageIndex].length()), index, (byte) 2, true, 0);
        }
        // Advances after the button is built, so createNextButton sees the index of the page being
        // shown.
        pageIndex++;
    }

    private Button createNextButton() {
        Object btn = null;
        // With 3 pages, pages 0 and 1 get command 0; page 2 gets 4 in state 2 and 2 otherwise.
        if (pageIndex < pages.length - 1) {
            btn = new Button((new StringBuffer(String.valueOf(Strings.nextText))).append(" >>").toString(), 0, this);
        } else if (state == 2) {
            btn = new Button((new StringBuffer(String.valueOf(Strings.nextText))).append(" >>").toString(), 4, this);
        } else {
            btn = new Button((new StringBuffer(String.valueOf(Strings.nextText))).append(" >>").toString(), 2, this);
        }
        return (Button) btn;
    }

    public final Button getDefaultCommand() {
        if (state == 0) {
            return Commands.cancel;
        }
        return Commands.cancel;
    }

    /**
     * A null stream makes it ask the server for the data with request 7 instead of reading.
     */
    public static void loadNames(DataInputStream in, boolean isVerdata) {
        if (in == null) {
            Network2.getInstance().sendRequest((byte) 7);
            return;
        }
        try {
            short count;
            int i;
            // Reads a short count and that many UTF strings, then, when isVerdata, a short stored
            // as Network2.verdataId and logged.
            LabelEntry.labelNames = new String[count = in.readShort()];
            for (i = 0; i < count; i++) {
                LabelEntry.labelNames[i] = in.readUTF();
            }
            if (isVerdata) {
                Network2.verdataId = in.readShort();
                Logger.logData(Network2.verdataId, "VerdataNamePotionquest");
            }
            in.close();
        } catch (Exception e) {
            return;
        }
    }
}
