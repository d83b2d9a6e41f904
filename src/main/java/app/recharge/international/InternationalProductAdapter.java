/*
 * Supplies one row per international recharge product, showing its cost as a Mexican-peso currency
 * string above its label. The list is fixed at construction, with no filtering, and each row
 * recycles a view when one is offered.
 */
package app.recharge.international;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.startup.ProductoRecargaInternacional;

public class InternationalProductAdapter extends BaseAdapter {

	private Context context;
	private List products;

	public InternationalProductAdapter(Context context, List products) {
		this.context = context;
		this.products = products;
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int i) {
		return products.get(i);
	}

	@Override
	public long getItemId(int i) {
		ProductoRecargaInternacional product = (ProductoRecargaInternacional) products.get(i);
		// The row id is the product's own id, not its position.
		return product.getId();
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		TextView pckTxtView, label;
		LinearLayout layoutContainer;
		// Currency formatting for Spanish as used in Mexico; a new formatter is built for each
		// row.
		NumberFormat nmbFormat = NumberFormat.getCurrencyInstance(new Locale("es","MX"));

		// A recycled row is reused; a layout is inflated only when none is offered.
		if (view == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.adapter_monto_compania, null);
		}

		pckTxtView = (TextView) view.findViewById(R.id.txtView_monto_compania);
		label = (TextView) view.findViewById(R.id.txtView_label_recarga);
		layoutContainer = (LinearLayout) view.findViewById(R.id.layout_monto_compania);

		ProductoRecargaInternacional product = (ProductoRecargaInternacional) products.get(i);
		// The cost is a string parsed as a double, e.g. "100" shows as "$100.00"; a non-numeric
		// cost throws NumberFormatException here.
		pckTxtView.setText(nmbFormat.format(Double.parseDouble(product.getCosto())));
		pckTxtView.setContentDescription(
				product.getCosto()+context.getString(R.string.cd_monto_commpania));
		label.setText(product.getLabel());
		label.setContentDescription(product.getLabel());

		// The 180 is overwritten below; product rows are 120 dp tall, e.g. 240 px at density 2.0.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 180);
		float scale = context.getResources().getDisplayMetrics().density;
		params.height = (int) (120 * scale);
		layoutContainer.setLayoutParams(params);

		return view;
	}
}
