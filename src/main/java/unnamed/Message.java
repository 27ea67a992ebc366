package unnamed;

/**
 * Represents a transport message.
 * 
 */
public abstract class Message {

	/**
	 * encode writes this byte first; subclasses use 1 string, 2 key, 3 move, 4 button, 5 scroll, 6
	 * file list.
	 */
	public abstract byte getType();

	public abstract byte[] encode();
}
