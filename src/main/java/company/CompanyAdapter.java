/*
 * Fills a grid with one cell per ProveedorCobro. Each cell shows the label, a content description
 * built from it, and a logo that Glide loads from a fixed base URL plus the item's image name.
 * getItem and getItemId read the same list, which must hold only ProveedorCobro objects.
 */
package company;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.startup.ProveedorCobro;

public class CompanyAdapter extends BaseAdapter {

    private Context context;
    private List companies;
    private String logoBaseUrl = "https://logos-cdn.example/plataforma/logos/logos_cobros/";

    /*Constructor*/
    public CompanyAdapter(Context context, List servicios){
        this.context = context;
        this.companies = servicios;
    }

    @Override
    public int getCount() {
        return companies.size();
    }

    @Override
    public Object getItem(int position) {
        return companies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the item's own getId, so a list entry of another type throws
        // ClassCastException.
        return ((ProveedorCobro)companies.get(position)).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater;

        // A recycled cell is reused; only a null convertView is inflated.
        if(convertView == null){
            layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            assert layoutInflater != null;
            convertView = layoutInflater.inflate(R.layout.adapter_compania, null);
        }

        TextView textView = (TextView)convertView.findViewById(R.id.txtViewCompania);
        final ImageView imageView = (ImageView)convertView.findViewById(R.id.imgView_compania);
        final LinearLayout linearLayout = (LinearLayout)convertView.findViewById(R.id.compania_parent_layout);
        ProveedorCobro data = (ProveedorCobro) companies.get(position);

        textView.setText(data.getLabel());
        textView.setContentDescription(context.getString(R.string.cd_compania_name) + data.getLabel());
        textView.setMaxLines(2);

        // The 180 pixel height is replaced below by 150 density-independent pixels, e.g. 300
        // pixels at density 2.0.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 180);
        float scale = context.getResources().getDisplayMetrics().density;
        params.height = (int)(150 * scale);
        linearLayout.setLayoutParams(params);

        // Glide loads asynchronously; in a recycled cell the new request takes over the image
        // view.
        Glide.with(context).load(this.logoBaseUrl + data.getImagen()).into(imageView);



        return convertView;
    }

}
