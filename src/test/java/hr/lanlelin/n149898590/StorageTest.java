/*
 * Checks the storage device calls statusForResource, downloadResource and urlForResource against a
 * local HTTP server. The server sends CONTENT for /doc.pdf and a 404 for every other path. A good
 * download goes from STATE_UNKNOWN to STATE_DOWNLOADED, and urlForResource then answers a content
 * address of the cached file, whose bytes match CONTENT. A failed download passes through
 * STATE_DOWNLOADING back to STATE_UNKNOWN, and urlForResource answers the URL itself. A fresh
 * server is started before each test and stopped after it.
 */
package hr.lanlelin.n149898590;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class StorageTest extends AppTest {

	private static final byte[] CONTENT = "downloaded bytes".getBytes();

	private HttpServer server;
	private String base;

	@Before
	public void serve() throws IOException {
		// Port 0 lets the system pick a free port; backlog 0 means the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				boolean found = exchange.getRequestURI().getPath().equals("/doc.pdf");
				// A length of -1 sends the 404 with no body, and the fixed length on 200 tells the
				// client exactly how many bytes follow.
				exchange.sendResponseHeaders(found ? 200 : 404, found ? CONTENT.length : -1);
				if (found) {
					exchange.getResponseBody().write(CONTENT);
				}
				// Closing ends the exchange; without it the client would keep waiting for the
				// response to finish.
				exchange.close();
			}
		});
		server.start();
		// The real port is read only after binding, since port 0 was asked for.
		base = "http://localhost:" + server.getAddress().getPort();
	}

	@After
	public void stopServing() {
		server.stop(0);
	}

	private String storage(String method, String url) throws Exception {
		// The url is pasted into the JSON unescaped, so it must hold no quote or backslash.
		device("storage/" + method, "{\"url\":\"" + url + "\",\"complete\":\"cb\"}");
		// the page reads the escaped \/ as /
		return lastUrl().replace("\\/", "/");
	}

	@Test
	public void downloadLeavesFileInCacheAndAnswersItsContentAddress() throws Exception {
		String url = base + "/doc.pdf";
		assertEquals("javascript:cb(\"STATE_UNKNOWN\")", storage("statusForResource", url));

		storage("downloadResource", url);
		// The download answers later, so the reply is matched by its content: prefix instead of
		// taken as the last URL at once.
		String done = awaitUrl("javascript:cb(\"content:");
		String address = done.substring("javascript:cb(\"".length(), done.length() - 2).replace("\\/", "/");
		// The authority is followed by the cache dir's full path, so the URI path is the file path
		// that the next line checks.
		assertTrue(address, address.startsWith("content://hr.lanlelin.n149898590.localstorage" + activity.getCacheDir()));
		assertTrue(new File(Uri.parse(address).getPath()).isFile());
		InputStream in = activity.getContentResolver().openInputStream(Uri.parse(address));
		assertArrayEquals(CONTENT, ByteStreams.toByteArray(in));
		in.close();

		assertEquals("javascript:cb(\"STATE_DOWNLOADED\")", storage("statusForResource", url));
		assertEquals("javascript:cb(\"" + address + "\")", storage("urlForResource", url));
	}

	@Test
	public void failedOrUnknownDownloadAnswersTheUrlItself() throws Exception {
		String url = base + "/missing.pdf";
		assertEquals("javascript:cb(\"" + url + "\")", storage("urlForResource", url));

		storage("downloadResource", url);
		// Right after starting, the status must still read downloading; the 404 has not yet been
		// handled.
		assertEquals("javascript:cb(\"STATE_DOWNLOADING\")", storage("statusForResource", url));
		// Polls at most 500 times, 10 ms apart, about five seconds in all.
		for (int i = 0; i < 500 && storage("statusForResource", url).contains("DOWNLOADING"); i++) {
			Thread.sleep(10);
		}
		// A failed download leaves no failure state; it goes back to unknown.
		assertEquals("javascript:cb(\"STATE_UNKNOWN\")", storage("statusForResource", url));
		assertEquals("javascript:cb(\"" + url + "\")", storage("urlForResource", url));
	}
}
