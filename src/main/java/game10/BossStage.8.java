package game10;

/**
 * Boss attack patterns. Each update method advances one pattern by the stage counter and spawns
 * its particles, shots and effects.
 */
public final class BossStage extends Actor3 {
    private int indexShot;
    private int unitStage;
    private SpriteSheet[] descriptions;
    private Actor2 target;
    private ObjectList bullets;
    private ObjectList overlays;
    private short[] frameTable;
    private int anchorX;
    private int anchorY;
    private int phaseEnd;
    private int nextStage;
    private int headingX;
    private int headingY;
    private int radius;
    private Bullet pendingShot;
    private int variant;

    private void updateRingBurst() {
        if (this.stage >= this.atkEnd) {
            this.endAttack();
        }
        // Removing shifts the later entries down, so i is stepped back to avoid skipping the
        // element that moves into slot i.
        for (int i = 0; i < this.bullets.size(); i++) {
            // These particles only count their age here and are dropped after three ticks,
            // whatever their own limit is.
            Particle o = (Particle) this.bullets.get(i);
            o.age++;
            if (o.age >= 3) {
                this.bullets.remove(o);
                i--;
            }
        }
        for (int i = 0; i < this.overlays.size(); i++) {
            Particle o = (Particle) this.overlays.get(i);
            o.age++;
            if (o.age >= o.limit) {
                this.overlays.remove(o);
                i--;
            }
        }
        // Rings of particles around the boss, growing with each wave
        if (this.stage == 0 || this.stage == 9) {
            // GameMath.cos and sin are divided by 1000 here, so the offsets are in pixels. This
            // wave is an ellipse 30 wide and 25 high with 8 points at 45° apart, which is a full
            // 360°.
            int angle = 0;
            for (int n = 0; n < 8; n++) {
                Particle o = new Particle(this.x + GameMath.cos(angle) * 30 / 1000, this.y + GameMath.sin(angle) * 25 / 1000);
                this.bullets.add(o);
                angle += 45;
            }
        }
        if (this.stage == 3 || this.stage == 12) {
            // Second wave: 12 points 30° apart, on a 40 by 30 ellipse.
            int angle = 0;
            for (int n = 0; n < 12; n++) {
                Particle o = new Particle(this.x + GameMath.cos(angle) * 40 / 1000, this.y + GameMath.sin(angle) * 30 / 1000);
                this.bullets.add(o);
                angle += 30;
            }
        }
        if (this.stage == 15) {
            // Third wave: 16 points 22° apart, so the angles run from 0 to 330. It also adds a
            // flash overlay that lasts 4 ticks.
            int angle = 0;
            for (int n = 0; n < 16; n++) {
                Particle o = new Particle(this.x + GameMath.cos(angle) * 55 / 1000, this.y + GameMath.sin(angle) * 35 / 1000);
                this.bullets.add(o);
                angle += 22;
            }
            Particle flash = new Particle(this.x, this.y);
            flash.mode = 0;
            flash.limit = 4;
            this.overlays.add(flash);
        }
        if (this.stage == 18) {
            Particle flash = new Particle(this.x, this.y);
            flash.mode = 1;
            flash.limit = 4;
            this.overlays.add(flash);
        }
        if (this.stage == 22) {
            // Null references are skipped. The attack is spawned with whatever findActor returns.
            for (int i = 0; i < this.targets.size(); i++) {
                TargetRef ref = (TargetRef) this.targets.get(i);
                if (ref != null) {
                    this.spawnAttack(2, Actor2.findActor((int) ref.id, ref.index));
                }
            }
            EffectManager.addShot((short) 121, 0, this.x, this.y, this.unit, this.caster);
            return;
        }
    }

    private void updateStrikeAll() {
        if (this.stage == 4) {
            // Shifting by 3 gives a forward step of 8 in the facing direction.
            this.moveStep = this.dir << 3;
            for (int i = 0; i < this.targets.size(); i++) {
                TargetRef ref = (TargetRef) this.targets.get(i);
                if (ref != null) {
                    Actor2 actor = Actor2.findActor((int) ref.id, ref.index);
                    if (actor != null) {
                        this.spawnAttack(2, actor);
                        EffectManager.addShot((short) 42, 0, actor.x, actor.y, this.unit, actor);
                    }
                }
            }
        }
        if (this.stage >= this.atkEnd) {
            this.endAttack();
        }
    }

    private void updateShooterWave() {
        for (int i = 0; i < this.bullets.size(); i++) {
            Bullet o = (Bullet) this.bullets.get(i);
            o.update();
            // The type alternates between 2 and 3 on odd and even ages.
            o.type = 2 + o.age % 2;
            if (o.age >= o.limit) {
                EffectManager.addShot((short) 122, 0, o.x, o.y, this.unit, this.caster);
                this.bullets.removeAt(i);
                i--;
            }
        }
        if (this.stage == 8) {
            for (int i = 0; i < this.targets.size(); i++) {
                // Add shots to home in
                TargetRef ref = (TargetRef) this.targets.get(i);
                if (ref != null) {
                    Actor2 actor = Actor2.findActor((int) ref.id, ref.index);
                    if (actor != null) {
                        Bullet o = new Bullet();
                        o.x = this.x;
                        o.y = this.y;
                        // Aims at the middle of the actor's height, not at its feet.
                        Bullet o2 = this.aimShot(actor.x - o.x, actor.y - actor.height / 2 - o.y, o);
                        o2.actor = actor;
                        o2.type = 1;
                        // Every shot lives for at least three ticks.
                        if (o2.limit < 3) {
                            o2.limit = 3;
                        }
                        this.bullets.add(o2);
                    }
                }
                // This counts every target slot, null ones included, so the fill loop below tops
                // up only the rest.
                this.indexShot++;
            }
            // Fill up to five shots with untargeted ones
            for (int i = this.indexShot; i < 5; i++) {
                Bullet o = new Bullet();
                o.x = this.x;
                o.y = this.y;
                Bullet o2 = this.aimShot(110 * this.dir + GameMath.jitter(50), GameMath.jitter(40), o);
                o2.actor = null;
                o2.type = 1;
                if (o2.limit < 3) {
                    o2.limit = 3;
                }
                this.bullets.add(o2);
            }
        }
        // The attack ends only once the stage is over and every shot has burst.
        if (this.stage >= this.atkEnd && this.bullets.size() == 0) {
            this.endAttack();
        }
    }

    private void updateDodgePhase() {
        // Effects are turned off from stage 4 to 8 and from stage 13 on, and on otherwise.
        if (this.stage >= 4 && (this.stage < 9 || this.stage >= 13)) {
            this.editorState.tamEffects = false;
        } else {
            this.editorState.tamEffects = true;
        }
        if (this.stage == 2 && !this.skip(3)) {
            // Remember the start position and move next to the target
            this.anchorX = this.editorState.x;
            this.anchorY = this.editorState.y;
            this.editorState.x = this.target.x - this.dir * 30;
            this.editorState.y = this.target.y;
            this.x = this.editorState.x;
            this.y = this.editorState.y;
        }
        if (this.stage == 11 && !this.skip(3)) {
            // Back to the start position
            this.editorState.x = this.anchorX;
            this.editorState.y = this.anchorY;
            this.x = this.editorState.x;
            this.y = this.editorState.y;
        }
        if (this.stage == 7) {
            EffectManager.addShot((short) 123, 1, this.target.x + GameMath.jitter(15), this.target.y - this.target.height / 2 - 10 + GameMath.jitter(15), this.unit, this.caster);
            this.spawnAttack(2, this.target);
        }
        if (this.stage >= this.atkEnd) {
            this.endAttack();
        }
    }

    private void updateSpawnBurst() {
        for (int i = 0; i < this.bullets.size(); i++) {
            // Update shots
            Bullet o = (Bullet) this.bullets.get(i);
            o.update();
            // The hit fires once, exactly when the shot's age reaches its limit. The shot is kept
            // for 3 more ticks before it is removed.
            if (o.age == o.limit && o.actor != null) {
                EffectManager.addShot((short) 123, 3, o.x, o.y, this.unit, this.caster);
                this.spawnAttack(2, o.actor);
            }
            if (o.age >= o.limit + 3) {
                this.bullets.removeAt(i);
                i--;
            }
        }
        // Shots are fired on the even stages from 10 to 18.
        if (this.stage >= 10 && this.stage % 2 == 0 && this.stage < 20) {
            // Targeted shots are sent only while indexShot is below the target count. After that,
            // each even stage adds one untargeted shot with 5 extra ticks of life.
            if (this.indexShot < this.targets.size()) {
                for (int i = 0; i < this.targets.size(); i++) {
                    TargetRef ref = (TargetRef) this.targets.get(i);
                    if (ref != null) {
                        Actor2 actor = Actor2.findActor((int) ref.id, ref.index);
                        if (actor != null) {
                            Bullet o = new Bullet();
                            o.x = this.x;
                            o.y = this.y;
                            Bullet o2 = this.aimShot(actor.x - o.x, actor.y - actor.height / 2 - o.y, o);
                            o2.actor = actor;
                            o2.type = GameMath.random(4);
                            this.bullets.add(o2);
                        }
                        this.indexShot++;
                    }
                }
            } else {
                // All targets served: untargeted shot
                Bullet o = new Bullet();
                o.x = this.x;
                o.y = this.y;
                Bullet o2 = this.aimShot(150 * this.dir + GameMath.jitter(50), GameMath.jitter(40), o);
                o2.actor = null;
                o2.type = GameMath.random(4);
                o2.limit += 5;
                this.bullets.add(o2);
            }
        }
        if (this.stage == 20) {
            // Stage 20 comes after the last firing stage.
            this.editorState.bossReady = true;
        }
        if (this.stage >= this.atkEnd && this.bullets.size() == 0) {
            this.endAttack();
        }
    }

    private void updateHomingShots() {
        for (int i = 0; i < this.bullets.size(); i++) {
            // Update shots
            Bullet o = (Bullet) this.bullets.get(i);
            o.update();
            // A trail effect is left on every odd age.
            if (o.age % 2 == 1) {
                EffectManager.addShot((short) 66, 0, o.x, o.y, this.unit, this.caster);
            }
            if (o.age == o.limit) {
                // The impact effects are drawn only when the cell found here is 0 or 2. The hit on
                // the actor happens in either case.
                int cell = Battlefield.minionFinder.find(o.x, o.y);
                if (cell == 0 || cell == 2) {
                    EffectManager.addShot((short) 124, 0, o.x, o.y, this.unit, this.caster);
                    EffectManager.addShot((short) 125, 0, o.x, o.y + 8, this.unit, this.caster);
                }
                if (o.actor != null) {
                    this.spawnAttack(2, o.actor);
                }
                this.bullets.removeAt(i);
                i--;
            }
        }
        if (this.stage == 10) {
            for (int i = 0; i < this.targets.size(); i++) {
                // Add shots to home in
                TargetRef ref = (TargetRef) this.targets.get(i);
                if (ref != null) {
                    Actor2 actor = Actor2.findActor((int) ref.id, ref.index);
                    if (actor != null) {
                        Bullet o = new Bullet();
                        o.x = this.x;
                        o.y = this.y;
                        Bullet o2 = this.aimShot(actor.x - o.x, actor.y - actor.height / 2 - o.y, o);
                        o2.actor = actor;
                        o2.type = 1;
                        if (o2.limit < 3) {
                            o2.limit = 3;
                        }
                        this.bullets.add(o2);
                    }
                }
                this.indexShot++;
            }
            // Tops the shots up to five in all, aimed ahead at random between 60 and 140 to the
            // right.
            for (int i = this.indexShot; i < 5; i++) {
                Bullet o = new Bullet();
                o.x = this.x;
                o.y = this.y;
                Bullet o2 = this.aimShot(GameMath.randomBetween(60, 140), GameMath.jitter(60), o);
                o2.actor = null;
                o2.type = 1;
                if (o2.limit < 3) {
                    o2.limit = 3;
                }
                this.bullets.add(o2);
            }
        }
        if (this.stage >= this.atkEnd && this.bullets.size() == 0) {
            this.endAttack();
        }
    }

    private void updateDropBombs() {
        for (int i = 0; i < this.bullets.size(); i++) {
            Bullet o = (Bullet) this.bullets.get(i);
            o.update();
            // Stick to the target once arrived
            if (o.age > o.limit && o.actor != null) {
                o.x = o.actor.x;
                o.y = o.actor.y - o.actor.height / 2;
            }
            // Explodes 5 ticks after arrival. This check comes before the age == limit check, and
            // the two can never both be true in the same pass, so a bomb is removed only once.
            if (o.age > o.limit + 5) {
                EffectManager.addShot((short) 123, 0, o.x, o.y, this.unit, this.caster);
                this.spawnAttack(2, o.actor);
                this.bullets.removeAt(i);
                i--;
            }
            if (o.age == o.limit) {
                // A bomb with no target explodes on arrival. A bomb with a target stops and snaps
                // onto it.
                if (o.actor == null) {
                    EffectManager.addShot((short) 123, 0, o.x, o.y, this.unit, this.caster);
                    this.bullets.removeAt(i);
                    i--;
                } else {
                    o.dx = 0;
                    o.dy = 0;
                    o.x = o.actor.x;
                    o.y = o.actor.y - o.actor.height / 2;
                }
            }
        }
        if (this.stage == 11 && !this.skip(1)) {
            for (int i = 0; i < this.targets.size(); i++) {
                TargetRef ref = (TargetRef) this.targets.get(i);
                if (ref != null) {
                    Actor2 actor = Actor2.findActor((int) ref.id, ref.index);
                    if (actor != null) {
                        Bullet o = new Bullet();
                        // Bombs start 30 in front of the editor-state position and 10 above its
                        // middle.
                        o.x = this.editorState.x + this.dir * 30;
                        o.y = this.editorState.y - this.editorState.height / 2 - 10;
                        Bullet o2 = this.aimShot(actor.x - o.x, actor.y - actor.height / 2 - o.y, o);
                        o2.actor = actor;
                        o2.type = 1;
                        this.bullets.add(o2);
                    }
                }
                // Each target slot is counted here, the same way as in the other waves.
                this.indexShot++;
            }
            for (int i = this.indexShot; i < 5; i++) {
                Bullet o = new Bullet();
                o.x = this.editorState.x + this.dir * 30;
                o.y = this.editorState.y - this.editorState.height / 2 - 10;
                Bullet o2 = this.aimShot(GameMath.randomBetween(60, 140), GameMath.jitter(60), o);
                o2.actor = null;
                o2.type = 0;
                if (o2.limit < 3) {
                    o2.limit = 3;
                }
                this.bullets.add(o2);
            }
        }
        if (this.stage >= this.atkEnd && this.bullets.size() == 0) {
            this.endAttack();
        }
    }

    private void updateRetreat() {
        if (this.stage < 4) {
            this.editorState.tamEffects = true;
        } else {
            this.editorState.tamEffects = false;
        }
        if (this.stage == 2 && !this.skip(3)) {
            this.anchorX = this.editorState.x;
            this.anchorY = this.editorState.y;
            // The start position is saved even when the move is skipped. The cast effect is always
            // placed at the current position.
            if (!this.skip(2)) {
                // Move next to the target
                this.editorState.x = this.target.x - this.dir * 30;
                this.editorState.y = this.target.y;
                this.x = this.editorState.x;
                this.y = this.editorState.y;
            }
            EffectManager.addCastShot((short) 30, 0, this.x, this.y - this.editorState.height / 2 - 10, 140, this.unit, this.caster);
        }
        if (this.stage == 14) {
            EffectManager.addShot((short) 123, 0, this.target.x + GameMath.jitter(15), this.target.y - this.target.height / 2 - 15 + GameMath.jitter(15), this.unit, this.caster);
            this.spawnAttack(2, this.target);
        }
        if (this.stage >= this.atkEnd) {
            this.endAttack();
        }
    }

    private void updateLaserPhase() {
        for (int i = 0; i < this.bullets.size(); i++) {
            Particle o = (Particle) this.bullets.get(i);
            o.update();
            // Speed drops by 1 per tick up to age 10 and by 2 per tick after that. A speed of 9 is
            // gone by age 9.
            if (o.age > 10) {
                o.speed -= 2;
            } else {
                o.speed--;
            }
            // Hit the target on the 10th frame
            if (o.age == 10 && !this.skip(2)) {
                EffectManager.addShot((short) 123, 0, this.target.x, this.target.y - this.target.height / 2, this.unit, this.caster);
                this.spawnAttack(2, this.target);
            }
            if (o.age >= o.limit) {
                this.bullets.remove(o);
                i--;
            }
        }
        if (this.stage == 10) {
            Particle o = new Particle();
            // Without a target, the start point is used. The particle starts 240 behind the aim
            // point and 55 above it.
            int ox = this.startX;
            int oy = this.startY;
            if (!this.skip(2)) {
                ox = this.target.x;
                oy = this.target.y - this.target.height / 2;
            }
            o.x = ox - this.dir * 240;
            o.spread = 24 * this.dir;
            o.y = oy - 55;
            o.speed = 9;
            o.frame = this.unit;
            o.limit = 20;
            this.bullets.add(o);
        }
        if (this.stage >= this.atkEnd && this.bullets.size() == 0) {
            this.endAttack();
        }
    }

    private void updateSpiralAttack() {
        for (int i = 0; i < this.bullets.size(); i++) {
            Particle o = (Particle) this.bullets.get(i);
            o.age++;
            if (o.age >= o.limit) {
                this.bullets.removeAt(i);
                i--;
            }
        }
        if (this.stage == 10) {
            // Moves the boss 20 forward, or 10 less 20 if unit is 0, and then keeps moving at 5
            // per tick.
            this.x += this.dir * 20;
            if (this.unit == 0) {
                this.x -= 30;
            }
            this.speedFactor = 5;
            this.moveStep = this.dir * this.speedFactor;
        }
        if (this.stage > 10) {
            // Widening spiral around the boss
            int angle = 360 - this.stage % 12 * 30;
            int len = 26 + this.stage / 4 * 3;
            // The x reach is two-thirds of the length, which flattens the spiral into an ellipse.
            // Both values are still scaled by 1000 until the spawn below.
            this.anchorX = GameMath.cos(GameMath.normalizeAngle(angle)) * ((len << 1) / 3);
            this.anchorY = GameMath.sin(GameMath.normalizeAngle(angle)) * len;
            // Particles are spawned only before atkEnd, so the list can empty and end the attack.
            if (this.stage < this.atkEnd) {
                Particle o = new Particle(this.x + this.anchorX / 1000, this.y + this.anchorY / 1000);
                o.limit = 12;
                this.bullets.add(o);
            }
        }
        if (this.stage == 20) {
            for (int i = 0; i < this.targets.size(); i++) {
                TargetRef ref = (TargetRef) this.targets.get(i);
                if (ref != null) {
                    Actor2 actor = Actor2.findActor((int) ref.id, ref.index);
                    if (actor != null) {
                        this.spawnAttack(1, actor);
                    }
                }
            }
        }
        if (this.stage >= this.atkEnd && this.bullets.size() == 0) {
            this.endAttack();
        }
    }

    private void updateRingPhase() {
        for (int i = 0; i < this.bullets.size(); i++) {
            Particle o = (Particle) this.bullets.get(i);
            o.update();
            if (o.age >= o.limit) {
                this.bullets.removeAt(i);
                i--;
            }
        }
        // Before unitStage, one trail particle is added per tick. At unitStage, one effect is
        // placed near the start point.
        if (this.stage == this.unitStage) {
            EffectManager.addShot((short) 1, 0, this.startX + GameMath.jitter(12), this.startY + GameMath.jitter(12), this.unit, this.caster);
        } else if (this.stage < this.unitStage) {
            Particle o = new Particle();
            o.x = this.x;
            o.y = this.y;
            o.limit = 6;
            this.bullets.add(o);
        }
        if (this.stage >= this.atkEnd && this.bullets.size() == 0) {
            this.endAttack();
        }
    }

    private void updateWallPhase() {
        for (int i = 0; i < this.bullets.size(); i++) {
            Particle o = (Particle) this.bullets.get(i);
            o.age++;
            if (o.age >= o.limit) {
                this.bullets.removeAt(i);
                i--;
            }
        }
        // A particle is added at the boss on every tick before atkEnd, and each one lasts 5 ticks.
        if (this.stage < this.atkEnd) {
            Particle o = new Particle(this.x, this.y);
            o.limit = 5;
            this.bullets.add(o);
        }
        if (this.stage == this.atkEnd) {
            EffectManager.addShot((short) 25, 4, this.startX, this.startY, this.unit, this.caster);
        }
        if (this.stage >= this.atkEnd && this.bullets.size() == 0) {
            this.endAttack();
        }
    }

    private void updateBeamPhase() {
        if (this.stage == 2 || this.stage == 4 || this.stage == 6) {
            // On stages 2, 4 and 6, the boss is set back 24 from anchorX. The stages in between
            // keep the moved position.
            this.x = this.anchorX - this.dir * 24;
        }
        // From stage 7, the step grows by 2 per tick in the facing direction while it is 20 or
        // less.
        if (this.stage >= 7 && this.moveStep <= 20) {
            this.moveStep += this.dir << 1;
        }
        if (this.stage == 8) {
            this.spawnAttack(2, this.target);
            EffectManager.addCastShot((short) 132, (byte) this.tierWidth, this.x + this.dir * 10, this.editorState.y - this.editorState.height / 2 - 5, 0, this.unit, this.caster);
        }
        for (int i = 0; i < this.bullets.size(); i++) {
            // Update shots
            Particle o = (Particle) this.bullets.get(i);
            o.update();
            // With tierWidth 0, a particle's mode changes to 0 at age 2.
            if (this.tierWidth == 0 && o.age == 2) {
                o.mode = 0;
            }
            if (o.age >= o.limit) {
                this.bullets.remove(o);
                i--;
            }
        }
        if (this.stage < this.atkEnd) {
            if (this.tierWidth == 1) {
                // A column of beam segments, longer ones in the middle
                for (int m = 0; m <= this.shotCounts[this.stage]; m++) {
                    Particle o = new Particle();
                    o.x = this.x;
                    o.y = this.y - this.shotCounts[this.stage] * 10 + m * 20;
                    // The middle segments last longer. With n = 4, the lives are 2, 4, 6, 4 and 2.
                    if (this.shotCounts[this.stage] >= 2) {
                        if (this.shotCounts[this.stage] == 2) {
                            if (m == 1) {
                                o.limit = 4;
                            } else {
                                o.limit = 2;
                            }
                        } else if (this.shotCounts[this.stage] == 3) {
                            if (m == 1 || m == 2) {
                                o.limit = 4;
                            } else {
                                o.limit = 2;
                            }
                        } else {
                            if (m == 2) {
                                o.limit = 6;
                            } else if (m == 1 || m == 3) {
                                o.limit = 4;
                            } else {
                                o.limit = 2;
                            }
                        }
                    } else {
                        o.limit = 2;
                    }
                    this.bullets.add(o);
                }
            } else if (this.shotCounts[this.stage] == 2) {
                Particle o = new Particle();
                o.x = this.x;
                o.y = this.y;
                o.mode = 1;
                o.limit = 4;
                this.bullets.add(o);
            }
        }
        if (this.stage >= this.atkEnd && this.bullets.size() == 0) {
            this.endAttack();
        }
    }

    private void updateFinalPhase() {
        if (this.stage >= 2 && this.stage <= 22) {
            this.setRandomOffset(2, 5, 12, true);
        }
        if (this.stage == 15) {
            // The view-relative offset is halved in y before being added to the screen centre.
            int offsetX = this.editorState.x - EffectManager.view.x;
            int offsetY = (this.editorState.y - EffectManager.view.y) / 2;
            this.x = Canvas.halfWidth + 30 + GameMath.jitter(10) + offsetX;
            this.y = Canvas.halfHeight + GameMath.jitter(10) + offsetY;
            this.anchorX = this.x - 90 + GameMath.jitter(10);
            this.anchorY = this.y + GameMath.jitter(10);
        }
        if (this.stage == 22) {
            EffectManager.addShot((short) 133, 0, this.editorState.x, this.editorState.y, this.unit, this.caster);
            if (this.kind == 243) {
                EffectManager.addShot((short) 113, 2, this.editorState.x, this.editorState.y, this.unit, this.caster);
            }
            // Runs once at stage 22, shifting the editor-state position 3 down.
            this.editorState.y += 3;
        }
        int index = 0;
        // Strikes on the even stages from 22 to 32. index starts at 0 on each call.
        if (this.stage >= 22 && this.stage % 2 == 0 && this.stage <= 32) {
            if (this.indexShot < this.targets.size()) {
                for (int i = 0; i < this.targets.size(); i++) {
                    // This reads the slot at indexShot, not slot i, and moves indexShot forward
                    // for each pass.
                    TargetRef ref = (TargetRef) this.targets.get(this.indexShot);
                    // Kind 243 picks the alternate effect at random
                    if (this.kind == 243 && GameMath.random(2) == 0) {
                        index = 1;
                    }
                    if (ref != null) {
                        Actor2 actor = Actor2.findActor((int) ref.id, ref.index);
                        if (actor != null) {
                            this.spawnAttack(2, actor);
                            EffectManager.addShot((short) 134, index, actor.x, actor.y, this.unit, this.caster);
                        }
                    }
                    this.indexShot++;
                }
            } else {
                // Once the targets are used up, each strike lands at a random point 110 to 140 to
                // the right and 10 to 40 below the editor-state position.
                if (this.kind == 243 && GameMath.random(2) == 0) {
                    index = 1;
                }
                EffectManager.addShot((short) 134, index, this.editorState.x + GameMath.randomBetween(110, 140), this.editorState.y + GameMath.randomBetween(10, 40), this.unit, this.caster);
            }
        }
        if (this.stage >= this.atkEnd && this.bullets.size() == 0) {
            this.endAttack();
        }
    }
}
