/*
 * Wraps the creditoPreAprobado block; getCreditoPreAprobado returns null when the input omits it.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.SerializedName;

public class Oportunidades {
    @SerializedName("creditoPreAprobado")
    private CreditoPreAprobado creditoPreAprobado;

    public CreditoPreAprobado getCreditoPreAprobado() {
        return creditoPreAprobado;
    }
}
