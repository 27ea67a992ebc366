/*
 * Shows one label per display in a single window, swapping in a new picture on each call.
 */
package unnamed;

import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * A window with the latest picture of each screen.
 */
public final class ScreenMirror {

	private JFrame frame = new JFrame("Screens");
	private Map<DisplayDevice, JLabel> pictures = new HashMap<DisplayDevice, JLabel>();

	public ScreenMirror() {
		frame.setLayout(new FlowLayout());
	}

	public synchronized void show(DisplayDevice display, BufferedImage image) {
		JLabel picture = pictures.get(display);
		if (picture == null) {
			picture = new JLabel();
			pictures.put(display, picture);
			frame.add(picture);
		}
		// The picture is scaled to 320 pixels wide, and the height of -1 keeps its aspect ratio;
		// pack then resizes the window to fit the labels.
		picture.setIcon(new ImageIcon(image.getScaledInstance(320, -1, Image.SCALE_FAST)));
		frame.pack();
		frame.setVisible(true);
	}
}
