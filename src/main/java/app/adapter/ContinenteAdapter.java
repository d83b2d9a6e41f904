package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.startup.ContinenteTravel;

/**
 * Grid adapter for the travel eSIM continents: one adapter_compania cell per item with its label
 * and logo.
 */
public class ContinenteAdapter extends BaseAdapter {

    private final Context context;
    private final List items;
    private final String logoBaseUrl = "https://cdn.example/plataforma/logos/logos_travel/";

    public ContinenteAdapter(Context context, List items) {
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
        return ((ContinenteTravel) items.get(position)).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_compania, parent, false);
        }
        TextView textView = convertView.findViewById(R.id.txtViewCompania);
        ImageView imageView = convertView.findViewById(R.id.imgView_compania);
        ContinenteTravel item = (ContinenteTravel) items.get(position);

        textView.setText(item.getLabel());
        textView.setContentDescription(context.getString(R.string.cd_compania_name) + item.getLabel());
        textView.setMaxLines(2);

        // The image name is appended directly to the base URL.
        Glide.with(context).load(logoBaseUrl + item.getImagen()).into(imageView);

        return convertView;
    }
}
