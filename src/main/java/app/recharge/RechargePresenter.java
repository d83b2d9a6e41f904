/*
 * Signs a recharge request and hands it to an EsimRepositoryImpl built with this presenter as its
 * callback. The repository reaches back through getContext, hideLoading and showResult2, and each
 * of these is forwarded to the EsimView host. Saved data, the attempt counter and the cashier list
 * are read from the repository, and the cashier list is shown on the host.
 */
package app.recharge;

import android.content.Context;

import java.util.regex.Pattern;

import app.ticket.RequestSigner;
import mx.com.calvanex.mtcapp.data.model.restrequest.RestRequest;
import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;

/**
 * Acts in two directions: it calls dataSource for work, and it receives dataSource's callbacks as
 * the EsimRepositoryCallback.
 */
public class RechargePresenter implements EsimRepositoryCallback {

    EsimView host;
    EsimRepository dataSource;

    public RechargePresenter(EsimView host){

        this.host = host;
        dataSource = new EsimRepositoryImpl(this);
    }

    @Override
    public Context getContext() {
        return host.getAppContext();
    }

    @Override
    public void hideLoading() {
        host.ocultarProgreso();
    }

    public void sendRecharge(RestRequest restRequest, String token){

        // The request is serialised to JSON and signed before sending, so the repository only ever
        // receives the signed string and the token.
        String jwtCompra = RequestSigner.signShort(restRequest.toJson());

        dataSource.enviarCompra(jwtCompra, token);
    }

    public Datos getUserData(){
        return dataSource.getDatos();
    }
    public void showSavedData(){

        host.mostrarCompanias(dataSource.getCajeros());

    }

    public boolean isValidEmail(String email){
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        return pattern.matcher(email).find();
    }

    public int getAttemptCount(){
       return dataSource.getConsecutivo();
    }

    public void incrementAttemptCount(){
        dataSource.incrementarConsecutivo();
    }

    @Override
    public void showResult2(RestResponse restResponse) {
        host.mostrarResultado(restResponse);
    }

}
