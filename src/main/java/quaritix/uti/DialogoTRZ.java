/*
 * Drives one capture screen in which the quantity of an article and presentation is split into
 * traceability lines (lot and up to four dates) until the summed quantity equals the required
 * total. Each line lives in the SQLite table TmpONE. Sumando recomputes the sums and pending
 * amount, CargaSpLOT lists the lines in the spinner, and RecogerEAN opens the entry fields.
 * ValidaLinea checks and inserts a line, then the cycle repeats. Barcodes go to a child
 * DialogoEAN, whose answer comes back through setOnSubmitListener. Lot data can also be picked in
 * FrmSoap and returns through onActivityResult. The parent is notified through mListener with
 * "Cancelar" or "Completado".
 */
package quaritix.uti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import quaritix.adapters.ComboAdapter;
import quaritix.app.FrmSoap;
import quaritix.app.FrmStart;
import quaritix.app.R;
import quaritix.bbdd.GestorAlmaWWTRZ;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorTmpONE;
import quaritix.bbdd.GestorTmpXml;
import quaritix.beans.AlmaWWTRZ;
import quaritix.beans.AlmacenTRZ;
import quaritix.beans.Combo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.TmpONE;
import quaritix.beans.TmpXml;

/**
 * The caller must fill the public fields before showing the dialog: db, mListener, pcArticulo,
 * piPress, pdCANTOT, pdUNDTOT, piDeciCan, pcGenTRZObli, pcGenTRZPide, pcGenFUN, pcUsuVAR and
 * pcLoteAnt. onCreateDialog reads them directly, and a null among them ends in an exception or a
 * toast.
 */
public class DialogoTRZ extends DialogFragment implements DialogoEAN.onSubmitListener {
	
	/**
	 * Receives the outcome of this dialog: "Cancelar" from the cancel button or automatic cancel,
	 * and "Completado" once nothing is pending.
	 */
	public onSubmitListener mListener;
	/**
	 * plYASCAN marks a barcode read through btnMas so the click produced by the same Enter key is
	 * ignored. plFijar sends focus back from etLote to etCan once. plYabtnCamion blocks a second
	 * truck request until onActivityResult clears it.
	 */
	private boolean plNueva=false, plTRZCentral=false, plVerSOAP=false, plVerCamion=false, plYASCAN=false, plFijar=false, plYabtnCamion=false;
	private LinearLayout lyVer, lyUnd, lyTeclado;
	private Button btnOK=null, btnTodo=null, btnCancelar=null, btnAnula=null, btnMas=null, btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btncoma, btnmenos, btnretro, btnsig;
	private Button btnSOAP=null, btnCamion=null;
	private EditText etCan, etUnd, etLote, etCad, etCon, etEnv, etFab;
	/**
	 * pcWW buffers the characters typed on btnMas until Enter. pcSiUnd becomes "1" once the last
	 * TmpONE row has non-zero units.
	 */
	private String pcWW="", pcSiUnd="";
	public int piPress;
	public String pcArticulo;
	/**
	 * piFoco tells Pulsa which field the on-screen keypad writes to: 1 for etCan, 2 for etLote,
	 * any other value for none. piOpci keeps the FrmSoap option (1 or 2) so onActivityResult knows
	 * which table to read.
	 */
	private int piPantawidth, piPantaheight, piOpci, piFoco;
	private boolean plDispoGrande;
	private TextView tvCan, tvUnd, tvLote, tvFcad, tvFcon, tvFenv, tvFfab, lblSUM, lblTOT, lblPEN, lblAG1, lblAG2;
	private float pdCANSUM, pdUNDSUM;
	/**
	 * pdCANTOT and pdUNDTOT are the required quantity and units. pdCANSUM and pdUNDSUM are
	 * recomputed from TmpONE by Sumando.
	 */
	public float pdCANTOT, pdUNDTOT;
	private Spinner spLotes;
	private Combo oCombo;
	public TmpONE oTmpONE;
	public SQLiteDatabase db;
	private GestorBD myBDAdapter;
	private GestorTmpONE gestorONE;
	private String pcUltimoLote, pcSObli, pcSPide;
	private AlmacenTRZ oAlmaTRZ;
	private AlmaWWTRZ oAlmaWWTRZ;
	public TmpONE oTmpONE2;
	private TmpXml oTmpXml;
	public General oGeneral;
	public String pcGenTRZObli, pcGenTRZPide, pcGenFUN, pcUsuExiControl, pcLoteAnt, pcUsuVAR;
	public boolean plTRZLista, plPulsaLV, plXM;
	public boolean plEANExce, plEANExceRec;
	public int piDeciCan;
	/**
	 * plSitexto lets the first scanner key event clear etCan once per capture. RecogerEAN sets it
	 * back to true.
	 */
	private boolean plSwPri, plContinua, plTumbado, plSitexto=true;
	/**
	 * Written by the Yes/No buttons of DialogoAviso and DialogoAvisoExis. Callers read it only
	 * after the nested message loop returns.
	 */
	boolean plResul;
	/**
	 * Pending quantity (pdCANTOT minus pdCANSUM), set by Sumando and handed to DialogoEAN as the
	 * remaining amount.
	 */
	private float pdCanPend;
	public GestorTmpXml gestorXML;
	public GestorAlmacenTRZ gestorALMATRZ;
	
	/**
	 * Holds whichever auxiliary dialog is showing: the cancel-line confirmation or one of the
	 * notices. DialogoAvisoExis dismisses it before creating a new one.
	 */
	private Dialog customDialog=null;
	/**
	 * Orientation requested by the activity before this dialog locked it. onDismiss restores it.
	 */
	private int piOrientaAnt=ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	/**
	 * Handler whose callback throws, used to break out of the nested Looper.loop in the notice
	 * dialogs.
	 */
	private Handler handler=null;
	boolean plYaDialog=false, plINI=true;
	
	DialogoEAN EANDialogo;
	
	public boolean plRecarga=false;
	
	public GestorAlmaWWTRZ gestorALMAWWTRZ;
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Display oDisplay;

        // Builds a full-screen dialog with no title and a transparent background. It records the
        // screen size, locks the orientation, binds every view and listener, and then runs the
        // initial flow from the database.
        final Dialog dialog = new Dialog(getActivity());  
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        oDisplay=getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
            oDisplay.getMetrics(outMetrics);
            float dpHeight = outMetrics.heightPixels;
            float dpWidth  = outMetrics.widthPixels;

            piPantawidth  = (int) dpWidth;
            piPantaheight = (int) dpHeight;
            // A device counts as large only when both pixel dimensions are at least 1000. For
            // example, 1080x1920 is large but 720x1280 is not. Small devices in landscape get the
            // built-in keypad instead of the soft keyboard.
            if (dpWidth>=1000 && dpHeight >=1000) {
            	plDispoGrande=true;
            }
            else {
            	plDispoGrande=false;
            }
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialogo_trz);
		
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// Reglas orientacion
		piOrientaAnt=getActivity().getRequestedOrientation();
		// Locks the activity to the orientation it has now, so the dialog is not rebuilt by a
		// rotation while a capture is open.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else {
		    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		spLotes= (Spinner)dialog.findViewById(R.id.spinner1);
		// Selecting a line in the spinner passes its code (the zero-padded TmpONE index) to
		// PintaONE.
		spLotes.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ComboAdapter adapter = (ComboAdapter) parent.getAdapter();
				
				String pcSelectedCod=adapter.getCodigo(position);
				PintaONE(pcSelectedCod);
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		
		tvCan=(TextView)dialog.findViewById(R.id.tvCan);
		tvUnd=(TextView)dialog.findViewById(R.id.tvUnd);
		tvLote=(TextView)dialog.findViewById(R.id.tvLote);
		tvFcad=(TextView)dialog.findViewById(R.id.tvFcad);
		tvFcon=(TextView)dialog.findViewById(R.id.tvFcon);
		tvFenv=(TextView)dialog.findViewById(R.id.tvFenv);
		tvFfab=(TextView)dialog.findViewById(R.id.tvFfab);
		

		etCan=(EditText)dialog.findViewById(R.id.etCan);

		etUnd=(EditText)dialog.findViewById(R.id.etUnd);
		etLote=(EditText)dialog.findViewById(R.id.etLote);
		etCad=(EditText)dialog.findViewById(R.id.etCad);
		etCon=(EditText)dialog.findViewById(R.id.etCon);
		etEnv=(EditText)dialog.findViewById(R.id.etEnv);
		etFab=(EditText)dialog.findViewById(R.id.etFab);
		
		lblSUM=(TextView)dialog.findViewById(R.id.lblSUM);
		lblTOT=(TextView)dialog.findViewById(R.id.lblTOT);
		lblPEN=(TextView)dialog.findViewById(R.id.lblPEN);
		lblAG1=(TextView)dialog.findViewById(R.id.txtlbl5);
		lblAG2=(TextView)dialog.findViewById(R.id.lblAGRU);
		
		lyTeclado = (LinearLayout)dialog.findViewById(R.id.lyTeclado);
		btn0=(Button)dialog.findViewById(R.id.btn0);
		btn1=(Button)dialog.findViewById(R.id.btn1);
		btn2=(Button)dialog.findViewById(R.id.btn2);
		btn3=(Button)dialog.findViewById(R.id.btn3);
		btn4=(Button)dialog.findViewById(R.id.btn4);
		btn5=(Button)dialog.findViewById(R.id.btn5);
		btn6=(Button)dialog.findViewById(R.id.btn6);
		btn7=(Button)dialog.findViewById(R.id.btn7);
		btn8=(Button)dialog.findViewById(R.id.btn8);
		btn9=(Button)dialog.findViewById(R.id.btn9);
		btncoma=(Button)dialog.findViewById(R.id.btncoma);
		btnmenos=(Button)dialog.findViewById(R.id.btnmenos);
		btnretro=(Button)dialog.findViewById(R.id.btnretro);
		btnsig=(Button)dialog.findViewById(R.id.btnsig);

		// Each digit key appends its digit through Pulsa to whichever field piFoco designates.
		btn0.setOnClickListener(new OnClickListener() { //implement the interface to handle the event of clicking on button
		    public void onClick(View v) {
		    	Pulsa("0");
		    }
		});
		btn1.setOnClickListener(new OnClickListener() { //implement the interface to handle the event of clicking on button
		    public void onClick(View v) {
		    	Pulsa("1");
		    }
		});
		btn2.setOnClickListener(new OnClickListener() { //implement the interface to handle the event of clicking on button
		    public void onClick(View v) {
		    	Pulsa("2");
		    }
		});
		btn3.setOnClickListener(new OnClickListener() { //implement the interface to handle the event of clicking on button
		    public void onClick(View v) {
		    	Pulsa("3");
		    }
		});
		btn4.setOnClickListener(new OnClickListener() { //implement the interface to handle the event of clicking on button
		    public void onClick(View v) {
		    	Pulsa("4");
		    }
		});
		btn5.setOnClickListener(new OnClickListener() { //implement the interface to handle the event of clicking on button
		    public void onClick(View v) {
		    	Pulsa("5");
		    }
		});
		btn6.setOnClickListener(new OnClickListener() { //implement the interface to handle the event of clicking on button
		    public void onClick(View v) {
		    	Pulsa("6");
		    }
		});
		btn7.setOnClickListener(new OnClickListener() { //implement the interface to handle the event of clicking on button
		    public void onClick(View v) {
		    	Pulsa("7");
		    }
		});
		btn8.setOnClickListener(new OnClickListener() { //implement the interface to handle the event of clicking on button
		    public void onClick(View v) {
		    	Pulsa("8");
		    }
		});
		btn9.setOnClickListener(new OnClickListener() { //implement the interface to handle the event of clicking on button
		    public void onClick(View v) {
		    	Pulsa("9");
		    }
		});
		btn0.setOnClickListener(new OnClickListener() { //implement the interface to handle the event of clicking on button
		    public void onClick(View v) {
		    	Pulsa("0");
		    }
		});
		// The keypad comma is appended as text. StringTofloat later turns it into a dot for
		// parsing.
		btncoma.setOnClickListener(new OnClickListener() { //implement the interface to handle the event of clicking on button
		    public void onClick(View v) {
		    	Pulsa(",");
		    }
		});
		
		// The minus key negates the current quantity instead of appending a sign.
		btnmenos.setOnClickListener(new OnClickListener() { //implement the interface to handle the event of clicking on button
		    public void onClick(View v) {
		    	PulsaMenos();
		    }
		});
		btnretro.setOnClickListener(new OnClickListener() { //implement the interface to handle the event of clicking on button
		    public void onClick(View v) {
		    	Pulsa("RETRO");
		    }
		});
		btnsig.setOnClickListener(new OnClickListener() { //implement the interface to handle the event of clicking on button
		    public void onClick(View v) {
		    	Pulsa("SIG");
		    }
		});
		// plTumbado must be set before ParametrosTumbado, which chooses between the soft keyboard
		// and the built-in keypad.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			plTumbado=false;
		}
		else {
			plTumbado=true;
		}
		ParametrosTumbado();
		
		lyVer=(LinearLayout)dialog.findViewById(R.id.lyVer);
		lyUnd=(LinearLayout)dialog.findViewById(R.id.lyUnd);
		
		btnTodo=(Button)dialog.findViewById(R.id.btntodo);
		btnTodo.setOnClickListener(new OnClickListener() { //implement the interface to handle the event of clicking on button
		    public void onClick(View v) {
		    	// Shortcut that reuses the lot of the last captured line. It only acts when a
		    	// previous lot exists and the lot field is empty. ValidaLinea then saves it with
		    	// the quantity already shown, which RecogerEAN preset to the pending amount.
		    	if (!pcUltimoLote.trim().equals("") && etLote.getText().toString().trim().equals("")) { 
		    		etLote.setText(pcUltimoLote.trim());
		    		ValidaLinea();
				}
		    }
		});
		btnCancelar=(Button)dialog.findViewById(R.id.btncancelar);
		// Cancelling hands control back to the parent. This dialog does not dismiss itself here.
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mListener.setOnSubmitListener("Cancelar", oTmpONE);
			}
		});
		
		btnAnula=(Button)dialog.findViewById(R.id.btnanular);
		btnAnula.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Anular();
			}
		});	
		btnMas=(Button)dialog.findViewById(R.id.btnmas);
		btnMas.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// A click that follows a barcode read through btnMas's key listener only clears
				// plYASCAN. Otherwise the capture fields are opened with the rules of the article.
				if (!plYASCAN) {
					lyVer.setVisibility(View.VISIBLE);
					DatosArtiTRZ();
					RecogerEAN();
				}
				else {
					plYASCAN=false;
				}
			}
		});
		
		
		btnOK=(Button)dialog.findViewById(R.id.btnaceptar);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ValidaLinea();
			}
		});
		
		btnSOAP=(Button)dialog.findViewById(R.id.btnsoap);
		btnSOAP.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SOAPCentral(1, view);
			}
		});
		
		btnCamion=(Button)dialog.findViewById(R.id.btncamion);
		btnCamion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Only the first press starts FrmSoap. onActivityResult, or a failed rules query
				// in SOAPCentral, allows the next one.
				if (!plYabtnCamion) {
					SOAPCentral(2, view);
				}
				plYabtnCamion=true;
			}
		});
		
		// Inicializa variables
		
		try {
			// A closed connection is reopened before any query. A null db is not, so the first
			// rawQuery then throws and the catch shows a toast.
			if (db!=null) {
				if (!db.isOpen()) {
					AbrirBD();
				}
			}
			// With FrmStart.lshEan set, the quantity field accepts text, so a scanner can type a
			// barcode into it.
			if (FrmStart.lshEan) {
				etCan.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			// Comprueba si tiene trazabilidad central
			
			String sQue="SELECT * FROM EmisorTRZ WHERE EmisorTRZ.fcETRZCodigo = ? AND EmisorTRZ.fiETRZPres = " +
					String.format(Locale.getDefault(), "%03d", piPress);
			// The presentation is inserted as a zero-padded literal, for example 5 becomes 005.
			// Any matching EmisorTRZ row enables the central traceability button (btnSOAP).
			Cursor cursor = db.rawQuery(sQue, new String[] { pcArticulo });
		    if (cursor.moveToFirst()) {
		        do {
		           plTRZCentral=true;
		           plVerSOAP=true;
		        } while (cursor.moveToNext());
		    }
		    cursor.close();
			
			sQue="SELECT * FROM AlmacenTRZ WHERE AlmacenTRZ.fcTRZCodigo = ? AND AlmacenTRZ.fiTRZPres = " +
					String.format(Locale.getDefault(), "%03d", piPress);
			// Any AlmacenTRZ row for the article and presentation enables the truck button
			// (btnCamion).
			cursor = db.rawQuery(sQue, new String[] { pcArticulo });
		    if (cursor.moveToFirst()) {
		        do {
		           plVerCamion=true;
		        } while (cursor.moveToNext());
		    }
		    cursor.close();
		    	    
		    // Reglas
			btnOK.setVisibility(View.GONE);
			// CargaGestores must run before Sumando, because Sumando may rewrite a row through
			// gestorONE. Sumando must run before CargaSpLOT, because CargaSpLOT looks at btnMas
			// visibility to decide on btnTodo.
			btnTodo.setVisibility(View.GONE);
			CargaGestores();
			EventosEDIT();
			Sumando();
			CargaSpLOT();

			dialog.show();
			// When quantity is pending and the dialog was opened from a list without a tap
			// (plTRZLista and not plPulsaLV), it cancels at once. Otherwise it opens capture. When
			// nothing is pending, plXM reports completion immediately. Without plXM the saved
			// lines stay on view.
			if (pdCANTOT-pdCANSUM!=0) {
				if (plTRZLista && !plPulsaLV) {
					mListener.setOnSubmitListener("Cancelar", oTmpONE);
				}
				else {
					lyVer.setVisibility(View.VISIBLE);
					DatosArtiTRZ();
					RecogerEAN();
				}
			}
			else {
				if (plXM) { 
					mListener.setOnSubmitListener("Completado", oTmpONE);
				}
				else {
					btnOK.setVisibility(View.GONE);
					spLotes.requestFocus();
				}
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), "onCreateDialog() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
		
				
		return dialog;
	}
	
	/**
	 * Restores the orientation saved in onCreateDialog. The getActivity check covers a dismiss
	 * that happens after the fragment has been detached.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (getActivity()!=null) {
			getActivity().setRequestedOrientation(piOrientaAnt);
		}
	}
	
	/**
	 * Builds the table helpers on the current db. It is called again after the database is
	 * reopened, so the helpers never keep a closed connection.
	 */
	private void CargaGestores() {
		try {
			gestorONE= new GestorTmpONE(db);
			gestorALMATRZ = new GestorAlmacenTRZ(db);
			gestorALMAWWTRZ = new GestorAlmaWWTRZ(db);
		} catch (Exception e) {
			Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Callback the parent implements to receive "Cancelar" or "Completado" together with oTmpONE.
	 */
	public interface onSubmitListener {
		public void setOnSubmitListener(String pcResultado, TmpONE oTmpONE);
	}
	
	/**
	 * Wires the scanner and keyboard behaviour of btnMas, etCan and etLote. It runs once from
	 * onCreateDialog.
	 */
	private void EventosEDIT() {
		try {
				
			// Eventos
			btnMas.setOnKeyListener(new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// A hardware scanner typing on the focused btnMas sends characters followed by
					// Enter. The characters accumulate in pcWW, and Enter passes the whole string
					// to LeidoScan and clears the buffer. Returning false lets default key
					// handling continue.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
							plYASCAN=true;
							DatosArtiTRZ();
							LeidoScan(pcWW);
							pcWW="";
						}
						else {
							// Keys without a Unicode character (getUnicodeChar returns 0), such as
							// shift, are not added to the buffer.
							char pressedKey = (char) event.getUnicodeChar();
							if (event.getUnicodeChar()!=0) {
								pcWW=pcWW+pressedKey;
							}
						}
					}
					return false;
				}
			});
			etCan.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					
					// The first scanner key event of a capture empties the prefilled quantity, so
					// the scan does not append to it.
					if (KeyEvent.keyCodeToString(keyCode).equals("KEYCODE_SCANNER")) {
						if (plSitexto) {
							etCan.setText("");
							plSitexto=false;
						}
					}
					// Enter on a quantity of exactly "0" is left to default handling.
					if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode==KeyEvent.KEYCODE_ENTER) {
						if (!etCan.getText().toString().trim().equals("0")) { 
							// Up to 15 characters counts as a typed quantity: it is reformatted
							// and the event is consumed. Longer text counts as a barcode and goes
							// to DialogoEAN.
							if (etCan.getText().toString().trim().length()<=15) {
								PulsaENTERCan();
							}
							else {
								if (event.getAction() == KeyEvent.ACTION_DOWN) {
									if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
										LeidoScan(etCan.getText().toString().trim());
										return false;
									}
								}
								return false;
							}
							return true;
						}
					}
					return false;
				}
			});
			
			etCan.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							// On a small device in landscape the field gets no input type, so no
							// soft keyboard opens and the built-in keypad is used. Elsewhere a
							// 12-key raw input type is requested.
							if (!plDispoGrande && plTumbado) {
								etCan.setInputType(InputType.TYPE_NULL);
							}
							else {
								etCan.setRawInputType(Configuration.KEYBOARD_12KEY);
							}
							// Focus also selects the text from the cursor to the end, so the next
							// digit replaces the prefilled quantity.
							piFoco=1;
							int start = etCan.getSelectionStart();
							int end = etCan.getText().toString().length();
							etCan.setSelection(start, end);
						}
						
					}
			});
			
			etCan.addTextChangedListener(new TextWatcher() {
	            public void afterTextChanged(Editable s) {
	            	String cad="";
	            	if (etCan.getText().toString().trim().length()>0) {
	            		// A trailing '#' becomes a decimal point, for example "12#" becomes "12.".
	            		// The setText call runs this watcher again, but the new last character is
	            		// '.', so it does not loop.
	            		if (etCan.getText().toString().charAt(s.length()-1)=='#') {
		            		cad=s.toString().substring(0,s.length()-1);
		            		cad=cad+".";
		            		etCan.setText(cad);
		            		etCan.setSelection(etCan.length());
		            	}
					}
	            }

	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	            }

	            public void onTextChanged(CharSequence s, int start, int before, int count) {

	            }            
			});
		    
			etLote.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							piFoco=2;
							// After a scan, focus landing on etLote is sent back to etCan once.
							// plFijar is cleared so later focus changes behave normally.
							if (plFijar) {
								plFijar=false;
								etCan.requestFocus();
							}
						}
					}
			});
		} catch (Exception e) {
			Toast.makeText(getActivity(), "EventosEDIT() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	private void PulsaENTERCan() {
		try {
  			float pdCANLEI=0;
  			// Text that is not numeric for piDeciCan decimals is treated as 0. For example, "abc"
  			// shows as 0 and "2,5" with two decimals shows as 2.50 in the locale's format.
  			if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
  				pdCANLEI=StringTofloat(etCan.getText().toString().trim());
  			}
  			
  			etCan.setText(fFormataVer(pdCANLEI, piDeciCan));
		} catch (Exception e) {
			Toast.makeText(getActivity(), "PulsaENTERCan() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Passes the scanned text to a new child DialogoEAN.
	 */
	private void LeidoScan(String pcLeido) {
		DialogoEAN (pcLeido);
	}
	
// Recibimos datos desde el dialogo hijo
	@Override
	public void setOnSubmitListener(String pcResultado, TmpONE oTmpONE, int piValor) {
		// "LeeBarras" means the child saved a line. The sums and spinner are refreshed. A scan
		// through btnMas that leaves nothing pending closes this dialog directly. If quantity is
		// still pending, capture reopens and plFijar keeps focus on quantity. Otherwise completion
		// goes to the parent. "Maximo" and "Cancelar" only clear the capture fields.
		try {
			if (pcResultado.trim().equals("LeeBarras")) {
				Sumando();
				CargaSpLOT();
				spLotes.setEnabled(true);
				if (plYASCAN && pdCANTOT-pdCANSUM==0) {
					this.dismiss();
				}
				else {
					if (pdCANTOT-pdCANSUM!=0) {
						lyVer.setVisibility(View.VISIBLE);
						DatosArtiTRZ();
						RecogerEAN();
						plFijar=true;
						etCan.requestFocus();
					}
					else {
						mListener.setOnSubmitListener("Completado", oTmpONE);
					}
				}
			}
			else {
				if (pcResultado.trim().equals("Maximo")) {
					LimpiaLOTE();
				}
				else {
					if (pcResultado.trim().equals("Cancelar")) {
						LimpiaLOTE();
					}
				}
			}
			// The child is dismissed here for every result. Its own listener call does not close
			// it.
			EANDialogo.dismiss();
		} catch (Exception e) {
			Toast.makeText(getActivity(), "setOnSubmitListener() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Hands the child the scanned text and this dialog's state: the pending quantity, the database
	 * and table helpers, and the article-specific obligatory rules in pcSObli. DatosArtiTRZ must
	 * therefore have run first, as it does on both scan paths.
	 */
	private void DialogoEAN (String pcLeido) {
		try {
			EANDialogo  = new DialogoEAN();
			EANDialogo.mListener=this;
			EANDialogo.setCancelable(false);
			EANDialogo.pcLeido=pcLeido;
			EANDialogo.pcYaArticulo=pcArticulo;
			EANDialogo.piYaPress=piPress;
			EANDialogo.pdCantResto=pdCanPend;
			EANDialogo.plEANExce=plEANExce;
			EANDialogo.plEANExceRec=plEANExceRec;
			EANDialogo.db=db;
			EANDialogo.pcGenTRZObli=pcSObli;
			EANDialogo.piDeciCan=piDeciCan;
			EANDialogo.gestorONE=gestorONE;
			EANDialogo.plRecoTrz=true;
			EANDialogo.gestorXML=gestorXML;
			EANDialogo.gestorALMATRZ=gestorALMATRZ;
			EANDialogo.pcUsuExiControl=pcUsuExiControl;
			EANDialogo.plExistTRZ=true;
			EANDialogo.oGeneral=oGeneral;
			EANDialogo.plRecarga=plRecarga;
			EANDialogo.pcLoteAnt=pcLoteAnt;
			EANDialogo.show(getFragmentManager(), "");
		} catch (Exception e) {
			Toast.makeText(getActivity(), "DialogoEAN() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Totals all TmpONE rows, clamps a single oversized line, updates the labels and pending
	 * amount, and shows btnMas only while something is pending.
	 */
	private void Sumando() {
		float pdCAN=0;
		pdCANSUM=0;pdUNDSUM=0;
		int piID=1, piUNDTOT=0;
		try {
			// TmpONE holds only the lines of the current capture, so every row counts towards the
			// sum.
			Cursor cursor = db.rawQuery("SELECT * FROM TmpONE", null);
			int piReg=0;
			
		    if (cursor.moveToFirst()) {
		        do {
	           		// Column 11 is the line quantity and column 12 its units, the same quantity
	           		// column CargaSpLOT lists. piUNDTOT and piID end holding the values of the
	           		// last row read.
	           		pdCAN=cursor.getFloat(11);
	           		piUNDTOT=cursor.getInt(12);
	           		
					pdCANSUM=MdShared.Redondea(pdCANSUM + pdCAN, piDeciCan);
					
					pdUNDSUM=pdUNDSUM + piUNDTOT;
					piID=cursor.getInt(0);
					piReg++;
		        } while (cursor.moveToNext());
		    }
		    cursor.close();
		    
		    
		    // Whether units are shown depends only on the last row's units being non-zero.
		    if (piUNDTOT!=0) {
		    	lyUnd.setVisibility(View.VISIBLE);
		    	pcSiUnd="1";
		    }
		    // Reglas
		    
					// If there is exactly one line and it exceeds the total, that line is
					// rewritten down to the total (and its units to pdUNDTOT) instead of offering
					// another capture; the totals below then show nothing pending.
					if (pdCANSUM>pdCANTOT && piReg==1) {
						gestorONE.RegrabaCAN(piID, pdCANTOT);
						pdCANSUM=pdCANTOT;
						if (pcSiUnd.trim().equals("1")) {
							if (pdUNDTOT!=0) {
								gestorONE.RegrabaUND(piID, (int) pdUNDTOT);
								pdUNDSUM=pdUNDTOT;
							}
						}
					}
		    // Labels use piDeciCan decimals. For example, a total of 10 with 4 summed shows 10.00,
		    // 4.00 and 6.00 pending with two decimals.
		    lblTOT.setText(fFormataVer(pdCANTOT, piDeciCan));
		    lblSUM.setText(fFormataVer(pdCANSUM, piDeciCan));
		    lblPEN.setText(fFormataVer(pdCANTOT-pdCANSUM, piDeciCan));
		    pdCanPend=pdCANTOT-pdCANSUM;
		    // calculamos agrupacion
		    CalculaAgru();
		    
		    	// btnTodo and btnOK are hidden only when nothing is pending. While something is
		    	// pending, CargaSpLOT and RecogerEAN decide on them.
		    	if ((pdCANTOT-pdCANSUM)!=0) {
						btnMas.setVisibility(View.VISIBLE);
		    	}
				else {
					btnMas.setVisibility(View.GONE);
					btnTodo.setVisibility(View.GONE);
					btnOK.setVisibility(View.GONE);
				}
				    	
		    
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Sumando() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Shows the pending quantity as whole packing groups plus a remainder in lblAG2. The labels
	 * are hidden when nothing is pending or the article has no group size.
	 */
	private void CalculaAgru() {
		float pdCANAgru=0, pdCANRE=0, pdMult=0, pdCom=0, pdLog=0, pdUndMax=0;
		boolean plSiAgru=false;
		
		try {
			// The rest of the calculation runs only when something is pending. When nothing is,
			// plSiAgru stays false and the labels are hidden.
			pdCANAgru=pdCANTOT-pdCANSUM;
			if (pdCANAgru!=0) {
				// If several ARTICULOS rows match, the values of the last one win. Column 0 is the
				// multiplier, column 2 fdArtUndCom and column 3 fdArtUndLog.
				String sQue="SELECT fdArtMult, fdArtUndCsm, fdArtUndCom, fdArtUndLog FROM ARTICULOS " +
							"WHERE Articulos.fcArtCodigo= ? AND fiArtPrese = " +  piPress;
				Cursor cursor = db.rawQuery(sQue, new String[] { pcArticulo });
			    if (cursor.moveToFirst()) {
			        do {
			        	pdMult=cursor.getFloat(0);
	           			pdCom=cursor.getFloat(2);
			        	pdLog=cursor.getFloat(3);
			        	
			        } while (cursor.moveToNext());
			    }
			    cursor.close();
			    // Group size is multiplier × fdArtUndCom × fdArtUndLog, and it is used only when
			    // the last two are non-zero. For example, 1 × 12 × 10 gives 120.
			    if (pdLog!=0 && pdCom!=0) {
			    	pdUndMax=pdMult*pdCom*pdLog;
				}
				else {
					pdUndMax=0;
				}
			    
			    // With a pending 250 and a group of 120: 250/120 truncates to 2 groups and 250 %
			    // 120 leaves 10, so the label reads "2(10)". A pending -250 gives "-2(-10)",
			    // because the sign is removed for the division and then reapplied to both parts.
			    if (pdUndMax!=0) {
			    	
			    	float pdcantidad = pdCANAgru ;
			    	float pdUndMaxnumero = pdUndMax;
			        boolean isnegativo = false;
			        
			        if(pdcantidad < 0)
			        {
			            pdcantidad = 0-pdcantidad;
			            isnegativo = true;
			        }
			        
			        pdCANRE = pdcantidad/pdUndMaxnumero;
			        pdCANAgru = (int)pdCANRE;
			        pdCANRE = pdcantidad%pdUndMaxnumero;
			        
			        if(isnegativo == true){
			            pdCANAgru = 0 - pdCANAgru;
			            pdCANRE = 0 - pdCANRE;
			        }
			        
			        
			    }
			    else {
			    	pdCANAgru=0;
			    	pdCANRE=0;
			    }
			    if (pdCANAgru!=0) {
			    	plSiAgru=true;
			    }
			}
			
			// Groups are shown only when at least one whole group fits. A pending 100 with a group
			// of 120 hides the labels.
			if (plSiAgru) {
				lblAG1.setVisibility(View.VISIBLE);
				lblAG2.setVisibility(View.VISIBLE);
				
				// "%.0f" rounds the values for display. The remainder is appended in parentheses
				// only when it is non-zero.
				String pcAct=String.format(Locale.getDefault(), "%.0f",pdCANAgru).trim();
				if (pdCANRE!=0) {
					String pcLot=pcAct;
					String resto=String.format(Locale.getDefault(), "%.0f",pdCANRE).trim();
					pcAct=pcLot+"("+resto+")";
				}
				lblAG2.setText(pcAct);
			}
			else {
				lblAG1.setVisibility(View.GONE);
				lblAG2.setVisibility(View.GONE);
			}
			
		} catch (Exception e) {
			Toast.makeText(getActivity(), "CalculaAgru() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Hides every capture field and both lookup buttons, and resets the values. The quantity
	 * becomes "0", which the etCan Enter handler and the keypad's SIG key leave alone.
	 */
	private void LimpiaLOTE() {
		try {
			tvCan.setVisibility(View.GONE);
			tvLote.setVisibility(View.GONE);
			tvFcad.setVisibility(View.GONE);
			tvFcon.setVisibility(View.GONE);
			tvFenv.setVisibility(View.GONE);
			tvFfab.setVisibility(View.GONE);
			
			btnSOAP.setVisibility(View.GONE);
			btnCamion.setVisibility(View.GONE);
			
			etCan.setVisibility(View.GONE);
			etLote.setVisibility(View.GONE);
			etCad.setVisibility(View.GONE);
			etCon.setVisibility(View.GONE);
			etEnv.setVisibility(View.GONE);
			etFab.setVisibility(View.GONE);
			
			
			etLote.setText("");
			etCan.setText("0");
			etUnd.setText("0");
			etCad.setText("");
			etCon.setText("");
			etEnv.setText("");
			etFab.setText("");
			
			
		} catch (Exception e) {
			Toast.makeText(getActivity(), "LimpiaLOTE() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
			
	}
	/**
	 * Rebuilds the spinner from TmpONE in index order and records the lot of the last row in
	 * pcUltimoLote for btnTodo. It also hides the capture area lyVer, so callers that need capture
	 * call RecogerEAN afterwards.
	 */
	private void CargaSpLOT() {
		try {
			pcUltimoLote="";
			ArrayList<Combo> lstLotes = new ArrayList<Combo>();
			Cursor cursor = db.rawQuery("SELECT * FROM TmpONE ORDER BY TmpONE.fiONE_ind", null);
			
			if (cursor.moveToFirst()) {
				String pcPAL="";
				do {
					// Each entry's code is the index padded to three digits, for example 7 becomes
					// "007". Anular and BorraLinea read it back with StringToInteger. The label
					// pads the quantity to 8 characters.
					pcPAL=String.format(Locale.getDefault(), "%03d", cursor.getInt(0));
					String pcPE=MdShared.LPAD(fFormataVer(cursor.getFloat(11),piDeciCan), 8);
					lstLotes.add(oCombo = new Combo(pcPAL, "CANT: "+pcPE+"  LOTE: "+cursor.getString(4).trim()));
					pcUltimoLote=cursor.getString(4);
					
				} while (cursor.moveToNext());
			}
			
			cursor.close();
			ComboAdapter adp2 = new ComboAdapter(getActivity(), lstLotes);
			spLotes.setAdapter(adp2);
			spLotes.setSelection(0);
			lyVer.setVisibility(View.GONE);
			
			// btnTodo appears only when a previous lot exists and btnMas is visible, which Sumando
			// allows only while quantity is pending.
			if (pcUltimoLote.trim().equals("")) {
				btnTodo.setVisibility(View.GONE);
			}
			else {
				if (btnMas.getVisibility()==View.VISIBLE) {
					btnTodo.setVisibility(View.VISIBLE);
				}
				
			}
			
		} 
		catch (Exception e) {
			
			// Shown with an Accept button only. Because plOpcion is true, the method waits in a
			// nested message loop until Accept is pressed.
			DialogoAviso("Lineas TRZ recogidas", "Error cargando lineas", e.getMessage(), false, true, true);
		}
	}
	
	private void PintaONE(String pcLinea) {
	}
	
	/**
	 * Opens a new capture. It locks the spinner, enables and shows the fields that pcSPide
	 * requests, prefills the pending quantity and units, and sets plNueva so ValidaLinea accepts a
	 * save.
	 */
	private void RecogerEAN() {
		try {
			spLotes.setEnabled(false);
			etCan.setEnabled(true);
			etLote.setEnabled(true);
			etCad.setEnabled(true);
			etCon.setEnabled(true);
			etEnv.setEnabled(true);
			etFab.setEnabled(true);
			plNueva=true;
			
			btnOK.setVisibility(View.VISIBLE);
			tvCan.setVisibility(View.VISIBLE);
			etCan.setVisibility(View.VISIBLE);
			
			// The units field appears only when the caller supplied a non-zero unit total.
			if (this.pdUNDTOT!=0) {
				tvUnd.setVisibility(View.VISIBLE);
				etUnd.setVisibility(View.VISIBLE);
			}
			
			if (plTRZCentral) {
				if (plVerSOAP) {
					if (!pcArticulo.trim().equals("")) {
						btnSOAP.setVisibility(View.VISIBLE);
					}
				}
			}
			if (plVerCamion) {
				if (!pcArticulo.trim().equals("")) {
					btnCamion.setVisibility(View.VISIBLE);
				}
			}
			
			// pcSPide is read as five one-character flags in this order: lot, expiry, consumption,
			// packing and manufacture dates. "1" shows that field, so "10100" shows lot and
			// consumption date. A string shorter than five characters throws, and the catch
			// reports it in a toast.
			if (!pcSPide.trim().equals("") && pcSPide.substring(0, 1).trim().equals("1")) {
				tvLote.setVisibility(View.VISIBLE);
				etLote.setVisibility(View.VISIBLE);
			}
			if (!pcSPide.trim().equals("") && pcSPide.substring(1, 2).trim().equals("1")) {
				tvFcad.setVisibility(View.VISIBLE);
				etCad.setVisibility(View.VISIBLE);
			}
			if (!pcSPide.trim().equals("") && pcSPide.substring(2, 3).trim().equals("1")) {
				tvFcon.setVisibility(View.VISIBLE);
				etCon.setVisibility(View.VISIBLE);
			}
			if (!pcSPide.trim().equals("") && pcSPide.substring(3, 4).trim().equals("1")) {
				tvFenv.setVisibility(View.VISIBLE);
				etEnv.setVisibility(View.VISIBLE);
			}
			if (!pcSPide.trim().equals("") && pcSPide.substring(4, 5).trim().equals("1")) {
				tvFfab.setVisibility(View.VISIBLE);
				etFab.setVisibility(View.VISIBLE);
			}
			
			// The quantity is prefilled with the pending amount and selected, so typing replaces
			// it. Units are prefilled only when units are also pending.
			if (pdCANTOT-pdCANSUM!=0) {
				etCan.setText(fFormataVer(pdCANTOT-pdCANSUM, piDeciCan));
				int start = etCan.getSelectionStart();
				int end = etCan.getText().toString().length();
				etCan.setSelection(start, end);
				if (pdUNDTOT-pdUNDSUM!=0) {
					etUnd.setText(fFormataVer(pdUNDTOT-pdUNDSUM, 0));
				}
			}
			// Requesting focus triggers etCan's focus listener, which sets piFoco to 1 and the
			// input type.
			etCan.requestFocus();
			plSitexto=true;
			
		} catch (Exception e) {
			Toast.makeText(getActivity(), "RecogerEAN() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Checks that the selected spinner line still exists in TmpONE before asking for confirmation.
	 * With nothing selected, getCod fails on null and the catch shows the same "no lines" notice.
	 */
	private void Anular() {
		 boolean plLineas=false;
		try {
			String sQue="";
			Cursor cursor;
			
			// The spinner code "007" parses to 7, the fiONE_ind of the line.
			oCombo = (Combo) spLotes.getSelectedItem();
			sQue="SELECT * FROM TmpONE WHERE TmpONE.fiONE_ind = " + StringToInteger(oCombo.getCod());
			cursor = db.rawQuery(sQue, null);
			
		    if (cursor.moveToFirst()) {
		        do {
		        	plLineas=true;
		        } while (cursor.moveToNext());
		    }
		    cursor.close();
			
			if (plLineas) {
				DialogAnu ();
			}
			else {
     			Aviso ("No existen lotes recogidos");
     		}
		} catch (Exception e) {
			// Any failure here, such as an empty spinner, is reported as if no lines existed.
			Aviso ("No existen lotes recogidos");
		}
		
	}
	
	/**
	 * Yes/No confirmation for removing the selected line. Yes deletes it, then recomputes the sums
	 * and reloads the spinner.
	 */
	public void DialogAnu () {
		 customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
		 customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 customDialog.setCancelable(false);
		 customDialog.setContentView(R.layout.dialogo_anularlin);

		 TextView tvMsj1=(TextView) customDialog.findViewById(R.id.textView6);
		 tvMsj1.setText("¿Anulamos lote recogido?");
		 Button btnNo = (Button) customDialog.findViewById(R.id.btNo);
		 Button btnSi = (Button) customDialog.findViewById(R.id.btSi);

		 btnNo.setOnClickListener(new OnClickListener() {
		  @Override
		  public void onClick(View v) {
			   customDialog.dismiss();
		  }
		 });
		 // Sumando must follow the delete so the pending amount and btnMas reflect the removed
		 // quantity. CargaSpLOT then rebuilds the list and resets the selection to the first
		 // entry.
		 btnSi.setOnClickListener(new OnClickListener() {
		  @Override
		  public void onClick(View v) {
			  BorraLinea ();
			  Sumando();
			  CargaSpLOT();
			  
			  if (spLotes.getSelectedItem() == null) {
			        // user selected nothing...
				  PintaONE("0");
			  }
			  else {
				  oCombo = (Combo) spLotes.getSelectedItem();
				  PintaONE(oCombo.getCod());
			  }
			  
			  customDialog.dismiss();
		  }
		 });
		 customDialog.show();
		}
	
	/**
	 * Deletes the TmpONE row whose index is the selected spinner code. An unparsable code gives 0.
	 */
	private void BorraLinea() {
		try {
			int piIND=0;
			oCombo = (Combo) spLotes.getSelectedItem();
			piIND=StringToInteger(oCombo.getCod());
			// Borramos lote
			db.execSQL("DELETE FROM TmpONE WHERE TmpONE.fiONE_ind = " + piIND);
		} catch (Exception e) {
			Toast.makeText(getActivity(), "BorraLinea() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Saves the entry as a new TmpONE line after checking the obligatory fields, the pending
	 * quantity, the older-lot rule and lot stock. Any failed check shows a notice, focuses the
	 * field concerned and returns without inserting.
	 */
	private void ValidaLinea() {
		String pcLote, pcFCad, pcFCon, pcFEnv, pcFFab, pcCampoMal;
		String pcSql;
		plContinua=true;
		
		try {
			// plNueva is set only by RecogerEAN and cleared after a successful insert, so a second
			// press of OK does not insert the same entry twice.
			if (plNueva && etLote.isEnabled()) {
				
				pcLote=etLote.getText().toString();
				pcFCad=etCad.getText().toString();
				pcFCon=etCon.getText().toString();
				pcFEnv=etEnv.getText().toString();
				pcFFab=etFab.getText().toString();
				
				// CampoMal returns one code: "9" for a non-numeric quantity, "16" to "20" for a
				// missing obligatory lot or date, and "0" when all is well. An empty string comes
				// back if it failed, and that matches none of the branches below, so saving
				// continues.
				pcCampoMal=CampoMal(pcLote,pcFCad,pcFCon,pcFEnv,pcFFab);
				float pdCANALL=0;
				if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
					pdCANALL=StringTofloat(etCan.getText().toString().trim());
				}
				
				if (pcCampoMal.trim().equals("9")) {
					Aviso("Error cantidad");
					etCan.requestFocus();
					return;
				}
				else {
					if (pcCampoMal.trim().equals("16")) {
						Aviso("Falta lote de articulo");
						etLote.requestFocus();
						return;
					}
					else {
						if (pcCampoMal.trim().equals("17")) {
							Aviso("Falta fecha caducidad");
							etCad.requestFocus();
							return;
						}
						else {
							if (pcCampoMal.trim().equals("18")) {
								Aviso("Falta fecha consumo");
								etCon.requestFocus();
								return;
							}
							else {
								if (pcCampoMal.trim().equals("19")) {
									Aviso("Falta fecha Envasado");
									etEnv.requestFocus();
									return;
								}
								else {
									if (pcCampoMal.trim().equals("20")) {
										Aviso("Falta fecha Fabricacion");
										etFab.requestFocus();
										return;
									}
								}
							}
						}
					}
				}
				
				// Re-reads the quantity. A non-numeric entry falls back to the first reading,
				// which is also 0.
				float pdCANALL2 = 0;
				if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
					pdCANALL2 = StringTofloat(etCan.getText().toString().trim());
				} else {
					pdCANALL2 = pdCANALL;
				}


				// Units are stored only when the units field is shown and holds an integer.
				// Otherwise 0 is stored.
				int piUNDALL2=0;
				if (etUnd.getVisibility() == View.VISIBLE && MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
					piUNDALL2=Integer.parseInt(etUnd.getText().toString().trim());
				}

				//Control de cantidad
				if (pdCANALL2 > pdCANTOT - pdCANSUM) {
					// The entry may not exceed what is pending. For example, a total of 10 with 4
					// captured rejects 7 but accepts 6.
					Aviso("Exceso cantidad");
					etCan.requestFocus();
					return;
				}

				//Control lote anterior

				if (!plRecarga) {
					// Only when not reloading and pcLoteAnt is "1". If an older lot with stock
					// exists, DialogoAviso blocks in its message loop until Yes or No sets
					// plResul.
					if (pcLoteAnt.trim().equals("1")) {
						String pcErrorLote = ComprobarLoteAnterior(pcArticulo, piPress, etLote.getText().toString(), pdCANALL2);
						if (!pcErrorLote.trim().equals("")) {
							DialogoAviso("Control Existencias", pcErrorLote, "¿Desea continuar?", true, true, false);
							if (!plResul) {
								plContinua = false;
							} else {
								plContinua = true;
							}
						}
					}

					if (plContinua == true) {
						// The character at index 27 of pcUsuVAR selects the stock check. "1" and
						// "0" skip it, and any other value runs ExistenciasTRZ on the typed lot.
						if (!pcUsuVAR.substring(27, 28).trim().equals("1") && !pcUsuVAR.substring(27, 28).trim().equals("0")) {
							plContinua = ExistenciasTRZ("0", pcArticulo, piPress, MdShared.LoteBD(etLote.getText().toString(), 20), pdCANALL2);
						} else {
							plContinua = true;
						}
					}

				}

				if (plContinua == true) {
					// Inserta Linea
					int piID = gestorONE.siguienteID();
					// The presentation is inserted as a zero-padded literal. fcONEFea, fcONEOtros
					// and fcONEInt are left empty, fiONESin is 0 and fcONEAgru is 'U'. The
					// quantity is formatted with "%f" in the default locale, and commas become
					// dots so SQL reads a decimal, for example 2.5 becomes "2,500000" and then
					// "2.500000".
					pcSql = "INSERT INTO TmpONE(fiONE_ind, fcONECod, fiONEPress, fcONEFea, fcONELote, fcONEFecCad, fcONEFecCon, fcONEFecEnv, fcONEFecFab, "
							+ "fcONEOtros, fcONEInt, fdONECan, fiONEUnd, fiONESin, fcONEAgru) VALUES ("
							+ String.format(Locale.getDefault(), "%d", piID) + ","
							+ "?,"
							+ String.format(Locale.getDefault(), "%03d", piPress) + ","
							+ "'',?,?,?,?,?,"
							+ "'','',"
							+ String.format(Locale.getDefault(), "%f", pdCANALL2).replace(",", ".") + ","
							+ String.format(Locale.getDefault(), "%d", piUNDALL2) + ","
							+ String.format(Locale.getDefault(), "%d", 0)
							+ ",'U')";
					// Article, lot and dates are bound as arguments, so quotes in them do not
					// break the statement. The lot is passed through MdShared.LoteBD with a length
					// of 20.
					db.execSQL(pcSql, new Object[] { pcArticulo, MdShared.LoteBD(etLote.getText().toString(), 20), pcFCad, pcFCon, pcFEnv, pcFFab });

					spLotes.setEnabled(true);
					// Reglas
					plNueva = false;
					btnOK.setVisibility(View.GONE);

					// After the insert, the sums and list are refreshed. Capture reopens while
					// quantity remains, and the parent is told "Completado" when the total is
					// reached.
					Sumando();
					CargaSpLOT();

					if (pdCANTOT - pdCANSUM != 0) {
						lyVer.setVisibility(View.VISIBLE);
						DatosArtiTRZ();
						RecogerEAN();
					} else {
						mListener.setOnSubmitListener("Completado", oTmpONE);
					}
				}
			}
			else {
				// Reached when no capture is open or the lot field is disabled.
				Aviso("No hay datos pendientes de grabar");
				etLote.requestFocus();
				return;
			}
		}
		
		catch (Exception e) {
			 Aviso ("Error grabando lineas");
		}
	}
	/**
	 * Loads the TRZ rules of the article into pcSObli and pcSPide: the general rules, replaced by
	 * ArtiTRZ columns 3 and 4 when the article has a row.
	 */
	private void DatosArtiTRZ() {
		pcSObli=pcGenTRZObli;
		pcSPide=pcGenTRZPide;
		try {
			Cursor cursor = db.rawQuery("SELECT * FROM ArtiTRZ WHERE fcArtTRZCod = ? AND fiArtTRZPres = ?", new String[] { pcArticulo, String.valueOf(piPress) });
			if (cursor.moveToFirst()) {
				pcSObli=cursor.getString(3);
				pcSPide=cursor.getString(4);
			}
			cursor.close();
		} catch (Exception e) {
			Toast.makeText(getActivity(), "DatosArtiTRZ() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Computes the validation code for the current entry. Later checks overwrite earlier ones, so
	 * the last failing field wins. For example, with rules "11000", an empty lot and an empty
	 * expiry date, the result is "17", not "16".
	 */
	private String CampoMal(String pcLote, String pcFCad, String pcFCon, String pcFEnv, String pcFFab) {
		String pcCad="";
		try {
			String pcSObli=pcGenTRZObli;
			
			String pcCAMPOMAL="";
			// "9" is only the starting value. Any missing obligatory field overwrites it.
			if (!MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
				pcCAMPOMAL="9"; 
			}
			else {
				pcCAMPOMAL="0";
			}
			
			pcSObli=pcGenTRZObli;
			String sQue="SELECT * FROM ArtiTRZ WHERE fcArtTRZCod = ? AND fiArtTRZPres = " +  piPress;
			Cursor cursor = db.rawQuery(sQue, new String[] { pcArticulo });
		    if (cursor.moveToFirst()) {
		        do {
		        	pcSObli=cursor.getString(3);
		        } while (cursor.moveToNext());
		    }
		    cursor.close();
			// The obligatory rules are five one-character flags in the same order as pcSPide. They
			// come from ArtiTRZ column 3 when the article has a row, and from pcGenTRZObli
			// otherwise.
			if (pcSObli.substring(0, 1).trim().equals("1")) {
				if (pcLote.trim().equals(""))  {
					pcCAMPOMAL="16";
				}
			}
			if (pcSObli.substring(1, 2).trim().equals("1")) {
				if (pcFCad.trim().equals(""))  {
					pcCAMPOMAL="17";
				}
			}
			if (pcSObli.substring(2, 3).trim().equals("1")) {
				if (pcFCon.trim().equals(""))  {
					pcCAMPOMAL="18";
				}
			}
			if (pcSObli.substring(3, 4).trim().equals("1")) {
				if (pcFEnv.trim().equals(""))  {
					pcCAMPOMAL="19";
				}
			}
			if (pcSObli.substring(4, 5).trim().equals("1")) {
				if (pcFFab.trim().equals(""))  {
					pcCAMPOMAL="20";
				}
			}
			
			pcCad=pcCAMPOMAL;
		} catch (Exception e) {
			Toast.makeText(getActivity(), "CampoMal() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
		return pcCad;
	}
	/**
	 * Opens FrmSoap to pick lot data, either from the central emitter (option 1) or the truck
	 * stock (option 2). It passes the article's capture rules and the two classification values.
	 */
	private void SOAPCentral(int piOp, View pView) {
		
		String pcSObli=pcGenTRZObli;
		String pcSPide=pcGenTRZPide;
		
		// The defaults are the characters at indexes 13 and 14 of pcGenFUN. An ArtiTRZ row
		// replaces them with columns 5 and 6 formatted as one digit.
		String pcTIPOCLA=pcGenFUN.substring(13, 14), pcORDCLA=pcGenFUN.substring(14, 15);
		
		if (db!=null) {
			if (db.isOpen()) {
				String sQue="SELECT * FROM ArtiTRZ WHERE fcArtTRZCod = ? AND fiArtTRZPres = " +  piPress;
				try {
					Cursor cursor = db.rawQuery(sQue, new String[] { pcArticulo });
				    if (cursor.moveToFirst()) {
				        do {
				        	pcSObli=cursor.getString(3);
				        	pcSPide=cursor.getString(4);
				        	pcTIPOCLA=String.format(Locale.getDefault(), "%01d", cursor.getInt(5));
				        	pcORDCLA=String.format(Locale.getDefault(), "%01d", cursor.getInt(6));
				        } while (cursor.moveToNext());
				    }
				    cursor.close();
				
				} catch (Exception e) {
					Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
					plYabtnCamion=false;
				}
				
				
				    
			}
		}
		
		
		
		// piOpci must be stored before launching, because onActivityResult uses it to choose the
		// table for the returned index.
		piOpci=piOp;
		Intent intent = new Intent(pView.getContext(), FrmSoap.class);
		Bundle bundle = new Bundle();
		bundle.putString("Articulo", pcArticulo);
		bundle.putInt("Presentacion", piPress);
		bundle.putString("ObliTRZ", pcSObli);
		bundle.putString("PideTRZ", pcSPide);
		bundle.putString("TipoCla", pcTIPOCLA);
		bundle.putString("OrdeCla", pcORDCLA);
		
		bundle.putInt("Opcion", piOpci);
		intent.putExtras(bundle);
		// Request code 1. The result is matched on resultCode, not on this code.
		startActivityForResult(intent, 1);
	}
	/**
	 * Handles FrmSoap's answer. The truck button is enabled again, the database and helpers are
	 * reopened if the connection closed, and lot data for the returned index is copied into the
	 * visible fields.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent dataYY) {
		plYabtnCamion=false;
		if (db!=null) {
			if (!db.isOpen()) {
				AbrirBD();
				CargaGestores();
			}
		}
		
		// Only result code 1 carries a selection. An "ind" of 0 means nothing was chosen and no
		// field changes.
		if (resultCode==1){
            try {
            	int piEMISORCURPOS=dataYY.getExtras().getInt("ind");
            	String sQue="";
            	Cursor cursor;
            	// Option 1 reads the EmisorTRZ row for the index and article (columns 3 to 7). Any
            	// other option reads TmpTRZ by index only.
            	if (piEMISORCURPOS!=0) {
            		if (piOpci==1) { // Emisor SOAP
	                	sQue="SELECT * FROM EmisorTRZ WHERE EmisorTRZ.fiETRZ_Ind = " + piEMISORCURPOS +
	                			" AND EmisorTRZ.fcETRZCodigo = ? AND EmisorTRZ.fiETRZPres = " +
	                			String.format(Locale.getDefault(), "%03d", piPress);
	        			cursor = db.rawQuery(sQue, new String[] { pcArticulo });
	        		    if (cursor.moveToFirst()) {
	        		        do {
	        		           // Only fields visible under the current rules are filled. Hidden
	        		           // ones keep their values.
	        		           if (etLote.getVisibility()==View.VISIBLE) {
	        		        	   etLote.setText(cursor.getString(3).trim());
	        		           }
	        		           if (etCad.getVisibility()==View.VISIBLE) {
	        		        	   etCad.setText(cursor.getString(4).trim());
	        		           }
	        		           if (etCon.getVisibility()==View.VISIBLE) {
	        		        	   etCon.setText(cursor.getString(5).trim());
	        		           }
	        		           if (etEnv.getVisibility()==View.VISIBLE) {
	        		        	   etEnv.setText(cursor.getString(6).trim());
	        		           }
	        		           if (etFab.getVisibility()==View.VISIBLE) {
	        		        	   etFab.setText(cursor.getString(7).trim());
	        		           }
	        		        } while (cursor.moveToNext());
	        		    }
	        		    cursor.close();
	                	
	                }
            		else {
            			sQue="SELECT fcTmpTRZLote, fcTmpTRZFecCad, fcTmpTRZFecCon, fcTmpTRZFecEnv, "
            					+ "fcTmpTRZFecFab FROM TmpTRZ "
            					+ "WHERE TmpTRZ.fiTmpTRZ_Ind = " +  piEMISORCURPOS;
            			
            			cursor = db.rawQuery(sQue, null);
        		    	if (cursor.moveToFirst()) {
        		        	do {
        		        	   if (etLote.getVisibility()==View.VISIBLE) {
        		        		   etLote.setText(cursor.getString(0).trim());
        		        	   }
        		        	   if (etCad.getVisibility()==View.VISIBLE) {
        		        		   etCad.setText(cursor.getString(1).trim());
        		        	   }
        		        	   if (etCon.getVisibility()==View.VISIBLE) {
        		        		   etCon.setText(cursor.getString(2).trim());
        		        	   }
        		        	   if (etEnv.getVisibility()==View.VISIBLE) {
        		        		   etEnv.setText(cursor.getString(3).trim());
        		        	   }
        		        	   if (etFab.getVisibility()==View.VISIBLE) {
        		        		   etFab.setText(cursor.getString(4).trim());
        		        	   }
        		        	} while (cursor.moveToNext());
        		    	}
        		    	cursor.close();
            			
	                }
            	}
                    
            } catch (Exception e3) {
				Toast.makeText(getActivity(), "onActivityResult() " + e3.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Opens a writable database through GestorBD and replaces db. It returns false instead of
	 * throwing when opening fails.
	 */
	private boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(getActivity());
			db=myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception e3) {
			return false;
		}
	}
	
	/**
	 * Formats with 0 to 6 decimals using the default locale's separator. Other counts fall back to
	 * no decimals. For example, 3.14159 with 2 gives "3.14" or "3,14", and 1234567 with 0 gives
	 * "1234567", because the pattern groups no digits.
	 */
	private static String fFormataVer(float pdNumero, int piDeci) {
    	String resul="";
    	
    	switch (piDeci) {
		case 0:
			DecimalFormat fmt0 = new DecimalFormat("#####0");
			resul = fmt0.format(pdNumero);
			break;
		case 1:
			DecimalFormat fmt1 = new DecimalFormat("#####0.0");
			resul = fmt1.format(pdNumero);
			break;
		case 2:
			DecimalFormat fmt2 = new DecimalFormat("#####0.00");
			resul = fmt2.format(pdNumero);
			break;
		case 3:
			DecimalFormat fmt3 = new DecimalFormat("#####0.000");
			resul = fmt3.format(pdNumero);
			break;
		case 4:
			DecimalFormat fmt4 = new DecimalFormat("#####0.0000");
			resul = fmt4.format(pdNumero);
			break;
		case 5:
			DecimalFormat fmt5 = new DecimalFormat("#####0.00000");
			resul = fmt5.format(pdNumero);
			break;
		case 6:
			DecimalFormat fmt6 = new DecimalFormat("#####0.000000");
			resul = fmt6.format(pdNumero);
			break;

		default:
			DecimalFormat fmt = new DecimalFormat("#####0");
			resul = fmt.format(pdNumero);
			break;
		}
    	return resul;
    }
	
	/**
	 * Accepts both comma and dot as the decimal mark, so "1,5" gives 1.5. Text that cannot be
	 * parsed gives 0 instead of throwing.
	 */
	private float StringTofloat (String pcCadena) {
    	float pdCampo=0;
    	try {
    		pdCampo=Float.parseFloat(pcCadena.trim().replace(",", "."));
    		
		} catch (NumberFormatException e) {
			pdCampo=0f;
		}
    	
    	return pdCampo;
    }
	
	/**
	 * Modal notice with a single accept button. It does not block the caller; code after the call
	 * runs at once.
	 */
	public void Aviso (String pcTexto) {
    	AlertDialog.Builder oVentana=new AlertDialog.Builder(getActivity());
		oVentana.setTitle("Teradroid (Norvesa)");
		oVentana.setMessage(pcTexto);
		oVentana.setCancelable(false);
		
		oVentana.setNeutralButton("Aceptar", new DialogInterface.OnClickListener () {
            public void onClick(final DialogInterface oVentana, int id) {
                oVentana.cancel();
                oVentana.dismiss();
            }
        });
		oVentana.create().show();
    }
	
	/**
	 * Parses an integer such as "007" to 7. A comma turns into a dot, so "1,5" fails to parse and
	 * gives 0.
	 */
	private int StringToInteger (String pcCadena) {
    	int piCampo=0;
    	try {
    		piCampo=Integer.parseInt(pcCadena.trim().replace(",", "."));
    		
		} catch (NumberFormatException e) {
			piCampo=0;
		}
    	
    	return piCampo;
    }
	/**
	 * Applies a built-in keypad key to the field in piFoco. "RETRO" deletes the last character,
	 * "SIG" confirms, and any other key is appended.
	 */
	private void Pulsa (String pcQue) {
		boolean plEspe=false;
		
		if (pcQue.trim().equals("RETRO") || pcQue.trim().equals("SIG")) {
			plEspe=true;
		}
		else {
			plEspe=false;
		}
		
		// Only piFoco 1 (quantity) and 2 (lot) react. Other values ignore the key.
		switch (piFoco) {
		case 1:
			// En cant
			if (plEspe==true) {
				if (pcQue.trim().equals("SIG")) {
					// SIG on a quantity other than "0" reformats it as Enter would.
					if (!etCan.getText().toString().trim().equals("0")) {
						piFoco=1;
						PulsaENTERCan();
					}
				}
				// The deletion works on the trimmed text, so "12 " becomes "1".
				if (pcQue.trim().equals("RETRO")) {
					if (!etCan.getText().toString().trim().equals("")) {
						etCan.setText(etCan.getText().toString().trim().substring(0, etCan.getText().toString().trim().length()-1));
					}
				}
			}
			else {
				// plSwPri, when set, makes the first key replace the field's content instead of
				// appending to it.
				if (plSwPri) {
					plSwPri=false;
					etCan.setText("");
				}
				etCan.setText(etCan.getText()+pcQue);
			}
			
			break;
		// On the lot field, SIG only has an effect when a lot is entered. It then applies the same
		// one-time return to quantity as the focus listener.
		case 2:
			// En LOTE
			if (plEspe==true) {
				if (pcQue.trim().equals("SIG")) {
					if (!etLote.getText().toString().trim().equals("")) {
						piFoco=2;
						
						if (plFijar) {
							plFijar=false;
							etCan.requestFocus();
						}
						
					}
				}
				if (pcQue.trim().equals("RETRO")) {
					if (!etLote.getText().toString().trim().equals("")) {
						etLote.setText(etLote.getText().toString().trim().substring(0, etLote.getText().toString().trim().length()-1));
					}
				}
			}
			else {
				if (plSwPri) {
					plSwPri=false;
					etLote.setText("");
				}
				etLote.setText(etLote.getText()+pcQue);
			}
			
			break;
		default:
			break;
		}
	}
	/**
	 * Negates a numeric quantity in etCan and reformats it. For example, 3.5 with two decimals
	 * becomes -3.50 and -2 becomes 2.00. Non-numeric text and focus on other fields are ignored.
	 */
	private void PulsaMenos (){
		
		if (piFoco==1 && MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
			float pdCANMENOS=StringTofloat(etCan.getText().toString().trim());
			etCan.setText(fFormataVer(0-pdCANMENOS , piDeciCan));
		}
		
	}
	/**
	 * Rotation does not rebuild the dialog here. It only updates plTumbado and the keyboard
	 * choice.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		 // Checks the orientation of the screen
		   if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {  
		      plTumbado=true;
		   }
		   else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			   plTumbado=false;
		   }
		   ParametrosTumbado();
	}
	/**
	 * Small devices in landscape hide the soft keyboard and show lyTeclado. All other cases show
	 * the soft keyboard and hide the keypad.
	 */
	private void ParametrosTumbado() {
		
		if (plTumbado && !plDispoGrande) {
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			lyTeclado.setVisibility(View.VISIBLE);
		}
		else {
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			lyTeclado.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns false when the requested quantity would leave the lot's stock negative and the mode
	 * at index 27 of pcUsuVAR is "3" (always block) or is "2" and the user answers No. Every other
	 * case returns true.
	 */
	private boolean ExistenciasTRZ(String pcTipo, String pcArticulo, int piPresentacion, String pcLote, float pdCanTotal) {
		boolean plRet=true;
		try {
			float pdCantidad=0;

			// Only type "0" with a positive quantity is checked. For example, stock 5 and a
			// request of 8 leave -3, which triggers the mode rules.
			if (pcTipo.equals("0")) {
				if (pdCanTotal>0) {
					pdCantidad=ExiArticuloTRZ(pcArticulo, piPresentacion, pcLote);
					pdCantidad=pdCantidad - pdCanTotal;
					// Under mode "2", DialogoAvisoExis waits in a nested loop, so plResul holds
					// the answer when the next line runs.
					if (pdCantidad<0) {
						if (pcUsuVAR.substring(27, 28).trim().equals("3")) {
							Aviso("Control de existencias lote");
							plRet=false;
						}
						else {
							if (pcUsuVAR.substring(27, 28).trim().equals("2")) {
								DialogoAvisoExis("Control Existencias", "Lote " + pcLote + " con Existencias insuficientes", "¿Desea continuar?", true);

								if (!plResul) {
									plRet=false;
								}
								else {
									plRet=true;
								}

							}
						}
					}
				}
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), "ExistenciasTRZ() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return plRet;
	}

	/**
	 * Applies the same stock decision as ExistenciasTRZ but returns a code: "12" when blocked,
	 * pcTipo when allowed, and "" on an exception. It also sets plContinua.
	 */
	public String ExistsenciasTRZ(String pcTipo, String pcArticulo, int piPresentacion, String pcLote, float pdCanTotal) {
	String pcRet="";
		try {
			float pdCantidad=0;

			if (pcTipo.equals("0")) {
				if (pdCanTotal>0) {
					pdCantidad=ExiArticuloTRZ(pcArticulo, piPresentacion, pcLote);
					pdCantidad=pdCantidad - pdCanTotal;
					if (pdCantidad<0) {
						if (pcUsuVAR.substring(27, 28).trim().equals("3")) {
							Aviso("Control de existencias lote");
							plContinua=false;
							pcRet="12";
						}
						else {
							if (pcUsuVAR.substring(27, 28).trim().equals("2")) {
								DialogoAvisoExis("Control Existencias", "Lote " + pcLote + " con Existencias insuficientes", "¿Desea continuar?", true);

								if (!plResul) {
									plContinua=false;
									pcRet="12";
								}
								else {
									plContinua=true;
									pcRet=pcTipo;
								}

							}
							else {
								pcRet=pcTipo;
							}
						}
					}
					else {
						pcRet=pcTipo;
					}
				}
				else {
					pcRet=pcTipo;
				}
			}
			else {
				pcRet=pcTipo;
			}
		} catch (Exception e) {
			pcRet="";
			Toast.makeText(getActivity(), "ExistenciasTRZ() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return pcRet;
	}

	/**
	 * Returns the lot's available quantity: stock in AlmacenTRZ plus stock in AlmaWWTRZ, minus
	 * what TmpONE and TmpXml already take. For example, 20 + 5 - 8 - 2 = 15. A source with no row
	 * adds or takes nothing, and only the quantity is returned.
	 */
	private float ExiArticuloTRZ(String pcArticulo, int piPresentacion, String pcLoteTRZ) {
		float pdCant=0, pdCant1=0;
		try {
			// Lee  en almacen
			oAlmaTRZ = null;
			// gestorALMATRZ and gestorALMAWWTRZ are set by CargaGestores or by the caller. A null
			// helper ends in the catch, and the quantity gathered so far is returned.
			oAlmaTRZ = gestorALMATRZ.leeAlmacenTRZ(pcArticulo, piPresentacion, pcLoteTRZ);
			if (oAlmaTRZ !=null) {
				pdCant=oAlmaTRZ.getdCan();
				pdCant1=oAlmaTRZ.getdUnd();
			}
			
			oAlmaWWTRZ=null;
			oAlmaWWTRZ = gestorALMAWWTRZ.leeAlmaWWTRZ(pcArticulo, piPresentacion, pcLoteTRZ);
			if (oAlmaWWTRZ !=null) {
				pdCant+=oAlmaWWTRZ.getdCan();
				pdCant1=oAlmaWWTRZ.getdUnd();
			}
			
			// Cantidades en one
			
			oTmpONE2 = null;
			// The TmpONE lookup uses the trimmed lot, while the other lookups receive it as given.
			oTmpONE2 = gestorONE.leeTmpONE(pcArticulo, piPresentacion, pcLoteTRZ.trim());
			if (oTmpONE2 !=null) {
				pdCant=pdCant - oTmpONE2.getCan();
				pdCant1=oTmpONE2.getUnd();
			}
			
			// Cantidades en xml
			if (gestorXML==null) {
				// The XML helper is created on demand when the caller did not supply one.
				gestorXML = new GestorTmpXml(db);
			}

			oTmpXml = null;
			oTmpXml = gestorXML.leeTmpxml(pcArticulo, piPresentacion, pcLoteTRZ);
			if (oTmpXml !=null) {
				pdCant=pdCant - oTmpXml.getCan();
				pdCant1=oTmpXml.getUnd();
			}
			
		} catch (Exception e) {
			Toast.makeText(getActivity(), "ExiArticuloTRZ() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return pdCant;
	}

	/**
	 * Returns a message naming an older lot of the same article that still has stock, or "" if
	 * there is none. "Older" compares the date in column 13 of each lot row with the entry date of
	 * the typed lot. When the typed lot has no row or an empty date, the working date from
	 * oGeneral is used instead.
	 */
	private String ComprobarLoteAnterior(String pcArticulo, int piPresentacion, String pcLoteTRZ, float pdCanTotal) {
        String pcLoteSol="";
        String pcFecSol="";
        float pdCanBas=0;

        try {
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
			String sConsulta = "SELECT fcTRZFecAlta FROM ALMACENTRZ "
				+ "WHERE fcTRZCodigo = ? AND " + " fiTrzPres = " + piPresentacion + " " +
				" AND fcTRZLote = ?";
			// The typed lot is left-padded to 20 characters to match the stored lot column.
			Cursor curdatosLotSol = db.rawQuery(sConsulta, new String[] { pcArticulo, MdShared.LPAD(pcLoteTRZ, 20) });

			if (curdatosLotSol.moveToFirst()) {
				pcFecSol = curdatosLotSol.getString(0);
				if (pcFecSol==null ||  pcFecSol.trim().equals("")) {
					if (oGeneral!=null) {
						pcFecSol=oGeneral.getFecWork();
					}
				}
			}
			else {
				if (oGeneral!=null) {
					pcFecSol=oGeneral.getFecWork();
				}
			}
			curdatosLotSol.close();

            // Dates are parsed as dd/MM/yyyy. If the text cannot be parsed, pFecha is null and the
            // comparison further down throws, so the catch returns "".
            Date pFecha = format.parse(pcFecSol, new ParsePosition(0));


			sConsulta = "SELECT * FROM ALMACENTRZ "
                    + "WHERE fcTRZCodigo = ? AND " + " fiTrzPres = " + piPresentacion;

            // Scans every lot row of the article and presentation. If several older lots qualify,
            // the message names the last one read.
            Cursor curdatos = db.rawQuery(sConsulta, new String[] { pcArticulo });
            try {
            if (curdatos.moveToFirst()) {
                do {

                    //Buscar otros lotes con mejor fecha entrada
                    if (curdatos.getString(13) != null && !curdatos.getString(13).equals("")) {

                        // The quantity is the lot's availability from ExiArticuloTRZ. Lots with
                        // nothing available never qualify.
                        Date pFechaLot = format.parse(curdatos.getString(13), new ParsePosition(0));
						if (pdCanTotal>0) {
							pdCanBas=ExiArticuloTRZ(pcArticulo, piPresentacion, curdatos.getString(3));
							if (pdCanBas>0) {
								if (pFechaLot.before(pFecha)) {
									pcLoteSol="Lote anterior " + curdatos.getString(3).trim() + " Cantidad " + pdCanBas;
								}
							}
						}

                    }

                } while (curdatos.moveToNext());
            }
            } finally {
                curdatos.close();
            }

        } catch (Exception e) {
            Toast.makeText(getActivity(), "ComprobarLoteAnterior() " + e.getMessage(), Toast.LENGTH_LONG).show();
            pcLoteSol="";
        }

        return pcLoteSol;
    }

	// Dialogo
	
	
	public void DialogoAviso(String pcTitulo, String pcMensaje1, String pcMensaje2, boolean plBoton, boolean plOpcion, boolean plPara) {
		// Shows a notice with either Yes/No (plBoton) or a single Accept. When plOpcion is true,
		// it runs a nested Looper.loop so the call returns only after a button is pressed. The
		// button posts a message whose handler throws, and the throw unwinds the loop into the
		// catch below. plResul then holds the Yes/No answer.
		plYaDialog=true;
		
		// The handler exists only when a button can post to it.
		if (plBoton || plOpcion) {
			// Creamos el handler con su runnable correspondiente
			handler = new Handler(new Handler.Callback() {
			    @Override 
			    public boolean handleMessage(Message msg) {
			    	throw new RuntimeException();
			    }
			});
		}
		
		
		 customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
		 customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 customDialog.setCancelable(false);
		 customDialog.setContentView(R.layout.dialogo_comun);

		 
		 TextView tvTitu=(TextView) customDialog.findViewById(R.id.tvTitulo);
		 tvTitu.setText(pcTitulo);
		 
		 TextView tvMsj1=(TextView) customDialog.findViewById(R.id.tvMsj1);
		 tvMsj1.setText(pcMensaje1);
		 
		 TextView tvMsj2=(TextView) customDialog.findViewById(R.id.tvMsj2);
		 tvMsj2.setText(pcMensaje2);
		 
		 LinearLayout lyBtYN=(LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		 LinearLayout lyBtAcep=(LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
		 
		 tvMsj1.setText(pcMensaje1);
		 
		 Button btnNo = (Button) customDialog.findViewById(R.id.btNo);
		 Button btnSi = (Button) customDialog.findViewById(R.id.btSi);
		 Button btnAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
		 
		 LinearLayout layout = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
		 
		 // plBoton chooses the Yes/No pair. Otherwise only Accept is shown.
		 if (!plBoton) {
			 lyBtYN.setVisibility(View.GONE);
			 lyBtAcep.setVisibility(View.VISIBLE);
		}
		 else {
			 lyBtYN.setVisibility(View.VISIBLE);
			 lyBtAcep.setVisibility(View.GONE);
		}
		 
		 // Each button sets plResul and plYaDialog before posting the message that ends the nested
		 // loop, so the caller sees the answer once the loop returns.
		 btnNo.setOnClickListener(new OnClickListener() {
		  @Override
		  public void onClick(View v) {
			  plResul=false;
			  plYaDialog=false;
			  handler.sendMessage(handler.obtainMessage());     
			  customDialog.dismiss();
		  }
		 });
		 btnSi.setOnClickListener(new OnClickListener() {
		  @Override
		  public void onClick(View v) {
			  plResul=true;
			  plYaDialog=false;
			  handler.sendMessage(handler.obtainMessage());  
			  customDialog.dismiss();
		  }
		 });

		 btnAceptar.setOnClickListener(new OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 plYaDialog=false;
				 if (plOpcion) {
					 handler.sendMessage(handler.obtainMessage());
				 }
				 customDialog.dismiss();
			 }
		 });
		 
		 customDialog.show();
		 
		 // Without plOpcion, the method returns at once and the dialog stays up on its own.
		 if (plOpcion) { 
		     // Ejecutamos el bucle de mensajes de Android
		     try {
		         Looper.loop();
		     } catch (RuntimeException ignored) {
		     }
		 }
		 
		} // Cierra DialogoAviso

	/**
	 * Blocking Yes/No notice used by the stock checks. It closes any previous auxiliary dialog,
	 * shows the new one and always waits in a nested Looper.loop until a button posts to the
	 * throwing handler.
	 */
	public void DialogoAvisoExis(String pcTitulo, String pcMensaje1, String pcMensaje2, boolean plBoton) {
		if (customDialog!=null) {
			customDialog.dismiss();
		}
		try {
			handler=null;
			// handler is cleared first and recreated only for the Yes/No form.
			if (plBoton) {
				// Creamos el handler que corta el bucle de mensajes
				handler = new Handler(new Handler.Callback() {
				    @Override 
				    public boolean handleMessage(Message msg) {
				    	throw new RuntimeException();
				    }
				});
			}
			
			customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialog.setCancelable(false);
			customDialog.setContentView(R.layout.dialogo_comun);
			
			TextView tvTitu=(TextView) customDialog.findViewById(R.id.tvTitulo);
			tvTitu.setText(pcTitulo);
			
			TextView tvMsj1=(TextView) customDialog.findViewById(R.id.tvMsj1);
			tvMsj1.setText(pcMensaje1);
			
			TextView tvMsj2=(TextView) customDialog.findViewById(R.id.tvMsj2);
			tvMsj2.setText(pcMensaje2);
			
			LinearLayout lyBtYN=(LinearLayout) customDialog.findViewById(R.id.lyBtYN);
			LinearLayout lyBtAcep=(LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
			
			tvMsj1.setText(pcMensaje1);
			
			if (!plBoton) {
				lyBtYN.setVisibility(View.GONE);
				lyBtAcep.setVisibility(View.VISIBLE);
			}
			else {
				lyBtYN.setVisibility(View.VISIBLE);
				lyBtAcep.setVisibility(View.GONE);
			}
			
			Button btnNo = (Button) customDialog.findViewById(R.id.btNo);
			Button btnSi = (Button) customDialog.findViewById(R.id.btSi);
			Button btnAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
			
			btnNo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					plResul=false;
					handler.sendMessage(handler.obtainMessage());
					customDialog.dismiss();
				}
			});
			btnSi.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					plResul=true;
					handler.sendMessage(handler.obtainMessage());
					customDialog.dismiss();
				}
			});
			btnAceptar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.sendMessage(handler.obtainMessage());
					customDialog.dismiss();
				}
			});
			
			// Las teclas no actuan sobre los botones Si/No
			btnNo.setOnKeyListener(new View.OnKeyListener() {
				// Consuming every key on Yes and No means a scanner's Enter cannot answer the
				// question. Only a tap can.
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return true;
				}
			});
			btnSi.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return true;
				}
			});
			
			customDialog.show();
			
			// Ejecutamos el bucle de mensajes de Android
			try {
				// The throw from handleMessage ends the loop here. Dismissing again covers an exit
				// that happens before the button's own dismiss runs.
				Looper.loop();
			} catch (RuntimeException ignored) {
				customDialog.dismiss();
			}
		} catch (Exception e) {
			customDialog.dismiss();
		}
	}

}
