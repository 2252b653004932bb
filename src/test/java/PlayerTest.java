import static org.junit.Assert.*;

import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PlayerTest {

	@Test
	public void downloadedSongPlays() throws Exception {
		List list = Phone.playlist(6);
		MusicCanvas canvas = MusicCanvasTest.play(list, 6);
		assertEquals(Player.STARTED, MP3Player.player.getState());
		assertEquals(50, MP3Player.volumeLevel);
		assertEquals(50, MP3Player.volumeControl.getLevel());
		Phone.press("Playlist");
		// Picking the playing song again returns to the same canvas.
		Phone.select(Phone.shown(List.class), 6);
		assertSame(canvas, Phone.shown(MusicCanvas.class));
	}

	@Test
	public void endOfSongPlaysTheNextDownloadedWrapping() throws Exception {
		List list = Phone.playlist(6, 13);
		MusicCanvasTest.play(list, 13);
		Player first = MP3Player.player;
		// 13 is the last song on the card, so its end wraps round to 6, and its player is closed
		// on the way.
		Phone.await(() -> Phone.icon(list, 6, "playicon"));
		assertTrue(Phone.icon(list, 13, "checkicon"));
		assertEquals(Player.CLOSED, first.getState());
		assertEquals(Player.STARTED, MP3Player.player.getState());
	}

	@Test
	public void hostPauseStopsAndStartResumes() throws Exception {
		MusicCanvasTest.play(Phone.playlist(6), 6);
		// Pausing from the host stops the player, and the media time stays frozen over 300 ms.
		MIDletBridge.getMIDletAccess().pauseApp();
		assertEquals(Player.PREFETCHED, MP3Player.player.getState());
		long at = MP3Player.player.getMediaTime();
		Thread.sleep(300);
		assertEquals(at, MP3Player.player.getMediaTime());
		MIDletBridge.getMIDletAccess().startApp();
		assertEquals(Player.STARTED, MP3Player.player.getState());
	}

	@Test
	public void fileThatIsNoMp3GivesAnAlert() throws Exception {
		List list = Phone.playlist(6);
		// This file holds no MP3 frame, so opening it fails and the song is marked with crossicon.
		Files.write(Phone.music().toPath().resolve("5.mp3"), "no song".getBytes());
		Phone.select(list, 5);
		assertTrue(Phone.shown(Alert.class).getString().startsWith("Error Playing Song"));
		assertTrue(Phone.icon(list, 5, "crossicon"));
	}
}
