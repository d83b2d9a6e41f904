// Stand-in for de.codecrafters.tableview.model.TableColumnWeightModel (the unserved SortableTableView library): relative column widths.
package de.codecrafters.tableview.model;

import android.util.SparseIntArray;

/**
 * Gives each column a share of the table width in proportion to its weight. Columns without a
 * weight of their own weigh 1.
 */
public class TableColumnWeightModel {

    private static final int DEFAULT_WEIGHT = 1;

    private final SparseIntArray columnWeights = new SparseIntArray();
    private int columnCount;

    public TableColumnWeightModel(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setColumnWeight(int columnIndex, int columnWeight) {
        columnWeights.put(columnIndex, columnWeight);
    }

    public int getColumnWeight(int columnIndex) {
        return columnWeights.get(columnIndex, DEFAULT_WEIGHT);
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }
}
