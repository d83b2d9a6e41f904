package app.bean;

import log.Logger;

/**
 * Clase para el encapsulamiento de la información devuelta al efectuar una transacción de Lealtad
 * 
 */
public class RewardResponseBean {
	
	/**
	 * Código de respuesta
	 */
	private String cdStatus;
	
	/**
	 * Descripción
	 */
	private String nbStatus;
	
	/**
	 * Código de error
	 */
	private String cdError;
	
	/**
	 * Descripción del error
	 */
	private String nbError;
	
	/**
	 * Saldo del cliente de lealtad
	 */
	private String saldo;
	
	/**
	 * Folio de lealtad
	 */
	private String foliocpagos;
	
	/**
	 * Voucher de la transacción
	 */
	private String voucher;
	
	/**
	 * Constructor
	 * @param xml - Response into the sell
	 */
	public RewardResponseBean(String xml){
		
		// Each field is read by tag name from the xml. saldo, nbStatus and voucher have no getter
		// and appear only in toString.
		Logger logger = new Logger();
		cdStatus = logger.getValue("cd_status", xml);
		nbStatus = logger.getValue("nb_status", xml);
		cdError = logger.getValue("cd_error", xml);
		// Only nbError has its vowel runs turned into accents. If nb_error comes back null,
		// normalizeAccents throws NullPointerException.
		nbError = normalizeAccents(logger.getValue("nb_error", xml));
		saldo = logger.getValue("saldo", xml);
		foliocpagos = logger.getValue("foliocpagos", xml);
		voucher = logger.getValue("voucher", xml);		
	}
	
	/**
	 * This is the same mapping as in SellResponseBean: "Transacciooon" becomes "Transacción". A
	 * change to one copy does not reach the other.
	 */
	private String normalizeAccents(String value){
		
		return value.replace("aaa","á").replace("eee", "é")
				.replace("iii", "í")
				.replace("ooo", "ó")
				.replace("uuu", "ú");
	}


	/**
	 * @return cdError - Código de error
	 */
	public String getCdError() {
		return cdError;
	}

	/**
	 * @return cdStatus - Código de respuesta
	 */
	public String getCdStatus() {
		return cdStatus;
	}

	/**
	 * @return foliocpagos - Folio de lealtad
	 */
	public String getFoliocpagos() {
		return foliocpagos;
	}

	/**
	 * @return nbError - Descripción del error
	 */
	public String getNbError() {
		return nbError;
	}

	@Override
	public String toString() {
		return "BeanRewardTransaction [cdStatus=" + cdStatus + ", nbStatus=" + nbStatus + ", cdError=" + cdError + 
				", nbError=" + nbError + ", saldo=" + saldo + ", folio=" + foliocpagos + ", voucher=" + voucher +"]";
	}
}
