/*
 * Guides a store administrator through updating the establishment's address inside a dialog,
 * moving through five panels (announcement, address form, map, service list, folio) by switching
 * their visibility. onLoginResult, the LoginListener callback, lets only administrators through,
 * prefills the form from stored Datos and keeps the response as folioToken. Confirming the form
 * starts a postal-code city lookup and runs validateForm, which builds an address string, geocodes
 * it and embeds a map whose onMapReady keeps the pin within 100 m of the geocoded point.
 * StartUpPresenter supplies stored data, and the TiendaView methods showTiendas, showCiudad and
 * showResult receive the state list, the city for a postal code and the update result.
 * submitUpdate depends on state left by the earlier steps: ciudad, sorteo, selectedLatLng and
 * folioToken.
 */
package app.startup.presentation;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.ServiceAdapter;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.login.LoginDialogFragment;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.actualizaciondatos.DatosEstablecimiento;
import mx.com.calvanex.mtcapp.data.model.generic.GenericOk;
import mx.com.calvanex.mtcapp.data.model.startup.Cajero;
import mx.com.calvanex.mtcapp.data.model.startup.ClasificacionesTienda;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.SorteoModel;
import mx.com.calvanex.mtcapp.data.model.startup.Sorteos;
import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;
import mx.com.calvanex.mtcapp.data.model.startup.Terminos;
import mx.com.calvanex.mtcapp.data.model.tiendavirtual.Ciudad;
import mx.com.calvanex.mtcapp.data.model.tiendavirtual.Estado;

import terms.TermsDialog;

import app.ticket.InputValidator;
import app.ticket.NetworkChecker;

/**
 * Acts in three roles: the view for StartUpPresenter through TiendaView, the listener for the
 * login dialog it opens, and the map callback for the SupportMapFragment created in
 * geocodeAddress.
 */
public class UpdateDataFragment extends DialogFragment implements TiendaView, LoginDialogFragment.LoginListener, OnMapReadyCallback, GoogleMap.OnMapClickListener {

    private TextView tituloText;
    private TextView subtituloText;
    private TextView descripcionText;

    private ImageView avisoImageView;

    private Button despuesButton;
    private Button validarButton;
    private Button confirmaDatosButton;

    /**
     * First panel. onLoginResult hides it for an administrator, and validateForm hides it again
     * when the form passes.
     */
    private LinearLayout anuncioLayout;

    /**
     * Address form panel. It is shown after an administrator login and again when regresarButton
     * leaves the map.
     */
    private ScrollView formScroll;

    private TextInputLayout streetLayout;
    private TextInputLayout noExtLayout;
    private TextInputLayout noIntLayout;
    private TextInputLayout coloniaLayout;
    private TextInputLayout cpLayout;
    private TextInputLayout municipioLayout;
    private TextInputLayout estadoLayout;

    private TextInputEditText streetEdit;
    private TextInputEditText noExtEdit;
    private TextInputEditText noIntEdit;
    private TextInputEditText coloniaEdit;
    private TextInputEditText cpEdit;
    private TextInputEditText municipioEdit;
    private TextInputEditText estadoEdit;

    private CheckBox confirmoCheckBox;

    private Button regresarButton;
    private Button confirmarButton;

    /**
     * Map panel holding the SupportMapFragment container. confirmarButton leaves it only when a
     * point is set and both checkboxes are ticked.
     */
    private LinearLayout mapLayout;

    private TextView addressText;

    /**
     * Centre of the 100 m circle and of the radius check in placeMarker. geocodeAddress sets it
     * from the first geocoder match, and every drag callback moves it to the marker's position.
     */
    private LatLng initialLatLng;
    /**
     * The point sent by submitUpdate. onMapReady resets it to null, so each newly created map
     * needs a fresh accepted tap or a finished drag before confirmarButton will advance.
     */
    private LatLng selectedLatLng;

    /**
     * Service selection panel. finalizarButton submits from here only when at least one service is
     * selected.
     */
    private ScrollView serviciosScroll;

    private CheckBox termsCheckBox;

    private Button regresar2Button;

    private Button finalizarButton;

    private ServiceAdapter servicioAdapter;

    /**
     * Final panel showing the folio, reached only from a successful showResult.
     */
    private ScrollView folioScroll;

    private TextView folioText;

    private TextView notasText;

    private TextView privacyText;

    private TextView termsText;

    private Button terminarButton;

    /**
     * Empty until an administrator logs in. It is then sent with both acceptTerms and
     * updateEstablishment.
     */
    private String folioToken = "";

    private String promoImageUrl = "https://cdn.tienda.example/plataforma/visuales/promocionales/promocional_actualizacion_datos_2024.png";
    private int authState = 0;

    private Context context;

    private Activity activity;

    /**
     * Stored establishment data read from the presenter. onLoginResult copies its address fields
     * into the form.
     */
    private Datos datos;

    private StartUpPresenter presenter;

    private Sorteos sorteos;

    /**
     * First element of sorteos, picked in onViewCreated. Its description fills the header texts
     * and its id is sent in submitUpdate.
     */
    private SorteoModel sorteo;

    /**
     * Stays false until onLoginResult has prefilled the form, so the postal-code watcher ignores
     * the text written during prefilling.
     */
    private boolean dataLoaded = false;

    /**
     * A single instance reused across submissions. submitUpdate fills it, and showResult copies
     * its fields back into the stored Datos.
     */
    private DatosEstablecimiento establecimiento = new DatosEstablecimiento();

    /**
     * Filled by showTiendas. showCiudad casts each element to Estado.
     */
    private ArrayList estados;

    /**
     * State matched by showCiudad. It keeps the value from an earlier lookup when a later city has
     * no matching state.
     */
    private Estado estado;

    /**
     * City from the last successful postal-code lookup, or null after a failed one.
     */
    private Ciudad ciudad;

    private NetworkChecker connectivity;

    /**
     * Rebuilt on each successful validateForm and read by geocodeAddress as the geocoder query.
     */
    private StringBuilder direccionBuilder;

    /**
     * Shared by the postal-code lookup in the cpEdit watcher and by submitUpdate. hideProgress
     * dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * Null until onMapReady. placeMarker and ensureMinZoom run only from listeners attached there.
     */
    private GoogleMap googleMap;

    /**
     * The single marker placed by placeMarker. It is draggable, and dragging it feeds the drag
     * listener in onMapReady.
     */
    private Marker mapMarker;

    private Marker clickMarker;

    private FusedLocationProviderClient locationClient;

    private double selectedLat;
    private double selectedLng;

    /**
     * Location.distanceBetween writes the distance in metres between the two points into
     * distance[0]. The bound is inclusive: with radius 100, a point 100.0 m away counts as inside
     * and one 100.1 m away does not.
     */
    private boolean isWithinRadius(LatLng center, LatLng test, double radiusMeters) {
        float[] distance = new float[1];
        Location.distanceBetween(
                center.latitude, center.longitude,
                test.latitude, test.longitude,
                distance
        );
        return distance[0] <= radiusMeters;
    }

    /**
     * 17 is the same value the camera starts at in onMapReady.
     */
    private void ensureMinZoom() {
        // Runs on every camera idle, so zooming out to 15 snaps back to 17 once the gesture stops.
        // Zooming in beyond 17 is left alone.
        if (googleMap.getCameraPosition().zoom < 17f) {
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(17f));
        }
    }

    /**
     * Rejects points more than 100 m from initialLatLng, which is the same radius as the circle
     * drawn in onMapReady, so change both together. A rejected tap keeps the previous marker and
     * selectedLatLng. An accepted tap removes the old marker first, so at most one of these
     * markers exists.
     */
    private void placeMarker(LatLng point) {
        boolean msgAct = isWithinRadius(initialLatLng, point, 100f);

        if(msgAct) {
            if (mapMarker != null) {
                mapMarker.remove();
            }

            // draggable(true) lets the user fine-tune the point, and the drag listener in
            // onMapReady then updates the coordinates.
            mapMarker = googleMap.addMarker(
                    new MarkerOptions().position(point).draggable(true)
            );
            selectedLatLng = point;

        }else{
            Toast.makeText(getContext(),"Selecciona un punto dentro del radio",Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Closes the dialog without sending anything entered in the form.
     */
    private void onDespuesClick(View view){
        dismiss();
    }

    /**
     * The login dialog gets this fragment as its target, with request code 1. This class
     * implements LoginDialogFragment.LoginListener, and its onLoginResult opens the form.
     */
    private void onValidarClick(View view){

        LoginDialogFragment auth = new LoginDialogFragment(getAppContext());
        auth.setTargetFragment(this, 1);
        auth.show(getParentFragmentManager(), "LoginDialog");


    }

    private void onConfirmarDatosClick(View view){

        // The lookup uses the postal code in cpEdit, so a changed code gives its own city.
        // validateForm runs right away, without waiting for the result.
        presenter.loadCiudadByPostalCode(String.valueOf(cpEdit.getText()));
        validateForm();

    }

    /**
     * Takes no arguments. Everything the dialog shows comes from the presenter in onViewCreated.
     */
    public static UpdateDataFragment newInstance() {
        return new UpdateDataFragment();
    }
    /**
     * Keeps the state list that showCiudad scans to resolve a city's state. The list is stored as
     * given, without filtering or copying.
     */
    @Override
    public void showTiendas(ArrayList result) {

        try{

            this.estados = result;

        }catch (Exception e){

            Toast.makeText(getContext(), getString(R.string.error_datos_estado), Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    public void onMapClick(LatLng latLng) {
        if(googleMap == null){
            return;
        }

        try {
            if (clickMarker != null) {
                clickMarker.remove();
            }

            MarkerOptions markerOptions = new MarkerOptions()
                    .position(new LatLng(latLng.latitude, latLng.longitude));

            selectedLat = latLng.latitude;
            selectedLng = latLng.longitude;

            clickMarker = googleMap.addMarker(markerOptions);
            clickMarker.showInfoWindow();

        } catch (Exception e) {

        }
    }
    /**
     * Opened by tapping termsText. If findTerminos returns null, showTermsDialog throws on
     * termino.getModulo(), and its catch shows the generic error toast instead of a dialog.
     */
    public void showTerms(){

        Terminos termino = new Terminos();

        // Uses the same 14 that submitUpdate passes to acceptTerms.
        termino = presenter.findTerminos(14);

        showTermsDialog(termino);

    }
    /**
     * Both fields are cached for showAlert, openUrl, geocodeAddress and initServices. The cast
     * throws ClassCastException if the host context is not an Activity.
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

    /**
     * The layout holds all five panels. Its views are looked up and wired in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_dialog_actualizacion_datos, container, false);
    }

    public void requestLocationPermission(){
        // Below API 23, location permissions are granted at install, so no request is made there.
        // onMapReady checks the permission again when the map is ready.
        if (Build.VERSION.SDK_INT >= 23) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(requireActivity(),"android.permission.ACCESS_FINE_LOCATION")
                    != PackageManager.PERMISSION_GRANTED) {

                // Granting needs no action here, because the map is set up later and onMapReady
                // checks the permission itself. Denial shows an explanatory alert plus a toast.
                Dexter.withActivity(getActivity())
                        .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {


                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                new MaterialAlertDialogBuilder(activity).setTitle(R.string.permision_location_titulo)
                                        .setIcon(R.drawable.img_mtc_circulo_logo)
                                        .setMessage(R.string.permision_location_razon)
                                        .setPositiveButton(getResources().getString(R.string.dialog_ok), null).show();
                                Toast.makeText(getContext(), getString(R.string.permision_location_negado), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                // Continuing the request lets the system permission prompt appear
                                // without a custom rationale screen first.
                                token.continuePermissionRequest();
                            }
                        }).check();

            }
        }
    }

    /**
     * The state is found by scanning estados for the first entry whose id equals the city's state
     * id. If estados is still null, the loop throws. If no entry matches, estado keeps its earlier
     * value, and when that is null the estadoEdit call throws after the city name is already in
     * municipioEdit. In every failure the catch resets ciudad to null and shows a toast.
     */
    @Override
    public void showCiudad(Ciudad result) {

        try{

            this.ciudad = result;

            for(Object objEstado : estados)
            {
                Estado ciudadEstado = (Estado)objEstado;

                if(ciudadEstado.getId() == result.getIdEstado())
                {
                    this.estado = ciudadEstado;
                    break;
                }

            }

            municipioEdit.setText(result.getNombreCiudad());
            estadoEdit.setText(estado.getNombre());

        }catch (Exception e){

            this.ciudad = null;

            Toast.makeText(getContext(), getString(R.string.error_datos_ciudad), Toast.LENGTH_SHORT).show();

        }


    }

    @Override
    public Context getAppContext() {
        // Falls back to requireActivity() when the fields are still unset. The value returned is always the
        // application context.
        if(context == null || activity == null){
            context = requireActivity();
            activity = (Activity) requireActivity();
        }

        return activity.getApplication().getApplicationContext();
    }

    /**
     * Only the first geocoder match is used. initialLatLng must be set before the map fragment is
     * added, because onMapReady centres the camera and the radius circle on it.
     */
    public void geocodeAddress(){

        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            // getFromLocationName runs on the calling thread and throws IOException when the
            // geocoding service is unavailable. That exception, like any other here, ends in the
            // map-error toast.
            List<Address> addresses = geocoder.getFromLocationName(direccionBuilder.toString(), 1);

            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                initialLatLng = new LatLng(address.getLatitude(), address.getLongitude());

                // Crear opciones para el fragmento del mapa
                GoogleMapOptions options = new GoogleMapOptions()
                        .camera(new CameraPosition(initialLatLng, 15f, 0f, 0f));
                // The option camera starts at zoom 15, but onMapReady moves it straight to 17.
                options.zoomControlsEnabled(true);

                SupportMapFragment mapFragment = SupportMapFragment.newInstance(options);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                // replace discards any map fragment from an earlier validation. Going back to the
                // form and confirming again therefore builds a new map, and its onMapReady clears
                // selectedLatLng.
                transaction.replace(R.id.actdatos_mapView, mapFragment);
                transaction.commit();
                mapFragment.getMapAsync(this);
            } else {
                // Mensaje si no se encontró la dirección
                Toast.makeText(getContext(), "No se encontr\u00f3 la direcci\u00f3n.", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){

            Toast.makeText(getContext(), getString(R.string.error_iniciar_maps), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The catch also covers progressDialog being null when initServices failed before creating it.
     */
    @Override
    public void hideProgress() {

        try{

            progressDialog.dismiss();

        }catch (Exception e){

        }

    }

    /**
     * An empty response means authentication failed. A non-empty response from a user whose
     * getAdministrador() is 1 opens the form and is kept as folioToken for later requests. Any
     * other user gets the administrators-only alert.
     */
    @Override
    public void onLoginResult(String response, Cajero result) {

        String msg;

        if(!response.isEmpty()) {

            if (authState != 0){
                return;
            }

            if(result.getAdministrador() == 1){

                anuncioLayout.setVisibility(View.GONE);
                formScroll.setVisibility(View.VISIBLE);

                streetEdit.setText(datos.getCalleTienda());
                noExtEdit.setText(datos.getNoExtTienda());
                noIntEdit.setText(datos.getNoIntTienda());
                coloniaEdit.setText(datos.getColoniaTienda());
                // This setText fires the cpEdit watcher synchronously. On a first login dataLoaded
                // is still false, so a prefilled 5-digit code starts no lookup, and the city and
                // state shown come from Datos.
                cpEdit.setText(datos.getCpTienda());
                municipioEdit.setText(datos.getCiudadTienda());
                estadoEdit.setText(datos.getEstadoTienda());

                dataLoaded = true;
                folioToken = response;

                return;

            }else{
                msg = "Solo usuarios administradores";
            }

        }else{

            msg = getString(R.string.error_auth);

        }

        showAlert(msg);

    }

    /**
     * Called at the end of onViewCreated, after the views are bound. A failure at any step skips
     * the remaining steps and shows one generic toast, so fields assigned after that step stay
     * null.
     */
    public void initServices(){

        try {

            connectivity = new NetworkChecker(context);
            progressDialog = new ProgressDialog(context);

            presenter = new StartUpPresenter(this);

            datos = presenter.getDatos();

            locationClient = LocationServices.getFusedLocationProviderClient(requireActivity());
            requestLocationPermission();

            // The state list is loaded even when the stored postal code is empty, so later city
            // lookups can resolve their state.
            presenter.loadTiendas();

        }catch (Exception e){
            Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the context cached in onAttach. getResources throws once the fragment is detached, and
     * the empty catch drops the alert in that case.
     */
    public void showAlert(String msg){

        try {

            new MaterialAlertDialogBuilder(context)
                    .setTitle(getResources().getString(R.string.alert_atencion))
                    .setIcon(R.drawable.img_mtc_circulo_logo)
                    .setMessage(msg)
                    .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
                    .show();

        }catch (Exception e){

        }

    }

    /**
     * Requires ciudad from a successful showCiudad, plus sorteo and selectedLatLng. A null in any
     * of them throws here, outside any catch.
     */
    public void submitUpdate(){

        if(connectivity.isConnected()){

            // The terms with id 14 are accepted before the update is sent. Nothing here waits for
            // that call or checks its result.
            presenter.acceptTerms(14, folioToken);

            // Street, numbers and colonia are normalised with InputValidator, while the postal
            // code is sent exactly as typed.
            establecimiento.setCalle(InputValidator.normalizeText(String.valueOf(streetEdit.getText())));
            establecimiento.setNoExt(InputValidator.normalizeText(String.valueOf(noExtEdit.getText())));
            establecimiento.setNoInt(InputValidator.normalizeText(String.valueOf(noIntEdit.getText())));
            // Referencia and EntreCalles are not collected by the form and are always sent empty.
            establecimiento.setReferencia("");
            establecimiento.setCodigoPostal(String.valueOf(cpEdit.getText()));
            establecimiento.setIdCiudad(ciudad.getIdCiudad());
            establecimiento.setEntreCalles("");
            establecimiento.setColonia(InputValidator.normalizeText(String.valueOf(coloniaEdit.getText())));

            establecimiento.setLatitud(selectedLatLng.latitude);
            establecimiento.setLongitud(selectedLatLng.longitude);
            establecimiento.setEstatus(0);
            establecimiento.setActivo(1);
            establecimiento.setIdSorteo(sorteo.getId());
            // finalizarButton has already checked that this selection is not empty.
            establecimiento.setServicios(servicioAdapter.getSeleccionados());

            progressDialog.setMessage(getString(R.string.actualizacion_datos_fragment_espere));
            // Not cancelable, so the user cannot dismiss the wait message. It stays until
            // hideProgress dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();

            presenter.updateEstablishment(establecimiento, folioToken);

        }else{

            showAlert(getResources().getString(R.string.error_sin_conexion));

        }

    }

    /**
     * Opens the URL in a Custom Tab coloured with colorPrimary. Any failure, such as no app being
     * able to open the link, ends in a toast.
     */
    public void openUrl(String url){

        try {

            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(context.getResources().getColor(R.color.colorPrimary));
            CustomTabsIntent customTabsIntent = builder.build();
            builder.setShowTitle(true);

            customTabsIntent.launchUrl(context, Uri.parse(url));

        }catch (Exception e){
            Toast.makeText(context, "No se puede mostrar la informaci\u00f3n solicitada", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * The dialog is shown through the activity's fragment manager, so it is a sibling of this
     * dialog rather than its child. A null activity or a null termino throws into the catch.
     */
    public void showTermsDialog(Terminos termino){

        try {

            TermsDialog terms = TermsDialog.newInstance(termino.getModulo(), termino.getUrl(), termino.getId());
            terms.show(getActivity().getSupportFragmentManager(),"terminosDialog");

        }catch (Exception e){
            Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Success needs code 0 and a non-null message. That message is the folio: it is shown in
     * folioText and saved as the active folio of the first sorteo. The stored Datos are then
     * overwritten with the submitted address and marked Actualizado "1" before saveStartUpData
     * persists them, and the dialog moves to the folio panel. The progress hide request runs on
     * both branches.
     */
    @Override
    public void showResult(GenericOk result) {

        StartUpData data = presenter.getStartUpData();

        if(result.getCodigoRespuesta() == 0 && result.getMensajeRespuesta() != null){

            folioText.setText(result.getMensajeRespuesta() == null ? "" : result.getMensajeRespuesta());

            ((SorteoModel) data.getParametros().getExtra().getSorteosActivos().getSorteos().get(0)).setFolioActivo(result.getMensajeRespuesta() != null ? result.getMensajeRespuesta() : "");

            // Index 0 is the same position onViewCreated uses when choosing sorteo.
            data.getParametros().getDatos().setActualizado("1");
            data.getParametros().getDatos().setCalleTienda(InputValidator.normalizeText(establecimiento.getCalle()));
            data.getParametros().getDatos().setNoExtTienda(InputValidator.normalizeText(establecimiento.getNoExt()));
            data.getParametros().getDatos().setNoIntTienda(InputValidator.normalizeText(establecimiento.getNoInt()));
            data.getParametros().getDatos().setCpTienda(establecimiento.getCodigoPostal());
            data.getParametros().getDatos().setCiudadTienda(ciudad.getNombreCiudad());
            data.getParametros().getDatos().setColoniaTienda(InputValidator.normalizeText(establecimiento.getColonia()));

            presenter.saveStartUpData(data);

            serviciosScroll.setVisibility(View.GONE);
            folioScroll.setVisibility(View.VISIBLE);

        }else{
            showAlert("Error al actualizar datos de establecimiento.");
        }

        presenter.hideProgress();

    }

    /**
     * Every error is cleared first, so fields corrected since the last attempt lose their
     * messages. Required fields are street, exterior number, colonia and a postal code of exactly
     * 5 characters. Interior number, municipio and estado are not checked.
     */
    public void validateForm(){

        try {

            boolean validData = true;

            streetLayout.setErrorEnabled(false);
            streetLayout.setError("");
            noExtLayout.setErrorEnabled(false);
            noExtLayout.setError("");
            coloniaLayout.setErrorEnabled(false);
            coloniaLayout.setError("");
            cpLayout.setErrorEnabled(false);
            cpLayout.setError("");
            municipioLayout.setErrorEnabled(false);
            municipioLayout.setError("");
            estadoLayout.setErrorEnabled(false);
            estadoLayout.setError("");

            if (String.valueOf(streetEdit.getText()).isEmpty()) {
                streetLayout.setErrorEnabled(true);
                streetLayout.setError("Debe ingresar el nombre de la calle");

                validData = false;
            }

            if (String.valueOf(noExtEdit.getText()).isEmpty()) {
                noExtLayout.setErrorEnabled(true);
                noExtLayout.setError("Debe ingresar el n\u00famero exterior");

                validData = false;
            }

            if (String.valueOf(coloniaEdit.getText()).isEmpty()) {
                coloniaLayout.setErrorEnabled(true);
                coloniaLayout.setError("Debe ingresar la colonia");

                validData = false;
            }

            if (String.valueOf(cpEdit.getText()).isEmpty()) {
                cpLayout.setErrorEnabled(true);
                cpLayout.setError("Debe ingresar el c\u00f3digo postal");

                validData = false;
            }

            // The non-empty guard keeps an empty code to a single message. For example, "0612" has
            // length 4 and fails, and "06120" passes. Only the length is counted, so "0612a"
            // passes this check too.
            if (!String.valueOf(cpEdit.getText()).isEmpty() && String.valueOf(cpEdit.getText()).length() != 5) {
                cpLayout.setErrorEnabled(true);
                cpLayout.setError("El c\u00f3digo postal debe ser de 5 d\u00edgitos");

                validData = false;
            }

            // Only a fully valid form leaves the form panel, builds the address text and starts
            // geocoding. Otherwise the user stays on the form with the errors shown.
            if (validData) {

                anuncioLayout.setVisibility(View.GONE);
                formScroll.setVisibility(View.GONE);
                mapLayout.setVisibility(View.VISIBLE);

                // Parts are joined in this order: street and interior number, exterior number if
                // present, colonia, estado, municipio. The same string is shown in addressText and
                // used as the geocoder query.
                direccionBuilder = new StringBuilder();
                direccionBuilder.append(streetEdit.getText()).append(" ");
                direccionBuilder.append(noIntEdit.getText()).append(", ");
                if (!String.valueOf(noExtEdit.getText()).isEmpty()){
                    direccionBuilder.append(noExtEdit.getText()).append(", ");
                }
                direccionBuilder.append(coloniaEdit.getText()).append(", ");
                direccionBuilder.append(estadoEdit.getText()).append(", ");
                direccionBuilder.append(municipioEdit.getText()).append("");
                addressText.setText(direccionBuilder.toString());

                geocodeAddress();

            }

        }catch (Exception e){
            Toast.makeText(getContext(), getString(R.string.error_validar_domicilio), Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Clearing selectedLatLng forces a new point for each map. Without fine or coarse location
     * permission, the method returns before attaching any listener, so taps place no marker and
     * confirmarButton keeps asking for a point.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        selectedLatLng = null;

        boolean hasPermission =
                PackageManager.PERMISSION_GRANTED ==
                        androidx.core.content.ContextCompat.checkSelfPermission(
                                requireActivity(),
                                Manifest.permission.ACCESS_FINE_LOCATION
                        )
                        || PackageManager.PERMISSION_GRANTED ==
                        androidx.core.content.ContextCompat.checkSelfPermission(
                                requireActivity(),
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        );

        if (!hasPermission) {
            // Sin permiso de ubicación
            return;
        }

        this.googleMap.getUiSettings().setScrollGesturesEnabled(true);
        this.googleMap.getUiSettings().setZoomControlsEnabled(true);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.getUiSettings().setTiltGesturesEnabled(false);

        // Posicionar cámara inicial con zoom 17
        googleMap.moveCamera(
                CameraUpdateFactory.newLatLngZoom(initialLatLng, 17f)
        );

        // Enforce minimum zoom
        this.googleMap.setOnCameraIdleListener(() -> ensureMinZoom());

        // Círculo que marca el radio permitido
        CircleOptions restrictionCircle = new CircleOptions()
                .center(initialLatLng)
                .radius(100)                 // metros
                .strokeColor(0xFF0000FF)        // azul
                .fillColor(0x220000FF)         // azul semitransparente
                .strokeWidth(2f);

        googleMap.addCircle(restrictionCircle);

        // Colocar marcador donde el usuario hace click
        googleMap.setOnMapClickListener(latLng -> placeMarker(latLng));

        // All three callbacks move initialLatLng to the marker's position. That moves the centre
        // used by later radius checks. The drag end also sets the coordinates that submitUpdate sends.
        googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker marker) {
                LatLng newLatLng = marker.getPosition();
                double latitude = newLatLng.latitude;
                double longitude = newLatLng.longitude;
                // onMarkerDrag fires for each movement during a drag, so a toast is requested for
                // every step.
                Toast.makeText(
                        getContext(),
                        "Ubicaci\u00f3n actualizada:\nLat: " + latitude + "\nLng: " + longitude,
                        Toast.LENGTH_SHORT
                ).show();

                initialLatLng = newLatLng;
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                LatLng newLatLng = marker.getPosition();
                double latitude = newLatLng.latitude;
                double longitude = newLatLng.longitude;
                Toast.makeText(
                        getContext(),
                        "Ubicaci\u00f3n actualizada:\nLat: " + latitude + "\nLng: " + longitude,
                        Toast.LENGTH_SHORT
                ).show();

                initialLatLng = newLatLng;
                selectedLatLng = newLatLng;
            }

            @Override
            public void onMarkerDragStart(Marker marker) {
                LatLng newLatLng = marker.getPosition();
                double latitude = newLatLng.latitude;
                double longitude = newLatLng.longitude;
                Toast.makeText(
                        getContext(),
                        "Ubicaci\u00f3n actualizada:\nLat: " + latitude + "\nLng: " + longitude,
                        Toast.LENGTH_SHORT
                ).show();

                initialLatLng = newLatLng;
            }
        });
    }

    /**
     * Widens the dialog window to the full screen width. The window exists once the dialog has
     * been created, so this runs in onStart.
     */
    @Override
    public void onStart() {
        super.onStart();
        requireDialog().getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, // ancho del dialog = match_parent
                ViewGroup.LayoutParams.WRAP_CONTENT // alto del dialog = wrap_content
        );
    }

    /**
     * Steps run in a fixed order: the presenter is created before sorteo is read, every view is
     * bound before initServices, and initServices relies on the context cached in onAttach.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Inicializar vistas
        tituloText = view.findViewById(R.id.sorteo_txtTitulo);
        subtituloText = view.findViewById(R.id.sorteo_txtSubtitulo);
        descripcionText = view.findViewById(R.id.sorteo_txtDescripcion);

        folioText = view.findViewById(R.id.folio_text);
        notasText = view.findViewById(R.id.notas_text);

        privacyText = view.findViewById(R.id.txt_aviso_privacidad);
        termsText = view.findViewById(R.id.txt_terminos_condiciones);

        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl("https://www.tienda.example/aviso-de-privacidad-2/");
            }
        });

        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTerms();
            }
        });

        // Obtener datos desde el presenter
        presenter = new StartUpPresenter(this);
        sorteos = presenter.getSorteos();
        // An empty sorteo list throws IndexOutOfBoundsException here, outside any catch, and the
        // view setup stops.
        sorteo = (SorteoModel) sorteos.getSorteos().get(0);

        // La descripción trae sus secciones separadas por ;
        String[] secciones = sorteo.getDescripcion().split(";");

        // Sección 1: título
        tituloText.setText(secciones[0]);

        // Sección 2: subtítulo
        subtituloText.setText(sorteo.getDescripcion().split(";")[1]);

        // split drops trailing empty strings, so "Title;Sub;" has length 2 and skips this branch.
        // "Title;Sub;Body" shows "Body" in both descripcionText and notasText. A description with
        // no ';' fails earlier, when index 1 is read for the subtitle.
        if(sorteo.getDescripcion().split(";").length > 2) {

            // Sección 3: descripción
            descripcionText.setText(sorteo.getDescripcion().split(";")[2]);
            descripcionText.setVisibility(View.VISIBLE);

            notasText.setText(sorteo.getDescripcion().split(";")[2]);
        }

        avisoImageView = view.findViewById(R.id.actdatos_imgView_aviso);
        // Glide ties the image request to this fragment's lifecycle.
        Glide.with(this)
                .load(sorteo.getImagen())
                .into(avisoImageView);

        despuesButton = view.findViewById(R.id.actdatos_btn_despues);
        validarButton = view.findViewById(R.id.actdatos_btn_validar);
        confirmaDatosButton = view.findViewById(R.id.actdatos_btn_confirma_datos);
        regresarButton = view.findViewById(R.id.actdatos_btn_regresar);
        confirmarButton = view.findViewById(R.id.actdatos_btn_confirmar);
        regresar2Button = view.findViewById(R.id.actdatos_btn_regresar2);
        finalizarButton = view.findViewById(R.id.actdatos_btn_finalizar);
        terminarButton = view.findViewById(R.id.actdatos_btn_terminar);

        anuncioLayout = view.findViewById(R.id.actdatos_layout_anuncio);

        formScroll = view.findViewById(R.id.actdatos_scrollView_formulario);

        mapLayout = view.findViewById(R.id.actdatos_layout_mapa);

        serviciosScroll = view.findViewById(R.id.actdatos_scrollView_servicios);

        folioScroll = view.findViewById(R.id.actdatos_scrollView_folio);

        streetLayout = view.findViewById(R.id.actdatos_inputLayout_calle);
        noExtLayout = view.findViewById(R.id.actdatos_inputLayout_noExt);
        noIntLayout = view.findViewById(R.id.actdatos_inputLayout_noInt);
        coloniaLayout = view.findViewById(R.id.actdatos_inputLayout_colonia);
        cpLayout = view.findViewById(R.id.actdatos_inputLayout_cp);
        municipioLayout = view.findViewById(R.id.actdatos_inputLayout_municipio);
        estadoLayout = view.findViewById(R.id.actdatos_inputLayout_estado);

        streetEdit = view.findViewById(R.id.actdatos_editTxt_calle);
        noExtEdit = view.findViewById(R.id.actdatos_editTxt_noExt);
        noIntEdit = view.findViewById(R.id.actdatos_editTxt_noInt);
        coloniaEdit = view.findViewById(R.id.actdatos_editTxt_colonia);
        cpEdit = view.findViewById(R.id.actdatos_editTxt_cp);
        municipioEdit = view.findViewById(R.id.actdatos_editTxt_municipio);
        estadoEdit = view.findViewById(R.id.actdatos_editTxt_estado);

        confirmoCheckBox = view.findViewById(R.id.actdatos_chebox_confirmo);
        termsCheckBox = view.findViewById(R.id.actdatos_chebox_terminos_condiciones);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_opciones);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The service list comes from stored classifications. The adapter keeps the user's
        // selections, which finalizarButton and submitUpdate read.
        ClasificacionesTienda clasficaciones = presenter.getClasificaciones();
        servicioAdapter = new ServiceAdapter(clasficaciones.getClasificacion());
        recyclerView.setAdapter(servicioAdapter);

        cpEdit.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try{

                            // Runs only when the text reaches exactly 5 characters and only after
                            // onLoginResult has filled the form. Every edit that brings the
                            // length back to 5 starts a new lookup and shows the progress dialog
                            // again.
                            if(s.length() == 5 && dataLoaded) {

                                progressDialog.setMessage(getString(R.string.tae_fragment_espere));
                                progressDialog.show();

                                presenter.loadCiudadByPostalCode(String.valueOf(s));
                            }

                        }catch (Exception e){
                            Toast.makeText(getContext(), "C\u00f3digo postal inv\u00e1lido", Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void afterTextChanged(Editable s) {}
                }
        );

        // Municipio and estado cannot be typed. They are filled by showCiudad from the postal-code
        // lookup.
        municipioEdit.setEnabled(false);
        estadoEdit.setEnabled(false);

        addressText = view.findViewById(R.id.actdatos_txtView_direccion);

        despuesButton.setOnClickListener(v -> onDespuesClick(v));
        validarButton.setOnClickListener(v -> onValidarClick(v));
        confirmaDatosButton.setOnClickListener(v -> onConfirmarDatosClick(v));

        // Hides only the map panel. The map fragment stays, and the next successful validation
        // replaces it.
        regresarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mapLayout.setVisibility(View.GONE);
                formScroll.setVisibility(View.VISIBLE);

            }
        });

        // Advancing needs a point from an accepted tap or a finished drag, plus both checkboxes
        // ticked.
        confirmarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(selectedLatLng != null) {

                    if(confirmoCheckBox.isChecked() && termsCheckBox.isChecked()) {

                        mapLayout.setVisibility(View.GONE);
                        serviciosScroll.setVisibility(View.VISIBLE);

                    }else{

                        Toast.makeText(getContext(), "Debes aceptar ambos puntos", Toast.LENGTH_SHORT).show();

                    }

                }else{

                    Toast.makeText(getContext(), "Debes establecer un punto en el mapa", Toast.LENGTH_SHORT).show();

                }

            }
        });

        // Only shows the map panel again, so its marker and selectedLatLng are kept.
        regresar2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                serviciosScroll.setVisibility(View.GONE);
                mapLayout.setVisibility(View.VISIBLE);

            }
        });

        finalizarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!servicioAdapter.getSeleccionados().isEmpty()) {

                    submitUpdate();

                }else{

                    Toast.makeText(getContext(), "Debes seleccionar al menos 1 servicio o producto.", Toast.LENGTH_SHORT).show();

                }

            }
        });

        // Creates the connectivity checker and progress dialog that the postal-code watcher and
        // submitUpdate use.
        initServices();

        // Closes the dialog from the folio panel after a successful update.
        terminarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        return dialog;
    }

}
