/*
 * Drives a drill-down screen: a continents grid leads to a countries grid, then an offers grid,
 * then a form showing the chosen offer's cost. Each step has its own LinearLayout, and the click
 * handlers hide the current one and show the next. initViews builds a TravelPresenter, which loads
 * continents through StartUpLoader and calls back into showContinentes synchronously. As
 * LockState, isEnabled handles going back: it steps up one level and returns false, or returns
 * true on the first level. The context and activity fields are cleared in onDestroyView and
 * refilled in onViewCreated or onResume.
 */
package app.travel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.login.LoginDialogFragment;
import app.startup.store.LockState;
import app.ticket.NetworkChecker;

import app.adapter.ContinenteAdapter;
import app.adapter.OfertaAdapter;
import app.adapter.PaisAdapter;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.startup.Cajero;
import mx.com.calvanex.mtcapp.data.model.startup.ContinenteTravel;
import mx.com.calvanex.mtcapp.data.model.startup.PaisTravel;
import mx.com.calvanex.mtcapp.data.model.startup.ProveedorTravel;

public class TravelFragment extends Fragment implements TravelView, LockState, LoginDialogFragment.LoginListener {
    private GridView  continentesGrid, paisGrid, ofertaGrid;
    private LinearLayout continenteLayout, paisLayout, ofertaLayout, formLayout;
    private TextView titleView, costoView;
    private NetworkChecker dataStore;
    private ProgressDialog progressDialog;
    private Activity activity;
    private Context context;
    private TravelPresenter presenter;
    private NumberFormat currencyFormat;
    /**
     * Set only when an offer is tapped; it keeps the ProveedorTravel whose cost the form shows.
     */
    private ProveedorTravel selectedProveedor;
    @Override
    public void onLoginResult(String id, Cajero cajero) {

    }



    /**
     * Second step: the country list is hidden, the offer list is shown under the country's label
     * and filled from that country's providers.
     */
    private void onPaisClick(AdapterView parent, View view, int position, long id){

        paisLayout.setVisibility(View.GONE);
        ofertaLayout.setVisibility(View.VISIBLE);
        // The cast holds because loadPaises fills this grid through PaisAdapter from getPaises().
        PaisTravel selectedItem = (PaisTravel) parent.getItemAtPosition(position);
        titleView.setText(selectedItem.getLabel());
        loadOfertas(selectedItem);

    }
    private void onOfertaClick(AdapterView parent, View view, int position, long id){

        ProveedorTravel selectedItem = (ProveedorTravel) parent.getItemAtPosition(position);
        selectedProveedor = selectedItem;
        titleView.setText(selectedItem.getLabel());
        ofertaLayout.setVisibility(View.GONE);
        formLayout.setVisibility(View.VISIBLE);
        // currencyFormat uses the es-MX locale set in initViews, so a cost of 150 is shown as
        // "$150.00".
        costoView.setText(currencyFormat.format(selectedItem.getCosto()));
    }
    /**
     * First step: the continent layout gives way to the country layout, which is filled from the
     * tapped continent's countries.
     */
    private void onContinenteClick(AdapterView parent, View view, int position, long id){

        continenteLayout.setVisibility(View.GONE);
        paisLayout.setVisibility(View.VISIBLE);
        ContinenteTravel selectedItem = (ContinenteTravel) parent.getItemAtPosition(position);
        titleView.setText(selectedItem.getLabel());
        loadPaises(selectedItem);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context; // Contexto de la actividad
        // The host context is assumed to be an Activity; otherwise this cast throws
        // ClassCastException.
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(mx.com.calvanex.mtcapp.R.layout.fragment_travel, container, false);
    }

    @Override
    public Context getAppContext() {
        // Application context, which outlives the fragment. It needs activity, which is null
        // between onDestroyView and the next onViewCreated.
        return activity.getApplication().getApplicationContext();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is dropped with the view; initViews creates a new one on the next
        // onViewCreated.
        this.context = null;
        this.activity = null;
        this.presenter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refills the fields if onDestroyView cleared them and onViewCreated has not restored them
        // yet.
        if (context == null || activity == null) {
            this.context = requireContext(); // Contexto de la actividad
            this.activity = (Activity) requireContext();
        }
    }
    @Override
    public void showContinentes(List<ContinenteTravel> continentes) {
        try{
            ContinenteAdapter adapter;

            // Adapters get the application context from getAppContext, which relies on activity
            // being non-null.
            adapter = new ContinenteAdapter(getAppContext(), continentes);
            continentesGrid.setAdapter(adapter);
            continentesGrid.setOnItemClickListener(
                    (parent, view, position, id) -> {
                        onContinenteClick(parent, view, position, id);
                    }
            );
        }catch (Exception e){
            Toast.makeText(this.getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        continenteLayout = view.findViewById(R.id.travel_layout_selector_continente);
        paisLayout = view.findViewById(R.id.travel_layout_selector_pais);
        ofertaLayout = view.findViewById(R.id.travel_layout_selector_oferta);
        formLayout = view.findViewById(R.id.travel_layout_selector_form);
        continentesGrid = view.findViewById(R.id.travel_grid_continentes);
        paisGrid = view.findViewById(R.id.travel_grid_pais);
        ofertaGrid = view.findViewById(R.id.travel_grid_oferta);
        titleView = view.findViewById(R.id.travel_titulo);
        costoView = view.findViewById(R.id.travel_txtView_costo);
        // onAttach is not called again when only the view is recreated, so the fields may still be
        // null here.
        if (context == null || activity == null) {
            this.context = requireContext(); // Contexto de la actividad
            this.activity = (Activity) requireContext();
        }
        // Must follow the findViewById calls, because loadContinentes reaches showContinentes
        // synchronously and that uses continentesGrid.
        initViews();
    }

    public void loadPaises(ContinenteTravel selectedItem){
        try{
            PaisAdapter adapter;
            adapter = new PaisAdapter(getAppContext(), selectedItem.getPaises());
            paisGrid.setAdapter(adapter);
            paisGrid.setOnItemClickListener(
                    (parent, view, position, id) -> {
                        onPaisClick(parent, view, position, id);
                    });
        }catch (Exception e){
            Toast.makeText(this.getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }

    }

    public void loadOfertas(PaisTravel selectedItem){
        try{
            OfertaAdapter adapter;
            // Each country's offers come from getProveedor(), so the offer grid lists
            // ProveedorTravel items.
            adapter = new OfertaAdapter(getAppContext(), selectedItem.getProveedor());
            ofertaGrid.setAdapter(adapter);
            ofertaGrid.setOnItemClickListener(
                    (parent, view, position, id) -> {
                        onOfertaClick(parent, view, position, id);
                    });
        }catch (Exception e){
            Toast.makeText(this.getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }

    }
    public void initViews(){
        try{
            // Used by onOfertaClick; it formats amounts as Mexican pesos.
            currencyFormat = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));
            dataStore = new NetworkChecker(context);
            progressDialog = new ProgressDialog(context);
            // The presenter's constructor builds StartUpLoader, which asks for the application
            // context at once, so activity must already be set.
            presenter = new TravelPresenter(this);
            presenter.loadContinentes();
        }catch (Exception e){
            Toast.makeText(this.getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();

        }
    }
    /**
     * Returns false when it handled the back step itself, and true only when no inner layout is
     * visible. For example, with offers visible it shows countries again and returns false. With
     * countries visible it shows continents and returns false.
     */
    @Override
    public boolean isEnabled() {

        // Offers are checked before countries and the form, so the first match decides which level
        // is restored.
        if(ofertaLayout.getVisibility() == View.VISIBLE) {
            formLayout.setVisibility(View.GONE);
            ofertaLayout.setVisibility(View.GONE);
            paisLayout.setVisibility(View.VISIBLE);
            continenteLayout.setVisibility(View.GONE);
            titleView.setText("Selecciona país");
            return false;
        }else if(paisLayout.getVisibility() == View.VISIBLE){
            ofertaLayout.setVisibility(View.GONE);
            paisLayout.setVisibility(View.GONE);
            formLayout.setVisibility(View.GONE);
            continenteLayout.setVisibility(View.VISIBLE);
            titleView.setText("Travel eSIM");
            return false;
        }else if(formLayout .getVisibility() == View.VISIBLE){
            formLayout.setVisibility(View.GONE);
            ofertaLayout.setVisibility(View.VISIBLE);
            paisLayout.setVisibility(View.GONE);
            continenteLayout.setVisibility(View.GONE);
            titleView.setText("Travel eSIM");
            return false;
        }
        return true;
    }
}
