/*
 * Hosts the app's main screen: a toolbar, a bottom navigation bar and one fragment container whose
 * content showFragment swaps. Each screen is keyed by a layout id and tagged with a ResultType
 * name. Most taps reach showFragment, which pops the back stack before each swap. These include
 * toolbar taps, bottom-bar items, and the more-sheet and operation callbacks in onItemClick. Four
 * result launchers are registered in onCreate. Each either hands its result to the visible screen
 * or rebuilds that screen with the result held in pendingResult or pendingCropResult. The startup
 * settings facade supplies flags and terms, and its data is saved to and restored from instance
 * state as JSON.
 */
package mx.com.calvanex.mtcapp.ui.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import account2.AccountFragment;
import terms.TermsDialogCallback;
import app.tpv.TpvPaymentFragment;
import app.cardbalance.CardBalanceFragment;
import app.payment.PaymentFragment;
import app.deposit.DepositosFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.disposicion.DisposicionSaldoFragment;
import app.balance2.HomeFragment;
import com.canhub.cropper.CropImageContract;
import notifications.NotificationsFragment;
import app.ui.operations.OperationsFragment;
import app.passwordchange.ChangePasswordFragment;
import app.contract.QrPaymentFragment;
import app.recommend.RecommendFragment;
import report.ReportFragment;
import androidx.activity.result.contract.ActivityResultContracts;
import app.ticket.ResultType;
import app.startup.store.ContextProvider;
import app.startup.store.LockState;
import app.startup.store.StartUpFacade;
import app.startup.store.StartUpFacadeImpl;
import terms.TermsDialog;
import app.balance3.TpvFragment;
import app.transfer.TransferFragment;
import app.startup.TiendaVirtualFragment;
import com.canhub.cropper.CropImageView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import java.util.List;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;
import mx.com.calvanex.mtcapp.data.model.startup.Terminos;
import mx.com.calvanex.mtcapp.utils.Configuracion;
import mx.com.calvanex.mtcapp.utils.MyFirebaseMessagingService;

public class MainActivity extends AppCompatActivity
        implements ContextProvider, MyFirebaseMessagingService.PushListener, BottomNavigationSheet.OnToolbarItemClickListener, OperationsFragment.OperationSelectedListener, TermsDialogCallback.TermsDialogListener {
    /**
     * Static reference to the most recently created activity as a push listener; each onCreate
     * overwrites it and nothing in this class clears it.
     */
    public static MyFirebaseMessagingService.PushListener activeInstance;
    private Context appContext;
    /**
     * Startup settings facade, built in onCreate with this activity as its ContextProvider. Its
     * flags shape the bottom bar, deposits and operations screens, and its StartUpData is what
     * instance state saves.
     */
    private StartUpFacade settings;
    private BottomNavigationView bottomNavigation;
    private ImageView notificationsButton;
    private TextView badgeText;
    private ProgressDialog progressDialog;
    /**
     * Launchers are kept in fields because several fragments receive them through their
     * constructors and launch through them; the callbacks registered here then route each result
     * back to the right screen.
     */
    private ActivityResultLauncher bpTpvLauncher;
    private ActivityResultLauncher depositsLauncher;
    private ActivityResultLauncher balanceFrontLauncher;
    private ActivityResultLauncher balanceBackLauncher;
    /**
     * Logo tap counter starting at 1: four taps raise it to 5, and the fifth tap shows the alert
     * and resets it to 1.
     */
    private int clickCount = 1;
    /**
     * Results waiting for a screen that must be rebuilt, set only for the length of one
     * showFragment call. pendingCropResult is shared by the deposits screen and the
     * DisposicionSaldo screen, since both constructors read it.
     */
    private ActivityResult pendingResult = null;
    private CropImageView.CropResult pendingCropResult = null;

    @Override
    public Context getContext() {
        // Returns the application context, not the activity; restoreState casts this to
        // Configuracion, so the application object must be of that class.
        return appContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the saved StartUpData is pushed back into Configuracion before any screen
        // is built. Any failure, such as a bad JSON payload or a failed cast, ends in a toast and
        // startup goes on.
        if (savedInstanceState != null) {
            try {
                restoreState(savedInstanceState);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_carga_configuracion), Toast.LENGTH_SHORT).show();
            }
        }

        appContext = getApplicationContext();
        activeInstance = this;
        setContentView(R.layout.activity_main);
        // ADJUST_NOTHING keeps the soft keyboard from resizing or panning the layout, so the
        // bottom bar stays in place while typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        settings = new StartUpFacadeImpl(this);
        // Toolbar and bottom bar must exist before onNewIntent runs, since it may turn on the
        // badge and switch to the notifications screen over the home screen just shown.
        setupToolbar();
        setupBottomNav();
        showFragment(R.layout.fragment_inicio);
        onNewIntent(getIntent());
        // Launchers are registered after the first screens are shown; the home and notifications
        // screens take no launcher. Registration belongs in creation because the activity-result
        // API rejects registering once the activity is started.
        registerBpTpvLauncher();
        registerDepositsLauncher();
        registerBalanceFrontLauncher();
        registerBalanceBackLauncher();
        progressDialog = new ProgressDialog(appContext);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // Saves the facade's StartUpData as JSON under "AppState", the key restoreState reads.
            // If serialization throws, the bundle is saved without the key, and a later
            // restoreState takes its error toast branch.
            Gson gson = new Gson();
            String jsonPayload = gson.toJson(settings.getStartUpData());
            outState.putString("AppState", jsonPayload);
        } catch (Exception e) {
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Intent mainIntent = intent;
        Bundle fetchedExtras = mainIntent.getExtras();
        if (fetchedExtras != null) {
            // getBoolean yields false when the extra is absent, so only intents carrying
            // notificacionPush as true turn on the badge and switch screens.
            Boolean notificacion = fetchedExtras.getBoolean("notificacionPush");
            if (notificacion) {
                setBadgeVisible(true);
                showFragment(R.layout.fragment_notificaciones);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void restoreState(Bundle savedInstanceState) {
        appContext = getApplicationContext();
        Gson gson = new Gson();
        // A missing key defaults to the empty string, which takes the toast branch instead of
        // parsing.
        String json = savedInstanceState.getString("AppState", "");
        if (!json.isEmpty()) {
            StartUpData data = gson.fromJson(json, StartUpData.class);
            ((Configuracion) getContext()).setStartUpData(data);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.error_carga_configuracion), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // First pass only records whether any attached fragment carries the INICIO tag.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            boolean isInicio = false;
            for (Fragment fragment : fragments) {
                if (fragment.getTag().compareTo(ResultType.INICIO.name()) == 0) {
                    isInicio = true;
                }
            }

            if (isInicio) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(ResultType.INICIO.name());
                // When Home's isVisible() is true, Back only opens the exit prompt and returns without
                // touching the stack. Confirming the prompt calls finish().
                if (fragment.isVisible()) {
                    new MaterialAlertDialogBuilder(this)
                            .setIcon(R.drawable.img_mtc_circulo_logo)
                            .setTitle(getResources().getString(R.string.alert_atencion))
                            .setMessage(getString(R.string.mtc_salir_app))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.dialog_ok), (DialogInterface dialog, int which) -> onExitConfirmed(dialog, which))
                            .setNegativeButton(getResources().getString(R.string.dialog_cancel), null)
                            .show();
                    return;
                }
            }

            // Only the first known screen decides whether to go back to the home screen
            fragments = getSupportFragmentManager().getFragments();
            // Attached fragments can include sheets and dialogs with other tags, which
            // isKnownScreen skips. A LockState screen whose isEnabled() is false swallows Back
            // entirely. Any other known screen, including a hidden home screen, is replaced by
            // home. When no known screen is found Back does nothing, because super.onBackPressed
            // is never called.
            for (Fragment fragment : fragments) {
                if (isKnownScreen(fragment.getTag())) {
                    if (fragment instanceof LockState) {
                        boolean lockFlag = ((LockState) fragment).isEnabled();
                        if (!lockFlag) {
                            return;
                        }
                    }
                    showFragment(R.layout.fragment_inicio);
                    return;
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_back_navigation), Toast.LENGTH_SHORT).show();
        }
    }

    private void setupToolbar() {
        try {
            MaterialToolbar toolbar = findViewById(R.id.toolBar);
            setSupportActionBar(toolbar);
            badgeText = findViewById(R.id.txtViewBadge);
            notificationsButton = findViewById(R.id.toolbar_btn_notificaciones);
            View logoButton = findViewById(R.id.toolBar_imgView_logo);
            TextView mtcidTxt = findViewById(R.id.toolbar_txtView_mtcid);
            // The toolbar text is getMtcId, which returns the facade's store name.
            mtcidTxt.setText(getMtcId());
            notificationsButton.setOnClickListener((View view) -> onNotificationsClick(view));
            logoButton.setOnClickListener((View view) -> onLogoClick(view));
            // Initial badge state comes from hasSavedSession; later, pushes and notification
            // intents turn it on through setBadgeVisible.
            if (settings.hasSavedSession()) {
                badgeText.setVisibility(View.VISIBLE);
            } else {
                badgeText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_inicio_top_bar), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every path, including unmatched ids, returns true, so the bar always marks the tapped item
     * as selected. The more item opens BottomNavigationSheet, whose item clicks come back through
     * onItemClick.
     */
    private boolean onBottomNavItemSelected(boolean hasPaymentProcessor, boolean hasQrModule, int paymentProcessorCode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.bottom_toolbar_deposito:
                showFragment(R.layout.fragment_depositos);
                return true;
            case R.id.bottom_toolbar_home:
                showFragment(R.layout.fragment_inicio);
                return true;
            case R.id.bottom_toolbar_more:
                BottomNavigationSheet bottomToolbarModal = BottomNavigationSheet.newInstance(hasPaymentProcessor, hasQrModule, paymentProcessorCode);
                bottomToolbarModal.setCancelable(true);
                bottomToolbarModal.show(getSupportFragmentManager(), bottomToolbarModal.getTag());
                return true;
            case R.id.bottom_toolbar_recomienda:
                showFragment(R.layout.fragment_recomienda);
                return true;
            case R.id.bottom_toolbar_reportes:
                showFragment(R.layout.fragment_reportes);
                return true;
        }
        return true;
    }

    private void setupBottomNav() {
        try {
            bottomNavigation = findViewById(R.id.bottom_navigation);
            // Store flags are read once here and captured by the listener lambda, so later facade
            // changes don't reach the more-sheet until the activity is recreated. The QR flag is
            // passed as a constant true.
            boolean paymentProcessor = settings.isStoreActive();
            int paymentProcessorCode = settings.getStoreCode();
            // The selection is set before the listener is attached, so it marks home without
            // calling showFragment; onCreate shows the home screen itself.
            bottomNavigation.setSelectedItemId(R.id.bottom_toolbar_home);
            bottomNavigation.setOnNavigationItemSelectedListener((MenuItem item) -> onBottomNavItemSelected(paymentProcessor, true, paymentProcessorCode, item));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_inicio_bott_bar), Toast.LENGTH_SHORT).show();
        }
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Builds a fresh fragment for a layout id and tags it with the matching ResultType name. Back
     * handling, isKnownScreen and the result launchers all find screens by that tag.
     * Launcher-backed screens receive the launchers and any pending result at construction.
     */
    public void showFragment(int transactionDescriptor) {
        try {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            androidx.fragment.app.Fragment fragment = null;
            String fragmentId = "";
            switch (transactionDescriptor) {
                case R.layout.fragment_bptpv:
                    fragment = new TpvPaymentFragment(bpTpvLauncher, pendingResult);
                    fragmentId = ResultType.BPTPV.name();
                    break;
                case R.layout.fragment_cambio_passw:
                    fragment = new ChangePasswordFragment();
                    fragmentId = ResultType.CAMBIOPASSW.name();
                    break;
                case R.layout.fragment_cuenta:
                    fragment = new AccountFragment();
                    fragmentId = ResultType.CUENTA.name();
                    break;
                case R.layout.fragment_depositos:
                    // The verification flag is read each time this screen is built, unlike the
                    // bottom-bar flags captured once in setupBottomNav.
                    boolean verified = settings.isEstablishmentVerified();
                    fragment = new DepositosFragment(verified, depositsLauncher, pendingCropResult);
                    fragmentId = ResultType.DEPOSITOS.name();
                    break;
                case R.layout.fragment_disposicion_saldo:
                    fragment = new DisposicionSaldoFragment(balanceFrontLauncher, balanceBackLauncher, pendingCropResult);
                    fragmentId = ResultType.DISPOSICIONSALDO.name();
                    break;
                case R.layout.fragment_inicio:
                    fragment = new HomeFragment();
                    fragmentId = ResultType.INICIO.name();
                    break;
                case R.layout.fragment_notificaciones:
                    fragment = new NotificationsFragment();
                    fragmentId = ResultType.NOTIFICACIONES.name();
                    break;
                case R.layout.fragment_operaciones_bancarias:
                    boolean hasPromotions = settings.hasPromotions();
                    fragment = new OperationsFragment(hasPromotions, true);
                    fragmentId = ResultType.OPERACIONESBANCARIAS.name();
                    break;
                case R.layout.fragment_pagos_q_r:
                    fragment = new QrPaymentFragment();
                    fragmentId = ResultType.PAGOSQR.name();
                    break;
                case R.layout.fragment_pago_credito:
                    fragment = new PaymentFragment();
                    fragmentId = ResultType.PAGOCREDITO.name();
                    break;
                case R.layout.fragment_recomienda:
                    fragment = new RecommendFragment();
                    fragmentId = ResultType.RECOMIENDA.name();
                    break;
                case R.layout.fragment_reportes:
                    fragment = new ReportFragment();
                    fragmentId = ResultType.REPORTES.name();
                    break;
                case R.layout.fragment_saldo_tarjeta:
                    fragment = new CardBalanceFragment();
                    fragmentId = ResultType.SCT.name();
                    break;
                case R.layout.fragment_tienda_virtual:
                    fragment = new TiendaVirtualFragment();
                    fragmentId = ResultType.TV.name();
                    break;
                case R.layout.fragment_tpv:
                    fragment = new TpvFragment();
                    fragmentId = ResultType.TPV.name();
                    break;
                case R.layout.fragment_traspaso:
                    fragment = new TransferFragment();
                    fragmentId = ResultType.TRASPASO.name();
                    break;
                default:
                    break;
            }

            // The same enter and exit pair also serves as the pop animations.
            transaction.setCustomAnimations(R.anim.fragment_enter_from_right, R.anim.fragment_exit_to_right, R.anim.fragment_enter_from_right, R.anim.fragment_exit_to_right);
            // Nothing is replaced when a fragment is found under this tag with the same getTag(), so
            // selecting the current screen again keeps it as it is.
            androidx.fragment.app.Fragment isVisible = manager.findFragmentByTag(fragmentId);
            // Tags come from the enum names, so a reference comparison is enough here
            if (isVisible == null || isVisible.getTag() != fragmentId) {
                // Every stacked entry is popped before the new one is added, so switching screens
                // doesn't pile up back stack entries.
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                transaction.replace(R.id.fragment_container, fragment, fragmentId).addToBackStack(null).commit();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_cambio_fragment), Toast.LENGTH_SHORT).show();
        }
    }

    public void selectBottomNavItem(int identifier) {
        // Early return skips setting an item that is already selected.
        if (bottomNavigation.getSelectedItemId() == identifier) {
            return;
        }
        bottomNavigation.setSelectedItemId(identifier);
    }

    public String getMtcId() {
        return settings.getStoreName();
    }

    public String getSavedAlias() {
        // Returns the facade's access token value, which the fifth logo tap shows in an alert.
        return settings.getAccessToken();
    }

    public void setBadgeVisible(boolean status) {
        try {
            // Before setupToolbar has assigned the views, the call does nothing; any other failure
            // is ignored.
            if (notificationsButton != null) {
                if (status) {
                    badgeText.setVisibility(View.VISIBLE);
                } else {
                    badgeText.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    private void showBadge() {
        setBadgeVisible(true);
    }

    private void onNotificationsClick(View view) {
        showFragment(R.layout.fragment_notificaciones);
    }

    // Every fifth tap on the logo shows the saved alias
    private void onLogoClick(View view) {
        if (clickCount == 5) {
            clickCount = 1;
            String alias = getSavedAlias();
            showAlert(alias);
        } else {
            clickCount++;
        }
    }

    /**
     * Non-cancelable alert with a single OK button; a failure to show it is ignored.
     */
    public void showAlert(String mensaje) {
        try {
            new MaterialAlertDialogBuilder(this)
                    .setIcon(R.drawable.img_mtc_circulo_logo)
                    .setTitle(getResources().getString(R.string.alert_atencion))
                    .setMessage(mensaje)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
                    .show();
        } catch (Exception e) {
        }
    }

    /**
     * Lets a launcher callback hand a result to showFragment, which reads the field while building
     * the screen.
     */
    public void setPendingResult(ActivityResult result) {
        pendingResult = result;
    }

    public void setPendingCropResult(CropImageView.CropResult result) {
        pendingCropResult = result;
    }

    public void registerBpTpvLauncher() {
        try {
            bpTpvLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // The screen is looked up by the ResultType tag that showFragment gave
                            // it.
                            TpvPaymentFragment fragment = (TpvPaymentFragment) getSupportFragmentManager()
                                    .findFragmentByTag(ResultType.BPTPV.name());
                            // A missing fragment, or one whose isVisible() is false, is rebuilt with the
                            // result passed to its constructor. pendingResult is set just before
                            // showFragment reads it and cleared right after, so later screens
                            // start without it.
                            if (fragment == null || !fragment.isVisible()) {
                                setPendingResult(result);
                                showFragment(R.layout.fragment_bptpv);
                                setPendingResult(null);
                            } else {
                                fragment.handleActivityResult(result);
                            }
                        }
                    });
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.tpv_error_resultado), Toast.LENGTH_SHORT).show();
        }
    }

    public void registerDepositsLauncher() {
        // Crop results are routed like the bpTpv launcher's results, but through pendingCropResult
        // and the deposits screen's handleCropResult.
        depositsLauncher = registerForActivityResult(new CropImageContract(),
                new ActivityResultCallback<CropImageView.CropResult>() {
                    @Override
                    public void onActivityResult(CropImageView.CropResult result) {
                        // When result.isSuccessful() is false, nothing is forwarded to a screen and only the
                        // image error alert is shown.
                        if (result.isSuccessful()) {
                            DepositosFragment fragment = (DepositosFragment) getSupportFragmentManager()
                                    .findFragmentByTag(ResultType.DEPOSITOS.name());
                            if (fragment == null || !fragment.isVisible()) {
                                setPendingCropResult(result);
                                showFragment(R.layout.fragment_depositos);
                                setPendingCropResult(null);
                            } else {
                                fragment.handleCropResult(result);
                            }
                        } else {
                            showAlert(getString(R.string.depositos_fragment_error_obtener_imagen));
                        }
                    }
                });
    }

    public void registerBalanceFrontLauncher() {
        // Front and back launchers both target the DisposicionSaldo screen. They differ only in
        // what a visible screen receives: procesarImagenCamara here and procesarImagenGaleria in
        // the back launcher. A rebuilt screen gets the result through its constructor either way.
        balanceFrontLauncher = registerForActivityResult(new CropImageContract(),
                new ActivityResultCallback<CropImageView.CropResult>() {
                    @Override
                    public void onActivityResult(CropImageView.CropResult result) {
                        if (result.isSuccessful()) {
                            DisposicionSaldoFragment fragment = (DisposicionSaldoFragment) getSupportFragmentManager()
                                    .findFragmentByTag(ResultType.DISPOSICIONSALDO.name());
                            if (fragment == null || !fragment.isVisible()) {
                                setPendingCropResult(result);
                                showFragment(R.layout.fragment_disposicion_saldo);
                                setPendingCropResult(null);
                            } else {
                                fragment.procesarImagenCamara(result);
                            }
                        } else {
                            showAlert(getString(R.string.depositos_fragment_error_obtener_imagen));
                        }
                    }
                });
    }

    public void registerBalanceBackLauncher() {
        // A failed crop shows the same image error alert as the deposits launcher, and no screen
        // is touched.
        balanceBackLauncher = registerForActivityResult(new CropImageContract(),
                new ActivityResultCallback<CropImageView.CropResult>() {
                    @Override
                    public void onActivityResult(CropImageView.CropResult result) {
                        if (result.isSuccessful()) {
                            DisposicionSaldoFragment fragment = (DisposicionSaldoFragment) getSupportFragmentManager()
                                    .findFragmentByTag(ResultType.DISPOSICIONSALDO.name());
                            if (fragment == null || !fragment.isVisible()) {
                                setPendingCropResult(result);
                                showFragment(R.layout.fragment_disposicion_saldo);
                                setPendingCropResult(null);
                            } else {
                                fragment.procesarImagenGaleria(result);
                            }
                        } else {
                            showAlert(getString(R.string.depositos_fragment_error_obtener_imagen));
                        }
                    }
                });
    }

    /**
     * Non-cancelable dialog offering the bptpv and tpv screens; only its three buttons close it.
     * Any failure while building it is ignored.
     */
    public void showTpvSelectorDialog() {
        try {
            Dialog selectorTpv = new Dialog(this);
            selectorTpv.requestWindowFeature(Window.FEATURE_NO_TITLE);
            selectorTpv.setCancelable(false);
            selectorTpv.setContentView(R.layout.dialog_selector_tpv);
            ImageView conectar = selectorTpv.findViewById(R.id.dialog_tpvsel_conn);
            ImageView bluetooth = selectorTpv.findViewById(R.id.dialog_tpvsel_bluetooth);
            Button cancelar = selectorTpv.findViewById(R.id.dialog_tpvsel_btn_cancelar);
            bluetooth.setOnClickListener((View view) -> onBluetoothSelected(selectorTpv, view));
            conectar.setOnClickListener((View view) -> onConnectionSelected(selectorTpv, view));
            cancelar.setOnClickListener((View view) -> onCancelSelected(selectorTpv, view));
            selectorTpv.show();
            // The window layout is set after show(), stretching the dialog to screen width while
            // its height wraps the content.
            selectorTpv.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
        }
    }

    private void onBluetoothSelected(Dialog dialog, View view) {
        dialog.dismiss();
        // Each choice dismisses the dialog before switching screens, so the dialog never stays
        // over the new screen.
        showFragment(R.layout.fragment_bptpv);
    }

    private void onConnectionSelected(Dialog dialog, View view) {
        dialog.dismiss();
        showFragment(R.layout.fragment_tpv);
    }

    private static void onCancelSelected(Dialog dialog, View view) {
        dialog.dismiss();
    }

    @Override
    public void onPushReceived() {
        try {
            // runOnUiThread moves the badge change to the main thread, where view changes must
            // happen, whatever thread delivers the push.
            runOnUiThread(() -> {
                showBadge();
            });
        } catch (Exception e) {
        }
    }

    /**
     * Matches the text against every ResultType name, ignoring case. Null matches nothing, because
     * equalsIgnoreCase returns false for null. Example: "inicio" and "INICIO" both count, while
     * "terminosDialog" does not.
     */
    public boolean isKnownScreen(String text) {
        ResultType[] values = ResultType.values();
        boolean isKnown = false;
        for (ResultType value : values) {
            if (value.name().equalsIgnoreCase(text)) {
                isKnown = true;
                break;
            }
        }
        return isKnown;
    }

    @Override
    public void onItemClick(int itemId) {
        try {
            switch (itemId) {
                case R.id.bottom_toolbar_tienda_virtual:
                    showFragment(R.layout.fragment_tienda_virtual);
                    break;
                case R.id.bottom_toolbar_passw:
                    showFragment(R.layout.fragment_cambio_passw);
                    break;
                case R.id.bottom_toolbar_cuenta:
                    showFragment(R.layout.fragment_cuenta);
                    break;
                case R.id.bottom_toolbar_traspaso:
                    showFragment(R.layout.fragment_traspaso);
                    break;
                case R.id.bottom_toolbar_operaciones:
                    showFragment(R.layout.fragment_operaciones_bancarias);
                    break;
                case R.id.bottom_toolbar_portal_clientes:
                    try {
                        // Starting a view intent throws when no installed app can handle it, and
                        // the toast reports that case.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/clientes/log/login.aspx")));
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), getString(R.string.bottom_toolbar_no_aplicacion), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.bottom_toolbar_paynet:
                    showFragment(R.layout.fragment_paynet);
                    break;
                case R.id.bottom_toolbar_portal_web:
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.portal.example/web/")));
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), getString(R.string.bottom_toolbar_no_aplicacion), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.bottom_toolbar_pagar_credito:
                    try {
                        showFragment(R.layout.fragment_pago_credito);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), getString(R.string.bottom_toolbar_no_aplicacion), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.operaciones_container_cobro:
                    showTpvSelectorDialog();
                    break;
                case R.id.operaciones_container_disposicion:
                    showFragment(R.layout.fragment_disposicion_saldo);
                    break;
                case R.id.operaciones_container_pagoqr:
                    Terminos terminos = new Terminos();
                    // The terms record is looked up by a fixed id. Null shows the error_no_modulo
                    // toast, an accepted record opens the QR screen, and otherwise the terms
                    // dialog is shown first.
                    terminos = settings.findTerminos(16);
                    if (terminos != null) {
                        if (terminos.isAceptado()) {
                            showFragment(R.layout.fragment_pagos_q_r);
                        } else {
                            showTermsDialog(terminos);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_no_modulo), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.layout.fragment_depositos:
                    showFragment(R.layout.fragment_depositos);
                    break;
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "No se pudo completar la solicitud.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The terms sheet gets the module, URL and id from the record. Its tag "terminosDialog" is no
     * ResultType name, so back handling skips it.
     */
    public void showTermsDialog(Terminos contrato) {
        try {
            TermsDialog TermsBottomSheetDialog
                    = TermsDialog.newInstance(contrato.getModulo(), contrato.getUrl(), contrato.getId());
            TermsBottomSheetDialog.show(getSupportFragmentManager(), "terminosDialog");
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }
}
