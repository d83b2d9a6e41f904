package mx.com.calvanex.mtcapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.reader.adapter.AudioJackReader;
import app.ticket.SessionStore;
import mx.com.calvanex.mtcapp.ui.main.MainActivity;
import mx.com.calvanex.mtcapp.ui.startUp.StartupActivity;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

/** Runs the backend stand-in on a loopback port for one test and points the app at it. */
public class Backend extends ExternalResource {

    public BackendServer server;

    @Override
    protected void before() throws Throwable {
        server = new BackendServer();
        System.setProperty("mtcapp.baseUrl", server.start());
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Starts the app with the seeded store's terminal registered and returns Main showing Home. */
    public MainActivity home() {
        new SessionStore(RuntimeEnvironment.getApplication()).saveTerminalNumber("1700000000000");
        server.bindTerminal("1700000000000", "11");
        Robolectric.buildActivity(StartupActivity.class).setup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next()).setup().get();
        until(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        return main;
    }

    /** Plugs the card reader into the phone's audio jack: Robolectric's audio track and record. */
    public static void plugIn(AudioJackReader reader) {
        ShadowAudioTrack.addAudioDataListener(reader::onAudioDataWritten);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                return reader.readInByteArray(buffer, offset, size, blocking);
            }
        });
        reader.plugIn(RuntimeEnvironment.getApplication());
    }

    /** Logs a cashier in through the open cashier-login dialog (seeded cashier at the given position). */
    public static void loginCashier(FragmentActivity activity, int position, String password) {
        until(() -> find(activity.getSupportFragmentManager(), "LoginDialog") != null);
        View dialog = find(activity.getSupportFragmentManager(), "LoginDialog").requireView();
        ((Spinner) dialog.findViewById(R.id.login_cajero_spinner)).setSelection(position);
        ((EditText) dialog.findViewById(R.id.login_cajero_password)).setText(password);
        dialog.findViewById(R.id.login_cajero_btn_aceptar).performClick();
    }

    private static Fragment find(FragmentManager manager, String tag) {
        Fragment found = manager.findFragmentByTag(tag);
        for (Fragment f : manager.getFragments()) {
            if (found == null && f.isAdded()) found = find(f.getChildFragmentManager(), tag);
        }
        return found;
    }

    /** Waits for the next activity the app starts. */
    public static Intent next() {
        Intent[] found = new Intent[1];
        until(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return found[0];
    }

    /** Runs the main looper until the condition holds: the app's calls answer on background threads. */
    public static void until(BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }
}
