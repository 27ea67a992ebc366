/*
 * Starts the desktop server by running a fixed sequence from main. It installs a global crash
 * logger, parses command-line flags, and picks an adb executable. It then builds a tray or window
 * UI, registers the lifecycle listener, and wires a DeviceController to an AdbProcess. The static
 * fields hold the chosen adb process, UI, controller and flags, and the getters expose them to the
 * rest of the program. They stay null until main has run past the matching step.
 */
package com.obvivik.deskdockserver;

import java.awt.GraphicsEnvironment;
import java.awt.SystemTray;
import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import unnamed.AdbProcess;
import unnamed.Adb;
import unnamed.DeviceController;
import unnamed.DeviceReset;
import unnamed.DeviceSetup;
import unnamed.Display;
import unnamed.DisplayDevice;
import unnamed.Displays;
import unnamed.Environment;
import unnamed.EventBus;
import unnamed.Lifecycle;
import unnamed.Log;
import unnamed.Messages;
import unnamed.Platform;
import unnamed.PreferenceStore;
import unnamed.ScreenMirror;
import unnamed.ScreenStreamer;
import unnamed.SystemTrayUi;
import unnamed.TrayNotifier;
import unnamed.WindowUi;

public class Main {

	private static AdbProcess adb;
	/**
	 * Empty by default and changed only through setAdbPathArg, which returns the value it just
	 * stored.
	 */
	private static String adbPathArg = "";
	private static boolean helpFlag = false;
	/**
	 * Stays null unless -a gives a path or the stored preference names an existing file; while
	 * null, later steps search elsewhere for adb.
	 */
	private static String adbPath;
	private static TrayNotifier ui;
	private static DeviceController deviceBridge;

	public static String getAdbPathArg(){
		return adbPathArg;
	}

	public static String setAdbPathArg(String arg){
		Main.adbPathArg = arg;
		return Main.adbPathArg;
	}

	// main method
	public static void main(String[] args) {
		
		// Installed before anything else so that an exception escaping any thread without its own
		// handler is printed and logged, including the display thread started by -m.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public final void uncaughtException(final Thread t, final Throwable e) {
				e.printStackTrace();
				Log.log(this, "Uncaught Exception in Thread " + t.getName() + ": " + e + "\n" + e.getMessage());
			}
		});

		// Parse arguments
		String prev = "";
		boolean window = false;
		// Flags act in argument order: -f resets at once during parsing, and -m starts its thread
		// on the spot, once per occurrence.
		for(String arg: args){
			if(arg.equals("-h")) helpFlag = true;
			if(arg.equals("-w")) window = true;
			if(arg.equals("-f")) DeviceReset.reset();
			// The display thread runs alongside the rest of startup and starts one ScreenStreamer
			// per listed display, all sharing one ScreenMirror; each Display must be a
			// DisplayDevice, or the cast throws inside that thread.
			if(arg.equals("-m")) {
				ScreenMirror screenMirror = new ScreenMirror();
				new Thread(new Runnable() {
					@Override
					public void run() {
						List<Display> devices = Displays.get().list();

						Log.log(this, "Screens: " + devices);
						Log.log(this, "Primary: " + Environment.getPrimary());
						Log.log(this, "Resolution: " + Displays.get().getResolution());
						Log.log(this, "Virtual Desktop: " + Environment.getVirtualDesktop());
						Log.log(this, "Total Bounds: " + Environment.getTotalBounds());

						for(Display device: devices) {
							ScreenStreamer streamer = new ScreenStreamer((DisplayDevice) device, screenMirror);
							streamer.start();
						}
					}
				}).start();
			}
			// Because prev holds the argument before this one, -a, -l and -d read the following
			// argument as their value; for example "-d 500" stores 500 as the switch delay, while
			// a non-number is only logged.
			if(prev.equals("-a")) adbPath = arg;
			if(prev.equals("-l")) Log.enable(arg);
			if(prev.equals("-d"))
				try {
					PreferenceStore.getInstance().put("PREF_KEY_SWITCH_DELAY", Integer.parseInt(arg));
				} catch(Exception ex){
					Log.log(Main.class, "Could not parse switch delay: " + ex);
				}
			prev = arg;
		}

		Log.init();
		String prefAdbPath = PreferenceStore.getInstance().get("PREF_KEY_ADB_PATH");
		// A path given with -a always wins; the stored preference is used only when no -a was
		// given and the file it names exists.
		if(Main.adbPath == null && prefAdbPath.length() > 0
				&& new File(prefAdbPath).exists()){
			adbPath = PreferenceStore.getInstance().get("PREF_KEY_ADB_PATH");
			Log.log(Main.class, "Using adb from prefs");
		}

		Adb.init();

		// For Debugging
		if(Environment.isDebug()) Log.log(Main.class, "Debugging enabled");

		// set Look & Feel
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}

		// default to the system tray UI if SystemTray is supported
		if (!window && SystemTray.isSupported()) {
			ui = new SystemTrayUi();
		} else if ((!GraphicsEnvironment.isHeadless() && GraphicsEnvironment.getLocalGraphicsEnvironment() != null &&  GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice() != null)){
			ui = new WindowUi();
		} else {
			Log.log("Error", "It seems like your system does not support GUIs. Throwing exception now.");
			throw new UnsupportedOperationException("OS not supported");
		}

		// add the listener to the UI and set the status and icon
		ui.setListener(new TrayNotifier.UiListener());
		ui.setStatus(0);
		ui.setIcon(0);
		// With -h the UI is created and wired but stays hidden.
		if(!helpFlag)
			ui.setVisible(true);

		Lifecycle.register(new Lifecycle.LifecycleListener());

		File adbFile = Platform.getFolder();
		// A null platform folder means this OS is unsupported, so a dialog is shown and the
		// process exits before the folder is used in the adb lookup below.
		if(adbFile == null){
			Log.log(Main.class, "Could not get platform folder for " + System.getProperty("os.name"));
			JOptionPane.showMessageDialog(new JFrame(), Messages.get("OS_NOT_SUPPORTED_KEY"));
			System.exit(-1);
		}

		String adbSystemPath = Environment.findAdbPath();

		String adbFileName;

		// Lookup order: the -a or preference path, then the path found by Environment.findAdbPath,
		// then the adb binary inside the platform folder if both exist; null from all three exits
		// the process.
		adbFileName = Main.adbPath != null ? Main.adbPath : adbSystemPath != null ? adbSystemPath :
				(adbFile.exists() && new File(adbFile, Environment.getAdbName()).exists() ?
						new File(adbFile, Environment.getAdbName()).getPath() : null);

		if(adbFileName == null) {
			Log.log(Main.class, "No adb found");
			System.exit(-1);
		}
		else
			Log.log(Main.class, "Using ADB from " + adbFileName);

		Adb.setPath(adbFileName);
		adb = new AdbProcess(adbFileName);

		// The controller is built on the same adb process that is stored for getAdb; its input
		// device starts before DeviceSetup.configure runs and its key mapper starts after.
		deviceBridge = new DeviceController(adb);
		deviceBridge.connectionNotifier = new DeviceController.ConnectionNotifier();

		// input and keyboard mapper
		deviceBridge.inputDevice.start();
		DeviceSetup.configure(deviceBridge);
		deviceBridge.keyMapper.start();

		// Registered on the event bus last, once the controller is fully set up.
		EventBus.get().register(deviceBridge);
	}

	public static AdbProcess getAdb(){
		return Main.adb;
	}

	public static boolean isHelp() {
		return helpFlag;
	}

	public static DeviceController getDeviceBridge() {
		return deviceBridge;
	}

	public static TrayNotifier getUi() {
		return ui;
	}

}
