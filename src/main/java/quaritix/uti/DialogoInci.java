/*
 * Shows a full-screen dialog where the user picks an incident from a spinner and may type a note
 * for it. The spinner is filled from the INCIDENCIAS table, with a fixed "000" entry added first.
 * Each selection asks InciSemi whether that incident takes text, and the note box is shown or
 * hidden to match. OK reports "Y", the selected code and the filtered note through mListener, and
 * Cancel reports "N" with empty strings; both then dismiss. db and mListener must be set before
 * the dialog is created, because CargaSpInci queries db and both buttons call mListener without a
 * null check.
 */
package quaritix.uti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.IncilinAdapter;
import quaritix.app.R;
import quaritix.beans.Combo;

public class DialogoInci extends DialogFragment {
		
	/**
	 * Receives the dialog's result from both buttons; a null listener makes either click throw
	 * before dismiss() runs.
	 */
	public onSubmitListener mListener; //esto es para devolver el texto
	
	  /**
	   * Shared scratch entry: the load loop overwrites it for each row, and both listeners replace
	   * it with the spinner's current item.
	   */
	  private Combo oCombo;
	  /**
	   * Backing list for the spinner; CargaSpInci adds to it without clearing it first.
	   */
	  private ArrayList<Combo> arrInci = new ArrayList<Combo>();
	  private IncilinAdapter adapInc;
	  Spinner spInci;
	  
	  private EditText etTexto;
	  private Button	btnOk;
	  private Button	btnCancelar;
	  
	  public String pcCli;
	  public int piDE;
	  /**
	   * True when the current selection's incident row is marked to need a note; recomputed on
	   * every selection.
	   */
	  private boolean plSemi;
	  
	  public Dialog customDialog = null;
	  /**
	   * Must be open before the dialog is created; CargaSpInci and InciSemi both query it
	   * directly.
	   */
	  public SQLiteDatabase db;
	  
	  	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity());
		// Sin titulo y a pantalla completa
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 
		
		dialog.setContentView(R.layout.dialogo_inci);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		
		dialog.show();
		etTexto = (EditText)dialog.findViewById(R.id.editText1);
		// Ties the soft keyboard to the note box: gaining focus asks for the keyboard and losing
		// focus hides it.
		etTexto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	            public void onFocusChange(View v, boolean hasFocus) {
	                if (!hasFocus) {
	                	InputMethodManager imm =  (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	        			imm.hideSoftInputFromWindow(etTexto.getWindowToken(), 0);
	                }else{
	                	InputMethodManager imm =  (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	                	imm.showSoftInput(etTexto, InputMethodManager.SHOW_IMPLICIT);  
	                }
	            }
	        });
		 
		spInci = (Spinner)dialog.findViewById(R.id.spInci);
		spInci.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					
			public void onNothingSelected(AdapterView<?> arg0) {
				spInci.requestFocus();
			}
			
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
					
			     oCombo = (Combo) spInci.getSelectedItem();
			     
			     // "000" is the fixed entry from CargaSpInci and has no table row, so it skips the
			     // lookup and never shows the note box.
			     if (oCombo.getCod().trim().equals("000")) {
			    	 plSemi = false;
			     } else {
			    	 plSemi = InciSemi(oCombo.getCod());
			     }
			     // A shown box takes focus so typing can start at once. A hidden box is cleared,
			     // so a note typed for an earlier selection is not sent with the new one.
			     if (plSemi) {
			    	 etTexto.setVisibility(View.VISIBLE);
			    	 etTexto.requestFocus();
			     } else {
			    	 etTexto.setText("");
			    	 etTexto.setVisibility(View.GONE);
			    	 spInci.requestFocus();
			     }

			}
		});
		
		btnOk = (Button) dialog.findViewById(R.id.btnaceptar);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String texto="";
				
			     oCombo = (Combo) spInci.getSelectedItem();
			     String pcCodInc = oCombo.getCod();
			     
			     // The note is only read while the box is visible; otherwise an empty string goes
			     // out with the code.
			     if (etTexto.getVisibility()==View.VISIBLE) {
			    	 texto = Filtro(etTexto.getText().toString());
			     } 
			     
				// The code is the zero-padded string built in CargaSpInci, e.g. "007", or "000"
				// when no incident was chosen.
				mListener.setOnFINSubmitListener("Y", pcCodInc, texto);
		    	 dismiss();
			}
		});

		btnCancelar = (Button) dialog.findViewById(R.id.btncancelar);
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        	mListener.setOnFINSubmitListener("N", "", "");
		        	dismiss();
			}
		});
		
		// Starts hidden; only a selection whose incident needs a note makes it visible.
		etTexto.setVisibility(View.GONE);
		CargaSpInci();
		
		return dialog;
	}
	

	/**
	 * Builds the spinner list: the "000" entry first, then one entry per matching INCIDENCIAS row
	 * in ascending fiIncCod order. Any exception, including a null db, shows an alert. If the
	 * exception comes before setAdapter, the spinner is left without entries.
	 */
	private void CargaSpInci() {
		String pcCodDes,pcDescri;

		try {
		      pcCodDes = "000";
		      pcDescri = "Sin incidencia";
		      oCombo = new Combo(pcCodDes, pcDescri);
		      arrInci.add(oCombo); 
			   
			   //Rellenamos el Spinner
			   	Cursor c = db.rawQuery("SELECT * FROM INCIDENCIAS WHERE fcIncTipo = 'C' AND fiIncCod < 951 ORDER BY fiIncCod", null);
			   	//Nos aseguramos de que existe al menos un registro
			   	if (c.moveToFirst()) {
			   	     //Recorremos el cursor hasta que no haya más registros
			   	     do {
					      // Column 0 is padded to three digits: 7 becomes "007" and 123 stays
					      // "123". Longer values are not cut, so 1234 gives "1234".
					      pcCodDes = String.format(Locale.US,"%03d", c.getInt(0));
					      pcDescri = c.getString(1);
					      oCombo = new Combo(pcCodDes, pcDescri);
					      arrInci.add(oCombo); 
			   	     } while(c.moveToNext());
			   	} 
			   	c.close();

			   	adapInc = new IncilinAdapter(getActivity(), arrInci);
				spInci.setAdapter(adapInc);
				// Opens on the "000" entry, so the dialog starts with no incident and no note box.
				spInci.setSelection(0);

		} catch (Exception ex) {
			Aviso("Error cargando incidencias");
		}

	}
	
	/**
	 * Looks up every row whose fiIncCod equals the code and returns true if any row's fifth
	 * column, trimmed, is "S". The padded code goes into the SQL as a number literal, so "007"
	 * matches fiIncCod 7. No matching row gives false.
	 */
	private boolean InciSemi(String pcInc) {
		String pcSQL;
		boolean plFound = false;
		
		pcSQL = "SELECT * FROM INCIDENCIAS WHERE fiIncCod = "+pcInc;
	   	Cursor c = db.rawQuery(pcSQL, null);
	   	//Nos aseguramos de que existe al menos un registro
	   	if (c.moveToFirst()) {
	   	     //Recorremos el cursor hasta que no haya más registros
	   	     do {
	   	    	 if (c.getString(4).trim().equals("S")) {
	   	    		 plFound = true;
	   	    	 }
	   	     } while(c.moveToNext());
	   	} 
		c.close();
		return plFound;
	}
	
	/**
	 * Rebuilds the string one character at a time. Accented vowels lose their accent and keep
	 * their case, ñ and Ñ both become "N", ç and Ç both become "c", and the apostrophe and acute
	 * accent become "-". For example, "Peña's" becomes "PeNa-s".
	 */
	private String Filtro(String pcChar) {
		String Char =  "";
		String Cad = "";
		
    	for (int Cnt = 0; Cnt < pcChar.length(); Cnt++) {
    	   Char = pcChar.substring(Cnt, Cnt+1);

    	  if (Char.trim().equals("ç")) { Char =  "c"; }
    	  if (Char.trim().equals("Ç")) { Char =  "c"; }
       	  if (Char.trim().equals("'")) { Char =  "-"; }
       	  if (Char.trim().equals("´")) { Char =  "-"; }
       	  if (Char.trim().equals("Ñ")) { Char =  "N"; }
       	  if (Char.trim().equals("ñ")) { Char =  "N"; }
         	
          if (Char.trim().equals("á")) { Char = "a"; }
          if (Char.trim().equals("à")) { Char = "a"; }
          if (Char.trim().equals("é")) { Char = "e"; }
          if (Char.trim().equals("è")) { Char = "e"; }
          if (Char.trim().equals("í")) { Char = "i"; }
          if (Char.trim().equals("ì")) { Char = "i"; }
          if (Char.trim().equals("ó")) { Char = "o"; }
          if (Char.trim().equals("ò")) { Char = "o"; }
          if (Char.trim().equals("ú")) { Char = "u"; }
          if (Char.trim().equals("ù")) { Char = "u"; }
          if (Char.trim().equals("Á")) { Char = "A"; }
          if (Char.trim().equals("À")) { Char = "A"; }
          if (Char.trim().equals("É")) { Char = "E"; }
          if (Char.trim().equals("È")) { Char = "E"; }
          if (Char.trim().equals("Í")) { Char = "I"; }
          if (Char.trim().equals("Ì")) { Char = "I"; }
          if (Char.trim().equals("Ó")) { Char = "O"; }
          if (Char.trim().equals("Ò")) { Char = "O"; }
          if (Char.trim().equals("Ú")) { Char = "U"; }
          if (Char.trim().equals("Ù")) { Char = "U"; }
       	  // Spaces and other characters that trim to nothing take this branch, so the original
       	  // character is kept unchanged.
       	  if (Char.trim().equals("")) {
      	     Cad=Cad + pcChar.substring(Cnt, Cnt+1);
      	  } else { 
        	  Cad=Cad + Char;
        	  Char = "";
      	  }
    	 }

    	return Cad;
	}	
	
	/**
	 * Shows a message the user must close with its single button; back or outside taps do not
	 * close it.
	 */
	public void Aviso(String pcTxt) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("Teradroid (Ejemplo Soft)");
		builder.setMessage(pcTxt);
		builder.setCancelable(false);
		
		builder.setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				dialog.dismiss();
			}
		});
        AlertDialog alertEMI = builder.create();
        alertEMI.show();		
	}
	
	
	/**
	 * answer is "Y" or "N"; on "N" the code and text are both empty.
	 */
	public interface onSubmitListener {
	    public void setOnFINSubmitListener(String answer, String pcCod, String pcTxt);
	}
}
