/*
 * A shop or inventory tab whose behaviour depends on the numeric tabType. The constructor builds
 * the shared static buttons and sets up the shared preview unit. onCommand turns button keys into
 * network requests, confirm dialogs or quantity choices. createItemList picks the item at
 * selectedIndex, returns its action list and updates the preview. refresh relabels owned items,
 * meaning those with tag and durability both 0, to show which one is in use, and then rebuilds the
 * action list. One static previewUnit serves every instance: onUpdateExtra animates it and
 * drawOverlay draws it.
 */
package game8;

public final class ActionMenu extends ShopTab {

	/**
	 * Amounts offered by key 4 as "x1", "x5" and "x20" buttons; each one sends key 14 with the
	 * amount as extra.
	 */
	private int[] quantities = new int[] {1,5,20};

	/**
	 * Shared by every ActionMenu; setPreview and setPreviewWith rebuild it from the current player
	 * unit in GameScreen2.game.
	 */
	private static Unit previewUnit;
	/**
	 * Last body look set by setPreview type 7, or -1 before that; onUpdateExtra animates only when
	 * it is 772.
	 */
	private short previewItemId = -1;
	/**
	 * Counts animation steps; onUpdateExtra uses its value modulo 3 to pick the frame.
	 */
	private short animFrame = 0;
	/**
	 * These static buttons are reassigned by every constructor, so they always point at the most
	 * recently built menu.
	 */
	public static Button closeButton;
	public static Button backButton;
	public static Button fightButton;
	public static Button useButton;
	public static Button sellButton;
	public static Button dropButton;
	public static Button confirmButton;
	public static Button cancelButton;
	private static Button rechargeButton;
	private static Button repairButton;
	static {
		Static.regClass(57);
		cinitclone();
	}

	public static void cinitclone() {
		previewUnit = new Unit();
	}

	/**
	 * slot becomes tabType. Tab 6 lays items out in 8 columns and every other tab in 1. activate()
	 * runs last, after all buttons exist.
	 */
	public ActionMenu(String title, ObjectList items, byte slot, int extra) {
		super(title, items, items.size(), extra);
		tabType = slot;
		tabColumns = (byte)1;
		
		if(slot==6) {
			tabColumns = (byte)8;
		}

		// Tabs 103 and 112 copy the player's look through setPreview; 105, 113 and 114 use
		// setPreviewWith, which also copies extraPartsId.
		if (tabType == 103) {
			setPreview(-1, 0);
		} else if (tabType == 112) {
			setPreview(-1, 0);
		} else if (tabType == 105||tabType == 113 || tabType == 114) {
			setPreviewWith( -1, null);
		}

		ActionMenu.fightButton = new Button(Strings.fightLabel, 11, this);
		ActionMenu.useButton = new Button(Strings.useItemLabel, 12, this);
		ActionMenu.sellButton = new Button(Strings.sellLabel, 13, this);
		// Sell and drop both use key 13, which drops the selected item.
		ActionMenu.dropButton = new Button(Strings.dropItemLabel, 13, this);
		ActionMenu.confirmButton = new Button(Strings.shopOkLabel, 3,1, this);
		ActionMenu.backButton = new Button(Strings.shopConfirmLabel, 4, this);
		ActionMenu.closeButton = new Button(Strings.shopConfirmLabel, 3,0, this);
		ActionMenu.cancelButton = new Button(Strings.shopOkLabel, 3,2, this);
		rechargeButton = new Button(Strings.rechargeLabel, 15, this);
		repairButton = new Button(Strings.repairLabel, 16, this);

		// Key 10 opens the popup of actions for the selected item.
		mainButton = new Button(Strings.shopOkLabel, 10, this);
		// Tabs 113 and 114 get a confirm button whose extra is 3 instead of 1.
		if(tabType== 113 || tabType == 114) {
			confirmButton = new Button(Strings.shopOkLabel, 3,3, this);
		}

		activate();
	}

	/**
	 * key identifies the button that fired, and extra is that button's second number, such as a
	 * quantity, a repair option or a confirm variant.
	 */
	public final void onCommand(int key, int extra) {
		switch (key) {
		case 10:
			ObjectList items = createItemList();
			if(items!=null) {
				GameState.popupMenu.show(items, 2, Strings.buyLabel);
			}
			break;
		case 11:
			Network.getInstance().sendShopMode((byte)1);
			break;
		case 12:
			Network.getInstance().sendShopMode((byte)0);
			break;
		case 13:
			if (selectedItem == null)
				break;
			Network.getInstance().sendItemDrop(selectedItem.templateId, selectedItem.category);
			GameState.showMessage(Strings.doneLabel);
			break;
		case 14: 
			// Key 14 comes from a quantity button and extra is the amount. The request is sent
			// only while cooldown is at or below 0, and cooldown is then set to 5 to throttle
			// repeats.
			if(cooldown<=0) {
				Network.getInstance().sendShopBuy(tabType, selectedItem.templateId, (short) extra, selectedItem.category);
				cooldown = 5;
			} 
			break;
		case 15:
			// Key 15 is the recharge button, and SkillTable.windowMode (18, 15 or anything else)
			// chooses which request variant is sent.
			if(SkillTable.windowMode==18) {
				Network.getInstance().sendItemUse((byte)7, (short)0, (byte)0,(byte)0);
			} else if(SkillTable.windowMode==15) {
				Network.getInstance().sendShopBuy((byte)7, (short)0, (byte)0,(byte)0);
			} else {
				Network.getInstance().sendItemUse((byte)7, (short)0, (byte)0);
			}
			break;
		case 16:
			// The four options all send key 17; their extras 9, 12, 10 and 13 are passed to
			// sendItemUse by case 17.
			ObjectList repairActions = new ObjectList();
			
			
			repairActions.add(new Button(Strings.repairWithGold, 17, 9, this));
			repairActions.add(new Button(Strings.repairEquipped, 17, 12, this));
			repairActions.add(new Button(Strings.repairWithGems, 17, 10, this));
			repairActions.add(new Button(Strings.repairAll, 17, 13, this));
			
			
			GameState.popupMenu.show(repairActions, 2, Strings.repairLabel);
			break;
		case 5:
			// Key 5 is the button inside the confirm dialogs built below; it buys a quantity of 1.
			if (selectedItem == null)
				break;
			Network.getInstance().sendShopBuy(tabType,selectedItem.templateId, (short)1,selectedItem.category);
			GameState.showMessage(Strings.doneLabel, true);
			break;
		case 3:
			if (selectedItem == null)
				break;
			// Tabs 116 and 118 always use a buy prompt built from label, whatever extra is.
			if(tabType==116||tabType==118) {
				GameState.showConfirm(new StringBuffer(String.valueOf(Strings.buyPrefix)).append(selectedItem.label).append(".")
				.toString(), new Button(Strings.buyLabel, 5, 1, this), true);
				break;
			}
			// extra picks the confirm wording. 1 shows the price in tag units, falling back to durability
			// units when tag is 0, and no price when both are 0. 2 shows a prompt with an optional durability
			// cost. 3 shows a plain prompt.
			if(extra==1) {
				String itemDescription = ""+new StringBuffer(String.valueOf(Strings.shopPriceLabel)).append(" ").append(selectedItem.tag).append(" ").append(Strings.goldUnit).append(".");
				if(selectedItem.tag==0) {
					itemDescription =  ""+new StringBuffer(String.valueOf(Strings.shopPriceLabel)).append(" ").append(selectedItem.durability).append(" ").append(Strings.gemsUnit).append(".");
				}
				if(selectedItem.tag<=0 && selectedItem.durability<=0) {
					itemDescription = "";
				}
				GameState.showConfirm(
						new StringBuffer(String.valueOf(Strings.sellPrefix))
								.append(selectedItem.baseName).append("?\n").append(itemDescription)
								.toString(),new Button(Strings.shopConfirmLabel, 5, 1, this), true);
				break;
			} else if(extra==2) {
				if(selectedItem.durability==0) {
				    GameState.showConfirm(new StringBuffer(String.valueOf(Strings.buyPrefix))
				    					.append(selectedItem.baseName).append(Strings.questionMark).toString(), new Button(Strings.shopOkLabel, 5, 1, this), true);
				    break;	
				} else {
				    GameState.showConfirm(new StringBuffer(String.valueOf(Strings.buyPrefix))
				    					.append(selectedItem.baseName).append(Strings.questionMark).append(" ")
				    					.append(Strings.shopPriceLabel).append(" ").append(selectedItem.durability).append(" ")
				    					.append(Strings.gemsUnit).append(".").toString(), new Button(Strings.shopOkLabel, 5, 1, this), true);
					break;
				}
			} else if(extra==3) {
				GameState.showConfirm(new StringBuffer(String.valueOf(Strings.buyPrefix))
					.append(selectedItem.baseName).append("?").toString(), new Button(Strings.shopOkLabel, 5, 1, this), true);
					break;	
			}
			// Any other extra, including 0, falls through to a sell prompt for "1" of the item.
			// Every branch confirms with key 5.
			GameState.showConfirm(new StringBuffer(String.valueOf(Strings.sellPrefix))
				.append("1 ").append(selectedItem.baseName).append("?").toString(),
					new Button(Strings.shopConfirmLabel, 5, 1, this), true);
			
			break;
		case 4:
			if (selectedItem == null)
				break;
			// Key 4 asks for a quantity. For example, tag 30 gives "(30 gold / 1 day)"; tag 0 with
			// durability 4 gives the gems wording instead.
			if(tabType==116||tabType==118) {
				GameState.showConfirm(new StringBuffer(String.valueOf(Strings.buyPrefix)).append(selectedItem.label).append(".")
				.toString(), new Button(Strings.buyLabel, 5, 1, this), true);
				break;
			}
			ObjectList list = new ObjectList();
			
			String itemDescription = null;
			// The price line uses tag when it is positive, otherwise durability.
			if(selectedItem.tag>0) {
				itemDescription = "("+ selectedItem.tag + " "+Strings.goldUnit+" / 1 "+Strings.dayUnit+")";
			} else {
				itemDescription = "("+ selectedItem.durability + " "+Strings.gemsUnit+" / 1 "+Strings.dayUnit+")";
			}
			Button b;
			for(int i=0;i<quantities.length;i+=1) {
				// In touch mode each quantity button gets pressDepth 3.
				list.add(b = new Button("x"+quantities[i], 14, quantities[i], this));
				if(GameState.touchMode) {
					b.pressDepth = 3;
				}
			}
			String prompt = new StringBuffer(String.valueOf(Strings.itemInfoTitle)).append("\n").append(itemDescription).toString();
			GameState.showChoice(prompt,list, true, selectedItem.baseName);
				
			break;
		case 6: 
			if(selectedItem==null) break;
			// Key 6 reads the quantity from the parent screen's input field. Text that is negative
			// or does not parse becomes 1, but 0 is passed through unchanged.
			int amount=0;
			try {
				amount = Integer.parseInt(parentScreen.inputField.getText());
				if(amount<0) amount=1;
			} catch(Exception e) {
				amount=1;
			}

			// The dialog closes and "done" shows before the buy request goes out.
			GameState.closeDialog();
			GameState.showMessage(Strings.doneLabel);
			
			Network.getInstance().sendShopBuy(tabType,selectedItem.templateId, (short)amount,selectedItem.category);
			break;
		case 17:
			Network.getInstance().sendItemUse((byte)extra, (short)0, (byte)0);
			break;
		}
	}

	/**
	 * Returns null when the entry at selectedIndex is null, so key 10 then opens nothing. In that
	 * case tabs 103 and 112 fall back to the player's own body or head, while tabs 113 and 114
	 * keep the last preview.
	 */
	public final ObjectList createItemList() {
		ObjectList actions = null;
		MainItem item;
		if((item = (MainItem)itemsForSale.get(selectedIndex))!=null) {
			selectedItem = item;
			actions = selectedItem.getOptions((byte) tabType);
			if (tabType == 103) {
				setPreview(7, selectedItem.itemId);
			} else if (tabType == 112) {
				setPreview(6, selectedItem.itemId);
			} else if (tabType == 105||tabType == 113 || tabType == 114) {
				setPreviewWith( 7, selectedItem.effectCodes);
			}
		} else {
			if (tabType == 103) {
				setPreview(7, GameScreen2.game.bodyId);
			} else if (tabType == 112) {
				setPreview(6, GameScreen2.game.headId);
			} else if (tabType == 105) {
				setPreviewWith( -1, null);
			}
		}
		return actions;
	}

	/**
	 * Only tab 101 uses this: it marks the item whose category and templateId both match
	 * pendingItem.
	 */
	public final void drawItemOverlay(GfxContext g, MainItem m, int x, int y) {
		if (pendingItem != null && m.category == pendingItem.category && m.templateId == pendingItem.templateId && tabType==101) {
			g.drawImage(Widget.selectionMark, x, y, 40);
		}
	}

	/**
	 * Tab 102 draws one icon per worn slot, with the selected item's rank taking the place of the
	 * slot at its typeCode, then an extra icon with code 100. The preview tabs draw the shadow
	 * first and then the unit, both 4 pixels lower.
	 */
	public final void drawOverlay(GfxContext g, int ix, int iy) {
		if (tabType == 102) {
			if(GameScreen2.game.wornIds!=null) {
				for(int i=0;i<GameScreen2.game.wornIds.length;i+=1) {
					if(selectedItem!=null && i==selectedItem.typeCode) {
						SlotRenderer.drawIcon(g, selectedItem.rank, selectedItem.typeCode, ix, iy, 0, 0);
					} else {
						SlotRenderer.drawIcon(g, GameScreen2.game.wornIds[i], i, ix, iy, 0, 0);
					}
				}
				SlotRenderer.drawIcon(g, (short) 0, 100, ix, iy, 0, 0);
			}
		} else if(tabType == 103|| tabType==105||tabType == 112
				 || tabType==113 || tabType == 114) {
			previewUnit.drawPreviewShadow(g, ix, iy+4);
			previewUnit.drawPreview(g, ix, iy+4, true);
		}
	}
	/**
	 * Clears the price and shows the matching item as not in use with iconRow 1; if nothing
	 * matches, nothing changes.
	 */
	public final void resetItem(short itemId, byte tab) {
		for(int i=0;i<itemsForSale.size();i+=1) {
			MainItem shopItem = (MainItem)itemsForSale.get(i);
			// An item matches on both tab (category) and id (templateId). Only the first match is reset.
			if(shopItem.category==tab && shopItem.templateId==itemId) {
				shopItem.tag = 0;
				shopItem.durability = 0;
				shopItem.infoLines.clear();
				
				shopItem.insertLine(Strings.notInUse, (byte)1);
				shopItem.quiet = true;
				if(shopItem.notes!=null&&shopItem.notes.length()>0) {
					shopItem.setInfoText(shopItem.notes);
				}
				shopItem.iconRow = 1;
				return;
			}
		}
	}
	public final void refresh() {
		// Only owned items are relabelled. For example, on tab 112 with headId 5, the item whose
		// itemId is 5 gets the usable line and row 4, and the others get row 1.
		if (tabType == 103|| tabType==112) {
				short selectedId = (GameScreen2.game).bodyId;
				if(tabType == 112) {
					selectedId = GameScreen2.game.headId;
				}

				for(int i=0;i<itemsForSale.size();i+=1) {
					MainItem shopItem = (MainItem)itemsForSale.get(i);
					if(shopItem.tag==0&&shopItem.durability==0) {
						shopItem.infoLines.clear();
						if(shopItem.itemId==selectedId) {
							shopItem.insertLine(Strings.usableLabel, (byte)4);
							shopItem.iconRow = 4;
						} else {
							shopItem.insertLine(Strings.notInUse, (byte)1);
							shopItem.iconRow = 1;
						}
					}
				}
		} else if (tabType == 102) {
				// The inner loop acts only where j equals typeCode, so an item whose typeCode lies
				// outside wornIds keeps its old lines.
				for(int i=0;i<itemsForSale.size();i+=1) {
					MainItem shopItem = (MainItem)itemsForSale.get(i);
					if(shopItem.tag==0&&shopItem.durability==0&&GameScreen2.game.wornIds!=null) {
						for(int j=0;j<GameScreen2.game.wornIds.length;j+=1) {
							if(shopItem.typeCode==j) {
								shopItem.infoLines.clear();
								// An item on tab 102 is marked equipped when its rank equals
								// the unit's entry at its own index typeCode.
								if(shopItem.rank==GameScreen2.game.wornIds[j]) {
									shopItem.iconRow = 4;
									shopItem.insertLine(Strings.usableLabel, (byte)4);
								} else {
									shopItem.iconRow = 1;
									shopItem.insertLine(Strings.notInUse, (byte)1);
								}
							}
						}
					}
				}
		} else if (tabType==105||tabType==113) {
			// Tabs 105 and 113 mark as usable the item whose templateId equals
			// Player.currentQuest; tab 114 is not relabelled here.
			for(int i=0;i<itemsForSale.size();i+=1) {
				MainItem shopItem = (MainItem)itemsForSale.get(i);
				if(shopItem.tag==0&&shopItem.durability==0) {
					shopItem.infoLines.clear();
					if(shopItem.templateId == Player.currentQuest) {
						shopItem.insertLine(Strings.usableLabel, (byte)4);
						shopItem.iconRow = 4;
						shopItem.quiet = true;
						// notes may be null here, as in resetItem.
						if(shopItem.notes!=null&&shopItem.notes.length()>0) {
							shopItem.setInfoText(shopItem.notes);
						}
					} else {
						shopItem.insertLine(Strings.notInUse, (byte)1);
						shopItem.iconRow = 1;
						shopItem.quiet = true;
						if(shopItem.notes!=null&&shopItem.notes.length()>0) {
							shopItem.setInfoText(shopItem.notes);
						}
					}
				}
			}
		}
		// Rebuilds the actions for the selected entry after relabelling.
		setItemList(createItemList());
	}

	/**
	 * Type -1 copies the whole look from GameScreen2.game, or does nothing when that is null. Type
	 * 7 swaps the body and remembers its id. Type 6 swaps only the head and does not call
	 * rebuildLook. Any other type does nothing.
	 */
	private void setPreview(int type, int val) {
		if (type == -1) {
			if(GameScreen2.game!=null) {
				previewUnit.setHeadLook(GameScreen2.game.headId);
				previewUnit.setBodyLook(GameScreen2.game.bodyId);
				previewUnit.bodyType = GameScreen2.game.bodyType;
				previewUnit.faceType = GameScreen2.game.faceType;
				previewUnit.paletteId = GameScreen2.game.paletteId;
				previewUnit.styleId = GameScreen2.game.styleId;
				previewUnit.lookFrame=0;
				previewUnit.lookFrameTick=0;
				previewUnit.rebuildLook();
			}
		} else if (type == 7) {
			previewUnit.setBodyLook((short)val);
			previewItemId=(short)val;
			previewUnit.lookFrame=0;
			previewUnit.lookFrameTick=0;
		} else if (type == 6) {
			previewUnit.setHeadLook((short)val);
		}
	}

	/**
	 * Always resets to the player's look when a current unit exists. Any type other than -1 then
	 * overlays vals through applyParts; the exact value of type is not inspected.
	 */
	private static void setPreviewWith(int type, short[] vals) {
		if(GameScreen2.game!=null) {
			previewUnit.setHeadLook(GameScreen2.game.headId);
			previewUnit.setBodyLook(GameScreen2.game.bodyId);
			previewUnit.bodyType = GameScreen2.game.bodyType;
			previewUnit.faceType = GameScreen2.game.faceType;
			previewUnit.paletteId = GameScreen2.game.paletteId;
			previewUnit.extraPartsId = GameScreen2.game.extraPartsId;
			previewUnit.lookFrame=0;
			previewUnit.lookFrameTick=0;
			previewUnit.styleId = GameScreen2.game.styleId;
			previewUnit.rebuildLook();
		}
		if (type != -1) {
			previewUnit.applyParts(vals);
			// styleId is read again without the null check above, so a non -1 type needs a current
			// unit.
			previewUnit.styleId = GameScreen2.game.styleId;
			previewUnit.rebuildLook();
		}
	}

	/**
	 * Tab 6 gets the recharge button, tab 111 the repair button, and every other tab gets null.
	 */
	public final Button createDefaultButton() {
		if(tabType==6) {
			return rechargeButton;
		} else if(tabType==111) {
			return repairButton;
		}
		return null;
	}

	/**
	 * Runs only for the preview tabs and only while previewUnit is non-null.
	 */
	public final void onUpdateExtra() {
		if (tabType == 103|| tabType==105
				||tabType == 112 ||tabType==113 || tabType == 114) {
			if(previewUnit!=null) {
				// The preview flips its lookFacing flag every 100 ticks of GameState.tick.
				if(GameState.tick%100==0) {
					if (previewUnit.lookFacing == 1) {
						previewUnit.lookFacing = 0;
					} else {
						previewUnit.lookFacing = 1;
					}
				}
				if (tabType == 103) {
					// cycle through three animation frames of this item
					if (previewItemId == 772 && GameState.tick%60==0) {
						previewUnit.setBodyLook((short)(previewItemId+(animFrame%3)));
						previewUnit.lookFrame=0;
						animFrame += 1;
					}
				}
			}
		}
	}
	/**
	 * Nulls every static field, including previewUnit, which only cinitclone recreates.
	 */
	public static void clears(){closeButton=null;backButton=null;fightButton=null;useButton=null;sellButton=null;dropButton=null;confirmButton=null;cancelButton=null;rechargeButton=null;repairButton=null;previewUnit=null;}
}
