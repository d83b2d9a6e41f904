/*
 * Lists top-up amounts, each row showing a price formatted as Mexican pesos and its label. The
 * constructor copies the given list without any entry whose product key is "portabilidad-sim".
 * Every later call indexes that copy, so positions can differ from the caller's list. Ids and
 * costs are held as strings and parsed each time they are read.
 */
package app.carrier;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.startup.Recarga;

public class RecargaAdapter extends BaseAdapter {

    private Context context;
    private List<Recarga> recargas;

    public RecargaAdapter(Context context, List<Recarga> recargas) {
        this.context = context;

        // Filtering into a new list leaves the caller's list unchanged.
        List<Recarga> filteredList = new ArrayList<>();
        for (int i = 0; i < recargas.size(); i++) {
            // Every entry needs a non-null product key, or equals throws a NullPointerException
            // here.
            if(!recargas.get(i).getClaveProducto().equals("portabilidad-sim")){
                filteredList.add(recargas.get(i));
            }
        }
        this.recargas = filteredList;
    }

    @Override
    public int getCount() {
        return recargas.size();
    }

    @Override
    public Object getItem(int i) {
        return recargas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The string id is parsed on each call, and a non-numeric id throws NumberFormatException.
        return Long.parseLong(recargas.get(i).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Peso currency format, e.g. a cost of "50" is shown as "$50.00".
        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));

        if (convertView == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_monto_compania, null);
        }else {
            view = convertView;
        }

        TextView txtViewMontoCompania = view.findViewById(R.id.txtView_monto_compania);
        TextView txtViewLabelRecarga = view.findViewById(R.id.txtView_label_recarga);
        LinearLayout layout = view.findViewById(R.id.layout_monto_compania);
        Recarga recarga = recargas.get(position);

        // The cost string must parse as a double; "100.5" becomes "$100.50".
        txtViewMontoCompania.setText(format.format(Double.parseDouble(recarga.getCosto())));
        // Spoken text uses the raw cost string, not the formatted price, followed by the resource
        // string.
        txtViewMontoCompania.setContentDescription(recarga.getCosto() + context.getString(R.string.cd_monto_commpania));
        txtViewLabelRecarga.setText(recarga.getLabel());
        txtViewLabelRecarga.setContentDescription(recarga.getLabel());
        // The 100 here is replaced two lines below by 120 density-independent pixels, e.g. 240 px
        // at density 2.0.
        AbsListView.LayoutParams lp = new
                AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                100);
        float scaleFactor =  context.getResources().getDisplayMetrics().density;
        lp.height = (int)(120 * scaleFactor);
        layout.setLayoutParams(lp);

        return view;
    }
}
