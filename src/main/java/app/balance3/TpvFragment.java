/*
 * Runs a card charge screen. The user enters and confirms a total and picks a card type, plus a
 * four-character CVV for one type, then logs in before the sale is sent. onCreateView wires the
 * form, loads DatosMIT from the presenter and calls checkPermissions, which leads to startPayment
 * building the shared PaymentService and its callback. After login, executePayment builds a folio
 * and calls sell. onSellResponse records the outcome through saveReference, then moves on to the
 * signature screen, the email dialog or an error fragment. One progressDialog is shared by every
 * step and is closed on pause, stop and detach.
 */
package app.balance3;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.bean.DccOption;
import app.bean.PaymentInfoBean;
import app.bean.QposInfo;
import app.bean.RewardResponseBean;
import app.bean.SellResponseBean;
import app.bean.SodexoResponse;
import mit.protocol.ErrorInfo;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.login.LoginDialogFragment;
import success.SuccessFragment;
import app.terminal.ConnectionType;
import app.terminal.PaymentCallback;
import app.terminal.PaymentService;
import app.ticket.ResultType;
import error.ErrorFragment;
import payment.magstripe.CardInformation;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeoutException;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.extradata.TransactionData;
import mx.com.calvanex.mtcapp.data.model.restrequest.ReferenciaRequest;
import mx.com.calvanex.mtcapp.data.model.restrequest.RestRequest;
import mx.com.calvanex.mtcapp.data.model.startup.Cajero;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.DatosMIT;
import mx.com.calvanex.mtcapp.ui.main.MainActivity;
import mx.com.calvanex.mtcapp.ui.tpv.firma.FirmaActivity;
import com.telvinix.controller.PermissionActivity;

public class TpvFragment extends Fragment implements AlertHost, LoginDialogFragment.LoginListener {
    /**
     * Set in onLoginResult and passed to presenter.sendReference by saveReference.
     */
    private String authCode;
    private AutoCompleteTextView cardTypeSpinner;
    private TextInputLayout cardLayout;
    private TextInputLayout totalLayout;
    private TextInputLayout totalConfirmLayout;
    /**
     * Empty until a spinner item is picked; validateForm treats empty as no card type chosen.
     */
    private String cardType = "";
    private TextInputLayout cvvLayout;
    private TextInputEditText cvvInput;
    /**
     * True only while AMERICAN EXPRESS is selected; it switches on the four-character CVV check in
     * validateForm.
     */
    private boolean isAmex = false;
    private TextInputEditText totalInput;
    private TextView totalLabel;
    private TextInputEditText totalConfirmInput;
    private Button cobrarButton;
    private ProgressDialog loadingDialog;
    /**
     * Mexican Spanish currency format used to echo the typed total, so 12.5 shows as $12.50.
     */
    private NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));
    /**
     * Loaded from the presenter in onCreateView before checkPermissions runs; startPayment,
     * executePayment, openSignature and sendReceiptEmail all read it.
     */
    private DatosMIT datosMit;
    /**
     * The single progress dialog shared by executePayment, every payment callback and
     * dismissProgress, so any step may hide or replace another step's message.
     */
    private ProgressDialog progressDialog;
    /**
     * Null until startPayment builds it; executePayment, the DCC choice and the card-read callback
     * call through it, and onDetach releases it.
     */
    private PaymentService paymentService;
    private BalanceView presenter;
    /**
     * Cashier id taken from the login result and written into the approved TransactionData.
     */
    private String cajeroCode;
    /**
     * Rebuilt from scratch on each saveReference call.
     */
    private RestRequest restRequest;
    /**
     * Empty until executePayment builds the first folio; saveReference puts it in the note of
     * failed sales.
     */
    private String folio = "";


    /**
     * Validates the typed address and sends the receipt for folio using the DatosMIT user, key,
     * company, branch and country.
     */
    private void sendReceiptEmail(TextInputLayout otpLayout, TextInputEditText otpInput, final PaymentService paymentService, String folio, View view) {

        // Clears an earlier invalid-email error before the new attempt.
        otpLayout.setErrorEnabled(false);
        String email = String.valueOf(otpInput.getText());
        String subject = "tpv@payments.example";


        // Only checks that the text is non-empty and contains an @, so "a@" passes and "abc" shows
        // the error.
        if (!email.isEmpty() && email.contains("@")) {
            // sendEmail runs off the main thread; success is reported through the callback's
            // onStatus in showEmailDialog, not here.
            new Thread(() -> {
                try {
                    paymentService.sendEmail(email, subject, folio, this.datosMit.getUsuario(), this.datosMit.getClave(), this.datosMit.getCompania(), this.datosMit.getSucursal(), this.datosMit.getPais());

                } catch (TimeoutException e) {
                    // The toast is posted with runOnUiThread because this block runs on the worker
                    // thread.
                    this.requireActivity().runOnUiThread(() -> Toast.makeText(this.getContext(), this.getString(R.string.error_tpv_email_timeout), Toast.LENGTH_SHORT).show());
                }
            }).start();
        } else {
            otpLayout.setError(this.getString(R.string.error_email_invalido));
        }

    }

    /**
     * Compares against the exact adapter entry from onCreateView, so the two strings must change together.
     * Hiding the CVV field keeps its text, and executePayment still sends it if it is non-empty.
     */
    private void onCardTypeSelected(AdapterView<?> parent, View view, int position, long id) {

        this.cardType = parent.getItemAtPosition(position).toString();
        if (this.cardType.equals("AMERICAN EXPRESS")) {
            this.isAmex = true;
            this.cvvLayout.setVisibility(View.VISIBLE);

        } else {
            this.isAmex = false;
            this.cvvLayout.setVisibility(View.GONE);
        }

    }

    private void onCobrarClick(View v) {
        this.validateForm();
    }

    /**
     * Prepends padWith until the text reaches length, so ("42", 7, '0') gives "0000042"; text
     * already that long or longer comes back unchanged and is never cut.
     */
    private String padLeft(String padString, int length, char padWith) {
        StringBuffer strBuff = new StringBuffer(padString);

        while (strBuff.length() < length) {
            strBuff.insert(0, padWith);
        }

        return strBuff.toString();
    }

    /**
     * Lets onActivityResult tell the signature result apart from the permission screen's result.
     */
    private final int requestCodeSignature = 20001;
    /**
     * Set by openSignature and read back in onActivityResult when the signature screen returns.
     */
    private TransactionData transactionData;

    /**
     * Keeps transactionData because onActivityResult needs it to open the email dialog once the signature screen
     * returns. datosMit must already be loaded.
     */
    public void openSignature(String folio, String signature, TransactionData transactionData) {
        this.transactionData = transactionData;
        // FirmaActivity receives the service URI, the signature string and the folio as extras.
        Intent intent = new Intent(this.getContext(), FirmaActivity.class);
        intent.putExtra("url", this.datosMit.getUri());
        intent.putExtra("cad_sign", signature);
        intent.putExtra("folio", folio);
        this.startActivityForResult(intent, requestCodeSignature);
    }

    /**
     * Builds the receipt email dialog around its own PaymentService; on the approved path the
     * success screen opens only after this email step reports back.
     */
    public void showEmailDialog(final String folio, final TransactionData transactionData) {
        // requireNonNull throws if the fragment has no context, for example once it is detached.
        final Dialog dialog2 = new Dialog(Objects.requireNonNull(this.getContext()));
        dialog2.requestWindowFeature(1);
        // Not cancelable, so the dialog stays open until the email service's onStatus closes it.
        dialog2.setCancelable(false);
        dialog2.setContentView(R.layout.modal_tpv_email);
        // Only onStatus does work; every other callback is empty because this service is only
        // asked to send the email.
        final PaymentCallback paymentCallback = new PaymentCallback() {
            @Override
            public void onSellResponse(SellResponseBean sellResponse, String signature) {
            }

            @Override
            public void onNotification(String message, int code) {
            }

            @Override
            public void onDccOptions(DccOption cardForeing, DccOption cardNational) {
            }

            @Override
            public void onQposInfo(QposInfo postInfo) {
            }

            @Override
            public void onTransactionsInfo(ArrayList transactionsInfo, PaymentInfoBean paymentInfo, ErrorInfo error) {
            }

            @Override
            public void onCurrencies(ArrayList currencies) {
            }

            @Override
            public void onAidList(ArrayList aidList) {
            }

            @Override
            public void onKeysLoaded(ArrayList capkKeys, ArrayList listCtls, ArrayList aidConectividad, String aid) {
            }

            @Override
            public void onContactlessMode(boolean isContactless) {
            }

            @Override
            public void onCardRead(CardInformation cardInformation) {
            }

            @Override
            public void onDeviceStatus(String status) {
            }

            @Override
            public void onStatus(String status) {
                // Any status counts as success: the UI thread shows the sent toast, closes the
                // dialog and opens the success screen.
                TpvFragment.this.requireActivity().runOnUiThread(() -> {
                    Toast toast = Toast.makeText(TpvFragment.this.getContext(), TpvFragment.this.getString(R.string.tpv_modal_correo_enviado), Toast.LENGTH_SHORT);
                    toast.show();
                    dialog2.dismiss();
                    TpvFragment.this.showSuccess(transactionData);
                });
            }

            @Override
            public void onOperationResult(boolean status, String message) {
            }

            @Override
            public void onError(ErrorInfo error) {
            }

            @Override
            public void onRewardResponse(RewardResponseBean rewardResponse, String step) {
            }

            @Override
            public void onSodexoResponse(SodexoResponse rewardResponse, String step) {
            }

            @Override
            public void onProgressMessage(String status) {
            }
        };
        // A second PaymentService, separate from the sale one; it is built for this dialog and not
        // kept in a field.
        final PaymentService paymentService = new PaymentService(this.getContext(), paymentCallback);
        final TextInputLayout otpLayout = (TextInputLayout) dialog2.findViewById(R.id.tpv_modal_input_layout_email);
        final TextInputEditText otpInput = (TextInputEditText) dialog2.findViewById(R.id.tpv_modal_editTxt_email);
        Button sendOtp = (Button) dialog2.findViewById(R.id.tpv_modal_btn_enviar);
        // Each tap retries the send with the same folio and the address currently typed.
        sendOtp.setOnClickListener((v) -> {
            this.sendReceiptEmail(otpLayout, otpInput, paymentService, folio, v);
        });
        dialog2.show();
    }

    private final int requestCodePermissions = 20002;
    /**
     * All four are checked each time checkPermissions runs; any missing one opens
     * PermissionActivity.
     */
    String[] permissions = new String[]{"android.permission.RECORD_AUDIO", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_PHONE_STATE"};

    /**
     * Below API 23 the check is skipped and the payment service starts straight away. If any
     * permission is missing, it opens PermissionActivity and returns false. onActivityResult then calls
     * this again whatever the result code, so the service only starts once all four are granted.
     */
    public boolean checkPermissions() {
        // Runtime permission checks apply only from API 23.
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissionsNeeded = new ArrayList();
            String[] requested = this.permissions;
            int count = requested.length;

            for (int index = 0; index < count; ++index) {
                String permission = requested[index];
                // 0 is PackageManager.PERMISSION_GRANTED, so any other result marks the permission
                // as still needed.
                int result = androidx.core.content.ContextCompat.checkSelfPermission(this.getContext(), permission);
                if (result != 0) {
                    permissionsNeeded.add(permission);
                }
            }

            if (!permissionsNeeded.isEmpty()) {
                Intent intent = new Intent(this.getContext(), PermissionActivity.class);
                intent.putExtra("actionPermission", "audio");
                this.startActivityForResult(intent, requestCodePermissions);
                return false;
            }
        }

        // Reached when nothing is missing or the API is older; datosMit and cobrarButton must
        // already be set, and onCreateView sets both before calling this.
        this.startPayment(this.datosMit);
        return true;
    }

    public void showLoginDialog() {
        LoginDialogFragment dialog = new LoginDialogFragment(this.getContext());
        // Targets this fragment, which implements LoginDialogFragment.LoginListener, so the dialog
        // can reach this fragment's onLoginResult.
        dialog.setTargetFragment(this, 1);
        dialog.show(this.getParentFragmentManager(), "LoginDialog");
    }

    /**
     * Creates the sale PaymentService and wires every callback the sale relies on;
     * checkPermissions calls it once permissions are in place.
     */
    public void startPayment(final DatosMIT mitConfig) {
        try {
            // One callback object drives the whole sale: device status, card read, DCC choice,
            // sale result and errors all arrive here.
            PaymentCallback paymentCallback = new PaymentCallback() {
                @Override
                public void onSellResponse(SellResponseBean sellResponse, String signature) {
                    try {
                        // Hides the "sending" progress before any branch runs; any exception in
                        // the branches, including a null response word, ends in the result-error
                        // toast.
                        TpvFragment.this.progressDialog.dismiss();

                        // An exact, case-sensitive match on the response word picks one of four
                        // outcomes.
                        if (sellResponse.getResponse().equals("approved")) {
                            Date date = new Date();
                            // Date and time come from the same Date object, so both describe the
                            // same instant.
                            DateFormat sdff = new SimpleDateFormat("dd/MM/yyy");
                            DateFormat hora = new SimpleDateFormat("HH:mm:ss");

                            Datos datos = TpvFragment.this.presenter.getDatos();
                            // Joins the five store address fields with single spaces; a null field
                            // prints as "null".
                            String cadena = "" + datos.getCalleTienda();
                            cadena += " " + datos.getNoExtTienda();
                            cadena += " " + datos.getColoniaTienda();
                            cadena += " " + datos.getCiudadTienda();
                            cadena += " " + datos.getEstadoTienda();

                            // Result code "0" makes saveReference record a success, with the auth
                            // code and foliocpagos in the note.
                            saveReference("0", sellResponse.getDescription(), sellResponse.getAuth(), sellResponse.getFoliocpagos(), sellResponse.getReference(), sellResponse.getCcNumber());

                            TransactionData transactionData = new TransactionData(
                                    sellResponse.getReference(),
                                    sellResponse.getFoliocpagos(),
                                    sellResponse.getAuth(),
                                    sdff.format(date),
                                    datos.getNombreTienda(),
                                    hora.format(date),
                                    "Aprobada",
                                    cadena,
                                    datos.getTelefono(),
                                    cajeroCode,
                                    "Cobro con tarjeta",
                                    sellResponse.getAmount(),
                                    sellResponse);

                            transactionData.setTicket(true);
                            // StQps "1" goes straight to the email dialog. Any other value, or
                            // null, goes to the signature screen first, and onActivityResult opens the email
                            // dialog after it.
                            if (sellResponse.getStQps() != null) {
                                if (sellResponse.getStQps().equals("1")) {
                                    TpvFragment.this.showEmailDialog(sellResponse.getFoliocpagos(), transactionData);
                                } else {
                                    TpvFragment.this.openSignature(sellResponse.getFoliocpagos(), signature, transactionData);
                                }
                            } else {
                                TpvFragment.this.openSignature(sellResponse.getFoliocpagos(), signature, transactionData);
                            }

                        } else if (sellResponse.getResponse().equals("denied")) {
                            // Auth and effective reference go in as "0", so saveReference builds
                            // the failure note from the error code, description and local folio
                            // instead.
                            saveReference(sellResponse.getCdError(), sellResponse.getDescription(), "0", "0", sellResponse.getReference(), sellResponse.getCcNumber());

                            // The four-argument form passes the operation label, error code,
                            // reference and the message shown on the error screen.
                            TransactionData transactionData = new TransactionData("Cobro con tarjeta",
                                    sellResponse.getCdError(),
                                    sellResponse.getReference(),
                                    "Transacción declinada \n" + sellResponse.getDescription());

                            Fragment newFragment = new ErrorFragment();
                            Bundle args = new Bundle();
                            args.putParcelable("TransactionData", transactionData);
                            newFragment.setArguments(args);

                            // Replaces this screen inside fragment_container under the ERROR tag
                            // and adds it to the back stack, so Back returns to the form.
                            FragmentTransaction transaction = TpvFragment.this.getParentFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.fragment_container, newFragment, ResultType.ERROR.name());

                            transaction.addToBackStack(null).commit();
                        } else if (sellResponse.getResponse().equals("error")) {
                            // Same steps as denied, but the error screen shows the raw description
                            // without the declined prefix.
                            saveReference(sellResponse.getCdError(), sellResponse.getDescription(), "0", "0", sellResponse.getReference(), sellResponse.getCcNumber());

                            TransactionData transactionData = new TransactionData("Cobro con tarjeta",
                                    sellResponse.getCdError(),
                                    sellResponse.getReference(),
                                    sellResponse.getDescription());

                            Fragment newFragment = new ErrorFragment();
                            Bundle args = new Bundle();
                            args.putParcelable("TransactionData", transactionData);
                            newFragment.setArguments(args);

                            FragmentTransaction transaction = TpvFragment.this.getParentFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.fragment_container, newFragment, ResultType.ERROR.name());

                            transaction.addToBackStack(null).commit();
                        } else {
                            // Any other response word is logged with an empty card number and
                            // shown with the fixed code "109" and a generic message.
                            saveReference(sellResponse.getCdError(), sellResponse.getDescription(), "0", "0", sellResponse.getReference(), "");
                            TransactionData transactionData = new TransactionData("Cobro con tarjeta",
                                    "109",
                                    sellResponse.getReference(),
                                    "Error en la transacción");

                            Fragment newFragment = new ErrorFragment();
                            Bundle args = new Bundle();
                            args.putParcelable("TransactionData", transactionData);
                            newFragment.setArguments(args);

                            FragmentTransaction transaction = TpvFragment.this.getParentFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.fragment_container, newFragment, ResultType.ERROR.name());

                            transaction.addToBackStack(null).commit();
                        }

                    } catch (Exception e) {
                        Toast.makeText(TpvFragment.this.getContext(), TpvFragment.this.getString(R.string.tpv_error_resultado), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onNotification(String message, int code) {
                }

                // The tapped row's index picks which option's merchant goes to processCard, 0 for
                // the first row; Cancel only hides the progress dialog, and the non-cancelable
                // dialog offers no other way out.
                @Override
                public void onDccOptions(DccOption cardForeing, DccOption cardNational) {
                    // The first option is the sale in pesos, the second in the card's currency.
                    new MaterialAlertDialogBuilder(TpvFragment.this.getActivity())
                            .setTitle(TpvFragment.this.getResources().getString(R.string.tpv_dcc_moneda))
                            .setIcon(R.drawable.img_mtc_circulo_logo)
                            .setItems(new String[]{TpvFragment.this.getString(R.string.tpv_dcc_opcion, cardForeing.getAmount(), cardForeing.getCurrency()),
                                    TpvFragment.this.getString(R.string.tpv_dcc_opcion, cardNational.getAmount(), cardNational.getCurrency())},
                                    (dialog, which) -> TpvFragment.this.paymentService.processCard((which == 0 ? cardForeing : cardNational).getMerchant()))
                            .setNegativeButton(TpvFragment.this.getResources().getString(R.string.dialog_cancel), (dialog, which) -> TpvFragment.this.progressDialog.dismiss())
                            .setCancelable(false)
                            .show();
                }

                @Override
                public void onQposInfo(QposInfo postInfo) {
                }

                @Override
                public void onTransactionsInfo(ArrayList transactionsInfo, PaymentInfoBean paymentInfo, ErrorInfo error) {
                }

                @Override
                public void onCurrencies(ArrayList currencies) {
                }

                @Override
                public void onAidList(ArrayList aidList) {
                }

                @Override
                public void onKeysLoaded(ArrayList capkKeys, ArrayList listCtls, ArrayList aidConectividad, String aid) {
                }

                @Override
                public void onContactlessMode(boolean isContactless) {
                }

                @Override
                public void onCardRead(CardInformation cardInformation) {
                    // Once a card is read, a "sending" progress is shown and processing is
                    // triggered with the configured merchant; the result callback dismisses it.
                    TpvFragment.this.progressDialog.setMessage(TpvFragment.this.getString(R.string.tpv_enviando));
                    TpvFragment.this.progressDialog.show();
                    // Uses the merchant from the mitConfig given to startPayment, whereas the DCC
                    // dialog passes the chosen option's merchant.
                    TpvFragment.this.paymentService.processCard(mitConfig.getMerchant());
                }

                @Override
                public void onDeviceStatus(String status) {
                    // Dismisses first so a connected status clears an earlier device message; any
                    // other status, compared case-sensitively, shows a message such as
                    // "Dispositivo Desconectado".
                    TpvFragment.this.progressDialog.dismiss();
                    if (!status.equals("Conectado")) {
                        TpvFragment.this.progressDialog.setMessage("Dispositivo " + status);
                        TpvFragment.this.progressDialog.show();
                    }

                }

                @Override
                public void onStatus(String status) {
                    // Case-insensitive check, unlike onDeviceStatus; any other status only closes
                    // the progress dialog.
                    TpvFragment.this.progressDialog.dismiss();
                    if (status.equalsIgnoreCase("Desconectado")) {
                        TpvFragment.this.showMessage(TpvFragment.this.getString(R.string.tpv_no_conectada));
                    }

                }

                @Override
                public void onOperationResult(boolean status, String message) {
                }

                @Override
                public void onError(ErrorInfo error) {
                    // If error is null, getMessage throws and the catch shows the generic
                    // no-request message instead.
                    try {
                        TpvFragment.this.progressDialog.dismiss();
                        TpvFragment.this.showMessage(error.getMessage());
                    } catch (Exception e) {
                        TpvFragment.this.showMessage(TpvFragment.this.getString(R.string.tpv_no_solicitud));
                    }

                }

                @Override
                public void onRewardResponse(RewardResponseBean rewardResponseBean, String step) {
                }

                @Override
                public void onSodexoResponse(SodexoResponse rewardResponse, String step) {
                }

                @Override
                public void onProgressMessage(String status) {
                    // Dismissing and then reshowing refreshes the title and text; an empty status
                    // leaves the dialog hidden.
                    TpvFragment.this.progressDialog.dismiss();
                    TpvFragment.this.progressDialog.setTitle(R.string.tpv_espere);
                    TpvFragment.this.progressDialog.setMessage(status);
                    if (!status.isEmpty()) {
                        TpvFragment.this.progressDialog.show();
                    }

                }
            };
            // Stored in the field so executePayment, the DCC dialog and onDetach all use this
            // instance.
            this.paymentService = new PaymentService(this.getContext(), paymentCallback);
            // WALKER connection to the URI from mitConfig, then initialize(true) starts the device
            // link; status and progress arrive through the callback above.
            this.paymentService.setConnectionType(ConnectionType.WALKER);
            this.paymentService.setUrl(mitConfig.getUri());
            this.paymentService.initialize(true);
        } catch (Exception e) {
            // Any setup failure disables the Cobrar button, so no sale can start without a
            // service.
            this.cobrarButton.setEnabled(false);
            Toast.makeText(this.getContext(), this.getString(R.string.tpv_error_inicio_modulo), Toast.LENGTH_SHORT).show();
        }

    }

    public void executePayment() {
        try {
            // The folio is the current HHmmss plus the presenter's folio number padded to 7
            // digits, so 14:05:09 with "42" gives "1405090000042"; saveReference reuses it for
            // failures.
            String tiempo = String.valueOf(android.text.format.DateFormat.format("HHmmss", (new Date()).getTime()));
            this.folio = tiempo + this.padLeft(this.presenter.getFolioNumber(), 7, '0');
            // The progress stays up until a payment callback dismisses it.
            this.progressDialog.setMessage(this.getString(R.string.tpv_procesando));
            this.progressDialog.setTitle(R.string.tpv_espere);
            this.progressDialog.show();
            String cvv = "";
            if (!String.valueOf(this.cvvInput.getText()).isEmpty()) {
                cvv = String.valueOf(this.cvvInput.getText());
            }

            // The total is sent as typed; validateForm has already checked that it is non-empty
            // and matches the confirmation, and paymentService must exist from startPayment.
            this.paymentService.sell(String.valueOf(this.totalInput.getText()), this.datosMit.getCompania(), this.datosMit.getSucursal(), this.datosMit.getUsuario(), this.datosMit.getClave(), this.datosMit.getUsuario(), this.datosMit.getMerchant(), this.folio, this.datosMit.getTipoOperacion(), this.datosMit.getPais(), this.datosMit.getMoneda(), cvv);
        } catch (Exception e) {
            Toast.makeText(this.getContext(), this.getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }

    }

    public void showSuccess(TransactionData transactionData) {

        // Opens the success screen with the transaction, tagged ResultType.EXITO and added to the
        // back stack.
        Fragment newFragment = new SuccessFragment();
        Bundle args = new Bundle();
        args.putParcelable("TransactionData", transactionData);
        newFragment.setArguments(args);

        FragmentManager fragmentManager = this.getParentFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(R.id.fragment_container, newFragment, ResultType.EXITO.name());

        transaction.addToBackStack(null).commit();

    }

    public void validateForm() {
        boolean isValidForm = true;
        boolean isConfirmFilled = true;
        // Clears the total errors first; card and CVV errors are reset by their own branches
        // below.
        this.totalLayout.setErrorEnabled(false);
        this.totalConfirmLayout.setErrorEnabled(false);
        // Each check sets or clears its own error and keeps going, so every problem shows at once
        // rather than just the first.
        if (this.presenter.isFieldEmpty(this.totalInput.getText().toString())) {
            this.totalLayout.setError(this.getString(R.string.error_total_requerido));
            isValidForm = false;
        } else {
            this.totalLayout.setError("");
        }

        if (this.presenter.isFieldEmpty(this.totalConfirmInput.getText().toString())) {
            this.totalConfirmLayout.setError(this.getString(R.string.error_confirmar_total));
            isValidForm = false;
            isConfirmFilled = false;
        } else {
            this.totalConfirmLayout.setError("");
        }

        // The match is checked only when the confirmation was filled, so an empty confirmation
        // reports "required" rather than "no match".
        if (isConfirmFilled) {
            if (!this.presenter.fieldsMatch(this.totalInput.getText().toString(), this.totalConfirmInput.getText().toString())) {
                this.totalConfirmLayout.setError(this.getString(R.string.error_campos_no_coinciden));
                isValidForm = false;
            } else {
                this.totalConfirmLayout.setError("");
            }
        }

        if (this.presenter.isFieldEmpty(this.cardType)) {
            this.cardLayout.setError(this.getString(R.string.error_no_tipo_tarjeta));
            isValidForm = false;
        } else {
            this.cardLayout.setError("");
        }

        if (this.isAmex) {
            // AMEX needs exactly four characters, so "123" fails and "1234" passes; whether they
            // are digits is not checked here.
            if (!String.valueOf(this.cvvInput.getText()).isEmpty() && String.valueOf(this.cvvInput.getText()).length() == 4) {
                this.cvvLayout.setError("");
            } else {
                this.cvvLayout.setError(this.getString(R.string.error_no_cvv));
                isValidForm = false;
            }
        }

        if (isValidForm) {
            // A valid form only opens the login; the sale itself starts in onLoginResult.
            this.showLoginDialog();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK, which continues to the email dialog with the folio held in the
        // stored transactionData.
        if (requestCodeSignature == requestCode) {
            if (-1 == resultCode) {
                this.showEmailDialog(this.transactionData.getInfoTpv().getFoliocpagos(), this.transactionData);
            } else {
                Toast.makeText(this.getContext(), this.getString(R.string.error_tpv_firma_error), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCodePermissions == requestCode) {
            this.checkPermissions();
        } else {
            // Unrelated request codes fall through to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // permitAll lifts the StrictMode thread checks for the main thread, so disk or network
        // work done there is not flagged.
        StrictMode.ThreadPolicy policy = (new StrictMode.ThreadPolicy.Builder()).permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tpv, container, false);

        this.loadingDialog = new ProgressDialog(this.getContext());
        // The presenter is created before datosMit is read below and receives this fragment as its
        // host.
        this.presenter = new BalanceView(this);
        // progressDialog must exist before checkPermissions runs, because the startPayment
        // callbacks use it.
        this.progressDialog = new ProgressDialog(this.getContext());

        String[] cardTypes = new String[]{"VISA & MASTERCARD", "AMERICAN EXPRESS"};
        ArrayAdapter cardTypesAdapter = new ArrayAdapter(this.getActivity(), android.R.layout.simple_spinner_item, cardTypes);

        this.cardTypeSpinner = rootView.findViewById(R.id.tpv_spinner_tarjetas);
        this.cardTypeSpinner.setAdapter(cardTypesAdapter);
        this.cardTypeSpinner.setOnItemClickListener((parent, view, position, id) -> {
            this.onCardTypeSelected(parent, view, position, id);
        });

        this.cardLayout = rootView.findViewById(R.id.tpv_input_layout_tarjeta);
        this.totalLayout = rootView.findViewById(R.id.tpv_input_layout_total);
        this.totalConfirmLayout = rootView.findViewById(R.id.tpv_input_layout_total_confirma);
        this.totalLabel = rootView.findViewById(R.id.tp_txtViewTotal);
        this.cvvLayout = rootView.findViewById(R.id.tpv_input_amex_cvv);
        this.cvvInput = rootView.findViewById(R.id.tpv_editTxt_amex_cvv);
        this.totalInput = rootView.findViewById(R.id.tpv_editTxt_total);
        this.totalInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text counts as 0, so clearing the field shows $0.00 instead of failing to
                // parse.
                String str = !s.toString().equals("") ? s.toString() : "0";
                double total = Double.parseDouble(str);
                TpvFragment.this.totalLabel.setText(TpvFragment.this.currencyFormat.format(total));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.totalConfirmInput = rootView.findViewById(R.id.tpv_editTxt_confirma);

        this.cobrarButton = rootView.findViewById(R.id.tpv_btn_cobrar);
        this.cobrarButton.setOnClickListener((v) -> {
            this.onCobrarClick(v);
        });

        // Must run before checkPermissions, which may call startPayment with this value.
        this.datosMit = this.presenter.getDatosMit();

        // Either starts the payment service now or opens PermissionActivity and starts the service
        // when that screen returns.
        this.checkPermissions();

        return rootView;
    }

    @Override
    public Context getAppContext() {
        // The host activity must be a MainActivity or this cast throws.
        return ((MainActivity) getActivity()).getContext();
    }

    @Override
    public void dismissProgress() {
        // Closes the shared progress dialog for AlertHost callers.
        progressDialog.dismiss();
    }

    @Override
    public void onLoginResult(String codigo, Cajero cajero) {
        // authCode is stored even when empty, and cajero.getId() runs before the check, so
        // cajero must be non-null on both paths.
        this.authCode = codigo;
        this.cajeroCode = cajero.getId();
        if (!codigo.isEmpty()) {
            executePayment();
        } else {
            showMessage(getString(R.string.error_auth));
        }

    }

    @Override
    public void showMessage(String message) {
        // getActivity must be non-null here; the OK button has no listener and just closes the
        // alert.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder
                .setTitle(this.getResources().getString(R.string.alert_atencion))
                .setIcon(R.drawable.img_mtc_circulo_logo)
                .setMessage(message)
                .setPositiveButton(this.getResources().getString(R.string.dialog_ok), null)
                .show();
    }

    /**
     * Null checks cover a call before onCreateView created these objects. Only the service from startPayment
     * is released here.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (this.paymentService != null) {
            this.paymentService.release();
        }

        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }

    }

    @Override
    public void onPause() {
        // Dismissing in onPause and onStop keeps the dialog from lingering over another screen;
        // the null check covers a pause before onCreateView.
        super.onPause();


        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }

    }

    /**
     * Builds one ReferenciaRequest for a sale outcome and hands it to the presenter with authCode;
     * resulCode "0" means success, and anything else means failure.
     */
    public void saveReference(String resulCode, String resulDesc, String autorizacion, String refEfectiva, String reference, String cc) {
        try {
            this.restRequest = new RestRequest();

            ReferenciaRequest referenciaRequest = new ReferenciaRequest();
            String metodoPago;
            String nota;
            Datos datosEnsenada = this.presenter.getDatos();

            // Overwritten below by the "true"/"false" flag, so this value is not the one sent.
            this.restRequest.setComisionista(datosEnsenada.getComisionista());

            this.restRequest.setReferencia(new ArrayList<>());
            // The amount is the total as typed in the form, not the amount returned by the sale.
            referenciaRequest.setImporte(String.valueOf(totalInput.getText()));

            // Success note example: auth "123456" and refEfectiva "789" give "0-123456-Transaccion
            // Exitosa-789".
            if (resulCode.equals("0")) {
                metodoPago = "1110000000007";
                nota = resulCode + "-" + autorizacion + "-" + "Transaccion Exitosa" + "-" + refEfectiva;
            } else {
                metodoPago = "1110000000008";
                // Failure note example: code "05", description "Rechazada" and folio
                // "1405090000042" give "05-0-Rechazada-1405090000042".
                nota = resulCode + "-" + "0" + "-" + resulDesc + "-" + folio;
            }

            referenciaRequest.setClaveProducto(metodoPago);
            referenciaRequest.setReferencia1(nota);
            // A comisionista value of "0" maps to "false"; any other value maps to "true".
            this.restRequest.setComisionista(this.presenter.getComisionista().equals("0") ? "false" : "true");
            referenciaRequest.setReferencia2(cc);
            referenciaRequest.setReferencia3(reference);

            ArrayList<Object> listaReferencia = this.restRequest.getReferencia();
            listaReferencia.add(referenciaRequest);

            // The number is the count plus one, read before the increment, so a count of 3 sends
            // "4" and leaves the count at 4.
            referenciaRequest.setNumTransaccion(String.valueOf(presenter.getReferenceCount() + 1));

            this.presenter.incrementReferenceCount();

            this.restRequest.setReferencia(listaReferencia);
            // authCode comes from the most recent onLoginResult.
            this.presenter.sendReference(restRequest, this.authCode);
        } catch (Exception e) {
            // Any failure while building or sending, such as a null resulCode, ends in a toast
            // only.
            Toast.makeText(this.getContext(), this.getString(R.string.tpv_error_resultado), Toast.LENGTH_SHORT).show();
        }

    }
}
