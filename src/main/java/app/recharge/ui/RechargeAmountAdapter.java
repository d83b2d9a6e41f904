/*
 * Supplies one row per recharge amount, showing its cost as a Mexican-peso currency string above
 * its label. The list is fixed at construction, with no filtering, and each row recycles a view
 * when one is offered.
 */
package app.recharge.ui;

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
import mx.com.calvanex.mtcapp.data.model.startup.Recarga;

public class RechargeAmountAdapter extends BaseAdapter {

	private Context context;
	private List amounts;

	public RechargeAmountAdapter(Context context, List amounts) {
		this.context = context;
		this.amounts = amounts;
	}

	@Override
	public int getCount() {
		return amounts.size();
	}

	@Override
	public Object getItem(int i) {
		return amounts.get(i);
	}

	@Override
	public long getItemId(int i) {
		Recarga recAmndo;
		recAmndo = (Recarga) amounts.get(i);
		// The id is stored as text and parsed, e.g. "15" gives 15; a non-numeric id throws
		// NumberFormatException.
		return Long.parseLong(recAmndo.getId());
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		TextView amndoTxtView, label;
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

		amndoTxtView = (TextView) view.findViewById(R.id.txtView_monto_compania);
		label = (TextView) view.findViewById(R.id.txtView_label_recarga);
		layoutContainer = (LinearLayout) view.findViewById(R.id.layout_monto_compania);

		Recarga recAmndo = (Recarga) amounts.get(i);
		// The cost string is parsed as a double, e.g. "50" shows as "$50.00"; a non-numeric cost
		// throws here.
		amndoTxtView.setText(nmbFormat.format(Double.parseDouble(recAmndo.getCosto())));
		amndoTxtView.setContentDescription(
				recAmndo.getCosto()+context.getString(R.string.cd_monto_commpania));
		label.setText(recAmndo.getLabel());
		label.setContentDescription(recAmndo.getLabel());

		// The 180 is overwritten below; amount rows are 120 dp tall, e.g. 360 px at density 3.0.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 180);
		float scale = context.getResources().getDisplayMetrics().density;
		params.height = (int) (120 * scale);
		layoutContainer.setLayoutParams(params);

		return view;
	}
}
