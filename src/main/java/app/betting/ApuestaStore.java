package app.betting;

import mx.com.calvanex.mtcapp.data.model.startup.Apuesteria;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;

/**
 * Access to session state, token and startup models, plus user messaging.
 */
public interface ApuestaStore {
    public void showMessage(String userMessage);

    public void showError(String error);

    public void saveSession(String error, String details);

    public int getSessionStatus();

    public String getToken();

    public Apuesteria getApuesteria();

    public Datos getDatos();
}
