/*
 * Collects an email, a concept and an amount for a card charge, checks them, asks the cashier to
 * log in through a dialog, and then hands the charge to an external payment app through an
 * ActivityResultLauncher supplied by the host. The app's result arrives in one of two ways:
 * through handleActivityResult, or through initialize() when the fragment is built with a stored
 * ActivityResult, in which case the form is first refilled from JSON held by the presenter. The
 * result becomes a RestRequest that the presenter submits with the login token. The reply arrives
 * in sendRequest, which replaces this screen with a success or error fragment. The fields
 * reference, token, cajero and transactionResult carry state across these steps, so the order
 * login, launch, result, reply must hold.
 */
package app.tpv;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.login.LoginDialogFragment;
import app.ticket.NetworkChecker;
import app.ticket.ResultType;
import app.payment2.PaymentRequestBuilder;
import app.payment2.PaymentResponse;

import error.ErrorFragment;
import success.SuccessFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.extradata.TransactionData;
import mx.com.calvanex.mtcapp.data.model.restrequest.ReferenciaRequest;
import mx.com.calvanex.mtcapp.data.model.restrequest.RestRequest;
import mx.com.calvanex.mtcapp.data.model.startup.Cajero;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;

import org.json.JSONObject;

/**
 * Fragmento de cobro con tarjeta mediante la aplicación Billpocket
 */

public class TpvPaymentFragment extends Fragment implements SessionView, LoginDialogFragment.LoginListener {

    /**
     * Result handed in by the host when it rebuilds this fragment to receive a payment outcome;
     * when non-null, initialize() restores the form and processes it straight away.
     */
    private ActivityResult resultData;
    /**
     * Launcher owned by the host; only the two-argument constructor sets it.
     */
    private ActivityResultLauncher launcher;

    //=======================================
    // Dependencias
    //=======================================
    private Context context;
    /**
     * Same object as context, cast to Activity; used for the package manager when resolving the
     * intent and for the Application in getAppContext().
     */
    private Activity activity;
    /**
     * Created in initialize() and set to null in onDetach().
     */
    private SessionPresenterImpl presenter;

    //=======================================
    // Campos
    //=======================================
    private TextInputEditText emailInput;
    private TextInputEditText conceptInput;
    private TextInputEditText totalInput;
    private TextInputEditText confirmInput;
    private TextInputLayout emailLayout;
    private TextInputLayout conceptLayout;
    private TextInputLayout totalLayout;
    private TextInputLayout confirmLayout;
    /**
     * Shows the total field formatted as Mexican currency while the user types.
     */
    private TextView totalText;
    private Button cobrarButton;
    //Otros
    private Cajero cajero;
    /**
     * Reference for the current charge; reset to empty at each start, given to the payment app,
     * and later sent in the submitted request and the error screens.
     */
    private String reference="";
    private FirebaseCrashlytics crashReporter;
    private NetworkChecker terminalStore;
    private ProgressDialog progressDialog;
    /**
     * Mexican-locale currency formatter created in initialize(); the total field's watcher uses
     * it.
     */
    private NumberFormat currencyFormat;

    // Request de BP
    private final int requestCode = 1001;
    /**
     * Parsed response from the payment app; sendRequest reads its result code to pick the next
     * screen, so it must be set before the presenter replies.
     */
    private PaymentResponse transactionResult;
    /**
     * Session code from the login dialog, or from the restored JSON; passed to the presenter as
     * the token for submission.
     */
    private String token;

    // Estado del pago
    private boolean paymentStarted = false;
    // Datos temporales
    JSONObject pendingData = new JSONObject();

    /**
     * Runs from onActivityCreated, after onViewCreated has bound the views, so the inputs it fills
     * already exist. It builds the helpers. If a stored result is present, it refills the form
     * from the presenter's JSON and processes that result. Only then does it check whether the
     * payment app is installed.
     */
    private void initialize() {
        try {

            crashReporter = FirebaseCrashlytics.getInstance();
            // Every catch block in this class records into this reporter.
            crashReporter.setCrashlyticsCollectionEnabled(true);
            currencyFormat = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));
            terminalStore = new NetworkChecker(context);
            progressDialog = new ProgressDialog(context);
            presenter = new SessionPresenterImpl(this);
            // The JSON must hold the keys email, concepto, total and token, as written by
            // startBillpocketPayment; a missing key throws JSONException, which lands in the catch
            // below and skips the install check.
            if(resultData!=null){
                JSONObject jsonObject=new JSONObject(presenter.getPhone());

                emailInput.setText(jsonObject.getString("email"));
                conceptInput.setText(jsonObject.getString("concepto"));
                totalInput.setText(jsonObject.getString("total"));
                // The confirmation field gets the same total, so the match check passes if the
                // user charges again.
                confirmInput.setText(jsonObject.getString("total"));
                token=jsonObject.getString("token");
                Toast.makeText(getContext(),getString(R.string.error_bp_recuperando),Toast.LENGTH_SHORT).show();
                handleActivityResult(resultData);

            }

            // Charging is blocked until onVerifyClick finds the app and re-enables the button.
            if (!isBillpocketInstalled()) {
                cobrarButton.setEnabled(false);
                showBillpocketDialog();
            }
        }
        catch (Exception exception) {
            crashReporter.recordException(exception);
            Toast.makeText(getContext(),getString(R.string.error_generico),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tries the store app's market scheme first and falls back to the store's web page when no app
     * handles that scheme.
     */
    private void openBillpocketStore(View view) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.billpocket.billpocket")));
        }
        catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.billpocket.billpocket")));
        }
    }

    /**
     * Checks the install again, so the dialog closes only once the app is found; otherwise it
     * stays open and shows a toast.
     */
    private void onVerifyClick(Dialog dialog, View view)
    {
        if (this.isBillpocketInstalled()) {
            cobrarButton.setEnabled(true);
            dialog.dismiss();
        }
        else {
            Toast.makeText(getContext(),getString(R.string.error_bp_no_instalado),Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Leaves the charge button disabled; only onVerifyClick enables it again.
     */
    private void onCancelClick(Dialog dialog, View view) {
        cobrarButton.setEnabled(false);
        dialog.dismiss();
    }

    /**
     * Charging only starts through validation, which may open the login dialog.
     */
    private void onCobrarClick(View view) {
        validateInputs();
    }

    /**
     * Turns the launcher's result into a submission. On RESULT_OK the response is parsed and a
     * progress dialog is shown, and hideProgress closes it later. A payment-app result of 1 is
     * sent as code "0" with the normalized authorization. Any other value is sent as code "109".
     * Cancellation and unknown result codes only show an alert.
     */
    public void handleActivityResult(ActivityResult obj) {
        try {
            // Obtencion del codigo resultado
            if (obj.getResultCode() == Activity.RESULT_OK) {
                transactionResult = PaymentResponse.fromIntent(obj.getData());

                progressDialog.setMessage(getString(R.string.tae_fragment_espere));
                progressDialog.show();

                // Default text used when statusInfo is absent; the app's own status text, when
                // present, always replaces these defaults.
                String responseMessage = "Error contacte a soporte para más información";

                if(transactionResult.getStatusInfo()==null&&transactionResult.getTransactionResult()==1)
                    responseMessage = "Aprobada";
                else if(transactionResult.getStatusInfo()==null&& transactionResult.getTransactionResult()==2)
                    responseMessage = "Transacción declinada";


                if(transactionResult.getTransactionResult()==1) {
                    // For result 1 the arguments map as auth = normalized authorization,
                    // confirmationCode = reference, transactionNumber = raw authorization and
                    // referencia2 = transaction id.
                    submitTransaction(
                            "0",
                            (transactionResult.getStatusInfo()!=null)?transactionResult.getStatusInfo():responseMessage,
                            presenter.normalizeCode(transactionResult.getAuthorization()),
                            reference,
                            transactionResult.getAuthorization(),
                            transactionResult.getTransactionId());
                }
                else if(transactionResult.getTransactionResult()==2){
                    // For codes other than "0", submitTransaction does not use auth or
                    // confirmationCode, so only the message, the reference (as transactionNumber)
                    // and the transaction id reach the request.
                    submitTransaction(
                            "109",
                            (transactionResult.getStatusInfo()!=null)?transactionResult.getStatusInfo():responseMessage,
                            "0",
                            conceptInput.getText()+"",
                            reference,
                            transactionResult.getTransactionId());
                }
                else{
                    // Builds the same request as a decline; sendRequest later shows a generic
                    // error here instead of the decline text.
                    submitTransaction(
                            "109",
                            (transactionResult.getStatusInfo()!=null)?transactionResult.getStatusInfo():responseMessage,
                            "0",
                            conceptInput.getText()+"",
                            reference,
                            transactionResult.getTransactionId());
                }

            }
            else if (obj.getResultCode() == Activity.RESULT_CANCELED) {
                // If parsing the cancel response fails, the inner catch still shows a plain
                // cancellation message.
                try {
                    transactionResult = PaymentResponse.fromIntent(obj.getData());
                    String msgMonto = (transactionResult.getStatusInfo()!=null)?"Operación cancelada: "+transactionResult.getStatusInfo():"Operación cancelada:";
                    showMessage(msgMonto);
                }catch (Exception e){
                    showMessage("Operación cancelada");
                }

            }
            else {
                // Any other result code gives no reliable outcome, so the user is pointed to the
                // sales report.
                showMessage("No se puede obtener la información del pago, si se ha descontado la compra del tarjeta habiente favor de revisar el reporte de ventas o contacte a soporte");
            }

        }
        catch (Exception e) {
            // paymentStarted is set to true at launch and reset here when handling the result
            // fails.
            paymentStarted = false;
            crashReporter.recordException(e);
            Toast.makeText(getContext(),getString(R.string.tpv_error_resultado),Toast.LENGTH_SHORT).show();
            showMessage("No se puede obtener la información del pago, si se ha descontado la compra del tarjeta habiente favor de revisar el reporte de ventas o contacte a soporte");
        }
    }

    /**
     * Builds a RestRequest holding one ReferenciaRequest and hands it to the presenter with the
     * login token. For example, code "0", auth "123456" and confirmationCode "R1" give referencia1
     * "0-123456-Transaccion Exitosa-R1". Code "109" with message "Declinada" gives
     * "109-0-Declinada-". The amount is the raw text of the total field.
     */
    public void submitTransaction(String code, String message, String auth, String confirmationCode, String transactionNumber, String referencia2) {
        try {
            Datos datos = presenter.getDatos();
            RestRequest requestData = new RestRequest();
            ReferenciaRequest referenceCollection = new ReferenciaRequest();

            requestData.setComisionista(datos.getComisionista());
            requestData.setReferencia(new ArrayList<>());

            referenceCollection.setImporte(String.valueOf(totalInput.getText()));
            if (code.equals("0"))
            {
                // Approved and non-approved charges are sent with different product keys.
                referenceCollection.setClaveProducto("1110000000030");
                referenceCollection.setReferencia1(code + "-" + auth + "-Transaccion Exitosa-" + confirmationCode);
            }
            else
            {
                referenceCollection.setClaveProducto("1110000000031");
                referenceCollection.setReferencia1(code + "-0" + '-' + message + "-");
            }
            referenceCollection.setReferencia2(referencia2);
            // This overwrites the value set above: comisionista is sent as "false" when
            // getComisionista() returns "0", otherwise "true".
            requestData.setComisionista((presenter.getComisionista().equals("0"))?"false":"true");
            referenceCollection.setReferencia3(transactionNumber);
            // This is the empty list set above, so the request always carries exactly this one
            // reference.
            ArrayList<ReferenciaRequest> references = requestData.getReferencia();
            references.add(referenceCollection);
            // The current attempt counter is sent as the transaction number.
            referenceCollection.setNumTransaccion(String.valueOf(presenter.getAttempts()));
            requestData.setReferencia(references);
            // Submission runs asynchronously; the screen change happens later in sendRequest.
            presenter.scheduleSubmit(requestData,token);
        }
        catch (Exception e) {
            crashReporter.recordException(e);
            Toast.makeText(getContext(),getString(R.string.tpv_error_resultado),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a dialog the user cannot cancel, so they must pick download, verify or close; each
     * button calls its handler with this dialog.
     */
    public void showBillpocketDialog() {
        try {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_tpv_billpocket_req);
            Button downloadButton = dialog.findViewById(R.id.dialog_tpv_billpocket_descargar);
            downloadButton.setOnClickListener(view->{
                openBillpocketStore(view);
            });
            Button checkButton=dialog.findViewById(R.id.dialog_tpv_billpocket_comprobar);
            checkButton.setOnClickListener(view->{
                onVerifyClick(dialog,view);
            });
            ImageView closeButton = dialog.findViewById(R.id.dialog_tpvsel_guideline_button_close);
            closeButton.setOnClickListener(view->{
                onCancelClick(dialog,view);
            });
            dialog.show();
            // The width is stretched to the screen only after show(), once the dialog's window is
            // in place.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        catch (Exception e) {
            crashReporter.recordException(e);
            Toast.makeText(getContext(),getString(R.string.error_bp_no_comprobado),Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Needs the presenter's access token for the terminal; an empty token shows a support message
     * and nothing is launched. Otherwise it builds the payment intent from the form and the
     * cashier, saves the form as JSON through the presenter, and launches the intent.
     */
    public void startBillpocketPayment() {
        try {
            String accessToken = presenter.getAccessToken();
            reference="";
            if (!accessToken.isEmpty()) {
                NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));
                // Parsing here makes a non-numeric total fail with the amount-format toast before
                // any intent is built.
                float amount = Float.parseFloat(String.valueOf(totalInput.getText()));
                PaymentRequestBuilder requestBuilder = new PaymentRequestBuilder();
                requestBuilder.setAction("com.billpocket.payments.START");
                requestBuilder.setTransactionType(1);
                requestBuilder.setAmount(new BigDecimal(String.valueOf(totalInput.getText())));
                requestBuilder.setIdentifier(conceptInput.getText() + "");
                requestBuilder.setEmail(emailInput.getText() + "");
                // Built from the cashier id and the stored attempt count plus one, so with 4
                // stored attempts the number passed is "5"; cajero is set by onLoginResult before
                // this runs.
                reference=presenter.buildReference(cajero.getId(),String.valueOf(presenter.getAttempts()+1));
                presenter.clear();
                requestBuilder.setReference(reference);
                requestBuilder.setUserToken(accessToken);
                requestBuilder.setHidePrinter(false);
                requestBuilder.setMsi(0);
                // Callback address the payment app receives with the request.
                requestBuilder.setUrlScheme("https://payments.example/WebApi.TransactionLog/api/Transaction/BPResponse?");

                Intent i = requestBuilder.build();
                // Goes on only if some app resolves the intent; the form is saved just before
                // launcher.launch(i) so initialize() can restore it when the result comes back to a new
                // fragment instance.
                if (i.resolveActivity(activity.getPackageManager()) != null) {
                    paymentStarted = true;
                    pendingData.put("email",emailInput.getText()+"");
                    pendingData.put("concepto",conceptInput.getText()+"");
                    pendingData.put("total",totalInput.getText()+"");
                    pendingData.put("token",token);
                    // The form JSON goes into the presenter's access-token slot; sendRequest
                    // empties that slot once the reply arrives.
                    presenter.setAccessToken(pendingData.toString());
                    launcher.launch(i);
                }
                else {
                    showMessage("No se puede realizar la transacción");
                }
            }
            else {
                showMessage("No se han encontrado datos de su terminal TPV, favor de comunicarse con soporte técnico");
            }
        }
        catch(NumberFormatException nfe) {
            crashReporter.recordException(nfe);
            Toast.makeText(getContext(),getString(R.string.error_monto_formato),Toast.LENGTH_SHORT).show();
        }
        catch (Exception e) {
            crashReporter.recordException(e);
            Toast.makeText(getContext(),getString(R.string.error_bp_transaccion),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each check writes its own layout's error. fieldsEmpty stays true only when the concept, the
     * total and the confirmation are all present and the total equals the confirmation. The login
     * dialog opens only when that holds and the total is also positive and within the presenter's
     * range.
     */
    public void validateInputs() {
        boolean fieldsEmpty = true;
        boolean coincidence = true;
        boolean positive = false;
        boolean amountValid = false;

        // Earlier error states are switched off before the checks run again.
        conceptLayout.setErrorEnabled(false);
        totalLayout.setErrorEnabled(false);
        confirmLayout.setErrorEnabled(false);

        if (presenter.isBlank(String.valueOf(conceptInput.getText())))
        {
            conceptLayout.setError(getString(R.string.error_concepto_requerido));
            fieldsEmpty = false;
        }
        else {
            conceptLayout.setError("");
        }

        if (presenter.isBlank(String.valueOf(totalInput.getText()))) {
            totalLayout.setError(getString(R.string.error_total_requerido));
            fieldsEmpty = false;
        }
        else {
            totalLayout.setError("");
        }

        if (presenter.isBlank(String.valueOf(confirmInput.getText()))) {
            confirmLayout.setError(getString(R.string.error_confirmar_total));
            coincidence = false;
            fieldsEmpty = false;
        }
        else {
            confirmLayout.setError("");
        }

        // The match check is skipped when the confirmation is blank, since that error is already
        // shown.
        if (coincidence)
        {
            if (!presenter.equalsText(String.valueOf(totalInput.getText()), String.valueOf(confirmInput.getText())))
            {
                confirmLayout.setError(getString(R.string.error_campos_no_coinciden));
                fieldsEmpty = false;
            }
            else
            {
                confirmLayout.setError("");
            }
        }

        // The positive check and the range check both write totalLayout's error, and the range
        // check runs last, so its message, or its empty text, is what stays visible.
        if (presenter.isPositiveAmount(String.valueOf(totalInput.getText()))) {
            totalLayout.setError("");
            positive = true;
        }
        else {
            totalLayout.setError(getString(R.string.error_monto_invalido));
        }

        if (presenter.isAmountInRange(String.valueOf(totalInput.getText()))) {
            amountValid = true;
            totalLayout.setError("");
        }
        else
        {
            totalLayout.setError(getString(R.string.error_monto_max_tpv_invalido));
        }

        // Payment continues in onLoginResult once the login dialog reports back.
        if (fieldsEmpty && positive && amountValid) {
            // The dialog is built with the application context and targets this fragment with
            // request code 1.
            LoginDialogFragment loginFragment = new LoginDialogFragment(getAppContext());
            loginFragment.setTargetFragment(this, 1);
            loginFragment.show(getParentFragmentManager(), "LoginDialog");
        }
    }

    //=======================================
    // Ciclo de vida del fragmento
    //=======================================

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are bound by this point because onViewCreated has already run, and initialize()
        // depends on that.
        super.onActivityCreated(savedInstanceState);
        initialize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bptpv, parent, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Assumes the host context is an Activity; the cast throws otherwise.
        this.activity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
        activity = null;
        // The presenter is dropped along with the context; initialize() is where it is created
        // again.
        presenter = null;
    }




    //=======================================
    // Metodos para la obtencion de elementos
    // del diseño y setteo de eventos.
    //=======================================

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binds the form views and installs the watcher on the total field.
        super.onViewCreated(view, savedInstanceState);
        // Campos
        emailLayout = view.findViewById(R.id.bptpv_input_layout_correo);
        conceptLayout = view.findViewById(R.id.bptpv_input_layout_concepto);
        totalLayout = view.findViewById(R.id.bptpv_input_layout_total);
        confirmLayout = view.findViewById(R.id.bptpv_input_layout_total_confirma);
        totalText = view.findViewById(R.id.bptpv_txtViewTotal);
        // EditText
        emailInput = view.findViewById(R.id.bptpv_editTxt_correo);
        conceptInput = view.findViewById(R.id.bptpv_editTxt_concepto);
        totalInput = view.findViewById(R.id.bptpv_editTxt_total);
        confirmInput = view.findViewById(R.id.bptpv_editTxt_confirma);
        // Botones
        totalInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                try {
                    if (!charSequence.toString().equals("")) {
                        // Text such as "." does not parse and lands in the catch, which blanks the
                        // formatted total.
                        float amount = Float.parseFloat(charSequence.toString());
                        totalText.setText(currencyFormat.format(amount));
                        // This limit only shows a hint while typing; the check that blocks
                        // charging is the presenter's isAmountInRange.
                        if (amount > 20000) {
                            totalLayout.setError(getString(R.string.error_monto_max_invalido));
                        }
                        else {
                            totalLayout.setError("");
                        }
                    }
                    else {
                        double digit = Double.parseDouble("0");
                        totalText.setText(currencyFormat.format(digit));
                        confirmInput.setText("");
                    }
                }
                catch (Exception exception) {
                    totalText.setText("");
                    Toast.makeText(getContext(),getString(R.string.error_monto),Toast.LENGTH_SHORT).show();
                    crashReporter.recordException(exception);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        cobrarButton = view.findViewById(R.id.bptpv_btn_cobrar);
        cobrarButton.setOnClickListener(view_ ->{
            onCobrarClick(view_);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // onDetach() sets these to null; they are refilled here before use.
        if (context == null || activity == null) {
            context = requireContext();
            activity = (Activity) requireContext();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //=======================================
    // Metodos de SessionView
    //=======================================

    @Override
    public void sendRequest(RestRequest request) {
        // Handles the reply to the submission. A null reply shows error -2000. Otherwise the value
        // stored through setAccessToken is emptied and the screen is replaced according to the
        // payment app's result code: 1 opens SuccessFragment with a ticket, 2 opens ErrorFragment
        // with the decline text, and any other value opens a generic error. transactionResult must
        // already be set.
        try {
            if (request != null) {

                Datos datos = presenter.getDatos();
                presenter.setAccessToken("");
                FragmentTransaction fragmentTransaction;
                if (transactionResult.getTransactionResult()==1) {
                    Date date = new Date();
                    // The date and the time are formatted with the device's default locale and
                    // time zone.
                    DateFormat dateFormat_ = (DateFormat) new SimpleDateFormat("dd/MM/yyy");
                    DateFormat dateFormat2 =(DateFormat) new SimpleDateFormat("HH:mm:ss");
                    String lineDetails = datos.getCalleTienda() + " " + datos.getNoExtTienda() + " " + datos.getColoniaTienda() + " " + datos.getCiudadTienda() + " " + datos.getEstadoTienda();
                    TransactionData localTransactionData=new TransactionData(
                            String.valueOf(conceptInput.getText()),
                            transactionResult.getAuthorization(),
                            transactionResult.getCardNumber(),
                            dateFormat_.format(date),
                            datos.getIdTerminal(),
                            dateFormat2.format(date),
                            "Aprobada",
                            lineDetails,
                            datos.getIdTienda(),
                            (cajero == null)?presenter.getSessionCode():cajero.getUsuario(),
                            "Cobro con tarjeta - "+conceptInput.getText(),
                            String.valueOf(transactionResult.getAmount()),
                            transactionResult);
                    localTransactionData.setTicket(true);
                    Fragment successFragment=new SuccessFragment();
                    Bundle bundle=new Bundle();
                    bundle.putParcelable("TransactionData",localTransactionData);
                    successFragment.setArguments(bundle);
                    FragmentManager fragmentManager=getParentFragmentManager();
                    // Each branch adds to the back stack, so pressing Back returns to this form.
                    fragmentTransaction=fragmentManager.beginTransaction().replace(R.id.fragment_container, successFragment, ResultType.EXITO.name()).addToBackStack(null);
                }
                else if(transactionResult.getTransactionResult()==2) {
                    TransactionData transactionData=new TransactionData(
                            "Cobro con tarjeta",
                            "109",
                            reference,
                            "Transacción declinada \n"+transactionResult.getStatusInfo());
                    Fragment errorFragment=new ErrorFragment();
                    Bundle extraDataBundle=new Bundle();
                    extraDataBundle.putParcelable("TransactionData",transactionData);
                    errorFragment.setArguments(extraDataBundle);
                    fragmentTransaction=getParentFragmentManager().beginTransaction().replace(R.id.fragment_container, errorFragment, ResultType.ERROR.name()).addToBackStack(null);
                }
                else {
                    TransactionData transactionData=new TransactionData(
                            "Cobro con tarjeta",
                            "109",
                            reference,
                            "Error en la transacción");
                    Fragment errorFragment=new ErrorFragment();
                    Bundle extraDataBundle=new Bundle();
                    extraDataBundle.putParcelable("TransactionData",transactionData);
                    errorFragment.setArguments(extraDataBundle);
                    fragmentTransaction=getParentFragmentManager().beginTransaction().replace(R.id.fragment_container, errorFragment, ResultType.ERROR.name()).addToBackStack(null);
                }
                fragmentTransaction.commit();
            }
            else {
                showMessage("No se pudo insertar la transacción (-2000)");
            }
        }
        catch (Exception e) {
            // Failures here are only recorded; this method does not close the progress dialog.
            crashReporter.recordException(e);
        }
    }

    /**
     * Called back by the login dialog. An empty session code shows an authentication error.
     * Otherwise the code and the cashier's user name are stored through the presenter and the
     * payment starts.
     */
    @Override
    public void onLoginResult(String sessionCode, Cajero cajero)
    {
        this.token=sessionCode;
        this.cajero = cajero;
        if (!token.isEmpty()) {
            presenter.setSessionCode(token);
            presenter.setUserName(cajero.getUsuario());
            startBillpocketPayment();
        }
        else {
            showMessage(getString(R.string.error_auth));
        }
    }

    @Override
    public void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public Context getAppContext() {
        // Same recovery as onResume(), since this can be called while context is null.
        if (context == null || activity == null) {
            context = requireContext();
            activity = (Activity) requireContext();
        }

        // Returns the application context rather than the activity.
        return activity.getApplication().getApplicationContext();
    }

    @Override
    public void showMessage(String message) {
        // Builds the alert with the fragment's context, so context must be set; each alert has a
        // single OK button.
        new MaterialAlertDialogBuilder(context)
                .setTitle(getResources().getString(R.string.alert_atencion))
                .setIcon(R.drawable.img_mtc_circulo_logo)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
                .show();
    }

    /**
     * An installed but disabled app counts as not installed; a missing package is recorded to
     * crash reporting and returns false.
     */
    public boolean isBillpocketInstalled() {
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo("com.billpocket.billpocket", 0);
            return app.enabled;
        }
        catch (PackageManager.NameNotFoundException nnfe) {
            crashReporter.recordException(nnfe);
        }
        return false;
    }


    /**
     * Used when the host owns the launcher; a non-null result makes initialize() restore the form
     * and process that result.
     */
    public TpvPaymentFragment(ActivityResultLauncher launcher, ActivityResult resultData) {
        super();
        this.launcher=launcher;
        this.resultData=resultData;
    }

    /**
     * Leaves launcher and resultData null.
     */
    public TpvPaymentFragment() {
        super();
    }
}
