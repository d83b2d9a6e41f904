/*
 * Shows a bottom sheet menu and passes the id of the tapped button to the host activity through
 * OnToolbarItemClickListener. newInstance packs three values into the argument Bundle.
 * onCreateView turns them into display flags before inflating the layout. onViewCreated then
 * points every button at this fragment and hides entries according to those flags. The listener
 * reference is kept from onAttach to onDetach, and each tap closes the sheet after it is
 * forwarded.
 */
package mx.com.calvanex.mtcapp.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import mx.com.calvanex.mtcapp.R;

/**
 * Bottom Sheet al seleccionar el item Sub-Menú
 */
public class BottomNavigationSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Host activity, captured in onAttach. It stays null when the host does not implement the
     * interface.
     */
    private OnToolbarItemClickListener mListener;
    /**
     * Filled in onCreateView from the arguments and read in onViewCreated, which runs after it, so
     * the flags are set before the buttons are configured.
     */
    private Boolean mostrar_traspasos, mostrar_tpv, mostrar_credi;

    /**
     * Stores the raw group number, not a flag. For example, grupo 40 makes onCreateView set
     * mostrar_credi to true, and any other value sets it to false.
     */
    public static BottomNavigationSheet newInstance(final boolean traspaso, final boolean mostrar_tpv_smartpos, final int grupo) {
        final BottomNavigationSheet frag = new BottomNavigationSheet();
        final Bundle b = new Bundle();
        b.putBoolean("traspaso", traspaso);
        b.putBoolean("tpv", mostrar_tpv_smartpos);
        b.putInt("grupo", grupo);
        frag.setArguments(b);

        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements the interface becomes the listener. Otherwise a short toast
        // is shown and mListener keeps its null value.
        if (context instanceof OnToolbarItemClickListener) {
            mListener = (OnToolbarItemClickListener) context;
        } else {
            Toast.makeText(getContext(), "Error en submenu", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // A key missing from the Bundle falls back to false or 0. A Bundle with no "grupo" gives
        // 0, so the credit entry is hidden.
        if ( getArguments() != null ) {
            mostrar_traspasos = getArguments().getBoolean("traspaso", false);
            mostrar_tpv = getArguments().getBoolean("tpv", false);
            // El pago de crédito solo se muestra al grupo 40
            mostrar_credi = getArguments().getInt("grupo", 0) == 40;
        }
        return inflater.inflate(R.layout.bottom_sheet_navigation, container, false);
    }

    /**
     * O destruye las referencias
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference means the detached fragment no longer holds on to the activity.
        mListener = null;
    }

    /**
     * Secuencia despues de cargar la vista
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // All twelve buttons share this fragment's onClick, which tells them apart only by
            // view id.
            view.findViewById(R.id.bottom_toolbar_pagar_credito).setOnClickListener(this);
            view.findViewById(R.id.bottom_toolbar_portal_web).setOnClickListener(this);
            view.findViewById(R.id.bottom_toolbar_portal_clientes).setOnClickListener(this);
            view.findViewById(R.id.bottom_toolbar_tienda_virtual).setOnClickListener(this);
            view.findViewById(R.id.bottom_toolbar_tpv).setOnClickListener(this);
            view.findViewById(R.id.bottom_toolbar_sct).setOnClickListener(this);
            view.findViewById(R.id.bottom_toolbar_dispsaldo).setOnClickListener(this);
            view.findViewById(R.id.bottom_toolbar_operaciones).setOnClickListener(this);
            view.findViewById(R.id.bottom_toolbar_cuenta).setOnClickListener(this);
            view.findViewById(R.id.bottom_toolbar_traspaso).setOnClickListener(this);
            view.findViewById(R.id.bottom_toolbar_paynet).setOnClickListener(this);
            view.findViewById(R.id.bottom_toolbar_passw).setOnClickListener(this);

            // The sct and tpv entries are hidden whatever the flags say. When mostrar_tpv is
            // false, the operaciones entry is hidden as well.
            view.findViewById(R.id.bottom_toolbar_sct).setVisibility(View.GONE);
            view.findViewById(R.id.bottom_toolbar_tpv).setVisibility(View.GONE);
            if ( !mostrar_traspasos ) {
                view.findViewById(R.id.bottom_toolbar_traspaso).setVisibility(View.GONE);
            }
            if ( !mostrar_tpv ) {
                view.findViewById(R.id.bottom_toolbar_tpv).setVisibility(View.GONE);

                view.findViewById(R.id.bottom_toolbar_operaciones).setVisibility(View.GONE);
            }

            // Visibility is set in both branches, so the result does not depend on the layout's
            // default for this button.
            if ( mostrar_credi ) {
                view.findViewById(R.id.bottom_toolbar_pagar_credito).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.bottom_toolbar_pagar_credito).setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
            // Any failure while looking up or wiring views shows a toast, and the sheet stays open
            // with whatever was set before the failure.
            Toast.makeText(getContext(), "Error en submenu", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Elegir las opciones del sub menú
     *
     * @param v elemento
     */
    @Override
    public void onClick(View v) {
        // The cast expects every registered view to be a Button. The value handed to the host is
        // the view id.
        final Button selectedOption = (Button) v;
        mListener.onItemClick(selectedOption.getId());
        // Dismissing after forwarding closes the sheet on every choice.
        dismiss();
    }

    /**
     * Revisar los menu seleccionados
     */
    public interface OnToolbarItemClickListener {
        /**
         * Detecta las opciones del menu
         *
         * @param position id del botón elegido
         */
        void onItemClick(final int position);
    }
}
