/*
 * Binds each Inventa in the given list to a row of the item_lineasinvent layout. Rows whose code
 * trims to "***" get a reduced layout with most fields hidden. Every other row shows code, press
 * and quantity, splits the quantity into whole boxes plus a remainder, loads a scaled thumbnail
 * from the image folder, and wires buttons to FrmGaleria, FrmListaInvEntTRZ and FrmKittDes. The
 * per-position getters hand callers single fields without casting getItem. setSiInventariado
 * changes the flag that getView reads to pick the row background.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import quaritix.app.FrmGaleria;
import quaritix.app.FrmKittDes;
import quaritix.app.FrmListaInvEntTRZ;
import quaritix.app.R;
import quaritix.beans.Inventa;
import quaritix.beans.MdShared;

public class LinInvEntListAdapter extends BaseAdapter {
	boolean plInvenFAb = false;
	protected Activity activity;
	/**
	 * Within this class the field name shadows the Inventa type, so expressions such as
	 * Inventa.get(...) refer to this list.
	 */
	protected ArrayList<Inventa> Inventa;

	public LinInvEntListAdapter(Activity activity, ArrayList<Inventa> items) {
		this.activity = activity;
		Inventa = items;
	}

	public LinInvEntListAdapter(Activity activity, ArrayList<Inventa> items, boolean FAb) {
		this.activity = activity;
		Inventa = items;
		plInvenFAb = FAb;
	}

	public int getCount() {
		return Inventa.size();
	}

	public Object getItem(int position) {
		return Inventa.get(position);
	}

	/**
	 * Unlike the other getters this returns the item's own get_id value, not its position.
	 */
	public long getItemId(int position) {
		return Inventa.get(position).get_id();
	}

	public String getArticulo(int position) {
		return Inventa.get(position).getcCodigo();
	}

	public int getPress(int position) {
		return Inventa.get(position).getiPrese();
	}

	public String getDesc(int position) {
		return Inventa.get(position).getcDes();
	}

	public String getRes(int position) {
		return Inventa.get(position).getcRes();
	}

	public String getTipoArt(int position) {
		return Inventa.get(position).getcTipoArt();
	}

	public float getCan(int position) {
		return Inventa.get(position).getdCan();
	}

	public float getUnd(int position) {
		return Inventa.get(position).getdUnd();
	}

	public int getDeciCan(int position) {
		return Inventa.get(position).getiDeciCan();
	}

	public String getImagen(int position) {
		return Inventa.get(position).getcImagen();
	}

	public String getTrz(int position) {
		return Inventa.get(position).getcTrz();
	}

	/**
	 * A value of 1 makes getView paint the row with degradado_azulclaro; any other value restores
	 * the saved background. The change shows on the row's next bind.
	 */
	public void setSiInventariado(int item, int Valor) {
		Inventa.get(item).setiSiInventa(Valor);
	}

	/**
	 * The whole bind runs inside a try; on any exception the view is returned as far as it was
	 * filled.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = null;
		try {
			vi = convertView;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = inflater.inflate(R.layout.item_lineasinvent, null);
				// The layout's own background is kept in the view's tag once at inflation, so it
				// survives recycling and can be restored further down after a highlighted item has
				// used the row.
				View vFondo = vi.findViewById(R.id.fondo);
				vFondo.setTag(vFondo.getBackground());
			}
			final Inventa item = Inventa.get(position);

			TextView tvDescripcion = (TextView) vi.findViewById(R.id.tvDescripcion);
			TextView tvCantidad = (TextView) vi.findViewById(R.id.tvCantidad);
			TextView tvInf = (TextView) vi.findViewById(R.id.tvInf);
			TextView lblLog = (TextView) vi.findViewById(R.id.lblLog);
			TextView tvLog = (TextView) vi.findViewById(R.id.tvLog);
			TextView lblRes = (TextView) vi.findViewById(R.id.lblRes);
			TextView tvRes = (TextView) vi.findViewById(R.id.tvRes);
			TextView tvUbica = (TextView) vi.findViewById(R.id.tvUbica);
			LinearLayout fondo = (LinearLayout) vi.findViewById(R.id.fondo);
			TextView tvLin = (TextView) vi.findViewById(R.id.tvLin);
			TextView tvCodigo = (TextView) vi.findViewById(R.id.tvCodigo);
			TextView tvpres = (TextView) vi.findViewById(R.id.tvpres);
			ImageButton imagen = (ImageButton) vi.findViewById(R.id.imagen);
			Button btninfo = (Button) vi.findViewById(R.id.btninfo);
			Button btnKitt = (Button) vi.findViewById(R.id.btnKitt);
			TextView textView3 = (TextView) vi.findViewById(R.id.textView3);
			TextView textView4 = (TextView) vi.findViewById(R.id.textView4);
			TextView textView1 = (TextView) vi.findViewById(R.id.textView1);

			tvLin.setVisibility(View.GONE);
			tvDescripcion.setText(item.getcDes());
			final String pcTipoArt = item.getcTipoArt();

			// Hidden first; "***" rows leave it hidden, while other rows make it visible and then
			// let getcTrz decide its final state.
			btninfo.setVisibility(View.GONE);
			// A "***" row hides labels, the kit button and the image, clears the value texts,
			// colors the description #50C0D9 and shows "(Lote Promocional )" in place of the code.
			if (item.getcCodigo().trim().equals("***")) { // Si es ***
				textView3.setVisibility(View.GONE);
				textView4.setVisibility(View.GONE);
				textView1.setVisibility(View.GONE);
				lblLog.setVisibility(View.GONE);
				lblRes.setVisibility(View.GONE);
				tvRes.setVisibility(View.GONE);
				btnKitt.setVisibility(View.GONE);

				tvDescripcion.setTextColor(Color.parseColor("#50C0D9"));
				tvCodigo.setText("(Lote Promocional " + "" + ")");
				tvpres.setText("");
				tvCantidad.setText("");
				tvInf.setText("");
				tvLog.setText("");
				imagen.setVisibility(View.GONE);

			} else { // No es ***
				textView3.setVisibility(View.VISIBLE);
				textView4.setVisibility(View.VISIBLE);
				textView1.setVisibility(View.VISIBLE);
				btninfo.setVisibility(View.VISIBLE);
				imagen.setVisibility(View.VISIBLE);

				tvDescripcion.setTextColor(Color.parseColor("#000000"));
				tvCodigo.setText(item.getcCodigo().trim());
				tvpres.setText(String.format(Locale.getDefault(), "%03d", item.getiPrese()));
				// The raw quantity is passed to MdShared.fFormataVer together with the item's
				// getiDeciCan count.
				tvCantidad.setText(MdShared.fFormataVer(item.getdCan(), item.getiDeciCan()));

				float pnCantidad = item.getdCan();
				float pnUndCajas = 0;

				// Units per box are getdArtUndCom times getdArtMult times getdArtUndLog, only when
				// UndLog and UndCom are both nonzero; a zero Mult also leaves this at 0, and then
				// no split is made.
				if ((item.getdArtUndLog() != 0) && (item.getdArtUndCom() != 0)) {
					pnUndCajas = item.getdArtUndCom() * item.getdArtMult();
					pnUndCajas *= item.getdArtUndLog();
				}
				float nCajas = 0;
				float nUnd = 0;
				boolean plSigno = false;
				// Example with 24 units per box: 50 gives 2 boxes and 2 left over. For -50 the
				// sign is dropped, giving 2 and 2, and both results are then negated to -2 and -2.
				if (pnUndCajas != 0) {
					if (pnCantidad < 0) {
						pnCantidad = 0 - pnCantidad;
						plSigno = true;
					}
					nCajas = (int) (pnCantidad / pnUndCajas);
					nUnd = pnCantidad % pnUndCajas;
					if (plSigno) {
						nCajas = 0 - nCajas;
						nUnd = 0 - nUnd;
					}
				}

				// With at least one whole box, the getcArtAgLog label and the box count are shown,
				// and the remainder only when it is nonzero. Below one box everything is hidden,
				// so 10 of 24 shows no split at all.
				if (nCajas != 0) {
					lblRes.setVisibility(View.GONE);
					tvRes.setVisibility(View.GONE);
					lblLog.setVisibility(View.VISIBLE);
					tvLog.setVisibility(View.VISIBLE);
					lblLog.setText(item.getcArtAgLog());
					tvLog.setText(String.format(Locale.getDefault(), "%.0f", nCajas));

					if (nUnd != 0) {
						lblRes.setVisibility(View.VISIBLE);
						tvRes.setVisibility(View.VISIBLE);
						tvRes.setText(String.format(Locale.getDefault(), "%.0f", nUnd));
					}
				} else {
					lblLog.setVisibility(View.GONE);
					tvLog.setVisibility(View.GONE);
					lblRes.setVisibility(View.GONE);
					tvRes.setVisibility(View.GONE);

				}

				// The kit button is offered only for article type "6".
				if (pcTipoArt.trim().equals("6"))
					btnKitt.setVisibility(View.VISIBLE);
				else
					btnKitt.setVisibility(View.GONE);

				// A getcTrz of "1" shows the breakdown button and leaves tvInf empty; "0" leaves
				// tvInf empty, and any other text is shown in tvInf as is.
				if (item.getcTrz().trim().equals("1")) {
					btninfo.setVisibility(View.VISIBLE);
					tvInf.setText("");// Mostrar el botón del desglose
				} else {
					btninfo.setVisibility(View.GONE);
					if (item.getcTrz().trim().equals("0")) {
						tvInf.setText(""); // No mostrar desglose
					} else {
						tvInf.setText(item.getcTrz());// Sólo mostrar infortrz en caso de sino esté activado Desglose y EL TEXTO TENGA ALGO
					}
				}
				// Imagen del artículo
				Context context = vi.getContext();

				// The file path is the folder from MdShared.FormaPathIMG followed by the item's
				// image name, or "no.jpg" when that name is null.
				String cartpath = MdShared.FormaPathIMG(context);
				//Metodo para sustituir una imagen que no se encontro
				String pcImagen = "no.jpg";
				if (item.getcImagen() != null) {
					pcImagen = item.getcImagen().trim();
				}
				//<!-- Cambiar la imagen de artículos sin imagen cuando INTENTA buscar imagen -->
				File imgFile = new File(cartpath + pcImagen);
				// A missing file or one larger than 0.9 MiB shows the R.drawable.no image.
				// Otherwise the file is decoded with inSampleSize 4, which quarters each side, so
				// a 1600x1200 photo becomes 400x300.
				if (imgFile.exists()) {
					if ((imgFile.length() / 1024.0f / 1024.0f) > 0.9) {
						imagen.setImageResource(R.drawable.no);
					} else {
						BitmapFactory.Options opciones = new BitmapFactory.Options();
						opciones.inSampleSize = 4;
						Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), opciones);
						imagen.setImageBitmap(myBitmap);
					}
				} else
					imagen.setImageResource(R.drawable.no);
			}
			// The background is set on every bind because the row may be recycled.
			if (item.getiSiInventa() == 1) {
				fondo.setBackgroundResource(R.drawable.degradado_azulclaro);
			} else {
				fondo.setBackgroundDrawable((Drawable) fondo.getTag());
			}

			// The null check comes before trim, so a null location shows as empty instead of
			// throwing; a non-blank one is shown in parentheses.
			if (item.getcUbica() != null) {
				if (!item.getcUbica().trim().equals("")) {
					tvUbica.setText("(" + item.getcUbica().trim() + ")");
				} else {
					tvUbica.setText("");
				}

			} else {
				tvUbica.setText("");
			}
			// Attached on every row, though the image is hidden on "***" rows; it sends the code
			// under "ARTICULOS" and the press under "Presentacion".
			imagen.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String cod;
					Integer pres;
					pres = item.getiPrese();
					cod = item.getcCodigo();

					Intent intent = new Intent(v.getContext(), FrmGaleria.class);
					Bundle bundle = new Bundle();
					bundle.putString("ARTICULOS", cod);
					bundle.putInt("Presentacion", pres);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			});
			// Opens the breakdown screen with the description, decimal count, code and press; here
			// the press key is "Press".
			btninfo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent pDatos = new Intent(v.getContext(), FrmListaInvEntTRZ.class);
					Bundle bundle1 = new Bundle();
					bundle1.putString("Descripcion", item.getcDes());
					bundle1.putInt("Decican", item.getiDeciCan());
					bundle1.putString("Articulo", item.getcCodigo());
					bundle1.putInt("Press", item.getiPrese());
					pDatos.putExtras(bundle1);
					activity.startActivity(pDatos);
				}
			});
			// Opens FrmKittDes for this row's article, sending its code, press and description.
			btnKitt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent pDatos = new Intent(v.getContext(), FrmKittDes.class);
					Bundle bundle1 = new Bundle();
					bundle1.putString("Articulo", item.getcCodigo());
					bundle1.putInt("Press", item.getiPrese());
					bundle1.putString("Des", item.getcDes());
					pDatos.putExtras(bundle1);
					activity.startActivity(pDatos);
				}
			});
		} catch (Exception ex) {
			// Any failure is only printed to standard error, so the list keeps running with a
			// partly bound row.
			System.err.println("Error occured: " + ex.getMessage());
			ex.printStackTrace();
		}
		return vi;
	}
}
