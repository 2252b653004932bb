/*
 * Stand-in for a player of the phone's media system (JSR-135): it learns the
 * song's length from its MP3 frames with JLayer, plays it silently through
 * the MMAPI states and events, and is its own VolumeControl.
 */
package javax.microedition.media;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

class SilentPlayer implements Player, VolumeControl, Runnable {

	private final Vector listeners = new Vector();

	private final long duration;

	private long mediaTime;

	private long startedAt;

	private int state = UNREALIZED;

	private int level = 100;

	private boolean muted;

	private Thread thread;

	SilentPlayer(InputStream in) throws MediaException {
		float ms = 0;
		try {
			Bitstream bitstream = new Bitstream(in);
			for (Header h; (h = bitstream.readFrame()) != null; bitstream
					.closeFrame()) {
				ms += h.ms_per_frame();
			}
		} catch (Exception e) {
		}
		if (ms == 0) {
			throw new MediaException("No MP3 frame");
		}
		duration = (long) (ms * 1000);
	}

	public void realize() {
		if (state == CLOSED) {
			throw new IllegalStateException();
		}
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	public void prefetch() {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	/**
	 * This start posts no STARTED event, stop no STOPPED and close no CLOSED, all of which JSR-135
	 * players send to their listeners.
	 */
	public synchronized void start() {
		prefetch();
		if (state != STARTED) {
			state = STARTED;
			startedAt = System.currentTimeMillis();
			thread = new Thread(this);
			thread.start();
		}
	}

	public synchronized void stop() {
		if (state == STARTED) {
			mediaTime = getMediaTime();
			state = PREFETCHED;
			notifyAll();
		}
	}

	public void deallocate() {
		stop();
		if (state == PREFETCHED) {
			state = REALIZED;
		}
	}

	public void close() {
		stop();
		state = CLOSED;
	}

	public void run() {
		synchronized (this) {
			for (long left; state == STARTED && thread == Thread.currentThread()
					&& (left = duration - getMediaTime()) > 0;) {
				try {
					wait(left / 1000 + 1);
				} catch (InterruptedException e) {
				}
			}
			if (state != STARTED || thread != Thread.currentThread()) {
				return;
			}
			state = PREFETCHED;
			mediaTime = 0;
		}
		post(PlayerListener.END_OF_MEDIA, new Long(duration));
	}

	private void post(String event, Object data) {
		for (int i = 0; i < listeners.size(); i++) {
			((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event,
					data);
		}
	}

	public synchronized long getMediaTime() {
		if (state == STARTED) {
			return Math.min(duration, mediaTime
					+ (System.currentTimeMillis() - startedAt) * 1000);
		}
		return mediaTime;
	}

	/**
	 * This accepts any state, whereas JSR-135 throws IllegalStateException on an unrealized or
	 * closed player.
	 */
	public synchronized long setMediaTime(long now) {
		mediaTime = Math.max(0, Math.min(duration, now));
		startedAt = System.currentTimeMillis();
		return mediaTime;
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		return duration;
	}

	public String getContentType() {
		return "audio/mpeg";
	}

	/**
	 * The count is ignored here, so a song plays once, while in JSR-135 a count above one replays
	 * it and -1 loops without end.
	 */
	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener listener) {
		listeners.addElement(listener);
	}

	public void removePlayerListener(PlayerListener listener) {
		listeners.removeElement(listener);
	}

	public Control[] getControls() {
		return new Control[] { this };
	}

	public Control getControl(String type) {
		return type.endsWith("VolumeControl") ? this : null;
	}

	public int setLevel(int level) {
		this.level = Math.max(0, Math.min(100, level));
		post(PlayerListener.VOLUME_CHANGED, this);
		return this.level;
	}

	public int getLevel() {
		return level;
	}

	public void setMute(boolean mute) {
		muted = mute;
	}

	public boolean isMuted() {
		return muted;
	}
}
