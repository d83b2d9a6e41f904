package app.reader.adapter;

import java.util.List;

final class DeviceInfo implements Comparable {
	public String name;
	public String model;
	public String serialNumber;
	public List services;
	public boolean supported;

	public final int compareTo(Object value) {
		return this.name.compareToIgnoreCase(((DeviceInfo)value).name);
	}
}
