// Stand-in for de.codecrafters.tableview.TableDataAdapter (the unserved SortableTableView library): supplies the cells of each data row.
package de.codecrafters.tableview;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.util.List;

import de.codecrafters.tableview.model.TableColumnWeightModel;

/**
 * Holds the rows of a {@link TableView} and builds one view per cell. A row view is a horizontal
 * line of the row's cells, each taking the width share its column weight gives it.
 *
 * @param <T> type of the row data
 */
public abstract class TableDataAdapter<T> extends ArrayAdapter<T> {

    private TableColumnWeightModel columnModel = new TableColumnWeightModel(0);

    public TableDataAdapter(Context context, List<T> data) {
        super(context, -1, data);
    }

    public T getRowData(int rowIndex) {
        return getItem(rowIndex);
    }

    public Resources getResources() {
        return getContext().getResources();
    }

    /**
     * Returns the view of the cell at the given row and column, or null for an empty cell.
     */
    public abstract View getCellView(int rowIndex, int columnIndex, ViewGroup parentView);

    void setColumnModel(TableColumnWeightModel columnModel) {
        this.columnModel = columnModel;
    }

    @Override
    public View getView(int rowIndex, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int column = 0; column < columnModel.getColumnCount(); column++) {
            View cell = getCellView(rowIndex, column, row);
            if (cell == null) {
                cell = new View(getContext());
            }
            row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                    columnModel.getColumnWeight(column)));
        }
        return row;
    }
}
