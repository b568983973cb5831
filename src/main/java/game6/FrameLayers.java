/*
 * Holds one animation frame's two entry lists, a back layer and a front layer.
 */
package game6;

public final class FrameLayers {

    public ObjectList backLayer;
    public ObjectList frontLayer;

    public FrameLayers(ObjectList back, ObjectList front) {
        backLayer = new ObjectList();
        frontLayer = new ObjectList();
        backLayer = back;
        frontLayer = front;
    }
}
