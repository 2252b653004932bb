/*
 * Tests the download screen that opens when a song not yet on the memory card is picked from the
 * playlist, against a loopback song server. Each test sets server, either with serve or an inline
 * SongServer, and stop shuts it down after the test. Each test then starts the phone with
 * permissions through Phone.playlist, selects an index, and watches the Form that appears. In that
 * Form, item 0 is a Gauge counted in kilobytes and item 1 the progress text. The list icons and
 * the files in Phone.music() show the outcome: a finished song lands there as <index>.mp3, and a
 * download under way as <index>._a.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class DownloadTest {

	HttpServer server;

	/** Serves stubs/songs/, a kilobyte each so many milliseconds. */
	void serve(int delay) throws IOException {
		// SongServer.send writes at most 1024 bytes per write, so the delay applies per kilobyte;
		// a 12 KB song served at 150 takes about 1.8 s, long enough to press Pause while it runs.
		// Overriding write(byte[],int,int) also keeps FilterOutputStream from passing the chunk on
		// byte by byte; out here is the wrapped response stream.
		server = new SongServer(new File("stubs/songs")) {
			protected void send(InputStream in, OutputStream out) throws IOException {
				super.send(in, new FilterOutputStream(out) {
					public void write(byte[] buffer, int offset, int count) throws IOException {
						out.write(buffer, offset, count);
						out.flush();
						try {
							Thread.sleep(delay);
						} catch (InterruptedException e) {
						}
					}
				});
			}
		}.start();
	}

	/**
	 * If a test never set server, this throws NullPointerException; the 0 stops the server without
	 * waiting for exchanges in progress.
	 */
	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * Item 1 of the download form holds text such as "  12 KB of 12 KB\n  Done!", so the tests
	 * wait on its ending.
	 */
	static String info(Form form) {
		return ((StringItem) form.get(1)).getText();
	}

	@Test
	public void downloadThenPlay() throws Exception {
		serve(0);
		List list = Phone.playlist();
		Phone.select(list, 6);
		Form form = Phone.shown(Form.class);
		assertEquals(" Downloading..", form.getTitle());
		assertEquals("Hanuman Chalisa", form.getTicker().getString());
		Phone.await(() -> info(form).endsWith("Done!"));
		assertEquals("  12 KB of 12 KB\n  Done!", info(form));
		// The gauge reaches 12 for the 12 KB song, one step per kilobyte.
		assertEquals(12, ((Gauge) form.get(0)).getValue());
		assertTrue(Phone.icon(list, 6, "checkicon"));
		assertTrue(new File(Phone.music(), "6.mp3").isFile());
		Phone.press("Play");
		Phone.shown(MusicCanvas.class);
		assertTrue(Phone.icon(list, 6, "playicon"));
	}

	@Test
	public void pauseResumeAndCancel() throws Exception {
		serve(150);
		List list = Phone.playlist();
		Phone.select(list, 6);
		Form form = Phone.shown(Form.class);
		// Phone.press throws AssertionError when the label isn't on screen, so the test waits
		// until the download offers Pause.
		Phone.await(() -> Phone.commands().contains("Pause"));
		Phone.press("Pause");
		File part = new File(Phone.music(), "6._a");
		long size = part.length();
		// At 150 ms per kilobyte, a running download would add about 3 KB in 500 ms, so an
		// unchanged length shows the pause stopped writing.
		Thread.sleep(500);
		assertEquals(size, part.length());
		assertTrue(Phone.commands().contains("Resume"));
		Phone.press("Resume");
		Phone.await(() -> info(form).endsWith("Done!"));

		Phone.press("Playlist");
		Phone.select(Phone.shown(List.class), 13);
		Form other = Phone.shown(Form.class);
		Phone.await(() -> Phone.commands().contains("Cancel"));
		Phone.press("Cancel");
		Phone.await(() -> Phone.icon(list, 13, "crossicon"));
		assertTrue(info(other).endsWith("Cancelled..."));
		// The cancelled download of 13 leaves no file behind, only the finished 6.mp3.
		assertEquals(1, Phone.music().list().length);

		Phone.press("Playlist");
		Phone.select(Phone.shown(List.class), 13);
		Phone.await(() -> Phone.commands().contains("Pause"));
		Phone.press("Pause");
		// Cancelling while paused must still end the download, leaving Playlist as the only
		// command.
		Phone.press("Cancel");
		Phone.await(() -> Phone.icon(list, 13, "crossicon"));
		assertEquals(java.util.Arrays.asList("Playlist"), Phone.commands());
	}

	@Test
	public void sizeTheServerDoesNotSay() throws Exception {
		// The folder is never read, because handle is overridden: every request gets the same
		// song. A length of 0 makes HttpServer send the body chunked, with no Content-Length.
		server = new SongServer(null) {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(200, 0);
				try (InputStream in = new FileInputStream(Phone.SONGS + "Jai Bajrangi.mp3");
						OutputStream out = exchange.getResponseBody()) {
					send(in, out);
				}
			}
		}.start();
		List list = Phone.playlist();
		Phone.select(list, 6);
		Form form = Phone.shown(Form.class);
		Phone.await(() -> info(form).endsWith("Done!"));
		Phone.press("Playlist");
		Phone.select(Phone.shown(List.class), 13);
		Form other = Phone.shown(Form.class);
		Phone.await(() -> info(other).endsWith("Done!"));
		assertEquals(2, Phone.music().list().length);
	}

	@Test
	public void songTheServerLacks() throws Exception {
		serve(0);
		List list = Phone.playlist();
		Phone.select(list, 0);
		Form form = Phone.shown(Form.class);
		// The server answers 404 for a file it has no copy of, so the download shows this message
		// and no file is left.
		Phone.await(() -> info(form).contains("Sorry! This song is temporarily  unavailable."));
		Phone.await(() -> Phone.icon(list, 0, "crossicon"));
		assertEquals(0, Phone.music().list().length);
	}

	@Test
	public void oneDownloadAtATime() throws Exception {
		serve(100);
		List list = Phone.playlist();
		Phone.select(list, 6);
		Form form = Phone.shown(Form.class);
		Phone.press("Playlist");
		Phone.select(Phone.shown(List.class), 6);
		// Picking the downloading song again returns to the same form rather than starting a
		// second download.
		assertSame(form, Phone.shown(Form.class));
		Phone.press("Playlist");
		Phone.select(Phone.shown(List.class), 13);
		assertEquals("Please wait until the current song finished downloading.", Phone.shown(Alert.class).getString());
		Phone.await(() -> info(form).endsWith("Done!"));
		assertTrue(new File(Phone.music(), "6.mp3").isFile());
	}
}
