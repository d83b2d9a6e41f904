/*
 * Forwards event logging, listener registration and user-property writes to the measurement object
 * given at construction, passing each argument straight through and adding a fixed true flag for
 * user properties.
 */
package analytics;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.h_2;

import measurement.EmvData;

public class AnalyticsBridge {

    public interface EventListener extends EmvData { }

    private final h_2 measurement;

    public AnalyticsBridge(h_2 measurement) {
        this.measurement = measurement;
    }

    public void logEvent(String name, String origin, Bundle bundle) {
        measurement.o(name, origin, bundle);
    }

    public void addListener(EventListener listener) {
        measurement.m(listener);
    }

    public void setUserProperty(String origin, String name, Object value) {
        // The fourth argument is fixed at true for every property set through this bridge.
        measurement.q(origin, name, value, true);
    }

}
