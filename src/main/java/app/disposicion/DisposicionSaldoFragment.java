/*
 * Runs a screen where an administrator either withdraws balance to a registered bank account or
 * registers a new one. Each entry point stores a code in tipoAccion and opens a login dialog.
 * onLoginResult then shows one of four layouts (principal menu, withdrawal form, account list,
 * registration pager) and sends the matching request through the presenter. The
 * DisposicionSaldoView callbacks it implements store the results in fields and update the UI.
 * Registration is a six-page ViewPager whose buttons call manejarPaso; two cropped photos are
 * hex-encoded into a shared AltaClabeRequest, which registrarClabe completes before a login
 * submits it. The withdrawal request reads the balance, commission, selected account, cashier and
 * last known coordinates held in fields.
 */
package app.disposicion;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.viewpager.widget.ViewPager;

import com.canhub.cropper.CropImageView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;

import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.Objects;

import app.bank.ui.AccountListAdapter;
import app.bank.ui.AccountPagerAdapter;
import app.bank.ui.BankAccountAdapter;
import error.ErrorFragment;
import app.login.LoginDialogFragment;
import app.startup.store.LockState;
import success.SuccessFragment;
import app.ticket.NetworkChecker;
import app.ticket.ResultType;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.disposicion.AltaClabeRequest;
import mx.com.calvanex.mtcapp.data.model.disposicion.AltaClabeResponse;
import mx.com.calvanex.mtcapp.data.model.disposicion.DisposicionSaldoRequest;
import mx.com.calvanex.mtcapp.data.model.disposicion.DisposicionSaldoResponse;
import mx.com.calvanex.mtcapp.data.model.disposicion.Entidades;
import mx.com.calvanex.mtcapp.data.model.disposicion.EntidadesBanco;
import mx.com.calvanex.mtcapp.data.model.disposicion.Listado;
import mx.com.calvanex.mtcapp.data.model.disposicion.ListadoClabesResponse;
import mx.com.calvanex.mtcapp.data.model.disposicion.TipoCuentaBeneficiario;
import mx.com.calvanex.mtcapp.data.model.extradata.TransactionData;
import mx.com.calvanex.mtcapp.data.model.saldo.SaldoResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Cajero;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;

/**
 * Serves as its own DisposicionSaldoView, as the LockState whose isEnabled steps back one layout
 * per call, and as the LoginListener that receives onLoginResult from the login dialogs that
 * target it.
 */
public class DisposicionSaldoFragment extends Fragment implements DisposicionSaldoView, LockState, LoginDialogFragment.LoginListener {

    /**
     * Set in onAttach, or in onStart as a fallback, and cleared in onDetach. Dialogs, adapters and
     * getAppContext depend on these two, so they work only while the fragment is attached.
     */
    private Context context;
    private Activity activity;
    /**
     * Created in inicializar with this fragment as its view; every network request in this screen
     * goes through it.
     */
    private DisposicionSaldoPresenter presenter;

    //Helpers
    private FusedLocationProviderClient locationProvider;
    /**
     * One dialog shared by all requests and by image processing. Each caller sets its message
     * before calling show, and dismissProgress or the image handlers close it again.
     */
    private ProgressDialog progressDialog;
    /**
     * Consulted only before submitting a new account, in the step 5 branch of manejarPaso.
     */
    private NetworkChecker conexion;

    //DATA
    private java.util.List entidades;
    /**
     * Last reply accepted by onSaldo, or null when that reply had no balance. The amount watcher
     * and validarDisposicion read getSaldo from it.
     */
    private SaldoResponse saldo;
    /**
     * Account picked in the withdrawal selector. Its clabe, beneficiary and id go into the
     * withdrawal request, and its clabe also goes on the success ticket.
     */
    private Listado listadoSeleccionado;
    /**
     * Set by every branch of onLoginResult; onAltaClabe and the success ticket read it.
     */
    private Cajero cajero;
    /**
     * Built fresh by each iniciarAltaClabe. The two image handlers add the photos, registrarClabe
     * adds bank and account data, and the tipoAccion 3 login adds the cashier id before it is
     * sent.
     */
    private AltaClabeRequest altaClabeRequest;
    /**
     * Peso formatting for every amount shown; with the es-MX locale, 1234.5 is displayed as
     * "$1,234.50".
     */
    private NumberFormat currencyFormat;

    //Layouts
    private ConstraintLayout layoutPrincipal, layoutDisposicion, layoutClabes, layoutProcesoClabes;
    private LinearLayout containerList, containerDisp, sinClabesLayout;
    private TextView finalMontoText, disponibleMontoText, costoMontoText, totalMontoText;
    /**
     * Registration tutorial pager. Touch on it is blocked by onTouchBloquear, so only irAPagina
     * moves it from page to page.
     */
    private ViewPager viewPagerAlta;
    /**
     * Shows the registered accounts on the layout reached through tipoAccion 1.
     */
    private RecyclerView listaClabes;
    private ImageView aboutImage;
    private TextInputLayout inputLayoutClabe, inputLayoutMonto;
    private TextInputEditText montoEditText;
    private AutoCompleteTextView selectorClabe;
    private Button agregarButton, comprarButton;

    //Bandera para validar que ya se obtuvo la informacion del saldo
    private boolean saldoCargado = false;

    //Ubicación
    private double latitud, longitud;

    //Bandera para saber que operación iniciará
    private int tipoAccion = 0;

    //Valores para limites de clabes
    private int totalClabes = 0;
    /**
     * getActualizada value from the last account list. onAgregarClick and the change dialog treat
     * 0, 1 and 2 differently, and it stays 0 until a list arrives.
     */
    private int estadoClabes = 0;
    /**
     * Size of the last account list; it stays 0 until onListadoClabes runs.
     */
    private int numClabes = 0;

    //Valor de la pagina del tutorial de registro de cuenta
    private int pasoInicial = 1;

    /**
     * Commission from onComision. It stays 0 until that reply arrives, so any amount checked
     * earlier is not reduced by a fee.
     */
    private float comision = 0;

    /**
     * isEnabled leaves the registration pager only when both are true. iniciarAltaClabe resets
     * them for each attempt, and onSalirConfirmado sets them.
     */
    private boolean cancelarProceso = false, cancelarConfirmado = false;

    //Obtencion de imagenes
    private androidx.activity.result.ActivityResultLauncher cameraLauncher, galleryLauncher;
    /**
     * Crop result passed in through the constructor. When it is present, onViewCreated processes
     * it as the first photo.
     */
    private CropImageView.CropResult resultadoRecorte;

    /**
     * Leaves both launchers and the crop result null.
     */
    public DisposicionSaldoFragment() {
    }

    /**
     * Supplies the launchers that manejarPaso starts for the two photo steps, plus an optional
     * crop result to process once the view exists.
     */
    public DisposicionSaldoFragment(
            androidx.activity.result.ActivityResultLauncher cameraLauncher,
            androidx.activity.result.ActivityResultLauncher galleryLauncher,
            CropImageView.CropResult resultadoRecorte
    ) {
        this.cameraLauncher = cameraLauncher;
        this.galleryLauncher = galleryLauncher;
        this.resultadoRecorte = resultadoRecorte;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onAttach has already run by this point, so context is set when inicializar builds the
        // helpers that need it.
        super.onCreate(savedInstanceState);
        inicializar();
    }

    /**
     * Funcion para realizar las inicializaciones de los objetos
     */
    private void inicializar() {
        // Location is asked for first so latitud and longitud can be filled before any withdrawal
        // is built. The bank entity list and the balance are then requested one after the other.
        try {
            verificarPermisoUbicacion();
            currencyFormat = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));
            conexion = new NetworkChecker(context);
            presenter = new DisposicionSaldoPresenter(this);
            progressDialog = new ProgressDialog(context);
            //Se realiza un llamado para obtener el listado de entidades financieras disponibles
            presenter.obtenerEntidades();
            //peticion para obtener el saldo del usuario
            presenter.obtenerSaldo();
        } catch (Exception exception) {
            // Any failure during setup shows two generic toasts and disables the buy button.
            Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
            Toast.makeText(getContext(), getString(R.string.error_stp_generico), Toast.LENGTH_SHORT).show();
            comprarButton.setEnabled(false);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The location client is fetched here and again in onViewCreated; both take it from the
        // hosting activity.
        locationProvider = LocationServices.getFusedLocationProviderClient(getActivity());
        return inflater.inflate(R.layout.fragment_disposicion_saldo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        locationProvider = LocationServices.getFusedLocationProviderClient(getActivity());
        //Layouts
        layoutPrincipal = view.findViewById(R.id.disp_saldo_layout_principal);
        layoutDisposicion = view.findViewById(R.id.disp_saldo_layout_disposicion);
        layoutClabes = view.findViewById(R.id.disp_saldo_layout_clabes);
        layoutProcesoClabes = view.findViewById(R.id.disp_saldo_layout_proceso_clabes);
        //Textos
        finalMontoText = view.findViewById(R.id.dispsaldo_txtView_final_monto);
        disponibleMontoText = view.findViewById(R.id.dispsaldo_txtView_disponible_monto);
        costoMontoText = view.findViewById(R.id.dispsaldo_txtView_costo_monto);
        totalMontoText = view.findViewById(R.id.dispsaldo_txtView_total_monto);
        //Inputs
        inputLayoutClabe = view.findViewById(R.id.disp_saldo_inputLayout_sel_clabe);
        selectorClabe = view.findViewById(R.id.disp_saldo_editText_sel_clabe);
        inputLayoutMonto = view.findViewById(R.id.dispsaldo_input_layout_monto);
        montoEditText = view.findViewById(R.id.dispsaldo_editTxt_monto);
        //Linear Layouts
        sinClabesLayout = view.findViewById(R.id.disp_saldo_linearLayout_sin_clabes);
        //RecyclerView
        listaClabes = view.findViewById(R.id.disp_saldo_rView_listaClabes);
        containerList = view.findViewById(R.id.disp_saldo_container_list);
        containerDisp = view.findViewById(R.id.disp_saldo_container_disp);
        viewPagerAlta = view.findViewById(R.id.disp_saldo_viewpager_alta);

        //Ohcultamos todos los layouts excepto el principal
        layoutPrincipal.setVisibility(ConstraintLayout.VISIBLE);
        layoutDisposicion.setVisibility(ConstraintLayout.GONE);
        layoutClabes.setVisibility(ConstraintLayout.GONE);
        layoutProcesoClabes.setVisibility(ConstraintLayout.GONE);

        // Both menu entries require a login first; the chosen entry is recorded in tipoAccion
        // before the dialog opens.
        containerDisp.setOnClickListener(this::autenticarRecarga);
        containerList.setOnClickListener(this::autenticarConsulta);
        agregarButton = view.findViewById(R.id.disp_saldo_btn_agregar);
        agregarButton.setOnClickListener(this::onAgregarClick);

        //Botón comprar
        comprarButton = view.findViewById(R.id.dispsaldo_btn_comprar);
        // The buy button only validates; the withdrawal itself is sent after a successful login
        // with tipoAccion 4.
        comprarButton.setOnClickListener(this::onComprarClick);

        //Muestra el botón de AboutMe
        aboutImage = view.findViewById(R.id.imgViewAboutDisp);
        aboutImage.setOnClickListener(this::mostrarAcercaDe);

        // Recomputes the preview on every edit: finalMontoText gets balance minus amount and
        // totalMontoText gets amount minus commission. With a balance of 500, a commission of 10
        // and an amount of 200, the texts read $300.00 and $190.00.
        montoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                try {
                    // An empty field resets both previews to zero without a toast.
                    if (!String.valueOf(charSequence).isEmpty()) {
                        float saldoActual = Float.parseFloat(String.valueOf(saldo.getSaldo()));
                        float montoNuevo = Float.parseFloat(String.valueOf(montoEditText.getText()));
                        float cantidadCalculada = Float.parseFloat(String.valueOf(montoEditText.getText())) - comision;
                        // With a zero or negative balance neither preview changes and no toast
                        // appears.
                        if (saldoActual > 0) {
                            if (montoNuevo > 0) {
                                if (montoNuevo <= saldoActual) {
                                    float dispInicial = saldoActual - montoNuevo;
                                    // An amount below the commission, such as 5 against a fee of
                                    // 10, gives -5 here, so both previews drop to zero and a toast
                                    // warns.
                                    if (cantidadCalculada >= 0) {
                                        finalMontoText.setText(currencyFormat.format(dispInicial));
                                        totalMontoText.setText(currencyFormat.format(cantidadCalculada));
                                    } else {
                                        finalMontoText.setText(currencyFormat.format(0));
                                        totalMontoText.setText(currencyFormat.format(0));
                                        Toast.makeText(getContext(), getString(R.string.error_disposicion_saldo_cero), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // An amount above the balance, such as 600 against 500, resets
                                    // both previews and shows the maximum-withdrawal toast.
                                    finalMontoText.setText(currencyFormat.format(0));
                                    totalMontoText.setText(currencyFormat.format(0));
                                    Toast.makeText(getContext(), getString(R.string.error_disposicion_max_diposicion), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // A zero or negative amount, such as "0" or "-3", resets both
                                // previews and shows the zero-amount toast.
                                finalMontoText.setText(currencyFormat.format(0));
                                totalMontoText.setText(currencyFormat.format(0));
                                Toast.makeText(getContext(), getString(R.string.error_disposicion_saldo_cero), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        totalMontoText.setText(currencyFormat.format(0));
                        finalMontoText.setText(currencyFormat.format(0));
                    }
                } catch (Exception exception) {
                    // Reached when saldo is still null or the text does not parse as a float, as
                    // with "12,5" or "."; only finalMontoText is reset, and totalMontoText keeps
                    // its last value.
                    finalMontoText.setText(currencyFormat.format(0));
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        //Procesamos el resultado de recorte recibido en el constructor
        if (resultadoRecorte != null) {
            // The constructor's crop result is treated as the first photo, so it fills file1 and
            // moves the pager to page index 2. altaClabeRequest has to exist by then.
            procesarImagenCamara(resultadoRecorte);
        }
    }

    /**
     * Consumes every touch on the registration pager so swipes cannot skip steps; pages change
     * only through irAPagina.
     */
    private static boolean onTouchBloquear(View v, MotionEvent event) {
        return true;
    }

    /**
     * Funcion para verificar los permisos de ubicación
     */
    public void verificarPermisoUbicacion() {
        // Below API 23 nothing is requested or read here, so latitud and longitud keep their
        // default 0.0.
        if (Build.VERSION.SDK_INT >= 23) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Fine location is missing, so Dexter asks for it; the listener reads the last
                // known location once it is granted.
                Dexter.withActivity(getActivity())
                        .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getContext());
                                // Checks again because getLastLocation needs fine or coarse
                                // permission. With neither, it returns early and the coordinates
                                // keep their previous values.
                                if (androidx.core.content.ContextCompat.checkSelfPermission(getContext(),
                                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                        && androidx.core.content.ContextCompat.checkSelfPermission(getContext(),
                                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener() {
                                    // getLastLocation can deliver null when no fix is cached; the
                                    // previous coordinates then remain.
                                    public void onLocation(Location location) {

                                        if (location != null) {
                                            latitud = location.getLatitude();
                                            longitud = location.getLongitude();
                                        }
                                    }

                                    @Override
                                    public void onSuccess(Object o) {
                                        // The raw OnSuccessListener passes an Object, so it is
                                        // cast to Location before use.
                                        this.onLocation((Location) o);
                                    }
                                });
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                // On denial, a rationale dialog appears whose OK button leaves the
                                // screen through onBackPressed, together with a toast.
                                new MaterialAlertDialogBuilder(activity)
                                        .setTitle(R.string.permision_location_titulo)
                                        .setIcon(R.drawable.img_mtc_circulo_logo)
                                        .setMessage(R.string.permision_location_razon)
                                        .setPositiveButton(getResources().getString(R.string.dialog_ok), (DialogInterface, i) -> {
                                            onRationaleDismissed(DialogInterface, i);
                                        })
                                        .show();
                                Toast.makeText(getContext(), getString(R.string.permision_location_negado), Toast.LENGTH_SHORT).show();
                            }

                            private void onRationaleDismissed(DialogInterface d, int i) {
                                activity.onBackPressed();
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                // Goes straight on to the system prompt without showing a custom
                                // rationale first.
                                token.continuePermissionRequest();
                            }
                        }).check();
            } else {
                // The permission is already held, so the last known location is read directly.
                FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getContext());
                if (androidx.core.content.ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && androidx.core.content.ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener() {
                    public void onLocation(Location location) {

                        if (location != null) {
                            latitud = location.getLatitude();
                            longitud = location.getLongitude();
                        }
                    }

                    @Override
                    public void onSuccess(Object o) {
                        this.onLocation((Location) o);
                    }
                });
            }
        }
    }

    /**
     * Funcion para obtener el contexto de la aplicación
     *
     * @return
     */
    @Override
    public Context getAppContext() {
        // Needs activity, so it can be called only between onAttach and onDetach; the login
        // dialogs and the crop file paths use it.
        return this.activity.getApplication().getApplicationContext();
    }


    /**
     * Funcion para abrir el dialog de autenticación al presionar el layout de recarga, y mostrar el layout correspondiente
     *
     * @param view
     */
    private void autenticarRecarga(View view) {
        // tipoAccion 2 makes onLoginResult open the withdrawal form after login.
        tipoAccion = 2;
        // Targeting this fragment with request code 1 lets the dialog deliver onLoginResult back
        // here.
        LoginDialogFragment loginDialogFragment = new LoginDialogFragment(getAppContext());
        loginDialogFragment.setTargetFragment(DisposicionSaldoFragment.this, 1);
        loginDialogFragment.show(getParentFragmentManager(), "LoginDialog");
    }

    /**
     * Funcion para abrir el dialog de autenticación al presionar el layout de consulta, y mostrar el layout correspondiente
     *
     * @param view
     */
    private void autenticarConsulta(View view) {
        // tipoAccion 1 makes onLoginResult open the account list after login.
        tipoAccion = 1;
        LoginDialogFragment loginDialogFragment = new LoginDialogFragment(getAppContext());
        loginDialogFragment.setTargetFragment(DisposicionSaldoFragment.this, 1);
        loginDialogFragment.show(getParentFragmentManager(), "LoginDialog");
    }

    /**
     * Funcion para iniciar el tutorial de registro de cuentas
     *
     * @param v
     */
    private void onAgregarClick(View v) {
        // Decides from the last account list. Estado 0 with no accounts starts registration, and
        // estado 1 or 2 with no accounts means one is already in process. Estado 1 with accounts
        // offers a change. Anything else, such as estado 0 with one account or estado 2 with
        // accounts, shows the maximum-accounts error.
        if (estadoClabes == 0 && numClabes == 0) {
            iniciarAltaClabe();
        } else if ((estadoClabes == 1 || estadoClabes == 2) && numClabes == 0) {
            mostrarError(getResources().getString(R.string.error_disposicion_max_en_proceso));
        } else if (estadoClabes == 1) {
            mostrarDialogoCambioCuenta();
        } else {
            mostrarError(getResources().getString(R.string.error_disposicion_max_clabes));
        }
    }

    /**
     * Funcion para asignar el objetoSeleccionado cuando se interactue con el item seleccionado
     *
     * @param adapterView
     * @param view
     * @param position
     * @param id
     */
    private void onClabeSeleccionada(AdapterView<?> adapterView, View view, int position, long id) {
        // The selector's items are Listado objects added by onClabesListado, so the cast matches
        // the adapter contents.
        listadoSeleccionado = (Listado) adapterView.getItemAtPosition(position);
    }

    /**
     * Funcion para obtener el valor cuando se presiona el botón de comprar
     *
     * @param v
     */
    private void onComprarClick(View v) {
        // All checks and the login step are in validarDisposicion.
        validarDisposicion();
    }

    private void mostrarAcercaDe(View v){
        // Reuses the error dialog to show the about text.
        mostrarError(getResources().getString(R.string.dispsaldo_fragment_txt_about));
    }

    /**
     * Writes each byte as two lowercase hex digits, so the result is twice as long as the byte
     * count. Bytes {10, -1} give "0aff" because %x prints a Byte as unsigned.
     */
    private String toHex(byte[] bytes) {
        Formatter formatter = new Formatter();
        for (byte b : bytes) {
            formatter.format("%02x", b);
        }

        String hexString = formatter.toString();
        formatter.close();
        return hexString;
    }

    /**
     * Receives the id of the clicked tutorial button from the pager adapter's listener and acts on
     * it; any exception ends in a generic toast.
     */
    private void manejarPaso(int page){
        try {
            CropImageContractOptions cropImageIntentBuilder;
            Toast toast;
            androidx.activity.result.ActivityResultLauncher activityResultLauncher = null;
            switch (page){
                // Step 1 takes the first photo through cameraLauncher. A device without any camera
                // gets a toast instead.
                case R.id.disp_saldo_pasos_continuar_1:
                    try {
                        if (requireActivity().getApplicationContext().getPackageManager()
                                .hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                            // False while permissions are not yet granted; the lambda runs
                            // manejarPaso again with the same id once they are.
                            if (verificarPermisoCamara(() -> manejarPaso(page))) {
                                CropImageOptions options =
                                        new CropImageOptions();
                                options.activityTitle =
                                        getResources().getString(R.string.depositos_fragment_cropper_text);
                                cropImageIntentBuilder = new CropImageContractOptions(null, options);
                                options.imageSourceIncludeGallery = true;
                                options.imageSourceIncludeCamera = true;
                                options.cropShape = CropImageView.CropShape.RECTANGLE;
                                options.scaleType = CropImageView.ScaleType.FIT_CENTER;
                                options.activityTitle = getResources().getString(R.string.depositos_fragment_cropper_text);
                                options.activityMenuIconColor = getResources().getColor(R.color.black);
                                // The camera launcher is used for the first photo; step 2 builds
                                // the same options but starts galleryLauncher.
                                activityResultLauncher = cameraLauncher;
                                activityResultLauncher.launch(cropImageIntentBuilder);
                            }
                        } else {
                            toast = Toast.makeText(getActivity(),
                                    "Cámara no soportada", Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }catch (Exception exception){
                        Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Step 2 repeats step 1 for the second photo, with galleryLauncher as the
                // launcher.
                case R.id.disp_saldo_pasos_continuar_2:
                    try {
                        if (requireActivity().getApplicationContext().getPackageManager()
                                .hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                            if (verificarPermisoCamara(() -> manejarPaso(page))) {
                                CropImageOptions options =
                                        new CropImageOptions();
                                options.activityTitle =
                                        getResources().getString(R.string.depositos_fragment_cropper_text);
                                cropImageIntentBuilder = new CropImageContractOptions(null, options);
                                options.imageSourceIncludeGallery = true;
                                options.imageSourceIncludeCamera = true;
                                options.cropShape = CropImageView.CropShape.RECTANGLE;
                                options.scaleType = CropImageView.ScaleType.FIT_CENTER;
                                options.activityTitle = getResources().getString(R.string.depositos_fragment_cropper_text);
                                options.activityMenuIconColor = getResources().getColor(R.color.black);
                                activityResultLauncher = galleryLauncher;
                                activityResultLauncher.launch(cropImageIntentBuilder);
                            }
                        } else {
                            toast = Toast.makeText(getActivity(),
                                    "Cámara no soportada", Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }catch (Exception exception){
                        Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.disp_saldo_pasos_aceptar:
                    try {
                        // Accept moves to page index 1; pages are zero-based, so this shows the
                        // second slide.
                        irAPagina(1);
                    }catch (Exception exception){
                        Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.disp_saldo_pasos_continuar_5:
                    try {
                        // Submitting needs the network. tipoAccion 3 makes the login result send
                        // altaClabeRequest.
                        if (conexion.isConnected()){
                            tipoAccion = 3;
                            LoginDialogFragment loginDialogFragment = new LoginDialogFragment(getAppContext());
                            loginDialogFragment.setTargetFragment(DisposicionSaldoFragment.this, 1);
                            loginDialogFragment.show(getParentFragmentManager(), "LoginDialog");
                        }else {
                            mostrarError(getResources().getString(R.string.error_sin_conexion));
                        }
                    }catch (Exception exception){
                        Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
                        // This break runs only when an exception was caught; otherwise control
                        // falls through into step 6.
                        break;
                    }
                    //Sin break: continúa con el cambio de layout del paso 6
                case R.id.disp_saldo_pasos_continuar_6:
                    try {
                        // Runs for step 6 and also after step 5, whether or not the connection
                        // check passed, so the account list appears behind the login dialog or the
                        // error dialog.
                        layoutProcesoClabes.setVisibility(View.GONE);
                        layoutClabes.setVisibility(View.VISIBLE);
                    }catch (Exception exception){
                        Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
                    }
            }
        }catch (Exception exception){
            Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Called from the pager's submit callback. It stores the clabe, the bank name and key from the
     * chosen Entidades, and the account type key, then moves to page index 4 and asks the adapter
     * to refresh its summary.
     */
    private void registrarClabe(AccountPagerAdapter accountPagerAdapter, Entidades data, TipoCuentaBeneficiario data1, String clabe) {
        altaClabeRequest.setClabe(clabe);
        altaClabeRequest.setNombreBanco(data.getParticipante());
        altaClabeRequest.setBanco(data.getClave());
        altaClabeRequest.setTipoCuenta(data1.getClave());
        irAPagina(4);
        accountPagerAdapter.updateSummary();
    }

    /**
     * OK on the exit dialog sets both flags, so the isEnabled call right after closes the
     * registration pager.
     */
    private void onSalirConfirmado(DialogInterface d, int i) {
        cancelarProceso = true;
        cancelarConfirmado = true;
        isEnabled();
    }

    @Override
    public boolean isEnabled() {
        // Steps back one screen per call. It returns true when the principal menu or none of the
        // known layouts is showing, and false after it hid a layout or opened the exit
        // confirmation.
        if (layoutPrincipal.getVisibility() == View.VISIBLE) {
            return true;
        } else if (layoutClabes.getVisibility() == View.VISIBLE) {
            layoutClabes.setVisibility(View.GONE);
            layoutDisposicion.setVisibility(View.GONE);
            layoutPrincipal.setVisibility(View.VISIBLE);
        } else if (layoutDisposicion.getVisibility() == View.VISIBLE) {
            layoutClabes.setVisibility(View.GONE);
            layoutDisposicion.setVisibility(View.GONE);
            // Leaving the withdrawal form also clears both field errors.
            inputLayoutClabe.setErrorEnabled(false);
            inputLayoutMonto.setErrorEnabled(false);
            layoutPrincipal.setVisibility(View.VISIBLE);
        } else if (layoutProcesoClabes.getVisibility() == View.VISIBLE) {
            // The pager closes only after confirmation; otherwise the dialog opens, and its OK
            // returns here through onSalirConfirmado.
            if (cancelarProceso && cancelarConfirmado){
                layoutProcesoClabes.setVisibility(View.GONE);
                layoutClabes.setVisibility(View.GONE);
                layoutDisposicion.setVisibility(View.GONE);
                layoutPrincipal.setVisibility(View.VISIBLE);
            }else {
                confirmarSalir();
            }
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // Assumes the host context is an Activity; any other context makes this cast throw
        // ClassCastException.
        this.activity = (Activity) context;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Fallback for the case where onAttach left context unset.
        if (this.context == null) {
            this.context = requireContext();
            this.activity = (Activity) requireContext();
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // After this, any use of context, activity or getAppContext throws NullPointerException
        // until the fragment is attached again.
        context = null;
        activity = null;
    }

    /**
     * Funcion para mostrar el dialogo de cambio de cuenta; solo inicia el registro si el numero de clabes
     * no supera el maximo y el estado de clabes es 1
     */
    public void mostrarDialogoCambioCuenta() {
        try {
            // Not cancelable, so the dialog closes only through accept, and only when the limits
            // allow it.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_cambio_cuenta_disposicion);
            Button aceptar = dialog.findViewById(R.id.dialog_cambio_btn_aceptar);
            aceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // numClabes equal to totalClabes still passes, as with 2 of 2. Any estado
                    // other than 1 shows the edit-limit toast and leaves the dialog open.
                    if (numClabes <= totalClabes && estadoClabes == 1) {
                        dialog.dismiss();
                        iniciarAltaClabe();
                    } else {
                        Toast.makeText(getContext(), getString(R.string.error_disposicion_max_edicion), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            dialog.show();
        } catch (Exception exception) {
            Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Funcion para mostrar un modal de error en caso de que existad
     *
     * @param string
     */
    @Override
    public void mostrarError(String string) {
        try {
            // Exceptions are swallowed; on a detached fragment getResources throws
            // IllegalStateException and no dialog appears.
            new MaterialAlertDialogBuilder(context)
                    .setTitle(getResources().getString(R.string.alert_atencion))
                    .setIcon(R.drawable.img_mtc_circulo_logo)
                    .setMessage(string)
                    .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
                    .show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Funcion para cerrar el progress dialog
     */
    @Override
    public void dismissProgress() {
        // Calling dismiss on a dialog that is not showing has no effect.
        progressDialog.dismiss();
    }

    /**
     * Funcion para mostrar el listado de cuentas registradas previamente
     *
     * @param listadoClabesResponse
     */
    @Override
    public void onListadoClabes(ListadoClabesResponse listadoClabesResponse) {
        // Limits are stored even when the list is empty. A null reply or null list leaves the
        // previous limits unchanged and shows the no-accounts layout.
        if (listadoClabesResponse != null && listadoClabesResponse.getListado() != null) {
            totalClabes = listadoClabesResponse.getMaxClabes();
            estadoClabes = listadoClabesResponse.getActualizada();
            // The count of accounts returned, which onAgregarClick and the change dialog compare
            // against.
            numClabes = listadoClabesResponse.getListado().size();
            if (listadoClabesResponse.getListado().size() > 0) {
                sinClabesLayout.setVisibility(View.GONE);
                listaClabes.setVisibility(View.VISIBLE);
                // entidades is passed to the adapter along with the accounts, so it is expected to
                // have been set by onEntidades.
                AccountListAdapter mAdapter = new AccountListAdapter(listadoClabesResponse.getListado(), entidades);
                listaClabes.setAdapter(mAdapter);
                listaClabes.setLayoutManager(new LinearLayoutManager(context));
                listaClabes.setHasFixedSize(true);
                DividerItemDecoration listDecorator = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
                listaClabes.addItemDecoration(listDecorator);
            } else {
                sinClabesLayout.setVisibility(View.VISIBLE);
                listaClabes.setVisibility(View.GONE);
            }
        } else {
            sinClabesLayout.setVisibility(View.VISIBLE);
            listaClabes.setVisibility(View.GONE);
        }
    }

    /**
     * Funcion para mostrar el saldo disponible en su layout correspondiente
     *
     * @param saldoResponse
     */
    @Override
    public void onSaldo(SaldoResponse saldoResponse) {
        try {
            // Only a non-null balance sets saldoCargado; validarDisposicion refuses to go on
            // without it.
            if (saldoResponse != null && saldoResponse.getSaldo() != null) {
                saldo = saldoResponse;
                saldoCargado = true;
                disponibleMontoText.setText(currencyFormat.format(saldoResponse.getSaldo()));
            } else {
                saldoCargado = false;
                saldo = null;
            }

        } catch (Exception exception) {
            saldoCargado = false;
            // If formatting fails, saldo stays assigned but saldoCargado goes back to false, so
            // withdrawals stay blocked.
            mostrarError(getResources().getString(R.string.error_datos_saldo));
        }
    }

    /**
     * Funcion para capturar la comisión antes de realizar la petición de compra
     *
     * @param costo
     */
    @Override
    public void onComision(float costo) {
        // Stored before being displayed, so the amount watcher and validarMonto subtract it on the
        // next edit or submit.
        comision = costo;
        costoMontoText.setText(currencyFormat.format(costo));
    }

    /**
     * Funcion para asignar el cajero obtendio, y realizar la petición correspondiente a la operación a iniciar
     *
     * @param codigo
     * @param esCajero
     */
    @Override
    public void onLoginResult(String codigo, Cajero esCajero) {
        // An empty codigo means the login failed. A non-empty codigo is also passed along with the
        // registration and withdrawal requests.
        if (!codigo.isEmpty()) {
            // Only administrador 1 may continue. The branch follows tipoAccion, which each entry
            // point sets before opening the login dialog: 1 lists accounts, 2 opens the withdrawal
            // form, 3 submits the account registration and 4 sends the withdrawal. Any other value
            // does nothing.
            if (esCajero.getAdministrador() == 1) {
                if (tipoAccion == 1) {
                    // Shows the account list, keeps the cashier for the later refresh in
                    // onAltaClabe, and requests that cashier's accounts.
                    layoutPrincipal.setVisibility(ConstraintLayout.GONE);
                    layoutDisposicion.setVisibility(ConstraintLayout.GONE);
                    layoutClabes.setVisibility(ConstraintLayout.VISIBLE);
                    cajero = esCajero;
                    progressDialog.setMessage(getString(R.string.tae_fragment_espere));
                    progressDialog.show();
                    // Integer.parseInt throws NumberFormatException if getId is not a plain
                    // integer, and nothing here catches it.
                    presenter.obtenerListadoClabes(Integer.parseInt(esCajero.getId()));
                }else if (tipoAccion == 2) {
                    // Opens the form, then requests the cashier's accounts and the commission;
                    // onComision later fills comision for the amount preview.
                    cajero = esCajero;
                    layoutPrincipal.setVisibility(ConstraintLayout.GONE);
                    layoutClabes.setVisibility(ConstraintLayout.GONE);
                    layoutDisposicion.setVisibility(ConstraintLayout.VISIBLE);
                    progressDialog.setMessage(getString(R.string.tae_fragment_espere));
                    progressDialog.show();
                    //Petición para obtener la lista de clabes
                    presenter.obtenerClabesDisposicion(Integer.parseInt(esCajero.getId()));
                    //Petición para obtener el costo de la compra
                    presenter.obtenerComision();
                }else if (tipoAccion == 3) {
                    cajero = esCajero;
                    // The last field added to altaClabeRequest; the photos and bank data came from
                    // earlier steps.
                    altaClabeRequest.setIdCajero(Integer.parseInt(esCajero.getId()));
                    progressDialog.setMessage(getString(R.string.tae_fragment_espere));
                    progressDialog.show();
                    presenter.altaClabe(altaClabeRequest, codigo);
                }else if (tipoAccion == 4){
                    cajero = esCajero;
                    // Builds the withdrawal from the selected Listado, the amount text and the
                    // last known coordinates, which are still 0.0 if no location was ever read.
                    DisposicionSaldoRequest disposicionSaldoRequest = new DisposicionSaldoRequest();
                    disposicionSaldoRequest.setClaveRastreo("");
                    disposicionSaldoRequest.setConceptoPago("Disposición de saldo CalvaNex");
                    disposicionSaldoRequest.setCuentaBeneficiario(listadoSeleccionado.getClabe());
                    disposicionSaldoRequest.setIdCajero(Integer.parseInt(esCajero.getId()));
                    disposicionSaldoRequest.setNombreCajero(cajero.getLabel());
                    disposicionSaldoRequest.setNombreBeneficiario(listadoSeleccionado.getBeneficiario());
                    disposicionSaldoRequest.setIdClabe(Integer.parseInt(listadoSeleccionado.getId()));
                    // The raw field text is sent as the amount; it was checked by
                    // validarDisposicion but is not reformatted.
                    disposicionSaldoRequest.setMonto(String.valueOf(montoEditText.getText()));
                    disposicionSaldoRequest.setNombreCajero(esCajero.getLabel());
                    disposicionSaldoRequest.setLatitud(latitud);
                    disposicionSaldoRequest.setLongitud(longitud);
                    progressDialog.setMessage(getString(R.string.tae_fragment_espere));
                    progressDialog.show();
                    presenter.disponerSaldo(disposicionSaldoRequest, codigo);
                }
            } else {
                // Any administrador value other than 1 is refused, whatever tipoAccion holds.
                mostrarError("Solo usuarios administradores");
            }
        } else {
            mostrarError(getString(R.string.error_auth));
        }
    }

    /**
     * Funcion para incircalizar las inicializaciones del tutorial para agregar las cuentas
     */
    public void iniciarAltaClabe() {
        // Six slides, indexed 0 to 5 by the pager; irAPagina targets these indexes.
        int[] layouts = {R.layout.adapter_alta_clabe_page_slide_1, R.layout.adapter_alta_clabe_page_slide_2,
                R.layout.adapter_alta_clabe_page_slide_3, R.layout.adapter_alta_clabe_page_slide_4,
                R.layout.adapter_alta_clabe_page_slide_5, R.layout.adapter_alta_clabe_page_slide_6};
        try {
            // A new request and reset flags on every attempt, so nothing from an abandoned
            // registration is carried over.
            altaClabeRequest = new AltaClabeRequest();
            cancelarProceso = false;
            cancelarConfirmado = false;
            // entidades is handed to the pager adapter along with the slides, so onEntidades
            // should have run first.
            AccountPagerAdapter pagerAdapter = new AccountPagerAdapter(context, layouts, entidades);
            viewPagerAlta.setAdapter(pagerAdapter);
            viewPagerAlta.setOnTouchListener((v, event) -> onTouchBloquear(v, event));
            // Slide buttons come back to manejarPaso as view ids, and the submit callback passes
            // bank, account type and clabe to registrarClabe.
            pagerAdapter.listener = page -> manejarPaso(page);
            pagerAdapter.submitListener = (data, data1, clabe) -> registrarClabe(pagerAdapter, data, data1, clabe);
            // Shows the pager in place of the account list.
            layoutProcesoClabes.setVisibility(View.VISIBLE);
            layoutClabes.setVisibility(View.GONE);

        }catch (Exception exception){
            Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Funcion para ir directamente a la pagina especificada del view pager
     * @param page
     */
    public void irAPagina(int page){
        try {
            // Posting to the calling thread's Looper delays the page change until the current work
            // finishes, such as the adapter update in registrarClabe.
            final Handler uiHandler = new Handler();
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    viewPagerAlta.setCurrentItem(page);
                }
            });
        }catch (Exception ignored){

        }
    }

    /**
     * Funcion para mostrar una alerta de confirmacion al salir del proceso de registro de cuenta
     */
    public void confirmarSalir(){
        // Not cancelable: only OK goes on to onSalirConfirmado, and Cancel leaves the pager open.
        new MaterialAlertDialogBuilder(context)
                .setIcon(R.drawable.img_mtc_circulo_logo)
                .setTitle(context.getResources().getString(R.string.alert_atencion))
                .setMessage(context.getString(R.string.dispsaldo_agregar_salir_proceso))
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.dialog_ok), (dialog, which) -> onSalirConfirmado(dialog, which))
                .setNegativeButton(context.getResources().getString(R.string.dialog_cancel), null)
                .show();
    }

    /**
     * Funcion para validar los datos capturados para realizar la istrucción de disposicion de saldo
     */
    public void validarDisposicion() {
        // Clears both field errors first, so each submit shows only its own current problems.
        boolean validateInputs = false, btnClabe = false;
        inputLayoutClabe.setErrorEnabled(false);
        inputLayoutMonto.setErrorEnabled(false);
        // Without a loaded balance nothing else is checked.
        if (!saldoCargado || saldo == null) {
            mostrarError(getResources().getString(R.string.error_disposicion_no_disponer));
            return;
        }
        /**
         * Verificación y validación de los campos de monto e input field
         */
        if (presenter.validarFormatoMonto(String.valueOf(montoEditText.getText()))
                && presenter.validarMonto(String.valueOf(montoEditText.getText()), saldo.getSaldo(), comision)){
            validateInputs = true;
        } else {
            validateInputs = false;
            inputLayoutMonto.setError(getString(R.string.error_disposicion_monto_erroneo));
        }

        // Runs even when the amount check failed, so both field errors can appear together.
        if (listadoSeleccionado != null && !listadoSeleccionado.getId().isEmpty()) {
            btnClabe = true;
        } else {
            inputLayoutClabe.setError(getString(R.string.error_disposicion_sin_clabe));
        }

        //Se inicia el proceso de realización de disposición de saldo
        if (btnClabe && validateInputs && saldoCargado) {
            // Login with tipoAccion 4 sends the withdrawal; saldoCargado was already checked
            // above.
            tipoAccion = 4;
            LoginDialogFragment loginDialogFragment = new LoginDialogFragment(getAppContext());
            loginDialogFragment.setTargetFragment(DisposicionSaldoFragment.this, 1);
            loginDialogFragment.show(getParentFragmentManager(), "LoginDialog");
        }
    }

    /**
     * Funcion para obtener el listado de entidades financieras
     * @param entidadesBanco
     */
    @Override
    public void onEntidades(EntidadesBanco entidadesBanco) {
        // An empty or missing list falls back to a new ArrayList, so adapters never receive null
        // entidades.
        if (entidadesBanco != null && entidadesBanco.getEntidades() != null && entidadesBanco.getEntidades().size() > 0) {
            entidades = entidadesBanco.getEntidades();
        } else {
            entidades = new ArrayList<>();
            Toast.makeText(getContext(), getString(R.string.error_disposicion_sin_entidades), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Funcion para mostar la informacion de la lista de clabes
     *
     * @param listadoClabesResponse
     */
    @Override
    public void onClabesListado(ListadoClabesResponse listadoClabesResponse) {
        //Validación del tipo de mensaje
        String msg;
        if (listadoClabesResponse != null && listadoClabesResponse.getListado() != null) {
            if (listadoClabesResponse.getListado().size() > 0) {
                //Se inicia el adapter
                BankAccountAdapter mAdapter = new BankAccountAdapter(context, R.layout.adapter_listado_clabes, entidades);
                mAdapter.addAll(listadoClabesResponse.getListado());
                selectorClabe.setAdapter(mAdapter);
                // Picking an item sets listadoSeleccionado; it stays as it was until the user
                // picks one.
                selectorClabe.setOnItemClickListener((adapterView, view, position, id) -> onClabeSeleccionada(adapterView, view, position, id));
            } else {
                // An empty list and a null list lead to different messages.
                msg = getResources().getString(R.string.error_disposicion_clabes_soporte);
                mostrarError(msg);
            }
        } else {
            msg = getResources().getString(R.string.error_disposicion_sin_clabes);
            mostrarError(msg);
        }
    }

    /**
     * Funcion para validar la respuesta del alta de una nueva clabe y dar redireccion a la informacion correspondiente al tipo de error
     *
     * @param altaClabeResponse
     */
    @Override
    public void onAltaClabe(AltaClabeResponse altaClabeResponse) {
        // Code 0 refreshes the account list using the stored cajero and moves the pager to its
        // last slide, index 5.
        if (altaClabeResponse != null && altaClabeResponse.getCodigoRespuesta() == 0) {
            //Petición para obtener la lista de clabes
            presenter.obtenerListadoClabes(Integer.parseInt(cajero.getId()));
            irAPagina(5);
        } else {
            String mensaje;
            // -4000 maps to the no-response message; any other non-null reply shows its own
            // message text.
            if (altaClabeResponse != null && altaClabeResponse.getCodigoRespuesta() == -4000) {
                mensaje = getResources().getString(R.string.modal_sin_conexion_no_response);
            } else if (altaClabeResponse != null) {
                mensaje = altaClabeResponse.getMensajeRespuesta();
            } else {
                mensaje = getResources().getString(R.string.error_generico);
            }
            mostrarError(mensaje);
        }
    }

    /**
     * Funcion para reporta la respuesta obtenida por el servicio y trasladar a los layoyt segun el resultado de la operación
     * @param response
     */
    @Override
    public void onDisposicionResponse(DisposicionSaldoResponse response) {
        Fragment successFragment, errorFragment;
        // Each outcome replaces this fragment in fragment_container and goes on the back stack, so
        // pressing back returns here.
        Bundle transactionBundle = new Bundle();
        // Success needs both codigoRespuesta and codigoError to be 0; codigoRespuesta 0 with a
        // nonzero codigoError still goes to the error screen.
        if (response != null && response.getCodigoRespuesta() == 0) {
            if (response.getCodigoError() == 0) {
                //Obtención de la fecha actual
                Date date = new Date();
                // The yyy pattern prints the full year, because only a two-letter pattern
                // truncates it.
                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyy", new Locale("es", "MX"));
                DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", new Locale("es", "MX"));

                // The local folio and the store data for the ticket come from the presenter.
                int folio = presenter.obtenerFolio();
                Datos credenciales = presenter.obtenerDatos();
                // String concatenation turns any null part into the text "null". The leading ""
                // keeps the first step a concatenation even when getCalleTienda returns null.
                String direccion = "" + credenciales.getCalleTienda();
                direccion += " ";
                direccion += credenciales.getNoExtTienda();
                direccion += " ";
                direccion += credenciales.getNoIntTienda();
                direccion += " ";
                direccion += credenciales.getColoniaTienda();
                direccion += " ";
                direccion += credenciales.getCiudadTienda();

                // The amount is the field text parsed as a float and formatted, so "200" becomes
                // "$200.00"; a fixed zero amount is formatted the same way.
                TransactionData transactionData = new TransactionData(
                        listadoSeleccionado.getClabe(),
                        String.valueOf(folio),
                        response.getFolioOrigen(),
                        dateFormat.format(date),
                        credenciales.getNombreComercial(),
                        timeFormat.format(date),
                        response.getMsg(),
                        direccion,
                        credenciales.getTelefono(),
                        cajero.getLabel(),
                        "Disposición de saldo",
                        "0",
                        currencyFormat.format(Double.parseDouble("0")),
                        currencyFormat.format(Float.parseFloat(String.valueOf(montoEditText.getText()))),
                        "En los siguientes minutos recibirá un correo con el estatus de su transacción"
                );
                transactionData.setTicket(true);
                successFragment = new SuccessFragment();
                transactionBundle.putParcelable("TransactionData", transactionData);
                successFragment.setArguments(transactionBundle);
                getParentFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container, successFragment, ResultType.EXITO.name())
                        .addToBackStack(null)
                        .commit();
            } else {
                // Uses codigoError and getMsg from a reply that itself reported codigoRespuesta 0.
                TransactionData transactionData = new TransactionData("Disposición de saldo", String.valueOf(response.getCodigoError()), response.getFolioOrigen(), response.getMsg());
                errorFragment = new ErrorFragment();
                transactionBundle.putParcelable("TransactionData", transactionData);
                errorFragment.setArguments(transactionBundle);
                getParentFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container, errorFragment, ResultType.ERROR.name())
                        .addToBackStack(null)
                        .commit();
            }
        } else if (response != null && response.getCodigoRespuesta() != 0) {
            // Any nonzero codigoRespuesta lands here with its getMensajeRespuesta text.
            TransactionData transactionData = new TransactionData("Disposición de saldo", String.valueOf(response.getCodigoRespuesta()), response.getFolioOrigen(), response.getMensajeRespuesta());
            errorFragment = new ErrorFragment();
            transactionBundle.putParcelable("TransactionData", transactionData);
            errorFragment.setArguments(transactionBundle);
            getParentFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, errorFragment, ResultType.ERROR.name())
                    .addToBackStack(null)
                    .commit();
        } else if (response != null && response.getCodigoRespuesta() == -4000) {
            TransactionData transactionData = new TransactionData("Disposición de saldo", String.valueOf(response.getCodigoRespuesta()), listadoSeleccionado.getClabe(), response.getMensajeRespuesta());
            errorFragment = new ErrorFragment();
            transactionBundle.putParcelable("TransactionData", transactionData);
            errorFragment.setArguments(transactionBundle);
            getParentFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, errorFragment, ResultType.ERROR.name())
                    .addToBackStack(null)
                    .commit();
        } else {
            TransactionData transactionData;
            if (response != null){
                transactionData =  new TransactionData("Disposición de saldo", String.valueOf(response.getCodigoRespuesta()), response.getFolioOrigen(), response.getMensajeRespuesta());
            }else {
                // A null reply gets the fixed code -1000 and the selected clabe.
                transactionData =  new TransactionData("Disposición de saldo", "-1000", listadoSeleccionado.getClabe(), "Error de aplicación");
            }
            errorFragment = new ErrorFragment();
            transactionBundle.putParcelable("TransactionData", transactionData);
            errorFragment.setArguments(transactionBundle);
            getParentFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, errorFragment, ResultType.ERROR.name())
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Expects altaClabeRequest to exist. It shows progress, downsamples the cropped file and
     * rewrites it as JPEG at quality 40. It then stores the bytes as hex in file1 and the path's
     * extension in ext1, and moves the pager to page index 2.
     */
    public void procesarImagenCamara(@NonNull CropImageView.CropResult cropImageResult) {
        String mensaje;
        try {
            ByteArrayOutputStream forRotate = new ByteArrayOutputStream();
            if (cropImageResult.isSuccessful()) {
                progressDialog.setMessage(getResources().getString(R.string.depositos_fragment_procesando_img));
                progressDialog.setCancelable(false);
                progressDialog.show();
                if (cropImageResult.getError() == null) {
                    String ruta = cropImageResult.getUriFilePath(getAppContext(), false);
                    assert ruta != null;
                    // An empty path shows the route error and leaves the request unchanged.
                    if (!ruta.isEmpty()) {
                        cropImageResult.getUriContent();
                        File ticket = new File(Objects.requireNonNull(cropImageResult.getUriFilePath(getAppContext(), false)));
                        final Handler uiHandler = new Handler();
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            // A bounds-only decode reads the dimensions without loading pixels, to
                            // choose inSampleSize.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(ticket.getAbsolutePath(), options);
                            int scale = 1;
                            // Doubles the sample size while both halved dimensions stay at or
                            // above 600. A 2400×1800 image stops at scale 2 (1200×900); a
                            // 1000×1000 image keeps scale 1.
                            while ((options.outWidth / scale / 2 >= 600) &&
                                    (options.outHeight / scale / 2 >= 600)) {
                                scale *= 2;
                            }
                            options.inSampleSize = scale;
                            options.inJustDecodeBounds = false;
                            Bitmap bmp = BitmapFactory.decodeStream(new FileInputStream(ticket), null, options);

                            // The compressed bytes overwrite the original file, and the same bytes
                            // then go into the request.
                            ticket.createNewFile();
                            FileOutputStream fos = new FileOutputStream(ticket);
                            bmp.compress(Bitmap.CompressFormat.JPEG, 40, forRotate);
                            fos.write(forRotate.toByteArray());
                            fos.close();
                            // Hex doubles the size: a 100,000-byte JPEG becomes a
                            // 200,000-character string.
                            altaClabeRequest.setFile1(toHex(forRotate.toByteArray()));
                            // getFileExtensionFromUrl takes the extension from the path, so a name
                            // ending in .jpg gives "jpg".
                            altaClabeRequest.setExt1(MimeTypeMap.getFileExtensionFromUrl(ticket.getAbsolutePath()));
                            irAPagina(2);
                        } catch (Exception e) {
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), "Edición de imagen fallida: " + cropImageResult.getError().getMessage(), Toast.LENGTH_LONG).show();
                        }
                        // Posted so the dialog closes after the current work, whether processing
                        // succeeded or failed.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        }); //close progress dialog here.
                    } else {
                        mensaje = getString(R.string.depositos_fragment_error_obtener_ruta_imagen);
                        mostrarError(mensaje);
                    }
                } else {
                    mensaje = getString(R.string.depositos_fragment_error_obtener_ruta_imagen);
                    mostrarError(mensaje);
                }
            } else {
                mensaje = getString(R.string.depositos_fragment_error_obtener_imagen);
                mostrarError(mensaje);
            }

        } catch (Exception exception) {
            progressDialog.dismiss();
            mensaje = getString(R.string.depositos_fragment_error_obtener_imagen);
            mostrarError(mensaje);
        }
    }

    /**
     * Same steps as procesarImagenCamara, but fills file2 and ext2 and moves the pager to page
     * index 3.
     */
    public void procesarImagenGaleria(@NonNull CropImageView.CropResult cropImageResult) {
        String mensaje;
        try {
            ByteArrayOutputStream forRotate = new ByteArrayOutputStream();
            if (cropImageResult.isSuccessful()) {
                progressDialog.setMessage(getResources().getString(R.string.depositos_fragment_procesando_img));
                progressDialog.setCancelable(false);
                progressDialog.show();
                if (cropImageResult.getError() == null) {
                    String ruta = cropImageResult.getUriFilePath(getAppContext(), false);
                    assert ruta != null;
                    if (!ruta.isEmpty()) {
                        File ticket = new File(Objects.requireNonNull(cropImageResult.getUriFilePath(getAppContext(), false)));
                        final Handler uiHandler = new Handler();
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(ticket.getAbsolutePath(), options);
                            int scale = 1;
                            while ((options.outWidth / scale / 2 >= 600) &&
                                    (options.outHeight / scale / 2 >= 600)) {
                                scale *= 2;
                            }
                            options.inSampleSize = scale;
                            options.inJustDecodeBounds = false;
                            Bitmap bmp = BitmapFactory.decodeStream(new FileInputStream(ticket), null, options);

                            ticket.createNewFile();
                            FileOutputStream fos = new FileOutputStream(ticket);
                            bmp.compress(Bitmap.CompressFormat.JPEG, 40, forRotate);
                            fos.write(forRotate.toByteArray());
                            fos.close();
                            altaClabeRequest.setFile2(toHex(forRotate.toByteArray()));
                            altaClabeRequest.setExt2(MimeTypeMap.getFileExtensionFromUrl(ticket.getAbsolutePath()));
                            irAPagina(3);
                        } catch (Exception e) {
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), "Edición de imagen fallida: " + cropImageResult.getError().getMessage(), Toast.LENGTH_LONG).show();
                        }
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        }); //close progress dialog here.
                    } else {
                        mensaje = getString(R.string.depositos_fragment_error_obtener_ruta_imagen);
                        mostrarError(mensaje);
                    }
                } else {
                    mensaje = getString(R.string.depositos_fragment_error_obtener_ruta_imagen);
                    mostrarError(mensaje);
                }
            } else {
                mensaje = getString(R.string.depositos_fragment_error_obtener_imagen);
                mostrarError(mensaje);
            }

        } catch (Exception exception) {
            progressDialog.dismiss();
            mensaje = getString(R.string.depositos_fragment_error_obtener_imagen);
            mostrarError(mensaje);
        }
    }

    /**
     * Requests the camera, plus storage and fine location below API 33. It returns true only if
     * the listener recorded a full grant before check() returned. A full grant reported later runs
     * alConceder instead.
     */
    public boolean verificarPermisoCamara(Runnable alConceder) {
        final boolean[] permissions = {false};
        // Set once check() has returned, so a later result comes from the system prompt.
        final boolean[] solicitado = {false};
        java.util.List<String> listPermissionsNeeded = new ArrayList<>();
        int versionCode = Build.VERSION.SDK_INT;

        // From API 33 on, only CAMERA is in the request.
        listPermissionsNeeded.add(Manifest.permission.CAMERA);
        if (versionCode < Build.VERSION_CODES.TIRAMISU) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        Dexter.withActivity(getActivity())
                .withPermissions(listPermissionsNeeded)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionRationaleShouldBeShown(java.util.List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // The return below reads this only when the report arrived before check()
                        // returned.
                        permissions[0] = report.areAllPermissionsGranted();
                        // Answered through the system prompt: the step runs again once granted.
                        if (solicitado[0] && permissions[0]) {
                            alConceder.run();
                        } else if (solicitado[0]) {
                            // A later report without a full grant only warns; the step is not run
                            // again.
                            Toast.makeText(getActivity(),
                                    "Necesita otorgar permisos de camara para realizar esta operación", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .check();
        // Marks any report that arrives from here on as an answer to the prompt.
        solicitado[0] = true;
        return permissions[0];
    }
}
