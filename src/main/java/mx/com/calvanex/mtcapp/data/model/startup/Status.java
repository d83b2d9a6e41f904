package mx.com.calvanex.mtcapp.data.model.startup;

/**
 * The terminal's state in the startup reply: code "1" active, "0" inactive, "-1" not registered.
 */
public class Status {
    private String code;

    public String getCode() {
        return code;
    }
}
