/*
 * Supplies the rows for a list or grid of eSIM providers, each showing the provider label and a
 * logo loaded by Glide, and narrows the rows by a case-insensitive substring search on the label.
 * The constructor stores one list as both the full set and the visible set. The filter always
 * scans the full set, and publishResults replaces only the visible reference, which getCount,
 * getItem, getItemId and getView all read. A null or empty query restores every provider.
 */
package app.recharge.ui;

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
import mx.com.calvanex.mtcapp.data.model.startup.ProveedorEsim;

public class EsimProviderAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private List providers;
    /**
     * Full list that every search scans; it is never reassigned, so clearing the query can always
     * restore it.
     */
    private List allProviders;

    private String baseUrl = "https://cdn.example/plataforma/logos/logos_esim/";
    /**
     * Created on the first getFilter call and reused afterwards.
     */
    private EsimProviderFilter filter;

    public EsimProviderAdapter(Context context, List providers) {
        this.context = context;
        this.providers = providers;
        this.allProviders = providers;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new EsimProviderFilter();
        }
        return filter;
    }

    @Override
    public int getCount() {
        return providers.size();
    }

    @Override
    public Object getItem(int i) {
        return providers.get(i);
    }

    @Override
    public long getItemId(int i) {
        ProveedorEsim proveedorEsim;
        proveedorEsim = (ProveedorEsim) providers.get(i);
        // The id is a boxed number cut to an int before it widens to long, so only values that fit
        // in an int come through unchanged.
        return proveedorEsim.getId().intValue();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        TextView cmpName;
        ImageView imgView;
        LinearLayout layoutContainer;

        // A recycled row is reused; a layout is inflated only when none is offered.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.adapter_compania, null);
        }

        cmpName = (TextView) view.findViewById(R.id.txtViewCompania);
        imgView = (ImageView) view.findViewById(R.id.imgView_compania);
        layoutContainer = (LinearLayout) view.findViewById(R.id.compania_parent_layout);

        ProveedorEsim proveedorEsim = (ProveedorEsim) providers.get(i);
        cmpName.setText(proveedorEsim.getLabel());
        cmpName.setContentDescription(
                context.getString(R.string.cd_compania_name) + proveedorEsim.getLabel());
        cmpName.setMaxLines(2);

        // The 180 is overwritten below; the height is 150 dp in pixels, e.g. 300 px at density
        // 2.0.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 180);
        float scale = context.getResources().getDisplayMetrics().density;
        params.height = (int) (150 * scale);
        layoutContainer.setLayoutParams(params);

        // Unlike the recharge adapters, there is no country or operator folder: the URL is the
        // base followed directly by the image name, e.g. base + "logo.png".
        String packageImage = baseUrl+proveedorEsim.getImagen();

        Glide.with(this.context).load(packageImage).into(imgView);

        return view;
    }

    public class EsimProviderFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                // Both the query and each label are uppercased, so "sim" matches "eSIM Global".
                constraint = constraint.toString().toUpperCase();
                List locationsFilter = new ArrayList<>();
                for (int i = 0; i < allProviders.size(); i++) {
                    if (((ProveedorEsim) allProviders.get(i)).getLabel().toUpperCase().contains(constraint)) {
                        locationsFilter.add((ProveedorEsim) allProviders.get(i));
                    }
                }
                results.count = locationsFilter.size();
                results.values = locationsFilter;
            } else {
                // A null or empty query republishes the full list rather than an empty one.
                results.count = allProviders.size();
                results.values = allProviders;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the visible list changes; the notify call makes the view redraw with the new
            // count and rows.
            providers = (List) results.values;
            notifyDataSetChanged();
        }
    }
}
