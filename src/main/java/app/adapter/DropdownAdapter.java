package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import mx.com.calvanex.mtcapp.R;

/**
 * Dropdown that shows each item through toString (the cashier label for Cajero items).
 */
public class DropdownAdapter extends ArrayAdapter<Object> {

    private final int layoutResId;

    public DropdownAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }
        // The row layout must contain simple_dropdown_text.
        TextView textView = v.findViewById(R.id.simple_dropdown_text);
        textView.setText(String.valueOf(item));
        return v;
    }
}
