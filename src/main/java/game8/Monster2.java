/*
 * Monster of unit type 6 that roams around a home point, follows an active AI, or plays an
 * animator path. The constructor puts home, position, target and previous point at the same spot
 * and picks animation and roam radius from Settings.sceneType. It calls applyData only when the
 * template is loaded, and until applyData runs, ready is false and paint draws only a placeholder
 * image. Each update first walks a wandering entry set up by wanderTo and returns while that
 * lasts; after that it runs the pause timer, the AI or roaming step and the shared per-frame
 * updates. switchToPath hands the active AI's path to startPath, whose mode 2 stops both roaming
 * and AI speed updates.
 */
package game8;

// 怪物(第二种)
public final class Monster2 extends Catalog {

    /**
     * Starts idle, facing 1, with fixed timers; only moveDelay is drawn at random, from
     * MathUtils.randomRange(100, 150).
     */
    public Monster2(short monsterId, int homeX, int homeY, MonsterTemplate monsterData) {
        super(monsterId, homeX, homeY);

        zone = GameState.map;
        attackCooldown = 1;
        unitType = 6;
        speed = monsterData.speed;
        this.monsterId = monsterId;

        this.homeX = homeX;
        this.homeY = homeY;

        this.posX = homeX;
        this.posY = homeY;

        this.targetX = homeX;
        this.targetY = homeY;

        this.prevX = homeX;
        this.prevY = homeY;

        this.facing = 1;
        this.burst = 0;
        this.phase = 0;


        // The map's scene type picks the animation and roam radius; type 4 wanders much wider.
        if (Settings.sceneType == 4) {
            this.setAnimation(4, 3);

            this.roamRadius = 100;
        } else if (Settings.sceneType == 6) {
            this.setAnimation(3, 3);

            this.roamRadius = 26;
        } else {
            this.setAnimation(5, 5);

            this.roamRadius = 26;
        }


        this.respawnDelay = 60;
        this.moveDelay = MathUtils.randomRange(100, 150);

        this.chaseRange = 80;

        this.respawnTime = 3000;

        this.hpBar = 30;


        this.kills = 0;


        // If the template is not loaded yet, a later applyData call is what makes the monster
        // drawable.
        if (monsterData.loaded) {
            applyData(monsterData);
        }


        resetAi();
    }


    /**
     * Draws the placeholder, or in mode 4 only a shadow and label, or otherwise body, frame and
     * overlay; a hidden monster that is ready draws nothing.
     */
    public final void paint(GfxContext g) {
        if (!ready) {

            // Anchor 33 is the MIDP Graphics HCENTER | BOTTOM pair, so the image stands centered
            // on the monster's position.
            g.drawImage(Widget.bubbleImage, posX, posY, 33);
            return;
        }
        if (mode == 4) {

            if (!hidden) {

                drawShadow(g, posX - 1, posY, frameOffset);


                drawLabel(g, posX, posY - labelOffset);
            }
        } else if (!hidden) {

            drawBody(g, 0);


            drawFrame(g, frameOffset);


            super.drawOverlay(g);
        }
    }

    public final void update() {
        super.updateState();
        Monster2 monster = this;

        if (monster.moving) {
            // During a wanderTo entry the monster steps by its velocity each frame; when
            // updateSpeed brings both components to 0 it stops and returns to the idle animation.
            monster.updateSpeed();

            int posX = monster.posX + monster.velocityX;


            int posY = monster.posY + monster.velocityY;


            monster.posX = posX;


            monster.posY = posY;


            if (monster.velocityX == 0 && monster.velocityY == 0) {
                monster.setAnimation(5, 5);
                monster.moving = false;
            }
        } else if (monster.speed > 5) {
            monster.setAnimation(5, 5);
        }


        // While the entry walk lasts, the AI, tile and shared updates below are all skipped.
        if (monster.moving) {
            return;
        }


        // A pause zeroes velocity and counts down without running the AI.
        if (super.pauseTimer > 0) {
            super.pauseTimer--;
            super.velocityX = 0;
            super.velocityY = 0;
        } else if (super.mode == 4) {
        } else {
            if (super.activeAi != null) {
                if (super.mode != 2) {
                    super.updateSpeed();
                }

                if (super.activeAi.finished) {
                    super.activeAi = null;
                } else if (MathUtils.abs(super.posX - super.targetX) <
                        super.speed && MathUtils.abs(super.posY - super.targetY) < super.speed) {
                    super.activeAi.chase();
                }
            } else if (super.mode != 2 && super.mode != 3 && super.animator == null) {
                // When the target cannot be reached the monster jumps to it and turns back toward
                // its previous point. Scene type 6 never does this.
                if (!Unit.isBlocked(this) && !Unit.overlaps(super.targetX, super.targetY, super.roamRadius, super.roamDistance) && Settings.sceneType != 6) {
                    super.posX = super.targetX;
                    super.posY = super.targetY;
                    super.targetX = super.prevX;
                    super.targetY = super.prevY;
                    super.velocityX = 0;
                    super.velocityY = 0;
                    if (super.mode != 4) {
                        super.mode = 0;
                    }
                } else {
                    super.updateAi();
                }
            } else if (super.animator != null && super.mode != 2) {
                super.mode = 2;
            }

            if (super.mode != 2 && super.mode != 3) {
                // The tile applied is the one under the next position, not the current one.
                super.applyTile(GameState.map.getTile(super.posX + super.velocityX, super.posY + super.velocityY));
            }
        }


        super.updateEffects();
        super.updateHeight();
        super.update();
        super.updatePosition();
        super.updateTimers();

        // Scene type 6 skips the shared movement step as well as the target jump above.
        if (Settings.sceneType != 6) {
            super.updateMovement(false);
        }

        super.attackHit();
    }


    /**
     * Sets mode 2 after startAttack, so the roaming branch and the AI speed update in update stay
     * off while the path plays.
     */
    public final void startPath(ItemStack stack, ObjectList path) {
        super.animator = new Animator(stack, this, path);


        super.startAttack();
        super.mode = 2;
    }


    /**
     * Shows the walk frame at frameIndex; once the index passes the last walk frame the monster
     * returns to mode 0 on the first idle frame.
     */
    public final void advanceFrame() {
        if (super.frameIndex > super.walkFrames.length - 1) {
            super.mode = 0;
            super.frameIndex = 0;
            super.frame = super.idleFrames[super.frameIndex];
            return;
        }
        super.frame = super.walkFrames[super.frameIndex];
    }

    /**
     * Marking the AI finished makes the next update drop it.
     */
    public final void switchToPath() {
        if (super.activeAi != null) {
            startPath(super.activeAi.context, super.activeAi.path);
            super.activeAi.finished = true;
        }
    }

    /**
     * Picks a target near home and starts the monster just off screen so that update walks it in.
     */
    public final void wanderTo() {
        super.moving = true;
        super.prevX = super.posX;
        super.prevY = super.posY;
        super.velocityX = 0;
        super.velocityY = 0;
        super.setAnimation(10, 10);

        int attempts = 0;

        boolean validPos;
        do {
            int tileType;

            // Each try adds MathUtils.randomBelow(48) to the home point on each axis; a tile of 1
            // or -1 rejects the spot.
            super.targetX = super.homeX + MathUtils.randomBelow(48);


            super.targetY = super.homeY + MathUtils.randomBelow(48);


            validPos = (tileType = GameState.map
                    .getTile(super.targetX, super.targetY)) != 1 && tileType != -1;

            // On the sixteenth try the pick is replaced by the home point, so the loop always
            // ends.
            if (++attempts > 15) {
                validPos = true;
                super.targetX = super.homeX;
                super.targetY = super.homeY;
            }
        } while (!validPos);

        // 从屏幕左侧或右侧外面进入
        if (MathUtils.randomBelow(2) == 0) {
            // The start point is 30 pixels past the left or right edge of the current view, then
            // clamped to the map's x range, on the target's row.
            super.posX = GameScreen.currentScreen.viewX - 30;
        } else {
            super.posX = GameScreen.currentScreen.viewX + GameCanvas.canvasWidth + 30;
        }

        if (super.posX < 0) {
            super.posX = 0;
        }

        if (super.posX > GameState.map.width) {
            super.posX = GameState.map.width;
        }

        super.posY = super.targetY;

        // When the entry cannot be walked, the monster is placed at the target at once and stays
        // idle.
        if (!Unit.overlaps(super.targetX, super.targetY, super.roamRadius, super.roamDistance)) {
            super.moving = false;
            super.setAnimation(5, 5);
            super.posX = super.targetX;
            super.posY = super.targetY;
        }
    }

    /**
     * Copies the template's stats and marks the monster ready to draw.
     */
    public final void applyData(MonsterTemplate data) {
        spriteId = data.spriteId;
        name = data.name;

        // A positive bonus is appended to the name after Strings.levelSeparator.
        if (bonus > 0) {
            name = data.name + Strings.levelSeparator + bonus;
        }

        maxHp = data.hp;

        super.attackDamage = data.attackDamage;
        super.attackSpeed = data.attackSpeed;
        super.hp = data.hp;
        super.exp = data.exp;
        super.roamDistance = data.roamDistance;

        super.setStats(data.stats);
        super.setDrops(data.drops);
        super.setAttributes(data.attributes);

        // Those six model ids get a frame offset of 4, which paint passes to the shadow and frame
        // drawing; all others get 0.
        frameOffset = modelId == 778 || modelId == 781 || modelId == 784 || modelId == 788 || modelId == 791 || modelId == 794 ? 4 : 0;
        ready = true;
    }

    /** Fire on a targeted monster offers the attack, as key 6 does. */
    public final Button getMenuLabel() {
        return GameState.mainScreen.menuAttack;
    }
}
