/*
 * Screen callbacks that the presenter drives after a recommendation is submitted.
 */
package app.recommend;

import mx.com.calvanex.mtcapp.data.model.generic.GenericResponse;

public interface RecommendView {

    void hideProgress();

    void showResult(GenericResponse res);

    void showError(String s);
}
