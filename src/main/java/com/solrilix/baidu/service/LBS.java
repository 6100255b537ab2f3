/*
 * Holds one cell's MCC, MNC, LAC, CI, RSSI and TA plus neighbouring BS entries, and turns them
 * into a network string; -1 marks an unset field.
 */
package com.solrilix.baidu.service;

import java.util.ArrayList;

public class LBS {

	public int MCC = -1;
	public int MNC = -1;
	public int LAC = -1;
	public int CI = -1;
	public int RSSI = -1;
	public int TA = -1;
	public ArrayList<BS> subBSs = null;

	public String toNetString() {
		StringBuilder str = null;
		// If any of the first five fields is -1 the result is null, and TA is never written. E.g.
		// values 1, 2, 3, 4, 5 with one neighbour 6, 7, 8 give "1,2;3,4,5;6,7,8".
		if (-1 != this.MCC && -1 != this.MNC && -1 != this.LAC && -1 != this.CI && -1 != this.RSSI) {
			str = new StringBuilder();
			str.append(this.MCC);
			str.append(',');

			str.append(this.MNC);
			str.append(';');

			str.append(this.LAC);
			str.append(',');

			str.append(this.CI);
			str.append(',');

			str.append(this.RSSI);
			if (this.subBSs != null) {
				for (BS bs : this.subBSs) {
					str.append(';');
					str.append(bs.LAC);
					str.append(',');

					str.append(bs.CI);
					str.append(',');

					str.append(bs.RSSI);
				}

			}
		}

		return str == null ? null : str.toString();

	}

}
