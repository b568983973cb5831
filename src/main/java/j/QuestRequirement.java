/*
 * Describes one quest requirement: its kind, a target slot, and a progress count capped at the
 * maximum, plus a display label taken from the item templates or the shared names table.
 */
package j;

public final class QuestRequirement {
    public byte kind;
    public short slot;
    public short maxCount;
    public short count;

    public String label = "";
    public static String[] names;

    static {
        Static.regClass(33);
        cinitclone();
    }

    public static void cinitclone() {
        // Default table at class load, replaced by Quest.loadFromStream.
        names = new String[]{"aa", "bb", "cc", "dd", "ee", "ff", "gg", "hh", "jj"};
    }

    public QuestRequirement(byte type) {
        this.kind = type;
    }

    /**
     * Stores target, maximum and progress, capping progress; e.g. k 5 with l 8 stores count 5.
     * Kind 1 takes its label from item template j, kind 2 from names[j]; other kinds keep their
     * label.
     */
    public final void setValues(short j, short k, short l) {
        this.slot = j;
        this.maxCount = k;
        this.count = l;
        if (this.count > this.maxCount) {
            this.count = this.maxCount;
        }

        if (this.kind == 1) {
            this.label = ItemTemplate.get(j).name;
        } else if (this.kind == 2) {
            this.label = names[j];
        }
    }

    public final void refreshLabel() {
        // Only kind 1 labels are reread from the item templates.
        if (this.kind == 1) {
            this.label = ItemTemplate.get(this.slot).name;
        }
    }

    public static void clears() {
        names = null;
    }
}
