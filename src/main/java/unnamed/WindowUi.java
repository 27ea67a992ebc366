package unnamed;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * A small window with a status line, the last message and Exit, for desktops without a tray. The
 * icon is a blank placeholder.
 */
public final class WindowUi implements TrayNotifier {

	private JFrame frame = new JFrame(Messages.get("PROGRAM_NAME_KEY"));
	private JLabel status = new JLabel();
	private JLabel message = new JLabel(" ");
	private JButton exit = new JButton(Messages.get("EXIT_KEY"));

	public WindowUi() {
		frame.add(status, BorderLayout.NORTH);
		frame.add(message, BorderLayout.CENTER);
		frame.add(exit, BorderLayout.SOUTH);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(360, 120);
	}

	public void setListener(UiListener listener) {
		exit.addActionListener(listener);
	}

	public void setStatus(int code) {
		status.setText(Messages.get("STATUS_KEY") + code);
	}

	public void setIcon(int code) {
		frame.setIconImage(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
	}

	public void setVisible(boolean visible) {
		frame.setVisible(visible);
	}

	public void show(String title, String text) {
		message.setText(text);
	}
}
