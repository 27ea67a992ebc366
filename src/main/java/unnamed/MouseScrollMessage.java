package unnamed;

public final class MouseScrollMessage extends MouseMessage {
	
	/**
	 * w is not stored; data is always 0 and v is sent as extraInfo.
	 */
	public MouseScrollMessage(int x, int y, int w, int v) {
		this.x = x;
		this.y = y;
		this.data = 0;
		this.extraInfo = v;
	}

	public byte[] encode() {
		// 1 byte type +
		// 4 byte x
		// 4 byte y
		// 4 byte data
		// 4 byte extra info
		byte[] data = new byte[1 + 4 + 4 + 4 + 4];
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
		// write data (4 byte)
		data[9] = (byte) ((this.data >>> 24) & 0xFF);
		data[10] = (byte) ((this.data >> 16) & 0xFF);
		data[11] = (byte) ((this.data >> 8) & 0xFF);
		data[12] = (byte) (this.data & 0xFF);
		// write extra info (4 byte)
		data[13] = (byte) ((this.extraInfo >>> 24) & 0xFF);
		data[14] = (byte) ((this.extraInfo >> 16) & 0xFF);
		data[15] = (byte) ((this.extraInfo >> 8) & 0xFF);
		data[16] = (byte) (this.extraInfo & 0xFF);
		return data;
	}

	public byte getType() {
		return 5; // MOUSE_SCROLL
	}
	
	private int x, y, data, extraInfo;
}
