package app.disposicion;

import android.content.Context;

import mx.com.calvanex.mtcapp.data.model.disposicion.AltaClabeResponse;
import mx.com.calvanex.mtcapp.data.model.disposicion.DisposicionSaldoResponse;
import mx.com.calvanex.mtcapp.data.model.disposicion.EntidadesBanco;
import mx.com.calvanex.mtcapp.data.model.disposicion.ListadoClabesResponse;
import mx.com.calvanex.mtcapp.data.model.saldo.SaldoResponse;

/**
 * Callbacks DisposicionSaldoPresenter drives; DisposicionSaldoFragment implements them. Failed
 * requests arrive as null (or as a -4000 response after a timeout).
 */
public interface DisposicionSaldoView {

    Context getAppContext();

    void mostrarError(String mensaje);

    void dismissProgress();

    void onEntidades(EntidadesBanco entidadesBanco);

    void onSaldo(SaldoResponse saldoResponse);

    void onComision(float costo);

    void onListadoClabes(ListadoClabesResponse listadoClabesResponse);

    void onClabesListado(ListadoClabesResponse listadoClabesResponse);

    void onAltaClabe(AltaClabeResponse altaClabeResponse);

    void onDisposicionResponse(DisposicionSaldoResponse response);
}
