/*
 * Drives an international recharge as a chain of pickers on one screen: country grid, operator
 * grid, amount grid and then a phone-number form. Each pick hides the current layout, shows the
 * next one and loads the next grid from the chosen item. Pressing recharge validates the number
 * pair and, when online, opens a login dialog. A non-empty token from that dialog builds one
 * ReferenciaRequest and submits it through RechargeManager. The manager calls back showResult,
 * which swaps in a success or error fragment carrying a TransactionData. isEnabled walks the
 * pickers backwards, and requestInProgress prevents a double submission.
 */
package app.recharge.flow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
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
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.login.LoginDialogFragment;
import app.recharge.international.InternationalCountryAdapter;
import app.recharge.international.InternationalOperatorAdapter;
import app.recharge.international.InternationalProductAdapter;
import app.startup.store.LockState;
import app.ticket.NetworkChecker;
import app.ticket.ResultType;
import error.ErrorFragment;
import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.extradata.TransactionData;
import mx.com.calvanex.mtcapp.data.model.restrequest.ReferenciaRequest;
import mx.com.calvanex.mtcapp.data.model.restrequest.RestRequest;
import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Cajero;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.OperadorInternacional;
import mx.com.calvanex.mtcapp.data.model.startup.PaisRecargaInternacional;
import mx.com.calvanex.mtcapp.data.model.startup.ProductoRecargaInternacional;
import success.SuccessFragment;

public class RechargeFragment extends Fragment implements RechargeView, LockState, LoginDialogFragment.LoginListener {

    /**
     * Created in initComponents and set to null in onDetach. Any callback that reaches it after
     * detach would fail.
     */
    private RechargeManager controller;

    private TextInputEditText ri_pais_editText_buscar;
    private LinearLayout ri_layout_selector_pais;
    private LinearLayout ri_layout_selector_operador;
    private LinearLayout ri_layout_selector_monto;
    private LinearLayout ri_editLayOut_cobro;
    private TextView ri_txtView_total;
    private TextInputLayout ri_inputLayout_numero;
    private TextInputLayout ri_inputLayout_conf_numero;
    private TextInputEditText ri_editText_numero;
    private TextInputEditText ri_editText_conf_numero;

    private GridView ri_grid_pais;
    private GridView ri_grid_operador;
    private GridView ri_grid_monto;

    private Button ri_btn_recargar;

    private TextView ri_titulo;

    /**
     * Set in onAttach and cleared in onDetach. getAppContext and onResume restore it from
     * requireContext.
     */
    private Context context;
    private Activity activity;

    /**
     * Uses the es-MX currency format, for the total shown on screen and for the ticket amounts.
     */
    private NumberFormat formatoMoneda;
    /**
     * Shown without the option to cancel when a recharge is sent; hideLoading dismisses it.
     */
    private ProgressDialog progress;
    private NetworkChecker connectionChecker;

    /**
     * The three selections are filled in order by the picker handlers and read later when the
     * request and the ticket are built.
     */
    private PaisRecargaInternacional selectedCountry;
    private OperadorInternacional selectedOperator;
    private ProductoRecargaInternacional selectedProduct;

    /**
     * Taken from the login result and printed on the success ticket.
     */
    private String cashierId;
    /**
     * Blocks a second submission. It is cleared again when a recharge fails, so a failed recharge
     * can be retried; after a success no further recharge is sent.
     */
    private boolean requestInProgress = false;


    /**
     * Does nothing beyond validation; the submission itself starts from the login callback.
     */
    private void onRechargeClick(View view) {

        validateForm();
    }

    /**
     * Replaces the operator grid with the amount grid, records the operator as the title and loads
     * its products.
     */
    private void onOperatorSelected(AdapterView<?> parent, View view, int position, long id) {

        ri_layout_selector_operador.setVisibility(View.GONE);
        ri_layout_selector_monto.setVisibility(View.VISIBLE);

        OperadorInternacional operador = (OperadorInternacional) parent.getItemAtPosition(position);

        this.selectedOperator = operador;

        ri_titulo.setText(operador.getOperador());

        loadAmounts(operador);
    }

    /**
     * Replaces the country grid with the operator grid, records the country as the title and loads
     * its operators.
     */
    private void onCountrySelected(AdapterView<?> parent, View view, int position, long id) {

        ri_layout_selector_pais.setVisibility(View.GONE);
        ri_layout_selector_operador.setVisibility(View.VISIBLE);

        PaisRecargaInternacional countryItem = (PaisRecargaInternacional) parent.getItemAtPosition(position);

        this.selectedCountry = countryItem;

        ri_titulo.setText(countryItem.getPais());

        loadOperators(countryItem);

    }

    /**
     * Shows the payment form; selectProduct sets selectedProduct again and fills in the total and
     * the number prefixes.
     */
    private void onAmountSelected(AdapterView<?> parent, View view, int position, long id) {

        ri_layout_selector_monto.setVisibility(View.GONE);
        ri_editLayOut_cobro.setVisibility(View.VISIBLE);

        ProductoRecargaInternacional productoRecarga = (ProductoRecargaInternacional) parent.getItemAtPosition(position);

        this.selectedProduct = productoRecarga;

        selectProduct(productoRecarga);
    }

    public void loadOperators(PaisRecargaInternacional countryItem) {
        try {

            // The adapter gets the country's operator list and its folder. Any exception while
            // building or attaching it shows a generic toast and leaves the grid's earlier adapter
            // in place.
            InternationalOperatorAdapter internationalOperatorAdapter =
                    new InternationalOperatorAdapter(
                            getAppContext(),
                            countryItem.getOperadores(),
                            countryItem.getFolder()
                    );

            ri_grid_operador.setAdapter(internationalOperatorAdapter);

            // Setting the listener again replaces the previous one, so only one handler is ever
            // attached to the grid.
            ri_grid_operador.setOnItemClickListener((parent, view, position, id) -> {
                onOperatorSelected(parent, view, position, id);
            });

        } catch (Exception ex) {
            Toast.makeText(getContext(),
                    getString(R.string.error_generico),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void loadAmounts(OperadorInternacional operador) {
        try {
            
            // Builds the amount grid from the operator's product list; failures are handled as in
            // loadOperators.
            InternationalProductAdapter internationalProductAdapter =
                    new InternationalProductAdapter(
                            getAppContext(),
                            operador.getProductos());

            ri_grid_monto.setAdapter(internationalProductAdapter);

            ri_grid_monto.setOnItemClickListener( (parent, view, position, id) -> {
                onAmountSelected(parent, view, position, id);
            });


        } catch (Exception ex) {
            Toast.makeText(getContext(),
                    getString(R.string.error_generico),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * isOKNumero starts at 1, and any failed check sets it to 0. An empty number and an empty
     * confirmation both put their error on the confirmation field. A mismatch marks both fields.
     */
    public void validateForm() {
        try {
            String tvNumero = String.valueOf(ri_editText_numero.getText());
            String tvNumeroConfirmado = String.valueOf(ri_editText_conf_numero.getText());
            int isOKNumero = 1;

            if (!tvNumero.isEmpty()) {
                if (!tvNumeroConfirmado.isEmpty()) {

                    // isSameNumber also returns false for input that is not only digits. So two
                    // identical entries such as "55a1" still get the mismatch message, while
                    // "5512345678" against "5512345679" fails on the comparison.
                    if (controller.isSameNumber(tvNumero, tvNumeroConfirmado) == false) {
                        isOKNumero = 0;
                        ri_inputLayout_numero.setError(getString(R.string.tae_fragment_numero_no_coincide));
                        ri_inputLayout_conf_numero.setError(getString(R.string.tae_fragment_numero_no_coincide));
                    }

                } else {
                    isOKNumero = 0;
                    ri_inputLayout_conf_numero.setError(getString(R.string.ri_fragment_numero_confirme));
                }
            } else {
                isOKNumero = 0;
                ri_inputLayout_conf_numero.setError(getString(R.string.ri_fragment_numero_ingrese));
            }

            // The login dialog opens only after every check has passed.
            if (isOKNumero != 0) {

                // Login is offered only when online. Its result returns through onLoginResult,
                // with this fragment as target and request code 1.
                if (connectionChecker.isOnline()) {
                    LoginDialogFragment loginDialog = new LoginDialogFragment(this.getAppContext());
                    loginDialog.setTargetFragment(this, 1);
                    loginDialog.show(this.getParentFragmentManager(), "LoginDialog");
                } else {
                    showErrorDialog(getResources().getString(R.string.error_sin_conexion));
                }
            }
        } catch (Exception ex) {
            Toast.makeText(getContext(), getString(R.string.error_validar_general), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast assumes the host context is an Activity; any other context throws
        // ClassCastException.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recargas_internacionales, container, false);
    }

    /**
     * When onDetach has cleared the fields, they are reloaded from requireContext, which throws
     * IllegalStateException if the fragment is not attached. The value returned is the application
     * context, not the activity.
     */
    @Override
    public Context getAppContext() {
        if (this.context == null || this.activity == null) {
            this.context = this.requireContext();
            this.activity = (Activity) this.requireContext();
        }
            return this.activity.getApplication().getApplicationContext();
    }

    @Override
    public void hideLoading() {
        // The isShowing check makes repeated calls harmless; the data source calls this method
        // from onNext, onError and onComplete.
        if (progress.isShowing()) {
            progress.dismiss();
        }
    }

    @Override
    public void onLoginResult(String token, Cajero userData) {
        // An empty token gives the auth error. requestInProgress turns away a login success while
        // a request is pending or after a successful recharge.
        if (!token.isEmpty()) {
            if (requestInProgress == false ) {
                requestInProgress = true;
                // Stored now so that showResult can put the cashier on the ticket.
                cashierId = userData.getId();
                RestRequest restRequest = new RestRequest();
                ReferenciaRequest referencia = new ReferenciaRequest();
                // A comisionista value of "0" is sent as "false", anything else as "true".
                restRequest.setComisionista((controller.getComisionista().equals("0") ? "false" : "true"));
                // referencia1 holds the number exactly as typed. The lada shown in front of the
                // field is only prefix text, so it goes separately in referencia2, and the
                // operator id goes in referencia3.
                referencia.setImporte(selectedProduct.getCosto());
                referencia.setReferencia1(String.valueOf(ri_editText_numero.getText()));
                referencia.setReferencia2(selectedCountry.getLada());
                referencia.setReferencia3(String.valueOf(selectedOperator.getIdOperadorDTO()));
                referencia.setClaveProducto(selectedProduct.getClaveProducto());
                // The transaction number is the stored count plus one. For example, a count of 7
                // sends "8", and the next line stores 8, which is the value showResult later reads
                // back. Because the count is raised before sending, a failed request still uses up
                // a number.
                referencia.setNumTransaccion(String.valueOf(controller.getAttemptCount() + 1));

                controller.incrementAttemptCount();

                ArrayList<ReferenciaRequest> referenciaList = new ArrayList<>();
                referenciaList.add(referencia);
                restRequest.setReferencia(referenciaList);

                // The dialog appears before the call and cannot be cancelled, so the user cannot
                // leave while the asynchronous result is pending.
                progress.setMessage(getString(R.string.tae_fragment_espere));
                progress.show();
                progress.setCancelable(false);
                // The request is signed and sent on a background thread. The answer arrives later
                // on the main thread through showResult.
                controller.submitRecharge(restRequest, token);
            }
        } else {
            showErrorDialog(getString(R.string.error_auth));
        }
    }

    /**
     * Builds the dialog on the fragment's stored context, not the application context. Any
     * exception, for example when context is null after detach, is ignored, and no dialog is
     * shown.
     */
    public void showErrorDialog(String mensaje) {
        try {
            new MaterialAlertDialogBuilder(context).setTitle(getResources().getString(R.string.alert_atencion))
                    .setIcon(R.drawable.img_mtc_circulo_logo)
                    .setMessage(mensaje)
                    .setPositiveButton(getResources().getString(R.string.dialog_ok), null).show();
        } catch (Exception ex) {

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing these fields drops the references to the activity and the manager once the
        // fragment leaves its host.
        this.context = null;
        this.activity = null;
        this.controller = null;
    }

    @Override
    public void showResult(RestResponse restResponse) {

        FragmentTransaction transaction;

        ResultType resultType;

        Fragment resultFragment;

        // Only the first Detail entry is checked. Success needs a non-null response, exito set to
        // true and response code 0.
        if (restResponse != null && restResponse.getDetail().get(0).getExito() && restResponse.getDetail().get(0).getCodigorespuesta() == 0) {

            Date fecha = new Date();
            DateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyy", new Locale("es", "MX"));
            DateFormat formatoHora = new SimpleDateFormat("HH:mm:ss", new Locale("es", "MX"));

            // After the increment in onLoginResult, this equals the transaction number that was
            // sent.
            int consecutivo = controller.getAttemptCount();

            Datos datos = controller.getUserData();

            // Joins the five store address parts with single spaces.
            String domicilio =
                    datos.getCalleCadena() + " " +
                            datos.getColoniaTienda() + " " +
                            datos.getCiudadTienda() + " " +
                            datos.getEstadoTienda() + " " +
                            datos.getCpTienda();

            // For the first and last amounts, the cost string has any "$" removed and is parsed
            // and formatted in es-MX. For example, "$150" becomes 150.0 and then "$150.00". The
            // middle amount is always a formatted zero.
            TransactionData transactionData = new TransactionData(
                    String.valueOf(ri_editText_numero.getText()),
                    String.valueOf(consecutivo),
                    restResponse.getDetail().get(0).getNumeroAutorizacion(),
                    formatoFecha.format(fecha),
                    datos.getNombreComercial(),
                    formatoHora.format(fecha),
                    restResponse.getDetail().get(0).getMensajeaclaraciones1(),
                    domicilio,
                    datos.getTelefono(),
                    cashierId,
                    selectedProduct.getLabel(),
                    (formatoMoneda.format(Double.parseDouble(String.valueOf(selectedProduct.getCosto()).replace("$", "")))),
                    formatoMoneda.format(Double.parseDouble("0")),
                    formatoMoneda.format(Double.parseDouble(String.valueOf(selectedProduct.getCosto()).replace("$", ""))),
                    restResponse.getDetail().get(0).getMensajeaclaraciones1());

            transactionData.setTicket(true);
            // The flag stays true after a success, so any later login result sends nothing from
            // this fragment.
            requestInProgress = true;
            resultFragment = new SuccessFragment();

            Bundle args = new Bundle();
            args.putParcelable("TransactionData", transactionData);
            resultFragment.setArguments(args);

            transaction = this.getParentFragmentManager().beginTransaction();
            resultType = ResultType.EXITO;
        } else {
            TransactionData transactionData = null;
            // Every non-null response builds the same TransactionData fields, whatever its code: a
            // title with the product label, the response code, the typed number and
            // mensajerespuesta. The -4000 timeout response from the data source has exito false
            // and a non-zero code, so it already meets this first condition.
            if (restResponse != null && (!restResponse.getDetail().get(0).getExito()
                    && (restResponse.getDetail().get(0).getCodigorespuesta() != 0))) {
                transactionData = new TransactionData(
                        "Recarga internacional \n" +
                                selectedProduct.getLabel(),
                        String.valueOf(restResponse.getDetail().get(0).getCodigorespuesta()),
                        String.valueOf(ri_editText_numero.getText()),
                        restResponse.getDetail().get(0).getMensajerespuesta()
                );
            } else if (restResponse != null && (restResponse.getDetail().get(0).getCodigorespuesta() == -4000)) {
                transactionData = new TransactionData(
                        "Recarga internacional \n" +
                                selectedProduct.getLabel(),
                        String.valueOf(restResponse.getDetail().get(0).getCodigorespuesta()),
                        String.valueOf(ri_editText_numero.getText()),
                        restResponse.getDetail().get(0).getMensajerespuesta()
                );
            } else if (restResponse != null) {
                transactionData = new TransactionData(
                        "Recarga internacional \n" +
                                selectedProduct.getLabel(),
                        String.valueOf(restResponse.getDetail().get(0).getCodigorespuesta()),
                        String.valueOf(ri_editText_numero.getText()),
                        restResponse.getDetail().get(0).getMensajerespuesta()
                );
            } else {
                // A null response, which the data source sends for errors that are not timeouts,
                // is reported with code "-1000" and a fixed message.
                transactionData = new TransactionData("Recarga internacional \n" +
                        selectedProduct.getLabel(),"-1000",
                        String.valueOf(ri_editText_numero.getText()),
                        "Error de aplicación"
                );
            }
            // Cleared so that a new login can retry the recharge after a failure.
            requestInProgress = false;
            resultFragment = new ErrorFragment();
            Bundle args = new Bundle();
            args.putParcelable("TransactionData", transactionData);
            resultFragment.setArguments(args);
            transaction = this.getParentFragmentManager().beginTransaction();
            resultType = ResultType.ERROR;
        }
        // The result fragment replaces the shared container, tagged with EXITO or ERROR, and is
        // added to the back stack, so pressing back returns to this screen.
        transaction.replace(R.id.fragment_container, resultFragment, resultType.name())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the context and activity if they were cleared while the fragment was away.
        if (this.context == null || this.activity == null) {
            this.context = this.requireContext();
            this.activity = (Activity) this.requireContext();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ri_pais_editText_buscar = (TextInputEditText) view.findViewById(R.id.ri_pais_editText_buscar);
        ri_layout_selector_pais = (LinearLayout) view.findViewById(R.id.ri_layout_selector_pais);
        ri_layout_selector_operador = (LinearLayout) view.findViewById(R.id.ri_layout_selector_operador);
        ri_layout_selector_monto = (LinearLayout) view.findViewById(R.id.ri_layout_selector_monto);
        ri_editLayOut_cobro = (LinearLayout) view.findViewById(R.id.ri_editLayOut_cobro);
        ri_txtView_total = (TextView) view.findViewById(R.id.ri_txtView_total);
        ri_inputLayout_numero = (TextInputLayout) view.findViewById(R.id.ri_inputLayout_numero);
        ri_inputLayout_conf_numero = (TextInputLayout) view.findViewById(R.id.ri_inputLayout_conf_numero);
        ri_editText_numero = (TextInputEditText) view.findViewById(R.id.ri_editText_numero);
        ri_editText_conf_numero = (TextInputEditText) view.findViewById(R.id.ri_editText_conf_numero);

        ri_grid_pais = (GridView) view.findViewById(R.id.ri_grid_pais);
        ri_grid_operador = (GridView) view.findViewById(R.id.ri_grid_operador);
        ri_grid_monto = (GridView) view.findViewById(R.id.ri_grid_monto);

        ri_btn_recargar = (Button) view.findViewById(R.id.ri_btn_recargar);
        // The button only starts validation; nothing is sent until login succeeds.
        ri_btn_recargar.setOnClickListener((View v) -> onRechargeClick(v));

        ri_titulo = (TextView) view.findViewById(R.id.ri_titulo);

        // This must come after the view lookups, because loadCountries calls showCountries at
        // once, and that uses ri_grid_pais and the search field.
        initComponents();
    }


    public void selectProduct(ProductoRecargaInternacional productoRecarga) {
        try {
            ri_titulo.setText(productoRecarga.getLabel());
            this.selectedProduct = productoRecarga;
            // The cost must be a plain number here. A cost such as "$150" throws
            // NumberFormatException, which is caught and shown as a generic toast, whereas
            // showResult removes the "$" before parsing.
            double precioVenta = Double.parseDouble(productoRecarga.getCosto());
            ri_txtView_total.setText(formatoMoneda.format(precioVenta));

            // Both fields show the country's lada as a prefix, so the user types only the local
            // number.
            ri_inputLayout_numero.setPrefixText(selectedCountry.getLada());
            ri_inputLayout_conf_numero.setPrefixText(selectedCountry.getLada());

            // Clearing both fields stops a number entered for an earlier product from being
            // reused.
            ri_editText_numero.setText("");
            ri_editText_conf_numero.setText("");

        } catch (Exception ex) {
            Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    public void initComponents() {
        try {
            // Order matters: the formatter, checker and progress dialog must exist before the
            // controller, because the controller's loadCountries calls back into this fragment
            // straight away.
            formatoMoneda = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));

            connectionChecker = new NetworkChecker(context);
            progress = new ProgressDialog(this.context);

            // A new manager creates its own RemoteRechargeDataSource, which needs getAppContext to
            // work at this point.
            controller = new RechargeManager(this);

            controller.loadCountries();
        } catch (Exception ex) {
            Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    // Steps back one selection screen; returns true when there is no earlier step to go back to.
    @Override
    public boolean isEnabled() {

        TextView title = this.ri_titulo;
        String titleLabel = "";

        // The checks start at the last step and move back. Each branch shows the previous picker
        // and sets that picker's title from the stored selection.
        if (ri_editLayOut_cobro.getVisibility() == View.VISIBLE) {
            ri_editLayOut_cobro.setVisibility(View.GONE);
            ri_layout_selector_monto.setVisibility(View.VISIBLE);
            titleLabel = selectedOperator.getOperador();
        } else if (ri_layout_selector_monto.getVisibility() == View.VISIBLE) {
            ri_layout_selector_monto.setVisibility(View.GONE);
            ri_layout_selector_operador.setVisibility(View.VISIBLE);
            titleLabel = selectedCountry.getPais();
        } else if (ri_layout_selector_operador.getVisibility() == View.VISIBLE) {
            ri_layout_selector_operador.setVisibility(View.GONE);
            ri_layout_selector_pais.setVisibility(View.VISIBLE);
            titleLabel = this.getString(R.string.ri_fragment_titulo);
        } else {
            // Already on the country grid, so nothing is changed and the caller may handle back
            // itself.
            return true;
        }

        title.setText(titleLabel);

        return false;
    }

    @Override
    public void showCountries(List countries) {
         try {
            // The raw list comes from the startup data. It is empty when that data holds no
            // international recharge section.
            InternationalCountryAdapter internationalCountryAdapter =
                    new InternationalCountryAdapter(getAppContext(), countries );

            ri_grid_pais.setAdapter(internationalCountryAdapter);

            ri_pais_editText_buscar.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke filters the country adapter by the current search text.
                    internationalCountryAdapter.getFilter().filter(s);
                    internationalCountryAdapter.notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Picking a country starts the chain of steps toward the payment form.
            ri_grid_pais.setOnItemClickListener((parent, view, position, id) -> {
                onCountrySelected(parent, view, position, id);
            });

        } catch (Exception ex) {
            Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }

    }
}
