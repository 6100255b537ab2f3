package com.solrilix.baidu.data;

/**
 * The literal ids must stay in step with the app's generated resource ids.
 */
public class WayImageData {

	// drawable resource ids
	static public final int[] IMAGE_ARRAY = new int[]{
			2130837570,
			2130837574,
			2130837575,
			2130837576,
			2130837577,
			2130837578,
			2130837579,
			2130837580,
			2130837581,
			2130837571,
			2130837572
	};

}
