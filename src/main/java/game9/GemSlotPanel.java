/*
 * Shows a ranked list of entries, such as skills or slots, and turns widget actions into
 * level-change requests, a slot-reordering popup, or a reordered list sent to the network. The
 * constructor creates widgets with action ids 12 to 17, and handleAction, onSelect and onBack
 * route those ids. Type 15 is a slot-ordering variant: picking a row opens a numbered popup, and
 * choosing a number swaps ranks. drawItem paints each row in three layouts, chosen by type, and it
 * advances animated icons through frame state that the whole panel shares.
 */
package game9;

public final class GemSlotPanel extends ListScreen {
	private Widget upButton;
	private Widget downButton;
	private Widget useButton;
	private Widget slotButton;
	private Widget closeButton9;
	/**
	 * Zero-based: the header shows level + 1, and the up and down actions send level + 1 and level
	 * - 1 as bytes, so 127 + 1 wraps to -128.
	 */
	private byte level;
	public static GemSlotPanel instance;
	/**
	 * One tick stamp and frame index for the whole panel, so every animated row drawn in a pass
	 * steps through the same counter.
	 */
	private int lastFrameTick = 0;
	private int frameIndex = 0;

	static {
		Static.regClass(51);
		cinitclone();
	}

	public static void cinitclone() {
	}

	public static void clears() {
		instance = null;
	}

	public GemSlotPanel(byte screenType, ObjectList elements, String body, byte rate) {
		super(screenType, elements, body, 200, 180);
		level = rate;
		upButton = new Widget(Strings.upLabel, 12, this);
		downButton = new Widget(Strings.downLabel, 13, this);
		useButton = new Widget(Strings.useLabel, 14, this);
		slotButton = new Widget(Strings.slotTitle, 15, this);
		closeButton9 = new Widget(Strings.closeLabel, 17, this);
		// Touch mode moves the confirm button to 14 pixels left of the right edge and 10 above the
		// top.
		if (GameState.touchMode) {
			confirmButton.setPlacement(super.originX + 20 + super.width - 34,
					super.originY - 10, Colors.panelSprite, "");
			defaultWidget = confirmButton;
		}
		// For type 15, slot and close become the secondary and primary soft keys, and the button
		// list is rebuilt as confirm, then slot outside touch mode, then close.
		if (screenType == 15) {
			slotButton = BaseHandler.wrap(slotButton, 0);
			closeButton9 = BaseHandler.wrap(closeButton9, 1);
			super.secondaryWidget = slotButton;
			primaryWidget = closeButton9;
			super.buttons.clear();
			super.buttons.add(confirmButton);
			if (!GameState.touchMode) {
				super.buttons.add(slotButton);
			}
			super.buttons.add(closeButton9);
		} else {
			// Other types keep the inherited buttons, spaced one line height plus 12 apart.
			layoutSpaced(GameState.lineHeight + 12, super.buttons);
		}
	}

	public final void handleAction(int id, int param) {
		Item3 refItem;
		switch (id) {
			case 12:
				Network.getInstance().sendLevelChange((byte) 3, super.type,
						(byte) (level + 1));
				return;
			case 13:
				Network.getInstance().sendLevelChange((byte) 3, super.type,
						(byte) (level - 1));
				return;
			case 14:
				GameState.currentScreen.inventoryView.refresh();
				busy = true;
				return;
			case 15:
				buildSlotList();
				break;
			// The param is the zero-based slot picked in buildSlotList. Whichever item already
			// holds that rank takes the selected item's old rank, so the two swap. For example, if
			// the selected rank is 2 and the param is 0, the item at rank 0 becomes 2 and the
			// selected item becomes 0.
			case 16:
				if (selectedItem != null) {
					refItem = selectedItem;
					int temp = refItem.rank;
					Item3 elem;
					for (int i = 0; i < items.size(); i++) {
						if ((elem = (Item3) items.get(i)).rank == param) {
							elem.rank = temp;
						}
					}
					refItem.rank = param;
				}
				break;
			// Sorts the items, sends them with code 6, then activates confirm.
			case 17:
				MathUtil.sortByLevel(items);
				Network.getInstance().sendItems((byte) 6, items);
				confirmButton.activate();
		}
		// Only ids 15, 16, 17 and unlisted ids get here, because 12 to 14 return early.
		super.handleAction(id, param);
	}

	/**
	 * Builds one popup entry per item, labelled with the prefix and a one-based number, each
	 * carrying action 16 and its zero-based index. With three items, the labels end in 1 to 3 and
	 * the params are 0 to 2.
	 */
	private void buildSlotList() {
		if (selectedItem == null) {
			return;
		}
		ObjectList rosterCopy = new ObjectList();
		String slotName = Strings.slotPrefix;
		int n = 0;
		while (n < items.size()) {
			String numberStr = new StringBuffer(String.valueOf(slotName)).append(
					n + 1).toString();
			rosterCopy.add(new Widget(numberStr, 16, n, this));
			++n;
		}
		GameState.popupMenu.open(rosterCopy, 2, Strings.slotTitle);
	}

	public final void onSelect() {
		if (items.size() == 0) {
			return;
		}
		selectedItem = (Item3) items.get(selectedRow);
		if (super.type == 15) {
			buildSlotList();
			return;
		}
		// Outside type 15, actions are offered only for entries whose userId differs from the
		// hero's playerId, and the bar opens only if at least one button applies.
		if (selectedItem != null && selectedItem.userId != ((Actor) GameScreen.hero).playerId) {
			ObjectList rosterCopy = new ObjectList();
			if (selectedItem.status == 1) {
				rosterCopy.add(extraButton);
			}
			if (super.type == 2) {
				rosterCopy.add(cancelButton);
			}
			if (rosterCopy.size() > 0) {
				GameState.actionBar.open(rosterCopy, 2, selectedItem.name);
			}
		}
	}

	/**
	 * Fills the action bar: the extra button for the selected row outside touch mode, then buttons
	 * by type. The selected name is the bar title, or the empty text when the list is empty.
	 */
	public final void onBack() {
		ObjectList rosterCopy = new ObjectList();
		String note = Strings.emptyText;
		if (items.size() > 0) {
			selectedItem = (Item3) items.get(selectedRow);
			if (selectedItem != null && !GameState.touchMode) {
				rosterCopy.add(extraButton);
				note = selectedItem.name;
			}
		}
		// These types get up and down level buttons. This set includes every type that isSkillType
		// accepts, plus 4, 7, 16 and 17.
		if (super.type == 7 || super.type == 6 || super.type == 4 || super.type == 
				11 || super.type == 12 || super.type == 13 || super.type == 14 || 
				super.type == 17 || super.type == 16) {
			rosterCopy.add(upButton);
			rosterCopy.add(downButton);
		} else if (super.type == 2) {
			rosterCopy.add(useButton);
			if (!GameState.touchMode) {
				rosterCopy.add(cancelButton);
			}
		} else if (super.type == 15) {
			rosterCopy.add(slotButton);
		}
		GameState.actionBar.open(rosterCopy, 2, note);
	}

	/**
	 * Each row has a 28 by 29 rank cell and a content strip width - 92 wide. Both get a darker
	 * outer fill and then a lighter fill inset by one pixel.
	 */
	public final void drawItem(Painter g, Item3 item, int x, int y, int areaWidth, int areaHeight) {
		int frameDelay;
		if (item == null) {
			return;
		}
		Painter painter = g;
		Item3 temp = item;
		int curY = y;
		int curX = x;
		g.setColor(-4942486);
		painter.fillRect(x, y - 1, 28, 29);
		painter.fillRect(x + 32, y - 1, super.width - 32 - 60, 29);
		painter.setColor(-7373732);
		painter.fillRect(x + 1, y, 26, 27);
		painter.fillRect(x + 32 + 1, y, super.width - 34 - 60, 27);
		// Type 15, and ranks of 10 or more, show the one-based rank as text. Ranks 0 to 2 use
		// their own icon frame, and ranks 3 to 9 share frame 3. Rank 5 draws frame 3, and rank 12
		// draws "13".
		if (super.type == 15) {
			Fonts.font.draw(painter, new StringBuffer(String.valueOf(temp.rank +
					1)).toString(), curX + 14, curY + 8, 2);
		} else if (temp.rank < 10) {
			// the icon sheet is loaded on first use; that frame draws no icon
			if (BaseHandler.iconSheet == null) {
				BaseHandler.iconSheet = new Sprite(ResourceLoader.load("/interface/icontop.png"), 24, 24);
			} else if (temp.rank < 3) {
				BaseHandler.iconSheet.drawFrame(temp.rank, curX + 14, curY + 14, 0, 3, painter);
			} else {
				BaseHandler.iconSheet.drawFrame(3, curX + 14, curY + 14, 0, 3, painter);
			}
		} else {
			Fonts.font.draw(painter, new StringBuffer(String.valueOf(temp.rank +
					1)).toString(), curX + 14, curY + 8, 2);
		}
		// Moves past the rank cell and its 4-pixel gap.
		x += 32;
		if (GemSlotPanel.isSkillType(super.type)) {
			ImageRef sprite = ImageCache.get(item.iconKey);
			if (sprite != null && sprite.image != null) {
				// A frame count of -1 makes load() run before the count is used.
				if (sprite.frameCount == -1) {
					sprite.load();
				}
				// Multi-frame images are vertical strips, with frame i at y = i * frameSize.
				if (sprite.frameCount <= 1) {
					painter.drawImage(sprite.image, x + 10, y + 8, 3);
				} else {
					// the last frame is held longer than the others
					if (frameIndex >= sprite.frameCount - 1) {
						frameDelay = 15;
					} else {
						frameDelay = 3;
					}
					// The tick gap is taken as an absolute value. With 4 frames, frames 0 to 2
					// advance after more than 3 ticks and frame 3 after more than 15, and then the
					// index wraps to 0.
					if (MathUtil.abs(GameState.tickCount - lastFrameTick) > 
							frameDelay) {
						++frameIndex;
						if (frameIndex >= sprite.frameCount) {
							frameIndex = 0;
						}
						lastFrameTick = GameState.tickCount;
					}
					// The modulo keeps the shared index inside this sprite's frame count when
					// another row's sprite has more frames.
					painter.drawRegion(sprite.image, 0, (frameIndex % sprite.frameCount) * sprite.frameSize, 
							sprite.frameSize, sprite.frameSize, 0, x + 10, y + 8, 3);
				}
			}
			Fonts.TextRenderer.draw(painter, item.name, x + 20, y + 2, 0);
			Fonts.smallFont.draw(painter, item.detail, x + 2, y + 1 + GameState.textBaseline, 
					0);
		} else if (super.type == 15) {
			String text = item.name;
			if (item.truncated) {
				BaseHandler.drawClippedText(painter, text, x + 31 + 20, y, 2, 0, 7);
			} else {
				Fonts.TextRenderer.draw(painter, text, x + 30 + 20, y, 2);
			}
			Fonts.smallFont.draw(painter, item.detail, x + 25 + 25, y + GameState.textBaseline, 
					2);
		} else {
			String text = item.name;
			// The status icon frame is chosen directly by item.status.
			BaseHandler.statusIcons.drawFrame(item.status, x + 25, 
					y + 5, 0, 3, painter);
			if (item.truncated) {
				BaseHandler.drawClippedText(painter, text, x + 31, y, 0, 0, 7);
			} else {
				Fonts.TextRenderer.draw(painter, text, x + 30, y, 0);
			}
			Fonts.smallFont.draw(painter, item.detail, x + 25, y + GameState.textBaseline, 
					0);
			Actor.drawPortrait(painter, item.bodyType, item.hairStyle, 
					item.faceStyle, x + 10, y + padding / 2 + 32, 0);
		}
	}

	/**
	 * The frame reaches 20 pixels above the origin to hold the centred subtitle, and every type
	 * except 15 also shows the one-based level near the bottom.
	 */
	public final void drawHeader(Painter painter) {
		BaseHandler.drawFrame(painter, super.originX, originY - 20, super.width, 
				height + 20, 1);
		Fonts.titleFont.draw(painter, super.subtitle, super.originX + width / 
				2, originY + GameState.lineHeight / 2 + 3, 2);
		if (super.type != 15) {
			Fonts.TextRenderer.draw(painter, new StringBuffer(String.valueOf(Strings.levelPrefix)).append(level + 
					1).toString(), super.originX + width / 2, originY + height - 
					GameState.lineHeight / 2 - 20, 2);
		}
	}

	/**
	 * Rows are spaced by padding, so the bar sits at selectedRow * padding. It is one pixel larger
	 * than drawItem's cells, so it shows as a border around them.
	 */
	public final void drawSelectionBar(Painter painter, int x, int y, int bottom) {
		painter.setColor(-4840926);
		painter.fillRect(x, y + selectedRow * padding, 29, 30);
		painter.fillRect(x + 31, y + selectedRow * padding, super.width - 32 - 60 + 
				1, 30);
	}

	/**
	 * True for types 6 and 11 to 14. These rows get an icon, the name and the detail text instead
	 * of a portrait.
	 */
	public static boolean isSkillType(byte type) {
		if (type == 6 || type == 11 || type == 12 || type == 14 || type == 
				13) {
			return true;
		}
		return false;
	}
}
