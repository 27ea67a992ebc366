package unnamed;

/**
 * Told when the desktop's screens change.
 */
public interface ConfigListener {
	void onConfigChanged();
}
