package app.betting;

import mx.com.calvanex.mtcapp.data.model.startup.Apuesteria;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;

/**
 * Access to the transaction counter, the comisionista value and startup models, plus the ticket
 * status, sale confirmation and payment requests.
 */
public interface ApuestaStore {
    public void checkTicketStatus(String signedRequest);

    public void confirmSale(String signedRequest);

    public void payBet(String signedRequest, String token);

    public int getTransactionCounter();

    public String getComisionista();

    public Apuesteria getApuesteria();

    public Datos getDatos();
}
