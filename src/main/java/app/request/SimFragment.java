/*
 * Runs a SIM sale screen as a chain of panels: a provider grid, a grid of that provider's
 * recharges, and a payment panel whose form depends on the provider's product key and the recharge
 * cost. The fragment builds a RequestPresenter around itself once its views are bound, and its
 * show methods and hideLoading take the presenter's results. Form validation leads, sometimes
 * through a portability question dialog, to a login dialog, and onLoginResult turns the form
 * fields into an ordered list of references sent through the presenter. Shared fields such as
 * provider, selectedRecarga, selectedMode, scanTarget and iccValidated carry state from one step
 * to the next, so each panel's handlers assume the earlier selections already happened.
 */
package app.request;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.carrier.ProveedorSimAdapter;
import app.carrier.RecargaAdapter;
import app.login.LoginDialogFragment;
import app.startup.store.LockState;
import app.ticket.NetworkChecker;
import app.ticket.ResultType;
import you.thiago.carouselview.ImageListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import error.ErrorFragment;
import success.SuccessFragment;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.text.Normalizer;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.extradata.TransactionData;
import mx.com.calvanex.mtcapp.data.model.restrequest.ReferenciaRequest;
import mx.com.calvanex.mtcapp.data.model.restrequest.RestRequest;
import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;
import mx.com.calvanex.mtcapp.data.model.sim.InformacionDN;
import mx.com.calvanex.mtcapp.data.model.startup.Cajero;
import mx.com.calvanex.mtcapp.data.model.startup.Carousel;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.ProveedorSim;
import mx.com.calvanex.mtcapp.data.model.startup.Recarga;
import mx.com.calvanex.mtcapp.ui.barcodescanner.BarcodeScannerActivity;

import you.thiago.carouselview.CarouselView;

/**
 * The overridden show methods, hideLoading and getAppContext are the entry points for presenter
 * results, onLoginResult receives the login dialog's outcome, and isEnabled steps back through the
 * panels.
 */
public class SimFragment extends Fragment implements RequestScreen, LockState, LoginDialogFragment.LoginListener {

    private Button activateButton;
    /**
     * Purchase confirm button; requestIccInfo makes it unclickable while an ICC lookup is pending,
     * and showDnNumber turns it back on after a matching result.
     */
    private Button confirmButton;
    private Button confirmMoviButton;
    private Button portaYesButton;
    private Button portaNoButton;
    private Button portaCancelButton;
    private Button portaContinueButton;
    /**
     * Cashier from the login result, stored by onLoginResult; showRestResult reads its label for
     * the receipt, so it must be set before a successful response arrives.
     */
    private Cajero cashier;

    /**
     * Cost, amount and total labels; loadAmounts and showRechargeTotals reset them to a
     * placeholder string before writing figures.
     */
    private TextView costText;
    private TextView amountText;
    private TextView totalText;
    private TextView titleText;
    /**
     * Provider search box; its TextWatcher is attached in showPromotions, not in onViewCreated,
     * and filters the provider grid adapter.
     */
    private TextInputEditText searchInput;

    private TextInputLayout imeiLayout;
    private TextInputLayout iccLayout;
    private TextInputLayout nameLayout;
    private TextInputLayout lastNameLayout;
    private TextInputLayout motherLastNameLayout;
    private TextInputLayout emailLayout;
    private TextInputLayout portaPhoneLayout;
    private TextInputLayout portaNipLayout;
    private TextInputEditText imeiInput;
    private TextInputEditText iccInput;
    private TextInputEditText nameInput;
    private TextInputEditText lastNameInput;
    private TextInputEditText motherLastNameInput;
    private TextInputEditText emailInput;
    private TextInputEditText portaPhoneInput;
    private TextInputEditText portaNipInput;

    private TextInputLayout codeLayout;
    private TextInputLayout phoneLayout;
    private TextInputLayout freeNipLayout;
    private TextInputLayout confirmNipLayout;
    private TextInputLayout iccConfirmLayout;
    private TextInputEditText codeInput;
    private TextInputEditText phoneInput;
    private TextInputEditText freeNipInput;
    private TextInputEditText confirmNipInput;
    private TextInputEditText iccCodeInput;

    /**
     * Panels shown one at a time: grid taps move forward and isEnabled moves back; purchase,
     * activation and the Movi panel are alternatives inside the payment panel.
     */
    private LinearLayout selectorLayout;
    private LinearLayout amountLayout;
    private LinearLayout paymentLayout;
    private LinearLayout purchaseLayout;
    private LinearLayout activationLayout;
    private LinearLayout portaQuestionLayout;
    private LinearLayout portaFormLayout;

    /**
     * Submit containers of the purchase and activation forms; onRechargeSelected shows only the
     * one matching the chosen form.
     */
    private RelativeLayout payRelative;
    private RelativeLayout activateRelative;

    /**
     * Built once in onViewCreated from dialog_portabilidad; it is not cancelable, so it closes
     * only through its No, Cancel or a valid Continue.
     */
    private Dialog portabilityDialog;

    private ImageView infoBannerImage;
    private ImageView videoInfoImage;
    private ImageView networksImage;

    private GridView companiesGrid;
    private GridView amountsGrid;

    private CarouselView carousel;

    /**
     * Holds the raw lookup string passed to showDnNumber, expected as a phone number and a
     * provider id joined by '-'.
     */
    private String scannedIcc;

    /**
     * Becomes true only in showDnNumber when the lookup's provider id matches the selected
     * provider; validateMoviForm requires it before opening the login dialog.
     */
    private boolean iccValidated;

    /**
     * Ties startActivityForResult in openBarcodeScanner to the matching branch of
     * onActivityResult; any other request code goes to the superclass.
     */
    private final int barcodeRequestCode = 10001;

    /**
     * Set in onAttach and refilled in onResume; Glide calls, getAppContext, the progress dialog
     * and the portability dialog use these instead of getContext.
     */
    private Activity activity;
    private Context context;
    /**
     * Built in initPresenter; besides the network calls it supplies Datos, the retry count and
     * email validation.
     */
    private RequestPresenter presenter;
    /**
     * Shown while onLoginResult's request runs; hideLoading and the success path of showRestResult
     * close it.
     */
    private ProgressDialog progressDialog;

    /**
     * Recharge picked in the amounts grid, stored by showRechargeTotals; its cost and product key
     * fill the recharge reference in onLoginResult and the second line of the receipt.
     */
    private Recarga selectedRecarga;
    /**
     * Last recharge of the provider whose product key is portabilidad-sim, found in onLoginResult;
     * it supplies the product key of the zero-amount portability reference.
     */
    private Recarga portabilityRecarga;
    /**
     * Set by loadAmounts; every step after the provider grid, the back handling in isEnabled and
     * both result screens read it, so they assume a provider was chosen.
     */
    private ProveedorSim provider;

    /**
     * es-MX currency format built in initPresenter, used for the on-screen totals and for the
     * receipt amounts.
     */
    private NumberFormat currencyFormat;
    /**
     * Checked by each form just before it opens a dialog; with no connection an alert is shown and
     * nothing is sent.
     */
    private NetworkChecker networkHelper;

    private RelativeLayout payMoviRelative;
    private LinearLayout moviLayout;

    private TextInputLayout iccMoviLayout;
    private TextInputLayout imeiMoviLayout;
    private TextInputEditText iccMoviInput;
    private TextInputEditText imeiMoviInput;
    /**
     * Filled by showDnNumber with the phone part of the lookup result; validateMoviForm only
     * checks that it is non-empty, and it becomes the recharge phone for the Movi panel.
     */
    private TextInputEditText phoneMoviInput;

    /**
     * Set only by onRechargeSelected. It decides in onLoginResult which references are built and
     * which presenter call is made.
     */
    private int selectedMode = 0; // 0: Compra, 1: Activación
    /**
     * Set by each scan handler just before requestCameraPermission, so onActivityResult knows
     * which ICC field receives the scanned code.
     */
    private int scanTarget = 0; // 0: Compra icc, 1: Activación icc, 2: Movistar icc

    /**
     * Hides both grids, shows the payment panel and picks the form from the provider's product
     * key. For IPBSIM and BAITSIM a recharge cost that parses to zero, such as "0" or "0.00",
     * selects the activation form with selectedMode 1, and any other cost the purchase form with
     * mode 0. The Movi key shows its own panel in mode 0. For any other key the panels and
     * selectedMode keep their earlier state, and showRechargeTotals still runs.
     */
    private void onRechargeSelected(AdapterView<?> parent, View view, int position, long id)
    {
        selectorLayout.setVisibility(View.GONE);
        amountLayout.setVisibility(View.GONE);

        Recarga recarga = (Recarga) parent.getItemAtPosition(position);
        paymentLayout.setVisibility(View.VISIBLE);

        if(provider.getClaveProducto().equals("IPBSIM") || provider.getClaveProducto().equals("BAITSIM"))
        {
            // A cost text that is not a number throws NumberFormatException out of this click
            // handler, since nothing here catches it.
            if(Double.parseDouble(recarga.getCosto()) == 0)
            {
                purchaseLayout.setVisibility(View.GONE);
                activationLayout.setVisibility(View.VISIBLE);
                moviLayout.setVisibility(View.GONE);

                // Mode 1 makes onLoginResult build the activation references and send them through
                // sendRestUpdate.
                selectedMode = 1;
                payRelative.setVisibility(View.GONE);
                activateRelative.setVisibility(View.VISIBLE);
                confirmMoviButton.setVisibility(View.GONE);
                payMoviRelative.setVisibility(View.GONE);
            }
            else
            {
                purchaseLayout.setVisibility(View.VISIBLE);
                activationLayout.setVisibility(View.GONE);
                moviLayout.setVisibility(View.GONE);
                payRelative.setVisibility(View.VISIBLE);
                activateRelative.setVisibility(View.GONE);
                confirmMoviButton.setVisibility(View.GONE);
                payMoviRelative.setVisibility(View.GONE);
                // Mode 0 makes onLoginResult build purchase references and send them through
                // sendRestRequest.
                selectedMode = 0;
            }
        }
        else if(provider.getClaveProducto().equals("MOVISTARSIM"))
        {
            moviLayout.setVisibility(View.VISIBLE);
            purchaseLayout.setVisibility(View.GONE);
            activationLayout.setVisibility(View.GONE);
            activateRelative.setVisibility(View.GONE);
            payRelative.setVisibility(View.GONE);
            confirmMoviButton.setVisibility(View.VISIBLE);
            payMoviRelative.setVisibility(View.VISIBLE);
            // Shares mode 0 with the purchase form; onLoginResult tells the two apart by the
            // product key, not by the mode.
            selectedMode = 0;
        }
        // Runs after the mode is set; it also clears every form field, so text typed before
        // picking a different recharge is lost.
        showRechargeTotals(recarga);
    }
    /**
     * Moves from the provider grid to the amounts grid for the tapped provider; loadAmounts stores
     * it as provider, which every later step reads.
     */
    private void onProviderSelected(AdapterView<?> parent, View view, int position, long id)
    {
        selectorLayout.setVisibility(View.GONE);
        amountLayout.setVisibility(View.VISIBLE);
        paymentLayout.setVisibility(View.GONE);

        ProveedorSim selectedProvider = (ProveedorSim) parent.getItemAtPosition(position);
        titleText.setText(selectedProvider.getLabel());
        loadAmounts(selectedProvider);
    }
    /**
     * Called by the carousel for each page position it binds; the raw list is cast per element to
     * Carousel, and skipMemoryCache makes Glide bypass its memory cache for these images.
     */
    private void loadCarouselImage(List carousels, int position, ImageView imageView)
    {
        Glide.with((FragmentActivity)this.activity).load(((Carousel) carousels.get(position)).getImagen2())
             .skipMemoryCache(true)
             .centerCrop()
           .into(imageView);
    }
    /**
     * Loads the info banner into infoBannerImage, cropped to fill; any exception is swallowed and
     * the banner stays empty. showPromotions calls it once the provider grid is set up.
     */
    public void loadBannerImage()
    {
        try {
            Glide.with((FragmentActivity)this.activity).load("https://cdn.example/plataforma/visuales/sim/carousel/app_banner_modulo.png")
                    .skipMemoryCache(true)
                    .centerCrop()
               .into(this.infoBannerImage);
        }
        catch (Exception ignored)
        {
        }
    }
    private static void onVideoInfoClick(View view)
    {
    }
    /**
     * Each scan handler sets scanTarget before asking for the camera: 2 here for the Movi ICC, 0
     * for the purchase ICC and 1 for the activation ICC.
     */
    private void onMoviIccScanClick(View view)
    {
        scanTarget = 2;
        requestCameraPermission();
    }
    /**
     * Help icons open a hosted image in a Custom Tab through openHelpUrl; the IMEI, ICC and NIP
     * help images are shared by the panels that use them.
     */
    private void onMoviIccHelpClick(View view)
    {
        openHelpUrl("https://cdn.example/plataforma/visuales/sim/ayuda_icc.png");
    }
    private void onMoviImeiHelpClick(View view)
    {
        openHelpUrl("https://cdn.example/plataforma/visuales/sim/ayuda_imei.png");
    }
    /**
     * Submit for the Movi panel; validateMoviForm may start a new ICC lookup as part of its
     * checks.
     */
    private void onMoviActivateClick(View view)
    {
        validateMoviForm();
    }
    /**
     * Submit for the activation form; when valid it goes straight to the login dialog, without the
     * portability question.
     */
    private void onActivateClick(View view)
    {
        validateActivationForm();
    }
    /**
     * Submit for the purchase form; when valid it shows the portability question before the login
     * dialog.
     */
    private void onConfirmClick(View view)
    {
         validatePurchaseForm();
    }
    private void onImeiHelpClick(View view)
    {
        openHelpUrl("https://cdn.example/plataforma/visuales/sim/ayuda_imei.png");
    }
    private void onIccHelpClick(View view)
    {
        openHelpUrl("https://cdn.example/plataforma/visuales/sim/ayuda_icc.png");
    }
    private void onIccScanClick(View view) {
        scanTarget = 0;
        requestCameraPermission();
    }
    private void onIcc1HelpClick(View view)
    {
        openHelpUrl("https://cdn.example/plataforma/visuales/sim/ayuda_icc.png");
    }
    private void onIcc1ScanClick(View view)
    {
        scanTarget = 1;
        requestCameraPermission();
    }
    private void onFreeNipHelpClick(View view)
    {
        openHelpUrl("https://cdn.example/plataforma/visuales/sim/ayuda_nip.png");
    }
    private void onCodeHelpClick(View view)
    {
        openHelpUrl("https://cdn.example/plataforma/visuales/sim/ayuda_codigo.png");
    }
    private void onPortaNipHelpClick(View view)
    {
        openHelpUrl("https://cdn.example/plataforma/visuales/sim/ayuda_nip.png");
    }

    /**
     * Resets the three total labels to a placeholder, stores the provider and fills the amounts
     * grid with its recharges. The carousel group sent to fetchCarousels depends on the product
     * key; a key outside the three listed fetches nothing and the carousel keeps its pages. Any
     * exception, such as a null product key reaching equals, shows the generic error toast
     * instead.
     */
    public void loadAmounts(ProveedorSim selectedProvider)
    {
        try {
            costText.setText(this.getString(R.string.mtc_toolbar_credito_dummy));
            amountText.setText(this.getString(R.string.mtc_toolbar_credito_dummy));
            totalText.setText(this.getString(R.string.mtc_toolbar_credito_dummy));
            provider = selectedProvider;
            RecargaAdapter adapter = new RecargaAdapter(this.getContext(), selectedProvider.getRecarga());
            if (provider.getClaveProducto().equals("IPBSIM"))
                presenter.fetchCarousels("2");
            else if (provider.getClaveProducto().equals("BAITSIM"))
                presenter.fetchCarousels("3");
            else if (provider.getClaveProducto().equals("MOVISTARSIM"))
                presenter.fetchCarousels("4");

            amountsGrid.setAdapter(adapter);
            // Set on every provider pick, replacing the previous listener; each tap goes to
            // onRechargeSelected.
            amountsGrid.setOnItemClickListener((adapterView, view, i, l) -> this.onRechargeSelected(adapterView, view, i, l));
        }
        catch (Exception ignored)
        {
            Toast.makeText(this.getContext(), this.getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Clears all forms, stores the recharge and shows the provider cost, the recharge cost and
     * their sum. Example: provider cost 50 and recharge cost "100" show 50, 100 and a total of
     * 150, each through the es-MX currency format. The sum is a float addition, and a cost text
     * that is not a number lands in the catch and shows the generic toast.
     */
    public void showRechargeTotals(Recarga recarga)
    {
        try {
            this.clearFields();

            selectedRecarga = recarga;
            titleText.setText(recarga.getLabel());
            float provCost = provider.getCosto();
            float recCost = Float.parseFloat(recarga.getCosto());

            // Placeholders are written first; if a format call below throws, the labels keep the
            // placeholder rather than figures from the previous recharge.
            costText.setText(this.getString(R.string.mtc_toolbar_credito_dummy));
            amountText.setText(this.getString(R.string.mtc_toolbar_credito_dummy));
            totalText.setText(this.getString(R.string.mtc_toolbar_credito_dummy));

            costText.setText(currencyFormat.format(provider.getCosto()));
            amountText.setText(currencyFormat.format(recCost));
            totalText.setText(currencyFormat.format(provCost + recCost));
        }
        catch (Exception ignored)
        {
            Toast.makeText(this.getContext(), this.getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Routes a scanner result by scanTarget into one ICC field. Setting text on the purchase or
     * Movi ICC fires that field's TextWatcher, which starts an ICC lookup; the activation ICC
     * field has no watcher. On cancel or failure all three ICC fields are emptied, and empty text
     * starts no lookup.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == barcodeRequestCode) {
            if (Activity.RESULT_OK == resultCode) {
                final String barcode = data.getStringExtra("");
                switch(scanTarget)
                {
                    case 0:
                        iccInput.setText(barcode);
                        break;
                    case 1:
                        iccCodeInput.setText(barcode);
                        break;
                    case 2:
                        iccMoviInput.setText(barcode);
                        break;
                }
            } else {
                iccInput.setText("");
                iccCodeInput.setText("");
                iccMoviInput.setText("");
                Toast.makeText(this.getContext(), this.getString(R.string.error_barcode_reader), Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Below API 23 there are no runtime permissions, so the check short-circuits and the scanner
     * opens at once, as it also does when the camera permission is already granted. Otherwise
     * Dexter asks; a grant opens the scanner, while a denial shows an explanatory dialog and a
     * toast and nothing is scanned.
     */
    public void requestCameraPermission()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || PackageManager.PERMISSION_GRANTED
                == ContextCompat.checkSelfPermission(Objects.requireNonNull(this.getActivity()),
                Manifest.permission.CAMERA)) {
            openBarcodeScanner();
        }
        else {
            Dexter.withActivity(this.getActivity())
                    .withPermission(Manifest.permission.CAMERA)
                    .withListener(new PermissionListener() {
                        @Override public void onPermissionGranted(PermissionGrantedResponse response) {
                            openBarcodeScanner();
                        }
                        @Override public void onPermissionDenied(PermissionDeniedResponse response) {
                            new MaterialAlertDialogBuilder(Objects.requireNonNull(getActivity()))
                                    .setTitle(R.string.permision_camera_titulo)
                                    .setIcon(R.drawable.img_mtc_circulo_logo)
                                    .setMessage(R.string.permision_camera_razon)
                                    .setPositiveButton(getResources().getString(R.string.dialog_ok),null)
                                    .show();
                            Toast.makeText(SimFragment.this.getContext(), SimFragment.this.getString(R.string.permision_camera_negado), Toast.LENGTH_SHORT).show();
                        }
                        // Continues the request without showing a custom rationale first.
                        @Override public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            token.continuePermissionRequest();
                        }
                    }).check();
        }
    }
    /**
     * startActivityForResult is called on the fragment, so the result comes back to this
     * fragment's onActivityResult with barcodeRequestCode.
     */
    public void openBarcodeScanner()
    {
        Intent barcodeIntent = new Intent(this.getContext(), BarcodeScannerActivity.class);
        SimFragment.this.startActivityForResult(barcodeIntent, barcodeRequestCode);
    }
    /**
     * Starts a lookup of the phone number tied to an ICC. confirmButton is made unclickable first,
     * and only showDnNumber re-enables it after a matching result. When the provider id string is
     * 1291 no lookup runs and the button is re-enabled at once. Any exception, for example from a
     * null presenter after onDetach, marks both ICC fields with the ICC error.
     */
    public void requestIccInfo(String icc)
    {
        InformacionDN req = new InformacionDN();
        confirmButton.setClickable(false);
        try
        {
            if (!provider.getId().toString().equals("1291"))
            {
                req.setICC(icc);
                presenter.fetchDnInfo(req);
            }
            else
                confirmButton.setClickable(true);
        }
        catch (Exception e)
        {
            iccMoviLayout.setError(this.getString(R.string.error_ICC));
            iccLayout.setError(this.getString(R.string.error_ICC));
        }
    }

    //region Live Cycle
    public void initPresenter()
    {
        // Runs at the end of onViewCreated, after onAttach has set context. Builds the currency
        // format, network checker, progress dialog and presenter, then asks the presenter for
        // promotions, which come back through showPromotions. A failure shows the generic toast
        // and leaves the later fields null.
        try {
            currencyFormat = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));
            networkHelper = new NetworkChecker(context);
            this.progressDialog = new ProgressDialog(context);
            this.presenter = new RequestPresenter(this);
            presenter.loadPromotions();
        }
        catch (Exception ignored)
        {
            Toast.makeText(this.getContext(), this.getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Stores the attached context and casts it to Activity, so the host must be an Activity or the
     * cast throws.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
        this.activity = (Activity)context;
    }
    /**
     * Receives the ICC lookup result, expected as phone and provider id joined by '-'. Example:
     * with provider id 77, "5512345678-77" puts 5512345678 into the Movi phone field, makes
     * confirmButton clickable and sets iccValidated, while "5512345678-12" marks both ICC fields
     * with the wrong-provider error. A string without '-' is shown as the error text itself, and
     * an empty or null one shows the generic ICC error.
     */
    @Override
    public void showDnNumber(String masterMsisdn)
    {
        scannedIcc = masterMsisdn;
        phoneMoviInput.setText("");
        // Both ICC errors and the phone field are cleared first, since each lookup result replaces
        // the previous verdict.
        iccMoviLayout.setErrorEnabled(false);
        iccLayout.setErrorEnabled(false);
        if (!TextUtils.isEmpty(scannedIcc)) {
            if (scannedIcc.split("-").length > 1) {
                if(scannedIcc.split("-")[1].equals(provider.getId().toString()))
                {
                    phoneMoviInput.setText(scannedIcc.split("-")[0]);
                    confirmButton.setClickable(true);
                    iccValidated = true;
                }
                else {
                    iccMoviLayout.setError(this.getString(R.string.error_ICC_prov_erroneo));
                    iccLayout.setError(this.getString(R.string.error_ICC_prov_erroneo));
                }
            }
            else {
                iccMoviLayout.setError(scannedIcc);
                iccLayout.setError(scannedIcc);
            }
        }
        else {
            iccMoviLayout.setError(this.getString(R.string.error_ICC));
            iccLayout.setError(this.getString(R.string.error_ICC));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Only inflates the layout; all view binding happens in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_sim, container, false);
    }
    /**
     * Returns the application context, not the attached one. It depends on the activity field, so
     * calls fail once onDetach has cleared it.
     */
    @Override
    public Context getAppContext()
    {
        return this.activity.getApplication().getApplicationContext();
    }
    /**
     * Dismisses only when showing, so repeated calls do nothing.
     */
    @Override
    public void hideLoading()
    {
        if(progressDialog.isShowing())
            progressDialog.dismiss();
    }
    /**
     * Builds the references for the chosen flow and sends them. A non-empty cashierJson counts as
     * a successful login; an empty one hides the spinner and shows the auth error. cashierJson
     * must not be null, since isEmpty is called on it directly.
     */
    @Override
    public void onLoginResult(String cashierJson, Cajero cajero)
    {
        // The spinner is shown before any check; the empty-login branch hides it again.
        progressDialog.show();

        if(!cashierJson.isEmpty()) {
            cashier = cajero;
            // Walks the whole list, so when several recharges carry portabilidad-sim the last one
            // wins; when none does, portabilityRecarga keeps its earlier value, which may be null.
            for(int i = 0; i < provider.getRecarga().size(); i++)
            {
                if(((Recarga) provider.getRecarga().get(i)).getClaveProducto().equals("portabilidad-sim"))
                    portabilityRecarga = (Recarga) provider.getRecarga().get(i);
            }

            Datos data = presenter.getDatos();
            RestRequest request = new RestRequest();

            // The comisionista flag is sent as text: "0" becomes "false" and any other value
            // "true".
            request.setComisionista((data.getComisionista().equals("0")) ? "false" : "true");

            // References go into the list in a fixed order: provider first, then recharge, then
            // the optional portability reference.
            ArrayList<ReferenciaRequest> lista = new ArrayList<>();

            ReferenciaRequest referenciaProveedor = new ReferenciaRequest();
            ReferenciaRequest referenciaRecarga = new ReferenciaRequest();
            ReferenciaRequest referenciaPortabilidad = new ReferenciaRequest();

            if(selectedMode == 0)
            {
                if (!provider.getClaveProducto().equals("MOVISTARSIM"))
                {
                    // Purchase form: reference 1 carries the IMEI, reference 2 the three names
                    // without accents joined by '-', e.g. "José", "Pérez" and "Núñez" give
                    // "Jose-Perez-Nunez", and reference 3 the ICC, the store chain id and the
                    // email joined by '-'.
                    referenciaProveedor.setImporte(String.valueOf(provider.getCosto()));
                    referenciaProveedor.setReferencia1(String.valueOf(imeiInput.getText()));
                    referenciaProveedor.setReferencia2(String.valueOf(removeAccents(nameInput.getText().toString()) + "-" +
                            removeAccents(lastNameInput.getText().toString()) + "-" +
                            removeAccents(motherLastNameInput.getText().toString())));
                    referenciaProveedor.setReferencia3(String.valueOf(iccInput.getText().toString()+ "-" + data.getIdCadena() + "-" + emailInput.getText().toString()));
                    // NumTransaccion is read from getRetryCount before this reference's own
                    // incrementAttempts call, so each reference takes the count as it stood before
                    // its increment.
                    referenciaProveedor.setNumTransaccion(String.valueOf(presenter.getRetryCount()+ 1));
                    referenciaProveedor.setClaveProducto(provider.getClaveProducto());
                    presenter.incrementAttempts();
                    lista.add(referenciaProveedor);

                    referenciaRecarga.setImporte(selectedRecarga.getCosto());
                    // The recharge's reference 1 is the phone typed in the portability dialog,
                    // which stays empty when the user answered No without filling that form.
                    referenciaRecarga.setReferencia1(String.valueOf(portaPhoneInput.getText().toString()));
                    referenciaRecarga.setReferencia2("");
                    referenciaRecarga.setReferencia3("");
                    referenciaRecarga.setClaveProducto(selectedRecarga.getClaveProducto());
                    referenciaRecarga.setNumTransaccion(String.valueOf(presenter.getRetryCount() + 1));
                    presenter.incrementAttempts();
                    lista.add(referenciaRecarga);

                    // Added only when the dialog's NIP field has text, whichever button closed the
                    // dialog; its amount is always "0".
                    if (!TextUtils.isEmpty(portaNipInput.getText().toString()))
                    {
                        referenciaPortabilidad.setImporte("0");
                        referenciaPortabilidad.setReferencia1(String.valueOf(portaPhoneInput.getText()));
                        referenciaPortabilidad.setReferencia2(String.valueOf(portaNipInput.getText()));
                        referenciaPortabilidad.setReferencia3("");
                        referenciaPortabilidad.setClaveProducto(portabilityRecarga.getClaveProducto());
                        referenciaPortabilidad.setNumTransaccion(String.valueOf(presenter.getRetryCount() + 1));
                        presenter.incrementAttempts();
                        lista.add(referenciaPortabilidad);
                    }
                }
                else
                {
                    // Movi panel: the IMEI, the store chain id and the ICC fill the provider
                    // reference, and the recharge targets the phone filled by showDnNumber with
                    // the ICC repeated as its reference 2.
                    referenciaProveedor.setImporte(String.valueOf(provider.getCosto()));
                    referenciaProveedor.setReferencia1(String.valueOf(imeiMoviInput.getText()));
                    referenciaProveedor.setReferencia2(String.valueOf(data.getIdCadena()));
                    referenciaProveedor.setReferencia3(String.valueOf(iccMoviInput.getText().toString()));
                    referenciaProveedor.setNumTransaccion(String.valueOf(presenter.getRetryCount()+ 1));
                    referenciaProveedor.setClaveProducto(provider.getClaveProducto());
                    presenter.incrementAttempts();
                    lista.add(referenciaProveedor);

                    referenciaRecarga.setImporte(selectedRecarga.getCosto());
                    referenciaRecarga.setReferencia1(String.valueOf(phoneMoviInput.getText().toString()));
                    referenciaRecarga.setReferencia2(iccMoviInput.getText().toString());
                    referenciaRecarga.setReferencia3("");
                    referenciaRecarga.setClaveProducto(selectedRecarga.getClaveProducto());
                    referenciaRecarga.setNumTransaccion(String.valueOf(presenter.getRetryCount() + 1));
                    presenter.incrementAttempts();
                    lista.add(referenciaRecarga);
                }

                request.setReferencia(lista);
                // The dialog is made non-cancelable, so the user cannot dismiss it while the
                // request runs.
                progressDialog.setMessage(this.getString(R.string.tae_fragment_espere));
                progressDialog.setCancelable(false);
                progressDialog.show();
                presenter.sendRestRequest(request,cashierJson);
            }
            else if(selectedMode == 1)
            {
                // Activation form: all three references always go out, portability included with
                // the free NIP, so portabilityRecarga must have been found above. The fields carry
                // the store chain id, validation code and activation ICC, then the typed phone for
                // both recharge and portability, and the list goes through sendRestUpdate.
                referenciaProveedor.setImporte(String.valueOf(provider.getCosto()));
                referenciaProveedor.setReferencia1(String.valueOf(data.getIdCadena()));
                referenciaProveedor.setReferencia2(String.valueOf(codeInput.getText()));
                referenciaProveedor.setReferencia3(String.valueOf(iccCodeInput.getText()));
                referenciaProveedor.setNumTransaccion(String.valueOf(presenter.getRetryCount()+ 1));
                referenciaProveedor.setClaveProducto(provider.getClaveProducto());
                presenter.incrementAttempts();
                lista.add(referenciaProveedor);

                referenciaRecarga.setImporte(selectedRecarga.getCosto());
                referenciaRecarga.setReferencia1(String.valueOf(phoneInput.getText().toString()));
                referenciaRecarga.setReferencia2("");
                referenciaRecarga.setReferencia3("");
                referenciaRecarga.setClaveProducto(selectedRecarga.getClaveProducto());
                referenciaRecarga.setNumTransaccion(String.valueOf(presenter.getRetryCount() + 1));
                presenter.incrementAttempts();
                lista.add(referenciaRecarga);

                referenciaPortabilidad.setImporte("0");
                referenciaPortabilidad.setReferencia1(String.valueOf(phoneInput.getText()));
                referenciaPortabilidad.setReferencia2(String.valueOf(freeNipInput.getText()));
                referenciaPortabilidad.setReferencia3("");
                referenciaPortabilidad.setClaveProducto(portabilityRecarga.getClaveProducto());
                referenciaPortabilidad.setNumTransaccion(String.valueOf(presenter.getRetryCount() + 1));
                presenter.incrementAttempts();
                lista.add(referenciaPortabilidad);

                request.setReferencia(lista);
                progressDialog.setMessage(this.getString(R.string.tae_fragment_espere));
                progressDialog.setCancelable(false);
                progressDialog.show();
                presenter.sendRestUpdate(request, cashierJson);
            }
        }
        else
        {
            hideLoading();
            showAlert(this.getString(R.string.error_auth));
        }
    }
    /**
     * Shows a one-button alert built on getActivity, so it needs the fragment to be attached.
     */
    public void showAlert(String msg)
    {
        new MaterialAlertDialogBuilder(this.getActivity())
                .setTitle(getResources().getString(R.string.alert_atencion))
                .setIcon(R.drawable.img_mtc_circulo_logo)
                .setMessage(msg)
                .setPositiveButton(getResources().getString(R.string.dialog_ok),null)
                .show();
    }

    /**
     * Refills context and activity from requireActivity() when either was cleared, so the fragment can be
     * reused after onDetach.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (context == null || activity == null)
        {
            context = requireActivity();
            activity = (Activity) requireActivity();
        }
    }

    /**
     * Drops context, activity and presenter. Later presenter callbacks or getContext calls will
     * throw until onResume refills context and activity; the presenter itself is not rebuilt there.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        context = null;
        activity = null;
        presenter = null;
    }
    /**
     * Fills the provider grid with the promotion list, wires taps to onProviderSelected and loads
     * the banner; a failure at any step shows the generic toast.
     */
    @Override
    public void showPromotions(List providers) {
        try {
            ProveedorSimAdapter adapter = new ProveedorSimAdapter(this.getContext(), providers);

            companiesGrid.setAdapter(adapter);

            companiesGrid.setOnItemClickListener((parent, view, pos, id) -> onProviderSelected(parent, view, pos, id));

            // Each change filters the provider adapter by the typed text through its Filter, then
            // notifies the grid.
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* not used */}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    adapter.getFilter().filter(s);
                    adapter.notifyDataSetChanged();
                }
                @Override
                public void afterTextChanged(Editable s) { /* not used */}
            });

            loadBannerImage();
        }
        catch (Exception e)
        {
            Toast.makeText(this.getContext(), this.getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Turns the response into a result screen and replaces fragment_container with it under the
     * tag EXITO or ERROR. Success needs a non-null response whose first detail has exito true and
     * response code 0; any other case goes to ErrorFragment.
     */
    @Override
    public void showRestResult(RestResponse response) {
        Fragment fragment;
        FragmentTransaction transaction;
        ResultType result;
        if(response != null && response.getDetail().get(0).getExito() && response.getDetail().get(0).getCodigorespuesta() == 0)
        {
            Date date = new Date();
            SimpleDateFormat formatterFecha = new SimpleDateFormat("dd/MM/yyy", new Locale("es", "MX"));
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", new Locale("es", "MX"));

            // The address joins the street, exterior and interior numbers, colonia and state
            // fields of Datos with single spaces; an empty part leaves a double space.
            Datos datos = presenter.getDatos();
            String direccion = "";
            direccion += datos.getCalleCadena() + " ";
            direccion += datos.getNoExtTienda() + " ";
            direccion += datos.getNoIntTienda() + " ";
            direccion += datos.getColoniaTienda() + " ";
            direccion += datos.getEstadoTienda();

            TransactionData data;
            // Amounts pass through String.valueOf and Double.parseDouble before formatting, e.g. a
            // monto of 150 is shown as 150 in the es-MX currency format; the fourth amount is the
            // response monto only for IPBSIM and 0 for every other key.
            data = new TransactionData(response.getDetail().get(0).getReferencia1(),
                    String.valueOf(response.getDetail().get(0).getNumTransaccion()),
                    response.getDetail().get(0).getNumeroAutorizacion(),
                    formatterFecha.format(date), //Transaction date
                    datos.getNombreTienda(), //Sales point name
                    format.format(date), //Transaction time
                    response.getDetail().get(0).getMensajeaclaraciones1(),
                    direccion, //Sales point address
                    datos.getRfc(), //Sales point tax ID.
                    cashier.getLabel(), //Cashier name.
                    provider.getLabel(),
                    currencyFormat.format(Double.parseDouble(String.valueOf(response.getDetail().get(0).getMonto()))),
                    currencyFormat.format(Double.parseDouble(String.valueOf(provider.getCosto()))),
                    currencyFormat.format(Double.parseDouble(String.valueOf((provider.getClaveProducto().equals("IPBSIM")) ? response.getDetail().get(0).getMonto() : "0"))),
                    response.getDetail().get(0).getMensajeaclaraciones1());

            data.setSku(provider.getClaveProducto());
            data.setDobleReferencia(true);

            // For IPBSIM the second folio and authorization come from detail 1, so the response
            // must hold at least two details; other keys take the second authorization from detail
            // 0 and store the purchase ICC.
            if(provider.getClaveProducto().equals("IPBSIM")) {
                data.setFolio2(String.valueOf(response.getDetail().get(1).getNumTransaccion()));
                data.setProducto2(selectedRecarga.getLabel());
                data.setCosto2(selectedRecarga.getCosto());
                data.setReferencia2("Número Telefónico: " + response.getDetail().get(0).getReferencia2());
                data.setAutorizacion2(response.getDetail().get(1).getNumeroAutorizacion());
                data.setPin2("");
            }
            else
            {
                data.getFolio2();
                data.setIcc((iccInput.getText().toString()));
                data.setProducto2(selectedRecarga.getLabel());
                data.setCosto2(selectedRecarga.getCosto());
                // The phone shown is the part of reference 2 before the first '-', e.g.
                // "5512345678-xyz" gives "5512345678"; when split yields no parts the whole
                // reference is used.
                data.setReferencia2("Número Telefónico: " + String.valueOf((response.getDetail().get(0).getReferencia2().split("-").length > 0) ? response.getDetail().get(0).getReferencia2().split("-")[0] : response.getDetail().get(0).getReferencia2()));
                data.setPin2("");
                data.setAutorizacion2(response.getDetail().get(0).getNumeroAutorizacion());
            }

            data.setSku2(selectedRecarga.getClaveProducto());

            progressDialog.dismiss();

            data.setTipo(2);
            data.setTicket(true);
            fragment = new SuccessFragment();
            Bundle args = new Bundle();
            args.putParcelable("TransactionData", data);
            fragment.setArguments(args);
            transaction = getParentFragmentManager().beginTransaction();
            result = ResultType.EXITO;
        }
        else
        {
            TransactionData data;
            // Each failure branch builds the same four-field record from the title, response code,
            // purchase IMEI and message; only a null response gets the fixed code -1000 and the
            // fixed application error text.
            if(response != null && !response.getDetail().get(0).getExito() && response.getDetail().get(0).getCodigorespuesta() != 0)
            {
                data = new TransactionData("Compra SIM \n" + provider.getLabel(), String.valueOf(response.getDetail().get(0).getCodigorespuesta()), String.valueOf(imeiInput.getText()), response.getDetail().get(0).getMensajerespuesta());
            }
            else if (response != null && response.getDetail().get(0).getCodigorespuesta() == -4000)
            {
                data = new TransactionData("Compra SIM \n" + provider.getLabel(), String.valueOf(response.getDetail().get(0).getCodigorespuesta()), String.valueOf(imeiInput.getText()), response.getDetail().get(0).getMensajerespuesta());
            }
            else if (response != null)
            {
                data = new TransactionData("Compra SIM \n" + provider.getLabel(), String.valueOf(response.getDetail().get(0).getCodigorespuesta()), String.valueOf(imeiInput.getText()), response.getDetail().get(0).getMensajerespuesta());
            }
            else
            {
                data = new TransactionData("Compra SIM \n" + provider.getLabel(), "-1000", String.valueOf(imeiInput.getText()), "Error de aplicación");
            }
            fragment = new ErrorFragment();
            Bundle args = new Bundle();
            args.putParcelable("TransactionData", data);
            fragment.setArguments(args);
            transaction = getParentFragmentManager().beginTransaction();
            result = ResultType.ERROR;
        }
        // Adding to the back stack lets the back button return to this fragment from the result
        // screen.
        transaction.replace(R.id.fragment_container, fragment, result.name())
                .addToBackStack(null)
                .commit();
    }
    /**
     * An empty list leaves the carousel as it was. Otherwise the listener closes over this list
     * and setPageCount tells the carousel how many positions it may request; a setup failure shows
     * the carousel error toast.
     */
    @Override
    public void showCarousels(List carousels)
    {
        if (carousels.size() > 0) {
            try {
                ImageListener listener = (pos, imageView) -> loadCarouselImage(carousels, pos, imageView);
                this.carousel.setImageListener(listener);
                this.carousel.setPageCount(carousels.size());
            } catch (Exception e) {
                Toast.makeText(context, getString(R.string.error_carousel), Toast.LENGTH_SHORT).show();
            }
        }
    }
    //endregion

    public void clearFields(){
        //region Movi
        phoneMoviInput.setText("");
        // Empties every field of the three panel forms and turns off their errors; the portability
        // dialog's phone and NIP are not touched, so they persist across recharge picks. Empty
        // text starts no ICC lookup, since the ICC watchers skip empty input.
        iccMoviInput.setText("");
        imeiMoviInput.setText("");
        iccMoviLayout.setErrorEnabled(false);
        //endregion

        codeInput.setText("");
        codeLayout.setErrorEnabled(false);
        phoneInput.setText("");
        phoneLayout.setErrorEnabled(false);
        freeNipInput.setText("");
        freeNipLayout.setErrorEnabled(false);
        confirmNipInput.setText("");
        confirmNipLayout.setErrorEnabled(false);
        iccCodeInput.setText("");
        iccConfirmLayout.setErrorEnabled(false);
        imeiInput.setText("");
        imeiLayout.setErrorEnabled(false);
        iccInput.setText("");
        iccLayout.setErrorEnabled(false);
        nameInput.setText("");
        nameLayout.setErrorEnabled(false);
        lastNameInput.setText("");
        lastNameLayout.setErrorEnabled(false);
        motherLastNameInput.setText("");
        motherLastNameLayout.setErrorEnabled(false);
        emailInput.setText("");
        emailLayout.setErrorEnabled(false);
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * NFD splits an accented letter into its base letter plus a combining mark, and the regex
     * drops the marks: "Peña" becomes "Pena" and "José" becomes "Jose". Letters with no
     * decomposition, such as "ß", pass through unchanged.
     */
    public String removeAccents(String input) {
        return Normalizer
                .normalize(input, Normalizer.Form.NFD)
                .replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
    }
    /**
     * Opens the URL in a Custom Tab with the primary-color toolbar and the page title shown; any
     * exception, including requireContext on a detached fragment, ends in the generic toast.
     */
    public void openHelpUrl(String url) {
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(this.requireContext().getResources().getColor(R.color.colorPrimary));
            builder.setShowTitle(true);
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(this.getContext(), Uri.parse(url));
        } catch (Exception ignored) {
            Toast.makeText(this.getContext(), this.getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * setTargetFragment with request code 1 links the dialog to this fragment, which implements
     * its LoginListener; the login outcome arrives in onLoginResult.
     */
    public void openLoginDialog(){
        LoginDialogFragment dial = new LoginDialogFragment(getContext());
        dial.setTargetFragment(this, 1);
        dial.show(getParentFragmentManager(), "LoginDialog");
    }
    /**
     * Checks every field before deciding, so all errors show together: IMEI exactly 15 characters,
     * ICC exactly 19, email through the presenter, and each name at least 3. Example: a 14-digit
     * IMEI shows the invalid-IMEI error while the ICC and other checks still run. When all pass
     * and the device is online, the portability question dialog opens instead of the login dialog.
     */
    public void validatePurchaseForm()
    {
        String imei = String.valueOf(imeiInput.getText());
        String icc = String.valueOf(iccInput.getText());
        String email = String.valueOf(emailInput.getText());
        String name = String.valueOf(nameInput.getText());
        String lastName = String.valueOf(lastNameInput.getText());
        String motherLastName = String.valueOf(motherLastNameInput.getText());

        boolean imei_ok = false;
        boolean icc_ok = false;
        boolean email_ok = false;
        boolean nombre_ok = false;
        boolean ap_ok = false;
        boolean am_ok = false;

        // Earlier errors are cleared first, so a field corrected since the last try loses its
        // message.
        imeiLayout.setErrorEnabled(false);
        iccLayout.setErrorEnabled(false);
        emailLayout.setErrorEnabled(false);
        nameLayout.setErrorEnabled(false);
        lastNameLayout.setErrorEnabled(false);
        motherLastNameLayout.setErrorEnabled(false);

        if (!imei.isEmpty())
        {
            if (imei.length() == 15) {
                imei_ok = true;
            } else {
                imeiLayout.setError(this.getString(R.string.error_sim_invalido_imei));
            }
        } else {
            imeiLayout.setError(this.getString(R.string.error_sim_ingrese_imei));
        }

        if (!icc.isEmpty()) {
            if (icc.length() == 19) {
                icc_ok = true;
            } else {
                iccLayout.setError(this.getString(R.string.error_sim_invalido_icc));
            }
        } else {
            iccLayout.setError(this.getString(R.string.error_sim_ingrese_icc));
        }

        if (!email.isEmpty()) {
            if (presenter.isValidEmail(email)) {
                email_ok = true;
            } else {
                emailLayout.setError(this.getString(R.string.error_esim_invalido_email));
            }
        } else {
            emailLayout.setError(this.getString(R.string.error_esim_ingrese_email));
        }

        if (!name.isEmpty()) {
            if (name.length() >= 3) {
                nombre_ok = true;
            } else {
                nameLayout.setError(this.getString(R.string.error_sim_invalido_nombre));
            }
        } else {
            nameLayout.setError(this.getString(R.string.error_sim_ingrese_nombre));
        }

        if (!lastName.isEmpty()) {
            if (lastName.length() >= 3) {
                ap_ok = true;
            } else {
                lastNameLayout.setError(this.getString(R.string.error_sim_invalido_ap));
            }
        } else {
            lastNameLayout.setError(this.getString(R.string.error_sim_ingrese_ap));
        }

        if (!motherLastName.isEmpty()) {
            if (motherLastName.length() >= 3) {
                am_ok = true;
            } else {
                motherLastNameLayout.setError(this.getString(R.string.error_sim_invalido_am));
            }
        } else {
            motherLastNameLayout.setError(this.getString(R.string.error_sim_ingrese_am));
        }

        if (imei_ok && icc_ok && email_ok & nombre_ok & ap_ok & am_ok) {
            if(networkHelper.isConnected()) {
                portabilityDialog.show();
            } else
                showAlert(getResources().getString(R.string.error_sin_conexion));
        }
    }
    /**
     * Lengths are exact: ICC 19, validation code 9, phone 10, and NIP and confirmation 4 each.
     * When all pass and the device is online, the login dialog opens directly, with no portability
     * question.
     */
    public void validateActivationForm()
    {
        String code = String.valueOf(codeInput.getText());
        String phone = String.valueOf(phoneInput.getText());
        String nip = String.valueOf(freeNipInput.getText());
        String nipConfirm = String.valueOf(confirmNipInput.getText());
        String icc = String.valueOf(iccCodeInput.getText());

        boolean nip_ok = false;
        boolean codigo_ok = false;
        boolean numero_ok = false;
        boolean nip_confirm_ok = false;
        boolean icc_ok = false;

        codeLayout.setErrorEnabled(false);
        phoneLayout.setErrorEnabled(false);
        freeNipLayout.setErrorEnabled(false);
        confirmNipLayout.setErrorEnabled(false);
        iccConfirmLayout.setErrorEnabled(false);

        if (!icc.isEmpty()) {
            if (icc.length() == 19) {
                icc_ok = true;
            } else {
                iccConfirmLayout.setError(this.getString(R.string.error_sim_invalido_icc));
            }
        } else {
            iccConfirmLayout.setError(this.getString(R.string.error_sim_ingrese_icc));
        }

        if (!code.isEmpty()) {
            if (code.length() == 9) {
                codigo_ok = true;
            } else {
                codeLayout.setError(this.getString(R.string.error_sim_invalido_codigo));
            }
        } else {
            codeLayout.setError(this.getString(R.string.error_sim_ingrese_codigo));
        }

        if (!phone.isEmpty()) {
            if (phone.length() == 10) {
                numero_ok = true;
            } else {
                phoneLayout.setError(this.getString(R.string.error_sim_invalido_telefono));
            }
        } else {
            phoneLayout.setError(this.getString(R.string.error_sim_ingrese_telefono));
        }

        if (!nip.isEmpty()) {
            if (nip.length() == 4) {
                nip_ok = true;
            } else {
                freeNipLayout.setError(this.getString(R.string.error_sim_invalido_nip));
            }
        } else {
            freeNipLayout.setError(this.getString(R.string.error_sim_ingrese_nip));
        }

        if (!nipConfirm.isEmpty()) {
            if (nipConfirm.length() == 4) {
                nip_confirm_ok = true;
            } else {
                confirmNipLayout.setError(this.getString(R.string.error_sim_invalido_nip));
            }
        } else {
            confirmNipLayout.setError(this.getString(R.string.error_sim_ingrese_nip));
        }

        // Runs after the length checks and can override the confirmation's result: NIP 1234 with
        // confirmation 1243 passes both lengths but fails here. Two empty strings are equal, so
        // the empty-NIP errors stay as set above.
        if (!nip.equals(nipConfirm)) {
            confirmNipLayout.setError(this.getString(R.string.error_sim_invalido_nip_conf));
            nip_confirm_ok = false;
        }

        if (nip_ok && codigo_ok && numero_ok && nip_confirm_ok && icc_ok) {
            if(networkHelper.isConnected())
                openLoginDialog();
            else
                showAlert(getResources().getString(R.string.error_sin_conexion));
        }
    }
    /**
     * Validates the dialog's phone at exactly 10 characters and NIP at exactly 4. On success the
     * login dialog opens and this dialog closes, leaving both values in its fields for
     * onLoginResult to read; offline, the dialog stays open behind the alert.
     */
    public void validatePortabilityForm()
    {
        String phone = String.valueOf(portaPhoneInput.getText());
        String nip = String.valueOf(portaNipInput.getText());

        boolean nip_ok = false;
        boolean numero_ok = false;

        portaPhoneLayout.setErrorEnabled(false);
        portaNipLayout.setErrorEnabled(false);

        if (!phone.isEmpty())
        {
            if (phone.length() == 10) {
                numero_ok = true;
            } else {
                portaPhoneLayout.setError(this.getString(R.string.error_sim_invalido_telefono));
            }
        } else {
            portaPhoneLayout.setError(this.getString(R.string.error_sim_ingrese_telefono));
        }
        if (!nip.isEmpty()) {
            if (nip.length() == 4) {
                nip_ok = true;
            } else {
                portaNipLayout.setError(this.getString(R.string.error_sim_invalido_nip));
            }
        } else {
            portaNipLayout.setError(this.getString(R.string.error_sim_ingrese_nip));
        }

        if (nip_ok && numero_ok) {
            if(networkHelper.isConnected()) {
                openLoginDialog();
                portabilityDialog.dismiss();
            }
            else
                showAlert(getResources().getString(R.string.error_sin_conexion));
        }
    }
    /**
     * IMEI must be 15 characters and ICC 19; an ICC of valid length also starts another lookup
     * through requestIccInfo. Login opens only when iccValidated is true and the phone field is
     * non-empty, and showDnNumber is what sets both.
     */
    public void validateMoviForm()
    {
        String imei = String.valueOf(imeiMoviInput.getText());
        String icc = String.valueOf(iccMoviInput.getText());
        String phone = String.valueOf(phoneMoviInput.getText());

        boolean numeroOk = false;
        boolean imeiOk = false;
        boolean iccOk = false;
        boolean nip_oK;

        imeiMoviLayout.setErrorEnabled(false);
        iccMoviLayout.setErrorEnabled(false);

        if (!imei.isEmpty())
        {
            if (imei.length() == 15) {
                imeiOk = true;
            } else {
                imeiMoviLayout.setError(this.getString(R.string.error_sim_invalido_imei));
            }
        } else {
            imeiMoviLayout.setError(this.getString(R.string.error_sim_ingrese_imei));
        }

        if (!icc.isEmpty())
        {
            if (icc.length() == 19) {
                iccOk = true;
                requestIccInfo(iccMoviInput.getText().toString());
            } else {
                iccMoviLayout.setError(this.getString(R.string.error_sim_invalido_icc));
            }
        } else {
            iccMoviLayout.setError(this.getString(R.string.error_sim_ingrese_icc));
        }

        // Only records that the phone field is non-empty; its length is not checked.
        nip_oK = !phone.isEmpty();

        if (imeiOk && iccOk && iccValidated && nip_oK) {
            if(networkHelper.isConnected()) {
                openLoginDialog();
            }
            else
                showAlert(getResources().getString(R.string.error_sin_conexion));
        }
    }
    /**
     * Binds all views, attaches the ICC lookup watchers and icon handlers, builds the portability
     * dialog with the context stored by onAttach, and calls initPresenter last so the presenter's
     * results find every view already bound.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        selectorLayout = (LinearLayout) view.findViewById(R.id.sim_layout_selector);

        amountLayout = (LinearLayout) view.findViewById(R.id.sim_layout_monto);

        paymentLayout = (LinearLayout) view.findViewById(R.id.sim_layout_cobro);
        purchaseLayout = (LinearLayout) view.findViewById(R.id.sim_layout_compra);
        activationLayout = (LinearLayout) view.findViewById(R.id.sim_layout_activacion);

        costText = (TextView) view.findViewById(R.id.sim_txtView_costo);
        amountText = (TextView) view.findViewById(R.id.sim_txtView_monto);
        totalText = (TextView) view.findViewById(R.id.sim_txtView_total);

        titleText = (TextView) view.findViewById(R.id.sim_titulo);
        searchInput = (TextInputEditText) view.findViewById(R.id.sim_editText_buscar);

        companiesGrid = (GridView) view.findViewById(R.id.sim_grid_companias);
        amountsGrid = (GridView) view.findViewById(R.id.sim_grid_montos);

        infoBannerImage = (ImageView) view.findViewById(R.id.sim_imgView_info_paquetes);
        videoInfoImage = (ImageView) view.findViewById(R.id.sim_VideoInfo);
        networksImage = (ImageView) view.findViewById(R.id.imgView_redes);

        carousel = (CarouselView) view.findViewById(R.id.carouselView);

        imeiLayout = (TextInputLayout) view.findViewById(R.id.sim_inputLayout_imei);
        iccLayout = (TextInputLayout) view.findViewById(R.id.sim_inputLayout_icc);
        nameLayout = (TextInputLayout) view.findViewById(R.id.sim_inputLayout_nombre);
        lastNameLayout = (TextInputLayout) view.findViewById(R.id.sim_inputLayout_ap);
        motherLastNameLayout = (TextInputLayout) view.findViewById(R.id.sim_inputLayout_am);
        emailLayout = (TextInputLayout) view.findViewById(R.id.sim_inputLayout_email);

        imeiInput = (TextInputEditText) view.findViewById(R.id.sim_editText_imei);
        iccInput = (TextInputEditText) view.findViewById(R.id.sim_editText_icc);

        // Every non-empty change, whether a keystroke or a scanned value, calls requestIccInfo, so
        // lookups can start before the ICC reaches 19 characters.
        iccInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    requestIccInfo(s.toString());
                }
            }
        });

        nameInput = (TextInputEditText) view.findViewById(R.id.sim_editText_nombre);
        lastNameInput = (TextInputEditText) view.findViewById(R.id.sim_editText_ap);
        motherLastNameInput = (TextInputEditText) view.findViewById(R.id.sim_editText_am);
        emailInput = (TextInputEditText) view.findViewById(R.id.sim_editText_email);

        codeInput = (TextInputEditText) view.findViewById(R.id.sim_editText_codigo);
        phoneInput = (TextInputEditText) view.findViewById(R.id.sim_editText_telefono1);
        freeNipInput = (TextInputEditText) view.findViewById(R.id.sim_editText_nipFree);
        confirmNipInput = (TextInputEditText) view.findViewById(R.id.sim_editText_nipConfirm);
        iccCodeInput = (TextInputEditText) view.findViewById(R.id.sim_editText_icc1);

        codeLayout = (TextInputLayout) view.findViewById(R.id.sim_inputLayout_codigoValidacion);
        phoneLayout = (TextInputLayout) view.findViewById(R.id.sim_inputLayout_telefono1);
        freeNipLayout = (TextInputLayout) view.findViewById(R.id.sim_inputLayout_nipFree);
        confirmNipLayout = (TextInputLayout) view.findViewById(R.id.sim_inputLayout_nipConfirm);
        iccConfirmLayout = (TextInputLayout) view.findViewById(R.id.sim_inputLayout_icc1);

        payRelative = (RelativeLayout) view.findViewById(R.id.sim_relativeLayout_pagar);
        activateRelative = (RelativeLayout) view.findViewById(R.id.sim_relativeLayout_activar);

        //region MOVI Panel
        moviLayout = (LinearLayout) view.findViewById(R.id.sim_layout_movi);
        iccMoviLayout = (TextInputLayout) view.findViewById(R.id.sim_inputLayout_icc_movi);
        imeiMoviLayout = (TextInputLayout) view.findViewById(R.id.sim_layout_imei_movi);

        iccMoviInput = (TextInputEditText) view.findViewById(R.id.sim_editText_icc_movi);
        imeiMoviInput = (TextInputEditText) view.findViewById(R.id.sim_editText_imei_movi);
        phoneMoviInput = (TextInputEditText) view.findViewById(R.id.sim_editText_telefono_movi);

        confirmMoviButton = (Button) view.findViewById(R.id.sim_btn_confirmar_movi);
        payMoviRelative = (RelativeLayout) view.findViewById(R.id.sim_relativeLayout_pagar_movi);

        // Same lookup trigger for the Movi ICC; both watchers share requestIccInfo and
        // showDnNumber, which update the errors on both ICC layouts.
        iccMoviInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    requestIccInfo(s.toString());
                }
            }
        });
        //endregion

        //Buttons
        activateButton = (Button) view.findViewById(R.id.sim_btn_activar);
        // Activation submit; the purchase confirm bound next is the button requestIccInfo toggles
        // around each lookup.
        activateButton.setOnClickListener((v) -> onActivateClick(v));
        confirmButton = (Button) view.findViewById(R.id.sim_btn_confirmar);
        confirmButton.setOnClickListener((v) -> onConfirmClick(v));

        imeiLayout.setEndIconOnClickListener((v) -> onImeiHelpClick(v));
        videoInfoImage.setOnClickListener((v) -> onVideoInfoClick(v));

        // The networks banner comes from a bundled drawable, decoded each time the view is
        // created.
        Bitmap networks = BitmapFactory.decodeResource(this.getResources(), R.drawable.banner_ipb_redes);
        networksImage.setImageBitmap(networks);

        iccLayout.setEndIconOnClickListener((v)-> onIccHelpClick(v));
        // On each ICC field the start icon starts a scan and the end icon opens help.
        iccLayout.setStartIconOnClickListener((v)-> onIccScanClick(v));
        iccConfirmLayout.setEndIconOnClickListener((v)-> onIcc1HelpClick(v));
        iccConfirmLayout.setStartIconOnClickListener((v)-> onIcc1ScanClick(v));
        freeNipLayout.setEndIconOnClickListener((v)-> onFreeNipHelpClick(v));
        codeLayout.setEndIconOnClickListener((v)-> onCodeHelpClick(v));

        //MOVI Panel listeners
        iccMoviLayout.setEndIconOnClickListener((v)-> onMoviIccHelpClick(v));
        iccMoviLayout.setStartIconOnClickListener((v)-> onMoviIccScanClick(v));
        imeiMoviLayout.setEndIconOnClickListener((v)-> onMoviImeiHelpClick(v));
        confirmMoviButton.setOnClickListener((v) -> onMoviActivateClick(v));

        // Needs the context stored by onAttach; the dialog is inflated once, and its views are
        // looked up on the dialog rather than on the fragment view.
        portabilityDialog = new Dialog(this.context);
        portabilityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        portabilityDialog.setCancelable(false);
        portabilityDialog.setContentView(R.layout.dialog_portabilidad);

        portaQuestionLayout = (LinearLayout) portabilityDialog.findViewById(R.id.layout_porta_pregunta);
        portaPhoneInput = (TextInputEditText) portabilityDialog.findViewById(R.id.sim_porta_txt_telefono);
        portaFormLayout = (LinearLayout) portabilityDialog.findViewById(R.id.layout_porta);
        portaNipLayout = (TextInputLayout) portabilityDialog.findViewById(R.id.sim_porta_nip);
        portaNipInput = (TextInputEditText) portabilityDialog.findViewById(R.id.sim_porta_txt_nip);
        portaNipLayout.setEndIconOnClickListener((v)-> onPortaNipHelpClick(v));
        portaPhoneLayout = (TextInputLayout) portabilityDialog.findViewById(R.id.sim_porta_telefono);

        // Yes swaps the question for the phone and NIP form inside the same dialog; the dialog
        // then closes only once validatePortabilityForm succeeds.
        portaYesButton = (Button) portabilityDialog.findViewById(R.id.dialog_btn_si);
        portaYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                portaQuestionLayout.setVisibility(View.GONE);
                portaFormLayout.setVisibility(View.VISIBLE);
            }
        });
        // No skips portability: the dialog closes and login opens, so onLoginResult adds no
        // portability reference unless a NIP was typed earlier.
        portaNoButton = (Button) portabilityDialog.findViewById(R.id.dialog_btn_no);
        portaNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                portabilityDialog.dismiss();
                openLoginDialog();
            }
        });
        portaCancelButton = (Button) portabilityDialog.findViewById(R.id.dialog_btn_cancelar);
        portaCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel behaves like No. A NIP already typed into the dialog still makes
                // onLoginResult add the portability reference.
                portabilityDialog.dismiss();
                openLoginDialog();
            }
        });
        portaContinueButton = (Button) portabilityDialog.findViewById(R.id.dialog_btn_continuar);
        portaContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validatePortabilityForm();
            }
        });
        // Called last, since the promotions it requests end in showPromotions, which uses the
        // grids and search field bound above.
        this.initPresenter();
    }
    /**
     * Steps back one panel at a time: from the payment panel to the amounts grid with the
     * provider's title, and from the amounts grid to the provider selector with the screen title,
     * returning false when it moved. It returns true only when neither panel is visible, which is
     * the selector state.
     */
    @Override
    public boolean isEnabled()
    {
        if (paymentLayout.getVisibility() == View.VISIBLE) {
            paymentLayout.setVisibility(View.GONE);
            amountLayout.setVisibility(View.VISIBLE);
            titleText.setText(provider.getLabel());
            return false;
        } else if (amountLayout.getVisibility() == View.VISIBLE) {
            amountLayout.setVisibility(View.GONE);
            selectorLayout.setVisibility(View.VISIBLE);
            titleText.setText(this.getString(R.string.esim_fragment_titulo));
            return false;
        }
        return true;
    }
}
