package unnamed;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * The layout: the local screens, then one entry per device placed right of the desktop, and
 * the display that holds the pointer.
 */
public final class DisplayState {

	public List<DeviceWindow> windows = new ArrayList<DeviceWindow>();
	public List<Display> displays = new ArrayList<Display>();
	/**
	 * The device that holds the pointer, or null while the desktop does.
	 */
	public Display current;
	/**
	 * Set, the next point is taken as given rather than as a move of the device pointer.
	 */
	public boolean ignoreEvents;
	public DeviceController controller;

	private Point pointer;
	private Display pushTarget;
	private long pushStart;

	public DisplayState(DeviceController controller) {
		this.controller = controller;
	}

	/**
	 * Rebuilds the layout; a device's entry is its pixels times the screens' dpi over its own.
	 */
	public void update() {
		List<Display> list = Displays.get().list();
		Rectangle total = Environment.getTotalBounds();
		int resolution = Displays.get().getResolution();
		int x = total.x + total.width;
		Display active = null;
		for (DeviceWindow window : windows) {
			ActiveDeviceEntry entry = new ActiveDeviceEntry(window, new Rectangle(x, total.y,
					window.size.width * resolution / window.scale, window.size.height * resolution / window.scale));
			x += entry.bounds.width;
			if (getActive() != null && getActive().window == window)
				active = entry;
			list.add(entry);
		}
		current = active;
		displays = list;
	}

	public List<Rectangle> getConfigs() {
		List<Rectangle> configs = new ArrayList<Rectangle>();
		for (Display display : displays)
			if (!display.isPlaceholder())
				configs.add(display.bounds);
		return configs;
	}

	public DeviceWindow findWindow(DeviceSession session) {
		for (DeviceWindow window : windows)
			if (window.session == session)
				return window;
		return null;
	}

	public ActiveDeviceEntry getActive() {
		return current instanceof ActiveDeviceEntry ? (ActiveDeviceEntry) current : null;
	}

	/**
	 * Where the pointer is: the device pointer moved by (dx, dy) while a device holds it, else (x,
	 * y). A push onto a device switches to it once it has lasted PREF_KEY_SWITCH_DELAY ms; a jump
	 * (no delta) switches at once. Null while the pointer is on the desktop.
	 */
	public Point locate(int x, int y, int dx, int dy) {
		Point point = current == null || ignoreEvents ? new Point(x, y) : new Point(pointer.x + dx, pointer.y + dy);
		Display target = current;
		for (Display display : displays) {
			if (display.bounds.contains(point)) {
				target = display;
				break;
			}
		}
		if (target == null || target.isPlaceholder()) {
			pushTarget = null;
			if (current != null) {
				Display previous = current;
				current = null;
				controller.onTransferSwitched(previous, target);
			}
			return null;
		}
		if (target == current) {
			pushTarget = null;
		} else {
			long now = System.currentTimeMillis();
			if (target != pushTarget) {
				pushTarget = target;
				pushStart = now;
			}
			if ((dx != 0 || dy != 0) && now - pushStart < delay()) {
				if (current == null)
					return null;
				target = current;
			} else {
				Display previous = current;
				current = target;
				pushTarget = null;
				ignoreEvents = false;
				controller.onTransferSwitched(previous, target);
			}
		}
		Rectangle b = target.bounds;
		pointer = new Point(Math.max(b.x, Math.min(point.x, b.x + b.width - 1)),
				Math.max(b.y, Math.min(point.y, b.y + b.height - 1)));
		return pointer;
	}

	private static int delay() {
		String delay = PreferenceStore.getInstance().get("PREF_KEY_SWITCH_DELAY");
		return delay.length() == 0 ? 0 : Integer.parseInt(delay);
	}
}
