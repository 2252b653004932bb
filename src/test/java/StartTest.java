/*
 * Tests what the user meets at start: the splash screen, the 20-song playlist with icons taken
 * from the music folder, the permissions form shown when access is denied, and the About us form
 * whose banner image is 5 pixels narrower than the screen. Phone.start(true) grants file and http
 * permissions and start(false) denies them; neither copies songs here.
 */
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

public class StartTest {

	@Test
	public void splashThenPlaylistWithIconsOfTheMusicFolder() throws Exception {
		Phone.start(true);
		Phone.shown(SplashScreen.class);
		// The file is copied while the splash still shows, before the playlist is built, so 13
		// must come up with checkicon; key code 49 is the 1 key, which dismisses the splash.
		Files.copy(Paths.get(Phone.SONGS + "Jai Bajrangi.mp3"), Phone.music().toPath().resolve("13.mp3"));
		Phone.key(49);
		List list = Phone.shown(List.class);
		assertEquals(20, list.size());
		assertEquals("Aarti Keeje Hanuman Lala Ki Traditional", list.getString(0));
		assertEquals("Vadvanal Stotra", list.getString(19));
		for (int i = 0; i < 20; i++) {
			assertTrue(Phone.icon(list, i, i == 13 ? "checkicon" : "crossicon"));
		}
	}

	@Test
	public void splashGivesWayAfterThreeSeconds() throws Exception {
		Phone.start(true);
		Phone.shown(SplashScreen.class);
		// At 2.5 s the splash is still up; shown then waits up to 10 s for the playlist.
		Thread.sleep(2500);
		assertTrue(Phone.current() instanceof SplashScreen);
		Phone.shown(List.class);
	}

	@Test
	public void withoutPermissionsAsksForThem() throws Exception {
		Phone.start(false);
		assertEquals("Request permissions", Phone.shown(Form.class).getTitle());
		assertEquals(java.util.Arrays.asList("Exit"), Phone.commands());
		// No songs were copied, so the folder exists only if the app creates it, which it must not
		// do without permission.
		assertFalse(Phone.music().exists());
	}

	@Test
	public void aboutUsAndBack() throws Exception {
		List list = Phone.playlist();
		Phone.press("About Us");
		Form about = Phone.shown(Form.class);
		assertEquals("About us", about.getTitle());
		assertEquals("Sample Records -", ((StringItem) about.get(0)).getText());
		assertTrue(((StringItem) about.get(1)).getText().startsWith("\nSample Records is a part"));
		assertEquals("\n\nLord Hanuman  -", ((StringItem) about.get(2)).getText());
		assertTrue(((StringItem) about.get(3)).getText().startsWith("Sample Records presents"));
		assertTrue(((StringItem) about.get(4)).getText().startsWith("\n\nAbout Devstudio"));
		assertTrue(((StringItem) about.get(5)).getText().startsWith("\nDevstudio Labs"));
		// For a form 300 wide, for example, the image is scaled to 295.
		assertEquals(about.getWidth() - 5, ((ImageItem) about.get(6)).getImage().getWidth());
		Phone.press("Playlist");
		assertSame(list, Phone.shown(List.class));
	}

	@Test
	public void aboutUsOnAScreen295Wide() throws Exception {
		Phone.playlist();
		Rectangle screen = ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayPaintable();
		int width = screen.width;
		// Narrowing the display paintable gives a form 295 wide and so a 290-pixel image; the
		// finally block restores the width for later tests.
		screen.width = 295;
		try {
			Phone.press("About Us");
			assertEquals(290, ((ImageItem) Phone.shown(Form.class).get(6)).getImage().getWidth());
		} finally {
			screen.width = width;
		}
	}
}
