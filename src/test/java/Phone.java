import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.util.MIDletSystemProperties;
import org.microemu.device.ui.CommandUI;

/** MP3Player as MicroEmulator runs it without a display, driven by its keys and soft keys. */
class Phone {

	static final String SONGS = "stubs/songs/tm/hanuman converted/";

	static File home;

	/** Starts on a new memory card holding a song as <index>.mp3 for each index given. */
	static MP3Player start(boolean granted, int... songs) throws Exception {
		// A new temp folder set as user.home gives each start an empty memory card, since music()
		// lies under it.
		home = Files.createTempDirectory(Paths.get("target"), "phone").toFile();
		System.setProperty("user.home", home.getAbsolutePath());
		for (int song : songs) {
			// Made only when a song is given, so a start without songs has no music folder.
			// StartTest checks this.
			music().mkdirs();
			Files.copy(Paths.get(SONGS + "Hanuman Chalisa.mp3"), new File(music(), song + ".mp3").toPath());
		}
		for (String permission : new String[] { "file.read", "file.write", "http" }) {
			// All three are set alike. Passing false makes MP3Player show its Request permissions
			// form.
			MIDletSystemProperties.setPermission("javax.microedition.io.Connector." + permission, granted ? 1 : -1);
		}
		return launch();
	}

	/** Starts again on the same memory card, as the user does after Exit. */
	static MP3Player launch() throws Exception {
		// Closes the player of the last run so its thread ends and posts no END_OF_MEDIA into the
		// new run.
		if (MP3Player.player != null) {
			MP3Player.player.close();
		}
		// These statics outlive a run in the same JVM. They are reset so the new MIDlet starts as
		// on a fresh phone.
		VservManager.startMainApp = false;
		MP3Player.isStartInstanceRunning = false;
		Headless.main(new String[] { "--appclassloader", "system", "--rms", "file", "--impl",
				"org.microemu.cldc.file.FileSystem", "MP3Player" });
		return (MP3Player) MIDletBridge.getCurrentMIDlet();
	}

	/** Starts with the permissions and waits for the playlist. */
	static List playlist(int... songs) throws Exception {
		start(true, songs);
		return shown(List.class);
	}

	static File music() {
		return new File(home, ".microemulator/filesystem/e/lord_hanuman");
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/** Presses a key and waits until the phone has handled it. */
	static void key(int keyCode) throws Exception {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		// callSerially runs on the event thread after the key, so awaiting the latch waits for the
		// key to be handled.
		CountDownLatch handled = new CountDownLatch(1);
		display().getDisplay().callSerially(handled::countDown);
		handled.await();
	}

	/** Selects a song in the playlist, as the select key does. */
	static void select(List list, int index) throws Exception {
		list.setSelectedIndex(index, true);
		key(-5);
	}

	static ArrayList<String> commands() {
		ArrayList<String> labels = new ArrayList<String>();
		for (Object ui : display().getCurrentUI().getCommandsUI()) {
			// Labels are trimmed, so " Playlist" matches "Playlist".
			labels.add(((CommandUI) ui).getCommand().getLabel().trim());
		}
		return labels;
	}

	static void press(String label) {
		for (Object ui : display().getCurrentUI().getCommandsUI()) {
			Command command = ((CommandUI) ui).getCommand();
			if (command.getLabel().trim().equals(label)) {
				display().commandAction(command, current());
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + current());
	}

	/** The colour of an image's first pixel, which tells the placeholder icons apart. */
	static int color(Image image) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
		return rgb[0];
	}

	static boolean icon(List list, int index, String name) {
		// Only first pixels are compared, so the icons must differ in that pixel's colour.
		return color(list.getImage(index)) == color(((MP3Player) MIDletBridge.getCurrentMIDlet()).getImage(name));
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Waits for a screen of the type to show, and gives it. */
	static <T> T shown(Class<T> type) throws Exception {
		await(() -> type.isInstance(current()));
		return type.cast(current());
	}

	static void await(Condition condition) throws Exception {
		// Fails with the current screen after 10 s instead of hanging. It polls every 20 ms.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out on " + current());
			}
			Thread.sleep(20);
		}
	}
}
