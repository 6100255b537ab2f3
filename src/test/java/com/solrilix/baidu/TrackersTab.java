package com.solrilix.baidu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.solrilix.baidu.data.ContactsInfo;
import com.solrilix.baidu.data.WayImageData;
import com.solrilix.baidu.host.Host;
import com.solrilix.baidu.view.WheelView;

/** Drives the app as a user does on the trackers tab: taps, typing, wheel drags. */
public abstract class TrackersTab {
	Host host;

	void start() throws Exception {
		host = new Host();
		host.launch();
		host.idle(2000);
		host.click("bt_switcher_left");
	}

	void type(int id, String value) {
		((TextView) host.find(id)).setText(value);
	}

	String string(int id) {
		return host.app.getString(id);
	}

	/** A finger on the view, lifted where it went down. */
	static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** Drags the wheel up or down a few pixels at a time until it shows the wanted item. */
	static void spin(WheelView wheel, int item) {
		long t = SystemClock.uptimeMillis();
		float y = 1000;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		for (int i = 0; i < 2000 && wheel.getCurrentItem() != item; i++) {
			y += wheel.getCurrentItem() < item ? -4 : 4;
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, y, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
		assertEquals(item, wheel.getCurrentItem());
	}

	void spin(int id, int item) {
		spin((WheelView) host.find(id), item);
	}

	void addTracker(String name, String number, int picture) throws Exception {
		host.click("con_rl_toolbar_addperson");
		if (picture >= 0) {
			host.click("choose_color_layout_id");
			GridView grid = (GridView) host.find(R.id.gv_headportrait);
			assertEquals(WayImageData.IMAGE_ARRAY.length, grid.getAdapter().getCount());
			grid.performItemClick(null, picture, picture);
		}
		type(R.id.et_contact_name, name);
		type(R.id.et_contact_telephonenumber, number);
		host.click("bt_setting_ok");
	}

	/** The new tracker answers the locate request that the service sent it: its LC reply tells its IMEI and type. */
	void trackerAnswers(String number, String type) throws Exception {
		String serial = host.smsTo(number, "SL,").split("[,#]")[1];
		host.sms("+86" + number, "LC," + serial + ",358899051234567_" + type + ",,114.0575,22.5428,114.0575,22.5428,0,80,0,"
				+ App.getCurTime("yyyy-MM-dd HH:mm:ss") + "#");
		host.await(() -> DB_Operation.get_tracker_info(number).getTrackerType() != ContactsInfo.TrackerType.UNKNOW);
		host.idle(100);
	}

	Intent lastBroadcast(String action) {
		Intent found = null;
		for (Intent intent : shadowOf(host.app).getBroadcastIntents())
			if (action.equals(intent.getAction()))
				found = intent;
		return found;
	}
}
