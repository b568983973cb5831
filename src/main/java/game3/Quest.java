/*
 * Models a quest offered by an NPC and drives its dialogue. onTargetChanged reacts when the hero
 * targets an actor, showNextPage posts body pages to chat, and each posted page carries a button
 * whose action code routes back into handleAction. Action codes 0 to 4 page forward, re-open the
 * dialogue, restart paging, or send an accept or report request through Network.sendAction, with
 * the state field choosing among them. pageIndex and the cached pages array are shared by these
 * calls, so a new dialogue must start at page 0. readNames separately loads the static
 * LabelEntry.tags table from a stream.
 */
package game3;

import game3.com.silvershield.onepiece.GameMidlet;

import java.io.DataInputStream;

public final class Quest extends Widget {

    public short     id;
    public short     minLevel;
    public short     maxLevel;
    public String    titleText;
    public String    bodyText;
    public String    targetText;
    private String[] pages;
    public String    footerText;
    public byte      kind;
    public String    notes = "";
    public int       npcId;
    public int       nextId = -32000;
    public byte      state;
    public ObjectList typeQuest = new ObjectList("MainQuest.vecTypeQuest");
    private int      pageIndex = 0;

    public Quest(short id)
    {
        this.id = id;
    }

    /**
     * Linear scan of GameState.quests by id; returns the first match, or null when no quest has
     * that id.
     */
    public static Quest findById(short id)
    {
        for(int i = 0; i < GameState.quests.size(); i++)
        {
            Quest quest = (Quest)GameState.quests.get(i);
            if(quest.id == id)
                return quest;
        }

        return null;
    }

    public final String getTypeName()
    {
        if(kind == 0) return Strings.questTypeName0;
        if(kind == 2) return Strings.questTypeName2;
        if(kind == 3) return Strings.questTypeName3;

        return Strings.questTypeNameOther;
    }

    /**
     * Dispatches button action codes: 0 shows the next page, 1 clears targets and activates a talk
     * or report button, 2 accepts or dismisses, 3 restarts paging from page 0, 4 sends a report
     * request.
     */
    public final void handleAction(int action, int target)
    {
        switch(action)
        {
        default:
            break;

        case 0:
            // Returns without paging while the current menu still has an unfinished pending
            // operation.
            if(((Menu)Game.currentMenu).pending != null && !((Menu)Game.currentMenu).pending.isDone())
                return;
            showNextPage();
            break;

        case 1:
            if(((Menu)Game.currentMenu).pending != null && !((Menu)Game.currentMenu).pending.isDone())
                return;

            Actor2 actor = Actor2.find(npcId, (byte)2);
            if(actor != null)
                actor.target = null;
            GameWorldScreen.hero.target = null;
            ButtonWidget button = null;

            if(state == 0)
                button = new ButtonWidget(Strings.questTalkLabel, 3, this);
            else
            if(state == 2)
                button = new ButtonWidget(Strings.questReportLabel, 3, this);

            // Menus are closed and input unlocked before the button is activated; its action 3
            // then clears dialogs and restarts paging.
            Game.closeAll();
            Game.inputLocked = false;
            Game.currentMenu.busy = false;

            button.activate();
            break;

        case 2:
            // An unaccepted kind-0 quest whose hero level is below maxLevel only closes the menu
            // and dialogs; otherwise an accept request (code 1) is sent for this id and a notice
            // shown.
            if(state == 0 && GameWorldScreen.hero.level < maxLevel && kind == 0)
            {
                Game.currentMenu.close();
                Game.closeDialogs();
            } else
            {
                Game.currentMenu.close();
                Network.getInstance().sendAction((byte)1, id);
                Game.closeDialogs();
                Game.showMessage(Strings.requestSentMessage, true);
            }
            break;

        case 3:
            Game.closeDialogs();
            Game.currentMenu.close();
            // Resetting pageIndex to 0 makes showNextPage re-split the text before posting page
            // one.
            pageIndex = 0;

            showNextPage();

            break;

        case 4:
            Game.currentMenu.close();
            Network.getInstance().sendAction((byte)4, id);
            Game.closeDialogs();
            Game.showMessage(Strings.requestSentMessage, true);
            // Remembers the reporting NPC's id, narrowed to short.
            GameState.lastQuestNpcId = (short)npcId;
            break;
        }
    }

    /**
     * Resets paging first. If the targeted actor is this quest's NPC, states 0 and 2 start the
     * dialogue and state 1 sets that NPC's speech to targetText; if it is the nextId actor while
     * state is 2, that actor gets targetText.
     */
    public final void onTargetChanged(short targetId)
    {
        pageIndex = 0;

        if(npcId == targetId)
        {
            if(state == 2 || state == 0)
            {
                handleAction(0, 0);
                return;
            }
            if(state == 1)
            {
                Actor2 actor = Actor2.find(npcId, (byte)2);
                if(actor != null)
                    actor.speech = targetText;
                return;
            }
        } else
        if(state == 2 && nextId == targetId)
        {
            Actor2 actor = Actor2.find(nextId, (byte)2);
            if(actor != null)
                actor.speech = targetText;
        }
    }

    /**
     * Posts the current page to chat and advances pageIndex; pages are split on '>' whenever
     * paging starts at page 0 and cached for the rest of that dialogue.
     */
    private void showNextPage()
    {
        Actor2 actor = Actor2.find(npcId, (byte)2);
        if(actor == null)
            return;
        if(pages == null || pageIndex == 0)
        {
            // For an unaccepted kind-0 quest with hero level below maxLevel, the text is the
            // level-required prefix followed by maxLevel and a period, e.g. maxLevel 10 ends in
            // "10.".
            if(state == 0 && GameWorldScreen.hero.level < maxLevel && kind == 0)
                pages = Fonts.split(new StringBuffer(String.valueOf(Strings.levelRequiredPrefix)).append(maxLevel).append(".").toString(), ">");
             else
                pages = Fonts.split(bodyText, ">");
        }
        if(pages == null)
            return;

        // A page whose trimmed text begins with '0' is posted as the hero's line, otherwise as the
        // NPC's; in both cases substring drops the page's first character.
        if(pages[pageIndex].trim().startsWith("0"))
        {
            Actor2.find(npcId, (byte)2).target = null;
            ObjectList list = new ObjectList();
            list.add(buildNextButton());
            Game.chat.addMessage(list, GameMidlet.substring(pages[pageIndex], 1, pages[pageIndex].length()), ((Actor2)GameWorldScreen.hero).ownerId, (byte)0, true, 0);
        } else
        {
            GameWorldScreen.hero.target = null;
            ObjectList list = new ObjectList();
            list.add(buildNextButton());
            Game.chat.addMessage(list, GameMidlet.substring(pages[pageIndex], 1, pages[pageIndex].length()), npcId, (byte)2, true, 0);
        }
        // buildNextButton ran before this increment, so it judged the page being shown, not the
        // next one.
        pageIndex++;
    }

    /**
     * Chooses the button's action: 0 while more pages remain, else 4 when state is 2 and 2
     * otherwise; e.g. with 3 pages, index 1 gives 0 and index 2 gives 4 or 2.
     */
    private ButtonWidget buildNextButton()
    {
        ButtonWidget button = null;

        if(pageIndex < pages.length - 1)
            button = new ButtonWidget(new StringBuffer(String.valueOf(Strings.nextLabel)).append(" >>").toString(), 0, this);
        else if(state == 2)
            button = new ButtonWidget(new StringBuffer(String.valueOf(Strings.nextLabel)).append(" >>").toString(), 4, this);
        else
            button = new ButtonWidget(new StringBuffer(String.valueOf(Strings.nextLabel)).append(" >>").toString(), 2, this);

        return button;
    }

    public final ButtonWidget getDefaultScreen()
    {
        if(state == 0)
            return Lobby.screenButton;
        else
            return Lobby.screenButton;
    }


    /**
     * A null stream only sends request code 7. Otherwise it reads a short count, then that many
     * UTF strings into LabelEntry.tags, and when load is set a short port passed to
     * ResourceLoader.load; any exception during reading is caught and ignored.
     */
    public static void readNames(DataInputStream dataInputStream, boolean load)
    {
        if(dataInputStream == null)
        {
            Network.getInstance().send((byte)7);
            return;
        }

        try
        {
            LabelEntry.tags = new String[dataInputStream.readShort()];

            for(int i = 0; i < LabelEntry.tags.length; i++)
                LabelEntry.tags[i] = dataInputStream.readUTF();

            if(load)
            {
                Network.port = dataInputStream.readShort();
                ResourceLoader.load(Network.port, "VerdataNamePotionquest");
            }
            dataInputStream.close();
        }
        catch(Exception e) {}
    }

}
