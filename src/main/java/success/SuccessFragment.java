package success;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.balance2.HomeFragment;
import app.ticket.ResultType;
import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.extradata.TransactionData;

/**
 * Result screen of a completed operation. The arguments carry a "TransactionData" parcelable; when
 * its ticket flag is set the receipt lines are shown under the message.
 */
public class SuccessFragment extends Fragment {

    private TransactionData transactionData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            transactionData = bundle.getParcelable("TransactionData");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exito, container, false);

        TextView titleView = view.findViewById(R.id.exito_tipo_operacion);
        TextView messageView = view.findViewById(R.id.exito_mensaje);
        TextView folioView = view.findViewById(R.id.exito_folio);
        TextView ticketView = view.findViewById(R.id.exito_ticket);
        Button homeButton = view.findViewById(R.id.exito_btn_inicio);

        if (transactionData != null) {
            String title = transactionData.getTipoOperacion() != null
                    ? transactionData.getTipoOperacion() : transactionData.getProducto();
            titleView.setText(title != null ? title : "");
            messageView.setText(transactionData.getMensaje() != null ? transactionData.getMensaje() : "");
            if (transactionData.getNoTransaccion() != null && !transactionData.getNoTransaccion().isEmpty()) {
                folioView.setText("Folio: " + transactionData.getNoTransaccion());
            } else {
                folioView.setVisibility(View.GONE);
            }
            if (transactionData.getTicket()) {
                ticketView.setText(buildTicket(transactionData));
            } else {
                ticketView.setVisibility(View.GONE);
            }
        } else {
            folioView.setVisibility(View.GONE);
            ticketView.setVisibility(View.GONE);
        }

        homeButton.setOnClickListener(v -> goHome());
        return view;
    }

    /** Receipt text: one "label: value" line for every field the operation filled in. */
    private String buildTicket(TransactionData data) {
        StringBuilder ticket = new StringBuilder();
        appendLine(ticket, null, data.getTienda());
        appendLine(ticket, null, data.getDireccion());
        appendLine(ticket, null, data.getRfc());
        appendLine(ticket, "Fecha", data.getFecha());
        appendLine(ticket, "Hora", data.getHora());
        appendLine(ticket, "Cajero", data.getCajero());
        appendLine(ticket, "Producto", data.getProducto());
        appendLine(ticket, "SKU", data.getSku());
        appendLine(ticket, "Referencia", data.getReferencia());
        appendLine(ticket, "Transacción", data.getNoTransaccion());
        appendLine(ticket, "Autorización", data.getNoAutorizacion());
        appendLine(ticket, "PIN", data.getPin());
        appendLine(ticket, "Importe", data.getImporte());
        appendLine(ticket, "Comisión", data.getComision());
        appendLine(ticket, "Total", data.getMonto());
        if (data.getDobleReferencia()) {
            appendLine(ticket, "Producto", data.getProducto2());
            appendLine(ticket, "SKU", data.getSku2());
            appendLine(ticket, "Referencia", data.getReferencia2());
            appendLine(ticket, "Folio", data.getFolio2());
            appendLine(ticket, "Autorización", data.getAutorizacion2());
            appendLine(ticket, "PIN", data.getPin2());
            appendLine(ticket, "Costo", data.getCosto2());
        }
        appendLine(ticket, null, data.getDescripcion());
        return ticket.toString();
    }

    private static void appendLine(StringBuilder ticket, String label, String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        if (ticket.length() > 0) {
            ticket.append('\n');
        }
        if (label != null) {
            ticket.append(label).append(": ");
        }
        ticket.append(value);
    }

    /** Clears the back stack and shows Home under its INICIO tag, as MainActivity does. */
    private void goHome() {
        FragmentManager manager = getParentFragmentManager();
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction()
                .replace(R.id.fragment_container, new HomeFragment(), ResultType.INICIO.name())
                .addToBackStack(null)
                .commit();
    }
}
