package game.ui;

/**
 * Names with the index of the selected one (-1 when none).
 */
public final class NameList {

    public String[] names;

    public int count;

    /**
     * A fresh list starts with nothing selected.
     */
    public int selected = -1;
}
