/*
 * Lets a user pick a pin product from a filterable grid, enter a phone number and email, confirm
 * through a login dialog and send the sale, then swaps in a success or error screen. onAttach
 * keeps the Context, onViewCreated binds views and listeners, and onActivityCreated builds the
 * presenter. showList fills the grid, a tap calls selectPin, Next opens the login dialog,
 * onLoginResult sends the request and showResponse shows the outcome. pinSeleccionado must be set
 * by selectPin before onLoginResult or showResponse run, and requestInprogress and refExists are
 * shared by the send path and the favorites callbacks.
 */
package account;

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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import company.adapter.CompanyAdapter;
import app.favorites.FavoriteItem;
import error.ErrorFragment;
import app.favorites.FavoritesDialog;
import app.favorites.NewFavoriteDialog;
import app.login.LoginDialogFragment;
import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.extradata.TransactionData;
import mx.com.calvanex.mtcapp.data.model.restrequest.ReferenciaRequest;
import mx.com.calvanex.mtcapp.data.model.restrequest.RestRequest;
import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Cajero;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.Pin;
import app.startup.store.LockState;
import success.SuccessFragment;
import app.ticket.NetworkChecker;
import app.ticket.ResultType;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Serves as the list view for the presenter and as the LockState whose isEnabled handles going
 * back from the reference panel. It is also the target that receives login and favorites dialog
 * results.
 */
public class PinesFragment extends Fragment implements PinesListView, LockState, LoginDialogFragment.LoginListener,
        FavoritesDialog.FavoritesListener, NewFavoriteDialog.NewFavoriteListener {

    /**
     * Null until setupPresenter runs from onActivityCreated; the phone watcher, validation and the
     * login callback all call it.
     */
    private AccountPresenter presenter;

    /**
     * Both fields are cleared in onDetach and filled again in onResume; updateIconTint and
     * setupPresenter read context.
     */
    private Context context;
    private Activity activity;

    private LinearLayout referenceLayout, searchLayout;

    private TextView titleContainer, txtTotal_pines;
    private GridView gridView_pines;
    private MaterialButton btnChange;
    private TextInputLayout celular_layout, email_layout;
    private TextInputEditText searchBox, celular_Input, email_Input;
    private MaterialButton btnNext_pin;
    /**
     * Currency format for the es-MX locale, created in setupPresenter and used only for the ticket
     * amounts in showResponse.
     */
    private NumberFormat formatter;



    /**
     * Created in setupPresenter, shown by onLoginResult while the request runs and dismissed by
     * hideProgress.
     */
    private ProgressDialog progressDialog;

    /**
     * Guards the send path: onLoginResult sends only while it is false. showResponse leaves it
     * true after a success and resets it to false after an error so the user can retry.
     */
    private boolean requestInprogress = false;
    /**
     * True when the typed phone number matches a saved favorite; it sets the start icon tint and
     * makes showNuevoFrecuenteDialog refuse to add the number again.
     */
    private boolean refExists = false;

    /**
     * Label of the cashier passed to onLoginResult, copied into the success ticket.
     */
    private String cajeroLabel;
    /**
     * Set by selectPin and null until a grid item is tapped; showResponse and onLoginResult read
     * its label and product key.
     */
    private Pin pinSeleccionado;

    /**
     * Checked in onNextClicked so the login dialog opens only when a connection is reported.
     */
    private NetworkChecker verificarConexion;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast assumes the hosting Context is an Activity; getAppContext goes through it.
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container; onViewCreated then looks up the children.
        return inflater.inflate(R.layout.fragment_pines, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //layouts
        searchLayout = (LinearLayout) view.findViewById(R.id.pines_layout_buscar);
        referenceLayout = (LinearLayout) view.findViewById(R.id.pines_layout_ref);
        celular_layout = (TextInputLayout) view.findViewById(R.id.pines_inputLayout_tel);
        email_layout = (TextInputLayout) view.findViewById(R.id.pines_inputLayout_email);

        //campos de texto
        searchBox = (TextInputEditText) view.findViewById(R.id.pines_textInput_buscar);
        titleContainer = (TextView)view.findViewById(R.id.pines_titulo);
        txtTotal_pines = (TextView)view.findViewById(R.id.pines_txtTotal);

        btnChange = (MaterialButton) view.findViewById(R.id.pines_btn_cambiar);
        celular_Input = (TextInputEditText) view.findViewById(R.id.pines_textInput_tel);
        email_Input = (TextInputEditText) view.findViewById(R.id.pines_textInput_email);
        gridView_pines = (GridView)view.findViewById(R.id.pines_gridView);
        btnNext_pin = (MaterialButton) view.findViewById(R.id.pines_btn_siguiente);

        // Change returns to the grid, Next starts validation and login, the end icon lists
        // favorites and the start icon offers to save the number.
        btnChange.setOnClickListener(this::showSearchPanel);
        btnNext_pin.setOnClickListener(this::onNextClicked);
        celular_layout.setEndIconOnClickListener(this::onFrecuentesClicked);
        celular_layout.setStartIconOnClickListener(this::onPhoneIconClicked);

        // Also runs on setText calls, so selectPin, onFavoriteSelected and onFavoriteDeleted
        // recompute refExists through it.
        celular_Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Only at exactly ten characters is fetchRemote asked, with service type 4 and an
                // empty operator. refExists becomes true only when the returned reference equals
                // the typed text, e.g. 0123456789 found yields true and a yellow icon. 012345678
                // (nine characters) or no match falls through to false.
                String celularValue = String.valueOf(celular_Input.getText());

                int CELULAR_LENGTH = 10;

                if (celularValue.length() == CELULAR_LENGTH) {
                    FavoriteItem referencia = presenter.fetchRemote(String.valueOf(celular_Input.getText()), 4, "");
                    if(referencia != null){
                        if (referencia.getReference().compareTo(String.valueOf(celular_Input.getText())) == 0){
                            refExists = true;
                            updateIconTint(refExists);
                            return;
                        }
                    }
                }
                // Reached for any other length, a null result or a different reference.
                refExists = false;
                updateIconTint(refExists);
            }
        });

        // The reference panel stays hidden until a pin is picked, so the grid is shown first.
        referenceLayout.setVisibility(View.GONE);
    }

    @Override
    public Context getAppContext() {
        // Returns the application context, not the Activity. activity must be set: it is null
        // after onDetach() until onResume() sets it again.
        return activity.getApplication().getApplicationContext();
    }

    @Override
    public void showResponse(RestResponse response) {
        Fragment fragment;
        FragmentTransaction transaction;
        ResultType result;
        // Success needs a non-null response whose first detail has isExito true and code 0.
        // A response with a null or empty detail list is handled as a null response.
        if (response != null && (response.getDetail() == null || response.getDetail().size() <= 0)) {
            response = null;
        }
        if(response != null && response.getDetail().get(0).getExito() && response.getDetail().get(0).getCodigorespuesta() == 0){
            TransactionData transactionData;
            // Ticket date and time come from the device clock, formatted as day/month/year and
            // 24-hour time in the es-MX locale.
            Date today = new Date();
            DateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy", new Locale("es", "MX"));
            DateFormat sdfTime = new SimpleDateFormat("HH:mm:ss", new Locale("es", "MX"));
            // The attempt count from the presenter is written to the ticket as text.
            int attempts = presenter.getAttempts();
            Datos datos = presenter.getStartUpData();

            // The address joins the store's street, exterior and interior number, neighborhood and
            // city with single spaces. A null part appears as the text null and an empty one
            // leaves a double space.
            String address = "";
            address += datos.getCalleTienda() + " ";
            address += datos.getNoExtTienda() + " ";
            address += datos.getNoIntTienda() + " ";
            address += datos.getColoniaTienda() + " ";
            address += datos.getCiudadTienda();


            // Amounts come from the displayed total with the dollar sign removed and go through
            // formatter. A label of $150 parses to 150.0 and appears as $150.00 both as charge and
            // total, with a fixed 0 between them. Double.parseDouble throws if anything but the
            // number remains in the label.
            transactionData = new TransactionData(
                    String.valueOf(celular_Input.getText()),
                    String.valueOf(attempts),
                    response.getDetail().get(0).getNumeroAutorizacion(),
                    sdfDate.format(today),
                    datos.getNombreComercial(),
                    sdfTime.format(today),
                    response.getDetail().get(0).getMensajeaclaraciones1(),
                    address,
                    datos.getTelefono(),
                    cajeroLabel,
                    pinSeleccionado.getLabel(),
                    formatter.format(Double.parseDouble(String.valueOf(txtTotal_pines.getText()).replace("$", ""))),
                    formatter.format(Double.parseDouble("0")),
                    formatter.format(Double.parseDouble(String.valueOf(txtTotal_pines.getText()).replace("$", ""))),
                    response.getDetail().get(0).getMensajeaclaraciones1());

            // The pin code from the first detail and the ticket flag are set after construction.
            transactionData.setPin(response.getDetail().get(0).getPin());
            transactionData.setTicket(true);
            requestInprogress = true; /*Se evita que se generen más de una transacción cuando se preciona el boton Aceptar*/
            // The success screen receives the ticket as a Parcelable under the key
            // TransactionData.
            fragment = new SuccessFragment();

            Bundle args = new Bundle();
            args.putParcelable("TransactionData", transactionData);
            fragment.setArguments(args);

            transaction = getParentFragmentManager().beginTransaction();
            result = ResultType.EXITO;
        }
        else{
            TransactionData transactionData;
            // With a response, the error screen shows its result code and message. Without one (a
            // null response or an empty detail list) it uses code -1000 and a fixed
            // application-error message.
            if(response != null){
                transactionData = new TransactionData("Pago de Pines \n" + pinSeleccionado.getLabel(),
                        String.valueOf(response.getDetail().get(0).getCodigorespuesta()),
                        String.valueOf(celular_Input.getText()),
                        response.getDetail().get(0).getMensajerespuesta());
            }else{
                transactionData = new TransactionData("Pago de Pines \n" + pinSeleccionado.getLabel(),
                        "-1000",
                        String.valueOf(celular_Input.getText()),
                        "Error de aplicación");
            }
            // Reset so a new login can send the request again.
            requestInprogress = false;
            fragment = new ErrorFragment();
            Bundle args = new Bundle();
            args.putParcelable("TransactionData", transactionData);
            fragment.setArguments(args);

            transaction = getParentFragmentManager().beginTransaction();
            result = ResultType.ERROR;
        }
        // Both branches replace the same container, tag the new fragment with EXITO or ERROR and
        // add it to the back stack, so Back returns to this screen.
        transaction.replace(R.id.fragment_container, fragment, result.name()).addToBackStack(null).commit();
    }

    @Override
    public void showList(List lista) {
        try {
            // Any exception while building the adapter or binding listeners ends in a generic
            // error toast.
            final CompanyAdapter adapter = new CompanyAdapter(getContext(), lista);

            gridView_pines.setAdapter(adapter);

            searchBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke filters on the whole current text, then notifies the grid.
                    adapter.getFilter().filter(s);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Tapping an item opens the reference panel for that pin through onPinSelected.
            gridView_pines.setOnItemClickListener((parent, view, position, id) -> onPinSelected(parent, view, position, id));
        } catch (Exception e) {
            Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void hideProgress() {
        // Dismisses the dialog shown by onLoginResult.
        progressDialog.dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter is created here, once onViewCreated has found the views it fills.
        setupPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores context and activity only when onDetach() has cleared them.
        if(context == null)
        {
            context = getContext();
            activity = (Activity) getContext();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no Activity reference; onResume fills both again.
        context = null;
        activity = null;
    }

    @Override
    public boolean isEnabled() {
        // When the reference panel is showing, this clears field errors, returns to the grid with
        // the services title and returns false. Otherwise it returns true and changes nothing.
        boolean res = true;
        if(referenceLayout.getVisibility() == View.VISIBLE){
            celular_layout.setError("");
            email_layout.setError("");
            referenceLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            titleContainer.setText(getString(R.string.servicios_fragment_titulo));
            res = false;
        }
        return res;
    }

    @Override
    public void onLoginResult(String clabeUsuario, Cajero cajero) {
        // An empty key sends nothing; a second result while requestInprogress is true is also
        // ignored.
        if(!clabeUsuario.isEmpty()) {
            if (!requestInprogress) {
                requestInprogress = true;
                cajeroLabel = cajero.getLabel();
                RestRequest data = new RestRequest();
                ReferenciaRequest referencia = new ReferenciaRequest();

                // "false" only when the comisionista value is exactly "0"; any other value sends "true".
                data.setComisionista(this.presenter.getComisionista().equals("0") ? "false" : "true");
                referencia.setClaveProducto(pinSeleccionado.getClaveProducto());
                // The amount is the total label with the dollar sign removed, e.g. a label of $150
                // sends 150.
                referencia.setImporte(txtTotal_pines.getText().toString().replace("$",""));
                // Reference 1 is the phone number, reference 2 the email and reference 3 empty;
                // requireNonNull throws if an input's Editable is null.
                referencia.setReferencia1(Objects.requireNonNull(celular_Input.getText()).toString());
                referencia.setReferencia2(Objects.requireNonNull(email_Input.getText()).toString());
                referencia.setReferencia3("");
                // The transaction number is one more than the current attempt count, e.g. 4
                // attempts give 5.
                referencia.setNumTransaccion(String.valueOf(this.presenter.getAttempts() + 1));

                presenter.clearSession();

                ArrayList<ReferenciaRequest> listaReferencia = new ArrayList<>();
                listaReferencia.add(referencia);

                data.setReferencia(listaReferencia);

                // The dialog covers the wait; hideProgress dismisses it.
                progressDialog.setMessage(getString(R.string.servicios_fragment_espere));
                progressDialog.show();
                presenter.saveRequest(data, clabeUsuario);
            }
        }
    }

    @Override
    public void onFavoriteSaved(String referencia, Integer tipoServicio) {
        // Service type 0 marks the number as a favorite and puts it into the field only if the
        // field is empty. Any other type clears the mark and shows an alert; a null tipoServicio
        // throws when unboxed.
        if (tipoServicio == 0) {
            refExists = true;
            updateIconTint(refExists);
            if (String.valueOf(celular_Input.getText()).isEmpty())
                celular_Input.setText(referencia);
        } else {
            refExists = false;
            updateIconTint(refExists);
            showAlert(getString(R.string.error_frecuentes_no_aregar_referencia));
        }
    }

    @Override
    public void onFavoriteSelected(FavoriteItem referencia) {
        try {
            // Setting the text also runs the phone watcher, which recomputes refExists for the
            // chosen number; exceptions here are dropped without notice.
            if (referencia != null) {
                updateIconTint(true);
                celular_Input.setText(referencia.getReference());
            } else {
                updateIconTint(false);
                showAlert(getString(R.string.error_frecuentes_no_aregar_referencia));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onFavoriteDeleted(FavoriteItem referencia) {
        try {
            if (referencia != null) {
                // Only a deleted reference equal to the non-empty current number clears the field,
                // and that empty text makes the watcher set refExists to false.
                if (!String.valueOf(celular_Input.getText()).isEmpty() && String.valueOf(celular_Input.getText()).compareTo(referencia.getReference()) == 0) {
                    updateIconTint(false);
                    celular_Input.setText("");
                }
            }
        } catch (Exception e) {
        }
    }

    private void setupPresenter() {
        try {
            formatter = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));
            // Needs context from onAttach(). If anything here throws, presenter or progressDialog stays
            // null and later calls on them fail.
            verificarConexion = new NetworkChecker(context);

            // The presenter receives this fragment as its view before showBets runs.
            presenter = new AccountPresenter(this);
            progressDialog = new ProgressDialog(context);
            presenter.showBets();
        } catch (Exception e) {
            Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    private void showSearchPanel(View view) {
        // Goes back from the reference panel to the grid with the pins title.
        referenceLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        titleContainer.setText(getString(R.string.pines_fragment_titulo));
    }

    private void onNextClicked(View view) {
        // Validation comes first, then connectivity; only with both does the login dialog open,
        // with this fragment as its target under request code 1.
        if (validateInputs()) {
            if (verificarConexion.isConnected()) {
                LoginDialogFragment loginDialog = new LoginDialogFragment(getContext());
                loginDialog.setTargetFragment(this, 1);
                loginDialog.show(getParentFragmentManager(), "LoginDialog");
            } else {
                showAlert(getResources().getString(R.string.error_sin_conexion));
            }
        }
    }

    private void onFrecuentesClicked(View view) {
        showFrecuentesDialog();
    }

    private void onPhoneIconClicked(View view) {
        // The add-favorite dialog opens only when isInvalidPassword does not reject the typed
        // number.
        if (!presenter.isInvalidPassword(String.valueOf(celular_Input.getText()))) {
            showNuevoFrecuenteDialog();
        } else {
            showAlert(getString(R.string.error_frecuentes_ref_invalida));
        }
    }

    private void onPinSelected(AdapterView<?> adapterView, View view, int position, long id) {
        searchLayout.setVisibility(View.GONE);
        referenceLayout.setVisibility(View.VISIBLE);
        // This local variable shadows the field; selectPin stores it.
        Pin pinSeleccionado = (Pin) adapterView.getItemAtPosition(position);
        selectPin(pinSeleccionado);
    }

    public void selectPin(Pin pin) {
        try {
            pinSeleccionado = pin;
            titleContainer.setText(pinSeleccionado.getLabel());
            // showResponse and onLoginResult parse this text back after removing "$", so the price label plus
            // amount must leave a plain number.
            txtTotal_pines.setText(MessageFormat.format("{0}{1}", getContext().getString(R.string.pines_fragment_precio), pin.getMaxImporte()));
            // Clearing both inputs for the new pin also resets refExists through the phone
            // watcher.
            celular_Input.setText("");
            email_Input.setText("");
        } catch (Exception e) {
            Toast.makeText(getContext(), getString(R.string.error_prod_seleccionado), Toast.LENGTH_SHORT).show();
        }
    }


    public void showFrecuentesDialog() {
        // Type 4 and an empty operator, the same pair the phone watcher passes to fetchRemote.
        FavoritesDialog favoritesDialog = new FavoritesDialog(getContext(),
                4,
                "");
        favoritesDialog.setTargetFragment(this, 1);
        favoritesDialog.show(getParentFragmentManager(), "FrecuentesDialog");
    }

    public void updateIconTint(boolean includeReference) {
        // True makes the start icon visible and yellow; false only restores the default tint and
        // leaves visibility as it was.
        if(includeReference){
            celular_layout.setStartIconVisible(true);
            celular_layout.setStartIconTintList(ContextCompat
                    .getColorStateList(context, R.color.favorite_yellow_color));
        } else {
            celular_layout.setStartIconTintList(ContextCompat
                    .getColorStateList(context, R.color.default_tint_input));
        }
    }

    public boolean validateInputs() {
        // Old errors are cleared first and both fields are checked, so both messages can show at
        // once; the result is false if either check fails.
        boolean isValid = true;
        celular_layout.setError("");
        email_layout.setError("");

        if (presenter.isInvalidPassword(Objects.requireNonNull(celular_Input.getText()).toString())) {
            celular_layout.setError("Insertar teléfono");
            isValid = false;
        }

        if (!presenter.isValidEmail(Objects.requireNonNull(email_Input.getText()).toString())) {
            email_layout.setError("Insertar email correcto");
            isValid = false;
        }
        return isValid;
    }

    public void showAlert(String mensaje) {
        // The OK button has no listener, so it only dismisses the dialog.
        new MaterialAlertDialogBuilder(Objects.requireNonNull(getContext())).setTitle(getResources().getString(R.string.alert_atencion))
                .setIcon(R.drawable.img_mtc_circulo_logo)
                .setMessage(mensaje)
                .setPositiveButton(getResources().getString(R.string.dialog_ok), null).show();
    }

    public void showNuevoFrecuenteDialog() {
        // Refuses to open the add dialog for a number already saved, which refExists records.
        if(!refExists) {
            NewFavoriteDialog newFavoritesDialog = new NewFavoriteDialog(getContext(),
                    4,
                    String.valueOf(celular_Input.getText()),
                    "");
            newFavoritesDialog.setTargetFragment(this, 1);
            newFavoritesDialog.show(getParentFragmentManager(), "FrecuentesNuevoDialog");
        } else {
            showAlert(getString(R.string.error_frecuentes_ref_existe));
        }
    }
}
