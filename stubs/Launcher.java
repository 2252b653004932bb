/*
 * Start of MP3Player in MicroEmulator's window, standing in for the phone's
 * application manager: it grants the permissions that MP3Player asks for, as
 * its "Request permissions" form tells the user to ("Always Allowed"), starts
 * the song server stand-in on stubs/songs/, then runs MicroEmulator.
 */
import java.io.File;

import org.microemu.app.Main;
import org.microemu.app.util.MIDletSystemProperties;

public class Launcher {

	public static void main(String[] args) throws Exception {
		MIDletSystemProperties.setPermission("javax.microedition.io.Connector.file.read", 1);
		MIDletSystemProperties.setPermission("javax.microedition.io.Connector.file.write", 1);
		MIDletSystemProperties.setPermission("javax.microedition.io.Connector.http", 1);
		new SongServer(new File("stubs/songs")).start();
		Main.main(new String[] { "--impl", "org.microemu.cldc.file.FileSystem", "MP3Player" });
	}
}
