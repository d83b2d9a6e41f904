/*
 * Links the view and data layers: validators and submit run for the view, while hideProgress,
 * showError and showResult carry results back from the submitter.
 */
package app.recommend;

import mx.com.calvanex.mtcapp.data.model.generic.GenericResponse;
import mx.com.calvanex.mtcapp.data.model.recomienda.Recomendado;

/**
 * Capa de presentación.
 */

public interface RecommendPresenter {
    void submit(Recomendado recomendado, String token);

    // Validations
    boolean isValidEmail(String text);
    boolean isNameMissing(String text);
    boolean isMessageMissing(String text);
    boolean isPhoneInvalid(String text);

    // View specific behavior.
    void hideProgress();
    void showError(String text);

    void showResult(GenericResponse res);
}
