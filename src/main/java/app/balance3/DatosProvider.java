package app.balance3;

import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.DatosMIT;

/**
 * Exposes DatosMIT and Datos startup records, a count, the comisionista value and the detail.
 */
public interface DatosProvider {
    DatosMIT getDatosMit();
    Datos getDatos();
    int getCount();
    void clear();
    String getComisionista();
    String getDetail();
    void store(String message, String detail);
}
