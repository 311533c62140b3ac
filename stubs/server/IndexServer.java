package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the publisher's index server and the image search: serves the files of one folder
 * on loopback, at a free port. In ".html" files "{host}" becomes this server's address. A search,
 * "/images?q=keyword", answers with "search/keyword.html". A "Range: bytes=N-" request gets the
 * file from byte N on.
 */
public class IndexServer {

	private final HttpServer server;

	public IndexServer(final File folder) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				String query = exchange.getRequestURI().getRawQuery();
				if (path.equals("/images") && query != null && query.startsWith("q=")) {
					path = "/search/" + query.substring(2) + ".html";
				}
				File file = new File(folder, path);
				if (!file.isFile() || path.contains("..")) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				byte[] body = Files.readAllBytes(file.toPath());
				if (path.endsWith(".html")) {
					body = new String(body, StandardCharsets.UTF_8).replace("{host}", url())
							.getBytes(StandardCharsets.UTF_8);
				}
				int from = 0;
				String range = exchange.getRequestHeaders().getFirst("Range");
				if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
					from = Math.min(body.length, Integer.parseInt(range.substring(6, range.length() - 1)));
				}
				exchange.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
				OutputStream out = exchange.getResponseBody();
				out.write(body, from, body.length - from);
				out.close();
			}
		});
		server.start();
	}

	/**
	 * "http://" and the loopback address and port the server listens on.
	 */
	public String url() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":"
				+ server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
