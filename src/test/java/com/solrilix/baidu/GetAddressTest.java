/*
 * Robolectric tests that call GetAddress the way TrackerCtrl does and check which lookup it makes,
 * which replies it accepts and which failure reason it reports. Both lookups take their URLs from
 * the solrilix.address.url and solrilix.google.url system properties. Each test points these at a
 * working service, a service that does not answer, or a local HttpServer, and the @After step puts
 * them back. Results arrive on the main looper, so helpers poll by sleeping and idling it until a
 * callback fills a one-element array.
 */
package com.solrilix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrilix.baidu.host.Host;
import com.solrilix.baidu.service.CoomixHttp;
import com.solrilix.baidu.service.GetAddress;
import com.solrilix.baidu.service.LocateMessage;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** GetAddress's choice of lookups and the replies that its two parsers turn down. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class GetAddressTest {
	/**
	 * Port 1 on loopback; with both lookups pointed here, the result is CONNECT_ERROR.
	 */
	static final String DOWN = "http://127.0.0.1:1/";
	String address, google;

	@Before
	public void settings() throws Exception {
		// A Host is created before each test, but the instance is not kept.
		new Host();
		// Saved so restore can set them back after tests that repoint them.
		address = System.getProperty("solrilix.address.url");
		google = System.getProperty("solrilix.google.url");
	}

	@After
	public void restore() {
		point(address, google);
	}

	static void point(String address, String google) {
		System.setProperty("solrilix.address.url", address);
		System.setProperty("solrilix.google.url", google);
	}

	/** Asks as TrackerCtrl does; gives the address found or the failure, null when none comes. */
	static String lookup(String lbs, float lng, float lat, String known, int status) throws Exception {
		LocateMessage info = new LocateMessage();
		info.setLbs(lbs);
		info.setLng_org(lng);
		info.setLat_org(lat);
		info.setLng_cal(lng);
		info.setLat_cal(lat);
		info.setAddress(known);
		info.setAddressStatus(status);
		// A one-element array lets the anonymous callbacks hand back their result.
		String[] result = { null };
		new GetAddress().start(info, new GetAddress.GetAddressResault() {
			public void successful(LocateMessage located) {
				result[0] = located.getAddress();
			}

			public void failed(LocateMessage located, CoomixHttp.Reasion reasion) {
				result[0] = reasion.toString();
			}
		});
		// Polls up to 100 times with 20 ms sleeps, about two seconds, and idles the main looper
		// each time so posted callbacks run; null is returned when neither callback fires.
		for (int i = 0; i < 100 && result[0] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return result[0];
	}

	@Test
	public void looksUpOnlyWhatIsMissing() throws Exception {
		// An empty cell list at position 0,0 gives PARAM_ERROR; a known address with status 0
		// produces no callback at all, and the same address with ADDRESS_FAIL is looked up again.
		assertEquals("PARAM_ERROR", lookup("", 0, 0, "", 0));
		assertNull(lookup("", 114.0575f, 22.5428f, "Known", 0));
		assertEquals("广东省深圳市福田区深南大道1001号", lookup("", 114.0575f, 22.5428f, "Known", TrackActivity.ADDRESS_FAIL));
	}

	@Test
	public void fallsBackToTheGoogleStyleLookup() throws Exception {
		// No address from the address service there.
		assertEquals("GuangdongShenzhenDameisha Road", lookup("", 114.3070f, 22.5925f, "", 0));
		// With the address service down, a position still gets the second lookup's answer, a cell
		// list gets SERVICE_ERROR, and with both down the result is CONNECT_ERROR.
		point(DOWN, google);
		assertEquals("GuangdongShenzhenShennan Road1001", lookup("", 114.0575f, 22.5428f, "", 0));
		assertEquals("SERVICE_ERROR", lookup("460,0;9520,3721,31", 0, 0, "", 0));
		point(DOWN, DOWN);
		assertEquals("CONNECT_ERROR", lookup("", 114.0575f, 22.5428f, "", 0));
	}

	@Test
	public void repliesWithoutTheirFieldsAreTurnedDown() throws Exception {
		// The handler answers every request with whatever reply[0] holds at that moment, so each
		// step sets it before its lookup.
		String[] reply = { "" };
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = reply[0].getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try {
			point(url + "?", DOWN);
			// A JSON reply without its latitude field and an HTML page are both turned down as
			// SERVICE_ERROR.
			reply[0] = "{\"address\":\"A\",\"originalLng\":114,\"originalLat\":22,\"lng\":114}";
			assertEquals("SERVICE_ERROR", lookup("460,0;9520,3721,31", 0, 0, "", 0));
			reply[0] = "<html>busy</html>";
			assertEquals("SERVICE_ERROR", lookup("460,0;9520,3721,31", 0, 0, "", 0));
			point(DOWN, url);
			// A location without an address gives CONNECT_ERROR; a null street is left out, so
			// region A and city B join as AB.
			reply[0] = "{\"location\":{\"latitude\":22.5}}";
			assertEquals("CONNECT_ERROR", lookup("", 114.0575f, 22.5428f, "", 0));
			reply[0] = "{\"location\":{\"address\":{\"city\":\"B\",\"region\":\"A\",\"street\":null}}}";
			assertEquals("AB", lookup("", 114.0575f, 22.5428f, "", 0));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void postReplyWithoutCharsetIsReadAsUtf8() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// The response sends no charset, so this checks that the POST reply body is decoded as
			// UTF-8.
			byte[] body = "深南大道".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String[] result = { null };
		CoomixHttp.HttpRespond respond = new CoomixHttp.HttpRespond() {
			public void received(String msg) {
				result[0] = msg;
			}

			public void error(CoomixHttp.Reasion reason, String msg) {
				result[0] = reason.toString();
			}
		};
		try {
			// star() starts the request, and the reply comes back through respond on the main
			// looper.
			new CoomixHttp("http://127.0.0.1:" + server.getAddress().getPort() + "/", CoomixHttp.HTTP_TYPE.POST,
					Arrays.<NameValuePair>asList(new BasicNameValuePair("lat", "22.5")), respond).star();
			for (int i = 0; i < 100 && result[0] == null; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals("深南大道", result[0]);
		} finally {
			server.stop(0);
		}
	}
}
