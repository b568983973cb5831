/*
 * Modal panel showing one Actor's profile: name tag, HP and MP bars, level progress, a grid of
 * inventory slots and the actor's info and name, with a main button and sometimes an alternate
 * one. The constructor sizes the panel and precomputes the slot rectangles. Arrow keys
 * (handleInput) and touch (updateSelection) move focusIndex over the slots. tick pops up an item
 * card once focus has rested for 10 ticks. tick also scans GameWorldScreen.players once for a live
 * matching actor. The static selected Friend is shared with other screens; handleAction uses it
 * and then clears it.
 */
package unnamed;

public final class TownDialog extends BaseScreen2 {
    private Actor player;
    private int titleWidth;
    private int tickCounter;
    private int[][] slotPositions;
    private Item selectedSprite;
    private int popupX;
    private int popupY;
    private int bonus;
    private int extraWidth;
    private boolean popupShown;
    private boolean scanned;
    /**
     * Cleared by actions 0, 1 and 2, and by cinitclone and clears.
     */
    public static Friend selected;
    private Button extraWidget;
    private int lastTick;
    private int frame;

 public TownDialog(Actor  _ls) {
  this.titleWidth = 120;
  this.extraWidth = 0;
  this.popupShown = false;
  this.scanned = false;
  this.lastTick = 0;
  this.frame = 0;
  this.player = _ls;
  this.extraWidget = null;

  this.widgets.clear();
  super.button = new Button(Strings.labelMain, 1, this);
  super.button = attach(super.button, 2);
  // The alternate button exists only when the shared selected friend has exactly this player's
  // name.
  if (TownDialog.selected != null && TownDialog.selected.name.compareTo(this.player.name) == 0) {
   this.extraWidget = new Button(Strings.labelAlt, 2, this);
   this.extraWidget = attach(this.extraWidget, 0);
   this.extraWidget = attach(this.extraWidget, 1);
   this.extraSlot = this.extraWidget;
  }
  this.firstWidget = super.button;

  this.width = 160;
  this.extraWidth = 0;
  // Each level above 52 adds one pixel and a paused player adds 15; the panel grows only by the
  // part above 15. Example: level 60 and paused gives 8+15=23, so height becomes 148.
  if (this.player.level > 52) {
   this.extraWidth += this.player.level - 52;
  }
  if (this.player.paused > 0) {
   this.extraWidth += 15;
  }
  this.height = 140;
  if (this.extraWidth > 15) {
   this.height = this.height + (this.extraWidth - 15);
  }
  this.left = Display.halfScreenX - this.width / 2;
  super.top = Display.halfScreenY - this.height / 2;

  this.slotSize = 27;
  this.slotPositions = new int [ItemSlotPanel.slotCount][];
  // With slotSize 27 the first row's reference y is top+35, and the left column starts at left+13
  // (160/6 = 26, minus 13).
  int i = super.top + this.slotSize - 7;
  i += 15;
  int x = this.left + this.width / 6 - this.slotSize / 2;
  // Slots fill two columns 108 pixels apart (2 + 2*53), row tmpI/2, 27 pixels per row. Slots 8 and
  // 9 both fall on row 4. They are pulled 33 pixels toward the centre and raised 21 pixels (27
  // minus 27/4).
  for (int  tmpI = 0; tmpI < this.slotPositions.length; ++tmpI) 
  {
   this.slotPositions[tmpI] = new int [2];
   if (tmpI == 8) {
    this.slotPositions[tmpI][0] = x + tmpI % 2 * (2 + (this.width / 3 << 1)) + this.slotSize * 5 / 4;
    this.slotPositions[tmpI][1] = i - this.slotSize / 2 + tmpI / 2 * this.slotSize - this.slotSize + this.slotSize / 4;
   } else if (tmpI == 9) {
    this.slotPositions[tmpI][0] = x + tmpI % 2 * (2 + (this.width / 3 << 1)) - this.slotSize * 5 / 4;
    this.slotPositions[tmpI][1] = i - this.slotSize / 2 + tmpI / 2 * this.slotSize - this.slotSize + this.slotSize / 4;
   } else {
    this.slotPositions[tmpI][0] = x + tmpI % 2 * (2 + (this.width / 3 << 1));
    this.slotPositions[tmpI][1] = i - this.slotSize / 2 + tmpI / 2 * this.slotSize;
   }
  }

  // In a match no slot starts focused and the main button sits at the right end of the title bar.
  // Otherwise the panel gets 10 extra pixels and the card item is taken from the current
  // focusIndex.
  if (Game.inMatch) {
   this.focusIndex = -1;

   super.button.setBoundsAndText(this.left + this.panelWidth / 2 + this.titleWidth / 2, super.top - 20 + 8, BaseScreen.defaultIcon, "");
   this.widgets.add(super.button);
   if (this.extraWidget != null) {
    this.extraWidget = attach(this.extraWidget, 0);
    this.widgets.add(this.extraWidget);
   }
  }
  else {
   this.height += 10;

   this.popupShown = false;
   this.selectedSprite = (Item) this.player.inventory.get("" + this.focusIndex);
  }
  this.lastWidget = super.button;
  this.scanned = false;
 }

 public final void handleAction(int _choice, int _event) 
 {
  // Choices 0 and 1 also fall through to super.handleAction after the switch; choice 2 always
  // returns before it.
  switch (_choice) {
   case 0:
    TownDialog.selected = null;
    break;
   case 1:
    Game.reset();
    TownDialog.selected = null;
    break;
   case 2:
    if (TownDialog.selected != null) {
     Network.getInstance().sendAction((byte) 1, (short) TownDialog.selected.id, (byte) 0);
     final Friend sent = TownDialog.selected;
     TownDialog.selected = null;
     // Assumes the current screen is a ListDialog; the sent friend is found by reference, and only
     // its first occurrence is removed.
     if (((ListDialog)Game.currentScreen).entries != null) {
      for (int __i__iq = 0; __i__iq < ((ListDialog)Game.currentScreen).entries.size(); ++__i__iq) 
      {
       final Friend rb = (Friend) ((ListDialog)Game.currentScreen).entries.get(__i__iq);
       if (rb == sent) {
        ((ListDialog)Game.currentScreen).entries.remove(rb);
        // Returning right after remove avoids continuing the index loop over a list that just
        // shrank.
        return;
       }
      }
     }
     return;
    }
    return;
  }
  super.handleAction(_choice, _event);
 }

 public final void paintPanel(final ScreenGraphics c) 
 {
  Game.paintHud(c);
  // i is a running y cursor; each block below draws at i and then advances it by its own height.
  int i = super.top + 4;
  int middleX = this.left + this.width / 2;
  this.drawFrame(c, this.left - 5, super.top - 32, this.panelWidth + 10, this.height + 44, this.panelWidth + 10);

  c.setColor(-805042);
  c.fillRoundRect(this.left + this.width / 2 - this.titleWidth / 2, super.top - 20, this.titleWidth, 16, 4, 4);
  BaseHandler.drawLabel(c, this.player.name, this.left + this.panelWidth / 2, super.top - 18, 2, 6, 5);

  // Everything up to the footer is clipped to the panel body below the title.
  c.setClip(Display.halfScreenX - this.panelWidth / 2, super.top, this.panelWidth, this.height);

  i += 4;
  final ImageRef rb = this.player.nameTag != null ? ItemRegistry.lookup(this.player.nameTag.iconId) : null;
  if (rb != null && rb.image != null) {
   final int b = -Fonts.TextRenderer.width(this.player.nameTag.label) / 2;
   // frameCount of -1 marks a strip whose frames have not been counted yet.
   if (rb.frameCount == -1) {
    rb.computeFrames();
   }
   if (rb.frameCount <= 1) {
    c.drawImage(rb.image, this.left + this.width / 2 + b, i, 3);
   } else {
    int l;
    // the last frame is held longer than the others
    if (this.frame >= rb.frameCount - 1) {
     l = 15;
    } else {
     l = 3;
    }
    // The frame steps once frameCounter has moved more than l ticks from lastTick. l is 3, or 15
    // on the last frame. abs makes a counter that moved backwards also trigger a step.
    if (MathUtil.abs(Game.frameCounter - this.lastTick) > l) {
     ++this.frame;
     if (this.frame >= rb.frameCount) {
      this.frame = 0;
     }
     this.lastTick = Game.frameCounter;
    }
    // Animation frames are square, rb.width on a side, stacked vertically in the image.
    c.drawRegion(rb.image, 0, this.frame * rb.width, rb.width, rb.width, 0, this.left + this.width / 2 + b, i, 3);
   }
   Fonts.TextRenderer.drawText(c, this.player.nameTag.label, this.left + this.width / 2 + 9, i - 6, 2);
  }
  i += 15;
  GameImage gi;
  // expLevel 100 is treated as the cap, after which the bonus level and its progress are shown
  // instead.
  if (this.player.expLevel == 100) {
   gi = Cursor.maxLevelIcon;
  }
  else {
   gi = Cursor.levelIcon;
  }

  c.drawImage(gi, middleX - 47 + 7, i, 0);
  Cursor.drawBar(c, (byte) 1, this.player.hp, this.player.maxHp, middleX - 47 + 18, i, 0, 9, 66, 0, false, 0, false, this.player.hpExtra);
  i += 11;

  Cursor.drawBar(c, (byte) 2, this.player.mp, this.player.maxMp, middleX - 47 + 18, i, 0, 9, 66, 0, false, 0, false, 0);
  i += 9;
  int l = 0;
  int k = 0;
  if (this.player.expLevel == 100) {
   // Progress is stored in tenths of a percent. 456 prints as "45,6%" and fills 45*70/100 = 31
   // pixels of the 65-pixel bar.
   Fonts.font.drawText(c, "" + this.player.bonusLevel + " + " + this.player.bonusProgress / 10 + "," + this.player.bonusProgress % 10 + "%", middleX - 47 + 20, i, 0);
   i += 10;
   k = this.player.bonusProgress / 10 * 70 / 100;
  }
  else {
   Fonts.font.drawText(c, "" + this.player.expLevel + " + " + this.player.expProgress / 10 + "," + this.player.expProgress % 10 + "%", middleX - 47 + 20, i, 0);
   i += 10;
   k = this.player.expProgress / 10 * 70 / 100;
  }

  c.setColor(-15519213);
  c.fillRect(middleX - 47 + 18, i, 65, 2);
  if (k > 0) {
   c.setColor(-13263058);
   c.fillRect(middleX - 47 + 18, i, k, 2);
  }
  // Four 1-pixel white ticks, 13 pixels apart, split the bar into five parts.
  for (int  j = 1; j < 5; ++j) {
   c.setColor(-1);
   c.fillRect(middleX - 47 + 18 + j * 13, i, 1, 2);
  }

  for (int  j = 0; j < ItemSlotPanel.slotCount; ++j) 
  {
   final int n = 0;
   // Slots 8 and 9 get no frame, only their item if one is present.
   if (j < 8) {
    BaseHandler.drawFrameAt(c, this.slotPositions[j][0] - 1, this.slotPositions[j][1] - 1, this.slotSize - 2, this.slotSize - 2, (byte) 0, 3);
   }
   final Item sprite = (Item) this.player.inventory.get("" + j);
   if (sprite != null) {
    sprite.drawSlot(c, this.slotPositions[j][0] + this.slotSize / 2 - 1, this.slotPositions[j][1] + this.slotSize / 2 - 1, this.slotSize - 3);
    sprite.drawSlotOverlay(c, this.slotPositions[j][0] + this.slotSize / 2 - 1, this.slotPositions[j][1] + this.slotSize / 2 - 1, this.slotSize, 1);
   }
   if (this.focusIndex == j) {
    c.setColor(-1);
    c.drawRect(this.slotPositions[j][0], this.slotPositions[j][1], this.slotSize - 4, this.slotSize - 4);
    c.drawRect(this.slotPositions[j][0] + 1, this.slotPositions[j][1] + 1, this.slotSize - 6, this.slotSize - 6);
   }
  }

  // extraWidth pushes the info and the name down, so the space reserved in the constructor and
  // tick is used here.
  this.player.drawInfo(c, i + 26 + this.extraWidth, this.left + this.width / 2);
  i += 50 + this.extraWidth;

  this.player.drawName(c, this.left + this.width / 2, i, true);

  Game.paintHud(c);
  
  if (this.widgets != null) {
   for (int  tmpI = 0; tmpI < this.widgets.size(); ++tmpI) {
    ((Button) this.widgets.get(tmpI)).draw(c, ((Button) this.widgets.get(tmpI)).posX, ((Button) this.widgets.get(tmpI)).posY);
   }
  }
  super.paintFooter(c);
  // The item card is painted last so it covers the slots and buttons.
  if (this.popupShown && this.selectedSprite != null) {
   BaseScreen.drawItemCard(c, this.selectedSprite, null, (byte) 0, this.popupX, this.popupY, this.selectedSprite.panelWidth, this.selectedSprite.height, false, this.player, 0);
  }
 }

 public final void tick() {
  // The card appears once tickCounter reaches 10 while an item is selected and no card is showing.
  if (this.selectedSprite != null && !this.popupShown) {
   ++this.tickCounter;
   if (this.tickCounter >= 10) {
    this.popupShown = true;
    final Item rb = this.selectedSprite;
    // The card is centred under the focused slot and then clamped to stay 8 pixels inside the
    // screen and above the HUD. Example: screenWidth 240, width 100 and slot centre 220 give 170,
    // which is clamped to 132.
    int x = this.slotPositions[this.focusIndex][0] + this.slotSize / 2;
    int y = this.slotPositions[this.focusIndex][1] + this.slotSize;

    int width = 100;
    int height = 40;
    if (rb != null) {
     width = rb.panelWidth;
     height = rb.height;
    }
    this.popupX = x - width / 2;
    if (this.popupX + width > Display.screenWidth - 8) {
     this.popupX = Display.screenWidth - width - 8;
    }
    if (this.popupX < 8) {
     this.popupX = 8;
    }
    this.popupY = y;
    if (this.popupY + height > Display.screenHeight - Game.hudHeight - 8) {
     this.popupY = Display.screenHeight - Game.hudHeight - height - 8;
    }
    if (this.popupY < 8) {
     this.popupY = 8;
    }
   }
  }
  // The scan runs once per dialog. It copies the offsets of the first live team-0 actor with the
  // same name. Each non-negative offset adds 15 to bonus, which can widen extraWidth. When a match
  // is found, super.tick is skipped for that call.
  if (!this.scanned) {
   this.scanned = true;
   for (int  i = 0; i < GameWorldScreen.players.size(); ++i) 
   {
    final Actor ls = (Actor) GameWorldScreen.players.get(i);
    if (ls != null && !ls.dead && ls.team == 0 && ls.name.compareTo(this.player.name) == 0)
    {
     this.player.offsetX = ls.offsetX;
     this.player.offsetY = ls.offsetY;
     if (this.player.offsetX >= 0) {
      this.bonus += 15;
     }
     if (this.player.offsetY >= 0) {
      this.bonus += 15;
     }
     if (this.bonus > this.extraWidth) {
      this.extraWidth = this.bonus;
     }
     return;
    }
   }
  }
  super.tick();
 }

 public final void handleInput() {
  boolean b = false;
  int oldSlot = this.focusIndex;
  // With nothing focused, any arrow key first puts focus on slot 0 and calls Game.clearInput
  // before the movement checks.
  if (this.focusIndex == -1 && (Game.isPressed(0) || Game.isPressed(2) || Game.isPressed(1) || Game.isPressed(3))) {
   this.focusIndex = 0;
   Game.clearInput();
   b = true;
  }
  // Keys 0 and 2 step one slot back or forward; keys 1 and 3 move a whole two-slot row, and only
  // when the target row exists.
  if (Game.isPressed(0)) {
   --this.focusIndex;
   Game.consume(0);
   b = true;
  } else if (Game.isPressed(2)) {
   ++this.focusIndex;
   Game.consume(2);
   b = true;
  } else if (Game.isPressed(1)) {
   if (this.focusIndex >= 2) {
    this.focusIndex -= 2;
   }
   Game.consume(1);
   b = true;
  } else if (Game.isPressed(3)) {
   if (this.focusIndex < ItemSlotPanel.slotCount - 2) {
    this.focusIndex += 2;
   }
   Game.consume(3);
   b = true;
  }
  if (b) {
   // slots 8 and 9 stand in for each other when one of them is empty
   if (this.focusIndex == 8) {
    // Example: moving from 7 onto an empty slot 8 with an item in 9 lands on 9. If both are empty,
    // focus returns to the old slot and super.handleInput is skipped.
    Item rb = (Item) this.player.inventory.get("" + this.focusIndex);
    if (rb == null) {
     rb = (Item) this.player.inventory.get("9");
     if (rb == null) {
      this.focusIndex = oldSlot;
      return;
     }
     this.focusIndex = 9;
    }
   }
   else if (this.focusIndex == 9) {
    Item rb = (Item)  this.player.inventory.get("" + this.focusIndex);
    if (rb == null) {
     rb = (Item)  this.player.inventory.get("8");
     if (rb == null) {
      this.focusIndex = oldSlot;
      return;
     }
     this.focusIndex = 8;
    }
   }
   // Stepping past either end, such as back from slot 0 to -1, drops focus and hides the card. A
   // new slot resets the card and loads that slot's item.
   if (this.focusIndex >= 0 && this.focusIndex < ItemSlotPanel.slotCount) {
    if (oldSlot != this.focusIndex) {
     this.popupShown = false;
     this.selectedSprite = (Item) this.player.inventory.get("" + this.focusIndex);
    }
   }
   else {
    this.focusIndex = -1;
    this.popupShown = false;
    this.selectedSprite = null;
   }
  }
  super.handleInput();
 }

 /**
  * Buttons get their click update first, then a pending touch is matched against the slot
  * rectangles in index order.
  */
 public final void updateSelection() {
  if (this.widgets != null) {
   for (int  i = 0; i < this.widgets.size(); ++i) {
    final Button rf = (Button) this.widgets.get(i);
    rf.updateClick();
   }
  }
  if (Game.pendingSelect) {
   boolean flag = true;
   for (int  i = 0; i < ItemSlotPanel.slotCount; ++i) {
    // This checks the local player's inventory, not the shown actor's. Reaching an empty slot 8 or
    // 9 stops the scan, and focus is then cleared because no slot was hit.
    if ((i == 8 || i == 9) && ((Item) ((Actor)GameWorldScreen.playerData).inventory.get("" + i)) == null) {
     Game.pendingSelect = false;
     break;
    }
    // The hit box starts 2 pixels above and left of the slot's stored corner.
    if (Game.isTouching(this.slotPositions[i][0] - 2, this.slotPositions[i][1] - 2, this.slotSize, this.slotSize)) {
     flag = false;
     if (i != this.focusIndex) {
      this.focusIndex = i;
      this.selectedSprite = (Item) this.player.inventory.get("" + this.focusIndex);
      this.popupShown = false;
     }
     Game.pendingSelect = false;
     break;
    }
   }
   // A touch that hits no slot clears focus and hides the card.
   if (flag) {
    this.selectedSprite = null;
    this.popupShown = false;
    this.focusIndex = -1;
   }
  }
  super.updateSelection();
 }

 static 
 {
  // Registers the class with Static under 14 and resets the shared selected friend.
  Static.regClass(14);
  cinitclone();
 }

 public static void cinitclone() {
  TownDialog.selected = null;
 }

 public static void clears() {
  TownDialog.selected = null;
 }
}
