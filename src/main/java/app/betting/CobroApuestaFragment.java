/*
 * Screen that pays out a sports bet ticket. The user types or scans a reference, BettingPresenter
 * checks it, a status dialog shows the result, and payment runs after a cashier login. The
 * presenter answers through the listener methods in a fixed order: showEstatus stores statusCode
 * and monto, onLoginResult stores the cashier and requests payment, showPayment builds
 * transactionData and asks for sale confirmation, and showConfirmation opens the success or error
 * screen. These fields are shared between callbacks, so each step depends on the ones before it.
 * The progress dialog shown before each request is closed through hideLoading.
 */
package app.betting;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import app.login.LoginDialogFragment;
import app.startup.store.LockState;
import app.ticket.NetworkChecker;
import app.ticket.ResultType;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import error.ErrorFragment;
import success.SuccessFragment;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.apuesta.ConfirmaVentaApuestaResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.PagoApuestaResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.RevisaEstatusResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.VentaApuestaResponse;
import mx.com.calvanex.mtcapp.data.model.extradata.TransactionData;
import mx.com.calvanex.mtcapp.data.model.startup.Cajero;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.ui.barcodescanner.BarcodeScannerActivity;

public class CobroApuestaFragment extends Fragment
        implements ApuestaResultListener, LockState, LoginDialogFragment.LoginListener {

    private TextInputLayout referenceLayout;
    private TextInputEditText referenceInput;
    private Button checkButton;

    /**
     * Built from the attached context in initComponents.
     */
    private NetworkChecker dialogHelper;
    /**
     * Shown before the status check and before payment, and dismissed by hideLoading; it is not
     * cancelable, so the user waits for the presenter's answer.
     */
    private ProgressDialog progressDialog;
    /**
     * Set in onAttach and cleared in onDetach; onResume and getAppContext fetch it again when it
     * is null, and the dialogs are built from it.
     */
    private Context context;
    private Activity activity;
    private FirebaseCrashlytics crashlytics;

    /**
     * Set to 1 when the pay button opens the login dialog. onLoginResult calls payBet for 1 and
     * payBetAgain for 2.
     */
    private int loginMode = 0;

    /**
     * Request code that onActivityResult matches to pick out the scanner's result.
     */
    private final int scanRequestCode = 10010;
    /**
     * Text captured when the check button is pressed; payBet reuses it, and the error screens show
     * it.
     */
    private String reference = "";
    /**
     * idEstatus from the last successful showEstatus; showPayment uses it to choose which amount
     * to charge.
     */
    private int statusCode = 0;
    private NumberFormat currencyFormat;
    private Dialog statusDialog;
    private BettingPresenter presenter;
    /**
     * Amount chosen in showEstatus and passed to payBet or payBetAgain after login.
     */
    private float monto = 0;

    /**
     * Cashier returned by the login dialog; showPayment reads its label, so payment needs a login
     * first.
     */
    private Cajero cajero;

    /**
     * Receipt data built by showPayment; showConfirmation hands it to the success screen.
     */
    private TransactionData transactionData;

    public CobroApuestaFragment() {
        // Required empty public constructor
    }

    /**
     * Components are created here rather than in onCreate, because onAttach has already set
     * context by now.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initComponents();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Creates the helpers and the presenter; if any step throws, the exception goes to Crashlytics
     * and a generic error toast is shown.
     */
    private void initComponents(){
        try {
            crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.setCrashlyticsCollectionEnabled(true);

            // Mexican-Spanish currency format, so 150.5 is shown as $150.50.
            currencyFormat = NumberFormat
                    .getCurrencyInstance(new Locale("es", "MX"));
            dialogHelper = new NetworkChecker(context);

            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);

            // The presenter keeps this fragment as its listener and calls back into the show
            // methods.
            presenter = new BettingPresenter(this);

        } catch (Exception e) {
            crashlytics.recordException(e);
            Toast.makeText(getContext(),
                    getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Result of BarcodeScannerActivity: on RESULT_OK the scanned text fills the reference field;
     * any other result clears the field and shows a reader error toast. Other request codes go to
     * the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (scanRequestCode == requestCode){
            if (Activity.RESULT_OK == resultCode){
                String boleto = data.getStringExtra("");
                referenceInput.setText(boleto);
            }else {
                referenceInput.setText("");
                Toast.makeText(getContext(),
                        getString(R.string.error_barcode_reader),
                        Toast.LENGTH_SHORT).show();
            }
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Drops the host and presenter so they are not held after detach; a callback that arrives
     * later and needs them would fail.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
        activity = null;
        presenter = null;
    }

    /**
     * Restores context and activity if onDetach cleared them and the fragment is attached again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (context == null || activity == null){
            context = requireContext();
            activity = (Activity) requireContext();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_cobro_apuesta, container, false);
    }

    /**
     * The input layout's start icon starts the camera permission and scan flow; the button starts
     * the status check.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Initialize your view here
        referenceLayout = (TextInputLayout) view.findViewById(
                R.id.cobro_apuesta_inputLayout_referencia);

        referenceInput = (TextInputEditText) view.findViewById(
                R.id.cobro_apuesta_editText_referencia);

        checkButton =  (Button) view.findViewById(
                R.id.cobro_apuesta_btn_comprobar);

        referenceLayout.setStartIconOnClickListener( (v) -> onCameraIconClicked(v) );
        checkButton.setOnClickListener( (v) -> onCheckClicked(v) );
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = (Activity) this.context;
    }

    /**
     * Reacquires the host if it was cleared; requireContext throws IllegalStateException when the
     * fragment is not attached. The host must be an Activity because of the cast.
     */
    @Override
    public Context getAppContext(){
        if (context == null || activity == null){
            context = requireContext();
            activity = (Activity) requireContext();
        }


        return activity.getApplication().getApplicationContext();
    }

    private void onCameraIconClicked(View view){
        requestCameraPermission();
    }

    /**
     * An empty reference only shows a toast and sends no request. Otherwise the progress dialog is
     * shown and the check starts; the reference is stored for the later payment.
     */
    private void onCheckClicked(View view) {
        this.reference = String.valueOf(referenceInput.getText());

        if (!reference.isEmpty()){
            progressDialog.setMessage(getString(R.string.tae_fragment_espere));
            progressDialog.show();

            checkTicket(String.valueOf(referenceInput.getText()));
        } else {
            Toast.makeText(getContext(),
                    getString(R.string.error_boleto_vacio),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void startScanner() {
        try {
            Intent i = new Intent(getContext(), BarcodeScannerActivity.class);
            startActivityForResult(i, scanRequestCode);
        }catch (Exception e){
            Toast.makeText(getContext(),
                    getString(R.string.error_leer_codigo),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * From API 23 on, camera access is checked at runtime: when it is missing, Dexter asks for it,
     * a grant starts the scanner, and a denial shows an explanation dialog and a toast. On older
     * versions, and when access is already granted, the scanner starts directly.
     */
    public void requestCameraPermission(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){

                Dexter.withActivity(getActivity())
                        .withPermission(Manifest.permission.CAMERA)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                startScanner();
                            }
                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                new MaterialAlertDialogBuilder(Objects.requireNonNull(getActivity()))
                                        .setTitle(R.string.permision_camera_titulo)
                                        .setIcon(R.drawable.img_mtc_circulo_logo)
                                        .setMessage(R.string.permision_camera_razon)
                                        .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
                                        .show();
                                Toast.makeText(getContext(),
                                        getString(R.string.permision_camera_negado),
                                        Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                // Continues the system permission prompt instead of showing a
                                // custom rationale first.
                                token.continuePermissionRequest();
                            }
                        }).check();

            } else {
                startScanner();
            }
        } else {
            startScanner();
        }
    }

    /**
     * Sends the request only; the answer comes back later through showEstatus.
     */
    public void checkTicket(String referencia) {
        presenter.checkBetStatus(referencia);
    }

    /**
     * Only codigoRespuesta 0 opens the status dialog; a null response or any other code shows an
     * alert. Status 4 and 11 charge aCobrar and status 7 charges montoApostado, so a status 7
     * ticket with montoApostado 100 sets monto to 100 and shows $100.00. Any other status disables
     * the pay button and leaves the amount text and monto unchanged.
     */
    @Override
    public void showEstatus(RevisaEstatusResponse response) {
        if ( response != null && response.getCodigoRespuesta() == 0 ) {
            statusDialog = new Dialog(context);
            statusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so only the close image dismisses the dialog.
            statusDialog.setCancelable(false);
            statusDialog.setContentView(R.layout.dialog_estatus_boleto_apuesta);

            TextView estatusTxt =
                    (TextView) statusDialog.findViewById(R.id.dialog_estauts_boleto_txtView_estatus);

            TextView eventoTxt =
                    (TextView) statusDialog.findViewById(R.id.dialog_estauts_boleto_txtView_evento);

            TextView seleccionTxt =
                    (TextView) statusDialog.findViewById(R.id.dialog_estauts_boleto_txtView_seleccion);

            TextView fechaTxt =
                    (TextView) statusDialog.findViewById(R.id.dialog_estauts_boleto_txtView_fecha);

            TextView montoTxt =
                    (TextView) statusDialog.findViewById(R.id.dialog_estauts_boleto_txtView_monto);

            ImageView xImg =
                    (ImageView) statusDialog.findViewById(R.id.dialog_estauts_boleto_close);

            Button payBtn = (Button) statusDialog.findViewById(R.id.dialog_estauts_boleto_btn_pagar);

            estatusTxt.setText(response.getDatosTicket().getApuesta().getEstatus());
            eventoTxt.setText(response.getDatosTicket().getApuesta().getEvento());
            seleccionTxt.setText(response.getDatosTicket().getApuesta().getSeleccion());
            fechaTxt.setText(response.getDatosTicket().getApuesta().getStartTime());


            statusCode = response.getDatosTicket().getApuesta().getIdEstatus();

            if ( response.getDatosTicket().getApuesta().getIdEstatus() == 4 ||
                    response.getDatosTicket().getApuesta().getIdEstatus() == 7 ||
                    response.getDatosTicket().getApuesta().getIdEstatus() == 11) {

                if (statusCode == 4) {
                    monto = response.getDatosTicket().getValores().getACobrar();
                } else if (statusCode == 7) {
                    monto = response.getDatosTicket().getValores().getMontoApostado();
                } else if (statusCode == 11) {
                    monto = response.getDatosTicket().getValores().getACobrar();
                }
                montoTxt.setText(currencyFormat.format(monto));

                payBtn.setEnabled(true);
            }else {
                payBtn.setEnabled(false);
            }

            // A disabled button gets no clicks, so the login opens only for statuses 4, 7 and 11.
            payBtn.setOnClickListener((view) -> showLoginDialog(view));
            xImg.setOnClickListener((view) -> dismissStatusDialog(view));

            statusDialog.show();
            // Makes the dialog as wide as the screen, with its height fitting the content.
            statusDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT
                    , WindowManager.LayoutParams.WRAP_CONTENT);

        } else {
            showAlert("No se puede comprobar su boleto.");
    }

    }

    /**
     * The flag set here selects payBet in onLoginResult. The fragment becomes the dialog's target
     * with request code 1, so the login result comes back here.
     */
    private void showLoginDialog(View view){
        // Tells onLoginResult to call payBet.
        loginMode = 1;

        LoginDialogFragment dialogFragment = new LoginDialogFragment(getAppContext());
        dialogFragment.setTargetFragment(this, 1);
        dialogFragment.show(getFragmentManager(), "LoginDialog");
    }

    private void dismissStatusDialog(View view){
        statusDialog.dismiss();
    }

    /**
     * On codigoRespuesta 0, closes the status dialog and builds a receipt from the presenter's
     * store data, the current date and time, a space-joined store address, the pending count as
     * the operation key, and the stored status. It then asks the presenter to confirm the sale.
     * Otherwise it closes the dialog and opens ErrorFragment with the server's code and message
     * (an empty message for -4000), or -1000 when the response is null. Both paths need
     * statusDialog from showEstatus.
     */
    @Override
    public void showPayment(PagoApuestaResponse response) {
        if ( response != null && response.getCodigoRespuesta() == 0 ) {

            if (statusDialog.isShowing()) statusDialog.dismiss();

            Datos datosApuesteria = this.presenter.getDatos();

            Date date = new Date();
            // With SimpleDateFormat, only two year letters shorten the year, so this three-letter
            // pattern prints the full year.
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyy");
            DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
            String dia = dateFormat.format(date);
            String hora = timeFormat.format(date);

            String address = "";
            // This local variable hides the monto field, so the amount is read again from the
            // payment response rather than reused from showEstatus.
            float monto = 0L;
            String concepto = "";

            String xx = "";
            xx += datosApuesteria.getCalleCadena();
            xx += " ";
            xx += datosApuesteria.getNoExtTienda();
            xx += " ";
            xx += datosApuesteria.getNoIntTienda();
            xx += " ";
            xx += datosApuesteria.getColoniaTienda();
            xx += " ";
            xx += datosApuesteria.getEstadoTienda();
            address = xx;

            int clave_operacion = presenter.getPendingCount();

            // The response's status text is replaced with the numeric status code from the check.
            response.getDatosTicket().getApuesta().setEstatus(String.valueOf(statusCode));

            // Same status mapping as showEstatus, reading the same amounts. Any other status
            // leaves 0 and an empty concept.
            if (statusCode == 4) {
                monto = response.getDatosTicket().getValores().getACobrar();
                concepto = response.getDatosTicket().getApuesta().getProducto();
            } else if (statusCode == 7) {
                monto = response.getDatosTicket().getValores().getMontoApostado();
                concepto = response.getDatosTicket().getApuesta().getProducto();
            }else if (statusCode == 11) {
                monto = response.getDatosTicket().getValores().getACobrar();
                concepto = response.getDatosTicket().getApuesta().getProducto();
            }

            // The fixed text is joined with no separator; with an unmatched status the concept is
            // the fixed text alone.
            concepto = concepto.concat("Pago de apuesta deportiva");
            // Widened to double for the currency formatter, which formats the amount twice with a
            // zero between the two.
            double opMonto = monto;
            transactionData = new TransactionData(
                    response.getDatosTicket().getBoletoNumero(),
                    String.valueOf(clave_operacion),
                    response.getDatosTicket().getBoletoNumero(),
                    dia,
                    datosApuesteria.getNombreTienda(),
                    hora,
                    concepto,
                    address,
                    datosApuesteria.getRfc(),
                    this.cajero.getLabel(),
                    concepto,
                    currencyFormat.format(opMonto),
                    currencyFormat.format(Double.parseDouble("0")),
                    currencyFormat.format(opMonto),
                    concepto);

            // Copies the payment fields into a sale response, so the receipt carries both a sale
            // object and the payment object.
            VentaApuestaResponse ventaApuestaResponse = new VentaApuestaResponse();
            ventaApuestaResponse.setFechaProceso(response.getFechaProceso());
            ventaApuestaResponse.setMensajeRespuesta(response.getMensajeRespuesta());
            ventaApuestaResponse.setCodigoRespuesta(response.getCodigoRespuesta());
            ventaApuestaResponse.setCode(response.getCode());
            ventaApuestaResponse.setDatosTicket(response.getDatosTicket());
            transactionData.setVentaApuesta(ventaApuestaResponse);
            transactionData.setPagApuesta(response);
            transactionData.setTicket(true);
            transactionData.setApuestaTicket(2);

            // A code of 0 sends 0000 to the confirmation; any other value sends 1000.
            String msjStatus = (response.getCode() == 0) ? "0000" : "1000";
            presenter.confirmBetSale(response.getDatosTicket().getBoletoNumero(), msjStatus);
        } else {
            // This local variable hides the field, so the error path leaves the receipt built by
            // an earlier payment untouched.
            TransactionData transactionData;
            if ( response != null && response.getCodigoRespuesta() == -4000 ) {
                transactionData = new TransactionData("Pago de apuesta deportiva",
                        String.valueOf(response.getCodigoRespuesta()),
                        this.reference,
                        "");
            } else if ( response != null ) {
                transactionData = new TransactionData("Pago de apuesta deportiva",
                        String.valueOf(response.getCodigoRespuesta()),
                        this.reference,
                        response.getMensajeRespuesta());
            } else {
                transactionData = new TransactionData(
                        "Pago de apuesta deportiva",
                        "-1000",
                        "",
                        "Error de aplicación");
            }
            if (statusDialog.isShowing()) statusDialog.dismiss();

            Fragment f = new ErrorFragment();
            Bundle data = new Bundle();
            data.putParcelable( "TransactionData", transactionData);
            f.setArguments(data);
            // Replaces the container content and adds the change to the back stack, so Back
            // returns to this screen.
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container,
                            f, ResultType.ERROR.name())
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Any non-null response opens SuccessFragment with the receipt from showPayment; its codes are
     * not checked. A null response opens ErrorFragment with -1000 and the reference now in the
     * input field.
     */
    @Override
    public void showConfirmation(ConfirmaVentaApuestaResponse response) {
        ResultType resultType = null;
        Fragment f = null;
        Bundle data = null;
        if (response != null) {
            f = new SuccessFragment();
            data = new Bundle();
            data.putParcelable( "TransactionData", this.transactionData);
            resultType = ResultType.EXITO;
        } else {
            TransactionData errorData = new TransactionData("Pago de apuesta deportiva",
                    "-1000",
                    String.valueOf(referenceInput.getText()),
                    "Error de aplicación");

            f = new ErrorFragment();
            data = new Bundle();
            data.putParcelable( "TransactionData", errorData);
            resultType = ResultType.ERROR;
        }
        f.setArguments(data);
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container,
                        f, resultType.name())
                .addToBackStack(null)
                .commit();
    }

    /**
     * Built from the stored context, so the fragment must be attached when this is called.
     */
    public void showAlert(String message) {

        new MaterialAlertDialogBuilder(context)
                .setTitle(getResources().getString(R.string.alert_atencion))
                .setIcon(R.drawable.img_mtc_circulo_logo)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
                .show();
    }

    /**
     * LockState check; this screen always reports itself as enabled.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void hideLoading() {
        if (progressDialog.isShowing()) progressDialog.dismiss();

    }

    /**
     * An empty password shows an authentication alert and sends no request. Otherwise the cashier
     * is stored before the request, because showPayment reads its label. loginMode then picks
     * payBet (1) or payBetAgain (2), both with the stored reference and monto.
     */
    @Override
    public void onLoginResult(String passwordOL, Cajero cajero) {
        if (!passwordOL.isEmpty()) {
            this.cajero = cajero;

            progressDialog.setMessage(getString(R.string.tae_fragment_espere));
            progressDialog.show();

            if (loginMode == 1){
                this.presenter.payBet(this.reference, passwordOL, monto);
            }else if (loginMode == 2) {
                this.presenter.payBetAgain(this.reference, passwordOL, monto);
            }

        } else {
            showAlert(getString(R.string.error_auth));
        }
    }
}
