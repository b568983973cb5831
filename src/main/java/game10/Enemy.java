/*
 * A monster actor that starts with its position, target and home all at its spawn point, and picks
 * frame counts and attack range by game mode. Its stats come from MonsterData either in the
 * constructor, when startAwake is set, or later through applyConfig, and paint draws only a
 * placeholder until then. Each frame, update handles a walk-in glide, pause frames, an AI step or
 * a fallback snap-home or attack, and facing direction, then runs the inherited per-frame updates.
 * respawn sets up the walk-in, startChase and nextFrame play frame sequences, and startAttack
 * finishes the current AI action.
 */
package game10;

public final class Enemy extends MonsterRegistry {
    public Enemy(final short n, final int n2, final int n3, final MonsterData data) {
        super(n, n2, n3);
        super.world = GameState2.worldRef;
        super.maxSpeed = 1;
        super.minSpeed = 6;
        super.baseHp = data.hp;
        super.monsterId = n;
        super.spawnX = n2;
        super.spawnY = n3;
        super.posX = n2;
        super.posY = n3;
        super.targetX = n2;
        super.targetY = n3;
        super.homeX = n2;
        super.homeY = n3;
        super.active = 1;
        super.aggroState = 0;
        super.aggroCount = 0;
        if (Config.gameMode == 4) {
            super.setFrames(4, 3);
            super.attackRange = 100;
        } else if (Config.gameMode == 6) {
            super.setFrames(3, 3);
            super.attackRange = 26;
        } else {
            super.setFrames(5, 5);
            super.attackRange = 26;
        }
        super.idleLimit = 60;
        // Each enemy gets its own wander delay drawn between 100 and 150, so enemies spawned
        // together do not move in step.
        super.wanderDelay = GameMath.nextRandomInRange(100, 150);
        super.chaseRange = 80;
        super.timeoutMs = 3000;
        super.stepDelay = 30;
        super.bonusTimer = 0;
        // Without startAwake, configured stays unset and paint keeps drawing the placeholder until
        // applyConfig runs.
        if (data.startAwake) {
            this.applyConfig(data);
        }
        super.initStats();
    }

    @Override
    public final void paint(final Painter painter) {
        if (!super.configured) {
            painter.drawImage(Assets.placeholder, super.posX, super.posY, 33);
            return;
        }
        if (super.state == 4) {
            if (!super.hidden) {
                // In state 4 the frame is drawn one pixel left, and the shadow is raised by
                // drawOffsetY.
                super.drawFrame(painter, super.drawX - 1, super.drawY, super.animState);
                super.drawShadow(painter, super.drawX, super.drawY - super.drawOffsetY);
            }
        } else if (!super.hidden) {
            super.drawBody(painter, 0);
            super.drawMarker(painter, super.animState);
            super.drawName(painter);
        }
    }

    @Override
    public final void update() {
        super.updateTimers();
        final Enemy enemy = this;
        // While walking in after respawn, the enemy only glides by its velocity, ignoring paths;
        // once both velocity components are zero it returns to the 5,5 frames and ends the glide.
        if (enemy.returning) {
            enemy.clearPath();
            enemy.posX += enemy.velX;
            enemy.posY += enemy.velY;
            if (enemy.velX == 0 && enemy.velY == 0) {
                enemy.setFrames(5, 5);
                enemy.returning = false;
            }
        } else if (enemy.aggroRange > 5) {
            enemy.setFrames(5, 5);
        }
        // A returning enemy skips all the rest, including status, combat and death checks, for
        // this frame.
        if (enemy.returning) {
            return;
        }
        if (super.pauseFrames > 0) {
            --super.pauseFrames;
            super.velX = 0;
            super.velY = 0;
        } else if (super.state != 4) {
            if (super.ai != null) {
                if (super.state != 2) {
                    super.clearPath();
                }
                if (super.ai.done) {
                    super.ai = null;
                } else if (GameMath.abs(super.posX - super.targetX) < super.aggroRange && GameMath.abs(super.posY - super.targetY) < super.aggroRange) {
                    super.ai.execute();
                }
            } else if (super.state != 2 && super.state != 3 && super.sequence == null) {
                // When no actor or area check passes, and not in mode 6, the enemy jumps to its
                // target, makes home its next target and stops in state 0; otherwise it attacks
                // nearby.
                if (!Actor2.checkActor(this) && !Actor2.checkArea(super.targetX, super.targetY, super.attackRange, super.moveRange) && Config.gameMode != 6) {
                    super.posX = super.targetX;
                    super.posY = super.targetY;
                    super.targetX = super.homeX;
                    super.targetY = super.homeY;
                    super.velX = 0;
                    super.velY = 0;
                    if (super.state != 4) {
                        super.state = 0;
                    }
                } else {
                    super.attackNearby();
                }
            } else {
                if (super.sequence != null && super.state != 2) {
                    super.state = 2;
                }
            }
            if (super.state != 2 && super.state != 3) {
                // Facing comes from the tile at the next position, position plus velocity, and is
                // not updated while in states 2 and 3.
                super.setDirection(GameState2.map.tileAt(super.posX + super.velX, super.posY + super.velY));
            }
        }
        super.updateStatus();
        super.updateCombat();
        super.update();
        super.updateEffects();
        super.updateBuffs();
        if (Config.gameMode != 6) {
            // Mode 6 enemies never run the movement step.
            super.updateMovement();
        }
        super.checkDeath();
    }

    @Override
    public final void startChase(final ActionRequest request, final ObjectList list) {
        // The sequence is created and started before state 2 is set, so update sees an active
        // sequence in state 2.
        super.sequence = new FrameSequence(request, this, list);
        super.startSequence();
        super.state = 2;
    }

    @Override
    public final void nextFrame() {
        // Runs walk frames by index; for example, with four walk frames, indices 0 to 3 show walk
        // frames and index 4 switches to state 0 and the first idle frame.
        if (super.frameIndex > super.walkFrames.length - 1) {
            super.state = 0;
            super.frameIndex = 0;
            super.currentFrame = super.idleFrames[super.frameIndex];
        } else {
            super.currentFrame = super.walkFrames[super.frameIndex];
        }
    }

    @Override
    public final void startAttack() {
        if (super.ai != null) {
            // Attacks with the AI's own target and parameter, then marks the AI done so update
            // discards it.
            super.performAttack(super.ai.target, super.ai.param);
            super.ai.done = true;
        }
    }

    @Override
    public final void respawn() {
        super.returning = true;
        // Home becomes the position the enemy had when respawn was called, before any move.
        super.homeX = super.posX;
        super.homeY = super.posY;
        super.velX = 0;
        super.velY = 0;
        super.setFrames(10, 10);
        int i = 0;
        boolean b;
        do {
            // Random points near spawn are tried until one's tile is neither 1 nor -1; on the
            // sixteenth pass the check is overridden and the spawn point itself is used, so the
            // loop always ends.
            super.targetX = super.spawnX + GameMath.nextNonZeroRandom(48);
            super.targetY = super.spawnY + GameMath.nextNonZeroRandom(48);
            final int tileAt = GameState2.map.tileAt(super.targetX, super.targetY);
            b = (tileAt != 1 && tileAt != -1);
            if (++i > 15) {
                b = true;
                super.targetX = super.spawnX;
                super.targetY = super.spawnY;
            }
        } while (!b);
        if (GameMath.nextRandom(2) == 0) {
            // Entry starts 30 pixels beyond one side of the view, chosen at random, then is
            // clamped to the map's width; the row is the target's.
            super.posX = MenuScreen2.overlay.top - 30;
        } else {
            super.posX = MenuScreen2.overlay.top + GameCanvas.screenWidth + 30;
        }
        if (super.posX < 0) {
            super.posX = 0;
        }
        if (super.posX > GameState2.map.mapWidth) {
            super.posX = GameState2.map.mapWidth;
        }
        super.posY = super.targetY;
        // When the area check fails, the walk-in is skipped and the enemy is placed straight on
        // its target.
        if (!Actor2.checkArea(super.targetX, super.targetY, super.attackRange, super.moveRange)) {
            super.returning = false;
            super.setFrames(5, 5);
            super.posX = super.targetX;
            super.posY = super.targetY;
        }
    }

    @Override
    public final void applyConfig(final MonsterData data) {
        super.kindName = data.kindName;
        super.label = data.name;
        if (super.levelTag > 0) {
            // A positive level tag is appended after the level text; for example, tag 3 gives
            // name, then level text, then 3.
            super.label = new StringBuffer(String.valueOf(data.name)).append(Strings.levelText).append(super.levelTag).toString();
        }
        super.attackPower = data.power;
        super.expValue = data.exp;
        super.dropChance = data.dropChance;
        // Defense is set from the same power value as attack.
        super.defensePower = data.power;
        super.goldValue = data.gold;
        super.moveRange = data.moveRange;
        super.applyStats(data.stats);
        super.applyDrops(data.drops);
        super.applyRate(data.rate);
        // Six listed monster types start in animation state 4; all others start in state 0.
        if (super.monsterType != 778 && super.monsterType != 781 && super.monsterType != 784 && super.monsterType != 788 && super.monsterType != 791 && super.monsterType != 794) {
            super.animState = 0;
        } else {
            super.animState = 4;
        }
        super.configured = true;
    }
}
