package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Manages and queues up file transfers from connected devices.
 */
public final class TransferManager {

	private DeviceController controller;

	/**
	 * The active transfers, indexed by file id
	 */
	public Map<String, IncomingFile> activeTransfers = new HashMap<String, IncomingFile>();
	/**
	 * Latest cumulative byte count per entry id; removed on completion or error.
	 */
	Map<String, Long> progressByName = new HashMap<String, Long>();
	/**
	 * FIFO of entries waiting for the single transfer slot.
	 */
	public Queue<FileEntry> pending = new LinkedList<FileEntry>();

	public TransferManager(DeviceController controller) {
		this.controller = controller;
	}

	/**
	 * Enqueues a list of files for transfer.
	 * 
	 * @param files
	 *            The files to enqueue.
	 */
	public void enqueue(FileList files) {
		for (FileEntry entry : files.files) {
			this.pending.add(entry);
		}
		this.startNext();
	}

	public void handleFailure(FileRequestMessage message) {
		Log.log(this, message.requester + " reported failure to supply " + message.path);
		List<IncomingFile> failed = new ArrayList<IncomingFile>();

		// Matches are collected first because onError removes from activeTransfers, which would
		// break iteration over its key set.
		for (String s : this.activeTransfers.keySet()) {
			if (s.equals(message.path)) {
				failed.add(this.activeTransfers.get(s));
			}
		}

		for(IncomingFile failedTransfer : failed){
			// -5 marks a failure reported by the sending device; its partial file is removed.
			failedTransfer.deleteFile();
			this.transferCallback.onError(failedTransfer, -5);
		}
	}

	private void startNext() {
		// start transfers if fewer than 1 is active/transferring
		while (this.activeTransfers.size() <= 0) {
			if (this.pending.peek() == null)
				break;
			// pop off a file entry and set up a transfer
			FileEntry entry = this.pending.poll();
			IncomingFile trx = new IncomingFile(
					new File(PreferenceStore.getInstance().get("PREF_KEY_DATA_PATH")),
					entry);
			trx.callback = this.transferCallback;
			// A refused entry (no space, bad name, file not created) has no stream; its reason is
			// logged and the next entry takes the slot.
			if (trx.stream == null)
				continue;

			// Keyed by entry id; the file callback and the transfer callback look the transfer up
			// by this id.
			this.activeTransfers.put(entry.id, trx);
			this.controller.registerFileCallback(entry.id, new DeviceController.FileCallback() {
				public void onFileReceived(String fileId, byte[] data, boolean last) {
					// Chunks for ids that are no longer active are dropped.
					IncomingFile trx = TransferManager.this.activeTransfers.get(fileId);
					if (trx != null) {
						try {
							trx.stream.write(data);
							trx.bytesWritten += data.length;
							if (trx.callback != null)
								trx.callback.onProgress(trx, trx.bytesWritten);
						} catch (IOException e) {
							Log.log(trx,
									"Error writing to file " + trx.file.getPath() + ": " + e);
							if (trx.callback != null) {
								trx.deleteFile();
								trx.callback.onError(trx, -3);
								return;
							}
						}
						// After the last chunk the file is closed and onComplete frees the slot,
						// which starts the next queued entry.
						if (last) {
							try {
								trx.stream.flush();
								trx.stream.close();
								if (trx.callback != null)
									trx.callback.onComplete(trx);
							} catch (IOException e) {
								Log.log(trx,
										"Error closing file " + trx.file.getPath() + ": " + e);
								if (trx.callback != null) {
									trx.callback.onError(trx, -3);
								}
							}
						}
					}
				}
			});
		}
	}

	void refresh() {
		for (FileEntry s : this.pending) {
		}

		for (IncomingFile trx : this.activeTransfers.values()) {
		}

		for (long l : this.progressByName.values()) {
		}
	}

	/**
	 * Returns the text before the first '/', e.g. "dev1/42" gives "dev1"; an id without '/' throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String extractDeviceId(String entryId) {
		return entryId.substring(0, entryId.indexOf("/"));
	}

	/**
	 * Both onError and onComplete remove the entry and call startNext, so the queue keeps
	 * advancing after a failure.
	 */
	private IncomingFile.TransferCallback transferCallback = new IncomingFile.TransferCallback() {
		@Override
		public void onProgress(IncomingFile trx, long bytes) {
			TransferManager.this.progressByName.put(trx.entry.id, bytes);
			TransferManager.this.refresh();
		}

		@Override
		public void onError(IncomingFile trx, int errorCode) {
			Log.log(TransferManager.this, "Error: " + errorCode);
			TransferManager.this.activeTransfers.remove(trx.entry.id);
			TransferManager.this.progressByName.remove(trx.entry.id);
			TransferManager.this.startNext();
			TransferManager.this.refresh();
		}

		@Override
		public void onComplete(IncomingFile trx) {
			TransferManager.this.activeTransfers.remove(trx.entry.id);
			TransferManager.this.progressByName.remove(trx.entry.id);
			// look for open spots in the queue
			TransferManager.this.startNext();
			TransferManager.this.refresh();
		}
	};
}
