/*
 * Renders each Registro of the report table as cells: column 0 shows the transaction date and time
 * as bold text, and column 1 stacks the product or service name over the first reference in a
 * vertical layout. The list passed to the constructor is handed to the base adapter, which
 * supplies rows back through getRowData. Each call builds new views, with no reuse of earlier
 * cells.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import de.codecrafters.tableview.TableDataAdapter;

import java.util.List;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.reporte.Registro;

public class ReportTableAdapter extends TableDataAdapter {

    private final Context context;

    public ReportTableAdapter(Context context, List<Registro> dataRegistros) {
        super(context, dataRegistros);
        this.context = context;
    }

    @Override
    public View getCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        // Obtener el objeto de Registro en la posición de filas y columnas
        Registro registro = (Registro) getRowData(rowIndex);

        View renderedView = null;
        // Only indexes 0 and 1 are handled; any other column index returns null.
        switch (columnIndex) {
            case 0:
                // La primera columna será el encabezado de Fecha de transacción
                renderedView = createHeaderCell(registro.getFechaHora());
                break;
            case 1:
                // La segunda columna será el Producto y referencia con dos valores
                renderedView = createTwoLineCell(registro.getNombreProdServ(), registro.getReferencia1());
                break;
        }

        return renderedView;
    }

    private View createHeaderCell(String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setPadding(20, 10, 20, 10);
        textView.setTextSize(9);
        textView.setTypeface(null, Typeface.BOLD);
        // Full width and content height, so the cell takes the row width and grows with its text.
        textView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));

        return textView;
    }

    /**
     * The top line uses the bold font at size 11, and the bottom line uses the book font at size 9
     * in dark grey, which gives the cell two visual levels.
     */
    private View createTwoLineCell(String topText, String bottomText) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));

        TextView topTextView = new TextView(context);
        topTextView.setText(topText);
        topTextView.setPadding(20, 10, 20, 10);
        topTextView.setTextSize(11);
        topTextView.setTypeface(ResourcesCompat.getFont(context, R.font.circular_std_bold), Typeface.BOLD);
        layout.addView(topTextView);

        TextView bottomTextView = new TextView(context);
        bottomTextView.setText(bottomText);
        bottomTextView.setPadding(20, 10, 20, 10);
        bottomTextView.setTextSize(9);
        bottomTextView.setTypeface(ResourcesCompat.getFont(context, R.font.circular_std_book), Typeface.NORMAL);
        // getResources() comes from the base adapter, and the color is resolved with no theme
        // applied.
        bottomTextView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.darkGrey, null));
        layout.addView(bottomTextView);

        return layout;
    }
}
