package mx.com.calvanex.mtcapp.utils;

import android.app.Application;

import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;

/**
 * The application: holds the startup data in memory for every screen, and the backend settings.
 * The backend address is a setting (system property mtcapp.baseUrl) that defaults to this machine.
 */
public class Configuracion extends Application {

    private static final String APP_ID = "mx.com.calvanex.mtcapp";

    private StartUpData startUpData;

    public StartUpData getStartUpData() {
        return startUpData;
    }

    public void setStartUpData(StartUpData startUpData) {
        this.startUpData = startUpData;
    }

    public String getAppId() {
        return APP_ID;
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** Retrofit base URL, ending in "/"; read here so that an instance Android never attached works. */
    public String getBaseUrl() {
        return System.getProperty("mtcapp.baseUrl", "http://127.0.0.1:8080/");
    }

    public String getChatUrl() {
        return System.getProperty("mtcapp.chatUrl", getBaseUrl() + "chat");
    }
}
