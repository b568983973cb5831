/*
 * Drives a non-player actor: movement with sidestepping around blocked tiles, idle wandering and
 * timed speech, and scripted boarding and leaving of boats. updateMovement adjusts moveX/moveY,
 * then frees the actor if it stands on a blocking tile. startMode sets up an event: modes 1 and 3
 * walk to a boat in GameScreen.boats, and modes 2 and 4 start on a new vehicle Layer. updateState
 * then advances the event each tick through phase 0 (approach and jump) and phase 1 (leave).
 * checkTimeout ends an event once stateTick, counted by updateState, exceeds 120.
 */
package game4;

/************************************************
  * 移動的Monster
  */
public class MonsterAI extends Actor
{		
	static{ Static.regClass(101);	cinitclone();}
	/**
	 * Ticks since startMode, counted by updateState and read by checkTimeout.
	 */
	private int stateTick;
	public int moveCounter = 0;
	/**
	 * patrolTick counts updateAI calls between speech attempts; patrolIndex picks the next entry
	 * of phrases, wrapping to 0.
	 */
	private int patrolTick;
	private int patrolIndex;
	public int idleCounter = 0;
	public int targetX;
	public int targetY;

	public ObjectList allInfo = new ObjectList("MainPlayer.vecAllInfo");
	public ObjectList allInfoParty = new ObjectList("MainPlayer.vecAllInfoParty");

	/**
	 * Filled by cinitclone with six rows of three short pairs and set to null by clears.
	 */
	public static short spawnTable[][][];
	public static void cinitclone()
	{
		 spawnTable=new short[][][]{
			        		{{4,11},{16,10},{24,10}},
			        		{{9,9},{16,7},{23,8}},
			        		{{11,9},{20,8},{16,7}},
			        		{{7,9},{15,13},{24,10}},
			        		{{11,11},{16,9},{21,12}},
			        		{{10,11},{17,10},{23,12}}
			        		};
	}

	public static void clears()
	{
		spawnTable = null;
	}

	public final void updateMovement(boolean nineWalk)
	{		
		// Only runs outside scripted events; while eventMode is non-zero the event code sets the
		// movement.
		if (eventMode != 0)
			return;
		int type_ = GameState.map.tileAt(posX + moveX,
									posY + moveY);

		// Tile type 1 ahead blocks the step; tile types 0 and 2 count as walkable in the sidestep
		// tests below.
		if (type_ == 1)
		{
			MonsterAI actor = this;
			
			int tileIndex = GameState.map.tileIndexAt(actor.posX + actor.moveX, actor.posY + actor.moveY);
			// 如果 y 有移動
			if (actor.moveY != 0)
			{								
				// Moving vertically into a block: try sliding one tile left, then right, requiring
				// both the diagonal target tile and the tile beside the current position to be
				// walkable; the column checks keep the probe inside the map row. If neither side
				// is free, only vertical motion stops.
				if(tileIndex%GameState.map.columns>0 &&							
					(GameState.map.tileAt(actor.posX + actor.moveX-Config.tileSize,actor.posY+actor.moveY)==0 ||
									 GameState.map.tileAt(actor.posX + actor.moveX-Config.tileSize,actor.posY+actor.moveY)==2) &&
				   (GameState.map.tileAt(actor.posX + actor.moveX-Config.tileSize,actor.posY)==0 ||
								    GameState.map.tileAt(actor.posX + actor.moveX-Config.tileSize,actor.posY)==2))
				{	
					actor.moveX = -actor.speed;					
					actor.direction = 0;				
					actor.moveY = 0;
				}
				else if(tileIndex%GameState.map.columns<GameState.map.columns-1 &&					
				(GameState.map.tileAt(actor.posX + actor.moveX+Config.tileSize,actor.posY+actor.moveY)==0 ||
								 GameState.map.tileAt(actor.posX + actor.moveX+Config.tileSize,actor.posY+actor.moveY)==2) &&
					(GameState.map.tileAt(actor.posX + actor.moveX+Config.tileSize,actor.posY)==0 ||
								 GameState.map.tileAt(actor.posX + actor.moveX+Config.tileSize,actor.posY)==2))
				{				
					actor.moveX = actor.speed;
					actor.direction = 2;				
					actor.moveY = 0;
				}
				else
				{
						actor.moveY = 0;					
				}
			}
			// x 有移動
			else if (actor.moveX != 0)
			{				
				// Moving horizontally: try up, then down, with the same two-tile test; horizontal
				// motion is dropped either way.
				if(											
				(GameState.map.tileAt(actor.posX + actor.moveX,actor.posY+actor.moveY-Config.tileSize)==0 ||
					GameState.map.tileAt(actor.posX + actor.moveX,actor.posY+actor.moveY-Config.tileSize)==2)  &&		
				(GameState.map.tileAt(actor.posX,actor.posY+actor.moveY-Config.tileSize)==0 ||
					GameState.map.tileAt(actor.posX,actor.posY+actor.moveY-Config.tileSize)==2) 
					)
				{	
					actor.moveY = -actor.speed;					
					actor.direction = 1;
				}
				else if(
				(GameState.map.tileAt(actor.posX + actor.moveX,actor.posY+actor.moveY+Config.tileSize)==0
					 ||
								 GameState.map.tileAt(actor.posX + actor.moveX,actor.posY+actor.moveY+Config.tileSize)==2) &&
				 		(GameState.map.tileAt(actor.posX,actor.posY+actor.moveY+Config.tileSize)==0
				 		||
								 GameState.map.tileAt(actor.posX,actor.posY+actor.moveY+Config.tileSize)==2)
								)
				{
					actor.moveY = actor.speed;					
					actor.direction = 3;
				}

				actor.moveX = 0;
			}

			// motion 4 survives a stop; any other motion returns to 0 when both steps are zero.
			if (actor.moveX == 0 && actor.moveY == 0
				&& actor.motion != 4)
			 {
				actor.motion = 0;
			}
		}
		else if(Config.gameMode == 4)
		{
			MonsterAI actor = this;//重疊的不能動
			// Only an actor riding its own vehicle (same id) is checked against other on-screen
			// riders, and it stops only when moving toward the one it overlaps, so overlapping
			// actors can still move apart.
			if(actor.vehicle!=null && actor.id==((Actor)actor.vehicle).id)
			{			
				actor.vehicle.updateBounds(actor.moveX,actor.moveY);
				for(int i=0;i<GameScreen.players.size();i++)
				{
					Actor player = (Actor)GameScreen.players.elementAt(i);
					if(player!=actor && player.vehicle!=null && player.id==((Actor)(player.vehicle)).id)
					{
						if(Actor.isOnScreen(player.posX,player.posY,50,50))
						{						
							player.vehicle.updateBounds(0, 0);
							if(MathUtil.rectsOverlap(actor.vehicle,
										  player.vehicle)
								&& ((actor.moveX > 0 && actor.posX < player.posX)
										|| (actor.moveX < 0 && actor.posX > player.posX)
										|| (actor.moveY > 0 && actor.posY <= player.posY)
										|| (actor.moveY < 0 && actor.posY > player.posY))) {
								if (actor.motion != 4) {
									actor.motion = 0;
								}
								actor.moveX = 0;
								actor.moveY = 0;
								break;
							}						
						}
					}
				}
			}
		}

		
		// 停在不可走的格子上時, 向外找可站的位置
		if (moveX == 0 && moveY == 0
			&& Config.isBlockingTile(GameState.map.tileAt(posX, posY))) {
			// Spiral search: positions are scaled by 1000, the radius starts at 24 and the angle
			// steps by 44, so each ring tries 9 angles (0 to 352) before the radius grows by 24.
			// Negative candidates are skipped, and the loop runs until a tile of type 0 or 2 is
			// found.
			int dist = 3 * 8;
			int aMoveX = posX * 1000;
			int aMoveY = posY * 1000;
			int angle = 0;
			boolean move = false;
			while (!move) {
				int mx, my;
				mx = aMoveX; my = aMoveY;
				mx += MathUtil.cos(angle) * dist;
				my += MathUtil.sin(angle) * dist;

				int tile;
				if (mx >= 0 && my >= 0 &&
					((tile = GameState.map.tileAt(mx / 1000,
									  my / 1000)) == 0 ||
									  tile == 2))
				{
					posX = mx / 1000;
					posY = my / 1000;

					// resetMove makes the new spot the goal, so the actor does not head back to
					// the old goal.
					this.resetMove();
					move = true;
				}

			    // 轉完一圈後, 距離加大一格
			    angle+=44;
				if (angle >= 360) {
					angle = 0;
					dist += 3 * 8;
				}
			}
		}
	}

	/**
	 * Stops in place; motion 2, set by attachController, and motion 4 are kept, any other becomes
	 * 0.
	 */
	public void resetMove()
	{
		moveX = 0;
		moveY = 0;
		goalX = posX;
		goalY = posY;

		if (motion == 2)
			;
		else if (motion == 4)
			;
		else
			motion = 0;
	}

	public void sendSpeech(ActionSpec spriteName, ObjectList list)
	{
		// Any open bubble is closed before the new SpeechAction is queued.
		if (speechBubble != null)
			speechBubble.close();

		actionQueue.enqueue(new SpeechAction(this, list, spriteName));
	}

	public final void attachController(ActionSpec spriteName, ObjectList list)
	{
		controller = new FrameSequence(spriteName, this, list);
		startController();
		// resetMove keeps motion 2, and updateAI skips idle wandering while it is set.
		motion = 2;
	}

	public void updateAI()
	{
		// Every 75th frame, shifted by tickOffset, with a 1 in 3 chance and only while
		// speechBubble is non-null, a random idle point becomes the goal; those frames do not
		// advance patrolTick.
		if (((GameState.frameCount + tickOffset)*1) % 75 == 0
			&&
			MathUtil.nextInt(3) == 0
			&&
			motion != 2
			&&
			speechBubble != null)
		{
			int index = MathUtil.nextInt(Actor.idlePoints.length);
			goalX = Actor.idlePoints[index][0];
			goalY = Actor.idlePoints[index][1];
		}
		else
		{		
			patrolTick++;
			// After more than 80 counted calls the actor stops and speaks the next phrase to the
			// first team-1 player within AutoPlayer.attackRange; if no such player is near, the
			// counter still resets and patrolIndex stays.
			if (patrolTick > 80 &&
				phrases != null)
			{
				patrolTick = 0;

				goalX = posX;
				goalY = posY;

				ObjectList list = new ObjectList();
				int i;
				for (i = 0; i < GameScreen.players.size(); i++)
				{
					Actor actor = (Actor)
					GameScreen.players.elementAt(i);

					if (distanceBetween(posX,
										posY,
										actor.posX,
										actor.posY) <
						AutoPlayer.attackRange &&
						actor.team == 1)
					{
						SkillData attr = new SkillData(actor.id, actor.team);
						// E.g. maxHp 200 and hp 150 give setPosition(20, 130, 0).
						attr.setPosition(actor.maxHp / 10,
										 actor.hp - actor.maxHp / 10,
										 0);
						list.addElement(attr);

						sendSpeech(new ActionSpec(
										   (short)-1,
										   phrases[
												   patrolIndex]),
								   list);
						patrolIndex++;
						if (patrolIndex >= phrases.length)
							patrolIndex = 0;
						break;
					}
				}
			}
		}
	}
	
	
	public final void updateState() {				
		// Mode 1, boarding: phase 0 walks to the boat and then jumps; phase 1 walks off and
		// removes the actor.
		if (eventMode == 1) {		
			MonsterAI actor = (MonsterAI)this;
			if (phase == 0) 
			{
				// motion 5 is the jump: depthOffsetY goes 5, 10, 12, 12, 7, 2 over frames 0 to 5,
				// and at frame 6 the actor lands on destX/destY.
				if (actor.motion == 5) {
					if (actor.currentFrame < 2) {
						actor.depthOffsetY = (actor.currentFrame + 1) * 5;
					}
					else if (actor.currentFrame == 2 || actor.currentFrame == 3) {
						actor.depthOffsetY = 12;
					}
					else if (actor.currentFrame > 3) {
						actor.depthOffsetY = 12 - (actor.currentFrame - 3) * 5;
					}
					if (actor.currentFrame == 6) {
						actor.posX = destX;// 移到boat上
						actor.posY = actor.destY;
						actor.goalX = actor.posX;
						actor.goalY = actor.posY;
						actor.depthOffsetY = 0;
						actor.motion = 0;
						actor.moveX = 0;
						actor.moveY = 0;
						actor.phase=1;
						actor.setPose(3,3);
						// The boat with the actor's id is deactivated and becomes its vehicle;
						// with no such boat the actor is removed.
						for(int i=0;i<GameScreen.boats.size() ;i++)
						{
							Layer boat=(Layer)GameScreen.boats.elementAt(i);
							if(((Actor)boat).id==actor.id)
							{
								boat.active = false;
								actor.vehicle=boat;
								break;
							}
						}								
						if(actor.vehicle==null)
							actor.markDone();
					}
					actor.faceDir = (byte) 2;
					actor.direction = 2;
				}
				else {
					actor.phaseTimer++;
					// The jump starts when no action is pending and the actor is within 48 of the
					// target or 40 ticks have passed. The step is a sixth of the gap, e.g. a gap
					// of 60 gives moveX 10.
					if (actor.pendingAction == null &&
						(distanceBetween(actor.posX,
										 actor.posY,
										 actor.destX,
										 actor.destY) <=
										 4 * 12 || actor.phaseTimer>40))
					{
						actor.moveX = (
								actor.destX -
								actor.posX) /
									 6;
						actor.moveY = (actor.destY -
									 actor.posY) /
									6;
						actor.currentFrame = 0;
						actor.motion = 5;
						actor.faceDir = (byte) 2;
						actor.direction = 2;
						actor.phaseTimer = 0;
					}
				}
			}
			else if (actor.phase == 1) {
				actor.phaseTimer++;
				// setPosition here only sets the goal, so at tick 20 the actor heads 120 to the
				// right and is removed at tick 50.
				if (actor.phaseTimer == 20) {
					actor.setPosition(actor.posX + 120, actor.posY);
				}
				if (actor.phaseTimer == 50)
					actor.markDone();
			}
		}
		else if(eventMode==2){
			MonsterAI actor = (MonsterAI)this;
			if (actor.phase == 0) {
				if (actor.motion == 5) {
					if (actor.currentFrame == 5) {
						actor.depthOffsetY = 0;
						actor.motion = 0;
						actor.moveX = 0;
						actor.moveY = 0;
						actor.phase = 1;

						actor.setPose(7, 7);
						actor.setPosition(actor.homeX, actor.homeY);
					}
					else if (actor.currentFrame < 2) {
						actor.depthOffsetY = (actor.currentFrame + 1) * 5;
					}
					else if (actor.currentFrame == 2 || actor.currentFrame == 3) {
						actor.depthOffsetY = 12;
					}
					else if (actor.currentFrame > 3) {
						actor.depthOffsetY = 12 - (actor.currentFrame - 3) * 5;
					}

				}
				else {
					if(actor.pendingAction == null)
					{
						actor.phaseTimer++;
						if (distanceBetween(actor.posX, actor.posY, actor.destX, actor.destY) <=
							6 * 12					
							||
							actor.phaseTimer >= 10
							){
							actor.moveX = 0;
							actor.moveY = 2 * 3;
							actor.currentFrame = 0;
							actor.motion = 5;
							actor.faceDir = (byte) 2;
							actor.direction = 2;					
							if(actor.vehicle!=null)
							{
								GameScreen.addEffect(actor.vehicle,true);
								actor.vehicle=null;
							}						
						}
					}
				}
			}
			else if (actor.phase == 1) {
				if (actor.pendingAction == null) {

					if (distanceBetween(actor.posX, actor.posY, actor.homeX, actor.homeY) <=
						4 * 12) {
						actor.eventMode = 0;
					}
				}
			}
		}	
		else if (eventMode == 3) 
		{		
			// Mode 3 repeats mode 1 with a 72 approach radius, and it leaves goalX/goalY unchanged
			// on landing.
			MonsterAI actor=(MonsterAI)this;
			if (actor.phase == 0) 
			{				
				if (actor.motion == 5) 
				{
					if (actor.currentFrame < 2) {
						actor.depthOffsetY = (actor.currentFrame + 1) * 5;
					}
					else if (actor.currentFrame == 2 || actor.currentFrame == 3) {
						actor.depthOffsetY = 12;
					}
					else if (actor.depthOffsetY > 3) {
						actor.depthOffsetY = 12 - (actor.currentFrame - 3) * 5;
					}
					if (actor.currentFrame == 6) {
						actor.posX = destX;//移到boat上
						actor.posY = actor.destY;
						actor.depthOffsetY = 0;
						actor.motion = 0;
						actor.moveX = 0;
						actor.moveY = 0;
						actor.phase=1;
						actor.setPose(3,3);
						for(int i=0;i<GameScreen.boats.size() ;i++)
						{
							Layer boat=(Layer)GameScreen.boats.elementAt(i);
							if(((Actor)boat).id==actor.id)
							{
								boat.active = false;
								actor.vehicle=boat;
								break;
							}
						}								
						if(actor.vehicle==null)
							actor.markDone();
					}
					actor.faceDir = (byte) 2;
					actor.direction = 2;
				}
				else {
					actor.phaseTimer++;
					if (actor.pendingAction == null &&
						(distanceBetween(actor.posX,
										 actor.posY,
										 actor.destX,
										 actor.destY) <=
										 3 * 24 || actor.phaseTimer>40))
					{
						actor.moveX = (
								actor.destX -
								actor.posX) /
									 6;
						actor.moveY = (actor.destY -
									 actor.posY) /
									6;
						actor.currentFrame = 0;
						actor.motion = 5;
						actor.faceDir = (byte) 2;
						actor.direction = 2;
						actor.phaseTimer = 0;
					}
				}			
			}
			else if (actor.phase == 1) 
			{
				actor.phaseTimer++;
				if (actor.phaseTimer == 20) {
					actor.setPosition(actor.posX + 120, actor.posY);
				}
				if (actor.phaseTimer == 50)
					actor.markDone();
			}			
		}
		else if(eventMode==4){			
			// Mode 4 mirrors mode 2 but moves by -12 per step, waits only for the 48 distance with
			// no tick limit, and ends within 48 of home.
			MonsterAI actor = (MonsterAI)this;
			if (actor.phase == 0) {
				if (actor.motion == 5) {
					if (actor.currentFrame < 2) {
						actor.depthOffsetY = (actor.currentFrame + 1) * 5;
					}
					else if (actor.currentFrame == 2 || actor.currentFrame == 3) {
						actor.depthOffsetY = 12;
					}
					else if (actor.depthOffsetY > 3) {
						actor.depthOffsetY = 12 - (actor.currentFrame - 3) * 5;
					}
					if (actor.currentFrame == 5) {
						actor.depthOffsetY = 0;
						actor.motion = 0;
						actor.moveX = 0;
						actor.moveY = 0;
						actor.phase = 1;
						actor.setPose(7, 7);
						actor.setPosition(actor.homeX, actor.homeY);
					}
				}
				else {
					if(actor.pendingAction == null)
					{
						if (distanceBetween(actor.posX, actor.posY, actor.destX, actor.destY) <=
							2 * 24					
							){
							actor.moveX = 0;
							actor.moveY = -2 * 6;
							actor.currentFrame = 0;
							actor.motion = 5;
							actor.faceDir = (byte) 2;
							actor.direction = 2;					
							if(actor.vehicle!=null)
							{
								GameScreen.addEffect(actor.vehicle,true);
								actor.vehicle=null;
							}						
						}
					}
				}
			}
			else if (actor.phase == 1) {
				if (actor.pendingAction == null) {

					if (distanceBetween(actor.posX, actor.posY, actor.homeX, actor.homeY) <=
						2 * 24)
						actor.eventMode = 0;
				}
			}
		}
		// Counted on every call, including when no event is running.
		stateTick++;
	}
	
	
	public final void startMode(byte eventType, int x, int y)
	{
		// Resets per-event state; destX/destY left at 0 later means no boat was found.
		eventMode = eventType;
		phaseTimer = 0;
		pendingAction = null;
		phase = 0;
		destX = 0;
		destY = 0;
		stateTick = 0;

		if (eventMode == 1) 
		{
			{
				for (int i = 0; i < GameScreen.boats.size(); i++) {
					Layer boat = (Layer) GameScreen.boats.elementAt(i);
					if (((Actor) boat).id == id) {
						// The target is the boat's side opposite its facing: halfWidth behind when
						// direction is 2, ahead otherwise.
						destX = boat.posX -
							 (boat.direction == 2 ? boat.halfWidth : -boat.halfWidth);
						destY = boat.posY;						
						break;
					}
				}
			}
			// A boat at x or y 0 is treated the same as no boat.
			if (destX == 0 || destY == 0) {
				// 船已經開走
				markDone();
				eventMode = 0;
			}
			else
				adjustTarget();
		}
		else if (eventMode == 2) 
		{
			destX = x;
			destY = y;
			homeX = posX;
			homeY = posY;
			posY = destY;

			// The actor is placed 80 left of the given point on its row and mounted on a new
			// vehicle Layer, and any listed boat with its id is removed from GameScreen.boats.
			posX = destX -
				   80;
			vehicle = new Layer(id,
											   posX,
											   posY, 0,
											   (byte) faceDir);
			vehicle.setLook(appearance,palette);

			setTargetPos();
			for (int i = 0; i < GameScreen.boats.size(); i++) {
				Layer board = (Layer) GameScreen.boats.elementAt(i);
				if (((Actor) board).id == id) {
					GameScreen.boats.removeElement(board);
					break;
				}
			}
			setPose(3, 3);
			layer = 4;
		}
		else if(eventMode==3)
		{
			for(int i=0;i<GameScreen.boats.size() ;i++)
			{
				Layer boat=(Layer)GameScreen.boats.elementAt(i);
				if(((Actor)boat).id==id)
				{
					destX=boat.posX - (boat.direction==2?boat.halfWidth:-boat.halfWidth);
					destY=boat.posY;
					break;
				}
			}
			if(destX ==0 || destY == 0){
				//船已經開走
				markDone();
				eventMode=0;
			}
			else
				adjustTarget();
		}
		else if(eventMode == 4)
		{
			destX = x;
			destY = y;
			homeX = posX;
			homeY = posY;
			posY= destY;
			posX= destX - 80;
			setTargetPos();			
			vehicle=new Layer(id,posX,posY,0,(byte)faceDir);
			vehicle.setLook(appearance,palette);
			
			for(int i=0;i<GameScreen.boats.size() ;i++)
			{
				Layer board=(Layer)GameScreen.boats.elementAt(i);
				if(((Actor)board).id==id)
				{
					GameScreen.boats.removeElement(board);					
					break;
				}
			}
			setPose(3,3);
			layer = 4;
		}		
	}

	/**檢查interaction timeout*/
	public final void checkTimeout()
	{
		// Skipped in game mode 4 and while no vehicle is set. After 120 ticks, boarding events
		// remove the actor and leaving events drop the vehicle and reset the pose; all of them end
		// with eventMode 0.
		if (vehicle != null &&
			Config.gameMode != 4)
		{
			if (stateTick > 120)
			{
				if (eventMode == 1 ||
					eventMode == 3)
				{
					markDone();
				}
				else if (eventMode == 2 ||
						 eventMode == 4)
				{
					setPose(7, 7);
					vehicle = null;
					stateTick = 0;
				}
				eventMode = 0;
			}
		}
	}

	/**設定移動目標為目的地*/
	public void setTargetPos()
	{
		goalX=destX;
		goalY=destY;
	}

	/** descartar  */
	public void markDone()
	{
		removed = true;
	}

	/** cambiar posicion target  */
	public void adjustTarget()
	{
		// Aims short of the boat point: mode 1 at (destX - 24, destY - 12), mode 3 at (destX - 24,
		// destY + 12); other modes leave the goal unchanged.
		if (eventMode == 1)
		{
			goalX = destX - 12 * 2;
			goalY = destY - 3 * 4;
		}
		else if (eventMode == 3)
		{
			goalX = destX - 24;
			goalY = destY + 3 * 4;
		}
	}

	/** 设置目标位置  */
	public void setPosition(int x,int y)
	{
		// Sets only the walk goal; posX and posY are not touched.
		goalX = x;
		goalY= y;
	}

	/** obtener icono de ayuda  */
	public final Button getHelpIcon()
	{
		// Returns null outside help areas.
		if (GameState.map.isHelpArea())
			return GameScreen.helpIcon;
		else
			return null;
	}

}
