/*
 * Settings are read and written through one shared instance backed by the user preference node for
 * this package, and every put tells the registered listeners which key changed.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

/**
 * The program's stored settings, kept with java.util.prefs.
 */
public final class PreferenceStore {

	public interface Listener {
		void onPreferenceChanged(String key);
	}

	private static PreferenceStore instance;

	public Preferences prefs = Preferences.userNodeForPackage(PreferenceStore.class);
	private List<Listener> listeners = new ArrayList<Listener>();

	public static synchronized PreferenceStore getInstance() {
		if (instance == null)
			instance = new PreferenceStore();
		return instance;
	}

	/**
	 * "" when unset; the data path defaults to a folder in the user's home.
	 */
	public String get(String key) {
		// For example, with the home folder "/home/u", an unset data path reads as
		// "/home/u/DeskDockServer"; any other unset key reads as "".
		String fallback = "PREF_KEY_DATA_PATH".equals(key)
				? System.getProperty("user.home") + File.separator + "DeskDockServer" : "";
		return prefs.get(key, fallback);
	}

	public void put(String key, int value) {
		put(key, Integer.toString(value));
	}

	public void put(String key, String value) {
		prefs.put(key, value);
		// Listeners are walked over a copy, so one that adds a listener while being notified does
		// not break the loop.
		for (Listener listener : new ArrayList<Listener>(listeners))
			listener.onPreferenceChanged(key);
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}
}
