package game10;

// Sets up the sprites, timings and shots for the different variants of this actor.
public final class BossStage extends Actor3 {
    private int[][] offsets3;
    private static final int SHOT_WIDTH = 600;
    private static final byte STATE_INIT = 0;
    private static final byte STATE_MOVE = 1;
    private static final byte STATE_TACKLE = 2;
    private static final byte STATE_HIT = 3;
    private SpriteSheet[] sprites;
    private Actor2 target;
    private ObjectList projectiles;
    private ObjectList effects;
    private short[] offsets;
    private int anchorX;
    private int comboCount;
    private int cooldownA;
    private int angle;
    private int[] angles;

    private void initAngle() {
        // The random result 0..3 is matched against the state constants only for their values, so
        // each of the four outcomes picks one axis-aligned heading.
        switch (GameMath.nextRandom(4)) {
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
        // becomes 4096 only if GameMath returns values scaled by 1024, so both components depend
        // on that table's scale.
        comboCount = (scale * GameMath.cos(angle)) >> 10;
        cooldownA = (scale * GameMath.sin(angle)) >> 10;
    }

    private void spawnProjectiles() {
        mainSheet = new SpriteSheet(100, 15, 20);
        super.posY = state.posY - 55;

        // Stage 58 replaces the sheet and height chosen above, so these assignments must stay
        // after the defaults.
        if (state.stageId == 58) {
            mainSheet = new SpriteSheet(366, 15, 20);
            super.posY = state.posY - 80;
        }

        holdTime = 20;

        for (int i = 0; i < skillList.size(); i++) {

            SkillEntry obj;


            // Empty slots in the skill list are skipped rather than ending the loop.
            if ((obj = (SkillEntry)skillList.get(i)) == null) continue;

            Actor2 tmp = Actor2.findActor((int)obj.skillId, obj.skillLevel);

            // A skill whose actor cannot be found fires no bullet.
            if (tmp == null) {
                continue;
            }
            Bullet bullet = new Bullet(this.posX, this.posY);

            // Both shots aim at the middle of the target's height, not at its feet.
            createAimedBullet(tmp.posX- super.posX, tmp.posY - tmp.height / 2- super.posY,
                    bullet, this.posX, this.posY, tmp.posX, tmp.posY - tmp.height / 2);
            bullet.facing = 0;

            // Facing stays 0 for targets at or to the left of this actor and becomes 2 only for
            // targets strictly to the right.
            if (tmp.posX > super.posX) {
                bullet.facing = 2;
            }
            projectiles.add(bullet);
        }
    }



    private void setupSprites() {
        mainSheet = new SpriteSheet(356, 40, 80);
        altSheet = new SpriteSheet(183, 20, 54);
        targetY = target.posY;
        cooldown = 22;
    }

    private void setupAttackFrames() {
        cooldown = 20;
        super.posY = state.posY;
        mainSheet = new SpriteSheet(200, 54, 70, 40, 52);

        state.bossVisible = true;

        if (super.typeId == 235) {
            holdTime = 120;
            altSheet = new SpriteSheet(118, 62, 64);
        }
    }

    private void fireSpread2() {
        mainSheet = new SpriteSheet(183, 20, 54);
        altSheet = new SpriteSheet(330, 46, 49);

        offsets3 = new int[][]{
                {-5, -15}, {5, 15}, {15, -5},
                {-15, 5}, {-10, -10}, {10, 10}
        };
        super.posY = state.posY;

        cooldown = 18;

        holdTime = 24;

        if (super.typeId == 301) {

            // The anchor spreads instances apart by 30 units per slot; with slot 2 it lies 60 to
            // the right.
            anchorX = super.posX + 30 * slot;

            extraSheet = new SpriteSheet(416, 4);

            // The horizontal offset is shared by both effects, which differ only in start height,
            // three quarters and half of the state's height.
            int t = anchorX - super.posX;


            effects.add(createAimedBullet(t, 0, new Bullet(),
                    super.posX, super.posY - state.height / 4 * 3,
                    super.targetX, this.targetY));

            effects.add(createAimedBullet(t, 0, new Bullet(),
                    super.posX, super.posY - state.height / 2,
                    super.targetX, this.targetY));
        }
    }

    private void fireWave2() {
        mainSheet = new SpriteSheet(118, 62, 64);

        if (super.typeId == 244) {
            altSheet = new SpriteSheet(138, 62, 64);
        }
        cooldown = 30;

        GameScreen.addShotAt((short) 30, 0, super.posX + 10, state.posY - state.height / 2, SHOT_WIDTH, this.shotFlags, this.shotSource);

        GameScreen.addShotAt((short) 30, 0, super.posX - 10, state.posY - state.height / 2, SHOT_WIDTH, this.shotFlags, this.shotSource);

        super.posY = state.posY;
    }

    private void setupHitFrames() {
        mainSheet = new SpriteSheet(310, 73, 59);
        altSheet = new SpriteSheet(311, 149, 179);

        GameScreen.addShotAt((short) 30, 0, super.posX + 10, (state.posY - state.height / 2), 400, this.shotFlags, this.shotSource);

        GameScreen.addShotAt((short) 30, 0, super.posX - 10, (state.posY - state.height / 2), 400, this.shotFlags, this.shotSource);

        cooldown = 50;
        // The longer cooldown applies only when this actor's state is the world object itself.
        if (this.state == GameScreen.world)
            cooldown = 70;
    }

    private void setupSkillFrames() {
        mainSheet = new SpriteSheet(274, 23, 74, 3);

        this.variant = 0;

        // The visual offset of 12 per slot and the move of 24 per slot both use the anchor saved
        // before posX changes.
        this.offsetX = this.slot * 12;

        anchorX = super.posX;

        GameScreen.addShotAt((short) 30, 0, super.posX + this.slot * 20, (state.posY - state.height / 2), 400, this.shotFlags, this.shotSource);

        super.posX = anchorX - this.slot * 24;

        cooldown = 20;

        if (this.state.itemList != null) {
            for (int i = 0; i < this.state.itemList.size(); i++) {
                SkillState xx;

                // The first entry with item 2040 selects variant 1; later entries are not checked.
                if ((xx = (SkillState) this.state.itemList.get(i)).itemId == 2040) {
                    altSheet = new SpriteSheet(273, 24, 24, 4);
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
            GameScreen.addShotAt((short) 147, (byte) this.variant, super.posX + this.slot * 120,
                    state.posY - state.height / 2, 400, this.shotFlags, this.shotSource);
        }
    }

    private void setupMoveFrames() {
        mainSheet = new SpriteSheet(100, 15, 20);
        holdTime = 20;
        this.posY = state.posY - 55;
        aimAt(super.targetX - this.posX, this.targetY - this.posY, null);
    }

    private void setupDeathFrames() {
        mainSheet = new SpriteSheet(118, 62, 64, 47, 48);
        targetY = target.posY + 5;
        burstCount = 2;
        cooldown = 8;
    }

    private void setupStunFrames() {

        holdTime = 16;

        mainSheet = new SpriteSheet(213, 15, 15);
        aimAt(super.targetX - super.posX, this.targetY - super.posY, null);
    }
}
