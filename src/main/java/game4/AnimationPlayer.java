/*
 * Plays a map-placed sprite animation whose frame data arrives over the network. The constructor
 * parses a semicolon record and calls loadData. loadData returns the cached MapData2 for the id,
 * or caches an empty one and sends a request. decode later parses the server bytes and replaces
 * that cache entry. update advances currentFrame and, at the last frame, applies one of five
 * disappear rules, while draw renders the parts of the current frame from the shared image.
 */
package game4;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class AnimationPlayer extends Animation 
{ 
	
	public static void clears(){}
	
	static
	{ Static.regClass(100); cinitclone(); }

	public static void cinitclone(){}

	private MapData2 mapData;
	private int loopCount = 0;
	private boolean visible = true;	
	private int disappearCase;
	private int displayTimes;
	private long lastShowTime;
	private int triggerA=-1;
	private int triggerB=-1;
	private int retryCount;
	
	public AnimationPlayer(String str_)
	{		
		typeMask = 1;		
		      
		// Fields in order: animation id, data id, tile column and row (scaled to pixels by
		// Config.tileSize), two draw offsets, disappear rule and its count.
		String str[] = Fonts.split(str_, ";");
		              
		animId = Short.parseShort(str[0]);
				        
		dataId = Short.parseShort(str[1]);
	
		posX = Integer.parseInt(str[2]) * Config.tileSize;
		posY = Integer.parseInt(str[3]) * Config.tileSize;
		depthOffsetX = Integer.parseInt(str[4]);
		depthOffsetY = Integer.parseInt(str[5]);
		disappearCase = Integer.parseInt(str[6]);
		displayTimes = Integer.parseInt(str[7]);
						
		boundWidth = 70;
		boundHeight = 70;
		baseY = posY;

		mapData=loadData(dataId);	
		lastShowTime=GameState.currentTime;	
		visible = true;
	}

	public final void draw(ScreenGraphics g)
	{		  					
		if(mapData!=null && mapData.image!=null)
		{
			if(visible)
			{						
				// sequence maps the playback step to a frame index; parts whose imageId has no
				// region entry are skipped.
				short id = mapData.sequence[currentFrame];							
				for(int i=0;i<mapData.frames[id].parts.length;i++)
				{   
					ByteRange data=(ByteRange)mapData.regions.get(mapData.frames[id].parts[i].imageId+"");
					if(data!=null)
	       			g.drawRegion(mapData.image, data.start,data.end, data.step, data.count, 0,posX+depthOffsetX+mapData.frames[id].parts[i].offsetX,
	       					posY+depthOffsetY+mapData.frames[id].parts[i].offsetY,  0);
				}
			}	
		}			 		
	}

	public final void update()
	{			
		if(mapData==null || mapData.image==null)
		{
			// 資料尚未載入, 定期重新要求
			retryCount++;
			// After more than 50 updates without data the cache is read again, which picks up an
			// object stored by decode; while the cache still holds the placeholder, loadData
			// returns it without a new request.
			if(retryCount>50)
			{
				retryCount=0;
				mapData=loadData(dataId);
			}
		}
		else
		{
			if (currentFrame >= mapData.sequence.length - 1)//reached last frame
			{
				switch(disappearCase)
				{
				// Hides on the last frame and counts updates; with displayTimes 3 it stays hidden
				// for two updates and on the third restarts visible at frame 0.
				case 0:
					loopCount++;						
					visible = false;
					if(loopCount>=displayTimes)
					{
						visible=true;
						loopCount=0;
						currentFrame=0;
					}						
					break;
				case 1:
					currentFrame = 0;
					break;		
				// Stays hidden, checking every fifth frame whether more than displayTimes whole
				// seconds have passed since the last showing.
				case 2:
					visible = false;						
					if(GameState.frameCount%5==0)
					{
						if((GameState.currentTime-lastShowTime)/1000 > displayTimes){
							lastShowTime=GameState.currentTime;
							currentFrame = 0;
							visible = true;
						}
					}
					break;
				case 3:						
					break;
				case 4:
					if(MathUtil.nextInt(displayTimes)==0)
					{
						currentFrame = 0;
						if(triggerA>=0 && MathUtil.nextInt(triggerB)==0)
						{								
							tryTrigger();
						}
					}
					break;		
				}			
			}else currentFrame++;					
		}
	} 	
	
	private MapData2 loadData(short mapid)
	{
		MapData2 mapData=(MapData2)MapData2.cache.get(""+mapid);
		// A missing id gets an empty MapData2 cached before the request, so later calls reuse it
		// instead of requesting again.
		if(mapData==null)
		{
			mapData=new MapData2();
			Network.getInstance().requestAnimationData(mapid);
			MapData2.cache.put(""+mapid, mapData);
		}
		return mapData;
	}	
	
	public static MapData2 decode(byte data[],boolean reload)
	{		
		MapData2 mapData=null;
		try{
			ByteArrayInputStream streamBytes = new ByteArrayInputStream(data);
			DataInputStream streamData = new DataInputStream(streamBytes);
			// Layout: id, info length, that many info bytes, then every remaining byte as image
			// data; an exception before the final put returns null and leaves the cache unchanged.
			short mapid = streamData.readShort();		
			short infoLen = streamData.readShort();
			byte info[] = new byte[infoLen];
			streamData.read(info);
			ByteArrayInputStream streamBytes0 = new ByteArrayInputStream(info);
			DataInputStream m_streamData0 = new DataInputStream(streamBytes0);
			byte image[] = new byte[streamData.available()];
			streamData.read(image);
			mapData=new MapData2(m_streamData0,image);
			MapData2.cache.put(mapid+"",mapData);
		}catch(Exception ex){
		}
		return mapData;
	}
}
