/*
 * Serves operator files over HTTP from stubs/www, and tests can swap in other contents per name. A
 * request first looks up a replacement by name, then a regular file under the root, and anything
 * else gets 404. Replacements last until stop.
 */
package com.evsario.sa.ncell;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/** Serves stubs/www on 127.0.0.1:8080, as `python3 -m http.server 8080 --directory stubs/www` does. */
public class OperatorServer {

	private static final Path ROOT = Paths.get("stubs", "www");
	/**
	 * Keyed by request path without its leading slash and guarded by the class lock, since the
	 * handler runs on the server's own thread.
	 */
	private static final Map<String, byte[]> replaced = new HashMap<String, byte[]>();
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		server.createContext("/", exchange -> {
			// Drops the leading slash, so /list.xml looks up list.xml.
			String name = exchange.getRequestURI().getPath().substring(1);
			byte[] body;
			synchronized (OperatorServer.class) {
				body = replaced.get(name);
			}
			Path file = ROOT.resolve(name).normalize();
			// After normalizing, a name that climbs out of the root, such as ../x, fails
			// startsWith and gets 404.
			if (body == null && file.startsWith(ROOT) && Files.isRegularFile(file)) {
				body = Files.readAllBytes(file);
			}
			if (body == null) {
				// A length of -1 sends the response with no body.
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream os = exchange.getResponseBody()) {
					os.write(body);
				}
			}
			exchange.close();
		});
		server.start();
	}

	public static synchronized void stop() {
		replaced.clear();
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Serves the given content under the name instead of the file. */
	public static synchronized void replace(String name, String content) {
		replaced.put(name, content.getBytes());
	}
}
