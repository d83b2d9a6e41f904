/*
 * Builds the header row of the report table: each column gets a new TextView whose text comes from
 * a two-entry array of string resources, styled white, bold and padded.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import de.codecrafters.tableview.TableHeaderAdapter;

import mx.com.calvanex.mtcapp.R;

public class HeaderTableAdapter extends TableHeaderAdapter {

    private Context context;
    /**
     * Column titles by index: date first, then product and reference, matching the data columns
     * that ReportTableAdapter draws.
     */
    private String[] headers;

    public HeaderTableAdapter(Context context) {
        super(context);
        this.context = context;
        // Define los encabezados de las columnas
        headers = new String[]{context.getString(R.string.reportes_reporte_header_fecha), context.getString(R.string.reportes_reporte_header_prod_ref)};
    }

    @Override
    public View getHeaderView(int columnIndex, ViewGroup parentView) {
        TextView textView = new TextView(getContext());
        // Indexes past the array still get a TextView, but it is left empty and unstyled.
        if (columnIndex < headers.length) {
            textView.setText(headers[columnIndex]);
            textView.setTextColor(context.getResources().getColor(R.color.white));
            textView.setTypeface(ResourcesCompat.getFont(context, R.font.circular_std_bold), Typeface.BOLD);
            textView.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6, context.getResources().getDisplayMetrics()));
            textView.setPadding(20, 10, 20, 10);
        }
        return textView;
    }


}
