/*
 * Stand-in for the phone's media system (JSR-135), a device that is not
 * rebuilt here: MicroEmulator's Manager gives no player for a file and this
 * machine has no sound device. It shadows MicroEmulator's Manager and hands
 * out a SilentPlayer for the song at the locator.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;

public final class Manager {

	/**
	 * JSR-135's Manager also has other factories.
	 */
	public static Player createPlayer(String locator) throws IOException,
			MediaException {
		InputStream in = Connector.openInputStream(locator);
		try {
			return new SilentPlayer(in);
		} finally {
			in.close();
		}
	}
}
