/*
 * Encodes and decodes one file-data packet: type byte 5, then three length-prefixed UTF-8 strings
 * (source, target, key), two flag bytes, and a length-prefixed data block. encode writes the type
 * byte first, while decode expects the reader to be already past it.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * One chunk of the file key; append marks the last chunk.
 */
public final class FileDataMessage extends Packet {

	public String source, target, key;
	public boolean append, failed;
	public byte[] data;

	public FileDataMessage(String source, String target, String key, boolean append, boolean failed, byte[] data) {
		this.source = source;
		this.target = target;
		this.key = key;
		this.append = append;
		this.failed = failed;
		this.data = data;
	}

	public static FileDataMessage decode(ByteReader reader) {
		String source = reader.readString(StandardCharsets.UTF_8);
		String target = reader.readString(StandardCharsets.UTF_8);
		String key = reader.readString(StandardCharsets.UTF_8);
		boolean append = reader.readBoolean();
		boolean failed = reader.readBoolean();
		int length = reader.readInt();
		// The chunk is copied out of the packet array, and position moves past it so later reads
		// continue after the data.
		byte[] data = Arrays.copyOfRange(reader.data, reader.position, reader.position + length);
		reader.position += length;
		return new FileDataMessage(source, target, key, append, failed, data);
	}

	public byte[] encode() {
		byte[] s = source.getBytes(StandardCharsets.UTF_8);
		byte[] t = target.getBytes(StandardCharsets.UTF_8);
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		// Size is 1 type byte, three 4-byte lengths plus string bytes, 2 flag bytes, and a 4-byte
		// data length plus data; for example "a", "b", "c" with 3 data bytes give 1+5+5+5+2+7=25.
		return ByteBuffer.allocate(1 + 4 + s.length + 4 + t.length + 4 + k.length + 2 + 4 + data.length)
				.put(getType()).putInt(s.length).put(s).putInt(t.length).put(t).putInt(k.length).put(k)
				.put((byte) (append ? 1 : 0)).put((byte) (failed ? 1 : 0)).putInt(data.length).put(data).array();
	}

	public byte getType() {
		return 5;
	}
}
