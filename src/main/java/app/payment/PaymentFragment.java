/*
 * Shows the account balance and outstanding credit, and lets a cashier pay the credit after
 * logging in. When the view is created, it builds the currency formatter, progress dialog and
 * presenter, then starts a balance fetch. Results come back through the PaymentView methods on the
 * main thread. Pressing pay opens a login dialog, and its result triggers a payment submission. A
 * successful payment fetches the balance again. The progress dialog is shown before each request
 * and hidden by the result callbacks. A failed balance fetch is retried up to three times before
 * the user is told.
 */
package app.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Objects;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.login.LoginDialogFragment;
import app.startup.store.LockState;
import app.ticket.NetworkChecker;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.credito.CreditoMTCResponse;
import mx.com.calvanex.mtcapp.data.model.saldo.SaldoResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Cajero;

public class PaymentFragment extends Fragment implements PaymentView, LockState, LoginDialogFragment.LoginListener {
    /**
     * Set in onAttach, cleared in onDetach and restored in onResume when null. getAppContext,
     * showError and the toasts all read these two references.
     */
    private Context context;
    private Activity activity;
    private NumberFormat currencyFormat;
    private Button payButton;
    private TextView balanceText;
    private TextView creditText;
    private TextView finalBalanceText;
    private TextView creditFinalText;

    private PaymentPresenter presenter;
    private ProgressDialog progressDialog;
    private NetworkChecker session;
    /**
     * Counts consecutive balance retries. showBalanceError caps it at 3, and any successful
     * showBalance resets it to 0.
     */
    private int retryCount = 0;


    private void showLoginDialog(View view) {
        // This fragment implements LoginListener and is handed to the dialog, so the outcome
        // arrives in onLoginResult.
        LoginDialogFragment dialog = new LoginDialogFragment(getAppContext());
        dialog.setTargetFragment(this, 1);
        dialog.show(getParentFragmentManager(), "LoginDialog");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast requires the host context to be an Activity; any other context throws
        // ClassCastException here.
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pago_credito, container, false);
    }

    @Override
    public Context getAppContext() {
        // This reads the activity field, so it throws NullPointerException after onDetach clears it and
        // before onResume restores it.
        return activity.getApplication().getApplicationContext();
    }

    @Override
    public void hideLoading() {
        // Both the payment completion and the payment result call this. The isShowing guard turns
        // the second call into a no-op.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onLoginResult(String usuario, Cajero cajero) {
        // An empty user name means the login failed. The auth error is then shown and nothing is
        // sent to the server.
        if (!usuario.isEmpty()) {
            progressDialog.setMessage(getString(R.string.tae_fragment_espere));
            progressDialog.show();
            // The cashier id must parse as an int; it becomes IdUsuario in the payment JSON. The
            // user name is passed on as the bearer value for the payment call.
            presenter.submitPayment(Integer.parseInt(cajero.getId()), usuario);
        } else {
            showError(getString(R.string.error_auth));
        }

    }

    @Override
    public void showError(String error) {
        try {
            // Also used for success messages. requireNonNull throws once the fragment is detached,
            // and the empty catch then drops the dialog without any notice.
            new MaterialAlertDialogBuilder(Objects.requireNonNull(context))
                    .setTitle(getResources().getString(R.string.alert_atencion))
                    .setIcon(R.drawable.img_mtc_circulo_logo)
                    .setMessage(error).setPositiveButton(getResources().getString(R.string.dialog_ok), null)
                    .show();
        } catch (Exception ignore) {

        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
        activity = null;
    }

    @Override
    public void showBalance(SaldoResponse saldoResponse) {

        try {
            retryCount = 0;
            // Example: saldo 500 and credito 650 give 500 and 650 in peso format, a final balance
            // of -150, and a final credit clamped to 0 by the branch below.
            balanceText.setText(currencyFormat.format(Double.parseDouble(saldoResponse.getSaldo().toString())));
            creditText.setText(currencyFormat.format(Double.parseDouble(saldoResponse.getCredito().toString())));
            finalBalanceText.setText(currencyFormat.format(saldoResponse.getSaldo() - saldoResponse.getCredito()));
            if (saldoResponse.getSaldo() - saldoResponse.getCredito() < 0) {
                creditFinalText.setText(currencyFormat.format(0));
            } else {
                creditFinalText.setText(currencyFormat.format(saldoResponse.getSaldo() - saldoResponse.getCredito()));
            }
            hideLoading();
        } catch (Exception e) {
            hideLoading();
            showError(getResources().getString(R.string.error_datos_saldo));
        }
    }

    @Override
    public void showBalanceError() {
        try {

            // Retry the balance query up to three times before notifying the user
            if (retryCount < 3) {
                retryCount++;
                presenter.fetchBalance();
                return;
            } else {
                Toast.makeText(context, getString(R.string.error_datos_saldo), Toast.LENGTH_SHORT).show();
                hideLoading();
                return;
            }


        } catch (IllegalStateException ignore) {
        } catch (Exception e) {
            Toast.makeText(context, getString(R.string.error_datos_saldo), Toast.LENGTH_SHORT).show();
        }
        hideLoading();
    }

    @Override
    public void showPaymentResult(CreditoMTCResponse response) {
        if (response != null) {
            // Only code 0 counts as success. Any other code, including the -4000 timeout response
            // built by the data source, shows the same failure text, because the response's own
            // message is not read.
            if (response.getCodigoRespuesta() == 0) {
                String mensaje = "Tu pago ha sido exitoso.";
                showError(mensaje);
                // Fetches again so the displayed balance and credit reflect the payment just made.
                presenter.fetchBalance();
            } else {
                String mensaje = "Tu pago no ha podido realizarse.";
                showError(mensaje);
            }
        } else {
            String mensaje = "Ocurrio un error al realizar el pago";
            showError(mensaje);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // References are restored only when they were cleared, for example by onDetach.
        if (context == null) {
            context = getContext();
            activity = (Activity) getContext();
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        payButton = view.findViewById(R.id.pagocredito_btn_pagar);
        // The button only opens the login dialog. The payment itself starts from onLoginResult.
        payButton.setOnClickListener(v2 -> showLoginDialog(v2));
        balanceText = view.findViewById(R.id.pagocredito_textView_saldo_res);
        creditText = view.findViewById(R.id.pagocredito_textView_montocredito_res);
        finalBalanceText = view.findViewById(R.id.pagocredito_textView_saldofinal_res);
        creditFinalText = view.findViewById(R.id.pagocredito_textView_creditofinal_res);
        initComponents();
    }

    public void initComponents() {
        try {
            // The es-MX locale formats amounts as Mexican pesos with that locale's separators.
            currencyFormat = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));
            session = new NetworkChecker(context);
            progressDialog = new ProgressDialog(context);

            // The presenter's constructor reads the application context through getAppContext.
            // That context must be a Configuracion, so a wrong application type fails here and is
            // caught below.
            presenter = new PaymentPresenter(this);
            // Shown before the call, as a failure to build the request hides it at once.
            progressDialog.setMessage(getString(R.string.tae_fragment_espere));
            progressDialog.show();
            presenter.fetchBalance();
        } catch (Exception e) {
            Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
