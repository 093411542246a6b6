/*
 * Boots the game: the constructor builds and initialises the shared Display2 canvas, sets the
 * connection handler and controller, then starts the music, and startApp shows the canvas. A
 * single static MIDI Player serves all music. playTrack swaps it, and the start, stop and volume
 * helpers act on whichever player is current, ignoring any failure.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {

	public static GameMidlet instance;
	public static Display2 canvas;

	public static Player2 localPlayer;
	/**
	 * -1 means no track has loaded yet, so the first playTrack(0) is never skipped.
	 */
	private static int currentTrack = -1;
	public static Player player;

	public GameMidlet() {
		instance = this;

		canvas = new Display2();
		canvas.init();
		Connection.getInstance().setHandler(AppState.getInstance());

		Display2.controller = new GameController();

		playTrack(0);
		// The stored setting is scaled by ten, so a setting of 5 gives volume level 50.
		setVolume(Display2.settings.settings[0] * 10);
	}

	protected void startApp() {
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	/**
	 * Each call starts a new thread, and nothing limits how many run at once.
	 */
	public static void runAsync(String text, String number, ActionHandler onSent, ActionHandler onFailed) {
		new Thread(new BackgroundTask(number, text, onSent, onFailed)).start();
	}

	public static void startPlayer() {
		try {
			player.start();
		} catch (Exception e) {
		}
	}

	public static void stopPlayer() {
		try {
			player.stop();
		} catch (Exception e) {
		}
	}

	public static void setVolume(int volume) {
		try {
			((VolumeControl) player.getControl("VolumeControl")).setLevel(volume);
		} catch (Exception e) {
		}
	}

	public static void playTrack(int index) {
		// Asking for the track already playing does nothing, so playback is not restarted.
		if (index == currentTrack) {
			return;
		}
		try {
			// The old player is stopped and deallocated to free its resources before the next MIDI
			// is loaded.
			if (player != null) {
				player.stop();
				player.deallocate();
				player = null;
				// No track plays now, so a failed load below leaves none current.
				currentTrack = -1;
				System.gc();
			}
			// Track 3 loads the resource "/3.mid" from the jar root.
			player = Manager.createPlayer("".getClass().getResourceAsStream("/" + index + ".mid"), "audio/midi");
			player.realize();
			player.prefetch();
			player.setLoopCount(100);
			// This is set only after every step succeeds, so a failed load lets the same index be
			// tried again.
			currentTrack = index;
		} catch (Exception e) {
			e.printStackTrace();
			System.gc();
		}
	}
}
