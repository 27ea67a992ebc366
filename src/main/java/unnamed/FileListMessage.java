/*
 * Converts a list of file entries to and from the transfer-file-list wire form, with 6 as the type
 * byte. Encode writes the type byte, then a 4-byte entry count. Each entry follows as three
 * length-prefixed UTF-8 strings (id, MIME type, file name) and an 8-byte size, all big-endian.
 * Decode reads the count and strings through ByteReader and assembles the size by hand.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class FileListMessage extends Message {
	
	public FileListMessage(FileList fileList) {
		this.fileList = fileList;
	}
	
	public FileList fileList;

	public static FileListMessage decode(ByteReader reader) {
		// A null or empty reader yields null, not a message with an empty list.
		if(reader == null || reader.isEmpty()) return null;

		int e = 0;
		int len = reader.readInt();
		List<FileEntry> entries = new ArrayList<FileEntry>();

		// The post-increment runs the body exactly len times, for e = 0 to len-1; a count of zero
		// or less gives an empty list.
		while (e++ < len) {
			FileEntry entry = null;

			// The count is trusted only as far as the input goes: decoding stops when it runs out.
			if(!reader.isEmpty()) {
				String id = reader.readString(StandardCharsets.UTF_8);
				String mimeType = reader.readString(StandardCharsets.UTF_8);
				String fileName = reader.readString(StandardCharsets.UTF_8);

				// Builds the size big-endian from the next 8 bytes at the reader position, then
				// moves the position past them; for example the bytes 00 00 00 00 00 00 01 00 give
				// 256.
				long longValue = 0L;
				longValue |= (reader.data[reader.position] & 0xFFL) << 56;
				longValue |= (reader.data[reader.position + 1] & 0xFFL) << 48;
				longValue |= (reader.data[reader.position + 2] & 0xFFL) << 40;
				longValue |= (reader.data[reader.position + 3] & 0xFFL) << 32;
				longValue |= (reader.data[reader.position + 4] & 0xFFL) << 24;
				longValue |= (reader.data[reader.position + 5] & 0xFFL) << 16;
				longValue |= (reader.data[reader.position + 6] & 0xFFL) << 8;
				longValue |= (reader.data[reader.position + 7] & 0xFFL);
				reader.position += 8;

				entry = new FileEntry(id, mimeType, fileName, longValue);
			} else break;

			entries.add(entry);
		}

		return new FileListMessage(new FileList(entries));
	}

	@Override
	public byte[] encode() {
		FileList files = this.fileList;

		int fileLen = 0;
		List<byte[]> fileEntries = new ArrayList<byte[]>();

		for (FileEntry f : files.files) {
			byte[] b_id = f.id.getBytes(StandardCharsets.UTF_8);
			byte[] b_mime_type = f.mimeType.getBytes(StandardCharsets.UTF_8);
			byte[] b_file_name = f.fileName.getBytes(StandardCharsets.UTF_8);
			ByteBuffer buffer_file = ByteBuffer
					.wrap(new byte[4 + b_id.length + 4 + b_mime_type.length + 4 + b_file_name.length + 8]);
			buffer_file.putInt(b_id.length);
			buffer_file.put(b_id);
			buffer_file.putInt(b_mime_type.length);
			buffer_file.put(b_mime_type);
			buffer_file.putInt(b_file_name.length);
			buffer_file.put(b_file_name);
			buffer_file.putLong(f.size);
			byte[] fileEntry = buffer_file.array();
			fileLen += fileEntry.length;
			fileEntries.add(fileEntry);
		}

		// The 4 extra bytes hold the entry count, and the 1 extra byte below holds the type.
		ByteBuffer b_files = ByteBuffer.wrap(new byte[fileLen + 4]);
		b_files.putInt(fileEntries.size());
		for (byte[] b_file : fileEntries)
			b_files.put(b_file);
		byte[] fileList = b_files.array();

		ByteBuffer buffer = ByteBuffer.wrap(new byte[1 + fileList.length]);
		buffer.put(this.getType());
		buffer.put(fileList);
		return buffer.array();
	}

	@Override
	public byte getType() {
		return 6; // TRANSFER_FILE_LIST
	}

}
