/*
 * Abstract Message subtype grouping the mouse messages; it declares nothing itself.
 */
package unnamed;

public abstract class MouseMessage extends Message {
	public MouseMessage() {
	}
}
