package com.solrilix.baidu;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.solrilix.baidu.host.Host;
import com.solrilix.baidu.service.LocateMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Each new location gets its address from the address services' stand-in (stubs/stubserver): a
 * stored tracker's LC reply reaches the app as an SMS, the control service's TrackerCtrl looks the
 * address up, and the stored mark, the map popup and the marks list show it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class AddressLookupTest {
	static final String NUMBER = "13800138000", IMEI = "358899051234567_GT03B";
	// Two places of the stand-in's data.
	static final String FUTIAN = "广东省深圳市福田区深南大道1001号", NANSHAN = "广东省深圳市南山区科苑路15号";
	Host host;
	String address, google;

	@Before
	public void start() throws Exception {
		host = new Host();
		address = System.getProperty("solrilix.address.url");
		google = System.getProperty("solrilix.google.url");
		Host.tracker(NUMBER, IMEI, "Car", 0, null);
		host.launch();
		host.idle(2000);
	}

	@After
	public void restore() {
		System.setProperty("solrilix.address.url", address);
		System.setProperty("solrilix.google.url", google);
	}

	/** An LC reply with that LBS field and position, as the tracker sends it. */
	void reply(String lbs, String lng, String lat) throws Exception {
		host.sms("+86" + NUMBER, "LC,01," + IMEI + "," + lbs + "," + lng + "," + lat + "," + lng + "," + lat
				+ ",20,80,0," + App.getCurTime("yyyy-MM-dd HH:mm:ss") + "#");
	}

	LocateMessage newest() {
		return TrackActivity.getInstance().getList().get(0);
	}

	@Test
	public void gpsReplyGetsNearestPlace() throws Exception {
		reply("", "114.0575", "22.5428");
		host.await(() -> DB_Operation.get_latest_speed_battery(NUMBER) != null);
		host.idle(1000);
		assertEquals(FUTIAN, DB_Operation.get_latest_speed_battery(NUMBER).getAddress());
		assertEquals(FUTIAN, host.text(R.id.popu_address));

		reply("", "113.9300", "22.5330");
		host.await(() -> TrackActivity.getInstance().getList().size() == 2);
		host.idle(1000);
		assertEquals(NANSHAN, DB_Operation.get_latest_speed_battery(NUMBER).getAddress());
		assertEquals(NANSHAN, host.text(R.id.popu_address));
		host.click("bt_switcher_center");
		ListView marks = (ListView) host.find(R.id.mark_taglist);
		assertEquals(2, marks.getCount());
		assertEquals(NANSHAN, ((TextView) marks.getChildAt(0).findViewById(R.id.mark_tv_taglist_address)).getText().toString());
	}

	@Test
	public void cellReplyGetsCellsPosition() throws Exception {
		// Main cell 9520/3721 and neighbour 9520/3722 (hex), both in the stand-in's data.
		reply("1CC 0 2530 E89 1F 0;2530 E8A 1A", "0", "0");
		host.await(() -> DB_Operation.get_latest_speed_battery(NUMBER) != null);
		host.idle(1000);
		assertEquals(FUTIAN, DB_Operation.get_latest_speed_battery(NUMBER).getAddress());
		assertEquals(22.5430, newest().getLat_org(), 1e-4);
		assertEquals(114.0580, newest().getLng_org(), 1e-4);
		assertEquals(FUTIAN, host.text(R.id.popu_address));
	}

	@Test
	public void unknownCellsKeepErrorAndMapRetries() throws Exception {
		reply("1CC 0 63 7 1F 0;63 8 1A", "0", "0");
		host.await(() -> TrackActivity.getInstance().getList().size() == 1
				&& newest().getAddressStatus() == TrackActivity.ADDRESS_FAIL);
		String error = host.app.getString(R.string.track_get_address_error);
		assertEquals(error, DB_Operation.get_latest_speed_battery(NUMBER).getAddress());
		assertEquals(error, newest().getAddress());
		// The map asks again after a minute, and at once when the network comes up.
		host.idle(59000);
		assertEquals(1, asked());
		host.idle(1000);
		host.await(() -> asked() == 2 && newest().getAddress().equals(error));
		host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.await(() -> asked() == 3 && newest().getAddress().equals(error));
		assertEquals(TrackActivity.ADDRESS_FAIL, newest().getAddressStatus());
	}

	/** The map's lookups of a cell list, as GetAddress logs them. */
	static long asked() {
		return ShadowLog.getLogsForTag("GetAddress").stream().filter(l -> l.msg.startsWith("Goome   use Lbs")).count() - 1;
	}

	@Test
	public void addressThatFailedOnArrivalComesFromTheMap() throws Exception {
		reply("", "114.0575", "22.5428");
		host.await(() -> DB_Operation.get_latest_speed_battery(NUMBER) != null);
		// The services are down while TrackerCtrl asks for the next mark's address, and back when
		// its locate result goes out, before the map gets the mark.
		System.setProperty("solrilix.address.url", "http://127.0.0.1:1/?");
		System.setProperty("solrilix.google.url", "http://127.0.0.1:1/");
		host.app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				if (intent.getBooleanExtra("ONCE_LOCATE_MODE", false))
					restore();
			}
		}, new IntentFilter("baidu_Action__LOCATION_STATE_NOTIC"));
		reply("", "113.9300", "22.5330");
		host.await(() -> NANSHAN.equals(DB_Operation.get_latest_speed_battery(NUMBER).getAddress()));
		host.idle(1000);
		assertEquals(NANSHAN, TrackActivity.getInstance().getList().get(0).getAddress());
		assertEquals(FUTIAN, TrackActivity.getInstance().getList().get(1).getAddress());
		assertEquals(NANSHAN, host.text(R.id.popu_address));
	}
}
