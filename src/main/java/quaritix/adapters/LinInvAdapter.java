/*
 * Binds each TmpINV in the given list to a row of the item_lineasinv layout. An eight-character
 * flag string from getINVCampos decides which fields the row shows, one character per field, where
 * "1" means shown. getINVRecarga picks the label of the quantity line and the extras passed when
 * the breakdown button is tapped. The two row buttons open FrmListaInvTRZ and FrmInfoArt, handing
 * over the item's data as Bundle extras.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.app.FrmInfoArt;
import quaritix.app.FrmListaInvTRZ;
import quaritix.app.R;
import quaritix.beans.TmpINV;

public class LinInvAdapter extends BaseAdapter {
	protected Activity activity;
	/**
	 * Stored as given by the constructor; getCount, getItem and getView all read positions from
	 * this same list.
	 */
	protected ArrayList<TmpINV> items;

	public LinInvAdapter(Activity activity, ArrayList<TmpINV> items) {
		this.activity = activity;
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Returns 0 for every row, so ids never tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A new row is inflated only when there is no recycled view; a recycled row still carries
		// the texts, colors and visibilities of whatever item it showed before, which is why each
		// field below is set both ways.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.item_lineasinv, null);
		}

		final TmpINV item = items.get(position);
		TextView tvDescripcion = (TextView) vi.findViewById(R.id.tvDescripcion);

		TextView lblCod = (TextView) vi.findViewById(R.id.lblCod);
		TextView tvCod = (TextView) vi.findViewById(R.id.tvCod);
		TextView lblPress = (TextView) vi.findViewById(R.id.lblPress);
		TextView tvPress = (TextView) vi.findViewById(R.id.tvPress);
		LinearLayout lyExi = (LinearLayout) vi.findViewById(R.id.lyExi);
		TextView lblExi = (TextView) vi.findViewById(R.id.lblExi);
		TextView tvExi = (TextView) vi.findViewById(R.id.tvExi);
		TextView lblAgru = (TextView) vi.findViewById(R.id.lblAgru);
		TextView tvAgru = (TextView) vi.findViewById(R.id.tvAgru);
		TextView lblRes = (TextView) vi.findViewById(R.id.lblRes);
		TextView tvRes = (TextView) vi.findViewById(R.id.tvRes);
		LinearLayout lyVal = (LinearLayout) vi.findViewById(R.id.lyVal);
		TextView lblUnd = (TextView) vi.findViewById(R.id.lblUnd);
		TextView tvUnd = (TextView) vi.findViewById(R.id.tvUnd);
		TextView lblPre = (TextView) vi.findViewById(R.id.lblPre);
		TextView tvPre = (TextView) vi.findViewById(R.id.tvPre);
		TextView lblImp = (TextView) vi.findViewById(R.id.lblImp);
		TextView tvImp = (TextView) vi.findViewById(R.id.tvImp);

		Button btntrz = (Button) vi.findViewById(R.id.btntrz);
		Button btninfo = (Button) vi.findViewById(R.id.btninfo);
		// The substrings below need at least eight characters, otherwise substring throws
		// StringIndexOutOfBoundsException. Index 0 drives code and press, 1 description, 2
		// quantity, 3 grouping, 4 remainder, 5 tarifa, 6 impuesto, 7 units; for example "11100000"
		// shows only code, press, description and quantity.
		String pCampos = item.getINVCampos();

		String plDescrip = pCampos.substring(1, 2);
		String plExis = pCampos.substring(2, 3);
		String plCantAg = pCampos.substring(3, 4);
		String plCantRest = pCampos.substring(4, 5);
		String plTarifa = pCampos.substring(5, 6);
		String plImpues = pCampos.substring(6, 7);
		String plArtCod = pCampos.substring(0, 1);
		String plUnidades = pCampos.substring(7, 8);

		// 99 gives "Regulariza:", 0 "Existencia:", 2 "Pedidas:" and any other value "Cargado:";
		// the label is set even when the flag below hides it.
		if (item.getINVRecarga() == 99)
			lblExi.setText("Regulariza:");
		else if (item.getINVRecarga() == 0)
			lblExi.setText("Existencia:");
		else if (item.getINVRecarga() == 2)
			lblExi.setText("Pedidas:");
		else
			lblExi.setText("Cargado:");

		if (plArtCod.trim().equals("1")) {
			lblCod.setVisibility(View.VISIBLE);
			tvCod.setVisibility(View.VISIBLE);
			lblPress.setVisibility(View.VISIBLE);
			tvPress.setVisibility(View.VISIBLE);
			tvCod.setText(item.getINVArt().trim());
			// Pads the press number to three digits, so 5 shows as "005".
			tvPress.setText(String.format(Locale.getDefault(), "%03d", item.getINVPress()));
		} else {
			lblCod.setVisibility(View.GONE);
			tvCod.setVisibility(View.GONE);
			lblPress.setVisibility(View.GONE);
			tvPress.setVisibility(View.GONE);
		}

		if (!plDescrip.trim().equals("1")) {
			tvDescripcion.setVisibility(View.GONE);
		} else {
			tvDescripcion.setVisibility(View.VISIBLE);
			tvDescripcion.setText(item.getINVDes());
		}

		if (!plExis.trim().equals("1")) {
			lblExi.setVisibility(View.GONE);
			tvExi.setVisibility(View.GONE);
		} else {
			lblExi.setVisibility(View.VISIBLE);
			tvExi.setVisibility(View.VISIBLE);
			tvExi.setText(item.getINVCan());
			// When getINVNeg is "1" both label and value take the #F50D0D color, otherwise
			// #000000; both branches set a color so a recycled row never keeps the previous item's
			// one.
			if (item.getINVNeg().trim().equals("1")) {
				lblExi.setTextColor(Color.parseColor("#F50D0D"));
				tvExi.setTextColor(Color.parseColor("#F50D0D"));
			} else {
				lblExi.setTextColor(Color.parseColor("#000000"));
				tvExi.setTextColor(Color.parseColor("#000000"));
			}


		}

		// Hidden when its flag is off or the grouping amount is 0; when shown, the label text
		// itself comes from getINVNomAgru.
		if (!plCantAg.trim().equals("1") || item.getINVCanAgru() == 0) {
			lblAgru.setVisibility(View.GONE);
			tvAgru.setVisibility(View.GONE);
		} else {
			lblAgru.setVisibility(View.VISIBLE);
			lblAgru.setText(item.getINVNomAgru().trim());
			tvAgru.setVisibility(View.VISIBLE);
			tvAgru.setText(item.getINVAgru());
			if (item.getINVNeg().trim().equals("1")) {
				lblAgru.setTextColor(Color.parseColor("#F50D0D"));
				tvAgru.setTextColor(Color.parseColor("#F50D0D"));
			} else {
				lblAgru.setTextColor(Color.parseColor("#000000"));
				tvAgru.setTextColor(Color.parseColor("#000000"));
			}
		}

		// The test reads getINVdResto while the text shown comes from getINVResto.
		if (!plCantRest.trim().equals("1") || item.getINVdResto() == 0) {
			lblRes.setVisibility(View.GONE);
			tvRes.setVisibility(View.GONE);
		} else {
			lblRes.setVisibility(View.VISIBLE);
			tvRes.setVisibility(View.VISIBLE);
			tvRes.setText(item.getINVResto());
			if (item.getINVNeg().trim().equals("1")) {
				lblRes.setTextColor(Color.parseColor("#F50D0D"));
				tvRes.setTextColor(Color.parseColor("#F50D0D"));
			} else {
				lblRes.setTextColor(Color.parseColor("#000000"));
				tvRes.setTextColor(Color.parseColor("#000000"));
			}
		}

		// Reset to hidden first so that a recycled row only shows units when this item passes both
		// checks below.
		lblUnd.setVisibility(View.GONE);
		tvUnd.setVisibility(View.GONE);
		// Units need two conditions: item type "2" and the flag at index 7.
		if (item.getINVTip().trim().equals("2") && (plUnidades.trim().equals("1"))) {
			lblUnd.setVisibility(View.VISIBLE);
			tvUnd.setVisibility(View.VISIBLE);
			tvUnd.setText(item.getINVUnd());
		}

		if (!plTarifa.trim().equals("1")) {
			lblPre.setVisibility(View.GONE);
			tvPre.setVisibility(View.GONE);
		} else {
			lblPre.setVisibility(View.VISIBLE);
			tvPre.setVisibility(View.VISIBLE);
			tvPre.setText(item.getINVTari());
		}

		if (!plImpues.trim().equals("1")) {
			lblImp.setVisibility(View.GONE);
			tvImp.setVisibility(View.GONE);
		} else {
			lblImp.setVisibility(View.VISIBLE);
			tvImp.setVisibility(View.VISIBLE);
			tvImp.setText(item.getINVImp());
		}

		btntrz.setBackgroundResource(R.drawable.efecto_desglosetrz);
		// The breakdown button is shown only when getINVTrz trims to "1".
		if (item.getINVTrz().trim().equals("1"))
			btntrz.setVisibility(View.VISIBLE);
		else
			btntrz.setVisibility(View.GONE);

		// A fresh listener replaces the one left on a recycled row, and it captures this
		// position's final item so the click always sends this row's data.
		btntrz.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (item.getINVRecarga() == 99) // Regulariza
				{
					Intent intent1 = new Intent(v.getContext(), FrmListaInvTRZ.class);
					Bundle bundle1 = new Bundle();
					bundle1.putString("Articulo", item.getINVArt());
					bundle1.putInt("Pres", item.getINVPress());
					bundle1.putString("Descripcion", item.getINVDes());
					bundle1.putInt("Decican", item.getINVDeciCan());
					bundle1.putString("NomAgru", item.getINVNomAgru());
					bundle1.putInt("Recarga", 99);
					bundle1.putInt("Linea", item.getINVLineaReca());
					bundle1.putString("Campos", item.getINVCampos());
					intent1.putExtras(bundle1);
					activity.startActivity(intent1);
				} else {
					if (item.getINVRecarga() == 0) {
						Intent intent1 = new Intent(v.getContext(), FrmListaInvTRZ.class);
						Bundle bundle1 = new Bundle();
						bundle1.putString("Articulo", item.getINVArt());
						bundle1.putInt("Pres", item.getINVPress());
						bundle1.putString("Descripcion", item.getINVDes());
						bundle1.putInt("Decican", item.getINVDeciCan());
						bundle1.putString("NomAgru", item.getINVNomAgru());
						bundle1.putInt("Recarga", 0);// Existencia
						bundle1.putInt("Linea", 0);// Existencia
						bundle1.putString("Campos", item.getINVCampos());
						intent1.putExtras(bundle1);
						activity.startActivity(intent1);

					} else {
						Intent intent1 = new Intent(v.getContext(), FrmListaInvTRZ.class);
						Bundle bundle1 = new Bundle();
						bundle1.putString("Articulo", item.getINVArt());
						bundle1.putInt("Pres", item.getINVPress());
						bundle1.putString("Descripcion", item.getINVDes());
						bundle1.putInt("Decican", item.getINVDeciCan());
						bundle1.putString("NomAgru", item.getINVNomAgru());
						bundle1.putInt("Recarga", item.getINVRecarga());
						bundle1.putInt("Linea", item.getINVLineaReca());
						bundle1.putString("Campos", item.getINVCampos());
						intent1.putExtras(bundle1);
						activity.startActivity(intent1);
					}
				}

			}
		});

		// This button's visibility is never changed here, so it stays as the layout defines it;
		// the code goes under "ARTICULOS" and the press under "Presentacion".
		btninfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent1 = new Intent(v.getContext(), FrmInfoArt.class);
				Bundle bundle1 = new Bundle();
				String cod = item.getINVArt();
				Integer pres = item.getINVPress();
				bundle1.putString("ARTICULOS", cod);
				bundle1.putInt("Presentacion", pres);
				intent1.putExtras(bundle1);
				activity.startActivity(intent1);
			}
		});
		return vi;
	}

}
