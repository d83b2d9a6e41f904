/*
 * Holds card details: holder name, mask, expiry month and year, trade mark, and chip and
 * contactless flags. Values enter only through setters and are read back only through toString,
 * which prints every field with its name.
 */
package payment.magstripe;

@SuppressWarnings("unused")
public class CardInformation {

  private String cardHolderName;
  private String cardMask;
  private String cardExpiredMonth;
  private String cardExpiredYear;
  private String cardTradeMark;
  private boolean cardChip;
  private boolean isContactless;

  public void setCardChip(boolean cardChip) {
    this.cardChip = cardChip;
  }

  public void setCardExpiredMonth(String cardExpiredMonth) {
    this.cardExpiredMonth = cardExpiredMonth;
  }

  public void setCardExpiredYear(String cardExpiredYear) {
    this.cardExpiredYear = cardExpiredYear;
  }

  public void setCardHolderName(String cardHolderName) {
    this.cardHolderName = cardHolderName;
  }

  public void setCardMask(String cardMask) {
    this.cardMask = cardMask;
  }

  public void setCardTradeMark(String cardTradeMark) {
    this.cardTradeMark = cardTradeMark;
  }

  public void setContactless(boolean contactless) {
    isContactless = contactless;
  }

  @Override
  public String toString() {
    // The printed prefix is MITCardInformation, not the class name. Holder name and mask are
    // printed exactly as stored.
    return "MITCardInformation [cardHolderName=" + cardHolderName + ", cardMask=" + cardMask
        + ", cardExpiredMonth=" + cardExpiredMonth + ", cardExpiredYear=" + cardExpiredYear
        + ", cardTradeMark=" + cardTradeMark + ", cardChip=" + cardChip + ", isContactless="
        + isContactless + "]";
  }
}
