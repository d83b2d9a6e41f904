package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.startup.Prepago;

/**
 * Lists a provider's prepaid products as their peso-formatted cost and label.
 */
public class ProductAdapter extends BaseAdapter {

    private final Context context;
    private final List products;

    public ProductAdapter(Context context, List products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int i) {
        return products.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Prepago ids arrive as numeric strings.
        return Long.parseLong(((Prepago) products.get(i)).getId());
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_monto_compania, null);
        }

        TextView amountView = view.findViewById(R.id.txtView_monto_compania);
        TextView labelView = view.findViewById(R.id.txtView_label_recarga);
        LinearLayout layout = view.findViewById(R.id.layout_monto_compania);

        Prepago product = (Prepago) products.get(i);
        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));
        amountView.setText(format.format(Double.parseDouble(product.getCosto())));
        amountView.setContentDescription(product.getCosto() + context.getString(R.string.cd_monto_commpania));
        labelView.setText(product.getLabel());
        labelView.setContentDescription(product.getLabel());

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) (120 * context.getResources().getDisplayMetrics().density));
        layout.setLayoutParams(params);
        return view;
    }
}
