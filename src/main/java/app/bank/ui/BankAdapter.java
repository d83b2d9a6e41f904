/*
 * Renders bank entities in a dropdown by participant name. It reuses convertView when one is
 * passed and otherwise inflates the constructor's layout, which must contain simple_dropdown_text.
 * Every item must be an Entidades; AccountPagerAdapter fills it with its bank list for the bank
 * picker.
 */
package app.bank.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.disposicion.Entidades;

public class BankAdapter extends ArrayAdapter {

    private int layoutRes;

    public BankAdapter(Context context, int resource) {
        super(context, resource);
        this.layoutRes = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

             Entidades bank = (Entidades) getItem(position);

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(layoutRes, null);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.simple_dropdown_text);

            tv.setText(bank.getParticipante());

            return convertView;
    }
}
