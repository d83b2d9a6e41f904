/*
 * Runs a three-step eSIM sale: the clerk picks a provider from a searchable grid, picks a recharge
 * amount, then enters IMEI, phone, name and email and confirms. Three LinearLayouts act as the
 * screens and are switched by visibility, and isEnabled walks back through them one at a time.
 * After the inputs pass validation and the device is online, a login dialog returns a token to
 * onLoginResult. That method builds a single request holding two products, the eSIM first and the
 * recharge second, and hands it to the presenter. mostrarResultado then reads the response and
 * swaps this fragment for a success or error fragment. The fields proveedor, recarga and cajero
 * carry the choices made in earlier steps through to the request and the receipt.
 */
package app.recharge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.recharge.ui.EsimProviderAdapter;
import app.recharge.ui.RechargeAmountAdapter;
import app.startup.store.LockState;
import app.login.LoginDialogFragment;
import app.ticket.NetworkChecker;
import app.ticket.ResultType;
import error.ErrorFragment;
import success.SuccessFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.extradata.TransactionData;
import mx.com.calvanex.mtcapp.data.model.restrequest.ReferenciaRequest;
import mx.com.calvanex.mtcapp.data.model.restrequest.RestRequest;
import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Cajero;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.ProveedorEsim;
import mx.com.calvanex.mtcapp.data.model.startup.Recarga;

/**
 * Implements EsimView so the presenter can push providers, errors and results into it. LockState
 * supplies the back step, and LoginListener receives the cashier token.
 */
public class EsimFragment extends Fragment implements EsimView, LockState, LoginDialogFragment.LoginListener {
    private Context context;
    private Activity activity;
    private RechargePresenter presenter;
    /**
     * The chosen recharge amount, set in mostrarResumen. onLoginResult and mostrarResultado read
     * it to build the second product and its receipt lines.
     */
    private Recarga recarga;
    private ProveedorEsim proveedor;
    /**
     * Set only when login returns a non-empty token; its label is printed on the success receipt.
     */
    private Cajero cajero;
    /**
     * Built in inicializar, shown in onLoginResult while the purchase is in flight, and closed by
     * ocultarProgreso.
     */
    private ProgressDialog progressDialog;
    private GridView companiasGrid;
    private GridView montosGrid;
    private LinearLayout selectorLayout;
    private LinearLayout montoLayout;
    private LinearLayout cobroLayout;
    private TextInputEditText buscarInput;
    private TextView tituloText;
    private TextInputEditText imeiInput;
    private TextInputEditText numeroInput;
    private TextInputEditText nombreInput;
    private TextInputEditText emailInput;
    private TextView costoText;
    private TextView montoText;
    private TextView totalText;
    private TextInputLayout imeiLayout;
    private TextInputLayout numeroLayout;
    private TextInputLayout nombreLayout;
    private TextInputLayout emailLayout;
    private Button confirmarButton;
    private Button ayudaButton;
    private ImageView paquetesImage;
    /**
     * Mexican Spanish currency format, so a value of 150 is shown as $150.00.
     */
    private NumberFormat currencyFormat;
    private ImageView videoInfoImage;
    /**
     * Checked in validarYEnviar, right before the login dialog would open.
     */
    private NetworkChecker connectivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast requires the host context to be an Activity, or a ClassCastException is thrown.
        // The activity is kept for Glide and for getAppContext.
        this.activity = (Activity)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_esim, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.selectorLayout = (LinearLayout)view.findViewById(R.id.esim_layout_selector);
        this.montoLayout = (LinearLayout)view.findViewById(R.id.esim_layout_monto);
        this.cobroLayout = (LinearLayout) view.findViewById(R.id.esim_layout_cobro);
        this.costoText = (TextView)view.findViewById(R.id.esim_txtView_costo);
        this.montoText = (TextView)view.findViewById(R.id.esim_txtView_monto);
        this.totalText = (TextView)view.findViewById(R.id.esim_txtView_total);
        this.buscarInput = (TextInputEditText)view.findViewById(R.id.esim_editText_buscar);
        this.tituloText = (TextView)view.findViewById(R.id.esim_titulo);
        this.companiasGrid = (GridView)view.findViewById(R.id.esim_grid_companias);
        this.montosGrid = (GridView)view.findViewById(R.id.esim_grid_montos);
        this.paquetesImage = (ImageView)view.findViewById(R.id.esim_imgView_info_paquetes);
        this.videoInfoImage = (ImageView)view.findViewById(R.id.esim_VideoInfo);
        this.imeiLayout = (TextInputLayout)view.findViewById(R.id.esim_inputLayout_imei);
        this.numeroLayout = (TextInputLayout)view.findViewById(R.id.esim_inputLayout_numero);
        this.nombreLayout = (TextInputLayout)view.findViewById(R.id.esim_inputLayout_nombre);
        this.emailLayout = (TextInputLayout)view.findViewById(R.id.esim_inputLayout_email);
        this.imeiInput = (TextInputEditText)view.findViewById(R.id.esim_editText_imei);
        this.numeroInput = (TextInputEditText)view.findViewById(R.id.esim_editText_numero);
        this.nombreInput = (TextInputEditText)view.findViewById(R.id.esim_editText_nombre);
        this.emailInput = (TextInputEditText)view.findViewById(R.id.esim_editText_email);
        this.confirmarButton = (Button)view.findViewById(R.id.esim_btn_confirmar);
        this.confirmarButton.setOnClickListener(this::onConfirmarClick);
        this.ayudaButton = (Button)view.findViewById(R.id.esim_btn_ayuda);
        this.ayudaButton.setOnClickListener(this::onAyudaClick);
        this.videoInfoImage.setOnClickListener(this::onVideoClick);

        // Runs after every view field is bound, so anything triggered during presenter setup finds
        // the grids and inputs already assigned.
        this.inicializar();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refills both references from requireContext when either is null. requireContext throws
        // IllegalStateException if the fragment is not attached.
        if(this.context == null || this.activity == null) {
            this.context = requireContext();
            this.activity = (Activity)requireContext();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        this.context = null;
        this.activity = null;
        // The presenter is dropped together with the context and is only rebuilt by inicializar,
        // which runs from onViewCreated.
        this.presenter = null;
    }

    @Override
    public android.content.Context getAppContext() {
        // Depends on activity, which onDetach sets to null, so it must only be called while the
        // fragment is attached.
        return this.activity.getApplication().getApplicationContext();
    }

    @Override
    public void ocultarProgreso() {
        // Expects progressDialog to exist already, which means inicializar must have run without
        // an exception.
        if(this.progressDialog.isShowing())
            this.progressDialog.dismiss();
    }

    /** region Listener event */
    // Steps back one screen; returns true when already on the provider selector.
    @Override
    public boolean isEnabled() {
        // Each call moves back one screen. From the payment summary it returns to the amount grid
        // and restores the provider label as the title. From the amount grid it returns to the
        // selector with the default title. Both cases return false because the back press was used
        // up.
        if(this.cobroLayout.getVisibility() == View.VISIBLE) {
            this.cobroLayout.setVisibility(View.GONE);
            this.montoLayout.setVisibility(View.VISIBLE);
            this.tituloText.setText(this.proveedor.getLabel());
        } else if(this.montoLayout.getVisibility() == View.VISIBLE) {
            this.montoLayout.setVisibility(View.GONE);
            this.selectorLayout.setVisibility(View.VISIBLE);
            this.tituloText.setText(this.getString(R.string.esim_fragment_titulo));
        } else {
            return true;
        }

        return false;
    }

    @Override
    public void onLoginResult(String token, Cajero cajero) {
        // An empty token shows the authentication error and sends nothing.
        if(!token.isEmpty()) {
            this.cajero = cajero;
            Datos datos = this.presenter.getUserData();
            RestRequest request = new RestRequest();
            // A comisionista value of "0" maps to "false"; any other value maps to "true".
            request.setComisionista(datos.getComisionista().equals("0") ? "false" : "true");

            ReferenciaRequest esim = new ReferenciaRequest();
            // The eSIM product carries the provider cost as importe, the IMEI as referencia1, the
            // customer name as referencia2 and the email as referencia3.
            esim.setImporte(String.valueOf(this.proveedor.getCosto()));
            esim.setReferencia1(String.valueOf(this.imeiInput.getText()));
            esim.setReferencia2(String.valueOf(this.nombreInput.getText()));
            esim.setReferencia3(String.valueOf(this.emailInput.getText()));
            // Each product takes the stored counter plus one, and the counter is then incremented.
            // For example, a counter of 5 gives the eSIM "6" and leaves the counter at 6. The
            // recharge then gets "7" and the counter ends at 7.
            esim.setNumTransaccion(String.valueOf(this.presenter.getAttemptCount() + 1));
            esim.setClaveProducto(this.proveedor.getClaveProducto());
            this.presenter.incrementAttemptCount();

            ReferenciaRequest recarga = new ReferenciaRequest();
            // The recharge cost is already a String, so it is passed through unchanged. The phone
            // number goes in referencia1 and the other references are left empty.
            recarga.setImporte(this.recarga.getCosto());
            recarga.setReferencia1(String.valueOf(this.numeroInput.getText()));
            recarga.setReferencia2("");
            recarga.setReferencia3("");
            recarga.setClaveProducto(this.recarga.getClaveProducto());
            recarga.setNumTransaccion(String.valueOf(this.presenter.getAttemptCount() + 1));
            recarga.setClaveProducto(this.recarga.getClaveProducto());
            this.presenter.incrementAttemptCount();

            // The order matters: mostrarResultado reads response detail index 0 as the eSIM and
            // index 1 as the recharge.
            ArrayList<ReferenciaRequest> productos = new ArrayList<>();
            productos.add(esim);
            productos.add(recarga);
            request.setReferencia(productos);

            // The dialog cannot be cancelled, so the clerk cannot leave the screen while the
            // purchase request is pending.
            this.progressDialog.setMessage(this.getString(R.string.tae_fragment_espere));
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();

            this.presenter.sendRecharge(request, token);
        } else {
            this.mostrarError(this.getString(R.string.error_auth));
        }
    }
    /** endregion */

    /** region View MVP */
    @Override
    public void mostrarCompanias(List lista) {
        try {
            // Search input feeds this adapter's filter on every keystroke. The grid tap reads the
            // provider back through parent.getItemAtPosition.
            EsimProviderAdapter esimProviderAdapter = new EsimProviderAdapter(this.getAppContext(), lista);
            this.companiasGrid.setAdapter(esimProviderAdapter);
            this.companiasGrid.setOnItemClickListener((parent, view, position, id) -> this.onCompaniaItemClick(parent, view, position, id));
            this.buscarInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    esimProviderAdapter.getFilter().filter(s);
                    esimProviderAdapter.notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }
        catch (Exception e) {
            // Any failure while building the grid is reduced to a generic short toast.
            Toast.makeText(this.getContext(), this.getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    public void mostrarError(String error) {
        // Shows a single-button alert with the given message. Pressing OK only dismisses it.
        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(this.getActivity());

        alert.setTitle(this.getResources().getString(R.string.alert_atencion))
                .setIcon(R.drawable.img_mtc_circulo_logo)
                .setMessage(error)
                .setPositiveButton(this.getResources().getString(R.string.dialog_ok), null)
                .show();
    }

    @Override
    public void mostrarResultado(RestResponse response) {
        Fragment fragment;
        FragmentTransaction transaction;
        ResultType resultType;

        // Success requires a non-null response whose first detail has exito true and
        // codigorespuesta 0. Every other case goes to the error branch.
        if(response != null && response.getDetail().get(0).getExito() && response.getDetail().get(0).getCodigorespuesta() == 0) {
            Date date = new Date();
            // Both formats use the same Date, so the receipt's date and time describe one moment
            // in Mexican Spanish locale.
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyy", new Locale("es", "MX"));
            DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", new Locale("es", "MX"));
            Datos user = this.presenter.getUserData();
            // The store address fields are joined with single spaces, so an empty field leaves a
            // double space. A null field prints as "null" through string concatenation.
            String location = "" + user.getCalleCadena() + " " + user.getNoExtTienda() + " " + user.getNoIntTienda() + " " + user.getColoniaTienda() + " " + user.getEstadoTienda();

            // Folio and authorization come from detail index 0. The response monto passes through
            // String.valueOf and Double.parseDouble before currency formatting, while the provider
            // cost is formatted the same way.
            TransactionData transactionData = new TransactionData(
                    String.valueOf(this.imeiInput.getText()),
                    String.valueOf(response.getDetail().get(0).getNumTransaccion()),
                    response.getDetail().get(0).getNumeroAutorizacion(),
                    dateFormat.format(date),
                    user.getNombreTienda(),
                    timeFormat.format(date),
                    response.getDetail().get(0).getMensajeaclaraciones1(),
                    location,
                    user.getRfc(),
                    this.cajero.getLabel(),
                    this.proveedor.getLabel(),
                    this.currencyFormat.format(Double.parseDouble(String.valueOf(response.getDetail().get(0).getMonto()))),
                    this.currencyFormat.format(Double.parseDouble(String.valueOf(this.proveedor.getCosto()))),
                    this.currencyFormat.format( Double.parseDouble(String.valueOf(response.getDetail().get(0).getMonto()))),
                    response.getDetail().get(0).getMensajeaclaraciones1());
            transactionData.setSku(this.proveedor.getClaveProducto());
            // Marks the receipt as carrying a second product. All fields suffixed 2 come from
            // detail index 1 and from recarga.
            transactionData.setDobleReferencia(true);
            transactionData.setFolio2(String.valueOf(response.getDetail().get(1).getNumTransaccion()));
            transactionData.setProducto2(this.recarga.getLabel());
            transactionData.setCosto2(this.recarga.getCosto());
            transactionData.setReferencia2(String.valueOf(this.numeroInput.getText()));
            transactionData.setAutorizacion2(response.getDetail().get(1).getNumeroAutorizacion());
            transactionData.setPin2("");
            transactionData.setSku2(this.recarga.getClaveProducto());
            transactionData.setTicket(true);

            fragment = new SuccessFragment();
            // The receipt data is passed as a Parcelable under the key "TransactionData", which
            // the success fragment receives as its arguments.
            Bundle bundle = new Bundle();
            bundle.putParcelable("TransactionData", transactionData);
            fragment.setArguments(bundle);
            transaction = this.getParentFragmentManager().beginTransaction();
            resultType = ResultType.EXITO;
        } else {
            TransactionData transactionData;
            // All three branches that have a response build the same error data from detail index
            // 0. For example, a timeout from the repository arrives as code -4000 with exito
            // false, so the first branch already takes it and shows its message.
            if(response != null && !response.getDetail().get(0).getExito() && response.getDetail().get(0).getCodigorespuesta() != 0) {
                transactionData = new TransactionData("Compra eSIM \n" + this.proveedor.getLabel(), String.valueOf(response.getDetail().get(0).getCodigorespuesta()), String.valueOf(this.imeiInput.getText()), response.getDetail().get(0).getMensajerespuesta());
            } else if (response != null && response.getDetail().get(0).getCodigorespuesta() == -4000) {
                transactionData = new TransactionData("Compra eSIM \n" + this.proveedor.getLabel(), String.valueOf(response.getDetail().get(0).getCodigorespuesta()), String.valueOf(this.imeiInput.getText()), response.getDetail().get(0).getMensajerespuesta());
            } else {
                if (response != null) {
                    transactionData = new TransactionData("Compra eSIM \n" + this.proveedor.getLabel(), String.valueOf(response.getDetail().get(0).getCodigorespuesta()), String.valueOf(this.imeiInput.getText()), response.getDetail().get(0).getMensajerespuesta());
                } else {
                    // With no response at all, the error screen shows code "-1000" and a fixed
                    // application-error message.
                    transactionData = new TransactionData("Compra eSIM \n" + this.proveedor.getLabel(), "-1000", String.valueOf(this.imeiInput.getText()), "Error de aplicaci\u00f3n");
                }
            }

            fragment = new ErrorFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("TransactionData", transactionData);
            fragment.setArguments(bundle);
            transaction = this.getParentFragmentManager().beginTransaction();
            resultType = ResultType.ERROR;
        }

        // The fragment tag is the result name, EXITO or ERROR. Adding to the back stack lets back
        // navigation return to this fragment.
        transaction.replace(R.id.fragment_container, fragment, resultType.name()).addToBackStack(null).commit();
    }
    /** endregion */

    /** region Custom methods */
    public void inicializar() {
        try {
            // The presenter is created last because showSavedData may need the formatter, checker
            // and dialog to be ready. Any exception only produces a toast, which leaves later
            // fields null.
            this.currencyFormat = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));
            this.connectivity = new NetworkChecker(this.context);
            this.progressDialog = new ProgressDialog(this.context);
            this.presenter = new RechargePresenter(this);
            this.presenter.showSavedData();
        } catch (Exception ex) {
            Toast.makeText(this.getContext(), this.getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the payment summary from the chosen amount. For example, a provider cost of 99 and a
     * recharge of "50" show $99.00, $50.00 and a total of $149.00, summed as floats.
     */
    public void mostrarResumen(Recarga recarga) {
        try {
            this.recarga = recarga;
            this.tituloText.setText(recarga.getLabel());
            float costoEsim = this.proveedor.getCosto();
            // A non-numeric cost throws here, before the placeholders are set, so the previous
            // summary stays on screen and a toast appears.
            float costoRecarga = Float.parseFloat(recarga.getCosto());
            this.costoText.setText(this.getString(R.string.mtc_toolbar_credito_dummy));
            this.montoText.setText(this.getString(R.string.mtc_toolbar_credito_dummy));
            this.totalText.setText(this.getString(R.string.mtc_toolbar_credito_dummy));
            this.costoText.setText(this.currencyFormat.format(this.proveedor.getCosto()));
            this.montoText.setText(this.currencyFormat.format(costoRecarga));
            this.totalText.setText(this.currencyFormat.format(costoEsim + costoRecarga));
        } catch (Exception ex) {
            Toast.makeText(this.getContext(), this.getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    public void mostrarMontos(ProveedorEsim esim) {
        try {
            // Resets the summary to the placeholder text, so values from an earlier provider never
            // show while a new amount is being chosen.
            this.costoText.setText(this.getString(R.string.mtc_toolbar_credito_dummy));
            this.montoText.setText(this.getString(R.string.mtc_toolbar_credito_dummy));
            this.totalText.setText(this.getString(R.string.mtc_toolbar_credito_dummy));
            // proveedor must be stored before the amount grid can be tapped, because
            // mostrarResumen, onLoginResult and the back step all read it.
            this.proveedor = esim;

            // The amount grid lists only the recharges attached to the selected provider.
            RechargeAmountAdapter rechargeAmountAdapter = new RechargeAmountAdapter(this.getAppContext(),
                    esim.getRecarga());
            this.montosGrid.setAdapter(rechargeAmountAdapter);
            this.montosGrid.setOnItemClickListener((parent, view, position, id) ->
                    this.onMontoItemClick(parent, view, position, id));
            // Loads the optional banner for the provider that was just stored.
            this.cargarBanner();
        }
        catch (Exception e) {
            Toast.makeText(this.getContext(), this.getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    public void cargarBanner() {
        try {
            // Only provider ids 1094 and 32246 map to a banner image. Any other id leaves url
            // empty, and no image is loaded.
            if(this.proveedor != null) {
                String url = "";

                // Only some providers have a packages banner
                switch(this.proveedor.getId()) {
                    case 1094:
                    case 32246:
                        url = "https://cdn.example/plataforma/visuales/esim/banners-operador-app.png";
                        break;
                }

                // The load skips Glide's memory cache and is centre-cropped into the packages
                // image. Every exception is swallowed, so a failed load leaves the image
                // unchanged.
                if(!url.isEmpty()) {
                    ((RequestBuilder)((RequestBuilder)Glide.with((FragmentActivity)this.activity)
                            .load(url)
                            .skipMemoryCache(true))
                            .centerCrop())
                            .into(this.paquetesImage);
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * All four fields are checked on every call, so every error shows at once instead of stopping
     * at the first.
     */
    public void validarYEnviar() {
        String imei = String.valueOf(this.imeiInput.getText());
        String telefono = String.valueOf(this.numeroInput.getText());
        String correo = String.valueOf(this.emailInput.getText());
        String nombre = String.valueOf(this.nombreInput.getText());
        boolean validEntradas = true;

        // Clearing the previous error state first stops old messages from staying after a field is
        // corrected.
        this.imeiLayout.setErrorEnabled(false);
        this.numeroLayout.setErrorEnabled(false);
        this.nombreLayout.setErrorEnabled(false);
        this.emailLayout.setErrorEnabled(false);

        // IMEI must be exactly 15 characters. An empty value gets the "enter IMEI" message, while
        // for example "12345" gets the "invalid IMEI" message. Only the length is checked here.
        if(!imei.isEmpty()) {
            if(imei.length() != 15) {
                this.imeiLayout.setError(this.getString(R.string.error_esim_invalido_imei));
                validEntradas = false;
            }
        } else {
            this.imeiLayout.setError(this.getString(R.string.error_esim_ingrese_imei));
            validEntradas = false;
        }

        // Phone must be exactly 10 characters, with the same split between the empty and
        // wrong-length messages.
        if(!telefono.isEmpty()) {
            if(telefono.length() != 10) {
                this.numeroLayout.setError(this.getString(R.string.error_esim_invalido_telefono));
                validEntradas = false;
            }
        } else {
            this.numeroLayout.setError(this.getString(R.string.error_esim_ingrese_telefono));
            validEntradas = false;
        }

        // Email format is judged by presenter.isValidEmail; name only has to be non-empty.
        if(!correo.isEmpty()) {
            if(!this.presenter.isValidEmail(correo)) {
                this.emailLayout.setError(this.getString(R.string.error_esim_invalido_email));
                validEntradas = false;
            }
        } else {
            this.emailLayout.setError(this.getString(R.string.error_esim_ingrese_email));
            validEntradas = false;
        }

        if(nombre.isEmpty()) {
            this.nombreLayout.setError(this.getString(R.string.error_esim_ingrese_nombre));
            validEntradas = false;
        }

        // The login dialog opens only when all four fields pass and the device is online. Its
        // result comes back through onLoginResult.
        if(validEntradas) {
            if(this.connectivity.isConnected()) {
                LoginDialogFragment dialog = new LoginDialogFragment(this.getAppContext());
                // The dialog is targeted at this fragment with request code 1, so the login result
                // can reach onLoginResult.
                dialog.setTargetFragment(this, 1);
                dialog.show(this.getParentFragmentManager(), "LoginDialog");
            } else {
                this.mostrarError(this.getResources().getString(R.string.error_sin_conexion));
            }
        }
    }

    /**
     * Opens the help video with an ACTION_VIEW intent. Any failure, such as no app to handle the
     * link, is silently ignored.
     */
    public void abrirVideo() {
        try {
            Uri uri = Uri.parse("https://youtu.be/TTxfeCa_QdE?si=wsA-gDIGV3FjpwDj");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            this.startActivity(intent);
        } catch (Exception ex) {
        }
    }

    /**
     * Opens the IMEI help image in a Custom Tab with the app's primary toolbar colour. On failure
     * a generic toast appears.
     */
    public void abrirImeiInfo() {
        try {
            androidx.browser.customtabs.CustomTabsIntent.Builder customTabIntent = new androidx.browser.customtabs.CustomTabsIntent.Builder();
            customTabIntent.setToolbarColor(this.getContext().getResources().getColor(R.color.colorPrimary));
            androidx.browser.customtabs.CustomTabsIntent customTabs = customTabIntent.build();
            customTabIntent.setShowTitle(true);
            customTabs.launchUrl(this.getContext(), Uri.parse("https://cdn.example/plataforma/visuales/esim/imei_info.png"));
        } catch (Exception ex) {
            Toast.makeText(this.getContext(), this.getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }
    /** endregion */

    /** region Listener */
    private void onCompaniaItemClick(AdapterView parent, View view, int position, long id) {
        // Switches to the amount screen and hides the other two, so only one step is ever visible.
        this.selectorLayout.setVisibility(View.GONE);
        this.montoLayout.setVisibility(View.VISIBLE);
        this.cobroLayout.setVisibility(View.GONE);
        ProveedorEsim esimSelected = (ProveedorEsim)parent.getItemAtPosition(position);
        this.tituloText.setText(esimSelected.getLabel());
        this.mostrarMontos(esimSelected);
    }

    private void onMontoItemClick(AdapterView parent, View view, int position, long id) {
        // Switches to the payment summary; mostrarResumen then stores the chosen recharge and
        // prices it.
        this.selectorLayout.setVisibility(View.GONE);
        this.montoLayout.setVisibility(View.GONE);
        this.cobroLayout.setVisibility(View.VISIBLE);
        Recarga recarga = (Recarga)parent.getItemAtPosition(position);
        this.mostrarResumen(recarga);
    }

    private void onConfirmarClick(View view) {
        // Validation decides whether the login dialog opens.
        this.validarYEnviar();
    }

    private void onAyudaClick(View view) {
        this.abrirImeiInfo();
    }

    private void onVideoClick(View view) {
        this.abrirVideo();
    }
    /** endregion */
}
