/*
 * Runs a three-step store screen: a product grid, a product detail panel and a shipping-address
 * form, and each switch between steps shows one panel and hides the other two. setupPresenter()
 * builds the presenter and asks it for the catalogue, the states and the LADA list, which come
 * back through showCatalog, showItems and showLadas. A complete five-digit postal code starts a
 * lookup, and the presenter answers it through showCity. A tapped product opens showDetalle, the
 * buy button opens showDireccion, and the accept button runs validateAndSubmitAddress, which
 * builds compraRequest and opens a cashier login dialog. The purchase is sent only from
 * onLoginResult, and showPurchaseResult then replaces this fragment with a success or error
 * screen.
 */
package app.startup;

import static mx.com.calvanex.mtcapp.R.id.*;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.login.LoginDialogFragment;
import app.startup.store.LockState;
import app.ticket.NetworkChecker;
import app.ticket.ResultType;
import app.ui.store.CiudadAdapter;
import app.ui.store.EstadoAdapter;
import app.ui.store.LadasAdapter;
import app.ui.store.ProductoAdapter;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import error.ErrorFragment;
import success.SuccessFragment;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.extradata.TransactionData;
import mx.com.calvanex.mtcapp.data.model.startup.Cajero;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.LadasMovi;
import mx.com.calvanex.mtcapp.data.model.startup.ListaLadasMovi;
import mx.com.calvanex.mtcapp.data.model.tiendavirtual.CatalogoTiendaVirtual;
import mx.com.calvanex.mtcapp.data.model.tiendavirtual.Ciudad;
import mx.com.calvanex.mtcapp.data.model.tiendavirtual.DireccionEnvio;
import mx.com.calvanex.mtcapp.data.model.tiendavirtual.Estado;
import mx.com.calvanex.mtcapp.data.model.tiendavirtual.Producto;
import mx.com.calvanex.mtcapp.data.model.tiendavirtual.TiendaVirtualCompraRequest;
import mx.com.calvanex.mtcapp.data.model.tiendavirtual.TiendaVirtualCompraResponse;

/**
 * Implements VirtualStoreView so the presenter can push data and results back, LockState through
 * isEnabled(), and LoginListener to receive the cashier login outcome.
 */
public class  TiendaVirtualFragment extends Fragment implements VirtualStoreView, LockState, LoginDialogFragment.LoginListener {

    /**
     * Product grid, filled by showCatalog(); a tap on it goes to onProductoSelected().
     */
    private GridView gridProductos;
    /**
     * The three step panels follow; their visibility is the only record of the current step, and
     * isEnabled() reads it.
     */
    private LinearLayout layoutProductos;
    private LinearLayout layoutDetalles;
    private LinearLayout layoutDireccion;

    /**
     * Set in onAttach(), cleared in onDetach() and filled again in onResume(); null between those
     * calls.
     */
    private Context context;
    private Activity activity;
    /**
     * Created in setupPresenter(), shown before a postal code lookup and before a purchase, and
     * dismissed through hideProgress().
     */
    private ProgressDialog progressDialog;

    private TextView tvProducto;
    private TextView tvDescripcion;
    private ImageView imgProducto;
    private TextView tvCosto;
    private Button btnComprar;

    /**
     * Set only by picking from the LADA dropdown and never cleared, so a pick from an earlier
     * product stays until another is made.
     */
    private LadasMovi ladaSeleccionada;

    private EditText etNombre;
    private EditText etTelefono;
    private EditText etCalle;
    private EditText etNoExterior;
    private EditText etNoInterior;
    private EditText etColonia;
    private EditText etCp;
    private EditText etReferencia;
    private AutoCompleteTextView actEstado;
    private AutoCompleteTextView actCiudad;
    private AutoCompleteTextView actLada;
    private TextInputLayout tilReferencia;
    private TextInputLayout tilCp;
    private TextInputLayout tilColonia;
    private TextInputLayout tilNoInterior;
    private TextInputLayout tilNoExterior;
    private TextInputLayout tilCalle;
    private TextInputLayout tilTelefono;
    private TextInputLayout tilEstado;
    private TextInputLayout tilCiudad;
    private TextInputLayout tilNombre;
    private TextInputLayout tilLada;

    private Button btnAceptar;
    private NetworkChecker helper;

    /**
     * Set by showDireccion(); validateAndSubmitAddress() and showPurchaseResult() both read it.
     */
    private Producto productoSeleccionado;
    /**
     * Mexican peso formatter, used for the detail price and the ticket amounts.
     */
    private NumberFormat currencyFormat;
    private TiendaVirtualPresenter presenter;
    /**
     * Built by validateAndSubmitAddress() and sent by onLoginResult(); replaced each time
     * validation passes.
     */
    private TiendaVirtualCompraRequest compraRequest;

    private EditText etCurp;
    private TextInputLayout tilCurp;
    private TextView tvCurpDetalle;

    /**
     * Raw list from showItems(), cast to ArrayList<Estado> in showCity(); null until the presenter
     * delivers the states.
     */
    private ArrayList estados;
    /**
     * State name found in showCity(); it goes into the shipping address.
     */
    private String estadoNombre;
    /**
     * City from the last postal code lookup; reset to null when showCity() fails.
     */
    private Ciudad ciudadSeleccionada;
    /**
     * Cashier from a successful login, read on the success ticket.
     */
    private Cajero cajero;

    /**
     * Casting the context to Activity throws if the host is not an Activity. getAppContext() below
     * relies on this field.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // From here on, activity and context refer to the same host object.
        activity = (Activity) context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_tienda_virtual, container, false);
    }

    /**
     * Fills context and activity back in from requireActivity() when onDetach() has cleared them, so later calls that
     * use them have values again.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (context == null) {
            context = requireActivity();
            activity = (Activity) requireActivity();
        }
    }

    @Override
    public void showCity(Ciudad ciudad) {
        try {
            // Assigned before the adapter work so that any later failure in this method resets it
            // in the catch.
            ciudadSeleccionada = ciudad;
            // The city adapter only ever holds the single city returned for the postal code.
            CiudadAdapter ciudadesAdapter = new CiudadAdapter(this.requireActivity(), R.layout.adapter_simple_dropdown);
            ArrayList<Ciudad> spinnerArrayCiudades = new ArrayList<Ciudad>();
            spinnerArrayCiudades.add(ciudad);

            ciudadesAdapter.addAll(spinnerArrayCiudades);

            // The city field is made non-focusable and non-clickable, so its value comes only from
            // the postal code lookup and cannot be typed or picked.
            actCiudad.dismissDropDown();
            actCiudad.setFocusable(false);
            actCiudad.setClickable(false);
            actCiudad.setAdapter(ciudadesAdapter);
            String estado = "";
            //Obtenemos los valores del estado
            for (Estado e : ((ArrayList<Estado>) estados)) {
                if (e.getId() == ciudad.getIdEstado()) {
                    estado = e.getNombre();
                    estadoNombre = e.getNombre();
                    break;
                }
            }

            actEstado.setText(estado);
            actCiudad.setText(ciudad.getNombreCiudad());

        } catch (Exception e) {
            // With the city cleared, validateAndSubmitAddress() marks the state and city fields.
            this.ciudadSeleccionada = null;
            Toast.makeText(getContext(), getString(R.string.error_datos_ciudad), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Returns the application context, not the activity. This throws while activity is null, which
     * is the case after onDetach() and until onResume() runs.
     */
    @Override
    public Context getAppContext() {
        return activity.getApplication().getApplicationContext();
    }

    @Override
    public void hideProgress() {
        // Needs setupPresenter() to have created the dialog; it is dismissed only when it is
        // showing.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onLoginResult(String hash, Cajero cajero) {
        // A non-empty hash sends the stored request with that hash through the presenter; an empty
        // one only shows the authentication alert.
        if (!hash.isEmpty()) {
            // Stored before the purchase starts, because the success branch of
            // showPurchaseResult() reads cajero.getLabel().
            this.cajero = cajero;
            progressDialog.setMessage(getString(R.string.tae_fragment_espere));
            progressDialog.show();
            presenter.purchase(compraRequest, hash);
        } else showAlert(getString(R.string.error_auth));
    }


    public void showAlert(String mensaje) {
        try {
            // Any failure while building or showing the dialog is swallowed, for example when
            // context is null after onDetach(), and then no alert appears.
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
            builder.setTitle(getResources().getString(R.string.alert_atencion)).setIcon(R.drawable.img_mtc_circulo_logo).setMessage(mensaje).setPositiveButton(getResources().getString(R.string.dialog_ok), null).show();
        } catch (Exception e) {

        }
    }


    /**
     * Clears the references taken in onAttach(). Anything that uses context or activity fails
     * until onResume() fills them again.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
        activity = null;
    }

    private void onLadaSelected(AdapterView<?> parent, View view, int position, long id) {
        // Keeps the whole LADA object; validateAndSubmitAddress() parses its code only when it
        // builds the request.
        ladaSeleccionada = (LadasMovi) parent.getItemAtPosition(position);
        // The second argument, false, turns filtering off, so writing the chosen code back does
        // not reopen the suggestion list.
        actLada.setText(ladaSeleccionada.getLada(),false);
    }


    /**
     * The grid adapter gets the application context from getAppContext() as well as the activity.
     */
    @Override
    public void showCatalog(CatalogoTiendaVirtual catalogo) {
        ProductoAdapter productoAdapter = new ProductoAdapter(this.getAppContext(), catalogo.getProductos(), activity);
        gridProductos.setAdapter(productoAdapter);

        // A grid tap opens the detail panel for the item at that position.
        gridProductos.setOnItemClickListener((parent, view, position, id) -> onProductoSelected(parent, view, position, id));
    }

    @Override
    public void showLadas(ListaLadasMovi ladas) {
        LadasAdapter adapter = new LadasAdapter(this.requireActivity(), R.layout.adapter_simple_dropdown, ladas.getLada());
        adapter.addAll(ladas.getLada());
        actLada.setAdapter(adapter);

        // Only a pick from the list sets ladaSeleccionada; typing into the field alone leaves it
        // unchanged.
        actLada.setOnItemClickListener((parent, view, position, id) -> onLadaSelected(parent, view, position, id));
    }

    @Override
    public void onViewCreated(final View rootView, final Bundle savedInstanceState) {
        // Every view is bound before setupPresenter() runs at the end, because the presenter
        // callbacks write into these views.
        super.onViewCreated(rootView, savedInstanceState);

        //Product details
        layoutProductos = (LinearLayout) rootView.findViewById(tienda_virtual_linearLayout_productos);
        layoutDetalles = (LinearLayout) rootView.findViewById(tienda_virtual_linearLayout_detalles);
        layoutDireccion = (LinearLayout) rootView.findViewById(tienda_virtual_linearLayout_direccion);
        gridProductos = (GridView) rootView.findViewById(tienda_virtual_grid_producto);
        tvProducto = (TextView) rootView.findViewById(tienda_virtual_detalles_textView_producto);
        tvDescripcion = (TextView) rootView.findViewById(tienda_virtual_detalles_textView_descripcion);
        tvCosto = (TextView) rootView.findViewById(tienda_virtual_detalles_textView_costo);
        imgProducto = (ImageView) rootView.findViewById(tienda_virtual_detalles_imageView_imagen);
        btnComprar = (Button) rootView.findViewById(tienda_virtual_detalles_btn_comprar);

        //Buy
        tilNombre = (TextInputLayout) rootView.findViewById(tienda_virtual_direccion_inputLayout_nombre);
        tilTelefono = (TextInputLayout) rootView.findViewById(tienda_virtual_direccion_inputLayout_telefono);
        tilCurp = (TextInputLayout) rootView.findViewById(tienda_virtual_direccion_inputLayout_curp);
        tilCalle = (TextInputLayout) rootView.findViewById(tienda_virtual_direccion_inputLayout_calle);
        tilNoExterior = (TextInputLayout) rootView.findViewById(tienda_virtual_direccion_inputLayout_noExterior);
        tilNoInterior = (TextInputLayout) rootView.findViewById(tienda_virtual_direccion_inputLayout_noInterior);
        tilColonia = (TextInputLayout) rootView.findViewById(tienda_virtual_direccion_inputLayout_colonia);
        tilCp = (TextInputLayout) rootView.findViewById(tienda_virtual_direccion_inputLayout_cp);
        tilEstado = (TextInputLayout) rootView.findViewById(tienda_virtual_direccion_inputLayout_estado);
        tilCiudad = (TextInputLayout) rootView.findViewById(tienda_virtual_direccion_inputLayout_ciudad);
        tilReferencia = (TextInputLayout) rootView.findViewById(tienda_virtual_direccion_inputLayout_referencia);
        tvCurpDetalle = (TextView) rootView.findViewById(tienda_virtual_direccion_textView_curp_detalle);
        tilLada = (TextInputLayout) rootView.findViewById(tienda_virtual_input_lada);

        etNombre = (EditText) rootView.findViewById(tienda_virtual_direccion_editText_nombre);
        etTelefono = (EditText) rootView.findViewById(tienda_virtual_direccion_editText_telefono);
        etCurp = (EditText) rootView.findViewById(tienda_virtual_direccion_editText_curp);
        etCalle = (EditText) rootView.findViewById(tienda_virtual_direccion_editText_calle);
        etNoExterior = (EditText) rootView.findViewById(tienda_virtual_direccion_editText_noExterior);
        etNoInterior = (EditText) rootView.findViewById(tienda_virtual_direccion_editText_noInterior);
        etColonia = (EditText) rootView.findViewById(tienda_virtual_direccion_editText_colonia);
        etCp = (EditText) rootView.findViewById(tienda_virtual_direccion_editText_cp);
        etReferencia = (EditText) rootView.findViewById(tienda_virtual_direccion_autoComplete_referencia);
        actLada = (AutoCompleteTextView) rootView.findViewById(spinner_ladas);

        btnAceptar = (Button) rootView.findViewById(dialog_cambio_btn_aceptar);
        // Accept runs the whole validation and, if it passes, the login step.
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndSubmitAddress();
            }
        });

        etCp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    // Look up state and city once the postal code is complete
                    if (charSequence.length() == 5) {
                        progressDialog.setMessage(getString(R.string.tae_fragment_espere));
                        progressDialog.show();
                        presenter.lookupPostalCode(String.valueOf(charSequence));
                    }
                } catch (Exception e) {
                    // Any failure while showing the dialog or starting the lookup lands here,
                    // including a null presenter when setupPresenter() failed.
                    Toast.makeText(getContext(), "Código postal inválido", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The state and city fields are bound after the watcher, which is fine because the watcher
        // only fires on later user input.
        actEstado = (AutoCompleteTextView) rootView.findViewById(tienda_virtual_direccion_autoComplete_estado);
        actCiudad = (AutoCompleteTextView) rootView.findViewById(tienda_virtual_direccion_autoComplete_ciudad);


        // The screen always opens on the product grid.
        layoutProductos.setVisibility(View.VISIBLE);
        layoutDetalles.setVisibility(View.GONE);
        layoutDireccion.setVisibility(View.GONE);

        // This call comes last so that the callbacks it triggers find all the views bound.
        setupPresenter();
    }

    /**
     * For catalogue ids 145, 146 and 147 the LADA picker is shown, and for all other ids it is
     * hidden.
     */
    public void showDetalle(Producto producto) {
        try {
            if(producto.getIdCatalogoTiendaVirtual() == 145 ||
                    producto.getIdCatalogoTiendaVirtual() == 146 ||
                    producto.getIdCatalogoTiendaVirtual() == 147                ) {

                tilLada.setVisibility(View.VISIBLE);

            } else {
                tilLada.setVisibility(View.GONE);
            }
            // Moves from the grid to the detail panel and hides the address panel.
            layoutProductos.setVisibility(View.GONE);
            layoutDetalles.setVisibility(View.VISIBLE);
            layoutDireccion.setVisibility(View.GONE);
            tvProducto.setText(producto.getDescripcion());
            // The product detail is rendered as HTML; the price shown is getPCompra() in pesos.
            tvDescripcion.setText(Html.fromHtml(producto.getDetalle()));
            tvCosto.setText(currencyFormat.format(producto.getPCompra()));
            String productoLiga = producto.getLigaImagen();

            if (!productoLiga.contains("https")) {
                productoLiga = productoLiga.replace("http", "https");
            }


            // Glide needs context; a null context throws, and the catch below shows the toast
            // instead.
            Glide.with(context).load(productoLiga).into(imgProducto);

            // The listener is rebound on each detail view, so the buy button always acts on the
            // product shown last.
            btnComprar.setOnClickListener((view) -> onBuyClicked(producto, view));

        } catch (Exception e) {
            Toast.makeText(getContext(), getString(R.string.error_vista_producto), Toast.LENGTH_SHORT).show();
        }

    }

    public void showDireccion(Producto producto) {
        try {
            layoutProductos.setVisibility(View.GONE);
            layoutDetalles.setVisibility(View.GONE);
            layoutDireccion.setVisibility(View.VISIBLE);
            // Validation and the purchase request both read this product, so the address form can
            // only be submitted after this call.
            productoSeleccionado = producto;

            // Only catalogue ids 115 and 119 show the CURP field and its note; all other products
            // hide both.
            if (producto.getIdCatalogoTiendaVirtual() == 115 ||
                    producto.getIdCatalogoTiendaVirtual() == 119) {
                tilCurp.setVisibility(View.VISIBLE);
                tvCurpDetalle.setVisibility(View.VISIBLE);

            } else {
                tilCurp.setVisibility(View.GONE);
                tvCurpDetalle.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Toast.makeText(getContext(), getString(R.string.error_vista_domicilio), Toast.LENGTH_SHORT).show();

        }

    }

    private void onBuyClicked(Producto producto, View view) {
        showDireccion(producto);
    }

    /**
     * Clears the old errors first, then runs every check, so all failing fields are marked at once
     * rather than only the first. Only when all checks pass does it build compraRequest and open
     * the login dialog.
     */
    public void validateAndSubmitAddress() {
        try {

            // Every failing check sets this to false, and no later step sets it back to true.
            boolean isReady = true;

            // The LADA is required only while its picker is visible, that is, for the products
            // that showDetalle() marks with ids 145, 146 and 147.
            if (tilLada.getVisibility() == View.VISIBLE) {
                tilLada.setError("");
                if (ladaSeleccionada == null) {
                    tilLada.setError("Se debe seleccionar una LADA");
                    isReady = false;
                }
            }

            tilNombre.setErrorEnabled(false);
            tilNombre.setError("");
            tilTelefono.setErrorEnabled(false);
            tilTelefono.setError("");

            // The CURP error is reset only for the same two ids that show the CURP field.
            if (productoSeleccionado.getIdCatalogoTiendaVirtual() == 115 || productoSeleccionado.getIdCatalogoTiendaVirtual() == 119) {
                tilCurp.setErrorEnabled(false);
                tilCurp.setError("");
            }


            tilCalle.setErrorEnabled(false);
            tilCalle.setError("");
            tilNoExterior.setErrorEnabled(false);
            tilNoExterior.setError("");
            tilColonia.setErrorEnabled(false);
            tilColonia.setError("");
            tilCp.setErrorEnabled(false);
            tilCp.setError("");
            tilEstado.setErrorEnabled(false);
            tilEstado.setError("");
            tilCiudad.setErrorEnabled(false);
            tilCiudad.setError("");
            tilReferencia.setErrorEnabled(false);
            tilReferencia.setError("");

            // The emptiness checks do not trim, so a field holding only spaces passes; only the
            // CURP length check below trims.
            if (String.valueOf(etNombre.getText()).isEmpty()) {
                tilNombre.setErrorEnabled(true);
                tilNombre.setError("Debe ingresar el nombre de contacto");
                isReady = false;
            }

            if (String.valueOf(etTelefono.getText()).isEmpty()) {
                tilTelefono.setErrorEnabled(true);
                tilTelefono.setError("Debe ingresar el teléfono");
                isReady = false;
            }


            if (productoSeleccionado.getIdCatalogoTiendaVirtual() == 115 || productoSeleccionado.getIdCatalogoTiendaVirtual() == 119) {
                if (String.valueOf(etCurp.getText()).isEmpty()) {
                    tilCurp.setErrorEnabled(true);
                    tilCurp.setError("Debe ingresar el CURP");
                    isReady = false;
                }

                // For a CURP, the trimmed length must be exactly 18. An empty CURP fails both
                // checks, and this second message replaces the first one.
                if (String.valueOf(etCurp.getText()).trim().length() != 18) {
                    tilCurp.setErrorEnabled(true);
                    tilCurp.setError("La longitud del CRUP debe ser de 18 caracteres");
                    isReady = false;
                }

            }


            if (String.valueOf(etCalle.getText()).isEmpty()) {
                tilCalle.setErrorEnabled(true);
                tilCalle.setError("Debe ingresar el nombre de la calle");
                isReady = false;
            }

            if (String.valueOf(etNoExterior.getText()).isEmpty()) {
                tilNoExterior.setErrorEnabled(true);
                tilNoExterior.setError("Debe ingresar el número exterior");
                isReady = false;
            }


            if (String.valueOf(etColonia.getText()).isEmpty()) {
                tilColonia.setErrorEnabled(true);
                tilColonia.setError("Debe ingresar la colonia");
                isReady = false;
            }

            if (String.valueOf(etCp.getText()).isEmpty()) {
                tilCp.setErrorEnabled(true);
                tilCp.setError("Debe ingresar el código postal");
                isReady = false;
            }

            // The length rule applies only to a non-empty code, so an empty field shows just the
            // required message, while 1234 shows the five-digit message.
            if (!String.valueOf(etCp.getText()).isEmpty() && String.valueOf(etCp.getText()).length() != 5) {
                tilCp.setErrorEnabled(true);
                tilCp.setError("El código postal debe ser de 5 dígitos");
                isReady = false;
            }

            if (String.valueOf(etReferencia.getText()).isEmpty()) {
                tilReferencia.setErrorEnabled(true);
                tilReferencia.setError("Debe ingresar la referencia de su domicilio");
                isReady = false;
            }

            // Without a city from a postal code lookup, the state and city fields are marked.
            if (this.ciudadSeleccionada == null) {
                tilEstado.setErrorEnabled(true);
                tilEstado.setError("Sin datos del estado");
                tilCiudad.setErrorEnabled(true);
                tilCiudad.setError("El datos de la ciudad");
            }

            if (isReady) {

                // A fresh request is built on every pass, so a retry never carries values over
                // from an earlier attempt.
                compraRequest = new TiendaVirtualCompraRequest();

                DireccionEnvio direccionEnvio = new DireccionEnvio();
                // normalizeText is applied to free text (street, colonia, state, city, reference
                // and contact name), but not to house numbers, postal code, phone or CURP.
                direccionEnvio.setCalle(presenter.normalizeText(String.valueOf(etCalle.getText())));
                direccionEnvio.setNoExterior(String.valueOf(etNoExterior.getText()));
                direccionEnvio.setNoInterior(String.valueOf(etNoInterior.getText()));
                direccionEnvio.setColonia(presenter.normalizeText(String.valueOf(etColonia.getText())));
                direccionEnvio.setCp(String.valueOf(etCp.getText()));
                direccionEnvio.setEstado(presenter.normalizeText(estadoNombre));
                direccionEnvio.setCiudad(presenter.normalizeText(ciudadSeleccionada.getNombreCiudad()));
                direccionEnvio.setReferencia(presenter.normalizeText(String.valueOf(etReferencia.getText())));

                // The paid price comes from getPVenta(). With monto 0 and porcentaje 0 it is the
                // full sale price, for example 200. With monto 0 and porcentaje 10 it is 200 - 200
                // * 0.10 = 180. With a nonzero monto, such as 30, it is 200 - 30 = 170, and the
                // percentage is ignored.
                if (productoSeleccionado.getMonto() == 0) {
                    if (productoSeleccionado.getPorcentaje() == 0) {
                        compraRequest.setPrecioPagado(productoSeleccionado.getPVenta() - productoSeleccionado.getMonto());
                    } else {
                        // Dividing by 100f forces floating-point division even if porcentaje is an
                        // integer type; integer division would turn 10/100 into 0.
                        compraRequest.setPrecioPagado(productoSeleccionado.getPVenta() - productoSeleccionado.getPVenta() * (productoSeleccionado.getPorcentaje() / 100f));
                    }
                } else {
                    compraRequest.setPrecioPagado(productoSeleccionado.getPVenta() - productoSeleccionado.getMonto());
                }

                // The LADA is parsed to an int only when the picker is visible; otherwise the
                // request keeps whatever default the request object has.
                if (tilLada.getVisibility() == View.VISIBLE) {
                    compraRequest.setLada(Integer.parseInt(ladaSeleccionada.getLada()));
                }

                compraRequest.setDireccionEnvio(direccionEnvio);
                compraRequest.setProducto(productoSeleccionado.getIdCatalogoTiendaVirtual());
                compraRequest.setContacto(presenter.normalizeText(String.valueOf(etNombre.getText())));
                compraRequest.setNumTelefonoMovil(String.valueOf(etTelefono.getText()));
                // Products without the CURP field send an empty string.
                compraRequest.setCurp((productoSeleccionado.getIdCatalogoTiendaVirtual() == 115 || productoSeleccionado.getIdCatalogoTiendaVirtual() == 119) ? String.valueOf(etCurp.getText()) : "");

                // Nothing is purchased here. The request only goes out after onLoginResult()
                // receives a non-empty hash from this dialog.
                LoginDialogFragment loginDialogFragment = new LoginDialogFragment(getAppContext());
                loginDialogFragment.setTargetFragment(this, 1);
                loginDialogFragment.show(this.getParentFragmentManager(), "LoginDialog");
            }


        } catch (Exception e) {
            // Any exception during validation or while building the request, such as a null
            // productoSeleccionado, ends here; then no login dialog opens.
            Toast.makeText(getContext(), getString(R.string.error_validar_domicilio), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean isEnabled() {

        // Returns true while the grid is showing.
        if (layoutProductos.getVisibility() == View.VISIBLE) return true;

        // From either the detail or the address panel it jumps straight back to the grid and
        // returns false. So from the address panel, a first call returns false and shows the grid,
        // and a second call returns true.
        if (layoutDetalles.getVisibility() == View.VISIBLE || layoutDireccion.getVisibility() == View.VISIBLE) {
            layoutProductos.setVisibility(View.VISIBLE);
            layoutDetalles.setVisibility(View.GONE);
            layoutDireccion.setVisibility(View.GONE);
            return false;
        }

        return true;
    }

    private void onProductoSelected(AdapterView<?> parent, View view, int position, long id) {
        // The clicked item is cast to Producto, so the grid adapter has to hold Producto objects.
        showDetalle((Producto) parent.getItemAtPosition(position));
    }

    public void setupPresenter() {
        // Needs context from onAttach(); it is called from onViewCreated().
        try {
            // The formatter, the checker and the progress dialog are created before the presenter
            // and its loads, because the callbacks those loads trigger may use them.
            currencyFormat = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));
            helper = new NetworkChecker(context);
            progressDialog = new ProgressDialog(context);
            presenter = new TiendaVirtualPresenter(this);
            // The three loads are started in this order: catalogue, states, LADA list.
            presenter.loadCatalog();
            presenter.loadStates();
            presenter.loadLadas();
        } catch (Exception e) {
            // A failure here can leave the presenter or the dialog null, and later steps that use
            // them then fail into their own catches.
            Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * A response code of 0 leads to the success ticket. Any other code leads to the error screen
     * with the server's code and message. A null response leads to the error screen with code
     * "-1000". The whole method needs productoSeleccionado, and the success branch also needs the
     * cashier from onLoginResult(). Any exception shows an alert instead.
     */
    @Override
    public void showPurchaseResult(TiendaVirtualCompraResponse response) {
        try {
            FragmentTransaction transaccion;
            // Only a response that exists and has code 0 counts as success.
            if (response != null && response.getCodigoRespuesta() == 0) {

                // Store settings from the presenter supply the store name, RFC and address on the
                // ticket.
                Datos config = presenter.getDatos();
                Date date = new Date();
                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyy", new Locale("es", "MX"));
                DateFormat dateHour = new SimpleDateFormat("HH:mm:ss", new Locale("es", "MX"));
                // The store address is joined with single spaces: street, exterior number,
                // interior number, colonia, state.
                String textAddress = "";
                textAddress += config.getCalleCadena();
                textAddress += " ";
                textAddress += config.getNoExtTienda();
                textAddress += " ";
                textAddress += config.getNoIntTienda();
                textAddress += " ";
                textAddress += config.getColoniaTienda();
                textAddress += " ";
                textAddress += config.getEstadoTienda();

                // The purchase cost is turned into a string, any dollar sign is removed, the text
                // is parsed back and formatted as pesos; 150.0 becomes $150.00. The same figure is
                // used as the first and third amount, with a zero amount between them.
                TransactionData transactionData = new TransactionData(productoSeleccionado.getDescripcion(),
                        "0",
                        response.getOrden(),
                        dateFormat.format(date),
                        config.getNombreTienda(),
                        dateHour.format(date),
                        "Se ha enviado un correo electrónico con la información de compra",
                        textAddress,
                        config.getRfc(),
                        cajero.getLabel(),
                        productoSeleccionado.getDescripcion(),
                        currencyFormat.format(Double.parseDouble(String.valueOf(productoSeleccionado.getPCompra()).replace("$", ""))),
                        currencyFormat.format(Double.parseDouble("0")),
                        currencyFormat.format(Double.parseDouble(String.valueOf(productoSeleccionado.getPCompra()).replace("$", ""))),
                        ""
                );
                transactionData.setTicket(true);

                Fragment newFragment = new SuccessFragment();
                Bundle arguments = new Bundle();
                arguments.putParcelable("TransactionData", transactionData);
                newFragment.setArguments(arguments);
                // The success screen replaces the contents of fragment_container and is tagged
                // with the EXITO name.
                transaccion = getParentFragmentManager().beginTransaction().replace(fragment_container, newFragment, ResultType.EXITO.name());

            } else {
                TransactionData transactionData;
                // A response with a nonzero code shows the server's own code and message on the
                // error screen.
                if (response != null && response.getCodigoRespuesta() != 0) {
                    transactionData = new TransactionData("Compra de articulo tienda virtual",
                            String.valueOf(response.getCodigoRespuesta()),
                            productoSeleccionado.getDescripcion(),
                            response.getMensajeRespuesta()
                    );
                } else {
                    transactionData = new TransactionData("Compra de articulo tienda virtual",
                            "-1000",
                            productoSeleccionado.getDescripcion(),
                            "Error de aplicación"
                    );
                }

                Fragment newFragment = new ErrorFragment();
                Bundle arguments = new Bundle();
                arguments.putParcelable("TransactionData", transactionData);
                newFragment.setArguments(arguments);
                // The error screen also replaces fragment_container, tagged with the ERROR name.
                transaccion = getParentFragmentManager().beginTransaction().replace(fragment_container, newFragment, ResultType.ERROR.name());
            }

            // Adding the transaction to the back stack lets the user navigate back to this
            // fragment after the result screen.
            transaccion.addToBackStack(null).commit();


        } catch (Exception e) {
            showAlert(getString(R.string.error_compra_tienda_virtual));
        }

    }

    @Override
    public void showItems(ArrayList items) {
        // Keeps the state list for the lookups in showCity() and loads it into a state field that
        // is locked against user picking, like the city field.
        try {
            //Datos para actualizar los campos de estado y ciudad del cp ingresado
            estados = items;
            EstadoAdapter estadoAdapter = new EstadoAdapter(this.requireActivity(), R.layout.adapter_simple_dropdown);
            estadoAdapter.addAll(items);
            actEstado.dismissDropDown();
            actEstado.setFocusable(false);
            actEstado.setClickable(false);
            actEstado.setAdapter(estadoAdapter);
        } catch (Exception e) {
            // On failure estados may already hold the new list even though the field was not
            // filled.
            Toast.makeText(getContext(), getString(R.string.error_datos_estado), Toast.LENGTH_SHORT).show();
        }
    }

}
