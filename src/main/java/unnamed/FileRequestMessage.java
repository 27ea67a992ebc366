/*
 * Builds and parses the file-request packet: type byte 4, then requester, target and path as
 * length-prefixed UTF-8 strings, then a 4-byte code. decode starts after the type byte.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Asks target for the file path on behalf of requester; code FAILED reports that it could not
 * be supplied.
 */
public final class FileRequestMessage extends Packet {

	public static final int FAILED = 1;

	public String requester, target, path;
	public int code;

	public FileRequestMessage(String requester, String target, String path) {
		// Code 0 is an ordinary request, not a failure report.
		this(requester, target, path, 0);
	}

	public FileRequestMessage(String requester, String target, String path, int code) {
		this.requester = requester;
		this.target = target;
		this.path = path;
		this.code = code;
	}

	public static FileRequestMessage decode(ByteReader reader) {
		// Java evaluates arguments left to right, so the fields are read in wire order.
		return new FileRequestMessage(reader.readString(StandardCharsets.UTF_8),
				reader.readString(StandardCharsets.UTF_8), reader.readString(StandardCharsets.UTF_8),
				reader.readInt());
	}

	public byte[] encode() {
		byte[] r = requester.getBytes(StandardCharsets.UTF_8);
		byte[] t = target.getBytes(StandardCharsets.UTF_8);
		byte[] p = path.getBytes(StandardCharsets.UTF_8);
		return ByteBuffer.allocate(1 + 4 + r.length + 4 + t.length + 4 + p.length + 4).put(getType())
				.putInt(r.length).put(r).putInt(t.length).put(t).putInt(p.length).put(p).putInt(code).array();
	}

	public byte getType() {
		return 4;
	}
}
