package game10;

public final class BossStage extends Actor3 {
    private int[][] offsets3;
    private int lastDelay;
    private SpriteSheet[] sprites;
    private boolean round;
    private Actor2 target;
    private ObjectList children;
    private short[] offsets;
    private int anchorX;
    private int anchorY;
    private int angle;
    private int[] releasePositions;
    private int phaseTimer;
    private int angleStep;
    private Bullet bullet;
    private int frame;
    private int burst;

    /**
     * Runs one step of the stage. It returns false when the owner or the target is missing or
     * removed, and also when no members remain after hits are applied. Otherwise it returns true.
     */
    public final boolean update2() {
        if (owner == null || target == null) return false;
        if (owner.isRemoved() || target.isRemoved()) return false;

        // When the world actor owns the stage, round is always set. Otherwise it is set only when
        // nextRandom(3) returns 0. Nothing here ever clears it again.
        if (owner == GameScene.world || GameMath.nextRandom(3) == 0) {
            round = true;
        }
        // The spawn calls in the switch pass currentActor, so it must be assigned before the
        // switch runs.
        currentActor = owner;
        // Direction defaults to -1 and becomes 1 only when facing is 2. Offsets such as direction
        // * 30 depend on this sign.
        direction = -1;

        // For owners other than the world actor, this throttle runs when the owner is more than
        // 120 from the world actor or when more than 30 fire objects exist. In that case hits are
        // resolved at once and true is returned. State setup, the world push and applyHits are all
        // skipped.
        if (GameState2.enabled && owner != GameScene.world) {
            if (Actor2.distanceBetween(GameScene.world.posX, GameScene.world.posY, owner.posX, owner.posY) > 120) {
                resolveHits();
                return true;
            }
            if (GameScene.fireObjects.size() > 30) {
                resolveHits();
                return true;
            }
        }

        // Direction is fixed from facing before the switch. Cases that change facing later, such
        // as 83, 180 and 271, do not update it. Case 200 recomputes it itself.
        if (facing == 2) direction = 1;

        // Each state seeds its timers, sprites and position. Several state ids share one setup,
        // and ids with no case fall through with nothing changed.
        switch (state) {
            case -1 -> {
                // State -1 loads the same image into both sprites. The subtype is then derived
                // from the angle that initAngle has just set, so initAngle must run first.
                timer = 60;
                mainSprite = new SpriteSheet(Image.load("/eff/n1.png"), 14, 15);
                subSprite = new SpriteSheet(Image.load("/eff/n1.png"), 14, 15);
                timeLimit = 16000;
                initAngle();
                subtype = subtypeFor(angle);
            }
            case 0 -> initSpawn();
            case 1, 37 -> startCharge();
            case 2, 228, 259, 260, 261 -> startPhaseShift();
            case 3, 229, 262, 263, 264 -> startSpecialAttack();
            case 4, 230 -> startFinale();
            case 5, 231 -> initStart();
            case 6, 232 -> initSwing();
            case 7 -> fireSpark();
            case 9, 53, 163 -> castBeam();
            case 10, 234 -> initCharge();
            case 11 -> {
                timer = 15;
                castBurst();
            }
            case 12, 49, 50, 188, 220, 293 -> initBoss();
            case 13, 258 -> initDash2();
            case 14, 44 -> timer = 9;
            case 15, 38 -> initSlow();
            case 16, 51 -> initSwipe();
            case 17 -> {
                // Cases 17, 46, 165 and 166 return early while paused. They skip the world push
                // and applyHits for this call.
                paused = true;
                facing = (byte) owner.side;
                posY = owner.posY;
                // The owner's last position is recorded as its current position before the pause
                // begins.
                owner.lastX = owner.posX;
                owner.lastY = owner.posY;
                mainSprite = new SpriteSheet(101, 40, 47);
                timer = 20;
                return true;
            }
            case 18 -> initHold();
            case 19 -> initDash();
            case 20 -> {
                timer = 24;
                moveDir = -1;
                mainSprite = new SpriteSheet(171, 153, 84, 100, 54);
                GameScene.spawnTimedEffect((short) 30, 0, posX, owner.posY - owner.height / 2, 600, facing, currentActor);
                posY = owner.posY + 20;
            }
            case 21, 33, 176 -> timer = 8;
            case 22, 98 -> startDefend();
            case 23 -> {
                timer = 3;
                mainSprite = new SpriteSheet(20, 10, 10);
                timeLimit = 18;
                posY -= 5;
                if (facing == 0) {
                    posX -= 10;
                } else {
                    posX += 10;
                }
                // The aim is computed after the position has been nudged 5 up and 10 sideways, so
                // it starts from the shifted point.
                aimTowards(originX - posX, refY - posY, null);
                GameScene.spawnEffect((short) 3, 0, posX, posY, facing, currentActor);
                // lastDelay keeps the timer as it stands after aiming, before the floor is
                // applied. The running timer is never below 5, but lastDelay may be.
                lastDelay = timer;
                if (timer < 5) timer = 5;
            }
            case 24, 80 -> timer = 14;
            case 25, 235 -> setupAttackFrames();
            case 26, 236 -> {
                setRandomOffset(10, 5, 10, true);
                timer = 20;
                mainSprite = new SpriteSheet(99, 32, 32);
                posY = owner.posY;
                if (round) {
                }
            }
            case 27 -> initAim();
            case 28 -> initDodge();
            case 29 -> initHoming();
            case 30 -> startRetreat();
            case 31, 55, 56, 191, 223, 313 -> initTurn();
            case 32 -> initReturn();
            case 34, 35 -> initRush();
            case 36 -> initRecoil();
            case 39 -> initDrift();
            case 40 -> initRise();
            case 41 -> initPause();
            case 42 -> {
                timer = 15;
                initLunge();
            }
            case 43 -> {
                timer = 20;
                initLunge();
            }
            case 45 -> initRelease();
            case 46 -> {
                owner.lastX = owner.posX;
                owner.lastY = owner.posY;
                // Any item the owner is carrying is dropped when this state starts.
                if (((Actor2) owner).carriedItem != null) ((Actor2) owner).carriedItem = null;
                GameScene.spawnTimedEffect((short) 85, 0, posX, posY, 500, facing, currentActor);
                paused = true;
                timer = 1;
                return true;
            }
            case 47, 48 -> resetPosition();
            case 52, 189, 221, 311 -> initSummon();
            case 54 -> initThrust();
            case 57, 64, 66, 206, 207 -> aimArrow();
            case 58 -> fireOrb();
            case 59, 60 -> initBurst();
            case 61 -> initSweep();
            case 62 -> initRoll();
            case 63, 190, 222, 312 -> castBarrage();
            case 65, 70, 107 -> startTransform();
            case 67, 68, 69, 194, 226 -> launchBolt();
            case 71, 145, 146, 147, 148 -> initHurl();
            case 72, 92 -> initPounce();
            case 73, 74 -> initBite();
            case 75 -> initSpit();
            case 76 -> initStomp();
            case 77 -> initCrush();
            case 78 -> timer = 6;
            case 79 -> timer = 8;
            case 81, 143, 149 -> startLunge();
            case 82, 144 -> startDashAttack();
            case 83 -> {
                timer = 16;
                if (owner.side == 0) {
                    facing = 0;
                } else {
                    facing = 2;
                }
            }
            case 84, 181, 213, 272 -> startIdleStance();
            case 85, 182, 214, 273 -> initCurse();
            case 86, 183, 215 -> initGuard();
            case 87, 184, 216 -> initBlast();
            case 88 -> {
                GameScene.spawnTimedEffect((short) 30, 0, posX, posY - 30, 300, facing, currentActor);
                timer = 8;
            }
            case 89 -> startRoar();
            case 90, 91 -> timer = 1;
            case 93 -> {
                refY = target.posY;
                timer = 32;
                mainSprite = new SpriteSheet(8, 40, 47, 40, 47);
            }
            case 94 -> startSwoop();
            case 95 -> startBackstep();
            case 96 -> startSpinAttack();
            case 97 -> startJump();
            case 99 -> startWindup();
            case 100 -> startPursuit();
            case 101 -> startChase();
            case 102 -> startStomp();
            case 103 -> startLanding();
            case 104 -> startPounce();
            case 105 -> startKnockback();
            case 106 -> startDropBombs();
            case 108 -> startDualShot();
            case 109 -> startSlide2();
            case 110 -> startSlideBack();
            case 111 -> startBurst();
            case 112 -> {
                variant = 2;
                mainSprite = new SpriteSheet(140, 70, 70);
                if (facing == 0) {
                    posX -= 20;
                } else {
                    posX += 20;
                }
                timer = 15;
            }
            case 113, 150, 151, 152, 153 -> startHurtReact();
            case 114 -> startFlinch();
            case 115 -> startThrowStone();
            case 116 -> startFireBreath();
            case 117 -> startCharge2();
            case 118 -> startCallAllies();
            case 119 -> startRush();
            case 120 -> startCircleAttack();
            case 121 -> startSpit();
            case 122 -> startLeap();
            case 123, 185, 217, 283 -> initLaunch();
            case 124, 186, 218 -> startHover();
            case 125, 187 -> startRise();
            case 126, 192 -> startThrowSpear();
            case 127, 193, 225, 302 -> startSummon();
            case 128 -> timer = 10;
            case 129, 130 -> timer = 16;
            case 131 -> timer = 6;
            case 132 -> timer = 10;
            case 133 -> {
                mainSprite = new SpriteSheet(193, 25, 15);
                subSprite = new SpriteSheet(68, 28, 44);
                timer = 15;
                timeLimit = 18;
            }
            case 134, 135 -> {
                mainSprite = new SpriteSheet(193, 25, 15);
                subSprite = new SpriteSheet(68, 28, 44);
                thirdSprite = new SpriteSheet(194, 48, 34, 1);
                // Only state 135 gets a fourth sprite. State 134 shares the rest of the setup.
                if (state == 135) fourthSprite = new SpriteSheet(30, 38, 38);
                timer = 20;
                timeLimit = 18;
            }
            case 136 -> {
                mainSprite = new SpriteSheet(183, 20, 54);
                subSprite = new SpriteSheet(8, 40, 47, 40, 47);
                timer = 15;
                posY = owner.posY;
            }
            case 137, 138 -> {
                mainSprite = new SpriteSheet(183, 20, 54);
                subSprite = new SpriteSheet(8, 40, 47, 40, 47);
                timer = 20;
                posY = owner.posY;
            }
            case 139 -> {
                timer = 20;
                castBurst();
            }
            case 140 -> {
                timer = 40;
                castVolley();
            }
            case 141 -> fireBlade();
            case 142 -> fireWave();
            case 154 -> planJump();
            case 155 -> startSlide();
            case 156 -> timer = 33;
            case 157 -> initRoar();
            case 158, 177 -> startSlam();
            case 159 -> startThrowAxe();
            case 160 -> startChargeUp();
            case 161 -> initGlow();
            case 162 -> startLevitate();
            case 164, 227 -> startSpawnMinions();
            case 165 -> {
                paused = true;
                facing = (byte) owner.side;
                // Two identical timed effects are spawned on purpose at the same spot and time.
                GameScene.spawnTimedEffect((short) 85, 0, posX, posY, 900, facing, currentActor);
                GameScene.spawnTimedEffect((short) 85, 0, posX, posY, 900, facing, currentActor);
                posY = owner.posY;
                owner.lastX = owner.posX;
                owner.lastY = owner.posY;
                mainSprite = new SpriteSheet(101, 40, 47);
                timer = 40;
                return true;
            }
            case 166 -> {
                paused = true;
                facing = (byte) owner.side;
                posY = owner.posY;
                owner.lastX = owner.posX;
                owner.lastY = owner.posY;
                mainSprite = new SpriteSheet(101, 40, 47);
                timer = 20;
                return true;
            }
            case 167 -> {
                mainSprite = new SpriteSheet(152, 25, 21);
                subSprite = new SpriteSheet(201, 64, 50, 45, 35);
                thirdSprite = new SpriteSheet(217, 39, 18);
                fourthSprite = new SpriteSheet(92, 64, 126, 45, 89, 1);
                fifthSprite = new SpriteSheet(218, 64, 64);
                posX = owner.posX;
                posY = owner.posY + 10;
                timer = 30;
                anchorX = posX;
                anchorY = posY;
                moveDir = -1;
            }
            case 168 -> {
                timer = 10;
                mainSprite = new SpriteSheet(255, 42, 50, 3);
                posY = owner.posY;
            }
            case 169, 237 -> {
                mainSprite = new SpriteSheet(240, 30, 73, 1);
                subSprite = new SpriteSheet(241, 40, 27, 2);
                thirdSprite = new SpriteSheet(104, 30, 30);
                fourthSprite = new SpriteSheet(242, 49, 28, 2);
                fifthSprite = new SpriteSheet(243, 36, 39);
                timer = 33;
                posX = target.posX;
                posY = target.posY;
                anchorY = 240;
            }
            case 170, 238 -> {
                mainSprite = new SpriteSheet(244, 20, 37, 3);
                subSprite = new SpriteSheet(152, 25, 21);
                fifthSprite = new SpriteSheet(243, 36, 39);
                thirdSprite = new SpriteSheet(240, 30, 73, 1);
                fourthSprite = new SpriteSheet(241, 40, 27, 2);
                timer = 43;
                timeLimit = 30;
                if (round) {
                }
            }
            case 171, 239 -> {
                posY = target.posY;
                posX = target.posX;
                mainSprite = new SpriteSheet(118, 62, 64, 47, 48);
                subSprite = new SpriteSheet(174, 40, 40);
                thirdSprite = new SpriteSheet(247, 49, 28);
                fourthSprite = new SpriteSheet(254, 30, 40);
                timeLimit = 16;
                timer = 24;
            }
            case 172, 240 -> {
                timer = 24;
                mainSprite = new SpriteSheet(254, 30, 40);
                if (round) {
                }
            }
            case 173 -> {
                timer = 8;
                mainSprite = new SpriteSheet(257, 15, 51);
                subSprite = new SpriteSheet(3, 30, 50);
                timeLimit = 12;
                posX += direction * 30;
            }
            case 174 -> {
                timer = 12;
                mainSprite = new SpriteSheet(219, 47, 7);
                timeLimit = 7;
            }
            case 175 -> {
                moveDir = -1;
                timer = 8;
                mainSprite = new SpriteSheet(258, 35, 28);
            }
            case 178 -> {
                mainSprite = new SpriteSheet(266, 80, 100, 64, 80, 2);
                subSprite = new SpriteSheet(201, 64, 50, 45, 35);
                timer = 35;
                GameScene.spawnTimedEffect((short) 30, 0, posX, owner.posY - owner.height, 200, facing, currentActor);
                posX -= direction * 15;
                posY = owner.posY;
                timeLimit = 10;
                subtype = -1;
            }
            case 179, 241 -> {
                timer = 26;
                SkillState s;
                // The first skill with itemId 2037 selects the alternate sprite set and subtype 1.
                // The loop stops at that match.
                if (owner.skills != null) {
                    for (int i = 0; i < owner.skills.size(); i++) {
                        s = (SkillState) owner.skills.elementAt(i);
                        if (s.itemId == 2037) {
                            mainSprite = new SpriteSheet(267, 46, 53);
                            subSprite = new SpriteSheet(270, 80, 47);
                            thirdSprite = new SpriteSheet(271, 130, 80, 3);
                            fourthSprite = new SpriteSheet(272, 50, 24);
                            if (state == 241) fifthSprite = new SpriteSheet(224, 22, 28);
                            subtype = 1;
                            break;
                        }
                    }
                }
                // The default set and subtype 0 apply only when no main sprite was assigned before
                // this point. A sprite left over from earlier would suppress them.
                if (mainSprite == null) {
                    mainSprite = new SpriteSheet(10, 40, 47);
                    subSprite = new SpriteSheet(260, 54, 54, 1);
                    subtype = 0;
                }
                // Only state 241 marks done. State 179 leaves it unchanged.
                if (state == 241) {
                    done = 1;
                }
            }
            case 180, 212 -> {
                timer = 20;
                if (owner.side == 0) {
                    facing = 0;
                } else {
                    facing = 2;
                }
                if (state == 212) {
                    mainSprite = new SpriteSheet(61, 24, 30);
                }
            }
            case 195 -> {
                mainSprite = new SpriteSheet(238, 30, 73);
                subSprite = new SpriteSheet(195, 40, 27);
                timer = 20;
                GameScene.spawnTimedEffect((short) 30, 0, posX - direction * 20, owner.posY - owner.height / 2 - 5, 300, facing, currentActor);
            }
            case 196 -> {
                mainSprite = new SpriteSheet(225, 24, 32);
                subSprite = new SpriteSheet(286, 50, 100);
                thirdSprite = new SpriteSheet(98, 78, 70);
                GameScene.spawnTimedEffect((short) 30, 0, posX, owner.posY - owner.height / 2, 800, facing, currentActor);
                timer = 25;
            }
            case 197 -> {
                mainSprite = new SpriteSheet(287, 76, 27);
                timer = 8;
                posX += direction * 20;
                posY -= 10;
            }
            case 198 -> {
                mainSprite = new SpriteSheet(288, 30, 30);
                timer = 20;
                timeLimit = 12;
                posX += direction * 25;
            }
            case 199 -> {
                mainSprite = new SpriteSheet(291, 47, 48);
                timer = 16;
                posY = currentActor.posY;
            }
            case 200 -> {
                facing = (byte) owner.side;
                direction = -1;
                if (facing == 2) direction = 1;
                mainSprite = new SpriteSheet(292, 78, 24);
                subSprite = new SpriteSheet(293, 50, 14);
                timer = 16;
                timeLimit = 10;
                // The facing is re-derived from the owner's side here, so direction is recomputed
                // before it is used for the 30 offset.
                owner.locked = false;
                posX += direction * 30;
                posY -= 5;
                GameScene.spawnTimedEffect((short) 30, 0, posX, posY, 800, facing, currentActor);
            }
            case 201 -> {
                timer = 16;
                timeLimit = 10;
                GameScene.spawnTimedEffect((short) 30, 0, posX, posY, 400, facing, currentActor);
                posY = owner.posY;
            }
            case 202 -> {
                mainSprite = new SpriteSheet(295, 34, 24);
                timeLimit = 12;
                GameScene.spawnTimedEffect((short) 30, 0, posX, owner.posY - owner.height - 10, 400, facing, currentActor);
                timer = 16;
            }
            case 203 -> {
                mainSprite = new SpriteSheet(296, 36, 63);
                timer = 16;
                posY = currentActor.posY;
            }
            case 204 -> {
                timer = 26;
                subSprite = new SpriteSheet(297, 83, 47);
                thirdSprite = new SpriteSheet(272, 50, 24);
            }
            case 205 -> {
                mainSprite = new SpriteSheet(224, 22, 28);
                subSprite = new SpriteSheet(32, 45, 45);
                timer = 60;
            }
            case 208 -> initQuake();
            case 209, 242 -> initKick();
            case 210, 243 -> initPierce();
            case 211, 244 -> initJab();
            case 219 -> {
                mainSprite = new SpriteSheet(323, 92, 64);
                subSprite = new SpriteSheet(183, 20, 54);
                timer = 26;
                GameScene.spawnTimedEffect((short) 30, 0, posX + direction * 15, posY, 200, facing, currentActor);
                // In the frame sequence, -1 entries act as gaps. The anchor stores the owner's
                // position when the stage starts.
                sequence = new int[]{-1, -1, -1, -1, -1, 0, 0, 1, 1, -1, 2, 2, 2, 4, 4, 5, 5, -1, 6, 6, 7, -1};
                anchorX = owner.posX;
                anchorY = owner.posY;
            }
            case 224, 301 -> initZone();
            case 233 -> {
                mainSprite = new SpriteSheet(107, 50, 54);
                timer = 20;
            }
            case 245, 251 -> {
                mainSprite = new SpriteSheet(357, 100, 100, 2);
                subSprite = new SpriteSheet(358, 51, 22);
                timer = 22;
                posX += direction * 30;
                // Each row is a group followed by x and y offsets. The groups run 0 to 3 with
                // three entries each.
                offsets3 = new int[][]{{0, 0, 0}, {0, 10, 0}, {0, 25, 0}, {1, 0, -15}, {1, 10, -5}, {1, 20, 5}, {2, 10, 0}, {2, 15, 5}, {2, 30, 15}, {3, 0, 0}, {3, 10, 0}, {3, 30, 0}};
            }
            case 246, 253 -> {
                mainSprite = new SpriteSheet(351, 35, 62);
                subSprite = new SpriteSheet(354, 40, 47);
                timer = 26;
                GameScene.spawnTimedEffect((short) 30, 0, posX, posY, 400, facing, currentActor);
            }
            case 247, 254 -> {
                posY = owner.posY - owner.height + 8;
                mainSprite = new SpriteSheet(352, 52, 15);
                subSprite = new SpriteSheet(353, 9, 7);
                thirdSprite = new SpriteSheet(355, 9, 10);
                fourthSprite = new SpriteSheet(224, 22, 28);
                timer = 24;
                GameScene.spawnTimedEffect((short) 30, 0, posX, posY, 400, facing, currentActor);
                timeLimit = 140;
                // When the owner is within 32 of the target, it is moved a full 32 away. direction
                // << 5 equals direction * 32, so with direction 1 the owner's x drops by 32.
                if (GameMath.abs(owner.posX - target.posX) < 32) {
                    owner.posX -= direction << 5;
                }
            }
            case 248, 255 -> setupSprites();
            case 249, 252 -> {
                mainSprite = new SpriteSheet(357, 100, 100, 2);
                subSprite = new SpriteSheet(359, 64, 64);
                thirdSprite = new SpriteSheet(183, 20, 54);
                timer = 22;
                posX += direction * 30;
                offsets3 = new int[][]{{0, 0, 0}, {0, 10, 0}, {0, 35, 0}, {1, 0, -15}, {1, 10, -5}, {1, 30, 5}, {2, 10, 0}, {2, 15, 5}, {2, 40, 15}, {3, 0, 0}, {3, 10, 0}, {3, 40, 0}};
            }
            case 250 -> initFlash();
            case 266 -> fireSpread();
            case 267 -> fireWhip();
            case 268, 269 -> initFreeze();
            case 270 -> {
                variant = 2;
                mainSprite = new SpriteSheet(427, 4);
                if (facing == 0) {
                    posX -= 20;
                } else {
                    posX += 20;
                }
                timer = 15;
            }
            case 271 -> {
                timer = 15;
                if (owner.side == 0) {
                    facing = 0;
                } else {
                    facing = 2;
                }
                mainSprite = new SpriteSheet(61, 24, 30);
            }
            case 274, 275 -> {
                timer = 15;
                mainSprite = new SpriteSheet(431, 2);
            }
            case 276, 277 -> initShield();
            case 278, 279 -> spawnSwarm();
            case 281 -> initRain();
            case 282 -> {
                timer = 34;
                timeLimit = 12;
                mainSprite = new SpriteSheet(413, 91, 73);
                GameScene.spawnTimedEffect((short) 30, 0, posX, posY, 300, facing, currentActor);
                subSprite = new SpriteSheet(415, 3);
            }
            case 291 -> {
                mainSprite = new SpriteSheet(323, 92, 64);
                subSprite = new SpriteSheet(183, 20, 54);
                timer = 18;
                GameScene.spawnTimedEffect((short) 30, 0, posX + direction * 15, posY, 200, facing, currentActor);
                sequence = new int[]{4, 4, 5, 5, 4, 4, 5, 5, 4, 4, 5, 5, 4, 4, 5, 5, 6, 6, 6, -1};
                anchorX = owner.posX;
                anchorY = owner.posY;
            }
            case 292 -> {
                mainSprite = new SpriteSheet(323, 92, 64);
                subSprite = new SpriteSheet(183, 20, 54);
                timer = 26;
                GameScene.spawnTimedEffect((short) 30, 0, posX + direction * 15, posY, 200, facing, currentActor);
                sequence = new int[]{4, 4, 5, 5, 4, 4, 5, 5, 4, 4, 5, 5, 6, 6, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1};
                anchorX = owner.posX;
                anchorY = owner.posY;
            }
            case 303 -> launchTwinShot();
            case 400 -> {
                // For every listed member that can still be found, this spawns a marker and an
                // effect at its position and sets a random shake between 6 and 20. Hits are
                // resolved once afterwards.
                for (int i = 0; i < members.size(); i++) {
                    SpawnEntry e = (SpawnEntry) members.elementAt(i);
                    if (e != null) {
                        Actor2 actor = Actor2.find((int) e.entryId, e.entryLevel);
                        if (actor != null) {
                            GameScene.spawnAt((short) 2, actor.posX, actor.posY);
                            Config.shakeAmount = GameMath.nextRandomInRange(6, 20);
                            GameScene.spawnEffect((short) 112, 0, actor.posX, actor.posY, facing, currentActor);
                        }
                    }
                }
                resolveHits();
            }
            case 401 -> {
                moveDir = 1;
                // The stage jumps onto the target before the effects and the hit resolution, so
                // both happen at the target's spot.
                posX = target.posX;
                posY = target.posY;
                GameScene.spawnAt((short) 4, posX, posY);
                GameScene.spawnEffect((short) 63, 0, posX, posY, facing, currentActor);
                GameScene.spawnEffect((short) 110, 0, posX, posY, facing, currentActor);
                Config.shakeAmount = GameMath.nextRandomInRange(1, 5);
                resolveHits();
            }
            case 10001 -> {
                mainSprite = new SpriteSheet(173, 70, 42, 50, 30);
                subSprite = new SpriteSheet(172, 60, 43);
                posX = owner.posX;
                posY = owner.posY - owner.height / 2;
                moveDir = -1;
            }
            case 10002 -> {
                mainSprite = new SpriteSheet(76, 32, 70);
                subSprite = new SpriteSheet(129, 40, 80);
                posX = owner.posX;
                posY = owner.posY;
                timer = 22;
            }
            case 10003 -> {
                mainSprite = new SpriteSheet(77, 64, 75, 43, 50);
                posX = owner.posX;
                posY = owner.posY - owner.height / 4;
            }
            case 10004 -> {
                mainSprite = new SpriteSheet(174, 40, 40);
                subSprite = new SpriteSheet(26, 40, 40);
                posX = owner.posX;
                posY = owner.posY;
                timer = 30;
            }
            case 10005 -> {
                owner.faceDir = facing;
                posX = owner.posX;
                posY = owner.posY - owner.height / 2;
            }
            case 10006, 10011 -> {
                subSprite = new SpriteSheet(172, 60, 43);
                moveDir = -1;
            }
            case 10007 -> {
                mainSprite = new SpriteSheet(118, 62, 64, 47, 48);
                subSprite = new SpriteSheet(173, 70, 42, 50, 30);
            }
            case 10008 -> {
                moveDir = -1;
                mainSprite = new SpriteSheet(175, 13, 11);
                owner.faceDir = facing;
                posX = owner.posX;
                posY = owner.posY - owner.height / 2;
            }
            case 10009 -> {
                owner.faceDir = facing;
                timer = 30;
            }
            case 10010, 10013 -> {
                posX = owner.posX;
                posY = owner.posY - owner.height / 2;
                mainSprite = new SpriteSheet(178, 70, 65);
                variant = 2;
            }
            case 10012 -> startArcFire();
            case 10015 -> startScatter();
            case 10017 -> {
                owner.faceDir = facing;
                posX = owner.posX;
                posY = owner.posY - owner.height / 4;
                mainSprite = new SpriteSheet(180, 32, 63);
                variant = 3;
            }
            case 10018 -> {
                owner.faceDir = facing;
                posX = owner.posX;
                posY = owner.posY;
                mainSprite = new SpriteSheet(8, 40, 47, 40, 47);
            }
            case 10019 -> {
                owner.faceDir = facing;
                posX = owner.posX;
                posY = owner.posY;
                timer = 8;
            }
            case 10020 -> {
                owner.faceDir = facing;
                posX = owner.posX;
                posY = owner.posY - owner.height / 2;
                mainSprite = new SpriteSheet(189, 37, 62);
                variant = 3;
                moveDir = -1;
            }
            case 10021, 10022 -> {
                owner.faceDir = facing;
                posX = owner.posX;
                posY = owner.posY - owner.height / 2;
                mainSprite = new SpriteSheet(181, 47, 63, 38, 51);
                variant = 3;
                moveDir = -1;
            }
            case 10023 -> timer = 4;
            case 10024 -> {
                prepareOwner();
                owner.faceDir = facing;
                posX = owner.posX;
                posY = owner.posY - owner.height / 2;
                mainSprite = new SpriteSheet(181, 47, 63, 38, 51);
                subSprite = new SpriteSheet(172, 60, 43);
                variant = 3;
                moveDir = -1;
            }
            case 10025 -> {
                prepareOwner();
                owner.faceDir = facing;
                startDive();
            }
            case 10026 -> {
                posX = owner.posX;
                posY = owner.posY - owner.height / 2;
                mainSprite = new SpriteSheet(182, 56, 80, 40, 57);
                variant = 2;
                moveDir = -1;
            }
            case 10027 -> {
                // One aimed effect is spawned per child, 30 above it. Each uses the owner's
                // current aim angle and mode.
                for (int i = 0; i < children.size(); i++) {
                    Bullet b = (Bullet) children.elementAt(i);
                    GameScene.spawnAimedEffect((short) 22, 0, b.posX, b.posY - 30, ((Actor2) owner).aimAngle, ((Actor2) owner).mode, (byte) owner.faceDir, currentActor);
                }
                timer = 10;
            }
            case 10028 -> {
                fourthSprite = new SpriteSheet(242, 49, 28, 2);
                timer = 33;
                posX = target.posX;
                posY = target.posY;
                anchorY = 240;
                for (int i = 0; i < members.size(); i++) {
                    SpawnEntry entry = (SpawnEntry) members.elementAt(i);
                    if (entry != null) {
                        // Each member receives three projectiles. Each starts about 200 above the
                        // stage, jittered by -10 to 10 vertically, with an x offset picked at
                        // random from offsets. The pick uses nextRandom(offsets.length - 1), so
                        // offsets must not be empty.
                        GameScene.spawnProjectile(
                                (short) -1,
                                owner,
                                entry,
                                posX + offsets[GameMath.nextRandom(offsets.length - 1)],
                                posY - 200 + GameMath.nextSignedRandomInRange(-10, 10)
                        );
                        GameScene.spawnProjectile(
                                (short) -1,
                                owner,
                                entry,
                                posX + offsets[GameMath.nextRandom(offsets.length - 1)],
                                posY - 200 + GameMath.nextSignedRandomInRange(-10, 10)
                        );
                        GameScene.spawnProjectile(
                                (short) -1,
                                owner,
                                entry,
                                posX + offsets[GameMath.nextRandom(offsets.length - 1)],
                                posY - 200 + GameMath.nextSignedRandomInRange(-10, 10)
                        );
                    }
                }
                GameScene.spawnEffect((short) 112, 0, posX, posY + 10, facing, currentActor);
            }
            case 10030 -> startOverdrive();
        }

        // When the owner is the world actor, freeze the listed actors or push close ones back
        if (owner == GameScene.world) {
            for (int i = 0; i < members.size(); i++) {
                SpawnEntry e = (SpawnEntry) members.elementAt(i);
                if (e != null) {
                    Actor2 p;
                    if (GameScene.stormState == 1) {
                        p = Actor2.find((int) e.entryId, e.entryLevel);
                        if (p != null) {
                            p.frozen = true;
                        }
                    } else {
                        p = Actor2.find((int) e.entryId, e.entryLevel);
                        int diff;
                        // Only members in mode 1 that are closer than 32 on x are pushed.
                        if (p != null && p.mode == 1 && (diff = GameMath.abs(owner.posX - p.posX)) < 32) {
                            // Worked example with direction 1: a gap of 20 moves the member by 20
                            // - 32 + 10 = -2, and a gap of 0 moves it by -22.
                            p.posX += direction * (diff - 32 + 10);
                            // The push speed shrinks as the gap grows and uses integer division. A
                            // gap of 20 gives (54 - 20) / 2 = 17, and a gap of 0 gives 27.
                            p.pushX = (54 - diff) / 2 * direction;
                            // Members in action state 4 or 2, or with no hp left, get no
                            // knockback. Their push is cleared and their idle count is reset.
                            if (p.actionState == 4 || p.actionState == 2 || p.hp <= 0) {
                                p.pushX = 0;
                                p.idleTicks = 0;
                            } else {
                                // Every other member is set to state 3 with its action timer
                                // restarted before onHit runs.
                                p.actionState = 3;
                                p.actionTimer = 0;
                                p.onHit();
                            }
                        }
                    }
                }
            }
        }

        // Hits are applied only while the stage is not paused. Once no members remain, the stage
        // is marked finished and false is returned.
        if (!paused) {
            applyHits(members, owner, false);
            // applyHits can remove members, so the size must be checked after the call, not before
            // it.
            if (members.size() == 0) {
                finished = true;
                return false;
            }
        }
        return true;
    }

}
