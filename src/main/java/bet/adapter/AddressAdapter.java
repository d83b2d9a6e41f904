/*
 * Shows each Direccion item of an ArrayAdapter as a row of three labelled text lines (state,
 * neighborhood, municipality) and a check image. The image appears only for the selected item. A
 * row handed back by the list is reused; otherwise the layout given at construction is inflated.
 */
package bet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.apuesta.Direccion;

public class AddressAdapter extends ArrayAdapter {
    private Context context;
    private int layoutResId;

    /**
     * The layout must contain the three text views and the check image looked up in getView. This
     * ArrayAdapter constructor starts with an empty list, so items are added afterwards.
     */
    public AddressAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        layoutResId = layoutResourceId;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View row = convertView;
        viewGroup.getContext();

        Direccion item = (Direccion) getItem(position);
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResId, null);
        }
        TextView estado = (TextView) row.findViewById(R.id.apt_dialog_dom_txtview_estado);
        TextView colonia = (TextView) row.findViewById(R.id.apt_dialog_dom_txtview_col);
        TextView municipio = (TextView) row.findViewById(R.id.apt_dialog_dom_txtview_mun);
        ImageView selectedImg = (ImageView) row.findViewById(R.id.checked_domicilio);

        // Each line is a localized label with the value appended. String.concat throws
        // NullPointerException if the value is null.
        estado.setText(context.getResources().getString(R.string.apuesta_registro_usuario_dialog_dom_title_estado).concat(item.getRegion()));
        colonia.setText(context.getResources().getString(R.string.apuesta_registro_usuario_dialog_dom_title_colonia).concat(item.getAsentamiento()));
        municipio.setText(context.getResources().getString(R.string.apuesta_registro_usuario_dialog_dom_title_municipio).concat(item.getMunicipio()));
        // INVISIBLE rather than GONE keeps the image's space, so selected and unselected rows stay
        // aligned.
        selectedImg.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);

        return row;
    }
}
