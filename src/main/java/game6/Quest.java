/*
 * Holds one quest's data and drives its NPC conversation. showDescription or command 1 starts a
 * talk; showNextPage splits textSource on ">" into pages and shows one page per call, with a next
 * button whose command createNextButton chooses. Command 0 shows the next page, command 2 ends the
 * talk by sending quest action 1 unless the level gate applies, and command 4 sends action 4 and
 * records npcId as partyLeaderId. readNames loads the labels that ListEntry uses from a stream.
 */
package game6;

import game.com.silvershield.onepiece.GameMidlet;

import java.io.DataInputStream;

public final class Quest extends BaseScreen {
  public int npcId;
  public int prevNpcId = -32000;
  public byte category;
  public short questId;
  public byte type;
  public short rank;
  public short levelReq;
  public String title;
  public String summary;
  public String description;
  public String notes = "";
  public ObjectList typeQuest = new ObjectList("MainQuest.vecTypeQuest");
  public String textSource;
  private String[] pages;
  private int pageIndex = 0;

  public Quest(short id) {
    this.questId = id;
  }

  /**
   * Linear search of Player.questList; returns the first quest with that id, or null.
   */
  public static Quest findById(short id) {
    Quest quest;
    for (int i = 0; i < Player.questList.size(); i++) {
      if ((quest = (Quest) Player.questList.get(i)).questId == id) {
        return quest;
      }
    }
    return null;
  }

  public final String getTypeName() {
    if (this.type == 0) {
      return Strings.typeNameNone;
    } else if (this.type == 2) {
      return Strings.typeNameB;
    } else if (this.type == 3) {
      return Strings.typeNameC;
    } else {
      return Strings.typeNameDefault;
    }
  }

  public final void handleCommand(int cmd, int param) {
    switch (cmd) {
      case 0: {
        // Ignored while the current scene's dialog is still running; Game.scene must be a
        // DialogScreen here.
        if (((DialogScreen) Game.scene).dialog != null && !((DialogScreen) Game.scene).dialog.isDone()) {
          return;
        }
        this.showNextPage();
        return;
      }
      case 1: {
        if (((DialogScreen) Game.scene).dialog != null && !((DialogScreen) Game.scene).dialog.isDone()) {
          return;
        }

        Actor npc;
        // Clears both speakers' pending targets, then builds a command 3 button labelled Start for
        // category 0 or Complete for category 2. It closes windows, unlocks input and activates
        // that button at once.
        if ((npc = Actor.find(this.npcId, (byte) 2)) != null) {
          npc.pendingTarget = null;
        }
        World.player.pendingTarget = null;

        ActionButton btn = null;
        if (this.category == 0) {
          btn = new ActionButton(Strings.labelStart, 3, this);
        } else if (this.category == 2) {
          btn = new ActionButton(Strings.labelComplete, 3, this);
        }

        Game.closeWindows();
        Game.inputLocked = false;
        Game.scene.busy = false;
        btn.activate();

        return;
      }
      case 2:

        // Level gate: a category 0 quest of type 0 whose levelReq exceeds the player's level
        // closes without sending anything.
        if (this.category == 0 && World.player.level < this.levelReq && this.type == 0) {
          Game.scene.clearState();
          Game.closeMenu();
          return;
        }

        Game.scene.clearState();
        Network.getInstance().sendQuestAction((byte) 1, this.questId);
        Game.closeMenu();
        Game.showMessage(Strings.labelDone, true);
        break;
      case 3:
        Game.closeMenu();
        Game.scene.clearState();
        this.pageIndex = 0;
        this.showNextPage();
        break;
      case 4:
        Game.scene.clearState();
        Network.getInstance().sendQuestAction((byte) 4, this.questId);
        Game.closeMenu();
        Game.showMessage(Strings.labelDone, true);
        Player.partyLeaderId = ((short) this.npcId);
    }
  }

  public final void showDescription(short npcStaticId) {
    pageIndex = 0;

    // The quest's own NPC plays the paged talk for categories 0 and 2 and only receives the
    // description for category 1; for category 2 the previous NPC also gets the description.
    if (this.npcId == npcStaticId) {
      Actor npc;

      if (this.category == 2 || this.category == 0) {
        this.handleCommand(0, 0);
        return;
      } else if (this.category == 1 && (npc = Actor.find(this.npcId, (byte) 2)) != null) {
        npc.dialogText = this.description;
        return;
      }
    } else if (this.category == 2 && this.prevNpcId == npcStaticId) {
      Actor npc2;

      if ((npc2 = Actor.find(this.prevNpcId, (byte) 2)) != null) {
        npc2.dialogText = this.description;
      }
    }
  }

  /**
   * Shows one page and advances pageIndex; pages are split when the first page is shown and
   * cached for the rest of that talk.
   */
  private void showNextPage() {
    if (Actor.find(this.npcId, (byte) 2) == null) {
      return;
    }

    if (this.pages == null || this.pageIndex == 0) {
      if (this.category == 0 && World.player.level < this.levelReq && this.type == 0) {
        // Under the level gate the text is built from pagePrefix and levelReq instead of
        // textSource.
        this.pages = Fonts.split(new StringBuffer(String.valueOf(Strings.pagePrefix)).append(this.levelReq).append(".").toString(), ">");
      } else {
        this.pages = Fonts.split(this.textSource, ">");
      }
    }

    if (this.pages == null) {
      return;
    }

    // a page starting with "0" is spoken by the player, any other page by the NPC
    if (this.pages[this.pageIndex].trim().startsWith("0")) {
      Actor.find(this.npcId, (byte) 2).pendingTarget = null;
      ObjectList buttons = new ObjectList();
      buttons.add(this.createNextButton());
      // The first character of each page is the speaker mark and is cut off before display; the
      // listener's pendingTarget is cleared first.
      Game.dialogs.show(buttons, GameMidlet.substring(this.pages[this.pageIndex], 1, this.pages[this.pageIndex].length()), ((Actor) World.player).ownerId, (byte) 0, true, 0);
    } else {
      World.player.pendingTarget = null;
      ObjectList buttons2 = new ObjectList();
      buttons2.add(this.createNextButton());
      Game.dialogs.show(buttons2, GameMidlet.substring(this.pages[this.pageIndex], 1, this.pages[this.pageIndex].length()), this.npcId, (byte) 2, true, 0);
    }

    // Advanced only after showing, so createNextButton above sees the index of the page on screen.
    ++this.pageIndex;
  }

  private ActionButton createNextButton() {
    ActionButton button = null;
    // With 3 pages, pages 0 and 1 get command 0; page 2 gets command 4 for category 2 and command
    // 2 otherwise.
    if (this.pageIndex < this.pages.length - 1) {
      button = new ActionButton(new StringBuffer(String.valueOf(Strings.labelNext)).append(" >>").toString(), 0, this);
    } else if (this.category == 2) {
      button = new ActionButton(new StringBuffer(String.valueOf(Strings.labelNext)).append(" >>").toString(), 4, this);
    } else {
      button = new ActionButton(new StringBuffer(String.valueOf(Strings.labelNext)).append(" >>").toString(), 2, this);
    }
    return button;
  }

  public final ActionButton getDefaultButton() {
    if (this.category == 0) {
      return ButtonSet.primary;
    }

    return ButtonSet.primary;
  }

  public static void readNames(DataInputStream stream, boolean newFile) {
    if (stream == null) {
      // A null stream is reported with error code 7 and leaves codes unchanged.
      Network.getInstance().sendError((byte) 7);
      return;
    }
    try {
      short count;
      // Stream layout: a short count, that many UTF strings, then, for a new file only, a short
      // stored as Network.port and passed to loadText. If reading fails partway, codes keeps the
      // new array with only the entries read so far.
      ListEntry.codes = new String[count = stream.readShort()];
      for (int i = 0; i < count; ++i) {
        ListEntry.codes[i] = stream.readUTF();
      }
      if (newFile) {
        Network.port = stream.readShort();
        ResourceLoader.loadText(Network.port, "VerdataNamePotionquest");
      }
      stream.close();
    } catch (Exception e) {}
  }
}
