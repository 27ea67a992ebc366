/*
 * Drives the controller end to end: a Robot moves the real pointer and presses buttons and keys,
 * while simulated devices from Harness record each line the controller sends them, such as "< move
 * x,y". Each test connects one or two devices and steers the pointer onto a device, either across
 * the right desktop edge or by the switch shortcut. It then asserts the exact messages, with
 * desktop motion doubled into device pixels. A return to the desktop is checked by waiting for
 * both the real pointer position and an empty displayState.current. stop resets the two
 * preferences the tests change, then stops every harness.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.TransferHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.Harness.Device;

/**
 * Moves the real pointer with a Robot; the devices' dpi is twice the screens', so a desktop pixel
 * is two device pixels.
 */
public class InputTest {

	private Robot robot;
	private DeviceController controller;
	/**
	 * Twice the screen resolution, so one desktop pixel becomes two device pixels in every
	 * asserted coordinate.
	 */
	private String dpi = Integer.toString(2 * Toolkit.getDefaultToolkit().getScreenResolution());
	private Rectangle desktop = Environment.getTotalBounds();
	private Rectangle primary = Environment.getPrimary();
	/**
	 * Rightmost pixel column of the whole multi-screen desktop, where the pointer crosses onto a
	 * device.
	 */
	private int edge = desktop.x + desktop.width - 1;
	private Point center = new Point((int) primary.getCenterX(), (int) primary.getCenterY());

	@Before
	public void start() throws Exception {
		robot = new Robot();
		// Spaces each Robot event 100 ms apart, so the controller sees them as separate steps.
		robot.setAutoDelay(100);
		controller = Harness.controller();
	}

	@After
	public void stop() throws Exception {
		PreferenceStore.getInstance().put("PREF_KEY_SWITCH_DELAY", 0);
		PreferenceStore.getInstance().put("PREF_KEY_SWITCH_SHORTCUT", "");
		Harness.stopAll();
	}

	/**
	 * Starts 20 pixels inside the edge, so the pointer reaches the edge by moving rather than by
	 * appearing there.
	 */
	private void enter(Device device, int y) throws Exception {
		robot.mouseMove(edge - 20, y);
		robot.mouseMove(edge, y);
		device.expect("focus on");
	}

	/**
	 * Polls until the real pointer sits exactly at point and no device holds focus.
	 */
	private void awaitPointer(final Point point) throws Exception {
		Harness.await(new Callable<Boolean>() {
			public Boolean call() {
				return MouseInfo.getPointerInfo().getLocation().equals(point) && controller.displayState.current == null;
			}
		});
	}

	/**
	 * Presses every code in order before releasing any, so the codes act as one chord.
	 */
	private void keys(int... codes) {
		for (int code : codes)
			robot.keyPress(code);
		for (int code : codes)
			robot.keyRelease(code);
	}

	@Test
	public void pointerMovesOntoTheDeviceAfterTheDelayAndBack() throws Exception {
		Device device = Harness.connect("M1", "Phone", "1000", "1400", dpi);
		PreferenceStore.getInstance().put("PREF_KEY_SWITCH_DELAY", 800);
		robot.mouseMove(edge - 20, 200);
		robot.mouseMove(edge, 200);
		// With an 800 ms switch delay, 300 ms at the edge is too short, so no device is current
		// yet.
		robot.delay(300);
		assertNull(controller.displayState.current);
		robot.delay(600);
		// After about 900 ms the delay has passed and this move hands over focus; y 201 doubles to
		// 402, and x starts at 0.
		robot.mouseMove(edge, 201);
		device.expect("focus on");
		assertEquals("< move 0,402", device.expect("move"));
		robot.mouseMove(center.x + 10, center.y + 5);
		// Motion is measured from the primary center: the offset 10,5 doubles to 20,10, which is
		// added to 0,402.
		assertEquals("< move 20,412", device.expect("move"));
		// Fifty pixels left of center drives x below 0, so focus leaves the device and the pointer
		// returns to where it entered.
		robot.mouseMove(center.x - 50, center.y);
		device.expect("focus off");
		awaitPointer(new Point(edge, 201));
	}

	@Test
	public void buttonsWheelAndKeysReachTheDevice() throws Exception {
		Device device = Harness.connect("K1", "Phone", "1000", "1400", dpi);
		enter(device, 300);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// The click lands where the pointer entered: y 300 doubled is 600.
		assertEquals("< button 1 down at 0,600", device.expect("button"));
		assertEquals("< button 1 up at 0,600", device.expect("button"));
		robot.mouseWheel(1);
		assertEquals("< scroll 1 at 0,600", device.expect("scroll"));
		keys(KeyEvent.VK_A);
		assertEquals("< key 29 down char 'a'", device.expect("key"));
		assertEquals("< key 29 up char None", device.expect("key"));
		keys(KeyEvent.VK_LEFT);
		assertEquals("< key 21 down char None", device.expect("key"));
		((DefaultRemoteInput) controller.inputDevice).keyTyped(new KeyEvent(new JLabel(), KeyEvent.KEY_TYPED, 0, 0,
				KeyEvent.VK_UNDEFINED, '\u00e9'));
		assertEquals("< text input '\u00e9' final", device.expect("text input"));
	}

	@Test
	public void shortcutCyclesDevicesAndBackToTheDesktop() throws Exception {
		Device first = Harness.connect("S1", "Phone", "1000", "1400", dpi);
		Device second = Harness.connect("S2", "Tablet", "1200", "1600", dpi);
		robot.mouseMove(center.x, center.y);
		// With no device current, the shortcut focuses the first connected device.
		keys(KeyEvent.VK_CONTROL, KeyEvent.VK_SHIFT, KeyEvent.VK_F10);
		first.expect("focus on");
		robot.mouseMove(center.x + 1, center.y);
		// Focus starts at the device center 500,700, and one desktop pixel to the right adds 2.
		assertEquals("< move 502,700", first.expect("move"));
		keys(KeyEvent.VK_CONTROL, KeyEvent.VK_SHIFT, KeyEvent.VK_F10);
		first.expect("focus off");
		second.expect("focus on");
		// A press after the last device returns to the desktop, with the pointer back at the
		// center.
		keys(KeyEvent.VK_CONTROL, KeyEvent.VK_SHIFT, KeyEvent.VK_F10);
		second.expect("focus off");
		awaitPointer(center);

		// After the stored shortcut is replaced, Ctrl+F9 alone switches devices.
		PreferenceStore.getInstance().put("PREF_KEY_SWITCH_SHORTCUT", "67+29");
		keys(KeyEvent.VK_CONTROL, KeyEvent.VK_F9);
		first.expect("focus on");
	}

	@Test
	public void layoutChangesReturnThePointerToTheDesktop() throws Exception {
		Device device = Harness.connect("L1", "Phone", "1000", "1400", dpi);
		enter(device, 100);
		// A 1400-wide screen at doubled dpi is 700 desktop pixels wide, and the layout change ends
		// focus.
		device.say("screen 1400 1000 " + dpi + " 1");
		device.expect("focus off");
		awaitPointer(new Point(edge, 100));
		assertEquals(700, controller.displayState.getConfigs().get(0).width);

		enter(device, 110);
		// Reposting the current display list also counts as a layout change.
		EventBus.get().post(Displays.get().list());
		device.expect("focus off");
		awaitPointer(new Point(edge, 110));

		enter(device, 120);
		// Killing the device process still brings the pointer back.
		device.process.destroy();
		awaitPointer(new Point(edge, 120));
	}

	@Test
	public void droppedFilesAreOfferedAndSentOnceAfterAClick() throws Exception {
		final File file = new File("target/dropped.txt");
		Files.write(file.toPath(), "dropped".getBytes());
		TransferHandler.TransferSupport drop = new TransferHandler.TransferSupport(new JLabel(), new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return flavor.equals(DataFlavor.javaFileListFlavor);
			}

			public Object getTransferData(DataFlavor flavor) {
				return Arrays.asList(file);
			}
		});
		String id = "server/" + file.getAbsolutePath();
		Device device = Harness.connect("P1", "Phone", "1000", "1400", dpi);
		// Removes any earlier copy, so the final read proves that this run transferred the file.
		device.storage("received/dropped.txt").delete();
		assertTrue(((DefaultRemoteInput) controller.inputDevice).dropHandler.importData(drop));
		enter(device, 300);
		// The offer lists the file by id with its type, name and size; "dropped" is 7 bytes.
		assertEquals("< file list: " + id + " (text/plain, dropped.txt, 7 bytes)", device.expect("file list"));
		// Escape drops the offer: the click grants nothing
		keys(KeyEvent.VK_ESCAPE);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		device.say("request " + id);
		awaitLogged("P1 does not have access to " + id, 1);

		assertTrue(((DefaultRemoteInput) controller.inputDevice).dropHandler.importData(drop));
		device.expect("file list");
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		device.say("request " + id);
		device.expect("file data from server to P1 for " + id + ": 7 bytes last");
		device.say("request " + id);
		// The granted access was spent by the single request, so a repeat is denied.
		awaitLogged("P1 does not have access to " + id, 2);
		// A path that was never offered is denied.
		device.say("request server//etc/hostname");
		awaitLogged("P1 does not have access to server//etc/hostname", 1);
		assertEquals("dropped", new String(Files.readAllBytes(device.storage("received/dropped.txt").toPath())));
	}

	/**
	 * Waits for an exact count, so each call can tell a new denial from an earlier one.
	 */
	private void awaitLogged(final String text, final int times) throws Exception {
		Harness.await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Harness.logged(text) == times;
			}
		});
	}
}
