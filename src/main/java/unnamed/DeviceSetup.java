package unnamed;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.List;

/**
 * Starts the clipboard and screen watchers, and puts devices' text on the clipboard.
 */
public final class DeviceSetup {

	/**
	 * Told by KeyMapper about devices and adb.
	 */
	public interface Listener {
		void onDeviceAttached(DeviceSession session, ScreenRectMessage screenRectMessage);

		void onConnectionChanged(int code, boolean connected, DeviceDescriptor current);

		/**
		 * 1 a device is unauthorized, 2 adb failed, 0 neither.
		 */
		void onDeviceStatus(int code);
	}

	public static void configure(DeviceController controller) {
		new TextSource().start();
		Thread screens = new Thread("ScreenWatcher") {
			public void run() {
				String last = Displays.get().list().toString();
				while (true) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						return;
					}
					List<Display> now = Displays.get().list();
					String screens = now.toString();
					if (!screens.equals(last)) {
						last = screens;
						Log.log(this, "Screens changed: " + last);
						EventBus.get().post(now);
					}
				}
			}
		};
		screens.setDaemon(true);
		screens.start();
	}

	/**
	 * Puts a device's text on the clipboard without sending it back.
	 */
	public static void handleText(String text) {
		TextSource.last = text;
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
	}
}
