package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Carries one Message: the packet type, then the message's own encoding.
 */
public final class EnvelopeMessage extends Packet {

	public Message message;

	public EnvelopeMessage(Message message) {
		this.message = message;
	}

	/**
	 * Devices send text (1) and file lists (6); other messages give null.
	 */
	public static EnvelopeMessage decode(ByteReader reader) {
		if (reader.isEmpty())
			return null;
		byte type = reader.data[reader.position++];
		if (type == 1)
			return new EnvelopeMessage(new StringMessage(new String(
					Arrays.copyOfRange(reader.data, reader.position, reader.data.length), StandardCharsets.UTF_8)));
		if (type == 6)
			return new EnvelopeMessage(FileListMessage.decode(reader));
		return null;
	}

	public byte[] encode() {
		byte[] inner = message.encode();
		return ByteBuffer.allocate(1 + inner.length).put(getType()).put(inner).array();
	}

	public byte getType() {
		return 2;
	}
}
