package app.bean;

/**
 * Una de las dos formas de cobrar una tarjeta extranjera (DCC): en moneda local o en la moneda
 * de la tarjeta, con la afiliación (merchant) que la procesa.
 */
public class DccOption {

	private String merchant;
	private String amount;
	private String currency;
	private String exchangeRate;
	private String markup;

	public DccOption(String merchant, String amount, String currency, String exchangeRate, String markup) {
		this.merchant = merchant;
		this.amount = amount;
		this.currency = currency;
		this.exchangeRate = exchangeRate;
		this.markup = markup;
	}

	public String getMerchant() { return merchant; }
	public String getAmount() { return amount; }
	public String getCurrency() { return currency; }
	public String getExchangeRate() { return exchangeRate; }
	public String getMarkup() { return markup; }

	@Override
	public String toString() {
		return "DccOption [merchant=" + merchant + ", amount=" + amount + ", currency=" + currency + ", exchangeRate=" + exchangeRate + ", markup=" + markup + "]";
	}
}
