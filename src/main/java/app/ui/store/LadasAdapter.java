package app.ui.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.startup.LadasMovi;

/**
 * Drop-down of LADAs (long-distance area codes). Starts empty; the shown items are added through
 * ArrayAdapter methods, while typed text filters the whole list given here by the start of the
 * LADA. The row layout must contain simple_dropdown_text.
 */
public class LadasAdapter extends ArrayAdapter<LadasMovi> {

    private final int layoutResId;
    private final List<LadasMovi> ladas;
    private final Filter ladaFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            List<LadasMovi> coincidencias = new ArrayList<>();
            for (LadasMovi lada : ladas) {
                if (prefix == null || prefix.length() == 0
                        || (lada.getLada() != null && lada.getLada().startsWith(prefix.toString().trim()))) {
                    coincidencias.add(lada);
                }
            }
            FilterResults results = new FilterResults();
            results.values = coincidencias;
            results.count = coincidencias.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence prefix, FilterResults results) {
            setNotifyOnChange(false);
            clear();
            addAll((List<LadasMovi>) results.values);
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((LadasMovi) resultValue).getLada();
        }
    };

    public LadasAdapter(Context context, int layoutResId, List ladas) {
        super(context, layoutResId);
        this.layoutResId = layoutResId;
        this.ladas = new ArrayList<LadasMovi>(ladas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }
        TextView textView = v.findViewById(R.id.simple_dropdown_text);
        textView.setText(getItem(position).getLada());
        return v;
    }

    @Override
    public Filter getFilter() {
        return ladaFilter;
    }
}
