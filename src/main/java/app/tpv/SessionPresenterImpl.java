/*
 * Sits between a SessionView and a TpvPaymentRepository that it builds with itself as the
 * callback. Repository callbacks go straight to the view, and session getters and setters go
 * straight to the store. It adds input helpers that normalize codes, build dash-joined references
 * from the stored Datos and check amount strings. It also has a delayed submit that signs the
 * request JSON and hands it to the store after six seconds.
 */
package app.tpv;

import android.content.Context;
import android.os.CountDownTimer;

import app.ticket.InputValidator;
import app.ticket.RequestSigner;

import mx.com.calvanex.mtcapp.data.model.restrequest.RestRequest;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;

public class SessionPresenterImpl implements SessionPresenter {

    private SessionView view;
    private SessionDataSource store;
    private InputValidator validator;

    public SessionPresenterImpl(SessionView view) {
        this.view = view;
        // Passing this lets the repository reach the view through the SessionPresenter callbacks.
        this.store = new TpvPaymentRepository(this);
        this.validator = new InputValidator();
    }

    @Override
    public void sendRequest(RestRequest restRequest) {
        view.sendRequest(restRequest);
    }

    @Override
    public Context getAppContext() {
        return view.getAppContext();
    }

    @Override
    public void hideProgress() {
        view.hideProgress();
    }

    @Override
    public void showMessage(String message) {
        view.showMessage(message);
    }

    /**
     * Removes every non-digit and left-pads with zeros to at least six characters, keeping longer
     * codes whole: "12-3" becomes "000123" and "abc" becomes "000000". Null or empty input returns
     * an empty string.
     */
    public String normalizeCode(String rawCode) {
        try {
            if (rawCode != null && rawCode.length() > 0) {
                String digits = rawCode.replaceAll("[^0-9]", "");
                StringBuilder sb = new StringBuilder(digits);
                while (sb.length() < 6) {
                    sb.insert(0, '0');
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // ignore
        }
        return "";
    }

    /**
     * Any exception from the store becomes an empty string, while the other getters let exceptions
     * through.
     */
    public String getAccessToken() {
        try {
            return store.getAccessToken();
        } catch (Exception e) {
            return "";
        }
    }

    public String getComisionista() {
        return store.getComisionista();
    }

    public Datos getDatos() {
        return store.getDatos();
    }

    /**
     * Joins the cadena, tienda and terminal ids from the stored Datos with the two arguments using
     * dashes, so ids 1, 2, 3 with "4" and "5" give "1-2-3-4-5". A null Datos throws inside the try
     * and yields an empty string, and a null argument is appended as "null".
     */
    public String buildReference(String idTienda, String idCajero) {
        try {
            Datos datos = getDatos();
            StringBuilder result = new StringBuilder();
            result.append(datos.getIdCadena()).append("-");
            result.append(datos.getIdTienda()).append("-");
            result.append(datos.getIdTerminal()).append("-");
            result.append(idTienda).append("-");
            result.append(idCajero);
            return result.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public int getAttempts() {
        return store.getAttempts();
    }

    public void scheduleSubmit(final RestRequest request, String referenceKey) {
        // An empty or null referenceKey falls back to the store's default code, which is resolved
        // now rather than when the timer fires.
        final String key = (referenceKey == null || referenceKey.isEmpty()) ? store.getDefaultCode() : referenceKey;
        // submits the signed request once the 6-second timer finishes
        new CountDownTimer(6000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                // request.toJson() is called only when the timer finishes, so any changes made to
                // the request during the six seconds are in the signed body.
                store.submitCode(RequestSigner.signShort(request.toJson()), key);
            }
        }.start();
    }

    public String getSessionCode() {
        return store.getSessionCode();
    }

    public String getPhone() {
        return store.getPhone();
    }

    public void setUserName(String name) {
        store.setUserName(name);
    }

    public void setSessionCode(String code) {
        store.setSessionCode(code);
    }

    public void setAccessToken(String token) {
        store.setAccessToken(token);
    }

    public void clear() {
        store.clear();
    }

    /**
     * Exact, case-sensitive comparison; a null argument throws NullPointerException.
     */
    public boolean equalsText(String first, String second) {
        return first.compareTo(second) == 0;
    }

    /**
     * Text that cannot be parsed returns false instead of throwing; "0" and "-5" give false, and
     * "0.01" gives true.
     */
    public boolean isPositiveAmount(String value) {
        try {
            return !validator.isEmptyText(value) && Double.parseDouble(value) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Accepts amounts above 0 up to and including 10000, so "10000" is true, while "10000.01", "0"
     * and text that cannot be parsed are false.
     */
    public boolean isAmountInRange(String value) {
        try {
            if (!validator.isEmptyText(value)) {
                double amount = Double.parseDouble(value);
                return amount > 0 && amount <= 10000.0;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isBlank(String value) {
        return validator.isEmptyText(value);
    }
}
