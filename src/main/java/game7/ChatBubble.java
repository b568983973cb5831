/*
 * Represents one chat channel tab: it keeps wrapped message lines as ChatLine entries, tracks
 * unread state, and draws a rounded bubble frame. showText and sendMessage wrap text to the scene
 * width, append one piece per line, call updateHeight, and refresh the scene when this is the
 * active bubble. layoutBubble then builds or adjusts a ScrollController from the message count.
 * The constructor casts GameState.scene to ChatTabScreen, so it may only run while that screen is
 * the scene.
 */
package game7;

public class ChatBubble extends Draw {
   /**
    * Counts lines coloured in an alternating channel; its parity picks the colour in
    * pickColorIndex.
    */
   private int toggleCounter = 0;
   /**
    * Set to 1 only for the broadcast, notice and announce tabs, which makes every line alternate
    * colour regardless of sender.
    */
   private byte alternateFlag = 0;
   public int shadowOffset = 5;
   public int baseX;
   public int width;
   public EffectLayer background = new EffectLayer();
   public int baseY;
   public int pendingCount;
   public int bubbleWidth;
   public ObjectList messages;
   public byte animIndex;
   public boolean hasUnread;
   public int lastLineIndex;
   public ScrollController layout;
   public int lineCount;
   public String text;
   public String shortText;
   public String abbrevText;
   public TextBox nameTag;
   public byte kind;
   /**
    * Pixels by which the messages overflow the visible area, never below 0.
    */
   public int textHeight;

   public ChatBubble(String title, byte kind) {
      this.messages = new ObjectList("ChatDetail.vecDetail");
      this.animIndex = -1;
      this.hasUnread = false;
      this.kind = 0;
      this.textHeight = 0;
      this.text = title;
      this.kind = kind;
      // Keeps the first five characters when the title has at least five, e.g. "General" gives
      // "Gener".
      this.shortText = title;
      if(title.length() >= 5) {
         this.shortText = title.substring(0, 5);
      }

      // Titles of ten or more characters become nine characters plus "...", e.g. "Adventurers"
      // gives "Adventure..."; a nine-character title stays whole.
      this.abbrevText = title;
      if(title.length() >= 10) {
         this.abbrevText = title.substring(0, 9) + "...";
      }

      // Only kind 0 gets a text input, placed at the bottom of the scene less half the margin;
      // other kinds keep nameTag null, so sendMessage sends nothing for them.
      if(this.kind == 0) {
         this.nameTag = new TextBox(GameState.scene.x, ((ChatTabScreen)GameState.scene).top + GameState.scene.height - TextBox.defaultHeight() - ((ChatTabScreen)GameState.scene).margin / 2, GameState.scene.width);
      } else if(this.kind == 2) {
         this.text = Strings.systemTabName;
      }

      if(title.compareTo(Strings.broadcastTab) == 0 || title.compareTo(Strings.noticeTab) == 0 || title.compareTo(Strings.announceTab) == 0) {
         this.alternateFlag = 1;
      }

      // The background strip sits to the right of the scene, offset by twice the margin.
      this.background.setup(GameState.scene.x + GameState.scene.width + (((ChatTabScreen)GameState.scene).margin << 1), ((ChatTabScreen)GameState.scene).top, GameState.scene.height, -7967666);
   }

   /**
    * Empty messages are ignored; a negative colorIndex means the colour is chosen from the sender.
    */
   public final void showText(String message, String sender, int colorIndex) {
      if(message.length() > 0) {
         String[] lines = Fonts.regular.wrap(message, GameState.scene.width);
         ChatLine[] pieces = null;
         byte color;
         if(colorIndex >= 0) {
            color = (byte)colorIndex;
         } else {
            color = this.pickColorIndex(sender);
         }

         if((pieces = buildPieces(lines, color)) != null) {
            for(int i = 0; i < pieces.length; ++i) {
               this.messages.add(pieces[i]);
            }
         }

         this.updateHeight();
         // The scene is refreshed only when content overflows and this bubble is the active one on
         // the visible screen.
         if(this.textHeight > 0 && GameState.screen == GameState.scene && GameState.scene.activeBubble != null && GameState.scene.activeBubble == this) {
            GameState.scene.refreshBubble(lines.length, (byte)1);
         }

         // Marks the tab unread when another bubble is active or the chat screen is not showing,
         // except for the notice tab, and picks a random animation index.
         if((GameState.scene.activeBubble != null && GameState.scene.activeBubble != this || GameState.screen != GameState.scene) && this.text.compareTo(Strings.noticeTab) != 0) {
            this.hasUnread = true;
            this.animIndex = (byte)MathUtil.randomRange(1, 11);
         }
      }

   }

   /**
    * Sends the typed text under this tab's text; the local copy is prefixed with the player's
    * name, but the network gets only the raw input. The input is cleared even when it was empty.
    */
   public final void sendMessage(String sender) {
      String input = "";
      if(this.nameTag != null) {
         input = this.nameTag.getText();
      }

      if(input.length() > 0) {
         String[] lines = Fonts.regular.wrap(GameScreen2.player.displayName + ": " + input, GameState.scene.width);
         ChatLine[] pieces = null;
         if((pieces = buildPieces(lines, this.pickColorIndex(sender))) != null) {
            for(int i = 0; i < pieces.length; ++i) {
               this.messages.add(pieces[i]);
            }
         }

         this.updateHeight();
         if(GameState.screen == GameState.scene && GameState.scene.activeBubble != null && GameState.scene.activeBubble == this) {
            GameState.scene.refreshBubble(lines.length, (byte)1);
         }

         Network.getInstance().sendChat(this.text, input);
      }

      if(this.nameTag != null) {
         this.nameTag.setText("");
      }

   }

   public final void updateHeight() {
      // Example: 12 lines at lineHeight 15, scene height 160, kind 0 with input height 20 gives
      // 180 - (160 - 22) = 42; other kinds subtract no input height.
      this.textHeight = this.messages.size() * GameState.lineHeight - (GameState.scene.height - (this.kind == 0?TextBox.defaultHeight() + 2:0));
      if(this.textHeight < 0) {
         this.textHeight = 0;
      }

   }

   /**
    * Returns null for a null or empty array, and callers then add nothing.
    */
   public static ChatLine[] buildPieces(String[] lines, byte color) {
      if(lines != null && lines.length != 0) {
         ChatLine[] pieces = new ChatLine[lines.length];

         for(int i = 0; i < lines.length; ++i) {
            pieces[i] = new ChatLine(lines[i], color);
         }

         return pieces;
      } else {
         return null;
      }
   }

   /**
    * Alternating channels give 0 on even counts and 1 (mode 1) or 5 on odd ones; otherwise the
    * player's own lines get 5 and others get 1 in mode 1, else 0.
    */
   private byte pickColorIndex(String sender) {
      byte color;
      if(this.alternateFlag == 1) {
         // shared channels alternate the colour on every line
         color = this.toggleCounter % 2 == 0?(byte)0:(byte)(GameState.mode == 1?1:5);
         ++this.toggleCounter;
      } else if(sender.compareTo(GameScreen2.player.displayName) == 0) {
         color = 5;
      } else if(GameState.mode == 1) {
         color = 1;
      } else {
         color = 0;
      }

      return color;
   }

   public void draw(Painter painter) {
      super.draw(painter);
   }

   public void update() {
   }

   public void onIdle() {
   }

   public void reset() {
      super.reset();
   }

   public final void layoutBubble(int addedLines, byte mode) {
      // bubbleWidth is used as the visible height, reduced by the input box when there is one.
      int visibleHeight = this.bubbleWidth;
      if(this.nameTag != null) {
         visibleHeight -= this.nameTag.height;
      }

      if(mode == 1) {
         byte initialOffset = 0;
         // The offset is read before maxOffset is updated, so the mode below compares against the
         // old range.
         int currentOffset = this.layout != null ? this.layout.offset : 0;
         int scrollMode;
         // Mode 0 when at the very top or bottom (follows new lines to the bottom), 1 when more
         // than one view above the bottom (stays put), 2 when near the bottom (shifts by the added
         // lines). Example: maxOffset 300, view 100: offset 150 gives mode 1, offset 250 gives
         // mode 2. A null layout reads offset 0 and takes mode 0, so maxOffset is never read on
         // null.
         if(currentOffset != 0 && currentOffset != this.layout.maxOffset) {
            if(currentOffset < this.layout.maxOffset - this.bubbleWidth) {
               scrollMode = 1;
            } else {
               scrollMode = 2;
            }
         } else {
            scrollMode = 0;
         }

         if(this.layout == null) {
            this.layout = new ScrollController(this.baseX, this.baseY, this.width, visibleHeight, initialOffset, 0, this.messages.size() * GameState.lineHeight - visibleHeight, true);
         } else {
            this.layout.maxOffset = this.messages.size() * GameState.lineHeight - visibleHeight;
            if(this.layout.maxOffset < 0) {
               this.layout.maxOffset = 0;
            }
         }

         if(scrollMode == 0) {
            this.layout.scrollTo(this.layout.maxOffset);
         } else if(scrollMode == 1) {
            this.layout.scrollTo(currentOffset);
            // Pins both position and target to the reader's offset.
            this.layout.target = currentOffset;
         } else {
            this.layout.scrollTo(currentOffset + addedLines * GameState.lineHeight);
         }
      } else if(mode == 0) {
         // Mode 0 rebuilds the controller, jumps to the bottom, and remembers the last line index.
         this.layout = new ScrollController(this.baseX, this.baseY, this.width, visibleHeight, 0, 0, this.messages.size() * GameState.lineHeight - visibleHeight, true);
         this.layout.scrollTo(this.layout.maxOffset);
         this.layout.target = this.layout.maxOffset;
         this.lastLineIndex = this.messages.size() - 1;
      }

   }

   public final void flushText() {
      // Only kind 3 with non-empty input sends it as channel chat, then clears the input.
      if(this.nameTag != null && this.nameTag.getText().length() > 0 && this.kind == 3) {
         Network.getInstance().sendChannelChat((byte)0, this.nameTag.getText(), 0, (byte)0);
         this.nameTag.setText("");
      }

   }

   public void onAction() {
   }

   public final void drawBubble(Painter painter, byte colorIndex, byte tailSide, int inset, int bubbleHeight, int top, boolean blink) {
      if(!GameState.blinkEnabled()) {
         blink = false;
      }

      // Tones outside 0..9 fall back to 4.
      if(colorIndex < 0 || colorIndex > 9) {
         colorIndex = 4;
      }

      // fill colour per tone
      int fillColor;
      switch(colorIndex) {
      case 0:
         fillColor = -10250290;
         break;
      case 1:
         fillColor = -8147265;
         break;
      case 2:
         fillColor = -1942704;
         break;
      case 3:
         fillColor = -1930179;
         break;
      case 4:
         fillColor = -4683678;
         break;
      case 5:
         fillColor = -8009115;
         break;
      case 6:
         fillColor = -336031;
         break;
      case 7:
         fillColor = -2764079;
         break;
      case 8:
         fillColor = -3704225;
         break;
      case 9:
         fillColor = -986896;
         break;
      default:
         fillColor = -4683678;
      }

      painter.setColor(fillColor);
      // The box reaches 2 px left of baseX and is 4 px wider than width, shrunk by inset on each
      // side; width 100 with inset 3 gives 98.
      int left = this.baseX - 2 + inset;
      int boxTop = top - 1;
      int boxWidth = this.width + 4 - (inset << 1);
      int boxHeight = bubbleHeight;
      painter.fillRect(left, boxTop, boxWidth, bubbleHeight);
      // During six of every twelve ticks tone 10 replaces the border colour and corner frames.
      if(blink && GameState.tick % 12 < 6) {
         colorIndex = 10;
      }

      // border colour; tone 10 is the blink frame
      int borderColor;
      switch(colorIndex) {
      case 0:
         borderColor = -14131303;
         break;
      case 1:
         borderColor = -12750201;
         break;
      case 2:
         borderColor = -6345178;
         break;
      case 3:
         borderColor = -6203113;
         break;
      case 4:
         borderColor = -7708871;
         break;
      case 5:
         borderColor = -10970049;
         break;
      case 6:
         borderColor = -2183124;
         break;
      case 7:
         borderColor = -8027262;
         break;
      case 8:
         borderColor = -6598604;
         break;
      case 9:
         borderColor = -5131855;
         break;
      case 10:
         borderColor = -16777216;
         break;
      default:
         borderColor = -7708871;
      }

      painter.setColor(borderColor);
      // four corner frames per tone in the sprite sheet
      Draw.cornerSprites.drawFrame(colorIndex << 2, left, boxTop, 0, 0, painter);
      Draw.cornerSprites.drawFrame((colorIndex << 2) + 1, left - this.shadowOffset + boxWidth + 1, boxTop, 0, 0, painter);
      Draw.cornerSprites.drawFrame((colorIndex << 2) + 2, left, boxTop + boxHeight - 4, 0, 0, painter);
      Draw.cornerSprites.drawFrame((colorIndex << 2) + 3, left - this.shadowOffset + boxWidth + 1, boxTop + boxHeight - 4, 0, 0, painter);
      // Edges leave 4 px at each end for the corner sprites.
      painter.fillRect(left, top + 3, 1, boxHeight - 8);
      painter.fillRect(left - 1 + boxWidth, top + 3, 1, boxHeight - 8);
      painter.fillRect(left + 4, top - 1, boxWidth - 8, 1);
      painter.fillRect(left + 4, top + boxHeight - 2, boxWidth - 8, 1);
      // Tail side 1 draws the arrow at the left, 2 at the right, 12 px below the top; any other
      // value draws no tail.
      if(tailSide == 1) {
         painter.drawRegion(Draw.arrowImage, 0, 7, 7, 7, 0, left - 6, boxTop + 12, 0);
      } else if(tailSide == 2) {
         painter.drawRegion(Draw.arrowImage, 0, 0, 7, 7, 0, left + boxWidth - 1, boxTop + 12, 0);
      }

   }
}
