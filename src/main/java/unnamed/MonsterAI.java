/*
 * Moves one actor toward a target and performs its action there, one call per tick until done is
 * set. The target comes from the first position entry in path. Under config.mode 0 the target must
 * be within config.range and inside a side arc; other modes act at once, or in chooseMove mode 2
 * act after one walk to config.targetX/Y. update and chooseMove pick a standing point beside the
 * target and set movement, which for the local player is a tile route. act applies the action,
 * reports it over the network for the local player and sets done; attempts is shared by update and
 * chooseMove to cap retries.
 */
package unnamed;

public final class MonsterAI {

    private Actor owner;
    public Actor target;
    public UnitInfo config;
    
    public ObjectList path;
    
    /**
     * Set once the action has run or when there is nothing to act on; no method here clears it
     * again.
     */
    public boolean done = false;
    
    /**
     * Set when the local player's route to the chosen point exceeds 16 steps; the next update then
     * only sets done.
     */
    private boolean blocked = false;
    private int attempts = 0; // so lan da chay, khi quay 1 vong ma ko den duoc gan muc tieu
    
    //--------------------------------------------------------------------------
    public MonsterAI(Actor owner, ObjectList data, UnitInfo config) {
        this.owner = owner;
        this.path = data;
        this.config = config;
        // lay muc tieu
        PositionHolder k = ((path != null) && (path.size() > 0)) ? (PositionHolder) path.get(0) : null;
        // Only the first path entry names the target, resolved by its id and level through
        // Actor.lookup, so a null or empty path leaves target null.
        target = (k != null) ? Actor.lookup(k.id, k.level) : null;
        // Non-zero modes skip the checks below, and act handles them. In mode 0 the config.mode !=
        // 3 term is always true, so a null or empty path alone ends the task.
        if ((config.mode != 0))            
            return;         
        // kiem tra dieu kien ton tai doi tuong
        if ((owner == null) || (owner.isDead()) || ((path == null) || (path.size() == 0)) && (config.mode != 3) || 
            (target == null) || (target.isDead()))
        {            
            done = true;
            return;
        }        
        // Other actors get their config refreshed and moveState set to -1 before moving; the local
        // player's state is left alone.
        if (owner != GameWorldScreen.playerData) {
            this.config.refresh();            
            owner.moveState = -1;
        }    
    }
    
    
    public final void update() {
        // Non-zero modes act without approaching.
        if ((config.mode != 0)) {
            act();
            return;
        }
        if ( (target == null) || blocked ) {
            done = true;
            return;
        }        
        int dist = Actor.distanceBetween(owner.posX, owner.posY, target.posX, target.posY);
        // dir is the angle of the owner as seen from the target, which isWithinArc tests.
        int dir = MathUtil.atan2(owner.posX - target.posX, owner.posY - target.posY);        
        // && binds before ||, so the owner acts when it is in range, inside the arc and has no
        // pending route. It also acts unconditionally once attempts reaches 2, so the approach is
        // replanned at most twice.
        if (((MathUtil.abs(dist) < config.range) && (isWithinArc(dir))) && ((Actor) owner).route == null || attempts >= 2) {
            act(); 
            return;
        }
        attempts++;
        
        // kiem tra anh ban kinh trong range, khong thi tinh lai
        
        int i = 0, thual = 0, thualr = 0;
        int target_y = 0;
        int target_x = 0;
        // The search radius starts at 64 but stays at least 8 inside range.
        int r_value = 64; // khoang lech
        if (r_value > (config.range-8) )
            r_value = config.range-8;    
        // fix is the side of the target that faces the owner: 180 (left) when the owner is left of
        // it, otherwise 360 (same as 0, the right).
        int fix = 360;
        
        if (owner.posX < target.posX) fix = 180;   
                     
        // Each pass tests one candidate on a circle around the target. The next offset is set
        // after the test, so the first candidate lies straight out at fix, and offsets then run
        // +7, -14, +21, -28, +35, -42 degrees. After six candidates the search flips to the other
        // side, resets the radius to 40 (capped) and restarts the offsets.
        do {           
            
            target_x = target.posX + MathUtil.cos( MathUtil.normalizeAngle( fix + thual ) ) * r_value / 1000;
            target_y = target.posY + MathUtil.sin( MathUtil.normalizeAngle( fix + thual ) ) * r_value / 1000;
            
            // Tile codes -1 and 1 reject the candidate and keep the loop going; any other code
            // accepts it.
            thualr = Game.pathfinder.tileAt(target_x,target_y);
            
            
            
            if ( (i%2) == 0 ) {
                
                thual = (1+(i%6)) * 7;
                               
            } else {
                
                thual = -(1+(i%6)) * 7;                
            }
            
       
            if ( (++i) == 6) {
                r_value = 40;
                if (r_value > (config.range-8) )
                    r_value = config.range-8;
                fix = (fix==180)?360:180;
                thual = 0;
            }
            
            // tim chay kem
            if ( i > 12 ) { 
                // After 13 rejected candidates, falls back to the point directly right of the
                // target at the current radius and drops the owner's route.
                target_x = target.posX + MathUtil.cos( MathUtil.normalizeAngle( 0 ) ) * r_value / 1000;
                target_y = target.posY + MathUtil.sin( MathUtil.normalizeAngle( 0 ) ) * r_value / 1000;                
                ((Actor) owner).route = null;
                break;
            }
            
            // Every second pass the radius grows by half a tile while it is below
            // range-8-tileSize/2.
            if ( ( (i%2)==0 ) && (r_value < (config.range-8-Config.tileSize/2)) ) { 
                r_value += Config.tileSize/2;
            }
            
            
        } while (  thualr == -1 ||  thualr == 1 );
        
        // The local player plans a tile route; other actors only receive a point to walk to.
        if ( owner == GameWorldScreen.playerData ) {
            target.attackTimer = 10;
            GameWorldScreen.playerData.pathStep = 0;
            GameWorldScreen.playerData.pathLength = 0;
            GameWorldScreen.playerData.targetX = GameWorldScreen.playerData.posX;
            GameWorldScreen.playerData.targetY = GameWorldScreen.playerData.posY;
            // routed records whether a route was already in progress before replanning.
            GameWorldScreen.playerData.routed = 0;
            if ( ((Actor) GameWorldScreen.playerData).route != null ) {
                GameWorldScreen.playerData.routed = 1;
            }
            ((Actor) GameWorldScreen.playerData).route = Game.pathfinder.findRoute(target_x/Config.tileSize, target_y/Config.tileSize, GameWorldScreen.playerData.posX/Config.tileSize, GameWorldScreen.playerData.posY/Config.tileSize, 16, GameWorldScreen.playerData );
            // The route is requested from the chosen tile to the player's tile, with pixels
            // divided by Config.tileSize. If it is longer than 16 steps it is discarded, and
            // blocked ends the task on the next update. Afterwards the player faces the point:
            // actionMode 0 when it lies left of or level with the player, otherwise 2.
            if ( ((Actor) GameWorldScreen.playerData).route != null && ((Actor) GameWorldScreen.playerData).route.length > 16 ) {
                blocked = true;
                ((Actor) GameWorldScreen.playerData).route = null;                    
            } else {
                // With no route, the player heads straight for the point. If the point is closer
                // than twice the radius, the player snaps onto it and acts now; otherwise stuck is
                // flagged.
                if ( ((Actor) GameWorldScreen.playerData).route == null ) {
                    GameWorldScreen.playerData.targetX = target_x;
                    GameWorldScreen.playerData.targetY = target_y;
                    if ( Actor.distanceBetween(GameWorldScreen.playerData.posX, GameWorldScreen.playerData.posY, GameWorldScreen.playerData.targetX, GameWorldScreen.playerData.targetY) < (GameWorldScreen.playerData.radius << 1) ) {
                        GameWorldScreen.playerData.posX = target_x; GameWorldScreen.playerData.posY = target_y;
                        act();
                    } else {                    
                        GameWorldScreen.playerData.stuck = true;
                    }
                }
                // direct
                if ( target_x <= GameWorldScreen.playerData.posX )
                    GameWorldScreen.playerData.actionMode = 0;
                else    
                    GameWorldScreen.playerData.actionMode = 2;
            }
        } else {
            // Non-player actors only get the target point here; their config and moveState were
            // prepared in the constructor.
            owner.targetX = target_x;
            owner.targetY = target_y;  
        }
    }
    
    
    /**
     * True when the normalized angle lies within 45 degrees of horizontal: 135 to 225, at or above
     * 315, or at or below 45. Example: 170 and 20 pass, while 90 and 270 fail, so the owner must
     * stand roughly beside the target rather than above or below it.
     */
    private static boolean isWithinArc(int angle) { 
        if( ( ((MathUtil.normalizeAngle(angle) <= 225) && (MathUtil.normalizeAngle(angle) >= 135)) ) || MathUtil.normalizeAngle(angle) >= 315 || MathUtil.normalizeAngle(angle) <= 45)
            return true;
        return false;
    }
    
    //--------------------------------------------------------------------------
    
    /**
     * Xử lý logic khi tấn công tới
     */
    public final void act() {   
       
        // A missing owner ends the task with no action.
        if ( (owner == null) ) {
            done = true;
            return;
        }
        // Mode 3 executes without positioning or any network step.
        if ( config.mode == 3 ) {
            owner.execute(this.config, this.path);
            done = true;
            return;
        }
        int dist;
        // Overlap handling applies only in mode 0 outside gameMode 4, within 32 px, or 48 px for
        // kind 5 actors. Short-circuit evaluation assigns dist only when target is non-null.
        if (( (config.mode == 0) && (Config.gameMode != 4)) && 
              ( target != null ) && ((dist = Actor.distanceBetween(owner.posX, owner.posY, target.posX, target.posY)) <= 32 || (dist <= 48 && ((Actor) owner).kind == 5)) ) {
            // One time in eight the owner jumps to the far side of the target at the same gap,
            // flips facing between 0 and 2 and spawns effect 56 at its new spot.
            if ( MathUtil.randomBelow(8) == 0 ) {
                if ( (((Actor) owner).kind == 5) ) {
                    if ( owner.posX < target.posX  )
                        owner.posX = target.posX + 48;
                    else
                        owner.posX = target.posX - 48;    
                } else {
                    if ( owner.posX < target.posX  )
                        owner.posX = target.posX + 32;
                    else
                        owner.posX = target.posX - 32;
                }
                owner.facing = (owner.facing == 0) ? 2 : 0;
                GameWorldScreen.addStampEffect((short)56, 0, owner.posX, owner.posY, ((Actor) owner).strength, ((Actor) owner).netId, (byte) owner.facing, owner);
            } else {
                if ( ((Actor) owner).kind == 5 ) {
                    if ( owner.posX < target.posX  )
                        owner.posX = target.posX - 48;
                    else
                        owner.posX = target.posX + 48;    
                } else {
                    if ( owner.posX < target.posX  )
                        target.posX = owner.posX + 32;
                    else
                        target.posX = owner.posX - 32;
                }
            }
           

        }
        
        // For the local player outside gameMode 3, the command is applied locally and then
        // reported; mode 0 sends the player's position before the path.
        if ( (owner == GameWorldScreen.playerData) && (Config.gameMode != 3) ) {
            GameWorldScreen.playerData.setCommand(config.command);
            GameState.applyCommand(config.actionType, config.arg1, config.arg2, (byte) 1);
            if (config.mode != 0) {
                if (target != null)
                    Network.instance().sendPathUpdate(config.id, target.netId, path);
            } else {
                if (target != null) {                
                    Network.instance().sendPosition((short)GameWorldScreen.playerData.posX, (short)GameWorldScreen.playerData.posY);
                    Network.instance().sendPath(config.id, target.netId, path);
                }
                // flag 0 gives Images.imageSeq a fresh GameState.uniqueId and clears imageFlag.
                if (config.flag == 0) {
                    Images.imageSeq = ++GameState.uniqueId;
                    Images.imageFlag = 0;
                }                
            }
        }     
        // Every path that reaches here executes and sets done, whether or not the overlap
        // adjustment ran.
        owner.execute(config, this.path);
        done = true;
    }

    /**
     * Di chuyển quái
     */
    public final void chooseMove() {
        // Mode 2 takes two calls. The first sets a walk to config.targetX/Y; the second acts,
        // first adding effect 56 at that point if the owner is still 24 px or more away. Other
        // non-zero modes act at once.
        if ((config.mode != 0)) {
            if (config.mode == 2) {
                if (attempts == 0) {
                    attempts = 1;
                    owner.targetX = config.targetX;
                    owner.targetY = config.targetY;
                } else {
                    if ((Actor.distanceBetween(owner.posX, owner.posY, config.targetX, config.targetY) >= 24)) {
                        GameWorldScreen.addStampEffect((short)56, 0, config.targetX, config.targetY, ((Actor) owner).strength, ((Actor) owner).netId, (byte) owner.actionMode, owner);
                    }
                    act();
                }
            } else {
                act();
            }
            return;
        }
      
        if ( (target == null)  ) {
            done = true;
            return;
        }
       
        // The first call in mode 0 with no pending items acts if the owner is already in range and
        // inside the arc; otherwise it picks one spot and sets attempts to 1. A later call, or any
        // call while items are pending, acts and then stops movement where the owner stands.
        if (attempts != 1 && owner.pendingItems.size() < 1) {
	        int dist = Actor.distanceBetween(owner.posX, owner.posY, target.posX, target.posY);
	        int dir = MathUtil.atan2(owner.posX - target.posX, owner.posY - target.posY);	        
	        // Gọi hàm hành động nếu tính toán khoảng cách va cung
	        if ((MathUtil.abs(dist) < config.range) && (isWithinArc(dir)) ) { 
	            act();
	            return;
	        }
	        
	        attempts = 1;
	        
            // The spot lies 5 px inside range, directly left (180) or right (0) of the target,
            // with the side chosen at random.
            int r_value = config.range - 5; // khoang lech
            
            int target_y = 0;
            int target_x = 0;      
            int fix = 180; 
            if (MathUtil.randomBelow(2) == 0) 
                fix = 0;
            target_x = target.posX + MathUtil.cos(MathUtil.normalizeAngle(fix)) * r_value / 1000;
            target_y = target.posY + MathUtil.sin(MathUtil.normalizeAngle(fix)) * r_value / 1000;
            
            owner.targetX = target_x;
            owner.targetY = target_y;
        } else {
            act();
            owner.targetX = owner.posX;
            owner.targetY = owner.posY;
        }
        
    }

}
