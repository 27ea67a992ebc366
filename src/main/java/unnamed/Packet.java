package unnamed;

/**
 * The outer layer of a frame on the wire: a type byte, then the packet's own fields.
 */
public abstract class Packet {

	/**
	 * 1 device command, 2 envelope, 3 screen rect, 4 file request, 5 file data.
	 */
	public abstract byte getType();

	/**
	 * Only the packets the desktop sends are encoded.
	 */
	public byte[] encode() {
		throw new UnsupportedOperationException("Packet " + getType() + " is not sent");
	}

	/**
	 * Picks the class by the first byte; null for an unknown type.
	 */
	public static Packet decode(byte[] data) {
		ByteReader reader = new ByteReader(data);
		if (reader.isEmpty())
			return null;
		byte type = data[reader.position++];
		if (type == 1)
			return DeviceCommand.decode(reader);
		if (type == 2)
			return EnvelopeMessage.decode(reader);
		if (type == 3)
			return ScreenRectMessage.decode(reader);
		if (type == 4)
			return FileRequestMessage.decode(reader);
		if (type == 5)
			return FileDataMessage.decode(reader);
		return null;
	}
}
