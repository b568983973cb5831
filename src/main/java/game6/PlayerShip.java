/*
 * Represents a player character on the map, built from a name, id and spawn point. setKind chooses
 * the animation table and frame count. render and renderAlt draw the character on a layer that
 * depends on party membership, and drawSprite does the body drawing they share. update runs each
 * frame: it follows queued moves, asks Network for this player's data while not ready, and puts
 * the character back at its spawn point when stuck, before calling the parent update.
 * performAction, onBack and onKeyPressed handle interaction with it.
 */
package game6;

public final class PlayerShip extends Monster2 {

    /**
     * The given point also becomes both the safe and the home position used by update's stuck
     * check. Screen mode 4 uses frame height 100 with size 4x3; other modes use 26 with size 7x7.
     * A random start frame keeps characters created together from animating in step.
     */
    public PlayerShip(short tag, byte mode, String name, int x, int y) {
        new ObjectList("Other_Player.vecEffShip");

        frameWidth = 52;
        if (Settings.screenMode == 4) {
            setSize(4, 3);
            frameHeight = 100;
        } else {
            setSize(7, 7);
            frameHeight = 0x1a;
        }
        actionType = mode;
        playerName = name;
        playerId = tag;
        posX = x;
        posY = y;
        safeX = x;
        safeY = y;
        homeX = x;
        homeY = y;
        pauseTicks = 0;
        animFrame = MathUtil.nextInt(idleFrames.length);
        direction = 0;
        layer = 5;
        setupSprite();
    }

    /**
     * Picks the animation table and frame count for a kind, falling back to 5 frames of the
     * default table for any kind not listed. Resetting frameHeight to 0 makes drawSprite re-derive
     * the frame size from the new image: a 260 px wide strip with 5 frames gives frameWidth 52.
     */
    public final void setKind(byte newKind) {
        frameHeight = 0;
        kind = newKind;
        switch (kind) {
            case 0:
                frameCount = 5;
                animTable = AnimationTable.stand;
                break;

            case 1:
                frameCount = 7;
                animTable = AnimationTable.walk;
                break;

            case 13:
                frameCount = 9;
                animTable = UnitSpawn.walkFrames;
                break;

            case 19:
                frameCount = 2;
                animTable = AnimationTable.sit;
                sitEffect = 0;
                break;

            case 2:
                frameCount = 8;
                animTable = AnimationTable.attack;
                break;

            case 4:
                frameCount = 7;
                animTable = AnimationTable.cast;
                break;

            default:
                frameCount = 5;
                animTable = AnimationTable.defaultAnim;
                break;
        }
    }

    /**
     * Draws nothing until the player data is ready. The layer passed to renderAt at the end is 4
     * when the name is found in partyList and 6 when the id is in partyMemberIds; 6 wins because
     * it is checked second.
     */
    public final void render(PaintContext painter) {
        Buff buffEntry;
        if (!ready) {
            return;
        }
        // party members and listed players are drawn with a different marker layer
        byte savedLayer = layer;
        if (Player.partyList.size() > 0) {
            for (int i = 0; i < Player.partyList.size(); i++) {
                buffEntry = (Buff) Player.partyList.get(i);
                if (buffEntry.name.compareTo(playerName) == 0) {
                    savedLayer = 4;
                    break;
                }
            }
        }
        if (Player.partyMemberIds.length > 0) {
            for (int i = 0; i < Player.partyMemberIds.length; i++) {
                if (playerId == Player.partyMemberIds[i]) {
                    savedLayer = 6;
                }
            }
        }
        // An active character facing direction 4 shows a status icon and label. With an icon it
        // shows instead the nameplate (not in screen mode 4) and a bubble frame chosen by
        // animFrame/5, whose height grows by animTick/10 px. Other directions use drawPose.
        if (isActive()) {
            if (direction == 4) {
                if (!hasIcon) {
                    painter.drawImage(Actor.statusIcon, labelX + 1, labelY, 3);
                    drawLabel(painter, labelX, labelY - labelOffset);
                } else {
                    if (Settings.screenMode != 4) {
                        drawNameplate(painter, posX);
                    }
                    painter.drawRegion(BaseScreen.bubbleFrames.image, 0, (animFrame / 5 % BaseScreen.bubbleFrames.frameCount) * BaseScreen.bubbleFrames.frameHeight, BaseScreen.bubbleFrames.frameWidth, BaseScreen.bubbleFrames.frameHeight - 2 + animTick / 10, 0, posX - 4, posY - heightOffset, 36);
                }
            } else {
                drawPose(painter, 0);
            }
        } else {
            // Kind 19 in direction 4 draws the sit effect and the sitting frame itself, mirrored
            // when mirrorMode is 2, and kind 19 resets heightOffset to 0 either way; direction 4
            // never reaches drawSprite.
            if (kind == 19) {
                Frame frame;
                if (direction == 4) {
                    if (sitEffect >= 0) {
                        drawEffect(painter, posX, 0, sitEffect);
                    }
                    if ((frame = Resources.loadFrame(spriteId, Resources.fallbackPool, (short) 1000)) != null && frame.image != null) {
                        painter.drawRegion(frame.image, 0, animTable[direction][animFrame] * frameWidth, frameHeight, frameWidth, mirrorMode == 2 ? 2 : 0, posX, posY - heightOffset, 33);
                    }
                }
                heightOffset = 0;
            }
            if (direction != 4) {
                drawSprite(painter);
            }
        }
        renderAt(painter, savedLayer, 0);
    }

    /**
     * Same flow as render, except that the icon branch draws no label and other directions use
     * drawAltPose.
     */
    public final void renderAlt(PaintContext painter) {
        Buff buffEntry;
        if (!ready) {
            return;
        }
        byte savedLayer = layer;
        if (Player.partyList.size() > 0) {
            for (int i = 0; i < Player.partyList.size(); i++) {
                buffEntry = (Buff) Player.partyList.get(i);
                if (buffEntry.name.compareTo(playerName) == 0) {
                    savedLayer = 4;
                    break;
                }
            }
        }
        if (Player.partyMemberIds.length > 0) {
            for (int i = 0; i < Player.partyMemberIds.length; i++) {
                if (playerId == Player.partyMemberIds[i]) {
                    savedLayer = 6;
                }
            }
        }
        if (isActive()) {
            if (direction == 4) {
                if (!hasIcon) {
                    painter.drawImage(Actor.statusIcon, labelX + 1, labelY, 3);
                } else {
                    if (Settings.screenMode != 4) {
                        drawNameplate(painter, posX);
                    }
                    painter.drawRegion(BaseScreen.bubbleFrames.image, 0, (animFrame / 5 % BaseScreen.bubbleFrames.frameCount) * BaseScreen.bubbleFrames.frameHeight, BaseScreen.bubbleFrames.frameWidth, BaseScreen.bubbleFrames.frameHeight - 2 + animTick / 10, 0, posX - 4, posY - heightOffset, 36);
                }
            } else {
                drawAltPose(painter, 0);
            }
        } else {
            if (kind == 19) {
                Frame frame;
                if (direction == 4) {
                    if (sitEffect >= 0) {
                        drawEffect(painter, posX, 0, sitEffect);
                    }
                    if ((frame = Resources.loadFrame(spriteId, Resources.fallbackPool, (short) 1000)) != null && frame.image != null) {
                        painter.drawRegion(frame.image, 0, animTable[direction][animFrame] * frameWidth, frameHeight, frameWidth, mirrorMode == 2 ? 2 : 0, posX, posY - heightOffset, 33);
                    }
                }
                heightOffset = 0;
            }
            if (direction != 4) {
                drawSprite(painter);
            }
        }
        renderAt(painter, savedLayer, 0);
    }

    public final void drawEffects(PaintContext painter) {
        painter.drawImage(Actor.statusIcon, posX, posY, 3);
        painter.drawImage(BaseScreen.markerImage, posX, posY, 33);
    }

    /**
     * Draws the body sprite for the current direction and animFrame, clamping both to the table so
     * an out-of-range value shows row 0 or frame 0 instead of indexing past the end.
     */
    private void drawSprite(PaintContext painter) {
        Frame frame;
        if (animTable == null) {
            return;
        }
        frame = Resources.loadFrame(spriteId, Resources.fallbackPool, (short) 1000);
        int drawDir = direction;
        // In screen mode 4 or while linked to a unit, direction 1 is drawn with row 0.
        if (Settings.screenMode == 4 || linkState != 0) {
            if (linkedUnit != null) {
                if (direction == 1) {
                    drawDir = 0;
                }
            }
        }
        if (drawDir > animTable.length - 1) {
            drawDir = 0;
        }
        if (animFrame > animTable[drawDir].length - 1) {
            animFrame = 0;
        }
        // Sprite 999 gets no shadow; the shadow is drawn even when a linked unit then draws in
        // place of the body.
        if (spriteId != 999) {
            painter.drawImage(BaseScreen.shadowImage, posX, posY - 3, 3);
        }
        if (frame != null && frame.image != null) {
            // After setKind the frame size is derived from the image: its width divided by
            // frameCount, and its full height.
            if (frameHeight <= 0 || frameWidth <= 0) {
                frameWidth = Resources2.getWidth(frame.image.nativeImage) / frameCount;
                frameHeight = Resources2.getHeight(frame.image.nativeImage);
            }
            int drawY = posY - heightOffset;
            // a linked unit belonging to this player draws itself instead
            if (Settings.screenMode == 4 || linkState != 0) {
                if (linkedUnit != null) {
                    if (((Actor) linkedUnit).playerId == playerId) {
                        linkedUnit.drawBack(painter);
                        linkedUnit.drawFront(painter);
                        linkedUnit.drawWings(painter);
                        linkedUnit.drawGlow(painter);
                        return;
                    }
                }
            }
            painter.drawRegion(frame.image, 0, animTable[drawDir][animFrame] * frameWidth, frameHeight, frameWidth, flipMode, posX, drawY, 33);
        }
    }

    /**
     * Per-frame update. Direction 4 only runs updateActive when active. Other directions run link,
     * status, movement and queue handling, then go on to super.update unless the stuck check
     * returns early.
     */
    public final void update() {
        if (direction == 4) {
            if (isActive()) {
                updateActive();
            }
        } else {
            if (linkState != 0) {
                updateLink();
                if (direction != 5) {
                    syncLinked();
                }
            }
            updateStatus();
            if (Settings.screenMode == 3) {
                think();
            }
            // not ready yet: ask the server for this player's data every few seconds
            if (!ready) {
                // The check runs on every 20th frame and fires when more than 10 whole seconds
                // have passed: 10999 ms divides to 10 and waits, while 11000 ms gives 11 and sends
                // requestPlayer.
                if (Game.frameTick % 20 == 0) {
                    long timeDiff = Game.nowMillis - lastSyncTime;
                    if ((timeDiff /= 1000) > 10) {
                        lastSyncTime = Game.nowMillis;
                        Network.getInstance().requestPlayer(playerId);
                    }
                }
            }
            if (isActive()) {
                updateActive();
            } else {
                setMoving(false);
                updateMovement();
                if (direction != 2) {
                    updateIdleState();
                }
            }
            // Moves are taken from the head of moveQueue one at a time, started and prepared, then
            // removed from the queue.
            if (currentMove == null && moveQueue.size() > 0) {
                currentMove = (MoveAi) moveQueue.get(0);
                startMove();
                prepareMove();
                moveQueue.remove(0);
            }
            // A finished move is dropped. Otherwise, coming within arriveRange of safeX/safeY on
            // both axes ends the move and calls wander on it.
            if (currentMove != null) {
                if (currentMove.done) {
                    currentMove = null;
                } else if (MathUtil.abs(posX - safeX) < arriveRange
                        && MathUtil.abs(posY - safeY) < arriveRange) {
                    finishMove();
                    currentMove.wander();
                }
            }
            // When the character is inside and neither its safe point nor its home point is free,
            // it is put back at home with offsets cleared, and the return skips super.update for
            // this frame.
            if (!Actor.isOutside(this)) {
                if (!Actor.isFree(safeX, safeY, frameHeight, frameWidth)) {
                    if (!Actor.isFree(homeX, homeY, frameHeight, frameWidth)) {
                        safeX = homeX;
                        safeY = homeY;
                        posX = safeX;
                        posY = safeY;
                        offsetX = 0;
                        offsetY = 0;
                        if (direction != 4) {
                            direction = 0;
                        }
                        return;
                    }
                }
            }
            // An unlinked character not in direction 2 takes the pathfinder's direction at its
            // drawn position, which is position plus offset.
            if (linkState == 0) {
                if (direction != 2) {
                    pickDirection();
                    setDirection(Game.pathfinder.directionAt(posX + offsetX, posY + offsetY));
                }
            }
        }
        super.update();
    }

    /**
     * actionType 2 starts an action directly. Otherwise actionState 0 opens the window, 1 and 2
     * show the busy and locked messages, and any other state does nothing.
     */
    public final void performAction() {
        if (actionType == 2) {
            startAction();
        } else if (actionState == 0) {
            openWindow();
        } else if (actionState == 1) {
            showMessage(Strings.actionBusyText, true);
        } else if (actionState == 2) {
            showMessage(Strings.actionLockedText, true);
        }
    }

    /**
     * Always releases the input lock, and also clears the target when this character is the
     * current target.
     */
    public final void onBack() {
        if (GameScreen.gameData.isTargetedBy(this)) {
            Game.inputLocked = false;
            GameScreen.gameData.clearTarget();
        } else {
            Game.inputLocked = false;
        }
    }

    /**
     * Key 2 triggers performAction unless this character is targeted and the pathfinder is idle;
     * in that case every key goes to the game data handler instead.
     */
    public final void onKeyPressed(int keyCode) {
        if (!GameScreen.gameData.isTargetedBy(this) || Game.pathfinder.isBusy()) {
            if (keyCode == 2) {
                performAction();
            }
        } else {
            GameScreen.gameData.onKey(keyCode);
        }
    }
} // end of game6/PlayerShip.java
