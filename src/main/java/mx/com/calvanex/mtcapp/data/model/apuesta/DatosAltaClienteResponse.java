/*
 * Carries economic-activity options and client form field definitions, along with a result code,
 * message, process date and messages. Both list getters return a raw List, so callers cast each
 * element to ListadoActividadEconomica or ListadoCampo. The ListadoCampo entries have the same
 * element type that AltaClienteRequest sends back.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

import java.util.List;

public class DatosAltaClienteResponse {
    @Expose
    private int code;
    @Expose
    private int codigoRespuesta;
    @Expose
    private String mensajeRespuesta;
    @Expose
    private String fechaProceso;
    @Expose
    private List<ListadoActividadEconomica> listadoActividadEconomica;
    @Expose
    private List<ListadoCampo> listadoCampos;
    @Expose
    private Mensajes mensajes;

    public List getListadoActividadEconomica() {
        return listadoActividadEconomica;
    }

    public List getListadoCampos() {
        return listadoCampos;
    }

    public void setCodigoRespuesta(int codigoRespuesta) {
        this.codigoRespuesta = codigoRespuesta;
    }

    public void setMensajeRespuesta(String mensajeRespuesta) {
        this.mensajeRespuesta = mensajeRespuesta;
    }
}
