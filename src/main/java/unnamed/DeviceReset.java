/*
 * Clears every key in the shared preference store's backing node, and logs instead of throwing
 * when the store cannot be cleared.
 */
package unnamed;

import java.util.prefs.BackingStoreException;

/**
 * -f: forgets every stored preference.
 */
public final class DeviceReset {

	public static void reset() {
		try {
			PreferenceStore.getInstance().prefs.clear();
			Log.log(DeviceReset.class, "Preferences cleared");
		} catch (BackingStoreException e) {
			Log.log(DeviceReset.class, "Could not clear preferences: " + e);
		}
	}
}
