package unnamed;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

/**
 * Prints "[tag] text" lines, and appends them to a file once enable is called.
 */
public final class Log {

	private static Writer file;

	/**
	 * The tag is a String, or the simple name of a class or of an object's class.
	 */
	public static synchronized void log(Object tag, String text) {
		String name = tag instanceof String ? (String) tag
				: (tag instanceof Class ? (Class<?>) tag : tag.getClass()).getSimpleName();
		String line = "[" + name + "] " + text;
		System.out.println(line);
		if (file != null) {
			try {
				file.write(line + System.lineSeparator());
				file.flush();
			} catch (IOException e) {
				System.err.println("Could not write log: " + e);
			}
		}
	}

	public static synchronized void enable(String path) {
		try {
			file = new FileWriter(path, true);
		} catch (IOException e) {
			System.err.println("Could not open log " + path + ": " + e);
		}
	}

	public static void init() {
		log(Log.class, "Started " + new Date() + " on " + System.getProperty("os.name") + " "
				+ System.getProperty("os.arch") + ", Java " + System.getProperty("java.version"));
	}
}
