/*
 * Shows one category's items as a scrolling list of rows, draws a detail tooltip for the selected
 * row, and turns button actions into Dispatcher commands that carry the category and the selected
 * item. setItems supplies the list and rebuilds the DragScroller and the buttons. selectItem
 * clamps selectedIndex, picks selectedItem and rebuilds itemDetails, and for category 3 it calls
 * layoutButtons, which chooses the visible buttons from the item's rareMark. tick advances each
 * item's pager and counts frames until the tooltip appears, while handleInput and update move the
 * selection by keys or by pointer. draw renders only the rows near the scroll position.
 */
package game10;

/**
 * 区分（type）ごとのアイテム一覧パネル。スクロール付きの一覧と、選択中アイテムに応じて
 * 組み替える操作ボタン群、強化段階の表示を切り替えるツールチップボタンを持つ。
 *
 * @see Component
 */
public final class ItemSelectPanel extends Component {

    // --- 区分（type）の値 ---

    static final byte TYPE_ITEM = 0;
    static final byte TYPE_TREASURE = 1;
    static final byte TYPE_GATHER = 2;
    /**
     * Only TYPE_GEAR gets its own button set and a layout that follows rareMark; every other
     * category shares the left/right pair.
     */
    static final byte TYPE_GEAR = 3;
    static final byte TYPE_SUB_POCKET = 4;
    static final byte TYPE_VAULT = 5;
    static final byte TYPE_POCKET = 6;

    /** 表示するアイテム一覧 */
    private ObjectList items;
    /** スクロール制御 */
    private DragScroller scroller;
    /** 選択中のアイテム */
    private Item selectedItem;
    /** 描画用: 選択中アイテムの詳細情報 */
    private ObjectList itemDetails = new ObjectList();
    /** 現在有効な操作ボタン */
    private ObjectList buttons = new ObjectList();
    /* コンポーネント */
    private MenuButton leftButton;
    /**
     * Created in buildButtons; which of them are live depends on whether a list exists and on the
     * category.
     */
    private MenuButton rightButton;
    private MenuButton secondaryButton;
    private MenuButton primaryButton;
    private MenuButton soloButton;
    private MenuButton tertiaryButton;
    /** ツールチップ上の強化段階切り替えボタン */
    private MenuButton tooltip;
    /**
     * Compared with host.activePanel in setItems to decide whether the selection is refreshed.
     */
    private TabScreen host;

    /**
     * 一覧パネルを構築する。区分ごとのアイコンとサイズを決め、スクロール制御を作ってボタンを組み立てる。
     *
     * @param title パネル見出し
     * @param items 使用されない（一覧は setItems で設定する）
     * @param host ホストとなる TabScreen
     * @param itemType 区分
     */
    public ItemSelectPanel(String title, ObjectList items, TabScreen host, byte itemType) {
        this.host = host;
        super.label = title;
        // items is always null at this point, whatever is passed, so the constructor builds the
        // scroller and buttons for the empty state until setItems is called.
        this.items = null;
        // type is inherited rather than declared here, and it is also the category byte sent with
        // every command.
        this.type = itemType;

        // 区分ごとのアイコンを選択
        if (this.type == ItemSelectPanel.TYPE_ITEM) {
            // A category outside 0–6 leaves iconIndex unchanged.
            super.iconIndex = 9;
        } else if (this.type == ItemSelectPanel.TYPE_TREASURE) {
            super.iconIndex = 10;
        } else if (this.type == ItemSelectPanel.TYPE_GATHER) {
            super.iconIndex = 11;
        } else if (this.type == ItemSelectPanel.TYPE_GEAR) {
            super.iconIndex = 7;
        } else if (this.type == ItemSelectPanel.TYPE_SUB_POCKET) {
            super.iconIndex = 0;
        } else if (this.type == ItemSelectPanel.TYPE_VAULT) {
            super.iconIndex = 12;
        } else if (this.type == ItemSelectPanel.TYPE_POCKET) {
            super.iconIndex = 13;
        }

        // アイコンサイズを決定
        super.iconSize = 28;
        // The large layout uses an icon size of 32 instead of 28.
        if (super.large) {
            super.iconSize = 32;
        }

        super.rowHeight = 44;

        // スクロール制御を作成
        int itemCount = 0;
        if (this.items != null) {
            itemCount = this.items.size();
        }
        // Scroll extent is the content height minus the viewport plus three paddings. With no
        // items, as here, it is simply padding*3-height, which is negative for any normal height.
        int totalHeight = itemCount * super.rowHeight - super.height + super.padding * 3;
        // The scroller receives x before it is recentred on the next line.
        this.scroller = new DragScroller(super.x, super.y,
                super.width, super.height, 0, 0,
                totalHeight, true);

        // Centres the panel on the host's content area and shifts it 10 right. For example,
        // originX 0, contentWidth 240 and width 200 give 0+120-100+10=30.
        super.x = host.originX + super.contentWidth / 2 - super.width / 2 + 10;

        // ボタン初期化
        refreshLayout();
        buildButtons();
    }

    /**
     * 操作ボタンを作り直す。一覧が無いときは単独ボタンのみ、区分 3 では専用の 3 ボタンを作り、
     * それ以外では左右 2 ボタンを作ってフォーカス移動先を設定する。
     */
    private void buildButtons() {
        // Each rebuild replaces the upgrade button with a new action-8 button, so its earlier text
        // and actionArg are not kept.
        this.tooltip = new MenuButton(Strings.upgradeText,
                8, this);

        // ボタンリセット
        this.buttons.clear();

        // 一覧なし
        if (this.items == null) {
            // Action 2 is used when there is no list, and the solo button is the only entry in
            // buttons.
            this.soloButton = new MenuButton(Strings.soloText,
                    2, this);
            addButton(this.soloButton, 0);
            this.buttons.add(this.soloButton);
            // In key mode both up and down focus the solo button; touch mode sets only downTarget.
            if (!GameState2.touchMode) {
                super.upTarget = this.soloButton;
            }
            super.downTarget = this.soloButton;
            return;
        }

        // For this category buttons stays empty and no focus targets are set until selectItem runs
        // layoutButtons, so until then draw and update have no buttons to handle.
        if (this.type == ItemSelectPanel.TYPE_GEAR) {
            // 表示するボタンは layoutButtons で選択中アイテムに応じて決める
            this.primaryButton = new MenuButton(Strings.primaryText,
                    3, this);
            addButton(this.primaryButton, 0);
            this.secondaryButton = new MenuButton(Strings.secondaryText,
                    6, this);
            addButton(this.secondaryButton, 1);
            this.tertiaryButton = new MenuButton(Strings.tertiaryText,
                    5, this);
            addButton(this.tertiaryButton, 1);
        } else {
            // Action 0 sends command 0 with the selected item; action 1 sends command 8 with
            // zeros.
            this.leftButton = new MenuButton(Strings.leftText,
                    0, this);
            addButton(this.leftButton, 0);
            this.rightButton = new MenuButton(Strings.rightText,
                    1, this);
            addButton(this.rightButton, 1);
            this.buttons.add(this.leftButton);
            this.buttons.add(this.rightButton);
            // Without touch, left focuses the right button and up focuses the left button; touch
            // mode sets only the right and down targets.
            if (!GameState2.touchMode) {
                super.leftTarget = this.rightButton;
                super.upTarget = this.leftButton;
            }
            super.rightTarget = this.rightButton;
            super.downTarget = this.leftButton;
        }
    }

    /**
     * ボタン操作の処理。アクションID に応じて選択中アイテムのコマンドを送信するか、
     * ツールチップの強化段階表示を切り替える。
     *
     * @param id アクションID
     * @param subId ツールチップボタンの状態
     */
    public final void onAction(int id, int subId) {
        // Every send passes this panel's type and a count of 1. Actions tied to an item send the
        // selected item's duration and itemType, and the others send zeros.
        switch (id) {
            case 0:
                // Any action that needs an item returns without sending when nothing is selected,
                // which includes an empty list.
                if (this.selectedItem == null) {
                    return;
                }
                Dispatcher.getInstance().send(
                        (byte) 0, this.type,
                        this.selectedItem.duration, this.selectedItem.itemType, (short) 1);
                break;

            case 1:
                // Actions 1 and 2 need no selection and send commands 8 and 9.
                Dispatcher.getInstance().send(
                        (byte) 8, this.type,
                        (short) 0, (byte) 0, (short) 1);
                break;

            case 2:
                Dispatcher.getInstance().send(
                        (byte) 9, this.type,
                        (short) 0, (byte) 0, (short) 1);
                break;

            // Actions 3, 4 and 5 map to commands 5, 7 and 6 respectively.
            case 3:
                if (this.selectedItem == null) {
                    return;
                }
                Dispatcher.getInstance().send(
                        (byte) 5, this.type,
                        this.selectedItem.duration, this.selectedItem.itemType, (short) 1);
                break;

            case 4:
                if (this.selectedItem == null) {
                    return;
                }
                Dispatcher.getInstance().send(
                        (byte) 7, this.type,
                        this.selectedItem.duration, this.selectedItem.itemType, (short) 1);
                break;

            case 5:
                if (this.selectedItem == null) {
                    return;
                }
                Dispatcher.getInstance().send(
                        (byte) 6, this.type,
                        this.selectedItem.duration, this.selectedItem.itemType, (short) 1);
                break;

            case 6:
                if (this.selectedItem == null) {
                    return;
                }
                // Action 6 accepts only itemType 3; any other type shows a message and sends
                // nothing.
                if (this.selectedItem.itemType != 3) {
                    GameState2.showMessage(Strings.needItemsText);
                    return;
                }
                Dispatcher.getInstance().send(
                        (byte) 11, this.type,
                        this.selectedItem.duration, this.selectedItem.itemType, (short) 1);
                break;

            case 8:
                if (this.selectedItem == null) {
                    return;
                }
                // The base item is looked up in the world's item table, using enhanceTarget
                // converted to a string as the key.
                Item baseItem = (Item) ((GameWorld) GameScreen.world).itemTable
                        .find(this.selectedItem.enhanceTarget + "");
                // 表示する強化段階を切り替え
                if (subId == 0) {
                    InventoryTab.previewLevel = baseItem.enhanceLevel;
                    this.itemDetails = Item.buildMaterialListAt(
                            this.selectedItem, InventoryTab.previewLevel);
                    this.tooltip.text = "  +" + this.selectedItem.enhanceLevel;
                    this.tooltip.actionArg = 1;
                    break;
                } else if (subId == 1) {
                    InventoryTab.previewLevel = 0;
                    this.itemDetails = Item.buildMaterialList(this.selectedItem);
                    this.tooltip.text = "  +" + baseItem.enhanceLevel;
                    this.tooltip.actionArg = 0;
                }
                break;

            default:
                break;
        }
    }

    /**
     * ボタンを組み直し、準備完了なら先頭を選択する。そうでなければ選択を解除する。
     */
    public final void refreshLayout() {
        buildButtons();
        // When GameState2 is ready the selection snaps to row 0 and selectItem rebuilds the
        // details. Otherwise -1 means no row, which the cursor check in draw never matches.
        if (GameState2.isReady()) {
            super.selectedIndex = 0;
            selectItem();
        } else {
            super.selectedIndex = -1;
        }
    }

    /**
     * 枠、操作ボタン、表示範囲内の行、ツールチップを描画する。一覧が無いときは空表示を出す。
     *
     * @param painter グラフィック描画器
     */
    public final void draw(Painter painter) {
        GameState2.resetPainter(painter);

        drawFrame(painter, super.x, super.y,
                super.width, super.height - super.padding,
                (byte) 0, 4);

        // 操作ボタンを描画
        int flag = super.padding;
        // Buttons are drawn only while GameState2 is active and either menu state 1 is on or touch
        // input is in use.
        if (this.buttons != null && GameState2.isActive()
                && (MenuScreen2.isStateActive((byte) 1)
                || GameState2.touchMode)) {
            MenuButton comp;
            for (int i = 0; i < this.buttons.size(); i++) {
                comp = (MenuButton) this.buttons.get(i);
                comp.drawAt(painter, comp.x, comp.y);
            }
        }

        if (this.items != null) {

            Painter g = painter;
            ItemSelectPanel comp = this;
            GameState2.resetPainter(g);

            int currIndex;
            int currFrame;

            // 表示領域とスクロール位置をセット
            g.setClip(comp.x + 2, comp.y + 1,
                    comp.width - 4,
                    comp.height - 1 - comp.padding - 1);
            // Moves the origin to the panel and then up by the scroll position, so each row is
            // drawn at its offset within the whole list.
            g.translate(comp.x, comp.y);
            g.translate(0, -comp.scroller.position);

            // 描画対象の行範囲を特定
            currIndex = 0;
            currFrame = 0;
            // Visits rows from one above the first visible row to a few past the viewport. For
            // example, position 100, rowHeight 44 and height 200 give firstRow 100/44-1=1 and
            // lastRow 200/44+3+1=8, so rows 1 to 7 are visited; at position 0, row -1 is skipped
            // below.
            int firstRow = comp.scroller.position / comp.rowHeight - 1;
            int lastRow = comp.height / comp.rowHeight + 3 + firstRow;
            // currFrame is the row's top in list coordinates. For example, padding 5 and firstRow
            // 1 give 5+44=49.
            currFrame = flag + comp.rowHeight * firstRow;

            for (currIndex = firstRow; currIndex < lastRow; currIndex++) {
                // Indices outside the list still advance currFrame, which keeps the following rows
                // aligned.
                if (currIndex >= 0 && currIndex < comp.items.size()) {
                    // 行の背景を描画
                    g.setColor(-2701384);
                    g.drawRect(2, currFrame + 1,
                            comp.width - 5,
                            comp.rowHeight - 2);

                    // カーソルを描画
                    if (comp.selectedIndex == currIndex
                            && MenuScreen2.isStateActive((byte) 1)) {
                        // The cursor appears only on the selected row while menu state 1 is on,
                        // drawn one unit inside the row outline.
                        g.setColor(-1);
                        g.drawRect(3, currFrame + 2,
                                comp.width - 7,
                                comp.rowHeight - 4);
                    }

                    // アイコンを描画
                    Item item = (Item) comp.items.get(currIndex);
                    // The coordinates are offset by half the icon size from the row's left and top
                    // edges.
                    item.drawItem(g,
                            2 + comp.iconSize / 2,
                            currFrame + comp.iconSize / 2 + 1,
                            comp.iconSize);

                    // 名前を描画
                    if (item.itemType == 3) {
                        // itemType 3 rows show the bare name; every other row puts the stack count
                        // in front of it.
                        Font font = Assets.getFont(item.equipSlot);
                        String baseName;

                        baseName = item.baseName;
                        font.drawText(g, baseName,
                                2 + comp.iconSize + 2,
                                currFrame + comp.iconSize / 2 - 3,
                                0);
                    } else {
                        Font font = Assets.getFont(item.equipSlot);
                        StringBuffer stringbuffer = new StringBuffer(
                                item.stackCount + "");
                        // Type 4 with itemId 0 adds an M after the count, so stackCount 5 gives
                        // "5M x " followed by the name.
                        if (item.itemType == 4
                                && item.itemId == 0) {
                            stringbuffer.append("M");
                        }
                        stringbuffer.append(" x ").append(item.baseName);

                        font.drawText(g, stringbuffer.toString(),
                                2 + comp.iconSize + 2,
                                currFrame + comp.iconSize / 2 - 3,
                                0);
                    }

                    // The second line shows the price label with item.mapIndex formatted by
                    // Assets.formatNumber, placed at the icon's bottom edge.
                    Fonts.regular.drawText(g, Strings.priceText
                            + " "
                            +
							Assets.formatNumber((long) item.mapIndex),
                            2 + comp.padding,
                            currFrame + comp.iconSize, 0);

                    // ステータスを描画
                    if (comp.type == ItemSelectPanel.TYPE_GEAR && item.rareMark != 1) {
                        // In category 3, a rareMark other than 1 shows a text mark only if it is a
                        // valid index into Strings.rareMarks. Other categories, and rareMark 1,
                        // draw the pager image 32 units in from the right edge.
                        if (item.rareMark >= 0
                                && item.rareMark < Strings.rareMarks.length) {
                            Fonts.regular.drawText(g, Strings.rareMarks[item.rareMark],
                                    2 + comp.width - 6,
                                    currFrame + comp.iconSize, 1);
                        }
                    } else {
                        item.pager.drawImage(g, Fonts.statusIcons,
                                2 + comp.width - 32,
                                currFrame + comp.iconSize, 0);
                    }
                }
                currFrame += comp.rowHeight;
            }
            // The tooltip waits for tooltipReady, which countHoldFrames sets after five frames on
            // the same selection.
            GameState2.resetPainter(g);
            // ツールチップを描画
            if (this.tooltipReady
                    && MenuScreen2.isStateActive((byte) 1)
                    && this.selectedItem != null) {
                // The details are drawn at InventoryTab.previewLevel, which the upgrade button
                // switches.
                drawTooltip(g, this.selectedItem, this.itemDetails,
                        (byte) 0, super.posX, super.posY, false, null, InventoryTab.previewLevel);

                if (this.tooltip != null) {
                    this.tooltip.drawWithHover(painter,
                            this.tooltip.x, this.tooltip.y);
                }
            }
        } else {
            Fonts.header.drawText(painter, Strings.emptyText,
                    2 + super.width / 2,
                    flag + super.iconSize + 2,
                    2);
            GameState2.resetPainter(painter);
        }

        // アイコンを描画
        int iconX = GameCanvas.halfWidth
                - ChatPanel2.iconWidth / 2;
        // The chat icon is centred on the screen width at the HUD offset, whether or not a list is
        // set.
        int iconY = 0 + GameScreen.hudOffsetY;
        ChatPanel2.drawIcon(painter, iconX, iconY, false, 0);
    }

    /**
     * 毎フレームの更新。各アイテムのアニメーションを進め、スクロールを更新し、
     * 選択中アイテムがあればツールチップ表示までの待ちを数える。選択中アイテムが無効になれば選び直す。
     */
    public final void tick() {
        // Every item's pager advances once per frame. An item with rareMark 1 whose pager count
        // has reached zero or below moves to rareMark 3, and the next layoutButtons call then
        // gives it the primary button instead of the tertiary one.
        if (this.items != null) {
            for (int i = 0; i < this.items.size(); i++) {
                Item item = (Item) this.items.get(i);
                item.pager.tick();
                // 状態 1 のまま残りが尽きたら状態 3 へ
                if (item.pager.count <= 0
                        && item.rareMark == 1) {
                    item.rareMark = 3;
                }
            }
        }
        this.scroller.updateY();
        // Frame counting runs only while something is selected. An item flagged isDirty is
        // dropped, and selectItem rereads the row at selectedIndex.
        if (this.selectedItem != null) {
            countHoldFrames();
            if (this.selectedItem.isDirty) {
                this.selectedItem = null;
                selectItem();
            }
        }
    }

    /**
     * ツールチップ未表示の間フレームを数え、5 フレームに達したら表示する。表示中はカウントを戻す。
     */
    public final void countHoldFrames() {
        // Starting from hoverTicks 0, the fifth call sets tooltipReady and calls showTooltip.
        // Later calls only zero hoverTicks, so counting starts again from 0 once tooltipReady is
        // cleared.
        if (!this.tooltipReady) {
            this.hoverTicks++;
            if (this.hoverTicks >= 5) {
                this.tooltipReady = true;
                showTooltip();
                return;
            }
        } else {
            this.hoverTicks = 0;
        }
    }

    /**
     * キー入力の処理。上下キーで選択を移動し、必要ならスクロール位置を合わせて選択を更新する。
     */
    public final void handleInput() {
        // Keys 0 and 2 set the menu state to 0 and are consumed.
        if (GameState2.isPressed(0)
                || GameState2.isPressed(2)) {
            MenuScreen2.setStateValue((byte) 0);
            GameState2.clearKey(0);
            GameState2.clearKey(2);
        }

        int scrollDelta = 0;
        // Holds the index before the move, so a real change can be detected.
        int startY = this.selectedIndex;

        // カーソル移動
        if (GameState2.isPressed(1)) {
            this.selectedIndex -= 1;
            GameState2.clearKey(1);
            // Only flags that a move key was pressed; the value is never used as an amount.
            scrollDelta = 1;
        } else if (GameState2.isPressed(3)) {
            this.selectedIndex += 1;
            GameState2.clearKey(3);
            scrollDelta = 1;
        }

        if (this.items == null) {
            this.selectedIndex = -1;
        } else if (scrollDelta != 0) {
            int maxIndex = this.items.size() - 1;
            // If the clamped index equals the starting one or is below 0, the selection and
            // tooltip stay as they were.
            this.selectedIndex = clampIndex(
                    this.selectedIndex, maxIndex, false);

            if (startY != this.selectedIndex
                    && this.selectedIndex >= 0) {
                if (GameState2.isReady()) {
                    // 選択行が中央付近に来るようスクロール
                    int targetScroll = this.selectedIndex * this.rowHeight
                            - this.height / 2;
                    if (this.selectedIndex > 0) {
                        targetScroll += this.rowHeight / 2;
                    }
                    this.scroller.setOffset(targetScroll);
                }
                selectItem();
                // Keeps the tooltip hidden until countHoldFrames counts five more frames on the
                // new row.
                this.tooltipReady = false;
            }
        }

        super.handleInput();

        updateLayout();
    }

    /**
     * ポインター入力の処理。一覧内のクリックで行を選択し、操作ボタンとツールチップボタンの入力を更新する。
     */
    public final void update() {
        int targetRow;

        // The scroller follows the pointer before the click is mapped, so the row is computed from
        // the current scroll position.
        this.scroller.trackPointer();
        // クリック処理
        if (GameState2.clicked && this.items != null && this.items.size() > 0
                && GameState2.isPointerIn(this.x, this.y,
                this.width, this.height)) {
            // The row is (pointer y - panel top + scroll) / rowHeight; for example, pointer 150, y
            // 40 and position 60 give 170/44=3. The row is not range-checked here, and selectItem
            // clamps it only when it differs from the current one.
            targetRow = (GameState2.pointerY
                    - this.y + this.scroller.position) / this.rowHeight;
            // Clicking the selected row again leaves the tooltip as it is; a different row goes
            // through selectItem, which hides it.
            if (targetRow == this.selectedIndex) {
                this.selectedIndex = targetRow;
            } else {
                this.selectedIndex = targetRow;
                selectItem();
            }

            // Clearing clicked stops later handlers in the same frame from seeing this click.
            GameState2.clicked = false;
        }

        if (this.buttons != null) {
            MenuButton comp;
            for (int i = 0; i < this.buttons.size(); i++) {
                comp = (MenuButton) this.buttons.get(i);
                comp.updateInput();
            }
        }
        // The upgrade button takes input only while the tooltip is showing.
        if (this.tooltipReady && this.tooltip != null) {
            this.tooltip.updateInput();
        }

        super.update();
    }

    /**
     * 選択中アイテムの詳細を表示する。タッチ操作時は、区分 3 のアイテムで強化段階が基準と異なる場合に
     * ツールチップボタンを配置し、それ以外ではボタンを画面外へ移す。
     */
    public final void showTooltip() {
        // The detail panel is placed to the right of the content area, 24 past contentWidth.
        showDetails(this.selectedItem,
                super.x + super.contentWidth + 24, super.y + 2);

        // Only touch mode positions the upgrade button; key mode leaves it as buildButtons made
        // it.
        if (GameState2.touchMode) {
            ItemSelectPanel comp = this;
            // Each showing starts the preview at level 0.
            InventoryTab.previewLevel = 0;
            // The button is hidden when there is no selection, when the item is not itemType 3, or
            // when a positive bindType differs from the player's index.
            if (comp.selectedItem == null
                    || comp.selectedItem.itemType != 3
                    || (comp.selectedItem.bindType != ((GameWorld) GameScreen.world).playerIndex
                    && comp.selectedItem.bindType > 0)) {
                if (comp.tooltip != null) {
                    // Hides the button by moving it to -50,-50 with empty text rather than
                    // removing it.
                    comp.tooltip.setBounds(-50,
                            -50, Assets.defaultFont, "");
                }
                return;
            }

            Item baseItem = (Item) ((GameWorld) GameScreen.world).itemTable
                    .find(comp.selectedItem.enhanceTarget + "");
            // When the levels are equal there is nothing to switch between, so the button is
            // hidden further down.
            if (comp.selectedItem.enhanceLevel != baseItem.enhanceLevel) {
                // Replaces the tooltip with a new action-8 button placed 10 units in from the
                // detail panel's lower-right corner and labelled with the base item's level.
                comp.tooltip = new MenuButton(Strings.upgradeText,
                        8, 0, comp);
                int itemH = comp.selectedItem.panelHeight
                        - comp.selectedItem.overflow;
                comp.tooltip.setBounds(
                        comp.posX + comp.selectedItem.panelWidth
                                - 10,
                        comp.posY + itemH - 10,
                        Assets.defaultFont,
                        "  +" + baseItem.enhanceLevel);
                return;
            }

            comp.tooltip.setBounds(-50,
                    -50, Assets.defaultFont, "");
        }
    }

    /**
     * 現在のインデックスの行が選択中アイテムと異なれば、それを選択中にしてツールチップを閉じる。
     */
    public final void syncSelection() {
        // Reads the row at selectedIndex without clamping, and switches only when both that item
        // and a previous selection exist. Unlike selectItem, it does not rebuild itemDetails or
        // the category-3 buttons.
        if (this.items == null) {
            return;
        }

        Item item = (Item) this.items.get(this.selectedIndex);
        if (item == null || this.selectedItem == null
                || item == this.selectedItem) {
            return;
        }

        this.selectedItem = item;
        this.tooltipReady = false;
        return;
    }

    /**
     * インデックスを範囲内に収めて選択中アイテムを更新し、ボタン配置と詳細情報を作り直す。
     */
    private void selectItem() {
        if (this.items == null) {
            return;
        }

        // Hiding the tooltip makes countHoldFrames start over for the newly selected row.
        this.tooltipReady = false;

        this.selectedIndex = clampIndex(this.selectedIndex,
                this.items.size() - 1, false);

        // アイテムを選択
        this.selectedItem = (Item) this.items.get(this.selectedIndex);
        // Only category 3 lays out its buttons per item; other categories keep their fixed pair.
        if (this.type == ItemSelectPanel.TYPE_GEAR) {
            layoutButtons();
        }

        // 詳細情報を作成
        this.itemDetails = Item.buildMaterialList(
                this.selectedItem);
    }

    /**
     * 区分 3 のとき、選択中アイテムの状態（rareMark）と種別に応じて表示するボタンとフォーカス移動先を決める。
     */
    private void layoutButtons() {
        if (this.type != ItemSelectPanel.TYPE_GEAR) {
            return;
        }

        // Starts from an empty button list and, in key mode, with no up or left focus and no
        // extraButton. The right and down targets keep their old values unless a branch below sets
        // them.
        this.buttons.clear();

        if (!GameState2.touchMode) {
            super.upTarget = null;
            super.leftTarget = null;
            this.extraButton = null;
        }

        if (this.selectedItem == null) {
            return;
        }

        // rareMark 1 shows only the tertiary button, whose action 5 sends command 6.
        if (this.selectedItem.rareMark == 1) {
            this.buttons.add(this.tertiaryButton);
            if (!GameState2.touchMode) {
                super.leftTarget = this.tertiaryButton;
            }
            super.rightTarget = this.tertiaryButton;
        }

        // rareMark 0, 3 or 4 shows the primary button (action 3). For itemType 3 it adds the
        // secondary button (action 6), which also becomes the right focus and, in key mode, the
        // left focus.
        if (this.selectedItem.rareMark == 0
                || this.selectedItem.rareMark == 3
                || this.selectedItem.rareMark == 4) {
            this.buttons.add(this.primaryButton);
            if (this.selectedItem.itemType == 3) {
                this.buttons.add(this.secondaryButton);
            }
            if (!GameState2.touchMode) {
                if (this.selectedItem.itemType
                        == 3) {
                    super.leftTarget = this.secondaryButton;
                }
                super.upTarget = this.primaryButton;
            }
            if (this.selectedItem.itemType == 3) {
                super.rightTarget = this.secondaryButton;
            }
            super.downTarget = this.primaryButton;
        }

        // rareMark 2 shows only the primary button, and any other value leaves buttons empty.
        if (this.selectedItem.rareMark == 2) {
            this.buttons.add(this.primaryButton);
            if (!GameState2.touchMode) {
                super.upTarget = this.primaryButton;
            }
            super.downTarget = this.primaryButton;
        }
    }

    /**
     * 一覧を設定し、スクロール制御とボタンを作り直す。このパネルがホストの現在のパネルなら
     * 選択とボタン配置も更新する。
     *
     * @param items 設定するアイテムリスト
     */
    public final void setItems(ObjectList items) {
        // Keeps the reference as passed, so later changes to that list appear in the panel.
        this.items = items;

        int itemCount = 0;
        if (this.items != null) {
            itemCount = this.items.size();
        }
        // Uses the same extent formula as the constructor; for example, 20 rows, height 300 and
        // padding 4 give 880-300+12=592.
        int totalHeight = itemCount * this.rowHeight
                - this.height + this.padding * 3;

        // A new scroller replaces the old one, so the previous scroll position is not carried
        // over.
        this.scroller = new DragScroller(this.x, this.y,
                this.width, this.height,
                0, 0, totalHeight, true);
        buildButtons();

        // Only the host's active panel reselects. refreshLayout rebuilds the buttons again and
        // picks row 0 when ready, and layoutButtons then runs even if no row was picked.
        if (this == this.host.activePanel) {
            refreshLayout();
            layoutButtons();
        }
    }
}
