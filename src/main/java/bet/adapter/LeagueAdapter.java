/*
 * Shows each Liga item of an ArrayAdapter as one dropdown text row holding the league name. A row
 * handed back by the list is reused; otherwise the layout given at construction is inflated.
 */
package bet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.apuesta.Liga;

public class LeagueAdapter extends ArrayAdapter {
    private int layoutResId;

    /**
     * The layout id must contain the simple_dropdown_text view read in getView. The adapter starts
     * empty, so items arrive through ArrayAdapter methods.
     */
    public LeagueAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        layoutResId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        Liga item = (Liga) getItem(position);
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService (Context.LAYOUT_INFLATER_SERVICE);
            row  = inflater.inflate (layoutResId, null);
        }

        TextView sport=(TextView)row.findViewById(R.id.simple_dropdown_text);
        sport.setText(item.getLiga());

        return row;
    }
}
