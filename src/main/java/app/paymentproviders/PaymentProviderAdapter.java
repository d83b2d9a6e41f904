/*
 * Shows cash payment providers as rows with a label and a logo loaded by Glide, and filters them
 * by label. Two lists are kept: allProviders is the full list given to the constructor, and
 * providers is the list currently displayed. Every count, item and view lookup reads providers.
 * ProviderFilter reads only allProviders and, when it publishes, replaces providers with its
 * result and calls notifyDataSetChanged.
 */
package app.paymentproviders;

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
import mx.com.calvanex.mtcapp.data.model.startup.ProveedorPagosEfectivo;

public class PaymentProviderAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private ProviderFilter filter;
    private List providers;
    private List allProviders;
    /**
     * Each row's logo is loaded from this base address followed by the provider's getImagen value.
     */
    private String logoBaseUrl = "https://logos-cdn.example/plataforma/logos/logos_pagos/";

    public PaymentProviderAdapter(Context context, List list) {
        this.context = context;
        this.providers = list;
        // Both fields start as the same list reference. Filtering assigns a new list to providers
        // and never modifies allProviders.
        this.allProviders = list;
    }

    @Override
    public int getCount() {
        return providers.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ProviderFilter();
        }
        return filter;
    }

    @Override
    public Object getItem(int i) {
        return providers.get(i);
    }

    /**
     * The row id is the provider's own id rather than its position, so it changes when filtering
     * changes which provider sits at a position.
     */
    @Override
    public long getItemId(int i) {
        return ((ProveedorPagosEfectivo) providers.get(i)).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row view is reused as it is, and a layout is inflated only when none is
        // supplied.
        if (view == null) {
            view = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.adapter_compania, null);
        }
        TextView textView = view.findViewById(R.id.txtViewCompania);
        ImageView imageView = view.findViewById(R.id.imgView_compania);
        LinearLayout linearLayout = view.findViewById(R.id.compania_parent_layout);
        ProveedorPagosEfectivo proveedor = (ProveedorPagosEfectivo) providers.get(i);
        textView.setText(proveedor.getLabel());
        textView.setContentDescription(context.getString(R.string.cd_compania_name) + proveedor.getLabel());
        textView.setMaxLines(2);
        // Width -1 is MATCH_PARENT. The height of 180 is replaced on the next line by 150 dp
        // converted to pixels; for example, at a density of 2.0 that gives 300 px.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(-1, 180);
        layoutParams.height = (int) (context.getResources().getDisplayMetrics().density * 150.0f);
        linearLayout.setLayoutParams(layoutParams);
        Glide.with(context).load(logoBaseUrl + proveedor.getImagen()).into(imageView);
        return view;
    }

    public class ProviderFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            // A null or empty query publishes the full list, which undoes any earlier filtering.
            if (charSequence == null || charSequence.length() <= 0) {
                filterResults.count = allProviders.size();
                filterResults.values = allProviders;
            } else {
                // Matching is a case-insensitive substring test on the label, done in the default
                // locale. For example, the query "ma" keeps a label "Farmacia", because "FARMACIA"
                // contains "MA".
                String upperCase = charSequence.toString().toUpperCase();
                ArrayList arrayList = new ArrayList();
                for (int i = 0; i < allProviders.size(); i++) {
                    if (((ProveedorPagosEfectivo) allProviders.get(i)).getLabel().toUpperCase().contains(upperCase)) {
                        arrayList.add((ProveedorPagosEfectivo) allProviders.get(i));
                    }
                }
                filterResults.count = arrayList.size();
                filterResults.values = arrayList;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Filter calls publishResults on the UI thread, so replacing the displayed list and
            // notifying here is done in step with the list view.
            providers = (List) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
