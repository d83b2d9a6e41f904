/*
 * Supplies the rows for a list or grid of international recharge countries, each showing the
 * country name and a logo loaded by Glide, and narrows the rows by a case-insensitive substring
 * search on the name. The constructor stores one list as both the full set and the visible set.
 * The filter always searches the full set, and publishResults swaps only the visible reference, so
 * getCount, getItem, getItemId and getView all index whatever the last filter published. A null or
 * empty query publishes the full list again.
 */
package app.recharge.international;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.startup.PaisRecargaInternacional;

public class InternationalCountryAdapter extends BaseAdapter implements Filterable {

	private Context context;
	private List countries;
	/**
	 * Full list that every search scans; it is never reassigned, so clearing the query can always
	 * restore it.
	 */
	private List allCountries;

	private String baseUrl = "https://cdn.example/plataforma/logos/recargas_internacionales/";
	/**
	 * Created on the first getFilter call and reused afterwards.
	 */
	private InternationalCountryFilter filter;

	public InternationalCountryAdapter(Context context, List countries) {
		this.context = context;
		this.countries = countries;
		this.allCountries = countries;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new InternationalCountryFilter();
		}
		return filter;
	}

	@Override
	public int getCount() {
		return countries.size();
	}

	@Override
	public Object getItem(int i) {
		return countries.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The id comes from the country itself rather than the position, so it stays the same when
		// filtering moves the row.
		PaisRecargaInternacional pais = (PaisRecargaInternacional) countries.get(i);
		return pais.getIdPais();
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		TextView cmpName;
		ImageView imgView;
		LinearLayout layoutContainer;

		// A recycled row is reused as-is; a layout is inflated only when none is offered.
		if (view == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.adapter_pais, null);
		}

		cmpName = (TextView) view.findViewById(R.id.txtViewPais);
		imgView = (ImageView) view.findViewById(R.id.imgView_pais);
		layoutContainer = (LinearLayout) view.findViewById(R.id.pais_parent_layout);

		PaisRecargaInternacional pais = (PaisRecargaInternacional) countries.get(i);
		cmpName.setText(pais.getPais());
		cmpName.setContentDescription(context.getString(R.string.cd_imagen_ri_name_pais)+pais.getPais());
		// The logo folder is derived from the name and stored back on the item, e.g. "Estados
		// Unidos" becomes "estados_unidos", giving base + "estados_unidos/" + image name.
		pais.setFolder(pais.getPais().toLowerCase().replace(" ", "_"));
		String packageImage = baseUrl+pais.getFolder()+"/"+pais.getImagen();
		cmpName.setMaxLines(2);

		// The 180 passed here is overwritten below; the height is 150 dp in pixels, e.g. 300 px at
		// density 2.0.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 180);
		float scale = context.getResources().getDisplayMetrics().density;
		params.height = (int) (150 * scale);
		layoutContainer.setLayoutParams(params);

		Glide.with(this.context).load(packageImage).into(imgView);

		return view;
	}

	public class InternationalCountryFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			if (constraint != null && constraint.length() > 0) {
				// Both the query and each name are uppercased, so "ita" matches "Italia".
				constraint = constraint.toString().toUpperCase();
				List locationsFilter = new ArrayList<>();
				for (int i = 0; i < allCountries.size(); i++) {
					if (((PaisRecargaInternacional) allCountries.get(i)).getPais().toUpperCase().contains(constraint)) {
						locationsFilter.add((PaisRecargaInternacional) allCountries.get(i));
					}
				}
				results.count = locationsFilter.size();
				results.values = locationsFilter;
			} else {
				// A null or empty query republishes the full list rather than an empty one.
				results.count = allCountries.size();
				results.values = allCountries;
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Only the visible list changes; the notify call makes the view redraw with the new
			// count and rows.
			countries = (List) results.values;
			notifyDataSetChanged();
		}
	}
}
