/*
 * Holds one notice as Gson reads it from JSON: a title, a message, and a name, email and phone.
 * Gson fills the fields by reflection, so the class needs no setters. The getters are read-only.
 */
package mx.com.calvanex.mtcapp.data.model.notificaciones;

import com.google.gson.annotations.Expose;

public class Aviso {

    @Expose
    private String email;
    @Expose
    private Long id;
    @Expose
    private String mensaje;
    @Expose
    private String nombre;
    @Expose
    private String telefono;
    @Expose
    private String titulo;

    public String getEmail() {
        return email;
    }

    public String getMensaje() {
        return mensaje;
    }

    public String getNombre() {
        return nombre;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getTitulo() {
        return titulo;
    }
}
