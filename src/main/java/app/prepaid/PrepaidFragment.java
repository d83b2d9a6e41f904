/*
 * Runs a prepaid purchase screen that shows one of three stages at a time: a provider grid, a
 * product grid for the chosen provider, and a reference entry form for the chosen product. The
 * presenter loads startup data and hands providers back through onProvidersLoaded. Picking a
 * product sets the reference mask, length filter and totals. The reload button validates the
 * reference, builds the request and opens a login dialog, and onLoginResult sends that request.
 * onPaymentResponse then swaps this fragment for a success or error screen. Favorites dialogs and
 * a text watcher keep the favorite state and the star tint in step with the typed reference.
 */
package app.prepaid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import adapters.ProductAdapter;
import app.adapters.ProviderAdapter;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.favorites.FavoriteItem;
import app.favorites.FavoritesDialog;
import app.favorites.NewFavoriteDialog;
import app.login.LoginDialogFragment;
import app.startup.store.LockState;
import success.SuccessFragment;
import app.ticket.NetworkChecker;
import app.ticket.ResultType;
import error.ErrorFragment;

import java.math.BigDecimal;
import java.text.DateFormat;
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
import mx.com.calvanex.mtcapp.data.model.startup.Cajero;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.Prepago;
import mx.com.calvanex.mtcapp.data.model.startup.Proveedor;

/**
 * Serves as the view the presenter calls back and as the listener for the login and favorites
 * dialogs, which reach it because each dialog is opened with this fragment as its target.
 */
public class PrepaidFragment extends Fragment implements PrepaidView, LockState, LoginDialogFragment.LoginListener, NewFavoriteDialog.NewFavoriteListener, FavoritesDialog.FavoritesListener {

    /**
     * Set in onAttach and cleared in onDetach; getAppContext, setFavoriteIconTint and showError
     * all depend on these two fields.
     */
    private Context context;
    private Activity activity;
    private LinearLayout providersLayout, referenceLayout, productsLayout;
    private GridView providersGrid, productsGrid;
    private TextView titleView, totalView, costView;
    private TextInputLayout referenceInputLayout, confirmInputLayout;
    private TextInputEditText referenceEdit, confirmEdit;
    private MaterialButton changeButton, reloadButton, helpButton;


    /**
     * Filters the reference field had when the view was created. selectPrepago always builds from
     * this array, so a length limit from an earlier product never stacks onto a new one.
     */
    private InputFilter[] defaultFilters;
    private Prepago selectedPrepago;
    /**
     * Mask of the selected product. When it is non-empty, the regex check replaces
     * presenter.isInvalidReference in the add-favorite handler and the text watcher, and is added
     * to the other checks in validateReference.
     */
    private String referenceRegex = "";
    private boolean hasReferenceRegex = false;
    /**
     * Guards onLoginResult so a request is sent at most once until a failed payment clears the
     * flag.
     */
    private boolean transactionStarted = false;
    /**
     * Label of the cashier returned by the login dialog; it is copied into the success ticket.
     */
    private String cashierCode;
    private PrepaidPresenter presenter;
    private ProgressDialog progressDialog;
    private NetworkChecker connectivityChecker;
    private NumberFormat currencyFormat;
    /**
     * Built by sendReferenceRequest just before the login dialog opens and sent by onLoginResult,
     * so the request always comes from the last successful reload click.
     */
    private RestRequest restRequest;
    /**
     * Provider label kept so isEnabled can restore the title when stepping back from the reference
     * form to the product grid.
     */
    private String providerName = "";
    /**
     * Set true when a favorite fills the reference field and false when saving or choosing a
     * favorite fails.
     */
    private Boolean favoriteSelected = false;
    /**
     * True only while the typed reference matches a stored favorite for the current product, as
     * last worked out by the text watcher or onFavoriteSaved.
     */
    private boolean favoriteExists = false;

    /**
     * Runs after onViewCreated, so the grids and fields already exist when initialize asks the
     * presenter for startup data.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialize();
    }

    /**
     * The presenter must exist before loadStartupData is called. Any exception here only shows a
     * generic toast, so later handlers can run without a presenter.
     */
    private void initialize() {
        try {
            connectivityChecker = new NetworkChecker(context);
            presenter = new PrepaidPresenterImpl(this);
            progressDialog = new ProgressDialog(context);
            // The provider grid gets its adapter only when the presenter reports providers back
            // through onProvidersLoaded.
            presenter.loadStartupData();
        } catch (Exception e) {
            Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handler for the change button. Unlike isEnabled, it jumps straight to the provider list from
     * any stage and clears both field errors.
     */
    private void showProviders(View view) {
        referenceInputLayout.setError("");
        confirmInputLayout.setError("");
        productsLayout.setVisibility(View.GONE);
        referenceLayout.setVisibility(View.GONE);
        providersLayout.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.servicios_fragment_titulo));
    }

    /**
     * Validation runs first and connectivity second. The request is built before the login dialog
     * opens, so onLoginResult finds restRequest ready.
     */
    private void onReloadClick(View view) {
        if (validateReference()) {
            if (connectivityChecker.isConnected()) {
                sendReferenceRequest();
                // The dialog reports back through onLoginResult, because this fragment is set as
                // its target with request code 1.
                LoginDialogFragment dialog = new LoginDialogFragment(getAppContext());
                dialog.setTargetFragment(this, 1);
                dialog.show(Objects.requireNonNull(getParentFragmentManager()), "LoginDialog");
            } else {
                showError(getResources().getString(R.string.error_sin_conexion));
            }
        }
    }

    private void onFavoritesClick(View view) {
        openFavoritesDialog();
    }

    /**
     * Uses the same reference check as the text watcher, so the star only opens the add dialog for
     * a reference the watcher would also accept.
     */
    private void onAddFavoriteClick(View view) {
        boolean result = hasReferenceRegex
                ? presenter.matchesReferenceRegex(String.valueOf(referenceEdit.getText()), referenceRegex)
                : !presenter.isInvalidReference(String.valueOf(referenceEdit.getText()));
        if (result) {
            showNewFavoriteDialog();
        } else {
            showError(getString(R.string.error_frecuentes_ref_invalida));
        }
    }

    /**
     * Opens the help page named by the selected product's image value. With no product chosen,
     * only a generic toast appears.
     */
    private void onHelpClick(View view) {
        if (selectedPrepago != null) {
            openHelpUrl(selectedPrepago.getImagen());
        } else {
            Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A new ProductAdapter replaces any earlier product list each time, and the provider label is
     * stored for back navigation.
     */
    private void onProviderSelected(AdapterView parent, View view, int position, long id) {
        providersLayout.setVisibility(View.GONE);
        Proveedor proveedor = (Proveedor) parent.getItemAtPosition(position);
        titleView.setText(proveedor.getLabel());
        providerName = proveedor.getLabel();
        List<Prepago> productList = proveedor.getPrepago();
        ProductAdapter adapter = new ProductAdapter(getAppContext(), productList);
        productsGrid.setAdapter(adapter);
        providersLayout.setVisibility(View.GONE);
        productsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the reference form before selectPrepago fills it, so the title and totals are set on
     * the visible stage.
     */
    private void onProductSelected(AdapterView parent, View view, int position, long id) {
        referenceLayout.setVisibility(View.VISIBLE);
        productsLayout.setVisibility(View.GONE);
        selectPrepago((Prepago) parent.getItemAtPosition(position));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_prepago, viewGroup, false);
    }

    /**
     * The amount is the total label's text with every $ character removed, so a label reading
     * $105.0 sends 105.0. Any other characters from the precio prefix stay in the amount.
     */
    private void sendReferenceRequest() {
        restRequest = new RestRequest();
        // A comisionista value of "0" sends "false" and any other value sends "true". A null value
        // throws here.
        restRequest.setComisionista(!presenter.getComisionista().equals("0") ? "true" : "false");

        ReferenciaRequest referencia = new ReferenciaRequest();
        referencia.setClaveProducto(selectedPrepago.getClaveProducto());
        referencia.setImporte(totalView.getText().toString().replace("$", ""));
        referencia.setReferencia1(Objects.requireNonNull(referenceEdit.getText()).toString());
        // Only the first reference is sent; the second and third are always empty.
        referencia.setReferencia2("");
        referencia.setReferencia3("");
        // The number sent is one above the stored last number, and the counter is then advanced.
        // The success path later reads getLastTransactionNumber for the ticket.
        referencia.setNumTransaccion(String.valueOf(presenter.getLastTransactionNumber() + 1));

        presenter.incrementTransactionNumber();

        ArrayList<ReferenciaRequest> referencias = new ArrayList<>();
        referencias.add(referencia);
        restRequest.setReferencia(referencias);
    }

    public void showNewFavoriteDialog() {
        // favoriteExists is kept by the text watcher and by onFavoriteSaved. While it is true,
        // the add dialog is never opened.
        if (!favoriteExists) {
            // Passes the typed reference and the selected product key, or an empty key when no
            // product is chosen.
            NewFavoriteDialog dialog = new NewFavoriteDialog(getAppContext(), 3,
                    String.valueOf(referenceEdit.getText()), (selectedPrepago != null ? selectedPrepago.getClaveProducto() : ""));
            dialog.setTargetFragment(this, 1);
            dialog.show(getParentFragmentManager(), "FrecuentesNuevoDialog");
        } else {
            showError(getString(R.string.error_frecuentes_ref_existe));
        }
    }

    // Steps back one level in the screen; returns true when already at the provider list.
    @Override
    public boolean isEnabled() {
        // Only one stage is unwound per call: the product grid goes back to providers with the
        // generic title, and the reference form goes back to products with the provider label.
        if (productsLayout.getVisibility() == View.VISIBLE) {
            productsLayout.setVisibility(View.GONE);
            providersLayout.setVisibility(View.VISIBLE);
            titleView.setText(getString(R.string.servicios_fragment_titulo));
        } else if (referenceLayout.getVisibility() == View.VISIBLE) {
            referenceLayout.setVisibility(View.GONE);
            productsLayout.setVisibility(View.VISIBLE);
            titleView.setText(providerName);
        } else {
            return true;
        }
        return false;
    }

    /**
     * A return code of 0 means the favorite was saved. The reference is copied into the field only
     * when the field is empty, so a typed value is never overwritten. setText fires the text
     * watcher, which works out favoriteExists again before favoriteSelected is set.
     */
    @Override
    public void onFavoriteSaved(String reference, Integer returnCode) {
        if (returnCode == 0) {
            favoriteExists = true;
            setFavoriteIconTint(true);
            if (String.valueOf(referenceEdit.getText()).isEmpty()) {
                referenceEdit.setText(reference);
                favoriteSelected = true;
            }
        } else {
            favoriteExists = false;
            favoriteSelected = false;
            setFavoriteIconTint(false);
            showError(getString(R.string.error_frecuentes_no_aregar_referencia));
        }
    }

    /**
     * setText triggers the text watcher, which sets favoriteExists and the tint again from
     * presenter.findFavorite. A null favorite counts as a failure and shows an error, and any
     * exception is silently ignored.
     */
    @Override
    public void onFavoriteSelected(FavoriteItem favorite) {
        try {
            if (favorite != null) {
                setFavoriteIconTint(true);
                referenceEdit.setText(favorite.getReference());
                favoriteSelected = true;
            } else {
                favoriteSelected = false;
                setFavoriteIconTint(false);
                showError(getString(R.string.error_frecuentes_no_aregar_referencia));
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * Clears the field only when it holds exactly the deleted reference. Clearing fires the text
     * watcher, which then resets favoriteExists.
     */
    @Override
    public void onFavoriteDeleted(FavoriteItem favorite) {
        try {
            if (favorite != null) {
                if (!String.valueOf(referenceEdit.getText()).isEmpty()) {
                    if (String.valueOf(referenceEdit.getText()).compareTo(favorite.getReference()) == 0) {
                        setFavoriteIconTint(false);
                        referenceEdit.setText("");
                    }
                }
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * Lists favorites for the selected product key, or for an empty key when no product is chosen.
     * The choice returns through onFavoriteSelected or onFavoriteDeleted.
     */
    public void openFavoritesDialog() {
        FavoritesDialog dialog = new FavoritesDialog(getAppContext(), 3,
                (selectedPrepago != null ? selectedPrepago.getClaveProducto() : ""));
        dialog.setTargetFragment(this, 1);
        dialog.show(getParentFragmentManager(), "FrecuentesDialog");
    }

    /**
     * Yellow marks a reference saved as a favorite; the default tint marks any other reference.
     */
    public void setFavoriteIconTint(boolean setYellow) {
        if (setYellow) {
            referenceInputLayout.setStartIconTintList(ContextCompat.getColorStateList(context, R.color.favorite_yellow_color));
        } else {
            referenceInputLayout.setStartIconTintList(ContextCompat.getColorStateList(context, R.color.default_tint_input));
        }
    }

    /**
     * selectedPrepago is assigned first, so it stays set even when a later step throws. A null
     * mask or a cost or commission that is not a number reaches the outer catch: a toast appears,
     * and the fields and filters keep their old values.
     */
    public void selectPrepago(Prepago prepago) {
        try {
            selectedPrepago = prepago;
            referenceRegex = prepago.getMascara();
            hasReferenceRegex = !referenceRegex.equals("");
            titleView.setText(prepago.getLabel());
            // The total is costo plus comision added as decimals and appended after the precio
            // prefix. For example, "100" and "5" show 105.0. sendReferenceRequest reads the amount
            // back from this text.
            totalView.setText(Objects.requireNonNull(getContext()).getString(R.string.prepago_fragment_precio) +
                    BigDecimal.valueOf(Double.parseDouble(prepago.getCosto())).add(BigDecimal.valueOf(Double.parseDouble(prepago.getComision()))).doubleValue());
            costView.setText(Objects.requireNonNull(getContext()).getString(R.string.prepago_fragment_precio) + prepago.getComision());
            // Clearing both fields also fires the text watcher, which resets the favorite tint for
            // the new product.
            referenceEdit.setText("");
            confirmEdit.setText("");
            // For example, a longitud of "10" adds LengthFilter(10) to the default filters. "0", a
            // negative number or a value that is not a number leave only the defaults.
            if (!prepago.getLongitud().isEmpty()) {
                try {
                    int lengthFilterValue = Integer.parseInt(prepago.getLongitud());
                    if (lengthFilterValue > 0) {
                        InputFilter[] newFilters = new InputFilter[defaultFilters.length + 1];
                        System.arraycopy(defaultFilters, 0, newFilters, 0, defaultFilters.length);
                        newFilters[defaultFilters.length] = new InputFilter.LengthFilter(lengthFilterValue);
                        referenceEdit.setFilters(newFilters);
                    } else {
                        referenceEdit.setFilters(defaultFilters);
                    }
                } catch (Exception e) {
                    referenceEdit.setFilters(defaultFilters);
                }
            } else {
                referenceEdit.setFilters(defaultFilters);
            }
        } catch (Exception e) {
            Toast.makeText(context, getString(R.string.error_prod_seleccionado), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the first detail entry decides the outcome. Exito true with code 0 builds a ticket and
     * shows SuccessFragment. Exito true with code 5 fails the first three tests and reaches the
     * fourth branch, an error screen. A null response shows an error with code -1000 and a fixed
     * message.
     */
    @Override
    public void onPaymentResponse(RestResponse response) {
        Fragment fragment;
        FragmentTransaction transaction;
        ResultType resultType;
        if ((response != null) && (response.getDetail().get(0).getExito()
                && (response.getDetail().get(0).getCodigorespuesta() == 0))) {
            Date date = new Date();
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyy", new Locale("es", "MX"));
            DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", new Locale("es", "MX"));
            int idTransaccion = presenter.getLastTransactionNumber();
            Datos storeData = presenter.getStoreData();

            // Joins five store fields with single spaces. Java string joining turns a null field
            // into the text "null".
            String direccion = "" + storeData.getCalleCadena();
            direccion += " ";
            direccion += storeData.getNoExtTienda();
            direccion += " ";
            direccion += storeData.getNoIntTienda();
            direccion += " ";
            direccion += storeData.getColoniaTienda();
            direccion += " ";
            direccion += storeData.getEstadoTienda();

            // Costs are shown in Mexican peso currency format. The product cost has $ removed
            // before parsing, and an empty commission is treated as 0.
            TransactionData transactionData = new TransactionData(
                    String.valueOf(referenceEdit.getText()),
                    String.valueOf(idTransaccion),
                    response.getDetail().get(0).getNumeroAutorizacion(),
                    dateFormat.format(date),
                    storeData.getNombreTienda(),
                    timeFormat.format(date),
                    response.getDetail().get(0).getMensajeaclaraciones1(),
                    direccion,
                    storeData.getRfc(),
                    cashierCode,
                    selectedPrepago.getLabel(),
                    currencyFormat.format(Double.parseDouble(String.valueOf(selectedPrepago.getCosto()).replace("$", ""))),
                    currencyFormat.format(Double.parseDouble(selectedPrepago.getComision().isEmpty() ? "0" : selectedPrepago.getComision())),
                    currencyFormat.format(Double.parseDouble(String.valueOf(response.getDetail().get(0).getMonto()))),
                    response.getDetail().get(0).getMensajeaclaraciones1()
            );

            transactionData.setTicket(true);
            transactionStarted = true;
            fragment = new SuccessFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("TransactionData", transactionData);
            fragment.setArguments(bundle);
            transaction = Objects.requireNonNull(getParentFragmentManager()).beginTransaction();
            resultType = ResultType.EXITO;

        } else if ((response != null) && ((!response.getDetail().get(0).getExito()) && (response.getDetail().get(0).getCodigorespuesta() != 0))) {
            TransactionData transactionData = new TransactionData(
                    "Pago de servicio \n" + selectedPrepago.getLabel(),
                    String.valueOf(response.getDetail().get(0).getCodigorespuesta()),
                    String.valueOf(referenceEdit.getText()),
                    response.getDetail().get(0).getMensajerespuesta()
            );
            fragment = new ErrorFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("TransactionData", transactionData);
            fragment.setArguments(bundle);
            transaction = Objects.requireNonNull(getParentFragmentManager()).beginTransaction();
            resultType = ResultType.ERROR;

        } else if ((response != null) && (response.getDetail().get(0).getCodigorespuesta() == -4000)) {

            TransactionData transactionData = new TransactionData(
                    "Pago de servicio \n" + selectedPrepago.getLabel(),
                    String.valueOf(response.getDetail().get(0).getCodigorespuesta()),
                    String.valueOf(referenceEdit.getText()),
                    response.getDetail().get(0).getMensajerespuesta()
            );
            fragment = new ErrorFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("TransactionData", transactionData);
            fragment.setArguments(bundle);
            transaction = Objects.requireNonNull(getParentFragmentManager()).beginTransaction();
            resultType = ResultType.ERROR;

        } else if (response != null) {
            TransactionData transactionData = new TransactionData(
                    "Pago de servicio \n" + selectedPrepago.getLabel(),
                    String.valueOf(response.getDetail().get(0).getCodigorespuesta()),
                    String.valueOf(referenceEdit.getText()),
                    response.getDetail().get(0).getMensajerespuesta()
            );
            fragment = new ErrorFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("TransactionData", transactionData);
            fragment.setArguments(bundle);
            transaction = Objects.requireNonNull(getParentFragmentManager()).beginTransaction();
            resultType = ResultType.ERROR;

        } else {
            TransactionData transactionData = new TransactionData(
                    "Pago de servicio \n" + selectedPrepago.getLabel(),
                    "-1000",
                    String.valueOf(referenceEdit.getText()),
                    "Error de aplicación"
            );
            fragment = new ErrorFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("TransactionData", transactionData);
            fragment.setArguments(bundle);
            transaction = Objects.requireNonNull(getParentFragmentManager()).beginTransaction();
            resultType = ResultType.ERROR;

        }
        // Any error result clears the flag, so a new login can send the payment again. Only a
        // success keeps further login results from sending.
        transactionStarted = resultType == ResultType.EXITO;
        // The result screen replaces the container and is added to the back stack, tagged with the
        // result type's name.
        transaction.replace(R.id.fragment_container, fragment, resultType.name()).addToBackStack(null).commit();
    }

    /**
     * Builds a custom tab coloured with the primary colour and opens the fixed help address
     * followed by the image value. Any failure, such as no app able to show it, becomes a generic
     * toast.
     */
    public void openHelpUrl(String imagen) {
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(requireContext().getResources().getColor(R.color.colorPrimary));
            CustomTabsIntent customTabsIntent = builder.build();
            builder.setShowTitle(true);
            customTabsIntent.launchUrl(requireContext(), Uri.parse("https://cdn.prepaid-help.example/plataforma/ayuda/prepago/" + imagen));
        } catch (Exception e) {
            Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must be an Activity, or this cast throws. context and activity are cleared in
        // onDetach and refilled from getContext() in onResume when still null.
        activity = (Activity) context;
    }

    /**
     * All checks run without stopping early, so both fields can show errors at once. When the mask
     * check and the empty-reference check both fail, the second message replaces the first on the
     * reference field.
     */
    public boolean validateReference() {
        referenceInputLayout.setError("");
        confirmInputLayout.setError("");
        boolean valid = true;
        if (hasReferenceRegex) {
            if (!presenter.matchesReferenceRegex(String.valueOf(referenceEdit.getText()), referenceRegex)) {
                referenceInputLayout.setError(getString(R.string.servicios_fragment_no_referencia_regex));
                valid = false;
            }
        }
        if (presenter.isInvalidReference(Objects.requireNonNull(referenceEdit.getText()).toString())) {
            referenceInputLayout.setError("Insertar referencia");
            valid = false;
        }

        // The confirmation field must match the reference as the presenter compares them, and only
        // the confirmation field shows this error.
        if (!presenter.referencesMatch(referenceEdit.getText().toString(), Objects.requireNonNull(confirmEdit.getText()).toString())) {
            confirmInputLayout.setError("Las referencias no son iguales");
            valid = false;
        }

        return valid;
    }



    /**
     * Finds every view and wires the handlers. defaultFilters is read before any product changes
     * the filters, and the reference and product stages are hidden so only the provider grid shows
     * at first. Any exception shows a generic toast.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            currencyFormat = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));
            providersLayout = (LinearLayout) view.findViewById(R.id.prepago_layout);
            referenceLayout = (LinearLayout) view.findViewById(R.id.prepago_layout_ref);
            productsLayout = (LinearLayout) view.findViewById(R.id.prepago_layout_productos);
            referenceInputLayout = (TextInputLayout) view.findViewById(R.id.prepago_inputLayout_ref);
            confirmInputLayout = (TextInputLayout) view.findViewById(R.id.prepago_inputLayout_refConf);
            titleView = (TextView) view.findViewById(R.id.prepago_titulo);
            totalView = (TextView) view.findViewById(R.id.txtTotal);
            costView = (TextView) view.findViewById(R.id.txtCostoServ);
            referenceEdit = (TextInputEditText) view.findViewById(R.id.prepago_textInput_ref);
            confirmEdit = (TextInputEditText) view.findViewById(R.id.prepago_textInput_refConf);
            changeButton = (MaterialButton) view.findViewById(R.id.prepago_btn_cambiar);
            helpButton = (MaterialButton) view.findViewById(R.id.prepago_btn_ayuda);
            defaultFilters = referenceEdit.getFilters();
            providersGrid = (GridView) view.findViewById(R.id.prepago_proveedor_gridView);
            productsGrid = (GridView) view.findViewById(R.id.prepago_producto_gridView);
            reloadButton = (MaterialButton) view.findViewById(R.id.prepago_btn_recargar);
            changeButton.setOnClickListener(this::showProviders);
            reloadButton.setOnClickListener(this::onReloadClick);
            referenceLayout.setVisibility(View.GONE);
            productsLayout.setVisibility(View.GONE);

            // The end icon lists saved favorites and the start icon adds the current reference as
            // a favorite.
            referenceInputLayout.setEndIconOnClickListener(this::onFavoritesClick);
            referenceInputLayout.setStartIconOnClickListener(this::onAddFavoriteClick);

            // Runs after every edit, including those made by setText. favoriteExists becomes true
            // only when the reference passes the check and presenter.findFavorite returns an entry
            // whose reference is exactly equal. For example, a saved "123" turns the star yellow,
            // and typing "1234" looks it up again and clears the tint.
            referenceEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    boolean result = hasReferenceRegex
                            ? presenter.matchesReferenceRegex(String.valueOf(referenceEdit.getText()), referenceRegex)
                            : !presenter.isInvalidReference(String.valueOf(referenceEdit.getText()));
                    if (result) {
                        FavoriteItem favoriteItem = presenter.findFavorite(String.valueOf(referenceEdit.getText()),
                                3, (selectedPrepago != null ? selectedPrepago.getClaveProducto() : ""));
                        if (favoriteItem != null) {
                            if (favoriteItem.getReference().compareTo(String.valueOf(referenceEdit.getText())) == 0) {
                                favoriteExists = true;
                                setFavoriteIconTint(true);
                            } else {
                                favoriteExists = false;
                                setFavoriteIconTint(false);
                            }
                        } else {
                            favoriteExists = false;
                            setFavoriteIconTint(false);
                        }
                    } else {
                        favoriteExists = false;
                        setFavoriteIconTint(false);
                    }
                }
            });

            helpButton.setOnClickListener(this::onHelpClick);
        } catch (Exception e) {
            Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills context and activity again when they were cleared, which getAppContext and showError
     * need.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (context == null) {
            context = getContext();
            activity = (Activity) getContext();
        }
    }

    /**
     * Drops both references so the fragment holds no host after detaching.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
        this.activity = null;
    }

    @Override
    public Context getAppContext() {
        // Throws while activity is null, which is the case after onDetach until onResume refills it.
        return activity.getApplication().getApplicationContext();
    }

    /**
     * Both grids get their click listeners here, so product clicks only work once providers have
     * loaded. The list is passed untyped straight to ProviderAdapter.
     */
    @Override
    public void onProvidersLoaded(List list) {
        try {
            ProviderAdapter adapter = new ProviderAdapter(getAppContext(), list);
            providersGrid.setAdapter(adapter);
            providersGrid.setOnItemClickListener((parent, view, position, id) -> {
                onProviderSelected(parent, view, position, id);
            });
            productsGrid.setOnItemClickListener((parent, view, position, id) -> {
                onProductSelected(parent, view, position, id);
            });
        } catch (Exception e) {
            Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * progressDialog is created in initialize and shown by onLoginResult before the deposit is
     * sent.
     */
    @Override
    public void dismissProgress() {
        progressDialog.dismiss();
    }

    /**
     * An empty authorization number shows an error. A null one throws, and the exception message
     * appears in a toast. The cashier label is saved for the ticket before the request is sent.
     */
    @Override
    public void onLoginResult(String authorizationNumber, Cajero selectedCashier) {
        try {
            if (!authorizationNumber.isEmpty()) {
                // transactionStarted allows one successful deposit per instance. onPaymentResponse
                // sets it back to false when the payment fails, so only after a successful send
                // do later calls with a valid authorization number do nothing.
                if (!transactionStarted) {
                    transactionStarted = true;
                    cashierCode = selectedCashier.getLabel();
                    progressDialog.setMessage(getResources().getString(R.string.depositos_fragment_deposito));
                    progressDialog.show();
                    // Sends the restRequest built by the last reload click. The outcome comes back
                    // through onPaymentResponse.
                    presenter.sendDeposit(restRequest, authorizationNumber);
                }
            } else {
                showError(getString(R.string.error_auth));
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showError(String message) {
        // Any failure while building the dialog, including a null context after onDetach, is swallowed
        // and no message is shown.
        try {
            new MaterialAlertDialogBuilder(Objects.requireNonNull(context))
                    .setTitle(getResources().getString(R.string.alert_atencion))
                    .setIcon(R.drawable.img_mtc_circulo_logo)
                    .setMessage(message)
                    .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
                    .show();
        } catch (Exception e) {
            // Ignored
        }
    }
}
