package mx.com.calvanex.mtcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.canhub.cropper.CropImage;

import com.google.android.material.textfield.TextInputLayout;

import mx.com.calvanex.mtcapp.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import error.ErrorFragment;
import success.SuccessFragment;

import java.io.File;

/** The money screens, reached from the bottom bar, the "more" sheet and the operations menu. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    @Rule
    public Backend backend = new Backend();

    /** The camera and location these screens ask for are granted; Dexter keeps one request per process. */
    @Before
    public void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.karumi.dexter.Dexter.class, "instance", null);
    }

    @Test
    public void referralIsSentFromTheBottomBar() {
        MainActivity main = backend.home();
        main.findViewById(R.id.bottom_toolbar_recomienda).performClick();
        View screen = screen(main, "RECOMIENDA").requireView();
        type(screen, R.id.editText_nombre, "María López");
        type(screen, R.id.editText_nombre_recom, "Papelería Sol");
        type(screen, R.id.editText_tel1_recom, "2221234567");
        type(screen, R.id.editText_email_recom, "ventas@papeleriasol.mx");
        type(screen, R.id.editText_mensaje, "Buen cliente");
        screen.findViewById(R.id.btnRecomienda).performClick();
        Backend.loginCashier(main, 0, "1234");
        Backend.until(() -> screen.findViewById(R.id.layout_recomienda_exito).getVisibility() == View.VISIBLE);
    }

    @Test
    public void changedPasswordWorksAtTheNextLogin() {
        MainActivity main = backend.home();
        more(main, R.id.bottom_toolbar_passw);
        View screen = screen(main, "CAMBIOPASSW").requireView();
        AutoCompleteTextView cashiers = screen.findViewById(R.id.cambio_passw_autocomplete_usuarios);
        pick(cashiers, 1);
        type(screen, R.id.cambio_passw_textInput_passw_actual, "5678");
        type(screen, R.id.cambio_passw_textInput_passw_nueva, "nueva2024");
        type(screen, R.id.cambio_passw_textInput_passw_confirmar, "nueva2024");
        screen.findViewById(R.id.cambio_passw_btn_cambiar).performClick();
        Backend.until(() -> message().equals("Contraseña cambiada con exito"));
        // The old password is refused and the new one opens the next sale's login.
        main.findViewById(R.id.bottom_toolbar_recomienda).performClick();
        View referral = screen(main, "RECOMIENDA").requireView();
        type(referral, R.id.editText_nombre, "Juan Pérez");
        type(referral, R.id.editText_nombre_recom, "Tienda Roble");
        type(referral, R.id.editText_tel1_recom, "2229876543");
        type(referral, R.id.editText_email_recom, "roble@correo.mx");
        type(referral, R.id.editText_mensaje, "Vende mucho");
        referral.findViewById(R.id.btnRecomienda).performClick();
        Backend.loginCashier(main, 1, "5678");
        Backend.until(() -> "Usuario o contraseña incorrectos".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        Backend.loginCashier(main, 1, "nueva2024");
        Backend.until(() -> referral.findViewById(R.id.layout_recomienda_exito).getVisibility() == View.VISIBLE);
    }

    @Test
    public void transferPaysCreditFromTheBalance() {
        MainActivity main = backend.home();
        View screen = askTransferOf500(main);
        Backend.loginCashier(main, 0, "1234");
        Backend.until(() -> current(main) instanceof SuccessFragment);
        assertHomeBalance(main, "4,500.00");
    }

    @Test
    public void transferPastTheBalanceIsRefused() {
        backend.server.data().getAsJsonArray("chains").get(0).getAsJsonObject().getAsJsonArray("stores").get(0)
                .getAsJsonObject().addProperty("saldo", 300.0);
        MainActivity main = backend.home();
        View screen = askTransferOf500(main);
        TextInputLayout amount = screen.findViewById(R.id.traspaso_input_layout_monto);
        assertEquals(main.getString(R.string.traspasoSaldo_btn_error_monto), String.valueOf(amount.getError()));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("LoginDialog"));
    }

    @Test
    public void creditIsPaidFromTheMoreSheet() {
        backend.server.data().getAsJsonArray("chains").get(0).getAsJsonObject().getAsJsonArray("stores").get(0)
                .getAsJsonObject().getAsJsonObject("datos").addProperty("grupo", 40);
        MainActivity main = backend.home();
        more(main, R.id.bottom_toolbar_pagar_credito);
        View screen = screen(main, "PAGOCREDITO").requireView();
        TextView credit = screen.findViewById(R.id.pagocredito_textView_montocredito_res);
        Backend.until(() -> credit.getText().toString().contains("2,000.00"));
        screen.findViewById(R.id.pagocredito_btn_pagar).performClick();
        Backend.loginCashier(main, 0, "1234");
        Backend.until(() -> message().equals("Tu pago ha sido exitoso."));
        Backend.until(() -> credit.getText().toString().contains("0.00") && !credit.getText().toString().contains("2,"));
        assertHomeBalance(main, "3,000.00");
    }

    /** Startup data gone from memory (the process was restarted on Main): the error shows, no wait dialog stays. */
    @Test
    public void creditScreenWithoutStartupDataLeavesNoWaitDialog() {
        backend.server.data().getAsJsonArray("chains").get(0).getAsJsonObject().getAsJsonArray("stores").get(0)
                .getAsJsonObject().getAsJsonObject("datos").addProperty("grupo", 40);
        MainActivity main = backend.home();
        ((mx.com.calvanex.mtcapp.utils.Configuracion) main.getApplication()).setStartUpData(null);
        more(main, R.id.bottom_toolbar_pagar_credito);
        screen(main, "PAGOCREDITO");
        assertEquals("Ocurrió un error obteniendo el saldo", message());
        assertNoWaitDialog();
    }

    /** The backend can't be reached: the balance is asked for again, then the error shows, no wait dialog stays. */
    @Test
    public void creditBalanceThatCanNotBeReadLeavesNoWaitDialog() {
        backend.server.data().getAsJsonArray("chains").get(0).getAsJsonObject().getAsJsonArray("stores").get(0)
                .getAsJsonObject().getAsJsonObject("datos").addProperty("grupo", 40);
        MainActivity main = backend.home();
        backend.server.stop();
        more(main, R.id.bottom_toolbar_pagar_credito);
        screen(main, "PAGOCREDITO");
        String error = main.getString(R.string.error_datos_saldo);
        Backend.until(() -> error.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertNoWaitDialog();
    }

    private static void assertNoWaitDialog() {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertTrue(!(shown instanceof android.app.ProgressDialog) || !shown.isShowing());
        }
    }

    @Test
    public void qrCollectionOpensBehindItsTerms() {
        MainActivity main = backend.home();
        more(main, R.id.bottom_toolbar_operaciones);
        View operations = screen(main, "OPERACIONESBANCARIAS").requireView();
        operations.findViewById(R.id.operaciones_container_pagoqr).performClick();
        View terms = dialogFragment(main, "terminosDialog");
        ((CompoundButton) terms.findViewById(R.id.terminos_dialog_check_acepto)).setChecked(true);
        terms.findViewById(R.id.terminos_dialog_btn_aceptar).performClick();
        Backend.loginCashier(main, 0, "1234");
        Backend.until(() -> main.getSupportFragmentManager().findFragmentByTag("terminosDialog") == null);
        operations.findViewById(R.id.operaciones_container_pagoqr).performClick();
        View screen = screen(main, "PAGOSQR").requireView();
        type(screen, R.id.codigo_qr_layout_conceptoeditTxt_concepto, "Despensa");
        type(screen, R.id.codigo_qr_editTxt_total, "150");
        type(screen, R.id.codigo_qr_editTxt_confirma, "150");
        screen.findViewById(R.id.codigo_qr_btn_generar).performClick();
        Backend.loginCashier(main, 0, "1234");
        Dialog qr = qrDialog("150.00");
        qr.findViewById(R.id.dialog_codigo_btn_finalizar).performClick();
        Backend.until(() -> message().startsWith("Sin información de cobro"));
        payPending("11", "Wallet Azul");
        qr.findViewById(R.id.dialog_codigo_btn_finalizar).performClick();
        Backend.until(() -> current(main) instanceof SuccessFragment);
        assertHomeBalance(main, "5,150.00");
    }

    @Test
    public void balanceBoughtByCardOpensTheCheckout() {
        MainActivity main = backend.home();
        main.findViewById(R.id.bottom_toolbar_deposito).performClick();
        screen(main, "DEPOSITOS").requireView().findViewById(R.id.btnSaldoConTarjeta).performClick();
        View screen = screen(main, "SCT").requireView();
        type(screen, R.id.sct_editTxt_monto, "500");
        assertTrue(((TextView) screen.findViewById(R.id.sct_txtView_total_monto)).getText().toString().contains("512.50"));
        screen.findViewById(R.id.sct_btn_comprar).performClick();
        Backend.loginCashier(main, 0, "1234");
        String url = Backend.next().getDataString();
        post("pagos/notificacion", "id=" + url.substring(url.lastIndexOf('/') + 1) + "&wallet=Tarjeta");
        assertHomeBalance(main, "5,500.00");
    }

    @Test
    public void balanceBoughtByQrKeepsItsLimit() {
        MainActivity main = backend.home();
        main.findViewById(R.id.bottom_toolbar_deposito).performClick();
        screen(main, "DEPOSITOS").requireView().findViewById(R.id.btnSaldoConQR).performClick();
        View screen = screen(main, "SCT").requireView();
        type(screen, R.id.sct_editTxt_monto, "9000");
        screen.findViewById(R.id.sct_btn_comprar).performClick();
        TextInputLayout amount = screen.findViewById(R.id.sct_input_layout_monto);
        assertEquals(main.getString(R.string.error_monto_sct_qr_max), String.valueOf(amount.getError()));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("LoginDialog"));
        type(screen, R.id.sct_editTxt_monto, "800");
        screen.findViewById(R.id.sct_btn_comprar).performClick();
        Backend.loginCashier(main, 0, "1234");
        Dialog qr = qrDialog("812.00");
        assertTrue(((TextView) qr.findViewById(R.id.dialog_codigo_txtView_expiracion)).getText().toString().matches(".*\\d{2}/\\d{2}/\\d{4} .*"));
        payPending("11", "Wallet Azul");
        assertHomeBalance(main, "5,800.00");
    }

    @Test
    public void withdrawalGoesToTheRegisteredAccount() {
        MainActivity main = backend.home();
        View screen = registerAccount(main);
        View form = openWithdrawal(main, screen);
        type(form, R.id.dispsaldo_editTxt_monto, "1000");
        form.findViewById(R.id.dispsaldo_btn_comprar).performClick();
        Backend.loginCashier(main, 0, "1234");
        Backend.until(() -> current(main) instanceof SuccessFragment);
        assertHomeBalance(main, "4,000.00");
    }

    @Test
    public void withdrawalPastTheBalanceIsRefused() {
        MainActivity main = backend.home();
        View form = openWithdrawal(main, registerAccount(main));
        type(form, R.id.dispsaldo_editTxt_monto, "6000");
        form.findViewById(R.id.dispsaldo_btn_comprar).performClick();
        TextInputLayout amount = form.findViewById(R.id.dispsaldo_input_layout_monto);
        assertEquals(main.getString(R.string.error_disposicion_monto_erroneo), String.valueOf(amount.getError()));
        // Another terminal of the store spends most of the balance while the form is open.
        backend.server.data().getAsJsonArray("chains").get(0).getAsJsonObject().getAsJsonArray("stores").get(0)
                .getAsJsonObject().addProperty("saldo", 300.0);
        type(form, R.id.dispsaldo_editTxt_monto, "1000");
        form.findViewById(R.id.dispsaldo_btn_comprar).performClick();
        Backend.loginCashier(main, 0, "1234");
        Backend.until(() -> current(main) instanceof ErrorFragment);
        assertHomeBalance(main, "300.00");
    }

    @Test
    public void withdrawalWithoutTheBalanceIsNotSent() {
        MainActivity main = backend.home();
        // The balance can't be read when the withdrawal screen opens.
        backend.server.data().getAsJsonArray("chains").get(0).getAsJsonObject().getAsJsonArray("stores").get(0)
                .getAsJsonObject().remove("saldo");
        View form = openWithdrawal(main, registerAccount(main));
        type(form, R.id.dispsaldo_editTxt_monto, "1000");
        form.findViewById(R.id.dispsaldo_btn_comprar).performClick();
        assertEquals(main.getString(R.string.error_disposicion_no_disponer), message());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("LoginDialog"));
    }

    @Test
    public void depositNoticeWithItsReceiptIsAuthorized() {
        MainActivity main = backend.home();
        main.findViewById(R.id.bottom_toolbar_deposito).performClick();
        View form = screen(main, "DEPOSITOS").requireView();
        form.findViewById(R.id.btnSolicitarLiberacion).performClick();
        pick(form.findViewById(R.id.depositos_dropDown_banco), 0);
        pick(form.findViewById(R.id.depositos_dropDown_formaPago), 0);
        type(form, R.id.deposito_editText_fecha, "12/3/2025");
        type(form, R.id.deposito_editText_hora, "10:15");
        type(form, R.id.deposito_editText_monto, "1500");
        type(form, R.id.deposito_editText_autorizacion, "884120");
        form.findViewById(R.id.deposito_editText_file).performClick();
        Backend.until(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        crop(main, "ficha");
        EditText file = form.findViewById(R.id.deposito_editText_file);
        Backend.until(() -> file.getText().toString().endsWith(".jpg"));
        form.findViewById(R.id.btnSiguiente).performClick();
        Backend.loginCashier(main, 0, "1234");
        Backend.until(() -> form.findViewById(R.id.layout_Liberacion_proceso).getVisibility() == View.VISIBLE);
        assertEquals("Depósito autorizado, su saldo fue abonado",
                ((TextView) form.findViewById(R.id.txtDescripcionLiberacion)).getText().toString());
        assertHomeBalance(main, "6,500.00");
    }

    // Helpers

    private static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static Fragment screen(MainActivity main, String tag) {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Backend.until(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Opens the transfer screen, waits for the credit of 2,000.00 and asks to transfer 500. */
    private static View askTransferOf500(MainActivity main) {
        more(main, R.id.bottom_toolbar_traspaso);
        View screen = screen(main, "TRASPASO").requireView();
        TextView credit = screen.findViewById(R.id.TxtVtraspaso_credito_actual);
        Backend.until(() -> credit.getText().toString().contains("2,000.00"));
        type(screen, R.id.traspaso_input_monto, "500");
        screen.findViewById(R.id.traspaso_btn_traspasar).performClick();
        return screen;
    }

    /** Opens the "more" sheet from the bottom bar and taps one of its options. */
    private static void more(MainActivity main, int option) {
        main.findViewById(R.id.bottom_toolbar_more).performClick();
        Backend.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(option) != null);
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Picks an entry of a drop-down field as a tap on its list does. */
    private static void pick(AutoCompleteTextView field, int position) {
        Backend.until(() -> field.getAdapter() != null && field.getAdapter().getCount() > position);
        android.widget.ListView list = new android.widget.ListView(field.getContext());
        list.setAdapter((android.widget.ListAdapter) field.getAdapter());
        field.getOnItemClickListener().onItemClick(list, null, position, position);
    }

    private static View dialogFragment(MainActivity main, String tag) {
        Backend.until(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
        return main.getSupportFragmentManager().findFragmentByTag(tag).requireView();
    }

    /** Waits for the QR dialog of a charge of the given amount. */
    private static Dialog qrDialog(String amount) {
        Backend.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView text = d == null ? null : d.findViewById(R.id.dialog_codigo_txtView_monto);
            return text != null && text.getText().toString().endsWith(amount);
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The customer pays the store's waiting charge in the payment provider's app. */
    private static void payPending(String store, String wallet) {
        String pending = get("pagos/pendientes?tienda=" + store);
        String id = com.google.gson.JsonParser.parseString(pending).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
        post("pagos/notificacion", "id=" + id + "&wallet=" + wallet.replace(' ', '+'));
    }

    private static String get(String path) {
        return http(path, null);
    }

    private static String post(String path, String form) {
        return http(path, form);
    }

    private static String http(String path, String form) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("mtcapp.baseUrl") + path).openConnection();
            if (form != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers the chain's bank account through the withdrawal screen's six steps, with both ID photos. */
    private static View registerAccount(MainActivity main) {
        more(main, R.id.bottom_toolbar_operaciones);
        screen(main, "OPERACIONESBANCARIAS").requireView().findViewById(R.id.operaciones_container_disposicion).performClick();
        View screen = screen(main, "DISPOSICIONSALDO").requireView();
        screen.findViewById(R.id.disp_saldo_container_list).performClick();
        Backend.loginCashier(main, 0, "1234");
        Backend.until(() -> screen.findViewById(R.id.disp_saldo_linearLayout_sin_clabes).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.disp_saldo_btn_agregar).performClick();
        step(screen, R.id.disp_saldo_pasos_aceptar).performClick();
        step(screen, R.id.disp_saldo_pasos_continuar_1).performClick();
        crop(main, "frente");
        step(screen, R.id.disp_saldo_pasos_continuar_2).performClick();
        crop(main, "reverso");
        step(screen, R.id.disp_saldo_pasos_continuar_4);
        pick(screen.findViewById(R.id.disp_saldo_editText_sel_banco_2), 0);
        pick(screen.findViewById(R.id.disp_saldo_editText_sel_tipo_2), 0);
        type(screen, R.id.dispsaldo_editTxt_clabe_2, "012180001234567899");
        screen.findViewById(R.id.disp_saldo_pasos_continuar_4).performClick();
        ((CompoundButton) step(screen, R.id.terminos_checkBox_terminos)).setChecked(true);
        screen.findViewById(R.id.disp_saldo_pasos_continuar_5).performClick();
        Backend.loginCashier(main, 0, "1234");
        RecyclerView list = screen.findViewById(R.id.disp_saldo_rView_listaClabes);
        Backend.until(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        main.onBackPressed();
        return screen;
    }

    /** Opens the withdrawal form and picks the registered account. */
    private static View openWithdrawal(MainActivity main, View screen) {
        screen.findViewById(R.id.disp_saldo_container_disp).performClick();
        Backend.loginCashier(main, 0, "1234");
        TextView fee = screen.findViewById(R.id.dispsaldo_txtView_costo_monto);
        Backend.until(() -> fee.getText().toString().contains("8.00"));
        pick(screen.findViewById(R.id.disp_saldo_editText_sel_clabe), 0);
        return screen;
    }

    /** Waits for the pager to show the step holding the given view. */
    private static View step(View screen, int id) {
        ViewPager pager = screen.findViewById(R.id.disp_saldo_viewpager_alta);
        Backend.until(() -> {
            View v = pager.findViewById(id);
            return v != null && pager.getWidth() > 0 && pageOf(v, pager).getLeft() / pager.getWidth() == pager.getCurrentItem();
        });
        return pager.findViewById(id);
    }

    private static View pageOf(View v, ViewPager pager) {
        while (v.getParent() != pager) v = (View) v.getParent();
        return v;
    }

    /** Answers the cropper the screen opened with a photo taken by the camera. */
    private static void crop(MainActivity main, String name) {
        Intent request = Backend.next();
        try {
            File photo = new File(main.getCacheDir(), name + ".jpg");
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(640, 480, java.awt.image.BufferedImage.TYPE_INT_RGB);
            javax.imageio.ImageIO.write(image, "jpg", photo);
            Uri uri = Uri.fromFile(photo);
            Intent data = new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                    new CropImage.ActivityResult(uri, uri, null, new float[8], new Rect(0, 0, 640, 480), 0, new Rect(0, 0, 640, 480), 1));
            shadowOf(main).receiveResult(request, Activity.RESULT_OK, data);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return text == null ? "" : text.getText().toString();
    }

    private static void assertHomeBalance(MainActivity main, String amount) {
        main.findViewById(R.id.bottom_toolbar_home).performClick();
        Backend.until(() -> {
            TextView balance = main.findViewById(R.id.inicio_txtView_saldo);
            return balance != null && balance.getText().toString().contains(amount);
        });
    }
}
