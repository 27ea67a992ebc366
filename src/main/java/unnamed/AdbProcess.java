/*
 * Runs the adb executable at path with the given arguments, merges stderr into stdout and reads
 * all output as UTF-8 before waiting for the exit code. The public helpers build argument lists
 * for shell commands, tcpip/usb switching, connect, device listing, port forwarding and pulls.
 * Some of them go through a private overload that can log the command and the output. A nonzero
 * exit, an I/O error or an interrupt gives null, which callers turn into false or ignore.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the adb program.
 */
public final class AdbProcess {

	public String path;

	public AdbProcess(String path) {
		this.path = path;
	}

	/**
	 * adb's output, or null when it could not run or failed.
	 */
	public String run(String... args) {
		List<String> command = new ArrayList<String>();
		command.add(path);
		command.addAll(Arrays.asList(args));
		try {
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			InputStream in = process.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			// Reading to end of stream before waitFor keeps the child from blocking on a full
			// output pipe; read returns -1 at end of stream.
			while ((read = in.read(buffer)) > 0)
				out.write(buffer, 0, read);
			String output = new String(out.toByteArray(), StandardCharsets.UTF_8);
			return process.waitFor() == 0 ? output : null;
		} catch (IOException | InterruptedException e) {
			Log.log(this, "Could not run " + command + ": " + e);
			return null;
		}
	}

	private String run(boolean logCommand, boolean logOutput, String... args) {
		if (logCommand)
			Log.log(this, "adb " + String.join(" ", args));
		String output = run(args);
		if (logOutput)
			Log.log(this, output == null ? "failed" : output.trim());
		return output;
	}

	public String queryShell(DeviceDescriptor device, String command) {
		return run("-s", device.id, "shell", command);
	}

	public void runShell(DeviceDescriptor device, String command, boolean logCommand, boolean logOutput) {
		run(logCommand, logOutput, "-s", device.id, "shell", command);
	}

	/**
	 * Puts adbd on the device in TCP mode on port, or back to USB.
	 */
	public void setTcpip(DeviceDescriptor device, boolean tcp, int port, boolean logCommand, boolean logOutput) {
		if (tcp)
			run(logCommand, logOutput, "-s", device.id, "tcpip", Integer.toString(port));
		else
			run(logCommand, logOutput, "-s", device.id, "usb");
	}

	public boolean connectTcp(String ip, int port, boolean logCommand, boolean logOutput) {
		String output = run(logCommand, logOutput, "connect", ip + ":" + port);
		// Success needs both a zero exit and the phrase in the output; a null output gives false.
		return output != null && output.contains("connected to");
	}

	public String devices() {
		return run("devices", "-l");
	}

	/**
	 * Forwards a free local port to the device's port and returns it.
	 */
	public int forward(String serial, int port) {
		// Asking for tcp:0 lets adb choose the local port. A failed run gives null, and trim then
		// throws NullPointerException; output that is not a number makes parseInt throw.
		return Integer.parseInt(run("-s", serial, "forward", "tcp:0", "tcp:" + port).trim());
	}

	public void removeForwards() {
		run("forward", "--remove-all");
	}

	public boolean pull(DeviceDescriptor device, String remote, String local) {
		return run(true, true, "-s", device.id, "pull", remote, local) != null;
	}
}
