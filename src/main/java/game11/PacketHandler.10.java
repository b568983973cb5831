/*
 * Decodes server packets into client game state: status banners, player stats, party actions and
 * chat, trade-dialog steps, timed slot widgets, unit spawns, selection menus and an info form.
 * Every reader pulls fields from the packet's input stream in a fixed order, so each branch must
 * read exactly what the sender wrote for that subtype. The readers write straight into shared
 * statics on other classes (Colors, Player, MainScreen, GameState, TradeDialog) and not into this
 * object. handlePacket is the entry point for a whole packet: it reads a short code and either
 * parks the packet as pending or hands it to applyScene. Every method catches Exception, so a
 * short or malformed packet leaves whatever fields were assigned before the failing read.
 */
package game11;

import game11.com.silvershield.onepiece.GameMidlet;

/**
 * Only handleNetAction, handleDialogRequest and handlePacket are instance methods;
 * handleDialogRequest passes this to the confirm-dialog buttons it builds.
 */
public final class PacketHandler extends BaseHandler
{
    /**
     * Packet parked by handlePacket when matchTrigger accepts its code; its stream is already
     * positioned after that code.
     */
    public Packet packet = null;
    /**
     * Code read from the parked packet, stored together with packet.
     */
    public short pendingCode = 0;
    /**
     * Set to true by handlePacket whenever a packet is parked.
     */
    public static boolean hasPending;
    private static short counter,nextId;
    private static byte[] buffer;
    /**
     * Item ids recorded by trade subtype 1: slot byte 0 goes to the first field, 1 to the second.
     */
    private static short firstSlotItem,secondSlotItem;
    /**
     * handlePacket resets state to 0 on every packet; phase is set by trade subtype 3.
     */
    public static byte state,phase;
    public static int currentIndex,lastIndex;
    public static short entityId;  
    /**
     * The first byte picks the target. Subtypes 0 and 2 fill the main banner with an id and text,
     * 1 sets current and max values, 3 fills the side banner, and 4 and 5 set the main banner's
     * id, level and grade. The subtype byte itself becomes the banner's kind, except for the
     * fallback in subtype 5.
     */
    public static void readStatusUpdate(Packet packet1)
    {
        try
        {
            byte byte0 = packet1.getInput().readByte();
            if(byte0 == 0 || byte0 == 2)
            {
                short word0 = packet1.getInput().readShort();
                String s = packet1.getInput().readUTF();
                Colors.mainBanner.setId(word0);
                Colors.mainBanner.text = s;
                Colors.mainBanner.kind = byte0;
            } else
            if(byte0 == 1)
            {
                Colors.currentValue = packet1.getInput().readInt();
                Colors.maxValue = packet1.getInput().readInt();
            } else
            if(byte0 == 3)
            {
                short word1 = packet1.getInput().readShort();
                String s1 = packet1.getInput().readUTF();
                Colors.sideBanner.setId(word1);
                Colors.sideBanner.text = s1;
                Colors.sideBanner.kind = byte0;
            } else
            if(byte0 == 4)
            {
                // kind is set before the reads, so a truncated packet still leaves the main banner
                // marked as kind 4.
                Colors.mainBanner.kind = byte0;
                short word2 = packet1.getInput().readShort();
                byte byte1 = packet1.getInput().readByte();
                byte byte2 = packet1.getInput().readByte();
                Colors.mainBanner.setId(word2);
                Colors.mainBanner.level = byte1;
                Colors.mainBanner.grade = byte2;
            } else
            if(byte0 == 5)
            {
                // Screens narrower than 300 pixels get the plain kind-4 layout and no targeting
                // flag. For example, width 240 stores kind 4 and leaves isTargeting untouched.
                if(GameCanvas.screenWidth >= 300)
                {
                    MainScreen.isTargeting = true;
                    Colors.mainBanner.kind = byte0;
                } else
                {
                    Colors.mainBanner.kind = 4;
                }
                short word3 = packet1.getInput().readShort();
                byte byte3 = packet1.getInput().readByte();
                byte byte4 = packet1.getInput().readByte();
                Colors.mainBanner.setId(word3);
                Colors.mainBanner.level = byte3;
                Colors.mainBanner.grade = byte4;
                // This byte is read whatever the screen width, so the stream is consumed the same
                // way on every device.
                Colors.extraType = packet1.getInput().readByte();
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
    
    /**
     * Reads strength, agility and stat points as shorts. A failed read is dropped silently.
     */
    public static void readPlayerStats(Packet packet1)
    {
        try
        {
            Player.strength = packet1.getInput().readShort();
            Player.agility = packet1.getInput().readShort();                            
            // Bonuses are recomputed from the two new stats before statPoints is read. If that
            // last read fails, the stats and bonuses are already updated.
            Player.updateBonuses();            
            Player.statPoints = packet1.getInput().readShort();                                           
        }
        catch(Exception exception) { }
    }
    
    /**
     * Party sub-protocol: the first byte selects one of the subtypes below. Most of them need the
     * player's own party (MainScreen.world.party), and some also need the party menu. Without
     * those, the branch either returns early, leaving the rest unread, or sends request 9 instead
     * of reading.
     */
    public final void handleNetAction(Packet packet1)
    {
        try
        {
            byte byte0 = packet1.getInput().readByte();
            if(byte0 == 0)
            {
                // Java evaluates constructor arguments left to right, so the short id is read
                // before the name, matching the update branch.
                if(MainScreen.world.party == null)
                    MainScreen.world.party = new AiPlayer(packet1.getInput().readShort(), packet1.getInput().readUTF());
                else
                {
                    MainScreen.world.party.partyId = packet1.getInput().readShort();
                    MainScreen.world.party.partyName = packet1.getInput().readUTF();
                }
            } else
            if(byte0 == 1)
            {
                if(MainScreen.world.party == null)
                {
                    // Sends request 9 in place of reading the payload. The remaining bytes of this
                    // packet are left unconsumed.
                    NetSender.getInstance().sendRequest((byte)9, "", 0, (byte)0);
                } else
                {
                    String s = packet1.getInput().readUTF();
                    byte byte1 = packet1.getInput().readByte();
                    Item3 item = PartyMenu.findPlayerByName(s);
                    if(item != null)
                    {
                        item.rank = byte1;
                        // compareTo returning 0 means the member is the local character, so the
                        // player's own party rank is updated too.
                        if(item.name.compareTo(MainScreen.world.charName) == 0)
                            Player.partyRank = byte1;
                    }
                }
            } else
            if(byte0 == 2)
            {
                if(MainScreen.world.party == null)
                {
                    NetSender.getInstance().sendRequest((byte)9, "", 0, (byte)0);
                } else
                {
                    // Fields arrive as leader id, leader name, level, funds, experience, member
                    // limit, status, score and notice. The local variables keep that order before
                    // they are assigned.
                    AiPlayer aichar = MainScreen.world.party;
                    short word0 = packet1.getInput().readShort();
                    String s1 = packet1.getInput().readUTF();
                    short word1 = packet1.getInput().readShort();
                    int i = packet1.getInput().readInt();
                    int j = packet1.getInput().readInt();
                    byte byte2 = packet1.getInput().readByte();
                    byte byte3 = packet1.getInput().readByte();
                    int k = packet1.getInput().readInt();
                    String s2 = packet1.getInput().readUTF();
                    aichar.leaderId = word0;
                    aichar.leaderName = s1;
                    aichar.level = word1;
                    aichar.funds = i;
                    aichar.experience = j;
                    aichar.memberLimit = byte2;
                    aichar.status = byte3;
                    aichar.score = k;
                    aichar.notice = GameMidlet.formatText(s2);
                    // lastDir == 0 opens the party menu once and then moves to 1, so later
                    // subtype-2 packets only refresh data. Subtype 10 sets it to -1, which also
                    // skips the auto-open.
                    if(Player.lastDir == 0)
                    {
                        if(GameState.partyMenu == null)
                            GameState.partyMenu = new PartyMenu(MainScreen.world.party);
                        GameState.partyMenu.showPanel(GameState.gameScreen);
                        Player.lastDir = 1;
                    }
                    // These two fields follow the notice in the stream and are read after the
                    // panel is shown.
                    MainScreen.world.party.mode = packet1.getInput().readByte();
                    MainScreen.world.party.points = packet1.getInput().readInt();
                }
            } else
            if(byte0 == 3)
            {
                if(MainScreen.world.party == null)
                {
                    NetSender.getInstance().sendRequest((byte)9, "", 0, (byte)0);
                } else
                {
                    byte byte4 = packet1.getInput().readByte();
                    // The count is a signed byte; a value of 0 or below reads no members.
                    for(int l = 0; l < byte4; l++)
                        readItemData(packet1);

                    // Sets the refresh countdown to 10 after a batch of member records.
                    Frame.refreshTimer = 10;
                }
            } else
            if(byte0 == 4)
            {
                if(MainScreen.world.party == null)
                {
                    NetSender.getInstance().sendRequest((byte)9, "", 0, (byte)0);
                } else
                {
                    // The icon id comes before the color id, followed by exactly five skill-level
                    // shorts.
                    short word2 = packet1.getInput().readShort();
                    short word3 = packet1.getInput().readShort();
                    short aword0[] = new short[5];
                    for(int i1 = 0; i1 < aword0.length; i1++)
                        aword0[i1] = packet1.getInput().readShort();

                    MainScreen.world.party.colorId = word3;
                    MainScreen.world.party.iconId = word2;
                    MainScreen.world.party.skillLevels = aword0;
                }
            } else
            if(byte0 == 5)
            {
                // Looks up a character by its short id with type 0 and, if found, creates or
                // updates that character's party id, leader id, rank and flags.
                Enemy character = Enemy.findCharacter(packet1.getInput().readShort(), (byte)0);
                if(character != null)
                {
                    short word4 = packet1.getInput().readShort();
                    short word5 = packet1.getInput().readShort();
                    byte byte5 = packet1.getInput().readByte();
                    if(character.party == null)
                    {
                        character.party = new AiPlayer(word4, word5, byte5);
                    } else
                    {
                        character.party.partyId = word4;
                        character.party.leaderId = word5;
                        character.party.rank = byte5;
                    }
                    // The identity check against the local character keeps Player.partyRank in
                    // step with the character's own party record.
                    if(character == MainScreen.world)
                        Player.partyRank = byte5;
                    byte byte7 = packet1.getInput().readByte();
                    character.party.flags = byte7;
                }
                if(character.nameplate != null)
                    character.nameplate.refresh();
            } else
            if(byte0 == 8)
            {
                // Reads one chat message into the party chat log and brings that panel forward.
                if(MainScreen.world.party == null || GameState.partyMenu == null)
                    return;
                readChatMessage(packet1, 0);
                GameState.partyMenu.showPanel(GameState.partyMenu.chatLog);
            } else
            if(byte0 == 7)
            {
                // A party notice with an int and a text. It needs no party, so it is handled even
                // while partyless.
                int j1 = packet1.getInput().readInt();
                String s3 = packet1.getInput().readUTF();
                Item3.showNotice(j1, (byte)6, s3, Strings.partyNoticeTitle, 0, 0);
            } else
            if(byte0 == 9)
            {
                if(MainScreen.world.party == null || GameState.partyMenu == null)
                    return;
                // The stored party messages are cleared, then a short count of messages follows.
                MainScreen.world.party.messages.clear();
                short word6 = packet1.getInput().readShort();
                for(int k1 = 0; k1 < word6; k1++)
                    readChatMessage(packet1, 0);

            } else
            if(byte0 == 11)
            {
                if(MainScreen.world.party == null || GameState.partyMenu == null)
                    return;
                // Removes every chat line carrying this message id, then recomputes how far the
                // log can scroll.
                short word7 = packet1.getInput().readShort();
                ChatItem statecheckbox = GameState.partyMenu.chatLog;
                short id = word7;
                ChatItem box = statecheckbox;
                // matching lines are contiguous, so stop after the first run
                boolean found = false;
                for(int ix = 0; ix < box.lines.size(); ix++) {
                    ChatLine item = (ChatLine)box.lines.get(ix);
                    if (item.messageId == id) {
                        box.lines.removeAt(ix);
                        // Stepping the index back after removeAt keeps the element that slid into
                        // this position from being skipped.
                        ix--;
                        found = true;
                    } else if (found) {
                        break;
                    }
                }
                // q is the visible content height: view height minus the title bar when there is
                // one.
                int q = box.viewHeight - (box.titleBar != null ? box.titleBar.height : 0);
                // Lines beyond the view give a positive overflow. For example, 20 lines at
                // lineHeight 12 with viewHeight 200 and a 20-pixel title bar give 240 - 180 = 60.
                box.overflow = box.lines.size() * GameState.lineHeight - q;
                // maxScroll is only rewritten when the new overflow is positive and differs from
                // the current value.
                if (box.overflow > 0 && box.overflow != box.scroller.maxScroll) {
                    box.scroller.maxScroll = box.overflow;
                }
            } else
            if(byte0 == 10)
            {
                // The character with this id leaves its party, and its party record is set to
                // null.
                Enemy character = Enemy.findCharacter(packet1.getInput().readShort(), (byte)0);
                if(character != null && character.party != null)
                {
                    character.party = null;
                }
                // Only when the local character leaves while the party menu is on screen does the
                // client return to the game screen and drop the menu.
                if(character == MainScreen.world && GameState.currentScreen == GameState.partyMenu)
                {
                    GameState.gameScreen.show();
                    GameState.partyMenu = null;
                    Player.lastDir = -1;
                }
            } else
            if(byte0 == 12)
            {
                if(MainScreen.world.party == null || GameState.partyMenu == null)
                    return;
                // Member change: 0 adds or updates one member record and 1 removes a member by
                // name. The member list panel is shown in both cases.
                byte byte6 = packet1.getInput().readByte();
                if(byte6 == 0)
                    readItemData(packet1);
                else if(byte6 == 1)
                {
                    String s4 = packet1.getInput().readUTF();
                    PartyMenu.removePlayer(s4);
                }
                GameState.partyMenu.showPanel(GameState.partyMenu.memberList);
            } else
            if(byte0 == 13)
            {
                // The first int goes to the shared display. The second becomes the contribution of
                // the local character's entry, found by charId.
                int l1 = packet1.getInput().readInt();
                Anchor.display.setValue(l1);
                int k2 = packet1.getInput().readInt();
                Item3 aitem = PartyMenu.findPlayerById(((Enemy)MainScreen.world).charId);
                if(aitem != null)
                    aitem.contribution = k2;
            } else
            if(byte0 == 14)
            {
                if(MainScreen.world.party == null || GameState.partyMenu == null)
                    return;
                String s5 = packet1.getInput().readUTF();
                MainScreen.world.party.notice = s5;
                GameState.partyMenu.noticeBox.setText(s5, GameState.partyMenu.noticeBox.width - 6);
                GameState.partyMenu.showPanel(GameState.partyMenu.noticeBox);
            } else
            if(byte0 == 15)
            {
                // Exactly five shorts are always read. Only the first min(5, shopSlots.length)
                // slots get amounts; any further slots keep their old values.
                short aword1[] = new short[5];
                for(int l2 = 0; l2 < 5; l2++)
                    aword1[l2] = packet1.getInput().readShort();

                for(int i3 = 0; i3 < Player.shopSlots.length; i3++)
                {
                    Group bag = Player.shopSlots[i3];
                    if(i3 < aword1.length)
                        bag.amount = aword1[i3];
                }

            } else
            if(byte0 == 16)
            {
                if(MainScreen.world.party == null)
                    return;
                // The tier byte comes before the funds int.
                MainScreen.world.party.tier = packet1.getInput().readByte();
                MainScreen.world.party.funds = packet1.getInput().readInt();
            } else
            if(byte0 == 17)
            {
                if(MainScreen.world.party == null)
                    return;
                // The current-points int comes before the max-points int.
                MainScreen.world.party.currentPoints = packet1.getInput().readInt();
                MainScreen.world.party.maxPoints = packet1.getInput().readInt();
            } else
            if(byte0 == 19)
                applyUpdateList(packet1, Player.clanInventory, (byte)110);
            else
            if(byte0 == 20)
            {
                // Rebuilds the notice board from scratch: it clears the lines, then reads
                // notice-board messages until the stream has no bytes left.
                if(MainScreen.world.party == null || GameState.partyMenu == null)
                    return;
                ((ChatItem)GameState.partyMenu.noticeBoard).lines.clear();
                while (packet1.getInput().available() > 0)
                    readChatMessage(packet1, 1);
                GameState.partyMenu.showPanel(GameState.partyMenu.noticeBoard);
            } else
            if(byte0 == 21)
            {
                // A message is shown to the player. An open popup is first replaced by the game
                // screen.
                String r = packet1.getInput().readUTF();
                if(GameState.currentScreen == GameState.popupScreen)
                    GameState.gameScreen.show();
                GameState.showMessage(r);
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
    
    /**
     * Reads one member record. The name is the lookup key: an existing entry is updated in place,
     * and otherwise a new one is built with the id and added to the party once all fields have
     * been read.
     */
    private static void readItemData(Packet packet1)
    {
        try
        {
            short word0 = packet1.getInput().readShort();
            String s = packet1.getInput().readUTF();
            Item3 item = PartyMenu.findPlayerByName(s);
            boolean flag = false;
            if(item == null)
            {
                // The id is used only when a new entry is made; existing entries keep the id they
                // already have.
                item = new Item3(word0);
                flag = true;
            }
            // The stream order is level, rank, contribution, job id and avatar id, then map id and
            // tile x and y, then the online-state byte.
            short word1 = packet1.getInput().readShort();
            byte byte0 = packet1.getInput().readByte();
            short word2 = packet1.getInput().readShort();
            short word3 = packet1.getInput().readShort();
            short word4 = packet1.getInput().readShort();
            item.name = s;
            item.level = word1;
            item.rank = byte0;
            item.contribution = word2;
            item.jobId = word3;
            item.avatarId = word4;
            short word5 = packet1.getInput().readShort();
            short word6 = packet1.getInput().readShort();
            short word7 = packet1.getInput().readShort();
            
            item.mapId = word5;
            item.tileX = word6;            
            item.tileY = word7;
            
            item.onlineState = packet1.getInput().readByte();
            // The new entry joins the member list only after every read succeeded. A failed read
            // leaves it out.
            if(flag)
                MainScreen.world.party.members.add(item);
            if(s.compareTo(MainScreen.world.charName) == 0)
                Player.partyRank = item.rank;
            // Without an open party menu there is no list to refresh.
            if(GameState.partyMenu == null)
                return;
            GameState.partyMenu.memberList.refresh();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
    
    /**
     * Reads one message (type, message id, sender id, sender, body, time) and routes it by mode: 0
     * to the party chat log, 1 to the notice board. Any other mode reads the fields and stores
     * nothing.
     */
    private static void readChatMessage(Packet packet1, int i)
    {
        try
        {
            byte byte0 = packet1.getInput().readByte();
            short word0 = packet1.getInput().readShort();
            short word1 = packet1.getInput().readShort();
            String s = packet1.getInput().readUTF();
            String s1 = packet1.getInput().readUTF();
            // The server timestamp is shifted by GameState.timeOffset before being stored with the
            // line.
            long l = packet1.getInput().readLong() - GameState.timeOffset;
            if(i == 0)
            {
                ChatLogPanel statecheckbox = GameState.partyMenu.chatLog;
                long l1 = l;
                byte byte1 = byte0;
                String s2 = s1;
                String s3 = s;
                short word2 = word1;
                short word3 = word0;
                ChatLogPanel box = statecheckbox;
                Item3 item = PartyMenu.findPlayerByName(s3);
                String s4 = "";
                if(item != null)
                    s4 = Item3.getRankName(item.rank);
                // Type -1 is member chat, with style 1 when the sender id is the local character
                // and 0 otherwise. Types 1, -2 and -4 use styles 3, 2 and 5. Type -3 shows the
                // system sender and puts the original sender string in the rank slot. Other types
                // add nothing.
                if(byte1 == -1)
                {
                    if(word2 == ((Enemy)MainScreen.world).charId)
                        box.addMessage(word3, s2, s3, s4, (byte)1, (byte)-1, word2, l1);
                    else
                        box.addMessage(word3, s2, s3, s4, (byte)0, (byte)-1, word2, l1);
                } else
                if(byte1 == 1)
                    box.addMessage(word3, s2, s3, "", (byte)3, (byte)1, word2, l1);
                else if(byte1 == -2)
                    box.addMessage(word3, s2, s3, "", (byte)2, (byte)-1, word2, l1);
                else if(byte1 == -3)
                {
                    box.addMessage(word3, s2, Strings.systemSender, s3, (byte)3, (byte)-1, word2, l1);
                } else if (byte1 == -4)
                    box.addMessage(word3, s2, s3, s4, (byte)5, (byte)-1, word2, l1);
            } else if(i == 1)
            {
                ChatItem list = GameState.partyMenu.noticeBoard;
                long l1 = l;
                String s2 = s1;
                String s3 = s;
                short word2 = word1;
                short word3 = word0;
                ChatItem list1 = list;
                PartyMenu.findPlayerByName(s3);
                long myLastTime = l1;
                // Notice-board entries all use style 9 on their first line.
                byte byte2 = 9;
                String s5 = s3;
                String s6 = s2;
                ChatItem chat = list1;                
                // An empty body adds nothing, not even a timestamp line.
                if(s6.length() > 0)
                {
                    // The sender name and the body become one block split by a newline, then
                    // wrapped to the viewport width minus 12.
                    String s7 = (new StringBuffer(String.valueOf(s5))).append("\n").append(s6).toString();
                    String as[] = Fonts.main.wrapText(s7, GameState.viewport.width - 12);
                    ChatLine myLast[];
                    if((myLast = ChatItem.createItems(as, (byte)0)) != null)
                    {
                        for(int j = 0; j < myLast.length; j++)
                        {
                            if(j == 0)
                            {
                                // The first line's count includes the timestamp line appended
                                // after the loop. Three wrapped lines give lineCount 4, and four
                                // lines are added in total.
                                myLast[0].lineCount = (byte)(myLast.length + 1);
                                myLast[0].style = byte2;
                            }
                            chat.lines.add(myLast[j]);
                        }

                        ChatLine list2;
                        (list2 = new ChatLine("", (byte)0)).time = myLastTime;
                        // The trailing empty line carries the shifted time and formats it for
                        // display.
                        list2.formatTime();
                        chat.lines.add(list2);
                    }
                    // Scroll limits are updated first, and the layout is adjusted only when the
                    // board now overflows.
                    chat.updateScroll();
                    if(chat.overflow > 0)
                        chat.updateLayout(as.length, (byte)1);
                }
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Trade dialog steps keyed by the first byte: 0 opens a fresh dialog, 1 fills an offer slot, 3
     * sets the partner and phase, 2 asks to confirm an amount. Exceptions are dropped without a
     * trace.
     */
    public final void handleDialogRequest(Packet packet1) {
        try {
            byte byte0 = packet1.getInput().readByte();            
            // Every nonzero subtype gets an existing or new dialog, so the branches below can use
            // TradeDialog.instance directly.
            if (byte0 != 0) {
                if (TradeDialog.instance == null)
                    TradeDialog.instance = new TradeDialog((byte)7, -1);
            }
            
            // Subtype 0 always replaces the dialog, discarding any state from an earlier trade.
            if (byte0 == 0) {                
                TradeDialog.instance = new TradeDialog((byte)7, -1);
                TradeDialog.instance.open(GameState.gameScreen);
            } else if (byte0 == 1) {                
                // Slot index, then item id. The slot is filled only when an item of type 3 with
                // that id is in the inventory. The slot receives a new item with quantity 1 that
                // copies the found item's ids, quality and level.
                byte byte1 = packet1.getInput().readByte();
                short word0 = packet1.getInput().readShort();
                GameItem found = null;
                if ((found = GameItem.findItem((byte)3, word0, Player.inventory)) != null) {
                    if (byte1 == 0)                    
                        firstSlotItem = word0;
                    else if (byte1 == 1)                    
                        secondSlotItem = word0;
                    GameItem scrollbar = new GameItem((byte) 3, found.itemId, found.iconId,(short) 1, found.quality, found.level);
                    BaseScreen.slots[byte1] = scrollbar;
                }
            } else if (byte0 == 3) {
                // Partner name, then the phase byte. The dialog moves to state 1.
                String s1 = packet1.getInput().readUTF();
                TradeDialog.instance.partnerName = s1;
                phase = packet1.getInput().readByte();
                TradeDialog.instance.state = 1;
            } else if (byte0 == 2) {                
                // The amount becomes the label of the first button (command 4, styled) and is also
                // inserted into the question text between the prefix and suffix strings.
                TradeDialog.instance.amount = packet1.getInput().readShort();                
                ObjectList buttons = new ObjectList();
                Button button;
                (button = new Button((new StringBuffer(String.valueOf(TradeDialog.instance.amount))).toString(), 4, this)).setStyle(BaseHandler.buttonStyle, 1, 1, 0);
                buttons.add(button);
                buttons.add(new Button(Strings.cancelText, 1, 0, this));
                GameState.showDialog((new StringBuffer(String.valueOf(Strings.confirmPrefix))).append(TradeDialog.instance.amount).append(" ").append(Strings.confirmSuffix).append("?").toString(), buttons, false);
            }
        } catch (Exception exception) {
            return;
        }
    }     
    
    /**
     * Keeps the timed slot widgets in MainScreen.widgets. Subtype 0 adds one; subtypes 1 to 3 find
     * the first widget whose slotId equals the slot byte and update its progress and target, mark
     * it finished with a reward (state 1), or set state 3. Each list element is cast to Weapon.
     */
    public static void readSlotUpdate(Packet packet1)
    {
        try
        {
            byte byte0 = packet1.getInput().readByte();
            if(byte0 == 0)
            {
                byte byte1 = packet1.getInput().readByte();
                int i = packet1.getInput().readInt();
                int j = packet1.getInput().readInt();
                Weapon w = null;
                // The new widget is built from the slot byte and given its start and end times.
                w = new Weapon(byte1);
                w.startTime = i;
                w.endTime = j;
                MainScreen.widgets.add(w);
            }
            else if(byte0 == 1)
            {
                byte byte2 = packet1.getInput().readByte();
                int k = packet1.getInput().readInt();
                int l = packet1.getInput().readInt();
                // Returns at the first match. When no widget matches, the fields are still
                // consumed and nothing changes.
                for(int i1 = 0; i1 < MainScreen.widgets.size(); i1++)
                {
                    Weapon w1 = (Weapon)MainScreen.widgets.get(i1);
                    if(w1.slotId == byte2)
                    {
                        w1.progress = k;
                        w1.target = l;
                        return;
                    }
                }

            }
            else if(byte0 == 2)
            {
                byte byte3 = packet1.getInput().readByte();
                int j1 = packet1.getInput().readInt();
                for(int j2 = 0; j2 < MainScreen.widgets.size(); j2++)
                {
                    Weapon w2 = (Weapon)MainScreen.widgets.get(j2);
                    if(w2.slotId == byte3)
                    {
                        w2.setState((byte)1);
                        w2.reward = j1;
                        return;
                    }
                }

            }
            else if(byte0 == 3)
            {
                byte byte4 = packet1.getInput().readByte();
                for(int k1 = 0; k1 < MainScreen.widgets.size(); k1++)
                {
                    Weapon w3 = (Weapon)MainScreen.widgets.get(k1);
                    if(w3.slotId == byte4)
                    {
                        w3.setState((byte)3);
                        return;
                    }
                }

            }
        }
        catch(Exception exception) { }
    }


    /**
     * Unit presence. Subtype 0 spawns or refreshes the unit keyed by the second short. Subtype 1
     * flags that unit for removal.
     */
    public static void readUnitSpawn(Packet packet1)
    {
        try
        {
            byte byte0 = packet1.getInput().readByte();
            if(byte0 == 0)
            {
                short word0 = packet1.getInput().readShort();
                short word1 = packet1.getInput().readShort();
                short word2 = packet1.getInput().readShort();
                byte byte1 = packet1.getInput().readByte();
                Enemy character;
                // An unknown unit id creates a new sprite; a known one is updated with the other
                // two values and the byte.
                if((character = Enemy.findUnit(word1)) == null)
                {
                    AnimatedSprite2 bar;
                    MainScreen.addObject(bar = new AnimatedSprite2(word0, word1, word2, byte1));
                } else
                {
                    character.updateSpawn(word0, word2, byte1);
                }
            } else if(byte0 == 1)
            {
                // The first short of a removal record is read and discarded to keep the stream
                // aligned.
                packet1.getInput().readShort();
                short word3 = packet1.getInput().readShort();
                Enemy character1;
                if((character1 = Enemy.findUnit(word3)) == null)
                    return;
                // The unit is only flagged here, so removal happens wherever pendingRemoval is
                // checked.
                character1.pendingRemoval = true;
            }
        }
        catch(Exception exception) { }
    }

    /**
     * Reads a menu id, a title and a byte count of option strings, then builds the selection menu.
     * A negative count throws NegativeArraySizeException, which the catch prints.
     */
    public static void readTextList(Packet packet1)
    {
        try
        {
            short word0 = packet1.getInput().readShort();
            String s = packet1.getInput().readUTF();
            byte byte0 = packet1.getInput().readByte();
            String as[] = new String[byte0];
            for(int i = 0; i < as.length; i++)
                as[i] = packet1.getInput().readUTF();

            GameState.selectionMenu = GameState.createMenu(as, s, word0);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
    
    /**
     * Builds a new close button and information form on every call. A flag byte of 1 adds one
     * extra line before the form is shown.
     */
    public static void openMenu(Packet packet1)
    {
        try
        {
            byte byte0 = packet1.getInput().readByte();
                    
            DialogHost.closeButton = new Button(Strings.closeText, 3, GameState.defaultListener);

            (DialogHost.form = new TradeRequest()).setup(Strings.formTitle, Strings.formText, (short) 0, DialogHost.closeButton, Strings.formFooter);

            if(byte0 == 1)
                DialogHost.form.addLine(Strings.formExtraLine);
            
            GameState.showForm(DialogHost.form);
        }
        catch(Exception exception)
        {
            return;
        }
    }
        
    /**
     * Entry point for a whole packet. It clears state, marks the idle timer as active, then reads
     * the code. A code that matchTrigger accepts is parked with its packet and hasPending; any
     * other code is applied at once by applyScene, with the stream already past the code.
     */
    public final void handlePacket(Packet packet) {
        try {
            state = 0;
            GameState.idleTimer.lastActivity = GameState.idleTimer.now;
            short code;
            if (matchTrigger(code = packet.getInput().readShort())) {
                pendingCode = code;
                this.packet = packet;
                hasPending = true;
            } else
                applyScene(packet, code);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }   
}
