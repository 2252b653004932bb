/*
 * Stand-in for the song server that the playlist's URLs name, which can't be
 * had here: a loopback HTTP server that serves the files of a folder by the
 * URL's path, with their Content-Length, and answers 404 for a file it lacks.
 * The MIDlet reaches it as the JVM's HTTP proxy (http.proxyHost/http.proxyPort).
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class SongServer implements HttpHandler {

	private final File folder;

	public SongServer(File folder) {
		this.folder = folder;
	}

	public HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", this);
		server.start();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException {
		File file = new File(folder, exchange.getRequestURI().getPath());
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, file.length());
		try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
			send(in, out);
		}
	}

	protected void send(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		for (int count; (count = in.read(buffer)) > 0;) {
			out.write(buffer, 0, count);
		}
	}
}
