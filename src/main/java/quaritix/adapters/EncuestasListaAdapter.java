/*
 * Binds a list of EncuestasLista entries to rows of the item_encuesta layout, showing each entry's
 * trimmed name, a blank article field and a hidden statistics button. The list is held by
 * reference and clear empties it in place; the caller still has to call notifyDataSetChanged. Only
 * the Activity constructor stores the activity that getView uses to inflate a new row.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import quaritix.app.R;
import quaritix.beans.EncuestasLista;

public class EncuestasListaAdapter extends BaseAdapter {
	protected Activity activity;
	protected ArrayList<EncuestasLista> items;

	public void clear() {
		items.clear();
	}

	public EncuestasListaAdapter(Activity activity,
			ArrayList<EncuestasLista> items) {
		this.activity = activity;
		this.items = items;

	}

	public EncuestasListaAdapter(View.OnTouchListener onTouchListener,
			ArrayList<EncuestasLista> items) {
		this.items = items;
	}

	public EncuestasListaAdapter(AdapterView.OnItemClickListener itemListener,
			ArrayList<EncuestasLista> items) {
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

		// The row id is the entry's code rather than its position.
		return items.get(position).getFiEncRCodigo();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Any exception while binding, such as a null name, is printed to standard error, and the
		// row is returned as far as it was filled.
		try {

			if (convertView == null) {
				LayoutInflater inf = (LayoutInflater) this.activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inf.inflate(R.layout.item_encuesta, null);
			}

			TextView tvArticulo = (TextView) convertView
					.findViewById(R.id.tvArticulo);
			TextView tvDescripcionArt = (TextView) convertView
					.findViewById(R.id.tvDescripcionArt);

			Button btnEstadisticas = (Button) convertView
					.findViewById(R.id.btnEstadisticas);

			final EncuestasLista i;

			// Get data in position
			i = items.get(position);

			i.getFiEncRCodigo();

			String cDescripcion = i.getFcEncRNombre();

			i.getFiEncRRuta();

			i.getFcEncRCliente();
			i.getFiEncRDE();

			i.getcNomF();
			i.getcNomC();

			tvArticulo.setText("");
			// Clearing the article text each time keeps a recycled row from showing leftover text
			// in that field.
			tvDescripcionArt.setText(cDescripcion.trim());

			btnEstadisticas.setVisibility(View.GONE);

		} catch (Exception e) {
			System.err.println("Error occured: " + e.getMessage());
			e.printStackTrace();
		}

		return convertView;
	}
}
