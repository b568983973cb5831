/*
 * Shows a speech-style box at an anchor point, holding wrapped text, an animated item icon looked
 * up by id, or an Item with a count. Each setter picks the content kind and sets the box size, a
 * slide-in offset and a lifetime. paintBox draws the frame, with corner pieces from icons[0] and a
 * tail from icons[1], then draws the content for the current kind. isExpired counts the lifetime
 * down once per call. icons is a static array created by the static initializer and dropped by
 * clears.
 */
package unnamed;

public final class MessageBubble extends BaseHandler {
    private int anchorX = Display.halfScreenX;
    private int anchorY = Display.halfScreenY;
    private int offset;
    private int boxHeight;
    public int boxWidth;
    private int life;
    private int delay = 0;
    private short itemId;
    private String[] lines;
    public static GameImage[] icons;
    private boolean persistent = true;
    private byte kind = 0;
    private Item sprite;
    /**
     * colors[0] fills the outer border rectangles and colors[1] the inner rectangles drawn over
     * them, leaving a 1-pixel border.
     */
    private int[] colors = new int [] { -13427660, -16788 };

 public final void setText(final String _txt, final boolean _stk) {
  this.persistent = _stk;
  this.kind = 0;
  final String txt = _txt.trim();
  this.boxWidth = Fonts.font.width(txt);
  if (this.boxWidth > 100) {
   this.boxWidth = 100;
  }
  else if (this.boxWidth < 20) {
   this.boxWidth = 20;
  }
  this.offset = 8;
  this.lines = Fonts.font.wrap(txt, this.boxWidth);
  this.boxHeight = this.lines.length * Game.lineHeight;
  // Text of one or two lines lives 100 calls of isExpired; longer text lives 160.
  if (this.lines.length <= 2) {
   this.life = 100;
  }
  else {
   this.life = 160;
  }
 }

 public final void setItem(final short _id) {
  this.persistent = true;
  this.kind = 1;
  this.boxWidth = 22;
  this.boxHeight = 22;
  this.offset = 8;
  this.itemId = _id;
  this.life = 200;
 }

 public final void setSprite(final short _id, final byte _cat, final short _cnt) {
  this.persistent = true;
  this.kind = 2;
  this.boxWidth = 22;
  this.boxHeight = 22;
  this.offset = 8;
  (this.sprite = new Item(_cat, _id, _id)).count = _cnt;
  this.life = 100;
 }

 public final void paintBox(final ScreenGraphics c)
 {
  // offset starts at 8 and drops by 2 before drawing, giving 6, 4, 2, 0, so the box slides up into
  // place over four paints.
  if (this.offset > 0) {
   this.offset -= 2;
  }
  try {
   final int y = this.anchorY - this.boxHeight + this.offset;
   int x = this.anchorX - this.boxWidth / 2;
   { c.setColor(this.colors[0]); c.fillRect(x - 3, y, this.boxWidth + 6, this.boxHeight); c.fillRect(x, y - 3, this.boxWidth, this.boxHeight + 6); }
   { c.setColor(this.colors[1]); c.fillRect(x, y - 2, this.boxWidth, this.boxHeight + 4); c.fillRect(x - 2, y, this.boxWidth + 4, this.boxHeight); }
   { c.drawRegion(MessageBubble.icons[0], 0, 0, 3, 3, 0, x - 3, y - 3, 0); c.drawRegion(MessageBubble.icons[0], 0, 3, 3, 3, 0, x + this.boxWidth, y - 3, 0); c.drawRegion(MessageBubble.icons[0], 0, 9, 3, 3, 0, x - 3, y + this.boxHeight, 0); c.drawRegion(MessageBubble.icons[0], 0, 6, 3, 3, 0, x + this.boxWidth, y + this.boxHeight, 0); c.drawImage(MessageBubble.icons[1], x + this.boxWidth / 2 - 3, y + this.boxHeight + 2, 0); }
   if (this.kind != 0) {
    if (this.kind == 1) {
     final ImageRef rb = ImageCache.getImage(this.itemId, ImageCache.fallbackImage, (short)9000);
     // A frameCount of -1 means the strip has not been measured yet; frames are 24 pixels tall, so
     // a 72-pixel-high image gives 3 frames.
     if (rb.image != null && rb.frameCount == -1) {
      final int l = 24;
      if (rb.image != null) {
       rb.height = (short)GameImage.heightOf(rb.image.data);
       rb.width = (short)GameImage.widthOf(rb.image.data);
       rb.frameCount = (short)(rb.height / 24);
      }
     }
     // Frames advance every 8 ticks modulo frameCount+1, with the extra step clamped to the last
     // frame. With 3 frames k runs 0,1,2,2. A modulus of 0 would throw, so it is forced to 1.
     int i = rb.frameCount + 1;
     if (i == 0) {
      i = 1;
     }
     int k;
     if ((k = Game.frameCounter / 8 % i) >= rb.frameCount) {
      k = rb.frameCount - 1;
     }
     c.drawRegion(rb.image, 0, k * 24, 24, 24, 0, x + this.boxWidth / 2, y + this.boxHeight / 2, 3);
     return;
    }
    if (this.kind == 2 && this.sprite != null) {
     this.sprite.draw(c, x + this.boxWidth / 2, y + this.boxHeight / 2, 22, 0, (byte)0);
    }
    return;
   }
   if (this.lines != null) {
    for (int i = 0; i < this.lines.length; ++i) {
        final String tmpStr = this.lines[i];
     Fonts.font.drawText(c, tmpStr, x + this.boxWidth / 2, y + 1 + i * Game.lineHeight, 2);
    }
   }
  }
  catch (Exception _ex) {
   final Exception ex = _ex;
   ((Exception)ex).printStackTrace();
  }
 }

 public final void setPosition(final int _x, final int _y) {
  this.anchorX = _x;
  this.anchorY = _y;
 }

 /**
  * The countdown happens on every call, so the caller should call this once per frame; a bubble
  * made non-persistent by setText never reports expiry here.
  */
 public final boolean isExpired() {
  --this.life;
  return this.life <= 0 && this.persistent;
 }

 static 
 {
  // Registers the class with Static under 15 and then allocates the two-slot icons array.
  Static.regClass(15);
  cinitclone();
 }

 public static void cinitclone() {
  MessageBubble.icons = new GameImage [2];
 }

 public static void clears() {
  MessageBubble.icons = null;
 }
}
