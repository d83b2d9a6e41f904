package app.bean;

/**
 * Información adicional del lector que acompaña una lectura de tarjeta; los lectores actuales
 * no la envían.
 */
public class CardReaderInfo {
}
