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
 * Dropdown of the deposit accounts (Cuenta), one row per account label.
 */
public class BancoAdapter extends ArrayAdapter<Cuenta> {

    private final int layoutResId;

    public BancoAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cuenta item = getItem(position);
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }
        // The row layout must contain simple_dropdown_text.
        TextView textView = v.findViewById(R.id.simple_dropdown_text);
        textView.setText(item.getLabel());
        return v;
    }
}
