package game9;

/**
 * 空標籤類
 * 
 */
public final class BlankMarker
{

	/**
	 * Both constructors intentionally hold no state.
	 */
	public BlankMarker()
	{ // 實例化空標籤物件
		// 什麼都不幹
	}

	public BlankMarker(int first, int second)
	{ // 帶參數實例化空標籤物件
		// 什麼都不幹
	}
}
