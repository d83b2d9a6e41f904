/*
 * Binds a list of saved account entries to RecyclerView rows, each showing a bank name, an account
 * number and a type label. The bank name is found by comparing the entry's bank code, parsed as an
 * integer, with the key of each entity in the bank list. If that comparison throws, the raw code
 * string is shown instead. Rows are inflated from one layout, and BankViewHolder caches its three
 * text views.
 */
package app.bank.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.disposicion.Entidades;
import mx.com.calvanex.mtcapp.data.model.disposicion.Listado;

public class AccountListAdapter extends RecyclerView.Adapter {

    /**
     * Items are read as Listado and banks as Entidades through casts at bind time; both lists are
     * held by reference.
     */
    private List items;
    private Context context;
    private List banks;

    public AccountListAdapter(List items, List banks) {
        this.items = items;
        this.banks = banks;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BankViewHolder cHolder = (BankViewHolder) holder;
        bindItem(cHolder, position);
    }

    public void bindItem(BankViewHolder cHolder, int position) {

        Listado item = (Listado) items.get(position);

        TextView tBank = cHolder.bankText;
        TextView tNumber = cHolder.numberText;
        TextView tType = cHolder.typeText;

        // The name stays empty when no entity key matches, and also when the bank list is empty,
        // because then parseInt never runs. Example: code "12" with an entity of key 12 shows that
        // entity's participante. Code "ABC" throws NumberFormatException on the first comparison,
        // so "ABC" itself is shown.
        String name = "";

        try {

            for (Entidades e : (List<Entidades>) banks) {
                if (e.getClave() == Integer.parseInt(item.getBanco())) {
                    name = e.getParticipante();
                    break;
                }
            }

        } catch (Exception e) {
            name = item.getBanco();
        }

        tBank.setText(name);
        tNumber.setText(item.getClabe());
        // Type code 40 is labelled CLABE; every other code gets the card-number label.
        tType.setText(item.getTipoCuenta() == 40 ? "CLABE" : "Número tarjeta");
    }

    @Override
    public BankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        context = parent.getContext();
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_listado_clabes, parent, false);

        BankViewHolder cHolder = new BankViewHolder(view);

        return cHolder;
    }

    public class BankViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView bankText;
        public TextView numberText;
        public TextView typeText;

        public BankViewHolder(View view) {
            super(view);

            bankText = (TextView) view.findViewById(R.id.adapter_clabes_banco);
            numberText = (TextView) view.findViewById(R.id.adapter_clabes_numero);
            typeText = (TextView) view.findViewById(R.id.adapter_clabes_tipo);
        }

        @Override
        public void onClick(View view) {

        }
    }
}
