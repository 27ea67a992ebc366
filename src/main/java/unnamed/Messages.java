package unnamed;

import java.util.ResourceBundle;

/**
 * The texts the UI shows, from messages.properties.
 */
public final class Messages {

	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("messages");

	public static String get(String key) {
		return BUNDLE.getString(key);
	}
}
