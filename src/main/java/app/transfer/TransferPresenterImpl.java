/*
 * Sits between the transfer screen and TransferModelImpl. It builds JSON requests from stored
 * startup data, signs them with RequestSigner.signShort and passes them to the model. Model
 * callbacks go to the view unchanged. Amount checks wrap InputValidator and plain double
 * comparison.
 */
package app.transfer;

import android.content.Context;

import app.ticket.InputValidator;
import app.ticket.RequestSigner;

import mx.com.calvanex.mtcapp.data.model.saldo.SaldoResponse;
import mx.com.calvanex.mtcapp.data.model.traspasosaldo.TraspasoResponse;
import mx.com.calvanex.mtcapp.utils.Configuracion;

import org.json.JSONObject;

public class TransferPresenterImpl implements TransferPresenter {

    private TransferView view;
    private Configuracion config;
    private TransferModel model;
    private InputValidator validator;

    /**
     * The view must be set first because the model's constructor and the Configuracion cast both
     * get the context through this.view.
     */
    public TransferPresenterImpl(TransferView view) {
        this.view = view;
        this.model = new TransferModelImpl(this);
        config = (Configuracion) getContext();
        validator = new InputValidator();
    }

    @Override
    public Context getContext() {
        return this.view.getAppContext();
    }

    @Override
    public void hideProgress(){
        this.view.hideProgress();
    }

    @Override
    public void showMessage(String message) {
        this.view.showMessage(message);
    }

    @Override
    public void showBalance(SaldoResponse saldoResponse) {
        this.view.showBalance(saldoResponse);
    }

    public Double getCreditLimit() {
        return model.getCreditLimit();
    }

    public String getChainName(){
        return model.getChainName();
    }

    /**
     * The balance request holds appID, idCadena and idEstablecimiento; an error while building it
     * shows the balance error message.
     */
    public void loadBalance() {
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("appID", config.getAppId());
            parameters.put("idCadena", config.getStartUpData().getParametros().getDatos().getIdCadena());
            parameters.put("idEstablecimiento", config.getStartUpData().getParametros().getDatos().getIdTienda());

            model.fetchBalance(RequestSigner.signShort(parameters.toString()));
        } catch (Exception e) {
            showMessage("Ocurrió un error obteniendo el saldo");
        }
    }

    public int getCounter() {
        return model.getCounter();
    }

    /**
     * The body holds only idCadena and monto; the token goes separately to the model. Example:
     * 150.5 becomes "monto":150.5.
     */
    public void transferAmount(double amount, String token) {
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("idCadena", config.getStartUpData().getParametros().getDatos().getIdCadena());
            parameters.put("monto", amount);

            model.transferBalance(RequestSigner.signShort(parameters.toString()), token);
        } catch (Exception e) {
            showMessage("Ocurrió un error preparando su traspaso");
        }
    }

    public void incrementCounter() {
        model.incrementCounter();
    }

    public boolean isAmountEmpty(String cantidad){
        if( validator.isEmptyText(cantidad) ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when the text is a positive decimal, which the fragment treats as valid.
     */
    public boolean isAmountInvalid(String cantidad){
        if( validator.isPositiveDecimal(cantidad) ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when the amount is at most the balance. It returns false when the amount is
     * larger or when either string fails to parse, including a null saldo. Example: "200" against
     * "150" gives false.
     */
    public boolean isAmountOverBalance(String cantidad, String saldo){
        try {
            Double inputAmount = Double.parseDouble(cantidad);
            Double balance = Double.parseDouble(saldo);

            if( inputAmount <= balance ) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void showTransferResult(TraspasoResponse traspasoResponse) {
        this.view.showTransferResult(traspasoResponse);
    }
}
