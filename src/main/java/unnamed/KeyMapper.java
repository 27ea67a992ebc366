package unnamed;

import java.awt.event.KeyEvent;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The device monitor: polls adb for devices, connects to the app on each new one and drops the
 * ones that go. It also maps desktop keys to Android key codes.
 */
public final class KeyMapper extends Thread {

	/**
	 * The port the app listens on, on the device.
	 */
	public static final int APP_PORT = 8181;

	/**
	 * AWT key codes and the Android key codes they map to, in pairs.
	 */
	private static final int[] KEYS = { KeyEvent.VK_ENTER, 66, KeyEvent.VK_BACK_SPACE, 67, KeyEvent.VK_TAB, 61,
			KeyEvent.VK_ESCAPE, 111, KeyEvent.VK_SPACE, 62, KeyEvent.VK_LEFT, 21, KeyEvent.VK_UP, 19,
			KeyEvent.VK_RIGHT, 22, KeyEvent.VK_DOWN, 20, KeyEvent.VK_DELETE, 112, KeyEvent.VK_HOME, 122,
			KeyEvent.VK_END, 123, KeyEvent.VK_PAGE_UP, 92, KeyEvent.VK_PAGE_DOWN, 93, KeyEvent.VK_SHIFT, 59,
			KeyEvent.VK_CONTROL, 113, KeyEvent.VK_ALT, 57, KeyEvent.VK_CAPS_LOCK, 115, KeyEvent.VK_INSERT, 124,
			KeyEvent.VK_COMMA, 55, KeyEvent.VK_PERIOD, 56, KeyEvent.VK_MINUS, 69, KeyEvent.VK_EQUALS, 70,
			KeyEvent.VK_SLASH, 76, KeyEvent.VK_BACK_SLASH, 73, KeyEvent.VK_SEMICOLON, 74, KeyEvent.VK_QUOTE, 75,
			KeyEvent.VK_OPEN_BRACKET, 71, KeyEvent.VK_CLOSE_BRACKET, 72, KeyEvent.VK_BACK_QUOTE, 68 };

	private AdbProcess adb;
	private DeviceSetup.Listener listener;
	private Map<String, DeviceSession> sessions = new ConcurrentHashMap<String, DeviceSession>();
	private Set<String> failed = new HashSet<String>();
	private int status = 0;

	public KeyMapper(AdbProcess adb) {
		super("KeyMapper");
		this.adb = adb;
	}

	public void setListener(DeviceSetup.Listener listener) {
		this.listener = listener;
	}

	public void run() {
		while (true) {
			poll();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * One look at `adb devices -l`.
	 */
	void poll() {
		String output = adb.devices();
		Map<String, String> found = new LinkedHashMap<String, String>();
		int code = output == null ? 2 : 0;
		for (String line : output == null ? new String[0] : output.split("\n")) {
			String[] parts = line.trim().split("\\s+");
			if (parts.length < 2 || line.startsWith("List of"))
				continue;
			if (parts[1].equals("unauthorized"))
				code = 1;
			if (!parts[1].equals("device"))
				continue;
			String model = parts[0];
			for (String part : parts)
				if (part.startsWith("model:"))
					model = part.substring(6);
			found.put(parts[0], model);
		}
		if (code != status) {
			status = code;
			listener.onDeviceStatus(code);
		}
		if (output == null)
			return;
		for (DeviceSession session : new ArrayList<DeviceSession>(sessions.values()))
			if (!found.containsKey(session.handle.descriptor.id) || session.handle.socket.isClosed())
				removeDevice(session);
		failed.retainAll(found.keySet());
		for (Map.Entry<String, String> device : found.entrySet())
			if (!sessions.containsKey(device.getKey()))
				connect(device.getKey(), device.getValue());
	}

	/**
	 * Forwards the app's port, connects, and reads the first frame: the device's screen.
	 */
	private void connect(String serial, String model) {
		try {
			Socket socket = new Socket(InetAddress.getLoopbackAddress(), adb.forward(serial, APP_PORT));
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] frame = new byte[in.readInt()];
			in.readFully(frame);
			ScreenRectMessage screen = (ScreenRectMessage) Packet.decode(frame);
			DeviceSession session = new DeviceSession(new DeviceDescriptor(serial, model), socket);
			sessions.put(serial, session);
			failed.remove(serial);
			Log.log(this, "Connected " + session.handle.descriptor);
			listener.onDeviceAttached(session, screen);
			listener.onConnectionChanged(sessions.size(), true, session.handle.descriptor);
		} catch (Exception e) {
			if (failed.add(serial))
				Log.log(this, "Could not connect to " + serial + ": " + e);
		}
	}

	/**
	 * Closes the session and tells the listeners, once.
	 */
	public void removeDevice(DeviceSession session) {
		if (!sessions.remove(session.handle.descriptor.id, session))
			return;
		try {
			session.handle.socket.close();
		} catch (Exception e) {
			Log.log(this, "Could not close: " + e);
		}
		Log.log(this, "Disconnected " + session.handle.descriptor);
		if (session.listener != null)
			session.listener.onDeviceDetached(session);
		listener.onConnectionChanged(sessions.size(), false, session.handle.descriptor);
	}

	public static void attach(DeviceInput input) {
		input.start();
	}

	/**
	 * A stand-in: the program's hidden strings are not decoded here, so this decodes nothing and
	 * gives an empty string.
	 */
	public static String decodeString(int[] codes) {
		return "";
	}

	/**
	 * The Android key code for an AWT key code; 0 (unknown) when it has none.
	 */
	public static int keyCode(int awtCode, int modifiers) {
		if (awtCode >= KeyEvent.VK_A && awtCode <= KeyEvent.VK_Z)
			return 29 + awtCode - KeyEvent.VK_A;
		if (awtCode >= KeyEvent.VK_0 && awtCode <= KeyEvent.VK_9)
			return 7 + awtCode - KeyEvent.VK_0;
		if (awtCode >= KeyEvent.VK_F1 && awtCode <= KeyEvent.VK_F12)
			return 131 + awtCode - KeyEvent.VK_F1;
		for (int i = 0; i < KEYS.length; i += 2)
			if (KEYS[i] == awtCode)
				return KEYS[i + 1];
		return 0;
	}

	/**
	 * A character a key can type: defined and not a control character.
	 */
	public static boolean isCharacter(char c) {
		return c != KeyEvent.CHAR_UNDEFINED && !Character.isISOControl(c);
	}

	/**
	 * The primary local screen.
	 */
	public static Display getFallbackDisplay() {
		return new DisplayDevice(Environment.getPrimary());
	}
}
