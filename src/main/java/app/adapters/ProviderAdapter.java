/*
 * Adapts a list of Proveedor objects to list or grid cells. Each cell shows the provider's label,
 * with a spoken description, and a logo that Glide loads from a remote folder by the item's image
 * file name. getView rewrites every field it binds, so reused views show the current item.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.startup.Proveedor;

public class ProviderAdapter extends BaseAdapter {

    private final Context context;
    private final List providers;

    public ProviderAdapter(Context context, List providers) {
        this.context = context;
        this.providers = providers;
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
        // The id is the provider's string id parsed as a long, so a non-numeric id throws
        // NumberFormatException.
        return Long.parseLong(((Proveedor) providers.get(i)).getId());
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        // A new cell is inflated only when there is no recycled view to reuse.
        if(view == null){
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.adapter_compania, null);
        }

        TextView textView = view.findViewById(R.id.txtViewCompania);
        ImageView imageView = view.findViewById(R.id.imgView_compania);
        LinearLayout textLayout = (LinearLayout) view.findViewById(R.id.compania_parent_layout);

        Proveedor company = (Proveedor) providers.get(i);
        textView.setText(company.getLabel());
        // The spoken text is the resource prefix joined directly to the label, with no separator
        // added.
        textView.setContentDescription(context.getString(R.string.cd_compania_name) + company.getLabel());
        textView.setMaxLines(2);

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 180);
        // This replaces the 180 passed above with 150 density-independent pixels, e.g. 300 px at
        // density 2.0.
        params.height = (int) (150 * context.getResources().getDisplayMetrics().density);
        textLayout.setLayoutParams(params);

        Glide.with(context).load("https://cdn.example/plataforma/logos/logos_recargas/" + company.getImagen())
                .into(imageView);
        return view;
    }
}
