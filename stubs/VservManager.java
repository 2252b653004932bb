/*
 * Stand-in for the Vserv ad SDK, an ad service that is not rebuilt here.
 * It shows no ad: at the start it hands straight on to the MIDlet, as the SDK
 * does after its ad, and at the end it ends the MIDlet.
 */
import java.util.Hashtable;

public class VservManager {

	public static boolean startMainApp = false;

	private MP3Player midlet;

	public VservManager(MP3Player midlet, Hashtable config) {
		this.midlet = midlet;
	}

	public void showAtStart() {
		startMainApp = true;
		midlet.constructorMainApp();
		midlet.startMainApp();
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
