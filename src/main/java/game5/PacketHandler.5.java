/*
 * Turns three kinds of server packet, each read in order from a PacketBuffer's reader, into
 * client-side changes. handleEntityAction reads a fixed header, looks up the actor it names and
 * picks a branch by action code. A branch may start effects or animations, move the actor, or
 * update every team-0 actor in GameScreen.vecPlayers. readObjectList removes dead players, then
 * builds a Mob for each entry of a counted list and registers it with GameScreen. handleItemList
 * parses a counted item list whose entry layout depends on a mode byte, annotates each entry with
 * a price or equip line, then replaces Game.tabScreen with a new tab screen showing the result.
 * Each handler catches any exception and prints it, so a short or malformed packet stops parsing
 * partway, and whatever was applied before the failure stays applied.
 */
package game5;

/**
 * The handlers here read only the packet passed in plus static state on GameScreen, Game, Player
 * and Network, and readObjectList is static.
 */
public final class PacketHandler extends Assets {
    public PacketBuffer connection = null;

    // Server-driven animation/effect playbacks.
    public final void handleEntityAction(PacketBuffer input) {
        // The four header reads come before any action-specific read, so every action's extra
        // fields follow them in the stream. The short named health is passed on as an amount by
        // several cases, and cases 12 and 13 overwrite it with a later field.
        try {
            byte action     = input.reader().readByte();
            short objectId  = input.reader().readShort();
            byte healExtra = input.reader().readByte();
            short health = input.reader().readShort();
            // findActor takes the id and the byte together and may return null, which the check
            // below handles.
            Actor entity = Actor.findActor(objectId, healExtra);

            // Actions 16-18 work on the whole player list and do not need the actor itself
            if ((entity == null || entity.isInvalid()) && (action < 16 || action > 18)) {
                return;
            }

            // When the actor is found, any action code with no case here (below 0 or above 24)
            // leaves the switch without doing anything.
            switch (action) {
                case 0:
                    // This is a reference comparison, so the extra work runs only when the actor
                    // is the same object as GameScreen.gameState.
                    if (entity == GameScreen.gameState) {
                        // Only one checkpoint is added: lastSelect 13 is tested first, and the
                        // mapId 20 check runs only when it fails.
                        if (GameScreen.lastSelect == 13) {
                            GameScreen.addCheckPoint(13, 0);
                        } else if (GameScreen.gameState.mapId == 20) {
                            GameScreen.addCheckPoint(19, 0);
                        }

                        // Scans Player.inventory for category-3 items whose sellPrice equals the
                        // current mapId. In each of them, every entry whose quality equals
                        // ItemDescription.typeLow gets type 4. The casts assume every element is
                        // an Item and every entry is an ItemDescription.
                        for (int dx = 0; dx < Player.inventory.size(); ++dx) {
                            Item itemCategory = (Item) Player.inventory.get(dx);
                            if (itemCategory.category == 3 && itemCategory.sellPrice == GameScreen.gameState.mapId) {
                                for (int v = 0; v < itemCategory.entries.size(); ++v) {
                                    ItemDescription item;
                                    if ((item = (ItemDescription) itemCategory.entries.get(v)).quality == ItemDescription.typeLow) {
                                        item.type = 4;
                                    }
                                }
                            }
                        }
                    }

                    // The effect is added for any actor; only the checkpoint and inventory work
                    // above are limited to GameScreen.gameState.
                    GameScreen.addEffectEx((short) 28, 0, entity.posX, entity.posY, entity.direction, entity.team, (byte) entity.slot, entity);
                    return;
                case 1:
                    // The main menu is refreshed only for the gameState actor and only while the
                    // main screen or the tab screen is showing.
                    if (entity == GameScreen.gameState && (Game.currentScreen == Game.SCREEN_MAIN || Game.currentScreen == Game.tabScreen)) {
                        Game.mainMenu.refresh();
                    }

                    entity.playAnimation((byte) 3, (short) 165, (short) 0);
                    return;
                case 2: // Snap position
                    // Coordinates arrive in units of 24 and are scaled before the cast to short,
                    // so 10 becomes 240. 1365 gives 32760, which still fits, but 1366 gives 32784,
                    // which wraps to a negative short.
                    short posX = (short) (input.reader().readShort() * 24);
                    short posY = (short) (input.reader().readShort() * 24);
                    entity.posX = posX;
                    entity.posY = posY;
                    // Unlike other cases, the position is written directly, and the header short
                    // goes to the animation as its third argument.
                    entity.playAnimation((byte) 3, (short) 17, health);
                    return;
                case 3:
                    if (entity != null) {
                        GameScreen.addEffectEx((short) 46, 0, entity.posX, entity.posY, entity.direction, entity.team, (byte) entity.slot, entity);
                        return;
                    }

                    return;
                case 4:
                    // Cases 4 and 5 share this layout, a target short and a party byte, and differ
                    // only in effect id. The pair takes the place where other effects get the
                    // actor's direction and team.
                    short target     = input.reader().readShort();
                    byte party       = input.reader().readByte();
                    GameScreen.addEffectD((short) 96, 0, entity.posX, entity.posY, target, party, (byte) entity.slot, entity, health);
                    return;
                case 5:
                    target  = input.reader().readShort();
                    party   = input.reader().readByte();
                    GameScreen.addEffectD((short) 97, 0, entity.posX, entity.posY, target, party, (byte) entity.slot, entity, health);
                    return;
                case 6:
                    // Java evaluates arguments left to right, so the id short is read before the
                    // byte, matching the stream order. The effect is placed at the second actor's
                    // position but owned by the first actor.
                    Actor target2 = Actor.findActor(input.reader().readShort(), input.reader().readByte());
                    if (target2 != null) {
                        GameScreen.addEffectEx((short) 101, 0, target2.posX, target2.posY, target2.direction, target2.team, (byte) 0, entity);
                    }

                    // resetState runs whether or not the second actor was found.
                    entity.resetState();
                    return;
                case 7:
                    GameScreen.addEffectEx((short) 101, 0, entity.posX, entity.posY, entity.direction, entity.team, (byte) 0, entity);
                    return;
                case 8:
                    // Cases 8 and 9 read one extra byte and pass it as the effect's second
                    // argument instead of 0.
                    GameScreen.addEffectEx((short) 104, input.reader().readByte(), entity.posX, entity.posY, entity.direction, entity.team, (byte) 0, entity);
                    return;
                case 9:
                    GameScreen.addEffectEx((short) 105, input.reader().readByte(), entity.posX, entity.posY, entity.direction, entity.team, (byte) 0, entity);
                    return;
                case 10:
                    GameScreen.addEffectEx((short) 106, 0, entity.posX, entity.posY, entity.direction, entity.team, (byte) 0, entity);
                    return;
                case 11:
                    GameScreen.addEffectB((short) 115, 0, entity.posX, entity.posY, 0, (byte) 0, entity);
                    return;
                case 12:
                    // Reads a new target pair and a short that replaces the header value, then
                    // maps that short to a variant. For example, 193 gives 3 and 235 gives 6, and
                    // any unlisted value falls back to 0, the same as 180.
                    target = input.reader().readShort();
                    party = input.reader().readByte();
                    health = input.reader().readShort();
                    int weaponType;
                    if (health == 180) {
                        weaponType = 0;
                    } else if (health == 181) {
                        weaponType = 1;
                    } else if (health == 182) {
                        weaponType = 2;
                    } else if (health == 193) {
                        weaponType = 3;
                    } else if (health == 233) {
                        weaponType = 4;
                    } else if (health == 234) {
                        weaponType = 5;
                    } else if (health == 235) {
                        weaponType = 6;
                    } else {
                        weaponType = 0;
                    }

                    GameScreen.addEffectEx((short) 127, weaponType, entity.posX, entity.posY, target, party, (byte) 0, entity);
                    return;
                case 13:
                    target = input.reader().readShort();
                    party = input.reader().readByte();
                    health = input.reader().readShort();
                    // Uses the same table as case 12, offset by 10: 234 gives 15, and any unlisted
                    // value falls back to 10.
                    if (health == 180) {
                        weaponType = 10;
                    } else if (health == 181) {
                        weaponType = 11;
                    } else if (health == 182) {
                        weaponType = 12;
                    } else if (health == 193) {
                        weaponType = 13;
                    } else if (health == 233) {
                        weaponType = 14;
                    } else if (health == 234) {
                        weaponType = 15;
                    } else if (health == 235) {
                        weaponType = 16;
                    } else {
                        weaponType = 10;
                    }

                    GameScreen.addEffectEx((short) 127, weaponType, entity.posX, entity.posY, target, party, (byte) 0, entity);
                    return;
                case 14:
                    // Cases 14 and 15 pass the header's own objectId and byte as the target pair,
                    // so the effect targets the actor that sent it.
                    GameScreen.addEffectD((short) 130, 0, entity.posX, entity.posY, objectId, healExtra, (byte) 0, entity, health);
                    return;
                case 15:
                    GameScreen.addEffectD((short) 131, 0, entity.posX, entity.posY, objectId, healExtra, (byte) 0, entity, health);
                    return;
                case 16:
                    // Cases 16 to 18 are reached even when the actor lookup failed, because they
                    // only walk GameScreen.vecPlayers. The short read here is compared with each
                    // actor's target id.
                    short intA = input.reader().readShort();

                    for (int v = 0; v < GameScreen.vecPlayers.size(); ++v) {
                        Actor actor2 = (Actor) GameScreen.vecPlayers.get(v);
                        // Selects team-0 actors with no target, or with a target whose id differs
                        // from intA. Each one gets onAction with code 1 and the header amount,
                        // plus an effect.
                        if (actor2.team == 0 && (actor2.target == null || intA != actor2.target.id)) {
                            actor2.onAction((short) 1, health);
                            GameScreen.addEffectD((short) 149, 0, actor2.posX, actor2.posY, actor2.direction, actor2.team, (byte) 0, actor2, health);
                        }
                    }

                    return;
                case 17:
                    intA = input.reader().readShort();

                    for (int v = 0; v < GameScreen.vecPlayers.size(); ++v) {
                        Actor actor3 = (Actor) GameScreen.vecPlayers.get(v);
                        if (actor3.team == 0 && (actor3.target == null || actor3.target.id != intA)) {
                            GameScreen.addEffectD((short) 151, 0, actor3.posX, actor3.posY, actor3.direction, actor3.team, (byte) 0, actor3, health);
                            // The second effect gets the amount divided by 10 using integer
                            // division, so 95 gives 9 and -95 gives -9.
                            GameScreen.addEffectD((short) 150, 0, actor3.posX, actor3.posY, actor3.direction, actor3.team, (byte) 0, actor3, health / 10);
                        }
                    }

                    return;
                case 18:
                    intA = input.reader().readShort();

                    for (int v = 0; v < GameScreen.vecPlayers.size(); ++v) {
                        Actor actor4 = (Actor) GameScreen.vecPlayers.get(v);
                        // This is the complement of case 17: only team-0 actors whose target id
                        // equals intA are selected. The effect uses variant 1 rather than 0, and
                        // onAction gets code 11.
                        if (actor4.team == 0 && actor4.target != null && actor4.target.id == intA) {
                            GameScreen.addEffectD((short) 151, 1, actor4.posX, actor4.posY, actor4.direction, actor4.team, (byte) 0, actor4, health);
                            actor4.onAction((short) 11, health);
                        }
                    }

                    return;
                case 19:
                    // height / 2 is integer division, so a height of 52 raises the first effect by
                    // 26 above posY. The second effect gets a tenth of the amount.
                    GameScreen.addEffect((short) 80, 0, entity.posX, entity.posY - entity.height / 2, (byte) 0, null);
                    GameScreen.addEffectD((short) 152, 0, entity.posX, entity.posY, objectId, healExtra, (byte) 0, entity, health / 10);
                    return;
                case 20:
                    if (Game.currentScreen == Game.SCREEN_MAIN || Game.currentScreen == Game.tabScreen) {
                        Game.mainMenu.refresh();
                    }

                    // As in case 1 the menu is refreshed, but here for any actor, not only
                    // gameState.
                    GameScreen.addEffectEx((short) 153, 0, entity.posX, entity.posY, entity.direction, entity.team, (byte) 0, entity);
                    return;
                case 21:
                    GameScreen.addEffectD((short) 156, 0, entity.posX, entity.posY, entity.direction, entity.team, (byte) 0, entity, health);
                    return;
                case 22:
                    GameScreen.addEffectEx((short) 159, 0, entity.posX, entity.posY, entity.direction, entity.team, (byte) entity.slot, entity);
                    return;
                case 23:
                    if (Game.currentScreen == Game.SCREEN_MAIN || Game.currentScreen == Game.tabScreen) {
                        Game.mainMenu.refresh();
                    }

                    GameScreen.addEffectEx((short) 158, 0, entity.posX, entity.posY, entity.direction, entity.team, (byte) 0, entity);
                    return;
                case 24:
                    // The last case has no return; it simply leaves the switch and the method
                    // ends.
                    GameScreen.addEffectEx((short) 162, 0, entity.posX, entity.posY - 2, entity.direction, entity.team, (byte) 0, entity);
            }
        } catch (Exception ex) {
            // Any exception, such as running out of data, ends handling of this packet. Effects
            // already added are kept.
            ex.printStackTrace();
        }
    }

    public static void readObjectList(PacketBuffer input) {
        // Dead players are removed before parsing, so this happens even if the list that follows
        // fails to parse.
        GameScreen.removeDeadPlayers();

        try {
            // The count is a signed byte, so at most 127 entries are read. A value sent above 127
            // reads as negative, and the loop does not run.
            byte count = input.reader().readByte();
            int synced = 0;

            // Each entry starts with a short, three UTF strings, two shorts and five bytes, in
            // this order. The last of those bytes decides which trailing fields follow.
            for (int v = 0; v < count; ++v) {
                short mobDefId = input.reader().readShort();
                String displayName = input.reader().readUTF();
                String title = input.reader().readUTF();
                String flags = input.reader().readUTF();
                short posX = input.reader().readShort();
                short posY = input.reader().readShort();
                byte kind = input.reader().readByte();
                byte layer = input.reader().readByte();
                byte baseSprite = input.reader().readByte();
                byte direction = input.reader().readByte();
                byte stateFlags = input.reader().readByte();
                // The third string is not passed to the constructor; it is stored as the mob's
                // description just below.
                Mob mob = new Mob(displayName, title, mobDefId, posX, posY, baseSprite, direction, stateFlags);
                mob.kind = kind;
                mob.description = flags;
                mob.layer = layer;
                // A nonzero stateFlags byte means offsets, a fixed 26 by 52 size (width 100 when
                // Config.uiScale is 4) and a sprite list follow. A zero byte means two bytes for
                // setState follow instead.
                if (stateFlags != 0) {
                    mob.setOffsetX(input.reader().readShort());
                    mob.setOffsetY(input.reader().readShort());
                    mob.height = 52;
                    mob.width = 26;
                    if (Config.uiScale == 4) {
                        mob.width = 100;
                    }

                    // The length is a signed byte. A negative value makes the array allocation
                    // throw, and the catch below then ends the whole list.
                    short[] spriteIds = new short[input.reader().readByte()];

                    // Slots start at -1 so that any slot whose flag is not 1 keeps -1 after the
                    // loop below.
                    for (int b = 0; b < spriteIds.length; ++b) {
                        spriteIds[b] = -1;
                    }

                    // Each slot starts with a flag byte; 1 means a sprite id follows
                    for (int c = 0; c < spriteIds.length; ++c) {
                        byte bitmask;
                        // Only a flag of exactly 1 is followed by a short. Any other flag value
                        // has nothing after it, and the next slot's flag comes next.
                        if ((bitmask = input.reader().readByte()) == 1) {
                            spriteIds[c] = input.reader().readShort();
                        }
                    }

                    mob.setSprites(spriteIds);
                } else {
                    mob.setState(input.reader().readByte(), input.reader().readByte());
                }

                // These flags are set after construction and before the mob is registered and
                // refreshed.
                mob.visible = false;
                mob.active = true;
                GameScreen.addPlayer(mob);
                mob.refresh();
                // synced works as a boolean, so sync runs at most once per packet, on the first
                // entry whose kind is 98.
                if (kind == 98 && synced == 0) {
                    Network.getInstance().sync();
                    synced = 1;
                }
            }
        } catch (Exception ex) {
            // Mobs added before a failure stay registered.
            ex.printStackTrace();
        }
    }

    public final void handleItemList(PacketBuffer input) {
        try {
            // The header is the list type, a title string, the mode and a short count, read in
            // this order; the entry layout then depends on the mode.
            byte listType = input.reader().readByte();
            String s = input.reader().readUTF();
            byte mode = input.reader().readByte();
            short count = input.reader().readShort();
            ObjectList items = new ObjectList();
            // Each list mode sends its entries in its own layout
            if (mode != 4 && mode != 8) {
                // In mode 3 each entry is followed by a byte and an int, and both are read even
                // when readEquipment returns null, which keeps the stream aligned. The int becomes
                // extraSlots. The byte picks the currency label: 0 gives gold, anything else gives
                // silver.
                if (mode == 3) {
                    for (int xx = 0; xx < count; ++xx) {
                        Item shop = readEquipment(input);
                        byte qty = input.reader().readByte();
                        int price = input.reader().readInt();
                        if (shop != null) {
                            shop.extraSlots = price;
                            shop.addLine(new StringBuffer().append(Strings.countLabel).append(" ").append(shop.extraSlots).append(" ").append(qty == 0 ? Strings.labelGold : Strings.labelSilver).toString(), (byte) 5);
                            items.add(shop);
                        }
                    }
                } else if (mode == 7) {
                    // In mode 7 a positive extraSlots is shown as gold; otherwise weight is shown
                    // as silver, even when weight is zero.
                    for (int xx = 0; xx < count; ++xx) {
                        Item item;
                        if ((item = readListItem(input, true)) != null) {
                            if (item.extraSlots > 0) {
                                item.addLine(new StringBuffer().append(Strings.countLabel).append(" ").append(item.extraSlots).append(" ").append(Strings.labelGold).toString(), (byte) 5);
                            } else {
                                item.addLine(new StringBuffer().append(Strings.countLabel).append(" ").append(item.weight).append(" ").append(Strings.labelSilver).toString(), (byte) 5);
                            }

                            items.add(item);
                        }
                    }
                } else if (mode == 102) {
                    // In mode 102 each entry is followed by an int for extraSlots and a short for
                    // weight. When neither is positive, the entry is marked equipped or unequipped
                    // instead of priced.
                    for (int xx = 0; xx < count; ++xx) {
                        Item shop;
                        (shop = readNameEntry(input)).extraSlots = input.reader().readInt();
                        shop.weight = input.reader().readShort();
                        if (shop != null) {
                            int x;
                            if (shop.extraSlots > 0) {
                                shop.addLine(new StringBuffer().append(Strings.countLabel).append(" ").append(shop.extraSlots).append(" ").append(Strings.labelGold).toString(), (byte) 5);
                            } else if (shop.weight > 0) {
                                shop.addLine(new StringBuffer().append(Strings.countLabel).append(" ").append(shop.weight).append(" ").append(Strings.labelSilver).toString(), (byte) 5);
                            } else {
                                x = 0;
                                if (GameScreen.gameState.selectedSlots != null) {
                                    for (int lvlw = 0; lvlw < GameScreen.gameState.selectedSlots.length; ++lvlw) {
                                        // Only the index equal to socketCount can match. For
                                        // example, with socketCount 2, selectedSlots {5, 7, 9} and
                                        // defenseBonus 9, the entry is marked equipped. Both
                                        // outcomes set slotIndex to 1.
                                        if (lvlw == shop.socketCount && shop.defenseBonus == GameScreen.gameState.selectedSlots[lvlw]) {
                                            shop.addLine(Strings.equippedText, (byte) 4);
                                            shop.slotIndex = 1;
                                            x = 1;
                                        }
                                    }
                                }

                                if (x == 0) {
                                    shop.addLine(Strings.unequippedText, (byte) 1);
                                    shop.slotIndex = 1;
                                }
                            }

                            items.add(shop);
                        }
                    }

                    // Network.refresh runs once, after the whole mode-102 list has been parsed.
                    Network.getInstance().refresh();
                } else if (mode != 103 && mode != 108) {
                    // In mode 105 the checks run in order: positive gold, positive silver, -2 for
                    // none, -1 for locked (slotIndex 6), then equipped. The equipped check needs a
                    // typeId equal to Player.selectedItemId and a list type other than 114. A
                    // negative extraSlots other than -1 or -2 with no positive weight falls
                    // through to the equipped check.
                    if (mode == 105) {
                        for (int xx = 0; xx < count; ++xx) {
                            Item invItem;
                            (invItem = readSkillInfo(input)).extraSlots = input.reader().readInt();
                            invItem.weight = input.reader().readShort();
                            if (invItem != null) {
                                if (invItem.extraSlots > 0) {
                                    invItem.addLine(new StringBuffer().append(Strings.countLabel).append(" ").append(invItem.extraSlots).append(" ").append(Strings.labelGold).toString(), (byte) 5);
                                } else if (invItem.weight > 0) {
                                    invItem.addLine(new StringBuffer().append(Strings.countLabel).append(" ").append(invItem.weight).append(" ").append(Strings.labelSilver).toString(), (byte) 5);
                                } else if (invItem.extraSlots == -2) {
                                    invItem.addLine(Strings.noneText, (byte) 5);
                                } else if (invItem.extraSlots == -1) {
                                    invItem.addLine(Strings.lockedText, (byte) 6);
                                    invItem.slotIndex = 6;
                                } else if (invItem.typeId == Player.selectedItemId && listType != 114) {
                                    invItem.addLine(Strings.equippedText, (byte) 4);
                                    invItem.slotIndex = 4;
                                } else {
                                    invItem.addLine(Strings.unequippedText, (byte) 1);
                                    invItem.slotIndex = 1;
                                }

                                items.add(invItem);
                            }
                        }
                    } else if (mode == 107) {
                        // In mode 107 each entry has five fields, in this order. Any price line
                        // depends only on what the ItemDef constructor set, and no equip line is
                        // added.
                        for (int xx = 0; xx < count; ++xx) {
                            short itemid = input.reader().readShort();
                            short subId = input.reader().readShort();
                            String name = input.reader().readUTF();
                            String message = input.reader().readUTF();
                            short value = input.reader().readShort();
                            Item shop = new ItemDef(itemid, subId, name, message, value);
                            if (shop.extraSlots > 0) {
                                shop.addLine(new StringBuffer().append(Strings.countLabel).append(" ").append(shop.extraSlots).append(" ").append(Strings.labelGold).toString(), (byte) 5);
                            } else if (shop.weight > 0) {
                                shop.addLine(new StringBuffer().append(Strings.countLabel).append(" ").append(shop.weight).append(" ").append(Strings.labelSilver).toString(), (byte) 5);
                            }

                            items.add(shop);
                        }
                    } else if (mode == 11) {
                        // In mode 11 a plain Item is filled from a short, a byte, a string, a
                        // short and a string. Its quality is hidden and the last string is added
                        // as a message.
                        for (int xx = 0; xx < count; ++xx) {
                            Item shop;
                            (shop = new Item()).typeId = input.reader().readShort();
                            shop.category = input.reader().readByte();
                            shop.displayName = input.reader().readUTF();
                            shop.itemId = input.reader().readShort();
                            String infox = input.reader().readUTF();
                            shop.hideQuality = true;
                            shop.addMessage(infox);
                            items.add(shop);
                        }
                    }
                } else {
                    for (int xx = 0; xx < count; ++xx) {
                        // Entries count as equipped when their itemId matches
                        // gameState.defaultItemId. Mode 108 uses the gameState actor's attackId
                        // instead.
                        short activeId = GameScreen.gameState.defaultItemId;
                        if (mode == 108) {
                            activeId = ((Actor) GameScreen.gameState).attackId;
                        }

                        Item shop;
                        // readTextEntry receives the mode. An entry with itemId 772 gets the
                        // upgrade label as a message and its quality hidden, before its price
                        // fields are read.
                        if ((shop = readTextEntry(input, mode)).itemId == 772) {
                            shop.hideQuality = true;
                            shop.addMessage(Strings.upgradeLabel);
                        }

                        shop.extraSlots = input.reader().readInt();
                        shop.weight = input.reader().readShort();
                        if (shop != null) {
                            if (shop.extraSlots > 0) {
                                shop.addLine(new StringBuffer().append(Strings.countLabel).append(" ").append(shop.extraSlots).append(" ").append(Strings.labelGold).toString(), (byte) 5);
                            } else if (shop.weight > 0) {
                                shop.addLine(new StringBuffer().append(Strings.countLabel).append(" ").append(shop.weight).append(" ").append(Strings.labelSilver).toString(), (byte) 5);
                            } else if (shop.itemId == activeId) {
                                shop.addLine(Strings.equippedText, (byte) 4);
                                shop.slotIndex = 4;
                            } else {
                                shop.addLine(Strings.unequippedText, (byte) 1);
                                shop.slotIndex = 1;
                            }

                            items.add(shop);
                        }
                    }
                }
            } else {
                // In modes 4 and 8 readMountItem receives the mode. Null results are skipped, and
                // an entry with no positive price gets no extra line.
                for (int xx = 0; xx < count; ++xx) {
                    Item mountItem;
                    if ((mountItem = readMountItem(input, true, mode)) != null) {
                        if (mountItem.extraSlots > 0) {
                            mountItem.addLine(new StringBuffer().append(Strings.countLabel).append(" ").append(mountItem.extraSlots).append(" ").append(Strings.labelGold).toString(), (byte) 5);
                        } else if (mountItem.weight > 0) {
                            mountItem.addLine(new StringBuffer().append(Strings.countLabel).append(" ").append(mountItem.weight).append(" ").append(Strings.labelSilver).toString(), (byte) 5);
                        }

                        items.add(mountItem);
                    }
                }
            }

            // panel stays null when the list type is 99, which also keeps the refreshItems call at
            // the end from running.
            ItemGridPanel2 panel = null;
            // A new TabScreen replaces the previous Game.tabScreen on every call.
            Game.tabScreen = new TabScreen(Panel4.owner, (byte) 0);
            ObjectList invTabs = new ObjectList();
            // The first tab is the clan inventory for list type 110, the bottom bar for other
            // types outside mode 107, and absent otherwise. The list or chest menu added next is
            // then the second tab, or the only tab in mode 107.
            if (listType == 110) {
                Game.tabScreen.highlight = true;
                (Game.inventoryTab = new InventoryTab(Strings.title, Player.clanInventory, (byte) 4, Panel4.owner)).init();
                invTabs.add(Game.inventoryTab);
            } else if (mode != 107) {
                invTabs.add(Game.bottomBar);
            } else {
                Game.tabScreen.highlight = true;
            }

            // List type 99 shows Player.chestItems rather than the parsed entries, which go unused
            // in that case. Each call assigns new objects to ActionMenu's static command fields.
            if (listType == 99) {
                Game.bottomBar.setMode((byte) 2);
                ActionMenu menu;
                ItemGridPanel2 grid = menu = new ActionMenu(s, Player.chestItems, Panel4.owner);
                new MenuItem(Strings.labelPaid, 2, grid);
                ActionMenu.cmdCancel = new MenuItem(Strings.labelAction, 4, grid);
                ActionMenu.cmdCall = new MenuItem(Strings.labelAction, 11, grid);
                ActionMenu.cmdBlock = new MenuItem(Strings.labelBlock, 7, grid);
                ActionMenu.cmdRemove = new MenuItem(Strings.labelRemove, 9, grid);
                grid.detailButton = new MenuItem(Strings.labelDetail, 10, grid);
                ActionMenu.cmdCopy = new MenuItem(Strings.labelCopy, 13, grid);
                invTabs.add(menu);
            } else {
                // Every other list type shows the parsed entries in an ItemActionMenu, which also
                // receives the list type.
                Game.bottomBar.setMode((byte) 1);
                panel = new ItemActionMenu(s, items, listType, Panel4.owner);
                invTabs.add(panel);
            }

            Game.tabScreen.setTabs(invTabs);
            // Index 1 selects the list panel after the leading tab. Mode 107 uses 0 because it
            // normally has no leading tab; with list type 110, index 0 is the inventory tab.
            if (mode != 107) {
                Game.tabScreen.tabIndex = 1;
            } else {
                Game.tabScreen.tabIndex = 0;
            }

            Game.tabScreen.setBackTarget(Game.mainMenu);
            if (listType == 99) {
                // State 0 for list type 99 and 1 for all others; the tabs, index and state are all
                // set before selectCurrentTab runs.
                Game.tabScreen.state = 0;
            } else {
                Game.tabScreen.state = 1;
            }

            Game.tabScreen.selectCurrentTab();
            // Only list type 101 triggers refreshItems, and only when an ItemActionMenu was built,
            // that is, when the list type is not 99.
            if (listType == 101 && panel != null) {
                panel.refreshItems();
            }

        } catch (Exception ex) {
            // If parsing fails, the tab screen is not rebuilt, so the previous screen stays in
            // place.
            ex.printStackTrace();
        }
    }
}
