package app.adapter;

import android.content.Context;

import mx.com.calvanex.mtcapp.data.model.startup.Cuenta;

/**
 * Dropdown of the deposit accounts (Cuenta), one row per account label.
 */
public class BancoAdapter extends TextDropdownAdapter<Cuenta> {

    public BancoAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    @Override
    protected String getText(Cuenta item) {
        return item.getLabel();
    }
}
