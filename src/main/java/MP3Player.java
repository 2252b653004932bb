/*
 * Runs a MIDP player for a fixed song list: songs are downloaded over HTTP on demand and stored as
 * numbered MP3 files. startApp and pauseApp defer to VservManager until its startMainApp flag is
 * set. startMIDlet then checks permissions, picks a storage folder and loads the saved volume.
 * Choosing a playlist entry runs process on a new thread, which shows the canvas, plays a stored
 * file through processPlay, or downloads through processDownload and loadHttpFile. The UI
 * commands, the download thread and player events share the static player and volume fields, the
 * is stream and the pause and download flags.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class MP3Player extends MIDlet implements CommandListener,
		PlayerListener {

	public static String FILE_EXTENSION = ".mp3";

	private Alert alert;

	/**
	 * Single shared player; processPlay and destroyApp deallocate and close it before replacing or
	 * clearing it.
	 */
	public static Player player = null;

	public static VolumeControl volumeControl = null;

	/**
	 * -1 means no level has been saved or chosen yet; processPlay then falls back to 50, and
	 * exitMIDlet only persists values other than -1.
	 */
	public static int volumeLevel = -1;

	private static int number_of_songs = 1;

	/**
	 * prevFlag and nextFlag turn the next VOLUME_CHANGED player event into a skip request;
	 * playerUpdate clears each flag once it is used.
	 */
	public static boolean prevFlag = false;

	public static boolean nextFlag = false;

	/**
	 * Folder URL ending in a slash; every song file path is this plus the song index, for example
	 * index 3 becomes fullMusicPath + "3.mp3".
	 */
	private static String fullMusicPath = "";

	private static final String musicFolder = "lord_hanuman";

	private static final String firstDefaultMusicPath = "file:///SDCard/"
			+ musicFolder + "/";

	private static final String secondDefaultMusicPath = "file:///MemoryStick/"
			+ musicFolder + "/";

	private static final String thirdDefaultMusicPath = "file:///CFCard/"
			+ musicFolder + "/";

	private boolean midletPaused;

	private RecordStore volumeRecordStore;

	/**
	 * Stream of the download in progress; it also serves as the monitor the download loop waits on
	 * while paused, and the cancel command sets it to null.
	 */
	InputStream is;

	/**
	 * Set by the pause command and cleared by resume or cancel; the download loop blocks on is
	 * while it is true.
	 */
	boolean pause_flag;

	/**
	 * True while loadHttpFile is running; process refuses to start a second download while it is
	 * set, so only one song downloads at a time.
	 */
	boolean download_flag;

	private String[] urls;

	private String[] titles;

	/**
	 * isDownloading and downloadingForm are indexed like titles and urls, one slot per song; a
	 * form is kept only while its song is downloading.
	 */
	private boolean[] isDownloading;

	private Form[] downloadingForm;

	private Command cmdPlay;

	private Command downloadPause;

	private Command downloadResume;

	private Command cmdToLstPlayList;

	private Command downloadCancel;

	private Command cmdExit;

	private MusicCanvas musicCanvas;

	private List lstPlayList;

	/**
	 * Player state captured by pauseMainApp, so resumeMIDlet restarts playback only if it was
	 * running when the app was paused.
	 */
	private int beforePauseAppState;

	/**
	 * Index of the song loaded into player, or -1 when none has been played.
	 */
	private int currentPlaying;

	private Form frmAboutUs;

	private Command cmdAboutUs;

	private Font fontBold;

	static Hashtable configHashTable;

	static boolean isStartInstanceRunning;

	/**
	 * Builds the About form once and caches it in frmAboutUs. The logo resource is chosen by form
	 * width and scaled to the width minus 5, with height width * imgHeight / imgWidth to keep its
	 * ratio. For example, a 200x50 image on a 176-wide form is scaled to 171 by 44.
	 */
	public Form getFrmAbout() {
		if (frmAboutUs == null) {

			fontBold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font
					.getDefaultFont().getSize());

			frmAboutUs = new Form("About us");

			StringItem appName = new StringItem("", "\n\nLord Hanuman  -");
			appName.setFont(fontBold);

			StringItem aboutUsText = new StringItem("",
					"Sample Records presents you Songs of Hanuman. This app features some rare Hanuman mantras and chanting of those would mean bliss for any follower of the Lord, who helped Lord Rama lead his expedition to Lanka in search of his wife Sita. These recordings are not Hanuman mantras commonly available but well researched and renditioned with great care. \n\nAbout Lord Hanuman:\nHanuman, the mighty ape that aided Lord Rama in his expedition against evil forces, is one of the most popular idols in the Hindu pantheon. Believed to be an avatar of Lord Shiva, Hanuman is worshiped as a symbol of physical strength, perseverance and devotion. Hanuman's tale in the epic Ramayana - where he is assigned the responsibility to locate Rama's wife Sita abducted by Ravana, the demon king of Lanka - is known for its astounding ability to inspire and equip a reader with all the ingredients needed to face ordeals and conquer obstructions in the way of the world.");

			StringItem aboutWinjit = new StringItem("", "\n\nAbout Devstudio -   \n(www.devstudio.example)");
			aboutWinjit.setFont(fontBold);

			StringItem aboutWinjitText = new StringItem("",
					"\nDevstudio Labs is a Premium application developer on the mobility platform. Devstudio over a period of time has evolved as a leading mobile application development organization in the consumer as well as the enterprise space. Devstudio along with its partners have brought over some exclusive application on the mobility platform.");


			StringItem timesMusic = new StringItem("", "Sample Records -");
			timesMusic.setFont(fontBold);

			StringItem timesMusicText = new StringItem("",
					"\nSample Records is a part of the Sample Media Group, one of the largest music label's in India and a creator of premium Indian devotional, spiritual and wellness content.\nKnown for the quality of its content, Sample Records partners with the most renowned names in the music and multi media space to create and produce content that is tasteful and rich in Indian customs and rituals.\nA music offering from our stable is a divine experience of spirituality and is closest to the real thing. We welcome you to treat your senses to an absolutely pure and unadulterated multimedia experience.");

			frmAboutUs.append(timesMusic);
			frmAboutUs.append(timesMusicText);

			frmAboutUs.append(appName);
			frmAboutUs.append(aboutUsText);

			frmAboutUs.append(aboutWinjit);
			frmAboutUs.append(aboutWinjitText);

			Image img = null;
			if (frmAboutUs.getWidth() < 150) {
				img = getImage("BottomStrips_ Logo_208");
				img = rescaleImage(img, frmAboutUs.getWidth() - 5, frmAboutUs
						.getWidth()
						* img.getHeight() / img.getWidth());
			} else if (frmAboutUs.getWidth() < 220) {
				img = getImage("BottomStrips_ Logo_208");
				img = rescaleImage(img, frmAboutUs.getWidth() - 5, frmAboutUs
						.getWidth()
						* img.getHeight() / img.getWidth());
			} else if (frmAboutUs.getWidth() < 290) {
				img = getImage("BottomStrips_ Logo_240");
				img = rescaleImage(img, frmAboutUs.getWidth() - 5, frmAboutUs
						.getWidth()
						* img.getHeight() / img.getWidth());
			} else if (frmAboutUs.getWidth() >= 290) {
				img = getImage("BottomStrips_ Logo_320");
				img = rescaleImage(img, frmAboutUs.getWidth() - 5, frmAboutUs
						.getWidth()
						* img.getHeight() / img.getWidth());
			}
			frmAboutUs.append(img);
			frmAboutUs.addCommand(cmdToLstPlayList);
			frmAboutUs.setCommandListener(this);
		}
		return frmAboutUs;
	}

	/**
	 * Saves the volume as one 4-byte int record, overwriting the first record if one exists so the
	 * store never holds more than this one value. A write failure shows the alert over the current
	 * screen, and the finally block still closes the store.
	 */
	public void storeVolumeLevelInRecordStore(int vol) {
		try {
			volumeRecordStore = RecordStore.openRecordStore(
					"volumeRecordStore", true);

			try {
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				DataOutputStream outputDataStream = new DataOutputStream(
						outStream);
				outputDataStream.writeInt(vol);
				outputDataStream.flush();
				byte[] outputRecord = outStream.toByteArray();

				if (volumeRecordStore.getNumRecords() > 0) {
					// Takes the ID of the first enumerated record so setRecord replaces that
					// record in place rather than adding a second one.
					int recordID = volumeRecordStore.enumerateRecords(null,
							null, false).nextRecordId();
					volumeRecordStore.setRecord(recordID, outputRecord, 0,
							outputRecord.length);
				} else
					volumeRecordStore
							.addRecord(outputRecord, 0, outputRecord.length);

				outStream.close();
				outputDataStream.close();
			} catch (Exception e) {
				alert
						.setString("Error Storing Volume Level in Record Store. Error message: "
								+ e.getMessage());
				Displayable d = getDisplay().getCurrent();
				switchDisplayable(alert, d);
			} finally {
				volumeRecordStore.closeRecordStore();
			}
		} catch (Exception e) {
			alert
					.setString("Error Opening Volume Record Store. Error message: "
							+ e.getMessage());
			Displayable d = getDisplay().getCurrent();
			switchDisplayable(alert, d);
		}
	}

	/**
	 * Reads back the int written by storeVolumeLevelInRecordStore. It returns -1 when the store is
	 * empty or anything fails, and that -1 is the same "no saved level" marker that volumeLevel
	 * uses.
	 */
	public int getVolumeLevelFromRecordStore() {
		int vol = -1;
		try {
			volumeRecordStore = RecordStore.openRecordStore(
					"volumeRecordStore", true);

			if (volumeRecordStore.getNumRecords() > 0) {
				byte[] data = volumeRecordStore.enumerateRecords(null, null,
						false).nextRecord();
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream inputStream = new DataInputStream(bais);

				vol = inputStream.readInt();

				inputStream.close();
				bais.close();
			}
			volumeRecordStore.closeRecordStore();
		} catch (Exception e) {
			alert.setString("Error Reading Record Store. Error message: "
					+ e.getMessage());
			Displayable d = getDisplay().getCurrent();
			switchDisplayable(alert, d);
		}
		return vol;
	}

	/**
	 * Nearest-neighbour scaling. For each target pixel, the clip is set to that single pixel and
	 * the whole source is drawn shifted so that source pixel (dx, dy) lands on it. For example,
	 * scaling 208 wide to 100 wide maps x=50 to dx=50*208/100=104. The final createImage turns the
	 * mutable canvas into an immutable image.
	 */
	private Image rescaleImage(Image image, int width, int height) {
		int sourceWidth = image.getWidth();
		int sourceHeight = image.getHeight();
		Image newImage = Image.createImage(width, height);
		Graphics g = newImage.getGraphics();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				g.setClip(x, y, 1, 1);
				int dx = (x * sourceWidth / width);
				int dy = (y * sourceHeight / height);
				g.drawImage(image, x - dx, y - dy, Graphics.LEFT | Graphics.TOP);
			}
		}
		return Image.createImage(newImage);
	}

	/**
	 * Needs constructorMainApp to have run first, since it reads titles and alert. The default
	 * folders are tried in order and the first one that exists or can be created is used. Only if
	 * all three fail does it ask the file system for a root. Failures from createFolder pile up in
	 * the alert text, which is shown with the playlist as its next screen.
	 */
	public void startMIDlet() {
		number_of_songs = titles.length;

		if (checkPermission()) {
			switchDisplayable(null, new SplashScreen(this));
			// A timeout of FOREVER keeps the error alert up until the user dismisses it, because
			// its text can grow long from several folder attempts.
			alert.setTimeout(Alert.FOREVER);

			if (createFolder(firstDefaultMusicPath)) {
				fullMusicPath = firstDefaultMusicPath;
			} else if (createFolder(secondDefaultMusicPath)) {
				fullMusicPath = secondDefaultMusicPath;
			} else if (createFolder(thirdDefaultMusicPath)) {
				fullMusicPath = thirdDefaultMusicPath;
			} else {
				fullMusicPath = getFullMusicPath();
				if (fullMusicPath == null) {
					alert
							.setString("Could not get any storages for storing music. You will not be able to save songs downloaded.\n---------\n"
									+ alert.getString());
					switchDisplayable(alert, getLstPlayList());
				} else if (!createFolder(fullMusicPath)) {
					alert
							.setString("Couldn't create folder music. Songs can't be saved.\n---------\n"
									+ alert.getString());
					switchDisplayable(alert, getLstPlayList());
				}
			}

			volumeLevel = getVolumeLevelFromRecordStore();
		}
	}

	public MusicCanvas getMusicCanvas() {
		if (musicCanvas == null) {
			musicCanvas = new MusicCanvas(getLstPlayList(), this);
		}
		return musicCanvas;
	}

	/**
	 * Called from startMainApp after a pause; it restarts the player only if it was playing before
	 * pauseMainApp stopped it.
	 */
	public void resumeMIDlet() {
		if (player != null && beforePauseAppState == Player.STARTED) {
			try {
				player.start();
			} catch (Exception e) {
				alert.setString("Error Resuming the Player. Error message: "
						+ e.getMessage());
				Displayable d = getDisplay().getCurrent();
				switchDisplayable(alert, d);
			}
		}
	}

	/**
	 * With a null alert the next screen is shown directly; otherwise the alert is shown first and
	 * the display moves to nextDisplayable when the alert is dismissed.
	 */
	public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
		Display display = getDisplay();
		if (alert == null) {
			display.setCurrent(nextDisplayable);
		} else {
			display.setCurrent(alert, nextDisplayable);
		}
	}

	/**
	 * Built once and cached. Each row's icon is a check if that song's file already exists under
	 * fullMusicPath and a cross if not, so fullMusicPath must be chosen before the first call.
	 * Selecting a row fires cmdPlay because it is set as the select command.
	 */
	public List getLstPlayList() {
		if (lstPlayList == null) {
			lstPlayList = new List(" Playlist", List.IMPLICIT);
			lstPlayList.setFitPolicy(List.TEXT_WRAP_OFF);

			for (int i = 0; i < number_of_songs; i++) {
				if (isFileExisted(i + FILE_EXTENSION)) {
					lstPlayList.append(titles[i], getImage("checkicon"));
				} else {
					lstPlayList.append(titles[i], getImage("crossicon"));
				}
				lstPlayList.setSelectedIndex(i, false);
			}

			lstPlayList.addCommand(cmdExit);
			lstPlayList.setSelectCommand(cmdPlay);
			lstPlayList.addCommand(cmdAboutUs);
			lstPlayList.setCommandListener(this);
		}
		return lstPlayList;
	}

	/**
	 * Loads a PNG from the jar root by bare name. Any failure, including a missing resource, is
	 * swallowed and returns null.
	 */
	public Image getImage(String filename) {
		Image img = null;
		try {
			img = Image.createImage(this.getClass().getResourceAsStream(
					"/" + filename + ".png"));
		} catch (Exception e) {
		}
		return img;
	}

	public Display getDisplay() {
		return Display.getDisplay(this);
	}

	/**
	 * Saves the volume if one was set, then clears the display and releases the player. After that
	 * it builds the end-of-app configuration and hands control to VservManager.showAtEnd.
	 */
	public void exitMIDlet() {
		if (volumeLevel != -1) {
			storeVolumeLevelInRecordStore(volumeLevel);
		}
		switchDisplayable(null, null);
		destroyApp(true);

		configHashTable = new Hashtable();
		configHashTable.put("staticAdOnlyOnFailure", "false");
		configHashTable.put("zoneId", "YOUR_ZONE_ID");
		configHashTable.put("viewMandatory", "true");
		configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
		configHashTable.put("supportedScreens",
				"352x288|300x250|216x162|168x126|120x90");
		configHashTable.put("staticAdPosition", "0");
		configHashTable.put("staticAdTemplate", "staticAd_end.txt");
		configHashTable.put("showAds", "true");
		new VservManager(this, configHashTable).showAtEnd();
	}

	public void startMainApp() {
		if (midletPaused) {
			resumeMIDlet();
		} else {
			startMIDlet();
		}

		midletPaused = false;
	}

	/**
	 * Records the player state before stopping it, so resumeMIDlet can tell whether playback
	 * should continue.
	 */
	public void pauseMainApp() {
		midletPaused = true;

		if (player != null) {
			beforePauseAppState = player.getState();
			if (player.getState() == Player.STARTED) {
				try {
					player.stop();
				} catch (Exception e) {
				}
			}
		}
	}

	public void destroyApp(boolean unconditional) {
		if (player != null) {
			player.deallocate();
			player.close();
			player = null;
		}
	}

	/**
	 * Resolves the name against fullMusicPath. Any exception, including a permission refusal,
	 * makes it report false, and the connection is always closed.
	 */
	public boolean isFileExisted(String filename) {
		boolean isExisted = false;
		FileConnection filecon = null;
		try {
			String path = fullMusicPath + filename;
			filecon = (FileConnection) Connector.open(path, Connector.READ);
			isExisted = filecon.exists();
		} catch (SecurityException e) {
		} catch (Exception e) {
		} finally {
			try {
				if (filecon != null) {
					filecon.close();
				}
			} catch (Exception ex) {
			}
		}
		return isExisted;
	}

	/**
	 * Returns true both when the folder already exists and when mkdir succeeds. On failure, the
	 * error is prepended to the alert text instead of being shown, so startMIDlet can present all
	 * attempts at once.
	 */
	public boolean createFolder(String path) {
		boolean isSuccessed = true;
		FileConnection filecon = null;
		try {
			filecon = (FileConnection) Connector.open(path,
					Connector.READ_WRITE);
			if (!filecon.exists()) {
				try {
					filecon.mkdir();
				} catch (Exception e) {
					alert
							.setString("Error creating the music folder at "
									+ path + "\nError message: "
									+ e.getMessage() + "\n---------\n"
									+ alert.getString());
					isSuccessed = false;
				}
			}
		} catch (Exception e) {
			alert.setString("Error opening the music folder at " + path
					+ "\nError message: " + e.getMessage() + "\n---------\n"
					+ alert.getString());
			isSuccessed = false;
		} finally {
			try {
				if (filecon != null) {
					filecon.close();
				}
			} catch (IOException e) {
			}
		}
		return isSuccessed;
	}

	/**
	 * Walks the file-system roots and stops at one named sdcard/ (case ignored); if none matches,
	 * it keeps the last root listed. It returns null only when there are no roots at all.
	 */
	private String getFullMusicPath() {
		Enumeration drives = FileSystemRegistry.listRoots();
		String root = null;
		while (drives.hasMoreElements()) {
			root = (String) drives.nextElement();
			if (root.equalsIgnoreCase("sdcard/")) {
				break;
			}
		}
		return root == null ? null : "file:///" + root + musicFolder + "/";
	}

	/**
	 * Runs on a new thread so that file checks, player setup and the whole download stay off the
	 * thread that delivers commands. The branches are checked in order: the song already loaded, a
	 * stored file, a download already running for this song, a free download slot. If none of
	 * these applies, the user is told to wait.
	 */
	private void process(final int index) {
		new Thread(new Runnable() {
			public void run() {
				if (currentPlaying == index) {
					switchDisplayable(null, getMusicCanvas());
				} else if (isFileExisted(index + FILE_EXTENSION)) {
					processPlay(index);
				} else if (isDownloading[index]) {
					switchDisplayable(null, downloadingForm[index]);
				} else if (!download_flag) {
					Form frmDownload = new Form(" Downloading..");
					Gauge gauge = new Gauge(" Please Wait....", false, 200, 0);
					Ticker ticker = new Ticker(lstPlayList.getString(index));
					frmDownload.setTicker(ticker);
					StringItem strInfo = new StringItem("", "");
					frmDownload.addCommand(cmdToLstPlayList);
					frmDownload.append(gauge);
					frmDownload.append(strInfo);
					frmDownload.setCommandListener(MP3Player.this);
					switchDisplayable(null, frmDownload);
					// Registered before the download begins so that reselecting this song shows
					// the same progress form, and loadHttpFile can add its commands to it.
					downloadingForm[index] = frmDownload;
					isDownloading[index] = true;
					lstPlayList.set(index, lstPlayList.getString(index),
							getImage("downloadicon"));
					processDownload(index, gauge, strInfo);
				} else {
					alert
							.setString("Please wait until the current song finished downloading.");
					Displayable d = getDisplay().getCurrent();
					switchDisplayable(alert, d);
				}
			}
		}).start();
	}

	/**
	 * Reselecting the current song just shows the canvas. Otherwise the old player is released and
	 * its row goes back to a check icon. A new player is created for index.mp3 and realized and
	 * prefetched, so its VolumeControl is available. The saved level is applied, or 50 if none is
	 * saved. currentPlaying is updated only after start succeeds, so a failed attempt leaves the
	 * old index in place.
	 */
	public void processPlay(final int index) {
		if (currentPlaying == index) {
			switchDisplayable(null, getMusicCanvas());
		} else {
			if (currentPlaying != -1) {
				if (MP3Player.player != null) {
					MP3Player.player.deallocate();
					MP3Player.player.close();
				}
				lstPlayList.set(currentPlaying, lstPlayList
						.getString(currentPlaying), getImage("checkicon"));
			}
			try {
				MP3Player.player = Manager.createPlayer(fullMusicPath + index
						+ FILE_EXTENSION);
				MP3Player.player.addPlayerListener(MP3Player.this);

				MP3Player.player.realize();
				MP3Player.player.prefetch();

				volumeControl = (VolumeControl) player
						.getControl("VolumeControl");
				if (volumeControl != null) {
					if (volumeLevel != -1) {
						volumeControl.setLevel(volumeLevel);
					} else {
						volumeLevel = 50;
						volumeControl.setLevel(volumeLevel);
					}
				}

				lstPlayList.set(index, lstPlayList.getString(index),
						getImage("playicon"));

				MP3Player.player.start();
				currentPlaying = index;
				// Removes both commands before adding Pause, so the canvas ends up with exactly
				// one Pause command whatever state the previous song left.
				getMusicCanvas().removePauseCommand();
				getMusicCanvas().removeResumeCommand();
				getMusicCanvas().addPauseCommand();
				getMusicCanvas().setCurrentPlaying(lstPlayList.getString(index));
				switchDisplayable(null, getMusicCanvas());
			} catch (SecurityException e) {
				alert.setString("SecurityException: " + e.getMessage());
				Displayable d = getDisplay().getCurrent();
				switchDisplayable(alert, d);
			} catch (Exception e) {
				alert.setString("Error Playing Song" + e.getMessage());
				Displayable d = getDisplay().getCurrent();
				switchDisplayable(alert, d);
			}
		}
	}

	/**
	 * Downloads into a temporary index._a file, deleting any leftover one first. On success it
	 * renames the file to index.mp3, adds Play to the progress form and marks the row with a
	 * check. Every failure path ends at the tail below, which resets the flags and the cross icon
	 * so the song can be downloaded again.
	 */
	private void processDownload(int index, Gauge gauge, StringItem info) {
		String url = urls[index];
		FileConnection filecon = null;
		try {
			filecon = (FileConnection) Connector.open(fullMusicPath + index
					+ "._a");
			if (filecon.exists()) {
				filecon.delete();
			}
			filecon.create();
			try {
				if (loadHttpFile(index, url, gauge, info, filecon)) {
					filecon
							.rename(index + MP3Player.FILE_EXTENSION);
					info.setText(info.getText() + "\n  Done!");
					downloadingForm[index].addCommand(cmdPlay);
					lstPlayList.set(index, lstPlayList.getString(index),
							getImage("checkicon"));
					isDownloading[index] = false;
					downloadingForm[index] = null;
					return;
				} else {
					if (filecon.exists()) {
						download_flag = false;
						filecon.delete();
					}
				}
			} catch (Exception e) {
				filecon.delete();
				info.setText(info.getText() + "\n" + "Error: "
						+ e.getMessage());
			}
		} catch (Exception e) {
			info.setText(info.getText() + "\n" + "Error: " + e.getMessage());
		} finally {
			try {
				if (filecon != null) {
					filecon.close();
				}
			} catch (Exception ex) {
			}
		}
		download_flag = false;
		lstPlayList.set(index, lstPlayList.getString(index),
				getImage("crossicon"));
		isDownloading[index] = false;
		downloadingForm[index] = null;
	}

	/**
	 * Pause, resume and cancel act on the row currently selected in the playlist, which is taken
	 * to be the song whose download form is showing.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (command == cmdExit) {
			exitMIDlet();
		} else if (command == cmdPlay) {
			process(lstPlayList.getSelectedIndex());
		} else if (command == downloadCancel) {
			downloadingForm[lstPlayList.getSelectedIndex()]
					.removeCommand(downloadPause);
			downloadingForm[lstPlayList.getSelectedIndex()]
					.removeCommand(downloadCancel);
			downloadingForm[lstPlayList.getSelectedIndex()]
					.removeCommand(downloadResume);
			// Clearing isDownloading before is is nulled lets the download loop label the
			// resulting exception as Cancelled rather than as an error.
			isDownloading[lstPlayList.getSelectedIndex()] = false;
			download_flag = false;
			if (pause_flag == true) {
				pause_flag = false;
				// A paused download thread is waiting on is, so it must be woken before is is
				// cleared, or it would wait forever.
				synchronized (is) {
					is.notify();
				}
			}
			is = null;
		} else if (command == downloadPause) {
			downloadingForm[lstPlayList.getSelectedIndex()]
					.removeCommand(downloadPause);
			downloadingForm[lstPlayList.getSelectedIndex()]
					.addCommand(downloadResume);
			pause_flag = true;
		} else if (command == downloadResume) {
			downloadingForm[lstPlayList.getSelectedIndex()]
					.addCommand(downloadPause);
			downloadingForm[lstPlayList.getSelectedIndex()]
					.removeCommand(downloadResume);
			pause_flag = false;
			// Wakes the download thread waiting in loadHttpFile; it re-checks pause_flag and
			// continues.
			synchronized (is) {
				is.notify();
			}
		} else if (command == cmdToLstPlayList) {
			switchDisplayable(null, lstPlayList);
		} else if (command == cmdAboutUs) {
			switchDisplayable(null, getFrmAbout());
		}
	}

	/**
	 * Streams an HTTP GET into filecon. It returns true only when the known length is fully
	 * written, or when a stream of unknown length reaches its end. Progress is counted in units of
	 * 1000 bytes: a 2,500,000-byte file sets the gauge maximum to 2500, and after 1,000,000 bytes
	 * it shows "1000 KB of 2500 KB". Errors are appended to info, and every return path clears
	 * download_flag.
	 */
	private boolean loadHttpFile(int index, String url, Gauge gauge,
			StringItem info, FileConnection filecon) {
		download_flag = true;
		int BUFFER_SIZE = 1024;
		HttpConnection hc = null;
		try {
			hc = (HttpConnection) Connector.open(url);
			hc.setRequestMethod(HttpConnection.GET);
			hc.setRequestProperty("User-Agent",
					"Profile/MIDP-2.0 Configuration/CLDC-1.0");
			if (hc.getResponseCode() == HttpConnection.HTTP_OK) {
				InputStream stream = null;
				try {
					// The stream is also stored in is so the command handlers can synchronize on
					// it and notify it.
					stream = is = hc.openInputStream();
					long len = hc.getLength();
					// getLength returns -1 when the server sends no length. This check then
					// passes, and the unknown-length branch below is taken.
					if (filecon.availableSize() < len) {
						info.setText(info.getText() + "\n"
								+ "Disk is full!!! Song can't be saved.");
						return false;
					} else {
						DataOutputStream out = null;
						try {
							out = filecon.openDataOutputStream();
							if (len > 0) {
								gauge.setMaxValue((int) (len / 1000));
								info.setText("  0 KB of " + (len / 1000)
										+ " KB");
								byte[] buffer = new byte[BUFFER_SIZE];
								long byteDone = 0;
								downloadingForm[index]
										.addCommand(downloadCancel);
								downloadingForm[index]
										.addCommand(downloadPause);
								// The pause check comes after each read, so a paused download
								// holds one buffer (up to 1024 bytes) and writes it once resumed.
								while (byteDone < len) {
									int byteCount = is.read(buffer);
									if (byteCount < 0) {
										break;
									}
									synchronized (is) {
										while (pause_flag) {
											is.wait();
										}
									}
									try {
										out.write(buffer, 0, byteCount);
									} catch (java.lang.OutOfMemoryError e) {
										info.setText(info.getText() + "\n"
												+ "Out Of Memory Error: "
												+ e.getMessage());
										download_flag = false;
										return false;
									} catch (java.lang.Error e) {
										info.setText(info.getText()
												+ "\n"
												+ "Error: Disk is full or "
												+ e.getMessage());
										download_flag = false;
										return false;
									} catch (Exception e) {
										info.setText(info.getText() + "\n "
												+ byteCount
												+ "Error writing to disk! "
												+ e.getMessage());
										download_flag = false;
										return false;
									}
									byteDone += byteCount;
									gauge.setValue((int) (byteDone / 1000));
									info.setText("  " + (byteDone / 1000)
											+ " KB" + " of "
											+ (len / 1000) + " KB");
								}
								// Fewer bytes than len means the stream ended early or was
								// cancelled; isDownloading tells the two apart, since only the
								// cancel command clears it.
								if (byteDone == len) {
									downloadingForm[index]
											.removeCommand(downloadCancel);
									downloadingForm[index]
											.removeCommand(downloadPause);
									download_flag = false;
									return true;
								} else if (isDownloading[index]) {
									download_flag = false;
									info.setText(info.getText() + "\n"
											+ "Error! Lost connection while downloading...");
								} else {
									info.setText(info.getText() + "\n"
											+ "Cancelled...");
								}
							} else { // not known length
								gauge.setLabel("Downloading... unknown filesize");
								byte[] buffer = new byte[BUFFER_SIZE];
								long byteDone = 0;
								int count = 0;
								while ((count = is.read(buffer)) >= 0) {
									out.write(buffer, 0, count);
									byteDone += count;
									gauge.setLabel("Downloading... "
											+ (byteDone / 1000)
											+ "KB of unknow filesize");
								}
								download_flag = false;
								return true;
							}
						} catch (Exception e) {
							if (isDownloading[index]) {
								info.setText(info.getText() + "\n"
										+ "Error Code 1: " + e.getMessage());
							} else {
								info.setText(info.getText() + "\n  Cancelled...");
							}
						} finally {
							if (out != null) {
								out.close();
							}
						}
						return false;
					}
				} catch (Exception e) {
					info.setText(info.getText() + "\n"
							+ "Error Downloading Song: " + e.getMessage());
				} finally {
					if (stream != null) {
						stream.close();
					}
				}
			} else {
				download_flag = false;
				info.setText(info.getText()
						+ "\n\nError: Sorry! This song is temporarily "
						+ " unavailable.");
			}
		} catch (Exception e) {
			download_flag = false;
			info.setText(info.getText() + "\n" + "Error Code 2: "
					+ e.getMessage());
		} finally {
			if (hc != null) {
				try {
					hc.close();
				} catch (Exception e) {
				}
			}
		}
		download_flag = false;
		return false;
	}

	/**
	 * Two events are handled. A VOLUME_CHANGED event with nextFlag or prevFlag set moves to the
	 * next or previous stored song. END_OF_MEDIA always advances to the next stored song. Songs
	 * whose files are missing are skipped, and the search wraps around the ends of the list.
	 */
	public void playerUpdate(Player player, String event, Object eventData) {
		if (VOLUME_CHANGED.equals(event)) {
			if (nextFlag) {
				// Searches upward from the next index; when the index reaches number_of_songs it
				// wraps to 0. For example, with 20 songs and song 19 playing, it checks 20, then
				// 0, 1 and so on.
				int nextIndex = currentPlaying + 1;
				while (true) {
					if (isFileExisted(nextIndex + FILE_EXTENSION)) {
						break;
					} else if (nextIndex == number_of_songs) {
						nextIndex = 0;
					} else {
						nextIndex++;
					}
				}
				nextFlag = false;
				processPlay(nextIndex);
			} else if (prevFlag) {
				int prevIndex;

				// Starting from number_of_songs when at song 0 makes the decrement below land on
				// the last song.
				if (currentPlaying == 0) {
					prevIndex = number_of_songs;
				} else {
					prevIndex = currentPlaying;
				}
				prevIndex--;

				while (true) {
					if (isFileExisted(prevIndex + FILE_EXTENSION)) {
						break;
					} else if (prevIndex == 0) {
						// wrap around so the decrement below lands on the last song
						prevIndex = number_of_songs;
					}
					prevIndex--;
				}
				prevFlag = false;
				processPlay(prevIndex);
			}
		}

		if (END_OF_MEDIA.equals(event)) {
			int nextIndex = currentPlaying + 1;
			while (true) {
				if (isFileExisted(nextIndex + FILE_EXTENSION)) {
					break;
				} else if (nextIndex == number_of_songs) {
					nextIndex = 0;
				} else {
					nextIndex++;
				}
			}
			processPlay(nextIndex);
		}
	}

	/**
	 * First opens and closes an HTTP and a file connection, ignoring any failure. It then asks
	 * MIDlet.checkPermission for file read, file write and HTTP. Each call returns 1 when granted,
	 * so a sum below 3 means at least one is not granted. In that case it shows instructions with
	 * only an Exit command and returns false, so startMIDlet goes no further.
	 */
	private boolean checkPermission() {
		try {
			HttpConnection con = (HttpConnection) Connector
					.open("http://www.google.com");
			FileConnection filecon = (FileConnection) Connector.open(
					getFullMusicPath(), Connector.READ_WRITE);
			con.close();
			filecon.close();
		} catch (Exception e) {
		} catch (Error e) {
		}
		if ((checkPermission("javax.microedition.io.Connector.file.read")
				+ checkPermission("javax.microedition.io.Connector.file.write") + checkPermission("javax.microedition.io.Connector.http")) < 3) {
			Form form = new Form("Request permissions");
			form
					.append("This app needs read/write data and Internet connection permissions to work properly. Please exit and go to Home Screen > Menu > Applications > App.Manager > Select this app in the app list > Options > Application access > for each permission in the list, set it to 'Always Allowed'. Note some phones may have different ways for doing this.");
			form.addCommand(cmdExit);
			form.setCommandListener(this);
			switchDisplayable(null, form);
			return false;
		}
		return true;
	}

	/**
	 * Until VservManager.startMainApp is set the main app has not started, so there is no player
	 * state to pause.
	 */
	public void pauseApp() {
		if (!VservManager.startMainApp) {
			return;
		}
		pauseMainApp();
	}

	/**
	 * Sets up the state that startMIDlet and the command handlers depend on. urls and titles are
	 * parallel, and a song's index is also its file name. isDownloading and downloadingForm are
	 * sized from titles. currentPlaying starts at -1, and beforePauseAppState starts at UNREALIZED
	 * so an early resume does not start the player.
	 */
	public void constructorMainApp() {
		alert = new Alert("Error", "", null, AlertType.WARNING);
		midletPaused = false;
		volumeRecordStore = null;
		this.is = null;
		pause_flag = false;
		download_flag = false;

		urls = new String[] {
				"http://downloads.example/tm/hanuman%20converted/Aarti%20Keeje%20Hanuman%20Lala%20Ki%20Traditional.mp3",
				"http://downloads.example/tm/hanuman%20converted/Ashtottarshata%20Namavali.mp3",
				"http://downloads.example/tm/hanuman%20converted/Bhimarupi%20Shloka.mp3",
				"http://downloads.example/tm/hanuman%20converted/Commentary%20Hanuman%20II.mp3",
				"http://downloads.example/tm/hanuman%20converted/Hanumadstotram.mp3",
				"http://downloads.example/tm/hanuman%20converted/Hanuman%20Aarti.mp3",
				"http://downloads.example/tm/hanuman%20converted/Hanuman%20Chalisa.mp3",
				"http://downloads.example/tm/hanuman%20converted/Hanuman%20Dhun.mp3",
				"http://downloads.example/tm/hanuman%20converted/Hanuman%20Dhyana%20Mantra%2011%20times.mp3",
				"http://downloads.example/tm/hanuman%20converted/Hanuman%20Pujan.mp3",
				"http://downloads.example/tm/hanuman%20converted/Hanuman%20Raksha%20Kavach.mp3",
				"http://downloads.example/tm/hanuman%20converted/Hanumat%20Dwaadash.mp3",
				"http://downloads.example/tm/hanuman%20converted/Hanumat%20Saathika.mp3",
				"http://downloads.example/tm/hanuman%20converted/Jai%20Bajrangi.mp3",
				"http://downloads.example/tm/hanuman%20converted/O%20Bajrang%20Mere.mp3",
				"http://downloads.example/tm/hanuman%20converted/Om%20Jai%20Bajrang%20Aarti.mp3",
				"http://downloads.example/tm/hanuman%20converted/Raksha%20Stotra.mp3",
				"http://downloads.example/tm/hanuman%20converted/Sankatmochan%20Hanumanashtaka.mp3",
				"http://downloads.example/tm/hanuman%20converted/Singnature%20Prayer%20For%20Ears%20Inc.mp3",
				"http://downloads.example/tm/hanuman%20converted/Vadvanal%20Stotra.mp3"

				};
		titles = new String[] { "Aarti Keeje Hanuman Lala Ki Traditional",
				"Ashtottarshata Namavali", "Bhimarupi Shloka",
				"Commentary Hanuman II", "Hanumadstotram", "Hanuman Aarti",
				"Hanuman Chalisa", "Hanuman Dhun",
				"Hanuman Dhyana Mantra 11 times", "Hanuman Pujan",
				"Hanuman Raksha Kavach", "Hanumat Dwaadash", "Hanumat Saathika",
				"Jai Bajrangi", "O Bajrang Mere", "Om Jai Bajrang Aarti",
				"Raksha Stotra", "Sankatmochan Hanumanashtaka",
				"Singnature Prayer For Ears Inc", "Vadvanal Stotra"

		};
		isDownloading = new boolean[titles.length];
		downloadingForm = new Form[titles.length];

		cmdPlay = new Command("Play", Command.ITEM, 0);
		downloadPause = new Command(" Pause", Command.ITEM, 6);
		downloadResume = new Command("Resume", Command.ITEM, 6);
		cmdToLstPlayList = new Command(" Playlist", Command.OK, 2);
		downloadCancel = new Command(" Cancel", Command.CANCEL, 1);
		cmdExit = new Command("Exit ", Command.BACK, 2);
		beforePauseAppState = Player.UNREALIZED;
		currentPlaying = -1;

		cmdAboutUs = new Command(" About Us", Command.ITEM, 1);
	}

	/**
	 * Once VservManager.startMainApp is true this starts or resumes the main app. Before that, it
	 * hands control to VservManager.showAtStart with the start configuration.
	 * isStartInstanceRunning makes later startApp calls in that phase return at once instead of
	 * creating another manager.
	 */
	protected void startApp() {
		if (VservManager.startMainApp) {
			startMainApp();
		} else {
			if (isStartInstanceRunning)
				return;
			else
				isStartInstanceRunning = true;

			configHashTable = new Hashtable();
			configHashTable.put("staticAdOnlyOnFailure", "false");
			configHashTable.put("staticAdTemplate", "staticAd_start.txt");
			configHashTable.put("zoneId", "YOUR_ZONE_ID");
			configHashTable.put("viewMandatory", "true");
			configHashTable.put("staticAdPosition", "0");
			configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
			configHashTable.put("supportedScreens",
					"352x288|300x250|216x162|168x126|120x90");
			configHashTable.put("showAds", "true");
			new VservManager(this, configHashTable).showAtStart();
		}
	}
}
