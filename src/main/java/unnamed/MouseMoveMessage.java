/*
 * Encodes a pointer position as type byte 3, then x and y as big-endian ints, then four zero
 * bytes, 13 bytes in all.
 */
package unnamed;

public final class MouseMoveMessage extends MouseMessage {
	
	public MouseMoveMessage(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public byte[] encode() {
		// 1 byte type +
		// 4 byte x
		// 4 byte y
		// 4 zero bytes
		byte[] data = new byte[1 + 4 + 4 + 4];
		data[0] = this.getType();
		// write x (4 byte)
		data[1] = (byte) ((x >>> 24) & 0xFF);
		data[2] = (byte) ((x >> 16) & 0xFF);
		data[3] = (byte) ((x >> 8) & 0xFF);
		data[4] = (byte) (x & 0xFF);
		// write y (4 byte)
		data[5] = (byte) ((y >>> 24) & 0xFF);
		data[6] = (byte) ((y >> 16) & 0xFF);
		data[7] = (byte) ((y >> 8) & 0xFF);
		data[8] = (byte) (y & 0xFF);
		// Bytes 9 to 12 are computed from the constant 0, so they are always zero whatever the
		// position.
		data[9] = (byte) ((0 >> 8) & 0xFF);
		data[10] = (byte) (0 & 0xFF);
		data[11] = (byte) ((0 >> 8) & 0xFF);
		data[12] = (byte) (0 & 0xFF);
		return data;
	}

	public byte getType() {
		return 3; // MOUSE_MOVE
	}
	
	private int x, y;
}
