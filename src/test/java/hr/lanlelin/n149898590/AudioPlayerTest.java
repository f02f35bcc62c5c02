/*
 * Plays a local HTTP radio stream through the page's audio interface and checks each callback url
 * it produces: failure without a url, success, state changes, the metadata title, per-url state
 * queries and stop. A latch holds back the stream's bytes until the test releases it, so the title
 * broadcast comes only after the PLAYING state has been checked.
 */
package hr.lanlelin.n149898590;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.ixlazo.javascript.JavascriptAudioPlayer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public class AudioPlayerTest extends AppTest {

	/** Serves a stream whose ICY metadata, after the first 4 bytes of audio, is "StreamTitle='Song A';". */
	private static HttpServer serveRadio(final CountDownLatch playing) throws IOException {
		// Port 0 picks a free loopback port, which is read back from getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/radio", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange.getResponseHeaders().add("icy-metaint", "4");
				// A length of 0 sends the body chunked with no fixed length, so the stream can be
				// written in parts.
				exchange.sendResponseHeaders(200, 0);
				OutputStream out = exchange.getResponseBody();
				try {
					playing.await();
				} catch (InterruptedException e) {
					return;
				}
				// The four audio bytes match icy-metaint 4. Then the length byte 2 announces 2
				// times 16 = 32 metadata bytes, which copyOf pads with zeros.
				out.write(new byte[] { 1, 2, 3, 4, 2 });
				out.write(Arrays.copyOf("StreamTitle='Song A';".getBytes(), 32));
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	@Test
	public void radioPlaysWithStateAndTitleCallbacksAndStops() throws Exception {
		CountDownLatch playing = new CountDownLatch(1);
		HttpServer server = serveRadio(playing);
		String url = "http://localhost:" + server.getAddress().getPort() + "/radio";
		// Robolectric's MediaPlayer shadow prepares only sources it knows; this one gets a 60000
		// ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		JavascriptAudioPlayer player = (JavascriptAudioPlayer) shadowOf(webView).getJavascriptInterface("seAudioPlayer");
		player.registerStreamStateCallback("state");
		player.registerStreamMetadataCallback("meta");

		// With no stream url set, play answers with the failure callback.
		player.play("ok", "failed");
		assertEquals("javascript:failed()", lastUrl());

		player.setStreamUrl(url, "set", "e");
		assertEquals("javascript:set()", lastUrl());
		player.play("ok", "failed");
		// Two urls load in turn. getLastLoadedUrl reads the success callback before the looper
		// runs, and lastUrl then idles it so the state broadcast is delivered.
		assertEquals("javascript:ok()", shadowOf(webView).getLastLoadedUrl());
		assertEquals("javascript:state(\"STATE_PLAYING\")", lastUrl());

		playing.countDown();
		// Releasing the latch lets the server send its block; the reader thread's broadcast
		// arrives some time later, so awaitUrl polls for it.
		assertEquals("javascript:meta({\"StreamTitle\":\"Song A\"})", awaitUrl("javascript:meta("));
		player.getStreamMetadata("title", url);
		assertEquals("javascript:title({\"StreamTitle\":\"Song A\"})", lastUrl());
		player.getStreamState("st", url);
		assertEquals("javascript:st(\"STATE_PLAYING\")", lastUrl());
		// A url other than the one playing reads as stopped.
		player.getStreamState("st", url + "2");
		assertEquals("javascript:st(\"STATE_STOPPED\")", lastUrl());

		player.stop("stopped", "e");
		assertEquals("javascript:stopped()", shadowOf(webView).getLastLoadedUrl());
		assertEquals("javascript:state(\"STATE_STOPPED\")", lastUrl());
		server.stop(0);
	}
}
