package game8;

public class Renderable {
	public int drawMode;
	public int offsetX;
	public int offsetY;
	public int variant;
	public int x;
	public int y;
	public boolean isVisible() { return false; }
	public void paint(GfxContext a0) { }
	public void update() { }
}
