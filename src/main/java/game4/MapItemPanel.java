/*
 * Shows a scrollable list of items in one tab of a TabbedScreen, with action buttons, a tooltip
 * for the selected item and an upgrade-level preview. Button actions reach the server through
 * Network.sendItemAction. The type byte picks slotKind and which buttons exist. Each frame,
 * tickItems runs item timers and the settle delay, handleKeys and updateFrame move the selection,
 * and drawPanel paints only the visible rows. Every selection change goes through selectCurrent,
 * which clears settled; after five ticks advanceHintTimer sets it again and calls showHint.
 * setItemList swaps the list and rebuilds the scroller and buttons.
 */
package game4;

public final class MapItemPanel extends ActorBase
{

    /**
     * The objectlist argument is not stored; itemList starts null, so the scroll range and buttons
     * built here are for an empty panel until setItemList runs.
     */
    public MapItemPanel(String s, ObjectList objectlist, TabbedScreen tabbedscreen, byte byte0)
    {
        viewList = new ObjectList();
        previewList = new ObjectList();
        host = tabbedscreen;
        name = s;
        itemList = null;
        type = byte0;
        // Maps type 0..6 to a slotKind; any other type leaves slotKind unchanged.
        if(type == 0)
            slotKind = 9;
        else
        if(type == 1)
            slotKind = 10;
        else
        if(type == 2)
            slotKind = 11;
        else
        if(type == 3)
            slotKind = 7;
        else
        if(type == 4)
            slotKind = 0;
        else
        if(type == 5)
            slotKind = 12;
        else
        if(type == 6)
            slotKind = 13;
        ActorBase.iconSize = 28;
        if(largeIcons)
            ActorBase.iconSize = 32;
        rowHeight = 44;
        int i = 0;
        if(itemList != null)
            i = itemList.size();
        // The maximum scroll offset is rows*rowHeight - height + 3*bottomInset; e.g. 10 rows at 44
        // with height 300 and bottomInset 10 gives 440-300+30 = 170.
        int j = i * rowHeight - height + bottomInset * 3;
        scroller = new ScrollDragger(x, y, width, height, 0, 0, j, true);
        // Centres the panel on the host's base X plus half a slot width, shifted 10 pixels right;
        // the scroller above was built with the previous x.
        x = host.baseX + ActorBase.slotWidth / 2 - width / 2 + 10;
        refreshSelection();
        buildViews();
    }

    /**
     * Builds the buttons that match the current list state. The ids passed to Button (0, 1, 2, 3,
     * 5, 6, 8) are values that performAction switches on.
     */
    private void buildViews()
    {
        hintLabel = new Button(Strings.hintText, 8, this);
        // Clears the old buttons first so that repeated calls don't stack duplicates.
        viewList.removeAllElements();
        if(itemList == null)
        {
            emptyLabel = new Button(Strings.emptyActionText, 2, this);
            Widget.setButtonSide(emptyLabel, 0);
            viewList.addElement(emptyLabel);
            if(!GameState.touchMode)
                ((Widget) (this)).leftNav = emptyLabel;
            ((Widget) (this)).downNav = emptyLabel;
        } else
        if(type == 3)
        {
            centerLabel = new Button(Strings.centerActionText, 3, this);
            Widget.setButtonSide(centerLabel, 0);
            thirdLabel = new Button(Strings.thirdActionText, 6, this);
            Widget.setButtonSide(thirdLabel, 1);
            actionLabel = new Button(Strings.actionText, 5, this);
            Widget.setButtonSide(actionLabel, 1);
        } else
        {
            leftLabel = new Button(Strings.leftActionText, 0, this);
            Widget.setButtonSide(leftLabel, 0);
            rightLabel = new Button(Strings.rightActionText, 1, this);
            Widget.setButtonSide(rightLabel, 1);
            viewList.addElement(leftLabel);
            viewList.addElement(rightLabel);
            // Without touch input, key focus moves from the panel up or left onto these buttons;
            // the right and down links are set in both modes.
            if(!GameState.touchMode)
            {
                ((Widget) (this)).upNav = rightLabel;
                ((Widget) (this)).leftNav = leftLabel;
            }
            ((Widget) (this)).rightNav = rightLabel;
            ((Widget) (this)).downNav = leftLabel;
        }
    }

    /**
     * i picks the action and j is read only by case 8. Actions that need an item return or do
     * nothing while no item is selected.
     */
    public final void performAction(int i, int j)
    {
        switch(i)
        {
        case 0:
            if(selectedItem == null)
            {
                return;
            } else
            {
                // Cases 0, 3, 4 and 5 send the selected item's luk and type with a different
                // opcode; cases 1 and 2 send zeros because they need no item.
                Network.getInstance().sendItemAction((byte)0, type, selectedItem.luk, selectedItem.type, (short)1);
                break;
            }

        case 1:
            Network.getInstance().sendItemAction((byte)8, type, (short)0, (byte)0, (short)1);
            return;

        case 2:
            Network.getInstance().sendItemAction((byte)9, type, (short)0, (byte)0, (short)1);
            return;

        case 3:
            if(selectedItem == null)
            {
                return;
            } else
            {
                Network.getInstance().sendItemAction((byte)5, type, selectedItem.luk, selectedItem.type, (short)1);
                break;
            }

        case 4:
            if(selectedItem == null)
            {
                return;
            } else
            {
                Network.getInstance().sendItemAction((byte)7, type, selectedItem.luk, selectedItem.type, (short)1);
                break;
            }

        case 5:
            if(selectedItem == null)
            {
                return;
            } else
            {
                Network.getInstance().sendItemAction((byte)6, type, selectedItem.luk, selectedItem.type, (short)1);
                break;
            }

        case 6:
            if(selectedItem == null)
                break;
            // Case 6 is sent only for items of type 3; any other type only shows a message.
            if(selectedItem.type == 3)
                Network.getInstance().sendItemAction((byte)11, type, selectedItem.luk, selectedItem.type, (short)1);
            else
                GameState.showMessage(Strings.notAllowedMessage);
            break;

        case 8:
            if(selectedItem == null)
                break;
            // the player's own copy of the selected item, used for the upgrade comparison
            Item item = (Item)((Player)GameScreen.mainPlayer).items.get((new StringBuffer()).append(selectedItem.linkedId).toString());
            // j == 0 previews the diff at the player's own plus level and labels the hint with the
            // selected item's level; j == 1 resets to level 0 and labels it with the player's
            // level. Any other j changes nothing.
            if(j == 0)
            {
                InventoryTab.previewLevel = item.plusLevel;
                previewList = Item.buildUpgradeDiffAt(selectedItem, InventoryTab.previewLevel);
                hintLabel.label = (new StringBuffer("  +")).append(selectedItem.plusLevel).toString();
                hintLabel.kindIndex = 1;
            } else
            if(j == 1)
            {
                InventoryTab.previewLevel = 0;
                previewList = Item.buildUpgradeDiff(selectedItem);
                hintLabel.label = (new StringBuffer("  +")).append(item.plusLevel).toString();
                hintLabel.kindIndex = 0;
            }
            break;
        }
    }

    /**
     * With key navigation the first row is selected and loaded at once; otherwise -1 means no row
     * is highlighted until a touch.
     */
    public final void refreshSelection()
    {
        buildViews();
        if(GameState.isKeyNavigation())
        {
            super.selected = 0;
            selectCurrent();
        } else
        {
            super.selected = -1;
        }
    }

    public final void drawPanel(ScreenGraphics s)
    {
        GameState.resetGraphics(s);
        // bottomInset is used as the y of the first row inside the frame.
        int i = bottomInset;
        Widget.drawFrame(s, x, y, width, height - bottomInset, (byte)0, 4);
        if(viewList != null && GameState.buttonsVisible() && (NavigableScreen.isStateFlagSet((byte)1) || GameState.touchMode))
        {
            for(int j = 0; j < viewList.size(); j++)
            {
                Button button;
                (button = (Button)viewList.elementAt(j)).draw(s, button.posX, button.posY);
            }

        }
        if(itemList != null)
        {
            GameState.resetGraphics(s);
            s.setClipRect(x + 2, y + 1, width - 4, (height - 1 - bottomInset) - 1);
            s.translate(x, y);
            // Shifting by -offset lets rows be drawn at their list positions while the clip above
            // keeps them inside the frame.
            s.translate(0, -scroller.offset);
            int k = 0;
            int l = 0;
            // only the rows inside the scrolled viewport are drawn
            int i1 = scroller.offset / rowHeight - 1;
            int j1 = height / rowHeight + 3 + i1;
            // k1 is the y of row i1 in list space and grows by rowHeight each pass, even for
            // skipped rows, so positions stay aligned.
            int k1 = i + rowHeight * i1;
            for(int i2 = i1; i2 < j1; i2++)
            {
                if(i2 >= 0 && i2 < itemList.size())
                {
                    s.setColor(0xffd6c7b8);
                    s.drawRect(2, k1 + 1, width - 5, rowHeight - 2);
                    if(super.selected == i2 && NavigableScreen.isStateFlagSet((byte)1))
                    {
                        s.setColor(0xffffffff);
                        s.drawRect(3, k1 + 2, width - 7, rowHeight - 4);
                    }
                    Item item1;
                    (item1 = (Item)itemList.elementAt(i2)).draw(s, 2 + ActorBase.iconSize / 2, k1 + ActorBase.iconSize / 2 + 1, ActorBase.iconSize);
                    // Type 3 items show only their name; others show "count x name", with an M
                    // suffix for type 4 id 0.
                    if(item1.type == 3)
                        Widget.fontFor(item1.frameIndex).drawString(s, item1.name, 2 + ActorBase.iconSize + 2, k1 + ActorBase.iconSize / 2 - 3, 0);
                    else
                    {
                        String s1 = (new StringBuffer()).append(item1.count).toString();
                        if(item1.type == 4 && item1.itemId == 0)
                            s1 = (new StringBuffer()).append(s1).append("M").toString();
                        Widget.fontFor(item1.frameIndex).drawString(s, (new StringBuffer()).append(s1).append(" x ").append(item1.name).toString(), 2 + ActorBase.iconSize + 2, k1 + ActorBase.iconSize / 2 - 3, 0);
                    }
                    Fonts.smallFont.drawString(s, (new StringBuffer()).append(Strings.timeLabel).append(" ").append(Widget.formatTime(item1.timer)).toString(), 2 + bottomInset, k1 + ActorBase.iconSize, 0);
                    // The countdown shows unless this is a type-3 panel and the item's subType is
                    // not 1; in that case a status text indexed by subType is drawn, guarded
                    // against out-of-range values.
                    if(type != 3 || item1.subType == 1)
                    {
                        item1.slotState.drawRemaining(s, Fonts.digitFont, 2 + width - 32, k1 + ActorBase.iconSize, 0);
                    } else
                    if(item1.subType >= 0 && item1.subType < Strings.statusTexts.length)
                        Fonts.smallFont.drawString(s, Strings.statusTexts[item1.subType], 2 + width - 6, k1 + ActorBase.iconSize, 1);
                }
                k1 += rowHeight;
            }

            GameState.resetGraphics(s);
            // The tooltip and hint appear only after the selection has settled for five ticks.
            if(settled && NavigableScreen.isStateFlagSet((byte)1) && selectedItem != null)
            {
                drawItemTooltip(s, selectedItem, previewList, (byte)0, super.baseX, baseY, false, null, InventoryTab.previewLevel);
                if(hintLabel != null)
                    hintLabel.drawAt(s, hintLabel.posX, hintLabel.posY);
            }
        } else
        {
            Fonts.mediumFont.drawString(s, Strings.emptyListText, 2 + width / 2, i + ActorBase.iconSize + 2, 2);
            GameState.resetGraphics(s);
        }
        ChatManager.drawChat(s, GameCanvas.halfWidth - ChatManager.chatWidth / 2, 0 + GameScreen.chatOffsetY, false, 0);
    }

    /**
     * When an item's countdown reaches zero, subType 1 becomes 3, which changes its buttons and
     * status text.
     */
    public final void tickItems()
    {
        if(itemList != null)
        {
            for(int i = 0; i < itemList.size(); i++)
            {
                Item item;
                (item = (Item)itemList.elementAt(i)).slotState.tick();
                if(item.slotState.remaining <= 0 && item.subType == 1)
                    item.subType = 3;
            }

        }
        scroller.animateScroll();
        if(selectedItem != null)
        {
            advanceHintTimer();
            // If the selected item became hidden, the current index is selected again so that
            // selectedItem points to whatever row now sits there.
            if(selectedItem.hidden)
            {
                selectedItem = null;
                selectCurrent();
            }
        }
    }

    /**
     * Counts five calls after a selection change, then marks the selection settled and places the
     * hint once; while settled, the counter stays at zero for the next change.
     */
    public final void advanceHintTimer()
    {
        if(!settled)
        {
            settleTicks++;
            if(settleTicks >= 5)
            {
                settled = true;
                showHint();
            }
        } else
        {
            settleTicks = 0;
        }
    }

    public final void handleKeys()
    {
        // Keys 0 and 2 only set state flag 0 and are consumed, so the base handler does not see
        // them.
        if(GameState.isKeyPressed(0) || GameState.isKeyPressed(2))
        {
            NavigableScreen.setStateFlag((byte)0);
            GameState.clearKey(0);
            GameState.clearKey(2);
        }
        boolean flag = false;
        int i = super.selected;
        if(GameState.isKeyPressed(1))
        {
            super.selected--;
            GameState.clearKey(1);
            flag = true;
        } else
        if(GameState.isKeyPressed(3))
        {
            super.selected++;
            GameState.clearKey(3);
            flag = true;
        }
        if(itemList == null)
            super.selected = -1;
        else
        if(flag)
        {
            // Clamps to the last index so that stepping past either end does not select a missing
            // row.
            super.selected = Widget.clampIndex(super.selected, itemList.size() - 1, false);
            if(i != super.selected && super.selected >= 0)
            {
                if(GameState.isKeyNavigation())
                {
                    // Centres the selected row in the view; e.g. row 5 with rowHeight 44 and
                    // height 300 targets 220-150+22 = 92. Row 0 gets no half-row term.
                    int j = (super.selected * rowHeight - height / 2) + (super.selected <= 0 ? 0 : rowHeight / 2);
                    scroller.setTargetOffset(j);
                }
                selectCurrent();
                settled = false;
            }
        }
        super.handleKeys();
        refreshNavigation();
    }

    public final void updateFrame()
    {
        scroller.updateVerticalDrag();
        if(GameState.pointerPressed && itemList != null && itemList.size() > 0 && GameState.isPointerIn(x, y, width, height))
        {
            int i;
            // Turns the touch y into a row index; e.g. pointerY 200, y 50, bottomInset 10 and
            // offset 44 give 184/44 = row 4. Touching the row already selected keeps the settled
            // state.
            if((i = (GameState.pointerY - y - bottomInset + scroller.offset) / rowHeight) == super.selected)
                super.selected = i;
            else
            {
                super.selected = i;
                selectCurrent();
            }
            // Consumes the press so that other handlers do not also react to it.
            GameState.pointerPressed = false;
        }
        if(viewList != null)
        {
            for(int j = 0; j < viewList.size(); j++)
            {
                Button button;
                (button = (Button)viewList.elementAt(j)).update();
            }

        }
        if(settled && hintLabel != null)
            hintLabel.update();
        super.updateFrame();
    }

    public final void showHint()
    {
        // Puts the tooltip to the right of the slot column.
        positionTooltip(selectedItem, x + ActorBase.slotWidth + 24, y + 2);
        if(GameState.touchMode)
        {
            MapItemPanel itempanel = this;
            InventoryTab.previewLevel = 0;
            // The upgrade hint is offered only for a type-3 item owned by this player or with no
            // owner id above zero; otherwise the hint is parked off screen at -50,-50.
            if(itempanel.selectedItem == null || itempanel.selectedItem.type != 3 || itempanel.selectedItem.ownerId != ((Player)GameScreen.mainPlayer).playerId && itempanel.selectedItem.ownerId > 0)
            {
                if(itempanel.hintLabel != null)
                    itempanel.hintLabel.place(-50, -50, Widget.hintAnchor, "");
                return;
            }
            Item item = (Item)((Player)GameScreen.mainPlayer).items.get((new StringBuffer()).append(itempanel.selectedItem.linkedId).toString());
            if(itempanel.selectedItem.plusLevel != item.plusLevel)
            {
                itempanel.hintLabel = new Button(Strings.hintText, 8, 0, itempanel);
                // k is the tooltip's visible height after its own scroll, so the hint sits near
                // its bottom-right corner.
                int k = itempanel.selectedItem.panelHeight - itempanel.selectedItem.scrollOffset;
                itempanel.hintLabel.place(((ActorBase) (itempanel)).baseX + itempanel.selectedItem.panelWidth - 10, itempanel.baseY + k - 10, Widget.hintAnchor, (new StringBuffer("  +")).append(item.plusLevel).toString());
            } else
            {
                itempanel.hintLabel.place(-50, -50, Widget.hintAnchor, "");
            }
        }
    }

    /**
     * Replaces an existing selection with the item at the current index and restarts the settle
     * delay; nothing changes when nothing is selected yet.
     */
    public final void syncSelection()
    {
        if(itemList == null)
            return;
        Item item;
        if((item = (Item)itemList.elementAt(super.selected)) == null || selectedItem == null || item == selectedItem)
            return;
        selectedItem = item;
        settled = false;
    }

    /**
     * Every selection change passes through here: it clamps the index, loads the item, relays out
     * type-3 buttons and rebuilds the preview diff at the base level.
     */
    private void selectCurrent()
    {
        if(itemList == null)
            return;
        settled = false;
        super.selected = Widget.clampIndex(super.selected, itemList.size() - 1, false);
        selectedItem = (Item)itemList.elementAt(super.selected);
        if(type == 3)
            updateViewLayout();
        previewList = Item.buildUpgradeDiff(selectedItem);
    }

    /**
     * Clears the old buttons and nav links, then adds buttons by subType: 1 gets the action
     * button; 0, 3 or 4 get the centre button plus the third one for item type 3; 2 gets only the
     * centre button.
     */
    private void updateViewLayout()
    {
        if(type != 3)
            return;
        viewList.removeAllElements();
        if(!GameState.touchMode)
        {
            ((Widget) (this)).leftNav = null;
            ((Widget) (this)).upNav = null;
            backNav = null;
        }
        if(selectedItem == null)
            return;
        if(selectedItem.subType == 1)
        {
            viewList.addElement(actionLabel);
            if(!GameState.touchMode)
                ((Widget) (this)).upNav = actionLabel;
            ((Widget) (this)).rightNav = actionLabel;
        }
        if(selectedItem.subType == 0 || selectedItem.subType == 3 || selectedItem.subType == 4)
        {
            viewList.addElement(centerLabel);
            if(selectedItem.type == 3)
                viewList.addElement(thirdLabel);
            if(!GameState.touchMode)
            {
                if(selectedItem.type == 3)
                    ((Widget) (this)).upNav = thirdLabel;
                ((Widget) (this)).leftNav = centerLabel;
            }
            if(selectedItem.type == 3)
                ((Widget) (this)).rightNav = thirdLabel;
            ((Widget) (this)).downNav = centerLabel;
        }
        if(selectedItem.subType == 2)
        {
            viewList.addElement(centerLabel);
            if(!GameState.touchMode)
                ((Widget) (this)).leftNav = centerLabel;
            ((Widget) (this)).downNav = centerLabel;
        }
    }

    /**
     * The scroll range is recomputed for the new row count. Selection and button layout are
     * refreshed only when this panel is the host's current tab.
     */
    public final void setItemList(ObjectList objectlist)
    {
        itemList = objectlist;
        int i = 0;
        if(itemList != null)
            i = itemList.size();
        int j = i * rowHeight - height + bottomInset * 3;
        scroller = new ScrollDragger(x, y, width, height, 0, 0, j, true);
        buildViews();
        if(this == host.currentTab)
        {
            refreshSelection();
            updateViewLayout();
        }
    }

    /**
     * Null means the panel shows the empty-list text and only the empty button.
     */
    private ObjectList itemList;
    private ScrollDragger scroller;
    private Item selectedItem;
    private ObjectList viewList;
    /**
     * The diff rows that drawItemTooltip shows under the selected item.
     */
    private ObjectList previewList;
    private Button leftLabel;
    private Button rightLabel;
    private Button thirdLabel;
    private Button centerLabel;
    private Button emptyLabel;
    private Button actionLabel;
    private Button hintLabel;
    private TabbedScreen host;
}
