package app.ui.store;

import android.content.Context;

import app.adapter.TextDropdownAdapter;

import mx.com.calvanex.mtcapp.data.model.tiendavirtual.Ciudad;

/**
 * Drop-down of cities showing each city's name. Starts empty; items are added through ArrayAdapter
 * methods. The row layout must contain simple_dropdown_text.
 */
public class CiudadAdapter extends TextDropdownAdapter<Ciudad> {

    public CiudadAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    @Override
    protected String getText(Ciudad item) {
        return item.getNombreCiudad();
    }
}
