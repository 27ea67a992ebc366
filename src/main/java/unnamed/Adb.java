package unnamed;

import java.io.File;

/**
 * The stored adb path, read by Main at the next start.
 */
public final class Adb {

	/**
	 * Forgets a stored adb path that no longer exists.
	 */
	public static void init() {
		String path = PreferenceStore.getInstance().get("PREF_KEY_ADB_PATH");
		if (path.length() > 0 && !new File(path).exists()) {
			Log.log(Adb.class, "Stored adb " + path + " is gone");
			PreferenceStore.getInstance().put("PREF_KEY_ADB_PATH", "");
		}
	}

	public static void setPath(String path) {
		PreferenceStore.getInstance().put("PREF_KEY_ADB_PATH", new File(path).getAbsolutePath());
	}
}
