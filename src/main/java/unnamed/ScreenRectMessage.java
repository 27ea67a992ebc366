package unnamed;

/**
 * A device's screen: its size in pixels, its dpi as scale, and its orientation.
 */
public final class ScreenRectMessage extends Packet {

	public int width, height, scale, orientation;

	public static ScreenRectMessage decode(ByteReader reader) {
		ScreenRectMessage rect = new ScreenRectMessage();
		rect.width = reader.readInt();
		rect.height = reader.readInt();
		rect.scale = reader.readInt();
		rect.orientation = reader.readInt();
		return rect;
	}

	public byte getType() {
		return 3;
	}
}
