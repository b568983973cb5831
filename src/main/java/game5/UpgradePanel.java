/*
 * Shows a modal panel for one actor: an animated weapon icon and label, two value bars, a bonus or
 * percent line with a small progress bar, a grid of inventory slots, then the actor's stats and
 * info. Keys and taps move a slot selection; about ten updates after a slot is chosen, a detail
 * panel for its item appears next to it. The static pendingItem is shared across panels. An extra
 * widget appears only when its name matches the actor, and command 2 sends it over the network and
 * removes it from the current screen's list. On the first update, bonus values are copied from the
 * matching live player in GameScreen.vecPlayers, which can make room for more lines.
 */
package game5;

public final class UpgradePanel extends MessageBox
{
    private Actor player;
    private int titleWidth = 120;
    private int delayTicks;
    private int[][] slotPositions;
    private Item selectedItem;
    private int itemX, itemY;
    private int bonusPercent;
    private int extraHeight = 0;
    private boolean itemShown = false;
    private boolean initialized = false;
    /**
     * Static, so it survives across panels; commands 0, 1 and 2 all clear it, as does clears.
     */
    public static Item2 pendingItem;
    private MenuItem extraSlot;
    private int lastFrame = 0;
    private int animFrame = 0;

    static
    {
        Static.regClass(14);
        cinitclone();
    }

    public static void cinitclone()
    {
        pendingItem = null;
    }

    public UpgradePanel(Actor actor)
    {
        player = actor;
        extraSlot = null;
        widgets.clear();
        mainWidget = new MenuItem(Strings.upgradeLabel, 1, this);
        mainWidget = withAnchor(mainWidget, 2);
        // The extra command widget is offered only when the pending item's name equals the shown
        // actor's name.
        if (pendingItem != null && pendingItem.name.compareTo(player.name) == 0)
        {
            extraSlot = new MenuItem(Strings.extraLabel, 2, this);
            extraSlot = withAnchor(extraSlot, 0);
            extraSlot = withAnchor(extraSlot, 1);
            extraChild = extraSlot;
        }
        rootWidget = mainWidget;
        dialogWidth = 160;
        extraHeight = 0;
        // Levels above 52 and an active buff add rows of extra space, but the dialog only grows by
        // the part above 15. For example, level 60 with a buff gives extraHeight 8 + 15 = 23 and
        // dialogHeight 148.
        if (actor.level > 52)
        {
            extraHeight = extraHeight + (actor.level - 52);
        }
        if (actor.buffTimer > 0)
        {
            extraHeight = extraHeight + 15;
        }
        dialogHeight = 140;
        if (extraHeight > 15)
        {
            dialogHeight = 140 + (extraHeight - 15);
        }
        dialogPosX = GameCanvas.halfWidth - dialogWidth / 2;
        dialogPosY = GameCanvas.halfHeight - dialogHeight / 2;
        slotSize = 27;
        // Slots form two columns, with even indexes on the left and odd on the right, and row i /
        // 2. With width 160 the right column is (53 << 1) + 2 = 108 pixels to the right, and rows
        // are 27 pixels apart.
        slotPositions = new int[QuestMenu.slotCount][];
        int num = dialogPosY + slotSize - 7 + 15;
        int num1 = dialogPosX + dialogWidth / 6 - slotSize / 2;
        for (int i = 0; i < slotPositions.length; ++i)
        {
            slotPositions[i] = new int[2];
            // slots 8 and 9 are shifted inward, between the two columns
            if (i == 8)
            {
                // Slot 8 moves 27 * 5 / 4 = 33 pixels right of the left column. Both slots 8 and 9
                // sit 27 - 6 = 21 pixels above row 4, which puts them 6 pixels below row 3.
                slotPositions[i][0] = num1 + (i % 2) * ((dialogWidth / 3 << 1) + 2) + slotSize * 5 / 4;
                slotPositions[i][1] = num - slotSize / 2 + (i / 2) * slotSize - slotSize + slotSize / 4;
            }
            else if (i == 9)
            {
                // Slot 9 moves the same 33 pixels left of the right column, which places it at
                // num1 + 75.
                slotPositions[i][0] = num1 + (i % 2) * ((dialogWidth / 3 << 1) + 2) - slotSize * 5 / 4;
                slotPositions[i][1] = num - slotSize / 2 + (i / 2) * slotSize - slotSize + slotSize / 4;
            }
            else
            {
                slotPositions[i][0] = num1 + (i % 2) * ((dialogWidth / 3 << 1) + 2);
                slotPositions[i][1] = num - slotSize / 2 + (i / 2) * slotSize;
            }
        }
        // On a new game the selection starts cleared and the widgets are added. Otherwise the
        // dialog is 10 pixels taller and the current slot's item is looked up.
        if (Game.isNewGame)
        {
            selectedSlot = -1;
            mainWidget.setLabel(dialogPosX + frameWidth / 2 + titleWidth / 2, dialogPosY - 20 + 8, Align.labelStyle, "");
            widgets.add(mainWidget);
            if (extraSlot != null)
            {
                extraSlot = withAnchor(extraSlot, 0);
                widgets.add(extraSlot);
            }
        }
        else
        {
            dialogHeight = dialogHeight + 10;
            itemShown = false;
            // The inventory is keyed by the slot index written as a decimal string.
            selectedItem = (Item)actor.inventory.get((new StringBuffer()).append(selectedSlot).toString());
        }
        focusWidget = mainWidget;
        // Left false so the first update copies the bonus values from the live player list.
        initialized = false;
    }

    /**
     * Commands 0 and 1 clear the pending item and then fall through to the parent's handling.
     * Command 2 returns without calling it.
     */
    public final void handleCommand(int i, int j)
    {
        switch (i)
        {
            default:
                break;
            case 0:
                pendingItem = null;
                break;

            case 1:
                Game.close();
                pendingItem = null;
                break;

            // The current screen is cast to ScrollMenu2 here, so this command expects that screen
            // type to be showing.
            case 2:
                if (pendingItem != null)
                {
                    Network.instance().send((byte)1, (short)pendingItem.id, (byte)0);
                    // The reference is kept before clearing the field so the list search below can
                    // match the same object by identity.
                    Item2 sent = pendingItem;
                    pendingItem = null;
                    if (((ScrollMenu2)Game.currentScreen).entries != null)
                    {
                        for (int i2 = 0; i2 < ((ScrollMenu2)Game.currentScreen).entries.size(); i2++)
                        {
                            Item2 item2;
                            if ((item2 = (Item2)((ScrollMenu2)Game.currentScreen).entries.get(i2)) == sent)
                            {
                                ((ScrollMenu2)Game.currentScreen).entries.remove(item2);
                                break;
                            }
                        }

                    }
                }
                // Returning here skips super.handleCommand for command 2.
                return;
        }
        super.handleCommand(i, j);
    }

    public final void paint(Painter g)
    {
        Game.draw(g);
        int num = dialogPosY + 4;
        int num1 = dialogPosX + dialogWidth / 2;
        drawBackdrop(g, dialogPosX - 5, dialogPosY - 32, frameWidth + 10, dialogHeight + 44, frameWidth + 10);
        g.setColor(-805042);
        g.fillRoundedRect(dialogPosX + dialogWidth / 2 - titleWidth / 2, dialogPosY - 20, titleWidth, 16, 4, 4);
        Assets.drawTitle(g, player.name, dialogPosX + frameWidth / 2, dialogPosY - 18, 2, 6, 5);
        // Everything below is clipped to the frame's area, so rows pushed past dialogHeight are
        // cut off.
        g.setClip(GameCanvas.halfWidth - frameWidth / 2, dialogPosY, frameWidth, dialogHeight);
        num += 4;
        if (player.weapon != null)
        {
            ImageData imageData = ItemDef.find(player.weapon.id);
            if (imageData != null && imageData.image != null)
            {
                int num2 = -Fonts.TextRenderer.measure(player.weapon.label) / 2;
                // frameCount -1 means the strip is not loaded yet; load fills in its frame data
                // before the count is tested.
                if (imageData.frameCount == -1)
                {
                    imageData.load();
                }
                if (imageData.frameCount <= 1)
                {
                    g.drawImage(imageData.image, num1 + num2, num, 3);
                }
                else
                {
                    // the last frame is held longer than the others
                    int num3 = animFrame < imageData.frameCount - 1 ? 3 : 15;
                    // A frame advances after more than 3 ticks, and the last one after more than
                    // 15. abs lets the animation still advance if Game.tick falls below lastFrame.
                    if (MathUtil.abs(Game.tick - lastFrame) > num3)
                    {
                        animFrame++;
                        if (animFrame >= imageData.frameCount)
                        {
                            animFrame = 0;
                        }
                        lastFrame = Game.tick;
                    }
                    // Frames are square and stacked vertically, each frameSize pixels tall.
                    g.drawRegion(imageData.image, 0, animFrame * imageData.frameSize, imageData.frameSize, imageData.frameSize, 0, num1 + num2, num, 3);
                }
                Fonts.TextRenderer.drawText(g, player.weapon.label, num1 + 9, num - 6, 2);
            }
        }
        num += 15;
        Image image;
        // Actors of kind 100 get the other background and show bonusWhole with bonusTenths; others
        // show their kind with percentTenths.
        if (player.kind == 100)
        {
            image = ClientState.maxBackground;
        }
        else
        {
            image = ClientState.normalBackground;
        }
        g.drawImage(image, num1 - 47 + 7, num, 0);
        ClientState.drawBar(g, (byte) 1, player.primaryIcon, player.primaryValue, num1 - 47 + 18, num, 0, 9, 66, 0, false, 0, false, player.tier);
        num += 11;
        ClientState.drawBar(g, (byte) 2, player.secondaryIcon, player.secondaryValue, num1 - 47 + 18, num, 0, 9, 66, 0, false, 0, false, 0);
        num += 9;
        int num4 = 0;
        if (player.kind == 100)
        {
            // Tenths are printed with a comma decimal: bonusTenths 457 shows as "45,7%".
            Fonts.body.drawText(g, (new StringBuffer()).append(player.bonusWhole).append(" + ").append(player.bonusTenths / 10).append(",").append(player.bonusTenths % 10).append("%").toString(), num1 - 47 + 20, num, 0);
            num += 10;
            // Only the whole percent scales the 65-pixel bar, by 70/100: 45 percent gives 31
            // pixels.
            num4 = player.bonusTenths / 10 * 70 / 100;
        }
        else
        {
            Fonts.body.drawText(g, (new StringBuffer()).append(player.kind).append(" + ").append(player.percentTenths / 10).append(",").append(player.percentTenths % 10).append("%").toString(), num1 - 47 + 20, num, 0);
            num += 10;
            num4 = player.percentTenths / 10 * 70 / 100;
        }
        g.setColor(-15519213);
        g.fillRect(num1 - 47 + 18, num, 65, 2);
        if (num4 > 0)
        {
            g.setColor(-13263058);
            g.fillRect(num1 - 47 + 18, num, num4, 2);
        }
        // Four white marks, 13 pixels apart, split the bar into five parts.
        for (int j = 1; j < 5; j++)
        {
            g.setColor(-1);
            g.fillRect(num1 - 47 + 18 + j * 13, num, 1, 2);
        }
        for (int k = 0; k < QuestMenu.slotCount; k++)
        {
            int l = 0;
            // Only slots 0 to 7 get a frame; slots 8 and 9 draw just their item and highlight.
            if (k < 8)
            {
                Assets.drawFrame(g, slotPositions[k][l] - 1, slotPositions[k][l + 1] - 1, slotSize - 2, slotSize - 2, (byte) 0, 3);
            }
            Item item;
            if ((item = (Item)player.inventory.get((new StringBuffer()).append(k).toString())) != null)
            {
                item.drawSprite(g, slotPositions[k][l] + slotSize / 2 - 1, slotPositions[k][l + 1] + slotSize / 2 - 1, slotSize - 3);
                item.drawAnimated(g, slotPositions[k][l] + slotSize / 2 - 1, slotPositions[k][l + 1] + slotSize / 2 - 1, slotSize, 1);
            }
            if (selectedSlot == k)
            {
                g.setColor(-1);
                g.drawRect(slotPositions[k][l], slotPositions[k][l + 1], slotSize - 4, slotSize - 4);
                g.drawRect(slotPositions[k][l] + 1, slotPositions[k][l + 1] + 1, slotSize - 6, slotSize - 6);
            }
        }
        // extraHeight pushes the stats and info down to clear the extra bonus lines.
        player.drawStats(g, num + 26 + extraHeight, num1);
        num += 50 + extraHeight;
        player.drawInfo(g, num1, num, true);
        Game.draw(g);
        if (widgets != null)
        {
            for (int i1 = 0; i1 < widgets.size(); i1++)
            {
                MenuItem menuItem;
                (menuItem = (MenuItem)widgets.get(i1)).render(g, menuItem.posX, menuItem.posY);
            }

        }
        super.paintOverlay(g);
        // The item detail panel is drawn last so it covers the slots and widgets.
        if (itemShown && selectedItem != null)
        {
            Align.drawPanel(g, selectedItem, null, (byte) 0, itemX, itemY, selectedItem.panelWidth, selectedItem.panelHeight, false, player, 0);
        }
    }

    /**
     * Shows the detail panel once delayTicks reaches 10. On the first call it also copies the
     * bonuses from the matching live player.
     */
    public final void update()
    {
        if (selectedItem != null && !itemShown)
        {
            delayTicks++;
            if (delayTicks >= 10)
            {
                itemShown = true;
                Item item = selectedItem;
                // The panel is centred under the selected slot and then clamped 8 pixels inside
                // the screen and above the bottom margin. On a 240-pixel screen, a 100-wide panel
                // under x 220 would start at 170 and is moved to 132.
                int num = slotPositions[selectedSlot][0] + slotSize / 2;
                int num1 = slotPositions[selectedSlot][1] + slotSize;
                int num2 = num;
                Item item1 = item;
                UpgradePanel messageBox = this;
                int i = 100;
                int j = 40;
                if (item1 != null)
                {
                    i = item1.panelWidth;
                    j = item1.panelHeight;
                }
                messageBox.itemX = num2 - i / 2;
                if (messageBox.itemX + i > GameCanvas.screenWidth - 8)
                {
                    messageBox.itemX = GameCanvas.screenWidth - i - 8;
                }
                if (messageBox.itemX < 8)
                {
                    messageBox.itemX = 8;
                }
                messageBox.itemY = num1;
                if (messageBox.itemY + j > (GameCanvas.screenHeight - Game.bottomMargin) - 8)
                {
                    messageBox.itemY = (GameCanvas.screenHeight - Game.bottomMargin) - j - 8;
                }
                if (messageBox.itemY < 8)
                {
                    messageBox.itemY = 8;
                }
            }
        }
        // Runs once. Only a player that is not dead, has state 0 and has the same name counts.
        if (!initialized)
        {
            initialized = true;
            for (int i1 = 0; i1 < GameScreen.vecPlayers.size(); i1++)
            {
                Actor player;
                if ((player = (Actor)GameScreen.vecPlayers.get(i1)) != null && !player.dead && player.state == 0)
                {
                    if (player.name.compareTo(this.player.name) == 0)
                    {
                        // Each non-negative bonus adds a 15-pixel line, and extraHeight grows to
                        // at least that total.
                        this.player.bonusA = player.bonusA;
                        this.player.bonusB = player.bonusB;
                        if (this.player.bonusA >= 0)
                        {
                            bonusPercent = bonusPercent + 15;
                        }
                        if (this.player.bonusB >= 0)
                        {
                            bonusPercent = bonusPercent + 15;
                        }
                        if (bonusPercent > extraHeight)
                        {
                            extraHeight = bonusPercent;
                        }
                        // A match returns early, so the parent update is skipped for this one
                        // call.
                        return;
                    }
                }
            }

        }
        super.update();
    }

    /**
     * Keys 0 and 2 step one slot with no bounds check, while 1 and 3 move a whole row only when
     * that stays inside the grid. Stepping out of range clears the selection.
     */
    public final void handleInput()
    {
        byte byte0 = 0;
        int i = selectedSlot;
        // With nothing selected, the first direction key selects slot 0. Keys are cleared so the
        // same press does not also move it.
        if (selectedSlot == -1 && (Game.isPressed(0) || Game.isPressed(2) || Game.isPressed(1) || Game.isPressed(3)))
        {
            selectedSlot = 0;
            Game.clearKeys();
            byte0 = 1;
        }
        if (Game.isPressed(0))
        {
            selectedSlot--;
            Game.consume(0);
            byte0 = 1;
        }
        else if (Game.isPressed(2))
        {
            selectedSlot++;
            Game.consume(2);
            byte0 = 1;
        }
        else if (Game.isPressed(1))
        {
            if (selectedSlot >= 2)
            {
                selectedSlot -= 2;
            }
            Game.consume(1);
            byte0 = 1;
        }
        else if (Game.isPressed(3))
        {
            if (selectedSlot < QuestMenu.slotCount - 2)
            {
                selectedSlot += 2;
            }
            Game.consume(3);
            byte0 = 1;
        }
        if (byte0 != 0)
        {
            Item item;
            // An empty slot 8 or 9 redirects to its partner if that one holds an item. Otherwise
            // the old slot is restored and the method returns, skipping the parent's input
            // handling.
            if (selectedSlot == 8)
            {
                if ((item = (Item)player.inventory.get((new StringBuffer()).append(selectedSlot).toString())) == null)
                {
                    if ((item = (Item)player.inventory.get("9")) == null)
                    {
                        selectedSlot = i;
                        return;
                    }
                    selectedSlot = 9;
                }
            }
            else
            {
                if (selectedSlot == 9)
                {
                    if ((item = (Item)player.inventory.get((new StringBuffer()).append(selectedSlot).toString())) == null)
                    {
                        if ((item = (Item)player.inventory.get("8")) == null)
                        {
                            selectedSlot = i;
                            return;
                        }
                        selectedSlot = 8;
                    }
                }
            }
            // Leaving the grid at either end drops the selection and hides the panel.
            if (selectedSlot < 0 || selectedSlot >= QuestMenu.slotCount)
            {
                selectedSlot = -1;
                itemShown = false;
                selectedItem = null;
            }
            else
            {
                // A different slot restarts the detail panel for its item.
                if (i != selectedSlot)
                {
                    itemShown = false;
                    selectedItem = (Item)player.inventory.get((new StringBuffer()).append(selectedSlot).toString());
                }
            }
        }
        super.handleInput();
    }

    public final void updateHighlight()
    {
        if (widgets != null)
        {
            for (int i = 0; i < widgets.size(); i++)
            {
                MenuItem menuItem;
                (menuItem = (MenuItem)widgets.get(i)).update();
            }

        }
        // A tap picks the slot under it. A tap that hits no slot clears the selection.
        if (Game.pendingTap)
        {
            int j = 1;
            for (int k = 0; k < QuestMenu.slotCount; k++)
            {
                Item item;
                // The emptiness test uses GameScreen.gameState's inventory, not player's. Reaching
                // an empty slot 8 or 9 ends the search with no hit, so the selection is cleared.
                if ((k == 8 || k == 9) && (item = (Item)((Actor)GameScreen.gameState).inventory.get((new StringBuffer()).append(k).toString())) == null)
                {
                    Game.pendingTap = false;
                    break;
                }
                if (!Game.isTapped(slotPositions[k][0] - 2, slotPositions[k][1] - 2, slotSize, slotSize))
                {
                    continue;
                }
                j = 0;
                if (k != selectedSlot)
                {
                    selectedSlot = k;
                    selectedItem = (Item)player.inventory.get((new StringBuffer()).append(selectedSlot).toString());
                    itemShown = false;
                }
                Game.pendingTap = false;
                break;
            }

            if (j != 0)
            {
                selectedItem = null;
                itemShown = false;
                selectedSlot = -1;
            }
        }
        super.updateHighlight();
    }

    /**
     * Resets the shared pending item.
     */
    public static void clears()
    {
        pendingItem = null;
    }
}
