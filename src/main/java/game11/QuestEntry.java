/*
 * Holds one quest as received and drives its talk-to-NPC dialogue. onTalkTo either opens the
 * dialogue or only sets a reply on the NPC, and showNextLine walks the script, split on '>', one
 * line per button press. Each shown line gets a button whose action comes back into handleAction.
 * The button after the last line runs action 2, which sends code 1 with the quest id unless the
 * level gate applies, or at stage 2 action 4, which sends code 4. Entries are looked up by id in
 * the shared Player.questList, and readStrings fills the QuestState name table from a stream.
 */
package game11;

import java.io.DataInputStream;

import k.com.silvershield.onepiece.GameMidlet;

public final class QuestEntry extends BaseHandler {
   public short questId;
   public String title;
   public String description;
   public String subtitle = "";
   public String script;
   public String replyText;
   public byte type;
   public short rank;
   public int npcId;
   public byte stage;
   public int nextNpcId = -32000;
   public short levelLimit;
   public ObjectList typeList = new ObjectList("MainQuest.vecTypeQuest");
   /**
    * Script split into lines, plus the index of the next line to show; onTalkTo and action 3 reset
    * the index, which makes the next showNextLine split the script again from its start.
    */
   private String[] lines;
   private int lineIndex = 0;

   public QuestEntry(short questId) {
      this.questId = questId;
   }

   /**
    * Linear scan of Player.questList that returns the first entry with the id, or null when none
    * matches.
    */
   public static QuestEntry findById(short id) {
      for(int index = 0; index < Player.questList.size(); ++index) {
         QuestEntry entry;
         if((entry = (QuestEntry)Player.questList.get(index)).questId == id) {
            return entry;
         }
      }

      return null;
   }

   /**
    * Types 0, 2 and 3 have their own labels; any other value, 1 included, falls back to typeOther.
    */
   public final String getTypeName() {
      return this.type == 0?Strings.typeNormal:(this.type == 2?Strings.typeSide:(this.type == 3?Strings.typeEvent:Strings.typeOther));
   }

   public final void handleAction(int action, int value) {
      switch(action) {
      case 0:
         // A press is ignored while the list state has a transition that has not finished.
         if(((ListState)GameState.listState).transition != null && !((ListState)GameState.listState).transition.isFinished()) {
            return;
         }

         this.showNextLine();
         return;
      case 1:
         if(((ListState)GameState.listState).transition != null && !((ListState)GameState.listState).transition.isFinished()) {
            return;
         }

         Enemy npc;
         if((npc = Enemy.findById(this.npcId, (byte)2)) != null) {
            npc.lockedTarget = null;
         }

         GameScreen.world.selection = null;
         QuestEntry entry = this;
         Button button = null;
         // Stage 0 and stage 2 both get a button with action 3 on this entry, so pressing it
         // restarts the script at its first line; only the label differs.
         if(entry.stage == 0) {
            button = new Button(Strings.startText, 3, entry);
         } else if(entry.stage == 2) {
            button = new Button(Strings.finishText, 3, entry);
         }

         Button pressed = button;
         GameState.resetInput();
         GameState.inputConsumed = false;
         GameState.listState.pendingFlag = false;
         pressed.press();
         return;
      case 2:
         // Level gate: a stage 0 quest of type 0 whose levelLimit is above the world level only
         // closes the dialogue and sends nothing; e.g. world level 8 with levelLimit 10 closes
         // without sending.
         if(this.stage == 0 && GameScreen.world.level < this.levelLimit && this.type == 0) {
            GameState.listState.clearSelection();
            GameState.closeAll();
            return;
         }

         GameState.listState.clearSelection();
         NetSender.getInstance().sendAction((byte)1, this.questId);
         GameState.closeAll();
         GameState.showMessage(Strings.moveText, true);
         return;
      case 3:
         GameState.closeAll();
         GameState.listState.clearSelection();
         this.lineIndex = 0;
         this.showNextLine();
         return;
      case 4:
         GameState.listState.clearSelection();
         NetSender.getInstance().sendAction((byte)4, this.questId);
         GameState.closeAll();
         GameState.showMessage(Strings.moveText, true);
         // npcId is narrowed to a short here, so values outside the short range wrap.
         Player.goldCount = (short)this.npcId;
         return;
      default:
      }
   }

   /**
    * Every talk resets the line cursor. Talking to this quest's NPC opens the dialogue at stage 0
    * or 2 and only sets replyText as the NPC's dialog text at stage 1; talking to nextNpcId does
    * the same replyText hand-off, but only at stage 2.
    */
   public final void onTalkTo(short talkedId) {
      this.lineIndex = 0;
      if(this.npcId == talkedId) {
         if(this.stage == 2 || this.stage == 0) {
            this.handleAction(0, 0);
            return;
         }

         Enemy npc;
         if(this.stage == 1 && (npc = Enemy.findById(this.npcId, (byte)2)) != null) {
            npc.dialogText = this.replyText;
         }

         return;
      }

      Enemy nextNpc;
      if(this.stage == 2 && this.nextNpcId == talkedId && (nextNpc = Enemy.findById(this.nextNpcId, (byte)2)) != null) {
         nextNpc.dialogText = this.replyText;
      }

   }

   private void showNextLine() {
      // Nothing is shown unless Enemy.findById finds the quest NPC under kind 2.
      if(Enemy.findById(this.npcId, (byte)2) == null) {
         return;
      } else {
         // Lines are split again whenever the script starts from its first line, so the current
         // stage and level decide which text is shown.
         if(this.lines == null || this.lineIndex == 0) {
            if(this.stage == 0 && GameScreen.world.level < this.levelLimit && this.type == 0) {
               // The gated text is one line built from stepPrefix, levelLimit and a period; e.g.
               // levelLimit 10 gives stepPrefix followed by "10.".
               this.lines = FontSet.split(new StringBuffer(String.valueOf(Strings.stepPrefix)).append(this.levelLimit).append(".").toString(), ">");
            } else {
               this.lines = FontSet.split(this.script, ">");
            }
         }

         if(this.lines == null) {
            return;
         } else {
            // lines starting with "0" are spoken by the player, the others by the npc
            if(this.lines[this.lineIndex].trim().startsWith("0")) {
               Enemy.findById(this.npcId, (byte)2).lockedTarget = null;
               ObjectList commands = new ObjectList();
               // createNextCommand runs before lineIndex is incremented, so it sees the index of
               // the line being shown.
               commands.add(this.createNextCommand());
               // The leading speaker digit is cut off with substring(1, length); player lines are
               // labelled with the player's id under kind 0, NPC lines with npcId under kind 2.
               GameState.messageBox.showDialog(commands, GameMidlet.substring(this.lines[this.lineIndex], 1, this.lines[this.lineIndex].length()), ((Enemy)GameScreen.world).playerId, (byte)0, true, 0);
            } else {
               GameScreen.world.selection = null;
               ObjectList commands = new ObjectList();
               commands.add(this.createNextCommand());
               GameState.messageBox.showDialog(commands, GameMidlet.substring(this.lines[this.lineIndex], 1, this.lines[this.lineIndex].length()), this.npcId, (byte)2, true, 0);
            }

            // After the last line is shown the cursor equals lines.length; that line's button runs
            // action 2 or 4 rather than 0.
            ++this.lineIndex;
            return;
         }
      }
   }

   private Button createNextCommand() {
      Object pending = null;
      Button button;
      // True while at least one line follows the current one; e.g. with 3 lines, indexes 0 and 1
      // get a plain next button (action 0) and index 2 gets the closing action, 4 at stage 2 and 2
      // otherwise.
      if(this.lineIndex < this.lines.length - 1) {
         button = new Button(new StringBuffer(String.valueOf(Strings.nextText)).append(" >>").toString(), 0, this);
      } else if(this.stage == 2) {
         button = new Button(new StringBuffer(String.valueOf(Strings.nextText)).append(" >>").toString(), 4, this);
      } else {
         button = new Button(new StringBuffer(String.valueOf(Strings.nextText)).append(" >>").toString(), 2, this);
      }

      return button;
   }

   public final Button getDefaultCommand() {
      return this.stage == 0?Lobby.defaultButton:Lobby.defaultButton;
   }

   public static void readStrings(DataInputStream stream, boolean saveVersion) {
      // A null stream sends command 7 instead of reading anything.
      if(stream == null) {
         NetSender.getInstance().sendCommand((byte)7);
      } else {
         try {
            short count;
            // The table is replaced by a new array sized from the leading short count, then filled
            // with one UTF string per slot.
            QuestState.names = new String[count = stream.readShort()];

            for(int index = 0; index < count; ++index) {
               QuestState.names[index] = stream.readUTF();
            }

            // The optional trailing short is stored as NetSender.version and logged.
            if(saveVersion) {
               Log.write(NetSender.version = stream.readShort(), "VerdataNamePotionquest");
            }

            stream.close();
         } catch (Exception e) {
            ;
         }
      }
   }
}
