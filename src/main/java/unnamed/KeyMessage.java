package unnamed;

public final class KeyMessage extends Message {
	
	public KeyMessage(int keyCode, boolean isPressed) {
		this(keyCode, '\u0000', isPressed);
	}

	public KeyMessage(int keyCode, char keyChar, boolean isPressed) {
		this.keyCode = keyCode;
		this.character = keyChar;
		this.pressed = isPressed;
	}

	public byte[] encode() {
		// 1 byte type +
		// 4 byte keyCode
		// 2 byte keyChar
		// 1 byte pressed
		byte[] data = new byte[1 + 4 + 2 + 1];
		data[0] = this.getType();
		// write keyCode (4 byte)
		data[1] = (byte) ((keyCode >>> 24) & 0xFF);
		data[2] = (byte) ((keyCode >> 16) & 0xFF);
		data[3] = (byte) ((keyCode >> 8) & 0xFF);
		data[4] = (byte) (keyCode & 0xFF);
		// write keyChar (2 byte)
		data[5] = (byte) ((character >> 8) & 0xFF);
		data[6] = (byte) (character & 0xFF);
		// write pressed (1 byte)
		data[7] = (byte) ((pressed ? 1 : 0) & 0xFF);
		return data;
	}

	public byte getType() {
		return 2; // KEY
	}
	
	private char character;

	private int keyCode;

	private boolean pressed;
}
