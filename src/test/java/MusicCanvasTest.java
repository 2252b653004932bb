/*
 * Tests the playback screen. play selects an index and waits until its icon turns to playicon and
 * a MusicCanvas shows. key turns a Canvas game action into that canvas's key code and presses it
 * through Phone.key, which returns only after the display has handled it, so each following check
 * sees the result. Player and volume state are read from the static fields of MP3Player.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MusicCanvasTest {

	static MusicCanvas play(List list, int index) throws Exception {
		Phone.select(list, index);
		Phone.await(() -> Phone.icon(list, index, "playicon"));
		return Phone.shown(MusicCanvas.class);
	}

	static void key(MusicCanvas canvas, int gameAction) throws Exception {
		Phone.key(canvas.getKeyCode(gameAction));
	}

	@Test
	public void pauseAndResume() throws Exception {
		play(Phone.playlist(6), 6);
		Phone.press("Pause");
		assertEquals(Player.PREFETCHED, MP3Player.player.getState());
		assertFalse(Phone.commands().contains("Pause"));
		Phone.press("Resume");
		assertEquals(Player.STARTED, MP3Player.player.getState());
		assertFalse(Phone.commands().contains("Resume"));
		assertTrue(Phone.commands().contains("Pause"));
	}

	@Test
	public void nextAndPreviousOverDownloadedSongsWrapping() throws Exception {
		List list = Phone.playlist(2, 6, 13);
		MusicCanvas canvas = play(list, 6);
		// Each pair is {game action, index expected to play next}. With songs 2, 6 and 13, RIGHT
		// from 6 gives 13 and then wraps to 2; LEFT then wraps back to 13, then 6, then 2,
		// skipping indices with no file.
		int[][] steps = { { Canvas.RIGHT, 13 }, { Canvas.RIGHT, 2 }, { Canvas.LEFT, 13 }, { Canvas.LEFT, 6 },
				{ Canvas.LEFT, 2 } };
		for (int[] step : steps) {
			key(canvas, step[0]);
			Phone.await(() -> Phone.icon(list, step[1], "playicon"));
		}
		// Songs that stop playing go back to checkicon.
		assertTrue(Phone.icon(list, 6, "checkicon"));
		assertTrue(Phone.icon(list, 13, "checkicon"));
	}

	@Test
	public void volumeUpAndDownWithinBounds() throws Exception {
		MusicCanvas canvas = play(Phone.playlist(6), 6);
		// From the starting 50, one step is 10, so seven UPs would reach 120 and are held at 100;
		// eleven DOWNs from 100 would reach -10 and are held at 0.
		for (int i = 0; i < 7; i++) {
			key(canvas, Canvas.UP);
		}
		assertEquals(100, MP3Player.volumeLevel);
		assertEquals(100, MP3Player.volumeControl.getLevel());
		for (int i = 0; i < 11; i++) {
			key(canvas, Canvas.DOWN);
		}
		assertEquals(0, MP3Player.volumeLevel);
		assertEquals(0, MP3Player.volumeControl.getLevel());
	}

	@Test
	public void exitStoresVolumeForTheNextStart() throws Exception {
		List list = Phone.playlist(6);
		MusicCanvas canvas = play(list, 6);
		key(canvas, Canvas.DOWN);
		assertEquals(40, MP3Player.volumeLevel);
		Phone.press("Playlist");
		Phone.shown(List.class);
		Phone.press("Exit");
		Phone.await(() -> !(MIDletBridge.getCurrentMIDlet() instanceof MP3Player));
		assertNull(MP3Player.player);
		// Clearing the field means a 40 after launch can only come from the stored setting.
		MP3Player.volumeLevel = -1;
		Phone.launch();
		assertEquals(40, MP3Player.volumeLevel);
	}
}
