package app.bean;

/**
 * Clase para encapsulamiento y lectura de los datos de una transacción
 * 
 */
public class TransactionBean{

	/**
	 * Monto
	 */
	private String amount;
	
	/**
	 * Tipo de tarjeta de la marca de aceptación
	 */	
	private String appId;

	/**
	 * Etiqueta de la marca de aceptación
	 */
	private String appIdLabel;

	/**
	 * Mensaje de la respuesta EMV
	 */
	private String arqc;

	/**
	 * Sucursal de la transacción
	 */
	private String branchT;

	/**
	 * Tipo de tarjeta
	 */
	private String cctype;

	/**
	 * Nombre de la tarjeta de crédito. VISA, Amex, Mastercard, 
	 */
	private String chipname;

	/**
	 * Nombre de la compañía
	 */
	private String company;

	/**
	 * Divisa
	 */
	private String currencyT;

	/**
	 * Modelo del dispositivo
	 */
	private String deviceModel;

	/**
	 * Numero de serie del dispositivo
	 */
	private String deviceSerialNumber;

	/**
	 * Versión del dispositivo
	 */
	private String deviceVersion;

	/**
	 * Comercio
	 */
	private String merchant;

	/**
	 * Password
	 */
	private String password;

	/**
	 * Número de tarjeta emparejado con el PIN
	 */
	private String pinCC;

	/**
	 * Modo de entrada POS
	 */
	private String postEntrymode1;

	/**
	 * Modo de entrada POS
	 */
	private String postEntrymode2;

	/**
	 * Tag EMV
	 */
	private String tags;

	/**
	 * Tipo de operación
	 */
	private String tpOperation;

	/**
	 * Tracks completos
	 */
	private String tracks;

	/**
	 * Usuario
	 */
	private String user;
	
	/**
	 * Usuario de la transacción
	 */
	private String userTrx;
	
	/**
	 * Indicador de tarjeta chip
	 */
	private boolean chip;
	
	private String ticket;
	
	private String county;
	
	private String departDate;
	
	private String returnDate;
	
	private String iataLine;
	
	private String originCompany;
	
	private String trackTwo;
	
	private String track2;
	
	private String track3;
	
	private String ccMark;
	
	private String cardBrand;
	
	private String emvTag;
	
	private String serialNumber;
	
	private boolean contactless;
	
	private boolean transactionContactless;
	
	private String ksn;
	
	private String ksnAux;
	
	private String receiptId;
	
	private String appId2;
	
	private String extraData;
	
	/**
	 * code de error
	 */
	private String errorCode;
	
	public boolean isChip() {
		return chip;
	}

	/**
	 * 
	 * @param chip - Indicador de lectura de tarjeta. 
	 */
	public void setChip(Boolean chip) {
		// The Boolean parameter is unboxed into the primitive field, so passing null throws
		// NullPointerException.
		this.chip = chip;
	}
	
	/**
	 * @return amount - Monto
	 */
	public String getAmount() {
		return amount;
	}

	/**
	 * @param amount - Monto
	 */
	public void setAmount(String amount) {
		// The amount is kept as text, with no parsing or format check.
		this.amount = amount;
	}

	/**
	 * @return appId - Tipo de tarjeta de la marca de aceptación
	 */
	public String getAppId() {
		return appId;
	}

	/**
     * Obtiene la etiqueta de la marca de aceptación
     * @return String - etiqueta
     */
	public String getAppIdLabel(){
		return appIdLabel;
	}
	
	/**
	 * Asigna el código de error
	 * @param string - código de error
	 */
	public void setErrorCode(String string) {
		// errorCode has only this setter here and is not printed by toString.
		errorCode = string;
	}
	
	/**
	 * @return Obtiene el ArqcMessage
	 */
	public String getArqc(){
		return arqc;		
	}

	/**
	 * @return branch_T - Sucursal de la transacción
	 */
	public String getBranchT() {
		return branchT;
	}

	/**
	 * @param appId - Tipo de tarjeta de la marca de aceptación
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	/**
	 * Asigna el AppIdLabel
	 * @param appLb
	 */
	public void setAppIdLabel(String appLb){
		appIdLabel = appLb;
	}
	
	/**
	 * @param arqc - Mensaje de la respuesta EMV
	 */
	public void setArqc(String arqc){
		this.arqc = arqc;
	}

    /**
     * Asigna el user
     * @param usr - usuario
     */
    public void setUser(String usr){
    	user = usr;
    }
    
    /**
     * Asigna el usuario de la transacción
     * @param usr - usuario
     */
    public void setUserTrx(String usr) {
    	userTrx = usr;
    }
    
	/**
	 * @param branchT - Sucursal de la transacción
	 */
	public void setBranchT(String branchT) {
		this.branchT = branchT;
	}
	
	/**
	 * @param track - Track 3
	 */
	public void setTrack3(String track){
		track3 = track;
	}

	/**
	 * @param cardBrand - cardBrand
	 */
	public void setCardBrand(String cardBrand) {
		this.cardBrand = cardBrand;
	}
	
	/**
	 * @param cctype - Tipo de tarjeta
	 */
	public void setCctype(String cctype) {
		this.cctype = cctype;
	}

	/**
	 * @return chipname - Nombre de la tarjeta de crédito. VISA, Amex, Mastercard
	 */
	public String getChipname() {
		return chipname;
	}

	/**
	 * @param chipname - Nombre de la tarjeta de crédito. VISA, Amex, Mastercard
	 */
	public void setChipname(String chipname) {
		this.chipname = chipname;
	}

	/**
	 * @return company - Nombre de la compañía
	 */
	public String getCompany() {
		return company;
	}
	
	/**
	 * @param contactless - Indicador contactless
	 */
	public void setContactless(boolean contactless){
		// contactless and transactionContactless are independent flags. Setting one never changes
		// the other.
		this.contactless = contactless;
	}
	
	/**
	 * @param create - Indicador de transacción contactless
	 */
	public void setTransactionContactless(boolean create){
		this.transactionContactless = create;
	}

	/**
	 * @param emvTag - Tag EMV
	 */
	public void setTags(String emvTag){
		// This writes tags, not emvTag. getEmvTag reads a separate field.
		this.tags = emvTag;
	}

	/**
	 * @param ksn - KSN
	 */
	public void setKsn(String ksn){
		this.ksnAux = ksn;
		this.ksn = ksn;
	}

	/**
	 * @param company - Nombre de la compañía
	 */
	public void setCompany(String company) {
		this.company = company;
	}

	/**
	 * @param county - county
	 */
	public void setCounty(String county) {
		this.county = county;
	}

	/**
	 * @return county
	 */
	public String getCounty() {
		return county;
	}
	
	/**
	 * @param currency - Divisa
	 */
	public void setCurrencyT(String currency) {
		this.currencyT = currency;
	}

	/**
	 * @return currency_T - Divisa
	 */
	public String getCurrencyT() {
		return currencyT;
	}
	
	/**
	 * @param departDate - 
	 */
	public void setDepartDate(String departDate){
		this.departDate = departDate;
	}

	/**
	 * @param deviceVersion
	 */
	public void setDeviceModel(String deviceVersion) {
		this.deviceModel = deviceVersion;
	}
	
	/**
	 * @param deviceSerialNumber
	 */
	public void setDeviceSerialNumber(String deviceSerialNumber) {
		this.deviceSerialNumber = deviceSerialNumber;
	}
	
	/**
	 * @param company - Compañía de origen
	 */
	public void setOriginCompany(String company){
		this.originCompany = company;
	}
	/**
	 * @param merchant - Comercio
	 */
	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	/**
	 * @return merchant - Comercio
	 */
	public String getMerchant() {
		return merchant;
	}
	
	/**
	 * @param postEntrymode1 - Modo de entrada POS
	 */
	public void setPostEntrymode1(String postEntrymode1) {
		this.postEntrymode1 = postEntrymode1;
	}

	/**
	 * @return postEntrymode1 - Modo de entrada POS
	 */
	public String getPostEntrymode1() {
		return postEntrymode1;
	}
	
	/**
	 * @param postEntrymode2 - Modo de entrada POS
	 */
	public void setPostEntrymode2(String postEntrymode2) {
		this.postEntrymode2 = postEntrymode2;
	}
	
	/**
	 * @param returnDate -
	 */
	public void setReturnDate(String returnDate){
		this.returnDate = returnDate;
	}
	
	/**
	 * @param pinCC
	 */
	public void setPinCC(String pinCC) {
		this.pinCC = pinCC;
	}
	
	/**
	 *  @param tracks - Tracks completos
	 */
	public void setTracks(String tracks){
		// tracks, track2, track3 and trackTwo are four separate fields. Setting one leaves the
		// others unchanged.
		this.tracks = tracks;
	}
	
	/**
	 * @param tpOperation - Tipo de operación
	 */
	public void setTpOperation(String tpOperation) {
		this.tpOperation = tpOperation;
	}
	
	/**
	 * @param ticket - Número de ticket
	 */
	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
	
	 /**
	 *  @param track dos
	 */
	public void setTrack2(String track){
		this.track2 = track;
	}

	/**
	 * @param password - Password
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @param serialNumber
	 */
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	
	/**
	 * @param extraData - Dato adicional de la transacción
	 */
	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}
	
	/**
	 * @return password - Password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @return emvTag - Tag EMV
	 */
	public String getEmvTag() {
		return emvTag;
	}
	/**
	 * @return userTrx - Usuario de la transacción
	 */
	public String getUserTrx() {
		return userTrx;
	}
	/**
	 * @return track2
	 */
	public String getTrackTwo(){
		return track2;
	}
	
	/**
	 * @return ksn
	 */
	public String getKsn(){
		return ksn;
	}

	/**
	 * @return tracks
	 */
	public String getTracks(){
		return tracks;
	}
	
	/**
	 * @return receiptId
	 */
	public String getReceiptId(){
		return receiptId;
	}
	
	/**
	 * @return appId2
	 */
	public String getAppId2(){
		return appId2;
	}
	
	
	/**
	 * @return contactless
	 */
	public boolean isContactless(){
		return contactless;
	}
	
	/**
	 * @return transactionContactless
	 */
	public boolean isTransactionContactless(){
		return transactionContactless;
	}

	/**
	 * @return Marca de la tarjeta
	 */
	public String getCcMark() {
		return ccMark;
	}
	
	/**
	 * @return cardBrand
	 */
	public String getCardBrand() {
		return cardBrand;
	}
	
	/**
	 * @return departureDate
	 */
	public String getDepartDate() {
		return departDate;
	}
	
	/**
	 * @return postEntrymode2 - Modo de entrada POS
	 */
	public String getPostEntrymode2() {
		return postEntrymode2;
	}
	
	/**
	 * @return returnDate
	 */
	public String getReturnDate() {
		return returnDate;
	}
	
	/**
	 * @return serialNumber
	 */
	public String getSerialNumber() {
		return serialNumber;
	}

	/**
	 * @return pinCC - Número de tarjeta emparejado con el PIN
	 */
	public String getPinCC() {
		return pinCC;
	}

	/**
	 * @return tags - Tag EMV
	 */
	public String getTags() {
		return tags;
	}

	/**
	 * @return ticket - Número de ticket
	 */
	public String getTicket() {
		return ticket;
	}

	/**
	 * @return tpOperation - Tipo de operación
	 */
	public String getTpOperation() {
		return tpOperation;
	}

	/**
	 * @return user - Usuario
	 */
	public String getUser() {
		return user;
	}
	
	/**
	 * @return IATA Line
	 */
	public String getIataLine(){
		return iataLine;
	}

	@Override
	public String toString() {

		// Fields are printed in a fixed order. Both POS entry modes use the label " postEntrymode
		// ", mode 1 first and then mode 2. iataLine, trackTwo, track2, track3, ccMark, cardBrand,
		// emvTag, serialNumber, ksnAux, receiptId, appId2, extraData and errorCode are not
		// printed.
		String value = " amount " + amount + " appId " + appId + " appIdLabel " + appIdLabel + " arqc " + arqc +
					   " branch_T " + branchT + " cctype " + cctype + " chipname " + chipname + " company " +
					   company + " currency_t " + currencyT + " deviceModel " + deviceModel  + " deviceSerialNumber " + deviceSerialNumber  + " deviceVersion " + deviceVersion  +
					   " merchant " + merchant + " password" + password + " pinCC " + pinCC + " postEntrymode " + postEntrymode1 + " postEntrymode " + postEntrymode2 +
					   " tags " + tags + " tpOperation " + tpOperation + " tracks " + tracks + " user " + user + " userTrx " + userTrx + " isChip "+chip + " county " + county + " ticket " + ticket +
					   " departDate " + departDate + " returnDate " + returnDate + " originCompany " + originCompany + " isContactless "+contactless +
					   " isTransactionContactless "+transactionContactless + " ksn " + ksn;

		return value;
	}

	public String getOriginCompany() {
		return originCompany;
	}

	/**
	 * Datos de la venta y de la tarjeta que PaymentManager fija antes de armar la petición.
	 */
	private String reference;
	private String orderNumber;
	private String clientName;
	private String clientMail;
	private String cardHolder;
	private String cardNumber;
	private String expirationMonth;
	private String expirationYear;
	private String cvv;
	private String encryptedData;
	private String fallbackIndicator;
	private String appName;
	private String tip;
	private boolean secureReader;

	public String getReference() { return reference; }
	public void setReference(String reference) { this.reference = reference; }
	public String getOrderNumber() { return orderNumber; }
	public void setOrderNumber(String orderNumber) { this.orderNumber = orderNumber; }
	public String getClientName() { return clientName; }
	public void setClientName(String clientName) { this.clientName = clientName; }
	public String getClientMail() { return clientMail; }
	public void setClientMail(String clientMail) { this.clientMail = clientMail; }
	public String getCardHolder() { return cardHolder; }
	public void setCardHolder(String cardHolder) { this.cardHolder = cardHolder; }
	public String getCardNumber() { return cardNumber; }
	public void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }
	public String getExpirationMonth() { return expirationMonth; }
	public void setExpirationMonth(String expirationMonth) { this.expirationMonth = expirationMonth; }
	public String getExpirationYear() { return expirationYear; }
	public void setExpirationYear(String expirationYear) { this.expirationYear = expirationYear; }
	public String getCvv() { return cvv; }
	public void setCvv(String cvv) { this.cvv = cvv; }
	public String getEncryptedData() { return encryptedData; }
	public void setEncryptedData(String encryptedData) { this.encryptedData = encryptedData; }
	public String getFallbackIndicator() { return fallbackIndicator; }
	public void setFallbackIndicator(String fallbackIndicator) { this.fallbackIndicator = fallbackIndicator; }
	public String getAppName() { return appName; }
	public void setAppName(String appName) { this.appName = appName; }
	public String getTip() { return tip; }
	public void setTip(String tip) { this.tip = tip; }
	public boolean isSecureReader() { return secureReader; }
	public void setSecureReader(boolean secureReader) { this.secureReader = secureReader; }
}
