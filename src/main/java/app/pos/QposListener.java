/*
 * Callback contract for reader events, through which an implementation such as QposService
 * receives errors, messages, key lists, card detection, transaction data, progress and reader
 * state.
 */
package app.pos;

import app.bean.DeviceInfo;
import app.bean.QposInfo;

import java.util.ArrayList;

import mit.protocol.ErrorInfo;

public interface QposListener {
    void onPaymentInfo(ErrorInfo paymentFlowInformation);
    void onDisplayMessage(String cardResult);
    void onKeyList(ArrayList dccQposInfo);
    void onReset();
    void onPrompt(String generateTransactionResult);
    void onCardDetected(QposInfo qposInfo, boolean openCardReader);
    /**
     * QposService treats these five strings, in order, as card, amount, cashBack, pin and config,
     * and forwards them in that order.
     */
    void onTransactionRequest(String pinKsn, String transactionLog, String onlineResultStr, String input, String in);
    void onDeviceStatus(boolean onNotifyRequestTransactionLog, String update);
    void onSendData(String info, int titleResource);
    void onUpdateState(boolean onCardReadResult);
    void onCardRead(String card, boolean isReadAudioStart, DeviceInfo apduDetectResult, boolean onDoTradeResult);
}
