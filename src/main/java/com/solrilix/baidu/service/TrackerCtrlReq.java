/*
 * Carries one tracker command to the SMS machines: its kind, its target number, and optional
 * contact and monitor data.
 */
package com.solrilix.baidu.service;

import com.solrilix.baidu.data.ContactsInfo;
import com.solrilix.baidu.data.MonitorInfo;

public class TrackerCtrlReq {
	public enum CtrlReqType{AUTO_LOCATE,ONCE_LOCATE};
	public CtrlReqType	 		type=null;
	public String				telephone_number=null;
	public ContactsInfo			contacts_info=null;
	public MonitorInfo			monitor_info=null;

}
