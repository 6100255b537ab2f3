/*
 * Tests the registration the app sends when connectivity comes up, the update dialog and download
 * it can lead to, and the download task on its own. Host points solrilix.register.url at the
 * shared RegisterServer, which offers 1.1.0 to an app whose version code is 1. Tests needing other
 * answers repoint the property, after Host is built, at another RegisterServer or at an HttpServer
 * from serve whose handler scripts the status, body and length. host.idle only advances the main
 * looper's clock, while network work runs on real threads, so tests sleep or use host.await before
 * idling. The SysParam preference RegisterDate records that the day's registration was answered.
 */
package com.solrilix.baidu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrilix.baidu.downfile.DownloadData;
import com.solrilix.baidu.downfile.DownloadTask;
import com.solrilix.baidu.host.Host;
import com.solrilix.baidu.utils.SoftUpgrade;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import stubserver.RegisterServer;

/** Registration and update: from the network coming up to the installer (issue 5). */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * The file the download task writes and the install intent points at.
	 */
	private final File update = new File(Environment.getExternalStorageDirectory(), "SolriLixBaiduUpdate.apk");

	@Test
	public void newerVersionIsDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
		Host host = start();
		connect(host);
		host.await(() -> dialogShowing());
		// The dialog names the server's newer version.
		assertTrue(host.text(R.id.tv_dialog_content).contains("(1.1.0)"));
		// The last registration sent carries the app's code and version code 1.
		JSONObject sent = Host.register.registrations.get(Host.register.registrations.size() - 1);
		assertEquals("SolriLixBaidu", sent.getString("SoftCode"));
		assertEquals(1, sent.getInt("VerCode"));

		// The left button accepts the update; the download runs and DownloadActivity comes up.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_left).performClick();
		host.await(() -> host.top instanceof DownloadActivity);
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1 holds the progress view; inflating its RemoteViews shows 100 once the
		// download is done.
		ProgressBar bar = (ProgressBar) shadowOf(nm).getNotification(1).contentView.apply(host.app, null).findViewById(R.id.progress_bar);
		assertEquals(100, bar.getProgress());
		// The saved file matches the server's apk byte for byte.
		assertArrayEquals(Files.readAllBytes(Host.register.apk.toPath()), Files.readAllBytes(update.toPath()));

		// bt_sure hands the file to the installer with the apk MIME type and clears the progress
		// notification.
		host.top.findViewById(R.id.bt_sure).performClick();
		Intent install = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(update), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertNull(shadowOf(nm).getNotification(1));
	}

	@Test
	public void cancelDownloadsNothingAndASecondConnectThatDaySendsNoRegistration() throws Exception {
		Host host = start();
		// Host.register is static and shared by the tests, so only the registrations added from
		// here on are counted.
		int sent = Host.register.registrations.size();
		connect(host);
		host.await(() -> dialogShowing());
		// The right button declines the update and closes the dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_right).performClick();
		assertFalse(dialogShowing());

		// A second connect the same day: the sleep gives any request from a real thread time to
		// start before idling.
		connect(host);
		Thread.sleep(1000);
		host.idle(2000);
		// Only the first connect registered, and no second dialog was shown.
		assertEquals(sent + 1, Host.register.registrations.size());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// Declining downloaded nothing and left no task for the apk's address.
		assertFalse(update.exists());
		assertFalse(App.getInstance().getCoomixDownTask().isExist(Host.register.url() + "/" + Host.register.apk.getName()));
	}

	@Test
	public void currentVersionGetsNoDialog() throws Exception {
		// This server's release equals the app's own. It is set after start, because building a
		// Host resets the property.
		RegisterServer current = new RegisterServer(1, "1.0.0", Host.register.apk);
		Host host = start();
		System.setProperty("solrilix.register.url", current.url());
		connect(host);
		// The answered registration sets RegisterDate, yet no dialog follows.
		host.await(() -> registeredToday(host));
		assertEquals(1, current.registrations.size());
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** A registration that gets no answer is not counted for the day: the next connect sends it again. */
	@Test
	public void failedRegistrationIsSentAgainAtTheNextConnect() throws Exception {
		Host host = start();
		// The port is freed at once, so connecting to it is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("solrilix.register.url", "http://127.0.0.1:" + closed.getLocalPort());
		connect(host);
		Thread.sleep(1000);
		host.idle(2000);
		// A refused registration leaves RegisterDate empty.
		assertFalse(registeredToday(host));

		// Back on the shared server, the next connect registers again and brings the update
		// dialog.
		System.setProperty("solrilix.register.url", Host.register.url());
		connect(host);
		host.await(() -> dialogShowing());
	}

	/**
	 * Two connects close together while the server is slow: the second registration is still
	 * unanswered when the first one's answer closes the link. The next day's registration still
	 * goes out.
	 */
	@Test
	public void registrationTheDayAfterACloseWithOneUnansweredIsSent() throws Exception {
		Host host = start();
		List<String> got = new CopyOnWriteArrayList<String>();
		Semaphore answer = new Semaphore(0);
		// The handler records each body, then holds its answer until the test releases a permit;
		// "{}" is 2 bytes.
		System.setProperty("solrilix.register.url", serve(exchange -> {
			got.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			answer.acquireUninterruptibly();
			reply(exchange, 200, "{}".getBytes(), 0, 2);
		}));
		// The first request arrives, its answer is released, the second arrives, and the first
		// answer sets RegisterDate. The second permit then lets the other answer come back, and
		// waitReal gives it time.
		connect(host);
		connect(host);
		host.await(() -> got.size() == 1);
		answer.release();
		host.await(() -> got.size() == 2);
		host.await(() -> registeredToday(host));
		answer.release();
		host.waitReal(500);

		// Backdating RegisterDate makes the next connect a new day, whose registration must still
		// go out as a third request.
		host.app.getSharedPreferences("SysParam", Context.MODE_PRIVATE).edit().putString("RegisterDate", "2000-01-01").commit();
		connect(host);
		host.await(() -> got.size() == 3);
		answer.release();
	}

	/** SoftUpgrade hands on NewVer, NewAPK and DisplayAD; an answer that is not JSON or not 200 gives no result. */
	@Test
	public void softUpgradeAnswers() throws Exception {
		Host host = new Host();
		List<String> results = new CopyOnWriteArrayList<String>();
		// Each result joins the three values with spaces.
		SoftUpgrade.IRegCallback callback = (newVer, newApk, displayAD) -> results.add(newVer + " " + newApk + " " + displayAD);
		new SoftUpgrade().register(host.app, callback);
		host.await(() -> results.size() == 1);
		assertEquals("1.1.0 " + Host.register.url() + "/" + Host.register.apk.getName() + " true", results.get(0));

		// A valid answer with DisplayAD false, a 200 whose body is not JSON, and a 500; only the
		// first gives a result.
		String[] answers = { "200 {\"NewVer\":\"3.0\",\"NewAPK\":\"http://127.0.0.1/a.apk\",\"DisplayAD\":false}", "200 not json", "500 {}" };
		for (String answer : answers) {
			System.setProperty("solrilix.register.url", serve(exchange -> {
				exchange.getRequestBody().readAllBytes();
				// The status is the first three characters and the body starts after the space:
				// "500 {}" gives 500 and "{}".
				reply(exchange, Integer.parseInt(answer.substring(0, 3)), answer.substring(4).getBytes(), 0, answer.length() - 4);
			}));
			new SoftUpgrade().register(host.app, callback);
			// Two answers should give no result, so there is nothing to await: real time and
			// looper time just pass.
			Thread.sleep(1000);
			host.idle(1000);
		}
		assertEquals(2, results.size());
		assertEquals("3.0 http://127.0.0.1/a.apk false", results.get(1));
	}

	/** A download cut short goes on from where it stopped, with a Range header. */
	@Test
	public void downloadResumes() throws Exception {
		Host host = new Host();
		byte[] data = Files.readAllBytes(Host.register.apk.toPath());
		List<String> ranges = new CopyOnWriteArrayList<String>();
		String url = serve(exchange -> {
			// A request with no Range header gets the whole file.
			String range = exchange.getRequestHeaders().getFirst("Range");
			if (range == null) {
				reply(exchange, 200, data, 0, data.length);
				return;
			}
			ranges.add(range);
			// The start offset comes from the Range header: "bytes=50000-100000" gives 50000.
			int first = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
			// the first answer stops half way
			reply(exchange, 206, data, first, ranges.size() == 1 ? data.length / 2 : data.length - first);
		});
		List<String> events = new CopyOnWriteArrayList<String>();
		App.getInstance().getCoomixDownTask().addDownFile(url + "/u.apk", update.getPath(), record(events));
		host.await(() -> events.contains("finished"));
		// The 100,000-byte file is first asked for as "bytes=0-100000", then after the cut from
		// 50000 on.
		assertEquals("bytes=0-" + data.length, ranges.get(0));
		assertEquals("bytes=" + data.length / 2 + "-" + data.length, ranges.get(1));
		assertArrayEquals(data, Files.readAllBytes(update.toPath()));
	}

	/** A failed download is tried again a minute later, five times in all, then dropped. */
	@Test
	public void downloadRetriesFiveTimes() throws Exception {
		Host host = new Host();
		List<String> ranges = new CopyOnWriteArrayList<String>();
		String url = serve(exchange -> {
			if (exchange.getRequestHeaders().getFirst("Range") != null)
				ranges.add(exchange.getRequestHeaders().getFirst("Range"));
			// Every request fails with 503 and no body.
			reply(exchange, 503, new byte[0], 0, 0);
		}) + "/u.apk";
		List<String> events = new CopyOnWriteArrayList<String>();
		DownloadTask task = App.getInstance().getCoomixDownTask();
		task.addDownFile(url, update.getPath(), record(events));
		// Each round waits for the attempt's ranged request and exactly one error. The task is
		// still listed before the fifth failure and gone after it. Events are cleared so the next
		// round counts its own error, and a minute of looper time brings the next try.
		for (int attempt = 1; attempt <= 5; attempt++) {
			int tries = attempt;
			// the handler's error, once
			host.await(() -> ranges.size() == tries && Collections.frequency(events, "error") == 1);
			assertEquals(attempt < 5, task.isExist(url));
			events.clear();
			Thread.sleep(200);
			host.idle(60000);
		}
		// One more minute brings no sixth request.
		Thread.sleep(1000);
		host.idle(60000);
		assertEquals(5, ranges.size());
	}

	/** A server that gives no length: the file is read to the end of its stream. */
	@Test
	public void downloadWithoutLengthIsReadToTheEnd() throws Exception {
		Host host = new Host();
		byte[] data = Files.readAllBytes(Host.register.apk.toPath());
		// The latch holds back the file's second half until the test releases it.
		CountDownLatch rest = new CountDownLatch(1);
		List<String> ranges = new CopyOnWriteArrayList<String>();
		String url = serve(exchange -> {
			ranges.add("" + exchange.getRequestHeaders().getFirst("Range"));
			// chunked, with no Content-Length
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(data, 0, data.length / 2);
				out.flush();
				rest.await();
				out.write(data, data.length / 2, data.length - data.length / 2);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		});
		List<String> events = new CopyOnWriteArrayList<String>();
		DownloadTask task = App.getInstance().getCoomixDownTask();
		task.addDownFile(url + "/u.apk", update.getPath(), record(events));
		// Half the file is written while the stream is still open, and the task reports it is
		// downloading.
		host.await(() -> update.length() >= data.length / 2);
		assertTrue(task.isDownloading());
		rest.countDown();
		host.await(() -> events.contains("finished"));
		assertArrayEquals(data, Files.readAllBytes(update.toPath()));
		assertFalse(events.contains("error"));
		// The request asked for an open-ended range from 0.
		assertTrue(ranges.contains("bytes=0-"));
		// The downloading flag clears once the file is finished.
		host.await(() -> !task.isDownloading());
	}

	/**
	 * Launches the app and lets the 2 s splash pass.
	 */
	private Host start() throws Exception {
		Host host = new Host();
		host.launch();
		host.idle(2000);
		return host;
	}

	/** The system's broadcast when the network comes up. */
	private static void connect(Host host) throws Exception {
		// The idle lets the receiver run; any network request it starts goes on a real thread.
		host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.idle(100);
	}

	private static boolean dialogShowing() {
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	/**
	 * An empty RegisterDate means no registration was answered today.
	 */
	private static boolean registeredToday(Host host) {
		return !host.app.getSharedPreferences("SysParam", Context.MODE_PRIVATE).getString("RegisterDate", "").isEmpty();
	}

	/**
	 * Records each callback as a string: progress as its number, or "finished" or "error".
	 */
	private static DownloadData.DownCallback record(List<String> events) {
		return new DownloadData.DownCallback() {
			public void DownProcess(int process) {
				events.add("" + process);
			}

			public void DownFinished() {
				events.add("finished");
			}

			public void DownError() {
				events.add("error");
			}
		};
	}

	/** A server on 127.0.0.1 with a test's own answers; returns its address. */
	private static String serve(HttpHandler handler) throws Exception {
		// Port 0 takes a free port; the cached pool lets a handler block, as in the registration
		// test, without holding up the next request.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private static void reply(HttpExchange exchange, int status, byte[] data, int offset, int length) throws IOException {
		// HttpServer reads -1 as no body, so a zero length sends headers only.
		exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data, offset, length);
		}
	}
}
