package app.ui.store;

import android.content.Context;

import app.adapter.TextDropdownAdapter;

import mx.com.calvanex.mtcapp.data.model.tiendavirtual.Estado;

/**
 * Drop-down of states showing each state's name. Starts empty; items are added through ArrayAdapter
 * methods. The row layout must contain simple_dropdown_text.
 */
public class EstadoAdapter extends TextDropdownAdapter<Estado> {

    public EstadoAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    @Override
    protected String getText(Estado item) {
        return item.getNombre();
    }
}
