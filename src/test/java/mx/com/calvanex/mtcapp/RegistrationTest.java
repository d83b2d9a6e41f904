package mx.com.calvanex.mtcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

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

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void registeringTheTerminalEndsOnMain() {
        Robolectric.buildActivity(StartupActivity.class).setup();
        Intent toLogin = Backend.next();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        fill(login, "dueno@abarrotesluna.mx", "1001", "Luna2024");
        login.findViewById(R.id.login_btn_ingresar).performClick();
        ListView stores = login.findViewById(R.id.lista_establecimientos_login);
        Backend.until(() -> stores.getAdapter() != null && stores.getAdapter().getCount() == 2);
        stores.performItemClick(stores.getChildAt(0), 0, 0);
        login.findViewById(R.id.login_btn_finalizar).performClick();
        Intent restart = Backend.next();
        assertEquals(StartupActivity.class.getName(), restart.getComponent().getClassName());
        Robolectric.buildActivity(StartupActivity.class, restart).setup();
        Intent main = Backend.next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        TextView balance = home.findViewById(R.id.inicio_txtView_saldo);
        Backend.until(() -> balance.getText().toString().contains("5,000.00"));
    }

    @Test
    public void storePickedAfterNarrowingTheListIsRegistered() {
        Robolectric.buildActivity(StartupActivity.class).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, Backend.next()).setup().get();
        fill(login, "dueno@abarrotesluna.mx", "1001", "Luna2024");
        login.findViewById(R.id.login_btn_ingresar).performClick();
        ListView stores = login.findViewById(R.id.lista_establecimientos_login);
        Backend.until(() -> stores.getAdapter() != null && stores.getAdapter().getCount() == 2);
        stores.performItemClick(null, 1, 1);
        ((EditText) login.findViewById(R.id.login_editText_buscar)).setText("Centro");
        Backend.until(() -> stores.getAdapter().getCount() == 1);
        stores.performItemClick(null, 0, 0);
        login.findViewById(R.id.login_btn_finalizar).performClick();
        Intent restart = Backend.next();
        assertEquals(StartupActivity.class.getName(), restart.getComponent().getClassName());
        Robolectric.buildActivity(StartupActivity.class, restart).setup();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, Backend.next()).setup().get();
        TextView balance = home.findViewById(R.id.inicio_txtView_saldo);
        Backend.until(() -> balance.getText().toString().contains("5,000.00"));
    }

    @Test
    public void wrongPasswordShowsTheScreensError() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, "dueno@abarrotesluna.mx", "1001", "otra");
        login.findViewById(R.id.login_btn_ingresar).performClick();
        Backend.until(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("No se han encontrado datos", message.getText().toString());
    }

    @Test
    public void emptyFieldIsMarked() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, "dueno@abarrotesluna.mx", "", "Luna2024");
        login.findViewById(R.id.login_btn_ingresar).performClick();
        TextInputLayout mtcId = login.findViewById(R.id.login_editLayOut_mtcid);
        assertEquals("El MTCID ingresado es requerido", mtcId.getError().toString());
    }

    @Test
    public void selfRegistrationOpensItsPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_btn_autoregistro).performClick();
        Intent tab = shadowOf(login).getNextStartedActivity();
        assertTrue(tab.getDataString().contains("/autoregistro/user-register/"));
    }

    private static void fill(LoginActivity login, String email, String chain, String password) {
        ((EditText) login.findViewById(R.id.login_editText_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_editText_mtcid)).setText(chain);
        ((EditText) login.findViewById(R.id.login_editText_passw)).setText(password);
    }
}
