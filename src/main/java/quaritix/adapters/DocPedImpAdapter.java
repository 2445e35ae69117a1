/*
 * Binds a list of PedImpCAB order headers to rows of the item_dorecogido layout for an Android
 * list. getView reuses a recycled row when one is given, then fills the order code, a type label,
 * the client code, a three-digit DE, the fiscal and commercial names and the delivery address. It
 * marks the labels red when getcDos is "1". The original text colors of two labels are kept in
 * their view tags when the row is inflated, so a recycled row can be returned to them. The info
 * button's listener builds a Bundle of the order's keys and starts FrmTotales from the held
 * activity.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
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

import quaritix.app.FrmTotales;
import quaritix.app.R;
import quaritix.beans.PedImpCAB;

public class DocPedImpAdapter extends BaseAdapter {
	protected Activity activity;
	protected ArrayList<PedImpCAB> items;

	protected boolean plPediImp = true;

	/**
	 * Holds the caller's list by reference, so later changes to it show once the caller calls
	 * notifyDataSetChanged.
	 */
	public DocPedImpAdapter(Activity activity, ArrayList<PedImpCAB> items) {
		this.activity = activity;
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
		// The row id is the bean's get_id value, not the position.
		return items.get(position).get_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup p) {
		if (convertView == null) {
			LayoutInflater inf = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inf.inflate(R.layout.item_dorecogido, null);

			TextView tvDocDocIni = (TextView) convertView.findViewById(R.id.tvdocdoc);
			// Saves the colors as inflated. This runs only for a new row, so the tag keeps the
			// layout defaults even after the row has been painted red and recycled.
			tvDocDocIni.setTag(tvDocDocIni.getTextColors());
			TextView tvTipoIni = (TextView) convertView.findViewById(R.id.tvtipo);
			tvTipoIni.setTag(tvTipoIni.getTextColors());

		}

		TextView tvPedido = (TextView) convertView.findViewById(R.id.tvpedido);
		TextView tvDocDoc = (TextView) convertView.findViewById(R.id.tvdocdoc);
		TextView tvTipo = (TextView) convertView.findViewById(R.id.tvtipo);
		TextView tvFiscal = (TextView) convertView.findViewById(R.id.tvfiscal);
		TextView tvComercial = (TextView) convertView.findViewById(R.id.tvcomercial);
		TextView tvCodigo = (TextView) convertView.findViewById(R.id.tvcodigo);
		TextView tvDe = (TextView) convertView.findViewById(R.id.tvde);
		TextView tvDEnt = (TextView) convertView.findViewById(R.id.tvDEnt);

		Button btnInfo = (Button) convertView.findViewById(R.id.btninfo);
		btnInfo.setVisibility(View.GONE);

		TextView tvCan = (TextView) convertView.findViewById(R.id.tvCan);
		tvCan.setVisibility(View.GONE);

		LinearLayout lyColor = (LinearLayout) convertView
				.findViewById(R.id.lycolor);

		final PedImpCAB oPedImp = items.get(position);

		tvPedido.setText(oPedImp.getcPedido());

		String cTipo;

		// Any document type other than "V" counts as a return, including an empty one; a null type
		// throws here.
		if (!oPedImp.getcTipoDoc().equals("V")) {
			cTipo = "Devolución";
		} else {
			cTipo = "Venta";
		}

		// The (NE) prefix is added before the Detall suffix, so a return with supplier text and
		// client type 9 reads "(NE)Devolución Detall".
		if (!oPedImp.getcProveedor().trim().equals("")) {
			cTipo = "(NE)" + cTipo;
		}

		tvDocDoc.setText("(  Pedido  )");

		if (oPedImp.getiTipoCli() == 9) {
			cTipo = cTipo + " Detall";
		}

		tvTipo.setText(cTipo);

		// Without the else branch, a recycled row that was red would stay red for the next order;
		// it restores the colors saved in the tags.
		if (oPedImp.getcDos().trim().equals("1")) {
			tvDocDoc.setTextColor(Color.RED);
			tvTipo.setTextColor(Color.RED);
		} else {
			tvDocDoc.setTextColor((ColorStateList) tvDocDoc.getTag());
			tvTipo.setTextColor((ColorStateList) tvTipo.getTag());
		}

		tvCodigo.setText(oPedImp.getcCliente().trim());

		// Pads to three digits, so a DE of 7 shows as "007"; wider values are shown in full.
		tvDe.setText(String.format(Locale.getDefault(),"%03d", oPedImp.getiDE()));

		String cFisico = oPedImp.getcNomFis().trim();
		String cComercial = oPedImp.getcNomCom().trim();

		tvFiscal.setText(cFisico);

		// An empty commercial name leaves the label blank instead of showing "()".
		if (cComercial.trim().equals("")) {
			tvComercial.setText("");
		} else {
			tvComercial.setText("(" + cComercial + ")");
		}

		tvDEnt.setText(oPedImp.getcDirEnt());

		// A new listener is set on each bind, so a recycled button always refers to the order now
		// at this position, captured through the final oPedImp.
		btnInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent x = new Intent(v.getContext(), FrmTotales.class);
				Bundle b = new Bundle();
				b.putString("pedido", oPedImp.getcPedido());
				b.putInt("ejercicio", oPedImp.getiEje());
				b.putString("serie", oPedImp.getcSerie());
				b.putInt("centro", oPedImp.getiCentro());
				// The terminal number is sent as a two-digit string, so 3 becomes "03", while the
				// document number travels as a float.
				b.putString("emisor", String.format(Locale.getDefault(),"%02d", oPedImp.getiTermi()));
				b.putFloat("numero", oPedImp.getdNumero());
				b.putString("SWDocReco", "1");
				x.putExtras(b);
				activity.startActivity(x);
			}
		});

		return (convertView);

	}

}
