package unnamed;

import java.awt.Dimension;

/**
 * A device's screen: its size in pixels, its dpi (scale) and orientation.
 */
public final class DeviceWindow {

	public DeviceSession session;
	public Dimension size;
	public int scale, orientation;

	public DeviceWindow(DeviceSession session, Dimension size, int scale, int orientation) {
		this.session = session;
		this.size = size;
		this.scale = scale;
		this.orientation = orientation;
	}
}
