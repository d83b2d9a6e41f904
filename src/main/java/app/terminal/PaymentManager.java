/*
 * Runs card-present sales. A card reader type is chosen, a sale is started on it, the read card
 * data comes back, and an XML request goes to the payment server; the reply then ends in a result,
 * a currency choice or a reader confirmation. The order is: the Context constructor, setDevice,
 * setServerUrl, sendEmvSell or sendEmvSellFull, the reader's call to onCardRead, then sendPayment
 * with the chosen merchant. processMerchantRequest routes that call to the full-payment, DCC,
 * query or checkout handlers. Those handlers post the request, parse the reply and either offer
 * two DCC options, confirm a contact-chip sale on the reader with issuer TLV data through
 * confirmResponse, or report through PaymentCallback. Almost all state (transaction, DCC options,
 * last server reply, device type, readers, callback) is static, so every instance shares one sale
 * at a time.
 */
package app.terminal;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.telvinix.controller.PermissionActivity;

import app.bean.CardReaderInfo;
import app.bean.DccOption;
import app.bean.DeviceInfo;
import app.bean.DeviceInfoActivity;
import app.bean.MerchantBean;
import app.bean.ModeState;
import app.bean.PaymentInfoBean;
import app.bean.QposInfo;
import app.bean.RewardResponseBean;
import app.bean.SellResponseBean;
import app.bean.SessionState;
import app.bean.SodexoResponse;
import app.bean.TransactionBean;
import app.pos.QposService;
import app.terminal3.TerminalController;
import connectivity.ConnectivityChecker;
import crypto.Cipher2;
import dcc.DccOptionFactory;
import device.DeviceIdentity;
import payment.PaymentBean;
import mit.protocol.ErrorInfo;
import http.HttpClient;
import log.Logger;
import network.NetworkChecker;
import nomad.NomadWp2Reader;
import payment.magstripe.CardInformation;
import payment.magstripe.MagstripeParseException;
import payment.magstripe.MagstripeParser;
import pos.vx820.VX820Controller;
import terminal.payment.PaymentRequests;
import terminal.payment.ResponseListParser;
import validation.CardValidator;
import walker.WalkerReader;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

public class PaymentManager implements PermissionListener2 {

    /**
     * The one sale in progress. The Context constructor creates it, sendEmvSell and
     * sendEmvSellFull fill the sale fields, onCardRead adds tracks or chip tags, and
     * buildPaymentXml reads all of it to pick and build the request.
     */
    public static TransactionBean transaction;
    /**
     * Last parsed sale reply, set by every result path. onTransactionApproved and confirmResponse
     * report it, and reverseTransaction reads it and then nulls it, so a second reversal call
     * finds nothing and sends nothing.
     */
    private static SellResponseBean cdpResponse;
    private static Context context;
    public static DeviceInfoActivity paymentConfig;
    /**
     * Receipt text built from the last reply. Approval paths pass it to onSellResponse, and error
     * paths send an empty receipt instead.
     */
    private static String receiptText = "";
    /**
     * The "response" value of the last chip reply. confirmResponse proceeds only while it equals
     * "approved", ignoring case.
     */
    private static String lastResult = "";
    public static DeviceInfo deviceInfo;
    public static PaymentCallback callback;
    /**
     * Base address for every HttpClient built here. It starts empty, so the client made by the
     * constructor has no base until setServerUrl replaces it.
     */
    private static String serverUrl = "";
    /**
     * Reader type chosen by setDevice. Almost every branch that starts, confirms or cancels a
     * reader keys on it.
     */
    public static ConnectionType deviceType;
    private static Activity activity;
    public static String qposSerial;
    /**
     * Option the user picked from the two below. Request builders receive it when no re-parse from
     * lastCdpResponse is needed.
     */
    private static DccOption dccOption;
    /**
     * Set, together with foreignDccOption, when a reply's response value contains "dcc". While
     * both are non-null, processMerchantRequest treats the merchant code the user picks as a
     * choice between the two options.
     */
    private static DccOption localDccOption;
    private static DccOption foreignDccOption;
    /**
     * True once a DCC option has been picked. sendEmvSell then keeps the options, onCardRead goes
     * straight on to sendPayment, and buildPaymentXml re-parses the option from lastCdpResponse.
     * Result handlers clear it again.
     */
    private static boolean dccFlag;
    private static String merchantCode;
    /**
     * Raw body of the last processWithMerchant request. DCC request building re-parses an option
     * from it, and confirmResponse builds the issuer TLV from it, so it must not be overwritten
     * between the sale reply and the reader confirmation.
     */
    private static String lastCdpResponse;
    /**
     * Set true by onCardRead for every magstripe read. processMerchantRequest reads it to choose
     * the banda or chip branch of a DCC choice.
     */
    private static boolean isDccBanda;
    /**
     * When true, choosing a merchant while both DCC options exist goes to sendDccCheckout, which
     * clears it at once.
     */
    static boolean dccCheckout;
    /**
     * refId and refNumber hold the reference and user fields of the last sale started on a reader.
     * reverseTransaction passes them to the reverse request.
     */
    public static String refId;
    public static String amountText;
    public static String refNumber;
    /**
     * Terminal and order of the last sale, recorded before the reader starts and sent with a
     * reversal.
     */
    private static String lastTerminalId;
    private static String lastOrderId;
    private static NomadWp2Reader nomadWp2Reader;
    /**
     * Whether the last read was chip. The reader-cancel branches act only when it is set, since a
     * magstripe read leaves nothing open on the reader.
     */
    private static boolean chipCard;
    private static QposService qposReader;
    /**
     * Set by onCardRead for a tap. Approved contactless chip sales skip confirmResponse and report
     * directly, then clear it. sendEmvSell also resets it before each new sale.
     */
    private static boolean contactless;
    private static DownloadManager downloadManager;
    /**
     * sodexo and cancelSoldexo each switch the next processPaymentQuery to a different request,
     * and that call clears the flag again. isSodexo is set after a SDXRESPONSE reply and adds the
     * "sodexo" flag to card validation. sodexoEmail adds it to the next email request.
     */
    private static boolean sodexo;
    private static boolean cancelSoldexo;
    private static boolean isSodexo;
    private static boolean sodexoEmail;
    private static boolean isDccRetry;
    /**
     * Server reachability timeout for getConnectionStatus; zero means 100000 is used.
     */
    private static int timeoutMs;
    /**
     * Reward flags. onCardRead leaves both false after any magstripe read that is not a DCC
     * re-read.
     */
    private static boolean rewardsPending;
    private static boolean rewardsActionSet;
    private static String lastCharge;
    private static String lastCurrency;
    private static TerminalController ingenicoReader;
    /**
     * Amount, tip and reference sent in the QPOS data request by sendQposTransaction; escapeXml
     * turns a null into the text "null".
     */
    static String transactionAmount;
    static String tipAmount;
    static String transactionReference;
    private static WalkerReader walkerReader;

    private DeviceIdentity dd;
    /**
     * False while a sale request is under way, set true when sendPayment finds no network.
     */
    private boolean offline;
    /**
     * Set by sendEmvSellFull and by the foreign DCC ticket path. In buildPaymentXml it sends a
     * chip full payment without DCC options straight to chipSaleRequest, and a magstripe full
     * payment to cardSaleRequest.
     */
    private boolean isTicketMode;
    private boolean isBandaMode;
    private PaymentBean paymentBean;
    /**
     * Every POST in this class goes to this path under serverUrl.
     */
    private String serviceUrlPath = "/mpgsWeb/paymentRequestMAction.action";
    /**
     * xml is the request built by sendDccCheckout, and confirmResponse posts it again when a
     * terminal declines after approval. response holds the last body from the methods that store
     * it in this field.
     */
    private String xml = "";
    private String response = "";
    private String defaultAmount = "1.00";
    /**
     * Timeout argument passed to every HttpClient.post call here.
     */
    private int transactionTimeout = 0;
    /**
     * Inputs for the checkout request built in sendDccCheckout; the reply's amount for the receipt
     * is parsed from amount.
     */
    String amount = "";
    String cardHolder = "";
    String panNumber = "";
    String expDate = "";
    String posId = "";
    String ksn = "";
    String tkt2 = "";
    String secretMsg = "";

    // Revisa el estado de la descarga del firmware
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        // startFirmwareDownload registers this for the download-complete broadcast, and
        // checkDownloadStatus unregisters it on most outcomes.
        @Override
        public void onReceive(Context context, Intent intent) {
            checkDownloadStatus();
        }
    };

    /**
     * xmlBuilder builds the request XML and receipt text, and some methods replace it with a fresh
     * builder before use. xmlParser extracts a tag's text from a reply through getValue.
     */
    private PaymentRequests xmlBuilder;
    private HttpClient httpClient;
    private Logger xmlParser;
    private CardValidator helper;
    private NetworkChecker ncc;
    private VX820Controller vxReader;

    /**
     * Leaves all static state untouched, so methods need the Context constructor to have run
     * before.
     */
    public PaymentManager() {
    }

    /**
     * Handles an empty merchant code. It posts buildPaymentXml's request, and a reply without
     * consulta_ref tags is read as a merchant list for onCurrencies. A reply with those tags
     * becomes transaction info after the reader is released. A null body reports MIT_E005.
     */
    private void processConsultaResponse(TransactionBean tx) {
        String response = sendRequest(buildPaymentXml());
        Logger.log("outmerchant method + response " + response);
        ResponseListParser parser = new ResponseListParser();

        if (response != null) {

            // Either tag alone counts as a query reply, so this branch needs both to be missing.
            if (!response.contains("<consulta_ref>") && !response.contains("</consulta_ref>")) {
                // An empty or null list falls to the error checks below instead of calling
                // onCurrencies with nothing.
                ArrayList merchantBeans = parser.parseList(response);

                if (merchantBeans != null && merchantBeans.size() > 0) {
                    callback.onCurrencies(merchantBeans);
                } else {
                    if (xmlParser == null) {
                        xmlParser = new Logger();
                    }
                    // nb_error is used as both code and message. When a reply carries both
                    // nb_error and denied, two errors are reported.
                    if (!"".equalsIgnoreCase(xmlParser.getValue("nb_error", response))) {
                        showError(xmlParser.getValue("nb_error", response), xmlParser.getValue("nb_error", response), 2);
                    }
                    if (!"".equalsIgnoreCase(xmlParser.getValue("denied", response))) {
                        showError(xmlParser.getValue("nb_error", response), xmlParser.getValue("nb_error", response), 2);
                    }
                }
            } else {
                // The reader is released before the info callback, so the UI reacts with the
                // reader already free.
                resetReaderState();
                callback.onTransactionsInfo(null, new PaymentInfoBean(response), null);
            }

        } else {
            // Mensajes genericos de error
            showError("MIT_E005", "Servicio temporalmente no disponible.", 1);
        }
    }

    /**
     * Sends the next query or a one-shot request chosen by the sodexo flags, then sorts the reply
     * by its tags in this order: CENTEROFPAYMENTS, RESPUESTARECOMP, consulta_ref, SDXRESPONSE,
     * respuesta equal to "1", anything else. The first match wins. The reward-error and final
     * error paths both end with resetReaderState.
     */
    private void processPaymentQuery(TransactionBean tx) {
        Logger.log("payMitConsulta");
        Logger xmlParser = new Logger();
        ResponseListParser parser = new ResponseListParser();
        ArrayList<MerchantBean> merchantsMci = new ArrayList<>();
        String response;
        String respuesta;

        // Each flag is consumed by the one request it selects, so the call after it goes back to
        // the normal query.
        if (sodexo) {
            response = sendRequest(new PaymentRequests(context).sodexoCheckinRequest(tx, deviceType, null));
            Logger.log("Respuesta sodexo " + response);
            sodexo = false;
            respuesta = null;
        } else if (!cancelSoldexo) {
            response = sendRequest(buildPaymentXml());
            // Read only for the normal query. The two flag paths leave it null, so their replies
            // can never reach the "1" branch.
            respuesta = xmlParser.getValue("respuesta", response);
            Logger.log("response payMitConsulta " + response);
        } else {
            response = sendRequest(new PaymentRequests(context).sodexoPaymentRequest(tx, deviceType, null));
            Logger.log("Respuesta cancel sodexo " + response);
            cancelSoldexo = false;
            respuesta = null;
        }

        // sendRequest returns an empty body after a failed post. That body matches no tag and no
        // "1", so it reaches the final error branch.
        if (response.contains("<CENTEROFPAYMENTS>") || response.contains("</CENTEROFPAYMENTS>")) {
            Logger.log("Respuesta TAE");
            processCdpResponse(response);
            return;
        }

        // Reward reply. A cdStatus of "0" is treated as failure; any other value gives a receipt
        // from the folio alone, with amount 0.0 and the last flag true.
        if (response.contains("<RESPUESTARECOMP>") || response.contains("</RESPUESTARECOMP>")) {
            Logger.log("payMitConsulta RECOMPENSAS");
            RewardResponseBean rewardResponseBean = new RewardResponseBean(response);

            Logger.log("cdStatus " + rewardResponseBean.getCdStatus());
            if (!rewardResponseBean.getCdStatus().equals("0")) {

                String rewardReceipt = new PaymentRequests(context).buildReceiptText(rewardResponseBean.getFoliocpagos(), "", 0.0, "", "", "", true);

                // Turns rewards on in SessionState with an empty action.
                setRewards(true, null);

                resetReaderState();

                // Chip reads on NOMADWP2 or WALKER_BT with cdStatus "2" and a folio get confirmed
                // on the reader with the TLV built from the last sale reply.
                if ((ConnectionType.NOMADWP2 == deviceType && chipCard || ConnectionType.WALKER_BT == deviceType && chipCard)
                        && rewardResponseBean.getCdStatus().equals("2") && !rewardResponseBean.getFoliocpagos().equals("")) {
                    String tlvTemplate = buildTlvFromResponse(lastCdpResponse);
                    nomadWp2Reader.confirmPayment(tlvTemplate);
                }

                // QPOS_BT contact chip in the same case only stops the reader; contactless reads
                // have no open transaction to stop.
                if (ConnectionType.QPOS_BT == deviceType && chipCard && !contactless
                        && rewardResponseBean.getCdStatus().equals("2") && !rewardResponseBean.getFoliocpagos().equals("")) {
                    qposReader.stopTransaction();
                }

                callback.onRewardResponse(rewardResponseBean, rewardReceipt);
                return;
            }

            // Reached only for cdStatus "0"; after the error the method falls through to
            // resetReaderState at its end.
            Logger.log("Error en la respuesta de recompensas");
            showError(rewardResponseBean.getCdError(), rewardResponseBean.getNbError(), 2);
        } else if (response.contains("<consulta_ref>") || response.contains("</consulta_ref>")) {
            resetReaderState();

            PaymentInfoBean paymentInfoBean = new PaymentInfoBean(response);
            callback.onTransactionsInfo(null, paymentInfoBean, null);
            return;
        } else if (response.contains("<SDXRESPONSE>") || response.contains("</SDXRESPONSE>")) {
            resetReaderState();

            SodexoResponse sodexoResponse = new SodexoResponse(response);

            // A status of "0" is an error. Any other status marks isSodexo and reports the folio
            // receipt.
            if (sodexoResponse.getStatus().equalsIgnoreCase("0")) {
                Logger.log("Error en la respuesta de sodexo");
                showError(sodexoResponse.getErrorCode(), sodexoResponse.getErrorMessage(), 2);
                return;
            }
            String receiptSodexo = new PaymentRequests(context).buildReceiptText(sodexoResponse.getFolio(), "", 0.0, "", "", "", true);
            isSodexo = true;
            callback.onSodexoResponse(sodexoResponse, receiptSodexo);
            return;
        } else if ("1".equalsIgnoreCase(respuesta)) {
            String contado = xmlParser.getValue("contado", response);
            String msi = xmlParser.getValue("msi", response);

            ArrayList<MerchantBean> merchants = parser.parseItems("<c>" + contado + "</c>");
            ArrayList<MerchantBean> merchantsMsi = parser.parseItems("<c>" + msi + "</c>");

            // Merchants whose stMsc is "1" get the plazosmci list split on commas, for example
            // "3,6,12" giving three plan entries. They are added by reference to merchantsMci, so
            // the plans are set on the same objects as in merchants.
            for (MerchantBean b : merchants) {
                if ("1".equalsIgnoreCase(b.getStMsc())) {
                    String[] separaMeses = xmlParser.getValue("plazosmci", response).split(",");
                    b.setInstallmentPlans(separaMeses);
                    merchantsMci.add(b);
                }
            }
            for (MerchantBean b : merchantsMsi) {
                Logger.log("msi...." + b.getMerchantName());
            }
            for (MerchantBean m : merchantsMci) {
                Logger.log("mci...." + m.getMerchantName());
            }

            callback.onKeysLoaded(merchants, merchantsMsi, merchantsMci, "");
            return;
        } else {
            // Unknown reply. Its cd_error and nb_error are reported, and showError substitutes
            // defaults when they are empty.
            showError(xmlParser.getValue("cd_error", response), xmlParser.getValue("nb_error", response), 2);

            Logger.log(" ----------Chafe\u00f3 esta cosa u.u No hay respuesta ------------ respuesta: " + response);

            // For a contact chip on IWL250 or MOVE5000, the shared PaymentBean gets response code
            // "Z3" and every EMV field emptied, so that reader gets no issuer data from this
            // reply.
            if ((ConnectionType.IWL250 == deviceType || ConnectionType.MOVE5000 == deviceType) && chipCard && !contactless) {
                Logger.log("Se manda Z3");
                paymentBean = PaymentBean.getInstance();
                paymentBean.setResponseCode("Z3");
                paymentBean.setCardData("");
                paymentBean.setTokenB5("");
                paymentBean.setTokenB6("");
                paymentBean.setTokenBj("");
                paymentBean.setEmvKeyDate("");
                paymentBean.setIccCsn("");
                paymentBean.setIccAtc("");
                paymentBean.setIccArpc("");
                paymentBean.setIccIssuerScript("");
                paymentBean.setAuthorizedAmount("");
                paymentBean.setAccountBalance("");
            }
            // Cancels any chip reader still waiting for a result before the final reset.
            cancelChipReaders();
        }
        resetReaderState();
    }

    /**
     * Posts to the fixed path with the current client, creating it on first use. IOException and
     * TimeoutException both report MIT_E005 at level 1 and return the empty string, so callers see
     * "" rather than an exception.
     */
    private String sendRequest(String toSend) {
        String response = "";
        try {
            if (httpClient == null) {
                httpClient = new HttpClient(serverUrl);
            }
            response = httpClient.post(serviceUrlPath, toSend, transactionTimeout);
        } catch (IOException e) {
            showError("MIT_E005", "Servicio temporalmente no disponible.", 1);
            e.printStackTrace();
        } catch (TimeoutException e) {
            showError("MIT_E005", "Servicio temporalmente no disponible.", 1);
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Returns null when there is no connection, "" when the post fails, and the body otherwise. No
     * error is reported here, and it needs httpClient to exist already, as made by the constructor
     * or setServerUrl.
     */
    private String sendRequestWithResponse(String xmlRequest) {
        if (ConnectivityChecker.isOnline(context)) {
            try {
                return httpClient.post(serviceUrlPath, xmlRequest, transactionTimeout);
            } catch (IOException | TimeoutException e) {
                return "";
            }
        }
        return null;
    }

    public static void setDccBanda(boolean banda) {
        isDccBanda = banda;
    }

    // Arma los TLV de respuesta del emisor (8A, 91 y script) para el lector
    private String buildTlvFromResponse(String refnumber) {

        String tlv;
        // approve
        String approve = xmlParser.getValue("response", refnumber).trim();
        if (approve.equalsIgnoreCase("approved")) {
            // toHexString(2) gives "2", which is padded to "02", so the 8A element is always six
            // hex characters.
            String length = String.valueOf(Integer.toHexString(2));
            tlv = "8A" + (length.length() == 1 ? "0" + length : length) + "3030";
        } else {
            tlv = "";
        }

        if (approve.equalsIgnoreCase("denied")) {
            String length = String.valueOf(Integer.toHexString(2));
            tlv += "8A" + (length.length() == 1 ? "0" + length : length) + "3035";
        }

        // icc_arpc
        String icc_arpc = xmlParser.getValue("icc_arpc", refnumber).trim();
        if (!icc_arpc.equalsIgnoreCase("")) {
            // Length is the byte count, half the hex character count, in lowercase hex padded to
            // two digits. A 16-character icc_arpc gives 8 bytes, so "08", and 20 characters give
            // 10 bytes, so "0a".
            String length = String.valueOf(Integer.toHexString(icc_arpc.length() / 2));
            tlv += "91" + (length.length() == 1 ? "0" + length : length) + icc_arpc;
        }

        // icc_issuer_script
        String icc_issuer_script = xmlParser.getValue("icc_issuer_script", refnumber).trim();
        if (!icc_issuer_script.equalsIgnoreCase("")) {
            // The first two hex characters are the script's tag. Four characters are skipped, the
            // tag and its old length byte, and the length is recomputed from what remains. For
            // "71" + "0A" + 20 hex characters the result is "710a" followed by the 20 characters.
            String tag = icc_issuer_script.substring(0, 2);
            icc_issuer_script = icc_issuer_script.substring(4, icc_issuer_script.length());
            Logger.log("script " + icc_issuer_script);
            String length = String.valueOf(Integer.toHexString(icc_issuer_script.length() / 2));
            tlv += tag + (length.length() == 1 ? "0" + length : length) + icc_issuer_script;
        }

        return tlv;
    }

    /**
     * Checks connectivity, then builds a checkout request from the instance card fields and the
     * chosen option. A denied or error reply is reported with an empty receipt, and an approved
     * one with a receipt. Any other response value produces no callback. Any exception, including
     * a failed amount parse, reports MIT_E005.
     */
    private void sendDccCheckout(DccOption dccFinal) {
        Logger.log("sndDccCheckOutWithAmount " + dccFinal.toString());
        // Cleared first, so the next merchant choice goes through normal routing whatever happens
        // in this call.
        dccCheckout = false;
        int status = getConnectionStatus();

        if (status == 1) {
            showError("MIT_E005", "Servicio temporalmente no disponible.", 1);
        } else if (status == 2) {
            showError("MIT_E003", "No cuenta con una conexi\u00f3n a internet, por favor int\u00e9ntelo m\u00e1s tarde.", 1);
        } else {
            try {
                xml = xmlBuilder.checkoutRequest(amount, cardHolder, panNumber, expDate, posId, ksn, tkt2, secretMsg, paymentConfig, deviceType, dccFinal);
                response = httpClient.post(serviceUrlPath, xml, transactionTimeout);
                Logger.log("respuesta " + response);
                String resultado = xmlParser.getValue("response", response);
                cdpResponse = new SellResponseBean(response, deviceType, false);
                Logger.log("Valor de CDP " + resultado);
                if (resultado.equalsIgnoreCase("denied") || resultado.equalsIgnoreCase("error")) {
                    callback.onSellResponse(cdpResponse, "");
                } else if (resultado.equalsIgnoreCase("approved")) {

                    cdpResponse = new SellResponseBean(response, deviceType, false);
                    // amount must be a decimal string; an empty or non-numeric value throws and
                    // ends in the MIT_E005 error below.
                    double totalAmount = Double.parseDouble(amount);
                    String approvedReceipt = xmlBuilder.buildReceiptText(cdpResponse.getFoliocpagos(), cdpResponse.getAuth(), totalAmount, cdpResponse.getCcNumber(), cdpResponse.getReference(), cdpResponse.getDate(), false);

                    callback.onSellResponse(cdpResponse, approvedReceipt);
                }

            } catch (Exception e) {
                e.printStackTrace();
                showError("MIT_E005", "Servicio temporalmente no disponible.", 1);
            }
        }
    }

    /**
     * Queries DownloadManager with no id filter and reads only the first row. PAUSED, FAILED,
     * PENDING, RUNNING and SUCCESSFUL each unregister the receiver, so only one broadcast is
     * handled per registration. Only SUCCESSFUL goes on to the QPOS firmware update, and an
     * unknown status leaves the receiver registered.
     */
    private void checkDownloadStatus() {
        Logger.log("CheckDwnloadStatus");
        DownloadManager.Query query = new DownloadManager.Query();
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    // Paused downloads are only logged; the message is not shown to the user.
                    String msgPaused = "";
                    switch (reason) {
                        case DownloadManager.PAUSED_WAITING_TO_RETRY:
                            msgPaused = "Pausado, favor reintente";
                            break;
                        case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                            msgPaused = "Pausado, esperando red...";
                            break;
                        case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                            msgPaused = "Pausado por encolamiento de red";
                            break;
                        case DownloadManager.PAUSED_UNKNOWN:
                            msgPaused = "Pausado por raz\u00f3n desconocida";
                            break;
                        default:
                            break;
                    }

                    context.unregisterReceiver(downloadReceiver);

                    Logger.log("PAUSED:" + msgPaused);
                    break;
                case DownloadManager.STATUS_FAILED:
                    String msgFailed;
                    switch (reason) {
                        case DownloadManager.ERROR_UNKNOWN:
                            msgFailed = "Error desconocido";
                            break;
                        case DownloadManager.ERROR_FILE_ERROR:
                            msgFailed = "Error de archivo";
                            break;
                        case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                            msgFailed = "Eror codigo UNHANDLED HTTP";
                            break;
                        case DownloadManager.ERROR_HTTP_DATA_ERROR:
                            msgFailed = "Error en el proceso de red";
                            break;
                        case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                            msgFailed = "Error, muchos redirects";
                            break;
                        case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                            msgFailed = "Error, espacio insuficiente en memoria";
                            break;
                        case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                            msgFailed = "Error, dispositivo no encontrado";
                            break;
                        case DownloadManager.ERROR_CANNOT_RESUME:
                            msgFailed = "Error en la descarga";
                            break;
                        case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                            msgFailed = "Error, el archivo ya existe";
                            break;
                        default:
                            msgFailed = "";
                            break;
                    }
                    Logger.log("FAILED:" + msgFailed);

                    context.unregisterReceiver(downloadReceiver);
                    // The empty code becomes E001 in showError, and an unmatched reason gives an
                    // empty message, which becomes the default message.
                    showError("", msgFailed, 2);
                    break;
                case DownloadManager.STATUS_PENDING:
                    Logger.log("PENDING:");

                    context.unregisterReceiver(downloadReceiver);
                    break;
                case DownloadManager.STATUS_RUNNING:
                    Logger.log("RUNNING:");

                    context.unregisterReceiver(downloadReceiver);
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    Logger.log("SUCCESSFUL:");

                    context.unregisterReceiver(downloadReceiver);
                    // The false argument is passed on success, unlike the updateFirmware method of
                    // this class, which passes true.
                    qposReader.updateFirmware(false);
                    break;
                default:
                    break;
            }
        }
    }

    // 0: conectado, 1: servidor no disponible, 2: sin red
    private int getConnectionStatus() {
        // Uses the callback as Context when none is set, so the callback must then be a Context.
        // With network, the server is probed with timeoutMs, or with 100000 when it is zero.
        // Callers map 1 to MIT_E005 and 2 to MIT_E003.
        int status;
        if (context == null) {
            context = (Context) callback;
        }
        if (ncc.isNetworkAvailable(context)) {
            if (serverUrl == null) {
                getServerUrl();
            }
            int timeout_ = timeoutMs == 0 ? 100000 : timeoutMs;
            status = !ncc.isServerReachable(serverUrl, timeout_) ? 1 : 0;
        } else {
            status = 2;
        }
        return status;
    }

    /**
     * NFD splits accented letters into a base letter and a combining mark, and dropping non-ASCII
     * then removes the marks: "José Núñez" becomes "Jose Nunez". Other non-ASCII characters, such
     * as "€", are removed entirely.
     */
    private String removeAccents(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }

    /**
     * Picks the request for the current transaction by chip or magstripe, then by getPaymentType
     * (0 full, 1 deferred, 2 tip), then by DCC state. With dccFlag set and the option pair
     * missing, the option is re-parsed from lastCdpResponse and a fresh builder is used. Otherwise
     * the shared builder gets dccOption. An origin company or ticket mode selects the sale-style
     * requests.
     */
    private String buildPaymentXml() {
        Logger.log("armarXmlPago");
        int tipoPago = getPaymentType(transaction);
        Logger.logDetail("entro  type  " + tipoPago);
        String baseXml = "";
        if (transaction.isChip()) {
            switch (tipoPago) {
                case 0: //pago completo
                    // Both options present: with an origin company the chip sale request is
                    // returned. Otherwise control falls through to the chip payment request with
                    // dccOption below.
                    if (localDccOption != null && foreignDccOption != null) {
                        Logger.log("~+~+~+~+~+~+~+armarXmlPago() CON local/foreign SETEADO ");
                        if (transaction.getOriginCompany() != null) {
                            Logger.log("isTicketChip DCC local");
                            if (xmlBuilder == null) {
                                xmlBuilder = new PaymentRequests(context);
                            }
                            return xmlBuilder.chipSaleRequest(transaction, deviceType, dccOption);
                        }
                        if (xmlBuilder == null) {
                            xmlBuilder = new PaymentRequests(context);
                        }
                        Logger.log("----------------- dccOption " + dccOption.toString());
                    } else {
                        // Ticket mode returns before anything is re-parsed. This branch uses
                        // xmlBuilder without a null check and relies on the constructor having
                        // created it.
                        if (isTicketMode) {
                            return xmlBuilder.chipSaleRequest(transaction, deviceType, dccOption);
                        }
                        Logger.log("~+~+~+~+~+~+~+armarXmlPago() CON local/foreign NULL ");
                        // Parsed before dccFlag is checked because it is logged in either case.
                        DccOption finalDccOption = DccOptionFactory.parseDccOption(lastCdpResponse);
                        PaymentRequests localRequestBuilder = new PaymentRequests(context);

                        Logger.log("----------------- finalDccOption " + finalDccOption.toString());
                        if (dccOption != null) {
                            Logger.log("----------------- dccOption " + dccOption.toString());
                        }

                        if (dccFlag) {
                            Logger.log("dcc flag chip");
                            if (transaction.getOriginCompany() != null) {
                                if (xmlBuilder == null) {
                                    xmlBuilder = new PaymentRequests(context);
                                }
                                return xmlBuilder.chipSaleRequest(transaction, deviceType, finalDccOption);
                            }
                            Logger.log("chip dcc normal");
                            return localRequestBuilder.chipPaymentRequest(transaction, deviceType, finalDccOption, null);
                        }

                        if (isDccRetry) {
                            isDccRetry = false;
                        }
                    }
                    // Reached from the option-pair branch without an origin company and from the
                    // no-DCC path.
                    baseXml = xmlBuilder.chipPaymentRequest(transaction, deviceType, dccOption, null);
                    break;
                case 1: //pago diferido
                    if (xmlBuilder == null) {
                        xmlBuilder = new PaymentRequests(context);
                    }
                    // Deferred and tip payments re-parse only when one of the pair is missing and
                    // dccFlag is set; otherwise they use the stored dccOption.
                    if (localDccOption == null || foreignDccOption == null) {
                        DccOption finalDccOption = DccOptionFactory.parseDccOption(lastCdpResponse);
                        PaymentRequests localRequestBuilder = new PaymentRequests(context);
                        /* Se valida si el flujo de DCC se va continuar para realizar la lectura con el objeto dcc previamente
                         * obtenido antes de volver a realizar la lectura con chip*/
                        if (dccFlag) {
                            return localRequestBuilder.checkinChipRequest(transaction, deviceType, finalDccOption);
                        }
                    }
                    baseXml = xmlBuilder.checkinChipRequest(transaction, deviceType, dccOption);
                    break;
                case 2: //pago con propina
                    if (xmlBuilder == null) {
                        xmlBuilder = new PaymentRequests(context);
                    }
                    if (localDccOption == null || foreignDccOption == null) {
                        DccOption finalDccOption = DccOptionFactory.parseDccOption(lastCdpResponse);
                        PaymentRequests localRequestBuilder = new PaymentRequests(context);
                        /* Se valida si el flujo de DCC se va continuar para realizar la lectura con el objeto dcc previamente
                         * obtenido antes de volver a realizar la lectura con chip*/
                        if (dccFlag) {
                            return localRequestBuilder.tipChipRequest(transaction, deviceType, finalDccOption);
                        }
                    }
                    baseXml = xmlBuilder.tipChipRequest(transaction, deviceType, dccOption);
                    break;
            }
        } else {
            if (xmlBuilder == null) {
                xmlBuilder = new PaymentRequests(context);
            }
            switch (tipoPago) {
                case 0: //pago completo
                    // Magstripe full payment with both options: without an origin company it
                    // returns the band payment request. With one, it falls to cardSaleRequest
                    // below.
                    if (localDccOption != null && foreignDccOption != null) {
                        Logger.log("~+~+~+~+~+~+~+armarXmlPago() CON local/foreign SETEADO ");
                        if (transaction.getOriginCompany() == null) {
                            return xmlBuilder.bandPaymentRequest(transaction, deviceType, dccOption, null);
                        }
                        Logger.log("isTicketBanda DCC local");
                        if (xmlBuilder == null) {
                            xmlBuilder = new PaymentRequests(context);
                        }
                    } else if (!isBandaMode && !isTicketMode) {
                        DccOption finalDccOption = DccOptionFactory.parseDccOption(lastCdpResponse);
                        PaymentRequests localRequestBuilder = new PaymentRequests(context);

                        if (dccFlag) {
                            Logger.log("dcc flag banda");
                            if (transaction.getOriginCompany() != null) {
                                if (xmlBuilder == null) {
                                    xmlBuilder = new PaymentRequests(context);
                                }
                                return xmlBuilder.cardSaleRequest(transaction, deviceType, finalDccOption);
                            }
                            Logger.log("banda dcc normal");
                            return localRequestBuilder.bandPaymentRequest(transaction, deviceType, finalDccOption, null);
                        }
                        if (isDccRetry) {
                            isDccRetry = false;
                        }
                        return xmlBuilder.bandPaymentRequest(transaction, deviceType, dccOption, null);
                    }
                    // Reached with both options plus an origin company, or in banda or ticket
                    // mode.
                    baseXml = xmlBuilder.cardSaleRequest(transaction, deviceType, dccOption);
                    break;
                case 1: //pago diferido
                    if (xmlBuilder == null) {
                        xmlBuilder = new PaymentRequests(context);
                    }
                    if (localDccOption == null || foreignDccOption == null) {
                        DccOption finalDccOption = DccOptionFactory.parseDccOption(lastCdpResponse);
                        PaymentRequests localRequestBuilder = new PaymentRequests(context);
                        /* Se valida si el flujo de DCC se va continuar para realizar la lectura con el objeto dcc previamente
                         * obtenido antes de volver a realizar la lectura con banda*/
                        if (dccFlag) {
                            return localRequestBuilder.checkinRequest(transaction, deviceType, finalDccOption);
                        }
                    }
                    baseXml = xmlBuilder.checkinRequest(transaction, deviceType, dccOption);
                    break;
                case 2: //pago con propina
                    if (xmlBuilder == null) {
                        xmlBuilder = new PaymentRequests(context);
                    }
                    if (localDccOption == null || foreignDccOption == null) {
                        DccOption finalDccOption = DccOptionFactory.parseDccOption(lastCdpResponse);
                        PaymentRequests localRequestBuilder = new PaymentRequests(context);
                        /* Se valida si el flujo de DCC se va continuar para realizar la lectura con el objeto dcc previamente
                         * obtenido antes de volver a realizar la lectura con banda*/
                        if (dccFlag) {
                            return localRequestBuilder.tipBandRequest(transaction, deviceType, finalDccOption);
                        }
                    }
                    baseXml = xmlBuilder.tipBandRequest(transaction, deviceType, dccOption);
                    break;
            }
        }
        return baseXml;
    }

    /**
     * Main sale step. It posts the request and keeps the body in lastCdpResponse, clears the
     * session language, and for the VX and Ingenico-style types fills the shared PaymentBean. A
     * "dcc" reply cancels the read and offers the options. Empty, error or denied replies clean up
     * the reader. An approved contact chip goes to confirmResponse, and other approvals are
     * reported at once.
     */
    private void processWithMerchant(TransactionBean tx) {
        Logger.log("withMerchant");
        offline = false;
        String response = sendRequest(buildPaymentXml());
        lastCdpResponse = response;
        if (xmlParser == null) {
            xmlParser = new Logger();
        }
        // res is assumed non-null further down, where contains and equalsIgnoreCase are called on
        // it.
        String res = xmlParser.getValue("response", response);

        Logger.log("response CDP " + res);

        SessionState cs = SessionState.getInstance();
        if (cs.getLanguage() != null) {
            cs.setLanguage("");
        }

        // These reader types take their result from the shared PaymentBean: response code "00" for
        // "approved" and "01" for anything else, plus the token and ICC fields below.
        if (ConnectionType.VX600 == deviceType || ConnectionType.VX820 == deviceType || ConnectionType.IPP320 == deviceType || ConnectionType.IWL250 == deviceType || ConnectionType.MOVE5000 == deviceType) {

            if (res != null) {
                paymentBean = PaymentBean.getInstance();
                if (res.equals("approved")) {
                    paymentBean.setResponseCode("00");
                } else {
                    paymentBean.setResponseCode("01");
                }

                // Each field falls back to "" when getValue returns null, so the reader never
                // receives a null field.
                if (xmlParser.getValue("tokenb5", response) != null)
                    paymentBean.setTokenB5(xmlParser.getValue("tokenb5", response));
                else paymentBean.setTokenB5("");

                if (xmlParser.getValue("tokenb6", response) != null)
                    paymentBean.setTokenB6(xmlParser.getValue("tokenb6", response));
                else paymentBean.setTokenB6("");

                if (xmlParser.getValue("tokenbj", response) != null)
                    paymentBean.setTokenBj(xmlParser.getValue("tokenbj", response));
                else paymentBean.setTokenBj("");

                if (xmlParser.getValue("emv_key_date", response) != null)
                    paymentBean.setEmvKeyDate(xmlParser.getValue("emv_key_date", response));
                else paymentBean.setEmvKeyDate("");

                if (xmlParser.getValue("icc_csn", response) != null)
                    paymentBean.setIccCsn(xmlParser.getValue("icc_csn", response));
                else paymentBean.setIccCsn("");

                if (xmlParser.getValue("icc_atc", response) != null)
                    paymentBean.setIccAtc(xmlParser.getValue("icc_atc", response));
                else paymentBean.setIccAtc("");

                if (xmlParser.getValue("icc_arpc", response) != null)
                    paymentBean.setIccArpc(xmlParser.getValue("icc_arpc", response));
                else paymentBean.setIccArpc("");

                if (xmlParser.getValue("icc_issuer_script", response) != null)
                    paymentBean.setIccIssuerScript(xmlParser.getValue("icc_issuer_script", response));
                else paymentBean.setIccIssuerScript("");

                if (xmlParser.getValue("authorized_amount", response) != null)
                    paymentBean.setAuthorizedAmount(xmlParser.getValue("authorized_amount", response));
                else paymentBean.setAuthorizedAmount("");

                if (xmlParser.getValue("account_balance_1", response) != null)
                    paymentBean.setAccountBalance(xmlParser.getValue("account_balance_1", response));
                else paymentBean.setAccountBalance("");
            }
        }

        // A response value containing "dcc" means the server offers a currency choice. The open
        // read is cancelled, and the user's choice comes back through sendPayment and
        // processMerchantRequest.
        if (res.contains("dcc")) {

            if ((ConnectionType.NOMADWP2 == deviceType && chipCard) || (ConnectionType.WALKER_BT == deviceType && chipCard)) {
                Logger.log("Clear NOMADWP2 error cdp");
                nomadWp2Reader.cancelPayment("DCC");
            } else if (ConnectionType.QPOS_BT == deviceType && chipCard && !contactless) {
                Logger.log("Clear QPOS error cdp");
                qposReader.stopTransaction();
            } else if (ConnectionType.WALKER == deviceType && chipCard) {
                Logger.log("Clear Walker error cdp");
                walkerReader.cancel();
            } else {
                resetReaderState();
            }

            // The local option is built from the reply and the sale amount, and the foreign one is
            // parsed from the reply; both are handed to the UI together.
            localDccOption = DccOptionFactory.buildDccOption(response, tx.getAmount());
            foreignDccOption = DccOptionFactory.parseDccOption(response);
            callback.onDccOptions(localDccOption, foreignDccOption);

        } else {
            if (walkerReader == null) {
                walkerReader = new WalkerReader(context);
            }
            cdpResponse = new SellResponseBean(response, deviceType, false);
            // Receipt amount is the sale plus tip, rounded to cents.
            double amount = getTotalAmount(tx.getAmount(), tx.getTip());

            if (xmlBuilder == null) {
                xmlBuilder = new PaymentRequests(context);
            }

            receiptText = xmlBuilder.buildReceiptText(cdpResponse.getFoliocpagos(), cdpResponse.getAuth(), amount, cdpResponse.getCcNumber(), cdpResponse.getReference(), cdpResponse.getDate(), false);
            // DCC state is dropped on failure, so the next sendEmvSell clears the stored options.
            if (res.equalsIgnoreCase("") || res.equalsIgnoreCase("error") || res.equalsIgnoreCase("denied")) {
                dccFlag = false;

                Logger.log("response CDP error o vacio o denied " + chipCard + " - " + contactless);
                // A contact chip on IWL250 or MOVE5000 only stops the reader here; this branch
                // makes no onSellResponse call.
                if ((ConnectionType.IWL250 == deviceType || ConnectionType.MOVE5000 == deviceType) && chipCard && !contactless) {
                    Logger.log("Clear IWL250 error cdp");
                    ingenicoReader.stopTransaction();
                } else {
                    callback.onSellResponse(cdpResponse, "");

                    if (ConnectionType.VX820 == deviceType) {
                        Logger.log("Clear vx820 error cdp");
                        vxReader.releaseDisplay();
                    } else if (ConnectionType.IPP320 == deviceType) {
                        Logger.log("Clear ip320 error cdp");
                        throw null;
                    } else if ((ConnectionType.NOMADWP2 == deviceType && chipCard) || (ConnectionType.WALKER_BT == deviceType && chipCard)) {
                        Logger.log("Clear NOMADWP2 error cdp");
                        nomadWp2Reader.cancelPayment("");
                    } else if (ConnectionType.QPOS_BT == deviceType && chipCard && !contactless) {
                        Logger.log("Clear QPOS error cdp");
                        qposReader.stopTransaction();
                    } else if (ConnectionType.WALKER == deviceType && chipCard) {
                        Logger.log("Clear WAlker error cdp");
                        walkerReader.cancel();
                    } else {
                        resetReaderState();
                    }
                }
            } else {
                // Every response value not caught above counts as approval.
                if (tx.isChip()) {
                    // Stored for confirmResponse, which proceeds only while this is "approved".
                    lastResult = res;

                    // The TLV is only logged here; confirmResponse rebuilds it from
                    // lastCdpResponse, which holds this same body.
                    String tlvTemplate = buildTlvFromResponse(response);
                    Logger.log("Valor de TLV de respuesta " + tlvTemplate);

                    dccFlag = false; //Se limpia el flag de DCC
                    Logger.log("response CDP approved 1 chip");

                    // Contact chip: confirmResponse acts only when res equals "Approved" ignoring
                    // case, so any other approval value ends with no callback. A tap skips it,
                    // clears contactless and is reported below.
                    if (!contactless) {
                        confirmResponse(res);
                        return;
                    } else {
                        Logger.log("Es contactless y se va directo a setResult");
                        contactless = false;
                    }

                } else {
                    Logger.log("response CDP approved 2 banda");
                }
                callback.onSellResponse(cdpResponse, receiptText);
            }
        }
    }

    /**
     * Parses amount and tip as decimals and rounds the sum to two places with Logger.round. For
     * example "100.50" and "15" give 115.5, and a null or empty tip adds nothing. A null or
     * non-numeric amount returns 0.0 instead of throwing.
     */
    private double getTotalAmount(String amount, String tip) {
        try {
            double parsedAmount = Double.parseDouble(amount);
            if (tip != null && !tip.equalsIgnoreCase("")) {
                return Logger.round(parsedAmount + Double.parseDouble(tip), 2);
            }
            return Logger.round(parsedAmount, 2);
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Cancels whichever chip reader may still hold an open read: QPOS_BT only for contact reads,
     * WALKER for any chip read, NOMADWP2 and WALKER_BT for contact chip.
     */
    private void cancelChipReaders() {
        if (ConnectionType.QPOS_BT == deviceType) {
            if (chipCard && !contactless) {
                qposReader.stopTransaction();
            }
        } else if (ConnectionType.WALKER == deviceType && chipCard) {
            walkerReader.cancel();
        }
        if ((ConnectionType.WALKER_BT == deviceType || ConnectionType.NOMADWP2 == deviceType) && chipCard && !contactless) {
            nomadWp2Reader.cancelPayment("");
        }
    }

    /**
     * Libera el lector despues de terminar la operacion.
     */
    private void resetReaderState() {

        // Only VX820, and IWL250 or MOVE5000 after a contact chip read, get a stop call; other
        // types need nothing here.
        if (ConnectionType.VX600 == deviceType) {
            throw null;
        }
        if (ConnectionType.VX820 == deviceType) {

            vxReader.stop();

        } else {
            if (ConnectionType.IPP320 == deviceType) {
                throw null;
            }
            if ((ConnectionType.IWL250 == deviceType || ConnectionType.MOVE5000 == deviceType) && chipCard && !contactless) {
                ingenicoReader.stopTransaction();
            }
        }
    }

    /**
     * Turns tripled vowels into accented ones, so "conexiooon" shows as "conexión". Only lowercase
     * triples change, and showError runs every message through it.
     */
    private String fixAccents(String text) {
        return text.replace("aaa", "\u00e1").replace("eee", "\u00e9").replace("iii", "\u00ed").replace("ooo", "\u00f3")
                .replace("uuu", "\u00fa");
    }

    /**
     * Posts the request for the chosen DCC option and clears dccFlag right after the post. A
     * second "dcc" reply offers new options. Empty or error replies are reported with no receipt.
     * Chip results go to confirmResponse, except on WALKER readers whose firmware does not start
     * with "8.4". Magstripe results are reported with or without a receipt, depending on denial.
     */
    private void processDccTransaction(TransactionBean tx) {
        Logger.log("dccTransaction");
        String response = sendRequest(buildPaymentXml());
        dccFlag = false; //Se limpia el flag de DCC
        Logger.log("entro " + response);
        String res = xmlParser.getValue("response", response);
        // Same option building as processWithMerchant, but no reader is cancelled first.
        if (res.contains("dcc")) {
            localDccOption = DccOptionFactory.buildDccOption(response, tx.getAmount());
            foreignDccOption = DccOptionFactory.parseDccOption(response);

            callback.onDccOptions(localDccOption, foreignDccOption);

        } else {
            cdpResponse = new SellResponseBean(response, deviceType, false);
            double amount = getTotalAmount(tx.getAmount(), tx.getTip());

            // Uses the shared builder without a null check; the constructor has already created
            // it.
            receiptText = xmlBuilder.buildReceiptText(cdpResponse.getFoliocpagos(), cdpResponse.getAuth(), amount, cdpResponse.getCcNumber(), cdpResponse.getReference(), cdpResponse.getDate(), false);
            // Unlike processWithMerchant, "denied" is not caught here; the chip and magstripe
            // branches below handle it.
            if (res.equalsIgnoreCase("") || res.equalsIgnoreCase("error")) {
                Logger.log("response CDP error");
                callback.onSellResponse(cdpResponse, "");
            } else {
                if (tx.isChip()) {
                    lastResult = res;

                    buildTlvFromResponse(response);

                    // A denied chip result is reported with an empty receipt. confirmResponse then
                    // ignores "denied", since it acts only on "Approved" or "Declined".
                    if (res.equalsIgnoreCase("denied")) {
                        Logger.log("response CDP denied 1");
                        callback.onSellResponse(cdpResponse, "");
                    }

                    if (ConnectionType.WALKER == deviceType) {
                        Logger.log("response CDP approved 1");
                        Logger.log("Valor de dccFlag " + dccFlag);
                        Logger.log("Se viene de DCC");
                        if (ConnectionType.WALKER == deviceType) {
                            Logger.log("Valor de version " + deviceInfo.getFirmwareVersion());
                            // According to its log text, a WALKER reader with other firmware has
                            // already ended the read, so the result is reported directly.
                            if (!deviceInfo.getFirmwareVersion().startsWith("8.4")) {
                                Logger.log("Ya se hab\u00eda cerrado la lectura y se manda directo a la respuesta");
                                callback.onSellResponse(cdpResponse, receiptText);
                                return;
                            }
                        }
                    }

                    confirmResponse(res);

                } else {

                    if (!res.equalsIgnoreCase("denied")) {
                        Logger.log("response CDP approved 2");
                        callback.onSellResponse(cdpResponse, receiptText);
                    } else {
                        Logger.log("response CDP denied 2");
                        callback.onSellResponse(cdpResponse, "");
                    }

                }
            }
        }

    }

    public static boolean isDccBanda() {
        return isDccBanda;
    }

    //------------------------------------QPOS metodos----------------------------------
    public void sendQposTransaction(String tlvst, String maskPan, String posID, String dataCheck, String ksnValue) {
        if (Logger.hasInternet(context)) {
            String data = "<data1>";
            data += "<tlv>" + escapeXml(tlvst) + "</tlv>";
            data += "<ksn>" + escapeXml(ksnValue) + "</ksn>";
            data += "<c2>" + escapeXml(dataCheck) + "</c2>";
            data += "<posID>" + escapeXml(posID) + "</posID>";
            data += "<maskedPan>" + escapeXml(maskPan) + "</maskedPan>";
            data += "<amount>" + escapeXml(transactionAmount) + "</amount>";
            data += "<tipAmount>" + escapeXml(tipAmount) + "</tipAmount>";
            data += "<reference>" + escapeXml(transactionReference) + "</reference>";
            data += "</data1>";
            // The posted string begins with "xml=" followed by the mpgs document.
            String req = "xml=<mpgs>";
            req += "<action>1000</action>";
            req += "<data>";
            req += data;
            req += "</data></mpgs>";
            Logger.log("xml onResultQPOSWifi");
            response = sendXmlRequest(req);
            Logger.log("Respuesta onResultQPOSWifi " + response);
        }
    }

    /**
     * String.valueOf turns null into "null" before escaping. Ampersand is replaced first so the
     * entities added later are not escaped again: "a<b" becomes "a&lt;b", not "a&amp;lt;b".
     */
    private String escapeXml(String value) {
        return String.valueOf(value)
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    /**
     * Keeps the reader serial. A true flag starts the firmware download, and false hands the
     * reader info to the UI.
     */
    public void onQposInfoValidated(QposInfo qposInfo, boolean flag) {
        qposSerial = qposInfo.getSerialNumber();

        if (flag) {
            Logger.log("Se valid\u00f3 caracteristicas del QPOS y se procede la descarga");
            startFirmwareDownload();
        } else {
            callback.onQposInfo(qposInfo);
        }
    }

    public void notifyDccList(ArrayList dccList) {
        callback.onAidList(dccList);
    }

    //--------------------------------------------------------------------------------------------------
    public void notifyMessage(String message) {
        // The exact message "DCC" is not forwarded to the UI; every other message is.
        if (!message.equals("DCC")) {
            callback.onStatus(message);
        }
    }

    /**
     * Reports the reply and receipt stored by the last result path, so those must still belong to
     * this sale.
     */
    public void onTransactionApproved() {
        Logger.log(":D:D:DD:D:D:D:D:D:D:D:DD:D:D:D:D:D: onTransacctionApproved");
        callback.onSellResponse(cdpResponse, receiptText);
    }

    public void notifyStatus(boolean valor, String message) {
        callback.onOperationResult(valor, message);
    }

    public void notifyProgress(String message, int complet) {
        callback.onNotification(message, complet);
    }

    public void notifyAlert(String message) {
        callback.onProgressMessage(message);
    }

    /**
     * Runs only while a sale reply exists. Amount, auth and folio are copied before cdpResponse is
     * nulled, so a repeat call sends no second reversal. A reply of exactly "OK" gives one message
     * and anything else another; both go to onError at level 2.
     */
    public void reverseTransaction() {
        Logger.log("Se aplica reverse");

        xmlBuilder = new PaymentRequests(context);

        if (cdpResponse != null) {

            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setLevel(2);
            String amount = cdpResponse.getAmount();
            String auth = cdpResponse.getAuth();
            String folio = cdpResponse.getFoliocpagos();

            cdpResponse = null;

            String reverseXml = xmlBuilder.reverseRequest(lastOrderId, refId, refNumber, lastTerminalId, amount, auth, folio);
            response = sendXmlRequest(reverseXml);
            Logger.log("Reverse response " + response);
            if (response != null && response.equals("OK")) {
                errorInfo.setMessage("Transacci\u00f3n declinada por la terminal");
            } else {
                errorInfo.setMessage("Transacci\u00f3n declinada por la terminal pero hubo un error en reversar la transacci\u00f3n");
            }

            callback.onError(errorInfo);
        }

    }

    /**
     * Stores the type. IWL250 and MOVE5000 get a new TerminalController, which initialize and
     * sendEmvSell then use. Bluetooth-based types turn on the adapter if it is off. WALKER may
     * open PermissionActivity, and other types go through requestPermissions.
     */
    public void setDevice(ConnectionType dev) {
        deviceType = dev;
        Logger.log("Se setea Dispositivo " + deviceType);

        if (ConnectionType.IWL250 == deviceType || ConnectionType.MOVE5000 == deviceType) {
            Logger.log("Se manda inicializar ingenicoInterfaz ");

            ingenicoReader = new TerminalController(context);
        }

        if (ConnectionType.NOMADWP2 == deviceType || ConnectionType.QPOS_BT == deviceType || ConnectionType.WALKER_BT == deviceType || ConnectionType.IWL250 == deviceType || ConnectionType.MOVE5000 == deviceType) {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
            }
        }

        if (deviceType == ConnectionType.WALKER) {
            // In debug builds only. && binds tighter than ||, so a request is made when
            // RECORD_AUDIO is missing, or when both location permissions are missing. activity
            // must already be set by the Context constructor.
            if (Logger.isDebugEnabled()
                    && ((ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    && (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED))) {

                Logger.log("Se piden permisos faltantes");

                // Si no se cuentan con los permisos, se arranca PermissionActivity para solicitarlos
                Intent intent = new Intent(context, PermissionActivity.class);
                intent.putExtra("actionPermission", "audio");

                context.startActivity(intent);
            }

        } else {
            requestPermissions();
        }
    }

    /**
     * Missing code becomes E001 and missing message becomes "Error no identificado". The message
     * goes through fixAccents, and the result goes to onError with the given level. This class
     * uses level 1 for connectivity errors and level 2 for reply errors.
     */
    public void showError(String code, String message, int level) {
        if (code == null || code.equalsIgnoreCase("")) {
            code = "E001";
        }
        if (message == null || message.equalsIgnoreCase("")) {
            message = "Error no identificado";
        }
        ErrorInfo error = new ErrorInfo();
        error.setLevel(level);
        error.setCode(code);
        error.setMessage(fixAccents(message));
        callback.onError(error);
    }

    public void setSessionFlag(boolean session) {
        SessionState.getInstance().setConnected(session);
    }

    /**
     * Null callback or null id is ignored; otherwise the id goes to onStatus.
     */
    public void notifyFolio(String transactionId) {
        if (callback != null) {
            if (transactionId != null) {
                callback.onStatus(transactionId);
            }
        }
    }

    /**
     * True turns session rewards on, with the given action or "". False with "rewards" only sets
     * the local rewardsActionSet flag and leaves the session as it is. False with any other
     * non-null action does nothing. False with null turns session rewards off and clears the
     * action.
     */
    public void setRewards(boolean flag, String action) {

        SessionState cs = SessionState.getInstance();

        Logger.log("llega setRewards " + flag);
        Logger.log("llega setRewardsAction " + action);

        if (flag) {
            cs.setRewards(true);
            if (action != null) {
                cs.setRewardsAction(action);
            } else {
                cs.setRewardsAction("");
            }
        } else {

            if (action != null) {
                if (action.equalsIgnoreCase("rewards")) {
                    rewardsActionSet = true;
                }
            } else {
                cs.setRewards(false);
                cs.setRewardsAction("");
            }
        }
    }

    /**
     * A new HttpClient is made because the base address is given to the client when it is built.
     */
    public void setServerUrl(String _serverUrl) {
        serverUrl = _serverUrl;
        httpClient = new HttpClient(serverUrl);
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * After the connectivity check and validateEmail, which returns "" when the input is valid,
     * the first address is posted. The second address is sent only when the first reply is
     * non-empty, and its reply is ignored. Success needs the first reply's response to be "true"
     * and reports its foliocpagos through onStatus. sodexoEmail is consumed at the start.
     */
    public void sendEmailTransaction(String email1, String email2, String amount, String reference, String orderNumber, String terminalId, String errp, String brand) {
        int status = getConnectionStatus();

        if (status == 1) {
            showError("MIT_E005", "Servicio temporalmente no disponible.", 1);
        } else if (status == 2) {
            showError("MIT_E003", "No cuenta con una conexi\u00f3n a internet, por favor int\u00e9ntelo m\u00e1s tarde.", 1);
        } else {
            // Empty unless sodexoEmail was set, in which case the request carries "sodexo".
            String sodexoFlag = new String();
            if (sodexoEmail) {
                sodexoEmail = false;
                sodexoFlag = "sodexo";
            }
            String msg = helper.validateEmail(email1, amount, reference, orderNumber, terminalId, errp, brand);

            if (msg.equals("")) {
                String req = sendRequestWithResponse(xmlBuilder.emailRequest(email1, amount, reference, orderNumber, terminalId, errp, brand, sodexoFlag));
                Logger.log("Respuesta EMAIL " + req);
                if (!req.equals("")) {
                    if (email2 != null && !email2.equalsIgnoreCase("")) {
                        sendRequestWithResponse(xmlBuilder.emailRequest(email2, amount, reference, orderNumber, terminalId, errp, brand, sodexoFlag));
                    }

                    if (xmlParser.getValue("response", req) != null && !xmlParser.getValue("response", req).equalsIgnoreCase("") && xmlParser.getValue("response", req).equalsIgnoreCase("true")) {
                        callback.onStatus(xmlParser.getValue("foliocpagos", req));
                        return;
                    }
                    showError(xmlParser.getValue("cd_error", req), xmlParser.getValue("nb_error", req), 2);
                    return;
                }
                // An empty first reply means the post failed, so a generic retry message replaces
                // the validator's empty result.
                msg = "Error en el servicio, favor de intentar nuevamente";
            }
            showError("", msg, 2);
        }
    }

    /**
     * Starts a sale on the current reader. It checks connectivity and validates input, normalises
     * and rounds the amount, and fills the shared transaction. It records the reversal fields,
     * then starts the reader for deviceType. The reader later calls onCardRead.
     */
    public void sendEmvSell(String am, String rn, String oN, String cS,
                            String iId, String oR, String errp, String cln, String clmi, String county,
                            String currencyType, String brand) {
        Logger.log("sndEmvDirectSellWithAmount");
        int status = getConnectionStatus();

        if (status == 1) {
            showError("MIT_E005", "Servicio temporalmente no disponible.", 1);
        } else if (status == 2) {
            showError("MIT_E003", "No cuenta con una conexi\u00f3n a internet, por favor int\u00e9ntelo m\u00e1s tarde.", 1);
        } else {

            // A DCC re-read arrives with dccFlag still true and keeps the picked options; any
            // other sale starts with none.
            if (!dccFlag) {
                dccOption = null;
                localDccOption = null;
                foreignDccOption = null;
            }

            // A comma decimal becomes a dot before validation and parsing, so "12,5" is read as
            // 12.5.
            if (am.contains(",")) {
                am = am.replace(",", ".");
            }

            String msg = helper.validateSale(am, rn, oN, cS, iId, oR, errp, cln, clmi, county, currencyType);

            if (msg != null && !msg.equalsIgnoreCase("")) {

                showError("E001", msg, 2);

            } else {
                cln = removeAccents(cln);

                // Rounds to cents: 10.456 gives 1045.6, which rounds to 1046, so 10.46. am becomes
                // the double's text ("5.0" for 5). The transaction gets the "##.00" form with
                // commas turned into dots, so 5 gives "5.00" and 0.5 gives ".50".
                double amount = Double.parseDouble(am);
                NumberFormat f = new DecimalFormat("##.00");
                amount = Math.round(amount * 100.0) / 100.0;
                am = amount + "";
                Logger.logDetail("f.format(d)) =" + f.format(amount));

                contactless = false;
                transaction.setAmount(f.format(amount).replace(",", "."));
                transaction.setReference(rn);
                transaction.setOrderNumber(oN);
                transaction.setUserTrx(cS);
                transaction.setBranchT(iId);
                transaction.setCompany(oR);
                transaction.setMerchant(errp);
                transaction.setClientName(cln.trim());
                transaction.setClientMail(clmi);
                transaction.setCurrencyT(currencyType);
                transaction.setCardHolder("**MIT_CAMBIAR**");
                transaction.setTracks("**MIT_CAMBIAR**");
                transaction.setCardNumber("**MIT_CAMBIAR**");
                transaction.setExpirationMonth("**MIT_CAMBIAR**");
                transaction.setFallbackIndicator("00");
                transaction.setPostEntrymode1("051");
                transaction.setExpirationYear("**MIT_CAMBIAR**");
                transaction.setCvv("**MIT_CAMBIAR**");
                transaction.setEncryptedData("**MIT_CAMBIAR**");
                transaction.setKsn("00000000000000000");
                transaction.setChipname("WALKER");
                transaction.setSerialNumber(DeviceInfoActivity.getSerialNumber());
                transaction.setDeviceSerialNumber(DeviceInfoActivity.getSerialNumber());
                transaction.setDeviceModel(paymentConfig.getModel());
                transaction.setCardBrand(brand);
                transaction.setAppName(DeviceInfoActivity.getAppName());
                transaction.setTpOperation("sell");
                transaction.setCounty(county);

                // Only starts the permission activity and does not wait for it, so the reader
                // below starts at once.
                requestPermissions();

                // Recorded before the reader starts so a reversal can name this order.
                lastTerminalId = iId;
                lastOrderId = oN;

                if (ConnectionType.BB_P200 == deviceType) {
                    throw null;
                } else if (ConnectionType.WALKER == deviceType) {
                    lastCharge = am;
                    lastCurrency = currencyType;
                    // With a foreign DCC option the WALKER reader charges the option's amount
                    // rather than am.
                    if (foreignDccOption != null) {
                        walkerReader.startSale(foreignDccOption.getAmount(), currencyType);
                    } else {
                        transaction.setChipname("Bluebamboo P200");
                        walkerReader.startSale(am, currencyType);
                    }
                } else if (ConnectionType.VX600 == deviceType) {
                    refId = rn;
                    amountText = am;
                    refNumber = cS;
                    throw null;
                } else if (ConnectionType.VX820 == deviceType) {
                    refId = rn;
                    amountText = am;
                    refNumber = cS;

                    vxReader.start(context, am, true);
                } else if (ConnectionType.IPP320 == deviceType) {
                    refId = rn;
                    amountText = am;
                    refNumber = cS;
                    throw null;
                } else if (ConnectionType.NOMADWP2 == deviceType || ConnectionType.WALKER_BT == deviceType) {
                    refId = rn;
                    amountText = am;
                    refNumber = cS;
                    nomadWp2Reader.startPayment(am, currencyType);
                } else if (ConnectionType.QPOS_BT == deviceType) {
                    refId = rn;
                    amountText = am;
                    refNumber = cS;

                    qposReader.initReader(am, deviceType, currencyType);

                } else if (ConnectionType.IWL250 == deviceType || ConnectionType.MOVE5000 == deviceType) {
                    refId = rn;
                    refNumber = cS;
                    lastOrderId = oN;
                    lastTerminalId = iId;
                    ingenicoReader.initTransaction(am, deviceType, currencyType);
                }

            }
        }
    }

    /**
     * Same as sendEmvSell, but it also stores the ticket, the dates and the origin company, and
     * sets isTicketMode, which moves buildPaymentXml to the sale-style requests. It does not
     * request permissions or reset contactless. Its reader dispatch has no IWL250 or MOVE5000
     * branch.
     */
    public void sendEmvSellFull(String am, String rn, String oN, String cS,
                                String iId, String oR, String errp, String cln, String clmi, String county,
                                String currencyType, String brand, String ticket, String departDate, String returnDate, String originCompany) {

        int status = getConnectionStatus();

        if (status == 1) {
            showError("MIT_E005", "Servicio temporalmente no disponible.", 1);
        } else if (status == 2) {
            showError("MIT_E003", "No cuenta con una conexi\u00f3n a internet, por favor int\u00e9ntelo m\u00e1s tarde.", 1);
        } else {

            if (!dccFlag) {
                dccOption = null;
                localDccOption = null;
                foreignDccOption = null;
            }

            if (am.contains(",")) {
                am = am.replace(",", ".");
            }

            String msg = helper.validateSale(am, rn, oN, cS, iId, oR, errp, cln, clmi, county, currencyType);
            if (msg != null && !msg.equalsIgnoreCase("")) {
                showError("E001", msg, 2);

            } else {
                double amount = Double.parseDouble(am);
                NumberFormat f = new DecimalFormat("##.00");
                amount = Math.round(amount * 100.0) / 100.0;
                am = amount + "";

                // Set before the transaction is filled, so the request built after the card read
                // already uses the ticket variant.
                isTicketMode = true;

                cln = removeAccents(cln);

                transaction.setAmount(f.format(amount).replace(",", "."));
                transaction.setReference(rn);
                transaction.setOrderNumber(oN);
                transaction.setUserTrx(cS);
                transaction.setBranchT(iId);
                transaction.setCompany(oR);
                transaction.setMerchant(errp);
                transaction.setClientName(cln);
                transaction.setClientMail(clmi);
                transaction.setCurrencyT(currencyType);
                transaction.setCardHolder("**MIT_CAMBIAR**");
                transaction.setTracks("**MIT_CAMBIAR**");
                transaction.setCardNumber("**MIT_CAMBIAR**");
                transaction.setExpirationMonth("**MIT_CAMBIAR**");
                transaction.setFallbackIndicator("00");
                transaction.setPostEntrymode1("051");
                transaction.setExpirationYear("**MIT_CAMBIAR**");
                transaction.setCvv("**MIT_CAMBIAR**");
                transaction.setEncryptedData("**MIT_CAMBIAR**");
                transaction.setKsn("00000000000000000");
                transaction.setChipname("WALKER");
                transaction.setSerialNumber(DeviceInfoActivity.getSerialNumber());
                transaction.setDeviceSerialNumber(DeviceInfoActivity.getSerialNumber());
                transaction.setDeviceModel(paymentConfig.getModel());
                transaction.setCardBrand(brand);
                transaction.setAppName(DeviceInfoActivity.getAppName());
                transaction.setTpOperation("sell");
                transaction.setCounty(county);
                transaction.setTicket(ticket);
                transaction.setDepartDate(departDate);
                transaction.setReturnDate(returnDate);
                // A non-null origin company makes buildPaymentXml choose chipSaleRequest or
                // cardSaleRequest in the DCC branches.
                transaction.setOriginCompany(originCompany);

                lastTerminalId = iId;
                lastOrderId = oN;

                if (ConnectionType.BB_P200 == deviceType) {
                    throw null;
                } else if (ConnectionType.WALKER == deviceType) {
                    if (foreignDccOption != null) {
                        walkerReader.startSale(foreignDccOption.getAmount(), currencyType);
                    } else {
                        transaction.setChipname("Bluebamboo P200");
                        walkerReader.startSale(am, currencyType);
                    }
                } else if (ConnectionType.VX600 == deviceType) {
                    refId = rn;
                    amountText = am;
                    refNumber = cS;
                    throw null;
                } else if (ConnectionType.VX820 == deviceType) {
                    refId = rn;
                    amountText = am;
                    refNumber = cS;

                    vxReader.start(context, am, true);
                } else if (ConnectionType.IPP320 == deviceType) {
                    refId = rn;
                    amountText = am;
                    refNumber = cS;
                    throw null;
                } else if (ConnectionType.NOMADWP2 == deviceType || ConnectionType.WALKER_BT == deviceType) {
                    refId = rn;
                    amountText = am;
                    refNumber = cS;
                    nomadWp2Reader.startPayment(am, currencyType);
                } else if (ConnectionType.QPOS_BT == deviceType) {
                    refId = rn;
                    amountText = am;
                    refNumber = cS;

                    qposReader.initReader(am, deviceType, currencyType);

                }

            }
        }
    }

    /**
     * Entry point after the user picks a merchant, or after a DCC re-read. Online, a non-null mark
     * goes to processMerchantRequest, and a null mark does nothing. Offline, the session language
     * is cleared, offline is marked, the open read is cancelled for the current reader type, and
     * error "000" is reported.
     */
    public void sendPayment(String mark) {
        if (ConnectivityChecker.isOnline(context)) {
            Logger.log("entro sndpay con el merchant: " + mark);

            if (mark != null) {
                processMerchantRequest(mark);
            }
        } else {
            // Sin red se liberan el orquestador y el lector
            SessionState cs = SessionState.getInstance();
            if (cs.getLanguage() != null) {
                cs.setLanguage("");
            }
            offline = true;

            Logger.log("Error en sndPay");

            if (ConnectionType.VX820 == deviceType) {

                vxReader.releaseDisplay();

            } else if (ConnectionType.IPP320 == deviceType) {
                throw null;
            } else if ((ConnectionType.NOMADWP2 == deviceType && chipCard) || (ConnectionType.WALKER_BT == deviceType && chipCard)) {
                Logger.log("Clear NOMADWP2 error red");

                nomadWp2Reader.cancelPayment("");
            } else if (ConnectionType.QPOS_BT == deviceType && chipCard && !contactless) {
                Logger.log("Clear QPOS error red");
                qposReader.stopTransaction();
            } else if (ConnectionType.WALKER == deviceType && chipCard) {
                Logger.log("Clear WAlker error red");
                walkerReader.cancel();
            } else if ((ConnectionType.IWL250 == deviceType || ConnectionType.MOVE5000 == deviceType) && chipCard && !contactless) {
                Logger.log("Clear IWL250 error red");
                Logger.log("Se manda Z3");
                // Same emptied PaymentBean with code "Z3" as the query error path, then the
                // Ingenico-style reader is stopped.
                paymentBean = PaymentBean.getInstance();
                paymentBean.setResponseCode("Z3");
                paymentBean.setCardData("");
                paymentBean.setTokenB5("");
                paymentBean.setTokenB6("");
                paymentBean.setTokenBj("");
                paymentBean.setEmvKeyDate("");
                paymentBean.setIccCsn("");
                paymentBean.setIccAtc("");
                paymentBean.setIccArpc("");
                paymentBean.setIccIssuerScript("");
                paymentBean.setAuthorizedAmount("");
                paymentBean.setAccountBalance("");

                ingenicoReader.stopTransaction();
            } else {
                resetReaderState();
            }

            showError("000", "\u00a1Red No Disponible!", 2);

        }
    }

    /**
     * PermissionActivity reports "write-read" after updateFirmware registered this object as its
     * listener, so the update is retried once permission is granted.
     */
    @Override
    public void onPermissionGranted(String command) {
        if (command.equals("write-read")) {
            updateFirmware();
        }
    }

    public void clearReader() {
        resetReaderState();
    }

    /**
     * Only QPOS_BT readers can be updated. In debug builds with both storage permissions missing,
     * it registers as listener, opens PermissionActivity and returns; onPermissionGranted calls it
     * again. Otherwise it asks the reader to update with true. Failures report a generic level 2
     * error.
     */
    public void updateFirmware() {
        Logger.log("updateFirmware");
        if (deviceType == ConnectionType.QPOS_BT) {
            try {
                if (Logger.isDebugEnabled()
                        && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    PermissionActivity.setPermissionListener(this);
                    Logger.log("Se piden permisos de lectura-escritura");
                    Intent intent = new Intent(context, PermissionActivity.class);
                    intent.putExtra("actionPermission", "write");
                    context.startActivity(intent);
                    return;
                }
                qposReader.updateFirmware(true);
            } catch (Exception e) {
                Logger.log("Exception ");
                showError("", "Ocurri\u00f3 un error al generar la operaci\u00f3n", 2);
                e.printStackTrace();
            }
        } else {
            showError("", "No se puede ejecutar esta operaci\u00f3n para el lector indicado", 2);
        }
    }

    /**
     * Routes the chosen merchant code. "MIT_CONSULTA", or any code while the session is connected,
     * runs processPaymentQuery; an empty code runs processConsultaResponse. With both DCC options
     * set, a code matching one of them is a DCC choice, and any other code forces a full payment.
     * Without options every code is a full payment through processWithMerchant.
     */
    private void processMerchantRequest(String merchant) {

        SessionState cs = SessionState.getInstance();

        merchantCode = merchant;
        // Tested before the empty-string case, so a connected session sends even "" to
        // processPaymentQuery.
        if ("MIT_CONSULTA".equalsIgnoreCase(merchant) || cs.isConnected()) {
            Logger.log("***ENTRO A MIT_CONSULTA");
            transaction.setMerchant(merchant);

            processPaymentQuery(transaction);
        } else if ("".equalsIgnoreCase(merchant)) {
            Logger.log("***ENTRO A MIT_CONSULTA CADENA VACIA");
            transaction.setMerchant(merchant);

            processConsultaResponse(transaction);
        } else {
            if (localDccOption != null && foreignDccOption != null) {
                if (dccCheckout) {
                    Logger.log("dccCheckout");
                    DccOption dccFinal;
                    // In checkout mode any code not equal to the local option's merchant selects
                    // the foreign option.
                    if (merchant.equals(localDccOption.getMerchant())) {
                        Logger.log("esLocal");
                        dccFinal = localDccOption;
                    } else {
                        Logger.log("esForaneo");
                        dccFinal = foreignDccOption;
                    }
                    sendDccCheckout(dccFinal);
                } else {
                    if (merchant.equals(localDccOption.getMerchant()) || merchant.equals(foreignDccOption.getMerchant())) {//SE VA POR DCC

                        if (merchant.equals(localDccOption.getMerchant())) {//LOCAL
                            Logger.log("**************** DCC LOCAL *******************");
                            if (isDccBanda()) {
                                Logger.log("*\u00a8*\u00a8*\u00a8*\u00a8* DCC BANDA");
                                dccFlag = true;
                                dccOption = localDccOption;
                                Logger.log("myInfoDevice.getFirmware_version() ----- " + deviceInfo.getFirmwareVersion());
                                // Readers with firmware starting "8.4", or models NomadWP2,
                                // Walker_BT or QPOS, read the card again through sendEmvSell with
                                // the stored sale values. dccFlag stays true, so the options
                                // survive and onCardRead continues to sendPayment. Other readers
                                // go straight to processDccTransaction with the card data already
                                // held.
                                if (deviceInfo.getFirmwareVersion().startsWith("8.4") || deviceInfo.getModel().equals("NomadWP2") ||
                                        deviceInfo.getModel().equals("Walker_BT") || deviceInfo.getModel().equals("QPOS")) {

                                    Logger.log("Se manda doble lectura banda DCC local");
                                    sendEmvSell(transaction.getAmount(), transaction.getReference(), transaction.getOrderNumber(),
                                            transaction.getUserTrx(), transaction.getBranchT(), transaction.getCompany(), transaction.getMerchant(),
                                            transaction.getClientName(), transaction.getClientMail(), transaction.getCounty(), transaction.getCurrencyT(), transaction.getCardBrand());

                                } else {
                                    Logger.log("Se manda DCC local banda");
                                    processDccTransaction(transaction);
                                }
                            } else {
                                Logger.log(".............dccOption en local " + dccOption);
                                dccOption = localDccOption;
                                dccFlag = true;
                                if (deviceInfo.getFirmwareVersion().startsWith("8.4") || deviceInfo.getModel().equals("NomadWP2") || deviceInfo.getModel().equals("Walker_BT") ||
                                        deviceInfo.getModel().equals("QPOS")) {

                                    Logger.log("Se manda doble lectura chip DCC local");
                                    sendEmvSell(transaction.getAmount(), transaction.getReference(), transaction.getOrderNumber(),
                                            transaction.getUserTrx(), transaction.getBranchT(), transaction.getCompany(), transaction.getMerchant(),
                                            transaction.getClientName(), transaction.getClientMail(), transaction.getCounty(), transaction.getCurrencyT(), transaction.getCardBrand());

                                } else {
                                    Logger.log("Se manda DCC local chip");
                                    processDccTransaction(transaction);
                                }
                            }
                        } else {//FORANEO
                            Logger.log("**************** DCC FORANEO *******************");
                            if (isDccBanda()) {
                                Logger.log("*\u00a8*\u00a8*\u00a8*\u00a8* DCC BANDA");
                                dccFlag = true;
                                dccOption = foreignDccOption;
                                if (deviceInfo.getFirmwareVersion().startsWith("8.4") || deviceInfo.getModel().equals("NomadWP2") ||
                                        deviceInfo.getModel().equals("Walker_BT") || deviceInfo.getModel().equals("QPOS")) {

                                    Logger.log("Se manda doble lectura banda DCC foraneo");
                                    sendEmvSell(transaction.getAmount(), transaction.getReference(), transaction.getOrderNumber(),
                                            transaction.getUserTrx(), transaction.getBranchT(), transaction.getCompany(), transaction.getMerchant(),
                                            transaction.getClientName(), transaction.getClientMail(), transaction.getCounty(), transaction.getCurrencyT(), transaction.getCardBrand());
                                } else {
                                    Logger.log("Se manda DCC foraneo banda");
                                    processDccTransaction(transaction);
                                }
                            } else {
                                dccFlag = true;
                                dccOption = foreignDccOption;
                                // A foreign chip choice on a ticket sale re-reads through
                                // sendEmvSellFull, so the ticket fields and ticket mode stay in
                                // the next request.
                                if (transaction.getOriginCompany() != null) {
                                    //Se tiene que volver a leer tarjeta pero sin imprimir dcc
                                    Logger.log("Se va al sndEmvDirectSellWithAmount ticket");
                                    isTicketMode = true;
                                    sendEmvSellFull(transaction.getAmount(), transaction.getReference(), transaction.getOrderNumber(),
                                            transaction.getUserTrx(), transaction.getBranchT(), transaction.getCompany(), transaction.getMerchant(),
                                            transaction.getClientName(), transaction.getClientMail(), transaction.getCounty(), transaction.getCurrencyT(), transaction.getCardBrand(),
                                            transaction.getTicket(), transaction.getDepartDate(), transaction.getReturnDate(), transaction.getOriginCompany());
                                } else {
                                    if (deviceInfo.getFirmwareVersion().startsWith("8.4") || deviceInfo.getModel().equals("NomadWP2") || deviceInfo.getModel().equals("Walker_BT")
                                            || deviceInfo.getModel().equals("QPOS")) {
                                        //Se tiene que volver a leer tarjeta pero sin imprimir dcc
                                        Logger.log("Se manda doble lectura chip DCC foraneo");
                                        sendEmvSell(transaction.getAmount(), transaction.getReference(), transaction.getOrderNumber(),
                                                transaction.getUserTrx(), transaction.getBranchT(), transaction.getCompany(), transaction.getMerchant(),
                                                transaction.getClientName(), transaction.getClientMail(), transaction.getCounty(), transaction.getCurrencyT(), transaction.getCardBrand());
                                    } else {
                                        Logger.log("Se manda DCC foraneo chip");
                                        processDccTransaction(transaction);
                                    }
                                }
                            }
                        }
                    } else {
                        // The code matches neither option, so the sale continues as a full payment
                        // in the original currency.
                        Logger.log("***SE VA PAGO COMPLETO FORZADO: " + merchant);

                        transaction.setMerchant(merchant);

                        processWithMerchant(transaction);
                    }
                }
            } else {
                Logger.log("***SE VA PAGO COMPLETO: " + merchant);
                transaction.setMerchant(merchant);
                processWithMerchant(transaction);
            }
        }
    }

    /**
     * Handles a sale reply already received by processPaymentQuery in the same way as
     * processWithMerchant, but it does not fill PaymentBean or store lastCdpResponse. A "dcc"
     * reply offers options, an approved contact chip goes to confirmResponse, other approvals are
     * reported with the receipt, and failures are reported without one before the reader is
     * cleaned up.
     */
    private void processCdpResponse(String response) {
        if (xmlParser == null) {
            xmlParser = new Logger();
        }
        String res = xmlParser.getValue("response", response);
        if (res.contains("dcc")) {
            localDccOption = DccOptionFactory.buildDccOption(response, transaction.getAmount());
            foreignDccOption = DccOptionFactory.parseDccOption(response);
            callback.onDccOptions(localDccOption, foreignDccOption);
        } else {
            cdpResponse = new SellResponseBean(response, deviceType, false);
            double amount = getTotalAmount(transaction.getAmount(), transaction.getTip());
            if (xmlBuilder == null) {
                xmlBuilder = new PaymentRequests(context);
            }
            receiptText = xmlBuilder.buildReceiptText(cdpResponse.getFoliocpagos(), cdpResponse.getAuth(), amount, cdpResponse.getCcNumber(), cdpResponse.getReference(), cdpResponse.getDate(), false);
            if (!res.equalsIgnoreCase("") && !res.equalsIgnoreCase("error") && !res.equalsIgnoreCase("denied")) {
                if (transaction.isChip()) {
                    lastResult = res;
                    buildTlvFromResponse(response);
                    Logger.log("response CDP approved 1 chip");
                    dccFlag = false;
                    if (!contactless) {
                        confirmResponse(res);
                        return;
                    }
                    Logger.log("Es contactless y se va directo a setResult");
                    contactless = false;
                } else {
                    Logger.log("response CDP approved 2 banda");
                    // An approved magstripe read releases the reader before the result is
                    // reported.
                    if (ConnectionType.VX820 == deviceType) {
                        Logger.log("Clear vx820 approved banda");
                        vxReader.releaseDisplay();
                    } else {
                        if (ConnectionType.IPP320 == deviceType) {
                            Logger.log("Clear ip320 approved banda");
                            throw null;
                        }
                        resetReaderState();
                    }
                }
                callback.onSellResponse(cdpResponse, receiptText);
            } else {
                Logger.log("response CDP error, vacia o denied");
                // The result is reported first, then the open read is cancelled for the current
                // reader type.
                callback.onSellResponse(cdpResponse, "");
                if (ConnectionType.VX820 == deviceType) {
                    Logger.log("Clear vx820 error cdp");
                    vxReader.releaseDisplay();
                } else {
                    if (ConnectionType.IPP320 == deviceType) {
                        Logger.log("Clear ip320 error cdp");
                        throw null;
                    }
                    if ((ConnectionType.NOMADWP2 == deviceType && chipCard) || (ConnectionType.WALKER_BT == deviceType && chipCard)) {
                        Logger.log("Clear NOMADWP2 error cdp");
                        nomadWp2Reader.cancelPayment("");
                    } else if (ConnectionType.QPOS_BT == deviceType && chipCard && !contactless) {
                        Logger.log("Clear QPOS error cdp");
                        qposReader.stopTransaction();
                    } else if (ConnectionType.WALKER == deviceType && chipCard) {
                        Logger.log("Clear WAlker error cdp");
                        walkerReader.cancel();
                    } else {
                        resetReaderState();
                    }
                }
            }
        }
    }

    /**
     * A null card number is sent as the text "NULL". The request carries the device id and name
     * and, after a SDXRESPONSE sale, the "sodexo" flag. A "true" response reports "true" through
     * onStatus and clears isSodexo; anything else reports the reply's error fields.
     */
    public void sendCardValidation(String cardNumber, String trackTwoEquivalent) {
        String cardNum = (cardNumber == null) ? "NULL" : cardNumber;
        String sodexoFlag = isSodexo ? "sodexo" : new String();
        dd = new DeviceIdentity(context);

        String info = dd.getId() + "," + dd.getName();
        String req = sendRequestWithResponse(xmlBuilder.deviceInfoRequest(cardNum, trackTwoEquivalent, DeviceInfoActivity.getSerialNumber(), info, sodexoFlag));
        if (xmlParser.getValue("response", req) != null && !xmlParser.getValue("response", req).equalsIgnoreCase("") && xmlParser.getValue("response", req).equalsIgnoreCase("true")) {
            callback.onStatus("true");
            isSodexo = false;
        } else {
            showError(xmlParser.getValue("cd_error", req), xmlParser.getValue("nb_error", req), 2);
        }
    }

    /**
     * Debug builds only. Phone state is requested first. Once it is granted, location is requested
     * only when neither coarse nor fine location is granted. Each call opens at most one
     * PermissionActivity, so the location request comes on a later call.
     */
    private void requestPermissions() {
        if (Logger.isDebugEnabled()) {
            Intent intent;
            String action;

            // Se verifica si se requiere el permiso de phone
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                Logger.log("Se piden permisos de dispositivo");
                intent = new Intent(context, PermissionActivity.class);
                action = "phone";
            } else {
                // Se verifica si se requiere el permiso de ubicacion
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                Logger.log("Se piden permisos de ubicaci\u00f3n");
                intent = new Intent(context, PermissionActivity.class);
                action = "location";
            }
            intent.putExtra("actionPermission", action);

            context.startActivity(intent);
        }
    }

    /**
     * Must run before anything else: it sets the shared context, activity, callback and
     * transaction, and builds the request helpers, HTTP client and reader objects. mcontext is
     * cast to Activity, so it must be one. A second instance replaces the shared transaction and
     * callback for every instance. TerminalController is left to setDevice.
     */
    public PaymentManager(Context mcontext, PaymentCallback paymentCallback) {
        context = mcontext;
        activity = (Activity) mcontext;
        paymentConfig = new DeviceInfoActivity((Activity) context);
        transaction = new TransactionBean();
        xmlBuilder = new PaymentRequests(context);
        httpClient = new HttpClient(serverUrl);
        xmlParser = new Logger();
        helper = new CardValidator();
        callback = paymentCallback;
        ncc = new NetworkChecker();
        vxReader = new VX820Controller();
        walkerReader = new WalkerReader(context);
        nomadWp2Reader = new NomadWp2Reader(context);
        qposReader = new QposService(context);
        deviceInfo = new DeviceInfo();
    }

    /**
     * Builds a fresh client every call. IOException and TimeoutException both return "" without
     * reporting any error, so callers must treat an empty body as failure.
     */
    private String sendXmlRequest(String xmlRequest) {
        String responseBody = "";
        try {
            httpClient = new HttpClient(serverUrl);
            responseBody = httpClient.post(serviceUrlPath, xmlRequest, transactionTimeout);
        } catch (IOException e) {

        } catch (TimeoutException e) {
        }
        return responseBody;
    }

    /**
     * With internet, it shows a progress notice, registers downloadReceiver and then enqueues the
     * file from Logger.resolveUrl(serverUrl) into the public Downloads directory. Registering
     * first means the completion broadcast reaches checkDownloadStatus. An exception here is only
     * printed.
     */
    private void startFirmwareDownload() {
        if (Logger.hasInternet(context)) {
            try {
                Logger.log("Url que se va " + Logger.resolveUrl(serverUrl));

                callback.onNotification("Descargando firmware...", 0);

                downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                Uri Download_Uri = Uri.parse(Logger.resolveUrl(serverUrl));
                DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                // Wi-Fi and mobile data are both allowed, but not roaming.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.setAllowedOverRoaming(false);
                request.setTitle("QPOS Firmware");
                request.setDescription("Descargando...");
                request.setVisibleInDownloadsUi(true);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/QPOS//upgrader.asc");

                long refid = downloadManager.enqueue(request);
                Logger.log("refid " + refid);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showError("MIT_E005", "Favor de verificar su conexi\u00f3n a Internet", 1);
        }
    }

    // 0: pago completo, 1: pago diferido, 2: pago con propina
    private int getPaymentType(TransactionBean tx) {
        // A non-empty ccMark wins over a tip: ccMark "3" with tip "10" gives 1; tip alone gives 2;
        // neither gives 0.
        int flag = 0;

        if (tx.getCcMark() != null && !tx.getCcMark().equalsIgnoreCase("")) {
            flag = 1;
        } else if (tx.getTip() != null && !tx.getTip().equalsIgnoreCase("")) {
            flag = 2;
        }

        return flag;
    }

    /**
     * Reader errors are shown at level 1 with the same defaults as showError.
     */
    public void showTransactionError(ErrorInfo errorInfo) {

        showError(errorInfo.getCode(), errorInfo.getMessage(), 1);

    }

    public void notifyTransactionResult(ErrorInfo errorInfo) {
        if (callback != null && errorInfo != null) {
            callback.onError(errorInfo);
        }
    }

    /**
     * The reader's flag is passed on to onContactlessMode unchanged.
     */
    public void notifyReaderReady(boolean bluebambooFlag) {
        callback.onContactlessMode(bluebambooFlag);
    }

    /**
     * Main reader callback. It builds the card info for the UI and records chip, contactless and
     * fallback state in the transaction, then adds chip tags (uppercased) or magstripe tracks.
     * When dccFlag is set, the read is a DCC re-read: it goes straight to sendPayment with the
     * transaction's merchant and makes no onCardRead UI callback.
     */
    public void onCardRead(String tlv, boolean isChip, DeviceInfo info, CardReaderInfo readerInfo, boolean isContactless) {

        String maskedPan = "**** **** **** ****";

        Logger.log("llega a onFinishReaderCard isChip " + isChip + " infoDevice " + info);

        chipCard = isChip;
        CardInformation cardInfo = new CardInformation();
        cardInfo.setCardChip(isChip);

        try {

            if (deviceType == ConnectionType.BB_P200) {

                if (isChip) {
                    throw null;
                }

                // BB_P200 magstripe data is parsed for name, expiry, masked number and brand; a
                // parse failure is only logged, and the method continues with partial card info.
                MagstripeParser magstripeParser = new MagstripeParser(tlv);
                cardInfo.setCardHolderName(magstripeParser.getAccountName());
                cardInfo.setCardExpiredMonth(magstripeParser.getExpMonth());
                cardInfo.setCardExpiredYear(magstripeParser.getExpYear());
                cardInfo.setCardMask(maskCardNumber(magstripeParser.getAccountNumber()));
                cardInfo.setCardTradeMark(detectCardBrand(magstripeParser.getAccountNumber()));
                PaymentRequests.deviceConfig.setTradeMark("BlueBamboo P200");
            }

            if (deviceType == ConnectionType.WALKER) {
                SessionState cs = SessionState.getInstance();
                // The WALKER mask is the SessionState merchant code, or empty when that code is
                // null.
                String walkerPan = cs.getMerchantCode() != null
                        ? (cs.getMerchantCode() != null ? cs.getMerchantCode() : "**** **** **** ****")
                        : new String();

                cardInfo.setCardHolderName("CLIENTE");
                cardInfo.setCardExpiredMonth("00");
                cardInfo.setCardExpiredYear("00");
                cardInfo.setCardMask(walkerPan);
                cardInfo.setCardTradeMark(detectCardBrand("card"));
                cardInfo.setCardChip(isChip);
            }

            if (deviceType == ConnectionType.VX600 || deviceType == ConnectionType.VX820) {
                PaymentRequests.deviceConfig.setTradeMark("Verifone");
            }

            if (deviceType == ConnectionType.IPP320) {
                PaymentRequests.deviceConfig.setTradeMark("Ingenico");
            }

        } catch (MagstripeParseException e) {
            Logger.log("MagstripeParseException " + e.toString());
            e.printStackTrace();

        } catch (Exception e) {
            Logger.log("Exception " + e.toString());
            e.printStackTrace();
        }

        // A non-null info replaces deviceInfo, whose firmware and model later decide in
        // processMerchantRequest whether a DCC choice re-reads the card.
        if (info != null) {
            deviceInfo = info;

        } else if (deviceType == ConnectionType.BB_P200) {

            new Cipher2();

            deviceInfo = new DeviceInfo();
            deviceInfo.setSerialNumber("000000000000000000");
            deviceInfo.setUid("unknow");
            deviceInfo.setHardwareVersion("1.0");
            deviceInfo.setFirmwareVersion("1.0");
            deviceInfo.setBootloaderVersion("1.0");
            deviceInfo.setProductId("unknow");
            deviceInfo.setModel("BlueBamboo");
            transaction.setChipname("BlueBamboo P200");
            PaymentRequests.deviceConfig.setTradeMark("BlueBamboo P200");
            if (isChip) {
                throw null;
            }

            SessionState cs = SessionState.getInstance();
            if (cs.getMerchantCode() != null) {
                if (cs.getMerchantCode() != null) {
                    maskedPan = cs.getMerchantCode();
                }
            } else {
                maskedPan = new String();
            }

            cardInfo.setCardHolderName("CLIENTE");
            cardInfo.setCardExpiredMonth("00");
            cardInfo.setCardExpiredYear("00");
            cardInfo.setCardMask(maskedPan);
            cardInfo.setCardTradeMark(detectCardBrand("card"));
        }

        transaction.setChip(isChip);

        // A tap changes the entry mode and sets contactless, which later skips confirmResponse for
        // an approved sale.
        if (isContactless) {
            transaction.setContactless(true);
            transaction.setPostEntrymode1("071");
            contactless = true;
            cardInfo.setContactless(true);
        }

        // These reader types mark the transaction as coming from a secure reader.
        if ((deviceType == ConnectionType.QPOS_BT) ||
                (deviceType == ConnectionType.IWL250) ||
                (deviceType == ConnectionType.MOVE5000)) {
            transaction.setSecureReader(true);
        }

        if (isChip) {

            transaction.setTags(tlv.toUpperCase());
            //Se recibe el valor de fallback
            if (info != null && info.isFallback()) {
                transaction.setFallbackIndicator("01");
            }

            if (dccFlag) {//continuar con el pago
                sendPayment(transaction.getMerchant());
                return;
            }
        } else { //Banda
            // Every magstripe read marks DCC as banda for the next merchant choice.
            setDccBanda(true);

            if (dccFlag) {
                transaction.setTracks(tlv);
                sendPayment(transaction.getMerchant());
                return;
            }

            // When either flag is set both are cleared, and otherwise both are already false, so a
            // non-DCC magstripe read always leaves both false.
            if ((deviceType == ConnectionType.BB_P200) || (rewardsPending || rewardsActionSet)) {
                rewardsPending = false;
                rewardsActionSet = false;
            }
            transaction.setTracks(tlv);
        }

        callback.onCardRead(cardInfo);
    }

    public void notifyInfo(String message) {
        callback.onDeviceStatus(message);
    }

    /**
     * Keeps the first character and the last four and puts one asterisk per hidden character.
     * "1234567890123456" gives substring "23456789012", replaced by eleven asterisks:
     * "1***********3456". The substring is used as a regular expression by replaceAll.
     */
    private String maskCardNumber(String toWrap) {

        String maskedNumber = "";
        String wrapped = toWrap;

        for (int f = 1; f < toWrap.length() - 4; f++) {

            maskedNumber = maskedNumber + "*";

        }

        String numberToReplace = toWrap.substring(1, toWrap.length() - 4);

        wrapped = wrapped.replaceAll(numberToReplace, maskedNumber);

        return wrapped;

    }

    /**
     * Brand from the first digit only: 3 amex, 4 visa, 5 mastercard, anything else "". A text such
     * as "card" gives "".
     */
    private String detectCardBrand(String pan) {
        String toReturn = "";

        if (pan.startsWith("3")) {
            toReturn = "amex";
        } else if (pan.startsWith("4")) {
            toReturn = "visa";
        } else if (pan.startsWith("5")) {
            toReturn = "mastercard";
        }

        return toReturn;
    }

    /**
     * Called after a contact chip approval, with the reader's or server's approval text. If it is
     * "Approved" and lastResult is "approved", the sale is confirmed on the reader: Bluetooth and
     * WALKER readers get the issuer TLV from lastCdpResponse and return, and IWL250 and MOVE5000
     * confirm and return. VX820 and other types report the result here. "Declined" after approval
     * reports a terminal decline.
     */
    public void confirmResponse(String aprobacion) {

        Logger.log("onResponseConfirm ");

        xmlBuilder = new PaymentRequests(context);

        ModeState modeState = ModeState.getInstance();

        if ((aprobacion != null && "Approved".equalsIgnoreCase(aprobacion)) && ("approved".equalsIgnoreCase(lastResult))) {
            double amount = getTotalAmount(transaction.getAmount(), transaction.getTip());

            // The receipt is rebuilt only when ModeState has a mode; otherwise the one built by
            // the result path is kept.
            if (modeState.getMode() != null) {
                receiptText = xmlBuilder.buildReceiptText(cdpResponse.getFoliocpagos(), cdpResponse.getAuth(), amount, cdpResponse.getCcNumber(), cdpResponse.getReference(), cdpResponse.getDate(), false);
            }

            if (ConnectionType.VX600 == deviceType) {

                paymentBean.setReceiptText(receiptText);
                paymentBean.setSellResponse(cdpResponse);
                throw null;

            } else if (ConnectionType.VX820 == deviceType) {
                // The shared PaymentBean gets the receipt and reply before the reader is asked to
                // finish. Control then reaches onSellResponse below, since this branch does not
                // return.
                paymentBean.setReceiptText(receiptText);
                paymentBean.setSellResponse(cdpResponse);

                vxReader.sendEmvFull();

            } else if (ConnectionType.IPP320 == deviceType) {

                paymentBean.setReceiptText(receiptText);
                paymentBean.setSellResponse(cdpResponse);
                throw null;

            } else if (ConnectionType.NOMADWP2 == deviceType || ConnectionType.WALKER_BT == deviceType) {

                String tlvTemplate = buildTlvFromResponse(lastCdpResponse);
                nomadWp2Reader.confirmPayment(tlvTemplate);
                return;
            } else if (ConnectionType.QPOS_BT == deviceType) {

                String tlvTemplate = buildTlvFromResponse(lastCdpResponse);
                qposReader.confirmTransaction(tlvTemplate);
                return;
            } else if (ConnectionType.WALKER == deviceType) {

                String tlvTemplate = buildTlvFromResponse(lastCdpResponse);
                walkerReader.confirmResult(tlvTemplate);
                return;

            } else if (ConnectionType.IWL250 == deviceType || ConnectionType.MOVE5000 == deviceType) {

                ingenicoReader.confirmTransaction(true);

                return;

            } else {
                Logger.log("setResult en onResponseConfirm");
                resetReaderState();
            }

            callback.onSellResponse(cdpResponse, receiptText);

        } else if ((aprobacion != null && aprobacion.equalsIgnoreCase("Declined")) && (lastResult.equalsIgnoreCase("approved"))) {
            String errorCode;
            String errorMessage = "Transacci\u00f3n Declinada por la Terminal";
            String response;
            httpClient = new HttpClient(serverUrl);
            try {
                if (serverUrl == null) {
                    getServerUrl();
                }
                if (httpClient == null) {
                    httpClient = new HttpClient(serverUrl);
                }
                response = httpClient.post(serviceUrlPath, xml, transactionTimeout);
            } catch (IOException | TimeoutException e) {
                e.printStackTrace();
                response = "";
            }

            if (xmlParser == null) {
                xmlParser = new Logger();
            }
            errorCode = xmlParser.getValue("cd_error", response);
            if (errorCode == null || errorCode.equalsIgnoreCase("")) {
                errorCode = "E001";
            }
            showError(errorCode, errorMessage, 2);
        }

    }

    /**
     * Connects the reader chosen with setDevice when connect is true; the reader reports its
     * state through onDeviceStatus.
     */
    public void initialize(boolean connect) {
        Logger.log("initialize " + deviceType + " " + connect);
        // Without connect, or for any other type, nothing is started. IWL250 and MOVE5000 need
        // setDevice to have created ingenicoReader first.
        if (connect && ConnectionType.WALKER == deviceType) {
            walkerReader.connect();
        } else if (connect && ConnectionType.VX820 == deviceType) {
            vxReader.start(context, "0.00", false);
        } else if (connect && (ConnectionType.IWL250 == deviceType || ConnectionType.MOVE5000 == deviceType)) {
            ingenicoReader.connect();
        }
    }

    /**
     * Uploads the signature of the sale with this folio; the folio comes back through onStatus.
     */
    public void sendSignature(String signature, String folio) {
        // Same connectivity gate as the other server calls, and the builder and client are created
        // if missing.
        int status = getConnectionStatus();

        if (status == 1) {
            showError("MIT_E005", "Servicio temporalmente no disponible.", 1);
        } else if (status == 2) {
            showError("MIT_E003", "No cuenta con una conexi\u00f3n a internet, por favor int\u00e9ntelo m\u00e1s tarde.", 1);
        } else {
            if (xmlBuilder == null) {
                xmlBuilder = new PaymentRequests(context);
            }
            if (httpClient == null) {
                httpClient = new HttpClient(serverUrl);
            }
            String req = sendRequestWithResponse(xmlBuilder.signatureRequest(folio, signature));
            Logger.log("Respuesta FIRMA " + req);
            // Success needs a non-null reply whose response is "true"; any other reply reports its
            // cd_error and nb_error, with showError's defaults when they are empty.
            if (req != null && "true".equalsIgnoreCase(xmlParser.getValue("response", req))) {
                callback.onStatus(folio);
                return;
            }
            showError(xmlParser.getValue("cd_error", req), xmlParser.getValue("nb_error", req), 2);
        }
    }

}
