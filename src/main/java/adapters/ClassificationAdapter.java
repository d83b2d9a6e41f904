/*
 * Feeds Clasificacion items into a list or spinner, showing each item's label in the view with id
 * simple_dropdown_text inside the layout given to the constructor.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.startup.Clasificacion;

public class ClassificationAdapter extends ArrayAdapter<Clasificacion> {

    /**
     * Layout inflated for each row that has no recycled view; it must contain
     * simple_dropdown_text.
     */
    private int layoutResId;

    public ClassificationAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        parent.getContext();
        Clasificacion item = getItem(position);

        // A recycled view is reused as is, and only its text is reset.
        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(layoutResId, null);
        }

        TextView textView = v.findViewById(R.id.simple_dropdown_text);
        textView.setText(item.getLabel());

        return v;
    }
}
