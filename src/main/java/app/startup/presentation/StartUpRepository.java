/*
 * Data source behind StartUpPresenter. The void methods start requests whose results come back
 * through presenter callbacks, while the getters and findTerminos answer at once from locally
 * stored startup data.
 */
package app.startup.presentation;

import mx.com.calvanex.mtcapp.data.model.startup.ClasificacionesTienda;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.Sorteos;
import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;
import mx.com.calvanex.mtcapp.data.model.startup.Terminos;

public interface StartUpRepository {

    void acceptTerms(String body, String token);

    Terminos findTerminos(int idCatalogo);

    void loadCiudadByPostalCode(String codigoPostal);

    Datos getDatos();

    StartUpData getStartUpData();

    void loadTiendas();

    ClasificacionesTienda getClasificaciones();

    void saveStartUpData(StartUpData startUpData);

    Sorteos getSorteos();

    void updateEstablishment(String toString, String token);

}
