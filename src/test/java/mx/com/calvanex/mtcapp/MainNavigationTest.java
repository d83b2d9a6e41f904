package mx.com.calvanex.mtcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import account2.AccountFragment;
import app.balance2.HomeFragment;
import app.ticket.SessionStore;
import app.balance3.TpvFragment;
import app.contract.QrPaymentFragment;
import app.deposit.DepositosFragment;
import app.disposicion.DisposicionSaldoFragment;
import app.passwordchange.ChangePasswordFragment;
import app.recommend.RecommendFragment;
import app.startup.TiendaVirtualFragment;
import app.tpv.TpvPaymentFragment;
import app.transfer.TransferFragment;
import app.ui.operations.OperationsFragment;
import mx.com.calvanex.mtcapp.ui.main.BottomNavigationSheet;
import mx.com.calvanex.mtcapp.ui.main.MainActivity;
import mx.com.calvanex.mtcapp.utils.MyFirebaseMessagingService;
import notifications.NotificationsFragment;
import report.ReportFragment;
import terms.TermsDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainNavigationTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void bottomBarAndMoreSheetOpenTheirScreens() {
        MainActivity main = backend.home();
        BottomNavigationView bar = main.findViewById(R.id.bottom_navigation);
        bar.setSelectedItemId(R.id.bottom_toolbar_deposito);
        shows(main, DepositosFragment.class);
        bar.setSelectedItemId(R.id.bottom_toolbar_recomienda);
        shows(main, RecommendFragment.class);
        bar.setSelectedItemId(R.id.bottom_toolbar_reportes);
        shows(main, ReportFragment.class);
        bar.setSelectedItemId(R.id.bottom_toolbar_home);
        shows(main, HomeFragment.class);
        sheet(main, R.id.bottom_toolbar_tienda_virtual);
        shows(main, TiendaVirtualFragment.class);
        sheet(main, R.id.bottom_toolbar_passw);
        shows(main, ChangePasswordFragment.class);
        sheet(main, R.id.bottom_toolbar_traspaso);
        shows(main, TransferFragment.class);
        sheet(main, R.id.bottom_toolbar_portal_web);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        // Credit payment is offered to group 40 only; the seeded store is group 1.
        bar.setSelectedItemId(R.id.bottom_toolbar_more);
        assertEquals(View.GONE, openSheet(main).findViewById(R.id.bottom_toolbar_pagar_credito).getVisibility());
    }

    @Test
    public void autoRegistrationNoticeLeadsToDeposits() {
        new SessionStore(RuntimeEnvironment.getApplication()).setLoggedIn(true);
        MainActivity main = backend.home();
        Backend.until(() -> main.getSupportFragmentManager().findFragmentByTag("autoRegistroDialog") != null);
        Fragment notice = main.getSupportFragmentManager().findFragmentByTag("autoRegistroDialog");
        Backend.until(() -> notice.getView() != null);
        notice.requireView().findViewById(R.id.autoregistro_dialog_btn_depositar).performClick();
        shows(main, DepositosFragment.class);
    }

    @Test
    public void operationsOpenTheTpvSelectorAndWithdrawal() {
        MainActivity main = backend.home();
        operation(main, R.id.operaciones_container_cobro);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tpvsel_bluetooth).performClick();
        shows(main, TpvPaymentFragment.class);
        operation(main, R.id.operaciones_container_cobro);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tpvsel_conn).performClick();
        shows(main, TpvFragment.class);
        operation(main, R.id.operaciones_container_disposicion);
        shows(main, DisposicionSaldoFragment.class);
    }

    @Test
    public void bellListsTheNoticesOfTheStoreAndItsChain() {
        MainActivity main = backend.home();
        main.findViewById(R.id.toolbar_btn_notificaciones).performClick();
        ListView list = shows(main, NotificationsFragment.class).requireView().findViewById(R.id.notificaciones_lista);
        Backend.until(() -> list.getAdapter().getCount() > 0);
        // Store 12's own notice is not listed for store 11.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Mantenimiento programado", ((TextView) row.findViewById(R.id.notificacion_titulo)).getText().toString());
        assertEquals("5550100000", ((TextView) row.findViewById(R.id.notificacion_telefono)).getText().toString());
    }

    /** The cashier's token is what the terms acceptance is sent with; then QR payments open. */
    @Test
    public void cashierLoginTokenAcceptsTheQrTerms() {
        MainActivity main = backend.home();
        TermsDialog terms = openQrTerms(main);
        Backend.loginCashier(main, 0, "1234");
        Backend.until(() -> !terms.isAdded());
        Backend.until(() -> store11().has("terminosAceptados"));
        assertEquals(16, store11().getAsJsonArray("terminosAceptados").get(0).getAsInt());
        operation(main, R.id.operaciones_container_pagoqr);
        shows(main, QrPaymentFragment.class);
    }

    /** Terms the backend refuses stay unaccepted: the dialog stays with an error, and QR payments ask again. */
    @Test
    public void termsTheBackendRefusesAreNotAccepted() {
        MainActivity main = backend.home();
        backend.server.data().getAsJsonObject("parametros").getAsJsonObject("extra")
                .getAsJsonObject("terminosCondiciones").add("termino", new JsonArray());
        TermsDialog terms = openQrTerms(main);
        Backend.loginCashier(main, 0, "1234");
        Backend.until(() -> main.getString(R.string.error_generico).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(terms.isAdded());
        terms.requireView().findViewById(R.id.terminos_dialog_btn_cancelar).performClick();
        Backend.until(() -> !terms.isAdded());
        openQrTerms(main);
    }

    @Test
    public void wrongCashierPasswordIsRefused() {
        MainActivity main = backend.home();
        TermsDialog terms = openQrTerms(main);
        Backend.loginCashier(main, 1, "0000");
        Backend.until(() -> "Usuario o contraseña incorrectos".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(terms.isAdded());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("LoginDialog").isAdded());
        assertFalse(store11().has("terminosAceptados"));
    }

    @Test
    public void accountShowsBalanceAndSupportContacts() {
        MainActivity main = backend.home();
        sheet(main, R.id.bottom_toolbar_cuenta);
        View account = shows(main, AccountFragment.class).requireView();
        TextView balance = account.findViewById(R.id.text_saldo);
        Backend.until(() -> balance.getText().toString().equals("$5,000.00"));
        assertEquals("$2,000.00", ((TextView) account.findViewById(R.id.text_credito)).getText().toString());
        account.findViewById(R.id.text_ayuda).performClick();
        account.findViewById(R.id.btnCorreo).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Atención cadena:1001, Tienda:Abarrotes Luna Centro", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        account.findViewById(R.id.btnChat).performClick();
        assertEquals(System.getProperty("mtcapp.baseUrl") + "chat", shadowOf(main).getNextStartedActivity().getDataString());
        // Back first closes the open help panel, then leaves the account screen.
        main.onBackPressed();
        assertEquals(View.VISIBLE, account.findViewById(R.id.layout_cuenta).getVisibility());
        assertTrue(current(main) instanceof AccountFragment);
        main.onBackPressed();
        shows(main, HomeFragment.class);
    }

    @Test
    public void pushLightsTheBadgeAndOpensNotifications() {
        MainActivity main = backend.home();
        Bundle push = new Bundle();
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "Aviso");
        push.putString("gcm.n.body", "Mantenimiento programado");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
        Backend.until(() -> main.findViewById(R.id.txtViewBadge).getVisibility() == View.VISIBLE);
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Mantenimiento programado", shadowOf(posted).getContentText().toString());
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        shows(opened, NotificationsFragment.class);
    }

    // Helpers

    private static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static <T extends Fragment> T shows(MainActivity main, Class<T> screen) {
        Backend.until(() -> screen.isInstance(current(main)) && current(main).isResumed());
        return screen.cast(current(main));
    }

    private static View openSheet(MainActivity main) {
        BottomNavigationSheet[] sheet = new BottomNavigationSheet[1];
        Backend.until(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof BottomNavigationSheet && f.getView() != null) sheet[0] = (BottomNavigationSheet) f;
            }
            return sheet[0] != null;
        });
        return sheet[0].requireView();
    }

    /** Taps an item of the "more" sheet. */
    private static void sheet(MainActivity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.bottom_toolbar_more);
        openSheet(main).findViewById(item).performClick();
    }

    /** Taps an entry of the operations menu, reached through the "more" sheet. */
    private static void operation(MainActivity main, int entry) {
        sheet(main, R.id.bottom_toolbar_operaciones);
        shows(main, OperationsFragment.class).requireView().findViewById(entry).performClick();
    }

    private static TermsDialog openQrTerms(MainActivity main) {
        operation(main, R.id.operaciones_container_pagoqr);
        Backend.until(() -> main.getSupportFragmentManager().findFragmentByTag("terminosDialog") != null);
        TermsDialog terms = (TermsDialog) main.getSupportFragmentManager().findFragmentByTag("terminosDialog");
        Backend.until(() -> terms.getView() != null);
        ((CheckBox) terms.requireView().findViewById(R.id.terminos_dialog_check_acepto)).setChecked(true);
        terms.requireView().findViewById(R.id.terminos_dialog_btn_aceptar).performClick();
        return terms;
    }

    private JsonObject store11() {
        return backend.server.data().getAsJsonArray("chains").get(0).getAsJsonObject()
                .getAsJsonArray("stores").get(0).getAsJsonObject();
    }
}
