package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Represents a String message.
 */
public final class StringMessage extends Message {

	public StringMessage(String str) {
		this.text = str;
	}

	/**
	 * The string content of this message.
	 */
	public String text;

	/**
	 * Layout is a type byte followed by the UTF-8 text, with no length field, so the text runs to
	 * the end. "hi" encodes to 3 bytes.
	 */
	public byte[] encode() {
		// 1 byte type + X bytes string data
		ByteBuffer buffer = ByteBuffer.wrap(new byte[1 + this.text.getBytes(StandardCharsets.UTF_8).length]);
		buffer.put(this.getType());
		buffer.put(this.text.getBytes(StandardCharsets.UTF_8));
		return buffer.array();
	}

	public byte getType() {
		return 1; // STRING
	}
}
