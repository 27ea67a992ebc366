/*
 * Starts the shared controller once and wires it as Main does, but with the stub adb, a zero
 * switch delay and a notifier that records its calls in events. Device runs a stub device process
 * that the tests write lines to and whose output lines they wait for. await polls a condition, and
 * logged counts matches in the test log file, to observe work done on other threads.
 */
package unnamed;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The program's parts joined as Main joins them, and stand-in devices from stubs/.
 */
final class Harness {

	static final File LOG = new File("target/test.log");
	/**
	 * What the controller told its notifier: "connected MODEL", "disconnected MODEL", "status CODE".
	 */
	static final List<String> events = new CopyOnWriteArrayList<String>();
	static final List<Device> devices = new ArrayList<Device>();
	private static DeviceController controller;

	static synchronized DeviceController controller() {
		if (controller == null) {
			// The log is cleared and enabled before the controller exists, so logged counts every
			// line from this run and no line from earlier runs.
			LOG.delete();
			Log.enable(LOG.getPath());
			PreferenceStore.getInstance().put("PREF_KEY_SWITCH_DELAY", 0);
			controller = new DeviceController(new AdbProcess("stubs/adb"));
			// The notifier is set before the monitor starts, so the first poll's connect and
			// status events are recorded.
			controller.connectionNotifier = new DeviceController.ConnectionNotifier() {
				public void notifyConnectionChanged(int code, boolean connected, DeviceDescriptor current) {
					events.add((connected ? "connected " : "disconnected ") + current.name);
				}

				public void setStatusCode(int code) {
					events.add("status " + code);
				}
			};
			controller.inputDevice.start();
			DeviceSetup.configure(controller);
			controller.keyMapper.start();
			EventBus.get().register(controller);
		}
		return controller;
	}

	/**
	 * Starts a device and waits until the controller has it on screen.
	 */
	static Device connect(String serial, String... args) throws Exception {
		// The window count is read before the device starts; one more window means this device was
		// attached.
		final int count = controller().displayState.windows.size();
		Device device = new Device(serial, args);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return controller.displayState.windows.size() == count + 1;
			}
		});
		return device;
	}

	/**
	 * Stops every device and waits until the controller has let them go.
	 */
	static void stopAll() throws Exception {
		for (Device device : devices)
			device.process.destroy();
		devices.clear();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return controller.displayState.windows.isEmpty();
			}
		});
	}

	static void await(Callable<Boolean> condition) throws Exception {
		// The condition gets 100 tries 100 ms apart, about 10 seconds, before the test fails.
		for (int i = 0; i < 100; i++) {
			if (condition.call())
				return;
			Thread.sleep(100);
		}
		fail("timed out");
	}

	/**
	 * How many times the log holds text.
	 */
	static int logged(String text) throws IOException {
		// With a limit of -1, trailing empty parts are kept, so for example "ab ab" split on "ab"
		// gives three parts, which counts as 2.
		return new String(Files.readAllBytes(LOG.toPath()), "UTF-8").split(java.util.regex.Pattern.quote(text), -1).length - 1;
	}

	static final class Device {
		final String serial;
		final Process process;
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		private final Writer in;

		Device(String serial, String... args) throws IOException {
			this.serial = serial;
			List<String> command = new ArrayList<String>(Arrays.asList("stubs/device", serial));
			command.addAll(Arrays.asList(args));
			// Error output is merged into the same stream, so expect sees the stub's errors as
			// well.
			process = new ProcessBuilder(command).redirectErrorStream(true).start();
			in = new OutputStreamWriter(process.getOutputStream(), "UTF-8");
			final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
			// A reader thread moves every printed line into the queue, so output is never lost
			// while a test is busy elsewhere.
			new Thread() {
				public void run() {
					try {
						for (String line; (line = out.readLine()) != null;)
							lines.add(line);
					} catch (IOException e) {
						lines.add(e.toString());
					}
				}
			}.start();
			devices.add(this);
		}

		void say(String line) throws IOException {
			// Flushing right away lets the stub read the line while the test waits for its reply.
			in.write(line + "\n");
			in.flush();
		}

		/**
		 * Waits for a printed line that holds text, skipping the lines before it.
		 */
		String expect(String text) throws InterruptedException {
			// Each line gets up to 10 seconds to arrive; the lines skipped over are consumed, so a
			// later expect cannot see them.
			for (String line; (line = lines.poll(10, TimeUnit.SECONDS)) != null;)
				if (line.contains(text))
					return line;
			fail(serial + " never printed " + text);
			return null;
		}

		File storage(String name) {
			// The storage root is STUB_ADB_HOME/serial/root, so a name starting with "../" reaches
			// the device folder above it.
			return new File(System.getenv("STUB_ADB_HOME"), serial + "/root/" + name);
		}
	}
}
