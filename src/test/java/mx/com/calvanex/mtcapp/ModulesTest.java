package mx.com.calvanex.mtcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.balance2.HomeFragment;
import app.betting.CobroApuestaFragment;
import app.betting2.SportsBetFragment;
import app.payment3.CobrosFragment;
import app.recharge.EsimFragment;
import app.request.SimFragment;
import app.travel.TravelFragment;
import error.ErrorFragment;
import mx.com.calvanex.mtcapp.data.model.apuesta.Apuesta;
import mx.com.calvanex.mtcapp.data.model.extradata.TransactionData;
import mx.com.calvanex.mtcapp.ui.main.MainActivity;
import success.SuccessFragment;
import you.thiago.carouselview.CarouselView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Home module sales: SIM, eSIM, travel, bets, bet payout, CoDi / SPEI charges. */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void simIsSoldThenActivated() {
        MainActivity main = backend.home();
        SimFragment sim = open(main, 1, R.id.cViewModuloSim, SimFragment.class);
        pick(sim.requireView(), R.id.sim_grid_companias, 0);
        // The provider's banners fill the carousel (a row the screen can't read fails on the main thread).
        Backend.until(() -> ((CarouselView) sim.requireView().findViewById(R.id.carouselView)).getPageCount() == 1);
        pick(sim.requireView(), R.id.sim_grid_montos, 0);
        text(sim, R.id.sim_editText_icc, "8952140000000000011");
        Backend.until(() -> "2225551001".equals(value(sim, R.id.sim_editText_telefono_movi)));
        text(sim, R.id.sim_editText_imei, "356938035643809");
        text(sim, R.id.sim_editText_nombre, "María");
        text(sim, R.id.sim_editText_ap, "López");
        text(sim, R.id.sim_editText_am, "Gómez");
        text(sim, R.id.sim_editText_email, "maria@correo.mx");
        sim.requireView().findViewById(R.id.sim_btn_confirmar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_no).performClick();
        Backend.loginCashier(main, 0, "1234");
        result(main, SuccessFragment.class);
        assertEquals(4850.0, saldo(), 0.001);

        // The kit just sold is activated with the customer's number, code and NIP.
        SimFragment again = open(main, 1, R.id.cViewModuloSim, SimFragment.class);
        pick(again.requireView(), R.id.sim_grid_companias, 0);
        pick(again.requireView(), R.id.sim_grid_montos, 1);
        text(again, R.id.sim_editText_icc1, "8952140000000000011");
        text(again, R.id.sim_editText_codigo, "ACT100011");
        text(again, R.id.sim_editText_telefono1, "2221234567");
        text(again, R.id.sim_editText_nipFree, "4321");
        text(again, R.id.sim_editText_nipConfirm, "4321");
        again.requireView().findViewById(R.id.sim_btn_activar).performClick();
        Backend.loginCashier(main, 0, "1234");
        result(main, SuccessFragment.class);
        assertEquals(4800.0, saldo(), 0.001);
    }

    @Test
    public void esimIsBought() {
        MainActivity main = backend.home();
        EsimFragment esim = open(main, 1, R.id.cViewModuloEsim, EsimFragment.class);
        pick(esim.requireView(), R.id.esim_grid_companias, 0);
        pick(esim.requireView(), R.id.esim_grid_montos, 0);
        text(esim, R.id.esim_editText_imei, "356938035643809");
        text(esim, R.id.esim_editText_numero, "2221234567");
        text(esim, R.id.esim_editText_nombre, "Luis Soto");
        text(esim, R.id.esim_editText_email, "luis@correo.mx");
        esim.requireView().findViewById(R.id.esim_btn_confirmar).performClick();
        Backend.loginCashier(main, 1, "5678");
        result(main, SuccessFragment.class);
        assertEquals(4770.0, saldo(), 0.001);
    }

    @Test
    public void travelCatalogueShowsTheOfferPrice() {
        MainActivity main = backend.home();
        TravelFragment travel = open(main, 2, R.id.cViewModuloTravel, TravelFragment.class);
        pick(travel.requireView(), R.id.travel_grid_continentes, 0);
        pick(travel.requireView(), R.id.travel_grid_pais, 0);
        pick(travel.requireView(), R.id.travel_grid_oferta, 1);
        assertEquals("España 10 GB 30 días", ((TextView) travel.requireView().findViewById(R.id.travel_titulo)).getText().toString());
        assertEquals("$780.00", ((TextView) travel.requireView().findViewById(R.id.travel_txtView_costo)).getText().toString());
    }

    @Test
    public void betIsSoldThenPaidOutOnce() {
        MainActivity main = backend.home();
        String ticket = sellBet(main, "2225550101");
        assertEquals(4900.0, saldo(), 0.001);

        // Puebla wins: the ticket pays its prize, 100 x 2.50 less 10 % of the profit.
        notify("Apuestas/resultadoEvento", "idEvento=90001&ganador=1");
        CobroApuestaFragment payout = openPayout(main, ticket);
        Dialog status = ShadowDialog.getLatestDialog();
        assertEquals("Ganador", ((TextView) status.findViewById(R.id.dialog_estauts_boleto_txtView_estatus)).getText().toString());
        assertEquals("$235.00", ((TextView) status.findViewById(R.id.dialog_estauts_boleto_txtView_monto)).getText().toString());
        status.findViewById(R.id.dialog_estauts_boleto_btn_pagar).performClick();
        Backend.loginCashier(main, 0, "1234");
        result(main, SuccessFragment.class);
        assertEquals(5135.0, saldo(), 0.001);

        // The paid ticket is shown as paid and can't be paid again.
        openPayout(main, ticket);
        Dialog paid = ShadowDialog.getLatestDialog();
        assertEquals("Pagado", ((TextView) paid.findViewById(R.id.dialog_estauts_boleto_txtView_estatus)).getText().toString());
        assertFalse(paid.findViewById(R.id.dialog_estauts_boleto_btn_pagar).isEnabled());
    }

    @Test
    public void betOverTheBranchDailyLimitIsRefused() {
        backend.server.data().getAsJsonObject("modulos").getAsJsonObject("apuestas").getAsJsonArray("sucursales")
                .get(0).getAsJsonObject().addProperty("limiteDiario", 150);
        MainActivity main = backend.home();
        SportsBetFragment bet = openLobby(main);
        text(bet, R.id.venta_apt_editText_monto, "200");
        Dialog preview = preview(bet, "2225550101");
        preview.findViewById(R.id.apt_dialog_evento_apostar).performClick();
        Backend.loginCashier(main, 0, "1234");
        result(main, ErrorFragment.class);
        assertEquals(5000.0, saldo(), 0.001);
    }

    @Test
    public void unknownBettorIsRegisteredThenBets() {
        MainActivity main = backend.home();
        SportsBetFragment bet = openLobby(main);
        Dialog preview = preview(bet, "2225550199");
        preview.findViewById(R.id.apt_dialog_evento_apostar).performClick();
        Backend.loginCashier(main, 0, "1234");
        Backend.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_apuesta_registro_usuario_linearLayout) != null);
        Dialog form = ShadowDialog.getLatestDialog();
        field(form, "Nombre").setText("José Luis");
        field(form, "Apellido paterno").setText("Ruiz");
        field(form, "Fecha Nacimiento AAAA-MM-DD").setText("1990-05-10");
        choose((AutoCompleteTextView) field(form, "Sexo"), 0);
        field(form, "Correo").setText("pedro@correo.mx");
        field(form, "Confirma correo").setText("pedro@correo.mx");
        choose((AutoCompleteTextView) field(form, "Actividad económica"), 0);
        field(form, "Código postal").setText("72000");
        Backend.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.apt_dialog_dom_lista) != null);
        Dialog address = ShadowDialog.getLatestDialog();
        pick((ListView) address.findViewById(R.id.apt_dialog_dom_lista), 0);
        address.findViewById(R.id.apt_dialog_dom_sel).performClick();
        assertEquals("Centro", field(form, "Colonia").getText().toString());
        form.findViewById(R.id.dialog_apuesta_registro_usuario_btn_registrar).performClick();
        Backend.loginCashier(main, 0, "1234");
        Backend.until(() -> !form.isShowing());
        assertEquals("José Luis Ruiz", backend.server.data().getAsJsonObject("modulos").getAsJsonObject("apuestas")
                .getAsJsonArray("clientes").get(1).getAsJsonObject().get("nombre").getAsString());

        preview.findViewById(R.id.apt_dialog_evento_apostar).performClick();
        Backend.loginCashier(main, 0, "1234");
        result(main, SuccessFragment.class);
    }

    @Test
    public void codiChargeIsCollectedOncePaid() {
        MainActivity main = backend.home();
        CobrosFragment cobros = open(main, 2, R.id.cViewModuloCobros, CobrosFragment.class);
        Backend.until(() -> value(cobros, R.id.cobros_txtView_clabe).contains("646180"));
        pick(cobros.requireView(), R.id.cobros_grid_proveedores, 0);
        text(cobros, R.id.cobros_editText_monto, "300");
        text(cobros, R.id.cobros_editText_referencia, "2221234567");
        text(cobros, R.id.cobros_editText_concepto, "Pedido 15");
        cobros.requireView().findViewById(R.id.cobros_btn_generar).performClick();
        Backend.loginCashier(main, 0, "1234");
        Backend.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // Asked before the customer pays, the charge is still pending.
        ShadowDialog.getLatestDialog().dismiss();
        cobros.requireView().findViewById(R.id.cobros_btn_consultar).performClick();
        Backend.loginCashier(main, 0, "1234");
        Backend.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        notify("cobros/abono", "referencia=CODI00000001&monto=305.0");
        cobros.requireView().findViewById(R.id.cobros_btn_consultar).performClick();
        Backend.loginCashier(main, 0, "1234");
        result(main, SuccessFragment.class);
        assertEquals(5300.0, saldo(), 0.001);
    }

    @Test
    public void speiChargeOverTheMaximumIsNotSent() {
        MainActivity main = backend.home();
        CobrosFragment cobros = open(main, 2, R.id.cViewModuloCobros, CobrosFragment.class);
        pick(cobros.requireView(), R.id.cobros_grid_proveedores, 1);
        text(cobros, R.id.cobros_editText_monto, "49995");
        text(cobros, R.id.cobros_editText_referencia, "cliente@correo.mx");
        text(cobros, R.id.cobros_editText_concepto, "Mayoreo");
        cobros.requireView().findViewById(R.id.cobros_btn_generar).performClick();
        assertTrue(((TextInputLayout) cobros.requireView().findViewById(R.id.cobros_inputLayout_monto)).getError() != null);

        text(cobros, R.id.cobros_editText_monto, "1200");
        cobros.requireView().findViewById(R.id.cobros_btn_generar).performClick();
        Backend.loginCashier(main, 0, "1234");
        Backend.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ShadowDialog.getLatestDialog().dismiss();
        notify("cobros/abono", "referencia=SPEI00000001&monto=1207.0");
        cobros.requireView().findViewById(R.id.cobros_btn_consultar).performClick();
        Backend.loginCashier(main, 0, "1234");
        result(main, SuccessFragment.class);
    }

    @Test
    public void chargeAmountIsReadOnlyAsANumber() {
        MainActivity main = backend.home();
        CobrosFragment cobros = open(main, 2, R.id.cViewModuloCobros, CobrosFragment.class);
        pick(cobros.requireView(), R.id.cobros_grid_proveedores, 0);
        // The amount is begun with its decimal point.
        text(cobros, R.id.cobros_editText_monto, ".");
        assertEquals("$0.00", value(cobros, R.id.cobros_txtView_monto));
        // A charge is asked for with no amount typed.
        text(cobros, R.id.cobros_editText_monto, "");
        cobros.requireView().findViewById(R.id.cobros_btn_consultar).performClick();
        Backend.loginCashier(main, 0, "1234");
        Backend.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(main.getString(R.string.error_cobros_ingrese_monto),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    // Steps

    /** Sells a 100 bet on the first selection of the first Liga MX event; returns its ticket. */
    private String sellBet(MainActivity main, String phone) {
        SportsBetFragment bet = openLobby(main);
        Dialog preview = preview(bet, phone);
        preview.findViewById(R.id.apt_dialog_evento_apostar).performClick();
        Backend.loginCashier(main, 0, "1234");
        // The ticket number is printed as the sale's authorization.
        TransactionData sale = result(main, SuccessFragment.class).requireArguments().getParcelable("TransactionData");
        // The ticket names the market and the sport of the event bet on.
        Apuesta pick = sale.getVentaApuesta().getDatosTicket().getApuesta();
        assertEquals("1X2 Fútbol", pick.getLinea() + " " + ReflectionHelpers.getField(pick, "deporte"));
        return sale.getNoAutorizacion();
    }

    private SportsBetFragment openLobby(MainActivity main) {
        openBets(main, R.id.dialog_aptsel_compra);
        SportsBetFragment bet = result(main, SportsBetFragment.class);
        AutoCompleteTextView sport = bet.requireView().findViewById(R.id.venta_apt_editText_sel_deporte);
        Backend.until(() -> sport.getAdapter() != null && sport.getAdapter().getCount() > 0);
        choose(sport, 0);
        AutoCompleteTextView league = bet.requireView().findViewById(R.id.venta_apt_editText_sel_liga);
        Backend.until(() -> league.getAdapter() != null && league.getAdapter().getCount() > 0);
        choose(league, 0);
        RecyclerView lobby = bet.requireView().findViewById(R.id.apuestas_venta_reView_lobby);
        Backend.until(() -> lobby.getAdapter() != null);
        return bet;
    }

    /** Taps the first option of the first event and fills the bettor's phone and the terms. */
    private Dialog preview(SportsBetFragment bet, String phone) {
        RecyclerView lobby = bet.requireView().findViewById(R.id.apuestas_venta_reView_lobby);
        lobby.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        lobby.layout(0, 0, 1080, 1920);
        lobby.getChildAt(0).findViewById(R.id.apt_row_opt_1).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        ((EditText) preview.findViewById(R.id.apt_dialog_evento_editText_numero)).setText(phone);
        ((CheckBox) preview.findViewById(R.id.apt_dialog_check_terms)).setChecked(true);
        return preview;
    }

    private CobroApuestaFragment openPayout(MainActivity main, String ticket) {
        openBets(main, R.id.dialog_aptsel_pago);
        CobroApuestaFragment payout = result(main, CobroApuestaFragment.class);
        text(payout, R.id.cobro_apuesta_editText_referencia, ticket);
        payout.requireView().findViewById(R.id.cobro_apuesta_btn_comprobar).performClick();
        Backend.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_estauts_boleto_btn_pagar) != null);
        return payout;
    }

    // Helpers

    /** Taps the bets card on Home's second page and picks an option of the dialog it opens. */
    private static void openBets(MainActivity main, int option) {
        ViewPager pager = home(main);
        pager.setCurrentItem(1, false);
        Backend.until(() -> pager.findViewById(R.id.cViewModuloApuestas) != null);
        pager.findViewById(R.id.cViewModuloApuestas).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    private <T extends Fragment> T open(MainActivity main, int page, int card, Class<T> screen) {
        ViewPager pager = home(main);
        pager.setCurrentItem(page, false);
        Backend.until(() -> pager.findViewById(card) != null && pager.findViewById(card).getVisibility() == View.VISIBLE);
        pager.findViewById(card).performClick();
        return result(main, screen);
    }

    /** Back to Home through the bottom bar (unless Home is showing); returns its module pager. */
    private static ViewPager home(MainActivity main) {
        if (!(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment)) {
            main.findViewById(R.id.bottom_toolbar_home).performClick();
        }
        result(main, HomeFragment.class);
        return main.findViewById(R.id.pagerMenuSlider);
    }

    private static <T extends Fragment> T result(MainActivity main, Class<T> screen) {
        Backend.until(() -> screen.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                && main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView() != null);
        return screen.cast(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    private static void pick(View root, int grid, int position) {
        pick((AdapterView<?>) root.findViewById(grid), position);
    }

    private static void pick(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Picks an entry of a drop-down field as its list would. */
    private static void choose(AutoCompleteTextView field, int position) {
        ListView list = new ListView(field.getContext());
        list.setAdapter(field.getAdapter());
        field.getOnItemClickListener().onItemClick(list, null, position, position);
    }

    private static void text(Fragment f, int id, String value) {
        ((EditText) f.requireView().findViewById(id)).setText(value);
    }

    private static String value(Fragment f, int id) {
        return ((TextView) f.requireView().findViewById(id)).getText().toString();
    }

    /** The input of the registration form field with the given hint. */
    private static EditText field(Dialog form, String hint) {
        ViewGroup fields = form.findViewById(R.id.dialog_apuesta_registro_usuario_linearLayout);
        for (int i = 0; i < fields.getChildCount(); i++) {
            if (fields.getChildAt(i) instanceof TextInputLayout) {
                TextInputLayout layout = (TextInputLayout) fields.getChildAt(i);
                if (hint.contentEquals(layout.getHint())) return layout.getEditText();
            }
        }
        throw new AssertionError("no field " + hint);
    }

    private double saldo() {
        for (var chain : backend.server.data().getAsJsonArray("chains")) {
            for (var store : chain.getAsJsonObject().getAsJsonArray("stores")) {
                JsonObject s = store.getAsJsonObject();
                if (s.get("id").getAsString().equals("11")) return s.get("saldo").getAsDouble();
            }
        }
        throw new AssertionError("no store 11");
    }

    /** An outside party (the bank, the sportsbook) posts a plain form to the backend. */
    private static void notify(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("mtcapp.baseUrl") + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, c.getResponseCode());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
