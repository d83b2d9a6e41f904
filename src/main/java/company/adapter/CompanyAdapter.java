/*
 * Lists Pin entries as rows with a name and a logo loaded by Glide, and filters them by name text.
 * Two lists are kept: allPins, the list given at construction, and pins, the list currently shown.
 * Count, item and id all read pins. The filter builds a new matching list from allPins and swaps
 * it into pins, so the display follows the latest filter result.
 */
package company.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.startup.Pin;

public class CompanyAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    /**
     * Never replaced, so every filter pass starts from the full set. It is the same object as pins
     * until the first filter result arrives.
     */
    private final List allPins;
    private List pins;
    /**
     * Created on first request and then reused, so getFilter always returns the same instance.
     */
    private CompanyFilter filter;

    public CompanyAdapter(Context context, List pins){
        this.context = context;
        this.pins = pins;
        this.allPins = pins;
    }

    @Override
    public int getCount() {
        return pins.size();
    }

    @Override
    public Filter getFilter() {
        if(filter == null)
            filter = new CompanyFilter();
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return pins.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the pin's id string parsed as a long. A non-numeric id throws
        // NumberFormatException.
        return Long.parseLong(((Pin)pins.get(position)).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
            convertView  = inflater.inflate (R.layout.adapter_compania, null);
        }
        TextView companyName = (TextView) convertView.findViewById(R.id.txtViewCompania);
        ImageView imgCompany = (ImageView) convertView.findViewById(R.id.imgView_compania);

        Pin tmpPin = (Pin)pins.get(position);

        companyName.setText(tmpPin.getLabel());
        // The content description is a localized prefix followed by the label, so screen readers
        // announce the company name.
        companyName.setContentDescription(context.getString(R.string.cd_compania_name)+tmpPin.getLabel());

        // The logo URL is a fixed base path plus the pin's image name. Glide loads it
        // asynchronously into the reused ImageView.
        String imageUrl = "https://cdn.example/plataforma/logos/logos_pines/" + tmpPin.getImagen();
        Glide
               .with(context)
               .load(imageUrl).into(imgCompany);
        return convertView;
    }

    class CompanyFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // Matching is a case-insensitive substring search, done by upper-casing both the label
            // and the constraint. For example, "ab" matches a label "Cable". A null or empty
            // constraint restores the full list.
            if(constraint != null && constraint.length() > 0){
                constraint = constraint.toString().toUpperCase();
                ArrayList filters = new ArrayList();
                for (int i = 0; i < allPins.size(); i++) {
                    if(((Pin)allPins.get(i)).getLabel().toUpperCase().contains(constraint)) {
                        filters.add((Pin)allPins.get(i));
                    }
                }
                filterResults.count = filters.size();
                filterResults.values = filters;
            }
            else
            {
                filterResults.count = allPins.size();
                filterResults.values = allPins;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter delivers results on the main thread, so swapping the list and refreshing
            // happen where the views are drawn.
            pins = (List) results.values;
            notifyDataSetChanged();
        }
    }
}
