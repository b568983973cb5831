package game10;

/**
 * Per-tick driver for a battle effect: the value of state picks the behaviour, and most branches
 * end by calling resolveHits once elapsed reaches duration.
 */
public final class BossStage extends BattleEffect {

	private int[][] attackFrames;
	private int variant;
	private int fixedY;
	private int cooldown;
	private int burstCount;
	private int[][] offsets3;
	private int burstDelay;
	private SpriteSheet[] sprites;
	private Actor2 target;
	private ObjectList projectiles;
	private ObjectList effects;
	private short[] offsets;
	private int anchorX;
	private int anchorY;
	private int comboCount;
	private int cooldownA;
	private int index;
	private int angle;
	private int[] angles;
	private int phaseTimer;
	private int spawnIndex;
	private int lastDelay;
	private int savedX;
	private Bullet leftHand;
	private Bullet rightHand;
	private int savedY;

	// Advances the current skill state by one tick.
	public final void update() {
		// While the shared GameState reports state2() or state 4, the skill is cut short and
		// resolved at once, before super.update() can advance any timers.
		if (GameState != null && (GameState.state2() || GameState.state == 4)) {
			resolveHits();
			return;
		}
		// The parent update runs before the switch, so every branch below sees elapsed and the
		// other inherited fields already advanced for this tick.
		super.update();
		// Several state values share one branch; a state with no case, and states 233 and 401, do
		// nothing beyond the parent update.
		switch(state){
			case -1:{
				// The effect only steers and re-picks its angle while elapsed is below duration;
				// after that it stays put and waits for its projectiles to clear.
				if(elapsed < duration){
					this.steerTowardTarget();
					this.engine = pickAngle(this.angle);
				}
				// The strict greater-than means resolution waits at least one tick past duration
				// and also until every projectile has expired.
				if(projectiles.size() == 0 && elapsed > duration){
					resolveHits();
				}
				for (int i = 0; i < projectiles.size(); ++i) {
					Particle bullet = (Particle) projectiles.get(i);
					bullet.age++;
					// age/2 above 3 means age 8 or more, so each bullet lives for eight ticks
					// (ages 1 through 7 stay) before removal.
					int j = bullet.age/2;
					if (j > 3) {
						this.projectiles.remove(bullet);
						// Stepping the index back after a removal keeps the next element, which
						// shifted into slot i, from being skipped.
						--i;
					}
				}
				// Equality, not greater-than, so this shot fires exactly once, on the tick elapsed
				// reaches duration.
				if (this.elapsed == this.duration) {
					EffectSpawner.addShot((short) 108, 0, this.x, this.y + 10, side, layer);
				}
				break;
			}
			case 0:{
				moveToTarget(target, 0);
				break;
			}
			case 1:
			case 37:{
				updateSparks();
				break;
			}
			case 2:{
				updateState2();
				break;
			}
			case 3:
			case 229:
			case 262:
			case 263:
			case 264:{
				updateStageFour();
				break;
			}
			case 4:
			case 230:{
				updateStageFive();
				break;
			}
			case 5:
			case 231:{
				updateStageSix();
				break;
			}
			case 6:
			case 232:{
				updateStageSeven();
				break;
			}
			case 7:{
				updateShoot();
				break;
			}
			case 9:
			case 53:
			case 163:{
				updateImpact();
				break;
			}
			case 10:
			case 234:{
				updateStageOne();
				break;
			}
			case 11:{
				updateState11();
				break;
			}
			case 12:
			case 188:
			case 220:
			case 293:{
				updateShooting();
				break;
			}
			case 13:
			case 258:{
				updateStageTwo();
				break;
			}
			case 14:
			case 44:{
				updateStrike();
				break;
			}
			case 15:
			case 38:{
				updateBurst2();
				break;
			}
			case 16:
			case 51:{
				fireTimedShot();
				break;
			}
			case 17:
			case 165:
			case 166:{
				// These states only wait; on resolution GameState is hidden unless
				// checkTargetsInactive(1) reports the targets gone.
				if(elapsed >= duration){
					if(!checkTargetsInactive(1)) GameState.visible = false;
					resolveHits();
				}
				break;
			}
			case 18:{
				updateStageThree2();
				break;
			}
			case 19:{
				updateFireRoll();
				break;
			}
			case 20:{
				updateState20();
				break;
			}
			case 21:
			case 33:
			case 176:{
				updateRetreat2();
				break;
			}
			case 22:
			case 98:{
				phaseApproach();
				break;
			}
			case 23:{
				updateState23();
				break;
			}
			case 24:
			case 80:{
				// Fires on ticks 2, 7 and 12 only; state 24 adds a second shot on the target,
				// while state 80 shares everything else.
				if(elapsed == 7 || elapsed == 2 ||elapsed == 12){
					if(!checkTargetsInactive(1)) GameState.shielded = true;
					EffectSpawner.addShot((short)1, 0, baseX + MathUtil.nextNonZeroRandom(15), baseY + MathUtil.nextNonZeroRandom(15), side, layer);
					if(state == 24){
						if (!checkTargetsInactive(2)) {
							// The vertical offset lands somewhere between the target's feet and
							// three quarters of its height, plus 10 above; for height 40 that is
							// 10 to 40 units up.
							EffectSpawner.addShot((short) 4, 0, this.target.x + MathUtil.nextNonZeroRandom(15), this.target.y - MathUtil.nextRandomInRange(0, this.target.height / 4 * 3) - 10, this.side, this.layer);
						}
					}
				}
				if(elapsed >= duration){
					resolveHits();
				}
				break;
			}
			case 25:
			case 235:{
				updateStageSix2();
				break;
			}
			case 26:
			case 236:{
				updateSpecialAttack();
				break;
			}
			case 27:{
				if(elapsed >= duration){
					// The hit and the impact shot are skipped when checkTargetsInactive(2) is
					// true, but the skill still resolves.
					if(!checkTargetsInactive(2)){
						hitTarget(0, target);
						EffectSpawner.addShot((short)36, 0, target.x, target.y - target.height/2, side, layer);
					}
					resolveHits();
				}
				break;
			}
			case 28:{
				if(elapsed >= duration){
					if(!checkTargetsInactive(2)){
						hitTarget(0, target);
						// This overload of addShot takes the target's offsetX and weight and a
						// null layer, unlike the six-argument calls elsewhere.
						EffectSpawner.addShot((short)102, variant, baseX, baseY, ((Actor2)target).offsetX, ((Actor2)target).weight, side, null);
					}
					resolveHits();
				}
				break;
			}
			case 29:{
				updateCrush();
				break;
			}
			case 30:{
				if(elapsed >= duration){
					EffectSpawner.addShot((short)3, 0, x, y, side, layer);
					resolveHits();
				}
				break;
			}
			case 31:
			case 55:
			case 56:
			case 191:
			case 223:{
				updateFlash();
				break;
			}
			case 32:{
				updateState32();
				break;
			}
			case 34:{
				updateState34();
				break;
			}
			case 35:{
				updateDrop2();
				break;
			}
			case 36:{
				if(elapsed >= duration){
					hitTarget(1, target);
					resolveHits();
				}
				break;
			}
			case 39:{
				fireVolley();
				break;
			}
			case 40:{
				updateSpreadAttack();
				break;
			}
			case 41:{
				updateFall();
				break;
			}
			case 42:{
				updateRing();
				break;
			}
			case 43:{
				updateLineAttack();
				break;
			}
			case 45:{
				updateWalk();
				break;
			}
			case 46:{
				if(elapsed >= duration){
					resolveHits();
				}
				break;
			}
			case 47:
			case 48:{
				updateCast();
				break;
			}
			case 49:
			case 50:{
				updateState49();
				break;
			}
			case 52:
			case 189:
			case 221:
			case 311:{
				updateSpawns();
				break;
			}
			case 54:{
				updateBarrage();
				break;
			}
			case 57:{
				updateCloudTrail();
				break;
			}
			case 58:{
				updateState58();
				break;
			}
			case 59:
			case 60:
			case 62:{
				if(elapsed >= duration){
					resolveHits();
				}
				break;
			}
			case 61:{
				if(elapsed >= duration){
					EffectSpawner.addShot((short) 60, 2, this.baseX, this.baseY, side, layer);
					resolveHits();
				}
				break;
			}
			case 63:
			case 190:
			case 222:
			case 312:{
				updateFinish();
				break;
			}
			case 64:
			case 66:{
				updateVolley();
				break;
			}
			case 65:{
				if(elapsed >= duration){
					addSpriteSet(3, 5, 10, false);
					EffectSpawner.addShot((short)35, 0, baseX, baseY, side, layer);
					EffectSpawner.addShot((short)21, 0, baseX, baseY, side, layer);
					EffectSpawner.addShot((short)107, 0, baseX, baseY, side, layer);
					hitTarget(2, target);
					resolveHits();
				}
				break;
			}
			case 67:
			case 68:
			case 69:
			case 194:{
				updateSparks2();
				break;
			}
			case 70:{
				// On tick 4 the effect moves 20 units along dir and 10 up, spawns relative to its
				// base, and extends duration by 4 so the shift has time to play out.
				if(elapsed == 4){
					x += dir * 20;
					y -= 10;
					spawnAt(baseX - x, baseY - y, null);
					duration += 4;
				}
				if(elapsed >= duration){
					EffectSpawner.addShot((short)4, 0, baseX + MathUtil.nextNonZeroRandom(15), baseY + MathUtil.nextNonZeroRandom(15), side, layer);
					resolveHits();
				}
				break;
			}
			case 71:
			case 72:
			case 75:
			case 92:
			case 145:
			case 146:
			case 147:
			case 148:{
				if(elapsed >= duration){
					if(!checkTargetsInactive(1)) GameState.shielded = true;
					EffectSpawner.addShot((short)1, 0, baseX + MathUtil.nextNonZeroRandom(15), baseY + MathUtil.nextNonZeroRandom(15), side, layer);
					resolveHits();
				}
				break;
			}
			case 73:
			case 78:{
				// Shots fire on ticks 0 and 5; state 79 below uses 0 and 6 instead.
				if(elapsed == 5||elapsed == 0){
					if(!checkTargetsInactive(1)) GameState.shielded = true;
					EffectSpawner.addShot((short)1, 0, baseX + MathUtil.nextNonZeroRandom(15), baseY + MathUtil.nextNonZeroRandom(15), side, layer);
				}
				if(elapsed >= duration){
					resolveHits();
				}
				break;
			}
			case 74:{
				updateBossIntro();
				break;
			}
			case 76:{
				if(elapsed >= duration){
					EffectSpawner.addShot((short)8, 0, baseX, baseY, side, layer);
					resolveHits();
				}
				break;
			}
			case 77:{
				detonateBombs();
				break;
			}
			case 79:{
				if(elapsed == 6||elapsed == 0){
					if(!checkTargetsInactive(1)) GameState.shielded = true;
					EffectSpawner.addShot((short)1, 0, baseX + MathUtil.nextNonZeroRandom(15), baseY + MathUtil.nextNonZeroRandom(15), side, layer);
				}
				if(elapsed >= duration){
					resolveHits();
				}
				break;
			}
			case 81:
			case 143:
			case 149:{
				dashAcross();
				break;
			}
			case 82:
			case 144:{
				swoopLeft();
				break;
			}
			case 83:
			case 180:
			case 212:{
				updateState83();
				break;
			}
			case 84:
			case 181:
			case 213:
			case 272:{
				swoopRight();
				break;
			}
			case 85:
			case 182:{
				updateEntryPhase();
				break;
			}
			case 86:
			case 183:
			case 215:{
				updateShakePhase();
				break;
			}
			case 87:
			case 184:
			case 216:{
				updateSweepPhase();
				break;
			}
			case 88:{
				updateState88();
				break;
			}
			case 89:{
				updateSpreadFire();
				break;
			}
			case 90:
			case 91:{
				if(elapsed > duration){
					EffectSpawner.addShot((short) 3, 0, baseX, baseY, side, layer);
					resolveHits();
				}
				break;
			}
			case 93:{
				updateChargePhase();
				break;
			}
			case 94:{
				updateCrossfirePhase();
				break;
			}
			case 95:{
				updateState95();
				break;
			}
			case 96:{
				updateFanShots();
				break;
			}
			case 97:{
				updateMissileCycle();
				break;
			}
			case 99:{
				if(elapsed == 2 || elapsed == 8) EffectSpawner.addShot((short)3, 0, baseX, baseY, side, layer);
				if(elapsed > duration){
					this.hitTarget(0, target);
					resolveHits();
				}
				break;
			}
			case 100:{
				updateBossAttackPhase();
				break;
			}
			case 101:{
				updateIntroPhase();
				break;
			}
			case 102:{
				updateFinalPhase2();
				break;
			}
			case 103:{
				updateBarrage2();
				break;
			}
			case 104:{
				updateBurst2x();
				break;
			}
			case 105:
			case 107:{
				if(elapsed >= duration){
					addSpriteSet(3, 5, 10, false);
					EffectSpawner.addShot((short)35, 0, x, y , side, layer);
					hitTarget(1, target);
					resolveHits();
				}
				break;
			}
			case 106:{
				updateSpawnPhaseB();
				break;
			}
			case 108:{
				updatePhaseC();
				break;
			}
			case 109:{
				updatePhaseD();
				break;
			}
			case 110:{
				updateBulletsFlat();
				break;
			}
			case 111:{
				updateBulletsWithSparks();
				break;
			}
			case 112:
			case 270:{
				updateAnimOne();
				break;
			}
			case 113:
			case 150:
			case 151:
			case 152:
			case 153:{
				updateAnimTwo();
				break;
			}
			case 114:{
				updatePhaseI();
				break;
			}
			case 115:{
				updateAttackA();
				break;
			}
			case 116:{
				updateAttackB();
				break;
			}
			case 117:{
				updateSpellA();
				break;
			}
			case 118:{
				updateSpellB();
				break;
			}
			case 119:{
				updateSpellC();
				break;
			}
			case 120:{
				phaseVolley();
				break;
			}
			case 121:{
				updateState121();
				break;
			}
			case 122:{
				phaseFade();
				break;
			}
			case 123:
			case 185:
			case 217:{
				phaseCountdown();
				break;
			}
			case 124:
			case 186:
			case 218:{
				phaseEffectTimer();
				break;
			}
			case 125:
			case 187:{
				phaseTargetSeek();
				break;
			}
			case 126:
			case 192:{
				phaseRingBurst();
				break;
			}
			case 127:
			case 193:
			case 225:{
				phaseFlash();
				break;
			}
			case 128:{
				if(elapsed == 0||elapsed == 8){
					EffectSpawner.addShot((short) 8, 0, baseX+ MathUtil.nextNonZeroRandom(15), baseY + MathUtil.nextNonZeroRandom(15), side, layer);
				}
				if(elapsed >= duration){
					resolveHits();
				}
				break;
			}
			case 129:
			case 130:{
				if(elapsed == 0||elapsed == 8|| elapsed == 14){
					EffectSpawner.addShot((short) 8, 0, baseX+ MathUtil.nextNonZeroRandom(15), baseY + MathUtil.nextNonZeroRandom(15), side, layer);
				}
				if(elapsed >= duration){
					resolveHits();
				}
				break;
			}
			case 131:
			case 132:{
				phaseSpiral();
				break;
			}
			case 133:{
				phaseSpawnWave();
				break;
			}
			case 134:
			case 135:{
				updateState134();
				break;
			}
			case 136:{
				phaseBounce();
				break;
			}
			case 137:
			case 138:{
				updateState137();
				break;
			}
			case 139:{
				updateLevelA();
				break;
			}
			case 140:{
				updateLevelB();
				break;
			}
			case 141:{
				updateCharge();
				break;
			}
			case 142:{
				updateMorph();
				break;
			}
			case 154:{
				updateJumpSequence();
				break;
			}
			case 155:{
				updateInitFlag();
				break;
			}
			case 156:{
				updateState156();
				break;
			}
			case 157:{
				updatePhaseTwo();
				break;
			}
			case 158:
			case 177:{
				updateFinalPhase3();
				break;
			}
			case 159:{
				updateState159();
				break;
			}
			case 160:{
				updateBulletsA();
				break;
			}
			case 161:{
				updateBulletsB();
				break;
			}
			case 162:{
				updateBulletsC();
				break;
			}
			case 164:
			case 227:{
				// Each particle cycles through the primary or secondary animation by kind and
				// wraps to frame 0 at that animation's frameCount.
				for(int i = 0; i < projectiles.size(); i++) {
					Particle particle = (Particle) projectiles.get(i);
					particle.step();
					particle.state++;
					if (particle.kind == 0) {
						if(particle.state >= primaryAnim.frameCount) {
							particle.state = 0;
						}
					}
					else if (particle.state >= secondaryAnim.frameCount){
						particle.state = 0;
					}
					if (particle.age >= particle.lifetime) {
						// Each expiring particle lands a hit on the target with a one-in-two
						// chance.
						if (MathUtil.nextRandom(2) == 1) {
							this.hitTarget(0, target);
						}
						this.projectiles.remove(particle);
						--i;
					}
				}
				// New particles spawn every third tick and stop 5 ticks before duration, so the
				// last ones can expire before the end check.
				if (elapsed <= duration - 5) {
					if (elapsed % 3 == 0) {
						Particle particle2 = new Particle();
						particle2.x = this.x + this.dir * 15;
						particle2.y = this.y;
						particle2.vx = dir * (5 + MathUtil.nextRandom(2));
						// For state 227 vx is rolled a second time with the same formula, so both
						// states end with the same range of speed.
						if(state == 227){
							particle2.vx = dir * (5 + MathUtil.nextRandom(2));
						}
						particle2.vy = MathUtil.nextNonZeroRandom(2);
						particle2.lifetime = 6 + MathUtil.nextRandom(3);
						// About one particle in three gets kind 0 and uses the primary animation;
						// the rest use the secondary.
						particle2.kind = (MathUtil.nextRandom(3) == 0) ? 0 : 1;
						projectiles.add(particle2);
						if(MathUtil.nextRandom(2) == 0){
							if(!checkTargetsInactive(2)) EffectSpawner.addShot((short)108, 1, target.x, target.y - target.height/2, side, layer);
						}
					}
				}
				// Resolution waits for both the timer and an empty projectile list, so late
				// particles still get to land.
				if (this.elapsed >= this.duration && this.projectiles.size() == 0) {
					this.resolveHits();
				}
				break;
			}
			case 167:{
				updateStageTwoB();
				break;
			}
			case 168:{
				updateSkyFall();
				break;
			}
			case 169:
			case 237:{
				updateSpiralBurst();
				break;
			}
			case 170:
			case 238:{
				updateRingBurst();
				break;
			}
			case 171:
			case 239:{
				updateState171();
				break;
			}
			case 172:
			case 240:{
				updateDropCycle();
				break;
			}
			case 173:{
				updateWaveCycle();
				break;
			}
			case 174:{
				updateBeamCycle();
				break;
			}
			case 175:{
				updateSweep();
				break;
			}
			case 178:{
				updateState178();
				break;
			}
			case 179:
			case 241:{
				updateFlyby();
				break;
			}
			case 195:{
				updateFallingRocks();
				break;
			}
			case 196:{
				updateSpinAttack();
				break;
			}
			case 197:{
				updateSlamAttack();
				break;
			}
			case 198:{
				updateState198();
				break;
			}
			case 199:{
				updateAuraPhase();
				break;
			}
			case 200:{
				updateState200();
				break;
			}
			case 201:{
				updateRainfall();
				break;
			}
			case 202:{
				updateState202();
				break;
			}
			case 203:{
				updateRoar();
				break;
			}
			case 204:{
				updateDeathRattle();
				break;
			}
			case 205:{
				updateState205();
				break;
			}
			case 206:
			case 207:{
				updateLunge2();
				break;
			}
			case 208:{
				updateState208();
				break;
			}
			case 209:
			case 242:{
				updateState209();
				break;
			}
			case 210:
			case 243:{
				updateEcho();
				break;
			}
			case 211:
			case 244:{
				updateState211();
				break;
			}
			case 214:
			case 273:{
				updateHalo();
				break;
			}
			case 219:{
				// The branch resolves early if checkTargetsInactive(3) is true, but the checks
				// below still run on this same tick.
				if (this.elapsed >= this.duration || this.checkTargetsInactive(3)) {
					GameState.visible = false;
					this.resolveHits();
				}
				if (this.elapsed == 5 || this.elapsed == 14) {
					// GameState only snaps to the target when it is closer than 160 units;
					// otherwise it is shown where it already is.
					if(Actor2.distanceBetween(GameState.x, GameState.y, target.x, target.y) < 160){
						GameState.x = target.x;
						GameState.y = target.y;
					}
					GameState.visible = true;
					this.updateBurst();
					// dir is -1 by default and 1 for side 2, so the effect always stands 30 units
					// on side 2's facing side of the target.
					dir = -1;
					if(side == 2){
						dir = 1;
					}
					GameState.side = side;
					x = target.x + dir * 30;
					y = target.y;
				}
				if (this.elapsed == 9 || this.elapsed == 19) {
					GameState.visible = true;
					this.updateBurst();
					dir = -1;
					if(side == 2){
						dir = 1;
					}
					GameState.side = side;
					x = target.x + dir * 30;
					y = target.y;
				}
				// Four strikes land on ticks 6, 11, 15 and 20; ticks 6 and 15 use style 1 and the
				// other two style 0.
				if (this.elapsed == 6 || this.elapsed == 11 || this.elapsed == 15 || this.elapsed == 20) {
					int style = 0;
					if (this.elapsed == 6 || this.elapsed == 15) {
						style = 1;
					}
					EffectSpawner.addShot((short) 108, 7, target.x - dir * 5, target.y - target.height/2 + MathUtil.nextNonZeroRandom(10), side, layer);
					addSpriteSet(5, 5, 10, true);
					EffectSpawner.addShot((short) 36, style, target.x - dir * 5, target.y - target.height/2 + MathUtil.nextNonZeroRandom(10), side, layer);
					EffectSpawner.addShot((short) 25, 4, target.x - dir * 5, target.y - target.height/2 + MathUtil.nextNonZeroRandom(10), side, layer);
					hitTarget(1, target);
				}
				// On tick 24 GameState is hidden and sent back to the saved anchor.
				if(this.elapsed == 24){
					GameState.visible = false;
					GameState.x = anchorX;
					GameState.y = anchorY;
				}
				break;
			}
			case 224:
			case 301:{
				updateSpawnShots();
				break;
			}
			case 226:{
				updateOrbit();
				break;
			}
			case 228:
			case 259:
			case 260:
			case 261:{
				updateStageThree();
				break;
			}
			case 233:{
				break;
			}
			case 245:
			case 251:{
				// Removal is by index here; the counter is stepped back so the shifted element is
				// not skipped.
				for (int i = 0; i < this.projectiles.size(); ++i) {
					Particle ball = (Particle) this.projectiles.get(i);
					++ball.age;
					if (ball.age >= ball.lifetime) {
						this.projectiles.remove(i);
						--i;
					}
				}
				if (this.elapsed == 6 && !this.checkTargetsInactive(1)) {
					GameState.visible = true;
					Particle pet = new Particle(GameState.x + dir * 30, GameState.y - GameState.height / 2);
					pet.lifetime = 6;
					pet.kind = GameState.weaponType;
					projectiles.add(pet);
				}
				// The jump to behind the target needs the layer within 260 units of it and all
				// targets active.
				if (this.elapsed == 7 && Actor2.distanceBetween(this.layer.x, this.layer.y, this.target.x, this.target.y) < 260 && !this.checkTargetsInactive(3)) {
					GameState.x = this.target.x - this.dir * 30;
					GameState.y = this.target.y;
					Particle pet = new Particle(GameState.x - dir * 30, GameState.y - GameState.height / 2);
					pet.lifetime = 6;
					pet.kind = GameState.weaponType;
					projectiles.add(pet);
				}
				if (this.elapsed == 8 && !this.checkTargetsInactive(1)) {
					GameState.visible = false;
				}
				if (this.state == 251 && this.elapsed >= 8 && this.elapsed <= 20 && !this.checkTargetsInactive(3)) {
					// For state 251 the lift grows by 12 every 3 ticks: ticks 8 to 10 give 0, 11
					// to 13 give 12, up to 48 at tick 20; the target is raised with it.
					GameState.offsetY = (this.elapsed - 8) / 3 * 12;
					this.target.offsetY = GameState.offsetY;
				}
				if (!this.checkTargetsInactive(2) && (this.elapsed == 9 || this.elapsed == 12 || this.elapsed == 15 || this.elapsed == 18)) {
					EffectSpawner.addShot((short) 10, 0, this.target.x, this.target.y - this.target.offsetY - this.target.height / 2, this.side, this.layer);
					// Four flashes appear on ticks 9, 12, 15 and 18, but only 9 and 15 deal a hit.
					if (this.elapsed == 9 || this.elapsed == 15) {
						this.hitTarget(1, this.target);
					}
				}
				if(this.elapsed >= duration && this.projectiles.size() == 0){
					resolveHits();
				}
				break;
			}
			case 246:
			case 253:{
				for (int i = 0; i < projectiles.size(); i++) {
					Particle particle = (Particle) projectiles.get(i);
					particle.step();
					// A falling particle lands when age equals lifetime: it stops, spawns impact
					// shots and hits its owner if it has one.
					if (particle.state == 0 && particle.age == particle.lifetime) {
						particle.state = 1;
						particle.vx = 0;
						particle.vy = 0;
						// After landing it lingers for a random 16 to 24 ticks, then plays a
						// 4-tick and a 2-tick phase before removal.
						particle.randomDelay = MathUtil.nextRandomInRange(16, 24);
						EffectSpawner.addShot((short) 133, 1, particle.x, particle.y, side, layer);
						EffectSpawner.addShot((short) 59, 0, particle.x, particle.y + 5, side, layer);
						if (particle.owner != null) {
							hitTarget(1, particle.owner);
						}
					}
					if (particle.state == 1 && particle.age == particle.lifetime + particle.randomDelay) {
						particle.state = 2;
						particle.age = 0;
					}
					if (particle.state == 2 && particle.age == 4) {
						particle.state = 3;
						particle.age = 0;
					}
					if (particle.state == 3 && particle.age == 2) {
						projectiles.remove(particle);
						i--;
					}
				}
				// All drops are created on tick 12, each placed so that falling for lifetime ticks
				// at speed vy brings it back to its start; with vy 35 and lifetime 5 it begins 175
				// units above.
				if (elapsed == 12) {
					for (int i = 0; i < spawnList.size(); i++) {
						SkillEntry entry;
						Actor2 actor;
						if ((entry = (SkillEntry) spawnList.get(i)) != null && (actor = Actor2.find((int) entry.skillId, entry.skillLevel)) != null) {
							Particle particle = new Particle();
							particle.vy = MathUtil.nextRandomInRange(30, 40);
							particle.kind = MathUtil.nextRandomInRange(14, 26);
							// Lifetime grows with the list index, so later entries land one tick
							// later each.
							particle.lifetime = i + 4;
							particle.x = actor.x;
							particle.y = actor.y + MathUtil.nextRandom(5);
							if (state == 253) {
								// State 253 adds two drops 25 units to either side, with lifetimes
								// one and two ticks longer than the centre drop.
								for (int j = 0; j < 2; j++) {
									Particle extra = new Particle();
									extra.vy = MathUtil.nextRandomInRange(30, 40);
									extra.kind = particle.kind + 10;
									extra.lifetime = i + 5 + j;
									extra.x = actor.x - 25 + j * 50;
									extra.y = particle.y - extra.vy * extra.lifetime;
									extra.state = 0;
									projectiles.add(extra);
								}
							}
							particle.y += -particle.vy * particle.lifetime;
							particle.state = 0;
							particle.owner = actor;
							projectiles.add(particle);
						}
					}
					// One to three extra drops scatter randomly around the target and are kept
					// only where the terrain tile reads 0.
					if (!checkTargetsInactive(1)) {
						int count = MathUtil.nextRandomInRange(1, 3);
						for (int i = 0; i < count; i++) {
							Particle particle = new Particle();
							particle.vy = MathUtil.nextRandomInRange(30, 40);
							particle.kind = MathUtil.nextRandomInRange(14, 26);
							particle.lifetime = 4 + spawnList.size() + i;
							particle.x = target.x + MathUtil.nextNonZeroRandom(100);
							particle.y = target.y + MathUtil.nextNonZeroRandom(80);
							particle.state = 0;
							int tile;
							// only drop onto free ground
							if ((tile = GameState2.terrain.tileAt(particle.x, particle.y)) == 0) {
								particle.y += -(particle.vy * particle.lifetime) + MathUtil.nextRandom(5);
								projectiles.add(particle);
							}
						}
					}
				}
				if (elapsed >= duration && projectiles.size() == 0) {
					resolveHits();
				}
				break;
			}
			case 247:
			case 254:{
				for (int i = 0; i < this.effects.size(); i++) {
					Particle ball = (Particle) this.effects.get(i);
					++ball.age;
					// Effects are removed without stepping the index back, so the element that
					// follows a removal waits one tick.
					if (ball.age >= ball.lifetime) {
						this.effects.remove(ball);
					}
				}
				for (int i = 0; i < this.projectiles.size(); i++) {
					Bullet bullet = (Bullet) projectiles.get(i);
					bullet.step();
					// Bullets keep leaving trail particles until 10 ticks past their total, then
					// are removed.
					if(bullet.progress < bullet.total + 10){
						int j = MathUtil.nextRandomInRange(1, 4);
						for (int h = 0; h < j; ++h) {
							Particle manager = new Particle((bullet.x10 / 10) + MathUtil.nextNonZeroRandom(4) - bullet.vx / 10, (bullet.y10 / 10) + MathUtil.nextNonZeroRandom(4) - bullet.vy / 10);
							manager.lifetime = 4;
							if (state == 254 && h == 0 && MathUtil.nextRandom(3) == 0) {
								manager.lifetime = 5;
							}
							effects.add(manager);
						}
					} else {
						projectiles.remove(bullet);
					}
					// The hit lands on the tick progress equals total, in the same pass that may
					// have just removed the bullet.
					if(bullet.progress == bullet.total && !checkTargetsInactive(2)){
						hitTarget(1, target);
						EffectSpawner.addShot((short) 8, 0, bullet.x10 / 10, bullet.y10 / 10, side, layer);
						if (state == 254) {
							EffectSpawner.addShot((short) 108, 1, bullet.x10 / 10, bullet.y10 / 10 + MathUtil.nextNonZeroRandom(10), side, layer);
						}
					}
				}
				if(elapsed == 10 || elapsed == 15){
					// Positions are kept in tenths of a unit, so everything passed to createBullet
					// is scaled by 10.
					Bullet origin = new Bullet(x * 10, y * 10);
					int first = 0;
					int second = 0;
					if(!checkTargetsInactive(2)){
						int dx = target.x - x;
						Bullet bullet = createBullet(dx * 10, (target.y - target.height/2 - y) * 10, origin, x * 10, y * 10,
								target.x * 10, (target.y - target.height/2) * 10);
						bullet.direction = 0;
						// The bullet's direction is 2 when the target lies to the right and 0
						// otherwise.
						if(dx > 0){
							bullet.direction = 2;
						}
						projectiles.add(bullet);
					}
				}
				if(elapsed >= duration && projectiles.size() == 0){
					resolveHits();
				}
				break;
			}
			case 248:
			case 255:{
				if(!checkTargetsInactive(1)){
					if (this.elapsed == 6 || this.elapsed == 11) {
						GameState.visible = true;
					}
					if (this.elapsed == 7) {
						GameState.visible = false;
					}
					// On tick 12 GameState is placed on the target, only if within 260 units, and
					// raised 400 units up for the drop.
					if (this.elapsed == 12 && Actor2.distanceBetween(GameState.x, GameState.y, this.target.x, this.target.y) < 260) {
						GameState.x = this.target.x;
						GameState.y = this.target.y + 5;
						GameState.offsetY = 400;
					}
					if (this.elapsed == 14) {
						GameState.visible = false;
						GameState.offsetY = 400;
					}
					if (this.elapsed >= 15 && this.elapsed <= 19) {
						if (this.state == 255) {
							EffectSpawner.addShot((short) 108, 5, GameState.x, GameState.y - GameState.offsetY, this.side, this.layer);
							EffectSpawner.addShot((short) 108, 5, GameState.x, GameState.y - GameState.offsetY + 40, this.side, this.layer);
						}
						// Between ticks 15 and 19 the height drops 80 per tick, 400 to 0 at most,
						// and tick 19 then forces it to 0 for the landing hit.
						if (GameState.offsetY >= 0) {
							GameState.offsetY -= 80;
						}
					}
					if (this.elapsed == 19) {
						GameState.offsetY = 0;
						this.hitTarget(1, this.target);
						EffectSpawner.addShot((short) 148, 0, GameState.x, GameState.y, this.side, this.layer);
						if (this.state == 255) {
							EffectSpawner.addShot((short) 54, 12, GameState.x, GameState.y, this.side, this.layer);
						}
						EffectSpawner.addShot((short) 45, 0, GameState.x, GameState.y+25, this.side, this.layer);
					}
				}
				if(elapsed > duration){
					resolveHits();
				}
				break;
			}
			case 249:
			case 252:{
				for (int i = 0; i < projectiles.size(); i++) {
					Particle pet = (Particle) projectiles.get(i);
					++pet.age;
					if(state == 252){
						// For state 252 the owner rises 12 units every 3 ticks of the particle's
						// age, carrying the owner with it.
						pet.offsetY = (pet.age-1)/3*12;
						pet.owner.offsetY = pet.offsetY;
					}
					// Flashes come at ages 1, 4, 7 and 10; only ages 1 and 7 deal a hit.
					if (pet.age == 1 || pet.age == 4 || pet.age == 7  || pet.age == 10) {
						EffectSpawner.addShot((short) 10, 0, pet.owner.x, pet.owner.y - pet.owner.offsetY - pet.owner.height/2, side, layer);
						if(pet.age == 1 || pet.age == 7){
							hitTarget(1, pet.owner);
						}
					}
					if (pet.age >= pet.lifetime) {
						projectiles.remove(i);
						--i;
					}
				}
				if (this.elapsed == 7) {
					if(!checkTargetsInactive(1))GameState.visible = true;
				}
				if (this.elapsed == 8) {
					for(int j = 0; j < spawnList.size(); j++){
						SkillEntry sp;
						Actor2 n;
						if((sp = (SkillEntry) spawnList.get(j)) != null && (n = Actor2.find((int) sp.skillId, sp.skillLevel)) != null){
							Particle pet = new Particle();
							// kind is 0 or 2; kind 2 sets the sign to +1, so the particle starts
							// 30 units left of its actor, else 30 units right.
							pet.kind = MathUtil.nextRandom(2)<<1;
							pet.randomDelay = -1;
							if(pet.kind == 2) pet.randomDelay = 1;
							int offset = 30 * pet.randomDelay;
							pet.x = n.x - offset;
							// Lifetime equals the length of offsets3, which must be set before
							// this state runs.
							pet.lifetime = offsets3.length;
							pet.y = n.y - n.height/2;
							pet.state = MathUtil.nextRandom(4)*3;
							pet.owner = n;
							projectiles.add(pet);
						}
					}
				}
				if (!this.checkTargetsInactive(2) && (this.elapsed == 9 || this.elapsed == 12 || this.elapsed == 15 || this.elapsed == 18)) {
					// The result of this roll is discarded; it only advances the random sequence.
					MathUtil.nextRandom(2);
				}
				if (this.elapsed == 20 && !this.checkTargetsInactive(1)) {
					GameState.visible = false;
				}
				if (this.elapsed >= this.duration && this.projectiles.size() == 0) {
					this.resolveHits();
				}
				break;
			}
			case 250:{
				updateFinalPhase();
				break;
			}
			case 266:{
				updateCoinDrops();
				break;
			}
			case 267:{
				updateWaveB();
				break;
			}
			case 268:{
				updateWaveC();
				break;
			}
			case 269:{
				updateWaveD();
				break;
			}
			case 271:{
				updateSpin();
				break;
			}
			case 274:
			case 275:{
				updateSparksB();
				break;
			}
			case 276:{
				updateSpawnEntry();
				break;
			}
			case 277:{
				updateSpawnEntry2();
				break;
			}
			case 278:
			case 279:{
				updateSpawnEntry3();
				break;
			}
			case 281:{
				updateState281();
				break;
			}
			case 282:{
				updateHalo2();
				break;
			}
			case 283:{
				updateState283();
				break;
			}
			case 291:{
				// As in state 219, an early resolve does not stop the strikes below from running
				// on the same tick.
				if (this.elapsed >= this.duration || this.checkTargetsInactive(3)) {
					GameState.visible = false;
					this.resolveHits();
				}
				if (this.elapsed == 0 || this.elapsed == 8 || this.elapsed == 15 || this.elapsed == 25) {
					GameState.visible = true;
					dir = -1;
					if(side == 2){
						dir = 1;
					}
					GameState.side = side;
					x = target.x + dir * 30;
					y = target.y;
					if (this.elapsed == 8 || this.elapsed == 15) {
						EffectSpawner.addShot((short) 119, 4, target.x + dir * 10, target.y - target.height/2 - 5, side, layer);
					}
				}
				if (this.elapsed == 6 || this.elapsed == 11 || this.elapsed == 15 || this.elapsed == 20) {
					int style = 0;
					if (this.elapsed == 6 || this.elapsed == 15) {
						style = 1;
					}
					EffectSpawner.addShot((short) 108, 7, target.x - dir * 5, target.y - target.height/2 + MathUtil.nextNonZeroRandom(10), side, layer);
					addSpriteSet(5, 5, 10, true);
					EffectSpawner.addShot((short) 36, style, target.x - dir * 5, target.y - target.height/2 + MathUtil.nextNonZeroRandom(10), side, layer);
					EffectSpawner.addShot((short) 25, 4, target.x - dir * 5, target.y - target.height/2 + MathUtil.nextNonZeroRandom(10), side, layer);
					hitTarget(1, target);
				}
				break;
			}
			case 292:{
				if (this.elapsed >= this.duration || this.checkTargetsInactive(3)) {
					GameState.visible = false;
					this.resolveHits();
				}
				if (this.elapsed == 0 || this.elapsed == 8 || this.elapsed == 15 || this.elapsed == 25) {
					if(Actor2.distanceBetween(GameState.x, GameState.y, target.x, target.y) < 160){
						GameState.x = target.x;
						GameState.y = target.y;
					}
					GameState.visible = true;
					this.updateBurst();
					dir = -1;
					if(side == 2){
						dir = 1;
					}
					GameState.side = side;
					x = target.x + dir * 30;
					y = target.y;
				}
				// rise, then fall back down
				if (this.elapsed >= 15 && this.elapsed <= 19) {
					// From tick 15 to 19 y rises by 12, 24, up to 60, 180 units in all, and the
					// next five ticks bring it back down by the same amounts.
					y -= 12 * (this.elapsed - 14);
					GameState.visible = true;
				}
				if (this.elapsed >= 20 && this.elapsed <= 24) {
					y += 12 * (this.elapsed - 19);
					GameState.visible = true;
				}
				if (this.elapsed == 25) {
					EffectSpawner.addShot((short) 172, 0, target.x, y + 5, side, layer);
				}
				if (this.elapsed == 6 || this.elapsed == 11 || this.elapsed == 15 || this.elapsed == 20) {
					int style = 0;
					if (this.elapsed == 6 || this.elapsed == 15) {
						style = 1;
					}
					EffectSpawner.addShot((short) 108, 7, target.x - dir * 5, target.y - target.height/2 + MathUtil.nextNonZeroRandom(10), side, layer);
					addSpriteSet(5, 5, 10, true);
					EffectSpawner.addShot((short) 36, style, target.x - dir * 5, target.y - target.height/2 + MathUtil.nextNonZeroRandom(10), side, layer);
					EffectSpawner.addShot((short) 25, 4, target.x - dir * 5, target.y - target.height/2 + MathUtil.nextNonZeroRandom(10), side, layer);
					hitTarget(1, target);
				}
				break;
			}
			case 302:{
				updateState302();
				break;
			}
			case 303:{
				updateState303();
				break;
			}
			case 313:{
				updateState313();
				break;
			}
			case 401:{
				break;
			}
			case 10001:{
				updateState10001();
				break;
			}
			case 10002:{
				phaseFinale();
				break;
			}
			case 10003:
			case 10017:
			case 10020:
			case 10021:
			case 10022:
			case 10026:{
				// These states wait on the global tick counter measured from startTick rather than
				// on elapsed.
				if(GameState2.tick - startTick >= waitTicks){
					resolveHits();
				}
				break;
			}
			case 10004:{
				phaseTremor();
				break;
			}
			case 10005:{
				phaseSwarm();
				break;
			}
			case 10006:{
				phaseBounce2();
				break;
			}
			case 10007:{
				weaponActionStance();
				break;
			}
			case 10008:{
				updateState10008();
				break;
			}
			case 10009:{
				phaseRain();
				break;
			}
			case 10010:
			case 10013:{
				updateState10010();
				break;
			}
			case 10011:
			case 10024:{
				phaseBurst();
				break;
			}
			case 10012:{
				phaseCharge();
				break;
			}
			case 10015:{
				phaseShoot();
				break;
			}
			case 10018:{
				updateState10018();
				break;
			}
			case 10019:{
				if (!this.checkTargetsInactive(1)) {
					// The shake is set every tick while targets are active and cleared to 0 when
					// the skill resolves.
					GameState.shakeX = dir * 15;
				}
				if (this.elapsed >= this.duration) {
					if (!this.checkTargetsInactive(1)) {
						GameState.shakeX = 0;
					}
					this.resolveHits();
				}
				break;
			}
			case 10023:{
				updateState10023();
				break;
			}
			case 10025:{
				if(elapsed >= duration){
					EffectSpawner.addShot((short) 57, 0, baseX, baseY, side, layer);
					resolveHits();
				}
				break;
			}
			case 10027:{
				if(elapsed >= duration){
					resolveHits();
				}
				break;
			}
			case 10028:{
				updateState10028();
				break;
			}
			case 10030:{
				updateStageTen();
				break;
			}
			default:
				break;
		}
	}
}
