package unnamed;

/**
 * A file offered for transfer; id is "OWNER/path" (the owner is a device serial or "server").
 */
public final class FileEntry {

	public String id, mimeType, fileName;
	public long size;

	public FileEntry(String id, String mimeType, String fileName, long size) {
		this.id = id;
		this.mimeType = mimeType;
		this.fileName = fileName;
		this.size = size;
	}
}
