/*
 * Bridges a PaymentController reader and a PaymentManager in both directions. Events come up from
 * the reader through the QposListener callbacks, and each is forwarded to one manager method.
 * Commands go down through initReader, confirmTransaction, stopTransaction and updateFirmware,
 * each of which logs and then delegates to a single controller method.
 */
package app.pos;

import android.content.Context;

import app.bean.DeviceInfo;
import app.bean.QposInfo;
import app.terminal.ConnectionType;
import app.terminal.PaymentManager;

import java.util.ArrayList;

import log.Logger;

import mit.protocol.ErrorInfo;

/**
 * Servicio de alto nivel que encapsula PaymentController y PaymentManager.
 * Implementa QposListener y reenvía sus callbacks al manager.
 */
public class QposService implements QposListener {

    private PaymentController device;
    private PaymentManager manager;

    public QposService(Context context) {
        Logger.log("Se inicializa QPOS service");
        // The controller is obtained with this object as its listener, which is how every callback
        // below reaches the manager.
        device = PaymentController.getInstance(context, this);
        manager = new PaymentManager();
    }

    @Override
    public void onPaymentInfo(ErrorInfo paymentInformation) {
        manager.showTransactionError(paymentInformation);
    }

    @Override
    public void onDisplayMessage(String message) {
        manager.notifyAlert(message);
    }

    @Override
    public void onKeyList(ArrayList dccList) {
        manager.notifyDccList(dccList);
    }

    @Override
    public void onReset() {
        // A reset event is reported to the manager as an approved transaction.
        manager.onTransactionApproved();
    }

    @Override
    public void onPrompt(String message) {
        // Prompts go through the same notifyAlert call as onDisplayMessage, so the manager
        // receives both kinds of text the same way.
        manager.notifyAlert(message);
    }

    @Override
    public void onCardDetected(QposInfo qposInfo, boolean status) {
        manager.onQposInfoValidated(qposInfo, status);
    }

    @Override
    public void onTransactionRequest(String card, String amount, String cashBack, String pin, String config) {
        manager.sendQposTransaction(card, amount, cashBack, pin, config);
    }

    @Override
    public void onDeviceStatus(boolean statusFn, String message) {
        manager.notifyStatus(statusFn, message);
    }

    @Override
    public void onSendData(String command, int max) {
        manager.notifyProgress(command, max);
    }

    @Override
    public void onUpdateState(boolean status) {
        manager.notifyReaderReady(status);
    }

    @Override
    public void onCardRead(String tag, boolean state, DeviceInfo deviceInfo, boolean success) {
        // DeviceInfo becomes the manager's third argument, and null fills the fourth, for which
        // this callback has no value.
        manager.onCardRead(tag, state, deviceInfo, null, success);
    }

    public void confirmTransaction(String processData) {
        Logger.log("confirmTransaction QPOS service " + processData);
        // The processData string is logged and then handed to confirmTlv unchanged.
        device.confirmTlv(processData);
    }

    public void initReader(String opCode, ConnectionType connectionType, String password) {
        Logger.log("initReader QPOS service");
        // Starts a reader session with the given operation code, connection type and password;
        // stopTransaction ends it through finishTransaction.
        device.startTransaction(opCode, connectionType, password);
    }

    public void stopTransaction() {
        Logger.log("stopTransaction QPOS service");
        device.finishTransaction();
    }

    public void updateFirmware(boolean forceUpdate) {
        Logger.log("updateFirmware Qpos");
        device.upgradeFirmware(forceUpdate);
    }
}
