/*
 * Runs the real web app in an embedded Jetty and posts multipart requests to /upload, checking the
 * JSON reply, the file stored under target/upload and its scaled JPEG copies. A success returns a
 * JSON array with one entry per file field. Upload failures still come back with status 200 and a
 * {"message"} body, while a request that is not multipart gets 500. The server and its URL are
 * static, started once and shared by every test in the class.
 */
package cn.pelveza.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the web app from src/main/webapp, with its web.xml and Spring context, and posts to /upload.
 */
public class WltgFileUploadServletTest {

	private static Server server;

	private static String url;

	private final CloseableHttpClient client = HttpClients.createDefault();

	@BeforeClass
	public static void start() throws Exception {
		server = new Server(0);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// Parent-first class loading makes the web app use the classes on the test run's
		// classpath.
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/upload";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Asserts the status before reading the body, so a wrong status fails on the code rather than
	 * on the JSON; the body is decoded as UTF-8.
	 */
	private String post(HttpEntity entity, int status) throws Exception {
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		try (CloseableHttpResponse response = client.execute(post)) {
			assertEquals(status, response.getStatusLine().getStatusCode());
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		}
	}

	private String upload(String name, byte[] bytes) throws Exception {
		// Sends one file under the field "file" with a generic binary type; even failed uploads
		// are expected to answer 200.
		return post(MultipartEntityBuilder.create().addBinaryBody("file", bytes, ContentType.DEFAULT_BINARY, name).build(), 200);
	}

	@Test
	public void storesImageWithScaledCopies() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
		// The text field "note" is posted too, to show that plain fields add no entry, so the
		// array has size 1.
		HttpEntity entity = MultipartEntityBuilder.create().addTextBody("note", "hi")
				.addBinaryBody("photo", png.toByteArray(), ContentType.create("image/png"), "photo.png").build();
		JsonNode results = new ObjectMapper().readTree(post(entity, 200));
		assertEquals(1, results.size());
		JsonNode result = results.get(0);
		assertEquals("photo", result.get("fileField").asText());
		String path = result.get("path").asText();
		// The stored path is today's date as yyyyMMdd, a slash, then 32 lowercase hex characters.
		assertTrue(path, path.matches(new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/[0-9a-f]{32}"));
		// The URL prefix is fixed at port 8080, whatever port the test server listens on.
		assertEquals("http://localhost:8080/files/" + path, result.get("url").asText());
		File stored = new File("target/upload/" + path);
		assertArrayEquals(png.toByteArray(), Files.readAllBytes(stored.toPath()));
		// The 400x300 source gets a 200x150 copy and a 100x100 copy, so the second does not keep
		// the aspect ratio.
		BufferedImage large = ImageIO.read(new File(stored + "_200x150"));
		assertEquals(200, large.getWidth());
		assertEquals(150, large.getHeight());
		BufferedImage small = ImageIO.read(new File(stored + "_100x100"));
		assertEquals(100, small.getWidth());
		assertEquals(100, small.getHeight());
	}

	@Test
	public void errors() throws Exception {
		// Each case maps to its own message: a wrong extension, a .png name over bytes that are
		// not an image, and a 5 MiB body.
		assertEquals("{\"message\":\"文件格式不符\"}", upload("a.txt", "text".getBytes()));
		assertEquals("{\"message\":\"文件上传失败\"}", upload("a.png", "no image".getBytes()));
		assertEquals("{\"message\":\"文件请求失败\"}", upload("big.png", new byte[5 * 1024 * 1024]));
		// A JSON body instead of multipart is expected to end in status 500.
		post(new StringEntity("{}", ContentType.APPLICATION_JSON), 500);
	}

}
