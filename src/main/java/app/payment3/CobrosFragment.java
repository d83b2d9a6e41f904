/*
 * Runs a charge screen: a grid of charge providers, then for the chosen provider a form for
 * amount, reference and concept whose totals update as the amount is typed. Generating validates
 * the form and checking goes straight to the cashier login dialog; each records requestMode, which
 * onLoginResult reads to build one RestRequest and pick the presenter call. The presenter answers
 * through the CobroView callbacks, which show an alert or replace the container with a success or
 * error fragment. selectedProvider, codiReference, cajero and clabe carry state between these
 * steps.
 */
package app.payment3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import company.CompanyAdapter;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.login.LoginDialogFragment;
import app.startup.store.LockState;
import success.SuccessFragment;
import app.ticket.NetworkChecker;
import app.ticket.ResultType;
import error.ErrorFragment;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.disposicion.AltaCuentaClabeRequest;
import mx.com.calvanex.mtcapp.data.model.extradata.TransactionData;
import mx.com.calvanex.mtcapp.data.model.restrequest.ReferenciaRequest;
import mx.com.calvanex.mtcapp.data.model.restrequest.RestRequest;
import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Cajero;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.ProveedorCobro;

/***
 * Contiene el layout que despliega proveedores
 * de servicio con una lista de opciones.
 * Al seleccionar un proveedor muestra:
 * - Nombre del proveedor
 * - CTA para generar cobro
 * - CTA para consultar cobro
 * - Costo y monto del servicio a cobrar
 * - Opcionalmente la CLABE.
 * El monto final a pagar se calcula como el costo del cobro + el monto
 * de la operación.
 * *
 */
public class CobrosFragment extends Fragment implements CobroView, LockState, LoginDialogFragment.LoginListener {
    //UI.
    private GridView providersGrid;
    /**
     * The provider grid sits in selectorLayout and the form in cobroLayout; at most one of them is
     * visible, toggled by onProviderSelected, bindProveedor and isEnabled.
     */
    private LinearLayout selectorLayout;
    private LinearLayout cobroLayout;
    /**
     * Shown only for providers other than "cobro-codi"; bindProveedor hides it for CoDi.
     */
    private LinearLayout clabeLayout;
    private TextView titleText;
    private TextView costoText;
    private TextView montoText;
    private TextView totalText;
    private TextView clabeText;
    private TextView copyText;
    private TextView montoMaxText;
    private TextInputEditText montoEdit;
    private TextInputEditText referenciaInput;
    private TextInputEditText conceptoInput;
    private TextInputLayout montoInput;
    private TextInputLayout referenciaLayout;
    private TextInputLayout conceptoLayout;
    /**
     * Set only by bindProveedor; the amount watcher, validation, onLoginResult and both response
     * callbacks read it, so each of them needs a provider to have been chosen first.
     */
    private ProveedorCobro selectedProvider;
    private Button generarButton;
    private Button consultarButton;

    //Presenter and data.
    private ChargeHandler presenter;

    //Other components.
    private String clabe = "";
    /**
     * An es-MX currency formatter created in loadData; every amount shown on screen or put on a
     * ticket goes through it.
     */
    private NumberFormat currencyFormat;
    private Context context;
    private Activity activity;
    /**
     * Shown by onLoginResult just before the presenter call and closed through hideProgress.
     */
    private ProgressDialog progressDialog;
    /**
     * Checked before either login dialog opens; with no connection an alert appears and
     * requestMode is left unchanged.
     */
    private NetworkChecker connectivity;

    /**
     * Set when the login dialog is opened and read back in onLoginResult to pick the request built and
     * the presenter call made.
     */
    private int requestMode = MODE_GENERATE;

    /**
     * MODE_GENERATE is only the starting value; validarCampos sets MODE_REQUEST and
     * showLoginDialog sets MODE_REFUND, and onLoginResult treats anything other than MODE_REQUEST
     * like MODE_REFUND.
     */
    private static final int MODE_GENERATE = 0;
    private static final int MODE_REQUEST = 1;
    private static final int MODE_REFUND = 2;
    /**
     * Filled from referencia1 of a successful charge response in showCobroResponse and sent as
     * referencia1 by a check; null until such a response arrives for this fragment instance.
     */
    private String codiReference;
    /**
     * Stored on a non-empty login and read by showCobroError for the cashier label printed on the
     * ticket.
     */
    private Cajero cajero;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public Context getAppContext() {
        // Depends on activity set in onAttach; between onDetach and the next onResume that field
        // is null.
        return (this.activity.getApplication()).getApplicationContext();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast assumes the host context is an Activity.
        this.activity = (Activity) context;
    }

    @Override
    public void onDetach() {
        // onResume restores context and activity, but presenter is only ever created again by
        // loadData.
        super.onDetach();
        context = null;
        activity = null;
        presenter = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cobros, container, false);
    }

    @Override
    public boolean isEnabled() {
        // When the form is showing, collapses it back to the provider grid and returns false; when
        // the grid is already showing it returns true without changing anything.
        if (cobroLayout.getVisibility() == View.VISIBLE) {
            cobroLayout.setVisibility(View.GONE);

            selectorLayout.setVisibility(View.VISIBLE);
            // The title keeps the selected provider's label while the grid is shown again.
            titleText.setText(selectedProvider.getLabel());

            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refills fields cleared earlier, casting the requireActivity() result to Activity.
        if (context == null || activity == null) {
            // Both fields point at the same host activity object.
            this.context = requireActivity();
            this.activity = (Activity) requireActivity();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All views are looked up before loadData runs, because presenter callbacks started there
        // write into them.
        selectorLayout = view.findViewById(R.id.cobros_layout_selector);
        cobroLayout = view.findViewById(R.id.cobros_layout_cobro);
        clabeLayout = view.findViewById(R.id.cobros_layout_clabe);
        costoText = view.findViewById(R.id.cobros_txtView_costo);
        montoText = view.findViewById(R.id.cobros_txtView_monto);
        totalText = view.findViewById(R.id.cobros_txtView_total);
        clabeText = view.findViewById(R.id.cobros_txtView_clabe);
        copyText = view.findViewById(R.id.cobros_txtView_copy);
        montoMaxText = view.findViewById(R.id.cobros_txtView_monto_max);
        montoInput = view.findViewById(R.id.cobros_inputLayout_monto);
        referenciaLayout = view.findViewById(R.id.cobros_inputLayout_referencia);
        conceptoLayout = view.findViewById(R.id.cobros_inputLayout_concepto);
        montoEdit = view.findViewById(R.id.cobros_editText_monto);
        referenciaInput = view.findViewById(R.id.cobros_editText_referencia);
        conceptoInput = view.findViewById(R.id.cobros_editText_concepto);
        // Recomputes the amount and total on every keystroke, using the selected provider's fixed
        // cost.
        montoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                float monto;
                float total;

                // An empty field shows $0.00 for both amount and total, not the provider cost.
                if (!charSequence.toString().equals("")) {
                    try {
                        // Text that does not parse, such as a lone ".", counts as 0, so the total
                        // shows just the cost.
                        monto = Float.parseFloat(charSequence.toString());
                    } catch (NumberFormatException e) {
                        monto = 0;
                    }
                    // Example: cost 10 and typed "25.5" give amount $25.50 and total $35.50.
                    total = (selectedProvider.getCosto() + monto);

                    montoText.setText(currencyFormat.format(monto));
                    totalText.setText(currencyFormat.format(total));

                    // Strictly greater, matching validarCampos: a total equal to the maximum
                    // passes. Example: cost 10, maximum 500, amount "495" gives 505 and sets the
                    // error, and the early return keeps it.
                    if (total > selectedProvider.getMaxImporte()) {
                        montoInput.setError(String.format("El monto máximo es: %s", currencyFormat.format(selectedProvider.getMaxImporte())));
                        return;
                    }
                } else {
                    monto = Float.parseFloat("0");

                    montoText.setText(currencyFormat.format(monto));
                    totalText.setText(currencyFormat.format(monto));
                }

                // Reached for an empty field or a total within the maximum, clearing any earlier
                // limit error.
                montoInput.setError("");
                montoInput.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        titleText = view.findViewById(R.id.cobros_titulo);
        providersGrid = view.findViewById(R.id.cobros_grid_proveedores);
        generarButton = view.findViewById(R.id.cobros_btn_generar);
        generarButton.setOnClickListener(view1 -> {
            onGenerarClick(view1);
        });
        consultarButton = view.findViewById(R.id.cobros_btn_consultar);
        consultarButton.setOnClickListener(view1 -> {
            onConsultarClick(view1);
        });
        copyText.setOnClickListener(view1 -> {
            onCopyClick(view1);
        });

        // Called last so the views, buttons and text watcher already exist when the presenter
        // starts answering.
        loadData();
    }

    private void onGenerarClick(View view) {
        // The login dialog opens only when validation passes.
        validarCampos();
    }

    private void onConsultarClick(View view) {
        // Checking a charge also goes through the cashier login. onLoginResult then sends the request
        // built for refund mode.
        showLoginDialog();
    }

    private void onCopyClick(View view) {
        // Copies the clabe field, which stays "" until showClabe receives a non-null value.
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", clabe);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(getContext(), "CLABE copiada", Toast.LENGTH_SHORT)
                .show();
    }

    private void onProviderSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both layouts are hidden here; bindProveedor shows the form again only if it completes,
        // otherwise only a toast appears.
        selectorLayout.setVisibility(View.GONE);
        cobroLayout.setVisibility(View.GONE);

        // The grid adapter's items are cast to ProveedorCobro, so the list given to
        // showProveedores must hold that type.
        ProveedorCobro proveedor = (ProveedorCobro) parent.getItemAtPosition(position);
        titleText.setText(proveedor.getLabel());

        bindProveedor(proveedor);
    }

    @Override
    public void showProveedores(List providers) {
        try {
            // Any failure building or attaching the adapter ends in the generic error toast,
            // leaving the grid without a click handler.
            CompanyAdapter adapter = new CompanyAdapter(
                    getContext(),
                    providers
            );

            providersGrid.setAdapter(adapter);
            providersGrid.setOnItemClickListener((parent, view, position, id) -> {
                onProviderSelected(parent, view, position, id);
            });
        } catch (Exception e) {
            Toast.makeText(getContext(),
                    getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showCobroError(RestResponse response) {
        // Only the first detail entry is read. When it reports exito with code 0, a ticket is
        // built and the success screen opens; any other response, including null, shows the
        // not-found alert instead.
        if (response != null) {
            if (response.getDetail().get(0).getExito() && response.getDetail().get(0).getCodigorespuesta() == 0) {
                Date now = new Date();
                DateFormat dateF = new SimpleDateFormat("dd/MM/yyy", new Locale("es", "MX"));
                DateFormat timeF = new SimpleDateFormat("HH:mm:ss", new Locale("es", "MX"));
                // Amount and total are recomputed from the text field, the same way onLoginResult
                // built the importe.
                float monto = Float.parseFloat(String.valueOf(montoEdit.getText()));
                float total = (selectedProvider.getCosto() + monto);
                String direccion = "";

                Datos datos = presenter.getData();

                // The store address parts are joined with single spaces in this fixed order.
                direccion += datos.getCalleCadena();
                direccion += " ";
                direccion += datos.getNoExtTienda();
                direccion += " ";
                direccion += datos.getNoIntTienda();
                direccion += " ";
                direccion += datos.getColoniaTienda();
                direccion += " ";
                direccion += datos.getEstadoTienda();

                // Arguments are positional; the total is formatted twice and the clarification
                // message passed twice. Each float goes through String to double before
                // formatting, for example 110.5f becomes "110.5", then 110.5, then "$110.50".
                TransactionData transactionData = new TransactionData(String.valueOf(response.getDetail().get(0).getReferencia1()),
                        String.valueOf(response.getDetail().get(0).getNumTransaccion()),
                        response.getDetail().get(0).getNumeroAutorizacion(),
                        dateF.format(now),
                        datos.getNombreTienda(),
                        timeF.format(now),
                        response.getDetail().get(0).getMensajeaclaraciones1(),
                        direccion,
                        datos.getRfc(),
                        cajero.getLabel(),
                        selectedProvider.getLabel(),
                        currencyFormat.format(Double.parseDouble(String.valueOf(total))),
                        currencyFormat.format(Double.parseDouble(String.valueOf(selectedProvider.getCosto()))),
                        currencyFormat.format(Double.parseDouble(String.valueOf(total))),
                        response.getDetail().get(0).getMensajeaclaraciones1()
                );


                // Marks the result as a single-reference ticket tied to the provider's product
                // key.
                transactionData.setSku(selectedProvider.getClaveProducto());
                transactionData.setDobleReferencia(false);
                transactionData.setTicket(true);

                Fragment fragment = new SuccessFragment();
                Bundle args = new Bundle();

                args.putParcelable(TransactionData.class.getSimpleName(), transactionData);
                fragment.setArguments(args);

                FragmentManager fragmentManager = getParentFragmentManager();
                // Replaces the main container tagged EXITO and adds it to the back stack, so back
                // returns to this form.
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.fragment_container, fragment, ResultType.EXITO.name())
                        .addToBackStack(null)
                        .commit();
            } else {
                showAlert("No se han encontrado datos del cobro, intente nuevamente una vez el cliente haya realizado el pago.");
            }
        } else {
            showAlert("No se han encontrado datos del cobro, intente nuevamente una vez el cliente haya realizado el pago.");
        }
    }

    @Override
    public void showCobroResponse(RestResponse response) {
        // A first detail with exito true and code 0 means the charge was sent; its referencia1 is
        // kept for a later check.
        if (response != null && response.getDetail().get(0).getExito() && response.getDetail().get(0).getCodigorespuesta() == 0) {
            showAlert("Se ha generado y enviado el cobro al número celular especificado por el cliente, una vez realizado el pago seleccione consultar para obtener los datos del pago y concluir la transacción.");

            codiReference = response.getDetail().get(0).getReferencia1();
        } else {
            TransactionData transactionData;

            // Any non-null response yields an error record built from its response code and
            // message; all three non-null branches build it from those same fields.
            if (response != null && !response.getDetail().get(0).getExito() && response.getDetail().get(0).getCodigorespuesta() != 0) {
                transactionData = new TransactionData(
                        "Cobro CoDi \n" + selectedProvider.getLabel(),
                        String.valueOf(response.getDetail().get(0).getCodigorespuesta()),
                        String.valueOf(referenciaInput.getText()),
                        response.getDetail().get(0).getMensajerespuesta()
                );
            } else if (response != null && (response.getDetail().get(0).getCodigorespuesta() == -4000)) {
                transactionData = new TransactionData(
                        "Cobro CoDi \n" + selectedProvider.getLabel(),
                        String.valueOf(response.getDetail().get(0).getCodigorespuesta()),
                        String.valueOf(referenciaInput.getText()),
                        response.getDetail().get(0).getMensajerespuesta()
                );
            } else if (response != null) {
                transactionData = new TransactionData(
                        "Cobro CoDi \n" + selectedProvider.getLabel(),
                        String.valueOf(response.getDetail().get(0).getCodigorespuesta()),
                        String.valueOf(referenciaInput.getText()),
                        response.getDetail().get(0).getMensajerespuesta()
                );
            } else {
                // With no response at all, the record uses code "-1000" and "Error de aplicación".
                transactionData = new TransactionData("Cobro CoDi \n" + selectedProvider.getLabel(), "-1000", String.valueOf(referenciaInput.getText()), "Error de aplicación");
            }

            Fragment fragment = new ErrorFragment();
            Bundle args = new Bundle();

            args.putParcelable(TransactionData.class.getSimpleName(), transactionData);
            fragment.setArguments(args);

            FragmentManager fragmentManager = getParentFragmentManager();
            // Replaces the container tagged ERROR and adds it to the back stack.
            fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, ResultType.ERROR.name()).addToBackStack(null).commit();
        }
    }

    @Override
    public void showClabe(String clabe) {
        // A null value is ignored, so the field keeps its earlier value, initially "".
        if (clabe != null) {
            this.clabe = clabe;

            // Shows the resource label followed by the CLABE, separated by a space.
            this.clabeText.setText(String.format("%s %s", this.getResources().getString(R.string.cobros_fragment_txt_clabe), clabe));
        }
    }

    @Override
    public void hideProgress() {
        // Dismisses only a dialog that is currently showing, so calling it again does nothing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showLoginDialog() {
        // Opens the cashier login without validating the form, so onLoginResult still needs a
        // parsable amount.
        if (connectivity.isConnected()) {
            LoginDialogFragment loginDialog = new LoginDialogFragment(getContext());

            // Registers this fragment as the dialog's target with request code 1.
            loginDialog.setTargetFragment(this, 1);
            loginDialog.show(getParentFragmentManager(), "LoginDialog");

            // Set right after show(); the login answer arrives later, so onLoginResult already
            // sees MODE_REFUND.
            requestMode = MODE_REFUND;
        } else {
            showAlert(getResources().getString(R.string.error_sin_conexion));
        }
    }

    @Override
    public void onLoginResult(String password, Cajero cajero) {
        // An empty password only shows the auth alert: nothing is sent and the counter does not
        // move.
        if (!password.isEmpty()) {
            this.cajero = cajero;

            Datos datos = presenter.getData();

            RestRequest request = new RestRequest();
            // A comisionista value of "0" becomes "false" and any other value "true".
            request.setComisionista((datos.getComisionista().equals("0")) ? "false" : "true");

            ReferenciaRequest referencia = new ReferenciaRequest();
            float total;
            try {
                // The importe is amount plus cost in both modes, for example "50" with cost 7.5
                // gives "57.5". A bad amount alerts and returns before the counter advances or
                // progress shows.
                total = (Float.parseFloat(String.valueOf(montoEdit.getText())) + selectedProvider.getCosto());
            } catch (NumberFormatException e) {
                showAlert(getString(R.string.error_cobros_ingrese_monto));
                return;
            }
            referencia.setImporte(String.valueOf(total));

            // A charge sends the stored attempt count plus one and the typed phone or email as
            // referencia1; a check sends the stored count and codiReference. With a stored count
            // of 3, a charge sends "4".
            if (requestMode == MODE_REQUEST) {
                referencia.setReferencia1(String.valueOf(referenciaInput.getText()));
                referencia.setReferencia2(String.valueOf(conceptoInput.getText()));
                referencia.setNumTransaccion(String.valueOf(presenter.getAttempts() + 1));
            } else {
                // Null when no successful charge response has arrived in this instance.
                referencia.setReferencia1(codiReference);
                referencia.setReferencia2(String.valueOf(conceptoInput.getText()));
                referencia.setNumTransaccion(String.valueOf(presenter.getAttempts()));
            }

            referencia.setClaveProducto(selectedProvider.getClaveProducto());
            // Advanced after the number was read, whichever mode built the request.
            presenter.incrementAttempts();

            ArrayList<ReferenciaRequest> referencias = new ArrayList<>();
            referencias.add(referencia);
            request.setReferencia(referencias);

            // Made non-cancelable so it stays up until a presenter callback calls hideProgress.
            progressDialog.setMessage(getString(R.string.tae_fragment_espere));
            progressDialog.setCancelable(false);
            progressDialog.show();

            if (requestMode == MODE_REQUEST) {
                // Only the "cobro-codi" product sends a charge request. Other providers in request
                // mode go to requestSpeiCharge.
                if ((selectedProvider.getClaveProducto()).equals("cobro-codi")) {
                    presenter.requestCharge(request, password);
                } else {
                    presenter.requestSpeiCharge(request, password);
                }
            } else {
                // Reached for MODE_REFUND and also for MODE_GENERATE, since only MODE_REQUEST is
                // tested above.
                presenter.requestRefund(request, password);
            }
        } else {
            showAlert(getString(R.string.error_auth));
        }
    }

    public void showAlert(String message) {
        // The OK button has no listener, so it only closes the alert.
        new MaterialAlertDialogBuilder(getActivity())
                .setTitle(getResources().getString(R.string.alert_atencion))
                .setIcon(R.drawable.img_mtc_circulo_logo)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
                .show();
    }

    /**
     * Reconfigures the shared form for the chosen provider; any exception ends in the generic
     * toast and leaves the form hidden.
     */
    public void bindProveedor(ProveedorCobro proveedor) {
        try {
            if ((proveedor.getClaveProducto()).equals("cobro-codi")) {
                referenciaLayout.setHint(getResources().getString(R.string.cobros_fragment_plhdr_telefono));
                referenciaInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                // The 10-character limit pairs with the exact-length phone check in validarCampos.
                referenciaInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                clabeLayout.setVisibility(View.GONE);
            } else {
                referenciaLayout.setHint(getResources().getString(R.string.cobros_fragment_plhdr_correo));
                referenciaInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                // An empty filter array removes the 10-character limit a previous CoDi selection
                // left on the same field.
                referenciaInput.setFilters(new InputFilter[]{});
                clabeLayout.setVisibility(View.VISIBLE);
            }

            selectedProvider = proveedor;
            // Placeholder text; the cost is replaced just below, and amount and total keep it
            // until the amount field changes.
            costoText.setText(getString(R.string.mtc_toolbar_credito_dummy));
            montoText.setText(getString(R.string.mtc_toolbar_credito_dummy));
            totalText.setText(getString(R.string.mtc_toolbar_credito_dummy));

            montoInput.setErrorEnabled(false);
            referenciaLayout.setErrorEnabled(false);
            conceptoLayout.setErrorEnabled(false);

            // Clearing the fields drops values typed for a previously chosen provider.
            montoEdit.setText("");
            referenciaInput.setText("");
            conceptoInput.setText("");

            costoText.setText(currencyFormat.format(proveedor.getCosto()));

            cobroLayout.setVisibility(View.VISIBLE);
            // The leading space separates the maximum from the label beside it in the layout.
            montoMaxText.setText(String.format(" %s", currencyFormat.format(proveedor.getMaxImporte())));
        } catch (Exception e) {
            Toast.makeText(getContext(),
                    getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    public void loadData() {
        try {
            // Created before the presenter so callbacks arriving from it can already format
            // amounts.
            currencyFormat = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));
            // Uses the context stored in onAttach, which is set before onViewCreated calls this.
            connectivity = new NetworkChecker(context);
            progressDialog = new ProgressDialog(context);

            presenter = new ChargeHandler(this);
            // clabe is read right after this call, so registration is attempted only when it is
            // still empty at that point.
            presenter.showClabe();

            if (this.clabe.isEmpty()) {
                AltaCuentaClabeRequest cuentaRequest = new AltaCuentaClabeRequest();
                // The registration request carries only the chain id from the stored data.
                cuentaRequest.setIdCadena(presenter.getData().getIdCadena());
                presenter.registerClabe(cuentaRequest, "");
            }

            presenter.showAccounts();
        } catch (Exception e) {
            Toast.makeText(getContext(),
                    getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks all three fields before deciding, so every problem shows its own error at once; valid
     * ends true only if none failed.
     */
    public void validarCampos() {
        boolean valid = true;
        float totalPorPagar;

        String monto = String.valueOf(montoEdit.getText());
        String referencia = String.valueOf(referenciaInput.getText());
        String concepto = String.valueOf(conceptoInput.getText());

        try {
            // Earlier errors are cleared first so only the current problems remain.
            montoInput.setErrorEnabled(false);
            referenciaLayout.setErrorEnabled(false);
            conceptoLayout.setErrorEnabled(false);

            if (!monto.isEmpty()) {
                // A non-numeric amount throws here and ends in the error_validar_campos toast, not
                // a field error.
                totalPorPagar = (Float.parseFloat(monto) + selectedProvider.getCosto());

                if (!(totalPorPagar > selectedProvider.getMaxImporte())) {
                    valid = true;
                } else {
                    montoInput.setError(String.format("El monto máximo es: %s", currencyFormat.format(selectedProvider.getMaxImporte())));
                    valid = false;
                }
            } else {
                montoInput.setError(getString(R.string.error_cobros_ingrese_monto));
                valid = false;
            }

            if (!referencia.isEmpty()) {
                // CoDi references must be exactly 10 characters; other providers accept any
                // non-empty reference.
                if (selectedProvider.getClaveProducto().equals("cobro-codi")
                        && (referencia.length() != 10)
                ) {
                    referenciaLayout.setError(getString(R.string.error_cobros_invalido_telefono));
                    valid = false;
                }
            } else {
                referenciaLayout.setError(getString(R.string.error_cobros_ingrese_referencia));
                valid = false;
            }

            if (concepto.isEmpty()) {
                conceptoLayout.setError(getString(R.string.error_cobros_ingrese_concepto));
                valid = false;
            }

            if (valid) {
                // Same login flow as showLoginDialog, but records MODE_REQUEST so onLoginResult
                // sends a charge.
                if (connectivity.isConnected()) {
                    LoginDialogFragment loginDialog = new LoginDialogFragment(getContext());

                    loginDialog.setTargetFragment(this, 1);
                    loginDialog.show(getParentFragmentManager(), "LoginDialog");

                    requestMode = MODE_REQUEST;
                } else {
                    showAlert(getResources().getString(R.string.error_sin_conexion));
                }
            }
        } catch (Exception e) {
            Toast.makeText(getContext(),
                    getString(R.string.error_validar_campos), Toast.LENGTH_SHORT).show();
        }
    }
}
