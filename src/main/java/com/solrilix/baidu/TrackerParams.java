/*
 * Pairs a tracker's basic contact record with its detailed monitoring settings; both are null
 * until set.
 */
package com.solrilix.baidu;

import com.solrilix.baidu.data.ContactsInfo;
import com.solrilix.baidu.data.MonitorInfo;

public class TrackerParams {
	//联系人和跟踪器的基本信息
	ContactsInfo contactsInfo = null;
	//联系人和跟踪器的详细配置信息
	MonitorInfo monitorInfo = null;
	
}
