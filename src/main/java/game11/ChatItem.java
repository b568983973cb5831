/*
 * Keeps one chat channel's scrollback: incoming or typed text is wrapped to the chat panel's inner
 * width, turned into ChatLine entries in detailList, and the scroll extent is recomputed after
 * each add. addMessage handles received text and sendText handles the local player's input, which
 * it also passes to NetSender; both nudge GameState.chatPanel's scroll only while this channel is
 * the visible tab. chooseStyle picks a style number per message, and drawBubble maps a style to
 * fill and border colors and to a group of four corner tiles. updateLayout uses posX, posY, width
 * and bubbleHeight, so those must be set before it builds the DragScroller.
 */
package game11;

public class ChatItem
  extends BaseHandler
{
  /**
   * Set to 1 by the constructor when the name matches one of three Strings labels; chooseStyle
   * then alternates styles instead of looking at the sender.
   */
  private byte isSystem = 0;
  /**
   * Shifts the right-hand corner tiles in drawBubble left by this many pixels.
   */
  public int shadowOffset = 5;
  /**
   * Counts chooseStyle calls on system channels; its parity picks the style.
   */
  private int toggle = 0;
  public int posX;
  public int posY;
  public int width;
  public int bubbleHeight;
  public int maxWidth;
  public int startIndex;
  public int lastIndex;
  public DragScroller scrollBar;
  /**
   * One ChatLine per wrapped line, in arrival order; its size times GameState.lineHeight is the
   * content height used for scrolling.
   */
  public ObjectList detailList = new ObjectList("ChatDetail.vecDetail");
  public Backdrop background = new Backdrop();
  public String name;
  public String shortName;
  public String displayName;
  /**
   * Stays -1 until a message arrives while this channel is not on view, then gets a value from
   * MathUtil.randomRange(1, 11).
   */
  public byte blinkTimer = -1;
  public boolean needsAttention = false;
  public TextBox inputField;
  public byte mode = 0;
  /**
   * Pixels the content overflows the visible area, never below 0 after updateScroll.
   */
  public int scrollMax = 0;
  
  /**
   * Names of 5 or more characters are cut to 5 for shortName, and names of 10 or more become 9
   * characters plus "..." for displayName; for example "Mercenaries" gives "Merce" and
   * "Mercenari...", while "Crew" stays "Crew" in both.
   */
  public ChatItem(String name, byte mode)
  {
    this.name = name;
    this.mode = mode;
    this.shortName = name;
    if (name.length() >= 5) {
      this.shortName = name.substring(0, 5);
    }
    this.displayName = name;
    if (name.length() >= 10) {
      this.displayName = (name.substring(0, 9) + "...");
    }
    // Only mode 0 gets an input field here, at the bottom of the chat panel's inner area half a
    // padding above its lower edge; other modes start with none (PartyMenu adds the mode 3 one).
    if (this.mode == 0)
    {
      this.inputField = new TextBox(GameState.chatPanel.innerX, GameState.chatPanel.innerY + GameState.chatPanel.innerHeight - TextBox.defaultHeight() - GameState.chatPanel.padding / 2, GameState.chatPanel.innerWidth);
    }
    else if (this.mode == 2)
    {
      this.name = Strings.systemLabel;
    }
    // The system test uses the name that was passed in, so the mode 2 relabel above does not
    // change it.
    if ((name.compareTo(Strings.nameA) == 0) || (name.compareTo(Strings.nameB) == 0) || (name.compareTo(Strings.nameC) == 0)) {
      this.isSystem = 1;
    } else {
      this.isSystem = 0;
    }
    // The backdrop starts right of the inner area plus twice the padding and spans the inner
    // area's height.
    this.background.set(GameState.chatPanel.innerX + GameState.chatPanel.innerWidth + (GameState.chatPanel.padding << 1), GameState.chatPanel.innerY, GameState.chatPanel.innerHeight, -7967666);
  }
  
  /**
   * An empty message is dropped with no state change; a color of 0 or more is used directly as the
   * style, and a negative one lets chooseStyle decide.
   */
  public final void addMessage(String message, String sender, int color)
  {
    if (message.length() > 0)
    {
      String[] lines = FontSet.wrapper.wrap(message, GameState.chatPanel.innerWidth);
      byte style;
      if (color >= 0) {
        style = (byte)color;
      } else {
        style = chooseStyle(sender);
      }
      ChatLine[] params;
      if ((params = createItems(lines, style)) != null) {
        for (int line = 0;; line++)
        {
          if (line >= params.length) {
            break;
          }
          this.detailList.add(params[line]);
        }
      }
      updateScroll();
      // The panel scrolls by the number of new lines only when there is overflow and this channel
      // is the active tab of the active chat panel.
      if ((this.scrollMax > 0) && (GameState.activeHandler == GameState.chatPanel) && (GameState.chatPanel.activeTab != null) && (GameState.chatPanel.activeTab == this)) {
        GameState.chatPanel.updateScroll(lines.length, (byte)1);
      }
      // No alert when the user is already looking at this channel (or at no tab) in the active
      // panel, or when the channel is named Strings.nameB; in every other case the channel is
      // flagged and its blink timer is started.
      if ((((GameState.chatPanel.activeTab == null) || (GameState.chatPanel.activeTab == this)) && (GameState.activeHandler == GameState.chatPanel)) || (this.name.compareTo(Strings.nameB) == 0)) {
        return;
      }
      this.needsAttention = true;
      this.blinkTimer = ((byte)MathUtil.randomRange(1, 11));
    }
  }
  
  /**
   * The local echo is prefixed with the player's name and ": ", but NetSender gets the raw text
   * with this channel's name; the input field is cleared whether or not anything was sent.
   */
  public final void sendText(String sender)
  {
    String text = "";
    if (this.inputField != null) {
      text = this.inputField.getText();
    }
    if (text.length() > 0)
    {
      String[] lines;
      ChatLine[] items;
      if ((items = createItems(lines = FontSet.wrapper.wrap(new StringBuffer(String.valueOf(GameScreen.world.playerName)).append(": ").append(text).toString(), GameState.chatPanel.innerWidth), chooseStyle(sender))) != null) {
        for (int mask = 0;; mask++)
        {
          if (mask >= items.length) {
            break;
          }
          this.detailList.add(items[mask]);
        }
      }
      updateScroll();
      if ((GameState.activeHandler == GameState.chatPanel) && (GameState.chatPanel.activeTab != null) && (GameState.chatPanel.activeTab == this)) {
        GameState.chatPanel.updateScroll(lines.length, (byte)1);
      }
      NetSender.instance().send(this.name, text);
    }
    if (this.inputField != null) {
      this.inputField.setText("");
    }
  }
  
  public final void updateScroll()
  {
    // The visible height is the panel's inner height minus, in mode 0 only, the input field plus 2
    // pixels; for example 20 lines at 12 pixels give 240, and with an inner height of 150 and a
    // 20-pixel field the visible height is 128, so scrollMax is 112.
    this.scrollMax = (this.detailList.size() * GameState.lineHeight - (GameState.chatPanel.innerHeight - (this.mode == 0 ? TextBox.defaultHeight() + 2 : 0)));
    if (this.scrollMax < 0) {
      this.scrollMax = 0;
    }
  }
  
  /**
   * Returns null for a null or empty array, otherwise one ChatLine per wrapped line, all with the
   * same style.
   */
  public static ChatLine[] createItems(String[] lines, byte style)
  {
    if ((lines == null) || (lines.length == 0)) {
      return null;
    }
    ChatLine[] items = new ChatLine[lines.length];
    for (int i = 0; i < lines.length; i++) {
      items[i] = new ChatLine(lines[i], style);
    }
    return items;
  }
  
  /**
   * On non-system channels the player's own messages get style 5 and others get 1 in color mode 1
   * or 0 otherwise; on system channels the first call gives 0, the next 1 or 5 by color mode, and
   * so on.
   */
  private byte chooseStyle(String sender)
  {
    byte b = 0;
    if (this.isSystem == 1)
    {
      // system channels alternate between two styles line by line
      if ((this.toggle % 2 == 0)) {
        b = 0;
      } else {
        b = (byte)(GameState.colorMode == 1 ? 1 : 5);
      }
      toggle += 1;
    }
    else
    {
      if (sender.compareTo(GameScreen.world.playerName) == 0)
      {
        b = 5;
      }
      else
      {
        if (GameState.colorMode == 1) {
          return 1;
        }
        b = 0;
      }
    }
    return b;
  }
  
  public void paint(Painter painter) {
    super.paint(painter);
  }
  
  public void update() {}
  
  public void onHide() {}
  
  public void onShow() {
    super.onShow();
  }
  
  /**
   * The visible height is bubbleHeight minus the input field, if any; kind 0 rebuilds the scroller
   * and jumps to the bottom, kind 1 resizes it after lineCount lines were added and keeps the view
   * in a way that depends on where it was.
   */
  public final void updateLayout(int lineCount, byte kind)
  {
    int i = this.bubbleHeight;
    if (this.inputField != null) {
      i -= this.inputField.height;
    }
    if (kind == 1)
    {
      int position = this.scrollBar.position;
      // 0: stick to bottom, 1: keep current position, 2: follow new lines
      int scrollMode;
      // With maxOffset 300 and bubbleHeight 100, a position of 0 or 300 sticks to the bottom, 150
      // stays put, and 250 moves down by lineCount times the line height.
      if ((position != 0) && (position != this.scrollBar.maxOffset))
      {
        if (position < this.scrollBar.maxOffset - this.bubbleHeight) {
          scrollMode = 1;
        } else {
          scrollMode = 2;
        }
      }
      else
      {
        scrollMode = 0;
      }
      if (this.scrollBar == null)
      {
        this.scrollBar = new DragScroller(this.posX, this.posY, this.width, i, 0, 0, this.detailList.size() * GameState.lineHeight - i, true);
      }
      else
      {
        // The new extent is the content height minus the visible height, clamped to 0 when
        // everything fits.
        this.scrollBar.maxOffset = (this.detailList.size() * GameState.lineHeight - i);
        if (this.scrollBar.maxOffset < 0) {
          this.scrollBar.maxOffset = 0;
        }
      }
      if (scrollMode == 0)
      {
        this.scrollBar.setPosition(this.scrollBar.maxOffset);
      }
      else if (scrollMode == 1)
      {
        this.scrollBar.setPosition(position);
        this.scrollBar.offset = position;
      }
      else
      {
        this.scrollBar.setPosition(position + lineCount * GameState.lineHeight);
      }
    }
    else if (kind == 0)
    {
      this.scrollBar = new DragScroller(this.posX, this.posY, this.width, i, 0, 0, this.detailList.size() * GameState.lineHeight - i, true);
      this.scrollBar.setPosition(this.scrollBar.maxOffset);
      this.scrollBar.offset = this.scrollBar.maxOffset;
      // Marks the newest line as the last one shown.
      this.lastIndex = (this.detailList.size() - 1);
    }
  }
  
  /**
   * Only a mode 3 channel with non-empty input sends, using a different NetSender message than
   * sendText, and the field is cleared only after a send.
   */
  public final void commitInput()
  {
    if ((this.inputField != null) && (this.inputField.getText().length() > 0) && (this.mode == 3))
    {
      NetSender.instance().send((byte)0, this.inputField.getText(), 0, (byte)0);
      this.inputField.setText("");
    }
  }
  
  public void onClick() {}
  
  /**
   * Styles outside 0 to 9 fall back to 4; the fill rectangle starts at posX - 2 + inset and is
   * width + 4 - 2 * inset wide, so an inset of 3 with a width of 100 gives posX + 1 and 98.
   */
  public final void drawBubble(Painter painter, byte style, byte tail, int inset, int height, int y, boolean blink)
  {
    if (!GameState.supportsColor()) {
      blink = false;
    }
    if ((style < 0) || (style > 9)) {
      style = 4;
    }
    byte b = style;
    int remaining;
    switch (style)
    {
    case 0: 
      remaining = -10250290;
      break;
    case 1: 
      remaining = -8147265;
      break;
    case 2: 
      remaining = -1942704;
      break;
    case 3: 
      remaining = -1930179;
      break;
    case 4: 
      remaining = -4683678;
      break;
    case 5: 
      remaining = -8009115;
      break;
    case 6: 
      remaining = -336031;
      break;
    case 7: 
      remaining = -2764079;
      break;
    case 8: 
      remaining = -3704225;
      break;
    case 9: 
      remaining = -986896;
      break;
    default: 
      remaining = -4683678;
      break;
    }
    painter.setColor(remaining);
    int available = this.posX - 2 + inset;
    int velX = y - 1;
    int velY = this.width + 4 - (inset << 1);
    int moveMode = height;
    painter.fillRect(available, velX, velY, moveMode);
    byte velY3 = style;
    // Blinking swaps in border style 10 for six of every twelve frames, and it is forced off on
    // displays without color support.
    if ((blink) && (GameState.frameTick % 12 < 6)) {
      velY3 = 10;
    }
    switch (velY3)
    {
    case 0: 
      remaining = -14131303;
      break;
    case 1: 
      remaining = -12750201;
      break;
    case 2: 
      remaining = -6345178;
      break;
    case 3: 
      remaining = -6203113;
      break;
    case 4: 
      remaining = -7708871;
      break;
    case 5: 
      remaining = -10970049;
      break;
    case 6: 
      remaining = -2183124;
      break;
    case 7: 
      remaining = -8027262;
      break;
    case 8: 
      remaining = -6598604;
      break;
    case 9: 
      remaining = -5131855;
      break;
    case 10: 
      remaining = -16777216;
      break;
    default: 
      remaining = -7708871;
      break;
    }
    painter.setColor(remaining);
    // Each style owns four consecutive tiles from style * 4, drawn as top-left, top-right,
    // bottom-left and bottom-right corners; the bottom ones sit 4 pixels above the rectangle's
    // lower edge.
    BaseHandler.tileSet.drawTile(velY3 << 2, available, velX, 0, 0, painter);
    BaseHandler.tileSet.drawTile((velY3 << 2) + 1, available - this.shadowOffset + velY + 1, velX, 0, 0, painter);
    BaseHandler.tileSet.drawTile((velY3 << 2) + 2, available, velX + moveMode - 4, 0, 0, painter);
    BaseHandler.tileSet.drawTile((velY3 << 2) + 3, available - this.shadowOffset + velY + 1, velX + moveMode - 4, 0, 0, painter);
    // Straight edges fill the gaps between the corners: sides start 3 pixels below y, and top and
    // bottom start 4 pixels in from the left.
    painter.fillRect(available, y + 3, 1, moveMode - 8);
    painter.fillRect(available - 1 + velY, y + 3, 1, moveMode - 8);
    painter.fillRect(available + 4, y - 1, velY - 8, 1);
    painter.fillRect(available + 4, y + moveMode - 2, velY - 8, 1);
    // Tail 1 draws a 7x7 pointer from the image's lower half just left of the bubble, and tail 2
    // draws the upper half at the right edge, both 12 pixels below the top.
    if (tail == 1) {
      painter.drawRegion(BaseHandler.bubbleImage, 0, 7, 7, 7, 0, available - 6, velX + 12, 0);
      return;
    }
    if (tail == 2) {
      painter.drawRegion(BaseHandler.bubbleImage, 0, 0, 7, 7, 0, available + velY - 1, velX + 12, 0);
    }
  }
}
