package app.bean;

/**
 * Estado del lector QPOS: número de serie, firmware, batería y carga.
 */
public class QposInfo {

	private String serialNumber;
	private String firmwareVersion;
	private String batteryPercentage;
	private String charging;
	private String posId;

	public String getSerialNumber() { return serialNumber; }
	public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
	public String getFirmwareVersion() { return firmwareVersion; }
	public void setFirmwareVersion(String firmwareVersion) { this.firmwareVersion = firmwareVersion; }
	public String getBatteryPercentage() { return batteryPercentage; }
	public void setBatteryPercentage(String batteryPercentage) { this.batteryPercentage = batteryPercentage; }
	public String getCharging() { return charging; }
	public void setCharging(String charging) { this.charging = charging; }
	/** El POS ID es el número de serie del QPOS. */
	public String getPosId() { return posId; }
	public void setPosId(String posId) { this.posId = posId; this.serialNumber = posId; }

	@Override
	public String toString() {
		return "QposInfo [posId=" + posId + ", firmwareVersion=" + firmwareVersion + ", battery=" + batteryPercentage + ", charging=" + charging + "]";
	}
}
