/*
 * Decodes big-endian ints, single-byte booleans and length-prefixed strings from a byte array,
 * moving one shared position past each value.
 */
package unnamed;

import java.nio.charset.Charset;

/**
 * Reads big-endian values from a packet, advancing position.
 */
public final class ByteReader {

	public byte[] data;
	public int position = 0;

	public ByteReader(byte[] data) {
		this.data = data;
	}

	public boolean isEmpty() {
		return position >= data.length;
	}

	public int readInt() {
		// Each byte is masked with 0xFF so sign extension cannot set high bits; for example 00 00
		// 01 02 gives 258.
		int value = ((data[position] & 0xFF) << 24) | ((data[position + 1] & 0xFF) << 16)
				| ((data[position + 2] & 0xFF) << 8) | (data[position + 3] & 0xFF);
		position += 4;
		return value;
	}

	public boolean readBoolean() {
		return data[position++] != 0;
	}

	/**
	 * A 4-byte length, then that many bytes.
	 */
	public String readString(Charset charset) {
		int length = readInt();
		String value = new String(data, position, length, charset);
		position += length;
		return value;
	}
}
