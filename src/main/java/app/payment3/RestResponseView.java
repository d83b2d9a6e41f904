package app.payment3;

import android.content.Context;

import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;

/**
 * View that shows the stored CLABE, hides progress and shows the success or error outcome of a
 * charge response.
 */
public interface RestResponseView {
    Context getContext();

    void showClabe();

    void showCobroSuccess(RestResponse restResponse);

    void showCobroError(RestResponse restResponse);

    void hideProgress();
}
