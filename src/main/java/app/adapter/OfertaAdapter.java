package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.startup.ProveedorTravel;

/**
 * Grid adapter for the travel eSIM offers (providers) of a country: one adapter_compania cell per
 * ProveedorTravel with its label; offers have no logo.
 */
public class OfertaAdapter extends BaseAdapter {

    private final Context context;
    private final List items;

    public OfertaAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((ProveedorTravel) items.get(position)).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_compania, parent, false);
        }
        TextView textView = convertView.findViewById(R.id.txtViewCompania);
        ImageView imageView = convertView.findViewById(R.id.imgView_compania);
        ProveedorTravel item = (ProveedorTravel) items.get(position);

        textView.setText(item.getLabel());
        textView.setContentDescription(context.getString(R.string.cd_compania_name) + item.getLabel());
        textView.setMaxLines(2);

        // Offers carry no image of their own, so only the label is shown.
        imageView.setImageDrawable(null);

        return convertView;
    }
}
