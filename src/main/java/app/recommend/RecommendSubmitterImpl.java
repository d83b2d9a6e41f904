package app.recommend;

import app.api.ApiClient;
import app.api.ApiService;

import mx.com.calvanex.mtcapp.data.model.generic.GenericResponse;

/**
 * Sends the signed recommendation and reports back through the presenter.
 */
public class RecommendSubmitterImpl implements RecommendSubmitter {
    private final RecommendPresenter presenter;
    private final ApiService api;

    RecommendSubmitterImpl(final RecommendPresenter presenter) {
        super();
        this.presenter = presenter;
        api = ApiClient.getInstance().getService();
    }

    @Override
    public void submit(String token, String token2) {
        try {
            // The login token is sent in the standard Bearer authorization form, e.g. "Bearer
            // abc123".
            api.sendReferral(token, "Bearer " + token2)
                    .j(ta.a_2.a())
                    .e(fa.a_2.a())
                    .d(response -> (response))
                    .a(new da.g_2() {
                        @Override
                        public void b(ga.b_2 disposable) {
                        }

                        public void handleResponse(GenericResponse response) {
                            // Finally, render en the view.
                            presenter.hideProgress();
                            // A null response is shown as a generic error, not passed on as a
                            // result.
                            if (response != null) {
                                presenter.showResult(response);
                            } else {
                                presenter.showError("Ha ocurrido un error al realizar su transacci\u00f3n.");
                            }
                        }

                        @Override
                        public void e(Object value) {
                            handleResponse((GenericResponse) value);
                        }

                        @Override
                        public void c(Throwable e) {
                            // Progress is hidden on every outcome here (success, error or thrown
                            // exception) so the non-cancelable dialog closes.
                            presenter.hideProgress();
                            presenter.showError("Ha ocurrido un error al realizar su transacci\u00f3n.");
                        }

                        @Override
                        public void a() {

                        }
                    });
        } catch (Exception e) {
            // Failures thrown while setting up the call end the same way as callback errors:
            // dialog hidden, message shown.
            presenter.hideProgress();
            presenter.showError("Ocurri\u00f3 un error al realizar su transacci\u00f3n.");
        }
    }
}
