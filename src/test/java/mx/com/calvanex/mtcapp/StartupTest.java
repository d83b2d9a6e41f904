package mx.com.calvanex.mtcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.TimeUnit;

import app.ticket.SessionStore;
import mx.com.calvanex.mtcapp.ui.login.LoginActivity;
import mx.com.calvanex.mtcapp.ui.main.MainActivity;
import mx.com.calvanex.mtcapp.ui.startUp.StartupActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void firstRunGoesToRegistration() {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void storedTerminalVerifiesIntoHome() {
        MainActivity home = backend.home();
        TextView balance = home.findViewById(R.id.inicio_txtView_saldo);
        Backend.until(() -> balance.getText().toString().contains("5,000.00"));
    }

    @Test
    public void newerVersionAsksToUpdate() {
        storeTerminal();
        backend.server.data().addProperty("appVersion", "180");
        Robolectric.buildActivity(StartupActivity.class).setup();
        Backend.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(R.id.dialog_update_btn_later).performClick();
        assertEquals(MainActivity.class.getName(), Backend.next().getComponent().getClassName());
    }

    @Test
    public void offlineStartOffersRetry() {
        storeTerminal();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(StartupActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(alert);
        shadowOf(cm).setActiveNetworkInfo(online);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), Backend.next().getComponent().getClassName());
    }

    private void storeTerminal() {
        new SessionStore(RuntimeEnvironment.getApplication()).saveTerminalNumber("1700000000000");
        backend.server.bindTerminal("1700000000000", "11");
    }
}
