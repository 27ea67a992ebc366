/*
 * As a daemon thread, reads the file in chunks of up to 64 KiB and passes each to the listener,
 * with complete set on the last one; a read error goes to onError instead. The listener must be
 * set before start.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a file in chunks for the device target; interrupt stops it.
 */
public final class FileSender extends Thread {

	public interface FileSenderListener {
		void onData(FileSender sender, byte[] data, boolean complete, boolean failed);

		void onError(FileSender sender);
	}

	public static final int CHUNK_SIZE = 64 * 1024;

	public File file;
	public String target;
	public FileSenderListener listener;

	public FileSender(File file, String target) {
		super("FileSender " + target);
		this.file = file;
		this.target = target;
		setDaemon(true);
	}

	public void run() {
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			long left = file.length();
			do {
				// Because the loop body runs before the test, an empty file still sends one empty
				// chunk marked complete.
				byte[] chunk = new byte[(int) Math.min(CHUNK_SIZE, left)];
				in.readFully(chunk);
				left -= chunk.length;
				listener.onData(this, chunk, left == 0, false);
			} while (left > 0 && !isInterrupted());
		} catch (IOException e) {
			Log.log(this, "Could not read " + file + ": " + e);
			listener.onError(this);
		}
	}
}
