package unnamed;

import java.awt.Rectangle;

/**
 * A screen in the layout, in desktop coordinates.
 */
public abstract class Display {

	public Rectangle bounds;

	/**
	 * True for a local screen, which stands in the layout for the desktop itself.
	 */
	public abstract boolean isPlaceholder();

	public String toString() {
		return getClass().getSimpleName() + "[" + bounds.x + "," + bounds.y + " " + bounds.width + "x"
				+ bounds.height + "]";
	}
}
