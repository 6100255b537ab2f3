/*
 * End-to-end Robolectric tests of the map tab and the marks tab. Each test stores trackers with
 * Host.tracker and marks with mark() before start(), so the app reads them at launch. Later marks
 * come in through broadcast() or host.sms while the app is running. Map checks convert a latitude
 * and longitude to a screen pixel and then read marker colours or dispatch touches there. List
 * checks count rows, or read them through the adapter. Native graphics mode is needed because
 * colorAt draws the real map into a bitmap.
 */
package com.solrilix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.solrilix.baidu.host.Host;
import com.solrilix.baidu.service.LocateMessage;
import com.solrilix.baidu.view.DatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

/**
 * The map tab and the marks tab, from the start: trackers and marks stored through DB_Operation
 * as the app stores them, new marks arriving as the location broadcast the tracker control sends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapAndMarksTest {
	/**
	 * The trailing space lets TODAY + "HH:mm:ss" parse with the "yyyy-MM-dd HH:mm:ss" pattern in
	 * mark(). The value is read once, when the class loads.
	 */
	private static final String TODAY = App.getCurTime("yyyy-MM-dd ");
	/**
	 * Set by start(); restart() replaces it with a fresh Host, so helpers always read the current
	 * one.
	 */
	private Host host;

	/**
	 * Same position for original and calibrated, so the marker sits at one point whichever map
	 * mode is active.
	 */
	private static LocateMessage mark(String imei, String time, float lat, float lng, String address) throws Exception {
		return mark(imei, time, lat, lng, lat, lng, address);
	}

	/** A mark whose calibrated position (for the normal map) differs from its original one. */
	private static LocateMessage mark(String imei, String time, float lat, float lng, float latCal, float lngCal,
			String address) throws Exception {
		// Speed, battery, alarm type and locate type are fixed, because none of the tests looks at
		// them.
		LocateMessage info = new LocateMessage();
		info.setIMEI(imei);
		info.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time));
		info.setLocate_type(LocateMessage.Locate_Type.GPS);
		info.setLat_org(lat);
		info.setLng_org(lng);
		info.setLat_cal(latCal);
		info.setLng_cal(lngCal);
		info.setAddress(address);
		info.setSpeed(35);
		info.setBattery(5);
		info.setAlarm_type(4);
		// The row must be inserted before get_locate_id_just_add is read; otherwise the id would
		// belong to an earlier mark, and the id assertions in the address test would compare the
		// wrong rows.
		App.getInstance().getDB_Operation().addMarkInfo(info);
		info.setId(DB_Operation.get_locate_id_just_add());
		return info;
	}

	/**
	 * Marks and trackers must already be stored when this runs, so the launched app reads them.
	 */
	private void start() throws Exception {
		host = new Host();
		host.launch();
		host.idle(3000);
	}

	/** The user leaves the app (the system destroys it), then starts it again. */
	private void restart() throws Exception {
		// The activity is finished and then driven through pause, stop and destroy in that order,
		// the same order the system uses, before a new Host launches the app. This lets saved
		// settings such as the map mode be checked after a cold start.
		Instrumentation system = new Instrumentation();
		host.top.finish();
		system.callActivityOnPause(host.top);
		system.callActivityOnStop(host.top);
		system.callActivityOnDestroy(host.top);
		start();
	}

	/**
	 * The cursor is closed before the count is returned, so repeated checks do not leave cursors
	 * open.
	 */
	private int rows(String sql) {
		Cursor data = App.getInstance().getDB().query(sql);
		int count = data.getCount();
		data.close();
		return count;
	}

	private MapView map() {
		return (MapView) host.find(R.id.track_map);
	}

	private Point pixel(float lat, float lng) {
		// GeoPoint takes integer microdegrees. For example, 39.9 becomes about 39,900,000 after
		// truncation. The projection then maps that to the map view's pixels.
		return map().getProjection().toPixels(new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6)), null);
	}

	/** A finger's tap on the map at that point, on the marker hanging above it. */
	private void tap(float lat, float lng) throws Exception {
		Point p = pixel(lat, lng);
		long now = SystemClock.uptimeMillis();
		// The tap lands 4 px right of and 20 px above the point, on the marker drawn above it.
		// Down and up use the same time and position, so the map sees a tap and not a drag.
		map().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x + 4, p.y - 20, 0));
		map().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x + 4, p.y - 20, 0));
		host.idle(500);
	}

	private int colorAt(View view, int x, int y) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The mask drops the alpha byte, so the result can be compared with plain 0xRRGGBB
		// constants.
		return bitmap.getPixel(x, y) & 0xffffff;
	}

	/** The colour of the marker hanging above the point (placeholder art mark_way_N). */
	private int markerColor(float lat, float lng) {
		Point p = pixel(lat, lng);
		// Sampled 12 px left of and 40 px above the point, inside the marker image and not on the
		// map beneath it.
		return colorAt(map(), p.x - 12, p.y - 40);
	}

	private void chooseInList(AlertDialog dialog, int item) throws Exception {
		// The item is ticked first and the positive button pressed after; the dialog only acts on
		// the choice when the button is pressed.
		dialog.getListView().performItemClick(null, item, item);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle(1000);
	}

	private String row(int position, int id) {
		ListView list = (ListView) host.find(R.id.mark_taglist);
		// The row is built through the adapter with no recycled view, so any position can be read
		// whether or not it is laid out on screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private int lines() {
		int count = 0;
		// Only TrackActivity.LineOverlay instances are counted; marker and other overlays are
		// skipped.
		for (Overlay overlay : map().getOverlays())
			if (overlay instanceof TrackActivity.LineOverlay)
				count++;
		return count;
	}

	@Test
	public void todaysMarksOfTwoTrackersShowAndATapOpensAMarksPopup() throws Exception {
		Host.tracker("1001", "IMEI1", "Car", 0, null);
		Host.tracker("1002", "IMEI2", "Dog", 1, null);
		LocateMessage car = mark("IMEI1", TODAY + "08:00:00", 39.9000f, 116.4000f, "1 Car Street");
		mark("IMEI2", TODAY + "09:00:00", 39.9010f, 116.4010f, "2 Dog Lane");
		start();

		// The two trackers are expected to draw in different colours. With one mark each, no line
		// overlay is drawn.
		assertEquals(0x970306, markerColor(39.9000f, 116.4000f));
		assertEquals(0x637005, markerColor(39.9010f, 116.4010f));
		assertEquals(0, lines());

		tap(39.9000f, 116.4000f);
		assertEquals(View.VISIBLE, host.find(R.id.popup_title).getVisibility());
		assertEquals("Car", host.text(R.id.popup_title));
		assertEquals("1 Car Street", host.text(R.id.popu_address));
		assertEquals(App.getInstance().getDate(car.getTimeDate()), host.text(R.id.popu_date));

		// a new mark arrives from the tracker: stored, then broadcast to the map
		LocateMessage live = mark("IMEI1", TODAY + "10:00:00", 39.9005f, 116.3990f, "3 Car Road");
		// The mark is stored first, as mark() does, and then broadcast. The popup must switch to
		// the new address and a marker must appear at the new point.
		broadcast(live, "1001");
		host.idle(1000);
		assertEquals("Car sent a new location", ShadowToast.getTextOfLatestToast());
		assertEquals("3 Car Road", host.text(R.id.popu_address));
		assertEquals(0x970306, markerColor(39.9005f, 116.3990f));
	}

	@Test
	public void mapToolbarCentresOnATrackerSwitchesModeAndFilterHidesATracker() throws Exception {
		Host.tracker("1001", "IMEI1", "Car", 0, null);
		Host.tracker("1002", "IMEI2", "Dog", 1, null);
		mark("IMEI2", TODAY + "09:00:00", 39.9010f, 116.4010f, "Dog at nine");
		mark("IMEI2", TODAY + "10:00:00", 39.9500f, 116.4500f, "Dog at ten");
		mark("IMEI1", TODAY + "11:00:00", 39.9000f, 116.4000f, "Car at eleven");
		start();
		// At launch the popup shows the newest of today's marks, at eleven, even though Dog's
		// marks were stored first.
		assertEquals("Car at eleven", host.text(R.id.popu_address));

		// my location: the chosen tracker's last mark, in the middle of the map
		host.click("bt_poptb_close");
		host.click("rl_toolbar_location");
		// Item 1 is Dog, the second tracker stored. Its last mark, at ten, is used rather than its
		// first.
		chooseInList(ShadowAlertDialog.getLatestAlertDialog(), 1);
		assertEquals("Dog at ten", host.text(R.id.popu_address));
		Point dog = pixel(39.9500f, 116.4500f);
		// The marker's point sits 30 px below the map's centre, with up to 2 px of tolerance on
		// each axis.
		assertTrue(Math.abs(dog.x - map().getWidth() / 2) <= 2 && Math.abs(dog.y - 30 - map().getHeight() / 2) <= 2);

		// map mode: satellite, and so it stays after the next start
		int normal = colorAt(map(), 5, 5);
		host.click("bt_poptb_close");
		host.click("rl_toolbar_mode");
		assertEquals("Map", host.text(R.id.tv_toolbar_mode_text));
		int satellite = colorAt(map(), 5, 5);
		// The top-left pixel differs between the two modes, which shows the tile layer really
		// changed.
		assertFalse(normal == satellite);
		restart();
		assertEquals("Map", host.text(R.id.tv_toolbar_mode_text));
		// After restart the label and the pixel colour must both match satellite mode, so the mode
		// is stored and not only kept in memory.
		assertEquals(satellite, colorAt(map(), 5, 5));

		// the filter on the marks tab: Dog unticked, only Car's mark stays
		host.click("bt_switcher_center");
		assertEquals(3, ((ListView) host.find(R.id.mark_taglist)).getCount());
		host.click("track_toolbar_inflter");
		// Unticking item 1 (Dog) leaves only Car's mark in the list, in the tracker count and in
		// TrackActivity's items.
		chooseInList(ShadowAlertDialog.getLatestAlertDialog(), 1);
		assertEquals(1, ((ListView) host.find(R.id.mark_taglist)).getCount());
		assertEquals("Car at eleven", row(0, R.id.mark_tv_taglist_address));
		assertEquals("Trackers: 1/2", host.text(R.id.mark_tv_now_device));
		assertEquals(1, TrackActivity.getInstance().getItem().size());
	}

	/** A new mark from the tracker at number, broadcast to the map as the tracker control does. */
	private void broadcast(LocateMessage live, String number) {
		live.setSms_tel_number(number);
		// setPackage makes the intent explicit to the app's own package, so the app's receiver
		// gets it under Robolectric's broadcast rules.
		Intent intent = new Intent("baidu_Action__LOCATION_DATA_NOTIC").setPackage(host.app.getPackageName());
		intent.putExtra("LOCATION_DATA", live);
		host.app.sendBroadcast(intent);
	}

	/** The marks tab's filter, all trackers kept: the map starts to draw today's marks again. */
	private void filter() throws Exception {
		host.click("bt_switcher_center");
		host.click("track_toolbar_inflter");
		// The dialog is confirmed with nothing changed, so every tracker stays chosen. This is
		// only used to trigger a redraw.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle(0);
	}

	@Test
	public void satelliteModeDrawsMarksAtTheirOriginalPositionAndMapModeAtTheCalibratedOne() throws Exception {
		Host.tracker("1001", "IMEI1", "Car", 0, null);
		mark("IMEI1", TODAY + "08:00:00", 39.9000f, 116.4000f, 39.9015f, 116.4015f, "Car Street");
		start();
		// In the default map mode the marker is drawn at the calibrated point.
		assertEquals(0x970306, markerColor(39.9015f, 116.4015f));

		host.click("bt_poptb_close");
		host.click("rl_toolbar_mode");
		// The mode change reaches the markers only after filter() redraws them.
		filter();
		host.idle(1000);
		host.click("bt_switcher_right");
		assertEquals(0x970306, markerColor(39.9000f, 116.4000f));
		// In satellite mode the calibrated point no longer shows the marker colour.
		assertFalse(0x970306 == markerColor(39.9015f, 116.4015f));

		host.click("bt_poptb_close");
		host.click("rl_toolbar_mode");
		filter();
		host.idle(1000);
		host.click("bt_switcher_right");
		assertEquals(0x970306, markerColor(39.9015f, 116.4015f));
	}

	@Test
	public void aMarkThatArrivesWhileTheMapDrawsIsAddedOnce() throws Exception {
		Host.tracker("1001", "IMEI1", "Car", 0, null);
		mark("IMEI1", TODAY + "08:00:00", 39.9000f, 116.4000f, "First stop");
		mark("IMEI1", TODAY + "09:00:00", 39.9010f, 116.4010f, "Second stop");
		start();
		// the filter's choice starts the map's drawing, and the tracker's new mark comes meanwhile
		filter();
		// The third mark is stored and broadcast right after filter() starts the redraw. The
		// redraw reads from the database, so it could count this mark twice.
		LocateMessage live = mark("IMEI1", TODAY + "10:00:00", 39.9020f, 116.4020f, "Third stop");
		broadcast(live, "1001");
		host.idle(1000);
		assertEquals(3, TrackActivity.getInstance().getList().size());
		assertEquals(3, ((ListView) host.find(R.id.mark_taglist)).getCount());

		// the next drawing lists the three stored marks, each once
		filter();
		host.idle(1000);
		assertEquals(3, TrackActivity.getInstance().getList().size());
		assertEquals(3, TrackActivity.getInstance().getItem().size());
		assertEquals(3, ((ListView) host.find(R.id.mark_taglist)).getCount());
		assertEquals("Third stop", row(0, R.id.mark_tv_taglist_address));
		assertEquals("Second stop", row(1, R.id.mark_tv_taglist_address));
	}

	@Test
	public void anAddressThatComesAfterTheNextMarkGoesToItsOwnMark() throws Exception {
		Host.tracker("1001", "IMEI1", "Car", 0, null);
		mark("IMEI1", TODAY + "08:00:00", 39.9000f, 116.4000f, "First stop");
		start();
		// the tracker control got no address for the next mark, so the map asks for it; the mark
		// after it comes before the answer
		LocateMessage second = mark("IMEI1", TODAY + "09:00:00", 39.9087f, 116.3975f, null);
		LocateMessage third = mark("IMEI1", TODAY + "10:00:00", 39.9080f, 116.3970f, "Third stop");
		broadcast(second, "1001");
		broadcast(third, "1001");
		// The wait ends only when all three marks are listed and the mark at index 1 has its
		// looked-up address. The next assertions then check that the answer went to the second
		// mark and not to the third, which is now newest.
		host.await(() -> TrackActivity.getInstance().getList().size() == 3
				&& TrackActivity.getInstance().getList().get(1).getAddressStatus() == TrackActivity.ADDRESS_SUCCESS);
		assertEquals(third.getId(), TrackActivity.getInstance().getList().get(0).getId());
		assertEquals(second.getId(), TrackActivity.getInstance().getList().get(1).getId());
		host.click("bt_switcher_center");
		assertEquals("Third stop", row(0, R.id.mark_tv_taglist_address));
		// This string is the looked-up address for the second mark's position; the other two rows
		// keep their stored addresses.
		assertEquals("BeijingBeijingEast Chang'an Avenue1", row(1, R.id.mark_tv_taglist_address));
		assertEquals("First stop", row(2, R.id.mark_tv_taglist_address));
	}

	@Test
	public void marksTabListsBrowsesOnTheMapAndDeletesMarks() throws Exception {
		Host.tracker("1001", "IMEI1", "Car", 0, null);
		mark("IMEI1", TODAY + "08:00:00", 39.9000f, 116.4000f, "First stop");
		mark("IMEI1", TODAY + "09:00:00", 39.9100f, 116.4100f, "Second stop");
		mark("IMEI1", TODAY + "10:00:00", 39.9200f, 116.4200f, "Third stop");
		mark("IMEI1", TODAY + "11:00:00", 39.9300f, 116.4300f, "Fourth stop");
		start();
		host.click("bt_switcher_center");
		ListView list = (ListView) host.find(R.id.mark_taglist);
		assertEquals(4, list.getCount());
		// Rows run newest first, so with four marks position 3 is the one at eight.
		assertEquals("Fourth stop", row(0, R.id.mark_tv_taglist_address));
		assertEquals("Third stop", row(1, R.id.mark_tv_taglist_address));
		assertEquals("First stop", row(3, R.id.mark_tv_taglist_address));
		assertEquals("Car", row(3, R.id.mark_tv_taglist_name));

		// choose the oldest mark and show it on the map
		list.performItemClick(list.getChildAt(3), 3, 0);
		host.click("mark_rl_toolbar_brower_map");
		assertEquals("TRACK", ((MainActivity) host.top).getLocalActivityManager().getCurrentId());
		assertEquals("First stop", host.text(R.id.popu_address));

		// delete mode: choose the newest and the oldest mark, delete them
		host.click("bt_switcher_center");
		host.click("mark_rl_toolbar_delete");
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(3), 3, 0);
		// The delete button's label counts the chosen rows: two here, the newest and the oldest.
		assertEquals("Delete(2)", host.text(R.id.mark_rl_toolbar_delete_mark));
		host.click("mark_rl_toolbar_delete_mark");
		assertEquals(2, list.getCount());
		assertEquals("Third stop", row(0, R.id.mark_tv_taglist_address));
		assertEquals("Second stop", row(1, R.id.mark_tv_taglist_address));
		// Deletion removes the rows from t_mark_info and from TrackActivity's items, not only from
		// the list.
		assertEquals(2, rows("select * from t_mark_info"));
		assertEquals(2, TrackActivity.getInstance().getItem().size());

		// all the rest, then the toasts of an empty list
		host.click("mark_rl_toolbar_delete");
		// The marks tab's "all" control picks the two remaining rows before deletion.
		host.click("mark_lin_chose");
		host.click("mark_rl_toolbar_delete_mark");
		assertEquals(0, list.getCount());
		assertEquals(0, rows("select * from t_mark_info"));
		assertEquals(0, TrackActivity.getInstance().getItem().size());
		host.click("mark_rl_toolbar_delete");
		// With no marks left, both delete and browse only show a toast.
		assertEquals("There are no marks to delete", ShadowToast.getTextOfLatestToast());
		host.click("mark_rl_toolbar_brower_map");
		assertEquals("Choose a mark to show on the map first", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void browsingAPeriodShowsOnlyTheChosenTrackersMarksOfThoseDays() throws Exception {
		Host.tracker("1001", "IMEI1", "Car", 0, null);
		Host.tracker("1002", "IMEI2", "Dog", 1, null);
		mark("IMEI1", TODAY + "08:00:00", 39.9000f, 116.4000f, "Car today");
		// The marks either side of the period test its bounds. The last second before it and the
		// first second after it must be excluded, while its first and last seconds must be
		// included. Dog's mark inside the period must be excluded by the tracker choice.
		mark("IMEI1", "2020-02-29 23:59:59", 39.8000f, 116.3000f, "Day before");
		mark("IMEI1", "2020-03-01 00:00:00", 39.8100f, 116.3100f, "First moment");
		mark("IMEI2", "2020-03-01 12:00:00", 39.8150f, 116.3150f, "Dog in the period");
		mark("IMEI1", "2020-03-02 23:59:59", 39.8200f, 116.3200f, "Last moment");
		mark("IMEI1", "2020-03-03 00:00:00", 39.8300f, 116.3300f, "Day after");
		start();
		host.click("bt_switcher_center");

		// trackers: only Car; days: 2020-03-01 to 2020-03-02
		host.click("track_toolbar_find");
		host.click("track_date_tv_worry");
		// Item 1 here leaves only Car chosen, since Dog's mark in the period is not listed.
		chooseInList(ShadowAlertDialog.getLatestAlertDialog(), 1);
		DatePicker picker = (DatePicker) host.find(R.id.con_ll_ageselect_date);
		// The year wheel starts at 1900, and months and days start at 0. So year item 120, month
		// item 2 and day item 0 give 2020-03-01, as asserted below.
		picker.getmYear().setCurrentItem(2020 - 1900);
		picker.getmMonth().setCurrentItem(2);
		picker.getmDay().setCurrentItem(0);
		// The picker edits the start date until the next field is clicked; after that the wheels
		// set the end date.
		host.click("con_datepicker_next");
		picker.getmYear().setCurrentItem(2020 - 1900);
		picker.getmMonth().setCurrentItem(2);
		picker.getmDay().setCurrentItem(1);
		assertEquals("2020-03-01", host.text(R.id.con_datepicker_prev));
		assertEquals("2020-03-02", host.text(R.id.con_datepicker_next));
		host.click("track_date_tv_brower");
		host.idle(2000);

		ListView list = (ListView) host.find(R.id.mark_taglist);
		assertEquals(2, list.getCount());
		assertEquals("Last moment", row(0, R.id.mark_tv_taglist_address));
		assertEquals("First moment", row(1, R.id.mark_tv_taglist_address));
		assertEquals("2020-03-01 — 2020-03-02", host.text(R.id.mark_tv_now_date));
		assertEquals("Exit browse", host.text(R.id.tv_toolbar_find_text));
		host.click("bt_switcher_right");
		// The two Car marks in the period are joined by one line overlay.
		assertEquals(1, lines());
		assertEquals(2, TrackActivity.getInstance().getItem().size());

		// exit browse: today's marks again
		host.click("bt_switcher_center");
		host.click("track_toolbar_find");
		host.idle(1000);
		// Leaving browse mode goes back to today's marks: only Car has one today.
		assertEquals(1, ((ListView) host.find(R.id.mark_taglist)).getCount());
		assertEquals("Car today", row(0, R.id.mark_tv_taglist_address));
		assertEquals("Browse", host.text(R.id.tv_toolbar_find_text));

		// a day without marks: the code's toast, and today's marks stay
		host.click("track_toolbar_find");
		picker = (DatePicker) host.find(R.id.con_ll_ageselect_date);
		// Both ends are set to a year with no stored marks. Only the year wheels move, so the rest
		// of the date is left as it was.
		picker.getmYear().setCurrentItem(2019 - 1900);
		host.click("con_datepicker_next");
		picker.getmYear().setCurrentItem(2019 - 1900);
		host.click("track_date_tv_brower");
		assertEquals("No marks in this period", ShadowToast.getTextOfLatestToast());
		// An empty period leaves browse mode off and keeps today's list.
		assertFalse(TrackActivity.getInstance().mapIsBrowerMode());
		assertEquals("Car today", row(0, R.id.mark_tv_taglist_address));
	}

	@Test
	public void marksThatArriveWhileAnotherTabShowsAreListedOnReturn() throws Exception {
		// The first tracker is stored directly; the second is added through the contacts tab's
		// form while the marks tab is not showing.
		Host.tracker("13800138000", "358899051234567_GT03B", "Car", 0, null);
		start();
		host.click("bt_switcher_center");
		assertEquals("Trackers: 1/1", host.text(R.id.mark_tv_now_device));
		host.click("bt_switcher_left");
		host.click("con_rl_toolbar_addperson");
		((TextView) host.find(R.id.et_contact_name)).setText("Dog");
		((TextView) host.find(R.id.et_contact_telephonenumber)).setText("13900139000");
		host.click("bt_setting_ok");
		for (int i = 1; i <= 5; i++) {
			// Odd messages come from the first tracker and even ones from the second: messages 1,
			// 3 and 5 from the first, 2 and 4 from the second. Only message 5 carries the second
			// place.
			String number = i % 2 == 1 ? "13800138000" : "13900139000";
			String imei = i % 2 == 1 ? "358899051234567" : "358899057654321";
			String place = i < 5 ? "114.0575,22.5428" : "113.9300,22.5330";
			host.sms("+86" + number, "LC,01," + imei + "_GT03B,," + place + "," + place + ",20,80,0,"
					+ App.getCurTime("yyyy-MM-dd HH:mm:ss") + "#");
			int size = i;
			// Each message is awaited until it has been listed before the next is sent, so the
			// five marks arrive in order.
			host.await(() -> TrackActivity.getInstance().getList().size() == size);
		}
		host.click("bt_switcher_center");
		assertEquals("Trackers: 2/2", host.text(R.id.mark_tv_now_device));
		// Two rounds check that leaving for the map and coming back keeps all five rows and their
		// addresses.
		for (int round = 0; round < 2; round++) {
			ListView list = (ListView) host.find(R.id.mark_taglist);
			assertEquals(5, list.getChildCount());
			for (int i = 0; i < 5; i++)
				assertEquals(TrackActivity.getInstance().getList().get(i).getAddress(),
						((TextView) host.row(R.id.mark_taglist, i).findViewById(R.id.mark_tv_taglist_address)).getText().toString());
			// The newest mark, from the fifth message's second place, must show its looked-up
			// address.
			assertEquals("GuangdongShenzhenKeyuan Road15", host.text(R.id.mark_tv_taglist_address));
			host.click("bt_switcher_right");
			host.click("bt_switcher_center");
		}
	}

	@Test
	public void datePickerDaysFollowTheMonthAndLeapYears() throws Exception {
		start();
		host.click("bt_switcher_center");
		host.click("track_toolbar_find");
		DatePicker picker = (DatePicker) host.find(R.id.con_ll_ageselect_date);
		picker.getmYear().setCurrentItem(2100 - 1900);
		// Day item 30 is the 31st of March. Moving to April reduces the day to 30, and February of
		// 2100 has 28 days because 2100 is divisible by 100 but not by 400.
		picker.getmMonth().setCurrentItem(2);
		picker.getmDay().setCurrentItem(30);
		assertEquals("2100-03-31", host.text(R.id.con_datepicker_prev));
		picker.getmMonth().setCurrentItem(3);
		assertEquals("2100-04-30", host.text(R.id.con_datepicker_prev));
		picker.getmMonth().setCurrentItem(1);
		assertEquals("2100-02-28", host.text(R.id.con_datepicker_prev));
		picker.getmYear().setCurrentItem(2000 - 1900);
		picker.getmDay().setCurrentItem(28);
		// 2000 is divisible by 400, so its February has 29 days. 1900 has only 28, and 2024 has 29
		// again, which follows the Gregorian leap-year rule.
		assertEquals("2000-02-29", host.text(R.id.con_datepicker_prev));
		picker.getmYear().setCurrentItem(1900 - 1900);
		assertEquals("1900-02-28", host.text(R.id.con_datepicker_prev));
		picker.getmYear().setCurrentItem(2024 - 1900);
		picker.getmDay().setCurrentItem(28);
		assertEquals("2024-02-29", host.text(R.id.con_datepicker_prev));
	}
}
