/*
 * Binds Combo beans to rows of spcombo_simple_list_item that show only the name: txtsp1 is hidden
 * and txtsp2 carries the text. A row whose trimmed name is "Seleccionar..." is drawn in grey as a
 * placeholder, all others in black.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import quaritix.app.R;
import quaritix.beans.Combo;

public class ComboAdapterSimple extends BaseAdapter {

	private ArrayList<Combo> lista_combo = new ArrayList<>();
	private final Activity activity;
	private Combo oCombo;

	public ComboAdapterSimple(Activity activity, ArrayList<Combo> lista_combo) {

		this.activity = activity;
		this.lista_combo = lista_combo;
	}

	@Override
	public int getCount() {

		return lista_combo.size();

	}

	@Override
	public Object getItem(int position) {

		return lista_combo.get(position);
	}

	public String getCodigo(int position) {
		return lista_combo.get(position).getCod();
	}

	public String getNombre(int position) {
		return lista_combo.get(position).getNom();
	}

	@Override
	public long getItemId(int position) {

		// All rows share id 0; choices are told apart by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View item = convertView;
		try {
			if (convertView == null) {

				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				item = inflater.inflate(R.layout.spcombo_simple_list_item, (ViewGroup) null);
			} else {

				item = convertView;
			}

			oCombo = lista_combo.get(position);

			TextView sp1 = (TextView) item.findViewById(R.id.txtsp1);
			TextView sp2 = (TextView) item.findViewById(R.id.txtsp2);
			sp1.setVisibility(View.GONE);
			sp2.setText(oCombo.getNom());
			// Both colors are set explicitly because a recycled view keeps the color of the row it
			// last showed, so a grey placeholder would otherwise tint a reused row.
			if(oCombo.getNom().trim().equals("Seleccionar..."))
				sp2.setTextColor(Color.parseColor("#ACACAC"));
			else
				sp2.setTextColor(Color.parseColor("#000000"));

		} catch (Exception e) {

			// Binding errors become a short Toast rather than an exception.
			Toast.makeText(activity, "" + e, Toast.LENGTH_SHORT).show();
		}

		return item;
	}


}
