package app.passwordchange;

import android.content.Context;

import app.ticket.InputValidator;
import app.ticket.RequestSigner;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.generic.GenericResponse;
import mx.com.calvanex.mtcapp.utils.Configuracion;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the presenter's view and forwards callbacks to the screen, adding payload building and
 * validation.
 */
public class ChangePasswordFlow implements PasswordChangeView
{
    private InputValidator passwordValidator = new InputValidator();
    private PasswordChangeScreen view;
    private ChangePasswordPresenter presenter;

    private Configuracion configuration;

    /**
     * Creates the flow and its presenter for the given view screen.
     */
    public ChangePasswordFlow(PasswordChangeScreen screen)
    {
        // Must be assigned before the presenter is built, because the presenter's constructor
        // calls getContext() through this flow.
        this.view = screen;
        this.presenter = new ChangePasswordPresenter(this);
        this.configuration = (Configuracion) getContext();
    }

    /**
     * PasswordChangeView implementations
     */
    @Override
    public Context getContext()
    {
        return view.getAppContext();
    }

    /**
     * Hides the wrapped screen progress indicator.
     */
    @Override
    public void hideProgress()
    {
        view.hideProgress();
    }

    /**
     * Shows an error message in the wrapped screen.
     */
    @Override
    public void showError(String errorText)
    {
        view.showError(errorText);
    }

    /**
     * Loads cashier data.
     */
    public void start()
    {
        presenter.loadCashiers();
    }

    /**
     * Validates that both password fields match.
     */
    public boolean validatePassword(String newPassword, String confirmPassword)
    {
        // Only equality is checked here. Format and length are checked by the caller.
        return passwordValidator.isEqualText(newPassword, confirmPassword);
    }

    /**
     * Builds the password change payload and sends it through the request signer.
     */
    public void changePassword(String cashier, String newPassword, String oldPassword)
    {
        // Puts with string values should not fail. If one did, the request is still sent with the
        // fields already added.
        JSONObject dataToSign = new JSONObject();

        try
        {
            dataToSign.put("id", cashier);
            dataToSign.put("appID", configuration.getAppId());
            // "clave" carries the new password and "claveTemporal" carries the current or
            // temporary one.
            dataToSign.put("clave", newPassword);
            dataToSign.put("claveTemporal", oldPassword);
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        // The signed string, not the raw JSON, is what the presenter sends.
        presenter.changePassword(RequestSigner.signShort(dataToSign.toString()));
    }

    /**
     * Forwards the password change response to the wrapped screen.
     */
    @Override
    public void onPasswordChanged(GenericResponse genericResponse)
    {
        view.onPasswordChanged(genericResponse);
    }

    /**
     * Forwards the loaded cashier list to the wrapped screen.
     */
    @Override
    public void showUsers(List users)
    {
        view.showUsers(users);
    }
}
