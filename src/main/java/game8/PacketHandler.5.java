package game8;

/**
 * Decodes server packets for unit actions, monster lists and item or shop batches, and builds the
 * matching effects and screens. Every read must follow the packet's wire order, because each field
 * is read straight from the shared input stream.
 */
public final class PacketHandler extends Widget
{
    public Packet connection = null;

    public final void applyPlayerAction(Packet packet)
    {
        try
        {
            // The header is always action, target id, unit kind and value, read before any
            // action-specific fields.
            byte action = packet.input().readByte();
            short targetId = packet.input().readShort();
            byte unitKind = packet.input().readByte();
            short value = packet.input().readShort();
            int flag = 0;
            int extra = 0;
            int third = 0;
            Unit unit;
            if((unit = Unit.findUnit(targetId, unitKind)) == null || unit.isHidden())
                if(action < 16 && action > 18)
                    return;
            // Each case reads only its own trailing fields. Leaving a read out or reordering one
            // misaligns every field after it. Unknown actions fall to default and read nothing
            // more.
            switch(action)
            {
                case 1:
                    if(unit == GameScreen2.ackInput && (GameState.currentState == GameState.stateGame || GameState.currentState == GameState.activeScreen))
                        GameState.gameScreen.enter();
                    unit.playAnimation((byte)3, (short) 165, (short) 0);
                    break;

                case 2:
                    // Grid coordinates are scaled by 24 and cut back to short. For example, 10
                    // becomes 240. Inputs above 1365 wrap: 1366 * 24 = 32784, which becomes
                    // -32752.
                    short posX = (short) (packet.input().readShort() * 24);
                    short posY = (short) (packet.input().readShort() * 24);
                    unit.posX = posX;
                    unit.posY = posY;
                    unit.playAnimation((byte)3, (short) 17, value);
                    break;

                case 12:
                    short arg = packet.input().readShort();
                    byte argType = packet.input().readByte();
                    // All three extra fields are read before the code is mapped, so the stream
                    // stays aligned whatever the code is.
                    short code = packet.input().readShort();
                    // map the effect code to its variant index
                    int offset = 0;
                    // Maps 180, 181, 182, 193, 233, 234 and 235 to variants 0 through 6. Any other
                    // code keeps variant 0.
                    if(code == 180)
                        offset = 0;
                    else if(code == 181)
                        offset = 1;
                    else if(code == 182)
                        offset = 2;
                    else if(code == 193)
                        offset = 3;
                    else if(code == 233)
                        offset = 4;
                    else if(code == 234)
                        offset = 5;
                    else if(code == 235)
                        offset = 6;
                    GameScreen2.spawnEffect((short)127, offset, unit.posX, unit.posY, arg, argType, (byte)0, unit);
                    break;
                    
                case 13:
                    short arg_ = packet.input().readShort();
                    byte argtype_ = packet.input().readByte();
                    code = packet.input().readShort();
                    // Same table as action 12, shifted by 10, so 180 becomes 10 and 235 becomes
                    // 16. Unknown codes keep 10.
                    offset = 10;
                    if (code == 180)
                        offset = 10;
                    else if (code == 181)
                        offset = 11;
                    else if (code == 182)
                        offset = 12;
                    else if (code == 193)
                        offset = 13;
                    else if (code == 233)
                        offset = 14;
                    else if (code == 234)
                        offset = 15;
                    else if (code == 235)
                        offset = 16;
                    GameScreen2.spawnEffect((short) 127, offset, unit.posX, unit.posY, arg_, argtype_, (byte) 0, unit);
                    break;

                case 0:
                    // The quest and label updates below run only when the acting unit is the one
                    // held in ackInput. The effect at the end runs for any unit.
                    if(unit == GameScreen2.ackInput)
                    {
                        // Pending mode 13 takes precedence over the map 20 check. Only one state
                        // change happens.
                        if(GameScreen2.pendingMode == 13)
                            GameScreen2.changeState(13, 0);
                        else if(GameScreen2.ackInput.mapId == 20)
                            GameScreen2.changeState(19, 0);
                        MainItem item;
                        // "p + 1 | 0" equals p + 1 for every value the loop reaches.
                        for(int p = 0; p < Player.inventory.size(); p = p + 1 | 0)
                            if((item = (MainItem)Player.inventory.get(p)).category == 3 && item.ownerMap == GameScreen2.ackInput.mapId)
                            {
                                for(int entry = 0; entry < item.labels.size(); entry = entry + 1 | 0)
                                {
                                    ItemLabel label;
                                    if((label = (ItemLabel)item.labels.get(entry)).priority == ItemLabel.KIND_LOW)
                                        label.kind = 4;
                                }

                            }
                    }
                    GameScreen2.spawnEffect((short)28, 0, unit.posX, unit.posY, unit.facing, unit.faction, (byte)unit.kindId, unit);
                    break;

                case 3:
                    if(unit != null)
                        GameScreen2.spawnEffect((short)46, 0, unit.posX, unit.posY, unit.facing, unit.faction, (byte)unit.kindId, unit);
                    break;
                    
                case 4:
                    arg = packet.input().readShort();
                    argType = packet.input().readByte();
                    GameScreen2.spawnEffect((short)96, 0, unit.posX, unit.posY, arg, argType, (byte)unit.kindId, unit, value);
                    break;
                    
                case 5:
                    arg = packet.input().readShort();
                    argType = packet.input().readByte();
                    GameScreen2.spawnEffect((short)97, 0, unit.posX, unit.posY, arg, argType, (byte)unit.kindId, unit, value);
                    break;
                    
                case 6:
                    Unit other;
                    // The short and the byte are read in left-to-right argument order, which
                    // matches the wire order. The second unit's effect is skipped when it is not
                    // found, but the acting unit is reset either way.
                    if((other = Unit.findUnit(packet.input().readShort(), packet.input().readByte())) != null)
                        GameScreen2.spawnEffect((short)101, 0, other.posX, other.posY, other.facing, other.faction, (byte)0, unit);
                    unit.resetState();
                    break;
                    
                case 7:
                    GameScreen2.spawnEffect((short)101, 0, unit.posX, unit.posY, unit.facing, unit.faction, (byte)0, unit);
                    break;
                    
                case 8:
                    GameScreen2.spawnEffect((short)104, packet.input().readByte(), unit.posX, unit.posY, unit.facing, unit.faction, (byte)0, unit);
                    break;
                    
                case 9:
                    GameScreen2.spawnEffect((short)105, packet.input().readByte(), unit.posX, unit.posY, unit.facing, unit.faction, (byte)0, unit);
                    break;
                    
                case 10:
                    GameScreen2.spawnEffect((short)106, 0, unit.posX, unit.posY, unit.facing, unit.faction, (byte)0, unit);
                    break;
                    
                case 11:
                    GameScreen2.spawnEffect((short)115, 0, unit.posX, unit.posY, 0, (byte)0, unit);
                    break;
                    
                case 14:
                    GameScreen2.spawnEffect((short)130, 0, unit.posX, unit.posY, targetId, unitKind, (byte)0, unit, value);
                    break;
                    
                case 15:
                    GameScreen2.spawnEffect((short)131, 0, unit.posX, unit.posY, targetId, unitKind, (byte)0, unit, value);
                    break;
                    
                case 16:
                    short arg_1 = packet.input().readShort();
                    // Actions 16 and 17 hit every faction 0 player whose target is absent or
                    // differs from the id read. Action 18 below hits only the players targeting
                    // that id.
                    for(int j = 0; j < GameScreen2.players.size(); j = j + 1 | 0)
                        if((other = (Unit)GameScreen2.players.get(j)).faction == 0 && (other.target == null || arg_1 != other.target.id))
                        {
                            other.applyEffect((short) 1, value);
                            GameScreen2.spawnEffect((short)149, 0, other.posX, other.posY, other.facing, other.faction, (byte)0, other, value);
                        }
                    break;
                    
                case 17:
                    arg_1 = packet.input().readShort();
                    for(int m = 0; m < GameScreen2.players.size(); m = m + 1 | 0)
                        if((other = (Unit)GameScreen2.players.get(m)).faction == 0 && (other.target == null || other.target.id != arg_1))
                        {
                            GameScreen2.spawnEffect((short)151, 0, other.posX, other.posY, other.facing, other.faction, (byte)0, other, value);
                            // Integer division, so a value of 95 gives 9, and anything under 10
                            // gives 0.
                            GameScreen2.spawnEffect((short)150, 0, other.posX, other.posY, other.facing, other.faction, (byte)0, other, value / 10);
                        }
                    break;
                    
                case 18:
                    arg_1 = packet.input().readShort();
                    for(int p2 = 0; p2 < GameScreen2.players.size(); p2 = p2 + 1 | 0)
                        if((other = (Unit)GameScreen2.players.get(p2)).faction == 0 && other.target != null && other.target.id == arg_1)
                        {
                            GameScreen2.spawnEffect((short)151, 1, other.posX, other.posY, other.facing, other.faction, (byte)0, other, value);
                            other.applyEffect((short)11, value);
                        }
                    break;
                    
                case 19:
                    // The effect is raised by half the unit's height. A height of 40 places it 20
                    // above posY.
                    GameScreen2.spawnEffect((short)80, 0, unit.posX, unit.posY - unit.height / 2, (byte)0, null);
                    GameScreen2.spawnEffect((short)152, 0, unit.posX, unit.posY, targetId, unitKind, (byte)0, unit, value / 10);
                    break;
                    
                case 20:
                    if(GameState.currentState == GameState.stateGame || GameState.currentState == GameState.activeScreen)
                        GameState.gameScreen.enter();
                    GameScreen2.spawnEffect((short)153, 0, unit.posX, unit.posY, unit.facing, unit.faction, (byte)0, unit);
                    break;
                    
                case 21:
                    GameScreen2.spawnEffect((short)156, 0, unit.posX, unit.posY, unit.facing, unit.faction, (byte)0, unit, value);
                    break;
                    
                case 22:
                    GameScreen2.spawnEffect((short)159, 0, unit.posX, unit.posY, unit.facing, unit.faction, (byte) unit.kindId, unit);
                    break;
                    
                case 23:
                    if(GameState.currentState == GameState.stateGame || GameState.currentState == GameState.activeScreen)
                        GameState.gameScreen.enter();
                    GameScreen2.spawnEffect((short)158, 0, unit.posX, unit.posY, unit.facing, unit.faction, (byte)0, unit);
                    break;
                    
                case 24:
                    GameScreen2.spawnEffect((short)162, 0, unit.posX, unit.posY - 2, unit.facing, unit.faction, (byte)0, unit);
                    break;

                default:
                    break;
            }
            return;
        }
        catch(Exception ex)
        {
            // Any exception is printed and swallowed, and the rest of the packet is dropped.
            Exception e = ex;
            ex.printStackTrace();
        } 
    }

    public static void loadMapEntities(Packet packet)
    {
        // The menu is reset before parsing, so it is cleared even if the packet turns out to be
        // malformed.
        GameScreen2.resetMenu();
        try
        {
            // The count is a signed byte. Values above 127 read as negative, and the loop then
            // does not run.
            byte numMonsters = packet.input().readByte();
            // Makes sure the flush below happens at most once per packet, at the first monster of
            // type 98.
            int loaded = 0;
            for(int i = 0; i < numMonsters; i = i + 1 | 0) 
            {
                short class_ = packet.input().readShort();
                String name = packet.input().readUTF();
                String label = packet.input().readUTF();
                String tag = packet.input().readUTF();
                short posX = packet.input().readShort();
                short posY = packet.input().readShort();
                byte type = packet.input().readByte();
                byte facing = packet.input().readByte();
                byte level = packet.input().readByte();
                byte battleRank = packet.input().readByte();
                byte partsFlag = packet.input().readByte();
                Monster newMob;
                (newMob = new Monster(name, label, class_, posX, posY, level, battleRank, partsFlag)).type = type;
                newMob.tag = tag;
                newMob.facing = facing;
                // A nonzero partsFlag means the monster carries a position pair and a part list.
                // Zero means two pose bytes follow instead.
                if(partsFlag != 0) 
                {                
                    newMob.setX(packet.input().readShort());
                    newMob.setY(packet.input().readShort());
                    newMob.height = 52;
                    newMob.width = 26;
                    // Screen mode 4 widens the monster's box from 26 to 100.
                    if(Settings.screenMode == 4)
                        newMob.width = 100;
                    // The length is a signed byte. A negative length throws, and the catch below
                    // ends parsing.
                    short[] parts = new short[packet.input().readByte()];
                    // Every slot is pre-filled with -1, so a part whose flag byte is not 1 stays
                    // -1 and no short is read for it.
                    for(int j = 0; j < parts.length; j = j + 1 | 0)
                        parts[j] = -1;
                    for(int j = 0; j < parts.length; j = j + 1 | 0)
                    {
                        byte hasPart;
                        if ((hasPart = packet.input().readByte()) == 1)
                            parts[j] = packet.input().readShort();
                    } 
                    newMob.setParts(parts); 
                } else
                    newMob.setPose(packet.input().readByte(), packet.input().readByte()); 
                    // These steps run for every monster, whichever branch was taken above.
                    newMob.visible = false;
                    newMob.interactive = true;
                    GameScreen2.addMonster(newMob);
                    newMob.refresh();
                    if(type == 98 && loaded == 0) 
                    { 
                        Network.getInstance().flush(); 
                        loaded = 1;
                    } 
            } 
        } 
        catch(Exception ex) 
        {
            Exception e = ex; 
            ex.printStackTrace();
        } 
    } 

    public final void handleItemBatch(Packet packet)
    {
        ShopTab menu = null;
        try {
            byte tabType = packet.input().readByte();
            String title = packet.input().readUTF();
            byte itemType = packet.input().readByte();
            // Each branch below must consume exactly count records of its own layout.
            short count = packet.input().readShort();
            ObjectList items;
            items = new ObjectList();
            if(itemType == 4 || itemType == 8)
            { 
                Item item;
                for(int j = 0; j < count; j++)
                    if((item = readItem(packet, true, itemType)) != null)
                    {

                        // A primary price takes precedence. The secondary price is shown only when
                        // qty is not positive.
                        if(item.qty > 0) 
                            item.setNotice(Strings.pricePrefix + " " + item.qty + " " + Strings.currencyPrimary, (byte) 5);
                        
                        else if(item.durability > 0) 
                            item.setNotice(Strings.pricePrefix + " " + item.durability + " " + Strings.currencySecondary, (byte) 5);

                        items.add(item);
                    }

            } 
            else if(itemType == 3)
                for(int j0 = 0; j0 < count; j0++)
                {
                    ArmorItem item = readItemData(packet);
                    // Currency and price are read even when the item is null, so the next record
                    // starts at the right byte.
                    byte currencyType = packet.input().readByte();
                    int price = packet.input().readInt();
                    if(item != null)
                    {
                        item.qty = price;
                        // A currency type of 0 shows the primary currency. Any other value shows
                        // the secondary one.
                        item.setNotice(Strings.pricePrefix + " " + item.qty + " " + (currencyType == 0 ? Strings.currencyPrimary : Strings.currencySecondary), (byte)5);
                        items.add(item);
                    }
                }

            else if(itemType ==  7)
            {
                MainItem item;
                for(int j1 = 0; j1 < count; j1++)
                    if((item = readEquipItem(packet, true)) != null)
                    {
                        if(item.qty > 0) 
                            item.setNotice(Strings.pricePrefix + " " + item.qty + " " + Strings.currencyPrimary, (byte)5);
                        else
                            item.setNotice(Strings.pricePrefix + " " + item.durability + " " + Strings.currencySecondary, (byte)5);
                        items.add(item);
                    }                
            } 
            else if(itemType == 102)
            {
                for(int j2 = 0; j2 < count; j2++)
                {
                    MainItem item;
                    (item = readItemInfo(packet)).qty = packet.input().readInt();
                    item.durability = packet.input().readShort();
                    if(item != null)
                    {
                        if(item.qty > 0)
                            item.setNotice(Strings.pricePrefix + " " + item.qty + " " + Strings.currencyPrimary, (byte) 5);
                        else if(item.durability > 0)
                            item.setNotice(Strings.pricePrefix + " " + item.durability +  " " + Strings.currencySecondary, (byte) 5);
                        else
                        {
                            // mark the entry if it is the skill the player has in that slot
                            boolean used = false;
                            // An entry is marked in use only when its slot index and its skill id
                            // both match the player's skill array at that index.
                            if(GameScreen2.ackInput.skills != null)
                                for(int k = 0; k < GameScreen2.ackInput.skills.length; k++)
                                    if(k == item.skillSlot && item.skillId == GameScreen2.ackInput.skills[k])
                                    {
                                        item.setNotice(Strings.inUseLabel, (byte)4);
                                        item.styleId = 1;
                                        used = true;
                                    }

                            if(!used)
                            {
                                item.setNotice(Strings.availableLabel, (byte)1);
                                item.styleId = 1;
                            } 
                        } 
                        items.add(item);
                    } 
                } 
                // The reload runs once, after all type 102 records have been read.
                Network.getInstance().reload();
            } 
            else if(itemType == 103 || itemType == 108)
            {
                for(int j3 = 0; j3 < count; j3++)
                {
                    // Type 103 compares against the fallback icon, and type 108 against the base
                    // class. The item with the matching code is shown as in use.
                    int defaultCode = GameScreen2.ackInput.fallbackIcon;
                    if(itemType == 108) {
                        defaultCode = ((Unit)GameScreen2.ackInput).baseClass;
                    }
                    MainItem item;
                    // Code 772 is flagged and renamed before its price fields are read.
                    if((item = readNpcInfo(packet, itemType)).code == 772)
                    {
                        item.flagged = true;
                        item.setName(Strings.specialItemName);
                    } 
                    item.qty = packet.input().readInt(); 
                    item.durability = packet.input().readShort();
                    if(item != null)
                    {
                        if(item.qty > 0) item.setNotice(Strings.pricePrefix + " " + item.qty + " " + Strings.currencyPrimary, (byte)5);
                        else if(item.durability > 0) item.setNotice(Strings.pricePrefix + " " + item.durability + " " + Strings.currencySecondary, (byte)5);
                        else if(item.code == defaultCode) {
                            item.setNotice(Strings.inUseLabel, (byte)4);
                            item.styleId = 4;                                   
                        }
                        else {
                            item.setNotice(Strings.availableLabel, (byte)1);
                            item.styleId = 1;
                        }
                        items.add(item);
                    } 
                } 
            } 
            else if(itemType == 105)
            {
                for(int j4 = 0; j4 < count; j4++)
                {
                    SkillInfo skillInfo;
                    (skillInfo = readSkillInfo(packet)).qty = packet.input().readInt();
                    skillInfo.durability = packet.input().readShort();
                    if(skillInfo != null)
                    {
                        if(skillInfo.qty > 0) 
                            skillInfo.setNotice(Strings.pricePrefix + " " + skillInfo.qty + " " + Strings.currencyPrimary, (byte) 5);
                        else if(skillInfo.durability > 0)
                            skillInfo.setNotice(new StringBuffer(String.valueOf(Strings.pricePrefix)).append(" ").append(skillInfo.durability).append(" ").append(Strings.currencySecondary).toString(), (byte) 5);
                        else if(skillInfo.qty == -2)
                            skillInfo.setNotice(Strings.pendingLabel, (byte)5);
                        else if(skillInfo.qty == -1)
                        {
                            skillInfo.setNotice(Strings.disabledLabel, (byte)6);
                            skillInfo.styleId = 6;
                        }
                        else if(skillInfo.id == Player.currentQuest && tabType != 114)
                        {
                            skillInfo.setNotice(Strings.inUseLabel, (byte)4);
                            skillInfo.styleId = 4;
                        }
                        else {
                            skillInfo.setNotice(Strings.availableLabel, (byte)1);
                            skillInfo.styleId = 1;
                        } 
                        
                        items.add(skillInfo);
                    }
                }
            } 
            else if(itemType == 107)
            {
                for(int skillId = 0; skillId < count; skillId = skillId + 1 | 0)
                {
                    short id = packet.input().readShort();
                    short code = packet.input().readShort();
                    String name = packet.input().readUTF();
                    String desc = packet.input().readUTF();
                    short quality = packet.input().readShort();
                    Item item;
                    item = new Item(id, code, name, desc, quality);
                    // A freshly built Item shows a price only if its constructor sets qty or
                    // durability.
                    if(item.qty > 0)
                        item.setNotice(Strings.pricePrefix + " " + item.qty + " " + Strings.currencyPrimary, (byte)5);  
                    else if(item.durability > 0)
                        item.setNotice(Strings.pricePrefix + " " + item.durability + " " + Strings.currencySecondary, (byte)5);
                    items.add(item);
                }
                 
            } 
            else if(itemType == 11)
            {
                for(int skillId = 0; skillId < count; skillId++)
                {
                    MainItem item;
                    (item = new MainItem()).id = packet.input().readShort();
                    item.category = packet.input().readByte();
                    item.description = packet.input().readUTF();
                    item.code = packet.input().readShort();
                    String name = packet.input().readUTF();
                    item.flagged = true;
                    item.setName(name);
                    items.add(item);
                }
            } 
            ObjectList tabs = null;
            // A new tab screen replaces the active one on every batch.
            GameState.activeScreen = new TabScreen(ActionBar.root, (byte) 0);
            tabs = new ObjectList();
            // Tab type 110 puts the clan inventory first. Other tab types put the side panel
            // first, except item type 107, which has no side panel.
            if(tabType == 110)
            {
                GameState.activeScreen.showHint = true;
                GameState.inventoryTab = new InventoryTab(Strings.inventoryTitle, Player.clanInventory, (byte) 4, ActionBar.root);
                GameState.inventoryTab.buildButtons();
                tabs.add(GameState.inventoryTab);
            } 
            else
            {
                if(itemType != 107) tabs.add(GameState.sidePanel);
                else {
                    GameState.activeScreen.showHint = true;
                }
            }
            // Tab type 99 builds a friend menu from the chest. Its buttons are stored in static
            // fields, so each batch overwrites the previous ones.
            if(tabType == 99)
            {
                GameState.sidePanel.setPanelMode((byte)2);
                FriendMenu friends = new FriendMenu(title, Player.chest, ActionBar.root);
                
                new Button(Strings.optionsLabel, 2, friends);
                FriendMenu.cancelButton = new Button(Strings.cancelLabel, 4, friends);
                FriendMenu.addButton = new Button(Strings.cancelLabel, 11, friends);
                FriendMenu.removeButton = new Button(Strings.removeLabel, 7, friends);
                FriendMenu.blockButton = new Button(Strings.blockLabel, 9, friends);
                (friends).mainButton = new Button(Strings.mainLabel, 10, friends);
                FriendMenu.inviteButton = new Button(Strings.inviteLabel, 13, friends);
                tabs.add(friends);
            } 
            else
            {
                GameState.sidePanel.setPanelMode((byte)1);
                // menu is set only on this path, which is why the refresh for tab type 101 checks
                // it for null.
                menu = new ActionMenu(title, items, tabType, ActionBar.root);
                tabs.add(menu);
            } 
            GameState.activeScreen.setTabs(tabs);
            // Index 1 selects the tab after the first one. Item type 107 selects the first tab.
            if(itemType != 107) {
                GameState.activeScreen.selectedIndex = 1;
            } else {                
                GameState.activeScreen.selectedIndex = 0;
            } 
            // The screen is opened before its mode is set and its tab is selected.
            GameState.activeScreen.open(GameState.gameScreen);
            if(tabType == 99) {
                GameState.activeScreen.mode = 0;
            }
            else {
                GameState.activeScreen.mode = 1;
            }
            GameState.activeScreen.selectTab();
            if(tabType == 101) {
                if(menu != null) menu.refreshState();                
            } 
        } 
        catch(Exception ex) 
        {            
            Exception thisEx = ex; ex.printStackTrace();        
        }
    } 
}
