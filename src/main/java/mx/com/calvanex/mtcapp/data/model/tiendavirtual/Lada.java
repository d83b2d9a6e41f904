/*
 * Holds two private int fields, Id and Lada, with no accessors or other methods.
 */
package mx.com.calvanex.mtcapp.data.model.tiendavirtual;

public class Lada {

    private int Id;

    private int Lada;
}
