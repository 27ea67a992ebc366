package unnamed;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;

/**
 * Watches the clipboard and posts new text to EventBus.
 */
public final class TextSource extends Thread {

	public interface ProtocolListener {
		void onBroadcast(String message);
	}

	/**
	 * The text last seen on the clipboard or put there for a device; it is not posted again.
	 */
	static volatile String last = read();

	public TextSource() {
		super("TextSource");
		setDaemon(true);
	}

	public void run() {
		while (true) {
			String text = read();
			if (text != null && !text.equals(last)) {
				last = text;
				EventBus.get().post(text);
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static String read() {
		try {
			return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		} catch (Exception e) {
			return null;
		}
	}
}
