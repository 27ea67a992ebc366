package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * A command a device asks the desktop to run: 1 start service, 3 wireless on, 4 wireless off, 5
 * data export.
 */
public final class DeviceCommand extends Packet {

	public int type;
	public String value;

	public static DeviceCommand decode(ByteReader reader) {
		DeviceCommand command = new DeviceCommand();
		command.type = reader.readInt();
		command.value = reader.readString(StandardCharsets.UTF_8);
		return command;
	}

	public byte getType() {
		return 1;
	}
}
