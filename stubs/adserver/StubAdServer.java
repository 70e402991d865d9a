/*
 * Stand-in for the ad server that the SDK talks to (the real one is not part of this project).
 * POST /api with a form: type=init answers the enabled ad types, type=float|game|exit (with page)
 * a page of items from ads.txt beside this file, type=upload takes the statistics. Every request's
 * form is kept in `requests`. GET /img/<id>.png serves an item's placeholder icon, one solid
 * colour. Run by itself (`java -cp target/classes adserver.StubAdServer [port]`, port 8600 by
 * default, the SDK's default ad.server) or started in-process on a free port with port 0.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class StubAdServer {

	static final int PAGE_SIZE = 8;

	/** The form of every request to /api, oldest first. */
	public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());

	private final List<String[]> items = new ArrayList<>();
	private String types = "";
	private final HttpServer server;

	public StubAdServer(int port) throws IOException {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				StubAdServer.class.getResourceAsStream("ads.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] fields = line.split("\t");
				if (fields[0].equals("types")) {
					types = fields[1];
				} else if (fields.length == 4) {
					items.add(fields);
				}
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api", this::api);
		server.createContext("/img/", this::image);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		StubAdServer server = new StubAdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8600);
		System.out.println("ad server at " + server.url());
	}

	/** The URL of /api, for ApiConfig.urlInit. */
	public String url() {
		return base() + "/api";
	}

	public void stop() {
		server.stop(0);
	}

	private String base() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	private void api(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		requests.add(form);
		String type = form.getOrDefault("type", "");
		if (type.equals("init")) {
			send(exchange, 200, "application/json", ("{\"types\":[" + types + "]}").getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (type.equals("upload")) {
			send(exchange, 200, "application/json", "{\"ok\":1}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		List<String[]> ofType = new ArrayList<>();
		for (String[] item : items) {
			if (item[0].equals(type)) {
				ofType.add(item);
			}
		}
		if (ofType.isEmpty()) {
			send(exchange, 404, "text/plain", ("unknown type " + type).getBytes(StandardCharsets.UTF_8));
			return;
		}
		int page = Math.max(1, Integer.parseInt(form.getOrDefault("page", "1")));
		int pageCount = (ofType.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		StringBuilder json = new StringBuilder("{\"pageCount\":" + pageCount + ",\"items\":[");
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(ofType.size(), page * PAGE_SIZE); i++) {
			String[] item = ofType.get(i);
			json.append(i % PAGE_SIZE > 0 ? "," : "")
					.append("{\"id\":\"").append(item[1])
					.append("\",\"package\":\"").append(item[2])
					.append("\",\"name\":\"").append(item[3])
					.append("\",\"icon\":\"").append(base()).append("/img/").append(item[1]).append(".png")
					.append("\",\"link\":\"market://details?id=").append(item[2]).append("\"}");
		}
		send(exchange, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** One solid colour per item, made from its id. */
	private void image(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/img/".length());
		for (String[] item : items) {
			if (name.equals(item[1] + ".png")) {
				BufferedImage icon = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
				int colour = 0x404040 + (item[1].hashCode() * 0x9E3779B1 & 0x7F7F7F);
				for (int y = 0; y < 48; y++) {
					for (int x = 0; x < 48; x++) {
						icon.setRGB(x, y, colour);
					}
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(icon, "png", png);
				send(exchange, 200, "image/png", png.toByteArray());
				return;
			}
		}
		send(exchange, 404, "text/plain", ("no image " + name).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(code, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
