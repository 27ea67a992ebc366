package unnamed;

/**
 * A device adb lists: its serial and its model name.
 */
public final class DeviceDescriptor {

	public String id, name;

	public DeviceDescriptor(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String toString() {
		return name + " (" + id + ")";
	}
}
