package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The program's UI: a status line, messages, and the Exit action.
 */
public interface TrayNotifier {

	/**
	 * Acts on the UI's one menu action, Exit.
	 */
	class UiListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Log.log(this, "Exit");
			System.exit(0);
		}
	}

	void setListener(UiListener listener);

	/**
	 * The number of connected devices.
	 */
	void setStatus(int code);

	void setIcon(int code);

	void setVisible(boolean visible);

	default void setConnected(boolean connected) {
		setIcon(connected ? 1 : 0);
	}

	void show(String title, String text);

	/**
	 * Shows the adb status text for the code.
	 */
	default void showStatusCode(int code) {
		show(Messages.get("PROGRAM_NAME_KEY"), Messages.get("ADB_STATUS_" + code));
	}
}
