/*
 * Supplies the rows for a list or grid of international operators within one country, each showing
 * the operator name and a logo loaded by Glide, and narrows the rows by a case-insensitive
 * substring search on the operator name. The constructor stores one list as both the full set and
 * the visible set. The filter always scans the full set, and publishResults replaces only the
 * visible reference, which every count, item, id and row lookup reads. A null or empty query
 * restores the full list.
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
import mx.com.calvanex.mtcapp.data.model.startup.OperadorInternacional;

public class InternationalOperatorAdapter extends BaseAdapter implements Filterable {

	private Context context;
	private List operators;
	/**
	 * Full list that every search scans; it is never reassigned.
	 */
	private List allOperators;

	private String baseUrl = "https://cdn.example/plataforma/logos/recargas_internacionales/";
	/**
	 * Used as-is as a path segment of every logo URL; unlike the country adapter, no lowercasing
	 * or underscore replacement happens here.
	 */
	private String country;
	/**
	 * Created on the first getFilter call and reused afterwards.
	 */
	private InternationalOperatorFilter filter;

	public InternationalOperatorAdapter(Context context, List operators, String country) {
		this.context = context;
		this.operators = operators;
		this.allOperators = operators;
		this.country = country;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new InternationalOperatorFilter();
		}
		return filter;
	}

	@Override
	public int getCount() {
		return operators.size();
	}

	@Override
	public Object getItem(int i) {
		return operators.get(i);
	}

	@Override
	public long getItemId(int i) {
		OperadorInternacional operador = (OperadorInternacional) operators.get(i);
		// The id comes from the operator, so it stays the same when filtering changes positions.
		return operador.getIdOperadorDTO();
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		TextView cmpName;
		ImageView imgView;
		LinearLayout layoutContainer;

		// A recycled row is reused; a layout is inflated only when none is offered.
		if (view == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.adapter_compania, null);
		}

		cmpName = (TextView) view.findViewById(R.id.txtViewCompania);
		imgView = (ImageView) view.findViewById(R.id.imgView_compania);
		layoutContainer = (LinearLayout) view.findViewById(R.id.compania_parent_layout);

		OperadorInternacional operador = (OperadorInternacional) operators.get(i);
		cmpName.setText(operador.getOperador());
		cmpName.setContentDescription(
				context.getString(R.string.cd_imagen_ri_name_operador)+operador.getOperador());
		// E.g. country "peru" and image "op.png" give base + "peru/operadores/op.png".
		String packageImage = baseUrl+country+"/operadores/"+operador.getImagen();
		cmpName.setMaxLines(2);

		// The 180 is overwritten below; the height is 150 dp in pixels, e.g. 450 px at density
		// 3.0.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 180);
		float scale = context.getResources().getDisplayMetrics().density;
		params.height = (int) (150 * scale);
		layoutContainer.setLayoutParams(params);

		Glide.with(this.context).load(packageImage).into(imgView);

		return view;
	}

	public class InternationalOperatorFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			if (constraint != null && constraint.length() > 0) {
				// Both the query and each operator name are uppercased, so "tel" matches "Telcel".
				constraint = constraint.toString().toUpperCase();
				List locationsFilter = new ArrayList<>();
				for (int i = 0; i < allOperators.size(); i++) {
					if (((OperadorInternacional) allOperators.get(i)).getOperador().toUpperCase().contains(constraint)) {
						locationsFilter.add((OperadorInternacional) allOperators.get(i));
					}
				}
				results.count = locationsFilter.size();
				results.values = locationsFilter;
			} else {
				// A null or empty query republishes the full list rather than an empty one.
				results.count = allOperators.size();
				results.values = allOperators;
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Only the visible list changes; the notify call redraws the view with the new count
			// and rows.
			operators = (List) results.values;
			notifyDataSetChanged();
		}
	}
}
