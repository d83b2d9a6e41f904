package app.adapter;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.startup.ProveedorTravel;

/**
 * Grid adapter for the travel eSIM offers (providers) of a country: one adapter_compania cell per
 * ProveedorTravel with its label; offers have no logo.
 */
public class OfertaAdapter extends TravelGridAdapter {

    public OfertaAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    public long getItemId(int position) {
        return ((ProveedorTravel) items.get(position)).getId();
    }

    @Override
    String getLabel(int position) {
        return ((ProveedorTravel) items.get(position)).getLabel();
    }

    @Override
    void showLogo(int position, ImageView imageView) {
        // Offers carry no image of their own, so only the label is shown.
        imageView.setImageDrawable(null);
    }
}
