// Stands in for the research server, which can't be had: it takes the app's recruitment form
// (POST /recruitment) and survey uploads (POST /survey) on 127.0.0.1, appends each one it takes
// to a file as one JSON-like line, and answers "OK"; a form that lacks a field gets 400.
// Run: java -cp target/classes com.bramenix.researchserver.ResearchServer PORT FILE
package com.bramenix.researchserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class ResearchServer {
	private static final String[] RECRUITMENT_FIELDS = {"name", "phone", "installdate", "spam_key"};
	private static final String[] SURVEY_FIELDS = {"User-ID"};

	private final HttpServer server;
	private final File store;

	private ResearchServer(HttpServer server, File store) {
		this.server = server;
		this.store = store;
	}

	/** Port 0 takes a free port; port() tells which. */
	public static ResearchServer start(int port, File store) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		final ResearchServer researchServer = new ResearchServer(server, store);
		server.createContext("/recruitment", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				researchServer.handle(exchange, RECRUITMENT_FIELDS);
			}
		});
		server.createContext("/survey", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				researchServer.handle(exchange, SURVEY_FIELDS);
			}
		});
		server.start();
		return researchServer;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange, String[] required) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> fields = parse(body);
		boolean ok = "POST".equals(exchange.getRequestMethod());
		for (String field : required) {
			ok = ok && fields.get(field) != null && !fields.get(field).isEmpty();
		}
		if (ok) {
			keep(exchange.getRequestURI().getPath(), fields);
		}
		byte[] reply = (ok ? "OK" : "missing fields").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(ok ? 200 : 400, reply.length);
		OutputStream out = exchange.getResponseBody();
		try {
			out.write(reply);
		} finally {
			out.close();
		}
	}

	private static Map<String, String> parse(String body) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return fields;
	}

	// one line: {"path": "/survey", "User-ID": "123", ...}
	private synchronized void keep(String path, Map<String, String> fields) throws IOException {
		StringBuilder line = new StringBuilder("{\"path\": ").append(quote(path));
		for (Map.Entry<String, String> field : fields.entrySet()) {
			line.append(", ").append(quote(field.getKey())).append(": ").append(quote(field.getValue()));
		}
		Writer writer = new FileWriter(store, StandardCharsets.UTF_8, true);
		try {
			writer.write(line.append("}\n").toString());
		} finally {
			writer.close();
		}
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + "\"";
	}

	public static void main(String[] args) throws IOException {
		ResearchServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Research server on http://127.0.0.1:" + server.port() + " storing to " + args[1]);
	}
}
