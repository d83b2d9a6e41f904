/*
 * Runs the service-payment screen: a searchable grid of products loaded by BalancePresenter, then
 * a form where the chosen product's reference and amount are checked before a cashier login sends
 * the payment. The fragment is the presenter's view: the presenter calls back showProducts,
 * showBalance, hideLoading and showError, and showError receives the payment response and opens
 * either a success or an error fragment. Login, frequent-reference and barcode-scan results come
 * back through listener callbacks and onActivityResult, and all of them write into the same
 * reference and amount fields. showService stores per-product rules (input type, length filter,
 * mask regex, maximum amount), and validateAndSubmit and isReferenceValid read them later, so a
 * product must be selected first.
 */
package app.balance;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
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

import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.consultasaldo.ConsultaSaldoResponse;
import mx.com.calvanex.mtcapp.data.model.extradata.TransactionData;
import mx.com.calvanex.mtcapp.data.model.restrequest.ReferenciaRequest;
import mx.com.calvanex.mtcapp.data.model.restrequest.RestRequest;
import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Cajero;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.Servicio;
import mx.com.calvanex.mtcapp.ui.barcodescanner.BarcodeScannerActivity;

import app.favorites.FavoritesDialog;
import app.favorites.NewFavoriteDialog;
import app.favorites.FavoriteItem;
import app.services.FilterableServiceAdapter;
import success.SuccessFragment;
import error.ErrorFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.login.LoginDialogFragment;
import app.startup.store.LockState;
import app.ticket.NetworkChecker;
import app.ticket.ResultType;

/**
 * Implements the presenter's view contract and the listener interfaces of the login and both
 * favorites dialogs, which reach back here because each dialog is given this fragment as target
 * with request code 1.
 */
public class PaymentServicesFragment extends Fragment implements ExtendedBalanceView , LockState , LoginDialogFragment.LoginListener , NewFavoriteDialog.NewFavoriteListener , FavoritesDialog.FavoritesListener{

    /**
     * Set in onAttach, cleared in onDetach and refilled in onResume; tintStartIcon, the progress
     * dialog and the alert builders use context, and getAppContext needs activity to be non-null.
     */
    private Context context;
    private Activity activity;

    /**
     * Created in initServices during onActivityCreated; it loads products, runs balance lookups
     * and payment requests, counts attempts and answers the validation and favorites lookups used
     * below.
     */
    private BalancePresenter presenter;
    /**
     * Currency formatter for the es-MX locale, used for cost, total, maximum amount, balance and
     * ticket amounts.
     */
    private NumberFormat currencyFormat;
    /**
     * Shown before balance lookups and payment requests and closed by hideLoading, or directly by
     * requestBalance when the reference is empty.
     */
    private ProgressDialog progressDialog;

    private Button scanButton , helpButton;

    /**
     * selectorLayout holds the product grid and paymentLayout the form; every switch sets one
     * visible and the other gone.
     */
    private LinearLayout selectorLayout , paymentLayout , maxAmountLayout;
    private TextInputEditText searchInput;
    private TextView titleView , costView , totalView, maxAmountView;
    private GridView companiesGrid;

    private Button confirmButton , backButton , consultButton;
    private TextInputEditText referenceInput , amountInput , confirmAmountInput;
    private TextInputLayout referenceLayout , amountLayout , confirmAmountLayout;

    private NetworkChecker networkChecker;
    /**
     * Set by showService and null until the first product is picked; isReferenceValid and
     * AmountTextListener check for null, while the click and dialog handlers read it directly.
     */
    private Servicio selectedService;

    /**
     * Set when a payment request is sent in onLoginResult and cleared in showError, so only one
     * payment is sent until its response arrives.
     */
    private boolean paymentInProgress;
    /**
     * True when the current reference matches a saved frequent reference; showNewFrequentDialog
     * refuses to save it again while it is set.
     */
    private boolean isFrequentReference;

    private boolean referenceChecked;

    /**
     * Filters the reference field had when the view was built, kept so each product's length
     * filter is added to the same base.
     */
    private InputFilter[] baseFilters;
    /**
     * Label of the cashier from the last successful login, printed on the success ticket built in
     * showError.
     */
    private String cajeroId;

    /**
     * On API 23 and above without camera permission, asks through Dexter and opens the scanner
     * only once the permission is granted; below 23, or when it is already granted, opens the
     * scanner directly.
     */
    private void checkCameraPermission(){
        if( Build.VERSION.SDK_INT >= 23 &&
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED )
        {
            Dexter.withActivity( getActivity() )
                    .withPermission(Manifest.permission.CAMERA)
                    .withListener(new PermissionListener() {
                        @Override public void onPermissionGranted(PermissionGrantedResponse response) {
                            openBarcodeScanner();
                        }

                        // A denial shows an explanation dialog and a short toast, and no scanner
                        // is opened.
                        @Override public void onPermissionDenied(PermissionDeniedResponse response) {
                            new MaterialAlertDialogBuilder( Objects.requireNonNull( getActivity() ) )
                                    .setTitle(R.string.permision_camera_titulo)
                                    .setIcon(R.drawable.img_mtc_circulo_logo)
                                    .setMessage(R.string.permision_camera_razon)
                                    .setPositiveButton( getResources().getString(R.string.dialog_ok) , null)
                                    .show();

                            Toast.makeText( getContext(), getString(R.string.permision_camera_negado)  , Toast.LENGTH_SHORT).show();
                        }

                        @Override public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            // Lets the system prompt go ahead without a separate rationale screen.
                            token.continuePermissionRequest();
                        }
                    }).check();
        }
        else{
            openBarcodeScanner();
        }
    }

    @Override
    public void showProducts(List services) {
        try{
            FilterableServiceAdapter servicios = new FilterableServiceAdapter( getAppContext() , services );
            companiesGrid.setAdapter(servicios);

            searchInput.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void afterTextChanged(Editable s) {}
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The adapter's own filter narrows the grid to matches for the typed text, and
                    // notifyDataSetChanged redraws it.
                    servicios.getFilter().filter(s);
                    servicios.notifyDataSetChanged();
                }
            });

            companiesGrid.setOnItemClickListener((parent, view, position, id) -> {
                onServiceSelected(parent, view, position, id);
            });
        }
        catch (Exception ee){
            Toast.makeText( getContext() , getString(R.string.error_generico) , Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Swaps the grid for the form, then fills the form from the tapped item, which is cast to
     * Servicio.
     */
    private void onServiceSelected( AdapterView parent, View view, int position, long id) {
        selectorLayout.setVisibility( View.GONE );
        paymentLayout.setVisibility( View.VISIBLE );

        showService((Servicio) parent.getItemAtPosition(position));
    }

    @Override
    public void onLoginResult(String auth , Cajero cajero) {
        if(!auth.isEmpty()) {
            // A second call while a payment is pending is ignored. showError clears this flag
            // when the response arrives.
            if(!paymentInProgress){
                paymentInProgress = true;
                RestRequest request = new RestRequest();
                ReferenciaRequest referencia = new ReferenciaRequest();
                // Kept so showError can print the cashier on the ticket once the response arrives.
                cajeroId = cajero.getLabel();

                // A comisionista value of "0" sends "false", and any other value sends "true".
                request.setComisionista( (presenter.getComisionista().equals("0")) ? "false" : "true" );
                // Amount and reference are sent as typed; validateAndSubmit has already checked
                // them before the login dialog opened.
                referencia.setImporte( String.valueOf(amountInput.getText()) );
                referencia.setReferencia1( String.valueOf(referenceInput.getText()) );
                // Only the first reference slot carries the user's reference; the second and third
                // are sent empty.
                referencia.setReferencia2( "" );
                referencia.setReferencia3( "" );
                referencia.setClaveProducto( selectedService.getClaveProducto() );
                // The transaction number is the attempt count plus one, and the count is then
                // raised to match: with a count of 4 the request carries "5" and the count becomes
                // 5, which showError later prints as the attempt number.
                referencia.setNumTransaccion(String.valueOf(presenter.getAttemptCount() + 1));
                presenter.incrementAttemptCount();

                ArrayList<ReferenciaRequest> references = new ArrayList<>();
                references.add(referencia);

                request.setReferencia(references);

                // Made non-cancelable so the user cannot leave the wait while the request runs;
                // hideLoading closes it.
                progressDialog.setMessage(getString(R.string.servicios_fragment_espere));
                progressDialog.show();
                progressDialog.setCancelable(false);

                presenter.requestTransactionReport(request,auth);
            }
        }
        else {
            showErrorMessage( getString(R.string.error_auth) );
        }
    }

    /**
     * Positive action of the product "129" beneficiary dialog: opens the cashier login with this
     * fragment as target, so the result arrives in onLoginResult. The parameters only match the
     * dialog click-listener shape.
     */
    private void showLoginDialog(DialogInterface dialogInterface, int i) {
        LoginDialogFragment loginDialog = new LoginDialogFragment( getAppContext() );
        loginDialog.setTargetFragment( this , 1 );
        loginDialog.show( getParentFragmentManager(), "LoginDialog");
    }

    /**
     * Negative action of that dialog; it only closes it.
     */
    private static void dismissDialog( DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    @Override
    public boolean isEnabled() {

        if(paymentLayout.getVisibility() == View.VISIBLE) {
            paymentLayout.setVisibility(View.GONE);
            selectorLayout.setVisibility(View.VISIBLE);

            titleView.setText( getString(R.string.servicios_fragment_titulo) );

            referenceLayout.setStartIconVisible( false );
            referenceLayout.setEndIconVisible( false );

            return false;
        }
        else {
            return true;
        }
    }

    @Override
    public void onFavoriteSaved( String key, Integer result) {
        if(result == 0){
            isFrequentReference = true;
            tintStartIcon( true );

            if( String.valueOf(referenceInput.getText()).isEmpty()){
                referenceInput.setText(key);
            }
        }
        else{
            isFrequentReference = false;
            tintStartIcon( false );
            showErrorMessage( getString(R.string.error_frecuentes_no_aregar_referencia) );
        }
    }

    /**
     * Recomputes the total as amount plus product cost each time the amount changes.
     */
    private class AmountTextListener implements TextWatcher{
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            try{
                if( selectedService != null ){
                    double amount = s.toString().isEmpty() ? 0 : Double.parseDouble( s.toString().replace("$", "") );
                    double service = selectedService.getCosto().isEmpty() ? 0 : Double.parseDouble( selectedService.getCosto().replace("$", "") );

                    if(amount > 0)
                        totalView.setText( currencyFormat.format( amount + service ) );
                    else
                        totalView.setText( currencyFormat.format( Double.parseDouble("0") ) );
                }
            }
            catch (Exception ee){
                totalView.setText( currencyFormat.format( Double.parseDouble("0") ) );
            }
        }
    }

    /**
     * Rechecks on every reference edit whether the reference is a saved frequent one, and keeps
     * the star tint in step with the result.
     */
    private class autoLoginTextListener implements TextWatcher{
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override public void afterTextChanged(Editable s) {
            boolean result = isReferenceValid();
            if(result){
                // Looks up a saved record for this reference and product, with the same type 2
                // that the favorites dialogs use.
                FavoriteItem temp = presenter.createRecord( String.valueOf(referenceInput.getText()) ,
                        2,
                        selectedService.getClaveProducto() );
                // Only an exact string match with the returned record counts; a missing record or
                // a different reference clears the flag.
                if(temp != null && (temp.getReference().compareTo(String.valueOf(referenceInput.getText())) == 0) ){
                    isFrequentReference = true;
                }
                else{
                    isFrequentReference = false;
                }
            }
            else{
                // References that fail isReferenceValid are never treated as frequent.
                isFrequentReference = false;
            }

            if(isFrequentReference) {
                tintStartIcon(true);
            }
            else {
                tintStartIcon(false);
            }
        }
    }

    /**
     * An empty reference sets a field error instead of sending a lookup, and closes the progress
     * dialog shown before that check.
     */
    public void requestBalance(){
        try{
            progressDialog.setMessage(getString(R.string.servicios_fragment_espere));
            progressDialog.show();
            progressDialog.setCancelable(false);
            // Clears any earlier reference error before the new check.
            referenceLayout.setErrorEnabled( false );

            if(!String.valueOf(referenceInput.getText()).isEmpty()){
                // The lookup's result comes back through showBalance, and hideLoading closes the
                // progress dialog.
                presenter.requestBalance(String.valueOf(referenceInput.getText()) , selectedService.getClaveProducto());
            }
            else{
                progressDialog.dismiss();
                referenceLayout.setError( getString(R.string.servicios_fragment_longitud_invalida) );
            }
        }
        catch (Exception ee){
            Toast.makeText( getContext() , getString(R.string.error_consultar_saldo) , Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFavoriteSelected(FavoriteItem favorite) {
        try{
            if(favorite != null){
                tintStartIcon( true );
                referenceInput.setText( favorite.getReference() );
            }
            else{
                tintStartIcon( false );
                showErrorMessage( getString(R.string.error_frecuentes_no_aregar_referencia) );
            }
        }
        catch (Exception ee){}
    }

    @Override
    public void onFavoriteDeleted(FavoriteItem favorite) {
        try{
            if( favorite != null &&
                    (!String.valueOf(referenceInput.getText()).isEmpty()) &&
                    (String.valueOf(referenceInput.getText()).compareTo(favorite.getReference()) == 0 ) ){
                tintStartIcon( false );
                referenceInput.setText("");
            }
        }
        catch (Exception ee){}
    }

    @Override
    public void showBalance(ConsultaSaldoResponse balance) {
        try{

            if( balance != null ){
                if(balance.getRespuesta().getCode() == 0){
                    // Product 129 shows the beneficiary and continues to login instead of showing a balance
                    AlertDialog.Builder dialog = selectedService.getClaveProducto().compareTo("129") == 0 ?
                            new AlertDialog.Builder(context)
                                    .setTitle( getResources().getString(R.string.alert_atencion) )
                                    .setMessage("Beneficiario: " + balance.getRespuesta().getBeneficiario())
                                    .setPositiveButton(getResources().getString(R.string.dialog_ok), (dialogInterface, i) -> {showLoginDialog(dialogInterface,i);})
                                    .setNegativeButton(getResources().getString(R.string.dialog_cancel), (dialogInterface, i) -> {dismissDialog(dialogInterface,i);}) :
                            new AlertDialog.Builder(context)
                                    .setTitle( getResources().getString(R.string.alert_atencion) )
                                    .setMessage("Su saldo es: " + currencyFormat.format(balance.getRespuesta().getCantidadApagar()))
                                    .setPositiveButton(getResources().getString(R.string.dialog_ok), (dialogInterface, i) -> { fillAmountFromBalance(balance, dialogInterface, i); });

                    // The icon is applied to whichever of the two builders was chosen above.
                    dialog.setIcon( R.drawable.img_mtc_circulo_logo ).show();
                }
                else {
                    showErrorMessage(balance.getRespuesta().getMessage() );
                }
            }
            else {
                showErrorMessage("No se pudo consultar el saldo");
            }
        }
        catch (Exception ee){
            showErrorMessage("No se pudo consultar el saldo");
        }
    }

    /**
     * Copies the balance into the amount field only when it is above zero, which also fires
     * AmountTextListener to update the total; the confirmation field is left for the user.
     */
    private void fillAmountFromBalance(ConsultaSaldoResponse balance, DialogInterface dialogInterface, int i) {
        if(balance.getRespuesta().getCantidadApagar() > 0)
            amountInput.setText(String.valueOf(balance.getRespuesta().getCantidadApagar()));
    }

    /**
     * Yellow marks a frequent reference and the default input tint marks any other; it needs an
     * attached context.
     */
    public void tintStartIcon( boolean active ){
        int resourceId =  (active) ? R.color.favorite_yellow_color : R.color.default_tint_input ;
        referenceLayout.setStartIconTintList(ContextCompat.getColorStateList(context , resourceId ));
    }

    /**
     * Resets the form for the chosen product and stores its rules. Any exception returns to the
     * grid with an error toast.
     */
    public void showService(Servicio service){
        try{
            referenceLayout.setErrorEnabled( false );
            amountLayout.setErrorEnabled( false );
            confirmAmountLayout.setErrorEnabled( false );
            // referenceChecked is only reset here.
            referenceChecked = false;

            titleView.setText( service.getLabel() );

            // Assigned before the fields are cleared, so the reference watcher fired by setText
            // checks against the new product.
            selectedService = service;

            referenceInput.setText( "" );
            amountInput.setText( "" );
            confirmAmountInput.setText( "" );

            // An empty cost is shown as 0.
            costView.setText( currencyFormat.format( Double.parseDouble(service.getCosto().isEmpty() ? "0" : service.getCosto() ) ) );

            // The first matching id shows the consult button and stops the loop; each non-matching
            // id before it hides the button, so a product missing from the list ends with the
            // button hidden.
            for( String id : Arrays.asList(balanceServiceIds) ) {
                if(id.compareTo(selectedService.getClaveProducto()) == 0){
                    consultButton.setVisibility(View.VISIBLE);
                    break;
                }
                else
                    consultButton.setVisibility(View.INVISIBLE);
            }

            // An empty reference type counts as 0, which gives a plain text field.
            setReferenceInputType( service.getIdCatalogoTipoReferencia().isEmpty() ? 0 : Integer.parseInt(service.getIdCatalogoTipoReferencia()) );

            // A positive length adds a length filter; an empty, zero, negative or unparsable
            // length leaves only the base filters.
            if(!service.getLongitud().isEmpty()){
                try{
                    int limit = Integer.parseInt(service.getLongitud());
                    if(limit > 0){
                        // Starts from the filters captured from the layout in onViewCreated, not from the
                        // current ones, so a previous service's length limit is not carried over.
                        // For example, a limit of "10" appends a LengthFilter of 10.
                        InputFilter[] temp = new InputFilter[ baseFilters.length + 1 ];
                        System.arraycopy(baseFilters, 0, temp, 0, baseFilters.length);
                        temp[baseFilters.length] = new InputFilter.LengthFilter( limit );
                        referenceInput.setFilters( temp );
                    }
                    else{
                        referenceInput.setFilters( baseFilters );
                    }
                }
                catch (Exception ee){
                    referenceInput.setFilters( baseFilters );
                }
            }
            else{
                referenceInput.setFilters( baseFilters );
            }

            // Attached on each product selection, so the total follows the amount field.
            amountInput.addTextChangedListener( new AmountTextListener() );

            // The maximum is shown after a leading space; if it fails to parse, the row keeps its
            // earlier visibility and text.
            if(!service.getMaxImporte().isEmpty()){
                try{
                    String textToShow = " " + currencyFormat.format( Double.parseDouble( service.getMaxImporte() ) );
                    maxAmountView.setText( textToShow );
                    maxAmountLayout.setVisibility( View.VISIBLE );
                }
                catch (Exception ee){}
            }
            else{
                maxAmountLayout.setVisibility( View.GONE );
            }

            // This parse has no empty-string check, unlike the input-type step above; an empty
            // type lands in the catch below.
            int label = Integer.parseInt( service.getIdCatalogoTipoReferencia() );
            // Type 4 uses the product's mascara as the regex that the reference must match.
            if(label == 4){
                referenceRegex = service.getMascara();
                hasReferenceRegex = true;
            }
            else{
                referenceRegex = "";
                hasReferenceRegex = false;
            }

            // Types 1 and 2 are the ones whose reference length is checked against the product
            // length.
            requiresReferenceLength = (label == 1 || label == 2 ) ;

            // Listed products show both favorites icons; for other products the icons keep
            // whatever state they already had.
            for(String id : Arrays.asList(barcodeServiceIds) ) {
                if(id.compareTo(selectedService.getClaveProducto()) == 0){
                    referenceLayout.setStartIconVisible(true);
                    referenceLayout.setEndIconVisible(true);
                }
            }
        }
        catch (Exception  ee){
            selectorLayout.setVisibility( View.VISIBLE );
            paymentLayout.setVisibility( View.GONE );
            Toast.makeText( getContext(), getString(R.string.error_prod_seleccionado) , Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the save dialog with the current reference and product key, whose result comes back in
     * onFavoriteSaved; a reference already marked frequent shows an error instead.
     */
    public void showNewFrequentDialog(){
        if(!isFrequentReference){
            NewFavoriteDialog newFavoriteDialog = new NewFavoriteDialog(
                    getAppContext(),
                    2,
                    String.valueOf(referenceInput.getText()),
                    selectedService.getClaveProducto());

            newFavoriteDialog.setTargetFragment( this , 1 );
            newFavoriteDialog.show( getParentFragmentManager(), "FrecuentesNuevoDialog");
        }
        else{
            showErrorMessage( getString(R.string.error_frecuentes_ref_existe) );
        }
    }

    /**
     * Lists the saved references for the current product; picks and deletions come back through
     * onFavoriteSelected and onFavoriteDeleted.
     */
    public void showFrequentsDialog(){
        FavoritesDialog newFavoriteDialog = new FavoritesDialog(
                getAppContext(),
                2,
                selectedService.getClaveProducto());

        newFavoriteDialog.setTargetFragment( this , 1 );
        newFavoriteDialog.show( getParentFragmentManager(), "FrecuentesDialog");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initServices();
    }

    private void initServices(){
        try{
            currencyFormat = NumberFormat.getCurrencyInstance( new Locale("es" , "MX" ) );
            networkChecker = new NetworkChecker( context );
            progressDialog = new ProgressDialog( context );
            presenter = new BalancePresenter(this);
            // The loaded products come back through showProducts.
            presenter.loadProducts();
        }
        catch (Exception ee){
            Toast.makeText( getContext() , getString(R.string.error_generico) , Toast.LENGTH_SHORT).show();
        }
    }

    // Products whose reference can be saved as a frequent one
    String[] barcodeServiceIds = { "8469760000019" , "544" , "366" , "8469760002396" , "13618" , "26" , "8469761001893" , "1821" , "8469760002136" , "13623" };
    // Products that allow a balance lookup
    String[] balanceServiceIds = { "8469760000019" , "544" , "366" , "8469760002396" , "13618" , "26" , "8469761001893" , "1821" , "8469760002136" , "13623" , "8469761001916" , "216" , "8469760000149" , "8469760000439" , "243" , "26" , "8469760002136" , "13633" , "13634" , "13616" , "355" , "703" , "340" , "304" , "508" , "505" , "9066"};

    /**
     * Set together in showService from the product's reference type and read by validateAndSubmit
     * and isReferenceValid.
     */
    private String referenceRegex = "";
    private boolean hasReferenceRegex = false;
    private boolean requiresReferenceLength = false;

    /**
     * Runs every check before deciding, so each failing field shows its own error at once; only a
     * fully valid form checks the network and moves on.
     */
    public void validateAndSubmit(){
        referenceLayout.setErrorEnabled( false );
        amountLayout.setErrorEnabled( false );
        confirmAmountLayout.setErrorEnabled( false );

        boolean isValid = true;

        // Only type-4 products carry a regex, and the presenter does the matching.
        if( hasReferenceRegex && !presenter.matchesPattern( String.valueOf(referenceInput.getText()) , referenceRegex ) ){
            referenceLayout.setError( getString(R.string.servicios_fragment_no_referencia_regex));
            isValid = false;
        }

        if( (Integer.parseInt(selectedService.getIdCatalogoTipoReferencia()) == 1 ||
                Integer.parseInt(selectedService.getIdCatalogoTipoReferencia()) == 2 )
                    && requiresReferenceLength ){
            // The presenter decides from the reference length and the product length; an empty
            // product length skips the check.
            if(!selectedService.getLongitud().isEmpty() && !presenter.isAttemptAllowed( String.valueOf(referenceInput.getText()).length() , Integer.parseInt(selectedService.getLongitud()) )){
                referenceLayout.setError( getString(R.string.servicios_fragment_longitud_invalida));
                isValid = false;
            }
        }

        if( String.valueOf( referenceInput.getText() ).isEmpty() ){
            referenceLayout.setError( getString(R.string.servicios_fragment_longitud_invalida) );
            isValid = false;
        }

        if( String.valueOf( amountInput.getText() ).isEmpty() ){
            amountLayout.setError( getString(R.string.servicios_fragment_monto_requerido) );
            isValid = false;
        }

        if( String.valueOf( confirmAmountInput.getText() ).isEmpty() ){
            confirmAmountLayout.setError( getString(R.string.servicios_fragment_confirme_monto) );
            isValid = false;
        }

        // With both amounts filled, they must match as text and stay within the maximum: for
        // example, "500" against a maximum of "300" sets the maximum error.
        if( !String.valueOf( amountInput.getText() ).isEmpty() && !String.valueOf( confirmAmountInput.getText() ).isEmpty() ){
            if(!presenter.isSameText(String.valueOf( amountInput.getText() ) , String.valueOf( confirmAmountInput.getText() ))){
                amountLayout.setError( getString(R.string.servicios_fragment_monto_no_coincide) );
                confirmAmountLayout.setError( getString(R.string.servicios_fragment_monto_no_coincide) );
                isValid = false;
            }
            // An empty maximum means the service has no limit
            if(!selectedService.getMaxImporte().isEmpty() &&
                    Double.parseDouble(String.valueOf( amountInput.getText())) > Double.parseDouble(selectedService.getMaxImporte())){
                amountLayout.setError( getString(R.string.servicios_fragment_monto_maximo) + selectedService.getMaxImporte() );
                isValid = false;
            }
        }
        else {
            // When either amount is empty, both fields get the mismatch message, which replaces
            // the "required" messages set just above.
            amountLayout.setError( getString(R.string.servicios_fragment_monto_no_coincide) );
            confirmAmountLayout.setError( getString(R.string.servicios_fragment_monto_no_coincide) );
            isValid = false;
        }

        if(isValid){
            if(networkChecker.isConnected()){
                // Product "129" first needs a whole amount and a valid reference length, then goes
                // to the balance lookup, whose beneficiary dialog opens the login; other products
                // open the login directly.
                if(selectedService.getClaveProducto().compareTo("129") == 0){
                    // A remainder after dividing by 1 means a fraction, so "150.5" is rejected and
                    // "150" passes.
                    if((Double.parseDouble( String.valueOf( amountInput.getText() ) ) % 1 != 0)){
                        amountLayout.setError( getString(R.string.servicios_fragment_monto_entero) );
                    }
                    else{
                        String ref = String.valueOf(referenceInput.getText());
                        // && binds tighter than ||, so lengths 5 to 15 or exactly 18 pass; 16, 17
                        // and 4 are rejected.
                        if(ref.length() >= 5 && ref.length() <= 15 || ref.length() == 18){
                            requestBalance();
                        }
                        else {
                            referenceLayout.setError( getString(R.string.servicios_fragment_no_referencia_regex) );
                        }
                    }
                }
                else{
                    LoginDialogFragment loginDialog = new LoginDialogFragment( getAppContext() );
                    loginDialog.setTargetFragment( this , 1 );
                    loginDialog.show( getParentFragmentManager(), "LoginDialog");
                }
            }
            else{
                showErrorMessage( getResources().getString(R.string.error_sin_conexion));
            }
        }
    }

    @Override
    public void showError(RestResponse restResponse) {

        Fragment fragment;
        ResultType type;
        TransactionData data;

        // A missing or empty detail list is treated like no response, so the branches below can
        // read get(0) without checking.
        if (restResponse != null && (restResponse.getDetail() == null || restResponse.getDetail().size() <= 0)) {
            restResponse = null;
        }
        // Success needs both the success flag and a response code of 0.
        if(restResponse != null && restResponse.getDetail().get(0).getExito() && restResponse.getDetail().get(0).getCodigorespuesta() == 0 ){
            type = ResultType.EXITO;
            Date today = new Date();
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyy", new Locale("es" , "MX" ));
            DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", new Locale("es" , "MX" ));

            // Equal to the transaction number sent in onLoginResult, because the count was raised
            // right after it was used.
            int attempt = presenter.getAttemptCount();

            Datos datos = presenter.getStartupData();
            // Store address joined from its parts with single spaces.
            String address = "";
            address+=datos.getCalleCadena();
            address+=" ";
            address+=datos.getNoExtTienda();
            address+=" ";
            address+=datos.getNoIntTienda();
            address+=" ";
            address+=datos.getColoniaTienda();
            address+=" ";
            address+=datos.getEstadoTienda();

            data = new TransactionData(
                    String.valueOf(referenceInput.getText()),
                    String.valueOf(attempt),
                    restResponse.getDetail().get(0).getNumeroAutorizacion(),
                    dateFormat.format(today),
                    datos.getNombreTienda(),
                    timeFormat.format(today),
                    restResponse.getDetail().get(0).getMensajeaclaraciones1(),
                    address,
                    datos.getRfc(),
                    cajeroId,
                    selectedService.getLabel(),
                    currencyFormat.format(Double.parseDouble(String.valueOf(amountInput.getText()).replace("$", ""))),
                    currencyFormat.format(Double.parseDouble(selectedService.getCosto().isEmpty() ? "0" : selectedService.getCosto() )),
                    currencyFormat.format(Double.parseDouble(String.valueOf(restResponse.getDetail().get(0).getMonto()))),
                    restResponse.getDetail().get(0).getMensajeaclaraciones1()
            );

            // Only the success data is marked as a ticket and carries the product key.
            data.setTicket( true );
            data.setSku( selectedService.getClaveProducto() );

            fragment = new SuccessFragment();
            Bundle args = new Bundle();
            args.putParcelable("TransactionData", data);
            fragment.setArguments(args);
        }
        else if(restResponse != null && (!restResponse.getDetail().get(0).getExito()) && restResponse.getDetail().get(0).getCodigorespuesta() != 0 ){
            type = ResultType.ERROR ;
            data = new TransactionData(
                    "Pago de servicio \n" + selectedService.getLabel(),
                    String.valueOf( restResponse.getDetail().get(0).getCodigorespuesta() ),
                    String.valueOf(referenceInput.getText()),
                    restResponse.getDetail().get(0).getMensajerespuesta()
                    );

            fragment = new ErrorFragment();
            Bundle args = new Bundle();
            args.putParcelable("TransactionData", data);
            fragment.setArguments(args);
        }
        else if(restResponse != null && restResponse.getDetail().get(0).getCodigorespuesta() == -4000 ){
            type = ResultType.ERROR ;
            data = new TransactionData(
                    "Pago de servicio \n" + selectedService.getLabel(),
                    String.valueOf( restResponse.getDetail().get(0).getCodigorespuesta() ),
                    String.valueOf(referenceInput.getText()),
                    restResponse.getDetail().get(0).getMensajerespuesta()
            );

            fragment = new ErrorFragment();
            Bundle args = new Bundle();
            args.putParcelable("TransactionData", data);
            fragment.setArguments(args);
        }
        else if(restResponse != null ){
            type = ResultType.ERROR ;
            data = new TransactionData(
                    "Pago de servicio \n" + selectedService.getLabel(),
                    String.valueOf( restResponse.getDetail().get(0).getCodigorespuesta() ),
                    String.valueOf(referenceInput.getText()),
                    restResponse.getDetail().get(0).getMensajerespuesta()
            );

            fragment = new ErrorFragment();
            Bundle args = new Bundle();
            args.putParcelable("TransactionData", data);
            fragment.setArguments(args);
        }
        else{
            type = ResultType.ERROR ;
            data = new TransactionData(
                    "Pago de servicio \n" + selectedService.getLabel(),
                    "-1000",
                    String.valueOf(referenceInput.getText()),
                    "Error de aplicación"
            );
            fragment = new ErrorFragment();
            Bundle args = new Bundle();
            args.putParcelable("TransactionData", data);
            fragment.setArguments(args);
        }

        // Cleared before navigating, so a later login can send a new payment.
        paymentInProgress = false;

        // The result fragment replaces the current one, is tagged with the result type's name and
        // goes on the back stack.
        getParentFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment , type.name())
                .addToBackStack(null)
                .commit();

    }

    /**
     * Type 1 gives a numeric keyboard; 0 and every other type give plain text.
     */
    public void setReferenceInputType( int id ){
        referenceInput.setInputType(
                (id == 0) ? InputType.TYPE_CLASS_TEXT :
                ((id == 1) ? InputType.TYPE_CLASS_NUMBER :
                (InputType.TYPE_CLASS_TEXT)));
    }

    /**
     * Applies the same reference rules as validateAndSubmit without setting field errors; an empty
     * reference, no selected product or any exception gives false.
     */
    public boolean isReferenceValid(){
        try{
            if(selectedService != null){
                boolean isValid = true;
                if(hasReferenceRegex)
                    isValid = presenter.matchesPattern( String.valueOf(referenceInput.getText()) , referenceRegex );

                if( (Integer.parseInt(selectedService.getIdCatalogoTipoReferencia()) == 1 ||
                        Integer.parseInt(selectedService.getIdCatalogoTipoReferencia()) == 2 )
                        && requiresReferenceLength ){
                    if(!selectedService.getLongitud().isEmpty() && !presenter.isAttemptAllowed( String.valueOf(referenceInput.getText()).length() , Integer.parseInt(selectedService.getLongitud()) )){
                        isValid = false;
                    }
                }

                return (String.valueOf(referenceInput.getText()).isEmpty()) ? false : isValid == true;
            }
            else{
                return false;
            }
        }
        catch (Exception e){
            return false;
        }
    }

    /**
     * Its result is matched by barcodeRequestCode in onActivityResult.
     */
    private void openBarcodeScanner() {
        Intent iBar = new Intent( getContext(), BarcodeScannerActivity.class );
        startActivityForResult( iBar ,barcodeRequestCode );
    }

    /**
     * Opens the product's help page in a custom tab by adding imageName to a fixed base address;
     * failures show a generic toast.
     */
    private void openHelpPage( String imageName ){
        try{
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor( getContext().getResources().getColor(R.color.colorPrimary) );

            CustomTabsIntent customTabsIntent = builder.build();
            builder.setShowTitle(true);

            customTabsIntent.launchUrl(
                    getContext(),
                    Uri.parse( "https://cdn.example/plataforma/ayuda/servicios/" + imageName));
        }
        catch(Exception e){
            Toast.makeText( getContext(), getString(R.string.error_generico) , Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {

        if(barcodeRequestCode == requestCode){
            if(Activity.RESULT_OK == resultCode){
                String barCode = result.getStringExtra("");

                // Product 129 only uses a fixed slice of the scanned code
                if(selectedService.getClaveProducto().compareTo("129") == 0 ){
                    if(barCode == null || barCode.length() < 25){
                        return;
                    }
                    else{
                        barCode = barCode.substring(7, 25);
                    }
                }

                // Setting the text fires autoLoginTextListener, so the star tint updates for the
                // scanned reference.
                referenceInput.setText( barCode );
            }
            else{
                // A cancelled or failed scan clears the reference and shows a toast.
                referenceInput.setText("");
                Toast.makeText( getContext(), getString(R.string.error_barcode_reader) , Toast.LENGTH_SHORT).show();
            }
        }
        else super.onActivityResult(requestCode, resultCode, result);
    }

    /**
     * Shared alert with one OK button that only closes it.
     */
    public void showErrorMessage( String message ){
        new MaterialAlertDialogBuilder( getContext() )
                .setTitle( getResources().getString(R.string.alert_atencion) )
                .setIcon( R.drawable.img_mtc_circulo_logo )
                .setMessage( message )
                .setPositiveButton( getResources().getString(R.string.dialog_ok) , null)
                .show();
    }

    /**
     * The star icon saves only references that pass isReferenceValid.
     */
    private void onFrequentStartIconClick(android.view.View startIconView){
        if(isReferenceValid()){
            showNewFrequentDialog();
        }
        else{
            showErrorMessage( getString(R.string.error_frecuentes_ref_invalida) );
        }
    }

    private void onFrequentsClick(View c ){
        showFrequentsDialog();
    }

    /**
     * Needs a selected product to know which help image to open.
     */
    private void openHelp( View view ){
        if(selectedService != null){
            openHelpPage( selectedService.getImagen() );
        }
        else{
            Toast.makeText( getContext(), getString(R.string.error_generico) , Toast.LENGTH_SHORT).show();
        }
    }

    private void onScanClick(View v){
        checkCameraPermission();
    }

    private void onConfirmClick(View v ){
        validateAndSubmit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = (Activity)context;
    }

    @Override
    public Context getAppContext() {
        return activity.getApplication().getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_servicios, container, false);
    }

    /**
     * Request code that tells scanner results apart from other activity results.
     */
    private final int barcodeRequestCode = 10001;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        scanButton = view.findViewById( R.id.servicios_btn_escanear );
        helpButton = view.findViewById( R.id.servicios_btn_ayuda );

        costView = view.findViewById( R.id.servicio_txtView_costo );
        totalView = view.findViewById( R.id.servicio_txtView_total );

        maxAmountView = view.findViewById( R.id.servicio_txtView_monto_max );

        selectorLayout = view.findViewById( R.id.servicios_layout_selector );
        paymentLayout = view.findViewById( R.id.servicios_editLayOut_cobro );

        maxAmountLayout = view.findViewById( R.id.servicios_layout_montoMax );

        searchInput = view.findViewById( R.id.servicios_editText_buscar );
        titleView = view.findViewById( R.id.servicios_titulo );
        companiesGrid = view.findViewById(R.id.servicios_grid_companias);

        referenceLayout = view.findViewById( R.id.servicios_inputLayout_referencia );
        amountLayout = view.findViewById( R.id.servicios_inputLayout_monto );
        confirmAmountLayout = view.findViewById( R.id.servicios_inputLayout_conf_monto );

        referenceInput = view.findViewById( R.id.servicios_editText_referencia );
        amountInput = view.findViewById( R.id.servicios_editText_monto );
        confirmAmountInput = view.findViewById( R.id.servicios_editText_conf_monto );

        paymentLayout.setVisibility( View.GONE );
        confirmButton = view.findViewById( R.id.servicio_btn_confirmar );
        backButton = view.findViewById( R.id.servicios_btn_volver );
        consultButton = view.findViewById( R.id.servicio_btn_consultar );

        // Read before any product adds its length filter, so it holds the layout's own filters.
        baseFilters = referenceInput.getFilters();

        helpButton.setOnClickListener((view1 -> { openHelp(view1); }));

        scanButton.setOnClickListener((view1 -> { onScanClick(view1); }));

        referenceLayout.setStartIconVisible(false);
        referenceLayout.setEndIconVisible( false );

        referenceLayout.setEndIconOnClickListener((view1 -> { onFrequentsClick(view1); }));
        referenceLayout.setStartIconOnClickListener((view1 -> { onFrequentStartIconClick(view1); }));

        confirmButton.setOnClickListener((view1 -> { onConfirmClick(view1);}));

        // Unlike isEnabled, this return to the grid keeps the title and the favorites icons as
        // they are.
        backButton.setOnClickListener((view1 -> {
            selectorLayout.setVisibility( View.VISIBLE );
            paymentLayout.setVisibility( View.GONE );
        }));

        consultButton.setOnClickListener((view1 -> { onConsultBalanceClick(view1); }));

        // Attached once per view, so every reference change keeps the frequent flag current.
        TextWatcher autologinTextListener = new autoLoginTextListener();

        referenceInput.addTextChangedListener( autologinTextListener );
    }

    private void onConsultBalanceClick(View v) {
        requestBalance();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores context and activity from getContext() only when onDetach has cleared them.
        if(context == null){
            context = getContext();
            activity = (Activity)getContext();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
        activity = null;
    }

    @Override
    public void hideLoading() {
        progressDialog.dismiss();
    }
}
