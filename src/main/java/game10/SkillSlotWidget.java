/*
 * Shows a list of Friend rows whose buttons, drawing and actions depend on itemType. In type 15
 * each row shows a one-based slot number: confirm opens a popup of slot positions, picking one
 * swaps slots with the row holding it, and the detail action sorts the list and sends it. Other
 * types draw icon-sheet frames or numbers, and their increase/decrease actions send the widget's
 * level plus or minus one through Dispatcher. Skill types (see isSkillType) draw an animated image
 * per row, timed by fields shared across every row drawn.
 */
package game10;

public final class SkillSlotWidget extends ScrollMenu {

    private MenuButton increaseButton;
    private MenuButton decreaseButton;
    private MenuButton useButton;
    private MenuButton actionButton;
    private MenuButton detailButton;
    /**
     * Zero-based level. The title shows it as level+1, and actions 12 and 13 send level+1 and
     * level-1.
     */
    private byte level;
    public static SkillSlotWidget current;

    /**
     * These two fields belong to the widget, not to each row, so all animated rows advance one
     * shared frame counter.
     */
    private int lastTickTime = 0;
    private int frameIndex = 0;

    static {
        // Registers the class under 51, then runs cinitclone, which is empty here.
        Static.regClass(51);
        cinitclone();
    }

    public SkillSlotWidget(byte type, ObjectList items, String title, byte level) {
        super(type, items, title, 200, 180);
        this.level = level;
        // The number given to each button is the action code that onAction receives when the
        // button fires.
        increaseButton = new MenuButton(Strings.increaseLabel, 12, this);
        decreaseButton = new MenuButton(Strings.decreaseLabel, 13, this);
        useButton = new MenuButton(Strings.useLabel, 14, this);
        actionButton = new MenuButton(Strings.actionLabel, 15, this);
        detailButton = new MenuButton(Strings.detailLabel, 17, this);
        if (GameState2.touchMode) {
            // In touch mode the confirm button moves to x = originX + itemWidth - 14, 10 px above
            // originY, and is drawn with the shared button sprite and no text.
            confirmButton.setBounds(this.originX + 20 + itemWidth - 34, originY - 10, Component.buttonSprite, "");
            defaultFocus = confirmButton;
        }
        if (type == 15) {
            // Type 15 rebinds action and detail to slots 0 and 1 and replaces the inherited button
            // list: confirm, then action (keys only), then detail.
            actionButton = Assets.bindSlot(actionButton, 0);
            detailButton = Assets.bindSlot(detailButton, 1);
            rightFocus = actionButton;
            leftFocus = detailButton;
            super.buttons.clear();
            super.buttons.add(confirmButton);
            if (!GameState2.touchMode) {
                super.buttons.add(actionButton);
            }
            super.buttons.add(detailButton);
        } else {
            // Other types keep the inherited buttons and lay them out in a row 12 + fontHeight
            // down.
            layoutRow(12 + GameState2.fontHeight, super.buttons);
        }
    }

    @Override
    public final void onAction(int action, int data) {
        // Cases 12–14 return without reaching super.onAction. Cases 15–17 and any other code fall
        // through to it.
        switch (action) {
            case 12:
                // Message 3 carries the item type and the requested level, both narrowed to byte.
                Dispatcher.getInstance().send((byte) 3, (byte) this.itemType, (byte) (this.level + 1));
                return;
            case 13:
                Dispatcher.getInstance().send((byte) 3, (byte) this.itemType, (byte) (this.level - 1));
                return;
            case 14:
                GameState2.mainScreen.itemPanel.refresh();
                showEmpty = true;
                return;
            case 15:
                buildSlotMenu();
                break;
            case 16:
                // swap slots with whichever entry currently holds the chosen slot
                if (selectedItem != null) {
                    int oldSlot = selectedItem.slot;
                    // For example, if the selected row holds slot 2 and slot 0 is chosen, the row
                    // holding 0 gets 2 and the selected row gets 0. If no row holds the chosen
                    // slot, only the selected row changes.
                    for (int i = 0; i < itemList.size(); i++) {
                        Friend friend = (Friend) itemList.get(i);
                        if (friend.slot == data) {
                            friend.slot = oldSlot;
                        }
                    }
                    selectedItem.slot = data;
                }
                break;
            case 17:
                // The rows are reordered by GameMath.sortPlayers before message 6 sends the whole
                // list, then confirm is triggered.
                GameMath.sortPlayers(itemList);
                Dispatcher.getInstance().send((byte) 6, itemList);
                confirmButton.activate();
                break;
        }
        super.onAction(action, data);
    }

    private void buildSlotMenu() {
        // Nothing opens without a selected row, because action 16 swaps relative to it.
        if (selectedItem == null) {
            return;
        }
        ObjectList options = new ObjectList();
        int count = itemList.size();
        for (int i = 0; i < count; i++) {
            // Option i is labeled levelPrefix plus i+1 and carries action 16 with data i, so
            // choosing it sends zero-based slot i back to onAction.
            options.add(new MenuButton(new StringBuffer(String.valueOf(Strings.levelPrefix)).append(i + 1).toString(), 16, i, this));
        }
        GameState2.popupManager.showPopup(options, 2, Strings.actionLabel);
    }

    @Override
    public final void confirm() {
        // An empty list leaves selectedItem unchanged and shows nothing.
        if (itemList.size() == 0) {
            return;
        }
        selectedItem = (Friend) itemList.get(selectedIndex);
        if (itemType == 15) {
            buildSlotMenu();
            return;
        }
        // Only rows owned by another player get a bar: info when iconFrame is 1, and extra in type
        // 2. The bar appears only if at least one button was added.
        if (selectedItem != null && selectedItem.ownerId != ((Actor2) GameScreen.world).playerId) {
            ObjectList items = new ObjectList();
            if (selectedItem.iconFrame == 1) {
                items.add(infoButton);
            }
            if (itemType == 2) {
                items.add(extraButton);
            }
            if (items.size() > 0) {
                GameState2.actionBar.showBar(items, 2, selectedItem.name);
            }
        }
    }

    @Override
    public final void cancel() {
        // Builds the action bar for the current row. Unlike confirm, this bar is shown even when
        // it ends up empty, with emptyText as its title.
        ObjectList items = new ObjectList();
        String title = Strings.emptyText;
        if (itemList.size() > 0) {
            selectedItem = (Friend) itemList.get(selectedIndex);
            // Info and the row name as title are added only with keys. In touch mode the title
            // stays emptyText.
            if (selectedItem != null && !GameState2.touchMode) {
                items.add(infoButton);
                title = selectedItem.name;
            }
        }
        // Every skill type from isSkillType is in this list, plus 4, 7, 16 and 17.
        if (itemType == 7 || itemType == 6 || itemType == 4 || itemType == 11 || itemType == 12 
                || itemType == 13 || itemType == 14 || itemType == 17 || itemType == 16) {
            items.add(increaseButton);
            items.add(decreaseButton);
        } else if (itemType == 2) {
            items.add(useButton);
            if (!GameState2.touchMode) {
                items.add(extraButton);
            }
        } else if (itemType == 15) {
            items.add(actionButton);
        }
        GameState2.actionBar.showBar(items, 2, title);
    }

    @Override
    public final void drawRow(Painter g, Friend item, int x, int y, int selected, int rowIdx) {
        if (item == null) return;
        
        // Each row gets two bordered boxes: a 28-px index cell and a name cell that stops 60 px
        // short of itemWidth. Each inner fill is inset by one pixel.
        g.setColor(-4942486);
        g.fillRect(x, y - 1, 28, 29);
        g.fillRect(x + 32, y - 1, itemWidth - 32 - 60, 29);
        g.setColor(-7373732);
        g.fillRect(x + 1, y, 26, 27);
        g.fillRect(x + 32 + 1, y, itemWidth - 34 - 60, 27);
        
        if (itemType == 15) {
            Fonts.numberRenderer.drawText(g, new StringBuffer(String.valueOf(item.slot + 1)).toString(), x + 14, y + 8, 2);
        } else {
            if (item.slot < 10) {
                // The icon sheet loads on first use. On the call that loads it, that row draws no
                // icon.
                if (Assets.topIcons == null) {
                    Assets.topIcons = new SpriteSheet(Image.load("/interface/icontop.png"), 24, 24);
                } else if (item.slot < 3) {
                    Assets.topIcons.drawFrame(item.slot, x + 14, y + 14, 0, 3, g);
                } else {
                    Assets.topIcons.drawFrame(3, x + 14, y + 14, 0, 3, g);
                }
            } else {
                Fonts.numberRenderer.drawText(g, new StringBuffer(String.valueOf(item.slot + 1)).toString(), x + 14, y + 8, 2);
            }
        }
        
        // From here on, x is the left edge of the name cell.
        x += 32;
        
        if (isSkillType(itemType)) {
            LoadResult potionImage = PotionData.find(item.potionId);
            if (potionImage != null && potionImage.image != null) {
                // A frame count of -1 marks an image that is not loaded yet, so it loads before
                // the frame count is read.
                if (potionImage.frames == -1) {
                    potionImage.load();
                }
                if (potionImage.frames <= 1) {
                    g.drawImage(potionImage.image, x + 10, y + 8, 3);
                } else {
                    // hold the last frame longer before looping
                    int threshold = (frameIndex >= potionImage.frames - 1) ? 15 : 3;
                    // A frame advances only after more than threshold ticks have passed. With 4
                    // frames, frames 0–2 last about 4 ticks each and frame 3 lasts about 16.
                    if (GameMath.abs(GameState2.currentTick - lastTickTime) > threshold) {
                        frameIndex++;
                        if (frameIndex >= potionImage.frames) {
                            frameIndex = 0;
                        }
                        lastTickTime = GameState2.currentTick;
                    }
                    // Frames are stacked vertically, so frame k starts at y = frameSize * k within
                    // the image.
                    g.drawRegion(potionImage.image, 0, potionImage.frameSize * (frameIndex % potionImage.frames), potionImage.frameSize, potionImage.frameSize, 0, x + 10, y + 8, 3);
                }
            }
            Fonts.TextRenderer.drawText(g, item.name, x + 10 + 10, y + 2, 0);
            Fonts.valueRenderer.drawText(g, item.value, x + 2, y + 1 + GameState2.fontBaseline, 0);
            return;
        }
        
        // Type 15 centres the name and value (anchor 2). A highlighted row gets shadow text
        // shifted one pixel right.
        if (itemType == 15) {
            String name = item.name;
            if (item.highlighted) {
                Assets.drawShadowText(g, name, x + 31 + 20, y, 2, 0, 7);
            } else {
                Fonts.TextRenderer.drawText(g, name, x + 30 + 20, y, 2);
            }
            Fonts.valueRenderer.drawText(g, item.value, x + 25 + 25, y + GameState2.fontBaseline, 2);
        } else {
            String name = item.name;
            Assets.frameSprites.drawFrame(item.iconFrame, x + 10 + 15, y + 5, 0, 3, g);
            if (item.highlighted) {
                Assets.drawShadowText(g, name, x + 31, y, 0, 0, 7);
            } else {
                Fonts.TextRenderer.drawText(g, name, x + 20 + 10, y, 0);
            }
            Fonts.valueRenderer.drawText(g, item.value, x + 10 + 15, y + GameState2.fontBaseline, 0);
            // The hp, mp and sp bars go below the row, spacing/2 + 32 px under its top.
            Actor2.drawBars(g, item.hp, item.mp, item.sp, x + 10, y + spacing / 2 + 32, 0);
        }
    }

    @Override
    public final void drawTitle(Painter g) {
        // The frame reaches 20 px above originY to hold the heading. Type 15 omits the level label
        // near the bottom.
        Assets.drawFrame(g, originX, originY - 20, itemWidth, itemHeight + 20, 1);
        Fonts.titleRenderer.drawText(g, heading, originX + itemWidth / 2, originY + GameState2.fontHeight / 2 + 3, 2);
        if (itemType != 15) {
            Fonts.TextRenderer.drawText(g, new StringBuffer(String.valueOf(Strings.levelLabel)).append(this.level + 1).toString(), originX + itemWidth / 2, originY + itemHeight - GameState2.fontHeight / 2 - 20, 2);
        }
    }

    @Override
    public final void drawCursor(Painter g, int x, int y, int x2) {
        g.setColor(-4840926);
        // The cursor is one pixel taller and wider than the row boxes, so it outlines the selected
        // row's two cells at selectedIndex * spacing.
        g.fillRect(x, y + selectedIndex * spacing, 29, 30);
        g.fillRect(x + 31, y + selectedIndex * spacing, itemWidth - 32 - 60 + 1, 30);
    }

    public static boolean isSkillType(byte itemType) {
        // Skill types draw a potion image and a name/value pair instead of frames and bars.
        return itemType == 6 || itemType == 11 || itemType == 12 || itemType == 14 || itemType == 13;
    }

    public static void cinitclone() {}

    public static void clears() {
        // Drops the static reference so it no longer holds a widget.
        current = null;
    }
}
