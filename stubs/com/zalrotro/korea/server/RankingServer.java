// Stand-in for the game's ranking server (not reachable here): a small HTTP server on this
// machine that keeps the uploaded scores in memory and answers the ranking requests from them.
// Start it with the README command (port 8765, the app's default ConfigConstants.baseUrl);
// tests start their own on a free port.
package com.zalrotro.korea.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests (form fields in the POST body or the query):
 * <ul>
 * <li>api/v2/record n=&lt;id&gt;&amp;s=&lt;score&gt; (RankingRecord): keeps the best score per id,
 * answers {"result":"OK"};</li>
 * <li>api/v2/q-00r and api/v2/q-00b: the 50 best scores, highest first, as
 * {"result":"[{\"name\":\"&lt;url-encoded id&gt;\",\"count\":\"&lt;score&gt;\"},...]"} (the array
 * is sent as a string); q-00b always answers 50 rows, filled with rows of count 0 that the app
 * leaves out; a request the server can't read gets {"result":"ERROR"}.</li>
 * <li>GET ScoreData/totalmonranking.txt and ScoreData/totalmonwordranking.txt (the monthly total
 * and word rankings, AccessServer_Activity): the same 50 best scores as plain UTF-8 text
 * "rank--name--score--rank--name--score--...", the name without the id's 5-character user
 * number, closed by one more triple "end--end--0" that the app does not show.</li>
 * </ul>
 */
public class RankingServer {

	public static final int DEFAULT_PORT = 8765;

	private final HttpServer server;
	private final Map<String, Integer> scores = new HashMap<>();

	private RankingServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a server on 127.0.0.1; port 0 takes a free port. */
	public static RankingServer start(int port) throws IOException {
		return new RankingServer(port);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Keeps the better of the stored and the given score for this id. */
	public synchronized void addScore(String id, int score) {
		Integer best = scores.get(id);
		if (best == null || score > best) {
			scores.put(id, score);
		}
	}

	private synchronized List<Map.Entry<String, Integer>> best() {
		List<Map.Entry<String, Integer>> rows = new ArrayList<>(scores.entrySet());
		rows.sort((a, b) -> b.getValue() - a.getValue());
		return rows;
	}

	/** The 50 best scores, filled up to rowCount rows with empty names and count 0. */
	private String ranking(int rowCount) {
		List<Map.Entry<String, Integer>> rows = best();
		StringBuilder array = new StringBuilder("[");
		for (int i = 0; i < Math.max(Math.min(rows.size(), 50), rowCount); i++) {
			if (i > 0) {
				array.append(',');
			}
			String name = i < rows.size() ? rows.get(i).getKey() : "";
			int count = i < rows.size() ? rows.get(i).getValue() : 0;
			array.append("{\"name\":\"").append(URLEncoder.encode(name, StandardCharsets.UTF_8))
					.append("\",\"count\":\"").append(count).append("\"}");
		}
		return array.append(']').toString();
	}

	private String rankingFile() {
		List<Map.Entry<String, Integer>> rows = best();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < rows.size() && i < 50; i++) {
			String id = rows.get(i).getKey();
			String name = id.length() > 5 ? id.substring(0, id.length() - 5) : id;
			text.append(i + 1).append("--").append(name).append("--").append(rows.get(i).getValue()).append("--");
		}
		return text.append("end--end--0").toString();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> fields = new HashMap<>();
		readFields(exchange.getRequestURI().getRawQuery(), fields);
		try (InputStream in = exchange.getRequestBody()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			readFields(body.toString(StandardCharsets.UTF_8), fields);
		}
		if (path.equals("/ScoreData/totalmonranking.txt") || path.equals("/ScoreData/totalmonwordranking.txt")) {
			send(exchange, rankingFile(), "text/plain; charset=utf-8");
			return;
		}
		String result;
		switch (path) {
			case "/api/v2/record":
				try {
					addScore(fields.get("n"), Integer.parseInt(fields.get("s")));
					result = "OK";
				} catch (RuntimeException e) {
					result = "ERROR";
				}
				break;
			case "/api/v2/q-00r":
				result = ranking(0);
				break;
			case "/api/v2/q-00b":
				result = ranking(50);
				break;
			default:
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
		}
		String json = "{\"result\":\"" + result.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
		send(exchange, json, "application/json; charset=utf-8");
	}

	private static void send(HttpExchange exchange, String body, String type) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void readFields(String form, Map<String, String> fields) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** java -cp target/classes com.zalrotro.korea.server.RankingServer [port] */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		RankingServer rankingServer = start(port);
		System.out.println("Ranking server on http://127.0.0.1:" + rankingServer.getPort() + "/");
	}
}
