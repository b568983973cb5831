/*
 * Shows a scrolling list of ranked entries whose buttons, option menu and row drawing depend on
 * the layout mode. The key or tap menu built in onCancel, and the rank list opened by
 * rebuildLevelList, send their choices back through onAction by numeric action id. Ids 12 and 13
 * ask the network for the neighbouring level. Id 16 swaps ranks locally, and id 17 sorts the
 * entries, sends them and closes the screen. renderHeader, renderRow and renderItem draw the
 * frame, the selection bar and each row. Every animated row image steps through one frame counter
 * that all rows share.
 */
package game5;

public final class EquipSlotScreen
extends ScrollMenu2 {
    private MenuItem upButton,
                     downButton,
                     equipButton,
                     confirmButton2,
                     removeButton;
    /**
     * Zero-based current level: the header shows it plus one, and the up and down actions send it
     * plus or minus one.
     */
    private byte level;
    
    public static EquipSlotScreen instance; /* static field */
    /**
     * Tick at which the shared frame last advanced; renderItem compares Game.frameTick against it
     * to pace the animation.
     */
    private int lastTick = 0; // previous animation tick
    /**
     * One counter for every animated row image, so all animated rows in the list advance together
     * rather than each keeping its own frame.
     */
    private int frame = 0; // current animation frame

    static {
        // Registers the class id before cinitclone sets up static state; clears is the matching
        // teardown.
        Static.regClass(51);
        cinitclone();
    }

    public EquipSlotScreen(byte mode, ObjectList items, String 
    headerLabel, byte curLevel) {
        super(mode, items, headerLabel, 200, 180);
        this.level = curLevel;
        // The second argument of each button is the action id that onAction receives when it is
        // pressed: 12 up, 13 down, 14 equip, 15 rank list, 17 sort and send.
        upButton = new MenuItem(Strings.aS, 12, this);
        downButton = new MenuItem(Strings.aT, 13, this);
        equipButton = new MenuItem(Strings.aR, 14, this);
        confirmButton2 = new MenuItem(Strings.he, 15, this);
        removeButton = new MenuItem(Strings.aA, 17, this);
        // In touch mode the close button is moved to the panel's top-right corner and becomes the
        // focused button.
        if(Game.touchMode) {
            closeButton.place(super.originX + 20
            + super.cellWidth - 34, super.originY - 10, Align.closeIcon, "");
            super.focusButton = super.closeButton;
        }
        // Mode 15 is the ranking layout: its button list is rebuilt from scratch with close, then
        // confirm (keys only), then remove, replacing whatever the superclass added. In touch mode
        // only close and remove are listed, because tapping a row already opens the rank list
        // through onChoose.
        if(mode == 15) {
            confirmButton2 = Assets.placeButton(confirmButton2, 0);
            removeButton = Assets.placeButton(removeButton, 1);
            super.secondaryButton = confirmButton2;
            super.primaryButton = removeButton;
            super.buttons.clear();
            super.buttons.add(super.closeButton);
            if(!Game.touchMode) {
                super.buttons.add(confirmButton2);
            }
            super.buttons.add(removeButton);            
        } else {
            // Other modes keep the superclass buttons and only lay them out, starting one line
            // height plus 12 down.
            layoutButtons(12 + Game.lineHeight, super.buttons);
        }
    }
    
    // Handles the menu commands; 16 swaps the selected entry's rank with the chosen one.
    public final void onAction(int actionId, int itemIndex) {
        // Cases 12, 13 and 14 return without calling super.onAction; all other ids, including
        // unknown ones, reach it after the switch.
        switch(actionId) {
            default:
                break;

            case 12: // up button
                Network.getInstance().sendAction((byte)3, super.layoutType,
                (byte)(level + 1));
                return;

            case 13: // down button
                Network.getInstance().sendAction((byte)3, super.layoutType,
                (byte)(level - 1));
                return;
                
            case 14: // equip button
                // Opens the bag menu and marks the list as loading until new data replaces it.
                Game.currentScreen.menuBag.open();
                super.loading = true;
                return;
                
            case 15: // confirm button
                rebuildLevelList();
                break;
                
            case 16: // rank chosen from the list
                // Swaps ranks: if the selected entry has rank 2 and rank 0 is chosen, the entry
                // holding rank 0 gets 2 and the selected one gets 0. Choosing the selected entry's
                // own rank leaves everything unchanged.
                if(super.selected != null) {
                    int swapRank = super.selected.rank;
                    for(int i = 0; i < super.entries.size(); i++) {
                        Item2 item;
                        if((item = (Item2)super.entries.get(i)).rank == itemIndex)
                            item.rank = swapRank;
                    }
                    super.selected.rank = itemIndex;
                }
                break;
                
            case 17: // sort and send the entries
                // Entries are put in rank order before being sent as action 6, and the screen then
                // closes itself through its close button.
                GameMath.sortEntries(super.entries);
                Network.getInstance().sendAction((byte)6, super.entries);
                super.closeButton.activate();
                break;
        }
        super.onAction(actionId, itemIndex);
    }
    
    /**
     * Builds one option per entry, labelled from 1 but carrying the zero-based index j as its item
     * index, so a three-entry list offers ranks 0 to 2 to case 16. Nothing opens when no entry is
     * selected.
     */
    private void rebuildLevelList() {
        if(super.selected != null) {
            ObjectList levels = new ObjectList();
            int i = super.entries.size();
            for(int j = 0; j < i; j++)
                levels.add(new MenuItem((new StringBuffer(String.valueOf(Strings.hf))).append(j + 1).toString(), 16, j, this));

            Game.dialogs.showList(levels, 2, Strings.he);
        }
    }

    // Shows the actions for the selected entry.
    public final void onChoose() {
        // An empty list has nothing to choose; otherwise the entry under the cursor becomes the
        // selection used by the later actions.
        if(super.entries.size() == 0)
            return;
        super.selected = (Item2)super.entries.get(super.selectedIndex);
        // In the ranking layout, choosing a row goes straight to the rank list instead of a menu.
        if(super.layoutType == 15) {
            rebuildLevelList();
            return;
        }
        // Entries owned by the local player get no menu here.
        if(super.selected != null
        && super.selected.ownerId != ((Actor)GameScreen.gameState).selfId) {
            ObjectList menuItems = new ObjectList();
            // The action button is offered only for stateFlag 1 and the back button only in layout
            // 2; an empty menu is not shown.
            if(super.selected.stateFlag == 1)
                menuItems.add(super.actionButton);
            if(super.layoutType == 2)
                menuItems.add(super.backButton);
            if(menuItems.size() > 0)
                Game.hudMenu.showMenu(menuItems, 2, super.selected.slotName);
        }
    }

    /**
     * Builds the options menu for the current layout. Unlike onChoose, it shows the menu even when
     * it ends up empty, titled with the default string.
     */
    public final void onCancel() {
        ObjectList menuItems = new ObjectList();
        String menuTitle = Strings.h;
        if(super.entries.size() > 0) {
            super.selected = (Item2)super.entries.get(super.selectedIndex);
            // With keys the action button leads the menu and the title becomes the entry's name;
            // touch mode keeps the default title.
            if(super.selected != null && !Game.touchMode) {
                menuItems.add(super.actionButton);
                menuTitle = super.selected.slotName;
            }
        }
        // Layouts in this group page between levels, so they get the up and down buttons; layouts
        // 2 and 15 get their own buttons instead.
        if(super.layoutType == 7 || super.layoutType == 6 || super.layoutType == 4
        || super.layoutType == 11 || super.layoutType == 12 || super.layoutType == 13
        || super.layoutType == 14 || super.layoutType == 17 || super.layoutType == 16) {
            menuItems.add(upButton);
            menuItems.add(downButton);
        } else if(super.layoutType == 2) {
            menuItems.add(equipButton);
            if(!Game.touchMode)
                menuItems.add(super.backButton);
        } else if(super.layoutType == 15)
            menuItems.add(confirmButton2);
        Game.hudMenu.showMenu(menuItems, 2, menuTitle);
    }

    public final void renderItem(Painter c, Item2 item, int x, int y, int width, int h1) {
        // Draws one entry with its rank, image or icon, name and label.
        if(item == null)
            return;

        // draw background
        c.setColor(-4942486);
        // Outer boxes: a 28-wide rank cell, then after a 4-pixel gap a name cell 92 pixels
        // narrower than the list cell. The inner fills below are inset by one pixel.
        c.fillRect(x, y - 1, 28, 29);
        c.fillRect(x + 32, y - 1, super.cellWidth - 32 - 60, 29);

        // draw inner boxes
        c.setColor(-7373732);
        c.fillRect(x + 1, y, 26, 27);
        c.fillRect(x + 32 + 1, y, super.cellWidth - 34 - 60, 27);

        // draw rank
        int py = y;
        int px = x;
        { Item2 it = item; Painter pc = c; EquipSlotScreen self = this;
        // In the ranking layout, ranks are always shown as 1-based numbers.
        if(EquipSlotScreen.this.layoutType == 15) {
            TextRenderer.plainFont.drawString(pc, (new StringBuffer(String.valueOf(it.rank + 1)))
                    .toString(), px + 14, py + 8, 2);
        } else if(it.rank < 10) {
            // The rank icon sheet loads on first use, so that first row draws no icon until the
            // next frame. Ranks 0 to 2 have their own frames and ranks 3 to 9 share frame 3. Rank
            // 5 uses frame 3, and rank 12 falls through to the number "13".
            if(Assets.rankIcons == null)
                Assets.rankIcons = new TiledImage(Image.load("/interface/icontop.png"),
                24, 24);
            else if(it.rank < 3)
                Assets.rankIcons.drawFrame(it.rank, px + 14, py + 14,
                0, 3, pc);
            else
                Assets.rankIcons.drawFrame(3, px + 14, py + 14,
                0, 3, pc);
        } else {
            TextRenderer.plainFont.drawString(pc, (new StringBuffer(String.valueOf(it.rank + 1)))
                    .toString(), px + 14, py + 8, 2);
        }
        } x += 32;
        // Tier layouts draw the image found by extraSlots; a row whose image is missing still gets
        // its name and label.
        if(isTierType(super.layoutType)) {
            ImageData imageRef;
            int animSpeed;
            if((imageRef = ItemDef.find(item.extraSlots)) != null
            && imageRef.image != null) {
                // A frame count of -1 means the image data is not loaded yet.
                if(imageRef.frameCount == -1)
                    imageRef.load();
                // Animation frames are square and stacked vertically, so frame i starts at i *
                // frameSize in the strip.
                if(imageRef.frameCount <= 1) {
                    c.drawImage(imageRef.image, x + 10, y + 8, 3);
                } else {
                    // The last frame holds for more than 15 ticks and the others for more than 3.
                    // With 4 frames, frame 3 waits before wrapping back to 0.
                    if(frame >= imageRef.frameCount - 1)
                        animSpeed = 15;
                    else
                        animSpeed = 3;
                    // The absolute difference lets a tick counter that has fallen below lastTick
                    // still count as elapsed time.
                    if(GameMath.abs(Game.frameTick - lastTick) > animSpeed) {
                        frame++;
                        if(frame >= imageRef.frameCount)
                            frame = 0;
                        lastTick = Game.frameTick;
                    }
                    // The modulo keeps the shared counter in range when this image has fewer
                    // frames than the one that advanced it.
                    c.drawRegion(imageRef.image, 0,
                    (frame % imageRef.frameCount) * imageRef.frameSize, imageRef.frameSize,
                    imageRef.frameSize, 0, x + 10, y + 8, 3);
                }
            }
            TextRenderer.textFont.drawString(c, item.slotName, x + 20, y + 2, 0);
            TextRenderer.smallFont.drawString(c, item.label, x + 2, y + 1
            + Game.fontAscent, 0);
            return;
        }
        // The ranking layout centres its name and label (anchor 2) in the name cell and draws no
        // stats.
        if(super.layoutType == 15) {
            String itemName = item.slotName;
            if(item.highlighted)
                Assets.drawBold(c, itemName, x + 31 + 20, y, 2, 0, 7);
            else
                TextRenderer.textFont.drawString(c, itemName, x + 30 + 20, y, 2);
            TextRenderer.smallFont.drawString(c, item.label, x + 25 + 25, y + Game.fontAscent, 2);
            return;
        }
        String itemName = item.slotName;
        // The default layout picks the icon frame by stateFlag, then draws the name (bold when
        // highlighted), the label, and the three stats below.
        Assets.itemIcons.drawFrame(item.stateFlag, x + 25, y + 5, 0,
        3, c);
        if(item.highlighted)
            Assets.drawBold(c, itemName, x + 31, y, 0, 0, 7);
        else
            TextRenderer.textFont.drawString(c, itemName, x + 30, y, 0);
        TextRenderer.smallFont.drawString(c, item.label, x + 25, y + Game.fontAscent, 0);
        Actor.drawStats(c, item.statA, item.statB, item.statC, x + 10,
        y + super.spacing / 2 + 32, 0);
    }

    // Draws the header box (header label + level label).
    public final void renderHeader(Painter c) {
        // The frame starts 20 pixels above originY to make room for the centred title.
        Assets.drawFrame(c, super.originX, super.originY - 20,
        super.cellWidth, super.cellHeight + 20, 1);
        TextRenderer.titleFont.drawString(c, header, super.originX + super.cellWidth / 2,
        super.originY + Game.lineHeight / 2 + 3, 2);
        // The ranking layout has no level, so the 1-based level line is skipped.
        if(super.layoutType == 15)
            return;
        TextRenderer.textFont.drawString(c, (new StringBuffer(String.valueOf(Strings.fI)))
        .append(level + 1).toString(), super.originX + super.cellWidth / 2,
        super.originY + super.cellHeight - Game.lineHeight / 2 - 20, 2);
    }

    /**
     * The selection bar sits at selectedIndex * spacing, with two rectangles that line up with
     * renderItem's rank cell and name cell.
     */
    public final void renderRow(Painter c, int x, int y, int width) {
        c.setColor(-4840926);
        c.fillRect(x, y + super.selectedIndex * super.spacing, 29, 30);
        c.fillRect(x + 31, y + super.selectedIndex * super.spacing,
        super.cellWidth - 32 - 60 + 1, 30);
    }
    
    // Layout types whose entries are drawn with an item image
    public static boolean isTierType(byte layoutType) {
        if(layoutType == 6 || layoutType == 11 || layoutType == 12 ||
            layoutType == 14 || layoutType == 13)
            return true;
        return false;
    }
    public static void cinitclone() {} /* static initializer */

    public static void clears() { /* static destructor */
        // Drops the static instance reference on teardown.
        instance = null;
    }
}
