/*
 * A local screen with its bounds; as a placeholder, it is left out of device configs.
 */
package unnamed;

import java.awt.Rectangle;

/**
 * A local screen.
 */
public final class DisplayDevice extends Display {

	public DisplayDevice(Rectangle bounds) {
		this.bounds = bounds;
	}

	public boolean isPlaceholder() {
		return true;
	}
}
