/*
 * Holds one NPC quest and drives its paged dialogue. onNpcClick starts it, showPage splits the
 * quest text into pages and shows one page per call, and each page's button returns through
 * handleAction to show the next page or, on the last page, to send an accept or completion
 * request. Quests are found in Player.quests by sequence, and readQuests loads the name table that
 * QuestTarget uses for its type-2 targets.
 */
package game8;

import game8.com.silvershield.onepiece.GameMidlet;

import java.io.DataInputStream;

public final class Quest extends Widget
{

    /**
     * levelLimit starts at -32000 and note empty; index becomes the sequence that findByIndex
     * matches.
     */
    public Quest(short index)
    {
        levelLimit = -32000;
        note = "";
        typeQuest = new ObjectList("MainQuest.vecTypeQuest");
        pageIndex = 0;
        sequence = index;
    }

    /**
     * Linear search of Player.quests by sequence; returns null when none matches.
     */
    public static Quest findByIndex(short index)
    {
        for(int i = 0; i < Player.quests.size(); i++)
        {
            Quest quest;
            if((quest = (Quest)Player.quests.get(i)).sequence == index)
                return quest;
        }

        return null;
    }

    /**
     * Types 0, 2 and 3 have their own names; any other type, 1 included, gets the default name.
     */
    public final String getTypeName()
    {
        if(type == 0)
            return Strings.questTypeName0;
        if(type == 2)
            return Strings.questTypeName2;
        if(type == 3)
            return Strings.questTypeName3;
        else
            return Strings.questTypeNameDefault;
    }

    public final void handleAction(int menu, int param)
    {
        switch(menu)
        {
        case 0:
            // Advances only when there is no text box or it has finished, so a press while text is
            // still showing does nothing.
            if(GameState.menuDialog.textBox == null || GameState.menuDialog.textBox.isDone())
            {
                showPage();
                return;
            }
            break;

        case 2:
            // The last page of a type-0 quest whose targetCount the player's level has not reached
            // only stated that level, so the dialogue closes without a request.
            if(status == 0 && GameScreen2.game.level < targetCount && type == 0)
            {
                GameState.menuDialog.close();
                GameState.closeDialog();
            } else
            {
                GameState.menuDialog.close();
                // Otherwise request 1 is sent for this quest's sequence.
                Network.getInstance().sendQuest((byte)1, sequence);
                GameState.closeDialog();
                GameState.showMessage(Strings.requestSentText, true);
            }
            break;

        case 3:
            // Restarts at page 0, which makes showPage split the text again.
            GameState.closeDialog();
            GameState.menuDialog.close();
            pageIndex = 0;
            showPage();
            break;

        case 4:
            GameState.menuDialog.close();
            // Last page of a status-2 quest: request 4 is sent and the NPC's id is stored in
            // Player.questNpcId.
            Network.getInstance().sendQuest((byte)4, sequence);
            GameState.closeDialog();
            GameState.showMessage(Strings.requestSentText, true);
            Player.questNpcId = (short)npcId;
            break;

        case 1:
            if(GameState.menuDialog.textBox == null || GameState.menuDialog.textBox.isDone())
            {
                // Clears the talk targets on both sides, drops all menus and activates a single
                // button with action 3, built for status 0 or 2.
                Unit unit;
                if((unit = Unit.find(npcId, (byte)2)) != null)
                    unit.talkTarget = null;
                GameScreen2.game.talkTarget = null;
                Button button = null;
                // With a status other than 0 or 2 the button stays null and activate throws.
                if(status == 0)
                    button = new Button(Strings.newQuestLabel, 3, this);
                else
                if(status == 2)
                    button = new Button(Strings.doneQuestLabel, 3, this);
                GameState.clearMenus();
                GameState.pointerPressed = false;
                GameState.menuDialog.isOpen = false;
                button.activate();
                return;
            }
            break;
        }
    }

    /**
     * When this quest's own NPC is clicked, status 0 or 2 opens the dialogue at page 0 and status
     * 1 only sets that NPC's chat text; for status 2, an NPC whose id equals levelLimit also gets
     * talkText.
     */
    public final void onNpcClick(short index)
    {
        pageIndex = 0;
        if(npcId == index)
        {
            if(status == 2 || status == 0)
                handleAction(0, 0);
            else
            if(status == 1)
            {
                Unit unit;
                if((unit = Unit.find(npcId, (byte)2)) != null)
                    unit.chatText = talkText;
            }
        } else
        {
            Unit unit;
            if(status == 2 && levelLimit == index && (unit = Unit.find(levelLimit, (byte)2)) != null)
                unit.chatText = talkText;
        }
    }

    /**
     * Pages are split on ">" whenever paging starts at page 0 and cached in pages for the rest of
     * that dialogue; pageIndex advances after each page is shown.
     */
    private void showPage()
    {
        // Nothing is shown unless the quest's NPC of type 2 is present.
        if(Unit.find(npcId, (byte)2) == null)
            return;
        if(pages == null || pageIndex == 0)
            if(status == 0 && GameScreen2.game.level < targetCount && type == 0)
                pages = Fonts.split((new StringBuffer()).append(Strings.targetCountPrefix).append(targetCount).append(".").toString(), ">");
            else
                pages = Fonts.split(pageText, ">");
        if(pages == null)
            return;
        // a page starting with "0" is spoken by the player, otherwise by the npc
        if(pages[pageIndex].trim().startsWith("0"))
        {
            Unit.find(npcId, (byte)2).talkTarget = null;
            ObjectList list = new ObjectList();
            list.add(buildNextButton());
            GameState.menuDialog.show(list, GameMidlet.substring(pages[pageIndex], 1, pages[pageIndex].length()), GameScreen2.game.objectId, (byte)0, true, 0);
        } else
        {
            GameScreen2.game.talkTarget = null;
            ObjectList list = new ObjectList();
            list.add(buildNextButton());
            // Both branches drop the first character of the page, the speaker marker.
            GameState.menuDialog.show(list, GameMidlet.substring(pages[pageIndex], 1, pages[pageIndex].length()), npcId, (byte)2, true, 0);
        }
        // buildNextButton ran with the shown page's index, so the last page gets action 2 or 4
        // instead of 0 and paging stops at the end of the array.
        pageIndex++;
    }

    private Button buildNextButton()
    {
        Button button = null;
        // Every label reads "next >>"; only the action differs: 0 for another page, 4 after the
        // last page of a status-2 quest, 2 after the last page otherwise.
        if(pageIndex < pages.length - 1)
            button = new Button((new StringBuffer()).append(Strings.nextLabel).append(" >>").toString(), 0, this);
        else
        if(status == 2)
            button = new Button((new StringBuffer()).append(Strings.nextLabel).append(" >>").toString(), 4, this);
        else
            button = new Button((new StringBuffer()).append(Strings.nextLabel).append(" >>").toString(), 2, this);
        return button;
    }

    public final Button getActionButton()
    {
        // Returns ItemListScreen.current whatever the status.
        if(status == 0)
            return ItemListScreen.current;
        else
            return ItemListScreen.current;
    }

    public static void readQuests(DataInputStream ds, boolean useVersionData)
    {
        // Without a stream, asks the network for the data with request 7 and returns.
        if(ds == null)
        {
            Network.getInstance().request((byte)7);
            return;
        }
        try
        {
            // Stream layout: a short count, that many UTF strings for QuestTarget.lookupKeys,
            // then, only if useVersionData, a short version number that is saved.
            QuestTarget.lookupKeys = new String[ds.readShort()];
            int i = 0;
            // A read error returns quietly, keeping the entries read so far.
            do
            {
                if(i >= QuestTarget.lookupKeys.length)
                {
                    if(useVersionData)
                    {
                        Network.ID_NAME_POTION_QUEST = ds.readShort();
                        ResourceLoader.saveVersion(Network.ID_NAME_POTION_QUEST, "VerdataNamePotionquest");
                    }
                    ds.close();
                    return;
                }
                QuestTarget.lookupKeys[i] = ds.readUTF();
                i++;
            } while(true);
        }
        catch(Exception exception) { }
    }

    public byte type;
    public byte status;
    public int npcId;
    public int levelLimit;
    public short sequence;
    public short maxTime;
    public short targetCount;
    public String title;
    public String pageText;
    public String talkText;
    /**
     * Pages of the dialogue in progress, kept between calls.
     */
    private String pages[];
    public String summary;
    public String note;
    public ObjectList typeQuest;
    /**
     * Index of the next page to show.
     */
    private int pageIndex;
}
