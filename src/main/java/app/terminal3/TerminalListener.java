package app.terminal3;

import mit.protocol.ErrorInfo;

/**
 * onData receives both terminal display text and status strings from TerminalActivity.
 */
public interface TerminalListener {

	void onError(ErrorInfo info);
	
	void onData(String data);
	
	void onFinish();
	
	void onStatus(String status);
	
	void onCancel();

    void onMessage(String message);

    /** Card read by the terminal: its EMV tags (chip) or tracks. */
    void onCardRead(String data, boolean chip, boolean contactless);
}
