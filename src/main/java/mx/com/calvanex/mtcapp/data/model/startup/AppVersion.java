/*
 * Carries a single version string that can only be read; nothing in this class sets it.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

public class AppVersion {
    private String version;

    public String getVersion() {
        return version;
    }
}
