package game8;

/** Background of an item panel: the item list it shows behind. */
public class Background {
	public static int timer;
	public ObjectList source;
	public void setBounds(int a0, int a1, int a2, int a3, int a4, int a5) { }
}
