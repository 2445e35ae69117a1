/*
 * Offers a choice among the articles that share one barcode, so the caller learns which article
 * code and presentation to use. The CodBarr rows for pcBarras, joined to Articulos, fill either a
 * spinner or a tap-to-select ListView. Character 20 of pcUsuVARSW picks which of the two is used.
 * Accepting calls mListener.setDevolver("Y", code, presentation), and cancelling calls it with "N"
 * and empty strings. The caller must set mListener, db and pcBarras before the dialog is created;
 * a system recreation leaves mListener null, and onCreate then closes the fragment.
 */
package quaritix.uti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.ArtComboAdapter;
import quaritix.adapters.ListViewArticulosEanAdapter;
import quaritix.app.R;
import quaritix.beans.ComboArt;

public class DialogoBarras extends DialogFragment {
	
	public Dialog customDialog = null;
 	public onSubmitListener mListener;

	/**
	 * Filled by whichever loader runs; the ListView's row positions index directly into this list.
	 */
	private ArrayList<ComboArt> arrArti = new ArrayList<>();
	Spinner spArti;
	private ArtComboAdapter adapArt; 
	private ComboArt oCombo;
	private Button btnOk, btnCancelar, btnAceptar;
	private ListView lvArticulos;
	private ListViewArticulosEanAdapter adapter;
	public String pcBarras;
	public SQLiteDatabase db;
	private View vAnterior;
	/**
	 * Position of the tapped ListView row; -1 means no row has been tapped yet.
	 */
	private int piSeleccionado = -1;
  public String pcUsuVARSW;
  /**
   * True selects the ListView layout; it stays false when pcUsuVARSW is null.
   */
  private boolean plConsciente = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mListener == null) { //recreado por el sistema (p.ej. al girar): listener, db y codigo se pierden, se cierra
			setShowsDialog(false);
			dismiss();
		}
	}
	
 	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
    // The flag is read only from the single character at index 20, after trimming, so the string
    // must be at least 21 characters long.
    if (pcUsuVARSW != null) {
      //Para arti consciente un LISTVIEW y otros un SPINNER
      if (pcUsuVARSW.substring(20,21).trim().equals("1")) {
      	//Consciente 1	
      	plConsciente = true;
			}
    }
    // Spinner mode: whatever item is currently shown in the spinner is the one returned.
    if (plConsciente == false) { //spinner como siempre
			dialog.setContentView(R.layout.dialogo_barras);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.show();
			//No baraja mira donde seleccionan y ese es
			spArti = dialog.findViewById(R.id.spArti);
			spArti.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					spArti.requestFocus();
				}
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					oCombo = (ComboArt)spArti.getSelectedItem();
					spArti.requestFocus();
				}
			});
			btnOk = dialog.findViewById(R.id.btnaceptar);
			btnOk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads the selection again at click time instead of trusting the oCombo
					// cached by the selection listener.
					oCombo = (ComboArt) spArti.getSelectedItem();
					String lcCod = oCombo.getCod();
					String lcPre = oCombo.getPress();
					// Neither accept handler dismisses the dialog; the listener is given the
					// result and the dialog itself stays open.
					mListener.setDevolver("Y",lcCod,lcPre);
				}
			});
			CargaspArti();
		} else {
		  //CONSCIENTE listview y seleccionar	
			dialog.setContentView(R.layout.dialogo_ean_listview);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.show();
			btnAceptar = dialog.findViewById(R.id.btnAceptar);
			// The accept button stays hidden until a row is tapped, so arrArti.get(piSeleccionado)
			// below never runs with -1.
			btnAceptar.setVisibility(View.GONE);
			lvArticulos = dialog.findViewById(R.id.lvArticulos);
			lvArticulos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> a, View v, int position, long id) {
					// Highlights the tapped row and restores the previous one to the normal
					// colour, so only one row looks selected at a time.
					if (piSeleccionado == -1){ 
		    		v.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));//primer seleccionado
		    		vAnterior = v;
					} else { 
						vAnterior.setBackgroundColor(getResources().getColor(R.color.verdeclaro));	//regreso al vAnterior
						vAnterior = v;
						v.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));	//pinto el nuevo	
					}	
					piSeleccionado = position;//dejamos seleccionado 
    			btnAceptar.setVisibility(View.VISIBLE);
				}
			});
			btnAceptar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {		
					oCombo = arrArti.get(piSeleccionado);
						String lcCod = oCombo.getCod();
						String lcPre = oCombo.getPress();
						mListener.setDevolver("Y",lcCod,lcPre);
				}
			});
			CargaLvArti();
		}
		// Both layouts must contain btncancelar, because this lookup runs after either branch.
		btnCancelar = dialog.findViewById(R.id.btncancelar);
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.setDevolver("N","","");
			}
		});
		return dialog;
	}
	
	//Caso de seleccion de articulo con el mismo EAN
	private void CargaspArti() {
		try {
			String ssql = "SELECT CodBarr.fcBarrArt, CodBarr.fiBarrPrese, Articulos.fcArtDes, Articulos.fcArtRes "
							+ "FROM CodBarr LEFT OUTER JOIN Articulos ON CodBarr.fcBarrArt = Articulos.fcArtCodigo "
							+ "AND CodBarr.fiBarrPrese = Articulos.fiArtPrese "
							+ "WHERE CodBarr.fcBarrCod = ?";
			// The barcode is bound as a query parameter rather than joined into the SQL text.
			Cursor cAccede = db.rawQuery(ssql, new String[]{String.valueOf(pcBarras)});
			if (cAccede.moveToFirst()){
				String lcArt;
				String lcPre;
				String lcDes;
				String lcRes;
				do {
					lcArt = cAccede.getString(0);
					// The presentation is zero-padded to three digits, so 2 becomes "002".
					lcPre = String.format(Locale.getDefault(),"%03d",cAccede.getInt(1));
					lcDes = cAccede.getString(2);
					lcRes = cAccede.getString(3);
					arrArti.add(oCombo = new ComboArt(lcArt,lcPre,lcDes,lcRes));
				} while (cAccede.moveToNext());
			}
			cAccede.close();
			adapArt = new ArtComboAdapter(getActivity(), arrArti);
			spArti.setAdapter(adapArt);
			// Selecting position 0 means the first matching article is returned if the user
			// accepts without changing anything.
			spArti.setSelection(0);//por si ya ha seleccionado
		}catch (Exception e) {
			Aviso("Error articulos mismo EAN");
		}
	}
	
	/**
	 * Same query and row building as CargaspArti, but the rows feed the ListView adapter.
	 */
	private void CargaLvArti() { //Carga el LISTVIEW con los ean recuperados
		try {
			String lcArt = "";	String lcPre = ""; String lcDes = ""; String lcRes = "";
			String ssql = "SELECT CodBarr.fcBarrArt, CodBarr.fiBarrPrese, Articulos.fcArtDes, Articulos.fcArtRes "
							+ "FROM CodBarr LEFT OUTER JOIN Articulos ON CodBarr.fcBarrArt = Articulos.fcArtCodigo "
							+ "AND CodBarr.fiBarrPrese = Articulos.fiArtPrese "
							+ "WHERE CodBarr.fcBarrCod = ?";
			Cursor cAccede = db.rawQuery(ssql, new String[]{String.valueOf(pcBarras)});
			if (cAccede.moveToFirst()){
				do {
					lcArt = cAccede.getString(0);
					lcPre = String.format(Locale.getDefault(),"%03d",cAccede.getInt(1));
					lcDes = cAccede.getString(2);
					lcRes = cAccede.getString(3);
					arrArti.add(oCombo = new ComboArt(lcArt,lcPre,lcDes,lcRes));
				} while (cAccede.moveToNext());
			}
			cAccede.close();
			adapter = new ListViewArticulosEanAdapter(getActivity(), arrArti);
			lvArticulos.setAdapter(adapter);
		}catch (Exception e) {
			Aviso("Error articulos mismo EAN");
		}
	}
	
	/**
	 * Shows a modal alert that cannot be cancelled and has a single neutral button, which closes
	 * it.
	 */
	public void Aviso(String mens) {
		AlertDialog.Builder dialogo1 = new AlertDialog.Builder(getActivity());
		dialogo1.setTitle("Teradroid (Ejemplosoft)");
		dialogo1.setMessage(mens);
	   dialogo1.setCancelable(false);
	   dialogo1.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
	     public void onClick(DialogInterface dialogo1, int id) {
	        dialogo1.cancel();
	        dialogo1.dismiss();
	     }
	   });
	   dialogo1.create().show();
	}
	
	/**
	 * Callback with "Y" or "N", the article code and the three-digit presentation.
	 */
	public interface onSubmitListener {
		public void setDevolver(String devuelvo, String pcArti, String pcPres);
	}

}
