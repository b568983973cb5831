/*
 * Shows a column of tab screens over the previous screen and forwards drawing, updates, keys and
 * touches to the selected tab. Mode 0 means keys move between tabs, and mode 1 means keys go to
 * the current tab; touch devices always enter in mode 1. setTabs supplies the tabs, and selectTab
 * sets currentTab from tabIndex, so tabs must be present before entering. A static list of Popup
 * effects, created in cinitclone and dropped in clears, is updated and drawn above everything. The
 * static reloadTab flag makes the next updateState reload the current tab once.
 */
package unnamed;

public final class TabScreen extends ModeScreen {
	public ObjectList tabs;
	public BaseScreen currentTab;

	private Button backButton;
	public byte mode;
	public int tabIndex;
	public boolean highlight;
	public int originX;
	private byte layout;
	private static ObjectList effects;
	public static boolean reloadTab;
	static {
		Static.regClass(52);
		cinitclone();
	}

	public TabScreen(final int offsetX, final byte type) {
		final int[] tabOrder = new int[6];
		tabOrder[1] = 1;
		tabOrder[2] = 2;
		tabOrder[3] = 5;
		tabOrder[4] = 3;
		tabOrder[5] = 4;
		currentTab = null;
		mode = (byte) 0;
		highlight = false;
		originX = 0;
		this.tabs = new ObjectList("TabScreen.vecTabs");
		this.originX = offsetX;
		this.layout = (byte) 0;
		this.backButton = new Button(Strings.exit, 0, this);
		// Places the touch close button to the right of the tab column. For example, with tabWidth
		// 100 the offset is 22 + 39 - 37 + 75 = 99 from originX.
		final int btnX = this.originX + 22 + (BaseScreen.tabWidth - 22) / 2
				- BaseScreen.tabWidth / 4 * 3 / 2 + BaseScreen.tabWidth / 4 * 3;
		if (Game.isTouch) {
			this.backButton.setTouchArea(btnX, BaseScreen.top + 7 + 8, BaseScreen.closeIcon, "");
		}
		this.rightKey = this.backButton;
		this.touchRightKey = this.backButton;
	}

	@Override
	public final void enterFrom(final ModeScreen mode) {
		// Key-driven devices start on the tab strip and refresh soft keys; touch devices start
		// inside the tab and activate it at once. Both call selectTab, which needs a valid
		// tabIndex.
		if (!Game.isTouch) {
			this.mode = (byte) 0;
			this.selectTab();
			this.refreshTab();
		} else {
			this.mode = (byte) 1;
			this.selectTab();
			this.currentTab.activate();
		}
		super.enterFrom(mode);
	}

	@Override
    public final void setMode() {
        Game.screenMode = 2;
    }

	@Override
    public final void handleAction(final int index, final int arg) {
        switch(index) {
            case 0: {
                // On touch, back always leaves the container and also advances guide step 16. With
                // keys, back leaves from mode 0 but only returns to the tab strip from mode 1.
                if(Game.isTouch) {
                    this.previous.enterFrom(this.previous.previous);
                    if(GameWorldScreen.guideStep == 16) {
                        GameWorldScreen.updateGuide(16, 1);
                    }
                } else if(this.mode == 0) {
                    this.previous.enterFrom(this.previous.previous);
                } else if(this.mode == 1) {
                    this.mode = (byte)0;
                }
                break;
            }
        }
    }


	public final void setTabs(final ObjectList list) {
		this.tabs = list;
		// The first tab is picked only when no tab is current yet, so a later call keeps the
		// existing currentTab and tabIndex.
		if (this.currentTab == null && this.tabs.size() > 0) {
			this.currentTab = (BaseScreen) this.tabs.elementAt(0);
			this.tabIndex = 0;
		}
	}

	@Override
    public final void draw(final ScreenGraphics g) {
        if(this.previous != null) {
            this.previous.draw(g);
        }
        Game.resetGraphics(g);
        BaseScreen.drawFrame(g, this.originX, this.highlight, this.layout);
        BaseScreen.drawTabs(g, this.originX, this.tabs, this.tabIndex);
        Cursor.drawAt(g, -Cursor.width + 8, 0);
        super.draw(g);
        if(this.currentTab != null) {
            this.currentTab.draw(g);
            // Type-2 tabs get the close button painted here on touch screens.
            if(this.currentTab.type == 2 && Game.isTouch) {
                this.backButton.paint(g, this.backButton.x, this.backButton.y);
            }
        }
        for(int i = 0; i < effects.size(); ++i) {
        	final Particle eff;
            if((eff = (Particle)effects.elementAt(i)) == null || eff.hidden || eff.dead) {
                continue;
            }
            eff.draw(g);
        }
    }


	@Override
    public final void updateState() {
        // The shared animation counter runs every frame and is reset to 0 whenever keys change the
        // tab.
        ++BaseScreen.animTick;
        if(this.previous != null) {
            this.previous.updateState();
        }
        if(!Game.isTouch) {
            if(this.mode == 0) {
                // Matches the back button label to what handleAction will do: exit in mode 0, back
                // in mode 1.
                if(this.backButton.text != Strings.exit) {
                    this.backButton.text = Strings.exit;
                }
            } else if(this.mode == 1 && this.backButton.text != Strings.back) {
                this.backButton.text = Strings.back;
            }
        }
        final boolean b = this.currentTab != null;
        if (b) {
            this.currentTab.updateState();
            // reloadTab is consumed once, so one request causes one reload of whichever tab is
            // current.
            if (reloadTab) {
                reloadTab = false;
                this.currentTab.reload();
            }
        }
        for(int i = 0; i < effects.size(); ++i) {
            final Particle eff = (Particle)effects.elementAt(i);
            // Dead effects are skipped but left in the list; addEffect later reuses free slots.
            if(eff == null || eff.hidden || eff.dead) continue;
            eff.update();
        }
    }

	@Override
	public final void handleInput() {
		if (this.mode == 0) {
			int index = this.tabIndex;
			if (Game.isKeyPressed(1)) {
				--this.tabIndex;
				Game.clearKey(1);
			} else if (Game.isKeyPressed(3)) {
				++this.tabIndex;
				Game.clearKey(3);
			}
			if (Game.isKeyPressed(0) || Game.isKeyPressed(2)) {
				this.mode = (byte) 1;
				// Entering a tab with key 0 or 2 assumes currentTab is set.
				this.currentTab.activate();
				Game.clearKey(0);
				Game.clearKey(2);
			}

			// Work is done only when the index actually moved. The index is clamped with
			// BaseHandler.clampIndex before the tab is selected, soft keys refreshed and the tab
			// activated.
			if (index != this.tabIndex) {
				BaseScreen.animTick = 0;
				this.tabIndex = BaseHandler.clampIndex(this.tabIndex, this.tabs.size() - 1, true);
				this.selectTab();
				this.refreshTab();
				this.currentTab.activate();
			}
		} else {
			if (this.currentTab != null) {
				this.currentTab.handleInput();
			}

			// If mode has dropped back to 0 while the tab handled input, the strip's soft keys are
			// restored.
			if (this.mode == 0) {
				this.refreshTab();
			}
		}

		super.handleInput();
		this.updateSoftKeys();
	}

    public final void handleTouch() {
    	final int x = this.originX + 22 - BaseScreen.tabSize / 2;
        int y;
        // The tab column starts 36 pixels below top. If it would run past the bottom of the area,
        // it is centred vertically instead.
        if ((y = BaseScreen.top + 36 - BaseScreen.tabSize / 2) + this.tabs.size() * BaseScreen.tabSize > BaseScreen.top + BaseScreen.areaHeight) {
        	y = BaseScreen.top + BaseScreen.areaHeight / 2 - this.tabs.size() * BaseScreen.tabSize / 2;
        }
        if (Game.isTouchIn(x, y, BaseScreen.tabSize, BaseScreen.tabSize * this.tabs.size())) {
            // Row index is the touch offset divided by tabSize. For example, tabSize 40 and a
            // touch 90 pixels below y picks tab 2.
            final int temp = (Game.touchY - y) / BaseScreen.tabSize;
            if (temp >= 0 && temp < this.tabs.size()) {
                Game.touchPending = false;
                if (temp != this.tabIndex) {
                    this.tabIndex = temp;
                    this.selectTab();
                    this.currentTab.activate();
                }
                // Any tab tap switches focus mode to 1 even if the tab did not change.
                if (!ModeScreen.isFocusMode((byte) 1)) {
                    ModeScreen.setFocusMode((byte) 1);
                }
            }
        }
        if (this.currentTab != null) {
            this.currentTab.handleTouch();
        }
        super.handleTouch();
    }

	public final void selectTab() {
		this.currentTab = (BaseScreen) this.tabs.elementAt(this.tabIndex);
	}

	private void refreshTab() {
		// Soft keys are rebuilt from scratch: the left one comes from the tab, center is cleared
		// and right is always the back button.
		this.leftKey = null;
		this.centerKey = null;
		this.rightKey = this.backButton;
		if (this.currentTab != null) {
			this.leftKey = this.currentTab.getLeftKey();
		}
	}


	public static void addEffect(final String text, final int x, final int y, final byte type, final ImageStrip sheet, final int animSpeed) {
		// The effect is put at the slot index from GameWorldScreen.findFreeSlot, and appended when
		// that index equals the list size.
		final Popup effect = new Popup(text, x, y, 10, sheet, animSpeed);


		final int idx = GameWorldScreen.findFreeSlot(effects);
		if (idx == effects.size()) {
			effects.addElement(effect);
		} else {
			effects.setElementAt(effect, idx);
		}
	}


	public final void updateTab(final byte kind, final ObjectList list) {
		// kind is range-checked against the number of tabs but matched against each tab's id, not
		// its position; the first match gets the items.
		if (kind >= 0 && kind < tabs.size()) {
			int i = 0;
			BaseScreen base;
			while (i < tabs.size()) {
				if ((base = (BaseScreen) tabs.elementAt(i)).id == kind) {
					base.setItems(list);
					return;
				}
				++i;
			}
		}

	}


	public static void cinitclone() {
		TabScreen.reloadTab = false;
		TabScreen.effects = new ObjectList("TabScreen.vecEff");
	}

	public static void clears() {
		TabScreen.reloadTab = false;
		TabScreen.effects = null;
	}

}
