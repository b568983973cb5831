/*
 * Stores a coordinate triple narrowed to shorts, plus flag and mode bytes.
 */
package game5;

public final class Point3D {

	public short posZ;
	public short posX;
	public short posY;
	public byte flag;
    public byte mode = 0;

	public Point3D(int x, int y, int z) {
		this.posZ = ((short) z);
		this.posX = ((short) x);
        this.posY = ((short) y);
	}
}
