package app.passwordchange;

import android.content.Context;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.generic.GenericResponse;

/**
 * Callbacks invoked by the presenter to update the change password UI.
 */
public interface PasswordChangeScreen
{
    /** Returns a context usable for resources and dialogs. */
    Context getAppContext();

    /** Hides any progress indicator. */
    void hideProgress();

    /** Shows an error message to the user. */
    void showError(String errorText);

    /** Handles the password change response from the server. */
    void onPasswordChanged(GenericResponse genericResponse);

    /** Displays the available cashier options. */
    void showUsers(List cashiers);
}
