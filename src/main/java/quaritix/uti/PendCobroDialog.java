/*
 * A payment-entry dialog for one document: it shows the document, its total and its pending
 * amount, and takes the amount paid and the cash part of it. Both fields are checked against the
 * pending amount, the document's sign, a cash limit and a breakdown of non-cash amounts. The
 * breakdown lives in the pd* fields and is mirrored in the "parametros" SharedPreferences, which
 * onCreate writes, the breakdown button and Yes read back, and Cancel and every accepted result
 * clear. The caller must fill the public fields (pcDocu, pcShLicencia, cAgeVAR, the amounts)
 * before the dialog is shown, because onCreate reads them. The result goes to
 * myOnClickListener.finDialogo. AvisoYN and AvisoVOLVER block their caller in a nested message
 * loop until a button is pressed.
 */
package quaritix.uti;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import quaritix.app.FrmDesglosePago;
import quaritix.app.R;
import quaritix.beans.MdShared;

public class PendCobroDialog extends Dialog implements View.OnClickListener {
    
public Activity activity;
public Button btYes, btCancelar,btPagare,btMenos,btnDesglose;
public myOnClickListener myListener;
private EditText etTotal,etPend,etPagado,etEfectivo;
private TextView lblDoc,lblRes;
/**
 * Set by pantaINI for a negative document; ErrorSigno then rejects positive amounts instead of
 * negative ones.
 */
private boolean plNegativo;

public Dialog customDialog = null;
	
	
/**
 * pcShLicencia equal to "CML" hides the breakdown button and makes TestDesglosePag and
 * ControlCobrado put the non-cash remainder into pdOtros.
 */
public  String pcSer,pcDocu,pcFec,pcFev,pcTip,pcM,pcDos,pcFecVto,pcShLicencia,pcPagare;
/**
 * pdPen plus pdCob is the pending figure shown and the bound for Paid; pdCob fills the Paid field
 * at start and pdEfe fills the Cash field.
 */
public float pdPen,pdTotDoc,pdCob,pdEfe,pdPag,pdNum;
/**
 * Cash above this limit is judged by the character at index 5 of cAgeVAR in TestEfectivo.
 */
public float dGenMaxEfe;
/**
 * Answer of the last AvisoYN; callers read it right after that method returns.
 */
public boolean plResul;
/**
 * piFoco is 1 after Paid gains focus and 2 after Cash does; the minus button and TestPagado's
 * automatic copy depend on it. piInd is passed back as idTipo.
 */
public int picodResp,piTer,piApunte,piCen,piDeCli,piInd,piFoco;
public boolean plUsuPagares;
public String pcCliente;

public int piEje,piVto;
public String cAgeVAR;

/**
 * Non-cash breakdown amounts. When every one is zero the breakdown counts as empty, and stored
 * values may then be loaded.
 */
public float pdAppsMovil = 0f, pdTarjeta = 0f, pdTalon = 0f,pdPagare = 0f, pdTransferencia = 0f, pdPicos = 0f, pdOtros = 0f;
public String pcPagareNUM="",pcPagareVto="";
/**
 * plPulsaDesglose and plPulsaPagare record a press of those buttons; plModEfe records any key in
 * Cash. Each of them stops TestPagado from copying Paid into Cash.
 */
public boolean plPulsaDesglose,plModEfe,plPulsaPagare;
private final Calendar calendario = Calendar.getInstance();

/**
 * Only stores the activity and listener; views exist after onCreate has run.
 */
public PendCobroDialog(Activity a,myOnClickListener oListener) {
	super(a);
	this.activity = a;
	myListener=oListener;
}

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialogo_pendcobro);
    
    lblDoc=(TextView)findViewById(R.id.tv1);
    lblRes=(TextView)findViewById(R.id.tvRes);
    
    etTotal=(EditText)findViewById(R.id.editText1);
    etPend=(EditText)findViewById(R.id.editText3);
    etPagado=(EditText)findViewById(R.id.editText4);
    etEfectivo=(EditText)findViewById(R.id.editText5);
    
    etTotal.setFocusable(false);
    etTotal.setEnabled(false);
    etPend.setFocusable(false);
    etPend.setEnabled(false); 
    etEfectivo.setNextFocusDownId(R.id.editText4);

    btYes = (Button) findViewById(R.id.btSi);
    btCancelar=(Button) findViewById(R.id.btCancelar);
    btMenos=(Button) findViewById(R.id.btnMenos);   
    btPagare=(Button) findViewById(R.id.btnPagare); 
    btnDesglose= (Button) findViewById(R.id.btnDesglose);
    
    btYes.setOnClickListener(this);
    btCancelar.setOnClickListener(this); 
    btMenos.setOnClickListener(this);
    btPagare.setOnClickListener(this);
    
    
    // Seeds the "parametros" store with the breakdown set by the caller, so a later
    // CargarDatosDesglose reads those same values unless the store was changed in between.
    GrabarShares();
    
    if (plUsuPagares){
    	 btPagare.setVisibility(View.VISIBLE);
    }else{
    	 btPagare.setVisibility(View.GONE);
    }
  
    //OJO LO BLOQUEAMOS SIEMPRE
    btPagare.setVisibility(View.GONE);
    
    // Opens the breakdown screen only when Paid is numeric, non-zero, not above the total and
    // different from Cash, since otherwise there is nothing left to split.
    btnDesglose.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
				// The numeric check runs on the text with dots removed, while the comparisons
				// below parse the unmodified text.
				if (MdShared.isNumerico(etPagado.getText().toString().trim().replace(".", ""), 2)==false){
					Aviso("PAGADO ERRONEO");
					return;
				}
				if (MdShared.StringToFloat(etPagado.getText().toString().trim())==0){
					Aviso("PAGADO ERRONEO");
					return;
				}else if(MdShared.StringToFloat(etPagado.getText().toString().trim())>MdShared.StringToFloat(etTotal.getText().toString().trim())){
							Aviso("Cobrado mayor que TOTAL");
							return;
				}else if( MdShared.StringToFloat(etEfectivo.getText().toString().trim())==MdShared.StringToFloat(etPagado.getText().toString().trim())  ){
							Aviso("Efectivo igual al PAGADO");
							return;
				}else{
					
				// Stored values are loaded only when nothing is held in memory, so a breakdown
				// already entered in this dialog is not overwritten.
				if( pdAppsMovil == 0  &&  pdTarjeta== 0  && pdTalon== 0  && pdPagare== 0  &&  pdTransferencia==0  &&  pdPicos== 0  &&  pdOtros== 0 ){
					CargarDatosDesglose();
				}
	   			plPulsaDesglose=true;
	   			Intent intent = new Intent(v.getContext(), FrmDesglosePago.class); 
	   			intent.putExtra("pantCobro", true);
	   			intent.putExtra("btnPagare", true);
	   			intent.putExtra("multiple", false);
	   			intent.putExtra("pdPagado", MdShared.StringToFloat(etPagado.getText().toString()));
	   			intent.putExtra("pdEfectivo", MdShared.StringToFloat(etEfectivo.getText().toString()));
	   			intent.putExtra("pdAppsMovil", pdAppsMovil);
	   			intent.putExtra("pdTarjeta", pdTarjeta);
	   			intent.putExtra("pdTalon", pdTalon);
	   			intent.putExtra("pdPagare", pdPagare);
	   			intent.putExtra("pdTransferencia", pdTransferencia);
	   			intent.putExtra("pdPicos", pdPicos);
	   			intent.putExtra("pdOtros", pdOtros);
	    		intent.putExtra("pcPagareNUM", pcPagareNUM);
	    		intent.putExtra("pcPagareVto", pcPagareVto);
	    	 	intent.putExtra("pcCliente",pcCliente);
	    	 	intent.putExtra("piDeCli",piDeCli);
	    		
	   			// Started without waiting for a result; Yes picks up whatever is then in
	   			// "parametros" through CargarDatosDesglose.
	   			getActivity().startActivity(intent); 
	   		
				}
		}
	});

 
if(pcShLicencia.trim().equals("CML")) {
    btnDesglose.setVisibility(View.GONE);
}
    
btPagare.setVisibility(View.GONE); 	//always not pagare
    
// The listeners are attached before pantaINI fills the fields, so the text watchers also see those
// initial texts.
eventosEDIT();
pantaINI();
    
    	
    	
}

/**
 * Copies the nine stored breakdown values into the fields; missing keys read as 0 or "".
 */
private void CargarDatosDesglose() {
	SharedPreferences prefs = getActivity().getSharedPreferences("parametros",getContext().MODE_PRIVATE);		
	pdAppsMovil=prefs.getFloat("pdAppsMovil", 0);
	pdTarjeta=prefs.getFloat("pdTarjeta", 0);
    pdTalon=prefs.getFloat("pdTalon", 0);
    pdPagare=prefs.getFloat("pdPagare", 0);
	pdTransferencia=prefs.getFloat("pdTransferencia", 0);
	pdPicos=prefs.getFloat("pdPicos", 0);
    pdOtros=prefs.getFloat("pdOtros", 0);
    pcPagareNUM=prefs.getString("pcPagareNUM", "");
    pcPagareVto=prefs.getString("pcPagareVto", "");
	
}

/**
 * Resets the store so the next dialog starts with an empty breakdown. It runs on Cancel and before
 * each accepted finDialogo call.
 */
private void GrabarSharesCero() {
	SharedPreferences prefs = getActivity().getSharedPreferences("parametros",getContext().MODE_PRIVATE);
	// commit() writes synchronously, so the values are in place before the method returns.
	prefs.edit().putFloat("pdAppsMovil", 0).putFloat("pdTarjeta", 0).
				putFloat("pdTalon", 0).putFloat("pdPagare", 0).
				putFloat("pdTransferencia", 0).putFloat("pdPicos", 0).
				putFloat("pdOtros", 0).putString("pcPagareNUM","").
				putString("pcPagareVto","").commit();
	
}

private void GrabarShares() {
	
			SharedPreferences prefs = getActivity().getSharedPreferences("parametros",getContext().MODE_PRIVATE);		
			prefs.edit().putFloat("pdAppsMovil", pdAppsMovil).putFloat("pdTarjeta", pdTarjeta).
				     putFloat("pdTalon", pdTalon).putFloat("pdPagare", pdPagare).
				     putFloat("pdTransferencia", pdTransferencia).putFloat("pdPicos", pdPicos).
				     putFloat("pdOtros", pdOtros).putString("pcPagareNUM",pcPagareNUM).
				     putString("pcPagareVto",pcPagareVto).commit();
	
			
}

/**
 * Rounds every incoming amount to two decimals before display and validation, then works out the
 * sign mode and fills the fields.
 */
private void pantaINI(){
	plNegativo=false;
	plPulsaPagare=false;
	pdPen=MdShared.Redondea(pdPen,2);
	pdCob=MdShared.Redondea(pdCob,2);
	pdEfe=MdShared.Redondea(pdEfe,2);
	pdPag=MdShared.Redondea(pdPag,2);
	
	pdAppsMovil=MdShared.Redondea(pdAppsMovil,2);
	pdTarjeta=MdShared.Redondea(pdTarjeta,2);
	pdTalon=MdShared.Redondea(pdTalon,2);
	pdPagare=MdShared.Redondea(pdPagare,2);
	pdTransferencia=MdShared.Redondea(pdTransferencia,2);
	pdPicos=MdShared.Redondea(pdPicos,2);
	pdOtros=MdShared.Redondea(pdOtros,2);
	
	pcPagareNUM=pcPagareNUM.trim();
	pcPagareVto=pcPagareVto.trim();
	
	
    // Negative mode holds for pdPen -10; for pdPen 0 with pdTotDoc -5; and for pdCob -3 with a
    // total of 0.
    if(pdPen<0 || (pdPen==0 && pdTotDoc<0) || (pdCob<0 && pdTotDoc==0))plNegativo=true;
    
    lblDoc.setText(pcDocu.trim());
    lblRes.setText("");
    etTotal.setText(MdShared.fFormataVer(pdTotDoc,2));
    // With pdPen 70 and pdCob 30, Pending shows 100.00 and Paid starts at 30.00.
    etPend.setText(MdShared.fFormataVer(pdPen+pdCob,2));
    
    etPagado.setText(MdShared.fFormataVer(pdCob,2));
    etEfectivo.setText(MdShared.fFormataVer(pdEfe,2));
    
    if (plUsuPagares==true){
        pcPagare.trim().toString().equals("");
    }
    
    etPagado.requestFocus();
    // Asks for the soft keyboard to be visible, since Paid has just been given focus.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
   
    	
    
}

public void eventosEDIT(){
	
	
	etPagado.addTextChangedListener(new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			    // '#' typed at the end becomes the decimal point
			    if ( etPagado.getText().toString().trim().length()>0 ){
				    // Turns a trailing '#' into '.', so "12#" becomes "12.". The setText call
				    // fires the watcher again, but the text then ends in '.', so it does not
				    // repeat.
				    if(etPagado.getText().toString().charAt(s.length()-1) == '#') {
				        String str = s.toString().substring(0, s.length() - 1) + ".";
				        etPagado.setText(str);
				        etPagado.setSelection(etPagado.length()); 
				    }
			    }
		}
	});
	
	
	etPagado.setOnKeyListener(new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {


	            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
	        		// An empty field returns false, which leaves Enter to the default key
	        		// handling.
	        		if(etPagado.getText().toString().trim().equals(""))return false;
	        		TestPagado();
	                return true;
	            }
         return false;
     }
	 });
	 
	etPagado.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		   @Override
		   public void onFocusChange(View v, boolean hasFocus) {
		   	// Posted on every focus change, whether gained or lost, so the keyboard request runs
		   	// after the focus change has finished.
		   	etPagado.post(new Runnable() {
		           @Override
		           public void run() {
		           	try{
		                InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		               	imgr.showSoftInput(etPagado, InputMethodManager.SHOW_IMPLICIT);
		            }catch(Exception e){
		           		Aviso(e.getMessage());
		            }
	          }
	        });
	
		        if (hasFocus) {
		           // Lets the minus button and TestPagado know that Paid was the last field
		           // focused.
		           piFoco=1;
                   etPagado.setRawInputType(Configuration.KEYBOARD_12KEY);
		        }
		    }
		});
	 
	 
	etEfectivo.addTextChangedListener(new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
				// '#' typed at the end becomes the decimal point
				if ( etEfectivo.getText().toString().trim().length()>0 ){
				    // Same '#' to '.' rule as for Paid.
				    if(etEfectivo.getText().toString().charAt(s.length()-1) == '#') {
				        String str = s.toString().substring(0, s.length() - 1) + ".";
				        etEfectivo.setText(str);
				        etEfectivo.setSelection(etEfectivo.length());
				    }
				}
		}
	});

	etEfectivo.setOnKeyListener(new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
	            // Any key, Enter included, marks Cash as touched by hand, so TestPagado no longer
	            // overwrites it.
	            plModEfe=true;
	            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if(etEfectivo.getText().toString().trim().equals(""))return false;
	                   TestEfectivo();
	                   return true;
	            }
	        return false;
	    }
	});


	etEfectivo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			etEfectivo.post(new Runnable() {

				@Override
				public void run() {

					InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imgr.showSoftInput(etEfectivo, InputMethodManager.SHOW_IMPLICIT);

				}
			});

			if (hasFocus) {
		    	piFoco=2;
                etEfectivo.setRawInputType(Configuration.KEYBOARD_12KEY);
			}

		}
	});
	 
}

/**
 * Validates Paid and returns whether it is acceptable; on failure it blocks on AvisoVOLVER, which
 * then refocuses Paid.
 */
private boolean TestPagado(){
boolean tescor = false;	
float pdNum=0;

 String cadena = etPagado.getText().toString().trim();
 // When a comma is present, dots are dropped and the field is rewritten, so "1.234,56" becomes
 // "1234,56".
 if (cadena.indexOf(",")!=-1){
 	 cadena = cadena.replace(".","");
 	 etPagado.setText(cadena);
 }  

if (MdShared.isNumerico(etPagado.getText().toString().trim(),2)) {
	pdNum=MdShared.StringToFloat(etPagado.getText().toString());
	// A zero payment clears the in-memory breakdown; the stored copy is left as it is.
	if(pdNum==0){
		pdAppsMovil = 0f;
		pdTarjeta = 0f;
		pdTalon = 0f;
		pdPagare = 0f;
		pdTransferencia = 0f;
		pdPicos = 0f;
		pdOtros = 0f;
		pcPagareNUM="";
		pcPagareVto="";	
	}
	if(ErrorSigno(pdNum))
			tescor=false;
	else{	
		// With a positive pending amount, Paid must be between 0 and pdPen+pdCob: for a pending
		// 100, 100 passes and 100.01 fails. Otherwise Paid must be at or above the pending amount:
		// for a pending -50, -20 passes and -60 fails.
		if(pdPen+pdCob>0){ 
			if(pdNum>pdPen+pdCob)
					tescor=false;
			else
			    tescor=true;
			if(pdNum<0)
				tescor=false;
			
		}else{
			if(pdNum<pdPen+pdCob)
					tescor=false;
			else
			    tescor=true;
		}
	}
}		
if (tescor==true){
	etPagado.setText(MdShared.fFormataVer(pdNum,2));
	if (MdShared.isNumerico(etEfectivo.getText().toString().trim(), 2)) {
	        // Cash copies Paid only while Cash is 0, untouched, not last focused and no breakdown
	        // or pagare press is pending; Paid 40 then gives Cash 40.00.
	        if( MdShared.StringToFloat(etEfectivo.getText().toString())==0 && plModEfe==false && piFoco!=2 && plPulsaPagare==false && plPulsaDesglose==false){
	        	etEfectivo.setText(MdShared.fFormataVer(pdNum,2));	
	        }
	        // The press flags are cleared only when Cash holds a number, so they affect a single
	        // validation.
	        plPulsaPagare=false;
	        plPulsaDesglose=false;
	}
}else{
	AvisoVOLVER("","Importe PAGADO erróneo","","etPagado");
}

return tescor;
}

/**
 * Validates Cash against Paid, the breakdown and the cash limit; on failure it blocks on
 * AvisoVOLVER, which refocuses Cash.
 */
private boolean TestEfectivo(){
boolean tescor	= false;
float pdNum=0;

 String cadena = etEfectivo.getText().toString().trim();
 if (cadena.indexOf(",")!=-1){
 	 cadena = cadena.replace(".","");
 	 etEfectivo.setText(cadena);
 }  
 
if (MdShared.isNumerico(etEfectivo.getText().toString().trim(),2)) {
	pdNum=MdShared.StringToFloat(etEfectivo.getText().toString());
	tescor=true;
	if(ErrorSigno(pdNum))
		tescor=false;
	else{
		
		float pdPag=0;
		
		// Reads Paid from the field, normalized the same way, so validation does not depend on
		// TestPagado having rewritten it.
		String cadena2 = etPagado.getText().toString().trim();
		 if (cadena2.indexOf(",")!=-1) cadena2 = cadena2.replace(".","");
		if (MdShared.isNumerico(cadena2,2)) {
			pdPag=MdShared.StringToFloat(cadena2);
		}	
		 
		// With a positive pending amount, Cash plus the breakdown must not exceed Paid: Paid 100,
		// card 30 and cash 80 give 110 and fail. Otherwise Cash must be at or above Paid, so with
		// Paid -50 a cash of -60 fails.
		if (pdPen+pdCob>0){
			if(   (pdTarjeta+pdNum+pdTalon+pdPagare+pdTransferencia+pdPicos+pdOtros+pdAppsMovil) > pdPag )
				tescor=false;
		}else{
			if(pdNum< pdPag)
				tescor=false;
		}	
	
	}
    
		
	if (tescor==true){
	
			// Above the limit, a "0" at index 5 of cAgeVAR rejects the amount and a "1" asks the
			// user; any other character accepts it. cAgeVAR needs at least six characters, or
			// substring throws.
			if(pdNum>dGenMaxEfe){
				String cad=cAgeVAR.substring(5, 6);;
				if (cad.trim().equals("0")) {
					tescor=false;
					Aviso("Efectivo superior al legal permitido");
			    }else{
			    	if (cad.trim().equals("1")) {
			    		AvisoYN("Efectivo legal permitido"+MdShared.fFormataVer(dGenMaxEfe,2), "¿Desea continuar?",getActivity());
	 		            // AvisoYN has already returned by this line, so plResul holds the user's
	 		            // answer.
	 		            if(plResul==false)tescor=false;
		            }
		            	
			    }
					  	 
			}			
	}
}

if (tescor==true){
	etEfectivo.setText(MdShared.fFormataVer(pdNum,2));
}else{
	AvisoVOLVER("","Importe EFECTIVO erróneo","","etEfectivo");
}
return tescor;
} 

/**
 * True when the amount's sign is against the mode: positive in negative mode, negative otherwise.
 * Zero is accepted in both modes.
 */
private boolean ErrorSigno(float bNum) {
	if (plNegativo) {
			if (bNum > 0)
				return true;
	} else if (bNum < 0)
		return true;
	return false;
}

/**
 * Shows a message and returns at once without waiting; the caller's own return then stops the
 * flow.
 */
public void Aviso(String MESSAGE) { 
AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
     dlg.setTitle("Teradroid (Contoso)");
     dlg.setMessage(MESSAGE);
     dlg.setCancelable(false);
     dlg.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dlg, int sumthin) {
         	dlg.cancel();
             dlg.dismiss();
         }
    });
 	  
	   dlg.create().show();
}

/**
 * Runs only when Paid is non-zero, and returns false only when the user declines or the totals
 * fall short. An exception is shown as a toast and the method still returns true.
 */
public boolean TestDesglosePag(){
	boolean tescor=true;
	try{
			float pdPag=MdShared.StringToFloat(etPagado.getText().toString());
			float pdEfe=MdShared.StringToFloat(etEfectivo.getText().toString());
			
			if (pdPag!=0.){	
				// Under CML, a zero Cash sends the whole Paid amount to pdOtros, so the breakdown
				// below is never all zero there.
				if(pcShLicencia.trim().equals("CML")){
					if (MdShared.isNumerico(etEfectivo.getText().toString().trim(),2)==true && pdEfe==0 && pdTarjeta== 0  && pdAppsMovil== 0 && pdTalon== 0  && pdPagare== 0  &&  pdTransferencia==0  &&  pdPicos== 0  &&  pdOtros== 0  ){					
						pdOtros=pdPag;
					}
					
					if(pdEfe==0 && pdOtros!=pdPag)pdOtros=pdPag;
					    
				}
		
				// An all-zero breakdown offers to move the whole Paid amount into Cash; answering
				// No rejects the payment.
				if( pdEfe==0 && pdTarjeta== 0 && pdAppsMovil== 0 &&  pdTalon== 0 && pdPagare== 0  &&  pdTransferencia==0  &&  pdPicos== 0  &&  pdOtros== 0 ){
					AvisoYN("Aviso", "El desglose de pagos es 0"+"\n\n¿Desea ponerlo en efectivo?", getContext());
					if (plResul==true){
						etEfectivo.setText(etPagado.getText().toString());
					}else{
						return false;
					}
				}else{
					// Only a shortfall fails this check. Outside CML, Paid 100 with cash 40 and
					// card 50 sums to 90 and is rejected; under CML the missing 10 goes to pdOtros
					// and the payment passes.
					if(ControlCobrado(pdEfe,pdPag) < pdPag ){
						Aviso("El total de los metodos de pago debe ser igual al del Pagado");
						return false;
					}
				}
			}
		
	}catch (Exception ex) {
	     Toast.makeText(getContext(), "TestDesglosePag()  "+ex.getMessage(), Toast.LENGTH_SHORT).show();
	}
	return tescor;
}


private float ControlCobrado(float pdEfe,float pdPag){

	// Adds Cash and each breakdown field through MdShared.bSuma, then rounds the sum to two
	// decimals.
	float pdPagado=MdShared.Redondea(MdShared.bSuma(MdShared.bSuma(MdShared.bSuma(MdShared.bSuma(MdShared.bSuma(MdShared.bSuma(MdShared.bSuma(pdEfe,this.pdTarjeta),this.pdTalon),this.pdPagare),this.pdTransferencia),this.pdPicos),this.pdOtros),this.pdAppsMovil),2);
				
	// Under CML, a zero total becomes the paid amount in pdOtros. Otherwise any shortfall is added
	// to pdOtros and to the returned total.
	if(pcShLicencia.trim().equals("CML")){
		if (pdPagado==0){
			this.pdOtros=pdPag;
			pdPagado=pdPag;
		}else{
			if(pdPagado<pdPag){
				float dDif=pdPag-pdPagado;
				this.pdOtros=MdShared.bSuma(this.pdOtros,dDif);
				pdPagado=MdShared.bSuma(pdPagado,dDif);
			}
		}
	}
		
	return pdPagado;
	
}

/**
 * Gives the stored activity as a Context for preferences, system services and intents.
 */
private Context getActivity() {
		return activity;
}

/**
 * Shows a Yes/No dialog and then runs Looper.loop() on the calling thread; a button sets plResul
 * and posts a message whose handler throws, and the catch below ends the loop. The Handler binds
 * to the caller's looper, so the method must be called on a thread that has one.
 */
public boolean AvisoYN(String MESSAGE,String PREGUNTA,Context ctx) { 

// the handler breaks out of the nested Looper.loop() once a button is pressed
final Handler handler  = new Handler(new Handler.Callback() { public boolean handleMessage(Message msg) {
      throw new RuntimeException(); }
 });
  
AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
                   dlg.setTitle(MESSAGE);
                   dlg.setMessage(PREGUNTA);

           dlg.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                               plResul=true;
                               handler.sendMessage(handler.obtainMessage());
           
                       }
                   });
           dlg.setNegativeButton("No", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                               plResul=false;
                               handler.sendMessage(handler.obtainMessage());
                       }
                   });
           dlg.show(); 
           try { Looper.loop(); }catch(RuntimeException e2) {}
           
           return plResul; 
}  

/**
 * Shows a one-button notice and blocks like AvisoYN. cAccion is "etPagado" or "etEfectivo" to put
 * focus back on that field after Aceptar.
 */
public void AvisoVOLVER(String cTitulo,String cMensaje,String cMensaje2,final String cAccion){
		customDialog = new Dialog(activity,R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);
		
		Button btBoton = (Button) customDialog.findViewById(R.id.btAceptar);
		TextView tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
		TextView tvMensaje = (TextView) customDialog.findViewById(R.id.tvMsj1);
		TextView tvMensaje2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		LinearLayout lyBtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
		
		tvTitulo.setText(cTitulo);
		tvMensaje.setText(cMensaje);
		tvMensaje2.setText(cMensaje2);
		tvMensaje.setText(cMensaje);
		
		// Only the Aceptar row is shown; the Yes/No row of the shared layout is hidden.
		lyBtYN.setVisibility(View.GONE);
		lyBtAcep.setVisibility(View.VISIBLE);
		
		final Handler handler  = new Handler(new Handler.Callback() { public boolean handleMessage(Message msg) {
		      throw new RuntimeException(); }
		 });
		
		btBoton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view3) {
				customDialog.dismiss();
				if(cAccion.trim().equals("etPagado"))etPagado.requestFocus();
				else if(cAccion.trim().equals("etEfectivo"))etEfectivo.requestFocus();
				handler.sendMessage(handler.obtainMessage());
			}
		});
		
		customDialog.show();
        // Blocks the caller in a nested message loop, which Aceptar's handler ends by throwing.
        try { Looper.loop(); }catch(RuntimeException e2) {}
	
}


/**
 * Gets the outcome: tipobot is "CANCELAR" or "YES", and cTipPago is "" or "RecogePagare". Paid and
 * Cash are 0 on cancel.
 */
public interface myOnClickListener {
	void finDialogo(int idTipo, String tipobot, float dPag, float dEfe, String cTipPago,
					String cDolAux,float pdAppsMovil, float pdTarjeta, float pdTalon,float pdPagare, float pdTransferencia, float pdPicos, float pdOtros,String pcPagareNUM,String pcPagareVto);
}	

@Override
public void onClick(View v) {
	String tipobot="NO";
	int idTipo=0;
    	switch (v.getId()) {
    		case R.id.btCancelar:
    			// Cancel clears the store but still passes the in-memory breakdown to the
    			// listener.
    			GrabarSharesCero();
    			myListener.finDialogo(piInd,"CANCELAR",0,0,"","",pdAppsMovil,pdTarjeta,pdTalon,pdPagare,pdTransferencia,pdPicos,pdOtros,pcPagareNUM,pcPagareVto);
    			dismiss();
    			break;
    		case R.id.btSi:
    			{	
    				// Reloads the breakdown before validating, so values saved to "parametros"
    				// after onCreate are the ones checked.
    				CargarDatosDesglose();
    				// Each test shows its own notice on failure and the dialog stays open; all
    				// three must pass to report YES.
    				if (TestPagado()){
    					if (TestEfectivo()){
    						if (TestDesglosePag()){
	    								tipobot="YES";
	    								idTipo=piInd;
	    								float pdPag=0,pdEfe=0;
									 	 	
	    								 String cadena = etPagado.getText().toString().trim(); 
						    			 if (cadena.indexOf(",")!=-1){
						    			 	 cadena = cadena.replace(".","");
						    			 	 etPagado.setText(cadena);
						    			 }  
	    								pdPag=MdShared.StringToFloat(etPagado.getText().toString());	
	    								
						    			 cadena = etEfectivo.getText().toString().trim();
						    			 if (cadena.indexOf(",")!=-1){
						    			 	 cadena = cadena.replace(".","");
						    			 	 etEfectivo.setText(cadena);
						    			 }
	    								
	    								pdEfe=MdShared.StringToFloat(etEfectivo.getText().toString());
	    								String cTipPago="", cDolAux="";
	    								
	    								// The store is cleared first, yet the breakdown still in
	    								// the fields is what finDialogo receives.
	    								GrabarSharesCero();
	    								myListener.finDialogo(idTipo,tipobot,pdPag, pdEfe,cTipPago,cDolAux,pdAppsMovil,pdTarjeta,pdTalon,pdPagare,pdTransferencia,pdPicos,pdOtros,pcPagareNUM,pcPagareVto);
	    								dismiss();
    						}
    					}
    				}
    			}
	    	break;
    		
    		case R.id.btnMenos:
    			// Flips the sign of the last focused field, so 25.00 becomes -25.00; with piFoco
    			// still 0 nothing changes.
    			if (piFoco==1){
    				if (MdShared.isNumerico(etPagado.getText().toString().trim(),2)){
    					float dnum= MdShared.StringToFloat(etPagado.getText().toString());
    					etPagado.setText(MdShared.fFormataVer(0-dnum,2));
    				}
    			}
    			if (piFoco==2){
    				if (MdShared.isNumerico(etEfectivo.getText().toString().trim(),2)){
    					float dnum= MdShared.StringToFloat(etEfectivo.getText().toString());
    					etEfectivo.setText(MdShared.fFormataVer(0-dnum,2));
    				}
    			}
	    		break;
    		case R.id.btnPagare:
    			         // Reports "RecogePagare" only for a non-zero Paid that differs from Cash;
    			         // unlike Yes, it skips TestDesglosePag.
    			         plPulsaPagare=true;
			    			if(TestPagado()){
			    			 	if(TestEfectivo()){
			    			 		
						    			 String cadena = etPagado.getText().toString().trim();
											if (cadena.indexOf(",")!=-1){
											 	 cadena = cadena.replace(".","");
											 	 etPagado.setText(cadena);
											}  
						    			float pdPag=MdShared.StringToFloat(etPagado.getText().toString());
						    			
						    			 cadena = etEfectivo.getText().toString().trim();
							    		 if (cadena.indexOf(",")!=-1){
							    			 cadena = cadena.replace(".","");
							    			 etEfectivo.setText(cadena);
							    		 }
						    				   			    			 
						    			float pdEfe=MdShared.StringToFloat(etEfectivo.getText().toString());
						    			if(pdPag!=0.0  &&  (pdPag-pdEfe!=0) ){
						    				
						    				tipobot="YES";
						    				idTipo=piInd;
								                   													 
						    				String cTipPago="RecogePagare", cDolAux="";
						    				
								    		GrabarSharesCero();
							    			myListener.finDialogo(idTipo,tipobot,pdPag, pdEfe,cTipPago,cDolAux,pdAppsMovil,pdTarjeta,pdTalon,pdPagare,pdTransferencia,pdPicos,pdOtros,pcPagareNUM,pcPagareVto);
							    			dismiss();
							    			
						    			}
			    			 	}
			    			}
    			
	    		    break;
     	// Any other view dismisses the dialog without calling the listener.
     	default:


    		dismiss();
    		
    		break;
    	}     	   	
  
      
    
}

/**
 * Returns 0 for a valid date from today up to 90 days ahead, 1 for a bad format, 2 for more than
 * 90 days ahead and 3 for a past date.
 */
public int isValidDate(String fechaini,boolean lbMsg) {
  SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",new Locale("es_ES"));
      // Non-lenient parsing makes a day such as 32 throw ParseException, which gives 1.
      sdf.setLenient(false);
      int piCod=0;
      
      float pdDiffDia=0;
	    
		
      	String fecini=fechaini.trim();
      	
      	 // The text must be exactly 10 characters, so a day or month without a leading zero
      	 // returns 1 without being parsed.
      	 if(fecini.trim().length()==sdf.toPattern().length()){
      		
      		
      	         try {        
		             sdf.parse(fecini.trim());
		             Date mFechaIni = sdf.parse(fechaini);
		             Date mFechaFin = new Date();
		      
		             long diferencia = mFechaIni.getTime() - mFechaFin.getTime();
      
		             // Long division truncates toward zero: today's date, parsed at midnight,
		             // differs from now by a fraction of a day, gives 0 and returns 0. A date a
		             // full day or more back gives -1 or less and returns 3.
		             pdDiffDia = diferencia/(1000*60*60*24);
      			
		             if(pdDiffDia<0)piCod=3;
      	
      			     else if (pdDiffDia>90)piCod=2;
      			      
      			      
      					
      	         } catch (ParseException pe) {piCod=1;}
      	        
      	       
      	    }else{
      	    	piCod=1;
      	    }
      	 return piCod;
    
  }

}
