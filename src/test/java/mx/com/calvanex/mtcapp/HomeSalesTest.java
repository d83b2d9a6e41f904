package mx.com.calvanex.mtcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.ImageFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.engine.offset.Angles;
import com.otaliastudios.cameraview.frame.ByteBufferFrameManager;
import com.otaliastudios.cameraview.frame.FrameProcessor;
import com.otaliastudios.cameraview.size.Size;

import java.util.Arrays;
import java.util.List;

import mx.com.calvanex.mtcapp.ui.barcodescanner.BarcodeScannerActivity;
import mx.com.calvanex.mtcapp.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The Home module sales and the barcode scanner, each opened from Home. */
@RunWith(RobolectricTestRunner.class)
public class HomeSalesTest {

    @Rule
    public Backend backend = new Backend();

    private MainActivity main;

    @Test
    public void serviceBillIsPaid() {
        open(R.id.cViewModuloServicios, "SERVICIOS");
        pick(R.id.servicios_grid_companias, 0);
        type(R.id.servicios_editText_referencia, "123456789012");
        click(R.id.servicio_btn_consultar);
        Backend.until(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.until(() -> text(main.findViewById(R.id.servicios_editText_monto)).equals("350.5"));
        type(R.id.servicios_editText_conf_monto, "350.5");
        click(R.id.servicio_btn_confirmar);
        Backend.loginCashier(main, 0, "1234");
        // The bill plus the service's fee of 10.
        Backend.until(() -> shown("EXITO") != null);
        assertTrue(text(shown("EXITO").requireView().findViewById(R.id.exito_ticket)).contains("Total: $360.50"));
        assertSaleLowersBalance("4,639.50");
    }

    @Test
    public void pinIsSoldWithItsCode() {
        open(R.id.cViewModuloPin, "PINES");
        pick(R.id.pines_gridView, 0);
        type(R.id.pines_textInput_tel, "2221234567");
        type(R.id.pines_textInput_email, "ana@correo.mx");
        click(R.id.pines_btn_siguiente);
        Backend.loginCashier(main, 1, "5678");
        Backend.until(() -> shown("EXITO") != null);
        String ticket = text(shown("EXITO").requireView().findViewById(R.id.exito_ticket));
        assertTrue(ticket, ticket.matches("(?s).*PIN: \\d{16}.*"));
        assertSaleLowersBalance("4,800.00");
    }

    @Test
    public void prepaidIsSold() {
        open(R.id.cViewModuloPrepago, "PREPAGO");
        pick(R.id.prepago_proveedor_gridView, 0);
        pick(R.id.prepago_producto_gridView, 0);
        type(R.id.prepago_textInput_ref, "5512345678");
        type(R.id.prepago_textInput_refConf, "5512345678");
        click(R.id.prepago_btn_recargar);
        Backend.loginCashier(main, 0, "1234");
        // Price plus commission.
        assertSaleLowersBalance("4,895.00");
    }

    @Test
    public void airtimeIsSold() {
        sellAirtime();
        assertSaleLowersBalance("4,900.00");
    }

    @Test
    public void internationalTopUpIsSold() {
        open(R.id.cViewModuloRI, "RI");
        pick(R.id.ri_grid_pais, 0);
        pick(R.id.ri_grid_operador, 0);
        pick(R.id.ri_grid_monto, 0);
        type(R.id.ri_editText_numero, "50212345678");
        type(R.id.ri_editText_conf_numero, "50212345678");
        click(R.id.ri_btn_recargar);
        Backend.loginCashier(main, 0, "1234");
        assertSaleLowersBalance("4,925.00");
    }

    @Test
    public void cashReferenceIsCheckedThenPaid() {
        checkCashReference("8123456789");
        Backend.until(() -> text(main.findViewById(R.id.pagos_txtView_total)).equals("$262.00"));
        click(R.id.pagos_btn_confirmar);
        Backend.loginCashier(main, 0, "1234");
        assertSaleLowersBalance("4,738.00");
    }

    @Test
    public void savedFavouritePhoneIsPickedAgain() {
        open(R.id.cViewModuloPin, "PINES");
        pick(R.id.pines_gridView, 0);
        type(R.id.pines_textInput_tel, "2221234567");
        View phone = main.findViewById(R.id.pines_inputLayout_tel);
        phone.findViewById(com.google.android.material.R.id.text_input_start_icon).performClick();
        View save = dialog("FrecuentesNuevoDialog");
        ((EditText) save.findViewById(R.id.frecuentes_nuevo_editText_alias)).setText("Ana");
        save.findViewById(R.id.frecuentes_nuevo_btn_guardar).performClick();
        type(R.id.pines_textInput_tel, "");
        phone.findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        ListView favourites = dialog("FrecuentesDialog").findViewById(R.id.frecuentes_list);
        Backend.until(() -> favourites.getAdapter() != null && favourites.getAdapter().getCount() == 1);
        favourites.performItemClick(favourites.getAdapter().getView(0, null, favourites), 0, 0);
        Backend.until(() -> text(main.findViewById(R.id.pines_textInput_tel)).equals("2221234567"));
    }

    /** Both favourite dialogs come back, with their reference and list, and work when Main is rebuilt (rotation, restore). */
    @Test
    public void favouriteDialogsComeBackWhenMainIsRebuilt() {
        open(R.id.cViewModuloPin, "PINES");
        pick(R.id.pines_gridView, 0);
        type(R.id.pines_textInput_tel, "2221234567");
        main.findViewById(R.id.pines_inputLayout_tel).findViewById(com.google.android.material.R.id.text_input_start_icon).performClick();
        dialog("FrecuentesNuevoDialog");
        rebuildMain();
        View save = dialog("FrecuentesNuevoDialog");
        assertEquals("2221234567", text(save.findViewById(R.id.frecuentes_nuevo_txt_referencia)));
        save.findViewById(R.id.frecuentes_nuevo_btn_guardar).performClick();
        // Main comes back on Home, so the list is opened from a new PIN screen.
        open(R.id.cViewModuloPin, "PINES");
        pick(R.id.pines_gridView, 0);
        main.findViewById(R.id.pines_inputLayout_tel).findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        dialog("FrecuentesDialog");
        rebuildMain();
        ListView favourites = dialog("FrecuentesDialog").findViewById(R.id.frecuentes_list);
        Backend.until(() -> favourites.getAdapter() != null && favourites.getAdapter().getCount() == 1);
        favourites.performItemClick(favourites.getAdapter().getView(0, null, favourites), 0, 0);
        Backend.until(() -> shown("FrecuentesDialog") == null);
    }

    @Test
    public void scannedBarcodeFillsTheReference() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        open(R.id.cViewModuloServicios, "SERVICIOS");
        pick(R.id.servicios_grid_companias, 0);
        click(R.id.servicios_btn_escanear);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BarcodeScannerActivity.class.getName(), request.intent.getComponent().getClassName());

        ActivityController<BarcodeScannerActivity> scanner = Robolectric.buildActivity(BarcodeScannerActivity.class, request.intent).setup();
        // A code holding a web address is passed over; scanning goes on until the bill's code shows.
        showFrame(scanner.get(), code128("https://pago.example/x", 480, 200));
        long settle = System.nanoTime() + 500_000_000L;
        Backend.until(() -> System.nanoTime() > settle);
        assertFalse(scanner.get().isFinishing());
        Backend.until(() -> {
            showFrame(scanner.get(), code128("123456789012", 480, 200));
            return scanner.get().isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(scanner.get()).getResultCode());

        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(scanner.get()).getResultIntent());
        Backend.until(() -> text(main.findViewById(R.id.servicios_editText_referencia)).equals("123456789012"));
    }

    // Refusals and required fields

    @Test
    public void shortBalanceIsRefusedAndKept() {
        backend.server.data().getAsJsonArray("chains").get(0).getAsJsonObject().getAsJsonArray("stores")
                .get(0).getAsJsonObject().addProperty("saldo", 60.0);
        sellAirtime();
        Backend.until(() -> shown("ERROR") != null);
        assertEquals("Saldo insuficiente", text(shown("ERROR").requireView().findViewById(R.id.error_txtView_descripcion_txt)));
        shown("ERROR").requireView().findViewById(R.id.error_ir_inicio).performClick();
        Backend.until(() -> shown("INICIO") != null && text(main.findViewById(R.id.inicio_txtView_saldo)).contains("60.00"));
    }

    @Test
    public void missingConfirmationStopsBeforeLogin() {
        open(R.id.cViewModuloTae, "TAE");
        pick(R.id.tae_grid_companias, 0);
        pick(R.id.tae_grid_costos, 0);
        type(R.id.tae_editText_numero, "2229876543");
        click(R.id.tae_btn_recargar);
        TextInputLayout confirm = main.findViewById(R.id.tae_inputLayout_conf_numero);
        assertEquals(main.getString(R.string.tae_fragment_numero_confirme), String.valueOf(confirm.getError()));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("LoginDialog"));
    }

    @Test
    public void emptyBillReferenceIsMarkedWithoutBlocking() {
        open(R.id.cViewModuloServicios, "SERVICIOS");
        pick(R.id.servicios_grid_companias, 0);
        click(R.id.servicio_btn_consultar);
        TextInputLayout reference = main.findViewById(R.id.servicios_inputLayout_referencia);
        assertEquals(main.getString(R.string.servicios_fragment_longitud_invalida), String.valueOf(reference.getError()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void billWithoutReferenceLengthIsPaid() {
        // A service whose reference length is empty takes the reference without a length check.
        backend.server.data().getAsJsonObject("parametros").getAsJsonObject("servicios").getAsJsonObject("proveedor")
                .getAsJsonArray("servicio").get(0).getAsJsonObject().addProperty("longitud", "");
        payBillOf100();
        // The amount plus the service's fee of 10.
        assertSaleLowersBalance("4,890.00");
    }

    @Test
    public void openCashReferenceTakesTheTypedAmount() {
        checkCashReference("8000000001");
        Backend.until(() -> main.findViewById(R.id.pagos_btn_confirmar).getVisibility() == View.VISIBLE);
        type(R.id.pagos_editText_monto, "300");
        click(R.id.pagos_btn_confirmar);
        Backend.loginCashier(main, 0, "1234");
        assertSaleLowersBalance("4,688.00");
    }

    @Test
    public void directAmountCashPaymentGoesAsService() {
        payDirectAmountOf500();
        // The ticket's amount is the deposit, without the fee of 10.
        Backend.until(() -> shown("EXITO") != null);
        String ticket = text(shown("EXITO").requireView().findViewById(R.id.exito_ticket));
        assertTrue(ticket, ticket.contains("Importe: $500.00"));
        assertSaleLowersBalance("4,490.00");
    }

    @Test
    public void cashPaymentWithoutFeeIsPaid() {
        // A provider whose fee is empty charges the deposit alone.
        backend.server.data().getAsJsonObject("parametros").getAsJsonObject("pagosEfectivo").getAsJsonArray("proveedor")
                .get(1).getAsJsonObject().addProperty("costo", "");
        payDirectAmountOf500();
        assertSaleLowersBalance("4,500.00");
    }

    @Test
    public void unknownCashReferenceIsRefused() {
        checkCashReference("8999999999");
        Backend.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Referencia no encontrada", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));
    }

    @Test
    public void paidBillCannotBePaidTwice() {
        serviceBillIsPaid();
        payBillOf100();
        Backend.until(() -> shown("ERROR") != null);
        assertEquals("La referencia ya fue pagada", text(shown("ERROR").requireView().findViewById(R.id.error_txtView_descripcion_txt)));
    }

    // Helpers

    /** Pays 100 on the first service's reference 123456789012 as the first cashier. */
    private void payBillOf100() {
        open(R.id.cViewModuloServicios, "SERVICIOS");
        pick(R.id.servicios_grid_companias, 0);
        type(R.id.servicios_editText_referencia, "123456789012");
        type(R.id.servicios_editText_monto, "100");
        type(R.id.servicios_editText_conf_monto, "100");
        click(R.id.servicio_btn_confirmar);
        Backend.loginCashier(main, 0, "1234");
    }

    /** Pays 500 to 5512345678 with the second cash-payment company, a direct-amount one, as the first cashier. */
    private void payDirectAmountOf500() {
        open(R.id.cViewModuloPagosEfectivo, "PE");
        pick(R.id.pagos_grid_companias, 1);
        type(R.id.pagos_editText_referencia, "5512345678");
        type(R.id.pagos_editText_monto, "500");
        click(R.id.pagos_btn_confirmar);
        Backend.loginCashier(main, 0, "1234");
    }

    /** Sells the first carrier's second airtime amount to 2229876543 as the first cashier. */
    private void sellAirtime() {
        open(R.id.cViewModuloTae, "TAE");
        pick(R.id.tae_grid_companias, 0);
        pick(R.id.tae_grid_costos, 1);
        type(R.id.tae_editText_numero, "2229876543");
        type(R.id.tae_editText_conf_numero, "2229876543");
        click(R.id.tae_btn_recargar);
        Backend.loginCashier(main, 0, "1234");
    }

    /** Asks the first cash-payment company about a reference. */
    private void checkCashReference(String reference) {
        open(R.id.cViewModuloPagosEfectivo, "PE");
        pick(R.id.pagos_grid_companias, 0);
        type(R.id.pagos_editText_referencia, reference);
        click(R.id.pagar_btn_consultar);
    }

    /** Starts at Home (once) and taps a module card; returns when the module's screen shows. */
    private void open(int card, String tag) {
        if (main == null) main = backend.home();
        Backend.until(() -> shown("INICIO") != null || main.findViewById(card) != null);
        main.findViewById(card).performClick();
        Backend.until(() -> shown(tag) != null);
    }

    private Fragment shown(String tag) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isResumed() && f.getView() != null ? f : null;
    }

    /** Main destroyed and rebuilt from its saved state, as on rotation. */
    private void rebuildMain() {
        ActivityController<MainActivity> controller = ReflectionHelpers.getField(shadowOf(main), "controller");
        main = controller.recreate().get();
    }

    private View dialog(String tag) {
        Backend.until(() -> shown(tag) != null);
        return shown(tag).requireView();
    }

    private void pick(int grid, int position) {
        AdapterView<?> view = main.findViewById(grid);
        Backend.until(() -> view.getAdapter() != null && view.getAdapter().getCount() > position);
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private static String text(TextView view) {
        return view == null ? "" : view.getText().toString();
    }

    /** The sale ends on the success screen; back at Home the balance shows what is left. */
    private void assertSaleLowersBalance(String left) {
        Backend.until(() -> shown("EXITO") != null);
        shown("EXITO").requireView().findViewById(R.id.exito_btn_inicio).performClick();
        Backend.until(() -> shown("INICIO") != null && text(main.findViewById(R.id.inicio_txtView_saldo)).contains(left));
    }

    /** A camera preview frame (NV21) showing a Code 128 barcode, handed to the scanner's processors. */
    private static void showFrame(BarcodeScannerActivity scanner, byte[] nv21) {
        ByteBufferFrameManager frames = new ByteBufferFrameManager(1, null);
        Angles angles = new Angles();
        angles.setSensorOffset(Facing.BACK, 0);
        frames.setUp(ImageFormat.NV21, new Size(480, 200), angles);
        List<FrameProcessor> processors = ReflectionHelpers.getField(scanner.findViewById(R.id.camera_view), "mFrameProcessors");
        for (FrameProcessor processor : processors) {
            processor.process(frames.getFrame(nv21, System.currentTimeMillis()));
        }
    }

    private static byte[] code128(String value, int width, int height) {
        BitMatrix bars = new Code128Writer().encode(value, BarcodeFormat.CODE_128, width, height);
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) nv21[y * width + x] = (byte) (bars.get(x, y) ? 0 : 255);
        }
        return nv21;
    }
}
