package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Text typed on the desktop that no key code carries: a finalize flag, then UTF-8 text to the end.
 */
public final class TextInputMessage extends InputMessage {

	private String text;
	private boolean finalize;

	public TextInputMessage(String text, boolean finalize) {
		this.text = text;
		this.finalize = finalize;
	}

	public byte[] encode() {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		return ByteBuffer.allocate(2 + bytes.length).put(getType()).put((byte) (finalize ? 1 : 0)).put(bytes).array();
	}

	public byte getType() {
		return 7; // TEXT_INPUT
	}
}
