/*
 * Abstract Message subtype that adds no members of its own.
 */
package unnamed;

public abstract class InputMessage extends Message {
	public InputMessage() {
	}
}
