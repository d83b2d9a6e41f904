/*
 * Collects six free-text client attributes through setters only, for embedding in
 * AltaClienteRequest. Its fields carry no @Expose, and any setter never called leaves its field
 * null.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

public class AuxDatosCliente {
    private String actividadEconomica;
    private String ciudad;
    private String estado;
    private String municipio;
    private String pais;
    private String sexo;

    public void setActividadEconomica(String actividadEconomica) {
        this.actividadEconomica = actividadEconomica;
    }

    public void setCiudad(String ciudad) {
        this.ciudad = ciudad;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public void setMunicipio(String municipio) {
        this.municipio = municipio;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public void setSexo(String sexo) {
        this.sexo = sexo;
    }
}
