/*
 * Reads the current local screens afresh on every call and caches nothing, so get returns a new
 * instance each time.
 */
package unnamed;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

/**
 * The local screens, as they are now.
 */
public final class Displays {

	public static Displays get() {
		return new Displays();
	}

	public List<Display> list() {
		List<Display> list = new ArrayList<Display>();
		// One entry per screen device, in the order the graphics environment reports them, using
		// each device's default configuration bounds.
		for (GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices())
			list.add(new DisplayDevice(device.getDefaultConfiguration().getBounds()));
		return list;
	}

	/**
	 * The screens' dpi.
	 */
	public int getResolution() {
		return Toolkit.getDefaultToolkit().getScreenResolution();
	}
}
