package app.adapter;

import android.content.Context;

import mx.com.calvanex.mtcapp.data.model.startup.Tipo;

/**
 * Dropdown of the deposit payment types (Tipo), one row per label.
 */
public class FormaPagoAdapter extends TextDropdownAdapter<Tipo> {

    public FormaPagoAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    @Override
    protected String getText(Tipo item) {
        return item.getLabel();
    }
}
