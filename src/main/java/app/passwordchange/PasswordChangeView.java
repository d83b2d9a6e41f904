/*
 * Callbacks that ChangePasswordPresenter uses to reach its UI. ChangePasswordFlow implements them
 * and forwards each one to a PasswordChangeScreen.
 */
package app.passwordchange;

import android.content.Context;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.generic.GenericResponse;

public interface PasswordChangeView
{
    Context getContext();
    void hideProgress();
    void showError(String errorText);
    void onPasswordChanged(GenericResponse genericResponse);
    void showUsers(List cashiers);
}
