// Stand-in for de.codecrafters.tableview.TableHeaderAdapter (the unserved SortableTableView library): supplies one header view per column.
package de.codecrafters.tableview;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

/**
 * Builds the header cell of each column of a {@link TableView}.
 */
public abstract class TableHeaderAdapter {

    private final Context context;

    public TableHeaderAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    /**
     * Returns the header view of the column at columnIndex.
     */
    public abstract View getHeaderView(int columnIndex, ViewGroup parentView);
}
