/*
 * Drives a paired card terminal through one shared instance. Each public call builds a command
 * with DeviceController and sends it as a hex frame through PclUtilities, and every frame the
 * terminal sends back goes to DeviceController, which calls back into the inner CommandListener.
 * The listener reads static flags (connecting, processing, confirming, splittingVoucher,
 * retireCard), set by the call that sent the command, to decide how to handle a reply, and reports
 * outcomes to one TerminalListener. Sales need the configuration from connect() first:
 * initTransaction reads terminalConfig, the card reply fills the PaymentBean singleton, and
 * confirmTransaction sends that data back so the terminal can finish.
 */
package app.terminal3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ingenico.pclutilities.PclUtilities;

import java.text.DecimalFormat;

import app.bean.DeviceInfoActivity;
import app.bean.SessionState;
import device.DeviceController;
import listener.DeviceListener;
import mit.protocol.ErrorCode;
import mit.protocol.ErrorInfo;
import log.Logger;
import payment.PaymentBean;
import mit.protocol.AccountReply;
import mit.protocol.CardTransactionResponse;
import mit.protocol.DeviceInfo;
import mit.protocol.DisplayTextReply;
import mit.protocol.ErrorAckReply;
import mit.protocol.ErrorFinalReply;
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

public class TerminalActivity extends Activity {

    /**
     * Created by getInstance and kept for all later calls, together with the first context and
     * callback passed in.
     */
    private static TerminalActivity instance;
    private static Context appContext;
    private static CommandListener listener = null;
    private static DeviceController commandBuilder = null;
    private TerminalListener callback;

    private static PclUtilities pclUtilities = null;
    /**
     * When true, reportError suppresses the error callback.
     */
    private static boolean notified;
    /**
     * Set while a sale waits for its card read; onCardTransaction ignores card data unless it is
     * true, and confirmTransaction and printVoucher clear it.
     */
    private static boolean processing;
    /**
     * True while the rest of a long voucher still has to be printed after the terminal's
     * onErrorAck reply to the first part.
     */
    private static boolean splittingVoucher;

    /**
     * Set by confirmTransaction so that the next display-text reply is read as the final outcome;
     * cleared once that reply is handled.
     */
    private static boolean confirming;
    private static boolean keyLoading;
    /**
     * Decides whether decline or card-removed texts after confirmation trigger onCancel instead of
     * an error.
     */
    private static boolean retireCard;
    /**
     * True from connect() until device info arrives; while set, onErrorAck and onDisplayText
     * replies resend the connect command instead of their normal handling.
     */
    private static boolean connecting;
    /**
     * The sale amount as a dot-decimal string with two decimals, e.g. "12.50"; it is static and
     * copied into the PaymentBean on card read, like the three-letter currency below.
     */
    private static String amount;
    private static String currencyCode;
    /**
     * Configuration from the connect reply; initTransaction dereferences it, so connect must have
     * completed before any sale.
     */
    private static DeviceInfo terminalConfig;
    private String pendingData;
    /**
     * The part of a split voucher still to print, used on the next onErrorAck while
     * splittingVoucher is set.
     */
    private String voucherRemainder;
    /**
     * When set, the next notifyStatus also sends onFinish, once.
     */
    private boolean pendingEnd;
    private boolean canceled;

    /**
     * Reports a connected status for any broadcast it receives; the state extra is only logged.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            Logger.info("por favor " + intent.getStringExtra("state"));
            callback.onStatus("Conectado");
        }
    };

    /**
     * Wires the reply path: PclUtilities, given the package name and the pairing file name,
     * receives frames from the terminal and passes each to DeviceController.onResponse, which
     * reports decoded replies to the CommandListener created here.
     */
    protected TerminalActivity(Context context, TerminalListener callback) {
        Logger.info("IngencioService constructor****");
        this.appContext = context;
        this.callback = callback;
        listener = new CommandListener();
        commandBuilder = new DeviceController(listener);
        Logger.info("Context * " + appContext.getPackageName());
        pclUtilities = new PclUtilities(appContext, appContext.getPackageName(), "pairing_addr.txt");
        pclUtilities.setMessageListener(new PclUtilities.MessageListener() {
            @Override
            public void onMessage(String frame) {
                commandBuilder.onResponse(frame);
            }
        });
        // Start with no connection, confirmation, key load or cancel in progress.
        notified = false;
        pendingEnd = false;
        confirming = false;
        canceled = false;
        keyLoading = false;
        connecting = false;
    }

    /**
     * Maps a three-letter currency to the four-digit numeric code the payment command expects,
     * e.g. "USD" to "0840"; any code not listed falls back to "0484", and a null currency throws
     * NullPointerException from equals.
     */
    private String currencyCode(String currency) {
        if (currency.equals("EUR")) {
            return "0978";
        } else if (currency.equals("GBP")) {
            return "0826";
        } else if (currency.equals("CAD")) {
            return "0124";
        } else if (currency.equals("JPY")) {
            return "0392";
        } else if (currency.equals("AUD")) {
            return "0036";
        } else if (currency.equals("USD")) {
            return "0840";
        }
        return "0484";
    }

    /**
     * Lazily creates the single instance; once it exists, the context and callback of later calls
     * are ignored, so every caller shares the first callback.
     */
    public static TerminalActivity getInstance(Context context, TerminalListener callback) {
        if (instance == null) {
            instance = new TerminalActivity(context, callback);
        }
        return instance;
    }

    /**
     * Every command goes out here: the frame is kept in pendingData and the hex string is sent to
     * the terminal, with replies arriving later through the message listener set in the
     * constructor.
     */
    private void runNetworkTransaction(String hexData) {
        pendingData = hexData;
        Logger.info("runNetworkTeliumToAndroid + data " + hexData);
        pclUtilities.sendMessage(hexData);
    }

    /** Asks the paired terminal who it is; its reply (56) holds the configuration sales use. */
    public void connect() {
        // Set before sending so that an onErrorAck or onDisplayText reply arriving before the
        // device info sends the connect command again.
        connecting = true;
        runNetworkTransaction(commandBuilder.connectCommand());
    }

    /**
     * Forwards a status text to callback.onData and, if pendingEnd is set, also fires onFinish
     * once and clears the flag; nothing happens without a callback.
     */
    private void notifyStatus(String status) {
        if (callback != null) {
            callback.onData(status);
            if (pendingEnd) {
                pendingEnd = false;
                callback.onFinish();
            }
        }
    }

    /**
     * Turns an ErrorCode into ErrorInfo through ErrorCode.toErrorInfo and reports it, unless
     * notified is set or there is no callback.
     */
    private void reportError(ErrorCode code) {
        Logger.info("Service Error " + code);
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo = ErrorCode.toErrorInfo(code);
        if (callback != null && !notified) {
            callback.onError(errorInfo);
        }
    }

    /**
     * Sends the authorisation data back to the terminal to end the EMV cycle, reading everything,
     * including response code, PIN block and KSN, from the PaymentBean singleton filled during the
     * card read. Setting confirming makes the next display reply decide finish, reversal or error;
     * clearing processing stops later card replies from overwriting the bean.
     */
    public void confirmTransaction(boolean extract) {
        confirming = true;
        processing = false;
        retireCard = extract;
        PaymentBean beanVX600 = PaymentBean.getInstance();
        Logger.info("beanVX600 " + beanVX600.toString());
        String authorizeCommand = "";

        Logger.info("Se finaliza ciclo EMV " + extract);

        authorizeCommand = commandBuilder.transactionCommand(beanVX600.getResponseCode(), beanVX600.getTrack2(), beanVX600.getPinBlock(), beanVX600.getKsn(), beanVX600.getAmount(),
                beanVX600.getCardNumber(), beanVX600.getExpiry(), beanVX600.getCardHolder(), beanVX600.getAid(), beanVX600.getArqc(), beanVX600.getTags(),beanVX600.getCurrency());

        runNetworkTransaction(authorizeCommand);
    }

    /**
     * Starts a sale: normalises the amount, then either asks the terminal to load keys when
     * terminalConfig reports none, or sends the payment command that makes the terminal prompt for
     * a card.
     */
    public void initTransaction(String amount, String currency) {
        canceled = false;
        this.amount = amount;
        this.currencyCode = currency;
        // Double.valueOf throws NumberFormatException on a non-numeric amount; DecimalFormat
        // follows the default locale, so "12.5" can become "12,50", which the replace below turns
        // into "12.50", and with no required integer digit "0.5" formats as ".50".
        DecimalFormat form = new DecimalFormat("##.00");
        String amountString = form.format(Double.valueOf(this.amount));
        this.amount = amountString;
        Logger.info("amount que entra " + this.amount);
        if (this.amount.contains(",")) {
            this.amount = this.amount.replace(",", ".");
        }
        // With keysDUKPT "0" no payment command is sent here; the key-load command with the
        // session key and id goes out instead.
        if (terminalConfig.keysDUKPT.equals("0")) {
            Logger.info("Se deberá mandar el código 91");
            notifyStatus("Generando llaves, un momento por favor...");
            keyLoading = true;
            runNetworkTransaction(commandBuilder.keyLoadCommand(Logger.getSessionKey(), Logger.getSessionId()));
        } else {
            String code = currencyCode(this.currencyCode);
            String isNfc = terminalConfig.isContactless;
            processing = true;
            retireCard = false;
            String prompt = "";
            notifyStatus("Iniciando transacción");
            Double nfcAmount = Double.valueOf(this.amount);
            Logger.info("nfcAmount " + nfcAmount);
            // Amounts up to 1000000.00 keep the terminal's contactless setting and the tap prompt;
            // larger ones force isNfc to "0", so 1500000.00 gets "Inserte o deslice tarjeta".
            if (nfcAmount.doubleValue() <= 1000000.00) {
                prompt = "Inserte, deslice o acerque tarjeta";
            } else {
                prompt = "Inserte o deslice tarjeta";
                isNfc = "0";
            }
            // The currency goes out as the numeric code from currencyCode(), e.g. "EUR" as "0978".
            runNetworkTransaction(commandBuilder.paymentCommand(prompt, Logger.getSessionKey(), Logger.getSessionId(), this.amount, "", code, "120", "TAGS", "1", "01", isNfc, "0"));
        }
    }

    public void printVoucher(String voucher) {
        processing = false;
        splittingVoucher = false;
        String bank = "@cnb Santander";
        String logo = null;
        // Each condition assigns bank as it tests it, so after the chain bank holds the tag that
        // matched; when none match, logo stays null and nothing is replaced.
        if (voucher.contains("@cnb Santander")) {
            logo = "@logo1 @br";
        } else if (voucher.contains((bank = "@cnb American Express"))) {
            logo = "@logo2 @br";
        } else if (voucher.contains((bank = "@cnb HSBC"))) {
            logo = "@logo7 @br";
        } else if (voucher.contains((bank = "@cnb IXE"))) {
            logo = "@logo11 @br";
        } else if (voucher.contains((bank = "@cnb MULTIVA"))) {
            logo = "@logo15 @br";
        } else if (voucher.contains((bank = "@cnb SCOTIA BANK"))) {
            logo = "@logo16 @br";
        } else if (voucher.contains((bank = "@cnb BANCOMER"))) {
            logo = "@logo17 @br";
        }
        if (logo != null) {
            voucher = voucher.replace(bank, logo);
        }
        voucher = voucher.replace("@cnb logo_cpagos", "@logo3 @br");
        voucher = voucher.replace("@cnn ver_app", "@cnn Android Jar " + DeviceInfoActivity.getJarVersion());
        if (voucher.length() > 1000) {
            splittingVoucher = true;
            // Splits at '@' so a part ends just before a markup token. In the loop lengthText is
            // the start offset of the current piece and cut that of the piece before it; the loop
            // stops at the first piece starting at offset 1000 or later.
            String[] splitter = voucher.split("@");
            String extract = "";
            int count = 0;
            int lengthText = 0;
            int position = 0;
            int cut = 0;
            for (String s : splitter) {
                count++;
                cut = lengthText;
                extract = voucher.substring(0, position);
                lengthText = extract.length();
                position += s.length() + 1;
                Logger.info("" + count + " " + s + " " + lengthText);
                if (lengthText >= 1000) {
                    Logger.info("** " + splitter[count - 2]);
                    break;
                }
            }
            // E.g. pieces starting at 0, 600, 980 and 1020: the loop stops at 1020 with cut 980,
            // so the first part is characters 0 to 978 and the remainder starts with the '@' at
            // 979.
            final String voucherOne = voucher.substring(0, cut - 1);
            Logger.info("extract " + voucherOne);
            voucherRemainder = voucher.substring(voucherOne.length(), voucher.length());
            Logger.info("voucher 2 " + voucherRemainder);
            // Only the first part is sent now; onErrorAck prints the remainder while
            // splittingVoucher is set, and that call splits it again if it is still over 1000
            // characters.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.info("Pasan 2 egundos para imprimir");
                    runNetworkTransaction(commandBuilder.printCommand(voucherOne.trim()));
                }
            }, 2000);
        } else {
            // Short vouchers, and the last part of a split one, get three @br markers appended;
            // earlier parts do not.
            final String voucherOne = voucher;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.info("Pasan 2 egundos para imprimir");
                    runNetworkTransaction(commandBuilder.printCommand(voucherOne.trim() + "@br@br@br"));
                }
            }, 2000);
        }
    }

    /**
     * Receives the replies decoded by DeviceController; most only log, and several of those that
     * act read the outer class's flags to tell which request they answer.
     */
    class CommandListener implements DeviceListener {

        @Override
        public void onErrorAck(ErrorAckReply data) {
            Logger.info("didFinishCommand59 " + data.toString());
            if (connecting) {
                connecting = false;
                Logger.info("Entró a 59 pero viene de conectar ");
                runNetworkTransaction(commandBuilder.connectCommand());
            } else if (splittingVoucher) {
                printVoucher(voucherRemainder);
            } else {
                callback.onMessage("true");
            }
        }

        @Override
        public void onPosData(PosDataReply data) {
            Logger.info("didFinishCommand70 " + data.toString());
        }

        @Override
        public void onCardTransaction(CardTransactionResponse data) {
            Logger.info("didFinishCommand71 " + data.toString());
            // The card read for the sale: kept for the authorisation and sent to the gateway.
            if (processing && data.encriptedTracks != null && !data.encriptedTracks.equals("")) {
                // A read counts as chip only when both ARQC and AID are non-empty; chip reads pass
                // the EMV tags, others the encrypted tracks, and contactless is true only for
                // posEntryMode "071".
                boolean chip = !data.arqc.equals("") && !data.aid.equals("");
                PaymentBean bean = PaymentBean.getInstance();
                bean.setTrack2(data.encriptedTracks);
                bean.setAmount(amount);
                bean.setCurrency(currencyCode(currencyCode));
                bean.setCardNumber(data.maskedPAN);
                bean.setExpiry(data.expirationDate);
                bean.setCardHolder(data.cardHolderName);
                bean.setAid(data.aid);
                bean.setArqc(data.arqc);
                bean.setTags(data.tags);
                SessionState.getInstance().setMerchantCode(data.maskedPAN);
                callback.onCardRead(chip ? data.tags : data.encriptedTracks, chip, "071".equals(data.posEntryMode));
            }
        }

        @Override
        public void onDisplayText(DisplayTextReply data) {
            Logger.info("didFinishCommand81 " + data.toString());
            // While connecting, this reply only retriggers the connect command.
            if (connecting) {
                connecting = false;
                Logger.info("Entró a 81 pero viene de conectar ");
                runNetworkTransaction(commandBuilder.connectCommand());
            } else {
                // Expired-card and canceled texts are not shown; the cancel text must match
                // including its trailing spaces.
                if (!data.textInDisplay.contains("TARJETA VENCIDA") && !data.textInDisplay.contains("OPERACION       CANCELADA ")) {
                    callback.onData(data.textInDisplay);
                }

                // The first display text after confirmTransaction decides the outcome, checked in
                // this order: with retireCard, a decline-retire or card-removed text calls
                // onCancel; any other text containing RECHAZADA is error MIT_E010; anything else
                // finishes. E.g. "RECHAZADA: 00 RETIRE  TARJETA " with retireCard false lands in
                // the error branch.
                if (confirming) {
                    confirming = false;
                    if (retireCard && data.textInDisplay.contains("RECHAZADA: 00 RETIRE  TARJETA ")) {
                        Logger.info("Se aplica reverso...");
                        callback.onCancel();
                    } else if (retireCard && data.textInDisplay.contains("TARJETA RETIRADA")) {
                        Logger.info("Se aplica reverso por retirar tarjeta...");
                        callback.onCancel();
                    } else if (data.textInDisplay.contains("RECHAZADA")) {
                        Logger.info("Se rechaza sin ser aprobada");
                        reportError(ErrorCode.MIT_E010);
                    } else {
                        Logger.info("Se termina proceso y notifica resultado");
                        callback.onFinish();
                    }
                }
            }
        }

        @Override
        public void onErrorNotice(ErrorNoticeReply data) {
            Logger.info("didFinishCommand86 " + data.toString());
        }

        @Override
        public void onText(TextReply data) {
            Logger.info("didFinishCommand82 " + data.toString());
        }

        @Override
        public void onErrorLoad(ErrorLoadReply data) {
            Logger.info("didFinishCommand80 " + data.toString());
        }

        @Override
        public void onErrorKey(ErrorKeyReply data) {
            Logger.info("didFinishCommand83 " + data.toString());
        }

        @Override
        public void onTextError(TextErrorReply data) {
            Logger.info("didFinishCommand60 " + data.toString());
        }

        @Override
        public void onTagged(TaggedReply data) {
            Logger.info("didFinishCommand84 " + data.toString());
        }

        @Override
        public void onAccount(AccountReply data) {
            Logger.info("didFinishCommand85 " + data.toString());
        }

        @Override
        public void onError(ErrorReply data) {
            Logger.error("didFinishCommand50 " + data.toString());
        }

        @Override
        public void onErrorStatus(ErrorStatusReply data) {
            Logger.info("didFinishCommand61 " + data.toString());
        }

        @Override
        public void onErrorOnly(ErrorOnlyReply data) {
            Logger.info("didFinishCommand58 " + data.toString());
        }

        @Override
        public void onErrorFinal(ErrorFinalReply data) {
            Logger.info("didFinishCommand87 " + data.toString());
        }

        @Override
        public void onDeviceInfo(DeviceInfo reason) {
            // Ends connecting, so later onErrorAck and onDisplayText replies get their normal
            // handling, and stores the configuration initTransaction reads.
            connecting = false;
            terminalConfig = reason;
        }

        @Override
        public void onErrorInfo(ErrorInfo error) {
            // Codes 50 to 55 are matched exactly on code; otherwise the description is checked for
            // "10" to "22" in order, with "11" needing an exact match, and the first hit wins, so
            // a description containing both "12" and "20" gets the strip-read message. With no
            // match the message is empty; the level is always 1 and notified is not checked.
            Logger.info("onErrorOccurred ");
            Logger.info("Codigo " + error.code);
            Logger.info("Descripción " + error.description);
            ErrorInfo err = new ErrorInfo();
            String errDe = new String();
            if (error.code.equals("50")) {
                errDe = "El dispositivo no cuenta con Bluetooth";
            } else if (error.code.equals("51")) {
                errDe = "Bluetooth desactivado";
            } else if (error.code.equals("52")) {
                errDe = "El dispositivo no está vinculado a la terminal";
            } else if (error.code.equals("53")) {
                errDe = "Error en la conexión con Bluetooth";
            } else if (error.code.equals("54")) {
                errDe = "Error en la conexión con la terminal";
            } else if (error.code.equals("55")) {
                errDe = "No hay dispositivos conectados";
            } else if (error.description.contains("10")) {
                errDe = "Operación cancelada";
            } else if (error.description.equals("11")) {
                errDe = "Proceso cancelado por timeout";
            } else if (error.description.contains("12")) {
                errDe = "Lectura errónea de banda";
            } else if (error.description.contains("13")) {
                errDe = "Carga de llave fallida";
            } else if (error.description.contains("14")) {
                errDe = "Error de lectura de PIN";
            } else if (error.description.contains("15")) {
                errDe = "Tarjeta vencida";
            } else if (error.description.contains("16")) {
                errDe = "Error EMV";
            } else if (error.description.contains("17")) {
                errDe = "Impresora sin papel";
            } else if (error.description.contains("18")) {
                errDe = "Recepción errónea del mensaje";
            } else if (error.description.contains("19")) {
                errDe = "Recepción de archivo errónea";
            } else if (error.description.contains("20")) {
                errDe = "Falló la carga del archivo";
            } else if (error.description.contains("21")) {
                errDe = "Información no almacenada correctamente";
            } else if (error.description.contains("22")) {
                errDe = "Tarjeta bloqueada";
            }
            err.setMessage(errDe);
            err.setLevel(1);
            callback.onError(err);
        }

    }
}
