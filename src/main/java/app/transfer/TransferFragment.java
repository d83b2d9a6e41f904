/*
 * Shows the screen for moving saldo into credito. onCreateView builds the views, shows a
 * non-cancelable progress dialog and asks the presenter to load the balance. showBalance then
 * fills in the current figures, and hideProgress dismisses the dialog. As the user types, the
 * projected saldo and credito after the transfer are recomputed. The button runs validation and
 * then opens a login dialog. A non-empty token in onLoginResult starts the transfer, and
 * showTransferResult swaps the container for a success or error fragment.
 */
package app.transfer;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.login.LoginDialogFragment;
import success.SuccessFragment;
import app.ticket.NetworkChecker;
import app.ticket.ResultType;
import error.ErrorFragment;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.extradata.TransactionData;
import mx.com.calvanex.mtcapp.data.model.saldo.SaldoResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Cajero;
import mx.com.calvanex.mtcapp.data.model.traspasosaldo.TraspasoResponse;
import mx.com.calvanex.mtcapp.ui.main.MainActivity;

public class TransferFragment extends Fragment implements LoginDialogFragment.LoginListener, TransferView {

    private TextInputLayout transferLayout;
    private TextView currentBalance;
    private TextView resultBalance;
    private TextView creditLimit;
    private TextInputEditText transferInput;
    private Button doTransferButton;
    private TextView currentCredit;
    private TextView resultCredit;
    /**
     * Holds the balance as text from SaldoResponse and stays null until showBalance runs.
     * String.valueOf then yields "null", which fails to parse and shows the calculation-error
     * toast.
     */
    private String saldo;
    private String credito;
    private double limiteCredito = 0.0;
    private NumberFormat mCurrencyFormat;
    private NetworkChecker networkChecker;
    private ProgressDialog progress;
    private TransferPresenterImpl transferPresenter;
    private int counter = 0;
    private double amount = 0.0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_traspaso, container, false);
        networkChecker = new NetworkChecker(getContext());
        progress = new ProgressDialog(getContext());
        // Formats every shown amount as Mexican peso currency.
        mCurrencyFormat = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));
        transferPresenter = new TransferPresenterImpl(this);
        transferLayout = (TextInputLayout) fragmentView.findViewById(R.id.traspaso_input_layout_monto);
        resultBalance = (TextView) fragmentView.findViewById(R.id.TxtVtraspaso_saldo_despues);
        resultCredit = (TextView) fragmentView.findViewById(R.id.TxtVtraspaso_credito_despues);
        creditLimit = (TextView) fragmentView.findViewById(R.id.TxtVtraspaso_limite_credito);
        transferInput = (TextInputEditText) fragmentView.findViewById(R.id.traspaso_input_monto);
        doTransferButton = (Button) fragmentView.findViewById(R.id.traspaso_btn_traspasar);
        currentBalance = (TextView) fragmentView.findViewById(R.id.TxtVtraspaso_saldo_actual);
        currentCredit = (TextView) fragmentView.findViewById(R.id.TxtVtraspaso_credito_actual);


        // The dialog stays up until the presenter calls hideProgress, which happens when the
        // balance request completes or fails.
        progress.setMessage(getResources().getString(R.string.traspasoSaldo_carga_saldo_wait));
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.show();

        // Repeats the text-watcher calculation on each key event. Returning false leaves the event
        // to normal handling. Example: with saldo "500" and credito "1000", entering 200 shows 300
        // and 800.
        transferInput.setOnKeyListener((final View v, int keyCode, KeyEvent event) -> {
            if(String.valueOf(transferInput.getText()).length() > 0) {
                try {
                    double amount = Double.parseDouble(String.valueOf(transferInput.getText()));
                    double currentAmount = Double.parseDouble(String.valueOf(saldo));
                    double resultAmount = currentAmount - amount;
                    double credito_despues = Double.parseDouble(String.valueOf(credito));
                    double restaCredito = credito_despues - amount;
                    // Only saldo limits the projection; if the amount exceeds it, a toast appears
                    // and the previous projections stay on screen.
                    if (amount <= currentAmount) {
                        resultBalance.setText(mCurrencyFormat.format(resultAmount));
                        resultCredit.setText(mCurrencyFormat.format(restaCredito));
                    } else {
                        Toast.makeText(getContext(), getString(R.string.traspasoSaldo_btn_error_monto), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getContext(), getString(R.string.error_calculo_saldo), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Empty input resets both projections to zero.
                resultBalance.setText(mCurrencyFormat.format(0));
                resultCredit.setText((mCurrencyFormat.format(0)));
            }
            return false;
        });

        transferInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted, so a deletion has count 0 and
                // resets both projections to zero even if text remains.
                if(count>0) {
                    try {
                        // s is the whole current text, not only the inserted part.
                        double amount = Double.parseDouble(String.valueOf(s));
                        double currentAmount = Double.parseDouble(String.valueOf(saldo));
                        double resultAmount = currentAmount - amount;
                        double credito_despues = Double.parseDouble(String.valueOf(credito));
                        double restaCredito = credito_despues - amount;
                        if (amount <= currentAmount) {
                            resultBalance.setText(mCurrencyFormat.format(resultAmount));
                            resultCredit.setText(mCurrencyFormat.format(restaCredito));
                        } else {
                            Toast.makeText(getContext(), getString(R.string.traspasoSaldo_btn_error_monto), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getContext(), getString(R.string.error_calculo_saldo), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    resultBalance.setText(mCurrencyFormat.format(0));
                    resultCredit.setText((mCurrencyFormat.format(0)));
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        doTransferButton.setOnClickListener((final View v) -> onTransferClick(v));
        transferPresenter.loadBalance();
        return fragmentView;
    }

    @Override
    public Context getAppContext() {
        // Assumes the host activity is MainActivity; any other host fails this cast.
        MainActivity activity = (MainActivity) this.getActivity();
        return activity.getContext();
    }

    @Override
    public void hideProgress() {
        this.progress.dismiss();
    }

    @Override
    public void onLoginResult(String token, Cajero cashier) {
        // The input was checked before the login dialog opened, so here it is parsed again and
        // sent with the token.
        if (!token.isEmpty()) {
           transferPresenter.transferAmount(Double.parseDouble(transferInput.getText().toString()), token);
        } else {
            showMessage(getString(R.string.error_auth));
        }
    }

    @Override
    public void showMessage(String message) {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(getContext());

        alertDialogBuilder.setTitle(getResources().getString(R.string.alert_atencion))
                .setIcon(R.drawable.img_mtc_circulo_logo)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.dialog_ok), null).show();
    }

    @Override
    public void showBalance(SaldoResponse saldoResponse) {
       try {
           // The chained assignment stores the limit both in the field and in the local. The limit
           // comes from startup configuration, not from the balance response.
           double credito = limiteCredito = transferPresenter.getCreditLimit();
           creditLimit.setText(mCurrencyFormat.format(credito));
           // Any exception in this block, such as a missing value in the response or an unparsable
           // limit, shows the data-error alert instead.
           this.saldo = saldoResponse.getSaldo().toString();
           this.credito = saldoResponse.getCredito().toString();
           currentBalance.setText(mCurrencyFormat.format(Double.parseDouble(saldo)));
           currentCredit.setText(mCurrencyFormat.format(Double.parseDouble(this.credito)));
       } catch (Exception e) {
           showMessage(getString(R.string.error_datos_saldo));
       }
    }

    @Override
    public void showTransferResult(TraspasoResponse traspasoResponse) {
        FragmentTransaction ft;
        // Only code 0 leads to the success screen; any other code leads to the error screen.
        if (traspasoResponse.getCodigorespuesta() == 0) {
           Date mDate = new Date();
            DateFormat formatoDate =
                    new SimpleDateFormat("dd/MM/yyy", new Locale("es", "MX"));
            DateFormat formatoTime =
                    new SimpleDateFormat("HH:mm:ss", new Locale("es", "MX"));
            // Uses the next counter value as the transaction number, then persists the increment
            // so the two agree.
            int counter = transferPresenter.getCounter() + 1;
            transferPresenter.incrementCounter();
            // Built from the next counter value, the formatted date and time, the chain name and
            // the server message; the other slots are empty.
            TransactionData transactionData = new TransactionData(
                    "",
                    String.valueOf(counter),
                    "",
                    formatoDate.format(mDate),
                    transferPresenter.getChainName(),
                    formatoTime.format(mDate),
                    traspasoResponse.getMensajerespuesta(),
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    ""
            );
            transactionData.setTicket(false);
            Fragment nFragment = new SuccessFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("TransactionData", transactionData);
            nFragment.setArguments(bundle);
            // Each result fragment is tagged with the ResultType name.
            ft = getParentFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, nFragment, ResultType.EXITO.name());
        } else {
            // The error data holds a fixed title, the response code as text and the server
            // message.
            TransactionData transactionData = new TransactionData(
                    "Traspaso Saldo a Crédito",
                    traspasoResponse.getCodigorespuesta().toString(),
                    "",
                    traspasoResponse.getMensajerespuesta()
            );
            Fragment nFragment = new ErrorFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("TransactionData", transactionData);
            nFragment.setArguments(bundle);
            ft = getParentFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, nFragment, ResultType.ERROR.name());
        }
        // Adding to the back stack lets Back return to this screen.
        ft.addToBackStack(null).commit();
    }

    private void onTransferClick(View v){
        validateAndTransfer();
    }

    /**
     * Checks run in this order: required, positive decimal, within saldo and credito, then connectivity.
     * Only after all pass does the login dialog open. A failed input check sets the layout error;
     * no connection shows an alert instead.
     */
    public void validateAndTransfer(){
        // Clears the error from the previous attempt before the checks run.
        transferLayout.setErrorEnabled(false);
        if (!transferPresenter.isAmountEmpty(transferInput.getText().toString())) {
            // isAmountInvalid returns true when the text passes isPositiveDecimal, so this branch
            // is the valid case.
            if (transferPresenter.isAmountInvalid(transferInput.getText().toString())) {
                // The amount is compared with saldo and with credito. true means it exceeds
                // neither.
                if(transferPresenter.isAmountOverBalance(transferInput.getText().toString(),
                        saldo) && transferPresenter.isAmountOverBalance(transferInput.getText().toString(),
                        credito)){
                    if(networkChecker.isConnected()) {
                        // The dialog takes the activity's context from getAppContext.
                        LoginDialogFragment dialog = new LoginDialogFragment(getAppContext());
                        // Setting the target fragment lets the dialog deliver its result to
                        // onLoginResult on this fragment.
                        dialog.setTargetFragment(this, 1);
                        dialog.show(getParentFragmentManager(), "LoginDialog");
                    } else {
                        showMessage(getResources().getString(R.string.error_sin_conexion));
                    }
                } else {
                    transferLayout.setError(getString(R.string.traspasoSaldo_btn_error_monto));
                }
            } else {
                transferLayout.setError(getString(R.string.traspasoSaldo_monto_invalido));
            }
        } else {
            transferLayout.setError(getString(R.string.traspasoSaldo_monto_requerido));
        }
    }
}
