/*
 * Wraps a Vector with bounds-checked access: get returns null, and set, removeAt and insertAt do
 * nothing for an index out of range instead of throwing. The label constructor ignores its
 * argument.
 */
package game7;

import java.util.Vector;

public final class ObjectList
{
	private Vector elements = new Vector();

	public ObjectList(String label)
	{
	}

	public ObjectList()
	{
	}

	public void add(Object obj)
	{
		elements.addElement(obj);
	}

	public int size()
	{
		int count = 0;

		if (elements == null)
		{
			return count;
		}
		return elements.size();
	}

	public Object get(int index)
	{
		if ((index > -1 && index < elements.size()))
		{
			return elements.elementAt(index);
		}
		return null;
	}

	public void set(Object obj, int index)
	{
		if ((index > -1 && index < elements.size()))
		{
			elements.setElementAt(obj, index);
		}
	}

	public int indexOf(Object obj)
	{
		return elements.indexOf(obj);
	}

	public void removeAt(int index)
	{
		if ((index > -1 && index < elements.size()))
		{
			elements.removeElementAt(index);
		}
	}

	public void remove(Object obj)
	{
		elements.removeElement(obj);
	}

	public void clear()
	{
		elements.removeAllElements();
	}

	public void insertAt(Object obj, int index)
	{
		// An index equal to the size is allowed, which appends the object at the end.
		if ((index > -1 && index <= elements.size()))
		{
			elements.insertElementAt(obj, index);
		}
	}
}
