package unnamed;

/**
 * Tells a device whether the pointer is on it.
 */
public final class FocusMessage extends InputMessage {

	private boolean focused;

	public FocusMessage(boolean focused) {
		this.focused = focused;
	}

	public byte[] encode() {
		return new byte[] { getType(), (byte) (focused ? 1 : 0) };
	}

	public byte getType() {
		return 8; // FOCUS
	}
}
