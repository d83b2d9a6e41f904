/*
 * Renders account type entries in a dropdown by their description. getView reuses convertView when
 * one is given and otherwise inflates the constructor's layout, which must contain a
 * simple_dropdown_text view. Every item must be a TipoCuentaBeneficiario or the cast fails.
 */
package app.bank.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.disposicion.TipoCuentaBeneficiario;

public class AccountTypeAdapter extends ArrayAdapter {

    private int layoutRes;

    public AccountTypeAdapter(Context context, int resource) {
        super(context, resource);
        this.layoutRes = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

             TipoCuentaBeneficiario type = (TipoCuentaBeneficiario) getItem(position);

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so layout parameters on the layout's root are not
                // applied.
                convertView = inflater.inflate(layoutRes, null);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.simple_dropdown_text);

            tv.setText(type.getDescripcion());

            return convertView;
    }
}
