/*
 * Handles the actions of a stored-item panel. handleAction switches on a code, and most cases work
 * on selectedItem, which loadItems sets from Player.chest by selectedKey. The codes given to the
 * ButtonWidget constructors here (3, 5, 6, 8, 12) are numbers that handleAction also handles, so
 * prompts chain: 11 offers 12 or 5, 2 offers 3, and 5 opens a quantity input that submits 6.
 * Requests go out through Network.sendItemRequest, with a leading byte that differs by case. The
 * static menu buttons are shared by all instances and nulled by clears.
 */
package game3;

import b.com.silvershield.onepiece.GameMidlet;

public final class ActionMenu2 extends ShopPanel
{

    public static ButtonWidget rootMenu;
    public static ButtonWidget helpMenu;
    public static ButtonWidget backMenu;
    /**
     * Each constructor call replaces this shared button, so it belongs to the most recently built
     * panel.
     */
    public static ButtonWidget itemMenu;
    public static ButtonWidget confirmMenu;
    public static ButtonWidget exitMenu;

    static
    {
        Static.regClass(68);
        cinitclone();
    }

    public ActionMenu2(String s, ObjectList obj, int i)
    {
        super( s, obj, Player.panelKind, i );
        layoutStyle = 7;
        // Code 8 makes this button send the request handled in case 8.
        itemMenu = new ButtonWidget( Strings.itemButtonLabel, 8, this );
    }

    /**
     * i picks the case; j is read only by case 12, where 0 means send the whole amount.
     */
    public final void handleAction(int i, int j)
    {
        switch (i)
        {
            default:
                break;

            case 2:
                // Each item case returns without effect while nothing is selected.
                if (selectedItem == null)
                {
                    return;
                }
                // The item's level, turned into text, fills the first format slot and its name
                // fills the second.
                String s = GameMidlet.format(Strings.itemPromptFormat, new String[] {
                    (new StringBuffer()).append(selectedItem.level).append("").toString(), selectedItem.name
                });
                Game.showPrompt(s, new ButtonWidget(Strings.confirmLabel, 3, 1, this), true);
                return;

            case 3:
                if (selectedItem == null)
                {
                    return;
                } else
                {
                    Network.getInstance().sendItemRequest((byte)4, selectedItem.kind, selectedItem.type, 1);
                    return;
                }

            case 4:
                if (selectedItem == null)
                {
                    return;
                } else
                {
                    Network.getInstance().sendItemRequest((byte)2, selectedItem.kind, selectedItem.type, 1);
                    return;
                }

            // The current prompt is closed first. A level-1 item sends a quantity of 1 at once;
            // otherwise a quantity input opens whose submit button returns code 6.
            case 5:
                Game.closePrompt();
                if (selectedItem == null)
                    return;
                if (selectedItem.level == 1)
                {
                    Network.getInstance().sendItemRequest((byte)2, selectedItem.kind, selectedItem.type, 1);
                } else
                {
                    owner = Game.showInputPrompt(Strings.quantityPrompt, new ButtonWidget(Strings.submitLabel, 6, 0, this), true, selectedItem.displayName);
                }
                Game.activePrompt = owner;
                return;

            case 6:
                if (selectedItem == null)
                {
                    return;
                }
                // Text that does not parse, or a negative number, becomes 1. For example "abc" or
                // "-3" gives 1, and "0" stays 0.
                int k = 0;

                try
                {
                    String s1 = owner.input.getText();
                    k = Integer.parseInt(s1);
                    if (k < 0)
                    {
                        k = 1;
                    }
                } catch (Exception localException1)
                {
                    k = 1;
                }

                // Never ask for more than the stored amount
                Item loset = Item.find(selectedItem.type, selectedItem.kind, Player.chest);
                // If the item is no longer in the chest, nothing is sent and the prompt stays
                // open. Otherwise the amount is capped at the stored level: typing 9 with 5 stored
                // sends 5.
                if (loset != null)
                {
                    if (k > loset.level)
                    {
                        k = loset.level;
                    }
                    Game.closePrompt();
                    Network.getInstance().sendItemRequest((byte)2, selectedItem.kind, selectedItem.type, k);
                }
                return;

            case 7:
                Player.openPanel((byte)7);
                return;

            case 8:
                // Sends byte 5 with zero kind, type and amount.
                Network.getInstance().sendItemRequest((byte)5, (short)0, (byte)0, 0);
                break;

            case 9:
                // Popup order is item, back, exit.
                ObjectList wargs = new ObjectList();
                wargs.add(itemMenu);
                wargs.add(backMenu);
                wargs.add(exitMenu);
                Game.popupMenu.open(wargs, 2, Strings.menuTitle);
                return;

            case 10:
                // loadItems returns null when selectedKey has no chest entry, and then no popup
                // opens.
                ObjectList ww = loadItems();
                if (ww != null)
                {
                    Game.popupMenu.open(ww, 2, Strings.menuTitle);
                    return;
                }
                break;

            case 11:
                if (selectedItem == null)
                {
                    return;
                }
                if (selectedItem.level == 1)
                {
                    Network.getInstance().sendItemRequest((byte)2, selectedItem.kind, selectedItem.type, 1);
                    return;
                }
                ObjectList choices = new ObjectList();


                // "All" returns code 12 with j = 0; "partial" returns code 5, which asks for a
                // quantity.
                choices.add(new ButtonWidget(Strings.allOptionLabel, 12, 0, this));
                choices.add(new ButtonWidget(Strings.partialOptionLabel, 5, 0, this));
                Game.showChoicePrompt((new StringBuffer()).append(Strings.itemQuestionPrefix).append(selectedItem.displayName).toString(), choices, true, selectedItem.name);
                return;

            case 12:
                if (selectedItem == null)
                    return;
                if (j == 0)
                {
                    // The item's whole level is sent as the quantity, so an item with level 7
                    // requests 7.
                    Network.getInstance().sendItemRequest((byte)2, selectedItem.kind, selectedItem.type, selectedItem.level);
                }
                Game.closePrompt();
                return;

            case 13:
                Player.openChest();
                return;
        }
    }

    /**
     * Sets selectedItem as a side effect, but only when the key is found; a miss leaves the
     * previous selection in place and returns null.
     */
    public final ObjectList loadItems()
    {
        ObjectList vector = null;
        Object obj;
        if ((obj = Player.chest.get(selectedKey)) != null)
        {
            vector = (selectedItem = (Item)obj).buildMenu();
        }
        return vector;
    }

    public final ButtonWidget getItemMenu()
    {
        return itemMenu;
    }

    public static void cinitclone()
    {
    }

    /**
     * Drops the shared button references.
     */
    public static void clears()
    {
        rootMenu = null;
        helpMenu = null;
        backMenu = null;
        itemMenu = null;
        confirmMenu = null;
        exitMenu = null;
    }

}
