/*
 * Takes one scanned barcode read, fills a TmpEAN with its GS1-128 fields and the article they
 * resolve to in the SQLite database, checks it against the pending lines and lot stock, and then
 * inserts or completes a TmpONE row. The path runs from onCreateDialog to LeidoScan and EAN128,
 * then to TesteaDupli. A barcode shared by several articles shows a spinner whose OK button leads
 * to Continua; otherwise TestONE runs at once and calls ArtiEAN, CantExce, Enlinea,
 * ComprobarLoteAnterior and ExistenciasTRZ before writing the row. Every outcome reaches the host
 * through mListener as "LeeBarras", "Maximo" or "Cancelar". The host must set db, pcLeido, the
 * flag strings, mListener and the gestor fields except gestorALMAWWTRZ before the dialog is shown.
 */
package quaritix.uti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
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

import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import quaritix.adapters.ArtComboAdapter;
import quaritix.app.FrmMensaje;
import quaritix.app.R;
import quaritix.bbdd.GestorAlmaWWTRZ;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorTmpONE;
import quaritix.bbdd.GestorTmpXml;
import quaritix.beans.AlmaWWTRZ;
import quaritix.beans.AlmacenTRZ;
import quaritix.beans.ComboArt;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.TmpEAN;
import quaritix.beans.TmpONE;
import quaritix.beans.TmpXml;

public class DialogoEAN extends DialogFragment{

	/**
	 * Single callback the host implements. Only "LeeBarras" carries a TmpONE and its record id;
	 * "Cancelar" and "Maximo" pass null and 0.
	 */
	public interface onSubmitListener {
		public void setOnSubmitListener(String params1,TmpONE oTmpONE,int piRegActualizado);
	}

	/**
	 * Called directly on every outcome path, including the Cancel button, so it has to be assigned
	 * before the dialog is created.
	 */
	public onSubmitListener mListener;


	private EditText etEAN;
	private TextView tvIntentos;
	private Button btnOK;
	private Button btnCancelar;

	/**
	 * Handle for every query in this class and for the gestorALMAWWTRZ built in onCreateDialog; it
	 * is never assigned here.
	 */
	public SQLiteDatabase db;
	DialogoBarras BarrDialogo;
	/**
	 * Holds the fields parsed so far. It is reset only on the first attempt, so a later read can
	 * add a lot or dates that the first label lacked.
	 */
	private TmpEAN oTmpEAN;
	/**
	 * Row read back from TmpONE after each insert or update; it is what "LeeBarras" hands to the
	 * listener.
	 */
	private TmpONE oTmpONE;
	public General oGeneral;

	private ArrayList<ComboArt> arrArti = new ArrayList<ComboArt>();
	private ComboArt oCombo;
	private ArtComboAdapter adapArt;
	Spinner spArti;
	
	/**
	 * pcGenTRZObli is read character by character: positions 0 to 4 set to "1" require lot,
	 * expiry, consumption, packing and manufacture date, so it needs at least five characters. For
	 * pcUsuExiControl only the first character matters: "1" skips the lot stock check, "2" asks
	 * and "3" refuses.
	 */
	public String pcGenTRZObli,pcUsuExiControl;
	/**
	 * A non-blank pcYaArticulo admits only that article code; any other article ends with
	 * "Maximo". pcLoteAnt set to "1" turns on the older-lot warning.
	 */
	public String pcYaArticulo,pcLoteAnt;

	/**
	 * piDeciCan is the number of decimals used to round and format quantities; fFormataVer handles
	 * 0 to 6.
	 */
	public int piYaPress,piDeciCan;
	public float pdCantResto;
	public boolean plDuplicado,plEANExceRec,plRecoTrz,plRecarga,plEANExce;
	/**
	 * Static, so the static EAN128 parser can write it; it is therefore shared by every instance
	 * of this dialog.
	 */
	private static float pdCantLeida;
	/**
	 * pcDupArt and pcDupPress hold the spinner choice and are used by ArtiEAN only when
	 * plDuplicado is true.
	 */
	public String pcLeido,pcDupArt,pcDupPress;
	/**
	 * plResul holds the answer from DialogoAvisoExis; plContinua is the running pass/fail flag
	 * that CantExce and TestONE share; plDismiss marks that "Maximo" was already sent while the
	 * row was written.
	 */
	private boolean plResul,plContinua,plDismiss=false;
	public boolean plAutoSinTRZ;

	/**
	 * Only when true does TestONE run the pending-line and stock checks after the quantity check.
	 */
	public boolean plExistTRZ=false;
	/**
	 * Set by ArtiEAN from the article's fcArtVarios. "1" enables the stock checks and "0" makes
	 * ExistenciasTRZ accept at once.
	 */
	private String pcArtExiControl;
	private AlmacenTRZ oAlmaTRZ;
	private AlmaWWTRZ oAlmaWWTRZ;
	private TmpONE oTmpONE2;
	private TmpXml oTmpXml;
	/**
	 * Sum of the pending quantity on the matching lines, filled by Enlinea and compared against
	 * lot stock in ExistenciasTRZ.
	 */
	private float pdCanLinea=0;


	/**
	 * customDialog and handler belong to the blocking Yes/No prompt in DialogoAvisoExis.
	 */
	private Dialog customDialog = null;
	private Handler handler= null;

	/**
	 * Number of reads processed; the first resets oTmpEAN, and more than 3 without a complete
	 * record ends with "Maximo".
	 */
	private int piIntentos=0;

	private MediaPlayer Alarma;

	/**
	 * Only gestorALMAWWTRZ is created here; the others must be assigned by the host before a read
	 * reaches them.
	 */
	public GestorAlmaWWTRZ gestorALMAWWTRZ;
	public GestorArt gestorArt;
	public GestorTmpONE gestorONE;
	public GestorAlmacenTRZ gestorALMATRZ;
	public GestorTmpXml gestorXML;


	/**
	 * Builds a full-screen, untitled, transparent dialog with the keyboard shown, wires the
	 * buttons, spinner and Enter key, and processes the initial pcLeido before returning. Listener
	 * callbacks can therefore fire before the dialog is returned to the framework.
	 */
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int piFeato,piSoft;
		Dialog alerta = new Dialog(getActivity());
		alerta.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		piFeato=WindowManager.LayoutParams.FLAG_FULLSCREEN;
		piSoft=WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
		alerta.getWindow().setSoftInputMode(piSoft);
		alerta.getWindow().setFlags(piFeato,piFeato);
		alerta.setContentView(R.layout.dialogo_ean);
		alerta.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Pins the activity to the orientation it has now, so turning the device does not recreate
		// it while a read is in progress.
		if (this.getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_PORTRAIT){
			getActivity().setRequestedOrientation(
			ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			getActivity().setRequestedOrientation(
	        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		
		// Error sound played when a read is rejected; released in onDestroyView.
		Alarma = MediaPlayer.create(getActivity(),R.raw.error);

		tvIntentos=(TextView) alerta.findViewById(R.id.tvIntentos);
		etEAN=(EditText) alerta.findViewById(R.id.etEAN);

		btnOK=(Button) alerta.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {	

				Continua();
			}
		});	
		btnCancelar=(Button) alerta.findViewById(R.id.btnCancelar);
		btnCancelar.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {	

				// Only notifies the host; closing the dialog is left to the listener.
				mListener.setOnSubmitListener("Cancelar",null,0);
			}
		});	

		spArti = (Spinner) alerta.findViewById(R.id.spArti);
		// Copies the chosen article code and three-digit presentation into pcDupArt and
		// pcDupPress, which ArtiEAN uses to pick one of the duplicate CODBARR rows.
		spArti.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				oCombo = (ComboArt) spArti.getSelectedItem();
				pcDupArt=oCombo.getCod();
				pcDupPress=oCombo.getPress();
				spArti.requestFocus();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				spArti.requestFocus();			
			}
		});

		//Leo los parametros
		leeParametros();
		//Limpio control
		spArti.setVisibility(View.GONE);
		// The spinner and OK stay hidden unless LeidoScan finds a barcode shared by several
		// articles.
		btnOK.setVisibility(View.GONE);

		//Cargo el leido
		etEAN.setText(pcLeido);

		// Built before the first read because ExiArticuloTRZ needs it.
		gestorALMAWWTRZ= new GestorAlmaWWTRZ(db);
		

		alerta.show();

		//Trato el leido
		LeidoScan();

		// Each Enter on a non-blank field reprocesses the typed or scanned text. Text of 7
		// characters or fewer is consumed but ignored: "1234567" does nothing, "12345678" runs
		// LeidoScan.
		etEAN.setOnKeyListener(new View.OnKeyListener()
		{
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Only key-down is handled, so one Enter press does not trigger two reads.
				if (event.getAction() != KeyEvent.ACTION_DOWN){
					return false;
				} else if ((keyCode == KeyEvent.KEYCODE_ENTER)&& !etEAN.getText().toString().trim().equals("")) {

					if (etEAN.getText().toString().trim().length()>7){
						pcLeido=etEAN.getText().toString().trim();
						LeidoScan();		

					}	
					return true;
				} else {	
					return false;
				}					
			}
		});

		return alerta;
	}	

	@Override
	public void onDestroyView() {
		// Frees the player created in onCreateDialog; it is set to null so nothing else uses a
		// released player.
		if (Alarma!=null) {
			Alarma.release();
			Alarma=null;
		}
		super.onDestroyView();
	}

	/**
	 * Processes pcLeido as a new attempt: parse, normalise the barcode, test it for duplicates,
	 * then either show the article spinner or go straight to TestONE. Any exception becomes a
	 * toast, and no listener call is made.
	 */
	private void LeidoScan() {
		try {
			// Empty strings rather than nulls let every later trim() work on fields the label did
			// not carry.
			if (piIntentos<1){
				oTmpEAN=new TmpEAN();
				oTmpEAN.setEANArt("");
				oTmpEAN.setEANPress(0);
				oTmpEAN.setEANBarr("");
				oTmpEAN.setEANCan("");
				oTmpEAN.setEANUnd("");
				oTmpEAN.setEANTrz("");
				oTmpEAN.setEANObli("");
				oTmpEAN.setEANPide("");
				oTmpEAN.setEANLote("");
				oTmpEAN.setEANFcad("");
				oTmpEAN.setEANFcon("");
				oTmpEAN.setEANFenv("");
				oTmpEAN.setEANFfab("");
				oTmpEAN.setEANPeso(false);
				pdCantLeida=0;
			}
			// The attempt counter is shown in the dialog and later compared against 3 in TestONE.
			piIntentos=piIntentos+1;			 
			tvIntentos.setText("Intento("+String.format(Locale.getDefault(), "%d",piIntentos)+")");
			//Miro el codigo de barras donde esta
			EAN128(pcLeido,oTmpEAN,piDeciCan);
			plDuplicado=false;
			// The duplicate test runs only when a barcode was parsed; a read holding only a lot or
			// dates goes straight to TestONE.
			if (!oTmpEAN.getEANBarr().trim().equals("")){
				oTmpEAN.setEANBarr(EANSinCeros(oTmpEAN.getEANBarr()));
				//Se estudia si el codigo de barras esta duplicado
				plDuplicado=TesteaDupli(oTmpEAN.getEANBarr());
			}
			//Si esta duplicado saco el spinner con los articulos 
			if (plDuplicado==true){
				etEAN.setVisibility(View.GONE);
				spArti.setVisibility(View.VISIBLE);
				btnOK.setVisibility(View.VISIBLE);

				// The 15-wide LPAD form is the same one TesteaDupli and ArtiEAN use as the CODBARR
				// key.
				CargaspArti(MdShared.LPAD(oTmpEAN.getEANBarr(),15));
			}else{
				TestONE(oTmpEAN);
			}		
		}catch (Exception e) {
			Toast.makeText(getActivity(), "LeidoScan() "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Rejects a read whose quantity exceeds the remaining quantity. This applies only with
	 * traceability on (plRecoTrz) and the matching excess flag for the mode: pIEanExce without
	 * recharge, plEANExceRec with recharge. With a remainder of 5 and a read of 6, it plays the
	 * alarm and returns false. TestONE reads the plContinua field it sets, not the return value.
	 * The parameters hide the fields with the same names.
	 */
	public boolean CantExce(boolean pIEanExce,float pdCantResto,float pdCantLeida){
		try {
			plContinua=true;
			if ((pIEanExce == true && plRecoTrz==true && plRecarga==false ) || (plEANExceRec==true && plRecoTrz==true && plRecarga==true )){
				if (pdCantLeida>pdCantResto){
					plContinua=false;
					Alarma.start();
					Toast.makeText(getActivity(), "Cantidad excedida", Toast.LENGTH_LONG).show();
				}else{
					plContinua=true;
				}
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), "CantExce() "+e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return plContinua;
	}

	/**
	 * Reached from OK after an article is chosen for a duplicate barcode; pcDupArt and pcDupPress
	 * are already set by the spinner.
	 */
	private void Continua() {
		TestONE(oTmpEAN);
	}

	//Actualizar o Insertar la TMPONE
	private void TestONE(TmpEAN oTmpEAN) {
		int piRegistro=0;
		float pdCan=0;
		int   piUnd=0,piSin=0;
		boolean plSi=false;
		try {					
			plContinua=true;		
			// Validation needs an article, so it runs only when the read gave a barcode; the
			// barcode is normalised again because Continua skips LeidoScan.
			if (!oTmpEAN.getEANBarr().trim().equals("")){
				oTmpEAN.setEANBarr(EANSinCeros(oTmpEAN.getEANBarr()));
			
				ArtiEAN(oTmpEAN.getEANBarr());

				// The outcome arrives through plContinua, which CantExce overwrites.
				CantExce(plEANExce,pdCantResto,pdCantLeida);

				if (plContinua==true && plExistTRZ==true){
					// An article not on any pending line is refused with the alarm, a message
					// screen and a toast; plContinua false ends in "Cancelar" below.
					if (Enlinea(oTmpEAN.getEANArt(),oTmpEAN.getEANPress())==false){
						plContinua=false;
						Alarma.start();
						Intent intObjeto=new Intent(getActivity(),FrmMensaje.class);

						intObjeto.putExtra("titulo","AVISO");
						intObjeto.putExtra("tv1","Codigo no pendiente de validar");																	
						intObjeto.putExtra("tv2",oTmpEAN.getEANArt()+"/"+String.format(Locale.getDefault(), "%03d",oTmpEAN.getEANPress()));	
						if (gestorArt!=null) intObjeto.putExtra("tv3",gestorArt.leeDescripcion(oTmpEAN.getEANArt(),oTmpEAN.getEANPress()));	
						else intObjeto.putExtra("tv3","");	
						intObjeto.putExtra("Ventana","DialogoEAN");						
						startActivity(intObjeto);	
						Toast.makeText(getActivity(), "Codigo no pendiente de validar", Toast.LENGTH_LONG).show();

					}else{
						//comprobar existencias del lote anterior
						if (pcLoteAnt.trim().equals("1") && pcArtExiControl.trim().equals("1")){
							final String pcMsj =ComprobarLoteAnterior(oTmpEAN.getEANArt(),oTmpEAN.getEANPress(),oTmpEAN.getEANLote(),pdCantLeida);
							if (!pcMsj.trim().equals("")){
								// Blocks in a nested loop until Yes or No is pressed, so plResul
								// already holds the answer on the next line.
								DialogoAvisoExis("Control Existencias",pcMsj,"¿Desea continuar?",true);

								if (plResul==false) plContinua=false;
								else plContinua=true;
							}
						}		
						// Skipped when the user's first flag is "1" and during recharge;
						// pcUsuExiControl must not be empty.
						if (!pcUsuExiControl.substring(0,1).trim().equals("1") && pcArtExiControl.trim().equals("1") && plContinua==true && plRecarga==false){
							 plContinua=ExistenciasTRZ(oTmpEAN.getEANArt(),oTmpEAN.getEANPress(),oTmpEAN.getEANLote(),pdCantLeida);
						}
					}

					if (plContinua==true){
						//Obligatoriedad TRZ
						if (oTmpEAN.getEANTrz().trim().equals("1") && !oTmpEAN.getEANObli().trim().equals("")){	
							oTmpEAN.getEANObli();	
						}				
					}
				}	
			}		
			if (plContinua==true){
				// 0 means TmpONE has no row yet, so a new one is inserted instead of updated.
				piRegistro=gestorONE.UltimoID();

				// Missing quantity or units stay 0 in the inserted row.
				if (!oTmpEAN.getEANCan().trim().equals("")) pdCan=MdShared.StringToFloat(oTmpEAN.getEANCan());

				if (!oTmpEAN.getEANUnd().trim().equals("")) piUnd=StringToInteger(oTmpEAN.getEANUnd());
				if (piRegistro==0){		
					// A row is inserted only when no article is fixed or the article matches;
					// otherwise "Maximo" is sent and plDismiss stops the final step.
					if ((!pcYaArticulo.trim().equals("") && !pcYaArticulo.trim().equals(oTmpEAN.getEANArt().trim()))) plSi=false;
					else plSi=true;

					if (plSi==true){
						piRegistro=gestorONE.siguienteID();
						String cSQL;
						// The quantity is formatted with the default locale and then has commas
						// turned into points, so the SQL literal stays numeric under a
						// comma-decimal locale: 2.5 becomes "2,500000" and then "2.500000".
						// Presentation is zero-padded to three digits.
						cSQL="INSERT INTO TmpONE(fiONE_ind, fcONECod, fiONEPress, fcONEFea, " +
								"fcONELote, fcONEFecCad, fcONEFecCon, fcONEFecEnv, fcONEFecFab, " +
								"fcONEOtros, fcONEInt, fdONECan, fiONEUnd, fiONESin, fcONEAgru) VALUES "
								+"("+String.format(Locale.getDefault(), "%d",piRegistro)+",?,"+
								String.format(Locale.getDefault(), "%03d",oTmpEAN.getEANPress())+",'','"+MdShared.LoteBD(oTmpEAN.getEANLote(),20)+
								"',?,?,?,?,'','',"+String.format(Locale.getDefault(), "%f",pdCan).replace(",", ".")+","+String.format(Locale.getDefault(), "%d",piUnd)+","+String.format(Locale.getDefault(), "%d",piSin)+",?)";
						db.execSQL(cSQL, new Object[]{oTmpEAN.getEANArt(), oTmpEAN.getEANFcad(), oTmpEAN.getEANFcon(),
								oTmpEAN.getEANFenv(), oTmpEAN.getEANFfab(), oTmpEAN.getEANAgru()});
						oTmpONE=gestorONE.leeInd(piRegistro);
					}else{	
						mListener.setOnSubmitListener("Maximo",null,0);
						plDismiss=true;
					}
								
				}else{		

					// The last row can still be completed when it has no article or a zero
					// quantity.
					oTmpONE=gestorONE.leeInd(piRegistro);
					if (oTmpONE.getCodArt().trim().equals("") || oTmpONE.getCan()==0){
						plSi=true;					
					}else{	
						//Compara las opciones de codigo antes y ahora
						plSi=false;
						// With traceability on, the row counts as incomplete if any required field
						// is empty. An article-level obligation string replaces the general one.
						// For "10100", an empty lot or consumption date keeps the row open.
						// Positions 1 to 4 can only set the flag to true; position 0 also resets
						// it to false.
						if (oTmpEAN.getEANTrz().trim().equals("1")){
							//compruebo con la obligatoriedad
							String pcGenTrz=pcGenTRZObli;
							if (!oTmpEAN.getEANObli().trim().equals("")){
								pcGenTrz=oTmpEAN.getEANObli();
							}
							if (pcGenTrz.substring(0,1).trim().equals("1") && oTmpONE.getLote().trim().equals("")){					
								plSi=true;
							}else{	
								plSi=false;
							}
							if (pcGenTrz.substring(1,2).trim().equals("1") && oTmpONE.getFecCad().trim().equals("")){				
								plSi=true;
							}
							if (pcGenTrz.substring(2,3).trim().equals("1") && oTmpONE.getFecCon().trim().equals("")){					
								plSi=true;
							}
							if (pcGenTrz.substring(3,4).trim().equals("1") && oTmpONE.getFecEnv().trim().equals("")){					
								plSi=true;
							}
							if (pcGenTrz.substring(4,5).trim().equals("1") && oTmpONE.getFecFab().trim().equals("")){					
								plSi=true;
							}
						}	
					}
					// The previous row is complete, so this read starts a new row, but only for
					// the same article.
					if (plSi==false){
						//Registro completo, inserta uno nuevo si es el mismo articulo
						if (pcYaArticulo.trim().equals("") || pcYaArticulo.trim().equals(oTmpEAN.getEANArt().trim())){
							piRegistro=gestorONE.siguienteID();
							String cSQL;
							cSQL="INSERT INTO TmpONE(fiONE_ind, fcONECod, fiONEPress, fcONEFea, " +
									"fcONELote, fcONEFecCad, fcONEFecCon, fcONEFecEnv, " +
									"fcONEFecFab, fcONEOtros, fcONEInt, fdONECan, fiONEUnd, fiONESin, fcONEAgru) VALUES "
									+"("+String.format(Locale.getDefault(), "%d",piRegistro)+",?,"+
									String.format(Locale.getDefault(), "%03d",oTmpEAN.getEANPress())+",'',?,?,?,?,?,'','',"+
									String.format(Locale.getDefault(), "%f",pdCan).replace(",", ".")+","+String.format(Locale.getDefault(), "%d",piUnd)+","+String.format(Locale.getDefault(), "%d",piSin)+",?)";	
							db.execSQL(cSQL, new Object[]{oTmpEAN.getEANArt(), oTmpEAN.getEANLote(), oTmpEAN.getEANFcad(),
									oTmpEAN.getEANFcon(), oTmpEAN.getEANFenv(), oTmpEAN.getEANFfab(), oTmpEAN.getEANAgru()});
							oTmpONE=gestorONE.leeInd(piRegistro);
						}else{
							mListener.setOnSubmitListener("Maximo",null,0);
							plDismiss=true;
						}
					}else{
						//Faltan datos en el registro, se completa si es el mismo articulo
						oTmpONE=gestorONE.leeInd(piRegistro);
						if (!pcYaArticulo.trim().equals("")) plSi=pcYaArticulo.trim().equals(oTmpEAN.getEANArt().trim());
						else plSi=oTmpONE.getCodArt().trim().equals("") || oTmpONE.getCodArt().trim().equals(oTmpEAN.getEANArt().trim());

						if (plSi==true){
							gestorONE.RegrabaART(piRegistro,oTmpEAN.getEANArt(),oTmpEAN.getEANPress());

							if (oTmpEAN.getEANAgru()!=null) gestorONE.RegrabaAGRU(piRegistro,oTmpEAN.getEANAgru());

							// Only fields present in this read overwrite the row, so values from
							// earlier reads are kept.
							if (!oTmpEAN.getEANCan().trim().equals("")){
								float pdcan=MdShared.StringToFloat(oTmpEAN.getEANCan());
								gestorONE.RegrabaCAN(piRegistro,pdcan);
							}
							if (!oTmpEAN.getEANUnd().trim().equals("")){
								int piund=StringToInteger(oTmpEAN.getEANUnd());
								gestorONE.RegrabaUND(piRegistro,piund);
							}
							if (!oTmpEAN.getEANLote().trim().equals("")){
								gestorONE.RegrabaLOTE(piRegistro,oTmpEAN.getEANLote());
							}
							if (!oTmpEAN.getEANFcad().trim().equals("")){
								gestorONE.RegrabaFCAD(piRegistro,oTmpEAN.getEANFcad());
							}
							if (!oTmpEAN.getEANFcon().trim().equals("")){
								gestorONE.RegrabaFCON(piRegistro,oTmpEAN.getEANFcon());
							}
							if (!oTmpEAN.getEANFenv().trim().equals("")){
								gestorONE.RegrabaFENV(piRegistro,oTmpEAN.getEANFenv());
							}
							if (!oTmpEAN.getEANFfab().trim().equals("")){
								gestorONE.RegrabaFFAB(piRegistro,oTmpEAN.getEANFfab());
							}
							oTmpONE=gestorONE.leeInd(piRegistro);
						}
					}			
				}
				// Same completeness test, now on the row as stored. Complete goes to the host with
				// its id. Incomplete clears the field for another read until more than 3 attempts;
				// the fourth read (piIntentos 4) ends with "Maximo".
				if (plDismiss==false){
					//Leer el registro se necesario
					boolean piContinua=false;
					if (oTmpONE.getCodArt().trim().equals("") || oTmpONE.getCan()==0){
						piContinua=true;					
					}else{	
						//Compara las opciones de codigo antes y ahora
						if (oTmpEAN.getEANTrz().trim().equals("1")){
							//compruebo con la obligatoriedad
							String pcGenTrz=pcGenTRZObli;
							if (!oTmpEAN.getEANObli().trim().equals("")){
								pcGenTrz=oTmpEAN.getEANObli();
							}
							if (pcGenTrz.substring(0,1).trim().equals("1") && oTmpONE.getLote().trim().equals("")){					
								piContinua=true;
							}else{	
								piContinua=false;
							}
							if (pcGenTrz.substring(1,2).trim().equals("1") && oTmpONE.getFecCad().trim().equals("")){					
								piContinua=true;
							}
							if (pcGenTrz.substring(2,3).trim().equals("1") && oTmpONE.getFecCon().trim().equals("")){					
								piContinua=true;
							}
							if (pcGenTrz.substring(3,4).trim().equals("1") && oTmpONE.getFecEnv().trim().equals("")){					
								piContinua=true;
							}
							if (pcGenTrz.substring(4,5).trim().equals("1") && oTmpONE.getFecFab().trim().equals("")){					
								piContinua=true;
							}
						}	
					}
					if (piContinua==false){
						mListener.setOnSubmitListener("LeeBarras",oTmpONE,piRegistro);
					}else{
						if (piIntentos>3){
							mListener.setOnSubmitListener("Maximo",null,0);
						}else{
							etEAN.setText("");
							etEAN.requestFocus();						
						}
					}					
				}			
			}else{
				// A failed check cancels the whole read.
				mListener.setOnSubmitListener("Cancelar",null,0);
			}
		}
		catch (Exception e)
		{
			// Any exception also cancels, after a toast with the method name.
			Toast.makeText(getActivity(),  "TestONE() "+e.getMessage(), Toast.LENGTH_LONG).show();
			mListener.setOnSubmitListener("Cancelar",null,0);
		}
	}

	/**
	 * Walks a GS1-128 read from the front. Each pass tries one two-digit, then three-digit, then
	 * four-digit identifier on what remains. Fixed-length fields are skipped by set counts, and
	 * variable-length ones end at the first character code 127, else 64, else 126, else the rest
	 * of the read. Barcode, dates, count, units, lot and weight go into oTmpEAN, and count and
	 * weight also go into pdCantLeida. The flags are never reset, so after the first recognised
	 * identifier only an empty remainder or the 20-pass cap ends the loop. The method always
	 * returns false.
	 */
	public static boolean EAN128(String lectura,TmpEAN oTmpEAN,int piDeciCan)
	{
		int piLen=0,piVueltas=0;
		
		try {
			boolean plContinua=true;
			boolean plA=false,plB=false,plC=false;

			while (plContinua){
				int piSepara=0;
				piVueltas++;
				piLen=lectura.length();

				if (piLen>1){
					String AI=lectura.substring(0,2);
					// Identifier plus 18 characters are dropped without storing anything.
					if (AI.toString().trim().equals("00")){
						lectura=lectura.substring(2,lectura.length());
						lectura=lectura.substring(18,lectura.length());
						plA=true;
					}
					// The six characters after these identifiers are stored unchanged; 11 and 12
					// both go to the manufacture date.
					if (AI.trim().equals("11") || AI.trim().equals("12") || AI.trim().equals("13") || AI.trim().equals("15") || AI.trim().equals("17")){
						lectura=lectura.substring(2,lectura.length());
						if (AI.trim().equals("11")) oTmpEAN.setEANFfab(lectura.substring(0,6));
						if (AI.trim().equals("12")) oTmpEAN.setEANFfab(lectura.substring(0,6));
						if (AI.trim().equals("13")) oTmpEAN.setEANFenv(lectura.substring(0,6));
						if (AI.trim().equals("15")) oTmpEAN.setEANFcon(lectura.substring(0,6));
						if (AI.trim().equals("17")) oTmpEAN.setEANFcad(lectura.substring(0,6));
						lectura=lectura.substring(6,lectura.length());
						plA=true;
					}
					if (AI.toString().trim().equals("41")){
						lectura=lectura.substring(2,lectura.length());
						lectura=lectura.substring(14,lectura.length());//14
						plA=true;
					}		
					// These identifiers are consumed as two digits plus eight more characters.
					if (AI.trim().equals("32") || AI.trim().equals("33") || AI.trim().equals("34") || AI.trim().equals("35") || AI.trim().equals("36")){
						lectura=lectura.substring(2,lectura.length());
						lectura=lectura.substring(8,lectura.length());// 8 
						plA=true;
					}
					// Four characters in total are dropped for 20.
					if (AI.toString().trim().equals("20")){
						lectura=lectura.substring(4,lectura.length());
						plA=true;
					}
					// Variable-length identifiers whose value is not needed; without a separator
					// the rest of the read is discarded.
					if (AI.trim().equals("21") || AI.trim().equals("22") || AI.trim().equals("23") || AI.trim().equals("90") || AI.trim().equals("91") || AI.trim().equals("92") || AI.trim().equals("93") || AI.trim().equals("94") || AI.trim().equals("95") || AI.trim().equals("96") || AI.trim().equals("97") || AI.trim().equals("98") ||  AI.trim().equals("99")){
						lectura=lectura.substring(2,lectura.length());
						piSepara= lectura.indexOf((char) 127);
						// A separator at position 0 does not count (piSepara>0), so the next code
						// is tried.
						if (piSepara>0)	 lectura=lectura.substring(piSepara+1,lectura.length());
						else{
							piSepara= lectura.indexOf((char) 64);
							if (piSepara>0)	lectura=lectura.substring(piSepara+1,lectura.length());
							else{
								piSepara= lectura.indexOf((char) 126);
								if (piSepara>0)	lectura=lectura.substring(piSepara+1,lectura.length());
								else lectura="";
							}
						}									
						plA=true;
					}
					if (AI.toString().trim().equals("01")){										
						// Fewer than 16 characters cannot hold the identifier and 14 digits, so
						// the read is abandoned.
						if (lectura.length()<16) lectura="";
						else {
							//Solo para el primer 01
							if (oTmpEAN.getEANBarr().trim().equals("") || lectura.substring(2,16).equals(oTmpEAN.getEANBarr())){
								lectura=lectura.substring(2,lectura.length());
								oTmpEAN.setEANBarr(lectura.substring(0,14));
								lectura=lectura.substring(14,lectura.length());
								plA=true;
							}
						}
					}
					if (AI.toString().trim().equals("02")){
						lectura=lectura.substring(2,lectura.length());
						oTmpEAN.setEANBarr(lectura.substring(0,14));
						lectura=lectura.substring(14,lectura.length());
						plA=true;
					}
					// A count under 30 also marks the read as weight/quantity-bearing.
					if (AI.toString().trim().equals("30")){
						oTmpEAN.setEANPeso(true);
						lectura=lectura.substring(2,lectura.length());
						piSepara= lectura.indexOf((char) 127);
						if (piSepara>0)	{
							oTmpEAN.setEANCan(lectura.substring(0,piSepara));
							pdCantLeida=MdShared.StringToFloat(oTmpEAN.getEANCan());
							lectura=lectura.substring(piSepara+1,lectura.length());
						}else{
							piSepara= lectura.indexOf((char) 64);
							if (piSepara>0)	{
								oTmpEAN.setEANCan(lectura.substring(0,piSepara));
								pdCantLeida=MdShared.StringToFloat(oTmpEAN.getEANCan());
								lectura=lectura.substring(piSepara+1,lectura.length());
							}else{
								piSepara= lectura.indexOf((char) 126);
								if (piSepara>0)	{
									oTmpEAN.setEANCan(lectura.substring(0,piSepara));
									pdCantLeida=MdShared.StringToFloat(oTmpEAN.getEANCan());
									lectura=lectura.substring(piSepara+1,lectura.length());
								}else{
									oTmpEAN.setEANCan(lectura);
									pdCantLeida=MdShared.StringToFloat(oTmpEAN.getEANCan());
									lectura="";
								}
							}							
						}
						plA=true;
					}	
					// The unit count is kept as text; ArtiEAN converts it to base quantity.
					if (AI.toString().trim().equals("37")){
						lectura=lectura.substring(2,lectura.length());
						piSepara= lectura.indexOf((char) 127);
						if (piSepara>0)	{
							oTmpEAN.setEANUnd(lectura.substring(0,piSepara));
							lectura=lectura.substring(piSepara+1,lectura.length());
						}else{
							piSepara= lectura.indexOf((char) 64);
							if (piSepara>0)	{
								oTmpEAN.setEANUnd(lectura.substring(0,piSepara));
								lectura=lectura.substring(piSepara+1,lectura.length());
							}else{
								piSepara= lectura.indexOf((char) 126);
								if (piSepara>0)	{
									oTmpEAN.setEANUnd(lectura.substring(0,piSepara));
									lectura=lectura.substring(piSepara+1,lectura.length());
								}else{
									oTmpEAN.setEANUnd(lectura);
									lectura="";
								}
							}
						}
						plA=true;
					}
					// The lot text is kept as read, up to its separator.
					if (AI.toString().trim().equals("10")){
						lectura=lectura.substring(2,lectura.length());
						piSepara= lectura.indexOf((char) 127);
						if (piSepara>0)	{
							oTmpEAN.setEANLote(lectura.substring(0,piSepara));
							lectura=lectura.substring(piSepara+1,lectura.length());
						}else{
							piSepara= lectura.indexOf((char) 64);
							if (piSepara>0)	{
								oTmpEAN.setEANLote(lectura.substring(0,piSepara));			
								lectura=lectura.substring(piSepara+1,lectura.length());	
							}else{
								piSepara= lectura.indexOf((char) 126);
								if (piSepara>0)	{
									oTmpEAN.setEANLote(lectura.substring(0,piSepara));
									lectura=lectura.substring(piSepara+1,lectura.length());
								}else{
									oTmpEAN.setEANLote(lectura);
									lectura="";
								}
							}										
						}	
						plA=true;
					}					
				}		
				//Identificadores de tres digitos
				if (lectura.length()>2){
					String AI3=lectura.substring(0,3);
					if (AI3.trim().equals("390")||AI3.trim().equals("391")||AI3.trim().equals("400")||AI3.trim().equals("401")||AI3.trim().equals("403")||AI3.trim().equals("420")){
						lectura=lectura.substring(3,lectura.length());
						piSepara= lectura.indexOf((char) 127);
						if (piSepara>0)	lectura=lectura.substring(piSepara+1,lectura.length());
						else{
							piSepara= lectura.indexOf((char) 64);
							if (piSepara>0)	lectura=lectura.substring(piSepara+1,lectura.length());	
							else{
								piSepara= lectura.indexOf((char) 126);
								if (piSepara>0)	lectura=lectura.substring(piSepara+1,lectura.length());
								else lectura="";
							}
						}
						plB=true;
					}
					// The digit after 310 gives the decimals and the next six the weight.
					// "3102001250" yields 2 and 1250, which MeterDeci turns into 12.5; it is then
					// rounded and formatted with piDeciCan. A non-digit raises
					// NumberFormatException, which ends parsing with the fields found so far.
					if (AI3.trim().equals("310")) {
						oTmpEAN.setEANPeso(true);
						lectura=lectura.substring(3,lectura.length());
						if (!lectura.trim().equals("")){
							if (isNumerico(lectura.substring(0,1),0)){
								int piMete= Integer.parseInt(lectura.substring(0,1));
								lectura=lectura.substring(1,lectura.length());
								if (!lectura.trim().equals("")){
									float pdPeso=Float.parseFloat(lectura.substring(0,6));
									lectura=lectura.substring(6,lectura.length());
									if (piMete!=0) pdPeso=MeterDeci(pdPeso,piMete);
									oTmpEAN.setEANCan(fFormataVer(Redondea(pdPeso,piDeciCan),piDeciCan));
									pdCantLeida=MdShared.StringToFloat(oTmpEAN.getEANCan());
								}
							}
						}
						plB=true;
					}
					// Consumed as three digits plus 17 characters.
					if (AI3.trim().equals("402") ) {
						lectura=lectura.substring(3,lectura.length());
						lectura=lectura.substring(17,lectura.length());
						plB=true;
					}
					// Consumed as three digits plus 13 characters.
					if (AI3.trim().equals("410") || AI3.trim().equals("411") || AI3.trim().equals("412") || AI3.trim().equals("413") || AI3.trim().equals("414") || AI3.trim().equals("415")) {
						lectura=lectura.substring(3,lectura.length());
						lectura=lectura.substring(13,lectura.length());
						plB=true;
					}
					// Consumed as three digits plus 14 characters.
					if (AI3.trim().equals("422")) {
						lectura=lectura.substring(3,lectura.length());
						lectura=lectura.substring(14,lectura.length());
						plB=true;
					}
				}	
				// Four-digit identifiers, tried last on the remainder of the pass.
				if (lectura.length()>3){
					String AI4=lectura.substring(0,4);
					if (AI4.trim().equals("8002") ||AI4.trim().equals("8003") ||AI4.trim().equals("8004") ||AI4.trim().equals("8007") ||AI4.trim().equals("8020") ){
						lectura=lectura.substring(4,lectura.length());
						piSepara= lectura.indexOf((char) 127);
						if (piSepara>0)	lectura=lectura.substring(piSepara+1,lectura.length());
						else{
							piSepara= lectura.indexOf((char) 64);
							if (piSepara>0)	lectura=lectura.substring(piSepara+1,lectura.length());
							else{
								piSepara= lectura.indexOf((char) 126);
								if (piSepara>0)	lectura=lectura.substring(piSepara+1,lectura.length());
								else lectura="";
							}
						}
						plC=true;
					}
					// Fixed-length four-digit identifiers are skipped by their set counts: 14 for
					// 8001, 6 for 8005 and 8100, 18 for 8006 and 8018, 10 for 8101 and 8102.
					if (AI4.trim().equals("8001") ) {
						lectura=lectura.substring(4,lectura.length());
						lectura=lectura.substring(14,lectura.length());
						plC=true;
					}
					if (AI4.trim().equals("8005") || AI4.trim().equals("8100")  ) {
						lectura=lectura.substring(4,lectura.length());
						lectura=lectura.substring(6,lectura.length());
						plC=true;
					}
					if (AI4.trim().equals("8006") || AI4.trim().equals("8018")) {
						lectura=lectura.substring(4,lectura.length());
						lectura=lectura.substring(18,lectura.length());
						plC=true;
					}
					if (AI4.trim().equals("8101") ) {
						lectura=lectura.substring(4,lectura.length());
						lectura=lectura.substring(10,lectura.length());
						plC=true;
					}
					if (AI4.trim().equals("8102") ) {
						lectura=lectura.substring(4,lectura.length());
						lectura=lectura.substring(10,lectura.length());
						plC=true;
					}

				}
				//Sigue mientras quede lectura, haya reconocido algun identificador y no pase de 20 vueltas
				plContinua=!lectura.trim().equals("") && piVueltas<20 && (plA || plB || plC);
			}
		} catch (NumberFormatException e) {
			//Lectura no numerica: se deja de analizar
		}
		return false;
	}

	private static boolean isNumerico(String cadena,int pIMete){
		if (cadena.replace(",", ".").trim()!="") return true;		
		else return false;      
	}

	/**
	 * Divides by 10 to the power piDecimales: 1250 with 2 gives 12.5. A value of 0 or less leaves
	 * the number unchanged.
	 */
	private static float MeterDeci(float pdCantidad, int piDecimales){

		float pdDiv=1;
		for (int ii = 1; ii<piDecimales+1;ii++){
			pdDiv=pdDiv*10;              
		}
		if (pdDiv!=0) pdCantidad=(pdCantidad)/pdDiv;
		return pdCantidad;
	}


	/**
	 * Rounds half up through Math.round on the scaled value: 2.456 with 2 becomes 245.6, then 246,
	 * then 2.46.
	 */
	private static float Redondea(float numero,int decimal) {
		float resul;
		long pot=(long) Math.pow(10, decimal);
		resul=((float) Math.round(numero*pot))/pot;
		return resul;
	}

	/**
	 * Formats with 0 to 6 fixed decimals and no grouping; any other count formats without
	 * decimals. DecimalFormat uses the default locale's separator, so 12.5 with 3 gives "12.500"
	 * or "12,500".
	 */
	public static String fFormataVer(float p01valor,int p02Deci) {
		String pcRetorno="";
		switch(p02Deci){
		case 0:
			pcRetorno=new java.text.DecimalFormat ("#####0").format(p01valor);
			break;
		case 1:
			pcRetorno=new java.text.DecimalFormat ("#####0.0").format(p01valor);
			break;
		case 2:
			pcRetorno=new java.text.DecimalFormat ("#####0.00").format(p01valor);
			break;
		case 3:
			pcRetorno=new java.text.DecimalFormat ("#####0.000").format(p01valor);
			break;
		case 4:
			pcRetorno=new java.text.DecimalFormat ("#####0.0000").format(p01valor);
			break;
		case 5:
			pcRetorno=new java.text.DecimalFormat ("#####0.00000").format(p01valor);
			break;
		case 6:
			pcRetorno=new java.text.DecimalFormat ("#####0.000000").format(p01valor);
			break;
		default:
			pcRetorno=new java.text.DecimalFormat ("#####0").format(p01valor);
			break;		
		}
		return pcRetorno;
	}

	/**
	 * Commas become points first, so "2,5" turns into "2.5", fails to parse and gives 0; any text
	 * that is not a plain integer yields 0.
	 */
	private int StringToInteger(String cadena) {
		int num;
		try {
			cadena=cadena.trim().replace(",", ".");
			num=Integer.parseInt(cadena);		
		}
		catch (NumberFormatException e) { 
			num=0;		
		}          
		return num;
	}

	/**
	 * Counts the rows the query returns. An error while stepping gives -1; an error in rawQuery
	 * itself propagates to the caller.
	 */
	public int ExecuteScalar(String pcSQL) {
		int contador=0;
		Cursor c;
		c=db.rawQuery(pcSQL, null);
		try {
			if (c.moveToFirst()) {
				do {
					contador++;
				}while(c.moveToNext());
			}
		} catch (Exception e) {
			contador=-1;
		}
		c.close();
		return contador;
	}

	/**
	 * Strips leading zeros only when the barcode starts with "0" and its 15-wide form is not in
	 * CODBARR. The 14-wide form loses six zeros when it starts with six, otherwise one.
	 * "00000012345670" gives "12345670" and "01234567890128" gives "1234567890128". An error
	 * returns an empty barcode, which then skips the article checks.
	 */
	private String EANSinCeros(String EAN) {
		String pcRetorno=EAN;
		try {
			if (EAN.substring(0,1).trim().equals("0")){
				String cCorrige="";
				cCorrige=MdShared.LPAD(EAN,15);   	
				String pcSelect="SELECT * FROM CODBARR WHERE  fcBarrCod  = '"+cCorrige.replace("'", "''")+"'";

				if (ExecuteScalar(pcSelect)==0){
					EAN=MdShared.LPAD(cCorrige.trim(),14);
					String cUnCero=EAN.substring(0,1);
					String cSeisCeros=EAN.substring(0,6);

					if (cUnCero.trim().equals("0")) pcRetorno= EAN.substring(1,14);
					if (cSeisCeros.equals("000000")) pcRetorno= EAN.substring(6,14);
				}
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), "EANSinCeros() "+e.getMessage(), Toast.LENGTH_LONG).show();
			pcRetorno="";
		}				
		return pcRetorno;
	}

	/**
	 * True when the article and presentation appear on a pending line in TmpXma; column 4 of every
	 * matching row is summed into pdCanLinea. With plAutoSinTRZ set and no match, TmpXma2 is
	 * searched the same way.
	 */
	private boolean Enlinea(String pcArt, int piPress) {
		String pcSelect="";
		boolean plRetorno;
		Cursor c;
		plRetorno=false;

		pdCanLinea=0;
		pcSelect="SELECT * FROM TmpXma WHERE TmpXma.fcXmaCodigo  = ? AND TmpXma.fiXmaPres = "+String.format(java.util.Locale.getDefault(), "%03d",piPress);
		c= db.rawQuery(pcSelect, new String[]{pcArt});

		//Recorre Cursor y acumula la cantidad de la linea
		if (c.moveToFirst()) {
			//Recorremos el cursor hasta que no haya más registros
			do {
				pdCanLinea=pdCanLinea+c.getFloat(4);
			} while(c.moveToNext());		
			plRetorno=true;	
		}
		c.close();		
		
		//Mirar si esta por el otro almacen 
		if (plAutoSinTRZ==true && plRetorno==false){
			pcSelect="SELECT * FROM TmpXma2 WHERE TmpXma2.fcXmaCodigo  = ? AND TmpXma2.fiXmaPres = "+String.format(java.util.Locale.getDefault(), "%03d",piPress);
			c= db.rawQuery(pcSelect, new String[]{pcArt});
			if (c.moveToFirst()) {
				//Recorremos el cursor hasta que no haya más registros
				do {
					pdCanLinea=pdCanLinea+c.getFloat(4);
				} while(c.moveToNext());		
				plRetorno=true;
			}	
			c.close();		
		}
		return plRetorno;
	}

	/**
	 * More than one CODBARR row for the padded barcode means several articles share it; a query
	 * error counts as no duplicate.
	 */
	private boolean TesteaDupli(String Barras) {
		int piReg=0;
		String pcSelect="";		
		Cursor c;
		boolean plRecorre=false;

		try {					
			pcSelect="SELECT * FROM CODBARR WHERE  fcBarrCod  = '"+MdShared.LPAD(Barras,15).replace("'", "''")+"'";
			c  = db.rawQuery(pcSelect, null);
			if (c.moveToFirst()) {
				do {   
					piReg++;
				} while (c.moveToNext());
			}
			c.close();
			if (piReg>1) plRecorre=true;
			else plRecorre=false;
		} catch (Exception e) {
			plRecorre=false;
		}						
		return plRecorre;
	}

	/**
	 * Resolves the barcode to article, presentation and unit type through CODBARR; with several
	 * rows the last one wins. It then sets quantity, units, traceability and obligations on
	 * oTmpEAN from Articulos and ArtiTRZ. When no article is found, oTmpEAN keeps an empty article
	 * and nothing else changes.
	 */
	private void ArtiEAN(String Barras) {
		String cSelect="",pcCodArt="",pcTrz="";
		Cursor c;
		int piPress=0;
		String pcTipUnd="";
		float pdUndAlm=0,pdUndLog=0,pdUndCom=0,npdCantidad=0,pdValor=0,pdMult=0;

		try {
			
			pcArtExiControl="";
			Barras=MdShared.LPAD(Barras,15);
			String[] aArgs;
			if (plDuplicado==false) {
				cSelect="SELECT * FROM CODBARR WHERE  fcBarrCod  = ?";
				aArgs=new String[]{Barras};
			}
			else {
				// For a duplicate barcode the spinner's article and presentation pick the row;
				// "003" is parsed to 3.
				cSelect="SELECT * FROM CODBARR WHERE  fcBarrCod  = ? AND fcBarrArt = ? AND fiBarrPrese = "+StringToInteger(pcDupPress);
				aArgs=new String[]{Barras, pcDupArt};
			}
			c= db.rawQuery(cSelect, aArgs);
			if (c.moveToFirst()) {
				do {                      
					// Asignamos valores de cada registro                           
					pcCodArt=c.getString(2);		
					piPress=c.getInt(3);
					pcTipUnd=c.getString(4);					
				} while(c.moveToNext());
			}
			c.close();

			//Si existe el articulo del codigo de barras
			if (!pcCodArt.trim().equals("")){	        	
				cSelect = "SELECT fcArtTipArt, fcArtTrz, fdArtUndAlm, fdArtUndLog, fdArtUndCom, fdArtUndCsm, fdArtMult, fcArtVarios FROM Articulos WHERE fcArtCodigo= ? and fiArtPrese = "+piPress;
				c= db.rawQuery(cSelect, new String[]{pcCodArt});
				if (c.moveToFirst()) {
					//Recorremos el cursor hasta que no haya más registros
					do {
						// A blank fcArtVarios counts as control on (first character "1");
						// otherwise only its first character is kept.
						if (c.getString(7).trim().equals("")) pcArtExiControl= "10000000000000000000";
						else pcArtExiControl=c.getString(7).substring(0,1);                                                           
						// Type "2" keeps the scanned weight or count as quantity and only converts
						// read units to base units by the barcode's unit type.
						if (c.getString(0).trim().equals("2")) {                     
							//si el codigo es peso variable                        
							if (!oTmpEAN.getEANUnd().trim().equals("")) {
								npdCantidad=StringToInteger(oTmpEAN.getEANUnd());
								//Unidades
								pdUndAlm=c.getFloat(2);
								pdUndLog=c.getFloat(3);
								pdUndCom=c.getFloat(4);
								pdMult=c.getFloat(6);

								//recalculo npdCantidad segun el tipo de unidad leida
								pdValor=npdCantidad;
								if (pcTipUnd.trim().equals("A")) npdCantidad=pdValor*pdUndAlm*pdUndLog*pdUndCom;
								else if (pcTipUnd.trim().equals("B")) npdCantidad=pdValor*pdUndLog*pdUndCom;
								else if (pcTipUnd.trim().equals("C")) npdCantidad=pdMult*(pdValor*pdUndCom);
								oTmpEAN.setEANUnd(fFormataVer(npdCantidad,0));	
							}
							oTmpEAN.setEANPeso(true);

						}else {	
							//Si no es peso variable
							npdCantidad=StringToInteger(oTmpEAN.getEANUnd());
							//Unidades
							pdUndAlm=c.getFloat(2);
							pdUndLog=c.getFloat(3);
							pdUndCom=c.getFloat(4);
							pdMult=c.getFloat(6);

							//Sin unidades leidas se cuenta una
							pdValor=npdCantidad;
							// With no units read, one unit of the barcode's packaging is counted.
							// Type "B" with UndLog 6, UndCom 1 and Mult 1 gives 1×6×1 = 6; type
							// "U" gives Mult×units; an unknown type gives Mult alone.
							if (pdValor==0) pdValor=1;
							//recalculo npdCantidad segun el tipo de unidad leida
							if (pcTipUnd.trim().equals("A")) npdCantidad=pdMult*(pdValor*pdUndAlm*pdUndLog*pdUndCom);
							else if (pcTipUnd.trim().equals("B")) npdCantidad=pdMult*(pdValor*pdUndLog*pdUndCom);
							else if (pcTipUnd.trim().equals("C")) npdCantidad=pdMult*(pdValor*pdUndCom);
							else if (pcTipUnd.trim().equals("U")) npdCantidad=pdMult*pdValor;
							else npdCantidad=pdMult*1;

							oTmpEAN.setEANCan(fFormataVer(npdCantidad,piDeciCan));
							// Overwrites any count parsed from the label, so CantExce and the
							// stock checks use the converted quantity.
							pdCantLeida=npdCantidad;
							oTmpEAN.setEANPeso(false);
						}
						oTmpEAN.setEANArt(pcCodArt);
						oTmpEAN.setEANPress(piPress);
						pcTrz=c.getString(1);
						oTmpEAN.setEANTrz(pcTrz);
						oTmpEAN.setEANAgru(pcTipUnd);
					} while(c.moveToNext());		
				}
				c.close();

				//comprobar Trazabilidad
				if (pcTrz.trim().equals("1")) {
					cSelect = "SELECT * FROM ArtiTRZ WHERE fcArtTRZCod = ? AND fiArtTRZPres = "+piPress;
					c= db.rawQuery(cSelect, new String[]{pcCodArt});
					if (c.moveToFirst()) {
						//Recorremos el cursor hasta que no haya más registros
						do {
							oTmpEAN.setEANObli(c.getString(3));
							oTmpEAN.setEANPide(c.getString(4));
						} while(c.moveToNext());		
					}
					c.close();
				}		
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), "ArtiEAN() "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private boolean ExistenciasTRZ(String pcArticulo, int piPresenta, String pcLote,float pdCantLeida) {
		boolean plRetorno=false;
		float pdExi = 0;

		try {

			plRetorno=true;                                               
			if (pcArtExiControl.trim().equals("0")) plRetorno=true;
			else {
				if (pdCantLeida>0) {
					pdExi=ExiArticuloTRZ(pcArticulo,piPresenta,pcLote);  
					if (pdCanLinea>pdExi) {
						if ((pdExi-pdCantLeida)<0) {
							if (pcUsuExiControl.substring(0,1).trim().equals("3")) {
								plRetorno=false;
								// Aviso does not block, so false is returned while the notice is
								// still open.
								Aviso("Control de existencias LOTE");
							} else if (pcUsuExiControl.substring(0,1).trim().equals("2")) {        	
								plRetorno=false;
								DialogoAvisoExis("Control Existencias","Lote "+pcLote+" con Existencias insuficientes","¿Desea continuar?",true);
								if (plResul==false) plRetorno=false;
								else plRetorno=true;
							}
						}
					}
				}
			}	 
		} catch (Exception e) {
			Toast.makeText(getActivity(), "ExistenciasTRZ() "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return plRetorno;		
	}

	
	/**
	 * Stock of a lot is stored TRZ plus web TRZ quantity minus what TmpONE and TmpXml already
	 * hold: 20 + 5 − 3 − 2 = 20. Missing rows count as 0, and an error returns whatever was
	 * summed, 0 if it failed early.
	 */
	private float ExiArticuloTRZ(String pcCodigo,int piPres,String pcLote) {
		float pdRetorno = 0;
		float pdCanTotalTRZ=0,pdRUndTRZ=0,pdCanTotalWWTRZ=0,pdRUndWWTRZ=0;
		float pdCanTotalOne=0,pdRUndOne=0,pdCanTotalXml=0,pdRUndXml=0;

		try {
			oAlmaTRZ =null;
			oAlmaTRZ = gestorALMATRZ.leeAlmacenTRZ(pcCodigo, piPres,pcLote);
			if (oAlmaTRZ!=null) {        		
				pdCanTotalTRZ=oAlmaTRZ.getdCan();
				pdRUndTRZ=oAlmaTRZ.getdUnd();
			}
			oAlmaWWTRZ=null;
			oAlmaWWTRZ = gestorALMAWWTRZ.leeAlmaWWTRZ(pcCodigo, piPres, pcLote);
			if (oAlmaWWTRZ!=null) {
				pdCanTotalWWTRZ=oAlmaWWTRZ.getdCan();
				pdRUndWWTRZ=oAlmaWWTRZ.getdUnd();
			}
			oTmpONE2=gestorONE.leeTmpONE(pcCodigo,piPres,pcLote.trim());
			if (oTmpONE2!=null) {
				pdCanTotalOne=oTmpONE2.getCan();
				pdRUndOne=oTmpONE2.getUnd();
			}

			oTmpXml=gestorXML.leeTmpxml(pcCodigo,piPres,pcLote);
			if (oTmpXml!=null) {			
				pdCanTotalXml=oTmpXml.getCan();
				pdRUndXml=oTmpXml.getUnd();
			}

			pdRetorno=pdCanTotalTRZ+pdCanTotalWWTRZ-pdCanTotalOne-pdCanTotalXml;

		} catch (Exception e) {
			Toast.makeText(getActivity(), "ExiArticuloTRZ() "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return pdRetorno;		
	}

	/**
	 * Returns a warning when another lot of the article has an older date in column 13 and
	 * positive stock, or "" when none or on error. The reference date is this lot's fcTRZFecAlta
	 * or, when it is empty or absent, oGeneral's working date, both read as dd/MM/yyyy. With
	 * several older lots the message names the last one found, and nothing is checked when the
	 * read quantity is 0.
	 */
	private String ComprobarLoteAnterior(String pcArticulo, int piPresenta, String pcLote,float pdCantLeida) {
		float pdExw = 0;
		try {
			String Mensaje="";
			java.text.SimpleDateFormat formato = new java.text.SimpleDateFormat("dd/MM/yyyy"); 
			Date pdFecha1,pdFecha2;
			String Fecha1="";
			String pcSelect="SELECT fcTRZFecAlta FROM ALMACENTRZ WHERE fcTRZCodigo = ? AND  fiTrzPres = "+piPresenta+"  AND fcTRZLote = ?";
			Cursor c= db.rawQuery(pcSelect, new String[]{pcArticulo, MdShared.LPAD(pcLote,20)});		
			if (c.moveToFirst()) {
				Fecha1=c.getString(0);
				if (Fecha1==null || Fecha1.trim().equals("")){
					if (oGeneral!=null) Fecha1=oGeneral.getFecWork();
				}	
			}else{
				if (oGeneral!=null) Fecha1=oGeneral.getFecWork();	
			}	
			c.close();
			pdFecha1= formato.parse(Fecha1,new ParsePosition(0));

			pcSelect="SELECT * FROM ALMACENTRZ WHERE fcTRZCodigo = ? AND  fiTrzPres = "+piPresenta;
			c= db.rawQuery(pcSelect, new String[]{pcArticulo});		

			if (c.moveToFirst()) {
				do {
					if (c.getString(13)!=null){
						if (!c.getString(13).equals("")){
							pdFecha2= formato.parse(c.getString(13),new ParsePosition(0));

							if (pdCantLeida>0){
								pdExw=ExiArticuloTRZ(pcArticulo,piPresenta,c.getString(3));
								if (pdExw>0 && pdFecha2.before(pdFecha1)){
									Mensaje="Lote anterior "+c.getString(3).trim()+" Cantidad "+pdExw;
								}
							}
						}
					}
				}while(c.moveToNext());		
			}
			c.close();
			return Mensaje;	
		} catch (Exception e) {
			Toast.makeText(getActivity(), "ComprobarLoteAnterior() "+e.getMessage(), Toast.LENGTH_LONG).show();
			return "";
		}
	}

	/**
	 * Shows a prompt and blocks the caller until a button is pressed, by running a nested
	 * Looper.loop on the calling thread. Each button stores the answer in plResul and posts to
	 * handler, whose callback throws. The catch below leaves the loop, and the caller resumes with
	 * plResul set. It has to run on a thread that has a Looper.
	 */
	public void DialogoAvisoExis(String pcTitulo,String pcMensaje1,String pcMensaje2,boolean plSioNo) {      

		// Only one prompt is kept; an earlier one still showing is closed first.
		if (customDialog!=null){
			customDialog.dismiss();
		}    	
		try {
			handler=null;
			if (plSioNo==true){
				//El mensaje del handler rompe el Looper.loop() para retomar la ejecucion
				handler = new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						throw new RuntimeException();
					}
				});

			}

			customDialog = new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);
			//deshabilitamos el titulo por defecto
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			//obligamos al usuario a pulsar los botones para cerrarlo
			customDialog.setCancelable(false);
			//establecemos el contenido de nuestro dialog
			customDialog.setContentView(R.layout.dialogo_comun);

			TextView tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
			tvTitulo.setText(pcTitulo);

			TextView tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
			tvMsj1.setText(pcMensaje1);

			TextView tvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
			tvMsj2.setText(pcMensaje2);

			LinearLayout lyBtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
			LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

			tvMsj1.setText(pcMensaje1);

			if (plSioNo==false) {
				lyBtYN.setVisibility(View.GONE);
				lyBtAcep.setVisibility(View.VISIBLE);
			}
			else {
				lyBtYN.setVisibility(View.VISIBLE);
				lyBtAcep.setVisibility(View.GONE);		    			
			}
			((Button) customDialog.findViewById(R.id.btNo)).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					plResul=false;
					handler.sendMessage(handler.obtainMessage());
					customDialog.dismiss();
				}
			});
			((Button) customDialog.findViewById(R.id.btSi)).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					plResul=true;
					handler.sendMessage(handler.obtainMessage());
					customDialog.dismiss();		      		        	
				}
			});
			((Button) customDialog.findViewById(R.id.btAceptar)).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					handler.sendMessage(handler.obtainMessage());
					customDialog.dismiss();				        	
				}
			});
			((Button) customDialog.findViewById(R.id.btNo)).setOnKeyListener( new OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return true;
				}
			});
			((Button) customDialog.findViewById(R.id.btSi)).setOnKeyListener( new OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return true;
				}
			});

			//mostramos el dialog
			customDialog.show();
			try{
				// Nests the message loop here; it returns only through the exception thrown by the
				// handler callback.
				Looper.loop();
			}
			catch(RuntimeException e2)
			{
				customDialog.dismiss();
			}
		} catch (Exception e) {
			customDialog.dismiss();
		}
	}

	/**
	 * Non-blocking notice with a single accept button; the caller continues immediately.
	 */
	public void Aviso(String pcTexto){
		AlertDialog alerta;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Teradroid (Softcorp)");
		builder.setMessage(pcTexto);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {                 
			@Override
			public void onClick(DialogInterface dialog, int which) {   
				dialog.cancel();
				dialog.dismiss();
			}
		});
		alerta = builder.create();
		alerta.show();         	
	}

	/**
	 * Fills the spinner with every article sharing the padded barcode, joined to Articulos for the
	 * description. Presentation is stored as a three-digit string, which ArtiEAN parses back to an
	 * int. Selecting row 0 fires the spinner listener, so pcDupArt and pcDupPress are set even if
	 * the user never changes the choice. Any error shows a notice.
	 */
	private void CargaspArti(String pcBarra){

		try {
			String cSQL="SELECT CodBarr.fcBarrArt, CodBarr.fiBarrPrese, Articulos.fcArtDes, Articulos.fcArtRes FROM CodBarr LEFT OUTER JOIN Articulos ON CodBarr.fcBarrArt = Articulos.fcArtCodigo AND CodBarr.fiBarrPrese = Articulos.fiArtPrese " +
					"WHERE CodBarr.fcBarrCod = '"+pcBarra.replace("'", "''")+"'";
			Cursor c= db.rawQuery(cSQL, null);	

			//Si el cursor tiene registros..  
			if (c.moveToFirst()) {
				//Nos recorremos el cursor a través de bucle do while    
				do {    
					//Registro recorrido                                                                                                                                               
					String codart         = c.getString(0); 
					String fiPres=String.format(Locale.getDefault(), "%03d",c.getInt(1));
					String fiDesc         = c.getString(2); 
					String fiRes          = c.getString(3);

					oCombo = new ComboArt(codart, fiPres, fiDesc, fiRes);
					arrArti.add(oCombo);

				} while (c.moveToNext());    
			}
			c.close(); 

			adapArt = new ArtComboAdapter(getActivity(), arrArti);
			spArti.setAdapter(adapArt);	

			spArti.setSelection(0);
		} catch (Exception e) {
			Aviso("Error articulos mismo EAN");
		}	

	}

	/**
	 * Only the chkAutoSinTRZ flag is read from the "parametros" preferences, false when absent;
	 * Enlinea uses it to decide whether TmpXma2 is searched.
	 */
	public void leeParametros() {
		SharedPreferences pref = getActivity().getSharedPreferences("parametros",Context.MODE_PRIVATE);
		plAutoSinTRZ=pref.getBoolean("chkAutoSinTRZ", false);  
	}

}
