/*
 * The virtual store screen's contract. Through it a caller shows ladas, the catalog and its items,
 * a city, purchase results and alerts, hides progress, and gets the application context.
 */
package app.startup;

import android.content.Context;

import java.util.ArrayList;

import mx.com.calvanex.mtcapp.data.model.startup.ListaLadasMovi;
import mx.com.calvanex.mtcapp.data.model.tiendavirtual.CatalogoTiendaVirtual;
import mx.com.calvanex.mtcapp.data.model.tiendavirtual.Ciudad;
import mx.com.calvanex.mtcapp.data.model.tiendavirtual.TiendaVirtualCompraResponse;

public interface VirtualStoreView{
	void hideProgress();
	void showLadas(ListaLadasMovi ladas);
	void showCatalog(CatalogoTiendaVirtual catalog);
	void showItems(ArrayList catalogItems);
	void showCity(Ciudad ciudad);
	void showPurchaseResult(TiendaVirtualCompraResponse response);
	void showAlert(String mensaje);
	Context getAppContext();
}
