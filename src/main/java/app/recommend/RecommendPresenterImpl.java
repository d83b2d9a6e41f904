/*
 * Validates the form fields and, for submit, turns the Recomendado into JSON, passes it through
 * RequestSigner.signShort and hands the result to the submitter. The submitter reports back
 * through the three view methods, which this class forwards unchanged to the view.
 */
package app.recommend;

import app.ticket.InputValidator;
import app.ticket.RequestSigner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mx.com.calvanex.mtcapp.data.model.generic.GenericResponse;
import mx.com.calvanex.mtcapp.data.model.recomienda.Recomendado;

public class RecommendPresenterImpl implements RecommendPresenter {
    private final RecommendView view;
    private final RecommendSubmitter submitter;
    private final InputValidator validator = new InputValidator();

    public RecommendPresenterImpl(final RecommendView view) {
        super();
        this.view = view;
        this.submitter = new RecommendSubmitterImpl(this);
    }

    @Override
    public void hideProgress() {
        view.hideProgress();
    }

    @Override
    public void showError(String msg) {
        view.showError(msg);
    }

    @Override
    public void showResult(GenericResponse res) {
        view.showResult(res);
    }

    @Override
    public boolean isValidEmail(String email) {
        String regex = "^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pat = Pattern.compile(regex);

        Matcher mat = pat.matcher(email);

        return mat.find();
    }

    @Override
    public boolean isNameMissing(String text) {
        return validator.isEmptyText(text);
    }

    @Override
    public boolean isMessageMissing(String text) {
        return validator.isEmptyText(text);
    }

    @Override
    public boolean isPhoneInvalid(String text) {
        // Only the length is checked, so ten characters of any kind pass.
        return validator.isEmptyText(text) || text.length() < 10;
    }

    @Override
    public void submit(Recomendado recomendado, String token) {
        String payload = RequestSigner.signShort(recomendado.toJson());

        submitter.submit(payload, token);
    }

}
