/*
 * Stand-in for the ad server, which is not rebuilt here: a plain HTTP server on loopback. It answers
 * GET /ad_frames/{spotId} with the spot's ad frames, built at each request from an inventory file
 * (see inventory.properties beside this file), each tag's HTML encoded in base64; an unknown spot
 * gets {"status":false}.
 * Run alone: java adserver.AdServer PORT INVENTORY_FILE (port 0 takes a free one).
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Properties;

public class AdServer {
	private static final String PATH = "/ad_frames/";
	private final HttpServer server;
	private final File inventory;

	private AdServer(int port, File inventory) throws IOException {
		this.inventory = inventory;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, this::answer);
		server.start();
	}

	public static AdServer start(int port, File inventory) throws IOException {
		return new AdServer(port, inventory);
	}

	/** The address to give the app in its obdanex.server setting. */
	public String getAddress() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		Properties spots = new Properties();
		try (Reader reader = Files.newBufferedReader(inventory.toPath(), StandardCharsets.UTF_8)) {
			spots.load(reader);
		}
		String spotId = exchange.getRequestURI().getPath().substring(PATH.length());
		byte[] body = frames(spots, spotId).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String frames(Properties spots, String spotId) {
		String tags = spots.getProperty(spotId + ".tags");
		if (tags == null) {
			return "{\"status\":false}";
		}
		StringBuilder json = new StringBuilder("{\"status\":true,\"data\":{\"refresh_interval\":")
				.append(number(spots, spotId + ".refresh_interval")).append(",\"ad_tags\":[");
		String separator = "";
		for (String tag : tags.split(",")) {
			String name = tag.trim();
			String key = spotId + "." + name;
			String html = spots.getProperty(key + ".html", "");
			json.append(separator).append("{\"name\":\"")
					.append(name.replace("\\", "\\\\").replace("\"", "\\\""))
					.append("\",\"distribution_rate\":").append(number(spots, key + ".rate"))
					.append(",\"js_tag\":\"")
					.append(Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8)))
					.append("\"}");
			separator = ",";
		}
		return json.append("]}}").toString();
	}

	private static int number(Properties spots, String key) {
		return Integer.parseInt(spots.getProperty(key, "0").trim());
	}

	public static void main(String[] args) throws IOException {
		AdServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Ad server stand-in at " + server.getAddress() + PATH + "{spotId}");
	}
}
