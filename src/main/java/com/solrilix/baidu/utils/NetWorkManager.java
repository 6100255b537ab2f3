/*
 * Answers two questions about the active network, using the ConnectivityManager fetched once in
 * the constructor.
 */
package com.solrilix.baidu.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态查询，答案来自系统的 ConnectivityManager
 */
public class NetWorkManager {
	private ConnectivityManager mConnectivity;

	public NetWorkManager(Context context) {
		mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public boolean isNetWorkConnected() {
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		// With no active network both checks give false; the second check also counts a connection
		// that is still being set up.
		return info != null && info.isConnected();
	}

	public boolean isNetWorkCntedOrCnting() {
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
	}
}
