/*
 * Prepares a local file that receives one transfer. The constructor checks free space and that the
 * entry name stays inside the destination. It then picks an unused name, creates the parent
 * folders and opens an output stream. A refusal leaves the stream null. The transfer code writes
 * to the stream and bytesWritten directly. Failures go to the callback with codes -1 (space), -2
 * (name) and -4 (file creation).
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Represents a (potentially incoming) file transfer.
 */
public final class IncomingFile {

	public TransferCallback callback;
	public FileEntry entry;

	File file;

	OutputStream stream;
	long bytesWritten = 0;

	public IncomingFile(File localDestination, FileEntry entry) {
		this.entry = entry;

		// Free space is checked only when the destination folder already exists; the same check
		// runs again after the folders are created.
		if (localDestination.exists() && localDestination.getFreeSpace() < entry.size) {
			Log.log(this, "Not enough free space");
			if (callback != null) {
				this.callback.onError(this, -1);
			}
			return;
		}

		if (!isRelativeInside(this.entry.fileName)) {
			Log.log(this, "Invalid file name " + this.entry.fileName);
			if (callback != null) {
				this.callback.onError(this, -2);
			}
			return;
		}

		this.file = new File(localDestination, this.entry.fileName);
		String name = this.file.getName();
		if(name != null){
			// The dot must be past the first character, so ".bashrc" keeps its whole name as the
			// base and gets an empty extension.
			int pos = name.lastIndexOf(".");
			if (pos > 0) {
				name = name.substring(0, pos);
			}
		}

		String fileNameExt = this.file.getName();
		if(fileNameExt != null){
			int pos = fileNameExt.lastIndexOf(".");
			if (pos > 0) {
				fileNameExt = fileNameExt.substring(pos, fileNameExt.length());
			} else fileNameExt = "";
		}

		int i = 0;
		while(this.file.exists()){
			// Numbers are added before the extension until a free name is found: if "photo.jpg"
			// and "photo-1.jpg" exist, the file becomes "photo-2.jpg".
			this.file = new File(this.file.getParentFile(), name + "-" + Integer.toString(++i) + fileNameExt);
		}
		
		this.file.getParentFile().mkdirs();

		if (localDestination.exists() && localDestination.getFreeSpace() < entry.size) {
			Log.log(this, "Not enough free space");
			if (callback != null) {
				this.callback.onError(this, -1);
			}
			return;
		}

		try {
			this.stream = new FileOutputStream(this.file);
		} catch (FileNotFoundException e) {
			Log.log(this, "Error creating file " + file.getPath() + ": " + e);
			if (callback != null) {
				deleteFile();
				this.callback.onError(this, -4);
			}
		}
	}

	/**
	 * Closes the stream, if open, so that the partial file is released before it is deleted.
	 */
	public void deleteFile(){
		try {
			if (stream != null)
				stream.close();
		} catch (IOException e) {
			// the file is deleted all the same
		}
		file.delete();
	}

	private static boolean isRelativeInside(String name) {
		if (name == null) {
			return false;
		}
		try {
			Path path = Paths.get(name).normalize();
			// The name is normalized first, so "a/../../x" becomes "../x" and is refused like
			// "../x"; a rooted or absolute name such as "/etc/x" is refused too.
			return path.getRoot() == null && !path.isAbsolute() && !path.startsWith("..");
		} catch (InvalidPathException e) {
			return false;
		}
	}

	/**
	 * Represents an interface to receive callbacks when the state of a file
	 * transfer changes.
	 */
	public static interface TransferCallback {
		void onProgress(IncomingFile file, long bytesTransferred);

		void onError(IncomingFile file, int errorCode);

		void onComplete(IncomingFile file);
	}
}
