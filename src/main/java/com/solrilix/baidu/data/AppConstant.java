/*
 * Collects constants used across the app: broadcast action names, tracker operation codes, enums
 * of tracker models and error kinds, and intent extra keys.
 */
package com.solrilix.baidu.data;

public interface AppConstant {
	// 应用内部广播消息值定义
	public final static String PJT = "baidu_";

	public final static String DURATION_ALARM_ACTION = "baidu_DURATION_ALARM_ACTION";
	public final static String AUTORUNALARM_ACTION = "baidu_Tracker_Viewer_Auto_Run_Alarm";
	// 跟踪器操作类型
	public final static int TRACKER_ADDING = 0;
	public final static int TRACKER_MODIFY = 1;
	public final static int TRACKER_DELETE = 2;
	// 跟踪器类别,GT03B,LB01BG,LB01BS
	public enum TRACKER_TYPE {
		GT03B, LB01BG, LB01BS
	};

	public enum TRACKER_ERROR_CODE {
		UNKNOW_ERROR, CMD_ERROR, DEVICE_FAULT, NO_PERMISSION
	};

	/**
	 * Classes nested in an interface are implicitly public and static, so these are reached as
	 * AppConstant.IntentAction and AppConstant.IntentValues.
	 */
	class IntentAction {
		/**
		 * Each action is PJT followed by a suffix; for example, this one is
		 * baidu_Action__LOCATION_STATE_NOTIC.
		 */
		public static final String LOCATION_STATE_NOTIC = PJT
				+ "Action__LOCATION_STATE_NOTIC";
		public static final String LOCATION_DATA_NOTIC = PJT
				+ "Action__LOCATION_DATA_NOTIC";
		public static final String ONCE_LOCATION_REQUEST = PJT
				+ "Action__ONCE_LOCATION_REQUEST";
		public static final String UPDATE_LOCATION_TASK = PJT
				+ "Action__UPDATE_LOCATION_TASK";
		public static final String DELETE_LOCATION_TASK = PJT
				+ "Action__DELETE_LOCATION_TASK";
		public static final String CONTACTSCHANGE = PJT
				+ "CONTACTS_CHANGE_STATUS";
	}

	/**
	 * Keys for intent extras; whoever sends and whoever reads an extra must use the same string.
	 */
	class IntentValues {
		public static final String LOCATION_DATA = "LOCATION_DATA";
		public static final String TERIMINAL_STATE = "TERIMINAL_STATE";
		public static final String LOCATION_TELEPHONE_NUMBER = "LOCATION_TELEHPONE_NUMBER";
		public static final String ONCE_LOCATE_MODE = "ONCE_LOCATE_MODE";
	}
}
