/*
 * Drives a Bluetooth card reader through a card payment or a firmware update, and turns the
 * reader's asynchronous callbacks into calls on a QposListener. startTransaction normalizes the
 * amount and asks for device info. The inner PosListener then chains the info, id and trade-start
 * steps, answers the reader's amount and time requests, packages the card data and hands it to the
 * caller. confirmTlv sends the host reply, which ends in a transaction result. Flags shared by the
 * outer methods and the listener (cancelled, done, reversal pending, PIN pending, firmware
 * updating) decide which branch each callback takes and whether text and errors reach the caller.
 * A finished transaction is closed by the next displayed text, which fires onReset.
 */
package app.pos;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import app.bean.DeviceInfo;
import app.bean.QposInfo;
import app.bean.SessionState;
import mit.protocol.ErrorCode;
import mit.protocol.ErrorInfo;
import app.terminal.ConnectionType;
import app.terminal.PaymentManager;

import com.dspread.xpos.QPOSService;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;

import log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Meant to be reached through getInstance, but the constructor is protected, so subclasses or
 * classes in the same package can still build more instances. All of them would share the static
 * reader, amount and flags.
 */
public class PaymentController{
    private Context context;
    private QposListener callback;
    /**
     * Amount as a string of digits in minor units with no separators, e.g. "12.50" becomes "1250".
     * startTransaction sets it, onRequestSetAmount sends it, and contactless use compares it with
     * 40000. It is cleared once a transaction result arrives.
     */
    private static String amount;
    /**
     * Reader clock value in yyyyMMddHHmmss form. It is stamped in onQposInfoResult and handed back
     * when the reader asks for the time.
     */
    private String transactionTime;
    private String currencyCode;
    /**
     * pinPending is raised when the reader asks for a PIN and later marks deviceDetails as
     * PIN-entered. infoPending and firmwareUpdating steer onQposIdResult away from starting a
     * trade. tlvPending makes onRequestOnlineProcess call onTransactionRequest instead of
     * onCardRead.
     */
    private boolean infoPending, pinPending, tlvPending, firmwareUpdating;
    /**
     * While set, reader display requests and errors are not passed to the callback.
     * finishTransaction sets it; the next transaction result or startTransaction clears it.
     */
    private static boolean transactionCancelled;
    /**
     * Set in confirmTlv once the host reply is sent. After that, a disconnect, error, termination
     * or decline shows the reversal text instead of a normal error. It is cleared by the reset in
     * showDisplayText, by onError and by startTransaction.
     */
    private static boolean reversalPending;
    /**
     * When set, the next call to showDisplayText shows its text, then fires onReset and clears
     * this flag and reversalPending.
     */
    private boolean transactionDone;
    private static PaymentController instance;
    /**
     * One reader service for the whole process; each construction binds it to the new context and
     * listener.
     */
    private static QPOSService posDevice;
    private static boolean deviceConnected;
    private ConnectionType connectionType;
    /**
     * Snapshot of battery, firmware, charge state and reader id. It is rebuilt on every info
     * result and handed to the caller through onCardDetected.
     */
    private static QposInfo terminalState;
    private static String bluetoothAddress;
    /**
     * Device data sent with every card read. A fresh object is made only in startTransaction, so
     * the info and id callbacks that fill it need startTransaction to have run at least once.
     */
    private DeviceInfo deviceDetails;

    /**
     * Reader callbacks are delivered through a Handler bound to the calling thread's Looper. This
     * must therefore run on a thread that has one, such as the main thread, and the listener then
     * runs on that thread.
     */
    protected PaymentController(Context context, QposListener callback) {
        this.context = context;
        this.callback = callback;
        PosListener listener = new PosListener();
        posDevice = QPOSService.getInstance(QPOSService.CommunicationMode.BLUETOOTH_2Mode);
        posDevice.setContext(context);
        Handler handler = new Handler(Looper.myLooper());
        posDevice.initListener(handler, listener);
        // The flags are static, so they are cleared here rather than relying on field defaults.
        transactionCancelled = false;
        transactionDone = false;
        reversalPending = false;
    }

    /**
     * Maps an alphabetic currency code to the numeric string that the reader's setAmount takes,
     * e.g. "EUR" gives "978". Any code not listed falls back to "484". A null code throws
     * NullPointerException, because equals is called on it.
     */
    private String toNumericCode(String _currencyCode) {
        if (_currencyCode.equals("EUR")) {
            return "978";
        } else if (_currencyCode.equals("GBP")) {
            return "826";
        } else if (_currencyCode.equals("CAD")) {
            return "124";
        } else if (_currencyCode.equals("JPY")) {
            return "392";
        } else if (_currencyCode.equals("AUD")) {
            return "036";
        } else if (_currencyCode.equals("USD")) {
            return "840";
        }
        return "484";
    }

    /**
     * Creates the controller on the first call only. Later calls return that instance and ignore
     * their context and callback, so the first caller's listener receives all events.
     */
    public static PaymentController getInstance(Context context, QposListener callback) {
        if (instance == null) {
            instance = new PaymentController(context, callback);
        }
        return instance;
    }

    /**
     * The text is shown first and the reset check comes after. A caller that sets transactionDone
     * after showing a message therefore delays the reset to the following message: onError shows
     * the reversal text, then sets the flag, and onReset fires on the next text.
     */
    private void showDisplayText(String text) {
        Logger.log("setDisplayText");
        if (callback != null) {
            callback.onDisplayMessage(text);
            // Once the transaction is done, the next displayed text closes it
            if (transactionDone) {
                transactionDone = false;
                reversalPending = false;
                callback.onReset();
            }
        }
    }

    /**
     * Converts the code to an ErrorInfo and forwards it through onPaymentInfo. After
     * finishTransaction has cancelled the transaction, the error is only logged.
     */
    private void showError(ErrorCode errorCode) {
        Logger.log("Service Error " + errorCode);
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo = ErrorCode.toErrorInfo(errorCode);
        if (callback != null && !transactionCancelled) {
            callback.onPaymentInfo(errorInfo);
        }
    }

    /**
     * Non-static inner listener, so it reads and writes the controller's fields directly. The
     * getQposInfo call in startTransaction leads to onQposInfoResult, which calls getQposId; that
     * result starts doTrade, and later callbacks follow from the reader.
     */
    class PosListener implements QPOSService.QPOSServiceListener {
        public void onRequestDisplay(QPOSService.Display displayMsg) {
            Logger.log("13****onRequestDisplay " + displayMsg);
            // Display values not listed below leave msg empty, and the empty text still reaches
            // onDisplayMessage unless the transaction was cancelled.
            String msg = "";
            if (displayMsg == QPOSService.Display.CLEAR_DISPLAY_MSG){
                msg = "";
            }else if (displayMsg == QPOSService.Display.PLEASE_WAIT) {
                msg = "Por favor espere...";
            } else if (displayMsg == QPOSService.Display.REMOVE_CARD) {
                msg = "Por favor retire la tarjeta";
            } else if (displayMsg == QPOSService.Display.TRY_ANOTHER_INTERFACE) {
                msg = "Intente con otra interface";
            } else if (displayMsg == QPOSService.Display.PROCESSING) {
                msg = "Procesando...";
            } else if (displayMsg == QPOSService.Display.INPUT_PIN_ING) {
                // Remembered so that onRequestOnlineProcess marks the card read as PIN-entered.
                pinPending = true;
                msg = "Introduzca PIN";
            } else if (displayMsg == QPOSService.Display.MAG_TO_ICC_TRADE) {
                msg = "Por favor inserte tarjeta";
            } else if (displayMsg == QPOSService.Display.CARD_REMOVED) {
                msg = "Tarjeta retirada";
            } else if (displayMsg == QPOSService.Display.INPUT_OFFLINE_PIN_ONLY) {
                pinPending = true;
                msg = "Introduzca PIN";
            }
            // After finishTransaction, reader prompts no longer reach the caller's display.
            if (!transactionCancelled)
                showDisplayText(msg);
        }

        /**
         * Connection changes only update the flag and prompt the caller; no transaction flag is
         * reset here.
         */
        public void onRequestQposConnected() {
            Logger.log("16****onRequestQposConnected");
            deviceConnected = true;
            callback.onPrompt("Conectado");
        }

        public void onRequestNoQposDetected() {
            Logger.log("15****onRequestNoQposDetected");
            deviceConnected = false;
            callback.onPrompt("Desconectado");
        }

        /**
         * If the host reply was already sent, shows the reversal text and sets transactionDone, so
         * the next displayed text fires onReset. reversalPending itself is cleared by that reset.
         */
        public void onRequestQposDisconnected() {
            Logger.log("17****onRequestQposDisconnected");
            deviceConnected = false;
            callback.onPrompt("Desconectado");
            if (reversalPending) {
                showDisplayText("Reversando transacción");
                transactionDone = true;
            }
        }

        /**
         * Missing keys become empty ids. The id goes into deviceDetails and terminalState, so both
         * must already exist: one from startTransaction, the other from the info result that led
         * here. Three paths follow: report info to the caller, decide whether a firmware update
         * can go ahead, or by default start a trade.
         */
        public void onQposIdResult(Hashtable table) {
            Logger.log("7****onQposIdResult**** " + table);
            String posId = table.get("posId") == null ? "" : (String) table.get("posId");
            String csn = table.get("csn") == null ? "" : (String) table.get("csn");
            Logger.log("posID " + posId);
            Logger.log("csn " + csn);
            deviceDetails.setPosId(posId);
            terminalState.setPosId(posId);
            if (infoPending) {
                infoPending = false;
                callback.onCardDetected(terminalState, false);
            } else if (firmwareUpdating) {
                firmwareUpdating = false;
                if (terminalState.getFirmwareVersion().equals("3.87.3.57")) {
                    callback.onDeviceStatus(false, "El dispositivo QPOS cuenta con la última versión de firmware");
                } else {
                    if (terminalState.getCharging().equals("true")) {
                        callback.onCardDetected(terminalState, true);
                    } else {
                        callback.onDeviceStatus(false, "El dispositivo QPOS necesita estar conectado a corriente para su actualización");
                    }
                }
            } else {
                // Default payment path. The trade starts only after both the info and id results,
                // so the low-battery check in onQposInfoResult can stop it before this point.
                posDevice.setCardTradeMode(QPOSService.CardTradeMode.SWIPE_TAP_INSERT_CARD_NOTUP);
                posDevice.doTrade(120);
            }
        }

        /**
         * Handles the chip data the reader sends for online authorization. The data is analysed,
         * and tag 8E is read back as a map. Its "tlv" value is stored on the shared transaction
         * and later appended to the raw data. If that key is missing, the JSONException skips
         * storing and, further down, skips the whole send.
         */
        public void onRequestOnlineProcess(final String s) {
            Logger.log("11****onRequestOnlineProcess " + s);
            posDevice.analyseEmvIccData(s);
            Logger.log("11****onRequestOnlineProcess decode8F " + posDevice.getICCTag(0, 1, "8F") + " -- ");
            Logger.log("11****onRequestOnlineProcess decode95 " + posDevice.getICCTag(0, 1, "95") + " -- ");
            posDevice.analyseEmvIccData(s);
            Hashtable<String, String> decodeData = posDevice.getICCTag(0, 1, "8E");
            Logger.log("11****onRequestOnlineProcess decodeData " + decodeData + " -- ");
            JSONObject obj = new JSONObject(decodeData);
            try {
                Logger.log(obj.getString("tlv"));
                PaymentManager.transaction.setTags(obj.getString("tlv"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The raw data is also parsed locally to get the C4 value. When C4 is absent, the
            // empty catch absorbs the null access and nothing is stored.
            List<TlvEntry> list = TlvParser.parseTlv(s);
            String C4 = null;
            TlvEntry entryC4 = TlvParser.findTag(list, "C4");
            try {
                C4 = entryC4.valueHex;
                Logger.log("maskedPan " + C4);
            } catch (Exception e) {

            }
            // Only a present, non-empty C4 value is stored through setMerchantCode.
            if (entryC4 != null && !entryC4.valueHex.equals("")) {
                SessionState.getInstance().setMerchantCode(entryC4.valueHex);
            }
            try {
                // When a PIN was asked for, deviceDetails records it and the session language is
                // set to "1".
                if (pinPending) {
                    deviceDetails.setPinEntered(true);
                    SessionState.getInstance().setLanguage("1");
                }
                // Default path: the raw data followed by the tag 8E TLV is forwarded as an EMV,
                // non-NFC read. With tlvPending, the flag is cleared and the raw data, the C4, C2
                // and C0 values and the reader id go to onTransactionRequest instead. That path
                // needs all three tags present.
                if (!tlvPending) {
                    sendCardInfo(s + obj.getString("tlv"), true, false);
                } else {
                    tlvPending = false;
                    TlvEntry entryC2 = TlvParser.findTag(list, "C2");
                    TlvEntry entryC0 = TlvParser.findTag(list, "C0");
                    callback.onTransactionRequest(s, entryC4.valueHex, terminalState.getPosId(), entryC2.valueHex, entryC0.valueHex);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void onGetInputAmountResult(boolean isSuccess, String amount) {
            Logger.log("46****onGetInputAmountResult " + isSuccess + " -- " + amount);
        }

        public void onDoTradeResult(QPOSService.DoTradeResult result, Hashtable decodeData) {
            Logger.log("2****onDoTradeResult " + result + " -- " + decodeData);
            // NONE ends in MIT_E035. ICC starts the EMV flow, which continues asynchronously into
            // onRequestOnlineProcess. Magnetic, contactless and failure results share the block
            // below.
            if (result == QPOSService.DoTradeResult.NONE) {
                showError(ErrorCode.MIT_E035);
            } else if (result == QPOSService.DoTradeResult.ICC) {
                showDisplayText("Leyendo tarjeta...");
                posDevice.doEmvApp(QPOSService.EmvOption.START);
            }
            else if (result == QPOSService.DoTradeResult.MCR || result == QPOSService.DoTradeResult.NFC_ONLINE || result == QPOSService.DoTradeResult.NFC_OFFLINE || result == QPOSService.DoTradeResult.NFC_DECLINED || result == QPOSService.DoTradeResult.NO_RESPONSE || result == QPOSService.DoTradeResult.NOT_ICC || result == QPOSService.DoTradeResult.BAD_SWIPE) {
                String data;
                String formatID,maskedPAN,expiryDate,cardholderName,serviceCode,trackblock,psamId,posId,pinblock,macblock,activeCode,trackRandomNumber;
                if (result == QPOSService.DoTradeResult.MCR) {
                    showDisplayText("Se deslizó  tarjeta...");
                    formatID = (String) decodeData.get("formatID");
                    if(formatID.equals("31")||formatID.equals("40")||formatID.equals("37")||formatID.equals("17")||formatID.equals("11")||formatID.equals("10")){
                        Logger.log("ID 31");
                        maskedPAN = (String) decodeData.get("maskedPAN");
                        expiryDate = (String) decodeData.get("expiryDate");
                        cardholderName = (String) decodeData.get("cardholderName");
                        serviceCode = (String) decodeData.get("serviceCode");
                        trackblock = (String) decodeData.get("trackblock");
                        psamId = (String) decodeData.get("psamId");
                        posId = (String) decodeData.get("posId");
                        pinblock = (String) decodeData.get("pinblock");
                        macblock = (String) decodeData.get("macblock");
                        activeCode = (String) decodeData.get("activateCode");
                        trackRandomNumber = (String) decodeData.get("trackRandomNumber");
                    }else if(formatID.equals("FF")){
                        Logger.log("ID FF");
                        String type = (String) decodeData.get("type");
                        String encTrack1 = (String) decodeData.get("encTrack1");
                        String encTrack2 = (String) decodeData.get("encTrack2");
                        String encTrack3 = (String) decodeData.get("encTrack3");
                    }else {
                        Logger.log("ID otro");
                        maskedPAN = (String) decodeData.get("maskedPAN");
                        expiryDate = (String) decodeData.get("expiryDate");
                        cardholderName = (String) decodeData.get("cardholderName");
                        String ksn = (String) decodeData.get("ksn");
                        serviceCode = (String) decodeData.get("serviceCode");
                        String track1Length = (String) decodeData.get("track1Length");
                        String track2Length = (String) decodeData.get("track2Length");
                        String track3Length = (String) decodeData.get("track3Length");
                        String encTracks = (String) decodeData.get("encTracks");
                        String encTrack1 = (String) decodeData.get("encTrack1");
                        String encTrack2 = (String) decodeData.get("encTrack2");
                        String encTrack3 = (String) decodeData.get("encTrack3");
                        String partialTrack = (String) decodeData.get("partialTrack");
                        String pinKsn = (String) decodeData.get("pinKsn");
                        String trackksn = (String) decodeData.get("trackksn");
                        String pinBlock = (String) decodeData.get("pinBlock");
                        String encPAN = (String) decodeData.get("encPAN");
                        trackRandomNumber = (String) decodeData.get("trackRandomNumber");
                        String pinRandomNumber = (String) decodeData.get("pinRandomNumber");
                        // Swipes whose service code starts with 2 or 6 are refused with MIT_E009.
                        // Others are sent as an envelope of encrypted track 1, track 2 and the
                        // track KSN, each uppercased and trimmed, such as
                        // <w_data><t1>…</t1><t2>…</t2><ksn>…</ksn></w_data>, and are flagged as
                        // neither EMV nor NFC.
                        if (serviceCode.startsWith("2") || serviceCode.startsWith("6")) {
                            showError(ErrorCode.MIT_E009);
                        } else {
                            try {
                                Logger.log("ksn " + ksn);
                                Logger.log("trackksn " + trackksn);
                                data = "<w_data>" + "<t1>" + encTrack1.toUpperCase().trim() + "</t1>";
                                data = data + "<t2>" + encTrack2.toUpperCase().trim() + "</t2>";
                                data = data + "<ksn>" + trackksn.toUpperCase().trim() + "</ksn>";
                                data = data + "</w_data>";
                                // The masked PAN is stored through the same setMerchantCode call
                                // that the chip path uses for C4.
                                SessionState.getInstance().setMerchantCode(maskedPAN);
                                sendCardInfo(data, false, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                                showError(ErrorCode.MIT_E007);
                            }
                        }
                    }
                }
                else if (result == QPOSService.DoTradeResult.NFC_ONLINE || result == QPOSService.DoTradeResult.NFC_OFFLINE) {
                    showDisplayText("Se acercó  tarjeta...");
                    formatID = (String) decodeData.get("formatID");
                    if(formatID.equals("31")||formatID.equals("40")||formatID.equals("37")||formatID.equals("17")||formatID.equals("11")||formatID.equals("10")){
                        Logger.log("ID 31 NFC");
                        maskedPAN = (String) decodeData.get("maskedPAN");
                        expiryDate = (String) decodeData.get("expiryDate");
                        cardholderName = (String) decodeData.get("cardholderName");
                        serviceCode = (String) decodeData.get("serviceCode");
                        trackblock = (String) decodeData.get("trackblock");
                        psamId = (String) decodeData.get("psamId");
                        posId = (String) decodeData.get("posId");
                        pinblock = (String) decodeData.get("pinblock");
                        macblock = (String) decodeData.get("macblock");
                        activeCode = (String) decodeData.get("activateCode");
                        trackRandomNumber = (String) decodeData.get("trackRandomNumber");
                    }else {
                        Logger.log("ID Otro NFC");
                        maskedPAN = (String) decodeData.get("maskedPAN");
                        expiryDate = (String) decodeData.get("expiryDate");
                        cardholderName = (String) decodeData.get("cardholderName");
                        serviceCode = (String) decodeData.get("serviceCode");
                        String track1Length = (String) decodeData.get("track1Length");
                        String track2Length = (String) decodeData.get("track2Length");
                        String track3Length = (String) decodeData.get("track3Length");
                        String encTracks = (String) decodeData.get("encTracks");
                        String encTrack1 = (String) decodeData.get("encTrack1");
                        String encTrack2 = (String) decodeData.get("encTrack2");
                        String encTrack3 = (String) decodeData.get("encTrack3");
                        String partialTrack = (String) decodeData.get("partialTrack");
                        String pinKsn = (String) decodeData.get("pinKsn");
                        String trackksn = (String) decodeData.get("trackksn");
                        String pinBlock = (String) decodeData.get("pinBlock");
                        String encPAN = (String) decodeData.get("encPAN");
                        trackRandomNumber = (String) decodeData.get("trackRandomNumber");
                        String pinRandomNumber = (String) decodeData.get("pinRandomNumber");
                        try {
                            Logger.log("pinKsn " + pinKsn);
                            Logger.log("encTracks " + encTracks);
                            Logger.log("encTrack1 " + encTrack1);
                            Logger.log("encTrack2 " + encTrack2);
                            Logger.log("encTrack3 " + encTrack3);
                            SessionState.getInstance().setMerchantCode(maskedPAN);
                            // Contactless card data is fetched from the reader as TLV through
                            // getNFCBatchData rather than taken from decodeData. Any failure to
                            // fetch it or to parse the amount reports MIT_E007.
                            Hashtable<String, Object> getter = posDevice.getNFCBatchData();
                            String tlv = (String) getter.get("tlv");
                            Logger.log("tlv " + tlv);
                            // The amount is in minor units, so 40000 means 400.00: "40000" is sent
                            // as an EMV, NFC read, while "40001" gets MIT_E062.
                            if (Integer.valueOf(amount).intValue() <= 40000) {
                                sendCardInfo(tlv, true, true);
                            } else {
                                showError(ErrorCode.MIT_E062);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showError(ErrorCode.MIT_E007);
                        }
                    }
                } else if (result == QPOSService.DoTradeResult.NOT_ICC || result == QPOSService.DoTradeResult.BAD_SWIPE) {
                    showError(ErrorCode.MIT_E008);
                } else if (result == QPOSService.DoTradeResult.NFC_DECLINED) {
                    showError(ErrorCode.MIT_E052);
                } else if (result == QPOSService.DoTradeResult.NO_RESPONSE) {
                    showError(ErrorCode.MIT_E053);
                }
            }
        }

        /**
         * Every card path ends here. The processing text goes out first, then the data with its
         * EMV and NFC flags and deviceDetails reaches onCardRead.
         */
        private void sendCardInfo(String cardInfo, boolean isEMV, boolean isNFC) {
            Logger.log("setCardInformation");
            showDisplayText("Procesando transacción...");
            if (callback != null)
                callback.onCardRead(cardInfo, isEMV, deviceDetails, isNFC);
        }

        /**
         * Maps the final outcome to a message and, for some outcomes, an error. Approved sets
         * transactionDone, so the message shown at the end also fires onReset. A termination or
         * decline after confirmTlv shows the reversal text first, then the final message, which
         * triggers the reset. After a cancel nothing extra is shown. Otherwise the reader is reset
         * and MIT_E010 is reported.
         */
        public void onRequestTransactionResult(QPOSService.TransactionResult transactionResult) {
            Logger.log("4****onRequestTransactionResult " + transactionResult);
            String msg = "";
            if (transactionResult == QPOSService.TransactionResult.APPROVED) {
                msg += ("Transacción aprobada, favor de retirar tarjeta");
                transactionDone = true;
            } else if (transactionResult == QPOSService.TransactionResult.TERMINATED) {
                if (reversalPending) {
                    msg += ("Transacción terminada");
                    showDisplayText("Reversando transacción");
                    transactionDone = true;
                }else if (transactionCancelled) {
                    msg += ("");
                }else {
                    msg += ("Transacción terminada");
                    posDevice.resetQPOS();
                    showError(ErrorCode.MIT_E010);
                }
            } else if (transactionResult == QPOSService.TransactionResult.DECLINED) {
                if (reversalPending) {
                    msg += ("Transacción declinada");
                    showDisplayText("Reversando transacción");
                    transactionDone = true;
                } else if (transactionCancelled) {
                    msg += ("");
                } else {
                    msg += ("Transacción declinada");
                    posDevice.resetQPOS();
                    showError(ErrorCode.MIT_E010);
                }

            } else if (transactionResult == QPOSService.TransactionResult.CANCEL) {
                msg += ("Transacción cancelada");
                showError(ErrorCode.MIT_E044);
            } else if (transactionResult == QPOSService.TransactionResult.CAPK_FAIL) {
                msg += ("Fail (CAPK fail)");
            } else if (transactionResult == QPOSService.TransactionResult.NOT_ICC) {
                msg += ("Fail (Not ICC card)");
            } else if (transactionResult == QPOSService.TransactionResult.SELECT_APP_FAIL) {
                msg += ("Fail (App fail)");
                showError(ErrorCode.MIT_E014);
            } else if (transactionResult == QPOSService.TransactionResult.DEVICE_ERROR) {
                msg += ("Error en el dispositivo");
                showError(ErrorCode.MIT_E045);
            } else if (transactionResult == QPOSService.TransactionResult.CARD_NOT_SUPPORTED) {
                msg += ("Tarjeta no soportada");
                showError(ErrorCode.MIT_E047);
            } else if (transactionResult == QPOSService.TransactionResult.MISSING_MANDATORY_DATA) {
                msg += ("Missing mandatory data");
            } else if (transactionResult == QPOSService.TransactionResult.CARD_BLOCKED_OR_NO_EMV_APPS) {
                msg += ("Tarjeta bloqueada");
                showError(ErrorCode.MIT_E046);
            } else if (transactionResult == QPOSService.TransactionResult.INVALID_ICC_DATA) {
                msg += ("Información ICC invalida");
            } else if (transactionResult == QPOSService.TransactionResult.FALLBACK) {
                msg += ("Fallback");
            } else if (transactionResult == QPOSService.TransactionResult.NFC_TERMINATED) {
                msg += ("Transacción terminada NFC");
            } else if (transactionResult == QPOSService.TransactionResult.CARD_REMOVED) {
                msg += ("Tarjeta removida");
            }

            Logger.log("Valor de isTransactionCanceled " + transactionCancelled);
            // Because amount is cleared here, a new startTransaction must run before the reader
            // asks for an amount again.
            amount = "";
            if (transactionCancelled) {
                transactionCancelled = false;
            }

            // transactionCancelled was cleared just above, so msg is always shown. It is empty for
            // a cancelled termination or decline and for outcomes not listed.
            if (!transactionCancelled)
                showDisplayText(msg);
        }

        /**
         * Answers with the stamp taken in onQposInfoResult, so the info step must come before this
         * request.
         */
        public void onRequestTime() {
            Logger.log("12****onRequestTime");
            posDevice.sendTime(transactionTime);
        }

        /**
         * Sends the normalized minor-unit amount, no cashback, the numeric currency and a goods
         * purchase. For example, amount "1250" with "USD" sends "1250", "", "840".
         */
        public void onRequestSetAmount() {
            Logger.log("9****onRequestSetAmount****");
            String amount1 = amount;
            QPOSService.TransactionType openStyle = QPOSService.TransactionType.GOODS;
            String currency = toNumericCode(currencyCode);
            Logger.log("Se setea amount " + amount1 + " -  - " + currency + " - " + openStyle);
            posDevice.setAmount(amount1, "", currency, openStyle);
        }

        /**
         * Only Bluetooth connections get a prompt. At or below 40000 minor units the prompt also
         * offers tapping, in line with the contactless limit in onDoTradeResult.
         */
        public void onRequestWaitingUser() {
            Logger.log("1****onRequestWaitingUser");
            if (connectionType.equals(ConnectionType.QPOS_BT))
                if(Integer.valueOf(amount).intValue() <= 40000){
                    showDisplayText("Por favor, inserte, acerque o deslice tarjeta");
                }else{
                    showDisplayText("Por favor, inserte o deslice tarjeta");
                }
        }

        public void onReturnPowerOffIccResult(boolean isSuccess) {
            Logger.log("22****onReturnPowerOffIccResult " + isSuccess);
        }

        public void onReturnPowerOnIccResult(boolean isSuccess, String ATR, String atrLength, int cardType) {
            Logger.log("23****onReturnPowerOnIccResult " + isSuccess + " -- " + ATR + " -- " + atrLength + " -- " + cardType);
        }

        public void onReturnApduResult(boolean isSuccess, String APDUResponse, int APDUResponseLength) {
            Logger.log("21****onReturnApduResult " + isSuccess + " -- " + APDUResponse + " -- " + APDUResponseLength);
        }

        public void onEmvICCExceptionData(String data) {
            Logger.log("44****onEmvICCExceptionData " + data);
        }

        public void onReturnGetPinResult(Hashtable ht) {
            Logger.log("20****onReturnGetPinResult " + ht);
            String pinBlock = (String) ht.get("pinBlock");
            String pinKsn = (String) ht.get("pinKsn");
        }

        public void onGetPosComm(int flag, String sdkVersion, String bootLoaderVersion) {
            Logger.log("41****onGetPosComm " + flag + " -- " + sdkVersion + " -- " + bootLoaderVersion);
        }

        public void onReturnDownloadRsaPublicKey(HashMap tags) {
            Logger.log("40****onReturnDownloadRsaPublicKey " + tags);
        }

        /**
         * Each key is read as "" when absent, so batteryPercentage is never null and terminalState
         * is always rebuilt here.
         */
        public void onQposInfoResult(Hashtable ht) {
            Logger.log("3****onQposInfoResult " + ht);
            String is_Support_isSupportedTrack1 = "";
            if (ht.get("isSupportedTrack1") != null)
                is_Support_isSupportedTrack1 = (String) ht.get("isSupportedTrack1");

            String is_Support_isSupportedTrack2 = "";
            if (ht.get("isSupportedTrack2") != null)
                is_Support_isSupportedTrack2 = (String) ht.get("isSupportedTrack2");

            String is_Support_isSupportedTrack3 = "";
            if (ht.get("isSupportedTrack3") != null)
                is_Support_isSupportedTrack3 = (String) ht.get("isSupportedTrack3");

            String bootLoaderVersion = ht.get("bootloaderVersion") == null ? "" : (String) ht.get("bootloaderVersion");
            String firmwareVersion = ht.get("firmwareVersion") == null ? "" : (String) ht.get("firmwareVersion");
            String isUsbConnected = "";
            if (ht.get("isUsbConnected") != null)
                isUsbConnected = (String) ht.get("isUsbConnected");

            String isCharging = ht.get("isCharging") == null ? "" : (String) ht.get("isCharging");
            String batteryLevel = "";
            if (ht.get("batteryLevel") != null)
                batteryLevel = (String) ht.get("batteryLevel");

            String batteryPercentage = ht.get("batteryPercentage") == null ? "" : (String) ht.get("batteryPercentage");
            String hardwareVersion = ht.get("hardwareVersion") == null ? "" : (String) ht.get("hardwareVersion");
            String serialNumber = "";
            if (ht.get("serialNumber") != null)
                serialNumber = (String) ht.get("serialNumber");

            // deviceDetails must already exist, which means startTransaction ran before this
            // result arrived.
            deviceDetails.setBootloaderVersion(bootLoaderVersion);
            deviceDetails.setFirmwareVersion(firmwareVersion);
            deviceDetails.setHardwareVersion(hardwareVersion);
            deviceDetails.setBatteryPercentage(batteryPercentage);
            deviceDetails.setModel("QPOS");
            Logger.log("QPOS infoDevice " + String.valueOf(deviceDetails));
            if (batteryPercentage != null) {
                terminalState = new QposInfo();
                terminalState.setBatteryPercentage(batteryPercentage);
                terminalState.setFirmwareVersion(firmwareVersion);
                terminalState.setCharging(isCharging);
                // Strips the percent sign and stops below 20: "15%" reports MIT_E034, no id
                // request follows and no trade starts. "85%" or an empty value stamps the time and
                // asks for the id, which continues the chain.
                if (!batteryPercentage.isEmpty() && Integer.parseInt(batteryPercentage.replace("%", "")) < 20) {
                    ErrorInfo paymentInfo = ErrorCode.toErrorInfo(ErrorCode.MIT_E034);
                    if (callback != null)
                        callback.onPaymentInfo(paymentInfo);
                } else {
                    transactionTime = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
                    posDevice.getQposId();
                }
            }
        }

        public void onReturnReversalData(String data) {
            Logger.log("19****onReturnReversalData " + data);
        }

        public void onReturnCustomConfigResult(boolean isSuccess, String result) {
            Logger.log("29****onReturnCustomConfigResult " + isSuccess + " -- " + result);
        }

        public void onRequestSignatureResult(byte[] b) {
            Logger.log("27****onRequestSignatureResult " + b);
        }

        public void onReturnPowerOffNFCResult(boolean isSuccess) {
            Logger.log("48****onReturnPowerOffNFCResult " + isSuccess);
        }

        public void getMifareReadData(Hashtable ht) {
            Logger.log("65**** getMifareReadData " + ht);
        }

        public void getMifareFastReadData(Hashtable ht) {
            Logger.log("66**** getMifareFastReadData " + ht);
        }

        public void getMifareCardVersion(Hashtable ht) {
            Logger.log("65**** getMifareCardVersion " + ht);
        }

        public void onSearchMifareCardResult(Hashtable ht) {
            Logger.log("61**** onSearchMifareCardResult " + ht);
        }

        public void onReturnPowerOnNFCResult(boolean isSuccess, String ATR, String atrLength, int cardType) {
            Logger.log("49****onReturnPowerOnNFCResult " + isSuccess + " -- " + ATR + " -- " + atrLength + " -- " + cardType);
        }

        public void onRequestUpdateWorkKeyResult(QPOSService.UpdateInformationResult updateResult) {
            Logger.log("28****onRequestUpdateWorkKeyResult " + updateResult);
            if (updateResult == QPOSService.UpdateInformationResult.UPDATE_SUCCESS) {

            } else if (updateResult == QPOSService.UpdateInformationResult.UPDATE_FAIL || updateResult == QPOSService.UpdateInformationResult.UPDATE_SUCCESS) {

            }
        }

        public void transferMifareData(String data) {
            Logger.log("85****transferMifareData " + data);
        }

        public void writeMifareULData(String data) {
            Logger.log("87****writeMifareULData " + data);
        }

        public void onReturnNFCApduResult(boolean isSuccess, String APDUResponse, int APDUResponseLength) {
            Logger.log("47****onReturnNFCApduResult " + isSuccess + " -- " + APDUResponse + " -- " + APDUResponseLength);
        }

        public void onWriteMifareCardResult(boolean isSuccess) {
            Logger.log("84****onWriteMifareCardResult " + isSuccess);
        }

        /**
         * These update results only pass success or failure on to onUpdateState.
         */
        public void onReturnSetSleepTimeResult(boolean isSuccess) {
            Logger.log("24****onReturnSetSleepTimeResult " + isSuccess);
            callback.onUpdateState(isSuccess);
        }

        public void onLcdShowCustomDisplay(boolean isSuccess) {
            Logger.log("38****onLcdShowCustomDisplay " + isSuccess);
        }

        public void onReturnUpdateEMVResult(boolean isSuccess) {
            Logger.log("59**** onReturnUpdateEMVResult " + isSuccess);
            callback.onUpdateState(isSuccess);
        }

        /**
         * Maps reader errors to error codes; several reader errors share one code, and unlisted
         * errors leave it null. A pending reversal wins: it is cleared, the reversal text is shown
         * and transactionDone is set, so the next text resets. Otherwise a running firmware update
         * is abandoned and its downloaded files removed. Only when neither applies is the mapped
         * error reported, and an unmapped one is dropped.
         */
        public void onError(QPOSService.Error result) {
            Logger.log("18****onError " + result);
            ErrorCode errorCode = null;
            if (result == QPOSService.Error.CMD_NOT_AVAILABLE) {
                errorCode = ErrorCode.MIT_E030;
            } else if (result == QPOSService.Error.TIMEOUT) {
                errorCode = ErrorCode.MIT_E012;
            } else if (result == QPOSService.Error.DEVICE_RESET) {
                errorCode = ErrorCode.MIT_E005;
            } else if (result == QPOSService.Error.UNKNOWN) {
                errorCode = ErrorCode.MIT_E026;
            } else if (result == QPOSService.Error.DEVICE_BUSY) {
                errorCode = ErrorCode.MIT_E030;
            } else if (result == QPOSService.Error.INPUT_OUT_OF_RANGE) {
                errorCode = ErrorCode.MIT_E019;
            } else if (result == QPOSService.Error.INPUT_INVALID_FORMAT) {
                errorCode = ErrorCode.MIT_E020;
            } else if (result == QPOSService.Error.INPUT_ZERO_VALUES) {
                errorCode = ErrorCode.MIT_E021;
            } else if (result == QPOSService.Error.INPUT_INVALID) {
                errorCode = ErrorCode.MIT_E032;
            } else if (result == QPOSService.Error.CASHBACK_NOT_SUPPORTED) {
                errorCode = ErrorCode.MIT_E022;
            } else if (result == QPOSService.Error.CRC_ERROR) {
                errorCode = ErrorCode.MIT_E026;
            } else if (result == QPOSService.Error.COMM_ERROR) {
                errorCode = ErrorCode.MIT_E025;
            } else if (result == QPOSService.Error.MAC_ERROR) {
                errorCode = ErrorCode.MIT_E051;
            } else if (result == QPOSService.Error.CMD_TIMEOUT) {
                errorCode = ErrorCode.MIT_E012;
            } else if (result == QPOSService.Error.AMOUNT_OUT_OF_LIMIT) {
                errorCode = ErrorCode.MIT_E021;
            }

            if (reversalPending) {
                reversalPending = false;
                showDisplayText("Reversando transacción");
                transactionDone = true;
            } else if (firmwareUpdating) {
                firmwareUpdating = false;
                deleteRecursively(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/QPOS/");
                callback.onDeviceStatus(false, "Error en la descarga del Firmware. Favor de intentar de nuevo");
            } else {
                if (errorCode != null) {
                    showError(errorCode);
                }
            }
        }

        /**
         * Every result, including UPDATING, clears firmwareUpdating, which ends the progress
         * thread's loop, and empties the download folder. Only UPDATE_SUCCESS reports true, with a
         * null message. Unlisted results report false with null.
         */
        public void onUpdatePosFirmwareResult(QPOSService.UpdateInformationResult result) {
            String message;
            boolean completed = false;
            Logger.log("39****onUpdatePosFirmwareResult " + result);
            if (result == QPOSService.UpdateInformationResult.UPDATE_FAIL) {
                message = "No se pudo actualizar el firmware";
            } else if (result == QPOSService.UpdateInformationResult.UPDATE_LOWPOWER) {
                message = "Error, QPOS no tiene la carga necesaria para este proceso";
            } else if (result == QPOSService.UpdateInformationResult.UPDATE_PACKET_LEN_ERROR || result == QPOSService.UpdateInformationResult.UPDATE_PACKET_VEFIRY_ERROR) {
                message = "Error, QPOS no soporta este proceso";
            } else if (result == QPOSService.UpdateInformationResult.UPDATING) {
                message = "Actualizando...";
            } else if (result == QPOSService.UpdateInformationResult.UPDATE_SUCCESS) {
                message = null;
                completed = true;
            } else {
                message = null;
            }
            firmwareUpdating = false;
            deleteRecursively(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/QPOS/");
            callback.onDeviceStatus(completed, message);
        }

        /**
         * Deletes the folder's contents but not the folder itself. Subfolders are emptied before
         * their own delete, because File.delete does not remove a non-empty directory. A missing
         * path, or one that is not a directory, gives null from listFiles, and nothing happens.
         * Failed deletes are ignored.
         */
        void deleteRecursively(String uri) {
            File[] file = new File(uri).listFiles();
            if (file == null) {
                return;
            }
            for (int i = 0; i < file.length; i++) {
                Logger.log("Entra al for");
                if (file[i].isDirectory()) {
                    Logger.log("Entra al if");
                    deleteRecursively(file[i].toString());
                }

                Logger.log("Fuera del if");
                file[i].delete();
            }
        }

        public void onRequestCalculateMac(String data) {
            Logger.log("26****onRequestCalculateMac " + data);
        }

        public void onUpdateMasterKeyResult(boolean isSuccess, Hashtable ht) {
            Logger.log("43****onUpdateMasterKeyResult " + isSuccess + " -- " + ht);
        }

        public void onFinishMifareCardResult(boolean isSuccess) {
            Logger.log("68**** onFinishMifareCardResult " + isSuccess);
        }

        public void onCbcMacResult(String result) {
            Logger.log("50****onCbcMacResult " + result);
            if (result == null || "".equals(result)) {
            } else {

            }
        }

        public void onReadBusinessCardResult(boolean isSuccess, String trackData) {
            Logger.log("51****onReadBusinessCardResult " + isSuccess + " -- " + trackData);
        }

        public void onWriteBusinessCardResult(boolean isSuccess) {
            Logger.log("52****onWriteBusinessCardResult " + isSuccess);
        }

        public void onEncryptData(String data) {
            Logger.log("67**** onEncryptData " + data);
        }

        public void onSetParamsResult(boolean isSuccess, Hashtable ht) {
            Logger.log("45****onSetParamsResult " + isSuccess + " -- " + ht);
        }

        public void onReadMifareCardResult(Hashtable ht) {
            Logger.log("78**** onReadMifareCardResult " + ht);
        }

        public void onOperateMifareCardResult(Hashtable ht) {
            Logger.log("71**** onOperateMifareCardResult " + ht);
        }

        public void onRequestDeviceScanFinished() {
            Logger.log("79**** onRequestDeviceScanFinished ");
        }

        public void onDeviceFound(BluetoothDevice bluetoothDevice) {
            Logger.log("56**** onDeviceFound " + bluetoothDevice);
        }

        public void onReturnUpdateEMVRIDResult(boolean isSuccess) {
            Logger.log("58**** onReturnUpdateEMVRIDResult " + isSuccess);
        }

        public void onConfirmAmountResult(boolean isSuccess) {
            Logger.log("53****onConfirmAmountResult " + isSuccess);
        }

        public void onQposDoSetRsaPublicKey(boolean isSuccess) {
            Logger.log("74**** onQposDoSetRsaPublicKey " + isSuccess);
        }

        public void onQposGenerateSessionKeysResult(Hashtable ht) {
            Logger.log("76**** onQposGenerateSessionKeysResult " + ht);
        }

        public void onReturnSetMasterKeyResult(boolean isSuccess) {
            Logger.log("31****onReturnSetMasterKeyResult " + isSuccess);
        }

        public void onRequestBatchData(String data) {
            Logger.log("5****onRequestBatchData " + data);
        }

        public void onVerifyMifareCardResult(boolean isSuccess) {
            Logger.log("82****onVerifyMifareCardResult " + isSuccess);
        }

        public void onReturniccCashBack(Hashtable ht) {
            Logger.log("37****onReturniccCashBack " + ht);
        }

        public void onGetCardNoResult(String cardNo) {
            Logger.log("25****onGetCardNoResult " + cardNo);
        }

        /**
         * When several card applications are available, the list is passed to the caller through
         * onKeyList.
         */
        public void onRequestSelectEmvApp(ArrayList aids) {
            Logger.log("8****onRequestSelectEmvApp**** " + aids);
            callback.onKeyList(aids);
        }

        public void onQposIsCardExist(boolean isSuccess) {
            Logger.log("54****onQposIsCardExist " + isSuccess);
        }

        public void onPinKey_TDES_Result(String pinBlock) {
            Logger.log("42****onPinKey_TDES_Result " + pinBlock);
        }

        public void onRequestSetPin() {
            Logger.log("30****onRequestSetPin");
        }

        public void onReturnBatchSendAPDUResult(LinkedHashMap data) {
            Logger.log("32****onReturnBatchSendAPDUResult " + data);
        }

        public void verifyMifareULData(Hashtable ht) {
            Logger.log("86****verifyMifareULData " + ht);
        }

        public void onReturnGetEMVListResult(String emvData) {
            Logger.log("57**** onReturnGetEMVListResult " + emvData);
        }
    }

    /**
     * Sets the cancelled flag so that later reader display requests and errors are not passed on,
     * then asks the reader to cancel the trade. The flag is cleared when the transaction result
     * arrives. If transactionDone is already set, the text shown here also fires onReset.
     */
    public void finishTransaction(){
        showDisplayText("Transacción terminada");
        transactionCancelled = true;
        posDevice.cancelTrade();
    }

    /**
     * Resets every per-transaction flag, then turns the amount into minor-unit digits: "12.5"
     * formats to "12.50" and becomes "1250".
     */
    public void startTransaction(String _amount, ConnectionType connectionType, String currencyCode) {
        transactionCancelled = false;
        amount = _amount;
        this.connectionType = connectionType;
        this.currencyCode = currencyCode;
        pinPending = false;
        transactionCancelled = false;
        transactionDone = false;
        reversalPending = false;
        Format formatter = new DecimalFormat("0.00");
        Logger.log("qué monto llega "+_amount +" currencyCode "+this.currencyCode);
        Logger.log("format1 "+formatter.format(Double.valueOf(_amount)));
        amount = formatter.format(Double.valueOf(_amount)).replace(".","");
        // DecimalFormat follows the default locale, so a comma decimal separator gives "12,50";
        // removing it yields the same "1250".
        if(amount.contains(",")){
            amount = amount.replace(",","");
        }
        long longAmount = Long.valueOf(amount);
        Logger.log("monto con replace "+amount);
        // Amounts under 100 minor units lose their leading zeros: "0.50" gives "050", then "50";
        // "0.05" gives "005", then "05", then "5"; "0.00" ends as "0".
        if(longAmount < 100){
            Logger.log("monto longitud 3");
            amount = amount.substring(1,amount.length());
            Logger.log("monto reducido "+amount);
            int valueAmount = Integer.valueOf(amount).intValue();
            if(valueAmount < 10){
                Logger.log("monto de centavos ");
                amount = amount.substring(amount.length() -1);
            }
        }

        Logger.log("monto con formato "+amount);

        // A fresh DeviceInfo for each transaction, filled by the info and id callbacks and sent
        // with the card read.
        deviceDetails = new DeviceInfo();

        // Starts the callback chain. The display text below goes out right away, before any
        // callback arrives.
        posDevice.getQposInfo();
        showDisplayText("Iniciando transacción");
    }

    /**
     * Sends the host's reply to the reader. reversalPending is set first, so any disconnect,
     * error, termination or decline reported afterwards is shown as a reversal.
     */
    public void confirmTlv(String tlv){
        Logger.log("onConfirmTLV " + tlv);
        reversalPending = true;
        posDevice.sendOnlineProcessResult(tlv);
    }

    /**
     * With true, only the info and id callbacks run; they decide whether an update can go ahead
     * and report through onDeviceStatus or onCardDetected. With false, the firmware file is read,
     * sent to the reader with bluetoothAddress, and progress polling starts. The flag is cleared
     * when the file cannot be read.
     */
    public void upgradeFirmware(boolean flag){
        firmwareUpdating = true;
        if(flag){
            posDevice.getQposInfo();
        }else{
            Logger.log("Se manda update");
            byte[] packet = readFirmware();
            if (packet == null) {
                firmwareUpdating = false;
                return;
            }
            Logger.log("data extraido "+packet.toString()+ "btaddress "+ bluetoothAddress);
            posDevice.updatePosFirmware(packet, bluetoothAddress);
            new FirmwareProgressThread().start();
        }
    }

    /**
     * Reads upgrader.asc from the QPOS folder under public Downloads. A missing folder makes
     * listFiles return null, and the length access then throws into the catch. A missing
     * upgrader.asc makes the stream constructor throw into the same catch. Both failures report an
     * error and return null.
     */
    private byte[] readFirmware(){
        ByteBuilder xmlDataBuilder = new ByteBuilder(0);
        try {
            callback.onSendData("Configurando firmware...", 0);
            String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/QPOS/";
            File[] file = new File(filePath).listFiles();
            for (int i = 0; i < file.length; i++) {
                Logger.log("FileName:" + file[i].getName());
            }
            // Only checks that the folder is non-empty, not that upgrader.asc is among its files.
            if(file.length > 0){ //validación para validar la existencia de archivos del FW
                File xmlFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/QPOS//upgrader.asc");
                Logger.log("file " + xmlFile.toString());
                FileInputStream inputStream = new FileInputStream(xmlFile);
                // Reads one byte at a time until read returns -1 at end of file.
                int datum = inputStream.read();
                while (datum != -1) {
                    xmlDataBuilder.append((byte) datum);
                    datum = inputStream.read();
                }
                inputStream.close();
            }else{
                callback.onDeviceStatus(false, "Error en la descarga del Firmware. Favor de intentar de nuevo");
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onDeviceStatus(false, "Error en la descarga del Firmware. Favor de intentar de nuevo");
            return null;
        }
        return xmlDataBuilder.toByteArray();
    }

    /**
     * Polls the reader every 10 ms and passes progress to onSendData until it reaches 100, or
     * until a final update result or an error clears firmwareUpdating. These callback calls run on
     * this background thread, not on the handler's thread.
     */
    class FirmwareProgressThread extends Thread {
        @Override
        public void run() {
            int t;
            do {
                try {
                    // An interruption is only logged, and polling continues.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The progress value is treated as a percentage; reaching 100 ends the loop.
                t = posDevice.getUpdateProgress();
                Logger.log("Progress update " + t);
                callback.onSendData("Actualizando firmware...", t);
            } while (t < 100 && firmwareUpdating);
        }
    }
}
