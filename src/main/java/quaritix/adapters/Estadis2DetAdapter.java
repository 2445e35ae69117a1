/*
 * Binds Est2Det rows to the item_est2detalle layout, showing for each a lot, a document date, an
 * expiry date and a summed quantity. Dates arrive as digit strings and are rearranged into
 * day/month/year text. The quantity is formatted by MdShared.fFormataVer with a decimal count
 * parsed from the entry's text field. A failure while binding one row is printed, and that row is
 * returned as filled so far.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import quaritix.app.R;
import quaritix.beans.Est2Det;
import quaritix.beans.MdShared;

public class Estadis2DetAdapter extends BaseAdapter {
	protected Activity activity;
	protected ArrayList<Est2Det> items;

	public void clear() {
		items.clear();
	}

	public Estadis2DetAdapter(Activity activity, ArrayList<Est2Det> items) {
		this.activity = activity;
		this.items = items;

	}

	public Estadis2DetAdapter(View.OnTouchListener onTouchListener,
			ArrayList<Est2Det> items) {
		this.items = items;
	}

	public Estadis2DetAdapter(AdapterView.OnItemClickListener itemListener,
			ArrayList<Est2Det> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The row id comes from the entry's getInd value.
		return items.get(position).getInd();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {

			if (convertView == null) {
				LayoutInflater inf = (LayoutInflater) this.activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inf.inflate(R.layout.item_est2detalle, null);
			}

			TextView tvLote = (TextView) convertView.findViewById(R.id.tvLote);
			TextView tvFechaDoc = (TextView) convertView
					.findViewById(R.id.tvFechaDoc);
			TextView tvFechaCad = (TextView) convertView
					.findViewById(R.id.tvFechaCad);
			TextView tvCantidad = (TextView) convertView
					.findViewById(R.id.tvCantidad);

			Est2Det i;

			// Get data in position
			i = items.get(position);

			String cLote = i.getLote();
			// AAAAMMDD -> DD/MM/AAAA
			String cFechaDoc = i.getFechaDoc().trim();
			// Reads an eight-character year-month-day string: characters 6 to 8 become the day, 4
			// to 6 the month and 0 to 4 the year. A shorter string throws
			// StringIndexOutOfBoundsException, which the catch below handles, leaving the row's
			// texts from its previous binding.
			cFechaDoc = cFechaDoc.substring(6, 8) + "/"
					+ cFechaDoc.substring(4, 6) + "/"
					+ cFechaDoc.substring(0, 4);
			String cFechaCad = i.getFechaCad().trim();

			// AAMMDD -> DD/MM/20AA, salvo si ya viene formateada
			if (cFechaCad.length() != 10 && cFechaCad.length() >= 6) {
				// A string of six or more characters is rearranged with "20" put before the
				// two-digit year. A length of exactly 10 is taken as already formatted, and
				// anything under 6 is shown unchanged.
				cFechaCad = cFechaCad.substring(4, 6) + "/"
						+ cFechaCad.substring(2, 4) + "/20"
						+ cFechaCad.substring(0, 2);
			}

			String cTexto = i.getTexto().trim();

			// The text field holds the decimal count: "2" gives 2, and anything unparseable gives
			// 0.
			int iDecimales = StringToInteger(cTexto);

			float dCantidad = i.getACSumaACD();

			tvLote.setText(cLote.trim());
			tvFechaDoc.setText(cFechaDoc.trim());
			tvFechaCad.setText(cFechaCad.trim());
			tvCantidad.setText(MdShared.fFormataVer(dCantidad, iDecimales));

		} catch (Exception e) {
			System.err.println("Ha ocurrido el error: " + e.getMessage());
			e.printStackTrace();

		}

		return convertView;
	}

	/**
	 * Commas become points before parsing, and parseInt accepts only whole numbers, so "2,5" turns
	 * into "2.5" and yields 0, as does any other unparseable text.
	 */
	private int StringToInteger(String cTexto) {
		int iRes = 0;
		try {
			iRes = Integer.parseInt(cTexto.trim().replace(",", "."));
			return iRes;
		} catch (NumberFormatException e) {
			return iRes;
		}
	}
}
