package com.solrilix.baidu.data;

import com.solrilix.baidu.R;

/**
 * The mark pictures a tracker can be shown with, in the order their indexes are stored.
 */
public class WayImageData {

	// drawable resource ids
	static public final int[] IMAGE_ARRAY = new int[]{
			R.drawable.mark_way_1,
			R.drawable.mark_way_2,
			R.drawable.mark_way_3,
			R.drawable.mark_way_4,
			R.drawable.mark_way_5,
			R.drawable.mark_way_6,
			R.drawable.mark_way_7,
			R.drawable.mark_way_8,
			R.drawable.mark_way_9,
			R.drawable.mark_way_10,
			R.drawable.mark_way_11
	};

}
