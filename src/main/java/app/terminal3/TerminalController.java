/*
 * Adapter between a PaymentManager and the terminal driver: its public commands (connect,
 * initTransaction, confirmTransaction, stopTransaction) go to the shared TerminalActivity, and the
 * driver's TerminalListener callbacks are forwarded to the PaymentManager. Status and data texts
 * become alerts, finish becomes approval, cancel becomes a reversal, and card reads pass on with
 * two null arguments.
 */
package app.terminal3;

import android.content.Context;

import app.terminal.ConnectionType;
import app.terminal.PaymentManager;
import mit.protocol.ErrorInfo;
import log.Logger;

public class TerminalController implements TerminalListener {	
		
	private PaymentManager service;
	private TerminalActivity activity;
	
	public TerminalController(Context context) {
		Logger.info("Se inicializa Ingenico service");
		// getInstance keeps the first callback it was given, so only the first controller built
		// receives the driver's callbacks.
		activity = TerminalActivity.getInstance(context, TerminalController.this);
		service = new PaymentManager();
	}
	
	@Override
	public void onError(ErrorInfo info) {
		service.showTransactionError(info);
	}
	
	@Override
	public void onData(String tlv) {
		service.notifyAlert(tlv);		
	}
	
	public void confirmTransaction(boolean mustRetireCard) {		
		Logger.info("confirmTransaction Ingenico service " );
		activity.confirmTransaction(mustRetireCard);
	}
	
	@Override
	public void onFinish() {
        service.onTransactionApproved();		
	}
	
	@Override
	public void onStatus(String status) {
        service.notifyAlert(status);		
	}
	
	@Override
	public void onCancel() {
		service.reverseTransaction();
	}
	
	public void initTransaction(String amount, ConnectionType connectionType, String currency) {
		Logger.info("initTransaction Ingenico service" );
		activity.initTransaction(amount, currency);
	}
	
	/**
	 * Stopping is done by confirming with mustRetireCard false, so decline or card-removed texts
	 * are not turned into a reversal.
	 */
	public void stopTransaction() {
		Logger.info("stopTransaction Ingenico service" );
		activity.confirmTransaction(false);
	}

    @Override
    public void onMessage(String message) {
        service.notifyMessage(message);
    }

    @Override
    public void onCardRead(String data, boolean chip, boolean contactless) {
        service.onCardRead(data, chip, null, null, contactless);
    }

    /** Connects the paired terminal. */
    public void connect() {
        Logger.info("connect Ingenico service");
        activity.connect();
    }
}
