/*
 * Shows a list of tracked contacts, one row each with picture, name, number, battery, speed and
 * the track, alarm and locate states, and lets the user toggle track or alarm, or request a
 * location, by tapping panels in a row. Rows come from cList, a list of TrackerParams loaded from
 * DB_Operation in init and kept current by ContactsBroadcast, which handles add, update and delete
 * broadcasts and per-number state notices; each change ends in notifyDataSetChanged so
 * ContactsAdapter rebuilds the rows. A tap stores the new enable flag and the transitional status
 * in memory and in the database, tells MainActivity, then redraws only that row. A one-shot Timer
 * posts to a main-thread Handler, which re-arms it every 60 seconds so age labels such as
 * minutes-ago are recomputed. mSelectPos, the highlighted row index, is shared by the adapter, the
 * item-click handler and outside callers of getContactsInfo and getSelectPos.
 */
package com.solrilix.baidu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrilix.baidu.data.ContactsInfo;
import com.solrilix.baidu.data.WayImageData;
import com.solrilix.baidu.service.LocateMessage;
import com.solrilix.baidu.utils.LogUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the ListView's item-click listener; the row highlight it manages is stored in
 * mSelectPos.
 */
public class ContactsListActivity extends Activity implements View.OnTouchListener, AdapterView.OnItemClickListener{
    private ListView cListView = null;
    private ContactsAdapter contactsAdapter = null;
    /**
     * Rows in display order, read directly by ContactsAdapter; null before init and after
     * onDestroy, and entries are replaced in place by the receiver and ContactsStatus.
     */
    private ArrayList<TrackerParams> cList = null;
    private ContactsInfo cInfo = null;
    private IntentFilter intentFilter = null;
    private ContactsBroadcast broadcast = null;
    /**
     * Index into cList of the highlighted row; getSelectItemPosition sets -1 for a loaded but
     * empty list, and getContactsInfo and getSelectPos turn -1 back into 0.
     */
    private int mSelectPos = 0;
    private Activity mActivity = null;
    
    private Handler refresh_handler = null;
    private Timer     refresh_timer = null;
    private TimerTask refresh_task  = null;
	/**
	 * Delay in milliseconds given to Timer.schedule; the task runs once, and each run arms the
	 * next one.
	 */
	private final static int UPDATE_TIMER = 60000; // 60s
	
    /**
     * Set in the constructor, which runs before onCreate, so getInstance can return an instance
     * whose views and list are not built yet.
     */
    private static ContactsListActivity ct = null;
    
    public ContactsListActivity(){
        super();
        ct = this;
    }
    
    /**
     * Builds a new filter on each call and also stores it in intentFilter; the three actions are
     * the ones ContactsBroadcast branches on.
     */
    private IntentFilter getIntentFilter(){
        intentFilter = new IntentFilter();
        intentFilter.addAction("baidu_CONTACTS_CHANGE_STATUS");
        intentFilter.addAction("baidu_Action__LOCATION_STATE_NOTIC");
        intentFilter.addAction("baidu_Action__LOCATION_DATA_NOTIC");
        
        return intentFilter;
    }
    
    /**
     * Returns null until an instance has been constructed.
     */
    public static ContactsListActivity getInstance(){
        return ct;
    }
    
    /**
     * Does nothing before init or after onDestroy, because contactsAdapter is null at those times.
     */
    public void update_tracker_list(){
    	if(contactsAdapter != null){
    		contactsAdapter.notifyDataSetChanged();
    	}
    }
    
    /**
     * Needs cList to be loaded, because size() is called on it directly; an empty list gives null,
     * and otherwise the selected row's ContactsInfo is returned, so with three rows and mSelectPos
     * 1 this is the second contact.
     */
    public ContactsInfo getContactsInfo(){
        if(cList.size() < 1){
            return null;
        }
        if(mSelectPos == -1){
            mSelectPos = 0;
        }
        // The result is also kept in cInfo.
        cInfo  = cList.get(mSelectPos).contactsInfo;
        if(cInfo == null){
            logE("not anything oporetion.");
        }
        return cInfo;
    }
    
    /**
     * Returns 0 even when the list is empty, so the value is not always a valid index into cList.
     */
    public int getSelectPos(){
        if(mSelectPos == -1){
            mSelectPos = 0;
        }
        return mSelectPos;
    }

    @Override
    public void onNewIntent(Intent arg0) {
        super.onNewIntent(arg0);
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mActivity = ContactsListActivity.this;
        this.setContentView(R.layout.contacts);
        this.broadcast = new ContactsBroadcast();
        // From API 33 a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(broadcast, getIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            // onReceive runs on the main thread, so no broadcast is handled before init below has
            // set cList and the adapter. Below API 33 a runtime receiver is exported, so it takes
            // only senders that hold the manifest's signature permission, that is this app.
            this.registerReceiver(broadcast, getIntentFilter(), "com.solrilix.baidu.permission.TRACKERS_CHANGE", null);
        }
        // init has to run before refresh_timer_init: the handler quits without re-arming while
        // contactsAdapter is null.
        this.init();
        // 开启定时更新
        refresh_timer_init();
        
    }
    
    /**
     * Loads every row from DB_Operation and binds the adapter; if the load gives null, getCount
     * keeps reporting its initial 0.
     */
    private void init(){
        this.cListView = (ListView) this.findViewById(R.id.contacts_list);
        this.contactsAdapter = new ContactsAdapter(this);
        this.cList = DB_Operation.getAllContactsInfo();
        cListView.setAdapter(contactsAdapter);
        cListView.setOnItemClickListener(this);
        if(cList != null && cList.size() > 0){
            // Only records index 0; the highlight is painted when getView binds that row.
            contactsAdapter.setSelectItem(0);
        }
        // Returns false so the ListView still scrolls and dispatches item clicks, while each
        // ACTION_DOWN also asks MainActivity to show its switcher.
        cListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					MainActivity.getInstance().ShowSwitcher();
					break;

				default:
					break;
				}
				return false;
			}
		});
    }
    
    /**
     * Maps a track status to an icon, a label and whether the StateFlash animates; is_enable
     * matters only in the four error cases, where it picks the on-with-error icon instead of the
     * plain error icon, and only OPENING and CLOSING animate. A status that matches no case sets
     * null text and a null drawable.
     */
    private void setTrackDisplay(boolean is_enable, ContactsInfo.FuncStatus status, ViewHolder viewHolder){
        Drawable drawable = null;
        String strText    = null;
        boolean show_action = false;
        switch(status){
            case UNKNOW:
                drawable = getResources().getDrawable(R.drawable.track_unknow);
                strText = getResources().getString(R.string.alarm_or_track_unknow);
                break;
            case NO_RESPOND:
                drawable = is_enable?getResources().getDrawable(R.drawable.track_on_error):getResources().getDrawable(R.drawable.track_err);
                strText = getResources().getString(R.string.device_no_respond);
                break;
            case SEND_SMS_FAILED:
                drawable = is_enable?getResources().getDrawable(R.drawable.track_on_error):getResources().getDrawable(R.drawable.track_err);
                strText = getResources().getString(R.string.seng_sms_error);
                break;
            case CMD_ERROR:
                drawable = is_enable?getResources().getDrawable(R.drawable.track_on_error):getResources().getDrawable(R.drawable.track_err);
                strText = getResources().getString(R.string.protocal_error);
                break;
            case DEVICE_FAILTURE:
                drawable = is_enable?getResources().getDrawable(R.drawable.track_on_error):getResources().getDrawable(R.drawable.track_err);
                strText = getResources().getString(R.string.device_error);
                break;
            case OPENED:
                drawable = getResources().getDrawable(R.drawable.track_on);
                strText = getResources().getString(R.string.track_opened); 
                break;
            case OPENING:
                drawable = getResources().getDrawable(R.drawable.track_on);
                strText = getResources().getString(R.string.track_opening);
                show_action = true;
                break;
            case CLOSED:
                drawable = getResources().getDrawable(R.drawable.track_off);
                strText = getResources().getString(R.string.track_closed);
                break;
            case CLOSING:
                drawable = getResources().getDrawable(R.drawable.track_off);
                strText = getResources().getString(R.string.track_closing);
                show_action = true;
                break;
        }
        viewHolder.trackTextView.setText(strText);
        viewHolder.trackImageView.setImageDrawable(drawable);
        viewHolder.trackImageView.set_animation(show_action);
        
    }
    
    /**
     * Same mapping as setTrackDisplay with the alarm drawables and strings, written to the alarm
     * views; for example, enabled with CMD_ERROR gives alarm_on_error, the protocol-error text and
     * no animation.
     */
    private void setAlarmDisplay(boolean is_enable,ContactsInfo.FuncStatus status, ViewHolder viewHolder){
        Drawable drawable = null;
        String strText    = null;
        boolean show_action = false;
        switch(status){
            case UNKNOW:
                drawable = getResources().getDrawable(R.drawable.alarm_unknow);
                strText = getResources().getString(R.string.alarm_or_track_unknow);
                break;
            case NO_RESPOND:
                drawable = is_enable?getResources().getDrawable(R.drawable.alarm_on_error):getResources().getDrawable(R.drawable.alarm_err);
                strText = getResources().getString(R.string.device_no_respond);
                break;
            case SEND_SMS_FAILED:
                drawable = is_enable?getResources().getDrawable(R.drawable.alarm_on_error):getResources().getDrawable(R.drawable.alarm_err);
                strText = getResources().getString(R.string.seng_sms_error);
                break;
            case CMD_ERROR:
                drawable = is_enable?getResources().getDrawable(R.drawable.alarm_on_error):getResources().getDrawable(R.drawable.alarm_err);
                strText = getResources().getString(R.string.protocal_error);
                break;
            case DEVICE_FAILTURE:
                drawable = is_enable?getResources().getDrawable(R.drawable.alarm_on_error):getResources().getDrawable(R.drawable.alarm_err);
                strText = getResources().getString(R.string.device_error);
                break;
            case OPENED:
                drawable = getResources().getDrawable(R.drawable.alarm_on);
                strText = getResources().getString(R.string.alarm_opened); 
                break;
            case OPENING:
                drawable = getResources().getDrawable(R.drawable.alarm_on);
                strText = getResources().getString(R.string.alarm_opening);
                show_action = true;
                break;
            case CLOSED:
                drawable = getResources().getDrawable(R.drawable.alarm_off);
                strText = getResources().getString(R.string.alarm_closed);
                break;
            case CLOSING:
                drawable = getResources().getDrawable(R.drawable.alarm_off);
                strText = getResources().getString(R.string.alarm_closing);
                show_action = true;
                break;
        }
        viewHolder.alarmTextView.setText(strText);
        viewHolder.alarmImageView.setImageDrawable(drawable);
        viewHolder.alarmImageView.set_animation(show_action);
        
    }
    
    /**
     * time_diff is the age of the last fix in seconds, and -1 means none; error states show
     * locate_err, and LOCATING animates and shows the initializing text instead of locating when
     * the tracker type is unknown.
     */
    private void setLocateDisplay(String address, long time_diff, ContactsInfo.LocateStatus status, ViewHolder viewHolder, boolean is_unknow_type){
        Drawable drawable = null;
        String strText = null;
        boolean show_action = false;
        
        switch(status){
            case NO_RESPOND:
                drawable = getResources().getDrawable(R.drawable.locate_err);
                strText = getResources().getString(R.string.device_no_respond);
                break;
            case SEND_SMS_FAILED:
                drawable = getResources().getDrawable(R.drawable.locate_err);
                strText = getResources().getString(R.string.seng_sms_error);
                break;
            case CMD_ERROR:
                drawable = getResources().getDrawable(R.drawable.locate_err);
                strText = getResources().getString(R.string.protocal_error);
                break;
            case DEVICE_FAILTURE:
                drawable = getResources().getDrawable(R.drawable.locate_err);
                strText = getResources().getString(R.string.device_error);
                break;
            case NO_PERMISSION:
                drawable = getResources().getDrawable(R.drawable.locate_err);
                strText = getResources().getString(R.string.no_permission);
                break;
            case INVALID:
                drawable = getResources().getDrawable(R.drawable.not_locate);
                strText = getResources().getString(R.string.not_locate);
                break;
            case LOCATING:
                drawable = getResources().getDrawable(R.drawable.not_locate);
                if(is_unknow_type){
                    strText = getResources().getString(R.string.init_ing);
                } else {
                    strText = getResources().getString(R.string.locating);
                }
                show_action = true;
                break;
            case NETWORK_ERROR:
                // Without a usable address (null, empty or the literal text "null") a network
                // error is shown; with one, control falls through into SUCCESS and shows the age
                // of the fix.
                if(address == null || address.equals("") || address.equals("null")){
                    drawable = getResources().getDrawable(R.drawable.locate_err);
                    strText = getResources().getString(R.string.network_error);
                    break;
                }
                // 有地址时按定位时间显示
            case SUCCESS:
                // Age buckets: below 0 means no fix; under 180 s shows success; under an hour
                // shows whole minutes, so 1500 s gives 25; under a day shows whole hours, so 7300
                // s gives 2; a day or more shows out-of-date.
                if(time_diff < 0){
                    drawable = getResources().getDrawable(R.drawable.not_locate);
                    strText = getResources().getString(R.string.not_locate);
                } else if(time_diff >= 0 && time_diff < 180){
                    drawable = getResources().getDrawable(R.drawable.locate_ok);
                    strText = getResources().getString(R.string.locate_success);
                } else if (time_diff < 3600) {// 一小时以内      
                    drawable = getResources().getDrawable(R.drawable.locate_ok);
                    strText = "" + time_diff/60 + " " + getResources().getString(R.string.minute_befor);
                } else if (time_diff < 24*3600) { // 一天以内                   
                    drawable = getResources().getDrawable(R.drawable.locate_ok);
                    strText = ""+time_diff/3600 + " " + getResources().getString(R.string.hour_befor);
                } else {
                    drawable = getResources().getDrawable(R.drawable.not_locate);
                    strText = getResources().getString(R.string.locate_out_date);
                }
                break;
        }
        
        viewHolder.locateTextView.setText(strText);
        viewHolder.locateImageView.setImageDrawable(drawable);
        viewHolder.locateImageView.set_animation(show_action);
    }
    
    /**
     * Reads cList directly, so every change to cList must be followed by notifyDataSetChanged on
     * the main thread for the ListView to stay consistent.
     */
    private class ContactsAdapter extends BaseAdapter {

        /**
         * Holds the last size read; getCount returns it unchanged while cList is null.
         */
        int count = 0;
        LayoutInflater inflater = null;

        public ContactsAdapter(Context context) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (cList != null) {
                count = cList.size();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return cList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows have no stable ids.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vholder = null;
            // A view without a tag has not been set up by this adapter, so it is rebuilt like a
            // new one.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.contacts_list_item,
                        null);
                Log.d("-----", "getView ++ " + position);

                vholder = new ViewHolder();
                vholder.conPicture = (ImageView) convertView
                        .findViewById(R.id.con_picture);
                vholder.conName = (TextView) convertView
                        .findViewById(R.id.con_name);
                vholder.conTelephone = (TextView) convertView
                        .findViewById(R.id.con_telephonenumber);
                vholder.speedImageView = (ImageView) convertView
                        .findViewById(R.id.speed_icon_id);
                vholder.speedTextView = (TextView) convertView
                        .findViewById(R.id.speed_value_id);
                vholder.batteryImageView = (ImageView) convertView
                        .findViewById(R.id.battery_icon_id);
                vholder.batteryTextView = (TextView) convertView
                        .findViewById(R.id.battery_value_id);
                vholder.track_click = (RelativeLayout) convertView
                        .findViewById(R.id.track_layout_id);
                vholder.trackImageView = (StateFlash) convertView
                        .findViewById(R.id.track_image_id);
                vholder.trackTextView = (TextView) convertView
                        .findViewById(R.id.track_text_id);
                vholder.alarm_click = (RelativeLayout) convertView
                        .findViewById(R.id.alarm_layout_id);
                vholder.alarmImageView = (StateFlash) convertView
                        .findViewById(R.id.alarm_image_id);
                vholder.alarmTextView = (TextView) convertView
                        .findViewById(R.id.alarm_text_id);
                vholder.locate_click = (RelativeLayout) convertView
                        .findViewById(R.id.locate_layout_id);
                vholder.locateImageView = (StateFlash) convertView
                        .findViewById(R.id.locate_image_id);
                vholder.locateTextView = (TextView) convertView
                        .findViewById(R.id.locate_text_id);
                
                vholder.cut_line_1      = (ImageView) convertView.findViewById(R.id.cut_1_id);
                vholder.cut_line_2      = (ImageView) convertView.findViewById(R.id.cut_2_id);
                vholder.cut_line_3      = (ImageView) convertView.findViewById(R.id.cut_3_id);
                
                vholder.track_click.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The panel's tag is the row's ViewHolder, refreshed on each bind, so this
                        // is the position the row shows now.
                        ViewHolder view_holder = (ViewHolder) arg0.getTag();
                        int position = view_holder.position;
                        Log.d("-----", "track_click--------------"+position);
                        
                        // The number is the key for the database writes and for the settings
                        // broadcast below.
                        String tel_number = cList.get(position).contactsInfo.getMobile_number();
                        
                        // Turning off: clear the flag, store it, mark CLOSING in memory and in the
                        // database, notify MainActivity, then redraw only this row in the animated
                        // closing state without notifyDataSetChanged.
                        if(cList.get(position).monitorInfo.isTrack_enable()){
                            cList.get(position).monitorInfo.setTrack_enable(false);
                            /* 记录设置信息 */
                            App.getInstance().getDB_Operation().store_track_enable(tel_number, false);
                            /* 状态设置为 正在关闭 */
                            cList.get(position).contactsInfo.setTrack_status(ContactsInfo.FuncStatus.CLOSING);
                            // The in-memory status and the stored status are set to the same value
                            // so a later full rebind shows CLOSING as well.
                            App.getInstance().getDB_Operation().storeTrackStatus(ContactsInfo.FuncStatus.CLOSING, tel_number);
                            /* 发送广播给 server */
                            MainActivity.getInstance().settingChangeBoradcast(tel_number);
                            /* 配置改变为动画显示 */
                            
                            setTrackDisplay(cList.get(position).monitorInfo.isTrack_enable(), ContactsInfo.FuncStatus.CLOSING, view_holder);
                        } else {
                            // The monitor info decides from the tracker type whether tracking may
                            // be switched on; if not, nothing changes and a toast asks for at
                            // least one track type.
                            if(cList.get(position).monitorInfo.isTrack_can_be_open(cList.get(position).contactsInfo.getTrackerType())){
                                cList.get(position).monitorInfo.setTrack_enable(true);
                                /* 记录设置信息 */
                                App.getInstance().getDB_Operation().store_track_enable(tel_number, true);
                                /* 状态设置为 正在开启 */
                                cList.get(position).contactsInfo.setTrack_status(ContactsInfo.FuncStatus.OPENING);
                                App.getInstance().getDB_Operation().storeTrackStatus(ContactsInfo.FuncStatus.OPENING, tel_number);
                                /* 发送广播给 server */
                                MainActivity.getInstance().settingChangeBoradcast(tel_number);
                                /* 配置改变为动画显示 */
                                setTrackDisplay(cList.get(position).monitorInfo.isTrack_enable(), ContactsInfo.FuncStatus.OPENING, view_holder);
                            } else {
                                // mActivity is the activity, stored in onCreate, used as the toast
                                // context from inside the listener.
                                Toast.makeText(mActivity, getResources().getString(R.string.at_least_choose_one_track_type), Toast.LENGTH_SHORT).show();
                            }
                            
                        }
                        
                    }
                    
                });
                
                vholder.alarm_click.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Same tag lookup as the track panel, for the same recycling reason.
                        ViewHolder view_holder = (ViewHolder) arg0.getTag();
                        int position = view_holder.position;
                        
                        Log.d("-----", "alarm_click--------------"+position);
                        String tel_number = cList.get(position).contactsInfo.getMobile_number();
                        // Mirrors the track toggle with the alarm flag, alarm status and alarm
                        // store calls.
                        if(cList.get(position).monitorInfo.isAlarm_enable()){
                            cList.get(position).monitorInfo.setAlarm_enable(false);
                            /* 记录设置信息 */
                            App.getInstance().getDB_Operation().store_alarm_enable(tel_number, false);
                            /* 状态设置为 正在关闭 */
                            cList.get(position).contactsInfo.setAlarm_status(ContactsInfo.FuncStatus.CLOSING);
                            App.getInstance().getDB_Operation().storeAlarmStatus(ContactsInfo.FuncStatus.CLOSING, tel_number);
                            /* 发送广播给 server */
                            MainActivity.getInstance().settingChangeBoradcast(tel_number);
                            /* 配置改变为动画显示 */
                            
                            
                            setAlarmDisplay(cList.get(position).monitorInfo.isAlarm_enable(), ContactsInfo.FuncStatus.CLOSING, view_holder);
                        } else {
                            // When the alarm may not be switched on, the flag and status stay as
                            // they were and only the toast shows.
                            if(cList.get(position).monitorInfo.isAlarm_can_be_open(cList.get(position).contactsInfo.getTrackerType())){
                                cList.get(position).monitorInfo.setAlarm_enable(true);
                                /* 记录设置信息 */
                                App.getInstance().getDB_Operation().store_alarm_enable(tel_number, true);
                                /* 状态设置为 正在开启 */
                                cList.get(position).contactsInfo.setAlarm_status(ContactsInfo.FuncStatus.OPENING);
                                App.getInstance().getDB_Operation().storeAlarmStatus(ContactsInfo.FuncStatus.OPENING, tel_number);
                                /* 发送广播给 server */
                                MainActivity.getInstance().settingChangeBoradcast(tel_number);
                                /* 配置改变为动画显示 */
                                setAlarmDisplay(cList.get(position).monitorInfo.isAlarm_enable(), ContactsInfo.FuncStatus.OPENING, view_holder);
                            } else {
                                Toast.makeText(mActivity, getResources().getString(R.string.at_least_choose_one_alarm_type), Toast.LENGTH_SHORT).show();
                            }
                                                        
                        }
                    }
                    
                });
                
                vholder.locate_click.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View arg0) {
                        ViewHolder view_holder = (ViewHolder) arg0.getTag();
                        // The position is read from the tag at click time, not captured when the
                        // listener was made.
                        final int position = view_holder.position;
                        
                        // The request goes out on every tap, whatever the current locate state, so
                        // a tap during LOCATING sends it again.
                        String tel_number = cList.get(position).contactsInfo.getMobile_number();
                        /* 状态设置为 正在定位 */
                        cList.get(position).contactsInfo.setLocate_status(ContactsInfo.LocateStatus.LOCATING);
                        // The status is stored before the request is broadcast, so a rebind before
                        // any answer still shows LOCATING.
                        App.getInstance().getDB_Operation().storeLocateStatus(ContactsInfo.LocateStatus.LOCATING, tel_number);
                        // Called statically with this activity as context, unlike the settings
                        // path, which goes through MainActivity.getInstance().
                        MainActivity.locateReqBoradcast(mActivity, tel_number);
                        
                        /* 配置改变为动画显示 */
                        boolean is_unknow_type = false;
                        // An unknown tracker type changes the locating label to the initializing
                        // text.
                        is_unknow_type = cList.get(position).contactsInfo.getTrackerType() == ContactsInfo.TrackerType.UNKNOW ? true : false;
                        // The LOCATING case reads neither the address nor the age, so null and -1
                        // are placeholders there.
                        setLocateDisplay(null,-1,ContactsInfo.LocateStatus.LOCATING, view_holder, is_unknow_type);
                    }    
                });
                // The tag marks the row as set up, so later calls take the reuse branch.
                convertView.setTag(vholder);

            } else {
                vholder = (ViewHolder) convertView.getTag();
            }
            
            // Must run on every bind, the reuse path included, because the panel listeners read
            // it.
            vholder.position = position;
            
            // The same holder goes on all three panels, so each listener can reach both the
            // position and the views it redraws.
            vholder.track_click.setTag(vholder);
            vholder.alarm_click.setTag(vholder);
            vholder.locate_click.setTag(vholder);
            
            
            /**
             * 设备类型为未知时，隐藏
             */
            boolean is_unknow_type = false;
            // An unknown tracker type hides the track and alarm panels and the separators.
            is_unknow_type = cList.get(position).contactsInfo.getTrackerType() == ContactsInfo.TrackerType.UNKNOW ? true : false;
            
            
            if(is_unknow_type){
                vholder.cut_line_1.setVisibility(View.GONE);
                vholder.cut_line_2.setVisibility(View.GONE);
                vholder.cut_line_3.setVisibility(View.GONE);
                
                vholder.track_click.setVisibility(View.GONE);
                vholder.alarm_click.setVisibility(View.GONE);
                
            } else {
                // Both branches set visibility because a recycled row may still be hidden from an
                // unknown-type contact.
                vholder.cut_line_1.setVisibility(View.VISIBLE);
                vholder.cut_line_2.setVisibility(View.VISIBLE);
                vholder.cut_line_3.setVisibility(View.VISIBLE);
                
                vholder.track_click.setVisibility(View.VISIBLE);
                vholder.alarm_click.setVisibility(View.VISIBLE);
                // 设置刷新的时候当前的显示状态
                setTrackDisplay(cList.get(position).monitorInfo.isTrack_enable(), cList.get(position).contactsInfo.getTrack_status(), vholder);
                setAlarmDisplay(cList.get(position).monitorInfo.isAlarm_enable(), cList.get(position).contactsInfo.getAlarm_status(), vholder);
            }
            
            
            // Latest location record for this number; when there is none, battery and speed stay
            // -1, the age stays -1 (no fix) and the address stays null.
            LocateMessage locateMessage = DB_Operation.get_latest_speed_battery(cList.get(position).contactsInfo.getMobile_number());
            int battery = -1;
            int speed = -1;
            long sec = -1;
            String address = null;
            if(locateMessage != null){
                battery = locateMessage.getBattery();
                speed = locateMessage.getSpeed();
                sec = locateMessage.get_diff_time_from_now();
                // Adds 60 s and clamps at zero, so any stored fix counts as at least 0 s old: raw
                // -20 becomes 40, raw -100 becomes 0, and raw 130 becomes 190, which shows 3
                // minutes.
                sec += 60;                
                sec = sec >=0 ? sec : 0;
                
                address = locateMessage.getAddress();
            }            
            setLocateDisplay(address, sec ,cList.get(position).contactsInfo.getLocate_status(), vholder, is_unknow_type);
            
            // The -1 defaults are passed on as they are when there is no location record.
            LocateMessage.setBatteryDisplay(mActivity, battery, vholder.batteryImageView, vholder.batteryTextView);   
            LocateMessage.setSpeedDisplay(mActivity, speed, vholder.speedImageView, vholder.speedTextView);            
            
            // getWay() is used as an index into IMAGE_ARRAY, so it must lie within that array's
            // bounds.
            vholder.conPicture.setImageResource(WayImageData.IMAGE_ARRAY[cList
                    .get(position).contactsInfo.getWay()]);

            vholder.conName.setText(cList.get(position).contactsInfo.getName());
            vholder.conTelephone.setText(cList.get(position).contactsInfo
                    .getMobile_number());
            // Set on every bind because a recycled row keeps the background of the row it showed
            // before.
            if(position == mSelectPos){
                convertView.setBackgroundResource(R.drawable.bg_list_select);
            } else {
                convertView.setBackgroundResource(R.drawable.bg_list_normal);
            }
            
            return convertView;
        }
        
        /**
         * Only stores the index; nothing is redrawn here.
         */
        public void setSelectItem(int positon){
            mSelectPos = positon;
        }
        
        /**
         * For a loaded but empty list, stores and returns -1; for a null list, the current value
         * is returned unchanged.
         */
        public int getSelectItemPosition(){
            if(cList != null && cList.size() == 0){
                mSelectPos = -1;
            }
            return mSelectPos;
        }
    }//end Class ContactsAdapter
    
    /**
     * Finds the first row whose number equals the given one by a linear scan, reloads that row's
     * TrackerParams from the database and replaces the row; a null or unknown number, or a null
     * result from the database, leaves the list as it was.
     */
    private void ContactsStatus(String number){
        int indext = -1;
        for(int i = 0; i < cList.size(); i ++){
            if(cList.get(i).contactsInfo.getMobile_number().equals(number)){
                indext = i;
                break;
            }
        }
        if(indext >= 0){
            TrackerParams tracker_params = DB_Operation.get_TrackerParams(number);
            if(tracker_params != null){
                cList.set(indext, tracker_params);
                contactsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Repaints only the old and new rows instead of rebinding the whole list; the old row's
     * adapter position is turned into a child index, so select 12 with first visible row 10 gives
     * child 2.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        int select = contactsAdapter.getSelectItemPosition();
        log("curr select="+select+", position="+position);
        if(select != position){
            contactsAdapter.setSelectItem(position);
            
            // -1 from an empty list fails this check; a row scrolled out of view gives a null
            // child and is painted by getView when it comes back.
            if(select >= 0 && select < parent.getCount()){
                int selectIndex = select - parent.getFirstVisiblePosition();
                View v = parent.getChildAt(selectIndex);
                if(v != null){
                    v.setBackgroundResource(R.drawable.bg_list_normal);
                }
            }
            // The background is painted directly; getView paints the same choice on the next
            // rebind because mSelectPos is already updated.
            view.setBackgroundResource(R.drawable.bg_list_select);
            contactsAdapter.setSelectItem(position);
        }
        
    }
    
    /**
     * Static, so holders kept as view tags hold no reference to the activity; position is
     * rewritten on each bind.
     */
    private static class ViewHolder{
        int position = 0;
        TextView conName = null;
        TextView conTelephone = null;
        ImageView conPicture = null;
        ImageView speedImageView = null;
        TextView  speedTextView = null;
        ImageView batteryImageView = null;
        TextView batteryTextView = null;
        RelativeLayout track_click = null;
        StateFlash trackImageView = null;
        TextView trackTextView = null;
        RelativeLayout alarm_click = null;
        StateFlash alarmImageView = null;
        TextView alarmTextView = null;
        RelativeLayout locate_click = null;
        StateFlash locateImageView = null;
        TextView locateTextView = null;
        ImageView cut_line_1      = null; // 分隔线
        ImageView cut_line_2      = null; // 分隔线
        ImageView cut_line_3      = null; // 分隔线
    }
    
    /**
     * Registered in onCreate, so onReceive runs on the main thread; for the change action, the
     * "status" extra selects 0 add, 1 update, 2 delete, and "info" carries the ContactsInfo.
     */
    private class ContactsBroadcast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            log(action+" ===");
            if(action.equals("baidu_CONTACTS_CHANGE_STATUS")){
                ContactsInfo info = null;
                // A missing extra gives -1, which reaches the error branch.
                int status = intent.getIntExtra("status", -1);
                // Add, update and delete all call methods on info, so those broadcasts must carry
                // it.
                info = (ContactsInfo) intent.getSerializableExtra("info");
                log("contacts is changes."+status);
                if(status == 0){
                    log("add constacts.");
                    TrackerParams tracker_params = new TrackerParams();
                    tracker_params.contactsInfo = info;
                    tracker_params.monitorInfo = DB_Operation.selectMonitorInfo(info.getMobile_number());
                    // Appended at the end, so the selected index still points to the same row.
                    cList.add(tracker_params);
                } else if(status == 1){
                    /**
                     * 将原有状态保存下来赋给变量info
                     */
                    ContactsInfo storedInfo = DB_Operation.get_tracker_info(info.getMobile_number());
                    // The incoming info takes the alarm, locate and track statuses and the alarmed
                    // mask from the stored record, which therefore must already exist under the
                    // new number.
                    info.setAlarm_status(storedInfo.getAlarm_status());
                    info.setLocate_status(storedInfo.getLocate_status());
                    info.setTrack_status(storedInfo.getTrack_status());
                    info.setAlarmed_mask(storedInfo.getAlarmed_mask());
                    log("update constacts." + info.getMobile_number());
                    // The row is found by its old number because an update can change the number;
                    // if no row matches, the list is unchanged but is still refreshed.
                    String oldeNumber = intent.getStringExtra("oldeNumber");
                    if(cList != null){
                        for(int i = 0; i < cList.size(); i++){
                            if(cList.get(i).contactsInfo.getMobile_number().equals(oldeNumber)){
                                TrackerParams tracker_params = new TrackerParams();
                                tracker_params.contactsInfo = info;
                                tracker_params.monitorInfo = DB_Operation.selectMonitorInfo(info.getMobile_number());
                                cList.set(i, tracker_params);
                                break;
                            }
                        }
                    }
                    
                } else if(status == 2){ 
                    log("delete constatcts");
                    // Removes only the first row whose number matches.
                    if(cList != null){
                        for(int i = 0; i < cList.size(); i++){
                            if(cList.get(i).contactsInfo.getMobile_number().equals(info.getMobile_number())){
                                cList.remove(i);
                                // A row removed at or before the selection moves it back by one,
                                // stopping at 0; one removed after it leaves it where it was.
                                mSelectPos = (i <= mSelectPos && mSelectPos>0)?(mSelectPos -1):mSelectPos;
                                break;
                            }
                        }
                    }
                } else {
                    // Returns before notifyDataSetChanged because the list was not touched.
                    logE("contacts status error:"+status); 
                    return;
                }
                contactsAdapter.notifyDataSetChanged();
                
            } else if(action.equals("baidu_Action__LOCATION_STATE_NOTIC")){
                // The extra name is read exactly as the sender spells it.
                String number = intent.getStringExtra("LOCATION_TELEHPONE_NUMBER");
                log("LOCATION_STATE_NOTIC rec :"+number);
                ContactsStatus(number);
            } else if(action.equals("baidu_Action__LOCATION_DATA_NOTIC")){
                
            }
        }
        
    }// end class ContactsBroadcast
    
    /**
     * Debug-level log under this activity's tag; logE below logs at error level under the same
     * tag.
     */
    private void log(String mag){
        App.getInstance().getLog().logD(LogUtils.Tags.ContactsListActivity, mag);
    }
    
    private void logE(String mag){
        App.getInstance().getLog().logE(LogUtils.Tags.ContactsListActivity, mag);
    }

    /**
     * Clearing contactsAdapter makes a refresh message that is already queued return without
     * re-arming; the unregister pairs with the register in onCreate, and the timer cancel drops a
     * pending tick.
     */
    @Override
    protected void onDestroy() {
        cListView = null;
        contactsAdapter = null;
        cList = null;
        this.unregisterReceiver(broadcast);
        refresh_timer_cancle();
        super.onDestroy();
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		return false;
	}

	/**
	 * Cancels any earlier timer, then schedules one run after cycle milliseconds on a new Timer
	 * thread; the task only posts message 1 to refresh_handler, because views may be touched only
	 * on the main thread.
	 */
	private void refresh_set_timer(int cycle){
		refresh_timer_cancle();
		refresh_timer = new Timer();
		refresh_task = new TimerTask() {
			@Override
			public void run() {	
				Message message=new Message();
				message.what = 1;
				refresh_handler.sendMessage(message);
			}
		};
		refresh_timer.schedule(refresh_task, cycle);
	}

	
	/**
	 * Can be called when nothing is scheduled: each field is checked for null, cancelled and
	 * cleared.
	 */
	private void refresh_timer_cancle(){
		if (refresh_timer != null) {
			refresh_timer.cancel();
			refresh_timer=null;
		}
		if(refresh_task != null){
			refresh_task.cancel();
			refresh_task=null;
		}
	}
	
	/**
	 * The Handler is made in onCreate, so it is tied to the main thread's looper; each message
	 * re-arms the timer, giving one refresh every 60 seconds until onDestroy.
	 */
	private void refresh_timer_init(){
		refresh_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// onDestroy clears the adapter: a tick that was queued then arms no new timer.
				if(contactsAdapter==null){
					return;
				}
				// The next tick is armed before the refresh, and each call makes a new Timer after
				// cancelling the old one.
				refresh_set_timer(UPDATE_TIMER); 
				if(contactsAdapter!=null){
					contactsAdapter.notifyDataSetChanged();
				}
			}
		};
		// Starts the chain; the first refresh comes 60 seconds after onCreate.
		refresh_set_timer(UPDATE_TIMER);
	}
}
