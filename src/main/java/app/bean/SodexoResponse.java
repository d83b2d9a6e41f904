package app.bean;

import log.Logger;

/**
 * Respuesta del gateway a una operación con vales Sodexo ({@code <SDXRESPONSE>}).
 */
public class SodexoResponse {

	private String status;
	private String errorCode;
	private String errorMessage;
	private String folio;
	private String balance;

	public SodexoResponse(String xml) {
		Logger logger = new Logger();
		status = logger.getValue("cd_status", xml);
		errorCode = logger.getValue("cd_error", xml);
		errorMessage = logger.getValue("nb_error", xml);
		folio = logger.getValue("foliocpagos", xml);
		balance = logger.getValue("saldo", xml);
	}

	/** "0" when the operation failed. */
	public String getStatus() { return status; }
	public String getErrorCode() { return errorCode; }
	public String getErrorMessage() { return errorMessage; }
	public String getFolio() { return folio; }
	public String getBalance() { return balance; }

	@Override
	public String toString() {
		return "SodexoResponse [status=" + status + ", errorCode=" + errorCode + ", errorMessage=" + errorMessage + ", folio=" + folio + ", balance=" + balance + "]";
	}
}
