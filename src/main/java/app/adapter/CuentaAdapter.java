package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.startup.Cuenta;

/**
 * Rows of the bank accounts a deposit can be made to: account label and its CLABE.
 */
public class CuentaAdapter extends ArrayAdapter<Cuenta> {

    private final int layoutResId;

    public CuentaAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cuenta cuenta = getItem(position);
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }
        TextView label = v.findViewById(R.id.adapter_cuenta_bancaria_label);
        TextView clabe = v.findViewById(R.id.adapter_cuenta_bancaria_clabe);
        label.setText(cuenta.getLabel());
        clabe.setText(cuenta.getClabe());
        return v;
    }
}
