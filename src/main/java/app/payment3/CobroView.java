/*
 * Callbacks a charge screen implements: application context, provider list, charge error and
 * response display, progress hiding and CLABE display.
 */
package app.payment3;

import android.content.Context;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;

public interface CobroView {
    Context getAppContext();

    void showProveedores(List providers);

    void showCobroError(RestResponse response);

    void showCobroResponse(RestResponse response);

    void hideProgress();

    void showClabe(String clabe);
}
