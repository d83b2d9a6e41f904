/*
 * Shows saved account entries in an ArrayAdapter list, with each row giving a bank name, an
 * account number and a type label. Items must be Listado; the bank name comes from the Entidades
 * list given to the constructor, matched by integer key.
 */
package app.bank.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.disposicion.Entidades;
import mx.com.calvanex.mtcapp.data.model.disposicion.Listado;

public class BankAccountAdapter extends ArrayAdapter {

    private int layoutRes;
    private List banks;

    public BankAccountAdapter(Context context, int resource, List banks) {
        super(context, resource);
        this.layoutRes = resource;
        this.banks = banks;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

             Listado bank = (Listado) getItem(position);

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(layoutRes, null);
            }

            TextView tvBank = (TextView) convertView.findViewById(R.id.adapter_clabes_banco);
            TextView tvNumber = (TextView) convertView.findViewById(R.id.adapter_clabes_numero);
            TextView tvType = (TextView) convertView.findViewById(R.id.adapter_clabes_tipo);

            // The name stays empty if no key matches or the bank list is empty. When the entry's
            // code is not a number, parseInt throws on the first comparison and the raw code is
            // shown. Example: code "7" with an entity of key 7 shows its participante.
            String name = "";

            try{

                for(Entidades e: (List<Entidades>) banks){
                    if(e.getClave() == Integer.parseInt(bank.getBanco())) {
                        name = e.getParticipante();
                        break;
                    }
                }

            }catch(Exception e){
                name = bank.getBanco();
            }

                tvBank.setText(name);
                tvNumber.setText(bank.getClabe());
                // Type 40 is shown as CLABE, and any other type as a card number.
                tvType.setText(bank.getTipoCuenta() == 40 ? "CLABE" : "Número tarjeta");

            return convertView;
    }
}
