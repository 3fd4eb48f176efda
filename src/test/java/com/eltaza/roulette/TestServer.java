package com.eltaza.roulette;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The tests' own HTTP server on this machine, set as the JVM's HTTP proxy: it answers each page_id
 * with the XML put in pages (HTTP 500 for a page it lacks), every other request (a picture) with
 * picture, and keeps each form.
 */
public class TestServer implements AutoCloseable {

	public final Map<String, String> pages = new HashMap<String, String>();
	public final List<Map<String, String>> forms = new CopyOnWriteArrayList<Map<String, String>>();
	public final List<String> pictures = new CopyOnWriteArrayList<String>();
	public byte[] picture = new byte[0];
	private final HttpServer server;

	public TestServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = picture;
			if (ex.getRequestMethod().equals("POST")) {
				Map<String, String> form = new HashMap<String, String>();
				for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
					String[] kv = pair.split("=", 2);
					form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
				}
				forms.add(form);
				String page = pages.get(form.get("page_id"));
				if (page == null) {
					ex.sendResponseHeaders(500, -1);
					ex.close();
					return;
				}
				body = page.getBytes(StandardCharsets.UTF_8);
			} else {
				pictures.add(ex.getRequestURI().toString());
			}
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	public static String xml(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><nubee><code>0</code><errorMessage/>" + body + "</nubee>";
	}

	public static String error(int code, String message) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><nubee><code>" + code + "</code><errorMessage>" + message
				+ "</errorMessage></nubee>";
	}

	/** Runs the main looper until done holds, for the app's worker threads; fails after 10 s. */
	public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; !done.getAsBoolean(); i++) {
			if (i == 200) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
		}
	}

	@Override
	public void close() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}
}
