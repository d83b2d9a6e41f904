/*
 * Connects a TerminalScreen to TerminalInteractorImpl and passes status numbers back to the view
 * unchanged. Verification builds a signed body with the app id, number, version and a random key
 * pair, and the same pair goes to the interactor for decrypting the reply.
 */
package app.terminal2;

import android.content.Context;

import app.ticket.RequestSigner;

import java.util.UUID;

import mx.com.calvanex.mtcapp.data.model.secure.CryptoKeyIv;

import org.json.JSONObject;

public class TerminalPresenterImpl implements TerminalPresenter {

    private TerminalScreen view;
    private TerminalInteractor interactor;

    /**
     * The interactor is created after the view is set because its constructor reads the Context
     * through getContext.
     */
    public TerminalPresenterImpl(TerminalScreen view) {
        this.view = view;
        interactor = new TerminalInteractorImpl(this);
    }

    @Override
    public Context getContext() {
        return view.getContext();
    }

    @Override
    public boolean isTerminalStored() {
        return interactor.isTerminalStored();
    }

    @Override
    public void showStatus(int status) {
        view.showStatus(status);
    }

    @Override
    public void startVerification() {
        CryptoKeyIv keys = new CryptoKeyIv(String.valueOf(UUID.randomUUID()),
                String.valueOf(UUID.randomUUID()));
        try {
            JSONObject body = new JSONObject();
            body.put("AppId", interactor.getAppId());
            body.put("Numero", interactor.getNumber());
            body.put("Version", interactor.getVersion());
            body.put("Secret", keys.getKey() + "|" + keys.getIv());
            String encoded = RequestSigner.signShort(body.toString());
            interactor.verifyTerminal(encoded, keys);
        } catch (Exception e) {
            // If the body cannot be built, a request is still sent, with an empty string and the
            // same keys.
            interactor.verifyTerminal("", keys);
        }
    }

    @Override
    public int getTerminalId() {
        // Any failure, whether missing startup data or a non-numeric value, yields -1.
        try {
            return Integer.parseInt(interactor.getStoreId());
        } catch (Exception ex) {
            return -1;
        }
    }

    @Override
    public void saveTimestamp() {
        // Current epoch milliseconds as a decimal string, stored as the terminal number.
        String timestamp = Long.valueOf(System.currentTimeMillis()).toString();
        interactor.saveTerminalNumber(timestamp);
    }
}
