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

/**
 * Grid adapter for the travel eSIM catalogue: one adapter_compania cell per item with its label;
 * each subclass names the item's id and label and shows its logo.
 */
abstract class TravelGridAdapter extends BaseAdapter {

    protected final Context context;
    protected final List items;

    TravelGridAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    abstract String getLabel(int position);

    abstract void showLogo(int position, ImageView imageView);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_compania, parent, false);
        }
        TextView textView = convertView.findViewById(R.id.txtViewCompania);
        ImageView imageView = convertView.findViewById(R.id.imgView_compania);
        String label = getLabel(position);

        textView.setText(label);
        textView.setContentDescription(context.getString(R.string.cd_compania_name) + label);
        textView.setMaxLines(2);

        showLogo(position, imageView);

        return convertView;
    }
}
