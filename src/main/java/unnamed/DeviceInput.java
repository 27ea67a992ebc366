package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads a device's frames and hands each packet to config's listener. It closes the socket when
 * the device goes, and KeyMapper then drops the session.
 */
public final class DeviceInput extends Thread {

	public DeviceSession config;
	private DeviceSession.Handle handle;

	public DeviceInput(DeviceSession.Handle handle) {
		super("DeviceInput " + handle.descriptor.id);
		this.handle = handle;
		setDaemon(true);
	}

	public void run() {
		try {
			DataInputStream in = new DataInputStream(handle.socket.getInputStream());
			while (true) {
				byte[] frame = new byte[in.readInt()];
				in.readFully(frame);
				Packet packet = Packet.decode(frame);
				if (packet != null)
					config.listener.onDeviceMessage(config, packet);
				else
					Log.log(this, "Unknown packet from " + handle.descriptor);
			}
		} catch (Exception e) {
			Log.log(this, handle.descriptor + " closed: " + e);
		}
		try {
			handle.socket.close();
		} catch (IOException e) {
			Log.log(this, "Could not close: " + e);
		}
	}
}
