/*
 * Shows a popup describing one Actor: its craft item, an icon with two bars, a
 * value-plus-percentage line with a small bar, a grid of equipment slots, and status and info
 * blocks below. The constructor sizes the window from the actor, precomputes a screen position for
 * every slot, and sets up the close button. When the static selected friend matches the actor by
 * name, it also adds a second button whose action sends a network request and drops that friend
 * from the current list. processInput and checkHover move selectedSlot and reset the pending item,
 * and update later places the hint that render draws. The first update also copies two values from
 * the live scene player with the same name.
 */
package game6;

/**
 * Finestra con i dettagli di un giocatore: equipaggiamento, barre e stato.
 */
public final class CraftWindow extends PopupScreen {

   /**
    * Shared across instances: the constructor compares its name with the actor's, and actions 0, 1
    * and 2, cinitclone and clears all reset it to null.
    */
   public static Friend selected;

    // <editor-fold defaultstate="collapsed" desc="Field">
    private Actor actor;

    /**
     * One [x, y] pair per equipment slot, indexed like the equipment keys String.valueOf(i); used
     * for drawing, for hover hit tests and for placing the hint.
     */
    private int[][] slotPositions;                 //array 2D con X,Y dello slot
    /**
     * Item in the selected slot, or null; render shows it as a hint only once hintVisible is set.
     */
    private Item pendingItem;                 // hint derivato
    /**
     * Counts update calls made while an item is pending and its hint is hidden; the hint is placed
     * when the count reaches 10.
     */
    private int hintTimer;                       // aspetta prima di mostrare l'hint
    private boolean hintVisible;
    private int hintX;
    private int hintY;                    // hint on-screen

    /**
     * Extra pixels of height; anything above 15 also grows windowHeight, and render shifts the
     * status and info blocks down by the whole amount.
     */
    private int extraWidth = 0;  // spazio extra per lo stato

    private int panelWidth = 120;  // larghezza del riquadro del nome

    private ActionButton okButton;

    /**
     * Gains 15 for each copied scene value that is not negative; it replaces extraWidth only if
     * larger.
     */
    private int lvWidth; // spazio per le righe aggiuntive

    /**
     * False until the first update has looked for the matching player in the scene.
     */
    private boolean loaded = false;

    /**
     * Game.tick value when the craft item animation last advanced; frame is the strip index
     * currently drawn.
     */
    private int tick = 0;
    private int frame = 0;

    // </editor-fold>

    static {
        // Registers this class under id 14 and resets the static selection when the class loads.
        Static.regClass(14);
        cinitclone();
    }

    public static void cinitclone() {
        selected = null;
    }

    // <editor-fold defaultstate="collapsed" desc="init">
    public CraftWindow(Actor actor) {
        this.actor = actor;


        okButton = null;
        buttons.clear();

        mainButton = new ActionButton(Texts.close, 1, this);
        mainButton = wrap(mainButton, 2);

        // The remove-friend button exists only when a friend is selected and its name equals this
        // actor's name exactly.
        if (selected != null && selected.name.compareTo(this.actor.name) == 0) {
            // visualizziamo solo se l'Actor è l'amico selezionato
            okButton = new ActionButton(Texts.removeFriend, 2, this);
            okButton = wrap(okButton, 0);
            okButton = wrap(okButton, 1);
            extraButton = okButton;
        }

        // Cancel input is routed to the same button as close.
        cancelButton = mainButton;

        windowWidth = 160;
        extraWidth = 0;

        // Example: lineCount 60 gives extraWidth 8, and a badge adds 15 for 23, so windowHeight
        // below becomes 140 + (23 - 15) = 148.
        if (actor.lineCount > 52) {
            extraWidth = extraWidth + (actor.lineCount - 52);
        }
        if (actor.hasBadge > 0) {
            extraWidth += 15;
        }

        windowHeight = 140;
        if (this.extraWidth > 15) {
            windowHeight = windowHeight + (extraWidth - 15);
        }

        // Centres the window on the canvas; every slot and drawing coordinate below is derived
        // from windowX and windowY.
        windowX = GameCanvas.halfWidth - windowWidth / 2;
        windowY = GameCanvas.halfHeight - windowHeight / 2;
        slotSize = 27;

        // inizializza le coordinate per cliccare gli slot
        slotPositions = new int[InventoryPanel.slotCount][];

        int s = slotSize;

        int yy = windowY + s - 7;
        yy += 15; // per nome

        // With windowWidth 160 and s 27, the left column starts at windowX + 26 - 13 = windowX +
        // 13, odd slots sit (53 * 2 + 2) = 108 px further right, and row r is at windowY + 35 - 13
        // + r * 27.
        int x = windowX + windowWidth / 6 - s / 2;
        for (int i = 0; i < slotPositions.length; i++) {

            slotPositions[i] = new int[2];
            // Slot 8 stays in the left column's formula but moves 33 px right (27 * 5 / 4) and,
            // instead of row 4, sits at windowY + 109, just below row 3 at windowY + 103.
            if (i == 8) {
                // slot speciale
                slotPositions[i][0] = x + ((i % 2) * ((windowWidth / 3) * 2 + 2)) + s * 5 / 4;
                slotPositions[i][1] = (yy - (s / 2) + (i / 2) * s) - s + s / 4;
            } else if (i == 9) {
                // slot speciale
                slotPositions[i][0] = x + ((i % 2) * ((windowWidth / 3) * 2 + 2)) - s * 5 / 4;
                slotPositions[i][1] = (yy - (s / 2) + (i / 2) * s) - s + s / 4;
            } else {
                // griglia di oggetti
                slotPositions[i][0] = x + ((i % 2) * ((windowWidth / 3) * 2 + 2));
                slotPositions[i][1] = yy - (s / 2) + (i / 2) * s;
            }
        }


        // In edit mode the buttons are placed over the name box and collected in buttons; outside
        // it the window gets 10 px more height and picks up the item in the currently selected
        // slot as the pending hint.
        if (Game.editMode) {
            selectedSlot = -1;
            mainButton.setPlacement(windowX + sideWidth / 2 + panelWidth / 2, windowY - 20 + 8, Actor3.labelStyle, "");
            buttons.add(mainButton);
            if (okButton != null) {
                okButton = wrap(okButton, 0);
                buttons.add(okButton);
            }
        } else {
            windowHeight += 10;
            hintVisible = false;
            pendingItem = (Item) actor.equipment.get(String.valueOf(selectedSlot));
        }

        cursorMain = this.mainButton;
        loaded = false;
    }
    // </editor-fold>

    public final void handleAction(int action, int param) {
        // gestione specializzata
        switch (action) {
            // Clears the selection, then falls through to the parent's handling of the same
            // action.
            case 0:
                selected = null;
                break;

            case 1:
                // chiude la finestra
                Game.close();
                selected = null;
                break;

            case 2:
                // Sends the request only if a friend is still selected; action 2 returns below
                // either way, so the parent never handles it.
                if (selected != null) {
                    // invia la richiesta al server
                    Network.getInstance().send(
                            (byte) 1,
                            (short) selected.id, (byte) 0);
                    // Keeps the reference so the list row can be matched by identity after
                    // selected is cleared.
                    Friend sent = selected;
                    selected = null;
                    // toglie l'amico dalla lista corrente
                    if (((ListDialog) Game.currentScreen).rows != null) {
                        Friend f = null;
                        // Removes the first row that is the same object and stops, so the loop
                        // never continues over the list after it has shrunk.
                        for (int i = 0; i < ((ListDialog) Game.currentScreen).rows.size(); i++) {
                            f = (Friend) ((ListDialog) Game.currentScreen).rows.get(i);
                            if (f == sent) {
                                ((ListDialog) Game.currentScreen).rows.remove(f);
                                break;
                            }
                        }
                    }
                }
                return;
            }

        super.handleAction(action, param);
    }

    public final void render(PaintContext g) {
        Game.draw(g);

        int y = windowY + 4;


        // Frame drawn 5 px wider on each side than the content and extended 32 px above, to hold
        // the name box.
        drawPanel(g, windowX - 5, windowY - 32, sideWidth + 10, windowHeight + 44, sideWidth + 10);

        // disegna il riquadro del nome sopra
        g.setColor(-805042);
        g.fillRoundRect(windowX + windowWidth / 2 - panelWidth / 2, windowY - 20, panelWidth, 16, 4, 4);
        drawLabel(g, actor.name, windowX + sideWidth / 2, windowY - 18, 2, 6, 5);

        // Clips the following drawing to the content area, centred on the canvas.
        g.setClip(GameCanvas.halfWidth - sideWidth / 2, windowY, sideWidth, windowHeight);

        y += 4;
        // disegna l'oggetto in craft con il suo nome
        if (actor.craftItem != null) {
            Frame itemFrame = Item3.lookup(actor.craftItem.itemId);
            if (itemFrame != null && itemFrame.image != null) {
                // calcola la posizione nel riquadro
                int adj = -Fonts.TextRenderer.measure(actor.craftItem.itemName) / 2;

                // A frameCount of -1 marks frame data not yet loaded, so it is loaded before being
                // used.
                if (itemFrame.frameCount == -1) {
                    itemFrame.load();
                }

                if (itemFrame.frameCount <= 1) {
                    g.drawImage(itemFrame.image, windowX + windowWidth / 2 + adj, y, 3);
                } else {
                    // calcola il frame di animazione corrente
                    int step = 3;
                    if (frame >= itemFrame.frameCount - 1) {
                        step = 15;
                    }
                    // Uses the absolute difference so the animation still advances if Game.tick
                    // ends up lower than the stored value.
                    if (MathUtil.abs(Game.tick - tick) > step) {
                        frame++;
                        if (frame >= itemFrame.frameCount) {
                            frame = 0;
                        }
                        tick = Game.tick;
                    }
                    // Frames are square cells stacked vertically; frame n starts at n * frameSize
                    // pixels down.
                    g.drawRegion(itemFrame.image, 0, frame * itemFrame.frameSize, itemFrame.frameSize, itemFrame.frameSize, 0, windowX + windowWidth / 2 + adj, y, 3);
                }

                // disegna il nome
                Fonts.TextRenderer.drawText(g, actor.craftItem.itemName, windowX + windowWidth / 2 + 9, y - 6, 2);
            }
        }

        // disegna l'icona
        y += 15;

        Resources2 ib;
        // Kind 100 switches both the icon and the text and bar below to the bonusBase and
        // rateBonus fields.
        if (actor.kind == 100) {
            ib = Images.rareIcon;
        } else {
            ib = Images.normalIcon;
        }

        g.drawImage(ib, windowX + windowWidth / 2 - 47 + 7, y, 0);

        // Two 66-px bars, 11 px apart; only the first takes actor.extraA as its last argument.
        Images.drawBar(g, (byte) 1, actor.countA, actor.maxA, windowX + windowWidth / 2 - 47 + 18, y, 0, 9, 66, 0, false, 0, false, actor.extraA);
        y += 11;
        Images.drawBar(g, (byte) 2, actor.countB, actor.maxB, windowX + windowWidth / 2 - 47 + 18, y, 0, 9, 66, 0, false, 0, false, 0);
        y += 9;

        // scritta valore + percentuale, barra percentuale
        if (actor.kind == 100) {
            // The rate is stored in tenths: bonusBase 12 with rateBonus 456 prints "12 + 45,6%".
            Fonts.body.drawText(g, String.valueOf(actor.bonusBase) + " + " + (actor.rateBonus / 10) + "," + (actor.rateBonus % 10) + "%", windowX + windowWidth / 2 - 47 + 20, y, 0);
            y += 10;
            // Bar fill uses the whole percent scaled by 0.7: 456 gives 45 * 70 / 100 = 31 px of
            // the 65-px track, so 93% or more fills the track.
            int aumentato = actor.rateBonus / 10 * 70 / 100;
            g.setColor(-15519213);
            g.fillRect(windowX + windowWidth / 2 - 47 + 18, y, 65, 2);

            if (aumentato > 0) {
                g.setColor(-13263058);
                g.fillRect(windowX + windowWidth / 2 - 47 + 18, y, aumentato, 2);
            }

            // aggiunge 4 tacche bianche
            for (int i = 1; i < 5; i++) {
                g.setColor(-1);
                g.fillRect(windowX + windowWidth / 2 - 47 + 18 + i * 13, y, 1, 2);
            }

        } else {
            Fonts.body.drawText(g, String.valueOf(actor.kind) + " + " + (actor.rate / 10) + "," + (actor.rate % 10) + "%", windowX + windowWidth / 2 - 47 + 20, y, 0);
            y += 10;
            int aumentato = actor.rate / 10 * 70 / 100;
            g.setColor(-15519213);
            g.fillRect(windowX + windowWidth / 2 - 47 + 18, y, 65, 2);

            if (aumentato > 0) {
                g.setColor(-13263058);
                g.fillRect(windowX + windowWidth / 2 - 47 + 18, y, aumentato, 2);
            }

            // aggiunge 4 tacche bianche
            for (int i = 1; i < 5; i++) {
                g.setColor(-1);
                g.fillRect(windowX + windowWidth / 2 - 47 + 18 + i * 13, y, 1, 2);
            }
        }

        // disegna gli slot con gli oggetti equipaggiati
        for (int i = 0; i < InventoryPanel.slotCount; i++) {

            // cornice dello slot
            if (i < 8) {
                BaseScreen.drawSlotFrame(g, slotPositions[i][0] - 1, slotPositions[i][1] - 1, slotSize - 2, slotSize - 2, (byte) 0, 3);
            }


            Item e = (Item) actor.equipment.get(String.valueOf(i));

            if (e != null) {
                e.drawIconRow(g, slotPositions[i][0] + slotSize / 2 - 1, slotPositions[i][1] + slotSize / 2 - 1, slotSize - 3);
                e.drawItemSmall(g, slotPositions[i][0] + slotSize / 2 - 1, slotPositions[i][1] + slotSize / 2 - 1, slotSize, 1);
            }

            // evidenzia lo slot selezionato
            if (selectedSlot == i) {
                g.setColor(-1);
                g.drawRect(slotPositions[i][0], slotPositions[i][1], slotSize - 4, slotSize - 4);
                g.drawRect(slotPositions[i][0] + 1, slotPositions[i][1] + 1, slotSize - 6, slotSize - 6);
            }
        }



        // The status block sits 26 px below the percentage bar, pushed down further by extraWidth.
        actor.drawStatus(g, y + 26 + extraWidth, windowX + windowWidth / 2);


        y += 50 + extraWidth;

        actor.drawInfo(g, windowX + windowWidth / 2, y, true);


        // Game.draw is called again after the window body, before the buttons and child elements
        // are drawn.
        Game.draw(g);

        // disegna i bottoni
        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                ActionButton b = (ActionButton) buttons.get(i);
                b.render(g, b.posX, b.posY);
            }
        }

        super.drawChildren(g);



        // The hint is drawn last so it overlaps the slots and buttons beneath it.
        if (hintVisible && pendingItem != null) {
            // mostra i dettagli dell'oggetto sotto lo slot
            Actor3.drawItemInfo(g, pendingItem, null,(byte)0, hintX, hintY, pendingItem.maxWidth, pendingItem.height, false, actor,0);
        }
    }

    public final void update() {
        if (pendingItem != null && !hintVisible) {
            hintTimer++;
            if (hintTimer >= 10) {
                hintVisible = true;
                Item item = pendingItem;
                // The hint is anchored horizontally centred on the selected slot and just below
                // its bottom edge.
                int sox = slotPositions[selectedSlot][0] + slotSize / 2;
                int soy = slotPositions[selectedSlot][1] + slotSize;
                // layout
                int w = 100,  h = 40;
                if (item != null) {
                    w = item.maxWidth;
                    h = item.height;
                }
                hintX = sox - w / 2;
                // Keeps an 8 px margin on the right: with screenWidth 240, width 100 and slot
                // centre 220, hintX goes from 170 to 132.
                if (hintX + w > GameCanvas.screenWidth - 8) {
                    hintX = GameCanvas.screenWidth - w - 8;
                }
                if (hintX < 8) {
                    hintX = 8;
                }
                hintY = soy;
                // The bottom margin also leaves room for Game.bottomMargin; the left and top
                // checks run last, so they win on a screen smaller than the hint.
                if (hintY + h > GameCanvas.screenHeight - Game.bottomMargin - 8) {
                    hintY = GameCanvas.screenHeight - Game.bottomMargin - h - 8;
                }
                if (hintY < 8) {
                    hintY = 8;
                }
            }
        }

        // Runs once per window, on the first update.
        if (!loaded) {
            loaded = true;

            Actor player = null;
            // copia i dati dal giocatore presente nella scena
            for (int i = 0; i < GameScreen.playersList.size(); i++) {
                player = (Actor) GameScreen.playersList.get(i);
                // Matches a player in the scene that is not dead, has state 0 and has the same
                // name as the displayed actor.
                if (player != null && !player.dead && player.state == 0 && player.name.compareTo(this.actor.name) == 0) {

                    this.actor.cameraBaseY = player.cameraBaseY;
                    this.actor.bonusB = player.bonusB;

                    if (this.actor.cameraBaseY >= 0) {
                        lvWidth += 15;
                    }
                    if (this.actor.bonusB >= 0) {
                        lvWidth += 15;
                    }

                    // dimensiona il riquadro
                    if (lvWidth > extraWidth) {
                        this.extraWidth = lvWidth;
                    }
                    // After a match this call returns without running the parent's update.
                    return;
                }
            }
        }
        super.update();
    }

    public final void processInput() {
        boolean selectionChanged = false;
        int oldSel = selectedSlot;
        // With nothing selected, any of the four direction keys selects slot 0 first.
        if (selectedSlot == -1) {
            // seleziona primo
            if (Game.isPressed(0) || Game.isPressed(2) || Game.isPressed(1) || Game.isPressed(3)) {
                selectedSlot = 0;
                Game.clearInput();
                selectionChanged = true;
            }
        }

        // Keys 0 and 2 step one slot back or forward; keys 1 and 3 move one row, two slots, only
        // when that stays inside the slots.
        if (Game.isPressed(0)) {
            selectedSlot--;
            Game.consume(0);
            selectionChanged = true;
        } else if (Game.isPressed(2)) {
            selectedSlot++;
            Game.consume(2);
            selectionChanged = true;
        } else if (Game.isPressed(1)) {
            if (selectedSlot >= 2) {
                selectedSlot -= 2;
            }
            Game.consume(1);
            selectionChanged = true;
        } else if (Game.isPressed(3)) {
            if (selectedSlot < (InventoryPanel.slotCount - 2)) {
                selectedSlot += 2;
            }
            Game.consume(3);
            selectionChanged = true;
        }

        if (selectionChanged) {
            // gli slot 8 e 9 si selezionano solo se occupati
            if (selectedSlot == 8) {
                Item badge = (Item) actor.equipment.get(String.valueOf(selectedSlot));
                if (badge == null) {
                    badge = (Item) actor.equipment.get(String.valueOf(9));
                    if (badge != null) {
                        // selezione corrente
                        selectedSlot = 9;
                    } else {
                        // This early return also skips the parent's input processing for this
                        // call.
                        selectedSlot = oldSel;
                        return;
                    }
                }
            } else if (selectedSlot == 9) {
                Item badge = (Item) actor.equipment.get(String.valueOf(selectedSlot));
                if (badge == null) {
                    badge = (Item) actor.equipment.get(String.valueOf(8));
                    if (badge != null) {
                        // selezione corrente
                        selectedSlot = 8;
                    } else {
                        selectedSlot = oldSel;
                        return;
                    }
                }
            }

            // Stepping past either end clears the selection and the hint: left from slot 0 gives
            // -1, and right from the last slot gives slotCount.
            if (selectedSlot < 0 || selectedSlot >= InventoryPanel.slotCount) {
                // deselezione corrente
                selectedSlot = -1;
                hintVisible = false;
                pendingItem = null;
            } else if (oldSel != selectedSlot) {
                hintVisible = false;
                pendingItem = (Item) actor.equipment.get(String.valueOf(selectedSlot));
            }
        }

        super.processInput();
    }

    public final void checkHover() {
        // aggiorna lo stato hover dei pulsanti
        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                ActionButton b = (ActionButton) buttons.get(i);
                b.updateHover();
            }
        }

        Item e;
        // Runs only when the game asks for a hover check, and clears that request once a slot is
        // hit or a special slot is empty.
        if (Game.shouldCheckHover) {
            boolean outOfSlots = true;
            for (int i = 0; i < InventoryPanel.slotCount; i++) {
                if (i == 8 || i == 9) {
                    // verifica se vuota
                    e = (Item) GameScreen.gameData.equipment.get(String.valueOf(i));
                    if (e == null) {
                        // se vuota interrompe il controllo
                        Game.shouldCheckHover = false;
                        break;
                    }
                }

                // The hit box starts 2 px above and left of the stored slot position and is
                // slotSize square.
                if (Game.isOver(slotPositions[i][0] - 2, slotPositions[i][1] - 2, slotSize, slotSize)) {
                    // interrompe
                    outOfSlots = false;
                    if (i != selectedSlot) {
                        selectedSlot = i;
                        pendingItem = (Item) actor.equipment.get(String.valueOf(selectedSlot));
                        hintVisible = false;
                    }
                    Game.shouldCheckHover = false;
                    break;
                }
            }
            // If the scan ends without a hit, including an early stop at an empty special slot,
            // the selection and hint are cleared.
            if (outOfSlots) {
                pendingItem = null;
                hintVisible = false;
                selectedSlot = -1;
            }
        }

        super.checkHover();
    }

    public static void clears() {
        selected = null;
    }
}
