/*
 * Sits between CardBalanceFragment, as PurchaseView, and PurchaseService. Service callbacks pass
 * straight through to the view, while the fragment's requests become a signed purchase request or
 * are answered from startup data. It also turns stored commission percentages into fractions and
 * checks deposit limits: 10 to 10000 for card, 10 to 8000 for QR.
 */
package app.cardbalance;

import android.content.Context;

import app.ticket.InputValidator;
import app.ticket.RequestSigner;

import mx.com.calvanex.mtcapp.data.model.saldotarjeta.SaldoConTarjetaRequest;
import mx.com.calvanex.mtcapp.data.model.saldotarjeta.SaldoConTarjetaResponse;
import mx.com.calvanex.mtcapp.data.model.saldotarjeta.SaldoTarjetaQRResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;

public class PurchasePresenter implements PurchaseCallback {
    private PurchaseView view ;
    private PurchaseService service ;
    private InputValidator helper;

    /**
     * Building the service immediately calls provideContext on the view, so the view must already
     * be attached to a host.
     */
    public PurchasePresenter(PurchaseView view) {
        this.view = view;
        service = new PurchaseService(this);
        helper = new InputValidator();
    }

    // --- Respuestas de API
    @Override
    public void showCardPurchaseResult(SaldoConTarjetaResponse response) {
        view.showCardPurchaseResult(response);
    }

    @Override
    public void showQrPurchaseResult(SaldoTarjetaQRResponse qr) {
        view.showQrPurchaseResult(qr);
    }

    // --- Utilidades
    @Override
    public Context provideContext() {
        return view.provideContext();
    }

    @Override
    public void hideLoading() {
        view.hideLoading();
    }

    @Override
    public void showError(String message) {
        view.showError(message);
    }

    // ----- Funcionalidad
    public void purchase(String amount, String name, String email, String phone ,String deposit, String token, int transactionType) {
        SaldoConTarjetaRequest requestObject = new SaldoConTarjetaRequest();
        requestObject.setMonto(Double.parseDouble(amount));
        requestObject.setEmail(email);
        requestObject.setMontoDeposito(Double.parseDouble(deposit));
        requestObject.setNombre(name);
        requestObject.setTelefono(phone);

        if (transactionType == 1) {
            service.payWithCard(RequestSigner.signShort(requestObject.toJson()), token);
        } else {
            service.payWithQr(RequestSigner.signShort(requestObject.toJson()), token);
        }
    }

    // ----- Getters
    public float getCardCommissionRate() {
        float cardRate = service.getCardCommissionRate();
        if (cardRate > 0) {
            return cardRate / 100;
        } else if(cardRate == 0) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Unlike the card rate, 0 here also becomes -1.
     */
    public float getQrCommissionRate(){
        float qrRate = service.getQrCommissionRate();
        if (qrRate > 0) {
            return qrRate / 100;
        } else {
            return -1;
        }
    }

    public Datos getUserData(){
        return service.getUserData();
    }

    /**
     * Inclusive range 10 to 10000; text that does not parse returns false.
     */
    public boolean isValidCardAmount(String amount) {
        try {
            double depositAmount = Double.parseDouble(amount);
            if (depositAmount >= 10 && depositAmount <= 10000) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Same check with an upper bound of 8000.
     */
    public boolean isValidQrAmount(String amount) {
        try {
            double depositAmount = Double.parseDouble(amount);
            if (depositAmount >= 10 && depositAmount <= 8000) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Empty or non-numeric text returns false, which is why an empty field ends with the
     * minimum-amount error in validateAmount.
     */
    public boolean isAboveMinimumAmount(String amount) {
        try {
            double depositAmount = Double.parseDouble(amount);
            if (depositAmount >= 10) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

}
