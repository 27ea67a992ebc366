package unnamed;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;

/**
 * Facts about this machine: debugging, adb on the PATH, and the screens' geometry.
 */
public final class Environment {

	/**
	 * Started with -Ddebug=true.
	 */
	public static boolean isDebug() {
		return Boolean.getBoolean("debug");
	}

	public static String getAdbName() {
		return Platform.isWindows() ? "adb.exe" : "adb";
	}

	/**
	 * adb on the PATH, or null.
	 */
	public static String findAdbPath() {
		String path = System.getenv("PATH");
		if (path == null)
			return null;
		for (String folder : path.split(File.pathSeparator)) {
			File adb = new File(folder, getAdbName());
			if (adb.isFile() && adb.canExecute())
				return adb.getPath();
		}
		return null;
	}

	public static Rectangle getPrimary() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration()
				.getBounds();
	}

	/**
	 * The screen size the toolkit reports.
	 */
	public static Rectangle getVirtualDesktop() {
		return new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
	}

	/**
	 * The union of all screens.
	 */
	public static Rectangle getTotalBounds() {
		Rectangle total = null;
		for (Display display : Displays.get().list())
			total = total == null ? display.bounds : total.union(display.bounds);
		return total;
	}
}
