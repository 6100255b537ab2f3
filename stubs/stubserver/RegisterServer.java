/*
 * Stand-in for the registration and update server that utils/SoftUpgrade posts to and
 * downfile/DownloadTask downloads from: an HTTP server on 127.0.0.1 (a free port) that holds one
 * release (version code, version name, file) given to it when it starts. It keeps each
 * registration (a POSTed JSON object), answers one whose VerCode is older than the release with
 * NewVer and NewAPK (the file's URL on this server) and a current one without them, and serves
 * the file at that URL, honouring a Range header.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterServer {
	public final List<JSONObject> registrations = new CopyOnWriteArrayList<JSONObject>();
	public final int verCode;
	public final String verName;
	public final File apk;
	private final HttpServer server;

	public RegisterServer(int verCode, String verName, File apk) throws IOException {
		this.verCode = verCode;
		this.verName = verName;
		this.apk = apk;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		// A download may leave a response unread (DownloadTask asks once for the length alone).
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** The address SoftUpgrade's setting (solrilix.register.url) points at. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			if (exchange.getRequestMethod().equals("POST"))
				register(exchange);
			else if (exchange.getRequestURI().getPath().equals("/" + apk.getName()))
				download(exchange);
			else
				send(exchange, 404, new byte[0], 0, 0);
		} catch (JSONException e) {
			send(exchange, 400, new byte[0], 0, 0);
		}
	}

	private void register(HttpExchange exchange) throws IOException, JSONException {
		JSONObject registration = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
		registrations.add(registration);
		JSONObject answer = new JSONObject();
		if (registration.getInt("VerCode") < verCode) {
			answer.put("NewVer", verName);
			answer.put("NewAPK", url() + "/" + apk.getName());
		}
		byte[] body = answer.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		send(exchange, 200, body, 0, body.length);
	}

	/** The whole file, or with "Range: bytes=first-[last]" that part (last is cut to the end). */
	private void download(HttpExchange exchange) throws IOException {
		byte[] data = Files.readAllBytes(apk.toPath());
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
		if (!m.matches()) {
			send(exchange, 200, data, 0, data.length);
			return;
		}
		int first = Integer.parseInt(m.group(1));
		int last = m.group(2).isEmpty() ? data.length - 1 : (int) Math.min(Long.parseLong(m.group(2)), data.length - 1);
		if (first > last) {
			exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			send(exchange, 416, data, 0, 0);
			return;
		}
		exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + data.length);
		send(exchange, 206, data, first, last + 1 - first);
	}

	private void send(HttpExchange exchange, int status, byte[] data, int offset, int length) throws IOException {
		exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data, offset, length);
		}
	}
}
