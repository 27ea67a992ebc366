/*
 * Holds a mutable list of file entries; the no-argument form starts empty, and the other stores
 * and then adds to the given list itself.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class FileList {
	
	public FileList(){
	}
	
	public FileList(List<FileEntry> files){
		this.files = files;
	}

	public void addEntry(FileEntry newEntry) {
		this.files.add(newEntry);
	}

	public List<FileEntry> files = new ArrayList<FileEntry>();
}
