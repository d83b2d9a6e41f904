/*
 * Screen for charging a customer by QR code: it validates a concept, an amount and a confirmation
 * of that amount, then asks a login dialog for authorization. After login it has the presenter
 * request a charge and shows the returned QR image with its amount and expiry. From that dialog
 * the cashier has the presenter look up the payment, and the result replaces this screen with a
 * success ticket or an error screen on the back stack. The presenter and the progress dialog are
 * created in initViews from onViewCreated, and context references are dropped in onDetach and
 * refilled lazily.
 */
package app.contract;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.login.LoginDialogFragment;
import app.startup.store.LockState;
import app.ticket.NetworkChecker;
import app.ticket.ResultType;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import error.ErrorFragment;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.dapp.ConsultaPagoResponse;
import mx.com.calvanex.mtcapp.data.model.dapp.GeneraCodigoCobroResponse;
import mx.com.calvanex.mtcapp.data.model.extradata.TransactionData;
import mx.com.calvanex.mtcapp.data.model.startup.Cajero;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;

import success.SuccessFragment;

public class QrPaymentFragment extends Fragment
        implements PaymentHost, LockState, LoginDialogFragment.LoginListener {

    private Context appContext;
    private Activity hostActivity;
    private QrPaymentPresenter presenter;
    private NetworkChecker sessionHelper;
    private ProgressDialog progressDialog;
    private NumberFormat currencyFormat;
    private TextInputLayout totalLayout;
    private TextInputLayout confirmLayout;
    private TextInputLayout conceptLayout;
    private TextInputEditText totalEdit;
    private TextInputEditText confirmEdit;
    private TextInputEditText conceptEdit;
    private Button generateButton;
    private Button consultButton;
    private Button viewButton;
    /**
     * Holds the last dialog built by showQrDialog; showPaymentStatus dismisses it before
     * navigating.
     */
    private Dialog qrDialog;
    /**
     * Last successful charge, set only when the response code is 0; the view and consult buttons
     * use it.
     */
    private GeneraCodigoCobroResponse qrResponse;
    /**
     * Cashier returned by the login dialog; its label goes on the ticket, and the session token is
     * used instead when it is null.
     */
    private Cajero cajero;

    public QrPaymentFragment() {}

    private void onGenerateClicked(View view) {
        validateFields();
    }

    private void onViewQrClicked(View view) {
        // The field is copied first so the null check and the dialog see the same value.
        GeneraCodigoCobroResponse current = qrResponse;
        if (current != null) {
            showQrDialog(current);
        } else {
            Toast.makeText(getContext(), getString(R.string.error_sin_qr), Toast.LENGTH_SHORT).show();
        }
    }

    private void onConsultClicked(View view) {
        // Looks up the payment for the last successful charge, using the id in its data.
        presenter.consultPayment(qrResponse.getData().getId());
    }

    private void onFinalizeClicked(GeneraCodigoCobroResponse qrData, View v) {
        // Uses the charge captured when the dialog was built rather than the field, so the lookup
        // matches the QR on screen.
        presenter.consultPayment(qrData.getData().getId());
    }

    private void onCloseQrDialog(View v) {
        qrDialog.dismiss();
    }

    private void onInfoClicked(View view) {
        showError(getString(R.string.codigo_qr_fragment_btn_info));
    }

    public void showQrDialog(final GeneraCodigoCobroResponse qrData) {
        Date expirationDate;
        String formattedExpiration;
        try {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", new Locale("es", "MX"));
            // SimpleDateFormat's SSS reads only milliseconds, so a longer fraction is cut to three
            // digits first: .1234567 becomes .123. XXX then reads an offset such as -06:00.
            expirationDate = parser.parse(qrData.getData().getExpirationDate().replaceFirst("(\\.\\d{3})\\d+", "$1"));
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", new Locale("es", "MX"));
            formattedExpiration = formatter.format(expirationDate);
            qrDialog = new Dialog(appContext);
            qrDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so the dialog closes only through the close icon or when
            // showPaymentStatus dismisses it.
            qrDialog.setCancelable(false);
            qrDialog.setContentView(R.layout.dialog_info_qr);
            ImageView qrImage = qrDialog.findViewById(R.id.dialog_codigo_imagen_qr);
            TextView amountView = qrDialog.findViewById(R.id.dialog_codigo_txtView_monto);
            TextView expirationView = qrDialog.findViewById(R.id.dialog_codigo_txtView_expiracion);
            String amountText = getString(R.string.modal_codigo_qr_monto) + " " + qrData.getData().getAmount();
            String expirationText = getString(R.string.modal_codigo_qr_expiracion) + " " + formattedExpiration;
            amountView.setText(amountText);
            expirationView.setText(expirationText);
            Glide.with(this)
                    .load(qrData.getData().getQrImage())
                    .centerInside().into(qrImage);
            Button finalizeButton = qrDialog.findViewById(R.id.dialog_codigo_btn_finalizar);
            finalizeButton.setOnClickListener(v -> onFinalizeClicked(qrData, v));
            ImageView closeButton = qrDialog.findViewById(R.id.dialog_codigo_close);
            closeButton.setOnClickListener(this::onCloseQrDialog);
            qrDialog.show();
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            qrDialog.getWindow().setLayout(-1, -2);
        } catch (Exception e) {
            Toast.makeText(getContext(), getString(R.string.error_generar_qr_enlazado), Toast.LENGTH_SHORT).show();
        }
    }

    public void validateFields() {
        boolean valid;
        // Error display is reset first so the messages set below reflect only this pass.
        conceptLayout.setErrorEnabled(false);
        totalLayout.setErrorEnabled(false);
        confirmLayout.setErrorEnabled(false);
        try {
            valid = true;
            if (String.valueOf(conceptEdit.getText()).isEmpty()) {
                conceptLayout.setError(getString(R.string.error_concepto_requerido));
                valid = false;
            } else {
                conceptLayout.setError("");
            }
            // valid covers the concept and the amount range. totalValid covers total presence and
            // carries valid forward. confirmationValid covers confirmation presence and match.
            boolean totalValid;
            boolean confirmationValid;
            // An empty total marks totalValid false without touching valid; a present total copies
            // the concept result into totalValid.
            if (presenter.isEmptyAmount(String.valueOf(totalEdit.getText()))) {
                totalLayout.setError(getString(R.string.error_total_requerido));
                totalValid = false;
            } else {
                totalLayout.setError("");
                totalValid = valid;
            }
            if (presenter.isEmptyAmount(String.valueOf(confirmEdit.getText()))) {
                confirmLayout.setError(getString(R.string.error_confirmar_total));
                // An empty confirmation also fails the total flag.
                totalValid = false;
                confirmationValid = false;
            } else {
                confirmationValid = true;
                confirmLayout.setError("");
            }
            // Matching compares text, so 150 and 150.00 are treated as different even though they
            // are the same amount.
            if (confirmationValid) {
                if (!presenter.amountsMatch(String.valueOf(totalEdit.getText()),
                        String.valueOf(confirmEdit.getText()))) {
                    confirmLayout.setError(getString(R.string.error_campos_no_coinciden));
                    confirmationValid = false;
                } else {
                    confirmLayout.setError("");
                }
            }
            // This check runs even when an empty total was already flagged, and its message
            // replaces the earlier one: an empty total ends up showing the invalid-amount text.
            if (presenter.isPositiveAmount(String.valueOf(totalEdit.getText()))) {
                totalLayout.setError("");
                // The limit is inclusive: 10000 passes, while 10000.01 shows the maximum-amount
                // error.
                if (!presenter.isWithinLimit(String.valueOf(totalEdit.getText()))) {
                    totalLayout.setError(getString(R.string.error_monto_sct_max));
                    valid = false;
                } else {
                    totalLayout.setError("");
                }
            } else {
                totalLayout.setError(getString(R.string.error_monto_invalido));
                valid = false;
            }
            // No charge is requested here. Generation starts in onLoginResult, after login
            // succeeds.
            if (totalValid && valid && confirmationValid) {
                // setTargetFragment with request code 1 ties the dialog to this fragment, which
                // implements LoginDialogFragment.LoginListener.
                LoginDialogFragment loginFragment = new LoginDialogFragment(getAppContext());
                loginFragment.setTargetFragment(this, 1);
                loginFragment.show(getParentFragmentManager(), "LoginDialog");
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), getString(R.string.error_validar_campos), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.appContext = context;
        // The cast requires the host to be an Activity.
        this.hostActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_pagos_q_r, container, false);
    }

    /**
     * Returns the application context and refills the cached references if onDetach cleared them.
     */
    @Override
    public Context getAppContext() {
        // requireContext throws if the fragment is not attached.
        if (appContext == null || hostActivity == null) {
            appContext = requireContext();
            hostActivity = (Activity) requireContext();
        }
        // Returns the application object's context, which is what the repository casts to
        // Configuracion.
        return hostActivity.getApplication().getApplicationContext();
    }

    @Override
    public void hideProgress() {
        // progressDialog exists only after initViews, so this must not run before onViewCreated.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onLoginResult(String requestId, Cajero cajeroData) {
        // An empty request id is treated as a failed login; a non-empty one becomes the bearer
        // credential for the charge.
        if (!requestId.isEmpty()) {
            cajero = cajeroData;
            progressDialog.setMessage(getString(R.string.tae_fragment_espere));
            progressDialog.show();
            // Parsing is expected to succeed because the login opens only after the total passed
            // the positive-number check.
            Double amount = Double.parseDouble(String.valueOf(totalEdit.getText()));
            String concept = String.valueOf(conceptEdit.getText());
            presenter.generateQr(amount, concept, requestId);
        } else {
            showError(getString(R.string.error_auth));
        }
    }

    public void showError(String msg) {
        // Any failure while building or showing the alert is ignored, so the message may simply
        // not appear.
        try {
            new MaterialAlertDialogBuilder(appContext)
                    .setTitle(getResources().getString(R.string.alert_atencion))
                    .setIcon(R.drawable.img_mtc_circulo_logo)
                    .setMessage(msg)
                    .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
                    .show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the context references. onResume and getAppContext restore them.
        appContext = null;
        hostActivity = null;
    }

    @Override
    public void showChargeCode(GeneraCodigoCobroResponse response) {
        try {
            // Only code 0 counts as a generated charge. Null, the -4000 timeout response and every
            // other code all show the same generic alert.
            if (response != null && response.getCodigoRespuesta() == 0) {
                // Once a charge exists, the view button lets the cashier reopen its QR dialog.
                viewButton.setVisibility(View.VISIBLE);
                qrResponse = response;
                showQrDialog(response);
            } else {
                showError("No se pudo generar la orden de pago.");
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), getString(R.string.error_generar_qr_enlazado), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks only appContext, since onDetach clears both fields together.
        if (appContext == null) {
            appContext = requireContext();
            hostActivity = (Activity) requireContext();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        conceptLayout = view.findViewById(R.id.codigo_qr_layout_concepto);
        conceptEdit = view.findViewById(R.id.codigo_qr_layout_conceptoeditTxt_concepto);
        // appContext is already set here because onAttach runs before onViewCreated.
        conceptLayout.setEndIconTintList(ContextCompat.getColorStateList(appContext, R.color.colorPrimary));
        conceptLayout.setEndIconOnClickListener(this::onInfoClicked);
        totalLayout = view.findViewById(R.id.codigo_qr_input_layout_total);
        totalEdit = view.findViewById(R.id.codigo_qr_editTxt_total);
        confirmLayout = view.findViewById(R.id.codigo_qr_input_layout_total_confirma);
        confirmEdit = view.findViewById(R.id.codigo_qr_editTxt_confirma);
        generateButton = view.findViewById(R.id.codigo_qr_btn_generar);
        consultButton = view.findViewById(R.id.codigo_qr_btn_consultar);
        viewButton = view.findViewById(R.id.codigo_qr_btn_ver);
        // Hidden until showChargeCode stores a successful charge.
        viewButton.setVisibility(View.GONE);
        consultButton = view.findViewById(R.id.codigo_qr_btn_consultar);
        consultButton.setVisibility(View.GONE);
        generateButton = view.findViewById(R.id.codigo_qr_btn_generar);
        generateButton.setOnClickListener(this::onGenerateClicked);
        viewButton.setOnClickListener(this::onViewQrClicked);
        consultButton.setOnClickListener(this::onConsultClicked);
        initViews();
    }

    public void initViews() {
        try {
            // Ticket amounts are formatted as Mexican peso currency with this instance.
            currencyFormat = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));
            sessionHelper = new NetworkChecker(appContext);
            progressDialog = new ProgressDialog(appContext);
            // Building the presenter builds the repository, which reads the context through
            // getAppContext. A failure anywhere here leaves the later fields null and only shows a
            // toast.
            presenter = new QrPaymentPresenter(this);
        } catch (Exception e) {
            Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void showPaymentStatus(ConsultaPagoResponse response) {
        try {
            // Store data from the parsed startup JSON supplies the address, name and RFC printed
            // on the ticket.
            Datos config = presenter.getDatos();
            int resultType = 1;
            TransactionData transactionData = null;
            // Success needs code 0 and data; payment fields come from the first entry of the
            // payments array.
            if (response != null && response.getCodigoRespuesta() == 0
                    && response.getData() != null) {
                Date now = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyy");
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
                // Street, exterior number, interior number, colony and state are joined with
                // single spaces.
                String address = (new StringBuilder()).append("").append(config.getCalleCadena()).toString()
                        + " " + config.getNoExtTienda()
                        + " " + config.getNoIntTienda()
                        + " " + config.getColoniaTienda()
                        + " " + config.getEstadoTienda();
                transactionData = new TransactionData(
                        String.valueOf(conceptEdit.getText()),
                        String.valueOf(presenter.getCounter()),
                        response.getData().getPayments()[0].getReference_num(),
                        dateFormat.format(now),
                        config.getNombreTienda(),
                        timeFormat.format(now),
                        (new StringBuilder()).append("Pago realizado con: ")
                                .append(response.getData().getPayments()[0].getWallet()).toString(),
                        address,
                        config.getRfc(),
                        cajero == null ? presenter.getToken() : cajero.getLabel(),
                        response.getData().getReference_num(),
                        currencyFormat.format(Double.parseDouble(
                                String.valueOf(response.getData().getAmount()).replace("$", ""))),
                        currencyFormat.format(Double.parseDouble("0")),
                        currencyFormat.format(Double.parseDouble(
                                String.valueOf(response.getData().getAmount()).replace("$", ""))),
                        ""
                );
                transactionData.setTicket(true);

                // Closes the QR dialog before the success screen replaces this one; the back stack
                // entry lets back return here.
                qrDialog.dismiss();
                Fragment successFragment = new SuccessFragment();
                Bundle args = new Bundle();
                args.putParcelable("TransactionData", transactionData);
                successFragment.setArguments(args);
                FragmentManager fm = getParentFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction().replace(
                        R.id.fragment_container,
                        successFragment,
                        ResultType.EXITO.name());
                transaction.addToBackStack(null).commit();
            } else {
                // -25 with no data means no payment was found yet. The alert asks to confirm the
                // payment, and the QR dialog stays open so the lookup can be repeated.
                if (response != null && response.getCodigoRespuesta() == -25
                        && response.getData() == null) {
                    showError("Sin información de cobro asegurese que se ha realizado el pago.");
                } else if (response != null && response.getCodigoRespuesta() != 0) {
                    transactionData = new TransactionData(
                            "Cobro con QR",
                            String.valueOf(response.getCodigoRespuesta()),
                            String.valueOf(conceptEdit.getText()),
                            response.getMensajeRespuesta());
                    resultType = 2;
                } else if (response != null && response.getCodigoRespuesta() == -4000) {
                    transactionData = new TransactionData(
                            "Cobro con QR",
                            String.valueOf(response.getCodigoRespuesta()),
                            String.valueOf(conceptEdit.getText()),
                            response.getMensajeRespuesta());
                    resultType = 2;
                } else if (response != null) {
                    transactionData = new TransactionData(
                            "Cobro con QR",
                            String.valueOf(response.getCodigoRespuesta()),
                            String.valueOf(conceptEdit.getText()),
                            response.getMensajeRespuesta());
                    resultType = 2;
                } else {
                    transactionData = new TransactionData(
                            "Cobro con QR",
                            "-1000",
                            String.valueOf(conceptEdit.getText()),
                            "Error de aplicación");
                    resultType = 2;
                }
                // Only the -25 case leaves resultType at 1, so it ends here without navigating.
                if (resultType != 2) return;
                qrDialog.dismiss();
                Fragment errorFragment = new ErrorFragment();
                Bundle args = new Bundle();
                args.putParcelable("TransactionData", transactionData);
                errorFragment.setArguments(args);
                FragmentManager fm = getParentFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction().replace(
                        R.id.fragment_container,
                        errorFragment,
                        ResultType.ERROR.name());
                transaction.addToBackStack(null).commit();
            }
        } catch (Exception e) {
            Toast.makeText(getContext(),
                    getString(R.string.error_no_consulta_qr),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
