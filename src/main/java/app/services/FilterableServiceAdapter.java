package app.services;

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
import mx.com.calvanex.mtcapp.data.model.startup.Servicio;

/**
 * Grid of bill-payment services (label and logo), filtered by label. allServices keeps the list
 * given to the constructor; services holds what the latest filter produced.
 */
public class FilterableServiceAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    private final List allServices;
    private List services;
    private ServiceFilter filter;

    public FilterableServiceAdapter(Context context, List services) {
        this.context = context;
        this.services = services;
        this.allServices = services;
    }

    @Override
    public int getCount() {
        return services.size();
    }

    @Override
    public Object getItem(int position) {
        return services.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((Servicio) services.get(position)).getId();
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new ServiceFilter();
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_compania, null);
        }
        TextView serviceName = convertView.findViewById(R.id.txtViewCompania);
        ImageView serviceLogo = convertView.findViewById(R.id.imgView_compania);

        Servicio service = (Servicio) services.get(position);

        serviceName.setText(service.getLabel());
        serviceName.setContentDescription(context.getString(R.string.cd_compania_name) + service.getLabel());

        Glide.with(context)
                .load("https://cdn.example/plataforma/logos/logos_servicios/" + service.getImagen())
                .into(serviceLogo);
        return convertView;
    }

    class ServiceFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // An empty query gives back the whole list; otherwise labels are matched as
            // substrings, ignoring case.
            if (constraint != null && constraint.length() > 0) {
                String query = constraint.toString().toUpperCase();
                List<Servicio> matches = new ArrayList<>();
                for (Object item : allServices) {
                    Servicio service = (Servicio) item;
                    if (service.getLabel() != null && service.getLabel().toUpperCase().contains(query)) {
                        matches.add(service);
                    }
                }
                filterResults.count = matches.size();
                filterResults.values = matches;
            } else {
                filterResults.count = allServices.size();
                filterResults.values = allServices;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            services = (List) results.values;
            notifyDataSetChanged();
        }
    }
}
