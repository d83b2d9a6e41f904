/*
 * Draw entry parsed by Gson, with id, name, description, image, active folio, identifier and draw
 * type.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.SerializedName;

public class SorteoModel {
    @SerializedName("id")
    private Integer id;
    public Integer getId() { return id; }

    @SerializedName("nombre")
    private String nombre;

    @SerializedName("descripcion")
    private String descripcion;
    public String getDescripcion(){
        return descripcion;
    }

    @SerializedName("imagen")
    private String imagen;
    public  String getImagen(){
        return imagen;
    }

    /**
     * The only mutable field: setFolioActivo lets callers replace the parsed value after loading.
     */
    @SerializedName("folioActivo")
    private String folioActivo;
    public void setFolioActivo(String folioActivo) {
        this.folioActivo = folioActivo;
    }

    @SerializedName("identificador")
    private String identificador;

    /**
     * Boxed Integer, so a missing tipoSorteo stays null rather than 0.
     */
    @SerializedName("tipoSorteo")
    private Integer tipoSorteo;

}
