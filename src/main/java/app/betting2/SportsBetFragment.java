/*
 * Drives a counter sale of a pre-match sports bet and, when needed, the registration of the
 * bettor. Startup loads the branch limits, and their result unlocks the sport list; picking a
 * sport loads leagues, and picking a league loads an event lobby whose odds scale with the amount
 * field. Tapping an odds cell opens a preview that checks phone, terms, connectivity and limits,
 * then opens a cashier login; onLoginResult sends either the sale or the registration, depending
 * on loginAction. Presenter replies come back through the overriding show methods, and a sale
 * answered with code 1063 leads toward a registration form built from a server field list.
 */
package app.betting2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import bet.adapter.AddressAdapter;
import bet.adapter.EventAdapter;
import bet.adapter.LeagueAdapter;
import bet.adapter.SportAdapter;

import app.login.LoginDialogFragment;
import app.startup.store.LockState;
import app.ticket.NetworkChecker;
import app.ticket.ResultType;
import error.ErrorFragment;
import success.SuccessFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.apuesta.AuxDatosCliente;
import mx.com.calvanex.mtcapp.data.model.apuesta.ConfirmaVentaApuestaResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.DatosAltaClienteResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.DatosDireccionResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.Deporte;
import mx.com.calvanex.mtcapp.data.model.apuesta.DeportesResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.Direccion;
import mx.com.calvanex.mtcapp.data.model.apuesta.Eve;
import mx.com.calvanex.mtcapp.data.model.apuesta.Liga;
import mx.com.calvanex.mtcapp.data.model.apuesta.Ligas;
import mx.com.calvanex.mtcapp.data.model.apuesta.LigasResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.LimitesSucursalResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.Lin;
import mx.com.calvanex.mtcapp.data.model.apuesta.ListadoActividadEconomica;
import mx.com.calvanex.mtcapp.data.model.apuesta.ListadoCampo;
import mx.com.calvanex.mtcapp.data.model.apuesta.LobbyPreMatchResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.MarketsLigas;
import mx.com.calvanex.mtcapp.data.model.apuesta.Sexo;
import mx.com.calvanex.mtcapp.data.model.apuesta.VentaApuestaResponse;
import mx.com.calvanex.mtcapp.data.model.extradata.TransactionData;
import mx.com.calvanex.mtcapp.data.model.generic.GenericOk;
import mx.com.calvanex.mtcapp.data.model.startup.Cajero;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;

/**
 * Requests go out through presenter, and replies come back through the overriding show methods and
 * hideLoading. onLoginResult answers LoginDialogFragment.LoginListener, and both the sale flow and
 * the registration flow pass through it once the cashier signs in.
 */
public class SportsBetFragment extends Fragment implements AccountView, LockState, LoginDialogFragment.LoginListener {

    /**
     * Host activity. getAppContext reaches the Application through it, and onAttach casts the
     * attached context into it, so the host must be an Activity.
     */
    private Activity activity;
    /**
     * Context for dialogs, adapters, the progress dialog and the network checker. It is null
     * between onDetach and the next onResume or getAppContext call.
     */
    private Context context;
    /**
     * Formats the min and max labels, the bet and gain in the preview, the limit messages in
     * onBetConfirm and the receipt amounts in showBetResult.
     */
    private NumberFormat currencyFormat;
    /**
     * Consulted only in onBetConfirm; the other requests go out without a connectivity check.
     */
    private NetworkChecker connectivityChecker;
    /**
     * One spinner shared by every loader and selection handler. In this class only showDeportes
     * calls hideLoading.
     */
    private ProgressDialog progressDialog;
    /**
     * Built in initDependencies with this fragment as its view. Its getApuesteria value is the
     * first argument of the limits, sports, leagues and lobby requests.
     */
    private ApuestaPresenter presenter;

    private ImageView bannerImage;
    private TextInputEditText amountInput;
    /**
     * Receives an EventAdapter in showLobby. updateAmounts casts getAdapter() to that type, so no
     * other adapter may be set on it.
     */
    private RecyclerView lobbyRecyclerView;

    private AutoCompleteTextView sportInput;
    /**
     * Gets an empty adapter and blank text on each sport choice, and showLigas refills it.
     */
    private AutoCompleteTextView leagueInput;

    /**
     * selectionLayout holds the sport and league pickers. showLobby hides it and shows
     * lobbyLayout, and isEnabled switches them back.
     */
    private ConstraintLayout selectionLayout;
    private ConstraintLayout lobbyLayout;

    private Button plusTenButton;
    private Button minusTenButton;
    /**
     * Not part of the fragment layout. showBetPreview rebinds it to the button of the current
     * preview dialog, so enabling or disabling it affects only the latest preview.
     */
    private Button applyButton;

    private FloatingActionButton dataInfoButton;
    private TextView minAmountText;
    private TextView maxAmountText;

    /**
     * Read by onBetConfirm for the min and max, by showLobby for the third argument of
     * EventAdapter, and by the amount watcher for the max.
     */
    private LimitesSucursalResponse branchLimits;
    /**
     * Starts true, so sport and league picks are refused until showBranchLimits sees a code 0
     * reply whose limit flag is not 1.
     */
    private boolean dailyLimitReached = true;
    /**
     * selectedEvent and selectedLine are copied from the preview only after the checks in
     * onBetConfirm pass, and onLoginResult reads them when loginAction is 1.
     */
    private Eve selectedEvent;
    private Lin selectedLine;

    /**
     * formLayouts and formFields are matched by id, not by position. Each ListadoCampo holds the
     * generated id of its TextInputLayout, and the lookup loops scan the layouts for that id.
     */
    private List formLayouts = new ArrayList();
    private List formFields = new ArrayList();
    /**
     * A new dialog is created on each call to showRegistrationForm, and showGenericResult
     * dismisses it after a successful registration.
     */
    private Dialog registrationDialog;
    /**
     * Replaced by collectRegistrationData before each registration login; onLoginResult sends it
     * together with formFields when loginAction is 2.
     */
    private AuxDatosCliente clientData = new AuxDatosCliente();
    private ListadoActividadEconomica selectedActivity;
    private Sexo selectedSex;
    /**
     * Set by onAddressSelected and fillAddressFields; collectRegistrationData reads its ids and
     * names for the country, state, city and municipality fields.
     */
    private Direccion selectedAddress;
    /**
     * Row of the address list that is currently marked, or -1 when no row is marked.
     */
    private int selectedAddressIndex = -1;
    /**
     * Phone typed in the preview. It is sent with the sale, prefilled into the cel field of the
     * registration form, and put into the error receipts.
     */
    private String customerPhone;
    private Dialog previewDialog;
    /**
     * Raw amount text as read when the preview opened. It is parsed again in onBetConfirm and
     * onLoginResult, and stripped of '$' for the receipt.
     */
    private String betAmountText;
    /**
     * Replaced on each successful login; its label is printed on the sale receipt.
     */
    private Cajero cashier;
    /**
     * Built in showBetResult after a code 0 sale and handed to SuccessFragment by showConfirmBet,
     * so a confirmation must follow a successful sale.
     */
    private TransactionData transactionData;
    // What to do after the cashier logs in: 1 = place the bet, 2 = register the customer
    private int loginAction = 1;

    /**
     * Passes the amount to the lobby's EventAdapter as its multiplier. Before showLobby sets an
     * adapter, getAdapter() returns null, the call throws, and the catch shows a message instead.
     */
    public void updateAmounts(float amount) {
        try {
            ((EventAdapter) lobbyRecyclerView.getAdapter()).setMultiplier(amount);
        } catch (Exception e) {
            this.showMessage("No se pueden actualizar los montos.");
        }

    }

    /**
     * Stores the chosen economic activity. validateAndSubmit flags the field while it is null, and
     * collectRegistrationData sends its id and label.
     */
    private void onActivitySelected(AdapterView parent, View view, int position, long id) {
        selectedActivity = (ListadoActividadEconomica) parent.getItemAtPosition(position);
    }

    /**
     * Stores the chosen Sexo, which validation and collectRegistrationData read.
     */
    private void onSexSelected(AdapterView parent, View view, int position, long id) {
        selectedSex = (Sexo) parent.getItemAtPosition(position);
    }

    /**
     * Handler for the register button; all validation and the login launch happen in
     * validateAndSubmit.
     */
    private void onRegisterClick(View v) {
        validateAndSubmit();
    }

    /**
     * The registration dialog is not cancelable, so this close icon is how the user leaves the
     * form without registering.
     */
    private void onRegisterDialogClose(View v) {
        this.registrationDialog.dismiss();
    }

    /**
     * Checks run in order: phone number, accepted terms, connectivity, then the branch minimum and
     * maximum. The bet is not sent here. On success the event, line and phone are stored and the
     * cashier login opens, and onLoginResult sends the bet. Out-of-range amounts leave the apply
     * button disabled; the other failures re-enable it.
     */
    private void onBetConfirm(TextInputLayout textInputLayout, TextInputEditText editText, CheckBox checkBox, Eve event, Lin line, View v) {
        // Clears the previous phone error before validating again.
        textInputLayout.setErrorEnabled(false);
        // isValidBoleto judges the typed phone; if it fails, the phone field is marked and the
        // button is enabled again.
        if (this.presenter.isValidBoleto(String.valueOf(editText.getText()))) {
            if (checkBox.isChecked()) {
                if (connectivityChecker.isConnected()) {
                    // betAmountText was captured when the preview opened. Edits to the amount
                    // field after that change neither the amount checked here nor the one sent in
                    // onLoginResult.
                    if (Float.parseFloat(this.betAmountText) < branchLimits.getLimites().getAptaMin()) {
                        // The minimum goes through Float.parseFloat of its string form and then
                        // currencyFormat, so a minimum of 20 is shown as $20.00.
                        this.showMessage("La apuesta mínima es de " + this.currencyFormat.format(Float.parseFloat(branchLimits.getLimites().getAptaMin().toString())));
                        this.applyButton.setEnabled(false);
                    } else if (Float.parseFloat(this.betAmountText) > branchLimits.getLimites().getAptaMax()) {
                        this.showMessage("La apuesta máxima es de " + this.currencyFormat.format(Float.parseFloat(branchLimits.getLimites().getAptaMax().toString())));
                        this.applyButton.setEnabled(false);
                    } else {
                        // The sale state is stored here because the login dialog answers later,
                        // through onLoginResult.
                        this.selectedEvent = event;
                        selectedLine = line;
                        this.customerPhone = String.valueOf(editText.getText());
                        // loginAction 1 tells onLoginResult to send the sale rather than a
                        // registration.
                        this.loginAction = 1;
                        LoginDialogFragment loginFragment = new LoginDialogFragment(this.getContext());
                        // Both login flows use the same request code 1, so loginAction, not the
                        // code, decides what onLoginResult sends.
                        loginFragment.setTargetFragment(this, 1);
                        loginFragment.show(this.getParentFragmentManager(), "LoginDialog");
                    }

                } else {
                    this.applyButton.setEnabled(true);
                    this.showMessage(this.getResources().getString(R.string.error_sin_conexion));
                }
            } else {
                this.applyButton.setEnabled(true);
                Toast.makeText(this.getContext(), getString(R.string.venta_apuesta_fragment_aceptar_terms), Toast.LENGTH_SHORT).show();
            }

        } else {
            this.applyButton.setEnabled(true);
            textInputLayout.setError(getString(R.string.venta_apuesta_fragment_plhdr_numero_invalido));
        }
    }

    private void onPreviewClose(View v) {
        this.previewDialog.dismiss();
    }

    /**
     * Adds 10 to the amount, and an empty field starts at 10. Example: "25" becomes 35.0, the
     * multiplier is updated and the field shows "35.0", which also fires the amount watcher. Text
     * that is not a number lands in the catch and shows the calculation error.
     */
    private void onPlusTenClick(View v) {
        try {
            if (String.valueOf(amountInput.getText()).isEmpty()) {
                this.updateAmounts(10.0f);
                this.amountInput.setText(String.valueOf(10));
            } else {
                float updatedAmount = Float.parseFloat(String.valueOf(amountInput.getText())) + 10.0f;
                this.updateAmounts(updatedAmount);
                this.amountInput.setText(String.valueOf(updatedAmount));
            }

        } catch (Exception e) {
            Toast.makeText(this.getContext(), getString(R.string.error_calculo_saldo), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Subtracts 10 and clamps at zero, and an empty field is left alone. Example: "8" would give
     * -2 and becomes 0. "15" gives "5.0", which the amount watcher then rejects as below 20,
     * setting the multiplier back to 0 with the minimum toast.
     */
    private void onMinusTenClick(View v) {
        try {
            if (!String.valueOf(amountInput.getText()).isEmpty()) {

                float updatedAmount = Float.parseFloat(String.valueOf(amountInput.getText())) - 10.0f;
                if (updatedAmount <= 0) {
                    this.updateAmounts(0.0f);
                    this.amountInput.setText(String.valueOf(0));
                } else {
                    this.updateAmounts(updatedAmount);
                    this.amountInput.setText(String.valueOf(updatedAmount));
                }

            }

        } catch (Exception e) {
            Toast.makeText(this.getContext(), getString(R.string.error_calculo_saldo), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the government permit note as an alert.
     */
    private void onDataInfoClick(View v) {
        this.showMessage(this.getString(R.string.apuestas_permiso_gob));
    }

    /**
     * Refused while dailyLimitReached is set. Otherwise the league dropdown gets an empty adapter
     * and blank text, so leagues of the previous sport cannot be picked while the new ones load.
     */
    private void onSportSelected(SportAdapter adapter, AdapterView parent, View view, int position, long id) {
        if (dailyLimitReached) {
            this.showMessage("Ha superado el monto de apuestas por día");
        } else {
            LeagueAdapter leagueAdapter = new LeagueAdapter(this.context, R.layout.adapter_simple_dropdown);

            adapter.addAll(new ArrayList());
            leagueInput.setAdapter(leagueAdapter);
            leagueInput.setText("");
            this.progressDialog.setMessage(getString(R.string.tae_fragment_espere));
            this.progressDialog.show();
            // The id of the tapped Deporte selects the leagues; loadLeagues also shows the
            // spinner.
            loadLeagues(((Deporte) parent.getItemAtPosition(position)).getIdDeporte());
        }


    }

    /**
     * Toggles the mark on address rows. Example: tap row 2 and the index becomes 2; tap row 4, row
     * 2 is unmarked and the index becomes 4; tap row 4 again, it is marked then unmarked and the
     * index returns to -1. selectedAddress always holds the last tapped row, marked or not.
     */
    private void onAddressSelected(AddressAdapter adapter, AdapterView parent, View view, int position, long id) {

        ((Direccion) parent.getItemAtPosition(position)).setSelected(true);
        selectedAddress = (Direccion) parent.getItemAtPosition(position);
        if (selectedAddressIndex > -1) {
            ((Direccion) parent.getItemAtPosition(selectedAddressIndex)).setSelected(false);
            if (this.selectedAddressIndex == position)
                this.selectedAddressIndex = -1;
            else
                this.selectedAddressIndex = position;
        } else {
            this.selectedAddressIndex = position;
        }

        // Redraws the rows so the new marks show.
        adapter.notifyDataSetChanged();
    }

    /**
     * Fills the form from the last tapped address. With no address chosen yet, fillAddressFields
     * gets null and shows its no-data toast.
     */
    private void onAddressConfirm(Dialog dialog, View v) {
        this.fillAddressFields(selectedAddress);
        dialog.dismiss();
    }

    private static void closeDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Refused while dailyLimitReached is set. getIdLiga is converted through its string form, so
     * the league id must be an integer string.
     */
    private void onLeagueSelected(AdapterView parent, View view, int position, long id) {
        if (dailyLimitReached) {
            this.showMessage("Ha superado el monto de apuestas por día");
        } else {
            this.loadLobby(Integer.parseInt(((Liga) parent.getItemAtPosition(position)).getIdLiga().toString()));
            this.progressDialog.setMessage(this.getString(R.string.tae_fragment_espere));
            this.progressDialog.show();
        }


    }

    private void onOddsOptionClick(EventAdapter adapter, View view, int position) {
        try {
            if (Float.parseFloat(String.valueOf(amountInput.getText())) >= 20) {
                Eve event;
                Lin line;
                switch (((TextView) view).getId()) {
                    case R.id.apt_row_opt_1:
                        event = adapter.getEvent(position);
                        line = adapter.getLine(position, 0);
                        break;
                    case R.id.apt_row_opt_2:
                        event = adapter.getEvent(position);
                        line = adapter.getLine(position, 1);
                        break;
                    case R.id.apt_row_opt_3:
                        event = adapter.getEvent(position);
                        line = adapter.getLine(position, 2);
                        break;
                    default:
                        return;
                }
                this.showBetPreview(event, line);
            } else {
                Toast.makeText(this.getContext(), getString(R.string.error_monto_min_apuestas), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this.getContext(), getString(R.string.error_apuestas_general), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns false only right after it leaves the lobby and shows the selection view again; every
     * other state returns true.
     */
    @Override
    public boolean isEnabled() {
        if (lobbyLayout.getVisibility() == View.VISIBLE) {
            lobbyLayout.setVisibility(View.GONE);
            selectionLayout.setVisibility(View.VISIBLE);
            return false;
        }
        if (selectionLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        return true;
    }

    /**
     * A null reply means the lobby failed, and -4000 means no response. Any other code builds the
     * lobby from the first league and that league's first market, so both lists must be non-empty.
     */
    @Override
    public void showLobby(LobbyPreMatchResponse response) {
        if (response == null) {
            this.showMessage(getString(R.string.venta_apuesta_fragment_error_lobby));
        } else if (response.getCodigoRespuesta() != -4000) {
            this.selectionLayout.setVisibility(View.GONE);
            this.lobbyLayout.setVisibility(View.VISIBLE);
            // The column count of the first market is passed to EventAdapter.
            int columnCount = ((MarketsLigas) ((Ligas) response.getLigas().get(0)).getMarkets().get(0)).getColumnas().getColumnas();
            // The third argument of EventAdapter is the getImpuesto value of the branch limits, so
            // showBranchLimits must have stored a response first.
            float minAmount = Float.parseFloat(branchLimits.getImpuesto().toString());
            EventAdapter eventAdapter = new EventAdapter(((Ligas) response.getLigas().get(0)).getDatosVista().getEventos(), columnCount, minAmount);
            // Taps on odds cells are routed to onOddsOptionClick together with this adapter.
            eventAdapter.listener = (view, position) -> this.onOddsOptionClick(eventAdapter, view, position);
            lobbyRecyclerView.setAdapter(eventAdapter);
            lobbyRecyclerView.setLayoutManager(new LinearLayoutManager(this.context));
            lobbyRecyclerView.setHasFixedSize(true);
            androidx.recyclerview.widget.DividerItemDecoration dividerItemDecoration = new androidx.recyclerview.widget.DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
            lobbyRecyclerView.addItemDecoration(dividerItemDecoration);
            // Resets the amount to 100. setText also fires the amount watcher, which applies 100
            // again after its range checks.
            this.amountInput.setText("100");
            this.updateAmounts(100.0f);
        } else {
            this.showMessage(getString(R.string.modal_sin_conexion_no_response));
        }

    }

    /**
     * Only the nullness of the reply is checked. A non-null reply opens SuccessFragment with the
     * receipt built in showBetResult; null opens ErrorFragment with code -1000 and the customer
     * phone. Either fragment replaces the container, is tagged with its ResultType name and is
     * added to the back stack.
     */
    @Override
    public void showConfirmBet(ConfirmaVentaApuestaResponse response) {
        Fragment targetFragment;
        FragmentTransaction transaction;
        ResultType resultType;
        if (response != null) {

            Bundle data = new Bundle();
            targetFragment = new SuccessFragment();
            data.putParcelable("TransactionData", this.transactionData);
            targetFragment.setArguments(data);
            transaction = this.getParentFragmentManager().beginTransaction();
            resultType = ResultType.EXITO;
        } else {
            TransactionData transactionData = new TransactionData(
                    "Venta de apuesta deportiva",
                    "-1000",
                    this.customerPhone,
                    "Error de aplicación"
            );
            Bundle data = new Bundle();
            targetFragment = new ErrorFragment();
            data.putParcelable("TransactionData", transactionData);
            targetFragment.setArguments(data);
            transaction = this.getParentFragmentManager().beginTransaction();
            resultType = ResultType.ERROR;
        }
        transaction.replace(R.id.fragment_container, targetFragment, resultType.name()).addToBackStack(null).commit();
    }

    /**
     * Null, -4000 and other codes are split as in showDeportes. On success the league dropdown
     * gets a new adapter and its pick listener.
     */
    @Override
    public void showLigas(LigasResponse response) {
        if (response == null) {
            this.showMessage(this.getString(R.string.venta_apuesta_fragment_error_ligas));
        } else if (response.getCodigoRespuesta() != -4000) {
            LeagueAdapter adapter = new LeagueAdapter(this.context, R.layout.adapter_simple_dropdown);
            adapter.addAll(response.getLigas());
            leagueInput.setAdapter(adapter);
            leagueInput.setOnItemClickListener((parent, view, position, id) -> this.onLeagueSelected(parent, view, position, id));
        } else {
            this.showMessage(this.getString(R.string.modal_sin_conexion_no_response));
        }

    }

    /**
     * Needs a non-null reply with at least one economic activity and one form field; anything else
     * shows the failure message.
     */
    @Override
    public void showRegistration(DatosAltaClienteResponse response) {
        if (response != null && response.getListadoActividadEconomica().size() > 0 && response.getListadoCampos().size() > 0) {
            this.showRegistrationForm(response);
        } else {
            this.showMessage("No se pudieron obtener los datos para realizar el registro");
        }
    }

    /**
     * Writes the chosen address into the read-only address fields. For each form field it scans
     * formLayouts for the layout with that field's id: state gets the region, id_city and Id_mun
     * both get the municipality, id_pais is fixed to México, and col gets the asentamiento. A null
     * address shows the no-data toast, and any exception, such as a failed cast, shows the address
     * error.
     */
    public void fillAddressFields(Direccion direccion) {
        try {
            TextInputEditText aux;
            if (direccion != null) {
                // Stored again so that an address passed in directly is also the one
                // collectRegistrationData reads.
                this.selectedAddress = direccion;
                for (ListadoCampo field : ((List<ListadoCampo>) this.formFields)) {
                    for (TextInputLayout v : ((List<TextInputLayout>) this.formLayouts)) {
                        if (field.getVariableName().compareTo("id_state") == 0 && v.getId() == field.getGenId()) {
                            aux = (TextInputEditText) v.getEditText();
                            aux.setText(direccion.getRegion());
                            break;
                        } else if (field.getVariableName().compareTo("id_city") == 0 && v.getId() == field.getGenId()) {
                            aux = (TextInputEditText) v.getEditText();
                            aux.setText(direccion.getMunicipio());
                            break;
                        } else if (field.getVariableName().compareTo("Id_mun") == 0 && v.getId() == field.getGenId()) {
                            aux = (TextInputEditText) v.getEditText();
                            aux.setText(direccion.getMunicipio());
                            break;
                        } else if (field.getVariableName().compareTo("id_pais") == 0 && v.getId() == field.getGenId()) {
                            aux = (TextInputEditText) v.getEditText();
                            aux.setText("México");
                            break;
                        } else if (field.getVariableName().compareTo("col") == 0 && v.getId() == field.getGenId()) {
                            aux = (TextInputEditText) v.getEditText();
                            aux.setText(direccion.getAsentamiento());
                            break;
                        }
                    }
                }
            } else {
                Toast.makeText(this.getContext(), getString(R.string.apuesta_registro_usuario_error_sin_datos_domicilio), Toast.LENGTH_SHORT).show();
            }


        } catch (Exception e) {
            Toast.makeText(this.getContext(), getString(R.string.apuesta_registro_usuario_error_direccion), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Three outcomes. Code 0 builds the receipt and asks the presenter to confirm the sale; code
     * 1063 offers customer registration; anything else, null included, opens ErrorFragment. Both
     * failure branches enable the apply button of the preview again.
     */
    @Override
    public void showBetResult(VentaApuestaResponse response) {
        if (response != null && response.getCodigoRespuesta() == 0) {
            // previewDialog must already exist; it is closed before the receipt is built.
            if (this.previewDialog.isShowing()) {
                this.previewDialog.dismiss();
            }
            Datos datos = this.presenter.getDatos();
            if (response.getCodigoRespuesta() == 0) {
                Date fecha = new Date();
                DateFormat dfe = new SimpleDateFormat("dd/MM/yyy");
                DateFormat dfh = new SimpleDateFormat("HH:mm:ss");
                // Joins the five store address getters, in this order, with single spaces.
                String plaza = datos.getCalleTienda() + " ";
                plaza += datos.getNoExtTienda() + " ";
                plaza += datos.getColoniaTienda() + " ";
                plaza += datos.getCiudadTienda() + " ";
                plaza += datos.getEstadoTienda();

                // The folio comes from the presenter and is stored in the receipt as text.
                int folio = this.presenter.getFolio();
                String titulo = "Venta de apuesta deportiva";
                String detalle_operacion = titulo.concat("\n");
                // The three amount arguments are the bet with any '$' removed, a zero, and the bet
                // again; for example, betAmountText "150" gives $150.00, $0.00 and $150.00.
                transactionData = new TransactionData(
                        this.customerPhone,
                        String.valueOf(folio),
                        response.getDatosTicket().getBoletoNumero(),
                        dfe.format(fecha),
                        datos.getNombreTienda(),
                        dfh.format(fecha),
                        "Apuesta realizada con exito.",
                        plaza,
                        datos.getIdTienda(),
                        cashier.getLabel(),
                        detalle_operacion,
                        this.currencyFormat.format(Double.parseDouble(String.valueOf(this.betAmountText).replace("$", ""))),
                        this.currencyFormat.format(Double.parseDouble("0")),
                        this.currencyFormat.format(Double.parseDouble(String.valueOf(this.betAmountText).replace("$", ""))),
                        ""
                );
                // The receipt carries the full sale reply and is marked as a bet ticket.
                transactionData.setVentaApuesta(response);
                transactionData.setTicket(true);
                transactionData.setApuestaTicket(1);

                // getCode is a different field from getCodigoRespuesta, and its value alone picks
                // the print string.
                String cadenaImpresion = "";
                if (response.getCode() == 0) {
                    cadenaImpresion = "0000";
                } else {
                    cadenaImpresion = "1000";
                }

                // transactionData is assigned before this request, so showConfirmBet has a receipt
                // to forward.
                this.presenter.requestConfirmaVenta(response.getDatosTicket().getBoletoNumero(), cadenaImpresion);

            }
        } else if (response != null && response.getCodigoRespuesta() == 1063) {
            // Code 1063 leads to an alert whose OK button starts the account lookup.
            this.applyButton.setEnabled(true);
            this.showUserNotRegisteredDialog("Usuario no registrado, por favor registre al usuario para poder continuar");
        } else {
            this.applyButton.setEnabled(true);
            TransactionData transactionData;
            // -4000 gets an empty message, other codes carry the server message, and a null reply
            // uses -1000 with no phone.
            if (response != null && response.getCodigoRespuesta() == -4000) {
                transactionData = new TransactionData(
                        "Venta de apuesta deportiva",
                        String.valueOf(response.getCodigoRespuesta()),
                        this.customerPhone,
                        ""
                );
            } else if (response != null) {
                transactionData = new TransactionData(
                        "Venta de apuesta deportiva",
                        String.valueOf(response.getCodigoRespuesta()),
                        this.customerPhone,
                        response.getMensajeRespuesta()
                );
            } else {
                transactionData = new TransactionData(
                        "Venta de apuesta deportiva",
                        "-1000",
                        "",
                        "Error de aplicación"
                );
            }

            if (this.previewDialog.isShowing()) {
                this.previewDialog.dismiss();
            }

            Bundle data = new Bundle();
            Fragment targetFragment = new ErrorFragment();
            data.putParcelable("TransactionData", transactionData);
            targetFragment.setArguments(data);
            // Like the success path, the error screen replaces this fragment and is added to the
            // back stack.
            this.getParentFragmentManager().beginTransaction().replace(R.id.fragment_container, targetFragment, ResultType.ERROR.name()).addToBackStack(null).commit();
        }

    }

    /**
     * Builds one outlined TextInputLayout per server field, in field order, and returns
     * formLayouts, which it replaces. Each layout gets a generated id stored on its field, and
     * that is how validation, collection and address filling find the view later. id_act_economica
     * and sex become dropdowns that cannot be typed in; every other field becomes a
     * TextInputEditText configured by its variable name.
     */
    public List buildRegistrationForm(List fields, List activityOptions) {
        this.formLayouts = new ArrayList();
        for (ListadoCampo field : ((List<ListadoCampo>) fields)) {
            // Default layout; the two dropdown branches replace it with one in the
            // exposed-dropdown style.
            TextInputLayout textInputLayout = new TextInputLayout(new androidx.appcompat.view.ContextThemeWrapper(getContext(), R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox));
            EditText editText;
            if (field.getVariableName().compareTo("id_act_economica") == 0) {
                textInputLayout = new TextInputLayout(new androidx.appcompat.view.ContextThemeWrapper(getContext(), R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox_ExposedDropdownMenu));
                textInputLayout.setHint(field.getCampo());
                textInputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
                textInputLayout.setBoxCornerRadii(8f, 8f, 8f, 8f);
                textInputLayout.setBoxBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                // genId links this layout to its field. genEditTextId is generated as well, but
                // only the text fields assign it to their edit text.
                field.setGenId(ViewCompat.generateViewId());
                textInputLayout.setId(field.getGenId());
                field.setGenEditTextId(ViewCompat.generateViewId());
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayoutParams.setMargins(0, 15, 0, 0);
                textInputLayout.setLayoutParams(linearLayoutParams);
                AutoCompleteTextView actSpinner = new AutoCompleteTextView(textInputLayout.getContext());


                // Lists the activities from the server. A pick calls onActivitySelected, the only
                // place selectedActivity is set.
                ArrayAdapter arrayAdapter = new ArrayAdapter(this.context, android.R.layout.simple_spinner_dropdown_item, activityOptions);
                actSpinner.setAdapter(arrayAdapter);

                // Not focusable, so no text can be typed and the value comes from the list.
                actSpinner.setFocusable(false);
                actSpinner.setClickable(true);
                actSpinner.setPadding(50, 0, 0, 0);

                actSpinner.setOnItemClickListener((parent, view, position, id) -> this.onActivitySelected(parent, view, position, id));
                textInputLayout.addView(actSpinner);
            } else if (field.getVariableName().compareTo("sex") == 0) {
                textInputLayout = new TextInputLayout(new androidx.appcompat.view.ContextThemeWrapper(getContext(), R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox_ExposedDropdownMenu));
                textInputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
                textInputLayout.setBoxCornerRadii(8f, 8f, 8f, 8f);
                textInputLayout.setBoxBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                textInputLayout.setHint(field.getCampo());
                field.setGenId(ViewCompat.generateViewId());
                textInputLayout.setId(field.getGenId());
                field.setGenEditTextId(ViewCompat.generateViewId());
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayoutParams.setMargins(0, 15, 0, 0);
                textInputLayout.setLayoutParams(linearLayoutParams);
                List<Sexo> sexs = new ArrayList<>();
                // Fixed choices: id 1 Masculino and id 2 Femenino. collectRegistrationData maps id
                // 1 to M and any other id to F.
                sexs.add(new Sexo(1, "Masculino"));
                sexs.add(new Sexo(2, "Femenino"));
                AutoCompleteTextView sexSpinner = new AutoCompleteTextView(textInputLayout.getContext());
                editText = sexSpinner;
                ArrayAdapter arrayAdapter = new ArrayAdapter(this.context, android.R.layout.simple_spinner_dropdown_item, sexs);
                sexSpinner.setAdapter(arrayAdapter);


                sexSpinner.setFocusable(false);
                sexSpinner.setClickable(true);
                sexSpinner.setPadding(50, 0, 0, 0);

                sexSpinner.setOnItemClickListener((parent, view, position, id) -> this.onSexSelected(parent, view, position, id));

                textInputLayout.addView(editText);
            } else {
                textInputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
                textInputLayout.setBoxCornerRadii(8f, 8f, 8f, 8f);
                textInputLayout.setBoxBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                // The birth date field gets a hint with the AAAA-MM-DD format that
                // validateAndSubmit parses.
                textInputLayout.setHint(field.getVariableName().compareTo("cump") == 0 ? "Fecha Nacimiento AAAA-MM-DD" : field.getCampo());
                field.setGenId(ViewCompat.generateViewId());
                textInputLayout.setId(field.getGenId());
                field.setGenEditTextId(ViewCompat.generateViewId());
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                linearLayoutParams.setMargins(0, 15, 0, 0);
                textInputLayout.setLayoutParams(linearLayoutParams);
                editText = new TextInputEditText(textInputLayout.getContext());
                linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Length limits apply only when getMaxLenght is positive, and tel and cel are
                // capped at getMinLenght instead. Example: a tel field with min 10 and max 15
                // accepts at most 10 characters.
                if (field.getMaxLenght() > 0) {
                    InputFilter[] fArray;
                    if (field.getVariableName().compareTo("tel") == 0 || field.getVariableName().compareTo("cel") == 0) {
                        fArray = new InputFilter[]{
                                new InputFilter.LengthFilter(field.getMinLenght())
                        };
                    } else {
                        fArray = new InputFilter[]{
                                new InputFilter.LengthFilter(field.getMaxLenght())
                        };
                    }
                    editText.setFilters(fArray);
                }
                // Address fields and cel are read-only: the address values come from
                // fillAddressFields, and cel comes from the phone typed in the preview.
                if (field.getVariableName().compareTo("id_pais") == 0 || field.getVariableName().compareTo("id_state") == 0 || field.getVariableName().compareTo("id_city") == 0 || field.getVariableName().compareTo("Id_mun") == 0 || field.getVariableName().compareTo("col") == 0 || field.getVariableName().compareTo("cel") == 0) {
                    editText.setEnabled(false);
                }

                if (field.getVariableName().compareTo("cel") == 0) {
                    editText.setText(this.customerPhone);
                }

                editText.setId(field.getGenEditTextId());
                if (field.getVariableName().compareTo("cp") == 0) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // Look up the addresses once a full postal code has been typed
                    editText.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            try {
                                // Fires whenever the text reaches exactly five characters, so
                                // editing back to five digits sends another lookup.
                                if (s.length() == 5) {
                                    progressDialog.setMessage(getString(R.string.tae_fragment_espere));
                                    progressDialog.show();
                                    presenter.requestAddressByPostalCode(String.valueOf(s));
                                }
                            } catch (Exception e) {
                                Toast.makeText(getContext(), "Código postal inválido", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                } else if (field.getVariableName().compareTo("tel") == 0 || field.getVariableName().compareTo("cel") == 0) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (field.getVariableName().compareTo("cump") == 0) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    // Only the lowercase type "string" gets sentence caps here; every other value
                    // goes through getInputTypeFor.
                    editText.setInputType(field.getTipoDato().compareTo("string") == 0 ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES : this.getInputTypeFor(field.getTipoDato()));
                }
                editText.setLayoutParams(linearLayoutParams);
                textInputLayout.addView(editText);
            }


            ((List) this.formLayouts).add(textInputLayout);
        }
        return this.formLayouts;
    }

    /**
     * Copies the form into the formFields values and rebuilds clientData. Text fields in the long
     * name list take the text of the layout with the matching id. The sex, country, state, city,
     * municipality and activity fields take their values from the stored selections and stop at
     * the first layout without checking ids, and only these also fill clientData. A null selection
     * throws here, and the catch in validateAndSubmit then shows its validation error instead of
     * opening the login.
     */
    public void collectRegistrationData() {
        clientData = new AuxDatosCliente();
        for (ListadoCampo field : ((List<ListadoCampo>) this.formFields)) {
            for (TextInputLayout v : ((List<TextInputLayout>) this.formLayouts)) {
                if (field.getVariableName().compareTo("nom") == 0 ||
                        field.getVariableName().compareTo("nom_b") == 0 ||
                        field.getVariableName().compareTo("ape") == 0 ||
                        field.getVariableName().compareTo("ape_materno") == 0 ||
                        field.getVariableName().compareTo("cump") == 0 ||
                        field.getVariableName().compareTo("email") == 0 ||
                        field.getVariableName().compareTo("email_c") == 0 ||
                        field.getVariableName().compareTo("calle") == 0 ||
                        field.getVariableName().compareTo("num") == 0 ||
                        field.getVariableName().compareTo("num_i") == 0 ||
                        field.getVariableName().compareTo("col") == 0 ||
                        field.getVariableName().compareTo("cp") == 0 ||
                        field.getVariableName().compareTo("tel") == 0 ||
                        field.getVariableName().compareTo("cel") == 0 ||
                        field.getVariableName().compareTo("rfc") == 0 ||
                        field.getVariableName().compareTo("curp") == 0
                ) {
                    if (v.getId() == field.getGenId()) {
                        TextInputEditText aux = (TextInputEditText) v.getEditText();
                        field.setValue(String.valueOf(aux.getText()));
                        break;
                    }
                } else if (field.getVariableName().compareTo("sex") == 0) {
                    field.setValue(String.valueOf(this.selectedSex.getId()));
                    this.clientData.setSexo(String.valueOf(this.selectedSex.getId()).compareTo("1") == 0 ? "M" : "F");
                    break;
                } else if (field.getVariableName().compareTo("id_pais") == 0) {
                    field.setValue(String.valueOf(this.selectedAddress.getIdPais()));
                    clientData.setPais("México");
                    break;
                } else if (field.getVariableName().compareTo("id_state") == 0) {
                    field.setValue(String.valueOf(this.selectedAddress.getIdEstado()));
                    clientData.setEstado(this.selectedAddress.getRegion());
                    break;
                } else if (field.getVariableName().compareTo("id_city") == 0) {
                    field.setValue(String.valueOf(this.selectedAddress.getIdCiudad()));
                    clientData.setCiudad(this.selectedAddress.getMunicipio());
                    break;
                } else if (field.getVariableName().compareTo("Id_mun") == 0) {
                    field.setValue(String.valueOf(this.selectedAddress.getIdMunicipio()));
                    clientData.setMunicipio(this.selectedAddress.getMunicipio());
                    break;
                } else if (field.getVariableName().compareTo("id_act_economica") == 0) {
                    field.setValue(String.valueOf(this.selectedActivity.getId()));
                    clientData.setActividadEconomica(this.selectedActivity.getLabel());
                    break;
                }
            }
        }
    }

    /**
     * Called from showBranchLimits once the daily limit allows selling; showDeportes hides the
     * spinner shown here.
     */
    public void loadSports() {
        this.progressDialog.setMessage(getString(R.string.tae_fragment_espere));
        this.progressDialog.show();
        this.presenter.requestDeportes(this.presenter.getApuesteria());
    }

    /**
     * Maps a type name to an input type: "String" gives capitalised text, "int" gives digits, and
     * anything else gives plain text; for example, "date" gives TYPE_CLASS_TEXT. Lowercase
     * "string" is handled in buildRegistrationForm and never reaches here.
     */
    public int getInputTypeFor(String field) {
        switch (field) {
            case "String":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            case "int":
                return InputType.TYPE_CLASS_NUMBER;
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }


    /**
     * Shows the spinner and asks the presenter for the leagues of one sport; onSportSelected has
     * already shown the same spinner.
     */
    public void loadLeagues(int deporteId) {
        this.progressDialog.setMessage(getString(R.string.tae_fragment_espere));
        this.progressDialog.show();
        this.presenter.requestLigasByDeporte(this.presenter.getApuesteria(), deporteId);
    }

    /**
     * Dependencies are built here, after onViewCreated has bound the views, so loadBanner finds
     * bannerImage.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.initDependencies();
    }

    /**
     * First request of the screen; through showBranchLimits, the limits it returns decide whether
     * the sport list loads.
     */
    public void loadBranchLimits() {
        this.progressDialog.setMessage(this.getString(R.string.tae_fragment_espere));
        this.progressDialog.show();
        this.presenter.requestSucursalLimits(this.presenter.getApuesteria());
    }

    /**
     * Unlike the other loaders, it does not show the spinner; onLeagueSelected shows it after
     * calling this method.
     */
    public void loadLobby(int ligaId) {
        this.presenter.requestLobbyPreMatch(this.presenter.getApuesteria(), ligaId);
    }


    /**
     * progressDialog and presenter must exist before loadBranchLimits, which uses both. Amounts are
     * formatted as es-MX currency. Any exception shows the generic error toast and leaves the
     * remaining fields unset.
     */
    public void initDependencies() {
        try {
            this.currencyFormat = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));
            this.connectivityChecker = new NetworkChecker(this.context);
            this.progressDialog = new ProgressDialog(this.context);
            this.presenter = new ApuestaPresenter(this);

            this.loadBanner();
            this.loadBranchLimits();
        } catch (Exception e) {
            Toast.makeText(this.getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The response is stored even when it is null or failed, and later amount checks read
     * branchLimits.getLimites() directly. The min and max labels change only when both limits are
     * present and positive. Code -4000 is reported as no response.
     */
    @Override
    public void showBranchLimits(LimitesSucursalResponse response) {
        this.branchLimits = response;
        String message;
        if (response == null) {
            message = getString(R.string.venta_apuesta_fragment_error_limites);
        } else if (response.getCodigoRespuesta() != -4000) {
            if (response.getCodigoRespuesta() == 0) {
                if (response.getLimites().getAptaMin() != null && response.getLimites().getAptaMin() > 0 && response.getLimites().getAptaMax() != null && response.getLimites().getAptaMax() > 0) {
                    String minAmount = this.getResources().getString(R.string.venta_apuesta_fragment_txtView_monto_min)
                            + this.currencyFormat.format(Float.parseFloat(response.getLimites().getAptaMin().toString()));
                    String maxAmount = this.getResources().getString(R.string.venta_apuesta_fragment_txtView_monto_max)
                            + this.currencyFormat.format(Float.parseFloat(response.getLimites().getAptaMax().toString()));
                    this.minAmountText.setText(minAmount);
                    this.maxAmountText.setText(maxAmount);
                }

                // A limit flag of 1 means the daily amount is used up: sports are not loaded and
                // selection stays blocked. Any other value unblocks selection and loads the
                // sports.
                if (response.getLimiteVentaApuesta() != 1) {
                    this.dailyLimitReached = false;
                    this.loadSports();
                } else {
                    this.dailyLimitReached = true;
                    message = "Ha superado el monto de apuestas por día";
                    this.showMessage(message);
                }

                // Returning here skips the final message, so a code 0 reply shows nothing unless
                // the daily limit is reached.
                return;
            }

            // Codes other than 0 and -4000 show the server's own message.
            message = response.getMensajeRespuesta();
        } else {
            message = this.getString(R.string.modal_sin_conexion_no_response);
        }

        this.showMessage(message);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = (Activity) context;
    }

    @Override
    public void showGenericResult(GenericOk response) {
        if (response != null && response.getCodigoRespuesta() == 0) {
            if (this.registrationDialog.isShowing()) {
                this.registrationDialog.dismiss();
            }
            Toast.makeText(this.getContext(), response.getMensajeRespuesta(), Toast.LENGTH_SHORT).show();
        } else {
            this.showMessage("No se puede registrar al usuario.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_venta_apuesta, container, false);
    }

    /**
     * Refills context and activity from requireActivity() when either is null. The value returned is the
     * application context, not the activity.
     */
    @Override
    public Context getAppContext() {
        if (this.context == null || this.activity == null) {
            this.context = this.requireActivity();
            this.activity = (Activity) this.requireActivity();
        }
        return this.activity.getApplication().getApplicationContext();
    }

    @Override
    public void hideLoading() {
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    public void onLoginResult(String result, Cajero cashier) {
        if (!result.isEmpty()) {
            this.cashier = cashier;
            this.progressDialog.setMessage(getString(R.string.tae_fragment_espere));
            this.progressDialog.show();
            if (this.loginAction == 1) {
                this.presenter.sendVentaApuesta(this.customerPhone, Float.parseFloat(this.betAmountText), this.selectedEvent, this.selectedLine, this.selectedLine.getAuxMonto(), result);
            } else if (this.loginAction == 2) {
                this.presenter.sendAltaCliente(this.formFields, this.clientData, result);
            }
        } else {
            this.showMessage(getString(R.string.error_auth));
        }

    }

    @Override
    public void showMessage(String message) {
        try {
            new MaterialAlertDialogBuilder(this.context).setTitle(this.getResources().getString(R.string.alert_atencion))
                    .setIcon(R.drawable.img_mtc_circulo_logo)
                    .setMessage(message)
                    .setPositiveButton(this.getResources().getString(R.string.dialog_ok), null)
                    .show();
        } catch (Exception e) {

        }
    }

    /**
     * getContext and onResume refill these from requireActivity() when they are needed again.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
        this.activity = null;

    }

    /**
     * Opens a non-cancelable dialog with one generated input per server field. formFields is
     * replaced before the form is built, so the ids that buildRegistrationForm writes land on the
     * same objects that validation and collection later read. Any failure shows the form-load
     * message.
     */
    public void showRegistrationForm(DatosAltaClienteResponse response) {
        try {
            this.registrationDialog = new Dialog(this.context);
            this.registrationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.registrationDialog.setCancelable(false);
            this.registrationDialog.setContentView(R.layout.dialog_apuestas_registro_usuario);

            this.formFields = response.getListadoCampos();
            List<?> activities = new ArrayList<>();
            List<TextInputLayout> formLayouts = buildRegistrationForm(response.getListadoCampos(), response.getListadoActividadEconomica());


            LinearLayout linearLayout = this.registrationDialog.findViewById(R.id.dialog_apuesta_registro_usuario_linearLayout);
            ImageView imgClose = this.registrationDialog.findViewById(R.id.apt_dialog_evento_close);
            Button btnRegister = this.registrationDialog.findViewById(R.id.dialog_apuesta_registro_usuario_btn_registrar);

            for (View v : formLayouts) {
                linearLayout.addView(v);
            }

            btnRegister.setOnClickListener(v -> this.onRegisterClick(v));

            imgClose.setOnClickListener(v -> {
                this.onRegisterDialogClose(v);
            });

            this.registrationDialog.show();
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height for the dialog window.
            this.registrationDialog.getWindow().setLayout(-1, -2);
        } catch (Exception e) {
            this.showMessage("No se puede cargar el formulario de registro");
        }
    }

    /**
     * Alert whose OK button shows the spinner and asks the presenter for account info; a failure
     * to show it is ignored.
     */
    public void showUserNotRegisteredDialog(String message) {
        try {
            new MaterialAlertDialogBuilder(this.context).setTitle(this.getResources().getString(R.string.alert_atencion))
                    .setIcon(R.drawable.img_mtc_circulo_logo)
                    .setMessage(message)
                    .setPositiveButton(this.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            progressDialog.setMessage(getString(R.string.tae_fragment_espere));
                            progressDialog.show();
                            presenter.requestAccountInfo();
                        }
                    })
                    .show();
        } catch (Exception e) {

        }
    }

    /**
     * Builds a non-cancelable preview for one odds line and rebinds applyButton to its button. The
     * gain shown is the line's aux amount, and the terms box starts unchecked each time. Any
     * exception, such as an amount that does not parse, leaves no preview and no message.
     */
    public void showBetPreview(Eve event, Lin line) {
        try {
            this.previewDialog = new Dialog(this.context);
            this.previewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.previewDialog.setCancelable(false);
            this.previewDialog.setContentView(R.layout.dialog_preview_apuesta);
            TextView title = this.previewDialog.findViewById(R.id.apt_dialog_evento_tittle);
            TextView option = this.previewDialog.findViewById(R.id.apt_dialog_evento_favor);
            TextView betAmount = this.previewDialog.findViewById(R.id.apt_dialog_evento_apuesta);
            TextView gainAmount = this.previewDialog.findViewById(R.id.apt_dialog_evento_ganas);
            ImageView imgClose = this.previewDialog.findViewById(R.id.apt_dialog_evento_close);
            TextInputLayout number = this.previewDialog.findViewById(R.id.apt_dialog_evento_inputLayout_numero);
            TextInputEditText numberEditText = this.previewDialog.findViewById(R.id.apt_dialog_evento_editText_numero);
            CheckBox checkBoxTerms = this.previewDialog.findViewById(R.id.apt_dialog_check_terms);
            checkBoxTerms.setChecked(false);
            this.applyButton = this.previewDialog.findViewById(R.id.apt_dialog_evento_apostar);

            title.setText(event.getNombreEvento());
            option.setText("Favor: " + line.getSeleccionNombre());
            this.betAmountText = String.valueOf(amountInput.getText());
            betAmount.setText(this.context.getResources().getString(R.string.venta_apuesta_fragment_txt_apuesta) + " " + this.currencyFormat.format(Float.parseFloat(this.betAmountText)));
            gainAmount.setText(this.context.getResources().getString(R.string.venta_apuesta_fragment_txt_ganas) + " " + this.currencyFormat.format(line.getAuxMonto()));

            this.applyButton.setOnClickListener(v -> this.onBetConfirm(number, numberEditText, checkBoxTerms, event, line, v));
            imgClose.setOnClickListener(v -> this.onPreviewClose(v));
            this.previewDialog.show();
            this.previewDialog.getWindow().setLayout(-1, -2);
        } catch (Exception e) {

        }
    }


    /**
     * Lists the addresses for a postal code in a non-cancelable dialog. Taps toggle marks through
     * onAddressSelected, the select button fills the form, and the close icon dismisses the dialog
     * without filling. Any exception, including one from a null reply, shows the address error
     * toast.
     */
    @Override
    public void showAddress(DatosDireccionResponse response) {
        try {
            Dialog dialog = new Dialog(this.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_seleccion_domicilio);
            ImageView imgClose = dialog.findViewById(R.id.apt_dialog_dom_close);
            Button btnSel = dialog.findViewById(R.id.apt_dialog_dom_sel);
            ListView addressListView = dialog.findViewById(R.id.apt_dialog_dom_lista);

            AddressAdapter addressAdapter = new AddressAdapter(this.context, R.layout.adapter_listado_domicilio);
            addressAdapter.addAll(response.getDireccion());
            addressListView.setAdapter(addressAdapter);
            addressListView.setOnItemClickListener((parent, view, position, id) -> this.onAddressSelected(addressAdapter, parent, view, position, id));

            btnSel.setOnClickListener(v -> this.onAddressConfirm(dialog, v));
            imgClose.setOnClickListener(v -> closeDialog(dialog, v));

            dialog.show();
            dialog.getWindow().setLayout(-1, -2);
        } catch (Exception e) {
            Toast.makeText(this.getContext(), getString(R.string.apuesta_registro_usuario_error_domicilio), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.context == null) {
            this.context = this.requireActivity();
            this.activity = (Activity) this.requireActivity();
        }
    }

    /**
     * A null reply means the request failed, and -4000 means no response; any other code fills the
     * sport dropdown. The spinner is hidden in every case.
     */
    @Override
    public void showDeportes(DeportesResponse response) {
        if (response == null) {
            this.showMessage(getString(R.string.venta_apuesta_fragment_error_deportes));
        } else if (response.getCodigoRespuesta() != -4000) {
            SportAdapter sportAdapter = new SportAdapter(this.context, R.layout.adapter_simple_dropdown);
            sportAdapter.addAll(response.getDeportes());
            sportInput.setAdapter(sportAdapter);
            sportInput.setOnItemClickListener((parent, view, position, id) -> this.onSportSelected(sportAdapter, parent, view, position, id));
        } else {
            this.showMessage(getString(R.string.modal_sin_conexion_no_response));
        }

        this.hideLoading();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.bannerImage = view.findViewById(R.id.apuestas_venta_imgView_banner);
        this.sportInput = view.findViewById(R.id.venta_apt_editText_sel_deporte);
        this.leagueInput = view.findViewById(R.id.venta_apt_editText_sel_liga);

        this.selectionLayout = view.findViewById(R.id.apt_vista_venta_sel);
        this.lobbyLayout = view.findViewById(R.id.apt_vista_lobby);
        this.lobbyRecyclerView = view.findViewById(R.id.apuestas_venta_reView_lobby);

        this.amountInput = view.findViewById(R.id.venta_apt_editText_monto);
        // Keeps the lobby multiplier in step with the amount text. One-character values are not
        // range-checked and leave the multiplier unchanged; from two characters on, a value below
        // 20 or above the branch maximum sets it to 0 with a toast. Example: "5" changes nothing,
        // "15" gives 0, "250" with a max of 200 gives 0, and "150" gives 150. Empty text gives 0,
        // and text that does not parse, or unset limits, shows the calculation error.
        this.amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (s.length() > 0) {
                        float upAmount = Float.parseFloat(String.valueOf(s));
                        if (s.length() >= 2) {
                            if (upAmount < 20) {
                                updateAmounts(0.0f);
                                Toast.makeText(getContext(), getString(R.string.error_monto_min_apuestas), Toast.LENGTH_SHORT).show();
                            } else if (upAmount > branchLimits.getLimites().getAptaMax()) {
                                updateAmounts(0.0f);
                                Toast.makeText(getContext(), "El monto máximo de apuesta es de $" + branchLimits.getLimites().getAptaMax().toString() + " MXN", Toast.LENGTH_SHORT).show();
                            } else {
                                updateAmounts(upAmount);
                            }
                        }
                    } else {
                        updateAmounts(0.0f);
                    }
                } catch (Exception e) {
                    Toast.makeText(getContext(), getString(R.string.error_calculo_saldo), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The plus and minus buttons edit the text, so the watcher also runs after each of them.
        this.plusTenButton = view.findViewById(R.id.venta_apt_btn_mas_10);
        this.plusTenButton.setOnClickListener((v) -> this.onPlusTenClick(v));


        this.minusTenButton = view.findViewById(R.id.venta_apt_btn_menos_10);
        this.minusTenButton.setOnClickListener((v) -> this.onMinusTenClick(v));

        this.dataInfoButton = view.findViewById(R.id.txtViewDatosGob);
        this.dataInfoButton.setOnClickListener((v) -> this.onDataInfoClick(v));

        // Filled by showBranchLimits when both limits are positive.
        this.minAmountText = view.findViewById(R.id.venta_apt_txtView_monto_min);
        this.maxAmountText = view.findViewById(R.id.venta_apt_txtView_monto_max);
    }

    /**
     * Loads the fixed banner with Glide, center-cropped into bannerImage and tied to this
     * fragment's lifecycle; failures are ignored.
     */
    public void loadBanner() {
        try {
            ((RequestBuilder) com.bumptech.glide.Glide.with(this).
                    load("https://cdn.example/extensions/app/sliders_apuestas/slider_apuestas_principal.jpg").centerCrop())
                    .into(this.bannerImage);

        } catch (Exception e) {

        }


    }

    /**
     * Each field is checked only against the layout whose id matches it, and its error is reset
     * first, so every pass shows only current problems. Only when all checks pass does it set
     * loginAction to 2 and collect the data. That happens before the login dialog opens, so
     * clientData is ready when onLoginResult runs.
     */
    public void validateAndSubmit() {
        try {
            boolean isValid = true;
            // Holds the email text so the email_c check can compare against it. This depends on
            // email coming before email_c in formFields; otherwise aux is still empty and any
            // confirmation mismatches.
            String aux = "";
            for (ListadoCampo field : ((List<ListadoCampo>) this.formFields)) {
                for (TextInputLayout v : ((List<TextInputLayout>) this.formLayouts)) {
                    // Dropdown fields are checked against their stored selection, not their text.
                    if (field.getVariableName().compareTo("id_act_economica") == 0) {
                        if (v.getId() == field.getGenId()) {
                            v.setErrorEnabled(false);
                            if (this.selectedActivity == null) {
                                v.setError("Requerido");
                                isValid = false;
                            }
                        }
                    } else if (field.getVariableName().compareTo("sex") == 0) {
                        if (v.getId() == field.getGenId()) {
                            v.setErrorEnabled(false);
                            if (v.getId() == field.getGenId() && this.selectedSex == null) {
                                v.setError("Requerido");
                                isValid = false;
                            }
                        }
                    } else if (v.getEditText() instanceof TextInputEditText) {
                        TextInputEditText aux2 = (TextInputEditText) v.getEditText();
                        if (v.getId() == field.getGenId()) {
                            v.setErrorEnabled(false);
                            if (field.getObligatorio() == 1 && String.valueOf(aux2.getText()).isEmpty()) {
                                v.setError("Requerido");
                                isValid = false;
                            }
                            if (field.getVariableName().compareTo("tel") == 0 && String.valueOf(aux2.getText()).isEmpty()) {
                                v.setError("El teléfono debe ser de 10 dígitos");
                                isValid = false;
                            }
                            if (field.getVariableName().compareTo("email") == 0) {
                                if (String.valueOf(aux2.getText()).isEmpty()) {
                                    v.setError("Correo requerido");
                                    isValid = false;
                                } else {
                                    aux = String.valueOf(aux2.getText());
                                }
                            }
                            if (field.getVariableName().compareTo("cump") == 0) {
                                if (String.valueOf(aux2.getText()).isEmpty()) {
                                    v.setError("Ingrese fecha de nacimiento AAAA-MM-DD");
                                    isValid = false;
                                } else {
                                    try {
                                        // Parses yyyy-MM-dd with the default lenient parsing of
                                        // SimpleDateFormat; text it cannot parse gives the
                                        // verification error.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                        Calendar birthDate = Calendar.getInstance();
                                        birthDate.setTime(sdf.parse(String.valueOf(aux2.getText())));
                                        Calendar today = Calendar.getInstance();
                                        today.setTime(new Date());
                                        // Only the calendar years are compared
                                        int year = (today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR));
                                        // Example: a birth year 17 years back fails, and one 18
                                        // years back passes whatever the month.
                                        if (year < 18) {
                                            v.setError("Debe ser mayor de 18 años");
                                            isValid = false;
                                        }
                                    } catch (Exception e) {
                                        v.setError("Verifique su fecha de nacimiento AAAA-MM-DD");
                                        isValid = false;
                                    }
                                }
                            }
                            if (field.getVariableName().compareTo("email_c") == 0) {
                                if (String.valueOf(aux2.getText()).isEmpty()) {
                                    v.setError("Confirmación requerida");
                                    isValid = false;
                                } else {
                                    if (aux.compareTo(String.valueOf(aux2.getText())) != 0) {
                                        v.setError("Los correos no coinciden");
                                        isValid = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (isValid) {
                this.loginAction = 2;
                this.collectRegistrationData();
                LoginDialogFragment loginFragment = new LoginDialogFragment(this.getContext());
                loginFragment.setTargetFragment(this, 1);
                loginFragment.show(this.getParentFragmentManager(), "LoginDialog");
            }
        } catch (Exception e) {
            // Any exception, such as a null selection in collectRegistrationData, lands here, and
            // the login does not open.
            Toast.makeText(this.getContext(), getString(R.string.apuesta_registro_usuario_error_validar), Toast.LENGTH_SHORT).show();
        }
    }

}
