/*
 * A scrolling panel of Actor rows whose buttons each carry an action code from 15 to 25, all
 * routed into onResize. Most item actions send a network message for selectedItem, remove it from
 * items, then refresh the scroller and global state. onCancel builds a context menu from the same
 * buttons, and the static slot size and renderers are set by cinitclone when the class loads and
 * released by clears.
 */
package game.ui;

public final class ItemPanel extends ScrollMenu2 {
	private Button useButton;
	public Button discardButton;
	public Button destroyButton;
	public Button dismissButton;
	public Button tradeButton;
	public Button releaseButton;
	public Button inspectButton;
	public Button storeButton;
	public Button shareButton;
	public Button lockButton;
	public Button unlockButton;
	public static Button transferButton;

	public static SkillGrid iconRenderer;
	public static Bitmap badgeImage;

	public static int slotWidth;
	public static int slotHeight;

	public ItemPanel(byte style, ObjectList buttons) {
		super((byte)-3, buttons, Strings.panelTitle, 180, 180);
		// The list gives up the margin plus 10 pixels, and in non-compact layout also one button
		// height, because useButton is then a child.
		this.listHeight = this.itemHeight - GameState.margin - 10;
		if (!GameState.compactLayout) {
			this.listHeight -= Button.DEFAULT_HEIGHT;
		}

		// This runs only after listHeight is final, so the scroller sees the reduced height.
		this.updateScroller();
		this.useButton = new Button(Strings.commonLabel, 15, this);
		this.discardButton = new Button(Strings.discardLabel, 16, this);
		this.destroyButton = new Button(Strings.actionLabel, 17, this);
		this.dismissButton = new Button(Strings.dismissLabel, 18, this);
		transferButton = new Button(Strings.actionLabel, 19, this);
		this.tradeButton = new Button(Strings.actionLabel, 20, this);
		this.releaseButton = new Button(Strings.actionLabel, 21, this);
		this.inspectButton = new Button(Strings.inspectLabel, 22, this);
		this.storeButton = new Button(Strings.commonLabel, 23, this);
		this.shareButton = new Button(Strings.actionLabel, 24, this);
		// Lock and unlock share action 25, and their option of 0 or 1 becomes request code 1 or 2.
		this.lockButton = new Button(Strings.actionLabel, 25, 0, this);
		this.unlockButton = new Button(Strings.toggleLabel, 25, 1, this);
		// Only use and back are laid out as children, in non-compact layout. The other buttons are
		// reached through the context menu or action codes, and compact layout leaves children
		// empty with back as compactBackButton.
		super.children.clear();
		if (!GameState.compactLayout) {
			super.children.add(this.useButton);
		}

		if (GameState.compactLayout) {
			this.compactBackButton = this.backButton;
		} else {
			super.children.add(this.backButton);
		}

		this.defaultBackButton = this.backButton;
		this.focusButton = this.useButton;
		this.selectedIndex = 0;
		this.multiSelect = true;
		this.layoutItems(0, super.children);
	}

	public final void layoutItems() {
		if (!GameState.compactLayout) {
			this.selectedIndex = 0;
		}

		this.layoutItems(0, super.children);
	}

	public final void onResize(int action, int option) {
		// Cases that return skip super.onResize, while 1, 3 to 14, unknown codes, 22, 24 and 25
		// fall through to it.
		switch(action) {
			case 1:
				break;
			case 2:
				GameScreen.updateSelectedCount();
				if (this.parent != null) {
					// Re-entering the parent with its own parent keeps that parent's back link,
					// and with no parent the main screen is shown.
					this.parent.enterWithParent(this.parent.parent);
				} else {
					GameState.mainScreen.activate();
				}
				return;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			default:
				break;
			case 15:
				// An out-of-range row keeps the previously selected item.
				if (this.selectedRow >= 0 && this.selectedRow < super.items.size()) {
					this.selectedItem = (Actor)super.items.get(this.selectedRow);
				}

				if (this.selectedItem != null) {
					this.selectedItem.activate();
				}

				return;
			case 16:
				// Actions 16, 17, 19, 20 and 21 follow one pattern, and with no selection they do
				// nothing.
				if (this.selectedItem != null) {
					Network2.getInstance().send((byte)3, this.selectedItem.id);
					super.items.remove(this.selectedItem);
					this.refreshScroller();
					GameState.refresh();
				}

				return;
			case 17:
				if (this.selectedItem != null) {
					Network2.getInstance().request((byte)4, (short)this.selectedItem.id);
					super.items.remove(this.selectedItem);
					this.refreshScroller();
					GameState.refresh();
				}

				return;
			case 18:
				// onItemChosen handles a null actor itself.
				this.onItemChosen(this.selectedItem);
				GameState.refresh();
				return;
			case 19:
				if (this.selectedItem != null) {
					Network2.getInstance().send((byte)1, (short)this.selectedItem.id, this.selectedItem.amount);
					super.items.remove(this.selectedItem);
					this.refreshScroller();
					GameState.refresh();
				}

				return;
			case 20:
				if (this.selectedItem != null) {
					Network2.getInstance().send((byte)6, (short)this.selectedItem.id, (byte)0, 1, "");
					super.items.remove(this.selectedItem);
					this.refreshScroller();
					GameState.refresh();
				}

				return;
			case 21:
				if (this.selectedItem != null) {
					Network2.getInstance().request((byte)6, (short)this.selectedItem.id);
					super.items.remove(this.selectedItem);
					this.refreshScroller();
					GameState.refresh();
				}

				return;
			case 22:
				if (this.selectedItem != null) {
					GameScreen.setTarget(this.selectedItem.name);
					SlotPanel.selected = this.selectedItem;
				}
				break;
			case 23:
				// The entry is added only when the friend panel is not already current, and the
				// panel is then attached to the current screen.
				if (this.selectedItem != null && GameState.currentScreen != GameState.friendPanel) {
					GameState.friendPanel.addEntry(this.selectedItem.name, "", "", (byte)0, true);
					GameState.friendPanel.attachTo(GameState.currentScreen);
				}

				return;
			case 24:
				if (this.selectedItem != null) {
					Network2.getInstance().send((byte)12, "", (short)this.selectedItem.id, (byte)0);
				}
				break;
			case 25:
				if (this.selectedItem != null) {
					Network2.getInstance().request(option == 0 ? (byte)1 : (byte)2, (short)this.selectedItem.id, this.selectedItem.amount);
					GameState.refresh();
				}
		}

		super.onResize(action, option);
	}

	public final void onSelect() {
		// Selecting fires useButton, which arrives as action 15.
		this.useButton.fire();
	}

	public final void onCancel() {
		if (super.items.size() == 0) {
			return;
		}

		// No menu is shown for an empty list, for an out-of-range row or for the player's own
		// actor. Row 0 offers only use, and other rows add dismiss.
		if (this.selectedRow >= 0 && this.selectedRow < super.items.size()) {
			this.selectedItem = (Actor)super.items.get(this.selectedRow);
			if (this.selectedItem != null && this.selectedItem.id != ((Enemy)GameScreen.game).playerId) {
				ObjectList menu;
				(menu = new ObjectList()).add(this.useButton);
				if (this.selectedRow != 0) {
					menu.add(this.dismissButton);
				}

				GameState.contextMenu.show(menu, 2, this.selectedItem.name);
			}

		}
	}

	public static void drawSlot(ScreenCanvas canvas, int x, int y, Actor actor) {
		if (actor == null) {
			return;
		}

		// Slots are centred on x, so with slotWidth 120 and x of 200 the panel spans 140 to 260.
		// The name sits half a line down and the subtitle one and a half lines down.
		int width = slotWidth;
		x -= slotWidth / 2;
		BasePacketHandler.drawPanel(canvas, x, y, width, slotHeight, (byte)1, 2);
		iconRenderer.drawCell(actor.icon, x + 15, y + slotHeight / 2, 0, 3, canvas);
		Fonts.TextRenderer.drawText(canvas, actor.name, x + 30, y + GameState.lineHeight / 2, 0);
		Fonts.subtitleFont.drawText(canvas, actor.subtitle, x + 35, y + 3 * (GameState.lineHeight / 2), 0);
	}

	public final void drawItem(ScreenCanvas canvas, Actor actor, int x, int y, int index, int width) {
		if (actor == null) {
			return;
		}

		String name = actor.name;
		Fonts.TextRenderer.drawText(canvas, name, x + 25, y, 0);
		Fonts.subtitleFont.drawText(canvas, actor.subtitle, x + 30, y + GameState.lineHeight, 0);
		iconRenderer.drawCell(actor.icon, x + 10, y + this.itemSpacing / 2, 0, 3, canvas);
		if (actor.badged) {
			canvas.drawImage(badgeImage, x + 10 + 8, y + this.itemSpacing / 2 - 8, 3);
		}

		if (index < super.items.size() - 1) {
			// separator below every row except the last
			canvas.setColor(BasePacketHandler.palette[4]);
			// Two overlapping rectangles form the separator: a 2-pixel bar and a 4-pixel bar
			// narrower by 2.
			canvas.fillRect(x + 4, y - 6 + 3 + this.itemSpacing - 1, width - 8, 2);
			canvas.fillRect(x + 4 + 1, y - 6 + 3 + this.itemSpacing - 2, width - 8 - 2, 4);
		}

		// In compact layout, rows other than 0 get an arrow, matching the rows where onCancel
		// offers dismiss.
		if (index != 0 && GameState.compactLayout) {
			canvas.drawImage(BasePacketHandler.arrowIcon, x + width, y + this.itemSpacing / 2, 3);
		}

	}

	public final void onItemChosen(Actor actor) {
		if (actor != null) {
			String name;
			if (actor.badged) {
				actor.badged = false;
			}

			// Kind 2 actors also lose their first friend entry whose fullText equals the name
			// exactly, and scrollIndex is re-fitted through wrapIndex against the new last index.
			if (actor.kind == 2) {
				Widget friends = GameState.friendPanel;
				name = actor.name;

				for(int i = 0; i < friends.entries.size(); ++i) {
					ChatEntry entry;
					if ((entry = (ChatEntry)friends.entries.get(i)).fullText.compareTo(name) == 0) {
						friends.entries.removeAt(i);
						break;
					}
				}

				friends.scrollIndex = BasePacketHandler.wrapIndex(friends.scrollIndex, friends.entries.size() - 1, false);
			}

			super.items.remove(actor);
			this.refreshScroller();
			// selectedRow is re-fitted to the shorter list only when GameState reports it is
			// scrollable.
			if (GameState.isScrollable()) {
				this.selectedRow = BasePacketHandler.wrapIndex(this.selectedRow, super.items.size() - 1, false);
			}

			GameScreen.updateSelectedCount();
		}
	}

	public static void clears() {
		// This releases the shared statics and zeroes the slot size, which stays zero until
		// cinitclone runs again.
		transferButton = null;
		iconRenderer = null;
		badgeImage = null;
		slotWidth = slotHeight = 0;
	}

	public static void cinitclone() {
		// These defaults are applied from the static block when the class loads.
		slotWidth = 120;
		slotHeight = 40;
	}

	static {
		Static.regClass(112);
		cinitclone();
	}
}
