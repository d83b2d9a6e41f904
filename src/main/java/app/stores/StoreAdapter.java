/*
 * Shows Tienda entries in a list, each with its name on alternating background colors and a check
 * icon when selected, and filters them by name. stores is the list on screen, while originalStores
 * keeps the full list given to the constructor. Every filter pass searches originalStores, so
 * narrowing and then widening the search never loses entries, and publishResults only replaces
 * stores before redrawing.
 */
package app.stores;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.login.Tienda;

public class StoreAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private List stores;
    /**
     * It starts as the same list reference as stores; filtering only ever reassigns stores, so
     * this one keeps every entry.
     */
    private List originalStores;
    private StoreFilter filter;

    public StoreAdapter(Context context, List stores) {
        this.context = context;
        this.stores = stores;
        this.originalStores = stores;
    }

    @Override
    public int getCount() {
        return stores.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new StoreFilter();
        }

        return filter;
    }

    @Override
    public Object getItem(int position) {
        return stores.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first equal element, so for distinct stores the id equals the
        // position.
        return stores.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated only when no recycled view is passed in, so the name, color
            // and icon are set again on every call.
            v = inflater.inflate(R.layout.adapter_establecimientos, null);
        }
        TextView establecimientoNombre = v.findViewById(R.id.adapter_establecimiento_nombre);
        ImageView iconCheck = v.findViewById(R.id.checked_establecimiento);

        establecimientoNombre.setText(((Tienda)stores.get(position)).getNombre());

        // Odd positions are white and even ones light gray; for example, row 0 is gray and row 1
        // is white.
        v.setBackgroundColor(position % 2 == 1 ? Color.WHITE : Color.rgb(220, 225, 227));

        iconCheck.setVisibility(((Tienda)stores.get(position)).getSelected() ?  View.VISIBLE : View.INVISIBLE);

        return v;
    }

    public class StoreFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();

            if (constraint != null && constraint.length() > 0) {

                // Both sides are upper-cased, so the match is a case-insensitive substring test;
                // for example, "sur" matches "Plaza Sur".
                String pattern = constraint.toString().toUpperCase();

                List listaTemp = new ArrayList();

                for (int i = 0; i < originalStores.size(); i++)
                    if (((Tienda)originalStores.get(i)).getNombre().toUpperCase().contains(pattern))
                        listaTemp.add((Tienda)originalStores.get(i));

                result.count = listaTemp.size();
                result.values = listaTemp;
            } else {
                // A null or empty constraint restores the full original list.
                result.count = originalStores.size();
                result.values = originalStores;

            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swapping the visible list and then notifying makes the view redraw with the filtered
            // entries.
            stores = (List) results.values;
            notifyDataSetChanged();
        }
    }

}
