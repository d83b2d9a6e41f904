package mx.com.calvanex.mtcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import com.google.android.material.textfield.TextInputLayout;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import app.bean.DccOption;
import app.reader.adapter.AudioJackReader;
import app.reader.adapter.EmvSwipeController2;
import app.bean.MerchantBean;
import app.bean.PaymentInfoBean;
import app.bean.QposInfo;
import app.bean.RewardResponseBean;
import app.bean.SellResponseBean;
import app.bean.SodexoResponse;
import app.terminal.ConnectionType;
import app.terminal.PaymentCallback;
import app.terminal.PaymentManager;
import app.tpv.TpvPaymentFragment;
import error.ErrorFragment;
import mit.protocol.ErrorInfo;
import payment.magstripe.CardInformation;
import org.robolectric.shadows.ShadowPackageManager;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import app.balance3.TpvFragment;
import com.telvinix.controller.PermissionActivity;
import mx.com.calvanex.mtcapp.data.model.extradata.TransactionData;
import mx.com.calvanex.mtcapp.ui.main.MainActivity;
import mx.com.calvanex.mtcapp.ui.tpv.firma.FirmaActivity;
import success.SuccessFragment;

import report.ReportFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TpvTest {

    @Rule
    public Backend backend = new Backend();

    /** The card reader at the phone's audio jack. */
    private final AudioJackReader cardReader = new AudioJackReader();

    /** The reader's facade lives as long as the app; each test's app starts its own. */
    @After
    public void releaseReader() {
        EmvSwipeController2.getInstance(RuntimeEnvironment.getApplication(), (EmvSwipeController2.EmvSwipeControllerListener)
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{EmvSwipeController2.EmvSwipeControllerListener.class},
                        (proxy, method, args) -> null)).delete();
    }

    @Test
    public void swipedCardSaleIsApprovedSignedMailedAndRecorded() {
        MainActivity main = backend.home();
        TpvFragment tpv = openReaderScreen(main);
        charge(main, tpv, "1500.00");
        cardReader.swipe(";4152313012345679=27121010000012345678?");

        ShadowActivity.IntentForResult[] toSign = new ShadowActivity.IntentForResult[1];
        Backend.until(() -> (toSign[0] = started(main, FirmaActivity.class.getName())) != null);
        FirmaActivity firma = Robolectric.buildActivity(FirmaActivity.class, toSign[0].intent).setup().get();
        sign(firma);
        firma.findViewById(R.id.tpv_firma_btn_conf).performClick();
        // The signature is sent off the main thread: the screen closes once the backend answers.
        assertFalse(firma.isFinishing());
        Backend.until(firma::isFinishing);
        shadowOf(main).receiveResult(toSign[0].intent, shadowOf(firma).getResultCode(), null);

        Dialog mail = ShadowDialog.getLatestDialog();
        ((EditText) mail.findViewById(R.id.tpv_modal_editTxt_email)).setText("ana@correo.mx");
        mail.findViewById(R.id.tpv_modal_btn_enviar).performClick();
        // The mail, too, is sent off the main thread: the dialog closes once the backend answers.
        assertTrue(mail.isShowing());
        Backend.until(() -> fragment(main) instanceof SuccessFragment);
        TransactionData sale = fragment(main).requireArguments().getParcelable("TransactionData");
        Backend.until(() -> backend.server.data().getAsJsonArray("tpvTransacciones").size() == 1);
        JsonObject recorded = backend.server.data().getAsJsonArray("tpvTransacciones").get(0).getAsJsonObject();
        assertEquals("1500.00", recorded.get("importe").getAsString());
        assertTrue(recorded.get("aprobada").getAsBoolean());
        assertEquals(13500.0, card("4152313012345679").get("disponible").getAsDouble(), 0.001);
        ReportFragment report = StoreTest.searchToday(main);
        TextView in = report.requireView().findViewById(R.id.txtTotalEntradas);
        Backend.until(() -> in.getText().toString().contains("1,500.00"));
        // The report's row (and the ticket reprinted from it) holds the sale's own authorization.
        ((ViewGroup) ((ViewGroup) report.requireView().findViewById(R.id.tabla_reporte)).getChildAt(1)).getChildAt(0).performClick();
        assertEquals(sale.getNoAutorizacion(), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.detalles_sucursal_autorizacion)).getText().toString());
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void chipSaleUnderTheQuickPaymentLimitSkipsTheSignature() {
        MainActivity main = backend.home();
        TpvFragment tpv = openReaderScreen(main);
        charge(main, tpv, "200.00");
        cardReader.insert("4152313012345679");
        Backend.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tpv_modal_editTxt_email) != null);
        assertNull(started(main, FirmaActivity.class.getName()));
        Dialog mail = ShadowDialog.getLatestDialog();
        ((EditText) mail.findViewById(R.id.tpv_modal_editTxt_email)).setText("ana@correo.mx");
        mail.findViewById(R.id.tpv_modal_btn_enviar).performClick();
        Backend.until(() -> fragment(main) instanceof SuccessFragment);
    }

    @Test
    public void readerScreenAsksForWhatIsMissingWhenTheMicrophoneIsHeld() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = backend.home();
        charge(main, openReaderScreen(main), "200.00");
    }

    @Test
    public void foreignCardOnTheReaderScreenIsChargedInTheCurrencyChosen() {
        MainActivity main = backend.home();
        charge(main, openReaderScreen(main), "1725.00");
        cardReader.swipe(";4000007700000018=29051010000012345678?");
        Backend.until(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        ListView options = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("$1725.00 MXN", options.getAdapter().getItem(0));
        assertEquals("$103.50 USD", options.getAdapter().getItem(1));
        options.performItemClick(null, 1, 1);
        Backend.until(() -> started(main, FirmaActivity.class.getName()) != null);
        assertEquals(3896.5, card("4000007700000018").get("disponible").getAsDouble(), 0.001);
    }

    @Test
    public void chipCardDeclinedByTheGatewayEndsOnTheErrorScreenAndIsLoggedAsRefused() {
        MainActivity main = backend.home();
        TpvFragment tpv = openReaderScreen(main);
        charge(main, tpv, "1500.00");
        cardReader.insert("5204160000987656");
        Backend.until(() -> fragment(main) instanceof ErrorFragment);
        Backend.until(() -> backend.server.data().getAsJsonArray("tpvTransacciones").size() == 1);
        JsonObject recorded = backend.server.data().getAsJsonArray("tpvTransacciones").get(0).getAsJsonObject();
        assertFalse(recorded.get("aprobada").getAsBoolean());
        assertTrue(recorded.get("referencia1").getAsString().startsWith("51-0-Fondos insuficientes-"));
    }

    @Test
    public void emptyAmountIsRefusedBeforeTheCashierLogin() {
        MainActivity main = backend.home();
        TpvFragment tpv = openReaderScreen(main);
        View root = tpv.requireView();
        root.findViewById(R.id.tpv_btn_cobrar).performClick();
        assertEquals(main.getString(R.string.error_total_requerido),
                String.valueOf(((TextInputLayout) root.findViewById(R.id.tpv_input_layout_total)).getError()));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("LoginDialog"));
        assertFalse(cardReader.isWaitingForCard());
    }

    @Test
    public void microphoneRefusedForGoodClosesThePermissionScreen() {
        MainActivity main = backend.home();
        openSelector(main).findViewById(R.id.dialog_tpvsel_conn).performClick();
        Backend.until(() -> fragment(main) instanceof TpvFragment);
        ShadowActivity.IntentForResult ask = started(main, PermissionActivity.class.getName());
        PermissionActivity permissions = Robolectric.buildActivity(PermissionActivity.class, ask.intent).setup().get();
        Intent request = shadowOf(permissions).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(permissions).receiveResult(request, Activity.RESULT_OK, answer);
        assertTrue(permissions.isFinishing());
    }

    @Test
    public void externalPaymentAppResultIsRecordedWithTheBackend() {
        MainActivity main = backend.home();
        installPaymentApp();
        openSelector(main).findViewById(R.id.dialog_tpvsel_bluetooth).performClick();
        Backend.until(() -> fragment(main) instanceof TpvPaymentFragment && fragment(main).getView() != null);
        View root = fragment(main).requireView();
        ((EditText) root.findViewById(R.id.bptpv_editTxt_concepto)).setText("Despensa");
        ((EditText) root.findViewById(R.id.bptpv_editTxt_total)).setText("350");
        ((EditText) root.findViewById(R.id.bptpv_editTxt_confirma)).setText("350");
        root.findViewById(R.id.bptpv_btn_cobrar).performClick();
        Backend.loginCashier(main, 0, "1234");
        ShadowActivity.IntentForResult[] launched = new ShadowActivity.IntentForResult[1];
        Backend.until(() -> (launched[0] = started(main, "com.billpocket.payments.START")) != null);
        Intent sale = launched[0].intent;
        assertEquals("350.00", sale.getStringExtra("amount"));
        assertEquals("bp-0417-7f3a9c", sale.getStringExtra("usertoken"));
        shadowOf(main).receiveResult(sale, Activity.RESULT_OK, new Intent().putExtra("result", "aprobada")
                .putExtra("authorization", "A4821").putExtra("creditcard", "************5679")
                .putExtra("transactionid", "BP-77").putExtra("amount", "350.00"));
        Backend.until(() -> fragment(main) instanceof SuccessFragment);
        JsonObject recorded = backend.server.data().getAsJsonArray("tpvTransacciones").get(0).getAsJsonObject();
        assertEquals("0-004821-Transaccion Exitosa-" + sale.getStringExtra("reference"), recorded.get("referencia1").getAsString());
    }

    @Test
    public void foreignCardSoldInPesosAfterTheOfferIsChargedAtTheRate() {
        MainActivity main = backend.home();
        Recorder reader = startModule(main);
        sell(reader, "1000.00", ";4000007700000018=29051010000012345678?");
        reader.manager.sendPayment("158239");
        reader.manager.sendPayment(reader.local.getMerchant());
        assertEquals("approved", reader.sale.getResponse());
        assertEquals(3942.03, card("4000007700000018").get("disponible").getAsDouble(), 0.001);
    }

    @Test
    public void queriesAnswerPlansVouchersPointsAndReferences() {
        MainActivity main = backend.home();
        Recorder reader = startModule(main);
        sell(reader, "1000.00", ";4152313012345679=27121010000012345678?");
        reader.manager.sendPayment("MIT_CONSULTA");
        assertEquals("Abarrotes Luna Contado", ((MerchantBean) reader.plans.get(0)).getMerchantName());
        assertEquals("Abarrotes Luna MSI", ((MerchantBean) reader.instalments.get(0)).getMerchantName());

        sell(reader, "400.00", ";6062070000123450=28121010000012345678?");
        reader.manager.sendPayment("MIT_CONSULTA");
        assertEquals("1100.00", reader.voucher.getBalance());

        sell(reader, "500.00", ";5204160000987656=28061010000012345678?");
        reader.manager.sendPayment("MIT_CONSULTA");
        assertEquals("2", reader.points.getCdStatus());

        sell(reader, "500.00", ";4152313012345679=27121010000012345678?");
        reader.manager.sendPayment("158239");
        reader.manager.sendPayment("");
        assertTrue(reader.reference.toString().contains("Pagada folio " + reader.sale.getFoliocpagos()));
    }

    @Test
    public void approvedSaleIsReversedOnceAndCardsAreValidated() {
        MainActivity main = backend.home();
        Recorder reader = startModule(main);
        sell(reader, "800.00", ";4152313012345679=27121010000012345678?");
        reader.manager.sendPayment("158239");
        assertEquals(14200.0, card("4152313012345679").get("disponible").getAsDouble(), 0.001);
        reader.manager.reverseTransaction();
        assertEquals("Transacci\u00f3n declinada por la terminal", reader.error.getMessage());
        assertEquals(15000.0, card("4152313012345679").get("disponible").getAsDouble(), 0.001);

        reader.manager.sendCardValidation("4152313012345679", null);
        assertEquals("true", reader.status);
        reader.manager.sendCardValidation("4555020000111228", null);
        assertEquals("05", reader.error.getCode());
        reader.manager.sendCardValidation("4152313012345678", null);
        assertEquals("14", reader.error.getCode());
    }

    // ------------------------------------------------------------------ helpers

    /** More sheet -> operations -> card charge -> the reader, granting what PermissionActivity asks. */
    private TpvFragment openReaderScreen(MainActivity main) {
        Backend.plugIn(cardReader);
        openSelector(main).findViewById(R.id.dialog_tpvsel_conn).performClick();
        Backend.until(() -> fragment(main) instanceof TpvFragment);
        ShadowActivity.IntentForResult ask = started(main, PermissionActivity.class.getName());
        PermissionActivity permissions = Robolectric.buildActivity(PermissionActivity.class, ask.intent).setup().get();
        for (int i = 0; i < 5 && !permissions.isFinishing(); i++) {
            Intent request = shadowOf(permissions).getNextStartedActivityForResult().intent;
            String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            int[] granted = new int[names.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", granted);
            shadowOf(permissions).receiveResult(request, Activity.RESULT_OK, answer);
        }
        assertTrue(permissions.isFinishing());
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        return (TpvFragment) fragment(main);
    }

    private Dialog openSelector(MainActivity main) {
        main.findViewById(R.id.bottom_toolbar_more).performClick();
        Backend.until(() -> main.getSupportFragmentManager().findFragmentByTag(null) != null
                || main.getSupportFragmentManager().getFragments().size() > 1);
        Fragment sheet = main.getSupportFragmentManager().getFragments().get(main.getSupportFragmentManager().getFragments().size() - 1);
        sheet.requireView().findViewById(R.id.bottom_toolbar_operaciones).performClick();
        Backend.until(() -> main.findViewById(R.id.operaciones_container_cobro) != null);
        main.findViewById(R.id.operaciones_container_cobro).performClick();
        Backend.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tpvsel_conn) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Fills the form with a Visa/Mastercard charge and logs the first cashier in. */
    private void charge(MainActivity main, TpvFragment tpv, String amount) {
        View root = tpv.requireView();
        AutoCompleteTextView type = root.findViewById(R.id.tpv_spinner_tarjetas);
        ListView list = new ListView(main);
        list.setAdapter(type.getAdapter());
        type.getOnItemClickListener().onItemClick(list, null, 0, 0);
        ((EditText) root.findViewById(R.id.tpv_editTxt_total)).setText(amount);
        ((EditText) root.findViewById(R.id.tpv_editTxt_confirma)).setText(amount);
        root.findViewById(R.id.tpv_btn_cobrar).performClick();
        Backend.loginCashier(main, 0, "1234");
        Backend.until(cardReader::isWaitingForCard);
    }

    private static void sign(FirmaActivity firma) {
        android.view.View pad = firma.findViewById(R.id.sign_view);
        long t = android.os.SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 80, 60, 0));
    }

    /** The activity the screen started for a result with this class name or action; null if none. */
    private static ShadowActivity.IntentForResult started(MainActivity main, String target) {
        for (ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult(); next != null;
             next = shadowOf(main).getNextStartedActivityForResult()) {
            if (target.equals(next.intent.getAction())
                    || next.intent.getComponent() != null && target.equals(next.intent.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    private static Fragment fragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void installPaymentApp() {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.billpocket.billpocket";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.enabled = true;
        packages.installPackage(info);
        ComponentName payment = new ComponentName(info.packageName, "com.billpocket.billpocket.PaymentActivity");
        packages.addActivityIfNotPresent(payment);
        IntentFilter filter = new IntentFilter("com.billpocket.payments.START");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(payment, filter);
    }

    /** The card-payment module on the reader, as the TPV screen sets it up, reporting to a recorder. */
    private Recorder startModule(MainActivity main) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        Backend.plugIn(cardReader);
        Recorder recorder = new Recorder();
        recorder.manager = new PaymentManager(main, recorder);
        recorder.manager.setDevice(ConnectionType.WALKER);
        recorder.manager.setServerUrl(backend.server.data().getAsJsonObject("parametros").getAsJsonObject("datosMIT").get("uri").getAsString());
        recorder.manager.initialize(true);
        return recorder;
    }

    /** A sale of the store's terminal (as PaymentService.sell starts it) paid with this swipe. */
    private void sell(Recorder recorder, String amount, String track) {
        recorder.card = null;
        cardReader.swipe(track);
        JsonObject mit = backend.server.data().getAsJsonObject("parametros").getAsJsonObject("datosMIT");
        PaymentManager.transaction.setUser(mit.get("usuario").getAsString());
        PaymentManager.transaction.setPassword(mit.get("clave").getAsString());
        String reference = "R" + System.nanoTime();
        recorder.manager.sendEmvSell(amount, reference, reference, "luna.tpv", mit.get("sucursal").getAsString(),
                mit.get("compania").getAsString(), mit.get("merchant").getAsString(), "", "", "MEX", "MXN", "");
        Backend.until(() -> recorder.card != null);
    }

    private JsonObject card(String pan) {
        for (com.google.gson.JsonElement c : backend.server.data().getAsJsonObject("gateway").getAsJsonArray("cards")) {
            if (c.getAsJsonObject().get("pan").getAsString().equals(pan)) return c.getAsJsonObject();
        }
        return null;
    }

    /** Keeps what the payment module reports. */
    private static class Recorder implements PaymentCallback {
        PaymentManager manager;
        SellResponseBean sale;
        DccOption local;
        ArrayList plans, instalments;
        SodexoResponse voucher;
        RewardResponseBean points;
        PaymentInfoBean reference;
        ErrorInfo error;
        String status;
        CardInformation card;

        @Override public void onSellResponse(SellResponseBean sellResponse, String signature) { sale = sellResponse; }
        @Override public void onNotification(String message, int code) { }
        @Override public void onDccOptions(DccOption cardForeing, DccOption cardNational) { local = cardForeing; }
        @Override public void onQposInfo(QposInfo postInfo) { }
        @Override public void onTransactionsInfo(ArrayList transactionsInfo, PaymentInfoBean paymentInfo, ErrorInfo error) { reference = paymentInfo; }
        @Override public void onCurrencies(ArrayList currencies) { }
        @Override public void onAidList(ArrayList aidList) { }
        @Override public void onKeysLoaded(ArrayList capkKeys, ArrayList listCtls, ArrayList aidConectividad, String aid) { plans = capkKeys; instalments = listCtls; }
        @Override public void onContactlessMode(boolean isContactless) { }
        @Override public void onCardRead(CardInformation cardInformation) { card = cardInformation; }
        @Override public void onDeviceStatus(String status) { }
        @Override public void onStatus(String status) { this.status = status; }
        @Override public void onOperationResult(boolean status, String message) { }
        @Override public void onError(ErrorInfo error) { this.error = error; }
        @Override public void onRewardResponse(RewardResponseBean rewardResponse, String step) { points = rewardResponse; }
        @Override public void onSodexoResponse(SodexoResponse rewardResponse, String step) { voucher = rewardResponse; }
        @Override public void onProgressMessage(String status) { }
    }
}
