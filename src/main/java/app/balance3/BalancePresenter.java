/*
 * Supplies startup parameters and a persisted attempt counter to the view, and submits signed
 * transactions over the API. Data is read from the Configuracion reached through the view's
 * context, and the counter lives in SessionStore. store subscribes on an IO thread and handles
 * completion or errors on the main thread, where the view's progress is dismissed and failures are
 * reported.
 */
package app.balance3;

import android.content.Context;

import app.api.ApiClient;
import app.api.ApiService;
import app.ticket.SessionStore;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import mx.com.calvanex.mtcapp.data.model.restrequest.RestRequest;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.DatosMIT;
import mx.com.calvanex.mtcapp.utils.Configuracion;

public class BalancePresenter implements DatosProvider
{
	private ProgressHost view;
	private SessionStore session;
	private Configuracion config;
	private ApiService api;

	public BalancePresenter (ProgressHost view)
	{
		this.view = view;
		// The view's context must be a Configuracion instance, or this cast throws
		// ClassCastException during construction. view is assigned first because getContext reads
		// it.
		this.config = (Configuracion)getContext();
		this.api = ApiClient.getInstance().getService();
		this.session = new SessionStore(getContext());
	}
	
	@Override
	public DatosMIT getDatosMit ()
	{
		// Each startup-data getter walks this chain on every call, so a null at any link throws
		// NullPointerException.
		return config.getStartUpData().getParametros().getDatosMIT();
	}
	
	@Override
	public Datos getDatos ()
	{
		return config.getStartUpData().getParametros().getDatos();
	}

	@Override
	public int getCount ()
	{
		return session.getAttempts();
	}
	
	// Stores the attempt count raised by one
	@Override
	public void clear ()
	{
		session.setAttempts(getCount() + 1);
	}
	
	@Override
	public String getComisionista () 
	{
		return config.getStartUpData().getParametros().getDatos().getComisionista();
	}
	
	@Override
	public String getDetail ()
	{
		// Returns the terminal id, which BalanceView exposes as its folio number.
		return config.getStartUpData().getParametros().getDatos().getIdTerminal();
	}
	
	private static RestRequest unwrapRequest (RestRequest json)
	{
		return json;
	}
	
	@Override
	public void store (String signed, String bearer)
	{
		try 
		{
			// Callers pass the bare token and the Bearer prefix is added here. Exceptions thrown
			// while the call is set up reach the catch below, which shows a different message than
			// onError.
			api.sendMitTransaction(signed, "Bearer " + bearer)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.map(json -> unwrapRequest(json))
			.subscribe(new Observer<RestRequest>() {

				@Override
				public void onComplete()
				{
					// Progress is dismissed on completion and on both failure paths, so no ending
					// of the call leaves it showing.
					view.dismissProgress();
				}
				
				@Override
				public void onSubscribe (Disposable disposable)
				{
					
				}
				
				@Override
				public void onError (Throwable e)
				{
					view.dismissProgress();
					view.showMessage("Ocurrió un error con la transacción");
				}
				
				@Override
				public void onNext (RestRequest request) 
				{
					
				}});
		}
		catch (Exception e)
		{
			view.dismissProgress();
			view.showMessage("Ocurrió un error obteniendo el saldo");
		}
	}
	
	public Context getContext ()
	{
		// Delegates to the view, so under BalanceView this yields the host's application context.
		return this.view.getContext();
	}
}
