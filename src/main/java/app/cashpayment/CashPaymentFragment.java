/*
 * Runs a cash payment screen in which the user picks a provider from a searchable grid, enters or
 * scans a reference, may consult it, and then signs in before the payment is sent. onViewCreated
 * binds the views and calls initPresenter, and the presenter then calls back into showProviders,
 * onResult, hideProgress and showResult. selectedProvider, validatedResponse, amountPending and
 * selectedCashier carry data from one step to the next: provider choice, then consult, then login,
 * then payment, then result. isEnabled steps back from the payment form to the provider selector,
 * and showResult replaces this fragment with a success or error screen.
 */
package app.cashpayment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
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

import androidx.fragment.app.Fragment;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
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
import java.util.List;
import java.util.Locale;

import app.login.LoginDialogFragment;
import app.paymentproviders.PaymentProviderAdapter;
import app.startup.store.LockState;
import app.ticket.NetworkChecker;
import app.ticket.ResultType;
import error.ErrorFragment;
import success.SuccessFragment;
import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.extradata.TransactionData;
import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Cajero;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.ProveedorPagosEfectivo;
import mx.com.calvanex.mtcapp.ui.barcodescanner.BarcodeScannerActivity;

public class CashPaymentFragment extends Fragment
        implements CashPaymentView, LockState, LoginDialogFragment.LoginListener {

    /**
     * Tags the barcode scanner launch so that onActivityResult can tell its result apart from
     * other activity results.
     */
    private final int scanRequestCode = 10001;

    /**
     * context and activity are set in onAttach, cleared in onDetach, and set again in onResume if
     * they are missing.
     */
    private Context context;
    private Activity activity;

    private CashPaymentPresenter presenter;

    private ProgressDialog progressDialog;

    private LinearLayout selectorLayout;
    private LinearLayout paymentLayout;
    private LinearLayout maxAmountLayout;
    private TextInputEditText searchInput;
    private TextView titleView;
    private GridView providerGrid;

    private NumberFormat currencyFormat;
    private NetworkChecker errorReporter;

    /**
     * Null until a provider is tapped. openHelpUrl and the amount watcher check it for null, but
     * most other steps assume it is set.
     */
    private ProveedorPagosEfectivo selectedProvider;
    private TextView costView;
    private TextView amountView;
    private TextView totalView;
    private TextView maxAmountView;
    private TextInputLayout referenceLayout;
    private TextInputLayout amountLayout;
    private TextInputEditText referenceInput;
    private TextInputEditText amountInput;

    private Button confirmButton;
    private Button consultButton;
    private Button helpButton;
    /**
     * Holds the consult reply only when the reference returned a positive amount within the
     * provider maximum. showProvider clears it, and onLoginResult reads its amount when nothing
     * was typed.
     */
    private RestResponse validatedResponse;

    private boolean transactionSent = false;
    /**
     * True when a consult succeeded but returned a zero amount, so the cashier must type the
     * amount. showProvider resets it, and so does a consult that returns an amount.
     */
    private boolean amountPending = false;
    /**
     * Set by onLoginResult. Its label is printed on the success ticket as the cashier.
     */
    private Cajero selectedCashier;

    private void onScanClick(View view){
        requestCameraAndScan();
    }

    /**
     * Hides the selector before filling the form. showProvider shows the selector again if the
     * provider data cannot be read.
     */
    private void onProviderSelected(AdapterView<?> adapterView, View view, int position, long id){
        selectorLayout.setVisibility(View.GONE);
        paymentLayout.setVisibility(View.VISIBLE);
        showProvider((ProveedorPagosEfectivo) adapterView.getItemAtPosition(position));
    }

    private void onConsultClick(View view){
        consultReference();
    }

    private void onConfirmClick(View view){
        requestAuthentication();
    }

    private void onHelpClick(View view){
        openHelpUrl();
    }

    /**
     * Chooses a help image by provider id, and ids outside the listed cases open nothing. The
     * second case groups the same two ids that showProvider treats as typed-amount providers.
     */
    public void openHelpUrl(){
        if(selectedProvider != null){
            String url;
            switch (selectedProvider.getId()) {
                case 1093:
                case 31214:
                    url = "https://cdn.example/plataforma/visuales/pagos_efectivo/img_dapp.png";
                    break;
                case 31215:
                case 626:
                    url = "https://cdn.example/plataforma/visuales/pagos_efectivo/img_arcus.png";
                    break;
                default:
                    // Do nothing
                    return;
            }
            openCustomTab(url);
        }
    }

    /**
     * Opens the URL in a Custom Tab tinted with the primary color. Any exception while building or
     * launching the tab is reduced to a generic toast.
     */
    public void openCustomTab(String url){
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(getContext().getResources().getColor(R.color.colorPrimary));
            CustomTabsIntent customTabsIntent = builder.build();
            builder.setShowTitle(true);
            customTabsIntent.launchUrl(getContext(), Uri.parse(url));
        } catch (Exception exception) {
            Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runtime camera permission exists only from API 23 (M). Below that, and when the permission
     * is already granted, the scanner opens straight away; otherwise Dexter asks first and
     * launches the scanner only on grant.
     */
    public void requestCameraAndScan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Dexter.withActivity(getActivity())
                        .withPermission(android.Manifest.permission.CAMERA)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                                // No rationale UI is shown; the system request simply continues.
                                permissionToken.continuePermissionRequest();
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                                // Uses the context field set in onAttach, so this callback expects
                                // the fragment to still be attached.
                                new MaterialAlertDialogBuilder(context)
                                        .setTitle(R.string.permision_camera_titulo)
                                        .setIcon(R.drawable.img_mtc_circulo_logo)
                                        .setMessage(R.string.permision_camera_razon)
                                        .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
                                        .show();
                                Toast.makeText(getContext(), getString(R.string.permision_camera_negado), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                                launchBarcodeScanner();
                            }
                        }).check();
            } else {
                launchBarcodeScanner();
            }
        } else {
            launchBarcodeScanner();
        }
    }

    /**
     * Resets everything left by the previously chosen provider before filling the form: the
     * pending-amount flag, the stored consult reply, the placeholder amounts, the reference text
     * and its error. An empty costo counts as 0.
     */
    public void showProvider(ProveedorPagosEfectivo provider) {
        try {
            amountPending = false;
            costView.setText(getString(R.string.mtc_toolbar_credito_dummy));
            amountView.setText(getString(R.string.mtc_toolbar_credito_dummy));
            totalView.setText(getString(R.string.mtc_toolbar_credito_dummy));
            validatedResponse = null;
            referenceLayout.setErrorEnabled(false);
            titleView.setText(provider.getLabel());
            selectedProvider = provider;
            referenceInput.setText("");
            // A costo that is not a number throws here, and the outer catch sends the user back to
            // the selector with a toast.
            costView.setText(this.currencyFormat.format(Double.parseDouble(provider.getCosto().isEmpty() ? ("0"): provider.getCosto())));

            // An empty maximum hides the max row. If the maximum cannot be parsed, the row keeps
            // whatever visibility and text it had before.
            if (!provider.getMaxImporte().isEmpty()){
                try {
                    String max = " " + this.currencyFormat.format(Double.parseDouble(provider.getMaxImporte()));
                    maxAmountView.setText(max);
                    maxAmountLayout.setVisibility(View.VISIBLE);
                } catch (Exception exception){
                    // Do nothing
                }
            } else {
                maxAmountLayout.setVisibility(View.GONE);
            }

            // These two ids skip the consult step: the amount field and the confirm button appear
            // at once. All other providers start with the consult button.
            if (provider.getId() == 626 || provider.getId() == 31215) {
                amountLayout.setVisibility(View.VISIBLE);
                amountInput.setVisibility(View.VISIBLE);
                consultButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
            } else {
                amountLayout.setVisibility(View.GONE);
                amountInput.setVisibility(View.GONE);
                consultButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
            }
        } catch (Exception exception) {
            selectorLayout.setVisibility(View.VISIBLE);
            paymentLayout.setVisibility(View.GONE);
            Toast.makeText(getContext(), getString(R.string.error_prod_seleccionado), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the presenter's reply to consultReference. A missing or empty detail list, or any
     * exception, ends in a toast. A zero code with a zero amount opens the typed-amount path. A
     * zero code with an amount over the maximum opens an error dialog. Any nonzero code shows the
     * server message in a dialog.
     */
    @Override
    public void onResult(RestResponse response) {
        try {
            if (response == null || response.getDetail() == null || response.getDetail().size() <= 0) {
                Toast.makeText(getContext(), getString(R.string.error_validar_referencia), Toast.LENGTH_SHORT).show();
                return;
            }

            if (response.getDetail().get(0).getCodigorespuesta() == 0) {
                if (response.getDetail().get(0).getMonto() == 0) {
                    amountLayout.setVisibility(View.VISIBLE);
                    amountInput.setVisibility(View.VISIBLE);
                    consultButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.VISIBLE);
                    amountPending = true;
                    return;
                }

                // Example: a monto of 1200 with getMaxImporte "1000" shows the dialog and keeps
                // the consult button. An empty maximum makes parseDouble throw, which ends in the
                // catch toast.
                if (response.getDetail().get(0).getMonto() > Double.parseDouble(selectedProvider.getMaxImporte())) {
                    showErrorDialog("El monto de pago excede el monto máximo");
                    return;
                }

                // Only this path stores validatedResponse, which onLoginResult reads when the
                // amount was not typed.
                amountPending = false;
                validatedResponse = response;
                amountView.setText(this.currencyFormat.format(response.getDetail().get(0).getMonto()));
                // Total is the provider cost plus the consulted amount. For example, a costo of
                // "10" and a monto of 250 show 260 formatted as pesos by the es-MX currency
                // format.
                totalView.setText(this.currencyFormat.format(Double.parseDouble(selectedProvider.getCosto().isEmpty() ? "0" : selectedProvider.getCosto()) + response.getDetail().get(0).getMonto()));
                consultButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
            } else {
                showErrorDialog(response.getDetail().get(0).getMensajerespuesta());
            }
        } catch (Exception exception) {
            Toast.makeText(getContext(), getString(R.string.error_validar_referencia), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The currency format, error reporter and progress dialog are created before the presenter, so
     * that later callbacks such as hideProgress, onResult and the amount watcher find them
     * non-null. Any failure here leaves the presenter unset and shows a toast.
     */
    public void initPresenter() {
        try {
            currencyFormat = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));
            errorReporter = new NetworkChecker(context);
            progressDialog = new ProgressDialog(context);

            presenter = new PaymentPresenterImpl(this);
            presenter.showBalance();
        } catch (Exception exception) {
            Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    public void requestAuthentication() {
        try {
            boolean isValid = false;
            // Providers 626 and 31215 take a typed amount with no reference consult, so both
            // reference and amount must pass. The same id pair appears in showProvider and
            // onLoginResult, and all three places must change together.
            if (selectedProvider.getId() == 626 || selectedProvider.getId() == 31215){
                isValid = validateReference() && validateAmount();
            } else if (!amountPending) {
                isValid = validateReference();
            } else if (validateReference() && validateAmount()) {
                isValid = true;
            }

             // The payment is not sent here. It continues in onLoginResult once the login dialog
             // reports back.
             if (isValid) {
                 // setTargetFragment links the dialog back to this fragment, which implements
                 // LoginListener, under request code 1.
                 LoginDialogFragment loginDialogFragment = new LoginDialogFragment(getAppContext());
                 loginDialogFragment.setTargetFragment(this, 1);
                 loginDialogFragment.show(getParentFragmentManager(), "LoginDialog");
             }
        } catch (Exception exception) {
            Toast.makeText(getContext(), getString(R.string.error_pagar_referencia), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The scanned result returns through onActivityResult under scanRequestCode.
     */
    public void launchBarcodeScanner(){
        Intent i = new Intent(getContext(), BarcodeScannerActivity.class);
        startActivityForResult(i, scanRequestCode);
    }

    /**
     * Checks run in order: empty text, the literal "0", then the provider maximum. For example,
     * "1500" against a maximum of "1000" sets the field error with the maximum appended and also
     * opens a dialog. Text that cannot be parsed, or an empty maximum, throws out to the caller's
     * catch.
     */
    public boolean validateAmount() {
        // Clears any earlier error before the checks; setError turns the error on again when a
        // check fails.
        amountLayout.setErrorEnabled(false);
        if (String.valueOf(amountInput.getText()).isEmpty())
        {
            amountLayout.setError(getString(R.string.pagos_fragment_monto_requerido));
            return false;
        }

        if (String.valueOf(amountInput.getText()).compareTo("0") == 0)
        {
            amountLayout.setError(getString(R.string.pagos_fragment_monto_requerido));
            return false;
        }

        if(Double.parseDouble(String.valueOf(amountInput.getText())) > Double.parseDouble(selectedProvider.getMaxImporte())) {
            amountLayout.setError(getString(R.string.pagos_fragment_monto_mayor) + selectedProvider.getMaxImporte());
            showErrorDialog("El monto de pago excede el monto máximo");
            return false;
        }

        return true;
    }

    /**
     * Only emptiness is checked here. The presenter consult is what tells whether the reference is
     * known.
     */
    public boolean validateReference() {
        referenceLayout.setErrorEnabled(false);

        if (String.valueOf(referenceInput.getText()).isEmpty()) {
            referenceLayout.setError(getString(R.string.error_validar_indicar_referencia));
            return false;
        }
        return true;
    }

    /**
     * Sends the consult first and then shows a non-cancelable wait dialog, so the cashier cannot
     * act until hideProgress dismisses it. The reply arrives in onResult.
     */
    public void consultReference() {
        try {
            if (validateReference()) {
                presenter.requestReference(selectedProvider, String.valueOf(referenceInput.getText()));
                progressDialog.setMessage(getString(R.string.tae_fragment_espere));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        } catch (Exception exception) {
            Toast.makeText(getContext(), getString(R.string.error_validar_referencia), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the scanner result is handled here; every other request code goes to super. A
     * successful scan replaces the reference text, and a cancel or failure clears it and shows a
     * toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (scanRequestCode == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                String code = data.getStringExtra("");
                referenceInput.setText(code);
            } else {
                referenceInput.setText("");
                Toast.makeText(getContext(), getString(R.string.error_reference_reader), Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The cast requires the host context to be an Activity; any other host throws
     * ClassCastException here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pagos_efectivo, container, false);
    }

    /**
     * The application context outlives this fragment, and the adapter and login dialog receive it.
     * This needs activity to be non-null, that is, after onAttach or onResume and before onDetach.
     */
    @Override
    public Context getAppContext() {
        return this.activity.getApplication().getApplicationContext();
    }

    @Override
    public void hideProgress() {
        // Guards against dismissing a dialog that was never shown or is already gone.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    /**
     * An empty connectId means the login failed. Otherwise, typed-amount providers and the
     * pending-amount case take the typed value, and all other cases take the amount from
     * validatedResponse. The presenter then sends the payment, and the reply arrives in
     * showResult.
     */
    @Override
    public void onLoginResult(String connectId, Cajero cajero) {
        String amount;
        String total;
        if(!connectId.isEmpty()) {
            selectedCashier = cajero;
            if (selectedProvider.getId() == 626 || selectedProvider.getId() == 31215 || amountPending) {
                amount = String.valueOf(amountInput.getText());
                // Example: a costo of "10" with a typed "250" gives amount "250" and total
                // "260.0". Both are parsed back to doubles in the presenter call below.
                total = String.valueOf(Double.parseDouble(selectedProvider.getCosto().isEmpty() ? "0" : selectedProvider.getCosto()) + Double.parseDouble(String.valueOf(amountInput.getText())));
            } else {
                amount = String.valueOf(validatedResponse.getDetail().get(0).getMonto());
                total = String.valueOf(validatedResponse.getDetail().get(0).getMonto() + Double.parseDouble(selectedProvider.getCosto().isEmpty() ? "0" : selectedProvider.getCosto()));
            }

            progressDialog.setMessage(getString(R.string.tae_fragment_espere));
            progressDialog.setCancelable(false);
            progressDialog.show();
            presenter.requestReferenceAmount(this.selectedProvider, String.valueOf(this.referenceInput.getText()), Double.parseDouble(amount), Double.parseDouble(total), connectId);
        }
        else {
            showErrorDialog(getString(R.string.error_auth));
        }
    }

    /**
     * Uses getActivity(), so it must run while the fragment is attached.
     */
    public void showErrorDialog(String message) {
        new MaterialAlertDialogBuilder(getActivity())
                .setTitle(getResources().getString(R.string.alert_atencion))
                .setIcon(R.drawable.img_mtc_circulo_logo)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
                .show();
    }

    /**
     * Drops the activity references while the fragment is detached. onResume restores context and
     * activity, but the presenter comes back only through initPresenter.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
        activity = null;
        presenter = null;
    }

    /**
     * When the payment form is showing, this returns to the selector, restores the title and the
     * consult button, and returns false. When the selector is already showing, it only returns
     * true.
     */
    @Override
    public boolean isEnabled() {
        if (paymentLayout.getVisibility()== View.VISIBLE) {
            paymentLayout.setVisibility(View.GONE);
            selectorLayout.setVisibility(View.VISIBLE);
            titleView.setText(getString(R.string.pagos_fragment_titulo));
            confirmButton.setVisibility(View.GONE);
            consultButton.setVisibility(View.VISIBLE);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void showProviders(List proveedorPagosEfectivos) {
        try {
            final PaymentProviderAdapter proveedorPagosEfectivoAdapter = new PaymentProviderAdapter(getAppContext(), proveedorPagosEfectivos);
            providerGrid.setAdapter(proveedorPagosEfectivoAdapter);

            this.searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    proveedorPagosEfectivoAdapter.getFilter().filter(s);
                    proveedorPagosEfectivoAdapter.notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Item clicks go to onProviderSelected with the tapped position.
            providerGrid.setOnItemClickListener((parent, view, position, id) -> onProviderSelected(parent, view, position, id));
        } catch (Exception e) {
            Toast.makeText(getContext(), getString(R.string.error_proveedores_pagos), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showResult(RestResponse restResponse) {
        Fragment fragment;
        TransactionData transactionData;
        FragmentTransaction fragmentTransaction;
        ResultType resultType;

        // The checks run in this order. The first branch needs both exito and a zero code. The
        // -4000 branch is reached only when exito is true with that code. Every branch after the
        // first uses ErrorFragment, and -1000 marks a null response. A response with a null or
        // empty detail list is handled as a null response.
        if (restResponse != null && (restResponse.getDetail() == null || restResponse.getDetail().size() <= 0)) {
            restResponse = null;
        }
        if(restResponse!= null && restResponse.getDetail().get(0).getExito() && restResponse.getDetail().get(0).getCodigorespuesta() == 0) {

            Date date = new Date();
            // SimpleDateFormat truncates the year only when the pattern has exactly two y letters,
            // so three y letters still print the full year.
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyy", new Locale("es","MX"));
            DateFormat hourFormat = new SimpleDateFormat("HH:mm:ss", new Locale("es","MX"));
            // The folio printed on the ticket comes from the presenter's counter.
            int folio = this.presenter.getCounter();
            Datos datos = this.presenter.getDatos();
            // The store address is the street, exterior number, interior number, neighborhood and
            // state joined by single spaces.
            String direcCompleta = "" + datos.getCalleCadena() + " " + datos.getNoExtTienda() + " " + datos.getNoIntTienda() + " " + datos.getColoniaTienda()+" "+datos.getEstadoTienda();
            String referencia = String.valueOf(referenceInput.getText());
            String folioStr = String.valueOf(folio);
            String auth = restResponse.getDetail().get(0).getNumeroAutorizacion();
            String fecha = dateFormat.format(date);
            String nombreTienda = datos.getNombreTienda();
            String hora = hourFormat.format(date);
            String mensajeEncabezado = restResponse.getDetail().get(0).getMensajeaclaraciones1();
            String rfc = datos.getRfc();
            // selectedCashier is set only by onLoginResult, which always runs before the payment
            // reply arrives.
            String cajero = selectedCashier.getLabel();
            String proveedor = selectedProvider.getLabel();
            String cantidad = this.currencyFormat.format(Double.parseDouble(String.valueOf(restResponse.getDetail().get(0).getMonto())));
            String costo = this.currencyFormat.format(Double.parseDouble(selectedProvider.getCosto().isEmpty() ? "0" : selectedProvider.getCosto()));
            // The displayed total carries the currency symbol and grouping separators
            String total = this.currencyFormat.format(Double.parseDouble(String.valueOf(totalView.getText()).replace("$", "").replace(",", "")));
            String mensaje = restResponse.getDetail().get(0).getMensajeaclaraciones1();

            transactionData = new TransactionData(
                    referencia,
                    folioStr,
                    auth,
                    fecha,
                    nombreTienda,
                    hora,
                    mensajeEncabezado,
                    direcCompleta,
                    rfc,
                    cajero,
                    proveedor,
                    cantidad,
                    costo,
                    total,
                    mensaje);
            // Marks the data for ticket printing and attaches the provider product key as the sku.
            transactionData.setTicket(true);
            transactionData.setSku(selectedProvider.getClaveProducto());
            transactionSent = true;
            fragment = new SuccessFragment();
            Bundle datosEnviar = new Bundle();
            datosEnviar.putParcelable("TransactionData", transactionData);
            fragment.setArguments(datosEnviar);
            FragmentManager fragmentManager = getParentFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();

            resultType= ResultType.EXITO;
        } else if(restResponse!= null && !restResponse.getDetail().get(0).getExito() && restResponse.getDetail().get(0).getCodigorespuesta() != 0) {
            transactionData = new TransactionData(
                    "Pagos en efectivo \n" + selectedProvider.getLabel(),
                    String.valueOf(restResponse.getDetail().get(0).getCodigorespuesta()),
                    String.valueOf(referenceInput.getText()),
                    restResponse.getDetail().get(0).getMensajerespuesta());
            fragment = new ErrorFragment();
            Bundle datosEnviar = new Bundle();
            datosEnviar.putParcelable("TransactionData", transactionData);
            fragment.setArguments(datosEnviar);
            FragmentManager fragmentManager = getParentFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            resultType = ResultType.ERROR;
        } else if(restResponse!= null && restResponse.getDetail().get(0).getCodigorespuesta() == -4000) {
            transactionData = new TransactionData(
                    "Pagos en efectivo \n" + selectedProvider.getLabel(),
                    String.valueOf(restResponse.getDetail().get(0).getCodigorespuesta()),
                    String.valueOf(referenceInput.getText()),
                    restResponse.getDetail().get(0).getMensajerespuesta());
            fragment = new ErrorFragment();
            Bundle datosEnviar = new Bundle();
            datosEnviar.putParcelable("TransactionData", transactionData);
            fragment.setArguments(datosEnviar);
            FragmentManager fragmentManager = getParentFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            resultType = ResultType.ERROR;
        } else if (restResponse != null){
            transactionData = new TransactionData(
                    "Pagos en efectivo \n" + selectedProvider.getLabel(),
                    String.valueOf(restResponse.getDetail().get(0).getCodigorespuesta()),
                    String.valueOf(referenceInput.getText()),
                    restResponse.getDetail().get(0).getMensajerespuesta());
            fragment = new ErrorFragment();
            Bundle datosEnviar = new Bundle();
            datosEnviar.putParcelable("TransactionData", transactionData);
            fragment.setArguments(datosEnviar);
            FragmentManager fragmentManager = getParentFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            resultType = ResultType.ERROR;
        } else {
            transactionData = new TransactionData(
                    "Pagos en efectivo \n" + selectedProvider.getLabel(),
                    "-1000",
                    String.valueOf(referenceInput.getText()),
                    "Error de aplicación");
            fragment = new ErrorFragment();
            Bundle datosEnviar = new Bundle();
            datosEnviar.putParcelable("TransactionData", transactionData);
            fragment.setArguments(datosEnviar);
            FragmentManager fragmentManager = getParentFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            resultType = ResultType.ERROR;
        }
        // The result fragment replaces this one under the tag EXITO or ERROR. Adding it to the
        // back stack lets back navigation return to this form.
        fragmentTransaction.replace(R.id.fragment_container, fragment, resultType.name())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This restores the context and activity references that onDetach clears, when they are missing.
        if (context == null || activity == null) {
            context = requireContext();
            activity = (Activity) requireContext();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        selectorLayout = (LinearLayout)  view.findViewById(R.id.pagos_layout_selector);
        paymentLayout =(LinearLayout)  view.findViewById(R.id.pagos_editLayOut_cobro);
        maxAmountLayout = (LinearLayout)  view.findViewById(R.id.pagos_layout_montoMax);
        searchInput = (TextInputEditText) view.findViewById(R.id.pagos_editText_buscar);
        titleView =(TextView)  view.findViewById(R.id.pagos_titulo);
        providerGrid = (GridView) view.findViewById(R.id.pagos_grid_companias);
        costView = (TextView)  view.findViewById(R.id.pagos_txtView_costo);
        amountView = (TextView)  view.findViewById(R.id.pagos_txtView_monto);
        totalView = (TextView)  view.findViewById(R.id.pagos_txtView_total);
        maxAmountView = (TextView)  view.findViewById(R.id.pagos_txtView_monto_max);
        referenceLayout = (TextInputLayout) view.findViewById(R.id.pagos_inputLayout_referencia);
        referenceInput = (TextInputEditText) view.findViewById(R.id.pagos_editText_referencia);
        amountLayout = (TextInputLayout) view.findViewById(R.id.pagos_inputLayout_monto);
        amountInput = (TextInputEditText) view.findViewById(R.id.pagos_editText_monto);

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    if (selectedProvider != null) {
                        double amount = editable.toString().isEmpty() ? 0 : Double.parseDouble(editable.toString().replace("$", ""));
                        double cost = selectedProvider.getCosto().isEmpty() ? 0 : Double.parseDouble(selectedProvider.getCosto().replace("$", ""));

                        if (!(amount > 0)) {
                            amountView.setText(currencyFormat.format(Double.parseDouble("0")));
                            totalView.setText(currencyFormat.format(Double.parseDouble("0")));
                        } else {
                            amountView.setText(currencyFormat.format(amount));
                            totalView.setText(currencyFormat.format(amount + cost));
                        }
                    }
                } catch (Exception exception){
                    amountView.setText(currencyFormat.format(Double.parseDouble("0")));
                    totalView.setText(currencyFormat.format(Double.parseDouble("0")));
                }
            }
        });

        // The end icon of the reference field starts the camera permission and scan flow.
        referenceLayout.setEndIconOnClickListener(view1 -> onScanClick(view1));

        confirmButton = (Button) view.findViewById(R.id.pagos_btn_confirmar);
        consultButton = (Button) view.findViewById(R.id.pagar_btn_consultar);
        helpButton = (Button) view.findViewById(R.id.pagos_btn_ayuda);

        consultButton.setOnClickListener(view1 -> onConsultClick(view1));
        confirmButton.setOnClickListener(view1 -> onConfirmClick(view1));
        helpButton.setOnClickListener(view1 -> onHelpClick(view1));

        // The form starts in the consult-first state. showProvider switches to confirm-first for
        // typed-amount providers.
        confirmButton.setVisibility(View.GONE);
        consultButton.setVisibility(View.VISIBLE);

        initPresenter();
    }
}
