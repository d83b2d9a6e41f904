/*
 * Screen callbacks: fill the list, deliver a request's response, stop progress and supply the
 * application Context.
 */
package account;

import android.content.Context;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;

public interface PinesListView {

    void showList(List lista);

    void showResponse(RestResponse response);

    void hideProgress();

    Context getAppContext();
}
