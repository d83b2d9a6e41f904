package mx.com.calvanex.mtcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mx.com.calvanex.mtcapp.data.model.extradata.TransactionData;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.ui.main.BottomNavigationSheet;
import mx.com.calvanex.mtcapp.ui.main.MainActivity;
import mx.com.calvanex.mtcapp.utils.Configuracion;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.api.ApiClient;
import app.ticket.RequestSigner;
import report.ReportFragment;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void virtualStorePurchaseIsPaidFromTheBalance() {
        MainActivity main = backend.home();
        buyInVirtualStore(main);
        Backend.until(() -> main.getSupportFragmentManager().findFragmentByTag("EXITO") != null);
        assertEquals(5000 - 1499, store().get("saldo").getAsDouble(), 0.001);
    }

    @Test
    public void virtualStorePercentageDiscountIsPaidAtTheDiscountedPrice() {
        com.google.gson.JsonObject fridge = backend.server.data().getAsJsonObject("tiendaVirtual").getAsJsonArray("productos")
                .get(0).getAsJsonObject();
        fridge.addProperty("p_venta", 1500);
        fridge.addProperty("monto", 0);
        fridge.addProperty("porcentaje", 10);
        fridge.addProperty("p_compra", 1350);
        MainActivity main = backend.home();
        buyInVirtualStore(main);
        Backend.until(() -> main.getSupportFragmentManager().findFragmentByTag("EXITO") != null);
        assertEquals(5000 - 1350, store().get("saldo").getAsDouble(), 0.001);
    }

    @Test
    public void reportListsTheSaleAndItsTicketHoldsFolioAndAmount() throws Exception {
        MainActivity main = backend.home();
        buyInVirtualStore(main);
        Backend.until(() -> main.getSupportFragmentManager().findFragmentByTag("EXITO") != null);
        TransactionData sale = main.getSupportFragmentManager().findFragmentByTag("EXITO").requireArguments().getParcelable("TransactionData");
        ReportFragment report = searchToday(main);
        ViewGroup table = report.requireView().findViewById(R.id.tabla_reporte);
        Backend.until(() -> table.getVisibility() == View.VISIBLE);
        TextView in = report.requireView().findViewById(R.id.txtTotalEntradas);
        assertTrue(in.getText().toString().contains("1,499.00"));
        ((ViewGroup) table.getChildAt(1)).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.detalles_btn_ticket).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ticket.pdf");
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
        assertTrue(text, text.contains("Folio: " + sale.getNoAutorizacion()));
        assertTrue(text, text.contains("$1,499.00"));
    }

    @Test
    public void rowDetailKeepsTheAmountOfTheSearchWhenAnotherClassificationIsPicked() {
        backend.server.data().getAsJsonObject("parametros").getAsJsonObject("clasificaciones").getAsJsonArray("clasificacion")
                .add(com.google.gson.JsonParser.parseString("{\"value\": \"9\", \"label\": \"Disposiciones\"}"));
        MainActivity main = backend.home();
        buyInVirtualStore(main);
        Backend.until(() -> main.getSupportFragmentManager().findFragmentByTag("EXITO") != null);
        ReportFragment report = searchToday(main);
        ViewGroup table = report.requireView().findViewById(R.id.tabla_reporte);
        Backend.until(() -> table.getVisibility() == View.VISIBLE);
        AutoCompleteTextView kind = report.requireView().findViewById(R.id.reportes_spinner_clasificacion);
        ListView kinds = new ListView(main);
        kinds.setAdapter(kind.getAdapter());
        kind.getOnItemClickListener().onItemClick(kinds, null, 2, 2);
        ((ViewGroup) table.getChildAt(1)).getChildAt(0).performClick();
        TextView total = ShadowDialog.getLatestDialog().findViewById(R.id.detalles_sucursal_total);
        assertTrue(total.getText().toString(), total.getText().toString().contains("1,499.00"));
    }

    @Test
    public void reportOfARangeWithoutSalesSaysSo() {
        MainActivity main = backend.home();
        searchToday(main);
        Backend.until(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.error_sin_resultados), message.getText().toString());
    }

    @Test
    public void reportPagesAndANewSearchStartsOnTheFirstPage() throws Exception {
        store().addProperty("saldo", 20000.0);
        MainActivity main = backend.home();
        String token = ApiClient.getInstance().getService().requestToken(RequestSigner.signShort(
                "{\"appID\":\"\",\"terminal\":\"1700000000000\",\"cajero\":\"1\",\"password\":\"1234\"}")).blockingFirst().getAccessToken();
        org.json.JSONObject body = new org.json.JSONObject().put("producto", 102).put("precioPagado", 850).put("contacto", "Rosa")
                .put("numTelefonoMovil", "2221234567").put("direccionEnvio", new org.json.JSONObject().put("calle", "Reforma")
                        .put("noExterior", "1").put("colonia", "Centro").put("cp", "72000").put("ciudad", "Puebla").put("estado", "Puebla"));
        for (int i = 0; i < 11; i++) {
            ApiClient.getInstance().getService().buyVirtualStore(RequestSigner.signShort(body.toString()), "Bearer " + token).blockingFirst();
        }
        ReportFragment report = searchToday(main);
        ViewGroup table = report.requireView().findViewById(R.id.tabla_reporte);
        ViewGroup rows = (ViewGroup) table.getChildAt(1);
        Spinner pages = report.requireView().findViewById(R.id.spinnerPagina);
        Backend.until(() -> rows.getChildCount() == 10 && pages.getCount() == 2);
        pages.setSelection(1);
        Backend.until(() -> rows.getChildCount() == 1);
        report.requireView().findViewById(R.id.reportes_btn_buscar).performClick();
        Backend.until(() -> rows.getChildCount() == 10);
    }

    @Test
    @Config(shadows = StoreTest.PueblaGeocoder.class)
    public void storeDataUpdateIsKeptForTheNextStartup() {
        datos().addProperty("actualizado", "0");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = backend.home();
        Backend.until(() -> dialogView(main, "ActualizacionDatosDialog") != null);
        View dialog = dialogView(main, "ActualizacionDatosDialog");
        dialog.findViewById(R.id.actdatos_btn_validar).performClick();
        Backend.loginCashier(main, 0, "1234");
        Backend.until(() -> dialog.findViewById(R.id.actdatos_scrollView_formulario).getVisibility() == View.VISIBLE);
        type(dialog, R.id.actdatos_editTxt_calle, "Av Reforma");
        type(dialog, R.id.actdatos_editTxt_noExt, "220");
        type(dialog, R.id.actdatos_editTxt_cp, "72810");
        dialog.findViewById(R.id.actdatos_btn_confirma_datos).performClick();
        Fragment update = main.getSupportFragmentManager().findFragmentByTag("ActualizacionDatosDialog");
        Backend.until(() -> update.getChildFragmentManager().findFragmentById(R.id.actdatos_mapView) != null
                && update.getChildFragmentManager().findFragmentById(R.id.actdatos_mapView).getView() != null);
        View map = update.getChildFragmentManager().findFragmentById(R.id.actdatos_mapView).requireView();
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
        ((CheckBox) dialog.findViewById(R.id.actdatos_chebox_confirmo)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.actdatos_chebox_terminos_condiciones)).setChecked(true);
        dialog.findViewById(R.id.actdatos_btn_confirmar).performClick();
        RecyclerView services = dialog.findViewById(R.id.recycler_opciones);
        Backend.until(() -> services.getChildCount() == 3);
        services.getChildAt(2).performClick();
        dialog.findViewById(R.id.actdatos_btn_finalizar).performClick();
        TextView folio = dialog.findViewById(R.id.folio_text);
        Backend.until(() -> folio.getText().toString().equals("ACT2024-11"));
        MainActivity next = backend.home();
        ShadowLooper.idleMainLooper();
        Datos started = ((Configuracion) RuntimeEnvironment.getApplication()).getStartUpData().getParametros().getDatos();
        assertEquals("Av Reforma 220 72810 San Andrés Cholula", started.getCalleTienda() + " " + started.getNoExtTienda()
                + " " + started.getCpTienda() + " " + started.getCiudadTienda());
        assertEquals(null, dialogView(next, "ActualizacionDatosDialog"));
    }

    @Test
    public void creditOfferTakesTheAdministratorToTheCreditPage() {
        offer().addProperty("activo", true);
        MainActivity main = backend.home();
        Backend.until(() -> dialogView(main, "creditoPreAprobadoDialog") != null);
        dialogView(main, "creditoPreAprobadoDialog").findViewById(R.id.oportunidad_credito_btn_verificar).performClick();
        Backend.loginCashier(main, 0, "1234");
        String page = Backend.next().getDataString();
        assertTrue(page, page.startsWith("https://credit.example/procesoCredito/Home/RecibeToken?value=") && page.length() > 70);
    }

    @Test
    public void virtualStorePurchaseBeyondTheBalanceEndsOnTheError() {
        store().addProperty("saldo", 1000.0);
        MainActivity main = backend.home();
        buyInVirtualStore(main);
        Backend.until(() -> main.getSupportFragmentManager().findFragmentByTag("ERROR") != null);
        assertEquals(1000.0, store().get("saldo").getAsDouble(), 0.001);
    }

    @Test
    public void creditOfferIsForAdministratorsAndClosingItKeepsItClosed() {
        offer().addProperty("activo", true);
        MainActivity main = backend.home();
        Backend.until(() -> dialogView(main, "creditoPreAprobadoDialog") != null);
        View offer = dialogView(main, "creditoPreAprobadoDialog");
        offer.findViewById(R.id.oportunidad_credito_btn_verificar).performClick();
        Backend.loginCashier(main, 1, "5678");
        Backend.until(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.modal_oportunidad_solo_administradores), message.getText().toString());
        offer.findViewById(R.id.oportunidad_credito_btn_cancelar).performClick();
        Backend.until(() -> dialogView(main, "creditoPreAprobadoDialog") == null);
        main.findViewById(R.id.bottom_toolbar_reportes).performClick();
        Backend.until(() -> main.getSupportFragmentManager().findFragmentByTag("REPORTES") != null);
        main.findViewById(R.id.bottom_toolbar_home).performClick();
        Backend.until(() -> main.getSupportFragmentManager().findFragmentByTag("INICIO") != null
                && main.getSupportFragmentManager().findFragmentByTag("INICIO").getView() != null);
        ShadowLooper.idleMainLooper();
        assertEquals(null, dialogView(main, "creditoPreAprobadoDialog"));
    }

    /** The device's geocoding service, which the test host lacks: it places addresses in Puebla at the city centre. */
    @Implements(Geocoder.class)
    public static class PueblaGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            if (name.contains("Puebla") && maxResults > 0) {
                Address address = new Address(Locale.getDefault());
                address.setLatitude(19.0414);
                address.setLongitude(-98.2063);
                found.add(address);
            }
            return found;
        }
    }

    @After
    public void spinnerShadowBack() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    // Helpers

    private com.google.gson.JsonObject datos() {
        return store().getAsJsonObject("datos");
    }

    private com.google.gson.JsonObject offer() {
        return backend.server.data().getAsJsonObject("parametros").getAsJsonObject("extra")
                .getAsJsonObject("oportunidades").getAsJsonObject("creditoPreAprobado");
    }

    private static View dialogView(MainActivity main, String tag) {
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog == null ? null : dialog.getView();
    }

    private static void tap(View view, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private com.google.gson.JsonObject store() {
        return backend.server.data().getAsJsonArray("chains").get(0).getAsJsonObject()
                .getAsJsonArray("stores").get(0).getAsJsonObject();
    }

    /** Opens the virtual store from the "more" sheet and buys its first product as cashier 1. */
    private void buyInVirtualStore(MainActivity main) {
        main.findViewById(R.id.bottom_toolbar_more).performClick();
        Backend.until(() -> sheet(main) != null && sheet(main).getView() != null);
        sheet(main).requireView().findViewById(R.id.bottom_toolbar_tienda_virtual).performClick();
        Backend.until(() -> main.getSupportFragmentManager().findFragmentByTag("TV") != null
                && main.getSupportFragmentManager().findFragmentByTag("TV").getView() != null);
        View screen = main.getSupportFragmentManager().findFragmentByTag("TV").requireView();
        GridView grid = screen.findViewById(R.id.tienda_virtual_grid_producto);
        Backend.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        screen.findViewById(R.id.tienda_virtual_detalles_btn_comprar).performClick();
        type(screen, R.id.tienda_virtual_direccion_editText_nombre, "Rosa Martinez");
        type(screen, R.id.tienda_virtual_direccion_editText_telefono, "2221234567");
        type(screen, R.id.tienda_virtual_direccion_editText_calle, "Av Reforma");
        type(screen, R.id.tienda_virtual_direccion_editText_noExterior, "15");
        type(screen, R.id.tienda_virtual_direccion_editText_colonia, "Centro");
        type(screen, R.id.tienda_virtual_direccion_autoComplete_referencia, "Frente al parque");
        type(screen, R.id.tienda_virtual_direccion_editText_cp, "72000");
        AutoCompleteTextView city = screen.findViewById(R.id.tienda_virtual_direccion_autoComplete_ciudad);
        Backend.until(() -> city.getText().toString().equals("Puebla"));
        screen.findViewById(R.id.dialog_cambio_btn_aceptar).performClick();
        Backend.loginCashier(main, 0, "1234");
    }

    private static Fragment sheet(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomNavigationSheet) return f;
        }
        return null;
    }

    /** Opens the report from the bottom bar and searches every sale of today, picked in the date pickers. */
    static ReportFragment searchToday(MainActivity main) {
        // The report re-arms its page spinner for the selection notice Android sends after layout;
        // Robolectric's shadow would also send one at once from setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        main.findViewById(R.id.bottom_toolbar_reportes).performClick();
        Backend.until(() -> main.getSupportFragmentManager().findFragmentByTag("REPORTES") != null
                && main.getSupportFragmentManager().findFragmentByTag("REPORTES").getView() != null);
        ReportFragment report = (ReportFragment) main.getSupportFragmentManager().findFragmentByTag("REPORTES");
        View screen = report.requireView();
        AutoCompleteTextView kind = screen.findViewById(R.id.reportes_spinner_clasificacion);
        Backend.until(() -> kind.getAdapter() != null && kind.getAdapter().getCount() > 0);
        ListView rows = new ListView(main);
        rows.setAdapter(kind.getAdapter());
        kind.getOnItemClickListener().onItemClick(rows, null, 0, 0);
        pickToday(main, screen.findViewById(R.id.reportes_editText_fecha_inicio));
        pickToday(main, screen.findViewById(R.id.reportes_editText_fecha_fin));
        screen.findViewById(R.id.reportes_btn_buscar).performClick();
        return report;
    }

    private static void pickToday(MainActivity main, View field) {
        field.performClick();
        Backend.until(() -> main.getSupportFragmentManager().findFragmentByTag("datePicker") != null
                && ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog() != null);
        Dialog picker = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("datePicker")).requireDialog();
        ((DatePickerDialog) picker).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        Backend.until(() -> main.getSupportFragmentManager().findFragmentByTag("datePicker") == null);
    }

    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
