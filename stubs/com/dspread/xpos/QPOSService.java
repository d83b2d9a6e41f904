// Stand-in for the QPOS card reader's SDK controller (com.dspread.xpos.QPOSService, vendor SDK, not
// served): a plain simulated reader at the seam app.pos.PaymentController talks to. It answers the
// controller's commands through QPOSServiceListener on the controller's handler; a card is put to it
// with presentChipCard() or presentCard().
package com.dspread.xpos;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;

public class QPOSService {

    public enum CommunicationMode { BLUETOOTH_2Mode }

    public enum CardTradeMode { SWIPE_TAP_INSERT_CARD_NOTUP }

    public enum EmvOption { START }

    public enum TransactionType { GOODS }

    public enum Display {
        CLEAR_DISPLAY_MSG, PLEASE_WAIT, REMOVE_CARD, TRY_ANOTHER_INTERFACE, PROCESSING, INPUT_PIN_ING,
        MAG_TO_ICC_TRADE, CARD_REMOVED, INPUT_OFFLINE_PIN_ONLY
    }

    public enum DoTradeResult { NONE, ICC, MCR, NFC_ONLINE, NFC_OFFLINE, NFC_DECLINED, NO_RESPONSE, NOT_ICC, BAD_SWIPE }

    public enum TransactionResult {
        APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, SELECT_APP_FAIL, DEVICE_ERROR, CARD_NOT_SUPPORTED,
        MISSING_MANDATORY_DATA, CARD_BLOCKED_OR_NO_EMV_APPS, INVALID_ICC_DATA, FALLBACK, NFC_TERMINATED, CARD_REMOVED
    }

    public enum UpdateInformationResult {
        UPDATE_SUCCESS, UPDATE_FAIL, UPDATE_LOWPOWER, UPDATE_PACKET_LEN_ERROR, UPDATE_PACKET_VEFIRY_ERROR, UPDATING
    }

    public enum Error {
        CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_RESET, UNKNOWN, DEVICE_BUSY, INPUT_OUT_OF_RANGE, INPUT_INVALID_FORMAT,
        INPUT_ZERO_VALUES, INPUT_INVALID, CASHBACK_NOT_SUPPORTED, CRC_ERROR, COMM_ERROR, MAC_ERROR, CMD_TIMEOUT,
        AMOUNT_OUT_OF_LIMIT
    }

    /** The reader's answers. */
    public interface QPOSServiceListener {
        void onRequestDisplay(Display displayMsg);
        void onRequestQposConnected();
        void onRequestNoQposDetected();
        void onRequestQposDisconnected();
        void onQposIdResult(Hashtable table);
        void onRequestOnlineProcess(String s);
        void onGetInputAmountResult(boolean isSuccess, String amount);
        void onDoTradeResult(DoTradeResult result, Hashtable decodeData);
        void onRequestTransactionResult(TransactionResult transactionResult);
        void onRequestTime();
        void onRequestSetAmount();
        void onRequestWaitingUser();
        void onReturnPowerOffIccResult(boolean isSuccess);
        void onReturnPowerOnIccResult(boolean isSuccess, String ATR, String atrLength, int cardType);
        void onReturnApduResult(boolean isSuccess, String APDUResponse, int APDUResponseLength);
        void onEmvICCExceptionData(String data);
        void onReturnGetPinResult(Hashtable ht);
        void onGetPosComm(int flag, String sdkVersion, String bootLoaderVersion);
        void onReturnDownloadRsaPublicKey(HashMap tags);
        void onQposInfoResult(Hashtable ht);
        void onReturnReversalData(String data);
        void onReturnCustomConfigResult(boolean isSuccess, String result);
        void onRequestSignatureResult(byte[] b);
        void onReturnPowerOffNFCResult(boolean isSuccess);
        void getMifareReadData(Hashtable ht);
        void getMifareFastReadData(Hashtable ht);
        void getMifareCardVersion(Hashtable ht);
        void onSearchMifareCardResult(Hashtable ht);
        void onReturnPowerOnNFCResult(boolean isSuccess, String ATR, String atrLength, int cardType);
        void onRequestUpdateWorkKeyResult(UpdateInformationResult updateResult);
        void transferMifareData(String data);
        void writeMifareULData(String data);
        void onReturnNFCApduResult(boolean isSuccess, String APDUResponse, int APDUResponseLength);
        void onWriteMifareCardResult(boolean isSuccess);
        void onReturnSetSleepTimeResult(boolean isSuccess);
        void onLcdShowCustomDisplay(boolean isSuccess);
        void onReturnUpdateEMVResult(boolean isSuccess);
        void onError(Error result);
        void onUpdatePosFirmwareResult(UpdateInformationResult result);
        void onRequestCalculateMac(String data);
        void onUpdateMasterKeyResult(boolean isSuccess, Hashtable ht);
        void onFinishMifareCardResult(boolean isSuccess);
        void onCbcMacResult(String result);
        void onReadBusinessCardResult(boolean isSuccess, String trackData);
        void onWriteBusinessCardResult(boolean isSuccess);
        void onEncryptData(String data);
        void onSetParamsResult(boolean isSuccess, Hashtable ht);
        void onReadMifareCardResult(Hashtable ht);
        void onOperateMifareCardResult(Hashtable ht);
        void onRequestDeviceScanFinished();
        void onDeviceFound(BluetoothDevice bluetoothDevice);
        void onReturnUpdateEMVRIDResult(boolean isSuccess);
        void onConfirmAmountResult(boolean isSuccess);
        void onQposDoSetRsaPublicKey(boolean isSuccess);
        void onQposGenerateSessionKeysResult(Hashtable ht);
        void onReturnSetMasterKeyResult(boolean isSuccess);
        void onRequestBatchData(String data);
        void onVerifyMifareCardResult(boolean isSuccess);
        void onReturniccCashBack(Hashtable ht);
        void onGetCardNoResult(String cardNo);
        void onRequestSelectEmvApp(ArrayList aids);
        void onQposIsCardExist(boolean isSuccess);
        void onPinKey_TDES_Result(String pinBlock);
        void onRequestSetPin();
        void onReturnBatchSendAPDUResult(LinkedHashMap data);
        void verifyMifareULData(Hashtable ht);
        void onReturnGetEMVListResult(String emvData);

    }

    private enum TradeState { IDLE, WAITING_AMOUNT, WAITING_CARD, CARD_READ, ONLINE }

    private static QPOSService active;

    private final CommunicationMode mode;
    private Context context;
    private Handler handler;
    private QPOSServiceListener listener;
    private CardTradeMode cardTradeMode;
    private TradeState state = TradeState.IDLE;
    private String amount;
    private String cashBack;
    private String currencyCode;
    private TransactionType transactionType;
    private String terminalTime;
    private String cardTlv;
    private Hashtable<String, String> analysedTags = new Hashtable<>();
    private int updateProgress;

    // The reader's own state, reported by getQposInfo()/getQposId().
    private String posId = "";
    private String csn = "";
    private String batteryPercentage = "100%";
    private String charging = "false";
    private String firmwareVersion = "";
    private String hardwareVersion = "";
    private String bootloaderVersion = "";
    private String serialNumber = "";

    private QPOSService(CommunicationMode mode) {
        this.mode = mode;
    }

    public static QPOSService getInstance(CommunicationMode mode) {
        active = new QPOSService(mode);
        return active;
    }

    /** The reader most recently created (for the code that puts a card to it). */
    public static QPOSService getActive() {
        return active;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** Answers go to listener on handler. */
    public void initListener(Handler handler, QPOSServiceListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    /** Sets what the reader reports about itself. */
    public void setDeviceState(String posId, String csn, String serialNumber, String firmwareVersion,
                               String hardwareVersion, String bootloaderVersion, String batteryPercentage,
                               boolean charging) {
        this.posId = posId;
        this.csn = csn;
        this.serialNumber = serialNumber;
        this.firmwareVersion = firmwareVersion;
        this.hardwareVersion = hardwareVersion;
        this.bootloaderVersion = bootloaderVersion;
        this.batteryPercentage = batteryPercentage;
        this.charging = String.valueOf(charging);
    }

    public void getQposInfo() {
        final Hashtable<String, String> info = new Hashtable<>();
        info.put("isSupportedTrack1", "true");
        info.put("isSupportedTrack2", "true");
        info.put("isSupportedTrack3", "false");
        info.put("bootloaderVersion", bootloaderVersion);
        info.put("firmwareVersion", firmwareVersion);
        info.put("isUsbConnected", "false");
        info.put("isCharging", charging);
        info.put("batteryLevel", batteryPercentage);
        info.put("batteryPercentage", batteryPercentage);
        info.put("hardwareVersion", hardwareVersion);
        info.put("serialNumber", serialNumber);
        post(new Runnable() {
            public void run() {
                listener.onQposInfoResult(info);
            }
        });
    }

    public void getQposId() {
        final Hashtable<String, String> id = new Hashtable<>();
        id.put("posId", posId);
        id.put("csn", csn);
        post(new Runnable() {
            public void run() {
                listener.onQposIdResult(id);
            }
        });
    }

    public void setCardTradeMode(CardTradeMode cardTradeMode) {
        this.cardTradeMode = cardTradeMode;
    }

    /** Starts a sale: the reader asks for the amount, then waits timeoutSeconds for a card. */
    public void doTrade(final int timeoutSeconds) {
        if (state != TradeState.IDLE) {
            post(new Runnable() {
                public void run() {
                    listener.onError(Error.DEVICE_BUSY);
                }
            });
            return;
        }
        state = TradeState.WAITING_AMOUNT;
        cardTlv = null;
        analysedTags = new Hashtable<>();
        post(new Runnable() {
            public void run() {
                listener.onRequestSetAmount();
            }
        });
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (state == TradeState.WAITING_AMOUNT || state == TradeState.WAITING_CARD) {
                        state = TradeState.IDLE;
                        listener.onDoTradeResult(DoTradeResult.NONE, null);
                    }
                }
            }, timeoutSeconds * 1000L);
        }
    }

    public void setAmount(String amount, String cashBack, String currencyCode, TransactionType transactionType) {
        this.amount = amount;
        this.cashBack = cashBack;
        this.currencyCode = currencyCode;
        this.transactionType = transactionType;
        if (state == TradeState.WAITING_AMOUNT) {
            state = TradeState.WAITING_CARD;
            post(new Runnable() {
                public void run() {
                    listener.onRequestWaitingUser();
                }
            });
        }
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * A chip card inserted while the reader waits for one; iccTlv is the card's EMV data (BER-TLV in
     * hex) that the reader sends online. Returns false when no sale is waiting for a card.
     */
    public boolean presentChipCard(String iccTlv) {
        if (state != TradeState.WAITING_CARD) {
            return false;
        }
        state = TradeState.CARD_READ;
        cardTlv = iccTlv;
        post(new Runnable() {
            public void run() {
                listener.onDoTradeResult(DoTradeResult.ICC, null);
            }
        });
        return true;
    }

    /**
     * A swiped or tapped card (or a failed read) while the reader waits for one; decodeData is what
     * the reader decoded from it (for a tap, its "tlv" is the card's EMV data). Returns false when no
     * sale is waiting for a card.
     */
    public boolean presentCard(final DoTradeResult result, final Hashtable<String, String> decodeData) {
        if (state != TradeState.WAITING_CARD) {
            return false;
        }
        state = TradeState.IDLE;
        cardTlv = decodeData == null ? null : decodeData.get("tlv");
        post(new Runnable() {
            public void run() {
                listener.onDoTradeResult(result, decodeData);
            }
        });
        return true;
    }

    /** Runs the EMV application on the inserted card: the reader asks for the time, then goes online. */
    public void doEmvApp(EmvOption option) {
        if (state != TradeState.CARD_READ) {
            post(new Runnable() {
                public void run() {
                    listener.onError(Error.CMD_NOT_AVAILABLE);
                }
            });
            return;
        }
        post(new Runnable() {
            public void run() {
                listener.onRequestTime();
            }
        });
    }

    public void sendTime(String terminalTime) {
        this.terminalTime = terminalTime;
        if (state == TradeState.CARD_READ) {
            state = TradeState.ONLINE;
            final String tlv = cardTlv;
            post(new Runnable() {
                public void run() {
                    listener.onRequestOnlineProcess(tlv);
                }
            });
        }
    }

    /** Decodes EMV data (BER-TLV in hex) so that getICCTag can read its tags. */
    public void analyseEmvIccData(String tlv) {
        analysedTags = new Hashtable<>();
        if (tlv == null) {
            return;
        }
        String data = tlv.toUpperCase();
        int i = 0;
        try {
            while (i + 4 <= data.length()) {
                int tagStart = i;
                int first = Integer.parseInt(data.substring(i, i + 2), 16);
                i += 2;
                if ((first & 0x1F) == 0x1F) {
                    int next;
                    do {
                        next = Integer.parseInt(data.substring(i, i + 2), 16);
                        i += 2;
                    } while ((next & 0x80) != 0);
                }
                String tag = data.substring(tagStart, i);
                int length = Integer.parseInt(data.substring(i, i + 2), 16);
                i += 2;
                if ((length & 0x80) != 0) {
                    int bytes = length & 0x7F;
                    length = Integer.parseInt(data.substring(i, i + bytes * 2), 16);
                    i += bytes * 2;
                }
                int end = i + length * 2;
                if (end > data.length()) {
                    break;
                }
                analysedTags.put(tag, data.substring(tagStart, end));
                i = end;
            }
        } catch (RuntimeException malformed) {
            // the rest of the data is not TLV: keep the tags read so far
        }
    }

    /** One tag of the decoded EMV data: "tlv" holds the whole tag (empty when absent), "tagCount" 1 or 0. */
    public Hashtable<String, String> getICCTag(int encryptType, int cardType, String tag) {
        Hashtable<String, String> result = new Hashtable<>();
        String found = analysedTags.get(tag.toUpperCase());
        result.put("tlv", found == null ? "" : found);
        result.put("tagCount", found == null ? "0" : "1");
        return result;
    }

    /** The tapped card's EMV data. */
    public Hashtable<String, Object> getNFCBatchData() {
        Hashtable<String, Object> result = new Hashtable<>();
        result.put("tlv", cardTlv == null ? "" : cardTlv);
        return result;
    }

    /**
     * The issuer's answer for the card that went online: tag 8A "00" (8A023030) approves, anything
     * else declines.
     */
    public void sendOnlineProcessResult(String tlv) {
        if (state != TradeState.ONLINE) {
            post(new Runnable() {
                public void run() {
                    listener.onError(Error.CMD_NOT_AVAILABLE);
                }
            });
            return;
        }
        state = TradeState.IDLE;
        final TransactionResult result = tlv != null && tlv.toUpperCase().contains("8A023030")
                ? TransactionResult.APPROVED : TransactionResult.DECLINED;
        post(new Runnable() {
            public void run() {
                listener.onRequestTransactionResult(result);
            }
        });
    }

    /** Stops the sale in progress. */
    public void cancelTrade() {
        if (state == TradeState.IDLE) {
            return;
        }
        state = TradeState.IDLE;
        post(new Runnable() {
            public void run() {
                listener.onRequestTransactionResult(TransactionResult.CANCEL);
            }
        });
    }

    /** Puts the reader back to idle. */
    public void resetQPOS() {
        state = TradeState.IDLE;
        cardTlv = null;
    }

    /**
     * Writes new firmware to the reader; getUpdateProgress() reaches 100 when it is done. The file is
     * text: the firmware's version on its first line, then one packet a line in hex, whose last byte
     * makes its bytes sum to 0 (mod 256). The reader reports the new version once every packet checks.
     */
    public void updatePosFirmware(byte[] firmware, String bluetoothAddress) {
        UpdateInformationResult result;
        String[] lines = firmware == null ? new String[0] : new String(firmware, StandardCharsets.US_ASCII).trim().split("\\s+");
        if (lines.length < 2) {
            result = UpdateInformationResult.UPDATE_PACKET_LEN_ERROR;
        } else if (!Boolean.parseBoolean(charging)) {
            result = UpdateInformationResult.UPDATE_LOWPOWER;
        } else {
            result = UpdateInformationResult.UPDATE_SUCCESS;
            for (int i = 1; i < lines.length; i++) {
                boolean hex = lines[i].matches("([0-9A-Fa-f]{2})+");
                int sum = 0;
                for (int j = 0; hex && j < lines[i].length(); j += 2) {
                    sum += Integer.parseInt(lines[i].substring(j, j + 2), 16);
                }
                if (!hex || (sum & 0xFF) != 0) {
                    result = UpdateInformationResult.UPDATE_PACKET_VEFIRY_ERROR;
                }
            }
            if (result == UpdateInformationResult.UPDATE_SUCCESS) {
                firmwareVersion = lines[0];
            }
        }
        final UpdateInformationResult outcome = result;
        updateProgress = 100;
        post(new Runnable() {
            public void run() {
                listener.onUpdatePosFirmwareResult(outcome);
            }
        });
    }

    public int getUpdateProgress() {
        return updateProgress;
    }

    private void post(Runnable answer) {
        if (listener == null) {
            return;
        }
        if (handler != null) {
            handler.post(answer);
        } else {
            answer.run();
        }
    }
}
