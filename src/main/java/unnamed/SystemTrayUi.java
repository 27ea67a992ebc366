/*
 * Puts the tray icon with its disabled status item and Exit item into the system tray, and shows
 * status text and balloon messages through it.
 */
package unnamed;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.image.BufferedImage;

/**
 * A tray icon with a menu (status line, Exit) and balloon messages. The icon is a blank
 * placeholder.
 */
public final class SystemTrayUi implements TrayNotifier {

	private TrayIcon icon = new TrayIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB),
			Messages.get("PROGRAM_NAME_KEY"));
	private MenuItem status = new MenuItem();
	private MenuItem exit = new MenuItem(Messages.get("EXIT_KEY"));

	public SystemTrayUi() {
		PopupMenu menu = new PopupMenu();
		// The status item is disabled, so it serves only as a text line in the menu.
		status.setEnabled(false);
		menu.add(status);
		menu.add(exit);
		icon.setPopupMenu(menu);
		icon.setImageAutoSize(true);
	}

	public void setListener(UiListener listener) {
		// Each call adds another listener to Exit, so binding twice runs the action twice.
		exit.addActionListener(listener);
	}

	public void setStatus(int code) {
		// The count is appended to the label text, so a code of 2 shows the STATUS_KEY text
		// followed by "2".
		status.setLabel(Messages.get("STATUS_KEY") + code);
	}

	public void setIcon(int code) {
		// The code is ignored, and the image is always a blank 16 by 16 picture.
		icon.setImage(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
	}

	public void setVisible(boolean visible) {
		try {
			if (visible)
				SystemTray.getSystemTray().add(icon);
			else
				SystemTray.getSystemTray().remove(icon);
		} catch (AWTException e) {
			// If the tray cannot take the icon, the error is only logged and the program keeps
			// running without it.
			Log.log(this, "Could not show the tray icon: " + e);
		}
	}

	public void show(String title, String text) {
		icon.displayMessage(title, text, TrayIcon.MessageType.INFO);
	}
}
