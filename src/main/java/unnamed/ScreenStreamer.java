package unnamed;

import java.awt.Robot;

/**
 * Captures one screen about once a second and shows it in the mirror.
 */
public final class ScreenStreamer extends Thread {

	private DisplayDevice display;
	private ScreenMirror mirror;

	public ScreenStreamer(DisplayDevice display, ScreenMirror mirror) {
		super("ScreenStreamer " + display);
		this.display = display;
		this.mirror = mirror;
	}

	public void run() {
		try {
			Robot robot = new Robot();
			while (true) {
				mirror.show(display, robot.createScreenCapture(display.bounds));
				Thread.sleep(1000);
			}
		} catch (Exception e) {
			Log.log(this, "Stopped: " + e);
		}
	}
}
