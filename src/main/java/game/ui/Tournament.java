/*
 * Builds and runs a scrollable list screen with one row per Inventory entry. Each row gets its own
 * action button, whose label and kind (7, 8 or 9) follow the entry's folder status. The
 * constructor lays out the panel, buttons and scroll bar, and updateScroller sizes the
 * ScrollController from the entry count. activate2 passes input to the buttons and turns taps into
 * row selection, while drawScreen paints the panel, the visible rows and the selection frame. The
 * rows list is indexed in step with Inventory, so both must keep the same order and length.
 */
package game.ui;

public final class Tournament extends ScrollMenu2 {
public static Tournament instance;
private int total = 0;
private ObjectList rows = new ObjectList();
/**
 * Box width of the first row button created, used as extra left space for text in touch mode; it
 * stays 0 when Inventory is empty.
 */
private int firstEntryId = 0;
private Backdrop scrollBar = new Backdrop();
/**
 * Width kept for each entry's details text; it is also the clip width when the selected row is
 * highlighted.
 */
private int priceWidth = 93;
static { Static.regClass(60); cinitclone(); }

public Tournament(ObjectList items, int total) {
super((byte)0, items, Strings.tournamentTitle, 200, 180);
this.total = total;

// Outside touch mode the panel is at most 160 wide and centred; for example, a width of 200
// becomes 160 and originX becomes halfWidth - 80.
if (!GameState.touchMode) {
if (itemWidth > 160) itemWidth = 160;
originX = GameView.halfWidth - itemWidth / 2;
}

listTop = 55;
super.itemSpacing = 53;
// With an itemHeight of 180 this gives 180 - 55 - 10 = 115 pixels of list area.
listHeight = itemHeight - listTop - 10;
children.clear();
if (!GameState.touchMode) children.add(firstButton);
// In touch mode the back button is placed at the top-right corner and is not added to children,
// but drawScreen still draws it directly.
if (GameState.touchMode) backButton.setPlacement(originX + 20 + itemWidth - 36, originY + 16 + 8, Counters.backStyle, "");
else children.add(backButton);
// Kind 7 is the view case in onAction.
okButton.kind = 7;
okButton.value = -1;

// one action button per entry; its kind depends on the entry's status
for (int i = 0; i < Inventory.size(); i++) {
Actor mate = (Actor) Inventory.get(i);
Button b;

// Status 0 gives a view button, 1 a disabled send button, and any other value a pressed sent
// button.
if (mate.folder.status == 0) {
b = new Button(Strings.viewLabel, 7, i, this);
} else if (mate.folder.status == 1) {
b = new Button(Strings.sendLabel, 8, i, this);
b.setDisabledStyle();
} else {
b = new Button(Strings.sentLabel, 9, i, this);
b.setPressedStyle();
}

// These are unscrolled positions; activate2 moves the hover position by scroller.position each
// frame.
b.setPlacement(originX + 150, originY + listTop + super.itemSpacing * i + 28, BasePacketHandler.buttonStyle, b.label);
rows.add(b);
if (firstEntryId == 0) firstEntryId = b.boxWidth;
}

setButtons(children);
scrollBar.place(originX + itemWidth - 20 + rowPad, originY + listTop - 1, listHeight - rowPad, 0xff866c4e);
}

/**
 * Sets one row's button to the same kind-9 state that the constructor gives to statuses other than
 * 0 and 1; index must be a valid rows index.
 */
public final void refreshEntry(byte index) {
Button b = (Button) rows.get(index);
b.label = Strings.sentLabel;
b.kind = 9;
b.setPressedStyle();
}

public final void onAction(int action, int row) {
switch (action) {
case 7: {
// A row of -1 keeps the current selection, so that caller opens the entry that is already
// selected.
if (row != -1) selectedRow = row;
Actor mate = (Actor) Inventory.get(selectedRow);
UnitPanel.instance = new UnitPanel(itemType, mate);
UnitPanel.instance.show(GameState.detailMode);
break;
}
case 8: {
selectedRow = row;
Actor mate = (Actor) Inventory.get(selectedRow);
// Kinds 8 and 9 send the same command; mailId is narrowed to a byte, so values above 127 wrap
// around.
Network2.getInstance().sendCommand((byte)1, (byte) mate.mailId);
break;
}
case 9: {
selectedRow = row;
Actor mate = (Actor) Inventory.get(selectedRow);
Network2.getInstance().sendCommand((byte)1, (byte) mate.mailId);
break;
}
}

// Every action, handled here or not, is passed on to the superclass afterwards.
super.onAction(action, row);
}

public final void onSelect() {
if (Inventory.size() == 0) return;
selectedItem = (Actor) Inventory.get(selectedRow);
if (selectedItem == null) return;
ObjectList buttons = new ObjectList();
buttons.add(okButton);
GameState.dialogs.show(buttons, 2, Strings.selectPrompt);
}

public final void onCancel() {
ObjectList buttons = new ObjectList();
String prompt = Strings.cancelPrompt;

if (Inventory.size() > 0) {
selectedItem = (Actor) Inventory.get(selectedRow);
// The cancel dialog offers the selected row's own button only outside touch mode; in touch mode it
// shows the prompt with no buttons.
if (selectedItem != null && !GameState.touchMode) buttons.add((Button) rows.get(selectedRow));
}

GameState.dialogs.show(buttons, 2, prompt);
}

public final void drawScreen(ScreenCanvas canvas) {
// The parent is painted first so this panel covers it.
if (parent != null) this.parent.drawScreen(canvas);
if (GameState.currentScreen == GameState.SCREEN_NONE) return;
GameState.drawHud(canvas);
drawTitle(canvas);

backButton.drawAt(canvas, backButton.posX, backButton.posY);

int xland = originX + 20;
int yland = originY + listTop;
drawOverlay(canvas);

if (expanded == false) {
if (selectedRow >= 0) drawRow(canvas, xland, yland - 1, itemWidth - 40);

// only rows that overlap the visible list area are drawn
for (int k = 0; k < Inventory.size(); k++) {
// A row is skipped when it lies more than one spacing above the list top or below the list bottom
// once scrolled.
if (yland - scroller.position + super.itemSpacing < (listTop + originY) || yland - scroller.position - super.itemSpacing > (listTop + listHeight + originY)) {
} else {
drawItem(canvas, (Actor) Inventory.get(k), xland, yland, k, itemWidth - 40);
}

yland += super.itemSpacing;
}
} else {
// Each animation frame is held for 6 ticks before the next one.
Alerts.animation.drawFrame((GameState.frameTick /6) % Alerts.animation.frameCount, originX + itemWidth / 2, yland + super.itemSpacing, 0, 3, canvas);
}

GameState.drawHud(canvas);

if (scroller.maxOffset > 0) scrollBar.draw(canvas);

if (children != null) {
for (int i = 0; i < children.size(); i++) {
Button child = (Button) children.get(i);
child.drawAt(canvas, child.posX, child.posY);
}
}

if (rightButton != null) rightButton.drawAt(canvas, rightButton.posX, rightButton.posY);
}

public final void drawItem(ScreenCanvas canvas, Actor mate, int startX, int startY, int index, int rowWidth) {
if (mate == null) return;
canvas.setColor(0xffd8ba89);
canvas.fillRect(startX, startY, rowWidth, 48);
canvas.setColor(0xffaf9169);
canvas.fillRect(startX + 2, startY + 2, rowWidth - 4, 11);
BasePacketHandler.drawLabel(canvas, new StringBuffer(String.valueOf(Strings.rowTitle)).append(" ").append(ChatBox.formatNumber(mate.folder.level)).append(" ").append(Strings.countLabel).toString(), startX + rowWidth / 2, startY + 2, 2, (byte) 5);
Button row;

if (GameState.touchMode) {
row = (Button) rows.get(index);
row.drawSelf(canvas);
}

int textX;

if (GameState.touchMode) {
// For example, with a rowWidth of 120 and priceWidth 93 this gives 13; in touch mode a 40-wide
// button gives (120-93-40-5)/2 = -9, which is clamped to 0.
textX = (rowWidth - priceWidth - firstEntryId - 5) / 2;
} else {
textX = (rowWidth - priceWidth) / 2;
}

if (textX < 0) textX = 0;

// The highlight is drawn only while the selected row's details band, 16 to 45 pixels below the row
// top after scrolling, lies fully inside the list area.
if (selectedRow == index && startY - scroller.position + 16 > originY + listTop && startY - scroller.position + 16 + 29 < originY + listTop + listHeight - rowPad) {
canvas.setClipRect(startX + textX, startY, priceWidth + 1, super.itemSpacing);
mate.folder.highlighted = true;
mate.folder.drawDetails(canvas, startX + textX, startY + 2 + 14);
drawOverlay(canvas);
} else {
mate.folder.highlighted = false;
mate.folder.drawDetails(canvas, startX + textX, startY + 2 + 14);
}
}

public final void drawRow(ScreenCanvas canvas, int startX, int startY, int rowWidth) {
canvas.setColor(0xffb62222);
// The frame is 49 tall so it encloses the 48-high row drawn by drawItem.
canvas.drawRect(startX - 1, startY + (selectedRow * super.itemSpacing), rowWidth + 1, 49);
}

public final void drawTitle(ScreenCanvas canvas) {
drawPanel(canvas, originX, originY, itemWidth, itemHeight, 0);
canvas.setColor(0xfff3b74e);
canvas.fillRoundRect(originX + 20, originY + 16, itemWidth - 40, 16, 4, 4);
BasePacketHandler.drawText(canvas, hint, originX + itemWidth / 2, originY + 18, 2, 6, 5);
BasePacketHandler.drawText(canvas, new StringBuffer(String.valueOf(Strings.countLabel)).append(" :").toString(), originX + itemWidth / 2 - 2, originY + 37, 1, 1, 7);
Fonts.TextRenderer.drawString(canvas, ChatBox.formatNumber(total), originX + itemWidth / 2 + 2, originY + 38, 0);
}

public final void onLoad() {
super.onLoad();

for(int i = 0; i < Inventory.size(); i++) {
Actor mate = (Actor) Inventory.get(i);
mate.folder.refresh();
}

// The scroll bar range is updated after every entry is refreshed, so it matches the current
// scroller.
scrollBar.setRange(scroller.position, scroller.maxOffset);
}

public final void activate2() {
scroller.updateDragY();

if (GameState.touchMode) {
if (super.leftButton != null) {
if (leftButton.isPlaced()) {
leftButton.updateInput();
} else if (GameState.inside(0, GameView.screenHeight - GameState.bottomBarHeight - 5, GameState.halfButton << 1, GameState.bottomBarHeight + 10)) {
leftButton.fire();
}
}

if (rightButton != null) {
if (rightButton.isPlaced()) {
rightButton.updateInput();
} else if (GameState.inside(GameView.screenWidth - (GameState.halfButton << 1), GameView.screenHeight - GameState.bottomBarHeight - 5, GameState.halfButton << 1, GameState.bottomBarHeight + 10)) {
rightButton.fire();
}
}

if (centerButton != null) {
if (centerButton.isPlaced()) {
centerButton.updateInput();
} else if (GameState.inside(GameView.halfWidth - GameState.halfButton, GameView.screenHeight - GameState.bottomBarHeight - 5, GameState.halfButton << 1, GameState.bottomBarHeight + 10)) {
centerButton.fire();
}
}
}

Button child;

if (children != null) {
for (int i = 0; i < children.size(); i++) {
child = (Button) children.get(i);
child.updateInput();
}
}

for (int q = 0; q < rows.size(); q++) {
// Hover positions subtract the scroll offset so they follow the rows as they are drawn.
int offset = originY + listTop + (super.itemSpacing * q) + 28 - scroller.position;
child = (Button) rows.get(q);
child.updateHover(originX + 150, offset);
}

// a tap on a row selects it; a tap on the already selected row confirms it
if (GameState.pointerPressed && Inventory.size() > 0 && GameState.insideArea(originX, originY + listTop, itemWidth, listHeight)) {
GameState.pointerPressed = false;
// For example, a tap 120 pixels below the list top with a scroll of 40 gives (120+40)/53 = 3.
int rn = (GameState.pointerY - (originY + listTop) + scroller.position) / super.itemSpacing;

if (rn >= 0 && rn < Inventory.size()) {
if (selectedRow != rn) {
selectedRow = rn;
} else {
onSelect();
}
}
}
}

public final void updateScroller() {
// This is the largest scroll offset; for example, 5 entries give 265 - 115 + 2 = 152.
int height = Inventory.size() * super.itemSpacing - listHeight + 2;
scroller = new ScrollController(originX + 20, originY + GameState.bottomBarHeight, itemWidth - 40, listHeight, 0, 0, height, true);
// The list is scrolled so the selected row sits near the middle; selectedRow 2 gives 159 - 57 =
// 102.
scroller.setOffset(((1 + selectedRow) * super.itemSpacing) - (listHeight / 2));
}

public static void cinitclone() {}
public static void clears() {  instance = null;  }

}
