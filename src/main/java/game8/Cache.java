package game8;

/** Shared status counter set by the server (count and status byte). */
public class Cache {
	/**
	 * The single shared instance; this class never assigns it itself.
	 */
	public static Cache instance;
	public int count;
	public byte status;

	public void setCount(int count) {
		this.count = count;
	}

	public void setStatus(byte status) {
		this.status = status;
	}
}
