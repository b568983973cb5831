/*
 * Lists the player's skills that have unlockLevel 0 or more and kind 1 in a draggable column on
 * the left half of a panel. The right half shows two slot positions and a rate line. Keys or taps
 * move selectedIndex; selectSkill clamps it and restarts the name marquee. Confirming sends an
 * upgrade request for the selected skill, and cancel sends a request for the item in the shared
 * slot 0. draw shifts the list into place with clipList before it draws the rows. onUpdate
 * advances the scroller, the effect animations, the slots and the marquee once per frame.
 */
package game5;

public final class SkillUpgradeScreen
extends Character {
    private ObjectList skills = new ObjectList("ScreenUpgradeSkillDevil.vecSkill"); // skills list
    private int rowHeight = 34;
    private int textPadding = 5;
    /**
     * Placeholder with zero width; the constructor replaces it once halfWidth is known.
     */
    private ScrollState scrollState = new ScrollState(0);
    
    public static SkillUpgradeScreen instance; /* static field */

    static {
        Static.regClass(53);
        cinitclone();
    }

    public SkillUpgradeScreen() {
        super.titleSize = 9;
        super.title = Strings.fW;
        super.pendingState = 0;
        super.padding = 10;
        super.width = 290;
        super.height = 180;
        super.buttonWidth = 24;
        if(Game.touchMode)
            super.buttonWidth = 28;
        // The panel is capped at the screen width, and its height leaves two line heights free.
        // With a 200-pixel screen and 12-pixel lines, the height becomes 176.
        if(super.width > GameCanvas.screenWidth)
            super.width = GameCanvas.screenWidth;
        if(super.height > GameCanvas.screenHeight - (Game.lineHeight << 1))
            super.height = GameCanvas.screenHeight - (Game.lineHeight << 1);
        super.halfWidth = super.width / 2;
        // With the default height of 180 and padding of 10, the visible list height is 150.
        super.viewHeight = super.height - super.padding * 3;
        super.left = GameCanvas.halfWidth - super.width / 2;
        super.top = GameCanvas.halfHeight - super.height / 2 + 5;
        super.contentLeft = super.left + 5;
        super.labelY = super.top + 20;
        super.labelX = super.contentLeft + super.halfWidth + 4;
        skills.clear();
        int i = Player.skillList.size();
        for(int j = 0; j < i; j++) {
            SkillItem skill;
            if((skill = (SkillItem)Player.skillList.get(j)).unlockLevel >= 0
            && skill.kind == 1)
                skills.add(skill);
        }

        // Scroll limit is the list height minus the view plus 10: six skills give 6*34 - 150 + 10
        // = 64.
        super.scroller = new DragScroller(super.left, super.top + 30, super.width, super.viewHeight,
        0, 0, skills.size() * rowHeight - super.viewHeight + 10, true);
        // Action ids -1, 0 and 1 go to the close, upgrade and cancel cases of onAction.
        super.closeButton = new MenuItem(Strings.w,
        -1, this);
        super.confirmButton = new MenuItem(Strings.co, 0,
        this);
        super.cancelButton = new MenuItem(Strings.cl, 1,
        this);
        if(Game.touchMode) {
            super.cancelButton.place(super.left + super.halfWidth
            + (super.width - super.padding * 3 - super.halfWidth) / 2
            + super.buttonWidth / 2, super.top + super.height
            - MenuItem.buttonHeight / 2 - 5, null, super.cancelButton.text);
            super.closeButton.place(super.left + super.width - 15,
            super.top - 15 + 10 + 8, Align.closeIcon, "");
            super.confirmButton = Assets.placeButton(super.confirmButton, 1);
            super.buttons.add(super.closeButton);
            super.buttons.add(super.cancelButton);
            super.buttons.add(super.confirmButton);
            if(Game.isBossMap()) {
                super.initialFocus = super.closeButton;
                super.defaultFocus = super.confirmButton;
                super.alternateFocus = super.cancelButton;
            }
        } else {
            super.focusButton = super.closeButton;
            super.primaryButton = super.confirmButton;
            super.secondaryButton = super.cancelButton;
        }
        // Two slots share one row on the right half. With width 290, padding 10 and halfWidth 145,
        // the right area is 115 pixels. The first slot then sits 19 pixels into it and the second
        // sits 76 pixels further right.
        int itemX = super.left + super.halfWidth + (super.width - super.padding * 3 
        - super.halfWidth) / 6;
        int itemY = super.top + super.height / 2 - super.buttonWidth / 2;
        super.slotPos = PairArrayFactory.newPairArray(2, 2);
        super.slotPos[0][0] = itemX;
        super.slotPos[0][1] = itemY;
        super.slotPos[1][0] = itemX + (super.width - super.padding * 3 - super.halfWidth) / 6 * 4;
        super.slotPos[1][1] = itemY;
        // Marquee width is the text area to the right of a row's icon: 145 - 34 - 10 = 101 for the
        // default panel.
        scrollState = new ScrollState(super.halfWidth - rowHeight - 10);
        reset();
    }

    public final void reset() {
        // Character.slots is static, so this clears the slots for every Character screen and sizes
        // the array to this screen's two slot positions.
        Character.slots = new ItemEntry[super.slotPos.length];
    }

    public final void onAction(int actionId, int itemIndex) {
        switch(actionId) {
            case -1: // close button
                if(previousScreen != null) {
                    previousScreen.show(previousScreen.previousScreen);
                    return;
                } else {
                    Game.currentScreen.resume();
                    return;
                }

            case 0: // upgrade skill
                // selectedIndex is -1 after a tap outside the rows, so the request is sent only
                // for a real row.
                if(selectedIndex < 0 || selectedIndex >= skills.size())
                    return;
                ItemEntry skillItem;
                skillItem = (SkillItem)skills.get(selectedIndex);
                Network.getInstance().sendRequest((byte)9, skillItem.itemId, (byte)104, (short)0);
                return;
                
            case 1: // cancel upgrade
                // Sent only when slot 0 holds an item; it sends that item's id and category.
                if(Character.slots[0] != null)
                    Network.getInstance().sendRequest((byte)12, Character.slots[0].itemId,
                    Character.slots[0].category, (short)0);
                break;
        }
    }

    public final void draw(Painter c) {
        if(previousScreen != null)
            previousScreen.draw(c);
        Game.drawBackground(c);
        drawPanel(c);
        clipList(c);
        Painter c1 = c;
        SkillUpgradeScreen self = this;
        int x = self.textPadding;
        int x0 = 0;
        int y = 0;
        // Visible rows are computed with one row of margin on each side. With offset 100 and
        // viewHeight 150, rows 1 to 7 are drawn.
        int i = self.scroller.offset / self.rowHeight - 1;
        int endIndex = self.viewHeight / self.rowHeight + 2 + i;
        // The selection highlight is painted before the rows, so icons and text sit on top of it.
        if(self.selectedIndex >= 0 && self.selectedIndex < self.skills.size()) {
            Painter c2 = c1;
            SkillUpgradeScreen self1 = self;
            c2.setColor(-2047864);
            c2.fillRect(self1.textPadding + 2, self1.selectedIndex * self1.rowHeight + 2, self1.halfWidth - 3, self1.rowHeight - 4);
            c2.fillRect(self1.textPadding + self1.halfWidth - 1, self1.selectedIndex * self1.rowHeight + 3, 1, self1.rowHeight - 5);
        }
        // After clipList, coordinates are relative to the list top, so row j starts at j *
        // rowHeight. x0 is advanced even for skipped rows to keep that true.
        for(int j = 0; j < self.skills.size(); j++) {
            if(j >= i && j <= endIndex) {
                SkillItem skill;
                String label = (skill = (SkillItem)self.skills.get(j)).baseName;
                skill.drawIcon(c1, x + self.rowHeight / 2, x0 + self.rowHeight / 2);
                // Only the first row draws a separator above itself; every row draws one below.
                if(j == 0) {
                    c1.setColor(-2243683);
                    c1.fillRect(x + 1, x0 - 1, self.halfWidth - 1, 2);
                    c1.fillRect(x + 1 + self.halfWidth - 1, x0, 1, 2);
                }
                c1.setColor(-2243683);
                c1.fillRect(x + 1, x0 + self.rowHeight - 1, self.halfWidth - 1, 2);
                c1.fillRect(x + 1 + self.halfWidth - 1, x0 + self.rowHeight, 1, 2);
                // Only the selected row scrolls its name, clipped to the marquee width and shifted
                // left by the marquee offset.
                if(self.selectedIndex == j
                && self.scrollState.scrolling) {
                    c1.setClip(x + self.rowHeight + self.textPadding, x0, self.scrollState.viewWidth, self.rowHeight);
                    TextRenderer.plainFont.drawString(c1, label, x + self.rowHeight
                    + self.textPadding - self.scrollState.offset, 
                    x0 + self.textPadding / 2 + 1, 0);
                    self.clipList(c1);
                } else {
                    TextRenderer.plainFont.drawString(c1, label, x + self.rowHeight
                    + self.textPadding, x0 + self.textPadding / 2 + 1,
                    0);
                }
                // Second line of each row: a prefix, then kindTag, " + ", tier and "%".
                TextRenderer.smallFont.drawString(c1, (new StringBuffer(String.valueOf(Strings.gd)))
                .append(skill.kindTag).append(" + ").append(skill.tier)
                .append("%").toString(), x + self.rowHeight + self.textPadding, x0 + self.textPadding / 2
                + Game.fontAscent + 1, 0);
            }
            x0 += self.rowHeight;
        }

        Game.drawBackground(c);
        ClientState.setScroll(c, -ClientState.offsetX + 8,
        -ClientState.offsetY + 3);
        drawButtons(c, -1);
        drawBanner(c);
        drawRate(c);
        MenuItem button;
        // In touch mode the buttons are drawn again at their stored positions.
        if(buttons != null && Game.touchTapped())
            for(int m = 0; m < buttons.size(); m++) {
                button = (MenuItem)buttons.get(m);
                button.drawAt(c, button.posX, button.posY);
            }

        drawHeader(c);
        ClientState.drawOverlay(c, GameCanvas.halfWidth - ClientState.stripWidth / 2,
        0 + GameScreen.cursorOffset, true, 0);
        drawButtons(c, 0);
    }

    public final void drawRate(Painter c) {
        TextRenderer.textFont.drawString(c, (new StringBuffer(String.valueOf(Strings.fp)))
        .append("50%").toString(),
        labelX, labelY, 0);
    }

    private void clipList(Painter c) {
        Game.drawBackground(c);
        // Clips to the left list panel and moves the origin to the list top minus the scroll
        // offset, so draw can place rows by index alone.
        c.setClip(super.left + 2, super.top + 20 + 2,
        super.halfWidth + 4, super.viewHeight - 1 - textPadding - 1 + 5);
        c.translate(super.left, super.top + 25);
        c.translate(0, -scroller.offset);
    }

    public final void onUpdate() {
        if(previousScreen != null)
            previousScreen.onUpdate();
        scroller.update();
        for(int i = 0; i < animations.size(); i++) {
            Actor2 effect;
            (effect = (Actor2)animations.get(i)).update();
            if(effect.done) {
                animations.remove(effect);
                i--;
            }
        }
        { SkillUpgradeScreen self = this; updateSlots(); }
        scrollState.tickScroll();
    }

    public final void refreshView() {
        updateSlots();
    }

    public final void handleInput() {
        // Input is ignored while a pending state is set.
        if(pendingState != 0)
            return;
        int inputHandled = 0;
        if(Game.isPressed(1)) {
            selectedIndex--;
            Game.consumeKey(1);
            inputHandled = 1;
        } else if(Game.isPressed(3)) {
            selectedIndex++;
            Game.consumeKey(3);
            inputHandled = 1;
        }
        if(inputHandled != 0) {
            // Scrolls so the selection sits near mid-view. Index 4 with viewHeight 150 gives 136 -
            // 75 + 17 = 78.
            int j = selectedIndex * rowHeight - viewHeight / 2;
            if(selectedIndex > 0)
                j += rowHeight / 2;
            scroller.setOffset(j);
            selectSkill();
        }
        handleButtons();
        onHide();
    }

    public final void selectSkill() {
        // Clamps the index to the last skill, then restarts the marquee so a long name scrolls
        // from its beginning.
        selectedIndex = Assets.clamp(selectedIndex, skills.size() - 1, false);
        if(selectedIndex >= 0 && selectedIndex < skills.size()) {
            ItemEntry skill;
            skill = (SkillItem)skills.get(selectedIndex);
            scrollState.startScroll(skill.baseName, TextRenderer.textFont);
        }
    }

    public final void handleTouch() {
        // Touch is ignored while a pending state is set, the same as key input.
        if(pendingState != 0)
            return;
        scroller.step();
        if(Game.inRect(super.left, super.top, halfWidth,
        viewHeight)) {
            // The row index comes from the tap height below labelY plus the scroll offset. A tap
            // 50 pixels below labelY at offset 0 picks row 1.
            int newIndex = ((Game.touchY - labelY) + scroller.offset)
            / rowHeight;
            if(newIndex >= 0 && newIndex < skills.size()) {
                Game.touchFlag = false;
                // Tapping the already selected row confirms it, which sends the upgrade request of
                // action 0.
                if(newIndex == selectedIndex)
                    confirmButton.activate();
                else {
                    skipTap = false;
                    selectedIndex = newIndex;
                    selectSkill();
                }
            } else {
                // A tap inside the panel but past the rows clears the selection.
                skipTap = false;
                selectedIndex = -1;
            }
        }
        if(buttons != null)
            for(int i = 0; i < buttons.size(); i++) {
                MenuItem button;
                (button = (MenuItem)buttons.get(i)).updateScrolled();
            }

        updateButtons();
    }
    
    public final void syncSkillStats() {
        // Copies kindTag and tier from the player's skill list to the matching row shown here, for
        // the item in slot 0. Nothing happens if the slot is empty or either list lacks that id.
        if(Character.slots[0] == null)
            return;
        ItemEntry playerSkill = null;
        int i = Player.skillList.size();
        for(int k = 0; k < i; k++) {
            ItemEntry skill;
            if((skill = (SkillItem)Player.skillList.get(k)).itemId == Character.slots[0].itemId) {
                playerSkill = skill;
                break;
            }
        }

        if(playerSkill == null)
            return;
        int j = skills.size();
        for(int l = 0; l < j; l++) {
            ItemEntry screenSkill;
            if((screenSkill = (SkillItem)skills.get(l)).itemId == Character.slots[0].itemId) {
                screenSkill.kindTag = playerSkill.kindTag;
                screenSkill.tier = playerSkill.tier;
                return;
            }
        }
    }
    public static void cinitclone() {} /* static initializer */

    public static void clears() { /* static destructor */
        instance = null;
    }
}
