/*
 * A plain Dialog version of the password check: OK is shown only while the trimmed input matches
 * cVar2's first five characters or, failing that, the key taken from today's date. OK calls
 * myListener.finDialogoKK(true) and Cancel calls it with false, and both then dismiss the dialog.
 * The picolor field chooses between the layout's own backgrounds and a red gradient. Both picolor
 * and ogeneral must be set before show(), since onCreate reads picolor and the text watcher reads
 * ogeneral.
 */
package quaritix.uti;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

import quaritix.app.R;
import quaritix.beans.General;

public class DialogoClaveActi extends Dialog implements
		android.view.View.OnClickListener {

	public Activity c;
	private Button btnOk, btnCancelar;
	private EditText etCla;
	private String pcPASS;
	public General ogeneral;
	/**
	 * Any value other than 1, including the default 0, paints both layouts with the red gradient.
	 */
	public int picolor=0;
	public ClaveListener myListener;

	public DialogoClaveActi(Activity a,  ClaveListener myListener) {
		super(a);
		this.c = a;
		this.myListener = myListener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialogo_clave);
   	final LinearLayout Layout =  findViewById(R.id.linearLayout2);
		final LinearLayout layoutBarra =  findViewById(R.id.Lybarra);
		// Applied in onCreate, so changing picolor after the dialog is shown has no effect.
		if (picolor!= 1) {//Rojo
			Layout.setBackground(c.getResources().getDrawable(R.drawable.degradado_rojo));
			layoutBarra.setBackground(c.getResources().getDrawable(R.drawable.degradado_rojo));
		}
		btnOk = findViewById(R.id.btnaceptar);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Visible only after a matching key is typed, so true means the key was accepted.
				myListener.finDialogoKK(true);
				dismiss();
			}
		});
		btnCancelar = findViewById(R.id.btncancelar);
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myListener.finDialogoKK(false);
				dismiss();
			}
		});
		etCla = findViewById(R.id.etClave);
		etCla.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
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
        // The match follows the same rules as DialogoClave: only the input is trimmed, and a blank
        // or null cVar2 falls back to pcPASS.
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
		
		// Hide OK first, then compute pcPASS before the field receives focus and input.
		btnOk.setVisibility(View.GONE);
		ClaveFecha();
		etCla.requestFocus();		
	}

	/**
	 * Same derivation as in DialogoClave: from d1d2/m1m2/y1y2y3y4, the key is d2 d1 m1 y3 m2,
	 * taken from the device's current date.
	 */
	private void ClaveFecha() {
		//Del array de la fecha equivalencia
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String FechaActual = sdf.format(new Date());
		pcPASS = FechaActual.substring(1,2)+FechaActual.substring(0,1)+FechaActual.substring(3,4)+
		FechaActual.substring(8,9)+FechaActual.substring(4,5);
	}

	/**
	 * Required by the implemented interface; the buttons use their own listeners, so this method
	 * does nothing.
	 */
	@Override
	public void onClick(View v) {	
	}

	public interface ClaveListener {
		void finDialogoKK(boolean devuelvo);
	}
	
}
