/*
 * Runs the balance purchase screen for a card payment (transactionType 1) or a QR code (2), chosen
 * by the "tipoTrax" argument. Typing a deposit recalculates commission, charge and total from
 * commissionRate. The buy button validates the amount and opens LoginDialogFragment, and a
 * non-empty token in onLoginResult starts executePurchase through PurchasePresenter. Results
 * return through the PurchaseView methods: failures swap in ErrorFragment, a card success opens
 * the returned URL in a Custom Tab, and a QR success shows a dialog with the code image.
 * loadCommission runs from onActivityCreated and builds the presenter, currency format and
 * progress dialog that the rest depends on.
 */
package app.cardbalance;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.login.LoginDialogFragment;
import app.startup.store.LockState;
import app.ticket.NetworkChecker;
import app.ticket.ResultType;

import error.ErrorFragment;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.extradata.TransactionData;
import mx.com.calvanex.mtcapp.data.model.saldotarjeta.SaldoConTarjetaResponse;
import mx.com.calvanex.mtcapp.data.model.saldotarjeta.SaldoTarjetaQRResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Cajero;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;

/**
 * Implements PurchaseView so the presenter and service can call back into it, and
 * LoginDialogFragment.LoginListener so the login token arrives in onLoginResult; LockState's
 * isEnabled always answers true here.
 */
public class CardBalanceFragment extends Fragment implements PurchaseView, LoginDialogFragment.LoginListener, LockState {

    private Activity activity;
    private Context context;

    private PurchasePresenter presenter;
    private TextView titleView;
    private TextView commissionLabel;
    private TextInputLayout amountLayout;
    private TextInputEditText amountInput;
    private TextView commissionAmountView;
    private TextView chargeAmountView;
    private TextView totalAmountView;
    private Button buyButton;
    /**
     * Deposit plus commission, written on each non-empty edit and sent as the amount in
     * executePurchase. Clearing the field leaves it at its last value, but validateAmount rejects
     * an empty field before it is used.
     */
    float totalAmount=0.0f;
    private NetworkChecker appStorage;
    private NumberFormat currencyFormat;
    /**
     * Commission as a fraction, e.g. 0.02 for a stored rate of 2. loadCommission replaces the 0.01
     * default with the presenter's value, which can also be 0 or -1.
     */
    private float commissionRate = 0.01f;
    /**
     * 1 selects the card flow and 2 the QR flow, overwritten in onCreate from the "tipoTrax"
     * argument. Any other value takes the QR rate and endpoint but skips both maximum-amount
     * checks.
     */
    private int transactionType = 1;
    /**
     * Created in loadCommission, shown in onLoginResult and dismissed through hideLoading when the
     * request finishes.
     */
    private ProgressDialog progressDialog;
    private Cajero cajero;
    /**
     * Last token from onLoginResult; executePurchase receives the token as a parameter rather than
     * reading this field.
     */
    private String authToken;

    /**
     * Needs commissionLabel and buyButton already assigned in onViewCreated; if either is null the exception
     * lands in the catch and only the generic toast shows. Also creates the presenter that
     * validateAmount and executePurchase use.
     */
    private void loadCommission() {
        try {
            currencyFormat = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));
            appStorage = new NetworkChecker(context);
            progressDialog = new ProgressDialog(context);

            presenter = new PurchasePresenter(this);

            // Type 1 (card) reads the card rate and every other type reads the QR rate. Both come
            // back as fractions or -1.
            commissionRate = transactionType == 1
                    ? presenter.getCardCommissionRate()
                    : presenter.getQrCommissionRate();

            // Only a card rate of exactly 0 blocks the purchase: the buy button is disabled and an
            // alert is shown. Otherwise the fraction is multiplied back by 100 for the label, so a
            // stored rate of 2 displays as "(2.0%)".
            if (transactionType == 1 && commissionRate == 0) {
                buyButton.setEnabled(false);
                showError("No se puede realizar esta operación, intente más tarde.");
            } else {
                double comm = (commissionRate * 100);
                String comLab = getString(R.string.sdct_fragment_plhdr_comision) +
                        "(" + comm  + "%)";
                commissionLabel.setText(String.valueOf(comLab));
            }

            if (transactionType == 2) {
                double comm = (commissionRate * 100);
                String comLab = getString(R.string.sdct_fragment_plhdr_comision) +
                        "(" + comm  + "%)";
                commissionLabel.setText(String.valueOf(comLab));
            }
        } catch (Exception e) {
            Toast.makeText(getContext(),
                    getString(R.string.error_generico),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opened from the amount field's end icon; shows the card or QR explanation in the same alert
     * dialog that showError builds.
     */
    private void showInfo(View view) {
        String title = transactionType == 1
                ? getString(R.string.sdct_fragment_text_info_tarjeta)
                : getString(R.string.sdct_fragment_text_info_qr);

        showError(title);
    }

    /**
     * Only validation runs here; the purchase itself starts in onLoginResult after the login
     * dialog returns a token.
     */
    private void onBuyClick(View view) {
        validateAmount();
    }

    /**
     * Sends totalAmount as the charged amount and re-parses the field as the deposit, so a deposit
     * of 100 at rate 0.02 gives amount "102.0" and deposit "100.0". Name, email and phone come
     * from the stored startup data; a missing record or an unparsable field ends in the generic
     * toast.
     */
    public void executePurchase(String token){
        try {
            Datos datos = presenter.getUserData();
            String amount = String.valueOf(totalAmount);
            String name = datos.getEncargado();
            String email = datos.getEmail();
            String phone = datos.getTelefono();
            String deposit = String.valueOf(Float.parseFloat(String.valueOf(amountInput.getText())));

            // The presenter signs the request and picks the card or QR endpoint from
            // transactionType; the answer returns asynchronously to showCardPurchaseResult or
            // showQrPurchaseResult.
            presenter.purchase(amount, name, email, phone, deposit, token, transactionType);
        } catch (Exception e){
            Toast.makeText(getContext(),
                    getString(R.string.error_generico),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showCardPurchaseResult(SaldoConTarjetaResponse response) {
        try {
            // Only code 0 counts as success. -4000 is the code PurchaseService builds on a
            // timeout, and null is what it passes for any other error, shown here as code -1000
            // with an application-error message. Every failure goes to ErrorFragment with a
            // TransactionData argument.
            if (response == null || response.getCodigoRespuesta() != 0) {

                TransactionData transactionData;
                if (response != null && response.getCodigoRespuesta() == -4000) {
                    transactionData = new TransactionData("Compra saldo con tarjeta", String.valueOf(response.getCodigoRespuesta()),"", response.getMensajeRespuesta());
                } else if (response != null){
                    transactionData = new TransactionData("Compra saldo con tarjeta", String.valueOf(response.getCodigoRespuesta()),"", response.getMensajeRespuesta());
                } else {
                    transactionData = new TransactionData("Compra saldo con tarjeta", "-1000","", "Error de aplicación");
                }

                Fragment errorFragment = new ErrorFragment();
                Bundle args = new Bundle();
                args.putParcelable("TransactionData",transactionData);// Key, value
                errorFragment.setArguments(args);
                // MOSTRAR EL FRAGMENT
                FragmentManager fragmentManager = getParentFragmentManager();
                // Replacing the container and adding to the back stack lets back navigation return
                // from the error screen to this form.
                fragmentManager.beginTransaction()
                        .replace(R.id.fragment_container, errorFragment, ResultType.ERROR.name())
                        .addToBackStack(null)
                        .commit();
                return;
            }
            // On success the response's URL opens in a Custom Tab whose toolbar uses
            // colorPrimaryDark, launched from the attached context.
            String linkToAbrir = response.getUrl();

            androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
            builder.setToolbarColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            androidx.browser.customtabs.CustomTabsIntent componentName = builder.build();
            Uri uri = Uri.parse(linkToAbrir);
            componentName.launchUrl(context,uri);
        } catch (Exception e){
            Toast.makeText(getContext(),
                    getString(R.string.error_generico),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both flags must stay true to open the login dialog, and the field shows whichever error was
     * set last. An empty field first gets the required error, then fails the minimum parse and
     * ends with the minimum-amount error; "5" fails the minimum; "9000" passes for a card but
     * exceeds the QR maximum of 8000. Types other than 1 and 2 are checked against the minimum
     * only.
     */
    public void validateAmount() {
        boolean isAmountStored = true;
        boolean isSctAllowed = true;

        if (String.valueOf(amountInput.getText()).isEmpty()) {
            amountLayout.setError(getString(R.string.error_monto_requerido));
            isAmountStored = false;
        } else {
            amountLayout.setError("");
        }

        if (presenter.isAboveMinimumAmount(String.valueOf(amountInput.getText()))) {
            amountLayout.setError("");

            if (transactionType == 1) {

                if (presenter.isValidCardAmount(String.valueOf(amountInput.getText()))) {
                    amountLayout.setError("");
                } else {
                    isSctAllowed = false;
                    amountLayout.setError(getString(R.string.error_monto_sct_max));
                }
            } else if (transactionType == 2) {

                if (presenter.isValidQrAmount(String.valueOf(amountInput.getText()))) {
                    amountLayout.setError("");
                } else {
                    isSctAllowed = false;
                    amountLayout.setError(getString(R.string.error_monto_sct_qr_max));
                }
            }
        } else {
            isSctAllowed = false;
            amountLayout.setError(getString(R.string.error_monto_minimo_saldo_tarjeta));
        }

        if (isAmountStored && isSctAllowed) {
            // This fragment becomes the dialog's target with request code 1, and the flow
            // continues in onLoginResult.
            LoginDialogFragment loginDialog = new LoginDialogFragment(provideContext());
            loginDialog.setTargetFragment(this, 1);

            loginDialog.show(getParentFragmentManager(), "LoginDialog");
        }
    }

    @Override
    public void showQrPurchaseResult(SaldoTarjetaQRResponse qr) {
        try {
            // QR success also needs getData; without it the error screen is shown even with
            // code 0.
            if (qr == null || qr.getCodigoRespuesta() != 0 || qr.getData() == null) {
                TransactionData transactionData;
                if (qr != null && qr.getCodigoRespuesta() == -4000) {
                    transactionData = new TransactionData("Compra saldo código QR", String.valueOf(qr.getCodigoRespuesta()),"", qr.getMensajeRespuesta());
                } else if (qr != null){
                    transactionData = new TransactionData("Compra saldo código QR", String.valueOf(qr.getCodigoRespuesta()),"", qr.getMensajeRespuesta());
                } else {
                    transactionData = new TransactionData("Compra saldo código QR", "-1000","", "Error de aplicación");
                }

                Fragment errorFragment = new ErrorFragment();
                Bundle args = new Bundle();
                args.putParcelable("TransactionData",transactionData);// Key, value
                errorFragment.setArguments(args);
                // MOSTRAR EL FRAGMENT
                FragmentManager fragmentManager = getParentFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.fragment_container, errorFragment, ResultType.ERROR.name())
                        .addToBackStack(null)
                        .commit();
                return;
            }

            // SimpleDateFormat reads every digit after the dot as milliseconds, so replaceFirst
            // trims the fraction to three digits first: ".1234567" becomes ".123". Without that,
            // 1234567 ms would be added instead of 123.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX"
                    , new Locale("es", "MX"));
            Date parseDate = sdf.parse(qr.getData().getExpirationDate().replaceFirst("(\\.\\d{3})\\d+", "$1"));

            SimpleDateFormat desiredFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"
                    , new Locale("es", "MX"));
            String date = desiredFormat.format(parseDate);

            // Not cancelable, so it closes only through the finish button or the close icon.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_info_qr);

            ImageView qrImage = (ImageView) dialog.findViewById(R.id.dialog_codigo_imagen_qr);
            TextView txtIdMonto = (TextView) dialog.findViewById(R.id.dialog_codigo_txtView_monto);
            TextView txtIdExp = (TextView) dialog.findViewById(R.id.dialog_codigo_txtView_expiracion);

            String stringAmount = getString(R.string.modal_codigo_qr_monto) + " " + qr.getData().getAmount();
            String stringExp = getString(R.string.modal_codigo_qr_expiracion) + " " + date;

            txtIdMonto.setText(stringAmount);
            txtIdExp.setText(stringExp);

            // Glide ties the image request to this fragment's lifecycle and loads the code image
            // from the response data.
            com.bumptech.glide.Glide.with(this)
                    .load(qr.getData().getQrImage())
                    .centerInside()
                    .into(qrImage);

            Button prLoginButton = (Button) dialog.findViewById(R.id.dialog_codigo_btn_finalizar);
            prLoginButton.setOnClickListener(view -> {
                dialog.dismiss();
            });

            ImageView closeButton = (ImageView) dialog.findViewById(R.id.dialog_codigo_close);
            closeButton.setOnClickListener(view -> {
                dialog.dismiss();
            });

            dialog.show();

            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception e){
            Toast.makeText(getContext(),
                    getString(R.string.error_generar_qr),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs after onViewCreated, so the views that loadCommission touches are already bound.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadCommission();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        transactionType = args.getInt("tipoTrax");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; every view lookup and listener is set up in onViewCreated.
        View view = inflater.inflate(R.layout.fragment_saldo_tarjeta, container, false);

        return view;
    }

    /**
     * Callers need the Application object: PurchaseService casts this result to Configuracion.
     * Context and activity are refetched from requireContext() when onDetach has cleared them.
     */
    @Override
    public Context provideContext() {
        if (context == null || activity == null){
            context = requireContext();
            activity = (Activity) requireContext();
        }
        return activity.getApplication().getApplicationContext();
    }

    /**
     * PurchaseService calls this on the response and again on completion; the isShowing check
     * skips dismissing a dialog that is already closed.
     */
    @Override
    public void hideLoading() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * An empty token shows the auth error and sends nothing. Otherwise the non-cancelable wait
     * dialog is shown before the request starts, and hideLoading closes it.
     */
    @Override
    public void onLoginResult(String token, Cajero cajero) {
        authToken = token;
        this.cajero = cajero;
        if(!authToken.isEmpty()){
            progressDialog.setMessage(getString(R.string.servicios_fragment_espere));
            progressDialog.show();
            progressDialog.setCancelable(false);

            executePurchase(token);
        } else{
            showError(getString(R.string.error_auth));
        }
    }

    /**
     * Also used by showInfo for plain information. It builds the dialog on the stored context and
     * reads resources, so the fragment must be attached.
     */
    @Override
    public void showError(String message) {
        new MaterialAlertDialogBuilder(context)
                .setTitle(getResources().getString(R.string.alert_atencion))
                .setIcon(R.drawable.img_mtc_circulo_logo)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
                .show();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here and restored from requireContext() in onResume or provideContext.
        context = null;
        activity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(context == null){
            context = requireContext();
            activity = (Activity) requireContext();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.sct_txtView_title_head);
        // transactionType is already set by onCreate, so the title matches the flow.
        titleView.setText(transactionType == 1
                ? getResources().getString(R.string.sdct_fragment_titulo)
                : getResources().getString(R.string.sdct_fragment_titulo_qr));
        commissionLabel = view.findViewById(R.id.sct_txtView_comision);
        amountLayout = view.findViewById(R.id.sct_input_layout_monto);
        amountLayout.setEndIconTintList(androidx.core.content.ContextCompat.getColorStateList(context,R.color.colorPrimary));
        amountLayout.setEndIconOnClickListener( v -> showInfo(v));
        amountInput = view.findViewById(R.id.sct_editTxt_monto);
        commissionAmountView = view.findViewById(R.id.sct_txtView_comision_monto);
        chargeAmountView = view.findViewById(R.id.sct_txtView_cargo_monto);
        totalAmountView = view.findViewById(R.id.sct_txtView_total_monto);
        buyButton = view.findViewById(R.id.sct_btn_comprar);
        buyButton.setOnClickListener(v -> onBuyClick(v));

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes the breakdown on every edit: "250" at rate 0.02 gives commission 5.0
                // and charge 255.0, shown in both the charge and total views. Above the type's
                // maximum (10000 for card, 8000 for QR) the error is set and the method returns
                // before clearing it; other types return without touching the error.
                if ( !s.toString().equals("") ) {
                    float depositAmount = Float.parseFloat(s.toString());
                    float commissionAmount = depositAmount * commissionRate;
                    float chargeAmount = depositAmount + commissionAmount;
                    totalAmount = chargeAmount;
                    commissionAmountView.setText(currencyFormat.format(commissionAmount));
                    chargeAmountView.setText(currencyFormat.format(chargeAmount));
                    totalAmountView.setText(currencyFormat.format(chargeAmount));
                    if (transactionType == 1) {
                        if (depositAmount > 10000) {
                            amountLayout.setError(getString(R.string.error_monto_sct_max));
                            return;
                        }
                    } else if (transactionType == 2) {
                        if (depositAmount > 8000) {
                            amountLayout.setError(getString(R.string.error_monto_sct_qr_max));
                            return;
                        }
                    } else {
                        return;
                    }
                    amountLayout.setError("");
                }
                else {
                    // An empty field shows zero in all three amounts, while totalAmount keeps its
                    // previous value.
                    float depositAmount = Float.parseFloat("0");
                    commissionAmountView.setText(currencyFormat.format(depositAmount));
                    chargeAmountView.setText(currencyFormat.format(depositAmount));
                    totalAmountView.setText(currencyFormat.format(depositAmount));
                }
            }
        });
    }

    /**
     * Always reports this screen as enabled for LockState.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }
}
