package listener;

import mit.protocol.AccountReply;
import mit.protocol.CardTransactionResponse;
import mit.protocol.DeviceInfo;
import mit.protocol.DisplayTextReply;
import mit.protocol.ErrorAckReply;
import mit.protocol.ErrorFinalReply;
import mit.protocol.ErrorInfo;
import mit.protocol.ErrorKeyReply;
import mit.protocol.ErrorLoadReply;
import mit.protocol.ErrorNoticeReply;
import mit.protocol.ErrorOnlyReply;
import mit.protocol.ErrorReply;
import mit.protocol.ErrorStatusReply;
import mit.protocol.PosDataReply;
import mit.protocol.TaggedReply;
import mit.protocol.TextErrorReply;
import mit.protocol.TextReply;

/**
 * Receives the terminal's MIT protocol replies, one method per reply command (code in brackets),
 * and the error a reply carries.
 */
public interface DeviceListener {

    void onError(ErrorReply reply);                          // 50

    void onDeviceInfo(DeviceInfo reply);                     // 56

    void onErrorOnly(ErrorOnlyReply reply);                  // 58

    void onErrorAck(ErrorAckReply reply);                    // 59

    void onTextError(TextErrorReply reply);                  // 60

    void onErrorStatus(ErrorStatusReply reply);              // 61

    void onPosData(PosDataReply reply);                      // 70

    void onCardTransaction(CardTransactionResponse reply);   // 71

    void onErrorLoad(ErrorLoadReply reply);                  // 80

    void onDisplayText(DisplayTextReply reply);              // 81

    void onText(TextReply reply);                            // 82

    void onErrorKey(ErrorKeyReply reply);                    // 83

    void onTagged(TaggedReply reply);                        // 84

    void onAccount(AccountReply reply);                      // 85

    void onErrorNotice(ErrorNoticeReply reply);              // 86

    void onErrorFinal(ErrorFinalReply reply);                // 87

    void onErrorInfo(ErrorInfo error);
}
