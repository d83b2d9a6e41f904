package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.liberaciones.Liberaciones;

/**
 * One row per deposit release: date, bank account and amount. A tap on a row opens its details
 * (DepositosFragment).
 */
public class LiberacionAdapter extends ArrayAdapter<Liberaciones> {

    private final int layoutResId;
    private final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));

    public LiberacionAdapter(Context context, int layoutResId, List<Liberaciones> items) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Liberaciones item = getItem(position);
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }
        String monto = item.getMonto();
        try {
            monto = currencyFormat.format(Double.parseDouble(item.getMonto()));
        } catch (Exception ignored) {
            // A missing or non-numeric amount is shown as received.
        }
        TextView textView = v.findViewById(R.id.simple_dropdown_text);
        textView.setText(item.getFecha() + "  " + item.getBancoCuenta() + "  " + monto);
        return v;
    }
}
