package payment;

import app.bean.SellResponseBean;

/**
 * Datos de la operación en curso con un lector seguro (VX820, Ingenico): lo que el lector leyó y
 * la respuesta del emisor que PaymentManager le devuelve (código, tokens y datos ICC).
 */
public class PaymentBean {

	private static PaymentBean instance;

	private SellResponseBean sellResponse;
	private String responseCode;
	private String cardData;
	private String tokenB5;
	private String tokenB6;
	private String tokenBj;
	private String emvKeyDate;
	private String iccCsn;
	private String iccAtc;
	private String iccArpc;
	private String iccIssuerScript;
	private String authorizedAmount;
	private String accountBalance;
	private String receiptText;
	private String paymentMode;
	private String amount;
	private String reference;
	private String currency;
	private String track1;
	private String track2;
	private String pinBlock;
	private String ksn;
	private String cvv;
	private String cardHolder;
	private String cardNumber;
	private String expiry;
	private String serviceCode;
	private String tags;
	private String aid;
	private String arqc;
	private String account;

	protected PaymentBean() {
	}

	public static synchronized PaymentBean getInstance() {
		if (instance == null) {
			instance = new PaymentBean();
		}
		return instance;
	}

	public SellResponseBean getSellResponse() { return sellResponse; }
	public void setSellResponse(SellResponseBean sellResponse) { this.sellResponse = sellResponse; }
	public String getResponseCode() { return responseCode; }
	public void setResponseCode(String responseCode) { this.responseCode = responseCode; }
	public String getCardData() { return cardData; }
	public void setCardData(String cardData) { this.cardData = cardData; }
	public String getTokenB5() { return tokenB5; }
	public void setTokenB5(String tokenB5) { this.tokenB5 = tokenB5; }
	public String getTokenB6() { return tokenB6; }
	public void setTokenB6(String tokenB6) { this.tokenB6 = tokenB6; }
	public String getTokenBj() { return tokenBj; }
	public void setTokenBj(String tokenBj) { this.tokenBj = tokenBj; }
	public String getEmvKeyDate() { return emvKeyDate; }
	public void setEmvKeyDate(String emvKeyDate) { this.emvKeyDate = emvKeyDate; }
	public String getIccCsn() { return iccCsn; }
	public void setIccCsn(String iccCsn) { this.iccCsn = iccCsn; }
	public String getIccAtc() { return iccAtc; }
	public void setIccAtc(String iccAtc) { this.iccAtc = iccAtc; }
	public String getIccArpc() { return iccArpc; }
	public void setIccArpc(String iccArpc) { this.iccArpc = iccArpc; }
	public String getIccIssuerScript() { return iccIssuerScript; }
	public void setIccIssuerScript(String iccIssuerScript) { this.iccIssuerScript = iccIssuerScript; }
	public String getAuthorizedAmount() { return authorizedAmount; }
	public void setAuthorizedAmount(String authorizedAmount) { this.authorizedAmount = authorizedAmount; }
	public String getAccountBalance() { return accountBalance; }
	public void setAccountBalance(String accountBalance) { this.accountBalance = accountBalance; }
	public String getReceiptText() { return receiptText; }
	public void setReceiptText(String receiptText) { this.receiptText = receiptText; }
	public String getPaymentMode() { return paymentMode; }
	public void setPaymentMode(String paymentMode) { this.paymentMode = paymentMode; }
	public String getAmount() { return amount; }
	public void setAmount(String amount) { this.amount = amount; }
	public String getReference() { return reference; }
	public void setReference(String reference) { this.reference = reference; }
	public String getCurrency() { return currency; }
	public void setCurrency(String currency) { this.currency = currency; }
	public String getTrack1() { return track1; }
	public void setTrack1(String track1) { this.track1 = track1; }
	public String getTrack2() { return track2; }
	public void setTrack2(String track2) { this.track2 = track2; }
	public String getPinBlock() { return pinBlock; }
	public void setPinBlock(String pinBlock) { this.pinBlock = pinBlock; }
	public String getKsn() { return ksn; }
	public void setKsn(String ksn) { this.ksn = ksn; }
	public String getCvv() { return cvv; }
	public void setCvv(String cvv) { this.cvv = cvv; }
	public String getCardHolder() { return cardHolder; }
	public void setCardHolder(String cardHolder) { this.cardHolder = cardHolder; }
	public String getCardNumber() { return cardNumber; }
	public void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }
	public String getExpiry() { return expiry; }
	public void setExpiry(String expiry) { this.expiry = expiry; }
	public String getServiceCode() { return serviceCode; }
	public void setServiceCode(String serviceCode) { this.serviceCode = serviceCode; }
	public String getTags() { return tags; }
	public void setTags(String tags) { this.tags = tags; }
	public String getAid() { return aid; }
	public void setAid(String aid) { this.aid = aid; }
	public String getArqc() { return arqc; }
	public void setArqc(String arqc) { this.arqc = arqc; }
	public String getAccount() { return account; }
	public void setAccount(String account) { this.account = account; }
}
