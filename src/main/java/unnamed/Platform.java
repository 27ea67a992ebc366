package unnamed;

import java.io.File;

import com.obvivik.deskdockserver.Main;

/**
 * The operating system, and the folder beside the jar that holds the bundled adb and libraries.
 */
public final class Platform {

	private static final String OS = System.getProperty("os.name").toLowerCase();

	public static boolean isWindows() {
		return OS.startsWith("windows");
	}

	public static boolean isMac() {
		return OS.startsWith("mac");
	}

	public static boolean is64Bit() {
		return System.getProperty("os.arch").contains("64");
	}

	/**
	 * null for an operating system the program does not know.
	 */
	public static File getFolder() {
		String name = isWindows() ? "windows" : isMac() ? "macos" : OS.startsWith("linux") ? "linux" : null;
		if (name == null)
			return null;
		File jar = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().getPath());
		return new File(jar.getParentFile(), name);
	}
}
