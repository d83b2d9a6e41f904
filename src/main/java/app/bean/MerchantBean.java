package app.bean;

import java.util.Arrays;

/**
 * Clase para encapsulamiento del comercio
 * 
 *
 */
public class MerchantBean {

	/**
	 *name (alias)
	 */
	String merchantName;
	
	/**
	 * Número del comercio vendedor
	 */
	String merchantNumber;
	
	/**
	 * Divisa
	 */
	String currency;
	
	/**
	 * Divisa Codigo
	 */
	String cdCurrency;
	
	/**
	 * Estado mercantil
	 */
	String stMsc;
	
	/**
	 * Numero de afiliacion
	 */
	String affiliationNumber;
	
	/**
	 * Planes MCI
	 */
	String[] installmentPlans;
	
	/**
	 * The fields are package-private, so other classes in app.bean can read and write them without
	 * these accessors.
	 */
	public String getMerchantName(){
		return merchantName;
	}
	
	/**
	 * @return stmsc - Estado mercantil
	 */
	public String getStMsc(){
		return stMsc;
	}
	
	/**
	 * @param code - Divisa
	 */
	public void setCdCurrency(String code){
		cdCurrency = code;
	}
	
	/**
	 * @param currency - Divisa
	 */
	public void setCurrency(String currency){
		this.currency = currency;
	}
	
	/**
	 * @param name - Alias del comercio
	 */
	public void setMerchantName(String name){
		merchantName = name;
	}
	
	/**
	 * @param nuAfiliacion - Número de afiliación
	 */
	public void setAffiliationNumber(String nuAfiliacion){
		affiliationNumber = nuAfiliacion;
	}
	
	/**
	 * @param number - Numero del comercio
	 */
	public void setMerchantNumber(String number){
		merchantNumber = number;
	}
	
	/**
	 * @param plazosmci - Planes de financiamiento
	 */
	public void setInstallmentPlans(String[] plazosmci){
		// Stores the caller's array reference, not a copy. Later changes to that array show
		// through this bean and its toString.
		installmentPlans = plazosmci;
	}
	
	/**
	 * @param stmsc - Estado mercantil
	 */
	public void setStMsc(String stmsc){
		stMsc = stmsc;
	}
	
	@Override
	public String toString() {
		// Arrays.toString prints "null" when no plans were set. Otherwise it lists the elements,
		// so ["3","6"] prints as [3, 6].
		return "BeanMerchant [nameMerchant=" + merchantName + ", numberMerchant=" + merchantNumber + ", currency=" + currency + ", cd_currency=" + cdCurrency + ", st_msc=" +
			   stMsc + ", nuAfiliacion=" + affiliationNumber + ", plazosmci=" + Arrays.toString(installmentPlans) + "]";
	}
	
}
