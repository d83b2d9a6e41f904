package app.bean;

/**
 * Datos del lector conectado.
 */
public class DeviceInfo {

	private String serialNumber;
	private String uid;
	private String manufacturer;
	private String model;
	private String version;
	private String hardwareVersion;
	private String firmwareVersion;
	private String softwareVersion;
	private String bootloaderVersion;
	private String productId;
	private String os;
	private String batteryPercentage;
	private String posId;
	private boolean pinEntered;
	/** La tarjeta se leyó por banda después de fallar el chip. */
	private boolean fallback;

	public String getSerialNumber() { return serialNumber; }
	public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
	public String getUid() { return uid; }
	public void setUid(String uid) { this.uid = uid; }
	public String getManufacturer() { return manufacturer; }
	public void setManufacturer(String manufacturer) { this.manufacturer = manufacturer; }
	public String getModel() { return model; }
	public void setModel(String model) { this.model = model; }
	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
	public String getHardwareVersion() { return hardwareVersion; }
	public void setHardwareVersion(String hardwareVersion) { this.hardwareVersion = hardwareVersion; }
	public String getFirmwareVersion() { return firmwareVersion; }
	public void setFirmwareVersion(String firmwareVersion) { this.firmwareVersion = firmwareVersion; }
	public String getSoftwareVersion() { return softwareVersion; }
	public void setSoftwareVersion(String softwareVersion) { this.softwareVersion = softwareVersion; }
	public String getBootloaderVersion() { return bootloaderVersion; }
	public void setBootloaderVersion(String bootloaderVersion) { this.bootloaderVersion = bootloaderVersion; }
	public String getProductId() { return productId; }
	public void setProductId(String productId) { this.productId = productId; }
	public String getOs() { return os; }
	public void setOs(String os) { this.os = os; }
	public String getBatteryPercentage() { return batteryPercentage; }
	public void setBatteryPercentage(String batteryPercentage) { this.batteryPercentage = batteryPercentage; }
	public String getPosId() { return posId; }
	public void setPosId(String posId) { this.posId = posId; }
	public boolean isPinEntered() { return pinEntered; }
	public void setPinEntered(boolean pinEntered) { this.pinEntered = pinEntered; }
	public boolean isFallback() { return fallback; }
	public void setFallback(boolean fallback) { this.fallback = fallback; }

	@Override
	public String toString() {
		return "DeviceInfo [serialNumber=" + serialNumber + ", model=" + model + ", firmwareVersion=" + firmwareVersion
				+ ", hardwareVersion=" + hardwareVersion + ", bootloaderVersion=" + bootloaderVersion + ", battery=" + batteryPercentage + "]";
	}
}
