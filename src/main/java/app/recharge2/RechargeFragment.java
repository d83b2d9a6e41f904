/*
 * Drives an airtime recharge screen with three panels: a provider grid, a cost grid for the chosen
 * provider, and a charge panel where the phone number is typed twice. Choosing a provider fills
 * the cost grid, and choosing a cost shows its amount and clears the number fields. The recharge
 * button validates the number through the presenter and, when online, opens a login dialog;
 * onLoginResult then builds the request, advances the presenter's transaction count and sends it.
 * The outcome arrives through showResponse, which swaps this fragment for a success or error
 * fragment. The favorite dialogs return numbers through listener callbacks, and the flags
 * referenceExists and requesting track whether the number is saved and whether a sale is in
 * flight.
 */
package app.recharge2;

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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.adapters.ProviderAdapter;
import app.adapters.RechargeAdapter;
import error.ErrorFragment;
import app.favorites.FavoriteItem;
import app.favorites.FavoritesDialog;
import app.favorites.NewFavoriteDialog;
import app.login.LoginDialogFragment;
import app.startup.store.LockState;
import success.SuccessFragment;
import app.ticket.NetworkChecker;
import app.ticket.ResultType;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.extradata.TransactionData;
import mx.com.calvanex.mtcapp.data.model.restrequest.ReferenciaRequest;
import mx.com.calvanex.mtcapp.data.model.restrequest.RestRequest;
import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Cajero;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.Proveedor;
import mx.com.calvanex.mtcapp.data.model.startup.Recarga;

/**
 * Each dialog opened here is given this fragment through setTargetFragment(this, 1), which is how
 * the login and favorites listener callbacks below reach it.
 */
public class RechargeFragment extends androidx.fragment.app.Fragment implements
        RechargeView,
        LockState,
        LoginDialogFragment.LoginListener,
        NewFavoriteDialog.NewFavoriteListener,
        FavoritesDialog.FavoritesListener {

    /**
     * Set in onAttach, cleared in onDetach and restored in onResume; getAppContext reads it.
     */
    private Activity activity;
    /**
     * Used by setNumberIconHighlight, showError and the adapters, so these need the fragment to be
     * attached.
     */
    private Context context;
    private NetworkChecker connectivity;
    private ProgressDialog progressDialog;
    /**
     * Created only in setupDependencies, called from onActivityCreated; the TextWatcher,
     * validation and favorite lookups all call it, so none of them can run before that point.
     */
    private CommandChannel presenter;
    private TextView titleText, totalText, offerText;
    private LinearLayout providerLayout, costLayout, chargeLayout;
    private GridView companiesGrid, costsGrid;
    private TextInputLayout numberLayout, confirmLayout;
    private TextInputEditText numberEdit, confirmEdit;
    private Button backButton, rechargeButton;
    /**
     * Taken from the Cajero in onLoginResult and copied into the receipt data built in
     * showResponse.
     */
    private String cashierId;
    /**
     * The Recarga picked in the cost grid; onLoginResult sends its cost and product key, and
     * showResponse reads its label and cost.
     */
    private Recarga recharge;
    private NumberFormat currencyFormat;
    /**
     * Kept so that isEnabled can put the provider's label back in the title when stepping back
     * from the charge panel.
     */
    private Proveedor provider;
    /**
     * referenceExists is true when the typed number equals a saved favorite and blocks
     * NewFavoriteDialog; requesting is set before a sale is sent, blocks a second send, and is
     * cleared only by an error result.
     */
    private boolean referenceExists = false,
            requesting = false;

    /**
     * Builds the es-MX currency formatter, the network checker, the progress dialog and the
     * presenter, then starts the presenter; if any step throws, only a generic toast appears and
     * the later fields stay null.
     */
    private void setupDependencies(){
        try {
            currencyFormat = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));
            connectivity = new NetworkChecker(context);
            progressDialog = new ProgressDialog(context);
            presenter = new CommandChannel(this);
            presenter.start();
        }
        catch (Exception e){
            Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tae, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText = view.findViewById(R.id.tae_titulo);
        providerLayout = view.findViewById(R.id.servicios_layout_proovedor);
        costLayout = view.findViewById(R.id.servicios_layout_costo);
        chargeLayout = view.findViewById(R.id.servicios_layout_cobro);
        companiesGrid = view.findViewById(R.id.tae_grid_companias);
        costsGrid = view.findViewById(R.id.tae_grid_costos);
        totalText = view.findViewById(R.id.tae_txtView_total);
        offerText = view.findViewById(R.id.tae_txtView_oferta);
        numberLayout = view.findViewById(R.id.tae_inputLayout_numero);
        confirmLayout = view.findViewById(R.id.tae_inputLayout_conf_numero);
        numberEdit = view.findViewById(R.id.tae_editText_numero);
        confirmEdit = view.findViewById(R.id.tae_editText_conf_numero);
        backButton = view.findViewById(R.id.tae_btn_volver);
        rechargeButton = view.findViewById(R.id.tae_btn_recargar);

        // The end icon of the number field opens the saved favorites list, and the start icon
        // tries to save the current number as a new favorite.
        backButton.setOnClickListener(this::onBackClick);
        rechargeButton.setOnClickListener(this::onRechargeClick);
        numberLayout.setEndIconOnClickListener(this::onFavoritesClick);
        numberLayout.setStartIconOnClickListener(this::onNumberIconClick);
        // Starts with only the provider panel visible.
        providerLayout.setVisibility(View.VISIBLE);
        costLayout.setVisibility(View.GONE);
        chargeLayout.setVisibility(View.GONE);
        numberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // A complete 10-digit number is looked up among the saved favorites
                String number = String.valueOf(numberEdit.getText());
                // Only a number of exactly 10 characters is looked up; for example, "55123" gives
                // a null item, so referenceExists becomes false and the icon keeps its default
                // tint. Tab 1 and "" are the same arguments that the favorites dialogs receive.
                FavoriteItem item = number.length() != 10 ?  null : presenter.findFavorite(String.valueOf(numberEdit.getText()), 1, "");
                // The returned item still has to match the typed text exactly before the number
                // counts as saved.
                referenceExists = (item != null && item.getReference().compareTo(String.valueOf(numberEdit.getText())) == 0);
                setNumberIconHighlight(referenceExists);
            }
        });
    }

    /**
     * Jumps straight back to the provider panel from any panel, whereas isEnabled steps back one
     * panel at a time.
     */
    private void onBackClick(View view) {
        providerLayout.setVisibility(View.VISIBLE);
        costLayout.setVisibility(View.GONE);
        chargeLayout.setVisibility(View.GONE);
        titleText.setText(getString(R.string.tae_fragment_titulo));
    }

    private void onRechargeClick(View view) {
        validateAndRecharge();
    }

    private void onFavoritesClick(View view) {
        openFavoritesDialog();
    }

    private void onNumberIconClick(View view) {
        // Both presenter checks must pass; otherwise an error dialog appears, and
        // openNewFavoriteDialog still refuses numbers that are already saved.
        boolean referenciaValida = presenter.isValidReference(String.valueOf(numberEdit.getText()))
                && presenter.isSupportedReference(String.valueOf(numberEdit.getText()));

        if (!referenciaValida)
            showError(getString(R.string.error_frecuentes_ref_invalida));
        else
            openNewFavoriteDialog();
    }

    private void onProviderItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The grid's adapter must hold Proveedor items, because the cast here would fail
        // otherwise.
        Proveedor proveedor = (Proveedor) adapterView.getItemAtPosition(i);

        providerLayout.setVisibility(View.GONE);
        costLayout.setVisibility(View.VISIBLE);
        chargeLayout.setVisibility(View.GONE);
        titleText.setText(proveedor.getLabel());
        // Replaces the cost grid's adapter and click listener each time a provider is chosen.
        loadRechargeCosts(proveedor);
    }

    private void onRechargeItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        providerLayout.setVisibility(View.GONE);
        costLayout.setVisibility(View.GONE);
        chargeLayout.setVisibility(View.VISIBLE);
        showRecharge((Recarga) adapterView.getItemAtPosition(i));
    }

    public void setNumberIconHighlight(boolean highlight) {
        // Yellow marks a saved favorite and the default tint marks anything else; this needs a
        // non-null context.
        numberLayout.setStartIconTintList(ContextCompat.getColorStateList(context,
                highlight ? R.color.favorite_yellow_color : R.color.default_tint_input));
    }

    public void loadRechargeCosts(Proveedor provider) {
        try{
            this.provider = provider;
            // The cost grid shows the provider's Recarga list; clicks go to
            // onRechargeItemSelected, which casts each item to Recarga.
            RechargeAdapter adapter = new RechargeAdapter(context, provider.getRecarga());

            costsGrid.setAdapter(adapter);
            costsGrid.setOnItemClickListener(this::onRechargeItemSelected);
        }
        catch (Exception e){
            Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    public void showRecharge(Recarga recarga) {
        try {
            // recharge and the title are set before the cost is parsed, so they keep the new
            // values even when parsing fails.
            recharge = recarga;
            titleText.setText(recarga.getLabel());

            // The cost string must be a plain number: "50" becomes 50.0 and is shown through the
            // es-MX currency formatter, while a non-numeric value throws and ends in the generic
            // toast.
            double cantidad = Double.parseDouble(recarga.getCosto());

            totalText.setText(currencyFormat.format(cantidad));
            offerText.setText(recarga.getOferta());
            // Clearing both fields stops a number entered for an earlier choice from being sent
            // with this one.
            numberEdit.setText("");
            confirmEdit.setText("");
        }
        catch (Exception e){
            Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    public void openFavoritesDialog() {
        // Tab 1 and "" match the arguments used by the favorite lookup in the TextWatcher.
        FavoritesDialog dialog = new FavoritesDialog(getAppContext(), 1, "");
        dialog.setTargetFragment(this, 1);
        dialog.show(getParentFragmentManager(), "FrecuentesDialog");
    }

    public void openNewFavoriteDialog() {
        // referenceExists comes from the TextWatcher or from onFavoriteSaved.
        if (!referenceExists) {
            NewFavoriteDialog dialog = new NewFavoriteDialog(getAppContext(), 1, String.valueOf(numberEdit.getText()), "");
            dialog.setTargetFragment(this, 1);
            dialog.show(getParentFragmentManager(), "FrecuentesNuevoDialog");
        } else
            showError(getString(R.string.error_frecuentes_ref_existe));
    }

    /**
     * Checks run in this order: the number passes both presenter checks, the confirmation is not
     * empty, and the two numbers match. The first failure sets one field error and stops, and the
     * sale itself only starts later in onLoginResult.
     */
    public void validateAndRecharge() {
        String number = String.valueOf(numberEdit.getText());
        String confirm = String.valueOf(confirmEdit.getText());
        boolean valid = false;

        // Clears the errors from an earlier attempt so that only the current failure is shown.
        numberLayout.setErrorEnabled(false);
        confirmLayout.setErrorEnabled(false);

        if (presenter.isValidReference(number)
                && presenter.isSupportedReference(number)) {
            if (!confirm.isEmpty()) {
                if (presenter.numbersMatch(number, confirm))
                    valid = true;
                else {
                    numberLayout.setError(getString(R.string.tae_fragment_numero_no_coincide));
                    confirmLayout.setError(getString(R.string.tae_fragment_numero_no_coincide));
                }
            } else
                confirmLayout.setError(getString(R.string.tae_fragment_numero_confirme));
        } else
            numberLayout.setError(getString(R.string.tae_fragment_numero_incorrecto));

        if (valid){
            // Even with valid input, no login dialog opens while offline; an error dialog appears
            // instead.
            if(connectivity.isConnected()){
                LoginDialogFragment dialog = new LoginDialogFragment(getAppContext());
                dialog.setTargetFragment(this, 1);
                dialog.show(getParentFragmentManager(), "LoginDialog");
            }
            else
                showError(getResources().getString(R.string.error_sin_conexion));
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here, after onAttach has set context, because every dependency is built from it.
        setupDependencies();
    }

    // Steps back one panel; returns true only when the provider list is already showing
    @Override
    public boolean isEnabled() {
        boolean enabled;

       // Example: on the charge panel it moves back to costs and returns false; on the cost panel
       // it moves back to providers and returns false; on the provider panel it changes nothing
       // and returns true.
       if (chargeLayout.getVisibility() == View.VISIBLE) {
            chargeLayout.setVisibility(View.GONE);
            costLayout.setVisibility(View.VISIBLE);
            // provider was set by loadRechargeCosts when the cost panel was opened.
            titleText.setText(provider.getLabel());
            enabled = false;
        }
        else if (costLayout.getVisibility() == View.VISIBLE) {
            costLayout.setVisibility(View.GONE);
            providerLayout.setVisibility(View.VISIBLE);
            titleText.setText(getString(R.string.tae_fragment_titulo));
            enabled = false;
        }
       else
           enabled = true;

       return enabled;
    }

    @Override
    public void showResponse(RestResponse restResponse) {
        ResultType resultType;
        Fragment fragment;

        // A sale counts as successful only when the response is non-null and its first detail has
        // exito true and codigorespuesta 0; every other case goes to the error branch.
        if (restResponse != null && restResponse.getDetail().get(0).getExito() && restResponse.getDetail().get(0).getCodigorespuesta() == 0) {
            Date date = new Date();
            SimpleDateFormat fechaFormat = new SimpleDateFormat("dd/MM/yyy", new Locale("es", "MX"));
            SimpleDateFormat horaFormat = new SimpleDateFormat("HH:mm:ss", new Locale("es", "MX"));
            String fecha = fechaFormat.format(date);
            String hora = horaFormat.format(date);

            // onLoginResult sent count + 1 as NumTransaccion and then incremented the count, so
            // this read gives the same number; for example, a count of 7 sends "8", becomes 8, and
            // folio is 8.
            int folio = presenter.getTransactionCount();
            Datos datos = presenter.getStartupData();

            // The store's address parts are joined with single spaces, so an empty part leaves a
            // double space.
            String domicilio = ""
                    + datos.getCalleCadena()
                    + " "
                    + datos.getNoExtTienda()
                    + " "
                    + datos.getNoIntTienda()
                    + " "
                    + datos.getColoniaTienda()
                    +
                    " " + datos.getCpTienda();

            // The cost has any "$" removed before parsing; for example, "$20" becomes 20.0 and is
            // formatted twice around a formatted zero amount.
            TransactionData data = new TransactionData(
                    String.valueOf(numberEdit.getText()),
                    String.valueOf(folio),
                    restResponse.getDetail().get(0).getNumeroAutorizacion(),
                    fecha,
                    datos.getNombreTienda(),
                    hora,
                    restResponse.getDetail().get(0).getMensajeaclaraciones1(),
                    domicilio,
                    datos.getTelefono(),
                    cashierId,
                    recharge.getLabel(),
                    currencyFormat.format(Double.parseDouble(String.valueOf(recharge.getCosto()).replace("$", ""))),
                    currencyFormat.format(Double.parseDouble("0")),
                    currencyFormat.format(Double.parseDouble(String.valueOf(recharge.getCosto()).replace("$", ""))),
                    restResponse.getDetail().get(0).getMensajeaclaraciones1());

            data.setTicket(true);

            // requesting stays true after a success, so a later login result does not send the
            // sale again.
            requesting = true;
            resultType = ResultType.EXITO;
            fragment = new SuccessFragment();
            Bundle b = new Bundle();
            b.putParcelable("TransactionData", data);
            fragment.setArguments(b);
        } else {
            TransactionData data;
            // Each failure branch builds the same four-field TransactionData from a title, the
            // response code, the number and the response message; a null response uses code -1000
            // and a fixed message instead.
            if (restResponse != null && !restResponse.getDetail().get(0).getExito() && restResponse.getDetail().get(0).getCodigorespuesta() != 0)
                data = new TransactionData("Recarga electrónica \n" + recharge.getLabel(), String.valueOf(restResponse.getDetail().get(0).getCodigorespuesta()), String.valueOf(numberEdit.getText()), restResponse.getDetail().get(0).getMensajerespuesta());
            else if(restResponse != null && restResponse.getDetail().get(0).getCodigorespuesta() == -4000)
                data = new TransactionData("Recarga electrónica \n" + recharge.getLabel(), String.valueOf(restResponse.getDetail().get(0).getCodigorespuesta()), String.valueOf(numberEdit.getText()), restResponse.getDetail().get(0).getMensajerespuesta());
            else {
                if(restResponse != null)
                    data = new TransactionData("Recarga electrónica \n" + recharge.getLabel(), String.valueOf(restResponse.getDetail().get(0).getCodigorespuesta()), String.valueOf(numberEdit.getText()), restResponse.getDetail().get(0).getMensajerespuesta());
                else
                    data = new TransactionData("Recarga electrónica \n" + recharge.getLabel(), String.valueOf(-1000), String.valueOf(numberEdit.getText()), "Error de aplicación");
            }

            // Clearing the flag lets the user log in again and retry the sale after an error.
            requesting = false;
            resultType = ResultType.ERROR;
            fragment = new ErrorFragment();
            Bundle b = new Bundle();
            b.putParcelable("TransactionData", data);
            fragment.setArguments(b);
        }

        // The result fragment replaces the container, tagged with the result type's name, and is
        // added to the back stack so that back returns to this screen.
        getParentFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment, resultType.name())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onFavoriteSelected(FavoriteItem item) {
        // Filling both fields with the favorite lets the match check in validateAndRecharge pass;
        // any exception here is ignored.
        try {
            if (item != null) {
                setNumberIconHighlight(true);
                numberEdit.setText(item.getReference());
                confirmEdit.setText(item.getReference());
            } else {
                setNumberIconHighlight(false);
                showError(getString(R.string.error_frecuentes_no_aregar_referencia));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onFavoriteDeleted(FavoriteItem item) {
        try {
            // Only clears the fields when the deleted favorite is the number currently typed.
            if (item != null && !String.valueOf(numberEdit.getText()).isEmpty())
                if (String.valueOf(numberEdit.getText()).compareTo(item.getReference()) == 0) {
                    setNumberIconHighlight(false);
                    numberEdit.setText("");
                    confirmEdit.setText("");
                }
        } catch (Exception e) {
        }
    }

    @Override
    public void onFavoriteSaved(String refNumer, Integer tab) {
        // A tab of 0 is handled as a successful save: the number is marked as saved and is copied
        // into the field only if the field is empty. Any other value shows an error.
        if (tab == 0) {
            referenceExists = true;
            setNumberIconHighlight(true);
            if (String.valueOf(numberEdit.getText()).isEmpty())
                numberEdit.setText(refNumer);
        } else {
            referenceExists = false;
            setNumberIconHighlight(false);
            showError(getString(R.string.error_frecuentes_no_aregar_referencia));
        }
    }

    @Override
    public void showCompanies(List companies) {
        try {
            // The raw list goes to ProviderAdapter, and clicks go to onProviderItemSelected, which
            // casts each item to Proveedor.
            ProviderAdapter adapter = new ProviderAdapter(getAppContext(), companies);
            companiesGrid.setAdapter(adapter);
            companiesGrid.setOnItemClickListener(this::onProviderItemSelected);
        }
        catch (Exception e){
            Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public Context getAppContext() {
        // Depends on activity, which onDetach clears and onResume restores.
        return activity.getApplication().getApplicationContext();
    }

    @Override
    public void onLoginResult(String token, Cajero cajero) {
        String isEstablecimiento;

        // An empty token shows the authentication error, while a non-empty token arriving during a
        // pending sale is ignored without any message.
        if (!token.isEmpty()) {
            // Guards against sending the same recharge twice
            if (!requesting) {
                requesting = true;
                cashierId = cajero.getId();
                RestRequest request = new RestRequest();
                ReferenciaRequest ref = new ReferenciaRequest();

                // A flag of "0" is sent as "false" and any other value as "true".
                isEstablecimiento = presenter.getEstablishmentFlag().equals("0")
                        ? "false"
                        : "true";

                request.setComisionista(isEstablecimiento);

                // The request carries the chosen cost and product key and the typed number as the
                // first reference; the other two references are empty.
                ref.setImporte(recharge.getCosto());
                ref.setReferencia1(String.valueOf(numberEdit.getText()));
                ref.setReferencia2("");
                ref.setReferencia3("");
                ref.setClaveProducto(recharge.getClaveProducto());
                // The transaction number is read before the increment, so it is the counter value
                // plus one.
                ref.setNumTransaccion(String.valueOf(presenter.getTransactionCount() + 1));
                presenter.incrementTransactionCount();
                ArrayList lista = new ArrayList();
                lista.add(ref);
                request.setReferencia(lista);
                // The progress dialog cannot be cancelled and closes only through dismissProgress.
                progressDialog.setMessage(getString(R.string.tae_fragment_espere));
                progressDialog.show();
                progressDialog.setCancelable(false);
                presenter.sendRecharge(request, token);

            }
        } else
            showError(getString(R.string.error_auth));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast requires the host context to be an Activity.
        this.activity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
        activity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores context and activity if onDetach cleared them.
        if(context == null) {
            context = requireContext();
            activity = (Activity) requireContext();
        }
    }

    public void showError(String mensaje) {
        try {
            // The OK button only closes the dialog; if building the dialog throws, for example
            // with a null context, no message is shown.
            new MaterialAlertDialogBuilder(context)
                    .setTitle(getResources().getString(R.string.alert_atencion))
                    .setIcon(R.drawable.img_mtc_circulo_logo)
                    .setMessage(mensaje)
                    .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
                    .show();
        } catch (Exception e) {
        }
    }

    @Override
    public void dismissProgress() {
        // Closes the dialog opened in onLoginResult.
        progressDialog.dismiss();
    }
}
