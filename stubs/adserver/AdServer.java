/*
 * Stand-in for the ad network's server, which is not part of this project.
 * It answers every GET with 200 and a small HTML page, prints each request's
 * path and query, and keeps them for tests. Start it alone with
 * `java stubs/adserver/AdServer.java [port]` (18080 by default, the manifest's).
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdServer {
	private final HttpServer server;
	private final List<String> requests = new CopyOnWriteArrayList<>();

	private AdServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	/** Starts the stand-in on the port, or on a free one for 0. */
	public static AdServer start(int port) throws IOException {
		return new AdServer(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Path and query of each request received, in order. */
	public List<String> requests() {
		return requests;
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String request = exchange.getRequestURI().getRawPath();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null)
			request += "?" + query;
		requests.add(request);
		System.out.println("ad server: " + exchange.getRequestMethod() + " " + request);
		byte[] page = "<html><body>offers</body></html>".getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, page.length);
		try (OutputStream body = exchange.getResponseBody()) {
			body.write(page);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : 18080;
		AdServer adServer = start(port);
		System.out.println("ad server stand-in on http://localhost:" + adServer.port() + "/");
	}
}
