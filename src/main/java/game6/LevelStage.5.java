/*
 * Runs the per-tick behaviour of one skill or effect instance. tick() first checks whether the
 * hero has gone, then runs the base update, then branches on the skill id. Many ids hand off to
 * dedicated update methods. The simpler ones are timed inline by comparing elapsed with duration:
 * they spawn visuals through World.spawnEffect, hurt the target with dealDamage and finish with
 * applyHits. Across cases they share the target actor, the hero, the projectiles and particles
 * lists of short-lived sprites, and armorBonus, which serves as a plus-or-minus-one horizontal
 * direction. The base update always runs before the switch, and the switch is the last statement,
 * so break and return end the tick the same way.
 */
package game6;

/**
 * elapsed, duration, hero, owner, side, armorBonus, spawnEntries, frameSetA and frameSetB are used
 * unqualified but not declared here, so they come from Actor2 or one of its supertypes.
 */
public final class LevelStage extends Actor2 {
    private int[][] attackOffsets;
    /**
     * Passed as the effect id to World.spawnLinkedEffect when skill 28 finishes.
     */
    private int effectId;
    private int baseX;
    private int priority;
    private int anchorX;
    /**
     * Only its length is read in tick(), as the lifetime of each actor-attached particle in skills
     * 249 and 252.
     */
    private int[][] offsets;
    private int phase;
    private SpriteFrames[] sprites;
    /**
     * The actor the inline cases aim at. They read its position, height and lift to place effects,
     * hand it to dealDamage, and move it up in skill 251.
     */
    private Actor target;
    /**
     * The element type depends on the skill. Most inline cases cast the elements to Particle,
     * while skills 247 and 254 store and cast Bullet objects, so one skill's contents cannot be
     * read by another skill's loop.
     */
    private ObjectList projectiles;
    /**
     * Holds only the smoke-trail particles that skills 247 and 254 leave behind their bullets;
     * their bullets themselves go in projectiles.
     */
    private ObjectList particles;
    private short[] frameIndices;
    /**
     * Together with savedY, gives the spot the hero is put back on at elapsed 24 of skill 219;
     * neither field is assigned anywhere in tick().
     */
    private int savedX;
    private int savedY;
    private int cycleRemaining;
    private int spawnIndex;
    private int attackCooldown;
    /**
     * Handed to pickPattern on every tick of skill -1 while elapsed is below duration.
     */
    private int attackDelay;
    private int[] xAxis;
    private int cooldownTimer;
    private int spawnDelay;
    private int burstTicks;
    private int angle;
    private Bullet anchorA;
    private Bullet anchorB;
    private int angle2;

    /**
     * Per-frame update. Most skill ids delegate to a helper and return. Inline ids follow a shared
     * shape: act on fixed elapsed values, then once elapsed reaches duration spawn any closing
     * effect, call applyHits and return. A few inline ids end only after both the timer has run
     * out and their projectiles list has emptied.
     */
    public final void tick() {
        // If the hero is removed or in state 4, the instance is finished at once through
        // applyHits. The base tick and the skill update are both skipped, so no damage or effect
        // from this instance lands after that point.
        if (hero != null && (hero.isRemoved() || hero.state == 4)) {
            applyHits();
            return;
        }
        // Runs on every tick that gets past the hero check, so each case below sees the state left
        // by the base update.
        super.tick();
        // per-skill update, keyed by the skill id
        switch (super.skillId) {
            // Skill -1 keeps running stage events and re-picking its pattern only while elapsed is
            // below duration. It finishes only once elapsed has passed duration and the
            // projectiles list is empty.
            case -1:
                if (elapsed < duration) {
                    updateStageEvents();
                    pattern = pickPattern(attackDelay);
                }
                // Uses a strict greater-than, so applyHits cannot fire on the tick where elapsed
                // equals duration. That tick is instead used to spawn effect 108 just below.
                if (projectiles.size() == 0 && elapsed > duration) {
                    applyHits();
                }
                // Each particle's age goes up by one per tick, and the particle is dropped when
                // age / 2 exceeds 3. Integer division makes age 7 give 3, which is kept, and age 8
                // give 4, which is removed, so every particle is dropped on its eighth increment.
                for (int i = 0; i < projectiles.size(); i++) {
                    Particle p = (Particle) projectiles.get(i);
                    p.age++;
                    if (p.age / 2 > 3) {
                        projectiles.remove(p);
                        // remove(p) shifts the later elements down by one, so the index is stepped
                        // back to keep the next particle from being skipped.
                        i--;
                    }
                }
                // This sits after the aging loop, so particles still age on this tick. The return
                // only skips the break; nothing follows the switch either way.
                if (elapsed == duration) {
                    World.spawnEffect((short) 108, 0, super.posX, super.posY + 10, side, owner);
                    return;
                }
                break;
            case 0:
                {
                    // Skill 0 has no end condition here. It only re-aims at the target every tick,
                    // with 0 as the second argument.
                    followTarget(target, 0);
                    return;
                }
            case 1:
            case 37:
                updateBeam();
                return;
            case 2:
                updateSkill2();
                return;
            case 3:
            case 229:
            case 262:
            case 263:
            case 264:
                runFinalPhase();
                return;
            case 4:
            case 230:
                updateSkill4();
                return;
            case 5:
            case 231:
                updateSkill5();
                return;
            case 6:
            case 232:
                updateSkill6();
                return;
            case 7:
                updateSkill7();
                return;
            case 9:
            case 53:
            case 163:
                updateSkill9();
                return;
            case 10:
            case 234:
                updateSkill10();
                return;
            case 11:
                updateSkill11();
                return;
            case 12:
            case 188:
            case 220:
            case 293:
                updateSkill12();
                return;
            case 13:
            case 258:
                updateSkill13();
                return;
            case 14:
            case 44:
                updateGuard();
                return;
            case 15:
            case 38:
                updateSkill15();
                return;
            case 16:
            case 51:
                fireTimedShots();
                return;
            case 17:
            case 165:
            case 166:
                // Skills 17, 165 and 166 do nothing on the way and act only at the end. There they
                // release the hero's casting flag when the isAlive(1) check is false, and always
                // call applyHits.
                if (elapsed >= duration) {
                    if (!isAlive(1)) {
                        hero.casting = false;
                    }
                    applyHits();
                    return;
                }
                break;
            case 18:
                updateSkill18();
                return;
            case 19:
                updateMoveAttack();
                return;
            case 20:
                updateSkill20();
                return;
            case 21:
            case 33:
            case 176:
                stepGuardAttack();
                return;
            case 22:
            case 98:
                updateSkill22();
                return;
            case 23:
                updateSkill23();
                return;
            case 24:
            case 80:
                // Skills 24 and 80 flash the hero and burst effect 1 near the destination three
                // times, at elapsed 2, 7 and 12. Each burst is jittered by randomSpread(15) on
                // both axes.
                if (elapsed == 7 || elapsed == 2 || elapsed == 12) {
                    if (!isAlive(1)) {
                        hero.flashing = true;
                    }
                    World.spawnEffect((short) 1, 0, super.destX + MathUtil.randomSpread(15), this.destY + MathUtil.randomSpread(15), side, owner);
                    if (super.skillId == 24 && !isAlive(2)) {
                        // Skill 24 alone also marks the target. The y offset is randomRange(0,
                        // height / 4 * 3) plus 10 above the target's feet; a height of 42 gives 42
                        // / 4 * 3 = 30, so the range is randomRange(0, 30) plus 10.
                        World.spawnEffect((short) 4, 0, target.x + MathUtil.randomSpread(15), target.y - MathUtil.randomRange(0, target.height / 4 * 3) - 10, side, owner);
                    }
                }
                if (elapsed >= duration) {
                    applyHits();
                    return;
                }
                break;
            case 25:
            case 235:
                updateBossPhase();
                return;
            case 26:
            case 236:
                updateSkill26();
                return;
            case 27:
                // Skill 27 acts only once, at the end: damage kind 0 and effect 36 at half the
                // target's height, both skipped when the isAlive(2) check is true. applyHits runs
                // either way.
                if (elapsed >= duration) {
                    if (!isAlive(2)) {
                        dealDamage(0, target);
                        World.spawnEffect((short) 36, 0, target.x, target.y - target.height / 2, side, owner);
                    }
                    applyHits();
                    return;
                }
                break;
            case 28:
                if (elapsed >= duration) {
                    if (!isAlive(2)) {
                        dealDamage(0, target);
                        // The linked effect takes the target's kind and group, passes effectId,
                        // and places it at the destination rather than at the target's current
                        // spot.
                        World.spawnLinkedEffect((short) 102, effectId, super.destX, this.destY, target.kind, target.group, side, null);
                    }
                    applyHits();
                    return;
                }
                break;
            case 29:
                updateSkill29();
                return;
            case 30:
                if (elapsed >= duration) {
                    World.spawnEffect((short) 3, 0, super.posX, super.posY, side, owner);
                    applyHits();
                    return;
                }
                break;
            case 31:
            case 55:
            case 56:
            case 191:
            case 223:
                updateRetreat();
                return;
            case 32:
                updateSkill32();
                return;
            case 34:
                updateLeap();
                return;
            case 35:
                updateSkill35();
                return;
            case 36:
                if (elapsed >= duration) {
                    dealDamage(1, target);
                    applyHits();
                    return;
                }
                break;
            case 39:
                updateSkill39();
                return;
            case 40:
                updateSkill40();
                return;
            case 41:
                updateSkill41();
                return;
            case 42:
                updateSkill42();
                return;
            case 43:
                updateSkill43();
                return;
            case 45:
                updateSkill45();
                return;
            case 46:
                if (elapsed >= duration) {
                    applyHits();
                    return;
                }
                break;
            case 47:
            case 48:
                updateSkill47();
                return;
            case 49:
            case 50:
                updateSkill49();
                return;
            case 52:
            case 189:
            case 221:
            case 311:
                stepDoubleAttack();
                return;
            case 54:
                updateBossEntrance();
                return;
            case 57:
                updateCall();
                return;
            case 58:
                updateSkill58();
                return;
            case 59:
            case 60:
            case 62:
                // Skills 59, 60 and 62 are pure timers: nothing happens until elapsed reaches
                // duration, then the instance ends.
                if (elapsed >= duration) {
                    applyHits();
                    return;
                }
                break;
            case 61:
                if (elapsed >= duration) {
                    World.spawnEffect((short) 60, 2, super.destX, this.destY, side, owner);
                    applyHits();
                    return;
                }
                break;
            case 63:
            case 190:
            case 222:
            case 312:
                updateSkill63();
                return;
            case 64:
            case 66:
                updateSkill64();
                return;
            case 65:
                if (elapsed >= duration) {
                    random(3, 5, 10, false);
                    World.spawnEffect((short) 35, 0, super.destX, this.destY, side, owner);
                    World.spawnEffect((short) 21, 0, super.destX, this.destY, side, owner);
                    World.spawnEffect((short) 107, 0, super.destX, this.destY, side, owner);
                    dealDamage(2, target);
                    applyHits();
                    return;
                }
                break;
            case 67:
            case 68:
            case 69:
            case 194:
                updateSpawnPhase();
                return;
            case 70:
                // At elapsed 4 the sprite jumps 20 pixels along armorBonus and 10 pixels up. Its
                // velocity is then re-aimed from that new point to the destination; with
                // armorBonus 1 the start moves from (posX, posY) to (posX + 20, posY - 10).
                if (elapsed == 4) {
                    super.posX += armorBonus * 20;
                    super.posY -= 10;
                    setVelocity(super.destX - super.posX, this.destY - super.posY, null);
                    // Extending duration before the end check below pushes the finish 4 ticks
                    // later. A duration of 10 then ends at elapsed 14 instead of 10.
                    duration += 4;
                }
                if (elapsed >= duration) {
                    World.spawnEffect((short) 4, 0, super.destX + MathUtil.randomSpread(15), this.destY + MathUtil.randomSpread(15), side, owner);
                    applyHits();
                    return;
                }
                break;
            case 71:
            case 72:
            case 75:
            case 92:
            case 145:
            case 146:
            case 147:
            case 148:
                // These eight ids share one finish: the hero is flashed when the isAlive(1) check
                // is false, effect 1 bursts near the destination with up to 15 pixels of jitter,
                // and the instance ends.
                if (elapsed >= duration) {
                    if (!isAlive(1)) {
                        hero.flashing = true;
                    }
                    World.spawnEffect((short) 1, 0, super.destX + MathUtil.randomSpread(15), this.destY + MathUtil.randomSpread(15), side, owner);
                    applyHits();
                    return;
                }
                break;
            case 73:
            case 78:
                // Skills 73 and 78 burst at elapsed 0 and 5. Skill 79 below uses 0 and 6, and
                // skills 128, 129 and 130 use their own tick lists with effect 8.
                if (elapsed == 5 || elapsed == 0) {
                    if (!isAlive(1)) {
                        hero.flashing = true;
                    }
                    World.spawnEffect((short) 1, 0, super.destX + MathUtil.randomSpread(15), this.destY + MathUtil.randomSpread(15), side, owner);
                }
                if (elapsed >= duration) {
                    applyHits();
                    return;
                }
                break;
            case 74:
                updateSkill74();
                return;
            case 76:
                if (elapsed >= duration) {
                    World.spawnEffect((short) 8, 0, super.destX, this.destY, side, owner);
                    applyHits();
                    return;
                }
                break;
            case 77:
                updateSkill77();
                return;
            case 79:
                if (elapsed == 6 || elapsed == 0) {
                    if (!isAlive(1)) {
                        hero.flashing = true;
                    }
                    World.spawnEffect((short) 1, 0, super.destX + MathUtil.randomSpread(15), this.destY + MathUtil.randomSpread(15), side, owner);
                }
                if (elapsed >= duration) {
                    applyHits();
                    return;
                }
                break;
            case 81:
            case 143:
            case 149:
                updateRightSweep();
                return;
            case 82:
            case 144:
                updateLeftSweep();
                return;
            case 83:
            case 180:
            case 212:
                updateSkill83();
                return;
            case 84:
            case 181:
            case 213:
            case 272:
                updateRushPhase();
                return;
            case 85:
            case 182:
                updateStartPhase();
                return;
            case 86:
            case 183:
            case 215:
                animateProjectileBurst();
                return;
            case 87:
            case 184:
            case 216:
                updateSkill87();
                return;
            case 88:
                updateSkill88();
                return;
            case 89:
                updateSkill89();
                return;
            case 90:
            case 91:
                // Skills 90 and 91 use a strict greater-than, so they end one tick later than the
                // >= cases. A duration of 10 finishes at elapsed 11.
                if (elapsed > duration) {
                    World.spawnEffect((short) 3, 0, super.destX, this.destY, side, owner);
                    applyHits();
                    return;
                }
                break;
            case 93:
                updateSpriteBlink();
                return;
            case 94:
                updateShotBurst();
                return;
            case 95:
                updateBulletList();
                return;
            case 96:
                updateTimedShots();
                return;
            case 97:
                updateHomingShots();
                return;
            case 99:
                if (elapsed == 2 || elapsed == 8) {
                    World.spawnEffect((short) 3, 0, super.destX, this.destY, side, owner);
                }
                // Effect 3 plays at elapsed 2 and 8. The damage kind 0 hit and the end come
                // together once elapsed passes duration, also with a strict comparison.
                if (elapsed > duration) {
                    dealDamage(0, target);
                    applyHits();
                    return;
                }
                break;
            case 100:
                updateSkill100();
                return;
            case 101:
                updateSkill101();
                return;
            case 102:
                updateSkill102();
                return;
            case 103:
                updateSkill103();
                return;
            case 104:
                updateSkill104();
                return;
            case 105:
            case 107:
                // Unlike skill 65, which also calls random(3, 5, 10, false) at its end, skills 105
                // and 107 place effect 35 at this instance's own position instead of the
                // destination. They use damage kind 1.
                if (elapsed >= duration) {
                    random(3, 5, 10, false);
                    World.spawnEffect((short) 35, 0, super.posX, super.posY, side, owner);
                    dealDamage(1, target);
                    applyHits();
                    return;
                }
                break;
            case 106:
                updateSkill106();
                return;
            case 108:
                updateSkill108();
                return;
            case 109:
                runSpawnPhase();
                return;
            case 110:
                updateSkill110();
                return;
            case 111:
                updateSkill111();
                return;
            case 112:
            case 270:
                updateSkill112();
                return;
            case 113:
            case 150:
            case 151:
            case 152:
            case 153:
                updateSkill113();
                return;
            case 114:
                runFlashPhase();
                return;
            case 115:
                updateSkill115();
                return;
            case 116:
                runThirdPhase();
                return;
            case 117:
                updateSkill117();
                return;
            case 118:
                updateSkill118();
                return;
            case 119:
                updateSkill119();
                return;
            case 120:
                updateSkill120();
                return;
            case 121:
                updateSkill121();
                return;
            case 122:
                updateSkill122();
                return;
            case 123:
            case 185:
            case 217:
                updateSkill123();
                return;
            case 124:
            case 186:
            case 218:
                updateSkill124();
                return;
            case 125:
            case 187:
                updateSkill125();
                return;
            case 126:
            case 192:
                updateSkill126();
                return;
            case 127:
            case 193:
            case 225:
                updateBoss();
                return;
            case 128:
                if (elapsed == 0 || elapsed == 8) {
                    World.spawnEffect((short) 8, 0, super.destX + MathUtil.randomSpread(15), this.destY + MathUtil.randomSpread(15), side, owner);
                }
                if (elapsed >= duration) {
                    applyHits();
                    return;
                }
                break;
            case 129:
            case 130:
                if (elapsed == 0 || elapsed == 8 || elapsed == 14) {
                    World.spawnEffect((short) 8, 0, super.destX + MathUtil.randomSpread(15), this.destY + MathUtil.randomSpread(15), side, owner);
                }
                if (elapsed >= duration) {
                    applyHits();
                    return;
                }
                break;
            case 131:
            case 132:
                updateSkill131();
                return;
            case 133:
                updateSkill133();
                return;
            case 134:
            case 135:
                updateSkill134();
                return;
            case 136:
                updateSkill136();
                return;
            case 137:
            case 138:
                updateSkill137();
                return;
            case 139:
                updateSkill139();
                return;
            case 140:
                updateMultiShot();
                return;
            case 141:
                updateSkill141();
                return;
            case 142:
                updateSpray();
                return;
            case 154:
                updateSkill154();
                return;
            case 155:
                updateSkill155();
                return;
            case 156:
                updateSkill156();
                return;
            case 157:
                updateSkill157();
                return;
            case 158:
            case 177:
                updateSkill158();
                return;
            case 159:
                updateSkill159();
                return;
            case 160:
                updateSkill160();
                return;
            case 161:
                updateSkill161();
                return;
            case 162:
                updateSkill162();
                return;
            case 164:
            case 227:
                // Skills 164 and 227 run a stream of particles. Each tick every particle is
                // updated and its frame advances, wrapping at frameSetA's frame count for variant
                // 0 or frameSetB's for any other variant.
                for (int i = 0; i < projectiles.size(); i++) {
                    Particle p;
                    (p = (Particle) projectiles.get(i)).update();
                    p.frame++;
                    if (p.variant == 0) {
                        if (p.frame >= frameSetA.frameCount) {
                            p.frame = 0;
                        }
                    } else if (p.frame >= frameSetB.frameCount) {
                        p.frame = 0;
                    }
                    // A particle that reaches its maxAge is removed. Each removal hits the target
                    // with kind 0 only when randomInt(2) returns 1, so the number of hits varies
                    // from cast to cast.
                    if (p.age >= p.maxAge) {
                        if (MathUtil.randomInt(2) == 1) {
                            dealDamage(0, target);
                        }
                        projectiles.remove(p);
                        i--;
                    }
                }
                // New particles are added every third tick, stopping 5 ticks before duration. With
                // duration 20 they appear at elapsed 0, 3, 6, 9, 12 and 15, giving the last one
                // time to expire before the end.
                if (elapsed <= duration - 5 && elapsed % 3 == 0) {
                    Particle p = new Particle();
                    // The particle starts 15 pixels ahead along armorBonus and travels that way at
                    // 5 + randomInt(2) per step, drifting vertically by randomSpread(2).
                    p.x = super.posX + armorBonus * 15;
                    p.y = super.posY;
                    p.vx = armorBonus * (5 + MathUtil.randomInt(2));
                    if (super.skillId == 227) {
                        p.vx = armorBonus * (5 + MathUtil.randomInt(2));
                    }
                    p.vy = MathUtil.randomSpread(2);
                    p.maxAge = 6 + MathUtil.randomInt(3);
                    // Variant 0, which draws from frameSetA, is chosen only when randomInt(3)
                    // returns 0. Every other roll gives variant 1, which draws from frameSetB.
                    p.variant = MathUtil.randomInt(3) == 0 ? 0 : 1;
                    projectiles.add(p);
                    if (MathUtil.randomInt(2) == 0 && !isAlive(2)) {
                        World.spawnEffect((short) 108, 1, target.x, target.y - target.height / 2, side, owner);
                    }
                }
                // The timer alone does not end this skill. Particles added near the cutoff, with
                // maxAge of 6 + randomInt(3), must first expire and be removed above.
                if (elapsed >= duration && projectiles.size() == 0) {
                    applyHits();
                    return;
                }
                break;
            case 167:
                updateFanShots();
                return;
            case 168:
                updateSkill168();
                return;
            case 169:
            case 237:
                updateSkill169();
                return;
            case 170:
            case 238:
                updateSkill170();
                return;
            case 171:
            case 239:
                updateSkill171();
                return;
            case 172:
            case 240:
                updateSkill172();
                return;
            case 173:
                updateSkill173();
                return;
            case 174:
                updateSkill174();
                return;
            case 175:
                updateSkill175();
                return;
            case 178:
                updateSkill178();
                return;
            case 179:
            case 241:
                updateBossAttack();
                return;
            case 195:
                updateSkill195();
                return;
            case 196:
                updateSkill196();
                return;
            case 197:
                updateSkill197();
                return;
            case 198:
                updateSkill198();
                return;
            case 199:
                updateSkill199();
                return;
            case 200:
                updateSkill200();
                return;
            case 201:
                updateSkill201();
                return;
            case 202:
                updateSkill202();
                return;
            case 203:
                updateSkill203();
                return;
            case 204:
                updateSkill204();
                return;
            case 205:
                updateSkill205();
                return;
            case 206:
            case 207:
                updateSkill206();
                return;
            case 208:
                updateSkill208();
                return;
            case 209:
            case 242:
                updateSkill209();
                return;
            case 210:
            case 243:
                updateSkill210();
                return;
            case 211:
            case 244:
                updateSkill211();
                return;
            case 214:
            case 273:
                updateSpreadPhase();
                return;
            case 219:
                // Ends when the duration runs out or isAlive(3) is true. When only the duration
                // has run out there is no return here, so the timed steps below still run on that
                // tick.
                if (elapsed >= duration || isAlive(3)) {
                    hero.casting = false;
                    applyHits();
                    if (isAlive(3)) {
                        return;
                    }
                }
                // At elapsed 5 and 14 the hero is pulled onto the target only when the two are
                // less than 160 apart; beyond that the hero stays put. In both cases the hero is
                // set casting, direction is toggled and this sprite is set beside the target.
                if (elapsed == 5 || elapsed == 14) {
                    if (Actor.distanceBetween(hero.x, hero.y, target.x, target.y) < 160) {
                        hero.x = target.x;
                        hero.y = target.y;
                    }
                    hero.casting = true;
                    toggleDirection();
                    // armorBonus is set from side: 1 for side 2, otherwise -1. This sprite
                    // therefore sits 30 pixels to the right of the target for side 2 and 30 to the
                    // left otherwise.
                    armorBonus = -1;
                    if (side == 2) {
                        armorBonus = 1;
                    }
                    hero.facingSide = side;
                    super.posX = target.x + armorBonus * 30;
                    super.posY = target.y;
                }
                // Elapsed 9 and 19 repeat the placement of 5 and 14 but never move the hero, so
                // the hero stays wherever the earlier step left it.
                if (elapsed == 9 || elapsed == 19) {
                    hero.casting = true;
                    toggleDirection();
                    armorBonus = -1;
                    if (side == 2) {
                        armorBonus = 1;
                    }
                    hero.facingSide = side;
                    super.posX = target.x + armorBonus * 30;
                    super.posY = target.y;
                }
                // Four hits land, at elapsed 6, 11, 15 and 20. Hits at 6 and 15 use effect 36
                // variant 1 and the others variant 0. Each hit stacks effects 108, 36 and 25 near
                // half the target's height and deals damage kind 1.
                if (elapsed == 6 || elapsed == 11 || elapsed == 15 || elapsed == 20) {
                    int variant = 0;
                    if (elapsed == 6 || elapsed == 15) {
                        variant = 1;
                    }
                    World.spawnEffect((short) 108, 7, target.x - armorBonus * 5, target.y - target.height / 2 + MathUtil.randomSpread(10), side, owner);
                    random(5, 5, 10, true);
                    World.spawnEffect((short) 36, variant, target.x - armorBonus * 5, target.y - target.height / 2 + MathUtil.randomSpread(10), side, owner);
                    World.spawnEffect((short) 25, 4, target.x - armorBonus * 5, target.y - target.height / 2 + MathUtil.randomSpread(10), side, owner);
                    dealDamage(1, target);
                }
                // The hero's casting flag is cleared and the hero is put back at savedX, savedY.
                // The return only skips the break.
                if (elapsed == 24) {
                    hero.casting = false;
                    hero.x = savedX;
                    hero.y = savedY;
                    return;
                }
                break;
            case 224:
            case 301:
                updateSkill224();
                return;
            case 226:
                updateSkill226();
                return;
            case 228:
            case 259:
            case 260:
            case 261:
                updateSkill228();
                return;
            case 233:
                // Skills 233 and 401 get only the base update each tick; neither has an end
                // condition here.
                return;
            case 245:
            case 251:
                // Skills 245 and 251 keep fading afterimage particles. removeAt(i) drops a
                // particle once its age reaches maxAge, which is 6 for both kinds added below.
                for (int i = 0; i < projectiles.size(); i++) {
                    Particle p = (Particle) projectiles.get(i);
                    p.age++;
                    if (p.age >= p.maxAge) {
                        projectiles.removeAt(i);
                        i--;
                    }
                }
                // The first afterimage appears 30 pixels along armorBonus from the hero, at half
                // the hero's height, and takes the hero's palette.
                if (elapsed == 6 && !isAlive(1)) {
                    hero.casting = true;
                    Particle p = new Particle(hero.x + armorBonus * 30, hero.y - hero.height / 2);
                    p.maxAge = 6;
                    p.variant = hero.paletteId;
                    projectiles.add(p);
                }
                // The reach check measures from owner, not from the hero, with a limit of 260.
                // With armorBonus 1 and the target at x 200, the hero lands at x 170 and its
                // afterimage at x 140.
                if (elapsed == 7 && Actor.distanceBetween(owner.x, owner.y, target.x, target.y) < 260 && !isAlive(3)) {
                    hero.x = target.x - armorBonus * 30;
                    hero.y = target.y;
                    Particle p = new Particle(hero.x - armorBonus * 30, hero.y - hero.height / 2);
                    p.maxAge = 6;
                    p.variant = hero.paletteId;
                    projectiles.add(p);
                }
                if (elapsed == 8 && !isAlive(1)) {
                    hero.casting = false;
                }
                if (super.skillId == 251 && elapsed >= 8 && elapsed <= 20 && !isAlive(3)) {
                    // Only skill 251 raises the hero and the target together in 12-pixel steps
                    // every 3 ticks. Elapsed 8 to 10 gives 0, 11 to 13 gives 12, 14 to 16 gives
                    // 24, 17 to 19 gives 36, and 20 gives 48.
                    hero.lift = (elapsed - 8) / 3 * 12;
                    target.lift = hero.lift;
                }
                // Effect 10 subtracts target.lift, so it follows the target while it is raised.
                // Hits land at elapsed 9, 12, 15 and 18, but only 9 and 15 deal damage.
                if (!isAlive(2) && (elapsed == 9 || elapsed == 12 || elapsed == 15 || elapsed == 18)) {
                    World.spawnEffect((short) 10, 0, target.x, target.y - target.lift - target.height / 2, side, owner);
                    if (elapsed == 9 || elapsed == 15) {
                        dealDamage(1, target);
                    }
                }
                // Ends only when the timer has run out and every afterimage has expired.
                if (elapsed >= duration && projectiles.size() == 0) {
                    applyHits();
                    return;
                }
                break;
            case 246:
            case 253:
                // Skills 246 and 253 drop falling particles that pass through frames 0 to 3. Frame
                // 0 falls, frame 1 lies on the ground, and frames 2 and 3 fade out. Each stage
                // check compares age with ==, so a stage is reached only when age takes that exact
                // value.
                for (int i = 0; i < projectiles.size(); i++) {
                    Particle p;
                    (p = (Particle) projectiles.get(i)).update();
                    // On landing, the particle stops, spawns effects 133 and 59, and damages its
                    // attached actor with kind 1. The randomly placed extras carry no actor, so
                    // they only spawn effects.
                    if (p.frame == 0 && p.age == p.maxAge) {
                        p.frame = 1;
                        p.vx = 0;
                        p.vy = 0;
                        // param holds how long the particle lies on the ground, randomRange(16,
                        // 24) ticks. Frame 1 ends at age maxAge + param, for example 4 + 20 = 24.
                        p.param = MathUtil.randomRange(16, 24);
                        World.spawnEffect((short) 133, 1, p.x, p.y, side, owner);
                        World.spawnEffect((short) 59, 0, p.x, p.y + 5, side, owner);
                        if (p.attached != null) {
                            dealDamage(1, p.attached);
                        }
                    }
                    // Age is reset to 0 on each later stage, so frame 2 lasts 4 ticks and frame 3
                    // lasts 2 ticks before the particle is removed.
                    if (p.frame == 1 && p.age == p.maxAge + p.param) {
                        p.frame = 2;
                        p.age = 0;
                    }
                    if (p.frame == 2 && p.age == 4) {
                        p.frame = 3;
                        p.age = 0;
                    }
                    if (p.frame == 3 && p.age == 2) {
                        projectiles.remove(p);
                        i--;
                    }
                }
                // At elapsed 12, each spawn entry that still resolves to an actor through
                // Actor.find gets a particle dropped onto it. Entries that are null or no longer
                // found are skipped.
                if (elapsed == 12) {
                    for (int i = 0; i < spawnEntries.size(); i++) {
                        SpawnEntry entry;
                        Actor actor;
                        if ((entry = (SpawnEntry) spawnEntries.get(i)) != null && (actor = Actor.find((int) entry.actorId, entry.teamId)) != null) {
                            Particle p = new Particle();
                            p.vy = MathUtil.randomRange(30, 40);
                            p.variant = MathUtil.randomRange(14, 26);
                            // maxAge grows with the entry index, so the drops land one tick apart.
                            // With vy 35, entry 0 has maxAge 4 and starts 35 * 4 = 140 pixels
                            // above its landing spot.
                            p.maxAge = i + 4;
                            p.x = actor.x;
                            p.y = actor.y + MathUtil.randomInt(5);
                            if (super.skillId == 253) {
                                // Skill 253 adds two more drops per actor, 25 pixels to the left
                                // and right. They land one and two ticks after the main drop, and
                                // their variant is raised by 10.
                                for (int j = 0; j < 2; j++) {
                                    Particle extra = new Particle();
                                    extra.vy = MathUtil.randomRange(30, 40);
                                    extra.variant = p.variant + 10;
                                    extra.maxAge = i + 5 + j;
                                    extra.x = actor.x - 25 + j * 50;
                                    extra.y = p.y - extra.vy * extra.maxAge;
                                    extra.frame = 0;
                                    projectiles.add(extra);
                                }
                            }
                            // start high enough to land on the actor when the fall ends
                            p.y += -p.vy * p.maxAge;
                            p.frame = 0;
                            p.attached = actor;
                            projectiles.add(p);
                        }
                    }
                    // When the isAlive(1) check is false, 1 to 3 more drops fall near the target,
                    // up to randomSpread(100) sideways and randomSpread(80) vertically. Their
                    // maxAge starts after the count of spawn entries.
                    if (!isAlive(1)) {
                        int count = MathUtil.randomRange(1, 3);
                        for (int i = 0; i < count; i++) {
                            Particle p = new Particle();
                            p.vy = MathUtil.randomRange(30, 40);
                            p.variant = MathUtil.randomRange(14, 26);
                            p.maxAge = 4 + spawnEntries.size() + i;
                            p.x = target.x + MathUtil.randomSpread(100);
                            p.y = target.y + MathUtil.randomSpread(80);
                            p.frame = 0;
                            int tile;
                            // A random drop is kept only if its landing spot reads tile 0 in the
                            // map; any other tile value discards it.
                            if ((tile = Engine.map.tileAt(p.x, p.y)) == 0) {
                                p.y += -(p.vy * p.maxAge) + MathUtil.randomInt(5);
                                projectiles.add(p);
                            }
                        }
                    }
                }
                if (elapsed >= duration && projectiles.size() == 0) {
                    applyHits();
                    return;
                }
                break;
            case 247:
            case 254:
                // Trail particles age by one per tick and are removed at maxAge, which is 4 or 5.
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.age++;
                    if (p.age >= p.maxAge) {
                        particles.remove(p);
                    }
                }
                // Skills 247 and 254 store their bullets in projectiles. Positions fx and fy are
                // in tenths of a pixel, which is why they are divided by 10 to get screen
                // coordinates.
                for (int i = 0; i < projectiles.size(); i++) {
                    Bullet bullet;
                    (bullet = (Bullet) projectiles.get(i)).update();
                    // A bullet keeps shedding 1 to 4 trail particles per tick until 10 ticks after
                    // its flight time, and is then removed. Each trail particle sits one step
                    // behind the bullet with up to 4 pixels of jitter.
                    if (bullet.age < bullet.flightTime + 10) {
                        int count = MathUtil.randomRange(1, 4);
                        for (int j = 0; j < count; j++) {
                            Particle p = new Particle(bullet.fx / 10 + MathUtil.randomSpread(4) - bullet.vx / 10, bullet.fy / 10 + MathUtil.randomSpread(4) - bullet.vy / 10);
                            p.maxAge = 4;
                            // In skill 254 the first trail particle of a tick lives 5 ticks
                            // instead of 4 when randomInt(3) returns 0.
                            if (super.skillId == 254 && j == 0 && MathUtil.randomInt(3) == 0) {
                                p.maxAge = 5;
                            }
                            particles.add(p);
                        }
                    } else {
                        projectiles.remove(bullet);
                    }
                    // The hit lands on the exact tick the bullet's age equals its flight time. The
                    // bullet then lingers for the next 10 ticks to keep drawing its trail.
                    if (bullet.age == bullet.flightTime && !isAlive(2)) {
                        dealDamage(1, target);
                        World.spawnEffect((short) 8, 0, bullet.fx / 10, bullet.fy / 10, side, owner);
                        if (super.skillId == 254) {
                            World.spawnEffect((short) 108, 1, bullet.fx / 10, bullet.fy / 10 + MathUtil.randomSpread(10), side, owner);
                        }
                    }
                }
                // One bullet is fired at elapsed 10 and another at 15, each only when the
                // isAlive(2) check is false.
                if (elapsed == 10 || elapsed == 15) {
                    Bullet origin = new Bullet(super.posX * 10, super.posY * 10);
                    int i = 0;
                    int j = 0;
                    if (!isAlive(2)) {
                        int dx = target.x - super.posX;
                        Bullet bullet;
                        (bullet = launchBullet(dx * 10, (target.y - target.height / 2 - super.posY) * 10, origin, super.posX * 10, super.posY * 10,
                                target.x * 10, (target.y - target.height / 2) * 10)).facing = 0;
                        // facing is 2 when the target is to the right (dx greater than 0),
                        // otherwise 0.
                        if (dx > 0) {
                            bullet.facing = 2;
                        }
                        projectiles.add(bullet);
                    }
                }
                if (elapsed >= duration && projectiles.size() == 0) {
                    applyHits();
                    return;
                }
                break;
            case 248:
            case 255:
                // Skills 248 and 255 move only the hero, so the whole sequence is skipped when the
                // isAlive(1) check is true. The timer still ends the instance.
                if (!isAlive(1)) {
                    if (elapsed == 6 || elapsed == 11) {
                        hero.casting = true;
                    }
                    if (elapsed == 7) {
                        hero.casting = false;
                    }
                    // At elapsed 12 the hero is placed on the target, 5 pixels lower, and lifted
                    // 400, but only when it is less than 260 away. Otherwise the hero drops from
                    // where it stands.
                    if (elapsed == 12 && Actor.distanceBetween(hero.x, hero.y, target.x, target.y) < 260) {
                        hero.x = target.x;
                        hero.y = target.y + 5;
                        hero.lift = 400;
                    }
                    if (elapsed == 14) {
                        hero.casting = false;
                        hero.lift = 400;
                    }
                    // The hero falls 80 per tick from elapsed 15 to 19: 400, then 320, 240, 160,
                    // 80 and 0. Skill 255 adds two effect-108 trails along the drop.
                    if (elapsed >= 15 && elapsed <= 19) {
                        if (super.skillId == 255) {
                            World.spawnEffect((short) 108, 5, hero.x, hero.y - hero.lift, side, owner);
                            World.spawnEffect((short) 108, 5, hero.x, hero.y - hero.lift + 40, side, owner);
                        }
                        if (hero.lift >= 0) {
                            hero.lift -= 80;
                        }
                    }
                    // Landing forces lift to 0 whatever the descent reached, then deals damage
                    // kind 1 and spawns the impact effects at the hero.
                    if (elapsed == 19) {
                        hero.lift = 0;
                        dealDamage(1, target);
                        World.spawnEffect((short) 148, 0, hero.x, hero.y, side, owner);
                        if (super.skillId == 255) {
                            World.spawnEffect((short) 54, 12, hero.x, hero.y, side, owner);
                        }
                        World.spawnEffect((short) 45, 0, hero.x, hero.y + 25, side, owner);
                    }
                }
                // A strict greater-than, so this skill ends one tick after elapsed equals
                // duration.
                if (elapsed > duration) {
                    applyHits();
                    return;
                }
                break;
            case 249:
            case 252:
                // Skills 249 and 252 hang one particle on each actor gathered at elapsed 8. A
                // particle's age drives that actor's hits and, for skill 252, its lift.
                for (int i = 0; i < projectiles.size(); i++) {
                    Particle p = (Particle) projectiles.get(i);
                    p.age++;
                    if (super.skillId == 252) {
                        // Skill 252 raises the attached actor 12 pixels every 3 ticks of age. Age
                        // 1 to 3 gives 0, 4 to 6 gives 12, and 7 to 9 gives 24.
                        p.lift = (p.age - 1) / 3 * 12;
                        p.attached.lift = p.lift;
                    }
                    // Effect 10 follows the raised actor at ages 1, 4, 7 and 10. Damage kind 1
                    // lands only at ages 1 and 7.
                    if (p.age == 1 || p.age == 4 || p.age == 7 || p.age == 10) {
                        World.spawnEffect((short) 10, 0, p.attached.x, p.attached.y - p.attached.lift - p.attached.height / 2, side, owner);
                        if (p.age == 1 || p.age == 7) {
                            dealDamage(1, p.attached);
                        }
                    }
                    // maxAge is offsets.length. If that length is below 10, the later hits never
                    // play.
                    if (p.age >= p.maxAge) {
                        projectiles.removeAt(i);
                        i--;
                    }
                }
                if (elapsed == 7 && !isAlive(1)) {
                    hero.casting = true;
                }
                if (elapsed == 8) {
                    // At elapsed 8, each spawn entry that still resolves to an actor gets a
                    // particle attached to it.
                    for (int i = 0; i < spawnEntries.size(); i++) {
                        SpawnEntry entry;
                        Actor actor;
                        if ((entry = (SpawnEntry) spawnEntries.get(i)) != null && (actor = Actor.find((int) entry.actorId, entry.teamId)) != null) {
                            Particle p = new Particle();
                            // variant is 0 or 2. param is -1 for variant 0 and 1 for variant 2, so
                            // the particle starts 30 pixels right or left of the actor at half its
                            // height.
                            p.variant = MathUtil.randomInt(2) << 1;
                            p.param = -1;
                            if (p.variant == 2) {
                                p.param = 1;
                            }
                            int offset = 30 * p.param;
                            p.x = actor.x - offset;
                            p.maxAge = offsets.length;
                            p.y = actor.y - actor.height / 2;
                            // The starting frame is randomInt(4) * 3, always a multiple of 3.
                            p.frame = MathUtil.randomInt(4) * 3;
                            p.attached = actor;
                            projectiles.add(p);
                        }
                    }
                }
                if (!isAlive(2) && (elapsed == 9 || elapsed == 12 || elapsed == 15 || elapsed == 18)) {
                    MathUtil.randomInt(2);
                }
                if (elapsed == 20 && !isAlive(1)) {
                    hero.casting = false;
                }
                // Ends once the timer has run out and every attached particle has reached its
                // maxAge.
                if (elapsed >= duration && projectiles.size() == 0) {
                    applyHits();
                    return;
                }
                break;
            case 250:
                updateSkill250();
                return;
            case 266:
                updateSkill266();
                return;
            case 267:
                updateSkill267();
                return;
            case 268:
                updateSkill268();
                return;
            case 269:
                updateSkill269();
                return;
            case 271:
                updateSkill271();
                return;
            case 274:
            case 275:
                updateSkill274();
                return;
            case 276:
                updateSkill276();
                return;
            case 277:
                updateSkill277();
                return;
            case 278:
            case 279:
                updateSkill278();
                return;
            case 281:
                updateSkill281();
                return;
            case 282:
                updateSkill282();
                return;
            case 283:
                updateSkill283();
                return;
            case 291:
                {
                    // As in skill 219, this returns after ending only when isAlive(3) is true;
                    // otherwise the timed steps below still run on the same tick.
                    if (elapsed >= duration || isAlive(3)) {
                        hero.casting = false;
                        applyHits();
                        if (isAlive(3)) {
                            return;
                        }
                    }
                    // Skill 291 places this sprite beside the target at elapsed 0, 8, 15 and 25,
                    // using the same side rule as skill 219. Effect 119 also plays at 8 and 15,
                    // but the hero is never moved.
                    if (elapsed == 0 || elapsed == 8 || elapsed == 15 || elapsed == 25) {
                        hero.casting = true;
                        armorBonus = -1;
                        if (side == 2) {
                            armorBonus = 1;
                        }
                        hero.facingSide = side;
                        super.posX = target.x + armorBonus * 30;
                        super.posY = target.y;
                        if (elapsed == 8 || elapsed == 15) {
                            World.spawnEffect((short) 119, 4, target.x + armorBonus * 10, target.y - target.height / 2 - 5, side, owner);
                        }
                    }
                    // Every tick that is not a hit tick stops here. Hits land at elapsed 6, 11, 15
                    // and 20, so at 15 the placement and the hit happen on the same tick.
                    if (elapsed != 6 && elapsed != 11 && elapsed != 15 && elapsed != 20) {
                        break;
                    }
                    int variant = 0;
                    if (elapsed == 6 || elapsed == 15) {
                        variant = 1;
                    }
                    World.spawnEffect((short) 108, 7, target.x - armorBonus * 5, target.y - target.height / 2 + MathUtil.randomSpread(10), side, owner);
                    random(5, 5, 10, true);
                    World.spawnEffect((short) 36, variant, target.x - armorBonus * 5, target.y - target.height / 2 + MathUtil.randomSpread(10), side, owner);
                    World.spawnEffect((short) 25, 4, target.x - armorBonus * 5, target.y - target.height / 2 + MathUtil.randomSpread(10), side, owner);
                    dealDamage(1, target);
                    return;
                }
            case 292:
                {
                    // Skill 292 ends like skill 219: it returns at once only when the isAlive(3)
                    // check is true. Otherwise the timed steps below still run on the ending tick.
                    if (elapsed >= duration || isAlive(3)) {
                        hero.casting = false;
                        applyHits();
                        if (isAlive(3)) {
                            return;
                        }
                    }
                    // Placement runs at elapsed 0, 8, 15 and 25 and pulls the hero onto the target
                    // when the two are less than 160 apart. It resets posY to target.y, which the
                    // rise below starts from at 15.
                    if (elapsed == 0 || elapsed == 8 || elapsed == 15 || elapsed == 25) {
                        if (Actor.distanceBetween(hero.x, hero.y, target.x, target.y) < 160) {
                            hero.x = target.x;
                            hero.y = target.y;
                        }
                        hero.casting = true;
                        toggleDirection();
                        armorBonus = -1;
                        if (side == 2) {
                            armorBonus = 1;
                        }
                        hero.facingSide = side;
                        super.posX = target.x + armorBonus * 30;
                        super.posY = target.y;
                    }
                    if (elapsed >= 15 && elapsed <= 19) {
                        // The sprite rises 12, 24, 36, 48 and 60 pixels on elapsed 15 to 19, 180
                        // pixels in all.
                        super.posY -= 12 * (elapsed - 14);
                        hero.casting = true;
                    }
                    if (elapsed >= 20 && elapsed <= 24) {
                        // It falls by the same amounts on elapsed 20 to 24, which brings it back
                        // to the height set at elapsed 15.
                        super.posY += 12 * (elapsed - 19);
                        hero.casting = true;
                    }
                    if (elapsed == 25) {
                        // The landing effect is placed 5 pixels below this sprite's own y, but at
                        // the target's x.
                        World.spawnEffect((short) 172, 0, target.x, super.posY + 5, side, owner);
                    }
                    if (elapsed != 6 && elapsed != 11 && elapsed != 15 && elapsed != 20) {
                        break;
                    }
                    int variant = 0;
                    if (elapsed == 6 || elapsed == 15) {
                        variant = 1;
                    }
                    World.spawnEffect((short) 108, 7, target.x - armorBonus * 5, target.y - target.height / 2 + MathUtil.randomSpread(10), side, owner);
                    random(5, 5, 10, true);
                    World.spawnEffect((short) 36, variant, target.x - armorBonus * 5, target.y - target.height / 2 + MathUtil.randomSpread(10), side, owner);
                    World.spawnEffect((short) 25, 4, target.x - armorBonus * 5, target.y - target.height / 2 + MathUtil.randomSpread(10), side, owner);
                    dealDamage(1, target);
                    return;
                }
            case 302:
                updateSkill302();
                return;
            case 303:
                updateSkill303();
                return;
            case 313:
                updateSkill313();
                return;
            case 401:
                return;
            case 10001:
                updateSkill10001();
                return;
            case 10002:
                updateSkill10002();
                return;
            case 10003:
            case 10017:
            case 10020:
            case 10021:
            case 10022:
            case 10026:
                // These ids are timed by Engine.time against startTime and lifetime instead of
                // elapsed against duration.
                if (Engine.time - startTime >= lifetime) {
                    applyHits();
                    return;
                }
                break;
            case 10004:
                updateSkill10004();
                return;
            case 10005:
                updateSkill10005();
                return;
            case 10006:
                updateSkill10006();
                return;
            case 10007:
                updateSkill10007();
                return;
            case 10008:
                updateSkill10008();
                return;
            case 10009:
                updateSkill10009();
                return;
            case 10010:
            case 10013:
                updateSkill10010();
                return;
            case 10011:
            case 10024:
                updateSkill10011();
                return;
            case 10012:
                updateSkill10012();
                return;
            case 10015:
                updateSkill10015();
                return;
            case 10018:
                updateSkill10018();
                return;
            case 10019:
                // While running, the hero is pushed 15 per tick along armorBonus when the
                // isAlive(1) check is false. The push is set back to 0 at the end, so it does not
                // outlast the instance.
                if (!isAlive(1)) {
                    hero.pushX = armorBonus * 15;
                }
                if (elapsed >= duration) {
                    if (!isAlive(1)) {
                        hero.pushX = 0;
                    }
                    applyHits();
                    return;
                }
                break;
            case 10023:
                updateSkill10023();
                return;
            case 10025:
                if (elapsed >= duration) {
                    World.spawnEffect((short) 57, 0, super.destX, this.destY, side, owner);
                    applyHits();
                    return;
                }
                break;
            case 10027:
                if (elapsed >= duration) {
                    applyHits();
                    return;
                }
                break;
            case 10028:
                // Uses break where the other delegating cases return; both end tick() the same way
                // because nothing follows the switch.
                updateSkill10028();
                break;
            case 10030:
                updateSkill10030();
                return;
            // Ids with no case get only the base update and never call applyHits here.
            default:
                break;
        }
    }
}
