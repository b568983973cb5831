/*
 * A list item that draws the panel background, the base entry and its level marker, and then an
 * optional 20x20 icon region followed by its text lines.
 */
package game3;

public final class MultiLineLabel extends item {
  public String[] lines;
  public int lineGap;
  public int padding;
  public int index;

public MultiLineLabel(String name,byte type,short itemId,short level,byte align){
super();
this.lines=null;
this.name=name;
this.type=type;
this.itemId=itemId;
this.level=level;
this.align=align;
}

public final void drawEntry(graphics2 g,int x,int y,int width){
g.drawImage(widget.panelBackground,x,y,3);
super.drawEntry(g,x,y,width);
drawLevel(g,x,y,3);
}

public final void drawAt(graphics2 g,int x,int y){
frame f;
if((f=getIcon())!=null&&f.image!=null){
g.drawRegion(f.image,0,0,20,20,0,x+4,y+4,0);
}
if(lines!=null){
// A single line is drawn 8 pixels down. Multiple lines start 4 pixels down and are spaced 13
// apart, so three lines land at y+4, y+17 and y+30.
if(lines.length==1){
widget.drawText(g,lines[0],x+30,y+4+4,0,align);
return;
}
int lineY=y+4;
for(int n=0;n<lines.length;n++){
widget.drawText(g,lines[n],x+30,lineY,0,align);
lineY+=13;
}
}
}

}
