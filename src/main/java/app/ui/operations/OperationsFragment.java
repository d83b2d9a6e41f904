package app.ui.operations;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import mx.com.calvanex.mtcapp.R;

/**
 * Banking operations menu: card charge (TPV), balance withdrawal and QR payments. A tapped entry's
 * view id goes to the host activity's OperationSelectedListener, which opens the screen.
 */
public class OperationsFragment extends Fragment {

    private OperationSelectedListener listener;
    private boolean showDisposicion;
    private boolean showPagoQr;

    public OperationsFragment() {
    }

    /**
     * @param showDisposicion whether the balance withdrawal entry is offered
     * @param showPagoQr      whether the QR payment entry is offered
     */
    public OperationsFragment(boolean showDisposicion, boolean showPagoQr) {
        Bundle args = new Bundle();
        args.putBoolean("disposicion", showDisposicion);
        args.putBoolean("pagoqr", showPagoQr);
        setArguments(args);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OperationSelectedListener) {
            listener = (OperationSelectedListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showDisposicion = getArguments().getBoolean("disposicion", false);
            showPagoQr = getArguments().getBoolean("pagoqr", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_operaciones_bancarias, container, false);
        View cobro = view.findViewById(R.id.operaciones_container_cobro);
        View disposicion = view.findViewById(R.id.operaciones_container_disposicion);
        View pagoQr = view.findViewById(R.id.operaciones_container_pagoqr);

        cobro.setOnClickListener(this::onOperationClick);
        disposicion.setOnClickListener(this::onOperationClick);
        pagoQr.setOnClickListener(this::onOperationClick);

        disposicion.setVisibility(showDisposicion ? View.VISIBLE : View.GONE);
        pagoQr.setVisibility(showPagoQr ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void onOperationClick(View view) {
        if (listener != null) {
            listener.onItemClick(view.getId());
        }
    }

    /** Receives the id of the tapped operation entry. */
    public interface OperationSelectedListener {
        void onItemClick(int itemId);
    }
}
