/*
 * Runs one step of a skill or attack effect that a caster (the inherited actor) aims at a target.
 * Each update call first checks that both are present and visible, then sets source, a side-based
 * direction and offline culling. It then dispatches on the inherited state value to set timers,
 * sprite sets, anchor positions and spawned effects, with many states handing off to inherited
 * helper methods. Afterwards, when the caster is the player, nearby spawned targets are marked or
 * shoved, and unless the stage is finished, damage is applied to the entries list. update returns
 * false when the caster or target is missing or hidden, or when damage leaves no entries, and true
 * otherwise.
 */
package game6;

/**
 * Most state lives in inherited fields (state, stateTimer, the sprite slots, posX, posY, side,
 * dir, duration, entries). The fields below only add per-stage anchors and lookup tables that
 * particular states fill in.
 */
public final class LevelStage extends Actor2 {
   /**
    * Twelve rows of three ints, built only by states 245/251 and 249/252. Each row's first entry
    * is a group number from 0 to 3, three rows per group, so rows 0 to 2 are group 0 and rows 9 to
    * 11 are group 3.
    */
   private int[][] offsets2;
   /**
    * Set only by state 23, to the timer value from before it is raised to a minimum of 5. If that
    * state leaves the timer at 3, burstTicks keeps 3 while stateTimer becomes 5.
    */
   private int burstTicks;
   private SpriteFrames[] sprites;
   /**
    * This method only ever sets it to true: always for the player's stages, and otherwise when
    * MathUtil.nextInt(3) returns 0. Once set, it stays set across later update calls.
    */
   private boolean bonusEnabled;
   /**
    * Must be non-null and not hidden for update to do anything. Several states place the stage on
    * its x and y.
    */
   private Actor target;
   /**
    * Starts empty and holds Bullet objects; state 10027 casts each element to Bullet and spawns an
    * effect above it.
    */
   private ObjectList effects = new ObjectList();
   /**
    * Horizontal offsets that state 10028 adds to posY when it spawns entries. The index comes from
    * MathUtil.nextInt(frameIndices.length - 1), which is nextInt(6) for these seven values.
    */
   private short[] frameIndices = {0, 50, 75, 100, 20, 110, 30};
   /**
    * Horizontal anchor: state 167 copies posY into it (the caster's x), and states 219, 291 and
    * 292 copy the caster's x directly.
    */
   private int anchorX;
   /**
    * Vertical anchor: state 167 stores posX (caster y plus 10), states 219, 291 and 292 store the
    * caster's y, and states 169/237 and 10028 set the fixed value 240.
    */
   private int savedY;
   /**
    * Filled by randomizeAngle and turned into a facing by angleToFacing in state -1.
    */
   private int angle;
   private int[] angles;
   private int frameCounter;
   private int chargeTicks;
   private Bullet activeEnemy;
   private int burstIndex;
   private int burstCount;

   /**
    * Runs the stage for one tick. Everything happens only while both caster and target exist and
    * are visible; otherwise it returns false at once without touching state.
    */
   public final boolean update() {
      // Both references are checked for null before hidden() is called, so the && order matters
      // here.
      if (this.actor != null && this.target != null && !this.actor.hidden() && !this.target.hidden()) {
         // Player-cast stages always get the bonus flag; for others the chance depends on
         // MathUtil.nextInt(3) returning 0.
         if (this.actor == World.game || MathUtil.nextInt(3) == 0) {
            this.bonusEnabled = true;
         }

         // The caster becomes the source handed to every spawned effect below.
         this.source = this.actor;
         // Default horizontal sign; side 2 flips it to +1 a few lines down. States multiply dir
         // into offsets, so with dir -1, posY + dir * 30 moves 30 units toward lower x.
         this.dir = -1;
         // Offline, effects of other casters are dropped when far away or when too many are active
         if (Game.offline && this.actor != World.game) {
            // A caster more than 120 units from the player loses all its effects. The method still
            // returns true, so the caller sees the stage as live for this tick.
            if (Actor.distanceBetween(World.game.x, World.game.y, this.actor.x, this.actor.y) > 120) {
               this.clearAll();
               return true;
            }

            // Same culling when the shared fire list holds over 30 objects, which caps how many
            // effects run at once offline.
            if (World.fireObjList.size() > 30) {
               this.clearAll();
               return true;
            }
         }

         // This direction is worked out before the switch. States that change side later in this
         // call (83, 180/212, 271) do not update dir, and only state 200 recomputes both.
         if (this.side == 2) {
            this.dir = 1;
         }

         // Shared by state 400 and the push-back loop after the switch.
         Actor other;
         int distance;
         // Many state numbers share a case, so one setup path can serve several skills; most
         // branches only set timers and sprites, or hand off to an inherited helper.
         switch (super.state) {
            // Two sprite sets are built from the same image. randomizeAngle must run before
            // angleToFacing, because facing is derived from the new angle.
            case -1:
               this.stateTimer = 60;
               this.mainSprite = new SpriteFrames(ImageLoader.load("/eff/n1.png"), 14, 15);
               this.subSprite = new SpriteFrames(ImageLoader.load("/eff/n1.png"), 14, 15);
               this.duration = 16000;
               this.randomizeAngle();
               this.facing = this.angleToFacing(this.angle);
               break;
            // The states from here down to 16 each delegate to one inherited init or setup helper,
            // shared across the listed state numbers.
            case 0:
               this.initAngleState();
               break;
            case 1:
            case 37:
               this.initSwoop();
               break;
            case 2:
            case 228:
            case 259:
            case 260:
            case 261:
               this.initCombo();
               break;
            case 3:
            case 229:
            case 262:
            case 263:
            case 264:
               this.initRush2();
               break;
            case 4:
            case 230:
               this.initArc();
               break;
            case 5:
            case 231:
               this.setupApproach();
               break;
            case 6:
            case 232:
               this.setupGuardPose();
               break;
            case 7:
               this.initShield();
               break;
            case 9:
            case 53:
            case 163:
               this.initSpit();
               break;
            case 10:
            case 234:
               this.setupJumpPose();
               break;
            case 11:
               // The timer is set before initNova runs. State 139 calls the same helper with 20
               // instead of 15.
               this.stateTimer = 15;
               this.initNova();
               break;
            case 12:
            case 49:
            case 50:
            case 188:
            case 220:
            case 293:
               this.initMissileVolley();
               break;
            case 13:
            case 258:
               this.setupChargePose();
               break;
            // Timer-only states: no sprite or position changes, just a 9-tick wait.
            case 14:
            case 44:
               this.stateTimer = 9;
               break;
            case 15:
            case 38:
               this.initWait();
               break;
            case 16:
            case 51:
               this.initPulse();
               break;
            // Marks the stage finished, which skips the damage block, and returns early, which
            // also skips the push-back loop. The caster's current position is saved into lastX and
            // lastY before the 20-tick sprite is set.
            case 17:
               this.finished = true;
               this.side = (byte)this.actor.team;
               // posX takes the caster's y and posY holds a horizontal coordinate. This pairing is
               // used throughout the method.
               super.posX = this.actor.y;
               this.actor.lastX = this.actor.x;
               this.actor.lastY = this.actor.y;
               this.mainSprite = new SpriteFrames(101, 40, 47);
               this.stateTimer = 20;
               return true;
            case 18:
               this.startApproach();
               break;
            case 19:
               this.initSlide();
               break;
            // The effect spawns half the caster's height above its y. With y 200 and height 40
            // that is 180, and posX then becomes 220, 20 below the caster's y.
            case 20:
               this.stateTimer = 24;
               this.moveDir = -1;
               this.mainSprite = new SpriteFrames(171, 153, 84, 100, 54);
               World.spawnEffect((short)30, 0, super.posY, this.actor.y - this.actor.height / 2, 600, this.side, this.source);
               super.posX = this.actor.y + 20;
               break;
            case 21:
            case 33:
            case 176:
               this.stateTimer = 8;
               break;
            case 22:
            case 98:
               this.initSpit2();
               break;
            // State 23 nudges the stage 5 up and 10 toward its side: posY drops for side 0 and
            // rises otherwise. It then spawns a sprite at the offset from originX and game, and a
            // type-3 effect.
            case 23:
               this.stateTimer = 3;
               this.mainSprite = new SpriteFrames(20, 10, 10);
               this.duration = 18;
               super.posX -= 5;
               if (this.side == 0) {
                  super.posY -= 10;
               } else {
                  super.posY += 10;
               }

               // The arguments are differences, originX minus posY and game minus posX, so the
               // sprite is placed relative to those inherited reference points rather than at an
               // absolute position.
               this.spawnSprite(super.originX - super.posY, this.game - super.posX, null);
               World.spawnEffect((short)3, 0, super.posY, super.posX, this.side, this.source);
               // The value is captured before the minimum below is applied, so burstTicks can hold
               // less than 5.
               this.burstTicks = this.stateTimer;
               // Enforces a minimum of 5 ticks for this state.
               if (this.stateTimer < 5) {
                  this.stateTimer = 5;
               }
               break;
            case 24:
            case 80:
               this.stateTimer = 14;
               break;
            case 25:
            case 235:
               this.initDash();
               break;
            // Random speed is set first, then a 20-tick timer and the caster's y as posX.
            case 26:
            case 236:
               this.randomizeSpeed(10, 5, 10, true);
               this.stateTimer = 20;
               this.mainSprite = new SpriteFrames(99, 32, 32);
               super.posX = this.actor.y;
               if (this.bonusEnabled) {
               }
               break;
            case 27:
               this.setupAimShot();
               break;
            case 28:
               this.setupStrafe();
               break;
            case 29:
               this.initHoming();
               break;
            case 30:
               this.initJump();
               break;
            case 31:
            case 55:
            case 56:
            case 191:
            case 223:
            case 313:
               this.initCharge2();
               break;
            case 32:
               this.setupLeap();
               break;
            case 34:
            case 35:
               this.initSummon2();
               break;
            case 36:
               this.setupRecoil();
               break;
            case 39:
               this.setupHop();
               break;
            case 40:
               this.setupDash();
               break;
            case 41:
               this.setupPause();
               break;
            // States 42 and 43 share initRush and differ only in the timer set beforehand, 15
            // against 20.
            case 42:
               this.stateTimer = 15;
               this.initRush();
               break;
            case 43:
               this.stateTimer = 20;
               this.initRush();
               break;
            case 45:
               this.setupTaunt();
               break;
            // Saves the caster's position, detaches any rider, spawns effect 85 with value 500,
            // then ends like state 17: finished and an early return, so no push-back or damage
            // runs this tick.
            case 46:
               this.actor.lastX = this.actor.x;
               this.actor.lastY = this.actor.y;
               // Only clears an existing rider; the cast to Actor assumes the caster field holds
               // an Actor here.
               if (((Actor)this.actor).rider != null) {
                  ((Actor)this.actor).rider = null;
               }

               World.spawnEffect((short)85, 0, super.posY, super.posX, 500, this.side, this.source);
               this.finished = true;
               this.stateTimer = 1;
               return true;
            case 47:
            case 48:
               this.initDrop();
               break;
            case 52:
            case 189:
            case 221:
            case 311:
               this.initSwipe();
               break;
            case 54:
               this.setupSpinPose();
               break;
            case 57:
            case 64:
            case 66:
            case 206:
            case 207:
               this.initTrap();
               break;
            case 58:
               this.initOrb();
               break;
            case 59:
            case 60:
               this.setupFlinch();
               break;
            case 61:
               this.setupIdleWait();
               break;
            case 62:
               this.setupRecover();
               break;
            case 63:
            case 190:
            case 222:
            case 312:
               this.initBlast();
               break;
            case 65:
            case 70:
            case 107:
               this.initBurst();
               break;
            case 67:
            case 68:
            case 69:
            case 194:
            case 226:
               this.initCrossbowShot();
               break;
            case 71:
            case 145:
            case 146:
            case 147:
            case 148:
               this.initBite();
               break;
            case 72:
            case 92:
               this.initPound();
               break;
            case 73:
            case 74:
               this.initStab();
               break;
            case 75:
               this.initSlash();
               break;
            case 76:
               this.initDash2();
               break;
            case 77:
               this.initDashStrike();
               break;
            case 78:
               this.stateTimer = 6;
               break;
            case 79:
               this.stateTimer = 8;
               break;
            case 81:
            case 143:
            case 149:
               this.initFlurry();
               break;
            case 82:
            case 144:
               this.initClaw();
               break;
            // Side follows the caster's team: team 0 gives side 0 and any other team gives side 2.
            // dir was already fixed above, so it keeps its old value for this call.
            case 83:
               this.stateTimer = 16;
               if (this.actor.team == 0) {
                  this.side = 0;
               } else {
                  this.side = 2;
               }
               break;
            case 84:
            case 181:
            case 213:
            case 272:
               this.initPhase2();
               break;
            case 85:
            case 182:
            case 214:
            case 273:
               this.initDive();
               break;
            case 86:
            case 183:
            case 215:
               this.initStomp();
               break;
            case 87:
            case 184:
            case 216:
               this.initRoar();
               break;
            // The effect spawns 30 above posX with value 300.
            case 88:
               World.spawnEffect((short)30, 0, super.posY, super.posX - 30, 300, this.side, this.source);
               this.stateTimer = 8;
               break;
            case 89:
               this.initSlam();
               break;
            case 90:
            case 91:
               this.stateTimer = 1;
               break;
            // game is set to the target's y. State 23 later uses that field as a vertical
            // reference.
            case 93:
               this.game = this.target.y;
               this.stateTimer = 32;
               this.mainSprite = new SpriteFrames(8, 40, 47, 40, 47);
               break;
            case 94:
               this.initPhase1();
               break;
            case 95:
               this.launchVolleys();
               break;
            case 96:
               this.initLunge();
               break;
            case 97:
               this.initGuard();
               break;
            case 99:
               this.initWarp();
               break;
            case 100:
               this.initChain();
               break;
            case 101:
               this.initBurstWave();
               break;
            case 102:
               this.initGrab();
               break;
            case 103:
               this.initStrike();
               break;
            case 104:
               this.initCharge();
               break;
            case 105:
               this.initPounce();
               break;
            case 106:
               this.initBackstep();
               break;
            case 108:
               this.initCast();
               break;
            case 109:
               this.initHop();
               break;
            case 110:
               this.initWhirl();
               break;
            case 111:
               this.initFlap();
               break;
            // Drawn on layer 2 and moved 20 away from the side: left for side 0, right otherwise.
            // State 270 repeats this with a different sprite.
            case 112:
               this.layer = 2;
               this.mainSprite = new SpriteFrames(140, 70, 70);
               if (this.side == 0) {
                  super.posY -= 20;
               } else {
                  super.posY += 20;
               }

               this.stateTimer = 15;
               break;
            case 113:
            case 150:
            case 151:
            case 152:
            case 153:
               this.initRise();
               break;
            case 114:
               this.initDiveAttack();
               break;
            case 115:
               this.initPhaseShift();
               break;
            case 116:
               this.initSoar();
               break;
            case 117:
               this.initWave();
               break;
            case 118:
               this.initMark();
               break;
            case 119:
               this.initFlame();
               break;
            case 120:
               this.initSwarm();
               break;
            case 121:
               this.initGlide();
               break;
            case 122:
               this.initStandby();
               break;
            case 123:
            case 185:
            case 217:
            case 283:
               this.setupSummon();
               break;
            case 124:
            case 186:
            case 218:
               this.initHide();
               break;
            case 125:
            case 187:
               this.initLand();
               break;
            case 126:
            case 192:
               this.initRetreatJump();
               break;
            case 127:
            case 193:
            case 225:
            case 302:
               this.initTransform();
               break;
            case 128:
               this.stateTimer = 10;
               break;
            case 129:
            case 130:
               this.stateTimer = 16;
               break;
            case 131:
               this.stateTimer = 6;
               break;
            case 132:
               this.stateTimer = 10;
               break;
            case 133:
               this.mainSprite = new SpriteFrames(193, 25, 15);
               this.subSprite = new SpriteFrames(68, 28, 44);
               this.stateTimer = 15;
               this.duration = 18;
               break;
            // Both states build the same three sprites. Only 135 adds the fourth, so code that
            // reads spriteD must expect null for 134.
            case 134:
            case 135:
               this.mainSprite = new SpriteFrames(193, 25, 15);
               this.subSprite = new SpriteFrames(68, 28, 44);
               this.spriteC = new SpriteFrames(194, 48, 34, 1);
               if (super.state == 135) {
                  this.spriteD = new SpriteFrames(30, 38, 38);
               }

               this.stateTimer = 20;
               this.duration = 18;
               break;
            case 136:
               this.mainSprite = new SpriteFrames(183, 20, 54);
               this.subSprite = new SpriteFrames(8, 40, 47, 40, 47);
               this.stateTimer = 15;
               super.posX = this.actor.y;
               break;
            case 137:
            case 138:
               this.mainSprite = new SpriteFrames(183, 20, 54);
               this.subSprite = new SpriteFrames(8, 40, 47, 40, 47);
               this.stateTimer = 20;
               super.posX = this.actor.y;
               break;
            case 139:
               this.stateTimer = 20;
               this.initNova();
               break;
            case 140:
               this.stateTimer = 40;
               this.initSpearThrow();
               break;
            case 141:
               this.initDoubleBeam();
               break;
            case 142:
               this.initBeamSweep();
               break;
            case 154:
               this.initLeap();
               break;
            case 155:
               this.initLeap2();
               break;
            case 156:
               this.stateTimer = 33;
               break;
            case 157:
               this.initRear();
               break;
            case 158:
            case 177:
               this.initSpell();
               break;
            case 159:
               this.initJumpAway();
               break;
            case 160:
               this.initPhaseChange();
               break;
            case 161:
               this.setupWaitPose();
               break;
            case 162:
               this.initHover();
               break;
            case 164:
            case 227:
               this.launchBarrage();
               break;
            case 165:
               // Like state 17 but with a 40-tick timer, and two identical type-85 effects with
               // value 900 are spawned first. It returns early in the same way.
               this.finished = true;
               this.side = (byte)this.actor.team;
               World.spawnEffect((short)85, 0, super.posY, super.posX, 900, this.side, this.source);
               World.spawnEffect((short)85, 0, super.posY, super.posX, 900, this.side, this.source);
               super.posX = this.actor.y;
               this.actor.lastX = this.actor.x;
               this.actor.lastY = this.actor.y;
               this.mainSprite = new SpriteFrames(101, 40, 47);
               this.stateTimer = 40;
               return true;
            // Same as state 17: finished, caster position recorded, 20-tick sprite, early return.
            case 166:
               this.finished = true;
               this.side = (byte)this.actor.team;
               super.posX = this.actor.y;
               this.actor.lastX = this.actor.x;
               this.actor.lastY = this.actor.y;
               this.mainSprite = new SpriteFrames(101, 40, 47);
               this.stateTimer = 20;
               return true;
            // Five sprite slots are filled, then the stage is placed on the caster with posX 10
            // below its y. Those coordinates are copied into anchorX and savedY so later ticks can
            // return to them.
            case 167:
               this.mainSprite = new SpriteFrames(152, 25, 21);
               this.subSprite = new SpriteFrames(201, 64, 50, 45, 35);
               this.spriteC = new SpriteFrames(217, 39, 18);
               this.spriteD = new SpriteFrames(92, 64, 126, 45, 89, 1);
               this.spriteE = new SpriteFrames(218, 64, 64);
               super.posY = this.actor.x;
               super.posX = this.actor.y + 10;
               this.stateTimer = 30;
               this.anchorX = super.posY;
               this.savedY = super.posX;
               this.moveDir = -1;
               break;
            case 168:
               this.stateTimer = 10;
               this.mainSprite = new SpriteFrames(255, 42, 50, 3);
               super.posX = this.actor.y;
               break;
            // The stage is placed on the target, not the caster, and savedY is set to the fixed
            // 240.
            case 169:
            case 237:
               this.mainSprite = new SpriteFrames(240, 30, 73, 1);
               this.subSprite = new SpriteFrames(241, 40, 27, 2);
               this.spriteC = new SpriteFrames(104, 30, 30);
               this.spriteD = new SpriteFrames(242, 49, 28, 2);
               this.spriteE = new SpriteFrames(243, 36, 39);
               this.stateTimer = 33;
               super.posY = this.target.x;
               super.posX = this.target.y;
               this.savedY = 240;
               break;
            // The stage gets a 43-tick timer and a 30-tick duration. Its sprite slots are filled
            // in a different order from state 169.
            case 170:
            case 238:
               this.mainSprite = new SpriteFrames(244, 20, 37, 3);
               this.subSprite = new SpriteFrames(152, 25, 21);
               this.spriteE = new SpriteFrames(243, 36, 39);
               this.spriteC = new SpriteFrames(240, 30, 73, 1);
               this.spriteD = new SpriteFrames(241, 40, 27, 2);
               this.stateTimer = 43;
               this.duration = 30;
               if (this.bonusEnabled) {
               }
               break;
            // Placed on the target with four sprite slots; duration 16 runs within the 24-tick
            // timer.
            case 171:
            case 239:
               super.posX = this.target.y;
               super.posY = this.target.x;
               this.mainSprite = new SpriteFrames(118, 62, 64, 47, 48);
               this.subSprite = new SpriteFrames(174, 40, 40);
               this.spriteC = new SpriteFrames(247, 49, 28);
               this.spriteD = new SpriteFrames(254, 30, 40);
               this.duration = 16;
               this.stateTimer = 24;
               break;
            case 172:
            case 240:
               this.stateTimer = 24;
               this.mainSprite = new SpriteFrames(254, 30, 40);
               if (this.bonusEnabled) {
               }
               break;
            // Shifted 30 along dir, so toward lower x when dir is -1.
            case 173:
               this.stateTimer = 8;
               this.mainSprite = new SpriteFrames(257, 15, 51);
               this.subSprite = new SpriteFrames(3, 30, 50);
               this.duration = 12;
               super.posY = super.posY + this.dir * 30;
               break;
            case 174:
               this.stateTimer = 12;
               this.mainSprite = new SpriteFrames(219, 47, 7);
               this.duration = 7;
               break;
            case 175:
               this.moveDir = -1;
               this.stateTimer = 8;
               this.mainSprite = new SpriteFrames(258, 35, 28);
               break;
            // The effect spawns a full caster height above its y. posY then moves 15 opposite to
            // dir, because it subtracts dir * 15 where other states add it, and facing is forced
            // to -1.
            case 178:
               this.mainSprite = new SpriteFrames(266, 80, 100, 64, 80, 2);
               this.subSprite = new SpriteFrames(201, 64, 50, 45, 35);
               this.stateTimer = 35;
               World.spawnEffect((short)30, 0, super.posY, this.actor.y - this.actor.height, 200, this.side, this.source);
               super.posY = super.posY - this.dir * 15;
               super.posX = this.actor.y;
               this.duration = 10;
               this.facing = -1;
               break;
            // Searches the caster's remaining list for a DropItem with id 2037. The first match
            // picks an alternate sprite set with facing 1.
            case 179:
            case 241:
               this.stateTimer = 26;
               if (this.actor.remaining != null) {
                  for (int i = 0; i < this.actor.remaining.size(); i++) {
                     DropItem drop;
                     // Each element is cast to DropItem, so the list must hold only that type.
                     if ((drop = (DropItem)this.actor.remaining.get(i)).id == 2037) {
                        this.mainSprite = new SpriteFrames(267, 46, 53);
                        this.subSprite = new SpriteFrames(270, 80, 47);
                        this.spriteC = new SpriteFrames(271, 130, 80, 3);
                        this.spriteD = new SpriteFrames(272, 50, 24);
                        if (super.state == 241) {
                           this.spriteE = new SpriteFrames(224, 22, 28);
                        }

                        this.facing = 1;
                        // This break only leaves the for loop; the switch case goes on to the
                        // fallback check below.
                        break;
                     }
                  }
               }

               // The default sprites apply only when mainSprite is still null, either because no
               // item matched or because remaining was null. A sprite kept from an earlier call is
               // left as it is.
               if (this.mainSprite == null) {
                  this.mainSprite = new SpriteFrames(10, 40, 47);
                  this.subSprite = new SpriteFrames(260, 54, 54, 1);
                  this.facing = 0;
               }

               // Only 241 switches the inherited phase to 1, just as only 241 gets spriteE above.
               if (super.state == 241) {
                  this.phase = 1;
               }
               break;
            // Same team-to-side mapping as state 83; only state 212 also sets a main sprite.
            case 180:
            case 212:
               this.stateTimer = 20;
               if (this.actor.team == 0) {
                  this.side = 0;
               } else {
                  this.side = 2;
               }

               if (super.state == 212) {
                  this.mainSprite = new SpriteFrames(61, 24, 30);
               }
               break;
            // The effect is offset 20 opposite to dir and sits 5 above the caster's half height.
            case 195:
               this.mainSprite = new SpriteFrames(238, 30, 73);
               this.subSprite = new SpriteFrames(195, 40, 27);
               this.stateTimer = 20;
               World.spawnEffect((short)30, 0, super.posY - this.dir * 20, this.actor.y - this.actor.height / 2 - 5, 300, this.side, this.source);
               break;
            case 196:
               this.mainSprite = new SpriteFrames(225, 24, 32);
               this.subSprite = new SpriteFrames(286, 50, 100);
               this.spriteC = new SpriteFrames(98, 78, 70);
               World.spawnEffect((short)30, 0, super.posY, this.actor.y - this.actor.height / 2, 800, this.side, this.source);
               this.stateTimer = 25;
               break;
            case 197:
               this.mainSprite = new SpriteFrames(287, 76, 27);
               this.stateTimer = 8;
               super.posY = super.posY + this.dir * 20;
               super.posX -= 10;
               break;
            case 198:
               this.mainSprite = new SpriteFrames(288, 30, 30);
               this.stateTimer = 20;
               this.duration = 12;
               super.posY = super.posY + this.dir * 25;
               break;
            case 199:
               this.mainSprite = new SpriteFrames(291, 47, 48);
               this.stateTimer = 16;
               super.posX = this.source.y;
               break;
            // This state re-derives side from the caster's team and recomputes dir to match,
            // unlike 83 or 180. It then blocks the caster from acting by clearing canAct before it
            // moves 30 along dir and 5 up.
            case 200:
               this.side = (byte)this.actor.team;
               this.dir = -1;
               if (this.side == 2) {
                  this.dir = 1;
               }

               this.mainSprite = new SpriteFrames(292, 78, 24);
               this.subSprite = new SpriteFrames(293, 50, 14);
               this.stateTimer = 16;
               this.duration = 10;
               this.actor.canAct = false;
               super.posY = super.posY + this.dir * 30;
               super.posX -= 5;
               World.spawnEffect((short)30, 0, super.posY, super.posX, 800, this.side, this.source);
               break;
            // The effect spawns at the current posX before posX moves to the caster's y.
            case 201:
               this.stateTimer = 16;
               this.duration = 10;
               World.spawnEffect((short)30, 0, super.posY, super.posX, 400, this.side, this.source);
               super.posX = this.actor.y;
               break;
            // The effect spawns 10 above the caster's full height, with value 400.
            case 202:
               this.mainSprite = new SpriteFrames(295, 34, 24);
               this.duration = 12;
               World.spawnEffect((short)30, 0, super.posY, this.actor.y - this.actor.height - 10, 400, this.side, this.source);
               this.stateTimer = 16;
               break;
            case 203:
               this.mainSprite = new SpriteFrames(296, 36, 63);
               this.stateTimer = 16;
               super.posX = this.source.y;
               break;
            case 204:
               this.stateTimer = 26;
               this.subSprite = new SpriteFrames(297, 83, 47);
               this.spriteC = new SpriteFrames(272, 50, 24);
               break;
            case 205:
               this.mainSprite = new SpriteFrames(224, 22, 28);
               this.subSprite = new SpriteFrames(32, 45, 45);
               this.stateTimer = 60;
               break;
            case 208:
               this.startAdvance();
               break;
            case 209:
            case 242:
               this.setupStateTable();
               break;
            case 210:
            case 243:
               this.setupDashAttack();
               break;
            case 211:
            case 244:
               this.setupSlamAttack();
               break;
            // Builds a 22-entry frame sequence. Read in index order it is
            // -1,-1,-1,-1,-1,0,0,1,1,-1,2,2,2,4,4,5,5,-1,6,6,7,-1; slots 5 and 6 are never
            // assigned and stay 0 by Java default. The caster's position is saved as anchors.
            case 219:
               this.mainSprite = new SpriteFrames(323, 92, 64);
               this.subSprite = new SpriteFrames(183, 20, 54);
               this.stateTimer = 26;
               World.spawnEffect((short)30, 0, super.posY + this.dir * 15, super.posX, 200, this.side, this.source);
               int[] sequence = new int[22];
               sequence[18] = 6;
               sequence[19] = 6;
               sequence[20] = 7;
               sequence[21] = -1;
               sequence[13] = 4;
               sequence[14] = 4;
               sequence[15] = 5;
               sequence[16] = 5;
               sequence[17] = -1;
               sequence[10] = 2;
               sequence[11] = 2;
               sequence[12] = 2;
               sequence[7] = 1;
               sequence[8] = 1;
               sequence[9] = -1;
               sequence[0] = -1;
               sequence[1] = -1;
               sequence[2] = -1;
               sequence[3] = -1;
               sequence[4] = -1;
               this.frameSeq = sequence;
               this.anchorX = this.actor.x;
               this.savedY = this.actor.y;
               break;
            case 224:
            case 301:
               this.setupSpawnAttack();
               break;
            case 233:
               this.mainSprite = new SpriteFrames(107, 50, 54);
               this.stateTimer = 20;
               break;
            // Moves 30 along dir, then builds the offset table. In index order the rows are
            // {0,0,0},{0,10,0},{0,25,0},{1,0,-15},{1,10,-5},{1,20,5},{2,10,0},{2,15,5},{2,30,15},{3,0,0},{3,10,0},{3,30,0};
            // unset entries are Java's default 0.
            case 245:
            case 251:
               this.mainSprite = new SpriteFrames(357, 100, 100, 2);
               this.subSprite = new SpriteFrames(358, 51, 22);
               this.stateTimer = 22;
               super.posY = super.posY + this.dir * 30;
               int[][] offsets = new int[12][];
               offsets[0] = new int[3];
               int[] row1 = new int[3];
               row1[1] = 10;
               offsets[1] = row1;
               int[] row2 = new int[3];
               row2[1] = 25;
               offsets[2] = row2;
               int[] row3 = new int[3];
               row3[0] = 1;
               row3[2] = -15;
               offsets[3] = row3;
               offsets[4] = new int[]{1, 10, -5};
               offsets[5] = new int[]{1, 20, 5};
               int[] row6 = new int[3];
               row6[0] = 2;
               row6[1] = 10;
               offsets[6] = row6;
               offsets[7] = new int[]{2, 15, 5};
               offsets[8] = new int[]{2, 30, 15};
               int[] row9 = new int[3];
               row9[0] = 3;
               offsets[9] = row9;
               int[] row10 = new int[3];
               row10[0] = 3;
               row10[1] = 10;
               offsets[10] = row10;
               int[] row11 = new int[3];
               row11[0] = 3;
               row11[1] = 30;
               offsets[11] = row11;
               this.offsets2 = offsets;
               break;
            case 246:
            case 253:
               this.mainSprite = new SpriteFrames(351, 35, 62);
               this.subSprite = new SpriteFrames(354, 40, 47);
               this.stateTimer = 26;
               World.spawnEffect((short)30, 0, super.posY, super.posX, 400, this.side, this.source);
               break;
            // posX sits 8 below the top of the caster (y minus height plus 8), and the effect
            // spawns there.
            case 247:
            case 254:
               super.posX = this.actor.y - this.actor.height + 8;
               this.mainSprite = new SpriteFrames(352, 52, 15);
               this.subSprite = new SpriteFrames(353, 9, 7);
               this.spriteC = new SpriteFrames(355, 9, 10);
               this.spriteD = new SpriteFrames(224, 22, 28);
               this.stateTimer = 24;
               World.spawnEffect((short)30, 0, super.posY, super.posX, 400, this.side, this.source);
               this.duration = 140;
               // When the caster stands within 32 units of the target horizontally, it is pushed
               // 32 units opposite to dir. dir << 5 is dir * 32, so with dir -1 the caster's x
               // rises by 32.
               if (MathUtil.abs(this.actor.x - this.target.x) < 32) {
                  this.actor.x -= this.dir << 5;
               }
               break;
            case 248:
            case 255:
               this.setupAttackSprites();
               break;
            // Same twelve-row layout as states 245/251, but some reaches are longer: row 2 has 35
            // instead of 25, row 5 has 30 instead of 20, row 8 has 40 instead of 30, and row 11
            // has 40 instead of 30.
            case 249:
            case 252:
               this.mainSprite = new SpriteFrames(357, 100, 100, 2);
               this.subSprite = new SpriteFrames(359, 64, 64);
               this.spriteC = new SpriteFrames(183, 20, 54);
               this.stateTimer = 22;
               super.posY = super.posY + this.dir * 30;
               int[][] wideOffsets = new int[12][];
               wideOffsets[0] = new int[3];
               int[] wideRow1 = new int[3];
               wideRow1[1] = 10;
               wideOffsets[1] = wideRow1;
               int[] wideRow2 = new int[3];
               wideRow2[1] = 35;
               wideOffsets[2] = wideRow2;
               int[] wideRow3 = new int[3];
               wideRow3[0] = 1;
               wideRow3[2] = -15;
               wideOffsets[3] = wideRow3;
               wideOffsets[4] = new int[]{1, 10, -5};
               wideOffsets[5] = new int[]{1, 30, 5};
               int[] wideRow6 = new int[3];
               wideRow6[0] = 2;
               wideRow6[1] = 10;
               wideOffsets[6] = wideRow6;
               wideOffsets[7] = new int[]{2, 15, 5};
               wideOffsets[8] = new int[]{2, 40, 15};
               int[] wideRow9 = new int[3];
               wideRow9[0] = 3;
               wideOffsets[9] = wideRow9;
               int[] wideRow10 = new int[3];
               wideRow10[0] = 3;
               wideRow10[1] = 10;
               wideOffsets[10] = wideRow10;
               int[] wideRow11 = new int[3];
               wideRow11[0] = 3;
               wideRow11[1] = 40;
               wideOffsets[11] = wideRow11;
               this.offsets2 = wideOffsets;
               break;
            case 250:
               this.fireAtTargets();
               break;
            case 266:
               this.initTripleShot();
               break;
            case 267:
               this.initRipple();
               break;
            case 268:
            case 269:
               this.initBrand();
               break;
            case 270:
               this.layer = 2;
               this.mainSprite = new SpriteFrames(427, 4);
               if (this.side == 0) {
                  super.posY -= 20;
               } else {
                  super.posY += 20;
               }

               this.stateTimer = 15;
               break;
            // Same team-to-side mapping as state 83, plus a fixed sprite.
            case 271:
               this.stateTimer = 15;
               if (this.actor.team == 0) {
                  this.side = 0;
               } else {
                  this.side = 2;
               }

               this.mainSprite = new SpriteFrames(61, 24, 30);
               break;
            case 274:
            case 275:
               this.stateTimer = 15;
               this.mainSprite = new SpriteFrames(431, 2);
               break;
            case 276:
            case 277:
               this.initBlaze();
               break;
            case 278:
            case 279:
               this.initHive();
               break;
            case 281:
               this.initAscend();
               break;
            case 282:
               this.stateTimer = 34;
               this.duration = 12;
               this.mainSprite = new SpriteFrames(413, 91, 73);
               World.spawnEffect((short)30, 0, super.posY, super.posX, 300, this.side, this.source);
               this.subSprite = new SpriteFrames(415, 3);
               break;
            case 291:
               this.mainSprite = new SpriteFrames(323, 92, 64);
               this.subSprite = new SpriteFrames(183, 20, 54);
               this.stateTimer = 18;
               World.spawnEffect((short)30, 0, super.posY + this.dir * 15, super.posX, 200, this.side, this.source);
               this.frameSeq = new int[]{4, 4, 5, 5, 4, 4, 5, 5, 4, 4, 5, 5, 4, 4, 5, 5, 6, 6, 6, -1};
               this.anchorX = this.actor.x;
               this.savedY = this.actor.y;
               break;
            case 292:
               this.mainSprite = new SpriteFrames(323, 92, 64);
               this.subSprite = new SpriteFrames(183, 20, 54);
               this.stateTimer = 26;
               World.spawnEffect((short)30, 0, super.posY + this.dir * 15, super.posX, 200, this.side, this.source);
               int[] longSequence = new int[26];
               longSequence[20] = 1;
               longSequence[21] = 1;
               longSequence[22] = 1;
               longSequence[23] = 1;
               longSequence[24] = 1;
               longSequence[25] = 1;
               longSequence[12] = 6;
               longSequence[13] = 6;
               longSequence[8] = 4;
               longSequence[9] = 4;
               longSequence[10] = 5;
               longSequence[11] = 5;
               longSequence[4] = 4;
               longSequence[5] = 4;
               longSequence[6] = 5;
               longSequence[7] = 5;
               longSequence[0] = 4;
               longSequence[1] = 4;
               longSequence[2] = 5;
               longSequence[3] = 5;
               this.frameSeq = longSequence;
               this.anchorX = this.actor.x;
               this.savedY = this.actor.y;
               break;
            case 303:
               this.initTwinBeam();
               break;
            // For each non-null entry whose spawned actor can be found, a type-2 effect appears at
            // that actor. Config.offsetRand is set to a random value from 6 to 20 right before
            // effect 112 is spawned there. Afterwards clearAll runs.
            case 400:
               for (int i = 0; i < this.entries.size(); i++) {
                  SpawnEntry entry;
                  if ((entry = (SpawnEntry)this.entries.get(i)) != null
                     && (other = Actor.findBySpawn((int)entry.id, entry.level)) != null) {
                     World.spawnEffect((short)2, other.x, other.y);
                     Config.offsetRand = MathUtil.nextInRange(6, 20);
                     World.spawnEffect((short)112, 0, other.x, other.y, this.side, this.source);
                  }
               }

               this.clearAll();
               break;
            // Jumps to the target, spawns effects 4, 63 and 110 there, and sets Config.offsetRand
            // to a random value from 1 to 5 before clearing. The method still goes on to the
            // push-back and damage steps.
            case 401:
               this.moveDir = 1;
               super.posY = this.target.x;
               super.posX = this.target.y;
               World.spawnEffect((short)4, super.posY, super.posX);
               World.spawnEffect((short)63, 0, super.posY, super.posX, this.side, this.source);
               World.spawnEffect((short)110, 0, super.posY, super.posX, this.side, this.source);
               Config.offsetRand = MathUtil.nextInRange(1, 5);
               this.clearAll();
               break;
            // States from 10001 on mostly place the stage on the caster, often half its height up.
            // Several also copy side into the caster's lastAction, which state 10027 later reads
            // as a side.
            case 10001:
               this.mainSprite = new SpriteFrames(173, 70, 42, 50, 30);
               this.subSprite = new SpriteFrames(172, 60, 43);
               super.posY = this.actor.x;
               super.posX = this.actor.y - this.actor.height / 2;
               this.moveDir = -1;
               break;
            case 10002:
               this.mainSprite = new SpriteFrames(76, 32, 70);
               this.subSprite = new SpriteFrames(129, 40, 80);
               super.posY = this.actor.x;
               super.posX = this.actor.y;
               this.stateTimer = 22;
               break;
            case 10003:
               this.mainSprite = new SpriteFrames(77, 64, 75, 43, 50);
               super.posY = this.actor.x;
               super.posX = this.actor.y - this.actor.height / 4;
               break;
            case 10004:
               this.mainSprite = new SpriteFrames(174, 40, 40);
               this.subSprite = new SpriteFrames(26, 40, 40);
               super.posY = this.actor.x;
               super.posX = this.actor.y;
               this.stateTimer = 30;
               break;
            // Only records side on the caster and moves the stage to half its height; no sprite or
            // timer is set.
            case 10005:
               this.actor.lastAction = this.side;
               super.posY = this.actor.x;
               super.posX = this.actor.y - this.actor.height / 2;
               break;
            case 10006:
            case 10011:
               this.subSprite = new SpriteFrames(172, 60, 43);
               this.moveDir = -1;
               break;
            case 10007:
               this.mainSprite = new SpriteFrames(118, 62, 64, 47, 48);
               this.subSprite = new SpriteFrames(173, 70, 42, 50, 30);
               break;
            case 10008:
               this.moveDir = -1;
               this.mainSprite = new SpriteFrames(175, 13, 11);
               this.actor.lastAction = this.side;
               super.posY = this.actor.x;
               super.posX = this.actor.y - this.actor.height / 2;
               break;
            case 10009:
               this.actor.lastAction = this.side;
               this.stateTimer = 30;
               break;
            case 10010:
            case 10013:
               super.posY = this.actor.x;
               super.posX = this.actor.y - this.actor.height / 2;
               this.mainSprite = new SpriteFrames(178, 70, 65);
               this.layer = 2;
               break;
            case 10012:
               this.initChainLink();
               break;
            case 10015:
               this.spawnBurst();
               break;
            case 10017:
               this.actor.lastAction = this.side;
               super.posY = this.actor.x;
               super.posX = this.actor.y - this.actor.height / 4;
               this.mainSprite = new SpriteFrames(180, 32, 63);
               this.layer = 3;
               break;
            case 10018:
               this.actor.lastAction = this.side;
               super.posY = this.actor.x;
               super.posX = this.actor.y;
               this.mainSprite = new SpriteFrames(8, 40, 47, 40, 47);
               break;
            case 10019:
               this.actor.lastAction = this.side;
               super.posY = this.actor.x;
               super.posX = this.actor.y;
               this.stateTimer = 8;
               break;
            case 10020:
               this.actor.lastAction = this.side;
               super.posY = this.actor.x;
               super.posX = this.actor.y - this.actor.height / 2;
               this.mainSprite = new SpriteFrames(189, 37, 62);
               this.layer = 3;
               this.moveDir = -1;
               break;
            case 10021:
            case 10022:
               this.actor.lastAction = this.side;
               super.posY = this.actor.x;
               super.posX = this.actor.y - this.actor.height / 2;
               this.mainSprite = new SpriteFrames(181, 47, 63, 38, 51);
               this.layer = 3;
               this.moveDir = -1;
               break;
            case 10023:
               this.stateTimer = 4;
               break;
            // resetAim runs before the caster's lastAction and the position are updated.
            case 10024:
               this.resetAim();
               this.actor.lastAction = this.side;
               super.posY = this.actor.x;
               super.posX = this.actor.y - this.actor.height / 2;
               this.mainSprite = new SpriteFrames(181, 47, 63, 38, 51);
               this.subSprite = new SpriteFrames(172, 60, 43);
               this.layer = 3;
               this.moveDir = -1;
               break;
            case 10025:
               this.resetAim();
               this.actor.lastAction = this.side;
               this.initDrop2();
               break;
            case 10026:
               super.posY = this.actor.x;
               super.posX = this.actor.y - this.actor.height / 2;
               this.mainSprite = new SpriteFrames(182, 56, 80, 40, 57);
               this.layer = 2;
               this.moveDir = -1;
               break;
            // For each Bullet in effects, a type-22 effect spawns 30 above it. It carries the
            // caster's power and mode, and the lastAction stored by earlier states, narrowed to a
            // byte, as its side. An empty list spawns nothing and only sets the timer.
            case 10027:
               for (int i = 0; i < this.effects.size(); i++) {
                  Bullet bullet = (Bullet)this.effects.get(i);
                  World.spawnEffect(
                     (short)22,
                     0,
                     bullet.x,
                     bullet.y - 30,
                     ((Actor)this.actor).power,
                     ((Actor)this.actor).mode,
                     (byte)this.actor.lastAction,
                     this.source
                  );
               }

               this.stateTimer = 10;
               break;
            // Uses the same target placement and savedY of 240 as state 169, but spawns the
            // entries instead of building a full sprite set.
            case 10028:
               this.spriteD = new SpriteFrames(242, 49, 28, 2);
               this.stateTimer = 33;
               super.posY = this.target.x;
               super.posX = this.target.y;
               this.savedY = 240;

               // Each non-null entry is spawned three times. Each copy gets a random x offset from
               // frameIndices and a y 200 above the target with a jitter from
               // nextSignedInRange(-10, 10); with the target at y 300, copies land near y 100.
               for (int i = 0; i < this.entries.size(); i++) {
                  SpawnEntry entry;
                  if ((entry = (SpawnEntry)this.entries.get(i)) != null) {
                     World.spawnEffect((short)-1, this.actor, entry, super.posY + this.frameIndices[MathUtil.nextInt(this.frameIndices.length - 1)], super.posX - 200 + MathUtil.nextSignedInRange(-10, 10));
                     World.spawnEffect((short)-1, this.actor, entry, super.posY + this.frameIndices[MathUtil.nextInt(this.frameIndices.length - 1)], super.posX - 200 + MathUtil.nextSignedInRange(-10, 10));
                     World.spawnEffect((short)-1, this.actor, entry, super.posY + this.frameIndices[MathUtil.nextInt(this.frameIndices.length - 1)], super.posX - 200 + MathUtil.nextSignedInRange(-10, 10));
                  }
               }

               // One type-112 effect follows at 10 below the target's y.
               World.spawnEffect((short)112, 0, super.posY, super.posX + 10, this.side, this.source);
               break;
            case 10030:
               this.updateOrbs();
               break;
            default:
               break;
         }

         // When the player casts, targets close to the caster are marked or pushed back
         if (this.actor == World.game) {
            // Null entries are skipped. In map mode 1, any found actor is only flagged ready and
            // never pushed.
            for (int i = 0; i < this.entries.size(); i++) {
               SpawnEntry entry;
               if ((entry = (SpawnEntry)this.entries.get(i)) != null) {
                  if (World.mapMode == 1) {
                     if ((other = Actor.findBySpawn((int)entry.id, entry.level)) != null) {
                        other.ready = true;
                     }
                  } else if ((other = Actor.findBySpawn((int)entry.id, entry.level)) != null
                     && other.mode == 1
                     && (distance = MathUtil.abs(this.actor.x - other.x)) < 32) {
                     // Worked example: at distance 12 with dir 1, x changes by 12 - 32 + 10 = -10
                     // and pushX becomes (54 - 12) / 2 = 21. At distance 31, integer division
                     // gives pushX 11.
                     other.x += this.dir * (distance - 32 + 10);
                     other.pushX = (54 - distance) / 2 * this.dir;
                     // Actors in moveState 4 or 2, or with no hp left, keep the position shift but
                     // have both push speeds zeroed. Others enter moveState 3 with their pause
                     // cleared and motion reset.
                     if (other.moveState != 4 && other.moveState != 2 && other.hp > 0) {
                        other.moveState = 3;
                        other.pauseTimer = 0;
                        other.resetMotion();
                     } else {
                        other.pushX = 0;
                        other.pushY = 0;
                     }
                  }
               }
            }
         }

         // Finished stages skip damage. Otherwise applyDamage runs on entries, and an empty
         // entries list afterwards marks the stage done and returns false.
         if (!this.finished) {
            this.applyDamage(this.entries, this.actor, false);
            if (this.entries.size() == 0) {
               super.done = true;
               return false;
            }
         }

         // The stage stays live for the next tick.
         return true;
      } else {
         // The caster or target is null or hidden, so nothing ran this tick.
         return false;
      }
   }

}
