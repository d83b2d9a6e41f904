package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import mx.com.calvanex.mtcapp.R;

/**
 * Dropdown showing one text per item. Starts empty; items are added through ArrayAdapter methods.
 * The row layout must contain simple_dropdown_text.
 */
public abstract class TextDropdownAdapter<T> extends ArrayAdapter<T> {

    private final int layoutResId;

    protected TextDropdownAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        this.layoutResId = layoutResId;
    }

    protected abstract String getText(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }
        TextView textView = v.findViewById(R.id.simple_dropdown_text);
        textView.setText(getText(item));
        return v;
    }
}
