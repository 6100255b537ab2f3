/*
 * Holds one public table of twelve rows with three ints each; final fixes only the reference, so
 * the rows stay writable.
 */
package com.solrilix.baidu.data;

public class RGB {
	public		static final int[][] RGBDATA = {
										{253,5,11},
										{165,187,9}, 
										{246, 228, 31},
										{75, 217, 106},
										{205, 101, 239},
										{248, 94, 11},
										{122, 187, 9},
										{46, 253, 5},
										{8, 134, 214},
										{250, 5, 178},
										{5, 250, 182},
										{217, 97, 75}
										};
}
