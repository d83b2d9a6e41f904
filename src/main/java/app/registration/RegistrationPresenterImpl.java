/*
 * Builds and signs the JSON bodies for the registration flow and relays interactor outcomes to the
 * RegistrationScreen. Login data arrives through setLoginCadena and the last server reply through
 * setResponse. publishResult and getEstablishments read that held state, so they depend on those
 * setters having run first. Each body is signed with RequestSigner.signShort before the interactor
 * sends it. Terminal verification also creates the random key pair needed to decrypt the reply.
 */
package app.registration;

import android.content.Context;

import app.ticket.InputValidator;
import app.ticket.RequestSigner;

import java.util.List;
import java.util.UUID;

import mx.com.calvanex.mtcapp.data.model.generic.GenericResponse;
import mx.com.calvanex.mtcapp.data.model.login.LoginCadena;
import mx.com.calvanex.mtcapp.data.model.secure.CryptoKeyIv;
import mx.com.calvanex.mtcapp.utils.Configuracion;

import org.json.JSONObject;

public class RegistrationPresenterImpl implements RegistrationPresenter {

    private RegistrationScreen view;
    private RegistrationInteractor interactor;
    private GenericResponse response;
    /**
     * Stays null until a successful credential check calls setLoginCadena; getEstablishments
     * dereferences it.
     */
    private LoginCadena loginCadena = null;
    private RequestSigner encoder;
    private Configuracion config;
    private InputValidator validator = new InputValidator();


    /**
     * The view must be set before getContext is used. The interactor is built last because its
     * constructor calls back into getContext.
     */
    public RegistrationPresenterImpl(RegistrationScreen view) {
        this.view = view;
        encoder = new RequestSigner();
        config = (Configuracion) getContext();
        interactor = new RegistrationInteractorImpl(this);
    }


    @Override
    public void setLoginCadena(LoginCadena loginCadena) {
        this.loginCadena = loginCadena;
        view.showLoginData();
    }


    @Override
    public void registerUser(String email, String number, String password) {
        // Field names are sent as written; for example, number goes out under idCadena and
        // password under clave.
        JSONObject body = new JSONObject();
        try {
            body.put("appID", config.getAppId());
            body.put("email", email);
            body.put("idCadena", number);
            body.put("clave", password);
            String encoded = RequestSigner.signShort(body.toString());
            interactor.verifyCredentials(encoded);
        } catch (Exception e) {
            view.showError("Ocurrió un error al comprobar sus datos");
        }
    }

    @Override
    public String getEncodedKey() {
        // For example, number 42 and version name X produce the signed text "42-5-X".
        return RequestSigner.signShort(interactor.getNumber() + "-5-" + interactor.getVersion());
    }

    @Override
    public List getEstablishments() {
        // Assumes setLoginCadena has run; the list comes from the stores in the login reply.
        return loginCadena.getResponse().getTiendas().getTienda();
    }

    @Override
    public void setResponse(GenericResponse response) {
        this.response = response;
    }


    @Override
    public Context getContext() {
        return view.getContext();
    }

    @Override
    public void showError(String message) {
        view.showError(message);
    }

    @Override
    public void hideLoading() {
        view.hideLoading();
    }

    @Override
    public void publishResult() {
        boolean success = false;
        // Success needs a held response with code 0 and exito true. With no response held, the
        // view gets showResult(false, null).
        if (response != null && response.getCodigorespuesta() == 0 && response.getExito()) {
            success = true;
        }
        view.showResult(success, response);
    }

    @Override
    public void startTerminalVerification() {
        // Two random UUID strings act as key and IV. The server receives them joined by "|" in
        // Secret, and the interactor keeps them to derive the reply key.
        CryptoKeyIv keys = new CryptoKeyIv(String.valueOf(UUID.randomUUID()), String.valueOf(UUID.randomUUID()));
        try {
            JSONObject body = new JSONObject();
            body.put("AppId", interactor.getAppId());
            body.put("Numero", interactor.getNumber());
            body.put("Version", interactor.getVersion());
            body.put("Secret", keys.getKey() + "|" + keys.getIv());
            String encoded = encoder.signShort(body.toString());
            interactor.verifyTerminal(encoded, keys);
        } catch (Exception e) {
            // If the body cannot be built, the request is still sent, with an empty string and the
            // same keys.
            interactor.verifyTerminal("", keys);
        }
    }

    @Override
    public void confirmLogin() {
        interactor.setLoggedIn();
    }

    @Override
    public boolean validateFields(String email, String idCadena, String pass) {
        // Every check runs even after an earlier failure, so all empty or invalid fields are
        // flagged at once. Field 1 is the email, 2 the MTCID and 3 the password.
        boolean correct = true;
        if (validator.isEmptyText(email)) {
            view.showFieldError(1, "El campo email es requerido");
            correct = false;
        }
        if (validator.isEmptyText(idCadena)) {
            view.showFieldError(2, "El MTCID ingresado es requerido");
            correct = false;
        } else {
            if (!validator.isPositiveInteger(idCadena)) {
                view.showFieldError(2, "El MTCID ingresado no es válido");
                correct = false;
            }
        }
        if (validator.isEmptyText(pass)) {
            view.showFieldError(3, "La contraseña es requerida");
            correct = false;
        }
        return correct;
    }


    @Override
    public void sendTerminalNumber() {
        view.showTerminalNumber(interactor.getNumber());
    }

    @Override
    public void registerEstablishment(int establishmentId) {
        JSONObject obj = new JSONObject();
        // Read from SessionStore, where verifyCredentials saved the cashier id from the login
        // reply.
        int idUsuario = interactor.getUserId();
        try {
            obj.put("appID", config.getAppId());
            obj.put("idEstablecimiento", establishmentId);
            obj.put("numero", interactor.getNumber());
            obj.put("appMovil", "0");
            obj.put("tipoUsuario", "3");
            obj.put("idUsuario", idUsuario);
            obj.put("idTipoTerminal", 5);
            obj.put("version", config.getVersionName());
            interactor.registerEstablishment(encoder.signShort(obj.toString()));
        } catch (Exception e) {
            view.showError("Ocurrió un error al comprobar sus datos");
        }
    }
}
