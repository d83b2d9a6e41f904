/*
 * Adapts a list of Recarga items to cells that show the cost as Mexican peso currency, a label and
 * an info icon. getView binds each cell and points the icon's click listener at
 * showDescriptionDialog for that cell's item. That dialog shows the item's offer text. Any failure
 * while building or showing the dialog is caught and reported with a short toast.
 */
package app.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.startup.Recarga;

public class RechargeAdapter extends BaseAdapter {

    private Context context;
    private List items;

    public RechargeAdapter(Context context, List items) {
        this.context = context;
        this.items=items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The item's string id is parsed as a long, so a non-numeric id throws
        // NumberFormatException.
        return Long.parseLong(((Recarga) items.get(i)).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View adapterView = convertView;
        // A new es-MX currency formatter is created on every getView call.
        NumberFormat format_my = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            adapterView = inflater.inflate(R.layout.adapter_monto_compania_info, null);
        }

        ImageView imgViewOferta = (ImageView) adapterView.findViewById(R.id.imgViewOfertaInfo);
        TextView textView = (TextView) adapterView.findViewById(R.id.txtView_monto_compania);
        TextView descriptionView = (TextView) adapterView.findViewById(R.id.txtView_label_recarga);
        LinearLayout amountLayout = (LinearLayout) adapterView.findViewById(R.id.layout_monto_compania);
        Recarga amount = (Recarga) items.get(position);

        // Agregar mensaje con la oferta comercial
        imgViewOferta.setOnClickListener(v->showDescriptionDialog(amount, v));

        // The cost string is parsed as a double before formatting, so a non-numeric cost throws
        // NumberFormatException here, outside the dialog's try block.
        textView.setText(format_my.format(Double.parseDouble(amount.getCosto())));
        // The spoken text is the raw cost string followed by the resource suffix, not the
        // formatted amount.
        textView.setContentDescription(amount.getCosto() + context.getString(R.string.cd_monto_commpania));
        descriptionView.setText(amount.getLabel());
        descriptionView.setContentDescription(amount.getLabel());

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 180);
        // The 180 above is replaced with 125 density-independent pixels, e.g. 375 px at density
        // 3.0.
        params.height = (int) (125 * context.getResources().getDisplayMetrics().density);
        amountLayout.setLayoutParams(params);

        return adapterView;
    }

    private void showDescriptionDialog(Recarga amount, View v){
        try {
            // Construir el dialogo
            final Dialog descriptionDialog = new Dialog(context);
            descriptionDialog.setContentView(R.layout.dialog_justified_text);

            // Set the text
            TextView justifiedText = descriptionDialog.findViewById(R.id.dialog_txtView_justified);
            justifiedText.setText(amount.getOferta());
            descriptionDialog.show();
            // Stretch the dialog to the full width
            Window window = descriptionDialog.getWindow();
            // The size is set after show(), on the window the dialog displays: full width, with
            // height following the text.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            // Any exception raised while building or showing the dialog ends in this short toast
            // instead of propagating.
            Toast.makeText(context.getApplicationContext(), context.getText(R.string.error_oferta_comercial), Toast.LENGTH_SHORT).show();
        }
    }
}
