/*
 * Runs a USB-serial card reader session for one sale as an Android started service, with an inner
 * listener that reacts to each reply the reader sends. The controller fills the static fields
 * amount, appContext and pendingSale before calling startService, and it calls releaseDisplay and
 * sendEmvFull on fresh instances, so the shared state lives in static fields and in the
 * UsbSerialPort singleton. onCreate registers the listener with the port, and onStart either
 * connects or, once connected, starts the reader or requests device info. An onError reply sends
 * the sale frame with a key from buildKey, and onCardTransaction turns the card data into
 * PaymentManager state. After sendEmvFull returns the chip result to the reader, an approved reply
 * finishes the sale.
 */
package pos.vx820;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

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
import mit.protocol.AccountReply;
import mit.protocol.PosDataReply;
import mit.protocol.TaggedReply;
import mit.protocol.TextErrorReply;
import mit.protocol.TextReply;

import app.bean.SessionState;
import app.bean.TransactionBean;
import payment.PaymentBean;
import listener.DeviceListener;
import app.terminal.PaymentManager;
import app.usb.UsbSerialPort;
import crypto.Cipher2;
import log.Logger;
import payment.magstripe.CardInformation;
import terminal.payment.PaymentRequests;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class VX820Service extends Service{
    private PaymentManager 			paymentController;
    private VX820EventListener 		listener;
    private UsbSerialPort 			usbManager;
    private Handler 				mainHandler;
    private boolean 				transactionStarted;
    private PaymentBean 			paymentBean;
    private boolean					emvPending;

    /**
     * Set by the controller before startService and used by onStart to connect the port; it is
     * static so that it reaches the instance Android creates.
     */
    public static Context 				appContext;
    /**
     * While true, onDisplayText and onError ignore reader events. It is set by releaseDisplay, by
     * a card read and by approval, and cleared in onCreate and when onStart finds the port already
     * connected.
     */
    private static boolean				displayBlocked;

    /**
     * sourceAmount keeps the last decimal amount, and packedAmount keeps the digits buildKey wrote
     * back into amount, so that a repeat call can tell the amount was already packed.
     */
    private static String				sourceAmount;
    private static String				packedAmount;

    /**
     * Set true by onDeviceInfo or when onStart finds the port connected, and false by
     * markDisconnected.
     */
    private static boolean				connected;

    /**
     * Holds the decimal amount from the controller until buildKey overwrites it with the packed
     * digits that sendFrame then receives.
     */
    public static String 				amount;
    /**
     * Used once: onStart clears it before sending the start text, so a later start with a stale
     * flag only reports the connection.
     */
    public static boolean				pendingSale;

    /**
     * Makes one side of the amount two digits long. With "I", a single digit is left-padded and
     * longer parts keep their last two digits: "5" gives "05" and "123" gives "23". Otherwise a
     * single digit is right-padded, so "5" gives "50", and longer parts pass unchanged. An empty
     * part comes back empty.
     */
    private String padDigits(String digit, String tipo){
        String digitAux= new String();
        if(digit.length()==1){
            digitAux = tipo.equalsIgnoreCase("I") ? "0"+digit :
                    digit + "0";
        }

        return digit.length()>=2 ? (tipo.equalsIgnoreCase("I") && (digit.length()!=2) ? digit.substring(digit.length()-2) : digit) : digitAux;
    }
    /**
     * Chooses the brand from the first digit of the masked PAN; any other first digit gives an
     * empty string.
     */
    private String cardBrand(String CardNumber){
        String brand="";
        if(CardNumber.startsWith("3")){
            brand = "amex";
        }
        else if(CardNumber.startsWith("4")){
            brand = "visa";
        }else if(CardNumber.startsWith("5")){
            brand = "mastercard";
        }
        return brand;
    }
    /**
     * Any PAN that does not start with 3 counts as "V/MC", including an empty one.
     */
    private String cardType(String CardNumber){
        String type = "";
        if(CardNumber.startsWith("3")){
            type = "AMEX";
        }else{
            type = "V/MC";
        }
        return type;
    }
    /**
     * Returns six digits, day, month and two-digit year, by formatting with slashes and then
     * removing them.
     */
    private String currentDate(){
        Date date = new Date();
        SimpleDateFormat ft = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat fecha = new SimpleDateFormat("dd/MM/yy");

        String fechaAux = fecha.format(date);

        return	fechaAux.replace("/", "");
    }
    /**
     * Returns HHmm: the seconds are cut off after the colons are removed.
     */
    private String currentTime(){
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
        String timeAux = time.format(cal.getTime()).replace(":", "");

        return timeAux.substring(0,4);
    }
    /**
     * Builds a 16-character key from the trimmed idCompany, the packed amount, the last six
     * characters of the device serial and the last two of trxNumber. For example, "1234", amount
     * "7.5" packed to "0750", serial "SN123456" and trx "00017" give "1234075012345617". The
     * serial needs at least six characters and trxNumber at least two, or substring throws.
     */
    private String buildKey(String idCompany , String imAmount , String mitDevice , String trxNumber ){

        String key = new String();
        idCompany = idCompany.trim();

        // An amount that differs from the last packed value is new input; otherwise amount already
        // holds packed digits, and the format starts again from the stored source.
        if(packedAmount==null || !packedAmount.equals(amount)){
            sourceAmount = amount;
        }
        // "##.00" always writes two decimals, so the split below has a second part. For zero the
        // integer part is empty, ".00" becomes "" plus "00", and the amount packs to "00".
        amount = new DecimalFormat("##.00").format(Double.valueOf(sourceAmount));

        Logger.log("amount que entra "+amount);
        // In locales with a comma decimal separator, DecimalFormat writes a comma, so it is turned
        // into a dot for the split.
        if(amount.contains(",")){
            amount = amount.replace(",", ".");
        }

        String []amountL = amount.split("\\.");

        String amountXXXXxx = padDigits(amountL[0], "I")+padDigits(amountL[1], "D");

        amount = amountXXXXxx;
        packedAmount = amount;

        Logger.log("amount que sale "+amount);

        key = idCompany+amount;
        key = key + mitDevice.substring(mitDevice.length()-6);
        key = key + trxNumber.substring(trxNumber.length()-2);


        // A longer key is cut to 16 characters; a shorter one is right-padded with '0'.
        if(key.length()>16){
            key = key.substring(0, 16);
        }else if(key.length()<16){
            for(;key.length()!=16;){
                key = key+"0";
            }
        }

        Logger.log("key length "+key.length());

        return key;


    }
    /**
     * Posts to the handler from onCreate so that notifyAlert runs on that looper and not on the
     * port's callback thread. Null messages are dropped.
     */
    private void showMessage(final String message){

        if(paymentController!=null){

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(message!=null){
                        paymentController.notifyAlert(message);
                    }
                }
            });
        }
    }
    /**
     * Runs on an instance the controller creates, so only the static displayBlocked and the port
     * singleton outlast the call. It shows the remove-card text and stops later display and error
     * events from being forwarded.
     */
    public void releaseDisplay(){

        Logger.log("releaseDisplay ");

        usbManager						= UsbSerialPort.getInstance();
        displayBlocked					= true;
        transactionStarted				= true;
        usbManager.sendData("FAVOR RETIRAR TARJETA");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {

        Logger.log("onCreateService");

        // The listener must be registered with the singleton port before onStart connects, or
        // reader replies would have no handler.
        listener 	     						= 	new VX820EventListener();
        usbManager								= 	UsbSerialPort.getInstance();
        usbManager.initialize(this,listener);
        paymentController						= 	new PaymentManager();
        // onCreate runs on the main thread, so the handler posts UI notifications there.
        mainHandler								=	new Handler(Looper.myLooper());
        paymentBean								= 	PaymentBean.getInstance();
        emvPending								= 	false;

        displayBlocked							=  	false;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("onDestroyService VX820");
    }
    @Override
    public void onStart(Intent intent, int startId) {
        Logger.log("onStartService");

        usbManager		=	 UsbSerialPort.getInstance();

        Logger.log("startAnew "+transactionStarted);
        Logger.log("isStarted "+connected);
        Logger.log("usbPortService "+usbManager.toString());


        // Created again if it is missing, so that the notify calls below have a target.
        if(paymentController==null){
            paymentController = new PaymentManager();
        }

        // When the port is not connected it only starts connecting; the branch below then relies
        // on connected as left by earlier events.
        if(!usbManager.isConnected()){
            Logger.log("Entra a conectar");
            usbManager.connect(appContext);
        }else{
            Logger.log("Se inicializa isStarted ");
            connected								=  true;
            displayBlocked							= false;
        }

        if(connected){
            Logger.log("Ya conectado");
            // lastResponse holds the device info reply. Without it, sendAbout requests it, and
            // onDeviceInfo marks the session connected when the reply comes.
            if(usbManager.lastResponse!=null){
                Logger.log("InfoDevice not null");
                if(pendingSale){
                    Logger.log("Se manda proceso de venta");
                    pendingSale						=	false;
                    usbManager.sendData("Iniciando lector...");
                }else{
                    Logger.log("Se informa que está conectado");
                    paymentController.notifyInfo("Conectado");
                }
            }else{
                Logger.log("InfoDevice null, se manda 56");
                usbManager.sendAbout();
            }
        }
    }
    /**
     * Acts only in chip mode with a response code present. emvPending makes the next
     * onCardTransaction reply count as the final result and not as a new card read.
     */
    public void sendEmvFull(){
        paymentBean = PaymentBean.getInstance();
        usbManager	= UsbSerialPort.getInstance();

        Logger.log("isEMVFull ");
        Logger.log("beanVX600.getPaymentMode() "+paymentBean.getPaymentMode());
        Logger.log("beanVX600.getPaymentStatus() "+paymentBean.getResponseCode());
        if(paymentBean.getPaymentMode().equalsIgnoreCase("chip")&&paymentBean.getResponseCode()!=null){
            Logger.log("SE VA MANDAR EL EMVFULL");

            emvPending						=	true;

            transactionStarted				= 	true;

            usbManager.sendFrameExtended(paymentBean.getResponseCode(), paymentBean.getTrack1(),
                    paymentBean.getTrack2(),paymentBean.getPinBlock(),
                    paymentBean.getKsn(),paymentBean.getCvv(),paymentBean.getCardHolder(),paymentBean.getExpiry(),
                    paymentBean.getServiceCode(),paymentBean.getTags(),paymentBean.getAccount());
        }
    }
    class VX820EventListener implements DeviceListener {
        @Override
        public void onDisplayText(DisplayTextReply reply) {

            // Reader display text reaches the UI only while the display is not blocked.
            Logger.log("*****Llega al comando 81 "+reply.textInDisplay);

            if(!displayBlocked){
                showMessage(reply.textInDisplay);
            }
        }
        @Override
        public void onPosData(PosDataReply reply) {}
        @Override
        public void onErrorKey(ErrorKeyReply reply) {}
        @Override
        public void onErrorStatus(ErrorStatusReply reply) {}
        /**
         * This reply from the reader sends the sale frame.
         */
        @Override
        public void onError(ErrorReply reply) {

            Logger.log("*****Entra al comando 50");

            if(!displayBlocked){

                if(usbManager.lastResponse!=null){
                    Logger.log("usbDevice "+usbManager.lastResponse.toString());
                    Logger.log("idCompany "+PaymentManager.refId);
                    Logger.log("imAmount "+PaymentManager.amountText);
                    Logger.log("mitDevice "+PaymentManager.refNumber);

                    String key = new String();

                    key = new String();

                    // If any PaymentManager reference is null, key stays empty, and amount is sent
                    // as the controller gave it instead of packed.
                    if(PaymentManager.refId!=null&&PaymentManager.amountText!=null&&PaymentManager.refNumber!=null){
                        key = buildKey(PaymentManager.refId , PaymentManager.amountText, usbManager.lastResponse.serialNumber,PaymentManager.refNumber);
                    }

                    usbManager.sendFrame(	"Inserte o Deslice tarjeta", currentDate(),currentTime(),amount,"0.00","0484","1",key,"45","TAGS");

                }else{
                    usbManager.sendAbout();
                }
            }
        }
        @Override
        public void onAccount(AccountReply reply) {}
        @Override
        public void onErrorFinal(ErrorFinalReply reply) {}
        @Override
        public void onErrorOnly(ErrorOnlyReply reply) {}
        @Override
        public void onDeviceInfo(DeviceInfo reply) {

            if(paymentController!=null){
                paymentController.notifyInfo("Conectado");
            }
            connected	=	true;
        }
        @Override
        public void onErrorInfo(ErrorInfo reply) {

            Logger.log("onErrorOccurred ");
            Logger.log("Codigo "+reply.code);
            Logger.log("Descripción "+reply.description);

            // A fresh ErrorInfo carries the translated message, at level 1, to
            // notifyTransactionResult.
            ErrorInfo messageError = new ErrorInfo();

            String 			cause=	new String();

            if(reply.code.equals("50")){
                cause = "El dispositivo no cuenta con puerto USB";
                markDisconnected();
            }else if(reply.code.equals("51")){
                cause = "USB desactivado";
                markDisconnected();
            }else if(reply.code.equals("52")){
                cause = "El dispositivo no está vinculado a la terminal";
                markDisconnected();
            }else if(reply.code.equals("53")) {
                cause = "Error en la conexión USB";
                markDisconnected();
            }else if(reply.code.equals("54")) {
                cause = "Error en la conexión con la terminal";
                markDisconnected();
            }else if(reply.code.equals("55")) {
                cause = "No hay dispositivos conectados";
                markDisconnected();
            }else if(reply.description.contains("10")) {
                cause = "Operación cancelada";
            }else if(reply.description.equals("11")) {
                cause = "Proceso cancelado por timeout";
            }else if(reply.description.contains("12")) {
                cause = "Lectura errónea de banda";
            }else if(reply.description.contains("13")) {
                cause = "Carga de llave fallida";
            }else if(reply.description.contains("14")) {
                cause = "Error de lectura de PIN";
            }else if(reply.description.contains("15")) {
                cause = "Tarjeta vencida";
            }else if(reply.description.contains("16")) {
                cause = "Error EMV";
            }else if(reply.description.contains("17")) {
                cause = "Impresora sin papel";
            }else if(reply.description.contains("18")) {
                cause = "Recepción errónea del mensaje";
            }else if(reply.description.contains("19")) {
                cause = "Recepción de archivo errónea";
            }else if(reply.description.contains("20")) {
                cause = "Falló la carga del archivo";
            }else if(reply.description.contains("21")) {
                cause = "Información no almacenada correctamente";
            }else if(reply.description.contains("22")) {
                cause = "Tarjeta bloqueada";
            }

            // An unmatched code still reports with level 1 and an empty message.
            messageError.setMessage(cause);
            messageError.setLevel(1);
            if(paymentController!=null){
                paymentController.notifyTransactionResult(messageError);
            }else{
                Logger.log("No se puede mandar error");
            }

        }
        @Override
        public void onErrorLoad(ErrorLoadReply reply) {}
        @Override
        public void onText(TextReply reply) {}
        @Override
        public void onCardTransaction(CardTransactionResponse reply) {

            Logger.log("Llega al comando71 "+reply.toString());

            if(emvPending){

                String approved	= reply.approved;


                if(approved != null && approved.equalsIgnoreCase("00")){
                    displayBlocked	=	true;
                    emvPending = false;

                    Logger.log("Termina la transacción");

                    paymentController.onTransactionApproved();

                }
            }

            // Reads are handled only when the reply has no error and no EMV result is awaited.
            if(reply.error==null&&!emvPending){

                String tracksExcrypt= reply.encriptedTracks;

                if(tracksExcrypt!=null&&!tracksExcrypt.equals("")){

                    Cipher2 cipher = new Cipher2();

                    String name = new String();
                    // A blank cardholder name is replaced with "CLIENTE".
                    name = reply.cardHolderName.trim().equalsIgnoreCase("") ? "CLIENTE":reply.cardHolderName;

                    CardInformation cardInformation=	new CardInformation();

                    cardInformation.setCardHolderName					(name);
                    // expirationDate must have at least four characters: the first two are the
                    // month and the next two the year.
                    cardInformation.setCardExpiredMonth					(reply.expirationDate.substring(0,2));
                    cardInformation.setCardExpiredYear					(reply.expirationDate.substring(2,4));
                    cardInformation.setCardMask							(reply.maskedPAN);
                    cardInformation.setCardTradeMark					(cardBrand(reply.maskedPAN));

                    // Device details are rebuilt from lastResponse on each read; fields with no
                    // source get fixed strings.
                    PaymentManager.deviceInfo 							= new app.bean.DeviceInfo();
                    PaymentManager.deviceInfo.setSerialNumber			(usbManager.lastResponse.serialNumber);

                    PaymentManager.deviceInfo.setManufacturer			("unknow");

                    PaymentManager.deviceInfo.setVersion				(usbManager.lastResponse.version);
                    PaymentManager.deviceInfo.setHardwareVersion  		("1.0");
                    PaymentManager.deviceInfo.setSoftwareVersion		("1.0");
                    PaymentManager.deviceInfo.setOs						("unknow");
                    PaymentManager.deviceInfo.setModel					(usbManager.lastResponse.model);

                    PaymentRequests.deviceConfig.setTradeMark			(usbManager.lastResponse.manufacturer);

                    SessionState.getInstance().setMerchantCode	(reply.maskedPAN);


                    if(reply.arqc.equalsIgnoreCase("")||reply.aid.equalsIgnoreCase("")){
                        //Si falta aid o arqc se trata como lectura de banda

                        displayBlocked			=	true;
                        TransactionBean bean	= 	PaymentManager.transaction;
                        // The track key is the result of decrypting refId with itself; the tracks
                        // are then decrypted with that key.
                        bean.setTracks			(cipher.decrypt(tracksExcrypt, cipher.decrypt(PaymentManager.refId,PaymentManager.refId)));
                        bean.setChip			(false);

                        // A swipe read goes to the callback, while a chip read goes to
                        // paymentController.onCardRead below.
                        PaymentManager.callback.onCardRead(cardInformation);

                    }
                    else{
                        //Lectura por chip: se guardan los datos EMV

                        displayBlocked			=	true;

                        TransactionBean bean	= PaymentManager.transaction;

                        bean.setAppId(reply.aid);

                        bean.setAppIdLabel(reply.appLabel);

                        bean.setArqc			(reply.arqc);
                        bean.setSerialNumber	(cardType(reply.maskedPAN));
                        bean.setCctype			(cardType(reply.maskedPAN));
                        bean.setChipname		(name);
                        bean.setTracks			(cipher.decrypt(tracksExcrypt, cipher.decrypt(PaymentManager.refId,PaymentManager.refId)));
                        bean.setTags			(reply.tags);
                        bean.setChip			(true);

                        // Chip mode is the condition sendEmvFull checks before it sends the EMV
                        // response.
                        paymentBean.setPaymentMode("chip");
                        paymentController.onCardRead(reply. tags,true, null,null, false);

                    }
                }
            }
        }
        @Override
        public void onTextError(TextErrorReply reply) {}
        @Override
        public void onTagged(TaggedReply reply) {}
        @Override
        public void onErrorNotice(ErrorNoticeReply reply) {}
        @Override
        public void onErrorAck(ErrorAckReply reply) {}
        /**
         * Reports the disconnection to the UI when a controller exists, and clears connected so
         * that onStart connects again.
         */
        public void markDisconnected() {

            if(paymentController!=null){
                paymentController.notifyInfo("Desconectado");
            }
            connected	=	false;
        }
    }
}
