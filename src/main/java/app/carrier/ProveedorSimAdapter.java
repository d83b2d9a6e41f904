/*
 * Shows SIM providers as rows with a label and a logo that Glide loads by URL, and filters them by
 * label text. The constructor stores one list object in both providers, which getCount, getItem,
 * getItemId and getView read, and allProviders, which the filter reads. ProveedorSimFilter matches
 * the query case-insensitively as a substring of each label. Its publishResults then swaps the
 * matching list into providers and refreshes the view. A null or empty query puts the full list
 * back.
 */
package app.carrier;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.startup.ProveedorSim;

public class ProveedorSimAdapter extends BaseAdapter implements Filterable {

    private Context context;
    /**
     * Rows currently shown; publishResults replaces it, so a position always refers to the latest
     * filter result.
     */
    private List<ProveedorSim> providers;
    /**
     * Full list that every filter pass scans; the filter reads it but never changes it.
     */
    private List<ProveedorSim> allProviders;
    /**
     * Prefix for logo URLs: getView appends each provider's image name to it before handing the
     * string to Glide.
     */
    private String logoBaseUrl = "https://logos-cdn.example/plataforma/logos/logos_sim/";
    private ProveedorSimFilter filter;

    public ProveedorSimAdapter(Context context, List<ProveedorSim> providers) {
        this.context = context;
        this.providers = providers;
        this.allProviders = providers;
    }

    @Override
    public int getCount() {
        return providers.size();
    }

    @Override
    public Filter getFilter() {
         // Created on first request and returned again on later calls, so every caller shares one
         // filter.
         if(filter==null){
            filter = new ProveedorSimFilter();
        }
        return filter;
    }

    @Override
    public Object getItem(int i) {
        return providers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return providers.get(i).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A recycled row is reused as is, and every field below is overwritten, so no earlier
        // provider's data stays visible.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_compania, null);
        } else {
            view = convertView;
        }

        final TextView txtViewCompania = view.findViewById(R.id.txtViewCompania);
        ImageView imgViewCompania = view.findViewById(R.id.imgView_compania);
        LinearLayout layout = view.findViewById(R.id.compania_parent_layout);
        ProveedorSim proveedor = providers.get(position);

        txtViewCompania.setText(proveedor.getLabel());
        // Spoken text is the resource string with the provider label appended directly after it.
        txtViewCompania.setContentDescription(context.getString(R.string.cd_compania_name)
                + proveedor.getLabel());
        txtViewCompania.setMaxLines(2);

        // The 180 given here is replaced two lines below by 150 density-independent pixels, e.g.
        // density 2.0 gives a 300 px row.
        AbsListView.LayoutParams lp = new
                AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    180);

        float scaleFactor =  context.getResources().getDisplayMetrics().density;
        lp.height = (int)(150 * scaleFactor);
        layout.setLayoutParams(lp);
        // Logo URL is the base prefix plus the provider's image name, loaded asynchronously into
        // the row's image view.
        Glide.with(context).load(logoBaseUrl + proveedor.getImagen()).into(imgViewCompania);

        return view;
    }

    public class  ProveedorSimFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            // A non-empty query builds a new list; otherwise the full list is returned unchanged
            // as the result.
            if(charSequence != null && charSequence.length() > 0 ){
                List<ProveedorSim> findElements = new ArrayList<>();
                for (int i = 0; i < allProviders.size(); i++) {

                    // Both sides are upper-cased, so a query of "mo" matches a label such as
                    // "Movil" at any position.
                    if(allProviders.get(i).getLabel().toUpperCase().contains(charSequence.toString().toUpperCase())){
                        findElements.add(allProviders.get(i));
                    }
                }
                results.count = findElements.size();
                results.values = findElements;
            }else{
                results.count = allProviders.size();
                results.values = allProviders;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // The cast holds because performFiltering always stores a List<ProveedorSim> in
            // values; later positions index into this list.
            providers = (List<ProveedorSim>)filterResults.values;
            notifyDataSetChanged();
        }
    }


}
