/*
 * Decodes server packets for several item dialogs: the toolbar-based dialogs (ToolBar kinds 5, 15
 * and 18), a roulette dialog, an item-action panel, an item slot grid, and a trade window. Each
 * handler reads one or two leading bytes from packet.input() that pick a branch, then reads that
 * branch's payload in a fixed order. The handlers change shared static state, mainly
 * ToolBar.current, ToolBar.slots, ToolBar.limit and TradeWindow.instance, so packets for one
 * dialog can overwrite slots another dialog left behind. Every handler catches its own exceptions,
 * so a malformed packet stops partway and leaves any changes already made in place.
 */
package unnamed;

// Handlers for the upgrade, combine and trade dialog packets.
public final class PacketHandler extends BaseHandler {
  public PacketBuffer connection = null;

  public static byte mode2;
  /**
   * Static and shared by all handlers; each type 1 dialog packet overwrites it with the short that
   * follows the text.
   */
  private static short extraValue = 0;

  /**
   * Returns at once while the game is loading or after a type 9 action has set
   * GameMapScreen.ready, so only the first type 9 takes effect. Errors are swallowed with no
   * output.
   */
  public static void handleTurnState(PacketBuffer packet) {
    if (Game.isLoading || GameMapScreen.ready) return;
    try {
      byte action = packet.input().readByte();
      byte zone = packet.input().readByte();
      // The zone byte has already been read, so a negative action still consumes the full payload
      // before clearing the layer.
      if (action < 0) { GameWorldScreen.lowerLayer = null; return; }
      GameWorldScreen.lowerLayer = new Command(action, zone);
      // If Game.currentScreen is null, refreshPanel throws, the catch swallows it, and ready stays
      // false. The later branches check for null themselves.
      if (action == 9) {
        Game.currentScreen.refreshPanel();
        GameMapScreen.ready = true;
      } else if (action == 8) {
        if (Game.currentScreen != null) Game.currentScreen.onSceneChange();
      } else if (action == 1 && Game.currentScreen != null) {
        Game.currentScreen.autoSaveIfIdle();
      }
    } catch (Exception e) {}
  }

  /**
   * Drives the kind 5 toolbar and the roulette dialog. The subtype byte t picks one branch, and
   * each branch reads its own fields.
   */
  public final void handleRoomUpdate(PacketBuffer packet) {
    try {
      byte t = packet.input().readByte();
      // Subtypes 2 to 6 write through ToolBar.current, so it is created lazily first. Subtype 7 is
      // excluded because it builds a fresh one anyway.
      if (t != 7 && ToolBar.current == null) ToolBar.current = new ToolBar((byte) 5, -1);

      if (t == 0) {
        String text = packet.input().readUTF();
        Game.showDialog(text);
      } else if (t == 1) {
        // Payload order is text, int gold, short plus, then the short stored in extraValue.
        String text = packet.input().readUTF();
        int gold = packet.input().readInt();
        short plus = packet.input().readShort();
        extraValue = packet.input().readShort();
        ObjectList buttons = new ObjectList();
        // A reward button is added only for a positive amount. For example, gold 0 and plus 3 give
        // two buttons: plus, then close.
        if (gold > 0) {
          Button btnGold = new Button(new StringBuffer(String.valueOf(gold)).toString(), 1, 1, this);
          btnGold.setArea(BaseHandler.ICON_TYPE, 1, 0, 0);
          buttons.add(btnGold);
        }
        if (plus > 0) {
          Button btnPlus = new Button(new StringBuffer(String.valueOf(plus)).toString(), 1, 2, this);
          btnPlus.setArea(BaseHandler.ICON_TYPE, 1, 1, 0);
          buttons.add(btnPlus);
        }
        // The close button is always added, so the dialog always has at least one button.
        buttons.add(new Button(Strings.closeLabel, 1, 0, this));
        Game.showDialog(text, buttons, false);
      } else if (t == 2) {
        String text = packet.input().readUTF();
        // Subtype 2 sets state 1, and subtype 3 does the same with state 2.
        ToolBar.current.text = text;
        ToolBar.current.state = 1;
      } else if (t == 3) {
        String text = packet.input().readUTF();
        ToolBar.current.text = text;
        ToolBar.current.state = 2;
      } else if (t == 4) {
        // Looks up the type 3 item with the read id among LocalPlayer.instance's items. Slot 0
        // gets a copy with amount 1; the owned item itself is not placed there.
        Item weapon = Item.findItem((byte) 3, packet.input().readShort(), LocalPlayer.instance);
        if (weapon != null) {
          ToolBar.slots[0] = new Item((byte) 3, weapon.id, weapon.seq, (short) 1, weapon.slot, weapon.color);
          ToolBar.current.rebuild();
        }
        // Runs even when no item was found, so the toolbar still redraws.
        ToolBar.current.refreshSlots();
      } else if (t == 5) {
        byte op = packet.input().readByte();
        short id = packet.input().readShort();
        // Op 0 empties slot 1 and resets the limit to 1. Otherwise, a found type 7 item sets the
        // limit from its info: 4 gives 10, 2 gives 20, and any other value leaves the limit
        // unchanged.
        if (op == 0) {
          ToolBar.slots[1] = null;
          ToolBar.limit = 1;
        } else {
          Item skill = Item.findItem((byte) 7, id, LocalPlayer.instance);
          if (skill != null) {
            if (skill.info == 4) ToolBar.limit = 10;
            else if (skill.info == 2) ToolBar.limit = 20;
            ToolBar.slots[1] = new Item((byte) 7, skill.id, skill.seq, (short) 1, skill.slot, skill.color);
          }
        }
        ToolBar.current.refreshSlots();
      } else if (t == 6) {
        byte op = packet.input().readByte();
        short id = packet.input().readShort();
        // Works like slot 1, but slot 2 never changes the limit.
        if (op == 0) ToolBar.slots[2] = null;
        else {
          Item skill = Item.findItem((byte) 7, id, LocalPlayer.instance);
          if (skill != null) {
            ToolBar.slots[2] = new Item((byte) 7, skill.id, skill.seq, (short) 1, skill.slot, skill.color);
          }
        }
        ToolBar.current.refreshSlots();
      } else if (t == 7) {
        ToolBar.current = new ToolBar((byte) 5, -1);
        ToolBar.current.bind(Game.context);
      } else if (t == 15) {
        // The roulette dialog is created only once and reused. It is bound each time subtype 15
        // arrives.
        if (RouletteDialog.instance == null) RouletteDialog.instance = new RouletteDialog();
        RouletteDialog.instance.bind(Game.context);
      } else if (t == 16 || t == 17) {
        String json = packet.input().readUTF();
        // Subtypes 16 and 17 expect subtype 15 to have created the instance. Without it, the call
        // throws a NullPointerException, which is printed.
        RouletteDialog.instance.start(t, json);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Uses the same branch layout as handleRoomUpdate, but for the kind 15 toolbar. Subtype 4 also
   * fills slots 4 and 5, subtype 6 carries a rank byte, and subtype 14 fills slot 3.
   */
  public final void handleSlotUpdate(PacketBuffer packet) {
    try {
      byte t = packet.input().readByte();
      if (t != 7 && ToolBar.current == null) ToolBar.current = new ToolBar((byte) 15, -1);

      if (t == 0) {
        String text = packet.input().readUTF();
        Game.showDialog(text);
      } else if (t == 1) {
        String text = packet.input().readUTF();
        int gold = packet.input().readInt();
        short plus = packet.input().readShort();
        extraValue = packet.input().readShort();
        ObjectList buttons = new ObjectList();
        if (gold > 0) {
          // Identical to the kind 5 dialog except that the reward buttons are created with 12
          // instead of 1 as their first number argument.
          Button btnGold = new Button(new StringBuffer(String.valueOf(gold)).toString(), 12, 1, this);
          btnGold.setArea(BaseHandler.ICON_TYPE, 1, 0, 0);
          buttons.add(btnGold);
        }
        if (plus > 0) {
          Button btnPlus = new Button(new StringBuffer(String.valueOf(plus)).toString(), 12, 2, this);
          btnPlus.setArea(BaseHandler.ICON_TYPE, 1, 1, 0);
          buttons.add(btnPlus);
        }
        buttons.add(new Button(Strings.closeLabel, 1, 0, this));
        Game.showDialog(text, buttons, false);
      } else if (t == 2) {
        String text = packet.input().readUTF();
        ToolBar.current.text = text;
        ToolBar.current.state = 1;
      } else if (t == 3) {
        String text = packet.input().readUTF();
        ToolBar.current.text = text;
        ToolBar.current.state = 2;
      } else if (t == 4) {
        Item weapon = Item.findItem((byte) 3, packet.input().readShort(), LocalPlayer.instance);
        if (weapon != null) {
          ToolBar.slots[0] = new Item((byte) 3, weapon.id, weapon.seq, (short) 1, weapon.slot, weapon.color);
        }
        // Two (id, rank) pairs follow the weapon id. Each id is looked up in Item.cacheU by its
        // decimal string, for example 42 becomes "42".
        short ingredientId = packet.input().readShort();
        short seed = packet.input().readShort();
        // A missing template makes gemTemplate null, and reading its seq throws. The outer catch
        // prints the exception, and any slot already filled in this branch stays set.
        ConsumableItem gemTemplate = (ConsumableItem) Item.cacheU.get(new StringBuffer().append(ingredientId).toString());
        Item gem = new Item((byte) 7, gemTemplate.seq, ingredientId);
        gem.rank = seed;
        ToolBar.slots[4] = gem;
        short id2 = packet.input().readShort();
        short seed2 = packet.input().readShort();
        ConsumableItem gemTemplate2 = (ConsumableItem) Item.cacheU.get(new StringBuffer().append(id2).toString());
        Item gem2 = new Item((byte) 7, gemTemplate2.seq, id2);
        gem2.rank = seed2;
        ToolBar.slots[5] = gem2;
      } else if (t == 5) {
        byte op = packet.input().readByte();
        short id = packet.input().readShort();
        if (op == 0) {
          ToolBar.slots[1] = null;
          ToolBar.limit = 1;
        } else {
          Item skill = Item.findItem((byte) 7, id, LocalPlayer.instance);
          if (skill != null) {
            if (skill.info == 4) ToolBar.limit = 10;
            else if (skill.info == 2) ToolBar.limit = 20;
            ToolBar.slots[1] = new Item((byte) 7, skill.id, skill.seq, (short) 1, skill.slot, skill.color);
          }
        }
        ToolBar.current.refreshSlots();
      } else if (t == 6) {
        byte op = packet.input().readByte();
        short id = packet.input().readShort();
        // The rank byte is read even when op is 0, so the payload is the same length for both ops.
        byte seed = packet.input().readByte();
        if (op == 0) ToolBar.slots[2] = null;
        else {
          Item equip = Item.findItem((byte) 7, id, LocalPlayer.instance);
          if (equip != null) {
            Item equip2 = new Item((byte) 7, equip.id, equip.seq, (short) 1, equip.slot, equip.color);
            equip2.rank = seed;
            ToolBar.slots[2] = equip2;
          }
        }
        ToolBar.current.refreshSlots();
      } else if (t == 14) {
        // Subtype 14 clears or fills slot 3 with a copy of the owned type 7 item, with no rank or
        // limit change.
        byte op = packet.input().readByte();
        short id = packet.input().readShort();
        if (op == 0) ToolBar.slots[3] = null;
        else {
          Item stone = Item.findItem((byte) 7, id, LocalPlayer.instance);
          if (stone != null) {
            ToolBar.slots[3] = new Item((byte) 7, stone.id, stone.seq, (short) 1, stone.slot, stone.color);
          }
        }
        ToolBar.current.refreshSlots();
      } else if (t == 7) {
        ToolBar.current = new ToolBar((byte) 15, -1);
        ToolBar.current.bind(Game.context);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Drives the kind 18 toolbar. Subtype 7 opens it, subtype 4 loads the weapon, gems and counters,
   * and subtypes 5, 6 and 14 change single slots.
   */
  public final void handleUpgradeDialog(PacketBuffer packet) {
    try {
      byte t = packet.input().readByte();
      new StringBuffer("nhan type upgrade dial =").append(t).toString();
      if (t != 7 && ToolBar.current == null) ToolBar.current = new ToolBar((byte) 18, -1);

      if (t == 0) {
        String text = packet.input().readUTF();
        Game.showDialog(text);
      } else if (t == 7) {
        ToolBar.current = new ToolBar((byte) 18, -1);
        ToolBar.current.bind(Game.context);
      } else if (t == 4) {
        Item weapon = Item.findItem((byte) 3, packet.input().readShort(), LocalPlayer.instance);
        if (weapon != null) {
          ToolBar.slots[0] = new Item((byte) 3, weapon.id, weapon.seq, (short) 1, weapon.slot, weapon.color);
        }
        byte gemCount = packet.input().readByte();
        // Gems fill the slots array from its end. For example, with 6 slots and gemCount 2, i=1
        // writes index 5 and i=2 writes index 4. A count equal to or larger than the array length
        // reaches index 0 or below, or throws.
        for (int i = 1; i <= gemCount; i++) {
          short gemId = packet.input().readShort();
          short rank = packet.input().readShort();
          ConsumableItem gemTemplate = (ConsumableItem) Item.cacheU.get(new StringBuffer().append(gemId).toString());
          Item gem = new Item((byte) 7, gemTemplate.seq, gemId);
          gem.rank = rank;
          ToolBar.slots[ToolBar.slots.length - i] = gem;
        }
        // Three ints and a byte follow the gems. They are passed to setCounters in the order
        // cooldown, max, current, add.
        int maxValue = packet.input().readInt();
        int curValue = packet.input().readInt();
        int addValue = packet.input().readInt();
        byte cooldown = packet.input().readByte();
        ToolBar.current.cooldownId = cooldown;
        // Insurance is reset here and is set again only by a subtype 6 packet.
        ToolBar.current.insurance = 0;
        ToolBar.setCounters(cooldown, maxValue, curValue, addValue);
        ToolBar.current.refreshSlots();
      } else if (t == 1) {
        // Unlike the other dialogs, subtype 1 carries no reward amounts. It offers an upgrade
        // button, created with 18, and a close button.
        String text = packet.input().readUTF();
        extraValue = packet.input().readShort();
        ObjectList buttons = new ObjectList();
        buttons.add(new Button(Strings.upgradeLabel, 18, 0, this));
        buttons.add(new Button(Strings.closeLabel, 1, 0, this));
        Game.showDialog(text, buttons, false);
      } else if (t == 2) {
        String text = packet.input().readUTF();
        ToolBar.current.text = text;
        ToolBar.current.state = 1;
      } else if (t == 3) {
        String text = packet.input().readUTF();
        ToolBar.current.text = text;
        ToolBar.current.state = 2;
      } else if (t == 5) {
        // Reads op, id and rank, then one more byte after the slot update. Op 0 resets the limit
        // to 1, while adding a stone leaves the limit untouched.
        byte op = packet.input().readByte();
        short id = packet.input().readShort();
        byte seed = packet.input().readByte();
        if (op == 0) {
          ToolBar.slots[1] = null;
          ToolBar.limit = 1;
        } else {
          Item stone = Item.findItem((byte) 7, id, LocalPlayer.instance);
          if (stone != null) {
            Item stone2 = new Item((byte) 7, stone.id, stone.seq, (short) 1, stone.slot, stone.color);
            stone2.rank = seed;
            ToolBar.slots[1] = stone2;
          }
        }
        // trailing byte is read and ignored
        packet.input().readByte();
        ToolBar.current.refreshSlots();
      } else if (t == 6) {
        byte op = packet.input().readByte();
        short id = packet.input().readShort();
        byte seed = packet.input().readByte();
        if (op == 0) ToolBar.slots[2] = null;
        else {
          Item equip = Item.findItem((byte) 7, id, LocalPlayer.instance);
          if (equip != null) {
            Item equip2 = new Item((byte) 7, equip.id, equip.seq, (short) 1, equip.slot, equip.color);
            equip2.rank = seed;
            ToolBar.slots[2] = equip2;
          }
        }
        // The insurance byte comes after the slot fields and is read whatever op was.
        ToolBar.current.insurance = packet.input().readByte();
        ToolBar.current.refreshSlots();
        new StringBuffer(" valueBaoHiem = ").append(ToolBar.current.insurance).toString();
      } else if (t == 14) {
        byte op = packet.input().readByte();
        short id = packet.input().readShort();
        if (op == 0) ToolBar.slots[3] = null;
        else {
          Item consumable = Item.findItem((byte) 7, id, LocalPlayer.instance);
          if (consumable != null) {
            ToolBar.slots[3] = new Item((byte) 7, consumable.id, consumable.seq, (short) 1, consumable.slot, consumable.color);
          }
        }
        ToolBar.current.refreshSlots();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The first byte selects the target: 0 for the item-action panel, 1 for the item slot grid. Each
   * path has its own try, and only path 1 prints its errors.
   */
  public final void handleBattleMessage(PacketBuffer packet) {
    try {
      byte b = packet.input().readByte();
      if (b == 0) {
        PacketBuffer pk = packet;
        try {
          byte t = pk.input().readByte();
          // Subtype 3 replaces the panel, so lazy creation is skipped for it.
          if (t != 3 && EItemActionPanel.instance == null) EItemActionPanel.instance = new EItemActionPanel((byte) 0, -1);

          if (t == 0) {
            short id = pk.input().readShort();
            byte etype = pk.input().readByte();
            short amount = pk.input().readShort();
            Item item = Item.findItem(etype, id, LocalPlayer.instance);
            if (item != null) {
              // A type 3 item keeps its own slot byte, and any other type uses 5. The copy takes
              // the packet's amount, not the owned amount.
              byte slot = etype == 3 ? item.slot : 5;
              Item item2 = new Item(etype, item.id, item.seq, amount, slot, item.color);
              // These are the static ToolBar.slots, shared with the toolbar dialogs. Clearing slot
              // 1 drops any result item left from an earlier subtype 1.
              ToolBar.slots[0] = item2;
              ToolBar.slots[1] = null;
            }
          } else if (t == 1) {
            String json = pk.input().readUTF();
            EItemActionPanel.instance.text = json;
            short id = pk.input().readShort();
            byte etype = pk.input().readByte();
            short amount = pk.input().readShort();
            Item item = Item.findItem(etype, id, LocalPlayer.instance);
            if (item != null) {
              byte slot = etype == 3 ? item.slot : 5;
              // Unlike subtype 0, the copy takes its type from the found item rather than the
              // packet's etype.
              Item item2 = new Item(item.type, item.id, item.seq, amount, slot, item.color);
              ToolBar.slots[1] = item2;
              // The result item is marked locked, and state 1 is set only when the item was found.
              ToolBar.slots[1].isLocked = true;
              EItemActionPanel.instance.state = 1;
            }
          } else if (t == 3) {
            EItemActionPanel.instance = new EItemActionPanel((byte) 0, -1);
            EItemActionPanel.instance.bind(Game.context);
          } else if (t == 2) {
            String noti = pk.input().readUTF();
            Game.showDialog(noti);
          }
        } catch (Exception e2) {}
      } else if (b == 1) {
        PacketBuffer pk = packet;
        try {
          byte t = pk.input().readByte();
          if (t == 0) {
            String title = pk.input().readUTF();
            byte slotCount = pk.input().readByte();
            // A negative count throws here. Each entry starts as an empty Item, so unresolved ids
            // still fill a position.
            Item[] items = new Item[slotCount];
            for (int i = 0; i < slotCount; i++) {
              items[i] = new Item();
              short id = pk.input().readShort();
              byte type = pk.input().readByte();
              short amount = pk.input().readShort();
              Item item = null;
              // Only type 7 ids are resolved, through the consumable cache. Other types leave the
              // empty placeholder.
              if (type == 7) {
                item = (ConsumableItem) Item.cacheU.get(new StringBuffer().append(id).toString());
              }
              if (item != null) {
                byte slot = type == 3 ? item.slot : 5;
                Item item2 = new Item(type, item.id, item.seq, amount, slot, item.color);
                items[i] = item2;
              }
            }
            if (ItemSlot.instance == null) ItemSlot.instance = new ItemSlot();
            ItemSlot.instance.setItems(title, items);
            ItemSlot.instance.bind(Game.context);
          } else if (t == 1) {
            Game.clearDialogs();
            boolean second = false;
            // label text is read and ignored
            pk.input().readUTF();
            short id = pk.input().readShort();
            byte type = pk.input().readByte();
            // A type 7 item with id 8 goes to index 1 of the slot grid, and everything else goes
            // to index 0.
            if (type == 7 && id == 8) second = true;
            short amount = pk.input().readShort();
            Item item = null;
            Item item2 = null;
            if (type == 7) {
              item = (ConsumableItem) Item.cacheU.get(new StringBuffer().append(id).toString());
            }
            if (item != null) {
              byte slot = type == 3 ? item.slot : 5;
              item2 = new Item(type, item.id, item.seq, amount, slot, item.color);
            }
            if (ItemSlot.instance == null) ItemSlot.instance = new ItemSlot();
            // If the type is not 7 or the id is not in the cache, nothing is placed, but
            // ItemSlot.instance is still created.
            if (item2 != null) ItemSlot.instance.setItem(item2, second ? (byte) 1 : (byte) 0);

          } else if (t == 2) {
            String noti = pk.input().readUTF();
            Game.showDialog(noti);
          }
        } catch (Exception e3) {
          e3.printStackTrace();
        }
      }
    } catch (Exception e4) {}
  }

  /**
   * The first byte selects the trade action. The second byte picks the side: 0 means the local
   * player's offer, and 1 means the other party's.
   */
  public final void handleChatOrOption(PacketBuffer packet) {
    try {
      byte bte = packet.input().readByte();
      byte mode = packet.input().readByte();
      // Every action except 0 needs a window, so one is created lazily. Action 0 always builds a
      // new one.
      if (bte != 0 && TradeWindow.instance == null) TradeWindow.instance = new TradeWindow((byte) 6, 1);

      if (bte == 0) {
        String text = packet.input().readUTF();
        TradeWindow.instance = new TradeWindow((byte) 6, 1);
        TradeWindow.instance.theirOffer.title = text;
        TradeWindow.instance.refreshCount = 0;
        // When input is blocked, selection starts at 0 and the widgets are built from
        // refreshSlots. Otherwise it is -1 and the widgets are left alone.
        if (Game.isInputBlocked()) ((ToolBar) TradeWindow.instance).selected = 0;
        else ((ToolBar) TradeWindow.instance).selected = -1;
        if (((ToolBar) TradeWindow.instance).selected >= 0) TradeWindow.instance.setWidgets(TradeWindow.instance.refreshSlots());
        TradeWindow.instance.bind(Game.context);
      } else if (bte == 1) {
        byte category = packet.input().readByte();
        // Category 6 carries only an int amount of money and returns before the action byte is
        // read. For mode values other than 0 and 1, the amount is read and discarded.
        if (category == 6) {
          int amount = packet.input().readInt();
          if (mode == 0) TradeWindow.instance.myOffer.money = amount;
          else if (mode == 1) TradeWindow.instance.theirOffer.money = amount;
          return;
        }

        Item item = null;
        byte action = packet.input().readByte();
        // For action 1, a full item is read with a reader chosen by category (3, 7 or 4). Any
        // other category leaves item null, so the offer does not change.
        if (action == 1) {
          if (category == 3) item = readMonster(packet);
          if (category == 7) item = readEquipment(packet, false);
          if (category == 4) item = readEntity(packet, false, category);
        } else if (action == 0) {
          // Removal sends only an id. The placeholder item exists just to match on id and type.
          short id = packet.input().readShort();
          item = new Item(category, id, (short) 0, (short) 1, (byte) 0, (byte) 0);
        }
        if (item != null) {
          TradeWindow window = TradeWindow.instance;
          TradeOffer offer;
          // Any mode other than 0 goes to theirOffer here, unlike the other actions, which ignore
          // modes other than 0 and 1.
          if (mode == 0) {
            offer = window.myOffer;
          } else {
            offer = window.theirOffer;
          }
          if (action == 0) {
            // remove every matching item from the offer
            for (int index = 0; index < offer.items.size(); index++) {
              Item existing = (Item) offer.items.get(index);
              if (existing.id == item.id && existing.type == item.type) {
                offer.items.remove(existing);
                index--;
              }
            }
          } else if (action == 1) {
            offer.items.add(item);
          }
          // Only changes to the local offer call onOfferChanged.
          if (mode == 0) {
            window.onOfferChanged();
          }
        }
      } else if (bte == 3) {
        // State 1 on the local side shows the trade buttons, and state 2 (below) leaves only
        // cancel. The other side's state is only stored.
        if (mode == 0) {
          TradeWindow.instance.myOffer.tradeState = 1;
          TradeWindow.instance.showTradeButtons();
        } else if (mode == 1) TradeWindow.instance.theirOffer.tradeState = 1;
      } else if (bte == 4) {
        if (mode == 0) {
          TradeWindow.instance.myOffer.tradeState = 2;
          TradeWindow.instance.showCancelOnly();
        } else if (mode == 1) TradeWindow.instance.theirOffer.tradeState = 2;
      } else if (bte == 2) {
        String chatText = packet.input().readUTF();
        if (mode == 0) TradeWindow.instance.myOffer.message = chatText;
        else if (mode == 1) TradeWindow.instance.theirOffer.message = chatText;
      } else if (bte == 5) {
        String msg = packet.input().readUTF();
        // Open dialogs are hidden before the message is shown.
        Game.context.hideDialogs();
        Game.showDialog(msg);
      } else if (bte == 6) {
        // Reads a character id and name and sends them with kind 4 and the default message.
        short charId = packet.input().readShort();
        String charName = packet.input().readUTF();
        Friend.send(charId, (byte) 4, charName, Strings.defaultMessage, 0, 0);
      }
    } catch (Exception exAll) {
      exAll.printStackTrace();
    }
  }

}
