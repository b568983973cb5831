package game8;

import game8.com.silvershield.onepiece.GameMidlet;

/**
 * Dispatches server packets whose first bytes select a sub-action. Each branch reads its fields in
 * wire order. Branches that return early leave the rest of the packet unread.
 */
public final class PacketHandler extends Widget {

    public static byte flagA;

    public Packet connection = null;

    public short pendingId = 0;

    public static byte mode;

    public static boolean awaitingReply;

    private static short savedFirstId;

    private static short savedSecondId;

    public static int statusCode;

    private static byte[] buffer;

    public static short selectedId;

    private static short firstSlotId;

    private static short secondSlotId;

    public static int counter;

    public static void applyStatusUpdate(Packet packet) {
        short pid;
        try {
            byte st;
            // Sub-types 0 and 2 share one layout (short ident, UTF text), and the sub-type byte
            // itself is kept as the pointer state.
            if ((st = packet.getInputStream().readByte()) == 0 || st == 2) {
                short idx = packet.getInputStream().readShort();
                String txt = packet.getInputStream().readUTF();
                Cursor.pointer.setIdent(idx);
                Cursor.pointer.text = txt;
                Cursor.pointer.state = st;
                return;
            }
            if (st == 1) {
                Cursor.cursorX = packet.getInputStream().readInt();
                Cursor.cursorY = packet.getInputStream().readInt();
                return;
            }
            if (st == 3) {
                short idx = packet.getInputStream().readShort();
                String txt = packet.getInputStream().readUTF();
                Cursor.pointerAlt.setIdent(idx);
                Cursor.pointerAlt.text = txt;
                Cursor.pointerAlt.state = st;
                return;
            }
            if (st == 4) {
                Cursor.pointer.state = st;
                pid = packet.getInputStream().readShort();
                byte kind = packet.getInputStream().readByte();
                byte sub = packet.getInputStream().readByte();
                Cursor.pointer.setIdent(pid);
                Cursor.pointer.kind = kind;
                Cursor.pointer.sub = sub;
                return;
            }
            // Only sub-type 5 remains past this point. Any other unknown value is ignored.
            if (st != 5) return;
            // Narrow canvases (under 300 wide) never enter battle mode and get state 4 instead.
            // The same fields are still read below, so the payload is consumed identically either
            // way.
            if (GameCanvas.canvasWidth >= 300) {
                GameScreen2.inBattle = true;
                Cursor.pointer.state = st;
            } else Cursor.pointer.state = 4;

            short ident = packet.getInputStream().readShort();
            byte kind = packet.getInputStream().readByte();
            byte sub = packet.getInputStream().readByte();
            Cursor.pointer.setIdent(ident);
            Cursor.pointer.kind = kind;
            Cursor.pointer.sub = sub;
            // Sub-type 5 carries one byte more than sub-type 4: the cursor mode read last.
            Cursor.cursorMode = packet.getInputStream().readByte();
            return;
        } catch (Exception cx) {
            cx.printStackTrace();
            return;
        }
    }

    public static void applyServerState(Packet packet) {
        try {
            Player.baseValue = packet.getInputStream().readShort();
            Player.bonusSpeed = packet.getInputStream().readShort();
            // The bonus is recomputed after the first two shorts are stored but before
            // levelBonusPct is read. It therefore sees the old levelBonusPct.
            Player.updateBonus();
            Player.levelBonusPct = packet.getInputStream().readShort();
        } catch (Exception e) {
        }
    }

    public final void handleDataUpdate(Packet packet) {
        try {
            byte at;
            // Sub-type 0 either creates actor data or updates it in place. Java evaluates the
            // constructor arguments left to right, so the short is read before the UTF string.
            if ((at = packet.getInputStream().readByte()) == 0) {
                if (GameScreen2.ackInput.actorData == null) {
                    GameScreen2.ackInput.actorData = new ActorData(packet.getInputStream().readShort(), packet.getInputStream().readUTF());
                    return;
                }
                GameScreen2.ackInput.actorData.rank = packet.getInputStream().readShort();
                GameScreen2.ackInput.actorData.displayName = packet.getInputStream().readUTF();
                return;
            }
            if (at == 1) {
                if (GameScreen2.ackInput.actorData == null) {
                    // Sub-types 1 to 4 need existing actor data. Without it, a type-9 request is
                    // sent and this packet is dropped unread.
                    Network.getInstance().send((byte) 9, "", 0, (byte) 0);
                    return;
                }
                String abilName = packet.getInputStream().readUTF();
                byte apLevel = packet.getInputStream().readByte();
                Item2 member;
                if ((member = ItemPanel.findApByName(abilName)) != null) {
                    member.rankLevel = apLevel;
                    // The player's own entry also updates Player.maxClass.
                    if (member.name.compareTo(GameScreen2.ackInput.nickname) == 0) {
                        Player.maxClass = apLevel;
                    }
                }
                return;
            }
            if (at == 2) {
                if (GameScreen2.ackInput.actorData == null) {
                    Network.getInstance().send((byte) 9, "", 0, (byte) 0);
                    return;
                }
                ActorData data = GameScreen2.ackInput.actorData;
                short level = packet.getInputStream().readShort();
                String leaderName = packet.getInputStream().readUTF();
                short memberCount = packet.getInputStream().readShort();
                int funds = packet.getInputStream().readInt();
                int experience = packet.getInputStream().readInt();
                byte status = packet.getInputStream().readByte();
                byte subStatus = packet.getInputStream().readByte();
                int score = packet.getInputStream().readInt();
                String notice = packet.getInputStream().readUTF();
                data.level = level;
                data.leaderName = leaderName;
                data.memberCount = memberCount;
                data.funds = funds;
                data.experience = experience;
                data.status = status;
                data.subStatus = subStatus;
                data.score = score;
                data.notice = GameMidlet.formatText(notice);
                // The panel is opened only on the first data update (target 0), after which target
                // becomes 1. Target -1, set when the actor data is removed, does not reopen it.
                if (Player.target == 0) {
                    if (GameState.itemPanel == null) {
                        GameState.itemPanel = new ItemPanel(GameScreen2.ackInput.actorData);
                    }
                    GameState.itemPanel.showTab(GameState.inventoryPanel);
                    Player.target = 1;
                }
                // These two fields follow the notice on the wire and are read after the panel may
                // already be showing.
                GameScreen2.ackInput.actorData.permission = packet.getInputStream().readByte();
                GameScreen2.ackInput.actorData.contribution = packet.getInputStream().readInt();
                return;
            }
            if (at == 3) {
                if (GameScreen2.ackInput.actorData == null) {
                    Network.getInstance().send((byte) 9, "", 0, (byte) 0);
                    return;
                }
                // The count is a signed byte, so a value above 127 arrives negative and the loop
                // adds nothing.
                byte itemCount = packet.getInputStream().readByte();
                for (int i = 0; i < itemCount; i++) {
                    readItemEntry(packet);
                }
                // Resets the background timer to 10 after a member batch.
                Background.timer = 10;
                return;
            }
            if (at == 4) {
                if (GameScreen2.ackInput.actorData == null) {
                    Network.getInstance().send((byte) 9, "", 0, (byte) 0);
                    return;
                }
                short hp = packet.getInputStream().readShort();
                short mp = packet.getInputStream().readShort();
                short[] stats = new short[5];
                for (int i = 0; i < stats.length; i++) {
                    stats[i] = packet.getInputStream().readShort();
                }
                GameScreen2.ackInput.actorData.mana = mp;
                GameScreen2.ackInput.actorData.health = hp;
                GameScreen2.ackInput.actorData.stats = stats;
                return;
            }
            if (at == 5) {
                Unit u;
                short uid;
                // An unknown unit id leaves the remaining fields unread. That is harmless because
                // the branch returns.
                if ((u = Unit.findById(uid = packet.getInputStream().readShort(), (byte) 0)) != null) {
                    short maxHp = packet.getInputStream().readShort();
                    short maxMp = packet.getInputStream().readShort();
                    byte unitClass = packet.getInputStream().readByte();
                    if (u.actorData == null) {
                        u.actorData = new ActorData(maxHp, maxMp, unitClass);
                    } else {
                        u.actorData.rank = maxHp;
                        u.actorData.level = maxMp;
                        u.actorData.classId = unitClass;
                    }
                    if (u == GameScreen2.ackInput) {
                        Player.maxClass = unitClass;
                    }
                    // Gender follows the class byte and is read only for units that were found.
                    byte sex = packet.getInputStream().readByte();
                    u.actorData.gender = sex;
                }
                if (u != null && u.attachedView != null) {
                    u.attachedView.refresh();
                }
                return;
            }
            if (at == 8) {
                if (GameScreen2.ackInput.actorData == null || GameState.itemPanel == null) {
                    return;
                }
                handleChat(packet, 0);
                GameState.itemPanel.showTab(GameState.itemPanel.chatLog);
                return;
            }
            if (at == 7) {
                int ms = packet.getInputStream().readInt();
                String mt = packet.getInputStream().readUTF();
                Item2.show(ms, (byte) 6, mt, Strings.noticeTitle, 0, 0);
                return;
            }
            if (at == 9) {
                if (GameScreen2.ackInput.actorData == null || GameState.itemPanel == null) {
                    return;
                }
                GameScreen2.ackInput.actorData.messages.clear();
                short cnt = packet.getInputStream().readShort();
                for (int i = 0; i < cnt; i++) {
                    handleChat(packet, 0);
                }
                return;
            }
            if (at == 11) {
                if (GameScreen2.ackInput.actorData == null || GameState.itemPanel == null) {
                    return;
                }
                short senderId = packet.getInputStream().readShort();
                ChatBubble bubble = GameState.itemPanel.chatLog;
                boolean removed = false;
                // Removes the first contiguous run of lines with this group id. Once a removal has
                // happened, the first non-matching line ends the scan. The i-- re-checks the index
                // that the removal shifted into.
                for (int i = 0; i < bubble.lines.size(); i++) {
                    ChatLine line;
                    if ((line = (ChatLine) bubble.lines.get(i)).groupId == senderId) {
                        bubble.lines.remove(i);
                        i--;
                        removed = true;
                    } else if (removed) break;
                }
                int h = bubble.viewHeight;
                if (bubble.header != null) h -= bubble.header.height;
                // Overflow is content height minus the visible height. For example, 20 lines at a
                // line height of 12 in a 200-high view with a 40-high header gives 240 - 160 = 80.
                bubble.overflow = bubble.lines.size() * GameState.lineHeight - h;
                // The scroll range only grows or changes when content actually overflows. A
                // non-positive overflow leaves the old range in place.
                if (bubble.overflow > 0 && bubble.overflow != bubble.scrollBar.range) {
                    bubble.scrollBar.range = bubble.overflow;
                }
                return;
            }
            if (at == 10) {
                Unit u;
                short goneId;
                if ((u = Unit.findById(goneId = packet.getInputStream().readShort(), (byte) 0)) != null) {
                    if (u.actorData != null) {
                        u.actorData = null;
                    }
                }
                // A null unit never matches here while the local player exists. The panel is torn
                // down only if it is the current screen.
                if (u == GameScreen2.ackInput) {
                    if (GameState.currentScreen == GameState.itemPanel) {
                        GameState.inventoryPanel.close();
                        GameState.itemPanel = null;
                        Player.target = -1;
                    }
                }
                return;
            }
            if (at == 12) {
                if (GameScreen2.ackInput.actorData == null || GameState.itemPanel == null) {
                    return;
                }
                byte apAction;
                if ((apAction = packet.getInputStream().readByte()) == 0) {
                    readItemEntry(packet);
                } else {
                    if (apAction == 1) {
                        String removeName = packet.getInputStream().readUTF();
                        ItemPanel.removeApByName(removeName);
                    }
                }
                GameState.itemPanel.showTab(GameState.itemPanel.memberList);
                return;
            }
            if (at == 13) {
                int curMp = packet.getInputStream().readInt();
                ActionBar.valueLabel.setValue(curMp);
                int maxMp = packet.getInputStream().readInt();
                Item2 active;
                if ((active = ItemPanel.findApById(((Unit) GameScreen2.ackInput).id)) != null) {
                    active.points = maxMp;
                }
                return;
            }
            if (at == 14) {
                if (GameScreen2.ackInput.actorData == null || GameState.itemPanel == null) {
                    return;
                }
                String ti = packet.getInputStream().readUTF();
                GameScreen2.ackInput.actorData.notice = ti;
                GameState.itemPanel.noticeBox.setText(ti, GameState.itemPanel.noticeBox.width - 6);
                GameState.itemPanel.showTab(GameState.itemPanel.noticeBox);
                return;
            }
            if (at == 15) {
                // Exactly five shorts are always read to keep the stream aligned. Stores beyond
                // index 4 keep their old item ids.
                short[] slotIds = new short[5];
                for (int i = 0; i < 5; i++) {
                    slotIds[i] = packet.getInputStream().readShort();
                }
                for (int i = 0; i < Player.stores.length; i++) {
                    Slot c = Player.stores[i];
                    if (i < slotIds.length) c.itemId = slotIds[i];
                }
                return;
            }
            if (at == 16) {
                if (GameScreen2.ackInput.actorData == null) return;
                GameScreen2.ackInput.actorData.grade = packet.getInputStream().readByte();
                GameScreen2.ackInput.actorData.funds = packet.getInputStream().readInt();
                return;
            }
            if (at == 17) {
                if (GameScreen2.ackInput.actorData == null) return;
                GameScreen2.ackInput.actorData.currentValue = packet.getInputStream().readInt();
                GameScreen2.ackInput.actorData.maxValue = packet.getInputStream().readInt();
                return;
            }
            if (at == 19) {
                fillList(packet, Player.sharedList, (byte) 110);
                return;
            }
            if (at == 20) {
                if (GameScreen2.ackInput.actorData == null || GameState.itemPanel == null) {
                    return;
                }
                ((ChatBubble) GameState.itemPanel.footer).lines.clear();
                // This payload has no count: chat entries are read until the stream is exhausted.
                while (packet.getInputStream().available() > 0) {
                    handleChat(packet, 1);
                }
                GameState.itemPanel.showTab(GameState.itemPanel.footer);
                return;
            }
            // Only sub-type 21 remains. Other values, including 6 and 18, are ignored.
            if (at != 21) return;
            String dialogMsg = packet.getInputStream().readUTF();
            if (GameState.currentScreen == GameState.messageScreen) {
                GameState.inventoryPanel.close();
            }
            GameState.openDialogMessage(dialogMsg);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Reads one member entry: short id, UTF name, then level, rank, points, donation, honor,
     * attack, defense, health and status. An existing member with the same name is updated in
     * place.
     */
    private static void readItemEntry(Packet packet) {
        try {
            short itemId = packet.getInputStream().readShort();
            String itemName = packet.getInputStream().readUTF();
            Item2 member = ItemPanel.findApByName(itemName);
            boolean isNew = false;
            if (member == null) {
                member = new Item2(itemId);
                isNew = true;
            }
            short level = packet.getInputStream().readShort();
            byte rankLevel = packet.getInputStream().readByte();
            short points = packet.getInputStream().readShort();
            short donation = packet.getInputStream().readShort();
            short honor = packet.getInputStream().readShort();
            member.name = itemName;
            member.level = level;
            member.rankLevel = rankLevel;
            member.points = points;
            member.donation = donation;
            member.honor = honor;
            short attack = packet.getInputStream().readShort();
            short defense = packet.getInputStream().readShort();
            short health = packet.getInputStream().readShort();
            member.attack = attack;
            member.defense = defense;
            member.health = health;
            member.status = packet.getInputStream().readByte();
            // A new member is added only after every field has been read, so a truncated entry
            // never enters the list. A truncated update to an existing member can still leave some
            // fields changed.
            if (isNew) {
                GameScreen2.ackInput.actorData.members.add(member);
            }
            // The local player's own entry also updates Player.maxClass.
            if (itemName.compareTo(GameScreen2.ackInput.nickname) == 0) {
                Player.maxClass = member.rankLevel;
            }
            if (GameState.itemPanel == null) return;
            GameState.itemPanel.memberList.refresh();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode 0 appends to the chat log. Mode 1 appends wrapped text to the footer bubble. Both modes
     * read the same fields, so the stream stays aligned whichever is used.
     */
    private static void handleChat(Packet packet, int mode) {
        try {
            byte fromId = packet.getInputStream().readByte();
            short chatNum = packet.getInputStream().readShort();
            short senderId = packet.getInputStream().readShort();
            String senderName = packet.getInputStream().readUTF();
            String chatText = packet.getInputStream().readUTF();
            // Server time is shifted by the local offset before it is stored.
            long timestamp = packet.getInputStream().readLong() - GameState.timeOffset;
            if (mode == 0) {
                ChatLog log = GameState.itemPanel.chatLog;
                Item2 member;
                // The rank label is empty when the sender is not in the member list.
                String apName = ((member = ItemPanel.findApByName(senderName)) != null) ? Item2.rankName(member.rankLevel) : "";
                // A sender code of -1 means a member message; it is styled 1 when it comes from
                // the local player and 0 otherwise. Unknown codes are read but not shown.
                if (fromId == -1) {
                    if (senderId == ((Unit) GameScreen2.ackInput).id) {
                        log.addMessage(chatNum, chatText, senderName, apName, (byte) 1, (byte) -1, senderId, timestamp);
                        return;
                    }
                    log.addMessage(chatNum, chatText, senderName, apName, (byte) 0, (byte) -1, senderId, timestamp);
                } else if (fromId == 1) {
                    log.addMessage(chatNum, chatText, senderName, "", (byte) 3, (byte) 1, senderId, timestamp);
                } else if (fromId == -2) {
                    log.addMessage(chatNum, chatText, senderName, "", (byte) 2, (byte) -1, senderId, timestamp);
                } else if (fromId == -3) {
                    log.addMessage(chatNum, chatText, Strings.systemSender, senderName, (byte) 3, (byte) -1, senderId, timestamp);
                } else {
                    if (fromId == -4) {
                        log.addMessage(chatNum, chatText, senderName, apName, (byte) 5, (byte) -1, senderId, timestamp);
                    }
                }
                return;
            }
            if (mode == 1) {
                ChatBubble bubble = GameState.itemPanel.footer;
                ItemPanel.findApByName(senderName);
                // An empty text adds nothing, not even a separator.
                if (chatText.length() > 0) {
                    String fullText = new StringBuffer().append(senderName).append("\n").append(chatText).toString();
                    String[] lines = Fonts.small.wrap(fullText, GameState.chatArea.width - 12);
                    ChatLine[] wl;
                    if ((wl = ChatBubble.createLines(lines, (byte) 0)) != null) {
                        for (int i = 0; i < wl.length; i++) {
                            if (i == 0) {
                                // The first line records the total line count including the
                                // separator appended below. Three wrapped lines give 4.
                                wl[0].lineCount = (byte) (wl.length + 1);
                                wl[0].style = 9;
                            }
                            bubble.lines.add(wl[i]);
                        }
                        ChatLine sep;
                        (sep = new ChatLine("", (byte) 0)).time = timestamp;
                        sep.finish();
                        bubble.lines.add(sep);
                    }
                    bubble.updateHeight();
                    if (bubble.overflow > 0) {
                        bubble.layout(lines.length, (byte) 1);
                    }
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void handleDialog(Packet packet) {
        try {
            byte dialogType;
            // Every non-zero type makes sure a panel instance exists. Type 0 always replaces it
            // with a fresh one.
            if ((dialogType = packet.getInputStream().readByte()) != 0 && CraftPanel.instance == null) {
                CraftPanel.instance = new CraftPanel((byte) 7, -1);
            }
            if (dialogType == 0) {
                (CraftPanel.instance = new CraftPanel((byte) 7, -1)).open(GameState.inventoryPanel);
                return;
            }
            if (dialogType == 1) {
                byte itemSlot = packet.getInputStream().readByte();
                short mainFlag = packet.getInputStream().readShort();
                MainItem m;
                // An item not found in the inventory leaves both the saved slot ids and the table
                // untouched.
                if ((m = MainItem.find((byte) 3, mainFlag, Player.items)) == null) return;
                if (itemSlot == 0) firstSlotId = mainFlag;
                else if (itemSlot == 1) secondSlotId = mainFlag;
                // The slot gets a copy with quantity 1 rather than the inventory object itself.
                MainItem m2 = new MainItem((byte) 3, m.category, m.templateId, (short) 1, m.quality, m.label);
                // The slot byte is used directly as the table index.
                SkillTable.slots[itemSlot] = m2;
                return;
            }
            if (dialogType == 3) {
                String itemDesc = packet.getInputStream().readUTF();
                CraftPanel.instance.description = itemDesc;
                flagA = packet.getInputStream().readByte();
                CraftPanel.instance.state = 1;
                return;
            }
            // Type 2 asks the player to confirm the price. The price button uses id 4 and cancel
            // uses id 1.
            if (dialogType != 2) return;
            CraftPanel.instance.price = packet.getInputStream().readShort();
            ObjectList buttons = new ObjectList();
            Button priceButton;
            (priceButton = new Button(new StringBuffer().append(CraftPanel.instance.price).toString(), 4, this)).setStyle(Widget.sharedStyle, 1, 1, 0);
            buttons.add(priceButton);
            buttons.add(new Button(Strings.cancelText, 1, 0, this));
            GameState.showConfirm(new StringBuffer().append(Strings.confirmPrefix).append(CraftPanel.instance.price).append(" ").append(Strings.confirmSuffix).append("?").toString(), buttons, false);
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static void handleEffectUpdate(Packet packet) {
        try {
            byte effectAction;
            if ((effectAction = packet.getInputStream().readByte()) == 0) {
                byte kind = packet.getInputStream().readByte();
                int eX = packet.getInputStream().readInt();
                int eY = packet.getInputStream().readInt();
                Effect effect;
                (effect = new Effect(kind)).startX = eX;
                effect.startY = eY;
                GameScreen2.effects.add(effect);
                return;
            }
            if (effectAction == 1) {
                byte kind = packet.getInputStream().readByte();
                int eX = packet.getInputStream().readInt();
                int eY = packet.getInputStream().readInt();
                for (int i = 0; i < GameScreen2.effects.size(); i++) {
                    Effect effect;
                    // Only the first effect of a matching kind is changed. Later ones with the
                    // same kind are left alone.
                    if ((effect = (Effect) GameScreen2.effects.get(i)).kind == kind) {
                        effect.targetX = eX;
                        effect.targetY = eY;
                        return;
                    }
                }
                return;
            }
            if (effectAction == 2) {
                byte kind = packet.getInputStream().readByte();
                int dir = packet.getInputStream().readInt();
                for (int i = 0; i < GameScreen2.effects.size(); i++) {
                    Effect effect;
                    if ((effect = (Effect) GameScreen2.effects.get(i)).kind == kind) {
                        // State 1 starts the effect moving in the given direction. State 3, in the
                        // next branch, is set on the first matching effect only.
                        effect.setState((byte) 1);
                        effect.direction = dir;
                        return;
                    }
                }
                return;
            }
            if (effectAction == 3) {
                byte kind = packet.getInputStream().readByte();
                for (int i = 0; i < GameScreen2.effects.size(); i++) {
                    Effect effect;
                    if ((effect = (Effect) GameScreen2.effects.get(i)).kind == kind) {
                        effect.setState((byte) 3);
                        return;
                    }
                }
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static void handleSpawn(Packet packet) {
        byte op;
        try {
            if ((op = packet.getInputStream().readByte()) == 0) {
                short label = packet.getInputStream().readShort();
                short eid = packet.getInputStream().readShort();
                short sprite = packet.getInputStream().readShort();
                byte dir = packet.getInputStream().readByte();
                Unit u;
                // An unknown id spawns a new sprite. A known unit just has its sprite, label and
                // direction replaced.
                if ((u = Unit.findByIdAlt(eid)) == null) {
                    AnimatedSprite s;
                    GameScreen2.addSprite(s = new AnimatedSprite(label, eid, sprite, dir));
                    return;
                }
                u.applySprite(label, sprite, dir);
                return;
            }
            if (op != 1) return;
            // The first short is not used but must be consumed to reach the unit id.
            packet.getInputStream().readShort();
            short unitId = packet.getInputStream().readShort();
            Unit unit;
            if ((unit = Unit.findByIdAlt(unitId)) == null) return;
            // The unit is only marked here and is removed elsewhere.
            unit.pendingRemoval = true;
            return;
        } catch (Exception ix) {
            return;
        }
    }

    public static void handleTextList(Packet packet) {
        try {
            short subtype = packet.getInputStream().readShort();
            String title = packet.getInputStream().readUTF();
            // The count is a signed byte. A negative count throws, and the list is then left as it
            // was.
            String[] items = new String[packet.getInputStream().readByte()];
            for (int i = 0; i < items.length; i++) {
                items[i] = packet.getInputStream().readUTF();
            }
            GameState.textList = GameState.createTextList(items, title, subtype);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public static void openMenu(Packet packet) {
        try {
            byte handshakeFlags = packet.getInputStream().readByte();
            Hud.closeButton = new Button(Strings.closeText, 3, GameState.menuListener);
            Hud.dialog = new Dialog();
            Hud.dialog.setup(Strings.menuTitle, Strings.menuText, (short) 0, Hud.closeButton, Strings.menuHint);
            if (handshakeFlags == 1) Hud.dialog.addLine(Strings.menuExtra);
            GameState.showDialog(Hud.dialog);
            return;
        } catch (Exception e) {
            return;
        }
    }

    public final void handleSequence(Packet packet) {
        try {
            // The mode is reset and the previous screen mode saved before the id is checked, so
            // both paths start from the same state.
            mode = 0;
            GameState.mainScreen.previousMode = GameState.mainScreen.mode;
            short id;
            // Transition ids are deferred: the packet is kept unread past the id and the handler
            // waits for a reply. Other ids are applied at once.
            if (matchesTransition(id = packet.getInputStream().readShort())) {
                pendingId = id;
                connection = packet;
                awaitingReply = true;
                return;
            }
            applyScreen(packet, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
