/*
 * Runs the main program as a separate process to check what it remembers and prints about adb, and
 * runs a screen streamer with its mirror in the test's own process to check the mirror window.
 */
package com.obvivik.deskdockserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.Test;

import unnamed.DisplayDevice;
import unnamed.Environment;
import unnamed.ScreenMirror;
import unnamed.ScreenStreamer;

public class MainTest {

	/**
	 * Starts the program with its own preferences and a PATH without adb, and reads its output
	 * until a line holds text; the program is stopped a moment later.
	 */
	private static String run(String text, String... args) throws Exception {
		// The preference root points into target, so the adb path these runs remember stays out of
		// the user's real settings.
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Djava.util.prefs.userRoot=target/prefs-main", "-cp", System.getProperty("java.class.path"),
				Main.class.getName()));
		command.addAll(Arrays.asList(args));
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		// With only /usr/bin and /bin on PATH, no adb can be found there, so adb comes only from
		// the -a switch or the stored preference.
		builder.environment().put("PATH", "/usr/bin:/bin");
		Process process = builder.start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		StringBuilder output = new StringBuilder();
		// When no line holds the text, reading goes on until the stream ends, so the call returns
		// only after the program exits on its own.
		for (String line; (line = out.readLine()) != null && !line.contains(text);)
			output.append(line).append('\n');
		Thread.sleep(1000);
		process.destroy();
		process.waitFor();
		return output.toString();
	}

	@Test
	public void startRemembersAdbAndResetForgetsIt() throws Exception {
		File log = new File("target/main.log");
		log.delete();
		run("Using ADB from stubs/adb", "-f", "-h", "-w", "-a", "stubs/adb", "-l", log.getPath());
		// The -l switch makes the log file start with the line that Log.init writes.
		assertTrue(new String(Files.readAllBytes(log.toPath())).startsWith("[Log] Started"));
		// The second run passes no -a and still says adb is taken from the preferences, so the
		// first run stored the path.
		assertTrue(run("Using ADB from", "-h", "-w").contains("Using adb from prefs"));

		String output = run("never printed", "-f", "-h", "-w", "-d", "abc");
		assertTrue(output.contains("Could not parse switch delay"));
		// The output has to end with this line, so the program exits straight after finding no
		// adb.
		assertTrue(output.endsWith("No adb found\n"));
	}

	@Test
	public void mirrorShowsTheScreen() throws Exception {
		new ScreenStreamer(new DisplayDevice(Environment.getPrimary()), new ScreenMirror()).start();
		for (int i = 0; i < 50; i++) {
			for (Frame frame : Frame.getFrames())
				if ("Screens".equals(frame.getTitle()) && frame.isVisible()) {
					JLabel picture = (JLabel) ((JFrame) frame).getContentPane().getComponent(0);
					// A width of 320 shows that the mirror scaled the captured screen; the loop
					// waits at most 50 times 100 ms for the window to appear.
					assertEquals(320, picture.getIcon().getIconWidth());
					return;
				}
			Thread.sleep(100);
		}
		throw new AssertionError("no mirror");
	}
}
