package app.ui.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.tiendavirtual.Estado;

/**
 * Drop-down of states showing each state's name. Starts empty; items are added through ArrayAdapter
 * methods. The row layout must contain simple_dropdown_text.
 */
public class EstadoAdapter extends ArrayAdapter<Estado> {

    private final int layoutResId;

    public EstadoAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }
        TextView textView = v.findViewById(R.id.simple_dropdown_text);
        textView.setText(getItem(position).getNombre());
        return v;
    }
}
