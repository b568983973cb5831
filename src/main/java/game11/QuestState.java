/*
 * Tracks one quest's progress as a stage within stageCount, plus display text chosen by type: type
 * 1 uses a Monster3 display name and type 2 an entry of the static names table. names holds
 * placeholder strings until QuestEntry.readStrings replaces it from a stream, and clears() drops
 * it.
 */
package game11;

public final class QuestState {
   public short questId;
   public byte type;
   public short stageCount;
   public short stage;
   public String text = "";
   public static String[] names;

   static {
      Static.regClass(33);
      cinitclone();
   }

   public static void cinitclone() {
      names = new String[]{"aa", "bb", "cc", "dd", "ee", "ff", "gg", "hh", "jj"};
   }

   public QuestState(byte type) {
      this.type = type;
   }

   public final void setState(short questId, short stageCount, short stage) {
      this.questId = questId;
      this.stageCount = stageCount;
      this.stage = stage;
      // stage is capped at stageCount; e.g. stage 5 with stageCount 3 becomes 3, while lower
      // values are kept.
      if(this.stage > this.stageCount) {
         this.stage = this.stageCount;
      }

      if(this.type == 1) {
         this.text = Monster3.byId(questId).displayName;
      } else if(this.type == 2) {
         // questId indexes names directly, so it must be below names.length.
         this.text = names[questId];
      }

   }

   /**
    * Only type 1 text is re-read; type 2 text keeps the names entry set by setState.
    */
   public final void refreshText() {
      if(this.type == 1) {
         this.text = Monster3.byId(this.questId).displayName;
      }

   }

   public static void clears() {
      names = null;
   }
}
