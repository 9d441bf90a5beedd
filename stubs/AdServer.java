/*
 * Stand-in for the Norvinex ad server, which is an ad service and is not rebuilt here. It serves
 * the files under a data folder as the answers of the library's requests, so that the README's
 * example runs on this machine.
 *
 * Run: java stubs/AdServer.java [port [data folder]]   (defaults: 8089, stubs/data)
 * Point the app's JVM at it as its http proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8089):
 * it then receives the library's own URLs (http://adunit.example/..., http://sdk.vendor.example/...)
 * and answers each with the file named by the URL's path (the host and the query are ignored),
 * or 404 when there is none. Each request is printed on a line: method and full URL.
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AdServer {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		Path root = Paths.get(args.length > 1 ? args[1] : "stubs/data").toAbsolutePath();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			Path file = root.resolve(exchange.getRequestURI().getPath().substring(1));
			if (Files.isRegularFile(file)) {
				byte[] body = Files.readAllBytes(file);
				String name = file.getFileName().toString();
				exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
						: name.endsWith(".jpg") ? "image/jpeg" : "application/json; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		System.out.println("ad server stand-in on 127.0.0.1:" + port + ", serving " + root);
	}
}
