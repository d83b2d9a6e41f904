/*
 * Startup data reads and the shown flag needed by the credit presenter.
 */
package obvalor;

import mx.com.calvanex.mtcapp.data.model.startup.CreditoPreAprobado;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;

public interface CreditRepository {
    Datos getDatos();
    CreditoPreAprobado getPreApprovedCredit();
    void markShown();
}
