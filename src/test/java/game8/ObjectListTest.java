package game8;

import static org.junit.Assert.*;

import org.junit.Test;

public class ObjectListTest {

    @Test
    public void outOfRangeIndexesAreIgnored() {
        ObjectList list = new ObjectList("test");
        list.add("a");
        list.add("b");
        assertNull(list.get(-1));
        assertNull(list.get(2));
        // A set past the end is ignored, not appended, as are the removes at -1 and 2: the size
        // stays 2.
        list.set("x", 5);
        list.removeAt(-1);
        list.removeAt(2);
        assertEquals(2, list.size());
        list.set("c", 1);
        assertEquals("c", list.get(1));
    }
}
