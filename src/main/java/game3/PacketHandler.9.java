/*
 * Decodes server packets and writes their fields into static game state held by other classes:
 * login and partner slots, the clock, map position, guild data and chat, craft-panel trades,
 * status effects, spawned units, menus and input dialogs. Each handler reads fields from
 * packet.getInput() in a fixed order, so the order of reads must match the server's layout
 * exactly, and one wrong read shifts every field after it. Most handlers catch any exception and
 * either print it or return quietly, so a short packet leaves state partly updated.
 * handleSubPacket either parks a packet in currentPacket and pendingOpcode with hasNewPacket set,
 * or hands it to loadScene at once.
 */
package game3;

import game3.com.silvershield.onepiece.GameMidlet;

/**
 * 包处理器 - 负责处理来自服务器的数据包
 */
public final class PacketHandler extends Widget {

    // ========== 延迟处理的数据包 ==========
    public PacketBuffer currentPacket = null;

    /**
     * Sub id stored together with currentPacket when handleSubPacket defers a packet; it stays 0
     * until then.
     */
    public short pendingOpcode = 0;

    // ========== 全局状态 ==========
    public static byte state;
    /**
     * Set to true by handleSubPacket whenever it defers a packet; no code here sets it back to
     * false.
     */
    public static boolean hasNewPacket;
    private static short plusLevel;
    private static short itemIndex;
    public static int counter;
    private static byte[] dataBytes;
    public static short currentItemId;
    /**
     * Item id placed in equipped slot 0 by trade mode 1.
     */
    private static short firstItemId;
    /**
     * Item id placed in equipped slot 1 by trade mode 1.
     */
    private static short secondItemId;
    /**
     * Byte read by trade mode 3 right after the prompt text.
     */
    public static byte kind;
    public static int count;

    /**
     * 槽位状态更新
     *
     * 协议: [mode, ...]
     *   mode=0/2: readShort(id), readUTF(名称) → 主槽位
     *   mode=1: readInt, readInt → 时钟
     *   mode=3: readShort(id), readUTF(名称) → 副槽位
     *   mode=4: readShort(id), readByte, readByte → 主槽位
     *   mode=5: 同 mode=4, 最后再读 readByte(附加标志); 视图宽度不足 300 时按 mode=4 记录
     */
    public static void handleStatusUpdate(PacketBuffer packet) {
        // Fields are assigned as they are read, so if a later read throws, the earlier assignments
        // stay and the stack trace is printed.
        try {
            byte mode;
            // The first byte selects the layout; a mode outside 0 to 5 reads nothing more and
            // changes nothing.
            if ((mode = packet.getInput().readByte()) == 0 || mode == 2) {
                short charId = packet.getInput().readShort();
                String charName = packet.getInput().readUTF();

                // Modes 0 and 2 share one layout, and the raw mode value is stored on the slot as
                // it arrived.
                Art.loginSlot.setId(charId);
                Art.loginSlot.label = charName;
                Art.loginSlot.mode = mode;
            } else if (mode == 1) {
                Art.clockSeconds = packet.getInput().readInt();
                Art.clockMillis = packet.getInput().readInt();
            } else if (mode == 3) {
                short partnerId = packet.getInput().readShort();
                String partnerName = packet.getInput().readUTF();
                Art.secondSlot.setId(partnerId);
                Art.secondSlot.label = partnerName;
                Art.secondSlot.mode = mode;
            } else if (mode == 4) {
                // The mode is set before any field is read, so a failed read leaves mode 4 paired
                // with the old id, level and job.
                Art.loginSlot.mode = mode;
                short slotId = packet.getInput().readShort();
                byte slotLevel = packet.getInput().readByte();
                byte slotJob = packet.getInput().readByte();
                Art.loginSlot.setId(slotId);
                Art.loginSlot.level = slotLevel;
                Art.loginSlot.job = slotJob;
            } else if (mode == 5) {
                // At a view width of 300 or more, gateOpen is set and the slot keeps mode 5; below
                // that, mode becomes 4. For example, a width of 240 stores mode 4, yet the
                // trailing byte is still read further down.
                if (GameView.viewWidth >= 300)
                    GameWorldScreen.gateOpen = true;
                else
                    mode = 4;

                Art.loginSlot.mode = mode;
                short friendId = packet.getInput().readShort();
                byte secondLevel = packet.getInput().readByte();
                byte secondJob = packet.getInput().readByte();
                Art.loginSlot.setId(friendId);
                Art.loginSlot.level = secondLevel;
                Art.loginSlot.job = secondJob;
                // This byte is read at every width, which keeps the whole mode 5 layout consumed.
                Art.extraFlag = packet.getInput().readByte();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 地图坐标同步
     *
     * 协议: [readShort(mapX), readShort(mapY), readShort(mapZ)], 读完 mapY 后先刷新视图
     */
    public static void handleCoordinates(PacketBuffer packet) {
        try {
            // refreshView runs between the reads of mapY and mapZ, so it sees the new x and y but
            // the previous mapZ.
            Player.mapX = packet.getInput().readShort();
            Player.mapY = packet.getInput().readShort();
            Player.refreshView();
            Player.mapZ = packet.getInput().readShort();
        } catch (Exception e) {
            // A read failure returns quietly; if the packet ends after mapY, the view has already
            // been refreshed while mapZ stays old.
            return;
        }
    }

    /**
     * 公会/组队数据更新, 由首字节 mode 决定子类型。
     * 多数子类型要求本地角色已有公会数据, 否则向服务器发送请求 9。
     */
    public final void handleGroupUpdate(PacketBuffer packet) {
        try {
            byte mode;
            // Modes 1 to 4 need hero.perms; when it is null they send request 9 and leave the rest
            // of the packet unread. Modes 8, 9, 11, 12, 14 and 20 also need Game.dialog and
            // otherwise skip silently.
            if ((mode = packet.getInput().readByte()) == 0) {
                // Java evaluates arguments left to right, so the constructor gets the short first
                // and then the string, in wire order; an existing Perms is updated in place
                // instead.
                if (GameWorldScreen.hero.perms == null)
                    GameWorldScreen.hero.perms = new Perms(packet.getInput().readShort(), packet.getInput().readUTF());
                else {
                    GameWorldScreen.hero.perms.level = packet.getInput().readShort();
                    GameWorldScreen.hero.perms.title = packet.getInput().readUTF();
                }
            } else if (mode == 1) {
                if (GameWorldScreen.hero.perms == null) {
                    Network.getInstance().send((byte) 9, "", 0, (byte) 0);
                } else {
                    String memberName = packet.getInput().readUTF();
                    byte level = packet.getInput().readByte();
                    Item3 member;
                    // The member is matched by name; if no roster entry has that name, the level
                    // byte is read and dropped. Matching the hero's own display name also updates
                    // Player.localRole.
                    if ((member = Dialog2.findFriend(memberName)) != null) {
                        member.grade = level;
                        if (member.memberName.compareTo(GameWorldScreen.hero.displayName) == 0)
                            Player.localRole = level;
                    }
                }
            } else if (mode == 2) {
                if (GameWorldScreen.hero.perms == null) {
                    Network.getInstance().send((byte) 9, "", 0, (byte) 0);
                } else {
                    Perms perms = GameWorldScreen.hero.perms;
                    short level = packet.getInput().readShort();
                    String playerName = packet.getInput().readUTF();
                    short vip = packet.getInput().readShort();
                    int maxHp = packet.getInput().readInt();
                    int maxMp = packet.getInput().readInt();
                    byte classId = packet.getInput().readByte();
                    byte compId = packet.getInput().readByte();
                    int class2 = packet.getInput().readInt();
                    String noteText = packet.getInput().readUTF();

                    // The order of reads above, together with these assignments, fixes which Perms
                    // field each wire value lands in; the local names do not match the fields.
                    perms.job = level;
                    perms.name = playerName;
                    perms.rankId = vip;
                    perms.gold = maxHp;
                    perms.xp = maxMp;
                    perms.gender = classId;
                    perms.faction = compId;
                    perms.tickets = class2;
                    // The note is passed through GameMidlet.formatText before it is stored.
                    perms.note = GameMidlet.formatText(noteText);

                    // Only at phase 0 does this open the dialog, creating Dialog2 if needed; phase
                    // then becomes 1, so later mode 2 packets refresh fields without reopening it.
                    if (Player.phase == 0) {
                        if (Game.dialog == null)
                            Game.dialog = new Dialog2(GameWorldScreen.hero.perms);
                        Game.dialog.show(Game.inputBox);
                        Player.phase = 1;
                    }

                    // These two fields come after the dialog step but are still part of the mode 2
                    // layout; hero.perms is the same object as perms.
                    GameWorldScreen.hero.perms.tier = packet.getInput().readByte();
                    GameWorldScreen.hero.perms.coins = packet.getInput().readInt();
                }
            } else if (mode == 3) {
                if (GameWorldScreen.hero.perms == null) {
                    Network.getInstance().send((byte) 9, "", 0, (byte) 0);
                } else {
                    // The count is a signed byte, so a value of 128 or more reads as negative and
                    // the loop reads no members. Each call to readGroupMember consumes one full
                    // member record.
                    byte memberCount = packet.getInput().readByte();
                    for (int i = 0; i < memberCount; i++) {
                        readGroupMember(packet);
                    }
                    GameState2.timer = 10;
                }
            } else if (mode == 4) {
                if (GameWorldScreen.hero.perms == null) {
                    Network.getInstance().send((byte) 9, "", 0, (byte) 0);
                } else {
                    // Width comes before height on the wire, and exactly five slot shorts always
                    // follow.
                    short width = packet.getInput().readShort();
                    short height = packet.getInput().readShort();
                    short[] slots = new short[5];
                    for (int i = 0; i < slots.length; i++) {
                        slots[i] = packet.getInput().readShort();
                    }
                    GameWorldScreen.hero.perms.height = height;
                    GameWorldScreen.hero.perms.width = width;
                    GameWorldScreen.hero.perms.slots = slots;
                }
            } else if (mode == 5) {
                Actor actor;
                // The actor is looked up with type 0; if none matches, the three fields and the
                // mode byte are left unread.
                if ((actor = Actor.findById((int) packet.getInput().readShort(), (byte) 0)) != null) {
                    short power = packet.getInput().readShort();
                    short poisonRate = packet.getInput().readShort();
                    byte pose = packet.getInput().readByte();
                    if (actor.perms == null)
                        actor.perms = new Perms(power, poisonRate, pose);
                    else {
                        actor.perms.level = power;
                        actor.perms.job = poisonRate;
                        actor.perms.pose = pose;
                    }

                    // Only the hero's pose is copied into Player.localRole.
                    if (actor == GameWorldScreen.hero)
                        Player.localRole = pose;

                    byte permsMode = packet.getInput().readByte();

                    actor.perms.mode = permsMode;
                }

                if (actor.petPanel != null)
                    actor.petPanel.refresh();
            } else if (mode == 8) {
                // A single chat entry is added through channel 0, which writes to
                // Game.dialog.chatPanel; the panel is then shown.
                if (GameWorldScreen.hero.perms != null && Game.dialog != null) {
                    handleMessageEntry(packet, 0);
                    Game.dialog.show(Game.dialog.chatPanel);
                }
            } else if (mode == 7) {
                // Arguments are evaluated left to right, so the int is read before the string,
                // matching the wire order.
                Item3.showNotice(packet.getInput().readInt(), (byte) 6, packet.getInput().readUTF(),
                        Strings.groupNoticeTitle, 0, 0);
            } else if (mode == 9) {
                if (GameWorldScreen.hero.perms != null && Game.dialog != null) {
                    // The log is cleared, then each entry is passed to handleMessageEntry with
                    // channel 0, which adds it to chatPanel.
                    GameWorldScreen.hero.perms.messageLog.clear();

                    // The count is a signed short, so a negative value reads no entries.
                    short messageCount = packet.getInput().readShort();
                    for (int i = 0; i < messageCount; i++)
                        handleMessageEntry(packet, 0);
                }
            } else if (mode == 11) {
                if (GameWorldScreen.hero.perms != null && Game.dialog != null) {
                    short entryId = packet.getInput().readShort();
                    ChatMessage messages = Game.dialog.chatPanel;
                    boolean removed = false;
                    // 删除连续的同 id 条目
                    for (int i = 0; i < messages.pieces.size(); i++) {
                        ChatEntry entry;
                        if ((entry = (ChatEntry) messages.pieces.get(i)).id == entryId) {
                            messages.pieces.remove(i);
                            i--;
                            removed = true;
                        } else if (removed)
                            break;
                    }
                    // textWidth is the content height beyond the visible area. For example, 10
                    // pieces at a lineHeight of 12 with height 100 and pad 4 give 120 - 96 = 24.
                    // The scroll range changes only when that value is positive and different from
                    // the current range.
                    int spacing = messages.height;
                    if (messages.owner != null)
                        spacing -= messages.owner.pad;

                    messages.textWidth = messages.pieces.size() * Game.lineHeight - spacing;

                    if (messages.textWidth > 0 && messages.textWidth != messages.scrollBar.range)
                        messages.scrollBar.range = messages.textWidth;
                }
            } else if (mode == 10) {
                // This clears the actor's perms. If the actor is the hero while the dialog is the
                // active state, the dialog is dropped and phase becomes -1, so a later mode 2
                // packet, which checks for phase 0, will not reopen it.
                Actor actor;
                if ((actor = Actor.findById((int) packet.getInput().readShort(), (byte) 0)) != null
                        && actor.perms != null)
                    actor.perms = null;

                if (actor == GameWorldScreen.hero && Game.activeState == Game.dialog) {
                    Game.inputBox.clear();
                    Game.dialog = null;
                    Player.phase = -1;
                }
            } else if (mode == 12) {
                if (GameWorldScreen.hero.perms != null && Game.dialog != null) {
                    byte action;
                    // Action 0 adds or updates one member record, action 1 removes a member by
                    // name, and any other action reads nothing more. The list widget is shown in
                    // every case.
                    if ((action = packet.getInput().readByte()) == 0)
                        readGroupMember(packet);
                    else if (action == 1) {
                        String friendName = packet.getInput().readUTF();
                        Dialog2.removeFriend(friendName);
                    }

                    Game.dialog.show(Game.dialog.listWidget);
                }
            } else if (mode == 13) {
                // No perms or dialog check applies here: the amount always goes to counterLabel,
                // and the level goes to the roster entry whose id equals the hero's ownId, if one
                // exists.
                int amount = packet.getInput().readInt();

                BasePanel.counterLabel.setValue(amount);

                int memberLevel = packet.getInput().readInt();

                Item3 member = Dialog2.findFriendById(((Actor) GameWorldScreen.hero).ownId);
                if (member != null)
                    member.level = memberLevel;
            } else if (mode == 14) {
                if (GameWorldScreen.hero.perms != null && Game.dialog != null) {
                    String note = packet.getInput().readUTF();
                    GameWorldScreen.hero.perms.note = note;
                    // The note is laid out at the field width less 6 before the field is shown.
                    Game.dialog.inputField.setText(note, Game.dialog.inputField.width - 6);
                    Game.dialog.show(Game.dialog.inputField);
                }
            } else if (mode == 15) {
                // Exactly five shorts are always read. They fill at most the first five skill
                // slots; later slots keep their cooldown, and values beyond a shorter slot array
                // are dropped.
                short[] cooldowns = new short[5];
                for (int i = 0; i < 5; i++) {
                    cooldowns[i] = packet.getInput().readShort();
                }
                for (int i = 0; i < Player.skillSlots.length; i++) {
                    SkillInfo skill = Player.skillSlots[i];
                    if (i < cooldowns.length)
                        skill.cooldown = cooldowns[i];
                }
            } else if (mode == 16) {
                // Without perms, modes 16 and 17 return before reading their fields.
                if (GameWorldScreen.hero.perms == null)
                    return;
                GameWorldScreen.hero.perms.stage = packet.getInput().readByte();
                GameWorldScreen.hero.perms.gold = packet.getInput().readInt();
            } else if (mode == 17) {
                if (GameWorldScreen.hero.perms == null)
                    return;
                GameWorldScreen.hero.perms.scoreA = packet.getInput().readInt();
                GameWorldScreen.hero.perms.scoreB = packet.getInput().readInt();
            } else if (mode == 19) {
                // The update is handed to applyUpdate with the clan inventory and the fixed code
                // 110.
                applyUpdate(packet, Player.clanInventory, (byte) 110);
            } else if (mode == 20) {
                if (GameWorldScreen.hero.perms != null && Game.dialog != null) {
                    ((ChatMessage) Game.dialog.messageHolder).pieces.clear();
                    while (packet.getInput().available() > 0)
                        handleMessageEntry(packet, 1);
                    Game.dialog.show(Game.dialog.messageHolder);
                }
            } else if (mode == 21) {
                String notice = packet.getInput().readUTF();
                // The input box is cleared only when otherState is the active state; the notice is
                // shown in every case.
                if (Game.activeState == Game.otherState)
                    Game.inputBox.clear();
                Game.showNotice(notice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取单个公会成员: 不存在时新建并加入名册; 若是本地角色则同步其等级。
     * 读取: readShort(id), readUTF(名称), readShort, readByte(grade), readShort x3,
     *       readShort x3, readByte
     */
    private static void readGroupMember(PacketBuffer packet) {
        try {
            Item3 member;
            // Set to 1 only when no roster entry with this name exists and a new Item3 is created.
            int isNew = 0;
            short memberId = packet.getInput().readShort();
            String memberName = packet.getInput().readUTF();
            // Members are matched by name, not id; the id read here is used only to build a new
            // entry, so an existing member keeps its old id.
            if ((member = Dialog2.findFriend(memberName)) == null) {
                member = new Item3(memberId);
                isNew = 1;
            }
            // Wire order is short, byte, short, short, short, and the assignments below map them
            // onto hp, grade, level, maxHp and powerRank.
            short newHp = packet.getInput().readShort();
            byte newXp = packet.getInput().readByte();
            short newLevel = packet.getInput().readShort();
            short maxHp = packet.getInput().readShort();
            short newPowerRank = packet.getInput().readShort();

            member.memberName = memberName;
            member.hp = newHp;
            member.grade = newXp;
            member.level = newLevel;
            member.maxHp = maxHp;
            member.powerRank = newPowerRank;

            short newXPos = packet.getInput().readShort();
            short newYPos = packet.getInput().readShort();
            short newDir = packet.getInput().readShort();
            member.posX = newXPos;
            member.posY = newYPos;
            member.direction = newDir;

            member.flags = packet.getInput().readByte();

            // Only new members are appended, so repeated records for the same name update one
            // entry instead of adding duplicates. Both callers check hero.perms first, which this
            // line relies on.
            if (isNew != 0)
                GameWorldScreen.hero.perms.roster.add(member);

            // A record for the hero's own name copies its grade into Player.localRole.
            if (memberName.compareTo(GameWorldScreen.hero.displayName) == 0)
                Player.localRole = member.grade;

            // Without a dialog the roster is updated but the list widget is not refreshed.
            if (Game.dialog == null)
                return;

            Game.dialog.listWidget.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理一条消息
     * 读取: (readByte)messageType, (readShort)senderId, (readShort)senderMap,
     *       (readUTF)senderName, (readUTF)message, (readLong)timestamp
     * channel=0 加入聊天面板, channel=1 按宽度换行后加入消息列表
     */
    private static void handleMessageEntry(PacketBuffer packet, int channel) {
        try {
            long timestamp;
            String message;
            String senderName;
            short senderMap;
            byte messageType = packet.getInput().readByte();
            short senderId = packet.getInput().readShort();
            senderMap = packet.getInput().readShort();
            senderName = packet.getInput().readUTF();
            message = packet.getInput().readUTF();
            // The timestamp is shifted by Game.serverOffset; a server value of 1,000,500 with an
            // offset of 500 gives 1,000,000.
            timestamp = packet.getInput().readLong() - Game.serverOffset;
            // Channel 0 reads Game.dialog.chatPanel, so callers must make sure Game.dialog is not
            // null, as every caller shown does.
            if (channel == 0) {
                ChatPanel panel = Game.dialog.chatPanel;
                String gradeName = "";
                Item3 sender;
                // The grade label comes from the sender's roster entry and stays empty for senders
                // not in the roster.
                if ((sender = Dialog2.findFriend(senderName)) != null)
                    gradeName = Item3.gradeName(sender.grade);

                // The type picks the byte arguments: -1 gives 1 for senders whose senderMap equals
                // the hero's ownId and 0 otherwise, 1 gives 3 and 1, -2 gives 2, -3 puts the
                // system sender name first with the real name in the grade position, and -4 gives
                // 5. Any other type is read fully but shows nothing.
                if (messageType == -1) {
                    if (senderMap == ((Actor) GameWorldScreen.hero).ownId)
                        panel.addMessage(senderId, message, senderName, gradeName, (byte) 1, (byte) -1, senderMap, timestamp);
                    else
                        panel.addMessage(senderId, message, senderName, gradeName, (byte) 0, (byte) -1, senderMap, timestamp);
                } else if (messageType == 1)
                    panel.addMessage(senderId, message, senderName, "", (byte) 3, (byte) 1, senderMap, timestamp);
                else if (messageType == -2)
                    panel.addMessage(senderId, message, senderName, "", (byte) 2, (byte) -1, senderMap, timestamp);
                else if (messageType == -3)
                    panel.addMessage(senderId, message, Strings.systemSenderName, senderName, (byte) 3, (byte) -1, senderMap, timestamp);
                else if (messageType == -4)
                    panel.addMessage(senderId, message, senderName, gradeName, (byte) 5, (byte) -1, senderMap, timestamp);
            } else if (channel == 1) {
                ChatMessage messages = Game.dialog.messageHolder;
                // In channel 1 the result of this lookup is not used.
                Dialog2.findFriend(senderName);
                // An empty message adds nothing, though all of its fields have already been read.
                if (message.length() > 0) {
                    // The sender name and the message are joined by a newline and wrapped with
                    // smallFont to the chat frame width less 12.
                    String text = new StringBuffer(String.valueOf(senderName)).append("\n").append(message).toString();
                    String[] lines;
                    ChatEntry[] entries;
                    if ((entries = ChatMessage.createEntries(
                            lines = FontManager.smallFont.wrapText(text, Game.chatFrame.width - 12), (byte) 0)) != null) {
                        for (int i = 0; i < entries.length; i++) {
                            if (i == 0) {
                                // The first entry records entries.length + 1 as its line count,
                                // which counts the separator added below; three entries give 4.
                                entries[0].lineCount = (byte) (entries.length + 1);
                                entries[0].style = 9;
                            }
                            messages.pieces.add(entries[i]);
                        }
                        // 末尾附加一条带时间戳的空条目
                        ChatEntry separator;
                        (separator = new ChatEntry("", (byte) 0)).timestamp = timestamp;
                        // The trailing empty entry carries the message timestamp.
                        separator.prepare();
                        messages.pieces.add(separator);
                    }
                    // Layout and scrolling run even when createEntries returns null, scrolling by
                    // the number of wrapped lines whenever textWidth is positive.
                    messages.relayout();
                    if (messages.textWidth > 0) {
                        messages.scrollLines(lines.length, (byte) 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 合成/交易面板处理
     * mode 非 0 且面板不存在时先创建面板
     *
     * 协议: [mode(readByte), ...]
     *   mode=0: 新建面板并绑定到输入框
     *   mode=1: readByte(slot), readShort(itemId) → 在背包中查找物品, 放入 Account.equipped[slot]
     *   mode=3: readUTF(提示), readByte(kind) → stage=1
     *   mode=2: readShort(数量) → 弹出确认对话框
     */
    public final void handleTradeRequest(PacketBuffer packet) {
        try {
            byte mode;
            // Any nonzero mode makes sure a panel exists before modes 1 to 3 write to it, while
            // mode 0 always replaces the panel with a new one bound to the input box.
            if ((mode = packet.getInput().readByte()) != 0 && CraftPanel.instance == null)
                CraftPanel.instance = new CraftPanel((byte) 7, -1);
            if (mode == 0) {
                (CraftPanel.instance = new CraftPanel((byte) 7, -1)).bind(Game.inputBox);
            } else if (mode == 1) {
                // The first byte is the equipped slot index and the short is the item id searched
                // for in Player.inventory; the local names do not describe them.
                byte level = packet.getInput().readByte();
                short plusLevel = packet.getInput().readShort();
                Item found;
                // If the item is missing, nothing changes. Otherwise a copy with a count of 1
                // fills Account.equipped at that slot, and only slots 0 and 1 also record the id.
                if ((found = Item.findItem((byte) 3, plusLevel, Player.inventory)) != null) {
                    if (level == 0)
                        firstItemId = plusLevel;
                    else if (level == 1) {
                        secondItemId = plusLevel;
                    }
                    Item equippedItem = new Item((byte) 3, found.kind, found.itemId, (short) 1, found.extra, found.plusLevel);
                    Account.equipped[level] = equippedItem;
                }
            } else if (mode == 3) {
                String prompt = packet.getInput().readUTF();
                CraftPanel.instance.prompt = prompt;
                // The panel moves to stage 1 after the prompt and the kind are stored.
                kind = packet.getInput().readByte();
                CraftPanel.instance.stage = 1;
            } else if (mode == 2) {
                // The dialog offers a button labelled with the count, using action 4 with this
                // handler as target, and a cancel button. A count of 5 builds the prefix, then "5
                // ", the suffix and "?".
                CraftPanel.instance.pendingCount = packet.getInput().readShort();

                ObjectList buttons = new ObjectList();
                ButtonWidget okButton;
                (okButton = new ButtonWidget(new StringBuffer(String.valueOf(CraftPanel.instance.pendingCount))
                        .toString(), 4, this)).setRegion(Widget.defaultStyle, 1, 1, 0);
                buttons.add(okButton);
                buttons.add(new ButtonWidget(Strings.cancelLabel, 1, 0, this));

                Game.showDialog(new StringBuffer(String.valueOf(Strings.tradeConfirmPrefix)).append(
                        CraftPanel.instance.pendingCount).append(" ").append(Strings.tradeConfirmSuffix).append("?")
                        .toString(), buttons, false);
            }
        } catch (Exception e) {
            // Failures return quietly and leave whatever was already assigned.
            return;
        }
    }

    /**
     * 状态效果列表更新
     *
     * 协议: [mode(readByte)]
     *   mode=0 (添加): readByte(kind), readInt, readInt → 新建 StatusEffect
     *   mode=1 (更新): readByte(kind), readInt, readInt → 更新匹配项
     *   mode=2 (叠加): readByte(kind), readInt(stacks) → phase=1
     *   mode=3 (移除): readByte(kind) → phase=3
     */
    public static void handleListUpdate(PacketBuffer packet) {
        try {
            byte mode;
            // Mode 0 always appends, so two effects of the same kind can coexist, and modes 1 to 3
            // then act only on the first of them.
            if ((mode = packet.getInput().readByte()) == 0) {
                byte effectKind = packet.getInput().readByte();
                int value = packet.getInput().readInt();
                int duration = packet.getInput().readInt();
                StatusEffect effect;
                (effect = new StatusEffect(effectKind)).value = value;
                effect.duration = duration;
                GameWorldScreen.statusList.add(effect);
            } else if (mode == 1) {
                byte effectKind = packet.getInput().readByte();
                int amount = packet.getInput().readInt();
                int endTime = packet.getInput().readInt();
                // If no effect of this kind exists, the update is read and dropped.
                for (int i = 0; i < GameWorldScreen.statusList.size(); i++) {
                    StatusEffect effect;
                    if ((effect = (StatusEffect) GameWorldScreen.statusList.get(i)).kind == effectKind) {
                        effect.amount = amount;
                        effect.endTime = endTime;
                        return;
                    }
                }
            } else if (mode == 2) {
                byte effectKind = packet.getInput().readByte();
                int stacks = packet.getInput().readInt();
                for (int i = 0; i < GameWorldScreen.statusList.size(); i++) {
                    StatusEffect effect;
                    if ((effect = (StatusEffect) GameWorldScreen.statusList.get(i)).kind == effectKind) {
                        // The phase is set before stacks; mode 3 below also changes only the phase
                        // and leaves the effect in the list.
                        effect.setPhase((byte) 1);
                        effect.stacks = stacks;
                        return;
                    }
                }
            } else if (mode == 3) {
                byte effectKind = packet.getInput().readByte();
                for (int i = 0; i < GameWorldScreen.statusList.size(); i++) {
                    StatusEffect effect;
                    if ((effect = (StatusEffect) GameWorldScreen.statusList.get(i)).kind == effectKind) {
                        effect.setPhase((byte) 3);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * 实体生成/隐藏
     *
     * 协议: [mode(readByte)]
     *   mode=0 (生成): readShort(x), readShort(key), readShort(y), readByte(type) → 新建 UnitSpawn 或移动已有 Actor
     *   mode=1 (隐藏): readShort(忽略), readShort(key) → 隐藏 Actor
     */
    public static void handleEntitySpawn(PacketBuffer packet) {
        try {
            byte mode;
            if ((mode = packet.getInput().readByte()) == 0) {
                // Wire order is x, key, y, type, which differs from the order of the constructor's
                // parameter names.
                short posX = packet.getInput().readShort();
                short key = packet.getInput().readShort();
                short posY = packet.getInput().readShort();
                byte type = packet.getInput().readByte();
                Actor actor;
                // An unknown key creates a new UnitSpawn sprite; a known key moves the existing
                // actor along with its type byte.
                if ((actor = Actor.findByKey(key)) == null) {
                    UnitSpawn spawn;
                    GameWorldScreen.addSprite(spawn = new UnitSpawn(posX, key, posY, type));
                } else
                    actor.moveTo(posX, posY, type);
            } else if (mode == 1) {
                // This short is read and discarded only to reach the key.
                packet.getInput().readShort();
                short key;
                Actor actor;
                if ((actor = Actor.findByKey(key = packet.getInput().readShort())) == null)
                    return;
                // The actor is marked hidden rather than removed from the world.
                actor.hidden = true;
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * 菜单构建
     * 读取: (readShort)menuId, (readUTF)title, (readByte)optionCount, (readUTF)option[]...
     * → buildMenu(options, title, menuId)
     */
    public static void handleMenuOptions(PacketBuffer packet) {
        try {
            short menuId = packet.getInput().readShort();
            String title = packet.getInput().readUTF();
            // The count is a signed byte: 0 builds an empty menu, and a negative value throws on
            // array creation, which is caught and printed.
            byte optionCount = packet.getInput().readByte();
            String[] options = new String[optionCount];
            for (int i = 0; i < options.length; i++)
                options[i] = packet.getInput().readUTF();
            Game.menuPanel = Game.buildMenu(options, title, menuId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开输入对话框
     *
     * 协议: [readByte(flag)], flag=1 时额外显示提示文字
     */
    public static void handleDialogOpen(PacketBuffer packet) {
        try {
            // Each call builds a new confirm button and InputDialog and overwrites the DialogHost
            // statics.
            byte flag = packet.getInput().readByte();
            DialogHost.confirmButton = new ButtonWidget(Strings.confirmLabel, 3, Game.okTarget);
            DialogHost.currentDialog = new InputDialog();

            DialogHost.currentDialog.configure(Strings.inputTitle, Strings.inputPrompt, (short) 0, DialogHost.confirmButton,
                    Strings.inputHint);
            // Only flag 1 adds the notice; any other value shows the dialog without it.
            if (flag == 1)
                DialogHost.currentDialog.setNotice(Strings.inputNotice);
            Game.showInput(DialogHost.currentDialog);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * 读取子包 id: 若 tryTrigger(subId) 为真, 暂存该包留待稍后处理; 否则立即交给 loadScene 处理
     */
    public final void handleSubPacket(PacketBuffer packet) {
        try {
            // state is reset and lastTick is synced to the current tick before the sub id is read.
            state = 0;
            Game.mainScreen.lastTick = Game.mainScreen.tick;
            short subId;
            // A deferred packet is kept with its remaining bytes unread for later processing. Only
            // one packet is held, so deferring another one overwrites the previous packet and id.
            if (tryTrigger(subId = packet.getInput().readShort())) {
                pendingOpcode = subId;
                currentPacket = packet;
                hasNewPacket = true;
            } else
                loadScene(packet, subId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
