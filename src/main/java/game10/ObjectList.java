/*
 * Vector wrapper whose index-based methods ignore out-of-range indexes instead of throwing. get
 * returns null for a bad index, and size reports 0 when there is no backing Vector.
 */
package game10;

import java.util.Vector;

public final class ObjectList {
    private Vector elements;

    public ObjectList(String name)
    {
        elements = new Vector();
    }

    public ObjectList()
    {
        elements = new Vector();
    }

    public final void add(Object obj)
    {
        elements.addElement(obj);
    }

    public final int size()
    {
        if(elements == null)
        {
            return 0;
        } else
        {
            return elements.size();
        }
    }

    /**
     * Out-of-range indexes such as -1 or size() return null, and callers rely on this as an absent
     * marker.
     */
    public final Object get(int index)
    {
        if(index > -1 && index < elements.size())
        {
            return elements.elementAt(index);
        } else
        {
            return null;
        }
    }

    /**
     * A bad index leaves the list unchanged without any signal.
     */
    public final void set(Object obj, int index)
    {
        if(index > -1 && index < elements.size())
        {
            elements.setElementAt(obj, index);
        }
    }

    /**
     * Returns -1 when the object is absent, following Vector.indexOf.
     */
    public final int indexOf(Object obj)
    {
        return elements.indexOf(obj);
    }

    public final void removeAt(int index)
    {
        if(index > -1 && index < elements.size())
        {
            elements.removeElementAt(index);
        }
    }

    public final void remove(Object obj)
    {
        elements.removeElement(obj);
    }

    public final void clear()
    {
        elements.removeAllElements();
    }

    /**
     * Accepts index equal to size, which appends; any larger or negative index is ignored.
     */
    public final void insertFirst(Object obj, int index)
    {
        if(index > -1 && index <= elements.size())
        {
            elements.insertElementAt(obj, index);
        }
    }
}
