package game8;

public final class SkillEffect
        extends Actor {

    {
        // Built and discarded; no field keeps this table.
        int[][][] poseOffsets = {
                {{4, -26, -23}, {1, -10, 20}},
                {{3, -15, -43}, {1, 5, -26}, {3, -28, -4}, {4, -28, 10}},
                {{0, -27, -90}, {3, -27, -76}, {4, -22, -58}, {2, -10, -30}, {1, 0, -14}},
                {{3, -44, -70}, {0, -44, -45}, {4, -36, -21}, {3, -24, 0}}
        };
    }

    private int attackFrames[][] = {
            {3, -15, -35}, {4, -25, -32}, {5, -25, -27}, {0, -30, -20}, {1, -30, -20}, {2, -30, -20}
    };
    private int skillLevel;
    private int spawnIndex = 0;
    private int cooldown;
    private int phaseTimer;
    private int[][] offsets2;
    private int[][] offsets3;
    private int animFrame = 0;
    private SpriteSheet[] sprites;
    private boolean active = false;
    private Unit target;
    private ObjectList effects = new ObjectList();
    private ObjectList hits = new ObjectList();
    private ObjectList entries = new ObjectList();

    {
        new ObjectList();
    }

    private short[] offsets = {0, 50, 75, 100, 20, 110, 30};
    private int lastDelay;
    private int anchorX;
    private int anchorY;
    private int offsetX;
    private int offsetY;
    private int frameIndex;
    /**
     * Twelve directions in 30-degree steps, covering 0 to 330.
     */
    private int[] angles = {0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330};
    private int frameInterval = 15;
    private int savedX;
    private int savedY;
    private int flashCount = 0;
    private int hitCount;
    private SkillData hitbox;
    private SkillData otherHitbox;
    private int stepTimer;
    private int stepCount;
    private int flashTimer = 0;

    public SkillEffect(ItemStack info, Unit target, int startX, int startY, ObjectList entries) {

        this.spawnIndex = 0;
        this.phase = 0;

        // When the world screen is inactive, the constructor returns after resetting only
        // spawnIndex and tick. State, visibility and positions keep their defaults.
        if (!GameplayScreen.connected) {
            return;
        }

        this.startX = startX;
        this.startY = startY;
        this.entries = entries;
        this.effectId = info.effectId;

        // The first hitbox in the list sets the target point. With no entries, the target equals
        // the start point, so there is no distance to travel.
        if (this.entries != null && this.entries.size() > 0) {
            Bullet primary = (Bullet) this.entries.get(0);
            this.targetX = primary.x;
            this.targetY = primary.y;
        } else {
            this.targetX = startX;
            this.targetY = startY;
        }

        this.facingIndex = -1;
        this.target = target;

        this.lead = false;
        this.finished = false;
        this.skillTimer = -1;
        this.typeId = info.skillId;
        this.skillLevel = info.skillLevel;
        this.modifier = info.modifier;
        this.power = info.power;
        // In this constructor the caster and the target are the same actor.
        this.owner = target;
        this.visible = true;
        this.state = 1;
    }

    /**
     * All fields keep their initializer values; nothing is set up for play.
     */
    public SkillEffect() {
    }

    public SkillEffect(int typeId, int skillLevel, Unit owner, ObjectList skillEntries) {
        this.spawnIndex = 0;
        this.phase = 0;

        if (!GameplayScreen.connected) {
            return;
        }

        this.facingIndex = -1;
        this.target = null;

        this.skillLevel = skillLevel;
        this.lead = false;
        this.finished = false;

        // A null or empty entry list leaves the skill fields unset and state at its default.
        if (skillEntries != null && skillEntries.size() != 0) {
            this.skillEntries = skillEntries;
            this.skillTimer = -1;
            this.typeId = typeId;
            this.modifier = GameState.statsModifier;
            this.owner = owner;

            // Only the first entry picks the target, looked up by that entry's skillId and
            // skillLevel.
            SkillData entry = (SkillData) this.skillEntries.get(0);
            if (entry != null) {
                this.target = Unit.find(entry.code, entry.level);
            }

            if (this.target != null && this.owner != null) {
                this.visible = false;
                // The effect is drawn only when the local player casts it and gameMode is not 3.
                // Casts by other actors stay hidden.
                if (this.owner == GameScreen2.game && Settings.sceneType != 3) {
                    this.visible = true;
                }
                this.state = 1;
                this.startX = this.owner.x;
                // The start point is the caster's vertical middle. For example, y 200 with height
                // 40 gives 160.
                this.startY = this.owner.y - this.owner.height / 2;
                this.targetX = this.target.x;
                this.targetY = this.target.y - this.target.height / 2;
                // A self-targeted cast stays at state 1 but never calls faceTarget or marks the
                // caster's effect ids.
                if (this.owner != this.target) {
                    faceTarget();
                    // This runs after faceTarget, so the caster receives whatever effectId holds at
                    // that point.
                    this.owner.activeEffect = this.effectId;
                    this.owner.lastEffect = this.effectId;
                }
            }
        }
    }

    /**
     * This works like the previous constructor, except the start point is passed in rather than
     * taken from the caster's centre.
     */
    public SkillEffect(int typeId, int skillLevel, Unit owner, ObjectList skillEntries, int startX, int startY) {
        this.spawnIndex = 0;
        this.phase = 0;

        if (!GameplayScreen.connected) {
            return;
        }

        this.facingIndex = -1;
        this.target = null;
        // skillLevel is always 0 here, whatever the caller's skill.
        this.skillLevel = 0;
        this.lead = false;
        this.finished = false;

        if (skillEntries.size() == 0) {
            return;
        }

        this.skillEntries = skillEntries;
        this.skillTimer = -1;
        this.typeId = typeId;
        this.modifier = GameState.statsModifier;
        this.owner = owner;

        SkillData entry = (SkillData) this.skillEntries.get(0);
        if (entry != null) {
            this.target = Unit.find(entry.code, entry.level);
        }

        if (this.target != null && this.owner != null) {
            this.visible = false;
            if (this.owner == GameScreen2.game && Settings.sceneType != 3) {
                this.visible = true;
            }
            this.state = 1;
            this.startX = startX;
            this.startY = startY;
            this.targetX = this.target.x;
            this.targetY = this.target.y - this.target.height / 2;
            if (this.owner != this.target) {
                faceTarget();
                this.owner.activeEffect = this.effectId;
                this.owner.lastEffect = this.effectId;
            }
        }
    }


    private boolean bonusEnabled;
    private ObjectList children = new ObjectList();
    private int angle;
    private int[] releasePositions;
    private int angleStep;
    private Bullet bullet;
    private int frame;
    private int burst;

    /**
     * Runs one step of the stage. It returns false when the owner or the target is missing or
     * removed, and also when no members remain after hits are applied. Otherwise it returns true.
     */
    public final boolean start() {
        if (owner == null || target == null) return false;
        if (owner.isRemoved() || target.isRemoved()) return false;

        // When the world actor owns the stage, bonusEnabled is always set. Otherwise it is set only when
        // MathUtils.randomBelow(3) returns 0. Nothing here ever clears it again.
        if (owner == GameScreen2.game || MathUtils.randomBelow(3) == 0) {
            bonusEnabled = true;
        }
        // The spawn calls in the switch pass source, so it must be assigned before the
        // switch runs.
        source = owner;
        // Direction defaults to -1 and becomes 1 only when facing is 2. Offsets such as direction
        // * 30 depend on this sign.
        direction = -1;

        // For owners other than the world actor, this throttle runs when the owner is more than
        // 120 from the world actor or when more than 30 fire objects exist. In that case hits are
        // resolved at once and true is returned. State setup, the world push and applyDamage are all
        // skipped.
        if (GameState.enabled && owner != GameScreen2.game) {
            if (Unit.distanceBetween(GameScreen2.game.posX, GameScreen2.game.posY, owner.posX, owner.posY) > 120) {
                resolveHits();
                return true;
            }
            if (GameScreen2.objFires.size() > 30) {
                resolveHits();
                return true;
            }
        }

        // Direction is fixed from facing before the switch. Cases that change facing later, such
        // as 83, 180 and 271, do not update it. Case 200 recomputes it itself.
        if (facing == 2) direction = 1;

        // Each state seeds its timers, sprites and position. Several state ids share one setup,
        // and ids with no case fall through with nothing changed.
        switch (typeId) {
            case -1: {
                // State -1 loads the same image into both sprites. The subtype is then derived
                // from the angle that initAngle has just set, so initAngle must run first.
                lifetime = 60;
                sprite = new SpriteSheet(Bitmap.load("/eff/n1.png"), 14, 15);
                sprite2 = new SpriteSheet(Bitmap.load("/eff/n1.png"), 14, 15);
                timeLimit = 16000;
                initAngle();
                subtype = toDirection(angle);
            }
                break;
            case 0: initSpawn(); break;
            case 1: case 37: startCharge(); break;
            case 2: case 228: case 259: case 260: case 261: startPhaseShift(); break;
            case 3: case 229: case 262: case 263: case 264: startSpecialAttack(); break;
            case 4: case 230: startFinale(); break;
            case 5: case 231: initStart(); break;
            case 6: case 232: initSwing(); break;
            case 7: fireSpark(); break;
            case 9: case 53: case 163: castBeam(); break;
            case 10: case 234: initCharge(); break;
            case 11: {
                lifetime = 15;
                castBurst();
            }
                break;
            case 12: case 49: case 50: case 188: case 220: case 293: initBoss(); break;
            case 13: case 258: initDash2(); break;
            case 14: case 44: lifetime = 9; break;
            case 15: case 38: initSlow(); break;
            case 16: case 51: initSwipe(); break;
            case 17: {
                // Cases 17, 46, 165 and 166 return early while paused. They skip the world push
                // and applyDamage for this call.
                paused = true;
                facing = (byte) owner.side;
                y = owner.posY;
                // The owner's last position is recorded as its current position before the pause
                // begins.
                owner.lastX = owner.posX;
                owner.lastY = owner.posY;
                sprite = new SpriteSheet(101, 40, 47);
                lifetime = 20;
                return true;
            }
            case 18: initHold(); break;
            case 19: initDash(); break;
            case 20: {
                lifetime = 24;
                direction = -1;
                sprite = new SpriteSheet(171, 153, 84, 100, 54);
                GameScreen2.spawnEffect((short) 30, 0, x, owner.posY - owner.height / 2, 600, facing, source);
                y = owner.posY + 20;
            }
                break;
            case 21: case 33: case 176: lifetime = 8; break;
            case 22: case 98: startDefend(); break;
            case 23: {
                lifetime = 3;
                sprite = new SpriteSheet(20, 10, 10);
                timeLimit = 18;
                y -= 5;
                if (facing == 0) {
                    x -= 10;
                } else {
                    x += 10;
                }
                // The aim is computed after the position has been nudged 5 up and 10 sideways, so
                // it starts from the shifted point.
                aimAt(targetX - x, targetY - y, null);
                GameScreen2.spawnEffect((short) 3, 0, x, y, facing, source);
                // lastDelay keeps the timer as it stands after aiming, before the floor is
                // applied. The running timer is never below 5, but lastDelay may be.
                lastDelay = lifetime;
                if (lifetime < 5) lifetime = 5;
            }
                break;
            case 24: case 80: lifetime = 14; break;
            case 25: case 235: setupAttackFrames(); break;
            case 26: case 236: {
                setRandomOffset(10, 5, 10, true);
                lifetime = 20;
                sprite = new SpriteSheet(99, 32, 32);
                y = owner.posY;
                if (bonusEnabled) {
                }
            }
                break;
            case 27: initAim(); break;
            case 28: initDodge(); break;
            case 29: initHoming(); break;
            case 30: startRetreat(); break;
            case 31: case 55: case 56: case 191: case 223: case 313: initTurn(); break;
            case 32: initReturn(); break;
            case 34: case 35: initRush(); break;
            case 36: initRecoil(); break;
            case 39: initDrift(); break;
            case 40: initRise(); break;
            case 41: initPause(); break;
            case 42: {
                lifetime = 15;
                initLunge();
            }
                break;
            case 43: {
                lifetime = 20;
                initLunge();
            }
                break;
            case 45: initRelease(); break;
            case 46: {
                owner.lastX = owner.posX;
                owner.lastY = owner.posY;
                // Any item the owner is carrying is dropped when this state starts.
                if (owner.carriedItem != null) owner.carriedItem = null;
                GameScreen2.spawnEffect((short) 85, 0, x, y, 500, facing, source);
                paused = true;
                lifetime = 1;
                return true;
            }
            case 47: case 48: resetPosition(); break;
            case 52: case 189: case 221: case 311: initSummon(); break;
            case 54: initFlicker(); break;
            case 57: case 64: case 66: case 206: case 207: aimArrow(); break;
            case 58: fireOrb(); break;
            case 59: case 60: initBurst(); break;
            case 61: setupStunFrames(); break;
            case 62: setupDeathFrames(); break;
            case 63: case 190: case 222: case 312: castBarrage(); break;
            case 65: case 70: case 107: startTransform(); break;
            case 67: case 68: case 69: case 194: case 226: launchBolt(); break;
            case 71: case 145: case 146: case 147: case 148: initHurl(); break;
            case 72: case 92: initPounce(); break;
            case 73: case 74: initBite(); break;
            case 75: initSpit(); break;
            case 76: initStomp(); break;
            case 77: initCrush(); break;
            case 78: lifetime = 6; break;
            case 79: lifetime = 8; break;
            case 81: case 143: case 149: startLunge(); break;
            case 82: case 144: startDashAttack(); break;
            case 83: {
                lifetime = 16;
                if (owner.side == 0) {
                    facing = 0;
                } else {
                    facing = 2;
                }
            }
                break;
            case 84: case 181: case 213: case 272: startIdleStance(); break;
            case 85: case 182: case 214: case 273: initCurse(); break;
            case 86: case 183: case 215: initGuard(); break;
            case 87: case 184: case 216: initBlast(); break;
            case 88: {
                GameScreen2.spawnEffect((short) 30, 0, x, y - 30, 300, facing, source);
                lifetime = 8;
            }
                break;
            case 89: startRoar(); break;
            case 90: case 91: lifetime = 1; break;
            case 93: {
                targetY = target.posY;
                lifetime = 32;
                sprite = new SpriteSheet(8, 40, 47, 40, 47);
            }
                break;
            case 94: startSwoop(); break;
            case 95: startBackstep(); break;
            case 96: startSpinAttack(); break;
            case 97: startJump(); break;
            case 99: startWindup(); break;
            case 100: startPursuit(); break;
            case 101: startChase(); break;
            case 102: startStomp(); break;
            case 103: startLanding(); break;
            case 104: startPounce(); break;
            case 105: startKnockback(); break;
            case 106: startDropBombs(); break;
            case 108: startDualShot(); break;
            case 109: startSlide2(); break;
            case 110: startSlideBack(); break;
            case 111: startBurst(); break;
            case 112: {
                variant = 2;
                sprite = new SpriteSheet(140, 70, 70);
                if (facing == 0) {
                    x -= 20;
                } else {
                    x += 20;
                }
                lifetime = 15;
            }
                break;
            case 113: case 150: case 151: case 152: case 153: startHurtReact(); break;
            case 114: startFlinch(); break;
            case 115: startThrowStone(); break;
            case 116: startFireBreath(); break;
            case 117: startCharge2(); break;
            case 118: startCallAllies(); break;
            case 119: startRush(); break;
            case 120: startCircleAttack(); break;
            case 121: startSpit(); break;
            case 122: startLeap(); break;
            case 123: case 185: case 217: case 283: initLaunch(); break;
            case 124: case 186: case 218: startHover(); break;
            case 125: case 187: startRise(); break;
            case 126: case 192: startThrowSpear(); break;
            case 127: case 193: case 225: case 302: startSummon(); break;
            case 128: lifetime = 10; break;
            case 129: case 130: lifetime = 16; break;
            case 131: lifetime = 6; break;
            case 132: lifetime = 10; break;
            case 133: {
                sprite = new SpriteSheet(193, 25, 15);
                sprite2 = new SpriteSheet(68, 28, 44);
                lifetime = 15;
                timeLimit = 18;
            }
                break;
            case 134: case 135: {
                sprite = new SpriteSheet(193, 25, 15);
                sprite2 = new SpriteSheet(68, 28, 44);
                sprite3 = new SpriteSheet(194, 48, 34, 1);
                // Only state 135 gets a fourth sprite. State 134 shares the rest of the setup.
                if (typeId == 135) sprite4 = new SpriteSheet(30, 38, 38);
                lifetime = 20;
                timeLimit = 18;
            }
                break;
            case 136: {
                sprite = new SpriteSheet(183, 20, 54);
                sprite2 = new SpriteSheet(8, 40, 47, 40, 47);
                lifetime = 15;
                y = owner.posY;
            }
                break;
            case 137: case 138: {
                sprite = new SpriteSheet(183, 20, 54);
                sprite2 = new SpriteSheet(8, 40, 47, 40, 47);
                lifetime = 20;
                y = owner.posY;
            }
                break;
            case 139: {
                lifetime = 20;
                castBurst();
            }
                break;
            case 140: {
                lifetime = 40;
                castVolley();
            }
                break;
            case 141: fireBlade(); break;
            case 142: fireWave(); break;
            case 154: planJump(); break;
            case 155: startSlide(); break;
            case 156: lifetime = 33; break;
            case 157: initRoar(); break;
            case 158: case 177: startSlam(); break;
            case 159: startThrowAxe(); break;
            case 160: startChargeUp(); break;
            case 161: initGlow(); break;
            case 162: startWait(); break;
            case 164: case 227: startSpawnMinions(); break;
            case 165: {
                paused = true;
                facing = (byte) owner.side;
                // Two identical timed effects are spawned on purpose at the same spot and time.
                GameScreen2.spawnEffect((short) 85, 0, x, y, 900, facing, source);
                GameScreen2.spawnEffect((short) 85, 0, x, y, 900, facing, source);
                y = owner.posY;
                owner.lastX = owner.posX;
                owner.lastY = owner.posY;
                sprite = new SpriteSheet(101, 40, 47);
                lifetime = 40;
                return true;
            }
            case 166: {
                paused = true;
                facing = (byte) owner.side;
                y = owner.posY;
                owner.lastX = owner.posX;
                owner.lastY = owner.posY;
                sprite = new SpriteSheet(101, 40, 47);
                lifetime = 20;
                return true;
            }
            case 167: {
                sprite = new SpriteSheet(152, 25, 21);
                sprite2 = new SpriteSheet(201, 64, 50, 45, 35);
                sprite3 = new SpriteSheet(217, 39, 18);
                sprite4 = new SpriteSheet(92, 64, 126, 45, 89, 1);
                sprite5 = new SpriteSheet(218, 64, 64);
                x = owner.posX;
                y = owner.posY + 10;
                lifetime = 30;
                anchorX = x;
                anchorY = y;
                direction = -1;
            }
                break;
            case 168: {
                lifetime = 10;
                sprite = new SpriteSheet(255, 42, 50, 3);
                y = owner.posY;
            }
                break;
            case 169: case 237: {
                sprite = new SpriteSheet(240, 30, 73, 1);
                sprite2 = new SpriteSheet(241, 40, 27, 2);
                sprite3 = new SpriteSheet(104, 30, 30);
                sprite4 = new SpriteSheet(242, 49, 28, 2);
                sprite5 = new SpriteSheet(243, 36, 39);
                lifetime = 33;
                x = target.posX;
                y = target.posY;
                anchorY = 240;
            }
                break;
            case 170: case 238: {
                sprite = new SpriteSheet(244, 20, 37, 3);
                sprite2 = new SpriteSheet(152, 25, 21);
                sprite5 = new SpriteSheet(243, 36, 39);
                sprite3 = new SpriteSheet(240, 30, 73, 1);
                sprite4 = new SpriteSheet(241, 40, 27, 2);
                lifetime = 43;
                timeLimit = 30;
                if (bonusEnabled) {
                }
            }
                break;
            case 171: case 239: {
                y = target.posY;
                x = target.posX;
                sprite = new SpriteSheet(118, 62, 64, 47, 48);
                sprite2 = new SpriteSheet(174, 40, 40);
                sprite3 = new SpriteSheet(247, 49, 28);
                sprite4 = new SpriteSheet(254, 30, 40);
                timeLimit = 16;
                lifetime = 24;
            }
                break;
            case 172: case 240: {
                lifetime = 24;
                sprite = new SpriteSheet(254, 30, 40);
                if (bonusEnabled) {
                }
            }
                break;
            case 173: {
                lifetime = 8;
                sprite = new SpriteSheet(257, 15, 51);
                sprite2 = new SpriteSheet(3, 30, 50);
                timeLimit = 12;
                x += direction * 30;
            }
                break;
            case 174: {
                lifetime = 12;
                sprite = new SpriteSheet(219, 47, 7);
                timeLimit = 7;
            }
                break;
            case 175: {
                direction = -1;
                lifetime = 8;
                sprite = new SpriteSheet(258, 35, 28);
            }
                break;
            case 178: {
                sprite = new SpriteSheet(266, 80, 100, 64, 80, 2);
                sprite2 = new SpriteSheet(201, 64, 50, 45, 35);
                lifetime = 35;
                GameScreen2.spawnEffect((short) 30, 0, x, owner.posY - owner.height, 200, facing, source);
                x -= direction * 15;
                y = owner.posY;
                timeLimit = 10;
                subtype = -1;
            }
                break;
            case 179: case 241: {
                lifetime = 26;
                ItemStack ownedItem;
                // The first skill with itemId 2037 selects the alternate sprite set and subtype 1.
                // The loop stops at that match.
                if (owner.items != null) {
                    for (int i = 0; i < owner.items.size(); i++) {
                        ownedItem = (ItemStack) owner.items.get(i);
                        if (ownedItem.itemId == 2037) {
                            sprite = new SpriteSheet(267, 46, 53);
                            sprite2 = new SpriteSheet(270, 80, 47);
                            sprite3 = new SpriteSheet(271, 130, 80, 3);
                            sprite4 = new SpriteSheet(272, 50, 24);
                            if (typeId == 241) sprite5 = new SpriteSheet(224, 22, 28);
                            subtype = 1;
                            break;
                        }
                    }
                }
                // The default set and subtype 0 apply only when no main sprite was assigned before
                // this point. A sprite left over from earlier would suppress them.
                if (sprite == null) {
                    sprite = new SpriteSheet(10, 40, 47);
                    sprite2 = new SpriteSheet(260, 54, 54, 1);
                    subtype = 0;
                }
                // Only state 241 marks done. State 179 leaves it unchanged.
                if (typeId == 241) {
                    completed = 1;
                }
            }
                break;
            case 180: case 212: {
                lifetime = 20;
                if (owner.side == 0) {
                    facing = 0;
                } else {
                    facing = 2;
                }
                if (typeId == 212) {
                    sprite = new SpriteSheet(61, 24, 30);
                }
            }
                break;
            case 195: {
                sprite = new SpriteSheet(238, 30, 73);
                sprite2 = new SpriteSheet(195, 40, 27);
                lifetime = 20;
                GameScreen2.spawnEffect((short) 30, 0, x - direction * 20, owner.posY - owner.height / 2 - 5, 300, facing, source);
            }
                break;
            case 196: {
                sprite = new SpriteSheet(225, 24, 32);
                sprite2 = new SpriteSheet(286, 50, 100);
                sprite3 = new SpriteSheet(98, 78, 70);
                GameScreen2.spawnEffect((short) 30, 0, x, owner.posY - owner.height / 2, 800, facing, source);
                lifetime = 25;
            }
                break;
            case 197: {
                sprite = new SpriteSheet(287, 76, 27);
                lifetime = 8;
                x += direction * 20;
                y -= 10;
            }
                break;
            case 198: {
                sprite = new SpriteSheet(288, 30, 30);
                lifetime = 20;
                timeLimit = 12;
                x += direction * 25;
            }
                break;
            case 199: {
                sprite = new SpriteSheet(291, 47, 48);
                lifetime = 16;
                y = source.posY;
            }
                break;
            case 200: {
                facing = (byte) owner.side;
                direction = -1;
                if (facing == 2) direction = 1;
                sprite = new SpriteSheet(292, 78, 24);
                sprite2 = new SpriteSheet(293, 50, 14);
                lifetime = 16;
                timeLimit = 10;
                // The facing is re-derived from the owner's side here, so direction is recomputed
                // before it is used for the 30 offset.
                owner.locked = false;
                x += direction * 30;
                y -= 5;
                GameScreen2.spawnEffect((short) 30, 0, x, y, 800, facing, source);
            }
                break;
            case 201: {
                lifetime = 16;
                timeLimit = 10;
                GameScreen2.spawnEffect((short) 30, 0, x, y, 400, facing, source);
                y = owner.posY;
            }
                break;
            case 202: {
                sprite = new SpriteSheet(295, 34, 24);
                timeLimit = 12;
                GameScreen2.spawnEffect((short) 30, 0, x, owner.posY - owner.height - 10, 400, facing, source);
                lifetime = 16;
            }
                break;
            case 203: {
                sprite = new SpriteSheet(296, 36, 63);
                lifetime = 16;
                y = source.posY;
            }
                break;
            case 204: {
                lifetime = 26;
                sprite2 = new SpriteSheet(297, 83, 47);
                sprite3 = new SpriteSheet(272, 50, 24);
            }
                break;
            case 205: {
                sprite = new SpriteSheet(224, 22, 28);
                sprite2 = new SpriteSheet(32, 45, 45);
                lifetime = 60;
            }
                break;
            case 208: setupMoveFrames(); break;
            case 209: case 242: setupSkillFrames(); break;
            case 210: case 243: setupHitFrames(); break;
            case 211: case 244: fireWave2(); break;
            case 219: {
                sprite = new SpriteSheet(323, 92, 64);
                sprite2 = new SpriteSheet(183, 20, 54);
                lifetime = 26;
                GameScreen2.spawnEffect((short) 30, 0, x + direction * 15, y, 200, facing, source);
                // In the frame sequence, -1 entries act as gaps. The anchor stores the owner's
                // position when the stage starts.
                sequence = new int[]{-1, -1, -1, -1, -1, 0, 0, 1, 1, -1, 2, 2, 2, 4, 4, 5, 5, -1, 6, 6, 7, -1};
                anchorX = owner.posX;
                anchorY = owner.posY;
            }
                break;
            case 224: case 301: fireSpread2(); break;
            case 233: {
                sprite = new SpriteSheet(107, 50, 54);
                lifetime = 20;
            }
                break;
            case 245: case 251: {
                sprite = new SpriteSheet(357, 100, 100, 2);
                sprite2 = new SpriteSheet(358, 51, 22);
                lifetime = 22;
                x += direction * 30;
                // Each row is a group followed by x and y offsets. The groups run 0 to 3 with
                // three entries each.
                offsets3 = new int[][]{{0, 0, 0}, {0, 10, 0}, {0, 25, 0}, {1, 0, -15}, {1, 10, -5}, {1, 20, 5}, {2, 10, 0}, {2, 15, 5}, {2, 30, 15}, {3, 0, 0}, {3, 10, 0}, {3, 30, 0}};
            }
                break;
            case 246: case 253: {
                sprite = new SpriteSheet(351, 35, 62);
                sprite2 = new SpriteSheet(354, 40, 47);
                lifetime = 26;
                GameScreen2.spawnEffect((short) 30, 0, x, y, 400, facing, source);
            }
                break;
            case 247: case 254: {
                y = owner.posY - owner.height + 8;
                sprite = new SpriteSheet(352, 52, 15);
                sprite2 = new SpriteSheet(353, 9, 7);
                sprite3 = new SpriteSheet(355, 9, 10);
                sprite4 = new SpriteSheet(224, 22, 28);
                lifetime = 24;
                GameScreen2.spawnEffect((short) 30, 0, x, y, 400, facing, source);
                timeLimit = 140;
                // When the owner is within 32 of the target, it is moved a full 32 away. direction
                // << 5 equals direction * 32, so with direction 1 the owner's x drops by 32.
                if (MathUtils.abs(owner.posX - target.posX) < 32) {
                    owner.posX -= direction << 5;
                }
            }
                break;
            case 248: case 255: setupSprites(); break;
            case 249: case 252: {
                sprite = new SpriteSheet(357, 100, 100, 2);
                sprite2 = new SpriteSheet(359, 64, 64);
                sprite3 = new SpriteSheet(183, 20, 54);
                lifetime = 22;
                x += direction * 30;
                offsets3 = new int[][]{{0, 0, 0}, {0, 10, 0}, {0, 35, 0}, {1, 0, -15}, {1, 10, -5}, {1, 30, 5}, {2, 10, 0}, {2, 15, 5}, {2, 40, 15}, {3, 0, 0}, {3, 10, 0}, {3, 40, 0}};
            }
                break;
            case 250: spawnProjectiles(); break;
            case 266: fireSpread(); break;
            case 267: fireWhip(); break;
            case 268: case 269: initFreeze(); break;
            case 270: {
                variant = 2;
                sprite = new SpriteSheet(427, 4);
                if (facing == 0) {
                    x -= 20;
                } else {
                    x += 20;
                }
                lifetime = 15;
            }
                break;
            case 271: {
                lifetime = 15;
                if (owner.side == 0) {
                    facing = 0;
                } else {
                    facing = 2;
                }
                sprite = new SpriteSheet(61, 24, 30);
            }
                break;
            case 274: case 275: {
                lifetime = 15;
                sprite = new SpriteSheet(431, 2);
            }
                break;
            case 276: case 277: initShield(); break;
            case 278: case 279: spawnSwarm(); break;
            case 281: initRain(); break;
            case 282: {
                lifetime = 34;
                timeLimit = 12;
                sprite = new SpriteSheet(413, 91, 73);
                GameScreen2.spawnEffect((short) 30, 0, x, y, 300, facing, source);
                sprite2 = new SpriteSheet(415, 3);
            }
                break;
            case 291: {
                sprite = new SpriteSheet(323, 92, 64);
                sprite2 = new SpriteSheet(183, 20, 54);
                lifetime = 18;
                GameScreen2.spawnEffect((short) 30, 0, x + direction * 15, y, 200, facing, source);
                sequence = new int[]{4, 4, 5, 5, 4, 4, 5, 5, 4, 4, 5, 5, 4, 4, 5, 5, 6, 6, 6, -1};
                anchorX = owner.posX;
                anchorY = owner.posY;
            }
                break;
            case 292: {
                sprite = new SpriteSheet(323, 92, 64);
                sprite2 = new SpriteSheet(183, 20, 54);
                lifetime = 26;
                GameScreen2.spawnEffect((short) 30, 0, x + direction * 15, y, 200, facing, source);
                sequence = new int[]{4, 4, 5, 5, 4, 4, 5, 5, 4, 4, 5, 5, 6, 6, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1};
                anchorX = owner.posX;
                anchorY = owner.posY;
            }
                break;
            case 303: launchTwinShot(); break;
            case 400: {
                // For every listed member that can still be found, this spawns a marker and an
                // effect at its position and sets a random shake between 6 and 20. Hits are
                // resolved once afterwards.
                for (int i = 0; i < skillEntries.size(); i++) {
                    SkillData skillEntry = (SkillData) skillEntries.get(i);
                    if (skillEntry != null) {
                        Unit actor = Unit.find(skillEntry.code, skillEntry.level);
                        if (actor != null) {
                            GameScreen2.addEffectPlayer((short) 2, actor.posX, actor.posY);
                            Settings.shakeAmount = MathUtils.randomRange(6, 20);
                            GameScreen2.spawnEffect((short) 112, 0, actor.posX, actor.posY, facing, source);
                        }
                    }
                }
                resolveHits();
            }
                break;
            case 401: {
                direction = 1;
                // The stage jumps onto the target before the effects and the hit resolution, so
                // both happen at the target's spot.
                x = target.posX;
                y = target.posY;
                GameScreen2.addEffectPlayer((short) 4, x, y);
                GameScreen2.spawnEffect((short) 63, 0, x, y, facing, source);
                GameScreen2.spawnEffect((short) 110, 0, x, y, facing, source);
                Settings.shakeAmount = MathUtils.randomRange(1, 5);
                resolveHits();
            }
                break;
            case 10001: {
                sprite = new SpriteSheet(173, 70, 42, 50, 30);
                sprite2 = new SpriteSheet(172, 60, 43);
                x = owner.posX;
                y = owner.posY - owner.height / 2;
                direction = -1;
            }
                break;
            case 10002: {
                sprite = new SpriteSheet(76, 32, 70);
                sprite2 = new SpriteSheet(129, 40, 80);
                x = owner.posX;
                y = owner.posY;
                lifetime = 22;
            }
                break;
            case 10003: {
                sprite = new SpriteSheet(77, 64, 75, 43, 50);
                x = owner.posX;
                y = owner.posY - owner.height / 4;
            }
                break;
            case 10004: {
                sprite = new SpriteSheet(174, 40, 40);
                sprite2 = new SpriteSheet(26, 40, 40);
                x = owner.posX;
                y = owner.posY;
                lifetime = 30;
            }
                break;
            case 10005: {
                owner.faceDir = facing;
                x = owner.posX;
                y = owner.posY - owner.height / 2;
            }
                break;
            case 10006: case 10011: {
                sprite2 = new SpriteSheet(172, 60, 43);
                direction = -1;
            }
                break;
            case 10007: {
                sprite = new SpriteSheet(118, 62, 64, 47, 48);
                sprite2 = new SpriteSheet(173, 70, 42, 50, 30);
            }
                break;
            case 10008: {
                direction = -1;
                sprite = new SpriteSheet(175, 13, 11);
                owner.faceDir = facing;
                x = owner.posX;
                y = owner.posY - owner.height / 2;
            }
                break;
            case 10009: {
                owner.faceDir = facing;
                lifetime = 30;
            }
                break;
            case 10010: case 10013: {
                x = owner.posX;
                y = owner.posY - owner.height / 2;
                sprite = new SpriteSheet(178, 70, 65);
                variant = 2;
            }
                break;
            case 10012: startArcFire(); break;
            case 10015: startScatter(); break;
            case 10017: {
                owner.faceDir = facing;
                x = owner.posX;
                y = owner.posY - owner.height / 4;
                sprite = new SpriteSheet(180, 32, 63);
                variant = 3;
            }
                break;
            case 10018: {
                owner.faceDir = facing;
                x = owner.posX;
                y = owner.posY;
                sprite = new SpriteSheet(8, 40, 47, 40, 47);
            }
                break;
            case 10019: {
                owner.faceDir = facing;
                x = owner.posX;
                y = owner.posY;
                lifetime = 8;
            }
                break;
            case 10020: {
                owner.faceDir = facing;
                x = owner.posX;
                y = owner.posY - owner.height / 2;
                sprite = new SpriteSheet(189, 37, 62);
                variant = 3;
                direction = -1;
            }
                break;
            case 10021: case 10022: {
                owner.faceDir = facing;
                x = owner.posX;
                y = owner.posY - owner.height / 2;
                sprite = new SpriteSheet(181, 47, 63, 38, 51);
                variant = 3;
                direction = -1;
            }
                break;
            case 10023: lifetime = 4; break;
            case 10024: {
                faceTarget();
                owner.faceDir = facing;
                x = owner.posX;
                y = owner.posY - owner.height / 2;
                sprite = new SpriteSheet(181, 47, 63, 38, 51);
                sprite2 = new SpriteSheet(172, 60, 43);
                variant = 3;
                direction = -1;
            }
                break;
            case 10025: {
                faceTarget();
                owner.faceDir = facing;
                startDive();
            }
                break;
            case 10026: {
                x = owner.posX;
                y = owner.posY - owner.height / 2;
                sprite = new SpriteSheet(182, 56, 80, 40, 57);
                variant = 2;
                direction = -1;
            }
                break;
            case 10027: {
                // One aimed effect is spawned per child, 30 above it. Each uses the owner's
                // current aim angle and mode.
                for (int i = 0; i < children.size(); i++) {
                    Bullet childShot = (Bullet) children.get(i);
                    GameScreen2.spawnEffect((short) 22, 0, childShot.x, childShot.y - 30, owner.aimAngle, owner.mode, (byte) owner.faceDir, source);
                }
                lifetime = 10;
            }
                break;
            case 10028: {
                sprite4 = new SpriteSheet(242, 49, 28, 2);
                lifetime = 33;
                x = target.posX;
                y = target.posY;
                anchorY = 240;
                for (int i = 0; i < skillEntries.size(); i++) {
                    SkillData entry = (SkillData) skillEntries.get(i);
                    if (entry != null) {
                        // Each member receives three projectiles. Each starts about 200 above the
                        // stage, jittered by -10 to 10 vertically, with an x offset picked at
                        // random from offsets. The pick uses MathUtils.randomBelow(offsets.length - 1), so
                        // offsets must not be empty.
                        GameScreen2.spawnEffect(
                                (short) -1,
                                owner,
                                entry,
                                x + offsets[MathUtils.randomBelow(offsets.length - 1)],
                                y - 200 + MathUtils.randomSignedRange(-10, 10)
                        );
                        GameScreen2.spawnEffect(
                                (short) -1,
                                owner,
                                entry,
                                x + offsets[MathUtils.randomBelow(offsets.length - 1)],
                                y - 200 + MathUtils.randomSignedRange(-10, 10)
                        );
                        GameScreen2.spawnEffect(
                                (short) -1,
                                owner,
                                entry,
                                x + offsets[MathUtils.randomBelow(offsets.length - 1)],
                                y - 200 + MathUtils.randomSignedRange(-10, 10)
                        );
                    }
                }
                GameScreen2.spawnEffect((short) 112, 0, x, y + 10, facing, source);
            }
                break;
            case 10030: updateOrbiters(); break;
        }

        // When the owner is the world actor, freeze the listed actors or push close ones back
        if (owner == GameScreen2.game) {
            for (int i = 0; i < skillEntries.size(); i++) {
                SkillData skillEntry = (SkillData) skillEntries.get(i);
                if (skillEntry != null) {
                    Unit victim;
                    if (GameScreen2.gameMode == 1) {
                        victim = Unit.find(skillEntry.code, skillEntry.level);
                        if (victim != null) {
                            victim.frozen = true;
                        }
                    } else {
                        victim = Unit.find(skillEntry.code, skillEntry.level);
                        int diff;
                        // Only members in mode 1 that are closer than 32 on x are pushed.
                        if (victim != null && victim.mode == 1 && (diff = MathUtils.abs(owner.posX - victim.posX)) < 32) {
                            // Worked example with direction 1: a gap of 20 moves the member by 20
                            // - 32 + 10 = -2, and a gap of 0 moves it by -22.
                            victim.posX += direction * (diff - 32 + 10);
                            // The push speed shrinks as the gap grows and uses integer division. A
                            // gap of 20 gives (54 - 20) / 2 = 17, and a gap of 0 gives 27.
                            victim.pushX = (54 - diff) / 2 * direction;
                            // Members in action state 4 or 2, or with no hp left, get no
                            // knockback. Their push is cleared and their idle count is reset.
                            if (victim.actionState == 4 || victim.actionState == 2 || victim.hp <= 0) {
                                victim.pushX = 0;
                                victim.idleTicks = 0;
                            } else {
                                // Every other member is set to state 3 with its action timer
                                // restarted before onHit runs.
                                victim.actionState = 3;
                                victim.actionTimer = 0;
                                victim.onHit();
                            }
                        }
                    }
                }
            }
        }

        // Hits are applied only while the stage is not paused. Once no members remain, the stage
        // is marked finished and false is returned.
        if (!paused && !awaitingResult()) {
            applyDamage(skillEntries, owner, false);
            // applyDamage can remove members, so the size must be checked after the call, not before
            // it.
            if (skillEntries.size() == 0) {
                finished = true;
                return false;
            }
        }
        return true;
    }

// Sets up the sprites, timings and shots for the different variants of this actor.

    private static final int SHOT_WIDTH = 600;
    private static final byte STATE_INIT = 0;
    private static final byte STATE_MOVE = 1;
    private static final byte STATE_TACKLE = 2;
    private static final byte STATE_HIT = 3;
    private ObjectList projectiles = new ObjectList();
    private int motionX;
    private int motionY;

    private void initAngle() {
        // The random result 0..3 is matched against the state constants only for their values, so
        // each of the four outcomes picks one axis-aligned heading.
        switch (MathUtils.randomBelow(4)) {
            case STATE_INIT:
                angle = 90;
                break;
            case STATE_MOVE:
                angle = 270;
                break;
            case STATE_TACKLE:
                angle = 180;
                break;
            case STATE_HIT:
                angle = 0;
                break;
        }
        // Scale must be set before the two products below, which read it.
        scale = 4096;
        offsetX = 0;
        offsetY = 0;
        offsetZ = 0;
        // With scale 4096, the shift by 10 gives four times the unit vector: cos 0 times 4096
        // becomes 4096 only if MathUtils returns values scaled by 1024, so both components depend
        // on that table's scale.
        motionX = (scale * MathUtils.cos(angle)) >> 10;
        motionY = (scale * MathUtils.sin(angle)) >> 10;
    }

    private void spawnProjectiles() {
        sprite = new SpriteSheet(100, 15, 20);
        super.y = owner.posY - 55;

        // Stage 58 replaces the sheet and height chosen above, so these assignments must stay
        // after the defaults.
        if (owner.typeId == 58) {
            sprite = new SpriteSheet(366, 15, 20);
            super.y = owner.posY - 80;
        }

        holdTime = 20;

        for (int i = 0; i < skillEntries.size(); i++) {

            SkillData skillEntry;


            // Empty slots in the skill list are skipped rather than ending the loop.
            if ((skillEntry = (SkillData)skillEntries.get(i)) == null) continue;

            Unit victim = Unit.find(skillEntry.code, skillEntry.level);

            // A skill whose actor cannot be found fires no bullet.
            if (victim == null) {
                continue;
            }
            Bullet bullet = new Bullet(this.x, this.y);

            // Both shots aim at the middle of the target's height, not at its feet.
            spawnBullet(victim.posX- super.x, victim.posY - victim.height / 2- super.y,
                    bullet, this.x, this.y, victim.posX, victim.posY - victim.height / 2);
            bullet.frame = 0;

            // Facing stays 0 for targets at or to the left of this actor and becomes 2 only for
            // targets strictly to the right.
            if (victim.posX > super.x) {
                bullet.frame = 2;
            }
            projectiles.add(bullet);
        }
    }



    private void setupSprites() {
        sprite = new SpriteSheet(356, 40, 80);
        sprite2 = new SpriteSheet(183, 20, 54);
        targetY = target.posY;
        cooldown = 22;
    }

    private void setupAttackFrames() {
        cooldown = 20;
        super.y = owner.posY;
        sprite = new SpriteSheet(200, 54, 70, 40, 52);

        owner.highlighted = true;

        if (super.typeId == 235) {
            holdTime = 120;
            sprite2 = new SpriteSheet(118, 62, 64);
        }
    }

    private void fireSpread2() {
        sprite = new SpriteSheet(183, 20, 54);
        sprite2 = new SpriteSheet(330, 46, 49);

        offsets3 = new int[][]{
                {-5, -15}, {5, 15}, {15, -5},
                {-15, 5}, {-10, -10}, {10, 10}
        };
        super.y = owner.posY;

        cooldown = 18;

        holdTime = 24;

        if (super.typeId == 301) {

            // The anchor spreads instances apart by 30 units per slot; with slot 2 it lies 60 to
            // the right.
            anchorX = super.x + 30 * slot;

            sprite3 = new SpriteSheet(416, 4);

            // The horizontal offset is shared by both effects, which differ only in start height,
            // three quarters and half of the state's height.
            int dxToAnchor = anchorX - super.x;


            effects.add(spawnBullet(dxToAnchor, 0, new Bullet(),
                    super.x, super.y - owner.height / 4 * 3,
                    super.targetX, this.targetY));

            effects.add(spawnBullet(dxToAnchor, 0, new Bullet(),
                    super.x, super.y - owner.height / 2,
                    super.targetX, this.targetY));
        }
    }

    private void fireWave2() {
        sprite = new SpriteSheet(118, 62, 64);

        if (super.typeId == 244) {
            sprite2 = new SpriteSheet(138, 62, 64);
        }
        cooldown = 30;

        GameScreen2.spawnEffect((short) 30, 0, super.x + 10, owner.posY - owner.height / 2, SHOT_WIDTH, this.facing, this.source);

        GameScreen2.spawnEffect((short) 30, 0, super.x - 10, owner.posY - owner.height / 2, SHOT_WIDTH, this.facing, this.source);

        super.y = owner.posY;
    }

    private void setupHitFrames() {
        sprite = new SpriteSheet(310, 73, 59);
        sprite2 = new SpriteSheet(311, 149, 179);

        GameScreen2.spawnEffect((short) 30, 0, super.x + 10, (owner.posY - owner.height / 2), 400, this.facing, this.source);

        GameScreen2.spawnEffect((short) 30, 0, super.x - 10, (owner.posY - owner.height / 2), 400, this.facing, this.source);

        cooldown = 50;
        // The longer cooldown applies only when this actor's state is the world object itself.
        if (this.owner == GameScreen2.game)
            cooldown = 70;
    }

    private void setupSkillFrames() {
        sprite = new SpriteSheet(274, 23, 74, 3);

        this.variant = 0;

        // The visual offset of 12 per slot and the move of 24 per slot both use the anchor saved
        // before posX changes.
        this.offsetX = this.slot * 12;

        anchorX = super.x;

        GameScreen2.spawnEffect((short) 30, 0, super.x + this.slot * 20, (owner.posY - owner.height / 2), 400, this.facing, this.source);

        super.x = anchorX - this.slot * 24;

        cooldown = 20;

        if (this.owner.items != null) {
            for (int i = 0; i < this.owner.items.size(); i++) {
                ItemStack ownedItem;

                // The first entry with item 2040 selects variant 1; later entries are not checked.
                if ((ownedItem = (ItemStack) this.owner.items.get(i)).itemId == 2040) {
                    sprite2 = new SpriteSheet(273, 24, 24, 4);
                    variant = 1;
                    break;
                }
            }
        }

        // Frame sequence depends on whether item 2040 was found above
        if (this.variant == 0) {
            this.frameTable = new int[]{1, 0, 1, 0, 1, 0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        } else {
            this.frameTable = new int[]{1, 0, 1, 0, 1, 0, 0, 1, 2, 2, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4};
        }
        // The variant is passed with the extra shot, so it must be settled by the item search
        // above.
        if (super.typeId == 242) {
            GameScreen2.spawnEffect((short) 147, (byte) this.variant, super.x + this.slot * 120,
                    owner.posY - owner.height / 2, 400, this.facing, this.source);
        }
    }

    private void setupMoveFrames() {
        sprite = new SpriteSheet(100, 15, 20);
        holdTime = 20;
        this.y = owner.posY - 55;
        aimAt(super.targetX - this.x, this.targetY - this.y, null);
    }

    private void setupDeathFrames() {
        sprite = new SpriteSheet(118, 62, 64, 47, 48);
        targetY = target.posY + 5;
        burstCount = 2;
        cooldown = 8;
    }

    private void setupStunFrames() {

        holdTime = 16;

        sprite = new SpriteSheet(213, 15, 15);
        aimAt(super.targetX - super.x, this.targetY - super.y, null);
    }

/**
 * A boss actor whose drawing changes with its numeric state. Each state shows its own mix of the
 * body sprite, projectiles, effects and children, using the sprite sheets inherited from Actor.
 */

    /**
     * Per-frame attack data, indexed by frame / 2 in state 168. Columns 1 and 2 hold the x and y
     * offsets, so it needs at least six rows for frames 0 to 11.
     */
    /**
     * Offset pairs {x, y}. States 5 and 120 add them to the actor position, and state 5 scales the
     * x value by cellSize.
     */
    /**
     * Offset rows. States 224 and 301 read {x, y} pairs indexed by (frame - 2) / 2. States 245,
     * 249, 251 and 252 read {cell, x, y} triples.
     */
    /**
     * Frame count for which states 23, 57, 64, 66, 206 and 207 keep drawing their lead sprite.
     */
    /**
     * Active projectiles. Each state draws every entry as either a Particle or a Bullet, so the
     * list must only hold the type that the current state casts to.
     */
    /**
     * Secondary effect list. Like projectiles, its element type depends on the state: Particle in
     * most states, Bullet in 106, 281 and 301.
     */
    /**
     * Child bullets, drawn only by states 10006, 10007, 10011 and 10024.
     */
    /**
     * Angles stored alongside the other attack data. Nothing in this drawing code reads them.
     */
    /**
     * Extra body positions for state 303, which draws the form sprite three times: at the actor,
     * at leftHand using index as the form, and at pendingShot using burst as the form.
     */
    private Bullet leftHand;
    private Bullet pendingShot;
    private int index;

    // Draws the effects that belong to the current state.
    public final void paint(GfxContext painter)
    {
        // The whole switch sits in a catch-all, so any failure while drawing silently skips the
        // rest of this frame's effects instead of stopping the render loop. Such failures include
        // a bad cast, an array index past a table's end, or a null drawer or target. Because of
        // this, a state that draws part of its effects and then throws shows only that part.
        try
        {
            // Many states share one branch with another state number. Inside a shared branch,
            // checks on super.state pick out the variations, so adding a case label to a group
            // also changes what those checks see.
            switch (super.typeId)
            {
                // State -1 draws only projectiles. The animation advances one cell every two ticks
                // and wraps on sprite2's frame count.
                case -1:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        sprite2.drawFrame(particle.age / 2 % sprite2.frameCount, particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                // These states show only the looping body animation. frameDivisor slows it down,
                // for example frame 7 with a divisor of 2 and 3 frames gives cell 3 % 3 = 0.
                case 0:
                case 36:
                case 61:
                case 71:
                case 76:
                case 81:
                case 143:
                case 145:
                case 146:
                case 148:
                    sprite.drawFrame(phase / frameDivisor % sprite.frameCount, super.x, super.y, this.facing, 3, painter);
                    return;
                // Body animation plus particles. The particles advance one cell per tick and use
                // the actor's flip, unlike state -1.
                case 1:
                case 37:
                    sprite.drawFrame(phase / frameDivisor % sprite.frameCount, super.x, super.y, this.facing, 3, painter);
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        sprite2.drawFrame(particle.age % sprite2.frameCount, particle.x, particle.y, this.facing, 3, painter);
                    }
                    return;
                // The particle kind selects the cell directly, so kind must be a valid cell index
                // of sprite.
                case 2:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        sprite.drawAt(particle.kind, particle.x, particle.y, 0, 33, painter);
                    }
                    return;
                // Particle coordinates in this group are fixed-point, stored at 1000 times the
                // pixel value, hence the divisions by 1000 below.
                case 3:
                case 229:
                case 262:
                case 263:
                case 264:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle;
                        // Kind 0 uses sprite2 and any other kind uses sprite. Both run
                        // the same looping/closing split.
                        if ((particle = (Particle) projectiles.get(i)).kind == 0)
                        {
                            int offset = 0;
                            int frameIndex;
                            // While more than three ticks remain, the particle loops over its
                            // first cells. In the last three ticks it plays the final cells of the
                            // row. For example, with 6 columns, a duration of 20 and a tick of 18,
                            // the cell is 6 - 2 = 4. It reaches columns - 1 on the final tick.
                            if (particle.age < particle.duration - 3)
                            {
                                frameIndex = particle.age % 2;
                            }
                            else
                            {
                                frameIndex = sprite2.framesPerRow - (particle.duration - particle.age);
                            }
                            sprite2.drawOffset(frameIndex, particle.x / 1000, particle.y / 1000, 0, 3, painter);
                        }
                        else
                        {
                            int offset = 0;
                            int frameIndex;
                            if (particle.age < particle.duration - 3)
                            {
                                // facing offsets the three-cell loop, so neighbouring particles
                                // are not in step.
                                frameIndex = (particle.age + particle.facing) % 3;
                            }
                            else
                            {
                                frameIndex = sprite.framesPerRow - (particle.duration - particle.age);
                            }
                            sprite.drawOffset(frameIndex, particle.x / 1000, particle.y / 1000, 0, 3, painter);
                        }
                    }
                    // Effects of kind 0 and kind 1 are drawn. Any other kind is skipped.
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle;
                        if ((particle = (Particle) effects.get(i)).kind == 0)
                        {
                            sprite2.drawOffset(particle.age % sprite2.framesPerRow, particle.x, particle.y, 0, 3, painter);
                        }
                        else if (particle.kind == 1)
                        {
                            sprite3.drawOffset(particle.age / 2 % 3, particle.x, particle.y, 0, 33, painter);
                        }
                    }
                    // The frame windows overlap. During frames 13 to 23 only the shadow overlay
                    // shows. During frames 8 to 12 and 24 to 28 the sprite overlay shows instead,
                    // because the first window returns early.
                    if (phase >= 13 && phase <= 23)
                    {
                        sprite4.drawOffset(phase / 2 % 3, super.x, super.y + 8, 0, 33, painter);
                        return;
                    }
                    if (phase >= 8 && phase <= 28)
                    {
                        sprite.drawOffset(phase % 5, super.x, super.y + 3, 0, 33, painter);
                        return;
                    }
                    break;
                case 4:
                case 230:
                    // The bounds check keeps frames past the end of frameTable from indexing it. The
                    // effects below still draw on those frames.
                    if (phase >= 0 && phase < frameTable.length)
                    {
                        sprite3.drawFrame(frameTable[phase], super.x, super.y + 4, 0, 33, painter);
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle = (Particle) effects.get(i);
                        sprite4.drawFrame(particle.age / 2 % sprite4.frameCount, particle.x, particle.y, 0, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle;
                        // The facing field works here as a start delay: a particle stays hidden
                        // until its tick reaches it.
                        if ((particle = (Particle) projectiles.get(i)).age >= particle.facing)
                        {
                            if (particle.kind == 0)
                            {
                                sprite.drawFrame(0, particle.x, particle.y, 0, 3, painter);
                            }
                            else if (particle.kind == 1 && sprite.getImage() != null)
                            {
                                painter.drawRegion(sprite.getImage(), 0, 0, sprite.cellWidth, sprite.cellHeight - particle.palette, 0, particle.x, particle.y, 33);
                            }
                        }
                    }
                    return;
                case 5:
                case 231:
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle = (Particle) effects.get(i);
                        sprite4.drawFrame(particle.age / 2 % sprite4.frameCount, particle.x, particle.y, 0, 3, painter);
                    }
                    // Three consecutive windows show a staged attack: cell 0 for frames 10 to 15,
                    // cell 1 for frames 16 and 17, then tile cells 0 to 2 over frames 18 to 26 at
                    // three frames per cell. For example, frame 24 gives (24 - 18) / 3 = 2.
                    if (phase >= 10 && phase <= 15)
                    {
                        sprite.drawFrame(0, super.x + offsets2[0][0] * direction, super.y + offsets2[0][1], this.facing, 3, painter);
                    }
                    if (phase > 15 && phase <= 17)
                    {
                        sprite.drawFrame(1, super.x + offsets2[1][0] * direction, super.y + offsets2[1][1], this.facing, 3, painter);
                    }
                    if (phase > 17 && phase <= 26)
                    {
                        sprite2.drawFrame((phase - 18) / 3, super.x + offsets2[2][0] * direction, super.y + offsets2[2][1], this.facing, 3, painter);
                        return;
                    }
                    break;
                case 6:
                case 232:
                    if (phase >= 20 && phase <= 24)
                    {
                        sprite.drawFrame((phase - 30) / 2, super.x, super.y, this.facing, 3, painter);
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle;
                        // Kind 1 effects use shadow cells 3 to 5. Any other kind loops over
                        // sprite3.
                        if ((particle = (Particle) effects.get(i)).kind == 1)
                        {
                            sprite4.drawFrame(3 + particle.age % 3, particle.x, particle.y, 0, 3, painter);
                        }
                        else
                        {
                            sprite3.drawFrame(particle.age % sprite3.frameCount, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        // phase / 2 advances the bullet's cell at half the phase rate.
                        sprite2.drawFrame(bullet.frames / 2, bullet.x, bullet.y, this.facing, 3, painter);
                    }
                    return;
                case 7:
                case 141:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        drawSpriteAt(painter, sprite, bullet.frames, bullet.x, bullet.y);
                    }
                    return;
                case 9:
                case 53:
                case 163:
                    // The first three frames show the body wind-up by frame number. After that,
                    // only the projectiles are drawn.
                    if (phase < 3)
                    {
                        sprite.drawFrame(phase, super.x, super.y, this.facing, 3, painter);
                        return;
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        // variant selects the row of sprite2, and age loops over its columns.
                        // For example, with variant 1, 4 columns and an age of 6, the cell is 4 +
                        // 2 = 6.
                        sprite2.drawAt(variant * sprite2.framesPerRow + bullet.frames % sprite2.framesPerRow, bullet.x, bullet.y, 0, 3, painter);
                        // States 53 and 163 add a random flicker cell on each bullet, while state
                        // 9 does not.
                        if (super.typeId != 9)
                        {
                            sprite3.drawFrame(MathUtils.randomBelow(sprite3.frameCount), bullet.x, bullet.y, 0, 3, painter);
                        }
                    }
                    return;
                case 10:
                case 234:
                    // The target-bound overlays are drawn at owner's position only while the
                    // target check passes. The effects and projectiles below are drawn either way.
                    if (!checkTargetsInactive(1))
                    {
                        if (phase >= 7)
                        {
                            sprite.drawFrame((phase - 7) / 2, owner.posX, owner.posY, this.facing, 33, painter);
                        }
                        if (phase >= 7 && phase <= 16)
                        {
                            sprite2.drawFrame((phase - 11) / 2 % sprite2.frameCount, owner.posX, owner.posY - owner.gap + 5, this.facing, 33, painter);
                        }
                        if (phase >= 24 && phase <= 29)
                        {
                            sprite2.drawFrame((2 - (phase - 34)) / 2 % sprite2.frameCount, owner.posX, owner.posY - owner.gap + 5, this.facing, 33, painter);
                        }
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle;
                        if ((particle = (Particle) effects.get(i)).kind == 1)
                        {
                            sprite5.drawFrame(3 + particle.age % 3, particle.x, particle.y, 0, 3, painter);
                        }
                        else
                        {
                            sprite4.drawFrame(particle.age % sprite4.frameCount, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        sprite3.drawFrame(bullet.frames / 2 % sprite3.frameCount, bullet.x, bullet.y, this.facing, 3, painter);
                    }
                    return;
                case 11:
                    if (phase > 3 && phase < 12)
                    {
                        // targetX and targetY anchor the effect away from the actor. A random shadow
                        // cell adds flicker on each frame of the window from 4 to 11.
                        sprite3.drawAt(variant * sprite3.framesPerRow + phase % sprite3.framesPerRow, targetX, targetY, this.facing, 3, painter);
                        sprite4.drawFrame(MathUtils.randomBelow(sprite4.frameCount), targetX, targetY, this.facing, 3, painter);
                        sprite2.drawFrame(phase % sprite2.frameCount, super.x, super.y, 0, 33, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        sprite.drawFrame(bullet.frames % sprite.frameCount, bullet.x, bullet.y, 0, 33, painter);
                    }
                    return;
                case 12:
                case 49:
                case 50:
                case 188:
                case 220:
                case 293:
                    drawProjectiles(painter);
                    return;
                case 13:
                case 258:
                    if (!checkTargetsInactive(1))
                    {
                        if (phase >= 7 && phase <= 12)
                        {
                            sprite.drawFrame((phase - 7) / 2, owner.posX, owner.posY, this.facing, 33, painter);
                        }
                        if (phase >= 9 && phase <= 11)
                        {
                            sprite2.drawFrame((phase - 9) % sprite2.frameCount, owner.posX, owner.posY - owner.gap + 5, this.facing, 33, painter);
                        }
                        if (phase >= 18 && phase <= 20)
                        {
                            sprite2.drawFrame((2 - (phase - 18)) % sprite2.frameCount, owner.posX, owner.posY - owner.gap + 5, this.facing, 33, painter);
                        }
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        // State 13 draws a whole frame cell. State 258 crops the cell to a fixed
                        // height of 62 pixels.
                        if (super.typeId == 13)
                        {
                            sprite3.drawFrame(0, bullet.x, bullet.y, this.facing, 3, painter);
                        }
                        else if (sprite3.getImage() != null)
                        {
                            painter.drawRegion(sprite3.getImage(), 0, 0, sprite3.cellWidth, 62, 0, bullet.x, bullet.y, 33);
                        }
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle = (Particle) effects.get(i);
                        sprite4.drawFrame(particle.age % sprite4.frameCount, particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                case 16:
                case 51:
                    // Drawn only until lifetime is reached. The sprite null check makes
                    // the second layer optional for this group.
                    if (phase < lifetime)
                    {
                        sprite2.drawAt(variant * sprite2.framesPerRow + phase % sprite2.framesPerRow, super.x, super.y, this.facing, 3, painter);
                        if (sprite != null)
                        {
                            sprite.drawAt(variant * sprite.framesPerRow + MathUtils.randomBelow(sprite.framesPerRow), super.x, super.y, this.facing, 3, painter);
                            return;
                        }
                    }
                    break;
                case 18:
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle = (Particle) effects.get(i);
                        sprite2.drawFrame(particle.age / 2 % sprite2.frameCount, particle.x, particle.y, this.facing, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        // This state uses the actor's form as the transform, not its flip.
                        sprite.drawFrame(0, bullet.x, bullet.y, this.variant, 3, painter);
                    }
                    return;
                case 19:
                    // Shown at the target for frames 1 to 12, with a new cell every two frames.
                    if (!checkTargetsInactive(1) && phase >= 1 && phase <= 12)
                    {
                        sprite.drawFrame(phase / 2 % sprite.frameCount, owner.posX, owner.posY, 0, 33, painter);
                        return;
                    }
                    break;
                case 20:
                    if (phase >= 17 && phase <= 24)
                    {
                        sprite.drawFrame((phase - 17) / 2, super.x, super.y, this.facing, 33, painter);
                        return;
                    }
                    break;
                case 22:
                case 98:
                    if (!checkTargetsInactive(1))
                    {
                        // A short opening burst at the target during frames 0 to 4, then a second
                        // overlay during frames 10 to 14.
                        if (phase < 5)
                        {
                            sprite2.drawFrame(phase % sprite2.frameCount, owner.posX, owner.posY - owner.gap, 0, 33, painter);
                        }
                        if (phase >= 10 && phase <= 14)
                        {
                            sprite.drawFrame(phase % sprite.frameCount, owner.posX, owner.posY - owner.gap, 0, 33, painter);
                            return;
                        }
                    }
                    break;
                case 23:
                    if (phase < lastDelay)
                    {
                        sprite.drawFrame(3, super.x, super.y, 0, 3, painter);
                        return;
                    }
                    break;
                case 25:
                case 235:
                    drawCasterAuraWithParticles(painter);
                    return;
                case 26:
                case 236:
                    drawCasterAura(painter);
                    return;
                case 27:
                    // Alternates between the two sheets every two frames: a frame value of 0 or 1
                    // modulo 4 uses sprite, and 2 or 3 uses sprite2.
                    if (phase % 4 < 2)
                    {
                        drawSpriteAt(painter, sprite, this.variant, super.x, super.y);
                        return;
                    }
                    drawSpriteAt(painter, sprite2, this.variant, super.x, super.y);
                    return;
                case 28:
                    sprite.drawFrame(phase / 2 % sprite.frameCount, super.x, super.y, 0, 3, painter);
                    return;
                case 29:
                    sprite.drawFrame(phase % sprite.frameCount, owner.posX, owner.posY + 5, this.facing, 33, painter);
                    return;
                case 30:
                    // The body shows during the first three frames. After that, only the tile at
                    // the stored anchor point is drawn.
                    if (phase < 3)
                    {
                        sprite.drawFrame(phase / frameDivisor % sprite.frameCount, super.x, super.y, this.facing, 3, painter);
                        return;
                    }
                    sprite2.drawFrame(0, anchorX, anchorY, this.facing, 3, painter);
                    return;
                case 31:
                case 55:
                case 56:
                case 191:
                case 223:
                case 313:
                    // Same shape as states 16 and 51, but the optional second layer comes from
                    // sprite3, and projectiles are drawn as well.
                    if (phase < lifetime)
                    {
                        sprite2.drawAt(variant * sprite2.framesPerRow + phase % sprite2.framesPerRow, super.x, super.y, this.facing, 3, painter);
                        if (sprite3 != null)
                        {
                            sprite3.drawFrame(phase % sprite2.frameCount, super.x, super.y, this.facing, 3, painter);
                        }
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        sprite.drawFrame(bullet.frames % sprite.frameCount, bullet.x, bullet.y, this.facing, 3, painter);
                        if (sprite3 != null)
                        {
                            sprite3.drawFrame(bullet.frames % sprite3.frameCount, bullet.x, bullet.y, this.facing, 3, painter);
                        }
                    }
                    return;
                case 32:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle;
                        // Kind 0 draws a still cell. Any other kind animates on sprite2.
                        if ((particle = (Particle) projectiles.get(i)).kind == 0)
                        {
                            sprite.drawFrame(0, particle.x, particle.y, this.facing, 33, painter);
                        }
                        else
                        {
                            sprite2.drawFrame(particle.age / 2 % sprite2.frameCount, particle.x, particle.y, this.facing, 33, painter);
                        }
                    }
                    return;
                case 34:
                    // Frame 0 draws at the actor, half the owner height lower. Frame 1 draws
                    // at the owner position. Both need owner to be present.
                    if (phase <= 1 && owner != null)
                    {
                        if (phase == 0)
                        {
                            sprite2.drawFrame(phase, super.x, super.y + owner.height / 2, this.facing, 33, painter);
                        }
                        else
                        {
                            sprite2.drawFrame(phase, owner.posX, owner.posY, this.facing, 33, painter);
                        }
                    }
                    if (phase >= 7 && owner != null)
                    {
                        // The sprite sits 16 pixels to the side of the owner position: to the
                        // left when flip is 0 and to the right otherwise.
                        int offsetX = 16;
                        if (this.facing == 0)
                        {
                            offsetX = -16;
                        }
                        sprite.drawFrame(2, owner.posX + offsetX, owner.posY - owner.height / 2 + 2, this.facing, 3, painter);
                        return;
                    }
                    break;
                case 35:
                    if (phase == 0 && owner != null)
                    {
                        sprite2.drawFrame(0, super.x, super.y + owner.height / 2, this.facing, 33, painter);
                    }
                    if (phase >= 5 && owner != null)
                    {
                        int offsetX = 16;
                        if (this.facing == 0)
                        {
                            offsetX = -16;
                        }
                        sprite.drawFrame(2, owner.posX + offsetX, owner.posY - owner.height / 2 + 2, this.facing, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        sprite2.drawFrame(particle.age / 2, particle.x, particle.y, this.facing, 33, painter);
                    }
                    return;
                case 39:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        sprite.drawFrame(2, bullet.x, bullet.y, this.facing, 33, painter);
                    }
                    return;
                case 40:
                    // A beam made of three stacked rectangles, 6, 4 and 2 pixels high and centred
                    // on super.y. Each one is drawn over the previous one in a new colour. With
                    // flip 0 the beam runs from the actor to anchorX.
                    if (this.facing == 0)
                    {
                        painter.setColor(-820712);
                        painter.fillRect(super.x, super.y - 3, anchorX - super.x, 6);
                        painter.setColor(-791797);
                        painter.fillRect(super.x, super.y - 2, anchorX - super.x, 4);
                        painter.setColor(-1);
                        painter.fillRect(super.x, super.y - 1, anchorX - super.x, 2);
                        return;
                    }
                    painter.setColor(-820712);
                    painter.fillRect(anchorX, super.y - 3, super.x - anchorX, 6);
                    painter.setColor(-791797);
                    painter.fillRect(anchorX, super.y - 2, super.x - anchorX, 4);
                    painter.setColor(-1);
                    painter.fillRect(anchorX, super.y - 1, super.x - anchorX, 2);
                    return;
                case 45:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        sprite.drawFrame(1, bullet.x, bullet.y, bullet.frame, 3, painter);
                    }
                    return;
                case 52:
                case 189:
                case 221:
                case 311:
                    if (phase < lifetime)
                    {
                        sprite2.drawAt(variant * sprite2.framesPerRow + phase % sprite2.framesPerRow, super.x, super.y, this.facing, 3, painter);
                        // A random cell from 12 onwards. States 221 and 311 move it down by 4 half
                        // the time, which mixes in cells from the previous row.
                        int cell = 12 + MathUtils.randomBelow(sprite.framesPerRow);
                        if ((super.typeId == 221 || super.typeId == 311) && MathUtils.randomBelow(2) == 0)
                        {
                            cell -= 4;
                        }
                        sprite.drawAt(cell, super.x, super.y, this.facing, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        // Each kind steps four cells back from cell 12, and tick then moves along
                        // within that block. For example, kind 1 at tick 2 gives cell 12 - 4 + 2 =
                        // 10.
                        sprite.drawAt(12 - (particle.kind << 2) + particle.age, particle.x, particle.y, this.facing, 3, painter);
                    }
                    return;
                case 54:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet;
                        // Phase 0 bullets draw as still cells. Later phases use a three-cell loop
                        // that advances every two ticks.
                        if ((bullet = (Bullet) projectiles.get(i)).frames == 0)
                        {
                            sprite.drawFrame(0, bullet.x, bullet.y, bullet.frame, 3, painter);
                        }
                        else
                        {
                            sprite3.drawFrame(bullet.frames / 2 % 3, bullet.x, bullet.y, bullet.frame, 3, painter);
                        }
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle;
                        // Effects follow their owner's live position and disappear once the owner
                        // is dead or gone. palette is passed as the transform.
                        if ((particle = (Particle) effects.get(i)).owner != null && !particle.owner.isDead())
                        {
                            if (particle.kind == 0)
                            {
                                sprite.drawFrame(2, particle.owner.posX, particle.owner.posY - particle.owner.height / 2, particle.palette, 3, painter);
                            }
                            else if (particle.kind == 1)
                            {
                                sprite2.drawFrame(particle.age / 2 % sprite2.frameCount, particle.owner.posX, particle.owner.posY - particle.owner.height / 2 + 5, particle.palette, 33, painter);
                            }
                        }
                    }
                    return;
                case 57:
                case 64:
                case 66:
                    if (phase < lastDelay)
                    {
                        sprite.drawFrame(0, super.x, super.y, 0, 3, painter);
                        return;
                    }
                    break;
                case 58:
                    sprite.drawFrame(2, super.x, super.y, 0, 3, painter);
                    return;
                case 59:
                    if (!checkTargetsInactive(2))
                    {
                        // The target marker opens over frames 0 to 5 using cells 0 to 2. After
                        // that, cell 3 blinks, shown two frames out of four.
                        if (phase < 6)
                        {
                            sprite.drawFrame(phase / 2, target.posX, target.posY - target.height / 2, 0, 3, painter);
                            return;
                        }
                        if (phase % 4 < 2)
                        {
                            sprite.drawFrame(3, target.posX, target.posY - target.height / 2, 0, 3, painter);
                            return;
                        }
                    }
                    break;
                case 60:
                    if (!checkTargetsInactive(2))
                    {
                        // Same pattern as state 59 but with a longer opening: cells 4 to 6 over
                        // frames 0 to 8. After that, cell 7 shows three frames out of four.
                        if (phase < 9)
                        {
                            sprite.drawFrame(4 + phase / 3, target.posX, target.posY - target.height / 2, 0, 3, painter);
                            return;
                        }
                        if (phase % 4 < 3)
                        {
                            sprite.drawFrame(7, target.posX, target.posY - target.height / 2, 0, 3, painter);
                            return;
                        }
                    }
                    break;
                case 62:
                    // Drawn at the target point targetX/targetY, not at the actor's x/y.
                    sprite.drawFrame(phase / frameDivisor % sprite.frameCount, super.targetX, this.targetY, 0, 33, painter);
                    return;
                case 63:
                case 190:
                case 222:
                case 312:
                    // Two three-frame flashes, during frames 10 to 12 and frames 20 to 22. frame %
                    // 10 maps both onto cells 0 to 2.
                    if (phase >= 20 && phase < 23 || phase >= 10 && phase < 13)
                    {
                        sprite.drawFrame(phase % 10, super.x, super.y, this.facing, 3, painter);
                    }
                    // Only states 222 and 312 draw the shadow effects in this group.
                    if (super.typeId == 222 || super.typeId == 312)
                    {
                        for (int i = 0; i < effects.size(); i++)
                        {
                            Particle particle = (Particle) effects.get(i);
                            sprite4.drawFrame(particle.age / 2, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        sprite2.drawAt(variant * sprite2.framesPerRow + bullet.frames % sprite2.framesPerRow, bullet.x, bullet.y, 0, 3, painter);
                        sprite3.drawFrame(MathUtils.randomBelow(sprite3.frameCount), bullet.x, bullet.y, 0, 3, painter);
                    }
                    return;
                case 65:
                case 107:
                    if (phase < 4)
                    {
                        sprite.drawFrame(phase / 2, super.x, super.y, this.facing, 33, painter);
                        return;
                    }
                    break;
                case 67:
                case 68:
                case 69:
                case 194:
                case 226:
                    // The form sprite shows from frame 10 through lifetime inclusive.
                    if (phase >= 10 && phase <= lifetime)
                    {
                        drawSpriteAt(painter, sprite, this.variant, super.x, super.y);
                        return;
                    }
                    break;
                case 70:
                    // The first four frames show the wind-up on sprite, two frames per cell.
                    // After that, sprite2 loops.
                    if (phase < 4)
                    {
                        sprite.drawFrame(phase / 2, super.x, super.y, this.facing, 33, painter);
                        return;
                    }
                    sprite2.drawFrame(phase % sprite2.frameCount, super.x, super.y, this.facing, 33, painter);
                    return;
                case 72:
                case 92:
                    sprite.drawFrame(3, super.x, super.y, this.facing, 3, painter);
                    return;
                case 73:
                case 74:
                    if (phase < 2)
                    {
                        sprite.drawFrame(0, super.x, super.y, this.facing, 3, painter);
                        return;
                    }
                    break;
                case 75:
                    // The anchor tile shows only during the first two frames. The form sprite
                    // shows on every frame.
                    if (phase < 2)
                    {
                        sprite2.drawFrame(0, anchorX, anchorY, this.facing, 3, painter);
                    }
                    sprite.drawFrame(this.variant, super.x, super.y, this.facing, 3, painter);
                    return;
                case 77:
                {
                    int drawX = super.x;
                    int drawY = super.y;
                    // From frame 8 onwards, draws the body with a second tile 15 pixels below it.
                    if (phase > 7)
                    {
                        sprite.drawFrame(0, drawX, drawY, this.facing, 3, painter);
                        drawY += 15;
                        sprite2.drawFrame(0, drawX, drawY, this.facing, 3, painter);
                        return;
                    }
                    break;
                }
                case 82:
                case 144:
                    if (phase <= lifetime)
                    {
                        sprite.drawFrame(phase / frameDivisor % sprite.frameCount, super.x, super.y, this.facing, 3, painter);
                        return;
                    }
                    break;
                case 84:
                case 181:
                case 213:
                case 272:
                    drawQuickStrikeSequence(painter);
                    return;
                case 85:
                case 182:
                case 214:
                case 273:
                    drawStrikeSequence(painter);
                    return;
                case 86:
                case 157:
                case 183:
                case 215:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet;
                        int visibleHeight;
                        // A bullet grows upward in thirds of the frame height: at age 0 one third
                        // shows, at age 1 two thirds, and from age 2 the full cell. For example,
                        // with a frame height of 30, age 1 shows 20 pixels, starting 10 pixels
                        // down the cell. The age-selected row of the sheet supplies the source y
                        // offset.
                        if ((visibleHeight = (bullet = (Bullet) projectiles.get(i)).frames * sprite.cellHeight / 3 + sprite.cellHeight / 3) > sprite.cellHeight)
                        {
                            visibleHeight = sprite.cellHeight;
                        }
                        if (sprite.getImage() != null)
                        {
                            painter.drawRegion(sprite.getImage(), 0, sprite.cellHeight - visibleHeight + bullet.frames % sprite.frameCount * sprite.cellHeight, sprite.cellWidth, visibleHeight, 0, bullet.x, bullet.y, 33);
                        }
                    }
                    return;
                case 87:
                case 184:
                case 216:
                    // Four separate two-frame flashes at the owner position: frames 13–14,
                    // 23–24, 29–30 and 35–36. Each flash shows cells 0 and 1.
                    if (phase > 12 && phase < 15)
                    {
                        sprite.drawFrame(phase - 13, owner.posX, owner.posY - 10, this.facing, 33, painter);
                        return;
                    }
                    if (phase > 22 && phase < 25)
                    {
                        sprite.drawFrame(phase - 23, owner.posX, owner.posY - 10, this.facing, 33, painter);
                        return;
                    }
                    if (phase > 28 && phase < 31)
                    {
                        sprite.drawFrame(phase - 29, owner.posX, owner.posY - 10, this.facing, 33, painter);
                        return;
                    }
                    if (phase > 34 && phase < 37)
                    {
                        sprite.drawFrame(phase - 35, owner.posX, owner.posY - 10, this.facing, 33, painter);
                        return;
                    }
                    break;
                case 93:
                    if (phase > 2 && phase < 6)
                    {
                        sprite.drawFrame(phase - 3, owner.posX, owner.posY - 10, this.facing, 33, painter);
                    }
                    // 11 - frame plays the flash backwards: frame 9 gives cell 2, down to frame 11
                    // giving cell 0.
                    if (phase > 8 && phase < 12)
                    {
                        sprite.drawFrame(11 - phase, owner.posX, owner.posY - 10, this.facing, 33, painter);
                    }
                    if (phase > 26 && phase < 29)
                    {
                        sprite.drawFrame(phase - 27, owner.posX, owner.posY - 10, this.facing, 33, painter);
                        return;
                    }
                    break;
                case 94:
                    if (phase <= 3)
                    {
                        sprite.drawFrame(phase / 2, super.x, super.y, this.facing, 33, painter);
                    }
                    // The second half of the animation repeats cells 0 and 1, mirrored, by
                    // swapping flip between 0 and 2.
                    if (phase > 3 && phase <= 7)
                    {
                        sprite.drawFrame((phase - 4) / 2, super.x, super.y, this.facing == 0 ? 2 : 0, 33, painter);
                        return;
                    }
                    break;
                case 95:
                    if (phase < 2)
                    {
                        sprite.drawFrame(phase, super.x, super.y + 3, this.facing, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        sprite.drawFrame(bullet.frames, bullet.x, bullet.y, this.facing, 3, painter);
                    }
                    return;
                case 96:
                    drawBeam(painter);
                    return;
                case 97:
                    if (phase < 4)
                    {
                        sprite3.drawFrame(phase, super.x, super.y, this.facing, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet;
                        if ((bullet = (Bullet) projectiles.get(i)).frames == 0)
                        {
                            sprite.drawFrame(phase % sprite.frameCount, bullet.x, bullet.y, this.facing, 3, painter);
                        }
                        else
                        {
                            sprite2.drawFrame(phase % sprite2.frameCount, bullet.x, bullet.y, this.facing, 3, painter);
                        }
                    }
                    return;
                case 99:
                {
                    int step;
                    // step is always below 4. The frame < 8 test alone limits the effect to two
                    // rounds of four cells. Each cell is drawn twice, 20 pixels apart. The upper
                    // copy uses transform 1, or 3 when flip is 2.
                    if ((step = phase % 4) < 4 && phase < 8)
                    {
                        // Each step lifts the sprite by two pixels. For example, step 3 draws 6
                        // pixels higher than step 0.
                        sprite.drawFrame(step, super.x, super.y - (step << 1) + 5, this.facing, 3, painter);
                        int mirrored = 1;
                        if (this.facing == 2)
                        {
                            mirrored = 3;
                        }
                        sprite.drawFrame(step, super.x, super.y - (step << 1) - 15, mirrored, 3, painter);
                        return;
                    }
                    break;
                }
                case 100:
                    if (phase >= 5 && phase <= 11)
                    {
                        sprite.drawFrame(0, owner.posX, owner.posY, this.facing, 33, painter);
                        return;
                    }
                    break;
                case 101:
                    if (phase >= 6 && phase <= 15)
                    {
                        // Same paired drawing as state 99, but placed relative to the owner
                        // centre plus anchorX. Starting at frame 6, step runs 0 to 3 and then 0 to
                        // 3 again.
                        int step = (phase - 2) % 4;
                        sprite.drawFrame(step, owner.posX + anchorX, owner.posY - owner.height / 2 - (step << 1) + 5, this.facing, 3, painter);
                        int mirrored = 1;
                        if (this.facing == 2)
                        {
                            mirrored = 3;
                        }
                        sprite.drawFrame(step, owner.posX + anchorX, owner.posY - owner.height / 2 - (step << 1) - 15, mirrored, 3, painter);
                        return;
                    }
                    break;
                case 102:
                    if (phase < 4)
                    {
                        sprite3.drawFrame(phase, super.x, super.y, this.facing, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        sprite.drawFrame(bullet.frames % sprite.frameCount, bullet.x, bullet.y, this.facing, 3, painter);
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle = (Particle) effects.get(i);
                        sprite2.drawFrame((particle.age + particle.kind) % sprite2.frameCount, particle.x, particle.y, this.facing, 3, painter);
                    }
                    return;
                case 103:
                    if (phase < 4)
                    {
                        sprite2.drawFrame(0, super.x, super.y, this.facing, 33, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        byte transform = this.facing;
                        // Kind 2 particles are always drawn with transform 5, whatever the actor's
                        // flip is.
                        if (particle.kind == 2)
                        {
                            transform = 5;
                        }
                        sprite.drawFrame(particle.kind, particle.x, particle.y, transform, 3, painter);
                    }
                    return;
                case 104:
                    if (phase < 8 && phase % 2 == 1)
                    {
                        sprite2.drawFrame(0, super.x, super.y, this.facing, 33, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle;
                        // Kind 4 draws a tile cell. Otherwise kind 2 forces transform 5 and kind 3
                        // reuses cell 2. The particle's palette is used as the transform.
                        if ((particle = (Particle) projectiles.get(i)).kind == 4)
                        {
                            sprite2.drawFrame(0, particle.x, particle.y, this.facing, 33, painter);
                        }
                        else
                        {
                            int palette = particle.palette;
                            int kind = particle.kind;
                            if (particle.kind == 2)
                            {
                                palette = 5;
                            }
                            else if (particle.kind == 3)
                            {
                                kind = 2;
                            }
                            sprite.drawFrame(kind, particle.x, particle.y, palette, 3, painter);
                        }
                    }
                    return;
                case 106:
                    // Projectiles are always visible for the first 10 frames. After that, they
                    // blink, hidden when frame % 4 is 0 or 1.
                    if (phase < 10 || phase % 4 > 1)
                    {
                        for (int i = 0; i < projectiles.size(); i++)
                        {
                            Particle particle = (Particle) projectiles.get(i);
                            sprite.drawFrame((phase / 2 + particle.kind) % 3, particle.x, particle.y, this.facing, 3, painter);
                        }
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Bullet bullet = (Bullet) effects.get(i);
                        sprite.drawFrame((phase + bullet.frames) % 3, bullet.x, bullet.y - 4, this.facing, 3, painter);
                        if (bullet.frames % 2 == 0)
                        {
                            sprite2.drawFrame(0, bullet.x, bullet.y + 4, this.facing, 3, painter);
                        }
                    }
                    return;
                case 108:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        // palette works as a per-particle speed divisor here, so it must not be 0.
                        // For example, a kind of 1, a frame of 9 and a palette of 3 give (1 + 3) %
                        // frameCount.
                        sprite.drawFrame((particle.kind + phase / particle.palette) % sprite.frameCount, particle.x, particle.y, this.facing, 3, painter);
                    }
                    return;
                case 109:
                    drawSlide(painter);
                    return;
                case 110:
                    drawSlideWithParticles(painter);
                    return;
                case 111:
                    drawImpact(painter);
                    return;
                case 112:
                case 270:
                    sprite.drawFrame(phase / frameDivisor % sprite.frameCount, super.x, super.y, this.facing, 3, painter);
                    return;
                case 113:
                case 150:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        sprite.drawFrame(phase % sprite.frameCount, bullet.x, bullet.y, this.facing, 3, painter);
                    }
                    return;
                case 114:
                case 115:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        sprite.drawFrame(4, bullet.x, bullet.y, this.facing, 3, painter);
                    }
                    return;
                case 116:
                    if (phase >= 11 && phase <= 16)
                    {
                        sprite.drawFrame((phase - 11) / 3, super.x + anchorX, super.y, this.facing, 3, painter);
                        return;
                    }
                    if (phase >= 26 && phase <= 31)
                    {
                        sprite.drawFrame((phase - 26) / 3, super.x + anchorX, super.y, this.facing, 3, painter);
                        return;
                    }
                    break;
                case 117:
                    drawCasterBursts(painter);
                    return;
                case 118:
                    // With more than one monster present, the projectiles are drawn instead of the
                    // body.
                    if (skillEntries.size() > 1)
                    {
                        for (int i = 0; i < projectiles.size(); i++)
                        {
                            Particle particle = (Particle) projectiles.get(i);
                            sprite.drawFrame(particle.age / 2, particle.x, particle.y, particle.palette, 3, painter);
                        }
                        return;
                    }
                    sprite.drawFrame(phase / 2, super.x, super.y, this.facing, 3, painter);
                    return;
                case 119:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        sprite.drawFrame(0, bullet.x, bullet.y, bullet.frame, 3, painter);
                        sprite2.drawFrame(0, bullet.x, bullet.y + 30, bullet.frame, 3, painter);
                        // On even frames a random trail cell is drawn 25 pixels behind the bullet.
                        // Bullets whose dir is neither 0 nor 2 get no trail.
                        if (phase % 2 == 0)
                        {
                            if (bullet.frame == 0)
                            {
                                sprite3.drawFrame(MathUtils.randomBelow(2), bullet.x - 25, bullet.y, 0, 3, painter);
                            }
                            else if (bullet.frame == 2)
                            {
                                sprite3.drawFrame(MathUtils.randomBelow(2), bullet.x + 25, bullet.y, 2, 3, painter);
                            }
                        }
                    }
                    return;
                case 120:
                    if (phase <= 9)
                    {
                        // A three-step sequence. Up to frame 9 only the tile from offsets2 row 2
                        // shows. Frames 10–11 and 12–13 each pair a sprite with a tile, using rows
                        // 0/3 and then rows 1/4.
                        sprite2.drawFrame(0, super.x + offsets2[2][0], super.y + offsets2[2][1], this.facing, 3, painter);
                    }
                    else if (phase >= 10 && phase <= 11)
                    {
                        sprite.drawFrame(0, super.x + offsets2[0][0], super.y + offsets2[0][1], this.facing, 3, painter);
                        sprite2.drawFrame(1, super.x + offsets2[3][0], super.y + offsets2[3][1], this.facing, 3, painter);
                    }
                    else if (phase >= 12 && phase <= 13)
                    {
                        sprite.drawFrame(1, super.x + offsets2[1][0], super.y + offsets2[1][1], this.facing, 3, painter);
                        sprite2.drawFrame(2, super.x + offsets2[4][0], super.y + offsets2[4][1], this.facing, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        sprite3.drawFrame(particle.kind, particle.x, particle.y, this.facing, 33, painter);
                    }
                    return;
                case 121:
                    if (phase >= 13)
                    {
                        sprite.drawFrame(phase / 2 % sprite.frameCount, super.x, super.y, this.facing, 3, painter);
                        return;
                    }
                    break;
                case 122:
                    if (phase >= 16)
                    {
                        sprite.drawFrame(phase / 2 % sprite.frameCount, super.x, super.y, this.facing, 3, painter);
                        sprite2.drawFrame(phase / 2 % 2, anchorX, anchorY, this.facing, 0, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        sprite3.drawFrame(bullet.frames % sprite3.frameCount, bullet.x, bullet.y, this.facing, 33, painter);
                    }
                    return;
                case 123:
                case 185:
                case 217:
                case 283:
                    // Two short target flashes, during frames 9–11 and 24–26. The body and anchor
                    // tile are hidden between frames 12 and 25.
                    if (phase >= 9 && phase <= 11 || phase >= 24 && phase <= 26)
                    {
                        sprite5.drawFrame(0, owner.posX, owner.posY, this.facing, 33, painter);
                    }
                    if (phase <= 11 || phase >= 26)
                    {
                        // State 123 draws the body in place. States 185, 217 and 283 draw it five
                        // cells along the x axis, and states 217 and 283 also move two cells
                        // forward in the sheet.
                        if (super.typeId != 185 && super.typeId != 217 && super.typeId != 283)
                        {
                            sprite.drawFrame(phase / 2 % sprite.frameCount, super.x, super.y, this.facing, 3, painter);
                        }
                        else
                        {
                            int cell = phase / 2 % sprite.frameCount;
                            if (super.typeId == 217 || super.typeId == 283)
                            {
                                cell += 2;
                            }
                            sprite.drawAt(cell, super.x + direction * 5, super.y, this.facing, 3, painter);
                        }
                        sprite2.drawFrame(phase / 2 % 2, anchorX, anchorY, this.facing, 0, painter);
                    }
                    // State 283 draws projectiles as Bullets. The other states in the group treat
                    // them as Particles.
                    if (super.typeId == 283)
                    {
                        for (int i = 0; i < projectiles.size(); i++)
                        {
                            Bullet bullet = (Bullet) projectiles.get(i);
                            sprite3.drawFrame(bullet.frames % sprite3.frameCount, bullet.x, bullet.y, this.facing, 33, painter);
                        }
                        return;
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle;
                        // Each particle plays a three-cell shadow over ticks 0 to 5, and a
                        // three-cell overlay delayed by three ticks over ticks 3 to 8.
                        if ((particle = (Particle) projectiles.get(i)).age >= 3 && (particle.age - 3) / 2 < 3)
                        {
                            sprite3.drawFrame((particle.age - 3) / 2, particle.x, particle.y, this.facing, 3, painter);
                        }
                        if (particle.age / 2 < 3)
                        {
                            sprite4.drawFrame(particle.age / 2, particle.x, particle.y, this.facing, 3, painter);
                        }
                    }
                    return;
                case 124:
                case 186:
                case 218:
                    if (phase >= 0 && phase <= 5)
                    {
                        sprite.drawFrame(0, owner.posX, owner.posY - owner.gap, this.facing, 33, painter);
                        return;
                    }
                    break;
                case 125:
                case 162:
                case 187:
                    if (owner.visible)
                    {
                        sprite.drawFrame(0, owner.posX, owner.posY - owner.gap, this.facing, 33, painter);
                        return;
                    }
                    break;
                case 126:
                case 159:
                case 192:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        sprite.drawFrame(2, super.x, super.y, 0, 3, painter);
                    }
                    if (owner.visible)
                    {
                        sprite2.drawFrame(0, owner.posX, owner.posY - owner.gap, this.facing, 33, painter);
                        return;
                    }
                    break;
                case 127:
                case 193:
                case 225:
                case 302:
                    // Only state 302 draws the shadow, using its first projectile. The cell
                    // advances every three frames and stops at the last cell. The flip ^ 2 mirrors
                    // it against the actor.
                    if (super.typeId == 302 && phase > 2 && phase < 15)
                    {
                        Bullet bullet = (Bullet) projectiles.get(0);
                        sprite4.drawFrame(phase / 3 < sprite4.frameCount ? phase / 3 : sprite4.frameCount - 1, bullet.x, bullet.y, this.facing ^ 2, 3, painter);
                    }
                    if (phase >= 7 && phase <= 15)
                    {
                        sprite.drawFrame(phase / 2 % sprite.frameCount, owner.posX + direction * 40, owner.posY - owner.height / 2 - 10, this.facing, 3, painter);
                    }
                    if (phase >= 15)
                    {
                        sprite3.drawFrame(0, super.x, super.y + 50, this.facing, 3, painter);
                        // From frame 15, frameTable drives the tile cell with a new entry every two
                        // frames, wrapping on the map's length.
                        sprite2.drawFrame(frameTable[phase / 2 % frameTable.length], super.x, super.y, this.facing, 3, painter);
                        return;
                    }
                    break;
                case 133:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        sprite.drawFrame((bullet.frames + bullet.frames / 2) % sprite.frameCount, bullet.x + MathUtils.randomNonZero(3), bullet.y + MathUtils.randomNonZero(3), bullet.frame, 3, painter);
                    }
                    if (phase >= 2 && phase <= 4)
                    {
                        sprite2.drawFrame(phase - 7, super.x + direction * 17, super.y, this.facing == 2 ? 0 : 2, 3, painter);
                    }
                    if (phase >= 10 && phase <= 12)
                    {
                        sprite2.drawFrame(phase - 15, super.x + direction * 17, super.y, this.facing == 2 ? 0 : 2, 3, painter);
                        return;
                    }
                    break;
                case 134:
                case 135:
                    if (sprite4 != null)
                    {
                        for (int i = 0; i < effects.size(); i++)
                        {
                            Particle particle = (Particle) effects.get(i);
                            sprite4.drawFrame(1 + particle.age / 2, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet;
                        // Bullets with slice 1 draw a still sprite3 cell. The rest animate on
                        // sprite. Both jitter by up to 5 pixels on each draw.
                        if ((bullet = (Bullet) projectiles.get(i)).kind == 1)
                        {
                            sprite3.drawAt(bullet.frames % sprite3.frameCount, bullet.x + MathUtils.randomNonZero(5), bullet.y + MathUtils.randomNonZero(5), bullet.frame, 3, painter);
                        }
                        else
                        {
                            sprite.drawFrame((bullet.frames + bullet.frames / 2) % sprite.frameCount, bullet.x + MathUtils.randomNonZero(5), bullet.y + MathUtils.randomNonZero(5), bullet.frame, 3, painter);
                        }
                    }
                    if (phase >= 2 && phase <= 4)
                    {
                        sprite2.drawFrame(phase - 7, super.x + direction * 17, super.y, this.facing == 2 ? 0 : 2, 3, painter);
                    }
                    if (phase >= 5 && phase <= 7)
                    {
                        sprite2.drawFrame(phase - 15, super.x + direction * 17, super.y, this.facing == 2 ? 0 : 2, 3, painter);
                    }
                    if (!checkTargetsInactive(1) && phase >= 10 && phase <= 13)
                    {
                        sprite2.drawFrame(phase - 15, super.x + direction * 17, super.y - owner.gap, this.facing == 2 ? 0 : 2, 3, painter);
                        return;
                    }
                    break;
                case 136:
                    // Single-frame target flashes: tiles on frames 4, 10 and 14, and the sprite on
                    // frames 1, 3, 11 and 13.
                    if (phase == 4 || phase == 10 || phase == 14)
                    {
                        sprite2.drawFrame(0, owner.posX, owner.posY, this.facing, 33, painter);
                    }
                    if (phase != 1 && phase != 3 && phase != 11 && phase != 13)
                    {
                        break;
                    }
                    sprite.drawFrame(0, owner.posX, owner.posY, 0, 33, painter);
                    return;
                case 137:
                case 138:
                    if (phase == 2 || phase == 13 || phase == 18)
                    {
                        sprite2.drawFrame(0, owner.posX, owner.posY, this.facing, 33, painter);
                    }
                    if (phase != 3 && phase != 12 && phase != 19)
                    {
                        break;
                    }
                    sprite.drawFrame(0, owner.posX, owner.posY, 0, 33, painter);
                    return;
                case 139:
                    if (phase > 2 && phase < 16)
                    {
                        sprite3.drawAt(variant * sprite3.framesPerRow + phase % sprite3.framesPerRow, targetX, targetY, this.facing, 3, painter);
                        sprite4.drawFrame(MathUtils.randomBelow(sprite4.frameCount), targetX, targetY, this.facing, 3, painter);
                        sprite2.drawFrame(phase % sprite2.frameCount, super.x, super.y, 0, 33, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        sprite.drawFrame(bullet.frames % sprite.frameCount, bullet.x, bullet.y, 0, 33, painter);
                        sprite4.drawFrame(MathUtils.randomBelow(sprite4.frameCount), bullet.x + MathUtils.randomNonZero(10), bullet.y - MathUtils.randomBelow(10), 0, 33, painter);
                    }
                    return;
                case 140:
                    if (phase > 2 && phase < 18)
                    {
                        sprite3.drawAt(variant * sprite3.framesPerRow + phase % sprite3.framesPerRow, targetX, targetY, this.facing, 3, painter);
                        sprite4.drawFrame(MathUtils.randomBelow(sprite4.frameCount), targetX, targetY, this.facing, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        this.sprites[2].drawFrame(bullet.frames % this.sprites[2].frameCount, bullet.x, bullet.y, 0, 3, painter);
                    }
                    // During frames 32 to 36, three draws in four scatter one to five drops above
                    // the target.
                    if (phase >= 32 && phase <= 36 && !checkTargetsInactive(2) && MathUtils.randomBelow(4) != 0)
                    {
                        int count = MathUtils.randomRange(1, 5);
                        for (int i = 0; i < count; i++)
                        {
                            int dropX = MathUtils.randomRange(0, 25) + target.posX;
                            this.sprites[1].drawFrame(MathUtils.randomBelow(this.sprites[1].frameCount), dropX, target.posY - 70, 0, 0, painter);
                        }
                    }
                    // Above the target: cell 0 during frames 20–23 and 36–38, cell 1 during frames
                    // 24–27, and cell 2 during frames 28–35.
                    if (phase >= 20 && phase <= 38)
                    {
                        if (phase >= 24 && phase < 36)
                        {
                            if (phase < 28)
                            {
                                this.sprites[0].drawFrame(1, target.posX, target.posY - 60, 0, 33, painter);
                                return;
                            }
                            if (phase < 36)
                            {
                                this.sprites[0].drawFrame(2, target.posX, target.posY - 60, 0, 33, painter);
                                return;
                            }
                            break;
                        }
                        this.sprites[0].drawFrame(0, target.posX, target.posY - 60, 0, 33, painter);
                        return;
                    }
                    break;
                case 142:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        // Bullet coordinates here are stored at ten times the pixel value.
                        sprite.drawFrame((bullet.frames + phase) % sprite.frameCount, bullet.x / 10, bullet.y / 10, bullet.frame, 3, painter);
                    }
                    return;
                case 147:
                    sprite.drawFrame(5, super.x, super.y, this.facing, 3, painter);
                    return;
                case 149:
                {
                    int clampedFrame;
                    // Plays cells 0 to 2 and then holds on cell 2.
                    if ((clampedFrame = phase) > 2)
                    {
                        clampedFrame = 2;
                    }
                    sprite.drawFrame(clampedFrame, super.x, super.y, this.facing, 3, painter);
                    return;
                }
                case 151:
                case 152:
                case 153:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        // Each form owns three cells, and the animation alternates between the
                        // first two every two frames. For example, form 2 gives cells 6 and 7.
                        sprite.drawFrame(this.variant * 3 + phase / 2 % 2, bullet.x, bullet.y, this.facing, 3, painter);
                    }
                    return;
                case 154:
                    sprite.drawFrame(phase % sprite.frameCount, super.x, super.y, this.facing, 3, painter);
                    return;
                case 155:
                    if (phase < 2 || phase > 5)
                    {
                        sprite.drawFrame(phase % sprite.frameCount, super.x + targetX, super.y, this.facing, 3, painter);
                    }
                    // During frames 2 to 5 the tile overlay replaces the body. It skips one step
                    // after frame 3, so frames 2 to 5 give cells 0, 1, 1, 0.
                    if (phase < 6 && phase > 1)
                    {
                        sprite2.drawFrame((phase + (phase > 3 ? 1 : 0)) % 2, super.x + targetX, super.y, 0, 3, painter);
                        return;
                    }
                    break;
                case 158:
                case 177:
                    if (phase >= 20 && phase <= 25)
                    {
                        sprite.drawFrame(0, owner.posX, owner.posY - owner.gap, this.facing, 33, painter);
                        return;
                    }
                    break;
                case 160:
                    drawEffectList(painter);
                    return;
                case 161:
                    drawMessage(painter);
                    return;
                case 164:
                case 227:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle;
                        // Palette 0 draws from sprite and any other value from sprite2.
                        // kind is used as the cell.
                        if ((particle = (Particle) projectiles.get(i)).palette == 0)
                        {
                            sprite.drawFrame(particle.kind, particle.x, particle.y, this.facing, 3, painter);
                        }
                        else
                        {
                            sprite2.drawFrame(particle.kind, particle.x, particle.y, this.facing, 3, painter);
                        }
                    }
                    return;
                case 165:
                case 166:
                {
                    int step;
                    // Shows cells 0 and 1 for four frames, then hides for eight, in a twelve-frame
                    // cycle.
                    if ((step = phase / 2 % 6) < 2)
                    {
                        sprite.drawFrame(step, super.x, super.y, this.facing, 33, painter);
                        return;
                    }
                    break;
                }
                case 167:
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle = (Particle) effects.get(i);
                        sprite3.drawFrame(particle.kind, particle.x, particle.y, 0, 33, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        sprite4.drawAt(particle.age / 3, particle.x, particle.y, 0, 33, painter);
                    }
                    if (phase >= 4 && phase <= 5)
                    {
                        // The icon is drawn over two frames: at frame 4 it shows full height, and
                        // at frame 5 half height.
                        painter.drawRegion(sprite5.getImage(), 0, 0, sprite5.cellWidth, sprite5.cellHeight / (phase - 3), 0, anchorX, anchorY, 33);
                    }
                    if (phase > 4)
                    {
                        // In the last four frames before lifetime the cell counts down to 0. For
                        // example, with a limit of 20, frame 18 shows cell 2.
                        if (phase > lifetime - 4)
                        {
                            sprite3.drawFrame(lifetime - phase, anchorX, anchorY, 0, 33, painter);
                        }
                        else
                        {
                            sprite3.drawFrame(3, anchorX, anchorY, 0, 33, painter);
                        }
                    }
                    if (phase < 8)
                    {
                        sprite2.drawFrame(phase / 2, anchorX, anchorY, 0, 33, painter);
                        return;
                    }
                    break;
                case 168:
                    if (phase < 12)
                    {
                        int offsetX = attackFrames[phase / 2][1];
                        int offsetY = attackFrames[phase / 2][2];
                        int transform = 0;
                        // When the target faces the other way, both the sprite and its x offset
                        // are mirrored.
                        if (!checkTargetsInactive(1) && owner.mirrorMode == 2)
                        {
                            transform = 2;
                            offsetX = -attackFrames[phase / 2][1];
                        }
                        sprite.drawAt(phase / 2 % sprite.frameCount, super.x + offsetX, super.y + offsetY, transform, 3, painter);
                        return;
                    }
                    break;
                case 169:
                case 237:
                    if (phase <= 20 && !checkTargetsInactive(1))
                    {
                        sprite5.drawFrame(MathUtils.randomBelow(sprite5.frameCount), owner.posX, owner.posY - owner.height / 2 + 3, 0, 3, painter);
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        // Odd-indexed effects are drawn before the beam and even-indexed ones
                        // after it, so the beam sits between the two halves. Each effect is a tile
                        // plus four sprite segments stacked 73 pixels apart, each randomly
                        // mirrored.
                        if (i % 2 == 1)
                        {
                            Particle particle = (Particle) effects.get(i);
                            sprite2.drawAt(particle.kind * sprite2.framesPerRow + GameState.tick / 2 % sprite2.framesPerRow, particle.x / 10, particle.y / 10, 0, 3, painter);
                            for (int segment = 0; segment < 4; segment++)
                            {
                                sprite.drawAt(particle.kind * sprite.framesPerRow, particle.x / 10, particle.y / 10 - segment * 73, MathUtils.randomBelow(2) == 0 ? 0 : 2, 33, painter);
                            }
                        }
                    }
                    if (phase > 16)
                    {
                        // shimmer alternates between 0 and 2 each tick, which narrows and shifts
                        // the three inner rectangles.
                        int shimmer = GameState.tick % 2 << 1;
                        // With anchorY at 0 the beam touches the ground, so a base shadow is
                        // drawn. The beam is 360 pixels tall and rises by anchorY.
                        if (anchorY == 0)
                        {
                            sprite4.drawAt(GameState.tick / 3 % sprite4.frameCount, super.x, super.y + 7, 0, 3, painter);
                        }
                        painter.setColor(-16369695);
                        painter.fillRect(super.x - 20 - -4, super.y - 350 - anchorY, 32, 360);
                        painter.setColor(-16745233);
                        painter.fillRect(super.x - 18 - -4, super.y - 350 - anchorY, 28, 360);
                        painter.setColor(-5116164);
                        painter.fillRect(super.x - 16 - -4, super.y - 350 - anchorY, 24, 360);
                        painter.setColor(-16745233);
                        painter.fillRect(super.x - 14 - -4 + shimmer, super.y - 350 - anchorY, 20 - (shimmer << 1), 360);
                        painter.setColor(-5116164);
                        painter.fillRect(super.x - 12 - -4 + shimmer, super.y - 350 - anchorY, 16 - (shimmer << 1), 360);
                        painter.setColor(-262402);
                        painter.fillRect(super.x - 10 - -4 + shimmer, super.y - 350 - anchorY, 12 - (shimmer << 1), 360);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        sprite3.drawFrame(particle.age / 2, particle.x, particle.y, 0, 3, painter);
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        if (i % 2 == 0)
                        {
                            Particle particle = (Particle) effects.get(i);
                            sprite2.drawAt(particle.kind * sprite2.framesPerRow + GameState.tick / 2 % sprite2.framesPerRow, particle.x / 10, particle.y / 10, 0, 3, painter);
                            for (int segment = 0; segment < 4; segment++)
                            {
                                sprite.drawAt(particle.kind * sprite.framesPerRow, particle.x / 10, particle.y / 10 - segment * 73, MathUtils.randomBelow(2) == 0 ? 0 : 2, 33, painter);
                            }
                        }
                    }
                    return;
                case 170:
                case 238:
                    if (phase <= 20 && !checkTargetsInactive(1))
                    {
                        sprite5.drawFrame(MathUtils.randomBelow(sprite5.frameCount), owner.posX, owner.posY - owner.height / 2 + 3, 0, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        int transform = 0;
                        if (this.facing == 2)
                        {
                            transform = 2;
                        }
                        // Once age reaches limit, the bullet is drawn cropped to slice pixels high
                        // for eight more ticks, then disappears. In both phases it skips ticks
                        // where age % 5 is 2, which makes it flicker.
                        if (bullet.frames >= bullet.delay)
                        {
                            if (sprite.getImage() != null && bullet.frames % 5 != 2 && bullet.frames < bullet.delay + 8)
                            {
                                painter.drawRegion(sprite.getImage(), bullet.power * sprite.cellWidth, bullet.frames * sprite.cellHeight, sprite.cellWidth, bullet.kind, transform, bullet.x, bullet.y, 33);
                            }
                        }
                        else if (bullet.frames % 5 != 2)
                        {
                            sprite.drawAt(bullet.power * sprite.framesPerRow + bullet.frames, bullet.x, bullet.y, transform, 3, painter);
                        }
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle = (Particle) effects.get(i);
                        sprite4.drawAt(particle.kind * sprite4.framesPerRow + GameState.tick / 2 % sprite4.framesPerRow, particle.x / 10, particle.y / 10, 0, 3, painter);
                        for (int segment = 0; segment < 4; segment++)
                        {
                            sprite3.drawAt(particle.kind * sprite3.framesPerRow, particle.x / 10, particle.y / 10 - segment * 73, MathUtils.randomBelow(2) == 0 ? 0 : 2, 33, painter);
                        }
                    }
                    return;
                case 171:
                case 239:
                    // Frames 9 to 12 are left out of the overlay.
                    if (phase < 20 && !checkTargetsInactive(1) && (phase <= 8 || phase >= 13))
                    {
                        sprite4.drawFrame(phase / 2 % sprite4.frameCount, owner.posX, owner.posY + owner.gap, this.facing, 33, painter);
                    }
                    // Particles are split across two passes around the column. Kind 0 with facing
                    // of 2 or more, and kind 1 with facing 3, draw behind it. The rest draw in
                    // front. Both passes iterate in reverse, so earlier entries end up on top.
                    for (int i = projectiles.size() - 1; i >= 0; i--)
                    {
                        Particle particle;
                        if ((particle = (Particle) projectiles.get(i)).kind == 0 && particle.facing >= 2)
                        {
                            sprite.drawFrame(particle.age / 2 % sprite.frameCount, particle.x / 1000, particle.y / 1000, 0, 33, painter);
                        }
                        else if (particle.kind == 1 && particle.facing == 3)
                        {
                            sprite2.drawFrame(particle.age / 2 % sprite2.frameCount, particle.x / 1000, particle.y / 1000, 0, 33, painter);
                        }
                    }
                    if (phase > 6 && phase < lifetime)
                    {
                        int shimmer = GameState.tick % 2 << 1;
                        sprite3.drawFrame(GameState.tick / 3 % sprite3.frameCount, super.x, super.y - 3, 0, 3, painter);
                        painter.setColor(-54784);
                        // This column's height is anchorY, rising from super.y. An anchorY of 0
                        // gives zero-height rectangles.
                        painter.fillRect(super.x - 20 - -4, super.y - anchorY, 32, anchorY);
                        painter.setColor(-31744);
                        painter.fillRect(super.x - 18 - -4, super.y - anchorY, 28, anchorY);
                        painter.setColor(-12032);
                        painter.fillRect(super.x - 16 - -4, super.y - anchorY, 24, anchorY);
                        painter.setColor(-31744);
                        painter.fillRect(super.x - 14 - -4 + shimmer, super.y - anchorY, 20 - (shimmer << 1), anchorY);
                        painter.setColor(-12032);
                        painter.fillRect(super.x - 12 - -4 + shimmer, super.y - anchorY, 16 - (shimmer << 1), anchorY);
                        painter.setColor(-131);
                        painter.fillRect(super.x - 10 - -4 + shimmer, super.y - anchorY, 12 - (shimmer << 1), anchorY);
                    }
                    for (int i = projectiles.size() - 1; i >= 0; i--)
                    {
                        Particle particle;
                        if ((particle = (Particle) projectiles.get(i)).kind == 0 && particle.facing < 2)
                        {
                            sprite.drawFrame(particle.age / 2 % sprite.frameCount, particle.x / 1000, particle.y / 1000, 0, 33, painter);
                        }
                        else if (particle.kind == 1 && particle.facing != 3)
                        {
                            sprite2.drawFrame(particle.age / 2 % sprite2.frameCount, particle.x / 1000, particle.y / 1000, 0, 33, painter);
                        }
                    }
                    return;
                case 172:
                case 240:
                    if (phase < 20 && !checkTargetsInactive(1) && (phase <= 8 || phase >= 13))
                    {
                        sprite.drawFrame(phase / 2 % sprite.frameCount, owner.posX, owner.posY + owner.gap, this.facing, 33, painter);
                        return;
                    }
                    break;
                case 173:
                    drawHits(painter);
                    return;
                case 174:
                    if (phase >= 4 && phase <= lifetime && !checkTargetsInactive(1))
                    {
                        int cell = 1;
                        // Cell 0 shows during frames 4 and 5, and cell 1 from frame 6 up to
                        // lifetime.
                        if (phase < 6)
                        {
                            cell = 0;
                        }
                        sprite.drawFrame(cell, owner.posX + direction * 36, owner.posY - 25, owner.palette, 3, painter);
                        return;
                    }
                    break;
                case 175:
                    drawBackLayer(painter);
                    return;
                case 178:
                    drawEffects(painter);
                    return;
                case 179:
                case 241:
                    if (phase >= 1 && phase <= 2 || phase >= 24 && phase <= 25)
                    {
                        sprite.drawFrame(0, super.x + direction * 5, super.y, this.facing, 3, painter);
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle;
                        // The first effect pass draws only kind 0 effects. When form is 1, kind 1
                        // effects are drawn last, on top of the projectiles.
                        if ((particle = (Particle) effects.get(i)).kind == 0)
                        {
                            if (this.variant == 1)
                            {
                                sprite5.drawAt(particle.age / 2 % sprite5.frameCount, particle.x, particle.y, particle.palette, 3, painter);
                            }
                            else
                            {
                                sprite2.drawAt((particle.age + particle.kind) % sprite2.frameCount, particle.x, particle.y, particle.palette, 3, painter);
                            }
                        }
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        if (this.variant == 1)
                        {
                            sprite2.drawFrame(particle.age % sprite2.frameCount, particle.x, particle.y, particle.palette, 3, painter);
                            sprite4.drawFrame(0, particle.x, particle.y + 60, particle.palette, 3, painter);
                            if (particle.age % 2 == 0)
                            {
                                sprite3.drawAt(frameRow * sprite3.framesPerRow + particle.age / 3 % sprite3.framesPerRow, particle.x + direction * 10, particle.y + 5, particle.palette, 3, painter);
                            }
                        }
                        else
                        {
                            sprite2.drawAt(particle.age % sprite2.frameCount, particle.x, particle.y, particle.palette, 3, painter);
                        }
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle;
                        if ((particle = (Particle) effects.get(i)).kind == 1 && this.variant == 1)
                        {
                            sprite5.drawAt(particle.age / 2 % sprite5.frameCount, particle.x, particle.y, particle.palette, 3, painter);
                        }
                    }
                    return;
                case 195:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        for (int segment = 0; segment < 4; segment++)
                        {
                            // Particle coordinates are at ten times the pixel value. Four segments
                            // stack upward from 73 pixels above the particle, each randomly
                            // mirrored.
                            sprite.drawFrame(0, particle.x / 10, particle.y / 10 - 73 - segment * 73, MathUtils.randomBelow(2) << 1, 0, painter);
                        }
                        sprite2.drawFrame(particle.age / 2 % sprite2.frameCount, particle.x / 10 + 15, particle.y / 10 + 4, MathUtils.randomBelow(2) << 1, 33, painter);
                    }
                    return;
                case 196:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        sprite.drawFrame(particle.age % sprite.frameCount, particle.x, particle.y, this.facing, 3, painter);
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle;
                        if ((particle = (Particle) effects.get(i)).kind == 0)
                        {
                            sprite3.drawFrame(particle.age % sprite3.frameCount, particle.x, particle.y, this.facing, 3, painter);
                        }
                        else
                        {
                            // Kind 1 effects draw a mirrored pair 50 pixels apart, both 50 pixels
                            // above the particle.
                            sprite2.drawFrame(particle.age / 2 % sprite2.frameCount, particle.x - 50, particle.y - 50, 0, 0, painter);
                            sprite2.drawFrame(particle.age / 2 % sprite2.frameCount, particle.x, particle.y - 50, 2, 0, painter);
                        }
                    }
                    return;
                case 197:
                {
                    // The width grows by 15 pixels every two frames from 30, capped at 76. For
                    // example, frame 4 gives 60 and frame 6 would give 75. With flip 0 the region
                    // is pushed left by its width.
                    int width = 30 + phase / 2 * 15;
                    int shiftX = 0;
                    if (width > 76)
                    {
                        width = 76;
                    }
                    if (this.facing == 0)
                    {
                        shiftX = width;
                    }
                    if (sprite.getImage() != null)
                    {
                        painter.drawRegion(sprite.getImage(), 0, 0, width, 27, this.facing, super.x - shiftX, super.y - 13, 0);
                        return;
                    }
                    break;
                }
                case 198:
                    if (phase < 8)
                    {
                        sprite.drawFrame(phase / 4, super.x, super.y, this.facing, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        sprite.drawFrame(bullet.frames, bullet.x, bullet.y, 0, 3, painter);
                    }
                    return;
                case 199:
                    if (!checkTargetsInactive(1) && owner.visible)
                    {
                        sprite.drawFrame(0, super.x, super.y, this.facing, 33, painter);
                        return;
                    }
                    break;
                case 200:
                    if (phase < 20)
                    {
                        // The tile bobs by 3 pixels on a four-frame cycle: frames 0–1 sit 2 pixels
                        // lower and frames 2–3 sit 1 pixel higher.
                        sprite2.drawFrame(phase / 2 % sprite2.frameCount, super.x + 4 * direction, super.y - phase % 4 / 2 * 3 + 2, this.facing, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        sprite.drawFrame((bullet.frames + bullet.frames) % sprite.frameCount, bullet.x, bullet.y, this.facing, 3, painter);
                    }
                    return;
                case 202:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        sprite.drawFrame(bullet.frames / 2 % 2, bullet.x, bullet.y, 0, 3, painter);
                    }
                    if (!checkTargetsInactive(1))
                    {
                        // Before frame 10 the cell follows frame / 2, drawn above the target's
                        // head. Frames 10 and 11 switch to cell 2 at a side offset.
                        if (phase < 10)
                        {
                            sprite.drawFrame(phase / 2, super.x, owner.posY - owner.height - 15, 0, 3, painter);
                            return;
                        }
                        if (phase < 12)
                        {
                            sprite.drawFrame(2, super.x + direction * 20, owner.posY - owner.height / 2 - 20, 0, 3, painter);
                            return;
                        }
                    }
                    break;
                case 203:
                    if (!checkTargetsInactive(1) && owner.visible)
                    {
                        sprite.drawFrame(0, super.x, super.y, this.facing, 33, painter);
                        return;
                    }
                    break;
                case 204:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        sprite2.drawFrame(particle.age % sprite2.frameCount, particle.x, particle.y, particle.palette, 3, painter);
                        sprite3.drawFrame(0, particle.x, particle.y + 60, particle.palette, 3, painter);
                    }
                    return;
                case 205:
                    if (phase > 10 && phase <= lifetime)
                    {
                        sprite.drawFrame(0, super.x + anchorX / 1000, super.y + anchorY / 1000, 0, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        sprite.drawFrame(1 + particle.age / 3, particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                case 206:
                    if (phase < lastDelay)
                    {
                        drawSpriteAt(painter, sprite, this.variant, super.x, super.y);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        sprite2.drawFrame(particle.age / 2 % sprite2.frameCount, particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                case 207:
                    if (phase < lastDelay)
                    {
                        sprite.drawFrame(3, super.x, super.y, 0, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        sprite2.drawFrame(particle.age / 2 % sprite2.frameCount, particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                case 208:
                    drawHeader(painter);
                    return;
                case 209:
                case 242:
                    // Only state 242, during its first 10 frames, draws a mirrored copy of
                    // owner 120 cells along the x axis.
                    if (super.typeId == 242 && owner != null && phase < 11)
                    {
                        owner.drawAt(painter, owner.posX + direction * 120, owner.posY, owner.currentFrame, owner.palette == 0 ? 2 : 0, true);
                    }
                    if (this.variant == 1)
                    {
                        for (int i = 0; i < projectiles.size(); i++)
                        {
                            Particle particle = (Particle) projectiles.get(i);
                            // Form 1 also scatters random tile cells under each particle, but only
                            // when sprite2 has image data.
                            if (sprite2 != null && sprite2.image != null)
                            {
                                sprite2.drawAt(MathUtils.randomBelow(sprite2.framesPerRow), particle.x, particle.y, 0, 3, painter);
                            }
                            sprite.drawAt(6 + particle.kind, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                    else
                    {
                        for (int i = 0; i < projectiles.size(); i++)
                        {
                            Particle particle = (Particle) projectiles.get(i);
                            sprite.drawAt(6 + particle.kind, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                    if (phase < lifetime)
                    {
                        sprite.drawAt(6 + frameTable[phase], super.x, super.y, this.facing, 3, painter);
                        return;
                    }
                    break;
                case 210:
                case 243:
                    drawBanner(painter);
                    return;
                case 211:
                case 244:
                    drawMarkers(painter);
                    return;
                case 212:
                case 271:
                case 274:
                case 275:
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle = (Particle) effects.get(i);
                        sprite.drawFrame(particle.age % sprite.frameCount, particle.x, particle.y, 0, 3, painter);
                    }
                    return;
                case 219:
                case 292:
                    if (phase == 4)
                    {
                        sprite2.drawFrame(0, super.x, super.y, this.facing, 3, painter);
                    }
                    if (phase == 24)
                    {
                        sprite2.drawFrame(0, anchorX, anchorY, this.facing, 33, painter);
                    }
                    // A negative frameTable entry hides the sprite for that frame. The frame must
                    // stay within the map's length.
                    if (frameTable[phase] >= 0)
                    {
                        sprite.drawFrame(frameTable[phase], super.x, super.y + 5, this.facing, 33, painter);
                        return;
                    }
                    break;
                case 224:
                    if (phase == 1 || phase == 15)
                    {
                        sprite.drawFrame(0, super.x, super.y, 0, 33, painter);
                    }
                    if (owner.visible)
                    {
                        // This needs frame ≥ 2 and (frame - 2) / 2 inside offsets3 while owner
                        // is visible.
                        sprite2.drawFrame(phase / 2 % sprite2.frameCount, super.x + offsets3[(phase - 2) / 2][0], super.y + offsets3[(phase - 2) / 2][1], this.facing, 33, painter);
                        return;
                    }
                    break;
                case 228:
                case 259:
                case 260:
                case 261:
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle = (Particle) effects.get(i);
                        sprite3.drawOffset(particle.age, particle.x, particle.y, 0, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        sprite.drawOffset(particle.kind, particle.x, particle.y, 0, 33, painter);
                    }
                    if (!checkTargetsInactive(1) && phase >= 4 && phase <= 12)
                    {
                        sprite2.drawOffset(phase % sprite2.framesPerRow, owner.posX - direction * 20, owner.posY - owner.gap - 15, owner.palette, 3, painter);
                        return;
                    }
                    break;
                case 233:
                    return;
                case 245:
                case 251:
                    // The frame - 8 bound keeps the lookup inside offsets3 even if the table has
                    // fewer than 12 rows.
                    if (!checkTargetsInactive(1) && phase >= 8 && phase <= 19 && phase - 8 < offsets3.length)
                    {
                        sprite.drawAt(offsets3[phase - 8][0], owner.posX + direction * (offsets3[phase - 8][1] + 20),
                                owner.posY - owner.height / 2 - offsets3[phase - 8][2] - owner.gap, owner.palette, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        sprite2.drawFrame(particle.age / 2 % sprite2.frameCount, particle.x, particle.y, particle.palette, 3, painter);
                    }
                    return;
                case 246:
                case 253:
                    if (phase >= 10 && phase <= lifetime - 4 && phase % 3 != 2)
                    {
                        sprite2.drawFrame(phase / 2 % sprite2.frameCount, super.x, super.y + 3, this.facing, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle;
                        if ((particle = (Particle) projectiles.get(i)).kind == 0)
                        {
                            sprite.drawFrame(0, particle.x, particle.y, 0, 3, painter);
                        }
                        else if (particle.kind == 1)
                        {
                            if (sprite.getImage() != null)
                            {
                                painter.drawRegion(sprite.getImage(), 0, 0, sprite.cellWidth, sprite.cellHeight - particle.palette, 0, particle.x, particle.y, 33);
                            }
                        }
                        else if ((particle.kind == 2 || particle.kind == 3) && sprite.getImage() != null)
                        {
                            // Kinds 2 and 3 read from rows 1 and 2 of the sheet, cropped like kind
                            // 1.
                            painter.drawRegion(sprite.getImage(), 0, (particle.kind - 1) * sprite.cellHeight, sprite.cellWidth, sprite.cellHeight - particle.palette, 0, particle.x, particle.y, 33);
                        }
                    }
                    return;
                case 247:
                case 254:
                    if (phase >= 5 && phase <= 7)
                    {
                        if (sprite.getImage() != null)
                        {
                            // The region widens by a quarter of the frame each frame from 5 to 7,
                            // covering one to three quarters.
                            painter.drawRegion(sprite.getImage(), 0, 0, sprite.cellWidth / 4 * (phase - 4), sprite.cellHeight, this.facing, super.x, super.y, 3);
                        }
                        if (!checkTargetsInactive(1))
                        {
                            sprite3.drawFrame(0, super.x - direction * 10, owner.posY - owner.height + 10, this.facing, 3, painter);
                        }
                    }
                    if (phase == 7 || phase == 8 || phase == 14 || phase == 15)
                    {
                        sprite.drawFrame(phase / 2 % sprite.frameCount, super.x - direction * 14, super.y, this.facing, 3, painter);
                        if (!checkTargetsInactive(1))
                        {
                            sprite3.drawFrame(0, super.x - direction * 10, owner.posY - owner.height + 10, this.facing, 3, painter);
                        }
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        // State 254 adds random sparks before and after each bullet. Bullet
                        // coordinates are at ten times the pixel value.
                        if (super.typeId == 254 && MathUtils.randomBelow(2) == 0)
                        {
                            sprite4.drawFrame(MathUtils.randomBelow(5), bullet.x / 10 + MathUtils.randomNonZero(5) + direction * 5, bullet.y / 10 - 8, bullet.frame, 3, painter);
                        }
                        sprite.drawFrame(bullet.frames / 2 % sprite.frameCount, bullet.x / 10, bullet.y / 10, bullet.frame, 3, painter);
                        if (super.typeId == 254 && MathUtils.randomBelow(2) == 0)
                        {
                            sprite4.drawFrame(MathUtils.randomBelow(5), bullet.x / 10 + MathUtils.randomNonZero(5) + direction * 20, bullet.y / 10 - 8, bullet.frame, 3, painter);
                        }
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle;
                        // A duration of 5 marks the effects drawn with sprite4.
                        if ((particle = (Particle) effects.get(i)).duration == 5)
                        {
                            sprite4.drawFrame(particle.age % sprite4.frameCount, particle.x, particle.y, 0, 3, painter);
                        }
                        else
                        {
                            sprite2.drawFrame(particle.age % sprite2.frameCount, particle.x, particle.y, 0, 3, painter);
                        }
                    }
                    return;
                case 248:
                case 255:
                    if (!checkTargetsInactive(1))
                    {
                        if (phase == 5 || phase == 6 || phase == 10 || phase == 11 || phase == 14)
                        {
                            sprite2.drawFrame(0, owner.posX, owner.posY - owner.gap, 0, 33, painter);
                        }
                        if (phase >= 15 && phase <= 19)
                        {
                            sprite.drawFrame(phase / 2 % sprite.frameCount, owner.posX, owner.posY - owner.gap, 0, 33, painter);
                            return;
                        }
                    }
                    break;
                case 249:
                case 252:
                    if (!checkTargetsInactive(1) && (phase == 6 || phase == 8 || phase == 19 || phase == 21))
                    {
                        sprite3.drawFrame(0, owner.posX, owner.posY, 0, 33, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle;
                        // Each particle walks through offsets3 rows, with kind offsetting where it
                        // starts. facing scales the x offset, so it acts as a direction sign.
                        int row = ((particle = (Particle) projectiles.get(i)).age + particle.kind) % offsets3.length;
                        sprite2.drawAt(particle.age % sprite2.frameCount, particle.x, particle.y - particle.lift, particle.palette, 3, painter);
                        sprite.drawAt(offsets3[row][0], particle.x + particle.facing * (offsets3[row][1] + 20), particle.y - offsets3[row][2] - particle.lift, particle.palette, 3, painter);
                    }
                    return;
                case 250:
                    drawShots(painter);
                    return;
                case 266:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        // Bullets appear one at a time, four frames apart: bullet i shows once the
                        // frame passes 3 + 4i.
                        if (phase > 3 + (i << 2))
                        {
                            Bullet bullet = (Bullet) projectiles.get(i);
                            int transform = 0;
                            if (this.facing == 2)
                            {
                                transform = 2;
                            }
                            sprite.drawFrame(0, bullet.x, bullet.y, transform, 3, painter);
                        }
                    }
                    return;
                case 267:
                    if (phase > 2)
                    {
                        for (int i = 0; i < projectiles.size(); i++)
                        {
                            Bullet bullet = (Bullet) projectiles.get(i);
                            int transform = 0;
                            if (this.facing == 2)
                            {
                                transform = 2;
                            }
                            sprite.drawFrame(0, bullet.x, bullet.y - 5, transform, 3, painter);
                        }
                        return;
                    }
                    break;
                case 268:
                    if (phase >= 3 && phase <= 9 || phase >= 17 && phase <= 23)
                    {
                        sprite.drawFrame(0, anchorX, super.y + 3, 0, 3, painter);
                        return;
                    }
                    break;
                case 269:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        sprite.drawFrame(0, particle.x, particle.y, this.facing, 3, painter);
                    }
                    return;
                case 276:
                case 277:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet = (Bullet) projectiles.get(i);
                        sprite.drawFrame((bullet.frames + bullet.frames) % sprite.frameCount, bullet.x, bullet.y, this.facing, 3, painter);
                    }
                    return;
                case 278:
                case 279:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        // These positions are relative: x from the target and y from the actor.
                        // kind plus palette × 5 selects the cell.
                        sprite.drawAt(particle.kind + particle.palette * 5, target.posX + particle.x, super.y + particle.y, 0, 3, painter);
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle = (Particle) effects.get(i);
                        sprite2.drawAt(particle.kind + (particle.palette << 2), target.posX + particle.x, super.y + particle.y, 0, 3, painter);
                    }
                    return;
                case 281:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Bullet bullet;
                        int visibleHeight;
                        if ((visibleHeight = (bullet = (Bullet) projectiles.get(i)).frames * sprite.cellHeight / 3 + sprite.cellHeight / 3) > sprite.cellHeight)
                        {
                            visibleHeight = sprite.cellHeight;
                        }
                        if (sprite.getImage() != null)
                        {
                            painter.drawRegion(sprite.getImage(), 0, sprite.cellHeight - visibleHeight + bullet.frames % sprite.frameCount * sprite.cellHeight, sprite.cellWidth, visibleHeight, 0, bullet.x, bullet.y, 33);
                        }
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        if (phase > 8 + (i << 2))
                        {
                            Bullet bullet = (Bullet) effects.get(i);
                            int transform = 0;
                            if (this.facing == 2)
                            {
                                transform = 2;
                            }
                            sprite3.drawFrame(phase % sprite3.frameCount, bullet.x, bullet.y, transform, 3, painter);
                        }
                    }
                    return;
                case 282:
                    if (phase > 12 && phase < 15)
                    {
                        sprite.drawFrame(phase - 13, owner.posX, owner.posY - 10, this.facing, 33, painter);
                    }
                    else if (phase > 22 && phase < 25)
                    {
                        sprite.drawFrame(phase - 23, owner.posX, owner.posY - 10, this.facing, 33, painter);
                    }
                    else if (phase > 28 && phase < 31)
                    {
                        sprite.drawFrame(phase - 29, owner.posX, owner.posY - 10, this.facing, 33, painter);
                    }
                    else if (phase > 34 && phase < 37)
                    {
                        sprite.drawFrame(phase - 35, owner.posX, owner.posY - 10, this.facing, 33, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle;
                        int palette = (particle = (Particle) projectiles.get(i)).palette;
                        int kind = particle.kind;
                        if (particle.kind == 2)
                        {
                            palette = 5;
                        }
                        else if (particle.kind == 3)
                        {
                            kind = 2;
                        }
                        sprite2.drawFrame(kind, particle.x, particle.y, palette, 3, painter);
                    }
                    return;
                case 291:
                    if (phase == 4)
                    {
                        sprite2.drawFrame(0, anchorX, anchorY, this.facing, 33, painter);
                    }
                    // As in state 219, a negative map entry hides the sprite, here positioned 30
                    // cells to the side of the target.
                    if (frameTable[phase] >= 0)
                    {
                        sprite.drawFrame(frameTable[phase], target.posX - direction * 30, target.posY + 5, this.facing, 33, painter);
                        return;
                    }
                    break;
                case 301:
                    if (phase == 1 || phase == 15)
                    {
                        sprite.drawFrame(0, super.x, super.y, 0, 33, painter);
                    }
                    if (owner.visible)
                    {
                        sprite2.drawFrame(phase / 2 % sprite2.frameCount, super.x + offsets3[(phase - 2) / 2][0], super.y + offsets3[(phase - 2) / 2][1], this.facing, 33, painter);
                    }
                    for (int i = 0; i < effects.size(); i++)
                    {
                        // Effect i becomes visible once the frame passes 4i, so they appear one by
                        // one.
                        if (phase > i << 2)
                        {
                            Bullet bullet = (Bullet) effects.get(i);
                            int transform = 0;
                            if (this.facing == 0)
                            {
                                transform = 2;
                            }
                            sprite3.drawFrame(phase % sprite3.frameCount, bullet.x, bullet.y, transform, 3, painter);
                        }
                    }
                    return;
                case 303:
                    if (phase >= 10 && phase <= lifetime)
                    {
                        drawSpriteAt(painter, sprite, this.variant, super.x, super.y);
                        // leftHand and pendingShot must be set while this state is active.
                        drawSpriteAt(painter, sprite, index, leftHand.x, leftHand.y);
                        drawSpriteAt(painter, sprite, burst, pendingShot.x, pendingShot.y);
                        return;
                    }
                    break;
                case 401:
                    return;
                case 10001:
                    drawCounters(painter);
                    return;
                case 10002:
                    if (phase < 6)
                    {
                        sprite.drawFrame(phase % sprite.frameCount, super.x, super.y - owner.gap, this.facing, 33, painter);
                    }
                    if (phase >= 13 && phase <= 18)
                    {
                        sprite2.drawFrame(phase % sprite2.frameCount, owner.posX, owner.posY - owner.gap, this.facing, 33, painter);
                        return;
                    }
                    break;
                case 10003:
                    drawFrames(painter);
                    return;
                case 10004:
                    if (phase < 4)
                    {
                        sprite2.drawFrame(phase / 2 % sprite2.frameCount, super.x, super.y, this.facing, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        sprite.drawFrame(particle.age / 2 % sprite.frameCount, particle.x, particle.y, this.facing, 33, painter);
                    }
                    return;
                case 10006:
                case 10011:
                    for (int i = 0; i < children.size(); i++)
                    {
                        Bullet bullet = (Bullet) children.get(i);
                        // The same cell is drawn four times with transforms 0, 2, 1 and 3, a
                        // mirrored set, around a 3×3 marker at the bullet centre.
                        sprite2.drawFrame(bullet.frames + bullet.frames / 3 % 2, bullet.x, bullet.y, 0, 40, painter);
                        sprite2.drawFrame(bullet.frames + bullet.frames / 3 % 2, bullet.x, bullet.y, 2, 36, painter);
                        sprite2.drawFrame(bullet.frames + bullet.frames / 3 % 2, bullet.x, bullet.y, 1, 24, painter);
                        sprite2.drawFrame(bullet.frames + bullet.frames / 3 % 2, bullet.x, bullet.y, 3, 0, painter);
                        painter.setColor(0);
                        painter.fillRect(bullet.x - 1, bullet.y - 1, 3, 3);
                    }
                    return;
                case 10007:
                    for (int i = 0; i < children.size(); i++)
                    {
                        Bullet bullet = (Bullet) children.get(i);
                        sprite.drawFrame(bullet.frames / 2 % sprite.frameCount, bullet.x, bullet.y, this.facing, 33, painter);
                        sprite2.drawFrame(bullet.frames / 2 % sprite2.frameCount, bullet.x, bullet.y, this.facing, 3, painter);
                    }
                    return;
                case 10008:
                    for (int i = 0; i < effects.size(); i++)
                    {
                        Particle particle = (Particle) effects.get(i);
                        sprite.drawFrame(particle.kind, particle.x, particle.y, this.facing, 3, painter);
                    }
                    return;
                case 10010:
                case 10013:
                    // These states animate from the global Engine tick instead of the actor's
                    // frame, so they keep moving even if the frame is reset.
                    sprite.drawFrame(GameState.tick / frameDivisor % sprite.frameCount, owner.posX, owner.posY - owner.height / 2, this.facing, 3, painter);
                    return;
                case 10012:
                    if (phase <= lifetime)
                    {
                        // Only x is stored at 1000 times the pixel value here; anchorY is used as
                        // is.
                        sprite.drawFrame(1, anchorX / 1000, anchorY, this.facing, 3, painter);
                    }
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle;
                        (particle = (Particle) projectiles.get(i)).sprite.drawFrame(particle.age / 2, particle.x, particle.y, this.facing, 3, painter);
                    }
                    return;
                case 10015:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        sprite.drawFrame(particle.kind, owner.posX, owner.posY + particle.y, this.facing, 33, painter);
                    }
                    return;
                case 10017:
                    sprite.drawFrame(GameState.tick / frameDivisor % sprite.frameCount, owner.posX, owner.posY - owner.height / 4, this.facing, 3, painter);
                    return;
                case 10018:
                    for (int i = 0; i < projectiles.size(); i++)
                    {
                        Particle particle = (Particle) projectiles.get(i);
                        sprite.drawFrame(particle.kind, particle.x, particle.y, this.facing, 33, painter);
                    }
                    return;
                case 10020:
                case 10021:
                case 10022:
                case 10026:
                    sprite.drawFrame(GameState.tick / frameDivisor % sprite.frameCount, owner.posX, owner.posY - owner.height / 2, this.facing, 3, painter);
                    return;
                case 10024:
                    sprite.drawFrame(GameState.tick / frameDivisor % sprite.frameCount, owner.posX, owner.posY - owner.height / 2, this.facing, 3, painter);
                    for (int i = 0; i < children.size(); i++)
                    {
                        Bullet bullet = (Bullet) children.get(i);
                        sprite2.drawFrame(bullet.frames + bullet.frames / 3 % 2, bullet.x, bullet.y, 0, 40, painter);
                        sprite2.drawFrame(bullet.frames + bullet.frames / 3 % 2, bullet.x, bullet.y, 2, 36, painter);
                        sprite2.drawFrame(bullet.frames + bullet.frames / 3 % 2, bullet.x, bullet.y, 1, 24, painter);
                        sprite2.drawFrame(bullet.frames + bullet.frames / 3 % 2, bullet.x, bullet.y, 3, 0, painter);
                    }
                    return;
                case 10025:
                    sprite.drawFrame(phase / 2 % sprite.frameCount, super.x, super.y, this.facing, 3, painter);
                    return;
                case 10028:
                    if (phase > 16)
                    {
                        int offset = 0;
                        // The same stacked column as state 169, in its own colours, with no side
                        // effects.
                        int shimmer = GameState.tick % 2 << 1;
                        if (anchorY == 0)
                        {
                            sprite4.drawAt(GameState.tick / 3 % sprite4.frameCount, super.x, super.y + 7, 0, 3, painter);
                        }
                        painter.setColor(-15263716);
                        painter.fillRect(super.x - 20 - -4, super.y - 350 - anchorY, 32, 360);
                        painter.setColor(-14868960);
                        painter.fillRect(super.x - 18 - -4, super.y - 350 - anchorY, 28, 360);
                        painter.setColor(-9736336);
                        painter.fillRect(super.x - 16 - -4, super.y - 350 - anchorY, 24, 360);
                        painter.setColor(-14276565);
                        painter.fillRect(super.x - 14 - -4 + shimmer, super.y - 350 - anchorY, 20 - (shimmer << 1), 360);
                        painter.setColor(-7236459);
                        painter.fillRect(super.x - 12 - -4 + shimmer, super.y - 350 - anchorY, 16 - (shimmer << 1), 360);
                        painter.setColor(-262402);
                        painter.fillRect(super.x - 10 - -4 + shimmer, super.y - 350 - anchorY, 12 - (shimmer << 1), 360);
                        return;
                    }
                    break;
                case 10030:
                    return;
                default:
                    return;
            }
        }
        catch (Exception e)
        {
        }
    }

/**
 * Per-tick driver for a battle effect: the value of state picks the behaviour, and most branches
 * end by calling resolveHits once elapsed reaches duration.
 */


	private int variant;
	private int fixedY;
	private int burstCount;
	private int burstDelay;
	private Bullet rightHand;

	// Advances the current skill state by one tick.
	public final void update() {
		// While the shared GameState reports state2() or state 4, the skill is cut short and
		// resolved at once, before super.update() can advance any timers.
		if (owner != null && (owner.state2() || owner.state == 4)) {
			resolveHits();
			return;
		}
		// The parent update runs before the switch, so every branch below sees elapsed and the
		// other inherited fields already advanced for this tick.
		super.update();
		// Several state values share one branch; a state with no case, and states 233 and 401, do
		// nothing beyond the parent update.
		switch(typeId){
			case -1:{
				// The effect only steers and re-picks its angle while elapsed is below duration;
				// after that it stays put and waits for its projectiles to clear.
				if(phase < lifetime){
					this.steerTowardTarget();
					this.subtype = toDirection(this.angle);
				}
				// The strict greater-than means resolution waits at least one tick past duration
				// and also until every projectile has expired.
				if(projectiles.size() == 0 && phase > lifetime){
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
				if (this.phase == this.lifetime) {
					GameScreen2.spawnEffect((short) 108, 0, this.x, this.y + 10, facing, source);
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
				updateEntities();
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
				updateLightningCombo();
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
				updateTargetStrike();
				break;
			}
			case 17:
			case 165:
			case 166:{
				// These states only wait; on resolution GameState is hidden unless
				// checkTargetsInactive(1) reports the targets gone.
				if(phase >= lifetime){
					if(!checkTargetsInactive(1)) owner.visible = false;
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
				phaseEffectTimer();
				break;
			}
			case 21:
			case 33:
			case 176:{
				updateMeleeCombo();
				break;
			}
			case 22:
			case 98:{
				phaseApproach();
				break;
			}
			case 23:{
				phaseFlash();
				break;
			}
			case 24:
			case 80:{
				// Fires on ticks 2, 7 and 12 only; state 24 adds a second shot on the target,
				// while state 80 shares everything else.
				if(phase == 7 || phase == 2 ||phase == 12){
					if(!checkTargetsInactive(1)) owner.shielded = true;
					GameScreen2.spawnEffect((short)1, 0, targetX + MathUtils.randomNonZero(15), targetY + MathUtils.randomNonZero(15), facing, source);
					if(typeId == 24){
						if (!checkTargetsInactive(2)) {
							// The vertical offset lands somewhere between the target's feet and
							// three quarters of its height, plus 10 above; for height 40 that is
							// 10 to 40 units up.
							GameScreen2.spawnEffect((short) 4, 0, this.target.x + MathUtils.randomNonZero(15), this.target.y - MathUtils.randomRange(0, this.target.height / 4 * 3) - 10, this.facing, this.source);
						}
					}
				}
				if(phase >= lifetime){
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
				updateStageSeven2();
				break;
			}
			case 27:{
				if(phase >= lifetime){
					// The hit and the impact shot are skipped when checkTargetsInactive(2) is
					// true, but the skill still resolves.
					if(!checkTargetsInactive(2)){
						applyHit(0, target);
						GameScreen2.spawnEffect((short)36, 0, target.x, target.y - target.height/2, facing, source);
					}
					resolveHits();
				}
				break;
			}
			case 28:{
				if(phase >= lifetime){
					if(!checkTargetsInactive(2)){
						applyHit(0, target);
						// This overload of spawnEffect takes the target's offsetX and weight and a
						// null layer, unlike the six-argument calls elsewhere.
						GameScreen2.spawnEffect((short)102, variant, targetX, targetY, target.offsetX, target.weight, facing, null);
					}
					resolveHits();
				}
				break;
			}
			case 29:{
				updateCasterDash();
				break;
			}
			case 30:{
				if(phase >= lifetime){
					GameScreen2.spawnEffect((short)3, 0, x, y, facing, source);
					resolveHits();
				}
				break;
			}
			case 31:
			case 55:
			case 56:
			case 191:
			case 223:{
				updateSpawnShots();
				break;
			}
			case 32:{
				phaseWarning();
				break;
			}
			case 34:{
				updateThrow();
				break;
			}
			case 35:{
				flyAcrossAndBack();
				break;
			}
			case 36:{
				if(phase >= lifetime){
					applyHit(1, target);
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
				if(phase >= lifetime){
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
				updateMultiTargetVolley();
				break;
			}
			case 52:
			case 189:
			case 221:
			case 311:{
				updateChannelStrike();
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
				updateFinish();
				break;
			}
			case 59:
			case 60:
			case 62:{
				if(phase >= lifetime){
					resolveHits();
				}
				break;
			}
			case 61:{
				if(phase >= lifetime){
					GameScreen2.spawnEffect((short) 60, 2, this.targetX, this.targetY, facing, source);
					resolveHits();
				}
				break;
			}
			case 63:
			case 190:
			case 222:
			case 312:{
				updateWave();
				break;
			}
			case 64:
			case 66:{
				updateSummon();
				break;
			}
			case 65:{
				if(phase >= lifetime){
					setRandomOffset(3, 5, 10, false);
					GameScreen2.spawnEffect((short)35, 0, targetX, targetY, facing, source);
					GameScreen2.spawnEffect((short)21, 0, targetX, targetY, facing, source);
					GameScreen2.spawnEffect((short)107, 0, targetX, targetY, facing, source);
					applyHit(2, target);
					resolveHits();
				}
				break;
			}
			case 67:
			case 68:
			case 69:
			case 194:{
				updateBossAttackPhase();
				break;
			}
			case 70:{
				// On tick 4 the effect moves 20 units along dir and 10 up, spawns relative to its
				// base, and extends duration by 4 so the shift has time to play out.
				if(phase == 4){
					x += direction * 20;
					y -= 10;
					aimAt(targetX - x, targetY - y, null);
					lifetime += 4;
				}
				if(phase >= lifetime){
					GameScreen2.spawnEffect((short)4, 0, targetX + MathUtils.randomNonZero(15), targetY + MathUtils.randomNonZero(15), facing, source);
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
				if(phase >= lifetime){
					if(!checkTargetsInactive(1)) owner.shielded = true;
					GameScreen2.spawnEffect((short)1, 0, targetX + MathUtils.randomNonZero(15), targetY + MathUtils.randomNonZero(15), facing, source);
					resolveHits();
				}
				break;
			}
			case 73:
			case 78:{
				// Shots fire on ticks 0 and 5; state 79 below uses 0 and 6 instead.
				if(phase == 5||phase == 0){
					if(!checkTargetsInactive(1)) owner.shielded = true;
					GameScreen2.spawnEffect((short)1, 0, targetX + MathUtils.randomNonZero(15), targetY + MathUtils.randomNonZero(15), facing, source);
				}
				if(phase >= lifetime){
					resolveHits();
				}
				break;
			}
			case 74:{
				updateBossIntro();
				break;
			}
			case 76:{
				if(phase >= lifetime){
					GameScreen2.spawnEffect((short)8, 0, targetX, targetY, facing, source);
					resolveHits();
				}
				break;
			}
			case 77:{
				detonateBombs();
				break;
			}
			case 79:{
				if(phase == 6||phase == 0){
					if(!checkTargetsInactive(1)) owner.shielded = true;
					GameScreen2.spawnEffect((short)1, 0, targetX + MathUtils.randomNonZero(15), targetY + MathUtils.randomNonZero(15), facing, source);
				}
				if(phase >= lifetime){
					resolveHits();
				}
				break;
			}
			case 81:
			case 143:
			case 149:{
				swoopRight();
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
				updateChargedCombo();
				break;
			}
			case 84:
			case 181:
			case 213:
			case 272:{
				dashAcross();
				break;
			}
			case 85:
			case 182:{
				fireSpreadVolley();
				break;
			}
			case 86:
			case 183:
			case 215:{
				animateLaunchStrike();
				break;
			}
			case 87:
			case 184:
			case 216:{
				animateAerialCombo();
				break;
			}
			case 88:{
				finishTripleStrike();
				break;
			}
			case 89:{
				updateSpreadFire();
				break;
			}
			case 90:
			case 91:{
				if(phase > lifetime){
					GameScreen2.spawnEffect((short) 3, 0, targetX, targetY, facing, source);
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
				updateBulletVolley();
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
				if(phase == 2 || phase == 8) GameScreen2.spawnEffect((short)3, 0, targetX, targetY, facing, source);
				if(phase > lifetime){
					this.applyHit(0, target);
					resolveHits();
				}
				break;
			}
			case 100:{
				animateLaunchCombo();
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
				updateSpawnWavePhase();
				break;
			}
			case 105:
			case 107:{
				if(phase >= lifetime){
					setRandomOffset(3, 5, 10, false);
					GameScreen2.spawnEffect((short)35, 0, x, y , facing, source);
					applyHit(1, target);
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
				phaseCountdown();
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
				phaseFinale();
				break;
			}
			case 114:{
				updatePhaseI();
				break;
			}
			case 115:{
				phaseRingBurst();
				break;
			}
			case 116:{
				updateAttackB();
				break;
			}
			case 117:{
				updateRetreat();
				break;
			}
			case 118:{
				phaseEnd();
				break;
			}
			case 119:{
				phaseTargetSeek();
				break;
			}
			case 120:{
				phaseVolley();
				break;
			}
			case 121:{
				updateBossCycle();
				break;
			}
			case 122:{
				phaseFade();
				break;
			}
			case 123:
			case 185:
			case 217:{
				updateLevelA();
				break;
			}
			case 124:
			case 186:
			case 218:{
				updateTripleStrike();
				break;
			}
			case 125:
			case 187:{
				updateComboAttack();
				break;
			}
			case 126:
			case 192:{
				updateTeleportVolleyAlt();
				break;
			}
			case 127:
			case 193:
			case 225:{
				updateAttackA();
				break;
			}
			case 128:{
				if(phase == 0||phase == 8){
					GameScreen2.spawnEffect((short) 8, 0, targetX+ MathUtils.randomNonZero(15), targetY + MathUtils.randomNonZero(15), facing, source);
				}
				if(phase >= lifetime){
					resolveHits();
				}
				break;
			}
			case 129:
			case 130:{
				if(phase == 0||phase == 8|| phase == 14){
					GameScreen2.spawnEffect((short) 8, 0, targetX+ MathUtils.randomNonZero(15), targetY + MathUtils.randomNonZero(15), facing, source);
				}
				if(phase >= lifetime){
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
				updateBulletsWithSparks();
				break;
			}
			case 136:{
				phaseBounce();
				break;
			}
			case 137:
			case 138:{
				updateAnimTwo();
				break;
			}
			case 139:{
				rainShots();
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
				phaseSpray();
				break;
			}
			case 156:{
				phaseRowSpawn();
				break;
			}
			case 157:{
				updateStageEleven();
				break;
			}
			case 158:
			case 177:{
				updateLaunchAttack();
				break;
			}
			case 159:{
				updateLunge();
				break;
			}
			case 160:{
				updateSparkCombo();
				break;
			}
			case 161:{
				phaseAging();
				break;
			}
			case 162:{
				updateStageEight();
				break;
			}
			case 164:
			case 227:{
				// Each particle cycles through the primary or secondary animation by kind and
				// wraps to frame 0 at that animation's frameCount.
				for(int i = 0; i < projectiles.size(); i++) {
					Particle particle = (Particle) projectiles.get(i);
					particle.update();
					particle.state++;
					if (particle.kind == 0) {
						if(particle.state >= sprite.frameCount) {
							particle.state = 0;
						}
					}
					else if (particle.state >= sprite2.frameCount){
						particle.state = 0;
					}
					if (particle.age >= particle.lifetime) {
						// Each expiring particle lands a hit on the target with a one-in-two
						// chance.
						if (MathUtils.randomBelow(2) == 1) {
							this.applyHit(0, target);
						}
						this.projectiles.remove(particle);
						--i;
					}
				}
				// New particles spawn every third tick and stop 5 ticks before duration, so the
				// last ones can expire before the end check.
				if (phase <= lifetime - 5) {
					if (phase % 3 == 0) {
						Particle emitted = new Particle();
						emitted.x = this.x + this.direction * 15;
						emitted.y = this.y;
						emitted.vx = direction * (5 + MathUtils.randomBelow(2));
						// For state 227 vx is rolled a second time with the same formula, so both
						// states end with the same range of speed.
						if(typeId == 227){
							emitted.vx = direction * (5 + MathUtils.randomBelow(2));
						}
						emitted.vy = MathUtils.randomNonZero(2);
						emitted.lifetime = 6 + MathUtils.randomBelow(3);
						// About one particle in three gets kind 0 and uses the primary animation;
						// the rest use the secondary.
						emitted.kind = (MathUtils.randomBelow(3) == 0) ? 0 : 1;
						projectiles.add(emitted);
						if(MathUtils.randomBelow(2) == 0){
							if(!checkTargetsInactive(2)) GameScreen2.spawnEffect((short)108, 1, target.x, target.y - target.height/2, facing, source);
						}
					}
				}
				// Resolution waits for both the timer and an empty projectile list, so late
				// particles still get to land.
				if (this.phase >= this.lifetime && this.projectiles.size() == 0) {
					this.resolveHits();
				}
				break;
			}
			case 167:{
				updateStageTwoB();
				break;
			}
			case 168:{
				updateWarmup();
				break;
			}
			case 169:
			case 237:{
				updateExplosions();
				break;
			}
			case 170:
			case 238:{
				updateSpawnGroup();
				break;
			}
			case 171:
			case 239:{
				spawnAttacks();
				break;
			}
			case 172:
			case 240:{
				updateStageNine();
				break;
			}
			case 173:{
				updateStageFour2();
				break;
			}
			case 174:{
				updateStageFive2();
				break;
			}
			case 175:{
				updateStageFourteen();
				break;
			}
			case 178:{
				updateStageTwelve();
				break;
			}
			case 179:
			case 241:{
				updateStageFifteen();
				break;
			}
			case 195:{
				updateStageSixteen();
				break;
			}
			case 196:{
				updateSweepPhase();
				break;
			}
			case 197:{
				updateShakePhase();
				break;
			}
			case 198:{
				updateHomingShots();
				break;
			}
			case 199:{
				updateRetreatPhase();
				break;
			}
			case 200:{
				updateTargetedShots();
				break;
			}
			case 201:{
				updateWallPhase();
				break;
			}
			case 202:{
				updateSpawnBurst();
				break;
			}
			case 203:{
				updateStrikeAll();
				break;
			}
			case 204:{
				updateRingPhase();
				break;
			}
			case 205:{
				updateSpiralAttack();
				break;
			}
			case 206:
			case 207:{
				animateAerialComboWithDebris();
				break;
			}
			case 208:{
				updateFlash();
				break;
			}
			case 209:
			case 242:{
				updateSpinner();
				break;
			}
			case 210:
			case 243:{
				updateFinalPhase();
				break;
			}
			case 211:
			case 244:{
				spawnRing();
				break;
			}
			case 214:
			case 273:{
				fireTwinShots();
				break;
			}
			case 219:{
				// The branch resolves early if checkTargetsInactive(3) is true and then stops; when
				// only the lifetime has run out, the checks below still run on this same tick.
				if (this.phase >= this.lifetime || this.checkTargetsInactive(3)) {
					owner.visible = false;
					this.resolveHits();
					if (this.checkTargetsInactive(3)) {
						return;
					}
				}
				if (this.phase == 5 || this.phase == 14) {
					// GameState only snaps to the target when it is closer than 160 units;
					// otherwise it is shown where it already is.
					if(Unit.distanceBetween(owner.x, owner.y, target.x, target.y) < 160){
						owner.x = target.x;
						owner.y = target.y;
					}
					owner.visible = true;
					this.updateBurst();
					// dir is -1 by default and 1 for side 2, so the effect always stands 30 units
					// on side 2's facing side of the target.
					direction = -1;
					if(facing == 2){
						direction = 1;
					}
					owner.side = facing;
					x = target.x + direction * 30;
					y = target.y;
				}
				if (this.phase == 9 || this.phase == 19) {
					owner.visible = true;
					this.updateBurst();
					direction = -1;
					if(facing == 2){
						direction = 1;
					}
					owner.side = facing;
					x = target.x + direction * 30;
					y = target.y;
				}
				// Four strikes land on ticks 6, 11, 15 and 20; ticks 6 and 15 use style 1 and the
				// other two style 0.
				if (this.phase == 6 || this.phase == 11 || this.phase == 15 || this.phase == 20) {
					int style = 0;
					if (this.phase == 6 || this.phase == 15) {
						style = 1;
					}
					GameScreen2.spawnEffect((short) 108, 7, target.x - direction * 5, target.y - target.height/2 + MathUtils.randomNonZero(10), facing, source);
					setRandomOffset(5, 5, 10, true);
					GameScreen2.spawnEffect((short) 36, style, target.x - direction * 5, target.y - target.height/2 + MathUtils.randomNonZero(10), facing, source);
					GameScreen2.spawnEffect((short) 25, 4, target.x - direction * 5, target.y - target.height/2 + MathUtils.randomNonZero(10), facing, source);
					applyHit(1, target);
				}
				// On tick 24 GameState is hidden and sent back to the saved anchor.
				if(this.phase == 24){
					owner.visible = false;
					owner.x = anchorX;
					owner.y = anchorY;
				}
				break;
			}
			case 224:
			case 301:{
				updateOrbitVolley();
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
				if (this.phase == 6 && !this.checkTargetsInactive(1)) {
					owner.visible = true;
					Particle weaponFlash = new Particle(owner.x + direction * 30, owner.y - owner.height / 2);
					weaponFlash.lifetime = 6;
					weaponFlash.kind = owner.weaponType;
					projectiles.add(weaponFlash);
				}
				// The jump to behind the target needs the layer within 260 units of it and all
				// targets active.
				if (this.phase == 7 && Unit.distanceBetween(this.source.x, this.source.y, this.target.x, this.target.y) < 260 && !this.checkTargetsInactive(3)) {
					owner.x = this.target.x - this.direction * 30;
					owner.y = this.target.y;
					Particle weaponFlash = new Particle(owner.x - direction * 30, owner.y - owner.height / 2);
					weaponFlash.lifetime = 6;
					weaponFlash.kind = owner.weaponType;
					projectiles.add(weaponFlash);
				}
				if (this.phase == 8 && !this.checkTargetsInactive(1)) {
					owner.visible = false;
				}
				if (this.typeId == 251 && this.phase >= 8 && this.phase <= 20 && !this.checkTargetsInactive(3)) {
					// For state 251 the lift grows by 12 every 3 ticks: ticks 8 to 10 give 0, 11
					// to 13 give 12, up to 48 at tick 20; the target is raised with it.
					owner.offsetY = (this.phase - 8) / 3 * 12;
					this.target.offsetY = owner.offsetY;
				}
				if (!this.checkTargetsInactive(2) && (this.phase == 9 || this.phase == 12 || this.phase == 15 || this.phase == 18)) {
					GameScreen2.spawnEffect((short) 10, 0, this.target.x, this.target.y - this.target.offsetY - this.target.height / 2, this.facing, this.source);
					// Four flashes appear on ticks 9, 12, 15 and 18, but only 9 and 15 deal a hit.
					if (this.phase == 9 || this.phase == 15) {
						this.applyHit(1, this.target);
					}
				}
				if(this.phase >= lifetime && this.projectiles.size() == 0){
					resolveHits();
				}
				break;
			}
			case 246:
			case 253:{
				for (int i = 0; i < projectiles.size(); i++) {
					Particle particle = (Particle) projectiles.get(i);
					particle.update();
					// A falling particle lands when age equals lifetime: it stops, spawns impact
					// shots and hits its owner if it has one.
					if (particle.state == 0 && particle.age == particle.lifetime) {
						particle.state = 1;
						particle.vx = 0;
						particle.vy = 0;
						// After landing it lingers for a random 16 to 24 ticks, then plays a
						// 4-tick and a 2-tick phase before removal.
						particle.randomDelay = MathUtils.randomRange(16, 24);
						GameScreen2.spawnEffect((short) 133, 1, particle.x, particle.y, facing, source);
						GameScreen2.spawnEffect((short) 59, 0, particle.x, particle.y + 5, facing, source);
						if (particle.owner != null) {
							applyHit(1, particle.owner);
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
				if (phase == 12) {
					for (int i = 0; i < skillEntries.size(); i++) {
						SkillData entry;
						Unit actor;
						if ((entry = (SkillData) skillEntries.get(i)) != null && (actor = Unit.find(entry.code, entry.level)) != null) {
							Particle particle = new Particle();
							particle.vy = MathUtils.randomRange(30, 40);
							particle.kind = MathUtils.randomRange(14, 26);
							// Lifetime grows with the list index, so later entries land one tick
							// later each.
							particle.lifetime = i + 4;
							particle.x = actor.x;
							particle.y = actor.y + MathUtils.randomBelow(5);
							if (typeId == 253) {
								// State 253 adds two drops 25 units to either side, with lifetimes
								// one and two ticks longer than the centre drop.
								for (int j = 0; j < 2; j++) {
									Particle extra = new Particle();
									extra.vy = MathUtils.randomRange(30, 40);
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
						int count = MathUtils.randomRange(1, 3);
						for (int i = 0; i < count; i++) {
							Particle particle = new Particle();
							particle.vy = MathUtils.randomRange(30, 40);
							particle.kind = MathUtils.randomRange(14, 26);
							particle.lifetime = 4 + skillEntries.size() + i;
							particle.x = target.x + MathUtils.randomNonZero(100);
							particle.y = target.y + MathUtils.randomNonZero(80);
							particle.state = 0;
							int tile;
							// only drop onto free ground
							if ((tile = GameState.map.tileAt(particle.x, particle.y)) == 0) {
								particle.y += -(particle.vy * particle.lifetime) + MathUtils.randomBelow(5);
								projectiles.add(particle);
							}
						}
					}
				}
				if (phase >= lifetime && projectiles.size() == 0) {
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
					if(bullet.frames < bullet.delay + 10){
						int trailCount = MathUtils.randomRange(1, 4);
						for (int h = 0; h < trailCount; ++h) {
							Particle trailBit = new Particle((bullet.left / 10) + MathUtils.randomNonZero(4) - bullet.dx / 10, (bullet.top / 10) + MathUtils.randomNonZero(4) - bullet.dy / 10);
							trailBit.lifetime = 4;
							if (typeId == 254 && h == 0 && MathUtils.randomBelow(3) == 0) {
								trailBit.lifetime = 5;
							}
							effects.add(trailBit);
						}
					} else {
						projectiles.remove(bullet);
					}
					// The hit lands on the tick progress equals total, in the same pass that may
					// have just removed the bullet.
					if(bullet.frames == bullet.delay && !checkTargetsInactive(2)){
						applyHit(1, target);
						GameScreen2.spawnEffect((short) 8, 0, bullet.left / 10, bullet.top / 10, facing, source);
						if (typeId == 254) {
							GameScreen2.spawnEffect((short) 108, 1, bullet.left / 10, bullet.top / 10 + MathUtils.randomNonZero(10), facing, source);
						}
					}
				}
				if(phase == 10 || phase == 15){
					// Positions are kept in tenths of a unit, so everything passed to spawnBullet
					// is scaled by 10.
					Bullet origin = new Bullet(x * 10, y * 10);
					int first = 0;
					int second = 0;
					if(!checkTargetsInactive(2)){
						int dx = target.x - x;
						Bullet bullet = spawnBullet(dx * 10, (target.y - target.height/2 - y) * 10, origin, x * 10, y * 10,
								target.x * 10, (target.y - target.height/2) * 10);
						bullet.frame = 0;
						// The bullet's direction is 2 when the target lies to the right and 0
						// otherwise.
						if(dx > 0){
							bullet.frame = 2;
						}
						projectiles.add(bullet);
					}
				}
				if(phase >= lifetime && projectiles.size() == 0){
					resolveHits();
				}
				break;
			}
			case 248:
			case 255:{
				if(!checkTargetsInactive(1)){
					if (this.phase == 6 || this.phase == 11) {
						owner.visible = true;
					}
					if (this.phase == 7) {
						owner.visible = false;
					}
					// On tick 12 GameState is placed on the target, only if within 260 units, and
					// raised 400 units up for the drop.
					if (this.phase == 12 && Unit.distanceBetween(owner.x, owner.y, this.target.x, this.target.y) < 260) {
						owner.x = this.target.x;
						owner.y = this.target.y + 5;
						owner.offsetY = 400;
					}
					if (this.phase == 14) {
						owner.visible = false;
						owner.offsetY = 400;
					}
					if (this.phase >= 15 && this.phase <= 19) {
						if (this.typeId == 255) {
							GameScreen2.spawnEffect((short) 108, 5, owner.x, owner.y - owner.offsetY, this.facing, this.source);
							GameScreen2.spawnEffect((short) 108, 5, owner.x, owner.y - owner.offsetY + 40, this.facing, this.source);
						}
						// Between ticks 15 and 19 the height drops 80 per tick, 400 to 0 at most,
						// and tick 19 then forces it to 0 for the landing hit.
						if (owner.offsetY >= 0) {
							owner.offsetY -= 80;
						}
					}
					if (this.phase == 19) {
						owner.offsetY = 0;
						this.applyHit(1, this.target);
						GameScreen2.spawnEffect((short) 148, 0, owner.x, owner.y, this.facing, this.source);
						if (this.typeId == 255) {
							GameScreen2.spawnEffect((short) 54, 12, owner.x, owner.y, this.facing, this.source);
						}
						GameScreen2.spawnEffect((short) 45, 0, owner.x, owner.y+25, this.facing, this.source);
					}
				}
				if(phase > lifetime){
					resolveHits();
				}
				break;
			}
			case 249:
			case 252:{
				for (int i = 0; i < projectiles.size(); i++) {
					Particle grip = (Particle) projectiles.get(i);
					++grip.age;
					if(typeId == 252){
						// For state 252 the owner rises 12 units every 3 ticks of the particle's
						// age, carrying the owner with it.
						grip.offsetY = (grip.age-1)/3*12;
						grip.owner.offsetY = grip.offsetY;
					}
					// Flashes come at ages 1, 4, 7 and 10; only ages 1 and 7 deal a hit.
					if (grip.age == 1 || grip.age == 4 || grip.age == 7  || grip.age == 10) {
						GameScreen2.spawnEffect((short) 10, 0, grip.owner.x, grip.owner.y - grip.owner.offsetY - grip.owner.height/2, facing, source);
						if(grip.age == 1 || grip.age == 7){
							applyHit(1, grip.owner);
						}
					}
					if (grip.age >= grip.lifetime) {
						projectiles.remove(i);
						--i;
					}
				}
				if (this.phase == 7) {
					if(!checkTargetsInactive(1))owner.visible = true;
				}
				if (this.phase == 8) {
					for(int j = 0; j < skillEntries.size(); j++){
						SkillData skillEntry;
						Unit victim;
						if((skillEntry = (SkillData) skillEntries.get(j)) != null && (victim = Unit.find(skillEntry.code, skillEntry.level)) != null){
							Particle grip = new Particle();
							// kind is 0 or 2; kind 2 sets the sign to +1, so the particle starts
							// 30 units left of its actor, else 30 units right.
							grip.kind = (byte) MathUtils.randomBelow(2)<<1;
							grip.randomDelay = -1;
							if(grip.kind == 2) grip.randomDelay = 1;
							grip.x = victim.x - 30 * grip.randomDelay;
							// Lifetime equals the length of offsets3, which must be set before
							// this state runs.
							grip.lifetime = offsets3.length;
							grip.y = victim.y - victim.height/2;
							grip.state = MathUtils.randomBelow(4)*3;
							grip.owner = victim;
							projectiles.add(grip);
						}
					}
				}
				if (!this.checkTargetsInactive(2) && (this.phase == 9 || this.phase == 12 || this.phase == 15 || this.phase == 18)) {
					// The result of this roll is discarded; it only advances the random sequence.
					MathUtils.randomBelow(2);
				}
				if (this.phase == 20 && !this.checkTargetsInactive(1)) {
					owner.visible = false;
				}
				if (this.phase >= this.lifetime && this.projectiles.size() == 0) {
					this.resolveHits();
				}
				break;
			}
			case 250:{
				updateStageThirteen();
				break;
			}
			case 266:{
				updateCoinDrops();
				break;
			}
			case 267:{
				updateProjectiles();
				break;
			}
			case 268:{
				updateBeamPhase();
				break;
			}
			case 269:{
				updateSmoke();
				break;
			}
			case 271:{
				updateRingBurst();
				break;
			}
			case 274:
			case 275:{
				animateParticleBurst();
				break;
			}
			case 276:{
				updateShooterWave();
				break;
			}
			case 277:{
				updateFlyingCheck();
				break;
			}
			case 278:
			case 279:{
				updateDrop2();
				break;
			}
			case 281:{
				fireRingBurst();
				break;
			}
			case 282:{
				finishTripleSlash();
				break;
			}
			case 283:{
				updateTeleportVolley();
				break;
			}
			case 291:{
				// As in state 219, an early resolve stops here only when checkTargetsInactive(3)
				// is true; otherwise the strikes below still run on the same tick.
				if (this.phase >= this.lifetime || this.checkTargetsInactive(3)) {
					owner.visible = false;
					this.resolveHits();
					if (this.checkTargetsInactive(3)) {
						return;
					}
				}
				if (this.phase == 0 || this.phase == 8 || this.phase == 15 || this.phase == 25) {
					owner.visible = true;
					direction = -1;
					if(facing == 2){
						direction = 1;
					}
					owner.side = facing;
					x = target.x + direction * 30;
					y = target.y;
					if (this.phase == 8 || this.phase == 15) {
						GameScreen2.spawnEffect((short) 119, 4, target.x + direction * 10, target.y - target.height/2 - 5, facing, source);
					}
				}
				if (this.phase == 6 || this.phase == 11 || this.phase == 15 || this.phase == 20) {
					int style = 0;
					if (this.phase == 6 || this.phase == 15) {
						style = 1;
					}
					GameScreen2.spawnEffect((short) 108, 7, target.x - direction * 5, target.y - target.height/2 + MathUtils.randomNonZero(10), facing, source);
					setRandomOffset(5, 5, 10, true);
					GameScreen2.spawnEffect((short) 36, style, target.x - direction * 5, target.y - target.height/2 + MathUtils.randomNonZero(10), facing, source);
					GameScreen2.spawnEffect((short) 25, 4, target.x - direction * 5, target.y - target.height/2 + MathUtils.randomNonZero(10), facing, source);
					applyHit(1, target);
				}
				break;
			}
			case 292:{
				if (this.phase >= this.lifetime || this.checkTargetsInactive(3)) {
					owner.visible = false;
					this.resolveHits();
					if (this.checkTargetsInactive(3)) {
						return;
					}
				}
				if (this.phase == 0 || this.phase == 8 || this.phase == 15 || this.phase == 25) {
					if(Unit.distanceBetween(owner.x, owner.y, target.x, target.y) < 160){
						owner.x = target.x;
						owner.y = target.y;
					}
					owner.visible = true;
					this.updateBurst();
					direction = -1;
					if(facing == 2){
						direction = 1;
					}
					owner.side = facing;
					x = target.x + direction * 30;
					y = target.y;
				}
				// rise, then fall back down
				if (this.phase >= 15 && this.phase <= 19) {
					// From tick 15 to 19 y rises by 12, 24, up to 60, 180 units in all, and the
					// next five ticks bring it back down by the same amounts.
					y -= 12 * (this.phase - 14);
					owner.visible = true;
				}
				if (this.phase >= 20 && this.phase <= 24) {
					y += 12 * (this.phase - 19);
					owner.visible = true;
				}
				if (this.phase == 25) {
					GameScreen2.spawnEffect((short) 172, 0, target.x, y + 5, facing, source);
				}
				if (this.phase == 6 || this.phase == 11 || this.phase == 15 || this.phase == 20) {
					int style = 0;
					if (this.phase == 6 || this.phase == 15) {
						style = 1;
					}
					GameScreen2.spawnEffect((short) 108, 7, target.x - direction * 5, target.y - target.height/2 + MathUtils.randomNonZero(10), facing, source);
					setRandomOffset(5, 5, 10, true);
					GameScreen2.spawnEffect((short) 36, style, target.x - direction * 5, target.y - target.height/2 + MathUtils.randomNonZero(10), facing, source);
					GameScreen2.spawnEffect((short) 25, 4, target.x - direction * 5, target.y - target.height/2 + MathUtils.randomNonZero(10), facing, source);
					applyHit(1, target);
				}
				break;
			}
			case 302:{
				updateVolley();
				break;
			}
			case 303:{
				rainShotsTwin();
				break;
			}
			case 313:{
				updateDrop();
				break;
			}
			case 401:{
				break;
			}
			case 10001:{
				updateLaserPhase();
				break;
			}
			case 10002:{
				playCues();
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
				if(GameState.tick - startTick >= waitTicks){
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
				phaseHoming();
				break;
			}
			case 10007:{
				updateDropBombs();
				break;
			}
			case 10008:{
				updateEnemySpawns();
				break;
			}
			case 10009:{
				phaseRain();
				break;
			}
			case 10010:
			case 10013:{
				animateShortAerialCombo();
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
				updateEntryPhase();
				break;
			}
			case 10019:{
				if (!this.checkTargetsInactive(1)) {
					// The shake is set every tick while targets are active and cleared to 0 when
					// the skill resolves.
					owner.shakeX = direction * 15;
				}
				if (this.phase >= this.lifetime) {
					if (!this.checkTargetsInactive(1)) {
						owner.shakeX = 0;
					}
					this.resolveHits();
				}
				break;
			}
			case 10023:{
				stop();
				break;
			}
			case 10025:{
				if(phase >= lifetime){
					GameScreen2.spawnEffect((short) 57, 0, targetX, targetY, facing, source);
					resolveHits();
				}
				break;
			}
			case 10027:{
				if(phase >= lifetime){
					resolveHits();
				}
				break;
			}
			case 10028:{
				updateDodgePhase();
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

/**
 * Boss attack driver: each update routine advances one effect by stage, keeps trail particles in
 * particles and moving objects in projectiles, and calls resolveHits once the stage reaches
 * lifetime and its lists have drained.
 */

    private int bossPhase;

    private ObjectList particles = new ObjectList();

    /**
     * Homing step: each frame the shot turns toward the target's mid-height, speeds up, moves, and
     * leaves a Particle trail; it ends once it is within 16 pixels on both axes or frameCount
     * passes lifetime.
     */
    // Case 0 homing shot (as BlockTransition.homeIn): turns angle toward the target's middle by
    // at most 20 degrees a tick (or by turn when positive) and moves speed/1024 px along it. It
    // resolves on reaching the target, when the target is gone, or at lifetime.
    private void moveToTarget(Unit target, int turn) {
        if (target == null || target.dead || phase >= lifetime) {
            resolveHits();
            return;
        }
        int dx = target.x - x;
        int dy = target.y - (target.height >> 1) - y;
        if (MathUtils.abs(dx) < 16 && MathUtils.abs(dy) < 16) {
            resolveHits();
            return;
        }
        int diff = MathUtils.normalizeAngle(MathUtils.atan2(dx, dy) - angle);
        if (diff > 180) {
            diff -= 360;
        }
        int step = turn > 0 ? turn : 20;
        if (diff > step) {
            diff = step;
        } else if (diff < -step) {
            diff = -step;
        }
        angle = MathUtils.normalizeAngle(angle + diff);
        x += (speed * MathUtils.cos(angle) >> 10) >> 10;
        y += (speed * MathUtils.sin(angle) >> 10) >> 10;
    }

    private void steerTowardTarget() {
        // With kind -1 the trail point is dropped at the position before moving; any other kind
        // drops it after moving.
        if (typeId == -1) {
            Particle trailPart = new Particle();
            trailPart.x = x;
            trailPart.y = y;
            projectiles.add(trailPart);
        }

        // A null or dead target, or a stage already at lifetime, ends the attack at once.
        if (target != null && !target.dead && phase < lifetime) {
            int targetX = target.x;
            // Aims at the target's vertical middle, half its height above its y.
            int targetY = target.y - (target.height >> 1);
            int dx = targetX - x;
            int dy = targetY - y;

            frameCount++;

            // frameCount > lifetime acts as a timeout, so a shot that keeps circling still
            // finishes.
            if (((MathUtils.abs(dx) < 16) && (MathUtils.abs(dy) < 16) ) || (frameCount > lifetime) ) {
                phase = lifetime;
                return;
            }
            // Turn toward the target by at most 15 degrees per frame
            int desiredAngle = MathUtils.atan2(dx, dy);
            // The shot only turns when the target is less than 90 degrees off its heading or more
            // than 64 pixels away; close targets behind it are passed instead of making the shot
            // spin in place.
            if ((MathUtils.abs(desiredAngle - angle) < 90) || (dx * dx + dy * dy > 64 * 64)) {
                if (MathUtils.abs(desiredAngle - angle) < 15) {
                    angle = desiredAngle;
                } else {
                    // Picks the shorter turn direction: a difference in [0,180) or below -180
                    // means turning up is shorter, e.g. desired 10 and angle 350 gives -340, so it
                    // turns +15 through 360.
                    if (((desiredAngle - angle >= 0) && (desiredAngle - angle < 180)) || (desiredAngle - angle < -180)) {
                        angle = MathUtils.normalizeAngle(angle + 15);
                    } else {
                        angle = MathUtils.normalizeAngle(angle - 15);
                    }
                }
            }
            // Speed grows by 3096 per frame until it reaches or passes 8192; 2*3096 = 6192, 3*3096
            // = 9288, so three frames take it to its top speed of 9288.
            if (speed < 8192) {
                speed += 3096;
            }
            // The trig results are scaled by 1024, so >>10 turns speed*cos into a velocity in the
            // same units as speed.
            motionX = (speed * MathUtils.cos(angle)) >> 10;
            motionY = (speed * MathUtils.sin(angle)) >> 10;
            // The offset to the target is added to the velocity and the sum is shifted down by 10,
            // so position moves by about (offset + velocity) / 1024 each frame.
            dx += motionX;
            x += (dx) >> 10;
            dy += motionY;
            y += (dy) >> 10;
            if (typeId != -1) {
                Particle trailPart = new Particle();
                trailPart.x = x;
                trailPart.y = y;
                projectiles.add(trailPart);
            }
        } else {
            phase = lifetime;
        }
    }

    /**
     * Moves Bullets and ages their trail; a Bullet that reaches its duration spawns effect 25
     * where it is and is removed, while a live one leaves a 5-frame Particle.
     */
    private void updateEntities() {
        for (int i = 0; i < particles.size(); i++) {
            Particle trailPart = (Particle) particles.get(i);
            trailPart.age++;
            if (trailPart.age >= trailPart.lifetime) {
                // The index is stepped back after a removal so the element that moves into slot i
                // is not skipped; every removal loop below does the same.
                particles.removeAt(i);
                i--;
            }
        }
        for (int i = 0; i < projectiles.size(); i++) {
            Bullet bolt = (Bullet) projectiles.get(i);
            bolt.step();
            if (bolt.frames >= bolt.delay) {
                GameScreen2.spawnEffect((short) 25, 4, bolt.x, bolt.y, bolt.kind, this.source);
                projectiles.removeAt(i);
                i--;
            } else {
                Particle trailPart = new Particle(bolt.x, bolt.y);
                trailPart.lifetime = 5;
                particles.add(trailPart);
            }
        }
        // Hits resolve only after the last trail particle has aged out, so the effect finishes
        // drawing first.
        if (phase >= lifetime && particles.size() == 0) {
            resolveHits();
        }
    }

    /**
     * Ring attack: from stage 12 to 30, on even stages, places a ring of points around the actor
     * that grows each time, keeping only points on tiles 0 or 2.
     */
    private void spawnRing() {
        for (int i = 0; i < particles.size(); i++) {
            Particle ringPoint = (Particle) particles.get(i);
            ringPoint.age++;
            // Points in state 1 (kind 244) stay frozen at age 0 for 6 frames, then count down like
            // the others, which are removed after 12 frames (age/3 >= 4).
            if (ringPoint.state == 1) {
                if (ringPoint.age >= 6) {
                    ringPoint.state = 0;
                    ringPoint.age = 0;
                }
            }
            if ((ringPoint.age / 3) >= 4) {
                particles.remove(ringPoint);
                i--;
            }
        }
        if (phase >= 12 && (phase % 2) == 0 && phase <= 30) {
            // The ring index rises every 4 stages: stage 12 gives ring 0, 4 points, radius 30;
            // stage 28 gives ring 4, 8 points, radius 170.
            int ring = (phase - 12) / 4;
            int count = ring + 4;
            int ringRadius = 30 + (ring * 35);
            // Points are spread across about 100 degrees; with 4 points the step is 25.
            int step = 100 / count;
            switch (phase % 4) {
                case 0:
                    // Stages divisible by 4 centre the arc on 180 and walk downward; e.g. 4 points
                    // start at 230 and go 230, 205, 180, 155.
                    int angleDown = 180 + count * step / 2;
                    for (int i = 0; i < count; i++) {
                        Particle ringPoint = new Particle();
                        // cos and sin scale by 1000 here, so dividing by 1000 gives pixels.
                        ringPoint.x = x + ((MathUtils.cos(MathUtils.normalizeAngle(angleDown)) * ringRadius) / 1000);
                        ringPoint.y = y + ((MathUtils.sin(MathUtils.normalizeAngle(angleDown)) * ringRadius) / 1000);
                        if (typeId == 244) {
                            ringPoint.state = 1;
                        }
                        angleDown -= step;
                        int tile = GameState.map.getTile(ringPoint.x, ringPoint.y);
                        if (tile == 0 || tile == 2) {
                            particles.add(ringPoint);
                            // Effect 110 only goes on every other point to keep the number of
                            // spawned effects down.
                            if ((i % 2) == 0) {
                                GameScreen2.spawnEffect((short) 110, 0, ringPoint.x, ringPoint.y, this.facing, this.source);
                            }
                            GameScreen2.spawnEffect((short) 63, 0, ringPoint.x, ringPoint.y + 5, this.facing, this.source);
                        }
                    }
                    break;
                case 2:
                    // Other even stages use a radius 15 larger and an arc centred on 360 that
                    // walks upward, so this ring sits opposite the stage%4==0 ring.
                    ringRadius += 15;


                    int angleUp = 360 - count * step / 2;
                    for (int i = 0; i < count; i++) {
                        Particle ringPoint = new Particle();
                        ringPoint.x = x + ((MathUtils.cos(MathUtils.normalizeAngle(angleUp)) * ringRadius) / 1000);
                        ringPoint.y = y + ((MathUtils.sin(MathUtils.normalizeAngle(angleUp)) * ringRadius) / 1000);
                        if (typeId == 244) {
                            ringPoint.state = 1;
                        }
                        angleUp += step;
                        int tile = GameState.map.getTile(ringPoint.x, ringPoint.y);
                        if (tile == 0 || tile == 2) {
                            particles.add(ringPoint);
                            if ((i % 2) == 0) {
                                GameScreen2.spawnEffect((short) 110, 0, ringPoint.x, ringPoint.y, this.facing, this.source);
                            }
                            GameScreen2.spawnEffect((short) 63, 0, ringPoint.x, ringPoint.y + 5, this.facing, this.source);
                        }
                    }
                    break;
            }
        }
        if (phase >= lifetime && particles.size() == 0) {
            resolveHits();
        }
    }

    /**
     * Stage-two effect: brightens owner.effectLevel, locks a rain centre on the target at stage 14,
     * drops falling particles on odd stages, then fades effectLevel back down.
     */
    private void updateStageTwo() {
        for (int i = 0; i < projectiles.size(); i++) {
            Particle raindrop = (Particle) projectiles.get(i);
            raindrop.update();
            if (raindrop.age >= raindrop.lifetime) {
                // This result is thrown away, but the call still advances the random sequence, so
                // removing it changes every later random roll.
                MathUtils.randomBelow(2);
                projectiles.remove(raindrop);
                // raindrop is already out of the list, but its position can still be read for the effect.
                GameScreen2.spawnEffect((short) 2, 0, raindrop.x, raindrop.y, this.facing, this.source);

                switch (MathUtils.randomBelow(4)) {
                    case 0:
                        GameScreen2.spawnEffect((short) 110, 1, raindrop.x, raindrop.y, this.facing, this.source);
                        GameScreen2.spawnEffect((short) 63, 0, raindrop.x, raindrop.y + 5, this.facing, this.source);
                        break;
                }
                i--;
            }
        }
        if (phase >= 7 && phase <= 12) {
            if (!checkTargetsInactive(1)) {
                // effectLevel steps up by 30 from stage 7 to 12: 30, 60 ... 180.
                owner.effectLevel = (phase - 6) * 30;
            }
        }
        if (phase >= 14 && phase <= 26) {
            if (phase == 14) {
                if (!checkTargetsInactive(3)) {
                    // The centre and anchors are captured once at stage 14 so the rain stays put
                    // even if the target moves afterwards.
                    centerY = target.y;
                    centerX = target.x;
                    anchorX = owner.x;
                    anchorY = owner.y;
                }
            }
            if (checkTargetsInactive(1)) {
            } else {
                owner.tamEffects = true;
            }
            if (phase > 15 && (phase % 2) == 1 && phase <= 25) {
                int dropCount = MathUtils.randomRange(2, 4);
                for (int i = 0; i < dropCount; i++) {
                    Particle raindrop = new Particle();
                    raindrop.vy = MathUtils.randomRange(25, 35);
                    raindrop.x = centerX + MathUtils.randomSignedRange(0, 50);
                    // Each drop starts about vy*3 above the centre so that, with a lifetime of 3,
                    // it ends near the centre.
                    raindrop.y = centerY - (raindrop.vy * 3) + MathUtils.randomSignedRange(0, 20) + 5;
                    raindrop.state = MathUtils.randomBelow(sprite2.frameCount);
                    raindrop.lifetime = 3;
                    projectiles.add(raindrop);
                }
            }
            // At stages 19 and 25 the target takes a sprite hit and the screen shakes.
            if ((phase % 6) == 1) {
                applyHit(0, target);
                setRandomOffset(1, 6, 12, false);
            }
        }
        if (phase == 27) {
            if (!checkTargetsInactive(1)) {
                owner.effectLevel = 80;
                owner.tamEffects = false;
            }
        }
        if (phase > 27 && phase <= 30) {
            if (!checkTargetsInactive(1)) {
                // effectLevel drops from 80 to 20 over stages 28 to 30.
                owner.effectLevel = 80 - (phase - 27) * 20;
            }
        }
        if (phase >= lifetime) {
            if (!checkTargetsInactive(1)) {
                owner.tamEffects = false;
            }
            resolveHits();
        }
    }

    /**
     * Same pattern as stage two, with brighter effectLevel steps, rising smoke from each drop, and the
     * bigBossGraden flag cleared during stages 4 to 26.
     */
    private void updateStageThree() {
        for (int i = 0; i < particles.size(); i++) {
            Particle smoke = (Particle) particles.get(i);
            smoke.age++;
            smoke.y += smoke.vy;
            if (smoke.age >= smoke.lifetime) {
                particles.removeAt(i);
                i--;
            }
        }
        for (int i = 0; i < projectiles.size(); i++) {
            Particle raindrop = (Particle) projectiles.get(i);
            Particle smoke = new Particle(raindrop.x, raindrop.y - 30);
            smoke.vy = -4;
            particles.add(smoke);
            raindrop.update();
            if (raindrop.age >= raindrop.lifetime) {
                // Like the stage-two version, this discarded roll keeps the random sequence in
                // step.
                MathUtils.randomBelow(2);
                projectiles.remove(raindrop);
                switch (MathUtils.randomBelow(2)) {
                    case 0:
                        // Kind 228 always uses variant 0 instead of baseVariant+1.
                        byte variant = (byte) (this.baseVariant + 1);
                        if (typeId == 228) {
                            variant = 0;
                        }
                        GameScreen2.spawnEffect((short) 141, variant, raindrop.x, raindrop.y, this.facing, this.source);
                        break;
                    default:
                        GameScreen2.spawnEffect((short) 2, 0, raindrop.x, raindrop.y, this.facing, this.source);
                        break;
                }
                switch (MathUtils.randomBelow(2)) {
                    case 0:
                        GameScreen2.spawnEffect((short) 110, 1, raindrop.x, raindrop.y, this.facing, this.source);
                        GameScreen2.spawnEffect((short) 63, 0, raindrop.x, raindrop.y + 5, this.facing, this.source);
                        break;
                }
                i--;
            }
        }
        if (phase >= 4 && phase <= 26) {
            owner.bigBossGraden = false;
        }
        if (phase >= 7 && phase <= 12) {
            if (!checkTargetsInactive(1)) {
                owner.effectLevel = (phase - 6) * 40;
            }
        }
        if (phase >= 14 && phase <= 26) {
            if (phase == 14) {
                if (!checkTargetsInactive(3)) {
                    centerY = target.y;
                    centerX = target.x;
                    anchorX = owner.x;
                    anchorY = owner.y;
                }
            }
            if (checkTargetsInactive(1)) {
            } else {
                owner.tamEffects = true;
            }
            if (phase > 15 && (phase % 2) == 1 && phase <= 25) {
                int dropCount = MathUtils.randomRange(2, 4);
                for (int i = 0; i < dropCount; i++) {
                    Particle raindrop = new Particle();
                    raindrop.vy = MathUtils.randomRange(25, 35);
                    raindrop.x = centerX + MathUtils.randomSignedRange(0, 50);
                    raindrop.y = centerY - (raindrop.vy * 3) + MathUtils.randomSignedRange(0, 20) + 5;
                    raindrop.state = MathUtils.randomBelow(sprite2.frameCount);
                    raindrop.lifetime = 3;
                    projectiles.add(raindrop);
                }
            }
            if ((phase % 6) == 1) {
                applyHit(0, target);
                setRandomOffset(1, 6, 12, false);
            }
        }
        if (phase == 27) {
            if (!checkTargetsInactive(1)) {
                owner.effectLevel = 80;
                owner.tamEffects = false;
                // bigBossGraden is switched back on here, but only when target 1 is active.
                owner.bigBossGraden = true;
            }
        }
        if (phase > 27 && phase <= 30) {
            if (!checkTargetsInactive(1)) {
                owner.effectLevel = 80 - (phase - 27) * 20;
            }
        }
        if (phase >= lifetime) {
            if (!checkTargetsInactive(1)) {
                owner.tamEffects = false;
            }
            resolveHits();
        }
    }

    /**
     * Stage-four burst: rings of projectiles at stages 15, 20 and 23, whose state-1 members shed
     * sparks every fourth stage, plus sprites on skill targets at stage 26.
     */
    private void updateStageFour() {
        for (int i = 0; i < particles.size(); i++) {
            Particle glint = (Particle) particles.get(i);
            glint.update();
            if (glint.state == 0) {
                if ((glint.age / 2) >= 5) {
                    particles.remove(glint);
                    i--;
                }
            } else if (glint.age >= glint.lifetime) {
                particles.remove(glint);
                i--;
            }
        }
        for (int i = 0; i < projectiles.size(); i++) {
            Particle ringShot = (Particle) projectiles.get(i);
            ringShot.update();
            if (ringShot.state == 1 && (phase % 4) == 0) {
                // Projectile positions are kept in thousandths of a pixel
                Particle glint = new Particle();
                // Projectiles are created at x*1000, so their positions divide back down to pixels
                // here.
                glint.x = ringShot.x / 1000;
                glint.y = ringShot.y / 1000;
                glint.state = 1;
                // age starts at a random 0 to 2 and lifetime is raised by the same amount, so each
                // spark lives 8 to 10 frames but starts at a different animation frame.
                glint.lifetime = MathUtils.randomRange(8, 10);
                glint.age = MathUtils.randomBelow(3);
                glint.lifetime += glint.age;
                particles.add(glint);
            }
            if (ringShot.age >= ringShot.lifetime) {
                projectiles.remove(ringShot);
                i--;
            }
        }
        if (phase <= 10) {
            switch (MathUtils.randomBelow(2)) {
                case 0:
                    Particle riser = new Particle();
                    riser.x = x + MathUtils.randomNonZero(10);
                    riser.y = y - 10 - MathUtils.randomBelow(20);
                    riser.vx = MathUtils.randomNonZero(3);
                    riser.vy = -MathUtils.randomRange(3, 7);
                    particles.add(riser);
                    break;
            }
        }
        if (phase == 15) {
            int max = 12;
            // Kind 3 fires 12 spokes, other kinds 16; the 30 or 22-degree step of 360/max spreads
            // them round a full circle.
            if (this.typeId != 3) {
                max = 16;
            }
            int spokeAngle = 0;
            for (int i = 0; i < max; i++) {
                spokeAngle %= 360;
                Particle ringShot = new Particle(x * 1000, y * 1000);
                ringShot.vx = (MathUtils.cos(spokeAngle) * bulletSpeed);
                // Vertical speed is halved so the ring looks flattened, as if seen in perspective.
                ringShot.vy = (MathUtils.sin(spokeAngle) * (bulletSpeed / 2));
                ringShot.lifetime = 7;
                ringShot.state = 0;
                projectiles.add(ringShot);
                spokeAngle += 360 / max;
            }
        }
        if (phase == 20) {
            setRandomOffset(1, 6, 12, true);
            // This ring starts offset by 15 degrees so its spokes fall between those of the
            // stage-15 ring.
            int spokeAngle = 360 / 24;
            int max = 16;
            if (this.typeId != 3) {
                max = 20;
            }
            int i;
            for (i = 0; i < max; i++) {
                spokeAngle %= 360;
                Particle ringShot = new Particle(x * 1000, y * 1000);
                ringShot.vx = (MathUtils.cos(spokeAngle) * bulletSpeed);
                ringShot.vy = (MathUtils.sin(spokeAngle) * (bulletSpeed / 2));
                ringShot.lifetime = 12;
                ringShot.delay = MathUtils.randomBelow(sprite2.frameCount);
                ringShot.state = 1;
                projectiles.add(ringShot);
                spokeAngle += 360 / max;
            }
        }
        if (this.typeId != 3) {
            if (phase == 23) {
                setRandomOffset(1, 6, 12, true);
                int spokeAngle = 30;
                for (int i = 0; i < 24; i++) {
                    spokeAngle %= 360;
                    Particle ringShot = new Particle(x * 1000, y * 1000);
                    ringShot.vx = (MathUtils.cos(spokeAngle) * bulletSpeed);
                    ringShot.vy = (MathUtils.sin(spokeAngle) * (bulletSpeed / 2));
                    ringShot.lifetime = 16;
                    ringShot.delay = MathUtils.randomBelow(sprite2.frameCount);
                    ringShot.state = 1;
                    projectiles.add(ringShot);
                    spokeAngle += 15;
                }
            }
        }
        if (phase == 26) {
            for (int i = 0; i < this.skillEntries.size(); i++) {
                SkillData skillEntry = (SkillData) this.skillEntries.get(i);
                if (skillEntry != null) {
                    applyHit(1, Unit.find(skillEntry.code, skillEntry.level));
                }
            }
        }
        // Hits resolve only when both lists are empty.
        if (phase >= lifetime) {
            if (projectiles.size() == 0 && particles.size() == 0) {
                if (!checkTargetsInactive(1)) {
                    owner.tamEffects = false;
                }
                resolveHits();
            }
        }
    }

    /**
     * Spinner: the radius grows by 5 each frame, and every second frame an effect is spawned at
     * each angle in angles, which then turns 15 degrees, stopping at 360.
     */
    private void updateSpinner() {
        cooldown += 5;
        bossPhase++;
        if ((bossPhase % 2) == 0) {
            for (int i = 0; i < angles.length; i++) {
                // The x offset is doubled, so the spiral is twice as wide as it is tall.
                int spiralX = 2 * (MathUtils.cos(angles[i]) * cooldown) / 1024;
                int spiralY = MathUtils.sin(angles[i]) * cooldown / 1024;
                GameScreen2.spawnEffect((short) 166, 0, x + spiralX, y + spiralY, this.facing, this.source);
                angles[i] += 15;
                if (angles[i] > 360) {
                    angles[i] = 360;
                }
            }
        }
        burstDelay++;
        // Hits resolve every 5th frame while this runs, not only once at the end.
        if ((burstDelay % 5) == 0) {
            resolveHits();
        }
    }

    /**
     * Stage-five strike: drops fall until their lifetime ends (state 0), burst and linger (state
     * 1), then are removed; during stages 16 to 19 kind 230 keeps dropping more near the player's
     * view.
     */
    private void updateStageFive() {
        for (int i = 0; i < particles.size(); i++) {
            Particle puff = (Particle) particles.get(i);
            puff.update();
            if (puff.age >= puff.lifetime) {
                particles.remove(puff);
                i--;
            }
        }
        for (int i = 0; i < projectiles.size(); i++) {
            Particle raindrop = (Particle) projectiles.get(i);
            // Before its delay runs out a drop only ages; it neither moves nor makes smoke.
            if (raindrop.age >= raindrop.delay) {
                if (this.typeId == 230) {
                    Particle puff = new Particle(raindrop.x, raindrop.y - 25);
                    puff.vy = -4;
                    puff.age = MathUtils.randomBelow(2);
                    puff.lifetime = 6;
                    particles.add(puff);
                }
                raindrop.update();
            } else {
                raindrop.age++;
            }
            if (raindrop.state == 0) {
                if (raindrop.age >= raindrop.lifetime) {
                    // On landing the drop stops, switches to state 1, and restarts its age with a
                    // new 10 to 12-frame lifetime.
                    raindrop.vy = 0;
                    raindrop.state = 1;
                    raindrop.lifetime = MathUtils.randomRange(10, 12);
                    raindrop.age = 0;
                    GameScreen2.spawnEffect((short) 17, MathUtils.randomRange(20, 30), raindrop.x, raindrop.y, this.facing, this.source);
                    switch (MathUtils.randomBelow(2)) {
                        case 0:
                            GameScreen2.spawnEffect((short) 110, 2, raindrop.x, raindrop.y, this.facing, this.source);
                            break;
                    }
                }
            } else if (raindrop.state == 1) {
                // Uses ==, so the drop is removed on exactly the frame its age reaches lifetime.
                if (raindrop.age == raindrop.lifetime) {
                    GameScreen2.spawnEffect((short) 14, 0, raindrop.x, raindrop.y, this.facing, this.source);
                    projectiles.remove(raindrop);
                    i--;
                }
            }
        }
        if (phase <= 25) {
            switch (MathUtils.randomBelow(4)) {
                case 0:
                    Particle riser = new Particle();
                    riser.x = x + MathUtils.randomNonZero(15);
                    riser.y = y - MathUtils.randomBelow(20);
                    riser.vx = MathUtils.randomNonZero(3);
                    riser.vy = -MathUtils.randomRange(3, 7);
                    riser.lifetime = 10;
                    particles.add(riser);
                    break;
            }
        }
        if (this.typeId == 230) {
            if (phase >= 16 && phase < 20) {
                Particle raindrop = new Particle();
                raindrop.vy = MathUtils.randomRange(30, 40);
                raindrop.extra = MathUtils.randomRange(25, 35);
                raindrop.delay = 10;
                raindrop.x = owner.x + MathUtils.randomNonZero(GameCanvas.canvasWidth / 2);
                // Starts vy*4 + 60 above owner.y; vy<<2 equals vy*4.
                raindrop.y = owner.y - (raindrop.vy << 2) - 60;
                raindrop.state = 0;
                // lifetime includes the delay, so falling itself lasts 5 to 7 frames once the
                // delay ends.
                raindrop.lifetime = 5 + raindrop.delay + MathUtils.randomBelow(3);
                projectiles.add(raindrop);
            }
        }
        if (phase == 20) {
            for (int i = 0; i < this.skillEntries.size(); i++) {
                SkillData skillEntry = (SkillData) this.skillEntries.get(i);
                if (skillEntry != null) {
                    Unit victim = Unit.find(skillEntry.code, skillEntry.level);
                    if (victim != null) {
                        Particle raindrop = new Particle();
                        raindrop.vy = MathUtils.randomRange(30, 40);
                        raindrop.extra = MathUtils.randomRange(25, 35);
                        raindrop.lifetime = 4;
                        raindrop.x = victim.x;
                        // Starts vy*lifetime above the skill target so that after 4 frames it
                        // lands on it.
                        raindrop.y = victim.y - (raindrop.vy * raindrop.lifetime) + MathUtils.randomBelow(5);
                        raindrop.state = 0;
                        projectiles.add(raindrop);
                    }
                }
            }
            if (!checkTargetsInactive(1)) {
                for (int i = 0; i < 5; i++) {
                    Particle raindrop = new Particle();
                    raindrop.vy = MathUtils.randomRange(30, 40);
                    raindrop.extra = MathUtils.randomRange(25, 35);
                    // The five drops start 3 frames apart.
                    raindrop.delay = i * 3;
                    raindrop.x = owner.x + MathUtils.randomNonZero(GameCanvas.canvasWidth / 2);
                    raindrop.y = owner.y - (raindrop.vy << 2) - 60;
                    raindrop.state = 0;
                    raindrop.lifetime = 5 + raindrop.delay + MathUtils.randomBelow(3);
                    projectiles.add(raindrop);
                }
            }
        }
        if (phase == 24) {
            setRandomOffset(1, 6, 12, true);
            for (int i = 0; i < this.skillEntries.size(); i++) {
                SkillData skillEntry = (SkillData) this.skillEntries.get(i);
                if (skillEntry != null) {
                    applyHit(1, Unit.find(skillEntry.code, skillEntry.level));
                }
            }
        }
        if (phase >= lifetime) {
            if (projectiles.size() == 0) {
                resolveHits();
            }
        }
    }

    /**
     * Stage-six shot: at stage 18 one Bullet flies from 75 pixels in front of the actor to the
     * target, leaves sparks, and on arrival hits the target, shakes the screen and spawns impact
     * effects.
     */
    private void updateStageSix() {
        for (int i = 0; i < particles.size(); i++) {
            Particle spark = (Particle) particles.get(i);
            spark.update();
            if ((spark.age / 2) >= 5) {
                particles.remove(spark);
                i--;
            }
        }
        for (int i = 0; i < projectiles.size(); i++) {
            Bullet bolt = (Bullet) projectiles.get(i);
            bolt.step();
            Particle spark = new Particle(bolt.x, bolt.y);
            spark.vx = MathUtils.randomNonZero(3);
            spark.vy = -MathUtils.randomRange(3, 7);
            particles.add(spark);
            // Uses ==, so impact fires on exactly the frame elapsed reaches duration.
            if (bolt.frames == bolt.delay) {
                if (!checkTargetsInactive(2)) {
                    applyHit(1, this.target);
                }
                if (this.typeId == 231) {
                    // For kind 231, if the target is within 60 of the view centre the two extra
                    // effects are placed symmetrically; otherwise they trail behind along the
                    // facing, tilted by the sign of the shot's speed.
                    if (!checkTargetsInactive(3) && Unit.distanceBetween( owner.x, owner.y, target.x, target.y) < 60) {
                        GameScreen2.spawnEffect((short) 142, 1, bolt.x - 30, bolt.y + 8, this.facing, this.source);
                        GameScreen2.spawnEffect((short) 142, 1, bolt.x + 30, bolt.y + 8, this.facing, this.source);
                    } else {
                        int tilt = 1;
                        if (bolt.hits < 0) {
                            tilt = -1;
                        }
                        if (bolt.hits == 0) {
                            tilt = 0;
                        }
                        GameScreen2.spawnEffect((short) 142, 0, bolt.x - 40 * (this.facing), bolt.y + 8 - tilt * 15, this.facing, this.source);
                        GameScreen2.spawnEffect((short) 142, 1, bolt.x - 20 * (this.facing), bolt.y + 8 - tilt * 7, this.facing, this.source);
                    }
                }
                GameScreen2.spawnEffect((short) 88, 0, bolt.x, bolt.y + 8, this.facing, this.source);
                setRandomOffset( 2, 6, 12, true );
                projectiles.remove(bolt);
                i--;
            }
        }
        if (phase <= 15) {
            switch (MathUtils.randomBelow(4)) {
                case 0:
                    Particle riser = new Particle();
                    riser.x = x + MathUtils.randomNonZero(15);
                    riser.y = y - MathUtils.randomBelow(20);
                    riser.vx = MathUtils.randomNonZero(3);
                    riser.vy = -MathUtils.randomRange(3, 7);
                    particles.add(riser);
                    break;
            }
        }
        if (phase == 18) {
            if (!checkTargetsInactive(2)) {
                centerX = target.x;
                centerY = target.y;
            }
            // spawnBullet sets the new Bullet flying and returns it; that Bullet is added and tracked.
            Bullet aimed = spawnBullet( centerX - (x + (this.facing * 75)), centerY - y, new Bullet(), x + (this.facing * 75), y, centerX, centerY);
            projectiles.add(aimed);
            setRandomOffset( 2, 6, 12, true );
            GameScreen2.spawnEffect((short) 110, 2, aimed.x, aimed.y, this.facing, this.source);
            GameScreen2.spawnEffect((short) 110, 2, aimed.x, aimed.y, this.facing, this.source);
        }
        if (phase >= lifetime) {
            if (particles.size() == 0) {
                resolveHits();
            }
        }
    }

    /**
     * Stage-seven shot: at stage 24 one Bullet flies to the target's middle; when it arrives it
     * snaps back to its origin, plays its remaining frames, then hits the target and is removed.
     */
    private void updateStageSeven() {
        for (int i = 0; i < particles.size(); i++) {
            Particle spark = (Particle) particles.get(i);
            spark.update();
            if (spark.age >= spark.lifetime) {
                particles.remove(spark);
                i--;
            }
        }
        for (int i = 0; i < projectiles.size(); i++) {
            Bullet bolt = (Bullet) projectiles.get(i);
            bolt.step();
            // The extra trail for kind 232 is skipped in low-detail mode and only added on even
            // stages.
            if ((this.typeId == 232) && ((phase % 2) == 0) && !GameState.lowGraphics) {
                Particle trailPart = new Particle();
                trailPart.x = bolt.x;
                trailPart.y = bolt.y;
                trailPart.lifetime = 7;
                trailPart.state = 1;
                particles.add(trailPart);
            }
            Particle smoke = new Particle();
            smoke.x = bolt.x + MathUtils.randomNonZero(5);
            smoke.y = bolt.y;
            smoke.vx = 0;
            smoke.vy = -MathUtils.randomRange(1, 4);
            smoke.lifetime = MathUtils.randomRange(4, 7);
            particles.add(smoke);
            // frame counts up twice per sprite frame, since the sprite frame is frame/2.
            bolt.frame++;
            if (bolt.frames >= bolt.delay) {
                bolt.exp = 0;
                bolt.hits = 0;
                bolt.x = bolt.left;
                bolt.y = bolt.top;
            } else {
                if ((bolt.frame / 2) > sprite.frameCount - 1) {
                    // While flying, frame is held at the last sprite frame, so the animation loops
                    // no further.
                    bolt.frame = (sprite.frameCount - 1) << 1;
                }
            }
            // After arrival the Bullet is only removed once frame reaches sprite.frameCount.
            if (bolt.frames >= bolt.delay && bolt.frame >= sprite.frameCount) {
                if (!checkTargetsInactive(2)) {
                    applyHit(2, target);
                }
                GameScreen2.spawnEffect((short) 18, 0, bolt.x, bolt.y, this.facing, this.source);
                GameScreen2.spawnEffect((short) 108, 4, bolt.x, bolt.y, this.facing, this.source);
                GameScreen2.spawnEffect((short) 54, 3, centerX, centerY, this.facing, this.source);
                if (this.typeId == 232) {
                    GameScreen2.spawnEffect((short) 146, 0, centerX, centerY, this.facing, this.source);
                }
                projectiles.remove(bolt);
                i--;
            }
        }
        // Stages 11 to 20 roll 1 in 2 for ember particles and stages 21 to 25 spawn none; other
        // stages roll 1 in 4 for smaller ones.
        if (phase > 10 && (phase <= 20 || phase >= 26)) {
            if (phase <= 20) {
                switch (MathUtils.randomBelow(2)) {
                    case 0:
                        Particle cinder = new Particle();
                        cinder.x = x + MathUtils.randomNonZero(15) - (this.facing * 10);
                        cinder.y = y + MathUtils.randomBelow(20);
                        cinder.vx = MathUtils.randomNonZero(4);
                        cinder.vy = -MathUtils.randomRange(4, 8);
                        cinder.lifetime = MathUtils.randomRange(8, 14);
                        particles.add(cinder);
                        break;
                }
            }
        } else {
            switch (MathUtils.randomBelow(4)) {
                case 0:
                    Particle riser = new Particle();
                    riser.x = x + MathUtils.randomNonZero(15);
                    riser.y = y + MathUtils.randomBelow(20);
                    riser.vx = MathUtils.randomNonZero(3);
                    riser.vy = -MathUtils.randomRange(3, 7);
                    riser.lifetime = MathUtils.randomRange(6, 10);
                    particles.add(riser);
                    break;
            }
        }
        if (phase == 24) {
            if (!checkTargetsInactive(2)) {
                centerX = target.x;
                centerY = target.y - (target.height / 2);
            }
            projectiles.add(spawnBullet( centerX - x, centerY - y, new Bullet(), x, y, centerX, centerY));
            setRandomOffset( 5, 6, 12, true );
        }
        if (phase >= lifetime) {
            if (projectiles.size() == 0 && particles.size() == 0) {
                resolveHits();
            }
        }
    }



	private void updateStageOne() {
		// Removal shifts later items down one slot, so the index steps back to avoid skipping the
		// next particle. The same pattern appears in every removal loop below.
		for (int i = 0; i < this.effects.size(); ++i) {
			Particle particle = (Particle)this.effects.get(i);
			particle.update();
			if (particle.age >= particle.lifetime) {
				this.effects.remove(particle);
				--i;
			}
		}
		for (int i = 0; i < this.projectiles.size(); ++i) {
			Bullet bullet = (Bullet)this.projectiles.get(i);
			bullet.step();
			// Config 234 adds a short trail behind each bullet on top of the smoke added for all
			// configs.
			if (this.typeId == 234 && !GameScreen2.paused) {
				Particle trail = new Particle();
				trail.x = bullet.x;
				trail.y = bullet.y;
				trail.lifetime = 3;
				trail.frame = 1;
				this.effects.add(trail);
			}
			Particle smoke = new Particle();
			smoke.x = bullet.x;
			smoke.y = bullet.y;
			smoke.vx = 0;
			smoke.vy = -MathUtils.randomRange(1, 3);
			smoke.lifetime = MathUtils.randomRange(3, 6);
			this.effects.add(smoke);
			// A landed bullet hits in a volley and spawns three impact effects at its last
			// position before it leaves the list.
			if (bullet.frames >= bullet.delay) {
				this.setRandomOffset(5, 6, 12, true);
				Settings.shakeTime = MathUtils.randomRange(6, 12);
				GameScreen2.spawnEffect((short)18, 0, bullet.x, bullet.y, this.facing, this.source);
				GameScreen2.spawnEffect((short)63, 0, bullet.x, bullet.y, this.facing, this.source);
				GameScreen2.spawnEffect((short)110, 0, bullet.x, bullet.y, this.facing, this.source);
				this.projectiles.remove(bullet);
				--i;
			}
		}
		// During frames 0 to 5 there is a one in three chance each frame of a particle rising from
		// around the stage position.
		if (this.phase <= 5 && MathUtils.randomBelow(3) == 0) {
			Particle riser = new Particle();
			riser.x = this.x + MathUtils.randomNonZero(15);
			riser.y = this.y + MathUtils.randomBelow(20);
			riser.vx = MathUtils.randomNonZero(3);
			riser.vy = -MathUtils.randomRange(3, 7);
			riser.lifetime = MathUtils.randomRange(6, 10);
			this.effects.add(riser);
		}
		// The owner changes on frames 8, 10 and 26 are made only while target group 1 is still
		// active. Frame 26 undoes the hide and highlight and zeroes the height offset.
		if (this.phase == 8 && !this.checkTargetsInactive(1)) {
			this.owner.visible = false;
		}
		if (this.phase == 10 && !this.checkTargetsInactive(1)) {
			this.owner.highlighted = true;
		}
		if (this.phase == 15 || this.phase == 20 || (this.phase == 12 || this.phase == 17) && this.typeId == 234 && !GameScreen2.paused) {
			// launch one bullet from above the stage at each enemy
			int startX = this.x - this.direction * 40 + MathUtils.randomNonZero(30);
			int startY = this.y - 160 + MathUtils.randomNonZero(20);
			for (int i = 0; i < this.skillEntries.size(); ++i) {
				SkillData entry;
				Unit victim;
				if ((entry = (SkillData)this.skillEntries.get(i)) != null && (victim = Unit.find(entry.code, entry.level)) != null) {
					Bullet bolt = new Bullet();
					int jitterX = MathUtils.randomNonZero(15);
					int jitterY = MathUtils.randomNonZero(10);
					this.projectiles.add(this.spawnBullet(victim.x + jitterX - startX, victim.y + jitterY - startY, bolt, startX, startY, victim.x + jitterX, victim.y + jitterY));
				}
			}
		}
		if (this.phase == 26 && !this.checkTargetsInactive(1)) {
			this.owner.heightOffset = 0;
			this.owner.highlighted = false;
			this.owner.visible = true;
		}
		// The stage ends only after lifetime and once every bullet and particle has expired, so it
		// can run past lifetime while effects drain.
		if (this.phase >= this.lifetime && this.projectiles.size() == 0 && this.effects.size() == 0) {
			this.resolveHits();
		}
	}

	private void updateStageTwoB() {
		for (int i = 0; i < this.effects.size(); ++i) {
			Particle particle = (Particle)this.effects.get(i);
			particle.update();
			if (particle.age >= particle.lifetime) {
				this.effects.remove(particle);
				--i;
			}
		}
		for (int i = 0; i < this.projectiles.size(); ++i) {
			Bullet bolt = (Bullet)this.projectiles.get(i);
			bolt.step();
			Particle smoke = new Particle();
			smoke.x = bolt.x;
			smoke.y = bolt.y;
			smoke.vx = 0;
			smoke.vy = -MathUtils.randomRange(1, 3);
			smoke.lifetime = MathUtils.randomRange(3, 6);
			this.effects.add(smoke);
			if (bolt.frames >= bolt.delay) {
				// Unlike stage one, the volley here has no extra effects and uses false as its
				// last flag.
				this.setRandomOffset(5, 5, 10, false);
				GameScreen2.spawnEffect((short)18, 0, bolt.x, bolt.y, this.facing, this.source);
				this.projectiles.remove(bolt);
				--i;
			}
		}
		if (this.phase <= 7 && MathUtils.randomBelow(4) == 0) {
			Particle riser = new Particle();
			riser.x = this.x + MathUtils.randomNonZero(15);
			riser.y = this.y + MathUtils.randomBelow(20);
			riser.vx = MathUtils.randomNonZero(3);
			riser.vy = -MathUtils.randomRange(3, 7);
			riser.lifetime = MathUtils.randomRange(6, 10);
			this.effects.add(riser);
		}
		if (this.phase == 9 && !this.checkTargetsInactive(1)) {
			this.owner.visible = false;
		}
		if (this.phase == 11 && !this.checkTargetsInactive(1)) {
			this.owner.highlighted = true;
		}
		if (this.phase == 15) {
			// drop one bullet straight down onto each enemy
			int dropY = this.y - 160 + MathUtils.randomNonZero(20);
			for (int i = 0; i < this.skillEntries.size(); ++i) {
				SkillData entry;
				Unit victim;
				if ((entry = (SkillData)this.skillEntries.get(i)) != null && (victim = Unit.find(entry.code, entry.level)) != null) {
					Bullet bolt = new Bullet();
					int jitterX = MathUtils.randomNonZero(15);
					int jitterY = MathUtils.randomNonZero(10);
					// The horizontal delta reduces to jitterX because the shot starts at the enemy's
					// own x. This gives a near-vertical drop from about 160 above the stage,
					// jittered by up to 20.
					this.projectiles.add(this.spawnBullet(victim.x + jitterX - victim.x, victim.y + jitterY - dropY, bolt, victim.x, dropY, victim.x + jitterX, victim.y + jitterY));
				}
			}
		}
		if (this.phase == 18 && !this.checkTargetsInactive(1)) {
			this.owner.heightOffset = 0;
			this.owner.highlighted = false;
			this.owner.visible = true;
		}
		if (this.phase >= this.lifetime && this.projectiles.size() == 0 && this.effects.size() == 0) {
			this.resolveHits();
		}
	}

	private void updateStageThree2() {
		for (int i = 0; i < this.effects.size(); ++i) {
			Particle particle = (Particle)this.effects.get(i);
			++particle.age;
			// A particle expires once half its age reaches the sprite frameCount. For example, with
			// a frameCount of 4 it is removed at age 8.
			if (particle.age / 2 >= this.sprite.frameCount) {
				this.effects.remove(particle);
				--i;
			}
		}
		for (int i = 0; i < this.projectiles.size(); ++i) {
			Bullet bolt = (Bullet)this.projectiles.get(i);
			bolt.step();
			// A trail particle is added only on even frames, which halves the trail density.
			if (this.phase % 2 == 0) {
				Particle trailPart = new Particle();
				trailPart.x = bolt.x;
				trailPart.y = bolt.y;
				this.effects.add(trailPart);
			}
			// The bullet is removed only on the frame its age equals its duration.
			if (bolt.frames == bolt.delay) {
				GameScreen2.spawnEffect((short)18, 0, bolt.x, bolt.y, this.facing, this.source);
				this.projectiles.remove(bolt);
				--i;
			}
		}
		if (this.phase == 8) {
			for (int i = 0; i < this.skillEntries.size(); ++i) {
				SkillData entry;
				Unit victim;
				if ((entry = (SkillData)this.skillEntries.get(i)) != null && (victim = Unit.find(entry.code, entry.level)) != null) {
					// Aim is at the enemy's vertical midpoint: y minus half its height.
					this.projectiles.add(this.spawnBullet(victim.x - this.x, victim.y - victim.height / 2 - this.y, new Bullet(), this.x, this.y, victim.x,
							victim.y - victim.height / 2));
				}
			}
		}
		if (this.phase >= this.lifetime && this.projectiles.size() == 0 && this.effects.size() == 0) {
			this.resolveHits();
		}
	}

	private void updateBossIntro() {
		if (this.phase == 3 && !this.checkTargetsInactive(1)) {
			int sideOffset = 20;
			// The effect is offset 20 to the side given by facing, with facing 0 on the negative
			// side.
			if (this.facing == 0) {
				sideOffset = -20;
			}
			GameScreen2.spawnEffect((short)72, 2, this.x + sideOffset, this.owner.y - this.owner.height / 2, this.facing, this.source);
		}
		if (this.phase >= this.lifetime) {
			if (!this.checkTargetsInactive(1)) {
				this.owner.introDone = true;
			}
			// This final effect is jittered by up to 15 around the origin point and is added
			// whether or not the targets are active.
			GameScreen2.spawnEffect((short)1, 0, this.targetX + MathUtils.randomNonZero(15), this.targetY + MathUtils.randomNonZero(15), this.facing, this.source);
			this.resolveHits();
		}
	}

	private void updateStageFour2() {
		if (this.phase == 16) {
			for (int i = 0; i < this.skillEntries.size(); ++i) {
				SkillData entry;
				Unit victim;
				if ((entry = (SkillData)this.skillEntries.get(i)) != null && (victim = Unit.find(entry.code, entry.level)) != null) {
					GameScreen2.spawnEffect((short)63, 0, victim.x, victim.y, this.facing, this.source);
					GameScreen2.spawnEffect((short)59, 0, victim.x, victim.y, this.facing, this.source);
					this.applyHit(1, victim);
				}
			}
			// The hit, the technique key and the owner nudge all happen once, on frame 16.
			Settings.shakeTime = 10;
			if (!this.checkTargetsInactive(1)) {
				this.owner.y += 4;
			}
		}
		if (this.phase >= this.lifetime) {
			this.resolveHits();
		}
	}

	private void updateStageFive2() {
		if (this.phase >= this.lifetime) {
			this.resolveHits();
			for (int i = 0; i < this.skillEntries.size(); ++i) {
				SkillData entry;
				Unit victim;
				if ((entry = (SkillData)this.skillEntries.get(i)) != null && (victim = Unit.find(entry.code, entry.level)) != null) {
					// The effect height is random within the upper three quarters of the enemy,
					// then raised by 10 more.
					GameScreen2.spawnEffect((short)4, 0, victim.x + MathUtils.randomNonZero(15), victim.y - MathUtils.randomRange(0, victim.height / 4 * 3) - 10, this.facing, this.source);
					this.applyHit(1, victim);
				}
			}
		}
	}

	private void updateStageSix2() {
		for (int i = 0; i < this.effects.size(); ++i) {
			Particle spark = (Particle)this.effects.get(i);
			spark.update();
			if (spark.age >= spark.lifetime) {
				this.effects.removeAt(i);
				--i;
			}
		}
		for (int i = 0; i < this.projectiles.size(); ++i) {
			Bullet bolt = (Bullet)this.projectiles.get(i);
			bolt.step();
			if (bolt.frames % 2 == 0) {
				Particle trailPart = new Particle(bolt.x, bolt.y);
				trailPart.lifetime = 4;
				this.effects.add(trailPart);
			}
			if (bolt.frames >= bolt.delay) {
				this.projectiles.removeAt(i);
				--i;
			}
		}
		if (this.phase == 9 && !this.checkTargetsInactive(2)) {
			if (this.typeId == 235 && !GameScreen2.paused) {
				// Positions here are scaled by 10, so the shot travels in tenths of a pixel. The
				// shot is aimed before owner moves, so it starts from the old position.
				int aimDx = this.target.x - this.direction * 48 - this.owner.x;
				int aimDy = this.target.y - this.owner.y;
				Bullet bolt = new Bullet(this.owner.x * 10, this.owner.y * 10);
				this.spawnBullet(aimDx * 10, aimDy * 10, bolt, this.owner.x * 10, this.owner.y * 10, (this.target.x - this.direction * 48) * 10, this.target.y);
				this.projectiles.add(bolt);
			}
			// owner is placed 48 units from the target on the side opposite to unit.
			this.owner.x = this.target.x - this.direction * 48;
			this.owner.y = this.target.y;
		}
		if (this.phase == 12 && !this.checkTargetsInactive(1)) {
			this.owner.highlighted = false;
		}
		if (this.phase == 15) {
			if (!this.checkTargetsInactive(2)) {
				this.setRandomOffset(10, 5, 10, true);
				// With more than one spawn, effects are placed on each enemy. Otherwise a fixed
				// cluster spreads 10 either side of the target.
				if (this.skillEntries.size() > 1) {
					for (int i = 0; i < this.skillEntries.size(); ++i) {
						SkillData entry;
						Unit victim;
						if ((entry = (SkillData)this.skillEntries.get(i)) != null && (victim = Unit.find(entry.code, entry.level)) != null) {
							GameScreen2.spawnEffect((short)63, 0, victim.x + 10, victim.y, this.facing, victim);
							GameScreen2.spawnEffect((short)98, 0, victim.x, victim.y + 5, this.facing, victim);
							GameScreen2.spawnEffect((short)110, 0, victim.x, victim.y + 5, this.facing, victim);
							GameScreen2.spawnEffect((short)108, 5, victim.x, victim.y - victim.height / 2, this.facing, victim);
							this.applyHit(1, victim);
						}
					}
				} else {
					GameScreen2.spawnEffect((short)63, 0, this.target.x, this.target.y, this.facing, this.source);
					GameScreen2.spawnEffect((short)63, 0, this.target.x - 10, this.target.y, this.facing, this.source);
					GameScreen2.spawnEffect((short)63, 0, this.target.x + 10, this.target.y, this.facing, this.source);
					GameScreen2.spawnEffect((short)98, 0, this.target.x, this.target.y + 5, this.facing, this.source);
					GameScreen2.spawnEffect((short)59, 0, this.target.x, this.target.y + 5, this.facing, this.source);
					GameScreen2.spawnEffect((short)110, 0, this.target.x, this.target.y + 5, this.facing, this.source);
					GameScreen2.spawnEffect((short)108, 5, this.target.x, this.target.y - this.target.height / 2, this.facing, this.source);
				}
				if (this.typeId == 235 && !GameScreen2.paused) {
					GameScreen2.spawnEffect((short)54, 10, this.target.x, this.target.y, this.facing, this.source);
				}
			}
			// The hit on the target happens on frame 15 even when target group 2 is inactive.
			this.applyHit(2, this.target);
		}
		if (this.phase >= this.lifetime) {
			if (!this.checkTargetsInactive(1)) {
				this.owner.highlighted = false;
			}
			this.resolveHits();
		}
	}

	private void updateStageSeven2() {
		// New particles stop 3 frames before lifetime so the last ones can still expire. This stage
		// keeps its particles in the projectiles list.
		if (this.phase % 2 == 0 && this.phase <= this.lifetime - 3) {
			Particle particle = new Particle(this.x + MathUtils.randomNonZero(10), this.y + 10 + MathUtils.randomNonZero(10));
			particle.vx = MathUtils.randomNonZero(3);
			particle.vy = -MathUtils.randomRange(3, 5);
			particle.lifetime = MathUtils.randomRange(10, 14);
			this.projectiles.add(particle);
		}
		// The end is checked before this frame's updates, so the stage can resolve at most one
		// frame after the list empties.
		if (this.phase >= this.lifetime && this.projectiles.size() == 0) {
			this.resolveHits();
		}
		for (int i = 0; i < this.projectiles.size(); ++i) {
			Particle riser = (Particle)this.projectiles.get(i);
			riser.update();
			if (riser.age >= riser.lifetime) {
				this.projectiles.remove(riser);
				--i;
			}
		}
		if (this.phase == 13 && !this.checkTargetsInactive(1)) {
			int effectVariant = 1;
			// Config 236 switches the effect variant from 1 to 11.
			if (this.typeId == 236 && !GameScreen2.paused) {
				effectVariant = 11;
			}
			GameScreen2.spawnEffect((short)54, effectVariant, this.owner.x, this.owner.y - this.owner.height / 2, this.facing, this.source);
		}
		if (this.phase == 15) {
			for (int i = 0; i < this.skillEntries.size(); ++i) {
				SkillData entry;
				Unit victim;
				if ((entry = (SkillData)this.skillEntries.get(i)) != null && (victim = Unit.find(entry.code, entry.level)) != null) {
					GameScreen2.spawnEffect((short)63, 0, this.target.x, this.target.y, this.facing, this.source);
					GameScreen2.spawnEffect((short)99, 0, victim.x, victim.y, this.facing, this.source);
					GameScreen2.spawnEffect((short)59, 0, victim.x, victim.y, this.facing, this.source);
					this.applyHit(1, victim);
				}
			}
		}
	}

	private void updateStageEight() {
		if (this.phase == 5 && !this.checkTargetsInactive(2)) {
			GameScreen2.spawnEffect((short)57, 0, this.target.x, this.target.y - this.target.height / 2, this.facing, this.source);
			this.applyHit(1, this.target);
		}
		if (this.phase == 8) {
			this.spacing = 0;
		}
		if (this.phase >= this.lifetime) {
			this.resolveHits();
		}
	}

	private void updateStageNine() {
		// After frame 10, every third frame strikes the next spawn in order. spawnIndex advances
		// even when that enemy is not found. Once all spawns have been struck, each third frame
		// has a one in two chance of a random effect near the target instead.
		if (this.phase > 10 && this.phase % 3 == 0) {
			int effectVariant = 0;
			if (this.typeId == 240) {
				effectVariant = 1;
			}
			if (this.spawnIndex < this.skillEntries.size()) {
				SkillData entry = (SkillData)this.skillEntries.get(this.spawnIndex);
				++this.spawnIndex;
				Unit victim;
				if (entry != null && (victim = Unit.find(entry.code, entry.level)) != null) {
					GameScreen2.spawnEffect((short)113, effectVariant, victim.x, victim.y, this.facing, this.source);
					this.applyHit(2, victim);
				}
			} else if (MathUtils.randomBelow(2) == 0) {
				GameScreen2.spawnEffect((short)113, effectVariant, this.target.x + MathUtils.randomNonZero(160), this.target.y + MathUtils.randomNonZero(80), this.facing, this.source);
			}
			// The volley fires on every third-frame tick whether or not an enemy was struck.
			this.setRandomOffset(3, 5, 10, false);
		}
		if (this.phase >= this.lifetime) {
			this.resolveHits();
		}
	}

	private void updateStageTen() {
		// Returning here keeps the periodic hits from firing on the resolving frame.
		if (this.phase >= this.lifetime) {
			this.resolveHits();
			return;
		}
		// Every 4 frames before lifetime, every found enemy takes a hit. The visual effect is added
		// only while target group 2 is active.
		if (this.phase % 4 == 0) {
			for (int i = 0; i < this.skillEntries.size(); ++i) {
				SkillData entry;
				Unit victim;
				if ((entry = (SkillData)this.skillEntries.get(i)) != null && (victim = Unit.find(entry.code, entry.level)) != null) {
					this.applyHit(1, victim);
					if (!this.checkTargetsInactive(2)) {
						GameScreen2.spawnEffect((short)1, 0, victim.x + MathUtils.randomNonZero(10), victim.y - victim.height / 2 + MathUtils.randomNonZero(10), this.facing, this.source);
					}
				}
			}
		}
	}

	private void updateStageEleven() {
		for (int i2 = 0; i2 < this.projectiles.size(); ++i2) {
			Bullet bolt = (Bullet)this.projectiles.get(i2);
			bolt.step();
			// The hit lands exactly once, on the frame the age equals the duration.
			if (bolt.frames == bolt.delay) {
				GameScreen2.spawnEffect((short)1, 0, bolt.x + MathUtils.randomNonZero(10), bolt.y + MathUtils.randomNonZero(10), this.facing, this.source);
				this.applyHit(1, bolt.target);
			}
			// keep the bullet a few frames past impact before removing it
			if (bolt.frames >= bolt.delay + 6) {
				this.projectiles.remove(bolt);
				--i2;
			}
		}
		if (this.phase == 2) {
			for (int i = 0; i < this.skillEntries.size(); ++i) {
				SkillData entry;
				Unit victim;
				if ((entry = (SkillData)this.skillEntries.get(i)) != null && (victim = Unit.find(entry.code, entry.level)) != null) {
					Bullet bolt = new Bullet();
					bolt.x = this.x;
					bolt.y = this.y;
					Bullet aimed = this.aimAt(victim.x - bolt.x, victim.y - victim.height / 2 - bolt.y, bolt);
					aimed.target = victim;
					aimed.kind = 0;
					// The kind is 2 when the enemy is to the right of the stage and 0 otherwise.
					if (this.x < victim.x) {
						aimed.kind = 2;
					}
					this.projectiles.add(aimed);
				}
			}
		}
		if (this.phase >= this.lifetime && this.projectiles.size() == 0) {
			this.resolveHits();
		}
	}

	private void updateStageTwelve() {
		if (!this.checkTargetsInactive(1)) {
			// The camera is offset toward focusPlayer only on frames 4 to 10 and reset on every
			// other frame.
			if (this.phase >= 4 && this.phase <= 10) {
				this.owner.cameraOffset = this.focusPlayer * this.direction;
			} else {
				this.owner.cameraOffset = 0;
			}
		}
		if (this.phase >= this.lifetime) {
			if (!this.checkTargetsInactive(2)) {
				// The effect is placed at the target's midpoint, lifted by its heightOffset.
				GameScreen2.spawnEffect((short)10, 0, this.target.x, this.target.y - this.target.heightOffset - this.target.height / 2, this.facing, this.source);
			}
			this.resolveHits();
		}
	}

	private void updateStageThirteen() {
		for (int i = 0; i < this.projectiles.size(); ++i) {
			Particle particle = (Particle)this.projectiles.get(i);
			particle.update();
			// fade in, hold, then fade out
			if (particle.age < 4) {
				particle.frame = particle.age / 2;
			} else if (particle.age >= 4 && particle.age <= particle.lifetime - 2) {
				particle.frame = 2;
			} else {
				particle.frame = particle.lifetime - particle.age;
			}
			if (particle.age >= particle.lifetime) {
				this.projectiles.removeAt(i);
				--i;
			}
		}
		if (this.phase == 2) {
			for (int i = 0; i < this.skillEntries.size(); ++i) {
				SkillData entry;
				Unit victim;
				if ((entry = (SkillData)this.skillEntries.get(i)) != null && (victim = Unit.find(entry.code, entry.level)) != null) {
					Particle enemyMark = new Particle();
					enemyMark.x = victim.x;
					enemyMark.y = victim.y + 4;
					// Lifetimes of 30 to 41 keep the stage alive well after frame 2, because the
					// end waits for the list to empty.
					enemyMark.lifetime = 30 + MathUtils.randomBelow(12);
					GameScreen2.spawnEffect((short)10, 0, victim.x, victim.y - victim.heightOffset - victim.height / 2, this.facing, this.source);
					this.projectiles.add(enemyMark);
				}
			}
			if (this.target != null) {
				// Four extra particles are scattered up to 160 by 80 around the target when it
				// exists.
				for (int i = 0; i < 4; ++i) {
					Particle stray = new Particle();
					stray.x = this.target.x + MathUtils.randomNonZero(160);
					stray.y = this.target.y + 4 + MathUtils.randomNonZero(80);
					stray.lifetime = 30 + MathUtils.randomBelow(12);
					this.projectiles.add(stray);
				}
			}
		}
		if (this.phase >= this.lifetime && this.projectiles.size() == 0) {
			this.resolveHits();
		}
	}

	private void updateStageFourteen() {
		if (this.phase == 10 && !this.checkTargetsInactive(2)) {
			// spacing is set only on frame 10 and only while target group 2 is active. Otherwise
			// the frame-15 effects use whatever value spacing already holds.
			this.spacing = this.direction * this.focusPlayer;
		}
		if (this.phase == 15) {
			// The four effects start one above another, 10 apart and stepped by unit, and all end
			// at the same x given by spacing.
			GameScreen2.spawnEffect((short)62, 0, this.x, this.y - 30, this.x + this.spacing * 20, this.y - 30, this.facing, this.source);
			GameScreen2.spawnEffect((short)62, 0, this.x + 10 * this.direction, this.y - 20, this.x + this.spacing * 20, this.y - 20, this.facing, this.source);
			GameScreen2.spawnEffect((short)62, 0, this.x + 20 * this.direction, this.y - 10, this.x + this.spacing * 20, this.y - 10, this.facing, this.source);
			GameScreen2.spawnEffect((short)62, 0, this.x + 30 * this.direction, this.y, this.x + this.spacing * 20, this.y, this.facing, this.source);
		}
		// Phase is -1 before frame 10, 0 for frames 10 to 13, 1 for 14 to 29 and 2 for 30 to 34.
		// From frame 35 on it is left unchanged.
		if (this.phase < 10) {
			this.phase = -1;
		} else if (this.phase < 14) {
			this.phase = 0;
		} else if (this.phase < 30) {
			this.phase = 1;
		} else if (this.phase < 35) {
			this.phase = 2;
		}
		if (this.phase >= this.lifetime) {
			this.resolveHits();
			for (int i = 0; i < this.skillEntries.size(); ++i) {
				SkillData entry;
				Unit victim;
				if ((entry = (SkillData)this.skillEntries.get(i)) != null && (victim = Unit.find(entry.code, entry.level)) != null) {
					this.applyHit(2, victim);
				}
			}
		}
	}

	private void updateStageFifteen() {
		// Highlighting is on only for frames 2 to 25.
		if (this.phase > 1 && this.phase < 26) {
			this.owner.highlighted = true;
		} else {
			this.owner.highlighted = false;
		}
		for (int i = 0; i < this.effects.size(); ++i) {
			Particle spark = (Particle)this.effects.get(i);
			spark.update();
			// Phase is not set in this method, so the flicker depends on its value from elsewhere.
			if (this.phase == 1) {
				spark.frame = MathUtils.randomBelow(2);
			}
			if (spark.age >= spark.lifetime) {
				this.effects.remove(spark);
				--i;
			}
		}
		for (int i = 0; i < this.projectiles.size(); ++i) {
			Particle strike = (Particle)this.projectiles.get(i);
			strike.update();
			// Only config 241 adds trail particles. In phase 1 it adds two rising particles per
			// frame, otherwise a single short one.
			if (this.typeId == 241) {
				Particle trailPart = new Particle(strike.x, strike.y);
				if (this.phase == 1) {
					trailPart.x = strike.x + strike.vx + MathUtils.randomNonZero(5);
					trailPart.y = strike.y + strike.vy + 5 + MathUtils.randomNonZero(15);
					trailPart.lifetime = 10;
					trailPart.vx = MathUtils.randomNonZero(2);
					trailPart.vy = -MathUtils.randomSignedRange(2, 5);
					Particle extraTrail = new Particle(strike.x + strike.vx + MathUtils.randomNonZero(5), strike.y + strike.vy + 5 + MathUtils.randomNonZero(15));
					extraTrail.lifetime = 10;
					extraTrail.vx = MathUtils.randomNonZero(2);
					extraTrail.vy = -MathUtils.randomSignedRange(2, 5);
					this.effects.add(extraTrail);
				} else {
					trailPart.lifetime = 3;
					trailPart.frame = MathUtils.randomBelow(3);
				}
				this.effects.add(trailPart);
			}
			// Vertical speed drops by 1 per frame for the first 10 frames and by 2 after.
			if (strike.age > 10) {
				strike.vy -= 2;
			} else {
				--strike.vy;
			}
			// Age 10 is the impact frame. The 240-unit lead-in below is covered at 24 units per
			// frame, so 10 frames bring the particle from its start to the aim x.
			if (strike.age == 10 && !this.checkTargetsInactive(2)) {
				if (this.phase == 1) {
					GameScreen2.spawnEffect((short)118, 0, this.target.x, this.target.y - this.target.height / 2, this.facing, this.source);
					GameScreen2.spawnEffect((short)54, 0, this.target.x, this.target.y - this.target.height / 2, this.facing, this.source);
				} else {
					GameScreen2.spawnEffect((short)1, 0, this.target.x, this.target.y - this.target.height / 2, this.facing, this.source);
				}
				this.applyHit(2, this.target);
			}
			if (strike.age >= strike.lifetime) {
				this.projectiles.remove(strike);
				--i;
			}
		}
		if (this.phase == 4) {
			Particle strike = new Particle();
			int aimX = this.targetX;
			int aimY = this.targetY;
			// With target group 2 inactive, the aim falls back to targetX and targetY.
			if (!this.checkTargetsInactive(2)) {
				aimX = this.target.x;
				aimY = this.target.y - this.target.height / 2;
			}
			strike.x = aimX - this.direction * 240;
			strike.vx = 24 * this.direction;
			// The particle starts 55 above the aim point and moves down 9 per frame at first, with
			// its speed reduced each frame above.
			strike.y = aimY - 55;
			strike.vy = 9;
			strike.facing = this.facing;
			strike.lifetime = 20;
			this.projectiles.add(strike);
		}
		if (this.phase >= this.lifetime && this.projectiles.size() == 0) {
			this.resolveHits();
		}
	}

	private void updateStageSixteen() {
		for (int i = 0; i < this.projectiles.size(); ++i) {
			Particle spark = (Particle)this.projectiles.get(i);
			spark.update();
			if (spark.age >= spark.lifetime) {
				this.projectiles.removeAt(i);
				--i;
			}
		}
		// Positions here are scaled by 10. Each even frame after 10 and before lifetime processes
		// spawns while spawnIndex is below the spawn count. Otherwise a random particle is placed
		// near the target.
		if (this.phase > 10 && this.phase < this.lifetime && this.phase % 2 == 0) {
			if (this.spawnIndex < this.skillEntries.size()) {
				for (int i = 0; i < this.skillEntries.size(); ++i) {
					SkillData entry;
					Unit victim;
					if ((entry = (SkillData)this.skillEntries.get(this.spawnIndex)) != null && (victim = Unit.find(entry.code, entry.level)) != null) {
						Particle particle = new Particle();
						particle.x = victim.x * 10;
						particle.y = (victim.y + 4) * 10;
						particle.vx = MathUtils.randomNonZero(30);
						particle.vy = MathUtils.randomNonZero(30);
						particle.lifetime = 15 + MathUtils.randomBelow(6);
						GameScreen2.spawnEffect((short)10, 0, victim.x, victim.y - victim.heightOffset - victim.height / 2, this.facing, this.source);
						this.applyHit(2, victim);
						this.projectiles.add(particle);
					}
					++this.spawnIndex;
				}
			} else {
				Particle particle = new Particle();
				particle.x = (this.target.x + MathUtils.randomNonZero(100)) * 10;
				particle.y = (this.target.y + MathUtils.randomNonZero(80)) * 10;
				particle.vx = MathUtils.randomNonZero(30);
				particle.vy = MathUtils.randomNonZero(30);
				particle.lifetime = 10 + MathUtils.randomBelow(6);
				this.projectiles.add(particle);
			}
		}
		if (this.phase >= this.lifetime && this.projectiles.size() == 0) {
			this.resolveHits();
		}
	}

/**
 * Boss attack patterns. Each update method advances one pattern by the stage counter and spawns
 * its particles, shots and effects.
 */

    private int indexShot;
    private int unitStage;
    private int phaseEnd;
    private int nextStage;
    private int headingX;
    private int headingY;
    private int radius;

    private void updateRingBurst() {
        if (this.phase >= this.lifetime) {
            this.resolveHits();
        }
        // Removing shifts the later entries down, so i is stepped back to avoid skipping the
        // element that moves into slot i.
        for (int i = 0; i < this.projectiles.size(); i++) {
            // These particles only count their age here and are dropped after three ticks,
            // whatever their own limit is.
            Particle particle = (Particle) this.projectiles.get(i);
            particle.age++;
            if (particle.age >= 3) {
                this.projectiles.remove(particle);
                i--;
            }
        }
        for (int i = 0; i < this.effects.size(); i++) {
            Particle particle = (Particle) this.effects.get(i);
            particle.age++;
            if (particle.age >= particle.limit) {
                this.effects.remove(particle);
                i--;
            }
        }
        // Rings of particles around the boss, growing with each wave
        if (this.phase == 0 || this.phase == 9) {
            // MathUtils.cos and sin are divided by 1000 here, so the offsets are in pixels. This
            // wave is an ellipse 30 wide and 25 high with 8 points at 45° apart, which is a full
            // 360°.
            int angle = 0;
            for (int n = 0; n < 8; n++) {
                Particle particle = new Particle(this.x + MathUtils.cos(angle) * 30 / 1000, this.y + MathUtils.sin(angle) * 25 / 1000);
                this.projectiles.add(particle);
                angle += 45;
            }
        }
        if (this.phase == 3 || this.phase == 12) {
            // Second wave: 12 points 30° apart, on a 40 by 30 ellipse.
            int angle = 0;
            for (int n = 0; n < 12; n++) {
                Particle particle = new Particle(this.x + MathUtils.cos(angle) * 40 / 1000, this.y + MathUtils.sin(angle) * 30 / 1000);
                this.projectiles.add(particle);
                angle += 30;
            }
        }
        if (this.phase == 15) {
            // Third wave: 16 points 22° apart, so the angles run from 0 to 330. It also adds a
            // flash overlay that lasts 4 ticks.
            int angle = 0;
            for (int n = 0; n < 16; n++) {
                Particle particle = new Particle(this.x + MathUtils.cos(angle) * 55 / 1000, this.y + MathUtils.sin(angle) * 35 / 1000);
                this.projectiles.add(particle);
                angle += 22;
            }
            Particle flash = new Particle(this.x, this.y);
            flash.mode = 0;
            flash.limit = 4;
            this.effects.add(flash);
        }
        if (this.phase == 18) {
            Particle flash = new Particle(this.x, this.y);
            flash.mode = 1;
            flash.limit = 4;
            this.effects.add(flash);
        }
        if (this.phase == 22) {
            // Null references are skipped. The attack is spawned with whatever Unit.find returns.
            for (int i = 0; i < this.skillEntries.size(); i++) {
                SkillData ref = (SkillData) this.skillEntries.get(i);
                if (ref != null) {
                    this.applyHit(2, Unit.find(ref.code, ref.level));
                }
            }
            GameScreen2.spawnEffect((short) 121, 0, this.x, this.y, this.facing, this.source);
            return;
        }
    }

    private void updateStrikeAll() {
        if (this.phase == 4) {
            // Shifting by 3 gives a forward step of 8 in the facing direction.
            this.moveStep = this.direction << 3;
            for (int i = 0; i < this.skillEntries.size(); i++) {
                SkillData ref = (SkillData) this.skillEntries.get(i);
                if (ref != null) {
                    Unit actor = Unit.find(ref.code, ref.level);
                    if (actor != null) {
                        this.applyHit(2, actor);
                        GameScreen2.spawnEffect((short) 42, 0, actor.x, actor.y, this.facing, actor);
                    }
                }
            }
        }
        if (this.phase >= this.lifetime) {
            this.resolveHits();
        }
    }

    private void updateShooterWave() {
        for (int i = 0; i < this.projectiles.size(); i++) {
            Bullet bolt = (Bullet) this.projectiles.get(i);
            bolt.step();
            // The type alternates between 2 and 3 on odd and even ages.
            bolt.level = 2 + bolt.frames % 2;
            if (bolt.frames >= bolt.delay) {
                GameScreen2.spawnEffect((short) 122, 0, bolt.x, bolt.y, this.facing, this.source);
                this.projectiles.removeAt(i);
                i--;
            }
        }
        if (this.phase == 8) {
            for (int i = 0; i < this.skillEntries.size(); i++) {
                // Add shots to home in
                SkillData ref = (SkillData) this.skillEntries.get(i);
                if (ref != null) {
                    Unit actor = Unit.find(ref.code, ref.level);
                    if (actor != null) {
                        Bullet bolt = new Bullet();
                        bolt.x = this.x;
                        bolt.y = this.y;
                        // Aims at the middle of the actor's height, not at its feet.
                        Bullet aimed = this.aimAt(actor.x - bolt.x, actor.y - actor.height / 2 - bolt.y, bolt);
                        aimed.target = actor;
                        aimed.level = 1;
                        // Every shot lives for at least three ticks.
                        if (aimed.delay < 3) {
                            aimed.delay = 3;
                        }
                        this.projectiles.add(aimed);
                    }
                }
                // This counts every target slot, null ones included, so the fill loop below tops
                // up only the rest.
                this.indexShot++;
            }
            // Fill up to five shots with untargeted ones
            for (int i = this.indexShot; i < 5; i++) {
                Bullet bolt = new Bullet();
                bolt.x = this.x;
                bolt.y = this.y;
                Bullet aimed = this.aimAt(110 * this.direction + MathUtils.randomNonZero(50), MathUtils.randomNonZero(40), bolt);
                aimed.target = null;
                aimed.level = 1;
                if (aimed.delay < 3) {
                    aimed.delay = 3;
                }
                this.projectiles.add(aimed);
            }
        }
        // The attack ends only once the stage is over and every shot has burst.
        if (this.phase >= this.lifetime && this.projectiles.size() == 0) {
            this.resolveHits();
        }
    }

    private void updateDodgePhase() {
        // Effects are turned off from stage 4 to 8 and from stage 13 on, and on otherwise.
        if (this.phase >= 4 && (this.phase < 9 || this.phase >= 13)) {
            this.owner.tamEffects = false;
        } else {
            this.owner.tamEffects = true;
        }
        if (this.phase == 2 && !this.checkTargetsInactive(3)) {
            // Remember the start position and move next to the target
            this.anchorX = this.owner.x;
            this.anchorY = this.owner.y;
            this.owner.x = this.target.x - this.direction * 30;
            this.owner.y = this.target.y;
            this.x = this.owner.x;
            this.y = this.owner.y;
        }
        if (this.phase == 11 && !this.checkTargetsInactive(3)) {
            // Back to the start position
            this.owner.x = this.anchorX;
            this.owner.y = this.anchorY;
            this.x = this.owner.x;
            this.y = this.owner.y;
        }
        if (this.phase == 7) {
            GameScreen2.spawnEffect((short) 123, 1, this.target.x + MathUtils.randomNonZero(15), this.target.y - this.target.height / 2 - 10 + MathUtils.randomNonZero(15), this.facing, this.source);
            this.applyHit(2, this.target);
        }
        if (this.phase >= this.lifetime) {
            this.resolveHits();
        }
    }

    private void updateSpawnBurst() {
        for (int i = 0; i < this.projectiles.size(); i++) {
            // Update shots
            Bullet bolt = (Bullet) this.projectiles.get(i);
            bolt.step();
            // The hit fires once, exactly when the shot's age reaches its limit. The shot is kept
            // for 3 more ticks before it is removed.
            if (bolt.frames == bolt.delay && bolt.target != null) {
                GameScreen2.spawnEffect((short) 123, 3, bolt.x, bolt.y, this.facing, this.source);
                this.applyHit(2, bolt.target);
            }
            if (bolt.frames >= bolt.delay + 3) {
                this.projectiles.removeAt(i);
                i--;
            }
        }
        // Shots are fired on the even stages from 10 to 18.
        if (this.phase >= 10 && this.phase % 2 == 0 && this.phase < 20) {
            // Targeted shots are sent only while indexShot is below the target count. After that,
            // each even stage adds one untargeted shot with 5 extra ticks of life.
            if (this.indexShot < this.skillEntries.size()) {
                for (int i = 0; i < this.skillEntries.size(); i++) {
                    SkillData ref = (SkillData) this.skillEntries.get(i);
                    if (ref != null) {
                        Unit actor = Unit.find(ref.code, ref.level);
                        if (actor != null) {
                            Bullet bolt = new Bullet();
                            bolt.x = this.x;
                            bolt.y = this.y;
                            Bullet aimed = this.aimAt(actor.x - bolt.x, actor.y - actor.height / 2 - bolt.y, bolt);
                            aimed.target = actor;
                            aimed.level = MathUtils.randomBelow(4);
                            this.projectiles.add(aimed);
                        }
                    }
                    this.indexShot++;
                }
            } else {
                // All targets served: untargeted shot
                Bullet bolt = new Bullet();
                bolt.x = this.x;
                bolt.y = this.y;
                Bullet aimed = this.aimAt(150 * this.direction + MathUtils.randomNonZero(50), MathUtils.randomNonZero(40), bolt);
                aimed.target = null;
                aimed.level = MathUtils.randomBelow(4);
                aimed.delay += 5;
                this.projectiles.add(aimed);
            }
        }
        if (this.phase == 20) {
            // Stage 20 comes after the last firing stage.
            this.owner.bossReady = true;
        }
        if (this.phase >= this.lifetime && this.projectiles.size() == 0) {
            this.resolveHits();
        }
    }

    private void updateHomingShots() {
        for (int i = 0; i < this.projectiles.size(); i++) {
            // Update shots
            Bullet bolt = (Bullet) this.projectiles.get(i);
            bolt.step();
            // A trail effect is left on every odd age.
            if (bolt.frames % 2 == 1) {
                GameScreen2.spawnEffect((short) 66, 0, bolt.x, bolt.y, this.facing, this.source);
            }
            if (bolt.frames == bolt.delay) {
                // The impact effects are drawn only when the cell found here is 0 or 2. The hit on
                // the actor happens in either case.
                int cell = GameState.map.tileAt(bolt.x, bolt.y);
                if (cell == 0 || cell == 2) {
                    GameScreen2.spawnEffect((short) 124, 0, bolt.x, bolt.y, this.facing, this.source);
                    GameScreen2.spawnEffect((short) 125, 0, bolt.x, bolt.y + 8, this.facing, this.source);
                }
                if (bolt.target != null) {
                    this.applyHit(2, bolt.target);
                }
                this.projectiles.removeAt(i);
                i--;
            }
        }
        if (this.phase == 10) {
            for (int i = 0; i < this.skillEntries.size(); i++) {
                // Add shots to home in
                SkillData ref = (SkillData) this.skillEntries.get(i);
                if (ref != null) {
                    Unit actor = Unit.find(ref.code, ref.level);
                    if (actor != null) {
                        Bullet bolt = new Bullet();
                        bolt.x = this.x;
                        bolt.y = this.y;
                        Bullet launched = this.aimAt(actor.x - bolt.x, actor.y - actor.height / 2 - bolt.y, bolt);
                        launched.target = actor;
                        launched.level = 1;
                        if (launched.delay < 3) {
                            launched.delay = 3;
                        }
                        this.projectiles.add(launched);
                    }
                }
                this.indexShot++;
            }
            // Tops the shots up to five in all, aimed ahead at random between 60 and 140 to the
            // right.
            for (int i = this.indexShot; i < 5; i++) {
                Bullet bolt = new Bullet();
                bolt.x = this.x;
                bolt.y = this.y;
                Bullet launched = this.aimAt(MathUtils.randomRange(60, 140), MathUtils.randomNonZero(60), bolt);
                launched.target = null;
                launched.level = 1;
                if (launched.delay < 3) {
                    launched.delay = 3;
                }
                this.projectiles.add(launched);
            }
        }
        if (this.phase >= this.lifetime && this.projectiles.size() == 0) {
            this.resolveHits();
        }
    }

    private void updateDropBombs() {
        for (int i = 0; i < this.projectiles.size(); i++) {
            Bullet bolt = (Bullet) this.projectiles.get(i);
            bolt.step();
            // Stick to the target once arrived
            if (bolt.frames > bolt.delay && bolt.target != null) {
                bolt.x = bolt.target.x;
                bolt.y = bolt.target.y - bolt.target.height / 2;
            }
            // Explodes 5 ticks after arrival. This check comes before the age == limit check, and
            // the two can never both be true in the same pass, so a bomb is removed only once.
            if (bolt.frames > bolt.delay + 5) {
                GameScreen2.spawnEffect((short) 123, 0, bolt.x, bolt.y, this.facing, this.source);
                this.applyHit(2, bolt.target);
                this.projectiles.removeAt(i);
                i--;
            }
            if (bolt.frames == bolt.delay) {
                // A bomb with no target explodes on arrival. A bomb with a target stops and snaps
                // onto it.
                if (bolt.target == null) {
                    GameScreen2.spawnEffect((short) 123, 0, bolt.x, bolt.y, this.facing, this.source);
                    this.projectiles.removeAt(i);
                    i--;
                } else {
                    bolt.dx = 0;
                    bolt.dy = 0;
                    bolt.x = bolt.target.x;
                    bolt.y = bolt.target.y - bolt.target.height / 2;
                }
            }
        }
        if (this.phase == 11 && !this.checkTargetsInactive(1)) {
            for (int i = 0; i < this.skillEntries.size(); i++) {
                SkillData ref = (SkillData) this.skillEntries.get(i);
                if (ref != null) {
                    Unit actor = Unit.find(ref.code, ref.level);
                    if (actor != null) {
                        Bullet bolt = new Bullet();
                        // Bombs start 30 in front of the editor-state position and 10 above its
                        // middle.
                        bolt.x = this.owner.x + this.direction * 30;
                        bolt.y = this.owner.y - this.owner.height / 2 - 10;
                        Bullet aimed = this.aimAt(actor.x - bolt.x, actor.y - actor.height / 2 - bolt.y, bolt);
                        aimed.target = actor;
                        aimed.level = 1;
                        this.projectiles.add(aimed);
                    }
                }
                // Each target slot is counted here, the same way as in the other waves.
                this.indexShot++;
            }
            for (int i = this.indexShot; i < 5; i++) {
                Bullet bolt = new Bullet();
                bolt.x = this.owner.x + this.direction * 30;
                bolt.y = this.owner.y - this.owner.height / 2 - 10;
                Bullet aimed = this.aimAt(MathUtils.randomRange(60, 140), MathUtils.randomNonZero(60), bolt);
                aimed.target = null;
                aimed.level = 0;
                if (aimed.delay < 3) {
                    aimed.delay = 3;
                }
                this.projectiles.add(aimed);
            }
        }
        if (this.phase >= this.lifetime && this.projectiles.size() == 0) {
            this.resolveHits();
        }
    }

    private void updateRetreat() {
        if (this.phase < 4) {
            this.owner.tamEffects = true;
        } else {
            this.owner.tamEffects = false;
        }
        if (this.phase == 2 && !this.checkTargetsInactive(3)) {
            this.anchorX = this.owner.x;
            this.anchorY = this.owner.y;
            // The start position is saved even when the move is skipped. The cast effect is always
            // placed at the current position.
            if (!this.checkTargetsInactive(2)) {
                // Move next to the target
                this.owner.x = this.target.x - this.direction * 30;
                this.owner.y = this.target.y;
                this.x = this.owner.x;
                this.y = this.owner.y;
            }
            GameScreen2.spawnEffect((short) 30, 0, this.x, this.y - this.owner.height / 2 - 10, 140, this.facing, this.source);
        }
        if (this.phase == 14) {
            GameScreen2.spawnEffect((short) 123, 0, this.target.x + MathUtils.randomNonZero(15), this.target.y - this.target.height / 2 - 15 + MathUtils.randomNonZero(15), this.facing, this.source);
            this.applyHit(2, this.target);
        }
        if (this.phase >= this.lifetime) {
            this.resolveHits();
        }
    }

    private void updateLaserPhase() {
        for (int i = 0; i < this.projectiles.size(); i++) {
            Particle strike = (Particle) this.projectiles.get(i);
            strike.update();
            // Speed drops by 1 per tick up to age 10 and by 2 per tick after that. A speed of 9 is
            // gone by age 9.
            if (strike.age > 10) {
                strike.speed -= 2;
            } else {
                strike.speed--;
            }
            // Hit the target on the 10th frame
            if (strike.age == 10 && !this.checkTargetsInactive(2)) {
                GameScreen2.spawnEffect((short) 123, 0, this.target.x, this.target.y - this.target.height / 2, this.facing, this.source);
                this.applyHit(2, this.target);
            }
            if (strike.age >= strike.limit) {
                this.projectiles.remove(strike);
                i--;
            }
        }
        if (this.phase == 10) {
            Particle strike = new Particle();
            // Without a target, the start point is used. The particle starts 240 behind the aim
            // point and 55 above it.
            int aimX = this.startX;
            int aimY = this.startY;
            if (!this.checkTargetsInactive(2)) {
                aimX = this.target.x;
                aimY = this.target.y - this.target.height / 2;
            }
            strike.x = aimX - this.direction * 240;
            strike.spread = 24 * this.direction;
            strike.y = aimY - 55;
            strike.speed = 9;
            strike.frame = this.facing;
            strike.limit = 20;
            this.projectiles.add(strike);
        }
        if (this.phase >= this.lifetime && this.projectiles.size() == 0) {
            this.resolveHits();
        }
    }

    private void updateSpiralAttack() {
        for (int i = 0; i < this.projectiles.size(); i++) {
            Particle particle = (Particle) this.projectiles.get(i);
            particle.age++;
            if (particle.age >= particle.limit) {
                this.projectiles.removeAt(i);
                i--;
            }
        }
        if (this.phase == 10) {
            // Moves the boss 20 forward, or 10 less 20 if unit is 0, and then keeps moving at 5
            // per tick.
            this.x += this.direction * 20;
            if (this.facing == 0) {
                this.x -= 30;
            }
            this.speedFactor = 5;
            this.moveStep = this.direction * this.speedFactor;
        }
        if (this.phase > 10) {
            // Widening spiral around the boss
            int angle = 360 - this.phase % 12 * 30;
            int len = 26 + this.phase / 4 * 3;
            // The x reach is two-thirds of the length, which flattens the spiral into an ellipse.
            // Both values are still scaled by 1000 until the spawn below.
            this.anchorX = MathUtils.cos(MathUtils.normalizeAngle(angle)) * ((len << 1) / 3);
            this.anchorY = MathUtils.sin(MathUtils.normalizeAngle(angle)) * len;
            // Particles are spawned only before lifetime, so the list can empty and end the attack.
            if (this.phase < this.lifetime) {
                Particle particle = new Particle(this.x + this.anchorX / 1000, this.y + this.anchorY / 1000);
                particle.limit = 12;
                this.projectiles.add(particle);
            }
        }
        if (this.phase == 20) {
            for (int i = 0; i < this.skillEntries.size(); i++) {
                SkillData ref = (SkillData) this.skillEntries.get(i);
                if (ref != null) {
                    Unit actor = Unit.find(ref.code, ref.level);
                    if (actor != null) {
                        this.applyHit(1, actor);
                    }
                }
            }
        }
        if (this.phase >= this.lifetime && this.projectiles.size() == 0) {
            this.resolveHits();
        }
    }

    private void updateRingPhase() {
        for (int i = 0; i < this.projectiles.size(); i++) {
            Particle trailPart = (Particle) this.projectiles.get(i);
            trailPart.update();
            if (trailPart.age >= trailPart.limit) {
                this.projectiles.removeAt(i);
                i--;
            }
        }
        // Before unitStage, one trail particle is added per tick. At unitStage, one effect is
        // placed near the start point.
        if (this.phase == this.unitStage) {
            GameScreen2.spawnEffect((short) 1, 0, this.startX + MathUtils.randomNonZero(12), this.startY + MathUtils.randomNonZero(12), this.facing, this.source);
        } else if (this.phase < this.unitStage) {
            Particle trailPart = new Particle();
            trailPart.x = this.x;
            trailPart.y = this.y;
            trailPart.limit = 6;
            this.projectiles.add(trailPart);
        }
        if (this.phase >= this.lifetime && this.projectiles.size() == 0) {
            this.resolveHits();
        }
    }

    private void updateWallPhase() {
        for (int i = 0; i < this.projectiles.size(); i++) {
            Particle spark = (Particle) this.projectiles.get(i);
            spark.age++;
            if (spark.age >= spark.limit) {
                this.projectiles.removeAt(i);
                i--;
            }
        }
        // A particle is added at the boss on every tick before lifetime, and each one lasts 5 ticks.
        if (this.phase < this.lifetime) {
            Particle spark = new Particle(this.x, this.y);
            spark.limit = 5;
            this.projectiles.add(spark);
        }
        if (this.phase == this.lifetime) {
            GameScreen2.spawnEffect((short) 25, 4, this.startX, this.startY, this.facing, this.source);
        }
        if (this.phase >= this.lifetime && this.projectiles.size() == 0) {
            this.resolveHits();
        }
    }

    private void updateBeamPhase() {
        if (this.phase == 2 || this.phase == 4 || this.phase == 6) {
            // On stages 2, 4 and 6, the boss is set back 24 from anchorX. The stages in between
            // keep the moved position.
            this.x = this.anchorX - this.direction * 24;
        }
        // From stage 7, the step grows by 2 per tick in the facing direction while it is 20 or
        // less.
        if (this.phase >= 7 && this.moveStep <= 20) {
            this.moveStep += this.direction << 1;
        }
        if (this.phase == 8) {
            this.applyHit(2, this.target);
            GameScreen2.spawnEffect((short) 132, (byte) this.tierWidth, this.x + this.direction * 10, this.owner.y - this.owner.height / 2 - 5, 0, this.facing, this.source);
        }
        for (int i = 0; i < this.projectiles.size(); i++) {
            // Update shots
            Particle segment = (Particle) this.projectiles.get(i);
            segment.update();
            // With tierWidth 0, a particle's mode changes to 0 at age 2.
            if (this.tierWidth == 0 && segment.age == 2) {
                segment.mode = 0;
            }
            if (segment.age >= segment.limit) {
                this.projectiles.remove(segment);
                i--;
            }
        }
        if (this.phase < this.lifetime) {
            if (this.tierWidth == 1) {
                // A column of beam segments, longer ones in the middle
                for (int m = 0; m <= this.shotCounts[this.phase]; m++) {
                    Particle segment = new Particle();
                    segment.x = this.x;
                    segment.y = this.y - this.shotCounts[this.phase] * 10 + m * 20;
                    // The middle segments last longer. With n = 4, the lives are 2, 4, 6, 4 and 2.
                    if (this.shotCounts[this.phase] >= 2) {
                        if (this.shotCounts[this.phase] == 2) {
                            if (m == 1) {
                                segment.limit = 4;
                            } else {
                                segment.limit = 2;
                            }
                        } else if (this.shotCounts[this.phase] == 3) {
                            if (m == 1 || m == 2) {
                                segment.limit = 4;
                            } else {
                                segment.limit = 2;
                            }
                        } else {
                            if (m == 2) {
                                segment.limit = 6;
                            } else if (m == 1 || m == 3) {
                                segment.limit = 4;
                            } else {
                                segment.limit = 2;
                            }
                        }
                    } else {
                        segment.limit = 2;
                    }
                    this.projectiles.add(segment);
                }
            } else if (this.shotCounts[this.phase] == 2) {
                Particle segment = new Particle();
                segment.x = this.x;
                segment.y = this.y;
                segment.mode = 1;
                segment.limit = 4;
                this.projectiles.add(segment);
            }
        }
        if (this.phase >= this.lifetime && this.projectiles.size() == 0) {
            this.resolveHits();
        }
    }

    private void updateFinalPhase() {
        if (this.phase >= 2 && this.phase <= 22) {
            this.setRandomOffset(2, 5, 12, true);
        }
        if (this.phase == 15) {
            // The view-relative offset is halved in y before being added to the screen centre.
            int offsetX = this.owner.x - Camera.current.x;
            int offsetY = (this.owner.y - Camera.current.y) / 2;
            this.x = GameCanvas.centerX + 30 + MathUtils.randomNonZero(10) + offsetX;
            this.y = GameCanvas.centerY + MathUtils.randomNonZero(10) + offsetY;
            this.anchorX = this.x - 90 + MathUtils.randomNonZero(10);
            this.anchorY = this.y + MathUtils.randomNonZero(10);
        }
        if (this.phase == 22) {
            GameScreen2.spawnEffect((short) 133, 0, this.owner.x, this.owner.y, this.facing, this.source);
            if (this.typeId == 243) {
                GameScreen2.spawnEffect((short) 113, 2, this.owner.x, this.owner.y, this.facing, this.source);
            }
            // Runs once at stage 22, shifting the editor-state position 3 down.
            this.owner.y += 3;
        }
        int index = 0;
        // Strikes on the even stages from 22 to 32. index starts at 0 on each call.
        if (this.phase >= 22 && this.phase % 2 == 0 && this.phase <= 32) {
            if (this.indexShot < this.skillEntries.size()) {
                for (int i = 0; i < this.skillEntries.size(); i++) {
                    // This reads the slot at indexShot, not slot i, and moves indexShot forward
                    // for each pass.
                    SkillData ref = (SkillData) this.skillEntries.get(this.indexShot);
                    // Kind 243 picks the alternate effect at random
                    if (this.typeId == 243 && MathUtils.randomBelow(2) == 0) {
                        index = 1;
                    }
                    if (ref != null) {
                        Unit actor = Unit.find(ref.code, ref.level);
                        if (actor != null) {
                            this.applyHit(2, actor);
                            GameScreen2.spawnEffect((short) 134, index, actor.x, actor.y, this.facing, this.source);
                        }
                    }
                    this.indexShot++;
                }
            } else {
                // Once the targets are used up, each strike lands at a random point 110 to 140 to
                // the right and 10 to 40 below the editor-state position.
                if (this.typeId == 243 && MathUtils.randomBelow(2) == 0) {
                    index = 1;
                }
                GameScreen2.spawnEffect((short) 134, index, this.owner.x + MathUtils.randomRange(110, 140), this.owner.y + MathUtils.randomRange(10, 40), this.facing, this.source);
            }
        }
        if (this.phase >= this.lifetime && this.projectiles.size() == 0) {
            this.resolveHits();
        }
    }

/**
 * Per-tick stage logic for a boss skill; each update method is driven by cursor against duration
 * and finishes by calling resolveHits once its lists drain.
 */




	/**
	 * Runs a ring pattern: four particles per tick while cursor < 7, then four more on odd ticks
	 * up to cursor 19; resolves when cursor reaches duration.
	 */
	private void spawnAttacks() {
		// particle coordinates here are stored scaled by 1000
		for(int index = 0; index < this.projectiles.size(); ++index) {
			Particle particle = (Particle)this.projectiles.get(index);
			// Age is bumped before the check, so the tile test and area shots fire only on the
			// first tick a particle lives.
			++particle.age;
			if(particle.age == 1) {
				if(particle.phase == 0) {
					int tile;
					// Only tiles 0 and 2 let the shot land; any other tile marks the particle
					// blocked so it is dropped below on the same tick.
					if((tile = GameState.map.getTile(particle.x / 1000, particle.y / 1000)) != 0 && tile != 2) {
						particle.blocked = true;
					}
					else {
						if(particle.type == 0) {
							GameScreen2.spawnEffect((short)63, 0, particle.x / 1000, particle.y / 1000, this.facing, this.source);
						}

						if(particle.type == 1) {
							GameScreen2.spawnEffect((short)63, 3, particle.x / 1000, particle.y / 1000, this.facing, this.source);
						}
					}
				}

				if(MathUtils.randomBelow(6) == 0) {
					GameScreen2.spawnEffect((short)110, particle.type, particle.x / 1000, particle.y / 1000, this.facing, this.source);
				}
			}

			// Lifetime is two ticks per sprite frame; for example a 5-frame sheet keeps a particle
			// until age 10.
			if(particle.age / 2 >= this.sprite.frameCount || particle.blocked) {
				this.projectiles.remove(particle);
				// Stepping index back keeps the loop from skipping the element that shifted into
				// this slot after removal.
				--index;
			}
		}

		if(this.phase < 7) {
			int angleOffset = 0;
			if(this.typeId == 239) {
				angleOffset = this.phase * 10;
			}

			Particle first = new Particle();
			// Radius shrinks as cursor grows, (6 - cursor) * spread, so the ring closes in toward
			// posX/posY over ticks 0 to 6; y uses spread - 4 for a flatter ellipse.
			first.x = this.x * 1000 + MathUtils.cos(angleOffset + 35) * (6 - this.phase) * this.direction;
			first.y = this.y * 1000 + MathUtils.sin(angleOffset + 35) * (6 - this.phase) * (this.direction - 4);
			first.phase = this.phase % 2;
			first.slot = 0;
			this.projectiles.add(first);
			Particle second = new Particle();
			second.x = this.x * 1000 + MathUtils.cos(angleOffset + 145) * (6 - this.phase) * this.direction;
			second.y = this.y * 1000 + MathUtils.sin(angleOffset + 145) * (6 - this.phase) * (this.direction - 4);
			second.phase = this.phase % 2;
			second.slot = 1;
			this.projectiles.add(second);
			Particle third = new Particle();
			third.x = this.x * 1000 + MathUtils.cos(angleOffset + 215) * (6 - this.phase) * this.direction;
			third.y = this.y * 1000 + MathUtils.sin(angleOffset + 215) * (6 - this.phase) * (this.direction - 4);
			third.phase = this.phase % 2;
			third.slot = 2;
			this.projectiles.add(third);
			Particle fourth = new Particle();
			// Only this corner wraps its angle through normalizeAngle, since angleOffset reaches
			// 60 and 325 + 60 passes 360.
			fourth.x = this.x * 1000 + MathUtils.cos(MathUtils.normalizeAngle(angleOffset + 325)) * (6 - this.phase) * this.direction;
			fourth.y = this.y * 1000 + MathUtils.sin(MathUtils.normalizeAngle(angleOffset + 325)) * (6 - this.phase) * (this.direction - 4);
			fourth.phase = this.phase % 2;
			fourth.slot = 3;
			this.projectiles.add(fourth);
			int tile;
			// A fresh particle still has its initial age here, and these coordinates are divided
			// by 10 rather than 1000 like the rest of this method.
			if(first.age % 2 == 1 && ((tile = GameState.map.getTile(first.x / 10, first.y / 10)) == 0 || tile == 2)) {
				GameScreen2.spawnEffect((short)63, 0, first.x / 10, first.y / 10, this.facing, this.source);
			}

			if(this.phase % 4 == 2 && this.active) {

			}
		} else if(this.phase < 20) {
			if(this.phase == 7 && !this.checkTargetsInactive(2)) {
				this.applyHit(2, this.target);
			}

			GameScreen2.spawnEffect((short)108, 7, this.x, this.y - MathUtils.randomBelow(240), this.facing, this.source);
			if(MathUtils.randomBelow(3) == 0) {
				GameScreen2.spawnEffect((short)110, 1, this.x, this.y, this.facing, this.source);
			}

			this.anchorY += 60;
			if(this.anchorY > 480) {
				this.anchorY = 480;
			}

			if(this.phase % 2 == 1) {
				int angleOffset = 0;
				if(this.typeId == 239) {
					// Offset grows by 5 every two ticks from cursor 7, turning the cross of
					// particles slowly.
					angleOffset = (this.phase - 7) / 2 * 5;
				}

				this.phaseTimer++;
				Particle first = new Particle();
				// Radius (cursor - 5) / 2 grows outward: cursor 7 gives 1, cursor 19 gives 7, the
				// reverse of the first phase.
				first.x = this.x * 1000 + MathUtils.cos(MathUtils.normalizeAngle(angleOffset + 0)) * ((this.phase - 5) / 2) * this.direction;
				first.y = this.y * 1000 + MathUtils.sin(MathUtils.normalizeAngle(angleOffset + 0)) * ((this.phase - 5) / 2) * (this.direction - 4);
				first.type = 1;
				// phaseTimer alternates phase so only every other ring checks tiles and spawns the
				// ground shot on its first tick.
				first.phase = this.phaseTimer % 2;
				first.slot = 0;
				this.projectiles.add(first);
				Particle second = new Particle();
				second.x = this.x * 1000 + MathUtils.cos(angleOffset + 90) * ((this.phase - 5) / 2) * this.direction;
				second.y = this.y * 1000 + MathUtils.sin(angleOffset + 90) * ((this.phase - 5) / 2) * (this.direction - 4);
				second.type = 1;
				second.slot = 1;
				second.phase = this.phaseTimer % 2;
				this.projectiles.add(second);
				Particle third = new Particle();
				third.x = this.x * 1000 + MathUtils.cos(angleOffset + 180) * ((this.phase - 5) / 2) * this.direction;
				third.y = this.y * 1000 + MathUtils.sin(angleOffset + 180) * ((this.phase - 5) / 2) * (this.direction - 4);
				third.type = 1;
				third.phase = this.phaseTimer % 2;
				third.slot = 2;
				this.projectiles.add(third);
				Particle fourth = new Particle();
				fourth.x = this.x * 1000 + MathUtils.cos(MathUtils.normalizeAngle(angleOffset + 270)) * ((this.phase - 5) / 2) * this.direction;
				fourth.y = this.y * 1000 + MathUtils.sin(MathUtils.normalizeAngle(angleOffset + 270)) * ((this.phase - 5) / 2) * (this.direction - 4);
				fourth.type = 1;
				fourth.slot = 3;
				fourth.phase = this.phaseTimer % 2;
				this.projectiles.add(fourth);
			}
		}

		// Fires once, five ticks before the end, as a finishing hit on the main target.
		if(this.phase == this.lifetime - 5) {
			this.applyHit(2, this.target);
			GameScreen2.spawnEffect((short)112, 1, this.x, this.y, this.facing, this.source);
		}

		if(this.phase >= this.lifetime) {
			this.resolveHits();
		} else {
			if(this.phase % 4 == 0) {
				Settings.shakeTime = 105;
				GameScreen2.spawnEffect((short)59, 0, this.x + MathUtils.randomNonZero(15), this.y + 5 + MathUtils.randomNonZero(5), this.facing, this.source);
			}

		}
	}

	/**
	 * Lifts the caster to altitude 4 while running, drops a short-lived particle every odd tick,
	 * then at duration lands and adds one final particle at targetX.
	 */
	private void updateWarmup() {
		if(this.phase < this.lifetime) {
			if(!this.checkTargetsInactive(1)) {
				this.owner.x = this.x;
				this.owner.y = this.y;
				this.owner.altitude = 4;
			}

			if(this.phase % 2 == 1) {
				Particle particle = new Particle(this.x, this.y);
				particle.type = 0;
				this.projectiles.add(particle);
			}
		}

		for(int index = 0; index < this.projectiles.size(); ++index) {
			Particle particle = (Particle)this.projectiles.get(index);
			++particle.age;
			// Warmup particles live three updates after spawn and are removed at age 4.
			if(particle.age >= 4) {
				this.projectiles.remove(particle);
				--index;
			}
		}

		if(this.phase == this.lifetime) {
			// Landing resets the layer mode and offsets before the final particle so it is drawn
			// at the grounded position.
			this.owner.animator.setMode((byte)0);
			this.offsetX = 0;
			this.offsetY = 0;
			if(!this.checkTargetsInactive(1)) {
				this.owner.altitude = 0;
			}

			Particle particle = new Particle(this.targetX, this.targetY - 24);
			particle.type = 1;
			this.projectiles.add(particle);
		}

		// Resolves only after the landing particle has aged out, so the stage ends a few ticks
		// past duration.
		if(this.phase >= this.lifetime && this.projectiles.size() == 0) {
			this.resolveHits();
		}

	}

	/**
	 * Every third tick from 9 to duration fires one bullet at the next listed actor; once the list
	 * runs out, bullets go to a random point ahead of the caster.
	 */
	private void fireVolley() {
		if(this.phase == 4) {
			GameScreen2.spawnEffect((short)30, 0, this.x, this.y, 200, this.facing, this.source);
		}

		if(this.phase >= 9 && this.phase <= this.lifetime && this.phase % 3 == 0) {
			if(this.spawnIndex < this.skillEntries.size()) {
				SkillData entry = (SkillData)this.skillEntries.get(this.spawnIndex);
				// spawnIndex advances even when the entry or actor is missing, so each entry is
				// tried only once.
				++this.spawnIndex;
				Unit actor;
				if(entry != null && (actor = Unit.find(entry.code, entry.level)) != null) {
					this.projectiles.add(this.aimAt(actor.x - this.x, actor.y - actor.height / 2 - this.y, new Bullet()));
				}
			} else {
				Bullet bullet = new Bullet();
				// Fallback target lies 90 to 150 units away horizontally, mirrored left when
				// facing is 0.
				int dx = 120 + MathUtils.randomNonZero(30);
				int dy = MathUtils.randomNonZero(50);
				if(this.facing == 0) {
					dx = -dx;
				}

				this.projectiles.add(this.aimAt(dx, dy, bullet));
			}
		}

		for(int index = 0; index < this.projectiles.size(); ++index) {
			Bullet bullet = (Bullet)this.projectiles.get(index);
			bullet.step();
			if(bullet.frames >= bullet.delay) {
				GameScreen2.spawnEffect((short)57, 0, bullet.x, bullet.y, this.facing, this.source);
				this.projectiles.remove(bullet);
				--index;
			}
		}

		if(this.phase >= this.lifetime && this.projectiles.size() == 0) {
			this.resolveHits();
		}

	}

	/**
	 * At cursor 9, several targets get one homing bullet each and a fixed 25-tick duration; a
	 * single target gets one bullet and duration stretched to its travel time plus 15.
	 */
	private void updateProjectiles() {
		for(int index = 0; index < this.projectiles.size(); ++index) {
			Bullet bullet = (Bullet)this.projectiles.get(index);
			bullet.step();
			if(bullet.frames >= bullet.delay) {
				GameScreen2.spawnEffect((short)103, 0, bullet.left, bullet.top, this.facing, this.source);
				if(bullet.target != null) {
					this.applyHit(2, bullet.target);
					GameScreen2.spawnEffect((short)8, 0, bullet.target.x, bullet.target.y - bullet.target.height / 2, this.facing, bullet.target);
				}

				this.projectiles.remove(bullet);
				--index;
			}
		}

		if(this.phase == 9 && !this.checkTargetsInactive(2)) {
			if(this.skillEntries.size() > 1) {
				// Duration is overwritten here, so a value set before cursor 9 only matters up to
				// this point.
				this.lifetime = 25;

				for(int index = 0; index < this.skillEntries.size(); ++index) {
					SkillData entry;
					Unit actor;
					if((entry = (SkillData)this.skillEntries.get(index)) != null && (actor = Unit.find(entry.code, entry.level)) != null) {
						Bullet bullet = new Bullet();
						Bullet created = this.spawnBullet(actor.x - this.x, actor.y - this.y, bullet, this.x, this.y, actor.x, actor.y);
						created.frame = this.facing;
						created.target = actor;
						this.projectiles.add(created);
					}
				}
			} else {
				if(this.facing == 0) {
					// Lands 10 units in front of the target on the side the caster faces from.
					this.targetX = this.target.x + 10;
				} else {
					this.targetX = this.target.x - 10;
				}

				this.targetY = this.target.y + 5;
				Bullet created = this.aimAt(this.targetX - this.x, this.targetY - this.y, new Bullet());
				created.frame = this.facing;
				created.target = this.target;
				this.projectiles.add(created);
				this.lifetime = 15 + created.delay;
			}
		}

		if(this.phase >= this.lifetime) {
			this.resolveHits();
		}

	}

	/**
	 * Throws two waves at every target, frame 0 at cursor 1 and frame 1 at cursor 10; each landing
	 * becomes a lingering effect, and the stage ends only when both lists are empty.
	 */
	private void updateCoinDrops() {
		if(this.phase == 1 || this.phase == 10) {
			for(int index = 0; index < this.skillEntries.size(); ++index) {
				SkillData entry;
				Unit actor;
				if((entry = (SkillData)this.skillEntries.get(index)) != null && (actor = Unit.find(entry.code, entry.level)) != null) {
					Bullet bullet = new Bullet();
					bullet.target = actor;
					Bullet created = this.aimAt(actor.x - this.x, actor.y - actor.height / 2 - this.y, bullet);
					if(this.phase == 1) {
						created.frame = 0;
					}

					if(this.phase == 10) {
						created.frame = 1;
					}

					this.projectiles.add(created);
				}
			}
		}

		if(this.phase == 6 && !this.checkTargetsInactive(1)) {
			this.owner.showMessage(Strings.CAST_SHOUT, true);
		}

		for(int index = 0; index < this.projectiles.size(); ++index) {
			Bullet bullet = (Bullet)this.projectiles.get(index);
			bullet.step();
			if(bullet.frames >= bullet.delay) {
				if(bullet.frame == 0) {
					Particle particle = new Particle();
					particle.type = bullet.frame;
					// The first wave lingers twice its flight time plus 10; for example 8 ticks of
					// flight gives lifetime 26.
					particle.lifetime = (bullet.delay << 1) + 10;
					particle.target = bullet.target;
					this.effects.add(particle);
				} else {
					Particle particle = new Particle();
					particle.type = bullet.frame;
					particle.lifetime = MathUtils.randomRange(12, 20);
					particle.target = bullet.target;
					this.effects.add(particle);
				}

				this.projectiles.remove(bullet);
				--index;
			}
		}

		for(int index = 0; index < this.effects.size(); ++index) {
			Particle particle = (Particle)this.effects.get(index);
			particle.update();
			if(particle.age >= particle.lifetime) {
				this.effects.remove(particle);
				--index;
			}
		}

		if(this.phase >= this.lifetime && this.projectiles.size() == 0 && this.effects.size() == 0) {
			this.resolveHits();
		}

	}

	/**
	 * From cursor 2 to 29 the effect flag stays on; ticks 30 to 33 then step altitude -20, -10,
	 * 10, 20 and switch the boss flag on from 32.
	 */
	private void updateEnemySpawns() {
		if(this.phase >= 30) {
			if(!this.checkTargetsInactive(1) && this.phase == 30) {
				this.owner.tamEffects = false;
				this.owner.bigBossGraden = false;
				this.owner.altitude = -20;
			}

			if(!this.checkTargetsInactive(1) && this.phase == 31) {
				this.owner.tamEffects = false;
				this.owner.bigBossGraden = false;
				this.owner.altitude = -10;
			}

			if(!this.checkTargetsInactive(1) && this.phase == 32) {
				this.owner.tamEffects = false;
				this.owner.bigBossGraden = true;
				this.owner.altitude = 10;
			}

			if(!this.checkTargetsInactive(1) && this.phase == 33) {
				this.owner.tamEffects = false;
				this.owner.bigBossGraden = true;
				this.owner.altitude = 20;
			}
		} else if(this.phase >= 2 && this.phase < 30 && !this.checkTargetsInactive(1)) {
			this.owner.tamEffects = true;
		}

		// Every fifth tick from cursor 8 marks the next target with a short hit particle, a longer
		// ground effect and a screen shake.
		if(this.phase >= 8 && this.phase % 5 == 0 && this.spawnIndex < this.skillEntries.size()) {
			SkillData entry = (SkillData)this.skillEntries.get(this.spawnIndex);
			++this.spawnIndex;
			Unit actor;
			if(entry != null && (actor = Unit.find(entry.code, entry.level)) != null) {
				Particle particle = new Particle();
				particle.x = actor.x;
				particle.y = actor.y;
				particle.lifetime = 12;
				this.projectiles.add(particle);
				Particle effect = new Particle();
				effect.x = actor.x;
				effect.y = actor.y + 10;
				effect.lifetime = 20;
				this.effects.add(effect);
				this.applyHit(2, actor);
			}

			this.setRandomOffset(3, 5, 10, false);
		}

		for(int index = 0; index < this.projectiles.size(); ++index) {
			Particle particle = (Particle)this.projectiles.get(index);
			particle.update();
			if(particle.age >= particle.lifetime) {
				this.projectiles.remove(particle);
				--index;
			}
		}

		for(int index = 0; index < this.effects.size(); ++index) {
			Particle particle = (Particle)this.effects.get(index);
			particle.update();
			// type fades in over the first three ticks and out over the last three, so it stays at
			// most 2 and is used as a fade step.
			if(particle.age < 3) {
				particle.type = particle.age;
			}

			if(particle.age > particle.lifetime - 3) {
				particle.type = particle.lifetime - particle.age;
			}

			if(particle.age >= particle.lifetime) {
				this.effects.remove(particle);
				--index;
			}
		}

		if(this.phase >= this.lifetime) {
			if(!this.checkTargetsInactive(1)) {
				this.owner.tamEffects = false;
			}

			this.resolveHits();
		}

	}

	/**
	 * Every 20 world ticks drops two items per target above the caster at random x from offsets;
	 * at cursors 10 and 16 four particles fly inward from the corners.
	 */
	private void updateBurst() {
		if(GameState.tick % 20 == 0) {
			for(int index = 0; index < this.skillEntries.size(); ++index) {
				SkillData entry;
				if((entry = (SkillData)this.skillEntries.get(index)) != null) {
					GameScreen2.spawnEffect((short)-1, this.owner, entry, this.x + this.offsets[MathUtils.randomBelow(this.offsets.length - 1)], this.y - 200 + MathUtils.randomRange(-10, 10));
					GameScreen2.spawnEffect((short)-1, this.owner, entry, this.x + this.offsets[MathUtils.randomBelow(this.offsets.length - 1)], this.y - 200 + MathUtils.randomRange(-10, 10));
				}
			}
		}

		// flashCount allows this flash at most twice over the object's life, not once per run.
		if(this.phase == 16 && this.flashCount <= 1) {
			++this.flashCount;
			GameScreen2.spawnEffect((short)164, 0, this.x, this.y, this.facing, this.source);
		}

		// effect coordinates are stored scaled by 10
		if(this.phase == 10 || this.phase == 16) {
			for(int corner = 0; corner < 4; ++corner) {
				Particle particle = new Particle();
				if(corner == 0) {
					particle.x = (this.x - 80) * 10;
					particle.y = this.y * 10;
					particle.vx = MathUtils.randomRange(30, 50);
					particle.vy = MathUtils.randomRange(30, 50);
				} else if(corner == 1) {
					particle.x = this.x * 10;
					particle.y = (this.y - 40) * 10;
					particle.vx = -MathUtils.randomRange(40, 60);
					particle.vy = MathUtils.randomRange(20, 40);
				} else if(corner == 2) {
					particle.x = this.x * 10;
					particle.y = (this.y + 40) * 10;
					particle.vx = MathUtils.randomRange(40, 60);
					particle.vy = -MathUtils.randomRange(25, 45);
				} else if(corner == 3) {
					particle.x = (this.x + 80) * 10;
					particle.y = this.y * 10;
					particle.vx = -MathUtils.randomRange(30, 50);
					particle.vy = -MathUtils.randomRange(30, 50);
				}

				// Odd corners are marked on the first burst and even corners on the second, so
				// each burst mixes both kinds.
				if(corner % 2 == 1 && this.phase == 10 || corner % 2 == 0 && this.phase == 16) {
					particle.type = 1;
				}

				particle.lifetime = 22;
				this.effects.add(particle);
			}
		}

		if(this.phase >= this.lifetime && this.projectiles.size() == 0) {
			this.resolveHits();
		}

		for(int index = 0; index < this.projectiles.size(); ++index) {
			Particle particle = (Particle)this.projectiles.get(index);
			++particle.age;
			if(particle.age >= 6) {
				this.projectiles.remove(particle);
				--index;
			}
		}

		for(int index = 0; index < this.effects.size(); ++index) {
			Particle particle = (Particle)this.effects.get(index);
			particle.update();
			if(particle.age >= particle.lifetime) {
				this.effects.remove(particle);
				--index;
			}
		}

		// After cursor 16 anchorY drops by 120 per tick down to 0; the dust and sound start only
		// once it reaches 0.
		if(this.phase > 16) {
			if(this.anchorY > 0) {
				this.anchorY -= 120;
				if(this.anchorY < 0) {
					this.anchorY = 0;
				}
			}

			if(this.anchorY == 0 && this.phase < this.lifetime) {
				if(MathUtils.randomBelow(2) == 0) {
					Particle particle = new Particle(this.x + MathUtils.randomNonZero(20), this.y + 5 + MathUtils.randomNonZero(10));
					this.projectiles.add(particle);
				}

				if(this.phase % 4 == 0) {
					Settings.shakeTime = 105;
				}
			}
		}

	}

	private void updateExplosions() {
		// && binds before ||, so cursor 10 always bursts while cursor 16 bursts only for skill
		// 237.
		if(this.phase == 10 || this.phase == 16 && this.typeId == 237) {
			for(int corner = 0; corner < 4; ++corner) {
				Particle particle = new Particle();
				if(corner == 0) {
					particle.x = (this.x - 80) * 10;
					particle.y = this.y * 10;
					particle.vx = MathUtils.randomRange(30, 50);
					particle.vy = MathUtils.randomRange(30, 50);
				} else if(corner == 1) {
					particle.x = this.x * 10;
					particle.y = (this.y - 40) * 10;
					particle.vx = -MathUtils.randomRange(40, 60);
					particle.vy = MathUtils.randomRange(20, 40);
				} else if(corner == 2) {
					particle.x = this.x * 10;
					particle.y = (this.y + 40) * 10;
					particle.vx = MathUtils.randomRange(40, 60);
					particle.vy = -MathUtils.randomRange(25, 45);
				} else if(corner == 3) {
					particle.x = (this.x + 80) * 10;
					particle.y = this.y * 10;
					particle.vx = -MathUtils.randomRange(30, 50);
					particle.vy = -MathUtils.randomRange(30, 50);
				}

				if(this.typeId == 237 && (corner % 2 == 1 && this.phase == 10 || corner % 2 == 0 && this.phase == 16)) {
					particle.type = 1;
				}

				particle.lifetime = 22;
				this.effects.add(particle);
			}
		}

		if(this.phase == this.lifetime - 5) {
			this.applyHit(2, this.target);
			GameScreen2.spawnEffect((short)112, 0, this.x, this.y + 10, this.facing, this.source);
		}

		if(this.phase >= this.lifetime && this.projectiles.size() == 0) {
			this.resolveHits();
		}

		for(int index = 0; index < this.projectiles.size(); ++index) {
			Particle particle = (Particle)this.projectiles.get(index);
			++particle.age;
			// Debris lasts twice the frame count of the difficulty sprite.
			if(particle.age >= this.sprite2.frameCount << 1) {
				this.projectiles.remove(particle);
				--index;
			}
		}

		for(int index = 0; index < this.effects.size(); ++index) {
			Particle particle = (Particle)this.effects.get(index);
			particle.update();
			int tile;
			// Every fifth tick of flight, an effect over tile 0 or 2 leaves a ground shot at its
			// position scaled back from tenths.
			if(particle.age % 5 == 0 && ((tile = GameState.map.getTile(particle.x / 10, particle.y / 10)) == 0 || tile == 2)) {
				GameScreen2.spawnEffect((short)63, 0, particle.x / 10, particle.y / 10, this.facing, this.source);
			}

			if(particle.age >= particle.lifetime) {
				this.effects.remove(particle);
				--index;
			}
		}

		if(this.phase > 16) {
			if(this.anchorY > 0) {
				this.anchorY -= 120;
				if(this.anchorY < 0) {
					this.anchorY = 0;
				}
			}

			if(this.anchorY == 0 && this.phase < this.lifetime) {
				GameScreen2.spawnEffect((short)108, 6, this.x, this.y - MathUtils.randomBelow(240), this.facing, this.source);
				if(MathUtils.randomBelow(2) == 0) {
					Particle particle = new Particle(this.x + MathUtils.randomNonZero(20), this.y + 5 + MathUtils.randomNonZero(10));
					this.projectiles.add(particle);
				}

				if(this.phase % 4 == 0) {
					Settings.shakeTime = 105;
					GameScreen2.spawnEffect((short)110, 0, this.x + MathUtils.randomNonZero(15), this.y + 5 + MathUtils.randomNonZero(5), this.facing, this.source);
				}
			}
		}

	}

	/**
	 * From cursor 10 to 20 drops one to two bullets on each listed actor, one per tick, from 300
	 * across and 400 above; after the list, up to two scattered bullets fall near the main target.
	 */
	private void updateSpawnGroup() {
		if(this.phase >= 10 && this.phase <= 20) {
			if(this.spawnIndex < this.skillEntries.size()) {
				SkillData entry = (SkillData)this.skillEntries.get(this.spawnIndex);
				++this.spawnIndex;
				Unit actor;
				if(entry != null && (actor = Unit.find(entry.code, entry.level)) != null) {
					int count = 1 + MathUtils.randomBelow(2);

					for(int shot = 0; shot < count; ++shot) {
						Bullet bullet = new Bullet();
						bullet.x = actor.x + 300;
						if(this.facing == 2) {
							bullet.x = actor.x - 300;
						}

						bullet.y = actor.y - 400;
						bullet.left = actor.x + MathUtils.randomNonZero(20);
						bullet.top = actor.y + MathUtils.randomNonZero(10);
						Bullet created = this.spawnBullet(bullet.left - bullet.x, bullet.top - bullet.y, bullet, bullet.x, bullet.y, bullet.left, bullet.top);
						created.frame = MathUtils.randomRange(16, 30);
						created.hits = MathUtils.randomRange(10, 25);
						created.frame = MathUtils.randomBelow(this.sprite.frameCount);
						if(shot == 0) {
							created.kind = 1;
						}

						if(this.typeId == 238 && MathUtils.randomBelow(2) == 0) {
							created.level = 1;
						}

						this.projectiles.add(created);
					}
				}
			} else if(!this.checkTargetsInactive(2)) {
				// random(4) / 3 is 1 only for a draw of 3 or more, so a second bullet is the rarer
				// case.
				int count = 1 + MathUtils.randomBelow(4) / 3;

				for(int shot = 0; shot < count; ++shot) {
					Bullet bullet = new Bullet();
					bullet.x = this.target.x + 300;
					if(this.facing == 2) {
						bullet.x = this.target.x - 300;
					}

					bullet.y = this.target.y - 400;
					bullet.left = this.target.x + MathUtils.randomNonZero(160);
					bullet.top = this.target.y + MathUtils.randomNonZero(80);
					Bullet created = this.spawnBullet(bullet.left - bullet.x, bullet.top - bullet.y, bullet, bullet.x, bullet.y, bullet.left, bullet.top);
					created.frame = MathUtils.randomRange(16, 30);
					created.hits = MathUtils.randomRange(10, 25);
					created.frame = MathUtils.randomBelow(this.sprite.frameCount);
					if(this.typeId == 238 && MathUtils.randomBelow(2) == 0) {
						created.level = 1;
					}

					this.projectiles.add(created);
				}
			}
		}

		for(int index = 0; index < this.projectiles.size(); ++index) {
			Bullet bullet = (Bullet)this.projectiles.get(index);
			bullet.step();
			// Exact equality makes landing happen once; the bullet then rests at its destination
			// for linger ticks before removal.
			if(bullet.frames == bullet.delay) {
				bullet.dx = 0;
				bullet.dy = 0;
				bullet.x = bullet.left;
				bullet.y = bullet.top;
				if(MathUtils.randomBelow(3) == 0 || bullet.kind == 1) {
					Particle particle = new Particle();
					particle.x = bullet.x * 10;
					particle.y = bullet.y * 10;
					particle.vx = MathUtils.randomNonZero(30);
					particle.vy = MathUtils.randomNonZero(30);
					particle.lifetime = 14 + MathUtils.randomBelow(6);
					particle.type = bullet.level;
					this.effects.add(particle);
					GameScreen2.spawnEffect((short)59, 0, bullet.x, bullet.y, this.facing, this.source);
				}

				// Tile -1 removes the bullet at once instead of leaving a ground shot.
				if(GameState.map.getTile(bullet.x, bullet.y) == -1) {
					bullet.visible = true;
				} else {
					GameScreen2.spawnEffect((short)63, 0, bullet.x, bullet.y, this.facing, this.source);
				}
			}

			if(bullet.frames % 2 == 0) {
				++bullet.frame;
				if(bullet.frame >= this.sprite.frameCount) {
					bullet.frame = 0;
				}
			}

			if(bullet.frames >= bullet.delay + bullet.frame || bullet.visible) {
				this.projectiles.remove(bullet);
				--index;
			}
		}

		for(int index = 0; index < this.effects.size(); ++index) {
			Particle particle = (Particle)this.effects.get(index);
			particle.update();
			int tile;
			if(particle.age % 8 == 0 && ((tile = GameState.map.getTile(particle.x / 10, particle.y / 10)) == 0 || tile == 2)) {
				GameScreen2.spawnEffect((short)63, 0, particle.x / 10, particle.y / 10, this.facing, this.source);
			}

			if(particle.age >= particle.lifetime) {
				this.effects.remove(particle);
				--index;
			}
		}

		if(this.phase >= this.lifetime && this.projectiles.size() == 0 && this.effects.size() == 0) {
			this.resolveHits();
		}

	}

	/**
	 * Plays fixed cues: caster flashes on ticks 1 and 4, target markers on ticks 2 and 5, shifted
	 * by 10 units toward facing on tick 4.
	 */
	private void playCues() {
		if(this.phase == 1) {
			GameScreen2.spawnEffect((short)16, 0, this.owner.x, this.owner.y - this.owner.altitude - this.owner.height / 2, this.facing, this.source);
		}

		if(this.phase == 2) {
			GameScreen2.spawnEffect((short)26, 1, this.target.x, this.target.y, (byte)0, this.source);
		}

		if(this.phase == 4) {
			int shift = 10;
			if(this.facing == 0) {
				shift = -10;
			}

			GameScreen2.spawnEffect((short)16, 1, this.owner.x + shift, this.owner.y - this.owner.altitude - this.owner.height / 2, this.facing, this.source);
		}

		if(this.phase == 5) {
			GameScreen2.spawnEffect((short)26, 1, this.target.x, this.target.y, (byte)2, this.source);
		}

		if(this.phase >= this.lifetime) {
			this.resolveHits();
		}

	}

	/**
	 * Stopping early still runs resolveHits so pending hits are applied.
	 */
	public final void stop() {
		this.resolveHits();
	}

/**
 * Per-skill setup for one cast effect: each init/launch/fire/cast method sets lifetime, speed,
 * sprites and start offset for its own skill, then resolveHits applies the results once the effect
 * ends.
 */

	private int[] data;
	private int attackerTeam;
	private int bounceSpeed;

	private void initSpawn() {
		this.lifetime = 60;
		// Only variant 0 assigns a sprite here; any other variant keeps whatever sprite was
		// already set.
		switch(this.variant) {
		case 0:
			this.sprite = new SpriteSheet(0, 14, 14);
		default:
		}

		this.speed = 8000;
		this.hitType = 2;
		if (this.owner != null) {
			// Maps the caster's facing to an angle in degrees; a facing outside 0..3 leaves angle
			// unchanged.
			switch(this.owner.facing) {
			case 0:
				this.angle = 180;
				break;
			case 1:
				this.angle = 270;
				break;
			case 2:
				this.angle = 0;
				break;
			case 3:
				this.angle = 90;
			}
		} else {
			this.angle = 0;
		}

		this.scale = 4096;
		this.stepX = 0;
		this.stepY = 0;
		this.spin = 0;
		// Direction vector scaled by 4096 and shifted right by 10, so it keeps a factor of 4 over
		// the cos/sin result; e.g. at angle 0 with cos returning 1024, dirX = 4096 * 1024 >> 10 =
		// 4096.
		this.dirX = this.scale * MathUtils.cos(this.angle) >> 10;
		this.dirY = this.scale * MathUtils.sin(this.angle) >> 10;
	}

	private void launchBolt() {
		this.y = this.y - 6;
		if (this.facing == 0) {
			this.x -= 30;
		} else {
			this.x += 30;
		}

		this.lifetime = 20;
		this.speed = 10;
		this.hitType = 2;
		this.sprite = new SpriteSheet(111, 40, 30, 40, 30);
		GameScreen2.spawnEffect((short)30, 0, this.x, this.owner.y - this.owner.size / 2 - 3, 300, this.facing, this.source);
	}

	private void launchTwinShot() {
		this.y = this.y - 6;
		this.x += 30 * this.direction;
		this.lifetime = 20;
		this.speed = 10;
		this.hitType = 2;
		this.sprite = new SpriteSheet(418, 6);
		GameScreen2.spawnEffect((short)53, 0, this.x, this.owner.y - this.owner.size / 2 - 3, 300, this.facing, this.source);
		GameScreen2.spawnEffect((short)30, 0, this.x, this.owner.y - this.owner.size / 2 - 3, 300, this.facing, this.source);
	}

	private void startCharge() {
		// Lifetime grows with the number of skill entries, three ticks each plus six, and never
		// drops below 12; e.g. 1 entry gives 9, raised to 12, and 4 entries give 18.
		this.lifetime = this.skillEntries.size() * 3 + 6;
		if (this.lifetime < 12) {
			this.lifetime = 12;
		}

		this.sprite = new SpriteSheet(1, 80, 40);
		if (this.typeId == 37) {
			this.sprite2 = new SpriteSheet(27, 24, 32);
		}

		if (this.facing == 0) {
			this.x -= 20;
		} else {
			this.x += 20;
		}
	}

	private void resetPosition() {
		this.y = this.owner.y;
		this.lifetime = 12;
	}

	private void planJump() {
		this.sprite = new SpriteSheet(10, 40, 47);
		// Positive dist means the caster is to the right of the target.
		int dist = this.owner.x - this.target.x;
		// Beyond 50 units the jump takes a fixed 5 ticks with a larger step; e.g. dist 74 gives
		// stepX (74 - 24) / 5 = 10. The last 24 units are left as a gap to the target.
		if (MathUtils.abs(dist) > 50) {
			this.lifetime = 5;
			this.stepX = (MathUtils.abs(dist) - 24) / 5;
		} else if (MathUtils.abs(dist) > 24) {
			this.stepX = 5;
			this.lifetime = (MathUtils.abs(dist) - 24) / 5;
		} else {
			this.lifetime = 1;
			this.stepX = 0;
		}

		// stepX is computed as a magnitude, so it is negated here for facing 0 (moving left).
		if (this.facing == 0) {
			this.offsetX = 20;
			this.stepX = -this.stepX;
		} else {
			this.offsetX = -20;
		}

	}

	private void startSlide() {
		this.sprite = new SpriteSheet(10, 40, 47);
		this.sprite2 = new SpriteSheet(11, 40, 50);
		this.lifetime = 7;
		// Reads target.size, so target must be non-null even though caster is null-checked below.
		this.originY = this.target.size / 2;
		if (this.owner != null) {
			this.owner.flagged = true;
			if (this.owner.animator != null) {
				this.owner.animator.setMode((byte)1);
			}
		}

		if (this.facing == 0) {
			this.targetX += 30;
		} else {
			this.targetX -= 30;
		}

	}

	private void fireSpark() {
		this.sprite = new SpriteSheet(12, 15, 15);
		this.speed = 24;
		this.lifetime = 15;
		this.y -= 6;
		if (this.facing == 0) {
			this.x -= 20;
		} else {
			this.x += 20;
		}

		GameScreen2.spawnEffect((short)30, 0, this.x, this.owner.y - this.owner.size / 2, 300, this.facing, this.source);
	}

	private void fireBlade() {
		this.sprite = new SpriteSheet(196, 15, 15);
		this.speed = 24;
		this.lifetime = 20;
		this.y -= 6;
		if (this.facing == 0) {
			this.x -= 20;
		} else {
			this.x += 20;
		}

	}

	private void fireWave() {
		this.sprite = new SpriteSheet(197, 15, 10);
		this.facing = (byte)this.owner.dir;
		this.speed = 12;
		this.lifetime = 20;
		this.y -= 6;
		if (this.facing == 0) {
			this.x -= 20;
		} else {
			this.x += 20;
		}

		GameScreen2.spawnEffect((short)30, 0, this.x, this.owner.y - this.owner.size / 2, 600, this.facing, this.source);
	}

	// Does nothing. No copy has a body for it; game10 BossStage.10 and game6 LevelStage.10 also
	// call it before loading the 206/207 arrow sheets.
	private void resetSprites() {
	}

	private void aimArrow() {
		this.sprite = new SpriteSheet(20, 10, 10);
		this.speed = 24;
		if (this.typeId == 206) {
			this.resetSprites();
			this.sprite = new SpriteSheet(305, 16, 12);
			this.sprite2 = new SpriteSheet(304, 10, 7);
			this.speed = 16;
		} else if (this.typeId == 207) {
			this.resetSprites();
			this.sprite = new SpriteSheet(20, 10, 10);
			this.sprite2 = new SpriteSheet(304, 10, 7);
			this.speed = 16;
		}

		this.lifetime = 5;
		this.y -= 6;
		if (this.facing == 0) {
			this.x -= 30;
		} else {
			this.x += 30;
		}

		// Aim offsets are taken after the 30-unit muzzle shift so the shot points from where it
		// leaves, not from the caster.
		int shotX = this.targetX - this.x;
		int shotY = this.targetY - this.y;
		this.aimAt(shotX, shotY, null);
		if (this.typeId == 206) {
			// Unit 206 also stores which directional frame to draw, derived from the shot angle.
			this.shotIndex = this.toDirection(MathUtils.atan2(shotX, shotY));
		}

		GameScreen2.spawnEffect((short)3, 0, this.x, this.y, this.facing, this.source);
		// lastDelay keeps the tick count that aimAt produced before it is raised to the 5-tick
		// minimum below.
		this.lastDelay = this.lifetime;
		if (this.lifetime < 5) {
			this.lifetime = 5;
		}

	}

	private void fireOrb() {
		this.sprite = new SpriteSheet(53, 9, 9);
		this.sprite2 = new SpriteSheet(20, 10, 10);
		this.speed = 24;
		this.lifetime = 5;
		this.y -= 6;
		if (this.facing == 0) {
			this.x -= 30;
		} else {
			this.x += 30;
		}

		Bullet b = new Bullet();
		// aimAt fills and returns the bullet; the returned reference is the one queued.
		b = this.aimAt(this.targetX - this.x, this.targetY - this.y, b);
		b.kind = 1;
		GameScreen2.spawnEffect((short)1, 0, this.x, this.y, this.facing, this.source);
		this.projectiles.add(b);
	}

	private void castBeam() {
		this.sprite = new SpriteSheet(22, 70, 50);
		this.sprite2 = new SpriteSheet(298, 24, 24, 6);
		this.lifetime = 10;
		if (this.typeId == 53 || this.typeId == 163) {
			this.sprite3 = new SpriteSheet(27, 24, 24);
		}

		this.seed = this.owner.animSeed;
		this.speed = 12;
		this.y += 5;
		Bullet b = new Bullet();
		b = this.aimAt(this.targetX - this.x, this.targetY - this.y, b);
		b.kind = 0;
		this.projectiles.add(b);
	}

	private void castBarrage() {
		this.sprite = new SpriteSheet(22, 70, 50);
		this.sprite2 = new SpriteSheet(298, 24, 24, 6);
		if (this.typeId == 190 || this.typeId == 222 || this.typeId == 312) {
			this.sprite2 = new SpriteSheet(299, 26, 26, 2);
			if (this.typeId == 222 || this.typeId == 312) {
				this.sprite = new SpriteSheet(324, 70, 50);
				this.sprite4 = new SpriteSheet(326, 26, 26, 3);
			}
		}

		this.seed = this.owner.animSeed;
		this.lifetime = 24;
		this.sprite3 = new SpriteSheet(27, 24, 24);
		this.speed = 12;
		// off mirrors the facing so the timed effect appears 15 units in front of the caster.
		int off = 0;
		if (this.facing == 0) {
			off = 15;
		} else {
			off = -15;
		}

		GameScreen2.spawnEffect((short)30, 0, this.x + off, this.owner.y - this.owner.size / 2, 500, this.facing, this.source);
	}

	private void castBurst() {
		this.originY = this.y;
		this.y += this.owner.size / 2;
		this.speed = 12;
		this.sprite = new SpriteSheet(28, 46, 50, 46, 50);
		this.sprite2 = new SpriteSheet(29, 28, 30, 28, 30);
		this.sprite3 = new SpriteSheet(298, 24, 24, 6);
		this.seed = this.owner.animSeed;
		// offsetX is taken before x moves 30 units, so it marks a point 20 units out from the
		// start position, not from the shifted x.
		if (this.facing == 0) {
			this.offsetX = this.x - 20;
		} else {
			this.offsetX = this.x + 20;
		}

		if (this.facing == 0) {
			this.x -= 30;
		} else {
			this.x += 30;
		}

		if (this.typeId == 139) {
			this.sprite4 = new SpriteSheet(27, 24, 24);
			GameScreen2.spawnEffect((short)30, 0, this.x, this.owner.y - this.owner.size / 2, 500, this.facing, this.source);
		} else {
			this.sprite4 = new SpriteSheet(13, 24, 24);
			GameScreen2.spawnEffect((short)30, 0, this.x, this.owner.y - this.owner.size / 2, 300, this.facing, this.source);
		}

	}

	private void castVolley() {
		this.originY = this.y;
		this.y += this.owner.size / 2;
		this.speed = 12;
		this.sprite3 = new SpriteSheet(298, 24, 24, 6);
		this.seed = this.owner.animSeed;
		if (this.facing == 0) {
			this.offsetX = this.x - 20;
		} else {
			this.offsetX = this.x + 20;
		}

		if (this.facing == 0) {
			this.x -= 30;
		} else {
			this.x += 30;
		}

		this.sprite4 = new SpriteSheet(27, 24, 24);
		GameScreen2.spawnEffect((short)30, 0, this.x, this.owner.y - this.owner.size / 2, 500, this.facing, this.source);
		// Three extra sheets kept in sprites for the volley; index order is relied on by whatever
		// draws them.
		this.sprites = new SpriteSheet[3];
		this.sprites[0] = new SpriteSheet(25, 80, 40, 60, 30);
		this.sprites[1] = new SpriteSheet(24, 15, 60);
		this.sprites[2] = new SpriteSheet(81, 24, 24);
	}

	private void initBoss() {
		this.hitType = 2;
		this.speed = 16;
		this.lifetime = 16;
		this.sprite = new SpriteSheet(31, 70, 70);
		this.facing = (byte)this.owner.dir;
		int waitDuration = 300;
		// Units 12, 188, 220 and 293 use the long variant: 24 ticks and a 600 wait instead of 300.
		// Other units keep 16 ticks.
		if (this.typeId == 12) {
			this.sprite2 = new SpriteSheet(77, 64, 75, 43, 50);
			this.sprite3 = new SpriteSheet(224, 22, 28);
			this.sprite4 = new SpriteSheet(78, 22, 28);
			this.lifetime = 24;
			waitDuration = 600;
		} else if (this.typeId != 188 && this.typeId != 220 && this.typeId != 293) {
			if (this.typeId == 49) {
				this.sprite2 = new SpriteSheet(78, 22, 28);
				this.sprite3 = new SpriteSheet(102, 35, 19);
			} else if (this.typeId == 50) {
				this.sprite3 = new SpriteSheet(103, 35, 19, 35, 19);
				this.sprite2 = new SpriteSheet(78, 22, 28);
			}
		} else {
			this.sprite2 = new SpriteSheet(282, 64, 75);
			if (this.typeId == 293) {
				this.sprite3 = new SpriteSheet(406, 42, 34);
				this.sprite5 = new SpriteSheet(283, 22, 28);
				this.sprite2 = new SpriteSheet(412, 64, 75);
			} else if (this.typeId == 220) {
				this.sprite3 = new SpriteSheet(325, 32, 31);
				this.sprite5 = new SpriteSheet(224, 22, 28);
			} else {
				this.sprite3 = new SpriteSheet(224, 22, 28);
			}

			this.sprite4 = new SpriteSheet(283, 22, 28);
			this.sprite = new SpriteSheet(284, 70, 70);
			this.lifetime = 24;
			waitDuration = 600;
		}

		// Anchor holds the pre-offset x and the caster's y, captured before the 16-unit shift.
		this.anchorX = this.x;
		this.anchorY = this.owner.y;
		if (this.facing == 0) {
			this.x -= 16;
		} else {
			this.x += 16;
		}

		// The effect sits two thirds of the caster's height above its base: size / 3 shifted left
		// by 1; e.g. size 60 gives 40.
		GameScreen2.spawnEffect((short)30, 0, this.x, this.owner.y - (this.owner.size / 3 << 1), waitDuration, this.facing, this.source);
	}

	private void fireSpread() {
		this.speed = 16;
		this.lifetime = 22;
		this.facing = (byte)this.owner.dir;
		this.sprite = new SpriteSheet(428, 1);
		// anchorX - x always equals 30 * direction, so all three bullets share that horizontal
		// aim.
		this.anchorX = this.x + 30 * this.direction;
		int dirX = this.anchorX - this.x;
		Bullet middleShot = new Bullet();
		middleShot = this.spawnBullet(dirX, 0, middleShot, this.x, this.y, this.targetX, this.targetY);
		this.projectiles.add(middleShot);
		Bullet upperShot = new Bullet();
		// The side bullets differ only by -7 and +7 in the vertical component, fanning the spread
		// around the middle shot.
		upperShot = this.spawnBullet(dirX, -7, upperShot, this.x, this.y, this.targetX, this.targetY);
		this.projectiles.add(upperShot);
		Bullet lowerShot = new Bullet();
		lowerShot = this.spawnBullet(dirX, 7, lowerShot, this.x, this.y, this.targetX, this.targetY);
		this.projectiles.add(lowerShot);
	}

	private void initShield() {
		this.speed = 12;
		this.lifetime = 20;
		this.facing = (byte)this.owner.dir;
		this.sprite = new SpriteSheet(429, 4);
		if (this.typeId == 277) {
			this.sprite = new SpriteSheet(430, 4);
		}

	}

	private void fireWhip() {
		this.speed = 17;
		this.lifetime = 14;
		this.facing = (byte)this.owner.dir;
		this.sprite = new SpriteSheet(75, 1);
		this.anchorX = this.x + 30 * this.direction;
		int dirX = this.anchorX - this.x;
		Bullet shot = new Bullet();
		shot = this.spawnBullet(dirX, 0, shot, this.x, this.y, this.targetX, this.targetY);
		this.projectiles.add(shot);
		GameScreen2.spawnEffect((short)30, 0, this.x + 15 * this.direction, this.owner.y - (this.owner.size / 3 << 1), 200, this.facing, this.source);
	}

	private void initFreeze() {
		this.lifetime = 26;
		this.sprite = new SpriteSheet(426, 1);
		this.phase = -1;
	}

	private void spawnSwarm() {
		this.lifetime = 20;
		this.sprite = new SpriteSheet(176, 3, 25, 1);
		this.sprite2 = new SpriteSheet(220, 9, 9, 4);
		this.burstCount = 30;
		if (this.typeId == 279) {
			this.burstCount = 40;
		}

		// Low detail overrides both counts, including the 40 for unit 279, and caps the swarm at
		// 10 particles.
		if (GameState.lowGraphics) {
			this.burstCount = 10;
		}

		for(int i = 0; i < this.burstCount; ++i) {
			Particle particle = new Particle();
			particle = this.setupParticle(particle);
			particle.lifetime = 20;
			this.projectiles.add(particle);
		}

	}

	private Particle setupParticle(Particle particle) {
		particle.driftX = MathUtils.randomBelow(5);
		particle.driftY = MathUtils.randomNonZero(40);
		// Lift is always negative, from -10 down to about -70, so particles start moving up.
		particle.lift = -10 - MathUtils.randomBelow(60);
		particle.style = 2;
		if (this.typeId == 279) {
			particle.style = MathUtils.randomBelow(6);
		}

		return particle;
	}

	private void initSlow() {
		this.lifetime = 12;
		if (this.typeId == 15) {
			this.lifetime = 15;
		}

	}

	private void initDash() {
		this.sprite3 = new SpriteSheet(71, 64, 25);
		this.sprite = new SpriteSheet(88, 32, 70);
		this.lifetime = 20;
		this.speed = 12;
	}

	private void initLunge() {
		this.speed = 12;
		this.y = this.owner.y + 5;
	}

	private void initHoming() {
		this.sprite = new SpriteSheet(8, 40, 47, 40, 47);
		this.owner.flagged = true;
		if (this.owner.animator != null) {
			this.owner.animator.setMode((byte)1);
		}

		this.x = this.owner.x;
		this.y = this.owner.y;
		this.targetX = this.target.x;
		this.targetY = this.target.y;
		this.speed = 20;
		// The real target is only used for direction; the destination is replaced by a point 90
		// units along that angle, assuming cos and sin return thousandths.
		int ang = MathUtils.atan2(this.targetX - this.x, this.targetY - this.y);
		this.targetX = this.x + 90 * MathUtils.cos(ang) / 1000;
		this.targetY = this.y + 90 * MathUtils.sin(ang) / 1000;
		int dx = this.targetX - this.x;
		int dy = this.targetY - this.y;
		// Zero components are forced to 1 so the step division below never yields a zero step on
		// both axes.
		if (dy == 0) {
			dy = 1;
		}

		if (dx == 0) {
			dx = 1;
		}

		// stepCount is the number of ticks to cover the distance at speed 20; e.g. a 90-unit hop
		// gives 4 ticks. It is clamped to at least 1 to avoid division by zero.
		int stepCount = Unit.distance(dx, dy) / this.speed;
		if (stepCount == 0) {
			stepCount = 1;
		}

		int stepXf = dx / stepCount;
		int stepYf = dy / stepCount;
		// Clamp keeps a single step from overshooting the total offset.
		if (MathUtils.abs(stepXf) > MathUtils.abs(dx)) {
			stepXf = dx;
		}

		if (MathUtils.abs(stepYf) > MathUtils.abs(dy)) {
			stepYf = dy;
		}

		this.stepX = stepXf;
		this.stepY = stepYf;
		this.lifetime = stepCount;
		if (this.lifetime > 0) {
			// The pause lasts half the flight; the byte cast assumes the tick count stays small.
			this.pauseTicks = (byte)(this.lifetime / 2);
		}

	}

	private void initRush() {
		// Freezing the screen only applies when the world is the caster.
		if (this.owner == GameScreen2.game) {
			GameScreen2.setPaused(true);
		}

		this.lifetime = 11;
		// The caster is moved beside the target unless target check 3 reports inactive; facing 2
		// places it on the opposite side.
		if (!this.checkTargetsInactive(3)) {
			this.owner.x = this.target.x + this.owner.moveDir * 3 * 7;
			if (this.facing == 2) {
				this.owner.x = this.target.x - this.owner.moveDir * 3 * 7;
			}

			this.owner.y = this.target.y;
		}

		this.sprite = new SpriteSheet(4, 20, 20);
		this.sprite2 = new SpriteSheet(8, 40, 47, 40, 47);
	}

	private void initSummon() {
		this.facing = (byte)this.owner.dir;

		for(int i = 0; i < 2; ++i) {
			int offsetY = 25;
			if (this.owner.size > 1) {
				offsetY = this.owner.size / 2;
			}

			Particle particle = new Particle(this.x + MathUtils.randomNonZero(20), this.y + MathUtils.randomNonZero(offsetY));
			this.projectiles.add(particle);
		}

		this.lifetime = 16;
		if (this.facing == 0) {
			this.x -= 20;
		} else {
			this.x += 20;
		}

		this.sprite2 = new SpriteSheet(299, 26, 26, 2);
		this.sprite = new SpriteSheet(273, 24, 24, 4);
		this.seed = this.owner.animSeed;
	}

	private void initTurn() {
		this.lifetime = 20;
		this.speed = 10;
		this.anchorX = this.x;
		if (this.owner.facing == 0) {
			this.x -= 20;
		} else {
			this.x += 20;
		}

		this.seed = this.owner.animSeed;
		if (this.typeId == 31) {
			this.sprite = new SpriteSheet(83, 14, 14);
			this.sprite2 = new SpriteSheet(298, 24, 24, 6);
		} else if (this.typeId == 55 || this.typeId == 56 || this.typeId == 191 || this.typeId == 223 || this.typeId == 313) {
			this.sprite = new SpriteSheet(81, 24, 24);
			this.sprite2 = new SpriteSheet(299, 26, 26, 2);
			this.sprite3 = new SpriteSheet(27, 24, 24);
			if (this.typeId == 56 || this.typeId == 191 || this.typeId == 223 || this.typeId == 313) {
				GameScreen2.spawnEffect((short)30, 0, this.x, this.owner.y - (this.owner.size / 3 << 1), 1000, this.facing, this.source);
				this.lifetime = 26;
			}
		}

	}

	private void initSwipe() {
		this.lifetime = 16;
		if (this.facing == 0) {
			this.x -= 20;
		} else {
			this.x += 20;
		}

		this.seed = this.owner.animSeed;
		this.sprite2 = new SpriteSheet(298, 24, 24, 6);
		if (this.typeId == 51) {
			this.sprite = new SpriteSheet(299, 26, 26, 2);
		}

	}

	private void initCrush() {
		if (this.facing == 0) {
			this.x -= 30;
		} else {
			this.x += 30;
		}

		this.y -= 15;
		this.sprite = new SpriteSheet(116, 38, 53);
		this.sprite2 = new SpriteSheet(117, 38, 22);
		this.lifetime = 10;
		int px = this.x;
		if (this.facing == 0) {
			px += 45;
		} else {
			px -= 45;
		}

		GameScreen2.spawnEffect((short)30, 0, px, this.y - 30, 300, this.facing, this.source);
	}

	private void initStomp() {
		if (this.facing == 0) {
			this.x -= 26;
		} else {
			this.x += 26;
		}

		this.y -= 15;
		this.sprite = new SpriteSheet(116, 38, 53);
		this.lifetime = 2;
	}

	private void initBite() {
		if (this.facing == 0) {
			this.x -= 14;
		} else {
			this.x += 14;
		}

		this.y -= 10;
		this.lifetime = 6;
		if (this.typeId == 73) {
			this.sprite = new SpriteSheet(115, 34, 27);
		} else {
			this.sprite = new SpriteSheet(35, 34, 27);
		}

	}

	private void initSpit() {
		if (this.facing == 0) {
			this.x -= 14;
		} else {
			this.x += 14;
		}

		this.anchorX = this.x;
		this.anchorY = this.y - 10;
		this.speed = 14;
		this.sprite = new SpriteSheet(47, 41, 14);
		this.sprite2 = new SpriteSheet(35, 34, 27);
		this.aimAt(this.targetX - this.x, this.targetY - this.y, null);
		// Picks a random frame from the bite sheet; frameCount must be positive.
		this.shotIndex = MathUtils.randomBelow(this.sprite2.frameCount);
	}

	private void initPounce() {
		if (this.facing == 0) {
			this.x -= 25;
		} else {
			this.x += 25;
		}

		this.speed = 14;
		this.sprite = new SpriteSheet(20, 10, 10);
		this.aimAt(this.targetX - this.x, this.targetY - this.y, null);
		GameScreen2.spawnEffect((short)3, 0, this.x, this.y, this.facing, this.source);
	}

	private void initHurl() {
		this.speed = 12;
		if (this.typeId == 145) {
			this.sprite = new SpriteSheet(60, 15, 15);
		} else if (this.typeId == 146) {
			this.sprite = new SpriteSheet(59, 23, 23);
		} else if (this.typeId == 147) {
			this.sprite = new SpriteSheet(20, 10, 10);
		} else if (this.typeId == 148) {
			this.sprite = new SpriteSheet(73, 20, 20);
			this.hitType = 2;
			this.speed = 14;
		} else {
			this.sprite = new SpriteSheet(114, 21, 14);
		}

		this.aimAt(this.targetX - this.x, this.targetY - this.y, null);
		// Hides the caster while the thrown projectile travels.
		this.owner.visible = false;
	}

	private void initBlast() {
		this.lifetime = 44;
		this.speed = 12;
		this.sprite = new SpriteSheet(8, 40, 47, 40, 47);
		GameScreen2.spawnEffect((short)30, 0, this.x, this.y, 300, this.facing, this.source);
	}

	private void initRoar() {
		this.lifetime = 50;
		this.speed = 12;
		this.sprite = new SpriteSheet(88, 32, 70);
		this.y = this.owner.y;
	}

	private void initGuard() {
		this.lifetime = 16;
		if (this.typeId == 183 || this.typeId == 215) {
			this.lifetime = 18;
		}

		this.speed = 12;
		this.sprite = new SpriteSheet(88, 32, 70);
		if (this.typeId == 215) {
			this.sprite = new SpriteSheet(319, 32, 70);
		}

		this.y = this.owner.y;
	}

	private void initRain() {
		this.lifetime = 20;
		this.speed = 18;
		this.sprite = new SpriteSheet(422, 32, 70);
		this.y = this.owner.y;
		this.anchorX = this.x + 30 * this.direction;
		this.sprite3 = new SpriteSheet(417, 3);
		int dirX = this.anchorX - this.x;
		Bullet upperShot = new Bullet();
		upperShot = this.spawnBullet(dirX, 0, upperShot, this.x, this.y - this.owner.size - 20, this.targetX, this.targetY);
		// These two bullets go into effects rather than projectiles, starting above the caster's
		// head at 20 and 15 units.
		this.effects.add(upperShot);
		Bullet lowerShot = new Bullet();
		lowerShot = this.spawnBullet(dirX, 0, lowerShot, this.x, this.y - this.owner.size - 15, this.targetX, this.targetY);
		this.effects.add(lowerShot);
	}

	private void initCurse() {
		this.phase = -1;
		this.lifetime = 30;
		if (this.typeId == 182) {
			this.sprite = new SpriteSheet(276, 90, 50);
		} else if (this.typeId != 214 && this.typeId != 273) {
			this.sprite = new SpriteSheet(1, 80, 40);
		} else {
			this.sprite = new SpriteSheet(317, 90, 50);
			// Units 214 and 273 start at phase 0; all others start at -1.
			this.phase = 0;
		}

		this.sprite2 = new SpriteSheet(27, 24, 32);
		this.sprite3 = new SpriteSheet(8, 40, 47, 40, 47);
		this.facing = (byte)this.owner.dir;
	}

	private void resolveHits() {
		// A world cast during storm state 1 clears screen effects before damage is shown.
		if (this.owner == GameScreen2.game && GameScreen2.gameMode == 1) {
			GameScreen2.resetEffects();
		}

		// Skipped entirely when paused or with no skill entries, but the cleanup at the end always
		// runs.
		if (!this.paused && this.skillEntries != null && this.skillEntries.size() != 0 && !awaitingResult()) {
			for (int k = 0; k < this.skillEntries.size(); ++k) {
				SkillData hitEntry = (SkillData)this.skillEntries.get(k);
				Unit target = Unit.find(hitEntry.code, hitEntry.level);
				if (target != null && !target.isDead()) {
					boolean boosted = this.applyEffects(hitEntry, target, this.owner, this.source);
					// A target brought to zero health and not yet in state 4 records the caster as
					// its attacker.
					if (target.hp <= 0 && target.state != 4) {
						target.setAttacker(this.owner);
					}

					int msgType = 15;
					// World casts use message type 13 when target check 1 is not inactive,
					// otherwise 15.
					if (!this.checkTargetsInactive(1) && this.owner == GameScreen2.game) {
						msgType = 13;
					}

					int dmg = hitEntry.rangeMin;
					// Team 1 casters show type 14 with the value negated.
					if (this.owner.team == 1) {
						msgType = 14;
						dmg = -dmg;
					}

					boolean showText = true;
					// Online, numbers only show when the world is the caster or the target.
					if (this.owner != GameScreen2.game && target != GameScreen2.game && GameState.isOnline) {
						showText = false;
					}

					if (showText) {
						// A zero value always shows as type 17, so the boosted style never applies
						// to it.
						if (hitEntry.rangeMin == 0) {
							GameScreen2.addNumber(dmg, hitEntry.cost, target.x, target.y - target.size, (byte)17);
						} else {
							if (boosted) {
								msgType = 16;
							}

							GameScreen2.addNumber(dmg, hitEntry.cost, target.x, target.y - target.size, (byte)msgType);
						}

						Unit castingUnit = this.owner;
						Unit secondaryActor = this.source;
						Unit victim = target;
						// index of the first level entry that triggers the extra effect, or -1
						int bonusIndex = -1;
						if (hitEntry != null && target != null && castingUnit != null) {
							// Stops at the first level entry equal to 1058, spawning its area shot
							// once; bonusIndex then indexes bonusValues.
							for(int i = 0; i < hitEntry.values.length; ++i) {
								switch(hitEntry.values[i]) {
								case 1058:
									GameScreen2.spawnEffect((short)20, 0, victim.x, victim.y - victim.size / 2, (byte)victim.facing, secondaryActor);
									bonusIndex = i;
								}

								if (bonusIndex != -1) {
									break;
								}
							}
						}

						// The extra cost number is shown only if a matching entry was found and
						// its cost is positive.
						if (bonusIndex >= 0 && hitEntry.bonusValues[bonusIndex] > 0) {
							GameScreen2.addNumber(hitEntry.bonusValues[bonusIndex], hitEntry.cost, target.x, target.y - target.size, (byte)25);
						}
					}
				}
			}

			// A non-world caster that died during its own cast is marked as its own attacker.
			if (this.owner != GameScreen2.game && this.owner.hp <= 0 && this.owner.state != 4) {
				this.owner.setAttacker(this.owner);
			}

		}
		// Clearing lists and resetting phase lets the effect end with nothing left to draw
		// or fire.
		this.projectiles.clear();
		this.effects.clear();
		this.finished = true;
		this.phase = -1;
	}

/**
 * Sets up the sprites, timers and positions for its many attack patterns.
 */


    private static final int
            ACT_ATTACK2             = 5,
            ACT_RECEDE              = 6,
            ACT_ROAR                = 8,
            ACT_APPROACH            = 10,
            ACT_APPROACH2           = 12,
            ACT_BLOCK               = 15,
            ACT_BITE                = 18,
            ACT_STOMP               = 20,
            ACT_SUPERATTACK         = 22,
            ACT_PHASE7START         = 24,
            ACT_SPAWNMINIONS        = 26,
            ACT_CHASE               = 27,
            ACT_BIGATTACK2          = 30,
            ACT_HOVER               = 32,
            ACT_SPITFIRE            = 34,
            ACT_FIREBREATH          = 36,
            ACT_BURSTSHOT           = 38,
            ACT_DUALSHOT            = 40,
            ACT_VFLIGHT             = 44,
            ACT_PHASE6START         = 49,
            ACT_PHASE5START         = 50;

    private int startPosX;
    private int startPosY;
    private int orbitRadius;

    private void startIdleStance()
    {
        if (owner == GameScreen2.game)
        {
            GameScreen2.setPaused(true);
        }
        if (!checkTargetsInactive(3))
        {
            owner.x = target.x + 30;
            if (facing == 2) owner.x = target.x - 30;
            owner.y = target.y;
        }
        sprite = new SpriteSheet(4, 20, 20);
        sprite2 = new SpriteSheet(8, 40, 47, 40, 47);
        sprite3 = new SpriteSheet(11, 40, 50);

        if (typeId == 213 || typeId == 272)
        {
            sprite4 = new SpriteSheet(316, 44, 47);
        }
        state = ACT_PHASE7START;
    }


    private boolean checkTargetsInactive(int sel) {
        if (sel == 1 && (owner == null || owner.isRemoved())) {
            return true;
        } else if (sel == 2 && (target == null || target.isRemoved())) {
            return true;
        } else if (sel == 3 && (owner == null || owner.isRemoved() || target == null || target.isRemoved())) {
            return true;
        }
        return false;
    }

    private void startPhaseShift() {
        if (typeId != 259 && typeId != 260 && typeId != 261) {
            sprite = new SpriteSheet(7, 34, 64, 2);

            if (typeId == 228) {
                sprite2 = new SpriteSheet(336, 74, 30, 3);
                sprite3 = new SpriteSheet(78, 22, 28, 5);
            }
        } else {
            if (typeId == 259) {
                clrIdx = 1;
            } else if (typeId == 260) {
                clrIdx = 2;
            } else if (typeId == 261) {
                clrIdx = 3;
            }
            sprite2 = new SpriteSheet(336, 74, 30, (byte) 3, clrIdx);
            sprite3 = new SpriteSheet(78, 22, 28, (byte) 5, clrIdx);
            sprite = new SpriteSheet(7, 34, 64, (byte) 2, clrIdx);
        }
        state = ACT_BIGATTACK2;
        GameScreen2.spawnEffect((short) 30, 0, x, y, 250, facing, source);
        targetY = target.y;
    }

    private void startSpecialAttack() {
        clrIdx = 0;
        if (typeId == 262) {
            clrIdx = 1;
        } else if (typeId == 263) {
            clrIdx = 2;
        } else if (typeId == 264) {
            clrIdx = 3;
        }
        sprite = new SpriteSheet(32, 45, 45, (byte) 5, clrIdx);
        sprite2 = new SpriteSheet(78, 22, 28, (byte) 5, clrIdx);
        sprite3 = new SpriteSheet(224, 22, 28, (byte) 5, clrIdx);
        sprite4 = new SpriteSheet(38, 50, 80, (byte) 3, clrIdx);
        state = ACT_BIGATTACK2;
        attackTimer = 12;
        y = owner.y;
        GameScreen2.spawnEffect((short) 30, 0, x, y - owner.height / 2, 1200, facing, source);
    }

    private void updateOrbiters() {
        SkillData entry = (SkillData) skillEntries.get(0);
        if (entry != null) {
            Unit targetUnit = Unit.find(entry.code, entry.level);
            if (targetUnit != null) {
                x = targetUnit.x;
                y = targetUnit.y;
            }
        }
        for (int i = 0; i < angles.length; ++i) {
            GameScreen2.spawnEffect((short) 166, 0, x + 2 * (MathUtils.cos(angles[i]) * orbitRadius) / 1024, y + (MathUtils.sin(angles[i]) * orbitRadius / 1024), facing, source);
        }
    }

    private void startFinale() {
        sprite = new SpriteSheet(37, 31, 74);
        sprite3 = new SpriteSheet(40, 63, 20);
        sprite4 = new SpriteSheet(41, 40, 40);
        y = owner.y;
        GameScreen2.spawnEffect((short) 30, 0, x, y - owner.height / 2, 1200, facing, source);
        frameTable = new int[]{-1, -1, -1, -1, 0, 0, 0, 0,
                1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 2, 2, 2, 1, 1, 1, 0, 0, 0};
        state = ACT_BIGATTACK2;
    }

    private void startKnockback() {
        state = ACT_APPROACH;
        int amt = 15;
        if (facing == 0) {
            amt = -15;
        }
        GameScreen2.spawnEffect((short) 30, 0, x - amt, y, 300, facing, source);
        x += amt;
    }

    private void startPounce() {
        sprite = new SpriteSheet(45, 80, 25);
        sprite2 = new SpriteSheet(8, 40, 47, 40, 47);
        state = ACT_BURSTSHOT;
        y = owner.y;
        anchorX = x;
        anchorY = y;
    }

    private void startCircleAttack() {
        sprite = new SpriteSheet(148, 104, 85);
        sprite2 = new SpriteSheet(149, 73, 73);
        sprite3 = new SpriteSheet(150, 66, 70, 42, 45);
        owner.invisible = false;
        offsets2 = new int[5][];
        offsets2[0] = new int[2];
        offsets2[1] = new int[2];
        offsets2[2] = new int[2];
        offsets2[3] = new int[2];
        offsets2[4] = new int[2];

        offsets2[0][0] = -15;
        offsets2[0][1] = -30;
        offsets2[1][0] = -30;
        offsets2[1][1] = 10;
        offsets2[2][0] = 38;
        offsets2[2][1] = -30;
        offsets2[3][0] = -30;
        offsets2[3][1] = -20;
        offsets2[4][0] = -20;
        offsets2[4][1] = 20;

        if (facing == 2) {
            for (int i = 0; i < offsets2.length; ++i) {
                offsets2[i][0] = -offsets2[i][0];
            }
        }

        GameScreen2.spawnEffect((short) 30, 0, x + offsets2[2][0], y + offsets2[2][1], 350, facing, source);
        state = ACT_STOMP;
    }

    private void startRush() {
        sprite = new SpriteSheet(146, 96, 24);
        sprite2 = new SpriteSheet(147, 48, 12);
        sprite3 = new SpriteSheet(256, 80, 40);
        owner.invisible = false;
        state = ACT_DUALSHOT;
        attackTimer = 30;
    }

    private void startCallAllies() {
        sprite = new SpriteSheet(145, 80, 80, 60, 60);
        state = ACT_APPROACH2;
        int off = -15;
        owner.invisible = false;
        if (facing == 2) {
            off = 15;
        }

        if (skillEntries.size() > 1) {
            for (int i = 0; i < skillEntries.size(); ++i) {
                SkillData entry = (SkillData) skillEntries.get(i);
                if (entry != null) {
                    Unit targetUnit = Unit.find(entry.code, entry.level);
                    if (targetUnit != null) {
                        Particle arrow = new Particle(targetUnit.x, targetUnit.y - targetUnit.height / 2);
                        if (x < arrow.x) {
                            arrow.kind = 2;
                        } else {
                            arrow.kind = 0;
                        }
                        projectiles.add(arrow);
                    }
                }
            }
        } else {
            x += off;
            y -= 10;
        }
    }

    private void startCharge2() {
        sprite = new SpriteSheet(144, 37, 55);
        state = ACT_BIGATTACK2;
        anchorX = -25;
        anchorY = -25;

        if (facing == 2) {
            anchorX = 25;
        }
        phase = (targetX - (x + anchorX)) / 5;
        GameScreen2.spawnEffect((short) 30, 0, x, y, 300, facing, source);
    }

    private void startScatter() {
        state = ACT_DUALSHOT;
        sprite = new SpriteSheet(179, 54, 25);
        for (int i = 0; i < 5; ++i) {
            Particle dust = new Particle();
            dust.y = -MathUtils.randomBelow(30);
            dust.vy = MathUtils.randomSignedRange(3, 8);
            dust.side = MathUtils.randomBelow(3);
            projectiles.add(dust);
        }
    }

    private void startArcFire() {
        accel = 4;
        riseFrames = 6;
        int anchorY = 0;
        for (int i = 1; i <= riseFrames; ++i) {
            anchorY -= i * accel;
        }
        sprite = new SpriteSheet(83, 14, 14);
        sprite2 = new SpriteSheet(51, 9, 9);
        sprite3 = new SpriteSheet(52, 5, 5);
        x = owner.x;
        y = owner.y - owner.height / 2;
        anchorX = x * 1000;
        anchorY = y;
        int dy = anchorY - (targetY - y);
        int mult = riseFrames - 1;
        // extend the flight until the fall has covered the height difference
        if (dy < 0) {
            for (int i = 1; i < 60; ++i) {
                dy += i * accel;
                if (dy >= 0) {
                    mult += i;
                    break;
                }
            }
        }
        vy = -(accel * riseFrames);
        vx = ((targetX - x) * 1000) / mult;
        state = mult;
    }

    private void startLeap() {
        sprite = new SpriteSheet(165, 27, 50);
        sprite2 = new SpriteSheet(167, 78, 22);
        sprite3 = new SpriteSheet(166, 50, 60);
        state = ACT_FIREBREATH;
        attackTimer = 12;
        GameScreen2.spawnEffect((short) 30, 0, x, y, 500, facing, source);

        int off = -15;
        anchorX = x + 15;
        anchorY = owner.y - 22;
        if (facing == 2) {
            off = 15;
            anchorX = x - 63;
        }
        x += off;
        y -= 5;
    }

    private void startSpit() {
        sprite = new SpriteSheet(165, 27, 50);
        state = ACT_BIGATTACK2;
        GameScreen2.spawnEffect((short) 30, 0, x, y, 400, facing, source);

        int off = -15;
        if (facing == 2) {
            off = 15;
        }
        x += off;
        y -= 5;
    }

    private void startDive() {
        sprite = new SpriteSheet(188, 9, 16);
        attackTimer = 12;
        y = owner.y - target.height / 2;
        if (facing == 0) {
            x -= 15;
        } else {
            x += 15;
        }
        aimAt(targetX - x, targetY - y, null);
    }

    private void startSummon() {
        attackTimer = 12;
        state = ACT_SPITFIRE;
        GameScreen2.spawnEffect((short) 30, 0, x + (25 * direction), y - 5, 400, facing, source);
        sprite = new SpriteSheet(185, 55, 25);

        if (typeId == 193) {
            sprite2 = new SpriteSheet(285, 111, 90);
            frameTable = new int[]{0, 1, 2, 1};
        } else if (typeId == 225) {
            state = ACT_DUALSHOT;
            sprite = new SpriteSheet(333, 55, 25);
            sprite2 = new SpriteSheet(332, 111, 90);
            frameTable = new int[]{0, 1, 2, 1};
        } else if (typeId == 302) {
            sprite = new SpriteSheet(419, 2);
            sprite2 = new SpriteSheet(404, 3);
            frameTable = new int[]{0, 1, 2, 1};
            sprite4 = new SpriteSheet(405, 3);

            int destX = x - 50 * direction;
            int dx = destX - x;
            projectiles.add(spawnBullet(dx, 0, new Bullet(), x, y, destX, y));
        } else {
            sprite2 = new SpriteSheet(184, 111, 70, 79, 50);
            frameTable = new int[]{0, 1};
        }
        sprite3 = new SpriteSheet(251, 52, 21);
    }

    private void startThrowAxe() {
        sprite = new SpriteSheet(53, 9, 9);
        sprite2 = new SpriteSheet(183, 20, 54);
        attackTimer = 24;
        state = 25;
        y -= 6;
        if (facing == 0) {
            x -= 30;
        } else {
            x += 30;
        }
        Bullet shot;
        shot = aimAt(targetX - x, targetY - y, new Bullet());
        shot.level = 1;
        GameScreen2.spawnEffect((short) 1, 0, x, y, facing, source);
        projectiles.add(shot);
        startPosX = owner.x;
        startPosY = owner.y;
    }

    private void startThrowSpear() {
        sprite = new SpriteSheet(53, 9, 9);
        sprite2 = new SpriteSheet(183, 20, 54);
        attackTimer = 24;
        state = 16;
        y -= 6;
        if (facing == 0) {
            x -= 30;
        } else {
            x += 30;
        }
        Bullet shot;
        shot = aimAt(targetX - x, targetY - y, new Bullet());
        shot.level = 1;
        GameScreen2.spawnEffect((short) 1, 0, x, y, facing, source);
        projectiles.add(shot);
        startPosX = owner.x;
        startPosY = owner.y;
    }

    private void startRise() {
        y = owner.y;
        sprite = new SpriteSheet(183, 20, 54);
        state = ACT_VFLIGHT;
        GameScreen2.spawnEffect((short) 30, 0, x, y - owner.height / 2, 300, facing, source);
    }

    private void startWait() {
        y = owner.y;
        sprite = new SpriteSheet(183, 20, 54);
        state = ACT_PHASE7START;
    }

    private void startSlam() {
        sprite = new SpriteSheet(183, 20, 54);
        if (typeId == 177) {
            sprite = new SpriteSheet(265, 20, 54);
        }
        state = ACT_PHASE5START;
        GameScreen2.spawnEffect((short) 30, 0, x, y, 300, facing, source);
    }

    private void startChase() {
        sprite = new SpriteSheet(120, 50, 25);
        state = ACT_CHASE;
        anchorX = -15;
        if (facing == 2) {
            anchorX = 15;
        }
        phase = (targetX - (x + anchorX)) / 5;
    }

    private void startPursuit() {
        sprite = new SpriteSheet(130, 48, 39);
        state = ACT_APPROACH2;
        phase = (targetX - x) / 5;
    }

    private void startWindup() {
        state = ACT_APPROACH;
        sprite = new SpriteSheet(120, 50, 25);
        int off = -14;
        if (facing == 2) {
            off = 14;
        }
        x += off;
    }

    private void startDefend() {
        sprite = new SpriteSheet(129, 40, 80);
        sprite2 = new SpriteSheet(76, 32, 70);
        targetY = target.y;
        state = ACT_BLOCK;
    }

    private void startFireBreath() {
        state = ACT_HOVER;
        sprite = new SpriteSheet(144, 37, 55);
        anchorX = -30;
        if (facing == 2) {
            anchorX = 30;
        }
        y -= 5;
        GameScreen2.spawnEffect((short) 30, 0, x, y, 300, facing, source);
    }

    private void startThrowStone() {
        attackTimer = 14;
        sprite = new SpriteSheet(20, 10, 10);
        state = ACT_DUALSHOT;
        y -= 5;
        int off = 10;
        if (facing == 2) {
            off = -10;
        }
        x += off;
        GameScreen2.spawnEffect((short) 30, 0, x, y, 300, facing, source);
    }

    private void startFlinch() {
        attackTimer = 14;
        sprite = new SpriteSheet(20, 10, 10);
        state = ACT_STOMP;
        y -= 5;
        int off = 10;
        if (facing == 2) {
            off = -10;
        }
        x += off;
    }

    private void startHurtReact() {
        attackTimer = 14;
        sprite = new SpriteSheet(81, 24, 24);

        if (typeId == 150) {
            sprite = new SpriteSheet(83, 14, 14);
        } else if (typeId == 151) {
            sprite = new SpriteSheet(80, 30, 15);
            variant = 0;
        } else if (typeId == 152) {
            sprite = new SpriteSheet(80, 30, 15);
            variant = 1;
        } else if (typeId == 153) {
            sprite = new SpriteSheet(80, 30, 15);
            variant = 2;
        }
        state = ACT_PHASE7START;
        y -= 10;
        int off = 10;
        if (facing == 2) {
            off = -10;
        }

        if (typeId == 113) {
            GameScreen2.spawnEffect((short) 30, 0, x, y, 600, facing, source);
        } else {
            state = ACT_ROAR;
            attackTimer = 16;
        }
        x += off;
    }

    private void startBurst() {
        state = ACT_BIGATTACK2;
        sprite = new SpriteSheet(137, 75, 65);
        offsets2 = new int[2][];
        offsets2[0] = new int[2];
        offsets2[1] = new int[2];
        offsets2[0][0] = 0;
        offsets2[0][1] = -37;
        offsets2[1][0] = -28;
        offsets2[1][1] = -28;
        int off = 25;
        if (facing == 2) {
            offsets2[1][0] = 28;
            off = -25;
        }
        GameScreen2.spawnEffect((short) 30, 0, x + off, y, 300, facing, source);
    }

    private void startSlide2() {
        sprite = new SpriteSheet(134, 30, 42);
        sprite2 = new SpriteSheet(135, 20, 20);
        attackTimer = 12;
        int off = 10;
        anchorX = 15;
        accel = -10;
        if (facing == 0) {
            off = -10;
            anchorX = -15;
            accel = 10;
        }
        x += off;
        y -= 5;
        state = ACT_SUPERATTACK;
    }

    private void startSlideBack() {
        sprite = new SpriteSheet(134, 30, 42);
        sprite2 = new SpriteSheet(136, 16, 12);
        sprite3 = new SpriteSheet(131, 20, 10);
        attackTimer = 8;
        int off = 10;
        anchorX = 15;
        accel = -10;
        if (facing == 0) {
            off = -10;
            anchorX = -15;
            accel = 10;
        }
        x += off;
        y -= 5;
        state = ACT_SUPERATTACK;
        startPosX = x;
        startPosY = y;
    }

    private void startDualShot() {
        owner.blocked = false;
        state = ACT_BIGATTACK2;
        sprite = new SpriteSheet(133, 36, 44);
        int off = 3;
        phase = -8;
        if (facing == 2) {
            off = -3;
            phase = 8;
        }

        Particle particle = new Particle(x - 15, y + off);
        particle.side = 0;
        particle.kind = 4;
        projectiles.add(particle);
        particle = new Particle(x + 15, y - off);
        particle.side = 1;
        particle.kind = 4;
        projectiles.add(particle);
    }

    private void startTransform() {
        sprite = new SpriteSheet(132, 60, 35);
        int off = 25, ty = 10;
        if (facing == 0) {
            off = -25;
        }
        if (typeId == 65 || typeId == 70) {
            sprite = new SpriteSheet(215, 60, 35);

            if (typeId == 70) {
                attackTimer = 16;
                sprite2 = new SpriteSheet(216, 18, 18);
            }
            off = 28;
            if (facing == 0) {
                off = -28;
            }
            ty = 13;
            flip = -1;
        }
        state = ACT_RECEDE;
        x += off;
        y += ty;
    }

    private void startDropBombs() {
        state = ACT_SPITFIRE;
        attackTimer = 12;
        sprite = new SpriteSheet(78, 22, 28);
        sprite2 = new SpriteSheet(20, 10, 10);
        Particle arrow = new Particle(x - 18, y - 10);
        arrow.side = MathUtils.randomBelow(3);
        projectiles.add(arrow);
        arrow = new Particle(x + 18, y - 10);
        arrow.side = MathUtils.randomBelow(3);
        projectiles.add(arrow);
    }

    private void startBackstep() {
        state = ACT_ATTACK2;
        int off = -25;
        if (facing == 2) {
            off = 25;
        }
        x += off;
        sprite = new SpriteSheet(124, 27, 22);
        attackTimer = 10;
    }

    private void startSwoop() {
        state = ACT_ROAR;
        sprite = new SpriteSheet(120, 50, 25);
        int off = -25;
        if (facing == 2) {
            off = 25;
        }
        x += off;
        y += 10;
    }

    private void startLanding() {
        sprite = new SpriteSheet(45, 80, 25);
        sprite2 = new SpriteSheet(8, 40, 47, 40, 47);
        state = ACT_BITE;
        owner.invisible = true;
        targetY = target.y;
        y = owner.y;
    }

    private void startStomp() {
        state = ACT_ATTACK2;
        sprite = new SpriteSheet(131, 20, 10);
        sprite2 = new SpriteSheet(27, 12, 12);
        sprite3 = new SpriteSheet(120, 50, 25);
        attackTimer = 14;
        int off = -14;
        if (facing == 2) {
            off = 14;
        }
        x += off;
    }

    private void startChargeUp() {
        if (owner == GameScreen2.game) {
            GameScreen2.setPaused(true);
        }
        if (!checkTargetsInactive(3)) {
            owner.x = target.x + 30;
            if (facing == 2) owner.x = target.x - 30;
            owner.y = target.y;
        }
        int off = -15;
        if (facing == 0) {
            off = 15;
        }
        GameScreen2.spawnEffect((short) 30, 0, x + off, y, 300, facing, source);
        sprite = new SpriteSheet(4, 20, 20);
        sprite2 = new SpriteSheet(8, 40, 47, 40, 47);
        sprite3 = new SpriteSheet(11, 40, 50);
        state = ACT_SPITFIRE;
    }

    private void startRetreat() {
        if (facing == 0) {
            anchorX = x - 10;
            x -= 20;
        }
        else {
            anchorX = x + 10;
            x += 20;
        }
        anchorY = y - 12;
        sprite = new SpriteSheet(114, 16, 13);
        sprite2 = new SpriteSheet(35, 34, 27);
        state = ACT_RECEDE;
        phase = 3 * direction;
    }

    private void startLunge() {
        state = ACT_ATTACK2;
        sprite = new SpriteSheet(120, 50, 25);
        if (typeId == 143) {
            sprite = new SpriteSheet(2, 53, 29);
        }
        if (typeId == 149) {
            sprite = new SpriteSheet(68, 28, 44);
        }
        hitPhase = 1;
        if (facing == 0) {
            x -= 10;
        } else {
            x += 10;
        }

        if (facing == 0) {
            phase = -8;
        } else {
            phase = 8;
        }
    }

    private void startDashAttack() {
        hitPhase = 1;
        if (facing == 0) {
            x -= 10;
        } else {
            x += 10;
        }

        if (facing == 0) {
            vx = -12;
        } else {
            vx = 12;
        }
        attackTimer = 12;
        sprite = new SpriteSheet(120, 50, 25);
        if (typeId == 144) {
            sprite = new SpriteSheet(2, 53, 29);
        }
        aimAt(targetX - x, targetY - y, null);
    }

    private void startSpawnMinions() {
        state = ACT_SPAWNMINIONS;
        if (typeId == 227) {
            sprite = new SpriteSheet(317, 90, 50);
            sprite2 = new SpriteSheet(334, 75, 42);
        } else {
            sprite = new SpriteSheet(1, 80, 40);
            sprite2 = new SpriteSheet(62, 48, 34);
        }

        if (!checkTargetsInactive(3))
        {
            owner.x = target.x - direction * 48;
            owner.y = target.y;
            x = owner.x;
            y = owner.y - owner.height / 2;
        }

        for (int i = 0; i < 2; ++i) {
            Particle particle = new Particle();
            particle.x = x + 15 * direction;
            particle.y = y;
            particle.vx = direction * (5 + MathUtils.randomBelow(2));
            particle.vy = MathUtils.randomNonZero(2);
            particle.lifetime = 6 + MathUtils.randomBelow(3);
            particle.kind = (byte) MathUtils.randomBelow(3) == 0 ? 0 : 1;
            projectiles.add(particle);
        }
    }

    private void startRoar() {
        int off = 20;
        if (facing == 2) {
            off = -20;
        }
        GameScreen2.spawnEffect((short) 30, 0, x + off, y, 300, facing, source);
        state = ACT_ROAR;
    }

    private void startJump() {
        state = ACT_ATTACK2;
        sprite = new SpriteSheet(186, 19, 22);
        sprite2 = new SpriteSheet(187, 20, 20);
        sprite3 = new SpriteSheet(120, 50, 25);
        attackTimer = 14;
        int off = -14;
        if (facing == 2) {
            off = 14;
        }
        x += off;
    }

    private void startSpinAttack() {
        sprite = new SpriteSheet(125, 60, 44, 60, 44);
        sprite2 = new SpriteSheet(126, 45, 45);
        sprite3 = new SpriteSheet(3, 30, 50);
        sprite4 = new SpriteSheet(128, 16, 16);
        attackTimer = 24;
        int off = -14;
        if (facing == 2) {
            off = 14;
        }
        anchorX = x + off;
        anchorY = y + 14;
        state = ACT_PHASE6START;
    }

    private void startHover() {
        sprite = new SpriteSheet(183, 20, 54);
        state = 16;
    }

// Setup (init*) and per-frame update (update*) routines for the attack phases.


	private void initStart() {
		// Rows 0 and 2 of offsets2 are shifted by the caster's baseY, while row 1 is a fixed
		// offset. Keep this difference if baseY changes.
		this.sprite = new SpriteSheet(5, 80, 50);
		this.sprite4 = new SpriteSheet(41, 40, 40);
		this.sprite2 = new SpriteSheet(43, 84, 110);
		this.offsets2 = new int[3][];
		this.offsets2[0] = new int[2];
		this.offsets2[1] = new int[2];
		this.offsets2[2] = new int[2];
		this.offsets2[0][0] = -40;
		this.offsets2[0][1] = -35 + this.owner.baseY;
		this.offsets2[1][0] = 20;
		this.offsets2[1][1] = -67;
		this.offsets2[2][0] = 47;
		this.offsets2[2][1] = -50 + this.owner.baseY;
		this.lifetime = 30;
		this.attackFrame = 10;
		this.y = this.owner.y;
		GameScreen2.spawnEffect((short) 30, 0, this.x, this.y - this.owner.size / 2, 1200,
				this.facing, this.source);
	}

	private void initSwing() {
		this.sprite = new SpriteSheet(58, 40, 27);
		this.sprite2 = new SpriteSheet(57, 42, 50, 32, 38);
		this.sprite3 = new SpriteSheet(61, 24, 30);
		if (this.typeId == 232) {
			this.sprite4 = new SpriteSheet(85, 34, 34, 28, 28);
		}
		this.lifetime = 30;
		this.attackFrame = 12;
	}

	private void initCharge() {
		this.sprite = new SpriteSheet(64, 50, 45);
		this.sprite2 = new SpriteSheet(63, 71, 60, 50, 40);
		this.sprite3 = new SpriteSheet(65, 59, 65);
		this.sprite4 = new SpriteSheet(61, 24, 30);
		if (this.typeId == 234) {
			this.sprite5 = new SpriteSheet(85, 34, 34, 28, 28);
		}
		this.lifetime = 30;
		this.attackFrame = 26;
	}

	private void initDash2() {
		this.sprite = new SpriteSheet(64, 50, 45);
		this.sprite2 = new SpriteSheet(63, 71, 60, 51, 43);
		this.sprite3 = new SpriteSheet(86, 32, 79);
		this.sprite4 = new SpriteSheet(61, 24, 30);
		GameScreen2.spawnEffect((short) 30, 0, this.x, this.y, 100, this.facing, this.source);
		this.lifetime = 20;
		this.attackFrame = 26;
	}

	private void initHold() {
		this.sprite = new SpriteSheet(86, 32, 79);
		this.sprite2 = new SpriteSheet(87, 35, 35, 28, 28);
		GameScreen2.spawnEffect((short) 30, 0, this.x, this.y, 100, this.facing, this.source);
		// Speed is 6 when facing is 2, otherwise 5.
		this.speed = 5;
		if (this.facing == 2) {
			this.speed = 6;
		}
		this.lifetime = 20;
		this.attackFrame = 14;
	}

	private void initPause() {
		this.lifetime = 6;
	}

	private void initBurst() {
		this.sprite = new SpriteSheet(212, 33, 24);
		this.lifetime = 24;
	}

	private void initFlicker() {
		this.sprite = new SpriteSheet(211, 35, 22);
		this.sprite2 = new SpriteSheet(32, 45, 45, 34, 34);
		this.sprite3 = new SpriteSheet(160, 9, 14);
		this.lifetime = 20;
		this.attackFrame = 16;
	}

	private void initRelease() {
		this.sprite = new SpriteSheet(211, 35, 22);
		GameScreen2.spawnEffect((short) 30, 0, this.x, this.y, 300, this.facing, this.source);
		this.lifetime = 20;
		this.attackFrame = 16;
	}

	private void initRise() {
		// The shot starts 25 px to the facing side and 7 px lower. It moves 48 units per tick, and
		// anchorX keeps the start x.
		this.sprite = new SpriteSheet(20, 10, 10);
		if (this.facing == 0) {
			this.x -= 25;
			this.velocityX = -48;
		} else {
			this.x += 25;
			this.velocityX = 48;
		}
		this.y += 7;
		this.anchorX = this.x;
		this.lifetime = 20;
	}

	private void initDrift() {
		this.sprite = new SpriteSheet(20, 10, 10);
		if (this.facing == 0) {
			this.x -= 5;
		} else {
			this.x += 5;
		}
		this.y += 7;
		this.lifetime = 25;
		this.attackFrame = 14;
	}

	private void initRecoil() {
		this.sprite = new SpriteSheet(209, 32, 46);
		if (this.facing == 0) {
			this.x -= 10;
		} else {
			this.x += 10;
		}
		this.y -= 5;
		// The recoil pose nudges the sprite 10 px back along facing and 5 px up.
		this.hitFlag = 2;
		this.offsetY = -3;
		this.lifetime = 4;
	}

	private void initReturn() {
		// The lock is cleared before re-aiming, and the overlay is switched to mode 1 for the
		// return.
		this.lockedTarget = -1;
		this.sprite = new SpriteSheet(208, 50, 57);
		this.sprite2 = new SpriteSheet(144, 37, 55);
		this.attackFrame = 14;
		this.y = this.owner.y;
		this.targetY = this.target.y;
		if (this.owner.animator != null) {
			this.owner.animator.setMode((byte) 1);
		}
		this.aimAt(this.targetX - this.x, this.targetY - this.y, null);
	}

	private void initDodge() {
		this.sprite = new SpriteSheet(207, 14, 14);
		this.attackFrame = 14;
		if (this.facing == 0) {
			this.x -= 5;
		} else {
			this.x += 5;
		}
		this.y -= 20;
		// A coin flip picks the side. variant records the choice, and destX shifts 6 px opposite
		// to it.
		if (MathUtils.randomBelow(2) == 0) {
			this.variant = 0;
			this.targetX += 6;
		} else {
			this.variant = 1;
			this.targetX -= 6;
		}
		// The aim point moves to the target's mid-height only while the target is active. The
		// extra 14 px applies either way.
		if (!checkTargetsInactive(2)) {
			this.targetY = this.target.y - this.target.size / 2;
		}
		this.targetY += 14;
		this.aimAt(this.targetX - this.x, this.targetY - this.y, null);
	}

	private void initAim() {
		this.sprite = new SpriteSheet(205, 20, 20);
		this.sprite2 = new SpriteSheet(206, 20, 20);
		this.attackFrame = 18;
		if (this.facing == 0) {
			this.x -= 10;
		} else {
			this.x += 10;
		}
		this.y -= 10;
		int dx = this.targetX - this.x;
		int dy = this.targetY - this.y;
		int angle = MathUtils.atan2(dx, dy);
		this.aimAt(dx, dy, null);
		// Bullet speed follows the aim angle through toDirection.
		this.speed = toDirection(angle);
	}

	private void initLaunch() {
		this.facing = (byte) this.owner.facingBits;
		// Kinds 185 and 217 use the larger two-part sheet, and 283 swaps in its own sheets below.
		if (this.typeId != 185 && this.typeId != 217) {
			this.sprite = new SpriteSheet(165, 27, 50);
		} else {
			this.sprite = new SpriteSheet(280, 50, 74, 2);
		}
		this.sprite2 = new SpriteSheet(167, 78, 22);
		this.sprite3 = new SpriteSheet(16, 55, 55);
		this.sprite4 = new SpriteSheet(17, 55, 55);
		this.sprite5 = new SpriteSheet(8, 40, 47, 40, 47);
		this.lifetime = 30;
		this.attackFrame = 12;
		if (this.typeId == 283) {
			this.sprite = new SpriteSheet(421, 50, 74, 2);
			this.sprite3 = new SpriteSheet(409, 4);
		}
		int dx = -15;
		// The caster's position is saved before the launch changes it.
		this.savedX = this.owner.x;
		this.savedY = this.owner.y;
		this.anchorX = this.x - 5;
		this.anchorY = this.owner.y - 22;
		this.owner.shakeOffset = 0;
		// With facing 2 the caster is offset to the other side and the anchor moves 73 px left
		// instead of 5.
		if (this.facing == 2) {
			dx = 15;
			this.anchorX = this.x - 73;
		}
		this.x += dx;
		this.y -= 5;
	}

	private void initGlow() {
		this.lifetime = 24;
		this.attackFrame = 12;
		this.sprite = new SpriteSheet(8, 40, 47, 40, 47);
	}

	private void updateSparks() {
		// One spawn entry every 3 ticks. spawnIndex advances even when the entry is null or
		// Unit.find fails, so a bad entry is skipped rather than retried.
		if (this.target != null && this.phase % 3 == 0 && this.spawnIndex < this.skillEntries.size()) {
			SkillData entry = (SkillData) this.skillEntries.get(this.spawnIndex);
			this.spawnIndex++;
			Unit actor;
			if (entry != null && (actor = Unit.find(entry.code, entry.level)) != null) {
				int mode = 0;
				// Mode 2 is chosen when the caster stands left of the spawned actor, so the shot
				// heads toward it.
				if (this.owner.x < actor.x) {
					mode = 2;
				}
				int offX = 12;
				if (this.facing == 0) {
					offX = -12;
				}
				int offFrame = 0;
				if (this.typeId == 37) {
					offFrame = 2;
				}
				// (size / 3 << 1) parses as (size / 3) << 1, about two thirds of the height. For
				// size 45 that is 15 << 1 = 30, so the shot starts 20 px above the caster's y,
				// before shakeOffset.
				GameScreen2.spawnEffect((short) 13, offFrame, this.owner.x + offX, this.owner.y
						- this.owner.shakeOffset - (this.owner.size / 3 << 1) + 10, actor.power,
						actor.element, (byte) mode, this.source);
			}
		}
		// The phase ends only after the last particle has expired, so resolveHits never runs with
		// particles still on screen.
		if (this.phase >= this.lifetime) {
			if (this.projectiles.size() == 0) {
				resolveHits();
			}
		} else if (this.typeId == 37 && this.phase % 2 == 0) {
			Particle p = new Particle(this.x + MathUtils.randomNonZero(15), this.y
					+ MathUtils.randomNonZero(20));
			this.projectiles.add(p);
		}
		// Each particle lives 3 frames. After a removal, i-- re-reads the slot that the next
		// element has shifted into.
		for (int i = 0; i < this.projectiles.size(); i++) {
			Particle p = (Particle) this.projectiles.get(i);
			p.frame = p.frame + 1;
			if (p.frame >= 3) {
				this.projectiles.remove(p);
				i--;
			}
		}
	}

	private void updateCast() {
		if (this.phase == 1) {
			int dx = 15;
			if (this.facing == 0) {
				dx = -15;
			}
			GameScreen2.spawnEffect((short) 30, 0, this.x + dx, this.y - this.owner.size / 2, 300,
					this.facing, this.source);
		}
		// At tick 8 only kinds 47 and 48 fire, using sub-frame 1 for kind 48. The shot is skipped
		// when the target is inactive.
		if (this.phase == 8 && this.owner != null) {
			int dx = 27;
			if (this.facing == 0) {
				dx = -27;
			}
			if (this.typeId == 47 || this.typeId == 48) {
				int effectState = 0;
				if (this.typeId == 48) {
					effectState = 1;
				}
				if (!checkTargetsInactive(2)) {
					GameScreen2.spawnEffect((short) 37, effectState, this.x + dx, this.y
							- this.owner.size / 2, this.target.power, this.target.element,
							this.facing, this.source);
				}
			}
		}
		if (this.phase >= this.lifetime) {
			// castPose is reset before resolveHits so the caster leaves the cast pose when the
			// phase ends.
			this.owner.castPose = 0;
			resolveHits();
		}
	}

	private void updateFinish() {
		// Knockback is re-applied every tick while the caster is active, and released on the final
		// tick.
		if (!checkTargetsInactive(1)) {
			this.owner.knockedBack = true;
			this.owner.state = 2;
			this.owner.knockbackSpeed = this.velocityX;
		}
		if (this.phase >= this.lifetime) {
			if (!checkTargetsInactive(1)) {
				this.owner.knockedBack = false;
				this.owner.state = 0;
			}
			GameScreen2.spawnEffect((short) 86, 0, this.x + (this.facing == 0 ? 20 : -20), this.y,
					this.facing, this.source);
			GameScreen2.spawnEffect((short) 9, 0, this.targetX, this.targetY + 25, this.facing, this.source);
			resolveHits();
		}
	}

	private void updateLunge() {
		// bobOffset is -3 at tick 0 and 0 at tick 1. From tick 6 it drops by 3 each tick (0, -3,
		// -6 ...).
		if (this.phase < 2) {
			this.bobOffset = -3 + this.phase * 3;
		}
		if (this.phase == 4) {
			if (!checkTargetsInactive(1) && this.owner == GameScreen2.game) {
				int x = this.x;
				int targetX = this.targetX;
				int y = this.y;
				// endY adds half the sprite frame height to targetY, so the caster lands lower
				// than the bullet's aim point.
				int endY = this.targetY + this.sprite.cellHeight / 2;
				int startY = y;
				int endX = targetX;
				int startX = x;
				if (this.owner == GameScreen2.game) {
					// Move the caster to the end point in steps, reporting every position
					if (Unit.distanceBetween(this.owner.x, this.owner.y, startX, startY) <= 30) {
						this.owner.x = startX;
						this.owner.y = startY;
					}
					// The step count follows the larger axis distance, 20 px per step, and is
					// never below 1. For a distance of 65 it gives 65 / 20 = 3 steps.
					int dist = MathUtils.abs(startX - endX);
					if (dist < MathUtils.abs(startY - endY)) {
						dist = MathUtils.abs(startY - endY);
					}
					int steps = dist / 20;
					if (steps == 0) {
						steps = 1;
					}
					int stepX = (endX - startX) / steps;
					int stepY = (endY - startY) / steps;
					// Every intermediate position is sent, so receivers see a stepped path rather
					// than a jump.
					for (int s = 0; s < steps; s++) {
						this.owner.x += stepX;
						this.owner.y += stepY;
						Network.getInstance().sendPosition((short) this.owner.x, (short) this.owner.y);
					}
					// The final snap to the end point absorbs the integer-division remainder of
					// the steps. That position is then sent once more.
					this.owner.x = endX;
					this.owner.y = endY;
					Network.getInstance().sendPosition((short) this.owner.x, (short) this.owner.y);
				} else {
					this.owner.x = endX;
					this.owner.y = endY;
				}
			}
			// At tick 4 the actor's own position jumps to the target point, whatever happened to
			// the caster.
			this.bobOffset = 0;
			this.x = this.targetX;
			this.y = this.targetY;
		}
		if (this.phase > 5) {
			this.bobOffset = 3 - (this.phase - 5) * 3;
		}
		if (this.phase >= this.lifetime) {
			// The knockback flag and overlay mode set at the start of the phase are cleared only
			// here, at the end.
			if (!checkTargetsInactive(1)) {
				this.owner.knockedBack = false;
				if (this.owner.animator != null) {
					this.owner.animator.setMode((byte) 0);
				}
			}
			if (!checkTargetsInactive(2)) {
				GameScreen2.spawnEffect((short) 9, 0, this.target.x, this.target.y + 25, this.facing,
						this.source);
			}
			GameScreen2.spawnEffect((short) 86, 0, this.x + (this.facing == 0 ? -10 : 10), this.y - 25,
					this.facing, this.source);
			resolveHits();
		}
	}

	private void updateShoot() {
		// Expired bullets burst where they stopped. i-- keeps the loop from skipping the element
		// after a removal.
		for (int i = 0; i < this.projectiles.size(); i++) {
			Bullet b;
			(b = (Bullet) this.projectiles.get(i)).step();
			if (b.frames >= b.delay) {
				this.projectiles.remove(b);
				GameScreen2.spawnEffect((short) 1, 0, b.x, b.y, this.facing, this.source);
				i--;
			}
		}
		// Three shots, at ticks 10, 13 and 15. Each re-aims at the target with up to 8 px of
		// random vertical jitter.
		if (this.phase == 10 || this.phase == 13 || this.phase == 15) {
			if (!checkTargetsInactive(2)) {
				this.targetX = this.target.x;
				this.targetY = this.target.y - this.target.size / 2 + MathUtils.randomNonZero(8);
			}
			faceTarget();
			if (!checkTargetsInactive(1)) {
				this.owner.lastFacing = this.facing;
			}
			int dx = this.targetX - this.x;
			int dy = this.targetY - this.y;
			int angle = MathUtils.atan2(dx, dy);
			Bullet b;
			(b = aimAt(dx, dy, new Bullet())).hits = toDirection(angle);
			this.projectiles.add(b);
			GameScreen2.spawnEffect((short) 3, 0, this.x, this.y, this.facing, this.source);
			GameScreen2.spawnEffect((short) 93, 2, this.x, this.y, this.facing, this.source);
		}
		if (this.phase >= this.lifetime && this.projectiles.size() == 0) {
			resolveHits();
		}
	}

	private void updateVolley() {
		for (int i = 0; i < this.projectiles.size(); i++) {
			Bullet b;
			(b = (Bullet) this.projectiles.get(i)).step();
			if (b.frames >= b.delay) {
				GameScreen2.spawnEffect((short) 81, 0, b.x, b.y, this.facing, this.source);
				GameScreen2.spawnEffect((short) 1, 0, b.x, b.y, this.facing, this.source);
				this.projectiles.remove(b);
				i--;
			}
		}
		// Shots fire at ticks 4, 9, 14 and 19. The muzzle is re-anchored 22 px to the facing side
		// of the caster each time.
		if (this.phase == 4 || this.phase == 9 || this.phase == 14 || this.phase == 19) {
			if (!checkTargetsInactive(3)) {
				this.targetX = this.target.x;
				this.targetY = this.target.y - this.target.size / 2 + MathUtils.randomNonZero(8);
				this.y = this.owner.y - this.owner.size / 2 - 6;
				if (this.facing == 0) {
					this.x = this.owner.x - 22;
				} else {
					this.x = this.owner.x + 22;
				}
			}
			GameScreen2.spawnEffect((short) 3, 0, this.x, this.y, this.facing, this.source);
			faceTarget();
			if (!checkTargetsInactive(1)) {
				this.owner.lastFacing = this.facing;
			}
			int shots = 1;
			// Ticks 9 and 19 fire a pair, so the volley totals 6 bullets. The second bullet of a
			// pair starts 10 px higher.
			if (this.phase == 9 || this.phase == 19) {
				shots = 2;
			}
			for (int k = 0; k < shots; k++) {
				if (k == 1) {
					this.y -= 10;
				}
				int dx = this.targetX - this.x;
				int dy = this.targetY - this.y;
				int angle = MathUtils.atan2(dx, dy);
				Bullet b;
				(b = aimAt(dx, dy, new Bullet())).hits = toDirection(angle);
				this.projectiles.add(b);
			}
		}
		if (this.phase >= this.lifetime && this.projectiles.size() == 0) {
			resolveHits();
		}
	}

	private void updateBarrage() {
		if (this.phase == 10 && !checkTargetsInactive(2)) {
			GameScreen2.spawnEffect((short) 108, 1, this.target.x, this.target.y - this.target.size
					/ 2, this.facing, this.source);
		}
		for (int i = 0; i < this.projectiles.size(); i++) {
			Bullet b;
			(b = (Bullet) this.projectiles.get(i)).step();
			if (b.frames >= b.delay) {
				this.projectiles.remove(b);
				i--;
			}
		}
		// Bursts fire at ticks 6, 9, 12, 15 and 18.
		if (this.phase > 4 && this.phase % 3 == 0 && this.phase <= 19) {
			GameScreen2.spawnEffect((short) 3, 0, this.x, this.y, this.facing, this.source);
			int count = MathUtils.randomRange(6, 9);
			for (int i = 0; i < count; i++) {
				Bullet b;
				(b = new Bullet()).left = this.x * 10;
				b.top = this.y * 10;
				b.dx = this.attackFrame * 10 * this.direction + MathUtils.randomNonZero(7);
				// The vertical velocities fan evenly around zero. For count 6 they are -39, -26,
				// -13, 0, 13, 26.
				b.dy = -(count * 13) / 2 + i * 13;
				b.hits = 0;
				b.delay = 16;
				b.kind = this.facing;
				this.projectiles.add(b);
			}
			setRandomOffset(5, 5, 10, true);
		}
		if (this.phase >= this.lifetime && this.projectiles.size() == 0) {
			resolveHits();
		}
	}

	private void updateFlash() {
		if (this.phase == 3) {
			GameScreen2.spawnEffect((short) 3, 0, this.x, this.y, this.facing, this.source);
		}
		// Scattered hits fire twice: two ticks before the end and again on the final tick.
		if (this.phase == this.lifetime - 2) {
			GameScreen2.spawnEffect((short) 1, 0, this.targetX + MathUtils.randomNonZero(12), this.targetY
					+ MathUtils.randomNonZero(12), this.facing, this.source);
			GameScreen2.spawnEffect((short) 93, 1, this.targetX + MathUtils.randomNonZero(12), this.targetY
					+ MathUtils.randomNonZero(12), this.facing, this.source);
		}
		if (this.phase >= this.lifetime) {
			GameScreen2.spawnEffect((short) 1, 0, this.targetX + MathUtils.randomNonZero(12), this.targetY
					+ MathUtils.randomNonZero(12), this.facing, this.source);
			GameScreen2.spawnEffect((short) 93, 1, this.targetX + MathUtils.randomNonZero(12), this.targetY
					+ MathUtils.randomNonZero(12), this.facing, this.source);
			resolveHits();
		}
	}

	private void updateSummon() {
		if (this.phase == 1) {
			GameScreen2.spawnEffect((short) 5, 0, this.x, this.y, this.facing, this.source);
		}
		if (this.phase >= this.lifetime) {
			GameScreen2.spawnEffect((short) 1, 0, this.targetX + MathUtils.randomNonZero(12), this.targetY
					+ MathUtils.randomNonZero(12), this.facing, this.source);
			if (this.typeId == 64) {
				GameScreen2.spawnEffect((short) 12, 1, this.targetX + MathUtils.randomNonZero(12), this.targetY
						+ MathUtils.randomNonZero(12), this.facing, this.source);
			} else if (this.typeId == 66) {
				applyHit(1, this.target);
				GameScreen2.spawnEffect((short) 4, 2, this.targetX + MathUtils.randomNonZero(12), this.targetY
						+ MathUtils.randomNonZero(12), this.facing, this.source);
			}
			GameScreen2.spawnEffect((short) 93, 2, this.targetX + MathUtils.randomNonZero(12), this.targetY
					+ MathUtils.randomNonZero(12), this.facing, this.source);
			resolveHits();
		}
	}

	private void updateImpact() {
		// Bullets are not advanced on ticks 0 and 1. Once the list is empty after that, the phase
		// resolves.
		if (this.phase > 1) {
			for (int i = 0; i < this.projectiles.size(); i++) {
				Bullet b;
				(b = (Bullet) this.projectiles.get(i)).step();
				if (b.frames >= b.delay) {
					applyHit(1, this.target);
					int special = 0;
					if (this.typeId == 9) {
						GameScreen2.spawnEffect((short) 3, 0, this.targetX, this.targetY, this.facing,
								this.source);
					} else if (this.typeId == 53) {
						GameScreen2.spawnEffect((short) 38, 1, this.targetX, this.targetY, this.facing,
								this.source);
						special = 1;
					} else if (this.typeId == 163) {
						setRandomOffset(5, 5, 10, true);
						GameScreen2.spawnEffect((short) 42, 0, this.targetX, this.targetY, this.facing,
								this.source);
						special = 1;
					}
					GameScreen2.spawnEffect((short) 6, special, this.targetX, this.targetY, this.facing,
							this.source);
					GameScreen2.spawnEffect((short) 93, 1, this.targetX, this.targetY, this.facing, this.source);
					this.projectiles.remove(b);
					i--;
				}
			}
			if (this.projectiles.size() == 0) {
				resolveHits();
			}
			return;
		}
	}

	private void updateWave() {
		if (this.phase == 12 || this.phase == 22) {
			this.y += 5;
			int i = 0;
			Bullet b = aimAt(this.targetX - this.x, this.targetY - this.y, new Bullet());
			// The second wave shot is tagged with speed 1. On expiry this selects the heavier
			// impact branch below.
			if (this.phase == 22) {
				b.hits = 1;
			}
			this.projectiles.add(b);
		}
		if (this.typeId == 222 || this.typeId == 312) {
			// Trail particles are advanced before new ones are added, so a fresh particle starts
			// at frame 0.
			for (int i = 0; i < this.effects.size(); i++) {
				Particle p = (Particle) this.effects.get(i);
				p.frame = p.frame + 1;
				// Each trail sprite frame is held for 2 ticks, because the frame counter is halved
				// before comparison.
				if (p.frame / 2 >= this.sprite4.frameCount) {
					this.effects.remove(i);
					i--;
				}
			}
		}
		if (this.phase > 1) {
			for (int i = 0; i < this.projectiles.size(); i++) {
				Bullet b = (Bullet) this.projectiles.get(i);
				// Kinds 222 and 312 drop one trail particle per bullet per tick, except while the
				// game is paused.
				if ((this.typeId == 222 || this.typeId == 312) && !GameScreen2.paused) {
					Particle p = new Particle(b.left, b.top);
					this.effects.add(p);
				}
				b.step();
				if (b.frames > b.delay) {
					applyHit(1, this.target);
					int kindCode = 1;
					if (this.typeId == 190) {
						kindCode = 2;
					} else if (this.typeId == 222 || this.typeId == 312) {
						kindCode = 3;
					}
					setRandomOffset(5, 5, 10, true);
					// Only the tick-22 shot (speed 1) reaches this branch. Kinds 190, 222 and 312
					// upgrade its hit type from 2 to 8.
					if (b.hits == 1) {
						int hitType = 2;
						if (this.typeId == 190 || this.typeId == 222 || this.typeId == 312) {
							hitType = 8;
							GameScreen2.spawnEffect((short) 108, 3, this.targetX, this.targetY, this.facing,
									this.source);
						}
						GameScreen2.spawnEffect((short) 54, hitType, this.targetX, this.targetY, this.facing,
								this.source);
					} else if (!GameScreen2.paused) {
						if (this.typeId == 222) {
							GameScreen2.spawnEffect((short) 139, 0, this.targetX, this.targetY, this.facing,
									this.source);
						}
						if (this.typeId == 312) {
							GameScreen2.spawnEffect((short) 139, 1, this.target.x, this.target.y,
									this.facing, this.source);
						}
					}
					GameScreen2.spawnEffect((short) 42, 0, this.targetX, this.targetY, this.facing, this.source);
					GameScreen2.spawnEffect((short) 6, kindCode, this.targetX, this.targetY, this.facing,
							this.source);
					GameScreen2.spawnEffect((short) 108, 8, this.targetX, this.targetY, this.facing,
							this.source);
					this.projectiles.remove(b);
					i--;
				}
			}
		}
		if (this.phase >= this.lifetime && this.projectiles.size() == 0) {
			resolveHits();
		}
	}

	private void updateDrop() {
		// One bullet at tick 10 is aimed at the target. The impact effects fire only once it has
		// expired and the phase is over.
		if (this.phase == 10 && !checkTargetsInactive(2)) {
			Bullet b = aimAt(this.target.x - this.x, this.target.y - this.y, new Bullet());
			this.projectiles.add(b);
		}
		for (int i = 0; i < this.projectiles.size(); i++) {
			Bullet b;
			(b = (Bullet) this.projectiles.get(i)).step();
			if (b.frames >= b.delay) {
				this.projectiles.remove(b);
				i--;
			}
		}
		if (this.phase >= this.lifetime && this.projectiles.size() == 0) {
			if (!checkTargetsInactive(2)) {
				GameScreen2.spawnEffect((short) 8, 0, this.target.x, this.target.y - this.target.size
						/ 2, this.facing, this.source);
				GameScreen2.spawnEffect((short) 93, 1, this.target.x, this.target.y
						- this.target.size / 2, this.facing, this.source);
			}
			resolveHits();
		}
	}

	private void updateFall() {
		// The caster is hidden during ticks 2 through 16. Outside that window visibility is
		// restored without checking targets.
		if (this.phase >= 2 && this.phase <= 16) {
			if (!checkTargetsInactive(1)) {
				this.owner.visible = false;
			}
		} else {
			this.owner.visible = true;
		}
		// The shot fires at tick 14, while the caster is still hidden.
		if (this.phase == 14 && !checkTargetsInactive(2)) {
			Bullet b = aimAt(this.target.x - this.x, this.target.y - this.y, new Bullet());
			this.projectiles.add(b);
		}
		for (int i = 0; i < this.projectiles.size(); i++) {
			Bullet b;
			(b = (Bullet) this.projectiles.get(i)).step();
			if (b.frames >= b.delay) {
				this.projectiles.remove(b);
				i--;
			}
		}
		if (this.phase >= this.lifetime && this.projectiles.size() == 0) {
			if (!checkTargetsInactive(2)) {
				GameScreen2.spawnEffect((short) 41, 0, this.target.x, this.target.y - this.target.size
						/ 2, this.facing, this.source);
				GameScreen2.spawnEffect((short) 8, 0, this.target.x, this.target.y - this.target.size
						/ 2, this.facing, this.source);
			}
			resolveHits();
		}
	}

	private void updateRing() {
		if (this.phase >= 2 && this.phase <= 16) {
			if (!checkTargetsInactive(1)) {
				this.owner.visible = false;
			}
		} else {
			this.owner.visible = true;
		}
		// During ticks 24 to 34, with a 3 in 4 chance each tick, 1 to 3 splashes land within 25 px
		// of the target.
		if (this.phase >= 24 && this.phase <= 34 && !checkTargetsInactive(2) && MathUtils.randomBelow(4) != 0) {
			int count = MathUtils.randomRange(1, 3);
			for (int i = 0; i < count; i++) {
				GameScreen2.spawnEffect((short) 90, 1, MathUtils.randomSignedRange(0, 25) + this.target.x,
						this.target.y - 10, this.facing, this.source);
			}
		}
		for (int i = 0; i < this.projectiles.size(); i++) {
			Bullet b;
			(b = (Bullet) this.projectiles.get(i)).step();
			if (b.frames >= b.delay) {
				this.projectiles.remove(b);
				i--;
			}
		}
		// The bullets at ticks 10 and 16 start at mid-height of the caster and fly toward a point
		// 70 px above the target.
		if ((this.phase == 10 || this.phase == 16) && !checkTargetsInactive(3)) {
			Bullet b;
			(b = spawnBullet(this.target.x - this.x, this.target.y - 60 - this.y, new Bullet(),
				this.x, this.owner.y - this.owner.size / 2, this.target.x,
				this.target.y - 70)).hits = 1;
			this.projectiles.add(b);
		}
		if (this.phase >= this.lifetime && this.projectiles.size() == 0) {
			if (!checkTargetsInactive(2)) {
				setRandomOffset(5, 5, 10, true);
				GameScreen2.spawnEffect((short) 41, 0, this.target.x, this.target.y - this.target.size
						/ 2, this.facing, this.source);
				GameScreen2.spawnEffect((short) 8, 0, this.target.x, this.target.y - this.target.size
						/ 2, this.facing, this.source);
				GameScreen2.spawnEffect((short) 108, 8, this.target.x, this.target.y
						- this.target.size / 2, this.facing, this.source);
			}
			resolveHits();
		}
	}

/**
 * Per-step behaviours of a boss skill; each update method is called once per step and ends by
 * calling resolveHits once its own end condition holds.
 */

	
	/** Particles left behind by projectiles and hits */


	private void updateShooting()
	{
		if (phase == 4)
			setRandomOffset(5, 5, 10, true);
		if (phase >= 6 && phase <= lifetime)
		{
			if (!checkTargetsInactive(1) && MathUtils.randomBelow(2) == 0)
			{
				owner.pose = MathUtils.randomNonZero(2);
				frame = owner.pose;
			}
			if (phase % 3 == 0)
			{
				if (spawnIndex < skillEntries.size())
				{
					// spawnIndex advances even when the entry is null or its actor is gone, so
					// every entry is consumed exactly once and the stream moves on.
					SkillData entry = (SkillData) skillEntries.get(spawnIndex++);
					Unit target;
				
					if (entry != null && (target = Unit.find(entry.code, entry.level)) != null)
					{
						int dx = target.x - super.x;
						int dy = target.y - owner.height / 2 - super.y;
						Bullet bullet = new Bullet();
						
						// временный разброс по высоте
						int savedY = super.y;
						super.y += MathUtils.randomNonZero(15);
						bullet = aimAt(dx, dy, bullet);
						super.y = savedY;
						bullet.kind = 1;
						bullet.level = 0;
						// Skills 220 and 293 keep each arrow alive 5 ticks past its hit, so its
						// trail goes on a little longer.
						if (super.typeId == 220 || super.typeId == 293)
							bullet.level = 5;
						bullet.power = spawnIndex % 2;
						projectiles.add(bullet);
					}
				} 
				else
				if (!GameState.suppressExtraShots)
				{
					// Extra shots still advance spawnIndex, so bullet.variant keeps alternating 0
					// and 1 after the real entries run out.
					spawnIndex++;
					// Extra shots aim at a fixed spot about 140 units ahead, scaled by scale, with
					// up to 20 of random spread, and a random height of up to 80.
					int x = direction * 140 + MathUtils.randomNonZero(20);
					int aimHeight = MathUtils.randomNonZero(80);
					Bullet bullet = new Bullet();
					
					int savedY = super.y;
					super.y += MathUtils.randomNonZero(15);
					bullet = aimAt(x, aimHeight, bullet);
					super.y = savedY;
					bullet.kind = 0;
					if (super.typeId == 220 || super.typeId == 293)
						bullet.level = 5;
					bullet.power = spawnIndex % 2;
					projectiles.add(bullet);
				}
			}
		}
		
		/* Concluding */
		if (phase >= lifetime && effects.size() == 0)
		{
			if (!checkTargetsInactive(1))
				owner.pose = 0;
			resolveHits();
		}
		
		/* Общее */
		for (int i = 0; i < effects.size(); i++)
		{
			Particle particle = (Particle) effects.get(i);
			
			particle.age++;
			if (particle.age >= particle.lifetime)
			{
				// Removing inside an index loop shifts later items down one; i-- makes the next
				// pass read the item that moved into slot i.
				effects.remove(particle);
				i--; // заступ назад
			}
		}
		
		for (int i = 0; i < projectiles.size(); i++)
		{
			// Пролет стрелы
			Bullet bullet = (Bullet) projectiles.get(i);
			
			bullet.step();
			Particle particle = new Particle(bullet.x, bullet.y);
			particle.frame = bullet.power;
			effects.add(particle);
			
			// The impact effect fires once, on the exact tick the arrow lands, and only for arrows
			// aimed at a real target (kind 1).
			if (bullet.frames == bullet.delay && bullet.kind == 1)
			{
				GameScreen2.spawnEffect((short) 35, 0, bullet.x, bullet.y, facing, source);
				int effectState = 7;
				if (super.typeId == 293)
					effectState = 0;
				GameScreen2.spawnEffect((short) 108, effectState, bullet.x, bullet.y, facing, source);
			}
			
			// Убить стрелу
			if (bullet.frames >= bullet.delay + bullet.level)
			{
				projectiles.remove(bullet);
				i--;
			}
		}
	}
	// end updateShooting
	
	private void updateFlyingCheck()
	{
		for (int i = 0; i < projectiles.size(); i++)
		{
			// Bullet i counts as fired from step 4 + 4*i on: bullet 0 starts moving at step 4,
			// bullet 1 at step 8, and so on.
			if (phase <= 3 + (i << 2))
				continue; // снаряд еще не выпущен
			Bullet bullet;

			bullet = (Bullet) projectiles.get(i);
			bullet.step();

			// Only the first bullet's landing spawns the impact effect; the others land unmarked.
			if (i == 0 & bullet.frames == bullet.delay) {
				GameScreen2.spawnEffect((short) 19, 0, bullet.left, bullet.top, facing, source);
				GameScreen2.spawnEffect((short) 108, 8, bullet.left, bullet.top, facing, source);
			}
			
			// Убить
			if (bullet.frames >= bullet.delay + 15) {
				projectiles.removeAt(i);
				i--;
			}
		}
		if (phase >= lifetime && projectiles.size() == 0) {
			GameScreen2.spawnEffect((short) 1, 0, super.targetX, targetY, facing, source);
			resolveHits();
		}
	}
	// end updateFlyingCheck

	private void updateLineAttack() {
		// anchorX sits 30*scale in front of the caster, so dx always equals 30*scale.
		anchorX = super.x + 30 * direction;
		int dx = anchorX - super.x;

		// Произведение выстрелов
		if (phase == 2) {
			// Two bullets leave at step 2, 8 units above and below the anchor, and a third at step
			// 4 from level with it.
			projectiles.add(spawnBullet(dx, -8, new Bullet(), anchorX, super.y, super.targetX, targetY));
			projectiles.add(spawnBullet(dx, 8, new Bullet(), anchorX, super.y, super.targetX, targetY));
		}
		if (phase == 4)
			projectiles.add(spawnBullet(dx, 0, new Bullet(), anchorX, super.y, super.targetX, targetY));

		for (int i = 0; i < projectiles.size(); i++) {
			Bullet bullet;

			bullet = (Bullet) projectiles.get(i);
			bullet.step();

			if (i == 0 & bullet.frames == bullet.delay) {
				GameScreen2.spawnEffect((short) 123, 3, bullet.left, bullet.top, facing, source);
				GameScreen2.spawnEffect((short) 108, 3, bullet.left, bullet.top, facing, source);
			}

			// Убить
			if (bullet.frames >= bullet.delay + 25) {
				projectiles.removeAt(i);
				i--;
			}
		}
		if (phase >= lifetime && projectiles.size() == 0) {
			GameScreen2.spawnEffect((short) 1, 0, super.targetX, targetY, facing, source);
			resolveHits();
		}
	}
	// end updateLineAttack

	private void updateSpreadAttack()
	{
		anchorX = super.x + 30 * direction;
		int dx = anchorX - super.x;
		
		// Произведение выстрелов
		if (phase == 2)
		{
			// Fan pattern: pairs at plus and minus 14 on step 2, plus and minus 8 on step 4, then
			// one centred shot on step 6.
			projectiles.add(spawnBullet(dx, -14, new Bullet(), anchorX, super.y, super.targetX, targetY));
			projectiles.add(spawnBullet(dx, 14, new Bullet(), anchorX, super.y, super.targetX, targetY));
		}
		if (phase == 4)
		{
			projectiles.add(spawnBullet(dx, -8, new Bullet(), anchorX, super.y, super.targetX, targetY));
			projectiles.add(spawnBullet(dx, 8, new Bullet(), anchorX, super.y, super.targetX, targetY));
		}
		if (phase == 6)
		{
			projectiles.add(spawnBullet(dx, 0, new Bullet(), anchorX, super.y, super.targetX, targetY));
		}
		
		for (int i = 0; i < projectiles.size(); i++)
		{
			Bullet bullet;
			
			bullet = (Bullet) projectiles.get(i);
			bullet.step();
			
			if (i == 0 & bullet.frames == bullet.delay)
			{
				GameScreen2.spawnEffect((short) 19, 0, bullet.left, bullet.top, facing, source);
				GameScreen2.spawnEffect((short) 108, 7, bullet.left, bullet.top, facing, source);
			}
			
			// Убить
			if (bullet.frames >= bullet.delay + 25)
			{
				projectiles.removeAt(i);
				i--;
			}
		}
		if (phase >= lifetime && projectiles.size() == 0)
		{
			GameScreen2.spawnEffect((short) 1, 0, super.targetX, targetY, facing, source);
			resolveHits();
		}
	}
	// end updateSpreadAttack
	
	private void updateDrop2()
	{
		if (phase == 5) {
			GameScreen2.spawnEffect((short) 19, 0, target.x, target.y - target.height / 2, facing, source);
		}
		
		for (int i = 0; i < projectiles.size(); i++) {
			Particle particle = (Particle) projectiles.get(i);
			
			// Передвижение
			particle.x += particle.vx;
			particle.y += particle.vy;
	
			// A falling particle that reaches y 40 lands. Indices below burstCount respawn a
			// splash effect, and the rest are removed.
			if (particle.y >= 40) {
				if (i >= burstCount) {
					projectiles.removeAt(i); // убиваем падения
					i--; // заступ назад
				} else {
					setupParticle(particle);
					particle = new Particle();
					particle.x = MathUtils.randomNonZero(40);
					particle.y = MathUtils.randomNonZero(30);
					// Splashes use kind 5, except skill 279, which picks a random kind below 10.
					particle.kind = 5;
					if (super.typeId == 279)
						particle.kind = (byte) MathUtils.randomBelow(10);
					particle.frame = 0;
					particle.frameCount = 3;
					effects.add(particle);
				}
			}
		}
		
		for (int i = 0; i < effects.size(); i++) {
			Particle particle = (Particle) effects.get(i);

			particle.frame++;
			// Splash effects die after frameCount frames, which is 3 for those made above.
			if (particle.frame >= particle.frameCount) {
				effects.removeAt(i);
				i--; // заступ назад
			}
		}
		
		if (phase >= lifetime)
			resolveHits();
	}
	// end updateDrop2
	
	private void updateCharge()
	{
		Bullet bullet;
		
		if (phase > 2)
		{
			for (int i = 0; i < projectiles.size(); i++)
			{
				// Reads index i, so every bullet advances once per tick.
				bullet = (Bullet) projectiles.get(i);
				bullet.step();
				
				// The impact effect fires on step 4, whether or not the bullet has landed.
				if (phase == 4)
				{
					GameScreen2.spawnEffect((short) 35, 0, bullet.left, bullet.top, facing, source);
					GameScreen2.spawnEffect((short) 108, 5, bullet.left, bullet.top, facing, source);
				}
			}
		}
		
		if (phase >= lifetime)
		{		
			GameScreen2.spawnEffect((short) 1, 0, super.targetX, targetY, facing, source);
			resolveHits();
		}
	}

	private void updateMorph()
	{
		if (phase == 1)
			anchorX = super.x;
		
		// anchorX is reset on step 15, before the step 20 reappearance, so the caster comes back
		// 40*scale in front of the target.
		if (phase == 15)
			anchorX = target.x + 40 * direction;
		
		// The caster vanishes at step 6 and reappears at anchorX on step 20; facing is flipped to
		// match the new side.
		if (phase == 6)
		{
			owner.hidden = true;
			GameScreen2.spawnEffect((short) 80, 0, owner.x, super.y, facing, source);
		}

		if (phase == 20)
		{
			owner.x = anchorX;
			toggleFacing();
			owner.facing = facing;
			GameScreen2.spawnEffect((short) 80, 0, owner.x, super.y, facing, source);
			owner.hidden = false;
		}
		
		if (phase == 23) {
			GameScreen2.spawnEffect((short) 123, 2, target.x, super.y, facing, source);
		}
		
		/* Concluding */
		if (phase >= lifetime)
			resolveHits();
	}
	// end updateMorph

	private void addSprite(int x, int spriteY) {
		Particle particle;
		
		particle = new Particle();
		particle.x = x;
		particle.y = spriteY;
		projectiles.add(particle);
	}

	/**
	 * Sprites are placed on steps 2, 6, 8, 12, 16 and 20. A vanish effect is shown at sprite
	 * (step-4)/4 on steps 4, 8, ..., 24, so each index is created before it is read.
	 */
	private void updateJumpSequence()
	{
		if (phase >= 2 && phase <= 20)
		{
			if (phase == 2) addSprite(super.x, super.y);
			if (phase == 6) addSprite(target.x + 90 * direction, super.y - 60);
			if (phase == 8) addSprite(target.x - 90 * direction, super.y - 60);
			if (phase == 12) addSprite(target.x + 90 * direction, super.y + 60);
			if (phase == 16) addSprite(target.x - 90 * direction, super.y + 60);
			if (phase == 20) addSprite(target.x + 40 * direction, super.y);
		}

		if (phase >= 4 && phase <= 25)
		if ((phase - 4) % 4 == 0)
		{
			// At step 24 this reads index 5, which was added on step 20; changing the add steps
			// can make this index run past the list.
			Particle particle = (Particle) projectiles.get((phase - 4) / 4);
			
			owner.hidden = true;
			GameScreen2.spawnEffect((short) 80, 0, particle.x, particle.y, facing, source);
		}
		
		// The final reappearance lands 40*scale in front of the target, mirroring updateMorph.
		if (phase == 25) {
			owner.x = target.x + 40 * direction;
			toggleFacing();
			owner.facing = facing;
			owner.hidden = false;
			GameScreen2.spawnEffect((short) 80, 0, owner.x, super.y, facing, source);
		}
		
		if (phase == 23)
			GameScreen2.spawnEffect((short) 123, 2, target.x, super.y, facing, source);
		
		if (phase >= lifetime)
			resolveHits();
	}
	// end updateJumpSequence
	
	private void updateStrike() {
        // Strikes repeat every 4 steps, and only while the target has a positive height.
        if (target != null && target.height > 0)
            if (phase % 4 == 0) {
                if (super.typeId == 14) {
                    applyHit(0, target);
                }

                if (!checkTargetsInactive(2)) {
                    GameScreen2.spawnEffect((short) 1, 0,
                            target.x + MathUtils.randomNonZero(15),
                            target.y - MathUtils.randomRange(0, target.height / 4 * 3),
                            facing, source);
                    GameScreen2.spawnEffect((short) 93, 2,
                            target.x + MathUtils.randomNonZero(15),
                            target.y - MathUtils.randomRange(0, target.height / 4 * 3),
                            facing, source);
                }

                // Skill 44 adds a second strike and a muzzle effect at the caster, offset 25 to
                // the side it faces.
                if (super.typeId == 44) {
                    applyHit(1, target);

                    if (!checkTargetsInactive(2)) {
                        GameScreen2.spawnEffect((short) 1, 0,
                                target.x + MathUtils.randomNonZero(15),
                                target.y - MathUtils.randomRange(0, target.height / 4 * 3),
                                facing, source);
                    }

                    int cx = 25;
                    if (facing == 0) {
                        cx = -25;
                    }

                    if (!checkTargetsInactive(1))
                        GameScreen2.spawnEffect((short) 35, 0, owner.x + cx,
                                owner.y - owner.lift - (owner.height / 3 << 1) + 10,
                                facing, source);
                }
            }
		
		/* Concluding */
		if (phase >= lifetime)
			resolveHits();
	}
	// end updateStrike

	private void updateFireRoll()
	{
		/* Начало */
		if (phase == 4 || phase == 10)
		{
			if (!checkTargetsInactive(1))
				GameScreen2.spawnEffect((short) 30, 0, owner.x, owner.y - owner.height / 2, 200, facing, source);
		}	
			
		// Подъем при касте
		if (phase >= 1 && phase <= 4 && !checkTargetsInactive(1))
			owner.lift = phase * 14;
		if (phase >= 5 && phase <= 13 && !checkTargetsInactive(1))
			owner.lift = 56;
		if (phase >= 14 && phase <= 17 && !checkTargetsInactive(1))
			owner.lift = (17 - phase) * 14;
		
		if (phase == 5 || phase == 11)
		{
			int cx = 20;
			if (facing == 0)
				cx = -20;
			if (!checkTargetsInactive(1))
			{
				GameScreen2.spawnEffect((short) 16, 0, super.x, owner.y - owner.height / 2 - 10 - owner.lift, facing, source);
				GameScreen2.spawnEffect((short) 16, 1, super.x + cx, owner.y - owner.height / 2 - 10 - owner.lift, facing, source);
			}
		}
		
		if (!checkTargetsInactive(3) && (phase == 6 || phase == 12))
		{
			setRandomOffset(5, 5, 10, true);

			int side = 0;
			// side is 2 when the target stands to the right of the caster, otherwise 0.
			if (owner.x < target.x)
				side = 2;
				
			int cx = 18;
			if (facing == 0)
				cx = -18;
			
			GameScreen2.spawnEffect((short) 27, 2, owner.x + cx, owner.y - owner.lift - owner.height / 2, target.id, target.unitType,
                    (byte) side, source);
		}
		
		/* Концовка */
		if (phase >= lifetime && projectiles.size() == 0)
		{
			// Lift is set back to 0 only when the caster is still active.
			if (!checkTargetsInactive(1))
				owner.lift = 0;
			
			GameScreen2.spawnEffect((short) 1, 0, super.targetX, targetY, facing, source);
			resolveHits();
		}
	}
	// end updateFireRoll

	private void updateThrow()
	{
		if (phase == 1 && !checkTargetsInactive(1))
			GameScreen2.spawnEffect((short) 30, 0, owner.x, owner.y - owner.height / 2, 300, facing, source);

		if (phase == 11)
		{
			int cx = 20;
			if (facing == 0)
				cx = -20;
			if (!checkTargetsInactive(1))
			{
				GameScreen2.spawnEffect((short) 16, 0, super.x, owner.y - owner.height / 2 - 10, facing, source);
				GameScreen2.spawnEffect((short) 16, 1, super.x + cx, owner.y - owner.height / 2 - 10, facing, source);
			}
		}
		
		if (!checkTargetsInactive(3) && phase == 12)
		{
			int side = 0;
			if (owner.x < target.x)
				side = 2;
				
			int cx = 18;
			if (facing == 0)
				cx = -18;
				
			GameScreen2.spawnEffect((short) 27, 0, owner.x + cx, owner.y - owner.lift - owner.height / 2, target.id, target.unitType,
                    (byte) side, source);
		}
		
		/* Концовка */
		if (phase >= lifetime && projectiles.size() == 0)
		{
			GameScreen2.spawnEffect((short) 1, 0, super.targetX, targetY, facing, source);
			resolveHits();
		}
	}
	// end updateThrow
	
	private void updateBarrage2() {
		if (phase == 7 && !checkTargetsInactive(1))
			GameScreen2.spawnEffect((short) 30, 0, owner.x, owner.y - owner.height, 250, facing, source);

		if ((phase == 4 || phase == 16) && !checkTargetsInactive(1)) {
			int cx = 20;
			if (facing == 0)
				cx = -20;
			if (!checkTargetsInactive(1)) {
				GameScreen2.spawnEffect((short) 16, 0, super.x, owner.y - owner.height / 2 - 10, facing, source);
				GameScreen2.spawnEffect((short) 16, 1, super.x + cx, owner.y - owner.height / 2 - 10, facing, source);
			}
		}

		if (!checkTargetsInactive(3) && (phase == 5 || phase == 17)) {
			int side = 0;
			if (owner.x < target.x)
				side = 2;

			int cx = 18;
			if (facing == 0)
				cx = -18;

			GameScreen2.spawnEffect((short) 27, 1, owner.x + cx, owner.y - owner.lift - owner.height / 2, target.id, target.unitType,
                    (byte) side, source);
		}

		/* Концовка */
		if (phase >= lifetime && projectiles.size() == 0) {
			GameScreen2.spawnEffect((short) 1, 0, super.targetX, targetY, facing, source);
			resolveHits();
		}
	}
	// end updateBarrage2

	private void updateBurst2()
	{
		/* Применение */
		if (phase == 5)
		{
			// Each of the three hits at steps 5, 10 and 15 strikes the target once, with a muzzle
			// effect offset toward the side the caster faces.
			int cx = 20;
			if (facing == 0)
				cx = -20;
			
			// Создаем страйк
			applyHit(0, target);
			
			if (!checkTargetsInactive(2))
			{
				GameScreen2.spawnEffect((short) 10, 0, target.x, target.y - target.height / 2, facing, source);
				GameScreen2.spawnEffect((short) 93, 0, target.x, target.y - target.height / 2, facing, source);
			}
				
			if (!checkTargetsInactive(1))
				GameScreen2.spawnEffect((short) 16, 1, super.x + cx, owner.y - owner.height / 2 - 10 + 5, facing, source);
		}
		
		if (phase == 10)
		{
			int cx = 30;
			if (facing == 0)
				cx = -30;
				
			// Создаем страйк
			applyHit(0, target);
			if (!checkTargetsInactive(2))
			{
				GameScreen2.spawnEffect((short) 10, 0, target.x, target.y - target.height / 2, facing, source);
				GameScreen2.spawnEffect((short) 93, 0, target.x, target.y - target.height / 2, facing, source);
			}
				
			if (!checkTargetsInactive(1))
				GameScreen2.spawnEffect((short) 16, 2, super.x + cx, owner.y - owner.height / 2 + 5, facing, source);
		}
		
		if (phase == 15)
		{
			int cx = 20;
			if (facing == 0)
				cx = -20;
			
			// Создаем страйк
			applyHit(1, target);
			if (!checkTargetsInactive(2))
			{
				GameScreen2.spawnEffect((short) 19, 0, target.x, target.y - target.height / 2, facing, source);
				GameScreen2.spawnEffect((short) 93, 0, target.x, target.y - target.height / 2, facing, source);
			}
					
			if (!checkTargetsInactive(1))				
				GameScreen2.spawnEffect((short) 16, 1, super.x + cx, owner.y - owner.height / 2 - 10 + 5, facing, source);
		}
					
		/* Концовка */
		if (phase >= lifetime)
			resolveHits();
	}
	// end updateBurst2
	
	private void updateWalk()
	{
		/* Концовка */
		if (phase >= lifetime || checkTargetsInactive(1))
		{
			resolveHits();
			// Unfreezes the screen when the caster is the player-controlled actor.
			if (owner == GameScreen2.game)
				GameScreen2.setPaused(false);
		}
		
		/* Передвижение */
		if (phase < 7)
		{
			if (facing == 0)
				owner.velocityX = -owner.speed * 3;
			else
				owner.velocityX = owner.speed * 3;
		} 
		else owner.velocityX = 0;
		
		/* Применение */
		if (phase == 7)
		{
			applyHit(1, target);
			
			int cx = 20;
			if (facing == 0)
				cx = -20;
							
			// Создаем страйк
			GameScreen2.spawnEffect((short) 1, 0, target.x + MathUtils.randomNonZero(15), target.y - MathUtils.randomRange(0, target.height / 4 * 3), facing,
                    source);
				
			GameScreen2.spawnEffect((short) 93, 0, target.x + MathUtils.randomNonZero(15), target.y - MathUtils.randomRange(0, target.height / 4 * 3),
                    facing, source);				
			GameScreen2.spawnEffect((short) 0, 0, owner.x + cx, owner.y - owner.height / 2 + 2, facing, source);
		}
	}	
	// end updateWalk
	
	private void updateSmoke()
	{
		/* Концовка */
		if (phase >= lifetime || checkTargetsInactive(1))
		{
			resolveHits();
			if (owner == GameScreen2.game) {
				GameScreen2.setPaused(false);
			}
			// Returns at once, so no movement or strike follows the end.
			return;
		}

		/* Передвижение */
		if (phase < 6) {
			if (facing == 0) {
				owner.velocityX = -owner.speed * 3;
			} else {
				owner.velocityX = owner.speed * 3;
			}
			// A smoke puff is left half a step behind the caster on odd steps while it dashes.
			if (phase % 2 == 1) {
				Particle particle = new Particle(owner.x - owner.velocityX / 2, owner.y);
				projectiles.add(particle);
			}
		} else owner.velocityX = 0;
		
		// Обновление эффектов
		for (int i = 0; i < projectiles.size(); i++)
		{
			Particle particle = (Particle) projectiles.get(i);
			particle.age++;
			// Puffs last 6 ticks, since age/2 reaches 3 at age 6.
			if (particle.age / 2 >= 3) {
				projectiles.remove(particle);
				i--;
			}
		}

		/* Применение */
		if (phase == 6)
		{
			applyHit(2, target);
			
			int cx = 20;
			if (facing == 0)
				cx = -20;
				
			// Создаем страйк
			GameScreen2.spawnEffect((short) 8, 0, target.x, target.y - owner.height / 2, facing, source);
				
			GameScreen2.spawnEffect((short) 0, 0, owner.x + cx, owner.y - owner.height / 2 + 2, facing, source);
		}
	}	
	// end updateSmoke
	
	private void updateSpawnShots()
	{		
		// While the caster is active, it stays 20 units from anchorX toward the side it faces.
		if (!checkTargetsInactive(1))
		{
			if (owner.facing == 0)
				super.x = anchorX - 20;
			else super.x = anchorX + 20;
		}
		
		// Skills 55 and 31 start firing at step 6; others wait until step 10. Shots come every
		// third step.
		if (phase > 5 && (super.typeId == 55 || super.typeId == 31 || phase >= 10) && phase % 3 == 0 && phase <= lifetime)
		{
			if (spawnIndex < skillEntries.size())
			{
				SkillData entry = (SkillData) skillEntries.get(spawnIndex++);
				Unit target;
				
				if (entry != null && (target = Unit.find(entry.code, entry.level)) != null)
				{
					int cy = target.height / 2;
					// These skills aim above the target's head rather than at its middle.
					if (super.typeId == 56 || super.typeId == 191 || super.typeId == 223)
						cy = target.height + 20;
						
					Bullet bullet;
					bullet = aimAt(target.x - super.x, target.y - cy - super.y, new Bullet());
					bullet.target = target;
					projectiles.add(bullet);
				}
			}
			else if (super.typeId == 223 && !GameState.suppressExtraShots)
			{
				int cy = 0;
				Bullet bullet;
				
				bullet = aimAt(MathUtils.randomNonZero(100), -50 + MathUtils.randomNonZero(60), new Bullet());
				projectiles.add(bullet);
			}
		}
			
		for (int i = 0; i < projectiles.size(); i++)
		{
			Bullet bullet = (Bullet) projectiles.get(i);
			int effectState = 0;
			
			// оно выпущено?
			bullet.step();
			// Only bullets that have landed go on; the rest are kept for later steps.
			if (bullet.frames < bullet.delay) continue;
				
			if (super.typeId == 31)
			{
				GameScreen2.spawnEffect((short) 38, 0, bullet.x, bullet.y, facing, source);
			}
				
			if (super.typeId == 55)
			{
				GameScreen2.spawnEffect((short) 41, 0, bullet.x, bullet.y, facing, source);
			}
				
			if (super.typeId == 56 || super.typeId == 191 || super.typeId == 191 || super.typeId == 223)
			{
				setRandomOffset(5, 5, 10, true);
				effectState = 0;
				if (super.typeId == 191)
					effectState = 1; else
				if (super.typeId == 223)
					effectState = 2;
					
				// A bullet with no target actor spawns a plain effect; one with a target spawns a
				// timed bullet tied to that actor.
				if (bullet.target == null)
					GameScreen2.spawnEffect((short) 39, effectState, bullet.x, bullet.y, facing, source);
				else  GameScreen2.spawnEffect((short) 39, effectState, bullet.target.x, bullet.target.y - bullet.target.height - 20,
                    bullet.target.id, bullet.target.unitType, (byte) 0, source);
			}
				
			GameScreen2.spawnEffect((short) 93, 1, bullet.x, bullet.y, facing, source);
				
			projectiles.remove(bullet);
			i--; // заступ назад
		}
		
		// Uses > lifetime, so resolution comes at least one step after the last possible shot.
		if (phase > lifetime && projectiles.size() == 0)
			resolveHits();
	}
	
	// end updateSpawnShots
		
	private void updateOrbit()
	{
		if (!checkTargetsInactive(1))
		{
			if (owner.facing == 0)
				super.x = anchorX - 20;
			else super.x = anchorX + 20;
		}
		
		if (phase == 10) {
			int cy = owner.height + 50;
			Bullet bullet;
			bullet = aimAt(0, -cy, new Bullet());
			projectiles.add(bullet);
		}
		if (phase >= 10 && phase <= 19) {
			int cy = owner.height + 50;
			Bullet bullet;
			// Orbit points step 36 degrees at a time around a 100 by 30 ellipse above the caster;
			// the 1000 divisor shows sin and cos returning values scaled by 1000.
			int x = 100 * MathUtils.cos((phase - 10) * 360 / 10) / 1000;
			int orbitY = -cy + 30 * MathUtils.sin((phase - 10) * 360 / 10) / 1000;
			bullet = spawnBullet(x, orbitY, new Bullet(), super.x, super.y, x - super.x, orbitY
                    - super.y);
			bullet.target = owner;
			projectiles.add(bullet);
		}

		for (int i = 0; i < projectiles.size(); i++) {
			Bullet bullet = (Bullet) projectiles.get(i);
			int effectState = 0;

			// оно выпущено?
			bullet.step();
			if (bullet.frames < bullet.delay)
				continue;

			setRandomOffset(5, 5, 10, true);
			effectState = 2;
			// effectState 2 marks orbit bullets tied to the caster, and 3 marks the untargeted one from
			// step 10.
			if (bullet.target == null)
				effectState = 3;
			GameScreen2.spawnEffect((short) 39, effectState, bullet.x, bullet.y, facing, source);

			GameScreen2.spawnEffect((short) 93, 1, bullet.x, bullet.y, facing, source);

			projectiles.remove(bullet);
			i--; // заступ назад
		}

		// Once all orbit bullets have landed, every listed target still present gets the finishing
		// effects before hits resolve.
		if (phase > lifetime && projectiles.size() == 0) {
			for (int i = 0; i < skillEntries.size(); i++) {
				SkillData entry = (SkillData) skillEntries.get(i);
				Unit target;

				if (entry != null && (target = Unit.find(entry.code, entry.level)) != null) {
					GameScreen2.spawnEffect((short) 42, 0, target.x, target.y - target.height / 2, facing, target);
					GameScreen2.spawnEffect((short) 41, 0, target.x, target.y - target.height / 2, facing, target);
					GameScreen2.spawnEffect((short) 8, 0, target.x, target.y - target.height / 2, facing, target);
					GameScreen2.spawnEffect((short) 108, 8, target.x, target.y - target.height / 2, facing, target);
				}
			}
			resolveHits();
		}
	}
	// end updateOrbit


	private int[][] orbitOffsets;

	/** Hits the target every fifth tick once the skill has warmed up. */
	private void updateTargetStrike() {
		if (phase >= lifetime) {
			resolveHits();
			return;
		}
		// The first strike lands on tick 5 and then every fifth tick until the duration ends.
		if (phase > 4 && phase % 5 == 0 && !checkTargetsInactive(2)) {
			if (super.typeId == 16) {
				applyHit(0, target);
				// The height is divided by 4 before multiplying by 3, so integer rounding happens
				// first. A height of 10 gives a range of 0 to 6.
				GameScreen2.spawnEffect((short) 3, 0, target.x + MathUtils.randomNonZero(15), target.y - MathUtils.randomRange(0, target.height / 4 * 3), facing, source);
			} else if (super.typeId == 51) {
				applyHit(1, target);
				GameScreen2.spawnEffect((short) 1, 0, target.x + MathUtils.randomNonZero(15), target.y - MathUtils.randomRange(0, target.height / 4 * 3), facing, source);
			}
			GameScreen2.spawnEffect((short) 93, 1, target.x + MathUtils.randomNonZero(15), target.y - MathUtils.randomRange(0, target.height / 4 * 3), facing, source);
		}
	}

	/** Moves the caster each tick and strikes once the dash ends. */
	private void updateCasterDash() {
		if (phase < lifetime && !checkTargetsInactive(1)) {
			owner.velX = stepX;
			owner.velY = stepY;
			// stop in front of blocked tiles
			if (Settings.isBlocked(GameState.map.tileAt(owner.x + owner.velX, owner.y + owner.velY))) {
				owner.velX = 0;
				owner.velY = 0;
			}
			// The strike code below runs only after the dash ends or the caster target goes
			// inactive.
			return;
		}
		if (!checkTargetsInactive(1)) {
			owner.velX = 0;
			owner.velY = 0;
			owner.busy = false;
			if (owner.animator != null) {
				owner.animator.setMode((byte) 0);
			}
		}
		int offsetX = 30;
		// Dir 0 puts the effect 30 to the left of the caster, and any other dir puts it 30 to the
		// right.
		if (facing == 0) {
			offsetX = -30;
		}
		if (!checkTargetsInactive(1)) {
			if (super.typeId == 29) {
				applyHit(2, target);
				GameScreen2.spawnEffect((short) 26, 0, owner.x + offsetX, owner.y - 5, facing, source);
			} else {
				GameScreen2.spawnEffect((short) 19, 0, owner.x + offsetX, owner.y - owner.height / 2, facing, source);
				applyHit(1, target);
			}
			GameScreen2.spawnEffect((short) 93, 0, owner.x + offsetX, owner.y - owner.height / 2, facing, source);
		}
		resolveHits();
	}

	private void updateBulletVolley() {
		if (phase >= lifetime && projectiles.size() == 0) {
			resolveHits();
		}
		for (int i = 0; i < projectiles.size(); i++) {
			Bullet bullet;
			(bullet = (Bullet) projectiles.get(i)).step();
			if (bullet.frames >= bullet.delay) {
				if (bullet.level == 0) {
					GameScreen2.spawnEffect((short) 1, 0, super.targetX + MathUtils.randomNonZero(20), targetY + MathUtils.randomNonZero(20), facing, source);
					GameScreen2.spawnEffect((short) 35, 0, super.targetX, targetY, facing, source);
				} else if (bullet.level == 1) {
					GameScreen2.spawnEffect((short) 1, 0, super.targetX + MathUtils.randomNonZero(20), targetY + MathUtils.randomNonZero(20), facing, source);
					GameScreen2.spawnEffect((short) 35, 0, super.targetX, targetY, facing, source);
				}
				// Removing an item shifts the later ones down by one. Stepping i back makes the
				// next pass read the item that moved into this slot, so none is skipped.
				projectiles.remove(bullet);
				i--;
			}
		}
		// The whole volley is a single bullet fired on tick 3 from the origin toward the aim
		// point.
		if (phase == 3) {
			Bullet bullet;
			(bullet = aimAt(super.targetX - super.x, targetY - super.y, new Bullet())).level = 1;
			GameScreen2.spawnEffect((short) 1, 0, super.x, super.y, facing, source);
			projectiles.add(bullet);
		}
	}

	/** Caster vanishes, reappears beside the target and returns to its saved spot while firing. */
	private void updateTeleportVolley() {
		if (phase >= lifetime && projectiles.size() == 0 || checkTargetsInactive(1)) {
			resolveHits();
		}
		for (int i = 0; i < projectiles.size(); i++) {
			Bullet bullet;
			(bullet = (Bullet) projectiles.get(i)).step();
			if (bullet.frames >= bullet.delay) {
				setRandomOffset(5, 5, 10, true);
				if (bullet.level == 0) {
					GameScreen2.spawnEffect((short) 1, 0, bullet.x + MathUtils.randomNonZero(20), bullet.y + MathUtils.randomNonZero(20), facing, source);
					GameScreen2.spawnEffect((short) 35, 0, bullet.x, bullet.y, facing, source);
				} else if (bullet.level == 1) {
					GameScreen2.spawnEffect((short) 1, 0, bullet.x + MathUtils.randomNonZero(20), bullet.y + MathUtils.randomNonZero(20), facing, source);
					GameScreen2.spawnEffect((short) 35, 0, bullet.x, bullet.y, facing, source);
				}
				projectiles.remove(bullet);
				i--;
			}
		}
		// The caster is busy from tick 5 to 9 and again from 15 to 19, which covers the
		// vanish-and-reappear and the return.
		if (phase == 5 || phase == 15) {
			owner.busy = true;
		}
		if (phase == 7) {
			// The caster reappears 10 behind its facing and 20 or 40 lower. The origin is
			// recomputed so later shots leave from the new spot: 6 above mid-height and 30 ahead
			// of the facing.
			owner.x -= direction * 10;
			owner.y += MathUtils.randomRange(1, 2) * 20;
			super.y = owner.y - owner.height / 2;
			super.x = owner.x;
			super.y -= 6;
			if (facing == 0) {
				super.x -= 30;
			} else {
				super.x += 30;
			}
		}
		if (phase == 9 || phase == 19) {
			owner.busy = false;
		}
		if (phase == 17) {
			// The caster is put back at the position saved before the skill, and the origin is
			// rebuilt for the shots fired on tick 20.
			owner.x = savedX;
			owner.y = savedY;
			super.y = owner.y - owner.height / 2;
			super.x = owner.x;
			super.y -= 6;
			if (facing == 0) {
				super.x -= 30;
			} else {
				super.x += 30;
			}
		}
		if ((phase == 3 || phase == 10 || phase == 13 || phase == 20 || phase == 13) && !checkTargetsInactive(3)) {
			int offsetX = 30;
			if (facing == 0) {
				offsetX = -30;
			}
			Bullet bullet;
			(bullet = spawnBullet(target.x - (owner.x + offsetX), target.y - target.height / 2 - (owner.y - owner.height / 2), new Bullet(), owner.x + offsetX,
					owner.y - owner.height / 2, target.x, target.y - target.height / 2)).level = 1;
			GameScreen2.spawnEffect((short) 1, 0, super.x, super.y, facing, source);
			projectiles.add(bullet);
		}
	}

	private void updateTeleportVolleyAlt() {
		if (phase >= lifetime && projectiles.size() == 0 || checkTargetsInactive(1)) {
			resolveHits();
		}
		for (int i = 0; i < projectiles.size(); i++) {
			Bullet bullet;
			(bullet = (Bullet) projectiles.get(i)).step();
			if (bullet.frames >= bullet.delay) {
				setRandomOffset(5, 5, 10, true);
				if (super.typeId == 192) {
					GameScreen2.spawnEffect((short) 25, 4, bullet.x + MathUtils.randomNonZero(20), bullet.y + MathUtils.randomNonZero(20), facing, source);
					GameScreen2.spawnEffect((short) 108, 7, bullet.x, bullet.y, facing, source);
				} else {
					GameScreen2.spawnEffect((short) 1, 0, bullet.x + MathUtils.randomNonZero(20), bullet.y + MathUtils.randomNonZero(20), facing, source);
					if (bullet.level == 2) {
						GameScreen2.spawnEffect((short) 108, 5, bullet.x, bullet.y, facing, source);
					}
				}
				GameScreen2.spawnEffect((short) 35, 0, bullet.x, bullet.y, facing, source);
				projectiles.remove(bullet);
				i--;
			}
		}
		if (phase == 5 || phase == 14) {
			owner.busy = true;
		}
		if (phase == 7) {
			owner.x -= direction * 10;
			owner.y += MathUtils.randomRange(1, 2) * 20;
			super.y = owner.y - owner.height / 2;
			super.x = owner.x;
			super.y -= 6;
			if (facing == 0) {
				super.x -= 30;
			} else {
				super.x += 30;
			}
		}
		// Here the return and the end of busy fall on the same tick, 15, so the caster is never
		// busy at its restored spot.
		if (phase == 15) {
			owner.x = savedX;
			owner.y = savedY;
			super.y = owner.y - owner.height / 2;
			super.x = owner.x;
			super.y -= 6;
			if (facing == 0) {
				super.x -= 30;
			} else {
				super.x += 30;
			}
		}
		if (phase == 9 || phase == 15) {
			owner.busy = false;
		}
		if ((phase == 3 || phase == 10 || phase == 13) && !checkTargetsInactive(3)) {
			int offsetX = 30;
			if (facing == 0) {
				offsetX = -30;
			}
			Bullet bullet;
			(bullet = spawnBullet(target.x - (owner.x + offsetX), target.y - target.height / 2 - (owner.y - owner.height / 2), new Bullet(), owner.x + offsetX,
					owner.y - owner.height / 2, target.x, target.y - target.height / 2)).level = 1;
			// The second shot, on tick 10, is type 2. Its impact adds effect 108 variant 5 unless
			// kind is 192.
			if (phase == 10) {
				bullet.level = 2;
			}
			GameScreen2.spawnEffect((short) 1, 0, super.x, super.y, facing, source);
			projectiles.add(bullet);
		}
	}

	/** Fires from the offsets around the caster on every second tick. */
	private void updateOrbitVolley() {
		if (phase >= lifetime && projectiles.size() == 0 || checkTargetsInactive(1)) {
			if (owner != null) {
				owner.busy = false;
			}
			resolveHits();
		}
		for (int i = 0; i < projectiles.size(); i++) {
			Bullet bullet;
			(bullet = (Bullet) projectiles.get(i)).step();
			if (bullet.frames >= bullet.delay) {
				setRandomOffset(5, 5, 10, true);
				int variant = 4;
				if (bullet.level == 2) {
					variant = 3;
				}
				GameScreen2.spawnEffect((short) 25, variant, bullet.x + MathUtils.randomNonZero(20), bullet.y + MathUtils.randomNonZero(20), facing, source);
				GameScreen2.spawnEffect((short) 108, 7, bullet.x, bullet.y, facing, source);
				GameScreen2.spawnEffect((short) 35, 0, bullet.x, bullet.y, facing, source);
				projectiles.remove(bullet);
				i--;
			}
		}
		// The caster stays busy from tick 2 through 14.
		if (phase == 2) {
			owner.busy = true;
		} else if (phase == 15) {
			owner.busy = false;
		}
		if (phase > 3 && phase % 2 == 0 && !checkTargetsInactive(3)) {
			int offsetX = 25;
			int slot;
			// Slot is (tick - 2) / 2, so tick 4 uses slot 1 and tick 6 uses slot 2, and slot 0 is
			// never fired. Once the slots run out the method returns here, so nothing later in
			// this call runs on that tick, including the kind 301 update.
			if ((slot = (phase - 2) / 2) >= orbitOffsets.length) {
				return;
			}
			if (facing == 0) {
				offsetX = -25;
			}
			Bullet bullet;
			(bullet = spawnBullet(target.x - (owner.x + orbitOffsets[slot][0] + offsetX), target.y - target.height / 2 - (owner.y - owner.height / 2 + orbitOffsets[slot][0]), new Bullet(),
					owner.x + orbitOffsets[slot][0] + offsetX, owner.y - owner.height / 2 + orbitOffsets[slot][0], target.x, target.y - target.height / 2)).level = 1;
			// The shots on ticks 8 and 14 are type 2, which changes the impact variant of effect
			// 25 from 4 to 3.
			if (phase == 8 || phase == 14) {
				bullet.level = 2;
			}
			GameScreen2.spawnEffect((short) 1, 0, owner.x + orbitOffsets[slot][0] + offsetX, owner.y - owner.height / 2 + orbitOffsets[slot][0] - 10, facing, source);
			projectiles.add(bullet);
		}
		if (super.typeId == 301) {
			for (int i = 0; i < effects.size(); i++) {
				// Effect i starts updating only after tick 4 * i, which staggers them. For
				// example, effect 2 first moves on tick 9.
				if (phase > i << 2) {
					Bullet bullet;
					(bullet = (Bullet) effects.get(i)).step();
				}
			}
			return;
		}
	}

	private void updateChannelStrike() {
		if (phase >= lifetime) {
			resolveHits();
		} else {
			if (phase == 5 && super.typeId == 311) {
				GameScreen2.spawnEffect((short) 174, 0, target.x, target.y, facing, target);
			}
			if (phase > 4 && phase % 5 == 0 && target != null) {
				setRandomOffset(5, 5, 10, true);
				applyHit(1, target);
				int variant = 1;
				// For kinds 221 and 311, each random 0 from randomBelow(2) swaps in the alternate
				// variant, so each choice is roughly even.
				if ((super.typeId == 221 || super.typeId == 311) && MathUtils.randomBelow(2) == 0) {
					variant = 3;
				}
				GameScreen2.spawnEffect((short) 38, variant, target.x + MathUtils.randomNonZero(15), target.y - MathUtils.randomRange(0, target.height / 4 * 3), facing, source);
				// Kinds other than 221 and 311 add the hit effect only on tick 10. Those two kinds
				// add it on every strike.
				if (phase == 10 || super.typeId == 221 || super.typeId == 311) {
					int hitVariant = 3;
					if ((super.typeId == 221 || super.typeId == 311) && MathUtils.randomBelow(2) == 0) {
						hitVariant = 8;
					}
					GameScreen2.spawnEffect((short) 108, hitVariant, target.x + MathUtils.randomNonZero(15), target.y - MathUtils.randomRange(0, target.height / 4 * 3), facing, source);
				}
			}
			// Kinds 189, 221 and 311 add a lighter hit every third tick from tick 6 on, on top of
			// the fifth-tick strikes.
			if ((super.typeId == 189 || super.typeId == 221 || super.typeId == 311) && phase > 4 && phase % 3 == 0 && target != null) {
				int effectId = 38;
				if ((super.typeId == 221 || super.typeId == 311) && MathUtils.randomBelow(2) == 0) {
					effectId = 138;
				}
				GameScreen2.spawnEffect((short) effectId, 2, target.x + MathUtils.randomNonZero(15), target.y - MathUtils.randomRange(0, target.height / 4 * 3), facing, source);
			}
			if (owner != null && !GameState.lowGraphics) {
				int particleX = super.x - 20;
				if (facing == 0) {
					particleX = super.x + 20;
				}
				int spreadY = 25;
				if (owner.height > 1) {
					spreadY = owner.height / 2;
				}
				// The particle appears beside the origin on the side away from the facing. Its
				// vertical spread is half the caster's height, or 25 when the height is 1 or less.
				Particle particle = new Particle(particleX + MathUtils.randomNonZero(20), super.y + MathUtils.randomNonZero(spreadY));
				if ((super.typeId == 221 || super.typeId == 311) && MathUtils.randomBelow(2) == 0) {
					particle.variant = 1;
				}
				projectiles.add(particle);
			}
		}
		// particles live for four ticks
		for (int i = 0; i < projectiles.size(); i++) {
			Particle particle = (Particle) projectiles.get(i);
			particle.age++;
			if (particle.age >= 4) {
				projectiles.remove(particle);
				i--;
			}
		}
	}

	/** Shoots at each listed target in turn while shaking the caster. */
	private void updateMultiTargetVolley() {
		// From tick 4, one listed target is taken on each even tick. A target that can no longer
		// be found still uses up its turn.
		if (phase >= 4) {
			if (owner != null && MathUtils.randomBelow(2) == 0) {
				owner.shake = MathUtils.randomNonZero(2);
				shakeOffset = owner.shake;
			}
			if (phase % 2 == 0 && spawnIndex < skillEntries.size()) {
				SkillData entry = (SkillData) skillEntries.get(spawnIndex);
				spawnIndex++;
				Unit found;
				// The bullet type is a random value from randomBelow(6).
				if (entry != null && (found = Unit.find(entry.code, entry.level)) != null) {
					Bullet bullet;
					(bullet = aimAt(found.x - super.x, found.y - owner.height / 2 - super.y, new Bullet())).level = MathUtils.randomBelow(6);
					projectiles.add(bullet);
				}
			}
		}
		// Shaking stops and hits resolve only after the last bullet lands, even if the duration
		// has already passed.
		if (phase >= lifetime && projectiles.size() == 0) {
			if (owner != null) {
				owner.shake = 0;
			}
			resolveHits();
		}
		for (int i = 0; i < projectiles.size(); i++) {
			Bullet bullet;
			(bullet = (Bullet) projectiles.get(i)).step();
			if (bullet.frames >= bullet.delay) {
				if (super.typeId == 49) {
					GameScreen2.spawnEffect((short) 1, 0, bullet.left, bullet.top, facing, source);
				} else if (super.typeId == 50) {
					GameScreen2.spawnEffect((short) 35, 0, bullet.left, bullet.top, facing, source);
				}
				GameScreen2.spawnEffect((short) 93, 2, bullet.left, bullet.top, facing, source);
				projectiles.remove(bullet);
				i--;
			}
		}
	}

	private void updateMeleeCombo() {
		if (target != null && target.height > 0 && phase % 5 == 0) {
			int variant = 0;
			if (super.typeId == 33) {
				variant = 2;
				if (!checkTargetsInactive(2)) {
					GameScreen2.spawnEffect((short) 8, 0, target.x, target.y - target.height / 2, facing, source);
				}
			}
			applyHit(variant, target);
			if (!checkTargetsInactive(1)) {
				int offsetX = 28;
				if (owner.facing == 0) {
					offsetX = -28;
				}
				if (super.typeId == 176) {
					// The vertical offset is the caster's height divided by 3, then doubled by the
					// shift. A height of 30 gives 20. The facing shift of 3 moves the effect 8
					// units per facing sign.
					GameScreen2.spawnEffect((short) 114, 0, owner.x + offsetX - (direction << 3), owner.y - owner.z - (owner.height / 3 << 1) + 5,
							(byte) owner.facing, source);
					GameScreen2.spawnEffect((short) 10, 0, target.x, target.y - target.z - target.height / 2, facing, source);
				} else {
					GameScreen2.spawnEffect((short) 25, variant, owner.x + offsetX, owner.y - owner.z - (owner.height / 3 << 1) + 10, facing, source);
					GameScreen2.spawnEffect((short) 93, 0, owner.x + offsetX, owner.y - owner.z - (owner.height / 3 << 1) + 10, facing, source);
				}
			}
		}
		if (phase >= lifetime) {
			if (super.typeId == 176 && target != null && !checkTargetsInactive(1)) {
				GameScreen2.spawnEffect((short) 10, 0, target.x, target.y - target.z - target.height / 2, facing, source);
			}
			resolveHits();
		}
	}

	private void updateLightningCombo() {
		// Strikes land on ticks 0, 5, 10 and 15, then a charge effect starts on tick 20 and the
		// final hit comes on tick 32.
		if (phase < 20 && phase % 5 == 0) {
			int offsetX = 28;
			if (facing == 0) {
				offsetX = -28;
			}
			if (!checkTargetsInactive(2)) {
				Actor.applyStatus(-6, target);
				// A target in phase 1 is set to status 3 unless its status is already 4.
				if (target.phase == 1 && target.status != 4) {
					target.status = 3;
				}
				GameScreen2.spawnEffect((short) 8, 0, target.x, target.y - owner.height / 2, facing, source);
			}
			if (!checkTargetsInactive(1)) {
				GameScreen2.spawnEffect((short) 25, 2, owner.x + offsetX, owner.y - owner.z - (owner.height / 3 << 1) + 10, facing, source);
			}
		}
		if (phase == 20) {
			int offsetX = -15;
			if (facing == 0) {
				offsetX = 15;
			}
			// The charge effect appears 15 behind the facing. It is passed a length of 450, versus
			// 150 in the charged combo.
			GameScreen2.spawnEffect((short) 171, 0, super.x + offsetX, super.y, 450, facing, source);
		}
		if (phase == 32) {
			setRandomOffset(5, 5, 10, true);
			applyHit(2, target);
			int offsetX = 28;
			if (facing == 0) {
				offsetX = -28;
			}
			if (!checkTargetsInactive(2)) {
				GameScreen2.spawnEffect((short) 8, 0, target.x, target.y - owner.height / 2, facing, source);
			}
			if (!checkTargetsInactive(1)) {
				GameScreen2.spawnEffect((short) 54, 2, owner.x + offsetX, owner.y - owner.z - (owner.height / 3 << 1) + 10, facing, source);
			}
		}
		if (phase >= lifetime) {
			resolveHits();
		}
	}

	private void updateChargedCombo() {
		if (phase == 4) {
			int offsetX = 28;
			if (facing == 0) {
				offsetX = -28;
			}
			if (!checkTargetsInactive(2)) {
				Actor.applyStatus(-6, target);
				if (target.phase == 1 && target.status != 4) {
					target.status = 3;
				}
				GameScreen2.spawnEffect((short) 8, 0, target.x, target.y - owner.height / 2, facing, source);
			}
			if (!checkTargetsInactive(1)) {
				GameScreen2.spawnEffect((short) 25, 2, owner.x + offsetX, owner.y - owner.z - (owner.height / 3 << 1) + 10, facing, source);
			}
		}
		if (phase == 5) {
			int offsetX = -15;
			if (facing == 0) {
				offsetX = 15;
			}
			GameScreen2.spawnEffect((short) 30, 0, super.x + offsetX, super.y, 150, facing, source);
		}
		// Each branch either breaks out, which skips the shared final spawn below, or sets
		// offsetX, effectId and variant for it.
		combo: {
			int offsetX;
			short effectId;
			int variant;
			if (super.typeId != 83) {
				if (super.typeId == 180) {
					if (phase != 13 && phase != 17) {
						break combo;
					}
					setRandomOffset(5, 5, 10, true);
					applyHit(2, target);
					int sideX = 28;
					if (facing == 0) {
						sideX = -28;
					}
					if (!checkTargetsInactive(2)) {
						GameScreen2.spawnEffect((short) 8, 0, target.x, target.y - owner.height / 2, facing, source);
						GameScreen2.spawnEffect((short) 108, 0, target.x, target.y - owner.height / 2, facing, source);
					}
					if (!checkTargetsInactive(1)) {
						GameScreen2.spawnEffect((short) 25, 2, owner.x + sideX, owner.y - owner.z - (owner.height / 3 << 1) + 10, facing, source);
						// Kind 180 uses variant 7 on its first hit at tick 13 and variant 6 on its
						// second at tick 17.
						GameScreen2.spawnEffect((short) 54, phase == 13 ? 7 : 6, owner.x + sideX, owner.y - owner.z - (owner.height / 3 << 1) + 10, facing,
								source);
					}
					break combo;
				}
				if (super.typeId != 212) {
					break combo;
				}
				// Kind 212 keeps rising particles around the origin. Each lives for 10 to 14
				// ticks, and a new one is added every third tick unless low effects are on.
				for (int i = 0; i < effects.size(); i++) {
					Particle particle;
					(particle = (Particle) effects.get(i)).update();
					if (particle.age >= particle.lifetime) {
						effects.remove(particle);
						i--;
					}
				}
				if (phase < lifetime && phase % 3 == 0 && !GameState.lowGraphics) {
					Particle particle;
					(particle = new Particle()).x = super.x + MathUtils.randomNonZero(15);
					particle.y = super.y + 15 + MathUtils.randomNonZero(5);
					particle.vx = MathUtils.randomNonZero(2);
					particle.vy = -MathUtils.randomRange(1, 4);
					particle.lifetime = MathUtils.randomRange(10, 14);
					effects.add(particle);
				}
				if (phase != 13 && phase != 17) {
					break combo;
				}
				setRandomOffset(5, 5, 10, true);
				applyHit(2, target);
				offsetX = 28;
				if (facing == 0) {
					offsetX = -28;
				}
				if (!checkTargetsInactive(2)) {
					GameScreen2.spawnEffect((short) 8, 0, target.x, target.y - owner.height / 2, facing, source);
					GameScreen2.spawnEffect((short) 108, 0, target.x, target.y - owner.height / 2, facing, source);
				}
				if (checkTargetsInactive(1)) {
					break combo;
				}
				GameScreen2.spawnEffect((short) 25, 2, owner.x + offsetX, owner.y - owner.z - (owner.height / 3 << 1) + 10, facing, source);
				effectId = 54;
				// The final spawn uses variant 7 on tick 13 and variant 9 on tick 17.
				variant = phase == 13 ? 7 : 9;
			} else {
				// Kind 83 has a single finishing hit on tick 15.
				if (phase != 15) {
					break combo;
				}
				setRandomOffset(5, 5, 10, true);
				applyHit(2, target);
				offsetX = 28;
				if (facing == 0) {
					offsetX = -28;
				}
				if (!checkTargetsInactive(2)) {
					GameScreen2.spawnEffect((short) 8, 0, target.x, target.y - owner.height / 2, facing, source);
					GameScreen2.spawnEffect((short) 108, 0, target.x, target.y - owner.height / 2, facing, source);
				}
				if (checkTargetsInactive(1)) {
					break combo;
				}
				GameScreen2.spawnEffect((short) 25, 2, owner.x + offsetX, owner.y - owner.z - (owner.height / 3 << 1) + 10, facing, source);
				effectId = 54;
				variant = 0;
			}
			GameScreen2.spawnEffect(effectId, variant, owner.x + offsetX, owner.y - owner.z - (owner.height / 3 << 1) + 10, facing, source);
		}
		// Kind 212 waits for its particles to fade before resolving. Other kinds resolve as soon
		// as the duration is reached.
		if (phase >= lifetime && (super.typeId != 212 || effects.size() == 0)) {
			resolveHits();
		}
	}

	private void updateSparkCombo() {
		// Hits resolve only once the duration has passed and every particle has expired.
		if (phase >= lifetime && effects.size() == 0) {
			resolveHits();
		}
		if (phase == 1) {
			int offsetX = -15;
			if (facing == 0) {
				offsetX = 15;
			}
			GameScreen2.spawnEffect((short) 171, 0, super.x + offsetX, super.y, 450, facing, source);
		}
		if (phase == 10) {
			setRandomOffset(5, 5, 10, true);
			applyHit(2, target);
			int offsetX = 28;
			if (facing == 0) {
				offsetX = -28;
			}
			if (!checkTargetsInactive(2)) {
				GameScreen2.spawnEffect((short) 8, 0, target.x, target.y - owner.height / 2, facing, source);
				GameScreen2.spawnEffect((short) 108, 5, target.x, target.y - owner.height / 2, facing, source);
			}
			if (!checkTargetsInactive(1)) {
				GameScreen2.spawnEffect((short) 54, 5, owner.x + offsetX, owner.y - owner.z - (owner.height / 3 << 1) + 10, facing, source);
			}
			// This effect appears 20 ahead of the facing whether or not either target is still
			// active.
			GameScreen2.spawnEffect((short) 119, 3, owner.x + direction * 20, owner.y - owner.height / 2 + 2, facing, source);
		}
		if (phase == 14) {
			int offsetX = 28;
			if (facing == 0) {
				offsetX = -28;
			}
			if (!checkTargetsInactive(1)) {
				GameScreen2.spawnEffect((short) 54, 6, owner.x + offsetX, owner.y - owner.z - (owner.height / 3 << 1) + 10, facing, source);
			}
		}
		for (int i = 0; i < effects.size(); i++) {
			Particle particle;
			(particle = (Particle) effects.get(i)).update();
			if (particle.age >= particle.lifetime) {
				effects.remove(particle);
				i--;
			}
		}
		if (phase < lifetime && phase % 3 == 0 && !GameState.lowGraphics) {
			Particle particle;
			(particle = new Particle()).x = super.x + MathUtils.randomNonZero(15);
			particle.y = super.y + 15 + MathUtils.randomNonZero(5);
			particle.vx = MathUtils.randomNonZero(2);
			particle.vy = -MathUtils.randomRange(1, 4);
			particle.lifetime = MathUtils.randomRange(10, 14);
			effects.add(particle);
		}
	}


    private Slot[] slots;
    private ObjectList tracks = new ObjectList();
    private short[] frameData;
    private Bullet trajectory;
    private int liftSpeed;

    // Spawns particles around the target while the action runs; each expired particle leaves an effect behind.
    private void animateParticleBurst() {
        if (phase >= lifetime && particles.size() == 0) {
            resolveHits();
        }
        // Expired particles are removed during the scan. The index steps back after each removal
        // so the element that shifts into that slot is not skipped.
        for (int i = 0; i < particles.size(); i++) {
            Particle particle;
            (particle = (Particle) particles.get(i)).update();
            if (particle.age >= particle.lifetime) {
                // Picks a variant from 1 to 3. Skill 274 always uses variant 2.
                int variant = MathUtils.randomBelow(3) + 1;
                if (super.typeId == 274) {
                    variant = 2;
                }
                if (variant == 2) {
                    GameScreen2.spawnEffect((short) 71, 0, particle.x, particle.y, facing, source);
                    // Roughly one expired particle in four adds a second effect.
                    if (MathUtils.randomBelow(4) == 0) {
                        GameScreen2.spawnEffect((short) 108, 4, particle.x, particle.y, facing, source);
                    }
                } else {
                    GameScreen2.spawnEffect((short) 38, variant, particle.x, particle.y, facing, source);
                    if (MathUtils.randomBelow(4) == 0) {
                        if (variant == 1) {
                            GameScreen2.spawnEffect((short) 108, 3, particle.x, particle.y, facing, source);
                        } else {
                            GameScreen2.spawnEffect((short) 108, 8, particle.x, particle.y, facing, source);
                        }
                    }
                }
                particles.remove(particle);
                i--;
            }
        }
        // New particles stop once the duration is reached, and are never spawned in low-detail
        // mode. In low-detail mode an action can therefore finish as soon as the frame reaches its
        // duration.
        if (phase < lifetime && !GameState.lowGraphics) {
            for (int i = 0; i < 2; i++) {
                Particle particle;
                (particle = new Particle()).x = target.x + MathUtils.randomNonZero(15);
                particle.y = target.y - target.bodyHeight / 2 + MathUtils.randomNonZero(10);
                particle.vx = MathUtils.randomNonZero(4);
                particle.vy = MathUtils.randomNonZero(5);
                particle.lifetime = MathUtils.randomRange(10, 14);
                particles.add(particle);
            }
            return;
        }
    }

    /**
     * Waits until the duration is reached. Then it places three effects beside the attacker,
     * impacts the target and ends the action. The isStepDone checks keep each step from running
     * twice.
     */
    private void finishTripleStrike() {
        if (phase >= lifetime) {
            if (!checkTargetsInactive(1)) {
                // The offsets are mirrored when facing is 0, giving positions of 20, 13 and 5
                // units in front of the attacker.
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }
                GameScreen2.spawnEffect((short) 16, 1, owner.x + offset, owner.y - owner.lift - owner.bodyHeight / 2 - 10, facing, source);
                int secondOffset = 13;
                if (facing == 0) {
                    secondOffset = -13;
                }
                GameScreen2.spawnEffect((short) 16, 1, owner.x + secondOffset, owner.y - owner.lift - owner.bodyHeight / 2 - 10, facing, source);
                int thirdOffset = 5;
                if (facing == 0) {
                    thirdOffset = -5;
                }
                GameScreen2.spawnEffect((short) 16, 1, owner.x + thirdOffset, owner.y - owner.lift - owner.bodyHeight / 2 - 10, facing, source);
            }
            if (!checkTargetsInactive(2)) {
                // Only this variant shakes the screen; finishTripleSlash does not.
                setRandomOffset(3, 5, 10, false);
                applyHit(1, target);
                GameScreen2.spawnEffect((short) 10, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, source);
            }
            resolveHits();
        }
    }

    /**
     * Same pattern as finishTripleStrike, without the screen shake. Here the right-facing offsets
     * (20, 15, 10) differ from the left-facing ones (-20, -13, -5), and each effect sits 3 units
     * lower than the previous one.
     */
    private void finishTripleSlash() {
        if (phase >= lifetime) {
            if (!checkTargetsInactive(1)) {
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }
                GameScreen2.spawnEffect((short) 16, 0, owner.x + offset, owner.y - owner.lift - owner.bodyHeight / 2 - 10, facing, source);
                int secondOffset = 15;
                if (facing == 0) {
                    secondOffset = -13;
                }
                GameScreen2.spawnEffect((short) 16, 0, owner.x + secondOffset, owner.y - owner.lift - owner.bodyHeight / 2 - 7, facing, source);
                int thirdOffset = 10;
                if (facing == 0) {
                    thirdOffset = -5;
                }
                GameScreen2.spawnEffect((short) 16, 0, owner.x + thirdOffset, owner.y - owner.lift - owner.bodyHeight / 2 - 4, facing, source);
            }
            if (!checkTargetsInactive(2)) {
                applyHit(1, target);
                GameScreen2.spawnEffect((short) 10, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, source);
            }
            resolveHits();
        }
    }

    // Juggles the target in the air with three hits, then returns the attacker to its start position.
    private void animateAerialCombo() {
        // Everything in this branch is keyed to exact frame numbers. Changing the duration or the
        // frame rate shifts every hit.
        if (phase < lifetime && !checkTargetsInactive(3)) {
            // The attacker flashes in four windows: frames 13-19, 23-25, 29-31 and 35-37.
            if (phase > 12 && phase < 20 || phase > 22 && phase < 26 || phase > 28 && phase < 32 || phase > 34 && phase < 38) {
                owner.blinking = true;
            } else {
                owner.blinking = false;
            }
            if (phase == 17) {
                owner.y = target.y;
                // Integer halving gives lift steps of 8, 4 and 2 on frames 17, 18 and 19. That
                // raises the target by 14 before it is pinned at 20 on frame 20.
                liftSpeed = 8;
            }
            if (phase < 20 && phase >= 17) {
                target.lift += liftSpeed;
                liftSpeed /= 2;
            }
            if (phase >= 20 && phase < 26) {
                liftSpeed = 0;
                target.lift = 20;
                owner.lift = 15;
            }
            if (phase == 20) {
                setRandomOffset(5, 5, 10, true);
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }
                // Positions are measured back from originX, so this must run before frame 38 swaps
                // origin and destination.
                owner.x = super.x - offset;
                owner.y = this.y + target.bodyHeight / 2;
                applyHit(0, target);
                GameScreen2.spawnEffect((short) 10, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, source);
                int variant = 1;
                // Skills 184 and 216 use negative effect variants and a closer effect offset (10
                // instead of 20).
                if (super.typeId == 184 || super.typeId == 216) {
                    variant = -1;
                    offset = 10;
                    if (facing == 0) {
                        offset = -10;
                    }
                }
                GameScreen2.spawnEffect((short) 16, variant, owner.x + offset, owner.y - owner.lift - owner.bodyHeight / 2 - 10 + 5, facing, source);
                if (super.typeId == 216) {
                    GameScreen2.spawnEffect((short) 136, 0, owner.x + offset, owner.y - owner.lift - owner.bodyHeight / 2 - 10 + 5, facing, source);
                }
            }
            if (phase >= 26 && phase < 32) {
                target.lift = 30;
                owner.lift = 25;
            }
            if (phase == 26) {
                setRandomOffset(5, 5, 10, true);
                faceTarget();
                owner.direction = facing;
                int offset = 30;
                if (facing == 0) {
                    offset = -30;
                }
                owner.x = super.x - offset;
                owner.y = this.y + target.bodyHeight / 2;
                applyHit(0, target);
                GameScreen2.spawnEffect((short) 10, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, source);
                int variant = 2;
                if (super.typeId == 184 || super.typeId == 216) {
                    variant = -2;
                    offset = 15;
                    if (facing == 0) {
                        offset = -15;
                    }
                }
                GameScreen2.spawnEffect((short) 16, variant, owner.x + offset, owner.y - owner.lift - owner.bodyHeight / 2 + 5, facing, source);
            }
            if (phase == 32) {
                faceTarget();
                owner.direction = facing;
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }
                owner.x = super.x - offset;
                owner.y = this.y + target.bodyHeight / 2;
                applyHit(0, target);
                target.lift = 40;
                owner.lift = 35;
                GameScreen2.spawnEffect((short) 19, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, source);
                int variant = 1;
                if (super.typeId == 184 || super.typeId == 216) {
                    variant = -1;
                    offset = 10;
                    if (facing == 0) {
                        offset = -10;
                    }
                }
                GameScreen2.spawnEffect((short) 16, variant, owner.x + offset, owner.y - owner.lift - owner.bodyHeight / 2 - 10 + 5, facing, source);
            }
            if (phase == 38) {
                faceTarget();
                owner.direction = facing;
                Bullet path = new Bullet();
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }
                // Swap origin and destination so the attacker travels back.
                int savedX = super.x;
                int savedY = this.y;
                super.x = super.targetX;
                this.y = super.targetY;
                super.targetX = savedX;
                super.targetY = savedY;
                // Example: with originX 100, destX 200 and offset 20, after the swap deltaX is 200
                // - (100 - 20) = 120, and the attacker is placed at x 80.
                int deltaX = super.x - (super.targetX - offset);
                int deltaY = this.y - super.targetY;
                owner.x = super.targetX - offset;
                owner.y = super.targetY;
                owner.lift = 0;
                target.lift = 0;
                aimAt(deltaX, deltaY, path);
                owner.speedX = path.dx;
                // The vertical speed from the trajectory is negated for the attacker's y axis. The
                // launch methods store it as-is in tracks.
                owner.speedY = -path.dy;
                owner.goalX = path.left;
                owner.goalY = path.top;
            }
            // Once the attacker is within arriveDistance of its goal, the goal is reset to the
            // current position so the attacker holds still.
            if (phase > 38 && Unit.distance(owner.x, owner.y, owner.goalX, owner.goalY) < arriveDistance) {
                owner.speedX = 0;
                owner.speedY = 0;
                owner.goalX = owner.x;
                owner.goalY = owner.y;
            }
            return;
        }
        // Reached when the duration has elapsed or step 3 was already done. This block finishes
        // the combo and ends the action.
        if (!checkTargetsInactive(2)) {
            applyHit(2, target);
            GameScreen2.spawnEffect((short) 19, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, source);
        }
        if (!checkTargetsInactive(1)) {
            int offset = 30;
            int yShift = 0;
            if (facing == 0) {
                offset = -30;
            }
            int variant = 0;
            // Skills 184 and 216 change the landing effect and lower it by 10 units.
            if (super.typeId == 184) {
                variant = 2;
                yShift = 10;
            } else if (super.typeId == 216) {
                variant = 3;
                yShift = 10;
            }
            GameScreen2.spawnEffect((short) 26, variant, owner.x + offset, owner.y - 5 + yShift, facing, source);
            owner.speedX = 0;
            owner.speedY = 0;
            owner.goalX = owner.x;
            owner.goalY = owner.y;
            owner.blinking = false;
        }
        resolveHits();
    }

    /**
     * Same timing as animateAerialCombo, except the hits come ten frames earlier (10, 16, 22) and
     * the return trip starts at frame 28. The lift ramp and flashing still follow frames 17-37, so
     * they overlap the later hits.
     */
    private void animateAerialComboWithDebris() {
        if (phase < lifetime && !checkTargetsInactive(3)) {
            if (phase > 12 && phase < 20 || phase > 22 && phase < 26 || phase > 28 && phase < 32 || phase > 34 && phase < 38) {
                owner.blinking = true;
            } else {
                owner.blinking = false;
            }
            if (phase == 17) {
                owner.y = target.y;
                liftSpeed = 8;
            }
            if (phase < 20 && phase >= 17) {
                target.lift += liftSpeed;
                liftSpeed /= 2;
            }
            if (phase >= 20 && phase < 26) {
                liftSpeed = 0;
                target.lift = 20;
                owner.lift = 15;
            }
            if (phase == 10) {
                setRandomOffset(5, 5, 10, true);
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }
                owner.x = super.x - offset;
                owner.y = this.y + target.bodyHeight / 2;
                applyHit(0, target);
                GameScreen2.spawnEffect((short) 10, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, source);
                // Each hit also throws debris around originX with up to 5 units of random
                // horizontal jitter.
                spawnPairVolley(1, super.x + MathUtils.randomNonZero(5), this.y - 20, 2);
            }
            if (phase >= 16 && phase < 22) {
                target.lift = 30;
                owner.lift = 25;
            }
            if (phase == 16) {
                setRandomOffset(5, 5, 10, true);
                faceTarget();
                owner.direction = facing;
                int offset = 30;
                if (facing == 0) {
                    offset = -30;
                }
                owner.x = super.x - offset;
                owner.y = this.y + target.bodyHeight / 2;
                applyHit(0, target);
                GameScreen2.spawnEffect((short) 10, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, source);
                spawnPairVolley(0, super.x + MathUtils.randomNonZero(5), this.y - 20, 2);
            }
            if (phase == 22) {
                faceTarget();
                owner.direction = facing;
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }
                owner.x = super.x - offset;
                owner.y = this.y + target.bodyHeight / 2;
                applyHit(0, target);
                target.lift = 40;
                owner.lift = 35;
                GameScreen2.spawnEffect((short) 19, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, source);
                spawnPairVolley(1, super.x + MathUtils.randomNonZero(5), this.y - 20, 2);
            }
            if (phase == 28) {
                faceTarget();
                owner.direction = facing;
                Bullet path = new Bullet();
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }
                // Swap origin and destination so the attacker travels back.
                int savedX = super.x;
                int savedY = this.y;
                super.x = super.targetX;
                this.y = super.targetY;
                super.targetX = savedX;
                super.targetY = savedY;
                int deltaX = super.x - (super.targetX - offset);
                int deltaY = this.y - super.targetY;
                owner.x = super.targetX - offset;
                owner.y = super.targetY;
                owner.lift = 0;
                target.lift = 0;
                aimAt(deltaX, deltaY, path);
                owner.speedX = path.dx;
                owner.speedY = -path.dy;
                owner.goalX = path.left;
                owner.goalY = path.top;
            }
            if (phase > 28 && Unit.distance(owner.x, owner.y, owner.goalX, owner.goalY) < arriveDistance) {
                owner.speedX = 0;
                owner.speedY = 0;
                owner.goalX = owner.x;
                owner.goalY = owner.y;
            }
            // Entries in tracks are updated and dropped once their age reaches their lifetime. The
            // index steps back after each removal.
            for (int i = 0; i < tracks.size(); i++) {
                Particle particle;
                (particle = (Particle) tracks.get(i)).update();
                if (particle.age >= particle.lifetime) {
                    tracks.remove(particle);
                    i--;
                }
            }
            return;
        }
        if (!checkTargetsInactive(2)) {
            applyHit(2, target);
            GameScreen2.spawnEffect((short) 19, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, source);
        }
        if (!checkTargetsInactive(1)) {
            int offset = 30;
            if (facing == 0) {
                offset = -30;
            }
            // The landing effect always uses variant 4 and sits 5 units lower than in the base
            // combo.
            GameScreen2.spawnEffect((short) 26, 4, owner.x + offset, owner.y - 5 + 10, facing, source);
            owner.speedX = 0;
            owner.speedY = 0;
            owner.goalX = owner.x;
            owner.goalY = owner.y;
            owner.blinking = false;
        }
        resolveHits();
    }

    /**
     * A shorter combo: hits at frames 10, 16 and 22, with the lift ramp at frames 7-9. It has no
     * return trajectory; the attacker is only stopped once it is within arriveDistance of its goal
     * after frame 23.
     */
    private void animateShortAerialCombo() {
        if (phase < lifetime && !checkTargetsInactive(3)) {
            if (phase > 2 && phase < 10 || phase > 12 && phase < 16 || phase > 18 && phase < 22) {
                owner.blinking = true;
            } else {
                owner.blinking = false;
            }
            if (phase == 7) {
                owner.y = target.y;
                liftSpeed = 8;
            }
            // As in animateAerialCombo, lift steps of 8, 4 and 2 add 14 before the lift is pinned
            // at 20.
            if (phase < 10 && phase >= 7) {
                target.lift += liftSpeed;
                liftSpeed /= 2;
            }
            if (phase >= 10 && phase < 16) {
                liftSpeed = 0;
                target.lift = 20;
                owner.lift = 15;
            }
            if (phase == 10) {
                setRandomOffset(5, 5, 10, true);
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }
                owner.x = super.x - offset;
                owner.y = y + target.bodyHeight / 2;
                applyHit(0, target);
                GameScreen2.spawnEffect((short) 10, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, source);
                GameScreen2.spawnEffect((short) 16, 1, owner.x + offset, owner.y - owner.lift - owner.bodyHeight / 2 - 10 + 5, facing, source);
            }
            if (phase >= 16 && phase < 22) {
                target.lift = 30;
                owner.lift = 25;
            }
            if (phase == 16) {
                setRandomOffset(5, 5, 10, true);
                faceTarget();
                owner.direction = facing;
                int offset = 30;
                if (facing == 0) {
                    offset = -30;
                }
                owner.x = super.x - offset;
                owner.y = y + target.bodyHeight / 2;
                applyHit(0, target);
                GameScreen2.spawnEffect((short) 10, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, source);
                GameScreen2.spawnEffect((short) 16, 2, owner.x + offset, owner.y - owner.lift - owner.bodyHeight / 2 + 5, facing, source);
            }
            if (phase == 22) {
                faceTarget();
                owner.direction = facing;
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }
                owner.x = super.x - offset;
                owner.y = y + target.bodyHeight / 2;
                applyHit(0, target);
                target.lift = 40;
                owner.lift = 35;
                GameScreen2.spawnEffect((short) 19, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, source);
                GameScreen2.spawnEffect((short) 16, 1, owner.x + offset, owner.y - owner.lift - owner.bodyHeight / 2 - 10 + 5, facing, source);
                // The final knock-back is applied on the last hit frame itself, not after the
                // duration elapses.
                if (!checkTargetsInactive(2)) {
                    applyHit(2, target);
                    GameScreen2.spawnEffect((short) 19, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, source);
                }
            }
            if (phase > 23 && Unit.distance(owner.x, owner.y, owner.goalX, owner.goalY) < arriveDistance) {
                owner.speedX = 0;
                owner.speedY = 0;
                owner.goalX = owner.x;
                owner.goalY = owner.y;
            }
            return;
        }
        if (!checkTargetsInactive(1)) {
            int offset = 30;
            if (facing == 0) {
                offset = -30;
            }
            int variant = 0;
            if (super.typeId == 184) {
                variant = 2;
            }
            GameScreen2.spawnEffect((short) 26, variant, owner.x + offset, owner.y - 5, facing, source);
            GameScreen2.spawnEffect((short) 108, 3, owner.x + offset, owner.y - 35, facing, source);
            owner.speedX = 0;
            owner.speedY = 0;
            owner.goalX = owner.x;
            owner.goalY = owner.y;
            owner.blinking = false;
        }
        resolveHits();
    }

    // Throws the target up, follows it with the attacker and strikes it several times.
    private void animateLaunchCombo() {
        // Hits at frames 5, 10, 22, 37, 42 and 47. The target is thrown upward on frames 21-26 and
        // held in the air after frame 26.
        if (phase < lifetime && !checkTargetsInactive(3)) {
            for (int i = 0; i < tracks.size(); i++) {
                Bullet path;
                (path = (Bullet) tracks.get(i)).step();
                // On the tick after a track is created it is parked on the target. The track is
                // then discarded after 10 ticks.
                if (path.frames == path.delay + 1) {
                    path.dx = 0;
                    path.dy = 0;
                    path.x = target.x;
                    path.y = target.y;
                }
                if (path.frames > path.delay + 10) {
                    tracks.remove(path);
                    i--;
                }
            }
            if (phase <= lifetime) {
                if (phase == 21) {
                    // The lift goes 12, 10, 8, 6, 4, 2 over frames 21-26, for a total rise of 42.
                    // After that it is fixed at 45.
                    liftSpeed = 12;
                }
                if (phase >= 21 && phase <= 26) {
                    target.lift += liftSpeed;
                    liftSpeed -= 2;
                }
                if (phase > 26) {
                    liftSpeed = 0;
                    applyHit(-1, target);
                    owner.y = target.y;
                    owner.speedX = 0;
                    owner.lift = 40;
                    target.lift = 45;
                } else if (phase == 24) {
                    applyHit(-1, target);
                    int standX = target.x - 10;
                    if (facing == 0) {
                        standX = target.x + 10;
                    }
                    // Integer division leaves the attacker up to 3 units short; frame 27 then
                    // matches y and stops horizontal motion. Example: a gap of 30 gives speedX 7.
                    int gap = standX - owner.x;
                    owner.speedX = gap / 4;
                } else if (phase >= 22) {
                    applyHit(-1, target);
                }
            }
            // Frames 37 and 42 replay the effects of frames 5 and 10 without calling setHitPose,
            // since the target is already held airborne.
            if (phase == 5 || phase == 37) {
                setRandomOffset(5, 5, 10, true);
                if (phase == 5) {
                    applyHit(0, target);
                }
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }
                GameScreen2.spawnEffect((short) 10, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, source);
                GameScreen2.spawnEffect((short) 16, 1, owner.x + offset, owner.y - owner.lift - owner.bodyHeight / 2 - 10 + 5, facing, source);
            }
            if (phase == 10 || phase == 42) {
                if (phase == 10) {
                    applyHit(0, target);
                }
                int offset = 30;
                if (facing == 0) {
                    offset = -30;
                }
                GameScreen2.spawnEffect((short) 10, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, source);
                GameScreen2.spawnEffect((short) 16, 2, owner.x + offset, owner.y - owner.lift - owner.bodyHeight / 2 + 5, facing, source);
            }
            if (phase == 47) {
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }
                GameScreen2.spawnEffect((short) 19, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, source);
                GameScreen2.spawnEffect((short) 16, 1, owner.x + offset, owner.y - owner.lift - owner.bodyHeight / 2 - 10 + 5, facing, source);
            }
            if (phase == 12) {
                GameScreen2.spawnEffect((short) 30, 0, owner.x, owner.y - owner.bodyHeight / 2, 300, facing, source);
            }
            if (phase == 22) {
                setRandomOffset(5, 5, 10, true);
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }
                applyHit(0, target);
                GameScreen2.spawnEffect((short) 19, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, source);
                // The slash effect is placed at destX, not at the attacker's current x.
                GameScreen2.spawnEffect((short) 16, 1, super.targetX + offset, owner.y - owner.lift - owner.bodyHeight / 2 - 10 + 5, facing, source);
                // The track runs from the destination to the target. Other frames reuse it as a
                // short trail.
                Bullet path = aimAt(target.x - super.targetX, target.y - super.targetY, new Bullet());
                tracks.add(path);
            }
            return;
        }
        // After the combo, horizontal motion stops and the attacker drops back to the ground.
        if (!checkTargetsInactive(1)) {
            owner.speedX = 0;
            owner.lift = 0;
        }
        resolveHits();
    }

    /**
     * A compressed launch: the target rises on frames 1-6 and hits land on frames 8 and 12.
     */
    private void animateLaunchStrike() {
        if (phase < lifetime && !checkTargetsInactive(3)) {
            for (int i = 0; i < tracks.size(); i++) {
                Bullet path;
                (path = (Bullet) tracks.get(i)).step();
                if (path.frames == path.delay + 1) {
                    path.dx = 0;
                    path.dy = 0;
                    // For skills 183 and 215, the parked track keeps drifting upward at 4 per tick
                    // and lives for 7 ticks instead of 5.
                    if (super.typeId == 183 || super.typeId == 215) {
                        path.dy = -4;
                    }
                    path.x = target.x;
                    path.y = target.y;
                }
                if (super.typeId != 183 && super.typeId != 215) {
                    if (path.frames > path.delay + 5) {
                        tracks.remove(path);
                        i--;
                    }
                } else if (path.frames > path.delay + 7) {
                    tracks.remove(path);
                    i--;
                }
            }
            if (phase <= 14) {
                if (phase == 1) {
                    // The lift goes 12, 10, 8, 6, 4, 2 over frames 1-6, a rise of 42, then is
                    // fixed at 45 from frame 7.
                    liftSpeed = 12;
                }
                if (phase >= 1 && phase <= 6) {
                    target.lift += liftSpeed;
                    liftSpeed -= 2;
                }
                if (phase > 6) {
                    liftSpeed = 0;
                    applyHit(-1, target);
                    owner.y = target.y;
                    owner.speedX = 0;
                    owner.lift = 40;
                    target.lift = 45;
                } else if (phase == 4) {
                    applyHit(-1, target);
                    int standX = target.x - 10;
                    if (facing == 0) {
                        standX = target.x + 10;
                    }
                    int gap = standX - owner.x;
                    owner.speedX = gap / 4;
                } else if (phase >= 2) {
                    applyHit(-1, target);
                }
            }
            if (phase == 8 || phase == 12) {
                setRandomOffset(5, 5, 10, true);
                applyHit(1, target);
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }
                int variant = 1;
                // Skill 183 uses the negative slash variant. Skill 215 uses effect 135 instead of
                // the slash.
                if (super.typeId == 183) {
                    variant = -1;
                }
                GameScreen2.spawnEffect((short) 10, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, source);
                GameScreen2.spawnEffect((short) 108, 2, owner.x + offset, owner.y - owner.lift - owner.bodyHeight / 2 - 10 + 5, facing, source);
                if (super.typeId == 215) {
                    GameScreen2.spawnEffect((short) 135, 0, owner.x + offset, owner.y - owner.lift - owner.bodyHeight / 2 - 5 + 5, facing, source);
                } else {
                    GameScreen2.spawnEffect((short) 16, variant, owner.x + offset, owner.y - owner.lift - owner.bodyHeight / 2 - 10 + 5, facing, source);
                }
            }
            // The track is added after the track update loop, so its first update happens on the
            // next frame.
            if (phase == 1) {
                Bullet path = aimAt(target.x - super.targetX, target.y - super.targetY, new Bullet());
                tracks.add(path);
            }
            return;
        }
        if (!checkTargetsInactive(1)) {
            owner.speedX = 0;
            owner.lift = 0;
        }
        resolveHits();
    }

/**
 * Per-frame skill routines for a boss actor; each method is driven by the inherited tick counter
 * and ends by calling resolveHits once its sequence finishes or its targets drop out.
 */

    /**
     * Cursor into skillEntries or offsets3, depending on the routine; rainShots and rainShotsTwin
     * reset it to 0 at tick == duration before reusing it as a row index.
     */
    /**
     * Rows of {x offset, y offset, shot variant}; x is mirrored to both sides of originX when the
     * rows are replayed.
     */

    private void fireRingBurst() {
        // Runs while the skill is still timed and the target is active; otherwise the else branch
        // restores the caster to the ground and closes the skill.
        if (phase < lifetime && !checkTargetsInactive(3)) {
            for (int i = 0; i < particles.size(); i++) {
                Bullet bullet;
                (bullet = (Bullet) particles.get(i)).step();
                if (bullet.frame == bullet.mana + 1) {
                    bullet.gold = 0;
                    bullet.exp = -4;
                }

                if (bullet.frame > bullet.mana + 7) {
                    particles.remove(bullet);
                    // Step back because remove shifts the later entries down one slot; without
                    // this the next bullet would be skipped.
                    i--;
                }
            }

            if (phase <= 14) {
                if (phase == 1) {
                    // Starting at 12 and dropping by 2 over ticks 1 to 6 raises the target by
                    // 12+10+8+6+4+2 = 42 in total.
                    bounceSpeed = 12;
                }

                // Launch the target upwards, slowing down each frame
                if (phase >= 1 && phase <= 6) {
                    target.elevation += bounceSpeed;
                    bounceSpeed -= 2;
                }

                // From tick 7 the caster is snapped to the target's row and both are held in the
                // air, caster at elevation 40 and target at 45, so the target stays just above.
                if (phase > 6) {
                    bounceSpeed = 0;
                    applyHit(-1, target);
                    owner.y = target.y;
                    owner.velocityX = 0;
                    owner.elevation = 40;
                    target.elevation = 45;
                } else if (phase == 4) {
                    applyHit(-1, target);
                } else if (phase >= 2) {
                    applyHit(-1, target);
                }
            }

            // Ticks 8 and 12 also fall inside the tick > 6 block above, so on those frames the
            // target takes the -1 hit and then this +1 hit.
            if (phase == 8 || phase == 12) {
                setRandomOffset(5, 5, 10, true);
                applyHit(1, target);
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }

                GameScreen2.spawnEffect((short) 10, 0, target.x, target.y - target.elevation - target.bodyHeight / 2, facing, source);
                GameScreen2.spawnEffect((short) 108, 2, owner.x + offset, owner.y - owner.elevation - owner.bodyHeight / 2 - 10 + 5, facing, source);
            }

            if (phase == 1) {
                Bullet bullet;
                (bullet = aimAt(0, target.y - super.y, new Bullet())).left = target.x;
                bullet.top = target.y;
                particles.add(bullet);
                int offset = facing == 0 ? 5 : -5;
                GameScreen2.spawnEffect((short) 170, 0, owner.x + offset, owner.y + 22, facing, source);
            }

            // Each effect starts moving four frames after the previous one
            for (int i = 0; i < effects.size(); i++) {
                // Effect i starts moving only after tick 8 + 4*i, so effect 0 starts at tick 9,
                // effect 1 at tick 13, effect 2 at tick 17.
                if (phase > 8 + (i << 2)) {
                    Bullet bullet;
                    (bullet = (Bullet) effects.get(i)).step();
                }
            }

        } else {
            // The caster is put back on the ground only while the target is still active; either
            // way the skill is resolved.
            if (!checkTargetsInactive(1)) {
                owner.velocityX = 0;
                owner.elevation = 0;
                owner.invulnerable = false;
            }

            resolveHits();
        }
    }

    private void fireSpreadVolley() {
        // Keeps running after duration while any particles remain, so the trail can finish fading
        // before resolveHits.
        if ((phase < lifetime || particles.size() != 0) && !checkTargetsInactive(1)) {
            // Helper particles appear at ticks 5, 10 and 15, ahead of the caster and then above
            // and below it; the firing below starts at tick 18, after all three exist.
            if (phase == 5) {
                int offset = 30;
                if (facing == 2) {
                    offset = -30;
                }

                Particle particle = new Particle(owner.x + offset, owner.y);
                effects.add(particle);
            }

            if (phase == 10) {
                int offset = -10;
                if (facing == 2) {
                    offset = 10;
                }

                Particle particle = new Particle(owner.x + offset, owner.y - 35);
                effects.add(particle);
            }

            if (phase == 15) {
                int offset = -10;
                if (facing == 2) {
                    offset = 10;
                }

                Particle particle = new Particle(owner.x + offset, owner.y + 35);
                effects.add(particle);
            }

            if (phase >= 18) {
                // Fires on every third tick from 18 on, taking one skill entry per volley in list
                // order.
                if (phase % 3 == 0) {
                    if (spawnIndex >= skillEntries.size()) {
                        // No targets left: fire randomly ahead
                        int offset = 12;
                        if (facing == 0) {
                            offset = -12;
                        }

                        int variant = 0;
                        if (super.typeId == 182) {
                            variant = 3;
                        }

                        // With targets used up, the caster and each helper get about a
                        // one-in-three chance per volley to shoot at a random point 120 units
                        // ahead.
                        if (MathUtils.randomBelow(3) == 0) {
                            int endX = owner.x + offset + direction * 120 + MathUtils.randomNonZero(20);
                            // The start height is the caster's elevated body height at two thirds,
                            // moved down 10; the end height adds a random spread around half the
                            // body height.
                            int endY = owner.y - owner.elevation - (owner.bodyHeight / 3 << 1) + 10 - owner.bodyHeight / 2 + MathUtils.randomNonZero(80);
                            GameScreen2.spawnEffect((short) 13, (byte) variant, owner.x + offset, owner.y - owner.elevation - (owner.bodyHeight / 3 << 1) + 10, endX, endY, facing,
                                    source);
                        }

                        for (int i = 0; i < effects.size(); i++) {
                            Particle particle = (Particle) effects.get(i);
                            if (MathUtils.randomBelow(3) == 0) {
                                int sideOffset = -20;
                                if (facing == 2) {
                                    sideOffset = 20;
                                }

                                int endX = particle.x + offset + sideOffset + direction * 120 + MathUtils.randomNonZero(20);
                                int endY = particle.y - owner.bodyHeight / 2 + MathUtils.randomNonZero(80);
                                GameScreen2.spawnEffect((short) 13, (byte) variant, particle.x + offset + sideOffset, particle.y - owner.bodyHeight / 2, endX, endY, facing, source);
                            }
                        }
                    } else {
                        SkillData entry = (SkillData) skillEntries.get(spawnIndex);
                        spawnIndex++;
                        Unit victim;
                        // A null entry or a target that can no longer be found still uses up its
                        // volley, because spawnIndex has already moved on.
                        if (entry != null && (victim = Unit.find(entry.code, entry.level)) != null) {
                            int shotDirection = 0;
                            // Shots face right (2) when the victim is to the right of the caster,
                            // whatever way the caster is facing.
                            if (owner.x < victim.x) {
                                shotDirection = 2;
                            }

                            int offset = 12;
                            if (facing == 0) {
                                offset = -12;
                            }

                            int variant = 2;
                            if (super.typeId == 182) {
                                variant = 3;
                            }

                            GameScreen2.spawnEffect((short) 13, variant, owner.x + offset, owner.y - owner.elevation - (owner.bodyHeight / 3 << 1) + 10, victim.aimX, victim.aimY,
                                    (byte) shotDirection, source);

                            for (int i = 0; i < effects.size(); i++) {
                                Particle particle = (Particle) effects.get(i);
                                int sideOffset = -20;
                                if (facing == 2) {
                                    sideOffset = 20;
                                }

                                // Each helper particle fires at the same victim, from 20 units to
                                // the side of its own position.
                                GameScreen2.spawnEffect((short) 13, variant, particle.x + offset + sideOffset, particle.y - owner.bodyHeight / 2, victim.aimX, victim.aimY, (byte) shotDirection, source);
                            }
                        }
                    }
                }

                setRandomOffset(15, 5, 10, true);
            }

            // Helper particles only age here; they are never removed in this routine.
            for (int i = 0; i < effects.size(); i++) {
                Particle particle = (Particle) effects.get(i);
                particle.age++;
            }

            for (int i = 0; i < particles.size(); i++) {
                Particle particle = (Particle) particles.get(i);
                particle.age++;
                // Particles in this list are dropped after 3 frames of age.
                if (particle.age >= 3) {
                    particles.remove(particle);
                    i--;
                }
            }

        } else {
            resolveHits();
        }
    }

    private void fireTwinShots() {
        if ((phase < lifetime || particles.size() != 0) && !checkTargetsInactive(1)) {
            // Rise, hover, then drop back down
            if (phase < 4) {
                owner.velocityX = -(direction * 7);
                owner.elevation += 20 - phase * 3;
            } else if (phase < lifetime - 3) {
                owner.elevation = 60;
                owner.velocityX = 0;
            } else {
                if (owner.elevation <= 10) {
                    owner.elevation = 0;
                }

                if (owner.elevation != 0) {
                    owner.elevation /= 3;
                }
            }

            if (phase == 5) {
                int offset = 40;
                if (facing == 2) {
                    offset = -40;
                }

                Particle particle = new Particle(owner.x + offset, owner.y - owner.elevation);
                effects.add(particle);
            }

            // Skill 273 adds mirrored pairs above and below at ticks 10 and 15, five helpers in
            // total; other skills add one above at tick 10 and one below at tick 15, three in
            // total.
            if (super.typeId == 273) {
                if (phase == 10) {
                    int offset = 15;
                    if (facing == 2) {
                        offset = -15;
                    }

                    Particle upper = new Particle(owner.x + offset, owner.y - owner.elevation - 45);
                    effects.add(upper);
                    Particle lower = new Particle(owner.x + offset, owner.y - owner.elevation + 45);
                    effects.add(lower);
                }

                if (phase == 15) {
                    int offset = 40;
                    if (facing == 2) {
                        offset = -40;
                    }

                    Particle upper = new Particle(owner.x + offset, owner.y - owner.elevation - 90);
                    effects.add(upper);
                    Particle lower = new Particle(owner.x + offset, owner.y - owner.elevation + 90);
                    effects.add(lower);
                }
            } else {
                if (phase == 10) {
                    int offset = 15;
                    if (facing == 2) {
                        offset = -15;
                    }

                    Particle particle = new Particle(owner.x + offset, owner.y - owner.elevation - 45);
                    effects.add(particle);
                }

                if (phase == 15) {
                    int offset = 15;
                    if (facing == 2) {
                        offset = -15;
                    }

                    Particle particle = new Particle(owner.x + offset, owner.y - owner.elevation + 45);
                    effects.add(particle);
                }
            }

            if (phase >= 18) {
                if (phase % 3 == 0) {
                    if (spawnIndex < skillEntries.size()) {
                        SkillData entry = (SkillData) skillEntries.get(spawnIndex);
                        spawnIndex++;
                        Unit victim;
                        if (entry != null && (victim = Unit.find(entry.code, entry.level)) != null) {
                            int shotDirection = 0;
                            if (owner.x < victim.x) {
                                shotDirection = 2;
                            }

                            int offset = 12;
                            if (facing == 0) {
                                offset = -12;
                            }

                            int variant = 4;
                            if (super.typeId == 273) {
                                variant = 5;
                            }

                            GameScreen2.spawnEffect((short) 13, variant, owner.x + offset, owner.y - owner.elevation - (owner.bodyHeight / 3 << 1) + 10, victim.aimX, victim.aimY,
                                    (byte) shotDirection, source);

                            for (int i = 0; i < effects.size(); i++) {
                                Particle particle = (Particle) effects.get(i);
                                int sideOffset = -20;
                                if (facing == 2) {
                                    sideOffset = 20;
                                }

                                GameScreen2.spawnEffect((short) 13, variant, particle.x + offset + sideOffset, particle.y - owner.bodyHeight / 2, victim.aimX, victim.aimY, (byte) shotDirection, source);
                            }
                        }
                    } else if (!GameState.lowGraphics) {
                        // No targets left: fire randomly ahead
                        int offset = 12;
                        if (facing == 0) {
                            offset = -12;
                        }

                        int variant = 4;
                        if (super.typeId == 273) {
                            variant = 5;
                        }

                        if (MathUtils.randomBelow(3) == 0) {
                            int endX = owner.x + offset + direction * 120 + MathUtils.randomNonZero(20);
                            int endY = owner.y - owner.elevation - (owner.bodyHeight / 3 << 1) + 10 - owner.bodyHeight / 2 + MathUtils.randomNonZero(80);
                            GameScreen2.spawnEffect((short) 13, (byte) variant, owner.x + offset, owner.y - owner.elevation - (owner.bodyHeight / 3 << 1) + 10, endX, endY, facing,
                                    source);
                        }

                        for (int i = 0; i < effects.size(); i++) {
                            Particle particle = (Particle) effects.get(i);
                            if (MathUtils.randomBelow(3) == 0) {
                                int sideOffset = -20;
                                if (facing == 2) {
                                    sideOffset = 20;
                                }

                                int endX = particle.x + offset + sideOffset + direction * 120 + MathUtils.randomNonZero(20);
                                int endY = particle.y - owner.bodyHeight / 2 + MathUtils.randomNonZero(80);
                                GameScreen2.spawnEffect((short) 13, (byte) variant, particle.x + offset + sideOffset, particle.y - owner.bodyHeight / 2, endX, endY, facing, source);
                            }
                        }
                    }
                }

                setRandomOffset(15, 5, 10, true);
            }

            for (int i = 0; i < effects.size(); i++) {
                Particle particle = (Particle) effects.get(i);
                particle.age++;
            }

            for (int i = 0; i < particles.size(); i++) {
                Particle particle = (Particle) particles.get(i);
                particle.age++;
                if (particle.age >= 3) {
                    particles.remove(particle);
                    i--;
                }
            }

        } else {
            resolveHits();
        }
    }

    private void flyAcrossAndBack() {
        if (phase < lifetime && !checkTargetsInactive(1)) {
            if (phase >= 12 && phase <= 20) {
                // Ticks 12 to 20 keep the caster invulnerable and, for the player's own actor,
                // lock input; input comes back from tick 27.
                owner.invulnerable = true;
                if (owner == GameScreen2.game) {
                    Player.started = false;
                }
            } else {
                owner.invulnerable = false;
            }

            // Jump to the other side of the target and turn around
            if (phase == 16) {
                int distance = 220;
                if (facing == 0) {
                    distance = -220;
                }

                owner.x += distance;
                super.x = owner.x;
                facing = (byte) (facing == 0 ? 2 : 0);
                owner.direction = facing;
            }

            if (phase == 12) {
                Actor.pushBack(-10, target);
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }

                GameScreen2.spawnEffect((short) 0, 0, owner.x + offset, owner.y - owner.bodyHeight / 2 + 2, facing, source);
            }

            if (phase == 29) {
                setRandomOffset(5, 5, 10, true);
                applyHit(2, target);
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }

                if (!checkTargetsInactive(2)) {
                    GameScreen2.spawnEffect((short) 8, 0, target.x, target.y - target.bodyHeight / 2, facing, source);
                }

                GameScreen2.spawnEffect((short) 0, 0, owner.x + offset, owner.y - owner.bodyHeight / 2 + 2, facing, source);
            }

            if (phase > 20) {
                if (phase < 27) {
                    if (facing == 0) {
                        // While dashing back from tick 21 to 26 the caster moves at four times its
                        // speed toward where it now faces.
                        owner.velocityX = -owner.speed << 2;
                    } else {
                        owner.velocityX = owner.speed << 2;
                    }

                    // A trail particle is dropped every even tick, or on every tick for skill 35,
                    // half a step behind the caster.
                    if (phase % 2 == 0 || super.typeId == 35) {
                        Particle particle = new Particle(owner.x - owner.velocityX / 2, owner.y);
                        particles.add(particle);
                    }
                } else {
                    if (owner == GameScreen2.game) {
                        Player.started = true;
                    }

                    owner.velocityX = 0;
                }

                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    particle.age++;
                    // age / 2 >= 3 keeps each trail particle for 6 frames, twice as long as in the
                    // volley routines.
                    if (particle.age / 2 >= 3) {
                        particles.remove(particle);
                        i--;
                    }
                }

            }
        } else {
            resolveHits();
            if (owner == GameScreen2.game) {
                // Only the player's own actor freezes the world when the dash ends.
                GameScreen2.setPaused(true);
            }

        }
    }

    private void dashAcross() {
        // Ends on a lost target or once duration has passed; for skill 213 it waits until its
        // trail effects have emptied before ending.
        if (phase >= lifetime && (super.typeId != 213 || super.typeId == 272 || effects.size() == 0) || checkTargetsInactive(1)) {
            resolveHits();
            if (owner == GameScreen2.game) {
                GameScreen2.setPaused(true);
            }

        } else {
            // This is the same sequence as flyAcrossAndBack, moved 9 ticks earlier: push at 3,
            // jump at 7, dash from 12 to 17, and the hit at 20.
            if (phase >= 4 && phase <= 11) {
                owner.invulnerable = true;
                if (owner == GameScreen2.game) {
                    Player.started = false;
                }
            } else {
                owner.invulnerable = false;
            }

            // Jump to the other side of the target and turn around
            if (phase == 7) {
                int distance = 220;
                if (facing == 0) {
                    distance = -220;
                }

                owner.x += distance;
                super.x = owner.x;
                facing = (byte) (facing == 0 ? 2 : 0);
                owner.direction = facing;
            }

            if (phase == 3) {
                Actor.pushBack(-10, target);
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }

                GameScreen2.spawnEffect((short) 0, 0, owner.x + offset, owner.y - owner.bodyHeight / 2 + 2, facing, source);
            }

            if (phase == 20) {
                setRandomOffset(5, 5, 10, true);
                applyHit(2, target);
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }

                if (!checkTargetsInactive(2)) {
                    GameScreen2.spawnEffect((short) 8, 0, target.x, target.y - target.bodyHeight / 2, facing, source);
                    int variant = 5;
                    if (super.typeId == 272) {
                        variant = 3;
                    }

                    GameScreen2.spawnEffect((short) 108, variant, target.x, target.y - target.bodyHeight / 2, facing, source);
                }

                if (!checkTargetsInactive(1)) {
                    GameScreen2.spawnEffect((short) 0, 0, owner.x + offset, owner.y - owner.bodyHeight / 2 + 2, facing, source);
                    if (super.typeId == 181 || super.typeId == 213 || super.typeId == 272) {
                        int slashOffset = 10;
                        if (facing == 0) {
                            slashOffset = -10;
                        }

                        int variant = 0;
                        if (super.typeId == 213) {
                            variant = 3;
                        } else if (super.typeId == 272) {
                            variant = 4;
                        }

                        GameScreen2.spawnEffect((short) 119, variant, owner.x + slashOffset, owner.y - owner.bodyHeight / 2 + 2, facing, source);
                    }
                }
            }

            if (phase == 22 && super.typeId == 272) {
                int offset = 10;
                if (facing == 0) {
                    offset = -10;
                }

                GameScreen2.spawnEffect((short) 173, 0, owner.x + offset, owner.y - owner.bodyHeight / 2 + 2, facing, source);
            }

            if (phase > 11) {
                if (phase < 18) {
                    if (facing == 0) {
                        owner.velocityX = -owner.speed << 2;
                    } else {
                        owner.velocityX = owner.speed << 2;
                    }

                    if (phase % 2 == 0 || super.typeId == 35) {
                        Particle particle = new Particle(owner.x - owner.velocityX / 2, owner.y);
                        particles.add(particle);
                    }

                    if (!checkTargetsInactive(1)) {
                        GameScreen2.spawnEffect((short) 109, 0, owner.x, owner.y + 5, facing, source);
                    }

                    if (super.typeId == 213 || super.typeId == 272) {
                        Particle trail;
                        (trail = new Particle(owner.x, owner.y + 2)).frame = (phase - 12) / 2;
                        if (trail.frame >= sprite2.frameCount) {
                            trail.frame = sprite2.frameCount - 1;
                        }

                        effects.add(trail);
                    }
                } else {
                    if (owner == GameScreen2.game) {
                        Player.started = true;
                    }

                    owner.velocityX = 0;
                }

                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    particle.age++;
                    if (particle.age / 2 >= 3) {
                        particles.remove(particle);
                        i--;
                    }
                }

                if (super.typeId == 213 || super.typeId == 272) {
                    for (int i = 0; i < effects.size(); i++) {
                        Particle particle = (Particle) effects.get(i);
                        particle.age++;
                        // Trail effects stay for 5 frames; removeAt plus the step back keeps the
                        // loop from skipping the next entry.
                        if (particle.age >= 5) {
                            effects.removeAt(i);
                            i--;
                        }
                    }

                }
            }
        }
    }

    private void swoopLeft() {
        if (!checkTargetsInactive(1)) {
            if (phase < 2) {
                owner.velocityX = stepSpeed;
            } else if (phase < 5) {
                owner.velocityX = -stepSpeed;
            } else {
                owner.velocityX = 0;
            }
        }

        // The impact lands exactly on tick == duration; for durations of 4 or more the skill also
        // closes here.
        if (phase == lifetime) {
            if (!checkTargetsInactive(1)) {
                owner.velocityX = 0;
            }

            if (super.typeId == 144) {
                GameScreen2.spawnEffect((short) 11, 0, super.targetX + MathUtils.randomNonZero(5), targetY + MathUtils.randomNonZero(10), facing, source);
                applyHit(0, target);
            } else {
                GameScreen2.spawnEffect((short) 1, 0, super.targetX + MathUtils.randomNonZero(15), targetY + MathUtils.randomNonZero(15), facing, source);
            }

            if (lifetime >= 4) {
                if (!checkTargetsInactive(1)) {
                    owner.velocityX = 0;
                }

                resolveHits();
            }
        }

        // Short skills under 4 ticks still close at tick 4, which lets the step out and back
        // during ticks 0 to 4 finish.
        if (lifetime < 4 && phase == 4) {
            if (!checkTargetsInactive(1)) {
                owner.velocityX = 0;
            }

            resolveHits();
        }

    }

    private void swoopRight() {
        if (!checkTargetsInactive(1)) {
            // Steps forward for ticks 0 and 1, then moves back until the skill ends.
            if (phase < 2) {
                owner.velocityX = lungeSpeed;
            } else {
                owner.velocityX = -lungeSpeed;
            }
        }

        if (phase >= lifetime) {
            if (!checkTargetsInactive(1)) {
                owner.velocityX = 0;
            }

            if (super.typeId == 149) {
                GameScreen2.spawnEffect((short) 8, 0, super.targetX + MathUtils.randomNonZero(5), targetY + MathUtils.randomNonZero(10), facing, source);
                applyHit(0, target);
            } else if (super.typeId == 143) {
                GameScreen2.spawnEffect((short) 11, 0, super.targetX + MathUtils.randomNonZero(5), targetY + MathUtils.randomNonZero(10), facing, source);
                applyHit(0, target);
            } else {
                GameScreen2.spawnEffect((short) 1, 0, super.targetX + MathUtils.randomNonZero(15), targetY + MathUtils.randomNonZero(15), facing, source);
            }

            resolveHits();
        }
    }

    private void detonateBombs() {
        if (phase == 7) {
            int shotX = super.x;
            if (facing == 0) {
                shotX -= 15;
            } else {
                shotX += 15;
            }

            GameScreen2.spawnEffect((short) 89, 0, shotX, super.y + 20, facing, source);
        }

        if (phase >= 7) {
            // From tick 7, when the bomb shot is placed, the caster is locked for 6 frames, and
            // this is set again on every later tick.
            lockFrames = 6;
        }

        if (phase >= lifetime) {
            setRandomOffset(3, 5, 10, false);

            for (int i = 0; i < skillEntries.size(); i++) {
                SkillData entry;
                Unit victim;
                if ((entry = (SkillData) skillEntries.get(i)) != null && (victim = Unit.find(entry.code, entry.level)) != null) {
                    GameScreen2.spawnEffect((short) 52, 0, victim.x, victim.y + 10, facing, source);
                    GameScreen2.spawnEffect((short) 8, 0, victim.x, victim.y - victim.bodyHeight / 2, facing, source);
                }
            }

            resolveHits();
        }
    }

    private void rainShots() {
        if (phase == 1) {
            offsets3 = new int[][]{{34, -30, 1}, {67, -44, 1}, {100, -42, 2}, {126, -17, 1}};
        }

        if (phase == 10 && !checkTargetsInactive(3)) {
            int dx = super.targetX - super.x;
            int dy = targetY - target.bodyHeight - super.y - 50;
            this.aimAt(dx, dy, null);
            aimDirection = toDirection(MathUtils.atan2(dx, dy));
            // The aim at tick 10 adds 10 ticks, so the impact and the table replay come 10 ticks
            // later; a skill already under tick 10 only gets the extension if the target is still
            // active.
            lifetime += 10;
        }

        // spawnIndex and lockFrames are reset here, since the table replay below reads spawnIndex
        // as a row index.
        if (phase == lifetime) {
            setRandomOffset(5, 5, 10, true);
            GameScreen2.spawnEffect((short) 120, 0, super.x, super.y, facing, source);

            for (int i = 0; i < skillEntries.size(); i++) {
                SkillData entry;
                Unit victim;
                if ((entry = (SkillData) skillEntries.get(i)) != null && (victim = Unit.find(entry.code, entry.level)) != null) {
                    GameScreen2.spawnEffect((short) 93, 2, victim.x + MathUtils.randomNonZero(10), victim.y - victim.bodyHeight + MathUtils.randomNonZero(10), facing, source);
                }
            }

            spawnIndex = 0;
            this.lungeSpeed = 0;
            lockFrames = 0;
        }

        // Every other frame, spawn a mirrored pair of shots from the offset table
        if (phase > lifetime && phase % 2 == 1) {
            // In low-detail mode the shots are skipped but spawnIndex still moves on, so the skill
            // ends at the same tick.
            if (!GameState.lowGraphics) {
                for (int side = 0; side < 2; side++) {
                    GameScreen2.spawnEffect((short) 120, offsets3[spawnIndex][2], super.x + offsets3[spawnIndex][0] * (side == 0 ? 1 : -1), super.y + offsets3[spawnIndex][1], facing, source);
                }
            }

            spawnIndex++;
            if (spawnIndex >= offsets3.length) {
                resolveHits();
            }
        }

    }

    private void rainShotsTwin() {
        if (phase == 1) {
            // Random variants are chosen once, at tick 1, so both mirrored shots in a row share
            // the same variant.
            offsets3 = new int[][]{{40, -60, MathUtils.randomRange(2, 4)}, {80, -25, MathUtils.randomRange(1, 3)}, {120, -60, MathUtils.randomRange(2, 4)},
                    {160, -25, MathUtils.randomRange(2, 4)}};
        }

        if (phase == 10 && !checkTargetsInactive(3)) {
            int dx = super.targetX - super.x;
            int dy = targetY - target.bodyHeight - super.y - 50;
            this.aimAt(dx, dy, null);
            aimDirection = toDirection(MathUtils.atan2(dx, dy));
            lifetime += 10;
            chargeFrames = 14;
            // Two more bullets are aimed 80 units to each side of the target; their directions are
            // stored in index and burst.
            leftHand = aimAt(super.targetX + 80 - super.x, dy, new Bullet());
            pendingShot = aimAt(super.targetX - 80 - super.x, dy, new Bullet());
            index = toDirection(MathUtils.atan2(super.targetX + 80 - super.x, dy));
            burst = toDirection(MathUtils.atan2(super.targetX - 80 - super.x, dy));
        }

        // The side bullets exist only if tick 10 aimed them; otherwise they stay null and are not
        // updated.
        if (phase > 10 && phase < lifetime && leftHand != null && pendingShot != null) {
            leftHand.step();
            pendingShot.step();
        }

        if (phase == lifetime) {
            setRandomOffset(5, 5, 10, true);
            GameScreen2.spawnEffect((short) 168, 1, super.x, super.y, facing, source);

            for (int i = 0; i < skillEntries.size(); i++) {
                SkillData entry;
                Unit victim;
                if ((entry = (SkillData) skillEntries.get(i)) != null && (victim = Unit.find(entry.code, entry.level)) != null) {
                    GameScreen2.spawnEffect((short) 93, 2, victim.x + MathUtils.randomNonZero(10), victim.y - victim.bodyHeight + MathUtils.randomNonZero(10), facing, source);
                }
            }

            spawnIndex = 0;
            this.lungeSpeed = 0;
            lockFrames = 0;
        }

        // Every other frame, spawn a mirrored pair of shots from the offset table
        if (phase > lifetime && phase % 2 == 1) {
            if (!GameState.lowGraphics) {
                for (int side = 0; side < 2; side++) {
                    GameScreen2.spawnEffect((short) 168, offsets3[spawnIndex][2], super.x + offsets3[spawnIndex][0] * (side == 0 ? 1 : -1), super.y + offsets3[spawnIndex][1], facing, source);
                }
            }

            spawnIndex++;
            if (spawnIndex >= offsets3.length) {
                resolveHits();
            }
        }

    }

// Stage boss implementation with attack pattern state machine and multiphase behaviour

     //  bullets/particles owned by the boss
     // secondary bullets and trail particles
     // main attack target
     // saved origin position
     // next entry of the target list to hit
    private void updateBossAttackPhase() {
        if (phase == 10 && !checkTargetsInactive(3)) {
            // Aim and fire current boss shot toward target
            int deltaX = super.targetX - super.x; // dx = targetX - originX
            // Aim point is raised by the target's height and the origin lowered by 30, e.g.
            // targetY 200, height 40, originY 100 gives deltaY 200 - 40 - 130 = 30.
            int deltaY = targetY - target.height - (super.y + 30); // dy = targetY - target height - originY - 30
            aimAt(deltaX, deltaY, null);
            direction = toDirection(MathUtils.atan2(deltaX, deltaY));
            // Skills 69 and 194 skip the muzzle shot here because they spawn their own flanking
            // shots when the phase ends.
            if (super.typeId != 69 && super.typeId != 194) {
            GameScreen2.spawnEffect((short) 5, 0, super.x, super.y, facing, source);
            }

            // Extending duration by 10 at frame 10 delays the end-of-phase block until the aimed
            // shot has had time to travel.
            lifetime += 10;
        }

        // This block runs on every frame from duration on; it relies on resolveHits to move the
        // actor out of this phase, otherwise the hits and shots repeat.
        if (phase >= lifetime) {
            int stage = 0;

            if (super.typeId == 68) {
                stage = 1;
            } else if (super.typeId == 69) {
                setRandomOffset(5, 5, 10, true);
                stage = 2;
                GameScreen2.spawnEffect((short) 48, 0, super.x - 30 + MathUtils.randomNonZero(10), super.y - 30 + MathUtils.randomNonZero(10), facing, source);
                GameScreen2.spawnEffect((short) 48, 0, super.x + 30 + MathUtils.randomNonZero(10), super.y - 30 + MathUtils.randomNonZero(10), facing, source);
            } else if (super.typeId == 194) {
                setRandomOffset(5, 5, 10, true);
                stage = 2;
                GameScreen2.spawnEffect((short) 120, 0, super.x - 30 + MathUtils.randomNonZero(10), super.y - 30 + MathUtils.randomNonZero(10), facing, source);
                GameScreen2.spawnEffect((short) 120, 0, super.x + 30 + MathUtils.randomNonZero(10), super.y - 30 + MathUtils.randomNonZero(10), facing, source);
                GameScreen2.spawnEffect((short) 120, 0, super.x - 60 + MathUtils.randomNonZero(10), super.y + MathUtils.randomNonZero(10), facing, source);
                GameScreen2.spawnEffect((short) 120, 0, super.x + 60 + MathUtils.randomNonZero(10), super.y + MathUtils.randomNonZero(10), facing, source);
            }

            GameScreen2.spawnEffect((short) 48, stage, super.x, super.y, facing, source);

            for (int index = 0; index < skillEntries.size(); index++) {
                SkillData spawn = (SkillData) skillEntries.get(index);
                if (spawn == null) continue;

                Unit actor = Unit.find(spawn.code, spawn.level);
                if (actor == null) continue;

                if (super.typeId == 67) {
                    applyHit(0, actor);
                    GameScreen2.spawnEffect((short) 1, 0, actor.posX, actor.posY - actor.height / 2, facing, source);
                } else if (super.typeId == 68) {
                    applyHit(1, actor);
                    GameScreen2.spawnEffect((short) 1, 0, actor.posX + MathUtils.randomNonZero(10), actor.posY - actor.height / 2 + MathUtils.randomNonZero(10), facing, source);
                    GameScreen2.spawnEffect((short) 1, 0, actor.posX + MathUtils.randomNonZero(10), actor.posY - actor.height / 2 + MathUtils.randomNonZero(10), facing, source);
                } else if (super.typeId == 69) {
                    // For skill 69 only the first listed target takes a direct hit; every other
                    // target gets a linked shot from the origin.
                    if (index == 0) {
                        applyHit(2, actor);
                    } else {
                        GameScreen2.spawnEffect((short) 49, 0, super.x, super.y, actor.typeCode, actor.slot, facing, source);
                    }
                }

                GameScreen2.spawnEffect((short) 93, 2, actor.posX + MathUtils.randomNonZero(10), actor.posY - actor.height / 2 + MathUtils.randomNonZero(10), facing, source);
            }

            resolveHits();
        }
    }

    private void updateIntroPhase() {
        if (phase >= lifetime || checkTargetsInactive(1)) {
            if (!checkTargetsInactive(1)) {
                owner.tamEffects = false;
            }
            resolveHits();
            return;
        }

        // Effects show during frames 3 to 11 and 26 to 30 and are hidden at all other frames.
        if ((phase < 3 || phase > 11) && (phase < 26 || phase > 30)) {
            owner.tamEffects = false;
        } else {
            owner.tamEffects = true;
        }

        if (phase == 8) {
            int offsetX = 20;
            // Side 2 mirrors the horizontal offset so the body appears on the near side of the
            // target.
            if (facing == 2) offsetX = -20;
            owner.posX = super.targetX + offsetX;
            owner.posY = targetY;
        }

        if (phase == 12) {
            GameScreen2.spawnEffect((short) 1, 0, super.targetX + MathUtils.randomNonZero(10), targetY - 5 + MathUtils.randomNonZero(10), facing, source);
        }

        if (phase == 20) {
            GameScreen2.spawnEffect((short) 1, 0, super.targetX + MathUtils.randomNonZero(10), targetY - 5 + MathUtils.randomNonZero(10), facing, source);
            applyHit(0, target);
        }

        // The body returns to the origin at frame 30, after both hit frames 12 and 20.
        if (phase == 30) {
            owner.posX = super.x;
            owner.posY = super.y;
        }
    }

    private void updateChargePhase() {
        if (phase == 2) {
            GameScreen2.spawnEffect((short) 1, 0, super.targetX + MathUtils.randomNonZero(10), targetY + MathUtils.randomNonZero(10), facing, source);
            applyHit(0, target);
        }

        if (phase == 6) {
            GameScreen2.spawnEffect((short) 1, 0, super.targetX + MathUtils.randomNonZero(10), targetY + MathUtils.randomNonZero(10), facing, source);
            applyHit(0, target);
        }

        if (phase >= lifetime) {
            resolveHits();
        }
    }

    private void updateCrossfirePhase() {
        if (phase == 2) {
            if (!checkTargetsInactive(1) && owner.bottomLayer != null) {
                owner.animator.setMode((byte) 1);
            }

            Bullet bullet = new Bullet();
            int deltaX = super.targetX - super.x;
            int deltaY = targetY - super.y;
            bullet.frame = facing;
            bullet.power = 1;
            aimAt(deltaX, deltaY, bullet);
            projectiles.add(bullet);
        }

        int index = 0;
        while (index < projectiles.size()) {
            Bullet current = (Bullet) projectiles.get(index);

            current.step();
            if (current.frames >= current.delay) {
                if (current.power == 1) {
                    Bullet next = new Bullet();

                    GameScreen2.spawnEffect((short) 1, 0, super.targetX, targetY, facing, source);
                    applyHit(1, target);
                    // swap origin and target so the return shot flies back
                    int temp = super.x;
                    super.x = super.targetX;
                    super.targetX = temp;
                    temp = super.y;
                    super.y = targetY;
                    targetY = temp;

                    int deltaX = super.targetX - super.x;
                    int deltaY = targetY - super.y;
                    next.frame = facing;
                    next.power = 2;
                    aimAt(deltaX, deltaY, next);
                    projectiles.add(next);
                }

                projectiles.remove(current);
                // Decrementing after remove keeps the index on the element that slid into this
                // slot; without it the next bullet would be skipped for a frame.
                index--;
            }
            index++;
        }

        // The phase ends only after both the outbound and return bullets are gone, so duration is
        // a lower bound rather than the exact end frame.
        if (phase >= lifetime && projectiles.size() == 0) {
            if (!checkTargetsInactive(1) && owner.bottomLayer != null) {
                owner.animator.setMode((byte) 0);
            }
            resolveHits();
        }
    }

    private void updateSpawnWavePhase() {
        if (phase == 18) {
            GameScreen2.spawnEffect((short) 30, 0, anchorX, anchorY, 300, facing, source);
        }

        if (phase == 28) {
            setRandomOffset(2, 6, 10, false);
            Bullet bullet = new Bullet();
            int offsetX = -260;
            if (facing == 2) offsetX = 260;
            bullet = aimAt(offsetX, 0, bullet);
            bullet.top = anchorY;
            projectiles.add(bullet);
        }

        // The end check runs before the bullet loop, so the phase can end on the frame after the
        // last bullet is removed.
        if (phase >= lifetime && projectiles.size() == 0) {
            resolveHits();
        }

        int index = 0;
        while (index < projectiles.size()) {
            Bullet current = (Bullet) projectiles.get(index);

            current.step();
            if (current.frames >= current.delay) {
                projectiles.remove(current);
                index--;
            }
            index++;
        }

        // One target is hit every second frame after frame 28; spawnIndex persists across frames,
        // so each entry is hit once, in list order.
        if (phase > 28 && phase % 2 == 0 && spawnIndex < skillEntries.size()) {
            SkillData spawn = (SkillData) skillEntries.get(spawnIndex++);
            if (spawn != null) {
                Unit actor = Unit.find(spawn.code, spawn.level);
                if (actor != null) {
                    applyHit(1, actor);
                    GameScreen2.spawnEffect((short) 48, 1, actor.posX, actor.posY - actor.height / 2, facing, source);
                }
            }
        }
    }

    private void updateTargetedShots() {
        for (int index = 0; index < projectiles.size(); index++) {
            Bullet current = (Bullet) projectiles.get(index);

            current.step();
            if (current.frames >= current.delay) {
                GameScreen2.spawnEffect((short) 1, 0, current.target.posX + MathUtils.randomNonZero(5), current.target.posY - current.target.height / 2 + MathUtils.randomNonZero(5), facing, source);
                projectiles.remove(current);
                index--;
            }
        }

        if (phase == 2) {
            for (int index = 0; index < skillEntries.size(); index++) {
                SkillData spawn = (SkillData) skillEntries.get(index);
                if (spawn == null) continue;

                Unit actor = Unit.find(spawn.code, spawn.level);
                if (actor == null) continue;

                Bullet bullet = new Bullet();
                bullet = aimAt(actor.posX - super.x, actor.posY - actor.height / 2 - super.y, bullet);
                bullet.target = actor;
                bullet.power = MathUtils.randomBelow(2);
                projectiles.add(bullet);
            }
        }

        if (phase >= lifetime && projectiles.size() == 0) {
            resolveHits();
        }
    }

    private void updateSpreadFire() {
        if (phase == 18) {
            int offsetX = -45;
            if (facing == 2) offsetX = 45;
            GameScreen2.spawnEffect((short) 57, 0, super.x + offsetX, super.y + 12, facing, source);
        }

        if (phase > 18 && phase < 28 && phase % 2 == 1) {
            // Offsets step outward by 30 per odd frame: frame 19 gives -70, 21 gives -100, up to
            // 27 giving -190 (mirrored positive for side 2).
            int offsetX = -40 - ((phase - 18) / 2 + 1) * 30;
            if (facing == 2) offsetX = 40 + ((phase - 18) / 2 + 1) * 30;
            GameScreen2.spawnEffect((short) 58, 0, super.x + offsetX, super.y + 30, facing, source);
            GameScreen2.spawnEffect((short) 59, 0, super.x + offsetX, super.y + 30, facing, source);
            setRandomOffset(2, 5, 10, false);
        }

        if (phase >= lifetime) {
            resolveHits();
        }
    }

    private void updateSweepPhase() {
        if (phase == 2) {
            // savedX accumulates anchorX on every pass through frame 2 and is never reset here.
            savedX += anchorX;
        }

        if (phase == 10 && !checkTargetsInactive(2)) {
            setRandomOffset(3, 5, 10, false);
            Bullet bullet = new Bullet();
            bullet = aimAt(target.posX - super.x, target.posY - target.height / 2 - super.y, bullet);
            GameScreen2.spawnEffect((short) 12, 1, super.x, super.y, facing, source);
            projectiles.add(bullet);
        }

        int index = 0;
        while (index < projectiles.size()) {
            Bullet current = (Bullet) projectiles.get(index);

            current.step();
            if (current.frames >= current.delay) {
                // The boss origin jumps to where the sweep bullet landed, so the follow-up shots
                // fan out from the impact point.
                super.x = current.left;
                super.y = current.top;

                for (int playerIndex = 0; playerIndex < skillEntries.size(); playerIndex++) {
                    SkillData spawn = (SkillData) skillEntries.get(playerIndex);
                    if (spawn == null) continue;

                    Unit actor = Unit.find(spawn.code, spawn.level);
                    if (actor == null) continue;

                    shotSpeed = 8 + MathUtils.randomBelow(5);
                    Bullet shot = new Bullet();
                    shot = aimAt(actor.posX - super.x, actor.posY - actor.height / 2 - super.y, shot);
                    shot.target = actor;
                    effects.add(shot);
                }

                GameScreen2.spawnEffect((short) 57, 0, super.x, super.y, facing, source);
                if (effects.size() < 8) {
                    // The fill loop bound uses projectiles.size() while the guard tests
                    // effects.size(), so the number of filler shots depends on how many sweep
                    // bullets are still in flight, not on how many effects exist.
                    for (int fill = 0; fill < 8 - projectiles.size(); fill++) {
                        shotSpeed = 8 + MathUtils.randomBelow(5);
                        Bullet shot = new Bullet();
                        shot = aimAt(MathUtils.randomNonZero(120), MathUtils.randomNonZero(50), shot);
                        effects.add(shot);
                    }
                }

                projectiles.remove(current);
                index--;
            }
            index++;
        }

        index = 0;
        while (index < effects.size()) {
            Bullet current = (Bullet) effects.get(index);

            current.step();
            // Hits land only on the exact frame step equals steps; the bullet then keeps updating
            // for 8 more frames so its trail finishes before removal at steps + 9.
            if (current.frames == current.delay && current.target != null) {
                GameScreen2.spawnEffect((short) 1, 0, current.left + MathUtils.randomNonZero(5), current.top + MathUtils.randomNonZero(5), facing, source);
                applyHit(0, current.target);
            }

            // Removal waits until step passes steps + 8, so a bullet lives 9 frames past impact;
            // filler shots with no victim never apply a hit.
            if (current.frames > current.delay + 8) {
                effects.remove(current);
                index--;
            }
            index++;
        }

        if (phase >= lifetime && effects.size() == 0 && projectiles.size() == 0) {
            resolveHits();
        }
    }

    private void updateFanShots() {
        if (phase == 2) {
            // Origin is shifted by anchorX once and the result stored as the new anchor; every
            // shot below restores the origin to this anchor.
            super.x += anchorX;
            anchorX = super.x;
            anchorY = super.y;
        }

        if (phase == 10) {
            for (int index = 0; index < skillEntries.size(); index++) {
                SkillData spawn = (SkillData) skillEntries.get(index);
                if (spawn == null) continue;

                Unit actor = Unit.find(spawn.code, spawn.level);
                if (actor == null) continue;

                // Each target gets two shots but only the first carries the victim, so it alone
                // applies a hit.
                for (int shotIndex = 0; shotIndex < 2; shotIndex++) {
                    Bullet bullet = new Bullet();

                    if (facing == 0) {
                        super.x += MathUtils.randomBelow(10);
                    } else {
                        super.x -= MathUtils.randomBelow(10);
                    }
                    super.y += MathUtils.randomNonZero(25);

                    int deltaX = actor.posX - super.x;
                    int deltaY = actor.posY - actor.height / 2 - super.y;
                    bullet = aimAt(deltaX, deltaY, bullet);
                    bullet.power = toDirection(MathUtils.atan2(deltaX, deltaY));
                    GameScreen2.spawnEffect((short) 3, 0, super.x, super.y, facing, source);

                    if (shotIndex == 0) {
                        bullet.target = actor;
                    }

                    projectiles.add(bullet);
                    super.x = anchorX;
                    super.y = anchorY;
                }
            }

            // Filler shots top the list up to 8; the bound reads projectiles.size() as it grows,
            // so fewer are added than 8 minus the starting count.
            if (projectiles.size() < 8) {
                for (int fill = 0; fill < 8 - projectiles.size(); fill++) {
                    Bullet bullet = new Bullet();

                    if (facing == 0) {
                        super.x += MathUtils.randomBelow(10);
                    } else {
                        super.x -= MathUtils.randomBelow(10);
                    }
                    super.y += MathUtils.randomNonZero(25);

                    int deltaX = 120 + MathUtils.randomNonZero(30);
                    int deltaY = MathUtils.randomNonZero(50);

                    if (facing == 0) {
                        // Side 0 fires fillers to the left, other sides to the right, each 90 to
                        // 150 units out.
                        deltaX = -deltaX;
                    }

                    bullet = aimAt(deltaX, deltaY, bullet);
                    bullet.power = toDirection(MathUtils.atan2(deltaX, deltaY));
                    GameScreen2.spawnEffect((short) 3, 0, super.x, super.y, facing, source);
                    projectiles.add(bullet);
                    super.x = anchorX;
                    super.y = anchorY;
                }
            }
        }

        int index = 0;
        while (index < projectiles.size()) {
            Bullet current = (Bullet) projectiles.get(index);

            current.step();
            if (current.frames == current.delay && current.target != null) {
                GameScreen2.spawnEffect((short) 1, 0, current.left + MathUtils.randomNonZero(5), current.top + MathUtils.randomNonZero(5), facing, source);
                applyHit(0, current.target);
            }

            // Bullets linger 10 frames past impact before removal so hit effects play out.
            if (current.frames > current.delay + 10) {
                projectiles.remove(current);
                index--;
            }
            index++;
        }

        if (phase >= lifetime && projectiles.size() == 0) {
            resolveHits();
        }
    }

    private void updateMissileCycle() {
        // No return follows resolveHits, so the rest of this frame still runs after the phase is
        // resolved.
        if ((phase >= lifetime && projectiles.size() == 0) || checkTargetsInactive(1)) {
            if (!checkTargetsInactive(1)) {
                owner.tamEffects = false;
            }
            resolveHits();
        }

        // Frames 0 to 8 shake the body 3 units either side of the origin before the volleys start.
        if (phase <= 8) {
            if (phase == 0 || phase == 4) {
                owner.posX = super.x + 3;
            }
            if (phase == 2 || phase == 8) {
                owner.posX = super.x - 3;
            }
        } else if (phase < lifetime) {
            if (phase == 10) {
                spawnVolley(0, super.targetX + MathUtils.randomNonZero(30), targetY - 10 + MathUtils.randomNonZero(30), MathUtils.randomRange(2, 5));
                applyHit(0, target);
            } else if (phase % 4 == 0) {
                spawnVolley(MathUtils.randomBelow(4), super.targetX + MathUtils.randomNonZero(30), targetY - 10 + MathUtils.randomNonZero(30), MathUtils.randomRange(2, 5));
                applyHit(0, target);
            }

            if (owner.tamEffects) {
                if (MathUtils.randomBelow(5) == 0) {
                    owner.tamEffects = false;
                }
            } else if (MathUtils.randomBelow(3) == 0) {
                owner.tamEffects = true;
                owner.posX = super.targetX + MathUtils.randomNonZero(30);
                owner.posY = targetY + MathUtils.randomNonZero(30);
            }

            if (MathUtils.randomBelow(5) == 0) {
                Particle particle = new Particle();
                particle.x = super.targetX + MathUtils.randomNonZero(30);
                particle.y = targetY + MathUtils.randomNonZero(30);
                particle.kind = 4;
                particle.maxAge = 3;
                particle.flip = MathUtils.randomBelow(2) == 0 ? 0 : 2;
                projectiles.add(particle);
                setRandomOffset(3, 5, 10, false);
            }
        }

        if (phase == lifetime - 2) {
            Particle particle = new Particle();
            particle.x = anchorX;
            particle.y = anchorY;
            particle.kind = 4;
            particle.maxAge = 2;
            particle.flip = facing;
            projectiles.add(particle);
        }

        if (phase == lifetime) {
            owner.tamEffects = false;
            owner.posX = anchorX;
            owner.posY = anchorY;
        }

        int index = 0;
        while (index < projectiles.size()) {
            // Every entry here is cast to Particle, so this phase must only ever add particles to
            // projectiles.
            Particle particle = (Particle) projectiles.get(index);

            particle.update();
            if (particle.age >= particle.maxAge) {
                projectiles.remove(particle);
                index--;
            }
            index++;
        }
    }

    /**
     * Kinds 0 to 3 pick direction and sprite; count particles are spaced 7 units apart, and any
     * other kind adds nothing.
     */
    private void spawnVolley(int kind, int x, int y, int count) {
        if (kind == 0) {
            for (int index = 0; index < count; index++) {
                Particle particle = new Particle();
                particle.y = y;
                if (facing == 2) {
                    particle.x = x + index * 7;
                } else {
                    particle.x = x - index * 7;
                }
                particle.vy = -7;
                particle.kind = 2;
                particle.maxAge = 5;
                particle.flip = MathUtils.randomBelow(2) == 0 ? 0 : 2;
                projectiles.add(particle);
            }
        } else if (kind == 1) {
            for (int index = 0; index < count; index++) {
                Particle particle = new Particle();
                particle.y = y + index * 7;
                particle.x = x;
                particle.vx = -5;
                particle.kind = 3;
                particle.maxAge = 5;
                particle.flip = MathUtils.randomBelow(2) == 0 ? 0 : 2;
                projectiles.add(particle);
            }
        } else if (kind == 2) {
            for (int index = 0; index < count; index++) {
                Particle particle = new Particle();
                particle.y = y + index * 7;
                particle.x = x;
                particle.vx = -3;
                if (facing == 0) {
                    particle.vx = 3;
                }
                particle.kind = 0;
                particle.maxAge = 4;
                particle.flip = MathUtils.randomBelow(2) == 0 ? 0 : 2;
                projectiles.add(particle);
            }
        } else if (kind == 3) {
            for (int index = 0; index < count; index++) {
                Particle particle = new Particle();
                particle.y = y + index * 7;
                particle.x = x;
                particle.vx = -3;
                if (facing == 0) {
                    particle.vx = 3;
                }
                particle.kind = 1;
                particle.maxAge = 4;
                particle.flip = MathUtils.randomBelow(2) == 0 ? 0 : 2;
                projectiles.add(particle);
            }
        }
    }

    /**
     * Always spawns exactly two particles spaced 15 apart; count is ignored and only kinds 0 and 1
     * add anything.
     */
    private void spawnPairVolley(int kind, int x, int y, int count) {
        if (kind == 0) {
            for (int index = 0; index < 2; index++) {
                Particle particle = new Particle();
                particle.y = y;
                if (facing == 2) {
                    particle.x = x + index * 15;
                } else {
                    particle.x = x - index * 15;
                }
                particle.vy = -7;
                particle.kind = 2;
                particle.maxAge = 4;
                particle.flip = MathUtils.randomBelow(2) == 0 ? 0 : 2;
                projectiles.add(particle);
            }
        } else if (kind == 1) {
            for (int index = 0; index < 2; index++) {
                Particle particle = new Particle();
                particle.y = y + index * 15;
                particle.x = x;
                particle.vx = -5;
                particle.kind = 3;
                particle.maxAge = 4;
                particle.flip = MathUtils.randomBelow(2) == 0 ? 0 : 2;
                projectiles.add(particle);
            }
        }
    }

    private void updateEntryPhase() {
        if (phase == 2) {
            int offsetX = 14;
            if (facing == 2) offsetX = -14;
            super.x = super.targetX + offsetX;
            // Origin is placed half a body height above the target's feet so particles start
            // mid-body.
            super.y = targetY - owner.height / 2;
            owner.posX = super.x;
            owner.posY = targetY;
        }

        if (phase == 4) {
            owner.tamEffects = false;
        }

        if (phase == 5) {
            int offsetX = -14;
            if (facing == 2) offsetX = 14;
            super.x += offsetX;

            for (int index = 0; index < 3; index++) {
                Particle particle = new Particle();
                particle.y = super.y;
                if (facing == 2) {
                    particle.x = super.x + index * 7;
                } else {
                    particle.x = super.x - index * 7;
                }
                particle.vy = -10;
                particle.kind = 2;
                particle.maxAge = 5;
                projectiles.add(particle);
            }
        }

        if (phase > 5) {
            if (phase < 11) {
                // Lift rises 10 per frame on frames 6 to 10 (0 to 40) for the body and 12 per
                // frame for the target, then holds at 50 and 60 through frame 14.
                owner.lift = 10 * (phase - 6);
                target.lift = 12 * (phase - 6);
            } else if (phase < 15) {
                owner.lift = 50;
                target.lift = 60;
                owner.shiftX = -5;
                if (facing == 0) {
                    owner.shiftX = 5;
                }
            }
        }

        if (phase == 8) {
            applyHit(0, target);
        }

        int index = 0;
        while (index < projectiles.size()) {
            Particle particle = (Particle) projectiles.get(index);

            particle.update();
            if (particle.age >= particle.maxAge) {
                projectiles.remove(particle);
                index--;
            }
            index++;
        }

        if (phase == 13) {
            applyHit(1, target);
            for (int arrowIndex = 0; arrowIndex < 3; arrowIndex++) {
                Particle particle = new Particle();
                // Particles start at the lifted height so they leave the raised body rather than
                // its resting point.
                particle.y = super.y - owner.lift + arrowIndex * 7;
                particle.x = super.x;
                particle.vx = -3;
                if (facing == 0) {
                    particle.vx = 3;
                }
                particle.kind = 0;
                particle.maxAge = 4;
                projectiles.add(particle);
            }
        }

        // The body is dropped back only when the phase ends, after every particle has aged out.
        if (phase >= lifetime && projectiles.size() == 0) {
            setRandomOffset(3, 5, 10, false);
            owner.lift = 0;
            resolveHits();
        }
    }

    private void updateRetreatPhase() {
        // Uses frame greater than duration, so this phase runs one frame longer than phases
        // testing frame >= duration.
        if (phase > lifetime || checkTargetsInactive(1)) {
            if (!checkTargetsInactive(1)) {
                owner.restX = super.x;
                owner.tamEffects = false;
                owner.lift = 0;
            }
            applyHit(0, target);
            resolveHits();
            return;
        }

        if (phase < 5) {
            // Lift climbs 40 per frame over frames 0 to 4, then jumps to 100 at frame 5 as the
            // body moves onto the target.
            owner.lift = 40 * phase;
            owner.shiftX = shiftStep;
        } else if (phase < 8) {
            owner.tamEffects = true;
        }

        if (phase == 5) {
            owner.posX = super.targetX;
            owner.shiftX = 0;
            owner.lift = 100;
        }

        if (phase == 6) {
            setRandomOffset(2, 5, 10, false);
            owner.lift = 0;
            applyHit(1, target);
            GameScreen2.spawnEffect((short) 1, 0, super.targetX + MathUtils.randomNonZero(5), target.posY - target.height / 2 + MathUtils.randomNonZero(5), facing, source);
            GameScreen2.spawnEffect((short) 90, 0, super.targetX, target.posY + 10, facing, source);
        }
    }

    private void updateShakePhase() {
        // No return follows resolveHits, so the shake updates below still run on the resolving
        // frame.
        if (phase > lifetime || checkTargetsInactive(1)) {
            if (!checkTargetsInactive(1)) {
                owner.restX = super.x;
                owner.lift = 0;
                owner.shiftX = 0;
            }
            resolveHits();
        }

        if (phase < 3) {
            owner.lift = 10 * phase;
            owner.shiftX = shiftStep;
        } else if (phase < 6) {
            owner.lift = 10 * (6 - phase);
            owner.shiftX = shiftStep;
        }

        if (phase == 6) {
            owner.lift = 0;
            owner.shiftX = 0;
        }

        if (phase == 17) {
            // At frame 17 the body turns around and the shift direction follows the new facing, 20
            // one way or -20 the other.
            owner.facing = (short) (owner.facing == 0 ? 2 : 0);
            shiftStep = 20;
            if (owner.facing == 0) shiftStep = -20;
            applyHit(0, target);
        }

        if (phase == 8 || phase == 13) {
            GameScreen2.spawnEffect((short) 1, 0, super.targetX + MathUtils.randomNonZero(5), target.posY - target.height / 2 + MathUtils.randomNonZero(5), facing, source);
        }

        if (phase > 17) {
            if (phase < 22) {
                owner.lift = 5 * (phase - 17);
                owner.shiftX = shiftStep;
            } else if (phase < 26) {
                // Lift goes 5, 10, 15, 20 over frames 18 to 21, then 20 down to 5 over frames 22
                // to 25.
                owner.lift = 5 * (25 - phase);
                owner.shiftX = shiftStep;
            }
        }
    }

    private void updateFinalPhase2() {
        for (int index = 0; index < projectiles.size(); index++) {
            Bullet bullet = (Bullet) projectiles.get(index);
            // A trail particle is left at each bullet's position before it moves, one per bullet
            // per frame.
            Particle particle = new Particle(bullet.left, bullet.top);
            particle.kind = MathUtils.randomBelow(sprite2.frameCount);
            effects.add(particle);
            bullet.step();
            if (bullet.frames >= bullet.delay) {
                GameScreen2.spawnEffect((short) 1, 0, bullet.target.posX + MathUtils.randomNonZero(5), bullet.target.posY - bullet.target.height / 2 + MathUtils.randomNonZero(5), facing, source);
                projectiles.remove(bullet);
                index--;
            }
        }

        int index = 0;
        while (index < effects.size()) {
            Particle particle = (Particle) effects.get(index);

            particle.age++;
            // Trail particles live two frames, so the trail is always short.
            if (particle.age >= 2) {
                effects.remove(particle);
                index--;
            }
            index++;
        }

        if (phase == 2) {
            for (int playerIndex = 0; playerIndex < skillEntries.size(); playerIndex++) {
                SkillData spawn = (SkillData) skillEntries.get(playerIndex);
                if (spawn == null) continue;

                Unit actor = Unit.find(spawn.code, spawn.level);
                if (actor == null) continue;

                Bullet bullet = new Bullet();
                bullet = aimAt(actor.posX - super.x, actor.posY - actor.height / 2 - super.y, bullet);
                bullet.target = actor;
                projectiles.add(bullet);
            }
        }

        // The phase ends only once every aimed bullet has reached its victim.
        if (phase >= lifetime && projectiles.size() == 0) {
            resolveHits();
        }
    }

// Per-frame handlers for the boss attack scripts: each one advances its own
// projectiles and effects and calls resolveHits() once the script is over.

    private int playerIndex;
    private ObjectList bursts = new ObjectList();
    private short[] shortTable;
    private int sprayX;
    private int sprayY;
    private int stateValue;

    private void phaseApproach() {
        // The script ends at its duration or as soon as the target is gone. The caster is only
        // given a new home position if the target is still active.
        if (this.phase >= this.lifetime || this.checkTargetsInactive(1)) {
            if (!this.checkTargetsInactive(1)) {
                this.owner.homeX = super.x;
            }
            this.resolveHits();
        } else {
            // The lift rises 70 per step over steps 0 to 4 (0 to 280), holds at 330 for steps 5 to
            // 10, then falls by 110 per step, e.g. step 11 gives 220 and step 13 gives 0.
            if (this.phase < 5) {
                this.owner.liftHeight = 70 * this.phase;
            }
            else if (this.phase >= 5 && this.phase <= 10) {
                this.owner.liftHeight = 330;
            }
            else if (this.phase <= 13) {
                this.owner.liftHeight = (13 - this.phase) * 110;
            }
            // At the top of the arc the caster is moved onto the target, so it comes down on the
            // target.
            if (this.phase == 10) {
                this.owner.focusX = super.targetX;
                this.owner.focusY = this.targetY;
            }
            // Step 13 is the landing: shake, impact shots and effect all happen in the same frame
            // that the lift reaches 0.
            if (this.phase == 13) {
                this.setRandomOffset(3, 5, 10, false);
                this.owner.liftHeight = 0;
                if (!this.checkTargetsInactive(2)) {
                    // The first shot lands near the target's mid-height with a small random
                    // jitter; it is skipped if the target is no longer active.
                    GameScreen2.spawnEffect((short) 1, 0, super.targetX + MathUtils.randomNonZero(5), this.target.focusY - this.target.height / 2 + MathUtils.randomNonZero(5), this.facing, this.source);
                }
                GameScreen2.spawnEffect((short) 9, 0, super.targetX, this.targetY, this.facing, this.source);
                this.applyHit(2, this.target);
                if (super.typeId == 22) {
                    GameScreen2.spawnEffect((short) 45, 0, super.targetX, this.targetY + 20, this.facing, this.source);
                }
            }
        }
    }

    private void phaseVolley() {
        // Step 12 fires one straight particle from the muzzle offset. With several spawns, every
        // actor that can be found gets the hit effect; otherwise only the main target does.
        if (this.phase == 12) {
            if (this.skillEntries.size() > 1) {
                for (int i = 0; i < this.skillEntries.size(); ++i) {
                    SkillData entry;
                    Unit victim;
                    if ((entry = (SkillData) this.skillEntries.get(i)) != null && (victim = Unit.find(entry.code, entry.level)) != null) {
                        this.applyHit(1, victim);
                    }
                }
            }
            else {
                this.applyHit(1, this.target);
            }
            GameScreen2.spawnEffect((short) 8, 0, super.targetX, this.targetY, this.facing, this.source);
            Particle bullet = new Particle(super.x + this.offsets2[4][0], super.y + 30);
            // The particle moves 10 per frame, to the left unless facing is 2, and lives 12
            // frames, so it ends 120 from where it started.
            bullet.vx = -10;
            if (this.facing == 2) {
                bullet.vx = 10;
            }
            bullet.lifetime = 12;
            this.projectiles.add(bullet);
        }
        if (this.phase == 13) {
            this.setRandomOffset(1, 6, 12, false);
            int vx = -10;
            if (this.facing == 2) {
                vx = 10;
            }
            // The timed shot's end point is the muzzle plus vx * 12, which matches where the
            // particle ends up after its 12-frame lifetime.
            GameScreen2.spawnEffect((short) 62, 0, super.x + this.offsets2[4][0], super.y + 30, super.x + this.offsets2[4][0] + vx * 12, super.y + 30, this.facing, this.source);
        }
        for (int k = 0; k < this.projectiles.size(); ++k) {
            Particle shotParticle = (Particle) this.projectiles.get(k);
            shotParticle.update();
            // Until the last two frames of its life the particle flickers between frames 0 and 1;
            // then it shows frame 2.
            if (shotParticle.age < shotParticle.lifetime - 2) {
                shotParticle.frame = MathUtils.randomBelow(2);
            } else {
                shotParticle.frame = 2;
            }
            // A trail shot is added every third step at each particle's position.
            if (this.phase % 3 == 0) {
                GameScreen2.spawnEffect((short) 59, 0, shotParticle.x, shotParticle.y, this.facing, this.source);
            }
            if (shotParticle.age >= shotParticle.lifetime) {
                // Removing the current element shifts the rest left, so k is stepped back to keep
                // the next particle from being skipped. The same remove-then-decrement pattern is
                // used in every list loop of this class.
                this.projectiles.remove(shotParticle);
                --k;
            }
        }
        // Resolving waits for both the duration and an empty projectile list, so shots still in
        // flight can finish.
        if (this.phase >= this.lifetime && this.projectiles.size() == 0) {
            this.resolveHits();
        }
    }

    private void phaseShoot() {
        // Unlike the other phases, this check does not return, so the projectile loop below still
        // runs in the same frame as resolveHits().
        if (this.phase >= this.lifetime && this.projectiles.size() == 0 || this.checkTargetsInactive(3)) {
            if (!this.checkTargetsInactive(1) && this.owner.effectLayer != null) {
                this.owner.animator.setMode((byte) 0);
            }
            this.resolveHits();
        }
        if (this.phase == 2) {
            this.setRandomOffset(3, 5, 10, false);
            // The caster is hidden while its bullet is out. It reappears only when the returning
            // kind 2 bullet expires.
            this.owner.hidden = true;
            if (this.owner.effectLayer != null) {
                this.owner.animator.setMode((byte) 1);
            }
            Bullet bullet = new Bullet();
            int vx = this.target.focusX - super.x;
            int vy = this.target.focusY - this.target.height / 2 - super.y;
            bullet.target = this.target;
            bullet = this.aimAt(vx, vy, bullet);
            bullet.kind = 0;
            bullet.power = this.facing;
            this.projectiles.add(bullet);
        }
        // kind 0 flies out, kind 1 homes onto the target, kind 2 returns to the boss
        for (int k = 0; k < this.projectiles.size(); ++k) {
            Bullet current = (Bullet) this.projectiles.get(k);
            current.step();
            if (current.frames >= current.delay) {
                if (current.kind == 2) {
                    this.owner.hidden = false;
                    if (this.owner.effectLayer != null) {
                        this.owner.animator.setMode((byte) 0);
                    }
                    this.projectiles.remove(current);
                    --k;
                } else if (current.frames == current.delay) {
                    GameScreen2.spawnEffect((short) 8, 0, super.targetX, this.targetY, this.facing, this.source);
                    this.applyHit(1, this.target);
                }
            }
            // After 8 frames the outgoing bullet is replaced by a homing one that starts at its
            // position and aims at the target's mid-height.
            if (current.kind == 0 && current.frames >= 8) {
                Bullet homingShot = new Bullet();
                int homingDx = this.target.focusX - current.x;
                int homingDy = this.target.focusY - this.target.height / 2 - current.y;
                homingShot.target = this.target;
                homingShot = this.spawnBullet(homingDx, homingDy, homingShot, current.x, current.y, this.target.focusX, this.target.focusY - this.target.height / 2);
                homingShot.kind = 1;
                // The homing bullet's variant is 2 when facing is 0 and 0 otherwise, so it is
                // drawn mirrored from the outgoing shot.
                homingShot.power = this.facing == 0 ? 2 : 0;
                this.projectiles.add(homingShot);
                this.projectiles.remove(current);
                --k;
            } else if (current.frames >= 22 && current.kind == 1) {
                this.holdTime = 20;
                Bullet returnShot = new Bullet();
                returnShot = this.spawnBullet(super.x - current.x, super.y - current.y, returnShot, current.x, current.y, super.x, super.y);
                returnShot.kind = 2;
                returnShot.power = this.facing;
                this.projectiles.add(returnShot);
                this.projectiles.remove(current);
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
        if (this.phase == 6) {
            this.setRandomOffset(3, 5, 10, false);
            if (this.skillEntries.size() > 1) {
                for (int i2 = 0; i2 < this.skillEntries.size(); ++i2) {
                    SkillData entry;
                    Unit victim;
                    if ((entry = (SkillData) this.skillEntries.get(i2)) != null && (victim = Unit.find(entry.code, entry.level)) != null) {
                        GameScreen2.spawnEffect((short) 8, 0, victim.focusX, victim.focusY - victim.height / 2, this.facing, this.source);
                        this.applyHit(1, victim);
                    }
                }
            } else {
                GameScreen2.spawnEffect((short) 8, 0, super.targetX, this.targetY, this.facing, this.source);
                this.applyHit(1, this.target);
            }
        }
        if (this.phase >= this.lifetime) {
            this.resolveHits();
        }
    }

    private void phaseBurst() {
        if (this.phase >= this.lifetime || this.checkTargetsInactive(1)) {
            this.resolveHits();
        } else {
            // Over steps 10 to 15 the lift rises 0, 10, 20, then falls 30, 20, 10, with the caster
            // tinted; step 16 lands and clears the tint.
            if (this.phase >= 10 && this.phase <= 16) {
                if (this.phase < 13) {
                    this.owner.liftHeight = 10 * (this.phase - 10);
                    this.owner.tintColor = this.brightness;
                }
                else if (this.phase < 16) {
                    this.owner.liftHeight = 10 * (16 - this.phase);
                    this.owner.tintColor = this.brightness;
                }
                if (this.phase == 16) {
                    if (!this.checkTargetsInactive(2)) {
                        // The height / 3 << 1 term works out to two thirds of the target's height,
                        // which places the shot in the target's upper part.
                        GameScreen2.spawnEffect((short) 25, 0, this.target.focusX, this.target.focusY - (this.target.height / 3 << 1) + 10, this.facing, this.source);
                    }
                    this.owner.liftHeight = 0;
                    this.owner.tintColor = 0;
                    this.applyHit(1, this.target);
                }
            }
            if (this.phase == 18) {
                GameScreen2.spawnEffect((short) 30, 0, super.x, super.y + 10, (short) 200, this.facing, this.source);
            }
            if (this.phase == 26) {
                if (!this.checkTargetsInactive(2)) {
                    this.setRandomOffset(2, 5, 10, false);
                    GameScreen2.spawnEffect((short) 25, 0, this.target.focusX, this.target.focusY - (this.target.height / 3 << 1) + 5, this.facing, this.source);
                }
                this.owner.liftHeight = 0;
                this.owner.tintColor = 0;
                this.applyHit(1, this.target);
            }
        }
    }

    private void phaseCharge() {
        // Two hits, at steps 12 and 27, are each skipped if the target is inactive.
        if ((this.phase == 12 || this.phase == 27) && !this.checkTargetsInactive(2)) {
            this.setRandomOffset(2, 5, 10, false);
            GameScreen2.spawnEffect((short) 25, 0, this.target.focusX, this.target.focusY - (this.target.height / 3 << 1) + 10, this.facing, this.source);
            this.applyHit(0, this.target);
        }
        if (this.phase == 15) {
            GameScreen2.spawnEffect((short) 30, 0, super.x, super.y, (short) 300, this.facing, this.source);
        }
        if (this.phase >= this.lifetime && this.projectiles.size() == 0) {
            this.resolveHits();
        }
    }

    private void phaseSpawnWave() {
        // Starting at step 10, every fourth step fires. Every eighth step sends one bullet at the
        // next spawn, the others fire two random bullets.
        if (this.phase >= 10 && this.phase < this.lifetime && this.phase % 4 == 0) {
            if (this.phase % 8 == 0 && this.playerIndex < this.skillEntries.size()) {
                SkillData spawnEntry = (SkillData) this.skillEntries.get(this.playerIndex);
                // The index moves on even when the actor can't be found, so each spawn entry is
                // used at most once.
                ++this.playerIndex;
                Unit victim;
                if (spawnEntry != null && (victim = Unit.find(spawnEntry.code, spawnEntry.level)) != null) {
                    Bullet aimed = new Bullet();
                    int vx = victim.focusX - super.x;
                    int vy = victim.focusY - victim.height / 2 - super.y;
                    aimed.target = victim;
                    aimed = this.aimAt(vx, vy, aimed);
                    this.projectiles.add(aimed);
                }
                this.setRandomOffset(3, 5, 10, false);
            } else {
                for (int i = 0; i < 2; ++i) {
                    Bullet stray = new Bullet();
                    // The horizontal speed is 120 plus a random offset; it is mirrored when facing
                    // is 0.
                    int strayDx = 120 + MathUtils.randomNonZero(30);
                    int strayDy = MathUtils.randomNonZero(50);
                    if (this.facing == 0) {
                        strayDx = -strayDx;
                    }
                    stray = this.aimAt(strayDx, strayDy, stray);
                    this.projectiles.add(stray);
                }
            }
        }
        for (int j = 0; j < this.projectiles.size(); ++j) {
            Bullet current = (Bullet) this.projectiles.get(j);
            current.step();
            if (current.frames >= current.delay) {
                GameScreen2.spawnEffect((short) 61, 0, current.x, current.y, this.facing, this.source);
                if (current.target != null) {
                    this.applyHit(0, current.target);
                }
                this.projectiles.remove(current);
                --j;
            }
        }
        if (this.phase >= this.lifetime && this.projectiles.size() == 0) {
            this.resolveHits();
        }
    }

    private void phaseRain() {
        // Three aimed bullets are fired at steps 10, 14 and 18.
        if ((this.phase == 10 || this.phase == 14 || this.phase == 18) && !this.checkTargetsInactive(2)) {
            Bullet bullet = new Bullet();
            int vx = this.target.focusX - super.x;
            int vy = this.target.focusY - this.target.height / 2 - super.y;
            bullet = this.aimAt(vx, vy, bullet);
            this.projectiles.add(bullet);
        }
        for (int i = 0; i < this.projectiles.size(); ++i) {
            Bullet current = (Bullet) this.projectiles.get(i);
            current.step();
            if (current.frames >= current.delay) {
                GameScreen2.spawnEffect((short) 61, 0, current.x, current.y, this.facing, this.source);
                // Only about one impact in three triggers the hit effect.
                if (MathUtils.randomBelow(3) == 0) {
                    this.applyHit(0, this.target);
                }
                this.projectiles.remove(current);
                --i;
            }
        }
        if (this.phase >= this.lifetime && this.projectiles.size() == 0) {
            this.resolveHits();
        }
    }

    private void phaseFinale() {
        // The single bullet is fired 4 steps before the end, so resolving waits until it lands.
        if (this.phase == this.lifetime - 4 && !this.checkTargetsInactive(2)) {
            Bullet bullet = new Bullet();
            int vx = this.target.focusX - super.x;
            int vy = this.target.focusY - this.target.height / 2 - super.y;
            bullet = this.aimAt(vx, vy, bullet);
            this.projectiles.add(bullet);
        }
        for (int i = 0; i < this.projectiles.size(); ++i) {
            Bullet current = (Bullet) this.projectiles.get(i);
            current.step();
            int color = 0;
            // typeId 150 uses colour 1 and 113 uses colour 0. Any other typeId uses the two-shot
            // impact instead.
            if (super.typeId == 150) {
                color = 1;
            }
            else if (super.typeId != 113) {
                color = 2;
            }
            if (current.frames >= current.delay) {
                if (color < 2) {
                    GameScreen2.spawnEffect((short) 60, color, current.x, current.y, this.facing, this.source);
                } else {
                    GameScreen2.spawnEffect((short) 34, 0, current.x, current.y, this.facing, this.source);
                    GameScreen2.spawnEffect((short) 87, this.skillLevel, current.x, current.y, this.facing, this.source);
                }
                this.projectiles.remove(current);
                --i;
            }
        }
        if (this.phase >= this.lifetime && this.projectiles.size() == 0) {
            this.resolveHits();
        }
    }

    private void phaseTremor() {
        if (this.phase < 10 && this.phase % 3 == 0) {
            this.applyHit(0, this.target);
            GameScreen2.spawnEffect((short) 1, 0, super.targetX + MathUtils.randomNonZero(15), this.targetY + MathUtils.randomNonZero(15), this.facing, this.source);
            this.setRandomOffset(3, 5, 10, false);
        }
        if (this.phase >= this.lifetime) {
            this.resolveHits();
        }
    }

    private void phaseSwarm() {
        if (this.phase == 4) {
            for (int j = 0; j < this.projectiles.size(); ++j) {
                Particle bullet = (Particle) this.projectiles.get(j);
                // At step 4 every particle switches to mode 2.
                bullet.mode = 2;
            }
        }
        if (this.phase == 12) {
            for (int i = 0; i < this.projectiles.size(); ++i) {
                Particle mover = (Particle) this.projectiles.get(i);
                if (!this.checkTargetsInactive(1)) {
                    if (this.facing == 0) {
                        // At step 12 the particles line up 20 in front of the caster, 4 apart
                        // vertically starting 28 above its focus point, and move with speed
                        // brightness.
                        mover.x = this.owner.focusX + 20;
                    } else {
                        mover.x = this.owner.focusX - 20;
                    }
                } else {
                    mover.x = super.x;
                }
                mover.y = this.owner.focusY - 28 + i * 4;
                mover.vx = this.brightness;
            }
        }
        for (int i = 0; i < this.projectiles.size(); ++i) {
            Particle current = (Particle) this.projectiles.get(i);
            current.update();
            // Only the first particle checks for a hit, every fourth step, when it is within 30
            // horizontally of the target.
            if (!this.checkTargetsInactive(2) && i == 0 && this.phase % 4 == 0 && MathUtils.abs(current.x - this.target.focusX) < 30) {
                GameScreen2.spawnEffect((short) 1, 0, this.target.focusX + MathUtils.randomNonZero(5), this.target.focusY - this.target.height / 2 + MathUtils.randomNonZero(5), this.facing, this.source);
                this.applyHit(0, this.target);
            }
        }
        if (this.phase >= this.lifetime) {
            if (!this.checkTargetsInactive(1)) {
                this.owner.actionDone = true;
                this.owner.tintColor = 0;
            }
            this.resolveHits();
        } else if (this.phase >= 12 && !this.checkTargetsInactive(1)) {
            this.owner.tintColor = this.brightness;
        }
    }

    private void phaseHoming() {
        if (this.phase > 10 && this.phase < this.lifetime && this.phase % 4 == 0) {
            // Spawn targets are used first, one per firing step; after that, shots go at the main
            // target with up to about 30 of random scatter.
            if (this.playerIndex < this.skillEntries.size()) {
                SkillData spawnEntry = (SkillData) this.skillEntries.get(this.playerIndex);
                ++this.playerIndex;
                if (spawnEntry != null) {
                    Unit victim = Unit.find(spawnEntry.code, spawnEntry.level);
                    if (victim != null) {
                        Bullet bullet = new Bullet();
                        int vx = victim.focusX - super.x;
                        int vy = victim.focusY - victim.height / 2 - super.y;
                        bullet = this.aimAt(vx, vy, bullet);
                        bullet.kind = (byte) MathUtils.randomBelow(3);
                        bullet.target = victim;
                        this.children.add(bullet);
                    }
                }
            } else if (!this.checkTargetsInactive(2)) {
                Bullet stray = new Bullet();
                int strayDx = this.target.focusX + MathUtils.randomNonZero(30) - super.x;
                int strayDy = this.target.focusY + MathUtils.randomNonZero(30) - this.target.height / 2 - super.y;
                stray = this.aimAt(strayDx, strayDy, stray);
                stray.kind = (byte) MathUtils.randomBelow(3);
                this.children.add(stray);
            }
        }
        for (int i = 0; i < this.children.size(); ++i) {
            Bullet b = (Bullet) this.children.get(i);
            b.step();
            if (b.frames >= b.delay) {
                if (b.target != null) {
                    // A bullet with a target places its impact on that actor's current position,
                    // not on where the bullet ended.
                    GameScreen2.spawnEffect((short) 55, 0, b.target.focusX, b.target.focusY - b.target.height / 2, b.target.direction, b.target.offsetY, this.facing, this.source);
                } else {
                    GameScreen2.spawnEffect((short) 55, 0, b.x, b.y, this.facing, this.source);
                }
                this.children.remove(b);
                --i;
            }
        }
        if (this.phase >= this.lifetime && this.children.size() == 0) {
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
        if (this.phase == 30 && !this.checkTargetsInactive(1)) {
            this.owner.focusX = super.targetX;
            this.owner.focusY = this.targetY;
        }
        if (this.phase >= this.lifetime) {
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
        if (this.phase == this.lifetime) {
            // sprayX is kept in thousandths of a pixel
            this.sprayX = super.targetX * 1000;
            this.sprayY = this.targetY;
            GameScreen2.spawnEffect((short) 68, 0, super.targetX, this.targetY + 10, this.facing, this.source);
        }
        if (this.phase < this.lifetime) {
            // One particle is added per frame, and about a third of them use the primary sprite.
            for (int i = 0; i < 1; ++i) {
                Particle bullet = new Particle();
                bullet.x = this.sprayX / 1000;
                bullet.y = this.sprayY;
                if (MathUtils.randomBelow(3) == 0) {
                    bullet.sprite = this.sprite;
                } else {
                    bullet.sprite = this.sprite2;
                }
                this.projectiles.add(bullet);
            }
        } else if (this.projectiles.size() == 0) {
            this.resolveHits();
        }
        for (int i2 = 0; i2 < this.projectiles.size(); ++i2) {
            Particle current = (Particle) this.projectiles.get(i2);
            ++current.age;
            if (current.age >= 8) {
                this.projectiles.remove(current);
                --i2;
            }
        }
    }

    private void phaseEffectTimer() {
        if (this.phase > 10) {
            for (int i = 0; i < this.bursts.size(); ++i) {
                Bullet b = (Bullet) this.bursts.get(i);
                ++b.frames;
            }
        }
        // This phase ends by wall-clock timeout, not by step count.
        if (GameState.currentTime - this.startTime >= this.timeout) {
            this.resolveHits();
        }
    }

    private void phaseCountdown() {
        if (this.phase == 5 && !this.checkTargetsInactive(1)) {
            // The timed bullet's length is the time still left before the timeout, less 200, so it
            // ends just before the phase resolves. The cast to short limits how large that time
            // can be.
            GameScreen2.spawnEffect((short) 30, 2, this.owner.focusX, this.owner.focusY - this.owner.height / 2, (short) (this.timeout - (GameState.currentTime - this.startTime) - 200L), this.facing, this.source);
        }
        if (GameState.currentTime - this.startTime >= this.timeout) {
            this.resolveHits();
        }
    }

    private void phaseSpiral() {
        if (this.phase == 5 && !this.checkTargetsInactive(1)) {
            GameScreen2.spawnEffect((short) 30, 2, this.owner.focusX, this.owner.focusY - this.owner.height / 2, (short) (this.timeout - (GameState.currentTime - this.startTime) - 200L), this.facing, this.source);
            // From step 5 on, the effect origin follows the caster's focus point.
            super.x = this.owner.focusX;
            super.y = this.owner.focusY;
        }
        // Two waves of four particles, 20 apart vertically, leave at steps 20 and 40.
        if (this.phase == 20 || this.phase == 40) {
            for (int i = 0; i < 4; ++i) {
                Particle bullet = new Particle();
                bullet.x = super.x + this.direction * 20;
                bullet.y = super.y - 30 + i * 20;
                bullet.vx = this.direction * 40;
                this.projectiles.add(bullet);
            }
        }
        for (int i = 0; i < this.children.size(); ++i) {
            Particle trailParticle = (Particle) this.children.get(i);
            ++trailParticle.age;
            if (trailParticle.age > 6 && trailParticle.age % 2 == 0) {
                ++trailParticle.frame;
            }
            if (trailParticle.frame > 2) {
                this.children.remove(trailParticle);
                --i;
            }
        }
        for (int j = 0; j < this.projectiles.size(); ++j) {
            Particle projectile = (Particle) this.projectiles.get(j);
            ++projectile.age;
            // Every third frame a trail particle is left behind and the particle jumps 40. The
            // trail particles wait 6 frames, then step through frames every second frame and are
            // dropped after frame 2.
            if (projectile.age % 3 == 1) {
                Particle trailParticle = new Particle();
                trailParticle.x = projectile.x;
                trailParticle.y = projectile.y;
                this.children.add(trailParticle);
                projectile.x += projectile.vx;
            }
            if (projectile.age > 13) {
                // This removal does not step j back, so the particle that shifts into slot j is
                // not aged or advanced until the next frame.
                this.projectiles.remove(projectile);
            }
        }
        if (GameState.currentTime - this.startTime >= this.timeout) {
            this.resolveHits();
        }
    }

    private void phaseRowSpawn() {
        // At steps 3, 9, 15, 21 and 27 a column of four shots is placed, each column 40 further
        // out; for example, step 9 gives step / 6 = 1, so the column sits 60 from the boss.
        if (this.phase < 30 && this.phase % 6 == 3) {
            this.setRandomOffset(3, 5, 10, false);
            for (int i = 0; i < 4; ++i) {
                GameScreen2.spawnEffect((short) 52, 0, super.x + this.direction * 20 + this.direction * (this.phase / 6) * 40, super.y - 30 + i * 20, this.facing, this.source);
            }
        }
        if (this.phase >= this.lifetime) {
            this.resolveHits();
        }
    }

    private void phaseFade() {
        for (int i = 0; i < this.bursts.size(); ++i) {
            Bullet b = (Bullet) this.bursts.get(i);
            // The shake and shots fire only on a burst's first frame; the burst is dropped after 8
            // frames.
            if (b.frames == 0) {
                this.setRandomOffset(2, 6, 10, false);
                GameScreen2.spawnEffect((short) 63, 0, b.x, b.y, this.facing, this.source);
                GameScreen2.spawnEffect((short) 59, 0, b.x, b.y, this.facing, this.source);
            }
            ++b.frames;
            if (b.frames >= 8) {
                this.bursts.remove(b);
                --i;
            }
        }
        if (this.phase >= this.lifetime && this.bursts.size() == 0) {
            this.resolveHits();
        }
    }

    private void phaseAging() {
        if (this.phase > 25) {
            for (int i = 0; i < this.bursts.size(); ++i) {
                Bullet b = (Bullet) this.bursts.get(i);
                ++b.frames;
            }
        }
        if (GameState.currentTime - this.startTime >= this.timeout) {
            this.resolveHits();
        }
    }

    private void phaseTargetSeek() {
        if (this.phase == 5) {
            GameScreen2.spawnEffect((short) 30, 2, this.owner.focusX, this.owner.focusY - this.owner.height / 2, (short) (this.timeout - (GameState.currentTime - this.startTime) - 200L), this.facing, this.source);
        }
        // Roughly one frame in six tries a strike, which spreads the hits out over the timeout.
        if (MathUtils.randomBelow(6) == 0) {
            // The scan starts at playerIndex, so each strike resumes after the last player that
            // was hit instead of always favouring the first in the list.
            for (int i = this.playerIndex; i < GameScreen2.players.size(); ++i) {
                Unit candidate = (Unit) GameScreen2.players.get(i);
                // Once the cursor sits on the last player it is reset for the next scan; the
                // current loop still runs to the end of the list.
                if (this.playerIndex == GameScreen2.players.size() - 1) {
                    this.playerIndex = 0;
                }
                // Only players within 220 of the caster's focus point are struck, and never the
                // caster itself; if none qualify, no shot is added this frame.
                if (candidate != this.owner && Unit.distanceBetween(this.owner.focusX, this.owner.focusY, candidate.focusX, candidate.focusY) <= 220) {
                    // The cursor moves past the player just struck and wraps to 0 past the end, so
                    // the next strike prefers someone else.
                    this.playerIndex = i + 1;
                    if (this.playerIndex >= GameScreen2.players.size()) {
                        this.playerIndex = 0;
                    }
                    GameScreen2.spawnEffect((short) 22, 0, candidate.focusX, candidate.focusY - candidate.height / 2, this.owner.direction, this.owner.offsetY, (byte) this.owner.side, this.source);
                    break;
                }
            }
        }
        if (GameState.currentTime - this.startTime >= this.timeout || this.checkTargetsInactive(1)) {
            this.resolveHits();
        }
    }

    private void phaseRingBurst() {
        if (this.phase == 2) {
            int i = 0;
            for (int k = 0; k < 8; ++k) {
                i %= 360;
                // MathUtils.cos and sin return thousandths, so multiplying by 43 and dividing by
                // 1000 gives an ellipse 43 wide and 23 high.
                Particle bullet = new Particle(super.x + MathUtils.cos(i) * 43 / 1000, super.y + MathUtils.sin(i) * 23 / 1000);
                this.projectiles.add(bullet);
                GameScreen2.spawnEffect((short) 66, 0, bullet.x, bullet.y, this.facing, this.source);
                i += 45;
            }
        }
        if (this.phase == 8) {
            // Each ring starts at a different angle so its points fall between those of the ring
            // before: 8 points 45 apart, then 12 points 30 apart from 22, then 16 points 22 apart
            // from 45.
            int i = 22;
            for (int k = 0; k < 12; ++k) {
                i %= 360;
                Particle bullet = new Particle(super.x + MathUtils.cos(i) * 65 / 1000, super.y + MathUtils.sin(i) * 40 / 1000);
                this.projectiles.add(bullet);
                GameScreen2.spawnEffect((short) 66, 0, bullet.x, bullet.y, this.facing, this.source);
                i += 30;
            }
        }
        if (this.phase == 14) {
            int i = 45;
            this.setRandomOffset(2, 6, 12, false);
            for (int k = 0; k < 16; ++k) {
                i %= 360;
                Particle bullet = new Particle(super.x + MathUtils.cos(i) * 100 / 1000, super.y + MathUtils.sin(i) * 65 / 1000);
                this.projectiles.add(bullet);
                GameScreen2.spawnEffect((short) 66, 0, bullet.x, bullet.y, this.facing, this.source);
                i += 22;
            }
        }
        for (int k = 0; k < this.projectiles.size(); ++k) {
            Particle current = (Particle) this.projectiles.get(k);
            ++current.age;
            if (current.age >= 8) {
                this.projectiles.remove(current);
                --k;
            }
        }
        if (this.phase >= this.lifetime) {
            this.resolveHits();
        }
    }

    private void phaseFlash() {
        if (this.phase >= this.lifetime || this.checkTargetsInactive(1)) {
            this.resolveHits();
        } else {
            // The lift rises 40 per step up to 200, then holds at 480 with the caster hidden for
            // steps 6 to 12.
            if (this.phase < 6) {
                this.owner.liftHeight = 40 * this.phase;
            }
            if (this.phase >= 6 && this.phase <= 12) {
                this.owner.liftHeight = 480;
                this.owner.hidden = true;
            }
            // At step 13 the caster reappears over the target. The lift then drops 120 per step,
            // e.g. step 14 gives 360 and step 17 gives 0.
            if (this.phase == 13) {
                this.owner.hidden = false;
                this.owner.focusX = super.targetX;
                this.owner.focusY = this.targetY;
            }
            if (this.phase > 13 && this.phase < 18) {
                this.owner.liftHeight = 120 * (17 - this.phase);
            }
            if (this.phase >= 18) {
                this.owner.liftHeight = 0;
            }
            if (this.phase == 18) {
                this.setRandomOffset(2, 6, 10, false);
                GameScreen2.spawnEffect((short) 65, 0, this.owner.focusX, this.owner.focusY + 22, this.facing, this.source);
                GameScreen2.spawnEffect((short) 59, 0, this.owner.focusX + MathUtils.randomNonZero(10), this.owner.focusY, this.facing, this.source);
                GameScreen2.spawnEffect((short) 59, 0, this.owner.focusX + MathUtils.randomNonZero(10), this.owner.focusY, this.facing, this.source);
            }
        }
    }

    private void phaseEnd() {
        if (this.phase == 15) {
            Particle bullet = new Particle(super.targetX, this.targetY);
            this.projectiles.add(bullet);
        }
        // The timeout check comes before the step 17 code, so a particle can still be added in the
        // same frame the phase resolves.
        if (GameState.currentTime - this.startTime >= this.timeout) {
            this.resolveHits();
        }
        if (this.phase == 17) {
            Particle mark;
            (mark = new Particle(super.targetX, this.targetY)).frame = 2;
            this.projectiles.add(mark);
        }
        // On steps 19 and 21, particles on frame 2 or 4 move two frames on. Once past step 25 they
        // only age.
        if (this.phase == 19 || this.phase == 21 || this.phase > 25) {
            for (int i = 0; i < this.projectiles.size(); ++i) {
                Particle current = (Particle) this.projectiles.get(i);
                if (this.phase >= 25) {
                    ++current.age;
                } else if (current.frame == 2 || current.frame == 4) {
                    current.frame += 2;
                }
            }
        }
    }









	private int actionPhase;

	private void updateLevelA() {
		if (phase < lifetime && !checkTargetsInactive(1)) {
			anchorX += velocityX;
			if (phase == 6) {
				velocityX = 8;
				if (facing == 0) velocityX = -8;
				owner.moveSpeed = velocityX;
			}
			if (phase == 10 && super.typeId == 217) {
				if (!GameState.lowGraphics) {
					GameScreen2.spawnEffect((short) 137, 0, owner.x, owner.y + 10, facing, source);
				}
			}
			if (phase == 12) {
				owner.hidden = true;
			}
			if (phase == 14) {
				velocityX = 0;
				owner.moveSpeed = velocityX;
				owner.hidden = true;
			}
			if (phase == 20) {
				for (int i = 0; i < skillEntries.size(); i++) {
					SkillData entry;
					Unit actor;
					if ((entry = (SkillData) skillEntries.get(i)) != null) {
						if ((actor = Unit.find((int) entry.level, entry.level)) != null) {
							GameScreen2.spawnEffect((short) 108, 1, actor.x, actor.y - actor.height / 2, facing, source);
							GameScreen2.spawnEffect((short) 24, 0, actor.x, actor.y, actor.orientation, actor.team, (byte) 0, null);
						}
					}
				}
			}
			// one new marker every third tick, one per target
			if (phase >= 16 && phase % 3 == 0) {
				// spawnIndex walks skillEntries once, so each entry gets at most one marker. The
				// first ones appear at ticks 18, 21 and 24.
				if (spawnIndex < skillEntries.size()) {
					SkillData entry = (SkillData) skillEntries.get(spawnIndex);
					spawnIndex++;
					Unit actor;
					if (entry != null) {
						if ((actor = Unit.find((int) entry.level, entry.level)) != null) {
							Particle particle;
							(particle = new Particle(actor.x, actor.y - actor.height / 2)).anchor = actor;
							projectiles.add(particle);
						}
					}
				}
			}
			for (int i = 0; i < projectiles.size(); i++) {
				Particle particle;
				particle = (Particle) projectiles.get(i);
				particle.age++;
				// Markers track their anchor actor every tick, so they stay on a target that
				// moves.
				particle.x = particle.anchor.x;
				particle.y = particle.anchor.y - particle.anchor.height / 2;
			}
			// At tick 24 the caster is put back at savedX/savedY with its facing flipped. The anchor
			// is placed 15 behind x, or 63 when facing 2, before x is shifted by ±15.
			if (phase == 24) {
				toggleFacing();
				owner.facing = facing;
				owner.x = savedX;
				owner.y = savedY;
				super.x = owner.x;
				super.y = owner.y - owner.height / 2;
				anchorX = super.x - 15;
				anchorY = owner.y - 22;
				int shift = -15;
				if (facing == 2) {
					shift = 15;
					anchorX = super.x - 63;
				}
				super.x += shift;
				super.y -= 5;
			}
			// The caster reappears two ticks after it is repositioned, having been hidden since
			// tick 12.
			if (phase == 26) {
				owner.hidden = false;
			}
			return;
		}
		// This point is reached once duration passes or the caster is inactive. Every marker still
		// in the list then applies its hit at once.
		setRandomOffset(10, 5, 10, true);
		for (int i = 0; i < projectiles.size(); i++) {
			Particle particle = (Particle) projectiles.get(i);
			int variant = 0;
			if (super.typeId == 185) variant = 1;
			GameScreen2.spawnEffect((short) 64, variant, particle.x, particle.y, facing, source);
			applyHit(1, particle.anchor);
		}
		resolveHits();
	}

	private void updateLevelB() {
		if (phase < lifetime && !checkTargetsInactive(1)) {
			anchorX += velocityX;
			if (phase == 6) {
				velocityX = 8;
				if (facing == 0) velocityX = -8;
				owner.moveSpeed = velocityX;
			}
			if (phase == 10) {
				if (!GameState.lowGraphics) {
					GameScreen2.spawnEffect((short) 137, 1, owner.x, owner.y + 10, facing, source);
				}
			}
			if (phase == 12) {
				owner.hidden = true;
			}
			if (phase == 14) {
				velocityX = 0;
				owner.moveSpeed = velocityX;
				owner.hidden = true;
			}
			if (phase == 20) {
				for (int i = 0; i < skillEntries.size(); i++) {
					SkillData entry;
					Unit actor;
					if ((entry = (SkillData) skillEntries.get(i)) != null) {
						if ((actor = Unit.find((int) entry.level, entry.level)) != null) {
							GameScreen2.spawnEffect((short) 108, 1, actor.x, actor.y - actor.height / 2, facing, source);
						}
					}
				}
			}
			// Unlike updateLevelA, bullets start from tick 12, at one per entry every third tick.
			if (phase >= 10 && phase % 3 == 0) {
				if (spawnIndex < skillEntries.size()) {
					SkillData entry = (SkillData) skillEntries.get(spawnIndex);
					spawnIndex++;
					Unit actor;
					if (entry != null) {
						if ((actor = Unit.find((int) entry.level, entry.level)) != null) {
							Bullet bullet = new Bullet();
							int startY = super.y;
							// The bullet starts at the caster's foot y while the caster is active,
							// and at posY otherwise.
							if (!checkTargetsInactive(1)) startY = owner.y;
							Bullet aimed;
							(aimed = spawnBullet(actor.x - super.x, actor.y - startY, bullet, super.x, startY, actor.x, actor.y)).target = actor;
							projectiles.add(aimed);
						}
					}
				}
			}
			for (int i = 0; i < projectiles.size(); i++) {
				Bullet bullet;
				(bullet = (Bullet) projectiles.get(i)).step();
				// The landing hit fires exactly once, when frames equals delay. The bullet is then
				// pinned on the target.
				if (bullet.frames == bullet.delay) {
					applyHit(1, bullet.target);
					bullet.dx = 0;
					bullet.dy = 0;
					bullet.x = bullet.target.x;
					bullet.y = bullet.target.y;
				}
				// For the three steps after landing, applyHit(-1) runs again. The target's
				// elevation is rerolled between 20 and 30 each step.
				if (bullet.frames > bullet.delay) {
					bullet.target.elevation = MathUtils.randomRange(20, 30);
					if (bullet.frames < bullet.delay + 4) applyHit(-1, bullet.target);
				}
			}
			if (phase == 24) {
				toggleFacing();
				owner.facing = facing;
				owner.x = savedX;
				owner.y = savedY;
				super.x = owner.x;
				super.y = owner.y - owner.height / 2;
				anchorX = super.x - 15;
				anchorY = owner.y - 22;
				int shift = -15;
				if (facing == 2) {
					shift = 15;
					anchorX = super.x - 63;
				}
				super.x += shift;
				super.y -= 5;
			}
			if (phase == 26) {
				owner.hidden = false;
			}
			return;
		}
		// Bullets are never removed in this variant, so every one fired applies a final hit here.
		setRandomOffset(10, 5, 10, true);
		for (int i = 0; i < projectiles.size(); i++) {
			Bullet bullet = (Bullet) projectiles.get(i);
			GameScreen2.spawnEffect((short) 64, 2, bullet.x, bullet.y - bullet.target.height / 2, facing, source);
			applyHit(1, bullet.target);
		}
		resolveHits();
	}

	private void toggleFacing() {
		// Facing only takes the values 0 and 2, so any value other than 2 becomes 2.
		facing = (byte) (facing == 2 ? 0 : 2);
	}

	// with a chance of one in "chance", sets a random offset between min and max
	private void setRandomOffset(int chance, int min, int max, boolean requireCaster) {
		// When requireCaster is set, nothing happens if the caster is inactive or gameState is not
		// GameScreen2.game. For example, chance 5 gives the offset a 1 in 5 chance of being set.
		if (!(requireCaster && (checkTargetsInactive(1) || owner != GameScreen2.game))) {
			if (MathUtils.randomBelow(chance) == 0) Settings.randomOffset = MathUtils.randomRange(min, max);
		}
	}

	private void updateSpawnPhaseB() {
		if (phase == 15) {
			for (int i = 0; i < skillEntries.size(); i++) {
				SkillData entry;
				Unit actor;
				if ((entry = (SkillData) skillEntries.get(i)) != null) {
					if ((actor = Unit.find((int) entry.level, entry.level)) != null) {
						GameScreen2.spawnEffect((short) 24, 0, actor.x, actor.y, actor.orientation, actor.team, (byte) 0, null);
					}
				}
			}
		}
		// Bullets spawn from tick 21, at one per entry every third tick.
		if (phase > 20 && phase % 3 == 0) {
			if (spawnIndex < skillEntries.size()) {
				SkillData entry = (SkillData) skillEntries.get(spawnIndex);
				spawnIndex++;
				Unit actor;
				if (entry != null) {
					if ((actor = Unit.find((int) entry.level, entry.level)) != null) {
						Bullet bullet = new Bullet();
						int startY = super.y;
						if (!checkTargetsInactive(1)) startY = owner.y;
						Bullet aimed;
						(aimed = spawnBullet(actor.x - super.x, actor.y - startY, bullet, super.x, startY, actor.x, actor.y)).target =
						        actor;
						projectiles.add(aimed);
					}
				}
			}
		}
		for (int i = 0; i < projectiles.size(); i++) {
			Bullet bullet;
			(bullet = (Bullet) projectiles.get(i)).step();
			if (bullet.frames == bullet.delay) {
				applyHit(1, bullet.target);
				bullet.dx = 0;
				bullet.dy = 0;
				bullet.x = bullet.target.x;
				bullet.y = bullet.target.y;
			}
			if (bullet.frames > bullet.delay) {
				bullet.target.elevation = MathUtils.randomRange(20, 30);
				if (bullet.frames < bullet.delay + 4) applyHit(-1, bullet.target);
				// A bullet is kept for 8 steps past landing and then removed. The i-- keeps the
				// loop from skipping the next element.
				if (bullet.frames >= bullet.delay + 8) {
					projectiles.remove(bullet);
					i--;
				}
			}
		}
		if (phase >= lifetime) {
			resolveHits();
		}
	}

	private void updatePhaseC() {
		if (phase == 15) {
			for (int i = 0; i < skillEntries.size(); i++) {
				SkillData entry;
				Unit actor;
				if ((entry = (SkillData) skillEntries.get(i)) != null) {
					if ((actor = Unit.find((int) entry.level, entry.level)) != null) {
						GameScreen2.spawnEffect((short) 24, 0, actor.x, actor.y, actor.orientation, actor.team, (byte) 0, null);
					}
				}
			}
		}
		// Every entry that can still be found is hit once at tick 23, after the tick-15 marker
		// effects.
		if (phase == 23) {
			for (int i = 0; i < skillEntries.size(); i++) {
				SkillData entry;
				Unit actor;
				if ((entry = (SkillData) skillEntries.get(i)) != null) {
					if ((actor = Unit.find((int) entry.level, entry.level)) != null) {
						GameScreen2.spawnEffect((short) 11, 0, actor.x, actor.y - actor.height / 2, facing, source);
						applyHit(0, actor);
					}
				}
			}
		}
		if (phase >= lifetime) {
			resolveHits();
		}
	}

	private void updatePhaseD() {
		// There are three hits, at ticks 1, 5 and 10. The caster effect uses variant 2 on the
		// middle hit.
		if (phase == 1 || phase == 5 || phase == 10) {
			int offsetX = 20;
			if (facing == 0) offsetX = -20;
			applyHit(0, target);
			if (!checkTargetsInactive(2)) {
				GameScreen2.spawnEffect((short) 35, 0, target.x, target.y - target.height / 2, facing, source);
			}
			if (!checkTargetsInactive(1)) {
				GameScreen2.spawnEffect((short) 72, phase == 5 ? 2 : 1, super.x + offsetX, owner.y - owner.height / 2,
				        facing, source);
			}
		}
		if (phase >= lifetime) {
			resolveHits();
		}
	}

	private void updateBulletsFlat() {
		for (int i = 0; i < projectiles.size(); i++) {
			Bullet bullet;
			(bullet = (Bullet) projectiles.get(i)).step();
			// Bullets are removed as soon as they reach their last step. The i-- compensates for
			// the shifted index.
			if (bullet.frames >= bullet.delay) {
				GameScreen2.spawnEffect((short) 93, 0, bullet.x, bullet.y, facing, source);
				GameScreen2.spawnEffect((short) 8, 0, bullet.x, bullet.y, facing, source);
				projectiles.remove(bullet);
				i--;
			}
		}
		// Two bullets are fired on each of ticks 3 and 11, each with a random variant.
		if ((phase == 3 || phase == 11)) {
			if (!checkTargetsInactive(2)) {
				for (int i = 0; i < 2; i++) {
					Bullet shot = new Bullet(super.x, super.y);
					Bullet aimed;
					(aimed = aimAt(target.x - super.x, target.y - target.height / 2 - super.y, shot))
					        .power = MathUtils.randomBelow(3);
					aimed.frame = facing;
					projectiles.add(aimed);
				}
			}
		}
		// The skill waits past duration until every bullet has landed.
		if (phase >= lifetime) {
			if (projectiles.size() == 0) {
				resolveHits();
			}
		}
	}

	private void updateBulletsWithSparks() {
		for (int i = 0; i < projectiles.size(); i++) {
			Bullet bullet;
			(bullet = (Bullet) projectiles.get(i)).step();
			if (bullet.frames >= bullet.delay) {
				GameScreen2.spawnEffect((short) 8, 0, bullet.x, bullet.y, facing, source);
				GameScreen2.spawnEffect((short) 108, 4, bullet.x, bullet.y, facing, source);
				projectiles.remove(bullet);
				i--;
			} else {
				if (super.typeId == 135) {
					Particle particle = new Particle(bullet.x, bullet.y);
					effects.add(particle);
				}
			}
		}
		// Trail particles live for 4 ticks.
		for (int i = 0; i < effects.size(); i++) {
			Particle particle = (Particle) effects.get(i);
			particle.age++;
			if (particle.age >= 4) {
				effects.remove(particle);
				i--;
			}
		}
		// raise the caster, hold, then lower again
		if (phase >= 10 && phase <= 13) {
			if (!checkTargetsInactive(1)) {
				owner.elevation = (phase - 9) << 3;
			}
		}
		// The height is held at 32 for ticks 14 to 16.
		if (phase >= 14 && phase <= 16) {
			if (!checkTargetsInactive(1)) {
				owner.elevation = 4 << 3;
			}
		}
		// The height then falls again: ticks 17 to 20 give 24, 16, 8 and 0.
		if (phase >= 17 && phase <= 20) {
			if (!checkTargetsInactive(1)) {
				owner.elevation = (5 - (phase - 15)) << 3;
			}
		}
		if ((phase == 3 || phase == 6)) {
			if (!checkTargetsInactive(2)) {
				for (int i = 0; i < 2; i++) {
					Bullet shot = new Bullet(super.x, super.y);
					Bullet aimed;
					(aimed = aimAt(target.x - super.x, target.y - target.height / 2 - super.y, shot))
					        .power = MathUtils.randomBelow(3);
					aimed.frame = facing;
					if (super.typeId == 135) {
						aimed.lives = 1;
					}
					projectiles.add(aimed);
				}
			}
		}
		// This shot starts from the raised caster height, posY minus elevation. It must therefore
		// run while elevation is at its peak of 32.
		if (phase == 15) {
			if (!checkTargetsInactive(3)) {
				Bullet shot = new Bullet(super.x, super.y);
				Bullet aimed;
				(aimed = spawnBullet(target.x - super.x,
				        target.y - target.height / 2 - (super.y - owner.elevation), shot, super.x,
				        super.y - owner.elevation, target.x, target.y - target.height / 2)).lives = 1;
				aimed.power = MathUtils.randomBelow(4);
				aimed.frame = facing;
				projectiles.add(aimed);
			}
		}
		// The skill only ends once every bullet has landed. Elevation is reset here in case the
		// skill outlasts the descent.
		if (phase >= lifetime) {
			if (projectiles.size() == 0) {
				if (!checkTargetsInactive(1)) {
					owner.elevation = 0;
				}
				resolveHits();
			}
		}
	}

	private void updateAnimOne() {
		// The caster is visible on ticks 5 to 10 and from 16 on. It is hidden on ticks 0 to 4 and
		// 11 to 15, covering both teleports.
		if (phase > 4 && (phase < 11 || phase > 15)) {
			if (!checkTargetsInactive(1)) {
				owner.hidden = false;
			}
		} else {
			if (!checkTargetsInactive(1)) {
				owner.hidden = true;
			}
		}
		if (phase == 2) { // teleport
			if (!checkTargetsInactive(3)) {
				// The caster stands 20 units from the target on the side it faces from.
				int standX = target.x - 20;
				if (facing == 0) {
					standX = target.x + 20;
				}
				owner.x = standX;
				owner.y = target.y;
			}
		}
		if (phase == 12) { // teleport back
			if (!checkTargetsInactive(1)) {
				owner.x = super.x;
				owner.y = super.y;
			}
		}
		if (target != null) {
			if (target.height > 0) {
				if (phase == 6 || phase == 9) {
					if (!checkTargetsInactive(2)) {
						GameScreen2.spawnEffect((short) 1, 0,
						        target.x + (MathUtils.randomNonZero(15)),
						        target.y
						                - (MathUtils.randomRange(0,
						                        (target.height / 4 * 3))),
						        facing, source);
						GameScreen2.spawnEffect((short) 93, 2,
						        target.x + (MathUtils.randomNonZero(15)),
						        target.y
						                - (MathUtils.randomRange(0,
						                        (target.height / 4 * 3))),
						        facing, source);
					}
				}
			}
		}
		if (phase >= lifetime) {
			if (!checkTargetsInactive(1)) {
				owner.x = super.x;
				owner.y = super.y;
			}
			resolveHits();
		}
	}

	private void updateAnimTwo() {
		// The caster is visible on ticks 5 to 7, 14 to 18 and from 20 on. It is hidden around the
		// teleports at 2, 12 and 19.
		if (phase > 4 && (phase < 8 || phase > 13 && phase != 19)) {
			if (!checkTargetsInactive(1)) {
				owner.hidden = false;
			}
		} else {
			if (!checkTargetsInactive(1)) {
				owner.hidden = true;
			}
		}
		if (phase == 2) { // teleport
			if (!checkTargetsInactive(3)) {
				int standX = target.x - 20;
				if (facing == 0) {
					standX = target.x + 20;
				}
				owner.x = standX;
				owner.y = target.y;
				owner.facing = facing;
			}
		}
		// The second teleport puts the caster on the far side of the target, facing back.
		if (phase == 12) { // teleport
			if (!checkTargetsInactive(3)) {
				int standX = target.x + 20;
				if (facing == 0) {
					standX = target.x - 20;
				}
				owner.x = standX;
				owner.y = target.y;
				owner.facing = (short) ((facing == 0) ? 2 : 0);
			}
		}
		if (phase == 19) { // teleport back
			if (!checkTargetsInactive(1)) {
				owner.x = super.x;
				owner.y = super.y;
				owner.facing = facing;
			}
		}
		if (target != null) {
			if (target.height > 0) {
				if (phase == 4 || phase == 6 || phase == 14 || phase == 16) {
					if (!checkTargetsInactive(3)) {
						if (owner.height > 0) {
							int offsetX = 25;
							if (owner.facing == 0) {
								offsetX = -25;
							}
							GameScreen2.spawnEffect(
							        (short) 36,
							        0,
							        owner.x + offsetX,
							        owner.y - owner.elevation
							                - ((owner.height / 3) << 1) + 10, facing, source);
						}
						if (super.typeId == 137) {
							GameScreen2.spawnEffect((short) 1, 0,
							        target.x + (MathUtils.randomNonZero(15)),
							        target.y
							                - (MathUtils.randomRange(0,
							                        (target.height / 4 * 3))),
							        facing, source);
						} else {
							GameScreen2.spawnEffect((short) 4, 0,
							        target.x + (MathUtils.randomNonZero(15)),
							        target.y
							                - (MathUtils.randomRange(0,
							                        (target.height / 4 * 3)))
							                - 10, facing, source);
							// The GameScreen2 offset is rolled only for skills other than 137.
							setRandomOffset(5, 5, 10, true);
						}
					}
				}
			}
		}
		if (phase >= lifetime) {
			if (!checkTargetsInactive(1)) {
				owner.x = super.x;
				owner.y = super.y;
				owner.facing = facing;
				owner.hidden = false;
			}
			resolveHits();
		}
	}

	private void updatePhaseI() {
		if (phase == 1) {
			if (!checkTargetsInactive(1)) {
				// This hits every team-0 actor within 60 units of the caster's current position,
				// once, on tick 1.
				for (int i = 0; i < GameScreen2.players.size(); i++) {
					Unit actor;
					if (((actor = (Unit) GameScreen2.players.get(i)).team == 0
					        && Unit.distanceBetween(actor.x, actor.y, owner.x,
					                owner.y) <= 60)) {
						applyHit(-1, actor);
						GameScreen2.spawnEffect((short) 3, 0, actor.x, actor.y - (actor.height / 2), facing, source);
					}
				}
			}
		}
		if (phase >= lifetime) {
			resolveHits();
		}
	}

	private void updateAttackA() {
		if (phase >= lifetime) {
			resolveHits();
			return;
		}
		// The start point is pushed 30 units ahead along facing and 6 up before the fixed
		// velocities are chosen. This way the direction is measured from the shifted point.
		if (phase == 15) {
			super.targetX = target.x;
			targetY = target.y - target.height / 2;
			super.y -= 6;
			if (facing == 0) {
				super.x -= 30;
			} else {
				super.x += 30;
			}
			if (super.targetX > super.x) {
				velocityX = 12;
			} else {
				velocityX = -12;
			}
			if (targetY > super.y) {
				velocityY = 2;
			} else {
				velocityY = -2;
			}
			faceTarget();
			GameScreen2.spawnEffect((short) 57, 0, super.x, super.y, facing, source);
			setRandomOffset(5, 5, 10, true);
		}
		if (phase > 15 && phase < lifetime && super.typeId == 225) {
			if (!GameState.lowGraphics) {
				GameScreen2.spawnEffect((short) 140, 0, super.x, super.y + 40, facing, source);
			}
		}
		// Skill 225 hits at duration-16 and every other skill hits at duration-10. The && binds
		// before the ||.
		if (super.typeId != 225 && phase == lifetime - 10 || super.typeId == 225 && phase == lifetime - 16) {
			applyHit(2, target);
			if (!checkTargetsInactive(2)) {
				GameScreen2.spawnEffect((short) 4, 2, target.x + (MathUtils.randomNonZero(12)),
				        target.y - target.height / 2 + (MathUtils.randomNonZero(12)), facing, source);
				GameScreen2.spawnEffect((short) 108, 7, target.x, target.y - target.height / 2, facing, source);
			}
		}
	}

	private void updateAttackB() {
		if (phase >= lifetime) {
			owner.hidden = false;
			resolveHits();
			return;
		}
		if (phase == 15) {
			super.targetX = target.x;
			targetY = target.y - target.height / 2;
			super.y -= 6;
			if (facing == 0) {
				super.x -= 30;
			} else {
				super.x += 30;
			}
			if (super.targetX > super.x) {
				velocityX = 12;
			} else {
				velocityX = -12;
			}
			if (targetY > super.y) {
				velocityY = 2;
			} else {
				velocityY = -2;
			}
			faceTarget();
			GameScreen2.spawnEffect((short) 168, 2, super.x, super.y, facing, source);
			setRandomOffset(5, 5, 10, true);
		}
		if (phase > 15 && phase < lifetime) {
			if (!GameState.lowGraphics) {
				GameScreen2.spawnEffect((short) 167, 0, super.x, super.y + 40, facing, source);
			}
		}
		// There are two hits, at duration-16 and duration-10. Both fall after the dash set up at
		// tick 15 only if duration is at least 32.
		if (phase == lifetime - 10 || phase == lifetime - 16) {
			applyHit(2, target);
			if (!checkTargetsInactive(2)) {
				GameScreen2.spawnEffect((short) 4, 2, target.x + (MathUtils.randomNonZero(12)),
				        target.y - target.height / 2 + (MathUtils.randomNonZero(12)), facing, source);
				GameScreen2.spawnEffect((short) 108, 7, target.x, target.y - target.height / 2, facing, source);
			}
		}
		// steer the first projectile towards its destination, speed capped at 4
		if (phase > 2 && phase < 6) {
			Bullet lead = (Bullet) projectiles.get(0);
			if (lead.x < lead.left) {
				if (lead.dx < 4) {
					lead.dx++;
				}
			} else {
				if (lead.dx > -4) {
					lead.dx--;
				}
			}
			if (lead.y < lead.top) {
				if (lead.dy < 4) {
					lead.dy++;
				}
			} else {
				if (lead.dy > -4) {
					lead.dy--;
				}
			}
			int distX = lead.left - lead.x;
			int distY = lead.top - lead.y;
			// Once the bullet is within lead.lives on both axes, it stops instead of moving.
			if (!(MathUtils.abs(distX) < lead.lives && MathUtils.abs(distY) < lead.lives)) {
				lead.x += lead.dx;
				lead.y += lead.dy;
			} else {
				lead.dx = 0;
				lead.dy = 0;
			}
		}
		// The caster is hidden for ticks 3 to 14 and shown again from tick 15, when the dash
		// starts.
		if (phase > 2 && phase < 15) {
			owner.hidden = true;
			return;
		}
		owner.hidden = false;
	}

	private void updateCloudTrail() {
		// A new cloud is added every 12 ticks from tick 24 on, 15 units along direction from the
		// caster.
		if (phase > 12 && phase % 12 == 0) {
			Particle particle;
			(particle = new Particle()).offsetX = direction * 15;
			if (!checkTargetsInactive(1)) {
				particle.y = owner.y;
				particle.x = owner.x + particle.offsetX;
			} else {
				particle.y = super.y;
				particle.x = super.x + particle.offsetX;
			}
			projectiles.add(particle);
		}
		for (int i = 0; i < projectiles.size(); i++) {
			Particle particle;
			(particle = (Particle) projectiles.get(i)).update();
			// After age 6, a cloud gains one fade per tick and is removed after the third.
			if (particle.age > 6) {
				particle.fadeCount++;
			}
			if (particle.fadeCount >= 3) {
				projectiles.remove(particle);
				i--;
			}
		}
		// This skill ends by elapsed game time against lifetime, not by tick and duration.
		if (GameState.currentTime - startTime >= lifetime) {
			resolveHits();
		}
	}

	private void updateBossCycle() {
		// The whole routine runs only while the caster, ranked by checkTargetsInactive(3), is
		// still active and tick is below duration. Otherwise the caster is shown again and the
		// hits are resolved at once.
		if (phase < lifetime && !checkTargetsInactive(3)) {
			// The first test is always true, so the caster is hidden only at ticks 10, 11, 20, 21,
			// 30 and 31. Those are the ticks where it is moved beside the target.
			if (phase % 10 <= 9 && phase % 10 > 1 || phase <= 5 || phase >= 35) {
				owner.hidden = false;
			} else {
				owner.hidden = true;
			}
			// Tick 10 keeps the current direction. Ticks 20 and 30 flip facing first, so the
			// caster lands on the opposite side of the target, 30 units away, each time.
			if (phase == 10 || phase == 20 || phase == 30) {
				if (phase > 10) {
					toggleFacing();
					direction = -1;
					if (facing == 2) {
						direction = 1;
					}
					owner.facing = facing;
				}
				owner.x = target.x - direction * 30;
				owner.y = target.y;
			}
			if (phase < 40 && phase >= 10) {
				// This gives two strikes per ten-tick cycle, at ticks 12, 17, 22, 27, 32 and 37.
				// Each strike applies a hit.
				if (phase % 10 == 2 || phase % 10 == 7) {
					setRandomOffset(5, 5, 10, true);
					GameScreen2.spawnEffect(
					        (short) 36,
					        0,
					        owner.x + direction * 25,
					        owner.y - owner.elevation
					                - ((owner.height / 3) << 1) + 10, facing, source);
					GameScreen2.spawnEffect(
					        (short) 25,
					        0,
					        target.x - (direction * 5),
					        target.y - target.height / 2 + (MathUtils.randomNonZero(10)),
					        facing, source);
					applyHit(0, target);
				}
			}
			// At tick 42 the caster is hidden and returned to posX/posY. Facing and direction are
			// flipped once more.
			if (phase == 42) {
				owner.hidden = true;
				toggleFacing();
				direction = -1;
				if (facing == 2) {
					direction = 1;
				}
				owner.facing = facing;
				owner.x = super.x;
				owner.y = super.y;
			}
		} else {
			if (!checkTargetsInactive(1)) {
				owner.hidden = false;
			}
			resolveHits();
		}
	}


    private int[][] positions;
    private int effectStartX;
    private int[][] impactOffsets;
    private int[][] targetOffsets;
    /**
     * Array and list fields are read without null checks, so every draw and update method assumes
     * the setup for the active skill has filled them.
     */
    private Animation[] animations;
    private short[] frameSequence;
    private int effectAnchorX;
    private int effectAnchorY;
    private int[] parameters;
    private int phase;

    // Caster blinks around the target and strikes it several times.
    private void updateComboAttack() {
        // Runs only while frame is below duration and state 3 is not set; otherwise the caster is
        // hidden unless state 1 is set, and the stage finishes.
        if (phase < lifetime && !checkTargetsInactive(3)) {
            // The caster is hidden on frames 0 to 5, from 25 on, and on any frame whose last digit
            // is 2 to 9, so between 6 and 24 it shows only on frames ending in 0 or 1 (10, 11, 20,
            // 21).
            if (phase % 10 <= 9 && phase % 10 > 1 || phase <= 5 || phase >= 25) {
                owner.visible = false;
            } else {
                owner.visible = true;
            }
            // Frames 1, 10 and 20 re-place the caster 30 units behind the target on the side it
            // faces: facing 2 gives direction 1, so caster.x becomes target.x - 30.
            if (phase == 1 || phase == 10 || phase == 20) {
                faceTarget();
                direction = -1;
                if (facing == 2) {
                    direction = 1;
                }
                owner.facing = facing;
                owner.x = target.x - direction * 30;
                owner.y = target.y;
            }
            // Strikes land on frames 2, 7, 12, 17 and 22, so five hits in all, each calling
            // applyHit once.
            if (phase < 24 && (phase % 10 == 2 || phase % 10 == 7)) {
                // Effect 108 appears on every strike for skill 187, and otherwise only on frames
                // 2, 12 and 22.
                if (phase % 10 == 2 || super.typeId == 187) {
                    GameScreen2.spawnEffect((short) 108, 7, target.x - direction * 5, target.y - target.height / 2 + MathUtils.randomBelow(10), facing, source);
                }
                setRandomOffset(5, 5, 10, true);
                // The y value (caster.height / 3 << 1) is two thirds of the height: a height of 60
                // gives 40, so the effect sits at caster.y - altitude - 40 + 10.
                GameScreen2.spawnEffect((short) 36, 0, owner.x + direction * 25, owner.y - owner.altitude - (owner.height / 3 << 1) + 10, facing, source);
                int hitVariant = 0;
                if (super.typeId == 187) {
                    hitVariant = 4;
                }
                GameScreen2.spawnEffect((short) 25, hitVariant, target.x - direction * 5, target.y - target.height / 2 + MathUtils.randomBelow(10), facing, source);
                if (super.typeId == 187) {
                    GameScreen2.spawnEffect((short) 119, 2, owner.x + direction * 25, owner.y - owner.height / 2 + 2, (byte) owner.facing, source);
                }
                applyHit(0, target);
            }
            // Frame 22 makes the caster visible and puts it back at the stage origin, the same
            // frame as the last strike. The blink test hides it again from frame 23 on.
            if (phase == 22) {
                owner.visible = true;
                faceTarget();
                direction = -1;
                if (facing == 2) {
                    direction = 1;
                }
                owner.facing = facing;
                owner.x = super.x;
                owner.y = super.y;
            }
            return;
        }
        if (!checkTargetsInactive(1)) {
            owner.visible = false;
        }
        resolveHits();
    }

    // Target is lifted into the air, struck there and slammed back down.
    private void updateLaunchAttack() {
        // The whole lift runs inside this frame window. Ending early through state 3 skips the
        // cleanup below, which also checks state 3.
        if (phase < lifetime && !checkTargetsInactive(3)) {
            if (phase == 10) {
                owner.x = target.x - direction * 30;
                owner.y = target.y;
            }
            if (phase == 12 || phase == 17) {
                if (super.typeId == 177) {
                    GameScreen2.spawnEffect((short) 19, 0, owner.x + direction * 25, owner.y - owner.altitude - (owner.height / 3 << 1) + 10, facing, source);
                    GameScreen2.spawnEffect((short) 108, 1, owner.x + direction * 25, owner.y - owner.altitude - (owner.height / 3 << 1) + 10, facing, source);
                } else {
                    GameScreen2.spawnEffect((short) 36, 0, owner.x + direction * 25, owner.y - owner.altitude - (owner.height / 3 << 1) + 10, facing, source);
                }
                GameScreen2.spawnEffect((short) 25, 0, target.x - direction * 5, target.y - target.height / 2 + MathUtils.randomBelow(10), facing, source);
            }
            if (phase == 20) {
                // Frame 20 starts the rise at velocity 35. The velocity then drops by 5 each frame
                // to 0, so liftHeight grows by 35, 30, 25 and so on over frames 20 to 27.
                velocity = 35;
                owner.visible = true;
            }
            if (phase >= 20 && phase <= 27) {
                // target.altitude takes liftHeight before the increment, so the target trails the
                // computed height by one frame.
                target.altitude = liftHeight;
                liftHeight += velocity;
                if (velocity > 0) {
                    velocity -= 5;
                }
                applyHit(-1, target);
            }
            if (phase == 25) {
                owner.visible = false;
            }
            // On frame 23 the caster jumps to altitude 105 beside the target, and effect 30 runs
            // with a length of 400.
            if (phase == 23) {
                owner.altitude = 105;
                faceTarget();
                direction = -1;
                if (facing == 2) {
                    direction = 1;
                }
                owner.facing = facing;
                owner.x = target.x - direction * 30;
                GameScreen2.spawnEffect((short) 30, 0, owner.x - direction * 5, owner.y - owner.height / 2 - owner.altitude, 400, facing, source);
            }
            // Frames 23 to 40 hold the caster at 105. From 27 on the target is also pinned at 105,
            // overriding the rise above.
            if (phase >= 23 && phase <= 40) {
                owner.altitude = 105;
                // On frame 27 both the rise block and this block run. This one runs later, so 105
                // wins.
                if (phase >= 27) {
                    target.altitude = 105;
                }
                applyHit(-1, target);
            }
            // Frame 40 is the slam: the impact triggers, and the fall starts from height 120 at
            // velocity 10.
            if (phase == 40) {
                setRandomOffset(5, 5, 10, true);
                if (super.typeId == 177) {
                    GameScreen2.spawnEffect((short) 19, 0, owner.x + direction * 25, owner.y - owner.altitude - (owner.height / 3 << 1) + 10, facing, source);
                    GameScreen2.spawnEffect((short) 108, 1, owner.x + direction * 25, owner.y - owner.altitude - (owner.height / 3 << 1) + 10, facing, source);
                } else {
                    GameScreen2.spawnEffect((short) 36, 0, owner.x + direction * 25, owner.y - owner.altitude - (owner.height / 3 << 1) + 10, facing, source);
                    GameScreen2.spawnEffect((short) 35, 0, target.x - direction * 5, target.y - target.altitude - target.height / 2, facing, source);
                }
                velocity = 10;
                liftHeight = 120;
            }
            // During the fall, height drops by 10, 15, 20, 25, 30 and 35 over frames 41 to 46, a
            // total of 135. The clamp keeps the altitude at 0 or above.
            if (phase >= 41 && phase <= 46) {
                liftHeight -= velocity;
                target.altitude = liftHeight;
                velocity += 5;
                if (target.altitude < 0) {
                    target.altitude = 0;
                }
                // Knockback is kept up every fall frame and only cleared after frame 47, or in the
                // cleanup when the stage ends.
                target.knockbackX = direction * 15;
                owner.refresh();
            }
            if (phase > 47) {
                target.knockbackX = 0;
            }
            return;
        }
        if (!checkTargetsInactive(3)) {
            owner.visible = false;
            target.knockbackX = 0;
        }
        resolveHits();
    }

    // Three strikes on frames 7, 10 and 13.
    private void updateTripleStrike() {
        if (phase < lifetime && !checkTargetsInactive(3)) {
            // The caster is placed once on frame 1 and does not follow the target after that.
            if (phase == 1) {
                owner.x = target.x - direction * 30;
                owner.y = target.y;
            }
            if (phase == 7 || phase == 10 || phase == 13) {
                applyHit(0, target);
                int effectVariant = 1;
                // Variant 1 is used only for skill 218 on frames 7 and 13; the frame-10 strike and
                // all other skills use variant 0.
                if (super.typeId != 218 || phase == 10) {
                    effectVariant = 0;
                }
                GameScreen2.spawnEffect((short) 36, effectVariant, owner.x + direction * 25, owner.y - owner.altitude - (owner.height / 3 << 1) + 10, facing, source);
                int hitVariant = 0;
                if (super.typeId == 186) {
                    hitVariant = 4;
                }
                GameScreen2.spawnEffect((short) 25, hitVariant, target.x - direction * 5, target.y - target.height / 2 + MathUtils.randomBelow(10), facing, source);
                // Frame 10 is the middle strike and adds the extra effects for each skill.
                if (phase == 10) {
                    GameScreen2.spawnEffect((short) 108, 7, owner.x + direction * 25, owner.y - owner.altitude - (owner.height / 3 << 1) + 10, facing, source);
                    if (super.typeId == 186) {
                        GameScreen2.spawnEffect((short) 119, 1, owner.x + direction * 25, owner.y - owner.height / 2 + 2, facing, source);
                    }
                    if (super.typeId == 218) {
                        GameScreen2.spawnEffect((short) 119, 4, owner.x + direction * 20, owner.y - owner.height / 2 + 2, facing, source);
                    }
                }
            }
            return;
        }
        if (!checkTargetsInactive(3)) {
            owner.visible = false;
            target.knockbackX = 0;
        }
        resolveHits();
    }

    private void drawCasterBursts(GfxContext graphics) {
        if (phase >= 15 && phase <= 20) {
            // Frames 15 to 20 give sprite frames 1 to 3, since (frame - 11) / 3 turns 15 into 1
            // and 20 into 3. Frames 25 to 30 give frames 0 to 1, drawn 10 units lower.
            sprite.drawFrame((phase - 11) / 3, owner.x + effectAnchorX, owner.y + effectAnchorY, facing, 3, graphics);
            return;
        }
        if (phase >= 25 && phase <= 30) {
            sprite.drawFrame((phase - 25) / 3, owner.x + effectAnchorX, owner.y + effectAnchorY + 10, facing, 3, graphics);
        }
    }

    private void drawImpact(GfxContext graphics) {
        if (phase > 10 && phase < 18) {
            int drawX = super.x + impactOffsets[1][0];
            int drawY = super.y + impactOffsets[1][1];
            int spriteFrame = 1;
            // Frames 11 and 12 use impact offset 0 and sprite 0. Frames 13 to 17 use offset 1 and
            // sprite 1.
            if (phase < 13) {
                drawX = super.x + impactOffsets[0][0];
                drawY = super.y + impactOffsets[0][1];
                spriteFrame = 0;
            }
            sprite.drawFrame(spriteFrame, drawX, drawY, facing, 3, graphics);
        }
    }

    private void drawSlideWithParticles(GfxContext graphics) {
        if (phase < lifetime) {
            int drawX = effectStartX;
            // Sprite frames 0 and 1 run for frames up to 3, then hold at 2 until frame 16. After
            // 16 they count down as 22 - frame, so frame 20 gives 2.
            int spriteFrame = phase / 2;
            if (phase > 16) {
                spriteFrame = 22 - phase;
                if (phase > 20) {
                    // The slide steps forward by stepDistance on frames 19 and 20 and by twice
                    // that from frame 21. Frames 10 to 12 also show a single step.
                    drawX = effectStartX + (stepDistance << 1);
                } else if (phase > 18) {
                    drawX = effectStartX + stepDistance;
                }
            } else if (phase >= 4) {
                spriteFrame = 2;
            }
            // This variant never shows sprite frame 2 and uses frame 3 in its place. That covers
            // the hold between frames 4 and 16 and frame 20 on the way back.
            if (spriteFrame == 2) {
                spriteFrame = 3;
            }
            if (phase >= 10 && phase <= 12) {
                drawX = effectStartX + stepDistance;
            }
            sprite.drawFrame(spriteFrame, drawX, super.y, facing, 3, graphics);
        }
        for (int i = 0; i < projectiles.size(); i++) {
            Particle particle = (Particle) projectiles.get(i);
            sprite2.drawFrame(0, particle.x, particle.y, facing, 3, graphics);
        }
        for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            sprite3.drawFrame(particle.age % sprite3.frameCount, particle.x, particle.y, facing, 3, graphics);
        }
    }

    private void drawSlide(GfxContext graphics) {
        if (phase < lifetime) {
            int drawX = super.x;
            int spriteFrame = phase / 2;
            if (phase > 16) {
                spriteFrame = 22 - phase;
                if (phase > 20) {
                    drawX = super.x + (stepDistance << 1);
                } else if (phase > 18) {
                    drawX = super.x + stepDistance;
                }
            } else if (phase >= 4) {
                spriteFrame = 2;
            }
            if (phase >= 10 && phase <= 12) {
                drawX = super.x + stepDistance;
            }
            sprite.drawFrame(spriteFrame, drawX, super.y, facing, 3, graphics);
        }
        for (int i = 0; i < projectiles.size(); i++) {
            Particle particle = (Particle) projectiles.get(i);
            drawSpriteAt(graphics, sprite2, particle.frameOffset, particle.x, particle.y);
        }
    }

    // Draws a layered beam from the anchor point to each projectile.
    private void drawBeam(GfxContext graphics) {
        int offsetY = 0;
        // Extension is 0 before frame 28, 5 on frame 28 (with the bar raised by 6), and 10 after.
        // This lengthens the beam behind the anchor.
        int extension = 5;
        if (phase == 28) {
            offsetY = -6;
        } else if (phase > 28) {
            offsetY = 0;
            extension = 10;
        } else {
            extension = 0;
        }
        for (int i = 0; i < projectiles.size(); i++) {
            Particle particle = (Particle) projectiles.get(i);
            // Facing 2 draws the beam from the anchor rightward to the particle. Any other facing
            // draws it leftward, starting at anchor minus the distance.
            if (facing == 2) {
                // Three nested bars are drawn, 14, 12 and 8 high, each centred on effectAnchorY
                // and drawn over the last, giving a layered beam.
                graphics.setColor(-820712);
                graphics.fillRect(effectAnchorX - extension, effectAnchorY - 7, MathUtils.abs(particle.x - effectAnchorX) + extension, 14);
                graphics.setColor(-791797);
                graphics.fillRect(effectAnchorX - extension, effectAnchorY - 6, MathUtils.abs(particle.x - effectAnchorX) + extension, 12);
                graphics.setColor(-131587);
                graphics.fillRect(effectAnchorX - extension, effectAnchorY - 4, MathUtils.abs(particle.x - effectAnchorX) + extension, 8);
            } else {
                graphics.setColor(-820712);
                graphics.fillRect(effectAnchorX - MathUtils.abs(particle.x - effectAnchorX), effectAnchorY - 7, MathUtils.abs(particle.x - effectAnchorX) + extension, 14);
                graphics.setColor(-791797);
                graphics.fillRect(effectAnchorX - MathUtils.abs(particle.x - effectAnchorX), effectAnchorY - 6, MathUtils.abs(particle.x - effectAnchorX) + extension, 12);
                graphics.setColor(-131587);
                graphics.fillRect(effectAnchorX - MathUtils.abs(particle.x - effectAnchorX), effectAnchorY - 4, MathUtils.abs(particle.x - effectAnchorX) + extension, 8);
            }
            sprite4.drawFrame(0, particle.x, particle.y, facing, 3, graphics);
        }
        if (phase > 8 && phase < 42) {
            if (facing == 2) {
                // For facing 2 the body sprite's offset flips so it shifts the other way.
                extension = -extension;
            }
            int spriteFrame = 0;
            if (phase < 16) {
                spriteFrame = 2;
            } else if (phase == 16 || phase == 17) {
                spriteFrame = 1;
            }
            sprite2.drawFrame(spriteFrame, super.x + extension, super.y + 38 + offsetY, facing, 33, graphics);
        }
        if (phase >= 18 && phase <= 20) {
            sprite3.drawFrame(phase % sprite3.frameCount, effectAnchorX, effectAnchorY, facing, 3, graphics);
        }
        if (phase < 12) {
            // Frames 2 to 9 alternate between sprite frames 1 and 2 every two frames. Frames 0, 1,
            // 10 and 11 show frame 0.
            int spriteFrame = 1 + phase / 2 % 2;
            if (phase < 2 || phase > 9) {
                spriteFrame = 0;
            }
            sprite.drawFrame(spriteFrame, super.x, super.y, facing, 17, graphics);
        }
        if (phase > 40) {
            int spriteFrame = 1 + phase / 2 % 2;
            if (phase > 46) {
                spriteFrame = 0;
            }
            sprite.drawFrame(spriteFrame, super.x, super.y, facing, 17, graphics);
        }
    }

    private void drawEffectList(GfxContext graphics) {
        for (int i = 0; i < effects.size(); i++) {
            Particle projectile;
            // An effect in its first three frames plays sprite3 backward, going 2, 1, 0. After
            // that the caster's current pose is drawn at the effect's position.
            if ((projectile = (Particle) effects.get(i)).frame < 3) {
                sprite3.drawFrame(2 - projectile.frame, projectile.x, projectile.y, facing, 33, graphics);
            } else {
                owner.drawAt(graphics, projectile.x, projectile.y, owner.currentFrame, owner.facing, true);
            }
            int offsetX = -20;
            if (facing == 2) {
                offsetX = 20;
            }
            if (phase > 20) {
                sprite.drawFrame(phase / frameDelay % sprite.frameCount, projectile.x + offsetX, projectile.y - owner.height / 2, facing, 3, graphics);
            }
        }
        if (phase > 20) {
            sprite.drawFrame(phase / frameDelay % sprite.frameCount, super.x, super.y, facing, 3, graphics);
        }
    }

    private void drawStrikeSequence(GfxContext graphics) {
        if (owner != null) {
            if (phase == 1) {
                sprite2.drawFrame(0, super.x, super.y + owner.height / 2, facing, 33, graphics);
            }
            if (phase >= 9 && phase <= 11 || phase > 25 && phase < 33) {
                int offsetX = 16;
                if (facing == 0) {
                    offsetX = -16;
                }
                sprite.drawFrame(2, owner.x + offsetX, owner.y - owner.height / 2 + 2, facing, 3, graphics);
            }
        }
        if (phase >= 12 && phase <= 15) {
            sprite2.drawFrame((phase - 12) / 2, super.x, super.y, facing, 3, graphics);
        }
        if (phase >= 17 && phase <= 20) {
            sprite3.drawFrame((phase - 17) / 2, super.x, super.y, facing, 3, graphics);
        }
        for (int i = 0; i < projectiles.size(); i++) {
            Particle projectile = (Particle) projectiles.get(i);
            sprite2.drawFrame(projectile.frame / 2, projectile.x, projectile.y, facing, 33, graphics);
        }
    }

    private void drawQuickStrikeSequence(GfxContext graphics) {
        if (owner != null && (phase >= 2 && phase <= 3 || phase > 16 && phase < 22)) {
            int offsetX = 16;
            if (facing == 0) {
                offsetX = -16;
            }
            sprite.drawFrame(2, owner.x + offsetX, owner.y - owner.height / 2 + 2 - owner.altitude, facing, 3, graphics);
        }
        if (phase >= 3 && phase <= 6) {
            // (frame - 3) / 2 is 0 to 1 for frames 3 to 6, and likewise (frame - 8) / 2 for frames
            // 8 to 11.
            sprite2.drawFrame((phase - 3) / 2, super.x, super.y, facing, 3, graphics);
        }
        if (phase >= 8 && phase <= 11) {
            sprite3.drawFrame((phase - 8) / 2, super.x, super.y, facing, 3, graphics);
        }
        for (int i = 0; i < projectiles.size(); i++) {
            Particle projectile = (Particle) projectiles.get(i);
            sprite2.drawFrame(projectile.frame / 2, projectile.x, projectile.y, facing, 33, graphics);
        }
        if (super.typeId == 213 || super.typeId == 272) {
            for (int i = 0; i < effects.size(); i++) {
                Particle projectile = (Particle) effects.get(i);
                sprite4.drawFrame(projectile.variant, projectile.x, projectile.y, facing, 33, graphics);
            }
            return;
        }
    }

    private void drawProjectiles(GfxContext graphics) {
        if (phase >= 4 && phase < lifetime) {
            sprite.drawFrame((phase - 4) / frameDelay % sprite.frameCount, super.x - stepDistance, super.y, facing, 3, graphics);
        }
        // Skills 49 and 50 draw only the particle pairs. Skills 220 and 293 use variant sprites
        // and sprite5. All other skills use the default effect drawing.
        if (super.typeId != 49 && super.typeId != 50) {
            if (super.typeId != 220 && super.typeId != 293) {
                if (phase > 1 && phase < lifetime - 1 && sprite2 != null) {
                    sprite2.drawFrame(phase / 2 % sprite2.frameCount, effectAnchorX, effectAnchorY + 5, facing, 33, graphics);
                }
                for (int i = 0; i < effects.size(); i++) {
                    Particle projectile;
                    if ((projectile = (Particle) effects.get(i)).frame == 0) {
                        sprite3.drawFrame(projectile.frame, projectile.x, projectile.y, facing, 3, graphics);
                    } else {
                        sprite4.drawFrame(projectile.frame, projectile.x, projectile.y, facing, 3, graphics);
                    }
                }
                return;
            }
            if (phase > 1 && phase < lifetime - 1 && sprite2 != null) {
                sprite2.drawFrame(phase / 2 % sprite2.frameCount, effectAnchorX, effectAnchorY + 5, facing, 33, graphics);
            }
            for (int i = 0; i < effects.size(); i++) {
                Particle projectile;
                if ((projectile = (Particle) effects.get(i)).frame == 0) {
                    sprite3.drawFrame(projectile.variant, projectile.x + direction * 5, projectile.y + 4, facing, 3, graphics);
                } else if (projectile.variant == 0) {
                    sprite4.drawFrame(projectile.frame, projectile.x, projectile.y, facing, 3, graphics);
                } else {
                    sprite5.drawFrame(projectile.frame, projectile.x, projectile.y, facing, 3, graphics);
                }
            }
            return;
        }
        for (int i = 0; i < projectiles.size(); i++) {
            Particle particle = (Particle) projectiles.get(i);
            if (sprite2 != null) {
                sprite2.drawFrame(particle.age % sprite2.frameCount, particle.x, particle.y, facing, 3, graphics);
            }
            sprite3.drawFrame((particle.age + particle.frameOffset) % sprite3.frameCount, particle.x, particle.y, facing, 3, graphics);
        }
    }

    private void drawCasterAura(GfxContext graphics) {
        int frameCount = 2;
        // This method changes the frameDelay field itself: 4 by default, then 2 after frame 40, so
        // other uses of frameDelay see the new value.
        frameDelay = 4;
        if (phase > 40) {
            frameCount = sprite.frameCount;
            frameDelay = 2;
        }
        sprite.drawFrame(phase / frameDelay % frameCount, owner.x, owner.y - owner.height / 2, facing, 3, graphics);
    }

    private void drawCasterAuraWithParticles(GfxContext graphics) {
        int frameCount = 3;
        if (phase > 20) {
            frameCount = sprite.frameCount;
        }
        sprite.drawFrame(phase / 2 % frameCount, owner.x, owner.y, facing, 3, graphics);
        for (int i = 0; i < projectiles.size(); i++) {
            Particle projectile = (Particle) projectiles.get(i);
            // Each projectile is drawn four times with the orientations 0, 2, 1 and 3 and
            // different draw modes.
            sprite2.drawFrame(projectile.variant + projectile.frame / 3 % 2, projectile.x, projectile.y, 0, 40, graphics);
            sprite2.drawFrame(projectile.variant + projectile.frame / 3 % 2, projectile.x, projectile.y, 2, 36, graphics);
            sprite2.drawFrame(projectile.variant + projectile.frame / 3 % 2, projectile.x, projectile.y, 1, 24, graphics);
            sprite2.drawFrame(projectile.variant + projectile.frame / 3 % 2, projectile.x, projectile.y, 3, 0, graphics);
        }
    }

    /**
     * The hero's own cast online carries no damage until the server's result is handed over
     * (setTargets, Player.applySkill); a result that came first was applied directly.
     */
    private boolean awaitingResult() {
        return owner == GameScreen2.game && Settings.sceneType != 3 && !lead;
    }

    // The server's result for this cast: replaces stored damage records with the matching ones.
    public final void setTargets(ObjectList updates) {
        lead = true;
        if (skillEntries == null) {
            super.setTargets(updates);
            return;
        }
        // Records are matched by code. Only the first matching update is applied, because of
        // the break, and null entries on either side are skipped.
        for (int i = 0; i < skillEntries.size(); i++) {
            SkillData record;
            if ((record = (SkillData) skillEntries.get(i)) != null) {
                for (int j = 0; j < updates.size(); j++) {
                    SkillData update;
                    if ((update = (SkillData) updates.get(j)) != null && record.code == update.code) {
                        if (GameScreen2.debugMode) {
                            // The debug line logs the old damage value before it is overwritten.
                            GameState.chatScreen.appendMessage(Strings.debugSender, "+DAM: ", new StringBuffer().append(record.rangeMin).toString(), (byte) 1, false);
                        }
                        record.rangeMin = update.rangeMin;
                        record.cost = update.cost;
                        // New arrays are sized from update.values. bonusValues and
                        // extraValues are assumed to be at least that long.
                        record.values = new int[update.values.length];
                        record.bonusValues = new int[update.values.length];
                        record.extraValues = new int[update.values.length];
                        for (int k = 0; k < record.values.length; k++) {
                            record.values[k] = update.values[k];
                            record.bonusValues[k] = update.bonusValues[k];
                            record.extraValues[k] = update.extraValues[k];
                        }
                        break;
                    }
                }
            }
        }
    }

    // Applies damage records to their targets; records whose target is gone are removed.
    public static void applyDamage(ObjectList records, Unit attacker, boolean showNumbers) {
        // Removing an entry shifts the later ones down, so i is decremented to avoid skipping the
        // next record.
        for (int i = 0; i < records.size(); i++) {
            SkillData info;
            Unit victim;
            if ((victim = Unit.find((info = (SkillData) records.get(i)).code, info.level)) == null) {
                records.remove(info);
                i--;
            } else if (victim.state != 4) {
                // HP only goes down here: a rangeMax above the current hp is ignored.
                if (info.rangeMax < victim.hp) {
                    victim.hp = info.rangeMax;
                }
                // Effects and deaths are applied only when showNumbers is set, so without it only
                // the hp change happens.
                if (showNumbers) {
                    boolean specialHit = applyEffects(info, victim, attacker, attacker);
                    int style = 15;
                    int shownDamage = info.rangeMin;
                    if (attacker == GameScreen2.game) {
                        style = 13;
                    }
                    // Team 1 attackers show the damage negated, with style 14. This overrides the
                    // player style 13 set above.
                    if (attacker.team == 1) {
                        style = 14;
                        shownDamage = -shownDamage;
                    }
                    if (attacker == GameScreen2.game && GameScreen2.debugMode) {
                        GameState.chatScreen.appendMessage(Strings.debugSender, "+DAM: ", new StringBuffer().append(info.rangeMin).toString(), (byte) 1, false);
                    }
                    // Numbers from other actors are hidden when GameState.isOnline is set, unless
                    // the player is the attacker or the victim.
                    if (attacker == GameScreen2.game || victim == GameScreen2.game || !GameState.isOnline) {
                        // A zero-damage hit always uses style 17 and ignores specialHit.
                        if (info.rangeMin == 0) {
                            GameScreen2.addNumber(shownDamage, info.cost, victim.x, victim.y - victim.height, (byte) 17);
                        } else {
                            if (specialHit) {
                                style = 16;
                            }
                            GameScreen2.addNumber(shownDamage, info.cost, victim.x, victim.y - victim.height, (byte) style);
                        }
                    }
                    // Death is checked even when the number is hidden by the filter above.
                    if (victim.hp <= 0) {
                        victim.die(attacker);
                    }
                }
            }
        }
    }

    // Applies the status effects of a record and spawns their visuals.
    private static boolean applyEffects(SkillData info, Unit victim, Unit attacker, Unit source) {
        // Returns false, and applies nothing, if the record, victim or attacker is null.
        if (info != null && victim != null && attacker != null) {
            boolean specialHit = false;
            for (int i = 0; i < info.values.length; i++) {
                switch (info.values[i]) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 15:
                    case 16:
                    case 17:
                        victim.applyEffect((short) info.values[i], (short) info.extraValues[i]);
                        break;
                    case 12:
                        GameScreen2.addNumber(new StringBuffer(String.valueOf(info.rangeMin)).append(Strings.damageTextSuffix).toString(), victim.x, victim.y - victim.height,
                                (byte) 11);
                        break;
                    case 1010:
                        // Effect 1010 with damage of 1 or less returns false at once, which skips
                        // every effect after it in the list.
                        if (info.rangeMin <= 1) {
                            return false;
                        }
                        GameScreen2.spawnEffect((short) 20, 0, victim.x, victim.y - victim.height / 2, (byte) victim.facing, source);
                        specialHit = true;
                        break;
                    case 1013:
                        GameScreen2.spawnEffect((short) 21, 0, victim.x, victim.y - victim.height / 2, (byte) victim.facing, source);
                        break;
                    case 1014:
                        GameScreen2.spawnEffect((short) 23, 0, victim.x, victim.y - victim.height / 2, attacker.x, attacker.y - attacker.height / 2, (byte) victim.facing, source);
                        break;
                    case 1021:
                    case 1022:
                        // Types 1021 and 1022 share effect 22. 1021 gives variant 1 and 1022 gives
                        // variant 0, and the attacker's direction and team are passed on.
                        GameScreen2.spawnEffect((short) 22, (byte) (info.values[i] == 1021 ? 1 : 0), victim.x, victim.y - victim.height / 2, attacker.direction, attacker.team,
                                (byte) attacker.facing, source);
                        break;
                    default:
                        break;
                }
            }
            return specialHit;
        }
        return false;
    }




    private int screen_x, screen_y;
    
    private void drawShots(GfxContext painter) {

        for (int i = 0; i < projectiles.size(); i++) {
            Bullet bullet;
            bullet = (Bullet)projectiles.get(i);
            sprite.drawFrame(0, bullet.x, bullet.y, 0, 3, painter);
        }

        for (int i = 0; i < effects.size(); i++) {
            Particle particle;
            particle = (Particle)effects.get(i);
            sprite.drawFrame(particle.frame, particle.x, particle.y, 0, 3, painter);
        }

    }

    private void drawMarkers(GfxContext painter) {
        for (int i = 0; i < effects.size(); i++) {
            Particle marker;
            marker = (Particle)effects.get(i);
            // A variant 0 particle takes the secondary sheet only when kind is 0xF4. frame/3 holds
            // each image for three ticks.
            if(marker.variant ==0 && super.typeId == 0xF4)
                sprite2.drawAt((marker.frame/3) % sprite2.frameCount, marker.x, marker.y, facing, 33, painter);
            else
                sprite.drawAt((marker.frame/3) % sprite.frameCount, marker.x, marker.y, facing, 33, painter);
        }        
    }
    
    // Both banner sprites open up from their centre: a third, then half, then the full width.
    private void drawBanner(GfxContext painter) {
        // Nothing is drawn up to phase 20, or while the image is not yet available.
        if(!(phase > 20 && sprite.getImage() != null)) 
            return;
        int y=0;
        int sliceX=0;
        int sliceWidth=0;
        int widthDivisor = 1;

        if(phase < 24){
            widthDivisor = 3;
            sliceWidth = sprite.cellWidth/3;
        } else if(phase < 27){
            widthDivisor = 2;
            sliceWidth = sprite.cellWidth/2;
        } else {
            sliceWidth = sprite.cellWidth;
        }
        // Centres the visible slice in the sheet. With a width of 90 at phase 22, sliceWidth is 30
        // and sliceX is 45 - 15 = 30, so columns 30 to 59 are drawn.
        sliceX = sprite.cellWidth/2 - sliceWidth/2;
        painter.drawRegion(sprite.getImage(), sliceX, y, sliceWidth,
                sprite.cellHeight, 
                0, GameScreen.currentScreen.x + super.x, GameScreen.currentScreen.y + super.y, 3);
        // The second banner reuses widthDivisor from the first block, so both banners widen in step even
        // when their widths differ.
        if(phase < 24) {
            sliceWidth = sprite2.cellWidth/widthDivisor;
        } else if(phase < 27) {
            sliceWidth = sprite2.cellWidth/widthDivisor;
        } else {
            sliceWidth = sprite2.cellWidth;
        }
        sliceX = sprite2.cellWidth/2 - sliceWidth/2;
        painter.drawRegion(sprite2.getImage(), sliceX, y, sliceWidth,
                sprite2.cellHeight, 
                0, GameScreen.currentScreen.x + screen_x, GameScreen.currentScreen.y + screen_y, 3);
    }    

    private void drawHeader(GfxContext painter) {
        if(phase <= limit)
            sprite.drawFrame(0, super.x, super.y, 0, 3, painter);
        for(int i = 0; i < projectiles.size(); i++){
            Particle particle;
            particle =(Particle) projectiles.get(i);
            sprite.drawFrame(particle.frame, particle.x, particle.y, 0, 3, painter);
        }

    }

    private void drawEffects(GfxContext painter) {

            if(mode == 0){

                // spacing<<2 equals spacing*4 and spacing<<3 equals spacing*8, so the four sprites
                // step out at 4, 4, 8 and 12 times spacing.
                sprite.drawAt(4, super.x-(spacing<<2), super.y+14-4-8, facing, 33, painter);
                sprite.drawAt(4, super.x+(spacing<<2), super.y+14-2-8, facing, 33, painter);

                sprite.drawAt(5, super.x+(spacing<<3), super.y+14-8, facing, 33, painter);
                sprite.drawAt(5, super.x+spacing*12, super.y+14+2-8, facing, 33, painter);

            } else if(mode == 1){
                
                sprite.drawAt(2, super.x-spacing*5, super.y-6-24, facing, 33, painter);
                sprite.drawAt(2, super.x+spacing*5, super.y-3-16, facing, 33, painter);

                sprite.drawAt(3, super.x+spacing*15, super.y+2-10, facing, 33, painter);
                sprite.drawAt(3, super.x+spacing*25, super.y+13-10, facing, 33, painter);

            } else if(mode == 2){
                sprite.drawAt(0, super.x-spacing*5, super.y-6-24, facing, 33, painter);
                sprite.drawAt(0, super.x+spacing*5, super.y-3-6-10, facing, 33, painter);

                sprite.drawAt(0, super.x+spacing*15, super.y+2-10, facing, 33, painter);
                sprite.drawAt(0, super.x+spacing*25, super.y+13-10, facing, 33, painter);
            }

            // Each frame is held for two phases: phases 10 and 11 show frame 2, and phases 12 and
            // 13 show frame 3.
            if(phase >= 10 && phase < 14 && !checkTargetsInactive(1))
                sprite2.drawAt(2+(phase-10)/2, owner.anchorX+spacing*20, owner.anchorY-50, facing, 3, painter);
    }    

    private void drawBackLayer(GfxContext painter) {
        // Walking the list from the end paints earlier entries last, so they sit on top.
        for(int i = projectiles.size()-1; i >=0; i--){
            Particle particle;
            particle =(Particle) projectiles.get(i);
            sprite.drawFrame(particle.variant, particle.x, particle.y, facing, 33, painter);
        }
    }

    private void drawCounters(GfxContext painter) {
        int transform = 0;
        // c stays 0 unless the targets are still active and the status is 2.
        if(!checkTargetsInactive(1)){
            if(owner.status == 2)
                transform = 2;
        }
        // The secondary sheet is shown only for phases 0 to 5, at one frame per two phases.
        if(phase < 6) sprite2.drawAt((phase/2) % sprite2.frameCount, super.x-10*spacing, super.y, transform, 3, painter);
        for(int i = projectiles.size()-1; i >=0; i--){
            Bullet bullet;
            bullet =(Bullet) projectiles.get(i);
            // frames/2 holds each frame for two ticks. The modulo keeps the index inside the sheet
            // for any count, so a count of 9 with 4 frames gives frame 0.
            sprite.drawFrame((bullet.frames/2) % sprite.frameCount, bullet.x, bullet.y, facing, 3, painter);
        }
    }

    private void drawFrames(GfxContext painter) {

        for(int i = 0; i < projectiles.size(); i++){
            Particle particle;
            particle =(Particle) projectiles.get(i);
            // Cycles through frames 2, 3 and 4 only.
            sprite.drawFrame(2+particle.frame % 3, particle.x, particle.y, facing, 33, painter);
        }
    }

    private void drawHits(GfxContext painter) {
        for(int i = 0; i < effects.size(); i++){
            Particle particle;
            particle =(Particle) effects.get(i);
            // Stored coordinates are divided by ten before drawing, and integer division
            // truncates, so 125 draws at 12.
            sprite2.drawFrame(particle.frame % sprite2.frameCount, particle.x/10, particle.y/10, 0, 33, painter);
        }

        if(phase <= 2)
            sprite.drawFrame(phase, super.x, super.y, 0, 33, painter);
        // Plays the opening frames in reverse: phases 10, 11 and 12 show frames 2, 1 and 0.
        if(phase >= 10 && phase <= 12)
            sprite.drawFrame(12 - phase, super.x, super.y, 0, 33, painter);
    }

    private void drawMessage(GfxContext painter) {
        if(phase > 2 && phase < 5)
            sprite.drawFrame(phase - 13, owner.anchorX, owner.anchorY-10, facing, 33, painter);
        else if(phase > 12 && phase < 15)
            sprite.drawFrame(phase - 23, owner.anchorX, owner.anchorY-10, facing, 33, painter);
        else if(phase > 18 && phase < 21){
            sprite.drawFrame(phase - 29, owner.anchorX, owner.anchorY-10, facing, 33, painter);
        }
    }

    // Per-cast fields that only this class uses.
    private int speed, spacing, attackTimer, velocityX, velocityY, clrIdx, attackFrame, centerX, centerY;
    private long startTime;
    private int timeout, stepX, stepY, accel, seed, shiftStep, scale, holdTime, bulletSpeed, frameDelay, hitType;
    private int moveStep, riseFrames, lungeSpeed, brightness, tierWidth, originY, vx, vy, lockFrames, mode;
    private int speedFactor, shotIndex, hitPhase, stepSpeed, aimDirection, shotSpeed, offsetZ, frameRow, subtype;
    private int spin, dirX, dirY, pauseTicks, flip, hitFlag, lockedTarget, shakeOffset, chargeFrames;
    private int gravity, limit, frameDivisor, slot, velocity, stepDistance, waitTicks, startTick;
    // Second per-state limit set by start() (game10 timeLimit); no update reads it under this name yet.
    private int timeLimit;
    private int liftHeight, completed, frameCount, focusPlayer, baseVariant, bobOffset, arriveDistance;
    private int[] sequence;
    private int[] frameTable, shotCounts;
    private boolean paused;

    /** Turns the effect toward its target: facing 2 when the target is to the right of the caster, else 0. */
    private void faceTarget() {
        if (owner != null && target != null) {
            facing = (byte) (target.x > owner.x ? 2 : 0);
        }
    }

    private void drawSpriteAt(GfxContext g, SpriteSheet sheet, int frame, int x, int y) {
        sheet.drawFrame(frame, x, y, facing, 3, g);
    }
}
