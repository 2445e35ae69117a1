/*
 * Binds one of two lists to an Android list, chosen once by the constructor: PedidosCab order
 * headers shown with item_dorecogido, or AlbCirCab records shown with item_encuesta. The
 * plAlbaranes flag set at construction decides which list getCount, getItem, getItemId and getView
 * read, and the getAbc helpers read only the AlbCirCab list. In order mode a row shows the order
 * code with a sent marker, a colored document label, a type label and client data. Its background
 * drawable is picked by the pending-trace flag first, then the sent flag, then a default, and the
 * info button opens FrmTotales with the order's keys. In the other mode a row shows only a code
 * and a date.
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
import quaritix.beans.AlbCirCab;
import quaritix.beans.PedidosCab;

public class DocRecoAdapter extends BaseAdapter {
	protected Activity activity;
	/**
	 * Filled only by the two-argument constructor; stays null in the AlbCirCab mode.
	 */
	protected ArrayList<PedidosCab> items;
	/**
	 * Filled only by the three-argument constructor; stays null in the order mode.
	 */
	protected ArrayList<AlbCirCab> arrAlb;

	protected boolean plAlbaranes = false;

	public DocRecoAdapter(Activity activity, ArrayList<PedidosCab> items) {
		this.activity = activity;
		this.items = items;
		plAlbaranes = false;
	}

	/**
	 * plAlbaran must be true for arrAlb to be read; with false, every accessor reads items, which
	 * this constructor leaves null.
	 */
	public DocRecoAdapter(Activity activity, ArrayList<AlbCirCab> items,
			boolean plAlbaran) {
		this.activity = activity;
		this.arrAlb = items;
		this.plAlbaranes = plAlbaran;
	}

	@Override
	public int getCount() {
		if (!plAlbaranes)
			return items.size();
		else
			return arrAlb.size();

	}

	@Override
	public Object getItem(int position) {
		if (!plAlbaranes)
			return items.get(position);
		else
			return (arrAlb.get(position));
	}

	@Override
	public long getItemId(int position) {
		long lInd;

		if (!plAlbaranes)
			lInd = items.get(position).get_id();
		else
			lInd = arrAlb.get(position).get_id();
		return lInd;
	}

	/**
	 * The getAbc helpers give callers fields of an AlbCirCab by list position and work only in the
	 * AlbCirCab mode.
	 */
	public String getAbcCodigo(int posicion) {
		AlbCirCab oAlbCirCab = arrAlb.get(posicion);

		return oAlbCirCab.getcCodigo();
	}

	public int getAbcEje(int posicion) {
		AlbCirCab oAlbCirCab = arrAlb.get(posicion);

		return oAlbCirCab.getiEje();
	}

	public int getAbcTermi(int posicion) {
		AlbCirCab oAlbCirCab = arrAlb.get(posicion);

		return oAlbCirCab.getiTer();
	}

	public float getAbcNumero(int posicion) {
		AlbCirCab oAlbCirCab = arrAlb.get(posicion);

		return oAlbCirCab.getdNum();
	}

	/**
	 * Returns the record's getcSWOpen value unchanged.
	 */
	public String getAbcAbierta(int posicion) {
		AlbCirCab oAlbCirCab = arrAlb.get(posicion);

		return oAlbCirCab.getcSWOpen();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup p) {
		if (convertView == null) {
			LayoutInflater inf = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout is chosen by the mode. Since the mode never changes after construction, a
			// recycled row always has the views the branch below expects.
			if (!plAlbaranes) {
				convertView = inf.inflate(R.layout.item_dorecogido, null);
			} else {
				convertView = inf.inflate(R.layout.item_encuesta, null);
			}
		}

		if (!plAlbaranes) {
			TextView tvPedido = (TextView) convertView
					.findViewById(R.id.tvpedido);
			TextView tvDocDoc = (TextView) convertView
					.findViewById(R.id.tvdocdoc);
			TextView tvTipo = (TextView) convertView.findViewById(R.id.tvtipo);
			TextView tvFiscal = (TextView) convertView
					.findViewById(R.id.tvfiscal);
			TextView tvComercial = (TextView) convertView
					.findViewById(R.id.tvcomercial);
			TextView tvCodigo = (TextView) convertView
					.findViewById(R.id.tvcodigo);
			TextView tvDe = (TextView) convertView.findViewById(R.id.tvde);
			TextView tvDEnt = (TextView) convertView.findViewById(R.id.tvDEnt);
			
			Button btnInfo = (Button) convertView.findViewById(R.id.btninfo);

			TextView tvCan = (TextView) convertView.findViewById(R.id.tvCan);
			tvCan.setVisibility(View.GONE);

			LinearLayout lyColor = (LinearLayout) convertView
					.findViewById(R.id.lycolor);

			final PedidosCab item = items.get(position);

			String cPedido;

			// A sent order (getiEnviado of 1) gets a "     (ENVIADO)" suffix after its code.
			cPedido = (item.getiEnviado() == 1) ? item.getPedido()
					+ "     (ENVIADO)" : item.getPedido();

			tvPedido.setText(cPedido);

			String cDocDoc = item.getDocDoc();

			String cTipo;

			if (!item.getTipoDoc().equals("V")) {
				cTipo = "Devolución";
			} else {
				cTipo = "Venta";
			}

			// Unlike the order-import list, the (NE) prefix needs a non-null supplier and a
			// document type of "Pedido".
			if (item.getProveedor() != null
					&& !item.getProveedor().trim().equals("")
					&& cDocDoc.trim().equals("Pedido"))
				cTipo = "(NE)" + cTipo;

			// A cancelled document shows only "(ANULADO)" in blue with an empty type. Otherwise
			// the document type is shown green in parentheses, and it turns red together with the
			// type when getDos is "1".
			if (cDocDoc.trim().equals("Anulado")) {
				tvDocDoc.setText("(ANULADO)");
				tvDocDoc.setTextColor(Color.BLUE);
				tvTipo.setText("");
			} else {
				tvDocDoc.setTextColor(Color.parseColor("#368200"));
				tvDocDoc.setText("(" + item.getDocDoc() + ")");
				// The first bind of a row saves the type label's current colors in its tag before
				// any red is applied, so later binds can restore them.
				if (!(tvTipo.getTag() instanceof ColorStateList))
					tvTipo.setTag(tvTipo.getTextColors());
				tvTipo.setTextColor((ColorStateList) tvTipo.getTag());
				tvTipo.setText((item.getTipoCli() == 9) ? cTipo + " Detall"
						: cTipo);

				if (item.getDos().trim().equals("1")) {
					tvDocDoc.setTextColor(Color.RED);
					tvTipo.setTextColor(Color.RED);
				}

			}
			// Formato de color condicional
			if (item.getPenTRZ().equals("1"))
				lyColor.setBackgroundResource(R.drawable.degradado_amarillo);
			else if (item.getiEnviado() == 1)
				lyColor.setBackgroundResource(R.drawable.degradado_azulclaro);
			else
				lyColor.setBackgroundResource(R.drawable.degradado_verdeclaro);

			tvCodigo.setText(item.getCliente().trim());

			// DE is padded to three digits, so 7 shows as "007".
			tvDe.setText(String.format(Locale.getDefault(),"%03d", item.getDE()));

			// Null names become empty strings, so the checks below never see null.
			String cFisico = (item.getNomFis() == null)?"":item.getNomFis().trim();
	
			String cComercial =  (item.getNomCom() == null)?"":item.getNomCom().trim();
	

			tvFiscal.setText(cFisico);

			if (cComercial.trim().equals("")) {
				tvComercial.setText("");
			} else {
				tvComercial.setText("(" + cComercial + ")");
			}

			tvDEnt.setText(item.getcDirEnt());

			// Set on each bind, so a recycled button always opens the totals for the order now in
			// this row.
			btnInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent x = new Intent(v.getContext(), FrmTotales.class);
					Bundle b = new Bundle();
					b.putString("pedido", item.getPedido());
					b.putInt("ejercicio", item.getEje());
					b.putString("serie", item.getSerie());
					b.putInt("centro", item.getCentro());
					b.putString("emisor",String.format(Locale.getDefault(), 
							"%02d", item.getTermi()));
					b.putFloat("numero", item.getNumero());
					// Unlike the order-import list, the document type is also sent, under "tipo".
					b.putString("tipo", item.getDocDoc());
					b.putString("SWDocReco", "1");
					x.putExtras(b);
					activity.startActivity(x);
				}
			});
		} else {
			// AlbCirCab rows reuse the item_encuesta views: the code goes in the article field at
			// text size 30, and the date follows five spaces in the description field.
			AlbCirCab oAlb = arrAlb.get(position);

			TextView tvArticulo = (TextView) convertView.findViewById(R.id.tvArticulo);
			TextView tvDescripcionArt = (TextView) convertView.findViewById(R.id.tvDescripcionArt);

			tvArticulo.setText(oAlb.getcCodigo());
			tvArticulo.setTextSize(30);
			tvDescripcionArt.setText("     " + oAlb.getcFec());
		}
		return (convertView);

	}

}
