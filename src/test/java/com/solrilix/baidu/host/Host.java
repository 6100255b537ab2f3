package com.solrilix.baidu.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Telephony;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.android.internal.telephony.GsmAlphabet;

import com.solrilix.baidu.App;
import com.solrilix.baidu.DB_Operation;
import com.solrilix.baidu.R;
import com.solrilix.baidu.data.ContactsInfo;
import com.solrilix.baidu.data.MonitorInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import stubserver.RegisterServer;

/**
 * The host's part of running the app under Robolectric, as the system would do it: grants the
 * manifest's permissions, starts the launcher activity, starts what the app's intents ask for
 * (services and activities), lets time pass and saves the screen.
 */
public class Host {
	public final Application app = RuntimeEnvironment.getApplication();
	public final List<Service> services = new ArrayList<Service>();
	public Activity top;
	/** The registration server's stand-in, holding release 2 ("1.1.0", 100,000 bytes); the app is 1. */
	public static RegisterServer register;

	public Host() throws Exception {
		if (register == null) {
			File apk = File.createTempFile("SolriLixBaiduUpdate", ".apk");
			apk.deleteOnExit();
			byte[] data = new byte[100000];
			new Random(5).nextBytes(data);
			Files.write(apk.toPath(), data);
			register = new RegisterServer(2, "1.1.0", apk);
		}
		System.setProperty("solrilix.register.url", register.url());
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		if (info.requestedPermissions != null)
			shadowOf(app).grantPermissions(info.requestedPermissions);
		// The address services' stand-in (stubs/stubserver), started once; the settings point the app at it.
		if (System.getProperty("solrilix.address.url") == null) {
			String url = new stubserver.AddressServer(new File("stubs/stubserver/addresses.txt")).url();
			System.setProperty("solrilix.address.url", url + "/ApiService?method=getPositionByMultiLbs");
			System.setProperty("solrilix.google.url", url + "/loc/json");
		}
		// Alarms fire as the clock passes them, the radio's outbox starts empty and the app's
		// sounds (res/raw) play.
		ShadowAlarmManager.setAutoSchedule(true);
		ShadowHostSmsManager.sent.clear();
		for (java.lang.reflect.Field raw : R.raw.class.getFields()) {
			int id = raw.getInt(null);
			app.getResources().openRawResource(id).close();
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id),
					new ShadowMediaPlayer.MediaInfo(300, 0));
		}
	}

	/** Starts the manifest's launcher activity, then whatever it asks the system to start. */
	public Activity launch() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		top = start(launcher);
		pump();
		return top;
	}

	private Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		return controller.get();
	}

	/** Starts the services and activities that the app has asked for since the last call. */
	public void pump() throws Exception {
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;)
			startService(intent);
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;) {
			if (intent.getComponent() == null) {
				ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
				if (ri == null)
					continue;
				intent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
			}
			if (!intent.getComponent().getPackageName().equals(app.getPackageName()))
				continue;
			top = start(intent);
		}
	}

	private void startService(Intent intent) throws Exception {
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
			if (ri == null)
				return;
			component = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
		}
		for (Service running : services)
			if (running.getClass().getName().equals(component.getClassName())) {
				running.onStartCommand(intent, 0, services.size());
				return;
			}
		Class<? extends Service> cls = Class.forName(component.getClassName()).asSubclass(Service.class);
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = component;
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> list = new ArrayList<ActivityManager.RunningServiceInfo>(am.getRunningServices(Integer.MAX_VALUE));
		list.add(running);
		shadowOf(am).setServices(list);
		services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1).get());
	}

	/** Stops the app's services, as the system does when it reclaims them. */
	public void kill() {
		for (Service service : services)
			service.onDestroy();
		services.clear();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(new ArrayList<ActivityManager.RunningServiceInfo>());
	}

	/**
	 * An SMS from that number reaches the app as the radio delivers it: one SMS-DELIVER PDU (GSM
	 * 7-bit text) in the ordered SMS_RECEIVED broadcast.
	 */
	public void sms(String from, String text) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		String digits = from.replace("+", "");
		pdu.write(new byte[] { 0, 4, (byte) digits.length(), (byte) (from.startsWith("+") ? 0x91 : 0x81) });
		pdu.write(semiOctets(digits));
		pdu.write(new byte[] { 0, 0 });
		pdu.write(semiOctets(new java.text.SimpleDateFormat("yyMMddHHmmss").format(new java.util.Date()) + "00"));
		pdu.write(GsmAlphabet.stringToGsm7BitPacked(text));
		Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
		intent.putExtra("format", "3gpp");
		app.sendOrderedBroadcast(intent, null);
		idle(100);
	}

	private static byte[] semiOctets(String digits) {
		byte[] out = new byte[(digits.length() + 1) / 2];
		for (int i = 0; i < digits.length(); i++)
			out[i / 2] |= (digits.charAt(i) - '0') << (i % 2 * 4);
		if (digits.length() % 2 == 1)
			out[out.length - 1] |= 0xF0;
		return out;
	}

	/** Lets the given time pass on the main thread, then starts what was asked for. */
	public void idle(long millis) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		pump();
	}

	/** Real time passes (the app's worker threads and its own timers are real), then the main thread runs. */
	public void waitReal(long millis) throws Exception {
		Thread.sleep(millis);
		idle(100);
	}

	/** Real time passes, and the main thread keeps pace with it, until done holds (at most 30 s). */
	public void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++)
			waitReal(100);
		if (!done.getAsBoolean())
			throw new AssertionError("still not done after 30 s");
	}

	private int seen;

	/** Waits for the app's next SMS to that number whose text starts so; gives it as "number text". */
	public String smsTo(String number, String start) throws Exception {
		String[] found = { null };
		await(() -> {
			for (; found[0] == null && seen < ShadowHostSmsManager.sent.size(); seen++)
				if (ShadowHostSmsManager.sent.get(seen).startsWith(number + " " + start))
					found[0] = ShadowHostSmsManager.sent.get(seen);
			return found[0] != null;
		});
		return found[0];
	}

	/** Stores a tracker as MonitorDialog's save does: its contact, its settings (defaults when null), their link. */
	public static void tracker(String number, String imei, String name, int way, MonitorInfo m) {
		ContactsInfo c = new ContactsInfo();
		c.setMobile_number(number);
		c.setTracker_id(imei);
		c.setName(name);
		c.setWay(way);
		c.setMonitoring_condition(1);
		DB_Operation db = App.getInstance().getDB_Operation();
		db.addControl(c);
		if (m == null)
			m = new MonitorInfo();
		if (m.getTrack_duration() == null)
			m.setTrack_duration(new com.solrilix.baidu.service.Duration(0, 0, 0, 0));
		db.newMonitorInfo(m);
		db.addMonitoringCondition(c, db.get_newest_tracker_params());
	}

	/** The window of the dialog shown last and still showing, else the top activity's. */
	public View window() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing())
				return shown.get(i).getWindow().getDecorView();
		return top.getWindow().getDecorView();
	}

	/**
	 * The view with that id in the front window; a tab's views are in the window of the
	 * ActivityGroup's current child, which its own window does not search.
	 */
	public View find(int id) {
		View view = window().findViewById(id);
		if (view == null && top instanceof ActivityGroup) {
			Activity child = ((ActivityGroup) top).getLocalActivityManager().getCurrentActivity();
			if (child != null)
				view = child.findViewById(id);
		}
		return view;
	}

	/** The text of the view with that id on the screen. */
	public String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	/** The row at that position of the list with that id, as the list shows it now. */
	public View row(int list, int position) throws Exception {
		idle(100);
		return ((ListView) find(list)).getChildAt(position);
	}

	/** Clicks the view with that id name (R.id) on the screen, as a user's tap does. */
	public void click(String idName) throws Exception {
		View view = find(R.id.class.getField(idName).getInt(null));
		if (view == null)
			throw new IllegalArgumentException("no view " + idName + " on the screen");
		view.performClick();
		idle(1000);
	}

	/** Draws the top activity's window, and a showing dialog over it, into a PNG file. */
	public File screenshot(File file) throws IOException {
		View root = top.getWindow().getDecorView().getRootView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		View front = window();
		if (front != root) {
			canvas.drawColor(0x80000000);
			canvas.translate((root.getWidth() - front.getWidth()) / 2f, (root.getHeight() - front.getHeight()) / 2f);
			front.draw(canvas);
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
