/*
 * The startup screen's contract: it supplies its data and lada list, shows messages and errors,
 * hides progress and stores session key-value pairs.
 */
package app.startup;

import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.ListaLadasMovi;

public interface StartupView {
	Datos getData();
	void showMessage(String message);
	void showError(String error);
	void hideProgress();
	void saveSession(String paramKey, String paramValue);
	ListaLadasMovi getLadaList();
}
