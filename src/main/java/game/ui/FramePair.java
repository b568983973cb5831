/*
 * Groups one animation frame's two record lists: layer-0 records first, all other layers second.
 */
package game.ui;

public final class FramePair {
    public ObjectList first = new ObjectList();
    public ObjectList second = new ObjectList();

    public FramePair(ObjectList first, ObjectList second) {
        this.first = first;
        this.second = second;
    }
}
