/*
 * Mutable bean carrying the data for registering a CLABE: bank code and name, account type,
 * cashier id, the CLABE string, and two file and extension string pairs. Every field carries
 * @Expose, so a Gson instance set to skip unannotated fields still writes all of them.
 */
package mx.com.calvanex.mtcapp.data.model.disposicion;

import com.google.gson.annotations.Expose;

public class AltaClabeRequest {

    /**
     * The int fields banco, idCajero and tipoCuenta default to 0 when never set, so an unset value
     * is sent as 0 rather than left out.
     */
    @Expose
    private int banco;
    @Expose
    private String clabe;
    @Expose
    private String ext1;
    @Expose
    private String ext2;
    /**
     * The pairs file1 with ext1 and file2 with ext2 are set independently; nothing here checks
     * that both halves of a pair are present.
     */
    @Expose
    private String file1;
    @Expose
    private String file2;
    @Expose
    private int idCajero;
    @Expose
    private String nombreBanco;
    @Expose
    private int tipoCuenta;

    public int getBanco() {
        return banco;
    }

    public String getClabe() {
        return clabe;
    }

    public String getExt1() {
        return ext1;
    }

    public String getExt2() {
        return ext2;
    }

    public String getFile1() {
        return file1;
    }

    public String getFile2() {
        return file2;
    }

    public int getIdCajero() {
        return idCajero;
    }

    public String getNombreBanco() {
        return nombreBanco;
    }

    public int getTipoCuenta() {
        return tipoCuenta;
    }

    public void setBanco(int banco) {
        this.banco = banco;
    }

    public void setClabe(String clabe) {
        this.clabe = clabe;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public void setFile1(String file1) {
        this.file1 = file1;
    }

    public void setFile2(String file2) {
        this.file2 = file2;
    }

    public void setIdCajero(int idCajero) {
        this.idCajero = idCajero;
    }

    public void setNombreBanco(String nombreBanco) {
        this.nombreBanco = nombreBanco;
    }

    public void setTipoCuenta(int tipoCuenta) {
        this.tipoCuenta = tipoCuenta;
    }
}
