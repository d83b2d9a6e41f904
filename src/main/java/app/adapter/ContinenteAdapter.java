package app.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.startup.ContinenteTravel;

/**
 * Grid adapter for the travel eSIM continents: one adapter_compania cell per item with its label
 * and logo.
 */
public class ContinenteAdapter extends TravelGridAdapter {

    private final String logoBaseUrl = "https://cdn.example/plataforma/logos/logos_travel/";

    public ContinenteAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    public long getItemId(int position) {
        return ((ContinenteTravel) items.get(position)).getId();
    }

    @Override
    String getLabel(int position) {
        return ((ContinenteTravel) items.get(position)).getLabel();
    }

    @Override
    void showLogo(int position, ImageView imageView) {
        // The image name is appended directly to the base URL.
        Glide.with(context).load(logoBaseUrl + ((ContinenteTravel) items.get(position)).getImagen()).into(imageView);
    }
}
