package app.terminal;

import java.util.ArrayList;

import app.bean.DccOption;
import app.bean.PaymentInfoBean;
import app.bean.QposInfo;
import app.bean.RewardResponseBean;
import app.bean.SellResponseBean;
import app.bean.SodexoResponse;
import mit.protocol.ErrorInfo;
import payment.magstripe.CardInformation;

/**
 * Results of PaymentManager, delivered to the screen that started the operation.
 */
public interface PaymentCallback {
    /** Result of a sale (approved, denied or error) and its receipt text. */
    void onSellResponse(SellResponseBean sellResponse, String signature);

    /** Progress of a long operation (firmware download) and its completion. */
    void onNotification(String message, int code);

    /** Local and foreign currency options of a DCC card. */
    void onDccOptions(DccOption cardForeing, DccOption cardNational);

    void onQposInfo(QposInfo postInfo);

    /** Reference lookup answer. */
    void onTransactionsInfo(ArrayList transactionsInfo, PaymentInfoBean paymentInfo, ErrorInfo error);

    /** Merchants (affiliations) returned by a lookup without merchant. */
    void onCurrencies(ArrayList currencies);

    /** DCC list reported by the reader. */
    void onAidList(ArrayList aidList);

    /** Instalment plans: cash merchants, interest-free plans, plans with interest, message. */
    void onKeysLoaded(ArrayList capkKeys, ArrayList listCtls, ArrayList aidConectividad, String aid);

    /** Reader ready. */
    void onContactlessMode(boolean isContactless);

    /** Card read by the reader. */
    void onCardRead(CardInformation cardInformation);

    /** Connection state of the reader ("Conectado", "Desconectado", ...). */
    void onDeviceStatus(String status);

    /** Folio (or "true") of an operation that was accepted: e-mail, signature, card validation. */
    void onStatus(String status);

    void onOperationResult(boolean status, String message);

    void onError(ErrorInfo error);

    void onRewardResponse(RewardResponseBean rewardResponse, String step);

    void onSodexoResponse(SodexoResponse rewardResponse, String step);

    /** Text the reader wants shown while it works; empty clears it. */
    void onProgressMessage(String status);
}
