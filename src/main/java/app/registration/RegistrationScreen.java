/*
 * View contract for registration. It shows errors, field errors by index, the terminal number,
 * login data and the final result, and it supplies the Context.
 */
package app.registration;

import android.content.Context;

import mx.com.calvanex.mtcapp.data.model.generic.GenericResponse;

public interface RegistrationScreen {
    Context getContext();

    void hideLoading();

    void showError(String message);

    void showTerminalNumber(String number);

    void showFieldError(int field, String message);

    void showResult(boolean response, GenericResponse genericResponse);

    void showLoginData();
}
