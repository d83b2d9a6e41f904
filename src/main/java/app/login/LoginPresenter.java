/*
 * Sits between LoginView and LoginInteractor. It forwards the view's requests to the interactor
 * and relays its results back to the view: branches, errors, the saved user and progress. A login
 * puts the app id, terminal, cashier id and password into a JSON object. It then signs that text
 * with RequestSigner.signShort and hands the result to the interactor.
 */
package app.login;

import android.content.Context;

import app.ticket.RequestSigner;
import app.ticket.InputValidator;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.startup.Cajero;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter {
	private LoginView        view;
	private LoginInteractor  interactor;
	private InputValidator   validator;
	private String           savedUser = "";

	public LoginPresenter(LoginView view) {
		this.view = view;
		interactor = new LoginInteractor(this);
		validator = new InputValidator();
	}

	public Context getContext(){
		return view.getContext();
	}

	public void hideProgress(){
		view.hideProgress();
	}

	public boolean isCashierValid(Cajero cajero){
		return cajero != null;
	}

	public boolean isNotEmpty(String field){
		return !validator.isEmptyText(field);
	}

	/**
	 * cajero must not be null (isCashierValid checks this); a null cashier throws before any
	 * request is made.
	 */
	public void login(Cajero cajero, String password){
		String app = interactor.getAppId();
		String terminal = interactor.getTerminal();

		JSONObject requestJson = new JSONObject();

		try {
			requestJson.put("appID", app);
			requestJson.put("terminal", terminal);
			requestJson.put("cajero", cajero.getId());
			requestJson.put("password", password);

			interactor.login(RequestSigner.signShort(requestJson.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void loadBranches() {
		interactor.fetchBranches();
	}

	public void showBranches(List branches){
		view.showBranches(branches);
	}

	public void showError(String error){
		view.showError(error);
	}

	public void saveUser(String user){
		// An empty token is stored and shown as "" rather than passed through.
		savedUser = (validator.isEmptyText(user)) ? "" : user;
		view.showSavedUser(savedUser);
	}
}
