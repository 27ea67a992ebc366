package unnamed;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

/**
 * The desktop's mouse and keyboard, handed to a device while it holds the pointer.
 */
public interface RemoteInput {

	interface RemoteInputListener {
		/**
		 * The pointer at (x, y), moved by (dx, dy); the point on a device, or null to leave it.
		 */
		Point onPosition(int x, int y, int dx, int dy);

		void onButton(int x, int y, int code, boolean down);

		void onScroll(int x, int y, int delta);

		/**
		 * A key pressed, with the character it types, if any (AWT key code and modifiers).
		 */
		void onKeyTyped(int code, int modifiers, char character);

		/**
		 * A key released.
		 */
		void onKey(int code, int modifiers);

		/**
		 * A character that no key code maps.
		 */
		void onText(String text, boolean finalize);

		void onFiles(FileList files);

		void onRelease();
	}

	void setListener(RemoteInputListener listener);

	void start();

	/**
	 * The device displays' bounds; null ends a capture.
	 */
	void setConfigs(List<Rectangle> configs);

	void releaseCapture();

	void moveCursor(int x, int y);
}
