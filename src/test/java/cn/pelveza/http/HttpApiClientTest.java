/*
 * Tests HttpApiClient against a JDK HttpServer on a random local port, started fresh before each
 * test and stopped after it. The stub takes the status from the path and echoes what the client
 * sent. This lets the tests check the query string, JSON request bodies, yyyyMMddHHmmss dates in
 * both directions, and how status 210 and other errors become exceptions.
 */
package cn.pelveza.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpApiClientTest {

	/**
	 * Serves as both request and reply; time is read from a yyyyMMddHHmmss string.
	 */
	public static class Reply {
		public String echo;
		public Date time;
	}

	private HttpServer server;

	private String base;

	private final HttpApiClient client = new HttpApiClient();

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers with the status in the path and echoes the query or the body it got.
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// The "\A" delimiter makes the whole body one token, and an empty body gives "".
			Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
			String body = path.equals("/get") ? exchange.getRequestURI().getQuery() : scanner.hasNext() ? scanner.next() : "";
			// substring(8) skips "/status/", so "/status/210" yields 210.
			int status = path.startsWith("/status/") ? Integer.parseInt(path.substring(8)) : 200;
			// Quotes are escaped so the echoed text stays valid inside the JSON string.
			String reply = status == 200 ? "{\"echo\":\"" + body.replace("\"", "\\\"") + "\",\"time\":\"20261216101112\"}"
					: status == 210 ? "{\"code\":\"E1\",\"message\":\"余额不足\"}" : "server broke";
			byte[] bytes = reply.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void getSendsDatesInPatternAndReadsThemBack() throws Exception {
		// LinkedHashMap keeps insertion order, which makes the query string order predictable.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("name", "pel");
		params.put("since", new SimpleDateFormat("yyyyMMddHHmmss").parse("20260102030405"));
		Reply reply = client.get(base + "/get", params, Reply.class);
		assertEquals("name=pel&since=20260102030405", reply.echo);
		assertEquals(new SimpleDateFormat("yyyyMMddHHmmss").parse("20261216101112"), reply.time);
	}

	@Test
	public void postSendsObjectAsJson() throws Exception {
		Reply request = new Reply();
		request.echo = "hi";
		Reply reply = client.post(base + "/post", request, Reply.class);
		// A null field is written as null rather than left out, after echo.
		assertEquals("{\"echo\":\"hi\",\"time\":null}", reply.echo);
	}

	@Test
	public void statusRules() throws Exception {
		try {
			// Status 210 must throw ApiBizException carrying the code and message from the JSON
			// body.
			client.post(base + "/status/210", null, Reply.class);
			fail();
		} catch (ApiBizException e) {
			assertEquals("E1", e.getCode());
			assertEquals("余额不足", e.getMessage());
		}
		try {
			client.get(base + "/status/500", null, Reply.class);
			fail();
		} catch (Exception e) {
			// Any other error status throws a plain Exception whose message is the raw body.
			assertEquals(Exception.class, e.getClass());
			assertEquals("server broke", e.getMessage());
		}
	}

}
