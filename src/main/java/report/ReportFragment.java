/*
 * Runs the report screen: the user picks a start date, an end date and a classification, the form
 * is checked through the presenter, and a paged report arrives in showReporte to fill a two-column
 * table, currency totals and a page spinner. Tapping a row opens a details dialog whose ticket
 * button builds a PDF ticket. On Android Q and later this goes through a create-document picker
 * answered in onActivityResult; otherwise the ticket is built at once or after a storage
 * permission check. The classification captured when a search starts decides which amount each
 * ticket shows. pagina and spinnerReady together stop a refilled spinner from starting a search by
 * itself.
 */
package report;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import de.codecrafters.tableview.TableView;
import de.codecrafters.tableview.listeners.TableDataClickListener;
import de.codecrafters.tableview.model.TableColumnWeightModel;

import app.ticket.DatePickerFragment;
import app.ticket.TicketPdfGenerator;

import adapters.ClassificationAdapter;
import adapters.HeaderTableAdapter;
import adapters.ReportTableAdapter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.reporte.Registro;
import mx.com.calvanex.mtcapp.data.model.reporte.ReporteResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Clasificacion;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.ticket.TicketData;

public class ReportFragment extends Fragment implements ReportViewContract {


    /**
     * Set in onAttach, cleared in onDetach and refilled in onResume when null. Dialogs, adapters
     * and getAppContext read context and activity, so they need the fragment attached.
     */
    private Context context;
    private Activity activity;
    /**
     * Created in initPresenter. Searches, form checks and the datos load all go through it, so
     * none of them may run before onActivityCreated.
     */
    private AudioSession presenter;
    private AutoCompleteTextView clasificacionInput;
    private TextInputLayout fechaInicioLayout;
    private TextInputLayout fechaFinLayout;
    private TextInputLayout clasificacionLayout;
    private TextInputEditText fechaInicioEditText;
    private TextInputEditText fechaFinEditText;
    private TextView totalEntradasText;
    private TextView totalSalidasText;
    private Button buscarButton;
    /**
     * Last dropdown item tapped, or null before the first tap. validarFormulario rejects a button
     * search while the presenter reports it as empty.
     */
    Clasificacion clasificacion = null;
    /**
     * Snapshot of clasificacion taken when each search starts, so the details dialog and the
     * tickets keep using the searched classification after the dropdown changes. Its value must
     * parse as an integer: 9, 21 or 22 picks the row's salidas, and any other number picks its
     * entradas.
     */
    private Clasificacion clasificacionBuscada = null;
    /**
     * Built in onCreateView and shown as non-cancellable by buscarReporte. In this file only
     * hideProgress dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * One-based page number sent with each search. A new search from the button starts on the
     * first page; the spinner asks for the others.
     */
    private String pagina = "1";
    private TableView tablaReporte = null;
    private Spinner paginaSpinner;
    private ArrayAdapter paginaAdapter;
    /**
     * False means the next spinner selection callback comes from refilling the adapter. That
     * callback only sets the flag to true; selections after it run a search.
     */
    private Boolean spinnerReady = false;
    /**
     * Store details copied once from the presenter. The details dialog and the tickets read the
     * store name and address parts from here, so if it is null those paths throw.
     */
    Datos datos = null;
    /**
     * Row whose ticket waits for the create-document picker. It is set just before the picker
     * launches and read in onActivityResult.
     */
    Registro registroSeleccionado = null;
    private List registros = new ArrayList();
    /**
     * Lets onActivityResult tell this picker's result apart from other results.
     */
    private final int createDocumentRequestCode = 10031;

    /**
     * Asks for storage permissions on Android M and later, then creates and starts the presenter
     * and loads datos from it; loadDatos must come after the presenter exists. Any exception ends
     * the sequence with a generic toast and skips the later steps. For example, datos stays null
     * if start throws.
     */
    private void initPresenter() {

        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                requestStoragePermissions();
            }
            presenter = new AudioSession(this);
            presenter.start();

            loadDatos();
        }catch (Exception e){
            Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the date as day/month/year with no zero padding. DatePicker months count from 0, so
     * monthOfYear 0 is written as 1, and day 9 stays 9.
     */
    private void onFechaInicioSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String fecha = "" + dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        fechaInicioEditText.setText(fecha);
    }

    /**
     * Muestra el DatePickerFragment para seleccionar la fecha de inicio del reporte.
     * @param view Vista presionada
     */
    private void showFechaInicioPicker(View view) {
        // The picker reports the chosen day through onFechaInicioSet, which fills the start date
        // field.
        DatePickerFragment newFragment =
                DatePickerFragment.newInstance(
                        (v, y, m, d) -> onFechaInicioSet(v, y, m, d),
                        false
                );
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    /**
     * Same format as onFechaInicioSet, but for the end date field.
     */
    private void onFechaFinSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String fecha = "" + dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        fechaFinEditText.setText(fecha);
    }

    /**
     * Muestra el DatePickerFragment para seleccionar la fecha de fin del reporte.
     * @param view Vista presionada
     */
    private void showFechaFinPicker(View view) {
        // The picker reports back through onFechaFinSet.
        DatePickerFragment newFragment =
                DatePickerFragment.newInstance(
                        (v, y, m, d) -> onFechaFinSet(v, y, m, d),
                        false
                );
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    private void onBuscarClick(View view) {
        // Nothing is sent unless every check passes; validarFormulario marks the failing fields
        // itself.
        if (validarFormulario()){
            pagina = "1";
            buscarReporte();
        }
    }

    private void onClasificacionSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Searches read this item later. It stays set until another item is tapped.
        clasificacion = (Clasificacion) adapterView.getItemAtPosition(i);
    }

    public ReportFragment(){}

    /**
     * Asks Dexter for storage read and write access. The outcome is not acted on here. When a
     * rationale is due, a dialog explains it, and the dialog's OK button resumes the request
     * through the token.
     */
    public void requestStoragePermissions() {


        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        new MaterialAlertDialogBuilder(
                                Objects.requireNonNull(ReportFragment.this.getActivity())).
                                setTitle(R.string.permision_almacenamiento_titulo).
                                setIcon(R.drawable.img_mtc_circulo_logo).
                                setMessage(R.string.permision_almacenamiento_razon).
                                setPositiveButton(getResources().getString(
                                        R.string.dialog_ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Resumes the pending Dexter request once the user
                                                // has read the rationale.
                                                token.continuePermissionRequest();
                                            }
                                        }).
                                show();
                    }
                })
                .check();
    }

    /**
     * Opens the system picker for a new PDF document with a suggested file name. The chosen
     * location comes back to onActivityResult under createDocumentRequestCode. If starting the
     * picker throws, nothing is shown and no result follows.
     */
    public void launchCreateDocument() {
        try {
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_TITLE, "ShopTicket.pdf");
            startActivityForResult(intent, createDocumentRequestCode);
        } catch (Exception e) {

        }
    }

    /**
     * Builds the ticket for a row, saves it through the generator's own path and opens it.
     * Requires datos and the classification of the last search to be set.
     */
    public void showTicket(Registro registro) {

        // Joins the address fields with single spaces and adds a trailing space. Street A,
        // exterior 1, empty interior, colonia B and state C give "A 1  B C ". A null field appears
        // as the text null.
        String direccion = "";
        direccion = direccion + datos.getCalleCadena();
        direccion = direccion + " ";
        direccion = direccion + datos.getNoExtTienda();
        direccion = direccion + " ";
        direccion = direccion + datos.getNoIntTienda();
        direccion = direccion + " ";
        direccion = direccion + datos.getColoniaTienda();
        direccion = direccion + " ";
        direccion = direccion + datos.getEstadoTienda();
        direccion = direccion + " ";

        // Parses the searched classification on each check. Value 21 takes the row's salidas and
        // value 5 its entradas. A null clasificacionBuscada or a non-numeric value throws here,
        // and nothing in this method catches it.
        double total = (Integer.parseInt(clasificacionBuscada.getValue()) == 9 ||
                Integer.parseInt(clasificacionBuscada.getValue()) == 21 ||
                Integer.parseInt(clasificacionBuscada.getValue()) == 22) ? registro.getSalidas() : registro.getEntradas();

        // Mexican Spanish currency format, so 1234.5 is printed as $1,234.50.
        NumberFormat currency = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));

        // Arguments are positional and must follow TicketData's constructor order; the store name
        // and the product name are each passed twice. getNumeroTransaccion must not be null,
        // because toString is called on it.
        final TicketData ticketData = new TicketData(
                datos.getNombreTienda(),
                direccion,
                datos.getRfc(),
                registro.getFechaHora(),
                datos.getNombreTienda(),
                registro.getNombreCajero(),
                "",
                registro.getNombreProdServ(),
                registro.getNumeroTransaccion().toString(),
                "",
                registro.getNombreProdServ(),
                "",
                "",
                currency.format(total),
                registro.getReferencia1(),
                registro.getNumeroAutorizacion(),
                ""
        );
        // Without a uri the generator picks the save location itself before opening the file.
        TicketPdfGenerator generator = new TicketPdfGenerator(getActivity(), getContext(), ticketData);
        generator.saveTicketAndOpenFile();
    }

    /**
     * Builds the same ticket as showTicket but writes it to the document the user picked on
     * Android Q and later. It is reached through onActivityResult.
     */
    public void saveTicket(Registro registro, Uri uri) {

        String direccion = "";
        direccion = direccion + datos.getCalleCadena();
        direccion = direccion + " ";
        direccion = direccion + datos.getNoExtTienda();
        direccion = direccion + " ";
        direccion = direccion + datos.getNoIntTienda();
        direccion = direccion + " ";
        direccion = direccion + datos.getColoniaTienda();
        direccion = direccion + " ";
        direccion = direccion + datos.getEstadoTienda();
        direccion = direccion + " ";

        // Same salidas or entradas choice as showTicket.
        double total = (Integer.parseInt(clasificacionBuscada.getValue()) == 9 ||
                Integer.parseInt(clasificacionBuscada.getValue()) == 21 ||
                Integer.parseInt(clasificacionBuscada.getValue()) == 22) ? registro.getSalidas() : registro.getEntradas();

        NumberFormat currency = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));

        final TicketData ticketData = new TicketData(
                datos.getNombreTienda(),
                direccion,
                datos.getRfc(),
                registro.getFechaHora(),
                datos.getNombreTienda(),
                registro.getNombreCajero(),
                "",
                registro.getNombreProdServ(),
                registro.getNumeroTransaccion().toString(),
                "",
                registro.getNombreProdServ(),
                "",
                "",
                currency.format(total),
                registro.getReferencia1(),
                registro.getNumeroAutorizacion(),
                ""
        );
        // The uri overload makes the generator write into the picked document.
        TicketPdfGenerator generator = new TicketPdfGenerator(getActivity(), getContext(), ticketData, uri);
        generator.writeTicketAndOpen();
    }

    public void loadDatos(){
        // Needs the presenter to exist already; called from initPresenter just after it is
        // started.
        datos = presenter.getDatos();
    }

    /**
     * Starts a search for the page held in pagina. It shows a blocking progress dialog, clears the
     * page spinner and the totals, snapshots the classification and passes the date texts, the
     * page and the classification value to the presenter.
     */
    public void buscarReporte(){

        tablaReporte.setVisibility(View.INVISIBLE);
        progressDialog.setMessage(getResources().getString(R.string.reportes_progress_reporte));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The empty adapter drops the old page list, so showReporte sees a count of zero and
        // rebuilds the pages for the new result.
        paginaAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, new String[0]);
        paginaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paginaSpinner.setAdapter(paginaAdapter);
        tablaReporte.setVisibility(View.INVISIBLE);
        totalEntradasText.setText("$ 0");
        totalSalidasText.setText("$ 0");

        // The snapshot is taken for every search, including page-spinner searches. Those skip
        // validarFormulario and use whichever item was tapped last, so clasificacion must not be
        // null.
        clasificacionBuscada = clasificacion;
        presenter.solicitarReporte(String.valueOf(fechaInicioEditText.getText()), String.valueOf(fechaFinEditText.getText()), pagina, clasificacion.getValue());
        // Reset after the request, so the selection callback caused by the next refill is ignored.
        spinnerReady = false;
    }

    @Override
    public void showReporte(ReporteResponse reporteResponse) {

        try {

            if(reporteResponse != null){

                // A null or empty row list, like a null response, ends in the no-results dialog.
                // The table stays hidden and the totals stay at $ 0 from buscarReporte.
                List renglonesTabla = reporteResponse.getRegistros();

                if(renglonesTabla != null){
                    if(renglonesTabla.size() > 0){
                        // Two columns weighted 1 and 2, so the second column gets twice the first
                        // one's share of the width.
                        final TableColumnWeightModel tableColumnModel = new TableColumnWeightModel(2);
                        tableColumnModel.setColumnWeight(0, 1);
                        tableColumnModel.setColumnWeight(1, 2);
                        tablaReporte.setColumnModel(tableColumnModel);
                        tablaReporte.setHeaderAdapter(new HeaderTableAdapter(getContext()));
                        tablaReporte.setColumnCount(2);
                        tablaReporte.setVisibility(View.VISIBLE);

                        NumberFormat currency = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));

                        totalEntradasText.setText(currency.format(reporteResponse.getTotalEntradas()));
                        totalSalidasText.setText(currency.format(reporteResponse.getTotalSalidas()));

                        // The count is zero after every buscarReporte, so pages and row data are
                        // rebuilt for each response. With a non-empty spinner the table's data
                        // would stay unchanged.
                        if(paginaSpinner.getCount() <= 0){
                            // One entry per page, numbered from one: getPaginas 3 gives 1, 2, 3.
                            String paginas[] = new String[reporteResponse.getPaginas()];
                            for(int i = 0; i < reporteResponse.getPaginas(); i++){
                                paginas[i] = Integer.toString(i+1);
                            }

                            ArrayAdapter paginaAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, paginas);
                            paginaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            paginaSpinner.setAdapter(paginaAdapter);
                            // Setting the adapter and selection produces a selection callback.
                            // With the flag false, that callback only sets the flag and does not
                            // search again.
                            spinnerReady = false;
                            // Selects the page just fetched: pagina "2" selects index 1.
                            if(Integer.parseInt(pagina) > 0){
                                paginaSpinner.setSelection(Integer.parseInt(pagina)-1);
                            }

                            ReportTableAdapter dataAdapter = new ReportTableAdapter(getContext(), reporteResponse.getRegistros());
                            tablaReporte.setDataAdapter(dataAdapter);
                        }
                    }else{
                        showError(getString(R.string.error_sin_resultados));
                    }
                }else{
                    showError(getString(R.string.error_sin_resultados));
                }

            }else{
                showError(getString(R.string.error_sin_resultados));
            }

        }catch (Exception e){
            // Any failure while filling the table or the totals hides the table and shows the
            // generic error instead of the no-results message.
            tablaReporte.setVisibility(View.INVISIBLE);
            showError(getString(R.string.error_generico));
        }
    }

    /**
     * Inicializa el presenter.
     * @param savedInstanceState Parámetros iniciales del Fragment.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView and onViewCreated in the fragment lifecycle, so every view field
        // is bound before the presenter exists.
        initPresenter();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultDataIntent) {

        // A cancelled picker or a result without data is ignored. The result for every request
        // code is still passed on to super.
        if( resultCode == Activity.RESULT_OK && resultDataIntent != null ) {
            Uri uri = resultDataIntent.getData();
            if( requestCode == createDocumentRequestCode && uri != null ) {
                // registroSeleccionado was set by the ticket button just before the picker opened.
                saveTicket(registroSeleccionado, uri);
            }
        }
        super.onActivityResult(requestCode, resultCode, resultDataIntent);
    }

    /**
     * Checks the form, marks each failing field and returns true only when every check that ran
     * passed. An empty end date skips the range, date and classification checks, so those errors
     * can't appear until it is filled. An empty start date alone does not skip them, and its text
     * still goes to the presenter's checks.
     */
    public boolean validarFormulario(){

        // Clears the errors left by the previous attempt before checking again.
        fechaInicioLayout.setErrorEnabled(false);
        fechaFinLayout.setErrorEnabled(false);
        clasificacionLayout.setErrorEnabled(false);

        boolean result = true;
        boolean continuar = true;

        if(presenter.esVacio(String.valueOf(fechaInicioEditText.getText()))){
            fechaInicioLayout.setError(getString(R.string.error_fecha_requerida));
            result = false;
        }else{
            fechaInicioLayout.setError("");
        }

        if(presenter.esVacio(String.valueOf(fechaFinEditText.getText()))){
            fechaFinLayout.setError(getString(R.string.error_fecha_requerida));
            result = false;
            continuar = false;
        }else{
            fechaFinLayout.setError("");
        }

        if(continuar){
            // The range is checked first, and validarFechas runs only when it passes. A failed
            // range also opens an error dialog; a failed validarFechas only marks both fields.
            if(presenter.validarRangoFechas(String.valueOf(fechaInicioEditText.getText()), String.valueOf(fechaFinEditText.getText()))){

                fechaInicioLayout.setError("");
                fechaFinLayout.setError("");


                if((presenter.validarFechas(String.valueOf(fechaInicioEditText.getText()), String.valueOf(fechaFinEditText.getText())))){
                    fechaFinLayout.setError("");
                    fechaInicioLayout.setError("");
                }else{
                    result = false;
                    fechaFinLayout.setError(getString(R.string.error_fechas_invalidas));
                    fechaInicioLayout.setError(getString(R.string.error_fechas_invalidas));
                }
            }else{
                result = false;
                fechaFinLayout.setError(getString(R.string.error_fechas_invalidas));
                fechaInicioLayout.setError(getString(R.string.error_fechas_invalidas));
                showError(getString(R.string.error_rango_fechas));
            }

            if(presenter.esClasificacionVacia(clasificacion)){
                result = false;
                clasificacionLayout.setError(getString(R.string.error_seleccione_reporte));
            }else{
                clasificacionLayout.setError("");
            }
        }

        return result;
    }

    /**
     * Guarda el contexto de la aplicación para utilizar en los métodos del Fragment.
     * @param context Contexto de la aplicación
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the host context is not an Activity. getAppContext reaches
        // the application through this field.
        activity = (Activity) context;
    }

    /**
     * Infla el layout y asigna las vistas.
     * @param inflater Inflater para obtener la vista del XML
     * @param container Contenedor del fragment
     * @param savedInstanceState Parámetros creación de vista
     * @return Vista del fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reportes, container, false);
        tablaReporte = (TableView) view.findViewById(R.id.tabla_reporte);
        tablaReporte.setVisibility(View.INVISIBLE);
        paginaSpinner = (Spinner) view.findViewById(R.id.spinnerPagina);
        // Created here, before onActivityCreated, so buscarReporte can show it on any search.
        progressDialog = new ProgressDialog(getContext());
        totalEntradasText = (TextView) view.findViewById(R.id.txtTotalEntradas);
        totalSalidasText = (TextView) view.findViewById(R.id.txtTotalSalidas);
        clasificacionLayout = (TextInputLayout) view.findViewById(R.id.reportes_clasificacion);
        clasificacionInput = (AutoCompleteTextView) view.findViewById(R.id.reportes_spinner_clasificacion);
        fechaInicioLayout = (TextInputLayout) view.findViewById(R.id.reportes_fecha_inicio);
        fechaInicioEditText = (TextInputEditText) view.findViewById(R.id.reportes_editText_fecha_inicio);
        fechaFinLayout = (TextInputLayout) view.findViewById(R.id.reportes_fecha_fin);
        fechaFinEditText = (TextInputEditText) view.findViewById(R.id.reportes_editText_fecha_fin);
        buscarButton = (Button) view.findViewById(R.id.reportes_btn_buscar);
        return view;
    }

    /**
     * Regresa el contexto de la aplicación.
     * @return Contexto de la aplicación
     */
    @Override
    public Context getAppContext() {
        // Needs the fragment attached, because onDetach sets activity to null.
        return activity.getApplication().getApplicationContext();
    }

    /**
     * Oculta el Progress Dialog.
     */
    @Override
    public void hideProgress() {
        progressDialog.dismiss();
    }

    /**
     * Muestra un Error Dialog con el mensaje enviado.
     * @param msg Mensaje de error para mostrar
     */
    @Override
    public void showError(String msg) {
        // Uses the context field, so it needs the fragment attached; onDetach sets that field to
        // null.
        new MaterialAlertDialogBuilder(context)
                .setTitle(getResources().getString(R.string.alert_atencion))
                .setIcon(R.drawable.img_mtc_circulo_logo)
                .setMessage(msg)
                .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
                .show();
    }

    /**
     * Libera el contexto de la aplicación.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
        activity = null;
    }

    /**
     * Si el contexto es nulo, lo vuelve a asignar.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Refills both fields from getContext after they were cleared, so dialogs and adapters
        // have a context again.
        if(context == null){
            context = getContext();
            activity = (Activity) getContext();
        }
    }

    /**
     * Asigna los listeners utilizados.
     * @param view Vista del fragment
     * @param savedInstanceState Parámetros del fragment
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fechaInicioEditText.setOnClickListener(this::showFechaInicioPicker);
        fechaFinEditText.setOnClickListener(this::showFechaFinPicker);
        buscarButton.setOnClickListener(this::onBuscarClick);

        // Starts with no pages; showReporte fills the spinner when results arrive.
        paginaAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[0]);
        paginaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paginaSpinner.setAdapter(paginaAdapter);
        paginaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only selections made after the flag is set start a search, and they use the
                // chosen page text as pagina.
                if(spinnerReady){
                    pagina = parent.getSelectedItem().toString();
                    buscarReporte();
                }else{
                    spinnerReady = true;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Row taps open the details dialog built by TicketItemListener.
        tablaReporte.addDataClickListener(new TicketItemListener(this));
    }

    @Override
    public void setClasificaciones(List clasificaciones) {
        // Builds a new dropdown adapter from the given list on every call, replacing any earlier
        // one. Taps are stored by onClasificacionSelected.
        ClassificationAdapter filterAdapter = new ClassificationAdapter(context, R.layout.adapter_simple_dropdown);
        filterAdapter.addAll(clasificaciones);

        clasificacionInput.setAdapter(filterAdapter);
        clasificacionInput.setOnItemClickListener(this::onClasificacionSelected);
    }

    /**
     * Shows a tapped row's details and offers a ticket. Reads datos and the last search's
     * classification from the enclosing fragment.
     */
    class TicketItemListener implements TableDataClickListener {

        /**
         * Enclosing fragment, used for its activity, strings, ticket methods and
         * registroSeleccionado.
         */
        private final ReportFragment fragment;

        TicketItemListener(ReportFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onDataClicked(int row, Object item) {
            // Any failure, such as an item that is not a Registro, null datos or a bad
            // classification value, ends in an error dialog instead of the details.
            try {
                NumberFormat currency = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));

                Registro registro = (Registro)item;

                LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
                View dialogView = inflater.inflate(R.layout.dialog_datos_ticket, null);
                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(fragment.getActivity());

                dialogBuilder.setView(dialogView);
                // Created before the ticket button's listener, so that listener can dismiss this
                // same dialog.
                androidx.appcompat.app.AlertDialog alertDialog = dialogBuilder.create();

                TextView productoText = dialogView.findViewById(R.id.detalles_sucursal_producto);
                TextView nombreTiendaText = dialogView.findViewById(R.id.detalles_nombre_tienda);
                TextView direccionText = dialogView.findViewById(R.id.detalles_direccion_tienda);
                TextView sucursalText = dialogView.findViewById(R.id.detalles_sucursal_tienda);
                TextView fechaText = dialogView.findViewById(R.id.detalles_sucursal_fecha);
                TextView cajeroText = dialogView.findViewById(R.id.detalles_sucursal_cajero);
                TextView referenciaText = dialogView.findViewById(R.id.detalles_sucursal_referencia);
                TextView autorizacionText = dialogView.findViewById(R.id.detalles_sucursal_autorizacion);
                TextView totalText = dialogView.findViewById(R.id.detalles_sucursal_total);
                Button ticketButton = dialogView.findViewById(R.id.detalles_btn_ticket);

                // Same address layout as the tickets, with a trailing space and a double space
                // where a field is empty.
                String direccion ="";
                direccion = direccion + datos.getCalleCadena();
                direccion = direccion + " ";
                direccion = direccion + datos.getNoExtTienda();
                direccion = direccion + " ";
                direccion = direccion + datos.getNoIntTienda();
                direccion = direccion + " ";
                direccion = direccion + datos.getColoniaTienda();
                direccion = direccion + " ";
                direccion = direccion + datos.getEstadoTienda();
                direccion = direccion + " ";

                productoText.setText(registro.getNombreProdServ());
                nombreTiendaText.setText(datos.getNombreTienda());
                direccionText.setText(direccion);
                sucursalText.setText(datos.getIdTienda());
                fechaText.setText(registro.getFechaHora());
                cajeroText.setText(registro.getNombreCajero());
                referenciaText.setText(registro.getReferencia1());
                autorizacionText.setText(registro.getNumeroAutorizacion());
                // Same salidas or entradas choice as the tickets, so the dialog and the PDF show
                // the same amount.
                double total = (Integer.parseInt(clasificacionBuscada.getValue()) == 9 ||
                        Integer.parseInt(clasificacionBuscada.getValue()) == 21 ||
                        Integer.parseInt(clasificacionBuscada.getValue()) == 22) ? registro.getSalidas() : registro.getEntradas();
                totalText.setText(currency.format(total));

                ticketButton.setOnClickListener(view -> onTicketButtonClick(alertDialog, registro, view));

                alertDialog.show();
            } catch (Exception e) {
                fragment.showError(fragment.getString(R.string.error_datos_obtener));
            }
        }

        /**
         * Decides how the ticket is produced. On Android Q and later it closes the dialog,
         * remembers the row and opens the document picker. On M through P with both storage
         * permissions missing, it asks Dexter first and builds the ticket later in
         * TicketPermissionListener. In every other case, including older versions or either
         * permission already granted, it builds the ticket now with the dialog left open.
         */
        private void onTicketButtonClick(androidx.appcompat.app.AlertDialog alertDialog, Registro registro, View view) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    alertDialog.dismiss();
                    fragment.registroSeleccionado = registro;
                    fragment.launchCreateDocument();
                    return;
                } else if(androidx.core.content.ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PERMISSION_GRANTED &&
                        androidx.core.content.ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PERMISSION_GRANTED){

                    Dexter.withActivity(fragment.getActivity())
                            .withPermissions(
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .withListener(new TicketPermissionListener(this, registro))
                            .check();
                    return;
                }
            }
            fragment.showTicket(registro);
        }

        /**
         * Holds the tapped row until Dexter's check completes.
         */
        class TicketPermissionListener implements MultiplePermissionsListener {
            private final TicketItemListener itemListener;
            private final Registro registro;

            TicketPermissionListener(TicketItemListener itemListener, Registro registro) {
                this.itemListener = itemListener;
                this.registro = registro;
            }

            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // Builds the ticket once the check finishes. The report's grant results are not
                // read, so this runs whether or not access was given.
                itemListener.fragment.showTicket(registro);
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Shows the storage rationale; its OK button resumes the request through
                // PermissionRationaleClickListener.
                new MaterialAlertDialogBuilder(Objects.requireNonNull(itemListener.fragment.getActivity()))
                        .setTitle(R.string.permision_almacenamiento_titulo)
                        .setIcon(R.drawable.img_mtc_circulo_logo)
                        .setMessage(R.string.permision_almacenamiento_razon)
                        .setPositiveButton(
                                itemListener.fragment.getResources().getString(R.string.dialog_ok),
                                new PermissionRationaleClickListener(this, token))
                        .show();
            }

            class PermissionRationaleClickListener implements DialogInterface.OnClickListener {
                private final TicketPermissionListener permissionListener;
                private final PermissionToken token;

                PermissionRationaleClickListener(TicketPermissionListener permissionListener, PermissionToken token) {
                    this.permissionListener = permissionListener;
                    this.token = token;
                }

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Resumes the pending request after the user has read the rationale.
                    token.continuePermissionRequest();
                }
            }
        }
    }
}
