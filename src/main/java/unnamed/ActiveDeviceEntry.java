/*
 * Wraps a device window as a layout display, keeping the device serial read through the window's
 * session and descriptor.
 */
package unnamed;

import java.awt.Rectangle;

/**
 * A device's screen in the layout.
 */
public final class ActiveDeviceEntry extends Display {

	public DeviceWindow window;
	public String deviceId;

	public ActiveDeviceEntry(DeviceWindow window, Rectangle bounds) {
		this.window = window;
		this.deviceId = window.session.handle.descriptor.id;
		this.bounds = bounds;
	}

	public boolean isPlaceholder() {
		return false;
	}
}
