package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * The connection to the app on one device.
 */
public final class DeviceSession {

	public interface DeviceListener {
		void onDeviceMessage(DeviceSession device, Packet packet);

		void onDeviceDetached(DeviceSession device);
	}

	public static final class Handle {
		public DeviceDescriptor descriptor;
		public Socket socket;
	}

	public Handle handle = new Handle();
	public DeviceListener listener;
	public DeviceInput input;
	/**
	 * Where the session's DeviceInput hands the packets it reads.
	 */
	public DeviceSession inputConfig = this;

	public DeviceSession(DeviceDescriptor descriptor, Socket socket) {
		handle.descriptor = descriptor;
		handle.socket = socket;
	}

	/**
	 * Sends one frame; false when the connection failed.
	 */
	public synchronized boolean send(byte[] packet) {
		try {
			DataOutputStream out = new DataOutputStream(handle.socket.getOutputStream());
			out.writeInt(packet.length);
			out.write(packet);
			out.flush();
			return true;
		} catch (IOException e) {
			Log.log(this, "Could not send to " + handle.descriptor + ": " + e);
			return false;
		}
	}
}
