/*
 * Sends a signed recommendation payload to the API and reports the outcome to the presenter. The
 * request runs on an IO thread, and its callbacks come back on the Android main thread, where the
 * view can be changed safely. Every path, whether success, null response, stream error or an
 * exception while subscribing, first hides the progress dialog and then shows either the result or
 * an error.
 */
package app.recommend;

import app.api.ApiClient;
import app.api.ApiService;

import mx.com.calvanex.mtcapp.data.model.generic.GenericResponse;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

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
            // The first argument is sent as the request body and the second is prefixed with
            // "Bearer " for the auth header.
            api.sendReferral(token, "Bearer " + token2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(response -> (response))
                    .subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        public void handleResponse(GenericResponse response) {
                            // Finally, render en the view.
                            presenter.hideProgress();
                            if (response != null) {
                                presenter.showResult(response);
                            } else {
                                presenter.showError("Ha ocurrido un error al realizar su transacci\u00f3n.");
                            }
                        }

                        @Override
                        public void onNext(Object value) {
                            // The Observer is raw, so each value arrives as Object and is cast to
                            // GenericResponse here.
                            handleResponse((GenericResponse) value);
                        }

                        @Override
                        public void onError(Throwable e) {
                            presenter.hideProgress();
                            presenter.showError("Ha ocurrido un error al realizar su transacci\u00f3n.");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            // Catches exceptions thrown while the request is built or subscribed, before any
            // callback runs.
            presenter.hideProgress();
            presenter.showError("Ocurri\u00f3 un error al realizar su transacci\u00f3n.");
        }
    }
}
