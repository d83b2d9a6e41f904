/*
 * The login screen's contract: it supplies a context and shows branches, the saved user and
 * errors, and hides progress.
 */
package app.login;

import android.content.Context;

import java.util.List;

public interface LoginView {
	Context getContext();
	void showBranches(List branches);
	void showSavedUser(String user);
	void showError(String errorMessage);
	void hideProgress();
}
