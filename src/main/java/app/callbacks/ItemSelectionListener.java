/*
 * Callback that receives the long id of a selected item.
 */
package app.callbacks;

public interface ItemSelectionListener {
    void onItemSelected(final long id);
}
