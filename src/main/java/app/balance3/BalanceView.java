/*
 * Sits between an AlertHost and a BalancePresenter that it creates with itself as the view.
 * Progress and message calls go to the host, while data, signing and counter calls go to the
 * presenter. It also offers two string checks for input fields.
 */
package app.balance3;

import android.content.Context;

import app.ticket.InputValidator;
import app.ticket.RequestSigner;

import mx.com.calvanex.mtcapp.data.model.restrequest.RestRequest;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.DatosMIT;

public class BalanceView implements ProgressHost
{
	private AlertHost host;
	private DatosProvider presenter;
	private InputValidator helper;
	
	public BalanceView (AlertHost host)
	{
		this.host = host;
		this.presenter = new BalancePresenter(this);
		this.helper = new InputValidator();
	}
	
	@Override
	public Context getContext ()
	{
		return host.getAppContext();
	}

	@Override
	public void dismissProgress ()
	{
		host.dismissProgress();
	}

	@Override
	public void showMessage (String message)
	{
		host.showMessage(message);
	}

	public String getComisionista ()
	{
		return presenter.getComisionista();
	}
	
	public DatosMIT getDatosMit ()
	{
		return presenter.getDatosMit();
	}
	
	public Datos getDatos ()
	{
		return presenter.getDatos();
	}
	
	public String getFolioNumber ()
	{
		return presenter.getDetail();
	}
	
	public int getReferenceCount ()
	{
		return presenter.getCount();
	}
	
	public void sendReference (RestRequest json, String bearer)
	{
		// Signs the JSON form of the request and passes the bearer token on bare, because the
		// presenter adds the Bearer prefix.
		presenter.store(RequestSigner.signShort(json.toJson()), bearer);
	}
	
	public void incrementReferenceCount ()
	{
		// clear reads the stored count and saves it plus one, so a count of 2 becomes 3.
		presenter.clear();
	}
	
	public boolean fieldsMatch (String oldPass, String newPass)
	{
		// compareTo returns 0 only for identical character sequences, so "abc" against "abd" gives
		// -1 and false. A null oldPass throws NullPointerException.
		return oldPass.compareTo(newPass) == 0;
	}
	
	public boolean isFieldEmpty (String text)
	{
		if (helper.isEmptyText(text))
			return true;
		return false;
	}
}
