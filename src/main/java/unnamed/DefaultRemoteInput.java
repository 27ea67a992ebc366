package unnamed;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JWindow;
import javax.swing.TransferHandler;

import com.github.kwhat.jnativehook.GlobalScreen;
import com.github.kwhat.jnativehook.keyboard.SwingKeyAdapter;
import com.github.kwhat.jnativehook.mouse.NativeMouseEvent;
import com.github.kwhat.jnativehook.mouse.NativeMouseInputListener;
import com.github.kwhat.jnativehook.mouse.NativeMouseWheelEvent;
import com.github.kwhat.jnativehook.mouse.NativeMouseWheelListener;
import com.obvivik.deskdockserver.inputhooks.windowinputhook.MacOSCursorHider;
import com.obvivik.deskdockserver.utils.WindowsMouseInfoSaver;

/**
 * The global mouse and keyboard hook. On the desktop it watches for a push past an edge that
 * leads to a device; while a device holds the pointer it keeps the real pointer still at the
 * primary screen's centre (a pointer at the desktop's edge could not move further out), turns
 * each move into a delta, and hands on buttons, wheel and keys. A thin window on each such edge
 * takes dropped files.
 */
public final class DefaultRemoteInput extends SwingKeyAdapter
		implements RemoteInput, NativeMouseInputListener, NativeMouseWheelListener {

	private RemoteInputListener listener;
	private List<Rectangle> configs = new ArrayList<Rectangle>();
	/**
	 * The local screens' bounds, read when the configs are set.
	 */
	private Rectangle desktop = new Rectangle();
	private List<JWindow> dropWindows = new ArrayList<JWindow>();
	private Robot robot;
	private boolean captured;
	/**
	 * The last pointer position seen; while captured, where the real pointer is kept.
	 */
	private Point last = new Point();
	/**
	 * Where the pointer left the desktop; it comes back there.
	 */
	private Point exit;
	/**
	 * The pointer's point on the device.
	 */
	private Point position = new Point();
	private int pendingKey = -1, pendingModifiers;
	private MacOSCursorHider cursorHider;
	private WindowsMouseInfoSaver mouseInfoSaver;

	/**
	 * Offers the files dropped on an edge window.
	 */
	public TransferHandler dropHandler = new TransferHandler() {
		public boolean canImport(TransferSupport support) {
			return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
		}

		@SuppressWarnings("unchecked")
		public boolean importData(TransferSupport support) {
			try {
				FileList list = new FileList();
				for (File file : (List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor)) {
					String mime = URLConnection.guessContentTypeFromName(file.getName());
					list.addEntry(new FileEntry("server/" + file.getAbsolutePath(),
							mime == null ? "application/octet-stream" : mime, file.getName(), file.length()));
				}
				listener.onFiles(list);
				return true;
			} catch (Exception e) {
				Log.log(this, "Drop failed: " + e);
				return false;
			}
		}
	};

	public void setListener(RemoteInputListener listener) {
		this.listener = listener;
	}

	public void start() {
		Logger logger = Logger.getLogger(GlobalScreen.class.getPackage().getName());
		logger.setLevel(Level.WARNING);
		logger.setUseParentHandlers(false);
		try {
			robot = new Robot();
			GlobalScreen.registerNativeHook();
		} catch (Exception e) {
			Log.log(this, "Could not start the input hook: " + e);
			return;
		}
		GlobalScreen.addNativeMouseListener(this);
		GlobalScreen.addNativeMouseMotionListener(this);
		GlobalScreen.addNativeMouseWheelListener(this);
		GlobalScreen.addNativeKeyListener(this);
		if (Platform.isMac())
			cursorHider = new MacOSCursorHider();
		if (Platform.isWindows())
			mouseInfoSaver = new WindowsMouseInfoSaver();
	}

	public synchronized void setConfigs(List<Rectangle> configs) {
		if (configs == null) {
			releaseCapture();
			configs = new ArrayList<Rectangle>();
		}
		this.configs = configs;
		for (JWindow window : dropWindows)
			window.dispose();
		dropWindows.clear();
		desktop = Environment.getTotalBounds();
		for (Rectangle config : configs) {
			Rectangle edge = new Rectangle(config.x - 2, config.y, 2, config.height).intersection(desktop);
			if (edge.isEmpty())
				continue;
			JWindow window = new JWindow();
			window.setBounds(edge);
			window.setAlwaysOnTop(true);
			window.setTransferHandler(dropHandler);
			window.setVisible(true);
			dropWindows.add(window);
		}
	}

	public synchronized void releaseCapture() {
		if (!captured)
			return;
		captured = false;
		last = exit;
		robot.mouseMove(exit.x, exit.y);
		if (cursorHider != null)
			cursorHider.setCursorHidden(false);
		if (mouseInfoSaver != null)
			mouseInfoSaver.restoreMouseInfo();
		listener.onRelease();
	}

	/**
	 * A point on a device captures the pointer there.
	 */
	public synchronized void moveCursor(int x, int y) {
		if (desktop.contains(x, y)) {
			robot.mouseMove(x, y);
			return;
		}
		position = new Point(x, y);
		if (!captured)
			capture();
	}

	private void capture() {
		captured = true;
		exit = last;
		Rectangle primary = Environment.getPrimary();
		last = new Point((int) primary.getCenterX(), (int) primary.getCenterY());
		robot.mouseMove(last.x, last.y);
		if (cursorHider != null)
			cursorHider.setCursorHidden(true);
		if (mouseInfoSaver != null)
			mouseInfoSaver.saveMouseInfo();
	}

	private synchronized void moved(int x, int y) {
		int dx = x - last.x, dy = y - last.y;
		if (captured) {
			// the pointer put back where it is kept
			if (dx == 0 && dy == 0)
				return;
			Point point = listener.onPosition(x, y, dx, dy);
			if (point == null) {
				releaseCapture();
				return;
			}
			position = point;
			robot.mouseMove(last.x, last.y);
			return;
		}
		last = new Point(x, y);
		Point beyond = beyondEdge(x, y, dx, dy);
		Point point = beyond == null ? listener.onPosition(x, y, dx, dy)
				: listener.onPosition(beyond.x, beyond.y, beyond.x - x, beyond.y - y);
		if (point != null) {
			position = point;
			capture();
		}
	}

	/**
	 * The point just past the desktop's edge when the pointer moves against an edge that leads to
	 * a device, else null.
	 */
	private Point beyondEdge(int x, int y, int dx, int dy) {
		if (dx == 0 && dy == 0)
			return null;
		int[][] sides = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
		for (int[] side : sides) {
			Point beyond = new Point(x + side[0], y + side[1]);
			if (desktop.contains(beyond) || dx * side[0] + dy * side[1] < 0)
				continue;
			for (Rectangle config : configs)
				if (config.contains(beyond))
					return beyond;
		}
		return null;
	}

	public void nativeMouseMoved(NativeMouseEvent e) {
		moved(e.getX(), e.getY());
	}

	public void nativeMouseDragged(NativeMouseEvent e) {
		moved(e.getX(), e.getY());
	}

	public synchronized void nativeMousePressed(NativeMouseEvent e) {
		if (captured)
			listener.onButton(position.x, position.y, e.getButton(), true);
	}

	public synchronized void nativeMouseReleased(NativeMouseEvent e) {
		if (captured)
			listener.onButton(position.x, position.y, e.getButton(), false);
	}

	public synchronized void nativeMouseWheelMoved(NativeMouseWheelEvent e) {
		if (captured)
			listener.onScroll(position.x, position.y, e.getWheelRotation());
	}

	/**
	 * A press waits for the character its key types, which comes next if there is one.
	 */
	public synchronized void keyPressed(KeyEvent e) {
		if (!captured)
			return;
		flushKey();
		if (KeyMapper.keyCode(e.getKeyCode(), e.getModifiers()) != 0) {
			pendingKey = e.getKeyCode();
			pendingModifiers = e.getModifiers();
		}
	}

	public synchronized void keyTyped(KeyEvent e) {
		if (!captured)
			return;
		if (pendingKey >= 0) {
			listener.onKeyTyped(pendingKey, pendingModifiers, e.getKeyChar());
			pendingKey = -1;
		} else {
			listener.onText(String.valueOf(e.getKeyChar()), true);
		}
	}

	public synchronized void keyReleased(KeyEvent e) {
		if (!captured)
			return;
		flushKey();
		if (KeyMapper.keyCode(e.getKeyCode(), e.getModifiers()) != 0)
			listener.onKey(e.getKeyCode(), e.getModifiers());
	}

	private void flushKey() {
		if (pendingKey >= 0)
			listener.onKeyTyped(pendingKey, pendingModifiers, KeyEvent.CHAR_UNDEFINED);
		pendingKey = -1;
	}
}
