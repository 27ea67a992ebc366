/*
 * When run, copies the device's export folder to a local folder with adb pull, creating the local
 * folder first and logging success or failure.
 */
package unnamed;

import java.io.File;

/**
 * Pulls the device's export folder into a local folder.
 */
public final class DataExport implements Runnable {

	public static final String EXPORT_FOLDER = "/sdcard/export";

	private AdbProcess adb;
	private DeviceDescriptor device;
	private File local;

	public DataExport(AdbProcess adb, DeviceDescriptor device, File local) {
		this.adb = adb;
		this.device = device;
		this.local = local;
	}

	public void run() {
		// The result is ignored, so a folder that already exists does not stop the pull.
		local.mkdirs();
		if (adb.pull(device, EXPORT_FOLDER, local.getPath()))
			Log.log(this, "Exported " + device + " to " + local);
		else
			Log.log(this, "Export from " + device + " failed");
	}
}
