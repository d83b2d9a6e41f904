package app.bean;

import java.io.Serializable;

import log.Logger;

/**
 * Clase para el encapsulamiento de información del pago.
 * 
 */
public class PaymentInfoBean implements Serializable {

	/**
	 * Mensaje de la petición
	 */
	private String message;
	
	/**
	 * Comisión cargada al comercio
	 */
	private String commission;
	
	/**
	 * Número del comercio
	 */
	private String merchant;
	
	/**
	 * ID de la compañía
	 */
	private String idCompany;
	
	/**
	 * ID de la sucursal
	 */
	private String idBranch;
	
	/**
	 * Usuario PD (Pago Directo)
	 */
	private String user;
	
	/**
	 * Password PD
	 */
	private String password;
	
	/**
	 * Constructor
	 * @param xml - XML payment - Se recibe al realizar el pedido PD (Pago Directo)
	 */
	public PaymentInfoBean(String xml){
		// Each field is read from the xml by tag name. The tags differ from the field names
		// ("mensaje", "comision", "pwd", "id_company"), so renaming a field must not change its
		// tag.
		Logger logger = new Logger();
		message = logger.getValue("mensaje", xml);
		commission = logger.getValue("comision", xml);
		merchant = logger.getValue("merchant", xml);
		idCompany = logger.getValue("id_company", xml);
		idBranch = logger.getValue("id_branch", xml);
		user = logger.getValue("user", xml);
		password = logger.getValue("pwd", xml);
	}

	@Override
	public String toString() {
		return "BeanPDPaymentInfo [message=" + message + ", commission=" + commission + ", merchant=" + merchant + ", idCompany=" +
			   idCompany + ", idBranch=" + idBranch + ", user=" + user + ", password=****"  +"]";
	}

}
