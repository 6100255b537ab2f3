/*
 * Stand-in for the two address services that GoomeGetAddress and GoogleGetAddress call, which
 * can't be reached here: an HTTP server on 127.0.0.1 (a free port) that works from its data file
 * (addresses.txt beside this file: cells and places with their positions).
 * - GET ...&lbs=MCC,MNC;LAC,CI,RSSI[;LAC,CI,RSSI...] places the cell list at the mean position of
 *   its known cells, GET ...&lat=..&lng=.. takes that position; the answer is the nearest place:
 *   {"address","originalLng","originalLat","lng","lat"}. lng/lat equal the original ones, as the
 *   stand-in map draws WGS-84 as it is. A list without a known cell gets the position (86, 28)
 *   with no address, which GoomeGetAddress reads as "no position".
 * - POST {"location":{"latitude","longitude"}} answers the nearest place as
 *   {"location":{"latitude","longitude","address":{"region","city","street","street_number"}}}.
 * A request without a readable position gets 400.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddressServer {
	private static final String[] PARTS = { "region", "city", "street", "street_number" };
	private final Map<String, double[]> cells = new HashMap<String, double[]>();
	private final List<String[]> places = new ArrayList<String[]>();
	private final HttpServer server;

	public AddressServer(File data) throws IOException {
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			if (f[0].equals("cell"))
				cells.put(f[1] + "," + f[2] + "," + f[3] + "," + f[4],
						new double[] { Double.parseDouble(f[5]), Double.parseDouble(f[6]) });
			else if (f[0].equals("place"))
				places.add(f);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	/** http://127.0.0.1:port */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void answer(HttpExchange exchange) throws IOException {
		String reply;
		try {
			if (exchange.getRequestMethod().equals("POST")) {
				JSONObject location = new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
						StandardCharsets.UTF_8)).getJSONObject("location");
				double lat = location.getDouble("latitude"), lng = location.getDouble("longitude");
				String[] place = nearest(lat, lng);
				JSONObject address = new JSONObject();
				for (int i = 0; i < PARTS.length; i++)
					if (!place[4 + i].isEmpty())
						address.put(PARTS[i], place[4 + i]);
				reply = new JSONObject().put("location", new JSONObject().put("latitude", lat)
						.put("longitude", lng).put("address", address)).toString();
			} else {
				Map<String, String> query = new HashMap<String, String>();
				for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
					String[] field = pair.split("=", 2);
					query.put(field[0], field.length == 2 ? URLDecoder.decode(field[1], "UTF-8") : "");
				}
				double[] position = query.containsKey("lbs") ? locate(query.get("lbs"))
						: new double[] { Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lng")) };
				String address = "";
				if (position == null)
					position = new double[] { 28, 86 };
				else
					address = nearest(position[0], position[1])[3];
				reply = new JSONObject().put("address", address).put("originalLng", position[1])
						.put("originalLat", position[0]).put("lng", position[1]).put("lat", position[0]).toString();
			}
		} catch (Exception e) {
			reply = null;
		}
		byte[] body = (reply == null ? "bad request" : reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", reply == null ? "text/plain" : "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(reply == null ? 400 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The mean position of the list's known cells, null when it knows none. */
	private double[] locate(String lbs) {
		String[] stations = lbs.split(";");
		String[] network = stations[0].split(",");
		if (stations.length < 2 || network.length != 2)
			throw new IllegalArgumentException(lbs);
		double lat = 0, lng = 0;
		int known = 0;
		for (int i = 1; i < stations.length; i++) {
			String[] station = stations[i].split(",");
			if (station.length != 3)
				throw new IllegalArgumentException(lbs);
			double[] cell = cells.get(Integer.parseInt(network[0]) + "," + Integer.parseInt(network[1]) + ","
					+ Integer.parseInt(station[0]) + "," + Integer.parseInt(station[1]));
			if (cell != null) {
				lat += cell[0];
				lng += cell[1];
				known++;
			}
		}
		return known == 0 ? null : new double[] { lat / known, lng / known };
	}

	private String[] nearest(double lat, double lng) {
		String[] best = null;
		double bestDistance = Double.MAX_VALUE;
		for (String[] place : places) {
			double dLat = Double.parseDouble(place[1]) - lat;
			double dLng = (Double.parseDouble(place[2]) - lng) * Math.cos(Math.toRadians(lat));
			if (dLat * dLat + dLng * dLng < bestDistance) {
				bestDistance = dLat * dLat + dLng * dLng;
				best = place;
			}
		}
		return best;
	}
}
