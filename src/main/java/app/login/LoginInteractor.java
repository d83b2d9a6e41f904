/*
 * Does the data work behind the login screen. It reads the app id, the terminal id and the cashier
 * list from the application's Configuracion, and sends a signed token request through ApiService.
 * The request runs on the io scheduler, and its result comes back on the Android main thread. Each
 * reply hides the progress indicator, then either shows an error or passes the access token to
 * saveUser. The constructor asks the presenter for its context, so the presenter's view must
 * already be set when the interactor is built.
 */
package app.login;

import android.content.Context;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import app.api.ApiClient;
import app.api.ApiService;

import mx.com.calvanex.mtcapp.data.model.auth.AuthToken;
import mx.com.calvanex.mtcapp.utils.Configuracion;

public class LoginInteractor {
	private LoginPresenter presenter;
	private ApiService     authService;
	private Configuracion  configuration;

	public LoginInteractor(LoginPresenter presenter) {
		this.presenter = presenter;
		// The context handed out by the view is the application's Configuracion.
		configuration = (Configuracion) getContext();

		// The service comes from the shared ApiClient instance, not one built per interactor.
		authService = ApiClient.getInstance().getService();
	}

	public String getAppId(){
		return configuration.getAppId();
	}

	public void login(String signedData){
		try{
			authService.requestToken(signedData)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.map((data)->{
						// The cast fails, and so routes to onError, if the service emits anything
						// other than an AuthToken.
						return (AuthToken)data;
					})
					.subscribe(new Observer() {
						@Override
						public void onError(Throwable error) {
							presenter.hideProgress();
							presenter.showError("Ha ocurrido un error comprobando sus datos.");
						}

						@Override
						public void onComplete() {
							presenter.hideProgress();
						}

						@Override
						public void onSubscribe(Disposable disposable) {
						}

						@Override
						public void onNext(Object value) {
							AuthToken token = (AuthToken)value;
							presenter.hideProgress();
							// A nonzero response code is a rejection: the server's message is
							// shown and no user is saved. Only code 0 passes the access token on.
							if(token.getCodigoRespuesta() != 0){
								presenter.showError(token.getMensajeRespuesta());
							}else{
								presenter.saveUser(token.getAccessToken());;
							}
						}
					});
		}catch(Exception e){
			// Catches exceptions thrown while the chain is built or subscribed. Failures of the
			// request itself arrive in onError instead.
			presenter.hideProgress();
			presenter.showError("Ha ocurrido un error comprobando sus datos.");
		}
	}

	public void fetchBranches(){
		// A null at any level of this getter chain ends in a NullPointerException.
		presenter.showBranches(configuration.getStartUpData().getParametros().getCajeros().getCajero());
	}

	public String getTerminal(){
		return configuration
				.getStartUpData()
				.getParametros()
				.getDatos()
				.getIdTerminal();
	}

	public Context getContext(){
		return presenter.getContext();
	}
}
