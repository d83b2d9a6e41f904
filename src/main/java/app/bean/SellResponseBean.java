package app.bean;

import java.io.Serializable;

import app.terminal.ConnectionType;
import crypto.Cipher2;
import log.Logger;

/**
 * Clase para el encapsulamiento de la información devuelta al efectuar una transacción de pago (Autorizar)
 * 
 */
public class SellResponseBean implements Serializable{

	/**
	 * Número de referencia de la transacción
	 */
	private String reference;
	
	/**
	 * Estado de una orden (dispersión, anulación, débito, autorización, reembolso, preautorización, denegado y en proceso)
	 */
	private String response;
	
	/**
	 * Folio cPagos
	 */
	private String foliocpagos;
	
	/**
	 * Código de aprobación proveído por la entidad bancaria
	 */
	private String auth;
	
	/**
	 * Código de respuesta
	 */
	private String cdResponse;
	
	/**
	 * Código de error
	 */
	private String cdError;
	
	/**
	 * Descripción de la respuesta
	 */
	private String description;
	
	/**
	 * Hora de la transacción
	 */
	private String time;
	
	/**
	 * Fecha
	 */
	private String date;
	
	/**
	 * Nombre de la compañía
	 */
	private String nbCompany;
	
	/**
	 * Nombre del comercio
	 */
	private String nbMerchant;
	
	/**
	 * Calle del comercio
	 */
	private String nbStreet;
	
	/**
	 * Tipo de tarjeta asociada
	 */
	private String ccType;
	
	/**
	 * Tipo de operación llevada a cabo (autorizar, dispersar, anular, débito, cancelar, refundir, verificar)
	 */
	private String tpOperation;
	
	/**
	 * Nombre en la tarjeta
	 */
	private String ccName;
	
	/**
	 * Número de  la tarjeta asociada
	 */
	private String ccNumber;
	
	/**
	 * Mes de vencimiento de tarjeta
	 */
	private String ccExpMonth;
	
	/**
	 * Año de vencimiento de tarjeta
	 */
	private String ccExpYear;
	
	/**
	 * XML de la respuesta
	 */
	private String xml;
	
	/**
	 * Advertencia que emite el servicio
	 */
	private String warning;
	
	/**
	 * Voucher del cliente
	 */
	private String voucherCustomer;
	
	/**
	 * Voucher del comercio
	 */
	private String voucherMerchant;
	
	/**
	 * Advertencia con acentos normalizados
	 */
	private String nbWarning;
	
	/**
	 * Monto de la orden.
	 */
	private String amount;
	
	/**
	 * Línea IATA
	 */
	private String iataLine;
	
	/**
	 * Ticket
	 */
	private String ticket;
	
	/**
	 * Agencia
	 */
	private String agency;

	/**
	 * Estatus del voucher
	 */
	private String stVoucher;
	
	/**
	 * Estatus QPS
	 */
	private String stQps;
	
	/**
	 * Código postal
	 */
	private String cp;
	
	/**
	 * Marca de la tarjeta
	 */
	private String ccMark;
	
	/**
	 * Etiqueta de la aplicación
	 */
	private String appIdLabel;
	
	/**
	 * Bank name
	 */
	private String ccBank;
	
	/**
	 * ARQC
	 */
	private String arqc;
	
	/**
	 * ID de la aplicación
	 */
	private String appId;
	
	
	/**
	 * Constructor.
	 * @param xml - Response into the sell
	 * @param posConn - Instancia del dispositivo
	 * @param flagArqc - Indica si los vouchers se procesan con Cipher2 cuando el POS es IPP320, VX820, IWL250 o MOVE5000
	 */
	public SellResponseBean(String xml, ConnectionType posConn, boolean flagArqc){
		// The raw xml is kept whole and printed in full by toString.
		this.xml = xml;
		
		// A new Cipher2 is created for each response. It is used only in the voucher branch below.
		Cipher2 cipher = new Cipher2();
	
		Logger logger = new Logger();
		warning = logger.getValue("warning", xml);
		
		// Vouchers go through cipher.decrypt only when flagArqc is true and posConn is one of the
		// four listed types. Any other type, including null, reads both vouchers as plain text.
		if((posConn == ConnectionType.IPP320 || posConn == ConnectionType.VX820 || posConn == ConnectionType.IWL250 || posConn == ConnectionType.MOVE5000)  
		  && flagArqc == true){
    		voucherCustomer = cipher.decrypt(logger.getValue("voucher_cliente", xml), "KEY CREDIT CARD KEY"); //Voucher del cliente
    		voucherMerchant = cipher.decrypt(logger.getValue("voucher_comercio", xml), "KEY CREDIT CARD KEY"); //Voucher del comercio
		}else{
    		voucherCustomer = logger.getValue("voucher_cliente", xml); //Voucher del cliente
    		voucherMerchant = logger.getValue("voucher_comercio", xml); //Voucher del comercio
		}
		
		// normalizeAccents calls replace on the result. If nb_warning comes back null, this throws
		// NullPointerException.
		nbWarning = normalizeAccents(logger.getValue("nb_warning", xml));
		
		reference = logger.getValue("reference", xml); //Número de referencia de la transacción
		response = logger.getValue("response", xml); // Estado de una orden (dispersión, anulación, débito, autorización, reembolso, preautorización, denegado y en proceso)
		foliocpagos = logger.getValue("foliocpagos", xml); // Folio cPagos
		
		auth = logger.getValue("auth", xml); // Código de aprobación proveído por la entidad bancaria
		cdResponse = logger.getValue("cd_response", xml); // Código de respuesta
		cdError = logger.getValue("cd_error", xml); // Código de error
		
		// description is set only when response is "error" (from nb_error) or "denied" (from
		// friendly_response). Any other response leaves it null. A null response throws
		// NullPointerException here.
		if(getResponse().equals("error"))
			description = logger.getValue("nb_error", xml); // Descripción de la respuesta
		else if(response.equals("denied"))
			description = logger.getValue("friendly_response", xml); // Descripción de la respuesta
		
		time = logger.getValue("time", xml); // Hora de la transacción
		date = logger.getValue("date", xml);
		nbCompany = logger.getValue("nb_company", xml); //Nombre de la compañía
		nbMerchant = logger.getValue("nb_merchant", xml); //Nombre del comercio
		nbStreet = logger.getValue("nb_street", xml); //Calle del comercio
		ccType = logger.getValue("cc_type", xml); //Tipo de tarjeta asociada
		tpOperation = logger.getValue("tp_operation", xml); //Tipo de operación llevada a cabo (autorizar, dispersar, anular, débito, cancelar, refundir, verificar)
		ccName = logger.getValue("cc_name", xml); //Nombre en la tarjeta
		ccNumber = logger.getValue("cc_number", xml); //Número de  la tarjeta asociada
		ccExpMonth = logger.getValue("cc_expmonth", xml); //Mes de vencimiento de tarjeta
		ccExpYear = logger.getValue("cc_expyear", xml); //Año de vencimiento de tarjeta
		
		
		/*POS values*/
		amount = logger.getValue("amount", xml);
		appIdLabel = logger.getValue("appidlabel", xml);
		ccBank = logger.getValue("cc_bank", xml);
		ccMark = logger.getValue("cc_mark", xml);
		arqc = logger.getValue("arqc", xml);
		appId = logger.getValue("appid", xml);
		iataLine = logger.getValue("iataLine", xml);
		ticket = logger.getValue("ticket", xml);
		// trim strips leading and trailing whitespace from agency only. A null agency throws
		// NullPointerException.
		agency = logger.getValue("agency", xml).trim();
		stVoucher = logger.getValue("st_voucher", xml);
		stQps = logger.getValue("st_qps", xml);
		cp = logger.getValue("cp", xml);
	
	}
	
	/**
	 * Each run of three identical vowels becomes the accented vowel, replaced in the order a, e,
	 * i, o, u. "Operaciooon" becomes "Operación", and "aaaa" becomes "áa" because matches don't
	 * overlap.
	 */
	private String normalizeAccents(String value) {
		
		return value.replace("aaa", "á")
				.replace("eee", "é")
				.replace("iii", "í")
				.replace("ooo", "ó")
				.replace("uuu", "ú");
	}
	
	/**
	 * Monto
	 * @return amount
	 */
	public String getAmount(){
		return amount;
	}
	
	/**
	 * Obtiene el label de la marca de tarjeta AID
	 * @return String - Tarjeta
	 */
	public String getAppIdLabel(){
		return appIdLabel;
	}

	/**
	 * @return auth - Código de aprobación proveído por la entidad bancaria
	 */
	public String getAuth() {
		return auth;
	}

	/**
	 * Número de la tarjeta asociada
	 * @return ccNumber
	 */
	public String getCcNumber() {
		return ccNumber;
	}

	/**
	 * @return cdError - Código de error
	 */
	public String getCdError() {
		return cdError;
	}

	/**
	 * @return date - Fecha
	 */
	public String getDate() {
		return date;
	}

	/**
	 * @return description - Descripción de la respuesta
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return foliocpagos - Folio cPagos
	 */
	public String getFoliocpagos() {
		return foliocpagos;
	}

	/**
	 * @return nbMerchant - Nombre del comercio
	 */
	public String getNbMerchant() {
		return nbMerchant;
	}

	/**
	 * @return reference - Número de referencia de la transacción
	 */
	public String getReference() {
		return reference;
	}

	/**
	 * @return response - Estado de una orden (dispersión, anulación, débito, autorización, reembolso, preautorización, denegado y en proceso)
	 */
	public String getResponse() {
		return response;
	}

	/**
	 * @return stQps - Estatus QPS
	 */
	public String getStQps(){
		return stQps;
	}

	/**
	 * @return time - Hora de la transacción
	 */
	public String getTime() {
		return time;
	}

	/**
	 * Prints every parsed field, except cp; card data, vouchers and the raw xml are masked.
	 */
	@Override
	public String toString() {
		return "BeanResponseSell [reference=" + reference + ", response=" + response + ", foliocpagos=" + foliocpagos + 
				", auth=" + auth + ", cd_response=" + cdResponse + ", cd_error=" + cdError + ", description=" + description + 
				", time=" + time + ", date=" + date + ", nb_company=" + nbCompany + ", nb_merchant=" + nbMerchant + ", nb_street=" + nbStreet + 
				", cc_type=" + ccType + ", tp_operation=" + tpOperation + ", cc_name=***" + ", cc_number=***" + 
				", cc_expmonth=**" + ", cc_expyear=**" +
				", xml=***" + ", warning=" + warning + ", voucher_cliente=***" + 
				", voucher_comercio=***" + ", nb_warning=" + nbWarning +
				", amount=" + amount + ", appidlabel=" + appIdLabel + ", ccBank=" + ccBank +
				", ccMark=" + ccMark + ", arqc=" + arqc + ", appid=" + appId
			   + ", iataLine=" + iataLine + ", ticket=" + ticket + ", agency=" + agency +
			   ", stVoucher=" + stVoucher + ", stQPS=" +stQps
				+"]";
	}
}
