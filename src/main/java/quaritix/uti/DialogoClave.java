/*
 * A full-screen password dialog whose OK button is shown only while the trimmed input equals the
 * expected key. The expected key is the first five characters of ogeneral.getcVar2() when that is
 * present and not blank, and otherwise a five-character key taken from today's date. OK reports
 * true to mListener and Cancel reports false, and both then dismiss the dialog.
 */
package quaritix.uti;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import quaritix.app.R;
import quaritix.beans.General;

public class DialogoClave extends DialogFragment {

 	public Dialog customDialog = null;
 	public onSubmitListener mListener;	
	private EditText etCla;
	/**
	 * Date-based fallback key, set by ClaveFecha when the dialog is built.
	 */
	private String pcPASS;
	private Button btnOk, btnCancelar;
	/**
	 * Optional; when it is null, the date key is always used.
	 */
	public General ogeneral;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		dialog.setContentView(R.layout.dialogo_clave);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
		
		btnOk = dialog.findViewById(R.id.btnaceptar);
		btnCancelar = dialog.findViewById(R.id.btncancelar);
		etCla = dialog.findViewById(R.id.etClave);
		etCla.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Recomputes the expected key on every keystroke: take cVar2, fall back to pcPASS
				// if it is null, cut it to five characters, and fall back to pcPASS again if the
				// result is blank.
				String toEditText = etCla.getText().toString();//etClave
				String pcClaveCom;
        if (ogeneral == null) {
        	pcClaveCom = pcPASS;
        } else {
          pcClaveCom = ogeneral.getcVar2();
          if (pcClaveCom == null) {
          	pcClaveCom = pcPASS;
          }
          if (pcClaveCom.length() > 5) {
            pcClaveCom = pcClaveCom.substring(0,5);
          }
          if (pcClaveCom.trim().equals("")) {
          	pcClaveCom = pcPASS;
          }
        }
        // Only the input is trimmed, so a stored key with spaces inside its first five characters
        // can only match input with the same spaces.
        if (!toEditText.trim().equals(pcClaveCom)) {
          btnOk.setVisibility(View.GONE);
        } else {
          btnOk.setVisibility(View.VISIBLE);
        }
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {			
			}
			
			@Override
			public void afterTextChanged(Editable s) {				
			}
		});
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.setOnFINSubmitListener(true);
				dismiss();
			}
		});
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.setOnFINSubmitListener(false);
				dismiss();
			}
		});
		// Starts hidden, so OK cannot be pressed until a matching key has been typed.
		btnOk.setVisibility(View.GONE);
		// Must run before any typing, because the watcher reads pcPASS as its fallback.
		ClaveFecha();
		etCla.requestFocus();
		
		return dialog;
	}

	/**
	 * Writing the date as d1d2/m1m2/y1y2y3y4 (character indices 0, 1, 3, 4 and 8), the key becomes
	 * d2 d1 m1 y3 m2. It uses the device's current date, and because the format has no explicit
	 * locale, its digits follow the default locale.
	 */
	private void ClaveFecha() {
		//Del array de la fecha equivalencia
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String FechaActual = sdf.format(new Date());
		pcPASS = FechaActual.substring(1,2)+FechaActual.substring(0,1)+FechaActual.substring(3,4)+
		FechaActual.substring(8,9)+FechaActual.substring(4,5);
	}

	public interface onSubmitListener {
		public void setOnFINSubmitListener(boolean devuelvo);
	}
	
}
