/*
 * Stand-in for the app's backend server (api/Doctor.ashx), which can't be had: a small HTTP server on this machine
 * that answers every model= the app calls from an in-memory store loaded from a seed file, and changes the store as
 * the app calls it. Replies use the app's envelope {"Status": "true"|"false", "Results": ...}. It also serves the
 * seeded images (images/..., from the folder "images" beside the seed file) and uploaded ones (upload/...).
 * SMS and the free call are devices: the server records them in the tables "sms" and "calls".
 *
 * Start: java ... com.almelix.stubserver.StubServer [--port 8080] [--seed stubs/server/seed.json]
 * GET /_reset reloads the seed; GET /_store shows the store.
 */
package com.almelix.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Starts serving as soon as it is constructed, bound to localhost only, and handles each request
 * while holding the store's lock, so calls run one at a time and see each other's changes. The
 * query's model value picks the handler that the Api classes put in the map, and an unknown model
 * gets a 404. Any exception becomes a 500 whose body is the exception text. The system properties
 * stub.port and stub.seed supply defaults that the command-line flags override.
 */
public final class StubServer {

	private final Map<String, Api> apis = new HashMap<>();
	private final Store store;
	private final HttpServer server;

	public StubServer(int port, String seedPath) throws IOException {
		store = new Store(Paths.get(seedPath));
		AccountApi.register(apis);
		ProfileApi.register(apis);
		ConsultApi.register(apis);
		PatientApi.register(apis);
		CaseApi.register(apis);
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			synchronized (store) {
				route(exchange);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void route(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath().substring(1);
		byte[] body = readAll(exchange.getRequestBody());
		if (path.equals("_reset")) {
			store.load();
			send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("_store")) {
			sendJson(exchange, store.data);
		} else if (path.equals("api/Doctor.ashx")) {
			Req req = new Req(exchange.getRequestURI().getRawQuery(),
					exchange.getRequestHeaders().getFirst("Content-Type"), body);
			Api api = apis.get(String.valueOf(req.param("model")));
			if (api == null) {
				send(exchange, 404, "text/plain", ("no model " + req.param("model")).getBytes(StandardCharsets.UTF_8));
			} else {
				sendJson(exchange, api.call(req, store));
			}
		} else if (store.images.containsKey(path)) {
			send(exchange, 200, "image/jpeg", store.images.get(path));
		} else {
			Path file = store.seed.toAbsolutePath().getParent().resolve(path).normalize();
			if (path.startsWith("images/") && Files.isRegularFile(file)) {
				send(exchange, 200, "image/png", Files.readAllBytes(file));
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	private static void sendJson(HttpExchange exchange, Object reply) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(System.getProperty("stub.port", "8080"));
		String seed = System.getProperty("stub.seed", "stubs/server/seed.json");
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--port")) {
				port = Integer.parseInt(args[i + 1]);
			} else if (args[i].equals("--seed")) {
				seed = args[i + 1];
			}
		}
		StubServer server = new StubServer(port, seed);
		System.out.println("backend stand-in on http://localhost:" + server.port() + "/ with " + seed);
	}
}
