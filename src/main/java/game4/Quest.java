/*
 * Holds one quest and, as a Widget, receives commands from its own page and replay buttons.
 * onNpcSelected starts the dialogue; each showNextPage call shows one '>'-separated page whose
 * button sends command 0 for the next page, or 2 or 4 on the last. Commands 2 and 4 report the
 * finish through Network.sendQuestAction, and commands 1 and 3 replay from the first page.
 * readQuestNames fills the shared DisplayEntry.names table.
 */
package game4;

import game4.com.silvershield.onepiece.GameMidlet;

import java.io.DataInputStream;

public final class Quest extends Widget {
  public byte type;
  public byte kind;
  public int npcId;
  public int nextId = -32000;
  public short questId;
  public short levelLimit;
  public short rewardLimit;
  public String title;
  public String pageText;
  public String message;
  private String[] pages;
  public String reward;
  public String description = "";
  public ObjectList options = new ObjectList("MainQuest.vecTypeQuest");
  /**
   * Index of the page the next showNextPage call displays.
   */
  private int pageIndex = 0;

  public Quest(short questId) {
      this.questId = questId;
   }

   /**
    * Linear search of GameState.questList; returns the first match, or null.
    */
   public static Quest findById(short id) {
      for(int index = 0; index < GameState.questList.size(); ++index) {
         Quest quest;
         if((quest = (Quest)GameState.questList.elementAt(index)).questId == id) {
            return quest;
         }
      }

      return null;
   }

   public final String getTypeName() {
      if(this.type == 0) {
         return Strings.TYPE_MAIN;
      } else if(this.type == 2) {
         return Strings.TYPE_SIDE;
      } else {
         // Type 1, and any value other than 0, 2 and 3, gives TYPE_OTHER.
         return this.type == 3?Strings.TYPE_EVENT:Strings.TYPE_OTHER;
      }
   }

   public final void onCommand(int command, int argument) {
      switch(command) {
      case 0:
         if(((MenuDialog)GameState3.listState).pending != null && !((MenuDialog)GameState3.listState).pending.isFinished()) {
            return;
         }

         this.showNextPage();
         return;
      case 1:
         if(((MenuDialog)GameState3.listState).pending != null && !((MenuDialog)GameState3.listState).pending.isFinished()) {
            return;
         }

         Actor npc;
         // Clears the NPC and player pending actions, closes menus and, for kind 0 or 2, clicks a
         // command 3 replay button.
         if((npc = Actor.findActor(this.npcId, (byte)2)) != null) {
            npc.pendingAction = null;
         }

         World.game.pendingAction = null;
         Quest quest = this;
         Object button = null;
         if(quest.kind == 0) {
            button = new Button2(Strings.labelReplay, 3, quest);
         } else if(quest.kind == 2) {
            button = new Button2(Strings.labelReplayNext, 3, quest);
         }

         Button2 replayButton = (Button2)button;
         GameState3.closeMenus();
         GameState3.menuOpen = false;
         GameState3.listState.awaitingReply = false;
         replayButton.click();
         return;
      case 2:
         // A type 0, kind 0 quest below its level limit only closes; otherwise action 1 is sent.
         if(this.kind == 0 && World.game.playerLevel < this.rewardLimit && this.type == 0) {
            GameState3.listState.reset();
            GameState3.returnToMain();
            return;
         }

         GameState3.listState.reset();
         Network.getInstance().sendQuestAction((byte)1, this.questId);
         GameState3.returnToMain();
         GameState3.showMessage(Strings.msgSending, true);
         return;
      case 3:
         GameState3.returnToMain();
         GameState3.listState.reset();
         // Resetting pageIndex before showNextPage replays from the first page, split again.
         this.pageIndex = 0;
         this.showNextPage();
         return;
      case 4:
         // The last page of kind 2 ends here, sends action 4 and records the NPC id in
         // GameState.lastScreen.
         GameState3.listState.reset();
         Network.getInstance().sendQuestAction((byte)4, this.questId);
         GameState3.returnToMain();
         GameState3.showMessage(Strings.msgSending, true);
         GameState.lastScreen = (short)this.npcId;
      default:
      }
   }

   public final void onNpcSelected(short selectedNpc) {
      this.pageIndex = 0;
      this.pages = null;
      // Kinds 0 and 2 start paging; kind 1 only sets the NPC's dialog text.
      if(this.npcId == selectedNpc) {
         if(this.kind != 2 && this.kind != 0) {
            Actor npc;
            if(this.kind == 1 && (npc = Actor.findActor(this.npcId, (byte)2)) != null) {
               npc.dialogText = this.message;
            }
         } else {
            this.onCommand(0, 0);
         }
      } else {
         Actor nextNpc;
         if(this.kind == 2 && this.nextId == selectedNpc && (nextNpc = Actor.findActor(this.nextId, (byte)2)) != null) {
            nextNpc.dialogText = this.message;
            return;
         }
      }

   }

   private void showNextPage() {
      if(Actor.findActor(this.npcId, (byte)2) == null) {
         return;
      }

      // Pages are split again whenever paging starts at page 0 and cached for the rest of that
      // dialogue, so the gate text goes once the player has the level.
      if(this.pages == null || this.pageIndex == 0) {
         if(this.kind == 0 && World.game.playerLevel < this.rewardLimit && this.type == 0) {
            // The level gate replaces the quest text: msgLevelRequired, rewardLimit and a period.
            this.pages = Fonts.split((new StringBuffer(String.valueOf(Strings.msgLevelRequired))).append(this.rewardLimit).append(".").toString(), ">");
         } else {
            this.pages = Fonts.split(this.pageText, ">");
         }
      }

      if(this.pages == null) {
         return;
      }
      // A page starting with "0" is spoken by the player, any other by the NPC
      if(this.pages[this.pageIndex].trim().startsWith("0")) {
         Actor.findActor(this.npcId, (byte)2).pendingAction = null;
         ObjectList buttons;
         (buttons = new ObjectList()).add(this.createPageButton());
         GameState3.dialog.showDialog(buttons, GameMidlet.substring(this.pages[this.pageIndex], 1, this.pages[this.pageIndex].length()), ((Actor)World.game).ownerId, (byte)0, true, 0);
      } else {
         World.game.pendingAction = null;
         ObjectList buttons;
         (buttons = new ObjectList()).add(this.createPageButton());
         GameState3.dialog.showDialog(buttons, GameMidlet.substring(this.pages[this.pageIndex], 1, this.pages[this.pageIndex].length()), this.npcId, (byte)2, true, 0);
      }

      // Incremented after the button is built, so createPageButton sees the current page.
      ++this.pageIndex;
   }

   private Button2 createPageButton() {
      Object created = null;
      Button2 button;
      // With 3 pages, indexes 0 and 1 get command 0; index 2 gets 4 for kind 2 and 2 otherwise.
      if(this.pageIndex < this.pages.length - 1) {
         created = new Button2((new StringBuffer(String.valueOf(Strings.labelNext))).append(" >>").toString(), 0, this);
      } else if(this.kind == 2) {
         created = new Button2((new StringBuffer(String.valueOf(Strings.labelNext))).append(" >>").toString(), 4, this);
      } else {
         created = new Button2((new StringBuffer(String.valueOf(Strings.labelNext))).append(" >>").toString(), 2, this);
      }

      button = (Button2)created;
      return button;
   }

   public final Button2 getBackButton() {
      return this.kind == 0?CommandSet.backButton:CommandSet.backButton;
   }

   public static void readQuestNames(DataInputStream stream, boolean withVersion) {
      // A null stream sends error code 7 and leaves names unchanged.
      if(stream == null) {
         Network.getInstance().sendError((byte)7);
      } else {
         // Read errors are swallowed, and entries not yet read stay null.
         try {
            short count;
            DisplayEntry.names = new String[count = stream.readShort()];

            int index;
            for(index = 0; index < count; ++index) {
               DisplayEntry.names[index] = stream.readUTF();
            }

            // A short data version follows, stored and passed to ResourceLoader.load.
            if(withVersion) {
               Network.dataVersion = stream.readShort();
               ResourceLoader.load(Network.dataVersion, "VerdataNamePotionquest");
            }

            stream.close();
         } catch (Exception e) {
         }
      }
   }
}
