package com.velvorix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the CDN of the journey view plug-in: a static HTTP server over a folder, on
 * loopback. It answers a request by its URI's path, also when the request names an absolute URL,
 * so that it serves as the HTTP proxy (http.proxyHost, http.proxyPort) of any host; 404 for what
 * the folder lacks.
 */
public class CdnServer {

	public static HttpServer start(final File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(folder, exchange.getRequestURI().getPath());
				boolean found = file.isFile();
				exchange.sendResponseHeaders(found ? 200 : 404, found ? file.length() : -1);
				if (found) {
					OutputStream out = exchange.getResponseBody();
					try {
						Files.copy(file.toPath(), out);
					} finally {
						out.close();
					}
				}
				exchange.close();
			}
		});
		server.start();
		return server;
	}
}
