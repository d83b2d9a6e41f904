/*
 * Reads a device-information reply, tags A through M, into named string fields and keeps the
 * response's error; the class extends BankCatalog.
 */
package mit.protocol;

import app.bank.BankCatalog;

public class DeviceInfo extends BankCatalog {
	public String manufacturer;
	public String model;
	public String serialNumber;
	public String version;
	public String emvFullFlag;
	public String printerFlag;
	public String keysTelecargaEMV;
	public String versionCargaLLaves;
	public String flagKiosco;
	public String isDUKPT;
	public String keysDUKPT;
	public String signPanel;
	public String isContactless;

	public ErrorInfo error;

	public DeviceInfo(ProtocolResponse rsp) {
		// Every "00" pair is stripped from A, so A must be present or replace throws; any other
		// missing tag leaves its field null.
		manufacturer = rsp.getParameter("A").replace("00", "");
		model = rsp.getParameter("B");
		serialNumber = rsp.getParameter("C");
		version = rsp.getParameter("D");
		emvFullFlag = rsp.getParameter("E");
		printerFlag = rsp.getParameter("F");
		keysTelecargaEMV = rsp.getParameter("G");
		versionCargaLLaves = rsp.getParameter("H");
		flagKiosco = rsp.getParameter("I");
		isDUKPT = rsp.getParameter("J");
		keysDUKPT = rsp.getParameter("K");
		signPanel = rsp.getParameter("L");
		isContactless = rsp.getParameter("M");
		error = rsp.error;

	}

	@Override
	public String toString() {
		// Labelled MITDevice; every field except error appears in the text.
		return "MITDevice [manufacturer=" + manufacturer + ", model=" + model + ", serialNumber=" + serialNumber
				        + ", version=" + version + ", emvFullFlag=" + emvFullFlag + ", printerFlag=" + printerFlag
				        + ", keysTelecargaEMV=" + keysTelecargaEMV + ", versionCargaLLaves=" + versionCargaLLaves
				        + ", flagKiosco=" + flagKiosco + ", isDUKPT=" + isDUKPT + ", keysDUKPT=" + keysDUKPT
				        + ", signPanel=" + signPanel + ", isContactless=" + isContactless + "]";
	}
}
