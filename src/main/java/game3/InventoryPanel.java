/*
 * A multi-select list screen of item3 entries with one action label per operation. The constructor
 * sizes the view, creates labels bound to action ids 15 to 25, and chooses which labels become
 * visible buttons based on Game.compactLayout. handleAction dispatches on the id. Several actions
 * send a network message for selectedItem and remove it from the local list at once. Ids 22, 24,
 * 25 and unknown ids continue to the superclass handler. drawItem renders list rows and
 * drawItemSlot renders a standalone slot, both using the shared static itemicons.
 */
package game3;

public final class InventoryPanel extends listscreen {
  private constantlabel info;
  public constantlabel drop;
  public constantlabel destroy;
  public constantlabel unequip;
  public constantlabel rename;
  public constantlabel sell;
  public constantlabel target;
  public constantlabel trade;
  public constantlabel whisper;
  public constantlabel lock;
  public constantlabel unlock;
  public static constantlabel use;

  public static spritename itemicons;
  public static imagepair selectionimg;

  public static int slotwidth;
  public static int slotheight;

static {
Static.regClass(112);
cinitclone();
}

public static void cinitclone(){
// Slot is 120 wide and 40 high, and drawItemSlot centres it horizontally on its x argument.
slotwidth=90+30;
slotheight=40;
}

public InventoryPanel(byte type,objectlist titles) {
super((byte)-3,titles,strings.title,180,180);
// In the non-compact layout the view also gives up one label height for the button row.
viewHeight=((scrollview)this).itemHeight-Game.side-10;
if(!Game.compactLayout){
viewHeight-=constantlabel.defaultHeight;
}
layoutList();
info=new constantlabel(strings.info,15,this);
drop=new constantlabel(strings.drop,16,this);
destroy=new constantlabel(strings.action,17,this);
unequip=new constantlabel(strings.unequip,18,this);
use=new constantlabel(strings.action,19,this);
rename=new constantlabel(strings.action,20,this);
sell=new constantlabel(strings.action,21,this);
target=new constantlabel(strings.target,22,this);
trade=new constantlabel(strings.info,23,this);
whisper=new constantlabel(strings.action,24,this);
lock=new constantlabel(strings.action,25,0,this);
unlock=new constantlabel(strings.unlock,25,1,this);
// After clearing, the visible buttons are info (non-compact only) and rightButton.
buttons.clear();
if(!Game.compactLayout){
buttons.add(info);
}
// In compact layout rightButton acts as the back button instead of being shown. In either layout
// it is the cancel button.
if(Game.compactLayout){
backButton=rightButton;
}else{
buttons.add(rightButton);
}
cancelButton=rightButton;
defaultButton=info;
layoutTab=0;
multiSelect=true;
layoutItemsAt(0,buttons);
}

public final void onLayout(){
if(!Game.compactLayout){
layoutTab=(byte)0;
}
layoutItemsAt(0,buttons);
}

public final void handleAction(int actionid,int actiontype){
switch(actionid){
// Back action: the parent is reopened with its own parent as source, so the chain above it stays
// recorded. With no parent it falls back to the main screen.
case 2:
gameworldscreen.countActive();
if(parentScreen!=null){
parentScreen.openFrom(parentScreen.parentScreen);
}else{
Game.mainScreen.open();
}
return;
case 15:
// selectedItem is refreshed only for an in-range index. Otherwise the previously selected item is
// activated.
if(selectedIndex>=0&&selectedIndex<items.size()){
selectedItem=(item3)items.get(selectedIndex);
}
if(selectedItem!=null){
selectedItem.activate();
}
return;
case 16:
if(selectedItem!=null){
// Removal is local and immediate, without waiting for any reply. Ids 17, 19, 20 and 21 follow the
// same send-then-remove pattern.
network.instance().send((byte)3,selectedItem.id);
items.remove(selectedItem);
refreshLayout();
Game.refreshUI();
}
return;
case 17:
if(selectedItem!=null){
network.instance().sendRemove((byte)4,(short)selectedItem.id);
items.remove(selectedItem);
refreshLayout();
Game.refreshUI();
}
return;
case 18:
onItemActivated(selectedItem);
Game.refreshUI();
return;
case 19:
if(selectedItem!=null){
network.instance().sendRename((byte)1,(short)selectedItem.id,selectedItem.note);
items.remove(selectedItem);
refreshLayout();
Game.refreshUI();
}
return;
case 20:
if(selectedItem!=null){
network.instance().sendSlot((byte)6,(short)selectedItem.id,(byte)0,1,"");
items.remove(selectedItem);
refreshLayout();
Game.refreshUI();
}
return;
case 21:
if(selectedItem!=null){
network.instance().sendRemove((byte)6,(short)selectedItem.id);
items.remove(selectedItem);
refreshLayout();
Game.refreshUI();
}
return;
case 22:
// Remembers the item in carddialog.pendingItem and then falls through to the superclass handler.
if(selectedItem!=null){
gameworldscreen.sendCommand(selectedItem.name);
carddialog.pendingItem=selectedItem;
}
break;
case 23:
// Skipped when the inventory screen is already current. Otherwise the current screen becomes its
// parent.
if(selectedItem!=null&&Game.currentScreen!=Game.inventory){
Game.inventory.startChat(selectedItem.name,"","",(byte)0,true);
Game.inventory.openFrom(Game.currentScreen);
}
return;
case 24:
if(selectedItem!=null){
network.instance().sendTrade((byte)12,"",(short)selectedItem.id,(byte)0);
}
break;
case 25:
if(selectedItem!=null){
// lock and unlock share id 25 and differ by actiontype: lock (0) sends 1 and unlock (1) sends 2.
network.instance().sendMove(actiontype==0?(byte)1:(byte)2,(short)selectedItem.id,selectedItem.note);
Game.refreshUI();
}
break;
default:
break;
}
// Reached only by the cases that break rather than return.
super.handleAction(actionid,actiontype);
}

public final void onSelect(){
info.activate();
}

public final void onConfirm(){
if(items.size()==0){
return;
}
if(selectedIndex<0||selectedIndex>=items.size()){
return;
}
selectedItem=(item3)items.get(selectedIndex);
// No option popup for the item whose id equals the local actor's ownId.
if(selectedItem==null||selectedItem.id==((actor2)gameworldscreen.game).ownId){
return;
}
objectlist options;
options=new objectlist();
options.add(info);
// The unequip option is offered for every row except the first.
if(selectedIndex!=0){
options.add(unequip);
}
Game.dialogs.show(options,2,selectedItem.name);
}

public static void drawItemSlot(graphics2 g,int x,int y,item3 it){
if(it==null){
return;
}
// With x=200 the slot spans 140 to 260, and the icon is drawn at 155, y+20.
x-=slotwidth/2;
widget.drawPanel(g,x,y,slotwidth,slotheight,(byte)1,2);
itemicons.drawFrame(it.iconId,x+15,y+(slotheight)/2,0,3,g);
fonts.textrenderer.draw(g,it.name,x+30,y+Game.lineHeight/2,0);
fonts.smallFont.draw(g,it.subtitle,x+35,y+Game.lineHeight/2*3,0);
}

public final void drawItem(graphics2 g,item3 it,int x,int y,int i,int width){
if(it==null){
return;
}
String str;
str=it.name;
fonts.textrenderer.draw(g,str,x+25,y,0);
fonts.smallFont.draw(g,it.subtitle,x+30,y+Game.lineHeight,0);
itemicons.drawFrame(it.iconId,x+10,y+rowOffset/2,0,3,g);
if(it.flagged){
g.drawImage(selectionimg,x+10+8,y+rowOffset/2-8,3);
}
if(i<items.size()-1){
// separator line below every row but the last
g.setColor(widget.palette[4]);
// A 2-pixel strip with a 4-pixel strip inset one pixel on each side, both ending near the bottom
// of the row.
g.fillRect(x+4,y-6+3+rowOffset-1,width-8,2);
g.fillRect(x+4+1,y-6+3+rowOffset-2,width-8-2,4);
}
// In compact layout every row but the first shows an arrow at its right edge.
if(i!=0&&Game.compactLayout){
g.drawImage(widget.arrow,x+width,y+rowOffset/2,3);
}
}

public final void onItemActivated(item3 it){
if(it==null){
return;
}
if(it.flagged){
it.flagged=false;
}
if(it.status==2){
// drop the first message whose sender matches this item's name
messagescreen screen=Game.inventory;
String name=it.name;
for(int n=0;n<screen.messages.size();n++){
if(((chatmessage)screen.messages.get(n)).sender.compareTo(name)==0){
screen.messages.removeAt(n);
break;
}
}
// Keeps messageIndex within the shortened message list after a removal.
screen.messageIndex=widget.clamp(screen.messageIndex,screen.messages.size()-1,false);
}
items.remove(it);
refreshLayout();
// The selection is clamped to the new last index only when Game.inventoryFull() reports true.
if(Game.inventoryFull()){
selectedIndex=widget.clamp(selectedIndex,items.size()-1,false);
}
gameworldscreen.countActive();
}

/**
 * Nulls the shared statics and zeroes the slot size. cinitclone sets the size again.
 */
public static void clears(){
use=null;
itemicons=null;
selectionimg=null;
slotwidth=0;
slotheight=0;
}

}
