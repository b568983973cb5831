package game10;

// Per-frame handlers for the boss attack scripts: each one advances its own
// projectiles and effects and calls resolveHits() once the script is over.
public final class BossStage extends Actor3 {
    private int playerIndex;
    private int[][] offsets;
    private SpriteSheet[] sprites;
    private Actor2 target;
    private ObjectList projectiles;
    private ObjectList children;
    private ObjectList bursts;
    private short[] shortTable;
    private int sprayX;
    private int sprayY;
    private int stateValue;

    private void phaseApproach() {
        // The script ends at its duration or as soon as the target is gone. The caster is only
        // given a new home position if the target is still active.
        if (this.step >= this.duration || this.checkTargetsInactive(1)) {
            if (!this.checkTargetsInactive(1)) {
                this.caster.homeX = super.posX;
            }
            this.resolveHits();
        } else {
            // The lift rises 70 per step over steps 0 to 4 (0 to 280), holds at 330 for steps 5 to
            // 10, then falls by 110 per step, e.g. step 11 gives 220 and step 13 gives 0.
            if (this.step < 5) {
                this.caster.liftHeight = 70 * this.step;
            }
            else if (this.step >= 5 && this.step <= 10) {
                this.caster.liftHeight = 330;
            }
            else if (this.step <= 13) {
                this.caster.liftHeight = (13 - this.step) * 110;
            }
            // At the top of the arc the caster is moved onto the target, so it comes down on the
            // target.
            if (this.step == 10) {
                this.caster.focusX = super.targetX;
                this.caster.focusY = this.targetY;
            }
            // Step 13 is the landing: shake, impact shots and effect all happen in the same frame
            // that the lift reaches 0.
            if (this.step == 13) {
                this.setRandomOffset(3, 5, 10, false);
                this.caster.liftHeight = 0;
                if (!this.checkTargetsInactive(2)) {
                    // The first shot lands near the target's mid-height with a small random
                    // jitter; it is skipped if the target is no longer active.
                    Screen.addAreaShot((short) 1, 0, super.targetX + MathUtil.nextNonZeroRandom(5), this.target.focusY - this.target.height / 2 + MathUtil.nextNonZeroRandom(5), this.facing, this.projectSkill);
                }
                Screen.addAreaShot((short) 9, 0, super.targetX, this.targetY, this.facing, this.projectSkill);
                this.playEffect(2, this.target);
                if (super.animId == 22) {
                    Screen.addAreaShot((short) 45, 0, super.targetX, this.targetY + 20, this.facing, this.projectSkill);
                }
            }
        }
    }

    private void phaseVolley() {
        // Step 12 fires one straight particle from the muzzle offset. With several spawns, every
        // actor that can be found gets the hit effect; otherwise only the main target does.
        if (this.step == 12) {
            if (this.spawns.size() > 1) {
                for (int i = 0; i < this.spawns.size(); ++i) {
                    SkillEntry t;
                    Actor2 p;
                    if ((t = (SkillEntry) this.spawns.get(i)) != null && (p = Actor2.findActor((int) t.skillId, t.skillLevel)) != null) {
                        this.playEffect(1, p);
                    }
                }
            }
            else {
                this.playEffect(1, this.target);
            }
            Screen.addAreaShot((short) 8, 0, super.targetX, this.targetY, this.facing, this.projectSkill);
            Particle bullet = new Particle(super.posX + this.offsets[4][0], super.posY + 30);
            // The particle moves 10 per frame, to the left unless facing is 2, and lives 12
            // frames, so it ends 120 from where it started.
            bullet.vx = -10;
            if (this.facing == 2) {
                bullet.vx = 10;
            }
            bullet.lifetime = 12;
            this.projectiles.add(bullet);
        }
        if (this.step == 13) {
            this.setRandomOffset(1, 6, 12, false);
            int vx = -10;
            if (this.facing == 2) {
                vx = 10;
            }
            // The timed shot's end point is the muzzle plus vx * 12, which matches where the
            // particle ends up after its 12-frame lifetime.
            Screen.addTimedShot((short) 62, 0, super.posX + this.offsets[4][0], super.posY + 30, super.posX + this.offsets[4][0] + vx * 12, super.posY + 30, this.facing, this.projectSkill);
        }
        for (int k = 0; k < this.projectiles.size(); ++k) {
            Particle bullet2 = (Particle) this.projectiles.get(k);
            bullet2.update();
            // Until the last two frames of its life the particle flickers between frames 0 and 1;
            // then it shows frame 2.
            if (bullet2.age < bullet2.lifetime - 2) {
                bullet2.frame = MathUtil.nextRandom(2);
            } else {
                bullet2.frame = 2;
            }
            // A trail shot is added every third step at each particle's position.
            if (this.step % 3 == 0) {
                Screen.addAreaShot((short) 59, 0, bullet2.x, bullet2.y, this.facing, this.projectSkill);
            }
            if (bullet2.age >= bullet2.lifetime) {
                // Removing the current element shifts the rest left, so k is stepped back to keep
                // the next particle from being skipped. The same remove-then-decrement pattern is
                // used in every list loop of this class.
                this.projectiles.remove(bullet2);
                --k;
            }
        }
        // Resolving waits for both the duration and an empty projectile list, so shots still in
        // flight can finish.
        if (this.step >= this.duration && this.projectiles.size() == 0) {
            this.resolveHits();
        }
    }

    private void phaseShoot() {
        // Unlike the other phases, this check does not return, so the projectile loop below still
        // runs in the same frame as resolveHits().
        if (this.step >= this.duration && this.projectiles.size() == 0 || this.checkTargetsInactive(3)) {
            if (!this.checkTargetsInactive(1) && this.caster.effectLayer != null) {
                this.caster.effectLayer.setMode((byte) 0);
            }
            this.resolveHits();
        }
        if (this.step == 2) {
            this.setRandomOffset(3, 5, 10, false);
            // The caster is hidden while its bullet is out. It reappears only when the returning
            // kind 2 bullet expires.
            this.caster.hidden = true;
            if (this.caster.effectLayer != null) {
                this.caster.effectLayer.setMode((byte) 1);
            }
            Bullet bullet = new Bullet();
            int vx = this.target.focusX - super.posX;
            int vy = this.target.focusY - this.target.height / 2 - super.posY;
            bullet.target = this.target;
            bullet = this.launchBullet(vx, vy, bullet);
            bullet.kind = 0;
            bullet.variant = this.facing;
            this.projectiles.add(bullet);
        }
        // kind 0 flies out, kind 1 homes onto the target, kind 2 returns to the boss
        for (int k = 0; k < this.projectiles.size(); ++k) {
            Bullet p = (Bullet) this.projectiles.get(k);
            p.update();
            if (p.age >= p.lifetime) {
                if (p.kind == 2) {
                    this.caster.hidden = false;
                    if (this.caster.effectLayer != null) {
                        this.caster.effectLayer.setMode((byte) 0);
                    }
                    this.projectiles.remove(p);
                    --k;
                } else if (p.age == p.lifetime) {
                    Screen.addAreaShot((short) 8, 0, super.targetX, this.targetY, this.facing, this.projectSkill);
                    this.playEffect(1, this.target);
                }
            }
            // After 8 frames the outgoing bullet is replaced by a homing one that starts at its
            // position and aims at the target's mid-height.
            if (p.kind == 0 && p.age >= 8) {
                Bullet bullet2 = new Bullet();
                int vx2 = this.target.focusX - p.x;
                int vy2 = this.target.focusY - this.target.height / 2 - p.y;
                bullet2.target = this.target;
                bullet2 = this.launchBulletAt(vx2, vy2, bullet2, p.x, p.y, this.target.focusX, this.target.focusY - this.target.height / 2);
                bullet2.kind = 1;
                // The homing bullet's variant is 2 when facing is 0 and 0 otherwise, so it is
                // drawn mirrored from the outgoing shot.
                bullet2.variant = this.facing == 0 ? 2 : 0;
                this.projectiles.add(bullet2);
                this.projectiles.remove(p);
                --k;
            } else if (p.age >= 22 && p.kind == 1) {
                this.holdTime = 20;
                Bullet bullet3 = new Bullet();
                bullet3 = this.launchBulletAt(super.posX - p.x, super.posY - p.y, bullet3, p.x, p.y, super.posX, super.posY);
                bullet3.kind = 2;
                bullet3.variant = this.facing;
                this.projectiles.add(bullet3);
                this.projectiles.remove(p);
                --k;
            }
        }
    }

    private void phaseWarning() {
        // Particles here are only aged, not moved, so they stay where an earlier phase left them.
        for (int i = 0; i < this.projectiles.size(); ++i) {
            Particle p = (Particle) this.projectiles.get(i);
            ++p.age;
        }
        if (this.step == 6) {
            this.setRandomOffset(3, 5, 10, false);
            if (this.spawns.size() > 1) {
                for (int i2 = 0; i2 < this.spawns.size(); ++i2) {
                    SkillEntry t;
                    Actor2 p2;
                    if ((t = (SkillEntry) this.spawns.get(i2)) != null && (p2 = Actor2.findActor((int) t.skillId, t.skillLevel)) != null) {
                        Screen.addAreaShot((short) 8, 0, p2.focusX, p2.focusY - p2.height / 2, this.facing, this.projectSkill);
                        this.playEffect(1, p2);
                    }
                }
            } else {
                Screen.addAreaShot((short) 8, 0, super.targetX, this.targetY, this.facing, this.projectSkill);
                this.playEffect(1, this.target);
            }
        }
        if (this.step >= this.duration) {
            this.resolveHits();
        }
    }

    private void phaseBurst() {
        if (this.step >= this.duration || this.checkTargetsInactive(1)) {
            this.resolveHits();
        } else {
            // Over steps 10 to 15 the lift rises 0, 10, 20, then falls 30, 20, 10, with the caster
            // tinted; step 16 lands and clears the tint.
            if (this.step >= 10 && this.step <= 16) {
                if (this.step < 13) {
                    this.caster.liftHeight = 10 * (this.step - 10);
                    this.caster.tintColor = this.brightness;
                }
                else if (this.step < 16) {
                    this.caster.liftHeight = 10 * (16 - this.step);
                    this.caster.tintColor = this.brightness;
                }
                if (this.step == 16) {
                    if (!this.checkTargetsInactive(2)) {
                        // The height / 3 << 1 term works out to two thirds of the target's height,
                        // which places the shot in the target's upper part.
                        Screen.addAreaShot((short) 25, 0, this.target.focusX, this.target.focusY - (this.target.height / 3 << 1) + 10, this.facing, this.projectSkill);
                    }
                    this.caster.liftHeight = 0;
                    this.caster.tintColor = 0;
                    this.playEffect(1, this.target);
                }
            }
            if (this.step == 18) {
                Screen.addTimedBullet((short) 30, 0, super.posX, super.posY + 10, (short) 200, this.facing, this.projectSkill);
            }
            if (this.step == 26) {
                if (!this.checkTargetsInactive(2)) {
                    this.setRandomOffset(2, 5, 10, false);
                    Screen.addAreaShot((short) 25, 0, this.target.focusX, this.target.focusY - (this.target.height / 3 << 1) + 5, this.facing, this.projectSkill);
                }
                this.caster.liftHeight = 0;
                this.caster.tintColor = 0;
                this.playEffect(1, this.target);
            }
        }
    }

    private void phaseCharge() {
        // Two hits, at steps 12 and 27, are each skipped if the target is inactive.
        if ((this.step == 12 || this.step == 27) && !this.checkTargetsInactive(2)) {
            this.setRandomOffset(2, 5, 10, false);
            Screen.addAreaShot((short) 25, 0, this.target.focusX, this.target.focusY - (this.target.height / 3 << 1) + 10, this.facing, this.projectSkill);
            this.playEffect(0, this.target);
        }
        if (this.step == 15) {
            Screen.addTimedBullet((short) 30, 0, super.posX, super.posY, (short) 300, this.facing, this.projectSkill);
        }
        if (this.step >= this.duration && this.projectiles.size() == 0) {
            this.resolveHits();
        }
    }

    private void phaseSpawnWave() {
        // Starting at step 10, every fourth step fires. Every eighth step sends one bullet at the
        // next spawn, the others fire two random bullets.
        if (this.step >= 10 && this.step < this.duration && this.step % 4 == 0) {
            if (this.step % 8 == 0 && this.playerIndex < this.spawns.size()) {
                SkillEntry t = (SkillEntry) this.spawns.get(this.playerIndex);
                // The index moves on even when the actor can't be found, so each spawn entry is
                // used at most once.
                ++this.playerIndex;
                Actor2 p;
                if (t != null && (p = Actor2.findActor((int) t.skillId, t.skillLevel)) != null) {
                    Bullet b0 = new Bullet();
                    int vx = p.focusX - super.posX;
                    int vy = p.focusY - p.height / 2 - super.posY;
                    b0.target = p;
                    b0 = this.launchBullet(vx, vy, b0);
                    this.projectiles.add(b0);
                }
                this.setRandomOffset(3, 5, 10, false);
            } else {
                for (int i = 0; i < 2; ++i) {
                    Bullet b2 = new Bullet();
                    // The horizontal speed is 120 plus a random offset; it is mirrored when facing
                    // is 0.
                    int vx2 = 120 + MathUtil.nextNonZeroRandom(30);
                    int vy2 = MathUtil.nextNonZeroRandom(50);
                    if (this.facing == 0) {
                        vx2 = -vx2;
                    }
                    b2 = this.launchBullet(vx2, vy2, b2);
                    this.projectiles.add(b2);
                }
            }
        }
        for (int j = 0; j < this.projectiles.size(); ++j) {
            Bullet b3 = (Bullet) this.projectiles.get(j);
            b3.update();
            if (b3.age >= b3.lifetime) {
                Screen.addAreaShot((short) 61, 0, b3.x, b3.y, this.facing, this.projectSkill);
                if (b3.target != null) {
                    this.playEffect(0, b3.target);
                }
                this.projectiles.remove(b3);
                --j;
            }
        }
        if (this.step >= this.duration && this.projectiles.size() == 0) {
            this.resolveHits();
        }
    }

    private void phaseRain() {
        // Three aimed bullets are fired at steps 10, 14 and 18.
        if ((this.step == 10 || this.step == 14 || this.step == 18) && !this.checkTargetsInactive(2)) {
            Bullet bullet = new Bullet();
            int vx = this.target.focusX - super.posX;
            int vy = this.target.focusY - this.target.height / 2 - super.posY;
            bullet = this.launchBullet(vx, vy, bullet);
            this.projectiles.add(bullet);
        }
        for (int i = 0; i < this.projectiles.size(); ++i) {
            Bullet bullet2 = (Bullet) this.projectiles.get(i);
            bullet2.update();
            if (bullet2.age >= bullet2.lifetime) {
                Screen.addAreaShot((short) 61, 0, bullet2.x, bullet2.y, this.facing, this.projectSkill);
                // Only about one impact in three triggers the hit effect.
                if (MathUtil.nextRandom(3) == 0) {
                    this.playEffect(0, this.target);
                }
                this.projectiles.remove(bullet2);
                --i;
            }
        }
        if (this.step >= this.duration && this.projectiles.size() == 0) {
            this.resolveHits();
        }
    }

    private void phaseFinale() {
        // The single bullet is fired 4 steps before the end, so resolving waits until it lands.
        if (this.step == this.duration - 4 && !this.checkTargetsInactive(2)) {
            Bullet bullet = new Bullet();
            int vx = this.target.focusX - super.posX;
            int vy = this.target.focusY - this.target.height / 2 - super.posY;
            bullet = this.launchBullet(vx, vy, bullet);
            this.projectiles.add(bullet);
        }
        for (int i = 0; i < this.projectiles.size(); ++i) {
            Bullet bullet2 = (Bullet) this.projectiles.get(i);
            bullet2.update();
            int color = 0;
            // animId 150 uses colour 1 and 113 uses colour 0. Any other animId uses the two-shot
            // impact instead.
            if (super.animId == 150) {
                color = 1;
            }
            else if (super.animId != 113) {
                color = 2;
            }
            if (bullet2.age >= bullet2.lifetime) {
                if (color < 2) {
                    Screen.addAreaShot((short) 60, color, bullet2.x, bullet2.y, this.facing, this.projectSkill);
                } else {
                    Screen.addAreaShot((short) 34, 0, bullet2.x, bullet2.y, this.facing, this.projectSkill);
                    Screen.addAreaShot((short) 87, this.level, bullet2.x, bullet2.y, this.facing, this.projectSkill);
                }
                this.projectiles.remove(bullet2);
                --i;
            }
        }
        if (this.step >= this.duration && this.projectiles.size() == 0) {
            this.resolveHits();
        }
    }

    private void phaseTremor() {
        if (this.step < 10 && this.step % 3 == 0) {
            this.playEffect(0, this.target);
            Screen.addAreaShot((short) 1, 0, super.targetX + MathUtil.nextNonZeroRandom(15), this.targetY + MathUtil.nextNonZeroRandom(15), this.facing, this.projectSkill);
            this.setRandomOffset(3, 5, 10, false);
        }
        if (this.step >= this.duration) {
            this.resolveHits();
        }
    }

    private void phaseSwarm() {
        if (this.step == 4) {
            for (int j = 0; j < this.projectiles.size(); ++j) {
                Particle bullet = (Particle) this.projectiles.get(j);
                // At step 4 every particle switches to mode 2.
                bullet.mode = 2;
            }
        }
        if (this.step == 12) {
            for (int i = 0; i < this.projectiles.size(); ++i) {
                Particle bullet2 = (Particle) this.projectiles.get(i);
                if (!this.checkTargetsInactive(1)) {
                    if (this.facing == 0) {
                        // At step 12 the particles line up 20 in front of the caster, 4 apart
                        // vertically starting 28 above its focus point, and move with speed
                        // brightness.
                        bullet2.x = this.caster.focusX + 20;
                    } else {
                        bullet2.x = this.caster.focusX - 20;
                    }
                } else {
                    bullet2.x = super.posX;
                }
                bullet2.y = this.caster.focusY - 28 + i * 4;
                bullet2.vx = this.brightness;
            }
        }
        for (int i = 0; i < this.projectiles.size(); ++i) {
            Particle bullet3 = (Particle) this.projectiles.get(i);
            bullet3.update();
            // Only the first particle checks for a hit, every fourth step, when it is within 30
            // horizontally of the target.
            if (!this.checkTargetsInactive(2) && i == 0 && this.step % 4 == 0 && MathUtil.abs(bullet3.x - this.target.focusX) < 30) {
                Screen.addAreaShot((short) 1, 0, this.target.focusX + MathUtil.nextNonZeroRandom(5), this.target.focusY - this.target.height / 2 + MathUtil.nextNonZeroRandom(5), this.facing, this.projectSkill);
                this.playEffect(0, this.target);
            }
        }
        if (this.step >= this.duration) {
            if (!this.checkTargetsInactive(1)) {
                this.caster.actionDone = true;
                this.caster.tintColor = 0;
            }
            this.resolveHits();
        } else if (this.step >= 12 && !this.checkTargetsInactive(1)) {
            this.caster.tintColor = this.brightness;
        }
    }

    private void phaseHoming() {
        if (this.step > 10 && this.step < this.duration && this.step % 4 == 0) {
            // Spawn targets are used first, one per firing step; after that, shots go at the main
            // target with up to about 30 of random scatter.
            if (this.playerIndex < this.spawns.size()) {
                SkillEntry t = (SkillEntry) this.spawns.get(this.playerIndex);
                ++this.playerIndex;
                if (t != null) {
                    Actor2 p = Actor2.findActor((int) t.skillId, t.skillLevel);
                    if (p != null) {
                        Bullet bullet = new Bullet();
                        int vx = p.focusX - super.posX;
                        int vy = p.focusY - p.height / 2 - super.posY;
                        bullet = this.launchBullet(vx, vy, bullet);
                        bullet.kind = MathUtil.nextRandom(3);
                        bullet.target = p;
                        this.children.add(bullet);
                    }
                }
            } else if (!this.checkTargetsInactive(2)) {
                Bullet bullet2 = new Bullet();
                int vx2 = this.target.focusX + MathUtil.nextNonZeroRandom(30) - super.posX;
                int vy2 = this.target.focusY + MathUtil.nextNonZeroRandom(30) - this.target.height / 2 - super.posY;
                bullet2 = this.launchBullet(vx2, vy2, bullet2);
                bullet2.kind = MathUtil.nextRandom(3);
                this.children.add(bullet2);
            }
        }
        for (int i = 0; i < this.children.size(); ++i) {
            Bullet b = (Bullet) this.children.get(i);
            b.update();
            if (b.age >= b.lifetime) {
                if (b.target != null) {
                    // A bullet with a target places its impact on that actor's current position,
                    // not on where the bullet ended.
                    Screen.addTimedShot((short) 55, 0, b.target.focusX, b.target.focusY - b.target.height / 2, ((Actor2) b.target).direction, ((Actor2) b.target).offsetY, this.facing, this.projectSkill);
                } else {
                    Screen.addAreaShot((short) 55, 0, b.x, b.y, this.facing, this.projectSkill);
                }
                this.children.remove(b);
                --i;
            }
        }
        if (this.step >= this.duration && this.children.size() == 0) {
            this.resolveHits();
        }
    }

    private void phaseBounce() {
        for (int i = 0; i < this.projectiles.size(); ++i) {
            Particle bullet = (Particle) this.projectiles.get(i);
            // The particle bounces between y = -30 and y = 0 by flipping vy at each limit.
            if (bullet.vy > 0 && bullet.y >= 0 || bullet.vy < 0 && bullet.y <= -30) {
                bullet.vy = -bullet.vy;
            }
            bullet.y += bullet.vy;
        }
        if (this.step == 30 && !this.checkTargetsInactive(1)) {
            this.caster.focusX = super.targetX;
            this.caster.focusY = this.targetY;
        }
        if (this.step >= this.duration) {
            this.resolveHits();
        }
    }

    private void phaseSpray() {
        // Gravity is added to the vertical speed before the position moves, so the arc bends every
        // frame.
        this.velocityY += this.gravity;
        this.sprayX += this.velocityX;
        this.sprayY += this.velocityY;
        // At the final step the spray snaps onto the target and the landing shot fires.
        if (this.step == this.duration) {
            // sprayX is kept in thousandths of a pixel
            this.sprayX = super.targetX * 1000;
            this.sprayY = this.targetY;
            Screen.addAreaShot((short) 68, 0, super.targetX, this.targetY + 10, this.facing, this.projectSkill);
        }
        if (this.step < this.duration) {
            // One particle is added per frame, and about a third of them use the primary sprite.
            for (int i = 0; i < 1; ++i) {
                Particle bullet = new Particle();
                bullet.x = this.sprayX / 1000;
                bullet.y = this.sprayY;
                if (MathUtil.nextRandom(3) == 0) {
                    bullet.sprite = this.primarySprite;
                } else {
                    bullet.sprite = this.secondarySprite;
                }
                this.projectiles.add(bullet);
            }
        } else if (this.projectiles.size() == 0) {
            this.resolveHits();
        }
        for (int i2 = 0; i2 < this.projectiles.size(); ++i2) {
            Particle bullet2 = (Particle) this.projectiles.get(i2);
            ++bullet2.age;
            if (bullet2.age >= 8) {
                this.projectiles.remove(bullet2);
                --i2;
            }
        }
    }

    private void phaseEffectTimer() {
        if (this.step > 10) {
            for (int i = 0; i < this.bursts.size(); ++i) {
                Bullet b = (Bullet) this.bursts.get(i);
                ++b.age;
            }
        }
        // This phase ends by wall-clock timeout, not by step count.
        if (GameClock.now - this.startTime >= this.timeout) {
            this.resolveHits();
        }
    }

    private void phaseCountdown() {
        if (this.step == 5 && !this.checkTargetsInactive(1)) {
            // The timed bullet's length is the time still left before the timeout, less 200, so it
            // ends just before the phase resolves. The cast to short limits how large that time
            // can be.
            Screen.addTimedBullet((short) 30, 2, this.caster.focusX, this.caster.focusY - this.caster.height / 2, (short) (this.timeout - (GameClock.now - this.startTime) - 200L), this.facing, this.projectSkill);
        }
        if (GameClock.now - this.startTime >= this.timeout) {
            this.resolveHits();
        }
    }

    private void phaseSpiral() {
        if (this.step == 5 && !this.checkTargetsInactive(1)) {
            Screen.addTimedBullet((short) 30, 2, this.caster.focusX, this.caster.focusY - this.caster.height / 2, (short) (this.timeout - (GameClock.now - this.startTime) - 200L), this.facing, this.projectSkill);
            // From step 5 on, the effect origin follows the caster's focus point.
            super.posX = this.caster.focusX;
            super.posY = this.caster.focusY;
        }
        // Two waves of four particles, 20 apart vertically, leave at steps 20 and 40.
        if (this.step == 20 || this.step == 40) {
            for (int i = 0; i < 4; ++i) {
                Particle bullet = new Particle();
                bullet.x = super.posX + this.facingSign * 20;
                bullet.y = super.posY - 30 + i * 20;
                bullet.vx = this.facingSign * 40;
                this.projectiles.add(bullet);
            }
        }
        for (int i = 0; i < this.children.size(); ++i) {
            Particle e = (Particle) this.children.get(i);
            ++e.age;
            if (e.age > 6 && e.age % 2 == 0) {
                ++e.frame;
            }
            if (e.frame > 2) {
                this.children.remove(e);
                --i;
            }
        }
        for (int j = 0; j < this.projectiles.size(); ++j) {
            Particle bullet2 = (Particle) this.projectiles.get(j);
            ++bullet2.age;
            // Every third frame a trail particle is left behind and the particle jumps 40. The
            // trail particles wait 6 frames, then step through frames every second frame and are
            // dropped after frame 2.
            if (bullet2.age % 3 == 1) {
                Particle e2 = new Particle();
                e2.x = bullet2.x;
                e2.y = bullet2.y;
                this.children.add(e2);
                bullet2.x += bullet2.vx;
            }
            if (bullet2.age > 13) {
                // This removal does not step j back, so the particle that shifts into slot j is
                // not aged or advanced until the next frame.
                this.projectiles.remove(bullet2);
            }
        }
        if (GameClock.now - this.startTime >= this.timeout) {
            this.resolveHits();
        }
    }

    private void phaseRowSpawn() {
        // At steps 3, 9, 15, 21 and 27 a column of four shots is placed, each column 40 further
        // out; for example, step 9 gives step / 6 = 1, so the column sits 60 from the boss.
        if (this.step < 30 && this.step % 6 == 3) {
            this.setRandomOffset(3, 5, 10, false);
            for (int i = 0; i < 4; ++i) {
                Screen.addAreaShot((short) 52, 0, super.posX + this.facingSign * 20 + this.facingSign * (this.step / 6) * 40, super.posY - 30 + i * 20, this.facing, this.projectSkill);
            }
        }
        if (this.step >= this.duration) {
            this.resolveHits();
        }
    }

    private void phaseFade() {
        for (int i = 0; i < this.bursts.size(); ++i) {
            Bullet b = (Bullet) this.bursts.get(i);
            // The shake and shots fire only on a burst's first frame; the burst is dropped after 8
            // frames.
            if (b.age == 0) {
                this.setRandomOffset(2, 6, 10, false);
                Screen.addAreaShot((short) 63, 0, b.x, b.y, this.facing, this.projectSkill);
                Screen.addAreaShot((short) 59, 0, b.x, b.y, this.facing, this.projectSkill);
            }
            ++b.age;
            if (b.age >= 8) {
                this.bursts.remove(b);
                --i;
            }
        }
        if (this.step >= this.duration && this.bursts.size() == 0) {
            this.resolveHits();
        }
    }

    private void phaseAging() {
        if (this.step > 25) {
            for (int i = 0; i < this.bursts.size(); ++i) {
                Bullet b = (Bullet) this.bursts.get(i);
                ++b.age;
            }
        }
        if (GameClock.now - this.startTime >= this.timeout) {
            this.resolveHits();
        }
    }

    private void phaseTargetSeek() {
        if (this.step == 5) {
            Screen.addTimedBullet((short) 30, 2, this.caster.focusX, this.caster.focusY - this.caster.height / 2, (short) (this.timeout - (GameClock.now - this.startTime) - 200L), this.facing, this.projectSkill);
        }
        // Roughly one frame in six tries a strike, which spreads the hits out over the timeout.
        if (MathUtil.nextRandom(6) == 0) {
            // The scan starts at playerIndex, so each strike resumes after the last player that
            // was hit instead of always favouring the first in the list.
            for (int i = this.playerIndex; i < Screen.players.size(); ++i) {
                Actor2 p = (Actor2) Screen.players.get(i);
                // Once the cursor sits on the last player it is reset for the next scan; the
                // current loop still runs to the end of the list.
                if (this.playerIndex == Screen.players.size() - 1) {
                    this.playerIndex = 0;
                }
                // Only players within 220 of the caster's focus point are struck, and never the
                // caster itself; if none qualify, no shot is added this frame.
                if (p != this.caster && Actor2.distanceBetween(this.caster.focusX, this.caster.focusY, p.focusX, p.focusY) <= 220) {
                    // The cursor moves past the player just struck and wraps to 0 past the end, so
                    // the next strike prefers someone else.
                    this.playerIndex = i + 1;
                    if (this.playerIndex >= Screen.players.size()) {
                        this.playerIndex = 0;
                    }
                    Screen.addTimedShot((short) 22, 0, p.focusX, p.focusY - p.height / 2, ((Actor2) this.caster).direction, ((Actor2) this.caster).offsetY, (byte) this.caster.side, this.projectSkill);
                    break;
                }
            }
        }
        if (GameClock.now - this.startTime >= this.timeout || this.checkTargetsInactive(1)) {
            this.resolveHits();
        }
    }

    private void phaseRingBurst() {
        if (this.step == 2) {
            int i = 0;
            for (int k = 0; k < 8; ++k) {
                i %= 360;
                // MathUtil.cos and sin return thousandths, so multiplying by 43 and dividing by
                // 1000 gives an ellipse 43 wide and 23 high.
                Particle bullet = new Particle(super.posX + MathUtil.cos(i) * 43 / 1000, super.posY + MathUtil.sin(i) * 23 / 1000);
                this.projectiles.add(bullet);
                Screen.addAreaShot((short) 66, 0, bullet.x, bullet.y, this.facing, this.projectSkill);
                i += 45;
            }
        }
        if (this.step == 8) {
            // Each ring starts at a different angle so its points fall between those of the ring
            // before: 8 points 45 apart, then 12 points 30 apart from 22, then 16 points 22 apart
            // from 45.
            int i = 22;
            for (int k = 0; k < 12; ++k) {
                i %= 360;
                Particle bullet = new Particle(super.posX + MathUtil.cos(i) * 65 / 1000, super.posY + MathUtil.sin(i) * 40 / 1000);
                this.projectiles.add(bullet);
                Screen.addAreaShot((short) 66, 0, bullet.x, bullet.y, this.facing, this.projectSkill);
                i += 30;
            }
        }
        if (this.step == 14) {
            int i = 45;
            this.setRandomOffset(2, 6, 12, false);
            for (int k = 0; k < 16; ++k) {
                i %= 360;
                Particle bullet = new Particle(super.posX + MathUtil.cos(i) * 100 / 1000, super.posY + MathUtil.sin(i) * 65 / 1000);
                this.projectiles.add(bullet);
                Screen.addAreaShot((short) 66, 0, bullet.x, bullet.y, this.facing, this.projectSkill);
                i += 22;
            }
        }
        for (int k = 0; k < this.projectiles.size(); ++k) {
            Particle bullet2 = (Particle) this.projectiles.get(k);
            ++bullet2.age;
            if (bullet2.age >= 8) {
                this.projectiles.remove(bullet2);
                --k;
            }
        }
        if (this.step >= this.duration) {
            this.resolveHits();
        }
    }

    private void phaseFlash() {
        if (this.step >= this.duration || this.checkTargetsInactive(1)) {
            this.resolveHits();
        } else {
            // The lift rises 40 per step up to 200, then holds at 480 with the caster hidden for
            // steps 6 to 12.
            if (this.step < 6) {
                this.caster.liftHeight = 40 * this.step;
            }
            if (this.step >= 6 && this.step <= 12) {
                this.caster.liftHeight = 480;
                this.caster.hidden = true;
            }
            // At step 13 the caster reappears over the target. The lift then drops 120 per step,
            // e.g. step 14 gives 360 and step 17 gives 0.
            if (this.step == 13) {
                this.caster.hidden = false;
                this.caster.focusX = super.targetX;
                this.caster.focusY = this.targetY;
            }
            if (this.step > 13 && this.step < 18) {
                this.caster.liftHeight = 120 * (17 - this.step);
            }
            if (this.step >= 18) {
                this.caster.liftHeight = 0;
            }
            if (this.step == 18) {
                this.setRandomOffset(2, 6, 10, false);
                Screen.addAreaShot((short) 65, 0, this.caster.focusX, this.caster.focusY + 22, this.facing, this.projectSkill);
                Screen.addAreaShot((short) 59, 0, this.caster.focusX + MathUtil.nextNonZeroRandom(10), this.caster.focusY, this.facing, this.projectSkill);
                Screen.addAreaShot((short) 59, 0, this.caster.focusX + MathUtil.nextNonZeroRandom(10), this.caster.focusY, this.facing, this.projectSkill);
            }
        }
    }

    private void phaseEnd() {
        if (this.step == 15) {
            Particle bullet = new Particle(super.targetX, this.targetY);
            this.projectiles.add(bullet);
        }
        // The timeout check comes before the step 17 code, so a particle can still be added in the
        // same frame the phase resolves.
        if (GameClock.now - this.startTime >= this.timeout) {
            this.resolveHits();
        }
        if (this.step == 17) {
            Particle bullet2;
            (bullet2 = new Particle(super.targetX, this.targetY)).frame = 2;
            this.projectiles.add(bullet2);
        }
        // On steps 19 and 21, particles on frame 2 or 4 move two frames on. Once past step 25 they
        // only age.
        if (this.step == 19 || this.step == 21 || this.step > 25) {
            for (int i = 0; i < this.projectiles.size(); ++i) {
                Particle bullet3 = (Particle) this.projectiles.get(i);
                if (this.step >= 25) {
                    ++bullet3.age;
                } else if (bullet3.frame == 2 || bullet3.frame == 4) {
                    bullet3.frame += 2;
                }
            }
        }
    }
}
