/*
 * Decodes server packets from a PacketBuffer's input stream and applies them to shared static game
 * state: location labels, bonus values, group data and its menu, the trade panel, boss-kill
 * progress, monster sprites, list dialogs and prompts. dispatchPacket is the entry point: it
 * resets the timeout counter, stamps the last packet time and reads a short protocol id, then
 * either parks the buffer for later or passes it to handleOffsetPacket. Most handlers read a
 * leading status byte and then a field sequence specific to that branch, so each read must match
 * the server's field order exactly. Every handler catches its own exceptions, so a short or
 * malformed packet ends that handler with whatever fields were already assigned.
 */
package unnamed;

import com.silvershield.onepiece.GameMidlet;

// This class receives the packets from the server and acts on them
public final class PacketHandler
    extends BaseHandler
{
    /**
     * Buffer that dispatchPacket kept back for a deferred protocol. It is stored with its read
     * position just past the protocol id, so whoever processes it later continues from there.
     */
    public PacketBuffer pendingPacket = null;
    /**
     * Protocol id read from pendingPacket before it was parked. Only one slot exists, so a second
     * deferred packet arriving before the first is handled replaces it.
     */
    public short pendingProtocol = 0;
    /**
     * Reset to zero by dispatchPacket on every incoming packet, deferred or not.
     */
    public static byte timeoutCounter;
    /**
     * Set together with pendingPacket and pendingProtocol. It is static while the buffer fields
     * belong to the instance.
     */
    public static boolean hasPendingPacket;
    private static short firstSavedId;
    private static short secondSavedId;
    public static int lastResult;
    private static byte[] byteTable;
    public static short currentId;
    /**
     * Holds the item id that the trade branch placed into toolbar slot 0.
     */
    private static short heightOffset;
    /**
     * Holds the item id that the trade branch placed into toolbar slot 1.
     */
    private static short pendingM;
    /**
     * Byte read from a trade packet right after the partner's name, in status 3.
     */
    public static byte mode;
    public static int resultCode;

    /**
     * Updates the town and region labels in Images from a status byte. Statuses 0 and 2 share one
     * layout (short id, UTF name), status 3 uses the same layout for the region label, and status
     * 1 carries two ints of server info. Statuses 4 and 5 carry an id and two level bytes, and
     * status 5 adds a trailing flag byte. Any other status consumes only the status byte.
     */
    public static void handleStatusUpdate(PacketBuffer b)
    {
        try {
            byte status;
            // The status is assigned inside the condition, so every later branch tests the same
            // byte without reading it again.
            if ((status = b.input().readByte()) == 0
                || status == 2)
            {
                short town = b.input().readShort();
                String townName = b.input().readUTF();
                Images.townName.setLocationId(town);
                Images.townName.name = townName;
                // The raw status, 0 or 2, is kept as the label state, so both codes are stored as
                // they arrived.
                Images.townName.state = status;
            } else if (status == 1)
            {
                Images.serverInfoA = b.input().readInt();
                Images.serverInfoB = b.input().readInt();
            } else if (status == 3)
            {
                short region = b.input().readShort();
                String regionName = b.input().readUTF();
                Images.regionName.setLocationId(region);
                Images.regionName.name = regionName;
                Images.regionName.state = status;
            } else if (status == 4)
            {
                // The state is set before any field is read, so if a read fails the label still
                // switches to state 4 while keeping its old id and levels.
                Images.townName.state = status;
                short town = b.input().readShort();
                byte monsterLevel = b.input().readByte();
                byte myLevel = b.input().readByte();
                Images.townName.setLocationId(town);
                Images.townName.monsterLevel = monsterLevel;
                Images.townName.playerLevel = myLevel;
            } else if (status == 5)
            {
                // On screens narrower than 300 a status-5 packet is shown as state 4 and the
                // spectating flag stays untouched. Only wider screens set spectating and state 5.
                // Both paths then read the same fields.
                if (Screen.width < 300) {
                    Images.townName.state = 4;
                } else {
                    GameWorldScreen.spectating = true;
                    Images.townName.state = status;
                }
                short town = b.input().readShort();
                byte level     = b.input().readByte();
                byte myLevel = b.input().readByte();

                Images.townName.setLocationId(town);
                Images.townName.monsterLevel = level;
                Images.townName.playerLevel = myLevel;
                // This byte exists only in status 5. It is read after the shared fields, so the
                // layout is the status-4 layout plus one byte.
                Images.regionFlag = b.input().readByte();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads three shorts in order: base bonus, level bonus and experience penalty.
     */
    public static void handleMapInfo(PacketBuffer b)
    {
        try {
            LocalPlayer.baseBonus = b.input().readShort();
            LocalPlayer.levelBonus = b.input().readShort();
            // updateBonus runs after the first two shorts and before expPenalty is read, so it
            // sees the new bonuses together with the previous penalty.
            LocalPlayer.updateBonus();
            LocalPlayer.expPenalty = b.input().readShort();
        } catch (Exception e) {}
    }

    /**
     * Handles every group-related sub-message, keyed by a leading status byte. It is an instance
     * method because status 19 delegates to the inherited handleUpdate. Statuses 1 to 4 send a
     * request with code 9 and stop when the local player has no Access. Statuses 8, 9, 11, 12, 14
     * and 20 return silently unless both Access and the group menu exist, and 16 and 17 need only
     * Access. An early return leaves the rest of the packet unread.
     */
    public final void handleGroupUpdate(PacketBuffer b)
    {
        try
        {
            byte status;
            if ((status = b.input().readByte()) == 0)
            {
                if (GameWorldScreen.playerData.access == null)
                {
                    // Java evaluates constructor arguments left to right, so the id short is read
                    // before the name. This matches the order the else branch uses.
                    GameWorldScreen.playerData.access = new Access(b.input().readShort(), b.input().readUTF());
                } else
                {
                    GameWorldScreen.playerData.access.groupId = b.input().readShort();
                    GameWorldScreen.playerData.access.groupName = b.input().readUTF();
                }
            } else
                if(status == 1)
                {
                    if(GameWorldScreen.playerData.access == null)
                    {
                        Network.getInstance().request((byte) 9, "", 0, (byte) 0);
                        return;
                    }
                    String s=b.input().readUTF();
                    byte rank=b.input().readByte();
                    ActorTemplate aplayer;
                    // The rank is applied only to a member already cached by name. If that member
                    // is the local player, chatRange mirrors the new rank.
                    if((aplayer=MenuScreen.findPlayerByName(s))!=null)
                    {
                        aplayer.rank=rank;
                        if(aplayer.name.compareTo(GameWorldScreen.playerData.playerName)==0)
                                LocalPlayer.chatRange=rank;
                    }
                } else
                    if(status == 2)
                    {
                        if(GameWorldScreen.playerData.access == null)
                        {
                            Network.getInstance().request((byte) 9, "", 0, (byte) 0);
                            return;
                        }
                        // All nine fields are read into locals before any is assigned, so a failed
                        // read leaves the Access untouched. The notice is stored through
                        // formatText rather than raw.
                        Access access=GameWorldScreen.playerData.access;
                        short emblemId=b.input().readShort();
                        String leaderName=b.input().readUTF();
                        short level=b.input().readShort();
                        int funds=b.input().readInt();
                        int fundsLimit=b.input().readInt();
                        byte memberCount=b.input().readByte();
                        byte memberLimit=b.input().readByte();
                        int experience=b.input().readInt();
                        String s1=b.input().readUTF();
                        access.emblemId=emblemId;
                        access.leaderName=leaderName;
                        access.level=level;
                        access.funds=funds;
                        access.fundsLimit=fundsLimit;
                        access.memberCount=memberCount;
                        access.memberLimit=memberLimit;
                        access.experience=experience;
                        access.notice=GameMidlet.formatText(s1);
                        // groupMenuState 0 means the menu has not been shown yet. The first
                        // status-2 packet creates the menu if needed, pushes it and moves the
                        // state to 1, and later status-2 packets only refresh the data. Status 10
                        // sets the state to -1, which also keeps this branch from reopening the
                        // menu.
                        if(LocalPlayer.groupMenuState == 0)
                        {
                            if(GameState3.groupMenu==null)
                            {
                                GameState3.groupMenu=new MenuScreen(GameWorldScreen.playerData.access);
                            }
                            GameState3.groupMenu.open(GameState3.screenStack);
                            LocalPlayer.groupMenuState=1;
                        }
                        // These two fields come after the notice in the stream, so they are read
                        // after the menu opens and are assigned on the same Access object the menu
                        // was built with.
                        GameWorldScreen.playerData.access.state=b.input().readByte();
                        GameWorldScreen.playerData.access.points=b.input().readInt();
                    } else
                        if(status == 3)
                        {
                            if(GameWorldScreen.playerData.access == null)
                            {
                                Network.getInstance().request((byte) 9, "", 0, (byte) 0);
                                return;
                            }
                            // The member count is a signed byte, so at most 127 records are read,
                            // and a negative value skips the loop. Each record is merged by
                            // readActorRecord.
                            byte byte4 = b.input().readByte();
                            for(int j2 = 0; j2 < byte4; j2++)
                            {
                                readActorRecord(b);
                            }
                            Frame.redrawCounter=10;
                        } else
                            if(status == 4)
                            {
                                if(GameWorldScreen.playerData.access == null)
                                {
                                    Network.getInstance().request((byte) 9, "", 0, (byte) 0);
                                    return;
                                }
                                // The first short goes to skillPoints and the second to skillTier,
                                // then five skill levels follow. The new array replaces the old
                                // one rather than being merged into it.
                                short word5 = b.input().readShort();
                                short word3 = b.input().readShort();
                                short word2[] = new short[5];
                                for(int i2 = 0; i2 < word2.length; i2++)
                                {
                                    word2[i2] = b.input().readShort();
                                }

                                GameWorldScreen.playerData.access.skillTier = word3;
                                GameWorldScreen.playerData.access.skillPoints = word5;
                                GameWorldScreen.playerData.access.skillLevels = word2;
                            } else
                                if(status == 5)
                                {
                                    Actor player;
                                    // The actor is looked up by the short id with kind 0. When it
                                    // is not found, the three Access fields and the display byte
                                    // are not read.
                                    if((player=Actor.findActor(b.input().readShort(), (byte)0))!=null)
                                    {
                                        short word8=b.input().readShort();
                                        short word7=b.input().readShort();
                                        byte byte3=b.input().readByte();
                                        if(player.access==null)
                                        {
                                            // A new Access is built from group id, emblem id and
                                            // member rank only when the actor had none. Otherwise
                                            // those three fields are overwritten in place.
                                            player.access=new Access(word8, word7, byte3);
                                        } else
                                        {
                                            player.access.groupId=word8;
                                            player.access.emblemId=word7;
                                            player.access.memberRank=byte3;
                                        }
                                        // This is an identity comparison, so chatRange changes
                                        // only when the matched actor is the exact local player
                                        // object.
                                        if(player==GameWorldScreen.playerData)
                                        {
                                            LocalPlayer.chatRange=byte3;
                                        }
                                        // The display flag is the last field of this layout and is
                                        // always written after the Access exists.
                                        byte byte6=b.input().readByte();
                                        player.access.displayFlag=byte6;
                                    }
                                    if(player.countRenderer!=null)
                                    {
                                        player.countRenderer.refresh();
                                    }
                                } else
                                    if(status == 8)
                                    {
                                        if(GameWorldScreen.playerData.access == null || GameState3.groupMenu == null)
                                        {
                                            return;
                                        }
                                        // Reads one message in the group-message layout (kind 0)
                                        // into the message tab, then brings that tab forward.
                                        PacketHandler.handleChatMessage(b, 0);
                                        GameState3.groupMenu.showTab(GameState3.groupMenu.messageTab);
                                    } else
                                        if(status == 7)
                                        {
                                            // Arguments are read left to right: the int first,
                                            // then the UTF text. The title comes from
                                            // Strings.groupNoticeTitle.
                                            ActorTemplate.addNotification(b.input().readInt(), (byte)6, b.input().readUTF(), Strings.groupNoticeTitle, 0, 0);
                                        } else
                                            if(status == 9)
                                            {
                                                if(GameWorldScreen.playerData.access == null || GameState3.groupMenu == null)
                                                {
                                                    return;
                                                }
                                                // Clears the stored messages, then reads a short
                                                // count of messages, each appended through
                                                // handleChatMessage with kind 0.
                                                GameWorldScreen.playerData.access.messages.clear();
                                                short word10=b.input().readShort();
                                                for(int j4 = 0; j4 < word10; j4++)
                                                {
                                                    PacketHandler.handleChatMessage(b, 0);
                                                }

                                            } else
                                                if(status == 11)
                                                {
                                                    if(GameWorldScreen.playerData.access == null || GameState3.groupMenu == null)
                                                    {
                                                        return;
                                                    }
                                                    // Removes the first run of consecutive lines that
                                                    // carry this message id. Each removal is followed by
                                                    // i-- so the next line, shifted into the same index,
                                                    // is still checked. The loop stops at the first
                                                    // non-matching line after a match. Example: ids
                                                    // [4,7,7,9,7] with messageId 7 removes indexes 1 and
                                                    // 2, stops at 9 and leaves [4,9,7].
                                                    short messageId=b.input().readShort();
                                                    ChatBubble bubble=GameState3.groupMenu.messageTab;
                                                    // Removes the consecutive lines that belong to the message
                                                    boolean found=false;
                                                    for(int i=0;i<bubble.lines.size();i++)
                                                    {
                                                        ChatLine line;
                                                        if((line=(ChatLine)bubble.lines.get(i)).messageId==messageId)
                                                        {
                                                            bubble.lines.remove(i);
                                                            i--;
                                                            found=true;
                                                        } else
                                                            if(found)
                                                            {
                                                                break;
                                                            }
                                                    }
                                                    // The usable height is the bubble's visible height
                                                    // minus the header's extent, when a header exists.
                                                    int visible=bubble.visibleHeight;
                                                    if(bubble.header!=null)
                                                    {
                                                        visible-=bubble.header.extent;
                                                    }
                                                    // Overflow is the total line height minus the usable
                                                    // height. Example: 12 lines at lineHeight 15 with
                                                    // visibleHeight 150 and a header of 20 gives 180 -
                                                    // 130 = 50. The scroll bar extent is rewritten only
                                                    // when overflow is positive and differs from it.
                                                    // When overflow drops to zero or below, the bar
                                                    // keeps its previous extent.
                                                    bubble.overflow=bubble.lines.size()*GameState3.lineHeight-visible;
                                                    if(bubble.overflow>0 && bubble.overflow!=bubble.scrollBar.extent)
                                                    {
                                                        bubble.scrollBar.extent=bubble.overflow;
                                                    }
                                                } else
                                                    if(status == 10)
                                                    {
                                                        Actor player;
                                                        // The Access of the named actor is cleared when one
                                                        // exists. The comparison below also runs when the
                                                        // lookup found nothing.
                                                        if((player=Actor.findActor(b.input().readShort(), (byte)0))!=null && player.access!=null)
                                                        {
                                                            player.access=null;
                                                        }
                                                        // The menu is closed only when the departed actor is
                                                        // the local player and the group menu is the current
                                                        // screen. groupMenuState -1 then differs from 0, so
                                                        // a later status-2 packet will not reopen the menu
                                                        // by itself.
                                                        if(player==GameWorldScreen.playerData && GameState3.currentScreen==GameState3.groupMenu)
                                                        {
                                                            GameState3.screenStack.pop();
                                                            GameState3.groupMenu=null;
                                                            LocalPlayer.groupMenuState=-1;
                                                        }
                                                    } else
                                                        if(status == 12)
                                                        {
                                                            if(GameWorldScreen.playerData.access == null || GameState3.groupMenu == null)
                                                            {
                                                                return;
                                                            }
                                                            // The status variable is reused for a nested
                                                            // sub-status. Sub-status 0 merges one member record,
                                                            // sub-status 1 removes a member by name, and any
                                                            // other value reads nothing more. All three then
                                                            // show the member tab.
                                                            if((status=b.input().readByte())==0)
                                                            {
                                                                readActorRecord(b);
                                                            } else
                                                                if(status == 1)
                                                                {
                                                                    MenuScreen.removePlayerByName(b.input().readUTF());
                                                                }
                                                            GameState3.groupMenu.showTab(GameState3.groupMenu.memberTab);
                                                        } else
                                                            if(status == 13)
                                                            {
                                                                // The first int goes straight to the shared gold
                                                                // display. The second int is the local player's
                                                                // contribution, applied only if the player appears
                                                                // in the cached member list.
                                                                int gold=b.input().readInt();
                                                                BaseScreen.goldDisplay.setValue(gold);
                                                                int i = b.input().readInt();
                                                                // The cast to Actor reaches actorId, and the member
                                                                // is found by that id rather than by name.
                                                                ActorTemplate aplayer=MenuScreen.findPlayerById(((Actor)GameWorldScreen.playerData).actorId);
                                                                if(aplayer!=null)
                                                                {
                                                                    aplayer.contribution=i;
                                                                }
                                                            } else
                                                                if(status == 14)
                                                                {
                                                                    if(GameWorldScreen.playerData.access == null || GameState3.groupMenu == null)
                                                                    {
                                                                        return;
                                                                    }
                                                                    String s2=b.input().readUTF();
                                                                    GameWorldScreen.playerData.access.notice=s2;
                                                                    // The notice is stored raw here, unlike status 2,
                                                                    // and re-wrapped to the tab width minus 6 before the
                                                                    // tab is shown.
                                                                    GameState3.groupMenu.noticeTab.setText(s2, GameState3.groupMenu.noticeTab.width-6);
                                                                    GameState3.groupMenu.showTab(GameState3.groupMenu.noticeTab);
                                                                } else
                                                                    if(status == 15)
                                                                    {
                                                                        // All five shorts are always read so the stream
                                                                        // stays aligned. They are applied to the first
                                                                        // min(5, slot count) equipment slots. Extra slots
                                                                        // keep their level, and surplus values are dropped.
                                                                        short levels[]=new short[5];
                                                                        for(int j4=0;j4<5;j4++)
                                                                        {
                                                                            levels[j4]=b.input().readShort();
                                                                        }
                                                                        for(int k4=0;k4<LocalPlayer.equipmentSlots.length;k4++)
                                                                        {
                                                                            SkillSlot slot=LocalPlayer.equipmentSlots[k4];
                                                                            if(k4<levels.length)
                                                                                slot.level=levels[k4];
                                                                        }

                                                                    } else
                                                                        if(status == 16)
                                                                        {
                                                                            if(GameWorldScreen.playerData.access == null)
                                                                            {
                                                                                return;
                                                                            }
                                                                            // Contribution rate (byte) then group funds (int).
                                                                            GameWorldScreen.playerData.access.contributionRate=b.input().readByte();
                                                                            GameWorldScreen.playerData.access.funds=b.input().readInt();
                                                                        } else
                                                                            if(status == 17)
                                                                            {
                                                                                if(GameWorldScreen.playerData.access == null)
                                                                                {
                                                                                    return;
                                                                                }
                                                                                // Weekly score then total score, both ints.
                                                                                GameWorldScreen.playerData.access.weeklyScore=b.input().readInt();
                                                                                GameWorldScreen.playerData.access.totalScore=b.input().readInt();
                                                                            } else
                                                                                if(status == 19)
                                                                                {
                                                                                    // Delegates to the inherited handleUpdate with the
                                                                                    // nearby-entity list and code 110, read from the
                                                                                    // current stream position.
                                                                                    this.handleUpdate(b, LocalPlayer.nearbyEntities, (byte)110);
                                                                                    
                                                                                } else if(status == 20)
                                                                                {
                                                                                    if(GameWorldScreen.playerData.access == null || GameState3.groupMenu == null)
                                                                                    {
                                                                                        return;
                                                                                    }
                                                                                    ((ChatBubble)GameState3.groupMenu.boardTab).lines.clear();
                                                                                    // Board posts have no count. Messages in the board
                                                                                    // layout (kind 1) are read until the stream reports
                                                                                    // no bytes left, so this branch consumes the rest of
                                                                                    // the packet.
                                                                                    for(;b.input().available()>0;)
                                                                                        PacketHandler.handleChatMessage(b, 1);
                                                                                    // The board is cleared before reading, so the tab
                                                                                    // shows only the posts from this packet.
                                                                                    GameState3.groupMenu.showTab(GameState3.groupMenu.boardTab);
                                                                                } else
                                                                                    if(status==21)
                                                                                    {
                                                                                        // If a popup is already on top it is popped first,
                                                                                        // so the new message replaces it instead of stacking
                                                                                        // over it.
                                                                                        String s3=b.input().readUTF();
                                                                                        if(GameState3.currentScreen==GameState3.popupScreen)
                                                                                        {
                                                                                            GameState3.screenStack.pop();
                                                                                        }
                                                                                        GameState3.showMessage(s3);
                                                                                    }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads one member record and merges it into the cached member list. Fields arrive as template
     * id, name, level, rank, contribution, class, icon, map id, x, y and an online byte. The
     * lookup is by name, so the template id matters only when a new ActorTemplate has to be
     * created. Existing members are updated in place, and only new ones are appended to the Access
     * member list, which callers check exists before calling.
     */
    private static void readActorRecord(PacketBuffer b)
    {
        try
        {
            short templateId=b.input().readShort();
            String name;
            ActorTemplate player=MenuScreen.findPlayerByName(name=b.input().readUTF());
            boolean newPlayer=false;
            if(player==null)
            {
                player=new ActorTemplate(templateId);
                newPlayer=true;
            }
            short level=b.input().readShort();
            byte rank=b.input().readByte();
            short contribution=b.input().readShort();
            short classId=b.input().readShort();
            short iconId=b.input().readShort();
            player.name=name;
            player.level=level;
            player.rank=rank;
            player.contribution=contribution;
            player.classId=classId;
            player.iconId=iconId;
            short mapId=b.input().readShort();
            short posX=b.input().readShort();
            short posY=b.input().readShort();
            player.mapId=mapId;
            player.posX=posX;
            player.posY=posY;
            player.online=b.input().readByte();
            if(newPlayer)
            {
                GameWorldScreen.playerData.access.members.add(player);
            }
            // Keeps the local player's chatRange in step with its own rank, whether the record was
            // new or an update.
            if(name.compareTo(GameWorldScreen.playerData.playerName)==0)
            {
                LocalPlayer.chatRange=player.rank;
            }
            // Without an open group menu the data is still stored, and only the tab refresh is
            // skipped.
            if(GameState3.groupMenu==null)
            {
                return;
            }
            GameState3.groupMenu.memberTab.refresh();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Reads one message (flags byte, icons short, target short, name, text, long timestamp) and
     * adds it to the group menu. The timestamp has serverTimeOffset subtracted. Kind 0 goes to the
     * message tab and kind 1 to the board. Callers check that the group menu exists. All fields
     * are consumed even when a message ends up not being shown.
     */
    private static void handleChatMessage(PacketBuffer b, int kind) {
        try {
            byte flags = b.input().readByte();
            short icons = b.input().readShort();
            short target = b.input().readShort();
            String name = b.input().readUTF();
            String text = b.input().readUTF();
            long ts = b.input().readLong() - GameState3.serverTimeOffset;
            if (kind == 0) {
                ChatPanel panel = GameState3.groupMenu.messageTab;
                ActorTemplate player = MenuScreen.findPlayerByName(name);
                // The sender's rank label is looked up only when the sender is a cached member.
                // Otherwise it stays empty.
                String access = "";
                if (player != null) {
                    access = ActorTemplate.rankName(player.rank);
                }
                // The flags value picks the display style. -1 gives style 1 when the target is the
                // local actor, else style 0, with the rank label. 1 gives style 3 with the second
                // byte 1. -2 gives style 2. -3 gives style 3 with the system sender as the name
                // and the received name in the label slot. -4 gives style 5 with the rank label.
                // Any other value adds nothing.
                if (flags == -1) {
                    if (target == ((Actor) GameWorldScreen.playerData).actorId) {
                        panel.addMessage(icons, text, name, access, (byte) 1, (byte) -1, target, ts);
                        return;
                    }
                    panel.addMessage(icons, text, name, access, (byte) 0, (byte) -1, target, ts);
                    return;
                } else if (flags == 1) {
                    panel.addMessage(icons, text, name, "", (byte) 3, (byte) 1, target, ts);
                    return;
                } else if (flags == -2) {
                    panel.addMessage(icons, text, name, "", (byte) 2, (byte) -1, target, ts);
                    return;
                } else if (flags == -3) {
                    panel.addMessage(icons, text, Strings.systemSender, name, (byte) 3, (byte) -1, target, ts);
                    return;
                } else if (flags == -4) {
                    panel.addMessage(icons, text, name, access, (byte) 5, (byte) -1, target, ts);
                    return;
                }
                return;
            } else if (kind == 1) {
                ChatBubble bubble = GameState3.groupMenu.boardTab;
                MenuScreen.findPlayerByName(name);
                // Empty text adds no lines and skips the scroll update.
                if (text.length() > 0) {
                    String ss[] = null;
                    // Name and text are joined by a newline, so the sender's name ends up on its
                    // own wrapped line above the body. The wrap width is the chat area width minus
                    // 12.
                    String str1 = new StringBuffer(String.valueOf(name)).append("\n").append(text).toString();
                    ChatLine ai[] = ChatBubble.toLines(ss = Fonts.regular.wrap(str1, GameState3.chatArea.width - 12), (byte) 0);
                    if (ai != null) {
                        for (int i3 = 0; i3 < ai.length; i3++) {
                            if (i3 == 0) {
                                // The first line records the block size, counting the trailing
                                // timestamp line, and gets color 9. Example: text that wraps to 3
                                // lines gives lineCount 4 and appends 4 lines.
                                ai[0].lineCount = (byte) (ai.length + 1);
                                ai[0].color = 9;
                            }
                            bubble.lines.add(ai[i3]);
                        }
                        // An empty line carrying the timestamp closes every post.
                        ChatLine chatline = new ChatLine("", (byte) 0);
                        chatline.timestamp = ts;
                        chatline.prepare();
                        bubble.lines.add(chatline);
                    }
                    bubble.updateScroll();
                    // When the board now overflows, it scrolls by the number of wrapped lines. The
                    // timestamp line is not counted.
                    if (bubble.overflow > 0) {
                        bubble.scrollBy(ss.length, (byte) 1);
                        return;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drives the trade panel through a status byte. Any non-zero status creates
     * ItemActionPanel.current if it is missing. Status 0 always replaces the panel and opens it.
     * Status 1 places an item in a toolbar slot, status 3 records the partner, and status 2 asks
     * about a price. Exceptions are swallowed without a trace.
     */
    public final void handleTradeRequest(PacketBuffer b)
    {
        try
        {
            byte byte1;
            if ((byte1 = b.input().readByte()) != 0 && ItemActionPanel.current == null)
            {
                ItemActionPanel.current = new ItemActionPanel((byte) 7, -1);
            }
            if(byte1 == 0)
            {
                ItemActionPanel.current=new ItemActionPanel((byte)7, -1);
                ItemActionPanel.current.open(GameState3.screenStack);
            } else
                if(byte1 == 1)
                {
                    // Slot byte, then item id. The item is looked up in the inventory with kind 3,
                    // and nothing happens if it is absent. A slot index beyond ToolBar.slots
                    // throws and is swallowed.
                    byte byte4=b.input().readByte();
                    short word1=b.input().readShort();
                    Item item1;
                    if((item1=Item.find((byte)3, word1, LocalPlayer.inventory))!=null)
                    {
                        if(byte4==0)
                        {
                            heightOffset=word1;
                        } else
                            if(byte4==1)
                            {
                                pendingM=word1;
                            }
                        // The toolbar gets a new single-quantity Item copied from the inventory
                        // entry's template, icon, name and quality, not the inventory object
                        // itself.
                        Item item2=new Item((byte)3, item1.templateId, item1.iconId, (short)1, item1.name, item1.quality);
                        ToolBar.slots[byte4]=item2;
                    }
                } else
                    if(byte1 == 3)
                    {
                        String s;
                        ItemActionPanel.current.partnerName=s=b.input().readUTF();
                        mode=b.input().readByte();
                        // Moves the panel to state 1 once the partner name and mode have been
                        // read.
                        ItemActionPanel.current.state=1;
                    } else
                        if(byte1 == 2)
                        {
                            // The price is a signed short stored on the panel before the question
                            // is built from it.
                            ItemActionPanel.current.price=b.input().readShort();
                            ObjectList bidelements=new ObjectList();
                            Button button;
                            (button=new Button((new StringBuffer()).append(ItemActionPanel.current.price).toString(), 4, this)).setStyle(BaseHandler.selectedStyle, 1, 1, 0);
                            // The first button shows the price and uses the selected style with
                            // action 4 on this handler, and the second is a cancel button with
                            // action 1. showQuestion receives both buttons in that order.
                            bidelements.add(button);
                            bidelements.add(new Button(Strings.cancelText, 1, 0, this));
                            // The question text is the prefix, the price, a space, the currency
                            // word and a question mark. Example: a price of 250 reads prefix +
                            // "250 " + currency + "?".
                            GameState3.showQuestion((new StringBuffer(String.valueOf(Strings.tradeOfferPrefix))).append(ItemActionPanel.current.price).append(" ").append(Strings.currencyText).append("?").toString(), bidelements, false);
                        }
        }
        catch(Exception exception1) { }
    }


    /**
     * Keeps boss-kill progress in GameWorldScreen.bigBossList, keyed by a byte quest id. Status 0
     * appends a new entry with its kill count and target, and does so even if that id is already
     * present. Statuses 1 to 3 update the first entry whose id matches. An unknown id leaves the
     * list unchanged, although its fields have still been read.
     */
    public static void handleQuestUpdate(PacketBuffer cb1)
    {
        try 
        {
            byte status = cb1.input().readByte();
            if (status == 0)
             {
                byte questId = cb1.input().readByte();
                int killed = cb1.input().readInt();
                int required = cb1.input().readInt();
                Quest2 quest = new Quest2(questId);
                quest.killCount = killed;
                quest.killTarget = required;
                GameWorldScreen.bigBossList.add(quest);
            } 
            else if (status == 1) 
            {
                byte questid = cb1.input().readByte();
                int killed = cb1.input().readInt();
                int required = cb1.input().readInt();                                
                for (int i5 = 0; i5 < GameWorldScreen.bigBossList.size(); i5++) 
                {
                    Quest2 q;
                    if ((q = (Quest2) GameWorldScreen.bigBossList.get(i5)).questId == questid) 
                    {
                        // Updates progress and progressTarget, which are separate fields from the
                        // killCount and killTarget set when the entry is created.
                        q.progress = killed;
                        q.progressTarget = required;
                        return;
                    }
                }

                return;
            } 
            else if (status == 2) 
            {
                byte byte0 = cb1.input().readByte();
                int i = cb1.input().readInt();
                for (int i5 = 0; i5 < GameWorldScreen.bigBossList.size(); i5++) 
                {
                    Quest2 q;
                    if ((q = (Quest2) GameWorldScreen.bigBossList.get(i5)).questId == byte0) 
                    {
                        // Sets state 1 and records the int as the reward.
                        q.setState((byte) 1);
                        q.reward = i;
                        return;
                    }
                }

                return;
            } else if (status == 3) 
            {
                byte byte0 = cb1.input().readByte();
                for (int i5 = 0; i5 < GameWorldScreen.bigBossList.size(); i5++) 
                {
                    Quest2 q;
                    if ((q = (Quest2) GameWorldScreen.bigBossList.get(i5)).questId == byte0) 
                    {
                        // Sets state 3. This branch carries no other data.
                        q.setState((byte) 3);
                        return;
                    }
                }

                return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Creates or refreshes monster sprites (flag 0) or flags them for removal (flag 1). Errors are
     * swallowed silently.
     */
    public static void handleObjectSpawn(PacketBuffer b)
    {
        try {
            byte flag = b.input().readByte();
            if (flag == 0)
            {
                short template = b.input().readShort();
                short id       = b.input().readShort();
                short layer    = b.input().readShort();
                byte direction = b.input().readByte();
                Actor monster;
                // An existing actor with the same id is updated in place through updateSpawn, so
                // repeated spawn packets do not duplicate sprites.
                if ((monster = Actor.findActorById(id)) == null)
                {
                    GameWorldScreen.addEntity(new MonsterSprite(template, id, layer, direction));
                } else
                {
                    monster.updateSpawn(template, layer, direction);
                }
            } else if (flag == 1)
            {
                // The first short of a removal is read only to advance the stream to the actor id.
                b.input().readShort();
                Actor target;
                if ((target = Actor.findActorById(b.input().readShort())) != null)
                {
                    // The actor is only marked here, and it remains in the world until
                    // pendingRemoval is acted on.
                    target.pendingRemoval = true;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a list dialog from a max-count short, a title, a byte count and that many strings.
     * The result replaces GameState3.listDialog. A negative count throws while the array is
     * allocated, and then no dialog is built.
     */
    public static void handleServerList2(PacketBuffer b)
    {
        try {
            short maxListCount = b.input().readShort();
            String title = b.input().readUTF();
            String list[] = new String[b.input().readByte()];
            for (int i = 0; i < list.length; i++) {
                list[i] = b.input().readUTF();
            }
            GameState3.listDialog = GameState3.createList(list, title, maxListCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always builds a new OK button and dialog from fixed strings, then shows it as a popup. A
     * flags value of 1 adds one extra line, and any other value shows the base dialog.
     */
    public static void handleDialogOpen(PacketBuffer b)
    {
        try {
            byte flags = b.input().readByte();
            DialogState.okButton = new Button(Strings.okText, 3, GameState3.dialogHandler);
            DialogState.dialog = new Dialog();
            DialogState.dialog.setup(Strings.promptTitle, Strings.promptMessage, (short) 0, DialogState.okButton, Strings.promptHint);
            if (flags == 1) {
                DialogState.dialog.addLine(Strings.promptExtraLine);
            }
            GameState3.showPopup(DialogState.dialog);
        } catch (Exception e) {
        }
    }

    /**
     * Entry point for every incoming buffer. The timeout counter is cleared and the last packet
     * time stamped before anything is parsed, so even deferred or malformed packets count as
     * activity.
     */
    public final void dispatchPacket(PacketBuffer packetbuffer)
    {
        try
        {
            timeoutCounter = 0;
            GameState3.timer.lastPacketTime = GameState3.timer.currentTime;
            // The protocol id is the first short. Reading it advances the buffer, so both the
            // deferred copy and handleOffsetPacket continue from the payload.
            short word0 = packetbuffer.input().readShort();
            // Some protocols are kept back and handled later
            if(isDeferredProtocol(word0))
            {
                pendingProtocol = word0;
                pendingPacket = packetbuffer;
                hasPendingPacket = true;
                return;
            }
            // Non-deferred protocols are handled at once, by protocol id, on the same buffer.
            handleOffsetPacket(packetbuffer, word0);
            return;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
