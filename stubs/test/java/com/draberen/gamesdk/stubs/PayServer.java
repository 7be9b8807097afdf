package com.draberen.gamesdk.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the pay server (a billing service) at http://payment.example/, on 127.0.0.1. It
 * points the JVM's http proxy at itself, so the SDK's address stays as written. POST /order makes
 * an order for a complete request, POST /query tells whether it is paid, GET /pay?order= sends the
 * browser on to WeChat. Orders stay unpaid until a run's own call to pay.
 */
public class PayServer implements HttpHandler {
	private final HttpServer server;
	private final Map<String, Boolean> paidOrders = new ConcurrentHashMap<String, Boolean>();

	public PayServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void pay(String order) {
		paidOrders.replace(order, true);
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = parseForm("/pay".equals(path)
				? exchange.getRequestURI().getRawQuery() : read(exchange.getRequestBody()));
		String order = form.get("order");
		if ("/order".equals(path)) {
			if (!complete(form)) {
				reply(exchange, 400, "refused");
				return;
			}
			order = UUID.randomUUID().toString().replace("-", "");
			paidOrders.put(order, false);
			reply(exchange, 200, "{\"order\":\"" + order + "\",\"requestUrl\":"
					+ "\"http://payment.example/pay?order=" + order + "\"}");
		} else if ("/query".equals(path) && order != null && paidOrders.containsKey(order)) {
			reply(exchange, 200, paidOrders.get(order) ? "ok" : "unpaid");
		} else if ("/pay".equals(path) && order != null && paidOrders.containsKey(order)) {
			exchange.getResponseHeaders().set("Location", "weixin://wap/pay?prepayid=" + order);
			reply(exchange, 302, "");
		} else {
			reply(exchange, 404, "no such order");
		}
	}

	private static boolean complete(Map<String, String> form) {
		for (String key : new String[] {"userId", "token", "goodsId"}) {
			if (form.get(key) == null || form.get(key).isEmpty()) {
				return false;
			}
		}
		try {
			return Integer.parseInt(form.get("goodsPrice")) >= 1;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static Map<String, String> parseForm(String text) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], "UTF-8"),
						kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		return form;
	}

	private static String read(InputStream in) {
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return scanner.hasNext() ? scanner.next() : "";
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/**
	 * The browser's part: opens url as the web view would and returns where the page moves to.
	 */
	public static String redirectOf(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setInstanceFollowRedirects(false);
		conn.setRequestProperty("Referer", "http://payment.example/");
		try {
			return conn.getHeaderField("Location");
		} finally {
			conn.disconnect();
		}
	}
}
