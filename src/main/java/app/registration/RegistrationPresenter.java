/*
 * Presenter contract joining the registration view and interactor. It builds signed requests from
 * user input, holds the login reply and the last server response, and forwards loading, error and
 * result calls to the view.
 */
package app.registration;

import android.content.Context;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.generic.GenericResponse;
import mx.com.calvanex.mtcapp.data.model.login.LoginCadena;

public interface RegistrationPresenter {
    Context getContext();

    void hideLoading();

    void showError(String message);

    void publishResult();

    void startTerminalVerification();

    void confirmLogin();

    boolean validateFields(String email, String id, String password);

    void sendTerminalNumber();

    void registerEstablishment(int establishmentId);

    void setResponse(GenericResponse genericResponse);

    void setLoginCadena(LoginCadena loginCadena);

    String getEncodedKey();

    List getEstablishments();

    void registerUser(String email, String id, String password);
}
