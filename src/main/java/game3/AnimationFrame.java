package game3;

/**
 * frame chua danh sach cac mieng de ve thanh bo
 *
 */
public final class AnimationFrame
{

    public ObjectList hitBoxes = new ObjectList();

    public ObjectList hurtBoxes = new ObjectList();

    public AnimationFrame(ObjectList hitBoxes, ObjectList hurtBoxes)
    {
        this.hitBoxes = hitBoxes;
        this.hurtBoxes = hurtBoxes;
    }

}
