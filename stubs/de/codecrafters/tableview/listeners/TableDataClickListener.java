// Stand-in for de.codecrafters.tableview.listeners.TableDataClickListener (the unserved SortableTableView library): told which data row was tapped.
package de.codecrafters.tableview.listeners;

/**
 * Receives the index and the data item of a tapped table row.
 *
 * @param <T> type of the row data
 */
public interface TableDataClickListener<T> {

    void onDataClicked(int rowIndex, T clickedData);
}
