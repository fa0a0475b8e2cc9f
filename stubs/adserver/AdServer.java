/*
 * Stand-in for the ad service that AdsRunnable and PingUrlRunnable call; the real service is not
 * rebuilt. It answers /get.php with the ad as JSON (ad_text, redirect_url, img_url), serves the
 * ad's image at /ad.png and answers /ping.php, counting the queries and pings it got.
 * Start: java stubs/adserver/AdServer.java [port] [link] [text] [image.png]
 * and point the app at it with -Dbr.ad_host=127.0.0.1:port.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class AdServer {
	public static volatile int queries, pings;

	/** A null link leaves redirect_url out of the answer. Port 0 takes a free one. */
	public static HttpServer start(int port, String link, String text, byte[] image) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		String img = "http://127.0.0.1:" + server.getAddress().getPort() + "/ad.png";
		String json = "{\"ad_text\":\"" + text + "\",\"img_url\":\"" + img + "\""
				+ (link == null ? "" : ",\"redirect_url\":\"" + link + "\"") + "}";
		server.createContext("/get.php", ex -> { queries++; send(ex, "application/json", json.getBytes("UTF-8")); });
		// Served as a plain stream: on the JVM, URL.getContent() gives no stream for image/*.
		server.createContext("/ad.png", ex -> send(ex, "application/octet-stream", image));
		server.createContext("/ping.php", ex -> { pings++; send(ex, "text/plain", "ok".getBytes()); });
		server.start();
		return server;
	}

	static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		String link = args.length > 1 ? args[1] : "http://127.0.0.1:" + port + "/";
		String text = args.length > 2 ? args[2] : "Stand-in ad";
		byte[] image = Files.readAllBytes(Paths.get(args.length > 3 ? args[3] : "stubs/ad.png"));
		HttpServer server = start(port, link, text, image);
		System.out.println("ad stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}
}
