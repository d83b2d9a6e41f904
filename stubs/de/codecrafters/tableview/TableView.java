// Stand-in for de.codecrafters.tableview.TableView (the unserved SortableTableView library): a header row above one row per data item, columns sized by weight, taps reported to listeners.
package de.codecrafters.tableview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import de.codecrafters.tableview.listeners.TableDataClickListener;
import de.codecrafters.tableview.model.TableColumnWeightModel;

/**
 * Vertical table: the header adapter's views in the first line, then the data adapter's rows. The
 * rows are laid out again whenever the data adapter reports a change.
 *
 * @param <T> type of the row data
 */
public class TableView<T> extends LinearLayout {

    /** Header background, dark so that light header text stays readable. */
    private static final int HEADER_BACKGROUND = Color.rgb(0x42, 0x42, 0x42);

    private final LinearLayout headerRow;
    private final LinearLayout dataRows;
    private final List<TableDataClickListener<T>> dataClickListeners = new ArrayList<>();
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            renderRows();
        }

        @Override
        public void onInvalidated() {
            renderRows();
        }
    };

    private TableColumnWeightModel columnModel = new TableColumnWeightModel(0);
    private TableHeaderAdapter headerAdapter;
    private TableDataAdapter<T> dataAdapter;

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attributes) {
        super(context, attributes);
        setOrientation(VERTICAL);
        headerRow = new LinearLayout(context);
        headerRow.setOrientation(HORIZONTAL);
        headerRow.setBackgroundColor(HEADER_BACKGROUND);
        dataRows = new LinearLayout(context);
        dataRows.setOrientation(VERTICAL);
        addView(headerRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(dataRows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setColumnModel(TableColumnWeightModel columnModel) {
        this.columnModel = columnModel;
        renderAll();
    }

    public void setColumnCount(int columnCount) {
        columnModel.setColumnCount(columnCount);
        renderAll();
    }

    public int getColumnCount() {
        return columnModel.getColumnCount();
    }

    public void setHeaderAdapter(TableHeaderAdapter headerAdapter) {
        this.headerAdapter = headerAdapter;
        renderHeader();
    }

    public void setDataAdapter(TableDataAdapter<T> dataAdapter) {
        if (this.dataAdapter != null) {
            this.dataAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.dataAdapter = dataAdapter;
        if (dataAdapter != null) {
            dataAdapter.registerDataSetObserver(dataObserver);
        }
        renderRows();
    }

    public TableDataAdapter<T> getDataAdapter() {
        return dataAdapter;
    }

    public void addDataClickListener(TableDataClickListener<T> listener) {
        dataClickListeners.add(listener);
    }

    public void removeDataClickListener(TableDataClickListener<T> listener) {
        dataClickListeners.remove(listener);
    }

    private void renderAll() {
        renderHeader();
        renderRows();
    }

    private void renderHeader() {
        headerRow.removeAllViews();
        if (headerAdapter == null) {
            return;
        }
        for (int column = 0; column < columnModel.getColumnCount(); column++) {
            View cell = headerAdapter.getHeaderView(column, headerRow);
            if (cell == null) {
                cell = new View(getContext());
            }
            headerRow.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, columnModel.getColumnWeight(column)));
        }
    }

    private void renderRows() {
        dataRows.removeAllViews();
        if (dataAdapter == null) {
            return;
        }
        dataAdapter.setColumnModel(columnModel);
        for (int rowIndex = 0; rowIndex < dataAdapter.getCount(); rowIndex++) {
            View row = dataAdapter.getView(rowIndex, null, dataRows);
            final int clickedRow = rowIndex;
            row.setClickable(true);
            row.setOnClickListener(view -> notifyDataClicked(clickedRow));
            dataRows.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void notifyDataClicked(int rowIndex) {
        T rowData = dataAdapter.getRowData(rowIndex);
        for (TableDataClickListener<T> listener : new ArrayList<>(dataClickListeners)) {
            listener.onDataClicked(rowIndex, rowData);
        }
    }
}
