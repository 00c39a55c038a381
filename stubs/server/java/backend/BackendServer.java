/*
 * Stand-in for the app's backend (the real one cannot be had): a small HTTP server on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1, that speaks the protocol of README.md (POST JSON API,
 * multipart avatar upload) and serves by GET the images, pages and files it names. Data and logic
 * are in Store; paths in Paths. Start: mvn -q compile exec:java -Dexec.args=8080
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Store store;

	private BackendServer(HttpServer http) throws IOException {
		this.http = http;
		this.store = new Store(baseUrl());
	}

	/** Starts on 127.0.0.1 at the port (0: a free one). */
	public static BackendServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		BackendServer server = new BackendServer(http);
		http.createContext("/", server::handle);
		http.setExecutor(server.pool);
		http.start();
		return server;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The last SMS code sent to the mobile (the SMS gateway is the server log), or null. */
	public String lastSmsCode(String mobile) {
		return store.lastSmsCode(mobile);
	}

	public static void main(String[] args) throws Exception {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Backend stand-in listening on " + server.baseUrl());
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if ("POST".equals(ex.getRequestMethod())) {
				byte[] body = ex.getRequestBody().readAllBytes();
				JsonObject answer = Paths.UPLOAD_AVATAR.equals(path) ? upload(ex, body) : api(path, body);
				if (answer == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
				}
			} else if ("GET".equals(ex.getRequestMethod())) {
				get(ex, path.replaceFirst("@\\d+w_\\d+h_1e_1c$", ""));
			} else {
				send(ex, 405, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private JsonObject api(String path, byte[] body) {
		JsonObject req;
		try {
			req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (RuntimeException e) {
			return Store.API.contains(path) ? Store.answer(Store.BAD_PARAM, "参数错误") : null;
		}
		JsonObject answer = store.call(path, req);
		if (answer != null) {
			System.out.println(path + " -> " + answer.get("resultCode") + " " + answer.get("message").getAsString());
		}
		return answer;
	}

	/** multipart/form-data with the image in part "file"; the token in the query. */
	private JsonObject upload(HttpExchange ex, byte[] body) {
		String query = ex.getRequestURI().getRawQuery();
		Matcher token = Pattern.compile("(?:^|&)token=([^&]*)").matcher(query == null ? "" : query);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		byte[] image = boundary.find() ? filePart(body, boundary.group(1)) : null;
		return store.uploadAvatar(token.find() ? token.group(1) : "", image);
	}

	private static byte[] filePart(byte[] body, String boundary) {
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, Arrays.copyOfRange(next, 2, next.length), 0);
		while (pos >= 0) {
			int start = pos + next.length - 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd);
			if (end < 0) {
				return null;
			}
			String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			if (headers.contains("name=\"file\"")) {
				return Arrays.copyOfRange(body, headEnd + 4, end);
			}
			pos = end + 2;
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
			if (Arrays.equals(data, i, i + part.length, part, 0, part.length)) {
				return i;
			}
		}
		return -1;
	}

	/** Made content (pages, invite QR, avatars) first, else the shipped files under /backend. */
	private void get(HttpExchange ex, String path) throws IOException {
		// The path arrives here with any "@<w>w_<h>h_1e_1c" suffix already cut off by handle(), so
		// an image is always sent at its stored size, whatever width, height and crop the suffix
		// asks for.
		Object[] made = store.content(path, ex.getRequestURI().getQuery());
		if (made != null) {
			send(ex, 200, (String) made[0], (byte[]) made[1]);
			return;
		}
		InputStream in = path.startsWith(Paths.IMG) || path.startsWith(Paths.PAGE) || path.startsWith(Paths.FILE)
				? BackendServer.class.getResourceAsStream("/backend" + path) : null;
		if (in == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		try (in) {
			String type = path.endsWith(".png") ? "image/png" : path.endsWith(".html") ? "text/html; charset=utf-8"
					: path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
			send(ex, 200, type, in.readAllBytes());
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			ex.getResponseBody().write(data);
		}
	}
}
