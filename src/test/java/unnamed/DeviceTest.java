/*
 * Runs the program's parts through the Harness against stub devices and checks connecting, device
 * commands, clipboard sync, file fetching and relaying between devices. Each test waits on events,
 * log lines or files, because the monitor and the sessions work on their own threads.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

import unnamed.Harness.Device;

public class DeviceTest {

	/**
	 * The nanoTime suffix gives each test a fresh data folder, so files from an earlier test
	 * cannot satisfy a length check.
	 */
	private File data = new File("target/data-" + System.nanoTime());

	@After
	public void stop() throws Exception {
		// Waiting until the controller has no windows left keeps one test's devices out of the
		// next test.
		Harness.stopAll();
	}

	private static Callable<Boolean> seen(final String event) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return Harness.events.contains(event);
			}
		};
	}

	@Test
	public void devicesConnectAndDisconnectAndAnUnauthorizedOneIsReported() throws Exception {
		Device one = Harness.connect("D1", "Phone_One", "1080", "2400", "420");
		Harness.connect("D2", "Phone_Two", "720", "1280", "320");
		Harness.await(seen("connected Phone_Two"));
		// Harness.connect already waited for Phone_One's window, so its connected event is there
		// by now.
		assertTrue(Harness.events.contains("connected Phone_One"));
		// Once the process ends, the stub adb stops listing the device, so the monitor's next poll
		// drops it.
		one.process.destroy();
		Harness.await(seen("disconnected Phone_One"));
		// Built directly rather than through connect, because an unauthorized device never gets a
		// window to wait for.
		new Device("D3", "Locked", "720", "1280", "320", "--unauthorized");
		Harness.await(seen("status 1"));
	}

	@Test
	public void deviceCommandsRunAdb() throws Exception {
		final Device device = Harness.connect("C1", "Phone", "1080", "2400", "420");
		final File info = new File(device.storage(".."), "info");
		device.say("cmd 3 127.0.0.1");
		Harness.await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The device's info file sits one folder above its root, which is why
				// storage("..") is used.
				return new String(Files.readAllBytes(info.toPath())).contains("\"tcpip\": 5555")
						&& Harness.logged("[Wireless] Connected") > 0;
			}
		});
		device.say("cmd 4");
		Harness.await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return new String(Files.readAllBytes(info.toPath())).contains("\"tcpip\": null");
			}
		});

		Files.write(device.storage("sdcard/export/notes.txt").toPath(), "exported".getBytes());
		PreferenceStore.getInstance().put("PREF_KEY_DATA_PATH", data.getPath());
		device.say("cmd 5");
		final File pulled = new File(data, "export/notes.txt");
		Harness.await(new Callable<Boolean>() {
			public Boolean call() {
				// A length of 8 is the size of "exported", so the file was pulled from
				// sdcard/export into the data path.
				return pulled.length() == 8;
			}
		});

		// the service's strings are hidden and not decoded, so it cannot start; the device stays
		device.say("cmd 1");
		device.say("screen 2400 1080 400 1");
		Harness.await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Harness.logged("Could not start service") > 0 && Harness.controller().displayState.windows.get(0).orientation == 1;
			}
		});
		DeviceWindow window = Harness.controller().displayState.windows.get(0);
		// The screen message gives width 2400, height 1080, scale 400 and orientation 1, and the
		// window takes each of them.
		assertEquals(2400, window.size.width);
		assertEquals(1080, window.size.height);
		assertEquals(400, window.scale);
	}

	@Test
	public void clipboardTextGoesBothWaysWithoutEcho() throws Exception {
		Device device = Harness.connect("T1", "Phone", "1080", "2400", "420");
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("from desk"), null);
		device.expect("text 'from desk'");
		device.say("text from phone");
		Harness.await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "from phone".equals(Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
			}
		});
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("later"), null);
		// expect returns the first line holding "text ", so if "from phone" had been sent back to
		// the device, that line would come first and this check would fail.
		assertEquals("< text 'later'", device.expect("text "));
	}

	@Test
	public void deviceFilesAreFetchedOneAtATime() throws Exception {
		PreferenceStore.getInstance().put("PREF_KEY_DATA_PATH", data.getPath());
		Device device = Harness.connect("F1", "Phone", "1080", "2400", "420");
		Files.write(device.storage("a.txt").toPath(), "first".getBytes());
		new File(data, "a.txt").getParentFile().mkdirs();
		// A file named a.txt already sits in the data folder, so the fetched copy must go under a
		// new name.
		Files.write(new File(data, "a.txt").toPath(), "old".getBytes());
		device.say("offer missing.bin ../info a.txt");
		final File renamed = new File(data, "a-1.txt");
		Harness.await(new Callable<Boolean>() {
			public Boolean call() {
				// A length of 5 is the size of "first", so the device's a.txt was saved as a-1.txt
				// and "old" was left in place.
				return renamed.length() == 5;
			}
		});
		assertEquals(1, Harness.logged("F1 reported failure to supply F1/missing.bin"));
		assertFalse(new File(data, "missing.bin").exists());
		assertEquals(1, Harness.logged("Invalid file name ../info"));
		// The ../info name is rejected and nothing gets written into the data folder's parent.
		assertFalse(new File(data.getParentFile(), "info").exists());

		// a list whose count runs past its entries keeps the entries there are
		FileList one = new FileList();
		one.addEntry(new FileEntry("F1/b", "text/plain", "b", 1));
		byte[] list = new FileListMessage(one).encode();
		list[4] = 2;
		EnvelopeMessage offer = EnvelopeMessage.decode(new ByteReader(list));
		assertEquals(1, ((FileListMessage) offer.message).fileList.files.size());

		// a device that goes mid-transfer: the pipe is never written, so the transfer hangs
		new ProcessBuilder("mkfifo", device.storage("stuck.bin").getPath()).start().waitFor();
		device.say("offer stuck.bin");
		device.expect("file request from server to F1 for F1/stuck.bin");
		// The target file is created as soon as the request goes out, even though no data has
		// arrived yet.
		assertTrue(new File(data, "stuck.bin").exists());
		device.process.destroy();
		Harness.await(new Callable<Boolean>() {
			public Boolean call() {
				// When the device goes mid-transfer, the partly written file is deleted.
				return !new File(data, "stuck.bin").exists();
			}
		});
	}

	@Test
	public void requestsAndDataBetweenDevicesArePassedOn() throws Exception {
		Device owner = Harness.connect("R1", "Phone", "1080", "2400", "420");
		Device asker = Harness.connect("R2", "Tablet", "1600", "2560", "320");
		Files.write(owner.storage("shared.txt").toPath(), "shared".getBytes());
		asker.storage("received/shared.txt").delete();
		asker.say("request R1/shared.txt");
		owner.expect("file request from R2 to R1 for R1/shared.txt");
		// The reply holds all 6 bytes of "shared" in one chunk marked last, and the asker saves
		// them under received.
		asker.expect("file data from R2 to R1 for R1/shared.txt: 6 bytes last");
		assertArrayEquals("shared".getBytes(), Files.readAllBytes(asker.storage("received/shared.txt").toPath()));
	}
}
