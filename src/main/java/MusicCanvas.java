import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

/**
 * Now-playing screen. Left and right only raise MP3Player's static flags. Up and down move the
 * shared volume, which paint shows under the title.
 */
public class MusicCanvas extends Canvas implements CommandListener {

	private static final int VOLUME_STEP = 10;

	private List lstPlayList;

	private MP3Player mp3Player;

	private String currentPlaying = "";

	private Command cmdPause;

	private Command cmdResume;

	private Command cmdToLstPlayList;

	public MusicCanvas(List lstPlayList, MP3Player mp3Player) {
		this.lstPlayList = lstPlayList;
		this.mp3Player = mp3Player;

		// Pause and Resume are built here but not added. Only the playlist command is on screen
		// until a caller adds Pause.
		cmdPause = new Command("Pause", Command.ITEM, 1);
		cmdResume = new Command("Resume", Command.ITEM, 1);
		cmdToLstPlayList = new Command(" Playlist", Command.OK, 2);
		addCommand(cmdToLstPlayList);
		setCommandListener(this);
	}

	public void setCurrentPlaying(String title) {
		currentPlaying = title;
		repaint();
	}

	public void addPauseCommand() {
		addCommand(cmdPause);
	}

	public void removePauseCommand() {
		removeCommand(cmdPause);
	}

	public void removeResumeCommand() {
		removeCommand(cmdResume);
	}

	protected void paint(Graphics g) {
		g.setColor(0xEA881B);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0x000000);
		g.drawString(currentPlaying, getWidth() / 2, getHeight() / 2,
				Graphics.HCENTER | Graphics.BOTTOM);
		g.drawString("Volume: " + MP3Player.volumeLevel, getWidth() / 2,
				getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Up and down step by VOLUME_STEP, clamped to 0..100, so 95 + 10 gives 100. Any other game
	 * action returns before the level is applied and the screen repainted.
	 */
	protected void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		if (action == RIGHT) {
			MP3Player.nextFlag = true;
		} else if (action == LEFT) {
			MP3Player.prevFlag = true;
		} else if (action == UP) {
			MP3Player.volumeLevel = Math.min(100, MP3Player.volumeLevel
					+ VOLUME_STEP);
		} else if (action == DOWN) {
			MP3Player.volumeLevel = Math.max(0, MP3Player.volumeLevel
					- VOLUME_STEP);
		} else {
			return;
		}
		// Reached after any of the four actions, so next and previous also reapply the current
		// level.
		MP3Player.volumeControl.setLevel(MP3Player.volumeLevel);
		repaint();
	}

	/**
	 * Stop or start comes first, so if the player throws, the command swap is skipped and the same
	 * commands stay.
	 */
	public void commandAction(Command command, Displayable displayable) {
		try {
			if (command == cmdPause) {
				MP3Player.player.stop();
				removePauseCommand();
				addCommand(cmdResume);
			} else if (command == cmdResume) {
				MP3Player.player.start();
				removeResumeCommand();
				addPauseCommand();
			} else if (command == cmdToLstPlayList) {
				mp3Player.switchDisplayable(null, lstPlayList);
			}
		} catch (Exception e) {
		}
	}
}
