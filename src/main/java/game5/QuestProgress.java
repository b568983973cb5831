/*
 * Tracks one progress counter for a quest. setProgress stores the id, maximum and current value,
 * clamping progress to the maximum; kind 1 takes its display text from a creature name, and kind 2
 * from the names entry that readNames loads. Other kinds keep the empty text.
 */
package game5;

public final class QuestProgress {
    public byte kind;
    public short questId;
    public short maxProgress;
    public short progress;
    public String displayText;
    public static String[] names;

    static {
        Static.regClass(33);
        cinitclone();
    }

    public static void cinitclone() {
        names = new String[]{"aa", "bb", "cc", "dd", "ee", "ff", "gg", "hh", "jj"};
    }

    public QuestProgress(byte kind) {
        this.displayText = "";
        this.kind = kind;
    }

    public final void setProgress(short questId, short maxProgress, short progress) {
        this.questId = questId;
        this.maxProgress = maxProgress;
        this.progress = progress;
        if (this.progress > this.maxProgress) {
            this.progress = this.maxProgress;
        }

        if (this.kind == 1) {
            this.displayText = Creature.byId(questId).name;
        } else if (this.kind == 2) {
            // questId indexes names directly, so it must lie within the loaded array.
            this.displayText = names[questId];
        }

    }

    public final void refreshText() {
        if (this.kind == 1) {
            this.displayText = Creature.byId(this.questId).name;
        }

    }

    public static void clears() {
        names = null;
    }
}
