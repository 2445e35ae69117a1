/*
 * Shows a full-screen dialog for typing free text, prefilled from pcYaDesc1 when that holds
 * non-blank text. OK passes the text through Filtro and reports "Y" with the result, and Cancel
 * reports "N" with an empty string. Both do this through mListener, skip the call when no listener
 * is set, and dismiss either way. Filtro here also turns each line break into a space.
 */
package quaritix.uti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import quaritix.app.R;

public class DialogoTexto extends DialogFragment {
		
	/**
	 * May be null; both buttons then just close the dialog without reporting anything.
	 */
	public onSubmitListener mListener; //esto es para devolver el texto
	  
	  private EditText etTexto;
	  private Button	btnOk;
	  private Button	btnCancelar;
	  
	  public Dialog customDialog = null;
	  
	  /**
	   * Prefills the box when set before the dialog is created; a null or blank value leaves the
	   * box empty.
	   */
	  public String pcYaDesc1;
	  	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity());
		// Sin titulo y a pantalla completa
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 
		
		dialog.setContentView(R.layout.dialogo_texto);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		
		dialog.show();
		etTexto = (EditText)dialog.findViewById(R.id.etTexto);
		// Asks for the keyboard on every focus change, whether focus is gained or lost.
		etTexto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	            public void onFocusChange(View v, boolean hasFocus) {
	                	InputMethodManager imm =  (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	                	imm.showSoftInput(etTexto, InputMethodManager.SHOW_IMPLICIT);  
	            }
	        });
		
		btnOk = (Button) dialog.findViewById(R.id.btnaceptar);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String texto="";
				
				// The text is always filtered, so an empty box sends "Y" with an empty string.
				texto = Filtro(etTexto.getText().toString());
			    
				// A missing listener only skips the report; dismiss() still runs on the next line.
				if (mListener != null) {
					mListener.setOnTXTSubmitListener("Y", texto);
				}
		    	dismiss();
			}
		});

		btnCancelar = (Button) dialog.findViewById(R.id.btncancelar);
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        	if (mListener != null) {
		        		mListener.setOnTXTSubmitListener("N", "");
		        	}
		        	dismiss();
			}
		});

		if (pcYaDesc1 != null && !pcYaDesc1.trim().equals("")) {
			etTexto.setText(pcYaDesc1);
		}
		return dialog;
	}
	
	/**
	 * Works like a character-by-character rewrite: accented vowels lose their accent, ñ and Ñ
	 * become "N", ç and Ç become "c", apostrophes become "-", and "\n" becomes a space. For
	 * example, "Año\nnuevo" becomes "ANo nuevo".
	 */
	private String Filtro(String pcChar) {
		String Char =  "";
		String Cad = "";
		
    	for (int Cnt = 0; Cnt < pcChar.length(); Cnt++) {
    	   Char = pcChar.substring(Cnt, Cnt+1);
    	   char c = pcChar.charAt(Cnt);

    	  // Los saltos de linea se cambian por un espacio
    	  if (c  == '\n') { 
    		  Char = " ";
    		  // Sets a marker for the branch below. The replacement space trims to "", which would
    		  // otherwise copy the original newline back in.
    		  c = 1;
    	  }
    	   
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
          // Whitespace other than "\n", such as spaces, tabs or "\r", is kept as is, so in a
          // "\r\n" pair only the "\n" becomes a space.
          if ((Char.trim().equals("")) && c!=1) {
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
	 * answer is "Y" with the filtered text, or "N" with an empty string.
	 */
	public interface onSubmitListener {
	    public void setOnTXTSubmitListener(String answer, String pcTxt);
	}
}
