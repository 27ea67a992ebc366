/*
 * Carries a mouse button press or release at a position. Decode reads button, pressed flag, x and
 * y through ByteReader. Encode writes the type byte 4 and then the same fields, 14 bytes in all,
 * with the ints big-endian.
 */
package unnamed;

public final class MouseButtonMessage extends MouseMessage {
	
	public MouseButtonMessage(int button, boolean pressed, int x, int y) {
		this.button = button;
		this.down = pressed;
		this.x = x;
		this.y = y;
	}
	
	private int button, x, y;
	
	private boolean down;

	public static MouseButtonMessage decode(ByteReader byteReader) {
		// A null or empty reader yields null instead of a message.
		if(byteReader == null || byteReader.isEmpty()) return null;
		int buttonValue = byteReader.readInt();
		boolean pressed = byteReader.readBoolean();
		int x = byteReader.readInt();
		int y = byteReader.readInt();
		return new MouseButtonMessage(buttonValue, pressed, x, y);
	}

	public byte[] encode() {
		// 1 byte type +
		// 4 byte button
		// 1 byte pressed
		// 4 byte x
		// 4 byte y
		byte[] data = new byte[1 + 4 + 1 + 4 + 4];
		data[0] = this.getType();
		// write button (4 byte)
		data[1] = (byte) ((button >>> 24) & 0xFF);
		data[2] = (byte) ((button >> 16) & 0xFF);
		data[3] = (byte) ((button >> 8) & 0xFF);
		data[4] = (byte) (button & 0xFF);
		// write pressed (1 byte)
		data[5] = (byte) ((down ? 1 : 0) & 0xFF);
		// write x (4 byte)
		data[6] = (byte) ((x >>> 24) & 0xFF);
		data[7] = (byte) ((x >> 16) & 0xFF);
		data[8] = (byte) ((x >> 8) & 0xFF);
		data[9] = (byte) (x & 0xFF);
		// write y (4 byte)
		data[10] = (byte) ((y >>> 24) & 0xFF);
		data[11] = (byte) ((y >> 16) & 0xFF);
		data[12] = (byte) ((y >> 8) & 0xFF);
		data[13] = (byte) (y & 0xFF);
		return data;
	}

	public byte getType() {
		return 4; // MOUSE_BUTTON
	}

	public String toString() {
		return "Mouse Button " + this.button + ": " + (this.down ? "DOWN" : "UP") + "@" + this.x + "," + this.y;
	}
}
