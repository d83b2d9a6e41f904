/*
 * Data access for the pin screen: startup data, a stored pin counter, the commission value,
 * favorite lookup, the send request and the pin list.
 */
package account;

import java.util.List;

import app.favorites.FavoriteItem;

import mx.com.calvanex.mtcapp.data.model.startup.Datos;

public interface PinesModel {

    Datos getDatos();
    int getPinCount();
    void incrementPinCount();
    String getComisionista();

    FavoriteItem findFavorite(String referencia, Integer tipo, String operador);

    void requestRestData(String numTransaccion, String clave);

    List getPines();
}
